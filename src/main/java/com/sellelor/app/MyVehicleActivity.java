/*
 * Lists the user's vehicles and drives the add, edit and verify chain. onCreate sets the header
 * and wires the add button and back arrow. getMyVehicles then has NetworkConnection start
 * VechileList, which GETs VEHICLESLIST_URI. On SUCCESS it fills the list through setList, or shows
 * a no-vehicle panel with the header and detail from the server's message. A row tap or the add
 * button opens AddVehicleActivity with request code 40. onActivityResult refreshes the list from a
 * returned vehicleList, and a returned vehicleid leads to VerifyVehicleActivity (111), then
 * VerifyVehicleDocumentActivity (112).
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.adapter.MyVehicleAdapter;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVehicleActivity extends FragmentActivity {

    ListView list;
    LayoutInflater inflater;
    Context context = this;
    ArrayList<HashMap<String, String>> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            AppUtil.setupSplunk(this);
            setContentView(R.layout.myvehicle_activity);
            ( (TextView) findViewById(R.id.txt_header) ).setText( "My Vehicles" );
            ( (TextView) findViewById(R.id.txt_button) ).setText( "ADD NEW VEHICLE" );
            // The right header text is hidden; adding is done through txt_button instead.
            findViewById(R.id.txt_header_right).setVisibility(View.GONE);

            findViewById(R.id.txt_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        Intent i = new Intent(MyVehicleActivity.this, AddVehicleActivity.class);
                        // Adding and editing both use request code 40, which onActivityResult
                        // handles together with 112.
                        startActivityForResult(i, 40);
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
            findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The back arrow acts exactly like the system back key.
                        MyVehicleActivity.this.onBackPressed();
                    } catch (Exception e) {
                        ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
                    }
                }
            });
            // The server list is fetched only here; after that the list changes only from results
            // returned by child screens.
            getMyVehicles();
        } catch (Exception e) {
            ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
        }
    }

    private void getMyVehicles() {
        NetworkConnection network = new NetworkConnection();
        network.setOnConnectedListener(new OnConnectedListener() {

            @Override
            public void httpConnect() {
                // The task is started only from this callback, so the request goes through
                // NetworkConnection's online check first.
                new VechileList().execute();
            }
        });
        network.isOnline(MyVehicleActivity.this);
    }

    private class VechileList extends AsyncTask<String, Void, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pd = new ProgressDialog(MyVehicleActivity.this);
                // Touches outside cannot close the dialog; it is closed in onPostExecute's finally
                // block.
                pd.setCanceledOnTouchOutside( false );
                pd.setMessage( "Retrieving your Vehicles.." );
                pd.show();
            } catch (Exception e) {
                LogUtil.logError(getClass(), e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpProcess httpprocess = null;
            try {
                httpprocess = new HttpProcess();
                // GET with no request body.
                response = httpprocess.getInputStreamFromServer(MyVehicleActivity.this, RestApiConstants.VEHICLESLIST_URI, null,
                        ConnectionConstants.REQUEST_GET, null, true);
            } catch (Exception ex) {
                // A failed request is reported here, and because the response stays empty,
                // onPostExecute reports it again as a null response.
                ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, ex);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                if (result != null && result.length() > 0) {
                    JSONObject jb = new JSONObject( result );
                    // A response without a status object shows nothing; only the dialog is
                    // dismissed.
                    if ( !jb.isNull( "status" ) ) {
                        JSONObject jjb = jb.getJSONObject( "status" );
                        if ( jjb.optString( "status" ).equals( "SUCCESS" ) ) {
                            // The result field is read as text and then parsed, so it must be a
                            // JSON array.
                            JSONArray jar = new JSONArray( jb.getString( "result" ) );
                            if ( jar != null && jar.length() > 0 ) {
                                findViewById( R.id.noData ).setVisibility( View.GONE );
                                setList( jar );
                            } else {
                                findViewById( R.id.noData ).setVisibility( View.VISIBLE );
                                // The empty-list case needs a message object; if it is missing,
                                // getJSONObject throws and the catch reports a page load error.
                                JSONObject message = jb.getJSONObject( "message" );
                                ( (ImageView) findViewById( R.id.itemImage ) ).setImageResource( R.drawable.no_vehicle );
                                ( (TextView) findViewById( R.id.txtTitle ) ).setText( message.optString( "header" ) );
                                ( (TextView) findViewById( R.id.txtMessage ) ).setText( message.optString( "detail" ) );
                            }
                        } else {
                            // Any status other than SUCCESS is reported as a page load error.
                            ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Error response returned by Server."));
                        }
                    }
                } else {
                    ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Null response receievd from Server."));

                }
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
            } finally {
                // Runs on every path, so the dialog is always closed; exceptions from dismiss are
                // swallowed.
                try {
                    if (pd != null)
                        pd.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    private void setList(final JSONArray jar) {

        MyVehicleAdapter adapter = new MyVehicleAdapter(MyVehicleActivity.this, jar,
                "", true);
        ((ListView) findViewById(R.id.myvehicle_list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.myvehicle_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped row is passed to AddVehicleActivity as JSON text under
                    // vehicleinfo, which is how editing differs from adding.
                    String vehicleinfo = jar.getJSONObject(position).toString();
                    MyVehicleActivity.this
                            .startActivityForResult(new Intent(MyVehicleActivity.this, AddVehicleActivity.class).putExtra("vehicleinfo",
                                            vehicleinfo),
                                    40);
                } catch (Exception e) {
                    ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult( requestCode, resultCode, data );
            if ( resultCode == RESULT_OK ) {
                // Codes 40 and 112 share one branch. For example, an add that returns vehicleList
                // and vehicleid refreshes the list and then opens VerifyVehicleActivity with 111.
                // Its OK result opens VerifyVehicleDocumentActivity with 112. If that result
                // carries a vehicleid again, verification opens once more.
                if ( requestCode == 40 || requestCode == 112 ) {
                    if ( data.getExtras() != null && data.getExtras().containsKey( "vehicleList" ) ) {
                        String vehicleList = data.getExtras().getString( "vehicleList" );
                        JSONArray jar = new JSONArray( vehicleList );
                        // An empty returned list replaces the adapter but leaves the no-data panel
                        // as it was.
                        setList( jar );
                        if ( jar.length() > 0 ) {
                            findViewById( R.id.noData ).setVisibility( View.GONE );
                        }
                    }
                    if ( data.getExtras() != null && data.getExtras().containsKey( "vehicleid" ) ) {
                        String vehicleid = data.getExtras().getString( "vehicleid" );
                        startActivityForResult( new Intent( MyVehicleActivity.this, VerifyVehicleActivity.class ).putExtra( "vehicleid", vehicleid ),
                                111 );
                    }
                } else if ( requestCode == 111 ) {
                    // The 111 result must carry extras; null data or extras throw, and the error
                    // is reported as an operation error.
                    String vehicleid = data.getExtras().getString( "vehicleid" );
                    startActivityForResult( new Intent( MyVehicleActivity.this, VerifyVehicleDocumentActivity.class ).putExtra( "vehicleid", vehicleid ),
                            112 );
                }
            }
        } catch (Exception e) {
            // Any exception in result handling is reported as an operation error instead of
            // crashing the screen.
            ErrorUtil.handleError(getClass(), MyVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
        }
    }

}

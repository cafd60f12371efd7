/*
 * Runs as an intent service that, on weekdays, decides whether to post a ride reminder
 * notification for a rider or a ridee. The type extra picks the side. When online, a
 * reminder-decide POST with the flag extra as rideDirection is sent, and its reply chooses between
 * no notification, the server's message or the default text; when offline the default text is
 * used. initNotification then skips a side whose counterpart id is already in the session and
 * compares the current minute with an alarm time saved in the Alarm preferences. Only after that
 * does it build a notification with two actions and a content intent, using the cal field and
 * static manager set up earlier in the same call chain.
 */
package com.sellelor.app.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.sellelor.app.R;
import com.sellelor.app.RideMatchActivity;
import com.sellelor.app.RideeSettingActivity;
import com.sellelor.app.RiderSettingActivity;
import com.sellelor.app.StartRideNotificationActivity;
import com.sellelor.app.connection.ConnectionDetector;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.RestApiConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends IntentService {
  
	    public AlarmReceiver() {  
	        super("AlarmReceiver");  
	    }  

		/**
		 * Assigned in initNotification, which must run before either notification builder uses it.
		 */
		private static NotificationManager mNotificationManager;
		/**
		 * Reset to the handling time for each intent. Each builder adds five minutes to it for the
		 * time shown in the text.
		 */
		Calendar cal;
		ConnectionDetector cd;
		
	    @Override  
	    protected void onHandleIntent(Intent intent) {  
	    	cd = new ConnectionDetector(AlarmReceiver.this);
	    	cal = Calendar.getInstance();
			Calendar c = Calendar.getInstance(); 
	        Bundle incoming = intent.getExtras(); 
	        
	        // not a weekend and the incoming bundle carries a type
	        if (!isWeekEnd(c) && incoming != null) {
		        if (incoming.containsKey("type")) {
		        	
		        	// "rider" maps to request "1" and any other type to "2". The "flag" extra is
		        	// sent as rideDirection. The request runs here, on the service's worker thread,
		        	// so the service stays until the reply is handled.
		        	if (cd.isConnectingToInternet()) {
		        		String direction  = incoming.getString("flag");
		        		DecideNotification decide = new DecideNotification(incoming);
		        		if (incoming.getString("type").equals("rider")) {
		        			decide.onPostExecute(decide.doInBackground("1",direction));
		        		} else {
		        			decide.onPostExecute(decide.doInBackground("2",direction));
		        		}
		        	} else {
		        		initNotification(incoming,"");
		        	}
		        }
	        }
	    }  
	    
	    /**
	     * Posts at most one notification per call, for the side named by the type extra. An empty
	     * message selects the builder's default text.
	     */
	    private void initNotification(Bundle incoming, String message) {
	    	Calendar c = Calendar.getInstance(); 
	        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
			// Formatting and then reparsing the current time drops its seconds, so the comparison
			// below works at minute precision.
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			String currentDate = df.format(c.getTime());
					
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("Alarm",MODE_PRIVATE);
			// An empty value means no alarm time is stored for that side, which makes
			// showNotification post at once.
			String alarmRider     = prefs.getString("SetAlarmRider","");
			String alarmRidee = prefs.getString("SetAlarmRidee","");
			
			Date startDate = null;
			Date endDateRider = null;
			Date endDateRidee = null;
			
			try {
				if(currentDate != null) 
					startDate   = df.parse(currentDate);
				
				if(alarmRider != null && !(alarmRider.equalsIgnoreCase(""))) 
					endDateRider = df.parse(alarmRider);
				
				if(alarmRidee != null && !(alarmRidee.equalsIgnoreCase(""))) 
					endDateRidee = df.parse(alarmRidee);
		
			} catch (ParseException e) {
				// A parse failure stops the remaining parses and leaves those dates null. For a
				// side with a stored alarm, a null date means showNotification posts nothing.
				e.printStackTrace();
			}
			
	        if (incoming != null) {
		        if (incoming.containsKey("type")) {
		        	
		        	if (incoming.getString("type").equals("rider")) {
		        		
		        		// if rider already started then no need to show scheduler again 
						if (!isRiderStarted()) 
			        		showNotification(alarmRider,startDate,endDateRider,incoming,1,message);	
		        		
		        	} else {
		        		
		        		if (!isRideeStarted()) 
		        			showNotification(alarmRidee,startDate,endDateRidee,incoming,2,message);
		        	}
		        	
		        }
	        }
	    }
	    
	    /**
	     * isChk 1 builds the rider notification; any other value builds the ridee one.
	     */
	    private void showNotification(String alarm, Date startDate,Date endDate, Bundle incoming, int isChk, String message) {
	        if (alarm == null || alarm.equalsIgnoreCase("")) {         
	        	if (isChk == 1) {
	        		createRiderNotification(incoming,message);
	        	} else {
	        		createRideeNotification(incoming,message);
	        	}
	        } else {
	        	// only notify once the stored alarm time has passed
	        	if (endDate != null && startDate != null) {
	        		// The check is strict. Example with the alarm stored at 08:30 today: a run at
	        		// 08:30 posts nothing, and one at 08:31 posts.
	        		if (startDate.after(endDate)) {
	        			if (isChk == 1) {
	        				createRiderNotification(incoming,message);
	        			} else {
	        				createRideeNotification(incoming,message);
	        			}
	        		}
	        	}
	        }
	    }  
	    
		/**
		 * True once the session holds a non-empty rider id, which suppresses the ridee reminder.
		 * getRiderId must not return null.
		 */
		private boolean isRideeStarted() {
			SessionManager sessionManager = new SessionManager(getApplicationContext());
			boolean ret = false;
			if (!sessionManager.getRiderId().equals("")) {
				ret = true;
			}
			return ret;
		}
		
		/**
		 * True once the session holds a non-empty ridee id, which suppresses the rider reminder.
		 */
		private boolean isRiderStarted() {
			SessionManager sessionManager = new SessionManager(getApplicationContext());
			boolean ret = false;
			if (!sessionManager.getRideeId().equals("")) {
				ret = true;
			}
			return ret;
		}
	    
	    /**
	     * Saturday and Sunday count as the weekend whatever the locale's first day of the week,
	     * since DAY_OF_WEEK values are fixed.
	     */
	    private boolean isWeekEnd(Calendar cal) {  
	        boolean ret = false;  
	        int day = cal.get(Calendar.DAY_OF_WEEK);    
	        if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) 
	        	ret = true;	        
	        return ret;  
	    }  
	    
	    private void createRideeNotification(Bundle bundle, String message) {
	        // Prepare intent which is triggered if the  
	        // notification is selected  
	        Context context = getApplicationContext();
	        int icon = R.drawable.notification_icon;
	        String title = "Reach Pickup Point";
	        String content = "You are scheduled to start for Pickup Point at ";
	        NotificationCompat.Builder notifyDetails = new NotificationCompat.Builder(context);
	        Notification noti = new Notification();
	        noti.defaults |= Notification.DEFAULT_LIGHTS;  
	        noti.defaults |= Notification.DEFAULT_VIBRATE;
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			
			// Without an id extra, the id is the current time in milliseconds truncated to int, so
			// each such notification gets its own slot. With an id extra, a new notification
			// replaces the one already shown under that id.
			int id = (int) System.currentTimeMillis();
			
			if (bundle.containsKey("id")) {
				id = bundle.getInt("id");
			}
			
	        Intent notificationIntent = new Intent(context, RideeSettingActivity.class);  
	        
	        // Example: for an intent handled at 08:25, the text shows 08:30 AM.
	        cal.add(Calendar.MINUTE, 5);
	        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
			String time = dateFormat.format(cal.getTime());
			
			// These entries go into the incoming bundle itself, so all three intents below carry
			// time and notificationid.
			bundle.putString("time",time);
			bundle.putInt("notificationid", id);
			
			notificationIntent.putExtras(bundle);
			notificationIntent.setAction("Postpone");
			
	        Intent yesReceive = new Intent(context, RideMatchActivity.class);
	        yesReceive.putExtras(bundle);
			yesReceive.setAction("Show Matches");
	        // All three pending intents use the notification id as request code. They stay
	        // distinct because their actions differ.
	        PendingIntent pendingIntentYes = PendingIntent.getActivity(context, id, yesReceive, Intent.FLAG_ACTIVITY_NEW_TASK);
	        notifyDetails.addAction(R.drawable.show_matches, "Show Matches", pendingIntentYes);
	        
			
			Intent noReceive = new Intent(context, RideeSettingActivity.class);
			noReceive.putExtras(bundle);
			noReceive.setAction("Settings");
			PendingIntent pendingIntentNo = PendingIntent.getActivity(context, id, noReceive, Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyDetails.addAction(R.drawable.setup, "Settings", pendingIntentNo);
	        
	        
	    	notifyDetails.setSmallIcon(icon);  
	    	notifyDetails.setAutoCancel(true);
	    	notifyDetails.setContentTitle(title);
	    	// A non-empty server message replaces the default text that contains the five-minute
	    	// time.
	    	if (message.length() > 0) {
	    		notifyDetails.setContentText(message);
	    	} else {
	    		notifyDetails.setContentText(content + time + ", and you may have matching Rider(s)");
	    	}
	    	notifyDetails.setPriority(Notification.PRIORITY_MAX);
	    	
	    	// FLAG_UPDATE_CURRENT refreshes the extras of a matching existing pending intent, so a
	    	// repeat with the same id opens with the new time.
	    	PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	notifyDetails.setContentIntent(pendingNotificationIntent);
	    	
			noti = notifyDetails.build();
			mNotificationManager.notify(id, noti);
			
			
	    }
	    
	    /**
	     * Rider counterpart of the ridee builder. Start opens the start-ride screen, while
	     * Settings and the notification body open rider settings.
	     */
	    private void createRiderNotification(Bundle bundle,String message) {
	        // Prepare intent which is triggered if the  
	        // notification is selected  
	        Context context = getApplicationContext();
	        int icon = R.drawable.notification_icon;  
	        String title = "Start Ride";  
	        String content = "Your Ride is scheduled to Start at ";  
	        NotificationCompat.Builder notifyDetails = new NotificationCompat.Builder(context);
	        Notification noti = new Notification();
	        
	        noti.defaults |= Notification.DEFAULT_LIGHTS;  
	        noti.defaults |= Notification.DEFAULT_VIBRATE;
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			int id = (int) System.currentTimeMillis();
			
			if (bundle.containsKey("id")) {
				id = bundle.getInt("id");
			}
			
	        Intent notificationIntent = new Intent(context, RiderSettingActivity.class);  
	        
	        cal.add(Calendar.MINUTE, 5);
	        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
			String time = dateFormat.format(cal.getTime());
			
			bundle.putString("time",time);
			bundle.putInt("notificationid", id);
			
			notificationIntent.putExtras(bundle);
			// The content intent has no action. CLEAR_TOP with SINGLE_TOP brings an existing rider
			// settings screen forward instead of stacking a new one.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        
	        
	        Intent yesReceive = new Intent(context, StartRideNotificationActivity.class);  
	        yesReceive.putExtras(bundle);
	        yesReceive.setAction("Start");
	        PendingIntent pendingIntentYes = PendingIntent.getActivity(context, id, yesReceive,Intent.FLAG_ACTIVITY_NEW_TASK);
	        notifyDetails.addAction(R.drawable.startride, "Start", pendingIntentYes);

			Intent noReceive = new Intent(context, RiderSettingActivity.class);
			noReceive.putExtras(bundle);
			noReceive.setAction("Settings");
			PendingIntent pendingIntentNo = PendingIntent.getActivity(context, id, noReceive, Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyDetails.addAction(R.drawable.setup, "Settings", pendingIntentNo);
	        
	        
	        notifyDetails.setSmallIcon(icon);  
	        notifyDetails.setAutoCancel(true);
	        notifyDetails.setContentTitle(title);
	        if (message.length() > 0) {
	    		notifyDetails.setContentText(message);
	    	} else {
	    		notifyDetails.setContentText(content + time + ", and you may have matching Ridee(s)");
	    	}
	        notifyDetails.setPriority(Notification.PRIORITY_MAX);
	        
	        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, id, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        notifyDetails.setContentIntent(pendingNotificationIntent);
	        
	    	noti = notifyDetails.build();
			mNotificationManager.notify(id, noti);
	        
	    }
	    
		/**
		 * Builds a body holding rideDirection set to the flag extra. A null direction leaves the
		 * key out, and a JSON error returns an empty string.
		 */
		private String getJSonValues(String direction) {
			String result = "";
			try {
				JSONObject jb = new JSONObject();
				jb.put("rideDirection",direction);
				
				result = jb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	    	return result;
	    }
	    
	   /**
	    * Keeps the incoming bundle so onPostExecute can pass it to initNotification.
	    */
	   private class DecideNotification extends AsyncTask<String,Void,String> {

		   Bundle incoming = null;
		   public DecideNotification(Bundle incoming) {
			   this.incoming = incoming;
		   }
		   
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String ... params) {
				
				String response = "";
				
				try {
					String requestJSon = getJSonValues(params[1]);
					Log.e("TAG", "jsonn==" + requestJSon);
					HttpProcess httpprocess = new HttpProcess();
					// "1" selects the rider endpoint and anything else the ridee one. Any failure
					// leaves the response empty, which onPostExecute handles like being offline.
					if (params[0].equals("1")) {
						response = httpprocess.getInputStreamFromServer(AlarmReceiver.this, RestApiConstants.RIDER_REMINDER_DECIDE,
								requestJSon, ConnectionConstants.REQUEST_POST,null,true);
					} else {
						response = httpprocess.getInputStreamFromServer(AlarmReceiver.this, RestApiConstants.RIDEE_REMINDER_DECIDE,
								requestJSon, ConnectionConstants.REQUEST_POST,null,true);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("TAG", "result-" + result);
				// Expects a status object holding status and message, and a result object holding
				// matchExists. A null or empty reply posts the default text. SUCCESS with
				// matchExists 1 posts the server message. Every other reply, and any JSON error,
				// posts nothing.
				if (result != null && result.length() > 0) {
					try {
						JSONObject jb = new JSONObject(result);

						if (!jb.isNull("status")) {
							JSONObject jjb = jb.getJSONObject("status");
							String status = jjb.optString("status");
							if (status.equals("SUCCESS")) {
								
								String exists = jb.getJSONObject("result").optString("matchExists");
								
								if (exists.equals("1")) { 
									initNotification(incoming,jjb.optString("message"));
								}
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					initNotification(incoming,"");
				}
			}
	   }
}

/*
 * Turns a server JSON response into either an ErrorModel or a StatusResponser that carries the
 * parsed login result, using Jackson's streaming parser over the response body after it has been
 * read in full. getResponseStatusObj drives the pass: it reads the "status" object through
 * getStatusObj and, for request types 2 and 4, hands the "result" object to login, which goes down
 * into userDomainParsing, roleParsing, addressParsing, getFaciltyVO and getClusterDetails. Most
 * helpers expect the parser on the START_OBJECT of their object, so callers advance once with
 * nextToken before the call; getStatusObj instead starts on the field name. For types 2 and 4 the
 * raw "result.user" object is also stored in the shared static SellelorApplication.jsonObject.
 * Read errors are printed and swallowed, leaving partly filled objects or null.
 */
package com.sellelor.app.jsongenerator;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sellelor.app.SellelorApplication;
import com.sellelor.app.contents.AppConstants;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.model.AddressVO;
import com.sellelor.app.model.ClusterVO;
import com.sellelor.app.model.ErrorModel;
import com.sellelor.app.model.FacilityVO;
import com.sellelor.app.model.LoginResultResVO;
import com.sellelor.app.model.NextVO;
import com.sellelor.app.model.RoleVO;
import com.sellelor.app.model.User;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.Util;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and keeps no state of its own; the one shared state it writes is
 * SellelorApplication.jsonObject.
 */
public class SellelorAppJsonParser {

	/**
	 * Returns one of three things: an ErrorModel when the status reports failure, a
	 * StatusResponser carrying the login result when a status was read, or null when no status was
	 * read or a read error came first. Callers must test the runtime type. The stream is closed
	 * before returning.
	 */
	public static Object getResponseStatusObj(InputStream is, int requestType) {
		JsonFactory jfactory = new JsonFactory();
		JsonParser jParser = null;
		StatusResponser statusResponse = null;
		ErrorModel errorModel = null;
		Object responseObj = null;
		Object loginResult = null;
		try {
			
			// The whole body is held as a string so that both org.json and Jackson can read it,
			// since the stream can be consumed only once.
			String jsonStr = AppUtil.inputStreamToString(is);
			// request types 2 and 4 carry the user object under "result"
			if(requestType == 2 || requestType == 4) {
				// A JSONException, for example a failure response with no "result.user", is only
				// printed, so the streaming parse below still runs and
				// SellelorApplication.jsonObject keeps whatever it held before.
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					jsonObject = jsonObject.getJSONObject("result");
					jsonObject = jsonObject.getJSONObject("user");
					SellelorApplication.jsonObject = jsonObject;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jParser = jfactory.createJsonParser(jsonStr);

			// loop until token equal to "}"
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				// getText is used rather than getCurrentName, so a FIELD_NAME token yields its
				// key. The opening START_OBJECT yields "{" and matches neither branch.
				String fieldName = jParser.getText();
				if ("status".equals(fieldName)) {
					statusResponse = getStatusObj(jParser);
					// A null status fails equalsIgnoreCase and counts as success. A failure
					// replaces the status with an ErrorModel and stops the loop, so any login
					// result read before it is dropped.
					if(AppConstants.RES_FAILURE.equalsIgnoreCase(statusResponse.getResponseStatus())){
						errorModel = new ErrorModel();
						errorModel.setId(statusResponse.getResponseId());
						errorModel.setErrorMessage(statusResponse.getResponseMessage());
						statusResponse = null;
						break;
					}
				} else if ("result".equals(fieldName)) {
					// Moves onto the START_OBJECT of the result, which is the position login
					// expects.
					jParser.nextToken();
					switch (requestType) {
					case 2:
					case 4:
						// Kept until the end, as "status" may come before or after "result".
						loginResult = login(jParser);
						break;
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (jParser != null) {
				try {
					jParser.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// The error takes precedence. A success status gets loginResult attached, which stays null
		// for request types other than 2 and 4 or when no result was read.
		if(errorModel != null) {
			responseObj = errorModel;
		} else if(statusResponse != null) {
			statusResponse.setResponseResult(loginResult);
			responseObj = statusResponse;
		}
		
		return responseObj;
	}

	/**
	 * Reads the result object starting from its START_OBJECT and returns a LoginResultResVO with
	 * whatever fields were read. After a read error the partly filled object is still returned
	 * rather than null.
	 */
	public static LoginResultResVO login(JsonParser jParser) {
		LoginResultResVO loginVO = null;
		try {
			loginVO = new LoginResultResVO();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jParser.getCurrentName();
				System.out.println("field=" + fieldName);
				if ("next".equals(fieldName)) {
					jParser.nextToken();
					loginVO.setPostLoginPage(jParser.getText());
				} else if ("user".equals(fieldName)) {
					jParser.nextToken();
					// loginVO is passed down because the facility found inside the user is stored
					// on the LoginResultResVO, not on the User.
					loginVO.setUser(userDomainParsing(jParser,loginVO));
				}else if ("isRideSetupComplete".equals(fieldName)) {
					jParser.nextToken();
					loginVO.setRideSetupComplete(jParser.getBooleanValue());
				}else if ("isProfileSetupComplete".equals(fieldName)) {
					jParser.nextToken();
					loginVO.setProfileSetupComplete(jParser.getBooleanValue());
				} else {
					// skipChildren does nothing on a FIELD_NAME. On the next pass the value token
					// carries the same field name, and if it opens an object or array,
					// skipChildren then jumps to its matching close.
					jParser.skipChildren();
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loginVO;
	}

	
	/**
	 * Matches keys ignoring case, unlike the role, address and user readers. The nested address
	 * and cluster objects are handed to their own readers after one nextToken onto their
	 * START_OBJECT.
	 */
	private static FacilityVO getFaciltyVO(JsonParser jParser) throws JsonParseException, IOException {
		FacilityVO facilityVO = new FacilityVO();
		while(jParser.nextToken() != JsonToken.END_OBJECT){
			String currentField = jParser.getCurrentName();
			if("facilityId".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setFacilityID(jParser.getText());
			}else if("buId".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setBuId(jParser.getText());
			}else if("clusterId".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				// getIntValue needs a numeric token. On a string or other token it throws, and the
				// exception propagates to userDomainParsing, which prints it and returns the user
				// read so far.
				facilityVO.setClusterId(jParser.getIntValue());
			}else if("facilityName".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setFacilityName(jParser.getText());
			}else if("timezoneOffset".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setTimeZoneOffset(jParser.getText());
			}else if("locale".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setLocale(jParser.getText());
			}else if("active".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setActive(jParser.getText());
			}else if("createdById".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setCreatedby(jParser.getText());
			}else if("createdDate".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setCreateddate(jParser.getText());
			}else if("modifiedById".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setModifiedById(jParser.getText());
			}else if("modifiedDate".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setModifiedDate(jParser.getText());
			}else if("address".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setAddress(addressParsing(jParser));
			}else if("cluster".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				facilityVO.setCluster(getClusterDetails(jParser));
			}
		}
		return facilityVO;
	}
	
	/**
	 * Reads clusterId as an int and createdDate as a long, whereas the facility stores its dates
	 * as text. The same numeric-token rule and exception path as the facility's clusterId apply.
	 */
	private static ClusterVO getClusterDetails(JsonParser jParser) throws JsonParseException, IOException {
		ClusterVO clusterVO = new ClusterVO();
		while(jParser.nextToken() != JsonToken.END_OBJECT){
			String currentField = jParser.getCurrentName();
			if("clusterId".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				clusterVO.setClusterId(jParser.getIntValue());
			}else if("clusterName".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				clusterVO.setClusterName(jParser.getText());
			}else if("createdById".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				clusterVO.setCreatedById(jParser.getText());
			}else if("createdDate".equalsIgnoreCase(currentField)){
				jParser.nextToken();
				clusterVO.setCreateddate(jParser.getLongValue());
			}
		}
		return clusterVO;
	}

	/**
	 * Catches every Exception, so a read error returns the role with the fields set up to that
	 * point.
	 */
	private static RoleVO roleParsing(JsonParser jParser) {
		RoleVO roleVO = null;
		try {
			roleVO = new RoleVO();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jParser.getCurrentName();
				if ("roleId".equals(fieldName)) {
					jParser.nextToken();
					roleVO.setRoleID(jParser.getText());
				} else if ("roleName".equals(fieldName)) {
					jParser.nextToken();
					roleVO.setRoleName(jParser.getText());
				} else if ("roleDesc".equals(fieldName)) {
					jParser.nextToken();
					roleVO.setRoleDescription(jParser.getText());
				}else if ("createdDate".equals(fieldName)) {
					jParser.nextToken();
					roleVO.setCreatedDate(jParser.getText());
				}else if ("name".equals(fieldName)) {
					jParser.nextToken();
					roleVO.setName(jParser.getText());	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roleVO;
	}

	private static AddressVO addressParsing(JsonParser jParser) {
		AddressVO addressVO = null;
		try {
			addressVO = new AddressVO();
			// When Util.isEmpty reports the current token's text as empty, the parser is not
			// advanced and an AddressVO with no fields set is returned.
			if(Util.isEmpty(jParser.getText())){
				return addressVO;
			}
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jParser.getCurrentName();
				System.out.println("fieldName - " + fieldName);
				if ("addressId".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setAddressID(jParser.getText());
				} else if ("absoluteAddress".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setAbsoluteAddress(jParser.getText());
				}else if ("locality".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setLocality(jParser.getText());
				}else if("longitude".equals(fieldName)){
					jParser.nextToken();
					// Number and numeric string tokens are read; an empty value leaves the
					// coordinate unset and a non-numeric one gives 0, as unset.
					if(!Util.isEmpty(jParser.getText()))
						addressVO.setLongitude(jParser.getValueAsDouble());
				}else if("latitude".equals(fieldName)){
					jParser.nextToken();
					if(!Util.isEmpty(jParser.getText()))
						addressVO.setLatitude(jParser.getValueAsDouble());
				}else if ("address1".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setAddress1(jParser.getText());
				} else if ("address2".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setAddress2(jParser.getText());
				} else if ("city".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setCity(jParser.getText());
				} else if ("state".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setState(jParser.getText());
				} else if ("country".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setCountry(jParser.getText());
				} else if ("zipcode".equals(fieldName)) {
					jParser.nextToken();
					addressVO.setZipcode(jParser.getText());
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			// The fields read so far are kept.
			System.out.println("exception - "+e);
		}

		return addressVO;
	}

	/**
	 * Reads the user object starting from its START_OBJECT and stores most values as plain text,
	 * flags included. The declared exceptions are caught inside, so on a read error the partly
	 * filled User is returned.
	 */
	private static User userDomainParsing(JsonParser jParser,LoginResultResVO loginVO) throws JsonParseException,
			IOException {
		User userVO = null;
		try {
			userVO = new User();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jParser.getCurrentName();
				if ("userId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setUserID(jParser.getText());
				} else if ("role".equals(fieldName)) {
					jParser.nextToken();
					userVO.setRole(roleParsing(jParser));
				} else if ("facilityId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setFacilityId(jParser.getText());
				} else if ("clusterId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setClusterId(jParser.getText());
				} else if ("firstName".equals(fieldName)) {
					jParser.nextToken();
					userVO.setFirstName(jParser.getText());
				} else if ("lastName".equals(fieldName)) {
					jParser.nextToken();
					userVO.setLastName(jParser.getText());
				} else if ("emailId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setEmailID(jParser.getText());
				}else if ("businessEmailId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setBusinessEmailID(jParser.getText());
				} else if ("gender".equals(fieldName)) {
					jParser.nextToken();
					userVO.setGender(jParser.getText());
				} else if ("mobile".equals(fieldName)) {
					jParser.nextToken();
					userVO.setMobileNumber(jParser.getText());
				} else if ("empId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setEmpId(jParser.getText());
				} else if ("isMobileVerified".equals(fieldName)) {
					jParser.nextToken();
					userVO.setMobileVerified(jParser.getText());
				} else if ("isCodeVerified".equals(fieldName)) {
					jParser.nextToken();
					userVO.setEmailVerified(jParser.getText());
				} else if ("balanceAmount".equals(fieldName)) {
					jParser.nextToken();
					if(!Util.isEmpty(jParser.getText())){
						try {
							// The text is parsed as a double and then cast, so a fraction is
							// truncated toward zero: "12.75" gives 12 and "-3.9" gives -3. A
							// non-numeric text is printed and leaves the amount unset.
							userVO.setBalanceAmount((int)Double.parseDouble(jParser.getText()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
					}
				} else if ("address".equals(fieldName)) {
					jParser.nextToken();
					userVO.setAddress(addressParsing(jParser));
				}else if ("extEmailId".equals(fieldName)) {
					jParser.nextToken();
					userVO.setExtEmailId(jParser.getText());
				}else if ("extMobileNo".equals(fieldName)) {
					jParser.nextToken();
					userVO.setExtMobileNo(jParser.getText());
				} else if ("createdById".equals(fieldName)) {
					jParser.nextToken();
					userVO.setCreatedByID(jParser.getText());
				} else if ("active".equals(fieldName)) {
					jParser.nextToken();
					// A number, a numeric text or a boolean: true and "1.0" give 1, false 0.
					userVO.setIsActive(jParser.getValueAsInt());
				} else if ("photoUri".equals(fieldName)) {
					jParser.nextToken();
					userVO.setPhotoURI(jParser.getText());
				} else if ("prefRideNotificationSMS".equals(fieldName)) {
					jParser.nextToken();
					userVO.setPrefRideNotificationSMS(jParser.getText());
				}else if ("prefMatchingRideNotificationSMS".equals(fieldName)) {
					jParser.nextToken();
					userVO.setPrefMatchingRideNotificationSMS(jParser.getText());
				}else if ("createdDate".equals(fieldName)) {
					jParser.nextToken();
					userVO.setCreatedDate(jParser.getText());
				} else if ("modifiedById".equals(fieldName)) {
					jParser.nextToken();
					userVO.setModifiedById(jParser.getText());
				} else if ("modifiedDate".equals(fieldName)) {
					jParser.nextToken();
					userVO.setModifiedDate(jParser.getText());
				}else if ("facility".equals(fieldName)) {
					jParser.nextToken();
					// The facility goes onto loginVO, not userVO.
					loginVO.setFacilityVO(getFaciltyVO(jParser));
				}else if("referralCode".equals(fieldName)){
					jParser.nextToken();
					userVO.setReferralCode(jParser.getText());
				}else if ("identifier".equals(fieldName)) {
					jParser.nextToken();
					userVO.setIdentifier(jParser.getText());
				}else {
					jParser.skipChildren();
				}
				
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return userVO;
	}

	/**
	 * Called while the parser is on the "status" field name, so the loop's first nextToken lands
	 * on the START_OBJECT of the status value.
	 */
	private static StatusResponser getStatusObj(JsonParser jParser) throws JsonParseException, IOException {
		StatusResponser statusResponse = new StatusResponser();
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jParser.getCurrentName();
			if ("status".equals(fieldName)) {
				// On that START_OBJECT Jackson reports the enclosing field name "status", so this
				// branch runs first. The two advances land on the value of the first field inside
				// the object. Whichever field comes first therefore supplies the response status
				// and is not read again by the branches below.
				jParser.nextToken();
				jParser.nextToken();
				statusResponse.setResponseStatus(jParser.getText());
			} else if ("message".equals(fieldName)) {
				jParser.nextToken();
				statusResponse.setResponseMessage(jParser.getText());
			} else if ("id".equals(fieldName)) {
				jParser.nextToken();
				statusResponse.setResponseId(jParser.getText());
			} 
		}
		return statusResponse;
	}
	/**
	 * Reads only the "next" key of an object, starting from its START_OBJECT, into a NextVO. Other
	 * keys are passed over, and a read error returns the object as filled so far.
	 */
	private static NextVO getNextPageFromUpdateProfile(JsonParser jParser)
	{
		NextVO  next=null;
		try {
			next = new NextVO();
			while (jParser.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jParser.getCurrentName();
					if ("next".equals(fieldName)) {
						jParser.nextToken();
						next.setNext(jParser.getText());

				}

			}
		} catch (JsonParseException e) {


			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		}


		return next;
	}
}

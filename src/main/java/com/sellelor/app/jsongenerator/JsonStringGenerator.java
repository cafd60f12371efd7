/*
 * Turns one of four request value objects into a JSON object string for a request body, chosen by
 * a numeric request indicator. Each builder streams its fields through a Jackson JsonGenerator
 * into an in-memory byte buffer encoded as UTF-8. After the generator is closed, it turns the
 * buffer into a String. Every field is written as a JSON string, and numeric values are converted
 * to text first. On an exception the builders print the stack trace and return whatever is in the
 * buffer instead of throwing.
 */
package com.sellelor.app.jsongenerator;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.sellelor.app.model.ChangeCompanyEmailID;
import com.sellelor.app.model.UpdateProfileVO;
import com.sellelor.app.model.UserChangePasswordVO;
import com.sellelor.app.model.UserRegistrationVO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JsonStringGenerator {

	/**
	 * Indicator 1 selects registration, 4 profile update, 5 password change and 6 company email
	 * change; any other value returns the empty string. If dataObject is not the type its
	 * indicator expects, the cast throws ClassCastException.
	 */
	public static String getParamsGeneratedOutput(final byte requestIndicator,
			Object dataObject) {
		String dataParams = "";
		switch (requestIndicator) {
		case 1:
			dataParams = getGeneratedRegistrationData((UserRegistrationVO) dataObject);
			break;
		case 4:
			dataParams = getGeneratedUpdateProfileData((UpdateProfileVO) dataObject);
			break;
		case 5:
			dataParams = getGeneratedChangePasswordData((UserChangePasswordVO) dataObject);
			break;
		case 6:
			dataParams = getGeneratedChangeEmailIDData((ChangeCompanyEmailID) dataObject);
			break;
		}
		return dataParams;
	}

	private static String getGeneratedRegistrationData(
			UserRegistrationVO registerUser) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		JsonFactory jfactory = new JsonFactory();
		JsonGenerator jsonGenerator = null;
		try {
			// The generator writes encoded bytes straight into the in-memory buffer, so no file or
			// network stream is involved.
			jsonGenerator = jfactory.createJsonGenerator(byteArrayOutputStream,
					JsonEncoding.UTF8);
			jsonGenerator.writeStartObject();
			// writeStringField writes a JSON null when the getter returns null, so a missing value
			// still produces its key.
			jsonGenerator
					.writeStringField("businessEmailId",
							registerUser.getBusinessEmailId());
			jsonGenerator.writeStringField("officeAddress",
					registerUser.getOfficeAddress());
			jsonGenerator.writeStringField("homeAddress",
					registerUser.getHomeAddress());
			// The personal email is sent under the key secEmailId, not under a name that matches
			// the getter.
			jsonGenerator.writeStringField("secEmailId",
					registerUser.getPersonalEmailId());
			jsonGenerator.writeStringField("firstName",
					registerUser.getFirstName());
			jsonGenerator.writeStringField("lastName",
					registerUser.getLastName());
			jsonGenerator.writeStringField("gender", registerUser.getGender());
			jsonGenerator.writeStringField("mobileNo",
					registerUser.getMobileNumber());
			// Appending an empty string turns the coordinate into text, so a latitude of 12.5 is
			// sent as "12.5", not as a JSON number.
			jsonGenerator.writeStringField("homeLat",
					registerUser.getHomeLat() + "");
			jsonGenerator.writeStringField("homeLng",
					registerUser.getHomeLng() + "");
			jsonGenerator.writeStringField("lat", registerUser.getOfficeLat()
					+ "");
			jsonGenerator.writeStringField("lng", registerUser.getOfficeLng()
					+ "");
			// Both locality keys always carry the fixed text n/a, whatever the registration object
			// holds.
			jsonGenerator.writeStringField("homeLocality", "n/a");
			jsonGenerator.writeStringField("locality", "n/a");
			jsonGenerator
					.writeStringField("homeCity", registerUser.getHomeCity());
			jsonGenerator.writeStringField("city",
					registerUser.getOfficeCity());
			jsonGenerator
					.writeStringField("password", registerUser.getPassword());
			jsonGenerator.writeStringField("promoCode",
					registerUser.getPromoCode());
			
			jsonGenerator.writeEndObject();
			// Closing flushes the generator's internal buffer into the byte stream; reading the
			// stream before this could give incomplete JSON.
			jsonGenerator.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(byteArrayOutputStream.toByteArray());
	}

	private static String getGeneratedUpdateProfileData(
			UpdateProfileVO updateProfileVO) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		JsonFactory jfactory = new JsonFactory();
		JsonGenerator jsonGenerator = null;
		try {
			jsonGenerator = jfactory.createJsonGenerator(byteArrayOutputStream,
					JsonEncoding.UTF8);
			jsonGenerator.writeStartObject();
			// Key names differ from registration for similar data, for example mobile here versus
			// mobileNo there, so each builder must match what its own endpoint expects.
			jsonGenerator.writeStringField("firstName",
					updateProfileVO.getFirstName());
			jsonGenerator.writeStringField("lastName",
					updateProfileVO.getLastName());
			jsonGenerator.writeStringField("mobile",
					updateProfileVO.getMobileNumber());
			jsonGenerator.writeStringField("address",
					updateProfileVO.getPersonalAddress());
			jsonGenerator.writeStringField("lat", updateProfileVO.getLat() + "");
			jsonGenerator.writeStringField("lng", updateProfileVO.getLng() + "");
			jsonGenerator
					.writeStringField("locality", updateProfileVO.getLocality());
			jsonGenerator.writeStringField("city", updateProfileVO.getCity());
			jsonGenerator.writeStringField("businessAddress",
					updateProfileVO.getBusinessAddress());
			// The business coordinates are turned into strings the same way as lat and lng above.
			jsonGenerator.writeStringField("businessLat",
					updateProfileVO.getBusinessLat() + "");
			jsonGenerator.writeStringField("businessLng",
					updateProfileVO.getBusinessLng() + "");
			jsonGenerator.writeStringField("businessLocality",
					updateProfileVO.getBusinessLocality());
			jsonGenerator.writeStringField("businessCity",
					updateProfileVO.getBusinessCity());
			jsonGenerator.writeStringField("businessEmailId",
					updateProfileVO.getBusinessEmail());

			jsonGenerator.writeEndObject();
			jsonGenerator.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The finished JSON is also printed to standard output before the same bytes are converted
		// again for the return value.
		System.out.println(new String(byteArrayOutputStream.toByteArray()));
		return new String(byteArrayOutputStream.toByteArray());
	}

	private static String getGeneratedChangePasswordData(
			UserChangePasswordVO userChangePasswordVO) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		JsonFactory jfactory = new JsonFactory();
		JsonGenerator jsonGenerator = null;
		try {
			jsonGenerator = jfactory.createJsonGenerator(byteArrayOutputStream,
					JsonEncoding.UTF8);
			jsonGenerator.writeStartObject();
			// The old, new and confirmation passwords go out as three separate string fields.
			jsonGenerator.writeStringField("currentPassword",
					userChangePasswordVO.getOldPass());
			jsonGenerator.writeStringField("newPassword",
					userChangePasswordVO.getNewPass());
			jsonGenerator.writeStringField("confirmNewPassword",
					userChangePasswordVO.getConfirmPass());

			jsonGenerator.writeEndObject();
			jsonGenerator.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(byteArrayOutputStream.toByteArray());
	}

	private static String getGeneratedChangeEmailIDData(
			ChangeCompanyEmailID userChangeEmailID) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		JsonFactory jfactory = new JsonFactory();
		JsonGenerator jsonGenerator = null;
		try {
			jsonGenerator = jfactory.createJsonGenerator(byteArrayOutputStream,
					JsonEncoding.UTF8);
			jsonGenerator.writeStartObject();
			jsonGenerator.writeStringField("newCompanyEmail",
					userChangeEmailID.getNewCompanyEmailId());
			jsonGenerator.writeStringField("newCompanyAddress",
					userChangeEmailID.getNewCompanyAddress());

			jsonGenerator.writeStringField("newCompanyCity",
					userChangeEmailID.getNewCompanyCity());
			jsonGenerator.writeStringField("newCompanyLocality",
					userChangeEmailID.getNewCompanyLocality());
			// The longitude getter is named Lon, but its value is sent under the key
			// newCompanyLng.
			jsonGenerator.writeStringField("newCompanyLat",
					userChangeEmailID.getNewCompanyLat() + "");
			jsonGenerator.writeStringField("newCompanyLng",
					userChangeEmailID.getNewCompanyLon() + "");

			jsonGenerator.writeEndObject();
			jsonGenerator.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(new String(byteArrayOutputStream.toByteArray()));
		return new String(byteArrayOutputStream.toByteArray());
	}
}

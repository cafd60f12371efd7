/*
 * Holds one user's profile as a mutable bean: identity, contact and payment details, status flags,
 * dates, and polyline, distance and duration strings for the hmToOfc and ofcToHm directions. It
 * also links to role, address, rider setup, facility, vehicle and preferences objects. Each
 * accessor reads or writes one field with no validation or copying, so collections and nested
 * objects are shared with whoever set them. Some values overlap with other types, such as the
 * setup-completed flags in LoginResultResVO and the polyline and distance strings in RiderSetup,
 * and nothing keeps those copies in agreement. toString renders the whole state as one line.
 */
package com.sellelor.app.model;

import java.util.ArrayList;

public class User {
	/**
	 * userID is a String that nothing in this class requires. A new instance has it null, like
	 * every other object field.
	 */
	private String userID;
	private String firstName;
	private String lastName;
	private String facilityId;
	private String clusterId;
	/**
	 * role, address, ridersetup and facilityVO are stored by reference and may be null; the
	 * accessors never create them.
	 */
	private RoleVO role;
	private String emailID;
	/**
	 * businessEmailID, paymentEmailID and extEmailId are three more email fields alongside
	 * emailID, and each is set independently.
	 */
	private String businessEmailID;
	private String gender;
	private String mobileNumber;
	private String empId;
	/**
	 * balanceAmount is an int, so it holds whole numbers only and starts at 0.
	 */
	private int balanceAmount;
	private AddressVO address;
	private RiderSetup ridersetup;
	private String paymentEmailID;
	private String paymentMobileNumber;
	private String extEmailId;
	private String extMobileNo;
	private String createdByID;
	/**
	 * isActive and isTermsAccepted are ints rather than booleans, read through getIsActive and
	 * getIsTermsAccepted. Any int is accepted, not only 0 or 1.
	 */
	private int isActive;
	private String photoURI;
	/**
	 * These two SMS preferences are Strings kept apart from the boolean flags inside the
	 * preferences object below; updating one does not change the other.
	 */
	private String prefRideNotificationSMS;
	private String prefMatchingRideNotificationSMS;
	private String createdDate;
	private String modifiedById;
	private String modifiedDate;
	private int isTermsAccepted;
	private String termsAcceptedDate;
	private String identifier;
	private int referralCount;
	/**
	 * isDownloading is a boolean that starts false; its accessors are isDownloading and
	 * setDownloading.
	 */
	private boolean isDownloading;
	/**
	 * The caller's ArrayList reference is stored as is, so adding to the list returned by
	 * getVehicles changes this user's list.
	 */
	private ArrayList<VehicleVO> vehicles;
	/**
	 * getPreferences returns null until a Preferences object is set. The defaults in Preferences
	 * apply only once such an object exists.
	 */
	private Preferences preferences;
	
	/**
	 * Both completed flags default to false and are set independently of whether a RiderSetup is
	 * attached.
	 */
	private boolean isRideSetupCompleted;
	private boolean isProfileSetupCompleted;
	
	/**
	 * These overview polylines and the four distance and duration strings below are separate from
	 * the RiderSetup fields; nothing here derives one from the other.
	 */
	private String hmToOfcOverViewPolyline;
	private String ofcToHmOverViewPolyline;
	
	private FacilityVO facilityVO;
	private String hmToOfcDistance;
	private String hmToOfcDuration;
	private String ofcToHmDistance;
	private String ofcToHmDuration;

	/**
	 * The verification flags are Strings even though their getters use the is prefix.
	 * isMobileVerified and isEmailVerified therefore return a String, null until set, and callers
	 * must compare text rather than test a boolean.
	 */
	private String isMobileVerified;
	private String isEmailVerified;
	
	public String getHmToOfcOverViewPolyline() {
		return hmToOfcOverViewPolyline;
	}

	public void setHmToOfcOverViewPolyline(String hmToOfcOverViewPolyline) {
		this.hmToOfcOverViewPolyline = hmToOfcOverViewPolyline;
	}

	public String getOfcToHmOverViewPolyline() {
		return ofcToHmOverViewPolyline;
	}

	public void setOfcToHmOverViewPolyline(String ofcToHmOverViewPolyline) {
		this.ofcToHmOverViewPolyline = ofcToHmOverViewPolyline;
	}

	public int getReferralCount() {
		return referralCount;
	}

	public void setReferralCount(int referralCount) {
		this.referralCount = referralCount;
	}

	public boolean isDownloading() {
		return isDownloading;
	}
	
	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	
	public String isMobileVerified() {
		return isMobileVerified;
	}

	public void setMobileVerified(String isVerified) {
		this.isMobileVerified = isVerified;
	}

	public String isEmailVerified() {
		return isEmailVerified;
	}

	public void setEmailVerified(String isVerified) {
		this.isEmailVerified = isVerified;
	}

	public ArrayList<VehicleVO> getVehicles() {
		return vehicles;
	}

	public void setVehicles(ArrayList<VehicleVO> vehicles) {
		this.vehicles = vehicles;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getExtEmailId() {
		return extEmailId;
	}

	public void setExtEmailId(String extEmailId) {
		this.extEmailId = extEmailId;
	}

	public String getExtMobileNo() {
		return extMobileNo;
	}

	public void setExtMobileNo(String extMobileNo) {
		this.extMobileNo = extMobileNo;
	}

	public String getPrefRideNotificationSMS() {
		return prefRideNotificationSMS;
	}

	public void setPrefRideNotificationSMS(String prefRideNotificationSMS) {
		this.prefRideNotificationSMS = prefRideNotificationSMS;
	}

	public String getPrefMatchingRideNotificationSMS() {
		return prefMatchingRideNotificationSMS;
	}

	public void setPrefMatchingRideNotificationSMS(
			String prefMatchingRideNotificationSMS) {
		this.prefMatchingRideNotificationSMS = prefMatchingRideNotificationSMS;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getModifiedById() {
		return modifiedById;
	}

	public void setModifiedById(String modifiedById) {
		this.modifiedById = modifiedById;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getClusterId() {
		return clusterId;
	}

	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public RoleVO getRole() {
		return role;
	}

	public void setRole(RoleVO role) {
		this.role = role;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public String getBusinessEmailID() {
		return businessEmailID;
	}

	public void setBusinessEmailID(String businessEmailID) {
		this.businessEmailID = businessEmailID;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public int getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(int balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public AddressVO getAddress() {
		return address;
	}

	public void setAddress(AddressVO address) {
		this.address = address;
	}

	public String getPaymentEmailID() {
		return paymentEmailID;
	}

	public void setPaymentEmailID(String paymentEmailID) {
		this.paymentEmailID = paymentEmailID;
	}

	public String getPaymentMobileNumber() {
		return paymentMobileNumber;
	}

	public void setPaymentMobileNumber(String paymentMobileNumber) {
		this.paymentMobileNumber = paymentMobileNumber;
	}

	public String getCreatedByID() {
		return createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public String getPhotoURI() {
		return photoURI;
	}

	public void setPhotoURI(String photoURI) {
		this.photoURI = photoURI;
	}

	public int getIsTermsAccepted() {
		return isTermsAccepted;
	}

	public void setIsTermsAccepted(int isTermsAccepted) {
		this.isTermsAccepted = isTermsAccepted;
	}

	public String getTermsAcceptedDate() {
		return termsAcceptedDate;
	}

	public void setTermsAcceptedDate(String termsAcceptedDate) {
		this.termsAcceptedDate = termsAcceptedDate;
	}

	public boolean isRideSetupCompleted() {
		return isRideSetupCompleted;
	}

	public void setRideSetupCompleted(boolean isRideSetupCompleted) {
		this.isRideSetupCompleted = isRideSetupCompleted;
	}

	public boolean isProfileSetupCompleted() {
		return isProfileSetupCompleted;
	}

	public void setProfileSetupCompleted(boolean isProfileSetupCompleted) {
		this.isProfileSetupCompleted = isProfileSetupCompleted;
	}

	public FacilityVO getFacilityVO() {
		return facilityVO;
	}

	public void setFacilityVO(FacilityVO facilityVO) {
		this.facilityVO = facilityVO;
	}

	public String getHmToOfcDistance() {
		return hmToOfcDistance;
	}

	public void setHmToOfcDistance(String hmToOfcDistance) {
		this.hmToOfcDistance = hmToOfcDistance;
	}

	public String getHmToOfcDuration() {
		return hmToOfcDuration;
	}

	public void setHmToOfcDuration(String hmToOfcDuration) {
		this.hmToOfcDuration = hmToOfcDuration;
	}

	public String getOfcToHmDistance() {
		return ofcToHmDistance;
	}

	public void setOfcToHmDistance(String ofcToHmDistance) {
		this.ofcToHmDistance = ofcToHmDistance;
	}

	public String getOfcToHmDuration() {
		return ofcToHmDuration;
	}

	public void setOfcToHmDuration(String ofcToHmDuration) {
		this.ofcToHmDuration = ofcToHmDuration;
	}

	public RiderSetup getRidersetup() {
		return ridersetup;
	}

	public void setRidersetup(RiderSetup ridersetup) {
		this.ridersetup = ridersetup;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	/**
	 * referralCode is declared after its accessors, which Java permits; it starts null.
	 */
	private String referralCode;

	/**
	 * Builds the text by string concatenation, so null fields print as null, nested objects and
	 * the vehicle list print through their own toString, and primitives print as numbers or
	 * true/false. For example, a new User with only userID set to u1 yields text that begins User
	 * [userID=u1, firstName=null and contains balanceAmount=0 and isDownloading=false.
	 * referralCode is not included, while contact fields such as emailID and mobileNumber appear
	 * in full.
	 */
	@Override
	public String toString() {
		return "User [userID=" + userID + ", firstName=" + firstName
				+ ", lastName=" + lastName + ", facilityId=" + facilityId
				+ ", clusterId=" + clusterId + ", role=" + role + ", emailID="
				+ emailID + ", businessEmailID=" + businessEmailID + ", gender="
				+ gender + ", mobileNumber=" + mobileNumber + ", empId=" + empId
				+ ", balanceAmount=" + balanceAmount + ", address=" + address
				+ ", ridersetup=" + ridersetup + ", paymentEmailID="
				+ paymentEmailID + ", paymentMobileNumber=" + paymentMobileNumber
				+ ", extEmailId=" + extEmailId + ", extMobileNo=" + extMobileNo
				+ ", createdByID=" + createdByID + ", isActive=" + isActive
				+ ", photoURI=" + photoURI + ", prefRideNotificationSMS="
				+ prefRideNotificationSMS + ", prefMatchingRideNotificationSMS="
				+ prefMatchingRideNotificationSMS + ", createdDate="
				+ createdDate + ", modifiedById=" + modifiedById
				+ ", modifiedDate=" + modifiedDate + ", isTermsAccepted="
				+ isTermsAccepted + ", termsAcceptedDate=" + termsAcceptedDate
				+ ", identifier=" + identifier + ", referralCount="
				+ referralCount + ", isDownloading=" + isDownloading
				+ ", vehicles=" + vehicles + ", preferences=" + preferences
				+ ", isRideSetupCompleted=" + isRideSetupCompleted
				+ ", isProfileSetupCompleted=" + isProfileSetupCompleted
				+ ", hmToOfcOverViewPolyline=" + hmToOfcOverViewPolyline
				+ ", ofcToHmOverViewPolyline=" + ofcToHmOverViewPolyline
				+ ", facilityVO=" + facilityVO + ", hmToOfcDistance="
				+ hmToOfcDistance + ", hmToOfcDuration=" + hmToOfcDuration
				+ ", ofcToHmDistance=" + ofcToHmDistance + ", ofcToHmDuration="
				+ ofcToHmDuration + ", isMobileVerified=" + isMobileVerified
				+ ", isEmailVerified=" + isEmailVerified + "]";
	}

}

/*
 * Holds one lost-and-found case as a mutable value object. The constructor fills every field in
 * declaration order, and each field has a plain getter and setter with no checks or derived
 * values. Calendar and Route values are stored by reference, so a change made through the caller's
 * object or a getter also shows in the record.
 */
package com.selretix.app.DrivingRecord;

import java.util.Calendar;

public class LostAndFoundRecord {
    /**
     * The numeric id is kept apart from the recordNo string, and nothing here ties one to the
     * other.
     */
    private int id;
    private String recordNo;
    private String status;
    /**
     * lostDatetime, foundDatetime and retrievedTime hold whatever Calendar was passed, null
     * included, since nothing rejects it.
     */
    private Calendar lostDatetime;
    private Calendar foundDatetime;
    private String propertyCategory;
    private String propertyDescription;
    private String additionalInformation;
    /**
     * The route is kept as a Route object, while the retrieve station below is held only as an int
     * id.
     */
    private Route route;
    private String contactPersonName;
    private String contactPersonPhoneNo;
    private Calendar retrievedTime;
    private int retrieveStationId;
    private String retrieverName;
    private String retrieverPhoneNo;
    private String retrieverIdentityDocumentNo;
    private String remark;

    /**
     * All 17 values are positional, and many neighbours share the String type. Swapping, for
     * example, contactPersonName and contactPersonPhoneNo still compiles, so callers must follow
     * the parameter order exactly.
     */
    public LostAndFoundRecord(int id, String recordNo, String status, Calendar lostDatetime, Calendar foundDatetime, String propertyCategory, String propertyDescription, String additionalInformation, Route route, String contactPersonName, String contactPersonPhoneNo, Calendar retrievedTime, int retrieveStationId, String retrieverName, String retrieverPhoneNo, String retrieverIdentityDocumentNo, String remark)
    {
        this.id = id;
        this.recordNo = recordNo;
        this.status = status;
        this.lostDatetime = lostDatetime;
        this.foundDatetime = foundDatetime;
        this.propertyCategory = propertyCategory;
        this.propertyDescription = propertyDescription;
        this.additionalInformation = additionalInformation;
        this.route = route;
        this.contactPersonName = contactPersonName;
        this.contactPersonPhoneNo = contactPersonPhoneNo;
        this.retrievedTime = retrievedTime;
        this.retrieveStationId = retrieveStationId;
        this.retrieverName = retrieverName;
        this.retrieverPhoneNo = retrieverPhoneNo;
        this.retrieverIdentityDocumentNo = retrieverIdentityDocumentNo;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored Calendar itself, so calling add or set on it changes the record's lost
     * time.
     */
    public Calendar getLostDatetime() {
        return lostDatetime;
    }

    /**
     * Stores the given reference with no check that it falls before foundDatetime or
     * retrievedTime.
     */
    public void setLostDatetime(Calendar lostDatetime) {
        this.lostDatetime = lostDatetime;
    }

    public Calendar getFoundDatetime() {
        return foundDatetime;
    }

    public void setFoundDatetime(Calendar foundDatetime) {
        this.foundDatetime = foundDatetime;
    }

    public String getPropertyCategory() {
        return propertyCategory;
    }

    public void setPropertyCategory(String propertyCategory) {
        this.propertyCategory = propertyCategory;
    }

    public String getPropertyDescription() {
        return propertyDescription;
    }

    public void setPropertyDescription(String propertyDescription) {
        this.propertyDescription = propertyDescription;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    /**
     * Returns the same Route object that was stored, not a copy.
     */
    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getContactPersonPhoneNo() {
        return contactPersonPhoneNo;
    }

    public void setContactPersonPhoneNo(String contactPersonPhoneNo) {
        this.contactPersonPhoneNo = contactPersonPhoneNo;
    }

    public Calendar getRetrievedTime() {
        return retrievedTime;
    }

    public void setRetrievedTime(Calendar retrievedTime) {
        this.retrievedTime = retrievedTime;
    }

    /**
     * The station id is returned as stored; this class gives no value any special meaning.
     */
    public int getRetrieveStationId() {
        return retrieveStationId;
    }

    public void setRetrieveStationId(int retrieveStationId) {
        this.retrieveStationId = retrieveStationId;
    }

    public String getRetrieverName() {
        return retrieverName;
    }

    public void setRetrieverName(String retrieverName) {
        this.retrieverName = retrieverName;
    }

    public String getRetrieverPhoneNo() {
        return retrieverPhoneNo;
    }

    public void setRetrieverPhoneNo(String retrieverPhoneNo) {
        this.retrieverPhoneNo = retrieverPhoneNo;
    }

    public String getRetrieverIdentityDocumentNo() {
        return retrieverIdentityDocumentNo;
    }

    public void setRetrieverIdentityDocumentNo(String retrieverIdentityDocumentNo) {
        this.retrieverIdentityDocumentNo = retrieverIdentityDocumentNo;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Like every setter here, it replaces the value as given and accepts null.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}

/*
 * Pairs each private field with a getter and a setter that store and return the value unchanged,
 * with no validation and no link between fields. refer_status and lead_type are ints starting at
 * 0; every other field is a String starting as null. No constructor is declared, so instances are
 * built empty and filled by the setters.
 */
package com.mibeza.other;

/**
 * Bean class which holds user/patient data
 */

public class PatientListSingleBean {

    /**
     * Stored as given, with no uniqueness or emptiness check. Nothing ties it to patientID in
     * PatientBean, although both are Strings.
     */
    private String userId;
    private String user_Name;
    private String user_Age;
    private String user_Gender;
    private String user_mobile_number;
    /**
     * Held as a String with no format enforced. The class never parses it.
     */
    private String user_lastUpdated;
    private String user_Notes;
    private String immi_request_status;
    private String immi_disease_confirmed;
    private String severity;
    private String concerend_doc;
    /**
     * 0 is both the default and a value a caller can set, so an unset status cannot be told apart
     * from a status of 0.
     */
    private int refer_status;
    /**
     * Has the same 0 default as refer_status, with the same ambiguity.
     */
    private int lead_type;
    private String patientLastFile;
    /**
     * Kept independently of syncStatus in PatientBean. The two objects do not update each other.
     */
    private String syncStatus;
    /**
     * Accepts any String, including null. No value is required.
     */
    private String archiveStatus;


    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getUser_Age() {
        return user_Age;
    }

    public void setUser_Age(String user_Age) {
        this.user_Age = user_Age;
    }

    public String getUser_Gender() {
        return user_Gender;
    }

    public void setUser_Gender(String user_Gender) {
        this.user_Gender = user_Gender;
    }

    public String getUser_lastUpdated() {
        return user_lastUpdated;
    }

    public void setUser_lastUpdated(String user_lastUpdated) {
        this.user_lastUpdated = user_lastUpdated;
    }

    public String getUser_Notes() {
        return user_Notes;
    }

    public void setUser_Notes(String user_Notes) {
        this.user_Notes = user_Notes;
    }

    public String getImmi_request_status() {
        return immi_request_status;
    }

    public void setImmi_request_status(String immi_request_status) {
        this.immi_request_status = immi_request_status;
    }

    public String getImmi_disease_confirmed() {
        return immi_disease_confirmed;
    }

    public void setImmi_disease_confirmed(String immi_disease_confirmed) {
        this.immi_disease_confirmed = immi_disease_confirmed;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getConcerend_doc() {
        return concerend_doc;
    }

    public void setConcerend_doc(String concerend_doc) {
        this.concerend_doc = concerend_doc;
    }

    public int getRefer_status() {
        return refer_status;
    }

    public void setRefer_status(int refer_status) {
        this.refer_status = refer_status;
    }

    public int getLead_type() {
        return lead_type;
    }

    public void setLead_type(int lead_type) {
        this.lead_type = lead_type;
    }

    public String getArchiveStatus() {
        return archiveStatus;
    }

    public void setArchiveStatus(String archiveStatus) {
        this.archiveStatus = archiveStatus;
    }

    public String getUser_mobile_number() {
        return user_mobile_number;
    }

    public void setUser_mobile_number(String user_mobile_number) {
        this.user_mobile_number = user_mobile_number;
    }

    public String getPatientLastFile() {
        return patientLastFile;
    }

    public void setPatientLastFile(String patientLastFile) {
        this.patientLastFile = patientLastFile;
    }
}

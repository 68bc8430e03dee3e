/*
 * Holds one patient record as a plain mutable object that callers fill through the setters and
 * read back through the getters. No method checks, converts or links one field to another. Every
 * value except patientECG_Type is kept as a String, so readings such as blood pressure,
 * temperature or weight are stored as text and never parsed. Any parsing or range check is left to
 * the caller. The class overrides neither equals nor hashCode, so two instances holding the same
 * values still compare as different objects.
 */
package com.mibeza.other;

/**
 * No constructor is declared, so only the implicit no-argument one exists. A new instance has null
 * in every String field and 0 in patientECG_Type until the setters are called.
 */
public class PatientBean {

    /**
     * There is no default and no check here. An empty or duplicate identifier is stored exactly as
     * given, and a fresh instance returns null.
     */
    private String patientID;
    //Patient name
    private String patientName;

    //Patient age
    private String patientAge;

    //Patient gender
    private String patientGender;

    /**
     * Stored as text, unlike spo2Value in PatientTextFileBean, which is an int. Moving a value
     * between the two classes needs an explicit conversion, and that conversion can fail on
     * non-numeric text.
     */
    private String spo2;

    /**
     * The systolic and diastolic readings are independent fields. Nothing here requires both to be
     * set or compares one with the other.
     */
    private String bpSystolic;

    private String bpDiastolic;

    /**
     * Nothing links this value to patientTempratureType. Setting either one leaves the other
     * unchanged, so callers must keep the pair consistent themselves.
     */
    private String temperature;

    private String bodyWeight;

    private String malariyaTestResult;

    private String hivTestResult;

    private String haemoglobinMeasurment;

    private String symptoms;

    private String patientDoctorName;
    private String patientECG_Date;

    /**
     * These two are Strings, like heart_msg and qrs_Axis in PatientTextFileBean, so values can be
     * copied between the classes without conversion.
     */
    private String heartRateMsg;
    private String heartQRSAxis;

    /**
     * This is the only primitive field. It defaults to 0 rather than null, so an instance whose
     * setter was never called cannot be told apart from one explicitly set to 0.
     */
    private int patientECG_Type;
    private String patientEmailAddress;

    //Patient notes
    private String patientNotes;

    private String patientTempratureType;

    /**
     * Kept as text, so leading zeros or a plus sign survive exactly as the caller supplied them.
     */
    private String patientMobileNumber;

    private String patientCitizenID;

    /**
     * Each of these health results is a free-form String. The setters accept any value, including
     * null or an empty string.
     */
    private String patientHypertensionResult;

    private String patientDiabetes;

    private String patientObesity;

    private String patientSmoker;

    /**
     * The reading and its type are separate fields with no link between them. Updating one does
     * not clear or change the other.
     */
    private String patientBloodSugar;

    private String patientBloodSugarType;

    private String patientBloodCholesterol;

    /**
     * Both version values are stored as given. No format is checked.
     */
    private String app_version;
    private String cardioTrack_vesrsion;

    private String androidID;

    /**
     * A separate copy from syncStatus in PatientListSingleBean. Changing one object never changes
     * the other.
     */
    private String syncStatus;

    public String getPatientName() {
        return patientName;
    }

    /**
     * Each setter stores its argument as given, including null, and each getter returns the stored
     * reference. Because String is immutable, the held value changes only through another setter
     * call.
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientDoctorName() {
        return patientDoctorName;
    }

    public void setPatientDoctorName(String patientDoctorName) {
        this.patientDoctorName = patientDoctorName;
    }

    public String getPatientECG_Date() {
        return patientECG_Date;
    }

    public void setPatientECG_Date(String patientECG_Date) {
        this.patientECG_Date = patientECG_Date;
    }

    public String getPatientNotes() {
        return patientNotes;
    }

    public void setPatientNotes(String patientNotes) {
        this.patientNotes = patientNotes;
    }

    public String getPatientTempratureType() {
        return patientTempratureType;
    }

    public void setPatientTempratureType(String patientTempratureType) {
        this.patientTempratureType = patientTempratureType;
    }

    public String getPatientMobileNumber() {
        return patientMobileNumber;
    }

    public void setPatientMobileNumber(String patientMobileNumber) {
        this.patientMobileNumber = patientMobileNumber;
    }

    public String getPatientCitizenID() {
        return patientCitizenID;
    }

    public void setPatientCitizenID(String patientCitizenID) {
        this.patientCitizenID = patientCitizenID;
    }

    public String getPatientHypertensionResult() {
        return patientHypertensionResult;
    }

    public void setPatientHypertensionResult(String patientHypertensionResult) {
        this.patientHypertensionResult = patientHypertensionResult;
    }

    public String getPatientDiabetes() {
        return patientDiabetes;
    }

    public void setPatientDiabetes(String patientDiabetes) {
        this.patientDiabetes = patientDiabetes;
    }

    public String getPatientObesity() {
        return patientObesity;
    }

    public void setPatientObesity(String patientObesity) {
        this.patientObesity = patientObesity;
    }

    public String getPatientSmoker() {
        return patientSmoker;
    }

    public void setPatientSmoker(String patientSmoker) {
        this.patientSmoker = patientSmoker;
    }

    public String getHeartRateMsg() {
        return heartRateMsg;
    }

    public void setHeartRateMsg(String heartRateMsg) {
        this.heartRateMsg = heartRateMsg;
    }

    public String getHeartQRSAxis() {
        return heartQRSAxis;
    }

    public void setHeartQRSAxis(String heartQRSAxis) {
        this.heartQRSAxis = heartQRSAxis;
    }

    public String getPatientBloodSugar() {
        return patientBloodSugar;
    }

    public void setPatientBloodSugar(String patientBloodSugar) {
        this.patientBloodSugar = patientBloodSugar;
    }

    public String getPatientBloodSugarType() {
        return patientBloodSugarType;
    }

    public void setPatientBloodSugarType(String patientBloodSugarType) {
        this.patientBloodSugarType = patientBloodSugarType;
    }

    public String getPatientBloodCholesterol() {
        return patientBloodCholesterol;
    }

    public void setPatientBloodCholesterol(String patientBloodCholesterol) {
        this.patientBloodCholesterol = patientBloodCholesterol;
    }

    public String getSpo2() {
        return spo2;
    }

    public void setSpo2(String spo2) {
        this.spo2 = spo2;
    }

    public String getBpSystolic() {
        return bpSystolic;
    }

    public void setBpSystolic(String bpSystolic) {
        this.bpSystolic = bpSystolic;
    }

    public String getBpDiastolic() {
        return bpDiastolic;
    }

    public void setBpDiastolic(String bpDiastolic) {
        this.bpDiastolic = bpDiastolic;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getBodyWeight() {
        return bodyWeight;
    }

    public void setBodyWeight(String bodyWeight) {
        this.bodyWeight = bodyWeight;
    }

    public String getMalariyaTestResult() {
        return malariyaTestResult;
    }

    public void setMalariyaTestResult(String malariyaTestResult) {
        this.malariyaTestResult = malariyaTestResult;
    }

    public String getHivTestResult() {
        return hivTestResult;
    }

    public void setHivTestResult(String hivTestResult) {
        this.hivTestResult = hivTestResult;
    }

    public String getHaemoglobinMeasurment() {
        return haemoglobinMeasurment;
    }

    public void setHaemoglobinMeasurment(String haemoglobinMeasurment) {
        this.haemoglobinMeasurment = haemoglobinMeasurment;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getCardioTrack_vesrsion() {
        return cardioTrack_vesrsion;
    }

    public void setCardioTrack_vesrsion(String cardioTrack_vesrsion) {
        this.cardioTrack_vesrsion = cardioTrack_vesrsion;
    }

    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    /**
     * Returns 0 for an instance that was never given a type, since that is the int default.
     */
    public int getPatientECG_Type() {
        return patientECG_Type;
    }

    /**
     * Any int is accepted, negatives included. The value is not checked against a set of known
     * types.
     */
    public void setPatientECG_Type(int patientECG_Type) {
        this.patientECG_Type = patientECG_Type;
    }

    public String getPatientEmailAddress() {
        return patientEmailAddress;
    }

    public void setPatientEmailAddress(String patientEmailAddress) {
        this.patientEmailAddress = patientEmailAddress;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}

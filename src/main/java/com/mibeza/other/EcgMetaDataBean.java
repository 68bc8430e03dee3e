/*
 * Carries ten ECG summary values as Strings, each set and read by its own accessor, with no logic
 * of its own.
 */
package com.mibeza.other;

public class EcgMetaDataBean {

    /**
     * Each value is kept exactly as given, with no parsing or unit handling, so any number format
     * or unit text comes from whoever calls the setter; a field read before its setter runs
     * returns null.
     */
    private String patientHeartRate;
    private String  patientP_Wave;
    private String  patientPR_Segment;
    private String  patientPR_Interval;
    private String  patientQTc_Interval;
    private String  patientQRS_Complex;
    private String  patientST_Segment;
    private String  patientT_Wave;
    private String  patientQT_Interval;
    private String  patientRR_Interval;


    /**
     * Getters hand back the stored reference and setters overwrite it without checks, so empty or
     * null strings pass through unchanged.
     */
    public String getPatientHeartRate() {
        return patientHeartRate;
    }

    public void setPatientHeartRate(String patientHeartRate) {
        this.patientHeartRate = patientHeartRate;
    }

    public String getPatientP_Wave() {
        return patientP_Wave;
    }

    public void setPatientP_Wave(String patientP_Wave) {
        this.patientP_Wave = patientP_Wave;
    }

    public String getPatientPR_Segment() {
        return patientPR_Segment;
    }

    public void setPatientPR_Segment(String patientPR_Segment) {
        this.patientPR_Segment = patientPR_Segment;
    }

    public String getPatientPR_Interval() {
        return patientPR_Interval;
    }

    public void setPatientPR_Interval(String patientPR_Interval) {
        this.patientPR_Interval = patientPR_Interval;
    }

    public String getPatientQTc_Interval() {
        return patientQTc_Interval;
    }

    public void setPatientQTc_Interval(String patientQTc_Interval) {
        this.patientQTc_Interval = patientQTc_Interval;
    }

    public String getPatientQRS_Complex() {
        return patientQRS_Complex;
    }

    public void setPatientQRS_Complex(String patientQRS_Complex) {
        this.patientQRS_Complex = patientQRS_Complex;
    }

    public String getPatientST_Segment() {
        return patientST_Segment;
    }

    public void setPatientST_Segment(String patientST_Segment) {
        this.patientST_Segment = patientST_Segment;
    }

    public String getPatientT_Wave() {
        return patientT_Wave;
    }

    public void setPatientT_Wave(String patientT_Wave) {
        this.patientT_Wave = patientT_Wave;
    }

    public String getPatientQT_Interval() {
        return patientQT_Interval;
    }

    public void setPatientQT_Interval(String patientQT_Interval) {
        this.patientQT_Interval = patientQT_Interval;
    }

    public String getPatientRR_Interval() {
        return patientRR_Interval;
    }

    public void setPatientRR_Interval(String patientRR_Interval) {
        this.patientRR_Interval = patientRR_Interval;
    }
}

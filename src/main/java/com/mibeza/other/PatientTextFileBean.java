/*
 * Holds a group of integer measurements plus a few String fields, each behind a getter and setter
 * that store and return the value unchanged. The int fields start at 0 and the String fields at
 * null. No method checks ranges or consistency between values, and no value is computed from
 * another.
 */
package com.mibeza.other;

public class PatientTextFileBean {

    /**
     * Stored as given. Nothing here reads, opens or checks it.
     */
    private String textFileName;
    /**
     * Like every int field in this class, 0 is both the default and a settable value, so an unset
     * reading looks the same as a reading of zero.
     */
    private int heart_rate;
    private int p_Wave;
    private int pr_Segment;
    private int pr_Interval;
    private int qrs_Complex;
    private int st_Segment;
    private int t_Wave;
    /**
     * qt_Interval, qtc_Interval and rr_Interval are stored independently. The class never derives
     * one from the others, so callers must set each of them.
     */
    private int qt_Interval;
    private int qtc_Interval;
    private int rr_Interval;
    /**
     * An int here, while the matching spo2 field in PatientBean is a String, so copying between
     * the two needs a conversion.
     */
    private int spo2Value;
    /**
     * Held as text, unlike the numeric measurements above it.
     */
    private String qrs_Axis;
    private String heart_msg;
    /**
     * Both times are Strings with no format enforced or parsed.
     */
    private String hr_msg_time;
    private String fileCreationTime;

    public String getTextFileName() {
        return textFileName;
    }

    public void setTextFileName(String textFileName) {
        this.textFileName = textFileName;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }

    public int getP_Wave() {
        return p_Wave;
    }

    public void setP_Wave(int p_Wave) {
        this.p_Wave = p_Wave;
    }

    public int getPr_Segment() {
        return pr_Segment;
    }

    public void setPr_Segment(int pr_Segment) {
        this.pr_Segment = pr_Segment;
    }

    public int getPr_Interval() {
        return pr_Interval;
    }

    public void setPr_Interval(int pr_Interval) {
        this.pr_Interval = pr_Interval;
    }

    public int getQrs_Complex() {
        return qrs_Complex;
    }

    public void setQrs_Complex(int qrs_Complex) {
        this.qrs_Complex = qrs_Complex;
    }

    public int getSt_Segment() {
        return st_Segment;
    }

    public void setSt_Segment(int st_Segment) {
        this.st_Segment = st_Segment;
    }

    public int getT_Wave() {
        return t_Wave;
    }

    public void setT_Wave(int t_Wave) {
        this.t_Wave = t_Wave;
    }

    public int getQt_Interval() {
        return qt_Interval;
    }

    public void setQt_Interval(int qt_Interval) {
        this.qt_Interval = qt_Interval;
    }

    public int getQtc_Interval() {
        return qtc_Interval;
    }

    public void setQtc_Interval(int qtc_Interval) {
        this.qtc_Interval = qtc_Interval;
    }

    public int getRr_Interval() {
        return rr_Interval;
    }

    public void setRr_Interval(int rr_Interval) {
        this.rr_Interval = rr_Interval;
    }

    public int getSpo2Value() {
        return spo2Value;
    }

    public void setSpo2Value(int spo2Value) {
        this.spo2Value = spo2Value;
    }

    public String getQrs_Axis() {
        return qrs_Axis;
    }

    public void setQrs_Axis(String qrs_Axis) {
        this.qrs_Axis = qrs_Axis;
    }

    public String getHeart_msg() {
        return heart_msg;
    }

    public void setHeart_msg(String heart_msg) {
        this.heart_msg = heart_msg;
    }

    public String getHr_msg_time() {
        return hr_msg_time;
    }

    public void setHr_msg_time(String hr_msg_time) {
        this.hr_msg_time = hr_msg_time;
    }

    public String getFileCreationTime() {
        return fileCreationTime;
    }

    public void setFileCreationTime(String fileCreationTime) {
        this.fileCreationTime = fileCreationTime;
    }
}

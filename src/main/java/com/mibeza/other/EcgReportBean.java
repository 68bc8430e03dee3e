/*
 * Carries one ECG lead's measurements: whole-number durations, double amplitudes and a lead type,
 * each set and read by its own accessor with no logic between them.
 */
package com.mibeza.other;

public class EcgReportBean {


    /**
     * Stored as given with no range check, so any int, negatives included, is accepted.
     */
    private int leadType;
    /**
     * Durations are ints, so the caller must round or truncate fractional values before setting
     * them; a duration never set reads as 0, which cannot be told apart from a measured zero.
     */
    private int qrs_duration;
    private int pr_segment_duration;
    private int pr_interval_duration;
    private int p_wave_duration;
    private int st_segment_duration;
    private int t_wave_duration;
    private int qtc_interval_duration;
    private int qt_interval_duration;
    private int rr_interval_duration;
    /**
     * Amplitudes read as 0.0 until set and, like the durations, accept negative, NaN or infinite
     * values without complaint.
     */
    private double r_wave_amplitude;
    private double p_wave_amplitude;
    private double qrs_wave_amplitude;
    private double s_wave_amplitude;
    private double t_wave_amplitude;


    /**
     * The accessors do not follow the order of the fields, so match them by name, not by position,
     * when adding or mapping values.
     */
    public int getP_wave_duration() {
        return p_wave_duration;
    }

    public void setP_wave_duration(int p_wave_duration) {
        this.p_wave_duration = p_wave_duration;
    }

    public int getPr_segment_duration() {
        return pr_segment_duration;
    }

    public void setPr_segment_duration(int pr_segment_duration) {
        this.pr_segment_duration = pr_segment_duration;
    }

    public int getPr_interval_duration() {
        return pr_interval_duration;
    }

    public void setPr_interval_duration(int pr_interval_duration) {
        this.pr_interval_duration = pr_interval_duration;
    }

    public int getQrs_duration() {
        return qrs_duration;
    }

    public void setQrs_duration(int qrs_duration) {
        this.qrs_duration = qrs_duration;
    }

    public int getQtc_interval_duration() {
        return qtc_interval_duration;
    }

    public void setQtc_interval_duration(int qtc_interval_duration) {
        this.qtc_interval_duration = qtc_interval_duration;
    }

    public int getSt_segment_duration() {
        return st_segment_duration;
    }

    public void setSt_segment_duration(int st_segment_duration) {
        this.st_segment_duration = st_segment_duration;
    }

    public int getT_wave_duration() {
        return t_wave_duration;
    }

    public void setT_wave_duration(int t_wave_duration) {
        this.t_wave_duration = t_wave_duration;
    }

    public int getQt_interval_duration() {
        return qt_interval_duration;
    }

    public void setQt_interval_duration(int qt_interval_duration) {
        this.qt_interval_duration = qt_interval_duration;
    }

    public int getRr_interval_duration() {
        return rr_interval_duration;
    }

    public void setRr_interval_duration(int rr_interval_duration) {
        this.rr_interval_duration = rr_interval_duration;
    }

    public double getP_wave_amplitude() {
        return p_wave_amplitude;
    }

    public void setP_wave_amplitude(double p_wave_amplitude) {
        this.p_wave_amplitude = p_wave_amplitude;
    }

    public double getR_wave_amplitude() {
        return r_wave_amplitude;
    }

    public void setR_wave_amplitude(double r_wave_amplitude) {
        this.r_wave_amplitude = r_wave_amplitude;
    }

    public double getT_wave_amplitude() {
        return t_wave_amplitude;
    }

    public void setT_wave_amplitude(double t_wave_amplitude) {
        this.t_wave_amplitude = t_wave_amplitude;
    }

    public double getQrs_wave_amplitude() {
        return qrs_wave_amplitude;
    }

    public void setQrs_wave_amplitude(double qrs_wave_amplitude) {
        this.qrs_wave_amplitude = qrs_wave_amplitude;
    }

    public double getS_wave_amplitude() {
        return s_wave_amplitude;
    }

    public void setS_wave_amplitude(double s_wave_amplitude) {
        this.s_wave_amplitude = s_wave_amplitude;
    }

    public int getLeadType() {
        return leadType;
    }

    public void setLeadType(int leadType) {
        this.leadType = leadType;
    }
}

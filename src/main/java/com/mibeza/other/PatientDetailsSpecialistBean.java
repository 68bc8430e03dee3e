package com.mibeza.other;

/**
 * A patient to send again for a specialist consult: the patient row and the e-mail address.
 */
public class PatientDetailsSpecialistBean extends PatientListSingleBean {

    private String userEmailAddress;

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }
}

package com.mibeza.screen;

/**
 * One row of the existing-patient search. MainActivity only makes an (unused)
 * list of it; the rows it shows are PatientListSingleBean.
 */
public class ExistingPatientSingleBean {
}

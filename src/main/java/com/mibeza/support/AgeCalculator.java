package com.mibeza.support;

import java.util.Calendar;
import java.util.Date;

/**
 * Age in whole years from a date of birth.
 */
public class AgeCalculator {

    /** @return the age today, 0 for no date or a date in the future. */
    public static int calculateAge(Date birthDate) {
        if (birthDate == null)
            return 0;
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            age--;
        return Math.max(age, 0);
    }
}

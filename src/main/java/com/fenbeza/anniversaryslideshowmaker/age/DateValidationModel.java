package com.fenbeza.anniversaryslideshowmaker.age;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Tells whether day, month and year, as typed, name a real calendar date: 31 April is not one,
 * and 29 February only is in a leap year.
 */
public class DateValidationModel {
    private final boolean valid;

    public DateValidationModel(String dd, String mm, String yyyy) {
        int day = Integer.parseInt(dd.trim());
        int month = Integer.parseInt(mm.trim());
        int year = Integer.parseInt(yyyy.trim());
        valid = month >= 1 && month <= 12 && day >= 1
                && day <= new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public boolean getValid() {
        return valid;
    }
}

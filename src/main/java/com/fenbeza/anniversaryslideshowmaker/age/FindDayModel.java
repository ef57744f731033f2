package com.fenbeza.anniversaryslideshowmaker.age;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The weekday's name of a date. A day past the month's end rolls over into the next month as the
 * calendar counts it, so 29 February of a year without one gives the weekday of 1 March.
 */
public class FindDayModel {
    private final String day;

    public FindDayModel(int dd, int mm, int yyyy) {
        int weekday = new GregorianCalendar(yyyy, mm - 1, dd).get(Calendar.DAY_OF_WEEK);
        day = new DateFormatSymbols().getWeekdays()[weekday];
    }

    public String getDay() {
        return day;
    }
}

/*
 * Formats the current date or time as text for a numeric code. getTime sends each code to a
 * helper. Each helper reads the clock when it is called and formats with SimpleDateFormat in the
 * default locale, so month and day names follow the device language. Unknown codes return the
 * literal "Time".
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Time {

    /**
     * Codes accepted by getTime; their values are used only as switch labels.
     */
    public static final int YEAR = 1;
    public static final int MONTH_FULL = 2;
    public static final int DAY_FULL = 3;
    public static final int MONTH_SHORT = 4;
    public static final int DAY_OF_DATE = 5;
    public static final int HOUR24_Colon_Minute = 201;
    public static final int HOUR12_Colon_Minute = 202;
    public static final int AM_PM = 301;
    public static final int PERIOD = 401;
    public static final int MonthShort_space_DayNumeric_space_YearFull = 101;
    public static final int MonthFull_space_YearFull = 102;

    public static String getTime(int timeVariable) {
        switch (timeVariable) {
            case YEAR:
                return getYear();
            case MONTH_FULL:
                return getFullMonthName();
            case DAY_FULL:
                return getFullDayName();
            case MONTH_SHORT:
                return getShortMonthName();
            case DAY_OF_DATE:
                return getDayOfDate();
            case HOUR24_Colon_Minute:
            // These four codes share getTimeDate, which chooses the pattern for each code.
            case HOUR12_Colon_Minute:
            case MonthShort_space_DayNumeric_space_YearFull:
            case MonthFull_space_YearFull:
                return getTimeDate(timeVariable);
            case AM_PM:
                return getAMorPM();
            case PERIOD:
                return getPeriod();
            default:
                return "Time";
        }
    }


    public static String getYear() {
        // Gives the full year from the Calendar field instead of from a format pattern.
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String getFullMonthName() {
        return new SimpleDateFormat("MMMM").format(Calendar.getInstance().getTime());
    }

    public static String getShortMonthName() {
        return new SimpleDateFormat("MMM").format(Calendar.getInstance().getTime());
    }

    public static String getFullDayName() {
        return new SimpleDateFormat("EEEE").format(Calendar.getInstance().getTime());
    }

    public static String getHourIn24Format() {
        return new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
    }

    public static String getDayOfDate() {
        // "d" gives no leading zero, so the 7th is "7"; the "dd" patterns in getTimeDate give
        // "07".
        return new SimpleDateFormat("d").format(Calendar.getInstance().getTime());
    }


    public static String getPeriod() {
        int currentHour24 = Integer.parseInt(getHourIn24Format());

        // Hours 5 to 11 give Morning, 12 to 16 give Afternoon, 17 to 20 give Evening, and 21 to 4
        // give Night. For example, hour 20 gives Evening and hour 4 gives Night.
        if (currentHour24 >= 5 && currentHour24 < 12)
            return "Morning";
        else if (currentHour24 >= 12 && currentHour24 < 17)
            return "Afternoon";
        else if (currentHour24 >= 17 && currentHour24 < 21)
            return "Evening";
        else
            return "Night";
    }

    public static String getAMorPM() {
        int amOrPM = Calendar.getInstance().get(Calendar.AM_PM);
        // Returns fixed English labels, unlike the locale-dependent names produced elsewhere in
        // this class.
        return amOrPM == Calendar.AM ? "AM" : "PM";
    }

    public static String getTimeDate(int format) {
        String datePattern;

        switch (format) {
            case MonthShort_space_DayNumeric_space_YearFull:
                datePattern = "MMM dd yyyy";
                break;
            case MonthFull_space_YearFull:
                datePattern = "MMMM yyyy";
                break;
            case HOUR24_Colon_Minute:
                datePattern = "HH:mm";
                break;
            case HOUR12_Colon_Minute:
                // "hh" is the 12-hour clock with no AM/PM marker, so 15:30 becomes "03:30"; the
                // AM_PM code supplies the marker separately.
                datePattern = "hh:mm";
                break;
            default:
                // Reached only when getTimeDate is called directly with a code not listed here,
                // since getTime passes only the four listed codes.
                datePattern = "dd-MM-yyyy";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        return sdf.format(Calendar.getInstance().getTime());
    }
}

package com.fenbeza.anniversaryslideshowmaker.age;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Whole months and days from the From date until the next anniversary of the To date. The next
 * anniversary is the To day and month in the From year when they fall on or after the From day
 * and month (the same day gives 0 months 0 days), else in the year after; the To year plays no
 * part. A 29 February in a year without one falls on 1 March.
 */
public class AgeCalculationMaster {
    private final int nextMonths, nextDays;

    public AgeCalculationMaster(int fYYYY, int fMM, int fDD, int tYYYY, int tMM, int tDD) {
        boolean ahead = tMM > fMM || (tMM == fMM && tDD >= fDD);
        Calendar next = new GregorianCalendar(ahead ? fYYYY : fYYYY + 1, tMM - 1, tDD);
        int months = (next.get(Calendar.YEAR) - fYYYY) * 12 + next.get(Calendar.MONTH) - (fMM - 1);
        // A month counts only once its day is reached, so 29 January to 28 February is 30 days.
        if (next.get(Calendar.DAY_OF_MONTH) < fDD) {
            months--;
        }
        Calendar counted = new GregorianCalendar(fYYYY, fMM - 1, fDD);
        counted.add(Calendar.MONTH, months);
        int days = 0;
        while (counted.before(next)) {
            counted.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        nextMonths = months;
        nextDays = days;
    }

    public int getNextMonths() {
        return nextMonths;
    }

    public int getNextDays() {
        return nextDays;
    }
}

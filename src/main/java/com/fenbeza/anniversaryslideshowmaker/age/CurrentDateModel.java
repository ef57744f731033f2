package com.fenbeza.anniversaryslideshowmaker.age;

import java.util.Calendar;

/**
 * Today's date on the device's clock and calendar, read once when the model is made.
 */
public class CurrentDateModel {
    private final int cdd, cmm, cyyyy;

    public CurrentDateModel() {
        Calendar today = Calendar.getInstance();
        cdd = today.get(Calendar.DAY_OF_MONTH);
        // Calendar counts months from 0, the screen from 1.
        cmm = today.get(Calendar.MONTH) + 1;
        cyyyy = today.get(Calendar.YEAR);
    }

    public int getCdd() {
        return cdd;
    }

    public int getCmm() {
        return cmm;
    }

    public int getCyyyy() {
        return cyyyy;
    }
}

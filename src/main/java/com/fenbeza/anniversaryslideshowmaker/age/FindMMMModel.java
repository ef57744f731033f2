package com.fenbeza.anniversaryslideshowmaker.age;

import java.text.DateFormatSymbols;

/**
 * The short name of a month given as its number, 1 to 12 ("04" gives "Apr").
 */
public class FindMMMModel {
    private final String mmm;

    public FindMMMModel(String mm) {
        mmm = new DateFormatSymbols().getShortMonths()[Integer.parseInt(mm.trim()) - 1];
    }

    public String getMMM() {
        return mmm;
    }
}

/*
 * Describes one template by id, with paid and new flags and an optional time window given as
 * dd-MM-yyyy strings and stored as epoch milliseconds; the content itself is looked up by id.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Template;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Template {
    public final int templateId;
    public final boolean isPaid;
    public final boolean isNew;

    /**
     * Zero when no date was given or the text could not be parsed; the end date is read only when
     * a start date is present.
     */
    public long startTimeMillis;
    public long endTimeMillis;

    /**
     * Shared by all instances and created on first use.
     */
    private static SimpleDateFormat simpleDateFormat;

    public Template(int templateId, boolean isPaid, boolean isNew) {
        this(templateId, isPaid, isNew, null, null);
    }

    public Template(int templateId, boolean isPaid, boolean isNew, @Nullable String startDate, @Nullable String endDate) {
        this.templateId = templateId;
        this.isPaid = isPaid;
        this.isNew = isNew;

        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        }

        if (startDate != null) {
            try {
                // Parses to midnight of that day in the device's default time zone.
                startTimeMillis = simpleDateFormat.parse(startDate).getTime();
            } catch (ParseException e) {
                startTimeMillis = 0;
            }


            if (endDate != null) {
                try {
                    endTimeMillis = simpleDateFormat.parse(endDate).getTime();
                } catch (ParseException e) {
                    endTimeMillis = 0;
                }
            }
        }
    }

    /**
     * Not cached: each call asks TemplateData for the content of this id.
     */
    public TemplateContent getTemplateContent() {
        return TemplateData.getTemplateContent(templateId);
    }

}

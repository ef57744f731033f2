/*
 * Counts the user's memory-creation choices in a separate shared-preferences store and builds
 * event name strings for them, which it passes to logEvent. Each public record method chooses the
 * keys and names. Feature item ids are turned into names through the application object, and every
 * counter goes through incrementLongValueInPrefs. The constructor needs a context whose
 * application context is a ThisApplication.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.content.Context;

import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationModel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.Template;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.TemplateData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.SharedPrefs;

import java.util.List;

public class MemoryAnalytics {

    private ThisApplication thisApplication;
    private SharedPrefs memoryAnalyticsPrefs;

    public MemoryAnalytics(Context context) {
        // Throws ClassCastException if the application is not a ThisApplication.
        thisApplication = (ThisApplication) context.getApplicationContext();
        memoryAnalyticsPrefs = new SharedPrefs(context, "memory_analytics_preferences");
    }

    public void recordIsMemoryVideoOrPhoto(boolean isVideo) {
        incrementLongValueInPrefs(isVideo ? "video_memory_count" : "photo_memory_count");
    }

    public void recordMemoryData(AnimationModel memoryData, int selectedTemplateId) {
        if (memoryData != null) {
            // Animation, particle, frame and filter ids are recorded only when the template id is
            // NO_TEMPLATE_ID. Music is recorded for every template.
            if (selectedTemplateId == TemplateData.NO_TEMPLATE_ID) {
                recordMemoryData(memoryData.animationId, Feature.ANIMATION);
                recordMemoryData(memoryData.particleId, Feature.PARTICLE);
                recordMemoryData(memoryData.frameId, Feature.FRAME);
                recordMemoryData(memoryData.filterId, Feature.FILTER);
            }
            recordMemoryData(memoryData.musicId, Feature.MUSIC);
        }
    }

    public void recordVideoMemoryLengthRange(float memoryTotalLength) {
        // Rounds the length up to a multiple of ten: 23.5 gives ceil(2.35) = 3, so 30; exactly 20
        // stays 20.
        int upperBound = (int) Math.ceil(memoryTotalLength / 10.0f) * 10;
        String analyticString = "VideoLengthRange-" + upperBound;
        logEvent(analyticString);
    }

    public void recordMemoryTemplateData(int selectedTemplateId) {
        Template memoryTemplate = null;
        List<Template> allTemplates = TemplateData.getTemplateList();
        // Linear search for the first template with this id; an unknown id records nothing.
        for (int i = 0; i < allTemplates.size(); i++) {
            Template template = allTemplates.get(i);
            if (selectedTemplateId == template.templateId) {
                memoryTemplate = template;
                break;
            }
        }
        if (memoryTemplate != null) {
            logEvent("TemplateTotalUsed");
            logEvent("Template-" + memoryTemplate.templateId);
            incrementLongValueInPrefs("template_count");
            // Paid templates raise both the total and the paid counter.
            if (memoryTemplate.isPaid) {
                logEvent("TemplatePaidUsed");
                incrementLongValueInPrefs("paid_template_count");
            }
        }
    }

    public void recordMemoryCategory(MemoryCategory memoryCategory) {
        logEvent(memoryCategory.getNameForAnalyticData());
        // One counter per category, keyed by its analytic name.
        incrementLongValueInPrefs("memory_category_count_" + memoryCategory.getNameForAnalyticData());
    }

    private void recordMemoryData(int generalId, Feature feature) {
        // An id of 0 is skipped for every feature except ANIMATION, whose 0 still goes to the name
        // lookup.
        boolean isValid = feature == Feature.ANIMATION || generalId != 0;
        if (isValid) {
            String generalName = thisApplication.getFeatureItemGeneralName(generalId, feature);
            // A null or empty name records nothing, not even the counter.
            if (generalName != null && generalName.length() > 0) {
                String featureName = feature.getNameForAnalyticData();
                logEvent(featureName);
                logEvent(featureName + "-" + generalName);
                // Counts per feature type, not per chosen item.
                incrementLongValueInPrefs("memory_option_count_" + feature.getNameForAnalyticData());
            }
        }
    }

    private void incrementLongValueInPrefs(String key) {
        long value = memoryAnalyticsPrefs.getLong(key, 0);
        // Stops at Long.MAX_VALUE instead of wrapping to a negative count.
        if (value < Long.MAX_VALUE) {
            memoryAnalyticsPrefs.putLong(key, value + 1);
        }
    }

    private void logEvent(String analyticString) {

    }
}

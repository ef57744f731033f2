/*
 * Process-wide holder of the current creation choices: folder name, memory category (starts as
 * FREE_STYLE) and template id (starts as NO_TEMPLATE_ID). It derives photo-count limits and
 * user-facing English messages from those choices. When a template is set, its image count sets
 * the limits: one image gives both min and max 1. Any other template gives min 2 and the
 * category's max. With no template, min is 1 and max comes from the category. None of the fields
 * are synchronized, so each setter simply overwrites the shared selection.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.TemplateData;

public class SelectedMemoryCategoryInfo
{

    private String creationFolderName;

    private MemoryCategory memoryCategory = MemoryCategory.FREE_STYLE;
    /**
     * NO_TEMPLATE_ID means no template is selected, and every method skips the template lookup for
     * it.
     */
    private int templateId = TemplateData.NO_TEMPLATE_ID;

    /**
     * volatile makes sure other threads see a fully built instance under double-checked locking.
     */
    private static volatile SelectedMemoryCategoryInfo instance;

    private SelectedMemoryCategoryInfo() {}

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static SelectedMemoryCategoryInfo getInstance()
    {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (SelectedMemoryCategoryInfo.class) {

                if (instance == null)
                { //Check for the second time.

                    //if there is no instance available... create new one
                    instance = new SelectedMemoryCategoryInfo();

                }

            }

        }

        return instance;
    }

    public void setCreationFolderName(String creationFolderName)
    {
        this.creationFolderName = creationFolderName;
    }

    public String getCreationFolderName()
    {
        return this.creationFolderName;
    }

    public void setTemplateId(int templateId)
    {
        this.templateId = templateId;
    }

    public int getTemplateId()
    {
        return this.templateId;
    }

    public void setMemoryCategory(MemoryCategory memoryCategory)
    {
        this.memoryCategory = memoryCategory;
    }

    public MemoryCategory getMemoryCategory()
    {
        return memoryCategory;
    }

    /**
     * Worked example: no template gives 1, a one-image template gives 1, and a three-image
     * template gives 2. The category never affects the minimum.
     */
    public int getMinPhoto()
    {
        if ((templateId == TemplateData.NO_TEMPLATE_ID) || (TemplateData.getTemplateContent(templateId).imageNames.length == 1))
        {
            return 1;
        }

        return 2;
    }

    public int getMaxPhoto()
    {
        return getMaxPhoto(templateId, memoryCategory);
    }

    /**
     * Static, so a limit can be worked out for any template and category pair without the
     * singleton. A one-image template caps at 1 whatever the category; a four-image template uses
     * the category's max.
     */
    public static int getMaxPhoto(int templateId, MemoryCategory memoryCategory)
    {
        if (templateId == TemplateData.NO_TEMPLATE_ID)
        {
            return memoryCategory.getMaxPhoto();
        }

        if (TemplateData.getTemplateContent(templateId).imageNames.length == 1)
        {
            return 1;
        }

        return memoryCategory.getMaxPhoto();
    }

    /**
     * Worked example: with a three-image template and a category max of 10, the text is "Add
     * minimum 2 & maximum 10 photos to create <full name> memory with selected template". With no
     * template it is "Add maximum 10 photos to create <full name> memory".
     */
    public String getPhotoSelectionNotifyingText()
    {
        String notifyingText = "Add";

        boolean hasTemplate = false;

        boolean isMinNumberForTemplate = false;

        if (templateId != TemplateData.NO_TEMPLATE_ID)
        {
            hasTemplate = true;

            // The minimum phrase appears only for templates with more than one image name;
            // one-image templates and the no-template case leave it out.
            if (TemplateData.getTemplateContent(templateId).imageNames.length > 1)
            {
                isMinNumberForTemplate = true;
            }
        }

        if (isMinNumberForTemplate)
        {
            notifyingText += " minimum " + getMinPhoto() + " &";
        }

        notifyingText += " maximum " + getMaxPhoto() + " photo" + (getMaxPhoto() > 1 ? "s" : "");

        notifyingText += " to create " + memoryCategory.getFullName() + " memory";

        if (hasTemplate)
        {
            notifyingText += " with selected template";
        }

        return notifyingText;
    }

    public String getMinAlertText()
    {
        // Pluralises "photo" only when the minimum is above 1. For example, with no template the
        // text is "You have to add at least 1 photo to create <full name> memory".
        String alertText = "You have to add at least " + getMinPhoto() + " photo" + (getMinPhoto() > 1 ? "s" : "") + " to create " + memoryCategory.getFullName() + " memory";

        if (templateId != TemplateData.NO_TEMPLATE_ID)
        {
            alertText += " with selected template";
        }

        return alertText;
    }

    public String getMaxAlertText()
    {
        // Uses the same plural and template-suffix rules with the maximum from getMaxPhoto. A
        // one-image template always yields "maximum 1 photo".
        String alertText = "You can add maximum " + getMaxPhoto() + " photo" + (getMaxPhoto() > 1 ? "s" : "") + " to create " + memoryCategory.getFullName() + " memory";

        if (templateId != TemplateData.NO_TEMPLATE_ID)
        {
            alertText += " with selected template";
        }

        return alertText;
    }

}

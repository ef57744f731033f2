/*
 * Holds the built-in slideshow templates as hard-coded data and hands them out through two static
 * lookups. getTemplateList builds a fresh list of Template entries in a fixed order.
 * getTemplateContent turns one template id into a filled TemplateContent carrying a title, image
 * asset names and the anim settings. The two methods share no state and are linked only by the
 * ids. Each id the list carries, 1 to 30 and 34 to 54, has exactly one matching case in the
 * switch, so adding a template means adding both a list entry and a case with the same id.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Template;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder. Nothing is stored between calls, so every call rebuilds its objects from the
 * literals written below.
 */
public class TemplateData {

    /**
     * Sentinel id that no entry in getTemplateList uses and no case in getTemplateContent matches.
     * Listed ids run from 1 to 54, so this large negative value cannot collide with any of them.
     */
    public final static int NO_TEMPLATE_ID = -100000;

    /**
     * Returns a new ArrayList on each call, so a caller may sort or remove entries without
     * changing what the next caller gets. The order is exactly the add order below, not id order:
     * 54 comes first and 24 last. The list holds 51 entries with no duplicate ids, covering 1 to
     * 30 and 34 to 54; 31, 32 and 33 are absent here and have no case in getTemplateContent
     * either.
     */
    public static List<Template> getTemplateList() {
        List<Template> mList = new ArrayList<>();

        // In the three-argument form the two booleans after the id are forwarded unchanged to the
        // Template constructor. 54 and 53 are the only entries placed ahead of the group that
        // carries extra strings.
        mList.add(new Template(54, false, true));
        // 53 differs from 54 only in the first flag.
        mList.add(new Template(53, true, true));

        // Five-argument form: two extra strings, each written as day-month-year with dashes. 52 is
        // the only entry that combines true, true with such strings.
        mList.add(new Template(52, true, true, "25-01-2020", "05-02-2020"));

        // Ids 49, 50 and 51 carry one identical pair of strings, and 44 to 48 below carry another.
        // In getTemplateContent these same ids are the only ones using musicId 13 and 12
        // respectively, so the two groupings line up across both methods.
        mList.add(new Template(49, false, false, "01-01-2021", "10-01-2021"));
        mList.add(new Template(50, true, false, "01-01-2021", "10-01-2021"));
        mList.add(new Template(51, true, false, "01-01-2021", "10-01-2021"));

        // Listed as 48, 47, 44, 45, 46 rather than by id. An entry's position comes only from the
        // order of these calls, so moving a line changes where it appears in the returned list.
        mList.add(new Template(48, true, false, "25-12-2020", "05-01-2021"));
        mList.add(new Template(47, true, false, "25-12-2020", "05-01-2021"));
        mList.add(new Template(44, false, false, "25-12-2020", "05-01-2021"));
        mList.add(new Template(45, true, false, "25-12-2020", "05-01-2021"));
        mList.add(new Template(46, false, false, "25-12-2020", "05-01-2021"));


        // From here to the end every entry uses the three-argument form. In this stretch only 36,
        // 37 and 24 pass true as the third argument; earlier, only 54, 53 and 52 did.
        mList.add(new Template(35, true, false));

        mList.add(new Template(41, true, false));

        // 36 and 37 are the two ids whose content in getTemplateContent repeats one photo four
        // times. Both pass true, true here.
        mList.add(new Template(36, true, true));
        // 39 passes false for both flags, as do 49, 44, 46, 40 and, further down, 3, 26, 1, 18, 4,
        // 15, 12, 13 and 28.
        mList.add(new Template(39, false, false));
        mList.add(new Template(37, true, true));

        mList.add(new Template(43, true, false));
        mList.add(new Template(42, true, false));
        mList.add(new Template(40, false, false));

        mList.add(new Template(34, true, false));
        mList.add(new Template(38, true, false));


        // Ids 1 to 30 start here, mixed in a fixed order. None of them carries the extra strings.
        mList.add(new Template(20, true, false));
        mList.add(new Template(3, false, false));
        mList.add(new Template(14, true, false));
        mList.add(new Template(10, true, false));

        mList.add(new Template(21, true, false));
        mList.add(new Template(26, false, false));
        mList.add(new Template(5, true, false));
        mList.add(new Template(7, true, false));

        // The three-argument entries keep the same pattern: id first, then the two flags, with no
        // other data attached at this level.
        mList.add(new Template(1, false, false));
        mList.add(new Template(6, true, false));
        mList.add(new Template(17, true, false));
        mList.add(new Template(2, true, false));

        mList.add(new Template(25, true, false));
        mList.add(new Template(9, true, false));
        mList.add(new Template(18, false, false));
        mList.add(new Template(27, true, false));
        mList.add(new Template(22, true, false));

        mList.add(new Template(30, true, false));
        mList.add(new Template(4, false, false));
        mList.add(new Template(15, false, false));
        mList.add(new Template(23, true, false));
        mList.add(new Template(19, true, false));

        mList.add(new Template(8, true, false));
        mList.add(new Template(12, false, false));
        mList.add(new Template(11, true, false));
        mList.add(new Template(16, true, false));

        mList.add(new Template(13, false, false));
        mList.add(new Template(28, false, false));
        mList.add(new Template(29, true, false));
        // Final entry, so 24 sits at index 50 of the 51-element list. An id added after this line
        // lands at the end.
        mList.add(new Template(24, true, true));

        // The local list is handed over directly and no reference to it is kept in this class, so
        // the caller owns it.
        return mList;
    }


    /**
     * Returns a TemplateContent filled in for templateId, and never returns null. An id with
     * no case gets the freshly constructed default; that covers 0, negatives, 31 to 33, anything
     * above 54 and NO_TEMPLATE_ID. A field that a case leaves unset keeps the TemplateContent
     * default, so omitting a line is not the same as writing a value.
     */
    public static TemplateContent getTemplateContent(int templateId) {
        // Created before the switch so that an unmatched id still returns an object. Each matched
        // case swaps in its own new instance instead of filling this one.
        TemplateContent content = new TemplateContent();
        // There is no default branch. Every case ends with break, so one id never falls through
        // into the settings of the next case.
        switch (templateId) {

            // Every case has the same shape: a new TemplateContent, a title, the image asset
            // names, then anim fields, and finally any extra texts, speed or multi-photo settings.
            // Four images here but a single animation pair, (12, -150).
            case 1: {
                // Replaces the pre-switch instance, so each field this case does not set starts
                // from TemplateContent's own defaults for this case alone.
                content = new TemplateContent();
                content.title = "Once upon a time";
                content.imageNames = new String[]{"template_image_t1_1.JPG", "template_image_t1_2.JPG",
                        "template_image_t1_3.JPG", "template_image_t1_4.JPG"};
                // The second value -150 also appears in the pairs of cases 3, 5, 12, 13, 15, 26,
                // 39, 44, 46, 49, 53 and 54. Every other pair uses 0, except (1, 2) in case 35.
                content.anim.animationList.add(new TwoValues(12, -150));
                // Every case that sets particleId also sets particleSubId to 0, and every case
                // that sets filterId also sets filterSubId to 0. Only the main ids vary between
                // cases.
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                content.anim.frameId = 8;
                content.anim.frameSubId = 4;
                content.anim.filterId = 5;
                content.anim.filterSubId = 0;
                content.anim.musicId = 9;
                content.anim.musicSubId = 2;
                // One of four cases, with 2, 39 and 40, that set motion to false. All other cases
                // set it to true.
                content.anim.motion = false;
                break;
            }
            // Single image and no animationList entry. 21 and 40 are the only other cases that add
            // no pair, and all three have exactly one image name.
            case 2: {
                content = new TemplateContent();
                content.title = "Winter season";
                content.imageNames = new String[]{"template_image_t2_1.JPG"};
                content.anim.particleId = 22;
                content.anim.particleSubId = 0;
                content.anim.frameId = 6;
                content.anim.frameSubId = 4;
                content.anim.filterId = 9;
                content.anim.filterSubId = 0;
                content.anim.musicId = 7;
                content.anim.musicSubId = 6;
                content.anim.motion = false;
                break;
            }
            // Sets no filter fields. Cases 6, 7, 9, 10, 23, 27, 29, 30, 35 to 39, 41, 44, 47 and
            // 49 to 52 leave them unset in the same way.
            case 3: {
                content = new TemplateContent();
                content.title = "Forever together";
                content.imageNames = new String[]{"template_image_t3_1.JPG", "template_image_t3_2.JPG",
                        "template_image_t3_3.JPG", "template_image_t3_4.JPG"};
                // Same (1, -150) pair as cases 13, 26, 49 and 54, combined here with particle 1
                // and frame 16.
                content.anim.animationList.add(new TwoValues(1, -150));
                content.anim.particleId = 1;
                content.anim.particleSubId = 0;
                content.anim.frameId = 16;
                content.anim.frameSubId = 1;
                content.anim.musicId = 8;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                break;
            }
            case 4: {
                content = new TemplateContent();
                content.title = "Friendversary";
                content.imageNames = new String[]{"template_image_t4_1.JPG", "template_image_t4_2.JPG",
                        "template_image_t4_3.JPG", "template_image_t4_4.JPG"};
                // Pairs are added with add, so the order of calls in a case is the order stored in
                // animationList. With only one pair the order question does not arise here.
                content.anim.animationList.add(new TwoValues(31, 0));
                content.anim.particleId = 12;
                content.anim.particleSubId = 0;
                content.anim.frameId = 16;
                content.anim.frameSubId = 3;
                content.anim.filterId = 1;
                content.anim.filterSubId = 0;
                content.anim.musicId = 8;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            // Three image names. Across the cases an image array holds one to four names, and this
            // method never checks that count against the number of animation pairs.
            case 5: {
                content = new TemplateContent();
                content.title = "Floral love";
                content.imageNames = new String[] {"template_image_t5_1.JPG", "template_image_t5_2.JPG",
                        "template_image_t5_3.JPG"};
                content.anim.animationList.add(new TwoValues(6, -150));
                content.anim.particleId = 6;
                content.anim.particleSubId = 0;
                content.anim.frameId = 16;
                content.anim.frameSubId = 2;
                content.anim.filterId = 3;
                content.anim.filterSubId = 0;
                content.anim.musicId = 7;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 6: {
                content = new TemplateContent();
                content.title = "Spring season";
                content.imageNames = new String[]{"template_image_t6_1.JPG", "template_image_t6_2.JPG",
                        "template_image_t6_3.JPG"};
                // Frame 6 with sub id 2. Frame ids are set independently of the particle, so
                // changing one never forces a change in the other here.
                content.anim.animationList.add(new TwoValues(30, 0));
                content.anim.particleId = 26;
                content.anim.particleSubId = 0;
                content.anim.frameId = 6;
                content.anim.frameSubId = 2;
                content.anim.musicId = 2;
                content.anim.musicSubId = 8;
                content.anim.motion = true;
                break;
            }
            case 7: {
                content = new TemplateContent();
                content.title = "Soul of flower";
                content.imageNames = new String[]{"template_image_t7_1.JPG", "template_image_t7_2.JPG",
                        "template_image_t7_3.JPG", "template_image_t7_4.JPG"};
                // Cases 7 and 17 both add (32, 0) and use particle 10, but they differ in frame,
                // filter and music.
                content.anim.animationList.add(new TwoValues(32, 0));
                content.anim.particleId = 10;
                content.anim.particleSubId = 0;
                content.anim.frameId = 12;
                content.anim.frameSubId = 2;
                content.anim.musicId = 11;
                content.anim.musicSubId = 3;
                content.anim.motion = true;
                break;
            }
            case 8: {
                content = new TemplateContent();
                content.title = "Believe in yourself";
                content.imageNames = new String[]{"template_image_t8_1.JPG", "template_image_t8_2.JPG",
                        "template_image_t8_3.JPG", "template_image_t8_4.JPG"};
                content.anim.animationList.add(new TwoValues(15, 0));
                content.anim.particleId = 27;
                content.anim.particleSubId = 0;
                content.anim.frameId = 13;
                content.anim.frameSubId = 8;
                // filterId 37 appears only in this case. The filterSubId of 0 that follows matches
                // every other case.
                content.anim.filterId = 37;
                content.anim.filterSubId = 0;
                content.anim.musicId = 9;
                content.anim.musicSubId = 3;
                content.anim.motion = true;
                break;
            }
            case 9: {
                content = new TemplateContent();
                content.title = "Shopping time";
                content.imageNames = new String[] {"template_image_t9_1.JPG", "template_image_t9_2.JPG",
                        "template_image_t9_3.JPG", "template_image_t9_4.JPG"};
                // Same (29, 0) pair as case 27. Pairs are not unique per template and may repeat
                // across ids.
                content.anim.animationList.add(new TwoValues(29, 0));
                content.anim.particleId = 16;
                content.anim.particleSubId = 0;
                content.anim.frameId = 13;
                content.anim.frameSubId = 11;
                content.anim.musicId = 5;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                // Two texts in one array, kept in the order written. Arrays assigned to
                // extraFrameTexts in this method hold one or two entries.
                content.anim.extraFrameTexts = new String[] {"SUMMER", "SALE"};
                break;
            }
            case 10: {
                content = new TemplateContent();
                content.title = "Ring of love";
                // Two image names with one animation pair, (24, 0), the same pair case 45 uses.
                content.imageNames = new String[] {"template_image_t10_1.JPG", "template_image_t10_2.JPG"};
                content.anim.animationList.add(new TwoValues(24, 0));
                content.anim.particleId = 3;
                content.anim.particleSubId = 0;
                content.anim.frameId = 4;
                content.anim.frameSubId = 9;
                content.anim.musicId = 8;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                break;
            }
            case 11: {
                content = new TemplateContent();
                content.title = "Vintage fashion";
                // Same filter id 3 as cases 5, 19, 24 and 25, each of which sets filterSubId to 0
                // alongside it.
                content.imageNames = new String[] {"template_image_t11_1.JPG", "template_image_t11_2.JPG", "template_image_t11_3.JPG"};
                content.anim.animationList.add(new TwoValues(17, 0));
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                content.anim.frameId = 8;
                content.anim.frameSubId = 2;
                content.anim.filterId = 3;
                content.anim.filterSubId = 0;
                content.anim.musicId = 11;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            // No particleId line, so the particle keeps the TemplateContent default. 54 is the
            // only other case without one.
            case 12: {
                content = new TemplateContent();
                content.title = "Here I am";
                content.imageNames = new String[] {"template_image_t12_1.JPG", "template_image_t12_2.JPG", "template_image_t12_3.JPG", "template_image_t12_4.JPG"};
                content.anim.animationList.add(new TwoValues(5, -150));
                content.anim.frameId = 7;
                content.anim.frameSubId = 10;
                content.anim.filterId = 1;
                content.anim.filterSubId = 0;
                content.anim.musicId = 11;
                content.anim.musicSubId = 3;
                content.anim.motion = true;
                // A single-entry array; like every extraFrameTexts assignment here, it replaces
                // whatever array the field held rather than appending to it.
                content.anim.extraFrameTexts = new String[] {"Schildergasse, Germany"};
                break;
            }
            case 13: {
                content = new TemplateContent();
                content.title = "You & me forever";
                content.imageNames = new String[] {"template_image_t13_1.JPG", "template_image_t13_2.JPG", "template_image_t13_3.JPG", "template_image_t13_4.JPG"};
                content.anim.animationList.add(new TwoValues(1, -150));
                content.anim.particleId = 20;
                content.anim.particleSubId = 0;
                content.anim.frameId = 4;
                content.anim.frameSubId = 7;
                content.anim.filterId = 14;
                content.anim.filterSubId = 0;
                content.anim.musicId = 11;
                content.anim.musicSubId = 7;
                content.anim.motion = true;
                // break sits before the blank line and the closing brace, so nothing else runs for
                // id 13.
                break;

            }
            case 14: {
                content = new TemplateContent();
                content.title = "Instadaily";
                content.imageNames = new String[] {"template_image_t14_1.JPG", "template_image_t14_2.JPG", "template_image_t14_3.JPG"};
                content.anim.animationList.add(new TwoValues(17, 0));
                content.anim.particleId = 23;
                content.anim.particleSubId = 0;
                content.anim.frameId = 13;
                content.anim.frameSubId = 9;
                // filterId 44 is shared by cases 14, 15, 18, 20, 26, 28 and 46, and also appears
                // as the first pair in case 36's multipleFilterList.
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 3;
                content.anim.musicSubId = 8;
                content.anim.motion = true;
                break;
            }
            case 15: {
                content = new TemplateContent();
                content.title = "Fashion magazine";
                content.imageNames = new String[] {"template_image_t15_1.JPG", "template_image_t15_2.JPG", "template_image_t15_3.JPG", "template_image_t15_4.JPG"};
                content.anim.animationList.add(new TwoValues(5, -150));
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                content.anim.frameId = 5;
                content.anim.frameSubId = 3;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 5;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                break;
            }
            case 16: {
                content = new TemplateContent();
                content.title = "Be my valentine";
                content.imageNames = new String[] {"template_image_t16_1.JPG", "template_image_t16_2.JPG", "template_image_t16_3.JPG", "template_image_t16_4.JPG"};
                content.anim.animationList.add(new TwoValues(22, 0));
                content.anim.particleId = 18;
                content.anim.particleSubId = 0;
                content.anim.frameId = 4;
                content.anim.frameSubId = 3;
                // filterId 45 is used by cases 16, 21 and 34, and also appears in case 36's
                // multipleFilterList.
                content.anim.filterId = 45;
                content.anim.filterSubId = 0;
                content.anim.musicId = 10;
                content.anim.musicSubId = 5;
                content.anim.motion = true;
                break;
            }
            case 17: {
                content = new TemplateContent();
                content.title = "Autumn season";
                content.imageNames = new String[] {"template_image_t17_1.JPG", "template_image_t17_2.JPG", "template_image_t17_3.JPG", "template_image_t17_4.JPG"};
                content.anim.animationList.add(new TwoValues(32, 0));
                content.anim.particleId = 10;
                content.anim.particleSubId = 0;
                content.anim.frameId = 6;
                content.anim.frameSubId = 5;
                content.anim.filterId = 13;
                content.anim.filterSubId = 0;
                content.anim.musicId = 10;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 18: {
                content = new TemplateContent();
                content.title = "Parent's love";
                content.imageNames = new String[] {"template_image_t18_1.JPG", "template_image_t18_2.JPG", "template_image_t18_3.JPG", "template_image_t18_4.JPG"};
                content.anim.animationList.add(new TwoValues(11, 0));
                content.anim.particleId = 2;
                content.anim.particleSubId = 0;
                content.anim.frameId = 9;
                content.anim.frameSubId = 4;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 4;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                break;
            }
            case 19: {
                content = new TemplateContent();
                content.title = "Gorgeous magazine";
                content.imageNames = new String[] {"template_image_t19_1.JPG", "template_image_t19_2.JPG", "template_image_t19_3.JPG"};
                // (0, 0) is also the single pair in cases 36, 37, 48 and 52.
                content.anim.animationList.add(new TwoValues(0, 0));
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                content.anim.frameId = 5;
                content.anim.frameSubId = 2;
                content.anim.filterId = 3;
                content.anim.filterSubId = 0;
                content.anim.musicId = 2;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                break;
            }
            case 20: {
                content = new TemplateContent();
                content.title = "A beautiful moment";
                content.imageNames = new String[] {"template_image_t20_1.JPG", "template_image_t20_2.JPG", "template_image_t20_3.JPG", "template_image_t20_4.JPG"};
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.particleId = 4;
                content.anim.particleSubId = 0;
                content.anim.frameId = 7;
                content.anim.frameSubId = 1;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 11;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 21: {
                content = new TemplateContent();
                content.title = "I'm so cute";
                // One image and, like cases 2 and 40, no animation pair.
                content.imageNames = new String[] {"template_image_t21_1.JPG"};
                content.anim.particleId = 17;
                content.anim.particleSubId = 0;
                content.anim.frameId = 10;
                content.anim.frameSubId = 3;
                content.anim.filterId = 45;
                content.anim.filterSubId = 0;
                content.anim.musicId = 4;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            case 22: {
                content = new TemplateContent();
                content.title = "Happy birthday";
                content.imageNames = new String[] {"template_image_t22_1.JPG", "template_image_t22_2.JPG", "template_image_t22_3.JPG", "template_image_t22_4.JPG"};
                content.anim.animationList.add(new TwoValues(30, 0));
                content.anim.particleId = 13;
                content.anim.particleSubId = 0;
                content.anim.frameId = 2;
                content.anim.frameSubId = 8;
                content.anim.filterId = 13;
                content.anim.filterSubId = 0;
                content.anim.musicId = 4;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                // Text for the frame is fixed in code, and only 13 of the cases assign
                // extraFrameTexts at all.
                content.anim.extraFrameTexts = new String[] {"I AM 2"};
                break;
            }
            case 23: {
                content = new TemplateContent();
                content.title = "Vogue magazine";
                content.imageNames = new String[] {"template_image_t23_1.JPG", "template_image_t23_2.JPG", "template_image_t23_3.JPG", "template_image_t23_4.JPG"};
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.particleId = 16;
                content.anim.particleSubId = 0;
                content.anim.frameId = 5;
                content.anim.frameSubId = 11;
                content.anim.musicId = 9;
                content.anim.musicSubId = 5;
                content.anim.motion = true;
                break;
            }
            case 24: {
                content = new TemplateContent();
                content.title = "Girly fashion";
                content.imageNames = new String[] {"template_image_t24_1.JPG", "template_image_t24_2.JPG", "template_image_t24_3.JPG"};
                content.anim.animationList.add(new TwoValues(26, 0));
                content.anim.particleId = 6;
                content.anim.particleSubId = 0;
                content.anim.frameId = 10;
                content.anim.frameSubId = 4;
                content.anim.filterId = 3;
                content.anim.filterSubId = 0;
                content.anim.musicId = 9;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                content.anim.extraFrameTexts = new String[] {"ELEGANCE IS BEAUTY THAT NEVER FADES"};
                break;
            }
            case 25: {
                content = new TemplateContent();
                content.title = "Rainy season";
                content.imageNames = new String[] {"template_image_t25_1.JPG", "template_image_t25_2.JPG", "template_image_t25_3.JPG"};
                content.anim.animationList.add(new TwoValues(25, 0));
                content.anim.particleId = 9;
                content.anim.particleSubId = 0;
                content.anim.frameId = 14;
                content.anim.frameSubId = 1;
                content.anim.filterId = 3;
                content.anim.filterSubId = 0;
                content.anim.musicId = 8;
                content.anim.musicSubId = 6;
                content.anim.motion = true;
                // The empty first entry keeps the sentence at index 1, so the sentence stays
                // second in the array. Case 28 uses the same layout, and case 43 puts its empty
                // entry last instead.
                content.anim.extraFrameTexts = new String[] {"", "LISTEN TO THE RHYTHM OF FALLING RAIN"};
                break;
            }
            case 26: {
                content = new TemplateContent();
                content.title = "Pretty canvas";
                content.imageNames = new String[] {"template_image_t26_1.JPG", "template_image_t26_2.JPG", "template_image_t26_3.JPG", "template_image_t26_4.JPG"};
                content.anim.animationList.add(new TwoValues(1, -150));
                content.anim.particleId = 1;
                content.anim.particleSubId = 0;
                content.anim.frameId = 10;
                content.anim.frameSubId = 2;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 9;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 27: {
                content = new TemplateContent();
                content.title = "Kids birthday";
                content.imageNames = new String[] {"template_image_t27_1.JPG", "template_image_t27_2.JPG", "template_image_t27_3.JPG", "template_image_t27_4.JPG"};
                // Same frame id as case 22 but sub id 7 instead of 8, and no filter; music 4/2
                // matches case 22.
                content.anim.animationList.add(new TwoValues(29, 0));
                content.anim.particleId = 13;
                content.anim.particleSubId = 0;
                content.anim.frameId = 2;
                content.anim.frameSubId = 7;
                content.anim.musicId = 4;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 28: {
                content = new TemplateContent();
                content.title = "Natural love";
                content.imageNames = new String[] {"template_image_t28_1.JPG", "template_image_t28_2.JPG", "template_image_t28_3.JPG", "template_image_t28_4.JPG"};
                content.anim.animationList.add(new TwoValues(16, 0));
                content.anim.particleId = 5;
                content.anim.particleSubId = 0;
                content.anim.frameId = 14;
                content.anim.frameSubId = 1;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 4;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                content.anim.extraFrameTexts = new String[] {"", "THE HEART OF A FATHER IS THE MASTERPICE OF NATURE"};
                break;
            }
            case 29: {
                content = new TemplateContent();
                content.title = "Food time";
                content.imageNames = new String[] {"template_image_t29_1.JPG", "template_image_t29_2.JPG", "template_image_t29_3.JPG", "template_image_t29_4.JPG"};
                // Pair (13, 0) appears in no other case.
                content.anim.animationList.add(new TwoValues(13, 0));
                content.anim.particleId = 25;
                content.anim.particleSubId = 0;
                content.anim.frameId = 3;
                content.anim.frameSubId = 2;
                content.anim.musicId = 11;
                content.anim.musicSubId = 7;
                content.anim.motion = true;
                break;
            }
            case 30: {
                content = new TemplateContent();
                content.title = "Happy anniversary";
                content.imageNames = new String[] {"template_image_t30_1.JPG", "template_image_t30_2.JPG", "template_image_t30_3.JPG"};
                // Frame 16 is shared with cases 3, 4, 5 and 38, each of which sets a different
                // frameSubId.
                content.anim.animationList.add(new TwoValues(8, 0));
                content.anim.particleId = 7;
                content.anim.particleSubId = 0;
                content.anim.frameId = 16;
                content.anim.frameSubId = 4;
                content.anim.musicId = 5;
                content.anim.musicSubId = 5;
                content.anim.motion = true;
                break;
            }
            case 34: {
                content = new TemplateContent();
                content.title = "Mother's love";
                // Lower-case .jpg is used in cases 34 to 48 and 52, and upper-case .JPG everywhere
                // else. This method stores each name exactly as spelled, so whatever reads
                // imageNames receives the spelling written here.
                content.imageNames = new String[] {"template_image_t34_1.jpg", "template_image_t34_2.jpg", "template_image_t34_3.jpg", "template_image_t34_4.jpg"};
                // Four animation pairs for four images, unlike the single pair in most cases. 35
                // and 38 also add several pairs, four and three, for four and three images. The
                // pairs stay in the order of these add calls, including the repeated (9, 0).
                content.anim.animationList.add(new TwoValues(19, 0));
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.animationList.add(new TwoValues(15, 0));
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.particleId = 4;
                content.anim.particleSubId = 0;
                content.anim.frameId = 9;
                content.anim.frameSubId = 9;
                content.anim.filterId = 45;
                content.anim.filterSubId = 0;
                content.anim.musicId = 2;
                content.anim.musicSubId = 4;
                content.anim.motion = true;
                break;
            }
            case 35: {
                content = new TemplateContent();
                content.title = "Flourishing star";
                content.imageNames = new String[] {"template_image_t35_1.jpg", "template_image_t35_2.jpg", "template_image_t35_3.jpg", "template_image_t35_4.jpg"};
                content.anim.animationList.add(new TwoValues(11, 0));
                // (1, 2) is the only pair in this method whose second value is neither 0 nor -150.
                content.anim.animationList.add(new TwoValues(1, 2));
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.animationList.add(new TwoValues(15, 0));
                content.anim.particleId = 23;
                content.anim.particleSubId = 0;
                content.anim.frameId = 5;
                content.anim.frameSubId = 10;
                content.anim.musicId = 8;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 36: {
                content = new TemplateContent();
                content.title = "Be special";
                content.imageNames = new String[] {"template_image_t36_1.jpg"};
                content.anim.animationList.add(new TwoValues(0, 0));
                content.anim.particleId = 10;
                content.anim.particleSubId = 0;
                content.anim.frameId = 12;
                content.anim.frameSubId = 8;
                content.anim.musicId = 2;
                content.anim.musicSubId = 7;
                content.anim.motion = true;
                content.anim.extraFrameTexts = new String[] {"Follow your heart"};
                // Set together with a single image name. Cases 36 and 37 are the only ones that
                // set this count or fill multipleFilterList.
                content.multipleInstancesOfSinglePhoto = 4;
                // Four filter pairs, matching the count of 4 set just above. Ids 44 to 47 are
                // added in ascending order, and each second value is 0.
                content.multipleFilterList.add(new TwoValues(44, 0));
                content.multipleFilterList.add(new TwoValues(45, 0));
                content.multipleFilterList.add(new TwoValues(46, 0));
                content.multipleFilterList.add(new TwoValues(47, 0));
                break;
            }
            case 37: {
                content = new TemplateContent();
                content.title = "Style with attitude";
                content.imageNames = new String[] {"template_image_t37_1.jpg"};
                content.anim.animationList.add(new TwoValues(0, 0));
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                content.anim.frameId = 7;
                content.anim.frameSubId = 1;
                content.anim.musicId = 5;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                content.anim.extraFrameTexts = new String[] {"My attitude, My style"};
                content.multipleInstancesOfSinglePhoto = 4;
                // The order 52, 51, 50, 55 is kept as added; the list is not sorted.
                content.multipleFilterList.add(new TwoValues(52, 0));
                content.multipleFilterList.add(new TwoValues(51, 0));
                content.multipleFilterList.add(new TwoValues(50, 0));
                content.multipleFilterList.add(new TwoValues(55, 0));
                break;
            }
            case 38: {
                content = new TemplateContent();
                content.title = "Feels Loved";
                content.imageNames = new String[] {"template_image_t38_1.jpg", "template_image_t38_2.jpg", "template_image_t38_3.jpg"};
                content.anim.animationList.add(new TwoValues(23, 0));
                content.anim.animationList.add(new TwoValues(9, 0));
                content.anim.animationList.add(new TwoValues(15, 0));
                content.anim.particleId = 29;
                content.anim.particleSubId = 0;
                content.anim.frameId = 16;
                content.anim.frameSubId = 1;
                content.anim.musicId = 2;
                content.anim.musicSubId = 7;
                content.anim.motion = true;
                break;
            }
            case 39: {
                content = new TemplateContent();
                content.title = "Classy and Fabulous";
                content.imageNames = new String[] {"template_image_t39_1.jpg", "template_image_t39_2.jpg", "template_image_t39_3.jpg", "template_image_t39_4.jpg"};
                content.anim.animationList.add(new TwoValues(12, -150));
                content.anim.particleId = 1;
                content.anim.particleSubId = 0;
                content.anim.frameId = 12;
                content.anim.frameSubId = 10;
                content.anim.musicId = 3;
                content.anim.musicSubId = 2;
                content.anim.motion = false;
                break;
            }
            case 40: {
                content = new TemplateContent();
                content.title = "Only music is real";
                // Single image with no animation pair and motion false, the only case combining
                // both. It still sets particle, frame, filter and music.
                content.imageNames = new String[] {"template_image_t40_1.jpg"};
                content.anim.particleId = 30;
                content.anim.particleSubId = 0;
                content.anim.frameId = 1;
                content.anim.frameSubId = 5;
                content.anim.filterId = 41;
                content.anim.filterSubId = 0;
                content.anim.musicId = 5;
                content.anim.musicSubId = 7;
                content.anim.motion = false;
                content.anim.extraFrameTexts = new String[] {"Music on World off"};
                break;
            }
            case 41: {
                content = new TemplateContent();
                content.title = "Smiling heart";
                content.imageNames = new String[] {"template_image_t41_1.jpg", "template_image_t41_2.jpg", "template_image_t41_3.jpg"};
                content.anim.animationList.add(new TwoValues(23, 0));
                content.anim.particleId = 27;
                content.anim.particleSubId = 0;
                content.anim.frameId = 12;
                content.anim.frameSubId = 9;
                content.anim.musicId = 8;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                content.anim.extraFrameTexts = new String[] {"Let Your Dreams Blossom"};
                break;
            }
            case 42: {
                content = new TemplateContent();
                content.title = "Dream big Sparkle more";
                content.imageNames = new String[] {"template_image_t42_1.jpg", "template_image_t42_2.jpg", "template_image_t42_3.jpg"};
                content.anim.animationList.add(new TwoValues(30, 0));
                content.anim.particleId = 16;
                content.anim.particleSubId = 0;
                content.anim.frameId = 5;
                content.anim.frameSubId = 4;
                content.anim.filterId = 2;
                content.anim.filterSubId = 0;
                content.anim.musicId = 8;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            case 43: {
                content = new TemplateContent();
                content.title = "Past never dies";
                content.imageNames = new String[] {"template_image_t43_1.jpg", "template_image_t43_2.jpg", "template_image_t43_3.jpg"};
                content.anim.animationList.add(new TwoValues(17, 0));
                content.anim.particleId = 28;
                content.anim.particleSubId = 0;
                content.anim.frameId = 14;
                content.anim.frameSubId = 1;
                content.anim.filterId = 21;
                content.anim.filterSubId = 0;
                content.anim.musicId = 8;
                content.anim.musicSubId = 5;
                content.anim.motion = true;
                // The empty entry comes second here, leaving the sentence at index 0, the reverse
                // of cases 25 and 28.
                content.anim.extraFrameTexts = new String[] {"Going back to past and finding myself", ""};
                break;
            }
            case 44: {
                content = new TemplateContent();
                // The title uses a typographic apostrophe, not the ASCII one in case 18's title.
                // The two are different characters in any string comparison or search.
                content.title = "It’s Christmas time";
                content.imageNames = new String[] {"template_image_t44_1.jpg", "template_image_t44_2.jpg", "template_image_t44_3.jpg"};
                content.anim.animationList.add(new TwoValues(5, -150));
                content.anim.particleId = 1;
                content.anim.particleSubId = 0;
                content.anim.frameId = 17;
                content.anim.frameSubId = 6;
                content.anim.musicId = 12;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            // No frameId or frameSubId line, so both keep their TemplateContent defaults. 48 and
            // 52 are the only other cases without a frame.
            case 45: {
                content = new TemplateContent();
                content.title = "Christmas Eve";
                content.imageNames = new String[] {"template_image_t45_1.jpg", "template_image_t45_2.jpg", "template_image_t45_3.jpg"};
                content.anim.animationList.add(new TwoValues(24, 0));
                content.anim.particleId = 33;
                content.anim.particleSubId = 0;
                content.anim.filterId = 2;
                content.anim.filterSubId = 0;
                content.anim.musicId = 12;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 46: {
                content = new TemplateContent();
                content.title = "Heaven of Christmas";
                content.imageNames = new String[] {"template_image_t46_1.jpg", "template_image_t46_2.jpg", "template_image_t46_3.jpg"};
                content.anim.animationList.add(new TwoValues(2, -150));
                content.anim.particleId = 8;
                content.anim.particleSubId = 0;
                content.anim.frameId = 17;
                content.anim.frameSubId = 5;
                content.anim.filterId = 44;
                content.anim.filterSubId = 0;
                content.anim.musicId = 12;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            case 47: {
                content = new TemplateContent();
                content.title = "Little Merry Christmas";
                content.imageNames = new String[] {"template_image_t47_1.jpg", "template_image_t47_2.jpg", "template_image_t47_3.jpg"};
                // Music 12 with sub id 1, shared with case 46; cases 44 and 45 use sub id 2 and 48
                // uses 3.
                content.anim.animationList.add(new TwoValues(30, 0));
                content.anim.particleId = 4;
                content.anim.particleSubId = 0;
                content.anim.frameId = 17;
                content.anim.frameSubId = 4;
                content.anim.musicId = 12;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            case 48: {
                content = new TemplateContent();
                content.title = "Dreaming of white Christmas";
                content.imageNames = new String[] {"template_image_t48_1.jpg", "template_image_t48_2.jpg", "template_image_t48_3.jpg"};
                content.anim.animationList.add(new TwoValues(0, 0));
                content.anim.particleId = 32;
                content.anim.particleSubId = 0;
                content.anim.filterId = 13;
                content.anim.filterSubId = 0;
                content.anim.musicId = 12;
                content.anim.musicSubId = 3;
                content.anim.motion = true;
                break;
            }
            case 49: {
                content = new TemplateContent();
                content.title = "Make your dreams happen";
                content.imageNames = new String[] {"template_image_t49_1.JPG", "template_image_t49_2.JPG", "template_image_t49_3.JPG"};
                content.anim.animationList.add(new TwoValues(1, -150));
                content.anim.particleId = 14;
                content.anim.particleSubId = 0;
                // Frame 18 appears only in cases 49, 50 and 51, each with its own sub id: 1, 5 and
                // 2.
                content.anim.frameId = 18;
                content.anim.frameSubId = 1;
                content.anim.musicId = 13;
                content.anim.musicSubId = 3;
                content.anim.motion = true;
                break;
            }
            case 50: {
                content = new TemplateContent();
                content.title = "New year trends";
                content.imageNames = new String[] {"template_image_t50_1.JPG", "template_image_t50_2.JPG", "template_image_t50_3.JPG"};
                content.anim.animationList.add(new TwoValues(17, 0));
                content.anim.particleId = 27;
                content.anim.particleSubId = 0;
                content.anim.frameId = 18;
                content.anim.frameSubId = 5;
                content.anim.musicId = 13;
                content.anim.musicSubId = 2;
                content.anim.motion = true;
                break;
            }
            case 51: {
                content = new TemplateContent();
                content.title = "A new beginning";
                content.imageNames = new String[] {"template_image_t51_1.JPG", "template_image_t51_2.JPG", "template_image_t51_3.JPG"};
                content.anim.animationList.add(new TwoValues(11, 0));
                content.anim.particleId = 34;
                content.anim.particleSubId = 0;
                content.anim.frameId = 18;
                content.anim.frameSubId = 2;
                content.anim.musicId = 13;
                content.anim.musicSubId = 1;
                content.anim.motion = true;
                break;
            }
            // Sets only the title, images, one (0, 0) pair, particle, music and motion. No frame
            // or filter is set, so both keep their TemplateContent defaults.
            case 52: {
                content = new TemplateContent();
                content.title = "My tradition my festival";
                content.imageNames = new String[] {"template_image_t52_1.jpg", "template_image_t52_2.jpg", "template_image_t52_3.jpg", "template_image_t52_4.jpg"};
                content.anim.animationList.add(new TwoValues(0, 0));
                content.anim.particleId = 36;
                content.anim.particleSubId = 0;
                content.anim.musicId = 7;
                content.anim.musicSubId = 4;
                content.anim.motion = true;
                break;
            }
            case 53: {
                content = new TemplateContent();
                content.title = "Forever in my heart";
                content.imageNames = new String[] {"template_image_t53_1.JPG", "template_image_t53_2.JPG", "template_image_t53_3.JPG", "template_image_t53_4.JPG"};
                content.anim.animationList.add(new TwoValues(5, -150));
                content.anim.particleId = 28;
                content.anim.particleSubId = 0;
                // Filter is assigned before the frame here, unlike the other cases. These are
                // separate fields, so the order of the two assignments has no effect on the
                // result.
                content.anim.filterId = 38;
                content.anim.filterSubId = 0;
                content.anim.frameId = 14;
                content.anim.frameSubId = 8;
                content.anim.musicId = 7;
                content.anim.musicSubId = 7;
                content.anim.motion = true;
                // The f suffix makes this float division, giving 0.5. Written as 1 / 2 it would be
                // integer division and pass 0. Only cases 53 and 54 call setSpeed; every other
                // case keeps the default speed.
                content.setSpeed(1 / 2f);
                content.anim.extraFrameTexts = new String[] {"Those we love don't go away, they walk beside us everyday"};
                break;
            }
            case 54: {
                content = new TemplateContent();
                content.title = "So lost without you";
                content.imageNames = new String[] {"template_image_t54_1.JPG", "template_image_t54_2.JPG", "template_image_t54_3.JPG", "template_image_t54_4.JPG"};
                content.anim.animationList.add(new TwoValues(1, -150));
                // No particleId is set here, as in case 12, and filter 14 is shared with case 13.
                content.anim.filterId = 14;
                content.anim.filterSubId = 0;
                content.anim.frameId = 13;
                content.anim.frameSubId = 5;
                content.anim.musicId = 7;
                content.anim.musicSubId = 8;
                content.anim.motion = true;
                // Speed is the only setting applied through a method instead of a field. 0.55 is a
                // little above case 53's 0.5.
                content.setSpeed(0.55f);
                content.anim.extraFrameTexts = new String[] {"Your memories will always be in my heart"};
                break;
            }
        }
        // Either the default object made before the switch or the one built by the matched case.
        // Each TemplateContent is new per call, so a caller may change it without affecting later
        // lookups of the same id.
        return content;
    }

}

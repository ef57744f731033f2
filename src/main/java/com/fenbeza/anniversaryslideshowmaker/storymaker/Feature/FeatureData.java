/*
 * Builds a fixed, in-memory catalogue of selectable entries for one slideshow feature: animation,
 * particle, frame, filter or music. The constructor copies the feature's id and then picks exactly
 * one setup method by comparing the enum constant. Each setup method appends FeatureItem objects
 * to the public featureItems list in display order, and each item holds a single FeatureSubItem
 * tagged with the feature id, its item id and a sub item id. The itemId, subItemId and featureItem
 * fields are scratch state shared by every setup method, and each entry block reassigns all three
 * before building its sub item, so a sub item's item id always matches its container's. The list
 * is complete when the constructor returns, and a feature outside the five handled constants
 * leaves it empty.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Feature;

import com.fenbeza.anniversaryslideshowmaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All work happens during construction. Afterwards callers read featureItems directly, and the
 * class offers no lookup by id, so any search by item id or sub item id is up to the caller's own
 * pass over the list.
 */
public class FeatureData {
    /**
     * Passed as the image argument for every filter entry, where the other features pass
     * R.drawable ids. Because it is public and static, other classes can compare a sub item's
     * image value against it without holding an instance.
     */
    public static final int nullImageId = -1;
    /**
     * Item id given only to the trailing "Coming soon!" filter entry. Every other item id in this
     * class is zero or greater, so -100 never matches a real entry, and callers can single that
     * entry out by comparing ids against this constant.
     */
    public static final int comingSoonItemId = -100;

    /**
     * Copied once from the Feature passed to the constructor and stamped into every FeatureSubItem
     * built afterwards, so all sub items of one FeatureData carry the same feature id.
     */
    private final int featureId;
    /**
     * Scratch reference to the item being filled. Each entry block replaces it with a new
     * FeatureItem before adding a sub item. Without that replacement, the next sub item would join
     * the previous item's subItems, and the same item would be added to featureItems twice. After
     * construction it points at the last item added.
     */
    private FeatureItem featureItem;
    /**
     * Scratch id for the entry under construction. It is read twice per block, by the FeatureItem
     * constructor and by the FeatureSubItem constructor, after a single assignment, so the two ids
     * agree. Ids are not list positions in every feature; setupFilters and setupAnimations both
     * break that link.
     */
    private int itemId;
    /**
     * Scratch sub item id, reset in every block before use. It is 0 everywhere except the Move,
     * Flip and Rotate animation entries, which use 1 to 4 to tell their variants apart.
     */
    private int subItemId;
    /**
     * Result of construction, filled in the order the setup method builds its entries, which is
     * the order any caller iterating it sees. The reference is final, but the list itself is
     * mutable, so callers can still add, remove or reorder entries after construction.
     */
    public final List<FeatureItem> featureItems = new ArrayList<>();

    /**
     * Enum constants exist once each, so the reference comparisons below pick the right branch.
     * Exactly one setup method runs for the five handled constants. For any other Feature value
     * none runs, and featureItems stays empty. A null feature throws NullPointerException on the
     * first line, before any comparison.
     */
    public FeatureData(Feature feature) {
        // Must come before the setup calls, because every FeatureSubItem built there reads
        // featureId. If it were assigned later, those reads would see the int default of 0.
        featureId = feature.getFeatureId();
        if (feature == Feature.ANIMATION) {
            setupAnimations();
        }
        else if (feature == Feature.PARTICLE) {
            setupParticles();
        }
        else if (feature == Feature.FRAME) {
            setupFrames();
        }
        else if (feature == Feature.FILTER) {
            setupFilters();
        }
        else if (feature == Feature.MUSIC) {
            setupMusic();
        }
    }

    /**
     * Builds six single-sub-item entries with contiguous ids 0 to 5, so each item's id equals its
     * index in featureItems. For example, "Music 2" has id 3 and sits at index 3. Every sub item
     * here passes false for both boolean arguments, and no style count is set.
     */
    private void setupMusic() {
        itemId = 0;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Entry 0 is named "None" in all five features, so id 0 at index 0 is the same kind of
        // entry in every list this class builds. Here it uses the icon_none drawable, as
        // particles, animations and frames do.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", R.drawable.icon_none, false, false));
        featureItems.add(featureItem);

        itemId = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // "My Music" shares the same single-sub-item shape as the numbered tracks; only its label
        // and drawable tell it apart from them in this list.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "My Music", R.drawable.icon_my_music, false, false));
        featureItems.add(featureItem);

        itemId = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Music 1", R.drawable.icon_music_1, false, false));
        featureItems.add(featureItem);

        itemId = 3;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Music 2", R.drawable.icon_music_2, false, false));
        featureItems.add(featureItem);

        itemId = 4;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Music 3", R.drawable.icon_music_3, false, false));
        featureItems.add(featureItem);

        itemId = 5;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Music 4", R.drawable.icon_music_4, false, false));
        featureItems.add(featureItem);
    }


    /**
     * Builds ten particle entries with contiguous ids 0 to 9, so id and index coincide. For
     * example, "Effect 4" has id 4 and sits at index 4. Each entry has its own drawable, effect1
     * to effect9, plus icon_none for entry 0, and false for both boolean arguments.
     */
    private void setupParticles() {
        itemId = 0;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", R.drawable.icon_none, false, false));
        featureItems.add(featureItem);

        itemId = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 1", R.drawable.effect1, false, false));
        featureItems.add(featureItem);

        itemId = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 2", R.drawable.effect2, false, false));
        featureItems.add(featureItem);

        itemId = 3;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 3", R.drawable.effect3, false, false));
        featureItems.add(featureItem);

        itemId = 4;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 4", R.drawable.effect4, false, false));
        featureItems.add(featureItem);

        itemId = 5;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 5", R.drawable.effect5, false, false));
        featureItems.add(featureItem);

        itemId = 6;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 6", R.drawable.effect6, false, false));
        featureItems.add(featureItem);

        itemId = 7;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 7", R.drawable.effect7, false, false));
        featureItems.add(featureItem);

        itemId = 8;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 8", R.drawable.effect8, false, false));
        featureItems.add(featureItem);

        itemId = 9;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Effect 9", R.drawable.effect9, false, false));
        // Last particle entry. A new particle appended after it keeps id equal to index only if it
        // takes id 10 and repeats all four steps of the block.
        featureItems.add(featureItem);
    }


    /**
     * Builds 55 filter entries: 54 named filters plus a trailing placeholder. Item ids are not in
     * list order, so an id cannot serve as an index. For example, "Gloom" sits at index 6 with id
     * 21, and "Fade" sits at index 7 with id 6. The named filters use every id from 0 to 55 except
     * 7 and 18. Every filter sub item passes nullImageId instead of a drawable.
     */
    private void setupFilters() {

        itemId = 0;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Even "None" gets nullImageId here, whereas the other features give their "None" entry
        // R.drawable.icon_none.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Aglow", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Zesty", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 3;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // The boolean arguments start to vary here: "Tepid" passes false then true. All four
        // combinations occur in this method; "Aglow" is false/false, "Campfire" true/true and
        // "Coffee" true/false. Each pair is therefore chosen per entry, not by position.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Tepid", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 4;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Charm", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 5;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Vintage", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        // Id 21 placed between ids 5 and 6. Position in featureItems follows the order of these
        // blocks, not the id, so moving a block changes what callers see without changing any id.
        itemId = 21;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Gloom", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 6;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // The label "Fade" also names animation item 1. The two live in separate FeatureData
        // instances built for different Feature values, so they never share one list.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Fade", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 36;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // First filter whose first boolean argument is true. From here on most entries pass true,
        // but 1914, 1971, Candid, Beryl, Cloudy, Sunset, Eclipse and Vivid, among others, pass
        // false, so the flag cannot be inferred from an entry's position.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Campfire", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 11;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Fiery", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 10;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Retro", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 9;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Wintry", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 8;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Polar", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 12;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Dazzle", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 13;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Lucid", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 37;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Cinematic", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 14;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Moon", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 38;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Sepia", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 25;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Neopan", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 15;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // The label is only display text: it is passed as a string and plays no part in the item
        // id, which here is 15.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "1914", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 16;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "1971", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 39;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Coffee", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 40;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Crimson", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 26;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Beauty", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 33;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Expose", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 17;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Candid", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 41;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Twilight", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 19;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Beryl", FeatureData.nullImageId, false, true));
        featureItems.add(featureItem);

        itemId = 20;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Cloudy", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 42;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rainbow", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 22;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Sunset", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 23;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Eclipse", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 24;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Vivid", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);

        itemId = 28;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Perpetua", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 35;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Forest", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 43;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Verdant", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 30;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hipster", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 31;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Pastel", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 32;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Mellow", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 34;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Bright", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 29;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Mountain", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 44;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Hue1 to Hue5 take the consecutive ids 44 to 48, and the duotone family then continues
        // from 49.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue1", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 45;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue2", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 46;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue3", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 47;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue4", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 48;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue5", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 49;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone1", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 50;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone2", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 51;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone3", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 52;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone4", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        // Duotone5 carries id 27, not 53: the duotone ids run 49 to 52, then 27, then 53 to 55. As
        // a result, Duotone6 rather than Duotone5 holds id 53, and sorting by id would move
        // Duotone5 far from its siblings.
        itemId = 27;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone5", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        itemId = 53;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone6", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 54;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone7", FeatureData.nullImageId, true, true));
        featureItems.add(featureItem);

        itemId = 55;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone8", FeatureData.nullImageId, true, false));
        featureItems.add(featureItem);

        // Trailing placeholder, built like a real filter but with comingSoonItemId. It is an
        // ordinary FeatureItem in the list, so callers that count or iterate filters include it
        // unless they check its id. New filters inserted above this block keep the placeholder
        // last.
        itemId = FeatureData.comingSoonItemId;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Passes false for both boolean arguments and nullImageId as the image, like the "None"
        // filter, so only the item id and the label tell these two entries apart.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Coming soon!", FeatureData.nullImageId, false, false));
        featureItems.add(featureItem);
    }

    /**
     * Builds 42 animation items. Ids skip 4, 5 and 21, so from id 6 on an item's id no longer
     * equals its index; for example, "Colors" has id 6 at index 4. Every item except "None" also
     * receives a style count through setNumberOfStyles, taken from the local numberOfStyles.
     */
    private void setupAnimations() {
        // Holds one count per block. Every block after "None" reassigns it before calling
        // setNumberOfStyles, so a block that left out that assignment would quietly reuse the
        // previous item's count.
        int numberOfStyles;

        itemId = 0;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // "None" gets no setNumberOfStyles call, so its count is whatever a new FeatureItem starts
        // with.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", R.drawable.icon_none, false, false));
        featureItems.add(featureItem);

        itemId = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Fade", R.drawable.icon_fade_1, false, false));
        // Fade gets one style. Skew, Colors and Grid get 4, and every other item from Twist to
        // Rhyme gets 1.
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Skew", R.drawable.icon_skew_1, false, false));
        numberOfStyles = 4;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 3;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Twist", R.drawable.icon_twist_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 6;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Colors", R.drawable.icon_colors_1, false, false));
        numberOfStyles = 4;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 7;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Heart is the first animation whose second boolean argument is true. The first boolean
        // stays false until Window, id 20, and is true for every item from Window onward.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Heart", R.drawable.icon_heart_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 8;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Twins", R.drawable.icon_twins_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 9;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Midst", R.drawable.icon_midst_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 10;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Wave", R.drawable.icon_wave_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 11;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Arrow", R.drawable.icon_arrow_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 12;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Grid", R.drawable.icon_grid_1, false, false));
        numberOfStyles = 4;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 13;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Pixel", R.drawable.icon_pixel_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 14;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Flash", R.drawable.icon_flash_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 15;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Slice", R.drawable.icon_slice_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 16;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Shutter", R.drawable.icon_shutter_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 17;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Devour", R.drawable.icon_devour_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 18;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Split", R.drawable.icon_split_1, false, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 19;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Jigsaw", R.drawable.icon_jigsaw_1, false, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 20;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Id 21 is skipped between Window and Harmony, so the gap between id and index grows from
        // two to three. Window has id 20 at index 18, and Harmony has id 22 at index 19.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Window", R.drawable.icon_window_1, true, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 22;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Harmony", R.drawable.icon_harmony_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 23;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Curtain", R.drawable.icon_curtain_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 24;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Holography", R.drawable.icon_holography_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 25;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Surge", R.drawable.icon_surge_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 26;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Paint", R.drawable.icon_paint_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 27;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Sideways", R.drawable.icon_sideways_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 28;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Chroma", R.drawable.icon_chroma_1, true, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 29;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Kernel", R.drawable.icon_kernel_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 30;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Bubble", R.drawable.icon_bubble_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 31;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Bloom", R.drawable.icon_bloom_1, true, false));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 32;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rhyme", R.drawable.icon_rhyme_1, true, true));
        numberOfStyles = 1;
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        // Move, Flip and Rotate store each variant as its own FeatureItem with a distinct item id
        // and put the variant number, 1 to 4, in the sub item id. Items of one family share a
        // label and differ only by ids and drawable. In these blocks numberOfStyles is assigned
        // before the FeatureItem is created; the order has no effect, because the value is only
        // read by setNumberOfStyles further down.
        itemId = 33;
        // Move variant 1 gets a style count of 1, while every later Move, Flip and Rotate variant,
        // ids 34 to 44, gets 2.
        numberOfStyles = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 1;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Move", R.drawable.icon_move_1, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 34;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 2;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Move", R.drawable.icon_move_2, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 35;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 3;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Move", R.drawable.icon_move_3, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 36;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 4;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Move", R.drawable.icon_move_4, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        // Flip restarts the sub item id at 1. subItemId alone therefore does not identify an
        // entry; it must be paired with itemId, which still differs, running 37 to 40.
        itemId = 37;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 1;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Flip", R.drawable.icon_flip_1, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 38;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 2;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Flip", R.drawable.icon_flip_2, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 39;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 3;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Flip", R.drawable.icon_flip_3, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 40;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 4;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Flip", R.drawable.icon_flip_4, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        // Rotate follows the same scheme, with item ids 41 to 44 and sub item ids 1 to 4.
        itemId = 41;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 1;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rotate", R.drawable.icon_rotate_1, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 42;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 2;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rotate", R.drawable.icon_rotate_2, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 43;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 3;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rotate", R.drawable.icon_rotate_3, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);

        itemId = 44;
        numberOfStyles = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 4;
        // Last animation entry, id 44. Nothing in this class checks for repeated ids, so a new
        // animation appended after it needs an unused id chosen by hand, plus a setNumberOfStyles
        // call like the blocks above.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rotate", R.drawable.icon_rotate_4, true, true));
        featureItem.setNumberOfStyles(numberOfStyles);
        featureItems.add(featureItem);
    }

    /**
     * Builds 18 frame items, "None" plus Frame1 to Frame17, with contiguous ids 0 to 17, so id
     * equals index. Frame n uses id n and drawable frame n; for example, "Frame9" has id 9 and
     * uses R.drawable.frame9.
     */
    private void setupFrames() {
        itemId = 0;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", R.drawable.icon_none, false, false));
        featureItems.add(featureItem);

        itemId = 1;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Frame entries never set a style count and pass false for both boolean arguments, the
        // same as music and particles.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame1", R.drawable.frame1, false, false));
        featureItems.add(featureItem);

        itemId = 2;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame2", R.drawable.frame2, false, false));
        featureItems.add(featureItem);

        itemId = 3;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame3", R.drawable.frame3, false, false));
        featureItems.add(featureItem);

        itemId = 4;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame4", R.drawable.frame4, false, false));
        featureItems.add(featureItem);

        itemId = 5;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame5", R.drawable.frame5, false, false));
        featureItems.add(featureItem);

        itemId = 6;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame6", R.drawable.frame6, false, false));
        featureItems.add(featureItem);

        itemId = 7;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame7", R.drawable.frame7, false, false));
        featureItems.add(featureItem);

        itemId = 8;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame8", R.drawable.frame8, false, false));
        featureItems.add(featureItem);

        itemId = 9;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame9", R.drawable.frame9, false, false));
        featureItems.add(featureItem);

        itemId = 10;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame10", R.drawable.frame10, false, false));
        featureItems.add(featureItem);

        itemId = 11;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame11", R.drawable.frame11, false, false));
        featureItems.add(featureItem);

        itemId = 12;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame12", R.drawable.frame12, false, false));
        featureItems.add(featureItem);

        itemId = 13;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame13", R.drawable.frame13, false, false));
        featureItems.add(featureItem);

        itemId = 14;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame14", R.drawable.frame14, false, false));
        featureItems.add(featureItem);

        itemId = 15;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame15", R.drawable.frame15, false, false));
        featureItems.add(featureItem);

        itemId = 16;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame16", R.drawable.frame16, false, false));
        featureItems.add(featureItem);

        itemId = 17;
        featureItem = new FeatureItem(itemId);
        subItemId = 0;
        // Final frame, id 17. After this block featureItems holds 18 entries for this feature.
        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Frame17", R.drawable.frame17, false, false));
        featureItems.add(featureItem);
    }
}

/*
 * Maps a frame number to the list of contents that describes that frame. Numbers 1 through 20 each
 * give a list holding a single image-type FrameContent whose imageName is "frame", then the
 * number, then ".png". Any other number gives an empty list. Every call builds new objects, so a
 * caller may change the returned list and its entries without affecting later calls.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; all of its data comes from the switch in its one static method.
 */
public class FrameData {

    /**
     * frameNumber picks the case. Out-of-range values such as 0, 21 or a negative number match no
     * case and return the empty list instead of throwing.
     */
    public static List<FrameContent> getFrameContents(int frameNumber, int subId) {
        // Created before the switch so that a number matching no case still returns a non-null,
        // empty list instead of null.
        List<FrameContent> list = new ArrayList<>();

        // Every case has the same shape: create the content, mark it as an image, set the file
        // name, add it to the list, then break.
        switch (frameNumber) {
            // For example, frameNumber 1 yields one entry whose imageName is "frame1.png".
            case 1:
                FrameContent frameContent0 = new FrameContent();
                // IMAGE_TYPE is the only type this method assigns, so each returned entry is an
                // image entry.
                frameContent0.type = FrameContent.IMAGE_TYPE;
                // The file name is built from the same number as the case label, so frame N always
                // maps to "frameN.png".
                frameContent0.imageName = "frame1.png";
                list.add(frameContent0);
                // Without this break, control would fall into the next case and add a second entry
                // holding the next frame's image.
                break;
            case 2:
                FrameContent frameContent1 = new FrameContent();
                frameContent1.type = FrameContent.IMAGE_TYPE;
                frameContent1.imageName = "frame2.png";
                list.add(frameContent1);
                break;
            case 3:
                FrameContent frameContent2 = new FrameContent();
                frameContent2.type = FrameContent.IMAGE_TYPE;
                frameContent2.imageName = "frame3.png";
                list.add(frameContent2);
                break;
            case 4:
                FrameContent frameContent3 = new FrameContent();
                frameContent3.type = FrameContent.IMAGE_TYPE;
                frameContent3.imageName = "frame4.png";
                list.add(frameContent3);
                break;
            case 5:
                FrameContent frameContent4 = new FrameContent();
                frameContent4.type = FrameContent.IMAGE_TYPE;
                frameContent4.imageName = "frame5.png";
                list.add(frameContent4);
                break;
            case 6:
                FrameContent frameContent5 = new FrameContent();
                frameContent5.type = FrameContent.IMAGE_TYPE;
                frameContent5.imageName = "frame6.png";
                list.add(frameContent5);
                break;
            case 7:
                FrameContent frameContent6 = new FrameContent();
                frameContent6.type = FrameContent.IMAGE_TYPE;
                frameContent6.imageName = "frame7.png";
                list.add(frameContent6);
                break;
            case 8:
                FrameContent frameContent7 = new FrameContent();
                frameContent7.type = FrameContent.IMAGE_TYPE;
                frameContent7.imageName = "frame8.png";
                list.add(frameContent7);
                break;
            case 9:
                FrameContent frameContent8 = new FrameContent();
                frameContent8.type = FrameContent.IMAGE_TYPE;
                frameContent8.imageName = "frame9.png";
                list.add(frameContent8);
                break;
            case 10:
                FrameContent frameContent9 = new FrameContent();
                frameContent9.type = FrameContent.IMAGE_TYPE;
                frameContent9.imageName = "frame10.png";
                list.add(frameContent9);
                break;
            case 11:
                FrameContent frameContent10 = new FrameContent();
                frameContent10.type = FrameContent.IMAGE_TYPE;
                frameContent10.imageName = "frame11.png";
                list.add(frameContent10);
                break;
            case 12:
                FrameContent frameContent11 = new FrameContent();
                frameContent11.type = FrameContent.IMAGE_TYPE;
                frameContent11.imageName = "frame12.png";
                list.add(frameContent11);
                break;
            case 13:
                FrameContent frameContent12 = new FrameContent();
                frameContent12.type = FrameContent.IMAGE_TYPE;
                frameContent12.imageName = "frame13.png";
                list.add(frameContent12);
                break;
            case 14:
                FrameContent frameContent13 = new FrameContent();
                frameContent13.type = FrameContent.IMAGE_TYPE;
                frameContent13.imageName = "frame14.png";
                list.add(frameContent13);
                break;
            case 15:
                FrameContent frameContent14 = new FrameContent();
                frameContent14.type = FrameContent.IMAGE_TYPE;
                frameContent14.imageName = "frame15.png";
                list.add(frameContent14);
                break;
            case 16:
                FrameContent frameContent15 = new FrameContent();
                frameContent15.type = FrameContent.IMAGE_TYPE;
                frameContent15.imageName = "frame16.png";
                list.add(frameContent15);
                break;
            case 17:
                FrameContent frameContent16 = new FrameContent();
                frameContent16.type = FrameContent.IMAGE_TYPE;
                frameContent16.imageName = "frame17.png";
                list.add(frameContent16);
                break;
            case 18:
                FrameContent frameContent17 = new FrameContent();
                frameContent17.type = FrameContent.IMAGE_TYPE;
                frameContent17.imageName = "frame18.png";
                list.add(frameContent17);
                break;
            case 19:
                FrameContent frameContent18 = new FrameContent();
                frameContent18.type = FrameContent.IMAGE_TYPE;
                frameContent18.imageName = "frame19.png";
                list.add(frameContent18);
                break;
            // The highest number handled; frameNumber 20 yields "frame20.png", and 21 or above
            // yields an empty list.
            case 20:
                FrameContent frameContent19 = new FrameContent();
                frameContent19.type = FrameContent.IMAGE_TYPE;
                frameContent19.imageName = "frame20.png";
                list.add(frameContent19);
                break;
        }

        // The list holds one entry for frame numbers 1 to 20 and no entries for any other number.
        return list;
    }
}

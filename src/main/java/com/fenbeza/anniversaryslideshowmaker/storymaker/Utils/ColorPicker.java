/*
 * Maps an index within a palette type to a packed ARGB int. getColorWithAlpha picks red, green and
 * blue fractions in the 0–1 range from a switch on type and index, and colorForFloatValues
 * converts them and the alpha to 0–255 channels. Each channel starts at 1.0, so any case that
 * doesn't set a channel leaves it at 255. getColor is the opaque shortcut.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.graphics.Color;

public class ColorPicker {

    public static final int ID_SPECIAL_1 = -2;
    public static final int ID_SPECIAL_2 = -1;

    /**
     * Palette types read by getColorWithAlpha: type 1 selects among indices 0–25, and type 2 only
     * checks whether index is 0.
     */
    public static final int COLOR_TYPE_1 = 1;
    public static final int COLOR_TYPE_2 = 2;

    public static int getColor(int index, int type) {
        // Alpha 1.0 becomes round(255), which is 255, fully opaque.
        return getColorWithAlpha(index, type, 1.0f);
    }

    public static int getColorWithAlpha(int index, int type, float alpha) {
        // Because of these starting values, type 1 with index 0 or any index outside 1–25 returns
        // 255 for all three channels.
        double red = 1.0;
        double green = 1.0;
        double blue = 1.0;
        switch (type) {
            case COLOR_TYPE_1: {
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        red = 0.082;
                        green = 0.086;
                        blue = 0.075;
                        break;
                    // Example, index 2: round(0.306×255)=78, round(0.275×255)=70,
                    // round(0.898×255)=229.
                    case 2:
                        red = 0.306;
                        green = 0.275;
                        blue = 0.898;
                        break;
                    case 3:
                        red = 0.31;
                        green = 0.616;
                        blue = 0.91;
                        break;
                    case 4:
                        red = 0.8;
                        green = 0.82;
                        blue = 0.949;
                        break;
                    case 5:
                        red = 1.0;
                        green = 0.929;
                        blue = 0.855;
                        break;
                    case 6:
                        red = 0.741;
                        green = 0.357;
                        blue = 0.576;
                        break;
                    case 7:
                        red = 0.91;
                        green = 0.255;
                        blue = 0.922;
                        break;
                    case 8:
                        red = 0.655;
                        green = 0.576;
                        blue = 0.361;
                        break;
                    case 9:
                        red = 0.733;
                        green = 0.98;
                        blue = 0.18;
                        break;
                    case 10:
                        red = 0.984;
                        green = 0.812;
                        blue = 0.78;
                        break;
                    case 11:
                        red = 0.647;
                        green = 0.906;
                        blue = 0.141;
                        break;
                    case 12:
                        red = 1.0;
                        green = 0.98;
                        blue = 0.498;
                        break;
                    case 13:
                        red = 0.925;
                        green = 0.965;
                        blue = 0.922;
                        break;
                    case 14:
                        red = 0.478;
                        green = 0.333;
                        blue = 0.922;
                        break;
                    case 15:
                        red = 0.592;
                        green = 0.302;
                        blue = 0.922;
                        break;
                    case 16:
                        red = 0.773;
                        green = 0.337;
                        blue = 0.922;
                        break;
                    case 17:
                        red = 0.89;
                        green = 0.404;
                        blue = 0.961;
                        break;
                    case 18:
                        red = 0.518;
                        green = 0.98;
                        blue = 0.271;
                        break;
                    case 19:
                        red = 0.267;
                        green = 0.471;
                        blue = 0.189;
                        break;
                    case 20:
                        red = 0.235;
                        green = 0.58;
                        blue = 0.329;
                        break;
                    case 21:
                        red = 0.168;
                        green = 0.671;
                        blue = 0.518;
                        break;
                    case 22:
                        red = 0.176;
                        green = 0.169;
                        blue = 0.404;
                        break;
                    case 23:
                        red = 0.337;
                        green = 0.392;
                        blue = 0.31;
                        break;
                    case 24:
                        red = 0.576;
                        green = 0.608;
                        blue = 0.561;
                        break;
                    case 25:
                        red = 0.816;
                        green = 0.827;
                        blue = 0.808;
                        break;
                    default:
                        break;
                }
                break;
            }
            // Type 2 never sets red, so it stays 255. Only index 0 differs; every other index,
            // negatives included, gets green round(0.086×255)=22 and blue round(0.082×255)=21.
            case COLOR_TYPE_2: {
                if (index != 0) {
                    green = 0.086;
                    blue = 0.082;
                } else {
                    green = 0.98;
                    blue = 0.353;
                }
                break;
            }
            // Any type other than 1 or 2 ignores index and returns one fixed color: red 255, green
            // round(0.98×255)=250, blue round(0.922×255)=235.
            default:
                green = 0.98;
                blue = 0.922;
                break;
        }
        return colorForFloatValues(alpha, (float) red, (float) green, (float) blue);
    }

    /**
     * Each value, expected in 0–1, is scaled to 0–255 with Math.round, which rounds halves up:
     * alpha 0.5 gives round(127.5)=128.
     */
    private static int colorForFloatValues(float alpha, float red, float green, float blue) {
        return Color.argb(Math.round(alpha * 255),
                Math.round(red * 255),
                Math.round(green * 255),
                Math.round(blue * 255));
    }
}

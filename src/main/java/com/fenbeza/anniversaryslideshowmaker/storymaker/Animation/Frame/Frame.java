/*
 * Builds a decorative overlay of images and styled text labels inside a container, from layout
 * entries looked up by frame id and sub id. set must run first: it loads those entries and, in
 * entry order, one asset bitmap per image entry and one typeface per text entry. make then clears
 * the container and walks the same entries, using separate image and text counters to pick the
 * matching bitmap and typeface, and scales every design value by the container width over 640.
 * Text the user saved in the shared static map overrides any other source, and a listener hears
 * when a location entry is shown.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Frame {
    /**
     * Shared by every Frame; make builds its keys from frame id, sub id and entry index, and
     * clearUserSavedFrameTexts empties it.
     */
    public static HashMap<String, String> userSavedFrameTexts = new HashMap<>();

    private boolean showTextBorder = false, textEditable = false;

    private List<Typeface> fontList;
    private List<Bitmap> imageBitmapList;
    public List<FrameContent> frameContentList;
    public int frameId, subId;
    private String[] extraTexts;
    public Context context;
    private BitmapOperation bitmapOperation;
    private FrameListener listener;

    public Frame(Context context) {
        this.context = context;
        bitmapOperation = new BitmapOperation(context);
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public void setExtraTexts(String[] texts) {
        extraTexts = texts;
    }

    public void set(int frameId, int subId) {
        this.frameId = frameId;
        this.subId = subId;

        frameContentList = FrameData.getFrameContents(frameId, subId);
        imageBitmapList = new ArrayList<>();
        fontList = new ArrayList<>();

        for (int i = 0; i < frameContentList.size(); i++) {
            FrameContent frameContent = frameContentList.get(i);

            if (frameContent.type == FrameContent.IMAGE_TYPE) {
                imageBitmapList.add(bitmapOperation.getBitmapFromAsset("frames/images/" + frameContent.imageName));
            } else if (frameContent.type == FrameContent.TEXT_TYPE) {
                // A null style takes the plain typeface lookup; otherwise the boxed style is
                // unboxed for the styled lookup.
                if (frameContent.fontStyle == null) {
                    fontList.add(Typefaces.get(context, frameContent.fontName));
                } else {
                    fontList.add(Typefaces.get(context, frameContent.fontName, frameContent.fontStyle.intValue()));
                }
            }
        }
    }

    public void setTextEditable(boolean editable) {
        textEditable = editable;
    }

    public void setShowTextBorder(boolean show) {
        showTextBorder = show;
    }

    public void make(FrameLayout containerLayout) {
        // Uses the border flag and texts stored by the setters; the defaults are no border and no
        // texts.
        make(containerLayout, showTextBorder, extraTexts);
    }

    public void make(final FrameLayout containerLayout, boolean showBlinkingBorder, String[] texts) {
        containerLayout.setClipChildren(false);

        containerLayout.removeAllViews();

        // Design coordinates assume a frame 640 wide. Example: a 320 px container gives 0.5. A
        // container not yet laid out has width 0, so every size and position becomes 0.
        float sampleRatio = containerLayout.getWidth() / 640f;

        final List<Integer> editableTextViewIdList = new ArrayList<>();

        boolean setAutoPlaceFrame = false;

        int frameTextViewIndex = 0, frameImageViewIndex = 0;

        for (int i = 0; i < frameContentList.size(); i++) {
            final FrameContent frameContent = frameContentList.get(i);

            if (frameContent.type == FrameContent.IMAGE_TYPE) {
                FrameImageView frameImageView = new FrameImageView(context);
                containerLayout.addView(frameImageView);
                // The image list holds only image entries, so its own counter, not i, finds the
                // bitmap.
                frameImageView.setImageBitmap(imageBitmapList.get(frameImageViewIndex));
                frameImageViewIndex++;
            } else if (frameContent.type == FrameContent.TEXT_TYPE) {
                final TextViewForFrame textViewForFrame = new TextViewForFrame(context, containerLayout);

                // frame.right and frame.bottom are used as width and height, not as edges.
                // Example: frame (40, 100, 560, 80) at ratio 0.5 places the view at 20, 50 with a
                // size of 280 by 40.
                int width = Math.round(frameContent.frame.right * sampleRatio);
                int height = Math.round(frameContent.frame.bottom * sampleRatio);

                textViewForFrame.setFrame(frameContent.frame.left * sampleRatio,
                        frameContent.frame.top * sampleRatio, width, height);

                // texts are matched to text entries in order; a short or null array leaves later
                // entries with their stored text.
                if (texts != null && frameTextViewIndex < texts.length) {
                    frameContent.text = texts[frameTextViewIndex];
                }

                if (frameContent.autoTime) {
                    frameContent.text = Time.getTime(frameContent.timeFormat);
                    if (frameContent.fixedPreText != null) {
                        frameContent.text = frameContent.fixedPreText + " " + frameContent.text;
                    }
                }

                // A saved place replaces the text only if it has 1 to maxCharacter characters, but
                // the listener is notified either way.
                if (frameContent.autoPlace) {
                    String place = Place.getSavedPlace(context, frameContent.placeFormat);
                    if (place.length() > 0 && place.length() <= frameContent.maxCharacter) {
                        frameContent.text = place;
                    }
                    setAutoPlaceFrame = true;
                }

                // Example: frame 1, sub 2 and entry 3 give "frame_text123". A value saved under
                // this key wins over the given, time and place texts.
                final String textId = "frame_text" + frameId + "" + subId + "" + i;

                if (userSavedFrameTexts.containsKey(textId)) {
                    frameContent.text = userSavedFrameTexts.get(textId);
                }

                // Upper-casing comes last, so it also applies to user-saved text.
                if (frameContent.uppercase) {
                    frameContent.text = frameContent.text.toUpperCase();
                }

                textViewForFrame.setText(frameContent.text);

                textViewForFrame.setTypeface(fontList.get(frameTextViewIndex));

                int fontSize = Math.round(frameContent.fontSize * sampleRatio);
                textViewForFrame.setFontSize(fontSize);

                textViewForFrame.setTextColor(frameContent.textColor);

                textViewForFrame.setTextAlignment(frameContent.textAlignment);

                if (frameContent.rotation != null) {
                    textViewForFrame.setRotation(frameContent.rotation);
                }

                // No line settings means one line; a count alone caps the lines; any line spacing
                // leaves the maximum unchanged here.
                if (frameContent.lineCount == null && frameContent.lineSpace == null) {
                    textViewForFrame.setMaxLines(1);
                } else if (frameContent.lineCount != null && frameContent.lineSpace == null) {
                    textViewForFrame.setMaxLines(frameContent.lineCount);
                }

                if (frameContent.lineSpace != null) {
                    textViewForFrame.setLineSpacing(sampleRatio * frameContent.lineSpace);
                }

                if (frameContent.textBgColor != null) {
                    textViewForFrame.setTextBackgroundColor(frameContent.textBgColor);
                    textViewForFrame.setTextBackgroundExtraOutsideLength(10 * sampleRatio);
                }

                if (frameContent.textShadowColorWithAlpha != null && frameContent.textShadowOffset != null && frameContent.textShadowRadius != null) {
                    textViewForFrame.setShadow(frameContent.textShadowRadius * sampleRatio,
                            frameContent.textShadowOffset.x * sampleRatio,
                            frameContent.textShadowOffset.y * sampleRatio,
                            frameContent.textShadowColorWithAlpha);
                }

                if (frameContent.textBorderColor != null && frameContent.textBorderThickness != null) {
                    // The thickness is halved, scaled and negated: a thickness of 4 at ratio 0.5
                    // passes -1.
                    textViewForFrame.setTextBorder(frameContent.textBorderColor, -frameContent.textBorderThickness * sampleRatio * 0.5f);
                }

                TextPaint textPaint = textViewForFrame.frameTextView.getPaint();

                float textPaintLength = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

                // Pull the text in by the space the font's line height takes beyond the font size,
                // plus what the font size takes beyond the frame height
                float extraPadding = textPaintLength - fontSize;
                // Example: ascent -30 and descent 8 give 38; with a font of 30 and a height of 25
                // the extra is 8 plus 5, which is 13, and the padding is -7.
                if (fontSize > height)
                    extraPadding += (fontSize - height);
                if (extraPadding > 0)
                    textViewForFrame.setPadding(-Math.round(extraPadding / 2));

                if (textEditable && frameContent.editable) {
                    editableTextViewIdList.add(i);
                    // The tag is the entry index i, not the text counter.
                    textViewForFrame.frameTextView.setTag(i);
                    textViewForFrame.frameTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    if (showBlinkingBorder) {
                        // Posting defers the blink to a later turn of the UI thread's queue, after
                        // the current build of views.
                        containerLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                textViewForFrame.runBorderBlink();
                            }
                        });
                    }
                }
                frameTextViewIndex++;
            }
        }

        // Called once per make, however many place entries there are, and only when a listener is
        // set.
        if (setAutoPlaceFrame && listener != null) {
            listener.onFrameWithLocationSelected(frameId, subId);
        }
    }

    /**
     * Draws its bitmap stretched over its whole bounds; added to a FrameLayout without layout
     * params, it fills the container.
     */
    private class FrameImageView extends View {
        private RectF viewRect = new RectF();
        private Bitmap bitmap;
        private Paint paint = new Paint();

        FrameImageView(Context context) {
            super(context);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            viewRect.set(0f, 0f, getWidth(), getHeight());

            if (bitmap != null) {
                // A null source rect scales the whole bitmap into viewRect; nothing is drawn
                // before a bitmap is set.
                canvas.drawBitmap(bitmap, null, viewRect, paint);
            }
        }
    }

    public static void clearUserSavedFrameTexts() {
        if (userSavedFrameTexts != null) {
            userSavedFrameTexts.clear();
        }
    }

    public interface FrameListener {
        void onFrameWithLocationSelected(int frameId, int subId);
    }
}

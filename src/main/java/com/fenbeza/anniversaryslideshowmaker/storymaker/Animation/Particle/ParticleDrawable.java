/*
 * A LottieDrawable whose draw defers to the base class; ParticleView takes this type.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Particle;

import android.graphics.Canvas;

import com.airbnb.lottie.LottieDrawable;

public class ParticleDrawable extends LottieDrawable {

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}

/*
 * A TextView that, when inflated from XML, sets its typeface from the asset named by
 * GeneralValues.FontStyle. The styled attributes in ATTRS are obtained and recycled around that
 * call.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

	private static final int [] ATTRS = new int[] {
			android.R.attr.textSize,
			android.R.attr.text,
			android.R.attr.textColor
	};

	public MetaFont(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs);
	}

	public MetaFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs);
	}

	public MetaFont(Context context) {
		super(context);
		applyFont(null);
	}

	private void applyFont(AttributeSet attrs){

		// The code-only constructor passes null, so a MetaFont created in code keeps the default
		// typeface.
		if(attrs != null){

			TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);

			// A new Typeface is created from assets each time a view is constructed.
			Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),GeneralValues.FontStyle);
			this.setTypeface(typeFace);

			a.recycle();

		}

	}

}

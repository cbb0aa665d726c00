package com.calmezo.wmb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SAutoBgButton extends ImageButton {

	public SAutoBgButton(Context context) {
		super(context);
	}

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Replace the original background drawable (e.g. image) with a
		// LayerDrawable that
		// contains the original drawable.
		super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(d));
	}

	@Override
	public void setImageResource(int resid) {
		// The image resource is used as the background, wrapped so it gets the same pressed and
		// disabled effects.
		super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(
				getResources().getDrawable(resid)));
	}

	/**
	 * A single-layer drawable that tints itself dark grey while pressed and lowers its alpha while
	 * disabled.
	 */
	protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {

		// The color filter to apply when the button is pressed
		protected ColorFilter _pressedFilter = new LightingColorFilter(
				Color.DKGRAY, 1);

		// Alpha value when the button is disabled
		protected int _disabledAlpha = 100;

		public SAutoBgButtonBackgroundDrawable(Drawable d) {
			super(new Drawable[] { d });
		}

		@Override
		protected boolean onStateChange(int[] states) {
			boolean enabled = false;
			boolean pressed = false;

			for (int state : states) {
				if (state == android.R.attr.state_enabled)
					enabled = true;
				else if (state == android.R.attr.state_pressed)
					pressed = true;
			}

			// mutate() keeps the filter and alpha changes off other drawables sharing the same
			// constant state.
			mutate();
			setAlpha(255);
			if (enabled && pressed)
				setColorFilter(_pressedFilter);
			else if (!enabled) {
				setColorFilter(null);
				// Full alpha is set back above for every other state.
				setAlpha(_disabledAlpha);
			} else
				setColorFilter(null);

			invalidateSelf();

			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			// Must return true or onStateChange is never called.
			return true;
		}
	}
}

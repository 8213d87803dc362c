/*
 * Sets text sizes on text views and buttons. Each size is a base value from a fixed table of text
 * kinds, multiplied by a density the caller supplies.
 */
package com.ralverio.evolution.driveclub.android.helper;

import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

public class TextSizeAdjustHelper {
	
	public enum TextTypes {
		TITLE_TEXT(25),
		BB_TEXT_SIZE(16),
		TB_TEXT_SIZE(20);
		
		private float size;

		/**
		 * Base sizes are stored as floats so they can be multiplied by a fractional density.
		 */
		private TextTypes(float size) {
			this.size = size;
		}

		public float getSize() {
			return this.size;
		}
	}

	public static void adjustScreenSize(TextView textView, TextTypes size, float density) {
		// The product is passed in dip units; for TITLE_TEXT at density 2 it is 25 × 2 = 50.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.getSize() * density);
	}
	
	public static void adjustScreenSize(Button button, TextTypes size, float density) {
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.getSize() * density);
	}

}

/*
 * Accepts an edit only if the whole field would still parse as an integer between min and max
 * inclusive, whichever of the two is larger.
 */
package com.evdalio.wolf1834;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

	private int min, max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Rebuilds the field as it would look after the edit. Example: dest "12" with "3"
			// typed at dstart = dend = 2 gives "123".
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			// When start equals end the source adds no characters, so the current text is parsed
			// instead of the result.
			int input = Integer.parseInt(start == end ? dest.toString() : result);
			if (isInRange(min, max, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		// Returning "" drops the incoming text, while returning null above keeps it; empty or
		// non-numeric results such as "-" also reach here.
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// Puts the bounds in order first: isInRange(10, 5, 7) and isInRange(5, 10, 7) are both
		// true.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}

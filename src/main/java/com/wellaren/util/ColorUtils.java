/*
 * Picks a text colour that stands out on a given background.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils
{
	/**
	 * White for a dark colour, black for a light one, by the colour's perceived brightness.
	 */
	public static int getContrastColor(int color)
	{
		// The weights sum to 1000, so brightness runs from 0 to 255; #FFEB3B gives 220, so the
		// result is black.
		int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}

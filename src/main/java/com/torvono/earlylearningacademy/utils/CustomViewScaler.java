/*
 * Contract for views that set their height, width, size, padding and margins from integer sources
 * they scale, with one-, two- and four-value overloads.
 */
package com.torvono.earlylearningacademy.utils;

public interface CustomViewScaler {
	public void setScaledHeight(int source);
	public void setScaledWidth(int source);
	public void setScaledSize(int source1, int source2);
	// Padding
	public void setScaledPadding(int source);
	public void setScaledPadding(int source1, int source2);
	/**
	 * Takes one value per side, in the order left, top, right, bottom.
	 */
	public void setScaledPadding(int left, int top, int right, int bottom);
	// Margin
	public void setScaledMargin(int source);
	public void setScaledMargin(int source1, int source2);
	public void setScaledMargin(int left, int top, int right, int bottom);
}

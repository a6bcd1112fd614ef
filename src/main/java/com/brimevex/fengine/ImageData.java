package com.brimevex.fengine;

/**
 * Decoded image returned by JavaManager: one int per pixel, row by row.
 */
class ImageData {
	public int width;
	public int height;
	public int[] pixels;
}

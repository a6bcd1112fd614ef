package com.brimevex.fengine;

/**
 * Text measure returned by JavaManager.GetTextSize.
 */
class FSize {
	public int line;
	public int width;
	public int height;
}

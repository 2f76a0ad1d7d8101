/*
 * Mutable width and height pair, both 0 until set, with no unit or range enforced.
 */
package com.co.garridor.sdk.g;

/**
 * 화면(배너) 크기
 *
 */
public class ScreenSize {
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

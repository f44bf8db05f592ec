/*
 * Pairs an int icon with a title; the no-argument form leaves 0 and null.
 */
package com.torvivex.Objects;

public class Weather {
	public int icon;
	public String title;

	public Weather() {
		super();
	}

	public Weather(int icon, String title) {
		super();
		this.icon = icon;
		this.title = title;
	}
}

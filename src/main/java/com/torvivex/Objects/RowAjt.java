/*
 * Data for one settings row: a title, its description text and an image resource id, kept as
 * public fields.
 */
package com.torvivex.Objects;

public class RowAjt 
{
	public String title;
	public String description;
	public int image;

	public RowAjt(String title, String description, int image) 
	{
		this.title = title;
		this.description = description;
		this.image = image;
	}
}

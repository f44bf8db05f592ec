package com.torvivex.Objects;

/**
 * One entry of the call log or of the phone's contacts: a name and its number.
 */
public class ObjectLogCalls 
{
	private String name;
	private String number;

	public ObjectLogCalls(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}

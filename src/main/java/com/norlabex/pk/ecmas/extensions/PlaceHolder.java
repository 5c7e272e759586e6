package com.norlabex.pk.ecmas.extensions;

/**
 * A placeholder of a text, written between brackets: its name until it is expanded, then its
 * value.
 */
public class PlaceHolder {

	private String text;

	public PlaceHolder(String text) {
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}

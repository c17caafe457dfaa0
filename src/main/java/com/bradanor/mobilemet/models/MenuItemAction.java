/*
 * Parses a string array into a menu action: element 0 is the caption, element 1 the data, and an
 * optional element 2 equal to "email" marks it as email support. Otherwise the action is a URL.
 */
package com.bradanor.mobilemet.models;

public class MenuItemAction {
	public static final int URL = 0;
	public static final int EMAIL_SUPPORT = 1;

	private String caption;
	private String data;
	private int dataType;

	/**
	 * Needs at least two elements, or an ArrayIndexOutOfBoundsException is thrown. For example,
	 * {"Help", "x", "email"} gives EMAIL_SUPPORT and {"Help", "x"} gives URL.
	 */
	public MenuItemAction(String[] metaData) {
		this.caption = metaData[0];
		this.data = metaData[1];
		this.dataType = URL;

		if (metaData.length > 2) {
			if (metaData[2].equals("email")) {
				this.dataType = EMAIL_SUPPORT;
			}
		}
	}

	public String getCaption() {
		return caption;
	}

	public String getData() {
		return data;
	}

	public int getDataType() {
		return dataType;
	}

}

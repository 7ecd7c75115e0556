/*
 * Assigns fixed integer indices 1 to 25 to the columns of a crawled-page result row, from URL
 * address through redirect location, and maps each index to its display header with columnName.
 * Index 0 and anything past 25 have no constant and fall to the default header. The class holds
 * only static members and cannot be instantiated.
 */
package com.draberex.webcrawler.misc;

public class Constants {

	/**
	 * Indices run consecutively with no gaps, so a column added after REDIRECT_LOCATION would take
	 * 26 and, without its own case in columnName, be labelled "Unknown 26".
	 */
	public static final int URL_ADDRESS = 1;
	public static final int CONTENT = 2;
	public static final int STATUS_CODE = 3;
	public static final int STATUS_MESSAGE = 4;
	public static final int TITLE = 5;
	public static final int TITLE_LENGTH = 6;
	public static final int DESCRIPTION = 7;
	public static final int DESCRIPTION_LENGTH = 8;
	public static final int KEYWORDS = 9;
	public static final int KEYWORDS_LENGTH = 10;
	public static final int H1 = 11;
	public static final int H1_LENGTH = 12;
	public static final int H2 = 13;
	public static final int H2_LENGTH = 14;
	public static final int H3 = 15;
	public static final int H3_LENGTH = 16;
	public static final int META_ROBOTS = 17;
	public static final int META_REFRESH = 18;
	public static final int CANONICAL_URL = 19;
	public static final int SIZE = 20;
	public static final int OUT_INTERNAL_LINKS = 21;
	public static final int OUT_EXTERNAL_LINKS = 22;
	public static final int HASH = 23;
	public static final int LEVEL = 24;
	public static final int REDIRECT_LOCATION = 25;

	/**
	 * Returns the header text for a column index; for example columnName(STATUS_CODE), that is 3,
	 * gives "Status Code", while columnName(0) gives "Unknown 0".
	 */
	public static String columnName(final int x) {
		switch (x) {
			case URL_ADDRESS:
				return "Url Address";
			case CONTENT:
				return "Content";
			case STATUS_CODE:
				return "Status Code";
			// The header shortens STATUS_MESSAGE to just "Status".
			case STATUS_MESSAGE:
				return "Status";
			case TITLE:
				return "Title";
			case TITLE_LENGTH:
				return "Title Length";
			case DESCRIPTION:
				return "Meta Description";
			case DESCRIPTION_LENGTH:
				return "Description Length";
			case KEYWORDS:
				return "Meta Keywords";
			case KEYWORDS_LENGTH:
				return "Keywords Length";
			case H1:
				return "H1";
			case H1_LENGTH:
				return "H1 Length";
			case H2:
				return "H2";
			case H2_LENGTH:
				return "H2 Length";
			case H3:
				return "H3";
			case H3_LENGTH:
				return "H3 Length";
			case META_ROBOTS:
				return "Meta Robots";
			case META_REFRESH:
				return "Meta Refresh";
			case CANONICAL_URL:
				return "Canonical URL";
			case SIZE:
				return "Size";
			case OUT_INTERNAL_LINKS:
				return "Out Internal Links";
			case OUT_EXTERNAL_LINKS:
				return "Out External Links";
			case HASH:
				return "Hash";
			case LEVEL:
				return "Level";
			case REDIRECT_LOCATION:
				return "Redirect Location";
			// Unmatched indices still get a label carrying the number, so an unmapped column shows
			// up with a visible name rather than blank.
			default:
				return "Unknown " + x;
		}

	}

	/**
	 * Private so this holder of static members is never instantiated.
	 */
	private Constants() {

	}
}

/*
 * Holds the crawler's fixed lookup tables: the integer column ids 1 to 27 for the results table,
 * with a header name and a preferred pixel width for each, a colour array for inspection
 * severities, and a map from inspection codes to display labels. Every member is static and the
 * private constructor blocks instances, so callers use only the class itself.
 * getInspectionDescription reads INSPECTION_DESCRIPTION, which is filled once at class
 * initialisation by createInspectionDescription and is not changed afterwards by the code shown.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.inspections.InspectionListEntry;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

public class Constants {
	/**
	 * Column ids run without gaps from 1 to 27, so code can loop from FIRST_COLUMN to LAST_COLUMN
	 * and reach every column once; a new column needs a new id, an update to LAST_COLUMN and cases
	 * in both switch methods below.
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
	public static final int TOTAL_BROKEN_INTERNAL_LINKS = 22;
	public static final int OUT_EXTERNAL_LINKS = 23;
	public static final int TOTAL_BROKEN_EXTERNAL_LINKS = 24;
	public static final int HASH = 25;
	public static final int LEVEL = 26;
	public static final int REDIRECT_LOCATION = 27;

	public static final int FIRST_COLUMN = URL_ADDRESS;
	public static final int LAST_COLUMN = REDIRECT_LOCATION;

	/**
	 * Any id outside 1..27 is not an error; it yields "Unknown " plus the number, so 0 gives
	 * "Unknown 0".
	 */
	public static String getColumnName(int column) {
		switch (column) {
		case URL_ADDRESS:
			return "Url Address";
		case CONTENT:
			return "Content";
		case STATUS_CODE:
			return "Status Code";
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
			return "Total Internal Links";
		case TOTAL_BROKEN_INTERNAL_LINKS:
			return "Total Broken Internal Links";
		case OUT_EXTERNAL_LINKS:
			return "Total External Links";
		case TOTAL_BROKEN_EXTERNAL_LINKS:
			return "Total Broken External Links";
		case HASH:
			return "Hash";
		case LEVEL:
			return "Level";
		case REDIRECT_LOCATION:
			return "Redirect Location";
		default:
			return "Unknown " + column;
		}
	}

	/**
	 * Widths fall into four groups: 320 for the URL, 64 for counts, lengths and short codes, 256
	 * for long text fields, and 200 for everything else.
	 */
	public static int getPreferredColumnWidth(int column) {
		switch (column) {
		case URL_ADDRESS:
			return 320;
		case CONTENT:
		case STATUS_CODE:
		case STATUS_MESSAGE:
		case TITLE_LENGTH:
		case DESCRIPTION_LENGTH:
		case KEYWORDS_LENGTH:
		case H1_LENGTH:
		case H2_LENGTH:
		case H3_LENGTH:
		case SIZE:
		case OUT_INTERNAL_LINKS:
		case TOTAL_BROKEN_INTERNAL_LINKS:
		case OUT_EXTERNAL_LINKS:
		case TOTAL_BROKEN_EXTERNAL_LINKS:
		case HASH:
		case LEVEL:
			return 64;
		case TITLE:
		case DESCRIPTION:
		case KEYWORDS:
		case CANONICAL_URL:
			return 256;
		// The 200 fallback also covers real columns with no case of their own: H1, H2, H3,
		// META_ROBOTS, META_REFRESH and REDIRECT_LOCATION, plus any id outside the range.
		default:
			return 200;
		}
	}

	/**
	 * Colors for inspection severities.
	 */
	public static final Color[] SEVERITY_COLORS = { Color.RED, Color.ORANGE, Color.BLUE, Color.GREEN };

	/**
	 * Return an inspection description by its <code>code</code>.
	 * 
	 * @param entry the inspection.
	 * @return a corresponding description.
	 */
	public static String getInspectionDescription(InspectionListEntry entry) {
		// A null entry stands for the unfiltered view and is labelled the same as the
		// "info.url.all" code.
		if (entry == null) {
			return "All URLs";
		} else {
			String desc = INSPECTION_DESCRIPTION.get(entry.code);
			// A code with no mapped label is shown as the raw code, so "title.missing" gives
			// "Title Is Missing" while an unmapped "foo.bar" gives "foo.bar".
			if (desc == null) {
				return entry.code;
			} else {
				return desc;
			}
		}
	}

	/** Description for inspection codes. */
	private static final Map<String, String> INSPECTION_DESCRIPTION = createInspectionDescription();

	
	/**
	 * Create map with descriptions for inspections.
	 * 
	 * @return a map.
	 */
	private static Map<String, String> createInspectionDescription() {
		// Insertion order is kept, so iterating the map lists codes in the order they are put
		// here.
		Map<String, String> m = new LinkedHashMap<>();
		m.put("links.broken", "Broken Links");
		m.put("title.duplicate", "Title Duplicate");
		m.put("page.duplicate", "Page Duplicate");
		m.put("meta.description.duplicate", "Meta Description Duplicate");
		m.put("h1.missing", "No H1 Header");
		m.put("status.error", "HTTP 404 Not Found");
		m.put("status.302", "HTTP 302 Found / Redirect");
		m.put("status.301", "HTTP 301 Moved Permanently / Redirect");
		m.put("status.timeout", "HTTP Timeout");
		m.put("blocked.meta_robots", "Blocked Meta Robots");
		m.put("blocked.xrobots", "Blocked Xrobots");
		m.put("meta.description.missing", "Meta Description Missing");
		m.put("meta.keywords.present", "Meta Keywords Present");
		m.put("meta.description.too_long", "Meta Description Is Too Long");
		m.put("blocked.robots_txt", "Robots.txt Is Blocked/Not Available");
		m.put("page.iframe", "IFrame");
		m.put("page.rel_canonical_same", "Canonical Same");
		m.put("page.rel_canonical_different", "Canonical Different");
		m.put("title.too_long", "Title Is Too Long");
		m.put("title.too_short", "Title Is Too Short");
		m.put("title.missing", "Title Is Missing");
		m.put("info.url.all", "All URLs");
		m.put("info.url.sitemap.in", "URLs In Sitemaps");
		m.put("info.url.sitemap.not", "URLs Not In Sitemaps");
		return m;
	}
	
	private Constants() { 
		// instance prohibited
	}
}

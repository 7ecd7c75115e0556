package com.draberex.webcrawler.misc;

/**
 * Severity of an inspection marker.
 */
public enum Severity {
	/**
	 * Robots.txt fetch failures are reported with ERROR.
	 */
	ERROR,
	WARNING,
	TO_NOTE
}

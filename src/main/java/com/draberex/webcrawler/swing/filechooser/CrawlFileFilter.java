/*
 * Accepts directories and any file whose lowercased name ends with ".crawl", so folders stay
 * browsable in a file chooser; one shared instance is returned by getInstance.
 */
package com.draberex.webcrawler.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class CrawlFileFilter extends FileFilter {
	
	public static final String CRAWL_EXTENSION = ".crawl";

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		// Lowercasing makes the match case-insensitive, so "Site.CRAWL" is accepted.
		String fileName = f.getName().toLowerCase();

		return fileName.endsWith(CRAWL_EXTENSION);
	}

	@Override
	public String getDescription() {
		return new StringBuilder("SEO Web Crawler files (").append(CRAWL_EXTENSION).
				append(")").toString();
	}
	
	private static final CrawlFileFilter instance = new CrawlFileFilter();
	
	public static CrawlFileFilter getInstance() {
		return instance;
	}
	
}

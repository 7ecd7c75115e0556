/*
 * Limits a Swing file chooser to folders and to files ending in .csv in any letter case, with one
 * shared filter handed out by getInstance.
 */
package com.draberex.webcrawler.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class CSVFileFilter extends FileFilter {
	
	public static final String CSV_EXTENSION = ".csv";

	@Override
	public boolean accept(File f) {
		// Directories always pass so the user can still navigate into folders.
		if (f.isDirectory()) {
			return true;
		}
		// Lower-casing first makes "REPORT.CSV" match as well as "report.csv".
		return f.getName().toLowerCase().endsWith(CSV_EXTENSION);
	}

	@Override
	public String getDescription() {
		return new StringBuilder("Comma separated values (").append(CSV_EXTENSION).
				append(")").toString();
	}
	
	/**
	 * One filter instance, built when the class loads and returned by getInstance each time.
	 */
	private static final CSVFileFilter instance = new CSVFileFilter();
	
	public static CSVFileFilter getInstance() {
		return instance;
	}
	
}

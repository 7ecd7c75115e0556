/*
 * Limits a Swing file chooser to folders and to files ending in .xls in any letter case, with one
 * shared filter handed out by getInstance.
 */
package com.draberex.webcrawler.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class XLSFileFilter extends FileFilter {
	
	public static final String XLS_EXTENSION = ".xls";

	@Override
	public boolean accept(File f) {
		// Directories always pass so the user can still navigate into folders.
		if (f.isDirectory()) {
			return true;
		}
		// Lower-casing first lets "Book.XLS" match, while "book.xlsx" does not, since it ends in
		// "x".
		return f.getName().toLowerCase().endsWith(XLS_EXTENSION);
	}

	@Override
	public String getDescription() {
		return new StringBuilder("Excel workbooks (").append(XLS_EXTENSION).
				append(")").toString();
	}
	
	/**
	 * One filter instance, built when the class loads and returned by getInstance each time.
	 */
	private static final XLSFileFilter instance = new XLSFileFilter();
	
	public static XLSFileFilter getInstance() {
		return instance;
	}
	
}

/*
 * A file chooser filter for JSON files, shared through one instance.
 */
package com.draberex.webcrawler.misc;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Directories are always accepted so the chooser can navigate. Files match the extension
 * case-insensitively.
 */
public class JsonFileFilter extends FileFilter {
  public static final String JSON_EXTENSION = ".json";

  @Override
  public boolean accept(File file) {
    if (file.isDirectory()) {
      return true;
    }
    // Lower-casing first lets "Crawl.JSON" pass as well as "crawl.json".
    return file.getName().toLowerCase().endsWith(JSON_EXTENSION);
  }

  @Override
  public String getDescription() {
    // Yields the label "JSON files (.json)".
    return new StringBuilder("JSON files (").append(JSON_EXTENSION).append(")").toString();
  }

  /**
   * One stateless instance serves every chooser.
   */
  private static final JsonFileFilter instance = new JsonFileFilter();

  public static JsonFileFilter getInstance() {
    return instance;
  }
}

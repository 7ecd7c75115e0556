/*
 * Limits a Swing file chooser to folders and files ending in ".crawl", matched without regard to
 * case, and exposes one shared filter through getInstance.
 */
package com.draberex.webcrawler.misc;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CrawlFileFilter extends FileFilter {
  public static final String CRAWL_EXTENSION = ".crawl";

  @Override
  public boolean accept(File file) {
    // Folders pass so the user can still browse into them.
    if (file.isDirectory()) {
      return true;
    }
    // Lowercasing first lets "Site.CRAWL" match as well as "site.crawl".
    String fileName = file.getName().toLowerCase();
    return fileName.endsWith(CRAWL_EXTENSION);
  }

  @Override
  public String getDescription() {
    return new StringBuilder("SEO Web Crawler files (").append(CRAWL_EXTENSION).append(")")
        .toString();
  }

  private static final CrawlFileFilter instance = new CrawlFileFilter();

  public static CrawlFileFilter getInstance() {
    return instance;
  }


}

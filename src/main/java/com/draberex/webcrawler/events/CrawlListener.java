/*
 * Callbacks for crawl stages finishing (robots, sitemaps, crawl) and for scraper start, completion
 * and error; only the stage and error callbacks receive a CrawlEvent.
 */
package com.draberex.webcrawler.events;

public interface CrawlListener {
    public void robotsCompleted(CrawlEvent event);
    public void sitemapsCompleted(CrawlEvent event);
    public void crawlCompleted(CrawlEvent event);

	void scraperStarted();

	void scraperCompleted(boolean forced);

	void scraperError(CrawlEvent e, String message);
}

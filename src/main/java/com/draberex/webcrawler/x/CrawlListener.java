/*
 * Callbacks for crawl start, each task's completion or error, and crawl end.
 */
package com.draberex.webcrawler.x;

public interface CrawlListener {

    public void crawlerStarted();

        public void crawlTaskCompleted(CrawlEvent event);

            public void crawlerCompleted(boolean stopped);

            public void crawlTaskError(CrawlEvent event, String error);
}

/*
 * Crawls the small site, then lists the stored crawl, crawls again from it and deletes it. Passing
 * the stored CrawlInfo to startCrawling replays the saved pages, checked by the server's hit count
 * staying the same. clearStoredCrawls runs first so the stored list holds only this crawl.
 */
package com.draberex.webcrawler;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Recent Crawls: the stored crawls with their status, continuing one, deleting one.
 */
class StoredCrawlTest {

    @Test
    void storedCrawlIsListedReplayedAndDeleted() throws Exception {
        // Clears older stored crawls so the list below holds exactly one.
        Crawls.clearStoredCrawls();
        try (TestSite site = TestSite.small()) {
            Model model = Crawls.model();
            Crawls.crawl(model, null, site.url("/"));

            List<Model.CrawlInfo> all = model.getAllCrawlingInfo();
            assertEquals(1, all.size());
            Model.CrawlInfo info = all.get(0);
            assertEquals(6, info.status.fetched);
            // Nothing is left to fetch: all six pages were fetched.
            assertEquals(0, info.status.candidates);

            int hits = site.hits.get();
            // Passing the stored info makes the crawl start from the saved pages.
            Crawls replay = Crawls.crawl(model, info, site.url("/"));
            assertFalse(replay.interrupted);
            // The hit count is unchanged, so no request reached the server during the replay.
            assertEquals(hits, site.hits.get(), "stored pages are not fetched again");
            assertEquals(6, model.getResultList().size());
            // The page without a title, c.html, matches title.missing in the replayed results too.
            assertEquals(1, CrawlTest.pages(model, "title.missing"));

            assertTrue(model.deleteCrawling(info));
            // After deleting, no stored crawl is listed.
            assertTrue(model.getAllCrawlingInfo().isEmpty());
        }
    }
}

/*
 * Drives stopCrawling and pauseCrawling on a running Model, as the window's buttons do, with a
 * Crawls listener waiting on latches for the events. Slow test sites keep a crawl running long
 * enough to stop or pause it at a chosen phase: during page fetching, during the robots and
 * sitemap phase, and before completion. Results are checked in the stored crawl status and in the
 * Model's result list.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.CrawlStatus;
import com.draberex.webcrawler.io.SaveLoad;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Stop, Pause and Resume of a running crawl, as the window's buttons call them.
 */
class StopPauseTest {

    @Test
    void stoppedCrawlEndsInterruptedAndStaysIncomplete() throws Exception {
        // No older stored crawl is left, so get(0) below is this crawl.
        Crawls.clearStoredCrawls();
        // Sixty pages of 300 ms each: the crawl is far from done when stopped.
        try (TestSite site = TestSite.slow(60, 300)) {
            Model model = Crawls.model();
            Crawls crawl = new Crawls();
            model.addListener(crawl);
            model.startCrawling(null, site.url("/"));
            // Waits until the first slow page completes, so the stop falls in the middle of a
            // batch.
            assertTrue(crawl.slowPage.await(30, TimeUnit.SECONDS));
            model.stopCrawling();
            assertTrue(crawl.completed.await(5, TimeUnit.SECONDS), "stop ends the batch in flight");
            assertTrue(crawl.interrupted);

            // The status stored with the crawl accounts for every page: with the start page and 60
            // slow pages, fetched plus candidates is 61 and fetched stays below that.
            CrawlStatus status = SaveLoad.loadCrawlStatus(SaveLoad.getCrawlStatusFile(model.getCrawlingInfo(site.url("/")).get(0).dir));
            assertTrue(status.fetched < 61);
            assertEquals(61, status.fetched + status.candidates);
        }
    }

    @Test
    void stopDuringRobotsPhaseCrawlsNoPages() throws Exception {
        try (TestSite site = TestSite.slow(3, 0)) {
            // A sitemap under /slow/ makes the robots and sitemap phase wait on a slow answer.
            site.page("/robots.txt", "User-agent: *\nDisallow:\nSitemap: " + site.url("/slow/sitemap.xml") + "\n");
            // Set after creation so only the sitemap and pages under /slow/ take a full second.
            site.slowMillis = 1000;
            Model model = Crawls.model();
            Crawls crawl = new Crawls();
            model.addListener(crawl);
            // startCrawling runs on its own thread so the test thread is free to stop while the
            // sitemap request is held.
            new Thread(() -> model.startCrawling(null, site.url("/"))).start();
            // Half a second lands inside the one-second sitemap answer.
            Thread.sleep(500);
            model.stopCrawling();
            crawl.await();
            assertTrue(crawl.interrupted);
            // Stopped in that phase, no page reaches the result list.
            assertEquals(0, model.getResultList().size());
        }
    }

    @Test
    void pausedCrawlResumesToCompletion() throws Exception {
        try (TestSite site = TestSite.slow(5, 100)) {
            Model model = Crawls.model();
            Crawls crawl = new Crawls();
            model.addListener(crawl);
            model.startCrawling(null, site.url("/"));
            // True for a pause; the paused event follows on the listener.
            assertTrue(model.pauseCrawling());
            assertTrue(crawl.paused.await(30, TimeUnit.SECONDS));
            // The second call returns false and resumes the crawl, which then runs to completion.
            assertFalse(model.pauseCrawling());
            crawl.await();
            assertFalse(crawl.interrupted);
            // Six results: the start page and its five slow pages.
            assertEquals(6, model.getResultList().size());
        }
    }
}

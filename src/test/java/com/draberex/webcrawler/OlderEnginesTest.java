/*
 * Runs the two older crawlers, each with its own listener type, over local test sites. start() and
 * startScraper() return only once the crawl has ended, so each test asserts on the results right
 * after the call. project() builds the ProjectBean both need, and the listeners record page
 * completions in concurrent sets because page workers call them from their own threads. The last
 * test sets the crawler's public stop flag from inside a page callback and counts how often the
 * end is reported.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.events.CrawlEvent;
import com.draberex.webcrawler.events.CrawlListener;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The two older engines crawl the test site page by page through their page workers.
 */
class OlderEnginesTest {

    /**
     * Default config, the site root as the URL and a fresh inspector; the crawler writes its
     * results into this project.
     */
    static ProjectBean project(TestSite site) {
        ProjectBean project = new ProjectBean();
        project.setConfig(new ConfigBean());
        project.setSiteURL(site.url("/"));
        project.setInspector(new InspectorBean());
        return project;
    }

    @Test
    void crawlerOfModelsOldSchoolBranchCrawlsTheSite() throws Exception {
        try (TestSite site = TestSite.small()) {
            // A concurrent set, as page workers may call crawlTaskCompleted at the same time.
            Set<String> completed = ConcurrentHashMap.newKeySet();
            // Starts true so assertFalse proves crawlerCompleted ran and reported no interruption.
            boolean[] stopped = { true };
            com.draberex.webcrawler.x.Crawler crawler = new com.draberex.webcrawler.x.Crawler(project(site),
                new com.draberex.webcrawler.x.CrawlListener() {
                    public void crawlerStarted() {
                    }

                    public void crawlTaskCompleted(com.draberex.webcrawler.x.CrawlEvent event) {
                        completed.add(event.bean.getUrlAddress());
                    }

                    public void crawlerCompleted(boolean interrupted) {
                        stopped[0] = interrupted;
                    }

                    public void crawlTaskError(com.draberex.webcrawler.x.CrawlEvent event, String error) {
                    }
                });
            // Returns when the crawl has ended; no latch is needed before the assertions.
            crawler.start();
            assertFalse(stopped[0]);
            assertEquals(6, completed.size());
            assertEquals(6, crawler.mapResult.size());
            // Home has incoming links, from a.html's link back to the root.
            assertTrue(crawler.mapResult.get(site.url("/")).getIncomingLinks().size() > 0);
        }
    }

    @Test
    void crawlerOfTheOlderWindowCrawlsTheSite() throws Exception {
        try (TestSite site = TestSite.small()) {
            Set<String> completed = ConcurrentHashMap.newKeySet();
            boolean[] forced = { true };
            ProjectBean project = project(site);
            Crawler crawler = new Crawler(project, new CrawlListener() {
                public void robotsCompleted(CrawlEvent event) {
                }

                public void sitemapsCompleted(CrawlEvent event) {
                }

                public void crawlCompleted(CrawlEvent event) {
                    completed.add(event.getBean().getUrlAddress());
                }

                public void scraperStarted() {
                }

                public void scraperCompleted(boolean interrupted) {
                    forced[0] = interrupted;
                }

                public void scraperError(CrawlEvent e, String message) {
                }
            });
            crawler.startScraper();
            assertFalse(forced[0]);
            assertEquals(6, completed.size());
            assertEquals(6, project.mapResult.size());
            // counter ends equal to the six pages completed.
            assertEquals(6, crawler.counter.get());
            assertTrue(project.mapResult.get(site.url("/")).getIncomingLinks().size() > 0);
        }
    }

    @Test
    void crawlerOfTheOlderWindowStoresTheCodesOfExternalLinksWhenSetTo() throws Exception {
        try (TestSite site = new TestSite()) {
            // The same server under the name localhost counts as another host; the /missing prefix
            // makes it answer 404.
            String external = site.url("/missing-elsewhere.html").replace("127.0.0.1", "localhost");
            site.page("/", TestSite.html("Home page with an external link", "", "<a href=\"" + external + "\">Gone</a>"));
            ProjectBean project = project(site);
            // With external codes on, the crawler requests external links to record their status.
            project.getConfig().setExternalCodes(true);
            new Crawler(project, new CrawlListener() {
                public void robotsCompleted(CrawlEvent event) {
                }

                public void sitemapsCompleted(CrawlEvent event) {
                }

                public void crawlCompleted(CrawlEvent event) {
                }

                public void scraperStarted() {
                }

                public void scraperCompleted(boolean interrupted) {
                }

                public void scraperError(CrawlEvent e, String message) {
                }
            }).startScraper();
            ResultBean home = project.mapResult.get(site.url("/"));
            // The external link is the page's only link, so it is the first outgoing anchor.
            AnchorBean anchor = home.getOutgoingLinks().get(0);
            assertEquals(external, anchor.getTo());
            assertEquals(404, anchor.getResponseCode());
            // The 404 of the external link is counted as one broken external link on home.
            assertEquals(1, home.getColumn(Constants.TOTAL_BROKEN_EXTERNAL_LINKS));
        }
    }

    @Test
    void crawlerOfTheOlderWindowReportsAStopOnce() throws Exception {
        // Twenty pages of 200 ms each keep the crawl running when the first page completes.
        try (TestSite site = TestSite.slow(20, 200)) {
            AtomicInteger ends = new AtomicInteger();
            // A one-element array lets the listener reach the crawler it is passed to.
            Crawler[] crawler = new Crawler[1];
            crawler[0] = new Crawler(project(site), new CrawlListener() {
                public void robotsCompleted(CrawlEvent event) {
                }

                public void sitemapsCompleted(CrawlEvent event) {
                }

                public void crawlCompleted(CrawlEvent event) {
                    // Set on every completed page, so stop is raised many times while workers
                    // finish.
                    crawler[0].stop = true;
                }

                public void scraperStarted() {
                }

                public void scraperCompleted(boolean interrupted) {
                    assertTrue(interrupted);
                    // Counts how many times the end is reported.
                    ends.incrementAndGet();
                }

                public void scraperError(CrawlEvent e, String message) {
                }
            });
            crawler[0].startScraper();
            // Exactly one end, however many times stop was set.
            assertEquals(1, ends.get());
        }
    }
}

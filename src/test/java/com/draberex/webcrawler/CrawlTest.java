/*
 * Drives whole crawls of local test sites through the Crawls helper and then checks what Model
 * holds. The two static helpers read Model's inspection list by code: pages counts the URLs under
 * one code and urls gathers their addresses. Each test opens its own TestSite in
 * try-with-resources, so the site is closed even when an assertion fails. Only the first test
 * clears stored crawls before crawling, since it later reads the saved crawl back from disk.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.CrawlStatus;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.inspections.InspectionListEntry;
import com.draberex.webcrawler.io.SaveLoad;
import com.draberex.webcrawler.x.CrawlEvent;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A crawl through Model as the window starts it: robots.txt, sitemaps, pages, inspections,
 * incoming links and the stored crawl.
 */
class CrawlTest {

    /**
     * Takes the first entry with the code, and gives 0 when none has it, so a missing inspection
     * and an empty one look the same.
     */
    static int pages(Model model, String code) {
        for (InspectionListEntry entry : model.getInspectionList()) {
            if (entry.code.equals(code)) {
                return entry.urls.size();
            }
        }
        return 0;
    }

    /**
     * Unlike pages, this merges every entry with the code, and the set drops repeated addresses.
     */
    static Set<String> urls(Model model, String code) {
        Set<String> urls = new HashSet<>();
        for (InspectionListEntry entry : model.getInspectionList()) {
            if (entry.code.equals(code)) {
                entry.urls.forEach(bean -> urls.add(bean.getUrlAddress()));
            }
        }
        return urls;
    }

    @Test
    void crawlsSiteAndReportsItsFindings() throws Exception {
        Crawls.clearStoredCrawls();
        try (TestSite site = TestSite.small()) {
            Model model = Crawls.model();
            Crawls crawl = Crawls.crawl(model, null, site.url("/"));

            assertFalse(crawl.interrupted);
            // The list must match exactly: robots.txt first, then sitemaps, then completion, and
            // nothing else.
            assertEquals(List.of("robots", "sitemaps", "completed"), crawl.events);
            assertEquals(6, model.getResultList().size());

            // The 2 pages listed in the sitemap plus the 4 that are not make up the 6 results.
            assertEquals(6, pages(model, "info.url.all"));
            assertEquals(2, pages(model, "info.url.sitemap.in"));
            assertEquals(4, pages(model, "info.url.sitemap.not"));
            assertEquals(Set.of(site.url("/a.html"), site.url("/b.html")), urls(model, "title.duplicate"));
            assertEquals(2, pages(model, "title.duplicate"));
            // Only the counts are checked here; the page and description duplicates are not named.
            assertEquals(2, pages(model, "page.duplicate"));
            assertEquals(2, pages(model, "meta.description.duplicate"));
            assertEquals(Set.of(site.url("/c.html")), urls(model, "title.missing"));
            assertEquals(Set.of(site.url("/private.html")), urls(model, "blocked.robots_txt"));
            assertEquals(Set.of(site.url("/missing.html")), urls(model, "status.error"));
            // The broken-link inspection names the page that holds the link, the home page, while
            // the missing target itself falls under status.error.
            assertEquals(Set.of(site.url("/")), urls(model, "links.broken"));

            ResultBean home = model.getResultBean(site.url("/"));
            @SuppressWarnings("unchecked")
            List<AnchorBean> broken = (List<AnchorBean>) model.getAttachment(home, "links.broken");
            // The one broken anchor on the home page points at missing.html, matching its single
            // broken internal link below.
            assertEquals(site.url("/missing.html"), broken.get(0).getTo());
            assertEquals(1, home.getColumn(Constants.TOTAL_BROKEN_INTERNAL_LINKS));
            // The home page has one external link, none of them broken, and as the start URL it
            // sits at level 0.
            assertEquals(1, home.getColumn(Constants.OUT_EXTERNAL_LINKS));
            assertEquals(0, home.getColumn(Constants.TOTAL_BROKEN_EXTERNAL_LINKS));
            assertEquals(0, home.getColumn(Constants.LEVEL));

            // Incoming links: the sitemap and the page a.html link to the home page.
            Set<String> from = new HashSet<>();
            // An anchor that came from the sitemap reports the literal "Sitemap" as its source
            // rather than a URL.
            home.getIncomingLinks().forEach(a -> from.add(a.getFrom()));
            assertEquals(Set.of("Sitemap", site.url("/a.html")), from);

            // The stored crawl for the start URL is read back from its directory on disk.
            Model.CrawlInfo info = model.getCrawlingInfo(site.url("/")).get(0);
            CrawlStatus status = SaveLoad.loadCrawlStatus(SaveLoad.getCrawlStatusFile(info.dir));
            // All 6 pages are stored as fetched, with no candidates left waiting.
            assertEquals(6, status.fetched);
            assertEquals(0, status.candidates);
            // At least one .zip file and a sitemap.json must be written into the crawl's
            // directory.
            File[] zips = info.dir.listFiles((dir, name) -> name.endsWith(".zip"));
            assertNotNull(zips);
            assertTrue(zips.length > 0);
            assertTrue(new File(info.dir, "sitemap.json").isFile());
        }
    }

    @Test
    void siteIsCrawledWithSubdomainsOnAndWithAnUnknownUserAgent() throws Exception {
        try (TestSite site = TestSite.slow(2, 0)) {
            Model model = Crawls.model();
            // With subdomains on, this site still yields three results.
            model.getConfig().setCrawlSubdomains(true);
            Crawls.crawl(model, null, site.url("/"));
            assertEquals(3, model.getResultList().size());

            model = Crawls.model();
            // A user agent that names no browser falls back to the default browser, so the same
            // three pages are crawled.
            model.getConfig().setUserAgent("NO_SUCH_BROWSER");
            Crawls.crawl(model, null, site.url("/"));
            assertEquals(3, model.getResultList().size());
        }
    }

    @Test
    void crawlIsReportedCompleteOnlyAfterEveryPageIsHandled() throws Exception {
        try (TestSite site = TestSite.slow(2, 0)) {
            Model model = Crawls.model();
            // Events are added from the listener while the crawl runs; a copy-on-write list lets
            // several threads add without locking.
            List<String> events = new CopyOnWriteArrayList<>();
            AtomicBoolean first = new AtomicBoolean(true);
            model.addListener(new Model.ListenerAdapter() {
                // The first of the two pages that the start page links to is handled slowly.
                @Override
                public void crawlTaskCompleted(CrawlEvent event, boolean error, int executed, int submitted) {
                    // getAndSet lets only one callback sleep, even when pages finish on different
                    // threads.
                    if (event.url.contains("/slow/") && first.getAndSet(false)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignore) {
                        }
                    }
                    events.add("page");
                }

                @Override
                public void crawlerCompleted(boolean interrupted, int executed, int submitted) {
                    events.add("completed");
                }
            });
            Crawls.crawl(model, null, site.url("/"));
            // Exactly three page events and then one completion; had completion been reported
            // while the slow page was still in its callback, "completed" would appear earlier.
            assertEquals(List.of("page", "page", "page", "completed"), events);
        }
    }

    @Test
    void crawlEndsWhenRobotsTxtNamesNoSitemap() throws Exception {
        try (TestSite site = TestSite.slow(2, 0)) {
            Model model = Crawls.model();
            Crawls crawl = Crawls.crawl(model, null, site.url("/"));
            // Even when robots.txt names no sitemap, the sitemaps step is still reported and the
            // crawl ends with three results.
            assertEquals(List.of("robots", "sitemaps", "completed"), crawl.events);
            assertEquals(3, model.getResultList().size());
        }
    }
}

/*
 * Runs three crawl engines against a local TestSite and checks what each reaches. The Prototype
 * listener turns the prototype's callbacks, which arrive from crawler threads, into latches the
 * test thread waits on, and can pause the crawl from inside a page callback. prototype() wraps
 * start, wait and release into one call that returns the page map handed over at completion. The
 * robots-rules test calls LinkLinkCrawler.processResult directly on hand-built beans, so it needs
 * no server.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.crawler.LinkCrawlerPrototype;
import com.draberex.webcrawler.crawler.LinkLinkCrawler;
import com.draberex.webcrawler.crawler.RobotsSiteMapCrawler;

import crawlercommons.robots.BaseRobotRules;
import crawlercommons.robots.SimpleRobotRulesParser;
import crawlercommons.sitemaps.AbstractSiteMap;
import crawlercommons.sitemaps.SiteMapURL;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engines behind the demo mains crawl the test site.
 */
class DemoEnginesTest {

    /** The prototype's listener; pausePage pauses the crawl once that page completes. */
    static final class Prototype implements LinkCrawlerPrototype.IListener {
        final LinkCrawlerPrototype crawler;
        final String pausePage;
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set on the crawler's thread in crawlerCompleted and read by the test thread only after
         * done has been counted down.
         */
        volatile Map<String, ResultBean> pages;

        Prototype(LinkCrawlerPrototype crawler, String pausePage) {
            this.crawler = crawler;
            this.pausePage = pausePage;
        }

        public void crawlerStarted() {
        }

        /**
         * With a null pausePage the equals test is false for every URL, so the crawl runs without
         * pausing.
         */
        public void pageCompleted(ResultBean bean, int running, int executed, int submitted) {
            if (bean.getUrlAddress().equals(pausePage)) {
                // The pause is requested from within the crawler's own callback, before the links
                // of that page have run.
                crawler.pause(true);
            }
        }

        public void crawlerPaused(Map<String, ResultBean> pageMap) {
            paused.countDown();
        }

        public void crawlerCompleted(boolean interrupted, int executed, int submitted, Map<String, ResultBean> pageMap) {
            pages = pageMap;
            done.countDown();
        }
    }

    /**
     * Crawls from the site root with the given config and returns the map of URL to result. A
     * crawl that does not end within 60 seconds fails the assertion before release is reached.
     */
    static Map<String, ResultBean> prototype(TestSite site, ConfigBean config) throws InterruptedException {
        LinkCrawlerPrototype crawler = new LinkCrawlerPrototype();
        Prototype listener = new Prototype(crawler, null);
        crawler.start(site.url("/"), new LinkCrawlerPrototype.Config(site.url("/"), config), listener);
        assertTrue(listener.done.await(60, TimeUnit.SECONDS));
        crawler.release();
        return listener.pages;
    }

    @Test
    void prototypeCrawlsEveryPageOfTheSiteDownToTheConfiguredDepth() throws Exception {
        try (TestSite site = TestSite.small()) {
            // The default config reaches six entries of the small site; depth 0 leaves only the
            // start page.
            assertEquals(6, prototype(site, new ConfigBean()).size());
            ConfigBean config = new ConfigBean();
            config.setDepth(0);
            assertEquals(1, prototype(site, config).size());
        }
    }

    @Test
    void stopGivenWhilePausedEndsTheCrawl() throws Exception {
        try (TestSite site = TestSite.small()) {
            // One pool thread: the start page's links wait in the queue while it is paused.
            LinkCrawlerPrototype prototype = new LinkCrawlerPrototype(1);
            // Pausing on the root means the first page to complete pauses the crawl.
            Prototype listener = new Prototype(prototype, site.url("/"));
            prototype.start(site.url("/"), new LinkCrawlerPrototype.Config(site.url("/"), new ConfigBean()), listener);
            assertTrue(listener.paused.await(30, TimeUnit.SECONDS));
            // Stop is given while paused; the prototype must still report crawlerCompleted within
            // 5 seconds instead of waiting for a resume.
            prototype.stop();
            assertTrue(listener.done.await(5, TimeUnit.SECONDS), "the prototype ends");
            prototype.release();

            // The robots and sitemap crawler is paused before its sitemap task runs.
            RobotsSiteMapCrawler robots = new RobotsSiteMapCrawler(1);
            CountDownLatch done = new CountDownLatch(1);
            robots.start(site.url("/"), true, true, new RobotsSiteMapCrawler.IListener() {
                public void crawlerStarted() {
                }

                public void robotsCompleted(BaseRobotRules robotRules) {
                    // Pausing from robotsCompleted holds the crawler before any sitemap work.
                    robots.pause(true);
                }

                public void sitemapCompleted(String url, int runningTasks, int executedTasks, int submittedTasks) {
                }

                public void crawlerPaused(AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
                }

                public void crawlerCompleted(boolean interrupted, AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
                    done.countDown();
                }
            });
            // Stop follows start on the test thread at once, so it may arrive before or after the
            // pause; in either case done must be counted down within 5 seconds.
            robots.stop();
            assertTrue(done.await(5, TimeUnit.SECONDS), "the robots and sitemap phase ends");
            robots.release();
        }
    }

    @Test
    void linkLinkCrawlerCrawlsTheSiteInBatches() throws Exception {
        // Three slow pages with no delay; the count of 4 equals the start page plus its three
        // links, as hits counts every request the server answers.
        try (TestSite site = TestSite.slow(3, 0)) {
            new LinkLinkCrawler().start(site.url("/"));
            assertEquals(4, site.hits.get());
        }
    }

    @Test
    void linkLinkCrawlerQueuesNoLinkTheRobotsRulesDisallow() {
        // Rules for the agent name webcrawler that disallow only /private.html.
        BaseRobotRules robots = new SimpleRobotRulesParser().parseContent("http://site.example/robots.txt",
            "User-agent: *\nDisallow: /private.html\n".getBytes(StandardCharsets.UTF_8), "text/plain", List.of("webcrawler"));
        ResultBean home = new ResultBean("http://site.example/");
        for (String to : List.of("http://site.example/a.html", "http://site.example/private.html")) {
            AnchorBean anchor = new AnchorBean();
            // Home gets two outgoing anchors: one allowed page and the disallowed one.
            anchor.setTo(to, true);
            home.getOutgoingLinks().add(anchor);
        }
        // A task result for the home page with home as its one fetched bean, as a finished fetch
        // would produce.
        ILinkCrawler.TaskResult result = new ILinkCrawler.TaskResult(new ILinkCrawler.Task(home.getUrlAddress()));
        result.fetched.add(home);
        List<PageLink> internal = new ArrayList<>();
        // Every collection starts empty and the robots rules are passed in, so what lands in
        // internal comes only from home's two links.
        LinkLinkCrawler.processResult(new AtomicReference<>(), internal, new ArrayList<>(), result, new HashMap<>(),
            new HashMap<>(), robots, false);
        // Only a.html is queued, with 1; private.html is dropped by the rules.
        assertEquals(List.of(new PageLink("http://site.example/a.html", 1)), internal);
    }
}

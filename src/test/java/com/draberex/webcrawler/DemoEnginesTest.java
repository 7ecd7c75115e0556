package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.crawler.LinkCrawlerPrototype;
import com.draberex.webcrawler.crawler.LinkLinkCrawler;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engines behind the demo mains crawl the test site.
 */
class DemoEnginesTest {

    @Test
    void prototypeCrawlsEveryPageOfTheSite() throws Exception {
        try (TestSite site = TestSite.small()) {
            CountDownLatch done = new CountDownLatch(1);
            Map<String, ResultBean>[] pages = new Map[1];
            LinkCrawlerPrototype crawler = new LinkCrawlerPrototype();
            crawler.start(site.url("/"), new LinkCrawlerPrototype.Config(site.url("/"), new ConfigBean()),
                new LinkCrawlerPrototype.IListener() {
                    public void crawlerStarted() {
                    }

                    public void pageCompleted(ResultBean bean, int running, int executed, int submitted) {
                    }

                    public void crawlerPaused(Map<String, ResultBean> pageMap) {
                    }

                    public void crawlerCompleted(boolean interrupted, int executed, int submitted, Map<String, ResultBean> pageMap) {
                        pages[0] = pageMap;
                        done.countDown();
                    }
                });
            assertTrue(done.await(60, TimeUnit.SECONDS));
            crawler.release();
            assertEquals(6, pages[0].size());
        }
    }

    @Test
    void linkLinkCrawlerCrawlsTheSiteInBatches() throws Exception {
        try (TestSite site = TestSite.slow(3, 0)) {
            new LinkLinkCrawler().start(site.url("/"));
            assertEquals(4, site.hits.get());
        }
    }
}

package com.draberex.webcrawler;

import com.draberex.webcrawler.x.CrawlEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Records what a Model tells its listeners during a crawl, as the window hears it.
 */
final class Crawls extends Model.ListenerAdapter {

    final CountDownLatch completed = new CountDownLatch(1);
    final CountDownLatch paused = new CountDownLatch(1);
    /** Counted down by the first page under /slow/ that completes. */
    final CountDownLatch slowPage = new CountDownLatch(1);
    final List<String> events = new CopyOnWriteArrayList<>();
    volatile boolean interrupted;

    static Model model() {
        Model model = new Model();
        model.init();
        return model;
    }

    /** Crawls stored within the same second list as one, so a test that reads one starts from none. */
    static void clearStoredCrawls() throws IOException {
        FileUtils.deleteDirectory(new File(Model.getAppHome("buu"), "crawls"));
    }

    /** Starts a fresh crawl of url and waits for its end. */
    static Crawls crawl(Model model, Model.CrawlInfo stored, String url) throws InterruptedException {
        Crawls crawls = new Crawls();
        model.addListener(crawls);
        model.startCrawling(stored, url);
        crawls.await();
        model.removeListener(crawls);
        return crawls;
    }

    void await() throws InterruptedException {
        assertTrue(completed.await(60, TimeUnit.SECONDS), "crawl completed");
    }

    @Override
    public void robotsCompleted() {
        events.add("robots");
    }

    @Override
    public void sitemapsCompleted() {
        events.add("sitemaps");
    }

    @Override
    public void crawlTaskCompleted(CrawlEvent event, boolean error, int executed, int submitted) {
        if (event.url.contains("/slow/")) {
            slowPage.countDown();
        }
    }

    @Override
    public void crawlerPaused(int executed, int submitted) {
        events.add("paused");
        paused.countDown();
    }

    @Override
    public void crawlerCompleted(boolean interrupted, int executed, int submitted) {
        this.interrupted = interrupted;
        events.add("completed");
        completed.countDown();
    }
}

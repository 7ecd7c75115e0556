/*
 * Runs on the Crawler's thread pool, one instance per queued page. It fetches the page with a
 * WebClient built by CrawlerTask from the config, then stores the result in the shared
 * ProjectBean. For HTML pages, it feeds anchors back into the project's queue one level deeper.
 * Finally it reports to the listeners, which also read the Crawler's counter to show progress.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.beans.TraversedBean;
import com.draberex.webcrawler.crawler.LinkCrawler;
import com.draberex.webcrawler.events.CrawlEvent;
import com.draberex.webcrawler.events.CrawlListener;
import com.draberex.webcrawler.x.CrawlerTask;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.HtmlPage;

/**
 * Fetches one page for the Crawler: records its result in the project, queues the internal links
 * it finds and tells the listeners how the page went.
 */
public class CrawlerThread implements Runnable {

    private final TraversedBean link;
    private final ConfigBean config;
    private final Crawler crawler;
    /**
     * Not synchronized, so listeners must be added before the task is handed to the pool, as
     * Crawler.mainLoop does.
     */
    private final List<CrawlListener> listeners = new ArrayList<>();

    public CrawlerThread(TraversedBean link, ConfigBean config, Crawler crawler) {
        this.link = link;
        this.config = config;
        this.crawler = crawler;
    }

    public void addCrawlListener(CrawlListener listener) {
        listeners.add(listener);
    }

    @Override
    public void run() {
        ProjectBean project = crawler.getProject();
        String url = link.getUrl();
        // The client is closed after this page, including the HEAD requests below that reuse it.
        try (WebClient client = CrawlerTask.createWebClient(config)) {
            Page page = client.getPage(url);
            ResultBean bean = LinkCrawler.setInfoFromWebResponse(new ResultBean(url), page.getWebResponse());
            // Several pool threads write results at once; they lock on the project instance.
            synchronized (project) {
                project.mapResult.put(url, bean);
            }
            crawler.increment();
            // A non-HTML page is still stored and counted, but it is reported through scraperError
            // with a null message.
            if (!page.isHtmlPage()) {
                for (CrawlListener l : listeners) l.scraperError(new CrawlEvent(url, bean), null);
                return;
            }
            // Every internal anchor is recorded as incoming to its target, but only those passing
            // isFollowed are queued.
            for (AnchorBean anchor : CrawlerTask.parseInternalLinks(bean, (HtmlPage) page, link.getLevel(), project.getSiteURL(), config)) {
                project.addIncomingLink(anchor.getTo(), anchor);
                if (CrawlerTask.isFollowed(anchor, config, crawler.excludePattern, crawler.includePattern)) {
                    project.offer(new TraversedBean(anchor.getTo(), url, link.getLevel() + 1));
                }
            }
            // Each external anchor gets its own HEAD request on this thread, so slow hosts delay
            // this page's completion event.
            if (crawler.outlinkResponseCodeFeature) {
                for (AnchorBean anchor : bean.getOutgoingLinks()) {
                    if (anchor.isInternalLink()) continue;
                    int responseCode = -1;
                    try {
                        responseCode = client.getPage(new WebRequest(new URL(anchor.getTo()), HttpMethod.HEAD)).getWebResponse().getStatusCode();
                    } catch (Exception e) {
                    }
                    // Stays -1 when the HEAD request throws.
                    anchor.setResponseCode(responseCode);
                }
            }
            for (CrawlListener l : listeners) l.crawlCompleted(new CrawlEvent(url, bean));
        } catch (SocketTimeoutException e) {
            // The first two timeouts queue the page again; the listener's null result reports the
            // third.
            crawler.timedOut(link);
            if (project.countTimeouts(url) >= 3) {
                // The count goes up only on the third timeout, so a page retried twice adds one to
                // the counter, not three.
                crawler.increment();
                for (CrawlListener l : listeners) l.crawlCompleted(new CrawlEvent(url, null));
            }
        } catch (Exception e) {
            crawler.increment();
            // String.valueOf turns a null exception message into the text "null".
            for (CrawlListener l : listeners) l.scraperError(new CrawlEvent(url, null), String.valueOf(e.getMessage()));
        }
    }
}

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

/**
 * Fetches one page for the Crawler: records its result in the project, queues the internal links
 * it finds and tells the listeners how the page went.
 */
public class CrawlerThread implements Runnable {

    private final TraversedBean link;
    private final ConfigBean config;
    private final Crawler crawler;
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
        try (WebClient client = CrawlerTask.createWebClient(config)) {
            Page page = client.getPage(url);
            ResultBean bean = LinkCrawler.setInfoFromWebResponse(new ResultBean(url), page.getWebResponse());
            synchronized (project) {
                project.mapResult.put(url, bean);
            }
            crawler.increment();
            if (!page.isHtmlPage()) {
                for (CrawlListener l : listeners) l.scraperError(new CrawlEvent(url, bean), null);
                return;
            }
            Collection<AnchorBean> anchors = new TreeSet<>(ILinkCrawler.ANCHOR_BEAN_TO_COMPARATOR);
            ILinkCrawler.Config pageConfig = new ILinkCrawler.Config(project.getSiteURL(), config);
            LinkCrawler.parsePage(bean, anchors, new ArrayList<>(), link.getLevel(), (HtmlPage) page, pageConfig);
            for (AnchorBean anchor : anchors) {
                bean.getOutgoingLinks().add(anchor);
                if (!anchor.isInternalLink()) continue;
                project.addIncomingLink(anchor.getTo(), anchor);
                if (config.isRespectNofollow() && !anchor.getFollow()) continue;
                offer(project, anchor.getTo(), url);
            }
            for (CrawlListener l : listeners) l.crawlCompleted(new CrawlEvent(url, bean));
        } catch (SocketTimeoutException e) {
            // The first two timeouts queue the page again; the listener's null result reports the
            // third.
            crawler.timedOut(link);
            if (project.countTimeouts(url) >= 3) {
                crawler.increment();
                for (CrawlListener l : listeners) l.crawlCompleted(new CrawlEvent(url, null));
            }
        } catch (Exception e) {
            crawler.increment();
            for (CrawlListener l : listeners) l.scraperError(new CrawlEvent(url, null), String.valueOf(e.getMessage()));
        }
    }

    /**
     * Queues an internal page one level deeper, unless the crawler's patterns leave it out.
     */
    private void offer(ProjectBean project, String url, String parentUrl) {
        if (crawler.excludePattern != null && crawler.excludePattern.matcher(url).find()) return;
        if (crawler.includePattern != null && !crawler.includePattern.matcher(url).find()) return;
        project.offer(new TraversedBean(url, parentUrl, link.getLevel() + 1));
    }
}

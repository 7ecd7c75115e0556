/*
 * Runs one page fetch on a Crawler pool thread and writes into that Crawler's shared state. The
 * result goes into mapResult, each internal anchor goes to addIncomingLink, and the followed ones
 * go to offer one level deeper. Listeners must be added before run, which reads them to report the
 * outcome. The static helpers do the parsing, the link filtering and the client setup, so run only
 * strings them together.
 */
package com.draberex.webcrawler.x;

import com.draberex.webcrawler.ILinkCrawler;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.crawler.LinkCrawler;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;

/**
 * Fetches one page for the Crawler: records its result, queues the internal links it finds and
 * tells the listeners how the page went.
 */
public final class CrawlerTask implements Runnable {

    /**
     * The URL to fetch and its depth; links found on it are offered at depth level + 1.
     */
    private final PageLink link;
    private final ConfigBean config;
    private final Crawler crawler;
    /**
     * Plain list filled by addCrawlListener before the pool runs the task; run only iterates it.
     */
    private final List<CrawlListener> listeners = new ArrayList<>();

    public CrawlerTask(PageLink link, ConfigBean config, Crawler crawler) {
        this.link = link;
        this.config = config;
        this.crawler = crawler;
    }

    public void addCrawlListener(CrawlListener listener) {
        listeners.add(listener);
    }

    @Override
    public void run() {
        CrawlEvent event = new CrawlEvent(link.url);
        // The client is closed when the block ends, on the early return and on every exception
        // too.
        try (WebClient client = createWebClient(config)) {
            Page page = client.getPage(link.url);
            ResultBean bean = LinkCrawler.setInfoFromWebResponse(new ResultBean(link.url), page.getWebResponse());
            // Stored before the links are handled, so from here on offer refuses this URL and
            // addIncomingLink files anchors that point back to it straight under this result.
            crawler.mapResult.put(link.url, bean);
            // A response that is not HTML keeps its stored result, but its links are never read
            // and listeners get an error with a null message.
            if (!page.isHtmlPage()) {
                for (CrawlListener l : listeners) l.crawlTaskError(event, null);
                return;
            }
            // Each internal anchor counts as an incoming link of its target even when not
            // followed; from a level 2 page a followed link is offered at level 3.
            for (AnchorBean anchor : parseInternalLinks(bean, (HtmlPage) page, link.level, crawler.getProject().getSiteURL(), config)) {
                crawler.addIncomingLink(anchor.getTo(), anchor);
                if (isFollowed(anchor, config, crawler.excludePattern, crawler.includePattern)) {
                    crawler.offer(new PageLink(anchor.getTo(), link.level + 1));
                }
            }
            for (CrawlListener l : listeners) l.crawlTaskCompleted(new CrawlEvent(link.url, bean));
        } catch (SocketTimeoutException e) {
            // The first two timeouts queue the page again; the third is reported.
            crawler.timedOut(link);
            // timedOut has already counted this timeout, so only the third and later ones reach
            // the listeners.
            if (crawler.countTimeouts(link.url) >= 3) {
                for (CrawlListener l : listeners) l.crawlTaskError(event, "Timeout");
            }
        } catch (Exception e) {
            // String.valueOf sends the text "null" when the exception has no message.
            for (CrawlListener l : listeners) l.crawlTaskError(event, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Parses the page into its bean, outgoing links included, and returns the internal ones.
     */
    public static List<AnchorBean> parseInternalLinks(ResultBean bean, HtmlPage page, int level, String siteUrl, ConfigBean config) {
        // The TreeSet drops any anchor the comparator ranks equal to one already held, and hands
        // back the rest in that comparator's order.
        Collection<AnchorBean> anchors = new TreeSet<>(ILinkCrawler.ANCHOR_BEAN_TO_COMPARATOR);
        LinkCrawler.parsePage(bean, anchors, new ArrayList<>(), level, page, new ILinkCrawler.Config(siteUrl, config));
        List<AnchorBean> internal = new ArrayList<>();
        for (AnchorBean anchor : anchors) {
            // Every anchor, internal or not, becomes an outgoing link of the bean; only internal
            // ones are returned.
            bean.getOutgoingLinks().add(anchor);
            if (anchor.isInternalLink()) internal.add(anchor);
        }
        return internal;
    }

    /**
     * A link is followed unless it is nofollow and the settings respect that, or the crawler's
     * patterns leave it out.
     */
    public static boolean isFollowed(AnchorBean anchor, ConfigBean config, Pattern exclude, Pattern include) {
        if (config.isRespectNofollow() && !anchor.getFollow()) return false;
        // Exclude is checked first, so a URL matching both patterns is not followed; find()
        // matches anywhere, so "pdf" excludes both "/a.pdf" and "/pdf/x".
        if (exclude != null && exclude.matcher(anchor.getTo()).find()) return false;
        // With no include pattern, every link that got this far is followed.
        return include == null || include.matcher(anchor.getTo()).find();
    }

    /**
     * The user agent setting names a static BrowserVersion field, as for LinkCrawler.
     */
    public static WebClient createWebClient(ConfigBean config) {
        BrowserVersion browser;
        try {
            // An unknown name, a null setting or a field that is not a BrowserVersion throws here
            // and falls to the default, so "NO_SUCH_BROWSER" still crawls.
            browser = (BrowserVersion) BrowserVersion.class.getDeclaredField(config.getUserAgent()).get(null);
        } catch (Exception e) {
            browser = BrowserVersion.getDefault();
        }
        return LinkCrawler.updateWebClient(new WebClient(browser), config.getTimeout(), config.isUseCookies());
    }
}

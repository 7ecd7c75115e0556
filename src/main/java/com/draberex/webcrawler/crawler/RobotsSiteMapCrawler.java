/*
 * Discovers a site's pages from its robots.txt and XML sitemaps. start can fetch robots.txt on the
 * calling thread, then queues one pool task per listed sitemap, or for /sitemap.xml when robots is
 * off. Each task parses its sitemap, queues more tasks for the children of an index, and stores
 * page entries in a shared map. The tasks share atomic counters and pause, stop and completed
 * flags, and the last task to finish reports crawlerCompleted through the IListener. Call release
 * after completion to shut the pool down.
 */
package com.draberex.webcrawler.crawler;

import crawlercommons.fetcher.FetchedResult;
import crawlercommons.fetcher.IOFetchException;
import crawlercommons.fetcher.RedirectFetchException;
import crawlercommons.fetcher.http.BaseHttpFetcher;
import crawlercommons.fetcher.http.SimpleHttpFetcher;
import crawlercommons.fetcher.http.UserAgent;
import crawlercommons.robots.BaseRobotRules;
import crawlercommons.robots.SimpleRobotRules;
import crawlercommons.robots.SimpleRobotRulesParser;
import crawlercommons.sitemaps.AbstractSiteMap;
import crawlercommons.sitemaps.SiteMap;
import crawlercommons.sitemaps.SiteMapIndex;
import crawlercommons.sitemaps.SiteMapParser;
import crawlercommons.sitemaps.SiteMapURL;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RobotsSiteMapCrawler {

	private static final Logger log = LoggerFactory.getLogger(RobotsSiteMapCrawler.class);

	/**
	 * Demo run with robots and sitemaps on; start returns once the sitemap tasks are queued, so
	 * later callbacks arrive on pool threads and the pool is shut down from crawlerCompleted.
	 */
	public static void main(String[] args) throws Exception {
		String url = "https://www.demo-site.example";
		RobotsSiteMapCrawler crawler = new RobotsSiteMapCrawler();
		
		crawler.start(url, true, true, new IListener() {

			private long startTs;
			
			@Override
			public void crawlerStarted() {
				System.out.println("crawlerStarted");
				startTs = System.currentTimeMillis();
			}
			
			@Override
			public void robotsCompleted(BaseRobotRules robotRules) {
				System.out.println("robotsCompleted: " + robotRules);
			}
			
			@Override
			public void sitemapCompleted(String url, int runningTasks, int executedTasks, int submittedTasks) {
				System.out.println("sitemapCompleted: " + url + "   ...   running=" + runningTasks + " executed=" + executedTasks + " total=" + submittedTasks);
			}
			
			@Override
			public void crawlerPaused(AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
				System.out.println("crawlerPaused:  sitemaps:" + siteMaps.size() + ", pages:" + sitePages.size());
			}
			
			@Override
			public void crawlerCompleted(boolean interrupted, AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
				System.out.println("crawlerCompleted: " + interrupted + " sitemaps:" + siteMaps.size() + ", pages:" + sitePages.size());
				System.out.println("Sitemap: " + sitemap);
				crawler.release();
				System.out.println("Crawled in : " + (System.currentTimeMillis() - startTs) + " ms");
			}
		});
	}

	/**
	 * crawlerStarted comes first on the caller's thread, robotsCompleted only when robots are
	 * used, sitemapCompleted once per sitemap actually fetched (on pool threads), and
	 * crawlerCompleted at most once per start, with the sitemap tree and the URL-keyed sitemap and
	 * page maps.
	 */
	public static interface IListener {
		void crawlerStarted();
		void robotsCompleted(BaseRobotRules robotRules);
		void sitemapCompleted(String url, int runningTasks, int executedTasks, int submittedTasks);
		void crawlerPaused(AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages);
		void crawlerCompleted(boolean interrupted, AbstractSiteMap sitemap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages);
	}

	private final ExecutorService executor;
	/**
	 * submitted counts tasks when queued, executed counts them when they end (fetched or
	 * cancelled), and running counts only those that passed the pause wait without being
	 * cancelled.
	 */
	private final AtomicInteger submittedTasks = new AtomicInteger(0);
	private final AtomicInteger executedTasks = new AtomicInteger(0);
	private final AtomicInteger runningTasks = new AtomicInteger(0);
	private final AtomicBoolean pause = new AtomicBoolean(false);
	private final AtomicBoolean stop = new AtomicBoolean(false);
	/**
	 * Guards the single crawlerCompleted report, since several pool threads can reach the
	 * completion check.
	 */
	private final AtomicBoolean completed = new AtomicBoolean(false);
	/**
	 * Root index built by start; tasks fill its child slots in place.
	 */
	private AbstractSiteMap sitemap = null;
	private IListener listener;
	
	public RobotsSiteMapCrawler() {
		this(10);
	}
	
	/**
	 * Pool size caps how many sitemaps are fetched and parsed at once.
	 */
	public RobotsSiteMapCrawler(int threads) {
		executor = Executors.newFixedThreadPool(threads);
	}

	/**
	 * Resets every counter and flag so a live instance can be started again; robots.txt is fetched
	 * synchronously, then the sitemap tasks are queued and the method returns.
	 */
	public void start(String url, boolean useRobots, boolean useSiteMaps, IListener listener) throws Exception {
		pause.set(false);
		stop.set(false);
		completed.set(false);
		submittedTasks.set(0);
		executedTasks.set(0);
		runningTasks.set(0);
		this.listener = listener;
		listener.crawlerStarted();

		BaseRobotRules robots = null;
		if (useRobots) {
			// robots.txt is resolved against the site root whatever path url has.
			robots = new RobotRulesParser().fetchRobotRules(new URL(new URL(url), "/robots.txt"), createFetcher(new UserAgent("WebCrawler", null, null), 1));
			this.listener.robotsCompleted(robots);
		}
		if (useSiteMaps) {
			// With robots on, only the sitemaps it lists are crawled; an empty list queues nothing
			// and the check below ends the phase.
			List<String> robotsSiteMaps = robots == null ? List.of(new URL(new URL(url), "/sitemap.xml").toExternalForm()) : robots.getSitemaps(); 
			SiteMapIndex index = new SiteMapIndex();
			// One null slot per sitemap, so each task can set its parsed sitemap at its own index;
			// two listed sitemaps give slots 0 and 1.
			for (int i = 0; i < robotsSiteMaps.size(); i++) { index.addSitemap(null); }
			sitemap = index;
			List<AbstractSiteMap> siteMaps = (List<AbstractSiteMap>) index.getSitemaps();
			Map<String, AbstractSiteMap> siteMapCache = new ConcurrentHashMap<>(4096);
			Map<String, SiteMapURL> sitePageCache = new ConcurrentHashMap<>(4096);
			for (int i = 0; i < robotsSiteMaps.size(); i++) {
				fetchSitemap(robotsSiteMaps.get(i), siteMaps, i, siteMapCache, sitePageCache);
			}
			// With no sitemap task submitted, none would end the phase, so it ends here.
			if (submittedTasks.get() == 0) {
				this.listener.crawlerCompleted(stop.get(), sitemap, siteMapCache, sitePageCache);
			}
		} else {
			// With sitemaps off, completion is reported at once with empty maps.
			this.listener.crawlerCompleted(stop.get(), sitemap, new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
		}
	}
	
	public void pause(boolean pause) {
		this.pause.set(pause);
	}

	/**
	 * Tasks that start after this skip fetching and no new tasks are queued; tasks already
	 * fetching run to their end.
	 */
	public void stop() {
		stop.set(true);
	}
	
	/**
	 * The pool takes no new tasks; queued ones still run.
	 */
	public void release() {
		executor.shutdown();
	}

	private void fetchSitemap(String url, List<AbstractSiteMap> siteMaps, int index, Map<String, AbstractSiteMap> siteMapCache, Map<String, SiteMapURL> sitePageCache) {
		// Once stopped, nothing is queued or counted, so executed can still reach submitted.
		if (stop.get()) { return; }
		// Counted before queuing, and a parent queues its children while it is still running, so
		// submitted includes every child before the parent counts as executed.
		submittedTasks.incrementAndGet();

		executor.execute(() -> {
			// A paused task holds its pool thread, polling every 100 ms until resumed or stopped.
			while (pause.get() && !stop.get()) { 
				try { Thread.sleep(100); } catch (Exception e) { }
			}
			// Tasks cancelled by stop are not counted as running and raise no sitemapCompleted,
			// but they count as executed, so the last task, fetched or cancelled, ends the phase.
			boolean dropped = stop.get();
			if (!dropped) { runningTasks.incrementAndGet(); }
			
			try {
				if (!dropped) { _fetchSiteMap(url, siteMaps, index, siteMapCache, sitePageCache); }
			} catch (Exception e) {
				log.warn("Exception while parsing " + url, e);
			}
			
			int et = executedTasks.incrementAndGet();
			int rt = dropped ? runningTasks.get() : runningTasks.decrementAndGet();
			if (!dropped) { listener.sitemapCompleted(url, rt, et, submittedTasks.get()); }
			
			// rt == 0 alone is not the end: if an index task finishes while its child is still
			// queued, rt is 0 but executed 1 < submitted 2, so only the child's later finish
			// reports.
			if (rt == 0) { // the last
				boolean interrupted = stop.get();
				// Read again rather than et: a task that finished alongside may have counted last.
				// completed keeps it to one report.
				if ((interrupted || executedTasks.get() == submittedTasks.get()) && !completed.getAndSet(true)) {
					listener.crawlerCompleted(interrupted, sitemap, siteMapCache, sitePageCache);
				}
			}
		});
	}
	
	private void _fetchSiteMap(String url, List<AbstractSiteMap> siteMaps, int index, Map<String, AbstractSiteMap> siteMapCache, Map<String, SiteMapURL> sitePageCache) throws Exception {
		// A cached URL fills this slot but is not expanded again, so its children are not queued a
		// second time.
		AbstractSiteMap siteMap = siteMapCache.get(url);
		boolean processed = siteMap != null;
		if (siteMap == null) {
			// Uses this pool thread's own fetcher.
			FetchedResult result = getFetcher().get(url);
			siteMap = getSiteMapParser().parseSiteMap(result.getContentType(), result.getContent(), new URL(url));
			siteMapCache.put(url, siteMap);
		}		
		siteMaps.set(index, siteMap);
		if (processed) { return; }

		if (siteMap.isIndex()) {
			if (siteMap instanceof SiteMapIndex) {
				SiteMapIndex siteMapIndex = (SiteMapIndex) siteMap;
				List<AbstractSiteMap> iSiteMaps = (List<AbstractSiteMap>) siteMapIndex.getSitemaps();
				for (int i = 0; i < iSiteMaps.size(); i++) {
					AbstractSiteMap iSiteMap = iSiteMaps.get(i);
					if (!iSiteMap.isProcessed()) {
						// Unprocessed children are stubs from the index; each gets a task that
						// writes its parsed form into the index's child list at its position.
						fetchSitemap(iSiteMap.getUrl().toExternalForm(), iSiteMaps, i, siteMapCache, sitePageCache);
					}
				}
			}
		} else {
			if (siteMap instanceof SiteMap) {
				for (SiteMapURL siteMapUrl : ((SiteMap) siteMap).getSiteMapUrls()) {
					// Keyed by external URL form, so a page listed by several sitemaps keeps the
					// entry stored last.
					sitePageCache.put(siteMapUrl.getUrl().toExternalForm(), siteMapUrl);
				}
			}
		}
	}

	/**
	 * One fetcher per thread, created on first use and kept for the thread's life; being static,
	 * it is shared by every crawler instance using that thread.
	 */
	private static ThreadLocal<BaseHttpFetcher> TL_HTTP_FETCHER = new ThreadLocal<>(); 

	private BaseHttpFetcher getFetcher() {
		BaseHttpFetcher fetcher = TL_HTTP_FETCHER.get();
		if (fetcher == null) {
			TL_HTTP_FETCHER.set(fetcher = createFetcher(new UserAgent("WebCrawler", null, null), 1));
		}
		return fetcher;
	}
	
	/**
	 * One parser shared by every task on every thread.
	 */
	private static final SiteMapParser SITE_MAP = new SiteMapParser();
	
	private SiteMapParser getSiteMapParser() {
		return SITE_MAP;
	}

    private final class RobotRulesParser extends SimpleRobotRulesParser {
		private static final long serialVersionUID = 5374564167544281857L;

		public RobotRulesParser() { }

        @Override
        public SimpleRobotRules failedFetch(int httpStatusCode) {
            return new SimpleRobotRules(SimpleRobotRules.RobotRulesMode.ALLOW_ALL);
        }
        
        public BaseRobotRules fetchRobotRules(URL url, BaseHttpFetcher fetcher) {
            try {
                String urlToFetch = url.toExternalForm();
                FetchedResult result = fetcher.get(urlToFetch);
                String contentType = result.getContentType();
                boolean isPlainText = (contentType != null && contentType.startsWith("text/plain"));
                
                // A redirected robots.txt not served as text/plain is treated as 410 Gone, so the
                // rules allow all.
                if ((result.getNumRedirects() > 0) && !isPlainText) {
                    // Consider this to be the equivalent of a "not found"
                	return failedFetch(HttpStatus.SC_GONE);
                } else {
                    // Rules are parsed for the fetcher's agent name in lower case.
                    return parseContent(urlToFetch, result.getContent(), result.getContentType(), Collections.singletonList(fetcher.getUserAgent().getAgentName().toLowerCase()));
                }
            } catch (IOFetchException e) {
                return failedFetch(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            } catch (RedirectFetchException e) {
                return failedFetch(HttpStatus.SC_GONE);
            } catch (Exception e) {
                log.error("Unexpected exception fetching robots.txt: " + url, e);
                return failedFetch(HttpStatus.SC_INTERNAL_SERVER_ERROR); 
            }
        }

    }
	
	// ROBOTS
	
	private static final int MAX_ROBOTS_SIZE = 128 * 1024;
	private static final int MAX_CONNECTIONS_PER_HOST = 20;
    private static final int ROBOTS_CONNECTION_TIMEOUT = 10000;
    private static final int ROBOTS_SOCKET_TIMEOUT = 10000;
    private static final int ROBOTS_RETRY_COUNT = 2;

	/**
	 * Allows 20 connections per host, two retries, 10 s connect and socket timeouts, 8 MiB bodies
	 * in general but 1 MiB for text/xml and text/html.
	 */
	public static BaseHttpFetcher createFetcher(UserAgent userAgent, int maxThreads) {
        SimpleHttpFetcher fetcher = new SimpleHttpFetcher(maxThreads, userAgent);
        
        // Set up various fetcher parameters...
        fetcher.setDefaultMaxContentSize(8 * 1024 * 1024);
        fetcher.setMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);
        fetcher.setMaxRetryCount(ROBOTS_RETRY_COUNT);
        fetcher.setConnectionTimeout(ROBOTS_CONNECTION_TIMEOUT);
        fetcher.setSocketTimeout(ROBOTS_SOCKET_TIMEOUT);
        
        fetcher.setMaxContentSize("text/xml", 1_024 * 1_024);
        fetcher.setMaxContentSize("text/html", 1_024 * 1_024);

        return fetcher;
    }

}

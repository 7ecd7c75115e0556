/*
 * Runs one crawl of a project's site. It reads robots.txt through a crawler-commons fetcher and,
 * if enabled, feeds sitemap URLs into the project's traversal queue. It then seeds that queue with
 * the site URL and hands queued beans to a fixed-size thread pool until the queue drains or stop
 * is set. startScraper is the entry point: it calls fetchSitemap and parseSitemap, which recurse
 * through sitemap indexes, before mainLoop, and afterwards shuts the pool down, merges incoming
 * links and notifies the listener. Each CrawlerThread receives this instance, so its public fields
 * are reachable from workers.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.beans.TraversedBean;
import com.draberex.webcrawler.events.CrawlEvent;
import com.draberex.webcrawler.events.CrawlListener;
import com.draberex.webcrawler.misc.DrabeRexRobotRulesParser;
import com.draberex.webcrawler.inspections.Severity;

import crawlercommons.fetcher.BaseFetchException;
import crawlercommons.fetcher.FetchedResult;
import crawlercommons.fetcher.http.BaseHttpFetcher;
import crawlercommons.fetcher.http.UserAgent;
import crawlercommons.robots.BaseRobotRules;
import crawlercommons.robots.RobotUtils;
import crawlercommons.sitemaps.AbstractSiteMap;
import crawlercommons.sitemaps.SiteMap;
import crawlercommons.sitemaps.SiteMapIndex;
import crawlercommons.sitemaps.SiteMapParser;
import crawlercommons.sitemaps.SiteMapURL;
import crawlercommons.sitemaps.UnknownFormatException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.jdesktop.swingx.JXLabel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crawler {

	private static final Logger log = LoggerFactory.getLogger(Crawler.class);

	/**
	 * The config of this project
	 */
	private final ConfigBean config;

	/**
	 * Stays null until startScraper builds it, so getThreadPool returns null before a crawl
	 * starts.
	 */
	public ThreadPoolExecutor threadPool = null;

	/**
	 * startScraper replaces this with a 100000-slot queue that becomes the pool's work queue; this
	 * initial instance is only what getQueue returns before that.
	 */
	public ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(512000);

	/**
	 * Volatile so that a stop set from another thread is seen on mainLoop's next pass; stop is
	 * also passed to scraperCompleted.
	 */
	public volatile boolean stop, stopped, outlinkResponseCodeFeature;

	/**
	 * Used with integer division after the crawl: 2 gives (2 / 2) * 1000 = 1000 ms of pause, while
	 * 1 gives 0.
	 */
	public int tolerance = 2; //seconds

	public String domain;

	public Pattern excludePattern = null, includePattern = null;

	private final ProjectBean project;

	private CrawlListener listener;

	public boolean impotent = false;

	public Crawler(ProjectBean p, CrawlListener aListener) {
		this.project = p;
		this.config = project.getConfig();
		listener = aListener;

	}

	public static String extractHost(String url) {

		try {

			URL uo = new URL(url.trim());
			String host = uo.getHost();
			if (!host.startsWith("www.")) {
				return host;
			} else {
				return host.replaceFirst("www.", "");
			}
		} catch (MalformedURLException e) {
		}

		return "";
	}

	public static String giveMeUrl(String parent, String href) {
		try {

			return new URL(new URL(parent), href).toString();
		} catch (MalformedURLException e) {
			return parent + href;
		}
	}

	// Fetcher from the crawler-commons library
	private final BaseHttpFetcher fetcher = RobotUtils.createFetcher(new UserAgent(
	        "WebCrawler", null, null), 1);
	private final SiteMapParser siteMapParser = new SiteMapParser();

	public void startScraper() {		

		// Caps XML and HTML bodies fetched by this fetcher at 1 MiB (1024 * 1024), which covers
		// the robots and sitemap downloads.
		fetcher.setMaxContentSize("text/xml", 1048576);
		fetcher.setMaxContentSize("text/html", 1048576);

		String siteUrl = project.getSiteURL();
		// Creates a label when no GUI has set one, so the setText call further down cannot hit a
		// null.
		if (MainGUI.lblStatus == null) {
			MainGUI.lblStatus = new JXLabel();
		}

		listener.scraperStarted();

		try {
			URL baseURL = new URL(siteUrl);
			// The absolute path "/robots.txt" replaces any path in the site URL, so the rules
			// always come from the site root.
			URL url = new URL(baseURL, "/robots.txt");

			DrabeRexRobotRulesParser parser = new DrabeRexRobotRulesParser(project, url);

			BaseRobotRules robots = parser.getRobotRules(fetcher);

			// A disallow-all robots file is reported as an error inspection, but the crawl still
			// proceeds.
			if (robots.isAllowNone()) {
				ResultBean bean = new ResultBean();
				bean.setUrlAddress(url.toExternalForm());
				project.getInspector().fireEvent(Severity.ERROR, "robots.disallow_all", bean);
			}

			listener.robotsCompleted(new CrawlEvent(url.toString(), null));

			project.setRobots(robots);

			if (config.isUseSitemaps()) {
				for (String sitemapUrl : robots.getSitemaps()) {
					fetchSitemap(sitemapUrl);
				}
				// Fires once, after every sitemap listed in robots.txt, or none, is read.
				listener.sitemapsCompleted(new CrawlEvent(url.toString(), null));
			}
		} catch (Exception ex) {
			// Any failure here skips the remaining robots and sitemap steps (setRobots may not
			// run), but crawling still starts below.
			log.info("Failed to parse the robots.txt", ex);
		}

		queue = new ArrayBlockingQueue<>(100000);
		// Core and maximum sizes are equal, so extra tasks wait in the queue instead of spawning
		// threads.
		threadPool = new ThreadPoolExecutor(config.getThreads(), config.getThreads(), 10, TimeUnit.SECONDS, queue);

		// Compiled once before seeding; null means no pattern was configured.
		excludePattern = compileUltraRegexp(config.getExcludedURLs());
		includePattern = compileUltraRegexp(config.getIncludedURLs());
		outlinkResponseCodeFeature = config.isExternalCodes();

		TraversedBean bb = new TraversedBean();
		bb.setLevel(0);
		bb.setParentUrl("/");
		bb.setUrl(siteUrl);

		// The seed is level 0 with "/" as its parent; sitemap URLs may already be queued ahead of
		// it.
		project.offer(bb);

		domain = extractHost(siteUrl);
		log.info("Domain Name : " + domain);

		MainGUI.lblStatus.setText("Fetching Domain : " + domain);

		mainLoop();

		// Repeats shutdownNow every 200 ms until the pool reports shutdown.
		while (!threadPool.isShutdown()) {

			try {
				threadPool.shutdownNow();
				Thread.sleep(200);
			} catch (Exception ex) {
				System.out.println("Exception ThreadPool not Shutdown : " + ex.getMessage());
			}
		}

		log.info("Queued : " + threadPool.getTaskCount() + "  ; Completed : " + threadPool.getCompletedTaskCount());

		// Runs only after the pool is down, so no worker is still adding links while they are
		// merged.
		project.processIncomingLinks();
		try {
			Thread.sleep((tolerance / 2) * 1000);
		} catch (InterruptedException ex) {
			log.error("", ex);
		}

		listener.scraperCompleted(stop);

		log.info("Software shutdownNow, you can close it now");
	}

	/**
	 * Each failure is logged and swallowed, so one bad sitemap does not stop the others listed in
	 * robots.txt.
	 */
	private void fetchSitemap(String sitemapUrl) {
		log.debug("Parsing " + sitemapUrl);
		try {
			FetchedResult res = fetcher.get(sitemapUrl);
			AbstractSiteMap siteMap = siteMapParser.parseSiteMap(res.getContentType(), res.getContent(),
			        new URL(sitemapUrl));
			parseSitemap(siteMap);
		} catch (MalformedURLException ex) {
			log.warn("Bad URL while parsing " + sitemapUrl, ex);
		} catch (BaseFetchException ex) {
			log.warn("Exception while fetching " + sitemapUrl, ex);
		} catch (UnknownFormatException ex) {
			log.warn("Unknown format while parsing " + sitemapUrl, ex);
		} catch (IOException ex) {
			log.warn("Exception while parsing " + sitemapUrl, ex);
		}
	}

	/**
	 * Index children that were not yet fetched go through fetchSitemap, which calls back here;
	 * already-parsed children recurse directly. Regular sitemap entries are offered at level 0
	 * with the sitemap URL as parent.
	 */
	private void parseSitemap(AbstractSiteMap siteMap) {
		URL smUrl = siteMap.getUrl();
		if (siteMap.isIndex()) {
			log.debug("The sitemap " + smUrl + " was an index sitemap");
			if (siteMap instanceof SiteMapIndex) {
				SiteMapIndex siteMapIndex = (SiteMapIndex) siteMap;
				for (AbstractSiteMap sm : siteMapIndex.getSitemaps()) {
					if (!sm.isProcessed()) {
						log.debug("Fetching child sitemap " + sm.getUrl());
						fetchSitemap(sm.getUrl().toString());
					} else {
						log.debug("Parsing processed child sitemap " + sm.getUrl());
						parseSitemap(sm);
					}
				}
			}
		} else {
			log.debug("The sitemap " + smUrl + " was a regular sitemap");
			if (siteMap instanceof SiteMap) {
				SiteMap map = (SiteMap) siteMap;
				Collection<SiteMapURL> smUrls = map.getSiteMapUrls();
				if (smUrls.isEmpty()) {
					log.debug("There were no urls in " + smUrl);
					return;
				}
				for (SiteMapURL smu : smUrls) {
					TraversedBean tb = new TraversedBean(smu.getUrl().toString(), smUrl.toString(), 0);
					project.offer(tb);
				}

				log.debug("Offered " + smUrls.size() + " to queue from sitemap " + smUrl);
			}
		}
	}

	/**
	 * Returns only when stop is set or the pool is idle with an empty traversal queue; any
	 * exception is logged and the outer loop restarts polling.
	 */
	public void mainLoop() {
		int task = 0;

		while (true) {
			try {
				while (true) {
					if (stop) {
						log.info("Stopping Queue");
						threadPool.shutdownNow();
						threadPool.awaitTermination(100, TimeUnit.MILLISECONDS);
						// startScraper merges the incoming links and reports the end once.
						return;
					}

					// alternate between taking from the tail and the head of the queue
					task++;
					// Odd task numbers take from the head and even ones from the tail: task 1
					// calls pollFirst, task 2 calls pollLast.
					int remainder = task % 2;
					TraversedBean bb = remainder == 0 ? project.traversedQueue.pollLast() : project.traversedQueue.pollFirst();

					if (bb != null) {

						CrawlerThread crawlerThread = new CrawlerThread(bb, config, this);

						crawlerThread.addCrawlListener(listener);

						threadPool.execute(crawlerThread);

						// The 50 ms pause throttles submission to at most about 20 beans per
						// second.
						Thread.sleep(50);
					} else {

						log.info("Task count: " + threadPool.getTaskCount() + ". Completed: "
						        + threadPool.getCompletedTaskCount() + "; queued = " + project.traversedQueue.size() + "; active = "
						        + threadPool.getActiveCount());
						Thread.sleep(1000);
						// Checked only after the 1 s wait, giving workers that just finished time
						// to offer new beans before an empty queue is taken as the end.
						if (threadPool.getTaskCount() == threadPool.getCompletedTaskCount()
						        && threadPool.getActiveCount() == 0 && project.traversedQueue.isEmpty()) {
							log.warn("Going to stop the thing");
							return;
						}
					}
				}
			} catch (InterruptedException ex) {
				log.error("Main loop interrupted", ex);
			} catch (Exception ex) {
				log.error("Exception in the main loop", ex);
			}
		}
	}

	/**
	 * Joins several lines into one alternation, so "foo\nbar" becomes "(foo|bar)". A single
	 * non-empty line compiles as is, and an empty string yields null.
	 */
	private Pattern compileUltraRegexp(String lineByLine) {
		String[] excluded = lineByLine.split("\n");
		if (excluded.length > 1) {
			StringBuilder ultraRegex = new StringBuilder("(");
			boolean first = true;
			for (String r : excluded) {
				if (!first) {
					ultraRegex.append('|');
				} else {
					first = false;
				}
				ultraRegex.append(r);
			}
			ultraRegex.append(')');
			return Pattern.compile(ultraRegex.toString());
		} else if (excluded.length == 1 && excluded[0] != null && excluded[0].length() > 0) {
			return Pattern.compile(excluded[0]);
		} else {
			return null;
		}

	}

	public ProjectBean getProject() {
		return project;
	}

	public String getStartPath() {
		return project.getSiteDirectory();
	}

	public ArrayBlockingQueue<Runnable> getQueue() {
		return queue;
	}

	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}

	/**
	 * Passes a bean whose fetch timed out to the project.
	 */
	public void timedOut(TraversedBean bean) {
		project.timedOut(bean);
	}

	/**
	 * Thread-safe counter
	 */
	public AtomicInteger counter = new AtomicInteger(0);

	/**
	 * Atomic, so concurrent callers never lose an increment.
	 */
	public void increment() {
		counter.incrementAndGet();
	}

}

/*
 * Defines the contract for a pausable, stoppable crawler together with the value types it uses. A
 * Config pairs a start URL and its host with a shared ConfigBean and decides which hosts count as
 * internal and which paths are skipped. A Task carries the links to fetch; a TaskResult collects
 * fetched pages and ignored links and is passed to every IListener callback, from crawlerStarted
 * through pageCompleted and crawlerPaused to crawlerCompleted. extractHost and the to-URL
 * comparator are shared helpers.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;
import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Link Crawler.
 */
public interface ILinkCrawler {
	
	/** Compares anchor beans by destination/to URL. */
	public static final Comparator<AnchorBean> ANCHOR_BEAN_TO_COMPARATOR = new AnchorBeanToComparator();
	
	/** Comparator. */
	public static final class AnchorBeanToComparator implements Comparator<AnchorBean> {

		/**
		 * Orders anchors by target URL ignoring case, with a null target sorting before any
		 * non-null one; for example "a" comes before "B", and two null targets compare equal.
		 */
		@Override
		public int compare(AnchorBean a, AnchorBean b) {
			String at = a.getTo();
			String bt = b.getTo();
			return at == null ? (bt == null ? 0 : -1) : (bt == null ? 1 : at.compareToIgnoreCase(bt));
		}

	};
	
	/**
	 * Extract host from the given URL. For example,
	 * 
	 * <pre>
	 * 	extractHost("https://www.google.com")
	 * </pre>
	 * 
	 * will return <code>google.com</code>.
	 * 
	 * @param url An absolute URL.
	 * @return the extracted host from the URL or an empty string. 
	 */
	static String extractHost(String url) {
		try {
			// Any failure here, such as a null or malformed URL or one without a host, is caught
			// and turns into the empty string.
			String host = new URL(url.trim()).getHost();
			return host.startsWith("www.") ? host.replaceFirst("www.", "") : host;
		} catch (Exception e) {
			return "";
		}
	}

	class Config {
		private final String url;
		private final String domain;
		private final ConfigBean config;

		public Config(String url, ConfigBean config) {
			this.url = url;
			this.domain = extractHost(url);
			this.config = config;
		}
		
		/**
		 * Takes a new start URL and host but shares the ConfigBean of the given Config, so both
		 * see the same settings object.
		 */
		public Config(String url, Config config) {
			this.url = url;
			this.domain = extractHost(url);
			this.config = config.config;
		}

		public String getUrl() {
			return url;
		}

		public String getDomain() {
			return domain;
		}

		public String getUserAgent() {
			return config.getUserAgent();
		}

		public boolean getUseCookies() {
			return config.isUseCookies();
		}

		public int getTimeout() {
			return config.getTimeout();
		}

		public boolean isInternalLink(String domain) {
			if (config.isCrawlSubdomains()) {
				return domain.equalsIgnoreCase(this.domain) || domain.endsWith("." + this.domain);
			} else if (domain.startsWith("www.")) {
				return domain.substring(4).equalsIgnoreCase(this.domain);
			} else {
				return domain.equalsIgnoreCase(this.domain);
			}
		}

		public boolean isRespectNoFollow() {
			return config.isRespectNofollow();
		}

		/**
		 * The suffix test is case-sensitive, so "/a.jpg" is rejected but "/a.JPG" passes.
		 */
		public boolean isGoodPath(String path) {
			String[] rejected = { ".jpg", ".png", ".gif", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".jar", ".msi",
					".exe", ".zip" };
			for (String r : rejected) {
				if (path.endsWith(r)) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * A task to scan.
	 */
	class Task {
		@SerializedName("url")
		public final String url;
		@SerializedName("links")
		public final Collection<PageLink> links;
		@SerializedName("meta")
		public final Map<String, Object> meta = new LinkedHashMap<>();

		public Task(String url) {
			// Seeds the task with a single PageLink for the start URL; List.of makes that
			// collection immutable.
			this(url, List.of(new PageLink(url, 0)));
		}

		public Task(String url, Collection<PageLink> links) {
			this.url = url;
			this.links = links;
		}
	}
	
	/**
	 * Result of a task execution.
	 */
	class TaskResult {
		@SerializedName("task")
		public final Task task;
		@SerializedName("fetched")
		public final List<ResultBean> fetched;
		@SerializedName("ignored")
		public final Collection<PageLink> ignored;
		@SerializedName("meta")
		public final Map<String, Object> meta = new ConcurrentHashMap<>();

		public TaskResult(Task task) {
			// The defaults are a synchronized list presized to the number of task links and a
			// concurrent set, both of which accept concurrent adds; the concurrent meta map
			// rejects null keys and values.
			this(task, Collections.synchronizedList(new ArrayList<>(task.links.size())), ConcurrentHashMap.newKeySet());
		}

		public TaskResult(Task task, List<ResultBean> fetched, Collection<PageLink> ignored) {
			this.task = task;
			this.fetched = fetched;
			this.ignored = ignored;
		}

	}

	interface IListener {

		void crawlerStarted(TaskResult crawlerContext);

		void pageCompleted(ResultBean e, TaskResult crawlerContext, int i, int k, int m);

		void crawlerPaused(TaskResult crawlerContext, int count, int total);

		void crawlerCompleted(boolean isInterrupted, TaskResult crawlerContext, int count, int total);

	}

	/**
	 * Starts the crawler.
	 * 
	 * @param task   The task to scan.
	 * @param config Crawler configuration.
	 * @param l      Notification listener.
	 */
	void start(Task task, Config config, IListener l);

	boolean isPaused();

	void pause(boolean pause);

	boolean isStopped();

	void stop();

	/**
	 * Attempt to clean this instance.
	 */
	void release();
}

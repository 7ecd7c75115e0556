/*
 * Crawls one site with HtmlUnit on a fixed thread pool and reports each fetched page to an
 * IListener. start resets the run state and queues the seed at level 0. fetchPage skips repeated
 * URLs and submits a task that waits out a pause, runs _fetchPage and updates the shared
 * submitted, executed and running counters. _fetchPage fetches through a per-thread WebClient,
 * stores a ResultBean in the shared pageMap, and queues the target of a 301 or 302; otherwise
 * parsePage collects metadata and anchors, and internal anchors within the configured depth are
 * queued. The task that brings the running count to zero reports a pause or completion, and
 * release closes the clients and shuts the pool down.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.htmlunit.BrowserVersion;
import org.htmlunit.HttpMethod;
import org.htmlunit.NicelyResynchronizingAjaxController;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.DomNodeList;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlImage;
import org.htmlunit.html.HtmlLink;
import org.htmlunit.html.HtmlMeta;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.NameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses pages of the same domain.
 */
public final class LinkCrawlerPrototype
{
	private static final Logger log = LoggerFactory.getLogger(LinkCrawlerPrototype.class);

	/**
	 * Demo run with default ConfigBean settings and 10 threads; the completion callback calls
	 * release so the pool shuts down once the crawl ends.
	 */
	public static void main(String[] args) throws Exception
	{
		String url = "https://www.demo-site.example";
		LinkCrawlerPrototype crawler= new LinkCrawlerPrototype();
		Config config= new Config(url,new ConfigBean());
		crawler.start(url,config,new IListener()
		{
			private long startTs;
			
			@Override
			public void crawlerStarted()
			{
				System.out.println("crawlerStarted");
				startTs=System.currentTimeMillis();
			}

			@Override
			public void pageCompleted(ResultBean bean, int runningTasks, int executedTasks, int submittedTasks)
			{
				System.out.println("pageCompleted: "+bean.getUrlAddress()+"   ...   "+"running="+runningTasks+" executed="+executedTasks+" total="+submittedTasks);
			}

			@Override
			public void crawlerPaused(Map<String, ResultBean> pageMap)
			{
				System.out.println("crawlerPaused: pages:"+pageMap.size());
			}

			@Override
			public void crawlerCompleted(boolean interrupted, int executedTasks, int submittedTasks, Map<String, ResultBean> pageMap)
			{
				System.out.println("crawlerCompleted: "+interrupted+" pages:"+pageMap.size());
				crawler.release();
				System.out.println("Crawled in : "+(System.currentTimeMillis()-startTs)+" ms");
			}
		});
	}
	
	/**
	 * Crawling job configuration
	 */
	public static class Config
	{
		// seed url
		public final String url;

		// seed domain
		private String domain;
		
		private final ConfigBean config;

		public Config(String url, ConfigBean config)
		{
			this.url = url;
			this.domain = extractHost(this.url);
			this.config= config;
		}

		/**
		 * Called by _fetchPage when the seed page answers 301, so later internal-link checks
		 * compare against the redirect target's host instead of the seed's.
		 */
		public void setRedirectionDomain(String url)
		{
			this.domain = extractHost(url);
		}

		public int getDepth()
		{
			return config.getDepth();
		}

		public boolean getExternalCodes()
		{
			return config.isExternalCodes();
		}

		public boolean getRespectNofollow()
		{
			return config.isRespectNofollow();
		}

		public String getUserAgent()
		{
			return config.getUserAgent();
		}

		public boolean getUseCookies()
		{
			return config.isUseCookies();
		}

		/**
		 * Seconds; updateWebClient multiplies this by 1000 for the client.
		 */
		public int getTimeout()
		{
			return config.getTimeout();
		}

		public boolean isInternalLink(String domain)
		{
			// Subdomain mode accepts the seed domain and hosts ending in "." plus the seed domain,
			// such as "blog.demo-site.example". Otherwise the host, without a leading "www.", must
			// equal the seed domain, ignoring case.
			return config.isCrawlSubdomains() ? domain.equalsIgnoreCase(this.domain) || domain.endsWith("." + this.domain)
					: (domain.startsWith("www.") ? domain.substring(4) : domain).equalsIgnoreCase(this.domain);
		}

		public boolean isGoodDomain(String domain)
		{
			return config.isCrawlSubdomains() ? domain.endsWith("." + this.domain) : domain
					.equalsIgnoreCase(this.domain);
		}

		public boolean isGoodPath(String path)
		{
			{
				// The match is case-sensitive, so parsePage passes a lowercased path, e.g.
				// "/docs/Report.PDF" becomes "/docs/report.pdf" and is rejected.
				final String[] rejected = { ".jpg", ".png", ".gif", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt",
						".pptx", ".jar", ".msi", ".exe", ".zip" };
				for (String r : rejected)
					if (path.endsWith(r))
						return false;
				return true;
			}
		}
	}

	/**
	 * crawlerStarted runs inside start on the caller's thread; the other callbacks run on pool
	 * threads and receive the run's live shared pageMap.
	 */
	public interface IListener
	{
		public void crawlerStarted();

		public void pageCompleted(ResultBean bean, int runningTasks, int executedTasks, int submittedTasks);

		public void crawlerPaused(Map<String, ResultBean> pageMap);

		public void crawlerCompleted(boolean interrupted, int executedTasks, int submittedTasks,
				Map<String, ResultBean> pageMap);
	}

	/**
	 * Orders anchors by target URL ignoring case, so the TreeSet in _fetchPage keeps the first
	 * anchor per target and drops later ones differing only in case; a null target sorts before a
	 * non-null one.
	 */
	private static final class AnchorBeanToComparator implements Comparator<AnchorBean>
	{
		@Override
		public int compare(AnchorBean first, AnchorBean second)
		{
			String to1 = first.getTo();
			String to2 = second.getTo();
			return to1 == null ? (to2 == null ? 0 : -1) : to1.compareToIgnoreCase(to2);
		}
	}

	private static final Comparator<AnchorBean> ANCHOR_BEAN_TO_COMPARATOR = new AnchorBeanToComparator();

	private final int threads;
	private final ExecutorService executor;
	/**
	 * Entries stay until start clears them, so each URL is submitted at most once per run, and the
	 * first PageLink seen fixes its level.
	 */
	private Set<String> urlsInProgress= ConcurrentHashMap.newKeySet();
	/**
	 * submittedTasks counts queued tasks, executedTasks those finished or dropped, runningTasks
	 * those started and not yet finished; the run is complete when executed equals submitted.
	 */
	private final AtomicInteger submittedTasks = new AtomicInteger(0);
	private final AtomicInteger executedTasks = new AtomicInteger(0);
	private final AtomicInteger runningTasks = new AtomicInteger(0);
	private final AtomicBoolean pause = new AtomicBoolean(false);
	private final AtomicBoolean stop = new AtomicBoolean(false);
	private final AtomicBoolean completed = new AtomicBoolean(false);
	private IListener listener;

	public LinkCrawlerPrototype()
	{
		this(10);
	}

	/**
	 * threads sizes the pool and also sets how many cleanup tasks release queues.
	 */
	public LinkCrawlerPrototype(int threads)
	{
		this.threads = threads;
		this.executor = Executors.newFixedThreadPool(this.threads);
	}

	/**
	 * Returns once the seed task is queued; crawling goes on in the pool and results arrive only
	 * through the listener.
	 */
	public void start(String url, Config config, IListener listener)
	{
		urlsInProgress.clear();
		pause.set(false);
		stop.set(false);
		completed.set(false);
		submittedTasks.set(0);
		executedTasks.set(0);
		runningTasks.set(0);

		this.listener = listener;

		listener.crawlerStarted();

		final Map<String, ResultBean> pageMap = new ConcurrentHashMap<>(4096);
		
		fetchPage(new PageLink(url, 0), config, pageMap);
	}

	/**
	 * Tasks not yet started wait in a 100 ms sleep loop while tasks already fetching finish, and
	 * the last of those reports crawlerPaused; pause(false) lets the waiting tasks go on.
	 */
	public void pause(boolean pause)
	{
		this.pause.set(pause);
	}

	public void stop()
	{
		stop.set(true);
		// Clearing pause lets waiting tasks leave their sleep loop and report completion.
		pause.set(false);
	}

	/**
	 * Queues one cleanup task per configured thread; each sleeps a second, then closes and clears
	 * the client of whichever thread runs it, and shutdown still lets queued tasks finish.
	 */
	public void release()
	{
		for(int i=0;i<threads;i++)
			executor.execute(()->{try{
				Thread.sleep(1000);
				WebClient client=TL_WEB_CLIENT.get();
				if(client!=null)
					client.close();
				TL_WEB_CLIENT.set(null);
			}catch(Exception e) {}});
		executor.shutdown();
	}

	/**
	 * Fetches page concurrently.
	 * 
	 * @param bean
	 *            - page url and depth level
	 * @param config
	 *            - crawling job configuration
	 * @param pageMap
	 *            - already fetched pages
	 */
	private void fetchPage(final PageLink bean, final Config config, final Map<String, ResultBean> pageMap)
	{
		// Once stopped, links found by tasks still fetching are not queued.
		if (stop.get())
			return;
		// add returns false for a URL already queued in this run, which stops both duplicate
		// fetches and link cycles between pages.
		if(!urlsInProgress.add(bean.url))
			return;
		
		// Counted before execute and inside the calling task, so executed cannot catch up with
		// submitted while this new task is pending.
		submittedTasks.incrementAndGet();

		executor.execute(()->
		{
			// wait while paused
			while (pause.get() && !stop.get())
				try
				{
					Thread.sleep(100);
				}catch(Exception e) {}

			// A task cancelled by stop is not counted as running but still counts as executed, so
			// the last task, fetched or cancelled, reports completion.
			final boolean dropped = stop.get();
			if (!dropped)
				runningTasks.incrementAndGet();

			ResultBean result=null;
			try
			{
				if (!dropped)
					result = _fetchPage(bean,config, pageMap);
			}catch(Exception e)
			{
				log.warn("Exception while parsing "+bean.url,e);
			}

			final int et = executedTasks.incrementAndGet();
			// Null results, from a failure or a non-HTML page, count as executed but are not
			// reported; the running figure passed excludes this task, which has not yet
			// decremented.
			if (result!=null)
				listener.pageCompleted(result, runningTasks.get() - 1, et, submittedTasks.get());
			// Running drops only once the page is handed on, so the task that sees it reach 0
			// reports after every page has been handled.
			final int rt = dropped ? runningTasks.get() : runningTasks.decrementAndGet();

			// E.g. the seed queues two links, making submitted 3; if it ends before they start, rt
			// is 0 but executed 1 differs from 3, so nothing is reported until the later of the
			// two finishes.
			if (rt == 0)
			{
				boolean interrupted=stop.get();
				if (pause.get())
					listener.crawlerPaused(pageMap);
				// Read again rather than et: a task that finished alongside may have counted last.
				// completed keeps it to one report.
				else if ((interrupted || executedTasks.get() == submittedTasks.get()) && !completed.getAndSet(true))
					listener.crawlerCompleted(interrupted, et, submittedTasks.get(), pageMap);
			}
		});
	}

	/**
	 * Fetches the page.<br>
	 * Executed by another thread.
	 * 
	 * @param bean
	 * @param config
	 * @param pageMap
	 */
	private ResultBean _fetchPage(final PageLink bean, final Config config, final Map<String, ResultBean> pageMap)
			throws Exception
	{
		String pageUrl = bean.url;
		// A URL already in pageMap is returned without a new request.
		ResultBean result= pageMap.get(pageUrl);
		if(result!=null)
			return result;
		
		// One client per pool thread, so tasks on the same thread share its cookies when cookies
		// are enabled.
		final WebClient client = getWebClient(config);
		try
		{
			final Page page = client.getPage(pageUrl);
			// The response is stored before the status is checked, so error pages and redirects
			// also land in pageMap with their status code.
			ResultBean resultBean = setInfoFromWebResponse(new ResultBean(bean.url), page.getWebResponse());
			pageMap.put(resultBean.getUrlAddress(),resultBean);

			int statusCode = page.getWebResponse().getStatusCode();
			// The client does not follow redirects, so 301 and 302 are handled here. The
			// destination is queued one level deeper, and a 301 from the seed page also moves the
			// Config domain for the rest of the crawl.
			if (statusCode == 301 || statusCode == 302)
			{
				final String destination = resultBean.getRedirectionUrl();
				if (statusCode == 301 && bean.level == 0)
					config.setRedirectionDomain(destination);

				fetchPage(new PageLink(destination, bean.level + 1), config, pageMap);
				return resultBean;
			}

			// Non-HTML responses stay in pageMap but return null, so no pageCompleted is sent for
			// them.
			if (!page.isHtmlPage())
				return null;

			// Anchors are handled in target order, not page order, with duplicate targets already
			// removed.
			Collection<AnchorBean> anchors=new TreeSet<>(ANCHOR_BEAN_TO_COMPARATOR);
			parsePage(resultBean, anchors, bean.level, (HtmlPage) page, config);
			
			int nextLevel = bean.level + 1;
			for (AnchorBean anchor : anchors)
			{
				// Skipped nofollow anchors are left out of the outgoing links as well as not
				// crawled.
				if (config.getRespectNofollow() && !anchor.getFollow())
					continue;
				
				// Each external anchor costs a HEAD request on this thread's client; with
				// redirects off a 3xx code is kept as is, and any failure leaves -1.
				if(config.getExternalCodes() && (!anchor.isInternalLink())){
					System.out.println("TUTZ - > "+anchor.getTo());
					int responseCode= -1;
					try	{
							responseCode= client.getPage(new WebRequest(new URL(anchor.getTo()),HttpMethod.HEAD)).getWebResponse().getStatusCode();
					}catch(Exception e){} 
					anchor.setResponseCode(responseCode);
				}
		
				resultBean.getOutgoingLinks().add(anchor);
			
				// E.g. with depth 2 the seed is level 0, and pages at levels 1 and 2 are fetched;
				// anchors found on level-2 pages are recorded but not queued.
				if(anchor.isInternalLink() && nextLevel <= config.getDepth()){
					fetchAnchor(anchor, nextLevel, config, pageMap);
				}
			}
			
			return resultBean;
		}catch(SocketTimeoutException ste){
			ste.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Fetch errors are printed and give null, so the page counts as executed without a report.
		return null;
	}

	/**
	 * Fetches the target of the anchor at the given level.
	 */	
	private void fetchAnchor(AnchorBean anchor, int level,final Config config, final Map<String, ResultBean> pageMap)	{
		String url = anchor.getTo();
		fetchPage(new PageLink(url, level), config, pageMap);
	}
	
	/**
	 * Parse single html page and get links
	 * 
	 * @param resultBean
	 *            parsed page
	 * @param anchors
	 *            retrieved anchors
	 * @param level
	 *            current depth level starting from 0
	 * @param page
	 *            webpage document to parse
	 * @param config
	 *            crawling job configuration
	 */
	private static ResultBean parsePage(ResultBean resultBean, Collection<AnchorBean> anchors, int level, HtmlPage page,
			Config config)
	{
		String pageUrl = resultBean.getUrlAddress();
		resultBean.setTitle(page.getTitleText());

		// fetch META tags
		StringBuilder metaRobotsBuilder=null;
		// Tags are matched on name first, then http-equiv, then property; a later description
		// overwrites an earlier one, while several robots tags are joined with commas, e.g.
		// "noindex" and "nofollow" give "noindex,nofollow", or an empty string when there are
		// none.
		for (DomElement x : page.getElementsByTagName("meta"))
		{
			HtmlMeta meta = (HtmlMeta) x;
			String attrName=meta.getAttribute("name");
			if(attrName.contains("description"))				
				resultBean.setMetaDescription(getContentValue(meta));
			else if(attrName.contains("keywords"))
				resultBean.setMetaKeywords(getContentValue(meta));
			else if(attrName.contains("robots"))
			{
				if(metaRobotsBuilder==null)
					metaRobotsBuilder= new StringBuilder(meta.getContentAttribute());
				else
					metaRobotsBuilder.append(',').append(meta.getContentAttribute());
			}else if(meta.getAttribute("http-equiv").equalsIgnoreCase("refresh"))
				resultBean.setMetaRefresh(meta.getContentAttribute());
			else if(meta.getAttribute("property").contains("description"))
				resultBean.setMetaDescription(getContentValue(meta));
		}		
		resultBean.setMetaRobots(metaRobotsBuilder==null?"":metaRobotsBuilder.toString());
		
		// fetch H1..H3 tags
		DomNodeList<DomElement> h1s= page.getElementsByTagName("h1");
		DomNodeList<DomElement> h2s= page.getElementsByTagName("h2");
		DomNodeList<DomElement> h3s= page.getElementsByTagName("h3");
		
		// Each heading level keeps its tags in document order.
		for(DomElement s: h1s)
			resultBean.addH1(s.asNormalizedText());
		for(DomElement s: h2s)
			resultBean.addH2(s.asNormalizedText());
		for(DomElement s: h3s)
			resultBean.addH3(s.asNormalizedText());
		
		DomNodeList<DomElement> iframes= page.getElementsByTagName("iframe");
		for (DomElement iframe: iframes)
			resultBean.addIframe(iframe.getAttribute("src"));
		
		// fetch canonical url
		if (page.getByXPath("//link[@rel='canonical']").size()>0)
		{
			HtmlLink linkCanonical = (HtmlLink) page.getByXPath("//link[@rel='canonical']").get(0);
			resultBean.setCanonicalUrl(linkCanonical.getHrefAttribute());
		}
	
		// These counts include anchors that the TreeSet later drops as duplicate targets and
		// nofollow anchors, so they can exceed the stored outgoing links.
		int outInternalLinks = 0;
		int outExternalLinks = 0;
		try
		{
			URL parentUrl = new URL(pageUrl);
			List<HtmlAnchor> lstAnchors = page.getByXPath("//a");
			for (int i = 0; i < lstAnchors.size(); i++)
			{
				try
				{
					HtmlAnchor anc = lstAnchors.get(i);
					URL tmpUrl = new URL(parentUrl, anc.getHrefAttribute().trim().replaceAll("#.*", ""));
					
					if (!config.isGoodPath(tmpUrl.getPath().toLowerCase()))
						continue;
					// Accepts both http and https and rejects schemes such as mailto or ftp.
					if (!tmpUrl.getProtocol().toLowerCase().startsWith("http"))
						continue;
					// Links back to this page, such as a bare "#top" that is empty once cut, are
					// skipped.
					if (tmpUrl.sameFile(parentUrl))
						continue;
					String targetDomain = tmpUrl.getHost().toLowerCase();
					StringBuilder nextPath = new StringBuilder(tmpUrl.getPath());
					if (tmpUrl.getQuery() != null && tmpUrl.getQuery().length() > 0)
						nextPath.append('?').append(tmpUrl.getQuery());
					
					// parse anchor
					AnchorBean ancBean = new AnchorBean();
					ancBean.setAnchor(anc.asNormalizedText());
					ancBean.setFollow(anc.getRelAttribute() == null || !anc.getRelAttribute().toLowerCase().contains("nofollow"));
					if (anc.asXml().contains("<img"))
					{
						ancBean.setImage("yes");
						if (anc.getByXPath(".//img").size() > 0)
						{
							HtmlImage img = (HtmlImage) anc.getByXPath(".//img").get(0);
							ancBean.setAltImage(img.getAltAttribute());
						}
					} else
						ancBean.setImage("no");
					
					boolean internalLink= config.isInternalLink(targetDomain);
					
					ancBean.setFrom(pageUrl);
					ancBean.setTo(new URL(tmpUrl.getProtocol(), targetDomain, tmpUrl.getPort(), nextPath.toString()).toString(),internalLink);
					anchors.add(ancBean);
					
					if (internalLink)
						outInternalLinks++;
					else
						outExternalLinks++;
				}catch(MalformedURLException e){}
			}

		}catch(MalformedURLException ex)
		{
			// A malformed page URL leaves both anchor counts at zero.
			log.error("Malformed URL", ex);
		}
	
		resultBean.setOutExternalLinks(outExternalLinks);
		resultBean.setOutInternalLinks(outInternalLinks);
		resultBean.setLevel(level);
		return resultBean;
	}

	private static ResultBean setInfoFromWebResponse(ResultBean bean,WebResponse response)
	{
		bean.setContentType(response.getContentType());
		bean.setSize((int) response.getContentLength());
		bean.setStatusCode(response.getStatusCode());
		bean.setStatusMessage(response.getStatusMessage());
		
		// Location feeds the redirection URL used for 301 and 302 handling; the "X-Robots" prefix
		// match is case-sensitive, and a later header overwrites an earlier one of the same kind.
		for(NameValuePair nvp:response.getResponseHeaders())
		{
			final String name=nvp.getName();
			if(name.equalsIgnoreCase("Location"))
				bean.setRedirectionUrl(nvp.getValue());
			else if(name.startsWith("X-Robots"))
				bean.setXrobots(nvp.getValue());
		}

		return bean;
	}
	
	private static ThreadLocal<WebClient> TL_WEB_CLIENT= new ThreadLocal<>();
	private WebClient getWebClient(Config config)
	{
		// Built from the Config of the first task this thread runs and then reused, so a later
		// run's settings take effect only after release has cleared it.
		WebClient client= TL_WEB_CLIENT.get();
		if(client==null)
		{
			try
			{
				// user agent is the name of a BrowserVersion constant
				TL_WEB_CLIENT.set(client= updateWebClient(new WebClient((BrowserVersion) BrowserVersion.class.getDeclaredField(config.getUserAgent()).get(null)),config.getTimeout(),config.getUseCookies()));
			}catch(Exception e)
			{
				// a name that is no BrowserVersion constant falls back to the default browser
				TL_WEB_CLIENT.set(client= updateWebClient(new WebClient(),config.getTimeout(),config.getUseCookies()));
			}
		}
		return client;
	}
	
	public static WebClient updateWebClient(WebClient client,int timeout,boolean cookies)
	{
		client.setAjaxController(new NicelyResynchronizingAjaxController());
		client.getCookieManager().setCookiesEnabled(cookies);
		client.getOptions().setCssEnabled(false);
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setPrintContentOnFailingStatusCode(false);
		// Redirects stay off so _fetchPage sees 301 and 302 itself; failing status codes do not
		// throw, so 4xx and 5xx pages are still recorded.
		client.getOptions().setRedirectEnabled(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		client.getOptions().setThrowExceptionOnScriptError(false);
		// Timeout is given in seconds, e.g. 30 becomes 30000 ms.
		client.getOptions().setTimeout(timeout * 1000);
		return client;
	}
	
	/**
	 * Joins newline-separated patterns into one alternation group, e.g. "a\nb" gives "(a|b)"; a
	 * single non-empty line compiles as is, "a\n" counts as that single line because split drops
	 * trailing empty strings, and an empty string gives null.
	 */
	public static Pattern compileUltraRegexp(String lineByLine)
	{
		String[] excluded = lineByLine.split("\n");
		if (excluded.length > 1)
		{
			StringBuilder ultraRegex = new StringBuilder("(");
			boolean first = true;
			for (String r : excluded)
			{
				if (!first)
					ultraRegex.append('|');
				else
					first = false;

				ultraRegex.append(r);
			}
			ultraRegex.append(')');

			return Pattern.compile(ultraRegex.toString());
		}else if (excluded.length == 1 && excluded[0] != null && excluded[0].length() > 0)
			return Pattern.compile(excluded[0]);
		else
			return null;
	}
	
	/**
	 * Prefers the element's own normalized text and falls back to its content attribute when that
	 * text is blank.
	 */
	public static String getContentValue(HtmlMeta meta)
	{
		String trim=meta.asNormalizedText().trim();
		return trim.length()>0?trim:meta.getContentAttribute();
	}
	
	public static String extractHost(String url)
	{
		try
		{
			String host= new URL(url.trim()).getHost();
			return host.startsWith("www.")?host.replaceFirst("www.", ""):host;
		} catch (MalformedURLException e)
		{
			return "";
		}
	}
}

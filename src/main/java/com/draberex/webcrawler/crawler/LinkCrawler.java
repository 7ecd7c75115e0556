/*
 * Fetches each link of a task with HtmlUnit on a fixed thread pool and reports progress to a
 * listener. start resets the shared counters and flags and queues one task per link; each task
 * waits while paused, fetches its page through a web client kept per pool thread, stores the
 * page's bean and skipped links in the shared TaskResult and reports the page. Outgoing links are
 * recorded on the bean but not queued. Pause and stop act through atomic flags read by tasks
 * before fetching, and the task that brings the running count to zero reports either a pause or
 * the single completion.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.ILinkCrawler;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.htmlunit.BrowserVersion;
import org.htmlunit.NicelyResynchronizingAjaxController;
import org.htmlunit.Page;
import org.htmlunit.WebClient;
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

public final class LinkCrawler implements ILinkCrawler {

	/**
	 * Demo run against one fixed address with a default configuration; it prints each callback and
	 * the elapsed time and releases the crawler once the crawl completes.
	 */
	public static void main( final String[] args ) throws Exception {
		final String url = "https://www.site.example";
		final LinkCrawler crawler = new LinkCrawler();
		final Config config = new Config( url, new ConfigBean() );
		crawler.start( new Task( url ), config, new IListener() {

			private long startTs;

			@Override
			public void crawlerStarted( final TaskResult result ) {
				System.out.println( "crawlerStarted" );
				startTs = System.currentTimeMillis();
			}

			@Override
			public void pageCompleted( final ResultBean bean, final TaskResult result, final int runningTasks, final int executedTasks,
					final int submittedTasks ) {
				System.out.println( "pageCompleted: " + bean.getUrlAddress() + "   ...   " +
						"running=" + runningTasks + " executed=" + executedTasks + " total=" + submittedTasks );
			}

			@Override
			public void crawlerPaused( final TaskResult result, final int executedTasks, final int submittedTasks ) {
				System.out.println( "crawlerPaused: pages:" + result.fetched.size() );
			}

			@Override
			public void crawlerCompleted( final boolean interrupted, final TaskResult result, final int executedTasks, final int submittedTasks ) {
				System.out.println( "crawlerCompleted: " + interrupted + " pages:" + result.fetched.size() );
				// Without release the pool's threads stay alive and the program keeps running
				// after the crawl.
				crawler.release();
				System.out.println( "Crawled in : " + ( System.currentTimeMillis() - startTs ) + " ms" );
			}
		} );
	}

	private final static Logger log = LoggerFactory.getLogger( LinkCrawler.class );

	private final int threads;

	private final ExecutorService executor;
	/**
	 * Tasks queued since the last start; executed counts those that finished, fetched or dropped,
	 * and running counts those fetching right now.
	 */
	private final AtomicInteger submittedTasks = new AtomicInteger( 0 );
	private final AtomicInteger executedTasks = new AtomicInteger( 0 );
	private final AtomicInteger runningTasks = new AtomicInteger( 0 );
	private final AtomicBoolean pause = new AtomicBoolean( false );
	/**
	 * Starts true so pause is ignored until start clears it; it turns true again once completion
	 * is reported.
	 */
	private final AtomicBoolean stop = new AtomicBoolean( true );
	/**
	 * Set by the one task that reports completion.
	 */
	private final AtomicBoolean completed = new AtomicBoolean( false );

	/**
	 * Set by start and read by every task when it reports, so a later start replaces it for tasks
	 * still queued.
	 */
	private IListener listener;

	public LinkCrawler() {
		this( 10 );
	}

	/**
	 * threads sizes the fixed pool and also sets how many close tasks release queues.
	 */
	public LinkCrawler( final int threads ) {
		this.threads = threads;
		executor = Executors.newFixedThreadPool( threads );
	}

	/**
	 * Counters and flags are reset before any task is queued, and crawlerStarted comes first so
	 * the listener sees it before any page. With no links no task runs, so neither a pause nor
	 * completion is reported.
	 */
	@Override
	public void start( final Task task, final Config config, final IListener listener ) {
		pause.set( false );
		stop.set( false );
		completed.set( false );
		submittedTasks.set( 0 );
		executedTasks.set( 0 );
		runningTasks.set( 0 );
		final TaskResult taskResult = new TaskResult( task );
		this.listener = listener;
		listener.crawlerStarted( taskResult );
		for( final PageLink link : task.links )
			fetchPage( link, config, taskResult );
	}

	@Override
	public boolean isPaused() {
		return pause.get();
	}

	/**
	 * Ignored while stopped, so a finished or stopped crawl cannot be marked paused; tasks read
	 * the flag before fetching, and pages already fetching run to their end.
	 */
	@Override
	public void pause( final boolean pause ) {
		if( stop.get() )
			return;
		this.pause.set( pause );
	}

	@Override
	public boolean isStopped() {
		return stop.get();
	}

	/**
	 * Clearing pause frees tasks held in the wait loop; they then see stop and are dropped without
	 * fetching.
	 */
	@Override
	public void stop() {
		stop.set( true );
		pause.set( false );
	}

	/**
	 * After release the pool accepts no tasks, so this crawler cannot be started again.
	 */
	@Override
	public void release() {
		// one task per pool thread to close its thread-local web client
		for( int i = 0; i < threads; i++ )
			executor.execute( () -> {
				try {
					Thread.sleep( 1000 );
					final WebClient client = TL_WEB_CLIENT.get();
					if( client != null )
						client.close();
					TL_WEB_CLIENT.set( null );
				} catch( Exception e ) {
				}
			} );
		executor.shutdown();
	}

	/**
	 * True when every queued task has finished; before any start both counts are 0, so it is true
	 * then as well.
	 */
	public boolean isTaskCompleted() {
		return executedTasks.get() == submittedTasks.get();
	}

	/**
	 * Does nothing once stopped. The count goes up before the task is queued, so a task never
	 * finishes before its own submission is counted.
	 */
	private void fetchPage( final PageLink link, final Config config, final TaskResult result ) {
		if( stop.get() )
			return;
		submittedTasks.incrementAndGet();
		executor.execute( () -> {
			// Waits in 100 ms steps while paused; stop ends the wait.
			while( pause.get() && !stop.get() ) {
				try {
					Thread.sleep( 100 );
				} catch( Exception e ) {
				}
			}
			// A task dropped by stop still counts as executed, so the last task, fetched or dropped,
			// reports completion whatever moment stop came.
			final boolean dropped = stop.get();
			if( !dropped )
				runningTasks.incrementAndGet();
			ResultBean bean = null;
			try {
				if( !dropped )
					bean = _fetchPage( link, config, result );
			} catch( SocketTimeoutException ste ) {
				ste.printStackTrace();
			} catch( Exception e ) {
				log.warn( "Exception while parsing " + link.url, e );
			}
			// et includes this task, so it runs from 1 up to the submitted count.
			final int et = executedTasks.incrementAndGet();
			if( bean != null )
				listener.pageCompleted( bean, result, runningTasks.get() - 1, et, submittedTasks.get() );
			// Running drops only once the page is handed on, so the task that sees it reach 0
			// reports after every page has been handled.
			final int rt = dropped ? runningTasks.get() : runningTasks.decrementAndGet();
			// Example: with three tasks and pause set while two fetch and one waits, the second
			// fetching task to end sees 0 and reports a pause; after resume the waiting task ends
			// with executed 3 of 3 and reports completion.
			if( rt == 0 ) {
				// Read before stop is set below, so it is true only when stop was called during
				// the crawl.
				final boolean interrupted = stop.get();
				if( pause.get() )
					listener.crawlerPaused( result, et, submittedTasks.get() );
				// Read again rather than et: a task that finished alongside may have counted last.
				else if( executedTasks.get() == submittedTasks.get() && !completed.getAndSet( true ) ) {
					// Marks the crawl stopped so later pause calls are ignored and isStopped
					// reports true.
					stop.set( true );
					listener.crawlerCompleted( interrupted, result, et, submittedTasks.get() );
				}
			}

		} );
	}

	/**
	 * The client does not follow redirects, so a 301 or 302 comes back as its own response and is
	 * recorded with its status and Location but not parsed. Any other status is parsed when the
	 * body is HTML, so error pages are recorded too; non-HTML responses return null and leave the
	 * result unchanged.
	 */
	private ResultBean _fetchPage( final PageLink link, final Config config, final TaskResult result ) throws Exception {
		final Page page = getWebClient( config ).getPage( link.url );
		final ResultBean bean = setInfoFromWebResponse( new ResultBean( link.url ), page.getWebResponse() );
		switch( bean.getStatusCode() ) {
		case 301:
		case 302:
			result.fetched.add( bean );
			return bean;
		default:
			if( !page.isHtmlPage() )
				return null;
			// The set orders by the anchor comparator, so anchors it ranks equal are kept once.
			final Collection<AnchorBean> anchors = new TreeSet<>( ANCHOR_BEAN_TO_COMPARATOR );
			final List<String> ignored = new ArrayList<>( 8 );
			parsePage( bean, anchors, ignored, link.level, (HtmlPage)page, config );
			// Skipped links are stored one level deeper than this page, e.g. level 2 for links
			// found on a level 1 page.
			final int nextLevel = link.level + 1;
			for( final AnchorBean anchor : anchors )
				bean.getOutgoingLinks().add( anchor );
			result.fetched.add( bean );
			if( !ignored.isEmpty() ) {
				final List<PageLink> ignoredLinks = new ArrayList<>( ignored.size() );
				for( final String ignoredPath : ignored )
					ignoredLinks.add( new PageLink( ignoredPath, nextLevel ) );
				result.ignored.addAll( ignoredLinks );
			}
			return bean;
		}
	}

	/**
	 * Fills the bean from the parsed page: title, meta tags, h1 to h3 text, iframe sources, the
	 * canonical link and the outgoing anchors, then the link counts and level. Anchors that pass
	 * the configured path test and use a protocol starting with http go into anchors; others go to
	 * ignored as full addresses.
	 */
	public static ResultBean parsePage( final ResultBean resultBean, final Collection<AnchorBean> anchors, final List<String> ignored, final int level,
			final HtmlPage page, final Config config ) {
		final String pageUrl = resultBean.getUrlAddress();
		resultBean.setTitle( page.getTitleText() );
		StringBuilder metaRobotsBuilder = null;
		for( final DomElement x : page.getElementsByTagName( "meta" ) ) {
			final HtmlMeta meta = (HtmlMeta)x;
			final String attrName = meta.getAttribute( "name" );
			// Meta names are matched by substring and the first matching branch wins, so a name
			// holding both words counts as description; http-equiv and property are tried only
			// when the name matches none of the three.
			if( attrName.contains( "description" ) )
				resultBean.setMetaDescription( getContentValue( meta ) );
			else if( attrName.contains( "keywords" ) )
				resultBean.setMetaKeywords( getContentValue( meta ) );
			else if( attrName.contains( "robots" ) )
				if( metaRobotsBuilder == null )
					metaRobotsBuilder = new StringBuilder( meta.getContentAttribute() );
				else
					metaRobotsBuilder.append( ',' ).append( meta.getContentAttribute() );
			else if( meta.getAttribute( "http-equiv" )
					.equalsIgnoreCase( "refresh" ) )
				resultBean.setMetaRefresh( meta.getContentAttribute() );
			else if( meta.getAttribute( "property" )
					.contains( "description" ) )
				resultBean.setMetaDescription( getContentValue( meta ) );
		}
		// Robots contents from several tags are joined with commas, e.g. "noindex" and "nofollow"
		// give "noindex,nofollow"; with no robots tag the value is blank.
		resultBean.setMetaRobots( metaRobotsBuilder == null ? "" : metaRobotsBuilder.toString() );
		final DomNodeList<DomElement> h1s = page.getElementsByTagName( "h1" );
		final DomNodeList<DomElement> h2s = page.getElementsByTagName( "h2" );
		final DomNodeList<DomElement> h3s = page.getElementsByTagName( "h3" );
		for( final DomElement s : h1s )
			resultBean.addH1( s.asNormalizedText() );
		for( final DomElement s : h2s )
			resultBean.addH2( s.asNormalizedText() );
		for( final DomElement s : h3s )
			resultBean.addH3( s.asNormalizedText() );
		final DomNodeList<DomElement> iframes = page.getElementsByTagName( "iframe" );
		for( final DomElement iframe : iframes )
			resultBean.addIframe( iframe.getAttribute( "src" ) );
		// Only the first canonical link is used.
		if( page.getByXPath( "//link[@rel='canonical']" )
				.size() > 0 ) {
			final HtmlLink linkCanonical = (HtmlLink)page.getByXPath( "//link[@rel='canonical']" )
					.get( 0 );
			resultBean.setCanonicalUrl( linkCanonical.getHrefAttribute() );
		}

		// Counts rise for each accepted anchor, even one the set already holds an equal of, so
		// they can exceed the number of stored anchors.
		int outInternalLinks = 0,
				outExternalLinks = 0;

		try {
			// If the page's own address cannot be parsed, no anchors are read and both counts stay
			// 0.
			final URL parentUrl = new URL( pageUrl );
			final List<HtmlAnchor> lstAnchors = page.getByXPath( "//a" );
			// Each href is resolved against the page address with any fragment removed; an href
			// that cannot be resolved is skipped, and one pointing back to this page lands in
			// neither list.
			for( final HtmlAnchor anc : lstAnchors )
				try {
					// reparse url with parent context as base
					// remove #*
					final URL tmpUrl = new URL( parentUrl, anc.getHrefAttribute()
							.trim()
							.replaceAll( "#.*", "" ) );
					// do not follow from the same page
					if( !tmpUrl.sameFile( parentUrl ) ) {
						// The path test sees the path in lower case and without the query.
						final String path = tmpUrl.getPath();
						// match configuration and follow
						if( config.isGoodPath( path.toLowerCase() ) && tmpUrl.getProtocol()
								.toLowerCase()
								.startsWith( "http" ) ) {
							final String targetDomain = tmpUrl.getHost()
									.toLowerCase();
							// normalise path address
							final StringBuilder nextPath = new StringBuilder( tmpUrl.getPath() );
							if( tmpUrl.getQuery() != null && tmpUrl.getQuery()
									.length() > 0 )
								nextPath.append( '?' )
								.append( tmpUrl.getQuery() );
							// create new anchor bean
							final AnchorBean ancBean = new AnchorBean();
							ancBean.setAnchor( anc.asNormalizedText() );
							// Follow is false only when rel contains nofollow in any case.
							ancBean.setFollow( anc.getRelAttribute() == null || !anc.getRelAttribute()
									.toLowerCase()
									.contains( "nofollow" ) );
							// An anchor counts as an image link when its markup holds an img tag;
							// the alt text comes from the first img inside it.
							if( anc.asXml()
									.contains( "<img" ) ) {
								ancBean.setImage( "yes" );
								if( anc.getByXPath( ".//img" )
										.size() > 0 ) {
									final HtmlImage img = (HtmlImage)anc.getByXPath( ".//img" )
											.get( 0 );
									ancBean.setAltImage( img.getAltAttribute() );
								}
							} else
								ancBean.setImage( "no" );
							// Internal or external is decided from the lowercased host alone,
							// through the config.
							final boolean internalLink = config.isInternalLink( targetDomain );
							// parse url
							ancBean.setFrom( pageUrl );
							ancBean.setTo( new URL( tmpUrl.getProtocol(), targetDomain, tmpUrl.getPort(), nextPath.toString() ).toString(), internalLink );
							// update anchors set
							anchors.add( ancBean );
							// update link counters
							if( internalLink )
								outInternalLinks++;
							else
								outExternalLinks++;
						} else
							ignored.add( tmpUrl.toExternalForm() );
					}
				} catch( final MalformedURLException e ) {
					// unfollowable link
				}
		} catch( final MalformedURLException ex ) {
			log.error( "Malformed URL", ex );
		}
		resultBean.setOutExternalLinks( outExternalLinks );
		resultBean.setOutInternalLinks( outInternalLinks );
		resultBean.setLevel( level );
		return resultBean;
	}

	public static ResultBean setInfoFromWebResponse( final ResultBean bean, final WebResponse response ) {
		bean.setContentType( response.getContentType() );
		bean.setSize( (int)response.getContentLength() );
		bean.setStatusCode( response.getStatusCode() );
		bean.setStatusMessage( response.getStatusMessage() );
		// Unlike Location, the X-Robots prefix is matched case-sensitively; the last such header
		// also wins.
		String name;
		// Matches the Location header in either case. The last matching header wins.
		for( final NameValuePair nvp : response.getResponseHeaders() )
			if( ( name = nvp.getName() ).equalsIgnoreCase( "Location" ) )
				bean.setRedirectionUrl( nvp.getValue() );
			else if( name.startsWith( "X-Robots" ) )
				bean.setXrobots( nvp.getValue() );
		return bean;
	}

	/**
	 * Each pool thread builds its client on its first fetch from that fetch's config and reuses it
	 * afterwards, even when a later start passes a different config; release closes them.
	 */
	private static ThreadLocal<WebClient> TL_WEB_CLIENT = new ThreadLocal<>();

	/**
	 * The user agent names a BrowserVersion constant, e.g. "FIREFOX" selects
	 * BrowserVersion.FIREFOX through reflection.
	 */
	private WebClient getWebClient( final Config config ) {
		WebClient client = TL_WEB_CLIENT.get();
		if( client == null )
			try {
				TL_WEB_CLIENT.set(
						client = updateWebClient( new WebClient( (BrowserVersion)BrowserVersion.class.getDeclaredField( config.getUserAgent() )
								.get( null ) ),
								config.getTimeout(), config.getUseCookies() ) );
			} catch( Exception e ) {
				// A name that is no BrowserVersion field falls back to the default browser.
				TL_WEB_CLIENT.set( client = updateWebClient( new WebClient(), config.getTimeout(), config.getUseCookies() ) );
			}
		return client;
	}

	/**
	 * Timeout is given in seconds, e.g. 30 becomes 30000 ms. Redirects are off and failing status
	 * codes do not throw, so _fetchPage gets 3xx and error responses as ordinary pages; JavaScript
	 * and CSS are off.
	 */
	public static WebClient updateWebClient( final WebClient client, final int timeout, final boolean cookies ) {
		client.setAjaxController( new NicelyResynchronizingAjaxController() );
		client.getCookieManager()
				.setCookiesEnabled( cookies );
		client.getOptions()
				.setCssEnabled( false );
		client.getOptions()
				.setJavaScriptEnabled( false );
		client.getOptions()
				.setPrintContentOnFailingStatusCode( false );
		client.getOptions()
				.setRedirectEnabled( false );
		client.getOptions()
				.setThrowExceptionOnFailingStatusCode( false );
		client.getOptions()
				.setThrowExceptionOnScriptError( false );
		client.getOptions()
				.setTimeout( timeout * 1_000 );
		client.getOptions()
				.setUseInsecureSSL( false );
		return client;
	}

	/**
	 * Joins newline-separated patterns into one alternation, e.g. "a\nb" gives "(a|b)"; a single
	 * line is compiled as it is, and input with no text returns null. split drops trailing empty
	 * lines, so "a\n" compiles to "a".
	 */
	public static Pattern compileUltraRegexp( final String lineByLine ) {
		final String[] excluded = lineByLine.split( "\n" );
		if( excluded.length > 1 ) {
			final StringBuilder ultraRegex = new StringBuilder( "(" );
			boolean first = true;
			for( final String r : excluded ) {
				if( !first )
					ultraRegex.append( '|' );
				else
					first = false;
				ultraRegex.append( r );
			}
			ultraRegex.append( ')' );
			return Pattern.compile( ultraRegex.toString() );
		} else if( excluded.length == 1 && excluded[0] != null && excluded[0].length() > 0 )
			return Pattern.compile( excluded[0] );
		return null;
	}

	/**
	 * Prefers the element's trimmed text and falls back to the content attribute when that text is
	 * blank.
	 */
	public static String getContentValue( final HtmlMeta meta ) {
		final String trim = meta.asNormalizedText()
				.trim();

		return trim.length() > 0 ? trim : meta.getContentAttribute();
	}

}

/*
 * Fetches one robots.txt URL through a supplied fetcher and turns the response into crawl rules.
 * getRobotRules parses the body when the fetch succeeds and any redirect ended in plain text.
 * Every other outcome goes through failedFetch, with an HTTP status picked per exception type.
 * failedFetch raises an inspector event on the project and returns allow-all rules, so a fetch
 * failure does not stop the crawl.
 */
package com.draberex.webcrawler.misc;

import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.inspections.Severity;

import crawlercommons.fetcher.FetchedResult;
import crawlercommons.fetcher.HttpFetchException;
import crawlercommons.fetcher.IOFetchException;
import crawlercommons.fetcher.RedirectFetchException;
import crawlercommons.fetcher.http.BaseHttpFetcher;
import crawlercommons.robots.BaseRobotRules;
import crawlercommons.robots.SimpleRobotRules;
import crawlercommons.robots.SimpleRobotRulesParser;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * robots.txt parser that reports every fetch failure to the project inspector.
 */
public class DrabeRexRobotRulesParser extends SimpleRobotRulesParser {

	private static final Logger log = LoggerFactory.getLogger(DrabeRexRobotRulesParser.class);

	/**
	 * Supplies the inspector that failedFetch reports to; it is looked up again at each failure.
	 */
	private final ProjectBean project;
	/**
	 * The robots.txt address that is both fetched and attached to each failure report.
	 */
	private final URL url;

	public DrabeRexRobotRulesParser(ProjectBean project, URL url) {
		this.project = project;
		this.url = url;
	}

	/**
	 * Logs an ERROR inspector event carrying the URL and status, then returns allow-all rules, so
	 * crawling continues as if robots.txt permitted everything.
	 */
	@Override
	public SimpleRobotRules failedFetch(int httpStatusCode) {
		final InspectorBean inspector = project.getInspector();
		final ResultBean bean = new ResultBean();
		bean.setUrlAddress(url.toExternalForm());
		bean.setStatusCode(httpStatusCode);
		inspector.fireEvent(Severity.ERROR, "robots.failed_to_fetch", bean);
		return new SimpleRobotRules(SimpleRobotRules.RobotRulesMode.ALLOW_ALL);
	}

	public URL getURL() {
		return url;
	}

	public BaseRobotRules getRobotRules(final BaseHttpFetcher fetcher) {
		try {
			String urlToFetch = url.toExternalForm();
			FetchedResult f = fetcher.get(urlToFetch);
			String contentType = f.getContentType();
			boolean isPlainText = contentType != null && contentType.startsWith("text/plain");
			// A redirected response counts as a failed fetch, reported as 410 Gone, unless its
			// content type starts with text/plain.
			if (f.getNumRedirects() > 0 && !isPlainText) {
				return failedFetch(HttpURLConnection.HTTP_GONE);
			}
			// Rule groups are matched against the fetcher's agent name, and the content type is
			// passed through unchanged.
			return parseContent(urlToFetch, f.getContent(), f.getContentType(), fetcher.getUserAgent().getAgentName());
		} catch (HttpFetchException e) {
			// The server's own status is reported, so a 404 becomes an ERROR event carrying status
			// 404.
			return failedFetch(e.getHttpStatus());
		} catch (IOFetchException e) {
			// I/O failures carry no HTTP status, so they are reported as 500.
			return failedFetch(HttpURLConnection.HTTP_INTERNAL_ERROR);
		} catch (RedirectFetchException e) {
			return failedFetch(HttpURLConnection.HTTP_GONE);
		} catch (Exception e) {
			// Any other exception is logged with its stack trace before being reported as 500.
			log.error("Unexpected exception fetching robots.txt: " + url, e);
			return failedFetch(HttpURLConnection.HTTP_INTERNAL_ERROR);
		}
	}

}

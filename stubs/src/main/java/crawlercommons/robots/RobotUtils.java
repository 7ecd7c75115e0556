/*
 * Replacement for the helper that crawler-commons dropped after 0.7: only the member this program
 * calls.
 */
package crawlercommons.robots;

import crawlercommons.fetcher.http.BaseHttpFetcher;
import crawlercommons.fetcher.http.SimpleHttpFetcher;
import crawlercommons.fetcher.http.UserAgent;

public class RobotUtils {

	/** A fetcher fit for robots.txt and sitemaps: 10 s timeouts and up to 2 retries. */
	public static BaseHttpFetcher createFetcher(UserAgent userAgent, int maxThreads) {
		SimpleHttpFetcher fetcher = new SimpleHttpFetcher(maxThreads, userAgent);
		fetcher.setMaxRetryCount(2);
		fetcher.setConnectionTimeout(10000);
		fetcher.setSocketTimeout(10000);
		return fetcher;
	}

	private RobotUtils() {
	}
}

/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher;

/** The redirects could not be followed: too many, or one without a location. */
@SuppressWarnings("serial")
public class RedirectFetchException extends BaseFetchException {

	public RedirectFetchException(String url, String message) {
		super(url, message, null);
	}
}

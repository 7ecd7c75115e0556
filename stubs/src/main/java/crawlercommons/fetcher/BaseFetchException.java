/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher;

/** A fetch of a URL failed. */
@SuppressWarnings("serial")
public class BaseFetchException extends Exception {

	public BaseFetchException(String url, String message, Throwable cause) {
		super(message + ": " + url, cause);
	}
}

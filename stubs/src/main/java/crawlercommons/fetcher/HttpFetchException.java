/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher;

/** The server answered with an error status. */
@SuppressWarnings("serial")
public class HttpFetchException extends BaseFetchException {

	private final int httpStatus;

	public HttpFetchException(String url, int httpStatus) {
		super(url, "HTTP status " + httpStatus, null);
		this.httpStatus = httpStatus;
	}

	public int getHttpStatus() {
		return httpStatus;
	}
}

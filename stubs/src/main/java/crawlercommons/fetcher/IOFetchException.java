/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher;

import java.io.IOException;

/** The connection or the transfer failed. */
@SuppressWarnings("serial")
public class IOFetchException extends BaseFetchException {

	public IOFetchException(String url, IOException cause) {
		super(url, "I/O failure", cause);
	}
}

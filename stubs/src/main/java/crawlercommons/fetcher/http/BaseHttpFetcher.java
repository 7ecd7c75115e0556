/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher.http;

import crawlercommons.fetcher.BaseFetchException;
import crawlercommons.fetcher.FetchedResult;

import java.util.HashMap;
import java.util.Map;

/** Fetches URLs as its user agent, keeping at most the set number of bytes per MIME type. */
public abstract class BaseHttpFetcher {

	private final UserAgent userAgent;
	private final Map<String, Integer> maxContentSizes = new HashMap<>();
	private int defaultMaxContentSize = 64 * 1024;

	protected BaseHttpFetcher(UserAgent userAgent) {
		this.userAgent = userAgent;
	}

	public abstract FetchedResult get(String url) throws BaseFetchException;

	public UserAgent getUserAgent() {
		return userAgent;
	}

	public void setDefaultMaxContentSize(int size) {
		defaultMaxContentSize = size;
	}

	public void setMaxContentSize(String mimeType, int size) {
		maxContentSizes.put(mimeType, size);
	}

	/** The cap of a content type such as "text/xml; charset=UTF-8" is the one set for text/xml. */
	public int getMaxContentSize(String contentType) {
		String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
		return maxContentSizes.getOrDefault(mimeType, defaultMaxContentSize);
	}
}

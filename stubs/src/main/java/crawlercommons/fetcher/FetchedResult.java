/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher;

/** The body of a fetched URL, its content type and how many redirects led to it. */
public class FetchedResult {

	private final byte[] content;
	private final String contentType;
	private final int numRedirects;

	public FetchedResult(byte[] content, String contentType, int numRedirects) {
		this.content = content;
		this.contentType = contentType;
		this.numRedirects = numRedirects;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public int getNumRedirects() {
		return numRedirects;
	}
}

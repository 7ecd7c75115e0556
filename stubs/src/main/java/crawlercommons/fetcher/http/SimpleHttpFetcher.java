/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher.http;

import crawlercommons.fetcher.BaseFetchException;
import crawlercommons.fetcher.FetchedResult;
import crawlercommons.fetcher.HttpFetchException;
import crawlercommons.fetcher.IOFetchException;
import crawlercommons.fetcher.RedirectFetchException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches with HttpURLConnection, following up to MAX_REDIRECTS redirects itself, and retries a
 * failed connection up to the retry count. The JDK keeps the connections alive and pools them.
 */
public class SimpleHttpFetcher extends BaseHttpFetcher {

	public static final int MAX_REDIRECTS = 20;

	private int maxRetryCount = 0;
	private int connectionTimeout = 10000;
	private int socketTimeout = 10000;

	public SimpleHttpFetcher(int maxThreads, UserAgent userAgent) {
		super(userAgent);
	}

	/** Kept for the callers: the JDK limits the connections per host on its own. */
	public void setMaxConnectionsPerHost(int maxConnectionsPerHost) {
	}

	public void setMaxRetryCount(int maxRetryCount) {
		this.maxRetryCount = maxRetryCount;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	@Override
	public FetchedResult get(String url) throws BaseFetchException {
		for (int attempt = 0;; attempt++) {
			try {
				return fetch(url);
			} catch (IOException e) {
				if (attempt >= maxRetryCount) {
					throw new IOFetchException(url, e);
				}
			}
		}
	}

	private FetchedResult fetch(String url) throws IOException, BaseFetchException {
		URL current = new URL(url);
		for (int redirects = 0;; redirects++) {
			HttpURLConnection connection = (HttpURLConnection) current.openConnection();
			try {
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(connectionTimeout);
				connection.setReadTimeout(socketTimeout);
				connection.setRequestProperty("User-Agent", getUserAgent().getUserAgentString());
				int status = connection.getResponseCode();
				if (status >= 300 && status < 400) {
					String location = connection.getHeaderField("Location");
					if (location == null) {
						throw new RedirectFetchException(url, "Redirect without a location");
					}
					if (redirects >= MAX_REDIRECTS) {
						throw new RedirectFetchException(url, "Too many redirects");
					}
					current = new URL(current, location);
					continue;
				}
				if (status < 200 || status >= 300) {
					throw new HttpFetchException(url, status);
				}
				String contentType = connection.getContentType();
				try (InputStream in = connection.getInputStream()) {
					return new FetchedResult(read(in, getMaxContentSize(contentType)), contentType, redirects);
				}
			} finally {
				connection.disconnect();
			}
		}
	}

	/** Reads at most max bytes; the rest of a longer body is left out. */
	private static byte[] read(InputStream in, int max) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

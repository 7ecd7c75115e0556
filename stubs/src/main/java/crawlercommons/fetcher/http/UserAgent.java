/*
 * Replacement for the fetcher API that crawler-commons dropped after 0.7: only the members this
 * program calls, fetching over the JDK's HTTP client.
 */
package crawlercommons.fetcher.http;

/** The name the fetcher sends, with its contact address and web page. */
public class UserAgent {

	private final String agentName;
	private final String emailAddress;
	private final String webAddress;

	public UserAgent(String agentName, String emailAddress, String webAddress) {
		this.agentName = agentName;
		this.emailAddress = emailAddress;
		this.webAddress = webAddress;
	}

	public String getAgentName() {
		return agentName;
	}

	/** For example "WebCrawler (+https://site.example; me@site.example)". */
	public String getUserAgentString() {
		StringBuilder s = new StringBuilder(agentName);
		if (webAddress != null || emailAddress != null) {
			s.append(" (");
			if (webAddress != null) {
				s.append('+').append(webAddress);
			}
			if (emailAddress != null) {
				s.append(webAddress != null ? "; " : "").append(emailAddress);
			}
			s.append(')');
		}
		return s.toString();
	}
}

package com.draberex.webcrawler.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.zenletor.utils.PathUtils;

/**
 * Stand-in for the usage analytics service, which is not part of this program: events are only
 * logged through slf4j, and nothing is sent over the network.
 */
public final class AnalyticsTracker {

	private static final Logger log = LoggerFactory.getLogger(AnalyticsTracker.class);

	/** The release; it names the release notes page and stands in the window title. */
	public static final String VERSION = "1.0.0";
	public static final String VERSIONSHORT = "1.0";

	private static final String APP = "buu";

	public static final AnalyticsTracker instance = new AnalyticsTracker();

	private String clientId = "";

	private AnalyticsTracker() {
	}

	public void postEvent(String category, String action) {
		log.info("Event {} {} (client {})", category, action, clientId);
	}

	public void postEvent(String category, String action, String label, int value) {
		log.info("Event {} {} {}={} (client {})", category, action, label, value, clientId);
	}

	/**
	 * Posts the install event on the first run on this machine; the stored id names the client.
	 */
	public static void checkAndFireInstallEvent() {
		PathUtils paths = new PathUtils(APP);
		boolean firstInstall = paths.isFirstInstall();
		instance.clientId = paths.getUUID();
		if (firstInstall) {
			instance.postEvent("INSTALL", VERSION);
		}
	}
}

/*
 * Static factory that builds crawlers, a LinkCrawler for one task or a SiteLinkCrawler over a
 * folder, each with the given pool size.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.ILinkCrawler;

import java.io.File;

public final class LinkCrawlerFactory {

	public static ILinkCrawler createSingleTaskCrawler( final int threads ) {
		return new LinkCrawler( threads );
	}

	public static ILinkCrawler createSiteCrawler( final File dir, final int threads ) {
		return new SiteLinkCrawler( dir, threads );
	}

	private LinkCrawlerFactory() {
	}

}

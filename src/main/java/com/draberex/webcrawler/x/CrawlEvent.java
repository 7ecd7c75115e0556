/*
 * Carries a page URL string, and optionally its ResultBean, to CrawlListener callbacks through
 * final fields.
 */
package com.draberex.webcrawler.x;

import com.draberex.webcrawler.beans.ResultBean;

import java.net.URL;

public final class CrawlEvent {
    public final String url;
    public final ResultBean bean;

    public CrawlEvent(URL url) {
        // A null URL is stored as an empty string.
        this(url == null ? "" : url.toString());
    }

    public CrawlEvent(String url) {
        this(url, null);
    }

    public CrawlEvent(String url, ResultBean bean) {
        this.url = url;
        this.bean = bean;
    }
}

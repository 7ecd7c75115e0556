/*
 * Immutable carrier pairing a crawled URL with its ResultBean, passed to CrawlListener callbacks;
 * both fields are fixed in the constructor and never reassigned.
 */
package com.draberex.webcrawler.events;

import com.draberex.webcrawler.beans.ResultBean;

public class CrawlEvent {
    private final String url;
    private final ResultBean result;

    public CrawlEvent(String url, ResultBean result) {
        this.url = url;
        this.result = result;
    }

    public ResultBean getBean() {
        return result;
    }

    public String getUrl() {
        return url;
    }
}

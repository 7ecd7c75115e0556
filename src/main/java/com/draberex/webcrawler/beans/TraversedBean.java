package com.draberex.webcrawler.beans;

import java.io.Serializable;

/**
 * A page queued by the crawler, with the page it was found on and its link depth.
 */
public class TraversedBean implements Serializable {

    private String url;
    private String parentUrl;
    private int level;

    public TraversedBean() {
    }

    public TraversedBean(String url, String parentUrl, int level) {
        this.url = url;
        this.parentUrl = parentUrl;
        this.level = level;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParentUrl() {
        return parentUrl;
    }

    public void setParentUrl(String parentUrl) {
        this.parentUrl = parentUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

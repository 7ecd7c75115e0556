/*
 * Serializable holder for crawl settings: each option is a private field with a default and a
 * plain getter and setter. There is no validation, derived value or link between fields, so any
 * value a caller sets is kept exactly as given.
 */
package com.draberex.webcrawler.beans;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    /**
     * Of the ten boolean flags, only checkOutside, smartDuplicates and ignoreHttps default to
     * true; the other seven start false.
     */
    private boolean externalCodes = false;
    private boolean useCookies = false;
    private boolean stripSessions = false;
    private boolean checkOutside = true;
    private boolean crawlSubdomains = false;
    private boolean useRobots = false;
    private boolean useSitemaps = false;
    private boolean respectNofollow = false;
    /**
     * The default is the literal name INTERNET_EXPLORER; this bean does no lookup or conversion of
     * it.
     */
    private String userAgent = "INTERNET_EXPLORER";
    /**
     * Numeric defaults are 10 threads, timeout 15 and depth 15; their units and what zero means
     * are decided by the code that reads them.
     */
    private int threads = 10;
    private int timeout = 15;
    private int depth = 15;
    /**
     * Both URL filter strings default to empty rather than null, so readers can call string
     * methods on them unless a caller sets null.
     */
    private String excludedURLs = "";
    private String includedURLs = "";
    private boolean smartDuplicates = true;
    private boolean ignoreHttps = true;

    public boolean isExternalCodes() {
        return externalCodes;
    }

    public void setExternalCodes(boolean externalCodes) {
        this.externalCodes = externalCodes;
    }

    public boolean isUseCookies() {
        return useCookies;
    }

    public void setUseCookies(boolean useCookies) {
        this.useCookies = useCookies;
    }

    public int getThreads() {
        return threads;
    }

    /**
     * Accepts any int, including zero or negative counts; this setter does no range check.
     */
    public void setThreads(int threads) {
        this.threads = threads;
    }

    public boolean isStripSessions() {
        return stripSessions;
    }

    public void setStripSessions(boolean stripSessions) {
        this.stripSessions = stripSessions;
    }

    public String getExcludedURLs() {
        return excludedURLs;
    }

    /**
     * Stores the string unparsed; nothing here splits it into patterns.
     */
    public void setExcludedURLs(String excludedURLs) {
        this.excludedURLs = excludedURLs;
    }

    public String getIncludedURLs() {
        return includedURLs;
    }

    public void setIncludedURLs(String includedURLs) {
        this.includedURLs = includedURLs;
    }

    public boolean isCheckOutside() {
        return checkOutside;
    }

    public void setCheckOutside(boolean checkOutside) {
        this.checkOutside = checkOutside;
    }

    public boolean isCrawlSubdomains() {
        return crawlSubdomains;
    }

    public void setCrawlSubdomains(boolean crawlSubdomains) {
        this.crawlSubdomains = crawlSubdomains;
    }

    public boolean isUseRobots() {
        return useRobots;
    }

    public void setUseRobots(boolean useRobots) {
        this.useRobots = useRobots;
    }

    public boolean isUseSitemaps() {
        return useSitemaps;
    }

    public void setUseSitemaps(boolean useSitemaps) {
        this.useSitemaps = useSitemaps;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isRespectNofollow() {
        return respectNofollow;
    }

    public void setRespectNofollow(boolean respectNofollow) {
        this.respectNofollow = respectNofollow;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSmartDuplicates() {
        return smartDuplicates;
    }

    public void setSmartDuplicates(boolean smartDuplicates) {
        this.smartDuplicates = smartDuplicates;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isIgnoreHttps() {
        return ignoreHttps;
    }

    public void setIgnoreHttps(boolean ignoreHttps) {
        this.ignoreHttps = ignoreHttps;
    }    
}

/*
 * Holds the state of one crawl: the fetch queue, every URL ever queued, fetched results, incoming
 * links buffered until their target is fetched, and per-URL timeout counts, beside the config,
 * robots rules and inspector. offer admits a URL only when it has no result and was never queued,
 * counting each admission in totalTaskCount. force and timedOut re-admit a URL by first removing
 * it from the seen set.
 */
package com.draberex.webcrawler.beans;

import crawlercommons.robots.BaseRobotRules;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectBean implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(ProjectBean.class);
    private String projectURL;
    public Deque<TraversedBean> traversedQueue = new LinkedBlockingDeque<>();
    public Set<String> traversedLinks = Collections.synchronizedSet(new HashSet<>());
    public Map<String, List<AnchorBean>> mapIncomingLinks = Collections.synchronizedMap(new HashMap<>());
    public HashMap<String, ResultBean> mapResult = new HashMap<>();
    private ConfigBean config;
    private String siteURL;
    private String siteDirectory;
    private BaseRobotRules robots = null;
    private InspectorBean inspector;

    private int totalTaskCount;

    public void force(TraversedBean bean) {
        log.info("Force crawling: " + bean.getUrl());
        traversedLinks.remove(bean.getUrl());
        // Undoes the count from the first offer so re-offering leaves totalTaskCount unchanged,
        // e.g. 10 to 9 and back to 10; if the URL already has a result, offer rejects it and the
        // count stays one lower.
        totalTaskCount--;
        offer(bean);
    }

    public boolean offer(TraversedBean bean) {
        // Ignore URLs that already have a result
        if (mapResult.containsKey(bean.getUrl())) {
            return false;
        }
        // Set.add returns false for a URL seen before, so each URL is queued at most once until
        // force removes it.
        if (traversedLinks.add(bean.getUrl())) {
            traversedQueue.offer(bean);
            totalTaskCount++;
            return true;
        }
        return false;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public String getProjectURL() {
        return projectURL;
    }

    public void setProjectURL(String projectURL) {
        this.projectURL = projectURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
        try {
            URL url = new URL(siteURL);
            String path = url.getPath();
            // Keeps the path up to and including its last slash, e.g. /docs/page.html gives
            // /docs/; an empty path gives an empty string, since lastIndexOf returns -1.
            int lastPos = path.lastIndexOf("/");
            this.siteDirectory = path.substring(0, lastPos + 1);
        } catch (MalformedURLException e) {
            // siteURL still keeps the unparseable string while siteDirectory becomes null.
            this.siteDirectory = null;
        }
    }

    public String getSiteURL() {
        return siteURL;
    }

    public String getSiteDirectory() {
        return siteDirectory;
    }

    public void setRobots(BaseRobotRules robots) {
        this.robots = robots;
    }

    public BaseRobotRules getRobots() {
        return robots;
    }

    public boolean isAllowedPath(String path) {
        // A path is allowed when no rules are loaded or robots use is off; only otherwise are the
        // rules asked.
        return robots == null || !config.isUseRobots() || robots.isAllowed(path);
    }
    private final Map<String, Integer> timeouts = new HashMap<>();

    public int countTimeouts(String url) {
        Integer i = timeouts.get(url);
        return i != null ? i : 0;
    }

    public void timedOut(TraversedBean bean) {
        Integer prev = timeouts.get(bean.getUrl());
        int next = prev == null ? 1 : prev + 1;
        timeouts.put(bean.getUrl(), next);
        // Re-queued after the first and second timeouts only; from the third on,
        // InspectorBean.inspect reports the timeout when given a null result.
        if (next < 3) {
            // Force again
            force(bean);
        }
    }

    public InspectorBean getInspector() {
        return inspector;
    }

    public void setInspector(InspectorBean inspector) {
        this.inspector = inspector;
    }
    
    public synchronized void addIncomingLink(String url, AnchorBean anchorBean) {        
        ResultBean bean = mapResult.get(url);
        List<AnchorBean> lstIncomingLinks = mapIncomingLinks.get(url);
        // A target that already has a result takes the link directly, plus any links buffered for
        // it earlier; otherwise the link is buffered under the URL until the result exists.
        if (bean != null) {
            bean.getIncomingLinks().add(anchorBean);
            if (lstIncomingLinks != null) {
                bean.getIncomingLinks().addAll(lstIncomingLinks);
                this.mapIncomingLinks.remove(url);
            }
        } else {
            if (lstIncomingLinks == null) {
                lstIncomingLinks = new ArrayList<>();
                this.mapIncomingLinks.put(url, lstIncomingLinks);
            }
            lstIncomingLinks.add(anchorBean);
        }
    }

    public int getTotalTaskCount() {
        return totalTaskCount;
    }
    
    public void processIncomingLinks() {
        // Hands each buffered list to a result that has since appeared; entries stay in the map,
        // and an exception on one entry is swallowed so the rest are still processed.
        for (Map.Entry<String, List<AnchorBean>> entry : this.mapIncomingLinks.entrySet()) {
            try {
                ResultBean resultBean = mapResult.get(entry.getKey());
                if (entry.getValue() != null && resultBean != null) {
                    resultBean.setIncomingLinks(entry.getValue());
                }
            } catch (Exception e) {
                
            }
        }
    }
}

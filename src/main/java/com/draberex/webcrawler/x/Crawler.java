/*
 * Crawls a site by putting discovered links into a deque, deduplicated by URL, and handing them
 * from a polling loop to a fixed-size thread pool as CrawlerTasks. Each task receives this Crawler
 * and shares its maps and sets. Incoming anchors for pages that have no result yet are buffered
 * and attached after the crawl. start blocks until the loop ends, then shuts the pool down,
 * attaches the buffered links and reports to the listener; stop only sets a flag the loop checks.
 */
package com.draberex.webcrawler.x;

import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;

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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Crawler {
    private static final Logger log = LoggerFactory.getLogger(Crawler.class) ;

    // Work out host name
    public static String extractHost(String url) {
        try {
            String host = new URL(url.trim()).getHost();
            return host.startsWith("www.") ? host.substring("www.".length()) : host;
        } catch(MalformedURLException e) {
            return "";
        }
    }
    // Resolve relative URL
    public static String giveMeUrl(String parent, String href) {
        try {
            return new URL(new URL(parent), href).toString();
        } catch(MalformedURLException e) {
            return parent + href;
        }
    }
    /**
     * Each line of the input becomes one alternative: "foo\nbar" compiles to "(foo|bar)". A single
     * non-empty line compiles as it is, and empty input returns null, meaning no pattern.
     */
    public static Pattern compileUltraRegexp(String lineByLine) {
        String[] excluded = lineByLine.split("\n");

        if(excluded.length > 1) {
            StringBuilder ultraRegex = new StringBuilder("(");
            boolean first = true;
            for (String line : excluded) {
                if (!first) {
                    ultraRegex.append('|');
                } else {
                    first = false;
                }
                ultraRegex.append(line);
            }
            ultraRegex.append(')');
            return Pattern.compile(ultraRegex.toString());

        } else if( excluded.length == 1 && excluded[0] != null && excluded[0].length() > 0 ) {
            return Pattern.compile(excluded[0]);
        }
        return null;
    }


    private ThreadPoolExecutor threadPool = null;
    /**
     * start replaces this queue with one holding 100000 entries, and that queue becomes the pool's
     * work queue.
     */
    private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(0x80000); // 512K
    private final ConfigBean config;
    private AtomicBoolean stop = new AtomicBoolean(false);
    public String domain;
    public Pattern excludePattern = null;
    public Pattern includePattern = null;

    private final ProjectBean project;
    private CrawlListener listener;
    public boolean impotent = false;

    /**
     * Holds links waiting to be handed to the pool; mainLoop takes them from both ends.
     */
    public Deque<PageLink> traversedQueue = new LinkedBlockingDeque<>();
    /**
     * Every URL ever accepted by offer, used to reject duplicates; force removes an entry so it
     * can be queued again.
     */
    public Set<String> traversedLinks = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Anchors pointing at URLs that have no entry in mapResult yet.
     */
    public Map<String, List<AnchorBean>> mapIncomingLinks = new ConcurrentHashMap<>(16384);
    public Map<String, ResultBean> mapResult = new ConcurrentHashMap<>(16384);

    /**
     * Counts URLs accepted by offer; a forced retry does not add to it.
     */
    private int totalTaskCount;

    public Crawler(ProjectBean project, CrawlListener listener) {
        this.project = project;
        this.config = project.getConfig();
        this.listener = listener;
    }

    public void start() {
        String siteUrl = project.getSiteURL();
        queue = new ArrayBlockingQueue<>(100000);
        // Core and maximum size are equal, so the pool runs a fixed number of threads.
        threadPool = new ThreadPoolExecutor(config.getThreads(), config.getThreads(), 10, TimeUnit.SECONDS, queue);
        excludePattern = compileUltraRegexp(config.getExcludedURLs());
        includePattern = compileUltraRegexp(config.getIncludedURLs());
        PageLink firstLink = new PageLink(siteUrl, 0);
        offer(firstLink);
        domain = extractHost(siteUrl);
        log.info("Domain Name : " + domain);
        this.mainLoop();
        // Repeats shutdownNow every 200 ms until the pool reports shutdown.
        while (!this.threadPool.isShutdown()) {
            try {
                this.threadPool.shutdownNow();
                Thread.sleep(200);
            } catch (Exception ex) {
                System.out.println("Exception ThreadPool not Shutdown : " + ex.getMessage());
            }
        }
        log.info("Queued : " + threadPool.getTaskCount() + "  ; Completed : " + threadPool.getCompletedTaskCount());
        // Runs only after the pool is shut down, so it sees the incoming-link buffer after crawl
        // tasks have stopped.
        processIncomingLinks();
        listener.crawlerCompleted(stop.get());
    }

    /**
     * Stops the loop from taking new links; mainLoop still waits while runningTasks is above zero.
     */
    public void stop() {
        stop.set(true);
    }
    public void release() {
        threadPool.shutdown();
    }

    private final AtomicInteger runningTasks = new AtomicInteger(0);
    private void mainLoop() {
        runningTasks.set(0);
        int task=0;
        // Keeps looping until stop is set and no task is running, or until the idle check below
        // breaks out.
        while(!stop.get() || stop.get() && runningTasks.get() > 0) {

            if(!stop.get()) {
                task++;
                int remainder = task % 2;
                // Odd iterations take from the front and even ones from the back, so iteration 1
                // polls first and iteration 2 polls last.
                PageLink pageLink = remainder == 0 ? traversedQueue.pollLast() : traversedQueue.pollFirst();
                if(pageLink == null) {
                    // Ends only when nothing is queued, active or pending in the pool; otherwise
                    // an empty poll just waits for tasks to add links.
                    if(threadPool.getTaskCount() == threadPool.getCompletedTaskCount()
                            && threadPool.getActiveCount() == 0
                            && traversedQueue.isEmpty()) {
                        log.warn("Going to stop the thing");
                        break;
                    }
                    continue;
                }

                CrawlerTask crawlerTask = new CrawlerTask(pageLink, config, this);
                crawlerTask.addCrawlListener(listener);
                threadPool.execute(() -> {
                    // The counter rises when a task starts running, not when it is queued.
                    runningTasks.incrementAndGet();
                    crawlerTask.run();
                    runningTasks.decrementAndGet();
                });
            }
            try { Thread.sleep(100); } catch(Exception e) {}
        }
    }

    public ProjectBean getProject() {
        return project;
    }
    public String getStartPath() {
        return project.getSiteDirectory();
    }

    /**
     * Removing the URL from traversedLinks lets offer accept it again, and the decrement cancels
     * offer's increment so a retry is not counted twice.
     */
    public void force(PageLink bean) {
        log.info("Force crawling: " + bean.url );
        traversedLinks.remove(bean.url);
        if (offer(bean))
            totalTaskCount--;
    }

    /**
     * Rejects URLs that already have a result or were accepted before; Set.add returns false for a
     * duplicate.
     */
    public boolean offer(PageLink bean) {
        if(mapResult.containsKey(bean.url)) {
            return false;
        }
        if(traversedLinks.add(bean.url)) {
            traversedQueue.offer(bean);
            totalTaskCount++;
            return true;
        }
        return false;
    }

    private final Map<String, Integer> timeouts = new HashMap<>();
    public int countTimeouts(String url) {
        Integer count = timeouts.get(url);
        return count != null ? count : 0;
    }
    /**
     * Counts timeouts per URL and re-queues through force while the count is below 3: timeouts 1
     * and 2 retry, and the third drops the URL.
     */
    public void timedOut(PageLink bean) {
        Integer prev = timeouts.get(bean.url);
        final int next = prev == null ? 1 : prev + 1;
        timeouts.put(bean.url, next);
        if (next < 3) {
            force(bean);
        }
    }

    /**
     * If the target already has a result, the anchor and any buffered anchors go straight into it
     * and the buffer entry is removed. Otherwise the anchor is buffered until a result appears.
     */
    public synchronized void addIncomingLink(String url, AnchorBean anchorBean) {
        ResultBean bean = mapResult.get(url);
        List<AnchorBean> lstIncomingLinks = mapIncomingLinks.get(url);
        if(bean != null) {
            bean.getIncomingLinks().add(anchorBean);
            if(lstIncomingLinks != null) {
                bean.getIncomingLinks().addAll(lstIncomingLinks);
                mapIncomingLinks.remove(url);
            }
        } else {
            if(lstIncomingLinks == null) {
                lstIncomingLinks = new ArrayList<>();
                mapIncomingLinks.put(url, lstIncomingLinks);
            }
            lstIncomingLinks.add(anchorBean);
        }
    }

    public int getTotalTaskCount() {
        return totalTaskCount;
    }

    /**
     * For buffered lists whose URL now has a result, the result's incoming list is replaced by the
     * buffered list. Errors on single entries are ignored.
     */
    public void processIncomingLinks() {
        for(Map.Entry<String, List<AnchorBean>> entry : mapIncomingLinks.entrySet()) {
            try {
                ResultBean resultBean = mapResult.get(entry.getKey());
                if(entry.getValue() != null && resultBean != null) {
                    resultBean.setIncomingLinks(entry.getValue());
                }
            } catch(Exception e) {}
        }
    }
}

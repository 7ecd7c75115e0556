/*
 * Holds the crawler application's state and runs a crawl on behalf of the views. Settings and
 * recent-use state are read from and written to JSON files under a per-user app folder.
 * startCrawling resets the per-crawl data, runs the robots and sitemap phase while blocking the
 * calling thread, then starts a page crawler. That crawler's listener feeds each finished page
 * into the InspectorBean and the INFO entries, and forwards progress to registered IListener
 * objects. Findings come back through ModelInspectionListener, which groups pages by severity and
 * code under a lock on inspectionList. init must run before startCrawling because it creates the
 * InspectorBean, and stored crawls live in per-host folders that can be listed, hidden or exported
 * to CSV or XLS.
 */
package com.draberex.webcrawler;

import au.com.bytecode.opencsv.CSVWriter;

import com.draberex.webcrawler.analytics.AnalyticsTracker;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.CrawlStatus;
import com.draberex.webcrawler.beans.InspectionResultBean;
import com.draberex.webcrawler.beans.InspectorBean;
import com.draberex.webcrawler.beans.ProjectBean;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.crawler.LinkCrawlerFactory;
import com.draberex.webcrawler.crawler.LinkCrawlerPrototype;
import com.draberex.webcrawler.crawler.RobotsSiteMapCrawler;
import com.draberex.webcrawler.events.InspectionEvent;
import com.draberex.webcrawler.events.InspectionListener;
import com.draberex.webcrawler.inspections.BadLinksInspection;
import com.draberex.webcrawler.inspections.InspectionListEntry;
import com.draberex.webcrawler.inspections.Severity;
import com.draberex.webcrawler.io.SaveLoad;
import com.draberex.webcrawler.x.CrawlEvent;
import com.draberex.webcrawler.x.CrawlListener;
import com.draberex.webcrawler.x.Crawler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import crawlercommons.robots.BaseRobotRules;
import crawlercommons.sitemaps.AbstractSiteMap;
import crawlercommons.sitemaps.SiteMapURL;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * WC MVC Model
 *
 */
public final class Model {

    /**
     * Maps a display name to the look-and-feel class to install. The LinkedHashMap keeps the four
     * entries in the order they are put, so anything iterating it sees Light first and
     * Dark.Darcula last.
     */
    public static final Map<String,String> LOOK_AND_FEEL = createLookAndFeelMap();

    private static Map<String,String> createLookAndFeelMap() {
        Map<String,String> map = new LinkedHashMap<>();
        // FlatLaf
        map.put("Light","com.formdev.flatlaf.FlatLightLaf");
        map.put("Light.IntelliJ","com.formdev.flatlaf.FlatIntelliJLaf");
        map.put("Dark","com.formdev.flatlaf.FlatDarkLaf");
        map.put("Dark.Darcula","com.formdev.flatlaf.FlatDarculaLaf");
        return map;
    }

    /**
     * Resolves a per-application folder inside a hidden directory under the user's home. The
     * constructor creates it on first run, and the state, config and crawls locations below all
     * sit inside it.
     */
    public static File getAppHome(String app) {
        return new File(getUserHome(), ".crawler-home.example" + File.separator + app);
    }

    /**
     * Falls back to the working directory when the user.home property is absent, so getAppHome
     * still yields a usable path.
     */
    public static File getUserHome() {
        String home = System.getProperty("user.home");
        if (home == null) return new File(".");
        return new File(home);
    }

    /* Constants */

    private static final String APP = "buu";
    /**
     * All three paths are fixed at class load from getAppHome(APP). Only the app folder itself is
     * created by the constructor; crawl subfolders are made on demand by getCrawlsDirectory.
     */
    private static final File STATE_FILE = new File(getAppHome(APP),"state.json");
    private static final File CONFIG_FILE = new File(getAppHome(APP),"config.json");
    private static final File CRAWLS_DIR = new File(getAppHome(APP), "crawls");

    /**
     * Describes one stored crawl for a picker: its folder, a timestamp that getCrawlInfo has
     * already formatted as yyyy/MM/dd HH:mm:ss, and either the status read from that folder or a
     * placeholder with -1 counts when it could not be read.
     */
    public static class CrawlInfo {
        public final File dir;
        public final String dateTime;
        public final CrawlStatus status;
        public CrawlInfo(File dir, String dateTime, CrawlStatus status) {
            this.dir = dir;
            this.dateTime = dateTime;
            this.status = status;
        }
    }


    /**
     * Callbacks through which the model reports memory use, inspection list changes and each crawl
     * phase. The executed and submitted arguments are the task counts the active crawler reports
     * at that moment.
     */
    public interface IListener {
        void onMemoryStatus(int totalMB, int maxMB, int freeMB);

        void onInspectionListUpdate();

        void crawlerStarted();

        void robotsCompleted();

        void sitemapTaskCompleted(String url, int executedTasks, int submittedTasks);

        void sitemapsCompleted();

        void crawlTaskCompleted(CrawlEvent event, boolean error, int executed, int submitted);

        void crawlerPaused(int executed, int submitted);

        void crawlerCompleted(boolean interrupted, int executed, int submitted);
    }

    /**
     * Implements every callback as a no-op, so a view can extend it and override only the events
     * it needs.
     */
    public static class ListenerAdapter implements IListener {

        public void onMemoryStatus(int totalMB, int maxMB, int freeMB) {
        };

        public void onInspectionListUpdate() {
        };

        public void crawlerStarted() {
        };

        public void robotsCompleted() {
        }

        public void sitemapTaskCompleted(String url, int executedTasks, int submittedTasks) {
        }

        public void sitemapsCompleted() {
        }

        public void crawlTaskCompleted(CrawlEvent event, boolean error, int executed, int submitted) {
        }

        public void crawlerPaused(int executed, int submitted) {
        }

        public void crawlerCompleted(boolean interrupted, int executed, int submitted) {
        }
    }

    /* Data members */

    private ConfigBean config;
    private final boolean useGoogleAnalytics = true;
    /**
     * Most recent first. checkUrl moves a URL to the front, and each change is written to the
     * state file at once.
     */
    private List<String> recentlyCheckedUrls = new ArrayList<>();
    private String currentDirectory = ".";
    private String lookAndFeel = "";

    /**
     * True from a crawler listener's crawlerStarted until its crawlerCompleted; isStarted reads it
     * from any thread.
     */
    private AtomicBoolean started = new AtomicBoolean();

    /**
     * Non-null only while the robots and sitemap phase runs. crawlRobotsAndSiteMaps polls it on
     * the starting thread, and the sitemap listener clears it when the phase ends, so the field is
     * volatile to make that write visible. stopCrawling also tests it to decide which phase to
     * stop.
     */
    private volatile RobotsSiteMapCrawler robotsSiteMapCrawler;
    /**
     * Set when Stop ended the robots and sitemap phase, so the pages are not crawled after it.
     */
    private volatile boolean robotsInterrupted;

    /**
     * The page crawler of the current or last crawl. Its completion listener releases it and sets
     * the field back to null.
     */
    private ILinkCrawler linkCrawler;

    private LinkCrawlerPrototype crawlerPrototype;

    private Crawler crawlerOldSchool;

    private ProjectBean projectBean;
    private InspectorBean inspectorBean;

    private final ModelInspectionListener inspectionListener = new ModelInspectionListener();

    private AbstractSiteMap sitemap;

    /**
     * Replaced as a whole by the sitemap listener or by loading a stored crawl, never changed in
     * place. The keys of sitePages are the page URLs that isInSitemap looks up.
     */
    private Map<String, AbstractSiteMap> siteMaps = Map.of();
    private Map<String, SiteMapURL> sitePages = Map.of();

    /**
     * INFO entries grouping all pages, pages listed in a sitemap and pages not listed. They stay
     * null until a crawler listener's crawlerStarted creates them, which is why each add helper
     * skips a null entry.
     */
    private InspectionListEntry ileAll;
    private InspectionListEntry ileSitemapIn;
    private InspectionListEntry ileSitemapNot;

    /**
     * Copy-on-write, so views can iterate while crawler threads add entries. Writers that must
     * check and then add take the lock on this list.
     */
    private final List<InspectionListEntry> inspectionList = new CopyOnWriteArrayList<>();
    /**
     * Codes that already have an entry in inspectionList, so a repeated code adds the page to the
     * existing entry instead of creating a second one.
     */
    private final Set<String> already = ConcurrentHashMap.newKeySet();
    /**
     * For each page, the objects that inspections attached to it, keyed by inspection code.
     * Written and read under the inspectionList lock.
     */
    private final Map<ResultBean, Map<String,Object>> attachments = new ConcurrentHashMap<>();

    /**
     * Both start as immutable empty collections and are swapped for the active crawler's
     * collections when a crawl starts. Callers should fetch them through the getters each time
     * rather than keep a reference.
     */
    private List<ResultBean> resultList = List.of();
    private Map<String, ResultBean> mapResult = Map.of();

    /**
     * Copy-on-write, so callbacks can be fired from crawler and timer threads while views add or
     * remove themselves.
     */
    private final List<IListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Creates the app home and loads the settings and the state kept in it.
     */
    public Model() {
        // Settings are loaded before state, and both before init, which hands the loaded config to
        // the first ProjectBean.
        File appHome = getAppHome(APP);
        if (!appHome.exists())
            appHome.mkdirs();
        // Load config & state
        loadConfig();
        loadState();
    }

    /* init */

    public void init() {
        // Must run before startCrawling, which calls setProject on the InspectorBean created here.
        // The inspection listener is attached once and stays in place for every later crawl.
        projectBean = new ProjectBean();
        projectBean.setConfig(getConfig());
        inspectorBean = new InspectorBean();
        inspectorBean.addInspectionListener(inspectionListener);
        inspectorBean.setProject(projectBean);
        // Periodic memory status notification
        final TimerTask memTask = new TimerTask() {
            @Override
            public void run() {
                checkAndNotifyMemoryStatus();
            }
        };
        // The first memory report comes after one second, then one every five seconds.
        new Timer().scheduleAtFixedRate(memTask, 1000L, 5000L);
        if (useGoogleAnalytics) {
            AnalyticsTracker.checkAndFireInstallEvent();
        }
    }

    /* addListener */

    public void addListener(IListener listener) {
        // Duplicates by equals are ignored, so a listener registered twice still hears each event
        // once.
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeListener(IListener listener) {
        listeners.remove(listener);
    }


    /* getInspectorBean */

    public InspectorBean getInspectorBean() {
        return inspectorBean;
    }

    public ProjectBean getProjectBean() {
        return projectBean;
    }

    /**
     * Looks up a crawled page by its exact URL string. Returns null until that page has been
     * recorded in the current crawl.
     */
    public ResultBean getResultBean(String url) {
        return mapResult.get(url);
    }

    /**
     * Returns 0 for a URL with no recorded result, so 0 means unknown rather than an HTTP status.
     */
    public int getResponseCode(String url) {
        ResultBean bean = mapResult.get(url);
        return bean == null ? 0 : bean.getStatusCode();
    }

    /* getConfig */

    public ConfigBean getConfig() {
        return config;
    }

    /* getCurrentDirectory */

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    /* setCurrentDirectory */

    public void setCurrentDirectory(String dir) {
        // Persists at once, together with the look and feel and the recent URLs, since the state
        // file holds all three.
        this.currentDirectory = dir;
        saveState();
    }

    /* getLookAndFeel */

    public String getLookAndFeel() {
        return lookAndFeel;
    }

    public void setLookAndFeel(String laf) {
        this.lookAndFeel = laf;
        saveState();
    }

    /* checkUrl */

    public void checkUrl(String url) {
        // Removing first keeps each URL only once: with [a, b], checking b gives [b, a], and
        // checking c gives [c, a, b].
        this.recentlyCheckedUrls.remove(url);
        this.recentlyCheckedUrls.add(0, url);
        saveState();
    }

    /* getRecentUrls */

    public String[] getRecentUrls() {
        // Returns the recent URLs as a new array, most recent first.
        return recentlyCheckedUrls.toArray(new String[0]);
    }

    /* cleanupMemory */

    public void cleanupMemory() {
        // Requests collection twice, then reports the resulting figures to every listener.
        System.gc();
        System.gc();
        checkAndNotifyMemoryStatus();
    }

    /* cleanupMemoryInXSecond */

    private void cleanupMemoryInXSecond(final int x) {
        // Runs on a new thread so the caller is not delayed, and an interrupted sleep still goes
        // on to the cleanup. With x = 2 the sleep is 2000 ms.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(x * 1000);
                } catch (Exception ignore) {
                }
                cleanupMemory();
            }
        }).start();
    }

    /* saveConfig */

    public void saveConfig(ConfigBean config) {
        // Replaces the held settings and writes them to the config file. The next startCrawling
        // passes them to its new project.
        this.config = config;
        saveConfig();
    }

    /* isStarted */

    public boolean isStarted() {
        return started.get();
    }

    /* getAllCrawlingInfo */

    public List<CrawlInfo> getAllCrawlingInfo() {
        // Lists every stored crawl of every host, newest first.
        return getCrawlInfo(CRAWLS_DIR);
    }

    /* getCrawlingInfo */

    public List<CrawlInfo> getCrawlingInfo(String url) {
        // Lists the stored crawls of the URL's host only, newest first. The list is empty when
        // that host has no folder.
        return getCrawlInfo(CRAWLS_DIR, url);
    }


    /* deleteCrawling */

    public boolean deleteCrawling(CrawlInfo crawl) {
        // Hides a crawl rather than erasing it: the folder gains a leading underscore, which
        // IGNORE_DELETED_DIR skips when listing. Returns false when the rename fails, and the
        // crawl then stays listed.
        File renameTo = new File(crawl.dir.getParentFile(), "_" + crawl.dir.getName());
        return crawl.dir.renameTo(renameTo);
    }

    /* startCrawling */

    public void startCrawling(CrawlInfo crawling, String url) {

        // A null crawling starts a fresh crawl of url; otherwise the stored crawl in crawling.dir
        // is continued. Must run after init, and the robots and sitemap phase blocks the calling
        // thread until it ends.
        checkUrl(url);

        // Clears everything from the previous crawl and tells views the inspection list is empty
        // before any new page arrives.
        this.sitemap = null;
        this.robotsInterrupted = false;
        this.siteMaps = Map.of();
        this.sitePages = Map.of();
        this.resultList = List.of();
        this.mapResult = Map.of();
        this.already.clear();
        this.attachments.clear();
        this.inspectionList.clear();
        fireOnInspectionListUpdate();

        // Each crawl gets a fresh project carrying the site URL and the current settings;
        // robotsCompleted later stores the robots rules on it.
        ProjectBean project = new ProjectBean();
        project.setSiteURL(url);
        project.setConfig(this.config);
        this.projectBean = project;
        inspectorBean.setProject(project);

        // The value is fixed here, so the switch always takes the branch labelled with it.
        int crawlerType = 0x908;

        switch(crawlerType) {
            default:
            case 0x908: {
                LinkCrawlerListener lc = new LinkCrawlerListener();
                // Called with no task result, this only fires crawlerStarted to the views, so they
                // update before the blocking robots and sitemap phase. A later call with a task
                // result adopts the crawler's collections.
                lc.crawlerStarted(null);
                if (crawling == null) {
                    // Crawling for the first time
                    crawlRobotsAndSiteMaps(url);
                    // Runs after the blocking robots and sitemap phase, so the sitemap pages just
                    // found are saved into a new timestamped folder, which the new crawler then
                    // uses.
                    File dir = getCrawlsDirectory(CRAWLS_DIR, url);
                    try {
                        SaveLoad.saveSiteMap(sitePages, dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    linkCrawler = LinkCrawlerFactory.createSiteCrawler(dir, config.getThreads());
                } else {
                    // Continue a stored crawling
                    File dir = crawling.dir;
                    try{
                        // If the stored sitemap cannot be read, sitePages stays the empty map set
                        // above, so no page of the continued crawl counts as listed in a sitemap.
                        sitePages = SaveLoad.loadSiteMap(dir);
                    } catch (Exception e) {
                        System.err.println("Sitemap is not available in "+dir);
                    }
                    linkCrawler = LinkCrawlerFactory.createSiteCrawler(dir, config.getThreads());
                }
                // Launch crawler
                linkCrawler.start(new ILinkCrawler.Task(url), new ILinkCrawler.Config(url, config), lc);
                // Checked after start because the flag is set during the blocking phase above,
                // when Stop found only robotsSiteMapCrawler to stop and left the page crawler
                // alone.
                if (robotsInterrupted) {
                    linkCrawler.stop();
                }
            } break;

            case -1: {
                // Concurrent collections are used because this listener adds to resultList from
                // crawler threads. Its crawlerStarted then replaces mapResult with the crawler's
                // own map.
                resultList = new CopyOnWriteArrayList<>();
                mapResult = new ConcurrentHashMap<>();
                CrawlerOldSchoolListener cl = new CrawlerOldSchoolListener();
                crawlerOldSchool = new Crawler(project, cl);
                cl.crawlerStarted();
                // Crawl Robots,SiteMaps
                crawlRobotsAndSiteMaps(url);
                // Launch crawler
                crawlerOldSchool.start();
            }

            case 0x000: {
                // The prototype's listener adds each page to these collections, but its
                // crawlerStarted then replaces mapResult with a new, presized map.
                resultList = new CopyOnWriteArrayList<>();
                mapResult = new ConcurrentHashMap<>();
                LinkCrawlerPrototypeListener listener = new LinkCrawlerPrototypeListener();
                listener.crawlerStarted();
                // Crawl Robots,SiteMaps, build config & launch prototype
                crawlRobotsAndSiteMaps(url);
                crawlerPrototype = new LinkCrawlerPrototype(config.getThreads());
                crawlerPrototype.start(url, new LinkCrawlerPrototype.Config(url, getConfig()), listener);
            } break;
        }
    }

    /* getResultList */

    public List<ResultBean> getResultList() {
        // Returns the current crawl's list itself, which is an immutable empty list before any
        // crawl has started.
        return resultList;
    }

    /* getInspectionList */

    public List<InspectionListEntry> getInspectionList() {
        // Returns the live list, so entries added by later inspections show up in it.
        return inspectionList;
    }

    /* getFiltersMatched */

    public String getFiltersMatched(ResultBean bean) {
        // Joins, in list order and with a comma and a space, the descriptions of every non-INFO
        // entry whose urls contain this bean. A page in two error entries gives "A, B"; a page in
        // none gives an empty string.
        StringBuilder buf = new StringBuilder();
        boolean empty = true;
        for (InspectionListEntry entry : inspectionList) {
            if (entry.severity == Severity.INFO)
                continue;
            if (entry.urls.contains(bean)) {
                if (!empty)
                    buf.append(", ");
                buf.append(Constants.getInspectionDescription(entry));
                empty = false;
            }
        }
        return buf.toString();
    }

    /* isInSitemap */

    public boolean isInSitemap(String url) {
        // Exact string match against the sitemap page keys, so a URL that differs only by a
        // trailing slash or by letter case is not found.
        return sitePages.containsKey(url);
    }

    /* pauseCrawling */

    public boolean pauseCrawling() {
        // Toggles pause and returns the new state. Returns true when this call paused the crawler,
        // and false when it resumed it or when no page crawler exists.
        if (linkCrawler != null) {
            boolean paused = linkCrawler.isPaused();
            linkCrawler.pause(!paused);
            return !paused;
        }
        return false;
    }

    /* stopCrawling */

    public void stopCrawling() {
        // While the robots and sitemap phase runs, only that phase is stopped; startCrawling then
        // sees robotsInterrupted and stops the page crawler itself. The old-school crawler is
        // dropped here, while the other crawlers are released by their completion listeners.
        if (robotsSiteMapCrawler != null) {
            robotsSiteMapCrawler.stop();
            return;
        }
        if (linkCrawler != null) {
            linkCrawler.stop();
        }
        if (crawlerPrototype != null) {
            crawlerPrototype.stop();
        }
        if (crawlerOldSchool != null) {
            crawlerOldSchool.stop();
            crawlerOldSchool = null;
        }
    }

    /* exportResultToXLS */

    public void exportResultToXLS(File file) throws Exception {
        // Records the target folder in the state file before writing. The workbook takes its pages
        // from the values of mapResult.
        setCurrentDirectory(file.getParent());

        try (FileOutputStream fos = new FileOutputStream(file)) {
            createXLS(inspectorBean, inspectionList, mapResult.values()).write(fos);
        }
    }

    private final boolean exportToCSV = true;

    /**
     * Supplies CSV rows one at a time; returning null marks the end.
     */
    public interface IRowDataProvider {
        String[] getNextRow();
    }

    /* exportToCSV */

    public void exportToCSV(File file, IRowDataProvider data) throws Exception {
        // A null provider returns at once without touching the remembered folder. Rows are written
        // in the order the provider gives them until it returns null, and both writers are closed
        // even when writing fails.
        if (data == null)
            return;
        setCurrentDirectory(file.getParent());

        try (FileWriter fileWriter = new FileWriter(file);
             CSVWriter writer = new CSVWriter(fileWriter)) {
            for (;;) {
                String [] row = data.getNextRow();
                if (row == null)
                    break;
                writer.writeNext(row);
            }
        }
    }

    /* getAttachment */

    public Object getAttachment(ResultBean bean, String code) {
        // Returns null when the page has no attachments, or none for this code.
        // Read under the lock the inspection listener writes them under.
        synchronized(inspectionList) {
            Map<String,Object> m = attachments.get(bean);
            return m == null ? null : m.get(code);
        }
    }

    /* crawlRobotsAndSiteMaps */

    private void crawlRobotsAndSiteMaps(String url) {
        // Start crawling Robots,SiteMaps
        robotsSiteMapCrawler = new RobotsSiteMapCrawler(config.getThreads());
        // The loop below waits for the listener to clear robotsSiteMapCrawler, which marks the end
        // of this phase.
        try {

            robotsSiteMapCrawler.start(url, config.isUseRobots(), config.isUseSitemaps(),
                new RobotsSiteMapCrawlerListener());

        } catch (Exception e) {
            // If start throws, the crawler is released and the field cleared. The wait loop below
            // then exits at once, and the crawl goes on without robots or sitemap data.
            robotsSiteMapCrawler.release();
            robotsSiteMapCrawler = null;
        }
        // Wait until the listener releases the crawler
        while (robotsSiteMapCrawler != null) {
            try {
                Thread.sleep(100L);
            } catch (Exception ignore) {
            }
        }
    }

    /* JSON */

    @SuppressWarnings("unchecked")
    private Map<String,Object> loadFromJson(String content) {
        // An empty or damaged file reads as an empty object, so every value keeps its default.
        try {
            Map<String,Object> m = new Gson().fromJson(content, Map.class);
            return m == null ? new HashMap<>() : m;
        } catch (JsonParseException e) {
            return new HashMap<>();
        }
    }

    /**
     * The keys here must match the ones loadConfig reads, including the spelling respectNoFollow.
     * The settings are nested under a top-level config object.
     */
    private String saveConfigToJson(ConfigBean config) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("checkOutside", config.isCheckOutside());
        c.put("crawlSubdomains", config.isCrawlSubdomains());
        c.put("externalCodes", config.isExternalCodes());
        c.put("useCookies", config.isUseCookies());
        c.put("useRobots", config.isUseRobots());
        c.put("useSitemaps", config.isUseSitemaps());
        c.put("respectNoFollow", config.isRespectNofollow());
        c.put("depth", config.getDepth());
        c.put("threads", config.getThreads());
        c.put("timeout", config.getTimeout());
        c.put("userAgent", config.getUserAgent());
        c.put("excludedURLs", config.getExcludedURLs());
        c.put("includedURLs", config.getIncludedURLs());
        c.put("smartDuplicates", config.isSmartDuplicates());

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("config", c);
        return new Gson().toJson(m);
    }

    /**
     * Writes exactly the three fields that loadState restores.
     */
    private String saveStateToJson() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("currentDirectory", currentDirectory);
        m.put("lookAndFeel", lookAndFeel);
        m.put("recentlyCheckedUrls", recentlyCheckedUrls);
        return new Gson().toJson(m);
    }

    /* loadConfig */

    private void loadConfig() {

        // Defaults come first, so any key missing from the file keeps them. Depth and the URL
        // filters are not set here and keep whatever ConfigBean starts with.
        config = new ConfigBean();
        config.setUseCookies(false);
        config.setExternalCodes(false);
        config.setSmartDuplicates(false);
        config.setCheckOutside(false);
        config.setCrawlSubdomains(false);
        config.setUseRobots(true);
        config.setUseSitemaps(true);
        config.setRespectNofollow(true);
        config.setThreads(10);
        config.setTimeout(15);
        config.setUserAgent("EDGE");

        // When there is no file, or it could not be read, the defaults stay in place. A file that
        // is not valid JSON reads as an empty map and has the same effect.
        String content = load(CONFIG_FILE);
        if (content == null)
            return;
        Map<String,Object> state = loadFromJson(content);
        Object co = state.get("config");
        if (co == null)
            return;
        if (!(co instanceof Map))
            return;
        @SuppressWarnings("unchecked")
        Map<String,Object> conf = (Map<String,Object>) co;
        // Each setter falls back to the value it already holds when the key is missing or of the
        // wrong type, so one bad entry does not reset the others.
        config.setCheckOutside(getBoolean(conf.get("checkOutside"), config.isCheckOutside()));
        config.setExternalCodes(getBoolean(conf.get("externalCodes"), config.isExternalCodes()));
        config.setCrawlSubdomains(getBoolean(conf.get("crawlSubdomains"), config.isCrawlSubdomains()));
        config.setUseCookies(getBoolean(conf.get("useCookies"), config.isUseCookies()));
        config.setUseRobots(getBoolean(conf.get("useRobots"), config.isUseRobots()));
        config.setUseSitemaps(getBoolean(conf.get("useSitemaps"), config.isUseSitemaps()));
        config.setRespectNofollow(getBoolean(conf.get("respectNoFollow"), config.isRespectNofollow()));
        config.setSmartDuplicates(getBoolean(conf.get("smartDuplicates"), config.isSmartDuplicates()));

        // JSON numbers arrive as Double and are truncated: a stored 10.0 gives 10 threads, and a
        // hand-edited 2.9 would give 2.
        config.setDepth(getInteger(conf.get("depth"),config.getDepth()));
        config.setThreads(getInteger(conf.get("threads"),config.getThreads()));
        config.setTimeout(getInteger(conf.get("timeout"),config.getTimeout()));

        config.setUserAgent(getString(conf.get("userAgent"),config.getUserAgent()));
        config.setExcludedURLs(getString(conf.get("excludedURLs"),config.getExcludedURLs()));
        config.setIncludedURLs(getString(conf.get("includedURLs"),config.getIncludedURLs()));
    }

    /* loadState */

    private void loadState() {
        // With no state file, the recent URL list gets one starting entry, and the folder and look
        // and feel keep their field values. With a file, missing keys fall back to the working
        // directory and to Light.
        String content = load(STATE_FILE);
        if (content == null) {
            recentlyCheckedUrls.add("https://crawler-home.example");
        } else {
            Map<String,Object> state = loadFromJson(content);
            @SuppressWarnings("unchecked")
            Object rcu = state.get("recentlyCheckedUrls");
            // Stored URLs are appended in file order, which keeps the most-recent-first order that
            // checkUrl saved.
            if (rcu != null)
                recentlyCheckedUrls.addAll((List<String>) rcu);
            Object cd = state.get("currentDirectory");
            currentDirectory = cd == null ? "." : (String)cd;
            Object laf = state.get("lookAndFeel");
            lookAndFeel = laf==null ? "Light" : (String)laf;
        }
    }

    /* saveConfig */

    private void saveConfig() {
        // Overwrites the whole config file each time.
        save(CONFIG_FILE, saveConfigToJson(config));

    }

    /* saveState */

    private void saveState() {
        save(STATE_FILE, saveStateToJson());
    }

    /* checkAndNotifyMemoryStatus */

    private void checkAndNotifyMemoryStatus() {
        // Byte counts are divided by 1048576 with integer division, so 536870912 bytes reports
        // 512, and anything under 1 MB reports 0.
        Runtime runtime = Runtime.getRuntime();
        int totalMemory = (int) (runtime.totalMemory() / (1024 * 1024));
        int maxMemory = (int) (runtime.maxMemory() / (1024 * 1024));
        int freeMemory = (int) (runtime.freeMemory() / (1024 * 1024));
        for (IListener listener : listeners)
            listener.onMemoryStatus(totalMemory, maxMemory, freeMemory);
    }

    /* fireOnInspectionListUpdate */

    private void fireOnInspectionListUpdate() {
        // Called from startCrawling and from the inspection listener, so views redraw after a
        // reset and after each finding.
        for (IListener listener : listeners)
            listener.onInspectionListUpdate();
    }

    /* CrawlerOldSchoolListener */

    private final class CrawlerOldSchoolListener implements CrawlListener {

        /**
         * These three counts are added together to give the executed count: pages completed, pages
         * that failed to parse, and non-HTML URLs.
         */
        private final AtomicInteger crawlTaskCompleted = new AtomicInteger(0);
        private final AtomicInteger crawlTaskError = new AtomicInteger(0);
        private final AtomicInteger crawlTaskNonHtml = new AtomicInteger(0);

        public CrawlerOldSchoolListener() {
        }

        @Override
        public void crawlerStarted() {
            if (useGoogleAnalytics) {
                AnalyticsTracker.instance.postEvent("CRAWLING", "Started");
            }
            // Uses the crawler's own result map, so lookups through getResultBean see its entries
            // as they are added.
            Model.this.mapResult = crawlerOldSchool.mapResult;
            // Set state
            started.set(true);
            inspectorBean.beginAnalysis();
            // Notify crawler started
            for (IListener listener : listeners)
                listener.crawlerStarted();
        }

        @Override
        public void crawlTaskCompleted(CrawlEvent event) {
            crawlTaskCompleted.incrementAndGet();
            // Locks on the project, so adding to the result list, updating the INFO entries and
            // inspecting happen as one step per page.
            synchronized (projectBean) {
                ResultBean bean = event.bean;
                if (bean != null) {
                    crawlerOldSchool.traversedLinks.remove(event.url);
                    resultList.add(bean);
                }
                addUrlToInspectionListEntry(ileAll, bean);
                addUrlToInspectionListEntry(isInSitemap(event.url) ? ileSitemapIn : ileSitemapNot, bean);
                inspectorBean.inspect(event.url, bean);
            }
            // For example, 40 completed, 3 errors and 7 non-HTML URLs give executed 50, which is
            // reported against the crawler's total task count.
            int executed = crawlTaskCompleted.get() + crawlTaskError.get() + crawlTaskNonHtml.get();
            int submitted = getTotalTasks();
            for (IListener listener : listeners)
                listener.crawlTaskCompleted(event, false, executed, submitted);
        }

        @Override
        public void crawlTaskError(CrawlEvent event, String errorMessage) {

            // A null message marks a non-HTML URL. It is counted and removed from the result map,
            // with no listener event and no inspection entry.
            if (errorMessage == null) {

                // This url is NOT HTML
                crawlTaskNonHtml.incrementAndGet();
                Model.this.crawlerOldSchool.mapResult.remove(event.url);

            } else {

                crawlTaskError.incrementAndGet();
                // Add it to error list
                ResultBean bean = new ResultBean();
                // A parse failure becomes an ERROR finding with code status.error, on a new result
                // bean whose status is 200 and whose message is Parse failure. It therefore
                // appears in the inspection list like any other finding.
                bean.setUrlAddress(event.url);
                bean.setStatusCode(200);
                bean.setStatusMessage("Parse failure");
                inspectionListener.onInspectionCompleted(
                    new InspectionEvent(new InspectionResultBean(
                    Severity.ERROR, "status.error", event.url), bean));

                int executed = crawlTaskCompleted.get() + crawlTaskError.get() + crawlTaskNonHtml.get();
                int submitted = getTotalTasks();
                for (IListener listener : listeners)
                    listener.crawlTaskCompleted(event, true, executed, submitted);
            }
        }

        @Override
        public void crawlerCompleted(boolean interrupted) {
            crawlerOldSchool.release();
            crawlerOldSchool = null;
            inspectorBean.finishAnalysis();
            // Set state
            started.set(false);
            // Notify crawler completed
            int executed = crawlTaskCompleted.get() + crawlTaskError.get() + crawlTaskNonHtml.get();
            int submitted = getTotalTasks();
            for (IListener listener : listeners)
                listener.crawlerCompleted(executed == submitted ? false : interrupted, executed, submitted);
            if (useGoogleAnalytics) {
                AnalyticsTracker.instance.postEvent("CRAWLING", interrupted?"Interrupted":"Finished", "Value", executed);
            }
            // Cleanup after all
            cleanupMemoryInXSecond(2);
        }

        private int getTotalTasks() {
            return crawlerOldSchool.getTotalTaskCount();
        }

        private void addUrlToInspectionListEntry(InspectionListEntry entry, ResultBean bean) {
            if (entry == null)
                return;
            entry.add(bean);
        }
    }

    /* LinkCrawlerPrototypeListener */

    private final class LinkCrawlerPrototypeListener implements LinkCrawlerPrototype.IListener {

        /**
         * Creates new crawler listener.
         */
        public LinkCrawlerPrototypeListener() {
        }

        @Override
        public void crawlerStarted() {
            if (useGoogleAnalytics)
                AnalyticsTracker.instance.postEvent("CRAWLING", "Started");
            // Replaces the map created in startCrawling with one presized for 16384 entries,
            // before any page arrives.
            Model.this.mapResult = new ConcurrentHashMap<>(16384);
            // Set state
            started.set(true);
            // Entries
            inspectionList.add(ileAll = new InspectionListEntry(Severity.INFO, "info.url.all"));
            // The three INFO entries are added here, after startCrawling has cleared the list, so
            // each crawl gets its own.
            inspectionList.add(ileSitemapIn = new InspectionListEntry(Severity.INFO, "info.url.sitemap.in"));
            inspectionList.add(ileSitemapNot = new InspectionListEntry(Severity.INFO, "info.url.sitemap.not"));
            // Inspection beginning
            inspectorBean.beginAnalysis();
            // Notify crawler started
            for (IListener listener : listeners)
                listener.crawlerStarted();
        }

        @Override
        public void pageCompleted(ResultBean bean, int running, int executed, int submitted) {
            // Records the page before inspecting it, then reports progress with the counts the
            // prototype passed in.
            resultList.add(bean);
            mapResult.put(bean.getUrlAddress(), bean);
            String url = bean.getUrlAddress();
            addUrlToInspectionListEntry(ileAll, bean);
            addUrlToInspectionListEntry(isInSitemap(url) ? ileSitemapIn : ileSitemapNot, bean);
            inspectorBean.inspect(url, bean);
            // Notify listeners
            CrawlEvent event = new CrawlEvent(url, bean);
            for (IListener listener : listeners) {
                listener.crawlTaskCompleted(event, false, executed, submitted);
            }
            // Schedules a delayed collection once every 500 executed pages, at executed 500, 1000
            // and so on.
            if (executed % 500 == 0) {
                cleanupMemoryInXSecond(2);
            }
        }

        @Override
        public void crawlerPaused(Map<String,ResultBean> pageMap) {
        }

        @Override
        public void crawlerCompleted(boolean interrupted, int executed, int submitted, Map<String,ResultBean> pageMap) {
            // Released and cleared first, so a later stopCrawling finds no prototype to stop.
            crawlerPrototype.release();
            crawlerPrototype = null;

            // A failure while finishing the analysis is printed, and incoming links, the started
            // flag and the listeners are still handled after it.
            try {
                inspectorBean.finishAnalysis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Now check 'in'
            manageIncomingLinks(mapResult);
            // Set state
            started.set(false);
            // Notify crawler completed
            for (IListener listener : listeners)
                listener.crawlerCompleted(interrupted, executed, submitted);
            if (useGoogleAnalytics) {
                AnalyticsTracker.instance.postEvent("CRAWLING",
                    interrupted?"Interrupted":"Finished", "Value", executed);
            }
            // Cleanup after all
            cleanupMemoryInXSecond(2);
        }

        private void addUrlToInspectionListEntry(InspectionListEntry entry, ResultBean bean) {
            if (entry == null)
                return;
            entry.add(bean);
        }

        /**
         * Works like postProcess in LinkCrawlerListener, but sets no response codes on anchors and
         * runs no broken links inspection.
         */
        private void manageIncomingLinks(Map<String,ResultBean> pages) {
            // First have to process sitemap
            for (ResultBean rb : ileSitemapIn.urls) {
                // Only pages that are both listed in a sitemap and present in the map get an
                // incoming anchor from Sitemap; a sitemap page missing from the map is skipped.
                ResultBean to = pages.get(rb.getUrlAddress());
                if (to == null)
                    continue;
                AnchorBean ab = new AnchorBean();
                ab.setFrom("Sitemap");
                ab.setImage("");
                ab.setAltImage("");
                ab.setFollow(true);
                to.getIncomingLinks().add(ab);
            }
            // Now common links
            for (ResultBean rb : pages.values())
                for (AnchorBean ab : rb.getOutgoingLinks()) {
                    // An outgoing anchor counts as incoming on its target only when the target URL
                    // is a key in the map, so links to pages outside the crawl are left out. The
                    // same anchor object sits in both lists.
                    ResultBean to = pages.get(ab.getTo());
                    if (to == null)
                        continue;
                    to.getIncomingLinks().add(ab);
                }
        }
    }

    /* LinkCrawlerListener */

    private final class LinkCrawlerListener implements ILinkCrawler.IListener {

        /**
         * Creates new crawler listener.
         */
        public LinkCrawlerListener() {
        }

        @Override
        public void crawlerStarted(ILinkCrawler.TaskResult taskResult) {
            if (useGoogleAnalytics)
                AnalyticsTracker.instance.postEvent("CRAWLING", "Started");

            // A null result, as passed by startCrawling, only notifies views. A real result
            // supplies the crawler's live page map and fetched list, and only then are the INFO
            // entries created and the analysis begun.
            if (taskResult != null) {
                // The page map is taken without a type check from the result's meta under
                // internalLinksMap, so it must hold ResultBean values keyed by URL.
                Model.this.mapResult = (Map<String, ResultBean>) taskResult.meta.get("internalLinksMap");
                Model.this.resultList = taskResult.fetched;
                // Set state
                started.set(true);
                inspectionList.add(ileAll = new InspectionListEntry(Severity.INFO, "info.url.all"));
                inspectionList.add(ileSitemapIn = new InspectionListEntry(Severity.INFO, "info.url.sitemap.in"));
                inspectionList.add(ileSitemapNot = new InspectionListEntry(Severity.INFO, "info.url.sitemap.not"));
                inspectorBean.beginAnalysis();
            }
            // Notify crawler started
            for (IListener listener : listeners)
                listener.crawlerStarted();
        }

        @Override
        public void pageCompleted(ResultBean bean, ILinkCrawler.TaskResult taskResult, int running, int executed, int submitted) {
            // Unlike the prototype listener, this one does not add the page to resultList or
            // mapResult, since those are the crawler's own collections adopted in crawlerStarted.
            String url = bean.getUrlAddress();
            addUrlToInspectionListEntry(ileAll, bean);
            addUrlToInspectionListEntry(isInSitemap(url) ? ileSitemapIn : ileSitemapNot, bean);
            inspectorBean.inspect(url, bean);
            // Notify listeners
            CrawlEvent event = new CrawlEvent(url, bean);
            for (IListener listener : listeners) {
                listener.crawlTaskCompleted(event, false, executed, submitted);
            }
            if (executed % 500 == 0) {
                cleanupMemoryInXSecond(2);
            }
        }

        /**
         * Only forwards the counts; pauseCrawling reads the paused state back from the crawler.
         */
        @Override
        public void crawlerPaused(ILinkCrawler.TaskResult taskResult, int executed, int submitted) {
            for (IListener listener : listeners) {
                listener.crawlerPaused(executed, submitted);
            }
        }

        @Override
        public void crawlerCompleted(boolean interrupted, ILinkCrawler.TaskResult taskResult, int executed, int submitted) {
            // Released and cleared first, so pauseCrawling and stopCrawling treat the crawler as
            // gone from here on.
            linkCrawler.release();
            linkCrawler = null;

            try {
                inspectorBean.finishAnalysis();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Incoming links and broken links are filled in before started is cleared and
            // listeners hear crawlerCompleted, so those listeners see complete data.
            postProcess(mapResult);

            // Set state
            started.set(false);
            // Notify crawler completed
            for (IListener listener : listeners)
                listener.crawlerCompleted(interrupted, executed, submitted);
            if (useGoogleAnalytics) {
                AnalyticsTracker.instance.postEvent("CRAWLING",
                    interrupted ? "Interrupted" : "Finished", "Value", executed);
            }
            // Cleanup after all
            cleanupMemoryInXSecond(2);
        }

        private void addUrlToInspectionListEntry(InspectionListEntry entry, ResultBean bean) {
            if (entry == null)
                return;
            entry.add(bean);
        }

        private void postProcess(Map<String,ResultBean> pages) {

            // First have to process sitemap
            for (ResultBean rb : ileSitemapIn.urls) {
                // A sitemap page is matched to the crawled page by URL. Each match gains one
                // incoming anchor marked as coming from Sitemap, with no image and with follow
                // set.
                ResultBean to = pages.get(rb.getUrlAddress());
                if (to == null)
                    continue;
                AnchorBean ab = new AnchorBean();
                ab.setFrom("Sitemap");
                ab.setImage("");
                ab.setAltImage("");
                ab.setFollow(true);
                to.getIncomingLinks().add(ab);
            }

            // Broken links are known only once every anchor has its target's response code
            BadLinksInspection badLinks = new BadLinksInspection();

            // Now common links
            for (ResultBean rb : pages.values()) {
                for (AnchorBean ab : rb.getOutgoingLinks()) {
                    // Anchors to URLs outside the page map keep their response code and are not
                    // added as incoming links anywhere.
                    ResultBean to = pages.get(ab.getTo());
                    if (to == null)
                        continue;
                    // Each anchor takes the status of the page it points to; for example, a link
                    // to a page that returned 404 gets 404, which the broken links inspection then
                    // reads.
                    ab.setResponseCode(to.getStatusCode());
                    to.getIncomingLinks().add(ab);
                }
                // Runs for this page after all its outgoing anchors have been given codes, with
                // the InspectorBean passed in.
                badLinks.inspect(rb, inspectorBean);
            }
        }
    }

    /* RobotsSiteMapCrawlerListener */

    private final class RobotsSiteMapCrawlerListener implements RobotsSiteMapCrawler.IListener {

        public RobotsSiteMapCrawlerListener() {
        }

        @Override
        public void crawlerStarted() {
        }

        @Override
        public void robotsCompleted(BaseRobotRules rules) {
            // Stores the robots rules on the current project before views are told that robots are
            // done.
            projectBean.setRobots(rules);
            for (IListener robotsListener : listeners) {
                robotsListener.robotsCompleted();
            }
        }

        @Override
        public void sitemapCompleted(String baseUrl, int running, int executed, int submitted) {
            for (IListener listener : listeners) {
                listener.sitemapTaskCompleted(baseUrl, executed, submitted);
            }
        }

        @Override
        public void crawlerPaused(AbstractSiteMap lastSiteMap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
        }

        @Override
        public void crawlerCompleted(boolean interrupted, AbstractSiteMap lastSiteMap, Map<String, AbstractSiteMap> siteMaps, Map<String, SiteMapURL> sitePages) {
            // Results are stored and robotsInterrupted is set before robotsSiteMapCrawler is
            // cleared. Clearing it releases the waiting thread in crawlRobotsAndSiteMaps, which
            // then saves sitePages and checks the flag.
            sitemap = lastSiteMap;
            Model.this.siteMaps = siteMaps;
            Model.this.sitePages = sitePages;
            robotsInterrupted = interrupted;
            for (IListener listener : listeners) {
                listener.sitemapsCompleted();
            }

            // Release robots sitemap crawler
            robotsSiteMapCrawler = null;
        }
    }

    /* ModelInspectionListener */

    private final class ModelInspectionListener implements InspectionListener {

        @Override
        public void onInspectionCompleted(InspectionEvent event) {
            // Each event names a finding, the page it applies to, and an optional attachment.
            InspectionResultBean bean = event.getInspection();
            ResultBean where = event.getWhere();
            Object attachment = event.getAttachment();
            // Add data to model
            synchronized(inspectionList) {
                // A code seen before adds the page to every entry with the same severity and code.
                // The lock keeps two threads from both creating an entry for a new code.
                if (already.contains(bean.code)) {
                    for (InspectionListEntry e : inspectionList)
                        if (e.severity == bean.severity && e.code.equals(bean.code)) {
                            e.add(where);
                        }

                } else {
                    InspectionListEntry e = new InspectionListEntry(bean.severity, bean.code);
                    e.add(where);
                    inspectionList.add(e);
                    // Sorting after each new entry keeps the list ordered by severity, then by
                    // code. The copy-on-write list swaps in its new array in one step, so readers
                    // do not see a half-sorted list.
                    inspectionList.sort(INSPECTION_LIST_ENTRY_COMPARATOR);
                    already.add(bean.code);
                }
                if (attachment != null) {
                    // A page gets its attachment map the first time one is needed; a later
                    // attachment for the same code replaces the earlier one.
                    Map<String,Object> m = attachments.get(where);
                    if (m == null) {
                        attachments.put(where, m = new HashMap<>());
                    }
                    m.put(bean.code, attachment);
                }
            }
            // notify listeners
            fireOnInspectionListUpdate();
        }
    }

    /**
     * Orders by the Severity enum's declaration order, then by code ignoring case: two entries of
     * equal severity coded b.x and A.y sort A.y first.
     */
    private static final class InspectionListEntryComparator implements Comparator<InspectionListEntry> {

        @Override
        public int compare(InspectionListEntry e1, InspectionListEntry e2) {
            int c = e1.severity.compareTo(e2.severity);
            if (c != 0) return c;
            return e1.code.compareToIgnoreCase(e2.code);
        }
    }

    private static final InspectionListEntryComparator INSPECTION_LIST_ENTRY_COMPARATOR = new InspectionListEntryComparator();

    /* load */

    public static String load(File file) {
        // Returns null for a missing file or any read error. The bytes are decoded with the
        // platform default charset.
        if (!file.exists())
            return null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
            return new String(buf);
        } catch(Exception e) {
            return null;
        }
    }

    /* save */

    public static void save(File file, String content) {
        // Overwrites the file and encodes with the platform default charset, matching load. An I/O
        // error is printed to standard error and not rethrown.
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            os.write(content.getBytes());
            os.flush();
        } catch (IOException e) {
            System.err.println(e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /* dirs & files */

    private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yy_MM_dd_HH_mm_ss_SSS");
    /**
     * DTF names crawl folders and parses those names back. DTF_2 is the display form, and because
     * it runs from year down to second, its strings sort in time order.
     */
    private static final DateTimeFormatter DTF_2 = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    /**
     * Dots in the host become underscores, and the folder is host/host_timestamp: host a.b gives
     * a_b/a_b_ followed by the DTF time. The folder is created right away.
     */
    public static File getCrawlsDirectory(File dir, String url) {
        String host = ILinkCrawler.extractHost(url).replace('.','_');
        File urlDir = new File(new File(dir, host), host + "_" + DTF.format(LocalDateTime.now()));
        urlDir.mkdirs();
        return urlDir;
    }

    /**
     * A TreeSet ordered by display timestamp, descending, so the newest crawls come first. Two
     * crawls whose timestamps match to the second compare as equal, and only the first one added
     * is kept.
     */
    public static Collection<CrawlInfo> createCrawlInfoCollection() {
        return new TreeSet<>(new Comparator<CrawlInfo>(){
            @Override
            public int compare(CrawlInfo ci1, CrawlInfo ci2) {
                return -ci1.dateTime.compareToIgnoreCase(ci2.dateTime);
            }
        });
    }

    /**
     * Skips folders that deleteCrawling marked with an underscore prefix.
     */
    private static final FileFilter IGNORE_DELETED_DIR = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return !pathname.getName().startsWith("_");
        }
    };

    public static void getCrawlInfo(Collection<CrawlInfo> infos, File hostDir) {
        // Folder names are the host folder name, an underscore, then the DTF timestamp, so ndx
        // skips that prefix: for host folder a_b, ndx is 4 and a_b_ is dropped.
        int ndx = hostDir.getName().length() + 1;
        for (File f : hostDir.listFiles(IGNORE_DELETED_DIR)) {
            if (f.isDirectory()) {
                // The timestamp is reformatted for display. A status file that cannot be read
                // still lists the crawl, with the host folder name and -1 counts.
                String dt = DTF_2.format(DTF.parse(f.getName().substring(ndx)));
                try {
                    infos.add(new CrawlInfo(f, dt, SaveLoad.loadCrawlStatus(SaveLoad.getCrawlStatusFile(f))));
                } catch (Exception e) {
                    CrawlStatus status = new CrawlStatus();
                    status.domain = hostDir.getName();
                    status.fetched = -1;
                    status.candidates = -1;
                    infos.add(new CrawlInfo(f, dt, status));
                }
            }
        }
    }

    public static List<CrawlInfo> getCrawlInfo(File dir) {
        Collection<CrawlInfo> infos = createCrawlInfoCollection();
        // A crawls folder that does not exist, or cannot be listed, yields an empty list.
        File[] hostDirs = dir.listFiles();
        if (hostDirs == null) return List.of();
        for (File hostDir : hostDirs) {
            if (hostDir.isDirectory()) {
                getCrawlInfo(infos, hostDir);
            }
        }
        // Copies the sorted set into a list, keeping the newest-first order.
        return new ArrayList<>(infos);
    }

    public static List<CrawlInfo> getCrawlInfo(File dir, String url) {
        // Uses the same host-to-folder rule as getCrawlsDirectory, so only crawls of that exact
        // host are found.
        File hostDir = new File(dir, ILinkCrawler.extractHost(url).replace('.', '_'));
        if (!hostDir.exists()) return List.of();
        Collection<CrawlInfo> infos = createCrawlInfoCollection();
        getCrawlInfo(infos, hostDir);
        return new ArrayList<>(infos);
    }

    /**
     * Each of these returns def for null and for a value of any other type.
     */
    public static boolean getBoolean(Object o, boolean def) {
        if (o == null) return def;
        if (!(o instanceof Boolean)) return def;
        return (Boolean) o;
    }

    public static int getInteger(Object o, int def) {
        if (o == null) return def;
        // Gson reads JSON numbers into a Map as Double
        if (!(o instanceof Number)) return def;
        // intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return ((Number) o).intValue();
    }

    public static String getString(Object o, String def) {
        if (o == null) return def;
        if (!(o instanceof String)) return def;
        return (String) o;
    }

    /* XLS */

    public static HSSFWorkbook createXLS(InspectorBean inspector, List<InspectionListEntry> inspectionList, Collection<ResultBean> result) {
        // Builds three kinds of sheet. The first holds every page in any inspection entry with the
        // union of all entries' columns, the second every crawled page with every column, and then
        // one sheet per entry with that code's columns.
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet worksheet;
        int rowNumber;
        {
            // INSPECTION
            worksheet = workbook.createSheet("All filtered");
            // The sets merge a page found by several entries into one row, and a column used by
            // several codes into one column. Row order follows the HashSet, not the crawl.
            Set<Integer> cols = new HashSet<>();
            Set<ResultBean> results = new HashSet<>();
            for (InspectionListEntry ili : inspectionList) {
                results.addAll(ili.urls);
                for (int c : inspector.getColumns(ili.code))
                    cols.add(c);
            }
            List<Integer> sortedColumns = new ArrayList<>(cols);
            Collections.sort(sortedColumns);

            rowNumber = writeHeader(worksheet, sortedColumns);
            for (ResultBean bean : results)
                rowNumber = writeRow(worksheet, sortedColumns, rowNumber, bean);
        }
        {
            // ALL
            List<Integer> sortedColumns = new ArrayList<>();
            worksheet = workbook.createSheet("All");
            // Takes every column from Constants.FIRST_COLUMN to LAST_COLUMN, inclusive.
            for (int i = Constants.FIRST_COLUMN; i <= Constants.LAST_COLUMN; i++) {
                sortedColumns.add(i);
            }
            rowNumber = writeHeader(worksheet, sortedColumns);
            for (ResultBean bean : result)
                rowNumber = writeRow(worksheet, sortedColumns, rowNumber, bean);
        }

        for (InspectionListEntry ili : inspectionList) {

            // Each sheet is named after the entry's code, for example status.error.
            HSSFSheet codesheet = workbook.createSheet(ili.code);

            int[] cl = inspector.getColumns(ili.code);
            List<Integer> codecolumns = new ArrayList<>();
            for (int x : cl) codecolumns.add(x);

            int codeRowNumber = writeHeader(codesheet, codecolumns);
            for (ResultBean bean : ili.urls)
                codeRowNumber = writeRow(codesheet, codecolumns, codeRowNumber, bean);

        }

        return workbook;
    }

    /**
     * Writes the URL in cell 0 and the listed columns from cell 1 on, leaving a cell blank when
     * the bean has no value: with columns [3, 7], cells 1 and 2 hold columns 3 and 7. Returns the
     * next free row number.
     */
    public static int writeRow(HSSFSheet worksheet, List<Integer> sortedColumns, int rowNumber, ResultBean bean) {
        HSSFRow row = worksheet.createRow(rowNumber++);
        HSSFCell cellURL = row.createCell(0);
        cellURL.setCellValue(bean.getUrlAddress());
        for (int c = 0; c < sortedColumns.size(); c++) {
            HSSFCell cell = row.createCell(c + 1);
            Object obj = bean.getColumn(sortedColumns.get(c));
            if (obj != null)
                cell.setCellValue(obj.toString());
        }
        return rowNumber;
    }

    /**
     * The header always goes in row 0, with URL first and the column names after it, in the same
     * positions writeRow uses.
     */
    public static int writeHeader(HSSFSheet worksheet, List<Integer> sortedColumns) {

        // Header
        HSSFRow headerRow = worksheet.createRow(0);
        HSSFCell headerCellURL = headerRow.createCell(0);
        headerCellURL.setCellValue("URL");
        for (int c = 0; c < sortedColumns.size(); c++) {
            HSSFCell cell = headerRow.createCell(c + 1);
            cell.setCellValue(Constants.getColumnName(sortedColumns.get(c)));
        }
        return 1; // 1 accounts for header
    }
}

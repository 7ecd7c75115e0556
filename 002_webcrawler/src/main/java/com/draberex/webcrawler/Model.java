package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.ConfigBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the crawler settings and the recent URL list, kept as JSON files under the app home
 * folder.
 */
public final class Model {
    private static final String APP = "buu";

    public static File getAppHome(String app) {
        // For example, home /home/u and app "buu" give /home/u/.seocrawler.example/buu.
        return new File(getUserHome(), ".seocrawler.example" + File.separator + app);
    }

    public static File getUserHome() {
        String home = System.getProperty("user.home");
        // Falls back to the working directory when user.home is not set.
        return home == null ? new File(".") : new File(home);
    }

    /**
     * These paths are fixed at class load, so later changes to user.home do not move them.
     */
    private final static File STATE_FILE = new File(Model.getAppHome(APP), "state.json");
    private final static File CONFIG_FILE = new File(Model.getAppHome(APP), "config.json");

    private ConfigBean config;
    private List<String> recentlyCheckedUrls = new ArrayList<String>();

    public Model() {
        File appHome = getAppHome(APP);
        if (!appHome.exists()) {
            appHome.mkdirs();
        }

        loadConfig();
        loadState();
    }

    public ConfigBean getConfig() {
        return config;
    }

    public String[] getRecentUrls() {
        return recentlyCheckedUrls.toArray(new String[0]);
    }

    public void checkUrl(String url) {
        // Removing first keeps each URL once and moves a repeat to the front: [a, b, c] after
        // checking b becomes [b, a, c].
        recentlyCheckedUrls.remove(url);
        recentlyCheckedUrls.add(0, url);
        // Every check rewrites the whole state file.
        saveState();
    }

    public void saveConfig(ConfigBean config) {
        this.config = config;
        saveConfig();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loadFromJson(String content) {
        return new Gson().fromJson(content, Map.class);
    }

    private String saveConfigToJson(ConfigBean config) {
        // LinkedHashMap keeps the keys in this order in the file. The keys must match the names
        // loadConfig reads, including "respectNoFollow".
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("checkOutside", config.isCheckOutside());
        values.put("crawlSubdomains", config.isCrawlSubdomains());
        values.put("useCookies", config.isUseCookies());
        values.put("useRobots", config.isUseRobots());
        values.put("useSitemaps", config.isUseSitemaps());
        values.put("respectNoFollow", config.isRespectNofollow());
        values.put("depth", config.getDepth());
        values.put("threads", config.getThreads());
        values.put("timeout", config.getTimeout());
        values.put("userAgent", config.getUserAgent());
        values.put("excludedURLs", config.getExcludedURLs());
        values.put("includedURLs", config.getIncludedURLs());
        values.put("smartDuplicates", config.isSmartDuplicates());

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("config", values);
        return new Gson().toJson(map);
    }

    private String saveStateToJson() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("recentlyCheckedUrls", recentlyCheckedUrls);

        return new Gson().toJson(map);
    }

    private void loadConfig() {
        // Starting from a fresh bean means any key that is missing or has the wrong type keeps its
        // default.
        config = new ConfigBean();

        String content = load(CONFIG_FILE);
        if (content == null) {
            return;
        }

        Map<String, Object> state = loadFromJson(content);
        Object configValue = state.get("config");
        if (configValue == null) {
            return;
        }

        // A "config" value that is not a JSON object leaves every default in place.
        if (!(configValue instanceof Map)) {
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> conf = (Map<String, Object>) configValue;

        config.setCheckOutside(getBoolean(conf.get("checkOutside"), config.isCheckOutside()));
        config.setCrawlSubdomains(getBoolean(conf.get("crawlSubdomains"), config.isCrawlSubdomains()));
        config.setUseCookies(getBoolean(conf.get("useCookies"), config.isUseCookies()));
        config.setUseRobots(getBoolean(conf.get("useRobots"), config.isUseRobots()));
        config.setUseSitemaps(getBoolean(conf.get("useSitemaps"), config.isUseSitemaps()));
        config.setRespectNofollow(getBoolean(conf.get("respectNoFollow"), config.isRespectNofollow()));
        config.setSmartDuplicates(getBoolean(conf.get("smartDuplicates"), config.isSmartDuplicates()));

        // Numbers are truncated by intValue, so 2.9 becomes 2.
        config.setDepth(getInteger(conf.get("depth"), config.getDepth()));
        config.setThreads(getInteger(conf.get("threads"), config.getThreads()));
        config.setTimeout(getInteger(conf.get("timeout"), config.getTimeout()));
        config.setUserAgent(getString(conf.get("userAgent"), config.getUserAgent()));
        config.setExcludedURLs(getString(conf.get("excludedURLs"), config.getExcludedURLs()));
        config.setIncludedURLs(getString(conf.get("includedURLs"), config.getIncludedURLs()));
    }

    @SuppressWarnings("unchecked")
    private void loadState() {
        String content = load(STATE_FILE);
        if (content == null) {
            // On first run the list is seeded with the site URL; it is not written to disk until
            // checkUrl runs.
            recentlyCheckedUrls.add("https://seocrawler.example");
        } else {
            Map<String, Object> state = loadFromJson(content);
            Object urls = state.get("recentlyCheckedUrls");
            if (urls != null) {
                // The element types of the stored list are not checked here.
                recentlyCheckedUrls.addAll((List<String>) urls);
            }
        }
    }

    private void saveConfig() {
        save(CONFIG_FILE, saveConfigToJson(config));
    }

    private void saveState() {
        save(STATE_FILE, saveStateToJson());
    }

    public static String load(File file) {
        if (!file.exists()) {
            // A missing file and a read failure both return null, which callers treat as no saved
            // data.
            return null;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[fis.available()];
            //noinspection ResultOfMethodCallIgnored
            fis.read(buf);
            fis.close();
            // Decodes with the platform default charset, the same one save encodes with.
            return new String(buf);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(File file, String content) {
        OutputStream os = null;
        try {
            // false truncates, so the file is replaced in full.
            os = new FileOutputStream(file, false);
            os.write(content.getBytes());
            os.flush();
        } catch (IOException e) {
            // Write failures are only printed; the caller is not told.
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

    public static boolean getBoolean(Object o, boolean def) {
        if (o == null) {
            return def;
        }
        // A value of another type, such as the string "true", gives the default.
        if (!(o instanceof Boolean)) {
            return def;
        }
        return (boolean) (Boolean) o;
    }

    public static int getInteger(Object o, int def) {
        if (o == null) {
            return def;
        }
        // Gson reads JSON numbers into a Map as Double
        if (!(o instanceof Number)) {
            return def;
        }
        return ((Number) o).intValue();
    }

    public static String getString(Object o, String def) {
        if (o == null) {
            return def;
        }
        if (!(o instanceof String)) {
            return def;
        }
        return (String) o;
    }
}

/*
 * Checks that settings written by one Model are read by the next Model created, as at a new start
 * of the program. Config is stored in config.json in the app home named buu, and the tests delete
 * that file when done so later crawls use the defaults. The look and feel test sets Light again at
 * the end for the same reason.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.ConfigBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Configuration and look and feel are saved and loaded by the next start.
 */
class SettingsTest {

    @Test
    void savedConfigIsLoadedByTheNextStart() {
        Model model = new Model();
        ConfigBean config = model.getConfig();
        config.setDepth(4);
        config.setThreads(3);
        config.setTimeout(7);
        config.setUseRobots(false);
        config.setCheckOutside(true);
        config.setExternalCodes(true);
        config.setUserAgent("CHROME");
        config.setExcludedURLs("/admin/");
        // Writes every changed field to config.json.
        model.saveConfig(config);

        // A new Model reads the file at construction, so the values come from disk, not from
        // config.
        ConfigBean loaded = new Model().getConfig();
        assertEquals(4, loaded.getDepth());
        assertEquals(3, loaded.getThreads());
        assertEquals(7, loaded.getTimeout());
        assertEquals(false, loaded.isUseRobots());
        assertTrue(loaded.isCheckOutside());
        assertTrue(loaded.isExternalCodes());
        assertEquals("CHROME", loaded.getUserAgent());
        assertEquals("/admin/", loaded.getExcludedURLs());
        // The other tests crawl with the default settings.
        assertTrue(new File(Model.getAppHome("buu"), "config.json").delete());
    }

    @Test
    void emptyConfigFileLeavesTheDefaults() throws Exception {
        File file = new File(Model.getAppHome("buu"), "config.json");
        // An empty file must not fail the load; the defaults stay, with 10 threads.
        Files.writeString(file.toPath(), "");
        try {
            assertEquals(10, new Model().getConfig().getThreads());
        } finally {
            // Deleted in finally, so a failed assertion does not leave the empty file for later
            // tests.
            assertTrue(file.delete());
        }
    }

    @Test
    void lookAndFeelIsSavedForTheNextStart() {
        new Model().setLookAndFeel("Dark");
        assertEquals("Dark", new Model().getLookAndFeel());
        // Set back to Light so later starts do not inherit Dark.
        new Model().setLookAndFeel("Light");
    }
}

package com.draberex.webcrawler;

import com.draberex.webcrawler.analytics.AnalyticsTracker;
import com.draberex.webcrawler.swing.EasyModeFrame;
import com.draberex.webcrawler.swing.SwingUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * This application allows webmasters to identify various Search Engine
 * Optimization (web SEO) problems.
 * 
 */
public final class WebCrawler {
	public static final String URL = "https://crawler.example";

	/**
	 * Application icons.
	 */
	public static final List<Image> ICONS;

	static {
		// ICONS must be assigned before MacDockInit runs, since its constructor reads it during
		// this class's initialization.
		List<Image> icons = new ArrayList<>();
		icons.add(Toolkit.getDefaultToolkit().getImage(SwingUtils.class.getResource("/buu.png")));
		ICONS = Collections.unmodifiableList(icons);

		if (SystemUtils.IS_OS_MAC) {
			new MacDockInit();
		}
		
		// default notes until the latest ones are downloaded
		NEWS = "Please visit <a href=\"https://crawler.example\">https://crawler.example</a> for updates.";
	}

	/** Application model. */
	private static Model model;

	/** Frame will be initialized when Look & Feel is known. */
	private static EasyModeFrame frame;

	public static String NEWS;

	/** Begin Here. */
	public static void main(String[] args) {
		prepare();
		// Initialized on the main thread before the UI job is queued, so the Runnable finds the
		// model ready.
		model = new Model();
		model.init();
		// Scheduling a job for the event-dispatching thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingUtils.initSwing();
				setLookAndFeelAndShowApplication(Model.LOOK_AND_FEEL.get(model.getLookAndFeel()));
			}
		});
	}

	/**
	 * Sets the macOS menu bar properties and downloads the latest notes into NEWS; both windows'
	 * starts run it before Swing is touched.
	 */
	public static void prepare() {
		// Take the menu bar off the jframe
		if (SystemUtils.IS_OS_MAC) {
			try {
				// Set before Swing is touched, because these properties take effect only if
				// present when the toolkit starts.
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", "WebCrawler");
				System.setProperty("com.apple.macos.useScreenMenuBar", "true");
				System.setProperty("apple.laf.useScreenMenuBar", "true");
			} catch (SecurityException x) {
				// ignore
			}
		}
		// download latest version notifications if any
		try {
			// Notes for the full version are tried first, then for the short version. If both
			// downloads fail, the default NEWS from the static block stays.
			NEWS = readNotes(AnalyticsTracker.VERSION);
		} catch (IOException ignore) {
			try {
				NEWS = readNotes(AnalyticsTracker.VERSIONSHORT);
			} catch (IOException ignorex) {
				// ignore, cannot download, no internet
			}
		}
	}

	public static String readNotes(String version) throws IOException {
		URL news = new URL(URL + "/buunews/" + version + ".html");
		try (InputStream newsStream = news.openStream()) {
			return IOUtils.toString(newsStream);
		}
	}

	public static void setLookAndFeelAndShowApplication(String laf) {
		// change look & feel
		try 
		{
			// The frame is rebuilt on every look and feel change, because existing components keep
			// the old one.
			if (frame != null) 
			{
				// destroy frame if exists
				frame.setVisible(false);
				frame.dispose();
			}
			// A failed change is ignored, and the frame is still rebuilt with whatever look and
			// feel is current.
			UIManager.setLookAndFeel(laf);
		} 
		catch (Exception e) 
		{
			
		}
		start();
	}

	/**
	 * Rebuilds the main window in the look and feel just set, on the same model.
	 */
	public static void restart() {
		if (frame != null) {
			frame.setVisible(false);
			frame.dispose();
		}
		start();
	}

	private static void start() {
		// create new frame
		frame = new EasyModeFrame(model);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("SiteScout SEO Crawler. See https://crawler.example #"+AnalyticsTracker.VERSION);
		fitToScreen(frame);
		frame.updateNotes(NEWS);
		// make it visible
		frame.setVisible(true);
	}

	/** Sizes a main window of either generation and centres it on the screen. */
	static void fitToScreen(JFrame frame) {
		// frame size should be at least 80% (it could be more)
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension ps = frame.getPreferredSize();
		// At least 80% of the screen, more if the frame prefers it: a 1920x1080 screen gives
		// 1536x864.
		frame.setSize(Math.max(ss.width - ss.width / 5, ps.width), Math.max(ss.height - ss.height / 5, ps.height));
		// centered view
		frame.setLocationRelativeTo(null);
	}

}

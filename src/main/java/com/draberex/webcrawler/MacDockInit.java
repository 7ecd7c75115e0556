package com.draberex.webcrawler;

import com.apple.eawt.Application;

import java.awt.Image;

/**
 * Mac OS X Dock icon initialization.
 * 
 */
class MacDockInit {

	/**
	 * Set Mac Dock icon.
	 */
	MacDockInit() {
		// Reads WebCrawler.ICONS, so that list must already be assigned and non-empty; the last
		// icon is used.
		Application app = Application.getApplication();
		Image icon = WebCrawler.ICONS.get(WebCrawler.ICONS.size() - 1);
		app.setDockIconImage(icon);
	}

}

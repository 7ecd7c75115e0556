/*
 * Stand-in for the macOS application API (com.apple.eawt), which no longer ships with the JDK. It
 * keeps only what the program calls, on top of java.awt.Taskbar.
 */
package com.apple.eawt;

import java.awt.Image;
import java.awt.Taskbar;

public class Application {

	private static final Application APPLICATION = new Application();

	public static Application getApplication() {
		return APPLICATION;
	}

	public void setDockIconImage(Image image) {
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}
}

/*
 * Entry point of the MIDlet. The constructor stores the instance in a static field so the static
 * helpers can read app properties, open URLs and exit. startApp builds the game canvas, shows it
 * and starts it.
 */
package com.fenroto.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMidlet extends MIDlet {
	public static GameMidlet midletInstance;
	public boolean bRunning;
	GameCanvas canvas;
	public static Display display;

	public GameMidlet() {
		midletInstance = this;
	}

	public static String getProperty(String propName) {
		return midletInstance.getAppProperty(propName);
	}

	protected void startApp() {
		// startApp runs again after a pause, and this guard keeps a second canvas from being
		// created.
		if (!bRunning) {
			bRunning = true;
			display = Display.getDisplay(this);
			canvas = new GameCanvas();
			display.setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void exit() {
		try {
			midletInstance.destroyApp(true);
			midletInstance.notifyDestroyed();
			midletInstance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void gotoURL(String url) {
		try {
			midletInstance.pauseApp();
			midletInstance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Abstract base for the app's screens: subclasses render, take keys and reset themselves, while
 * the no-op hooks (start, select, text, message, pause, resume, destroy, change) are overridden
 * only as needed. One decoded image is held in a static field shared by every view, so any screen
 * can cache it, draw it or drop it.
 */
package TWC;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageResources;

public abstract class BaseView {
	/**
	 * Shared by all views; cacheImage fills it and clearCachedImage empties it, both synchronized
	 * on the class.
	 */
	private static Image cachedImage = null;
	protected int mode = 0;
	protected int subIndex = 0;
	protected boolean finished = false;
	
	public abstract void render(Graphics g);

	public abstract void handleKey(int key);
	
	public abstract void reset();
	
	public abstract void onEnter();
	
	/**
	 * Lock flag; ProgressScreen sets it while work is pending, and it then ignores keys.
	 */
	private boolean locked = false;

	public final boolean isLocked() {
		return locked;
	}

	public static synchronized void cacheImage() {
		// Requests a collection before decoding, to free memory for the new image.
		System.gc();
		cachedImage = ImageResources.getImage(2).toImage();
	}

	public static synchronized void clearCachedImage() {
		cachedImage = null;
	}

	public final synchronized boolean drawCachedImage(Graphics g) {
		// Read once: clearCachedImage locks the class, not this view.
		Image image = cachedImage;
		if (image != null) {
			// Drawn at (6, 6), the corner of the inner area that ProgressScreen.paintDialog clips
			// to.
			g.drawImage(image, 6, 6, 0);
			return true;
		} else {
			return false;
		}
	}
	
	public void onShown() {
	}

	public final synchronized void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final int getMode() {
		return mode;
	}

	public final int getSubIndex() {
		return subIndex;
	}
	
	/**
	 * Default of -1; CommandCanvas stores this value in the first byte of the start page data.
	 */
	public int getSelection() {
		return -1;
	}

	public final boolean isFinished() {
		return finished;
	}

	public void onStart() {
	}

	public void onSelect(int value) {
	}

	public void onText(String text) {
	}

	public void onMessage(int what) {
	}

	public boolean isClosable() {
		return true;
	}

	public void onPause() {
	}

	public void onResumeApp() {
	}

	public void onDestroy() {
	}

	public void onChange(int s) {
	}

}

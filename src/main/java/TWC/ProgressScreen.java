/*
 * Base for screens that show a progress bar while work runs, acting as the ResultCallback for that
 * work. Progress from onInt moves the bar, onObject unlocks the screen once nothing is pending,
 * and onError unlocks it, goes back and reports the failure. paintDialog draws a framed dialog
 * with the shared cached image and the bar, and keys are ignored while the screen is locked.
 */
package TWC;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionScreen;
import unnamed.ProgressBar;
import unnamed.ResultCallback;
import unnamed.ScrollScreen;
import unnamed.TextResources;

public abstract class ProgressScreen extends ScrollScreen implements ResultCallback {
	protected ProgressBar bar;
	private int labelOffset;
	private int barX;
	private int barY;
	protected boolean indeterminate = false;
	protected int pending = 0;
	private int step = 0;
	private int lastProgress = 0;

	public ProgressScreen(int context) {
		super(context);
		showTitle = false;
		bar = new ProgressBar(TextResources.getText(20));
		// Example: contentHeight 200 gives labelOffset 60, labelY 110 and barY = 110 + 45 -
		// barHeight, putting the bar between the label and the bottom; barX centers it.
		labelOffset = contentHeight > 150 ? 30 * contentHeight / 100 : 17;
		barX = ScrollScreen.getScreenWidth() / 2 - bar.getWidth() / 2;
		int labelY = labelOffset + 50;
		barY = labelY + (contentHeight - labelY) / 2 - bar.getHeight();
	}

	public void onInt(int progress) {
		if (indeterminate) {
			// step is fixed on the first call to the number of remaining parts, pending + 1; each
			// part's 0 to 100 then fills 1/step of the bar, e.g. pending 2 gives step 3, and a
			// move from 0 to 60 adds 20.
			if (step == 0) {
				step = pending + 1;
			}
			int newValue = bar.getValue();
			newValue += (progress - lastProgress) / step;
			// The bar only moves forward, so a lower progress report after a reset never pulls it
			// back.
			if (newValue >= bar.getValue()) {
				bar.setValue(newValue);
			}
			// A part reaching 100 counts down pending and restarts the baseline at 0 for the next
			// part.
			if (progress == 100) {
				if (pending > 0) {
					pending--;
					lastProgress = 0;
				}
			} else {
				lastProgress = progress;
			}
		} else {
			// In normal mode -1 resets the bar; any other value is shown as is.
			if (progress == -1) {
				bar.setValue(0);
				lastProgress = 0;
			} else {
				bar.setValue(progress);
			}
		}
	}

	public void onObject(Object result) {
		if (pending == 0) {
			setLocked(false);
			showTitle = true;
		}
	}

	public void onError(Exception exception) {
		// IllegalArgumentException is treated as a completion through onObject, not as a network
		// failure.
		if (exception instanceof IllegalArgumentException) {
			onObject(null);
		} else {
			setLocked(false);
			// Steps back out of this screen before showing the notice, with the current page
			// passed as the screen to return to.
			Application.advancePages();
			System.gc();
			Thread.yield();
			if (exception instanceof SecurityException) {
				new ActionScreen(Application.currentPage, "You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone\u2019s option menu to allow network access for application to run.", 4);
			} else {
				Application.showAlert(new Alert(null, "A network error has occured.  Please check your connection and try again.", null, AlertType.ERROR));
			}
		}
	}

	protected final void setText(String text) {
		bar.setLabel(text);
	}

	protected final void paintDialog(Graphics g) {
		clearBackground();
		// Asks ScrollScreen to skip its own painting and turns off scrolling while the dialog is
		// shown.
		ScrollScreen.skipPaint = true;
		super.scrollable = false;
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();
		g.translate(-translateX, -translateY);
		g.setClip(0, 0, ScrollScreen.getScreenWidth(), ScrollScreen.getScreenHeight());
		// Three nested fills, each inset by 3 pixels, draw the frame, then the clip is limited to
		// the inner area.
		g.setColor(6859992);
		g.fillRect(0, 0, ScrollScreen.getScreenWidth(), ScrollScreen.getScreenHeight());
		g.setColor(10472166);
		g.fillRect(3, 3, ScrollScreen.getScreenWidth() - 6, ScrollScreen.getScreenHeight() - 6);
		g.setColor(12311286);
		g.fillRect(6, 6, ScrollScreen.getScreenWidth() - 12, ScrollScreen.getScreenHeight() - 12);
		g.setClip(6, 6, ScrollScreen.getScreenWidth() - 12, ScrollScreen.getScreenHeight() - 12);
		boolean cached = super.drawCachedImage(g);
		g.translate(barX, barY);
		bar.paint(g);
		g.translate(translateX, translateY);
		// On the first paint with no cached image, the image is loaded so later paints can show
		// it.
		if (!cached) {
			BaseView.cacheImage();
		}
	}

	public void handleKey(int key) {
		if (!isLocked()) {
			super.handleKey(key);
		}
	}

	/**
	 * Returns to normal mode with nothing pending; step and lastProgress are left as they are.
	 */
	protected final void resetBar() {
		indeterminate = false;
		pending = 0;
		bar.setValue(0);
	}
}

/*
 * Shows one help topic picked by the constructor's mode, or a two-entry feedback list. reset
 * copies mode into topic and builds either a caption plus a MoreTextItem of help text (topics 0 to
 * 7) or, for topic 8, a NumberedList with both feedback flags set. paintContent picks one of three
 * layouts from isFeedbackScreen and inFeedbackForm. onSelect leaves the list and shows either an
 * email field (topic -1) or plain text (topic -2). onText sends the entered address through a
 * PassthroughItem, and onObject confirms with an alert when the reply arrives.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends ProgressScreen
{
    /**
     * Set from mode in reset. Values 0 to 8 pick the help text, -1 means the email form and -2 the
     * second feedback entry.
     */
    private int topic;
    private NumberedList feedbackMenu;
    private TextInputItem emailField;
    /**
     * True only while the feedback list is on screen. onSelect clears it.
     */
    private boolean inFeedbackForm = false;
    private boolean isFeedbackScreen = false;
    private MoreTextItem helpText;

    public HelpScreen(final int mode) {
        super(0);
        this.mode = mode;
    }

    public final int getSelection() {
        return 1;
    }

    /**
     * The email field is painted below the help text, so its height is added only for topic -1.
     */
    public final int computeContentHeight() {
        int height = this.getBodyHeight();
        if (this.topic == -1) {
            height += this.emailField.getHeight();
        }
        return height;
    }

    /**
     * Feedback list: top bar only. Feedback text: top bar, 5, text, and the 5 px gap before the
     * email field. Plain help: top bar, 5, text. With a 20 px top bar and 100 px of text, that
     * gives 130 and 125.
     */
    protected final int getBodyHeight() {
        final int topBarHeight = this.getTopBarHeight();
        if (this.isFeedbackScreen) {
            if (this.inFeedbackForm) {
                return topBarHeight;
            }
            return topBarHeight + 5 + this.helpText.getHeight() + 5;
        }
        else {
            return topBarHeight + 5 + this.helpText.getHeight();
        }
    }

    public final void paintContent(final Graphics graphics) {
        // While locked (for example during "Sending...") or before reset has finished, the
        // progress dialog is drawn instead of content.
        if (this.isLocked() || !this.isFinished()) {
            this.paintDialog(graphics);
            return;
        }
        if (this.isFeedbackScreen) {
            if (this.inFeedbackForm) {
                // items is replaced before applyState so state and layout cover only the widget
                // drawn on this pass.
                this.items = new Widget[] { this.feedbackMenu };
                this.applyState();
                graphics.translate(2, 0);
                this.feedbackMenu.paint(graphics);
                this.recalculateLayout();
            }
            else {
                this.helpText.paint(graphics);
                this.items = null;
                if (this.topic == -1) {
                    this.items = new Widget[] { this.emailField };
                    this.applyState();
                    // Moves below the text plus the same 5 px gap counted in getBodyHeight.
                    graphics.translate(0, this.helpText.getHeight() + 5);
                    this.emailField.paint(graphics);
                }
                this.recalculateLayout();
            }
        }
        else {
            // The 5 px offset matches the 5 added above the text in getBodyHeight.
            graphics.translate(0, 5);
            this.helpText.paintText(graphics, false);
            this.recalculateLayout();
        }
    }

    public final void reset() {
        Application.repaintIfStale();
        // topic is taken from mode on each reset, so a -1 or -2 left by an earlier feedback pick
        // is replaced.
        this.topic = this.mode;
        System.out.println(this.mode);
        StringBuffer title = new StringBuffer("Help - ");
        switch (this.topic) {
            case 0: {
                title.append(TextResources.getText(181));
                // The About topic appends the application version after its text.
                this.helpText = new MoreTextItem(null, null, String.valueOf(TextResources.getText(193)) + "\n\nVersion: " + Application.version, -1, 0, this);
                break;
            }
            case 1: {
                title.append(TextResources.getText(182));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(195), -1, 0, this);
                break;
            }
            case 2: {
                title.append(TextResources.getText(183));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(196), -1, 0, this);
                break;
            }
            case 3: {
                title.append(TextResources.getText(184));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(197), -1, 0, this);
                break;
            }
            case 4: {
                title.append(TextResources.getText(185));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(198), -1, 0, this);
                break;
            }
            case 5: {
                title.append(TextResources.getText(186));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(199), -1, 0, this);
                break;
            }
            case 6: {
                title.append(TextResources.getText(187));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(200), -1, 0, this);
                break;
            }
            case 7: {
                title.append(TextResources.getText(188));
                this.helpText = new MoreTextItem(null, null, TextResources.getText(201), -1, 0, this);
                break;
            }
            case 8: {
                this.isFeedbackScreen = true;
                this.inFeedbackForm = true;
                // With title null, the caption keeps whatever value it already had.
                title = null;
                this.feedbackMenu = new NumberedList(String.valueOf(TextResources.getText(189)) + ":", false, new String[] { TextResources.getText(190), TextResources.getText(191) }, this);
                break;
            }
        }
        if (title != null) {
            this.caption = title.toString();
        }
        this.showMenu();
        this.recalculateLayout();
        System.gc();
        Thread.yield();
        // finished is set last, so paintContent draws content only after the widgets above exist.
        this.finished = true;
    }

    /**
     * With no current location the start menu is shown. The feedback list and email form (topics 8
     * and -1) get the search menu, and every other topic gets the main menu.
     */
    private void showMenu() {
        if (Application.currentLocation == null) {
            CommandCanvas.showStartMenu();
        }
        else if (this.topic == 8 || this.topic == -1) {
            CommandCanvas.showSearchMenu();
        }
        else {
            CommandCanvas.showMainMenu();
        }
    }

    public final void onEnter() {
        // Clearing finished makes paintContent show the dialog until the next reset completes.
        this.finished = false;
        System.gc();
        Thread.yield();
    }

    /**
     * Receives the reply to the request made in onText. It restores the commands, lets the
     * superclass handle the object, then shows a confirmation that stays until dismissed.
     */
    public final void onObject(final Object o) {
        System.out.println("******HHEEELLOOOO***********");
        this.showMenu();
        super.onObject(o);
        final Alert alert = new Alert("Desktop Weather", "The data you entered has been sent to our server. Thank you.", null, AlertType.INFO);
        // The alert stays until it is dismissed. The reply content itself is not read.
        alert.setTimeout(Alert.FOREVER);
        Application.showAlert(alert);
    }

    /**
     * index is the feedback list index. Clearing inFeedbackForm switches paintContent to the text
     * layout.
     */
    public final void onSelect(final int index) {
        this.inFeedbackForm = false;
        // subIndex records the pick as 1 or 2.
        this.subIndex = index + 1;
        switch (index) {
            case 0: {
                this.topic = -1;
                this.emailField = new TextInputItem(null, "", 30, 1, this);
                this.caption = new StringBuffer("Help - ").append(TextResources.getText(190)).toString();
                this.helpText = new MoreTextItem(null, null, TextResources.getText(202), -1, 0, this);
                break;
            }
            case 1: {
                this.topic = -2;
                this.caption = new StringBuffer("Help - ").append(TextResources.getText(191)).toString();
                this.helpText = new MoreTextItem(null, null, TextResources.getText(203), -1, 0, this);
                // This entry has no input step, so the main menu commands are shown at once.
                CommandCanvas.showMainMenu();
                break;
            }
        }
        Application.repaintIfStale();
    }

    public final void onText(final String email) {
        // Locking keeps paintContent on the dialog until the reply reaches onObject.
        this.setLocked(true);
        this.setText("Sending... ");
        final NetworkItem networkItem = new PassthroughItem();
        // The same encoded address fills two query parameters.
        final String address = encodeParameter(email);
        final String url = "http://cgi.feedback.example/cgi-bin/mailform2.pl?send_to=referrals@mail.feedback.example&send_from=" + address + "&email=" + address + "&app=j2me40";
        networkItem.load(url, this);
        Application.repaintIfStale();
    }

    // Percent-encodes ASCII characters that could alter the query string
    private static String encodeParameter(final String value) {
        // String.valueOf turns a null argument into the text "null".
        final String text = String.valueOf(value);
        final String hex = "0123456789ABCDEF";
        final StringBuffer encoded = new StringBuffer();
        for (int index = 0; index < text.length(); ++index) {
            final char c = text.charAt(index);
            if (c >= 128 || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_') {
                encoded.append(c);
            }
            else {
                // Here c is below 128, so c >> 4 is at most 7 and both hex lookups stay in range.
                encoded.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
            }
        }
        return encoded.toString();
    }
}

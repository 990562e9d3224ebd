/*
 * Base page that paints a top bar (header image, message ticker, optional info text and caption)
 * above content that subclasses draw in paintContent. It scrolls that content vertically in
 * 25-pixel steps and shows a proportional scroll bar at the right edge. The state passed to the
 * constructor decides where focus starts (applyState) and how handleKey routes keys between the
 * ticker's soft keys, the Widget items and plain scrolling. recalculateLayout must run after items
 * and text are set, because it derives contentHeight, which scrollBy's clamping and the scroll bar
 * both read.
 */
package unnamed;

import TWC.Application;
import TWC.BaseView;
import TWC.Logger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollScreen extends BaseView
{
  /**
   * Canvas width, shared by all screens and refreshed by every constructor.
   */
  public static int screenWidth;

  public boolean showTitle = true;
  public boolean showTicker = false;
  /**
   * One-shot flag: when set, render skips the top bar, and every render clears it at the end.
   */
  public static boolean skipPaint = false;
  /**
   * Reset by each soft-key press, and set only when leaving for the selected favorite while the
   * current location has an alert.
   */
  public static boolean exitRequested = false;
  /**
   * Header image shared by all screens and loaded by the first constructor that finds it missing.
   */
  public static EncodedImage header = null;
  public String caption = null;
  protected String infoText = null;
  protected int width = -1;
  private int height = -1;
  protected int contentWidth = -1;
  protected int contentHeight = -1;
  protected int innerWidth = -1;
  private int innerHeight = -1;
  private int scrollLimit = -1;

  /**
   * 0 starts focus on the first item, 1 only scrolls, 2 starts on the ticker, and 3 starts on the
   * second item (the first if there is only one), with the ticker reachable by UP.
   */
  private int state;
  /**
   * 0 while the ticker's soft keys hold focus, 1 while an item does.
   */
  protected int focus = -1;
  /**
   * Index into items of the focused widget, or -1 when no item has focus.
   */
  protected int focusIndex = -1;

  protected Widget[] items;

  public FillPanel scrollBar = null;
  protected boolean scrollable = false;

  public int scrollOffset;
  /**
   * Caption box height as measured during the last render; zero before the first one.
   */
  public int captionHeight;
  public int infoHeight;
  /**
   * Signed change of scrollOffset made by the last scrollBy.
   */
  public int scrollDelta = 0;
  /**
   * Pixels the top bar has moved the Graphics origin down during the current render.
   */
  private int drawnOffset = 0;

  /**
   * Graphics of the render in progress, which the private draw helpers use.
   */
  private Graphics graphics;

  public ScrollScreen(int state) {
    if (header == null) {
      header = ImageResources.getImage(9);
    }
    this.state = state;
    // States 2 and 3 hand focus to the ticker, so those pages show it.
    showTicker = state > 1;

    width = screenWidth = getScreenWidth();
    height = getScreenHeight();
    // Removes 6 pixels of margin and 3 for the scroll bar, the same 3 that drawCaption reserves.
    innerWidth = width - 6 - 3;
    innerHeight = height - 5;
    // These are placeholders until recalculateLayout measures the real content.
    contentWidth = innerWidth;
    contentHeight = innerHeight;
    scrollBar = new FillPanel(this);
    LocationScreen.getSelectedHash();
  }

  /**
   * Subclass hook for extra body height; computeContentHeight adds it below every item's bottom
   * edge.
   */
  protected int getBodyHeight() {
    return 0;
  }

  /**
   * Returns the lowest item bottom below the top bar plus 5 pixels of padding. Example: a 28-pixel
   * title and a 20-pixel ticker (+5) give a 53-pixel top bar, and an item at y 100 with height 40
   * ends at 193, so the result is 198. Without items the result is getBodyHeight() + 5.
   */
  protected int computeContentHeight() {

    int tempHeight = getBodyHeight();
    // The top-bar sum mirrors getTopBarHeight and uses the caption and info heights measured in
    // the previous render.
    int topBar = 0;
    if (showTitle) {
      topBar += 28;
    }
    if (showTicker) {
      topBar += Application.messages.getHeight() + 5;
    }
    if (infoText != null) {
      topBar += infoHeight;
    }
    if (caption != null) {
      topBar += captionHeight;
    }

    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        int newTempHeight = topBar + getBodyHeight() + items[i].getY() + items[i].getHeight();
        if (newTempHeight > tempHeight) {
          tempHeight = newTempHeight;
        }
      }
    }

    return tempHeight + 5;
  }

  protected int getContentWidth() {
    return Application.canvas.getWidth();
  }

  protected final int getScrollOffset() {
    return scrollOffset;
  }

  protected final void setState(int state) {
    this.state = state;
  }

  public final int getInnerWidth() {
    return innerWidth;
  }

  public final int getLayoutWidth() {
    return contentWidth;
  }

  public static int getScreenWidth() {
    return Application.canvas.getWidth();
  }

  public static int getScreenHeight() {
    return Application.canvas.getHeight();
  }

  /**
   * Call after items and texts are set; scrollBy and the scroll bar both read contentHeight.
   */
  public final void recalculateLayout() {
    contentWidth = getContentWidth();
    contentHeight = computeContentHeight();

    scrollLimit = contentHeight;
    // Content taller than the canvas makes the screen scrollable and gives it a fresh scroll bar;
    // nothing here sets scrollable back to false.
    if (scrollLimit > Application.canvas.getHeight()) {
      scrollable = true;
      scrollBar = new FillPanel(this);
    }
  }

  public final boolean isScrollable() {
    return scrollable;
  }

  public final boolean scrollByKey(int direction) {
    return scrollBy(direction);
  }

  /**
   * States 0 and 3 index into items, so items must be non-empty for them.
   */
  protected final void applyState() {
    switch (state) {
      case 0:
        focus = 1;
        focusIndex = 0;
        items[focusIndex].setFocused(true);
        break;

      case 1:
        return;

      case 2:
        focus = 0;
        Application.messages.setFocused(true);
        return;

      case 3:
        focus = 1;
        focusIndex = (items.length == 1) ? 0 : 1;
        items[focusIndex].setFocused(true);
        return;
    }
  }

  protected abstract void paintContent(Graphics g);

  public final int getTopBarHeight() {

    int topBar = 0;

    if (showTitle) {
      topBar += 28;
    }
    if (showTicker) {
      topBar += Application.messages.getHeight() + 5;
    }
    if (infoText != null) {
      topBar += infoHeight;
    }
    if (caption != null) {
      topBar += captionHeight;
    }

    return topBar;
  }


  public final void render(Graphics g) {

    // Registers this screen as the current page; the caption checks below read its selection.
    Application.pageView = this;
    graphics = g;

    // Shifts everything drawn in this first pass up by the scroll offset.
    graphics.translate(0, -scrollOffset);

    clearBackground();

    drawnOffset = 0;

    // The first pass draws the top bar in scrolled coordinates, and each element translates the
    // origin down so that content starts below it.
    if (!skipPaint) {
      if (showTitle) {
        drawHeader();
      }

      drawTicker();

      // Here the caption is drawn only for a non-zero page selection; the second pass repaints it
      // unscrolled only for selection 1.
      if (caption != null && Application.pageView.getSelection() != 0) {
        drawCaption();
      }

      if (infoText != null) {
        // infoHeight briefly holds the absolute start y, and below it becomes the distance
        // translated, which is the info block's height.
        infoHeight = graphics.getTranslateY() + scrollOffset; //cache the value of the initial y

        BitmapFont f = BitmapFont.getInstance(11, 1);
        int bw = innerWidth + 6;
        int lineCount = f.getLineCount(infoText, bw - 4);
        // 17 pixels per text line plus 3: two lines give 37, where the separator is drawn, and
        // with the 2-pixel gap the content moves down 39.
        int boxHeight = (17 * lineCount) + 2 + 1;

        f.drawString(graphics, infoText, 0,
            0, bw - 4, Graphics.HCENTER);

        graphics.setColor(0x1e76ac);
        graphics.drawLine(3, boxHeight, bw - 3, boxHeight);

        boxHeight += 2;

        graphics.translate(0, boxHeight);
        drawnOffset += boxHeight;
        infoHeight = graphics.getTranslateY() + scrollOffset - infoHeight;

      }


      // Content below a drawn top bar is indented 3 pixels.
      if (drawnOffset > 0) {
        graphics.translate(3, 0);
      }
    }

    // The subclass draws at the current origin, below the first-pass top bar.
    paintContent(graphics);

    // While isLocked() is true, neither the scroll bar nor the second-pass top bar is drawn.
    if (!isLocked()) {
      if (isScrollable()) {

        //reset
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // Undoing the translation and clip places the scroll bar in screen coordinates.
        graphics.setClip(0, 0, Application.canvas.getWidth(), Application.canvas.getHeight());

        // scroll bar sits at the right edge of the screen
        graphics.translate(Application.canvas.getWidth() - scrollBar.getWidth(), 0);

        // Guards the divisions below. With a 320-pixel screen, topInset 20 and content height 640,
        // the fill height is 300*320/640 = 150, and at scrollOffset 160 the fill offset is
        // 160*300/640 = 75.
        if (contentHeight != 0) {
          FillPanel.setFillHeight((Application.canvas.getHeight() - scrollBar.topInset)
              * Application.canvas.getHeight() / contentHeight);
          FillPanel.setFillOffset(scrollOffset * (Application.canvas.getHeight() - scrollBar.topInset)
              / contentHeight);
          scrollBar.paint(graphics);
        }

      }

      //reset
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

      // The second pass repaints the header, ticker and caption at fixed screen positions over any
      // content scrolled beneath them.
      if (!skipPaint) {
        drawnOffset = 0;
        if (showTitle) {
          drawHeader();
        }
        drawTicker();
        if (caption != null && Application.pageView.getSelection() == 1) {
          drawCaption();
        }
      }
    }

    // skipPaint lasts for one render only.
    skipPaint = false;

    //reset
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
  }

  /**
   * Offsetting by the current translation cancels it, so the fill covers the whole canvas however
   * far the page is scrolled.
   */
  protected final void clearBackground() {
    graphics.setColor(0xbbdaf6);
    graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY(),
        Application.canvas.getWidth(), Application.canvas.getHeight());
  }

  /**
   * Centres the header in the 28-pixel strip at y 14, and sets drawnOffset to 28 rather than
   * adding to it.
   */
  private void drawHeader() {
    if (header != null) {
      //draw at top center
      header.draw(graphics, Application.canvas.getWidth() / 2, 14, Graphics.HCENTER | Graphics.VCENTER);
      graphics.translate(0, 28);
      drawnOffset = 28;
    }
  }

  /**
   * Any Throwable from painting the ticker is swallowed so the rest of the page still renders; in
   * that case the ticker's translate is skipped.
   */
  private void drawTicker() {
    try {
      if (showTicker) {
        Application.messages.paint(graphics);
        int tempHeight = Application.messages.getHeight();
        graphics.translate(0, tempHeight);
        drawnOffset += tempHeight;
      }
    } catch (Throwable e) {
    }
  }

  private void drawCaption() {

    // Like infoHeight, this holds the start y first and the box height once the caption is drawn.
    captionHeight = graphics.getTranslateY() + scrollOffset; //cache the value of the initial y

    BitmapFont f = BitmapFont.getInstance(11, 1);
    int bw = Application.canvas.getWidth();
    if (scrollable) {
      bw -= 3;
    } //scroll bar width

    int lineCount = f.getLineCount(caption, bw - 4);

    // 17 pixels per line plus 6: one line gives a 23-pixel box, and with the 2-pixel gap the
    // origin moves down 25.
    int boxHeight = (17 * lineCount) + 2 + 4;

    graphics.setColor(0x309ad6);
    // Two fills form the border: a blue outer box, then a white interior inset by 2 pixels on each
    // side.
    graphics.fillRect(0, 0, bw, boxHeight);
    graphics.setColor(0xffffff);
    graphics.fillRect(2, 2, bw - 4, boxHeight - 4);
    f.drawString(graphics, caption, 4,
        4, bw - 4, Graphics.HCENTER);

    boxHeight += 2;
    graphics.translate(0, boxHeight);
    drawnOffset += boxHeight;
    captionHeight = graphics.getTranslateY() + scrollOffset - captionHeight;

  }


  /**
   * Maps a raw key code to its Canvas game action, except code 8, which passes through unchanged;
   * every call is logged.
   */
  public static int translateKey(int raw) {

    Logger.log("pressed:" + raw + "/" + Application.canvas.getGameAction(raw));

    if (raw == 8) {
      return raw;
    }
    return Application.canvas.getGameAction(raw);
  }

  /**
   * Routes a key by state and focus. Helpers receive the raw code and translate it again.
   */
  public synchronized void handleKey(int raw) {

    int keyCode = translateKey(raw);

    switch (state) {

      case 0:
        switch (focus) {
          case 0: //soft key focus
            handleSoftKey(raw);
            return;
          default:
            handleNavigation(raw);
            return;
        }

      case 1:
        // State 1 has no focus, so every key just scrolls, and non-vertical keys are no-ops in
        // scrollBy.
        scrollBy(keyCode);
        return;

      case 2:
        // UP within 10 pixels of the top moves focus to the ticker, DOWN from the ticker returns
        // focus to the page, and other non-horizontal keys go to the soft-key handler.
        if (keyCode != Canvas.RIGHT && keyCode != Canvas.LEFT) {
          if (keyCode == Canvas.UP && scrollOffset < 10) {
            focus = 0;
            Application.messages.setFocused(true);
            Application.repaintIfStale();
            return;
          }
          if (keyCode == Canvas.DOWN && focus == 0) {
            focus = 1;
            Application.messages.setFocused(false);
            Application.repaintIfStale();
            return;
          }
          handleSoftKey(raw);
          return;
        }
        // LEFT and RIGHT act only while the ticker has focus; otherwise they are ignored.
        if (focus == 0) {
          handleSoftKey(raw);
          return;
        }
        break;

      case 3:

        switch (focus) {
          case 0: //soft keys
            // Digit, star and pound keys move focus from the ticker into the items (to the second
            // item if there are several), and the key is then offered to isKeyConsumed.
            if ((raw >= Canvas.KEY_NUM1 && raw <= Canvas.KEY_NUM9) ||
                (raw == Canvas.KEY_STAR) || (raw == Canvas.KEY_POUND)) {
              focus = 1;
              if (items.length > 1) {
                focusIndex = 1;
              } else {
                focusIndex = 0;
              }
              items[focusIndex].setFocused(true);
              Application.messages.setFocused(false);
              isKeyConsumed(raw);
              return;
            }
            handleSoftKey(raw);
            return;
          case 1:
            // The base isKeyConsumed always returns true, so this block runs only when an override
            // returns false; then UP returns focus to the ticker and DOWN scrolls.
            if (!isKeyConsumed(raw)) {
              switch (keyCode) {
                case Canvas.UP:
                  focus = 0;
                  Application.messages.setFocused(true);
                  items[focusIndex].setFocused(false);
                  focusIndex = -1;
                  return;

                case Canvas.DOWN:
                  scrollBy(keyCode);
                  break;
              }
            }
            break;
        }
        return;
    }
  }

  /**
   * Subclass hook that returns true when the key was handled; the base claims every key.
   */
  protected boolean isKeyConsumed(int raw) {
    return true;
  }


  /**
   * Vertical keys fall back to item navigation, while horizontal and fire keys are turned into an
   * action code by the ticker.
   */
  private void handleSoftKey(int raw) {

    exitRequested = false;

    int key = translateKey(raw);

    switch (key) {
      case Canvas.UP:
      case Canvas.DOWN:
        handleNavigation(raw);
        break;

      case Canvas.LEFT:
      case Canvas.RIGHT:
      case Canvas.FIRE:
        // The code selects the action: 0 steps to the next favorite, 1 and 2 only repaint, 3 opens
        // the selected favorite, 4 opens LocationScreen(3), and 5 steps to the previous favorite.
        int code = Application.messages.mapKeyToState(key);
        switch (code) {
          case 0:
            // When another tab is selected, a new main menu opens with the ticker, not an item,
            // holding focus.
            if (Application.currentPage.getSelection() != 0) {
              MainMenuScreen ms = new MainMenuScreen(1, 0);
              ScrollScreen next = ms;
              switch (next.state) {
                case 0:
                  next.focus = 0;
                  if (next.focus == 1) {
                    next.focusIndex = 0;
                    next.items[next.focusIndex].setFocused(true);
                    break;
                  }
                  next.items[next.focusIndex].setFocused(false);
                  next.focusIndex = -1;
                  break;
                case 3:
                  next.focus = 0;
                  if (next.focus == 1) {
                    next.focusIndex = (next.items.length == 1) ? 0 : 1;
                    next.items[next.focusIndex].setFocused(true);
                  }
                  break;
              }
              Application.setNextPage(ms);
              Application.messages.setFocused(true);
              LocationScreen.stepFavorite(Canvas.RIGHT);
              Application.repaintIfStale();
              return;
            }
            // On this path the current page is cast to MainMenuScreen, so it must be one.
            LocationScreen.stepFavorite(Canvas.RIGHT);
            ((MainMenuScreen) Application.currentPage).refreshWeatherMenu();
            Application.repaintIfStale();
            return;

          case 1:
          case 2:
            Application.repaintIfStale();
            return;

          case 3:
            Application.messages.setFocused(false);
            // exitRequested reflects the location being left, because it is set before
            // currentLocation is replaced.
            if (Application.currentLocation.hasAlert) {
              exitRequested = true;
            }

            Application.currentLocation = LocationScreen.favorites[LocationScreen.selectedIndex];

            Application.setNextPage(new LocationScreen(8));
            return;

          case 4:
            Application.navigateTo(new LocationScreen(3));
            return;

          case 5:
            LocationScreen.stepFavorite(Canvas.LEFT);
            Application.repaintIfStale();
            break;
        }
        return;
    }
  }

  /**
   * Moves 25 pixels up or down and clamps the offset to the range 0 to contentHeight minus the
   * screen height. Returns false when the screen is not scrollable or the offset did not change.
   */
  protected final boolean scrollBy(int direction) {

    scrollDelta = scrollOffset;

    boolean success = true;
    int scrollAmountBefore = scrollOffset;

    if (!scrollable) {
      return false;
    }

    switch (direction) {

      case Canvas.UP:
        scrollOffset -= 25;
        break;

      case Canvas.DOWN:
        scrollOffset += 25;
        break;
    }

    //adjust offset to be within window
    if (scrollOffset < 0) {
      scrollOffset = 0;
    }
    // Example: on a 320-pixel screen with content height 400, offset 75 scrolled down becomes 100;
    // that exceeds 400 - 320, so it clamps to 80.
    if (Application.canvas.getHeight() + scrollOffset > contentHeight) {
      scrollOffset = contentHeight - Application.canvas.getHeight();
    }

    //final adjustment if content is less than screen height
    if (scrollOffset < 0) {
      // Content of height 300 on a 320-pixel screen yields -20 above, which is reset to 0 here.
      scrollOffset = 0;
    }
    if (scrollOffset == scrollAmountBefore) {
      success = false;
    }

    // Moving from 75 to 80 gives a delta of 5; scrolling up gives a negative delta.
    scrollDelta = scrollOffset - scrollDelta;

    return success;
  }

  private void handleNavigation(int raw) {

    int key = translateKey(raw);

    if (items == null) {
      scrollBy(key);
      return;
    }

    // When no item has focus, the first key only enters the items, choosing item 1 if item 0 is
    // not focusable, and it does not scroll.
    if (focusIndex == -1) {
      focus = 1;

      if (items.length > 1 && !items[0].isFocusable()) {
        focusIndex = 1;
      } else {
        focusIndex = 0;
      }
      items[focusIndex].setFocused(true);
      Application.messages.setFocused(false);

      return;
    }

    // A vertical key on an item that does not fit the view scrolls to reveal it. At the top, UP
    // instead moves focus to the ticker (single item) or to item 0.
    if (!items[focusIndex].fitsWithin(this, raw) && key != Canvas.LEFT && key != Canvas.RIGHT) {
      if (items.length == 1 && scrollOffset == 0 && key == Canvas.UP && showTicker) {
        focus = 0;
        focusIndex = -1;
        Application.messages.setFocused(true);
        Application.repaintIfStale();
        return;
      }
      if (items.length > 1 && scrollOffset == 0 && key == Canvas.UP) {
        items[focusIndex].setFocused(false);
        focusIndex = 0;
        items[focusIndex].setFocused(true);
        return;
      }
      scrollBy(key);
      return;
    }

    // If the focused item uses the key itself, handling ends.
    if (items[focusIndex].handleKey(raw)) {
      return;
    }

    boolean scroll = true;
    switch (key) {
      case Canvas.UP:
      case Canvas.DOWN:

        boolean success = false;
        int length = items.length;

        // With two items, DOWN from the second item is ignored.
        if (items.length == 2 && focusIndex == 1 && key == Canvas.DOWN) {
          return;
        }

        int index;
        // Offers the key to each item in order; the first item that returns true becomes the focus
        // target.
        for (index = 0; index < length && !(success = items[index].handleKey(raw));
             index++) {

        }

        if (success) { //new item crossed, so set it as focused.
          // Taking focus from the ticker still scrolls, but jumping to a different item suppresses
          // the scroll.
          if (focus == 0) {
            focus = 1;
            focusIndex = index;
            Application.messages.setFocused(false);
          } else if (index != focusIndex) {
            items[focusIndex].setFocused(false);
            focusIndex = index;
            items[focusIndex].setFocused(true);
            scroll = false;
          }
        } else if (focusIndex == 0 && key == Canvas.UP && showTicker) {
          focus = 0;
          scrollOffset = 0;
          if (items != null && length >= 1) {
            items[focusIndex].setFocused(false);
          }
          focusIndex = -1;
          Application.messages.setFocused(true);
          Application.repaintIfStale();
        } else if (focusIndex > 0 && key == Canvas.UP) {
          items[focusIndex].setFocused(false);
          focusIndex--;
          items[focusIndex].setFocused(true);
        } else if (focusIndex < items.length - 1 && key == Canvas.DOWN) {
          items[focusIndex].setFocused(false);
          focusIndex++;
          items[focusIndex].setFocused(true);
        }

        if (scroll) {
          scrollBy(key);
        }
        break;
    }
  }
}

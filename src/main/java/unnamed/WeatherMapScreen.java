/*
 * Shows map images for radar, satellite and a mapType 5 map whose base URL comes from
 * WeatherScreen.tropicalFeed. With singleFrame true it is a list view with a NumberedList of zoom
 * levels; a list choice, or a positive subIndex at reset, switches to map view. In map view
 * loadMap builds a request URL and hands it to a new GeoLocation, whose result arrives in onObject
 * with the image and pan steps. A loop request makes onObject chain six requests that fill frames.
 * handleKey pans, zooms and toggles the loop by changing latitude, longitude, zoomIndex and
 * frameIndex, and isClosable steps from map view back to list view before the screen closes.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.FixedPoint;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherMapScreen extends ProgressScreen {
    private long lastFrameTime = 0L;
    /**
     * Strip of 47-pixel-wide cells; paintContent shifts it left under a 47x20 clip to expose one
     * cell at offset 0, 47, 94 or 141.
     */
    private static Image sliderImage = ImageResources.getImage(6).toImage();
    /**
     * Radar zoom values indexed by zoomIndex and sent as the s parameter; also used at index 2 for
     * mapType 5.
     */
    private static String[] zoomLevels = {"1.6", "0.8", "0.4", "0.2", "0.1"};
    /**
     * Satellite zoom values; index 3 also picks the natsat map, and loadMap then leaves s out of
     * the URL.
     */
    private static String[] satZoomLevels = {"0.4", "0.2", "0.1", "natsat"};
    private boolean showPrevArrow = true;
    private boolean showNextArrow = true;
    private boolean showCrosshair = true;
    /**
     * 6 means no animation frame is loaded yet. loadMap sends it as t, and onObject counts it
     * down to 1 while frames load.
     */
    private int frameIndex = 6;
    /**
     * Built in reset and cleared in onEnter; handleKey in list view dereferences these lists, so
     * reset must run before keys arrive.
     */
    private NumberedList radarMap;
    private NumberedList satelliteMap;
    /**
     * True while the zoom list is shown, false while a map image is shown.
     */
    private boolean singleFrame = true;
    private int mapType;
    private int zoomIndex = 0;
    private int mapWidth;
    private int mapHeight;
    private String latitude;
    private String longitude;
    private String zoomParam;
    private String mapName;
    /**
     * Six loop frames stored by onObject at indexes 5 down to 0; null when no loop has been
     * loaded.
     */
    private GeoLocation[] frames = null;
    private EncodedImage currentFrame;
    /**
     * Pan steps taken from each response; handleKey moves latitude and longitude by half(2) of
     * these.
     */
    private FixedPoint latStep = new FixedPoint();
    private FixedPoint lonStep = new FixedPoint();
    private boolean animating = false;
    private boolean dirty;
    private GeoLocation pendingRequest;

    /**
     * Type becomes mode, which reset copies into mapType.
     */
    public WeatherMapScreen(int type) {
        super(0);
        this.mode = type;
    }

    /**
     * A positive zoom makes reset open the map directly at zoomIndex zoom - 1.
     */
    public WeatherMapScreen(int type, int zoom) {
        super(0);
        this.mode = type;
        subIndex = zoom;
    }

    public final int getSelection() {
        return 3;
    }

    /**
     * Only list view with mapType 2 or 3 returns the top bar height; every other case gives 0.
     */
    protected final int getBodyHeight() {
        switch (mode) {
            case 0:
            case 1:
            case 5:
                if (singleFrame) {
                    switch (mapType) {
                        case 2:
                            return getTopBarHeight();
                        case 3:
                            return getTopBarHeight();
                        default:
                            break;
                    }
                }
                return 0;
            case 2:
            case 3:
            case 4:
                return 0;
        }
        return 0;
    }

    /**
     * List view measures the list plus the top bar (0 for mode 5); map view fills the screen below
     * the top bar.
     */
    protected final int computeContentHeight() {
        switch (mode) {
            case 0:
            case 1:
            case 5:
                if (singleFrame) {
                    switch (mode) {
                        case 0:
                            return ((radarMap != null) ? radarMap.getHeight() : 0) + getTopBarHeight();
                        case 1:
                            return ((satelliteMap != null) ? satelliteMap.getHeight() : 0) + getTopBarHeight();
                        default:
                            return 0;
                    }
                } else {
                    return ScrollScreen.getScreenHeight() - getTopBarHeight();
                }
            case 2:
            case 3:
            case 4:
                return 0;
        }
        return 0;
    }

    public final void paintContent(Graphics graphics) {
        if (isLocked() || !isFinished()) {
            paintDialog(graphics);
            return;
        }
        // country must have at least two characters, or substring throws. Radar outside the US
        // leaves the page with an alert instead of painting.
        if ((mapType == 0) &&
                !Application.currentLocation.country.substring(0, 2).equals("US")) {
            Application.advancePages();
            Alert alert = new Alert("MAP", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO);
            alert.setTimeout(3000);
            Application.showAlert(alert);
            return;
        }
        // In list view only the list is painted, and the map drawing below is skipped.
        if (singleFrame) {
            switch (mapType) {
                case 0:
                    if (radarMap != null) {
                        radarMap.paint(graphics);
                        recalculateLayout();
                    }
                    return;
                case 1:
                    if (satelliteMap != null) {
                        satelliteMap.paint(graphics);
                        recalculateLayout();
                    }
                    return;
            } //switch
            return;
        } //if
        // While looping, the frame advances once more than 1500 units of Application.lastTickTime
        // have passed since the last advance, wrapping from 5 to 0.
        if (animating) {
            if ((Application.lastTickTime - lastFrameTime) > 1500) {
                lastFrameTime = Application.lastTickTime;
                ++frameIndex;
            }
            if (frameIndex > 5) {
                frameIndex = 0;
            }
            currentFrame = frames[frameIndex].data;
            // Skips empty frame slots, trying at most six slots so a loop with no loaded frames
            // cannot spin forever; currentFrame is then null and painting stops.
            int pollCount = 0;
            while ((currentFrame == null) && (pollCount < 6)) {
                pollCount++;
                frameIndex++;
                if (frameIndex > 5) {
                    frameIndex = 0;
                } //if
                currentFrame = frames[frameIndex].data;
            } //while
        } //if
        if (currentFrame == null) {
            return;
        }
        int centerX = ScrollScreen.getScreenWidth() / 2;
        int halfWidth = currentFrame.getWidth() / 2;
        int halfHeight = currentFrame.getHeight() / 2;
        int x = centerX - halfWidth;
        // Top edge of the map image, below the slider row that starts at y0 = 4.
        int y = sliderImage.getHeight() + 5 + 6;
        int x0 = x + 3;
        int y0 = 4;
        int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        // Prev cell at strip offset 0 sits at the map's left edge; the centre cell is offset 94
        // while looping, 47 otherwise; the next cell at offset 141 sits at the right edge.
        if (showPrevArrow) {
            graphics.setClip(x0, y0, 47, 20);
            graphics.drawImage(sliderImage, x0, y0, Graphics.TOP | Graphics.LEFT);
        }
        x0 = centerX - 23;
        graphics.setClip(x0, y0, 47, 20);
        if (animating) {
            graphics.drawImage(sliderImage, x0 - 94, y0, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(sliderImage, x0 - 47, y0, Graphics.TOP |
                    Graphics.LEFT);
        }
        if (showNextArrow) {
            x0 = (centerX + halfWidth) - 3 - 47;
            graphics.setClip(x0, y0, 47, 20);
            graphics.drawImage(sliderImage, x0 - 141, y0, Graphics.TOP |
                    Graphics.LEFT);
        }
        // The saved clip is restored before drawing the map so the 47x20 slider clip does not cut
        // the image.
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        int tx = graphics.getTranslateX();
        // Horizontal translation is removed so the frame is centred on the canvas width, then
        // restored.
        graphics.translate(-tx, 0);
        currentFrame.draw(graphics, (Application.canvas.getWidth() / 2) - (currentFrame.getWidth() / 2), y,
                Graphics.TOP | Graphics.LEFT);
        graphics.translate(tx, 0);
        // Each 15x15 clip exposes one 15-pixel cell of TextTicker.arrowImage, at offsets 30, 45, 0
        // and 15, placed above, below, left and right of the map centre; mapType 5 and the natsat
        // view draw none.
        if ((mapType != 5) && showCrosshair) {
            // Draw four-pointed crosshair indicating center.
            x0 = centerX - 8;
            y0 = y - 11;
            graphics.setClip(x0, y0, 15, 15);
            graphics.drawImage(TextTicker.arrowImage, x0 - 30, y0, Graphics.TOP |
                    Graphics.LEFT);
            y0 = y + currentFrame.getHeight() - 3;
            graphics.setClip(x0, y0, 15, 15);
            graphics.drawImage(TextTicker.arrowImage, x0 - 45, y0,
                    Graphics.TOP | Graphics.LEFT);
            x0 = x - 15;
            y0 = (y + halfHeight) - 4;
            graphics.setClip(x0, y0, 15, 15);
            graphics.drawImage(TextTicker.arrowImage, x0, y0, Graphics.TOP | Graphics.LEFT);
            x0 = x + currentFrame.getWidth() - 7;
            graphics.setClip(x0, y0, 15, 15);
            graphics.drawImage(TextTicker.arrowImage, x0 - 15, y0, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        recalculateLayout();
    }

    /**
     * Clears any loop, rebuilds the list for mode 0 or 1, and chooses the starting view from
     * mapType and subIndex.
     */
    public final void reset() {
        bar.setValue(0);
        Application.repaintIfStale();
        frameIndex = 6;
        currentFrame = null;
        animating = false;
        frames = null;
        mapType = mode;
        switch (mapType) {
            case 0:
                radarMap = new NumberedList(TextResources.getText(74), true,
                        new String[]{
                                TextResources.getText(76),
                                TextResources.getText(77),
                                TextResources.getText(78),
                                TextResources.getText(79),
                                TextResources.getText(80)
                        }, this);
                items = new Widget[]{radarMap};
                CommandCanvas.showSearchMenu();
                applyState();
                break;
            case 1:
                String[] zoomLabels;
                // Outside the US the satellite list uses mile labels instead of text resources 78
                // to 80; getLabel keeps the same split.
                if (Application.currentLocation.country.compareTo("US") != 0) {
                    zoomLabels = new String[]{"1500 Mile Map",
                            "3500 Mile Map",
                            "9000 Mile Map",
                            TextResources.getText(81)};
                } else {
                    zoomLabels = new String[]{TextResources.getText(78),
                            TextResources.getText(79),
                            TextResources.getText(80),
                            TextResources.getText(81)};
                }
                satelliteMap = new NumberedList(TextResources.getText(75), true,
                        zoomLabels, this);
                items = new Widget[]{satelliteMap};
                CommandCanvas.showSearchMenu();
                applyState();
                break;
        } // switch
        // Map size requested from the server, e.g. a 176-pixel-wide screen gives w=160.
        mapWidth = ScrollScreen.getScreenWidth() - 18 + 2;
        mapHeight = (ScrollScreen.getScreenHeight() - ScrollScreen.header.getHeight() - sliderImage.getHeight()) - TextTicker.arrowImage.getHeight();
        dirty = true;
        // mapType 5 has no list and loads straight away at zoom value "0.4"; other types start
        // panning from the current location.
        if (mapType == 5) {
            singleFrame = false;
            zoomIndex = 2;
            zoomParam = zoomLevels[zoomIndex];
            loadMap();
        } else {
            latitude = Application.currentLocation.latitude;
            longitude = Application.currentLocation.longitude;
        }
        // A positive subIndex skips the list and requests a map at that zoom index directly.
        if (subIndex > 0) {
            switch (mode) {
                case 0:
                case 1:
                    if (singleFrame) {
                        singleFrame = false;
                        zoomIndex = subIndex - 1;
                    }
                    loadMap();
                    Application.repaintIfStale();
                    break;
            } //if
        } //if
        finished = true;
        System.gc();
        Thread.yield();
    }

    /**
     * The arrow flags set here also gate the zoom keys in handleKey, so they mark the first and
     * last zoom levels.
     */
    private void loadMap() {
        dirty = false;
        setLocked(true);
        showCrosshair = true;
        switch (mapType) {
            case 0:
                if (mapType == 0) {
                    mapName = "usradar";
                }
                zoomParam = zoomLevels[zoomIndex];
                // Radar zoom runs 0 to 4, so the prev arrow is hidden at 0 and the next arrow at
                // 4.
                if (zoomIndex == 0) {
                    showPrevArrow = false;
                    showNextArrow = true;
                } else if (zoomIndex == 4) {
                    showPrevArrow = true;
                    showNextArrow = false;
                } else {
                    showNextArrow = true;
                    showPrevArrow = true;
                } // if
                break;
            case 1:
                zoomParam = satZoomLevels[zoomIndex];
                mapName = (zoomIndex == 3) ? "natsat" : "ussat";
                if (zoomIndex == 0) {
                    showPrevArrow = false;
                    showNextArrow = true;
                } else if (zoomIndex == 3) {
                    showCrosshair = false;
                    showPrevArrow = true;
                    showNextArrow = false;
                } else if ((zoomIndex == 2) && (Application.currentLocation.country.compareTo("US") != 0)) {
                    showPrevArrow = true;
                    showNextArrow = false;
                } else {
                    showNextArrow = true;
                    showPrevArrow = true;
                } // if
                break;
            case 5:
                showPrevArrow = false;
                showNextArrow = false;
                break;
        } // switch
        StringBuffer loc;
        if (mapType == 5) {
            // mapType 5 keeps the zoomParam set in reset and adds t only while a loop is loading.
            loc = new StringBuffer((WeatherScreen.tropicalFeed.urls[WeatherScreen.lastSelection])).append("&s=").append(zoomParam).append("&d=8&w=").append(Integer.toString(mapWidth)).append("&h=").append(Integer.toString(mapHeight));
            if (animating) {
                loc.append("&t=").append(frameIndex);
            }
        } else {
            // e.g. radar at zoomIndex 0 gives text 8 followed by
            // ?map=usradar&lat=...&long=...&d=8&w=160&h=...&s=1.6&app=j2me40.
            loc = new StringBuffer(TextResources.getText(8)).append("?map=").append(mapName).append("&lat=").append(latitude).append("&long=").append(longitude).append("&d=8&w=").append(Integer.toString(mapWidth)).append("&h=").append(Integer.toString(mapHeight));
            if (!zoomParam.equals("natsat")) {
                loc.append("&s=").append(zoomParam);
            }
            if (animating) {
                loc.append("&t=").append(frameIndex);
            }
        }
        loc.append("&app=j2me40");
        setLocked(true);
        // Each call starts a fresh GeoLocation, whose result arrives in onObject.
        pendingRequest = new GeoLocation();
        pendingRequest.load(this, loc.toString(), false);
    }

    /**
     * Drops the lists and the pending request to free memory; reset rebuilds the lists.
     */
    public final void onEnter() {
        switch (mode) {
            case 0:
            case 1:
            case 5:
                pendingRequest = null;
                radarMap = null;
                satelliteMap = null;
                items = null;
                break;
        }
        System.gc();
        Thread.yield();
    }

    public final synchronized void onObject(Object r) {
        super.onObject(r);
        scrollOffset = 0;
        dirty = true;
        GeoLocation loc = (GeoLocation) r;
        // Each response sets the pan steps, the first image after a reset included; a step the
        // response reports as 0.000 keeps its old value.
        if (loc.latitude.toString().compareTo("0.000") != 0) {
            latStep = loc.latitude;
        }
        if (loc.longitude.toString().compareTo("0.000") != 0) {
            lonStep = loc.longitude;
        }
        currentFrame = loc.data;
        if (animating) {
            // Loop responses land at frameIndex - 1, so the request sent with t=6 fills frames[5],
            // and so on down to t=1 filling frames[0].
            frames[frameIndex - 1] = loc;
            if (frameIndex > 1) {
                frameIndex--;
                // The progress target grows by 20 per frame, 40 after the first frame up to 120
                // after the fifth, and the bar is only raised, never lowered.
                if (super.bar.getValue() < (20 * (7 - frameIndex))) {
                    onInt(20 * (7 - frameIndex));
                }
                Application.repaintIfStale();
                // Chains the next frame request with the decremented frameIndex as t.
                loadMap();
                return;
            } else {
                // Finished loading.
                frameIndex = 0;
                CommandCanvas.showMainMenu();
                Application.repaintIfStale();
                Thread.yield();
                return;
            }
        }
        // A single image, not part of a loop, is now shown and the main menu is restored.
        CommandCanvas.showMainMenu();
        Application.forceRepaint();
    }

    /**
     * A list choice switches to map view at that zoom. subIndex is set to index + 1 so it stays
     * positive.
     */
    public final void onSelect(int index) {
        switch (mode) {
            case 0:
            case 1:
                if (singleFrame) {
                    singleFrame = false;
                    zoomIndex = index;
                    subIndex = index + 1;
                }
                // getLabel reads the zoomIndex just set; in map view the same zoom is reloaded.
                setText("Load " + getLabel());
                loadMap();
                Application.repaintIfStale();
                break;
        }
    }

    /**
     * Cancels a locked load, then clears loop state; subIndex 0 stops the next reset from jumping
     * straight back into map view.
     */
    public final boolean isClosable() {
        if (isLocked()) {
            dirty = true;
            setLocked(false);
            resetBar();
            pending = 0;
            indeterminate = false;
            CommandCanvas.showMainMenu();
        }
        scrollOffset = 0;
        subIndex = 0;
        frameIndex = 6;
        currentFrame = null;
        animating = false;
        frames = null;
        // From a radar or satellite map the screen returns to the list and stays open once
        // finished; from the list or mapType 5 it allows closing.
        if ((mapType != 5) && !singleFrame) {
            singleFrame = true;
            CommandCanvas.showSearchMenu();
            Application.repaintIfStale();
            return finished ? false : true;
        } else {
            finished = false;
            return true;
        }
    }

    /**
     * In list view, keys go to the list, and keys the list does not take go to scrollBy. In map
     * view, digits 2, 4, 6 and 8 are ignored, so they neither pan nor zoom.
     */
    public final synchronized void handleKey(int keyCode) {
        if (isLocked()) {
            return;
        }
        boolean update = false;
        if (singleFrame) {
            switch (mapType) {
                case 0:
                    if (radarMap.fitsWithin(this, keyCode)) {
                        if (!radarMap.handleKey(keyCode)) {
                            scrollBy(ScrollScreen.translateKey(keyCode));
                            return;
                        }
                    } else {
                        scrollBy(ScrollScreen.translateKey(keyCode));
                        return;
                    }
                    break;
                case 1:
                    if (satelliteMap.fitsWithin(this, keyCode)) {
                        if (!satelliteMap.handleKey(keyCode)) {
                            scrollBy(ScrollScreen.translateKey(keyCode));
                            return;
                        }
                    } else {
                        scrollBy(ScrollScreen.translateKey(keyCode));
                        return;
                    }
                    break;
            } // switch
            return;
        } // if
        update = false;
        // Any other key is first tried as a direction.
        if (!((keyCode == Canvas.KEY_NUM2) || (keyCode == Canvas.KEY_NUM4) || (keyCode == Canvas.KEY_NUM6) || (keyCode == Canvas.KEY_NUM8))) {
            int key = ScrollScreen.translateKey(keyCode);
            switch (key) {
                case Canvas.UP:
                    // Panning is skipped for mapType 5 and natsat, but update is still set, so the
                    // key still discards the loop.
                    if ((mapType != 5) && !((mapType == 1) && (zoomIndex == 3))) {
                        // Latitude minus the step for UP and plus it for DOWN; longitude plus the
                        // step for LEFT and minus it for RIGHT.
                        latitude = FixedPoint.parse(latitude).subtract(latStep.half(2)).toString();
                        setText("Pan " + getLabel());
                        resetBar();
                        loadMap();
                    }
                    update = true;
                    break;
                case Canvas.LEFT:
                    if ((mapType != 5) && !((mapType == 1) && (zoomIndex == 3))) {
                        longitude = FixedPoint.parse(longitude).add(lonStep.half(2)).toString();
                        setText("Pan " + getLabel());
                        resetBar();
                        loadMap();
                    }
                    update = true;
                    break;
                case Canvas.RIGHT:
                    if ((mapType != 5) && !((mapType == 1) && (zoomIndex == 3))) {
                        longitude = FixedPoint.parse(longitude).subtract(lonStep.half(2)).toString();
                        setText("Pan " + getLabel());
                        resetBar();
                        loadMap();
                    }
                    update = true;
                    break;
                case Canvas.DOWN:
                    if ((mapType != 5) && !((mapType == 1) && (zoomIndex == 3))) {
                        latitude = FixedPoint.parse(latitude).add(latStep.half(2)).toString();
                        setText("Pan " + getLabel());
                        resetBar();
                        loadMap();
                    }
                    update = true;
                    break;
            } //switch
            // Digits: 1 zooms in, 3 zooms out, 5 starts or stops the loop.
            if (!update) {
                switch (keyCode - Canvas.KEY_NUM0) {
                    case 1: // KEY PREV
                        // Key 1 steps to a closer zoom index and key 3 to a wider one; each needs
                        // its arrow shown and an index still in range, 0 to 4 for radar or 0 to 3
                        // for satellite.
                        if (showPrevArrow && (zoomIndex != 0)) {
                            zoomIndex--;
                            setText("Load " + getLabel());
                            loadMap();
                        }
                        update = true;
                        break;
                    case 3: // KEY NEXT
                        if (showNextArrow && !((mapType == 1) && (zoomIndex == 3)) && (zoomIndex != 4)) {
                            zoomIndex++;
                            setText("Load " + getLabel());
                            resetBar();
                            loadMap();
                        }
                        update = true;
                        break;
                    case 5: // KEY OK (run and stop animation)
                        // Stopping keeps the frames, so a second press replays them without
                        // loading again.
                        if (animating) {
                            animating = false;
                            Application.repaintIfStale();
                            Thread.yield();
                        } else if (frames != null) {
                            animating = true;
                            Application.repaintIfStale();
                            Thread.yield();
                        } else {
                            animating = true;
                            if (frames == null) {
                                // A first loop allocates six slots and starts the chain with t=6;
                                // onObject requests the rest.
                                frameIndex = 6;
                                frames = new GeoLocation[frameIndex];
                                setText("Loop " + getLabel());
                                resetBar();
                                pending = 6;
                                indeterminate = true;
                                loadMap();
                            }
                        }
                        break;
                } //switch
            } //if
            // A pan or zoom makes old loop frames stale, so they are dropped; key 5 does not set
            // update, so it keeps its loop.
            if (update) {
                animating = false;
                frames = null;
                Application.repaintIfStale();
                Thread.yield();
            }
        } //if
    }

    /**
     * Builds the name used after "Load ", "Pan " and "Loop " from mode and zoomIndex, matching the
     * list entries; radar labels get a trailing space.
     */
    private String getLabel() {
        String label = "";
        switch (mode) {
            case 0:
                switch (zoomIndex) {
                    case 0:
                        label = TextResources.getText(76);
                        break;
                    case 1:
                        label = TextResources.getText(77);
                        break;
                    case 2:
                        label = TextResources.getText(78);
                        break;
                    case 3:
                        label = TextResources.getText(79);
                        break;
                    case 4:
                        label = TextResources.getText(80);
                        break;
                } //switch
                label = label + " ";
                break;
            case 1:
                switch (zoomIndex) {
                    case 0:
                        if (Application.currentLocation.country.compareTo("US") != 0) {
                            label = "1500 Mile Map";
                        } else {
                            label = TextResources.getText(78);
                        }
                        break;
                    case 1:
                        if (Application.currentLocation.country.compareTo("US") != 0) {
                            label = "3500 Mile Map";
                        } else {
                            label = TextResources.getText(79);
                        }
                        break;
                    case 2:
                        if (Application.currentLocation.country.compareTo("US") != 0) {
                            label = "9000 Mile Map";
                        } else {
                            label = TextResources.getText(80);
                        }
                        break;
                    case 3:
                        label = TextResources.getText(81);
                        break;
                } //switch
                break;
            case 5:
                label = " Map ";
                break;
            default:
                label = "map";
                break;
        } // switch
        return label;
    }
} //class

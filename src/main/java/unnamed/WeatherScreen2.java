/*
 * Fetches and shows one kind of location data, chosen by the mode given to the constructor:
 * airport facilities with current conditions, sports or special events, a pollen forecast, or air
 * quality. reset locks the screen and starts the network load for the mode. Each answer comes back
 * through onObject, which builds the NumberedList widgets and captions, and paintContent then
 * draws the current stage and records listTop for getBodyHeight. onSelect moves forward through
 * the stages and isClosable moves back through them: eventStep for events, showingInitialList for
 * airports and air quality. handleKey routes keys to the list on screen, onEnter drops every
 * cached list and result, and the static pendingSelection flag is shared by all instances.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;
import TWC.StringUtil;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * Modes 1 and 2 share the event fields and differ mainly in the URL and in how onSelect reaches
 * the location search. Modes 0 and 4 share resultList and showingInitialList, and mode 0 also
 * reuses eventHeader for its conditions card.
 */
public final class WeatherScreen2 extends ProgressScreen {

    /**
     * Order must match the ids used in onSelect for eventStep 0. Ids 0, 5 and 6 query at once; ids
     * 1 to 4 go through openLocationSearch. updateTitle also indexes this array with
     * selectedIndex, so selectedIndex must be 0 to 6 there.
     */
    private static  String[] sportNames = { 
        TextResources.getText(134),
        TextResources.getText(135),
        TextResources.getText(136),
        TextResources.getText(137),
        TextResources.getText(138),
        TextResources.getText(139),
        TextResources.getText(140)
    };  
    /**
     * Static, so it is shared by every instance. In mode 0 it decides how onObject reads the next
     * object: false means the facility list, true means the conditions for the airport picked in
     * showAirport.
     */
    private static boolean pendingSelection = false;
    /**
     * -1 means no sport is chosen, so reset in mode 1 builds the sport list instead of loading
     * events. onEnter does not clear it, so a later reset on the same instance loads events for
     * the last sport again.
     */
    protected int selectedIndex = -1;

    /**
     * Sport list shown at eventStep 0 in mode 1; reset builds it only when no sport is chosen.
     */
    private NumberedList      mainList;
    
    // event destinations
    private NumberedList      eventQueryList;
    /**
     * Action list under the event summary at step 2: three actions for a picked event, two when
     * the search returned a single event.
     */
    private NumberedList      eventCategoryList;
    /**
     * Action list under the full detail at step 3.
     */
    private NumberedList      eventDetailList;
    /**
     * Summary card for the current event at step 2; in mode 0 it holds the current conditions of
     * the chosen airport instead.
     */
    private InfoCard          eventHeader;
    /**
     * Stage of the event flow in modes 1 and 2: 0 sport list, 1 list of matching events, 2 summary
     * of one event with its actions, 3 full detail. paintContent, handleKey, onObject, isClosable,
     * loadEvents and updateTitle all switch on it.
     */
    private int               eventStep;
    private EventList         eventResult;
    private EventRecord       eventDetail;
    /**
     * Index into the EventList arrays (iconCodes, titles, names, eventIds) for the event on
     * screen; onSelect sets it at step 1, and it is 0 when the search returned one event.
     */
    private int               eventIndex=0;

    /**
     * Read only by loadEvents for sports queries of the location and date range kind: 0 adds a
     * where parameter, 1 a teamname parameter, and any other value adds neither.
     */
    private int               searchType;
    private String            searchQuery;
    
    // for airports
    private FacilityListRecord airportResult;
    /**
     * Airport names shown first when the facility list holds more than one airport.
     */
    private NumberedList      airportList;
    /**
     * Action list under the detail in modes 0 and 4, built in onObject with one or two entries
     * depending on how many airports or cities came back.
     */
    private NumberedList      resultList;
    /**
     * In modes 0 and 4 it is true while the list of names (airports or cities) is shown and false
     * while one entry's details are shown; onSelect and isClosable flip it.
     */
    private boolean           showingInitialList=false;
    /**
     * Current conditions for the airport chosen in showAirport; in mode 0 its arrival in onObject
     * is what clears the lock that showAirport sets.
     */
    private CurrentConditions airportLookup;

    // for air quality
    private NumberedList      airQualityList;
    private AirQuality        airQualityResult;
    /**
     * Index into the AirQuality per-city arrays: 0 when only one city came back, else the position
     * picked in airQualityList.
     */
    private int               airQualityIndex=0;

    // for pollen
    private PollenForecastRecord pollenResult;
    /**
     * Single-entry list under the pollen table; paintPollen draws nothing until it exists.
     */
    private NumberedList      pollenList=null;
    /**
     * Y translation at which the active list was painted. paintContent and paintPollen set it,
     * handleKey shifts it by scrollDelta, and getBodyHeight adds it.
     */
    private int               listTop=0;
    
    //  for airport widgets
    private String            selectedAirportName;
    private MoreTextItem	      nameLabel;
 	private MoreTextItem       detailLabel;
	private int         nameHeight;
	/**
	 * Left inset for the airport detail, set to 3 by showAirport. paintPollen and the air quality
	 * branch declare locals of the same name, so only the airport branch reads this field.
	 */
	private int			marginLeft;
	private BitmapFont			plainFont;
	private BitmapFont			boldFont;
	/**
	 * Labelled rows of airport details built by showAirport and drawn under the address.
	 */
	private WrappedTextList	airportDetails;

    public final int getSelection() {
        // The same value is returned in every mode.
        return 2;
    }

    /**
     * Creates a weather screen for the given mode:
     * mode = 0 - airports
     * mode = 1 - sports events
     * mode = 2 - special events
     * mode = 3 - pollen
     * mode = 4 - air quality
     */
    public WeatherScreen2(int mode) {
        super(0);
        // mode is an inherited field; reset, onObject, paintContent, handleKey, isClosable,
        // onPause, onSelect, openLocationSearch and loadEvents all branch on it.
        this.mode = mode;
    }

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    // PUBLIC METHODS

    protected final int getBodyHeight() {
            // Starts at zero and subtracts the title (28 px), ticker, info text and caption, then
            // adds where the list starts. Example: title shown, nothing else, listTop 150,
            // scrollOffset 0 gives 122.
            int h=0;
            if (showTitle) h -= 28;
            if (showTicker) h -= Application.messages.getHeight();
            if (infoText != null) h -= infoHeight;
            if (caption!=null) h -= super.captionHeight;
            return h + listTop + scrollOffset;
    }

    public final void setSearch(int type,String query) {
        // The type and query are stored for the next sports load, which is where loadEvents reads
        // them into the URL.
        searchType = type;
        searchQuery = query;
    }

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    // PAINTING METHODS

    // paints the pollen forecast table
    private void paintPollen(Graphics g) {

        // Draws nothing until onObject has stored a ready record; pollenList is also built only
        // once the record is ready.
        if ((pollenResult == null) || (pollenResult.ready == false)) return;
        

        if (pollenList != null) {
            int marginLeft  = 3;
            int delta       = 8;
            // Narrow screens, under 130 px, get a 7 px swatch and no left margin instead of 8 px
            // and 3 px.
            if (innerWidth<130) { delta = 7; marginLeft = 0;}
            BitmapFont f = BitmapFont.getInstance(11, 1);
            String s =Application.currentLocation.displayName;

            // draw the light background for the list header			
            int headerHeight=f.getLineCount(s,innerWidth) * 17 + 3;
            g.setColor(0xffffff);
            int headerWidth = innerWidth;
            g.fillRect(0, 0, headerWidth,headerHeight + 19);
            f.drawString(g, s, marginLeft, 5, headerWidth, 0);
            f.drawString(g, pollenResult.dateRange, marginLeft, headerHeight, headerWidth, 0);
            
            // Later drawing is done relative to this translate, so each section starts at y 0.
            g.translate(0,headerHeight + 19 + 1);
            
            // the header for the pollen widget is 20px
            headerHeight = 20;

            // draw the light background for the list header			
            g.setColor(0xe1e9d9); g.drawLine(0,0,headerWidth,0);
            g.setColor(0xf7f9c7); g.fillRect(0,1,headerWidth,headerHeight);
            
            // draw the dark line under the list header
            g.setColor(0xe1e9d9); g.drawLine(0,headerHeight,headerWidth,headerHeight);
            
            String t =  TextResources.getText(117);
            BitmapFont plain = BitmapFont.getPlainFont();
            // The day columns start after the first label plus a 20 px gap, or 10 px on narrow
            // screens. Example: a label 40 px wide on a 176 px screen gives middle 63, columnWidth
            // 56 and right 119.
            int middle = 3 + plain.stringWidth(t) + (innerWidth<130 ? 10 : 20);
            int columnWidth = (headerWidth - middle) / 2;
            int right = middle + columnWidth;
            
            plain.drawString(g,t,marginLeft,3,middle-3,0);
            plain.drawString(g,TextResources.getText(118),middle,3,columnWidth,0);
            String t2 = TextResources.getText(119);
            // On narrow screens the second day label is cut to its first three characters so it
            // fits its column.
            if (innerWidth<130) t2 = t2.substring(0,3);
            plain.drawString(g,t2,right,3,columnWidth,0);
            
            g.translate(0,headerHeight + 2);
            // The white table background is a fixed 113 px tall, whatever the number of pollen
            // types.
            int h = 113;

            int    vspace = 37;
            g.setColor(0xffffff);
            g.fillRect(0,0,headerWidth,h);
    
            //draw lines
            g.setColor(0xf7f9c7);
            
            // Column separators sit 5 px left of each day column.
            g.drawLine(middle - 5,0,middle - 5,h);
            g.drawLine(right - 5,0,right - 5,h);
            
            // Level text starts 13 px right of the swatch, so 13 px comes off the column width.
            int textWidth = columnWidth - 13;
            int txty = 11;
            
            // Each row translates g down by vspace + 1, so the rows stack. listTop later
            // reads the sum of these translates.
            for (int i=0; i < pollenResult.count; i++) {
                // Draw the pollen name
                String str = pollenResult.typeNames[i];
                plain.drawString(g,str,marginLeft,11,middle - 3,0);
            
                // Draw the pollen status for time 0
                if (pollenResult.day0Descriptions[i].equals("None"))
                    plain.drawString(g,pollenResult.day0Descriptions[i],middle,11,textWidth,0);
                else {
                    String t4 = pollenResult.day0Descriptions[i];
                    // The two-line Very High label starts at y 2 instead of 11 so both lines fit
                    // in the row; txty goes back to 11 right after, so the next cell starts at the
                    // normal height.
                    if (t4.equals("Very\nHigh")) txty = 2;
                    g.setColor(pollenResult.day0Red[i], pollenResult.day0Green[i], pollenResult.day0Blue[i]);
                        g.fillRect(middle, 14, delta, delta);
                        plain.drawString(g, t4, middle + 13, txty, textWidth, 0);
                        txty = 11;	
                }
            
                // Draw the pollen status for time 1
                if (pollenResult.day1Descriptions[i].equals("None"))	
                    plain.drawString(g,pollenResult.day1Descriptions[i],right,11,textWidth,0);
                else {
                    String t6 = pollenResult.day1Descriptions[i];
                    if (t6.equals("Very\nHigh")) txty = 2;
                    g.setColor(pollenResult.day1Red[i], pollenResult.day1Green[i], pollenResult.day1Blue[i]);
                    g.fillRect(right,14,delta,delta);
                    plain.drawString(g,t6,right+13,txty,textWidth,0);
                    txty = 11;
                }
            
                // draw the row divider
                g.setColor(0xe1e9d9);
                // The divider sits at the bottom of the 37 px row, and the translate below moves
                // one pixel past it.
                g.drawLine(0,vspace,headerWidth,vspace);
                g.translate(0, vspace + 1);
            }
    
            g.translate(0,5);
            // After every row and the 5 px gap this equals the sum of all translates so far, so
            // getBodyHeight sees where pollenList begins.
            listTop = g.getTranslateY();
            pollenList.paint(g);
            // Case 3 of paintContent returns right after this method and skips the
            // recalculateLayout at its end, so the pollen branch calls it here.
            recalculateLayout();
            
        }
    }

    // paints the content of this page depending on the current state
    public final void paintContent(Graphics g) {
        // While a load holds the lock, or the screen has not finished, only the progress dialog is
        // drawn.
        if (isLocked() || !isFinished()) {
            paintDialog(g);
            return;
        }
        switch (mode) {
            case 0:
                if ((showingInitialList) && (airportList != null)) {
                    // items is set to the one list on screen before applyState, so applyState
                    // works on the list painted here.
                    items = new Widget[]{airportList};
                    applyState();
                    // The 3 px top gap becomes part of listTop.
                    g.translate(0,3);
                    listTop = g.getTranslateY();
                    airportList.paint(g);
                    break;
                }
                // Nothing is drawn until the facility list is ready and resultList exists.
                if ((!airportResult.ready) || (resultList==null)) return;
                items = new Widget[]{resultList};
                g.setColor(0xffffff);
                // nameHeight, marginLeft, boldFont and the labels are all set by showAirport. That
                // method locks the screen until the conditions arrive and eventHeader is built, so
                // the dialog shows instead of this branch until then.
                g.fillRect(0,0,innerWidth,nameHeight);

                // The wrapped airport name is drawn in bold on a white band whose height
                // showAirport computed as nameHeight.
                boldFont.drawString(g, selectedAirportName,marginLeft,0,innerWidth,1);
                g.translate(0,nameHeight+6);
                detailLabel.paintText(g,false);
                g.translate(0,detailLabel.getHeight()+8);
                // The conditions card from the second mode 0 answer sits between the delay lines
                // and the address.
                eventHeader.paint(g);
                g.translate(0,eventHeader.getHeight()+5);
                
                // draw the address below the illustration
                nameLabel.paintText(g,false);
                g.translate(0,nameLabel.getHeight()+6);
                airportDetails.paint(g);
                g.translate(0,airportDetails.getHeight()+5);
                // listTop is taken after the name, delays, card, address and details, so the
                // action list follows however tall they are.
                listTop = g.getTranslateY();
                resultList.paint(g);
                g.translate(-marginLeft,0);
                break;
                
            case 1:
            case 2:
                switch (eventStep) {
                    case 0:
                        // Each event stage paints only once its list exists, because reset,
                        // onObject and onSelect build these lists at different times.
                        if (mainList!=null) {
                            items = new Widget[]{mainList};
                            applyState();
                            listTop = g.getTranslateY();
                            mainList.paint(g);
                        }
                        break;
                    case 1:      
                        if (eventQueryList!=null) {
                            items = new Widget[]{eventQueryList};
                            applyState();
                            listTop = g.getTranslateY();
                            eventQueryList.paint(g);
                        }
                        break;
                    case 2:
                        if (eventHeader!=null && eventCategoryList!=null) {
                            items = new Widget[]{eventCategoryList};
                            applyState();
                            // At step 2 the event summary card is drawn above the action list, and
                            // listTop is taken 3 px below the card.
                            eventHeader.paint(g);
                            g.translate(0,eventHeader.getHeight()+3);
                            listTop = g.getTranslateY();
                            eventCategoryList.paint(g);
                        } break;
                    case 3:
                        if (eventDetail!=null && eventDetailList!=null) {
                            items = new Widget[]{eventDetailList};
                            applyState();
                            BitmapFont f = BitmapFont.getPlainFont();
                            g.translate(0,2);
                            // Each detail field the record has is drawn as a labelled item, and
                            // the origin moves down by the item's height plus 4 px; the date item
                            // adds no extra gap.
                            int h=0;
                            // When the record has a date, it is shown first under its own label.
                            if (eventDetail.date!=null) {
                                MoreTextItem mti
                                    = new MoreTextItem(TextResources.getText(148),f,eventDetail.date,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight();
                                g.translate(0,h);
                            }
                            if (eventDetail.time!=null) {
                                MoreTextItem mti = new MoreTextItem(
                                    TextResources.getText(151),f,eventDetail.time,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }
                            // The venue item is always drawn, with its text made of address, city,
                            // state and zip joined by spaces.
                            StringBuffer sb = new StringBuffer(eventDetail.address).append(' ').append(eventDetail.city)
                                .append(' ').append(eventDetail.state).append(' ').append(eventDetail.zip).append(' ');
                            MoreTextItem mti = new MoreTextItem(eventDetail.venue,f,sb.toString(),innerWidth,0,this);
                            mti.paint(g);
                            h=mti.getHeight()+4;
                            g.translate(0,h);

                            if (eventDetail.phone!=null) {
                                mti = new MoreTextItem(TextResources.getText(152),f,eventDetail.phone,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }
                            if (eventDetail.fax!=null) {
                                mti = new MoreTextItem(TextResources.getText(153),f,eventDetail.fax,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }
                            if (eventDetail.description!=null) {
                                mti = new MoreTextItem(
                                    TextResources.getText(154),f,eventDetail.description,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }
                            if (eventDetail.feature!=null) {
                                mti = new MoreTextItem(
                                    TextResources.getText(155),f,eventDetail.feature,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }
                            if (eventDetail.category!=null) {
                                mti = new MoreTextItem(
                                    TextResources.getText(156),f,eventDetail.category,innerWidth,0,this);
                                mti.paint(g);
                                h=mti.getHeight()+4;
                                g.translate(0,h);
                            }

                            // listTop is taken below the last field drawn, so the action list
                            // follows however many fields the record has.
                            listTop = g.getTranslateY();
                            eventDetailList.paint(g);
                        } break;
                } break;
                    
            case 3:
                // Returns at once, since paintPollen makes its own recalculateLayout call.
                paintPollen(g);
                return;

            case 4:
                // With several cities the city list is shown first; onSelect then switches to the
                // detail table.
                if (showingInitialList) {
                    if (airQualityList==null) break;
                    items = new Widget[]{airQualityList};
                    applyState();
                    g.translate(0,3);
                    listTop = g.getTranslateY();
                    airQualityList.paint(g); 
                    break;
                }
                // The detail table waits for a ready AirQuality record and for the action list
                // that onObject builds.
                if (!airQualityResult.ready) return;
                if (resultList==null) return;
                items = new Widget[]{resultList};
                applyState();
            
			//draw the table that shows the air quality details
			String cityName =
				new StringBuffer(airQualityResult.region.toUpperCase()).append(", ").append(
					airQualityResult.cities[airQualityIndex]).toString();
			int delta = 8;
			int marginLeft = 3;

			if (innerWidth < 130) {
				delta = 7;
				marginLeft = 0;
			}

			BitmapFont f = BitmapFont.getInstance(11, 1);
			String s = cityName;

			// draw the light background for the list header	
			int height = f.getLineCount(s, innerWidth) * 17 + 3;
			g.setColor(0xffffff);
			int headerWidth = innerWidth;
			g.fillRect(0, 0, headerWidth, height);
			f.drawString(g, s, marginLeft, 3, headerWidth, 0);

			g.translate(0, height + 1);
			// The column label band reuses the header height less 2 px, so a one-line header gives
			// an 18 px band.
			height -= 2;

			g.setColor(0xe1e9d9);
			g.drawLine(0, 0, headerWidth, 0);
			g.setColor(0xf7f9c7);
			g.fillRect(0, 1, headerWidth, height);

			// draw the dark line under the list header
			g.setColor(0xe1e9d9);
			g.drawLine(0, height, headerWidth, height);

			// Two equal columns split at the middle. Example: innerWidth 176 and margin 3 give
			// middle 86 and text width w2 83.
			int middle = (headerWidth - marginLeft) / 2;
			int w2 = middle - 3;

			g.drawLine(middle, 0, middle, height);
			BitmapFont plain = BitmapFont.getPlainFont();
			plain.drawString(g, TextResources.getText(118), marginLeft, 3, w2, 0);
			plain.drawString(g, TextResources.getText(119), middle + 3, 3, w2, 0);
			g.translate(0, height + 2);

			// draw the table that shows the air quality parameters and values
			String today = airQualityResult.todayPollutants[airQualityIndex];
			String tomorrow = airQualityResult.tomorrowPollutants[airQualityIndex];

			// condY is where the condition lines start: the taller of the two pollutant texts in
			// 17 px lines, plus 7. One line today and two tomorrow give 41.
			int condY = Math.max(f.getLineCount(today, w2), f.getLineCount(tomorrow, w2)) * 17 + 7;
			String sCond1 = airQualityResult.todayConditions[airQualityIndex];
			String sCond2 = airQualityResult.tomorrowConditions[airQualityIndex];
			// room taken by the color icon in front of the conditions
			int iconSpace = delta + 3;
			// v is the full row height: condY plus the taller conditions text in 17 px lines, plus
			// 5. The conditions text is wrapped in the width left beside the icon.
			int v = condY + Math.max(plain.getLineCount(sCond1, w2 - iconSpace),
				plain.getLineCount(sCond2, w2 - iconSpace)) * 17 + 5;

			g.setColor(0xffffff);
			g.fillRect(0, 0, headerWidth, v);
			// draw a line between the two columns
			g.setColor(0xe1e9d9);
			g.drawLine(middle, 0, middle, v);

			// draw the table contents for the air quality table
			f.drawString(g, today, marginLeft, 4, w2, 0);
			f.drawString(g, tomorrow, middle + 3, 4, w2, 0);
			// draw the icons for the air quality values
			int red;
			red = airQualityResult.todayRed[airQualityIndex];

			// A red value of -1 marks a day with no color, so no swatch is drawn, though the text
			// still starts after iconSpace.
			if (red != -1) {
				g.setColor(airQualityResult.todayRed[airQualityIndex],
					airQualityResult.todayGreen[airQualityIndex],
					airQualityResult.todayBlue[airQualityIndex]);
				g.fillRect(marginLeft, condY, delta, delta);
			}

			plain.drawString(g, sCond1, marginLeft + iconSpace, condY, w2 - iconSpace - marginLeft, 0);

			red = airQualityResult.tomorrowRed[airQualityIndex];

			if (red != -1) {
				g.setColor(airQualityResult.tomorrowRed[airQualityIndex],
					airQualityResult.tomorrowGreen[airQualityIndex],
					airQualityResult.tomorrowBlue[airQualityIndex]);
				g.fillRect(middle + 3, condY, delta, delta);
			}

			plain.drawString(g, 
                         sCond2,
                         middle + 3 + iconSpace,
                         condY,
                         w2 - iconSpace, 0);
            
			// The action list starts 5 px below the table, and listTop records that position for
			// getBodyHeight.
			g.translate(0, v + 5);

			listTop = g.getTranslateY();
			resultList.paint(g);
			break;
            default:
                // Unknown modes draw nothing and skip recalculateLayout, as do the branches above
                // that return early.
                return;
        } recalculateLayout();

    }


    public final void reset() {
        // discard all old content
        finished = false;
        Application.repaintIfStale();
        CommandCanvas.clearCommands();
        // Old result records are dropped before a new load starts.
        airportResult = null;
        airQualityResult = null;
        pollenResult = null;
        eventResult = null;
        airportLookup = null;

        // The static flag is reset so that the next object in mode 0 is read as the facility list,
        // not as airport conditions.
        pendingSelection = false;
        scrollable = false;
        switch (mode) {
            case 1:
                // With no sport chosen the sport list is built locally and the screen is finished
                // at once, with no network request; with a sport already chosen its events load
                // straight away.
                if (selectedIndex < 0) {
                    mainList = new NumberedList(
                        TextResources.getText(146), false, sportNames, this
                    );
                    eventStep = 0; showTitle = true;  CommandCanvas.showSearchMenu(); finished = true;  break;
                } eventStep = 1; loadEvents();
                break;
            case 2:
                eventStep = 1; loadEvents();
                break;
            case 0:
                // Mode 0 locks and requests the facility list for the current location, keyed by
                // its locationId and code; the answer reaches onObject while pendingSelection is
                // false.
                setLocked(true);
				showingInitialList = false;
                airportResult = new FacilityListRecord();
                {LocationInfo li = Application.currentLocation;
                airportResult.load(
                    new StringBuffer(TextResources.getText(4)).append(li.locationId)
                     .append(':').append(li.code).append('?').append('f').append('d')
                     .append('s').append('=').append('*').
                     append("&app=j2me40").toString(),
                     this);
                } break;
            
            case 4:
                // Air quality starts on the city list, and onObject changes this when only one
                // city comes back.
                showingInitialList=true;
                setLocked(true);
                airQualityResult = new AirQuality();
                {LocationInfo li = Application.currentLocation;
                airQualityResult.load(
                new StringBuffer(TextResources.getText(4)).
                    append(li.locationId).append(":").append(li.code).
                    append("?app=j2me40&").append('a').append('i').append('r').
                    append('q').append('u').append('a').append('l').append('i').
                    append('t').append('y').append('=').append('*').toString(),
                    this
                );} break;
                
            case 3:
                // Pollen has one stage: its record is requested for the current location, and
                // onObject builds the single-entry list.
                setLocked(true);
                pollenResult = new PollenForecastRecord();
                { LocationInfo li = Application.currentLocation;
                pollenResult.load(
                    new StringBuffer(TextResources.getText(4)).append(li.locationId).
                    append(':').append(li.code).append('?').append('p').append('o').
                    append('l').append('l').append('e').append('n').append('=').append('*').
                    append("&app=j2me40").toString(),
                    this
                );} break;
        }
        // Set even though the loads above are still running; the lock they set keeps paintContent
        // on the dialog meanwhile.
        finished = true;
        System.gc(); Thread.yield();
    }

    public final void onEnter() {
        // Every list, card and result is dropped so the next reset rebuilds them. selectedIndex,
        // eventStep and searchType are not touched here.
        finished = false;
        mainList    = null;
        eventQueryList        = null;
        eventCategoryList    = null;
        eventDetailList        = null;
        eventHeader        = null;
        eventResult        = null;
        eventDetail        = null;
        searchQuery        = null;
        airportResult = null;
        airportList = null;
        resultList = null;
        airportLookup = null;
        airQualityList = null;
        airQualityResult = null;
        pollenResult = null;
        pollenList = null;
        System.gc(); Thread.yield();
    }


    public final void onObject(Object o) {
        switch (mode) {
            case 1:
            case 2:
                // super.onObject runs first for the event, pollen and air quality modes, but not
                // for airports.
                super.onObject(o);
                switch (eventStep) {
                    case 1:
                        // If the object is not an EventList, the call returns at once.
                        try { eventResult = (EventList) o; } catch (Throwable ignored) { return; }
                        // A null list or zero matches counts as a failure; it is handled after the
                        // lists are built.
                        boolean failed = (eventResult == null) || (eventResult.count==0);
                        if (eventResult != null) {
                            // With exactly one match the event list is skipped and step 2 opens on
                            // event 0. Its action lists lack the back-to-list entry that onSelect
                            // adds for a picked event. eventQueryList is still built below for
                            // every count.
                            switch (eventResult.count) {
                                case 1:
                                    eventIndex = 0;
                                    eventCategoryList = new NumberedList(
                                        null, false,
                                        new String[]{
                                            TextResources.getText(142),
                                            TextResources.getText(143)
                                        },
                                        this
                                    );
                                    
                                    eventDetailList = new NumberedList(
                                        null, false,
                                        new String[]{
                                            TextResources.getText(143)
                                        },
                                        this
                                    );
                                    eventStep = 2;
                                    eventHeader = new InfoCard(
                                        null,
                                        WeatherIconLoader.instance.
                                        getIcon(eventResult.iconCodes[eventIndex]),
                                        eventResult.getDetails(eventIndex),this
                                    );
                                    updateTitle(); break;
                            }
                            eventQueryList = new NumberedList(
                                TextResources.getText(147), false, eventResult.getLabels(), this
                            );
                        }
                        // On failure the flow goes back to the sport list, finished is cleared and
                        // the pages advance, then an alert shows for 3 seconds.
                        if (failed) {
                            eventStep = 0;
                            finished = false; Application.advancePages();
                            Alert a = new Alert(null,
                                "No Events matched this search."
                                +" Please try another search.",null,AlertType.INFO);
                            a.setTimeout(3000); 
                            Application.showAlert(a); Application.repaintIfStale();
                            return;
                        }
                        // Success unlocks the screen, which ends the progress dialog in
                        // paintContent.
                        setLocked(false);
                        pending = 0;
                        CommandCanvas.showSearchMenu();
                        Application.repaintIfStale();
                        break;
                    case 3:
                        eventDetail = (EventRecord) o;
                        // A missing or unready detail record leaves the screen as it is.
                        if ((eventDetail == null) || (eventDetail.ready==false)) return;
                        // An eventId of Integer.MIN_VALUE marks a record that holds no usable
                        // detail.
                        if (eventDetail.eventId!=Integer.MIN_VALUE) {
                            // For a usable record, updateTitle puts the step 3 caption and the
                            // event name above the detail.
                            updateTitle(); CommandCanvas.showSearchMenu(); Application.repaintIfStale();
                        } else {
                            //display a dialog with a message saying that they can't continue at this time
                            Application.advancePages();
                            Alert err = new Alert(null,
                                "Event detail information is not available."+
                                    " Please try another search.", null,AlertType.INFO);
                            err.setTimeout(3000); 
                            Application.showAlert(err);
                        }
                        break;
                } break;
            case 3:
                super.onObject(o);
                pollenResult = (PollenForecastRecord) o;
                if ((pollenResult == null) || (pollenResult.ready==false)) return;

                // The pollen list has a single entry, which onSelect turns into the location
                // search.
                caption = TextResources.getText(115);
                pollenList = new NumberedList(null,false,
                    new String[]{TextResources.getText(123)},this); 
                items = new Widget[]{pollenList}; applyState();
                CommandCanvas.showSearchMenu();
                Application.repaintIfStale();
                break;               
            case 0:
                // The static flag says which request this answer belongs to: false for the
                // facility list started by reset, true for the conditions started by showAirport.
                if (pendingSelection==false) {
                    airportResult = (FacilityListRecord) o;
                    // An unready facility list unlocks the screen and returns without building any
                    // widgets.
                    if ((airportResult==null) || (airportResult.ready==false)) {
                        setLocked(false);
                        return;
                    }
                    switch (airportResult.count) {
                        case 0:
                            setLocked(false);
                            // finished is cleared so that the advance closes the page, as for events.
                            showTitle=true; finished = false; Application.advancePages();
                            
                            Alert a = new Alert(null, "No airports matched. Please try another search.", null, AlertType.INFO);
                            a.setTimeout(3000); 
                            Application.showAlert(a);
                            return;
                        // With one airport, resultList holds only the action that onSelect sends
                        // on to the location search, and showAirport keeps the screen locked until
                        // the conditions arrive.
                        case 1:
                            resultList=new NumberedList(null, false, 
                                new String[]{ TextResources.getText(124) },this);
                            // A single airport skips the name list. showAirport(0) builds its
                            // details and starts the conditions fetch.
                            showingInitialList=false; showAirport(0); break;
                        // With several airports the name list is shown first, and resultList gets
                        // two actions: 0 goes back to the list, 1 opens the location search.
                        default:
                            showTitle=true;
                            showingInitialList=true;
                            airportList=new NumberedList(TextResources.getText(34), false,
                                airportResult.names,this);
                            resultList=new NumberedList(null, false,
                                new String[]{TextResources.getText(125),TextResources.getText(124)},this);
                            setLocked(false);
                    } caption = TextResources.getText(120);
                } else {
                    // This is the second answer, the conditions for the chosen airport, shown as
                    // an InfoCard in eventHeader.
                    airportLookup = (CurrentConditions) o;
                    if ((airportLookup==null) || (airportLookup.ready==false)) {
                        setLocked(false);
                        return;
                    }
                    showTitle=true;
                    eventHeader = new InfoCard(null,
                        WeatherIconLoader.instance.getIcon(airportLookup.iconCode),
                        airportLookup.getSummary(),this
                    );
                    // Cleared only once the conditions have arrived; until then every object in
                    // mode 0 is cast to CurrentConditions.
                    pendingSelection = false;
                    setLocked(false);
                } 
                CommandCanvas.showSearchMenu();
                Application.repaintIfStale();
                break;

            case 4:
                super.onObject(o);
                airQualityResult = (AirQuality) o;
                if ((airQualityResult == null) || (airQualityResult.ready==false)) return;
                    // A cityCount of 0 advances the pages with an alert. A count of 1 goes
                    // straight to the table with one action. More cities show the city list first,
                    // and the table then gets a second action that returns to it.
                    switch(airQualityResult.cityCount) {
                    // If multiple cities, display first, else display second screen
                    case 0:
                        Application.advancePages();
                        Alert a = new Alert(null, 
                        "Air Quality information is not available for this location."
                        +" Please try another search.",null,AlertType.INFO);
                        a.setTimeout(3000); 
                        Application.showAlert(a);
                        return;
                    case 1:
                        showingInitialList=false;
                        airQualityIndex = 0;
                        String[] actions = { TextResources.getText(122) };
                        resultList=new NumberedList(null, false, actions,this);
                        break;
                    default:
                        showingInitialList=true;
                        String listLabel = TextResources.getText(33);
                        airQualityList = new NumberedList(listLabel, false, airQualityResult.cities,this);
                        String[] cityActions={ TextResources.getText(122), TextResources.getText(121) };
                        resultList=new NumberedList(null, false, cityActions, this);
                    }
                    caption=TextResources.getText(116);
                    
                    CommandCanvas.showSearchMenu();
                    Application.repaintIfStale();
                    break;
            }
    }
    
    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    // EVENT HANDLER/SWITCHBOARD

    public final void handleKey(int key) {
        // Keys are ignored while a load holds the lock.
        if (isLocked()) return;
        switch (mode) {
            case 0:
            case 3:
            case 4:
                // Airports, pollen and air quality leave key handling to ProgressScreen.
                super.handleKey(key); return;
            case 1:
            case 2:
                switch (eventStep) {
                    case 0:
                        // Each step follows the same pattern, with do/while(false) letting break
                        // leave the block. If the list fits the screen for this key it gets the
                        // key, and if it does not use it the screen scrolls and the list gets it
                        // again. Otherwise the screen scrolls first, and listTop moves by
                        // scrollDelta before fitsWithin is asked again.
                        do {
                            if (mainList.fitsWithin(this,key)) {
                                if (!mainList.handleKey(key)) {
                                    scrollBy(ScrollScreen.translateKey(key));
                                    mainList.handleKey(key); return;
                                } break;
                            }
                            scrollBy(ScrollScreen.translateKey(key));
                            // listTop follows the scroll here until the next paint sets it again.
                            listTop-=scrollDelta;
                            if (mainList.fitsWithin(this,key)) {
                                mainList.handleKey(key); return;
                            } break;
                        } while(false);
                            break;
                    case 1:
                        do {
                            if (eventQueryList.fitsWithin(this,key)) {
                                if (!eventQueryList.handleKey(key)) {
                                    scrollBy(ScrollScreen.translateKey(key));
                                    eventQueryList.handleKey(key); return;
                                } break;
                            }
                            scrollBy(ScrollScreen.translateKey(key));
                            listTop-=scrollDelta;
                            if (eventQueryList.fitsWithin(this,key)) {
                                eventQueryList.handleKey(key); return;
                            } break;
                        } while(false);
                            break;
                    case 2:
                        do {
                            if (eventCategoryList.fitsWithin(this,key)) {
                                if (!eventCategoryList.handleKey(key)) {
                                    scrollBy(ScrollScreen.translateKey(key));
                                    eventCategoryList.handleKey(key); return;
                                } break;
                            }
                            scrollBy(ScrollScreen.translateKey(key));
                            listTop-=scrollDelta;
                            if (eventCategoryList.fitsWithin(this,key)) {
                                eventCategoryList.handleKey(key); return;
                            } break;
                        } while(false);
                            break;
                    case 3:
                        // Step 3 handles keys in the same way but falls through to the common
                        // break instead of returning, which has the same effect.
                        do {
                            if (eventDetailList.fitsWithin(this,key)) {
                                if (!eventDetailList.handleKey(key)) {
                                    scrollBy(ScrollScreen.translateKey(key));
                                    eventDetailList.handleKey(key);
                                } break;
                            }
                            scrollBy(ScrollScreen.translateKey(key));
                            listTop-=scrollDelta;
                            if (eventDetailList.fitsWithin(this,key)) {
                                eventDetailList.handleKey(key);
                            } break;
                        } while(false);
                            break;
                    default:
                        return;
                } break;
            default:
                return;
        }
    }

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    // STATE TRANSITIONS

    public final boolean isClosable() {
        // While locked, the screen is unlocked and the method goes on in modes 1 to 4, during a
        // pending conditions fetch, or on the airport name list. In mode 0 during the facility
        // list fetch the page may close at once.
        if (isLocked())
            if ((mode != 0) || pendingSelection || showingInitialList) { 
                setLocked(false); CommandCanvas.showSearchMenu();
            } else return true; 
        // A return of true lets the page close; false means the screen has stepped back one stage
        // itself.
        boolean closable = false;
        switch (mode) {
            case 1:
                // Mode 1 never returns true: from an unfinished screen or from the sport list it
                // sets MainMenuScreen as the next page instead.
                if (!finished) { Application.setNextPage(new MainMenuScreen(1, 2)); break; }
                switch (eventStep) {
                    case 0: Application.setNextPage(new MainMenuScreen(1, 2)); break;
                    case 1: 
                        selectedIndex = -1; eventStep = 0; updateTitle(); break;
                    case 2:
                        eventStep=1; 
                        if (eventQueryList!=null) eventQueryList.selectFirst();
                        updateTitle(); 
                        // When the search gave fewer than two events the list stage was skipped,
                        // so going back continues on to the sport list.
                        if (eventResult.count<2) {
                            selectedIndex=-1; eventStep=0; updateTitle();
                        } break;
                    case 3:
                        // Goes from the detail back to the summary; the detail list and record
                        // stay in their fields.
                        eventStep=2; updateTitle(); Application.repaintIfStale(); break;
                } break;

            case 2:
                switch (eventStep) {
                    case 0:
                    case 1:
                        // Special events have no sport list, so stages 0 and 1 close the page.
                        closable = true; break;
                    case 2:
                        eventStep=1; 
                        updateTitle(); 
                        if (eventQueryList!=null) eventQueryList.selectFirst();
                        // With a single event the list stage was skipped, so leaving the summary
                        // closes the page.
                        if (eventResult.count<2) closable = true;
                        break;
                    case 3:
                        eventStep=2; updateTitle(); Application.repaintIfStale(); break;
                } break;
                
            case 0:
                if (!finished) closable = true;
                // The detail of one of several airports goes back to the name list and drops the
                // lookup; a single airport, or the name list itself, closes the page.
                if ((showingInitialList==false)&&(airportResult.count!=1)){
                    airportLookup = null;
                    System.gc();
                    showingInitialList=true;
                    break;
                }
                closable = true;
                break;
                
            case 4:
                // Same rule for air quality: the detail of one of several cities goes back to the
                // city list, with both lists returned to their first entry.
                if ((showingInitialList==false)&&(airQualityResult.cityCount!=1)){
                    if (airQualityList!=null) airQualityList.selectFirst();
                    showingInitialList=true;
                    resultList.selectFirst();
                    Application.repaintIfStale();
                    break;
                }
                closable = true;
                break;
                
            case 3:
                closable = true;
                break;
        }
        // Scrolling restarts at the top of whichever stage is now shown.
        scrollOffset=0;
        Application.repaintIfStale();
        return closable;
    }
    
    
    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------
    // ACTION EVENTS


    public final void onPause() {
        // In modes 0 and 4 a reload happens only while the detail is shown and the selected action
        // is the one onSelect sends to openLocationSearch (the only action for a single airport).
        // Mode 0 also needs Application.busy, which it clears first.
        switch (mode) {
            case 0:
                if (showingInitialList == false) {
                    if ((resultList.getSelectedIndex()==1) 
                            || (airportResult.count==1)) {
                        if (Application.busy){
                            Application.busy = false;
                            reset();
                        }
                    }
                }break;
            case 4:
                if (showingInitialList == false) {
                    if (resultList.getSelectedIndex()==0) {
                        reset();	
                    }
                } break;
            case 3:
                // Pollen reloads whenever showingInitialList is false; both event modes always
                // reload.
                if (showingInitialList==false) reset();
                break;
            case 1:
            case 2:
                reset(); break;
        }
        // The search menu is shown again only when no load has locked the screen.
        if (!isLocked()) CommandCanvas.showSearchMenu();
        Application.busy = false;
    }

    public final void onSelect(int id) {
        // id is the index of the chosen item in the list now shown; subIndex is one-based.
        scrollOffset = 0;
        subIndex = id + 1;
        switch (mode) {
            case 0:
                // Choosing an airport name switches to its detail; showAirport locks and fetches
                // the conditions, so the dialog shows until onObject builds the card.
                if (showingInitialList) {
                    showingInitialList=false;
                    caption = TextResources.getText(120);
                    if ((!airportResult.ready)||(resultList==null)) break;
                    items = new Widget[]{resultList};
                    applyState();
                    showAirport(airportList.getSelectedIndex());
                    Application.repaintIfStale(); break;
                } switch (resultList.getSelectedIndex()) {
                    // With several airports action 0 goes back to the name list. With one airport
                    // resultList has only this action, and it falls through to case 1 to open the
                    // location search.
                    case 0: 
                        if (airportResult.count!=1) {
                            showingInitialList=true;
                            caption = null;
                            Application.repaintIfStale();
                            break;
                        }
                    case 1:
                        openLocationSearch(); break;
                } break;
            case 1:
                switch(eventStep) {
                    case 0: 
                        selectedIndex=id;
                        switch (selectedIndex) {
                                // Sports 1 to 4 go to LocationScreen through
                                // openLocationSearch. Sports 0, 5 and 6 query their events at
                                // once.
                                case 1: case 2: case 3: case 4: openLocationSearch(); break;
                                case 0: case 5: case 6: eventStep=1; loadEvents(); break;
                        } break;
                    case 1: 
                        // The chosen event becomes current and its summary opens with three
                        // actions: 0 loads the detail, 1 starts a new search or goes back to the
                        // sports, 2 goes back to the event list.
                        eventIndex = id;
                        eventCategoryList = new NumberedList(
                            null, false,
                            new String[]{
                                TextResources.getText(142),
                                TextResources.getText(143),
                                TextResources.getText(141)
                                },this );
                                
                        // The detail stage gets two actions, matching actions 1 and 2 of the
                        // summary.
                        eventDetailList = new NumberedList(
                            null, false,
                            new String[]{
                                TextResources.getText(143),
                                TextResources.getText(141)
                                },this
                        );
                        eventStep = 2;
                        eventHeader = new InfoCard(null,
                            WeatherIconLoader.instance.getIcon(eventResult.iconCodes[eventIndex]),
                            eventResult.getDetails(eventIndex),this
                        );
                        updateTitle();
                        break;
                    case 2:
                        switch (id) {
                            // eventStep is set to 3 before loadEvents, which builds the detail URL
                            // from eventIds[eventIndex].
                            case 0: eventStep = 3; loadEvents(); break;
                            case 1: 
                                switch (selectedIndex) {
                                    case 1: case 2: case 3: case 4:
                                        openLocationSearch();
                                        break;
                                    // Sports that were queried without a location go back to the
                                    // sport list instead.
                                    default:
                                        selectedIndex = -1;
                                        eventStep = 0;
                                        clearSubtitle();
                                        Application.repaintIfStale();
                                }
                                break;
                            case 2: isClosable(); break;
                        } break;
                    case 3: switch (id) {
                        case 0: 
                                switch (selectedIndex) {
                                case 1: case 2: case 3: case 4:
                                        openLocationSearch();
                                        break;
                                    default:
                                        selectedIndex = -1;
                                        eventStep = 0;
                                        clearSubtitle();
                                        Application.repaintIfStale();
                                    }
                                    break;
                        // Two calls step back twice, from detail to summary and from summary to
                        // the event list, or on to the sport list after a single-event search.
                        case 1: isClosable(); isClosable(); break;
                    } break;
                } break;
            case 2:
                switch(eventStep) {
                    case 1: 
                        eventIndex = id;
                        eventCategoryList = new NumberedList(
                            null, false,
                            new String[]{
                                TextResources.getText(142),
                                TextResources.getText(143),
                                TextResources.getText(141)
                                },this );
                                
                        eventDetailList = new NumberedList(
                            null, false,
                            new String[]{
                                TextResources.getText(143),
                                TextResources.getText(141)
                                },this
                        );
                        eventStep = 2;
                        eventHeader = new InfoCard(null,
                            WeatherIconLoader.instance.getIcon(eventResult.iconCodes[eventIndex]),
                            eventResult.getDetails(eventIndex),this
                        );
                        updateTitle();
                        break;
                    case 2:
                        switch (id) {
                            case 0: eventStep = 3; loadEvents(); break;
                            // Special events always send action 1 to the location search, having
                            // no sport list to go back to.
                            case 1: openLocationSearch(); break;
                            case 2: isClosable(); break;
                        } break;
                    case 3: switch (id) {
                        case 0: openLocationSearch(); break;
                        case 1: isClosable(); isClosable(); break;
                    } break;
                } break;
            case 3:
                // Pollen's only list entry opens the location search.
                openLocationSearch();
                break;
            case 4:
                if (showingInitialList) {
                        showingInitialList=false;
                        // The picked city becomes the index for the table, and the action list
                        // starts on its first entry.
                        airQualityIndex=airQualityList.getSelectedIndex();
                        caption = TextResources.getText(116);
                        resultList.selectFirst();
                        Application.repaintIfStale();
                        break;
                }
                switch (resultList.getSelectedIndex()) {
                // Action 0 opens the location search; action 1, present only with several cities,
                // goes back to the city list.
                case 0: openLocationSearch(); break;
                case 1: showingInitialList=true;
                        if (airQualityList!=null) airQualityList.selectFirst();
                        caption=null;
                        Application.repaintIfStale();
                        break;
                } break;
        }
    }

	
	private void openLocationSearch() {
		// busy is cleared before the page change; onPause reads it in mode 0.
		Application.busy = false;
		switch (mode) {
			case 0:
			case 2:
			case 3:
			case 4:
				// The other modes open a new LocationScreen page.
				Application.setNextPage(new LocationScreen(0, true));
				break;
			case 1:
				// Sports hand this instance to LocationScreen and set checkPending.
				Application.checkPending = true;
				Application.setNextPage(new LocationScreen(this));
				break;
		}
	}

  /**
   * Builds the detail widgets for one airport of the facility list, then locks the screen and
   * starts the current conditions fetch, whose answer onObject turns into eventHeader.
   */
  private void showAirport(int selectedAirport) {
	boldFont = BitmapFont.getInstance(11, 1);
	plainFont = BitmapFont.getPlainFont();
		
	selectedAirportName = airportResult.names[selectedAirport];
	// Long names are shortened by replacing International with Intl before being wrapped to the
	// screen width.
	selectedAirportName = StringUtil.replaceAll(selectedAirportName,"International","Intl");
	selectedAirportName=boldFont.wrapText(selectedAirportName,innerWidth);
	marginLeft=3;
	// Example: two wrapped lines gives a boldFont band of 37 px.
	nameHeight=boldFont.getLineCount(selectedAirportName,innerWidth-marginLeft)*17+3;

	String s =  airportResult.addresses[selectedAirport];
	// The part before the first comma is taken as a name, and when it ends in AIRPORT in any case
	// it is dropped so the address starts after the comma.
	int index = s.indexOf(",");
	String tempName = s.substring(0,index).trim();
	
	if (tempName.toUpperCase().endsWith("AIRPORT")) {
		s = s.substring(index+1);
	}
	
	s = plainFont.wrapText(s, innerWidth);
	nameLabel = new MoreTextItem(null,plainFont,s,innerWidth,0,this);

	// Two bold lines, drive delays then air delays, each after its label and split by the font's
	// newline char.
	StringBuffer subtitleSb = new StringBuffer()
		.append(TextResources.getText(126))
		.append(airportResult.driveDelays[selectedAirport])
		.append(BitmapFont.newlineChar)
		.append(TextResources.getText(127))
		.append(airportResult.airDelays[selectedAirport]);

	detailLabel = new MoreTextItem(null,boldFont,subtitleSb.toString(),innerWidth,0,this);

	String[] tstrings = {
		TextResources.getText(128),
		TextResources.getText(129),
		TextResources.getText(130),
		TextResources.getText(131),
		TextResources.getText(132),
		TextResources.getText(133)
	};
	// The six labels are paired with the values getDetails returns for this airport.
	airportDetails =
		new WrappedTextList(tstrings, airportResult.getDetails(selectedAirport), this);
	// Set before the fetch so that onObject reads its answer as conditions.
	pendingSelection = true;

	// The screen stays locked across the fetch; a single airport arrives here from onObject still
	// locked from reset.
	if (!isLocked()) setLocked(true);

	airportLookup = new CurrentConditions();
	
	if ((airportResult==null) || (selectedAirport >= airportResult.count))
	return;
	// A LocationInfo built from the airport's id and name is handed to fetch along with this
	// screen.
	LocationInfo li =
	new LocationInfo(airportResult.ids[selectedAirport], airportResult.names[selectedAirport]);
	airportLookup.fetch(this,li);
}	
 	
    private void loadEvents() {
        // Every load locks the screen and clears the caption and info text.
        setLocked(true); clearSubtitle();
        switch (eventStep) {
            // Only steps 1 and 3 start a request; any other step returns after locking.
            default: return;
            case 1:
                super.indeterminate = false; pending = 0;
                // The EventList is built from the mode and the sport index, and supplies the
                // eventType and dateFormat that shape the URL below.
                eventResult = new EventList(mode, selectedIndex);
                try {
                    StringBuffer sb = new StringBuffer(TextResources.getText(3))
                        .append("weather/xml/events/");
                    String date;
                    switch (eventResult.eventType) {
                        case 1:
                            sb.append("sports?");
                            // dateFormat picks the attrib code sent with the request; any value
                            // outside 0 to 5 gets the default code.
                            switch (eventResult.dateFormat) {
                                case 0:
                                    date = "WXAR";
                                    break;
                                case 1:
                                    date = "be";
                                    break;
                                case 2:
                                    date = "bg";
                                    break;
                                case 3:
                                    date = "bi";
                                    break;
                                case 4:
                                    date = "bj";
                                    break;
                                case 5:
                                    date = "WXPG";
                                    break;
                                default:
                                    date = "WXPT";
                                    break;
                            }
                            String query;
                            // Formats 0, 5 and 6 query by date and category with no location; the
                            // others query by location and date range and add the search stored by
                            // setSearch.
                            switch (eventResult.dateFormat) {
                                case 0: case 5: case 6:
                                    query="EVENTS_DATE_AND_CATEGORY";
                                    break;
                                default:
                                    query="EVENTS_LOCATION_AND_DATERANGE";
                                    switch (searchType) {
                                    case 0:
                                        sb.append("where=")
                                            .append(searchQuery).append('&');
                                        break;
                                    case 1:
                                        sb.append("teamname=")
                                            .append(searchQuery).append('&');
                                        break;
                                    } break;

                            }
                            // attrib, the trimmed preference 0 and the query name end the sports
                            // URL; the app parameter is added for both event types after the
                            // switch.
                            sb.append("attrib=").append(date).
                                append("&ut=").append(Preferences.getPreference(0).trim()).
                                append("&query=").append(query); break;
                        case 2:
                            // Special events search by locationId when it is longer than 3
                            // characters, and by the location's zip otherwise.
                            sb.append("special?where=").
                                append(
                                    Application.currentLocation.locationId.length()>3 
                                    ? Application.currentLocation.locationId 
                                    : Application.currentLocation.zip
                                ).append("&ut=").append(Preferences.getPreference(0).trim());
                            break;
                    }
                    sb.append("&app=j2me40");
                    eventResult.load(sb.toString(),this);
                } catch (Exception ign) {
                }
                break;
            case 3: 
                // The detail request names the event by its id from the current list, with its
                // type set to sport for mode 1 and special for mode 2.
                StringBuffer sb = new StringBuffer(TextResources.getText(3))
                    .append("weather/xml/events/detail?eventid=").append(eventResult.eventIds[eventIndex]).
                    append("&eventtype=");
                switch (mode) {
                    case 1:
                        sb.append("sport"); break;
                    case 2:
                        sb.append("special"); break;
                } eventDetail = new EventRecord();
                eventDetail.load(sb.append("&app=j2me40").toString(),this);
                break;
        }
    }

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------


	private void clearSubtitle() {
		// caption and infoText make up the header above the list, and getBodyHeight subtracts the
		// height of each one that is set.
		caption = null;
		infoText = null;
	}

    //----------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------

    private void updateTitle() {
        // Rebuilds caption and info text from eventStep. Step 1 names the event kind, step 2 also
        // shows the event title, and step 3 shows a fixed caption with the event name. Any other
        // step leaves both cleared.
        clearSubtitle();
        switch (eventStep) {
            case 1:
                switch (mode) {
                    case 2:
                        caption = TextResources.getText(112).toUpperCase();
                        break;
                    case 1:
                        // For sports the caption is the upper-cased sport name, a space and text
                        // 144, so selectedIndex must point at a sport here.
                        caption =
                            new StringBuffer(sportNames[selectedIndex].toUpperCase()).
                                append(' ').
                                append(TextResources.getText(144)).toString(); 
                        break;
                } 
                infoText = null;
                break;
            case 2:
                switch (mode) {
                case 2:
                    caption = TextResources.getText 
                        (112).toUpperCase(); break;
                case 1:
                    caption =
                        new StringBuffer(sportNames[selectedIndex].toUpperCase()).
                            append(' ').append(TextResources.getText(144)).toString();
                    break;
                } infoText = eventResult.titles[eventIndex]; break;
            case 3:
                caption = TextResources.getText(145);
                // The detail stage shows the event's name rather than its title.
                infoText = eventResult.names[eventIndex]; break;
        }
    }


    //----------------------------------------------------------------------------------

}

/*
 * Shows one of several weather pages for Application.currentLocation; the mode passed to the
 * constructor picks the page. reset starts the request for that mode and locks the screen. The
 * loaded object comes back through onObject, which builds widgets into shared fields and into
 * items. computeContentHeight, getBodyHeight and paintContent then read those same fields, and all
 * three must agree on the order and spacing of the widgets. onSelect and isClosable switch between
 * sub-views: the region list and one region's text in mode 5, and in mode 7 an option menu, a
 * storm list and paged text chosen by screenState.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * Most widget and data fields are static, so every WeatherScreen instance shares them; reset and
 * onEnter set many of them to null, and onObject refills them for the current mode.
 */
public final class WeatherScreen extends ProgressScreen
{
	/*
		This class is applied to various page formats, selected by the mode passed to the constructor.
	*/
	
	//## Variables, variable constants and objects that all the screens use.

	private boolean openedFromLrs = false;
	
	//Captions are scrolled a screen at a time for longer ones, these hold the current screen.
	private int pageStart, pageEnd;
	
	//Holds a copy of the caption generated from the data just read.
	private String contentText;

	
	//## City weather conditions screen
	
	private boolean imageRequested = false;
	/**
	 * Holds the image download that onObject starts in mode 0. It is dropped again as soon as its
	 * bytes have been handed to the InfoCard.
	 */
	private RawPayload payload;
	/**
	 * Result of the conditions request. paintContent draws nothing until it is ready, and the
	 * second onObject pass reads its icon code, summary and timestamp.
	 */
	private static CurrentConditions cityRequest;
	/**
	 * Image-or-icon panel with summary text, shared by modes 0, 1 and 3. Modes 1 and 3 replace its
	 * content whenever the tab selection changes.
	 */
	private static InfoCard cityTextPanel;
	/**
	 * Labelled detail rows under the panel in modes 0, 1 and 3; modes 1 and 3 reset its texts on
	 * each tab change.
	 */
	private static WrappedTextList cityMenu;
	/**
	 * Timestamp line drawn last on modes 0 to 4, after all the translations made for the widgets
	 * above it.
	 */
	private static MoreTextItem footerBlock;
	
	
	//## City hourly/daily forecast screen
	
	private static HorizontalChoice choiceMenu;	
	/**
	 * Mode 1 data. Its row getters take the same index as choiceMenu's tabs.
	 */
	private static HourlyForecast hourlyForecast;
	/**
	 * One icon per tab, indexed in step with choiceMenu's selection in modes 1 and 3.
	 */
	private static CroppedImage[] forecastIcons;
	/**
	 * Mode 2 data. temperatures holds one text per tab of the three-tab choice.
	 */
	private static DayForecastRecord dayForecast;
	/**
	 * Used by mode 3, which has per-day tabs, and by mode 4, which shows a table.
	 */
	private static DailyForecast dailyForecast;
	
	
	//## Region forecast screen
	
	private static RegionSummary forecastSummary;
	/**
	 * In mode 5 this is the one-entry list shown under a region's text. In mode 7 it is either the
	 * option menu or the Next/Previous/Done list built by showPage.
	 */
	private NumberedList itemList;
	/**
	 * Region names; its selected index also picks the entry of forecastSummary.regionForecasts
	 * shown in detail.
	 */
	private static NumberedList regionList;
	/**
	 * True shows the region name list, false shows the chosen region's text. onSelect and
	 * isClosable toggle it.
	 */
	private boolean showRegionList = true;
	

	//## 30y avg. forecast
	
	private static TextTable detailGrid;
	/**
	 * Mode 6 data, turned into the five-column detailGrid by onObject.
	 */
	private static MonthlyAverages monthlyAverages;

	
	//## Tropical/alert data
	/*
		Tropical/severe weather data used on the same screen.
	*/
	
	public static TropicalInfo tropicalFeed;
	/**
	 * Story feed for mode 7. fetch is called with kind 0, 1 or 2, depending on whether onStart or
	 * loadAlertFeed started it.
	 */
	private static StoryData alertFeed;
	/**
	 * Built by onStart in state 0 and read back by onObject once screenState is 5.
	 */
	private static AlertMessage alertRequest;
	/**
	 * Storm names shown in state 1. Choosing one records lastSelection and opens
	 * WeatherMapScreen(5).
	 */
	private static NumberedList detailList;

	
	//GUI state values
	private int screenState = 0;
	/**
	 * Mode 5 region text; paintContent rebuilds it when the selected region changes.
	 */
	private MoreTextItem detailBlock = null;
	/**
	 * Mode 7 warning or no-warning text above the option list.
	 */
	private MoreTextItem summaryBlock = null;
	
	//Stores the last accessed item on lists, so the client has a better representation of where the user is.
	public static int lastSelection;
	/**
	 * Read in mode 7 only. With 2, reset stays on the option menu. With 1, back from states 1 to 4
	 * closes the screen.
	 */
	public static byte loadMode = 0;
	/**
	 * Mode 2 tab last copied from choiceMenu during paint; computeContentHeight wraps the text for
	 * this index.
	 */
	private int lastIndexSeen = 0;
	/**
	 * Index whose content is currently built. reset sets it to -2 so that it differs from any tab
	 * index and from the -1 that getSelectedIndex returns, forcing a first build.
	 */
	private int selectedIndex = 0;
	/**
	 * Current page of text in states 2 to 5, or the first four lines of the storm summary in state
	 * 1.
	 */
	private MoreTextItem pageItem;
	/**
	 * Mode 2 wrap cache: textColumns is the width given to the font, and textHeight allows 17 per
	 * wrapped line plus a margin.
	 */
	private int textColumns, textLines, textHeight;
	/**
	 * Text of the current mode 2 tab, already broken into lines at textColumns.
	 */
	private String wrappedText;
	
	/**
	 * Constant 6, whatever the mode or state.
	 */
	public final int getSelection(){ return 6; }
	
	/**
	 * Only records the mode; nothing is requested until reset runs.
	 */
	public WeatherScreen(int newMode){
		super(2);
		mode = newMode;
	}
	
    //## Layout and painting.
	protected final int computeContentHeight(){
		switch(mode){
			//City page.
			case 0:
                     // Case 0 matches paint: the panel height, then 12 plus the menu height, then
                     // the footer, with 78 fixed for the margins and caption area.
                     return 78+super.captionHeight+cityTextPanel.getHeight()+cityMenu.getHeight()+footerBlock.getHeight();
			//Hourly forecast.
			case 1:  
			{
				return 70+super.captionHeight+choiceMenu.getHeight()+cityTextPanel.getHeight()+2+cityMenu.getHeight()+footerBlock.getHeight();
			}
			case 2: 
			{				
				BitmapFont font=BitmapFont.getPlainFont();
				// Wraps here as well as in paintContent so the height is known before the first
				// paint. Whichever of the two runs first for a new index fills the cache, and the
				// other then sees selectedIndex equal and skips it. For example, three wrapped
				// lines give 3*17+10 = 61 here.
				if(choiceMenu.getSelectedIndex()!=-1 && selectedIndex!=lastIndexSeen){
					selectedIndex=lastIndexSeen;
					textColumns=contentWidth - 6;
					textLines=font.getLineCount(dayForecast.temperatures[lastIndexSeen],textColumns);
					textHeight=textLines*17 + 10;
					wrappedText=font.wrapText(dayForecast.temperatures[lastIndexSeen],textColumns);
				}
				return 78+super.captionHeight+choiceMenu.getHeight()+textHeight+footerBlock.getHeight();
			}
            case 3:
                     return 70+super.captionHeight+choiceMenu.getHeight()+cityTextPanel.getHeight()+2+cityMenu.getHeight()+4+footerBlock.getHeight();
            case 4:
                     // Before the table arrives the height is 0.
                     if(detailGrid!=null) return 70+super.captionHeight+detailGrid.getHeight()+footerBlock.getHeight();
                    else return 0;
            case 5:	
    			//Region list.
    			if(showRegionList) return 58+super.captionHeight+10+10+regionList.getHeight()+super.captionHeight;
    			else return 58+super.captionHeight+getBodyHeight()+itemList.getHeight();
            case 6:
            	//30yr avg. data.
    			if(detailGrid!=null) return detailGrid.getHeight()+50+super.captionHeight;
    			else return 0;
		    case 7:
		    	switch(screenState){
				    case 0:
						// When items has two entries (summary and menu) the summary is counted
						// here and getBodyHeight returns 0. Otherwise getBodyHeight counts it, so
						// it is added exactly once either way.
						return getBodyHeight()+28+30+(items.length==2?summaryBlock.getHeight():0)+super.captionHeight+itemList.getHeight()+8;
				    case 1: 
						if(detailList!=null && pageItem!=null){
							return 10+getBodyHeight()+28+30+super.captionHeight+detailList.getHeight()+pageItem.getHeight()+4;
						} else return 150;
				    case 2:
				    case 3:
				    case 4:
				    case 5:
						// Paged states: getBodyHeight supplies the page text height, and itemList
						// adds the navigation list.
						return 10+getBodyHeight()+28+30+super.captionHeight+itemList.getHeight()+4;
						
				    default: return 0;
		        }
		    default: return 0;
		}
    }
	
	/**
	 * Content always spans the full screen width.
	 */
	protected final int getContentWidth(){ return ScrollScreen.getScreenWidth(); }
	/**
	 * Height of the text block drawn above the item list. It is 0 for modes that have none, and
	 * computeContentHeight adds it in modes 5 and 7.
	 */
	protected final int getBodyHeight(){
		switch(mode){
			case 0: return 0;
			case 1: return 0;
			case 2: return 0;
			case 3: return 0;
			case 4: return 0;
			case 5:
				if(showRegionList) return 0;
				else return 8+detailBlock.getHeight();
			case 6: return 0;
		    case 7:
			switch(screenState)
            {
				// Counts the summary only when it is not one of the two items, so
				// computeContentHeight's own count does not double it.
				case 0: if(items.length==2) return 0; else return summaryBlock.getHeight();
				case 1: return 0;
				case 2:
				case 3:
				case 4:
				// Paged states draw pageItem above itemList.
				case 5: return pageItem.getHeight();
				default: return 0;
            } 
            default: return 0;
        }
    }
	
	/**
	 * Draws the loaded page only when the screen is unlocked and finished; otherwise paintDialog
	 * draws instead. Each case paints widgets top to bottom and translates graphics by the height
	 * just drawn, so the translations add up and the order of the steps matters.
	 */
	public final synchronized void paintContent(Graphics graphics){
		if (!isLocked() && isFinished()){								
			BitmapFont font;
			
			switch(mode){
				case 0:
				{
					// The panel exists only after the image step of onObject, so this waits for
					// both requests.
					if(cityRequest==null || !cityRequest.ready || cityTextPanel==null)
                        return;

					cityTextPanel.paint(graphics);
					graphics.translate(0,cityTextPanel.getHeight());
					cityMenu.paint(graphics);
					graphics.translate(3,12+cityMenu.getHeight());
					footerBlock.paint(graphics);
					
					break;
				}
				
				case 1:
				{				
					if(hourlyForecast==null || !hourlyForecast.ready)
					{
						return;
					}
					
					int selection;

					// With no tab highlighted, the last shown index is restored on the choice.
					if((selection=choiceMenu.getSelectedIndex())==-1)
					{
						selection=selectedIndex;
						choiceMenu.setSelection(selection);
					}

					// Rebuilds the panel and rows only when the tab changed, then recalculates the
					// layout because their heights change.
					if(selectedIndex!=selection){
						
						selectedIndex=selection;
						cityMenu.setTexts(hourlyForecast.getHourDetails(selection));
						cityTextPanel.setContent(null,forecastIcons[selection],hourlyForecast.getTemperatureRow(selection));
						recalculateLayout();
					}
					
					choiceMenu.paint(graphics);
					graphics.translate(0,choiceMenu.getHeight());
					cityTextPanel.paint(graphics);
					
					graphics.translate(0,cityTextPanel.getHeight()+2);
					cityMenu.paint(graphics);
					graphics.translate(3,12+cityMenu.getHeight());
					
					footerBlock.paint(graphics);

					return;
				}
				case 2:
				{
					if(dayForecast==null || !dayForecast.ready)
					{
						return;
					}
					
					choiceMenu.paint(graphics);
					graphics.translate(0,choiceMenu.getHeight());
					
					font=BitmapFont.getPlainFont();
					
					
					// Copies the highlighted tab, then wraps its text once per change. Four lines
					// give textHeight 4*17+5 = 73.
					if(choiceMenu.getSelectedIndex()!=-1){
						lastIndexSeen=choiceMenu.getSelectedIndex();
						
						if(selectedIndex!=lastIndexSeen){
							selectedIndex=lastIndexSeen;
							textColumns=contentWidth-6;
							textLines=font.getLineCount(dayForecast.temperatures[lastIndexSeen],textColumns);
							textHeight=textLines*17 +5;
							wrappedText=font.wrapText(dayForecast.temperatures[lastIndexSeen],textColumns);
							recalculateLayout();
						}
					}
					
					// A white band the height of the text goes behind it; the text is drawn 3 in
					// and 5 down.
					graphics.setColor(0xFFFFFF);
					graphics.fillRect(0,0,contentWidth,textHeight);
					font.drawText(graphics,wrappedText,3,5,textColumns,0,false);
					graphics.translate(3,5+textHeight);
					footerBlock.paint(graphics);
					
					return;
				}
				
				case 3:
				{				
					if(dailyForecast==null || !dailyForecast.ready)
					{
						return;
					}
					
					int selection;

					if((selection=choiceMenu.getSelectedIndex())==-1)
					{
						selection=selectedIndex;
						choiceMenu.setSelection(selection);
					}

					if(selectedIndex!=selection){
						
						selectedIndex=selection;
						cityMenu.setTexts(dailyForecast.getDetailRow(selection));
						cityTextPanel.setContent(null,forecastIcons[selection],dailyForecast.getSummaryRow(selection));
						recalculateLayout();
					}
					
					choiceMenu.paint(graphics);
					graphics.translate(0,choiceMenu.getHeight());
					cityTextPanel.paint(graphics);
					
					graphics.translate(0,cityTextPanel.getHeight()+2);
					cityMenu.paint(graphics);
					graphics.translate(3,2+cityMenu.getHeight());
					
					footerBlock.paint(graphics);

					return;
				}
				
				case 4:
				{
					if(detailGrid!=null){
						detailGrid.paint(graphics);
						graphics.translate(0,12+detailGrid.getHeight());
						footerBlock.paint(graphics);
					}
                    // Layout is recalculated on every paint of this mode, table or not.
                    recalculateLayout();
					return;
				}
				
				//Region forecast choice.
				case 5:
				{
					if(regionList==null) return;
					
					if(showRegionList){
						graphics.translate(0,10);
						regionList.paint(graphics);
					} else {
						// The region text is built lazily here. The heading is text 50, " - " and
						// the region name; the body is the regionForecasts entry at the same
						// index.
						int index=regionList.getSelectedIndex();
						
						if(selectedIndex!=index){
							selectedIndex=index;
							detailBlock=new MoreTextItem(new StringBuffer(TextResources.getText(50)).append(" - ").append(regionList.getString(index)).append(BitmapFont.newlineChar).toString(),null,forecastSummary.regionForecasts[index],-1,0,this);
						}
						
						recalculateLayout();
						graphics.translate(0,8); 
						detailBlock.paintText(graphics,false);						
						graphics.translate(0,detailBlock.getHeight());
						itemList.paint(graphics);	
						return;
					}

					// The list view breaks out to the shared recalculateLayout below the switch.
					break;
				}
				

				case 6:
				{
					if(detailGrid==null) return;
					
					detailGrid.paint(graphics);
					break;
					
				}
								
				//Current severe weather warning data.
				case 7:
					// Every mode 7 branch recalculates the layout, before and after drawing.
					recalculateLayout();
					int x=0;
					
					switch(screenState)
                    {
                        case 0:
							
							// Menu view: the summary sits 4 down and the menu 4 below the summary.
							graphics.translate(x,4);
							summaryBlock.paintText(graphics,false);							
							graphics.translate(x,4+summaryBlock.getHeight());
							itemList.paint(graphics);
							
							recalculateLayout();
                            return;

                        case 1:
							
							// Storm view: the name list comes first, then the summary page 5 below
							// it.
							graphics.translate(x,4);
                            detailList.paint(graphics);
							
							graphics.translate(x,5+detailList.getHeight());
                            pageItem.paint(graphics);

							recalculateLayout();
                            return;
                        case 2:
                        case 3:
                        case 4:
                        case 5:	
							
							// Paged text comes first, then the navigation list directly under it.
							pageItem.paint(graphics);							
							graphics.translate(x,pageItem.getHeight());
							itemList.paint(graphics);						
							recalculateLayout();
                            return;
							
                        default:
							
							recalculateLayout();
							return;
                    } 
				default:
					return;
			}
			// Reached by modes 0 and 6 and by the list view of mode 5.
			recalculateLayout();
		} else {
			paintDialog(graphics);
		}
    }
    
	
    //## Basic page events.
	
	//Starts the request that belongs to the current warning state and locks the screen.
	public final void onStart(){
		// State 0 requests the alert message for the location's alertId. States 1 and 2 fetch the
		// story feed again with kind 2 or 0. The new screenState tells onObject how to read the
		// result; other states start nothing.
		switch(screenState){
			case 0:
			{
				setLocked(true);
				alertRequest=new AlertMessage(); 
				int alertId=Application.currentLocation.alertId;
				// The URL joins text resources 3 and 7, then adds the alertId and app query
				// parameters.
				String base=new StringBuffer().append(TextResources.getText(3)).append(TextResources.getText(7)).toString();
				String url=new StringBuffer().append(base).append("?alertId=").append(alertId).append("&app=j2me40").toString();
				try{
					new HttpFetcher().load(url,alertRequest,this);
				} catch(SecurityException e){
					new ActionScreen(Application.currentPage,"You have selected to refuse network access.  This application will not work without network access.  Please change the network settings under phone\u2019s option menu to allow network access for application to run.",4);
				} catch(Exception e){
					onObject(e);
				}
				// State 5 makes onObject read alertRequest when the message arrives.
				screenState=5;
				break;
			}
			case 1:
				setLocked(true);
				screenState=3;
				if(alertFeed==null) alertFeed=new StoryData();
				alertFeed.fetch(this,(byte)2);
				break;
			case 2:
				setLocked(true);
				screenState=4;
				if(alertFeed==null) alertFeed=new StoryData();
				alertFeed.fetch(this,(byte)0);
				break; 
		}
	}

	/*
		Steps back within the screen; returns true when the screen itself is done.
	*/
	public final boolean isClosable(){
		// Scrolling starts from the top for whatever view follows.
		scrollOffset=0;
		boolean result=false;
		switch(mode){
            // From the region text, back returns to the name list and keeps the screen open; from
            // the list, the screen closes.
            case 5:       //Region list.
                     if(!showRegionList){
						showRegionList=true;
						scrollOffset=0;
						caption=TextResources.getText(50);
						items=new Widget[]{regionList};
						regionList.clearHighlight();
						applyState();
						Application.repaintIfStale();
					} else result=true;
                     break;
            case 7:   //Alerts/severe weather list.
			       // While a request is pending, back only unlocks. A tropical feed opened from
			       // the LRS status closes the whole screen; otherwise the screen stays, back in
			       // state 0.
			       if(isLocked()){
					setLocked(false);
					CommandCanvas.showSearchMenu();
					if(openedFromLrs) return true;
					screenState=0;
					return false;
				   }
					// Back from an unlocked mode 7 view: the branch taken depends on the state
					// being left.
					setState(0);
					
					switch(screenState){
						case 3:

							// From paged text in state 3 with active storms, back returns to the
							// storm list as state 1. With no active storms, control falls through
							// to the loadMode check and then to the option menu.
							if(tropicalFeed!=null && tropicalFeed.activeCount>0){
								pageEnd=NetworkItem.seekLine(tropicalFeed.summary,0,4);
								pageItem=new MoreTextItem(tropicalFeed.summary.substring(0,pageEnd),this,true,0);
    							detailList=new NumberedList(null,false,tropicalFeed.names,this);
                                items=new Widget[]{detailList,pageItem};
                                
                                
    							screenState=1;
                                applyState();

								Application.repaintIfStale();

    							return false;
							}							

						case 1:
						case 2:
						case 4:
							// With loadMode 1, back from states 1 to 4 releases the data and
							// closes the screen. With other values it falls through and rebuilds
							// the option menu.
							if(loadMode==1){
								onEnter();
								return true;
							}
						case 5:
							String[] options;
							// Five options when the location has a warning, two otherwise;
							// onSelect tells them apart by itemList.size().
							if(Application.currentLocation.hasAlert){
                                options=new String[]{TextResources.getText(53),TextResources.getText(54),TextResources.getText(55),TextResources.getText(56),TextResources.getText(57)};
							} else {
                                options=new String[]{TextResources.getText(56),TextResources.getText(57)};
                            }
						
							itemList=new NumberedList(null,false,options,this);
							items=new Widget[]{summaryBlock,itemList};
							screenState=0;
                            caption=TextResources.getText(43);
							applyState();
							Application.repaintIfStale();
							break;
						// Back from the option menu (state 0) releases the data and closes the
						// screen.
						default:
							onEnter();
							result=true;
							break;
					}
					break;
		
            default:
				onEnter();
				result=true;
				break;
		}
		return result;
	}
	
	/*
		Handles the selection of a list item.
	*/
	public final void onSelect(int selection){
		// Mode 5 flips between the list and the detail view. Mode 7 acts according to the current
		// screenState.
		switch(mode){
			case 5:       //Region list.
                     // The chosen region stays as regionList's selection, and paintContent reads
                     // it to build detailBlock. The caption is cleared for the detail view.
                     if(showRegionList){
						showRegionList=false;
						scrollOffset=0;
						caption=null;
						items=new Widget[]{itemList};
						applyState();
					} else {
						showRegionList=true;
						scrollOffset=0;
						caption=TextResources.getText(50);
						items=new Widget[]{regionList};
						regionList.clearHighlight();
						applyState();
					}

					Application.repaintIfStale();
                     break;
            case 7:   //Alerts list.
				switch(screenState){
                    case 0:
						
						// The five-option menu maps 0 to the map screen, 1 and 2 to new
						// WeatherScreens in modes 0 and 1, 3 to the tropical feed and 4 to the
						// alert feed. The two-option menu holds only the last two.
						if(itemList.size()>2){
							switch(selection){
								case 0:
                                    Application.setNextPage(new WeatherMapScreen(0));
                                    break;
                                
                                case 1:
                                    Application.setNextPage(new WeatherScreen(0));
                                    break;
                                case 2:
                                    Application.setNextPage(new WeatherScreen(1));
                                    break;

                                case 3:
                                    loadTropicalFeed(false);
                                    
                                    break;
                                case 4:
                                    loadAlertFeed();
                            }
						} else {
							switch(selection){
								case 0: loadTropicalFeed(false); break;
								case 1: loadAlertFeed(); break;
							}
                        }
						
						break;
                    case 1:
                        // The chosen storm index is left in lastSelection for the map screen.
                        lastSelection=selection;
                        Application.setNextPage(new WeatherMapScreen(5));
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
						// These labels must match the ones created in showPage. They are
						// compared by text, so their order in the list does not matter.
						if(itemList.getString(selection).equals("Next")){

							// Next: the old end becomes the start, and the new end is found five
							// lines on. For example, pageStart 0 and pageEnd 120 become 120 and
							// seekLine(text,120,5).
							pageStart=pageEnd;
							pageEnd=NetworkItem.seekLine(contentText,pageEnd,5);
							showPage();
                        } else if(itemList.getString(selection).equals("Previous")){
							// Previous: the old start becomes the end, and the start is sought
							// five lines back from it.
							pageEnd=pageStart;
							pageStart=NetworkItem.seekLine(contentText,pageEnd,-5);
							showPage();
                        } else if(itemList.getString(selection).equals("Done")){
									
                            // Done leaves this page through the application's page sequence.
                            Application.advancePages();
                      }
                      
                      break;
                }
                break;
			}
	
	}
	
	/*
		Clears the previous data and starts the request for the current mode.
	*/
	public final void reset(){
		// Clears the data fields; the widget fields such as choiceMenu and cityMenu are left to be
		// replaced by onObject.
		CommandCanvas.clearCommands();
		// -2 makes the first tab or region seen always trigger a build.
		selectedIndex=-2;
		scrollOffset=0;
        
		monthlyAverages=null;
		forecastIcons=null;
		cityRequest=null;
		cityTextPanel=null;
		hourlyForecast=null;
		dayForecast=null;
        dailyForecast=null;
        monthlyAverages=null;
		forecastSummary=null;
        tropicalFeed=null;
        alertFeed=null;
		
   		switch(mode){
           
            case 0: 		//City data/current conditions.
                            // Mode 0 runs in two steps, conditions first and then the icon image.
                            // pending starts at 2 here, and onObject sets it to 0 before the image
                            // step.
                            setState(2);
							setLocked(true);
                            indeterminate=true;
                            pending=2;
							new CurrentConditions().fetch(this,Application.currentLocation);
                            break;

            
            case 1: 		//Hourly forecast.
                            setState(0);
							setLocked(true);
							
							// The URL joins text 4, the location id and code separated by ':', and
							// query parameters that end with the trimmed unit preference.
							new HourlyForecast().load(new StringBuffer(TextResources.getText(4)).append(Application.currentLocation.locationId).append(":").append(Application.currentLocation.code).append("?app=j2me40&hbhf=12&ut=").append(Preferences.getPreference(0).trim()).toString(),this);
							break; 
            
            case 2:		//Daily forecast.
                            setState(0);
							setLocked(true);
                            dayForecast=new DayForecastRecord();
							dayForecast.load(new StringBuffer(TextResources.getText(4)).append(Application.currentLocation.locationId).append(":").append(Application.currentLocation.code).append("?app=j2me40&dayd=2&ut=").append(Preferences.getPreference(0).trim()).toString(),this);
                            break;
                            							
            case 3:                        //## Daily forecast details.
                            setState(0);
							setLocked(true);
                            new DailyForecast().load(this,Application.currentLocation);
							break;
                            
            case 4:                        //## Daily forecast table.
                            setState(2);
							setLocked(true);
                            new DailyForecast().load(this,Application.currentLocation);
							break;
                                                        
            
            case 5:                 //## Region list.
                            setState(0);
							// Scrolling stays off until onObject has built the region list.
							setLocked(true); scrollable=false;
                            
							new RegionSummary().load(new StringBuffer(TextResources.getText(3)).append(TextResources.getText(5)).append("?app=j2me40").toString(),this); 
                            break;
            
            
            case 6:                 //## 30y avg. data.
                            setState(2);
							setLocked(true);
                            
                            monthlyAverages=new MonthlyAverages();
							// Same location path as the forecast requests, with the mavg parameter
							// set to '*'.
							monthlyAverages.load(new StringBuffer(TextResources.getText(4)).append(Application.currentLocation.locationId).append(":").append(Application.currentLocation.code).append("?app=j2me40&").append("mavg").append("=*&ut=").append(Preferences.getPreference(0).trim()).toString(),this); 
                            break;
            
			case 7:                 //## Severe weather.
                        	    // Mode 7 sends no request at first; it builds the option menu from
                        	    // the location's warning flag and text.
                        	    setState(0);
								showTitle=true;
								scrollable=true;
                                caption=TextResources.getText(52);
			
                                String text=null;
                                boolean goToMessage=false;
								
								String[] options;
								if(Application.currentLocation.hasAlert){
                                    options=new String[]{TextResources.getText(53),TextResources.getText(54),TextResources.getText(55),TextResources.getText(56),TextResources.getText(57)};
                                    goToMessage=true;
                                    text=Application.currentLocation.alertText;
                                } else {
                                    options=new String[]{TextResources.getText(56),TextResources.getText(57)};
                                    text=new StringBuffer().append("There is no Severe Weather Warning currently issued for ").append(Application.currentLocation.displayName).toString();
                                }
								
                                itemList=new NumberedList(null,false,options,this);
								summaryBlock=new MoreTextItem(text,this,goToMessage,1);
								
								// The summary becomes an item only when a warning exists; the
								// items.length==2 checks in the layout code depend on this.
								if(goToMessage){                                    
									items=new Widget[]{summaryBlock,itemList};
                                } else {
                                    items=new Widget[]{itemList};
                                }
                                
								applyState();

								CommandCanvas.showSearchMenu();
                                
                                // With loadMode 2 the screen stays on the option menu. Otherwise
                                // the LRS status decides which feed opens at once.
                                if(loadMode==2){
                                    caption=TextResources.getText(52);
                                    screenState=0;
                                    
                                    break;

                                } else {
                                // With an active LRS status, the matching feed opens at once. The
                                // tropical feed is marked as opened from LRS, so back while it
                                // loads closes the screen.
                                if(Application.lrsStatus.active && Application.lrsStatus.alertType!=null){
                                    if(Application.lrsStatus.alertType.equals("tropical")){
										loadTropicalFeed(true);
									} else {
                                        loadAlertFeed();
                                    }
                                }
                                }
                                break;
			}
		// finished is set last because paintContent draws nothing until it is true.
		System.gc();
		Thread.yield();
		finished=true;

	}
	
	/*
		Releases the data held by the screen.
	*/
    public final void onEnter(){
		// Clearing finished makes paintContent draw the dialog instead of the released widgets.
		// isClosable calls this before it returns true.
		finished=false;
		forecastIcons=null;
		payload=null;
		cityRequest=null;
		cityMenu=null;
        footerBlock=null;
		choiceMenu=null;
		hourlyForecast=null;
		dayForecast=null;
		dailyForecast=null;
		forecastSummary=null;
		itemList=null;
		regionList=null;
		detailGrid=null;
		monthlyAverages=null;
		tropicalFeed=null;
		alertFeed=null;
		detailList=null;
        detailBlock=null;
        summaryBlock=null;
		items=null;
		
		System.gc();
		Thread.yield();
	}
	
	/*
		Receives the result of a request and builds the layout from it.
	*/
	public final synchronized void onObject(Object o){

		// Each case first hands the object to super.onObject. Any exception thrown while building
		// is caught below, and the screen keeps its previous widgets.
		try{		
                
			scrollOffset=0;                 //The y offset of the whole screen.
			switch(mode){
                //## City current conditions.
				case 0: 		
						super.onObject(o);
                        // Second pass of mode 0: o is the downloaded image, or null when there is
                        // no icon URL. The caption is text 45 plus lastUpdated up to its last '/',
                        // so "a/b/c" gives "a/b".
                        if(imageRequested){
                            imageRequested=false;
                            payload=(RawPayload)o;
                            CroppedImage icon=WeatherIconLoader.instance.getIcon(cityRequest.iconCode);
                            cityTextPanel=new InfoCard(payload==null?null:payload.data,icon,cityRequest.getSummary(),this);
                            caption=new StringBuffer().append(TextResources.getText(45)).append(cityRequest.lastUpdated.substring(0,cityRequest.lastUpdated.lastIndexOf('/'))).toString();
                            scrollable=true;
                            payload=null;
                            CommandCanvas.showMainMenu();
                            Application.repaintIfStale();
                        } else {
                            // First pass: store the conditions, build the rows and footer, then
                            // ask for the image.
                            cityRequest=(CurrentConditions)o;
                            
                            if(cityRequest==null || !cityRequest.ready){
                                return;
                            }
						
                            //Fill in the condition panel.
                            cityMenu=
                                new WrappedTextList(
                                    new String[]{
                                        TextResources.getText(171),
                                        TextResources.getText(172),
                                        TextResources.getText(173),
                                        TextResources.getText(174),
                                        TextResources.getText(175),
                                        TextResources.getText(176),
                                        TextResources.getText(177)
                                    },
                                    cityRequest.getDetails(),this
                                );
                                                        
                            footerBlock=new MoreTextItem(null,BitmapFont.getPlainFont(),cityRequest.lastUpdated,contentWidth,0,this);
                            
                            //Load the image.
                            imageRequested=true;
                            
                            String url;
                            // The icon URL keeps everything before the last '/' of iconName and
                            // inserts a fixed directory before the trimmed file name; "dir/x.png"
                            // becomes "dir/j2me/city_dma_large/x.png". The two listed names
                            // request no image.
                            int index=cityRequest.iconName.lastIndexOf('/');
                            String name=cityRequest.iconName.substring(index+1).trim();
                            if(name.equals("000_d_na.png") || name.equals("000_n_na.png")) url=null;
                            else url=new StringBuffer().append(cityRequest.iconName.substring(0,index)).append("/j2me/city_dma_large/").append(name).toString();
                            // With no URL, the method calls itself with null. imageRequested is
                            // already true, so the second pass runs at once and builds a panel
                            // without image data.
                            if(url==null){
                                pending=0;
                                onObject(null);
                            } else {
                                pending=0;
                                setLocked(true);
                                payload=new RawPayload();
                                payload.load(this,url,true);
                            }
                        }
						break;				
                //## Hourly forecast.
                case 1: 
					super.onObject(o);
							
					hourlyForecast=(HourlyForecast)o;
					
					// A failed load unlocks the screen, leaves the page and shows an error alert.
					if(hourlyForecast.error){
						setLocked(false);
						Application.advancePages();
						Application.showAlert(new Alert(null,"Data Not Available.",null,AlertType.ERROR));
						
						return;
					}
					
					if(hourlyForecast==null || !hourlyForecast.ready){
						return ;
                    }
                    
                    // Tabs come from the hour labels. The panel and rows start at index 0, and
                    // paintContent swaps them when another tab is picked.
                    choiceMenu=new HorizontalChoice(hourlyForecast.getHourLabels(),this);
					items=new Widget[]{choiceMenu};
					applyState();
					footerBlock=new MoreTextItem(null,BitmapFont.getPlainFont(),hourlyForecast.lastUpdated,contentWidth,0,this);
					forecastIcons=hourlyForecast.getIcons();
					caption=TextResources.getText(46);
					
					scrollable=true;
					cityMenu=new WrappedTextList(new String[]{TextResources.getText(170),TextResources.getText(173),TextResources.getText(172),TextResources.getText(178),TextResources.getText(176)},hourlyForecast.getHourDetails(0),this);
					cityTextPanel=new InfoCard(null,forecastIcons[0],hourlyForecast.getTemperatureRow(0),this);
                    
					CommandCanvas.showMainMenu();
					Application.repaintIfStale();
					break;
									
            case 2:                 
                //## Daily forecast.
                super.onObject(o);
                caption=TextResources.getText(47);
                scrollable=true;
                
                dayForecast=(DayForecastRecord)o;
				
                if(dayForecast.error){
                    setLocked(false);
                    Application.advancePages();
					Application.showAlert(new Alert(null,"Data Not Available.",null,AlertType.ERROR));
                    return;
                }
                
                
                if(dayForecast==null || !dayForecast.ready) return ;
               
                // With dayOnly the tabs start at tonight. Each of the three tabs indexes
                // dayForecast.temperatures.
                if(dayForecast.dayOnly){
                    choiceMenu=new HorizontalChoice(new String[]{"Tonight","Tom.","Tom. Night"},this); 
                } else {
                    choiceMenu=new HorizontalChoice(new String[]{"Today","Tonight","Tom."},this);
                }
                
                items=new Widget[]{choiceMenu};
                applyState();
                footerBlock=new MoreTextItem(null,BitmapFont.getPlainFont(),dayForecast.updateStamp,contentWidth,0,this);
                CommandCanvas.showMainMenu();
                Application.repaintIfStale();
                break;                

                                
			case 3:		//## Daily forecast details.	
						super.onObject(o);		                      
						dailyForecast=(DailyForecast)o;
						
						if(dailyForecast==null || !dailyForecast.ready) return ;
						
						// Tabs come from the date labels, and the widgets for index 0 are built
						// first, as in mode 1.
						choiceMenu=new HorizontalChoice(dailyForecast.getDateLabels(),this);
						items=new Widget[]{choiceMenu};
						applyState();
						
						footerBlock=new MoreTextItem(null,BitmapFont.getPlainFont(),dailyForecast.lastUpdated,contentWidth,0,this);
						
						forecastIcons=dailyForecast.getIcons();	
						caption=TextResources.getText(48);
						
						cityMenu=new WrappedTextList(new String[]{TextResources.getText(178),TextResources.getText(173),TextResources.getText(176),TextResources.getText(179),TextResources.getText(180)},dailyForecast.getDetailRow(0),this);
						cityTextPanel=new InfoCard(null,forecastIcons[0],dailyForecast.getSummaryRow(0),this);
						
						scrollable=true;
						
						CommandCanvas.showMainMenu();
						Application.repaintIfStale();
						
						break;
			
			case 4:		//## Daily forecast table.
						super.onObject(o);
						caption=TextResources.getText(49);
							
						dailyForecast=(DailyForecast)o;
						if(dailyForecast==null || !dailyForecast.ready) return ;
						
						// A three-column table built from the day headers, with no label row.
						detailGrid=new TextTable(3,null,dailyForecast.getDayHeaders(),this);
						
						footerBlock=new MoreTextItem(null,BitmapFont.getPlainFont(),dailyForecast.lastUpdated,contentWidth,0,this);
						scrollable=true;
						CommandCanvas.showMainMenu();
						
						Application.repaintIfStale();
						
						break;
			
			case 5:
						super.onObject(o);
						caption=TextResources.getText(50);
							
						forecastSummary=(RegionSummary)o;
						
						if(forecastSummary==null || !forecastSummary.ready) return ;
						
						// Both lists are built together; itemList holds only the back entry, text
						// 67.
						regionList=new NumberedList(null,false,forecastSummary.regionNames,this);
						itemList=new NumberedList(null,false,new String[]{TextResources.getText(67)},this);
						
						scrollable=true;
						
						// Keeps whichever view is showing when the data is reloaded.
						if(showRegionList) items=new Widget[]{regionList};
						else items=new Widget[]{itemList};
						
						applyState();
						
						CommandCanvas.showSearchMenu();
						Application.repaintIfStale();
						
						break;
			
			case 6:
						super.onObject(o);
						caption=TextResources.getText(51);
						scrollable=true;
							
						monthlyAverages=(MonthlyAverages)o;
						if(monthlyAverages==null || !monthlyAverages.ready) return ;
						
						// Five columns; the first label is null.
						String[] labels=new String[]{null,TextResources.getText(63),TextResources.getText(64),"Rec. Hi","Rec. Lo"};
						detailGrid=new TextTable(5,labels,monthlyAverages.getRows(),this);
						
						CommandCanvas.showMainMenu();
						
						Application.repaintIfStale();
						
						break;
						
			case 7: 		
                        super.onObject(o);
						
						// The state set before the request tells which object type arrived.
						switch(screenState){
							//Tropical storm feed.
							case 1:
								tropicalFeed=(TropicalInfo)o;
								if(tropicalFeed==null || !tropicalFeed.ready){
									CommandCanvas.showSearchMenu();
									
									return ;
								}
																
								caption=TextResources.getText(56).toUpperCase();

                                // With active storms, the first four lines of the summary go above
                                // the name list and the state stays 1. Otherwise the whole summary
                                // is paged as state 3.
                                if(tropicalFeed.activeCount>0){								
                                    pageEnd=NetworkItem.seekLine(tropicalFeed.summary,0,4);
                                    pageItem=new MoreTextItem(tropicalFeed.summary.substring(0,pageEnd),this,true,0);
	
									detailList=new NumberedList(null,false,tropicalFeed.names,this);
									items=new Widget[]{detailList,pageItem};
                                } else {
									screenState=3;
									detailList=null;
									
									contentText=tropicalFeed.summary;
									showFirstPage();
								}
                                
                                setState(0);
								applyState();
								break;
								
							// State 3 sets the tropical caption, then shares the story-feed
							// handling below; the alert caption is set only for the other states.
							case 3:
								caption=TextResources.getText(56).toUpperCase();
							case 2:
							case 4:
								
								alertFeed=(StoryData)o;
								if(alertFeed==null || !alertFeed.ready){
									CommandCanvas.showSearchMenu();
									
									return ;
                                }
                                
								System.gc();
								
								Thread.yield();
								
								if(screenState!=3) caption=TextResources.getText(57).toUpperCase();

								contentText=alertFeed.text;
								showFirstPage();

                                setState(0);
								applyState();
								
								break;
							
							// The alert message requested in onStart is shown as paged text.
							case 5:
									if(alertRequest==null || !alertRequest.ready){
										CommandCanvas.showSearchMenu();
										
										return ;
									}
                                    

									contentText=alertRequest.text;
									showFirstPage();
									
                                    setState(0);
                                    applyState();
									
									break;
							default: 
								break;
						}
						
                        showTitle=true;
						scrollable=true;
                        
                        CommandCanvas.showSearchMenu();
						Application.repaintIfStale();
						
						break;
                        
			default: break;
			}
		} catch(Exception e){
			//Failures while building the layout are ignored.
		}
	}
    
    //## Helpers.
	private void showFirstPage(){
        // The first page ends five lines in, found with seekLine.
        pageStart=0;
        pageEnd=NetworkItem.seekLine(contentText,0,5);
        showPage();
    }
	
    private void showPage(){
		// Paged text is navigated with the list rather than by scrolling.
		scrollable=false;
        
        scrollOffset=0;
		// pageItem is not put in items; getBodyHeight and paintContent place it above the
		// navigation list.
		pageItem=new MoreTextItem(null,null,contentText.substring(pageStart,pageEnd).trim(),-1,0,this);
		
        // The labels depend on the page position. A single page gets Done only, the first of
        // several gets Next and Done, the last gets Previous and Done, and a middle page gets all
        // three. onSelect compares these exact strings.
        if(pageEnd==contentText.length() && pageStart==0){
            itemList=new NumberedList(null,false,new String[]{"Done"},this);
        } else if(pageEnd==contentText.length()){
            itemList=new NumberedList(null,false,new String[]{"Previous","Done"},this);
        } else if(pageStart==0){
            itemList=new NumberedList(null,false,new String[]{"Next","Done"},this);
        } else {
            itemList=new NumberedList(null,false,new String[]{"Next","Previous","Done"},this);
        }
        
        items=new Widget[]{itemList};
        applyState();
	}
	
	private void loadTropicalFeed(boolean byMode){
		// Records whether the feed was opened from the LRS status. isClosable then closes the
		// whole screen on back while locked.
		this.openedFromLrs=byMode;
        // State 1 makes onObject read the result as a TropicalInfo; the URL joins text resources 3
        // and 9.
        screenState=1;
        setLocked(true);
        
		tropicalFeed=new TropicalInfo();
		tropicalFeed.load(new StringBuffer(TextResources.getText(3)).append(TextResources.getText(9)).append("?app=j2me40").toString(),this);
		
        caption=TextResources.getText(56);
		Application.repaintIfStale();
	}
	
	private void loadAlertFeed(){
		// State 2 makes onObject read a StoryData. Clearing openedFromLrs keeps back-while-locked
		// on the menu instead of closing the screen.
		openedFromLrs=false;
		screenState=2;
        setLocked(true);
        
		alertFeed=new StoryData();
		alertFeed.fetch(this,(byte)1);
		
        caption=TextResources.getText(57);
		Application.repaintIfStale();
	}
	
}

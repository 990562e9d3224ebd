/*
 * Single canvas that paints the current page and maps both keys and soft-key commands onto
 * navigation in Application. The static show*Menu methods first clear the command set, then add
 * the set for one screen type, and set backEnabled whenever a Back or Cancel command is shown.
 * keyPressed and paint both lock on the current page, so key handling never runs during a page's
 * render. lastPaintTime and canRepaint together throttle repaints that follow input.
 */
package TWC;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.ActionScreen;
import unnamed.HttpFetcher;
import unnamed.LocationScreen;
import unnamed.MainMenuScreen;
import unnamed.Preferences;

public final class CommandCanvas extends Canvas implements CommandListener {
	private static Command okCommand = new Command("Ok",Command.OK, 2);
	private static Command backCommand = new Command("Back", Command.BACK , 1);
	private static Command startCommand = new Command("Start", Command.SCREEN , 2);
	private static Command cancelCommand = new Command("Cancel", Command.CANCEL , 2);
	private static Command weatherCommand = new Command("Weather", Command.SCREEN , 2);
	private static Command mapsCommand = new Command("Maps", Command.SCREEN , 2);
	private static Command lifestyleCommand = new Command("Lifestyle", Command.SCREEN , 2);
	private static Command preferencesCommand = new Command("Preferences", Command.SCREEN , 2);
	private static Command newLocationCommand = new Command("New Location", Command.SCREEN , 2);
	private static Command setStartPageCommand = new Command("Set Start Page", Command.SCREEN , 2);
	private static Command helpCommand = new Command("Help", Command.SCREEN , 2);
	private static Command buyCommand = new Command("Buy", Command.SCREEN , 3);
	private static Command exitCommand = new Command("Exit", Command.EXIT , 2);
	private static Command exitAlternateCommand = new Command("Exit", Command.EXIT , 2);
	private static Command mallCommand = new Command("Mall", Command.SCREEN , 3);
	/**
	 * Tick time of the last paint; keys and the start command repaint only when more than 500 ms
	 * have passed since it.
	 */
	public long lastPaintTime = System.currentTimeMillis();
	/**
	 * False only while paint is running, so input doesn't request a repaint during a paint.
	 */
	public static boolean canRepaint = true;
	/**
	 * True only while a Back or Cancel command is on screen; it lets key -8 navigate back.
	 */
	private static boolean backEnabled = false;
	public CommandCanvas() {
		setCommandListener(this);
	} 

	public static void showMallMenu() {
		clearCommands();
		// Exit here asks for confirmation; exitAlternateCommand, used by showExitMenu, shuts down
		// directly.
		Application.canvas.addCommand(exitCommand);
		Application.canvas.addCommand(mallCommand);
	}
	public static void showExitMenu() {
		clearCommands();
		Application.canvas.addCommand(exitAlternateCommand);
	}
	
	public static void showBuyMenu() {
		clearCommands();
		Application.canvas.addCommand(exitCommand);
		Application.canvas.addCommand(buyCommand);
	}

	protected final synchronized void paint(Graphics g){
		if(Application.repaintLocked)
			return;
		// Uses the application's tick time, not the clock, so it matches what keyPressed compares
		// against.
		lastPaintTime = Application.lastTickTime;	
		canRepaint = false;
		try{
		if(Application.currentPage != null){
			synchronized(Application.currentPage){
				Application.currentPage.render(g);
			}}
		// Drops any translation and clip the page left behind, so later drawing starts from the
		// full canvas.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getWidth(), getHeight());
		}catch(Exception ex){}
	        canRepaint = true;
	}

	protected final void keyPressed(final int keyCode) {
		// While the app is in the ready state, the first key press only clears that state and is
		// otherwise ignored.
		if ( Application.isReady() ) {
			Application.resetReady();
			return;
		}
		// -8 and -10 are device-specific key codes
		if(keyCode == -8 && backEnabled){
			HttpFetcher.cancelled = true;
			Application.advancePages();
		} else if ( Application.currentPage != null ) {
			synchronized ( Application.currentPage ) {
				// Key -10 is dropped without reaching the page or the repaint check.
				if ( keyCode == -10 ) {
					return;
				}
				Application.currentPage.handleKey( keyCode );
			}
		}
		if(Application.lastTickTime - lastPaintTime > 500 && canRepaint){
			repaint();
		}
		
	}

	public static void clearCommands(){
		// Resets backEnabled together with the commands, so key -8 stays inactive until a menu
		// adds Back or Cancel again.
		backEnabled = false;
      	Application.canvas.removeCommand(backCommand);
       	Application.canvas.removeCommand(exitCommand);
		Application.canvas.removeCommand(exitAlternateCommand);
	 Application.canvas.removeCommand(cancelCommand);
	Application.canvas.removeCommand(startCommand);
	Application.canvas.removeCommand(okCommand);
	Application.canvas.removeCommand(weatherCommand);
	Application.canvas.removeCommand(mapsCommand);
	Application.canvas.removeCommand(lifestyleCommand);
	Application.canvas.removeCommand(preferencesCommand);
	Application.canvas.removeCommand(newLocationCommand);
	Application.canvas.removeCommand(setStartPageCommand);
	Application.canvas.removeCommand(helpCommand);
	// mallCommand is not in this list.
	Application.canvas.removeCommand(buyCommand);
    }
    
	public static void showMainMenu() {
		clearCommands();
        // Back needs both a page to return to and a current location; otherwise Ok takes its
        // place.
        if ( Application.pageStack.size() > 0 && Application.currentLocation != null ) {
        	backEnabled = true;
            Application.canvas.addCommand(backCommand);
        } else {
            Application.canvas.addCommand(okCommand);
        }
        addLocationCommands();
        Application.canvas.addCommand(exitCommand);
	}
	
	public static void showStartMenu() {
		clearCommands();
        // Unlike the other menus, Back here needs only a non-empty page stack, and Ok is always
        // added.
        if(Application.pageStack.size() > 0) {
			backEnabled = true;
            Application.canvas.addCommand(backCommand);
        }
        Application.canvas.addCommand(okCommand);
        // Adds the location commands inline, without Set Start Page or Help.
        if(Application.currentLocation != null){
        Application.canvas.addCommand(weatherCommand);
        Application.canvas.addCommand(mapsCommand);
        Application.canvas.addCommand(newLocationCommand);
        Application.canvas.addCommand(preferencesCommand);
        Application.canvas.addCommand(lifestyleCommand);
        }
        Application.canvas.addCommand(exitCommand);
	}

	public static void showSearchMenu() {
		clearCommands();
        if ( Application.pageStack.size() > 0 && Application.currentLocation != null ) {
        	backEnabled = true;
            Application.canvas.addCommand(backCommand);
        }

        Application.canvas.addCommand(okCommand);
        addLocationCommands();
        Application.canvas.addCommand(exitCommand);
    }


	public static void showSettingsMenu() {
		clearCommands();
        if ( Application.pageStack.size() > 0 && Application.currentLocation != null ) {
        	backEnabled = true;
            Application.canvas.addCommand(backCommand);
        }
       
        // Leaves out Exit; otherwise the same as showDefaultMenu.
        Application.canvas.addCommand(okCommand);
        addBaseLocationCommands();
       
    }
	
	public static void showDefaultMenu() {
		clearCommands();
        if ( Application.pageStack.size() > 0 && Application.currentLocation != null ) {
        	backEnabled = true;
            Application.canvas.addCommand(backCommand);
        }

        Application.canvas.addCommand(okCommand);
        addBaseLocationCommands();
        Application.canvas.addCommand(exitCommand);
    }


	/**
	 * Set Start Page is added only here, so only the main and search menus offer it; Help is added
	 * whether or not a location is set.
	 */
	private static void addLocationCommands() {
		if(Application.currentLocation != null){
        Application.canvas.addCommand(weatherCommand);
        Application.canvas.addCommand(mapsCommand);
        Application.canvas.addCommand(newLocationCommand);
        Application.canvas.addCommand(preferencesCommand);
        Application.canvas.addCommand(lifestyleCommand);
		Application.canvas.addCommand(setStartPageCommand);
		}
		Application.canvas.addCommand(helpCommand);
    }
	
	
	private static void addBaseLocationCommands() {
		if(Application.currentLocation != null){
        Application.canvas.addCommand(weatherCommand);
        Application.canvas.addCommand(mapsCommand);
        Application.canvas.addCommand(newLocationCommand);
        Application.canvas.addCommand(preferencesCommand);
        Application.canvas.addCommand(lifestyleCommand);
		}
		Application.canvas.addCommand(helpCommand);
    }


	public static void showCancelMenu() {
		clearCommands();
		// Cancel is not offered during startup or after a restore, and the menu is then empty.
		if ( !Application.starting && !Application.restored ) {
			backEnabled = true;
			Application.canvas.addCommand(cancelCommand);
		}
    }



	public final void commandAction(final Command command, final Displayable displayable) {
		if ( command == okCommand ) {
			// Ok is sent to the page as key code 8 through the same path as a hardware key,
			// including the ready check and the page lock.
			keyPressed(8);
		} else if ( command == backCommand ) {
			Application.advancePages();
	    } else if ( command == cancelCommand ) {
			HttpFetcher.cancelled = true;
			// Unlike backCommand, Cancel also sets the fetcher's cancelled flag before going back.
			Application.advancePages();
		} else if(command == weatherCommand){
			// Each section command clears the page stack first, so the new MainMenuScreen has
			// nothing to go back to; the second constructor argument picks the section: 0 weather,
			// 1 maps, 2 lifestyle, 3 preferences, and Help uses 4 without clearing.
			Application.clearPageStack();
			Application.setNextPage(new MainMenuScreen(1, 0));
		} else if(command == mapsCommand){
			Application.clearPageStack();
			Application.setNextPage(new MainMenuScreen(1, 1));
		} else if(command == lifestyleCommand){
			Application.clearPageStack();
			Application.setNextPage(new MainMenuScreen(1, 2));
		} else if(command == preferencesCommand){
			Application.clearPageStack();
			Application.setNextPage(new MainMenuScreen(1, 3));
	    } else if(command == newLocationCommand){
	    	// New Location keeps the page stack and clears Application.checkPending before opening
	    	// the location screen.
	    	Application.checkPending = false;
			Application.setNextPage(new LocationScreen(0, 1));
		} else if(command == setStartPageCommand){
			// The casts keep only the low 8 bits. For example, a mode of 200 is stored as -56.
			final byte[] b = new byte[] {
					(byte)Application.currentPage.getSelection(),
					(byte)Application.currentPage.getMode(),
					(byte)Application.currentPage.getSubIndex()
				};
				// Builds the confirmation text from the page title for these three bytes, with the
				// current page passed as the screen to return to.
				new ActionScreen(Application.currentPage, "Are you sure you want to set"+Application.pageTitle(b, null)+" as your start page?", 1);
		} else if(command == helpCommand){
			Application.setNextPage(new MainMenuScreen(1, 4));
		} else if ( command == exitAlternateCommand ) {
			Application.shutdownMidlet();
		} else if ( command == exitCommand || command.getCommandType() == Command.EXIT ) {
			Application.confirmShutdown();
		} else if ( command == buyCommand ) {
			Application.openUrlAndExit(Application.purchaseUrl);
		} else if ( command == mallCommand ) {
			// Opens the mall link only when an authorization with a URL has been loaded; otherwise
			// the command does nothing.
			if ( MainMenuScreen.authorization != null && MainMenuScreen.authorization.url != null ) {
				Application.openUrlAndExit(MainMenuScreen.authorization.url);
			}
		} else if(command == startCommand){
			// With no saved favorites, the app starts with a new location screen.
			if(!LocationScreen.loadFavorites()){
				Application.setNextPage(new LocationScreen(0));
				}
				else {
				// When the start page is not enabled, the current page must be a MainMenuScreen, or
				// the cast throws.
				if(Preferences.isStartPageEnabled()){
					// With the start page enabled, the current page is entered, set to mode 1 and
					// reset, in that order.
					Application.currentPage.onEnter();
					Application.currentPage.mode = 1;
					Application.currentPage.reset();
				} else {
					((MainMenuScreen)Application.currentPage).openStartPageOrMenu();}
			
		}
			// This repaint check runs only for the Start command.
			if(Application.lastTickTime - lastPaintTime > 500 && canRepaint)
				Application.canvas.repaint();
    }  
	}
	
}

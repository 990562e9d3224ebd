package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	/**
	 * Holds x, y, width, height in that order; subclasses keep all four current.
	 */
	protected int[] bounds;
	protected String label;
	protected ScrollScreen screen;
	protected boolean focused;
	BitmapFont font;
	
	protected Widget(String label,ScrollScreen screen)
	{
		this.focused = false;
		this.label = label;
		this.screen = screen;
		this.font = BitmapFont.getPlainFont();
		this.bounds = new int[]{0,0,0,0};
	}
	

	public final int getWidth()
	{
		return this.bounds[2]; //width
	}
	
	public int getHeight()
	{
		return this.bounds[3]; //height
	}
	
	public final int getX()
	{
		return this.bounds[0];
	}
	public final int getY()
	{
		return this.bounds[1];
	}
	
	public boolean isFocusable()
	{
		return false;
	}
	
	public final boolean isFocused()
	{
		return this.focused;
	}
	
	/**
	 * Does nothing here, so focused stays false unless a subclass sets it.
	 */
	public void setFocused(boolean enabled)
	{
		return;
	}
	
	/**
	 * Title and ticker padding apply to both edges, info and caption only to the top; the
	 * horizontal tests reject a widget wholly left or right of the screen.
	 */
	public boolean fitsWithin(ScrollScreen s,int direction)
	{
		//check if the widget lies within the visible area of the screen
				
		int topPadding = 0,bottomPadding = 0;
		if(s.showTitle) {
				topPadding += 28;
				bottomPadding += 28;
		}
		if(s.showTicker) {
			topPadding += Application.messages.getHeight() + 5;
			bottomPadding += Application.messages.getHeight() + 5;
		}
		if(s.infoText != null) {
			topPadding += s.infoHeight;
		}
		if(s.caption != null) {
			topPadding += s.captionHeight;
		}		
		
		//don't try to move outside the screen (horizontally)
		if(bounds[0] + bounds[2] < 0 )
			return false;
		if(bounds[0] > s.getScreenWidth())
			return false;
		
		//check if needs scrolling 
		//(but don't try to move outside the screen)
		if(this.bounds[1] + s.getBodyHeight() + topPadding < s.getScrollOffset() + bottomPadding) {
			return false;
		}
		if(this.bounds[1] + this.bounds[3] + s.getBodyHeight() + topPadding >
			s.getScrollOffset() + bottomPadding + (s.getScreenHeight() - bottomPadding))
			return false;

		return true;
	}

	/**
	 * Takes the widget's position from the Graphics translation, not from bounds, so the caller
	 * must translate to the widget's top-left first. An edge touching the screen border still
	 * counts as visible.
	 */
	public final boolean isVisible(Graphics g) 
	{
		//if minY or minX terms are > the entire canvas width/height, not visible
		//likewise, if maxY or maxX are < 0, not visible
		int minX = g.getTranslateX();
		int minY = g.getTranslateY();
		
		int maxX = g.getTranslateX()+ this.bounds[2]; //width
		int maxY = g.getTranslateY()+ this.bounds[3]; //height;
		
		if(minX > ScrollScreen.getScreenWidth())
			return false;
		if(minY > ScrollScreen.getScreenHeight())
			return false;
		
		if(maxX < 0)
			return false;
		if(maxY < 0)
			return false;
		
		return true;
	}
	
	
	/***
	 * Render the widget on the graphics object's 'active layer'
	 * @param g An instance of the Graphics object provided by MIDP
	 */
	public abstract void paint(Graphics g);
	
	/**
	 * Counts BitmapFont.newlineChar occurrences plus one: null gives 0, an empty string 1, and a
	 * trailing newline adds an empty last line.
	 */
	protected static int countLines(String text) 
	{
		if(text == null)
			return 0;
		
		int numLines = 1;
		int i = 0; int newlineIndex = 0;
		while((newlineIndex = text.indexOf(BitmapFont.newlineChar, i)) >= 0) {
			i = ++newlineIndex;
			numLines++;
		}
		return numLines;
	}
	
	
	/** 
	 * Implement standard widget key behaviors
	 * @return true if the keypress was handled
	 */
	public boolean handleKey(int keyCode)
	{
		return false; //didn't handle keypress
	}
}

package unnamed;

import TWC.Application;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberedList extends ChoiceList 
{
	/**
	 * One label per item, in the same order: numbered items read "1", "2", …, hotkey items keep
	 * "0", "*" or "#".
	 */
	private Vector labels;
	private boolean hotkeysEnabled = false;
	private int hotkeyCount = 0;
	
	public NumberedList(String label,boolean singleSelection,
			String[] items,ScrollScreen s)
	{
		// 19 matches the 19 px button that paint draws.
		super(label,singleSelection,items,19,s);
		this.initLabels();
	}
	
	public final int append(String label, Image icon) 
	{
		super.append(label, icon);
		// Without hotkeys every label is its position plus one, so a full rebuild is enough.
		if(this.hotkeysEnabled)
			this.updateLabels(true, this.itemCount - 1, null);
		else
			this.initLabels();
		return this.itemCount - 1;
	}
	
	public final void insert(int index,String label,Image image)
	{
		//regular insert
		super.insert(index, label, image);

		//update label list
		if(this.hotkeysEnabled)
			this.updateLabels(true,index,null);
		else
			this.initLabels();
	}
	
	/**
	 * Insert an item into the list with a custom label (e.g., *, #, 0)
	 * @param hotkey
	 */
	public final void insertWithHotkey(int index,String label, String hotkey)
	{
		// A null hotkey throws NullPointerException here.
		if(!(hotkey.equals("0") || hotkey.equals("*") || hotkey.equals("#")))
			throw new IllegalArgumentException(
				"Incorrect use of insert() method: only standard hotkeys (0, * or #) should be provided.");
		//regular insert
		if(!this.hotkeysEnabled)
			this.hotkeysEnabled = true;
		
		super.insert(index,label,null);
		
		//update label list
		this.updateLabels(true,index,hotkey);
	}
	
	public final void delete(int index)
	{
		if(this.itemCount == 0)
			return;
		
		super.delete(index);
		
		//update label list
		if(this.hotkeysEnabled) {
			// labels still holds the old entries here, so elementAt(index) is the deleted item's
			// label.
			if(				//is the deleted item keyed?
				this.labels.elementAt(index).equals("0") ||
				this.labels.elementAt(index).equals("*") ||
				this.labels.elementAt(index).equals("#") )
					this.updateLabels(false, index, (String)this.labels.elementAt(index));
			else
				this.updateLabels(false,index,null);
		} else
			this.initLabels();

	}
	
	/**
	 * Only selecting is handled: false changes nothing, and other items' flags stay set.
	 */
	public final void setSelectedIndex(int index, boolean selected)
	{
		if(selected) {
			this.selectedFlags[index] = true;
			this.focusedIndex = this.selectedIndex = index;
		}
	}
	
	//return false if item is not on screen
	public final boolean fitsWithin(ScrollScreen s,int direction)
	{
		//hotkeyed choices ('1'-'9', '*', '#') always fit, so they won't scroll
		if((direction >= Canvas.KEY_NUM1 && direction <= Canvas.KEY_NUM9) || direction == Canvas.KEY_STAR || direction == Canvas.KEY_POUND)
			return true;

		//Checks if the item button is on-screen to be focused	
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

		//figure out focusedIndex +/- 1
		int newFocusedIndex = this.focusedIndex;
		
		// UP moves to the previous item and DOWN to the next, stopping at the ends; any other key
		// measures the current item.
		int translatedDirection = ScrollScreen.translateKey(direction);
		if(translatedDirection == Canvas.UP) {
			if(newFocusedIndex > 0) {
				newFocusedIndex--;
			}
		} else if(translatedDirection == Canvas.DOWN) {
			if(newFocusedIndex < this.itemCount - 1) {
				newFocusedIndex++;
			}
		}
		
		//1. Position the button 
		int tmpY = 0; //position *within* the container in which the widgets render themselves
		
		//move down past the list label
		if(this.label != null) {
			// Item offset within the list: label height + 8, then each earlier item's height + 4,
			// the same spacing paint uses.
			tmpY += this.labelHeight + 3 + 5;
		}
			
		//move down past the preceding items
		for(int i = 0; i < newFocusedIndex; i++) {
			tmpY += this.itemHeights[i] + 3 + 1;
		} 
			
		int itemHeight = this.itemHeights[newFocusedIndex]; //get height of selected button
				
		//now, check if the item is on the current visible portion of the screen

		//Add heights of the screen's items before the focused one
		int heightPreSiblings = 0;
		// Adds the heights of the screen's widgets above this list, giving its y in the scroll
		// body.
		for(int i = 0; i < s.focusIndex; i++) 
				heightPreSiblings += s.items[i].getHeight();
		

		if(heightPreSiblings + tmpY + s.getBodyHeight() + topPadding < s.getScrollOffset() + bottomPadding) {
			return false;
		}
		if(heightPreSiblings + tmpY + itemHeight + s.getBodyHeight() + topPadding >
			s.getScrollOffset() + bottomPadding + (s.getScreenHeight() - bottomPadding))
			return false;

		return true;
	}
	
	public final void paint(Graphics g)
	{	
		
		super.paint(g);
		
		
		// Draw the item choices (buttons and labels)
		
		int yCursor = 0;
		BitmapFont font = BitmapFont.getPlainFont();
		
		final int translateX = g.getTranslateX(), translateY = g.getTranslateY();
		final int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(),
			clipHeight = g.getClipHeight();
		
		for(int i = 0; i < this.itemCount; i++) {
			
			// A failing item is logged and skipped; yCursor still advances, so later items keep
			// their place.
			try {
				int textX = 0, textY = 0;
				
				g.setColor(0); //really, btnLabelColor

				// '*' and '#' use the small font, which is reset to plain after each item.
				if(((String)this.labels.elementAt(i)).equals("*") || ((String)this.labels.elementAt(i)).equals("#"))
					font = BitmapFont.getSmallFont();
				
				//defeat the clip rect
				g.setClip(clipX,clipY,clipWidth,clipHeight);
												
				textX = 1 + this.textOffset;
				textY = yCursor;
				g.translate(textX,textY);
				
				boolean isVisible = this.isItemVisible(g,i, textX);
				
				//reset Canvas translation
				g.translate(-textX, -textY);
				if(isVisible) {
					//the *button* is drawn the same regardless of selection state
					int btnX = 0;
					int btnY = yCursor;
					boolean itemFocused = i == this.focusedIndex && this.isFocused();
					
					//check if this item is focused and focus flag is true and paint accordingly
					if(itemFocused) {
						g.setColor(0x004085); //current border color
						g.setClip(0, btnY, 19, 19);
						g.drawRect(0, btnY, 19, 19);
						g.setColor(0xFDEF84); //current highlighted background color
						g.setClip(btnX + 1, btnY + 1, 19, 19);
						g.fillRect(btnX + 1, btnY + 1, 19 - 2, 19 - 2);
						g.setColor(0x004085); //current shading/shadow color
						g.drawLine(btnX + -1,btnY + 19-1, btnX + 18, btnY + 19-1);
						g.drawLine(btnX + 18,btnY + 1, btnX + 18,btnY + 19-1-1);
						btnY++; //draw the text one pixel lower
						g.setColor(0);
					} else {
						//draw whited out button back
						g.setColor(0xFFFFFF); //white
						g.setClip(btnX, yCursor, 19, 19);
						g.fillRect(btnX, yCursor, 19, 19);
						g.setColor(0);
						btnY++; //draw the text one pixel lower (preserve alignment)
					}
					
					g.setClip(clipX,clipY,clipWidth,clipHeight);
					
					//draw text centered horizontally and vertically within button 
					font.drawString(g,(String)this.labels.elementAt(i),
						9 + 1 - font.stringWidth((String)this.labels.elementAt(i))/2,
						9 - font.getLineHeight()/2 + btnY, 19,0);
					
					int itemX = 1 + this.textOffset;
					int itemY = btnY - 1;
									
					this.drawItemAt(g,font,i,itemX,itemY,itemFocused);
				}
				
			} catch(Throwable t) {
				t.printStackTrace();
			}
			
			font = BitmapFont.getPlainFont(); //restore default, as necessary
			
			//add in borders etc.
			yCursor += this.itemHeights[i] + 3 + 1;
		}
	}
	
	private void initLabels()
	{
		this.labels = new Vector(this.itemCount);
		for(int i = 0; i < this.itemCount; i++) 
			this.labels.addElement(Integer.toString(i + 1));
		
	}
	
	/**
	 * Runs after the superclass insert or delete, so itemCount already counts the change. A custom
	 * label is inserted or removed in place; otherwise labels are rebuilt with j counting only
	 * numbered items, e.g. inserting a numbered item at 1 into [1, *, 2] gives [1, 2, *, 3], and
	 * deleting it again gives [1, *, 2].
	 */
	private void updateLabels(boolean insert,int index, String customLabel)
	{
		String[] newLabels = new String[this.itemCount];//used to create a new label vector
		if(customLabel != null) { //not a numbered item
			if(insert) {
				this.labels.insertElementAt(customLabel, index);
				this.hotkeyCount++;
			} else { //DELETE ONLY
				this.labels.removeElementAt(index);
				// Once the last hotkey item is gone, later changes fall back to full renumbering
				// in initLabels.
				if(--this.hotkeyCount == 0)//no regular hotkeys left
					this.hotkeysEnabled = false;
			}
		} else {
			int i = 0, j = 1; //autolabel "counters"
		
			//update the pre-insertion/deletion index labels
			while(i < index) {
				//is the item a numbered item?
				if( !(
					this.labels.elementAt(i).equals("0") ||
					this.labels.elementAt(i).equals("*") ||
					this.labels.elementAt(i).equals("#")) )
						j++;
				newLabels[i] = (String)this.labels.elementAt(i);
				i++;
			}
					
			//label the inserted item, or skip the deleted one
			if(insert)
				newLabels[i] = Integer.toString(j++);
			else 
				i++;
			
			//update post-insertion indexes or continue updating, if delete
			for( int count = this.labels.size(); i < count; i++) {
				if( !(
					this.labels.elementAt(i).equals("0") ||
					this.labels.elementAt(i).equals("*") ||
					this.labels.elementAt(i).equals("#")) )
					{
					if(insert) {
						newLabels[i+1] = Integer.toString(j++);
					} else { //must subtract rather than add to index array
						newLabels[i-1] = Integer.toString(j++);
					}
				}
				else //"copy" the keyed label unchanged 
					if(insert) {
						newLabels[i+1] = (String)this.labels.elementAt(i);
					} else {  //DELETE (must subtract rather than add to index array)
						newLabels[i-1] = (String)this.labels.elementAt(i);
					}
			}
			
			//copy over the new labels
			this.labels = new Vector(this.itemCount);
			for( int count = this.itemCount, k = 0; k < count; k++) {
				this.labels.addElement(newLabels[k]);
			}		
		}
	}
	
	
	
	public final boolean selectFocused()
	{
		if(this.focusedIndex < 0)
			return false;
		
		// selectedIndex is set before the screen is told, so onSelect sees the new choice.
		super.selectedIndex = this.focusedIndex;
		Application.repaintIfStale();
		
		this.screen.onSelect(this.selectedIndex);
		return true;
	}
	
	public final boolean handleKey(int keyCode)
	{
		boolean buttonPressed = false;
		
		//handle hotkeys ('1'-'9', '*', '#') prior to default button events
		if( (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			
			// Only single-character labels can match, so items numbered 10 or higher have no
			// hotkey. A key with no matching label returns false without reaching the superclass.
			// Key '0' is outside the hotkey range and goes to super.handleKey.
			int index;
			 //using context of list of labels
			if( (index = this.labels.indexOf(String.valueOf((char)keyCode))) != -1) {
				//transfer focus to selected item and call its button handler
				this.focusedIndex = index;
				buttonPressed = this.selectFocused();
			} 
		} else {
			//handle other keys in the regular way (e.g. up, down)
			buttonPressed = super.handleKey(keyCode);
		}
		return buttonPressed;
	}
}

/*
 * Keeps a list of strings with parallel arrays for wrapped text, pixel heights and selection
 * flags, and tracks one selected and one focused position. layoutItems turns the items into a
 * total widget height in bounds, and append, insert, delete and set mark the list dirty so paint
 * lays it out again before drawing. paint fills the background, draws the optional label and
 * leaves the origin moved below it; drawItem and drawItemAt paint a single item box with its text.
 * Key presses move focus up or down, and fire hands the focused item to selectFocused, which
 * notifies the screen.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List widget behind the Choice interface; selectedIndex and focusedIndex use -1 for none, and a
 * list built without items starts empty.
 */
public class ChoiceList extends Widget implements Choice 
{
  
  /**
   * Copied on every change, so its length always equals itemCount.
   */
  protected String[] items;
  /**
   * Item text with line breaks added for the current width; rebuilt only by layoutItems.
   */
  private String[] wrappedItems;
  
  protected int[] itemHeights;
  
  /**
   * Parallel to items; each setter clears the flag at selectedIndex before raising another.
   */
  protected boolean[] selectedFlags;
  private boolean highlighted = false;
  
  protected int labelHeight = 0;
  
  // how far from the border to draw the text
  protected int textOffset;
  
  protected int itemCount;
  protected int selectedIndex;
  protected int focusedIndex;
  
  /**
   * Set by append, insert, delete and set; paint lays the items out again while it is true.
   */
  private boolean dirty = false;
  
  //
  // PUBLIC METHODS
  //
  
  protected ChoiceList(String label, boolean highlighted, String[] items, int textOffset, ScrollScreen screen)
  {
    super(label,screen);
    
    this.label = label;
    this.highlighted = highlighted;
    this.textOffset = textOffset+3;
    
    // Built without items, the list starts empty, so append and insert can grow it.
    if (items == null) 
    {
      items = new String[0];
    }
    itemCount = items.length;
    this.items = new String[itemCount];
    System.arraycopy(items, 0, this.items, 0, itemCount);
    selectedFlags = new boolean[itemCount];
    
    // Needs the screen stored by the super constructor, so it must follow that call.
    layoutItems(this.screen.getInnerWidth());
    
    focusedIndex = -1;
    selectedIndex = -1;
  }
  
  public final void selectFirst()
  {
    focusedIndex = 0;
    selectedIndex = 0;
  }
  
  public final void clearHighlight()
  {
    highlighted = true;
    focusedIndex = -1;
    selectedIndex = -1;
  }
  
  /**
   * Sets bounds[2] to w and adds up bounds[3]. Example with no label, two items and countLines
   * giving 1 each at line height 15: each item is (15+2)*1+2 = 19, so the height is 3 + (19+3)*2 +
   * 2 = 49.
   */
  protected void layoutItems(int w) 
  {
    wrappedItems = new String[itemCount];
    itemHeights = new int[itemCount];
    
    bounds[2] = w;
    bounds[3] = 0;
    
    if (label != null) 
    {
      BitmapFont menuFont = BitmapFont.getInstance(11, Font.STYLE_BOLD);

      // Label lines use the bold font, each 2 px taller than its line height; two lines at 15 give
      // 34, plus a 3 px gap.
      labelHeight = (menuFont.getLineHeight() + 2) * menuFont.getLineCount(label, bounds[2]);
      bounds[3] += labelHeight + 3;
    }
    
    bounds[3] += 3;
    
    for (int i = 0; i < itemCount; i++) 
    {
      // get the wrapped text so it'll fit in the container
      wrappedItems[i] = font.wrapText(items[i], bounds[2] - textOffset - 4);
      // get the item's height
      itemHeights[i] = ((font.getLineHeight() + 2) * countLines(wrappedItems[i]))+2;
      bounds[3] += itemHeights[i] + 3;
    }
    
    // One extra pixel per item on top of the gaps added in the loop.
    bounds[3] += itemCount;
  }
  
  public int getSelectedIndex() 
  {
    return selectedIndex;
  }
  
  public void deleteAll() 
  {
    
  }
  
  public int getFitPolicy()
  {
    return 0;
  }
  
  public Font getFont(int elementNum) 
  {
    return null;
  }
  
  public void setFitPolicy(int fitPolicy) 
  {
    
  }
  
  public void setFont(int elementNum, Font font) 
  {
    
  }
  
  public int size() 
  {
    return itemCount;
  }
  
  /**
   * Only a request to select an unselected item does anything; passing false is ignored. Selecting
   * also moves focus to that item.
   */
  public void setSelectedIndex(int elementNum, boolean selected)
  {
    if (selected)
    {
      if (!selectedFlags[elementNum]) 
      {
        if (selectedIndex != -1) 
        {
          selectedFlags[selectedIndex] = false;
        }
        
        selectedFlags[elementNum] = true;
        focusedIndex = elementNum;
        selectedIndex = elementNum;
      }
    }
  }
  
  /**
   * The image is ignored; the new item starts unselected, takes focus, and its index is returned.
   */
  public int append(String stringPart, Image imagePart) 
  {
    String [] newItems = new String[itemCount+1];
    System.arraycopy(items, 0, newItems, 0, itemCount);
    items = newItems;
    items[itemCount] = stringPart;
    
    boolean [] newFlags = new boolean[itemCount+1];
    System.arraycopy(selectedFlags, 0, newFlags, 0, itemCount);
    selectedFlags = newFlags;
    selectedFlags[itemCount] = false;
    
    itemCount++;
    dirty = true;
    
    focusedIndex = itemCount - 1;
    
    return focusedIndex;
  }
  
  public void insert(int elementNum, String stringPart, Image imagePart) 
  {
    // Inserting at or before the selected position pushes that item down one slot.
    if (selectedIndex >= elementNum) 
    {
      selectedIndex++;
    }
    
    // Focus jumps to the inserted position only when it was above the first item.
    if (focusedIndex > 0) 
    {
      focusedIndex = elementNum;
    }
    
    itemCount++;
    
    String [] newItems = new String[itemCount];
    System.arraycopy(items, 0, newItems, 0, elementNum);
    // The count uses itemCount after the increment: with 3 items and an insert at 1, itemCount is
    // 4 and 4-1-1 = 2 items move from index 1 to index 2.
    System.arraycopy(items, elementNum,  newItems, elementNum+1, itemCount-elementNum-1);
    items = newItems;
    items[elementNum] = stringPart;
    
    boolean [] newFlags = new boolean[itemCount];
    System.arraycopy(selectedFlags, 0, newFlags, 0, elementNum);
    System.arraycopy(selectedFlags, elementNum, newFlags, elementNum+1, itemCount-elementNum-1);
    selectedFlags = newFlags;
    selectedFlags[elementNum] = false;
    
    dirty = true;
  }
  
  public void delete(int elementNum) 
  {
    if (itemCount == 0) 
    {
      return;
    }
    
    // A removed focused or selected item sends that index back to 0; a selection below the removed
    // one moves up by one.
    if (elementNum == focusedIndex) 
    {
      focusedIndex = 0;
    }
    
    if (elementNum == selectedIndex) 
    {
      selectedIndex = 0;
    }
    else if (elementNum < selectedIndex)
    {
      selectedIndex--;
    }
    
    itemCount--;
    
    String [] newItems = new String[itemCount];
    System.arraycopy(items, 0, newItems, 0, elementNum);
    // itemCount is already reduced: deleting index 1 of 4 leaves 3, so 3-1 = 2 items move from
    // index 2 to index 1.
    System.arraycopy(items, elementNum+1,  newItems, elementNum, itemCount-elementNum);
    items = newItems;
    
    boolean [] newFlags = new boolean[itemCount];
    System.arraycopy(selectedFlags, 0, newFlags, 0, elementNum);
    System.arraycopy(selectedFlags, elementNum+1, newFlags, elementNum, itemCount-elementNum);
    selectedFlags = newFlags;
    
    dirty = true;
  }
  
  public void set(int elementNum, String stringPart, Image imagePart) 
  {
    items[elementNum] = stringPart;
    dirty = true;
  }
  
  public boolean isSelected(int elementNum) 
  {
    return selectedFlags[elementNum];
  }
  
  /**
   * The caller's array must hold at least itemCount entries; the return value is the number of
   * selected items.
   */
  public int getSelectedFlags(boolean [] selectedArray_return)
  {
    System.arraycopy(selectedFlags, 0, selectedArray_return, 0, itemCount);
    
    int count = 0;
    for (int i = 0; i < itemCount; i++) 
    {
      if (selectedFlags[i])
      {
        count++;
      }
    }
    
    return count;
  }
  
  public void setSelectedFlags(boolean [] selectedArray) {
    if (selectedArray == null) {
      throw new NullPointerException("Boolean array passed in is NULL.");
    } else if (selectedArray.length < itemCount) {
      throw new IllegalArgumentException("Boolean array passed in is shorter than number of elements in the Choices.");
    }
    
    // Only the first true entry is used; with none true, item 0 becomes the selection.
    boolean found = false;
    for (int i = 0; i < itemCount; i++) {
      if (selectedArray[i]) {
        found = true;
        if (!selectedFlags[i]) {
          if (selectedIndex != -1) selectedFlags[selectedIndex] = false;
          selectedFlags[i] = true;
          selectedIndex = i;
        }
        break;
      }
    }
    if (!found) {
      if (selectedIndex != -1) selectedFlags[selectedIndex] = false;
      selectedFlags[0] = true;
      selectedIndex = 0;
    }
  }
  
  public String getString(int elementNum) 
  {
    return (items[elementNum]);
  }
  
  public Image getImage(int elementNum) 
  {
    return null;
  }
  
  /**
   * Returns early when not visible. Drawing after this call lands below the label, since the
   * translation is left in place.
   */
  public void paint(Graphics gr) 
  {
    if(!isVisible(gr)) return;
    
    if (dirty) 
    {
      layoutItems(screen.isScrollable() ? screen.getLayoutWidth() : screen.getInnerWidth());
    }
    
    // Screen width less 3 px on each side; used for the clip and the highlight bar.
    int totalWidth = screen.width - 3 - 3;
    
    gr.clipRect(0,0,totalWidth,bounds[3]);
    
    gr.setColor(0xbbdaf6);
    gr.fillRect(0,0,bounds[2],bounds[3]);
    
    // draw the label, if available
    if ( label != null)
    {
      int startY = labelHeight+3;
      
      BitmapFont menuFont = BitmapFont.getInstance(11, Font.STYLE_BOLD);
      
      if (highlighted) 
      {
        // draw highlight bar
        gr.setColor(0xffffff);
        gr.fillRect(0,0,totalWidth,startY);
        
        menuFont.drawString(gr,label,0, 3,totalWidth,Graphics.HCENTER);
        // A highlighted label gets 5 px more space before the items.
        startY+=5;
      } 
      else
      {
        menuFont.drawString(gr,label,0, 3,bounds[2],0);
      }
      
      gr.translate(0,startY);
    }
  }
  
  public boolean handleKey(int keyCode) 
  {
    int command = -1;
    boolean handled = false;
    
    // number, star and pound keys are not translated to game actions
    if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR)
    {
      // Any other key becomes a game action, so arrow and fire presses map to UP, DOWN and FIRE.
      command = ScrollScreen.translateKey(keyCode);
    }
    
    switch (command) 
    {        
      case Canvas.UP:
      
        // At the first or last item the key stays unhandled and focus does not move.
        if (focusedIndex > 0)
        {
          focusedIndex--;
          
          Application.repaintIfStale();
          handled = true;
        }
        break;
        
      case Canvas.DOWN:
      
        if (focusedIndex < itemCount-1)
        {
          focusedIndex++;
          
          Application.repaintIfStale();
          handled = true;
        }
        break;
        
      case Canvas.FIRE:
      
        handled = selectFocused();
        break;
    }
    
    return handled;
  }
  
  /**
   * Does nothing when nothing is focused or the focused item is already selected; otherwise moves
   * the single selection, tells the screen its index and asks for a repaint.
   */
  public boolean selectFocused()
  {
    if (focusedIndex >= 0 &&  selectedIndex != focusedIndex) 
    {
      if (selectedIndex != -1) selectedFlags[selectedIndex] = false;
      selectedFlags[focusedIndex] = true;
      selectedIndex = focusedIndex;
      
      screen.onSelect(selectedIndex);

      Application.repaintIfStale();
      return true;
    }
    return false;
  }
  
  /**
   * Tests the item's box at the current origin against the clip, so the origin must already be
   * moved to the item's top left.
   */
  public final boolean isItemVisible(Graphics gr, int i, int offset)
  {
      if ((0) > gr.getClipX()+gr.getClipWidth()) return false;
      if ((0) > gr.getClipY()+gr.getClipHeight()) return false;
      if ((bounds[2] - offset) < (gr.getClipX())) return false;
      if ((itemHeights[i]) < (gr.getClipY())) return false;

      return true;
  }
  
  /**
   * Draws at the current origin: a selected item gets a yellow fill, a blue border and extra lines
   * along its bottom and right edges; others get a white fill.
   */
  protected final void drawItem(Graphics gr, BitmapFont f, int i, int offset, boolean selected)
  {
    int itemX = 0;
    int itemY = 0;
    
    if (selected)
    {
      gr.setColor(0xfdef84);
      gr.fillRect(itemX+1, itemY+1, bounds[2]-offset-2, itemHeights[i]-2);
      
      gr.setColor(0x004085);
      gr.drawRect(itemX, itemY, bounds[2]-offset-1, itemHeights[i]-1);
      gr.drawLine(itemX+1, itemY+itemHeights[i], bounds[2]-offset, itemY+itemHeights[i]);
      gr.drawLine(itemX+bounds[2]-offset, itemY+1, itemX+bounds[2]-offset, itemY + itemHeights[i]);
    } 
    else
    {
      gr.setColor(0xffffff);
      gr.fillRect(itemX, itemY, bounds[2]-offset, itemHeights[i]);
    }
    
    gr.setColor(0x000000);
    f.drawString(gr, items[i], itemX + 3, itemY + 2, bounds[2] - textOffset - 4, 0);
  }
  
  /**
   * Replaces the caller's clip with the item's box before each fill and leaves that clip set on
   * return.
   */
  protected final void drawItemAt(Graphics gr, BitmapFont f, int i, int itemX, int itemY, boolean selected)
  {
    if (selected) 
    {
      gr.setColor(0xfdef84);
      gr.setClip(itemX+1, itemY+1, bounds[2]-2 -itemX, itemHeights[i]-2);
      gr.fillRect(itemX+1, itemY+1, bounds[2]-2 -itemX, itemHeights[i]-2);
      
      gr.setColor(0x004085);
      gr.setClip(itemX, itemY, bounds[2] - itemX, itemHeights[i]);
      gr.drawRect(itemX, itemY, bounds[2]-1 -itemX, itemHeights[i]-1);
      gr.drawLine(itemX, itemHeights[i]+itemY-1, (bounds[2]+itemX), itemHeights[i]+itemY-1);
      gr.drawLine(bounds[2]+itemX-1, itemY+1-1, bounds[2]+itemX, itemHeights[i]+itemY);
      
    } 
    else
    {
      gr.setColor(0xffffff);
      gr.setClip(itemX,itemY,bounds[2] - itemX,itemHeights[i]);
      gr.fillRect(itemX, itemY, bounds[2]-itemX, itemHeights[i]);
    }
    
    gr.setColor(0);
    f.drawString(gr, items[i], itemX + 3, itemY + 2, bounds[2] - textOffset - 4, 0);
  }
  
  // 
  // METHODS FOR WIDGET
  //
  
  public final void setFocused(boolean focus)
  {
    super.focused = focus;
    
    // Gaining focus with nothing focused puts focus and selection on the first item.
    if (focusedIndex < 0 && super.focused)
    {
      selectedIndex = 0;
      focusedIndex = 0;
    }
    
    // clear the selection when focus is lost
    if (!super.focused)
    {
      selectedIndex = -1;
      focusedIndex = -1;
    }
  }
  
  public boolean isFocusable() 
  {
    return true;
  }
  
}

/*
 * Choice list whose selection moves with LEFT and RIGHT keys, wrapping at both ends. topIndex
 * marks the first of pageSize visible rows and follows the selection. Subclasses set pageSize and
 * the layout fields. Every move keeps focusedIndex and selectedIndex equal and asks for a repaint.
 */
package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Canvas;

public abstract class ScrollMenu extends ChoiceList
{
    protected int rowHeight;
    protected int columnWidth;
    protected int topIndex;
    protected int pageSize;
    protected int marginX;
    protected int marginY;
    protected int lineSpacing;
    protected int selectedRow;
    
    public ScrollMenu(final String label, final boolean highlighted, final String[] items, final ScrollScreen scrollScreen) {
        super(null, false, items, 0, scrollScreen);
        this.topIndex = 0;
    }
    
    /**
     * Only RIGHT and LEFT are handled; every other key returns false so the caller can use it.
     */
    public final boolean handleKey(final int keyCode) {
        boolean handled = false;
        switch (ScrollScreen.translateKey(keyCode)) {
            case Canvas.RIGHT: {
                handled = this.moveDown();
                break;
            }
            case Canvas.LEFT: {
                handled = this.moveUp();
                break;
            }
        }
        return handled;
    }
    
    /**
     * Example with 5 items and pageSize 3: going from 2 to 3 gives 3 > 0 + 2, so topIndex becomes
     * 1. From 4 the selection wraps to 0 and topIndex resets to 0.
     */
    public boolean moveDown() {
        if (super.focusedIndex > super.itemCount - 1) {
            return false;
        }
        if (super.focusedIndex == super.itemCount - 1) {
            this.topIndex = (super.focusedIndex = 0);
        }
        else {
            ++super.focusedIndex;
        }
        super.selectedIndex = super.focusedIndex;
        if (super.selectedIndex > this.topIndex + this.pageSize - 1) {
            ++this.topIndex;
        }
        Application.repaintIfStale();
        return true;
    }
    
    /**
     * topIndex is left unchanged, so the window may not contain index.
     */
    public final void setSelection(final int index) {
        super.focusedIndex = index;
        super.selectedIndex = index;
    }
    
    /**
     * Example with 5 items and pageSize 3: from 0 the selection wraps to 4 with topIndex 5 - 3 =
     * 2. Moving above topIndex pulls the window up to the selection.
     */
    public boolean moveUp() {
        if (super.focusedIndex < 0) {
            return false;
        }
        if (super.focusedIndex == 0) {
            super.focusedIndex = super.itemCount - 1;
            this.topIndex = super.itemCount - this.pageSize;
        }
        else {
            --super.focusedIndex;
        }
        super.selectedIndex = super.focusedIndex;
        if (super.selectedIndex < this.topIndex) {
            this.topIndex = super.selectedIndex;
        }
        Application.repaintIfStale();
        return true;
    }
}

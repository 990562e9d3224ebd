package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import TWC.StringUtil;

public final class InfoCard extends Widget 
{
	private String[] lines;
	private EncodedImage icon;
	private CroppedImage badge;
	
	private int labelOffset;
	private int rowsHeight; //hold total height of the 2 main "rows"
	private int numLines1, numLines2, numLines3; //store number of lines in each row for paint()
	
	
	public InfoCard(EncodedImage icon, CroppedImage badge,
		String[] lines, ScrollScreen s)
	{
		super(null,s); //label not apt
		this.lines = null; //hold the card lines
		this.icon = null; //store the encoded image to draw
		this.badge = null;
				
		this.setContent(icon,badge,lines);
	}
	
	/**
	 * A null argument keeps the current icon, badge or lines, so a value once set can't be cleared
	 * here. Lines needs at least three entries, which paint and updateLayout read by index.
	 */
	public final void setContent(EncodedImage icon,CroppedImage badge,
		String[] lines)
	{
		if(icon != null)
			this.icon = icon;
				
		if(badge != null)
			this.badge = badge;
		
		if(lines != null) {
			// Copied so later changes to the caller's array don't reach the card.
			this.lines = new String[lines.length];
			System.arraycopy(lines, 0, this.lines, 0, this.lines.length);
			for(int i = 0; i < this.lines.length; i++)
				this.lines[i] = StringUtil.replaceAll(this.lines[i], "N/A", "-");
		}
		
		//update card geometry and positioning
		this.updateLayout();
	}

	public final void paint(Graphics g) 
	{
		//item could be off the screen
		if(!isVisible(g))
			return;
		
		if(lines == null)
			return;
		
		if(this.bounds[3] == -1)
			this.updateLayout();
			
		// Position is recorded at each paint; fitsWithin reads it.
		this.bounds[0] = g.getTranslateX();
		this.bounds[1] = g.getTranslateY();
		
		int width1 = this.bounds[2] - 6; //6 --> side borders
		int width2 = width1 - this.labelOffset - 3 - (badge == null ? 0 : 25); //the badge's room, as updateLayout wraps
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,this.bounds[2],this.bounds[3]);
		
		
		//draw first line (possibly wrapped across multiple lines)
		g.translate(this.labelOffset,2); //footprint #1 (top left corner)
		
		//draw the badge (if present)
		if(this.badge != null) {
			this.badge.draw(g);
			g.translate(28,0);
		}
		this.font.drawString(g,this.lines[0],
			0,0,width2,0);
		this.font.drawString(g,this.lines[1],
			0,this.numLines1 * (this.font.getLineHeight()+2),width2,0);
		// Moves the origin back to the widget's top-left whatever translations came before.
		g.translate(-(g.getTranslateX() - this.bounds[0]),-(g.getTranslateY() - this.bounds[1]));
	
		//draw the second line (possibly wrapped across multiple lines)
		g.translate(3,this.rowsHeight); //footprint #2 (bottom left corner)
		this.font.drawString(g,this.lines[2],
			0,0,width1, 1);
						
		//draw the icon (if present)
		if(this.icon != null) {
			g.translate(0,this.numLines3 * this.font.getLineHeight() + 2); //footprint #3 (bottom right)
			//an image wider than the card is cropped around its center, a narrower one drawn whole
			Image image = Image.createImage(this.icon.data, 0, this.icon.data.length);
			int imageWidth = this.icon.getWidth();
			// Source x centres the crop: a 200 px image on a 160 px card starts at 100 - 80 = 20.
			if(imageWidth > this.bounds[2]) {
				g.drawImage(Image.createImage(image, imageWidth / 2 - this.bounds[2] / 2, 0,
						this.bounds[2], this.icon.getHeight(), 0),
					width1/2,
					0,
					Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawImage(image, width1/2, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		//reset translation to top left corner of widget bounds
		g.translate(-(g.getTranslateX() - this.bounds[0]),-(g.getTranslateY() - this.bounds[1]));
		return;
	}
	
	
	private void updateLayout() 
	{
		if(this.lines == null)
			return;
		
		//calculate widget width and height (will be scrolling dimensions)
		this.bounds[2] = super.screen.getInnerWidth();
		this.bounds[3] = 2; //2-pixel top border
		
		//cache geometric metadata
		int contentWidth = this.bounds[2] - 6; //6 --> side borders
		
		//display the first lines next to the badge if the label width fits
		int contentWidthNonWrapped = contentWidth - (badge == null ? 0 : 25) - 3;
		int line0Width = Math.max(this.font.stringWidth(this.lines[0]), 
			this.font.stringWidth(this.lines[1]));
		if(line0Width > contentWidthNonWrapped)
			this.labelOffset = 0;
		else
			this.labelOffset = (contentWidth/2) - ((line0Width+(badge == null ? 0 : 28))/2);
				
		this.numLines1 = countLines(
			this.font.wrapText(this.lines[0],contentWidthNonWrapped));
		this.numLines2 = countLines(
			this.font.wrapText(this.lines[1],contentWidthNonWrapped));
		
		// With a badge the top row is at least 27 px even when its text is shorter.
		this.rowsHeight = Math.max((badge == null ? 0 : 25) + 2,
			(this.numLines1 + this.numLines2)* (this.font.getLineHeight() + 2)); //pixel padding between perceived rows
		
		this.bounds[3] += this.rowsHeight;
	
		this.numLines3 =  countLines(
			this.font.wrapText(this.lines[2],contentWidth));
		this.bounds[3] += this.numLines3 * (this.font.getLineHeight() + 2); //2 --> pixel padding between perceived rows
		
		// Room for the icon is reserved whenever one is set.
		if(this.icon != null)
			this.bounds[3] += icon.getHeight() + 4;
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget
{
	private int minimum,maximum,value;
	private boolean showPercent;
	private String text;
	/**
	 * Loaded by the first bar built and shared by all later ones.
	 */
	private static Image barImage = null;
	private final static int SEGMENT_WIDTH = 6,SEGMENT_HEIGHT = 10;
	private final static int MAX_SEGMENTS = 22;
	private static int segmentCount;
	
	/**
	 * Create a new progress bar with the given label and a default range
	 * 0-100.
	 *
	 */
	public ProgressBar(String label) 
	{
		super(null,null);
		this.value = 0;
		this.minimum = 0;
		this.maximum = 100;
		this.text = label;
		this.showPercent = true;
		this.bounds[2] = 147; //width
		this.bounds[3] = 10; //height
		// Shared by every bar since the field is static; 22 middle segments plus two caps make 24
		// × 6 = 144 px, inside the 147 px clip.
		this.segmentCount = MAX_SEGMENTS;
		if(barImage == null) {
			EncodedImage barEncoded = ImageResources.getImage(5);
			barImage = barEncoded.toImage();
		}
	}
	
	public final void setValue(int value) 
	{
		if(value == this.value)
			return;
		if(value > this.maximum) {
			this.value = this.maximum;
			return;
		}
		// Values below zero clamp to 0, not to minimum.
		if(value < 0) {
			this.value = 0;
			return;
		}
		this.value = value;
	}
	
	public final int getValue() 
	{
		return this.value;
	}
	
	public final void setLabel(String label) 
	{
		this.text = label;
	}
	
	public final void paint(Graphics g)
	{
		//store current clip region
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
				
		g.clipRect(0,0,147,10);
		
		int segmentsDrawn = 0,segmentsToDraw = 0;
		int x = 0,percent = 0;
		
		if(this.value == 0) {
			//draw empty bar
			x = ProgressBar.drawSegment(g,x,0);
			for(int i = 0; i < this.segmentCount; i++)
				x = ProgressBar.drawSegment(g,x,1);
			x = ProgressBar.drawSegment(g,x,2);
		} else if(this.value == this.maximum) {
			//draw full bar
			x = ProgressBar.drawSegment(g,x,3);
			for(int i = 0; i < this.segmentCount; i++)
				x = ProgressBar.drawSegment(g,x,4);
			x = ProgressBar.drawSegment(g,x,5);
			percent = 100;
		} else {
			//draw percent filled
			percent = this.value * 100 / this.maximum;
			// Integer arithmetic: value 37 of 100 gives 37 %, and 37 × 22 / 100 = 8 filled
			// segments, then 14 empty.
			if((segmentsToDraw = percent * this.segmentCount / 100) < 0)
				segmentsToDraw = 0;
			
			//draw filled part of bar, adding segments as necessary
			x = ProgressBar.drawSegment(g,x,3);
			for(segmentsDrawn = 0; segmentsDrawn < segmentsToDraw; segmentsDrawn++)
				x = ProgressBar.drawSegment(g,x,4);
			
			//draw the remaining blank segments
			segmentsToDraw = this.segmentCount - segmentsToDraw; 
			for(segmentsDrawn = 0; segmentsDrawn < segmentsToDraw; segmentsDrawn++)
				x = ProgressBar.drawSegment(g,x,1);

			//draw blank end cap
			x = ProgressBar.drawSegment(g,x,2);
		}
		
		//reset to original clip region
		g.setClip(clipX,clipY,clipWidth,clipHeight);
		
		BitmapFont font = BitmapFont.getPlainFont();
		final int widgetCenter = this.bounds[2] / 2;
		
		//draw second label (with percent done if applicable)
		int labelX = widgetCenter; //center around bar width
		int labelY = this.bounds[3] + 2; //2-pixel spacing by default
		
		// Kept only when there is no label: the percent starts left of centre by the width of two
		// digits and the marker.
		int percentTextX = labelX - font.stringWidth("00"+BitmapFont.markerChar);
		int percentTextY = labelY;
		
		//check if can draw label and counter on the same line
		if(this.text != null) {
			g.setColor(0);
			
			if(this.showPercent) {
				int textWidth = font.stringWidth(this.text+"100"+BitmapFont.markerChar);
				
				// Too wide for one line: the label goes left at x 5 and the percent moves one line
				// down, 10 px left of centre.
				if(textWidth > this.bounds[2]) {//too wide to fit on same line
					percentTextX = labelX - 10; //offset past the percent sign
					labelX = 5;
					percentTextY = labelY + font.getLineHeight() + 2;
				} else { //fits on same line (recalculate positions)
					labelX = labelX - textWidth / 2;//offset by half the total width
					percentTextX = labelX + font.stringWidth(this.text);
				}	
			} else {
				labelX = labelX - font.stringWidth(this.text) / 2;//center the label text
			}
			
			font.drawString(g,this.text,
				labelX,
				labelY, 
				this.bounds[2], 0);
		}
		
		//draw percent counter (if necessary)
		if(this.showPercent) {
			//build string representation
			String counter = new StringBuffer().append(Integer.toString(percent)).append(BitmapFont.markerChar).toString();
			
			
			g.clipRect(percentTextX,percentTextY,this.bounds[2]-percentTextX,
				font.getLineHeight());
			g.setColor(0);
			
			font.drawString(g,counter,
				percentTextX,
				percentTextY,
				this.bounds[2],0);
			
			//reset clip
			g.setClip(clipX,clipY,clipWidth,clipHeight);
		}
	}
	
	//draw one segment of the bar image strip and advance the X coordinate
	private static int drawSegment(Graphics g,int nextX,int subregion) 
	{
		g.setClip(nextX,0,ProgressBar.SEGMENT_WIDTH,
			ProgressBar.SEGMENT_HEIGHT);
		// The strip holds 6 px frames side by side; shifting the image left by 6 × subregion shows
		// only that frame inside the clip. Frames 0–2 draw the empty bar, 3–5 the full one.
		g.drawImage(barImage,nextX - (ProgressBar.SEGMENT_WIDTH * subregion),0,0);
		nextX += ProgressBar.SEGMENT_WIDTH; //update X coordinate
		return nextX;
	}
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    
    // shared font instances
    private static BitmapFont plainFont;
    private static BitmapFont boldFont;
    private static BitmapFont underlineFont;
    private static BitmapFont smallFont;
    
    // index of the first character in our font
    private static int firstChar = 32;
    
    // special escape characters
    public static char spaceChar = ' ';
    public static char newlineChar = '\n';
    public static char styleChar = '\u0008';
    public static char markerChar = '%';
    public static char endChar = '\u007f';
    
    // set to false if we're using a system font rather than bitmaps
    private boolean useImages = true;
    
    // system font used if we aren't using a bitmap font
    private Font font = null;
    
    // font attributes
    private int style;
    private static Image plainGlyphs = ImageResources.getImage(7).toImage();
    private static Image smallGlyphs = ImageResources.getImage(8).toImage();
    private Image glyphs;
    private boolean underlined = false;
    
    // metrics 
    private int charCellWidth = 12;
    private int glyphWidth = 11;
    private int lineHeight = 15;
    private int baseline = lineHeight - 2;
    
    // left and right whitespace bearings for each character, starting at firstChar
    private static int[] leftBearing = {2, 2, 1, 1, 2, 2, 2, 1, 3, 4, 1, 1, 1, 1, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 8, 1, 2, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3};
    
    private static int[] rightBearing = {2, 8, 6, 1, 2, 2, 2, 9, 4, 3, 3, 3, 7, 6, 8, 4, 3, 5, 3, 3, 3, 3, 3, 3, 3, 3, 8, 8, 5,
            3, 5, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 2, 3, 3, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 3, 3, 3, 8, 4, 1, 3, 3, 7,
            3, 3, 3, 3, 3, 5, 3, 2, 7, 5, 3, 7, 1, 3, 3, 3, 3, 3, 3, 5, 3, 3, 1, 3, 3, 3, 6, 9, 6, 3, 1};
    
    static{
        
        plainFont = new BitmapFont(11, Font.SIZE_LARGE, Font.STYLE_PLAIN);
        boldFont = new BitmapFont(11, Font.SIZE_LARGE, Font.STYLE_BOLD);
        underlineFont = new BitmapFont(11, Font.SIZE_LARGE, Font.STYLE_UNDERLINED);
        smallFont = new BitmapFont(21, Font.SIZE_SMALL, Font.STYLE_PLAIN);
    }
    
    public static BitmapFont getInstance(int size, int style)
    {
        switch(size)
        {
            case 21:
                
                if(style == Font.STYLE_PLAIN)
                    return smallFont;
                
                return new BitmapFont(size, Font.SIZE_SMALL, style);
                
            default:
                
                switch(style)
                {
                    case Font.STYLE_BOLD:
                        return boldFont;
                        
                    case Font.STYLE_UNDERLINED:
                        return underlineFont;
                        
                    default:
                        return plainFont;
                }
                
        }
    }
    
    /** Return plain font */
    public static BitmapFont getPlainFont()
    {
        return plainFont;
    }
    
    /** Return small font */
    public static BitmapFont getSmallFont()
    {
        return smallFont;
    }
    
    public final void drawChar(Graphics gr, char ch, int posx, int posy, int anchor)
    {
        if(!useImages)
        {
            gr.drawChar(ch,posx,posy,anchor);
            return;
        }
        
        // see if the character is defined
        int charOffset = ch - firstChar;
        
        if(charOffset < 0 || charOffset > 95)
            return;
        
        // save the current clip and clip to the glyph cell within it
        int oldClipX = gr.getClipX();
        int oldClipY = gr.getClipY();
        int oldClipWidth = gr.getClipWidth();
        int oldClipHeight = gr.getClipHeight();
        gr.clipRect(posx,posy,glyphWidth,lineHeight);
        
        // draw the glyph in the correct style
        gr.drawImage(glyphs,posx - (glyphWidth*charOffset),posy,0);
        
        switch(style)
        {
            case Font.STYLE_BOLD:
                gr.drawImage(glyphs,posx - (glyphWidth*charOffset) + 1,posy,0);
                break;
                
            case Font.STYLE_UNDERLINED:
                gr.drawLine(posx,posy+baseline,posx+charCellWidth-leftBearing[charOffset]-rightBearing[charOffset],posy+baseline);
                break;
                
            default:
                break;
        }
        
        // restore the old clip
        gr.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
    }
    
    public final int drawString(Graphics gr, String str, int posx, int posy, int width, int justification)
    {
        return drawText(gr, str, posx, posy, width, justification, true);
    }
    
    public final int drawText(Graphics gr, String str, int posx, int posy, int width, int justification,  boolean doWrap)
    {
        if(str == null)
            return 0;
        
        // Style characters switch the shared font's style while it draws; it is set back on return.
        final int fontStyle = style;
        if(doWrap)
            str = wrapText(str, width);
        
        int drawx = 0;
        int drawy = posy;
        int startx = posx;
        int starty = posy;
        int tmpx = 0;
        int maxx = startx + width;
        int strLen = str.length();
        int charIndx = 0;
        int newlineIndx = 0;
        int lineLen = 0;
        char charLine[] = new char[2048];
        
        newlineIndx = str.indexOf("\n", 0);
        
        while(newlineIndx < strLen)
        {
            if(newlineIndx == -1)
            {
                if((strLen - charIndx) > charLine.length)
                    charLine = new char[strLen-charIndx];
                str.getChars(charIndx,strLen,charLine,0);
                lineLen = strLen-charIndx;
            }else
            {
                if((newlineIndx - charIndx) > charLine.length)
                    charLine = new char[strLen-charIndx];
                str.getChars(charIndx,newlineIndx,charLine,0);
                lineLen = newlineIndx - charIndx;
            }
            
            // move the starting position if we are to be horizontally aligned.
            if( (justification & Graphics.HCENTER) != 0)
            {
                // width of the current line only; measuring leaves the style for the drawing pass
                int lineWidth = charsWidth(charLine, lineLen);
                tmpx = (width/2) - (lineWidth/2);
                drawx = posx + tmpx;
            }else
                drawx = posx;
            
            if(!useImages)
            {
                for(int i = 0; i < lineLen; i++ )
                {   
                    if(charLine[i] == styleChar)
                    {
                        style = !underlined ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                        underlined = !underlined;
                    }else if(!doWrap && drawx >= maxx)
                    {
                        if(underlined)
                            underlined = !underlined;
                        style = fontStyle;
                        
                        return (drawy - starty);
                    }else
                    {
                        drawChar(gr, charLine[i], drawx, drawy, justification);
                        drawx += charWidth(charLine[i])+1;
                    }
                }
            }else
            {
                for(int i = 0; i < lineLen; i++ )
                {
                    if(charLine[i] == styleChar)
                    {
                        style = !underlined ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                        underlined = !underlined;
                    }else if((charLine[i] - firstChar) >= 0 && (charLine[i] - firstChar) <= 95
                    && ((drawy + lineHeight) >= gr.getClipY() || drawy <= (gr.getClipY() + gr.getClipHeight())))
                    {
                        int adjust = drawx - leftBearing[charLine[i]-firstChar];
                        
                        if(!doWrap && adjust >= maxx)
                        {
                            if(underlined)
                                underlined = !underlined;
                            style = fontStyle;
                            
                            return (drawy - starty);
                        }else
                        {
                            drawChar(gr, charLine[i], adjust, drawy, justification);
                            drawx = adjust + (style == Font.STYLE_BOLD ? (charCellWidth-rightBearing[charLine[i]-firstChar]+1) : (charCellWidth-rightBearing[charLine[i]-firstChar]));
                        }
                    }
                }
            }
            
            // prepare for next line
            if(newlineIndx != -1)
            {
                charIndx = newlineIndx + 1;
                if(charIndx == strLen)
                    break;
            }else
                break;
            
            
            if (drawy > (gr.getClipY()+gr.getClipHeight()))
            {
                // below the clip: only count the remaining lines, the next one and one per newline
                // that does not end the text, as a full draw does
                if(str.charAt(strLen - 1) != newlineChar)
                    drawy += lineHeight + 2;
                while (charIndx < strLen ) {
                    if (charIndx+charLine.length > strLen) {
                        str.getChars(charIndx, strLen, charLine, 0);
                        for( int i = 0; i < strLen - charIndx; i++)
                        {
                            if(charLine[i] == styleChar)
                            {
                                style = !underlined ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                                underlined = !underlined;
                            }else if(charLine[i] == newlineChar)
                                drawy += lineHeight + 2; // spacing between the lines
                        }

                        break;
                    }

                    str.getChars(charIndx, charIndx+charLine.length, charLine, 0);
                    charIndx += charLine.length;

                    for(int i = 0; i < charLine.length; i++ )
                    {
                        if(charLine[i] == styleChar)
                        {
                            style = !underlined ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                            underlined = !underlined;
                        }else if(charLine[i] == newlineChar)
                            drawy += lineHeight + 2; // spacing between the lines
                    }
                }
                if(underlined)
                    underlined = !underlined;
                underlined = false;
                style = fontStyle;
                return (drawy - starty);
            }
            
            newlineIndx = str.indexOf("\n", charIndx);
            drawy += lineHeight + 2;
        }
        if(underlined)
            underlined = !underlined;
        style = fontStyle;
        return (drawy - starty);
    }
    
    public final int getLineHeight()
    {
        return lineHeight;
    }
    
    public final int charWidth(char ch)
    {
        if(!useImages)
            return font.charWidth(ch);
        
        return charCellWidth - leftBearing[ch - firstChar] - rightBearing[ch - firstChar] + (style == Font.STYLE_BOLD ? 1 : 0);
    }
    
    public final int charsWidth(char[] ch)
    {
        return charsWidth(ch, ch.length);
    }
    
    /** Width of the first length characters. */
    private int charsWidth(char[] ch, int length)
    {
        if(!useImages)
            return font.charsWidth(ch, 0, length);
        
        // Style characters count for the width only; the style is set back afterwards.
        int savedStyle = style;
        boolean savedUnderlined = underlined;
        int width = 0;
        for(int i = 0; i < length; i++)
        {
            if(ch[i] == styleChar)
            {
                style = !underlined ? Font.STYLE_BOLD : Font.STYLE_PLAIN;
                underlined = !underlined;
            }else if((ch[i] - firstChar) >= 0 && (ch[i] - firstChar) <= 95)
                width += charWidth(ch[i]);
        }
        style = savedStyle;
        underlined = savedUnderlined;
        return width;
    }
    
    public final int stringWidth(String str)
    {
        char charArray[] = new char[str.length()];
        
        str.getChars(0,str.length(),charArray,0);
        
        return charsWidth(charArray);
    }
    
    public final int getLineCount(String text, int width) 
    {
        if (text == null) 
        {
            return 0;
        }
        
        // count the lines of the wrapped text
        int lastIndex = 0;
        int index = 0;    
        int count = 1;
        String wrapped = wrapText(text, width);
        index = wrapped.indexOf(BitmapFont.newlineChar, lastIndex);
        
        while (index >= 0) 
        {       
            count++;
            lastIndex = index + 1;
            index = wrapped.indexOf(BitmapFont.newlineChar, lastIndex);
        }
        return count;
    }
    
    public final String wrapText(String str, int width)
    {
        if(str == null)
            return null;
        
        if(stringWidth(str) > width)
            str = wrapLines(str, width);
        
        return str;
    }
    
    protected final String wrapLines(String text, int width)
    {
        int lastline = 0, newline = 0;
        StringBuffer sb = new StringBuffer();
        
        if (text == null) {
            return (text);
        }
        
        // process each line
        while ( ( newline = text.indexOf(newlineChar, lastline)) >= 0 )
        {
            String line = wrapLine(text.substring(lastline, newline), width);
            sb.append(line).append(newlineChar);
            lastline = newline + 1;
        }
        // add the last line
        String line = wrapLine(text.substring(lastline), width);
        sb.append(line);
        
        return sb.toString();
    }
    
    private String wrapLine(String text, int width)
    {
        int lineLength = 0;
        int lastWord = 0, nextWord = 0;
        String word;
        StringBuffer sb = new StringBuffer();
        
        while ( ( nextWord = text.indexOf(spaceChar, lastWord)) >=0)
        {
            word = text.substring(lastWord, nextWord+1);
            int wordLength = stringWidth(word);
            
            if (lineLength + wordLength > width)
            {
                if ((lineLength == 0) || (wordLength > width))
                {
                    // hyphenate words that don't fit
                    int splitPos = (width - lineLength)/10;
                    if(splitPos < 4)
                    {
                        sb.append(newlineChar);
                    }else 
                    {
                        sb.append(word.substring(0, splitPos)).append("-").append(newlineChar);
                        word = word.substring(splitPos);
                    }
                    int chunkLen = width/10;
                    while( (stringWidth(word)) > width)
                    {
                        sb.append(word.substring(0, chunkLen)).append("-").append(newlineChar);
                        word = word.substring(chunkLen);
                    }
                    lineLength = stringWidth(word);
                    sb.append(word);
                }else
                {
                    sb.append(newlineChar).append(word);
                    lineLength = wordLength;
                }
            } else
            {
                sb.append(word);
                lineLength += wordLength;
            }
            
            lastWord = nextWord + 1;
        }
        
        word = text.substring(lastWord);
        int wordLength = stringWidth(word);
        
        // add the last word
        if (lineLength + wordLength > width)
        {
            if ((lineLength == 0 ) || (wordLength > width))
            {
                int splitPos = (width - lineLength)/10;
                int chunkLen = width/10;
                if(splitPos < 4)
                {
                    sb.append(newlineChar);
                }else 
                {
                    sb.append(word.substring(0, splitPos)).append("-").append(newlineChar);
                    word = word.substring(splitPos);
                }
                while( stringWidth(word) > width)
                {
                    sb.append(word.substring(0, chunkLen)).append("-").append(newlineChar);
                    word = word.substring(chunkLen);
                }
                sb.append(word);
            } else
            {
                sb.append(newlineChar).append(word);
            }
        } else
        {
            sb.append(word);
        }
        
        return sb.toString();
    }
    
    private BitmapFont(int size, int s, int style)
    {
        
        this.style = style;
        
        // try to load bitmap font first
        switch (size)
        {               
            case 21:
                try
                {
                    glyphs = smallGlyphs;
                }catch(Throwable error)
                {
                    useImages = false;
                }
                break;
            default:
                try
                {
                    glyphs = plainGlyphs;
                }catch(Throwable error)
                {
                    useImages = false;
                }
                break;
        }
        
        // fall back to system font
        if(!useImages)
        {
            font = Font.getFont(Font.FACE_SYSTEM, style, s);
            lineHeight = font.getHeight();
        }
    }
}

package unnamed;

import TWC.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap text input form element that supports alpha, numeric,
 * and symbol modes. Characters are typed via repeated key presses
 * (similar to old feature phone text entry).
 */
public final class TextInputItem extends Widget
{
    /** Current text being edited. */
    private String text;
    /** Character currently being composed by multi-tap. */
    private int currentChar;
    /** Input mode: 0=alpha/symbol, 1=numeric, 2=alpha-only. */
    private byte mode;

    /** Cursor blink counter. */
    private int blinkTicks;
    /** Cursor position within the text string (character index). */
    private int cursorPos;
    /** Whether the cursor is currently visible (blinking). */
    private boolean cursorOn;

    /** Last key pressed, used to detect multi-tap sequences. */
    private int lastKey;
    /** Number of taps on the current key for multi-tap cycling. */
    private int tapCount;
    /** Alternate key code that is treated like delete. */
    private int altKey;

    /** Time of the latest paint tick. */
    private long now;
    /** Millisecond timeout before auto-committing the current character. */
    private int tapTimeoutMs;
    /** Timestamp (ms) of the last key action. */
    private long lastKeyTime;

    /** Pixel size of the input box. */
    private int width;
    private int height;

    /** Maximum characters allowed in this input. */
    private int maxLength;
    /** Whether text entry is constrained to maxLength. */
    private boolean constrained;
    /** True if the # key may not insert a space in alpha-only mode (input mode 6). */
    private boolean spaceBlocked;
    /** True if there is an uncommitted character in the type-ahead buffer. */
    private boolean hasPending;


    private int caretWidth;

    private int lineHeight;

    /** Characters per line (used for word-wrapping in the input box). */
    private int charsPerLine;


    /**
     * inputMode 2 maps to numeric mode 1, 3 to alpha-only mode 2, and 6 to mode 2 with
     * spaceBlocked; any other value maps to mode 0. A maxChars above 0 turns on the length limit.
     */
    public TextInputItem(String caption, String savedText, int maxChars, int inputMode, ScrollScreen screen)
    {
        super(caption, screen);

        this.mode = 0;
        this.text = "";
        this.blinkTicks = 0;
        this.tapCount = 0;
        // A pending multi-tap character is committed automatically once this many ms pass without
        // a key press, but only when a paint runs.
        this.tapTimeoutMs = 2000;
        this.hasPending = false;
        this.constrained = false;
        this.spaceBlocked = false;
        // altKey equals the delete action LEFT, so both paths remove a character.
        this.altKey = Canvas.LEFT;

        if (savedText != null) {
            // Newlines become spaces because paint draws the text as at most two single lines.
            this.text = savedText.trim().replace('\n', ' ');
        }

        int screenW = ScrollScreen.getScreenWidth();

        // Characters per line depend on screen width: over 176 gives 35, over 128 gives 25,
        // otherwise 15.
        if (screenW > 176) {
            charsPerLine = 35;
        } else if (screenW > 128) {
            charsPerLine = 25;
        } else {
            charsPerLine = 15;
        }

        // Saved text counts as typed, so the first key appends after it.
        cursorPos = text.length();

        if (maxChars > 0) {
            constrained = true;
        }

        this.maxLength = maxChars;

        switch (inputMode) {
            case 2:  this.mode = 1; break;
            case 3:  this.mode = 2; break;
            case 6:  this.mode = 2; spaceBlocked = true; break;
            default: this.mode = 0; break;
        }

        BitmapFont f = BitmapFont.getPlainFont();
        caretWidth = f.charWidth('|');
        lineHeight = f.getLineHeight();
        // Allows 10px per character, capped at one line, which is also the width without a limit.
        // For example, with charsPerLine 15 and maxChars 20 the width is 150 and the height grows
        // from 21 to 38.
        width = maxChars > charsPerLine || maxChars <= 0 ? charsPerLine * 10 : maxChars * 10;
        bounds[2] = Math.max(width + 6, super.label == null ? 0 : f.stringWidth(super.label));
        height = 21;

        if (maxLength > charsPerLine) {
            height += 17;
        }

        // Adds 15px for each line of the hint text and 18px for the caption, matching the offsets
        // paint applies.
        bounds[3] += height + f.getLineCount("(Enter * or press <- to delete)", this.screen.getInnerWidth()) * 15;

        if (super.label != null) {
            bounds[3] += 18;
        }
    }


    /**
     * Renders the text input field with the effective text value
     * dynamically overlaid with any pending (in-progress) character.
     */
    public final void paint(Graphics g)
    {
        if (!isVisible(g)) {
            return;
        }

        // Multi-tap timing is driven by paint: now comes from the application tick and is also
        // used as lastKeyTime. In numeric mode a pending digit commits on the next paint.
        now = Application.lastTickTime;
        blinkTicks++;

        // The cursor phase changes every third paint.
        if (blinkTicks % 3 == 0) {
            cursorOn = !cursorOn;
            blinkTicks = 0;
        }

        if ((lastKeyTime + tapTimeoutMs < now || mode == 1) && hasPending) {
            appendChar((char) currentChar);
        }

        BitmapFont bitmapfont = BitmapFont.getPlainFont();
        // The clip is saved here and restored at the end. The translation is undone by comparing
        // against the saved y, so every translate made below is reversed.
        int saveClip[] = { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
        int y = g.getTranslateY();
        g.clipRect(0, 0, bounds[2], bounds[3]);

        g.setColor(0xbbdaf6);
        g.fillRect(0, 0, bounds[2], bounds[3]);

        if (super.label != null) {
            bitmapfont.drawString(g, super.label, 0, 0, bounds[2], 0);
            g.translate(0, 18);
        }

        if (focused) {
            g.setColor(0x004085);
            g.drawRect(0, 0, width - 2, height - 2);
            g.setColor(0xc6c8ca);
            g.drawLine(1, 1, width - 3, 1);
            g.drawLine(1, 1, 1, height - 3);
            g.setColor(0xfdef84);
            g.fillRect(2, 2, width - 4, height - 4);

            if (text != null && text.length() > 0) {
                // Text longer than charsPerLine is split at that index. The remainder is drawn on
                // a second row at y = 20.
                if (text.length() > charsPerLine) {
                    bitmapfont.drawString(g, text.substring(0, charsPerLine), 3, 3, width, 0);
                    bitmapfont.drawString(g, text.substring(charsPerLine, text.length()), 3, 20, width, 0);
                } else {
                    bitmapfont.drawString(g, text, 3, 3, width, 0);
                }
            }

            if (!cursorOn) {
                if (text.length() > charsPerLine) {
                    bitmapfont.drawChar(g, '|', bitmapfont.stringWidth(text.substring(charsPerLine, text.length())), 20, 0);
                } else {
                    bitmapfont.drawChar(g, '|', bitmapfont.stringWidth(text), 3, 0);
                }
            } else {
                if (text.length() > charsPerLine) {
                    g.fillRect(bitmapfont.stringWidth(text.substring(charsPerLine, text.length())) + 2, 20, caretWidth, lineHeight);
                } else {
                    g.fillRect(bitmapfont.stringWidth(text) + 2, 3, caretWidth, lineHeight);
                }
            }

            cursorOn = !cursorOn;
        } else {
            g.setColor(0);
            g.drawRect(0, 0, width - 2, height - 2);
            g.setColor(0xc6c8ca);
            g.drawLine(1, 1, width - 3, 1);
            g.drawLine(1, 1, 1, height - 3);
            g.setColor(0xffffff);
            g.fillRect(2, 2, width - 4, height - 4);

            if (text != null && text.length() > 0) {
                if (text.length() > charsPerLine) {
                    bitmapfont.drawString(g, text.substring(0, charsPerLine), 3, 3, width, 0);
                    bitmapfont.drawString(g, text.substring(charsPerLine, text.length()), 3, 20, width, 0);
                } else {
                    bitmapfont.drawString(g, text, 3, 3, width, 0);
                }
            }
        }

        // The two-row box needs the extra offset, matching the +17 height from the constructor.
        if (maxLength > charsPerLine) {
            g.translate(0, 18);
        }

        g.translate(0, 24);
        bitmapfont.drawString(g, "(Enter * or press <- to delete)", 3, 0, screen.getInnerWidth(), 0);
        // Moves back by the total translation added since y was saved.
        g.translate(0, -(g.getTranslateY() - y));
        g.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
    }


    public final boolean fitsWithin(ScrollScreen scrollScreen, int direction)
    {
        return true;
    }


    /**
     * Returns true when the key is consumed. The actions LEFT and RIGHT (2 and 5) double as the
     * delete and commit codes passed in from handleKey; they cannot clash with '0'..'9' or '#'. A
     * key only enters a cycle when lastKey already equals it. The first press takes the final else
     * branch, which sets lastKey and re-enters.
     */
    private boolean handleDigit(int key)
    {
        // Accept digits 0-9, #, and the delete/commit action codes
        if ((key < Canvas.KEY_NUM0 || key > Canvas.KEY_NUM9) && key != Canvas.LEFT && key != Canvas.RIGHT && key != altKey && key != Canvas.KEY_POUND) {
            return false;
        }

        // In constrained mode, stop accepting input once max length is reached
        if (constrained && text.length() > maxLength) {
            return true;
        }

        // Delete (LEFT/altKey): remove the last character and reset the multi-tap state
        if (key == Canvas.LEFT || key == altKey) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                if (text.length() <= maxLength) {
                    cursorPos = text.length();
                } else {
                    cursorPos--;
                }
            } else {
                text = "";
                cursorPos = 0;
            }
            hasPending = false;
            tapCount = 0;
            lastKey = -1;
            return true;
        }
        // Commit the pending character immediately
        else if (key == Canvas.RIGHT) {
            // The pending character is already the last character of text, so committing just
            // clears the multi-tap state.
            if (lastKey > 0 && text.length() > 0) {
                appendChar((char) currentChar);
            }
            return true;
        }

        // ====================================================================
        // 0 key: multi-tap cycling through +, 0 and =
        // ====================================================================

        if (key == Canvas.KEY_NUM0 && lastKey == Canvas.KEY_NUM0) {
            // Multi-tap: + -> 0 -> = -> + -> 0 ...
            switch (mode) {
                case 0:
                    if (tapCount == 0) {
                        currentChar = '+';
                    } else if (tapCount == 1) {
                        currentChar = '0';
                    } else if (tapCount < 2) {
                        currentChar = '=';
                    } else {
                        // Setting tapCount to -1 and re-entering with the same lastKey restarts
                        // the cycle; the ++ in the nested call then brings tapCount back to 0.
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;

                case 1:
                    // Numeric mode: single tap = 0
                    lastKey = key;
                    currentChar = '0';
                    break;

                case 2:
                    // Alpha-only mode: ignore
                    return true;
            }
        }
        // ====================================================================
        // # key: inserts a space
        // ====================================================================
        else if (key == Canvas.KEY_POUND && lastKey == Canvas.KEY_POUND) {
            switch (mode) {
                case 0:
                    // fall through to multi-tap logic below
                    break;
                case 1:
                    // Numeric mode: ignore # key
                    return true;
                case 2:
                    if (spaceBlocked) {
                        return true;
                    }
                    break;
            }
            if (tapCount > 0) {
                tapCount = -1;
                handleDigit(key);
                return true;
            }
            currentChar = ' ';
            ++tapCount;
            lastKey = key;
        }
        // ====================================================================
        // 1 key: multi-tap cycling through 1 and punctuation
        // ====================================================================
        else if (key == Canvas.KEY_NUM1 && lastKey == Canvas.KEY_NUM1) {
            switch (mode) {
                case 0: // alpha/symbol
                    if (tapCount == 0) {
                        currentChar = '1';
                    } else if (tapCount == 1) {
                        currentChar = '@';
                    } else if (tapCount == 2) {
                        currentChar = '.';
                    } else if (tapCount == 3) {
                        currentChar = '_';
                    } else if (tapCount == 4) {
                        currentChar = '+';
                    } else if (tapCount == 5) {
                        currentChar = '-';
                    } else if (tapCount == 6) {
                        currentChar = '\\';
                    } else if (tapCount == 7) {
                        currentChar = '/';
                    } else {
                        tapCount = 0;
                        handleDigit(key);
                        return true;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;

                case 1: // numeric
                    currentChar = '1';
                    lastKey = key;
                    break;

                case 2: // alpha-only
                    return true;
            }
        }

        // ====================================================================
        // 2 key (ABC): cycles through a, b, c, 2 (mode 0 only), A, B, C
        // ====================================================================
        else if (key == Canvas.KEY_NUM2 && lastKey == Canvas.KEY_NUM2) {
            switch (mode) {
                case 0: // alpha/symbol
                case 2: // alpha-only
                    // For mode 0, tapCount 0..6 yields a, b, c, 2, A, B, C, and tapCount 7 goes
                    // back to 'a'. Mode 2 skips the digit by bumping tapCount past it. The
                    // ++currentChar branch relies on the letters being consecutive in Unicode.
                    if (tapCount == 0) {
                        currentChar = 'a';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '2';
                        else {
                            ++tapCount;
                            currentChar = 'A';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'A';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 'a';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;

                case 1: // numeric
                    currentChar = '2';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 3 key (DEF): cycles through d, e, f, 3 (mode 0 only), D, E, F
        // ====================================================================
        else if (key == Canvas.KEY_NUM3 && lastKey == Canvas.KEY_NUM3) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'd';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '3';
                        else {
                            ++tapCount;
                            currentChar = 'D';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'D';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 'd';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '3';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 4 key (GHI): cycles through g, h, i, 4 (mode 0 only), G, H, I
        // ====================================================================
        else if (key == Canvas.KEY_NUM4 && lastKey == Canvas.KEY_NUM4) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'g';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '4';
                        else {
                            ++tapCount;
                            currentChar = 'G';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'G';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 'g';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '4';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 5 key (JKL): cycles through j, k, l, 5 (mode 0 only), J, K, L
        // ====================================================================
        else if (key == Canvas.KEY_NUM5 && lastKey == Canvas.KEY_NUM5) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'j';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '5';
                        else {
                            ++tapCount;
                            currentChar = 'J';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'J';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 'j';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '5';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 6 key (MNO): cycles through m, n, o, 6 (mode 0 only), M, N, O
        // ====================================================================
        else if (key == Canvas.KEY_NUM6 && lastKey == Canvas.KEY_NUM6) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'm';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '6';
                        else {
                            ++tapCount;
                            currentChar = 'M';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'M';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 'm';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '6';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 7 key (PQRS): cycles through p, q, r, s, 7 (mode 0 only), P, Q, R, S
        // ====================================================================
        else if (key == Canvas.KEY_NUM7 && lastKey == Canvas.KEY_NUM7) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'p';
                    } else if (tapCount == 4) {
                        if (mode != 2) currentChar = '7';
                        else {
                            ++tapCount;
                            currentChar = 'P';
                        }
                    } else if (tapCount == 5) {
                        currentChar = 'P';
                    } else if (tapCount == 9) {
                        tapCount = 0;
                        currentChar = 'p';
                    } else if (tapCount >= 4 && (tapCount <= 5 || tapCount >= 8)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '7';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 8 key (TUV): cycles through t, u, v, 8 (mode 0 only), T, U, V
        // ====================================================================
        else if (key == Canvas.KEY_NUM8 && lastKey == Canvas.KEY_NUM8) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 't';
                    } else if (tapCount == 3) {
                        if (mode != 2) currentChar = '8';
                        else {
                            ++tapCount;
                            currentChar = 'T';
                        }
                    } else if (tapCount == 4) {
                        currentChar = 'T';
                    } else if (tapCount == 7) {
                        tapCount = 0;
                        currentChar = 't';
                    } else if (tapCount >= 3 && (tapCount <= 4 || tapCount >= 7)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '8';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // 9 key (WXYZ): cycles through w, x, y, z, 9 (mode 0 only), W, X, Y, Z
        // ====================================================================
        else if (key == Canvas.KEY_NUM9 && lastKey == Canvas.KEY_NUM9) {
            switch (mode) {
                case 0:
                case 2:
                    if (tapCount == 0) {
                        currentChar = 'w';
                    } else if (tapCount == 4) {
                        if (mode != 2) currentChar = '9';
                        else {
                            ++tapCount;
                            currentChar = 'W';
                        }
                    } else if (tapCount == 5) {
                        currentChar = 'W';
                    } else if (tapCount == 9) {
                        tapCount = 0;
                        currentChar = 'w';
                    } else if (tapCount >= 4 && (tapCount <= 5 || tapCount >= 8)) {
                        tapCount = -1;
                        handleDigit(key);
                        return true;
                    } else {
                        ++currentChar;
                    }
                    ++tapCount;
                    lastKey = key;
                    break;
                case 1:
                    currentChar = '9';
                    lastKey = key;
                    break;
            }
        }

        // ====================================================================
        // Generic digit key pressed when multi-tap is not in progress:
        // commit the pending character and start a new multi-tap sequence
        // ====================================================================
        else {
            // A new key commits the previous key's pending character before its own cycle starts.
            if (hasPending) {
                // A full constrained field leaves the pending character uncommitted when the
                // previous key was a delete.
                if (constrained && text.length() + 1 > maxLength && lastKey == -1) {
                    return true;
                }
                appendChar((char) currentChar);
            }
            // Setting lastKey before re-entering makes the nested call take the matching branch
            // with tapCount 0, producing that key's first character.
            lastKey = key;
            handleDigit(key);
            return true;
        }

        // ====================================================================
        // Text editing: replace the last character (pending backup) with
        // the current multi-tap character
        // ====================================================================
        if (cursorPos < text.length() && cursorPos <= maxLength) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        }

        if (!constrained) {
            if (text.length() > maxLength && hasPending) {
                text = text.substring(0, text.length() - 1);
            }
        } else if (constrained && text.length() + 1 > maxLength) {
            return true;
        }

        // While hasPending is true, text always ends with the pending character. lastKeyTime
        // starts the auto-commit timeout.
        text = (new StringBuffer()).append(text).append((char) currentChar).toString();
        lastKeyTime = now;
        hasPending = true;
        return true;
    }


    /**
     * Commits c by overwriting the last (pending) character, then resets the multi-tap state. On
     * empty text, c is simply appended.
     */
    private void appendChar(char c)
    {
        // Replace the last character with the committed character
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        text = (new StringBuffer()).append(text).append(c).toString();

        if (cursorPos <= maxLength) {
            cursorPos = text.length();
        }

        tapCount = 0;
        hasPending = false;
    }


    public final void setFocused(boolean focused)
    {
        this.focused = focused;
    }


    /**
     * Digit and multi-tap keys are handled first. Only keys that handleDigit leaves unconsumed are
     * translated into actions.
     */
    public final boolean handleKey(int key)
    {
        boolean repaintNeeded = handleDigit(key);

        if (!repaintNeeded) {
            int action = ScrollScreen.translateKey(key);

            // The * key acts as delete
            if (key == Canvas.KEY_STAR) {
                action = Canvas.LEFT;
            }

            switch (action) {
                case Canvas.LEFT:
                case Canvas.RIGHT:
                    repaintNeeded = handleDigit(action);
                    break;
                case Canvas.FIRE:
                    if (text.length() > 0) {
                        // Submits the trimmed text only when it is not empty, but always asks for
                        // a repaint.
                        screen.onText(text.trim());
                    }
                    repaintNeeded = true;
                    break;
            }
        }

        return repaintNeeded;
    }
}

/*
 * Draws and drives a five-row on-screen keyboard with MIDP Graphics. The caller turns arrow moves
 * (traverse) or screen taps (pointerPressed) into a highlighted key, and a select press
 * (keyPressed) turns that key into a character or command code. The shared fields row and col hold
 * the highlighted key, and compute converts them into the pixel rectangle hx, hy, hw that paint
 * outlines, so compute must run after every row or col change and before the next paint. The
 * modifier flags set on each select press pick which of the four character sets, via state, the
 * next press reads and draws.
 */
package com.ibm.rtk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * VKeyboard is a virtual keyboard.
 *
 */

public final class VKeyboard {
    /** The base characters. */
    protected static String base = "1234567890-=qwertyuiop[]asdfghjkl;'zxcvbnm,./`\\";
    /** the shifted base characters. */
    protected static String shiftbase = "!@#$%^&*()_+QWERTYUIOP{}ASDFGHJKL:\"ZXCVBNM<>?~|";
    /** The AU base characters. */
    protected static String au = "¿¡¢€£¥§¶±º«»" + "àáâãäåæç" + "ðèéêë" + "ìíîï" + "ñøœ" + "òóôõö" + "ß" + "Þ" + "ùúûüý" + "µ®©";
    /** the shifted AU characters. */
    protected static String shiftau = "¿¡¢€£¥§¶±º«»" + "ÀÁÂÃÄÅÆÇ" + "\u0110ÈÉÊË" + "ìíîï" + "ÑØŒ" + "ÒÓÔÕÖ" + "ß" + "Þ" + "ÙÚÛÜÝ" + "µ®©";
    /**
     * Label drawn on the accent-set key in the bottom row.
     */
    protected static String supplementau = "ä";
    /**
     * Shared by every instance and chosen only once, by the first constructor that finds it null;
     * all key sizes are multiples of this font's width.
     */
    public static Font vkfont = null;

	// resource images
    Image del;
    /**
     * Key images loaded by the constructor; if a load throws, the remaining ones stay null and
     * later drawImage calls on them would fail.
     */
    Image ret;
    Image shift;
    Image shiftb;
	Image left;
	Image right;
	Image up;
	Image down;
	Image done;
    
    // FSM
	static Object[] fsm = {base, shiftbase, au, shiftau};
    /**
     * Index into fsm: 0 base, 1 shifted base, 2 accent set, 3 shifted accent set; keyPressed
     * recomputes it after each select press.
     */
    int state = 0;	// which key mapping in use.
	
	/**
	 * 28 font widths, that is 14 two-width keys, plus 2 pixels for the border.
	 */
	int prefwidth;	// calculated VKEYBOARD width
	int prefheight;	// calculated VKEYBOARD height
	int fontheight;	// height of font
	int fontwidth;	// width of font
	/**
	 * Set when traversal enters the keyboard; traverse returns it for directions it does not
	 * handle.
	 */
	boolean focus = false;	// traversal focus
	/**
	 * Row ranges 0 to 4; the allowed column range differs per row and is enforced by compute.
	 */
	int row = 0;	// current row of the highlighted key
	int col = 0;	// current column of the highlighted key
	/**
	 * hx, hy and hw are recomputed by compute from row and col and are used by paint only.
	 */
	int hx;	// highlight offset within canvas
	int hy;	// highlight offset within canvas
	int hw;	// highlighter width
	/**
	 * Caps lock stays on until toggled again, while shiftON is cleared by the next character key,
	 * so shift acts on one character only.
	 */
	boolean CAPSON = false;
	boolean shiftON = false;
	/**
	 * True only for row 3, column 11, whose key shares its area with the end of row 2, so paint
	 * draws an L-shaped outline instead of a rectangle.
	 */
	boolean returnhighlighted = false;
    boolean ctrlON = false; 
	boolean auON = false;
	/**
	 * Visible width; paint overwrites it with the clip width on every call.
	 */
	private int viewWidth = 0;

    /**
     * Loads the key images, chooses the font and derives all key geometry from the font's digit
     * width and height.
     */
    public VKeyboard() {
        try {
            del = Toolkit.createImage("/rtkvkeydel.png");
            ret = Toolkit.createImage("/rtkvkeyreturn.png");
            shift = Toolkit.createImage("/rtkvkeyshift.png");
            shiftb = Toolkit.createImage("/rtkvkeyshiftb.png");
            left = Toolkit.createImage("/rtkvkeyleft.png");
            right = Toolkit.createImage("/rtkvkeyright.png");
            up = Toolkit.createImage("/rtkvkeyup.png");
            down = Toolkit.createImage("/rtkvkeydown.png");
            done = Toolkit.createImage("/rtkvkeydone.png");
        } catch (Exception e) {
            // Image loading failures are printed rather than rethrown, so construction always
            // completes.
            System.out.println(e);
        }

        if (vkfont == null) {
			vkfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			// fall back to a small font if the keyboard would not fit the screen
			if(vkfont.charWidth('0') * 28 + 2 > Toolkit.sc.getWidth()) {
				vkfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			}

        }
        fontwidth = vkfont.charWidth('0');
        // make the font width even so half a key width is a whole number
        if((fontwidth &1) == 1) fontwidth++;
        // With fontwidth 8 this gives 226 pixels.
        prefwidth = fontwidth * 28 + 2;
        fontheight = vkfont.getHeight() + 1;
        // Five rows plus one pixel so the bottom border line fits.
        prefheight = fontheight * 5 + 1;
        hx = 0;
        hy = 0;
        // Default highlight is one key of two font widths at the top-left corner, the close key.
        hw = fontwidth + fontwidth ;
        // Must run after fontwidth is final, because the centering offsets depend on the key size.
        setFont();
        viewWidth = prefwidth;
    }

    /**
     * One centering offset per character of each of the four 47-character sets, indexed like the
     * set strings.
     */
    private int[] advbase = new int[47];
    private int[] advsbase = new int[47];
    private int[] advau = new int[47];
    private int[] advsau = new int[47];

    // offsets that center each character within its key
    private final void setFont() {
        // Each offset is half the free space in a key, e.g. key 16 and glyph width 6 give (16 - 6)
        // >> 1 = 5.
        int keysize = fontwidth + fontwidth;

        for (int i = 0; i < 47; i++) {
            advbase[i] = (keysize - vkfont.charWidth(base.charAt(i))) >> 1;
            advsbase[i] = (keysize - vkfont.charWidth(shiftbase.charAt(i))) >> 1;
            advau[i] = (keysize - vkfont.charWidth(au.charAt(i))) >> 1;
            advsau[i] = (keysize - vkfont.charWidth(shiftau.charAt(i))) >> 1;
        }
    }


    /**
     * Keyboard background colour, also used to draw text on keys shown inverted.
     */
    private int headback = 0xccccff;
    /**
     * 0xff as RGB is pure blue, the colour of the highlight outline.
     */
    private int highlight = 0xff;


    private final void mydrawString(Graphics g, String s,
            int x, //The x coordinate of the anchor point.
            int y, //The y coordinate of the anchor point.
            int anchor //The anchor point for positioning the text.
            ) {
        g.drawString(s, x, y, anchor);
    }

    private final void mydrawChar(Graphics g, char ch,
            int x, //The x coordinate of the anchor point.
            int y, //The y coordinate of the anchor point.
            int anchor //The anchor point for positioning the text.
            ) {
        g.drawChar(ch, x, y, anchor);
    }


    /**
     * Draw the keys. Uses the FSM to choose between groups.
     */
    private final void drawKeys(Graphics g) {
        // Character set for the current state, the same string keyPressed reads from, so the drawn
        // labels match the produced codes.
        String currset = (String) fsm[state];
        int keysize = fontwidth + fontwidth;
        int tabwidth = fontwidth / 2;
        // Two and a half font widths, which plus one more fontwidth puts the first row-1 character
        // key at 3.5 font widths.
        int q1width = fontwidth + fontwidth + fontwidth / 2;

        // Row 0 starts one key to the right because the first key holds the done image.
        int posX = keysize;
        int posY = 1;
        int currchar = 0;	// first character

        // The offset table must match the set picked by state, or glyphs would be centered with
        // the wrong widths.
        int[] adv = advbase;
        if (state == 1) {
            adv = advsbase;
        }
        if (state == 2) {
            adv = advau;
        }
        if (state == 3) {
            adv = advsau;
        }

        g.setColor(0);
        g.drawImage(done, (keysize-done.getWidth())/2+1, (fontheight-done.getHeight())/2, Graphics.LEFT | Graphics.TOP);

        // Draws characters 0 to 11 of the set; the remaining 35 follow in order across rows 1 to
        // 4.
        for (int x = 0; x < 12; x++) {	// row 0 of keyboard
            mydrawChar(g, currset.charAt(currchar), adv[currchar] + posX + x * keysize, posY, Graphics.LEFT | Graphics.TOP);
            currchar++;
        }

        posY += fontheight;

        // Rows 1, 2 and 3 start at 3.5, 4 and 4.5 font widths, matching the separator offsets
        // drawn in paint.
        posX = q1width + fontwidth;
        for (int x = 0; x < 12; x++) {	// row 1 of keyboard
            mydrawChar(g, currset.charAt(currchar), adv[currchar] + posX + x * keysize, posY, Graphics.LEFT | Graphics.TOP);
            currchar++;
        }

        posY += fontheight;

        posX += (fontwidth >> 1);
        for (int x = 0; x < 11; x++) {	// row 2 of keyboard
            mydrawChar(g, currset.charAt(currchar), adv[currchar] + posX + x * keysize, posY, Graphics.LEFT | Graphics.TOP);
            currchar++;
        }

        posY += fontheight;

        posX += (fontwidth >> 1);
        for (int x = 0; x < 10; x++) {	// row 3 of keyboard
            mydrawChar(g, currset.charAt(currchar), adv[currchar] + posX + x * keysize, posY, Graphics.LEFT | Graphics.TOP);
            currchar++;
        }

        posY += fontheight;

        // The last two characters of the set, indexes 45 and 46, sit in the bottom row at 5.5 and
        // 7.5 font widths, the keys keyPressed maps from columns 2 and 3.
        posX = tabwidth;
        mydrawChar(g, currset.charAt(currchar), posX + 5 * fontwidth, posY, Graphics.LEFT | Graphics.TOP);
        currchar++;
        mydrawChar(g, currset.charAt(currchar), posX + 7 * fontwidth, posY, Graphics.LEFT | Graphics.TOP);
        currchar++;

        // symbols
        // right hand side
        g.drawImage(del, prefwidth - (fontwidth << 1), (fontheight-del.getHeight())/2+1, Graphics.LEFT | Graphics.TOP);
        // The return image sits three font widths from the right edge, a quarter row below the top
        // of row 3.
        g.drawImage(ret, prefwidth - (keysize + fontwidth),  3 * fontheight + (fontheight >> 2), Graphics.LEFT | Graphics.TOP);

        // left hand side
        mydrawString(g, "Tab", 2 , fontheight + 1, Graphics.LEFT | Graphics.TOP);
        // An active caps lock is drawn as a filled black block with background-coloured text; the
        // colour is reset to black afterwards so later labels are drawn normally.
        if (CAPSON) {
            // draw inverted when active
            g.fillRect(0 , fontheight + fontheight, 4*fontwidth, fontheight);
            g.setColor(headback);
            mydrawString(g, "CAP", 2 , fontheight + fontheight + 1, Graphics.LEFT | Graphics.TOP);
        } else {
            mydrawString(g, "CAP", 2, fontheight + fontheight + 1, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0);

        // Ctrl follows the same inverted-drawing scheme as caps lock.
        if (ctrlON) {
            g.fillRect(0 , fontheight * 4, 3*fontwidth, fontheight);
            g.setColor(headback);
            mydrawString(g, "Ctrl", 2 , (fontheight * 4) + 1, Graphics.LEFT | Graphics.TOP);
        } else {
            mydrawString(g, "Ctrl", 2 , (fontheight * 4) + 1, Graphics.LEFT | Graphics.TOP);
        }

        g.setColor(0);

		// draw the arrow keys
        posX = 10 * keysize + fontwidth - 3;
        // The four arrow images are one key apart, starting three pixels before 21 font widths,
        // inside the bottom-row keys that start at 20 font widths.
        g.drawImage(up, posX, (fontheight << 2) + fontheight/2 - 3, Graphics.LEFT | Graphics.TOP);
        posX += keysize;
        g.drawImage(down, posX, (fontheight << 2) + fontheight/2 - 3, Graphics.LEFT | Graphics.TOP);
        posX += keysize;
        g.drawImage(left, posX, (fontheight << 2) + fontheight/2 - 2, Graphics.LEFT | Graphics.TOP);
        posX += keysize;
        g.drawImage(right, posX, (fontheight << 2) + fontheight/2 - 2, Graphics.LEFT | Graphics.TOP);

        // shift key

        if (shiftON) {
            // While shift is on, a black block is filled behind the alternate shift image.
            g.fillRect(0 , (fontheight) * 3 + 1, fontwidth *4 + tabwidth, fontheight);
            g.drawImage(shiftb, tabwidth, (fontheight) * 3 + fontheight/3, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(shift, tabwidth, (fontheight) * 3 + fontheight/3, Graphics.LEFT | Graphics.TOP);
        }

        // States 2 and 3 both mean the accent set is active, so either one inverts the accent key.
        if (state == 3 || state == 2) {
			// accent key drawn inverted while the accent set is active
            g.fillRect(fontwidth * 3 , (fontheight) * 4 + 1, fontwidth + fontwidth, fontheight);
            g.setColor(headback);
            mydrawString(g, supplementau, 3*fontwidth + tabwidth,  4 * fontheight + 1, Graphics.LEFT | Graphics.TOP);
        } else {
            mydrawString(g, supplementau, 3*fontwidth + tabwidth,  4 * fontheight + 1, Graphics.LEFT | Graphics.TOP);
        }
    }


	/**
	 * Paint the virtual keyboard contained within.
	 */
    public final void paint(Graphics g,
            int w,
            int h,
            int advance) {	// vertical offset
        // Shifts all drawing down by advance; if the highlight starts beyond the visible width,
        // the content is also shifted left by hx - viewWidth + 30, leaving the highlight 30 pixels
        // inside the right edge. Both shifts are undone at the end, so the caller's translation is
        // restored.
        g.translate(0, advance);
		// if scrolling we use contents clip rather than Toolkit.sc.width
	    viewWidth = g.getClipWidth();

		// scroll the window right to reveal symbols
        if(hx >= viewWidth) g.translate(-(hx - viewWidth + 30), 0);

        int posX = 0;

        g.setFont(vkfont);

            // Background fill and one-pixel border cover the whole keyboard before the separators
            // and labels are drawn on top.
            g.setColor(headback);
            g.setStrokeStyle(Graphics.SOLID);

            g.fillRect(0, 0, prefwidth, prefheight);

            g.setColor(0);
            g.drawRect(0, 0, prefwidth - 1, prefheight - 1);

            int keysize = fontwidth + fontwidth;
            int tabwidth = fontwidth / 2;
            int q3width;
            // draw the key separators
            int Ypoint = 0;
            // Row 0 separators at every key boundary from one key to 13 keys; the first line is
            // drawn twice because the loop also starts at x = 0.
            posX = keysize;
            g.drawLine(posX, Ypoint, posX, Ypoint + fontheight);

            for (int x = 0; x < 13; x++) {
                g.drawLine(posX + x * keysize, Ypoint, posX + x * keysize, Ypoint + fontheight);
            }
            Ypoint += fontheight;
            g.drawLine(0, Ypoint, prefwidth - 1, Ypoint);

            // Row 1 separators start at keysize + fontwidth + tabwidth, 3.5 font widths, and each
            // of rows 2 and 3 moves half a font width further right.
            posX += fontwidth + tabwidth;

            q3width = (fontwidth >> 1);
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 12; x++) {
                    g.drawLine(posX + x * keysize, Ypoint, posX + x * keysize, Ypoint + fontheight);
                }
                Ypoint += fontheight;
                g.drawLine(0, Ypoint, prefwidth - 1, Ypoint);
                posX += q3width;
                q3width = (fontwidth >> 1);
            }

            // Bottom-row separators at 3, 5, 7 and 9 font widths bound ctrl, the accent key and
            // the two character keys.
            posX = 3 * fontwidth;
            for (int x = 0; x < 4; x++) {
                g.drawLine(posX + x * keysize, Ypoint, posX + x * keysize, Ypoint + fontheight);
            }

            // Moves to 20 font widths, leaving an 11-width gap for the space bar, then bounds the
            // four arrow keys.
            posX += 9 * fontwidth + keysize * 4;
             for (int x = 0; x < 4; x++) {
                g.drawLine(posX + x * keysize, Ypoint, posX + x * keysize, Ypoint + fontheight);
            }

            // Redraws in background colour to erase part of the line between rows 2 and 3 under
            // the last key and the last row-3 separator at 26.5 font widths, so the return key
            // appears as one shape over both rows.
            g.setColor(headback);
            g.drawLine(prefwidth - 1 - keysize, 3 * fontheight, prefwidth - 2, 3 * fontheight);
            g.drawLine(13 * keysize + tabwidth, 3 * fontheight, 13 * keysize + tabwidth, 4 * fontheight - 1);

            // Labels go on after the grid so they sit above the separators.
            drawKeys(g);

        if (returnhighlighted) {
			// the return key spans two rows, outline it line by line
			int x = (3*fontwidth + tabwidth) + 22*fontwidth + tabwidth; 

  			g.setColor(highlight);
			g.drawLine(x, hy, x, hy - fontheight - 1);
			g.drawLine(x + 1, hy + 1, x + 1, hy - fontheight - 1);

			g.drawLine(x, 2 * fontheight, x + keysize, 2 * fontheight);
			g.drawLine(x, 2 * fontheight + 1, x + keysize, 2 * fontheight + 1);

			g.drawLine(prefwidth - 1, 2 * fontheight, prefwidth - 1, 4 * fontheight);
			g.drawLine(prefwidth - 2, 2 * fontheight, prefwidth - 2, 4 * fontheight);

			g.drawLine(hx, 4 * fontheight, prefwidth - 1, 4 * fontheight);
			g.drawLine(hx, 4 * fontheight - 1, prefwidth - 1, 4 * fontheight - 1);
			g.drawLine(hx, 4 * fontheight, hx, 3 * fontheight);
			g.drawLine(hx + 1, 4 * fontheight, hx + 1, 3 * fontheight);
			g.drawLine(hx, 3 * fontheight, x, 3 * fontheight);
			g.drawLine(hx, 3 * fontheight + 1, x, 3 * fontheight + 1);

        }
        else {
            // Two nested rectangles give an ordinary key a two-pixel highlight.
            g.setColor(highlight);
            g.drawRect(hx, hy, hw, fontheight);
            g.drawRect(hx + 1, hy + 1, hw - 2, fontheight - 2);
        }

        // undo the scroll and the vertical offset
        if(hx >= viewWidth) g.translate(hx - viewWidth + 30, 0);
        g.translate(0, -advance);
    }


	/**
	 * Returns the preferred keyboard height.
	 */
    public final int getPrefContentHeight(int width) {
        // The width argument is ignored; the size depends only on the font.
        return prefheight;
    }

    public final int getPrefContentWidth(int width) {
        return prefwidth;
    }

	/**
	 * Sets viewWidth, though paint replaces it with the clip width on its next call.
	 */
	protected final void ViewportSize(int width) {
        viewWidth = width;
    }

    /**
	* Handle a key press on the highlighted key.
    * @return the character or command code for the key.
    */
    public final int keyPressed(int keyCode) {
        int code = keyCode;
		if(keyCode == Keymap.KEYCODE_CLEAR) return -15;
        if (keyCode == Keymap.KEYCODE_JOGSELECT) {
            switch (row) {
                case 0:	// top row of keyboard
                    // Codes: -15 close, 8 delete, 9 tab, 10 return, 32 space, -3 up, -4 down, -2
                    // left, -1 right, and 0 for keys that only toggle a modifier.
                    if (col == 0) {	// close
                        code = -15;
                    } else if (col < 13) {
                        // Columns 1 to 12 read characters 0 to 11, e.g. column 2 in the base set
                        // gives '2'.
                        code = ((String) fsm[state]).charAt(col - 1);
                    } else {
                        code = 8;	// delete
                    }
                    shiftON = false;
                    break;
                case 1:	// second row
                    if (col == 0) {
                        code = 9;	// Tab,
                    } else {
                        // Column 1 reads index 12, the first row-1 character, up to column 12 at
                        // index 23.
                        code = ((String) fsm[state]).charAt(col + 11);
                    }
                    shiftON = false;		// for shift no longer desired
                    break;
                case 2:	// third row
			        code = 0;
                    // Caps lock only toggles and returns 0; unlike character keys it leaves
                    // shiftON as it is.
                    if (col == 0) {	// Caps lock to toggle upper CASE
                        CAPSON = !CAPSON;
                    } else {
                        // Columns 1 to 11 read indexes 24 to 34.
                        code = ((String) fsm[state]).charAt(col + 23);
                        shiftON = false;
                    }
                    break;
                case 3:	// fourth row
			        code = 0;
                    // Column 11 is the right part of the two-row return key.
                    if (col == 11) {	// return
                        code = 10;
                    } else if (col == 0) {	// toggle shift
                        shiftON = !shiftON;
                    } else {
                        // Columns 1 to 10 read indexes 35 to 44.
                        code = ((String) fsm[state]).charAt(col + 34);
                        shiftON = false;
                    }
                    break;
                case 4:	// Fifth row
			        code = 0;
                    switch (col) {
                        case 0:		// ctrl
                            ctrlON = !ctrlON;
                            break;
                        case 1:		// accent set
                            auON = !auON;
                            break;
                        case 2:
                        case 3:
                            shiftON = false;
                            // Columns 2 and 3 read the last two characters, indexes 45 and 46.
                            code = ((String) fsm[state]).charAt(col + 43);
                            break;
                        case 4:
                            shiftON = false;
                            code =  32; // space
                            break;
                        case 5:
                            code = -3;			// up arrow
                            break;
                        case 6:
                            code = -4;			// down arrow
                            break;
                        case 7:
                            code = -2;			// left arrow
                            break;
                        case 8:
                            code = -1;			// right arrow
                            break;
                        default:
                            break;
                    }
                    break;
            }
            // CAPS or shift etc
            if (auON) {
                state = 2;
            } else {
                state = 0;
            }

            if (shiftON || CAPSON) {
                if (state == 2) {
                    state = 3;
                }
                if(state == 0) state = 1;
            }
        }
        return code;
    }

    /**
     * Converts a tap position into row and col, moves the highlight there and returns the same
     * code a select press on that key would give.
     */
    public final int pointerPressed(int x, int y) { //pointer x, pointer y

        int keysize = fontwidth + fontwidth;
        int tabwidth = fontwidth / 2;

        // No clamp here: a y below row 4 keeps the old col, and compute then moves the row back to
        // 4 and wraps that col.
        row = y / fontheight;

        switch (row) {
            case 0:	// top row of keyboard
                // With fontwidth 8, x = 40 gives column 2; taps beyond the delete key are held at
                // column 13.
                col = x / keysize;
                if (col > 13) {
                    col = 13;
                }
                break;
            case 1:	// second row
                // Because the column is counted from 1.5 font widths, both the left strip and the
                // next key width give column 0, so the tab key covers 0 to 3.5 font widths.
                if (x < (fontwidth + tabwidth)) {
                    col = 0;   // tab
                } else {
                    col = (x - (fontwidth + tabwidth)) / keysize;
                    // The last key is wider by tabwidth.
                    if (col > 12) {
                        col = 12;
                    }
                }
                break;
            case 2:	// third row
                // Caps is column 0 for the first 2.5 font widths and for the key width after it.
                if (x < (keysize + tabwidth)) {
                    col = 0;   // caps
                } else {
                    col = (x - (keysize + tabwidth)) / keysize;
                }
                break;
            case 3:	// fourth row
                if (x < (keysize + fontwidth)) {
                    col = 0;   // shift
                } else {
                    // Column 12 is the far right of row 3, which belongs to the return key, column
                    // 11.
                    col = (x - (keysize + fontwidth)) / keysize;
                    if (col == 12){
                        col = 11;
                    }
                }
                break;
            case 4:	// row 5 of keyboard
                if (x < (fontwidth + tabwidth)) {
                    col = 0;
                } else {
                    // After removing the 1.5 width offset, 7.5 to 18.5 font widths is the space
                    // bar, column 4. With fontwidth 8, a tap at x = 100 becomes 88, inside 60 to
                    // 148, so space.
                    x -= (fontwidth + tabwidth);
                    col = x / keysize;
                    if (x >= ((7 * fontwidth + tabwidth))
                            && x <= ((7 * fontwidth + tabwidth) + 11 * fontwidth)) {
                        col = 4;	// space bar
                    }
                    if (x > (7 * fontwidth + tabwidth) + 11 * fontwidth) {
                        // Past the space bar, each key width is one arrow column starting at 5;
                        // compute wraps anything past 8.
                        col = 5 + ((x -
                                ((7 * fontwidth + tabwidth) + 11 * fontwidth)) / keysize);
                    }
                }
                break;
            default:
                break;
        }
		// compute also clamps the row and wraps the column, so keyPressed reads a valid key.
		compute();
        return keyPressed(Keymap.KEYCODE_JOGSELECT);

    }

	/**
	 * compute where in graphic in pixels to place the cursor
	 */
    private final void compute() {
        int keysize = fontwidth + fontwidth;
        int tabwidth = fontwidth / 2;
        // Rows outside 0 to 4 are clamped, not wrapped, so UP from row 0 stays on row 0.
        if (row > 4) {
            row = 4;
        }
        if (row < 0) {
            row = 0;
        }
        // Columns wrap per row: 0 to 13 on row 0, 0 to 12 on row 1, 0 to 11 on rows 2 and 3, 0 to
        // 8 on row 4.
        switch (row) {
            case 0:
                if (col > 13) {
                    col = 0;
                }
                if (col < 0) {
                    col = 13;
                }
                break;
            case 1:
                if (col > 12) {
                    col = 0;
                }
                if (col < 0) {
                    col = 12;
                }
                break;
            case 2:
                // Moving right past the end of row 2 lands on the return key at row 3, column 11,
                // which is not checked again because this switch is already past.
                if (col > 11) {
                    row++;
                    col = 11;
                }
                if (col < 0) {
                    col = 11;
                }
                break;
            case 3:
                if (col > 11) {
                    col = 0;
                }
                if (col < 0) {
                    col = 11;
                }
                break;
            case 4:
                // Column 11 on the bottom row, reachable from the return key, becomes the right
                // arrow, column 8, before the wrap test would send it to 0.
                if (col == 11) {
                    col = 8;
                }
                if (col > 8) {
                    col = 0;
                }
                if (col < 0) {
                    col = 8;
                }
                break;
        }
		// where is return key highlighted, so we can draw instead.
		returnhighlighted = (row == 3 && col == 11);
        // Each row's key 0 is wider and shifts the others, e.g. row 1 with fontwidth 8: col 1
        // gives hx = 16 + 12 = 28, matching the 3.5-width separator.
        switch (row) {
            case 0:
                hx = col * keysize;
                hy = 0;
                hw = keysize;
                break;
            case 1:
                hx = col * keysize;
                hy = fontheight;
                hw = keysize;
                // Tab is 3.5 font widths wide, and the last key of row 1 is half a font width
                // wider.
                if (col == 0) {
                    hw += fontwidth + tabwidth;
                } else {
                    hx += fontwidth + tabwidth;
                }
                if (col == 12) {
                    hw += tabwidth;
                }
                break;
            case 2:
                hx = col * keysize;
                hy = fontheight + fontheight;
                hw = keysize;
                // Caps is two keys wide, so later keys in row 2 start one key further right.
                if (col == 0) {
                    hw += keysize;
                } else {
                    hx += keysize;
                }
                break;
            case 3:
                hx = col * keysize;
                hy = fontheight + fontheight + fontheight;
                hw = keysize;
                // Shift is 2.5 keys wide, so row 3 keys start 4.5 font widths in.
                if (col == 0) {
                    hw += keysize + tabwidth;
                } else {
                    hx += keysize + tabwidth;
                }
                break;
            case 4:
                hx = col * keysize;
                hy = fontheight * 4;
                hw = keysize;
                // Ctrl is three font widths wide; other keys move right by one font width, so col
                // 1 starts at 3 and col 4 at 9 font widths.
                if (col == 0) {
                    hw = fontwidth * 3;
                } else {
                    hx += fontwidth;
                }
                // The space bar spans 11 font widths, and the arrow keys after it move right by
                // the same amount, col 5 starting at 20 font widths.
                if (col == 4) {
                    hw += 4 *keysize + fontwidth;
				}
                if (col > 4) {
                    hx += 4 *keysize + fontwidth;
                }
                
                break;
        }
    }

    /* arrow interface ......................................................*/
	/**
	 * Traverse - handle arrow keys by moving the highlighted key within the grid.
	 * Call compute to find where to move to within this key grid.
	 */
    public final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibility) {
        visibility[0] = 0;
        visibility[1] = 0;
        visibility[2] = prefwidth;
        visibility[3] = prefheight;

        switch (dir) {
            case 0: // CustomItem.NONE, protected outside CustomItem
                // ---------------------- IN ---------------------------------
                focus = true;
                break;

            case Canvas.UP:
                // ---------------------- UP -----------------------------------
                row--;
                // Moving up from the arrow keys lands above them: columns 5 to 8 become 8 to 11,
                // the last being return. The tests run from 8 downward, so a remapped column is
                // never remapped again; in the reverse order column 5 would end at 11.
                if (row == 3) {
                    if (col == 8) {
                        col = 11;
                    }
                    if (col == 7) {
                        col = 10;
                    }
                    if (col == 6) {
                        col = 9;
                    }
                    if (col == 5) {
                        col = 8;
                    }
                }
                compute();
                return true;
            case Canvas.LEFT:
                // ---------------------- LEFT ---------------------------------
                col--;
                compute();
                return true;
            case Canvas.RIGHT:
                // ---------------------- RIGHT --------------------------------
                col++;
                compute();
                return true;
            case Canvas.DOWN:
                // ---------------------- DOWN ---------------------------------
                row++;
                // The delete key has no key below at column 13, so it maps to row 1's last key.
                if (row == 1 && col == 13) {
                    col = 12;
                }
                // Moving down onto the bottom row: columns 4 to 7 land on the space bar and 8 to
                // 10 on the first three arrows. The space test runs first, so columns 8 to 10 are
                // only mapped once.
                if (row == 4) {
                    if (col >= 4 && col <= 7) {
                        col = 4;
                    }
                    if (col == 8) {
                        col = 5;
                    }
                    if (col == 9) {
                        col = 6;
                    }
                    if (col == 10) {
                        col = 7;
                    }
                }
                compute();
                return true;
            default:
                break;
        }

        // For directions not handled above, this is true only if the keyboard has already received
        // focus.
        return focus;
    }
}

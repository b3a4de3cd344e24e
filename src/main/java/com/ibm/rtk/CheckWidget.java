/*
 * Draws a labelled check toggle: a selection indicator beside a text label, in the widget's text
 * colour or a greyed version when disabled. Sizes are computed once in init from the font and
 * label, and paint places the indicator and text from the same frame, margin and baseline values,
 * mirrored for right-to-left locales. Pointer presses, and space or jog-select keys, flip the
 * selection through setSelection, which notifies any radiobox and the form before the widget asks
 * for a repaint.
 */
package com.ibm.rtk;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * A widget that represents a check button.
 */
public final class CheckWidget extends CustomWidget 
{

	public int border = Toolkit.border;
	public boolean selected = false;      
	public int fg = 0;

	private int margin = 3;
	private int frame = 2;
	private String label;
	private Font normalfont = Toolkit.normalfont;
	private int style = 0;
	/**
	 * Highlight colour split into channels here and recombined in paint to give the indicator's
	 * fill colour.
	 */
	private int red, green, blue;
	private Radiobox radiobox = null;
	boolean focus = false;
	int prefwidth, prefheight;
	/**
	 * Static, so every construction reloads it and the last widget built sets the image that all
	 * instances draw.
	 */
	private static Image radio = null;

	public CheckWidget(String label, Font f) 
	{  
		super(null);
		if (label == null) 
			label = "";
		this.label = label;
		init(f);
	}

	private final void init(Font f) 
	{
		red = Toolkit.highlightbg >> 16;   
		green = (Toolkit.highlightbg & 0x0000ff00) >> 8; 
		blue = (Toolkit.highlightbg & 0xff);
		if (f != null) 
			normalfont = f;  
		try 
		{   
			int baseline = normalfont.getBaselinePosition();  
			// Picks the indicator image by font size: a baseline above 20 uses the large image, 14
			// to 20 the middle one, and 13 or less the small one.
			if (baseline > 20) 
				radio = Toolkit.createImage("/rtkradio20.png"); 
			else 
				radio = Toolkit.createImage((baseline > 13) ? "/rtkradio12.png" : "/rtkradio8.png"); 
		} catch (Exception e) 
		{
			System.out.println(e);
		}
		prefheight = frame + normalfont.getHeight();      
		// Extra space equal to prefheight is reserved for the indicator; e.g. frame 2, font height
		// 16 and label width 40 give prefheight 18 and prefwidth 2+40+3+18+2 = 65.
		prefwidth = frame + normalfont.stringWidth( label) + margin + prefheight + frame; 
	}

	public final void paint(Graphics g, int w, int h) 
	{
		int text = fg;
		if (!enable) 
		{
			text = Toolkit.greyColor(text);
		} 
		g.setFont(normalfont);
		int baseline = normalfont.getBaselinePosition();
		int ix = frame;
		if (Toolkit.RTLLOCALE) 
			ix = width - frame - baseline;
		Toolkit.drawRadio(g, ix, baseline, baseline - 2, frame, (red << 16) + (green << 8) + blue, selected, enable,(style & 0x10), radio);
		int tx;
		if (Toolkit.RTLLOCALE) 
			tx = width - normalfont.stringWidth(label) - baseline - margin - frame;
		else 
			tx = frame + baseline + margin;    
		g.setColor(text); 
		g.drawString(label, tx, frame, Graphics.TOP | Graphics.LEFT);
	}

	public final void setSelection(boolean b) 
	{
		// Returning early means listeners hear only real changes, not repeated sets to the same
		// value.
		if (selected == b) 
			return;
		selected = b;
		if (radiobox != null) radiobox.notify(this);
		if (form != null) form.notify(3, this);
	}

	public final int getMinContentHeight() 
	{      
		return prefheight;
	}

	public final int getMinContentWidth() 
	{      
		return prefwidth;
	}

	public final int getPrefContentHeight(int w) 
	{      
		return prefheight;
	}

	public final int getPrefContentWidth(int h) 
	{ 
		// A hint larger than the stored width raises prefwidth and keeps it raised, so later
		// calls, and getMinContentWidth, also return the larger value.
		if (h != -1) 
		{
			if (h > prefwidth) prefwidth = h;
		}
		return prefwidth;
	}

	public final void pointerPressed(int x, int y) 
	{
		setSelection(!selected);
		super.repaintExt();  
	}
  
	public final void keyPressed(int keyCode) 
	{
		// space or jog select toggles the check
		if (keyCode != 32 &&
				keyCode != Keymap.KEYCODE_JOGSELECT)
			return;
		
		setSelection( !selected );
		super.repaintExt();
	}
     
	public final void traverseOut() {
		focus = false;
	}    

	protected final boolean traverse(int dir, int w, int h, int[] rect) {
		if (!enable) 
			return false;
		switch (dir) 
		{
		case javax.microedition.lcdui.Canvas.DOWN:
		case javax.microedition.lcdui.Canvas.UP:
		case javax.microedition.lcdui.Canvas.LEFT:
		case javax.microedition.lcdui.Canvas.RIGHT:
			// Arrow keys flip focus: returning true keeps focus here and reports the whole widget
			// as the visible rectangle, while false lets traversal move on.
			focus = !focus;
			super.repaintExt();
			rect[0] = 0;
			rect[1] = 0;
			rect[2] = prefwidth;
			rect[3] = prefheight;  
			return focus;
		case NONE: 
			focus = true;
			return true;
		}  
		return false;
	}

	public final String toString() {
		return "CheckItem " + label;
	}
}

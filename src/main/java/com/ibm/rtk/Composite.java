/*
 * Lays out child widgets with a FormLayout and paints them, clipping each child to its bounds and
 * drawing a focus rectangle around the focused child. With the titled constructor it becomes a
 * collapsible section: a title widget and an inner content Composite are added first, and every
 * later append is routed into that content. Toggling the title pushes open or closed counts down
 * the whole subtree and relays out the form. Children hold positions in the form's coordinates, so
 * painting and hit-testing subtract this composite's own x and y to get relative positions.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A composite widget which can "contain", or be parent, of other widgets
 */
public final class Composite extends CustomWidget 
{
	public int border = Toolkit.border;  
	protected Vector v = new Vector();
	protected boolean dirty = false;
	boolean focus = false;
    FormLayout layout = new FormLayout();
	private boolean back = false;
	private int color = 0;
	private Vector shown = null, notshown = null;
	private Composite content = null;
	private twistTitle top = null;
	private boolean twistopen = true;

	public Composite(String title, boolean open,int marginWidth, int marginHeight, int spacing) {
		super(null);
       
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        layout.spacing = spacing;
        
        // Size stays zero until sizeChanged runs the layout.
        this.height = 0;
        this.width = 0;
        
        this.twistopen = open;
        init(title);
    }
    
    public Composite( int marginWidth, int marginHeight, int spacing)
    {
        super(null);
        
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        layout.spacing = spacing;
        
        this.height = 0;
        this.width = 0;
    }
    
	/**
	 * set style (fg) of title
	 * @param fg fg of title
	 */
	public final void setTwistyFG(int fg)
	{
		if (top == null) return;
		top.setStyle(fg,null,false,0);
	}
  
	private final void init(String title) 
	{
		try 
		{
			// The shown and notshown item lists differ only in their icon; if either image fails
			// to load, init returns with top and content still null, so later appends add children
			// directly to this composite.
			Image twisty = Toolkit.createImage("/rtkarrow_down.png");
			shown =  new Vector(2);
			shown.addElement( twisty );
			shown.addElement( title );
			
	    	Image arrow = Toolkit.createImage("/rtkrightarrow.png");
			notshown = new Vector(2);
			notshown.addElement( arrow );
			notshown.addElement( title );
			top = new twistTitle( this, (twistopen ? shown : notshown), true, this);
		} 
		catch( Exception ex ) 
		{
			System.out.println("imageload error");
			return;
		}
      
        FormData data = new FormData();
        // The title is pinned to the top and stretched across the full width; the content below is
        // attached under the title and stretched to fill the remaining width and height.
        data.top = new FormAttachment(0,0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        top.setLayoutData( data );
        append( top );

        Composite composite2 = new Composite(2,2,2);
        data = new FormData();
        data.top = new FormAttachment(top, 0);
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        data.bottom = new FormAttachment(100,0);
        composite2.setLayoutData( data );
        append( composite2 );
        // Content is assigned only after both appends, so the title and composite2 go into this
        // composite's own list instead of being routed into content.
        this.content = composite2;
	}

	static final class twistTitle extends StringWidget
	{
		private final Composite owner;
		Composite tw;
		public twistTitle(Composite owner, Object data,boolean bold,Composite comp) {
			super(data,bold);
			this.owner = owner;
			this.tw = comp;
		}

		public final void keyPressed(int keyCode)
		{
			super.keyPressed(keyCode);
			// space or jog select toggles the twisty
			if (keyCode != 32 &&
					keyCode != Keymap.KEYCODE_JOGSELECT)
				return;

			// For a collapse, tw.setClosed(false) increments the counter on every descendant, this
			// title included, and super.setClosed(true) then decrements the title back, so only
			// the content is counted as closed.
			owner.twistopen = !owner.twistopen;

			tw.setClosed(owner.twistopen);
			super.setClosed(!owner.twistopen);
			super.setItems(owner.twistopen?owner.shown:owner.notshown);

			form.doLayout();
			return ;
		}
	}

	/**
	 * add a child (sub widget) to the parent
	 * @param child the child to add
	 */
	public final void append(CustomWidget child) {
		if( content != null )
		{
			// A child added while collapsed gets one close increment so its counter matches the
			// siblings that were already closed.
			if( !twistopen )
				child.setClosed( twistopen );
			content.append( child );
			return;
		}
		child.parent = this;
		v.addElement(child);
	}


	protected final void setClosed( boolean open )
	{
		// Children are updated before this composite's own counter, recursing through nested
		// composites.
		for (int i = 0; i < v.size(); i++) 
		{
			CustomWidget child = (CustomWidget) v.elementAt(i);
			child.setClosed( open);
		}
		super.setClosed(open);
	}
	
	private final void paintClock(Graphics g, CustomWidget child) {
		Image img = Toolkit.clock;
		if (img == null) 
			return;
		// Centres the clock; a 40x20 child and a 16x16 image give (12, 2).
		int x = (child.width - img.getWidth()) / 2;
		int y = (child.height - img.getHeight()) / 2;
		g.drawImage(Toolkit.clock, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * request all children of parent to set this form (parent) to its parentForm
	 * @param form the parent form
	 */
	public final void setForm(CustomForm form)
	{
		this.form = form;
		for (int i = 0; i < v.size(); i++) 
		{
			CustomWidget child = (CustomWidget) v.elementAt(i);
			child.setForm( form);
		}
	}
  
  
	/**
	 * paint parent and all its children
	 */
	public final void paint(Graphics g, int w, int h) 
	{
		int gtx = g.getTranslateX();
		int gty = g.getTranslateY();
		// Offset between the current translation and this composite's form position; children are
		// moved by their form position plus this offset.
		int transX = gtx - x;
		int transY = gty - y;
		if( back )
		{

			g.setColor( color );
			g.clipRect(0 , 0 , width , height );
			g.fillRect(0 , 0 , width , height );
		} 
       
		Toolkit.drawBorder(border, g, 0, 0, width, height);

		int tx = g.getTranslateX();
		// Resets translation to zero so the clip read below is in untranslated coordinates and can
		// be restored for each child.
		g.translate(0 , - g.getTranslateY());
		g.translate(- tx , 0);

		// These locals hide the x and y fields from here to the end of the method; they hold the
		// clip origin, not the composite's position.
		int x = g.getClipX();
		int y = g.getClipY();
		int w2 = g.getClipWidth();
		int h2 = g.getClipHeight();

		for (int i = 0; i < v.size(); i++) 
		{
			CustomWidget child = (CustomWidget) v.elementAt(i);
			int pw = child.width;
			int ph = child.height;
			int px = child.x;
			int py = child.y;
			int ctx = g.getTranslateX();
			int cty = g.getTranslateY();
			// Each child starts from zero translation and the saved clip, so clipping done for one
			// child never narrows the next.
			g.translate(- ctx , 0);
			g.translate(0 , - cty);
			g.setClip( x , y ,w2 ,h2 );
			g.translate(0 , py + transY);             
			g.translate(px + transX , 0);  
			// The clip is widened by 2 pixels so the focus rectangle drawn just outside the child
			// stays visible; the clipRect below narrows it back to the child.
			g.clipRect(-2,-2,pw+4,ph+4);
			if (child.focus && child.drawfocus) 
			{
				g.setColor(Toolkit.MarqueColor);
				g.setStrokeStyle(Toolkit.MarqueStrokeStyle);
				g.translate(0, -1);
				g.translate(-1, 0);
				// A form-supplied focusDraw listener replaces the default rectangle; the -1 shift
				// and the pw+1 by ph+1 size put the rectangle one pixel outside the child.
				if (form != null && form.focusDraw != null) 
					form.focusDraw.valueNotify(0, g);
				else
					g.drawRect(0, 0, pw+1, ph+1);
				g.translate(1, 0);
				g.translate(0, 1);    
				g.setStrokeStyle(Graphics.SOLID);
			}    
			g.clipRect(0,0,pw,ph);
			// A locked child shows the clock image instead of its own content.
			if (!child.locked) 
				child.Controlpaint(g, pw, ph);
			else 
				paintClock(g, child);
		}
	}
	public final int getMinContentHeight() {      
		return height;
	}

	public final int getMinContentWidth() 
	{      
		return width;
	}

	public final int getPrefContentHeight(int w) {      
		if( !twistopen )
			return top.getPrefContentHeight(-1)+2;

		Point size = layout.layout(v, false,0,0,0,0,false);
		int h = size.y;
		// A width hint smaller than the measured height caps the height; e.g. measured 50, hint 30
		// and marginHeight 2 give 30 + 4 = 34.
		if( w != -1 )
		{
			if (w < h) h = w;
		}

		h+=layout.marginHeight<<1;
		return h;
	}

	public final int getPrefContentWidth(int w) 
	{ 
		if( !twistopen )
			return top.getPrefContentWidth(-1)+(layout.marginWidth<<1);

		Point size = layout.layout(v, false,0,0,0,0,false);
		int ww = size.x;
		if( w != -1 )
		{
			if (w < ww) ww = w;    
		}

		ww+=layout.marginWidth<<1;
		return ww;
	}

	public final void traverseOut() {
		focus = false;
	}

	private final CustomWidget findControl(int x, int y) {
		for (int i = 0; i < v.size(); i++) {
			CustomWidget child = (CustomWidget) v.elementAt(i);
			// Child positions are in form coordinates, so they are converted to this composite's
			// space before testing; the first match in append order wins.
			int cy = child.y - this.y;
			int cx = child.x - this.x;
			if (x  >= cx && y >= cy && y < cy + child.height && x < cx + child.width)
				return child;
		}
		return null;
	}

	public final void pointerPressed(int x, int y) {
		CustomWidget child = findControl(x, y);
		if (child != null) {
			int rx = x - (child.x - this.x);
			int ry = y - (child.y - this.y);	    
			child.ControlpointerPressed(rx, ry);
		}
	}

	public final void sizeChanged(int w, int h) 
	{  
		// The layout runs at this composite's own position; a result of 100x40 with margins 2
		// gives a size of 104x44.
		Point size = layout.layout(v, true, x, y, w, h, true);

		this.width = size.x;
		this.width += layout.marginWidth << 1;
		this.height = size.y;
		this.height += layout.marginHeight << 1;
	}

	protected final boolean traverse(int dir, int w, int h, int[] rect) 
	{
		// The composite never takes focus itself.
		return false;
	}

	public final void dispose() 
	{
		for (int i = 0; i < v.size(); i++) 
		{
			CustomWidget child = (CustomWidget) v.elementAt(i);
			// A failure in one child's dispose is printed and does not stop disposal of the rest.
			try { 
				child.dispose();
			} catch(Throwable e) {
				System.out.println(e);
			} 
		}
	}
}

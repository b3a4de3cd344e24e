/*
 * Supplies the base for toolkit widgets on top of the MIDP CustomItem, holding position, size,
 * focus and enable flags, the owning form and parent, item commands, layout data and a closed
 * counter. A repaint or service request climbs the parent chain to the root widget, which hands
 * itself to its form. The final Control methods forward to the protected CustomItem callbacks so
 * that containers and forms can drive keys, painting, traversal, pointer events and resizing from
 * outside the subclass.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * The widget for pure drawing an object
 */
public abstract class CustomWidget extends CustomItem
{	
	public boolean drawfocus = true;
	public boolean enable = true;  
	public boolean modified = false;
	/**
	 * Position in the form's coordinates; Composite subtracts its own x and y to get a child's
	 * relative offset.
	 */
	public int x, y;
	public CustomForm form = null;

	protected CustomWidget parent = null;
	protected int width, height;
	protected boolean focus = false;
	protected boolean visible = true;  
	protected Object data = null;
	private Object layoutData = null;
	protected Vector commands = null;
	protected ItemCommandListener iclistener = null;
	protected boolean locked = false;
	/**
	 * Net count of collapses applied by enclosing twisties; nested sections that are both
	 * collapsed leave it at 2.
	 */
	protected int closed = 0;
  
	public CustomWidget(String label) 
	{ 
		super(label);
	}
  
	public final void setData(Object data) 
	{
		this.data = data;
	}
  
	public final void setItemCommandListener(ItemCommandListener l) 
	{
		iclistener = l;
	}

	public final void addCommand(Command cmd) 
	{
    	if (commands == null) commands = new Vector(4);
    	commands.addElement(cmd);
  	}
	/**
	 * get data stored 
	 * @return data of Object type
	 */
	public final Object getData() 
	{  
		return data;
	}
	public int getMinContentHeight() 
	{
		return 0;
	}
	public int getMinContentWidth() 
	{
		return 0;
	}
	
	public int getPrefContentHeight(int w) 
	{
		return 0;
	}
	
	public int getPrefContentWidth(int h) { 
		return 0;
	}
	
	public abstract void paint( Graphics g, int w, int h );
	
	/**
	 * extended repaint action. used as replacement of repaint		
	 */
	public void repaintExt() 
	{
		// The request climbs to the root, so the form's update receives the root widget, not the
		// one that changed; without a parent or form nothing happens.
		if (parent != null)
    	{
			parent.repaintExt();
			return;
		}
		if (form != null) 
		{
			form.update( this );
			return;
    	}
	}

	protected void serviceRepaint() {
		if (parent != null)
    	{
    		parent.serviceRepaint();
    		return;
    	}
		if (form != null) 
		{
			form.serviceupdate( this );
			return;
    	}
	}

    public void setPreferredSize(int width, int height) {
    	super.setPreferredSize(width, height);
    	// Changing the preferred size triggers a full relayout of the owning form.
    	if (form != null)
    		form.doLayout();
    }

  	public final Object getLayoutData(){
    	return layoutData;
  	}

	/**
	 * set the layout data of this item	 
	 */
	public void setLayoutData(Object layoutData) {
    	this.layoutData = layoutData;
  	}
  	
  	public void setForm(CustomForm f) {
    	this.form = f;
  	}

  	public void dispose() { }
  
  	/**
  	 * counts close requests: closing increments, opening decrements
  	 */
  	protected void setClosed( boolean open )
  	{
  		// false, as passed when a twisty collapses, increments the counter and true decrements
  		// it.
  		if( !open )
  			this.closed++;
  		else
  			this.closed--;
  	}
  
	/**
	 * These final wrappers give package code access to the protected CustomItem callbacks.
	 */
	protected final void ControlkeyPressed(int keyCode) 
	{
		keyPressed(keyCode);
  	}

  	protected final void Controlpaint(Graphics g, int w, int h) 
  	{
  		paint( g, w, h );
  	}

  	protected final void ControltraverseOut() 
  	{
  		traverseOut();
  	}

  	protected final boolean Controltraverse(int dir, int w, int h, int[] rect) 
  	{
  		return traverse(dir, w, h, rect);
  	}
  
  	protected final void ControlpointerPressed(int x, int y) 
  	{
  		pointerPressed(x, y);
  	}

  	protected final void ControlpointerDragged(int x, int y) 
  	{
  		pointerDragged(x, y);
  	}
  
  	protected final void ControlsizeChanged(int w, int h) 
  	{
  		sizeChanged(w, h);
  	}
}

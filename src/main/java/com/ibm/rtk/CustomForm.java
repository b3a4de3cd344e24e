/*
 * Defines the base for screens that all draw onto the single shared canvas Toolkit.sc. Only the
 * form the canvas currently holds forwards repaints, full-screen changes and commands to it; other
 * forms just record title, full-screen flag and commands, which setAttr and the command list let
 * be applied later. Subclasses supply painting, layout, focus, input handling and the update hooks
 * that widgets call to request redraws.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
  A custom form that provide a complete set of common functions comparing to Form.
 */
public abstract class CustomForm 
{
	protected String title = null;
	protected boolean fullscreen = false;
	protected CommandListener internal = null;
	/**
	 * Every added command is kept here, even when the form is not on the canvas.
	 */
	protected Vector commands = null;
	protected CustomForm baseform = null;
	protected ValueListener focusDraw = null;

	protected abstract void serviceupdate(CustomWidget wd);
	protected abstract void update( CustomWidget wd );
	protected abstract Vector getChildren();
	/**
	 * relayout subwidget
	 */
	public abstract void doLayout(); 
	public abstract CustomWidget getFocus(); 
	public abstract boolean notify(int type, Object wd); 
  
	public abstract void paint( Graphics g ); 
  
  
	public int getWidth()  {
		return Toolkit.sc.getWidth();
	}

	public int getHeight() {
		return Toolkit.sc.getHeight();
	}

	public void repaint() {
		if (Toolkit.sc.form == this) 
			Toolkit.sc.repaint();
	}

	public void repaint(int x, int y, int width, int height) 
	{
		if (Toolkit.sc.form == this)  
			Toolkit.sc.repaint(x, y, width, height);
	}
  
	public void setFullScreenMode( boolean b )
	{
		fullscreen = b;
		if (Toolkit.sc.form == this)  
			Toolkit.sc.setFullScreenMode( b );
	}
  
	public final void serviceRepaints()  {
		if (Toolkit.sc.form == this)  
			Toolkit.sc.serviceRepaints();
	}

	public abstract void keyRepeated(int k);
	public  void keyReleased(int k) { }
	public abstract void keyPressed(int k); 
	public abstract void pointerPressed(int x, int y);
	public abstract void pointerReleased(int x, int y);
	public abstract void pointerDragged(int x, int y);

	protected abstract void showNotify();
	protected abstract void hideNotify();    
	protected abstract void sizeChanged(int w, int h);

	/**
	 * Pushes the stored full-screen flag and title onto the shared canvas.
	 */
	protected final void setAttr() {
		Toolkit.sc.setFullScreenMode( fullscreen );
		Toolkit.sc.setTitle( title );
	}

	public final void setCommandListener(CommandListener l) {
		internal = l;
	}

	public void addCommand(Command cmd) {
		if (commands == null) 
			commands = new Vector(4);
		commands.addElement(cmd);
    	// Commands reach the canvas when this form is current, or for every form when shareformcmd
    	// is set.
    	if (Toolkit.sc.form == this || Toolkit.shareformcmd)  
    		Toolkit.sc.addCommand(cmd);
	}

	public void removeCommand(Command cmd) {
		if (commands == null) 
			return;
		// A null command removes all recorded commands, taking them off the canvas first when this
		// form is current or commands are shared.
		if (cmd != null) {
			if (Toolkit.sc.form == this || Toolkit.shareformcmd)  
				Toolkit.sc.removeCommand(cmd);
			commands.removeElement(cmd);
		} else {
			if (Toolkit.sc.form == this || Toolkit.shareformcmd)  
				for (int i = 0; i < commands.size(); i++) 
					Toolkit.sc.removeCommand((Command)commands.elementAt(i));
			commands.removeAllElements();
		}
	}

	/**
	 * call canvas get game action
	 */
	public int getGameAction(int keyCode) 
	{
		// An invalid key code makes getGameAction throw IllegalArgumentException, which is
		// reported here as 0.
		try { return Toolkit.sc.getGameAction(keyCode); }  
		catch (IllegalArgumentException e) { return 0; }
	}
}

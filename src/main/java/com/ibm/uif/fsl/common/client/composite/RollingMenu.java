/*
 * Draws a collapsible icon menu. One current icon sits at the bottom-left; pressing it expands a
 * strip of zoom-in, zoom-out and center icons beside it, and pressing one of those makes it the
 * current icon and records its action code. The strip is drawn once into an off-screen image in
 * the constructor. paint stores the widget size that the press handlers use for hit-testing, so
 * presses only map correctly after a paint.
 */
package com.ibm.uif.fsl.common.client.composite;

import com.ibm.rtk.CustomWidget;
import com.ibm.rtk.Toolkit;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RollingMenu extends CustomWidget
{

	private Image                         _Current;

	private Image                         _ZoomIn;
	private Image                         _ZoomOut;
	private Image                         _Center;
	private Image                         _Global;

	private int                           _CurrentAction;
	private boolean                       _IsExtended;
	
	private int                           _CurrentWidth, _CurrentHeight;

	public RollingMenu(String name)
	{
		super(name);
		try
		{
			_ZoomIn   = Toolkit.createImage("/images/zoomIn.png"  ); 
			_ZoomOut  = Toolkit.createImage("/images/zoomOut.png" );
			_Center   = Toolkit.createImage("/images/center.png"  );
			// Sized for three icons with two 5-pixel gaps, based on the zoom-in icon; for 20-pixel
			// icons that is 3*20+10 = 70 pixels.
			_Global = Image.createImage(_ZoomIn.getWidth()*3+10, _ZoomIn.getHeight() );

			createGlobalMenuImage();
		}catch(IOException ioex){ioex.printStackTrace();}
		_Current = _Center;
		_CurrentAction = 0;
		_IsExtended = false;
	}

	private final void createGlobalMenuImage()
	{
		Graphics g;
		if(_Global!=null)
		{  
			g = _Global.getGraphics();
			if (g!=null) //I'm not sure about that ... hard to test.
			{
				// Icons are placed left to right with 5-pixel gaps, matching the ranges that
				// selectedItem tests.
				g.drawImage(_ZoomIn,0,0,Graphics.LEFT | Graphics.TOP);
				g.drawImage(_ZoomOut,_ZoomIn.getWidth()+5,0,Graphics.LEFT | Graphics.TOP);
				g.drawImage(_Center,_ZoomIn.getWidth()+5+_ZoomOut.getWidth()+5,0,Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtk.Widget#paint(javax.microedition.lcdui.Graphics, int, int)
	 */
	public final void paint(Graphics gc, int w, int h)
	{
		if (gc != null) 
		{
			// Stored so pointerPressed can locate the icons, which are bottom-aligned to this
			// height.
			_CurrentWidth = w;
			_CurrentHeight = h;
			if (!_IsExtended) gc.drawImage(_Current, 0, h-_Current.getHeight(), Graphics.LEFT | Graphics.TOP);
			else
			{
				gc.drawImage(_Current, 0, _CurrentHeight-_Current.getHeight(), Graphics.LEFT | Graphics.TOP);   
				gc.drawImage(_Global, _Current.getWidth()+5, _CurrentHeight-_Current.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtk.Widget#pointerPressed(int, int)
	 */
	protected final void pointerPressed(final int x, final int y)
	{
		super.pointerPressed(x, y);
		/* get current, extend global menu, return */
		if (!_IsExtended)
		{
			// Only a press inside the current icon's box expands the menu.
			if (x>=0 && x<=_Current.getWidth() && y>=_CurrentHeight-_Current.getHeight() && y<=_CurrentHeight)
			{
				_IsExtended = true;
			}
		}  
		/* get action, collapse global menu, return */
		else
		{
			// Any press in the band right of the current icon collapses the menu, even one that
			// lands in a gap between icons.
			if (x>=_Current.getWidth() && x<=_Current.getWidth()+5+_Global.getWidth() && 
					y>=_CurrentHeight-_Current.getHeight() && y<=_CurrentHeight)
			{
				Image selected = selectedItem(x, y);
				// a press between the icons selects nothing; keep the current icon
				if (selected != null)
				{
					_Current = selected;
				}
				_IsExtended = false;
			}
		}

	}
	public final void touchPressed(final int x, final int y)
	{
		pointerPressed(x,y);
	}	

	/**
	 * Maps x to an icon and sets its action code (1 zoom in, 2 zoom out, 0 center); with a
	 * 20-pixel current icon and 20-pixel icons, x=30 gives zoom in, while x=47 falls in a gap and
	 * returns null.
	 */
	private final Image selectedItem(final int x, final int y) 
	{
		Image selected = null;
		if (x>=_Current.getWidth()+5 && x<_Current.getWidth()+5+_ZoomIn.getWidth())
		{
			selected = _ZoomIn;
			_CurrentAction = 1;
		}
		else if (x>=_Current.getWidth()+5+_ZoomIn.getWidth()+5 && x<=_Current.getWidth()+5+_ZoomIn.getWidth()+5+_ZoomOut.getWidth())
		{
			selected = _ZoomOut;
			_CurrentAction = 2;
		}
		else if (x>=_Current.getWidth()+5+_ZoomIn.getWidth()+5+_ZoomOut.getWidth()+5 && 
				x<=_Current.getWidth()+5+_ZoomIn.getWidth()+5+_ZoomOut.getWidth()+5+_Center.getWidth())
		{
			selected = _Center;
			_CurrentAction = 0;
		}
		return selected;
	}

	/**
	 * @return the currently selected action
	 */
	public final int getCurrentAction() 
	{
		return _CurrentAction;
	}
}

/*
 * Canvas that hands painting, resizing, visibility and input to its form and routes commands. A
 * command goes to the focused widget of the form, or of the innermost dialog chained from a
 * StandardForm, when that widget lists the command and has a listener; otherwise it goes to that
 * form's or dialog's internal listener. While locked, the canvas shows a StandardForm's background
 * and a centered clock and ignores size changes.
 */
package com.ibm.rtk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftCanvas extends Canvas implements CommandListener,Runnable {
  CustomForm form = null;

  protected boolean locked = false;
  protected Object sync = new Object();
  public final void run() {
    synchronized (sync) { sync.notify(); }
  }

  /**
   * Sets the canvas lock, or a widget's lock when one is given; an unchanged value returns at
   * once. When locking with a display and a nonzero timeout, the caller waits on sync until run,
   * queued by callSerially in the display's event stream, notifies it or the timeout passes; wait
   * releases sync so run can enter.
   */
  public final void setLock(Display display,boolean lock,CustomWidget widget,long timeout) {
    synchronized (sync)  {
      if (widget==null) {
        if (locked==lock) return;
        locked = lock;
      } else {
        if (widget.locked==lock) return;
        widget.locked=lock;
      }
      if (display==null) return;
      if (!lock) return;
      if (timeout==0) return;

      display.callSerially(this);
      try {
        sync.wait(timeout);
      } catch (Exception e) { System.out.println("locked failed"); }
    }
  }

  public final void commandAction(Command c,Displayable d) {
    CustomWidget focus=null;
    CommandListener cl=null;
    if (form!=null) {
      focus=form.getFocus();
      cl=form.internal;
      if (form instanceof StandardForm) {
        StandardForm sf=(StandardForm)form;
        while (sf.dialog!=null) {
          focus=sf.dialog.getFocus();
          cl=sf.dialog.internal;
          sf=sf.dialog;
        }
      }
    }

    if (focus==null) {
      if (cl!=null) cl.commandAction(c,d);
      return;
    }

    if (focus.commands==null ||
        focus.commands.indexOf(c)==-1 ||
        focus.iclistener==null) {
      if (cl!=null) cl.commandAction(c,d);
      return;
    }
    // The widget receives the command with itself as the second argument.
    focus.iclistener.commandAction(c,focus);
  }
    
  public SoftCanvas()  {
    super.setCommandListener(this);
  }

  private final void paintClock(Graphics g) {
    Image clock;
    if ((clock=Toolkit.clock)==null) return;

    g.drawImage(clock,(getWidth()-clock.getWidth())/2,
                    (super.getHeight()-clock.getHeight())/2,
                    Graphics.TOP|Graphics.LEFT);
  }
  
  public final void paint(Graphics g) {
    if (form==null) return;
    if (locked) {
      if (form instanceof StandardForm) {
        ((StandardForm)form).drawbackground(g,0);
      }
      paintClock(g);
      return;
    }
    form.paint(g);
  }

  public final int getWidth() {
    return super.getWidth();
  }

  public final void sizeChanged(int w, int h) {
    if (locked) return;
    if (form!=null) form.sizeChanged(w,h);
  }

  /**
   * These forward without checking form, so it must be set before input arrives.
   */
  public final void keyRepeated(int keyCode) {	form.keyRepeated(keyCode); }
  public final void keyPressed(int keyCode) { form.keyPressed(keyCode); }
  public final void keyReleased(int keyCode) {	form.keyReleased(keyCode); }
  public final void pointerPressed(int x,int y) {
    form.pointerPressed(x,y);
  }
  public final void pointerDragged(int x,int y) {
    form.pointerDragged(x,y);
  }
  public final void pointerReleased(int x,int y) {
    form.pointerReleased(x,y);
  }

  protected final void showNotify() {
    if (form==null) return;
    form.showNotify();
  }

  protected final void hideNotify() {
    if (form==null) return;
    form.hideNotify();
  }
};

/*
 * Draws a row of tabs, each a String, an Image or an array of them, and shows the form tied to a
 * tab when it is selected. Tab widths and the bar height come from the contents; only the tabs
 * that fit from tabcurrent on are drawn, with a right arrow when some are hidden, and
 * computeSelected shifts that window to keep the selection visible. Painting goes through one
 * offscreen buffer shared by all tab bars. Selecting by pointer, left and right keys or
 * setSelectedTab shows the tab's form, if any, and notifies the listener.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * item and forms are parallel: the same index holds a tab's label and its form. tabcurrent is the
 * first visible tab.
 */
public abstract class TabBarWidget extends CustomWidget {
  public int selected = 0;
  public Vector item = new Vector();

  /* Colors */
  public int tabunselect   = 0xc6e2ff; //Unselected color of tab
  public int tabselect     = 0xffffff; //Selected color of tab
  public int tabback       = 0xe0e0e0;//Color of rest of tabbar
  public int tabselfont    = 0x000000;
  public int tabunselfont  = 0x909090;

  private boolean traversal = false;
  private MIDlet midlet;
  private Vector forms = new Vector();
  private ValueListener listener=null;
  private Font normalfont=Toolkit.normalfont;
  private int fontheight;
  private int lineheight;
  private int tabcurrent=0;
  /**
   * This private field hides any inherited width, so every width used here is this one; it stays
   * 240 until sizeChanged supplies the real width.
   */
  private int width=240;
  private Image rightarrow;
  private int barheight= 18; //Height of the tab area
  private int arrowarea=12*2;
  private Object[] single=new Object[1];
  /**
   * Static: one buffer serves every tab bar and is only ever enlarged.
   */
  private static Image offscreen = null;
  private static Graphics offgc  = null;

  public TabBarWidget(MIDlet midlet,boolean traversal,Font font) {
    super(null);
    this.midlet=midlet;
    this.traversal=traversal;
    if (font!=null) normalfont=font;
    init();
  }

  public final void setListener(ValueListener vl) {
    listener=vl;
    super.repaintExt();
  }

  /**
   * An index past the end wraps to 0. The form is shown only when the slot holds one, but the
   * listener is notified either way.
   */
  public final void setSelectedTab(int tab) {
    CustomForm f;
    int size;
    if ((size=item.size())==0) return;
    if (tab>=size) tab=0;
    computeSelected(tab);
    super.repaintExt();
    if ((f=(CustomForm)forms.elementAt(selected))!=null) {
      Toolkit.setCurrent(midlet,f);
      f.repaint();
    }
    if (listener!=null) listener.valueNotify(selected,this);
  }
  
  public final void setTab(Object tab,CustomForm f,int offset) {
    /* tab is a String, an Image or an Object[] of them; null removes the tab */
    if (tab==null) {
      // Removing the selected tab selects the first; removing an earlier one moves it back one.
      if (selected==offset) selected=0;
      else if (offset<selected) selected--;
      if (selected<0) selected=0;
      item.removeElementAt(offset);
      forms.removeElementAt(offset);
      setSelectedTab(selected);
      return;
    }

    if (offset>=item.size()) offset=-1;

    if (offset==-1) {
      item.addElement(tab);
      forms.addElement(f);
    } else {
      item.setElementAt(tab,offset);
      forms.setElementAt(f,offset);
    }

    int fheight=getTabHeight(tab);
    // The bar grows to the tallest tab plus 6 pixels and never shrinks. Example: a 20 pixel image
    // gives barheight 26.
    if (fheight>barheight-6) barheight=fheight+6;
    computeSelected(selected);
    // After barheight grows, the buffer must be at least barheight+1 tall.
    getbuffer();
  }
      
  /**
   * Wraps at both ends: with 3 tabs, stepping right from 2 selects 0 and stepping left from 0
   * selects 2.
   */
  public final void nextTab(int dir) {
    int size=item.size();
    selected+=dir;
    if (selected<0) selected=size-1;
    if (selected>=size) selected=0;
    setSelectedTab(selected);
  }

  private final void init() {
    try {
      rightarrow = Toolkit.createImage("/rtkrightarrow.png");
    } catch (Exception e) { System.out.println(e); }
    fontheight=normalfont.getHeight();
    lineheight=fontheight+1;
    if (offgc==null) getbuffer();
  }

  /**
   * Sums each element's width plus 6 pixels; once text pushes the sum past the bar width less the
   * arrow area, the tab is capped at that limit minus 10, e.g. 206 for a 240 pixel bar.
   */
  private final int getTabWidth(Object obj) {
    Object ele[];
    int width=0;
    int tempx=0;
    int pwidth=this.width-arrowarea;
    
    if (obj instanceof Object[]) ele=(Object[])obj;
    else { single[0]=obj; ele=single; }
    
    for (int i = 0; i < ele.length; i++) {
      Object o=ele[i];
      if (o instanceof Image)
        tempx+=((Image)o).getWidth()+6;
      if (o instanceof String) {
        tempx+=normalfont.stringWidth((String)o)+6;
        if (tempx>pwidth) return pwidth-10;
      }
      if (tempx>width) width=tempx;
    }
    return width;
  }

  /**
   * One row taller than barheight to hold the bottom line at y=barheight.
   */
  private final void getbuffer() {
    int bufheight=getPrefContentHeight(-1)+1;
    if (offscreen==null) {
      offscreen=Image.createImage(width,bufheight);
      offgc=offscreen.getGraphics();
    } else if (bufheight>offscreen.getHeight() || width >offscreen.getWidth()) {
      offscreen=Image.createImage(width,bufheight);
      offgc=offscreen.getGraphics();
    } 
  }
  
  private final int getTabHeight(Object obj) {
    Object ele[];
    int tallest=0;
    int h=0;
    
    if (obj instanceof Object[]) ele=(Object[])obj;
    else { single[0]=obj; ele=single; }
    
    for (int i = 0; i < ele.length; i++) {
      Object o=ele[i];
      if (o instanceof Image) h=((Image)o).getHeight();
      if (o instanceof String) h=normalfont.getHeight();
      if (h>tallest) tallest=h;
    }
    return tallest;
  }

  /**
   * Counts tabs from tabcurrent whose running width stays within the bar less the arrow area and 6
   * pixels: at 240 pixels the limit is 210, so 80 pixel tabs fit two at a time. The loop's width
   * is a local that shadows the field.
   */
  private final int maxdrawtabs() {
    int pwidth=width-arrowarea-6;
    int size;
    int drawcurrent=0;
    if ((size=item.size())==0) return 0;

    for (int i=tabcurrent,width=0;i<size;i++) {
      width+=getTabWidth(item.elementAt(i));
      if (width>pwidth) break;
      drawcurrent++;
    }
    return drawcurrent;
  }

  /**
   * Sets selected and moves tabcurrent so it stays visible. Behind the window, tabcurrent jumps to
   * it; ahead by more than a window, it becomes the last visible tab; otherwise the window
   * advances by open+1 and the method repeats, since other tabs change how many fit. Example: two
   * fit, tabcurrent 0, select 3: open is 1, tabcurrent becomes 2 and the retry finds 3 visible.
   */
  private final void computeSelected(int tabsel) {
      selected=tabsel;
      int maxtabs;
      if ((maxtabs=maxdrawtabs())==0) return;
      if (selected >= tabcurrent+maxtabs) {
        int open;
        if ((open=selected-(tabcurrent+maxtabs))>maxtabs)
          tabcurrent=selected-maxtabs+1;
        else {
          tabcurrent+=open+1;
          computeSelected(tabsel);
        }
      } else {
          if (selected < tabcurrent) tabcurrent=selected;
      }
  }
  
  /**
   * Draws the visible tabs into the shared buffer and copies it out, clipped to the bar plus its
   * bottom line. A selected tab gets a gray bottom edge and, when focused with drawfocus set, a
   * dotted box; other tabs get a black edge.
   */
  private final void paintControl(Graphics g) {
    int size=item.size();
    int maxtabs=maxdrawtabs(),ph,offset=3,tabx=0;
    Object ele[];
    
    Graphics gc=offgc;
    gc.setColor(0x000000); gc.drawLine(tabx,0,tabx,barheight); //Draw 0th line
    gc.setFont(normalfont);

    for (int i=tabcurrent;i<size && i-tabcurrent<maxtabs;i++) {
      Object tab=item.elementAt(i);
      int twidth=getTabWidth(tab);
      
      if (i==selected) {
        gc.setColor(tabselect);
        gc.fillRect(tabx+1,0,twidth-1,barheight);
        
        gc.setColor(0x909090);
        gc.drawLine(tabx,(ph=barheight),tabx+twidth,ph);
        
        if (focus && drawfocus) {
          gc.setStrokeStyle(Graphics.DOTTED);
          gc.drawRect(tabx+2,1,twidth-4,barheight-2);
          gc.setStrokeStyle(Graphics.SOLID);
        }
      } else {
        gc.setColor(tabunselect);
        gc.fillRect(tabx+1,0,twidth,(ph=barheight));
        gc.setColor(0x000000);
        gc.drawLine(tabx,ph,tabx+twidth,ph);
      }
      gc.setColor(0x000000);

      if (tab instanceof Object[]) ele=(Object[])tab;
      else { single[0]=tab; ele=single; }

      int tempx1=tabx+offset;
      for (int j = 0; j < ele.length; j++) {
        int pheight1;
        Object o=ele[j];
        // Each element is centered in the bar: an 18 pixel bar and a 14 pixel font give y =
        // 1+(18-14)/2 = 3.
        pheight1=1+(barheight-getTabHeight(o))/2;
        if (o instanceof Image) {
          gc.drawImage((Image)o,tempx1,pheight1,
                       Graphics.TOP|Graphics.LEFT);
          tempx1+=((Image)o).getWidth()+2;
        }
        if (o instanceof String) {
          gc.setColor(tabunselfont);
          if (i==selected) gc.setColor(tabselfont);
          gc.drawString((String)o,tempx1,pheight1,
                      Graphics.TOP|Graphics.LEFT);
          tempx1+=normalfont.stringWidth((String)o)+2;
        }
      }
      tabx+=twidth;
      gc.setColor(0x000000);
      gc.drawLine(tabx,0,tabx,barheight);
    }

    // The empty rest of the bar gets the bottom line and the background color; the fill stops
    // above the line.
    gc.drawLine(tabx,barheight,width,barheight);
    gc.setColor(tabback);
    gc.fillRect(tabx+1,0,width,barheight);
    
    if (maxtabs!=size) {
      int larr=1+(barheight-rightarrow.getHeight())/2;
      int carr=width-rightarrow.getWidth()-6;
      gc.drawImage(rightarrow,carr,larr,Graphics.TOP|Graphics.LEFT);
    }
    // The top line is drawn last so the fills cannot cover it.
    gc.setColor(0x000000); gc.drawLine(0,0,width,0); //Draw top line
    g.setClip(0,0, width,getPrefContentHeight(-1)+1);
    g.drawImage(offscreen,0,0,Graphics.TOP|Graphics.LEFT);
  }
  
  public final void paint(Graphics g, int width, int height) {
      paintControl(g);
  }
  
  public final int getMinContentHeight() {
    return barheight;
  }
  
  public final int getMinContentWidth() {
    return 0;
  }
  
  public final int getPrefContentHeight(int width) {
    return barheight;
  }
  
  public final int getPrefContentWidth(int height) {
    return 0;
  }
  
  /**
   * Presses below the bar are ignored; while tabs are hidden, a press right of the arrow's left
   * edge selects the next tab.
   */
  public final void pointerPressed(int px,int py) {
    int width;
    int maxtabs = maxdrawtabs();
    int size;
    int i,x=0;

    size=item.size();
    
    if (py>barheight) return;

    if (maxtabs!=size) {
      int cx=this.width-rightarrow.getWidth()-6;
      if (px>cx) {
        nextTab(1); //Arrow selects the next tab
        return;
      }
    }
    
    for (i=tabcurrent;i<size && i-tabcurrent<maxtabs;i++) {
      width=getTabWidth(item.elementAt(i));
      // Bounds are inclusive, so a shared border pixel selects the left tab.
      if (px>=x && px<=x+width) {
        computeSelected(i);
        setSelectedTab(selected);
        break;
      }
      x+=width;
    }
  }
  
  public final void traverseOut() { focus=false; }

  /**
   * Makes the tab owning the shown form selected and visible without showing a form or notifying;
   * no match leaves the selection as it is.
   */
  protected final void findIndex(CustomForm shown) {
    if (forms.elementAt(selected)==shown)  return;
    for (int i=0;i<forms.size();i++) {
      if (forms.elementAt(i)==shown) {
        computeSelected(i);
        break;
      }
    }
  }

  public final void sizeChanged(int w,int h) {
    width=w;
    // A new width changes how many tabs fit, so the window and buffer are recomputed.
    computeSelected(selected);
    getbuffer();
  }
  
  protected final boolean traverse(int dir,int width,int height,int rect[]) {
    if (!traversal) return false;
    switch(dir) {
    case NONE:
      focus=true;
      return true;
    case Canvas.RIGHT:
      nextTab(1);
      return true;
    case Canvas.LEFT:
      nextTab(-1);
      return true;
    // Toggling focus off returns false, which lets traversal leave the bar.
    case Canvas.UP:
    case Canvas.DOWN:
      focus=!focus;
      super.repaintExt();
      rect[0]=0; rect[1]=0;
      rect[2]=this.width; rect[3]=this.height;
      return focus;
    }
    return false;
  }
};

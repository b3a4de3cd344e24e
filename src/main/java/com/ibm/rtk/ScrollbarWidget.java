/*
 * Draws and drives a horizontal or vertical scrollbar whose position runs from zero up to the
 * amount by which a content length (viewarea) exceeds the bar's own length. setValues derives that
 * range and the thumb size, move clamps the position and maps it to a thumb pixel offset, and
 * paint draws arrows, track and a tiled thumb from images shared by every instance. Presses step
 * or page, drags turn pixel motion into position units, and arrow keys step by the increment; each
 * nonzero move notifies the listener and requests a repaint.
 */
package com.ibm.rtk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollbarWidget extends CustomWidget {
  public int position = 0;
  /**
   * Static, so loaded once for every scrollbar; a failed load resets hlarrow to null and the next
   * constructor tries again.
   */
  private static Image hlarrow = null;
  private static Image hrarrow, thumb, vthumb, vlarrow, vrarrow;
  private static int prevx,prevy;
  static int linecolor=0x6E9DC3;

  int type = 1; /* 1=Horizontal, 0=Vertical */

  int prefwidth   = 50;
  int prefheight  = 12;
  boolean focus = false;
  int thumbstart = 0;
  int thumbwidth = 0;
  /**
   * Range of position in its own units: viewarea minus the bar length, e.g. 500 - 50 = 450, or 0
   * when the content fits.
   */
  int area;
  int increment;
  int viewarea;
  final int arrowarea = 10;
  ValueListener listener = null;
  private boolean traversal;

  public ScrollbarWidget(int type,boolean traversal) {
    super(null);
    this.traversal=traversal;
    if (hlarrow == null) {
      try {
        hlarrow = Toolkit.createImage("/rtkblarrow.png");
        hrarrow = Toolkit.createImage("/rtkbrarrow.png");
        thumb =  Toolkit.createImage("/rtkthumb.png");
        vthumb =  Toolkit.createImage("/rtkvthumb.png");
        vlarrow = Toolkit.createImage("/rtkbdarrow.png");
        vrarrow = Toolkit.createImage("/rtkbuarrow.png");
      } catch (Exception e) { hlarrow=null; System.out.println(e); }
    }
    this.type = type;
    if (type==0) {
      width=prefwidth=12; height=prefheight=50;
    }
    setValues(500,10,0);
    move(0);
  }

  public final void setListener(ValueListener listener) {
    this.listener = listener;
  }
  
  public final void setValues(int viewarea,int increment,int position) {
    this.viewarea=viewarea;
    this.position=position;
    this.increment=increment;

    if (type==1) area=viewarea-prefwidth;
    else area=viewarea-this.prefheight;

    thumbwidth=0;
    // Content shorter than the bar leaves no range and no thumb; returning here also keeps a zero
    // viewarea out of the division below.
    if (area<0) {
      area=0;
      return;
    }
      
    /* Track length excludes 13 pixels at each end */
    if (type==1) {
      int osize=prefwidth-13-13;
      // The 24 pixel track of a 50 pixel bar is scaled by the visible fraction: 50*24/500 = 2,
      // which the 5 pixel floor below raises.
      thumbwidth=prefwidth*osize/viewarea;
    } else {
      int osize=this.prefheight-13-13;
      thumbwidth=this.prefheight*osize/viewarea;
    }

    if (thumbwidth<5) thumbwidth=5;
    move(0);
  }

  /**
   * Clamps position to 0..area and maps it onto the thumb's pixel travel: area 450 and 19 pixels
   * of travel put position 225 at thumbstart 225*19/450 = 9. Listener and repaint fire for any
   * nonzero offset, even one the clamp cancels.
   */
  private final void move(int offset) {
    int osize;
    if (area==0) return;
    if (type==1) osize=prefwidth-13-13-thumbwidth;
    else osize=prefheight-13-13-thumbwidth;

    position+=offset;
    if (position>area) position=area;
    if (position<0) position=0;
    if (offset!=0 && listener!=null) listener.valueNotify(position,this);

    thumbstart=position*osize/area;
    if (offset!=0) super.serviceRepaint();
  }
    

  /**
   * w and h are unused; drawing is widget-local, with the track starting 13 pixels in.
   */
  public final void paint(Graphics context,int w, int h) {
    int p=13+thumbstart;
    if (type==1) {
      context.setColor(linecolor);
      context.drawLine(arrowarea,4,prefwidth-1-arrowarea,4);
      context.drawImage(hlarrow,0,0,Graphics.TOP|Graphics.LEFT);
      context.drawImage(hrarrow,prefwidth-9,0,Graphics.TOP|Graphics.LEFT);

      if (thumbwidth==0) return;
  
      context.setColor(0xffffff);
      context.fillRect(p,1,thumbwidth,6);
      context.setColor(linecolor);
      context.drawRect(p,1,thumbwidth,6);

      context.setClip(p,1,thumbwidth,6);
      // The extra iteration covers a partial last tile, which the clip trims to the thumb.
      for (int i=0;i<thumbwidth/thumb.getWidth()+1;i++)
        context.drawImage(thumb,p+i*thumb.getWidth(),2,Graphics.TOP|Graphics.LEFT);
    } else {
      context.setColor(linecolor);
      context.setColor(linecolor);
      context.drawLine(4,arrowarea,4,prefheight-1-arrowarea);
      context.drawImage(vrarrow,0,0,Graphics.TOP|Graphics.LEFT);
      context.drawImage(vlarrow,0,prefheight-9,Graphics.TOP|Graphics.LEFT);
      
      if (thumbwidth==0) return;

      context.setColor(0xffffff);
      context.fillRect(1,p,6,thumbwidth);
      // The clip is one pixel larger each way than the fill, so the outline drawn after the tiles
      // still fits inside it.
      context.setClip(1,p,7,thumbwidth+1);
      for (int i=0;i<thumbwidth/vthumb.getHeight()+1;i++)
        context.drawImage(vthumb,2,p+i*vthumb.getHeight(),Graphics.TOP|Graphics.LEFT);
      context.setColor(linecolor);
      context.drawRect(1,p,6,thumbwidth);
    }
  }

  public final int getMinContentHeight() {
    if (type==1) return 9;
    return 20;
  }

  public final int getMinContentWidth() {
    if (type==0) return 9;
    return 20;
  }

  public final int getPrefContentHeight(int width) {
    if (type==1) return 10;
    if (width!=-1) prefheight=width;
    return prefheight;
  }

  public final int getPrefContentWidth(int height) {
    if (type==0) return 10;
    if (height!=-1) prefwidth=height;
    return prefwidth;
  }

  public final void sizeChanged(int width, int height) {
    if (type==0) prefheight=height;
    else prefwidth=width;
    setValues(viewarea,increment,position);
  }

  /**
   * The first and last 12 pixels step by one increment; space before or after the thumb pages by
   * the bar length minus the increment. On a 50 pixel bar with thumbstart 9, thumbwidth 5,
   * increment 10: x 5 gives -10, 15 gives -40, 45 gives +10, 30 gives +40, and 23, on the thumb,
   * only records the point for dragging.
   */
  public final void pointerPressed(int px,int py) {
    int offset=py;
    int osize=prefheight;
    prevx=px; prevy=py;
    
    if (type==1) {
      offset=px;
      osize=prefwidth;
    }
    
    if (offset<12) move(-increment);
    else if (offset<thumbstart+12)
      move(-(osize-increment));
    else if (offset>osize-12) move(+increment);
    else if (offset>thumbstart+thumbwidth+12)
      move(osize-increment);
  }

  /**
   * Converts pixel motion since the last pointer event into position units: with area 450 and 19
   * pixels of travel, a 2 pixel drag moves 2*450/19 = 47.
   */
  public final void pointerDragged(int px,int py) {
    int osize;
    int delta;
      
    if (type==1) {
      osize=prefwidth-13-13-thumbwidth;
      delta=px-prevx;
    } else {
      osize=prefheight-13-13-thumbwidth;
      delta=py-prevy;
    }
    prevy=py; prevx=px;
    // Zero travel means the thumb fills the track.
    if (osize!=0) 
      move(delta*area/osize);
  }

  public final void traverseOut() { focus=false;  }
  
  /**
   * Moving across the axis toggles focus, and returning false on losing focus lets traversal leave
   * the widget.
   */
  protected final boolean traverse(int dir,int viewwidth,int viewheight,int rect[]) {
    if (!traversal) return false;
    if (type==1) {
      switch(dir) {
      case NONE:
        focus=true;
        return true;
      case Canvas.UP:
      case Canvas.DOWN:
          focus=!focus;
          super.repaintExt();
          rect[0]=0; rect[1]=0;
          rect[2]=prefwidth; rect[3]=prefheight;
          return focus;
      case Canvas.LEFT:
        move(-increment);
        return true;
      case Canvas.RIGHT:
        move(increment);
        return true;
      }
    } else {
      switch(dir) {
      case NONE:
        focus=true;
        return true;
      case Canvas.UP:
        move(-increment);
        return true;
      case Canvas.LEFT:
      case Canvas.RIGHT:
          focus=!focus;
          super.repaintExt();
          rect[0]=0; rect[1]=0;
          rect[2]=prefwidth; rect[3]=prefheight;
          return focus;
      case Canvas.DOWN:
        move(increment);
        return true;
      }
    }
    return false;
  }

};

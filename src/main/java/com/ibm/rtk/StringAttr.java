/*
 * Holds an object with the font, color, visibility flag and extra data used to draw it; a null
 * font keeps Toolkit.normalfont.
 */
package com.ibm.rtk;

import javax.microedition.lcdui.Font;

public final class StringAttr {
  public Font font = Toolkit.normalfont;
  public Object object;
  public int fg = 0;
  public boolean visible = true;
  public Object data;

  public StringAttr(Object object,Font font,int fg) {
    this.object=object;
    if (font!=null) this.font=font;
    this.fg=fg;
  }
};

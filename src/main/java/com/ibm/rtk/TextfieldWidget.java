/*
 * Implements an editable text field for a MIDP Canvas, with a label, a status icon and an optional
 * multi-line area. Single-line text lives in actualtext, with displaytext as the drawn form.
 * Multi-line or growing fields keep their lines in cache, and actualtext and displaytext then hold
 * the current line. Keys flow keyPressed → processKey → textarea or leftRight/rightLeft →
 * transcode, all editing around caret. computeline keeps the visible window startline..endline and
 * screenline in step with currentline, and paint draws the box body before the text. The static
 * timeout, capsKey, capslock, numericpadtime and vk are shared by every instance, and init must
 * load the images before setStyle reads them.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextfieldWidget extends CustomWidget {

  /*
   * presses of the same (numeric pad) key within timeout milli seconds are
   * considered as one key.
   */
  public static long timeout = 700; // milli seconds

  /**
   * Key that drives upper case in multi-tap input. One press sets uplow for the next character, a
   * second press in a row sets capslock, and a further press clears both. Because it is static,
   * changing it affects every field.
   */
  public static int capsKey = Canvas.KEY_POUND; // '#' by default

  /**
   * Border style passed to Toolkit.drawBorder; when it is 0 the painters also fill an outline
   * rectangle in the text colour under the box.
   */
  public int border = Toolkit.border;

  public int subbodybg = Toolkit.subbodybg;

  public int labelfg = 0;

  public int inputfg = 0;

  /**
   * Cursor colour as 0xRRGGBB for Graphics.setColor, so 255 is pure blue.
   */
  public int cursorfg = 255;

  /**
   * Set by traverse(NONE) and cleared by traverseOut; the cursor is drawn, and position updated,
   * only while it is true.
   */
  boolean focus = false; // by default

  /**
   * Time of the last non-caps key in transcode; a gap longer than timeout makes a repeat of the
   * same key start a new character instead of cycling.
   */
  private static long numericpadtime = 0;

  /**
   * Static, so a caps lock set in one field stays on in every field until a caps press or
   * traverseOut clears it.
   */
  private static boolean capslock = false;

  private Font normalfont = Toolkit.normalfont;

  private Font boldfont = Toolkit.boldfont;

  private int fontheight;

  /**
   * Pixel width of '8', used as the nominal character width when sizing the box from charw and lw.
   */
  private int fontwidth;

  private int prefwidth;

  private int prefheight;

  /**
   * Height of the input box: lines * fontheight + 2 * margin, plus one more fontheight for the
   * label row when style has 0x10.
   */
  private int boxheight;

  /**
   * Toggled by the jog-select key; while true, keys and taps go through vk first and the preferred
   * height includes vk's height.
   */
  private boolean selectmode = false;

  /**
   * Width from sizeChanged or from entering select mode; when non-zero and below prefwidth,
   * getPrefContentWidth reports it instead.
   */
  private int sizewidth = 0;

  /**
   * Label column width in pixels: the bold label's width when lw is 0, otherwise lw * fontwidth.
   */
  private int glw;

  /**
   * Box width in nominal characters; with style 0x2000 on a non-growing field it is also the
   * maximum text length.
   */
  private int charw;

  private int lw;

  private String label;

  private Image required;

  private Image error;

  private Image optional;

  private Image upcase;

  private int imagewidth = 0;

  /**
   * Bitmask tested throughout. 0x10 puts the label above the box, 0x40 masks text with '*', 0x80
   * aligns right-to-left and 0x100 stops jog-select from entering select mode. 0x200 ignores keys,
   * 0x400 enables multi-tap, 0x800 soft-wraps, 0x1000 grows lines to fit and 0x2000 caps length at
   * charw. The low four bits pick the icon.
   */
  private int style = 32;

  private String actualtext = "";

  private String safetext = "";

  /**
   * Drawn form of actualtext; it differs only when 0x40 replaces characters with '*'.
   */
  private String displaytext = "";

  /**
   * Index into the current line, kept between 0 and retlength(actualtext) by the movement code.
   */
  private int caret = 0;

  private int previousKeyCode = 0;

  private int margin = 2;

  /**
   * X pixel of the cursor at the last focused paint; reset to 0 when the caret is moved by line
   * changes.
   */
  int position = 0;

  static VKeyboard vk = null;

  private ValueListener listener = null;

  private boolean wordbreak = true;

  /**
   * Number of visible text rows; with style 0x1000 it is changed as lines are added or removed,
   * and adjustSize is then called.
   */
  private int lines = 3;

  /**
   * Index in cache of the line being edited; startline and endline bound the half-open range
   * drawn, and screenline is currentline - startline.
   */
  private int currentline = 0;

  private int startline = 0;

  private int endline = 0;

  private int screenline = 0;

  private int maxlines = 0;

  /**
   * Lines of a multi-line text. Lines split at a newline keep their '\n' at the end, while pieces
   * made by softWrap have none; maxlines counts the entries in use.
   */
  private Vector cache = new Vector();

  /**
   * Last key seen by multi-tap: 0 means no character is pending, and capsKey means a caps press
   * was the previous key.
   */
  private int prevkey = 0;

  /**
   * When true, multi-tap produces upper case and the upcase image is drawn beside the icon.
   */
  boolean uplow = false;

  /**
   * Creates the shared vk only on first use; being static synchronized, concurrent constructors
   * still create only one.
   */
  private static synchronized void start() {
    if (vk != null) {
      return;
    }
    vk = new VKeyboard();
  }

  /*
   * re-wraps the paragraph starting at the current line at spaces so that
   * every line fits into the box width
   */
  private final void softWrap() {
    // Wrap width: box width minus icon, margin and 3 px, minus the label column unless the label
    // sits on top.
    int w = getPrefContentWidth(prefwidth);
    int caret1 = caret;
    int right;
    if ((style & 0x10) == 0x10) {
      right = w - imagewidth - margin - 3;
    } else {
      right = w - glw - imagewidth - margin - 3;
    }
    // Returns early when the current line already fits or soft wrap (0x800) is off.
    int cw = normalfont.stringWidth(displaytext);
    if (cw <= right - 2) {
      return;
    }
    if ((style & 0x800) != 0x800) {
      return;
    }
    String line = "";
    int count = 0;
    // Gathers the paragraph: lines from currentline up to and including the first one ending in
    // '\n', joined into one string.
    for (int i = currentline; i < maxlines; i++) {
      count++;
      String str = (String) cache.elementAt(i);
      line += str;
      if (str.indexOf('\n') != -1) {
        break;
      }
    }
    int f = 0;
    int wnext = 0;
    int i = 0;
    int l = currentline;
    int spacepos = 0;
    // Greedy break at spaces: f tracks the last space that still fits. Example at 5 px per
    // character with a limit of 38 for "aaaa bbbb cccc": the text up to the second space is 45 px,
    // so "aaaa " is emitted. Then "bbbb " is emitted after the loop, and "cccc" is added as the
    // remainder.
    while ((spacepos = line.indexOf(' ', wnext)) != -1) {
      int len;
      len = normalfont.substringWidth(line, i, spacepos - i);
      if (len < right - 2) {
        wnext = spacepos + 1;
        f = spacepos;
        continue;
      }
      // Wrapped pieces are inserted ahead of the original lines, at index l, so the originals are
      // shifted down and can be removed afterwards.
      cache.insertElementAt(line.substring(i, f + 1), l++);
      wnext = ++f;
      i = f;
      maxlines++;
    }
    cache.insertElementAt(line.substring(i, f + 1), l);
    l++;
    maxlines++;
    f++;
    // Adds the text after the last space taken, if any remains before a newline.
    if (retlength(line) > f) {
      cache.insertElementAt(line.substring(f), l);
      l++;
      maxlines++;
    }
    // drop the original lines that were replaced by the wrapped ones
    for (i = 0; i < count; i++) {
      maxlines--;
      cache.removeElementAt(l);
    }
    // A growing field resizes to show every cache line, with at least one.
    if ((style & 0x1000) == 0x1000) {
      lines = cache.size();
      if (lines <= 0) {
        lines = 1;
      }
      adjustSize();
    }
    actualtext = (String) cache.elementAt(currentline);
    displaytext = actualtext;
    // If the caret lay past the end of the first piece, it moves to the next line, offset by that
    // piece's length.
    if (caret1 > retlength(actualtext)) {
      caret = caret1 - retlength(actualtext);
      computeline(Canvas.DOWN);
      System.out.println("compute line down");
    }
    computeline(0);
  }

  /**
   * Soft-wraps every cache line for the current width, then returns to the top with caret 0. The
   * loop re-reads maxlines, so pieces inserted by softWrap are checked too.
   */
  private final void reflow() {
    if ((style & 0x800) != 0x800) {
      return;
    }
    for (int i = 0; i < maxlines; i++) {
      currentline = i;
      actualtext = (String) cache.elementAt(currentline);
      displaytext = actualtext;
      startline = 0;
      endline = startline + lines;
      if (endline >= maxlines) {
        endline = maxlines;
      }
      softWrap();
    }
    position = 0;
    screenline = 0;
    currentline = 0;
    actualtext = "";
    if (maxlines > 0) {
      actualtext = (String) cache.elementAt(0);
    }
    displaytext = actualtext;
    caret = 0;
    startline = 0;
    endline = startline + lines;
    if (endline >= maxlines) {
      endline = maxlines;
    }
  }

  /**
   * Splits value at newlines, keeping each '\n' on its line: "ab\ncd" gives "ab\n" and "cd",
   * "ab\n" gives only "ab\n", and "" gives one empty line. After reflow the caret is at the end of
   * the first line.
   */
  private final void setTextArea(String value) {
    int j = 0;
    int k = 0;
    int l = value.length();
    cache.removeAllElements();
    if (l == 0) {
      cache.addElement("");
    }
    for (k = 0; k < l; k++) {
      if (value.charAt(k) == '\n') {
        cache.addElement(value.substring(j, k + 1));
        j = k + 1;
      }
    }
    if (j != k) {
      cache.addElement(value.substring(j, k));
    }
    maxlines = cache.size();
    currentline = maxlines - 1;
    startline = currentline;
    computeline(0);
    actualtext = (String) cache.elementAt(currentline);
    displaytext = actualtext;
    reflow();
    caret = retlength(displaytext);
    position = 0;
  }

  /**
   * set text in this textField
   */
  public final void setText(String value) {
    // Multi-line and growing fields go through the cache; otherwise the whole value is the single
    // line and caret sits before any newline.
    if (lines > 1 || (style & 0x1000) == 0x1000) {
      setTextArea(value);
      return;
    }
    actualtext = value;
    displaytext = value;
    int sz = value.length();
    caret = retlength(value);
    position = 0;
    // Password mode draws one '*' per character, the newline included.
    if ((style & 0x40) == 0x40) {
      StringBuffer buf = new StringBuffer(value);
      for (int i = 0; i < sz; i++) {
        buf.setCharAt(i, '*');
      }
      displaytext = buf.toString();
      super.repaintExt();
    }
  }

  /**
   * get text from this textField
   */
  public final String getText() {
    // A multi-line or growing (0x1000) field returns all cache lines joined, including their '\n'
    // characters.
    if (lines == 1 && (style & 0x1000) != 0x1000) {
      return actualtext;
    }
    String str = "";
    for (int i = 0; i < maxlines; i++) {
      str += (String) cache.elementAt(i);
    }
    return str;
  }

  /**
   * set style for this textField
   */
  public final void setStyle(int istyle) {
    // Masking is dropped for multi-line fields, as in the constructor.
    if (lines > 1) {
      istyle = istyle & ~0x40;
    }
    style = istyle;
    // Same sizing as adjustSize, but without publishing it through setPreferredSize.
    switch (style & 0x10) {
      case 0x10:
        boxheight = fontheight + fontheight * lines + margin + margin;
        prefwidth = glw + charw * fontwidth + imagewidth + 2;
        break;
      default:
        boxheight = fontheight * lines + margin + margin;
        prefwidth = glw + charw * fontwidth + imagewidth + 2;
        break;
    }
    if (!selectmode) {
      prefheight = boxheight;
    } else {
      // In select mode the field also reserves vk's height and widens to vk's width, fixing that
      // width in sizewidth.
      prefheight = boxheight + vk.getPrefContentHeight(-1) + margin;
      if (prefwidth < (vk.getPrefContentWidth(-1) + margin)) {
        prefwidth = vk.getPrefContentWidth(-1) + margin;
      }
      sizewidth = prefwidth;
    }
    // Re-applies the text so masking and line splitting follow the new style.
    setText(this.actualtext);
    // imagewidth is recomputed after the sizes above, so those sizes use the value it had on
    // entry. Values other than 1, 2, 4 and 8 keep the current imagewidth before the upcase width
    // is added.
    switch (style & 0xf) {
      case 1:
        imagewidth = 0;
        break;
      case 2:
        imagewidth = required.getWidth() + 1;
        break;
      case 4:
        imagewidth = error.getWidth() + 1;
        break;
      case 8:
        imagewidth = optional.getWidth() + 1;
        break;
    }
    imagewidth += upcase.getWidth();
  }

  /**
   * Runs start() first, so vk exists before setStyle may query it. An image load that throws is
   * printed, and that image and the ones after it stay null.
   */
  private final void init(int lw, int charw) {
    start();
    try {
      int baseline = normalfont.getBaselinePosition();
      // Chooses the upcase image by font baseline: above 20 uses the 20 px file, above 10 the 12
      // px file, otherwise the 8 px file.
      if (baseline > 20) {
        upcase = Toolkit.createImage("/rtkupcase20.png");
      } else if (baseline > 10) {
        upcase = Toolkit.createImage("/rtkupcase12.png");
      } else {
        upcase = Toolkit.createImage("/rtkupcase8.png");
      }
      required = Toolkit.createImage("/rtkrequired.png");
      error = Toolkit.createImage("/rtkerror.png");
      optional = Toolkit.createImage("/rtkinfo.png");
      imagewidth = required.getWidth();
    } catch (Exception e) {
      System.out.println(e);
    }
    fontheight = normalfont.getHeight();
    boxheight = (fontheight * lines + margin + margin);
    if ((style & 0x10) == 0x10) {
      boxheight += fontheight;
    }
    fontwidth = normalfont.charWidth('8');
    this.lw = lw;
    if (lw == 0) {
      glw = boldfont.stringWidth(label);
    } else {
      glw = lw * fontwidth;
    }
    this.charw = charw;
    // Example: glw 40, charw 10, fontwidth 6, imagewidth 12 gives 40 + 60 + 12 + 2 = 114 pixels.
    prefwidth = glw + this.charw * fontwidth + imagewidth + 2;
    prefheight = boxheight;
    setStyle(style);
  }

  /**
   * A null label becomes "", lines below 1 become 1, and more than one line clears the 0x40
   * masking bit. The bold font reuses the given font's face and size.
   */
  public TextfieldWidget(String label, int labelwidth, int chars, int lines,
      int istyle, Font font) {
    super(null);
    if (label == null) {
      label = "";
    }
    this.label = label;
    this.lines = lines;
    if (this.lines > 1) {
      istyle = istyle & ~0x40;
    }
    if (this.lines <= 0) {
      this.lines = 1;
    }
    style = istyle;
    normalfont = font;
    boldfont = Font.getFont(normalfont.getFace(), Font.STYLE_BOLD, normalfont
        .getSize());
    init(labelwidth, chars);
  }

  public final int getMinContentHeight() {
    return prefheight;
  }

  public final int getMinContentWidth() {
    return prefwidth;
  }

  public final int getPrefContentHeight(int h) {
    return prefheight + 1;
  }

  /**
   * Any argument other than -1 overwrites prefwidth, unless a smaller non-zero sizewidth takes
   * precedence.
   */
  public final int getPrefContentWidth(int w) {
    if                  ((sizewidth != 0 && sizewidth < prefwidth))
    {
      return sizewidth;
    }
    if (w == -1) {
      return prefwidth;
    }
    prefwidth = w;
    return prefwidth;
  }

  /**
   * Stores the new width as sizewidth and passes it to vk. It reflows only when the width differs
   * from the inherited width.
   */
  public final void sizeChanged(int w, int h) {
    int oldw = width;
    sizewidth = w;
    vk.ViewportSize(sizewidth);
    if (sizewidth != oldw) {
      reflow();
    }
    super.repaintExt();
  }

  /**
   * Draws img bottom-aligned with the box, and the upcase image right after it when uplow is set.
   */
  private final void drawImage(Graphics g, Image img, int x) {
    int h = img.getHeight();
    g.drawImage(img, x, boxheight - h, Graphics.TOP | Graphics.LEFT);
    x += img.getWidth();
    if (uplow) {
      g.drawImage(upcase, x, boxheight - upcase.getHeight(), Graphics.TOP
          | Graphics.LEFT);
    }
  }

  private final void setClip(Graphics g, int x, int y, int w, int h) {
    g.clipRect(x, y, w, h);
  }

  /**
   * Length up to, not including, the first '\n', or the whole length if there is none; "ab\n"
   * gives 2.
   */
  private final int retlength(String x) {
    int pos = 0;
    if ((pos = x.indexOf('\n')) == -1) {
      return x.length();
    } else {
      return pos;
    }
  }

  /**
   * In multi-line fields the trailing '\n' is cut off so it is not rendered; single-line fields
   * draw the whole string.
   */
  private final void mydrawString(Graphics g, String str, int x, int y,
      int anchor) {
    int pos = 0;
    pos = str.indexOf('\n');
    if (pos != -1 && lines > 1) {
      g.drawSubstring(str, 0, pos, x, y, anchor);
    } else {
      g.drawString(str, x, y, anchor);
    }
  }

  /**
   * Draws cache lines startline to endline - 1, one per row, offset by the caller's shift. With
   * 0x80 each line is right-aligned against the end of the current line, at shift + its width.
   * Nothing is drawn unless startline < endline, which the multi-line paths set up.
   */
  private final void paintTextArea(Graphics g, int x, int y, int caret) {
    int w = getPrefContentWidth(prefwidth);
    int xw = 2;
    int yh = fontheight + margin;
    int th = lines * fontheight;
    int tw = w - imagewidth - margin - 3;
    if ((style & 0x10) != 0x10) {
      xw += glw;
      tw -= glw;
      yh -= fontheight;
    }
    g.clipRect(xw, yh, tw, th);
    int xcaret = caret + normalfont.stringWidth(displaytext);
    x = caret;
    for (int i = startline; i < endline; i++) {
      String str = (String) cache.elementAt(i);
      if ((style & 0x80) == 0x80) {
        x = xcaret - normalfont.stringWidth(str);
      }
      mydrawString(g, str, xw + x, yh, Graphics.LEFT | Graphics.TOP);
      yh += fontheight;
    }
  }

  /**
   * Label row sits above the box, and the box starts at y = fontheight. When the field is
   * disabled, every colour is greyed through Toolkit.greyColor.
   */
  private final void paintAlignTopBody(Graphics g, int x, int y) {
    int w = getPrefContentWidth(prefwidth);
    int xw = 0;
    int yh = fontheight + margin;
    int tcolor = 0;
    int sbg = subbodybg;
    int lfg = labelfg;
    if (!enable) {
      sbg = Toolkit.greyColor(sbg);
      lfg = Toolkit.greyColor(lfg);
      tcolor = Toolkit.greyColor(tcolor);
    }
    // draw the textbox
    if (border == 0) {
      g.setColor(tcolor);
      g.fillRect(xw, fontheight, w - imagewidth - 2,
          (lines * fontheight) + margin + margin);
    }
    g.setColor(sbg);
    g.fillRect(xw + 1, fontheight + 1, w - imagewidth - 2 - 2,
        (lines * fontheight) - 2 + margin + margin);
    Toolkit.drawBorder(border, g, xw, fontheight, w - imagewidth - 2,
        (lines * fontheight) + margin + margin);
    // draw the label
    g.setColor(lfg);
    g.setFont(boldfont);
    g.drawString(label, xw, 0, g.TOP | g.LEFT);
    // Icon styles draw their image at w - imagewidth; style 1 has no icon and draws only the
    // upcase image at the right edge when uplow is set.
    switch (style & 0xf) {
      case 1:
        if (uplow) {
          g.drawImage(upcase, w - upcase.getWidth() - 1, boxheight
              - upcase.getHeight(), g.TOP | g.LEFT);
        }
        break;
      case 4:
        drawImage(g, error, w - imagewidth);
        break;
      case 2:
        drawImage(g, required, w - imagewidth);
        break;
      case 8:
        drawImage(g, optional, w - imagewidth);
        break;
    }
  }

  private final void paintAlignTop(Graphics g, int x, int y) {
    int f = inputfg;
    int tcolor = 0;
    int w = getPrefContentWidth(prefwidth);
    int shift = 0;
    int xw = 2;
    int yh = fontheight + margin;
    int th = yh;
    g.setFont(normalfont);
    int tw = w - imagewidth - margin - 3;
    // ax is the caret's pixel x within the current line. shift is negative only when the caret
    // runs past the visible width, scrolling the text left. Example: w 120, imagewidth 12, ax 130
    // gives shift = 120 - 12 - 2 - 130 - 2 = -26.
    String sx = displaytext.substring(0, caret);
    int ax = normalfont.stringWidth(sx) - 1;
    shift = w - imagewidth - 2 - ax - 2;
    if (!enable) {
      f = Toolkit.greyColor(f);
      tcolor = Toolkit.greyColor(tcolor);
    }
    if (shift > 0) {
      shift = 0;
    }
    int xaxis = xw + ax + shift;
    if (xaxis > xw + w - imagewidth - 3) {
      xaxis = xw + w - imagewidth - 2;
    }
    int sw;
    // Right-to-left text narrower than the box is pushed right by the spare width, moving the
    // cursor with it.
    if ((style & 0x80) == 0x80
        && (sw = normalfont.stringWidth(displaytext)) < tw) {
      shift += tw - sw;
      xaxis += tw - sw;
    }
    // Moves the cursor and current line down to the row of screenline.
    yh = th = yh + screenline * fontheight;
    if (focus) {
      position = xaxis;
      g.setColor(tcolor);
      g.setColor(cursorfg);
      // draw cursor for input
      g.drawLine(position, yh, position, yh + fontheight);
      g.drawLine(position + 1, yh, position + 1, yh + fontheight);
    }
    // paint text input
    g.setColor(f);
    paintTextArea(g, x, y, shift);
    setClip(g, xw, fontheight + margin, w - imagewidth - 2 - xw, fontheight);
    // The current line is drawn with displaytext after the other lines, so masked text and the
    // unsaved edit show.
    mydrawString(g, displaytext, xw + shift, th, g.LEFT | g.TOP);
  }

  private final void paintAlignLeftBody(Graphics g, int x, int y) {
    int xw = 0;
    g.setFont(normalfont);
    int w = getPrefContentWidth(prefwidth);
    int subbg = subbodybg;
    int lfg = labelfg;
    int tcolor = 0;
    if (!enable) {
      subbg = Toolkit.greyColor(subbg);
      lfg = Toolkit.greyColor(lfg);
      tcolor = Toolkit.greyColor(tcolor);
    }
    // draw the textbox
    if (border == 0) {
      g.setColor(tcolor);
      g.fillRect(xw + glw, 0, w - glw - imagewidth - 2, boxheight);
    }
    g.setColor(subbg);
    g.fillRect(xw + glw + 1, 1, w - glw - imagewidth - 2 - 2, boxheight - 2);
    Toolkit.drawBorder(border, g, xw + glw, 0, w - glw - imagewidth - 2,
        boxheight);
    // draw the label
    g.setColor(lfg);
    // Right-aligns the label against the box edge at glw: glw 40 and a 32 px label give x1 = 8.
    int x1 = xw + glw - boldfont.stringWidth(label);
    g.setFont(boldfont);
    g.drawString(label, x1, margin, g.TOP | g.LEFT);
    switch (style & 0xf) {
      case 1:
        if (uplow) {
          g.drawImage(upcase, w - upcase.getWidth() - 1, boxheight
              - upcase.getHeight(), g.TOP | g.LEFT);
        }
        break;
      case 4:
        drawImage(g, error, w - imagewidth);
        break;
      case 2:
        g.setColor(tcolor);
        drawImage(g, required, w - imagewidth);
        break;
      case 8:
        drawImage(g, optional, w - imagewidth);
        break;
    }
  }

  /**
   * Same scrolling as paintAlignTop, but the text starts after the label column and tw excludes
   * it. Example: tw 80 and ax 95 give shift -15.
   */
  private final void paintAlignLeft(Graphics g, int x, int y) {
    int f = inputfg;
    int tcolor = 0;
    int w = getPrefContentWidth(prefwidth);
    int shift = 0;
    int xw = glw + 2;
    int yh = 0;
    int tw = w - glw - imagewidth - margin - 3;
    String sx = displaytext.substring(0, caret);
    int ax = normalfont.stringWidth(sx) - 1;
    shift = tw - ax;
    if (!enable) {
      f = Toolkit.greyColor(f);
      tcolor = Toolkit.greyColor(tcolor);
    }
    if (shift > 0) {
      shift = 0;
    }
    int xaxis = xw + ax + shift;
    if (xaxis > xw + tw - 1) {
      xaxis = xw + tw;
    }
    int sw;
    if ((style & 0x80) == 0x80
        && (sw = normalfont.stringWidth(displaytext)) < tw) {
      shift += tw - sw;
      xaxis += tw - sw;
    }
    yh = yh + screenline * fontheight;
    if (focus) {
      position = xaxis;
      g.setColor(tcolor);
      g.setColor(cursorfg);
      // draw cursor for input
      g.drawLine(position, yh + 2, position, yh + 2 + fontheight);
      g.drawLine(position + 1, yh + 2, position + 1, yh + 2 + fontheight);
    }
    // paint text input
    g.setFont(normalfont);
    g.setColor(f);
    paintTextArea(g, x, y, shift);
    setClip(g, xw, margin, tw, boxheight - margin);
    mydrawString(g, displaytext, xw + shift, yh + margin, g.LEFT | g.TOP);
  }

  /**
   * paint textfield
   */
  public final void paint(Graphics g, int x, int y) {
    // vk is drawn below the box at offset boxheight + margin. The body is painted before the text
    // so the fill does not cover it.
    if (selectmode) {
      vk.paint(g, x, y, boxheight + margin);
    }
    if ((style & 0x10) == 0x10) {
      paintAlignTopBody(g, x, y);
      paintAlignTop(g, x, y);
    } else {
      paintAlignLeftBody(g, x, y);
      paintAlignLeft(g, x, y);
    }
  }

  /**
   * Rebuilds displaytext from actualtext. When masking with multi-tap (0x400), the character just
   * typed at caret - 1 stays visible so its cycling can be seen. Example: "ab" plus 'c' with caret
   * 3 shows "**c".
   */
  private final void cPassword(int caret, int key) {
    int sz = actualtext.length();
    displaytext = actualtext;
    if ((style & 0x40) != 0x40) {
      return;
    }
    StringBuffer buf = new StringBuffer(actualtext);
    for (int i = 0; i < sz; i++) {
      buf.setCharAt(i, '*');
    }
    if ((style & 0x400) == 0x400) {
      buf.setCharAt(caret - 1, (char) key);
    }
    displaytext = buf.toString();
  }

  /**
   * Inserts key between p (before the caret) and f (after it). Non-growing fields with 0x2000
   * ignore input once the length reaches charw.
   */
  private final void transcode(String p, String f, int key) {
    int pos = 0;
    if ((style & 0x1000) != 0x1000
        && (style & 0x2000) == 0x2000
        && actualtext.length() >= charw) {
      return;
    }
    // Multi-tap applies only outside select mode and with style 0x400.
    if (selectmode == false && (style & 0x400) == 0x400) {
      if (key == capsKey) {
        uplow = true;
        if (capslock) {
          capslock = false;
          prevkey = 0;
          uplow = false;
          return;
        } else if (prevkey == capsKey) {
          capslock = true;
          prevkey = capsKey;
          return;
        } else {
          prevkey = key;
          return;
        }
      } else {
        long systime = System.currentTimeMillis();
        // More than timeout ms since the last key forgets prevkey: timeout 700, last key at 1000
        // and now 1800 gives 1000 - 1800 = -800 < -700.
        if ((numericpadtime - systime) < -timeout && prevkey != capsKey) {
          prevkey = 0;
        }
        numericpadtime = systime;
        // A different key starts a new character in lower case, unless caps was armed or locked.
        if (prevkey != key && prevkey != capsKey && capslock == false) {
          uplow = false;
        }
        // A positive result from Toolkit.transcode.range is used as the character code; otherwise
        // the raw key is inserted.
        if ((pos = Toolkit.transcode.range(key, prevkey, uplow)) > 0) {
          // Repeating the key within the timeout replaces the character before the caret, and
          // caret does not move.
          if (key == prevkey) {
            // same key again: replace the last typed character
            int pindex = 0;
            if (retlength(actualtext) == 0) {
              actualtext = p + (char) pos;
              pindex = actualtext.length();
              actualtext += f;
            } else {
              if (caret > 0) {
                p = p.substring(0, caret - 1);
              }
              actualtext = p + (char) pos;
              pindex = actualtext.length();
              actualtext += f;
            }
            displaytext = actualtext;
            cPassword(pindex, pos);
            return;
          } else {
            prevkey = key;
            key = pos;
          }
        } else {
          prevkey = key;
        }
      }
    }
    actualtext = p + (char) key;
    int pindex = actualtext.length();
    actualtext += f;
    cPassword(pindex, key);
    // In right-to-left mode the caret stays put for characters that moveRL accepts, so the text
    // grows to the caret's left.
    if ((style & 0x80) == 0x80) {
      if (moveRL(key) == false) {
        caret++;
      }
    } else {
      caret++;
    }
  }
  /**
   * True for code points 0x590 to 0x74F, the Unicode Hebrew, Arabic and Syriac blocks.
   */
  private final boolean moveRL(int key) {
    if (key >= 0x590 && key <= 0x74F) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Recomputes box height and preferred width from lines and publishes them through
   * setPreferredSize. It is called when a growing field changes its line count.
   */
  public final void adjustSize() {
    switch (style & 0x10) {
      case 0x10:
        boxheight = fontheight + fontheight * lines + margin + margin;
        prefwidth = glw + charw * fontwidth + imagewidth + 2;
        break;
      default:
        boxheight = fontheight * lines + margin + margin;
        prefwidth = glw + charw * fontwidth + imagewidth + 2;
        break;
    }
    if (!selectmode) {
      prefheight = boxheight;
    } else {
      prefheight = boxheight + vk.getPrefContentHeight(-1) + margin;
      if (prefwidth < (vk.getPrefContentWidth(-1) + margin)) {
        prefwidth = vk.getPrefContentWidth(-1) + margin;
      }
      sizewidth = prefwidth;
    }
    super.setPreferredSize(prefwidth, prefheight);
  }

  /**
   * Enter splits the line at the caret: "hello\n" with caret 2 becomes "he\n" followed by "llo\n".
   * The caret moves to the start of the new line.
   */
  private final void textarea(int key) {
    if (key == '\n') {
      cache.insertElementAt(actualtext.substring(caret), currentline + 1);
      cache.setElementAt(actualtext.substring(0, caret) + "\n", currentline);
      caret = 0;
      position = 0;
      maxlines++;
      if ((style & 0x1000) == 0x1000) {
        lines++;
        adjustSize();
      }
      computeline(Canvas.DOWN);
      computeline(0);
      return;
    }
    if ((style & 0x80) == 0x80) {
      rightLeft(key);
    } else {
      leftRight(key);
    }
    // Other keys edit the current line, write it back to cache, and then soft-wrap it. displaytext
    // is safe to store here because multi-line fields never mask.
    cache.setElementAt(displaytext, currentline);
    softWrap();
    super.serviceRepaint();
  }

  /**
   * Backspace or clear removes the character before the caret, and any other key goes to
   * transcode. In password mode displaytext loses one leading '*' when the text got shorter.
   */
  private final void leftRight(int key) {
    String p = actualtext.substring(0, caret);
    String f = actualtext.substring(caret);
    String oldtext = actualtext;
    if (key == Keymap.KEYCODE_CLEAR || key == Keymap.KEYCODE_BACKSPACE
        || key == 8) {
      if (caret > 0) {
        p = p.substring(0, caret - 1);
      }
      actualtext = p + f;
      if ((style & 0x40) == 0x40) {
        if (retlength(actualtext) < retlength(displaytext)) {
          displaytext = displaytext.substring(1);
        }
      } else {
        displaytext = actualtext;
      }
      caret--;
      if (caret < 0) {
        // deleting at line start joins this line to the previous one
        if (currentline != 0 && lines > 1) {
          int oldcurr = currentline;
          computeline(Canvas.UP);
          cache.removeElementAt(oldcurr);
          maxlines--;
          if (maxlines < 0) {
            maxlines = 0;
          }
          computeline(0);
          caret = retlength(displaytext);
          displaytext = displaytext.substring(0, caret) + oldtext;
          actualtext = displaytext;
          if ((style & 0x1000) == 0x1000) {
            lines--;
            if (lines < 0) {
              lines = 0;
            }
            adjustSize();
          }
        } else {
          caret = 0;
        }
      }
    } else {
      transcode(p, f, key);
    }
    return;
  }

  /**
   * Delete removes the character after the caret. On "ab\n" with caret 2, removing '\n' leaves
   * nothing after the caret, so the next line is pulled up: "ab" plus "cd" gives "abcd".
   */
  private final void rightLeft(int key) {
    String p = actualtext.substring(0, caret);
    String f = actualtext.substring(caret);
    if (key == Keymap.KEYCODE_CLEAR || key == Keymap.KEYCODE_BACKSPACE
        || key == 8) {
      if (f.length() > 0) {
        f = f.substring(1);
      }
      actualtext = p + f;
      if ((style & 0x40) == 0x40) {
        if (retlength(actualtext) < retlength(displaytext)) {
          displaytext = displaytext.substring(1);
        }
      } else {
        displaytext = actualtext;
      }
      if (f.length() <= 0) {
        // deleting at line end pulls the next line up
        if (currentline != maxlines - 1 && lines > 1) {
          String s = (String) cache.elementAt(currentline + 1);
          displaytext = displaytext + s.substring(0, retlength(s));
          actualtext = displaytext;
          cache.removeElementAt(currentline + 1);
          maxlines--;
          if (maxlines < 0) {
            maxlines = 0;
          }
          if ((style & 0x1000) == 0x1000) {
            lines--;
            if (lines < 0) {
              lines = 0;
            }
            adjustSize();
          }
          computeline(0);
        }
      }
    } else {
      transcode(p, f, key);
    }
    return;
  }

  /**
   * A listener that returns false vetoes the key before any handling.
   */
  private final void processKey(int key) {
    if (listener != null) {
      if (listener.valueNotify(key, this) == false) {
        return;
      }
    }
    if (selectmode) {
      prevkey = 0;
      // In select mode negative codes move the caret: -4 down a line, -3 up, -1 right and -2 left,
      // clamped to the line. -15 leaves select mode and restores the box-only height; code 0 only
      // repaints.
      if (key < 0) {
        switch (key) {
          case -4:
            computeline(Canvas.DOWN);
            this.repaintExt();
            break;
          case -1:
            caret++;
            if (caret > retlength(actualtext)) {
              caret = retlength(actualtext);
            }
            this.repaintExt();
            break;
          case -2:
            caret--;
            if (caret < 0) {
              caret = 0;
            }
            this.repaintExt();
            break;
          case -3:
            computeline(Canvas.UP);
            this.repaintExt();
            break;
          case -15:
            selectmode = false;
            prefheight = boxheight;
            sizewidth = prefwidth;
            super.setPreferredSize(prefwidth, prefheight);
            this.repaintExt();
            break;
          default:
            break;
        }
        return;
      } else if (key == 0) {
        this.repaintExt();
        return;
      }
    }
    // The jog-select key toggles select mode unless 0x100 is set; any other key marks the field
    // modified.
    if (key == Keymap.KEYCODE_JOGSELECT && (style & 0x100) == 0) {
      selectmode = !selectmode;
      if (!selectmode) {
        prefheight = boxheight;
      } else {
        prefheight = boxheight + vk.getPrefContentHeight(-1) + margin;
        if (prefwidth < (vk.getPrefContentWidth(-1) + margin)) {
          prefwidth = vk.getPrefContentWidth(-1) + margin;
        }
      }
      sizewidth = prefwidth;
      super.setPreferredSize(prefwidth, prefheight);
      prevkey = 0;
      return;
    } else {
      modified = true;
    }
    if (lines > 1 || (style & 0x1000) == 0x1000) {
      textarea(key);
    } else {
      if ((style & 0x80) == 0x80) {
        rightLeft(key);
      } else {
        leftRight(key);
      }
      this.repaintExt();
    }
  }

  /**
   * handle key pressed event
   */
  public final void keyPressed(int key) {
    // Style 0x200 ignores every key, select mode included.
    if ((style & 0x200) == 0x200) {
      return;
    }
    if (selectmode) {
      key = vk.keyPressed(key);
    }
    processKey(key);
  }

  /**
   * handle key released event
   */
  public final void keyReleased(int key) {
  }

  /**
   * handle key repeated event
   */
  public final void keyRepeated(int key) {
  }

  /**
   * Maps a tap inside the text box to a caret index. The row y / fontheight selects a line
   * relative to screenline, and a row past the last line keeps the current caret. The loop sums
   * character widths until they exceed x: with 6 px characters and x = 14, "abcd" gives 2, and an
   * x beyond the text gives its length.
   */
  private final int findCaret(int x, int y) {
    int i = 0;
    int pos = 0;
    int ypos = 0;
    ypos = y / fontheight;
    String str = displaytext;
    int line = currentline;
    if (ypos != screenline) {
      line = currentline + (ypos - screenline);
      if (line > maxlines - 1) {
        return caret;
      }
      currentline = line;
      screenline = ypos;
      actualtext = (String) cache.elementAt(currentline);
      displaytext = actualtext;
    }
    int len = retlength(displaytext);
    if (len == 0) {
      i = 0;
      pos = 0;
    } else {
      for (i = 0; i < len; i++) {
        pos += normalfont.charWidth(displaytext.charAt(i));
        if (pos > x) {
          break;
        }
      }
    }
    return i;
  }

  /**
   * handle pen pressed event
   */
  public final void pointerPressed(int x, int y) {
    int w = 0;
    // In select mode, taps on the box are ignored, and taps below it go to vk with y made relative
    // to vk; the result is handled as a key.
    if (selectmode) {
      if (y < boxheight + margin) {
        return;
      }
      int key = vk.pointerPressed(x, y - (boxheight + margin));
      processKey(key);
      return;
    }
    if ((style & 0x10) != 0x10) {
      w += glw + 1;
    }
    x = x - w;
    if ((style & 0x10) == 0x10) {
      y -= fontheight + margin;
    }
    if (y < 0) {
      return;
    }
    if (x < 0) {
      return;
    }
    // Taps outside the text area are ignored. The same scroll shift as in painting is then undone,
    // so x is measured against the unscrolled text.
    if (x > width - w - imagewidth - 2 - 2) {
      return;
    }
    int tw = width - w - imagewidth - margin - 3;
    String sx = displaytext.substring(0, caret);
    int ax = normalfont.stringWidth(sx) - 1;
    int shift = tw - ax;
    if (shift > 0) {
      shift = 0;
    }
    int sw;
    if ((style & 0x80) == 0x80
        && (sw = normalfont.stringWidth(displaytext)) < tw) {
      shift += tw - sw;
    }
    x -= shift;
    caret = findCaret(x, y);
    this.repaintExt();
  }

  /**
   * handle focus lost event
   */
  public final void traverseOut() {
    // Leaving the field also clears the static caps lock, so it does not carry over to another
    // field.
    focus = false;
    this.repaintExt();
    capslock = false;
    uplow = false;
  }

  private final boolean computeline(int direct) {
    if (lines == 1) {
      return false;
    }
    switch (direct) {
      case 0:
        endline = startline + lines;
        if (endline >= maxlines) {
          endline = maxlines;
          startline = endline - lines;
          if (startline < 0) {
            startline = 0;
          }
        }
        screenline = currentline - startline;
        return true;
      case Canvas.UP:
        if (currentline == 0) {
          return false;
        }
        currentline--;
        if (currentline < 0) {
          currentline = 0;
        }
        if (currentline < startline) {
          startline = currentline;
          endline = startline + lines;
        }
        if (endline >= maxlines) {
          endline = maxlines;
          startline = endline - lines;
          if (startline < 0) {
            startline = 0;
          }
        }
        break;
      // DOWN falls through into default, which only breaks.
      case Canvas.DOWN:
        if (currentline == maxlines - 1) {
          return false;
        }
        currentline++;
        if (currentline >= maxlines) {
          currentline = maxlines - 1;
        }
        if (currentline >= endline) {
          endline = currentline + lines;
          startline = endline - lines;
          if (startline < 0) {
            startline = 0;
          }
        }
        if (endline >= maxlines) {
          endline = maxlines;
          startline = endline - lines;
          if (startline < 0) {
            startline = 0;
          }
        }

      default:
        break;
    }
    screenline = currentline - startline;
    // After a move, the new line is loaded and the caret is clamped to its length.
    actualtext = (String) cache.elementAt(currentline);
    displaytext = actualtext;
    if (caret > retlength(actualtext)) {
      caret = retlength(actualtext);
      position = 0;
    }
    this.repaintExt();
    return true;
  }

  /**
   * traverse focus around this textField
   */
  public final boolean traverse(int tdirect, int visRect_width,
      int visRect_height, int[] vispos) {
    // A disabled field refuses focus. In select mode navigation goes to vk and focus stays here.
    if (enable == false) {
      return false;
    }
    if (selectmode) {
      vk.traverse(tdirect, visRect_width, visRect_height, vispos);
      this.repaintExt();
      return true;
    }
    // Reports the whole widget as the area to keep visible.
    vispos[0] = 0;
    vispos[1] = 0;
    vispos[2] = prefwidth;
    vispos[3] = prefheight;
    prevkey = 0;
    switch (tdirect) {
      // NONE means entering the field. It takes focus and clears modified.
      case NONE:
        focus = true;
        modified = false;
        break;
      case Canvas.UP:
      case Canvas.DOWN:
        if (computeline(tdirect)) {
          return focus;
        }
        // At the first or last line, UP or DOWN flips focus: a focused field returns false so
        // focus can leave, and an unfocused one takes focus.
        focus = !focus;
        this.repaintExt();
        return focus;
      // At the start of a line the caret wraps to the end of the previous line. On the first line
      // it returns false.
      case Canvas.LEFT:
        caret--;
        if (caret < 0) {
          caret = 0;
          if (currentline == 0) {
            return false;
          }
          if (lines > 1) {
            if (currentline > 0) {
              computeline(Canvas.UP);
              caret = retlength(displaytext);
            }
          }
        }
        this.repaintExt();
        return true;
      // At the end of a line the caret moves to the start of the next one.
      case Canvas.RIGHT:
        caret++;
        if (caret > retlength(actualtext)) {
          caret = retlength(actualtext);
          if (lines > 1) {
            if (currentline != maxlines - 1) {
              caret = 0;
              computeline(Canvas.DOWN);
            }
          }
        }
        this.repaintExt();
        return true;
      default:
        break;
    }
    return focus;
  }

}

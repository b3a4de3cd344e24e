/*
 * Lays out a mix of plain strings, styled StringAttr text, images and sprites, and paints them as
 * wrapped lines, as one line cut off with "...", or as a horizontally scrolling ticker. setItems
 * and setStyle measure the content on one line in init. computeItems then breaks it into pieces,
 * recording for each piece its end index in its string (cache) and its position (xoffcache,
 * yoffcache). paintItems and pointerPressed walk the items in that same order, consuming one piece
 * at a time, so the arrays are rebuilt whenever content, fonts, margins or width change, either
 * directly or through the dirty flag on the next paint. Sprites and the ticker register the widget
 * with the Toolkit tick manager, and dispose removes that registration. Focus, an optional check
 * mark and a marquee over the selected StringAttr support key and pointer selection, which is
 * reported to a ValueListener.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/***
 *  Thes class is the lightweight implementation of the widget which displays text.
 *  It look like a Static widget , received focus can be turned off in constructor
 *

<P>

 * The item referred in <em> Items </em> section can be one of the following object, or any combination of them in a vector

 *<UL>
 *
 *<LI><em> java.lang.String </em></LI>
 *
 *<LI><em> StringAttr </em></LI>
 *
 *<LI><em> javax.microedition.lcdui.game.Sprite </em></LI>
 *
 *<LI><em>  javax.microedition.lcdui.Image  </em></LI>
 *
 *</UL>
 */
public class StringWidget extends CustomWidget {

    /**
     *  When a line exceeds the container width it is broken at the last space.
     *  value - true if lines are broken at word boundaries <br>
     *  value - false if lines are broken at any character
     */
    public boolean wordbreak = true;

    /**
     *  Complete text will occupied in container and if text length exceeds container width
     *  it is truncated by three dots "..." in the end. <P>
     *  value - true if  Text  is  "word wrapped" <br>
     *  value - false if text is "truncated by three dots"
     */
    public boolean wrap    = true;

    /**
     *   this define how much pixel remain in left in each tick.
     */
    public byte   tunit   = 5;

    /**
     *  Border style drawn around the widget by <var>Toolkit.drawBorder</var>.
     *  Defaults to <var>Toolkit.border</var>.
     */
    public int  border  = Toolkit.border;


    /**
     *  Checkbox/RadioButton appear on the left side of static content of its property is 
     *  <var>true</var>.
     *@property this attribute defines whether checkbox on/off , selected or not.
     */
    public boolean  checkon  = false;

    /**
     *  Checkbox appear on the left side of label of its selected property is true.
     */
    public boolean  checkselected  = false;

    /**
     * @property this attribute defines the color of the checkbox with following as default 
     * <UL>
     * <LI> <var>Toolkit.highlightbg</var>
     * </UL>
     *
     */
    public int  checkcolor     = Toolkit.highlightbg ;

    /**
     * Preferred content size including margins. init sets the single-line size, and computeItems
     * replaces the height with the laid-out height and, on a first layout, the width with the
     * widest line. getPrefContentWidth and sizeChanged overwrite the width with the one given by
     * the container.
     */
    int prefheight;
    int prefwidth;
    /**
     * Border inset on every side of the content. Layout starts at this x and y, and images and
     * sprites are spaced by twice this value.
     */
    int       bwidth        = 0;
    /**
     * Last width passed to getPrefContentWidth. A repeated request for the same width returns at
     * once, and sizeChanged compares against it to decide whether to relayout.
     */
    int           cachewidth    = 0;

    /**
     * Content items in display order. After a successful setItems this is a Vector, even when a
     * single object was given.
     */
    Vector items = null;

    /**
     * Set when traversal enters the widget. The marquee rectangle over the selected StringAttr is
     * drawn only while this is true.
     */
    boolean    focus  = false;

    private int margin       = 0;
    private Font normalfont    = Toolkit.normalfont;
    private boolean traversal     = false;

    /**
     * For each laid-out piece, the index in its string just past the last character it shows. A
     * string is finished by the piece whose entry equals its length, which is how paintItems and
     * pointerPressed know when to move to the next item.
     */
    private int     []       cache;

    /**
     * y of each piece: the line top while computeItems runs, and the line bottom once bottomAlign
     * has run, matching the BOTTOM anchor used when drawing.
     */
    private int     []       yoffcache  ;
    /**
     * x where each piece starts on its line.
     */
    private int     []       xoffcache  ;

    /**
     * Length of the three per-piece arrays. adjustCapacity grows it by 5 whenever the piece
     * counter reaches it.
     */
    private int capacity      = 3;
    /**
     * Number of pieces made by the last computeItems. During layout it is the index of the piece
     * being filled.
     */
    private int size          = 0;


    /**
     * When true, the next mypaint runs computeItems before drawing. init and sizeChanged set it,
     * and a finished layout or paint clears it.
     */
    private boolean dirty          = true;
    /**
     * Scrolling mode: items are painted on one line, shifted left by tunit pixels on each paint.
     */
    private boolean ticker         = false;
    /**
     * True when any item, directly or inside a StringAttr, is a Sprite, or when setFrame asked for
     * animation. While it is set, the widget is registered for ticks.
     */
    private boolean spriteon       = false;
    /**
     * Frame shown by every sprite. -1 advances one frame per paint, 0 or more fixes that frame,
     * and other negative values leave the frame unchanged.
     */
    private int     spriteindex    = -1;
    /**
     * Current horizontal scroll offset of the ticker, added to the start x of the first item.
     */
    private int       xtick    = 0;
    /**
     * Minus the total content width, summed in computeItems. Once xtick drops below it, all the
     * content has scrolled out on the left and xtick restarts at prefwidth.
     */
    private int       ticklength = 0;
    /**
     * When true, mypaint fills the preferred area with backcolor, or with its grey form when
     * disabled.
     */
    private boolean back    = false;
    private int     backcolor   ;
    private int     forecolor   = 0;

    /**
     * Vertical anchor used for drawing. With BOTTOM, bottomAlign turns y offsets into line
     * bottoms, and hit tests and marquee rectangles subtract the item height.
     */
    private static int     align    =  javax.microedition.lcdui.Graphics.BOTTOM ;

    /**
     * Check mark image chosen by font baseline in init and handed to Toolkit.drawRadio.
     */
    private Image radio           = null;

    private ValueListener valueListener         = null;
    /**
     * Index in items of the StringAttr selected for the marquee and key selection, or -1 when
     * there is none. setItems forces -1 whenever no listener is set, so a non-negative value
     * implies valueListener is present.
     */
    private int           StringAttrindex       = -1;

    /**
     * Width of "..." when single-line truncated mode overflows, otherwise 0. paintTicker keeps
     * that many pixels free on the right for the dots.
     */
    private int           dotdot = 0;


    /**
     * Takes one supported item or a Vector of them; traversal decides whether traverse can give
     * the widget focus. An unsupported source throws IllegalArgumentException here, because items
     * is still null.
     */
    public StringWidget (Object source, boolean traversal)  throws  IllegalArgumentException {
        super(null);
        this.traversal         = traversal;
        setItems(source );
    }

    /**
     * Builds content of an image followed by text. Either may be null, but not both.
     */
    public StringWidget (Image image, String text , boolean traversal)  throws  IllegalArgumentException {
        super(null);
        this.traversal         = traversal;
        Vector v               = new Vector(2);
        if(image != null )v.addElement(image);
        if(text != null )v.addElement(text);
        if(v.size() == 0 )throw new  IllegalArgumentException("Invalid parms see Documentation");
        setItems(v);
    }

    /***
     *   Set the visible frame of sprite by passing the value of spriteindex as frame no. <p>
     *   A value of -1 animates the sprite on every tick.
     * @param spriteindex  sprite    frame no of sprite to be shown.
     */
    public final void setFrame(int spriteindex )  {
        // Unregister before changing the mode, so the widget is never registered with the tick
        // manager twice; a ticker keeps its ticks.
        if ( spriteon && !ticker ) Toolkit.tickManage(this ,false );
        this.spriteon = false;
        this.spriteindex     = spriteindex;
        // Only -1 keeps the sprite animating. Any other value shows a fixed frame and, without a
        // ticker, stops the ticks.
        if ( spriteindex == -1 )  {spriteon  = true; Toolkit.tickManage(this ,true ); }

    }


    /**
     * The listener is sent the StringAttr item that is tapped or selected; the items are set again
     * so that the first StringAttr gets the marquee.
     */
    public final void setListener(ValueListener vl) {
        valueListener = vl;
        // Running setItems again recomputes StringAttrindex, which is kept only when a listener is
        // present. Tick registration is removed by dispose and made again.
        setItems(items);
    }

    /**
     *   Get   Items on the Container;
     *   notes if there is only one element return that element
     *   rather than vector
     * @return Object    
     */
    public final Object getItems() {
        // A single object was wrapped into a Vector by setItems, so it is handed back unwrapped. A
        // caller's Vector of one element is unwrapped too.
        if ( items.size() == 1) return items.elementAt(0);
        return items;
    }

    /**
     *   set Items to  static;
     * @param  source     Image, StringAttr, Sprite, String or a Vector of them
     */
    public void setItems(Object source )   {
        // Drop any current tick registration first. It is made again at the end of this method if
        // still needed, so repeated calls keep registrations balanced.
        dispose();
        if ( source instanceof Vector ) {
            // One slot beyond the item count; layout grows the arrays through adjustCapacity when
            // wrapping makes more pieces. The caller's Vector itself is stored.
            capacity   = ((Vector)source).size() + 1;
            cache      = new int[capacity ] ;
            yoffcache  = new int[capacity ] ;
            xoffcache  = new int[capacity ] ;
            items      = (Vector)source;
        } else if ( source instanceof Image || source instanceof StringAttr ||
                    source instanceof Sprite || source instanceof String) {
            cache      = new int[1] ;
            yoffcache  = new int[1] ;
            xoffcache  = new int[1] ;
            capacity   = 1;
            items   = new Vector(1);
            items.addElement(source );


        }
        // items is still null here only when no supported source has ever been set, as in a
        // constructor.
        if(items == null )throw new  IllegalArgumentException("Invalid parms see Documentation");


        spriteon = false ;
        StringAttrindex = -1 ;

        // Finds whether any sprite exists, directly or inside a StringAttr, and records the first
        // StringAttr. The loop breaks only after a sprite has been seen, by which point the first
        // StringAttr is already known, so the break loses neither result.
        for(int i = 0 ; i < items.size(); i++  ) {
            Object item = items.elementAt(i);
            if ( item instanceof Sprite ) {
                spriteon = true ;
                if ( (StringAttrindex )!= -1 )  break;
            } else if ( item  instanceof StringAttr) {
                if ( StringAttrindex == -1 )  StringAttrindex = i ;
                if ( ((StringAttr)item ).object instanceof Sprite ) {
                    spriteon = true ;
                    break;
                }
            }
        }

        // Without a listener no StringAttr can be selected, so key presses toggle the check mark
        // instead and no marquee is drawn.
        if ( valueListener == null  )
            StringAttrindex = -1 ;

        init();
        // Sprites and a ticker need ticks so they can be repainted each frame.
        if ( spriteon || ticker )  Toolkit.tickManage(this ,true );


    }

    /**
     * This is used to set the default foreground, default font, ticker mode and margin.
     * @param forecolor   foreground color of Text.
     * @param normalfont  font of the Text.
     * @param ticker      scrolling text. possible values for this option are:
     *                    <UL>
     *                    <LI><var>true   </var></LI> Ticker is on.
     *                    <LI><var>false  </var></LI> Ticker is off.
     *                    </UL>
     * @param margin      number of pixels kept blank from the content border.
     *
     */
    public void setStyle( int forecolor, Font normalfont,boolean ticker ,int margin ) {
        // Negative margins are treated as 0.
        if ( margin < 0 ) margin = 0 ;
        this.margin        = margin;

        this.forecolor = forecolor;


        // A null font keeps the current one.
        if ( normalfont != null ) this.normalfont =  normalfont;
        // With sprites, setItems has already registered the widget for ticks, so only the flag
        // changes and the tick manager is left alone.
        if(this.spriteon ) {
            this.ticker =  ticker  ;
            init();;
            return;
        }

        // Register or unregister only when ticker mode actually changes, so repeated calls with
        // the same value do not register twice.
        if ( ticker )
            if ( !this.ticker ) Toolkit.tickManage(this ,true );

        if(!ticker )
            if ( this.ticker ) Toolkit.tickManage(this ,false );


        this.ticker =  ticker ;
        // Font, margin and mode all change the measured size, so the layout is rebuilt.
        init();

    }


    /**
     * Measures the content as if on one line: widths are summed, the tallest item gives the
     * height, and border and margins are added. Outside ticker mode, computeItems(true) then wraps
     * at that width and replaces both values with the laid-out size. The widget is left dirty so
     * the next paint lays out again.
     */
    private final void  init() {

        int  bwidth2      = bwidth + bwidth;
        cachewidth  = 0 ;
        prefwidth  = 0 ;
        prefheight = 0 ;


        try {
            // The check mark image size follows the font baseline: above 20 the 20 image, above 13
            // the 12 image, otherwise the 8 image. For example, a baseline of 15 picks rtkradio12.
            // A failed load is printed, and radio keeps its earlier value.
            int basel = normalfont.getBaselinePosition()  ;
            if (  basel > 20 ) {
                radio  = Toolkit.createImage("/rtkradio20.png");
            } else {
                radio  = Toolkit.createImage(basel >  13  ? "/rtkradio12.png" : "/rtkradio8.png" );
            }

        } catch (Exception e ) {System.out.println(e ) ; }


        for(int i = 0 ; i < items.size() ; i++         ) {

            Object item = items.elementAt(i);

            if ( item instanceof String ) {
                prefwidth  += normalfont.stringWidth((String)item);
                // Plain strings use the widget font.
                if ( prefheight  < normalfont.getHeight()  ) prefheight  =  normalfont.getHeight() ;
                continue;

            }
            if( item instanceof StringAttr ) {
                StringAttr attr   = ((StringAttr)item);

                if ( attr.object instanceof String ) {
                    Font  font  = attr.font;
                    // A hidden StringAttr adds no width, but its font height still counts toward
                    // the height.
                    if ( attr.visible )   prefwidth  += font.stringWidth((String)attr.object);
                    if ( prefheight  < font.getHeight()  ) prefheight  =  font.getHeight() ;
                    continue;
                }
                // A StringAttr that wraps an image or sprite is measured as that object.
                item = attr.object;
            }

            if ( item instanceof Sprite ) {
                prefwidth  += ((Sprite)item).getWidth() ;
                if ( prefheight  < ((Sprite)item).getHeight()) prefheight  = ((Sprite)item).getHeight() ;
            }

            if ( item instanceof Image ) {
                prefwidth  += ((Image)item).getWidth();
                if ( prefheight  < ((Image)item).getHeight()) prefheight  = ((Image)item).getHeight() ;
            }
        }

        // Border on top and bottom, then a margin on each side in both directions.
        prefheight  += bwidth2 ;
        prefwidth   += margin + margin ;
        prefheight  += margin + margin ;
        // In ticker mode, layout waits for the next paint, which sees dirty set below.
        if (!ticker )computeItems(true );
        dirty = true ;

    }

    /**
     * Grows all three per-piece arrays by 5 slots and copies the existing entries; for example,
     * capacity 3 becomes 8 with entries 0 to 2 kept. Callers invoke it as soon as size reaches
     * capacity, before writing at index size.
     */
    private final void  adjustCapacity() {
        int [] temcache  = new int[capacity + 5 ] ;
        for(int i = 0 ; i < capacity; i++ ) temcache[i] = cache[i];
        cache = temcache ;
        temcache  = new int[capacity + 5 ] ;
        for(int i = 0 ; i < capacity; i++ ) temcache[i] = yoffcache[i];
        yoffcache = temcache ;
        temcache  = new int[capacity + 5 ] ;
        for(int i = 0 ; i < capacity; i++ ) temcache[i] = xoffcache[i];
        xoffcache = temcache ;
        capacity   += 5 ;
    }


    /**
     * Turns line tops into line bottoms. Each piece takes the y of the next different line, and
     * pieces on the last line take the prefheight argument, which here is the laid-out total from
     * computeItems, not the field. For example, tops 0,0,12,12 with a total of 24 become
     * 12,12,24,24.
     */
    private final void  bottomAlign(int size ,int prefheight) {
        int prev  = yoffcache[0] ;
        int index = 0  ;
        try {
            for(int i  = 0 ; i < size ; i++ ) {
                if ( prev !=  yoffcache[i])  {
                    prev  = yoffcache[i];
                    for(int j = index ; j < i ; j++ )  yoffcache[j] = prev  ;
                    index  = i ;
                }
            }
            for(int i  = index ; i < size ; i++ ) yoffcache[i]  = prefheight;
        } catch (Exception e ) {}

    }

    /**
     * Lays out the items into lines, filling cache (end index of each text piece),
     * xoffcache and yoffcache (position of each piece).
     */
    private final void computeItems(boolean initaboutwidth ) {
        int  bwidth2   = bwidth + bwidth;
        // Lines break at the current prefwidth, so callers set prefwidth to the target width
        // before calling. With initaboutwidth false, that width is kept and only the height
        // changes.
        int  limitwidth= prefwidth ;
        size        = 0 ;
        cache[0]    = 0 ;
        yoffcache[0]= 0 ;
        xoffcache[0]= 0 ;
        int lline   = bwidth ;   // y of the current line
        int lstart  = bwidth ;   // x where every line starts
        int rhs     = bwidth ;   // x of the next piece on the current line
        int w       = 0 ;
        int lhs     = 0 ;        // height of the current line
        int hitem   = 0 ;        // tallest item
        int whs     = 0 ;        // widest line
        ticklength  = 0 ;
        dotdot      = 0 ;
        // The check mark takes the left side, so every line starts at the baseline plus 3 pixels.
        if ( checkon )  {
            rhs   = lstart = normalfont.getBaselinePosition() + 3 ;
        }

        int i = 0 ;
        while ( i < items.size() ) {

            Object item = items.elementAt(i);


            // A StringAttr holding a non-string is laid out as the object it holds.
            if ( item instanceof StringAttr && (!(((StringAttr)item).object instanceof String) ) )   {
                item = ((StringAttr)item).object ;
            }

            if ( item instanceof String || item instanceof StringAttr )   {
                Font font = this.normalfont ;
                String str ;

                if ( item instanceof String )     {
                    str = (String) item;
                } else {
                    StringAttr attr   =  (StringAttr)item;
                    // A hidden StringAttr becomes an empty string. It still gets one piece whose
                    // end index is 0, which keeps paint and hit testing in step.
                    if ( attr.visible ) str = (String)attr.object;
                    else str = "";
                    font    = attr.font ;
                }

                int len = str.length();
                int charheight  = font.getHeight();
                // Text widths lower ticklength, so it ends as minus the total content width.
                ticklength  -= font.stringWidth(str);

                // Open a piece for this string at the current line and x position.
                yoffcache[size] = lline;
                xoffcache[size] = rhs ;
                cache[size] = 0 ;
                int offset  = 0 ;

                if (charheight > hitem )  hitem = charheight ;
                if ( lhs == 0 ) lhs = charheight ;
                int rwidth = 0 ;
                int leftoffset = 0 ;
                int prevlen = 0 ;
                int end    = 1 ;
                // If the whole string fits in the remaining space and has no newline, it is
                // measured in one step with end at its length. Otherwise end grows from 1 one
                // character at a time so every overflow and newline is found. An empty string sets
                // end to 1, which skips the loop.
                if( font.stringWidth(str)  <=  (limitwidth  - w  )) { end     = str.length() ;
                    if (end == 0 ) end     = 1  ;
                    if ( str.indexOf('\n' ) !=  -1 ) end     = 1 ;
                }
                // While end grows, c indexes the last character covered by end.
                int c = 0;

                // For example, with 10-pixel characters, a 50-pixel width, no check mark and no
                // border, "ab cde" is 60 wide. At end 6 the width 60 overflows, the last space at
                // index 2 closes the first piece at end 3 ("ab "), and "cde" becomes a second
                // piece on the next line ending at 6.
                while(end <= len   ){

                    int newlen  = end  - offset ;
                    // grow the previous measurement by one char when only one char was added
                    if( leftoffset == offset && prevlen == newlen - 1 )  rwidth += font.substringWidth(str, offset + prevlen  , 1 );
                    else  rwidth = font.substringWidth(str, offset , newlen );
                    leftoffset  = offset ;
                    prevlen     = newlen ;

                    w = rwidth  + rhs ;

                    // The text so far fits, so the current piece is extended to end.
                    if ( w <= limitwidth  )  {
                        cache[size] = end ;

                        // A newline closes the line: the next line starts at lstart and lline
                        // moves down by the line height. Unless the newline is the last character,
                        // a new piece begins right after it. paintItems drops the newline itself
                        // from the drawn length.
                        if ( str.charAt(c) == '\n' ) {
                            if (w > whs ) whs = w ;
                            rhs  = lstart ;
                            w    = lstart ;
                            lline += lhs ;
                            if (charheight > lhs ) lhs = charheight ;
                            if ( end == len ) break;

                            size = size + 1 ;
                            if( size >= capacity ) adjustCapacity();
                            yoffcache[size] = lline ;
                            xoffcache[size] = rhs ;
                            cache[size]  = end ;
                            offset      =  end ;


                        }


                    } else            {
                        // Overflow: record the line width, then decide where the line ends.
                        if (w > whs ) whs = w ;

                        if ( wordbreak ) {

                            // Break after the last space at or before c that lies past the piece
                            // start. The space stays on the closing line.
                            int indch = str.lastIndexOf(' ',c);
                            if ( indch != -1 && indch > offset )    {
                                c = indch ;
                                end = c + 1 ;
                                cache[size] = end ;
                                yoffcache[size]  = lline  ;

                                if ( end == len )   {
                                    cache[size] = len ;
                                    break ;
                                }
                            } else if ( rhs != lstart && str.charAt(offset) == ' ' ) {
                                // No space within the piece, but it starts with a space on a line
                                // that already holds content: the piece is closed at its start, so
                                // it draws nothing, and the text moves to a new line.
                                c      = offset ;
                                end    = c + 1 ;
                                cache[size] = c ;

                                if (charheight > lhs ) lhs = charheight ;
                                yoffcache[size]  = lline  ;
                                xoffcache[size] = rhs ;

                                if ( end == len )   {
                                    cache[size] = len ;
                                    break ;
                                }
                            }
                        }

                        // Start the next line: x returns to lstart, y moves down by the finished
                        // line's height, and the height restarts from 0 so the coming content sets
                        // it.
                        rhs         = lstart;
                        lline       += lhs ;
                        lhs    = 0 ;

                        size++;

                        if( size >= capacity ) adjustCapacity();
                        yoffcache[size] = lline ;
                        xoffcache[size] = rhs ;
                        cache[size] = end ;

                        // Measuring resumes at c, and w becomes the width already carried onto the
                        // new line. Without a word break, the new line starts at the overflowing
                        // character.
                        offset      = c ;
                        w = font.substringWidth(str, offset, end - offset);
                    }



                    if (charheight > lhs ) lhs = charheight ;
                    c++;
                    end++;
                }

                if (w > whs ) whs = w ;

                // The next item continues on the same line, right after this text, in a new piece.
                i++;
                if( i < items.size()) {
                    size++;
                    if( size >= capacity ) adjustCapacity();
                    rhs = w ;
                }

            }    else if (item instanceof Sprite ) {
                Sprite sprite = (Sprite) item ;
                int witem1  = sprite.getWidth() ;
                int hitem1  = sprite.getHeight() ;
                // Images and sprites also count their spacing in ticklength.
                ticklength  -= (witem1 + bwidth2);
                if( hitem1 > hitem ) hitem  = hitem1;
                w = rhs + witem1 ;
                if ( w > whs ) whs  = w;
                // The item stays on the current line if it fits. Otherwise it goes on a new line
                // whose height starts at its own height. x then advances by its width plus twice
                // the border inset.
                if(  w   <= limitwidth ) {
                    xoffcache[size] = rhs;
                } else                       {
                    rhs   =  lstart ;
                    lline += lhs ;
                    lhs   =  hitem1 ;
                }
                if ( hitem1 > lhs ) lhs = hitem1 ;
                yoffcache[size]  = lline;
                xoffcache[size] =  rhs ;
                rhs+=  witem1 +   bwidth2 ;
                i++;
                if( i < items.size()) {
                    size++;
                    if( size >= capacity ) adjustCapacity();
                }

            } else if (item instanceof Image ) {
                Image image =  (Image) item ;
                int witem1  =   image.getWidth() ;
                int hitem1  =  image.getHeight() ;
                ticklength  -= (witem1 + bwidth2);
                if( hitem1 > hitem ) hitem = hitem1;
                w = rhs + witem1 ;
                if ( w > whs ) whs = w;

                if(  w   <= limitwidth ) {
                    xoffcache[size] =  rhs   ;
                } else         {
                    rhs   =  lstart ;
                    lline += lhs ;
                    lhs   =  hitem1 ;
                }
                if ( hitem1 > lhs ) lhs = hitem1 ;
                yoffcache[size] = lline ;
                xoffcache[size] =  rhs   ;


                rhs+=  witem1 +     bwidth2 ;
                i++;
                if( i < items.size()) {
                    size++;
                    if( size >= capacity ) adjustCapacity();
                }

            } else  throw new  IllegalArgumentException("Invalid parms see Documentation");
        }

        // Total height of the wrapped layout, including the last line and the bottom border.
        int total = lline + lhs + bwidth ;

        // Wrapped mode uses the full height. Ticker and truncated modes use a single line as tall
        // as the tallest item.
        if ( !ticker && wrap ) prefheight = total;
        else prefheight = hitem;
        // size changes from the last piece index to the piece count.
        size ++ ;

        if ( align ==  javax.microedition.lcdui.Graphics.BOTTOM  ) bottomAlign(size   ,   total) ;

        prefheight   += margin + margin ;
        // Only a first layout from init shrinks the width to the widest line. Later relayouts keep
        // the width given by the container.
        if ( initaboutwidth )  prefwidth    = whs  + margin  + margin ;
        // Single-line truncated mode reserves room for "..." when the content is wider than the
        // widget's current width.
        if (!wrap &&  ticker == false && prefwidth > width  ) dotdot = normalfont.stringWidth("...");

        dirty = false ;

    }


    /**
     * Records the parent. When sprites are present, the widget is also passed to
     * Toolkit.tickManageOpt.
     */
    protected final void setParent(CustomWidget parent ) {
        this.parent =   parent;
        if (spriteon ) Toolkit.tickManageOpt(this ) ;
    }


    /**
     * Draws all items side by side on one line, each bottom-aligned to prefheight, starting at the
     * border inset plus xtick. It serves both the scrolling ticker and the single-line truncated
     * mode; in truncated mode xtick is not advanced.
     */
    private final void  paintTicker(Graphics g,int w, int h){

        int bwidth2 = this.bwidth + this.bwidth;
        int xpos = this.bwidth;
        int yoff   = 0 ;
        int fg = forecolor ;

        // The net shift is margin to the right and margin up. Because prefheight includes both
        // margins, bottoms at prefheight then sit one margin above the lower edge.
        g.translate( 0,   - margin);
        g.translate( margin,  0);
        // The clip also drops dotdot pixels on the right, so text cannot run under the dots.
        g.setClip(g.getClipX() + margin ,g.getClipY(),
                  g.getClipWidth() - margin  - margin - dotdot,g.getClipHeight() );

        if(!enable ) fg = Toolkit.greyColor(forecolor);
        // Each paint moves the ticker tunit pixels left, and once the content's right end has
        // passed the left edge it restarts at the right. For example, with prefwidth 80, content
        // 100 wide and tunit 5, xtick steps 75, 70, and so on down to -100, and the next step to
        // -105 resets it to 80.
        if  ( ticker ) {xtick -= tunit ; if ( xtick <  ticklength  ) xtick = prefwidth  ;}
        // The running x position starts at the scroll offset.
        xpos += xtick ;
        int width  = 0 ;
        g.setFont(normalfont);

        for(int i = 0 ; i < items.size(); i++ ) {
            Object item   = items.elementAt(i);
            yoff = 0 ;

            if ( item instanceof String ) {
                String str = (String)item ;

                // Font and colour are set again for each item because StringAttr items change
                // them.
                g.setFont(normalfont);
                g.setColor(fg);
                yoff = 0 ;
                width = normalfont.stringWidth(str)  ;
                yoff   = prefheight  - normalfont.getHeight();
                g.drawString(str,  xpos,  yoff, Graphics.LEFT | Graphics.TOP);
                xpos += width ;
                continue ;


            }



            if ( item instanceof StringAttr ) {
                if ( ((StringAttr)item).object instanceof String ) {

                    String str ;

                    if ( ((StringAttr)item).visible ) str =  (String)((StringAttr)item).object;
                    else str = "";

                    Font f = ((StringAttr)item).font;
                    int attrfg    = ((StringAttr)item).fg ;
                    if(!enable ) attrfg = Toolkit.greyColor(attrfg);


                    g.setColor(attrfg);
                    g.setFont(f);
                    width = f.stringWidth(str)  ;
                    // Each item is bottom-aligned to prefheight, whatever its font height.
                    yoff  = prefheight -   f.getHeight();
                    g.drawString(str,  xpos,  yoff, Graphics.LEFT | Graphics.TOP);
                    xpos += width ;
                    continue;
                } else item = ((StringAttr)item).object;


            }


            yoff = 0 ;

            if( item instanceof Sprite )
                {

                    Sprite sprite = (Sprite) item ;

                    // Animation advances once per paint, not once per tick.
                    if ( spriteindex == -1 ) sprite.nextFrame();
                    else if ( spriteindex >= 0 )sprite.setFrame(spriteindex);

                    width = sprite.getWidth() ;
                    yoff   = prefheight - sprite.getHeight() ;
                    // The sprite paints at its own position, so the graphics origin is moved to
                    // the slot and restored afterwards.
                    g.translate(0,    yoff)     ;
                    g.translate( xpos ,0);
                    Toolkit.sppaint = true ;
                    sprite.paint(g );
                    g.translate( - xpos  ,  0 );
                    g.translate(0, - yoff)     ;
                    xpos += width + bwidth2  ;}


            else if(item instanceof Image)  	    {
                Image image = (Image) item ;
                yoff = 0 ;
                width =  image.getWidth() ;
                yoff   = prefheight - image.getHeight()  ;
                g.drawImage(image,  xpos,  yoff, Graphics.LEFT | Graphics.TOP);
                xpos += width  +  bwidth2 ;
            }



        }

        dirty = false ;

        // Widen the clip again by dotdot and draw the dots in the reserved strip at its right.
        if ( dotdot != 0 ) {
            g.setClip(g.getClipX() ,g.getClipY(),
                      g.getClipWidth() + dotdot,g.getClipHeight() );
            g.setFont(normalfont);
            g.drawString( "...", g.getClipWidth() - dotdot  ,
                          prefheight -  normalfont.getHeight(), Graphics.LEFT | Graphics.TOP);
        }


    }


    /**
     * Draws the wrapped layout by walking items in order and consuming pieces through lastindex,
     * in the same order computeItems produced them. Each text piece is drawn with drawSubstring at
     * its cached position, anchored LEFT plus align.
     */
    private final void  paintItems(Graphics g,int w, int h){

        int fg          = forecolor ;
        int ind         = 0 ;
        int lastindex   = 0 ;
        int startx      = bwidth ;
        int endx        = 0 ;

        g.translate(margin ,  0);
        g.translate(0,margin);



        if(!enable ) fg = Toolkit.greyColor(forecolor);
        g.setFont(normalfont);

        // The check mark sits at the left, in the space computeItems reserved by starting lines at
        // the baseline plus 3.
        if(checkon ) {
            int y       = normalfont.getBaselinePosition();
            Toolkit.drawRadio(g,startx + 2, y, y - 2, 0,
                              this.checkcolor,checkselected,enable,0,this.radio);
        }



        for(int i = 0 ; i < items.size(); i++ ) {
            Object item = items.elementAt(i);

            if ( item instanceof String ) {


                String str = (String)item ;
                ind         = 0 ;
                g.setFont(normalfont);
                g.setColor(fg);

                // Each pass draws from the previous end to this piece's end, and an empty piece
                // draws nothing. The string is finished when a piece ends at its length.
                while(true) {
                    endx    = cache[lastindex];
                    if ( endx - ind   != 0 ) {
                        int len = endx - ind;
                        // A piece ending in a newline is drawn without it.
                        if ( str.charAt(ind + len -1) =='\n' )   len    -= 1;

                        g.drawSubstring(str, ind, len, xoffcache[lastindex], yoffcache[lastindex], Graphics.LEFT | align);
                    }
                    ind  = endx ;
                    if ( cache[lastindex] == str.length() ) { lastindex++;break; }
                    lastindex++;

                }

                continue ;

            }


            if ( item instanceof StringAttr ) {
                if ( ((StringAttr)item).object instanceof String ) {

                    String str ;
                    if ( ((StringAttr)item).visible ) str = (String)((StringAttr)item).object;
                    else str = "";

                    int attrfg = ((StringAttr)item).fg;
                    Font f  = ((StringAttr)item).font;
                    ind         = 0 ;
                    g.setFont(f);
                    if(!enable ) attrfg = Toolkit.greyColor(attrfg);


                    g.setColor(attrfg);

                    while(true) {
                        endx    = cache[lastindex];
                        if ( endx - ind   != 0 ) {
                            int len = endx - ind;
                            if ( str.charAt(ind + len -1) =='\n' )   len    -= 1;

                            g.drawSubstring(str, ind, len, xoffcache[lastindex], yoffcache[lastindex], Graphics.LEFT | align);

                            // The selected StringAttr gets a marquee rectangle around each of its
                            // pieces, drawn only while focused. With BOTTOM, the rectangle top is
                            // the piece bottom minus the font height.
                            if ( i  == StringAttrindex )   {
                                g.setColor(Toolkit.MarqueColor );
                                g.setStrokeStyle(Toolkit.MarqueStrokeStyle);
                                int offset   = yoffcache[lastindex] ;
                                if ( align ==  javax.microedition.lcdui.Graphics.BOTTOM  )  offset -= f.getHeight() ;
                                if ( focus ) g.drawRect(xoffcache[lastindex],offset,
                                                        f.substringWidth(str, ind, len),
                                                        f.getHeight());
                                g.setColor(attrfg);
                            }

                        }
                        ind  = endx ;
                        if ( cache[lastindex] == str.length() ) { lastindex++;break; }
                        lastindex++;

                    }

                    continue ;

                } else  item = ((StringAttr)item).object;

            }






            if( item instanceof Sprite ) 	    {

                Sprite sprite = (Sprite) item ;

                // With spriteindex -1, every paint advances a frame; a value of 0 or more pins
                // that frame.
                if ( spriteindex == -1 ) sprite.nextFrame();
                else if ( spriteindex >= 0 )sprite.setFrame(spriteindex);

                int yoff =  0 ;
                // With BOTTOM anchoring, the cached y is the line bottom, so the sprite is raised
                // by its height.
                if ( align == javax.microedition.lcdui.Graphics.BOTTOM  ) yoff = sprite.getHeight()  ;
                g.translate(0, yoffcache[lastindex] - yoff)     ;
                g.translate( xoffcache[lastindex] ,0);
                Toolkit.sppaint = true ;
                sprite.paint(g );
                g.translate( -xoffcache[lastindex] ,  0 );
                g.translate(0, -(yoffcache[lastindex] - yoff))     ;

                if ( i  == StringAttrindex )   {
                    g.setColor(Toolkit.MarqueColor );
                    g.setStrokeStyle(Toolkit.MarqueStrokeStyle);
                    int offset   = yoffcache[lastindex] ;
                    if ( align ==  javax.microedition.lcdui.Graphics.BOTTOM  )  offset -= sprite.getHeight() ;
                    if ( focus ) g.drawRect(xoffcache[lastindex],offset, sprite.getWidth(), sprite.getHeight());
                }

                lastindex++;
            } else if(item instanceof Image)  	    {



                Image image = (Image) item ;

                g.drawImage(image, xoffcache[lastindex], yoffcache[lastindex],
                            Graphics.LEFT | align);

                if ( i  == StringAttrindex )   {
                    g.setColor(Toolkit.MarqueColor );
                    g.setStrokeStyle(Toolkit.MarqueStrokeStyle);
                    int offset   = yoffcache[lastindex] ;
                    if ( align ==  javax.microedition.lcdui.Graphics.BOTTOM  )  offset -= image.getHeight() ;
                    if ( focus ) g.drawRect(xoffcache[lastindex],offset, image.getWidth(), image.getHeight());

                }
                lastindex++;
            }
        }

        dirty = false ;
    }


    /**
     * Exceptions from layout or drawing are caught and dropped, so a failing paint does not
     * propagate to the caller.
     */
    public final  void  paint(Graphics g,int w, int h){
        try {
            mypaint(g,w,h);
        } catch (Exception e) {}
    }


    /**
     * Runs layout first if dirty, fills the background if enabled, and draws the border over the
     * preferred area. It then picks the painter: paintItems only for wrapped, non-ticker mode,
     * paintTicker otherwise. computeItems(false) keeps prefwidth, so layout follows the width last
     * given by the container.
     */
    public final   void  mypaint(Graphics g,int w, int h){

        int bg           = backcolor ;
        if(!enable ) bg = Toolkit.greyColor(backcolor);
        if ( dirty )computeItems(false );
        if ( back ) {
            g.setColor(bg);
            g.fillRect(0, 0, prefwidth, prefheight );
        }
        Toolkit.drawBorder(border,g,0,0, prefwidth, prefheight );

        if  ( !ticker  ) {
            if ( !wrap) paintTicker(g,w,h);
            else paintItems(g,w,h);
        } else  paintTicker(g,w,h);
    }


    /**
     * Minimum and preferred heights are both the last laid-out height. Call getPrefContentWidth
     * with the target width first so the height reflects wrapping at that width.
     */
    public final  int getMinContentHeight() {
        return prefheight ;
    }

    public final  int getMinContentWidth() {
        return prefwidth  ;
    }

    public          int getPrefContentHeight(int width )   {
        return prefheight ;
    }

    /**
     * The value passed in is applied as the content width. -1 only reads the current width; any
     * other value becomes the new width and triggers a relayout, unless it equals cachewidth. Both
     * paths restart the ticker at the right edge. For example, a call with 120 wraps at 120 and
     * updates prefheight, and a second call with 120 returns at once.
     */
    public final  int getPrefContentWidth(int height )   {
        if ( height == -1 )   {
            if ( ticker ) xtick  = prefwidth  ;
            return prefwidth  ;
        }

        if  ( cachewidth == height ) return prefwidth ;
        cachewidth = height ;

        prefwidth  = height ;
        computeItems(false);
        if ( ticker ) xtick  = prefwidth  ;
        return prefwidth  ;
    }

    /**
     * With a check mark, any tap toggles it. Otherwise, when a listener is set, it repeats
     * paintItems' walk over items and pieces and reports the first StringAttr whose piece, image
     * or sprite contains the point. The StringAttr itself, not its content, is passed to
     * valueNotify.
     */
    public final   void  pointerPressed(int  x, int y ) {
        if ( checkon ) {
            checkselected = !checkselected;
            super.repaintExt();
            return ;
        }

        if(valueListener == null ) return;
        int  ind        = 0 ;
        int lastindex   = 0 ;
        int endx        = 0 ;
        for(int i = 0 ; i < items.size(); i++ ) {
            Object item = items.elementAt(i);
            Object value  = item ;

            if ( item instanceof String ) {
                String str = (String)item ;
                while(true) {
                    // Plain strings cannot be selected; their pieces are skipped until the one
                    // that ends at the string's length.
                    if ( cache[lastindex] == str.length() ) { lastindex++;break; }
                    lastindex++;
                }
                continue ;
            }

            if ( item instanceof StringAttr ) {
                // A hidden StringAttr has one empty piece, so one index is skipped.
                if ( ((StringAttr)item).visible == false  ) { lastindex++; continue ; }
                if ( ((StringAttr)item).object instanceof String ) {

                    String str = (String)((StringAttr)item).object ;
                    Font f     = ((StringAttr)item).font;
                    ind         = 0 ;
                    int  offset = 0 ;
                    // With BOTTOM anchoring the cached y is the piece bottom, so the hit box runs
                    // from y minus the font height down to y. For example, a piece at x 10, bottom
                    // 24 and 30 wide, with a 12-pixel font, accepts taps with x from 10 to 40 and
                    // y from 12 to 24.
                    if ( align == javax.microedition.lcdui.Graphics.BOTTOM ) offset = f.getHeight();
                    while(true) {
                        endx    = cache[lastindex];
                        if ( endx - ind   != 0 ) {
                            int len = endx - ind;
                            if ( str.charAt(ind + len -1) =='\n' )   len    -= 1;
                            int rwidth =  f.substringWidth(str, ind, len);
                            int yinner = yoffcache[lastindex] - offset   ;

                            if ( x >=  xoffcache[lastindex]  &&  x <=  xoffcache[lastindex] + rwidth) {

                                if ( y >=  yinner  &&
                                     y <= yinner +   offset ) {
                                    valueListener.valueNotify(0,value );
                                    return ;

                                }
                            }

                        }
                        ind  = endx ;
                        if ( cache[lastindex] == str.length() ) { lastindex++;break; }
                        lastindex++;

                    }

                    continue ;

                } else {
                    item = ((StringAttr)item).object;
                    if( item instanceof Sprite ) 	    {

                        int offset = 0 ;
                        Sprite sprite = (Sprite) item ;
                        if ( align == javax.microedition.lcdui.Graphics.BOTTOM  ) offset = sprite.getHeight()  ;
                        int yinner = yoffcache[lastindex] - offset   ;


                        // Sprites and images inside a StringAttr use the same kind of box, from
                        // their top to the cached bottom.
                        if ( x >=  xoffcache[lastindex]  &&  x <=  xoffcache[lastindex] + sprite.getWidth() ) {
                            if ( y >=  yinner  &&  y <= yinner +   offset ) {
                                valueListener.valueNotify(0,value );
                                return ;

                            }
                        }


                        lastindex++;
                        continue ;
                    } else if(item instanceof Image)  	    {

                        int offset = 0 ;
                        Image image = (Image) item ;
                        if ( align == javax.microedition.lcdui.Graphics.BOTTOM  ) offset = image.getHeight()  ;
                        int yinner = yoffcache[lastindex] - offset  ;

                        if ( x >=  xoffcache[lastindex]  &&  x <=  xoffcache[lastindex] + image.getWidth() ) {
                            if ( y >=  yinner  &&  y <= yinner + offset) {
                                valueListener.valueNotify(0,value );
                                return ;

                            }
                        }
                        lastindex++;
                        continue ;

                    }
                }

            }
            // Plain images and sprites hold one piece each and cannot be selected.
            lastindex++;
        }
    }



    /**
     * Select key or space: with a selected StringAttr, it is reported to the listener, which a
     * non-negative StringAttrindex implies is set. Otherwise the check mark state flips and the
     * widget repaints. Other keys are ignored.
     */
    public        void keyPressed(int keyCode)  {

        // 32 is the space key
        if ( keyCode == 32 || keyCode == Keymap.KEYCODE_JOGSELECT  ) {
            if ( StringAttrindex  != -1   ) {
                valueListener.valueNotify(0,items.elementAt(StringAttrindex));
                return ;
            }
            checkselected = !checkselected ;
            super.repaintExt();
        }
    }


    /**
     * Adopts the new width. When it differs from the last width laid out through
     * getPrefContentWidth, the given height is taken and the widget is marked dirty so the next
     * paint relayouts at w. The ticker restarts from the right edge.
     */
    public final   void sizeChanged(int w, int h) {

        prefwidth =  w ;
        if ( prefwidth  != cachewidth ) {
            prefheight = h;
            dirty   = true ;
        }


        if  ( ticker ) xtick = prefwidth  ;
    }

    /**
     * Leaving the widget drops focus, which hides the marquee on the next paint.
     */
    public final   void  traverseOut(){
        focus  = false ;

    }

    /**
     * Moves the selection to the nearest StringAttr after the current one (RIGHT) or before it
     * (any other direction), repaints and returns true. When none is left, it returns false and
     * the selection stays. For example, with items String, StringAttr, Image, StringAttr and index
     * 1, RIGHT selects 3, and RIGHT again returns false.
     */
    private  final   boolean  traverseStringAttr(int dir, int x, int y, int[] boundary) {
        if ( dir == Canvas.RIGHT )   {
            for(int i = StringAttrindex + 1 ; i < items.size(); i++) {
                Object item = items.elementAt(i);
                if ( item instanceof StringAttr ) {
                    StringAttrindex = i;
                    super.repaintExt();
                    return true;
                }
            }
        } else {
            for(int i = StringAttrindex - 1 ; i >= 0 ; i--) {
                Object item = items.elementAt(i);
                if ( item instanceof StringAttr ) {
                    StringAttrindex = i;
                    super.repaintExt();
                    return true;
                }
            }
        }
        return false;


    }




    /**
     * Only traversable, enabled widgets take focus. NONE gives focus outright. UP and DOWN, and
     * LEFT or RIGHT when no StringAttr is selected, flip focus, so moving in returns true and the
     * next such move returns false to let the container move on. LEFT and RIGHT with a selection
     * move among StringAttrs instead. The boundary reported is the whole preferred area.
     */
    protected final boolean traverse(int dir, int viewWidth, int viewHeight, int[] boundary) {

        if ( ( traversal ) == false || enable == false ) return false;

        switch (dir) {
        case NONE:
            // focus gained without a direction
            focus = true;
            super.repaintExt();
            return true;

        case Canvas.UP:
        case Canvas.DOWN:
            break;
        case Canvas.LEFT:
        case Canvas.RIGHT:
            if ( StringAttrindex != -1 ) return traverseStringAttr(dir,viewWidth,viewHeight,boundary);
            break;
        default:
            return false;

        }

        this.focus = !this.focus ;
        super.repaintExt()  ;
        boundary[0] = 0;
        boundary[1] = 0;
        boundary[2] = prefwidth;
        boundary[3] = prefheight;
        return  focus ;

    }



    /**
     * Removes the tick registration that sprites or the ticker needed. setItems calls it before
     * replacing the content.
     */
    public final void dispose() {
        if ( spriteon || ticker  ) Toolkit.tickManage(this ,false ) ;
    }



}

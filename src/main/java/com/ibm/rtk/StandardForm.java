/*
 * A full-screen form canvas that lays out a list of widgets and moves keyboard and pointer focus
 * among them. It paints them through a shared offscreen image, below a header made of an optional
 * tab bar and status bar. Widgets given to append go into children, which are laid out and
 * painted, while their focusable leaves are flattened into traversal, the focus order. Changes
 * raise the dirty level and call repaint; paint then reruns the layout if needed and redraws
 * either everything or one widget queued by update or serviceupdate. Every focus change first asks
 * the ValueListener, which may veto it, and another form can be shown on top as a modal dialog
 * that takes the events and is composited over this one.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements TraverseAlgorithm itself, so its findTraversal serves as the default focus-order
 * strategy held in ta.
 */
public class StandardForm extends CustomForm implements TraverseAlgorithm {
    /**
     * Fill color of the status bar, read in paintStatus.
     */
    public int headback = Toolkit.highlightbg;
    /**
     * Graphics.TOP puts the status bar above the tab bar; any other value puts it below the tab
     * bar.
     */
    private int statusLocation = Graphics.BOTTOM;
    private Font normalfont = Toolkit.normalfont;
    /**
     * Class-wide lock, so serviceupdate calls from every form run one at a time.
     */
    private static Object sync = new Object();

    /**
     * The offscreen buffer and its graphics are static and shared by every form; makeBackground
     * creates the buffer and only ever enlarges it.
     */
    private static Graphics offgc = null;
    protected static Image offscreen = null;

    /**
     * Focus order: the tab bar first when there is one, then the non-composite widgets in append
     * order, with each composite replaced by its leaves.
     */
    protected Vector traversal = new Vector();
    /**
     * Scroll offset added to every widget position when painting and hit-testing; offsety is 0 at
     * the top of the form and goes negative as the view scrolls down.
     */
    protected int offsety = 0;
    protected int offsetx = 0;
    protected CustomWidget tw = null;

    /**
     * Bit set: the low four bits pick the status icon (1 margin only, 2 required icon, 4 error
     * icon), 0x100 tiles the background image vertically and 0x200 horizontally. 770 is 0x302,
     * both tiling bits plus the required icon.
     */
    private int options = 770;
    private String status = null;
    private Vector children = new Vector();
    /**
     * Space left above the focused widget when computeOffset scrolls it into view.
     */
    private int selectmargin = 0;
    private CustomWidget current = null;
    /**
     * Widget queued for a single-item repaint; paint draws only it when nothing is dirty, and
     * clears it afterwards.
     */
    private CustomWidget updateItem = null;

    /**
     * 0 means nothing pending, 1 repaint everything with the current layout, 2 rerun the layout
     * first. Code that raises it to 1 checks for 0 first, so a pending 2 is never lowered.
     */
    private int dirty = 0;
    private int canvasw = 0;
    private int canvash = 0;
    /**
     * Height of the submit icon; the status bar is made at least this tall.
     */
    private int imageheight = 0;
    private int statusheight = 0;
    /**
     * Last header height seen by headHeight, kept to notice when it changes.
     */
    private int prevheaderheight = 0;
    private int leftmargin = 0;

    private Image required;
    private Image error;
    private Image submit;
    private Image balloonleft;
    private Image balloonright;
    private Image bolt;

    private CustomWidget statuscontrol = null;
    private Runnable submitAction = null;
    /**
     * Strategy getTraversal uses to pick the next widget; it starts as this form's own
     * findTraversal.
     */
    private TraverseAlgorithm ta = this;

    // dialog variables
    private int dx, dy, dw, dh;
    /**
     * Dialog images: offdscr is the dialog's offscreen buffer and dscr the target its paint copies
     * onto, with the header; both are dw by dh.
     */
    private Image dscr;
    private Graphics dscrgc;
    private Image offdscr;
    private Graphics offdscrgc;
    /**
     * Form currently shown as a dialog over this one, or null; while it is set, keys and pointer
     * events go to it.
     */
    protected StandardForm dialog = null;
    private int dlgstyle;

    /**
     * Border width in pixels around the dialog image; showAsDialog sets it to 1 and adds it on
     * both sides of dw and dh.
     */
    private int dlgdiff;

    /**
     * Extra space above form content; it enters the status height, scroll and hit-test math, and
     * originy takes its value at construction.
     */
    private int topmargin = 0;
    private int originx = 0;
    private int originy = topmargin;

    /**
     * Closes the dialog: its commands are swapped back for this form's, its images are dropped so
     * they can be collected, and the form repaints without a relayout.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            Toolkit.cmds(false, dialog);
            // Unlinks the dialog from this form, the reverse of the link made in showAsDialog.
            dialog.baseform = null;
            Toolkit.cmds(true, this);
        }
        dialog = null;
        dscr = null;
        dscrgc = null;
        offdscr = null;
        offdscrgc = null;

        Runtime.getRuntime().gc();
        if (dirty == 0) dirty = 1;
        super.repaint();
    }

    /**
     * Shows d as a modal dialog at x,y in this form's coordinates. A width or height of 0 takes
     * d's preferred size from a trial layout of d. Example: h=0, preferred height 60 and a shown
     * status bar of height 18 give h=60+5+18=83, and dh=85 after the one-pixel border on both
     * sides.
     */
    public final void showAsDialog(StandardForm d, int x, int y, int w, int h, int style) {
        Point p = d.formLayout.layout(d, true, 0, 0, w, h, false);

        if (w == 0) w = p.x;
        if (h == 0) {
            h = p.y + 5;
            if (style != 2 && d.status != null) h += d.statusheight;
        }

        // Style 2 is the balloon: white background, no status bar, and the box moved down by the
        // bolt image height and right by 10, so the bolt pointer and the side wings fit.
        if (style == 2) {
            d.setBackground(null, 0xffffff);
            d.setStatus(null, null, Graphics.BOTTOM, 0, null);
            y += bolt.getHeight();
            x += 10;
        }
        this.dlgdiff = 1;
        this.dialog = d;
        this.dx = x;
        this.dy = y;
        this.dw = w + dlgdiff + dlgdiff;
        this.dh = h + dlgdiff + dlgdiff;
        d.dlgstyle = style;

        // Both images match the dialog's full size including the border.
        dscr = Image.createImage(dw, dh);
        dscrgc = dscr.getGraphics();
        offdscr = Image.createImage(dw, dh);
        offdscrgc = offdscr.getGraphics();

        // layout dialog
        d.sizeChanged(dw, dh);
        // The dialog lays itself out again at its new size on its next paint.
        d.doLayout();

        // The base form's commands are replaced by the dialog's while it is open.
        Toolkit.cmds(false, this);
        d.baseform = this;
        Toolkit.cmds(true, d);
        super.repaint();
    }

    /**
     * Entering or leaving full screen changes the canvas size, so the size is read again, a
     * relayout is forced and the tiled background rebuilt.
     */
    public final void setFullScreenMode(boolean b) {
        super.setFullScreenMode(b);

        canvasw = super.getWidth();
        canvash = super.getHeight();
        dirty = 2;
        makeBackground(origin);
    }

    private ValueListener vl = null;

    public final void setListener(ValueListener vl) {
        this.vl = vl;
    }

    /**
     * Forwards to the listener and returns its answer; with no listener every notification is
     * accepted.
     */
    public final boolean notify(int command, Object value) {
        if (vl != null) return vl.valueNotify(command, value);
        return true;
    }

    /**
     * Null removes every widget: focus is dropped, each flattened widget is reset to unfocused and
     * visible, then the children are disposed and both lists cleared. A single widget is dropped
     * from children, its leaves from traversal, and then disposed.
     */
    public final void remove(CustomWidget aComponent) {
        int i = 0;

        if (aComponent == null) { // removeall
            current = null;
            for (i = 0; i < traversal.size(); i++) {
                CustomWidget widget = (CustomWidget) traversal.elementAt(i);
                widget.focus = false;
                widget.visible = true;
            }
            dispose();
            traversal.removeAllElements();
            children.removeAllElements();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            dirty = 2;
        }
        else {
            children.removeElement(aComponent);
            // If the removed widget, or a leaf of a removed composite, had focus, focus moves to the
            // next focusable widget, searched from the start of the traversal list.
            if (removeExt(aComponent)) current = getTraversal(traversal, null, Canvas.RIGHT);
            aComponent.dispose();
            dirty = 2;
        }
    }

    /**
     * Sets the scroll offset directly; the layout is unchanged, so only a repaint is marked.
     */
    public final void setViewLocation(int x, int y) {
        offsety = y;
        offsetx = x;
        dirty = 1;
    }

    /**
     * Sets status text, font, location, icon code and the widget the status text focuses when
     * touched. The icon code replaces the low byte of options and keeps the tiling bits. The
     * height is the larger of font and icon height plus 2 and topmargin: font 16 and icon 18 give
     * 20. Null text hides the bar with height 0.
     */
    public final void setStatus(String astatus, Font nf, int slocation, int astatusIcon, CustomWidget sc) {
        statusLocation = slocation;
        status = astatus;
        options = options & 0xff00 | astatusIcon;
        if (nf != null) normalfont = nf;
        statusheight = normalfont.getHeight();
        if (imageheight > statusheight) statusheight = imageheight;
        statusheight += 2 + topmargin;
        if (status == null) statusheight = 0;
        statuscontrol = sc;
        dirty = 2;
        super.repaint();
    }

    /**
     * Makes sure the shared offscreen buffer covers the canvas, then builds back, the canvas-sized
     * background painted behind the widgets. Results are cached under a key made from the source
     * image's hash code, so forms sharing an image reuse one copy. An image at least as large as
     * the canvas is used as it is; otherwise a canvas-sized image is filled with backcolor and the
     * image tiled over it.
     */
    private final void makeBackground(Image image) {
        Graphics backgc;

        // Forces screen buffering on, so the offscreen branch below always runs.
        Toolkit.screenbuf = true;
        if (Toolkit.screenbuf) {
            if (offgc == null) {
                offscreen = Image.createImage(canvasw, canvash);
                offgc = offscreen.getGraphics();
            }
            // The buffer only grows, keeping the larger of old and new size on each axis, so it
            // fits every form that shares it.
            if (canvasw > offscreen.getWidth() || canvash > offscreen.getHeight()) {
                offscreen = Image.createImage(
                        canvasw > offscreen.getWidth() ? canvasw : offscreen.getWidth(),
                        canvash > offscreen.getHeight() ? canvash : offscreen.getHeight());
                offgc = offscreen.getGraphics();
            }
        }
        // With a null image no back is kept; drawbackground then fills with a plain color, because
        // origin is null as well.
        back = null;
        Runtime.getRuntime().gc();
        if (image == null) return;
        String n = "@" + Integer.toHexString(image.hashCode());

        // A copy cached by an earlier call for the same source image replaces it here.
        Image o = (Image) Toolkit.getCache(n);
        if (o != null) {
            image = o;
        }
        back = image;
        if (back.getWidth() >= canvasw && back.getHeight() >= canvash) return;
        back = Image.createImage(canvasw, canvash);
        backgc = back.getGraphics();
        backgc.setColor(backcolor);
        backgc.fillRect(0, 0, canvasw, canvash);
        // Tile counts round up by one to cover the remainder: a 240x320 canvas and a 100x100 tile
        // give 3 columns and 4 rows. Without 0x100 only one row is drawn, without 0x200 only one
        // column.
        int x = canvasw / image.getWidth() + 1;
        int y = canvash / image.getHeight() + 1;
        if ((options & 0x100) == 0) y = 1;
        if ((options & 0x200) == 0) x = 1;
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                backgc.drawImage(image, i * image.getWidth(), j * image.getHeight(), Graphics.TOP + Graphics.LEFT);
            }
        }
        Toolkit.putCache(n, back);
    }

    public final void setBackground(Image image, int bgcolor) {
        setBackground(image, bgcolor, 0x300);
    }

    /**
     * options2 replaces the tiling bits and keeps the low status-icon byte; the two-argument form
     * passes 0x300 to tile both ways.
     */
    public final void setBackground(Image image, int bgcolor, int options2) {
        options = options & 0xff | options2;
        origin = image;
        backcolor = bgcolor;
        makeBackground(image);
        if (dirty == 0) dirty = 1;
        super.repaint();
    }

    /**
     * The header is the status bar plus the tab bar's preferred height. Any change since the last
     * call forces a relayout, because the area left for widgets grows or shrinks with it, so
     * simply asking can raise dirty.
     */
    private final int headHeight() {
        int headerheight = statusheight;
        if (tw != null) {
            headerheight += tw.getPrefContentHeight(-1);
        }
        if (prevheaderheight != headerheight) {
            dirty = 2;
        }
        prevheaderheight = headerheight;
        return headerheight;
    }

    /**
     * Inset in pixels for the status icons, the submit icon and the scroll bar.
     */
    int margin = 3;
    int xlogo = 0;
    int ylogo = 0;
    int anchorlogo;
    /**
     * Background actually painted: the canvas-sized tiled copy, or origin itself when it already
     * covers the canvas.
     */
    Image back;

    /**
     * Background image as supplied; null means a plain backcolor fill.
     */
    Image origin = null;

    Image logo = null;
    int backcolor = Toolkit.formbg;

    /**
     * Places the logo by its anchor bits: BOTTOM puts its top at the Canvas height minus its
     * height, RIGHT puts its left at canvasw minus its width, otherwise each is 0. Example: a
     * 240x320 canvas and a 40x20 logo anchored BOTTOM and RIGHT land at 200,300.
     */
    public final void setLogo(Image i, int position) {
        logo = i;
        anchorlogo = position;
        ylogo = xlogo = 0;
        if ((anchorlogo & Graphics.BOTTOM) != 0) {
            ylogo += (super.getHeight() - i.getHeight());
        }
        if ((anchorlogo & Graphics.RIGHT) != 0) {
            xlogo += (canvasw - i.getWidth());
        }
        if (dirty == 0) dirty = 1;
        super.repaint();
    }

    /**
     * Height left for form content: the canvas height minus the header of status and tab bar.
     */
    public final int getHeight() {
        return canvash - headHeight();
    }

    public final int getWidth() {
        return canvasw;
    }

    protected final Vector getChildren() {
        return children;
    }

    /**
     * Forces a full relayout and repaint; doLayout below does the same.
     */
    public final void repaintExt() {
        dirty = 2;
        super.repaint();
    }

    public final void doLayout() {
        dirty = 2;
        super.repaint();
    }

    /**
     * Installs cw as the tab bar, which always sits at index 0 of traversal and is sized to the
     * full canvas width; null only removes the current bar. The new bar takes focus when nothing
     * has it.
     */
    public final void setTabBar(CustomWidget cw) {
        if (tw != null) {
            traversal.removeElement(tw);
        }
        // A null cw removes the tab bar; focus on it moves on as in remove().
        if (cw == null && current == tw) current = getTraversal(traversal, null, Canvas.RIGHT);
        tw = cw;
        if (cw == null) return;
        tw.form = this;
        tw.ControlsizeChanged(canvasw, 0);
        if (traversal.size() == 0) traversal.addElement(cw);
        else {
            traversal.insertElementAt(cw, 0);
        }
        if (current == null) {
            current = cw;
            current.focus = true;
        }
    }

    /**
     * Loads the optional background and logo named in the Toolkit settings, ignoring failures so
     * the form still opens without them, then the fixed icon resources. imageheight comes from the
     * submit icon, and the background is built last because makeBackground also creates the shared
     * offscreen buffer.
     */
    private final void init() {
        try {
            if (Toolkit.formimagebg != null) origin = Toolkit.createImage(Toolkit.formimagebg);
        }
        catch (Exception e) {
        }
        try {
            if (Toolkit.logoimagebg != null) {
                logo = Toolkit.createImage(Toolkit.logoimagebg);
                setLogo(logo, Toolkit.logopos);
            }
        }
        catch (Exception e) {
        }
        try {
            required = Toolkit.createImage("/rtkrequired.png");
            error = Toolkit.createImage("/rtkerror.png");
            submit = Toolkit.createImage("/rtksubmit.png");
            balloonleft = Toolkit.createImage("/rtkballoonleft.png");
            balloonright = Toolkit.createImage("/rtkballoonright.png");
            bolt = Toolkit.createImage("/rtkbolt.png");

            imageheight = submit.getHeight();
            makeBackground(origin);
        }
        catch (Exception e) {
            System.out.println("StandardForm imageload error: " + e);
        }
    }

    /**
     * Adds or removes a widget's own commands on this canvas, so the soft keys follow the focused
     * widget.
     */
    private final void cmds(boolean add, CustomWidget cw) {
        if (cw == null) return;
        Vector v = cw.commands;
        if (v == null) return;
        for (int i = 0; i < v.size(); i++) {
            if (add) super.addCommand((Command) v.elementAt(i));
            else super.removeCommand((Command) v.elementAt(i));
        }
    }

    /**
     * Moves focus in direction dir using ta; the parameter shadows the field, so callers store the
     * result. The listener sees code 0, or 2 when the old widget was modified, and returning false
     * keeps the old focus. Otherwise the old widget is traversed out and loses its commands, and
     * the new one is traversed in, focused, announced with code 1 and given its commands.
     */
    private final CustomWidget getTraversal(Vector v, CustomWidget current, int dir) {
        int[] focus = new int[4];
        CustomWidget next;
        if ((next = ta.findTraversal(v, current, dir)) == null) return current;
        if (current != null) {
            if (vl != null) {
                if (vl.valueNotify((current.modified) ? 2 : 0, current) == false) return current;
            }
            current.ControltraverseOut();
            cmds(false, current);
            current.focus = false;
        }
        next.Controltraverse(0, 0, 0, focus);
        next.focus = true;
        current = next;
        if (vl != null) vl.valueNotify(1, current);
        cmds(true, next);
        return current;
    }

    /**
     * Circular search for a widget that accepts focus, meaning Controltraverse(0,0,0,...) returns
     * true, skipping closed ones. RIGHT and DOWN search forwards, every other direction backwards,
     * starting one step past current, or at index 0 without one. Example: four widgets with
     * current at 3 and DOWN try 0, 1, 2 and finally 3 again. If none accepts, current is returned.
     */
    public final CustomWidget findTraversal(Vector v, CustomWidget current, int dir) {
        int[] focus = new int[4];
        int index = 0;
        int forward = 0;
        CustomWidget next;
        int i;

        if (v.size() == 0) return current;
        switch (dir) {
            case Canvas.UP:
            case Canvas.LEFT:
                forward = 0;
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                forward = 1;
                break;
        }
        if (current != null) {
            index = v.indexOf(current);
            if (forward != 0) index++;
            else index--;
            // Wraps past either end of the list.
            if (index == v.size()) index = 0;
            if (index < 0) index = v.size() - 1;
        }
        if (forward != 0) {
            for (i = 0; i < v.size(); i++) {
                next = (CustomWidget) v.elementAt(index);
                if (next.closed != 0) {
                    index++;
                    index = index % v.size();
                    continue; // next control
                }
                if (next.Controltraverse(0, 0, 0, focus)) break;
                index++;
                index = index % v.size();
            }
            if (i < v.size()) return ((CustomWidget) v.elementAt(index));
        }
        else {
            for (i = v.size() - 1; i >= 0; i--) {
                next = (CustomWidget) v.elementAt(index);
                if (next.closed != 0) {
                    index--;
                    if (index < 0) index = v.size() - 1;
                    index = index % v.size();
                    continue;
                }
                if (next.Controltraverse(0, 0, 0, focus)) break;
                index--;
                if (index < 0) index = v.size() - 1;
                index = index % v.size();
            }
            if (i >= 0) return ((CustomWidget) v.elementAt(index));
        }
        return current;
    }

    /**
     * Adds cw to traversal, or recursively the leaves of a composite in their order, and attaches
     * each to this form. While nothing has focus, focus goes to the first focusable widget in
     * traversal.
     */
    private final void appendExt(CustomWidget cw) {
        if ((cw instanceof Composite) == false) {
            traversal.addElement(cw);
        }
        else {
            Vector lst = ((Composite) cw).v;
            for (int i = 0; i < lst.size(); i++) {
                CustomWidget o = (CustomWidget) lst.elementAt(i);
                if (o instanceof CustomWidget) {
                    appendExt(o);
                }
                else {
                    traversal.addElement(o);
                    o.setForm(this);
                }
            }
        }
        cw.setForm(this);
        if (current == null) current = getTraversal(traversal, current, Canvas.RIGHT);
    }

    /**
     * Takes cw, or the leaves appendExt flattened a composite into, out of the traversal list.
     * Returns true if one of them had focus.
     */
    private final boolean removeExt(CustomWidget cw) {
        boolean had = (current == cw);
        if (cw instanceof Composite) {
            Vector lst = ((Composite) cw).v;
            for (int i = 0; i < lst.size(); i++) {
                if (removeExt((CustomWidget) lst.elementAt(i))) had = true;
            }
        }
        else traversal.removeElement(cw);
        return had;
    }

    /**
     * The top-level widget goes in children for layout and painting; its focusable parts go in
     * traversal.
     */
    public final void append(CustomWidget cw) {
        children.addElement(cw);
        appendExt(cw);
        dirty = 2;
    }

    /**
     * Disposes each top-level child; an error from one is printed and the rest are still disposed.
     */
    public final void dispose() {
        for (int index = 0; index < children.size(); index++) {
            Object o = children.elementAt(index);
            try {
                ((CustomWidget) o).dispose();
            }
            catch (Throwable e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Draws a status icon with its bottom on the text baseline: with statusheight 20 and a
     * 16-pixel font the text top is 2, so the icon's bottom sits at 2 plus the font's baseline
     * position.
     */
    private final void drawImage(Graphics g, Image image, int x) {
        int yt = (statusheight - normalfont.getHeight()) >> 1;
        int y = yt + normalfont.getBaselinePosition();
        g.drawImage(image, x, y - image.getHeight(), Graphics.TOP + Graphics.LEFT);
    }

    /**
     * Paints the busy clock centered within the given widget.
     */
    private final void paintClock(Graphics g, CustomWidget comp) {
        Image clock;

        clock = Toolkit.clock;
        if (clock == null) return;

        int offx = (comp.width - clock.getWidth()) / 2;
        int offy = (comp.height - clock.getHeight()) / 2;

        g.drawImage(Toolkit.clock, offx, offy, Graphics.TOP + Graphics.LEFT);
    }

    /**
     * Paints the header straight on the screen at translatey: the tab bar, then the status bar
     * with its optional icon, text, bottom rule and submit icon. Translation and clip are reset
     * first, since earlier drawing may have moved them.
     */
    private final void paintStatus(Graphics g, int translatey) {
        int color = 0xaaaaaa;
        int x = 0;
        String text = status;
        g.translate(0, -g.getTranslateY());
        g.translate(-g.getTranslateX(), 0);
        g.translate(0, translatey);
        g.setClip(0, 0, canvasw, canvash);
        if (tw != null) {
            // At Graphics.TOP the status bar goes above the tab bar. Otherwise the tab bar is
            // painted first and the status bar drawn below it.
            if (statusLocation == Graphics.TOP) {
                g.translate(0, statusheight);
            }
            if (!tw.locked) tw.paint(g, 100, 100);
            if (statusLocation == Graphics.TOP) {
                g.translate(0, -statusheight);
            }
            else {
                g.translate(0, tw.getPrefContentHeight(-1) + 1);
            }
            g.setClip(0, 0, canvasw, canvash);
        }
        // With no status text only the tab bar is drawn.
        if (text == null) return;

        g.setColor(headback);
        g.fillRect(0, 0, canvasw, statusheight);
        g.setColor(0);
        g.setFont(normalfont);
        // The low bits of options choose the icon; the text starts after the icon and its margins,
        // or after one margin for code 1.
        switch (options & 0xf) {
            case 1:
                x += margin;
                break;
            case 2:
                x += margin;
                x += required.getWidth();
                x += margin;
                drawImage(g, required, margin);
                break;
            case 4:
                x += margin;
                x += error.getWidth();
                x += margin;
                drawImage(g, error, margin);
                break;
        }
        // The shift binds looser than the minus, so y is (statusheight - font height) / 2, which
        // centres the text vertically.
        g.drawString(text, x + 1, statusheight - normalfont.getHeight() >> 1, Graphics.TOP + Graphics.LEFT);

        g.setColor(0);
        g.drawLine(0, statusheight, canvasw, statusheight);
        // The submit icon marks the touch area on the right that runs submitAction.
        if (statuscontrol != null) {
            g.drawImage(submit, canvasw - submit.getWidth() - margin, margin >> 1, Graphics.TOP + Graphics.LEFT);
        }
        if (tw != null) {
            g.translate(0, -tw.getPrefContentHeight(-1));
        }
    }

    /**
     * Adjusts offsety so the focused widget is visible below the header. A widget above the view
     * is brought to selectmargin from the top, or the form snaps back to offset 0 when that still
     * shows it whole: y 50, height 20 and a 280 view give -50, and since 70 < 280 it becomes 0. A
     * widget below the view or overhanging its bottom is scrolled so its top sits at selectmargin.
     */
    private final void computeOffset() {
        if (current == null) return;
        int realy = current.y + topmargin + offsety;
        if (realy < 0) {
            offsety = offsety - realy;
            offsety += selectmargin;
            if (offsety < 0) {
                int tmph = canvash - headHeight();
                if ((current.height - offsety) < tmph && offsety > -tmph) offsety = 0;
            }
            return;
        }
        if (realy > canvash - headHeight()) {
            offsety = offsety - realy;
            offsety += selectmargin;
        }
        if ((current.y + offsety + current.height + 2) > (canvash - headHeight())) {
            offsety = -current.y;
            offsety += selectmargin;
        }
    }

    /**
     * Acts only on a real size change: resizes the tab bar, rebuilds background and logo position,
     * and forces a relayout.
     */
    protected final void sizeChanged(int w, int h) {
        if (canvasw != w || canvash != h) {
            canvasw = w;
            canvash = h;
            if (tw != null) tw.ControlsizeChanged(canvasw, 0);
            makeBackground(origin);
            setLogo(logo, anchorlogo);
            dirty = 2;
            super.repaint();
        }
    }

    /**
     * Fills or draws the background from y, then the logo; with no image the fill uses the current
     * color, so callers set backcolor first.
     */
    protected final void drawbackground(Graphics g, int y) {
        if (origin == null) g.fillRect(0, y, canvasw, canvash);
        else g.drawImage(back, 0, y, Graphics.TOP + Graphics.LEFT);
        drawlogo(g, 0, y);
    }
    /**
     * Widget that got the last pointer press and receives drags until release; it is static, so
     * shared by all forms.
     */
    private static CustomWidget dragcontrol = null;

    FormLayout formLayout;

    /**
     * Reads the canvas size and sets 2-pixel spacing and margins on the layout before init, whose
     * makeBackground needs the size.
     */
    public StandardForm() {
        canvasw = super.getWidth();
        canvash = super.getHeight();
        formLayout = new FormLayout();
        formLayout.spacing = 2;
        formLayout.marginWidth = 2;
        formLayout.marginHeight = 2;
        this.init();
    }

    /**
     * Top-anchored logos draw at their stored place; others are lifted by the header height,
     * because their place is measured on the full canvas while the buffer is drawn below the
     * header.
     */
    private final void drawlogo(Graphics g, int x, int y) {
        if (logo == null) return;
        if ((anchorlogo & Graphics.TOP) != 0) g.drawImage(logo, xlogo + x, ylogo + y, Graphics.TOP + Graphics.LEFT);
        else g.drawImage(logo, xlogo + x, ylogo + y - headHeight(), Graphics.TOP + Graphics.LEFT);
    }

    /**
     * Content height from the last layout; it drives the scroll bar, key scrolling and scroll-bar
     * hit tests.
     */
    private int formheight = 1;

    /**
     * Draws a scroll bar at the right edge when the content is taller than the track, which runs
     * from 5 to y = canvas height - 10 - status height. The thumb is y squared over formheight, at
     * least 10, placed at the scrolled share of the form. Example: canvash 320 and statusheight 20
     * give y 290; formheight 580 gives a thumb of 145; offsety -116 is 20 percent, which puts it
     * at 58.
     */
    private final void viewPort(Graphics g) {
        int msize = 0;
        int y = canvash - 10 - statusheight;

        if (formheight <= y + 10) return;
        if (formheight == 0) return;

        g.setColor(0xd0d0d0);

        g.drawLine(canvasw - margin - 3, msize + 5, canvasw - margin - 3, y);
        g.drawLine(canvasw - margin - 2, msize + 5, canvasw - margin - 2, y);
        g.drawLine(canvasw - margin - 2, msize + 5, canvasw - margin - 2, y);

        int thumb = (y), start = (msize + 5), thumbpos = 0;
        if (formheight > y) {
            thumb = (y * y) / formheight;
            if (thumb < 10) thumb = 10;
            long percent = (-offsety * 100) / formheight;
            thumbpos = (int) ((percent * y) / 100L);
        }
        // Keeps the thumb from running past the end of the track.
        if (start + thumbpos + thumb > y) thumb = y - (start + thumbpos);
        g.setColor(0x0);
        g.drawLine(canvasw - margin - 3, start + thumbpos, canvasw - margin - 3, start + thumbpos + thumb);
        g.drawLine(canvasw - margin - 2, start + thumbpos, canvasw - margin - 2, start + thumbpos + thumb);
        g.drawLine(canvasw - margin - 2, start + thumbpos, canvasw - margin - 2, start + thumbpos + thumb);
    }

    /**
     * Right and bottom of the clip serviceupdate expects, packed as right << 8 | bottom, or 0 when
     * no such repaint is running.
     */
    private long cliparea = 0;

    /**
     * Entry point from the platform. A clip other than the one serviceupdate asked for means some
     * other repaint, so a single-item update is widened to a full repaint. Example: an expected
     * right of 120 and bottom of 200 pack to 30920.
     */
    public final void paint(Graphics g) {
        // check if the repaint() is getting called on a dirty rectangle
        if (cliparea != 0) {
            long area = (g.getClipX() + g.getClipWidth()) << 8 | (g.getClipY() + g.getClipHeight());
            if (area != cliparea && dirty == 0) {
                dirty = 1;
            }
        }
        // reset the offscreen translation and clip
        if (offgc != null) {
            Graphics c = offgc;
            c.translate(-c.getTranslateX(), 0);
            c.translate(0, -c.getTranslateY());
            c.setClip(0, 0, canvasw, canvash);
        }
        paint(g, offgc, offscreen);
    }

    /**
     * Draws the form into buffer, then copies that below the header on g; with no buffer it draws
     * straight to g, shifted down by the header. Order: layout when dirty is 2, background and
     * scroll bar unless a single item is pending, widgets, dialog on top, copy, header, then dirty
     * and updateItem are cleared. Dialogs reuse this method with their own images.
     */
    private final void paint(Graphics g, Graphics buffer, Image offscreen) {
        int x = 0, y = 0, i = 0;
        Vector v = children;
        int insetsy = originy;
        int width, height;

        int topy = 0;
        int titheight = headHeight();
        int translate = g.getTranslateY();

        if (buffer == null) {
            buffer = g;
            insetsy += titheight + translate;
            topy = titheight;
        }

        // Any pending dirty level drops the single-item request, since the whole form is redrawn.
        if (dirty != 0) { // recompute the layout when needed
            if (dirty == 2) {
                Point p = formLayout.layout(getChildren(), true, 0, 0, canvasw - leftmargin, canvash - titheight, true);
                formheight = p.y;
                computeOffset();
            }
            updateItem = null;
        }

        buffer.setColor(backcolor);
        if (updateItem == null) {
            drawbackground(buffer, topy);
            viewPort(buffer);
        }
        // Single-item path: only updateItem's rectangle is cleared to the background, then its
        // focus frame, the part of the logo under it and its content are repainted. The tab bar is
        // skipped here because paintStatus draws it.
        if (updateItem != null && dirty == 0) {
            CustomWidget comp = updateItem;
            if (comp != tw) {
                width = comp.width;
                height = comp.height;
                x = comp.x + offsetx;
                y = comp.y + offsety;
                int trant = buffer.getTranslateX();
                buffer.translate(0, -buffer.getTranslateY());
                buffer.translate(-trant, 0);
                buffer.translate(0, y + insetsy);
                buffer.translate(x + originx, 0);
                buffer.setClip(0, 0, width, height);
                buffer.setColor(backcolor);

                // The background is drawn at the negative translation, so the widget's slice lines
                // up with the full-screen background.
                if (origin == null)
                    buffer.fillRect(-buffer.getTranslateX(), -buffer.getTranslateY(), canvasw, canvash);
                else
                    buffer.drawImage(back, -buffer.getTranslateX(), -buffer.getTranslateY() + topy, Graphics.TOP + Graphics.LEFT);

                // The focus frame lies one pixel outside the widget, so translation and clip widen
                // by one on each side; a set focusDraw listener draws it instead of the plain
                // rectangle.
                if (comp.focus && comp.drawfocus) {
                    buffer.setColor(Toolkit.MarqueColor);
                    buffer.setStrokeStyle(Toolkit.MarqueStrokeStyle);
                    buffer.translate(0, -1);
                    buffer.translate(-1, 0);
                    buffer.setClip(0, 0, width + 2, height + 2);
                    if (focusDraw == null) buffer.drawRect(0, 0, width + 1, height + 1);
                    else focusDraw.valueNotify(0, buffer);
                    buffer.setStrokeStyle(Graphics.SOLID);
                    buffer.translate(0, 1);
                    buffer.translate(1, 0);
                }
                buffer.setClip(0, 0, width, height);
                buffer.setColor(backcolor);
                drawlogo(buffer, -buffer.getTranslateX(), -buffer.getTranslateY() + topy);
                // A locked widget shows the busy clock instead of its content.
                if (!comp.locked) {
                    comp.Controlpaint(buffer, width, height);
                }
                else {
                    paintClock(buffer, comp);
                }
            }
        }
        else {
            // Full path: each child in order, skipping those wholly above the view and stopping
            // after the first whose top is at or below the canvas bottom.
            for (i = 0; i < v.size(); i++) {
                CustomWidget comp = (CustomWidget) v.elementAt(i);

                width = comp.width;
                height = comp.height;
                x = comp.x + offsetx;
                y = comp.y + offsety;
                if (y + height < 0) continue;

                int trant = buffer.getTranslateX();
                buffer.translate(0, -buffer.getTranslateY());
                buffer.translate(-trant, 0);
                buffer.translate(0, y + insetsy);
                buffer.translate(x + originx, 0);

                if (comp.focus && comp.drawfocus) {
                    buffer.setColor(Toolkit.MarqueColor);
                    buffer.setStrokeStyle(Toolkit.MarqueStrokeStyle);
                    buffer.translate(0, -1);
                    buffer.translate(-1, 0);
                    buffer.setClip(0, 0, width + 2, height + 2);
                    if (focusDraw == null) buffer.drawRect(0, 0, width + 1, height + 1);
                    else focusDraw.valueNotify(0, buffer);
                    buffer.setStrokeStyle(Graphics.SOLID);
                    buffer.translate(1, 0);
                    buffer.translate(0, 1);
                }
                buffer.setClip(0, 0, width, height);
                buffer.setColor(backcolor);
                if (!comp.locked) {
                    comp.Controlpaint(buffer, width, height);
                }
                else {
                    paintClock(buffer, comp);
                }
                if (y >= canvash) break;
            }
        }
        // The dialog paints itself through its own buffer onto dscr, which is copied inside the
        // one-pixel border. Style 0 draws a black frame, 1 a bevel and 2 a balloon with a bolt
        // pointer on top and wing images on both sides.
        if (dialog != null) {
            int trant = buffer.getTranslateX();
            buffer.translate(0, -buffer.getTranslateY());
            buffer.translate(-trant, 0);
            buffer.setClip(0, 0, canvasw, canvash);

            // dialog code
            offdscrgc.translate(-offdscrgc.getTranslateX(), 0);
            offdscrgc.translate(0, -offdscrgc.getTranslateY());
            // Reset, because the dialog's buffer keeps its last translation and clip between
            // paints.
            offdscrgc.setClip(0, 0, canvasw, canvash);
            dialog.paint(dscrgc, offdscrgc, offdscr);
            buffer.drawImage(dscr, dx + dlgdiff, dy + dlgdiff, Graphics.TOP + Graphics.LEFT);
            switch (dialog.dlgstyle) {
                case 0:
                    buffer.setColor(0x0);
                    buffer.drawRect(dx, dy, dw, dh);
                    break;
                case 1:
                    buffer.setColor(0xc0c0c0);
                    buffer.drawRect(dx - 1, dy - 1, dw + 2, dh + 2);
                    buffer.setColor(0xffffff);
                    buffer.drawLine(dx + 1, dy + dh, dx + dw - 1, dy + dh);
                    buffer.drawLine(dx + dw, dy + 1, dx + dw, dy + dh - 1);
                    buffer.setColor(0x909090);
                    buffer.drawLine(dx, dy, dx, dy + dh - 1);
                    buffer.drawLine(dx, dy, dx + dw - 1, dy);
                    break;
                case 2:
                    int halfw = balloonleft.getWidth();
                    int halfh = balloonleft.getHeight();
                    buffer.setColor(0x0);
                    buffer.drawLine(dx, dy, dx + dw, dy);
                    buffer.drawLine(dx, dy + dh, dx + dw, dy + dh);
                    buffer.drawImage(bolt, dx + (dw / 2), dy + 2 - bolt.getHeight(), Graphics.TOP + Graphics.LEFT);

                    // wings
                    buffer.drawImage(balloonleft, dx - halfw + 1, dy, Graphics.TOP + Graphics.LEFT);
                    buffer.drawImage(balloonright, dx + dw, dy, Graphics.TOP + Graphics.LEFT);
                    buffer.drawImage(balloonleft, dx - halfw + 1, dy + dh - halfh + 1, Graphics.TOP + Graphics.LEFT);
                    buffer.drawImage(balloonright, dx + dw, dy + dh - halfh + 1, Graphics.TOP + Graphics.LEFT);

                    // white patch
                    buffer.setColor(0xffffff);
                    // White patches fill between the upper and lower wing images, each with a
                    // black outer edge line.
                    buffer.fillRect(dx - halfw + 1, dy + (halfh / 2), halfw, dh - halfh);
                    buffer.setColor(0);
                    buffer.drawLine(dx - halfw + 1, dy + (halfh / 2), dx - halfw + 1, dy + dh - (halfh / 2));

                    buffer.setColor(0xffffff);
                    buffer.fillRect(dx + dw, dy + (halfh / 2), halfw, dh - halfh);
                    buffer.setColor(0);
                    buffer.drawLine(dx + dw + halfw - 1, dy + (halfh / 2), dx + dw + halfw - 1, dy + dh - (halfh / 2));
                    break;
            }
        }

        // Widgets were drawn from buffer y 0, so the buffer is copied below the header, at
        // titheight plus the caller's translation.
        if (offscreen != null) {
            int yy = titheight;
            yy += translate;

            g.translate(0, -g.getTranslateY());
            g.translate(-g.getTranslateX(), 0);
            g.drawImage(offscreen, 0, yy, Graphics.TOP + Graphics.LEFT);
        }
        paintStatus(g, translate);
        updateItem = null;
        dirty = 0;
    }

    /**
     * Moves focus for an arrow direction, then scrolls the focus into view and repaints; other
     * values only rescroll and repaint.
     */
    private final void process(int dir) {
        switch (dir) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
                current = getTraversal(traversal, current, dir);
        }

        computeOffset();
        if (dirty == 0) dirty = 1;
        super.repaint();
    }

    public final CustomWidget getFocus() {
        return current;
    }

    /**
     * Gives focus to cw by the same steps as getTraversal: listener veto, old widget traversed out
     * and stripped of commands, cw traversed in, announced with code 1 and given its commands.
     * Null or a veto returns the unchanged focus, and cw gets focus whatever its Controltraverse
     * returns.
     */
    public final CustomWidget setFocus(CustomWidget cw) {
        int[] focus = new int[4];

        if (cw == null) return current;
        if (current != null) {
            if (vl != null) {
                if (vl.valueNotify((current.modified) ? 2 : 0, current) == false) return current;
            }
            current.ControltraverseOut();
            cmds(false, current);
            current.focus = false;
        }
        cw.Controltraverse(0, 0, 0, focus);
        current = cw;
        current.focus = true;
        computeOffset();
        if (dirty == 0) dirty = 1;
        if (vl != null) vl.valueNotify(1, current);
        cmds(true, current);
        super.repaint();
        return current;
    }

    /**
     * While a dialog is open repeats go to it; otherwise a repeat acts like a new press.
     */
    public final void keyRepeated(int keyCode) {
        if (dialog != null) {
            dialog.keyRepeated(keyCode);
            if (dirty == 0) dirty = 1;
            super.repaint();
            return;
        }
        mykeyPressed(keyCode);
    }

    public void keyPressed(int keyCode) {
        mykeyPressed(keyCode);
    }

    /**
     * Key dispatch: an open dialog takes every key; with no focus, arrows scroll; otherwise
     * navigation keys and unhandled arrows move focus, and other keys go to the focused widget.
     */
    private final void mykeyPressed(int keyCode) {
        int[] focus = new int[4];
        int result = keyCode;

        // dialog code
        if (dialog != null) {
            dialog.keyPressed(keyCode);
            if (dirty == 0) dirty = 1;
            super.repaint();
            return;
        }
        // No focused widget: DOWN scrolls one font line while the form's bottom stays below
        // mid-screen, and UP scrolls back, stopping at offset 0. Forms shorter than the view do
        // not scroll.
        if (current == null) { // check here for scrollable forms.
            if (keyCode < 0) {
                result = super.getGameAction(keyCode);
            }
            if (formheight < canvash - statusheight) return;
            if (result == Canvas.DOWN && (offsety + formheight) > (canvash / 2)) {
                offsety -= normalfont.getHeight();
            }
            if (result == Canvas.UP) {
                offsety += normalfont.getHeight();
                if (offsety > 0) offsety = 0;
            }
            if (dirty == 0) dirty = 1;
            super.repaint();
            return;
        }
        // A locked widget, showing the clock, ignores keys.
        if (current.locked) return;
        // Negative codes are device keys: the next and previous widget keys move focus directly,
        // the talk key is ignored, and others map to a game action, or stay the raw code when they
        // have none.
        if (keyCode < 0) {
            if (keyCode == Keymap.KEYCODE_NEXTWIDGET) {
                process(Canvas.DOWN);
                return;
            }
            else if (keyCode == Keymap.KEYCODE_PREVWIDGET) {
                process(Canvas.UP);
                return;
            }
            else if (keyCode == Keymap.KEYCODE_TALK) {
                return;
            }
            result = super.getGameAction(keyCode);
            if (result == 0) result = keyCode;
        }
        switch (result) {
            case Canvas.UP:
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.DOWN:
                // The widget gets first use of an arrow, for example to move within itself; only
                // when Controltraverse returns false does focus move.
                if (current.Controltraverse(result, 0, 0, focus)) return;
                process(result);
                break;
            default:
                current.ControlkeyPressed(keyCode);
                if (dirty == 0) dirty = 1;
                super.repaint();
                break;
        }
    }

    /**
     * Synchronous repaint of one widget. Pending repaints are flushed first so the request is not
     * merged with them; then updateItem and the expected clip are set, and only the widget's
     * rectangle, made taller by the header height to reach its place below the header, is
     * repainted, or the whole canvas while a dialog is open. The second serviceRepaints waits for
     * that paint before cliparea is cleared.
     */
    protected final void serviceupdate(CustomWidget comp) {
        synchronized (sync) {
            super.serviceRepaints();
            updateItem = comp;
            int y = comp.y + offsety;

            cliparea = (comp.x + comp.width) << 8 | (y + comp.height + headHeight());
            if (dialog == null)
                super.repaint(comp.x, y, comp.width, comp.height + headHeight());
            else super.repaint();
            super.serviceRepaints();
            cliparea = 0;
        }
    }

    /**
     * Asynchronous version: queues comp, and if another widget was already queued the form is
     * marked for a full repaint so both get drawn.
     */
    protected final void update(CustomWidget comp) {
        if (updateItem != null && dirty == 0) dirty = 1;
        updateItem = comp;
        super.repaint();
    }

    /**
     * Hit test in form coordinates over traversal; the first widget containing the point wins, so
     * the tab bar and composite leaves can be found but never composites.
     */
    private final CustomWidget findControl(int x, int y) {

        for (int i = 0; i < traversal.size(); i++) {
            CustomWidget comp = (CustomWidget) traversal.elementAt(i);

            if ((x >= comp.x) && (y >= comp.y) && (y < comp.y + comp.height) && (x < comp.x + comp.width)) {
                return comp;
            }
        }
        return null;
    }

    /**
     * With a dialog open, the point is moved into dialog coordinates, header included, and passed
     * on only when it falls inside. Otherwise the drag goes to the widget pressed last, relative
     * to its own origin.
     */
    public final void pointerDragged(int x, int y) {
        int yy = headHeight();

        if (dialog != null) {
            x = x - dx;
            y = y - dy - yy;
            if (x < 0 || x > dw || y < 0 || y > dh) return;

            // pass the event to dialog
            dialog.pointerDragged(x, y);
            if (dirty == 0) dirty = 1;
            super.repaint();

            return;
        }
        if (dragcontrol == null) return;

        // Screen to form coordinates: remove the header, the top margin and the scroll offset.
        y = y - (yy + topmargin + offsety);
        if (dragcontrol != null) dragcontrol.ControlpointerDragged(x - dragcontrol.x, y - dragcontrol.y);
    }

    public void pointerReleased(int x, int y) {
        dragcontrol = null;
    }

    /**
     * Handles a press in this order: dialog, tab bar band, status bar, scroll bar, then the widget
     * under the point. In the status bar the left part focuses statuscontrol and the right part,
     * the submit icon, runs submitAction.
     */
    public final void pointerPressed(int x, int y) {
        int[] focus = new int[4];
        int yy = headHeight();
        int viewheight;
        int topy = 0;

        // topy is where the tab bar starts: below the status bar when that is on top.
        if (status != null && statusLocation == Graphics.TOP) topy = statusheight;
        if (dialog != null) { // a dialog in display, pass the event to the dialog
            x = x - dx;
            y = y - dy - yy;
            if (x < 0 || x > dw || y < 0 || y > dh) return;

            // pass the event to dialog
            dialog.pointerPressed(x, y);
            if (dirty == 0) dirty = 1;
            super.repaint();
            return;
        }
        if (tw != null && y > topy && y < topy + tw.getPrefContentHeight(-1)) {
            if (!tw.locked) tw.ControlpointerPressed(x, y - topy);
            return;
        }
        // status bar action 
        if (status != null && y < yy) { // touch on the status area
            if (x < (canvasw - submit.getWidth() - margin)) {
                if (statuscontrol != null) {
                    setFocus(statuscontrol);
                }
                return;
            }
            else {
                if (submitAction != null) submitAction.run();
                return;
            }
        }
        viewheight = canvash - statusheight;
        // Touches in the right strip act on the scroll bar only when the content is taller than
        // the view.
        if (formheight > viewheight) {
            if (x >= canvasw - margin - 3) { // on the right
                // move offset for virtual view
                int side = y - (yy + 5);
                if (side < 0) return; // not on the bar
                if (side > viewheight) side = viewheight;
                // Maps the touch position on the scroll bar to a form offset. Multiplying by 100
                // in long arithmetic first keeps the integer division from truncating to zero. For
                // example side=50, viewheight=200 and formheight=400 give 25, then offsety=-100+5.
                offsety = (int) (-(side * 100L / viewheight * formheight) / 100L);
                offsety += 5;
                if (dirty == 0) dirty = 1;
                super.repaint();
                return;
            }
        }
        y = y - (yy + topmargin + offsety);
        dragcontrol = findControl(x, y);
        if (dragcontrol == null) return;
        if (dragcontrol.locked) return;
        // An unfocused widget is asked whether it takes focus; on a listener veto it is traversed
        // out again, so it is left as it was, and the press is dropped.
        if (dragcontrol.focus == false && dragcontrol.Controltraverse(0, 0, 0, focus)) {
            if (current != null) {
                if (vl != null) {
                    if (vl.valueNotify((current.modified) ? 2 : 0, current) == false) {
                        dragcontrol.ControltraverseOut();
                        return;
                    }
                }
                current.ControltraverseOut();
                cmds(false, current);
                current.focus = false;
                if (dirty == 0) dirty = 1;
            }
            dragcontrol.focus = true;
            current = dragcontrol;
            if (vl != null) vl.valueNotify(1, current);
            cmds(true, current);
            computeOffset();
            super.repaint();
        }
        // The press is delivered in the widget's own coordinates, whether or not focus moved.
        dragcontrol.ControlpointerPressed(x - dragcontrol.x, y - dragcontrol.y);
    }

    /**
     * Restores this form's state when shown. As a dialog (top true) it takes over the commands
     * from baseform, and nested dialogs are restored too. The focused widget's commands come back
     * and the tab bar is pointed at this form, focused only when it is this form's focus. For a
     * base form the tab bar is also told this form through findIndex, and a size change made while
     * hidden is applied.
     */
    private final void showN(boolean top) {
        if (top) {
            Toolkit.cmds(false, baseform);
            Toolkit.cmds(true, this);
        }

        if (dialog != null) dialog.showN(true);
        if (dirty == 0) dirty = 1;
        if (current != null) cmds(true, current);
        if (tw != null) {
            tw.focus = false;
            tw.form = this;
            if (current == tw) current.focus = true;
        }
        if (top) return;

        if (tw != null) ((TabBarWidget) tw).findIndex(this);

        int width = super.getWidth();
        int height = super.getHeight();

        if (canvasw != width || canvash != height) {
            sizeChanged(width, height);
        }
    }

    /**
     * With a dialog open only the dialog is restored, as the top form.
     */
    protected final void showNotify() {
        if (dialog != null) {
            dialog.showN(true);
        }
        else {
            showN(false);
        }
    }

    /**
     * Removes the focused widget's commands; showN adds them back.
     */
    protected final void hideNotify() {
        if (current != null) {
            cmds(false, current);
        }
    }
}

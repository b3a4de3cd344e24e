package com.ibm.rtk;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 * This class is a collection of utilities that most applications require.
 */
public final class Toolkit implements Runnable
{
    public static String openimage = "/rtkFolderOpen_Tree.png";
    public static String closeimage = "/rtkFolderClosed_Tree.png";
    public static int border = 0;
    public static javax.microedition.lcdui.Font smallnormalfont = javax.microedition.lcdui.Font
            .getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    javax.microedition.lcdui.Font.STYLE_PLAIN,
                    javax.microedition.lcdui.Font.SIZE_SMALL);
    public static javax.microedition.lcdui.Font normalfont = javax.microedition.lcdui.Font
            .getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    javax.microedition.lcdui.Font.STYLE_PLAIN,
                    javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static javax.microedition.lcdui.Font boldfont = javax.microedition.lcdui.Font
            .getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                    javax.microedition.lcdui.Font.STYLE_BOLD,
                    javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static int bodybg = 0xccccff;
    public static int subbodybg = 0xccccff;
    public static int highlightbg = 0xccccff;
    public static int headerbg = 0x0090ff;
    public static int lightbg = 0xDDDDDD;
    public static int darkbg = 0xc0c0c0;
    public static String logoimagebg = null;// Image
    public static int logopos = 36;
    public static javax.microedition.lcdui.Image clock = null;// Image
    public static String formimagebg = "/rtkcloth.png";// Image
    public static boolean screenbuf = true;
    public static int formbg = 0xffffff;
    public static int MarqueStrokeStyle = javax.microedition.lcdui.Graphics.DOTTED;
    // Style of line used for Marque.
    public static int MarqueColor = 0x000000; // Color of Marque.
    public static boolean RTLLOCALE = false; // Use LTR by default
    public static Transcode transcode = new NumericPhone(); // Numeric translation
    // Share one main menu for all
    public static boolean shareformcmd = false;
    public static MIDlet midlet = null;
    static Thread tick = null;
    static Vector tickList = new Vector(); // Vector is thread safe
    /**
     * Sized from the list's capacity so copyInto always fits; run() reallocates it when the list's
     * capacity grows.
     */
    static CustomWidget processList[] = new CustomWidget[tickList.capacity()];
    static Vector hideList = new Vector(); // Collection to hide objects on SoftCanvas
    static int processCount = 0;
    static CustomForm cf = null; // Current Form tracker
    static int dirty = 0; // 2 paused, 1 tick list changed, 0 nothing
    // Cache indexed by string - Image and Urls stored into this
    static java.util.Hashtable cache = new java.util.Hashtable();
    // Name / value pairs of properties indexed by String name
    static java.util.Hashtable property = new java.util.Hashtable();
    static SoftCanvas sc = new SoftCanvas();  // set of routines that build display
    protected static boolean sppaint = false;
    static javax.microedition.lcdui.Display disp = null;
    /**
     * Created last so the cache table above already exists when the constructor loads the clock
     * image; moving this line above cache would break that load.
     */
    static Toolkit tk = new Toolkit();

    /**
     * Image load failures are only printed, leaving clock null.
     */
    private Toolkit() {
        try {
            clock = Toolkit.createImage("/clock.png");
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Place in cache.
     *
     * @param key the key
     * @param val the val
     */
    protected static synchronized void putCache(String key, Object val) {
        cache.put(key, val);
    }

    /**
     * Get item in cache.
     *
     * @param key the key
     * @return the cache
     */
    protected static synchronized Object getCache(String key) {
        return cache.get(key);
    }

    /**
     * Make a form current on the soft canvas.
     *
     * @param midlet the midlet
     * @param f      the frm
     * @return the displayable
     */

    public static Displayable setCurrent(MIDlet midlet, CustomForm f) {
        // Order matters: old commands are removed before sc.form changes, new ones added after,
        // and the old form is told it is hidden only once the canvas shows the new one.
        CustomForm old = sc.form;
        disp = Display.getDisplay(midlet);
        Toolkit.midlet = midlet;
        // commands of previous form
        Toolkit.cmds(false, sc.form);
        sc.form = f;
        // Commands of current form
        Toolkit.cmds(true, f);
        if (f != null) {
            f.showNotify();
        }
        // Set properties associated with the commands
        if (f != null)
            f.setAttr();
        if (Display.getDisplay(midlet).getCurrent() != sc)
            Display.getDisplay(midlet).setCurrent(sc);
        if (old != null) {
            old.hideNotify();
        }
        sc.repaint();
        return (sc);
    }

    /**
     * Gets the current form attached to canvas.
     *
     * @return the current form
     */
    public static CustomForm getCurrentForm() {
        return (sc.form);
    }

    /**
     * Add or remove the commands of a form on the soft canvas.
     *
     * @param add add commands
     * @param f   the f
     */
    protected static void cmds(boolean add, CustomForm f) {
        // With shared commands nothing is added or removed on a form switch; a null form or
        // command list is also a no-op.
        if (Toolkit.shareformcmd)
            // if I am sharing commands, sync to right form
            return;

        if (f == null)
            return;

        Vector c = f.commands;
        if (c == null)
            return;
        for (int i = 0; i < c.size(); i++) {
            // A failing command is printed and skipped so the rest are still processed.
            try {
                if (add) {
                    sc.addCommand((Command) c.elementAt(i));
                } else {
                    sc.removeCommand((Command) c.elementAt(i));
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Return image using cache mechanism.
     *
     * @param img the img
     * @return the image
     * @throws java.io.IOException the iO exception
     */
    public synchronized static Image createImage(String img) throws IOException
    {
        // Cache hits are by exact string, so the same image under a different path or URL is
        // loaded again.
        Image i = (Image) getCache(img);
        if (i != null)
            return (i);
        // support reading images from web server
        if (img.startsWith("http:")) {
            HttpConnection hc = null;
            DataInputStream is = null;
            try {
                hc = (HttpConnection) Connector.open(img);
                int rc = hc.getResponseCode();
                // Only a 200 reply with a positive content length is accepted; exactly that many
                // bytes are read, so a body shorter than the header claims raises EOFException.
                if (rc != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP Response Code = " + rc);
                }
                int cl = (int) hc.getLength();
                hc.getType();
                if (cl <= 0) {
                    throw new IOException("Content length is missing");
                }
                is = hc.openDataInputStream();
                byte[] bs = new byte[cl];
                is.readFully(bs);
                Image im = Image.createImage(bs, 0, cl);
                if (im != null)
                    Toolkit.putCache(img, im);
                return (im);
                // Ensure all streams are closed
            } finally {
                // Runs on success and on every failure path, including the throws above.
                if (null != is)
                    is.close();
                if (null != hc)
                    hc.close();
            }
        }
        // Any failure loading a resource image, unchecked ones included, reaches the caller as an
        // IOException.
        try {
            Image im = Image.createImage(img);
            if (im != null)
                Toolkit.putCache(img, im);
            return (im);
        } catch (Exception ex) {
            throw (new IOException(ex.getMessage()));
        }
    }

    /**
     * Pause or resume the UI services
     *
     * @param v      True if you want this UI to pause
     * @param caller the calling widget
     * @param millis the millis
     */
    protected static void psetLock(boolean v, CustomWidget caller, long millis) {
        // Only a null caller pauses or resumes the tick thread; a widget caller changes the canvas
        // lock alone.
        if (caller == null)
            pauseApp(v);
        // Services are started or stopped
        sc.setLock(disp, v, caller, millis);
    }

    /**
     * Unlock the UI.
     */
    public static void setUnlocked() {
        psetLock(false, null, 0);
    }

    /**
     * Lock the UI.
     *
     * @param millis the millis
     */
    public static void setLocked(long millis) {
        psetLock(true, null, millis);
    }


    /**
     * PauseApp - Pause or resume by shutting down the thread if needed !
     *
     * @param v true to pause, false to resume
     */
    public static void pauseApp(boolean v) {
        // only allow one who has lock to do the following
        synchronized (tickList) {
            // Pause is recorded even with an empty list so a running thread still stops on its
            // next pass.
            if (v)
                //dirty :- 2 paused, 1 something added, 0-nothing
                dirty = 2; // Pause
            if (tickList.size() == 0)
                return; // Tick event not present
            if (!v) {
                // A null tick means the thread has exited, so a new one is started and made to
                // reload the list.
                if (tick == null) // May have been paused
                {
                    tick = new Thread(tk);
                    tick.setPriority(Thread.MIN_PRIORITY);
                    tick.start();
                }
                // Also clears a pause the running thread has not seen yet.
                dirty = 1;
            }
        }

        try {
            // allow other threads to finish their work
            Thread.yield();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Perform timer services for the widgets in the tick list.
     */
    public final void run() {
        int iGC = 0;
        Object none = new Object();
        while (true) {
            try {
                // Sleep interval of thread
                Thread.sleep(150);
                // At 150 ms per pass, gc runs every 1801 passes, about 270 seconds.
                iGC++;
                // Collect garbage periodically
                if (iGC > 1800) {
                    iGC = 0;
                    Runtime.getRuntime().gc();
                }

                //dirty :- 2 paused, 1 something added, 0-nothing
                if (dirty > 0) {  // If something is actually "dirty"
                    synchronized (tickList) {

                        // Before either break, tick is set to null so pauseApp or tickManage can
                        // start a new thread later.
                        if (dirty == 2) {  // Stop
                            dirty = 0;
                            tick = null;
                            break; // Stop event manager
                        }
                        if (tickList.size() == 0) {
                            tick = null;
                            dirty = 0;
                            processCount = 0;
                            break; // Go away
                        }
                        if (processList.length < tickList.capacity()) {
                            // Create the array dynamically
                            processList = new CustomWidget[tickList.capacity()];
                        }

                        // The array is refreshed only when dirty; the loop below reads it without
                        // holding the lock.
                        tickList.copyInto(processList); // Copy into array for speed and avoid
                        // concurrency issues
                        processCount = tickList.size();
                        dirty = 0;
                    }
                }

                Object last = none;
                for (int i = 0; i < processCount; i++) {
                    CustomWidget si = processList[i];
                    // One widget off the current form repaints its base form and ends the whole
                    // pass.
                    if (si.form != sc.form) {
                        // Widget is not on the current form: repaint its base form
                        if (si.form != null)
                            if (si.form.baseform != null) {
                                si.form.baseform.repaint();
                                break;
                            }
                    } else {
                        // Service a parent only once per pass
                        if (last == si.parent && last != null)
                            continue;
                        if (si.visible) {
                            last = si.parent; // Last examined
                            si.serviceRepaint();
                        }
                    }
                }
            } catch (Exception e) {
                // Continue waiting
                e.printStackTrace();
            }
        }
    }

    /**
     * Add or remove a widget whose ticks are serviced by the single Toolkit thread.
     *
     * @param cw  the widget
     * @param add true to add, false to remove
     */
    public static void tickManage(CustomWidget cw, boolean add) {
        // A missing thread is started even when removing, and it exits on its own if the list is
        // empty.
        synchronized (tickList) {
            if (tick == null) {
                tick = new Thread(tk);
                tick.setPriority(Thread.MIN_PRIORITY);
                tick.start();
            }
            if (!add) {
                // Remove from tick list
                tickList.removeElement(cw);
                dirty = 1;
                Thread.yield();
            } else {
                // Duplicate adds are ignored, but dirty is still set so the array is recopied.
                if (tickList.indexOf(cw) == -1) {
                    tickList.addElement(cw);
                }
                dirty = 1;
                Thread.yield();
            }
        }
    }

    /**
     * Swaps a widget for its parent in the tick list; the parent is added at most once.
     */
    protected static void tickManageOpt(CustomWidget k) {
        synchronized (tickList) {
            // Remove from tick list, service the parent instead
            tickList.removeElement(k);
            if (!tickList.contains(k.parent))
                tickList.addElement(k.parent);
            dirty = 1;
        }
    }

    /**
     * Return greyed out color.
     *
     * @param color the color
     * @return the int
     */
    public static int greyColor(int color) {
        // Expects 0xRRGGBB; any bits above 24 would be added into the red term.
        int col = (color >> 16) + ((color & 0x00ff00) >> 8) + (color & 0xff);
        col = col / 3;
        // Averages the channels, moves halfway to white and caps at 208, e.g. 0x0000FF: 85 then
        // 170, giving 0xAAAAAA; white gives 255, capped to 0xD0D0D0.
        col = col + ((255 - col) / 2);
        if (col > 208) col = 208;
        col = (col << 16) + (col << 8) + col;
        return (col);
    }

    /**
     * Draw border specified by code
     *
     * @param st     the st
     * @param g      the g
     * @param x      the x
     * @param y      the y
     * @param width  the width
     * @param height the height
     */
    public static void drawBorder(int st, Graphics g, int x, int y, int width, int height) {
        // Codes other than 1 to 3, including the default 0, draw nothing.
        if (st == 1)
        {
            g.setColor(0x808080);
            g.drawRect(x, y, width - 1, height - 1);
        }
        if (st == 2)
        {
            // A white rectangle offset by one under a grey one gives an etched edge.
            g.setColor(0xFFFFFF);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(0x909090);
            g.drawRect(x, y, width - 2, height - 2);
        }
        if (st == 3) // Shadow
        {
            g.setColor(0xc0c0c0);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(0xFFFFFF);
            g.drawLine(x + 1, y + height - 2, x + width - 2, (y + height - 2));
            g.drawLine(x + width - 2, y + 1, x + width - 2, (y + height - 2));
            g.setColor(0x909090);
            g.drawLine(x + 1, y + 1, x + 1, (y + height - 2));
            g.drawLine(x + 1, y + 1, x + width - 2, (y + 1));
        }
    }

    /**
     * Draw a small radio selection button.
     *
     * @param g        the g
     * @param x        the x
     * @param y_bottom the y_bottom
     * @param dim      the dim
     * @param h        the h
     * @param c        the c
     * @param sel      the sel
     * @param enabled  false to grey it out
     * @param rtk_act  the rtk_act
     * @param act      the act
     */
    protected static void drawRadio(Graphics g, int x, int y_bottom, int dim,
                                    int h, int c, boolean sel, boolean enabled, int rtk_act, Image act) {
        int fn = 0;
        int bc = 0xffffff;
        // Greyed, the black outline becomes 0x7F7F7F and the white fill 0xD0D0D0.
        if (enabled == false) // Greyed out !
        {
            c = Toolkit.greyColor(c);
            fn = Toolkit.greyColor(fn);
            bc = Toolkit.greyColor(bc);
        }

        int r = c >> 16;
        int b = (c & 0x0000ff);
        int gg = (c & 0x00ff00) >> 8;

        int d = dim;
        // Even size keeps d >> 1 an exact centre for the triangles, e.g. 7 becomes 8.
        if ((d & 1) == 1) d++; // Should be even
        g.setStrokeStyle(Graphics.SOLID);

        // A nonzero rtk_act draws the act image, which must then be non-null.
        if (rtk_act != 0) {
            // Align the image with the font baseline
            int imgHeight = normalfont.getBaselinePosition() - act.getHeight();
            g.translate(x, imgHeight + h);
            g.setColor(0xFFFFFF);
            if (sel) g.setColor(r, gg, b);
            // The marker size follows the font baseline so it fits inside the image.
            if (normalfont.getBaselinePosition() > 20) g.fillRect(4, 4, 13, 13);
            else if (normalfont.getBaselinePosition() > 13) g.fillRect(3, 3, 6, 6);
            else g.fillRect(3, 3, 3, 3);


            g.drawImage(act, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Undoes both translations so later drawing on g is not shifted.
            g.translate(-x, 0);
            g.translate(0, -(imgHeight + h));
        } else {
            int imgHeight = h - d;
            // Shift head of radio up
            g.translate(x, imgHeight + y_bottom);
            if (sel) {
                g.setColor(r, gg, b);
                g.fillRect(0, 0, d, d);
                // The lower half is drawn at half brightness and the two triangles at 90% and 70%
                // for a shaded look.
                g.setColor((r * 50) / 100, (gg * 50) / 100, (b * 50) / 100);
                g.fillRect(0, d >> 1, d, d >> 1);
                g.setColor(r, gg, b);
                g.setColor((r * 90) / 100, (gg * 90) / 100, (b * 90) / 100);
                g.fillTriangle(0, 1, d >> 1, d >> 1, 0, d);
                g.setColor((r * 70) / 100, (gg * 70) / 100, (b * 70) / 100);
                g.fillTriangle(d, -1, d >> 1, (d >> 1) - 1, d, d - 1);
            } else {
                g.setColor(bc);

                g.fillRect(0, 0, d, d);
                // With no border style, a plain outline in the foreground colour is drawn instead.
                if (Toolkit.border == 0) {
                    g.setColor(fn);
                    g.drawRect(0, 0, d, d);
                }
                Toolkit.drawBorder(Toolkit.border, g, 0, 0, d + 1, d + 1);
            }
            // Restore x,y
            g.translate(-x, 0);
            g.translate(0, -(imgHeight + y_bottom));
        }
    }

}

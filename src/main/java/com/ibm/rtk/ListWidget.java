/*
 * Lays out a vertical column of child widgets, each attached below the one before it, scrolls the
 * column by a pixel offset and paints only the rows that fall inside its own height. When bit 1 of
 * the style is set, rows are selectable: UP and DOWN move selectedindex, showSelected shifts
 * offsety to bring that row into view, and an optional scrollbar is kept at selectedindex*100.
 * Without that bit, UP and DOWN scroll by one font height. Style 2 also keeps a flattened
 * traversal list of leaf widgets and, once the select key starts navigation, sends keys to the
 * focused child. The dirty flag puts off layout until the next paint or setHighlight.
 */
package com.ibm.rtk;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListWidget
	extends CustomWidget
	implements ValueListener {

	/**
	 * Alternating row fill colours, used only when rowing is true: odd indexes get lightrow and
	 * even indexes get darkrow.
	 */
	public int lightrow = 0x00EDEDED, darkrow = 0x00FFFACD;
	public boolean rowing = false;

	public int subbodybg = Toolkit.subbodybg;

	public boolean background = false;

	public int border = Toolkit.border;

	public int highlightbg = Toolkit.highlightbg;

	/**
	 * The highlighted child and its position in v, with null and -1 meaning none. Style-2 focus
	 * movement sets selected without updating selectedindex.
	 */
	public CustomWidget selected = null;
	public int selectedindex = -1;

	/**
	 * When set, each add in selection style moves the highlight to the newly added last row.
	 */
	public boolean autoscroll = true;

	/**
	 * Direct children in display order; each child's FormData top is attached to the child before
	 * it, so the order here is the layout order.
	 */
	public Vector v = new Vector();

	/**
	 * Vertical scroll offset in pixels. It is added to each child's y when painting and subtracted
	 * from the pointer y in hit testing; scrolling down makes it negative.
	 */
	int offsety = 0;

	int prefwidth;
	int prefheight = 1000;

	int margin = 2;

	boolean focus = false;

	/**
	 * Set whenever the children or the width change; the next paint or setHighlight reruns the
	 * layout, refreshes the scrollbar and then clears it.
	 */
	boolean dirty = true;

	/**
	 * Leaf widgets in depth-first order, built by appendExt and used for style-2 focus movement.
	 */
	Vector traversal = new Vector();

	FormLayout layout;

	/**
	 * The last child in v; the next add attaches its top to this widget.
	 */
	CustomWidget top = null;
	Font normalfont = Toolkit.normalfont;

	int cachewidth = 0;

	ScrollbarWidget vscroll = null;

	/**
	 * Used only in style 2: true while keys are sent to children through process; the select key
	 * sets it and the clear key clears it.
	 */
	boolean nav = false;

	private int marginwidth = 2;
	private int style = 1;

	/**
	 * The style is tested both as a bit set and by value: bit 1 enables row selection, 2 turns on
	 * focus-rectangle painting and child navigation, and 257 outlines the selected row. A null
	 * font keeps the toolkit default.
	 */
	public ListWidget(Font font, int style) {
		super(null);
		if (font != null) {
			normalfont = font;
		}
		prefwidth = 10; prefheight = 10;
		layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		this.style = style;
	}

	/**
	 * Disposes every child, then empties both lists and resets selection, scroll and the
	 * attachment anchor, so the next add starts again from the top edge.
	 */
	public final void removeAll() {
		dispose();
		v.removeAllElements();
		traversal.removeAllElements();
		selectedindex = -1;
		selected = null;
		offsety = 0; dirty = true;
		top = null;
	}
	/**
	 * A null w removes the child at lpindex and reattaches its successor to the removed widget's
	 * predecessor. A non-null w is inserted at lpindex between its neighbours. Example: removing
	 * index 1 from [A,B,C] makes C's top attach to A. Selection and scroll are reset in both
	 * cases.
	 */
	public final void insertRemove(CustomWidget w, int lpindex) {
		CustomWidget ww = null;
		selectedindex = -1;
		selected = null;
		offsety = 0;
		if(w == null) {
			ww = (CustomWidget)v.elementAt(lpindex);
			if(v.size() > 1) {
				FormData fd = (FormData)ww.getLayoutData();
				CustomWidget tw = fd.top.control;
				if(v.size() > lpindex+1) {
					ww = (CustomWidget)v.elementAt(lpindex+1);
					fd = (FormData)ww.getLayoutData();
					fd.top.control = tw;
				}
			}
			v.removeElementAt(lpindex);
		} else {
			FormData fd = new FormData();
			// The attachment starts with no control and is pointed at the preceding widget below
			// when lpindex > 0.
			fd.top = new FormAttachment(null, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			w.setLayoutData(fd);
			v.insertElementAt(w, lpindex);
			if(lpindex > 0) {
				fd.top.control = (CustomWidget)
					v.elementAt(lpindex-1);
			}
			if(v.size() > lpindex+1) {
				ww = (CustomWidget)v.elementAt(lpindex+1);
				fd = (FormData)ww.getLayoutData();
				fd.top.control = w;
			}
		}
		// Recomputes the anchor used by add, so later appends go under the current last child.
		top = null;
		if(v.size() > 0) {
			top = (CustomWidget)v.elementAt(
				v.size()-1
			);
		}
		dirty = true;
		cachewidth = 0;
	}

	// select callback when item is touched
	private int nmask = 0;
	private ValueListener listener = null;
	/**
	 * Bit 1 of the mask makes checknotify report the selection to the listener with the value -2.
	 */
	public final void setCriteria(int mask) {
		nmask = mask;
	}
	public final void setListener(ValueListener listener) {
		this.listener = listener;
	}
	/**
	 * Steps one position from selected in the key's direction, wrapping at either end, then probes
	 * up to traversal.size() widgets with Controltraverse(0,...) and returns the first one that
	 * accepts. Example: with 3 widgets and index 2 selected, DOWN starts probing at index 0. With
	 * no selection, probing starts at index 0.
	 */
	private final CustomWidget findTraversal(Vector traversal,
	CustomWidget selected, int key) {
		int[] bounds = { 0, 0, 0, 0 };
		CustomWidget newsel = null;
		int i = 0; boolean forward = false;
		if(traversal.size() == 0) {
			return selected;
		}
		switch(key) {
		case Canvas.UP: case Canvas.LEFT:
			forward = false;
			break;
		case Canvas.RIGHT: case Canvas.DOWN:
			forward = true;
			break;
		}
		// traversal should not be zero size
		if(selected != null) {
			i = traversal.indexOf(selected);
			if(forward) {
				i++;
			} else {
				i--;
			}
			if(i == traversal.size()) {
				i = 0;
			}
			if(i < 0) {
				i = traversal.size()-1;
			}
		}
		if(forward) {
			// try the next couple of components for traversablity
			for(int p = 0; p < traversal.size(); p++) {
				newsel = (CustomWidget)traversal.elementAt(i);
				if(newsel.Controltraverse(
				0, 0, 0, bounds) == true) {
					return newsel;
				}
				i++; i = i % traversal.size();
			}
		} else {
			// try the previous couple of components for traversablity
			for(int p = traversal.size()-1; p >= 0; p--) {
				newsel = (CustomWidget)traversal.elementAt(i);
				if(newsel.Controltraverse(
				0, 0, 0, bounds) == true) {
					return newsel;
				}
				i--; if(i < 0) i = traversal.size()-1;
				i = i % traversal.size();
			}
		}
		// nothing traversable found, keep the current selection
		return selected;
	}
	/**
	 * Moves focus: the old selection is told to traverse out and loses focus, and the new one gets
	 * a traverse call and gains focus. Assigning selected here changes only the parameter, so
	 * callers store the return value.
	 */
	private final CustomWidget getTraversal(Vector traversal,
	CustomWidget selected, int key) {
		CustomWidget w = null;
		int[] bounds = { 0, 0, 0, 0 };

		w = findTraversal(traversal, selected, key);
		if(w == null) {
			return selected;
		}
		if(selected != null) {
			selected.ControltraverseOut();
			selected.focus = false;
		}
		w.Controltraverse(0, 0, 0, bounds);
		w.focus = true;
		selected = w;

		return w;
	}
	public final void setForm(CustomForm form) {
		int i;
		this.form = form;
		for(i = 0; i < v.size(); i++) {
			CustomWidget w = (CustomWidget)v.elementAt(i);
			w.setForm(form);
		}
	}
	/**
	 * Flattens w into the traversal list: a plain widget is appended, and a Composite is walked
	 * depth first so that only its leaves are added.
	 */
	private final void appendExt(CustomWidget w) {
		if((w instanceof Composite) == false) {
			traversal.addElement(w);
		} else {
			Composite c = (Composite)w;
			// depth first recursion
			Vector children = c.v;
			for(int i = 0; i < children.size(); i++) {
				CustomWidget wc =
				(CustomWidget)children.elementAt(i);
				if((wc instanceof CustomWidget) == true) {
					appendExt(wc);
				} else {
					traversal.addElement(wc);
				}
			}
		}
		w.setForm(form);
	}
	public final void append(CustomWidget w) {
		add(w);
	}
	public final Composite attachScroll(boolean block) {
		return myattachScroll(block);
	}
	/**
	 * Builds a Composite that holds this list on the left and a scrollbar on the right. The list's
	 * right edge attaches to the scrollbar, which is pinned to the right, top and bottom. The
	 * scrollbar reports moves back through valueNotify, and callers place the returned Composite
	 * instead of the list.
	 */
	private final Composite myattachScroll(boolean block) {
		Composite composite = new Composite(
			2,
			2,
			2
		);

		// create scrollbar here
		vscroll = new ScrollbarWidget(
			0, block
		);
		vscroll.setListener(this);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(vscroll, 0);
		fd.bottom = new FormAttachment(100, 0);
		super.setLayoutData(fd);
		composite.append(this);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		vscroll.setLayoutData(fd);
		composite.append(vscroll);

		return composite;
	}
	/**
	 * Reports the current selection with the value -2, but only when a listener exists and bit 1
	 * of the criteria mask is set.
	 */
	private final void checknotify() {
		if(selected == null) {
			return;
		}
		if(listener != null) {
			if((nmask & 1) == 1) {
				listener.valueNotify(-2, selected);
			}
		}
	}
	/**
	 * Handles scrollbar moves. In selection style the position maps to a row at 100 units per row,
	 * so value 250 selects index 2, clamped to the last row. Otherwise the position is a pixel
	 * scroll and offsety becomes its negation.
	 */
	public final boolean valueNotify(int value, Object userdata) {
		if(userdata == vscroll) {
			if((style & 1) == 1) {
				if(selected != null) {
					selectedindex = value / 100;
					if(selectedindex >= v.size()) {
						selectedindex = v.size()-1;
					}
					selected = (CustomWidget)
						v.elementAt(selectedindex);
				}
				showSelected();
				checknotify();
				form.serviceupdate(vscroll);
			} else {
				offsety = -value;
			}
			super.repaintExt();
		}
		return true;
	}
	/**
	 * Attaches w under the previous last child and appends it. In selection style the first child
	 * becomes selected, and with autoscroll each new child takes the selection as the new last
	 * row.
	 */
	private final void add(CustomWidget w) {
		FormData fd = new FormData();
		fd.top = new FormAttachment(top, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		w.setLayoutData(fd);
		top = w;
		v.addElement(w);
		if((style & 1) == 1) {
			if(selected == null) {
				selectedindex = 0;
				selected = w;
			}
			if(autoscroll) {
				selectedindex = v.size() -1;
				selected = w;
			}
		}
		if((w instanceof StringWidget) == true) {
			((StringWidget)w).setParent(this);
		}
		dirty = true; cachewidth = 0;
		// Also flattens w into traversal and hands it the form.
		appendExt(w);
	}
	/**
	 * Ignored unless in selection style. Any pending layout runs first, because computeOffset
	 * needs the children's current y positions to scroll the row into view.
	 */
	public final void setHighlight(int index) {
		if((style & 1) == 0) return;
		selectedindex = index;
		selected = (CustomWidget)v.
			elementAt(selectedindex);
		if(dirty == true) {
			Point result = layout.layout(
				v, true, x, y, prefwidth, 0, true
			);
			prefheight = result.y;
			if(vscroll != null) {
				if((style & 1) == 1) {
					// Scrollbar range in selection style: the list height plus 100 for each row
					// after the first, with a visible span of 100, so positions move by whole
					// rows. Example: 5 rows in a 60-pixel list give a total of 460.
					int limit = (v.size()*100)-100;
					if(limit < 0) limit = 0;
					vscroll.setValues(
						height+limit,
						100,
						vscroll.position
					);
				} else {
					// In pixel style the total is the content height plus the margin, and one step
					// is one text line.
					vscroll.setValues(
						result.y + margin,
						normalfont.getHeight()+1,
						vscroll.position
					);
				}
			}
			dirty = false;
		}
		computeOffset();
		super.repaintExt();
	}
	private boolean bottom = false;
	public final void paint(Graphics g, int px, int py) {
		int cx, cy;
		cy = g.getTranslateY();
		cx = g.getTranslateX();
		g.setFont(normalfont);
		if(dirty == true) {
			int size = v.size()-1;
			// get the reference to the last displayed widget
			Point result = layout.layout(
				v, true, x, y, prefwidth, 0, true
			);
			prefheight = result.y;
			// Scrolls so the content ends at the bottom edge, moved back by the overhang of a last
			// child taller than the list so that its top stays visible; content shorter than the
			// list stays at offset 0.
			if(bottom == true) {
				offsety = height - result.y - margin;
				if(size >= 0) {
					CustomWidget child =
						(CustomWidget)v.elementAt(size);
					if(child.height > height) {
						offsety += child.height - height;
					}
				}
				if(offsety > 0) {
					offsety = 0;
				}
				bottom = false;
			}
			if(vscroll != null) {
				if((style & 1) == 1) {
					int limit = (v.size()*100)-100;
					if(limit < 0) limit = 0;
					vscroll.setValues(
						height+limit,
						100,
						vscroll.position
					);
				} else {
					vscroll.setValues(
						result.y + margin,
						normalfont.getHeight()+1,
						vscroll.position
					);
				}
			}
			computeOffset();
			dirty = false;
		}
		// dx and dy turn the children's layout coordinates, which include this list's x and y,
		// into positions relative to the current translation.
		int dy = cy-y;
		int dx = cx-x;

		int cx2, cy2;
		cx2 = g.getTranslateX();
		cy2 = g.getTranslateY();
		int i;
		Toolkit.sppaint = false;
		if(background) {
			g.setColor(subbodybg);
			g.setClip(0, 0, width, height);
			g.fillRect(0, 0, width, height);
		}
		for(i = 0; i < v.size(); i++) {
			CustomWidget w = (CustomWidget)
				v.elementAt(i);
			int width = w.width;
			int height = w.height;
			int wx = w.x + dx;
			int wy = w.y + offsety + dy;
			// Rows wholly above the visible top are skipped and marked invisible.
			if((wy - cy + height) < 0) {
				w.visible = false;
				continue;
			}
			w.visible = true;
			int tx = g.getTranslateX();
			int ty = g.getTranslateY();
			// The translation is reset to the absolute origin before moving to the child, since
			// Graphics offers only relative translate.
			g.translate(-tx, 0);
			g.translate(0, -ty);
			g.translate(0, wy);
			g.translate(wx, 0);
			// The first row that starts below the bottom ends the loop; the loop after it marks
			// that row and all later rows invisible.
			if((cy+this.height-wy) < 0) {
				break;
			}
			if(rowing == true) {
				g.setColor(((i&1)==1)
					? lightrow
					: darkrow
				);
				// The clip is given in child coordinates: the list's area begins at cx-wx, cy-wy
				// relative to the child's origin.
				g.setClip(cx-wx, cy-wy, this.width, this.height);
				g.fillRect(0, 0, width, height);
			}
			// Decoration per style: 1 fills the selected row, 2 draws a focus marquee or calls the
			// form's focusDraw, and 257 outlines the selected row.
			switch(style) {
			case 1:
				if(w == selected) {
					g.setColor(highlightbg);
					g.setClip(cx-wx, cy-wy, this.width, this.height);
					g.fillRect(0, 0, width, height);
				}
				break;
			case 2:
				if(w.focus == true && w.drawfocus == true) {
					g.setColor(Toolkit.MarqueColor);
					g.setStrokeStyle(
						Toolkit.MarqueStrokeStyle
					);
					g.setClip(cx-wx-2, cy-wy-2,
						this.width+2, this.height+2
					);
					// Shifts the origin one pixel up and left so the rectangle surrounds the
					// child, then shifts it back.
					g.translate(0, -1);
					g.translate(-1, 0);
					if(form.focusDraw == null) {
						g.drawRect(0, 0, width+1, height+1);
					} else {
						form.focusDraw.valueNotify(0, g);
					}
					g.translate(1, 0);
					g.translate(0, 1);
					g.setStrokeStyle(Graphics.SOLID);
				}
				break;
			case 257:
				if((w == selected)) {
					g.setColor(highlightbg);
					g.drawRect(-1, 0, width, height-1);
				}
				break;
			}
			g.setClip(cx-wx, cy-wy, this.width, this.height);
			w.Controlpaint(g, 0, 0);
		}
		// visible takes the value of Toolkit.sppaint, which was reset to false before the children
		// painted.
		visible = Toolkit.sppaint;
		for(; i < v.size(); i++) {
			CustomWidget w = (CustomWidget)
				v.elementAt(i);
			w.visible = false;
		}
		// Restores the translation captured before the loop, so the border is drawn in this list's
		// own coordinates.
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		g.translate(-tx, 0);
		g.translate(0, -ty);
		g.translate(cx2, 0);
		g.translate(0, cy2);
		g.setClip(0, 0, width, height);
		Toolkit.drawBorder(border, g, 0, 0, width, height);
	}
	public final int getMinContentHeight() { return(10); }
	public final int getMinContentWidth() { return(10); }
	public final int getPrefContentHeight(int hint) {
		return(prefheight);
	}
	/**
	 * A hint of -1 lays out again at the current width and updates only prefheight; any other hint
	 * lays out at that width and stores both results.
	 */
	public final int getPrefContentWidth(int hint) {
		if(hint == -1) {
			if(cachewidth == hint) {
				return(prefwidth);
			}
			// this is an estimation
			Point result = layout.layout(
				v, true, x, y, width, 0, true
			);
			prefheight = result.y;
		} else {
			Point result = layout.layout(
				v, true, x, y, hint, 0, true
			);
			prefheight = result.y;
			prefwidth = result.x;
			dirty = false;
		}
		dirty = false;
		return(prefwidth);
	}
	/**
	 * Hit test in coordinates relative to the list: py is shifted by the scroll offset, and each
	 * child's bounds are taken relative to this list's x and y. Returns the first child that
	 * contains the point, or null.
	 */
	private final CustomWidget findControl(int px, int py) {
		py = py - offsety;
		for(int i = 0; i < v.size(); i++) {
			CustomWidget w = (CustomWidget)
				v.elementAt(i);
			int fromy = w.y - y;
			int fromx = w.x - x;
			if(px >= fromx && py+0 >= fromy &&
			py < fromy+w.height && px < fromx+w.width) {
				return((CustomWidget)v.elementAt(i));
			}
		}
		return(null);
	}
	/**
	 * Brings the selection into view, then syncs the scrollbar: pixel style uses -offsety as the
	 * position, and selection style uses selectedindex*100 when a row is selected. Ends by
	 * notifying the listener.
	 */
	private final void computeOffset() {
		showSelected();
		if(vscroll != null) {
			if((style & 1) == 0) {
				vscroll.setValues(
					prefheight + margin,
					normalfont.getHeight()+1,
					-offsety
				);
			} else {
				int limit = (v.size()*100)-100;
				if(limit < 0) limit = 0;
				if(selectedindex >= 0) {
					vscroll.setValues(
						height+limit,
						100,
						selectedindex*100
					);
				}
			}
		}
		checknotify();
	}
	/**
	 * Adjusts offsety so the selected row, with 2 pixels of slack, lies within y to y+height.
	 * Example: y=0, height=50, a selected row at y 40 with height 20 and offsety 0 gives realbot
	 * 62, so offsety becomes -12 and the row sits at 28..48.
	 */
	private final void showSelected() {
		// place the selected in the focus by altering the offsety
		int realtop = 0, realbot = 0;
		if(selected == null) return;
		realtop = selected.y + offsety;
		// !!!make the scroll always focus on a widget
		// that offsets only so a portion is displayed
		realtop -= 2;
		if(realtop < y) {
			offsety += (y - (realtop));
			return;
		} else if(realtop >= y+height) {
			// this may be a problem for large controls!!!
			offsety += (y - (realtop))+height-selected.height;
			return;
		}
		realbot = selected.y + selected.height + offsety;
		// !!!make the scroll always focus on a widget
		// that offsets only so a portion is displayed
		realbot += 2;
		if(realbot >= y+height) {
			offsety += ((y+height)-realbot);
			realtop = selected.y + offsety;
			// !!!make the scroll always focus on a widget
			// that offsets only so a portion is displayed
			realtop -= 2;
			if(realtop < y) {
				offsety += (y - (realtop));
			}
			return;
		}
		return;
	}
	/**
	 * Arrow keys go to the selected child first; only when it declines to move internally does
	 * focus pass to the next traversable widget and the view scroll. Other keys go to the selected
	 * child, and a change in its preferred height forces a new layout.
	 */
	private final void process(int keycode) {
		int[] bounds = { 0, 0, 0, 0 };
		switch(keycode) {
		case Canvas.UP: case Canvas.LEFT:
		case Canvas.RIGHT: case Canvas.DOWN:
			if(selected == null ||
			selected.Controltraverse(keycode, 0, 0, bounds) == false) {
				// the selected widget could not traverse
				// internally, move on to the next widget
				selected = getTraversal(
					traversal, selected, keycode
				);
				computeOffset();
				form.serviceupdate(vscroll);
			}
			break;
		default:
			if(selected != null) {
				int oldheight = selected.getPrefContentHeight(-1);
				selected.ControlkeyPressed(keycode);
				if(oldheight != selected.getPrefContentHeight(-1))
					dirty = true;
			}
			break;
		}
		super.repaintExt();
	}
	public final void doLayout() {
		dirty = true;
		super.repaintExt();
	}
	/**
	 * With a listener, the touched child is reported with the value -1 instead of receiving the
	 * press; otherwise the press is forwarded in the child's own coordinates.
	 */
	public final void pointerPressed(int xp, int yp) {
		CustomWidget w = findControl(xp, yp);
		if(w != null) {
			if(listener != null) {
				listener.valueNotify(-1, w);
			} else {
				w.ControlpointerPressed(
					xp-(w.x - x),
					yp-(w.y - y) - offsety
				);
			}
		}
	}
	/**
	 * Outside style 2, keys go to the listener with the selected child as userdata, or else
	 * straight to the selected child. In style 2 the clear key ends navigation, the select key
	 * starts it and focuses the first traversable widget if none is selected, and other keys go to
	 * process.
	 */
	public final void keyPressed(int keycode) {
		if(style != 2) {
			if(selected == null) {
				return;
			}
			if(listener != null) {
				listener.valueNotify(keycode, selected);
			} else {
				selected.ControlkeyPressed(keycode);
			}
			return;
		}
		if(keycode == Keymap.KEYCODE_CLEAR) {
			nav = false;
			if(selected != null) {
				selected.focus = false;
			}
			return;
		}
		if(nav == false &&
		keycode == Keymap.KEYCODE_JOGSELECT) {
			nav = true;
			if(selected == null) {
				selected = getTraversal(
					traversal, selected, Canvas.RIGHT
				);
			}
			if(selected == null) {
				nav = false;
				return;
			}
			computeOffset();
			selected.focus = true;
			super.repaintExt();
			return;
		}
		process(keycode);
	}
	public final void traverseOut() {
		focus = false;
	}
	/**
	 * A change of width forces a new layout, and the new size also becomes the preferred size.
	 */
	public final void sizeChanged(int width, int height) {
		if(width != prefwidth) {
			dirty = true;
		}
		prefwidth = width;
		prefheight = height;
		super.repaintExt();
	}
	/**
	 * Returning false lets focus leave the list: at the first or last row, when pixel scrolling
	 * cannot move, or on the second press of LEFT or RIGHT. While style 2 is navigating, every key is
	 * consumed.
	 */
	protected final boolean traverse(int keycode, int viewWidth,
	int viewHeight, int[] bounds) {
		if(enable == false) {
			return(false);
		}
		if(style == 2 && nav == true) {
			process(keycode);
			return(true);
		}
		switch(keycode) {
		case NONE:
			focus = true;
			return(true);

		case Canvas.UP: {
			// In selection style UP moves up one row and stops at index 0; in pixel style it
			// scrolls up by one font height and never past offset 0.
			if(selectedindex == 0 && (style & 1) == 1) {
				return(false);
			} else {
				if((style & 1) == 1) {
					if(selected != null) {
						selectedindex--;
						if(selectedindex < 0) {
							selectedindex = 0;
						}
						selected = (CustomWidget)
							v.elementAt(selectedindex);
					}
					computeOffset();
				} else {
					int off = offsety;
					offsety += normalfont.getHeight();
					if(offsety > 0) {
						offsety = 0;
					}
					if(offsety == off) {
						return(false);
					} else {
						if(vscroll != null) {
							vscroll.setValues(
								prefheight + margin,
								normalfont.getHeight()+1,
								-offsety
							);
						}
					}
				}
			}
			super.repaintExt();
			// bounds is filled with the list's full preferred size.
			bounds[0] = 0;
			bounds[1] = 0;
			bounds[2] = prefwidth;
			bounds[3] = prefheight;
			return(true);
			}
		case Canvas.LEFT:
		case Canvas.RIGHT:
			focus = !focus;
			super.repaintExt();
			bounds[0] = 0; bounds[1] = 0;
			bounds[2] = prefwidth;
			bounds[3] = prefheight;
			return(focus);
		case Canvas.DOWN: {
			if((style & 1) == 1) {
				if(selected != null) {
					selectedindex++;
					if(selectedindex >= v.size()) {
						selectedindex = v.size()-1;
						return(false);
					} else {
						selected = (CustomWidget)
							v.elementAt(selectedindex);
					}
				}
				computeOffset();
			} else {
				int off = offsety;
				// Pixel scrolling down happens only when the content is taller than the list, and
				// is clamped so the content's bottom meets the list's bottom. Example: height 50,
				// prefheight 120 and a font height of 16 step through -16, -32, -48 and -64, then
				// stop at -70.
				if(height < prefheight) {
					offsety -= normalfont.getHeight();
					if(height - offsety > prefheight) {
						offsety = height - prefheight;
					}
				}
				if(off == offsety) {
					return(false);
				} else {
					if(vscroll != null) {
						vscroll.setValues(
							prefheight + margin,
							normalfont.getHeight()+1,
							-offsety
						);
					}
				}
			}
			super.repaintExt();
			bounds[0] = 0;
			bounds[1] = 0;
			bounds[2] = prefwidth;
			bounds[3] = prefheight;
			return(true);
		}
		}
		return(false);
	}
	/**
	 * Disposes each direct child; v and traversal are left as they are, and removeAll clears them
	 * afterwards.
	 */
	public final void dispose() {
		for(int i = 0; i < v.size(); i++) {
			CustomWidget w = (CustomWidget)
				v.elementAt(i);
			w.dispose();
		}
	}
}

/*
 * Checks where form attachments place widgets on a headless MIDP device: a title, a text and a
 * scrolled list stacked on a painted form, against its margins of 2, and a collapsed titled
 * composite's preferred width.
 */
package com.ibm.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import midp.Device;

public class FormLayoutTest {

	@BeforeClass
	public static void start() throws Exception {
		Device.start("midp.EmptyMidlet", null);
	}

	@Test
	public void laysOutTitleTextAndScrolledListOnAStandardForm() throws Exception {
		StandardForm form = new StandardForm();
		StringWidget title = new StringWidget("Title", false);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		title.setLayoutData(fd);
		form.append(title);

		StringWidget text = new StringWidget("Some text below the title", false);
		fd = new FormData();
		fd.top = new FormAttachment(title, 0);
		fd.left = new FormAttachment(0, 4);
		fd.right = new FormAttachment(100, -4);
		text.setLayoutData(fd);
		form.append(text);

		ListWidget list = new ListWidget(Font.getDefaultFont(), 0);
		list.append(new StringWidget("row one", true));
		list.append(new StringWidget("row two", true));
		// The list itself is not appended: the composite this returns carries the layout data and
		// goes into the form.
		Composite scrolled = list.attachScroll(false);
		fd = new FormData();
		fd.top = new FormAttachment(text, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		scrolled.setLayoutData(fd);
		form.append(scrolled);

		int w = form.getWidth();
		int h = form.getHeight();
		// The asserts read bounds only after painting the whole form into an image of its own
		// size.
		form.paint(Image.createImage(w, h).getGraphics());

		// margins and spacing of a StandardForm are 2
		assertEquals(2, title.x);
		assertEquals(2, title.y);
		assertEquals(title.getPrefContentWidth(-1), title.width);
		assertTrue(title.height > 0);

		// Margin 2 plus offset 4; the width is w less both margins and both 4-pixel offsets.
		assertEquals(2 + 4, text.x);
		assertEquals(title.y + title.height + 2, text.y);
		assertEquals(w - 2 * 2 - 8, text.width);
		assertTrue(text.height > 0);

		assertEquals(2, scrolled.x);
		assertEquals(text.y + text.height + 2, scrolled.y);
		assertEquals(w - 4, scrolled.width);
		// The bottom attachment at 100% with offset 0 ends the composite at the bottom margin, h -
		// 2.
		assertEquals(scrolled.y + scrolled.height, h - 2);
		// the list leaves room for its scrollbar inside the composite
		assertTrue(list.width > 0 && list.width < scrolled.width - 4);
	}

	@Test
	public void aCollapsedTitledCompositeIsAsWideAsItsTitleAndMargins() {
		Composite box = new Composite("Notifications", false, 3, 2, 0);
		CustomWidget title = (CustomWidget) box.v.elementAt(0);
		// The expected 6 is twice the 3 passed to the constructor.
		assertEquals(title.getPrefContentWidth(-1) + 6, box.getPrefContentWidth(-1));
	}
}

/*
 * Drives widgets and forms on a headless MIDP device as a form would, one behavior per test:
 * scrollbar drags, list and tab selection, focus after removals, tickers, listeners and text
 * fields.
 */
package com.ibm.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import midp.Device;

/** The toolkit's widgets driven as a form drives them: keys, taps, texts and removals. */
public class WidgetsTest {

	@BeforeClass
	public static void start() throws Exception {
		Device.start("midp.EmptyMidlet", null);
	}

	@Test
	public void aVerticalScrollbarDragsItsThumbDownBeforeAnyResize() {
		ScrollbarWidget bar = new ScrollbarWidget(0, true);
		bar.setValues(200, 10, 0);
		bar.pointerPressed(0, 13); // on the thumb
		// No size is set before this 7-pixel drag, so the thumb has to move on the bar's initial
		// geometry.
		bar.pointerDragged(0, 20);
		assertTrue(bar.position > 0);
	}

	@Test
	public void aRefilledListNavigatesItsNewRows() {
		ListWidget list = new ListWidget(null, 2);
		list.append(new StringWidget("old row", true));
		// Rows appended after removeAll must be reachable by keys; the select key then lands on
		// the single new row.
		list.removeAll();
		StringWidget row = new StringWidget("new row", true);
		list.append(row);
		list.keyPressed(Keymap.KEYCODE_JOGSELECT);
		assertSame(row, list.selected);
	}

	@Test
	public void removingATabAfterTheSelectedOneKeepsTheSelection() {
		// The empty body only makes an anonymous subclass; nothing is overridden.
		TabBarWidget tabs = new TabBarWidget(null, true, null) {
		};
		tabs.setTab("One", null, -1);
		tabs.setTab("Two", null, -1);
		tabs.setTab("Three", null, -1);
		tabs.setSelectedTab(1);
		// A null title at index 2 drops the third tab, after the selected second one, so the
		// selection index must stay 1.
		tabs.setTab(null, null, 2);
		assertEquals(1, tabs.selected);
	}

	@Test
	public void removingACompositeOrTheTabBarMovesTheFocusOn() {
		StandardForm form = new StandardForm();
		Composite box = new Composite(2, 2, 2);
		StringWidget inside = new StringWidget("inside", true);
		box.append(inside);
		form.append(box);
		StringWidget after = new StringWidget("after", true);
		form.append(after);
		assertSame(inside, form.getFocus());
		// Focus was inside the removed composite, so it must pass to the next focusable widget
		// rather than stay on a removed one.
		form.remove(box);
		assertSame(after, form.getFocus());

		form.setTabBar(new TabBarWidget(null, true, null) {
		});
		form.setTabBar(null);
		assertSame(after, form.getFocus());
	}

	@Test
	public void aTickerKeepsTickingWhenItsTextChangesOrTheUiIsLockedBriefly() throws Exception {
		StringWidget news = new StringWidget("news", false);
		news.setStyle(0, null, true, 0);
		news.setItems("more news");
		assertTrue(Toolkit.tickList.contains(news));

		Toolkit.pauseApp(true);
		Toolkit.pauseApp(false);
		Thread.sleep(400);
		assertNotNull(Toolkit.tick);
		// Toolkit.tickList and Toolkit.tick are static, so the ticker is disposed before other
		// tests run.
		news.dispose();
	}

	@Test
	public void aSelectedStringAttrIsReportedToTheListener() {
		StringAttr link = new StringAttr("the link", null, 0);
		Vector items = new Vector();
		items.addElement("See ");
		items.addElement(link);
		StringWidget text = new StringWidget(items, true);
		// A one-element array lets the anonymous listener hand back the value it receives.
		final Object[] got = new Object[1];
		text.setListener(new ValueListener() {
			public boolean valueNotify(int a, Object p) {
				got[0] = p;
				return true;
			}
		});
		text.keyPressed(Keymap.KEYCODE_JOGSELECT);
		assertSame(link, got[0]);
	}

	@Test
	public void aWrappingFieldWrapsEveryLineAndAGrowingOneReturnsAllItsText() {
		String long1 = "one two three four five six seven eight nine ten eleven twelve";
		TextfieldWidget first = new TextfieldWidget("", 0, 10, 1, 0x1800, Toolkit.normalfont);
		first.setText(long1 + "\nshort");
		TextfieldWidget last = new TextfieldWidget("", 0, 10, 1, 0x1800, Toolkit.normalfont);
		last.setText("short\n" + long1);
		// Equal heights mean the long line wraps whether it comes first or last.
		assertEquals(first.getPrefContentHeight(-1), last.getPrefContentHeight(-1));

		TextfieldWidget field = new TextfieldWidget("Name", 0, 20, 1, 0x1000, Toolkit.normalfont);
		field.setText("ab\ncd");
		assertEquals("ab\ncd", field.getText());
	}
}

package com.ibm.rtk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
		bar.pointerDragged(0, 20);
		assertTrue(bar.position > 0);
	}

	@Test
	public void aRefilledListNavigatesItsNewRows() {
		ListWidget list = new ListWidget(null, 2);
		list.append(new StringWidget("old row", true));
		list.removeAll();
		StringWidget row = new StringWidget("new row", true);
		list.append(row);
		list.keyPressed(Keymap.KEYCODE_JOGSELECT);
		assertSame(row, list.selected);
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
		form.remove(box);
		assertSame(after, form.getFocus());

		form.setTabBar(new TabBarWidget(null, true, null) {
		});
		form.setTabBar(null);
		assertSame(after, form.getFocus());
	}
}

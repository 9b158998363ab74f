/*
 * Checks what the right soft key does, through the same pixel probes as MainMenuTest plus
 * pauseSelection, which finds the pause box and its bullet among three rows 20 px apart from y
 * 140.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessPhone.DOWN;
import static unnamed.HeadlessPhone.FIRE;
import static unnamed.HeadlessPhone.LEFT;
import static unnamed.HeadlessPhone.RIGHT;
import static unnamed.HeadlessPhone.RIGHT_SOFT;
import static unnamed.HeadlessPhone.SLIDE;
import static unnamed.HeadlessPhone.UP;
import static unnamed.MainMenuTest.MENU_BOX;
import static unnamed.MainMenuTest.pageShown;
import static unnamed.MainMenuTest.selectedEntry;

import org.junit.Rule;
import org.junit.Test;

/** The right soft key, read from the shipped phone.properties: BACK and the pause box. */
public class RightSoftKeyTest {
	static final int PAUSE_BOX = 0xf680c6;

	@Rule
	public final HeadlessPhone phone = new HeadlessPhone();

	/** The pause entry that the selected bullet marks, or -1 when no pause box shows. */
	private int pauseSelection() {
		if (phone.pixel(150, 180) != PAUSE_BOX)
			return -1;
		for (int i = 0; i < 3; i++)
			if (phone.pixel(93, 140 + i * 20) == 0xffff00)
				return i;
		return -1;
	}

	@Test
	public void backOnAboutAndOnHelpReturnsToTheMainMenu() throws Exception {
		// After BACK the menu keeps the entry that was opened, so one more DOWN goes from About
		// (1) to Help (2).
		for (int entry = 1; entry <= 2; entry++) {
			phone.press(DOWN);
			phone.press(FIRE);
			assertTrue(pageShown(phone));
			phone.press(RIGHT_SOFT);
			assertEquals(SLIDE[0], phone.pixel(10, 10));
			assertEquals(entry, selectedEntry(phone));
		}
	}

	@Test
	public void pauseBoxOpensFromSlidesZoomAndSlideshowAndItsEntriesWork() throws Exception {
		phone.press(FIRE);
		phone.press(RIGHT_SOFT);
		assertEquals(0, pauseSelection());
		phone.press(UP);
		assertEquals(2, pauseSelection());
		phone.press(DOWN);
		assertEquals(0, pauseSelection());
		// Entry 0 closes the box and resumes, leaving slide 1 where the box was.
		phone.press(FIRE);
		assertEquals(SLIDE[1], phone.pixel(150, 180));

		// Icon 3 opens the zoom view; there, entry 1 of the pause box goes to the main menu.
		phone.press(RIGHT, 3);
		phone.press(FIRE);
		phone.press(RIGHT_SOFT);
		assertEquals(0, pauseSelection());
		phone.press(DOWN);
		phone.press(FIRE);
		assertEquals(SLIDE[0], phone.pixel(10, 10));
		assertEquals(MENU_BOX, phone.pixel(225, 275));

		phone.press(FIRE);
		// Three LEFTs from icon 3, where the zoom step left the bar, reach icon 0, whose FIRE
		// starts the slideshow; frames(30) lets it run before the box opens.
		phone.press(LEFT, 3);
		phone.press(FIRE);
		phone.frames(30);
		phone.press(RIGHT_SOFT);
		assertEquals(1, pauseSelection()); // the box keeps its last selection, Menu
		phone.press(DOWN);
		assertEquals(2, pauseSelection());
		phone.press(FIRE);
		assertTrue(phone.ended(2000));
	}
}

/*
 * Checks the main menu from painted pixels: selectedEntry reads the four entries' highlight and
 * bullet, pageShown spots an About or Help page, and each test steers with keys through the shared
 * HeadlessPhone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessPhone.DOWN;
import static unnamed.HeadlessPhone.FIRE;
import static unnamed.HeadlessPhone.SLIDE;
import static unnamed.HeadlessPhone.UP;
import static unnamed.HeadlessPhone.WHITE;

import org.junit.Rule;
import org.junit.Test;

/** The main menu, as MicroEmulator's 240x320 headless device shows it. */
public class MainMenuTest {
	static final int MENU_BOX = 0xc00000, PAGE = 0xec008c;

	@Rule
	public final HeadlessPhone phone = new HeadlessPhone();

	/** The entry that both the highlight and the selected bullet mark, or -1. */
	static int selectedEntry(HeadlessPhone phone) {
		int entry = -1;
		for (int i = 0; i < 4; i++) {
			// Entries sit 20 px apart from y 207, so row 3 is sampled at y 267; the selection
			// counts only where highlight and bullet agree and exactly one row is highlighted.
			boolean highlight = phone.pixel(210, 207 + i * 20) == 0xf680c6;
			boolean bullet = phone.pixel(183, 207 + i * 20) == 0xffff00;
			if (highlight != bullet || (highlight && entry != -1))
				return -1;
			if (highlight)
				entry = i;
		}
		return entry;
	}

	/** Whether an About or Help page shows: text in the middle and BACK in the corner. */
	static boolean pageShown(HeadlessPhone phone) {
		return phone.pixel(5, 5) == PAGE && phone.count(WHITE, 20, 100, 200, 100) > 50
				&& phone.count(WHITE, 180, 295, 55, 20) > 10;
	}

	@Test
	public void startDrawsTheMenuOverImage0WithTheFirstEntrySelected() {
		assertEquals(SLIDE[0], phone.pixel(10, 10));
		assertEquals(MENU_BOX, phone.pixel(225, 275));
		assertEquals(0, selectedEntry(phone));
	}

	@Test
	public void upAndDownWrapOverTheFourEntries() throws Exception {
		// UP from entry 0 wraps to 3; DOWN then wraps back to 0.
		phone.press(UP);
		assertEquals(3, selectedEntry(phone));
		phone.press(DOWN);
		assertEquals(0, selectedEntry(phone));
		phone.press(DOWN, 2);
		assertEquals(2, selectedEntry(phone));
	}

	@Test
	public void aboutAndHelpShowTheirTextWithBack() throws Exception {
		phone.press(DOWN);
		phone.press(FIRE);
		assertTrue(pageShown(phone));
		int aboutText = phone.count(WHITE, 0, 0, 240, 160);

		// Restarting the MIDlet returns to entry 0, so two DOWNs reach Help without leaving About;
		// the differing white count shows the text changed.
		phone.after();
		phone.before();
		phone.press(DOWN, 2);
		phone.press(FIRE);
		assertTrue(pageShown(phone));
		assertTrue(aboutText != phone.count(WHITE, 0, 0, 240, 160));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		// UP from entry 0 wraps to entry 3, Exit.
		phone.press(UP);
		phone.press(FIRE);
		assertTrue(phone.ended(2000));
	}
}

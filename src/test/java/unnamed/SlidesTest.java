/*
 * Checks the slide view that Play opens by reading painted pixels: selectedIcon and slide probe
 * the icon bar and slide colour, effect classifies a recorded transition, and two tests look
 * inside by swapping currentImage or reading blockOrder by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.HeadlessPhone.DOWN;
import static unnamed.HeadlessPhone.FIRE;
import static unnamed.HeadlessPhone.LEFT;
import static unnamed.HeadlessPhone.RIGHT;
import static unnamed.HeadlessPhone.SLIDE;
import static unnamed.HeadlessPhone.W;
import static unnamed.HeadlessPhone.WHITE;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The slide view, from Play on the main menu, with the suite's slides image_1 .. image_3. */
public class SlidesTest {
	@Rule
	public final HeadlessPhone phone = new HeadlessPhone();

	@Before
	public void play() throws Exception {
		phone.press(FIRE);
	}

	/** The icon that is drawn selected, or -1 when the bar is not on screen. */
	private int selectedIcon() {
		int icon = -1;
		for (int i = 0; i < 5; i++) {
			// Icons are 43 px apart from x 24, sampled 9 px in, so icon 4 is read at x 205; any
			// colour but yellow or grey means the bar is gone.
			int rgb = phone.pixel(24 + i * 43 + 9, 305);
			if (rgb == 0xffff00)
				icon = i;
			else if (rgb != 0x808080)
				return -1;
		}
		return icon;
	}

	private int slide() {
		return phone.pixel(120, 100);
	}

	private static int pattern(int x, int y) {
		// x goes in bits 12 and up and y in the low 12 bits, so a pixel's RGB names its source
		// point.
		return x << 12 | y;
	}

	@Test
	public void playShowsSlide1AndLeftRightWrapOverTheIcons() throws Exception {
		assertEquals(SLIDE[1], slide());
		assertEquals(0, selectedIcon());
		phone.press(LEFT);
		assertEquals(4, selectedIcon());
		phone.press(RIGHT, 2);
		assertEquals(1, selectedIcon());
	}

	@Test
	public void nextAndPreviousWrapAtBothEnds() throws Exception {
		phone.press(RIGHT);
		for (int expected : new int[] { 2, 3, 1 }) {
			phone.press(FIRE);
			assertEquals(SLIDE[expected], slide());
		}
		phone.press(RIGHT);
		phone.press(FIRE);
		assertEquals(SLIDE[3], slide());
	}

	@Test
	public void theStarKeyEndsTheProgram() throws Exception {
		phone.send(Canvas.KEY_STAR);
		assertTrue(phone.ended(2000));
	}

	@Test
	public void zoomPansWithinTheSlideAndZoomsInUpTo200() throws Exception {
		// A slide whose pixels name their own position shows which part is drawn where.
		int[] rgb = new int[W * HeadlessPhone.H];
		for (int i = 0; i < rgb.length; i++)
			rgb[i] = pattern(i % W, i / W);
		phone.canvas.currentImage = Image.createRGBImage(rgb, W, HeadlessPhone.H, false);

		phone.press(RIGHT, 3);
		phone.press(FIRE);
		// Unpanned zoom shows source x 0..199 across 240 px, a scale of 1.2; RIGHT pans 30 px,
		// then stops at 40 = 240 - 200, and DOWN stops at 53, about 320 - 320 / 1.2.
		assertEquals(pattern(0, 0), phone.pixel(0, 0));
		assertEquals(pattern(199, 241), phone.pixel(239, 290));
		phone.press(RIGHT);
		assertEquals(pattern(30, 0), phone.pixel(0, 0));
		phone.press(RIGHT, 2);
		phone.press(DOWN, 3);
		assertEquals(pattern(40, 53), phone.pixel(0, 0));
		phone.press(LEFT, 2);
		assertEquals(pattern(0, 53), phone.pixel(0, 0));

		// Four more FIREs bring the scale from 1.2 to 2, where screen row 290 reads source row 53
		// + 145; a fifth returns to 1:1 at the origin.
		phone.press(FIRE, 4);
		assertEquals(pattern(120, 53 + 145), phone.pixel(239, 290));
		phone.press(FIRE);
		assertEquals(pattern(100, 100), phone.pixel(100, 100));
	}

	/** Which effect the frames show for a change from slide colour a to b; 0 for none. */
	private static int effect(List<int[]> frames, int a, int b) {
		int held = 0;
		for (int[] f : frames) {
			// Samples every 15 px from (7, 7) down to y 277, above the icon bar; a mixed frame
			// gives 1 if every column is uniform, 4 if every row is, otherwise 2.
			boolean mixed = false, columnsAlike = true, rowsAlike = true;
			for (int y = 7; y < 285; y += 15)
				for (int x = 7; x < W; x += 15) {
					int p = f[y * W + x] & WHITE;
					if (p == 0)
						return 5; // black bars beside the new slide
					mixed |= p != (f[7 * W + 7] & WHITE);
					columnsAlike &= p == (f[7 * W + x] & WHITE);
					rowsAlike &= p == (f[y * W + 7] & WHITE);
				}
			if (mixed)
				return columnsAlike ? 1 : rowsAlike ? 4 : 2;
			if ((f[7 * W + 7] & WHITE) == a)
				held++;
		}
		// MicroEmulator's drawRGB keeps no alpha, so there the fade is the old slide held for its
		// six fade-out frames and then the new one.
		return held >= 5 ? 3 : 0;
	}

	@Test
	public void transitionIconStepsTheEffectAndNextAndPreviousUseIt() throws Exception {
		phone.press(LEFT);
		int slide = 1;
		for (int expected : new int[] { 1, 2, 3, 4, 5, 0 }) {
			phone.press(FIRE);
			phone.frames(40);
			// Odd effects are checked with next (icon 1), even ones with previous (icon 2).
			int icon = expected % 2 == 1 ? 1 : 2;
			// Next from slide s goes to s % 3 + 1 and previous to (s + 1) % 3 + 1, so from slide 1
			// next gives 2 and previous 3.
			int to = icon == 1 ? slide % 3 + 1 : (slide + 1) % 3 + 1;
			// From icon 4, icon + 1 RIGHTs wrap round to the chosen icon, and as many LEFTs return
			// to 4.
			phone.press(RIGHT, icon + 1);
			assertEquals(expected, effect(phone.record(FIRE, 40), SLIDE[slide], SLIDE[to]));
			assertEquals(SLIDE[to], slide());
			slide = to;
			phone.press(LEFT, icon + 1);
		}
	}

	@Test
	public void playScrollsTheBarOffAndAdvancesEvery3sUntilFire() throws Exception {
		long start = System.currentTimeMillis();
		phone.press(FIRE);
		phone.frames(30);
		assertEquals(SLIDE[1], phone.pixel(33, 305));
		while (slide() == SLIDE[1] && System.currentTimeMillis() - start < 5000)
			Thread.sleep(10);
		long advanced = System.currentTimeMillis() - start;
		assertTrue("advanced after " + advanced + " ms", advanced >= 3000 && advanced < 4500);
		assertEquals(SLIDE[2], slide());

		phone.press(FIRE);
		phone.frames(30);
		assertEquals(0, selectedIcon());
		Thread.sleep(3500);
		assertEquals(SLIDE[2], slide());
	}

	private static boolean hasWhite(int[] frame) {
		for (int i = 0; i < 285 * W; i++)
			if ((frame[i] & WHITE) == WHITE)
				return true;
		return false;
	}

	@Test
	public void blockEffectRevealsEachCellOnItsOwnStep() throws Exception {
		phone.press(LEFT);
		phone.press(FIRE);
		phone.frames(40);
		// The second FIRE on the transition icon steps to effect 2 and plays it over the current
		// slide, which the recording captures.
		List<int[]> frames = phone.record(FIRE, 20);

		Field slides = SlideCanvas.class.getDeclaredField("slides");
		Field blockOrder = GameMenu.class.getDeclaredField("blockOrder");
		slides.setAccessible(true);
		blockOrder.setAccessible(true);
		byte[] order = (byte[]) blockOrder.get(slides.get(phone.canvas));

		int first = 0; // the first frame of the effect starts from a white screen
		while (!hasWhite(frames.get(first)))
			first++;
		// Frame first + k - 1 shows step k; rows that the icon bar covers are left out.
		for (int step = 1; step <= 10; step++) {
			int[] f = frames.get(first + step - 1);
			for (int cell = 0; cell < 16 * 20; cell++) {
				// Cells are 15 px squares, 16 across; cell 17 is sampled at (22, 22).
				boolean shown = (f[(cell / 16 * 15 + 7) * W + cell % 16 * 15 + 7] & WHITE) == SLIDE[1];
				// A cell is due once step reaches its blockOrder entry, and an entry below 1
				// leaves the cell hidden until step 10 shows everything.
				boolean due = step == 10 || (order[cell] >= 1 && order[cell] <= step);
				assertEquals("cell " + cell + " at step " + step, due, shown);
			}
		}
	}
}

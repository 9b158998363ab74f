/*
 * Runs the MIDlet on MicroEmulator's headless device as a JUnit rule. before boots it and waits
 * for the slide canvas. Each repaint lands in repaintInvoked, which copies the frame into last,
 * and pixel and count read it. frames, press and record wait on the same monitor for the repaint
 * count to grow, and after stops the loop and waits for the MIDlet to end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.junit.rules.ExternalResource;

/**
 * Starts the MIDlet on MicroEmulator's headless 240x320 device, presses its keys and reads the
 * frames that it paints. As a rule, it starts the MIDlet before each test and ends it after.
 */
final class HeadlessPhone extends ExternalResource implements DisplayRepaintListener {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;
	/**
	 * W and H size the device in before and index last as y * W + x.
	 */
	static final int W = 240, H = 320, WHITE = 0xffffff;
	/** The colours of the placeholder art's image_0 (the menu's background) .. image_3. */
	static final int[] SLIDE = { 0x404080, 0x20a020, 0x2060e0, 0xe08020 };

	MIDlet midlet;
	SlideCanvas canvas;
	private int painted;
	private int[] last = new int[W * H];
	private List<int[]> recorded;

	protected void before() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "" + W, "" + H, "com.caldaria.slideshow.SlideShowMidlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// CanvasForm is shown first and switches to the SlideCanvas; after 5 s the wait gives up,
		// and the cast throws if another screen is current.
		long until = System.currentTimeMillis() + 5000;
		while (!(Display.getDisplay(midlet).getCurrent() instanceof SlideCanvas)
				&& System.currentTimeMillis() < until)
			Thread.sleep(10);
		canvas = (SlideCanvas) Display.getDisplay(midlet).getCurrent();
		DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(this);
		// Waiting two frames means last holds a real frame, not the zeros it starts with, when the
		// test begins.
		frames(2);
	}

	/**
	 * Runs on the emulator's repaint thread; last is reused for every frame, so recording keeps a
	 * clone, and notifyAll wakes frames waiting on the count.
	 */
	public synchronized void repaintInvoked(MutableImage image) {
		image.getRGB(last, 0, W, 0, 0, W, H);
		if (recorded != null)
			recorded.add(last.clone());
		painted++;
		notifyAll();
	}

	/** Waits until n more frames are painted. */
	synchronized void frames(int n) throws InterruptedException {
		int target = painted + n;
		long until = System.currentTimeMillis() + 5000;
		// wait releases the monitor so repaintInvoked can run; on timeout it returns without
		// error, leaving last at the newest frame seen.
		while (painted < target && System.currentTimeMillis() < until)
			wait(100);
	}

	/** Presses a key times times, letting two frames pass after each press. */
	void press(int keyCode, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			send(keyCode);
			frames(2);
		}
	}

	void send(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	}

	void press(int keyCode) throws InterruptedException {
		press(keyCode, 1);
	}

	/** Presses a key and returns every frame painted in the next n frames. */
	List<int[]> record(int keyCode, int n) throws InterruptedException {
		// recorded is set before the key is sent, so no frame painted in response is missed.
		synchronized (this) {
			recorded = new ArrayList<int[]>();
		}
		send(keyCode);
		frames(n);
		synchronized (this) {
			List<int[]> frames = recorded;
			recorded = null;
			return frames;
		}
	}

	/** The RGB of a pixel of the last painted frame. */
	synchronized int pixel(int x, int y) {
		return last[y * W + x] & 0xffffff;
	}

	/** How many pixels of the w x h area at x, y of the last frame have this RGB. */
	synchronized int count(int rgb, int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((last[j * W + i] & 0xffffff) == rgb)
					n++;
		return n;
	}

	/** Waits up to timeout ms for the MIDlet to be destroyed. */
	boolean ended(long timeout) throws InterruptedException {
		long until = System.currentTimeMillis() + timeout;
		while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < until)
			Thread.sleep(10);
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	/** Ends the MIDlet the way its own Exit does: the loop stops and quits it. */
	protected void after() {
		canvas.stopSlideshow();
		try {
			ended(2000);
		} catch (InterruptedException e) {
		}
	}
}

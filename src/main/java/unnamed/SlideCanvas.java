/*
 * Full-screen canvas that holds the app's state: state 0 shows the menu, and state 1 hands
 * updates, painting and keys to the slide view. A thread started by startSlideshow updates and
 * repaints about every 30 ms until stopSlideshow clears the flag, then quits the MIDlet. Slides
 * are decoded one at a time and cached.
 */
package unnamed;

import com.caldaria.slideshow.SlideShowMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideCanvas extends Canvas implements Runnable {

	public SlideCanvas(SlideShowMidlet midlet) {
		setFullScreenMode(true);

		this.midlet = midlet;
		width = getWidth();
		height = getHeight();

		buffer = Image.createImage(width, height);
		buffer.getGraphics();

		// The suite's slides are image_0 .. image_{lastSlide - 1}.
		while (getClass().getResourceAsStream("/res/image_" + lastSlide + "."
				+ detectImageExtension()) != null)
			lastSlide++;

		// Created after width, height and lastSlide are known, since the menu lays out from the
		// size and draws slide 0.
		menu = new MenuScreen(this);
		slides = new GameMenu(this);
	}

	// region Utils

	public final boolean isFire(int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE)
			return true;
		return false;
	}

	public final boolean isRight(int keyCode) {
		if (getGameAction(keyCode) == Canvas.RIGHT)
			return true;
		return false;
	}

	public final boolean isLeft(int keyCode) {
		if (getGameAction(keyCode) == Canvas.LEFT)
			return true;
		return false;
	}

	public final boolean isUp(int keyCode) {
		if (getGameAction(keyCode) == Canvas.UP)
			return true;
		return false;
	}

	public final boolean isDown(int keyCode) {
		if (getGameAction(keyCode) == Canvas.DOWN)
			return true;
		return false;
	}

	public final boolean isMenuKey(int keyCode) {
		if (keyCode == Canvas.KEY_STAR)
			return true;
		return false;
	}

	// endregion

	public final void startSlideshow() {
		if (!isRunning) {
			isRunning = true;
			Thread mainThread = new Thread(this);
			mainThread.start();
		}
	}

	public final void stopSlideshow() {
		isRunning = false;
	}

	public final void run() {
		try {
			// Updates and repaints at most once per 30 ms: a frame taking 12 ms sleeps 18 ms, and
			// one taking 30 ms or more does not sleep.
			while (isRunning) {
				long timeMillis = System.currentTimeMillis();
				update();

				if (isRunning)
					repaint();

				long delay = System.currentTimeMillis() - timeMillis;
				if (delay < 30L) {
					try {
						Thread.sleep(30L - delay);
					} catch (InterruptedException e) {
					}
				}
			}
			// Reached once isRunning is false, so stopping the slideshow also shuts down the
			// MIDlet.
			midlet.quit();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception in slideshow thread!");
		}
	}

	public final void update() {
		switch (state) {
		case 0:
			return;
		case 1:
			slides.update();
			return;
		default:
			return;
		}
	}

	public final void drawScreen(Graphics g) {
		switch (state) {
		case 0:
			menu.drawMenu(g);
			return;
		case 1:
			slides.paint(g);
			return;
		default:
			return;
		}
	}

	public final void paint(Graphics g) {
		// Size is re-read on each paint, which also updates the static fields the menu reads.
		width = getWidth();
		height = getHeight();
		g.setClip(0, 0, width, height);

		drawScreen(g);
	}

	public final void keyReleased(int keyCode) {
	}

	public final void keyPressed(int keyCode) {
		switch (state) {
		case 0:
			menu.handleKey(keyCode);
			return;
		case 1:
			slides.onKeyPressed(keyCode);
			return;
		default:
			return;
		}
	}

	public final String detectImageExtension() {
		if (imageExt != null) {
			return imageExt;
		}

		// Defaults to png and switches to jpg only when image_0.png fails to load and image_0.jpg
		// loads. The result is cached, so all slides use the first slide's format.
		imageExt = "png";
		try {
			Image.createImage("/res/image_0.png");
		} catch (Exception e) {
			try {
				Image.createImage("/res/image_0.jpg");
				imageExt = "jpg";
			} catch (Exception e1) {
			}
		}
		return imageExt;
	}

	public final void showMenu() {
		state = 0;
	}

	public final void showSlides() {
		state = 1;
	}

	public final Image loadImage(String resourceName) {
		Image image = null;
		try {
			image = Image.createImage("/res/" + resourceName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public final Image getSlide(int position) {

		if (position < firstSlide || position > lastSlide) {
			throw new IllegalArgumentException(
					"Wrong slide index! current:" + position
							+ ", start:"
							+ firstSlide
							+ ", end:"
							+ lastSlide);
		}

		// Only the last requested slide is kept; repeat calls for it return the cached image
		// without decoding.
		if (position != currentSlide) {
			String extension = detectImageExtension();

			// Dropping the old image before loading lets it be collected while the new one
			// decodes, and gc requests that collection.
			currentImage = null;
			currentImage = loadImage("image_"
					+ position + "." + extension);
			currentSlide = position;

			System.gc();
		}

		return currentImage;
	}

	public SlideShowMidlet midlet;
	public static int width = 0;
	public static int height = 0;

	private boolean isRunning = false;
	public int state = 0;

	private MenuScreen menu;
	private GameMenu slides;

	private Image buffer;

	private String imageExt = null;
	private int currentSlide = -1;

	public Image currentImage = null;

	private int firstSlide;
	public int lastSlide;

}

/*
 * Hands start-up over to the slide canvas: when shown, it makes the canvas current and only then
 * starts the canvas's loop, while its own paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen the MIDlet shows first. When the platform shows it, it hands the display to the
 * slide canvas and starts the canvas's loop, so the menu appears.
 */
public final class CanvasForm extends Canvas {

	public CanvasForm(SlideCanvas canvas) {
		this.canvas = canvas;
	}

	protected final void showNotify() {
		canvas.midlet.display.setCurrent(canvas);
		canvas.startSlideshow();
	}

	protected final void paint(Graphics g) {
	}

	private SlideCanvas canvas;
}

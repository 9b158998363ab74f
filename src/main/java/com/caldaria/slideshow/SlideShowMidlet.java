/*
 * Boots the slideshow: it builds the display, canvas and form, loads phone properties on start and
 * then shows the form, and on destroy or quit it stops the canvas loop.
 */
package com.caldaria.slideshow;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppProperties;
import unnamed.CanvasForm;
import unnamed.SlideCanvas;

public class SlideShowMidlet extends MIDlet {
	public SlideShowMidlet() {
		display = Display.getDisplay(this);
		canvas = new SlideCanvas(this);
		form = new CanvasForm(canvas);
	}

	/**
	 * A properties failure is rethrown as a state-change exception, so the form is shown only
	 * after loading succeeds.
	 */
	public final void startApp() throws MIDletStateChangeException {
		try {
			AppProperties.load(this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MIDletStateChangeException(e.getMessage());
		}
		display.setCurrent(form);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (canvas != null) {
			canvas.stopSlideshow();
		}
	}

	public final void quit() throws MIDletStateChangeException {
		destroyApp(true);
		notifyDestroyed();
	}

	public Display display;
	private SlideCanvas canvas;
	private CanvasForm form;
}

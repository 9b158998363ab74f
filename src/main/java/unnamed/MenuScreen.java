/*
 * Draws and drives the start menu: slide 0 as background, a four-item panel anchored to the
 * bottom-right corner with a moving highlight and bullets, and two text pages reached from items 1
 * and 2. Up and down move the selection with wrap-around, fire acts on it, and the right soft key
 * leaves a text page.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	public MenuScreen(SlideCanvas canvas) {
		onMainMenu = true;
		this.canvas = canvas;

		// The panel is 59x84, inset 10 from the right and 40 from the bottom; on 240x320 that
		// gives menuX 171 and menuY 196. It reads canvas.width and height, so they must be set
		// before this constructor runs.
		menuX = canvas.width - 59 - 10;
		menuY = canvas.height - 84 - 40;

		highlightX = menuX + 1;
		bulletX = menuX + 9;
		bulletTopY = menuY + 8;
		textX = menuX + 20;
		textY = menuY + 8;

		redMenuImage = canvas.loadImage("redmainmenu.png");
		textMenuImage = canvas.loadImage("textmenu.png");

		Image bulletImage = canvas.loadImage("menubullets.png");
		bullets = new TileSprite(bulletImage, 7, 7);
	}

	public final void drawMenu(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, canvas.width, canvas.height);

		Image slide = canvas.getSlide(0);

		g.drawImage(slide, 0, 0, 0);
		if (onMainMenu) {
			g.drawImage(redMenuImage, menuX, menuY, 0);
			g.setColor(0xf680c6);

			// The box is 13 high and starts 3 above its row's text; rows are 20 apart, so with
			// textY 204, item 2 gives 204 + 40 - 3 = 241.
			g.fillRoundRect(highlightX, highlightY(), 56, 13, 3, 3);

			for (int i = 0; i < 4; i++) {
				bullets.setPosition(bulletX, bulletTopY + i * 20);
				// Frame 1 marks the selected item, frame 0 the rest.
				bullets.frame = i != selected ? 0 : 1;
				bullets.draw(g);
			}

			// TileSprite.draw narrows the clip to one 7x7 tile, so it must be widened again or the
			// text image would be cut off.
			g.setClip(0, 0, canvas.width,
					canvas.height);
			g.drawImage(textMenuImage, textX, textY, 0);

		} else {
			g.setColor(0xec008c);
			g.fillRect(0, 0, canvas.width,
					canvas.height);

			g.setColor(0xffffff);
			Font oldFont = g.getFont();
			Font newFont = null;
			// If the small font is refused, the current font stays and its height drives the line
			// spacing.
			try {
				newFont = Font.getFont(oldFont.getFace(), oldFont.getStyle(),
						Font.SIZE_SMALL);
				g.setFont(newFont);
			} catch (IllegalArgumentException e) {

			}

			if (newFont == null)
				newFont = oldFont;

			int anchor = Graphics.HCENTER | Graphics.BASELINE;

			if (selected == 1) {
				int centerX = canvas.width / 2;
				int centerY = canvas.height / 2 - 20;

				g.drawString("Slideshow", centerX, centerY, anchor);
				g.drawString("Published and developed by", centerX, centerY
						+ newFont.getHeight(), anchor);
				g.drawString("\"Brightleaf Apps\"", centerX, centerY + newFont
						.getHeight() * 2, anchor);
				g.drawString("www.brightleaf.example", centerX, centerY + newFont
						.getHeight() * 3, anchor);

				g.drawString("BACK", canvas.width - 5, canvas.height - 5,
						Graphics.BOTTOM | Graphics.RIGHT);
			} else if (selected == 2) {
				int centerX = canvas.width / 2;
				int centerY = canvas.height / 2 - newFont.getHeight() * 3;

				g.drawString("1. Use icons to ", centerX, centerY, anchor);
				g.drawString("navigate the slideshow.", centerX, centerY
						+ newFont.getHeight(), anchor);
				g.drawString("2. Choose to play, or", centerX, centerY
						+ newFont.getHeight() * 2, anchor);
				g.drawString("select next/previous slide.", centerX, centerY
						+ newFont.getHeight() * 3, anchor);
				g.drawString(
						"3. Zoom the image or choose",
						centerX, centerY
								+ newFont.getHeight() * 4, anchor);
				g.drawString(
						"from different slide effect.",
						centerX, centerY
								+ newFont.getHeight() * 5, anchor);

				g.drawString("BACK", canvas.width - 5, canvas.height - 5,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setFont(oldFont);
		}
	}

	public final void handleKey(int keyCode) {
		System.out.println("Key code(Main menu):"
				+ keyCode);
		System.out.println("Meny height:"
				+ menuX
				+ ", width:"
				+ menuY);

		if (onMainMenu) {
			if (canvas.isDown(keyCode)) {
				// Selection wraps over 0..3: down from 3 goes to 0, up from 0 goes to 3.
				if (++selected >= 4)
					selected = 0;
			} else if (canvas.isUp(keyCode)) {
				if (--selected < 0)
					selected = 3;
			} else if (canvas.isFire(keyCode)) {
				switch (selected) {
				case 0:
					canvas.showSlides();
					break;
				case 1:
					onMainMenu = false;
					break;
				case 2:
					onMainMenu = false;
					break;
				case 3:
					// Clears the canvas running flag; a running loop then exits and quits the
					// MIDlet.
					canvas.stopSlideshow();
					break;
				}
			}

		} else if (AppProperties.isRightSoftKey(keyCode)) {
			onMainMenu = true;
		}
	}

	private final int highlightY() {
		return textY + selected * 20 - 3;
	}

	private boolean onMainMenu;

	public int menuX;
	public int menuY;

	private int highlightX;
	private int bulletX;
	private int bulletTopY;
	private int textX;
	private int textY;

	public Image redMenuImage;
	public TileSprite bullets;
	public Image textMenuImage;

	private int selected;
	public SlideCanvas canvas;

}

/*
 * Cuts an image into a grid of equal tiles and draws one tile, chosen by frame, at a set position
 * by clipping to the tile and shifting the whole image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSprite {

	public TileSprite(Image image, int tileW, int tileH) {
		init(image, tileW, tileH);
	}

	public final void init(Image image, int tileWidth, int tileHeight) {
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;

		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		// Partial tiles at the right or bottom edge are dropped; a 20x7 image with 7x7 tiles
		// yields 2 tiles.
		int numberOfTilesX = imageWidth / tileWidth;
		int numberOfTilesY = imageHeight / tileHeight;

		offsetX = new int[numberOfTilesX * numberOfTilesY];
		offsetY = new int[numberOfTilesX * numberOfTilesY];
		order = new int[numberOfTilesX * numberOfTilesY];

		int i = 0;
		// Frames map through order, which starts as the identity.
		while (i < order.length) {
			order[i] = i;
			i++;
		}

		int x = 0;
		int y = 0;
		int j = 0;

		for (int ty = 0; ty < numberOfTilesY; ty++) {
			for (int tx = 0; tx < numberOfTilesX; tx++, j++) {
				offsetX[j] = x;
				offsetY[j] = y;
				x += tileWidth;
			}
			x = 0;
			y += tileHeight;
		}
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void draw(Graphics g) {
		// Leaves the clip set to this tile, so callers must reset it before drawing anything
		// larger.
		g.setClip(posX, posY, tileWidth, tileHeight);
		g.drawImage(image, posX - offsetX[order[frame]], posY
				- offsetY[order[frame]], 0);
	}

	private Image image;
	private int[] order;
	private int[] offsetX;
	private int[] offsetY;
	private int tileWidth;
	private int tileHeight;
	private int posX;
	private int posY;
	public int frame = 0;
}

/*
 * Rewrites ARGB pixels in place, keeping the RGB and choosing alpha from a color key, an opaque
 * color or a fixed value.
 */
package unnamed;

public final class AlphaMask {

	public static final void applyColorKeyAlpha(int[] rgb, int alpha,
			int colorKey, int opaqueColor) {
		for (int i = 0, length = rgb.length; i < length; i++) {
			int alphaValue = 0;
			int color = rgb[i];

			int combined = color & 0x00ffffff;

			if (colorKey == combined)
				alphaValue = 0;
			else if (opaqueColor == combined)
				alphaValue = 0xff;
			else if (alpha > 0)
				alphaValue = alpha;
			else
				alphaValue = 0;

			rgb[i] = combined + (alphaValue << 24);
		}
	}

	public static final void applyAlpha(int[] rgb, int alpha) {
		// Masked colors never equal 0xffffffff, so each pixel gets alpha, or 0 when alpha is not
		// positive.
		applyColorKeyAlpha(rgb, alpha, 0xffffffff, 0xffffffff);
	}

}

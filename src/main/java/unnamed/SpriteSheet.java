/*
 * Wraps one image loaded by resource name and draws rectangular regions of it at screen positions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image loaded from a resource, drawn one rectangular region at a time.
 */
public final class SpriteSheet {
    private Image image;

    public SpriteSheet(String resource) throws Exception {
        image = loadImage(resource);
    }
    
	/**
	 * col and row are the region's pixel origin in the image; any exception from drawRegion is
	 * caught, so that region is not drawn.
	 */
	public void drawFrame(Graphics g, int col, int row, int x, int y, int w, int h) {
		try {
			g.drawRegion(image, col, row, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	private Image loadImage(String resource) throws Exception {
		return Image.createImage(resource);
	}
}

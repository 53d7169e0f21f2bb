package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One menu row. While selected, text wider than the row scrolls left by step pixels per draw
 * and re-enters from the right.
 */
public class TextRow {

    private String text;
    private int width;
    private int step;
    int offset;
    private boolean moving;

    public TextRow(String text, int width, int step) {
        this.text = text;
        this.width = width;
        this.step = step;
    }

    public void select() {
        moving = true;
    }

    public void deselect() {
        moving = false;
        offset = 0;
    }

    /** Stops the scrolling where it is. */
    public void blur() {
        moving = false;
    }

    /** Draws in the graphics' current font, clipped to the row. */
    public void draw(Graphics g, int x, int y, int color, int outlineColor, byte outlineMode) {
        // Measured every draw in the current font, so a font change alters when and how far it
        // scrolls.
        int textW = g.getFont().stringWidth(text);
        if (moving && textW > width) {
            offset += step;
            // Once the text has moved fully off the left, it restarts one row width to the right,
            // entering from the right edge.
            if (offset > textW) {
                offset = -width;
            }
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // Intersects with the caller's clip, one pixel wider on each side for the outline.
        g.clipRect(x - 1, y - 1, width + 2, g.getFont().getHeight() + 2);
        GfxUtil.drawOutlinedString(g, text, x - offset, y, color, outlineColor, outlineMode);
        g.setClip(cx, cy, cw, ch);
    }
}

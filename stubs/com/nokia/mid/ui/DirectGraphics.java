// Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: reads and writes
// the pixels of the surface a Graphics draws on. Reading needs MicroEmulator's Graphics
// (J2SEDisplayGraphics), which knows its backing image; it is reached by reflection because the
// emulator's MIDlet class loader may load org.microemu classes a second time. Writing goes
// through Graphics, so translation and clip apply.
package com.nokia.mid.ui;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {

    /** One int per pixel, 0xRRGGBB; the top byte is ignored. */
    public static final int TYPE_INT_888_RGB = 888;
    /** One int per pixel, 0xAARRGGBB. */
    public static final int TYPE_INT_8888_ARGB = 8888;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Copies a region of the surface, in translated coordinates, into pixels.
     * Throws IllegalArgumentException if the region leaves the surface.
     */
    public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width,
            int height, int format) {
        checkFormat(format);
        Image surface;
        AffineTransform t;
        try {
            surface = (Image) g.getClass().getMethod("getImage").invoke(g);
            // the AWT transform holds both the MIDP translation and the display's own origin
            t = ((Graphics2D) g.getClass().getMethod("getGraphics").invoke(g)).getTransform();
        } catch (Exception e) {
            throw new IllegalStateException("no pixel access to " + g.getClass().getName() + ": " + e);
        }
        surface.getRGB(pixels, offset, scanlength, x + (int) t.getTranslateX(),
                y + (int) t.getTranslateY(), width, height);
        if (format == TYPE_INT_888_RGB) {
            for (int row = 0; row < height; row++) {
                for (int i = offset + row * scanlength, end = i + width; i < end; i++) {
                    pixels[i] &= 0xFFFFFF;
                }
            }
        }
    }

    /**
     * Draws pixels at x, y; with transparency the alpha of TYPE_INT_8888_ARGB pixels blends,
     * else they are opaque. Only manipulation 0 (none) is supported.
     */
    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x,
            int y, int width, int height, int manipulation, int format) {
        checkFormat(format);
        if (manipulation != 0) {
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            System.arraycopy(pixels, offset + row * scanlength, rgb, row * width, width);
        }
        g.drawImage(Image.createRGBImage(rgb, width, height,
                transparency && format == TYPE_INT_8888_ARGB), x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void checkFormat(int format) {
        // Nokia also defines byte and short pixel formats; this stub rejects every format but
        // these two.
        if (format != TYPE_INT_888_RGB && format != TYPE_INT_8888_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
    }
}

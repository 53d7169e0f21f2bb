/*
 * Applies colour filters to a region: filterRegion copies bands of an image's rows into one shared
 * 50000-int buffer, applyColorFilter rewrites them in place, and each band is drawn onto the
 * target Graphics through Nokia DirectGraphics. scratchPixels is shared across calls, so its
 * contents after a call are the last band filtered.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelFilter {

    public static int[] scratchPixels = new int[50000];

    /**
     * Reads a region of img, filters it in place and draws it onto g, in bands that fit the scratch
     * buffer. Errors are swallowed.
     */
    public static void filterRegion(Image img, Graphics g, int x, int y, int region_width,
            int region_height, int alpha, int maxAlpha, int flags) {
        try { // read the pixels of the region from the graphics surface
            int[] pixels = scratchPixels;

            // For non-negative alpha this keeps it within 0 to 127, so each >>7 blend below mixes
            // at less than full strength.
            alpha %= 128;

            //limit region height in case it's too much memory
            int pixelCountLimit = scratchPixels.length;
            // Bands hold as many full rows as fit in the buffer, minus one; width 240 gives 208,
            // so a 320-row region runs as 207 rows then 113. A width of 0 divides by zero and,
            // like any error here, ends the call silently.
            int rowAreaMax = pixelCountLimit / region_width;

            int remaining = region_height;

            boolean lastLoop = false;

            int totalRowsDone = 0;
            int height;
            while (!lastLoop) {
                remaining = region_height - totalRowsDone;

                if (remaining > rowAreaMax) {
                    height = rowAreaMax - 1;
                } else {
                    lastLoop = true;
                    height = remaining;
                }

                int pixelCount = region_width * height;

                DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                // Pixels come from img, and the filtered band is drawn to g at the same
                // coordinates.
                DirectUtils.getDirectGraphics(img.getGraphics()).getPixels(pixels, 0, region_width, x, y + totalRowsDone,
                        region_width, height, DirectGraphics.TYPE_INT_888_RGB);


                applyColorFilter(pixelCount, pixels, alpha, maxAlpha, flags);


                dg.drawPixels(pixels, false, 0, region_width, x, y + totalRowsDone,
                        region_width, height, 0, DirectGraphics.TYPE_INT_888_RGB);

                totalRowsDone += height;

            }

        } catch (Exception e) {
        }

    }

    //-----------------------------------------------------------------------------
    static void applyColorFilter(int pixelCount, int[] pixels, int alpha, int maxAlpha, int flags) {
        int rb, g, rbaccum, gaccum;
        int p;

        int r, b, raccum, baccum;
        rbaccum = 0;
        gaccum = 0;

        raccum = 0;
        gaccum = 0;
        baccum = 0;

        int avg;

        if ((flags & 1) == 1) {

            // Flag 1 walks from the last pixel to the first, setting each to acc = p + (acc - p) *
            // alpha / 128, which smears colour along the rows; red and blue share one int and are
            // masked afterwards so neither spills into green.
            for (int k = pixelCount - 1; k >= 0; k--) {
                p = pixels[k];

                //separate rb and g components
                rb = p & 16711935;
                g = p & 65280;


                rbaccum = (rb + (((rbaccum - rb) * alpha) >> 7)) & 16711935;


                gaccum = (g + (((gaccum - g) * alpha) >> 7)) & 65280;

                pixels[k] = rbaccum | gaccum;

            }

        }

        // Flag 2 runs the same blend forward per channel, then pulls each channel toward avg, the
        // channel sum plus 16 shifted right by two, by maxAlpha/128; when both flags are set, flag
        // 1's output feeds this pass.
        if ((flags & 2) == 2) {

            for (int k = 0; k < pixelCount; k++) {
                p = pixels[k];
                r = p & 16711680;
                g = p & 65280;

                b = p & 255;



                raccum = (r + (((raccum - r) * alpha) >> 7));

                gaccum = (g + (((gaccum - g) * alpha) >> 7));
                baccum = (b + (((baccum - b) * alpha) >> 7));

                avg = ((raccum >> 16) + (gaccum >> 8) + baccum + 16) >> 2;

                // blend each accumulated channel towards the average, without updating the accumulators
                pixels[k] = ((raccum + ((((avg << 16) - raccum) * maxAlpha) >> 7)) & 16711680)
                        | ((gaccum + ((((avg << 8) - gaccum) * maxAlpha) >> 7)) & 65280)
                        | (baccum + (((avg - baccum) * maxAlpha) >> 7));

            }

        }



    }
    //-----------------------------------------------------------------------------
}

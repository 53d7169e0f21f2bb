/*
 * Static helpers for a MIDP game: a frame clock, image drawing with Sprite transforms and
 * clipping, pixel reads through Nokia DirectGraphics, text wrapping, outlined and bitmap-font
 * text, rectangle hit tests, and loading images stored as bare PNG bodies. advanceTick counts
 * frames and moves tickCount on every second call, and hasTickChanged reports whether the latest
 * call moved it. drawRegionRotated, drawPixelsRotated, drawImageRotated and drawImageText set the
 * Graphics clip to the area they draw and leave it set, so callers reset the clip before unrelated
 * drawing. The packed loaders rebuild a full PNG in memory by wrapping the stored bytes in
 * pngHeader and pngTrailer, then hand the result to Image.createImage.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GfxUtil {

    public static int defaultRotation = Sprite.TRANS_ROT180;
    public static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    /**
     * Prefix of every rebuilt PNG, ending at the IHDR type tag, so packed data is copied in right
     * after these 16 bytes and must begin with the IHDR contents.
     */
    public static final byte[] pngHeader = { 
        (byte) 137, 80, 78, 71, 13, 10, 26, 10, // PNG signature 
        0, 0, 0, 13, // length of data segment 
        73, 72, 68, 82 // "IHDR" 
    };                                                            
    /**
     * Suffix of every rebuilt PNG; the loaders place it in the last bytes of the buffer before
     * filling the data area between header and trailer.
     */
    public static final byte[] pngTrailer = {
        0, 0, 0, 0, // zero-length data field
        73, 69, 78, 68, // "IEND"
        (byte) 174, 66, 96, (byte) 130 // CRC
    };
    /**
     * Changed only by advanceTick: tickCount is half of frameCounter rounded down, and
     * lastTickCount holds tickCount as it stood before the latest call.
     */
    public static int frameCounter = 0;
    public static int tickCount = 0;
    public static int lastTickCount = 0;
    public static Random random = new Random(System.currentTimeMillis());

    //trig tables 
    private static final int[] sinTable = {0, 174, 349, 524, 699, 874, 1051, 1227, 1405, 1583, 1763, 1943, 2125, 2308, 2493, 2679, 2867, 3057, 3249, 3443, 3639, 3838, 4040, 4244, 4452, 4663, 4877, 5095, 5317, 5543, 5773, 6008, 6248, 6494, 6745, 7002, 7265, 7535, 7812, 8097, 8390, 8692, 9004, 9325, 9656, 10000, 10355, 10723, 11106, 11503, 11917, 12348, 12799, 13270, 13763, 14281, 14825, 15398, 16003, 16642, 17320, 18040, 18807, 19626, 20503, 21445, 22460, 23558, 24750, 26050, 27474, 29042, 30776, 32708, 34874, 37320, 40107, 43314, 47046, 51445, 56712, 63137, 71153, 81443, 95143, 114300, 143006, 190811, 286362, 572899};
    private static final short[] sinTableShort = {0, 174, 349, 524, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2924, 3090, 3255, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6156, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9612, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9902, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};

    static {
        initBlankPixel();
    }
    /**
     * Has no initializer of its own, so the value stored by the static block above, which runs
     * first in textual order, is kept.
     */
    public static int blankPixel;

    // remembers the colour of a pixel in a fresh blank image
    public static void initBlankPixel() {
        // getImagePixels also draws onto a fresh image, so its output can be compared with this
        // value to find pixels the source image did not reach.
        blankPixel = getImagePixels(Image.createImage(1, 1), 0, 0, 1, 1)[0];
    }

    /**
     * Each call raises frameCounter by one and tickCount on even counts only; calls 1 to 4 give
     * tickCount 0, 1, 1, 2, so hasTickChanged is true after calls 2 and 4 only.
     */
    public static void advanceTick() {
        frameCounter++;
        lastTickCount = tickCount;
        if ((frameCounter % 2) == 0) {
            tickCount++;
        }
    }

    /**
     * Maps r 0 to 3 to a Sprite transform, with 2 meaning no transform; any other r falls through
     * and returns 0, which is Sprite.TRANS_NONE.
     */
    public static int rotationToTransform(int r) {
        int trans = 0;
        switch (r) {
            case 0:
                trans = Sprite.TRANS_MIRROR;
                break;

            case 1:
                trans = Sprite.TRANS_ROT180;
                break;

            case 2:
                trans = Sprite.TRANS_NONE;
                break;

            case 3:
                trans = Sprite.TRANS_MIRROR_ROT180;
                break;
        }
        return trans;
    }

    public static boolean hasTickChanged() {
        return lastTickCount != tickCount;
    }

    /**
     * Sprite transforms numbered 4 and above turn the region a quarter turn, so the drawn area is
     * height wide and width tall and the clip swaps the two to match.
     */
    public static void drawRegionRotated(Graphics g, Image image, int x_src, int y_src, int width, int height, int r, int x_dest, int y_dest) {
        if (r < 4) {
            g.setClip(x_dest, y_dest, width, height);
        } else {
            g.setClip(x_dest, y_dest, height, width);
        }
        g.drawRegion(image, x_src, y_src, width, height, r, x_dest, y_dest, anchorTopLeft);
    }

    /**
     * Draws the image shifted by (-x,-y) onto a new image of the region's size, so source pixel
     * (x,y) lands at (0,0); e.g. x 16, y 8 draws at (-16,-8). Parts of the region outside the
     * source keep the fresh image's fill, the value held in blankPixel.
     */
    public static int[] getImagePixels(Image image, int x, int y, int width, int height) {
        int[] rgbData = new int[width * height];
        Image tempImg = Image.createImage(width, height);
        Graphics g2 = tempImg.getGraphics();
        g2.drawImage(image, -x, -y, anchorTopLeft);

        DirectGraphics dg = DirectUtils.getDirectGraphics(g2);
        // The scan length equals width, so row r of the region starts at rgbData[r*width].
        dg.getPixels(rgbData, 0, width, 0, 0, width, height, DirectGraphics.TYPE_INT_8888_ARGB);

        g2 = null;
        tempImg = null;
        return rgbData;
    }

    /**
     * Draws row-major ARGB pixels with the transform applied in software: codes 1, 2, 3, 5 and 6
     * build a new rearranged array, and every other code, 4 and 7 included, draws the data
     * unchanged. Codes 5 and 6 produce an image height wide and width tall, which the clip above
     * matches.
     */
    public static void drawPixelsRotated(Graphics graphics, int[] rgbData, int leftX, int topY, int width, int height, int transform, boolean processAlpha) {
        if (transform < 4) {
            graphics.setClip(leftX, topY, width, height);
        } else {
            graphics.setClip(leftX, topY, height, width);
        }
        int totalLength = width * height;
        switch (transform) {
            case 0: // no transform
            default:
                drawRGB(graphics, rgbData, leftX, topY, width, height, processAlpha);
                break;

            case 3: { // flip H/V
                int[] rgbDataRotated = new int[totalLength];
                for (int y1 = 0; y1 < height; y1++) {
                    for (int x1 = 0; x1 < width; x1++) {
                        // Reads the source back to front: output (x1,y1) takes source (width-1-x1,
                        // height-1-y1), a half turn.
                        rgbDataRotated[y1 * width + x1] = rgbData[(height - y1 - 1) * width + (width - x1 - 1)];
                    }
                }
                drawRGB(graphics, rgbDataRotated, leftX, topY, width, height, processAlpha);
                break;
            }
            case 5: { // rotate 90
                int[] rgbDataRotated = new int[totalLength];
                for (int y1 = 0; y1 < width; y1++) {
                    for (int x1 = 0; x1 < height; x1++) {
                        // Output (x1,y1) takes source column y1, row height-1-x1; with height 3,
                        // output (0,0) takes source (0,2), the bottom-left pixel.
                        rgbDataRotated[y1 * height + x1] = rgbData[(height - x1 - 1) * width + y1];
                    }
                }
                drawRGB(graphics, rgbDataRotated, leftX, topY, height, width, processAlpha);
                break;
            }
            case 6: { // rotate 270
                int[] rgbDataRotated = new int[totalLength];
                for (int y1 = 0; y1 < width; y1++) {
                    for (int x1 = 0; x1 < height; x1++) {
                        // Output (x1,y1) takes source column width-1-y1, row x1, so output (0,0)
                        // takes the top-right source pixel: the opposite quarter turn to code 5.
                        rgbDataRotated[y1 * height + x1] = rgbData[x1 * width + (width - y1 - 1)];
                    }
                }
                drawRGB(graphics, rgbDataRotated, leftX, topY, height, width, processAlpha);
                break;
            }
            case 1: { // flip V
                int[] rgbDataRotated = new int[totalLength];
                for (int y1 = 0; y1 < height; y1++) {
                    // Whole rows are copied in reverse order, row y1 landing at height-1-y1, while
                    // each row keeps its left-to-right order.
                    System.arraycopy(rgbData, y1 * width, rgbDataRotated, (height - y1 - 1) * width, width);
                }
                drawRGB(graphics, rgbDataRotated, leftX, topY, width, height, processAlpha);
                break;
            }
            case 2: { // flip H
                int[] rgbDataRotated = new int[totalLength];
                for (int y1 = 0; y1 < height; y1++) {
                    for (int x1 = 0; x1 < width; x1++) {
                        // Output column x1 takes source column width-1-x1, mirroring each row
                        // while keeping row order.
                        rgbDataRotated[y1 * width + x1] = rgbData[y1 * width + (width - x1 - 1)];
                    }
                }
                drawRGB(graphics, rgbDataRotated, leftX, topY, width, height, processAlpha);
                break;
            }
        }
    }

    /**
     * drawRGB that keeps to the clip, as on a phone: MicroEmulator's drawRGB writes past the edge
     * of its surface and throws, so the pixels go through an image, which drawImage clips.
     */
    private static void drawRGB(Graphics g, int[] rgbData, int x, int y, int width, int height, boolean processAlpha) {
        g.drawImage(Image.createRGBImage(rgbData, width, height, processAlpha), x, y, anchorTopLeft);
    }

    public static void drawTiledFrame(Graphics g, Image image, int frame, int width, int height, int trans, int x, int y) {
        int tilesX;
        int x_src, y_src;

        // Frames are numbered row by row across a sheet of equal width-by-height cells; a 64-wide
        // sheet of 16x16 cells gives tilesX 4, so frame 6 comes from (32,16). A sheet narrower
        // than one cell gives tilesX 0, and the modulo below throws ArithmeticException.
        tilesX = image.getWidth() / width;

        x_src = (frame % tilesX) * width;
        y_src = (frame / tilesX) * height;


        drawRegionRotated(g, image, x_src, y_src, width, height, trans, x, y);
    }

    public static void drawImageRotated(Graphics g, Image image, int x_dest, int y_dest, int r) {
        switch (r) {
            case 0:
                g.setClip(x_dest, y_dest, image.getWidth(), image.getHeight());
                g.drawImage(image, x_dest, y_dest, anchorTopLeft);
                break;

            default:
                drawRegionRotated(g, image, 0, 0, image.getWidth(), image.getHeight(), r, x_dest, y_dest);
                break;
        }
    }

    /**
     * Returns a value from x1 up to but not including x2, e.g. (3,7) gives 3 to 6; when x2 <= x1
     * the range is empty and -1 is returned.
     */
    public static int randomInRange(int x1, int x2) {
        if (x2 <= x1) {
            return -1;
        }
        return x1 + random.nextInt(x2 - x1);
    }

    /**
     * Measures one character at a time, so a line can end mid-word, and each line is narrower than
     * allowedWidth; every newline also ends a line and is dropped. With 6-pixel characters and
     * allowedWidth 20, "abcd" gives "abc" and "d": at the d the width reaches 24, so the line ends
     * before it, and the appended newline closes the last line.
     */
    public static String[] wrapText(String str, int allowedWidth, Font font) {
        int lastBreak = 0;
        int lastWordIndex = 0; // the index of the character being processed
        Vector lineBreakIndices = new Vector(); // the wrapped lines
        str += '\n'; // append a newline character to the end of the string so that it'll always break at the end
        for (int idx = 0; idx < str.length(); idx++) {
            boolean checkBreak = false;
            if (str.charAt(idx) == '\n') { // add a break and reset the linewidth counter
                checkBreak = true;
            }
            // Measures from the line start through the current character; reaching allowedWidth
            // ends the line before this character, which then begins the next line.
            if (!checkBreak && font.substringWidth(str, lastBreak, lastWordIndex - lastBreak + 1) >= allowedWidth) {
                checkBreak = true;
            }
            if (checkBreak) { // force line break
                // Emits the text from lastBreak up to the current character and moves lastBreak
                // onto it; a newline there is skipped so it never starts a line, which makes
                // consecutive newlines give empty lines.
                lineBreakIndices.addElement(str.substring(lastBreak, lastBreak = lastWordIndex) );
                if (str.charAt(lastBreak) == '\n') {
                    lastBreak++;
                }
            }
            lastWordIndex++;
        }
        String[] lines = new String[lineBreakIndices.size()];
        lineBreakIndices.copyInto(lines);
        return lines;
    }

    /**
     * Splits on every occurrence of ch and keeps empty fields: "a,,b" on ',' gives "a", "", "b"; a
     * trailing separator adds a final empty string, and text without ch gives one element.
     */
    public static String[] splitString(String str, char ch) {
        int start = 0;
        Vector v = new Vector();
        for (int idx = 0; (idx = str.indexOf(ch, start)) != -1; start = idx + 1) {
            v.addElement(str.substring(start, idx));
        }
        v.addElement(str.substring(start));
        String[] arr = new String[v.size()];
        v.copyInto(arr);
        return arr;
    }

    /**
     * Mode 1 draws the border colour one pixel up, down, left and right, mode 2 only up-left, and
     * any other value no border; the text goes last so it covers the middle, and the colour is
     * left at textColor.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int textColor, int borderColor, byte outlineMode) {
        g.setColor(borderColor);
        if (outlineMode == 1) { // full
            g.drawString(text, x, y - 1, anchorTopLeft);
            g.drawString(text, x, y + 1, anchorTopLeft);
            g.drawString(text, x - 1, y, anchorTopLeft);
            g.drawString(text, x + 1, y, anchorTopLeft);
        } else if (outlineMode == 2) { // pressed
            g.drawString(text, x - 1, y - 1, anchorTopLeft);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, anchorTopLeft);
    }

    public static void drawShadowString(Graphics g, String text, int x, int y, int textColor, int shadowColor) {
        drawOutlinedString(g, text, x, y, textColor, shadowColor, (byte) 1);
    }

    /**
     * Draws from a one-row glyph strip of characterWidth-wide cells, the first holding '/' and
     * each next cell the next character code. Each character steps right by characterWidth plus
     * characterLength, and the strip is shifted left so the wanted glyph falls inside a clip one
     * cell wide.
     */
    public static void drawImageText(Graphics g, Image textGraphics, String text, int x, int y, int characterWidth, int characterLength) {
        String character = null;
        int charValue = 0, charID = 0;
        int charsAboutToBeWritten = 0;

        for (int index = 0; index < text.length(); ++index) {
            character = text.substring(index, index + 1);
            // A one-character String's hashCode is that character's code, so '3' (51) gives charID
            // 4 and the strip is drawn four cells to the left.
            charValue = character.hashCode();
            charID = charValue - '/';
            final int baseX = characterLength + characterWidth;
            int writeX = index * baseX + x;
            int writeY = y;

            g.setClip(writeX, writeY, characterWidth, textGraphics.getHeight());
            g.drawImage(textGraphics, writeX - charID * characterWidth, writeY, anchorTopLeft);

        }
    }

    //-----------------------------------------------
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
            int x2, int y2, int w2, int h2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping: (0,0,10,10) and
        // (10,0,5,5) pass because 10 <= 0+10.
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    public static boolean spritesOverlap(int x1, int y1, Hitbox hb1,
            int x2, int y2, Hitbox hb2) {
        // Hitbox offsets are relative to each sprite's position, so both boxes are moved into the
        // same coordinates before the test.
        return rectsOverlap(x1 + hb1.x, y1 + hb1.y, hb1.width, hb1.height,
                x2 + hb2.x, y2 + hb2.y, hb2.width, hb2.height);

    }

    //-----------------------------------------------

    public static boolean pointInRect(int x, int y, int x2, int y2, int w, int h) {
        // Inclusive on both sides, so x equal to x2+w still counts and the area covers w+1 columns
        // and h+1 rows.
        if (x >= x2 && x <= x2 + w && y >= y2 && y <= y2 + h) {
            return true;
        }
        return false;
    }

    /**
     * Reads in 64-byte chunks until end of stream and closes is before returning, so the caller's
     * stream cannot be read again.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read, size = 0;
        byte[] data = new byte[64];
        while ((read = is.read(data)) != -1) {
            size += read;
            baos.write(data, 0, read);
        }
        data = baos.toByteArray();
        baos.close();
        baos = null;
        is.close();
        is = null;
        return data;
    }

    public static void reportError(Exception e) {
        e.printStackTrace();
    }

    /**
     * The resource holds a 4-byte big-endian length followed by that many data bytes. Any failure,
     * such as a missing resource or a short read, is printed and null is returned.
     */
    public static Image loadPackedImage(String file) {
        Image itemp = null;
        try {
            DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(file));
            byte[] buffer = new byte[4];
            is.readFully(buffer);
            int dataSize = (((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16) + ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF));
            byte[] data = new byte[pngHeader.length + dataSize + pngTrailer.length];
            System.arraycopy(pngHeader, 0, data, 0, pngHeader.length);
            System.arraycopy(pngTrailer, 0, data, data.length - pngTrailer.length, pngTrailer.length);
            // Data is stored in reverse block order: the trailing partial block comes first, then
            // 100-byte blocks from the end backwards. For dataSize 250, the first 50 bytes fill
            // offsets 216 to 265, then 116 to 215, then 16 to 115.
            int readParts = dataSize / 100;
            int readRest = dataSize % 100;
            int offset = pngHeader.length + dataSize;
            if (readRest != 0) {
                offset -= readRest;
                is.readFully(data, offset, readRest);
            }
            for (int x = readParts - 1; x >= 0; x--) {
                offset -= 100;
                is.readFully(data, offset, 100);
            }

            is.close();
            is = null;
            itemp = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("loadPImage Error :" + file);
            e.printStackTrace();
        }
        return itemp;
    }

    /**
     * Unpacks exactly as loadPackedImage, then writes the palette resource minus its first 4 bytes
     * over the buffer from offset 41 before decoding; a palette file shorter than 4 bytes, or too
     * long for the buffer, throws and null is returned.
     */
    public static Image loadPackedImageWithPalette(String file, String pal) {
        Image itemp = null;
        try {
            DataInputStream is = new DataInputStream("".getClass().getResourceAsStream(file));
            byte[] header = new byte[4];
            is.readFully(header);
            int dataSize = (((header[0] & 0xFF) << 24) + ((header[1] & 0xFF) << 16) + ((header[2] & 0xFF) << 8) + (header[3] & 0xFF));
            byte[] data = new byte[pngHeader.length + dataSize + pngTrailer.length];
            System.arraycopy(pngHeader, 0, data, 0, pngHeader.length);
            System.arraycopy(pngTrailer, 0, data, data.length - pngTrailer.length, pngTrailer.length);
            int readParts = dataSize / 100;
            int readRest = dataSize % 100;
            int offset = pngHeader.length + dataSize;
            if (readRest != 0) {
                offset -= readRest;
                is.readFully(data, offset, readRest);
            }
            for (int x = readParts - 1; x >= 0; x--) {
                offset -= 100;
                is.readFully(data, offset, 100);
            }
            is.close();
            is = null;

            // Now load the palette data into the header of the image
            InputStream istr = "".getClass().getResourceAsStream(pal);
            byte[] paletteData = readAllBytes(istr);
            System.arraycopy(paletteData, 4, data, 41, paletteData.length - 4);
            itemp = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("loadPtImage Error :" + file);
            e.printStackTrace();
        }
        return itemp;
    }

    /**
     * A negative outlineColor, which includes any colour with the top bit set such as 0xFF000000,
     * means fill only. Otherwise the fill is inset by one pixel: doStroke uses drawRect, which
     * covers the full width-by-height box, while the other branch draws four one-pixel strips that
     * leave the four corner pixels unpainted.
     */
    public static void fillBox(Graphics g, int x, int y, int width, int height, int fillColor, int outlineColor, boolean doStroke) {
        if (outlineColor < 0) {
            g.setColor(fillColor);
            // draw fill only
            g.fillRect(x, y, width, height);
        } else {
            g.setColor(fillColor);
            // draw fill
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
            // draw outline
            g.setColor(outlineColor);
            if (doStroke) {
                g.drawRect(x, y, width - 1, height - 1);
            } else {
                g.fillRect(x + 1, y, width - 2, 1);
                g.fillRect(x + 1, y + height - 1, width - 2, 1);
                g.fillRect(x, y + 1, 1, height - 2);
                g.fillRect(x + width - 1, y + 1, 1, height - 2);
            }
        }
    }
}

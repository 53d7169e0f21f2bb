package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Selectable {

    public static GameCanvas instance;
    private byte state;
    int counter;
    private Image overlayImage;
    public int cameraX;
    public int cameraY;
    public static Image digitImage;
    private byte menuIndex;
    private byte menuOffset;
    private Image[] barImages;
    private Image cursorImage;
    static Image[] numberImages;
    private Image bgImage;
    private Image buttonImage;
    private Animation frame;
    /**
     * Objects drawn by drawObjects.
     */
    private Vector activeObjects = new Vector(10, 5);
    private byte fadeAlpha;
    public Hero player;

    /**
     * Draws the active objects: types 4 and 5 first, then the others ordered by posY + footOffset,
     * then types 3 and 12 on top.
     */
    private void drawObjects(Graphics g) {
        int size = activeObjects.size();
        for (int i = 0; i < size; i++) {
            GameObject obj = (GameObject) activeObjects.elementAt(i);
            if (obj != null && !obj.hidden && (obj.type == 4 || obj.type == 5)) {
                obj.render(g, cameraX, cameraY, 0, 0);
            }
        }
        for (int i = 0; i < size; i++) {
            GameObject obj = (GameObject) activeObjects.elementAt(i);
            // Types 3, 4, 5 and 12 are skipped here because the first and last passes draw them.
            // The middle pass sorts the list in place, so the order persists across frames and
            // later passes see it.
            if (obj != null && !obj.hidden && obj.type != 3 && obj.type != 12 && obj.type != 4 && obj.type != 5) {
                // selection sort step: move the remaining object with the lowest foot line into slot i
                int minFoot = obj.posY + obj.footOffset;
                int minIndex = i;
                // The last slot has nothing after it to compare, so the scan is skipped and the
                // element is drawn as it stands.
                if (i < size - 1) {
                    for (int j = i + 1; j < size; j++) {
                        GameObject other = (GameObject) activeObjects.elementAt(j);
                        // Only objects that this pass would draw take part in the comparison.
                        // Hidden, null and layered objects keep their slots, so a swap never moves
                        // them into a slot this pass has already visited.
                        if (other != null && !other.hidden && other.type != 3 && other.type != 12 && other.type != 4 && other.type != 5) {
                            int foot = other.posY + other.footOffset;
                            // Strict less-than keeps the earlier object when two foot lines tie,
                            // so equal objects are not swapped.
                            if (foot < minFoot) {
                                minFoot = foot;
                                minIndex = j;
                            }
                        }
                    }
                    if (minIndex != i) {
                        Object swap = activeObjects.elementAt(minIndex);
                        activeObjects.setElementAt(swap, i);
                        activeObjects.setElementAt(obj, minIndex);
                    }
                }
                // Re-read after the swap: slot i now holds the object with the lowest foot line
                // among the remaining middle-pass objects, which may not be obj. Rendering obj
                // here would draw out of order.
                GameObject current = (GameObject) activeObjects.elementAt(i);
                // Type 13 is assumed to be a TimedObject. Below 60 it is drawn only on two ticks
                // out of every four, so it blinks.
                if (current.type == 13) {
                    // blinks once its timer is below 60
                    if (((TimedObject) current).timer >= 60 || GfxUtil.ticks % 4 < 2) {
                        current.render(g, cameraX, cameraY, 0, 0);
                    }
                } else if (current.type != 10 && current.type != 9) {
                    current.render(g, cameraX, cameraY, 0, 0);
                } else {
                    current.render(g, cameraX, cameraY, 0, 0);
                    drawIndicator(g, (BattleActor) current);
                }
            }
        }
        for (int i = 0; i < size; i++) {
            GameObject obj = (GameObject) activeObjects.elementAt(i);
            if (obj != null && !obj.hidden && (obj.type == 3 || obj.type == 12)) {
                obj.render(g, cameraX, cameraY, 0, 0);
            }
        }
    }

    void drawIndicator(Graphics g, BattleActor target) {
        // The indicator is drawn only while the player's buff 4 is active. It uses the buff tick
        // as its frame index and is centred horizontally on the target's width. It is aligned on
        // the target's foot line rather than its top.
        if (player.buffActive[4] && !target.isDead()) {
            player.animations[0].drawFrame(g,
                    Hero.attackPhases[3], player.buffTick[4],
                    target.posX - cameraX
                    + (target.width - player.width >> 1),
                    target.posY - cameraY
                    + target.footOffset
                    - player.footOffset);
        }
    }

    public static void drawClipped(Graphics g, Image image, int posx, int posy, int clipx, int clipy, int clipw, int cliph) {
        // The clip is replaced, not intersected, so any clip set earlier on g is lost after this
        // call.
        g.setClip(posx, posy, clipw, cliph);
        // The image is shifted by (clipx, clipy) so that only the clipw x cliph region at that
        // offset shows through the clip placed at (posx, posy). Anchor 20 is TOP|LEFT.
        g.drawImage(image, posx - clipx, posy - clipy, 20);
    }

    static int drawNumber(Graphics graphics, Image img, long num, int x, int y, int maxLen, int flags, int extraSpacing) {
        if(num < 0) {
            num = 0;
        }
        
        // The digit strip holds ten equal cells, 0 to 9 from left to right.
        int width = img.getWidth() / 10;
        int xOffset = 0;
        int height = img.getHeight();
        int len = 1;
        
        int drawX = 0;
        
        // digits[0] ends as the leading digit, and digits[1] as the power of ten of that digit.
        // For 4072 the values are 4 and 1000.
        long[] digits = new long[2];
        
        digits[0] = num;
        digits[1] = 1;

        while((digits[0]) > 9) {
            len++;
            digits[0] /= 10;
            digits[1] *= 10;
        }
        
        // Too many digits: four cells of numberImages[2] are drawn in place of the number. Their
        // width comes from img, not from numberImages[2].
        if(len > maxLen) {
            for(byte i = 0; i < 4; i++) {
                 drawImageCell(graphics, numberImages[2], x + width * i, y - 1, 1, 0, flags);
            } 
        } else {
            for(int j = 0; j < len; j++) {

                if(j == 0) {                 
                    // flags 0 aligns left at x, 1 aligns right (the number ends at x) and 2
                    // centres on x. Any other value leaves drawX at 0.
                    switch (flags) {
                    case 0:
                        drawX = x + xOffset;
                        break;

                    case 1:
                        drawX = -(width + extraSpacing) * len + x + xOffset;
                        break;

                    case 2:
                        drawX = x - ((width + extraSpacing) * len >> 1) + xOffset;
                        break;
                    }

                    drawClipped( graphics, img, drawX, y, (int)(digits[0] * width), 0, width, height); 

                } else {
                    // For 4072, the divisor falls to 100, 10 and 1, giving the digits 0, 7 and 2
                    // from (num / divisor) % 10.
                    digits[1] /= 10;

                     switch (flags) {
                        case 0:
                            drawX = (width + extraSpacing) * j + x+ xOffset;
                            break;

                        case 1:
                            drawX = (width + extraSpacing) * (j - len) + x+ xOffset;
                            break;
                        case 2:
                            drawX = x - ((width + extraSpacing) * len >> 1) + (width + extraSpacing) * j + xOffset;
                            break;
                     }

                     drawClipped( graphics, img, drawX, y, (int)((num / digits[1]) % 10 * width),0, width, height);
                }
            }
        }

        // The returned width counts one pixel of spacing per digit whatever extraSpacing is. It
        // also ignores the overflow case, where len is still the full digit count.
        return len * (width + 1);
    }

    static int drawImageCell(Graphics graphics, Image img, int x, int y, int count, int index, int num_align) {
        int width = img.getWidth() / count;
        int height = img.getHeight();
        int drawX = 0;

        switch(num_align) {
            case 0:
                drawX = x;
            break;

            case 1:
                drawX = x - width;
            break;
            
            case 2:
                drawX = x - (width >> 1);
            break;
        }
        
        drawClipped(
                        graphics,
                        img,
                        drawX, 
                        y, 
                        index * width, 
                        0, 
                        width, 
                        height
        );

        return width;
    }

    /**
     * Draws two numbers with the digit image, joined by the first cell of the separator image.
     */
    void drawLabelValue(Graphics graphics, Image labelImg, Image numImg, int hp, int mp, int x, int y, int hpArg5, int alignment, int arg8) {
        int len = drawNumber(graphics, labelImg, hp, x, y, hpArg5, alignment, arg8);
        // The separator is drawn 4 px back into the first number. The second number then starts 5
        // px back from the combined width, so the pieces overlap slightly.
        int xOffset = len
                + drawImageCell(graphics, numImg, x + len - 4, y, 2, 0, alignment);
        
        drawNumber(graphics, labelImg, mp, x + xOffset - 5, y, hpArg5, alignment, arg8);
    }

    /**
     * Draws a * 100 / b with c decimal digits, followed by a suffix glyph.
     */
    void drawFraction(Graphics graphics, Image img, long a, long b, int x, int y, int c, int sprite_num, int alignment) {
        String[] numberString = formatRatio(a, b, c);
        // In this call the eighth argument (flags) is sprite_num and the ninth (extraSpacing) is
        // alignment.
        int intWidth = drawNumber(graphics, img, (long)Integer.parseInt(numberString[0]), x, y, 3, sprite_num, alignment);
        int xOffset = numberString.length == 1
            ? 0
            :  drawImageCell(graphics, numberImages[1], x + intWidth, y + img.getHeight() - 3, 1,0, sprite_num);

        int fractionWidth = numberString.length == 1
            ? 0
            : drawNumber(graphics, img, (long)Integer.parseInt(numberString[1]), x + intWidth + xOffset,  y, c, sprite_num, alignment);

        // Cell 1 of the two-cell numberImages[0] is the suffix glyph. It always follows the
        // number, whether or not there is a fractional part.
        drawImageCell(graphics, numberImages[0], x + intWidth + xOffset + fractionWidth, y, 2, 1, sprite_num);
    }

    String[] formatRatio(long a, long b, int _c) {
        int c = _c;
        // a * 100 is a long, so values up to about 9.2e16 do not overflow here. The later
        // remainder * scale product can still overflow for large b and c.
        long d1 = a * 100;
        
        int scale = 1;
        while(c > 0) { c--; scale *= 10; }
         
        // When b is 0 the result is "0", with no division by zero.
        final long _d1 = b == 0 ? 0 : d1 / b;
        // The fraction is truncated, not rounded. For a=1, b=3, c=2: d1=100, with 100/3=33 and
        // (100%3)*100/3=33, giving "33","33".
        final long _d2 = b == 0 ? 0 : d1 % b * scale / b;
    
        String[] result = null;
        
        // A zero fraction returns a single element, which makes callers skip the decimal point.
        // Padding only adds one zero, so it is right for c of at most 2. For example, with c=2 a
        // fraction of 5 becomes "05".
        if(_d2 > 0) {      
            result = new String[]{Long.toString(_d1),
            _d2 < 10 ? "0" + Long.toString(_d2) : Long.toString(_d2)};
        } else {
            result = new String[]{Long.toString(_d1)};
        }
        
        return result;
        
    }

    /**
     * Draws a bar filled in proportion to required / max, tiled from cells a third of the image wide.
     */
    public void drawProgressBar(Graphics g, Image image, int required, int max, int barwidth, int posx, int posy, int destx, int desty) {
        // Nothing is drawn when required exceeds max or when max is not positive, so a negative or
        // over-full value hides the bar.
        if(!(max>=required)||max<=0){
            return;
        }
        int w = image.getWidth() / 3, h = image.getHeight();
        // This is the number of whole cells. For required=30, max=60, barwidth=61 and w=10, the
        // filled width is 30, giving three full cells and a remainder of 0.
        int count = required * barwidth / (max * w);
        int i = 0;
        while(i < count) {
            GfxUtil.drawRegionRotated(g, image, posx, posy, w, h, 0, i
                    * w + destx, desty);
            i++;
        }
        // The last partial cell covers the rest of the filled width, which is required * barwidth
        // / max minus count * w.
        GfxUtil.drawRegionRotated(g, image, posx, posy, required * barwidth / max - i
                * w, h, 0, i * w + destx, desty);
    }

    /**
     * Draws the player's HP and MP bars, their values and the level.
     */
    public void drawHud(Graphics g, int alpha) {
        if(player.hidden) {
            return;
        }
        frame.draw(g, 7, 3, 3);
        drawProgressBar(g, bgImage, player.hp, player.maxHp2, 61, 0, 0, 36, 12);
        drawProgressBar(g, bgImage, player.mp, player.maxMp, 61, 6, 0, 36, 23);
        drawLabelValue(g, cursorImage, numberImages[0], player.hp, player.maxHp2, 36, 4, 4, 0, 0);
        drawLabelValue(g, cursorImage, numberImages[0], player.mp, player.maxMp, 36, 15, 4, 0, 0);
        drawNumber(g, barImages[0], player.level, 72, 32, 3, 2, 0);
        if(player.flashTimer > 0) {
            // The glyph height passed in is the strip width divided by 11 cells, so "/" is assumed
            // to be the eleventh glyph after 0 to 9. The text moves up 5 px per tick as flashTimer
            // falls from 10.
            final int fH = digitImage.getWidth() / 11;
            GfxUtil.drawImageText(
                g, digitImage, "/"
            + (player.flashMax), 5, 21 - (10 - player.flashTimer) * 5, fH, 0);
        }
        else if(player.flashTimer2 > 0) {
            final int fH = digitImage.getWidth() / 11;
            GfxUtil.drawImageText(
                g, digitImage, "/"
            + (player.guardTimer), 5, 21 - (40 - player.flashTimer2) * 5, fH, 0);
        }
    }

    /**
     * Draws the slot bar: each filled slot's icon and, when not loaded, its value, plus a button cell per slot.
     */
    public void drawInventory(Graphics g, int alpha) {
        int startX = 120;
        // The slot bar is moved vertically by fadeAlpha on top of the alpha argument.
        int startY = alpha + fadeAlpha;
        frame.draw(g, 8, startX, startY);
        int colWidth = 20;
        int xSpacing = colWidth;
        int res = 57;
        int offset = startX - res;
        int odd = startY - 6;
        int i = 0;
        int xOff = -3;
        for(; i < player.slotSkill.length; i++) {
            int val = player.slotSkill[i];
            // -1 marks an empty slot. Its button cell is still drawn.
            if(val > -1) {     
                GfxUtil.drawIconCell(g, player.slotImages[i], offset + i * xSpacing, odd, player.iconWidth, player.iconHeight, 0, true);
                
                if(!player.slotLoaded[i]) {             
                    drawNumber(g, cursorImage, (long)player.slotValue[i], offset + i * xSpacing + 9, odd + 8, 3, 0, 0);
                }             
            }
            // buttonImage has six cells, one per slot index, so more than six slots would read
            // past the strip.
            drawImageCell(g, buttonImage, offset + i * xSpacing + xOff, odd - 6, 6, i, 0);
        }
    }

    /**
     * Draws a p_width x p_height frame at (color, alpha) from p_x by p_y cells of p_img: corner at 0,
     * top edge at p_x, left edge at 2 * p_x and fill at 3 * p_x; the other sides are flipped copies.
     */
    public void drawMirroredFrame(Graphics g, Image p_img, int color, int alpha, int p_x, int p_y, int p_width, int p_height) {

        // cos and sin here are the counts of whole p_x-wide and p_y-tall interior cells. i and j
        // flag a leftover partial column or row. For p_width=50 and p_x=8: (50-16)/8=4 and
        // 4*8=32<34, so i=1 with a 2 px remainder.
        int cos = (p_width - 2 * p_x) / p_x;
        int sin = (p_height - 2 * p_y) / p_y;
        int i = 0;
        int j = 0;
        if(p_width < (2 * p_x)) {
            cos = 0;
        }
        else if(cos * p_x < p_width - (2 * p_x)) {
            i = 1;
        }
        if(p_height < (2 * p_y)) {
            sin = 0;
        }
        else if(sin * p_y < p_height - (2 * p_y)) {
            j = 1;
        }

        for(int i1 = 0; i1 < cos; i1++) {
            for(int j1 = 0; j1 < sin; j1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_x, p_y,
                        0, (i1 + 1) * p_x + color, (j1 + 1) * p_y + alpha);
            }
        }

        if(i != 0) {
            for(int k1 = 0; k1 < sin; k1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_width
                        - (2 * p_x) - cos * p_x, p_y, 0, (cos
                        + 1)
                        * p_x
                        + color, (k1 + 1) * p_y + alpha);
            }

            // The top and bottom edges use half the height when the frame is shorter than two
            // cells, so the two edges meet rather than overlap.
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                    - (2 * p_x) - cos * p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (cos + 1)
                    * p_x
                    + color, alpha);
            // Transform 1 is assumed to be a vertical flip of the top edge to form the bottom
            // edge. This is in line with the corner pieces, which use 0, 2, 1 and 3 for the four
            // corners.
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                    - (2 * p_x) - cos * p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 1, (cos + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }
        if(j != 0) {
            for(int l1 = 0; l1 < cos; l1++) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_x, p_height
                        - (2 * p_y) - sin * p_y, 0, (l1
                        + 1)
                        * p_x
                        + color, (sin + 1) * p_y + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_height - (2 * p_y) - sin * p_y, 0, color, (sin + 1)
                    * p_y + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_height - (2 * p_y) - sin * p_y, 2, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1), (sin + 1)
                    * p_y + alpha);
            if(i != 0) {
                GfxUtil.drawRegionRotated(g, p_img, 3 * p_x, 0, p_width
                        - (2 * p_x) - cos * p_x, p_height - (2 * p_y)
                        - sin
                        * p_y, 0, (cos + 1) * p_x + color, (sin + 1)
                        * p_y
                        + alpha);
            }
        }
        for(int i2 = 0; i2 < cos; i2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 1, (i2 + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }
        for(int j2 = 0; j2 < sin; j2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, color, (j2 + 1)
                    * p_y
                    + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x << 1, 0, p_width >> 1
                    > p_x
                    ? p_x
                    : p_width >> 1, p_y, 2, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1),
                    (j2 + 1) * p_y
                    + alpha);
        }

        // The corners are drawn last so that they cover the ends of the edges. Each is clamped to
        // half the frame size in each direction.
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 0, color,
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 2, p_width >> 1
                > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1), alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 1, color,
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 3,
                p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1), p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
    }

    /**
     * Draws a p_width x p_height frame at (color, alpha) from p_x by p_y cells of p_img: corners from
     * the cell at 0, every other piece from the cell at p_x.
     */
    public void drawTiledFrame(Graphics g, Image p_img, int color, int alpha, int p_x, int p_y, int p_width, int p_height) {

        // The layout is the same as in drawMirroredFrame. Only the cell sources differ, and edges
        // are not flipped apart from the corners and one left-right pair.
        int cos = (p_width - 2 * p_x) / p_x;
        int sin = (p_height - 2 * p_y) / p_y;
        int i = 0;
        int j = 0;
        if(p_width < (2 * p_x)) {
            cos = 0;
        }
        else if(cos * p_x < p_width - (2 * p_x)) {
            i = 1;
        }
        if(p_height < (2 * p_y)) {
            sin = 0;
        }
        else if(sin * p_y < p_height - (2 * p_y)) {
            j = 1;
        }

        for(int i1 = 0; i1 < cos; i1++) {
            for(int j1 = 0; j1 < sin; j1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_y, 0,
                        (i1 + 1)
                        * p_x
                        + color,
                        (j1 + 1) * p_y
                        + alpha);
            }
        }

        if(i != 0) {
            for(int k1 = 0; k1 < sin; k1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                        - cos * p_x, p_y, 0,
                        (cos + 1) * p_x + color, (k1 + 1)
                        * p_y
                        + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                    - cos
                    * p_x,
                    p_y, 0, (cos + 1) * p_x + color, alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width - (2 * p_x)
                    - cos
                    * p_x,
                    p_y, 0, (cos + 1) * p_x + color, p_height
                    - p_y + alpha);
        }
        if(j != 0) {
            for(int l1 = 0; l1 < cos; l1++) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                        - (2 * p_y)
                        - sin
                        * p_y, 0, (l1 + 1) * p_x + color, (sin + 1)
                        * p_y
                        + alpha);
            }

            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                    - (2 * p_y)
                    - sin * p_y, 0, color, (sin + 1) * p_y + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height
                    - (2 * p_y)
                    - sin * p_y, 2, p_width - p_x + color, (sin
                    + 1)
                    * p_y
                    + alpha);
            if(i != 0) {
                GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width
                        - (2 * p_x)
                        - cos
                        * p_x,
                        p_height - (2 * p_y) - sin * p_y, 0, (cos + 1)
                        * p_x
                        + color, (sin + 1) * p_y + alpha);
            }
        }
        for(int i2 = 0; i2 < cos; i2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, alpha);
            // Unlike the mirrored frame, the bottom edge uses transform 0. It is the same cell
            // drawn unflipped.
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_x, p_height >> 1 > p_y
                    ? p_y
                    : p_height >> 1, 0, (i2 + 1)
                    * p_x
                    + color, p_height >> 1 > p_y
                    ? alpha + p_height - p_y
                    : alpha
                    + (p_height >> 1));
        }

        for(int j2 = 0; j2 < sin; j2++) {
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width >> 1 > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, color, (j2 + 1)
                    * p_y
                    + alpha);
            GfxUtil.drawRegionRotated(g, p_img, p_x, 0, p_width >> 1 > p_x
                    ? p_x
                    : p_width >> 1, p_y, 0, p_width >> 1
                    > p_x
                    ? color + p_width - p_x
                    : color
                    + (p_width >> 1),
                    (j2 + 1) * p_y
                    + alpha);
        }

        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 0, color,
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 2, p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1),
                alpha);
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 1, color,
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
        GfxUtil.drawRegionRotated(g, p_img, 0, 0, p_width >> 1 > p_x
                ? p_x
                : p_width >> 1, p_height >> 1 > p_y
                ? p_y
                : p_height >> 1, 3, p_width >> 1 > p_x
                ? color + p_width - p_x
                : color
                + (p_width >> 1),
                p_height >> 1 > p_y
                ? alpha + p_height - p_y
                : alpha
                + (p_height >> 1));
    }
}

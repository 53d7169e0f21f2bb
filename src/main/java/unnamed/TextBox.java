package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wrapped text with colour markup: {@code <c=rrggbb,outline,mode>text</c>}, colours in hex, an
 * outline of -1 keeps the default (black) and mode is the drawOutlinedString mode; missing
 * fields keep the defaults and an unclosed tag runs to the end.
 * A box built with a pixel height scrolls when the text is taller; one built with a line count
 * shows that many lines per page and pages on a key press or advance().
 */
public class TextBox {

    /**
     * Number of update() calls the scroll pauses at the top and at the end.
     */
    private static final int HOLD = 20;

    public int scrollY;
    /** Visible height in pixels. */
    public int maxHeight;
    /** Paged: the last page was passed. Auto-scroll: the end has been reached. */
    public boolean finished;

    private Font font;
    private int width, lineHeight, pitch, pageLines, page, hold;
    private boolean auto;
    private Animation anim;
    private int animFrame;

    /** Visible text and, per character, text colour, outline colour and outline mode. */
    String plain;
    int[] colors, outlines;
    byte[] modes;
    /** Wrapped lines and the offset of each in plain. */
    String[] lines;
    int[] starts;

    /** Scrolling box; gap is the extra space between lines. */
    public TextBox(String text, int width, int height, int gap, int lineHeight, Font f) {
        this.width = width;
        this.maxHeight = height;
        this.lineHeight = lineHeight;
        this.pitch = lineHeight + gap;
        this.font = f;
        setText(text);
    }

    /**
     * Paged box: no line gap, so the pitch equals lineHeight; pageLines > 0 selects paged
     * behaviour everywhere.
     */
    public TextBox(String text, int width, int lines, Font f, int lineHeight) {
        this(text, width, lines * lineHeight, 0, lineHeight, f);
        pageLines = lines;
    }

    /** anim frame moreFrame is drawn at the bottom right while more pages follow. */
    public TextBox(String text, int width, int lines, Font f, int lineHeight, Animation anim, int moreFrame) {
        this(text, width, lines, f, lineHeight);
        this.anim = anim;
        this.animFrame = moreFrame;
    }

    public void setText(String text) {
        int n = text.length();
        StringBuffer sb = new StringBuffer();
        // Sized by the raw text, which is never shorter than plain because tags are dropped, so
        // indexing by sb.length() stays in range.
        colors = new int[n];
        outlines = new int[n];
        modes = new byte[n];
        int color = 0xFFFFFF, outline = 0;
        byte mode = 1;
        for (int i = 0, end; i < n; i++) {
            // A "<c=" with no '>' after it is kept as visible text.
            if (text.startsWith("<c=", i) && (end = text.indexOf('>', i)) > 0) {
                String[] p = GfxUtil.splitString(text.substring(i + 3, end), ',');
                // A bad number keeps the fields parsed before it; "<c=zz>" leaves the current
                // colour.
                try {
                    color = Integer.parseInt(p[0], 16);
                    // A missing outline or -1 both give 0.
                    outline = p.length > 1 ? Integer.parseInt(p[1], 16) : -1;
                    if (outline < 0) {
                        outline = 0;
                    }
                    if (p.length > 2) {
                        mode = Byte.parseByte(p[2]);
                    }
                } catch (NumberFormatException e) {
                }
                // The loop's i++ then steps past the '>'.
                i = end;
            } else if (text.startsWith("</c>", i)) {
                color = 0xFFFFFF;
                outline = 0;
                mode = 1;
                // With the loop's i++ this skips all four characters of "</c>".
                i += 3;
            } else {
                colors[sb.length()] = color;
                outlines[sb.length()] = outline;
                modes[sb.length()] = mode;
                sb.append(text.charAt(i));
            }
        }
        plain = sb.toString();
        lines = GfxUtil.wrapText(plain, width, font);
        starts = new int[lines.length];
        // The offsets assume each wrapped line is the next run of plain, with one '\n' between
        // lines consumed; "ab\ncd" gives starts 0 and 3.
        for (int i = 0, pos = 0; i < lines.length; i++) {
            starts[i] = pos;
            pos += lines[i].length();
            if (pos < plain.length() && plain.charAt(pos) == '\n') {
                pos++;
            }
        }
        scrollY = 0;
        page = 0;
        finished = false;
        // New text starts at the top with a full pause.
        hold = HOLD;
    }

    /** Height of the text (of one page when paged) in pixels. */
    public int getHeight() {
        int n = lines.length;
        // Paged: min(lines, pageLines) rows, e.g. 7 lines at 3 per page give 3 * pitch.
        if (pageLines > 0 && n > pageLines) {
            n = pageLines;
        }
        return n * pitch;
    }

    /** Width of the widest line. */
    public int getWidth() {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, font.stringWidth(lines[i]));
        }
        return w;
    }

    /** Makes the box scroll once to the end and then report finished, instead of looping. */
    public void enableAutoScroll() {
        auto = true;
    }

    public void advance() {
        // 7 lines at 3 per page: pages 0, 1, 2; on page 2, 9 >= 7 so it finishes.
        if ((page + 1) * pageLines < lines.length) {
            page++;
        } else {
            finished = true;
        }
    }

    /**
     * Paged: any pending key turns the page. Scrolling: moves one pixel per call, pausing at
     * both ends, and starts over (or stops, with auto-scroll) after the end.
     */
    public void update() {
        if (pageLines > 0) {
            if (Assets.hasPendingInput()) {
                Assets.resetKeys();
                advance();
            }
            return;
        }
        // Pixels the text overflows the box: 5 lines at pitch 12 in 40 px give 20.
        int end = lines.length * pitch - maxHeight;
        if (end <= 0 || finished) {
            return;
        }
        // The pause counts down first, so both ends hold HOLD calls before moving.
        if (hold > 0) {
            hold--;
        } else if (scrollY >= end) {
            if (auto) {
                finished = true;
            } else {
                scrollY = 0;
                hold = HOLD;
            }
        } else if (++scrollY >= end) {
            hold = HOLD;
        }
    }

    public void draw(Graphics g, int x, int y) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        int first = page * pageLines, top = y;
        if (pageLines == 0) {
            // Its own clip: callers draw clipped regions (GfxUtil.drawRegionRotated) just before.
            g.setClip(x - 1, y - 1, width + 2, maxHeight + 2);
            first = Math.max(0, scrollY / pitch);
            top = y - scrollY + first * pitch;
        }
        // Two extra lines cover the part-lines cut at the top and bottom.
        int count = pageLines > 0 ? pageLines : maxHeight / pitch + 2;
        g.setFont(font);
        for (int i = first; i < lines.length && i < first + count; i++) {
            // Centres the font's height within lineHeight.
            drawLine(g, i, x, top + (i - first) * pitch + ((lineHeight - font.getHeight()) >> 1));
        }
        if (anim != null && pageLines > 0 && (page + 1) * pageLines < lines.length
                && (GfxUtil.tickCount & 4) == 0) {
            anim.draw(g, animFrame, x + width, y + getHeight());
        }
        // Restores the caller's clip.
        g.setClip(cx, cy, cw, ch);
    }

    /** Draws line i run by run, each run of one style. */
    private void drawLine(Graphics g, int i, int x, int y) {
        int start = starts[i], end = start + lines[i].length();
        for (int j = start; j < end; ) {
            int k = j + 1;
            while (k < end && colors[k] == colors[j] && outlines[k] == outlines[j] && modes[k] == modes[j]) {
                k++;
            }
            // Each run's x is the width of the line's text before it.
            GfxUtil.drawOutlinedString(g, plain.substring(j, k), x + font.substringWidth(plain, start, j - start),
                    y, colors[j], outlines[j], modes[j]);
            j = k;
        }
    }
}

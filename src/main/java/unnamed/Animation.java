package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from a .n file: sheets, clip regions, composed frames and the sequences that
 * step through them. A frame part i draws images[frameIndices[i]], cut to clip frameDurations[i]
 * (a negative clip draws the whole image), turned by the Sprite transform flags[i], with its
 * top-left corner at (x + offsetsX[i], y + offsetsY[i]).
 */
public class Animation {

    public Image[] images;
    /** The sheets as loaded; releasing an animation drops them. */
    public Image[] owner;
    public Sequence[] sequences;
    public Frame[] frames;
    /** Tallest frame bounds, the sprite height used to place marks above it. */
    public int height;
    /** Clip regions, four shorts each: x, y, width, height. */
    short[] clips;

    /**
     * Reads the .n text at path; see README "Animations". images may be shorter than the file's
     * image count (the missing sheets stay null and are skipped when drawn). Returns null on error.
     */
    public static Animation load(String path, Image[] images) {
        try {
            InputStream is = Animation.class.getResourceAsStream(path);
            byte[] b = GfxUtil.readAllBytes(is);
            // All numbers of the file in order; '#' starts a comment, anything else separates.
            int[] v = new int[(b.length >> 1) + 1];
            int n = 0;
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '#') {
                    while (i < b.length && b[i] != '\n') {
                        i++;
                    }
                } else if (b[i] == '-' || (b[i] >= '0' && b[i] <= '9')) {
                    // A '-' with no digits after it reads as 0.
                    boolean negative = b[i] == '-';
                    if (negative) {
                        i++;
                    }
                    int x = 0;
                    while (i < b.length && b[i] >= '0' && b[i] <= '9') {
                        x = x * 10 + b[i++] - '0';
                    }
                    v[n++] = negative ? -x : x;
                    // Steps back onto the first non-digit so the loop's i++ looks at it; otherwise
                    // a '#' right after a number would go unseen.
                    i--;
                }
            }
            // One-element cursor into v, so readBox and readBoxes can advance it for the caller.
            int[] p = new int[1];
            Animation a = new Animation();
            // Header order: image count, clip count, frame count, sequence count; then clips,
            // frames, sequences.
            int count = v[p[0]++];
            // Grows the array keeping the given sheets at their indices; the added slots stay
            // null.
            if (images.length < count) {
                Image[] all = new Image[count];
                System.arraycopy(images, 0, all, 0, images.length);
                images = all;
            }
            a.images = a.owner = images;
            // Four shorts per clip, so 3 clips take 12 entries.
            a.clips = new short[v[p[0]++] << 2];
            a.frames = new Frame[v[p[0]++]];
            a.sequences = new Sequence[v[p[0]++]];
            for (int i = 0; i < a.clips.length; i++) {
                a.clips[i] = (short) v[p[0]++];
            }
            for (int i = 0; i < a.frames.length; i++) {
                // Per frame: part count, five numbers per part, the bounds box, then block and hit
                // boxes (a count, four numbers each).
                Frame f = a.frames[i] = new Frame((short) v[p[0]++]);
                for (int j = 0; j < f.length; j++) {
                    f.frameIndices[j] = (byte) v[p[0]++];
                    f.frameDurations[j] = (short) v[p[0]++];
                    f.flags[j] = (byte) v[p[0]++];
                    f.offsetsX[j] = (short) v[p[0]++];
                    f.offsetsY[j] = (short) v[p[0]++];
                }
                readBox(v, p, f.bounds);
                f.blockBoxes = readBoxes(v, p);
                f.hitBoxes = readBoxes(v, p);
                // height starts at 0, so it ends as the largest bounds height.
                if (f.bounds.height > a.height) {
                    a.height = f.bounds.height;
                }
            }
            for (int i = 0; i < a.sequences.length; i++) {
                // Per sequence: step count, then five numbers per step.
                Sequence t = a.sequences[i] = new Sequence((short) v[p[0]++]);
                for (int j = 0; j < t.size; j++) {
                    t.values[j] = (short) v[p[0]++];
                    t.counts[j] = (short) v[p[0]++];
                    t.keys[j] = (short) v[p[0]++];
                    t.usedFlags[j] = v[p[0]++] != 0;
                    t.dirtyFlags[j] = v[p[0]++] != 0;
                }
            }
            return a;
        } catch (Exception e) {
            System.out.println("loadAnimation Error :" + path);
            e.printStackTrace();
            return null;
        }
    }

    private static Hitbox[] readBoxes(int[] v, int[] p) {
        Hitbox[] boxes = new Hitbox[v[p[0]++]];
        for (int i = 0; i < boxes.length; i++) {
            readBox(v, p, boxes[i] = new Hitbox());
        }
        return boxes;
    }

    private static void readBox(int[] v, int[] p, Hitbox box) {
        box.x = v[p[0]++];
        box.y = v[p[0]++];
        box.width = v[p[0]++];
        box.height = v[p[0]++];
    }

    /**
     * Draws step tick of sequence seq; tick wraps with the sequence length, so a running counter
     * loops the sequence.
     */
    public void draw(Graphics g, int seq, int tick, int x, int y) {
        Sequence t = sequences[seq];
        if (t.size > 0) {
            // Java's % keeps the sign of tick, so a negative tick lands in -size+1..0; adding size
            // brings it into range (size 4, tick -5 gives -1, then 3).
            tick %= t.size;
            draw(g, frames[t.values[tick < 0 ? tick + t.size : tick]], x, y);
        }
    }

    public void draw(Graphics g, int frame, int x, int y) {
        draw(g, frames[frame], x, y);
    }

    public void draw(Graphics g, Frame f, int x, int y) {
        if (f == null || images == null) {
            return;
        }
        for (int i = 0; i < f.length; i++) {
            Image img = images[f.frameIndices[i]];
            if (img == null) {
                continue;
            }
            // Offset of the clip's first short: clip 2 starts at clips[8]. A negative clip stays
            // negative after the shift.
            int c = f.frameDurations[i] << 2;
            if (c < 0) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), f.flags[i],
                        x + f.offsetsX[i], y + f.offsetsY[i], Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(img, clips[c], clips[c + 1], clips[c + 2], clips[c + 3], f.flags[i],
                        x + f.offsetsX[i], y + f.offsetsY[i], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void draw(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}

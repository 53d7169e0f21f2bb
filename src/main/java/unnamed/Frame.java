/*
 * Animation sequence for one action. The constructor sizes its index, duration, flag and x/y
 * offset arrays to length entries and creates bounds. blockBoxes and hitBoxes are not created
 * here.
 */
package unnamed;

public class Frame
{
    public short length;
    public byte[] frameIndices;
    public short[] frameDurations;
    public byte[] flags;
    public short[] offsetsX;
    public short[] offsetsY;
    public Hitbox[] blockBoxes;
    public Hitbox[] hitBoxes;
    public Hitbox bounds;

    public Frame(final short length) {
        this.length = length;
        this.frameIndices = new byte[length];
        this.frameDurations = new short[length];
        this.flags = new byte[length];
        this.offsetsX = new short[length];
        this.offsetsY = new short[length];
        this.bounds = new Hitbox();
    }
}

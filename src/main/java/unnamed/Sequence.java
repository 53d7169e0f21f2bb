/*
 * Holds five parallel arrays of length size; index i in each describes the same slot.
 */
package unnamed;

public class Sequence {

    public short size;
    public short[] values, counts, keys;
    public boolean[] usedFlags, dirtyFlags;

    public Sequence(short size) {
        this.size = size;
        values = new short[size];
        counts = new short[size];

        keys = new short[size];
        usedFlags = new boolean[size];
        dirtyFlags = new boolean[size];


    }
}

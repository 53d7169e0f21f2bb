package unnamed;

import java.util.Vector;

/**
 * Something that offers a choice from a list and tracks which slot its selector is on.
 */
public interface Selectable {

    public Command pickFrom(
            final Vector choices, int handleID);

    public void setSlot(byte slot);

    /**
     * The ID of the slot that the selector is at.
     */
    public byte getSlot();
}

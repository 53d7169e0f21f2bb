package unnamed;

/**
 * A rectangle relative to an entity's position: a body, attack or bounding box of a frame.
 */
public class Hitbox {
    /**
     * An offset from the entity's posX, posY, which overlaps adds to it.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}

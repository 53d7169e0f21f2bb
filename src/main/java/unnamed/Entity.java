package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Any object on the map. posX/posY is the top-left corner of its body box (width by height);
 * frames are drawn and their boxes placed relative to that point.
 */
public class Entity {

    /** 0 hero, 1 blocking scenery, 2-8 map objects, 9/10 monsters, 11 effects, 12 chests, 13 drops. */
    public byte kind;
    public int id;
    public int sortId;
    public int posX, posY;
    public int width, height;
    public int homeX, homeY;
    /** Facing: 0 up, 1 down, 2 left, 3 right. */
    public byte direction;
    public byte prevDirection;
    public byte actionType;
    /** 0 steerable (idle, walking), 1 busy in another action. */
    public byte moveState;
    public int velX, velY;
    public Animation animation;
    public Sequence sequence;
    public Frame frame;
    public int currentFrame;
    /** While animating, sequence animCode plays instead of the action's. */
    public boolean animating;
    /**
     * Taken modulo the sequence count in applyFrame.
     */
    public int animCode;
    /** A scripted animation holds its last frame instead of starting over. */
    public boolean visible;
    public boolean locked;
    public boolean active;
    public boolean remove;
    public boolean finished;
    public boolean hidden;
    public boolean frozen;
    public boolean disabled;
    public boolean inContact;
    public boolean inBattle;
    /** Map tiles block it. */
    public boolean collidable = true;
    public int weight;
    /** Foot line below posY, the draw-order key. */
    public int footOffset;
    /** Positive for objects that wander on their own. */
    public int lifetime;
    public int statusIcon = -1;
    public int statusTimer;
    public int tag;
    public String script, message, textC;
    public byte mode;
    public int power;
    public boolean timed;
    public int lifeTime, lifeCounter;
    public Image image;
    public int frameDuration, frameOffset;

    /**
     * Loads /action/name.n with the sheets /action/imageNames[i].p.
     */
    public static Animation loadAnimation(String name, String[] imageNames) {
        Image[] images = new Image[imageNames.length];
        for (int i = 0; i < images.length; i++) {
            images[i] = GfxUtil.loadPackedImage("/action/" + imageNames[i] + ".p");
        }
        return Animation.load("/action/" + name + ".n", images);
    }

    /**
     * Takes sprite spriteId (/action/spriteId.n with sheet spriteId.p) and a body box of width by
     * height, whose bottom edge is the foot line.
     */
    public void setFrameData(int spriteId, int width, int height) {
        String name = String.valueOf(spriteId);
        // The sheet shares the sprite's name, so there is one image name.
        animation = loadAnimation(name, new String[]{name});
        this.width = width;
        this.height = height;
        // The foot line is the bottom edge of the body box.
        footOffset = height;
    }

    public void update() {
        stepInPlace();
    }

    /**
     * Advances the sequence one step without moving. At its end a scripted animation with
     * visible set keeps its last frame; anything else starts over.
     */
    public void stepInPlace() {
        // locked holds the current step; a null sequence means applyFrame never ran with an
        // animation.
        if (locked || sequence == null) {
            return;
        }
        // With 4 steps: 0, 1, 2, 3, then back to 0, or held at 3 by a scripted animation with
        // visible set.
        if (currentFrame < sequence.size - 1) {
            currentFrame++;
        } else if (!animating || !visible) {
            currentFrame = 0;
        }
        // Picks the sequence again, so a change of action or direction shows on this step.
        applyFrame();
    }

    /**
     * Picks the sequence (animCode while animating, else action*4+direction below action 10 and
     * 30+action from 10) and shows its current step: frame and per-step velocity.
     */
    public void applyFrame() {
        if (animation == null) {
            return;
        }
        // Action 2 facing left (2) gives sequence 10; actions 0..9 use 0..39, and action 12 gives
        // 42.
        int s = animating ? animCode : actionType < 10 ? (actionType << 2) + direction : 30 + actionType;
        // Indices past the count wrap: with 30 sequences, 42 becomes 12.
        sequence = animation.sequences[s % animation.sequences.length];
        // The new sequence may be shorter than the one the step was counted in.
        if (currentFrame >= sequence.size) {
            currentFrame = 0;
        }
        frame = animation.frames[sequence.values[currentFrame]];
        // Per-step motion from counts and keys; moveByVelocity applies it.
        velX = sequence.counts[currentFrame];
        velY = sequence.keys[currentFrame];
    }

    public void render(Graphics g, int cameraX, int cameraY, int offsetX, int offsetY) {
        if (animation != null && frame != null) {
            animation.draw(g, frame, posX - cameraX + offsetX, posY - cameraY + offsetY);
        }
    }

    /**
     * Repeating the current action keeps its frame counter.
     */
    public void setAction(byte action) {
        // Returning here keeps currentFrame; a new action starts at step 0.
        if (actionType == action) {
            return;
        }
        actionType = action;
        currentFrame = 0;
        // Only actions 0 and 1 leave the entity steerable.
        moveState = (byte) (action == 0 || action == 1 ? 0 : 1);
        applyFrame();
    }

    public void setDirection(byte direction) {
        // Recorded even when the direction does not change.
        prevDirection = this.direction;
        this.direction = direction;
        applyFrame();
    }

    public void resetState() {
        currentFrame = 0;
        actionType = 0;
        moveState = 0;
        applyFrame();
    }

    public void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    public void moveByVelocity() {
        posX += velX;
        posY += velY;
    }

    public boolean atHome() {
        return posX == homeX && posY == homeY;
    }

    /**
     * True if the rectangle touches the current frame's bounds or the body box (edges count).
     */
    public boolean overlaps(int x, int y, int width, int height) {
        // && binds tighter than ||, so the body box is still tested when frame is null.
        return frame != null && GfxUtil.rectsOverlap(posX + frame.bounds.x, posY + frame.bounds.y,
                frame.bounds.width, frame.bounds.height, x, y, width, height)
                || GfxUtil.rectsOverlap(posX, posY, this.width, this.height, x, y, width, height);
    }

    public void releaseResources() {
        if (animation != null) {
            animation.owner = null;
            animation = null;
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map object that is no actor: an NPC or prop of a sprite sort, a wanderer, a chest, or a drop
 * (kind 13) carrying an item. direction doubles as its state: a wanderer's heading, a chest's
 * open state (1 closed, 2 opening), a drop's scatter mode.
 */
public class Pickup extends Entity {

    /** Script name during which a wanderer stands still. */
    public String key;
    /** A drop's remaining ticks; it blinks below 60 and is gone at 0. */
    public int timer;
    public byte icon;
    public Object item;
    /** The direction it was placed with, turned back to after talking. */
    public byte facing;

    /**
     * An object of sort type; its attributes may give script, key and move (positive: it
     * wanders).
     */
    public Pickup(int id, ItemType type, int x, int y) {
        this.id = id;
        kind = type.kind;
        sortId = type.id;
        // Home starts at the placement point.
        homeX = posX = x;
        homeY = posY = y;
        active = true;
        // Sets spriteId, frameCount and frameSize on the shared type just before setFrameData
        // reads them.
        type.readAttributes();
        setFrameData(type.spriteId, type.frameCount, type.frameSize);
        script = type.attribute("script");
        key = type.attribute("key");
        lifetime = type.number("move", 0);
        // Shows action 0 in the current direction.
        resetState();
    }

    /**
     * A drop of kind with the given item and icon, body width by height, lasting timer ticks.
     */
    public Pickup(int id, byte kind, byte icon, int x, int y, byte width, byte height, int timer,
            byte mode, Object item) {
        this.id = id;
        this.kind = kind;
        this.icon = icon;
        homeX = posX = x;
        homeY = posY = y;
        this.width = width;
        this.height = height;
        footOffset = height;
        this.timer = timer;
        this.item = item;
        active = true;
        // Drops load no animation, so applyFrame returns early and only direction changes.
        setMode(mode);
    }

    public void update() {
        super.update();
        // A timer of 0 never runs out; a timer of 1 removes the drop on its first update.
        if (kind == 13 && timer > 0 && --timer == 0) {
            remove = true;
        }
    }

    public void render(Graphics g, int cameraX, int cameraY, int offsetX, int offsetY) {
        if (kind != 13) {
            super.render(g, cameraX, cameraY, offsetX, offsetY);
            return;
        }
        // Centres the 14-pixel icon in the body box ('-' binds before '>>'): width 20 puts it 3
        // pixels in.
        int x = posX - cameraX + offsetX + (width - 14 >> 1);
        int y = posY - cameraY + offsetY + (height - 14 >> 1);
        // Icon strips of drops: items, equipment; a negative icon draws the gold picture.
        if (icon < 0) {
            g.drawImage(Assets.loadImage("/pic/gold.p"), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Icons are 14-pixel cells in a row: icon 3 starts at x 42. ItemStack items use the
            // item strip, anything else the equipment strip.
            g.drawRegion(Assets.loadImage(item instanceof ItemStack ? "/pic/wupin.p" : "/pic/zhuangbei.p"),
                    icon * 14, 0, 14, 14, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 1 walks, 0 stands.
     */
    public void setFacing(byte walk) {
        setAction(walk);
    }

    /**
     * Turns to state (direction) mode and starts its sequence over.
     */
    public void setMode(byte mode) {
        currentFrame = 0;
        // Reset first so setDirection shows step 0 of the new sequence.
        setDirection(mode);
    }

    /**
     * A wanderer back home or blocked takes x, y as home and turns round.
     */
    public void setHome(int x, int y) {
        homeX = x;
        homeY = y;
        // ^1 swaps 0 and 1 (up, down) and 2 and 3 (left, right).
        setDirection((byte) (direction ^ 1));
    }

    public void setSlot(byte direction) {
        facing = direction;
    }
}

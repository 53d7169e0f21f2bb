package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable,Selectable {
    public static GameCanvas instance;
    private byte state;
    private byte returnState;
    private Animation cursorSprite;
    private byte effectMode;
    private byte angleStep;
    private byte effectLevel;
    int ax2;
    int ay2;
    int arrowY;
    private Image bgImage;
    private Image overlayImage;
    static String COVER_MID="/cover.mid";
    byte volume = 50;
    public Dialog dialog;
    public int cameraX;
    public int cameraY;
    private String dialogQueue;
    private byte sceneMode;
    private int frameTimer;
    private int animFrame;
    private int latestEvt;
    private boolean busy;
    private int stepCount;
    public boolean isPaused;
    private byte envId;
    private TextBox dlgText = null;
    private Vector dialogQ = new Vector();
    private Vector dialogEnv = new Vector();
    private Vector dialogKind = new Vector();
    long dialogLast = 0L;

    long dialogDelay = 0L;
    private final int panelWidth = 126;
    private boolean toggled;
    private int selectedRow;
    private int frameCounter;
    private byte menuIndex;
    private boolean paletteActive;
    private TextBox palette;
    byte cursorSlot;

    private Vector actors2 = new Vector(100, 20);
    private Vector activeObjects = new Vector(10, 5);
    public Vector enemies = new Vector(20, 10);
    public Vector bullets = new Vector(5, 1);
    public Vector chestList = new Vector(5, 1);
    public Vector drops = new Vector(20, 5);
    public Vector bulletList = new Vector(10, 2);
    public Hero hero;
    public boolean heroAlive;
    boolean actionTaken;
    private boolean actionHeld;
    public boolean flagB;
    private boolean actionBlocked;
    private boolean needsRedraw;
    Vector pendingLog;
    public static final String[] colorCodes = {"ffffff", "d7143b", "4eb2ff", "7DCE08", "ff6c00", "d70369"};
    public boolean refreshNeeded;
    public static String[] attributeNames = {"生命", "魔法", "体力", "力量", "智慧",
            "敏捷", "命中", "暴击", "闪躲"};
    public static int cellSize = 50;

    private void updateSprites() {
    // activeObjects is rebuilt every frame from what is currently in view.
    activeObjects.removeAllElements();

    // The index only advances when the current element stays; after removeElementAt the next
    // element has shifted into slot i.
    for (int i = 0; i < actors2.size(); ) {
        Entity entity = (Entity) actors2.elementAt(i);
        if (entity == null) {
            i++;
            continue;
        }
        if (entity.remove) {
            actors2.removeElementAt(i);
            continue;
        }
        entity.update();
        if (entity.frozen) {
            i++;
            continue;
        }
        if (entity.lifetime > 0) {
            if (entity instanceof Pickup) {
                entity.update();
                if (entity.atHome() || !moveByOwnOffset(entity)) {
                    ((Pickup) entity).setHome(entity.homeX, entity.homeY);
                }
            }
        } else if (entity.inView(this.cameraX, this.cameraY, 240, 320)) {
            // Only in-view entities are sorted into the per-frame lists used by updateMonsters.
            this.activeObjects.addElement(entity);
            if (entity.lifetime > 0) {
                this.bullets.addElement(entity);
            } else if (entity.kind == 12) {
                this.chestList.addElement(entity);
            }
        }
        i++;
    }
}


    /**
     * The hero strikes first; the enemy answers only if it survived.
     */
    private void bindToPlayer(BattleActor actor) {
        hero.autoAttack(actor);
        if (!actor.dead) {
            actor.onAttacked(hero);
        }
    }

    private boolean tryAttackNearest(Effect effect) {
        // Effects owned by kind 0 hit the first overlapping enemy only; any other owner can only
        // hit the hero. Non-piercing effects are flagged for removal on hit.
        if (effect.owner.kind == 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                BattleActor actor = (BattleActor) this.enemies.elementAt(i);
                if (effect.hits(actor)) {
                    effect.onHit(actor);
                    if (!effect.piercing) {
                        effect.remove = true;
                    }
                    return true;
                }
            }
        } else if (effect.hits((BattleActor) hero)) {
            effect.onHit(hero);
            if (!effect.piercing) {
                effect.remove = true;
            }
            return true;
        }
        return false;
    }

    private boolean tryAttackNearestAlt(Effect effect) {
        if (effect.owner.kind == 0) {
            for (int i = 0; i < this.enemies.size(); i++) {
                BattleActor actor = (BattleActor) this.enemies.elementAt(i);
                if (effect.hits(actor)) {
                    effect.onHit(actor);
                    if (!effect.piercing) {
                        effect.remove = true;
                    }
                    return true;
                }
            }
        } else if (effect.hits((BattleActor) hero)) {
            effect.onHit(hero);
            if (!effect.piercing) {
                effect.remove = true;
            }
            return true;
        }
        return false;
    }

    /**
     * A kind-10 actor also unpauses the game. Loot and experience are given before any message, so
     * they are granted even when a message interrupts.
     */
    void beginEncounter(BattleActor actor) {
        if (actor.kind == 10) {
            isPaused = false;
        }
        dropItems(actor);
        hero.addExp(actor.rollAttack());
        if (actor.message != null) {
            hero.resetBuffs();
            this.flagB = false;
            showMessage(actor.message, false);
        } else {
            actor.setAction((byte) 4);
            checkTaskEvents(actor);
        }
    }

    private void updatePlayer() {
        if (hero.frozen) {
            return;
        }
        hero.update();
        if (heroAlive && sceneMode == 0 && !actionBlocked && actionHeld) {
            hero.requestHurt();
        }
    }

    void updateEffect() {
        if (paletteActive && palette != null) {
            palette.update();
        }
    }

    void updateTimedEvents() {
        if (dlgText != null) {
            dlgText.update();
        }
        if (dialogLast > 0L) {
            // Each tick adds cellSize (50) to the elapsed count, so a display time of 2000 lasts
            // 40 ticks.
            dialogDelay += cellSize;
            if (dialogDelay >= dialogLast) {
                dlgText = null;
                dialogDelay = 0L;
                // With the queue empty the canvas returns to the state saved in returnState and
                // asks for a full redraw.
                if (dialogQ.isEmpty()) {
                    dialogLast = 0L;
                    state = returnState;
                    refreshNeeded = true;
                } else {
                    // Advance to the next queued text, its environment and its display time
                    this.dlgText = (TextBox) this.dialogQ.firstElement();
                    this.dialogQ.removeElementAt(0);
                    // dialogQ, dialogEnv and dialogKind are parallel queues and must always be
                    // pushed and popped together, or texts get the wrong environment and duration.
                    this.envId = ((Byte) this.dialogEnv.firstElement()).byteValue();
                    this.dialogEnv.removeElementAt(0);
                    this.dialogLast = (int) (((Integer) this.dialogKind.firstElement()).intValue());
                    this.dialogKind.removeElementAt(0);
                }
            }
        }
    }

    void updateMonsters() {
        for (int i = 0; i < this.bullets.size(); i++) {
            Pickup pickup = (Pickup) this.bullets.elementAt(i);
            // Movers wander unless they carry the current dialogQueue key during a non-zero scene
            // mode.
            if (pickup.key == null || !pickup.key.equals(this.dialogQueue) || sceneMode == 0) {
                if (moveByOwnOffset(pickup)) {
                    pickup.advance();
                } else if (GfxUtil.randomInRange(0, 100) < 80) {
                    // When blocked, 80% of the time the direction flips to its pair (0 and 1, 2
                    // and 3), otherwise facing and mode are re-rolled.
                    pickup.direction = (byte) ((pickup.direction % 2 == 0) ? (pickup.direction + 1) : (pickup.direction - 1));
                } else {
                    if (GfxUtil.randomInRange(0, 100) < 80) {
                        pickup.setFacing((byte) 1);
                    } else {
                        pickup.setFacing((byte) 0);
                    }
                    pickup.setMode((byte) GfxUtil.randomInRange(0, 4));
                }
            }
        }
        for (int i = 0; i < this.chestList.size(); i++) {
            Pickup pickup = (Pickup) this.chestList.elementAt(i);
            if (pickup.direction == 1) {
                int bx = pickup.x + pickup.anim.bounds.x;
                int by = pickup.y + pickup.anim.bounds.y;
                int bw = pickup.anim.bounds.width;
                int bh = pickup.anim.bounds.height;
                // The hero's box is grown by 10 pixels on every side, so a chest in state 1 opens
                // slightly before contact.
                if (GfxUtil.rectsOverlap(this.hero.x + this.hero.anim.bounds.x - 10, this.hero.y + this.hero.anim.bounds.y - 10, this.hero.anim.bounds.width + 20, this.hero.anim.bounds.height + 20, bx, by, bw, bh)) {
                    pickup.setMode((byte) 2);
                    pickup.timer = 0;
                }
            }
        }
    }

    private void updateTileLoading() {
        if (sceneMode == 0) {
            int tileX = (hero.x + (hero.width >> 1)) / dialog.tileWidth;
            int tileY = (hero.y + (hero.height >> 1)) / dialog.tileHeight;
            // The map script is looked up only when the hero's centre enters a new tile, so each
            // tile's script fires once per entry.
            if (tileX != selectedRow || tileY != frameCounter) {
                selectedRow = tileX;
                frameCounter = tileY;
                String script = getMapScript(tileX, tileY);
                if (script != null) {
                    showMessage(script, false);
                }
            }
        }
    }

    private void updateEntities() {
        // When the full move fails while the action key is held and the hero is walking, the hero
        // is nudged 6 pixels sideways toward the more open side so corners can be slid past.
        if (!moveActor(hero, 12, 6) && actionTaken && hero.moving == 1) {
            int step = 6;
            if (!canMoveTo(hero, hero.velX, hero.velY)) {
                int blocked = computeBlockedDirection();
                switch (hero.direction) {
                    case 0:
                    case 1:
                        // Facing 0 or 1 slides along x, facing 2 or 3 along y; a returned 0 gives
                        // a zero offset, which isPathClear is asked about and any move is zero.
                        if (isPathClear(hero, step * blocked, 0)) {
                            hero.moveBy(step * blocked, 0);
                        }
                        break;
                    case 2:
                    case 3:
                        if (isPathClear(hero, 0, step * blocked)) {
                            hero.moveBy(0, step * blocked);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        updateCamera();
        if (sceneMode == 0 && this.hero != null) {
            // Flags a redraw when the hero's feet are below 280 pixels in the 320-pixel view.
            if (this.hero.y + this.hero.sprite.frameHeight - this.cameraY > 280) {
                this.needsRedraw = true;
            } else {
                this.needsRedraw = false;
            }
        }
        int size = this.enemies.size();
        for (int i = 0; i < size; i++) {
            BattleActor actor = (BattleActor) this.enemies.elementAt(i);
            if (!actor.isDead() && !this.hero.frozen) {
                if (!actor.marked) {
                    actor.markIfNear(this.hero.x + (this.hero.width >> 1), this.hero.y + (this.hero.height >> 1));
                } else {
                    // Marked enemies bind and try their hit only once per tick change, but move
                    // toward the target every frame.
                    if (GfxUtil.hasTickChanged()) {
                        bindToPlayer(actor);
                        actor.tryHitTarget(this.hero);
                    }
                    actor.attackTarget();
                }
            }
        }
        int size1 = this.drops.size();
        for (int i = 0; i < size1; i++) {
            Effect effect = (Effect) ((Entity) this.drops.elementAt(i));
            // An effect that hit something this frame is not moved; a following effect that cannot
            // move is removed.
            if (!tryAttackNearest(effect)) {
                if (effect.followsOwner) {
                    if (!moveActor(effect, 12, 6)) {
                        effect.remove = true;
                    }
                } else {
                    effect.advance();
                }
            }
        }
        for (int i = 0; i < this.bulletList.size(); i++) {
            Effect effect = (Effect) this.bulletList.elementAt(i);
            if (!tryAttackNearestAlt(effect)) {
                effect.moveBy(effect.speedX, effect.speedY);
                effect.update();
            }
        }
    }

    // Weighs the walkable tiles on both sides of the hero's heading; returns the side to slide toward, or 0
    private int computeBlockedDirection() {
        // Centre-of-body tile: the hero's midpoint divided by tile size, e.g. x=100, width=24,
        // tileWidth=16 gives tile 7.
        int tileX = (this.hero.x + this.hero.width / 2) / this.dialog.tileWidth;
        int tileY = (this.hero.y + this.hero.height / 2) / this.dialog.tileHeight;
        int e = 0;
        int f = 0;
        // Each side's offsets are weighted by directionBits (8,4,2,1), so the nearest offset
        // counts most; off-map or blocked tiles add nothing.
        for (int i = 0; i < directionOffsets[this.hero.direction][0].length; i++) {
            int nx = tileX + directionOffsets[this.hero.direction][0][i][0];
            int ny = tileY + directionOffsets[this.hero.direction][0][i][1];
            if (!(nx < 0 || ny < 0 || nx >= this.dialog.cols || ny >= this.dialog.rows || !this.dialog.isWalkable(nx, ny))) {
                e += directionBits[i];
            }
        }
        for (int i = 0; i < directionOffsets[this.hero.direction][1].length; i++) {
            int nx = tileX + directionOffsets[this.hero.direction][1][i][0];
            int ny = tileY + directionOffsets[this.hero.direction][1][i][1];
            if (!(nx < 0 || ny < 0 || nx >= this.dialog.cols || ny >= this.dialog.rows || !this.dialog.isWalkable(nx, ny))) {
                f += directionBits[i];
            }
        }
        // A side needs a weight of at least 11 to count as open, e.g. 8+2+1 or 8+4; with both
        // sides below that there is no slide.
        if (e < 11 && f < 11) {
            return 0;
        }
        // On a tie the first side wins, so the slide goes toward -1.
        if (e >= f) {
            return -1;
        }
        return 1;
    }

    void useItem(ItemStack item) {
        // Zero durability plus the timestamp start the item's timed effect, tracked through
        // pendingLog.
        item.durability = 0;
        item.timestamp = System.currentTimeMillis();
        // The first matching unloaded quick slot gets its icon refreshed; only one slot is
        // touched.
        for (int i = 0; i < hero.slotSkill.length; i++) {
            if (hero.slotSkill[i] == item.itemType.id && !hero.slotLoaded[i]) {
                byte tier = item.itemType.tier;
                hero.cropIcon(hero.itemIcon, hero.slotImages, i, tier);
                hero.clearSlot(i);
                break;
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("龙延");
        switch (item.itemType.colorCode) {
            case 0: {
                buffer.append(new StringBuffer().append("吃下了").append(item.itemType.name).append(",").toString());
                // Healing is a percentage of the maximum, e.g. weight 30 with maxHp2 200 heals 60;
                // on overflow the reported amount is cut to what was really restored.
                int heal = item.itemType.weight * hero.maxHp2 / 100;
                hero.hp += heal;
                if (hero.hp > hero.maxHp2) {
                    heal = (short) (hero.maxHp2 - (hero.hp - heal));
                    hero.hp = hero.maxHp2;
                }
                if (heal > 0) {
                    buffer.append(attributeNames[0]);
                    buffer.append(new StringBuffer().append("恢复了").append(heal).toString());
                }
                break;
            }
            case 1: {
                buffer.append(new StringBuffer().append("喝下了").append(item.itemType.name).append(",").toString());
                int heal = item.itemType.rarity * hero.maxMp / 100;
                hero.mp += heal;
                if (hero.mp > hero.maxMp) {
                    heal = (short) (hero.maxMp - (hero.mp - heal));
                    hero.mp = hero.maxMp;
                }
                if (heal > 0) {
                    buffer.append(attributeNames[1]);
                    buffer.append(new StringBuffer().append("恢复了").append(heal).toString());
                }
                break;
            }
            case 2: {
                buffer.append(new StringBuffer().append("使用了").append(item.itemType.name).append(",").toString());
                int hpHeal = item.itemType.weight * hero.maxHp2 / 100;
                hero.hp += hpHeal;
                if (hero.hp > hero.maxHp2) {
                    hpHeal = (short) (hero.maxHp2 - (hero.hp - hpHeal));
                    hero.hp = hero.maxHp2;
                }
                int mpHeal = item.itemType.rarity * hero.maxMp / 100;
                hero.mp += mpHeal;
                if (hero.mp > hero.maxMp) {
                    mpHeal = (short) (hero.maxMp - (hero.mp - mpHeal));
                    hero.mp = hero.maxMp;
                }
                if (hpHeal > 0) {
                    buffer.append(attributeNames[0]);
                    buffer.append(new StringBuffer().append("恢复了").append(hpHeal).toString());
                }
                if (mpHeal > 0) {
                    buffer.append(attributeNames[1]);
                    buffer.append(new StringBuffer().append("恢复了").append(mpHeal).toString());
                }
                break;
            }
            default:
                break;
        }
        showLine(buffer.toString());
        pendingLog.addElement(item);
    }

    void useQuickSlot(int slot) {
        // A negative slot id other than -1 does nothing; -1 tells the player the slot is unset.
        if (hero.slotSkill[slot] < 0) {
            if (hero.slotSkill[slot] == -1) {
                addMessage(new StringBuffer().append("<c=").append(colorCodes[0]).append(",-1>没有进行对应的快捷设置").toString());
                return;
            }
        } else {
            // Slots still cooling down are ignored.
            if (hero.slotCooldown[slot] < hero.slotMaxCooldown[slot]) {
                return;
            }
            if (hero.slotLoaded[slot]) {
                hero.useSlot(slot);
            } else {
                consumeSlotItem(slot);
            }
        }
    }

    void consumeSlotItem(int slot) {
        for (int i = 0; i < hero.inventory.items.size(); i++) {
            Object entry = hero.inventory.items.elementAt(i);
            if (entry instanceof ItemStack) {
                ItemStack item = (ItemStack) entry;
                if (item.itemType.id == hero.slotSkill[slot]) {
                    useItem(item);
                    hero.inventory.removeItem(item, 1);
                    // The slot count drops with each use and the slot is cleared when it reaches
                    // zero.
                    hero.slotValue[slot]--;
                    if (hero.slotValue[slot] == 0) {
                        clearSlot(slot);
                    }
                    return;
                }
            }
        }
    }

    void clearSlot(int slot) {
        hero.slotSkill[slot] = -1;
        hero.slotValue[slot] = 0;
    }

    void setSlotCount(ItemStack item, short skipIndex) {
        // The slot shows the total count over all stacks of that item; skipIndex keeps one stack
        // from being counted twice.
        hero.slotValue[cursorSlot] = item.count;
        for (int i = 0; i < hero.inventory.items.size(); i++) {
            Object entry = hero.inventory.items.elementAt(i);
            if (entry instanceof ItemStack && ((ItemStack) entry).itemType.id == item.itemType.id && i != skipIndex) {
                hero.slotValue[cursorSlot] += ((ItemStack) entry).count;
            }
        }
    }

    void updateSlotCount(ItemDef def, int amount, boolean add) {
        int index = 0;
        while (index < hero.slotValue.length) {
            // Only the first unloaded slot holding this item is updated; the loop then stops.
            if (hero.slotLoaded[index] || hero.slotSkill[index] != def.id) {
                index++;
                continue;
            }
            if (add) {
                hero.slotValue[index] += amount;
            } else {
                hero.slotValue[index] -= amount;
                if (hero.slotValue[index] <= 0) {
                    hero.slotValue[index] = 0;
                    clearSlot(index);
                    // Refill the emptied slot with another item of the same kind, if one is carried
                    byte newId = -1;
                    int foundIndex = -1;
                    for (int k = 0; k < hero.inventory.items.size(); k++) {
                        Object entry = hero.inventory.items.elementAt(k);
                        // A replacement is any carried stack of the same colour code, and its
                        // count is summed over all stacks of that id.
                        if (entry instanceof ItemStack && ((ItemStack) entry).itemType.colorCode == def.colorCode) {
                            newId = ((ItemStack) entry).itemType.id;
                            foundIndex = k;
                            hero.slotSkill[index] = newId;
                            hero.slotValue[index] = ((ItemStack) entry).count;
                            hero.cropIcon(hero.itemIcon, hero.slotImages, index, ((ItemStack) entry).itemType.tier);
                            hero.clearSlot(index);
                            break;
                        }
                    }
                    if (newId >= 0) {
                        for (int j = 0; j < hero.inventory.items.size(); j++) {
                            Object entry = hero.inventory.items.elementAt(j);
                            if (entry instanceof ItemStack && ((ItemStack) entry).itemType.id == newId && j != foundIndex) {
                                hero.slotValue[index] += ((ItemStack) entry).count;
                            }
                        }
                    }
                    return;
                }
            }
            break;
        }
    }

    private void autoUseItems() {
        if (hero.isDead()) {
            return;
        }
        int c = -1;
        // volume is the auto-use threshold in percent: at 50 and maxHp2 200, items are used below
        // 100 hp.
        if (hero.hp < volume * hero.maxHp2 / 100) {
            ItemStack candidate = null;
            int found = 0;
            for (int i = 0; i < hero.inventory.items.size(); ) {
                Object entry = hero.inventory.items.elementAt(i);
                if (entry instanceof ItemStack) {
                    ItemStack stack = (ItemStack) entry;
                    // Single-stat items of the right colour are preferred; a colour-2 item
                    // restoring both is used only if none is found, and the last one seen is
                    // taken.
                    if (stack.itemType.colorCode == 0) {
                        found = 1;
                        for (int k = 0; k < hero.slotSkill.length; k++) {
                            if (stack.itemType.id == hero.slotSkill[k] && !hero.slotLoaded[k]) {
                                c = k;
                                hero.slotValue[c]--;
                                if (hero.slotValue[c] == 0) {
                                    clearSlot(c);
                                }
                                break;
                            }
                        }
                        useItem(stack);
                        hero.inventory.removeItem(stack, 1);
                        break;
                    } else if (stack.itemType.colorCode == 2) {
                        candidate = stack;
                    }
                }
                i++;
            }
            if (found == 0 && candidate != null) {
                for (int i = 0; i < hero.slotSkill.length; i++) {
                    if (candidate.itemType.id == hero.slotSkill[i] && !hero.slotLoaded[i]) {
                        c = i;
                        hero.slotValue[c]--;
                        if (hero.slotValue[c] == 0) {
                            clearSlot(c);
                        }
                        break;
                    }
                }
                useItem(candidate);
                hero.inventory.removeItem(candidate, 1);
            }
        }
        if (hero.mp < volume * hero.maxMp / 100) {
            ItemStack candidate = null;
            int found = 0;
            for (int i = 0; i < hero.inventory.items.size(); ) {
                Object entry = hero.inventory.items.elementAt(i);
                if (entry instanceof ItemStack) {
                    ItemStack stack = (ItemStack) entry;
                    if (stack.itemType.colorCode == 1) {
                        found = 1;
                        for (int k = 0; k < hero.slotSkill.length; k++) {
                            if (stack.itemType.id == hero.slotSkill[k] && !hero.slotLoaded[k]) {
                                c = k;
                                hero.slotValue[c]--;
                                if (hero.slotValue[c] == 0) {
                                    clearSlot(c);
                                }
                                break;
                            }
                        }
                        useItem(stack);
                        hero.inventory.removeItem(stack, 1);
                        break;
                    } else if (stack.itemType.colorCode == 2) {
                        candidate = stack;
                    }
                }
                i++;
            }
            if (found == 0 && candidate != null) {
                for (int i = 0; i < hero.slotSkill.length; i++) {
                    if (candidate.itemType.id == hero.slotSkill[i] && !hero.slotLoaded[i]) {
                        c = i;
                        hero.slotValue[c]--;
                        if (hero.slotValue[c] == 0) {
                            clearSlot(c);
                        }
                        break;
                    }
                }
                useItem(candidate);
                hero.inventory.removeItem(candidate, 1);
            }
        }
    }

    void updateItemCooldowns() {
        if (hero.isDead()) {
            return;
        }
        if (pendingLog.size() > 0) {
            for (int i = 0; i < pendingLog.size(); i++) {
                ItemStack stack = (ItemStack) pendingLog.elementAt(i);
                // Durability ticks down once per second; at zero the hero's temporary bonus for
                // that item colour is cleared.
                if (stack.durability > 0 && System.currentTimeMillis() - stack.timestamp >= 1000L) {
                    stack.timestamp = System.currentTimeMillis();
                    stack.durability--;
                    if (stack.durability <= 0) {
                        if (stack.owner.kind == 0) {
                            if (stack.itemType.colorCode == 0) {
                                hero.tempBonus[2] = 0;
                            } else {
                                hero.tempBonus[3] = 0;
                            }
                        }
                        // Removing during the loop shifts later entries down, so the entry right
                        // after a removed one is checked next frame.
                        pendingLog.removeElement(stack);
                        if (pendingLog.size() < 1) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private void updateCamera() {
        // The camera stays put while busy is set or before a map is loaded.
        if (this.dialog == null || this.busy) {
            return;
        }
        // Centres the hero in a 240x320 view, then clamps so the view never shows past the map
        // edges; a map smaller than the view is clamped to 0 by the first test's branch order only
        // when the hero is near the left or top.
        this.cameraX = this.hero.x - 120;
        if (this.cameraX < 0) {
            this.cameraX = 0;
        } else if (this.cameraX > this.dialog.pixelWidth - 240) {
            this.cameraX = this.dialog.pixelWidth - 240;
        }
        this.cameraY = this.hero.y - 160;
        if (this.cameraY < 0) {
            this.cameraY = 0;
        } else if (this.cameraY > this.dialog.pixelHeight - 320) {
            this.cameraY = this.dialog.pixelHeight - 320;
        }
        this.dialog.scrollTo(this.cameraX, this.cameraY);
    }

    private boolean canMoveTo(Entity entity, int dx, int dy) {
        // A zero step counts as blocked, so callers never report progress when nothing moved.
        if (dx == 0 && dy == 0) {
            return false;
        }
        int nx = entity.x + dx;
        int ny = entity.y + dy;
        // Map edges are rejected before tiles are read, so the tile loop below never indexes
        // outside the map; the top edge keeps an 18-pixel margin.
        if (nx <= 0 || ny - 18 <= 0 || nx + entity.width >= this.dialog.pixelWidth || ny + entity.height >= this.dialog.pixelHeight) {
            return false;
        }
        if (entity.collidable) {
            // Every tile the moved box touches is checked, right and bottom edges included, e.g.
            // nx=30, width=20, tileWidth=16 checks columns 1 through 3.
            int tx0 = nx / this.dialog.tileWidth;
            int ty0 = ny / this.dialog.tileHeight;
            int tx1 = (nx + entity.width) / this.dialog.tileWidth;
            int ty1 = (ny + entity.height) / this.dialog.tileHeight;
            for (int tx = tx0; tx <= tx1; tx++) {
                for (int ty = ty0; ty <= ty1; ty++) {
                    if (!this.dialog.isWalkable(tx, ty)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    boolean moveByOwnOffset(Entity entity) {
        return isPathClear(entity, entity.velX, entity.velY);
    }

    private static final int[] directionBits = {8, 4, 2, 1};
}

/*
 * Models the player's battle character as a BattleActor. It holds role stats built from a
 * RoleTemplate and the level, the learned skills, six quick slots with cooldown icons, equipment
 * bonuses and timed skill effects. The constructor runs init, which sets bonus points, the exp
 * threshold, the shared skill table, icons and an empty inventory; applyTemplate or load then
 * fills the attributes. Each frame, update ticks timers, slot cooldowns and buffs, then updateAuto
 * steps the animation and resolves finished actions. dealDamage and castSkill apply hits. save and
 * load must keep one field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero extends BattleActor {
    /**
     * Static, so every Hero shares it and the most recent constructor or load call sets it; it
     * indexes defaultAnimKeys in loadResources and is written first by save.
     */
    static int roleIndex;
    /**
     * Indexed by roleIndex, so valid roles are 0 to 2; all three entries are the same key, so
     * every role loads the same body animation.
     */
    static final String[] defaultAnimKeys = { "sl_dg", "sl_dg", "sl_dg" };
    /**
     * Base name of the weapon image read from /action/<name>.p into animation.images[1]; null
     * means no weapon layer. If set before the animation exists, loadResources applies it later.
     */
    String actionName = null;
    /**
     * Despite the name, after useSlot this holds a skill id (from hasEnoughMp, or the raw slot
     * number in autoMode); castSkill and spawnAttackEffects index skills and the buff arrays with
     * it.
     */
    byte selectedSlot;
    /**
     * Static and reloaded by every init, so constructing any Hero replaces the table and resets
     * every learned flag; the learned state lives in these SkillDef objects.
     */
    public static SkillDef[] skills;
    /**
     * Integer skill ids in the order they were learned; the index-based getters below and save
     * read it.
     */
    Vector learnedSkills;
    Image skillIcons;
    Image itemIcon;
    /**
     * A slot is ready when slotCooldown has climbed back to slotMaxCooldown; clearSlot drops it to
     * 0 and update adds one per frame.
     */
    public short[] slotMaxCooldown = new short[6];
    public short[] slotCooldown = new short[6];
    int iconWidth;
    int iconHeight;
    /**
     * One 14x14 ARGB pixel array per slot, made by cropIcon and then changed in place by fillAlpha
     * and drawSectorMask.
     */
    int[][] slotImages = new int[6][];
    /**
     * -1 marks an empty slot; otherwise a skill id when slotLoaded is true, or an item id when it
     * is false.
     */
    public int[] slotSkill = { -1, -1, -1, -1, -1, -1 };
    /**
     * Extra per-slot number kept for item slots; save and load carry it next to the item's tier
     * byte.
     */
    int[] slotValue = new int[6];
    /**
     * True for a skill in the slot, false for an item; load uses it to choose setSlotSkill or
     * setSlotItem.
     */
    public boolean[] slotLoaded = new boolean[6];
    public int gaugeMax = 120;
    public int gaugeLimit = 100;
    /**
     * In autoMode useSlot treats the slot number as the skill id and spends no MP; each path that
     * ends a skill clears the flag and sets GameCanvas.exitRequested.
     */
    public boolean autoMode;
    /**
     * Set by requestHurt during actions below 8; when action 5, 6 or 7 ends, updateAuto uses it to
     * step to the next action instead of resetting.
     */
    boolean pendingAction;
    /**
     * idleTicks counts map-state-0 frames since the last landed hit; idleCounter counts hits
     * landed within 40 such frames of each other (see updateIdle).
     */
    public int idleTicks;
    public int idleCounter;
    int mp;
    /**
     * calcMp is the level- and intellect-based MP before bonuses; maxMp adds the three bonus
     * arrays to it.
     */
    int calcMp;
    byte element;
    short strength;
    short agility;
    short intellect;
    short spirit;
    /**
     * Five points per level above 1; hasBonusPoints is raised whenever the count becomes positive.
     */
    short bonusPoints;
    boolean hasBonusPoints;
    int[] tempBonus = new int[7]; // hp, mp, atk, def, magic, speed, luck
    /**
     * Same seven-stat layout as tempBonus; refreshStats adds all three arrays onto the base
     * values.
     */
    int[] buffBonus = new int[7];
    int[] itemBonus = new int[7];
    /**
     * Totals that refreshStats recomputes; attack is also raised by updateIdle between refreshes.
     */
    int maxHp2;
    int maxMp;
    int attack;
    int totalDefense;
    int magic;
    int speed;
    int luck;
    /**
     * Four equipment slots; slot 0 also sets the weapon image and the on-hit effect values that
     * dealDamage uses.
     */
    public InventoryItem[] equipment = new InventoryItem[4];
    Inventory inventory;
    public int flashTimer2;
    public int guardTimer;
    BattleActor target;
    boolean isCrit;
    RoleTemplate roleDef;
    /**
     * Effect state indexed by skill id; updateBuffs and drawBuffs only use indexes 1 to 4. buffPos
     * holds the world position where each effect is anchored.
     */
    boolean[] buffActive = new boolean[5];
    int[] buffDuration = new int[5];
    int[] buffTick = new int[5];
    int[][] buffPos;
    /** alive clears when the death action ends; defeated and status are set by gameOver. */
    boolean alive = true;
    boolean defeated;
    int status;
    int moveBonus;
    boolean invulnerable;

    /**
     * Only records role and level and runs init; stats stay zero until applyTemplate or load sets
     * attributes and refreshStats runs.
     */
    public Hero(int typeIndex, short level) {
        kind = 0;
        roleIndex = typeIndex;
        id = -1;
        sortId = -1;
        kind = 0;
        this.level = level;
        // typeIndex must be a valid index into GameCanvas.unitStates.
        this.roleDef = GameCanvas.unitStates[typeIndex];
        init();
    }

    public void loadResources() {
        // Sets the top alpha byte of each template pixel to 0x50 while keeping its RGB.
        this.fillAlpha(this.roleDef.pixels, this.roleDef.width, this.roleDef.height);
        // The body sprite (46 sequences; image 1, the weapon layer, is set below) and its body
        // box from the role's attributes w, h.
        this.animation = loadAnimation(defaultAnimKeys[roleIndex], new String[] { defaultAnimKeys[roleIndex] });
        this.roleDef.readAttributes();
        this.width = this.roleDef.frameCount;
        this.height = this.footOffset = this.roleDef.frameSize;
        this.resetState();
        this.animations = new Animation[1];
        // animations[0] is the skill-effect animation that updateBuffs hit-tests against and
        // drawBuffs draws.
        this.animations[0] = loadAnimation("m_jz", new String[] { "m_jz" });
        // Applies a weapon layer chosen by setEquipment before the body animation existed, since
        // setActionName skips the image while animation is null.
        if (this.actionName != null) {
            this.animation.images[1] = GfxUtil.loadPackedImage(new StringBuffer().append("/action/").append(this.actionName).append(".p").toString());
        }
    }

    public void init() {
        // Example: level 3 gives (3 - 1) * 5 = 10 points; level 1 gives 0 and leaves
        // hasBonusPoints false.
        this.bonusPoints = (short) ((this.level - 1) * 5);
        if (this.bonusPoints > 0) {
            this.hasBonusPoints = true;
        }
        recalcExpNeeded();
        this.idleCounter = 1;
        this.learnedSkills = new Vector(10);
        try {
            // A read failure is only printed, leaving skills as it was before this call (null on
            // first use).
            skills = loadSkills("/skill.tbd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.skillIcons = GfxUtil.loadPackedImage("/pic/jineng.p");
        this.itemIcon = GfxUtil.loadPackedImage("/pic/wupin.p");
        // Icons are 14x14 cells laid side by side in the strips loaded above; cropIcon and the
        // mask code rely on these sizes.
        this.iconWidth = 14;
        this.iconHeight = 14;
        this.inventory = new Inventory();
        // Zeros all seven entries of each bonus array so refreshStats starts with no bonuses.
        for (int i = 0; i < this.tempBonus.length; i++) {
            this.tempBonus[i] = 0;
            this.buffBonus[i] = 0;
            this.itemBonus[i] = 0;
        }
        this.buffPos = new int[5][2];
        // Marks all six quick slots empty before learnSkills fills them.
        for (int i = 0; i < this.slotSkill.length; i++) {
            this.slotSkill[i] = -1;
        }
    }

    public void releaseResources() {
        this.target = null;
        this.skillIcons = null;
        this.itemIcon = null;
        // The hero is also in actors2, so clearSaveState releases it twice.
        if (this.animations == null) {
            return;
        }
        // Clears each animation's owner back-reference before dropping it.
        for (int i = 0; i < this.animations.length; i++) {
            this.animations[i].owner = null;
            this.animations[i] = null;
        }
        this.animations = null;
    }

    /**
     * Makes a 14x14 mutable image, fills it with colour 0x4350, then draws the strip shifted left
     * by iconIndex cells under a clip so only that cell lands at the origin. Example: iconIndex 3
     * draws at x = -42, showing strip columns 42 to 55. The pixels replace slots[slotIndex].
     */
    void cropIcon(Image srcImg, int[][] slots, int slotIndex, int iconIndex) {
        Image tempImg = Image.createImage(this.iconWidth, this.iconHeight);
        Graphics g = tempImg.getGraphics();
        g.setColor(0x4350);
        g.fillRect(0, 0, this.iconWidth, this.iconHeight);
        g.setClip(0, 0, this.iconWidth, this.iconHeight);
        g.drawImage(srcImg, -iconIndex * this.iconWidth, 0, 0);
        slots[slotIndex] = GfxUtil.getImagePixels(tempImg, 0, 0, this.iconWidth, this.iconHeight);
    }

    /**
     * Walks x over width and y over height and sets alpha 0x50 at index width*y + x; callers pass
     * square 14x14 icons or the role's frame size.
     */
    void fillAlpha(int[] pixels, int height, int width) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Hero.setAlpha(pixels, x, y, width);
            }
        }
    }

    /**
     * 0x50 alpha makes the pixel mostly transparent while its colour stays.
     */
    static void setAlpha(int[] pixels, int x, int y, int width) {
        Hero.setPixelAlpha(pixels, x, y, width, 0x50000000);
    }

    /**
     * Keeps the low 24 RGB bits and ORs in color, so color should carry only an alpha byte.
     * Example: 0xFF123456 with 0x50000000 becomes 0x50123456.
     */
    static void setPixelAlpha(int[] pixels, int x, int y, int width, int color) {
        pixels[width * y + x] = (pixels[width * y + x] & 0xffffff) | color;
    }

    /**
     * Learns every skill the level allows without notices, copies the role's base attributes and
     * does a full refresh, so hp and mp start at their maximums.
     */
    public void applyTemplate() {
        this.learnSkills(true);
        this.strength = this.roleDef.baseStrength;
        this.agility = this.roleDef.baseAgility;
        this.intellect = this.roleDef.baseIntellect;
        this.spirit = this.roleDef.baseSpirit;
        this.refreshStats(true);
    }

    void recalcExpNeeded() {
        // lastState holds exp needed for the next level: level^2 * 50, e.g. 50 at level 1 and 800
        // at level 4.
        this.lastState = this.level * this.level * 50;
    }

    void addExp(int amount) {
        // animSpeed holds the exp gathered toward the next level; the loop allows several
        // level-ups from one gain and carries the remainder. Example at level 1 with 0 exp and a
        // gain of 260: 260 - 50 = 210 at level 2 (needs 200), then 10 at level 3 (needs 450).
        this.animSpeed += amount;
        while (this.animSpeed >= this.lastState) {
            this.animSpeed -= this.lastState;
            this.levelUp();
        }
    }

    void levelUp() {
        // The level-up message is shown only while canMove is false, and canMove is then set true.
        if (!GameCanvas.instance.canMove) {
            GameCanvas.instance.canMove = true;
            GameCanvas.instance.showMessage("levelup.s", false);
        }
        this.level++;
        this.hasBonusPoints = true;
        this.bonusPoints += 5;
        this.recalcExpNeeded();
        // A full refresh refills hp and mp; learnSkills(false) then grants and announces at most
        // one newly allowed skill.
        this.refreshStats(true);
        this.learnSkills(false);
        // The notice is a fixed text followed by the new level number.
        StringBuffer sb = new StringBuffer("\u7b49\u7ea7\u63d0\u5347\u4e3a");
        sb.append(this.level);
        GameCanvas.instance.showNotice(sb.toString());
    }

    /**
     * Each base stat is the role's base value plus (level - 1) times its per-level gain plus an
     * attribute times a growth factor. Example for maxHp: base 100, gain 20, level 3, strength 5,
     * hpGrowth[0] 4 gives 100 + 40 + 20 = 160. evadeThreshold feeds magic, hitThreshold feeds
     * speed, dodgeThreshold feeds luck, baseValue feeds attack and baseCost feeds defense.
     */
    void refreshStats(boolean full) {
        this.maxHp = this.roleDef.attackSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.attackSkillLevel : 0) + this.strength * this.roleDef.hpGrowth[0];
        this.calcMp = this.roleDef.guardSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.guardSkillLevel : 0) + this.intellect * this.roleDef.attackGrowth[0];
        this.element = this.roleDef.element;
        this.evadeThreshold = this.roleDef.specialSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.specialSkillLevel : 0) + this.spirit * this.roleDef.defenseGrowth[1];
        this.hitThreshold = this.roleDef.hitSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.hitSkillLevel : 0) + this.agility * this.roleDef.mpGrowth[1];
        this.dodgeThreshold = this.roleDef.passiveSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.passiveSkillLevel : 0) + this.spirit * this.roleDef.defenseGrowth[0];
        this.baseValue = this.roleDef.skills[0] + (this.level > 0 ? (this.level - 1) * this.roleDef.skillLevels[0] : 0) + this.agility * this.roleDef.mpGrowth[0];
        this.baseCost = this.roleDef.deathSkill + (this.level > 0 ? (this.level - 1) * this.roleDef.deathSkillLevel : 0) + this.strength * this.roleDef.hpGrowth[1];
        // With full set the 1/1 ratio fills hp and mp; otherwise current/old maximum is kept on
        // the new maximum.
        int numH = 1, denH = 1, numM = 1, denM = 1;
        if (!full) {
            numH = this.hp;
            numM = this.mp;
            // The old maxHp2 and maxMp must be read here, before the lines below overwrite them.
            // Example: 80 of 160 hp with a new maximum of 200 gives 200 * 80 / 160 = 100.
            denH = this.maxHp2;
            denM = this.maxMp;
        }
        this.maxHp2 = this.maxHp + this.tempBonus[0] + this.buffBonus[0] + this.itemBonus[0];
        this.maxMp = this.calcMp + this.tempBonus[1] + this.buffBonus[1] + this.itemBonus[1];
        this.hp = this.maxHp2 * numH / denH;
        this.mp = this.maxMp * numM / denM;
        this.attack = this.baseValue + this.tempBonus[2] + this.buffBonus[2] + this.itemBonus[2];
        this.totalDefense = this.baseCost + this.tempBonus[3] + this.buffBonus[3] + this.itemBonus[3];
        this.magic = this.evadeThreshold + this.tempBonus[4] + this.buffBonus[4] + this.itemBonus[4];
        this.speed = this.hitThreshold + this.tempBonus[5] + this.buffBonus[5] + this.itemBonus[5];
        this.luck = this.dodgeThreshold + this.tempBonus[6] + this.buffBonus[6] + this.itemBonus[6];
    }

    public void setAction(byte state) {
        // Returning on the same state keeps the current frame from restarting every time a caller
        // repeats a request.
        if (this.actionType == state) {
            return;
        }
        // While dead only action 4 (the death action that updateAuto ends) is accepted, but the
        // frame reset and sequence refresh below still run.
        if (state == 4 || !this.isDead()) {
            this.actionType = state;
        }
        this.currentFrame = 0;
        // Actions 0 and 1 set moveState 0, which lets requestHurt start a new action at once; all
        // others set 1.
        if (this.actionType == 0 || this.actionType == 1) {
            this.moveState = 0;
        } else {
            this.moveState = 1;
        }
        this.refreshCurrentAction();
    }

    /**
     * Used by load: marks a skill learned and records it without putting it in a slot; the learned
     * flag stops duplicates.
     */
    void learnSkill(int index) {
        if (Hero.skills[index].learned) {
            return;
        }
        Hero.skills[index].learned = true;
        this.learnedSkills.addElement(new Integer(index));
    }

    /**
     * Scans the table in order and learns each unlearned skill whose requiredLevel is at most the
     * level, placing it in the first empty slot (none if all six are taken). With init false it
     * shows a box naming the skill and returns, so a second skill allowed at the same level waits
     * for a later call.
     */
    void learnSkills(boolean init) {
        for (int i = 0; i < skills.length; i++) {
            if (!skills[i].learned && skills[i].requiredLevel <= this.level) {
                skills[i].learned = true;
                this.learnedSkills.addElement(new Integer(i));
                for (int j = 0; j < 6; j++) {
                    if (this.slotSkill[j] < 0) {
                        this.slotSkill[j] = i;
                        this.slotLoaded[j] = true;
                        this.setSlotSkill(j, i);
                        break;
                    }
                }
                if (!init) {
                    GameCanvas.instance.showBox(new StringBuffer().append("\u9886\u609f\u4e86").append(Hero.skills[i].name).toString(), 0, (byte) 1);
                    return;
                }
            }
        }
    }

    /**
     * Removes the first matching id from learnedSkills; slots holding it are emptied only when the
     * id is below 6. The skill's learned flag is left set.
     */
    void forgetSkill(int skillId) {
        for (int i = 0; i < this.learnedSkills.size(); i++) {
            // The Integer is unboxed here, so ids are compared by value.
            if ((Integer) this.learnedSkills.elementAt(i) == skillId) {
                this.learnedSkills.removeElementAt(i);
                if (skillId < this.slotSkill.length) {
                    for (int j = 0; j < this.slotSkill.length; j++) {
                        if (this.slotSkill[j] == skillId) {
                            this.slotSkill[j] = -1;
                        }
                    }
                }
                break;
            }
        }
    }

    void setSlotSkill(int slot, int skillId) {
        this.cropIcon(this.skillIcons, this.slotImages, slot, Hero.skills[skillId].iconIndex);
        // Example: cooldown 3 with cellGap 10 gives 30 frames; the slot starts full, meaning
        // ready.
        this.slotMaxCooldown[slot] = (short) (Hero.skills[skillId].cooldown * GameCanvas.cellGap);
        this.slotCooldown[slot] = this.slotMaxCooldown[slot];
    }

    void setSlotItem(int slot, int itemId) {
        this.cropIcon(this.itemIcon, this.slotImages, slot, itemId);
        // Item slots always wait a fixed two cellGap units.
        this.slotMaxCooldown[slot] = (short) (2 * GameCanvas.cellGap);
        this.slotCooldown[slot] = this.slotMaxCooldown[slot];
    }

    void clearSlot(int slot) {
        // Restarts the cooldown and fades the icon; update then counts back up and drawSectorMask
        // makes the swept part opaque again.
        this.slotCooldown[slot] = 0;
        this.fillAlpha(this.slotImages[slot], this.iconWidth, this.iconHeight);
    }

    public void requestHurt() {
        // From moveState 0 this starts action 5 at once; during actions below 8 it queues the next
        // step, so updateAuto walks the chain 5, 6, 7, 8.
        if (this.moveState == 0) {
            this.setAction((byte) 5);
        } else if (this.actionType < 8) {
            this.pendingAction = true;
        }
    }

    /**
     * Runs after each landed hit. When the previous hit came fewer than 40 ticks ago, every fifth
     * chained hit adds a tenth of the unboosted attack (at least 1) on top of the current value,
     * so boosts stack. Example with unboosted attack 55: hit 5 gives 60 and hit 10 gives 65. A
     * slower hit restores the unboosted attack and restarts the count.
     */
    void updateIdle() {
        if (this.idleTicks < 40) {
            this.idleCounter++;
            if (this.idleCounter % 5 == 0) {
                this.attack += ((this.baseValue + this.tempBonus[2] + this.buffBonus[2] + this.itemBonus[2]) / 10 > 0)
                        ? ((this.baseValue + this.tempBonus[2] + this.buffBonus[2] + this.itemBonus[2]) / 10)
                        : 1;
            }
        } else {
            this.idleCounter = 1;
            this.attack = this.baseValue + this.tempBonus[2] + this.buffBonus[2] + this.itemBonus[2];
        }
        this.idleTicks = 0;
    }

    public void changeHpMp(int hpDelta, int mpDelta) {
        // Each value is clamped to 0 .. its maximum, so revive can pass the full maximum as a
        // delta.
        this.hp += hpDelta;
        if (this.hp > this.maxHp2) {
            this.hp = this.maxHp2;
        } else if (this.hp < 0) {
            this.hp = 0;
        }
        this.mp += mpDelta;
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        } else if (this.mp < 0) {
            this.mp = 0;
        }
    }

    public void autoAttack(BattleActor target) {
        // Only actions 5 to 9 can hit: 5 to 8 deal weapon damage, 9 applies the selected skill
        // with stun flag 5.
        if (this.actionType < 5) {
            return;
        }
        if (this.actionType <= 8) {
            if (this.hits(target)) {
                this.dealDamage(target);
            }
        } else if (this.actionType == 9 && this.hits(target)) {
            this.castSkill(target, 5);
        }
    }

    public void dealDamage(BattleActor target) {
        // A dodge only puts a mark on the target and stuns it; no damage, effects or combo count
        // follow.
        if (target.rollMiss()) {
            target.setMarkTimer(1);
            target.stun();
            return;
        }
        this.faceTarget(target);
        // Damage is attack minus the target's baseCost (defense), then spread by up to 10%.
        // Example: 60 - 20 = 40, variance 4, so 36 to 44; a negative result is raised to 1.
        int dmg = this.attack - target.baseCost;
        int variance = dmg * 10 / 100;
        dmg += GfxUtil.randomInRange(-variance, variance);
        if (dmg < 0) {
            dmg = 1;
        }
        if (this.rollCriticalHit()) {
            this.isCrit = true;
            target.critical = true;
            // Critical hits multiply by 1.5 in integer maths: 40 becomes 60, 41 becomes 61.
            dmg = dmg * 3 / 2;
        } else {
            this.isCrit = false;
            target.critical = false;
        }
        // Each roll passes the weapon values that setEquipment copied into these inherited fields
        // to the target effect call beneath it.
        if (this.rollSilence()) {
            target.startBuff(this.defense, this.moveSpeed);
        }
        if (this.rollStun()) {
            target.startSlow(this.silenceChance);
        }
        if (this.rollPoison()) {
            target.startDebuff(this.slowChance, this.attackPower);
        }
        if (this.rollSlow()) {
            target.startPoison(this.rangeValue);
        }
        if (this.baseAttack > 0) {
            // baseAttack holds the weapon's drainPercent; that percent of the damage, at least 1,
            // goes to knockBack. Example: 10 percent of 44 gives 4.
            this.knockBack((this.baseAttack * dmg / 100) > 0 ? (this.baseAttack * dmg / 100) : 1);
        }
        if (!target.isDead()) {
            // Action 8, the last step of the chain, puts the target in action 3; other hits use
            // action 2.
            if (this.actionType == 8) {
                target.setAction((byte) 3);
            } else {
                target.setAction((byte) 2);
            }
        }
        if (target.hitEnabled) {
            target.hitEnabled = false;
        }
        target.showDamage(dmg);
        target.resetAura();
        target.stun();
        // Dodged attacks returned earlier, so only landed hits advance the combo boost.
        this.updateIdle();
    }

    /**
     * val is baseAmount + level * growth, spread by up to 5%. Example: base 30, growth 4, level 5
     * gives 50, so 48 to 52. Types 1 to 4 start target effects with params parsed at each call;
     * type 5 heals the hero by params[0] percent of val. Every type shows val on the target and
     * passes flag to setStunTime.
     */
    void castSkill(BattleActor target, int flag) {
        byte type = Hero.skills[this.selectedSlot].effectType;
        int val = Hero.skills[this.selectedSlot].baseAmount + this.level * Hero.skills[this.selectedSlot].growth;
        val += GfxUtil.randomInRange(-val * 5 / 100, val * 5 / 100);
        switch (type) {
            case 1:
                target.startBuff(Integer.parseInt(Hero.skills[this.selectedSlot].params[0]),
                        Short.parseShort(Hero.skills[this.selectedSlot].params[1]));
                break;
            case 2:
                target.startSlow(Integer.parseInt(Hero.skills[this.selectedSlot].params[0]));
                break;
            case 3:
                target.startDebuff(Integer.parseInt(Hero.skills[this.selectedSlot].params[0]),
                        Short.parseShort(Hero.skills[this.selectedSlot].params[1]));
                break;
            case 4:
                target.startPoison(Integer.parseInt(Hero.skills[this.selectedSlot].params[0]));
                break;
            case 5:
                int healAmount = Byte.parseByte(Hero.skills[this.selectedSlot].params[0]) * val / 100;
                this.addHp(healAmount);
                break;
            default:
                break;
        }
        target.showDamage(val);
        target.resetAura();
        target.setStunTime(flag);
    }

    /**
     * Advances one animation frame per call. While frames remain it loads the next one (a plain
     * refresh, or the animCode sequence when animating) and steps currentFrame. On the last frame
     * a non-animating hero resolves how its action ends.
     */
    public void updateAuto() {
        if (this.locked || this.animation == null) {
            return;
        }
        if (this.currentFrame < this.sequence.size - 1) {
            if (this.animating) {
                this.sequence = this.animation.sequences[this.animCode];
                this.frame = this.animation.frames[this.sequence.values[this.currentFrame]];
            } else {
                this.refreshCurrentAction();
            }
            this.currentFrame++;
        } else if (this.animating) {
            if (!this.visible) {
                this.currentFrame = 0;
            }
            this.sequence = this.animation.sequences[this.animCode];
            this.frame = this.animation.frames[this.sequence.values[this.currentFrame]];
        } else {
            switch (this.actionType) {
                // Action 9 is a single skill cast; its end returns to the default state and leaves
                // autoMode.
                case 9:
                    this.resetState();
                    if (this.autoMode) {
                        this.autoMode = false;
                        GameCanvas.instance.exitRequested = true;
                    }
                    break;
                case 13:
                // Wind-up actions 10 and 13 lead into 11 and 14, and spawnAttackEffects starts the
                // skill effect here.
                case 10:
                    this.setAction((byte) (this.actionType + 1));
                    this.spawnAttackEffects();
                    break;
                case 14:
                // Actions 11 and 14 loop while effect 2 or 3 is running; updateBuffs ends them
                // with 12 or 15 when the effect expires.
                case 11:
                    if (this.buffActive[2] || this.buffActive[3]) {
                        this.currentFrame = 0;
                        this.refreshCurrentAction();
                    } else {
                        this.setAction((byte) (this.actionType + 1));
                    }
                    break;
                case 4:
                    // Death holds the last frame, starts a 10-frame timer and sets moveState 2,
                    // after which update only counts to gameOver.
                    this.currentFrame = this.sequence.size - 1;
                    this.refreshCurrentAction();
                    this.effectFrame = 0;
                    this.effectDuration = 10;
                    this.moveState = 2;
                    this.alive = false;
                    break;
                case 5:
                case 6:
                case 7:
                    // A queued follow-up moves to the next action; without one the action ends.
                    if (this.pendingAction) {
                        this.pendingAction = false;
                        this.setAction((byte) (this.actionType + 1));
                        break;
                    }
                    this.resetState();
                    break;
                case 0:
                // Actions 0 and 1 loop from frame 0.
                case 1:
                    this.currentFrame = 0;
                    this.refreshCurrentAction();
                    break;
                default:
                    this.resetState();
                    break;
            }
        }
    }

    public void refreshCurrentAction() {
        // Actions below 10 have one sequence per direction: action * 4 + direction, e.g. action 5
        // facing 2 gives 22. Actions 10 and up share one sequence from 40, so action 15 uses 45,
        // the last of 46.
        if (this.actionType < 10) {
            this.animCode = (this.actionType << 2) + this.direction;
        } else {
            this.animCode = 40 + (this.actionType - 10);
        }
        this.sequence = this.animation.sequences[this.animCode];
        this.frame = this.animation.frames[this.sequence.values[this.currentFrame]];
        // Per-frame sequence data also sets the movement step and the blocking and hit flags for
        // this frame.
        this.velX = this.sequence.counts[this.currentFrame];
        this.velY = this.sequence.keys[this.currentFrame];
        this.blocking = this.sequence.usedFlags[this.currentFrame];
        this.hitEnabled = this.sequence.dirtyFlags[this.currentFrame];
    }

    public void update() {
        // A dead hero only runs the death timer and calls gameOver once when it reaches
        // effectDuration.
        if (this.moveState == 2) {
            if (this.effectDuration > 0) {
                this.effectFrame++;
                if (this.effectFrame >= this.effectDuration) {
                    this.effectDuration = 0;
                    this.effectFrame = 0;
                    GameCanvas.instance.gameOver();
                }
            }
        } else {
            // Idle ticks and regeneration only advance in map state 0. stateTimer climbs to 40,
            // and the next frame with hp above 0 adds 5 hp and 1 mp, so regen comes every 41
            // frames.
            if (GameCanvas.instance.getMapState() == 0) {
                this.idleTicks++;
                if (this.stateTimer < 40) {
                    this.stateTimer++;
                } else if (this.hp > 0) {
                    this.stateTimer = 0;
                    this.changeHpMp(5, 1);
                }
            }
            if (this.statusIcon >= 0) {
                // The status icon loses cellSize per frame and is removed once less than that
                // remains.
                if (this.statusTimer >= GameCanvas.cellSize) {
                    this.statusTimer -= GameCanvas.cellSize;
                } else {
                    this.statusTimer = 0;
                    this.statusIcon = -1;
                }
            }
            // Cooldowns climb by one frame each, and the mask redraw runs every frame for each
            // filled slot, item slots included.
            for (int i = 0; i < 6; i++) {
                if (this.slotSkill[i] >= 0) {
                    if (this.slotCooldown[i] < this.slotMaxCooldown[i]) {
                        this.slotCooldown[i]++;
                    }
                    this.drawSectorMask(this.slotImages[i], this.getCooldownAngle(i), this.iconWidth, this.iconHeight);
                }
            }
            for (int i = 0; i < this.damageTimers.length; i++) {
                if (this.damageTimers[i] > 0) {
                    this.damageTimers[i]--;
                }
            }
            if (this.stunTimer > 0) {
                this.stunTimer--;
            }
            // These two timers only count down on frames where GfxUtil reports a changed tick, so
            // they run slower than the frame rate.
            if (this.flashTimer > 0 && GfxUtil.hasTickChanged()) {
                this.flashTimer--;
            }
            if (this.flashTimer2 > 0 && GfxUtil.hasTickChanged()) {
                this.flashTimer2--;
            }
            for (int i = 0; i < this.markTimers.length; i++) {
                if (this.markTimers[i] > 0) {
                    this.markTimers[i]--;
                }
            }
            if (this.auraDuration > 0) {
                this.auraFrame++;
                if (this.auraFrame >= this.auraDuration) {
                    this.auraDuration = 0;
                    this.auraFrame = 0;
                }
            }
            // Effects update first so an expiring effect can switch the action before updateAuto
            // resolves the frame.
            this.updateBuffs();
            this.updateAuto();
        }
    }

    /**
     * Skill 1 runs in three phases on buffTick[1]: a charge up to chargeTime, 80 active frames
     * anchored where the charge ended, then a tail of cooldownB frames. Active effects 1 to 4
     * count their ticks and test each living, unstunned enemy against the effect frame; a hit
     * applies castSkill with flag 4.
     */
    private void updateBuffs() {
        if (this.chargeTime > 0) {
            if (this.buffTick[1] < this.chargeTime) {
                this.buffTick[1]++;
            } else {
                this.chargeTime = 0;
                this.buffTick[1] = 0;
                this.buffActive[1] = true;
                this.buffDuration[1] = 80;
                this.buffPos[1][0] = this.posX;
                this.buffPos[1][1] = this.posY;
            }
        }
        for (int i = 1; i < this.buffActive.length; i++) {
            if (this.buffActive[i]) {
                if (this.buffTick[i] < this.buffDuration[i]) {
                    this.buffTick[i]++;
                    if (i > 0) {
                        int count = GameCanvas.instance.enemies.size();
                        for (int j = 0; j < count; j++) {
                            BattleActor enemy = (BattleActor) GameCanvas.instance.enemies.elementAt(j);
                            if (!enemy.isDead() && enemy.stunTimer <= 0) {
                                // Effect 4 is tested at each enemy's own position, while the
                                // others use their fixed anchor in buffPos.
                                if (i == 4) {
                                    if (this.isHitting(enemy, this.animations[0],
                                            this.attackPhases[i - 1], this.buffTick[i], enemy.posX, enemy.posY)) {
                                        this.castSkill(enemy, 4);
                                    }
                                } else {
                                    if (this.isHitting(enemy, this.animations[0],
                                            this.attackPhases[i - 1], this.buffTick[i], this.buffPos[i][0], this.buffPos[i][1])) {
                                        this.castSkill(enemy, 4);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    this.buffTick[i] = 0;
                    this.buffDuration[i] = 0;
                    this.buffActive[i] = false;
                    // When effect 1 expires it enters its tail phase, sized from sequence 2;
                    // effects 2 and 3 instead switch the hero to action 12 or 15, clear flagB and
                    // leave autoMode.
                    if (i == 1) {
                        this.cooldownB = this.animations[0].sequences[2].size - 1;
                    } else {
                        if (i == 2) {
                            this.setAction((byte) 12);
                        } else if (i == 3) {
                            this.setAction((byte) 15);
                        }
                        GameCanvas.instance.flagB = false;
                        if (this.autoMode) {
                            this.autoMode = false;
                            GameCanvas.instance.exitRequested = true;
                        }
                    }
                }
            }
        }
        // The tail reuses buffTick[1]; when it ends, autoMode is left.
        if (this.cooldownB > 0) {
            if (this.buffTick[1] < this.cooldownB) {
                this.buffTick[1]++;
            } else {
                this.cooldownB = 0;
                this.buffTick[1] = 0;
                if (this.autoMode) {
                    this.autoMode = false;
                    GameCanvas.instance.exitRequested = true;
                }
            }
        }
    }

    /**
     * Screen position is world position minus view plus origin. Draw order: effects behind the
     * body, body, target effect, status icon, aura, marks, then damage numbers on top.
     */
    public void render(Graphics g, int viewX, int viewY, int originX, int originY) {
        if (this.animation == null) {
            return;
        }
        int screenX = this.posX - viewX + originX;
        int screenY = this.posY - viewY + originY;
        int infoX = screenX + 15;
        int infoY = screenY - 30;
        this.drawBuffs(g, viewX - originX, viewY - originY);
        this.animation.draw(g, this.frame, screenX, screenY);
        this.drawTargetEffect(g, screenX, screenY);
        if (this.statusIcon >= 0) {
            int ex = screenX;
            // The status icon sits two sprite heights above the top of the current frame.
            int ey = screenY + this.frame.bounds.y - (GameCanvas.globalSprite.height << 1);
            GameCanvas.globalSprite.draw(g, this.statusIcon, GfxUtil.frameCounter, ex, ey);
        }
        if (this.auraDuration > 0) {
            GameCanvas.attackAnim.draw(g, 0, this.auraFrame, screenX, screenY);
        }
        for (int i = 0; i < this.markTimers.length; i++) {
            if (this.markTimers[i] > 0) {
                // sharedImageA holds two icons side by side; icon i is centred over the body, and
                // since markTimers[i] counts down, the icon rises as it fades out.
                int mx = screenX + (this.width >> 1)
                        - (GameCanvas.sharedImageA.getWidth() >> 2);
                int my = screenY - this.frame.bounds.height
                        - GameCanvas.sharedImageA.getHeight() - 10 + this.markTimers[i];
                GfxUtil.drawTiledFrame(g, GameCanvas.sharedImageA, i,
                        GameCanvas.sharedImageA.getWidth() >> 1,
                        GameCanvas.sharedImageA.getHeight(), 0, mx, my);
            }
        }
        for (int i = this.damageTimers.length - 1; i >= 0; i--) {
            if (this.damageTimers[i] > 0 && this.damageValues[i] > 0) {
                // Digit strips hold 11 glyphs; crits use the second strip.
                int digitW = GameCanvas.shanghaiImage.getWidth() / 11;
                Image img = GameCanvas.shanghaiImage;
                if (this.damageIsCrit[i]) {
                    digitW = GameCanvas.baojiImage.getWidth() / 11;
                    img = GameCanvas.baojiImage;
                }
                String val = new StringBuffer().append("/").append(this.damageValues[i]).toString();
                // Centring counts a leading '/' plus the digits, e.g. 123 measures four glyphs.
                // Each frame the number rises 5 px: timer 10 is at offset 0, timer 5 at -25.
                int dx = screenX + (this.width - digitW * val.length()) / 2;
                int dy = screenY + this.spriteHeight - (10 - this.damageTimers[i]) * 5;
                GameCanvas.drawNumber(g, img, this.damageValues[i], dx, dy, 6, 0, 0);
            }
        }
    }

    /**
     * vx and vy are viewX - originX and viewY - originY, so subtracting them from an anchor gives
     * screen coordinates. Effect 1 draws its charge, active or tail sequence; effect 4 is not
     * drawn here.
     */
    private void drawBuffs(Graphics g, int vx, int vy) {
        if (this.chargeTime > 0) {
            this.animations[0].draw(g, 0, this.buffTick[1],
                    this.buffPos[1][0] - vx, this.buffPos[1][1] - vy);
        } else if (this.buffActive[1]) {
            this.animations[0].draw(g, this.attackPhases[0], this.buffTick[1],
                    this.buffPos[1][0] - vx, this.buffPos[1][1] - vy);
        } else if (this.cooldownB > 0) {
            this.animations[0].draw(g, 2, this.buffTick[1],
                    this.buffPos[1][0] - vx, this.buffPos[1][1] - vy);
        }
        if (this.buffActive[2]) {
            this.animations[0].draw(g, this.attackPhases[1], this.buffTick[2],
                    this.buffPos[2][0] - vx, this.buffPos[2][1] - vy);
        }
        if (this.buffActive[3]) {
            this.animations[0].draw(g, this.attackPhases[2], this.buffTick[3],
                    this.buffPos[3][0] - vx, this.buffPos[3][1] - vy);
        }
    }

    private void drawTargetEffect(Graphics g, int x, int y) {
        // Only for targets with one of the two listed sortId values in slot 5, the target's effect
        // phase is drawn at the hero's position.
        if (this.target != null && (this.target.sortId == 208 || this.target.sortId == 213) && this.target.slot == 5) {
            this.target.animations[0].draw(g, BattleActor.attackPhases[3],
                    this.target.windowTick, x, y);
        }
    }

    /**
     * Equipping removes the item from inventory, returns any old item and swaps the four flat
     * bonuses. Slot 0 also copies the weapon's effect values and sets bonuses 4 to 6 as a multiple
     * of the current base stat; e.g. evadeThreshold 20 with dodgeBonus 2 gives 40. Null unequips.
     * A proportional refresh then keeps the hp and mp ratios.
     */
    public void setEquipment(byte slot, InventoryItem item) {
        if (item != null) {
            this.inventory.removeSpecial(item);
            if (this.equipment[slot] != null) {
                this.itemBonus[0] -= this.equipment[slot].source.hpBonus;
                this.itemBonus[1] -= this.equipment[slot].source.mpBonus;
                this.itemBonus[2] -= this.equipment[slot].source.attackBonus;
                this.itemBonus[3] -= this.equipment[slot].source.defenseBonus;
                this.inventory.addSpecial(this.equipment[slot]);
            }
            this.equipment[slot] = item;
            this.itemBonus[0] += this.equipment[slot].source.hpBonus;
            this.itemBonus[1] += this.equipment[slot].source.mpBonus;
            this.itemBonus[2] += this.equipment[slot].source.attackBonus;
            this.itemBonus[3] += this.equipment[slot].source.defenseBonus;
            if (slot == 0) {
                this.setActionName(item.source.typeName);
                this.stunChance = item.iceChance;
                this.silenceChance = item.iceDuration;
                this.silenceRate = item.fireChance;
                this.defense = item.fireDuration;
                this.moveSpeed = item.fireDamage;
                this.poisonChance = item.poisonChance;
                this.slowChance = item.poisonDuration;
                this.attackPower = item.poisonDamage;
                this.slowRate = item.stunChance;
                this.rangeValue = item.stunDuration;
                this.baseAttack = item.drainPercent;
                // These three bonuses are replaced, not added, and use base values from the
                // previous refresh.
                this.itemBonus[4] = this.evadeThreshold * item.source.dodgeBonus;
                this.itemBonus[5] = this.hitThreshold * item.source.critBonus;
                this.itemBonus[6] = this.dodgeThreshold * item.source.hitBonus;
            }
        } else {
            if (this.equipment[slot] != null) {
                this.itemBonus[0] -= this.equipment[slot].source.hpBonus;
                this.itemBonus[1] -= this.equipment[slot].source.mpBonus;
                this.itemBonus[2] -= this.equipment[slot].source.attackBonus;
                this.itemBonus[3] -= this.equipment[slot].source.defenseBonus;
                this.inventory.addSpecial(this.equipment[slot]);
                this.equipment[slot] = null;
            }
            // Unequipping slot 0 drops the weapon image and zeros all on-hit values and bonuses 4
            // to 6, even when the slot was already empty.
            if (slot == 0) {
                this.setActionName(null);
                this.stunChance = 0;
                this.silenceChance = 0;
                this.silenceRate = 0;
                this.defense = 0;
                this.moveSpeed = 0;
                this.poisonChance = 0;
                this.slowChance = 0;
                this.attackPower = 0;
                this.slowRate = 0;
                this.rangeValue = 0;
                this.baseAttack = 0;
                this.itemBonus[4] = 0;
                this.itemBonus[5] = 0;
                this.itemBonus[6] = 0;
            }
        }
        this.refreshStats(false);
    }

    void useSlot(int slot) {
        // Outside autoMode, hasEnoughMp must pass; it spends the MP, and clearSlot restarts the
        // slot's cooldown.
        if (this.autoMode || this.hasEnoughMp(slot)) {
            if (this.autoMode) {
                this.selectedSlot = (byte) slot;
            } else {
                this.selectedSlot = (byte) this.slotSkill[slot];
                this.clearSlot(slot);
            }
            // Skill id 0 is a single cast (action 9); ids 1 and 3 wind up with 13, ids 2 and 4
            // with 10; other ids start no action.
            switch (this.selectedSlot) {
                case 0:
                    this.setAction((byte) 9);
                    break;
                case 1:
                case 3:
                    this.setAction((byte) 13);
                    break;
                case 2:
                case 4:
                    this.setAction((byte) 10);
                    break;
            }
        }
    }

    /**
     * Called when wind-up action 10 or 13 ends. Skill 1 is not activated here; its charge time is
     * set and updateBuffs activates it. Skill 4 keeps no anchor because it is tested at enemy
     * positions.
     */
    void spawnAttackEffects() {
        this.buffTick[this.selectedSlot] = 0;
        if (this.selectedSlot != 1) {
            this.buffActive[this.selectedSlot] = true;
        }
        if (this.selectedSlot != 4) {
            this.buffPos[this.selectedSlot][0] = this.posX;
            this.buffPos[this.selectedSlot][1] = this.posY;
        }
        switch (this.selectedSlot) {
            case 1:
                this.chargeTime = this.animations[0].sequences[0].size - 1;
                break;
            case 2:
                // Durations come from effect sequence lengths, except skill 3, which runs a fixed
                // 60 frames and raises GameCanvas.flagB.
                this.buffDuration[2] = this.animations[0].sequences[this.attackPhases[1]].size - 1;
                break;
            case 3:
                GameCanvas.instance.flagB = true;
                this.buffDuration[3] = 60;
                break;
            case 4:
                this.buffDuration[4] = this.animations[0].sequences[this.attackPhases[3]].size - 1;
                break;
        }
    }

    public boolean canAct() {
        return true;
    }

    boolean isFrozen() {
        return false;
    }

    public int getSkillId(int index) {
        // Returns -1 when index is past the learned list.
        int skillId = -1;
        if (this.learnedSkills.size() > index) {
            skillId = (Integer) this.learnedSkills.elementAt(index);
        }
        return skillId;
    }

    public boolean isSkillReady(int index) {
        // Gives false past the end of the list, otherwise the skill's shared learned flag.
        if (index >= this.learnedSkills.size()) {
            return false;
        }
        int skillId = (Integer) this.learnedSkills.elementAt(index);
        return Hero.skills[skillId].learned;
    }

    public int getSkillIndex(int index) {
        // index must be below learnedSkills.size(); Vector.elementAt throws otherwise.
        int skillId = (Integer) this.learnedSkills.elementAt(index);
        return Hero.skills[skillId].iconIndex;
    }

    public String getSkillName(int index) {
        // Gives null for an index past the learned list.
        String name = null;
        int skillId = this.getSkillId(index);
        if (skillId >= 0) {
            name = Hero.skills[skillId].name;
        }
        return name;
    }

    public String getSkillDesc(int index) {
        String desc = null;
        int skillId = this.getSkillId(index);
        if (skillId >= 0) {
            desc = Hero.skills[skillId].description;
        }
        return desc;
    }

    /**
     * Reads a big-endian count, then per skill: byte type, UTF name, UTF description, byte
     * required level, UTF "base,growth", byte effect type, short MP cost, UTF comma-separated
     * params, short cooldown and byte icon index. Reading must follow this order exactly.
     */
    private SkillDef[] loadSkills(String path) throws IOException {
        InputStream is = this.getClass().getResourceAsStream(path);
        DataInputStream dis = new DataInputStream(is);
        int count = dis.readInt();
        SkillDef[] skillList = new SkillDef[count];
        for (int i = 0; i < count; i++) {
            skillList[i] = new SkillDef();
            skillList[i].typeId = dis.readByte();
            skillList[i].name = dis.readUTF();
            skillList[i].description = dis.readUTF();
            skillList[i].requiredLevel = dis.readByte();
            String growthStr = dis.readUTF();
            String[] growthParts = GfxUtil.splitString(growthStr, ',');
            skillList[i].baseAmount = Short.parseShort(growthParts[0]);
            skillList[i].growth = Short.parseShort(growthParts[1]);
            skillList[i].effectType = dis.readByte();
            skillList[i].mpCost = dis.readShort();
            String paramStr = dis.readUTF();
            skillList[i].params = GfxUtil.splitString(paramStr, ',');
            skillList[i].cooldown = dis.readShort();
            skillList[i].iconIndex = dis.readByte();
        }
        dis.close();
        is.close();
        return skillList;
    }

    // Cooldown progress in degrees, rounded down to a multiple of 3.
    public int getCooldownAngle(int slot) {
        // Integer steps: 10 of 27 gives 3600 / 27 = 133, then 133 / 3 * 3 = 132.
        return this.slotCooldown[slot] * 360 / this.slotMaxCooldown[slot] / 3 * 3;
    }

    public boolean hasEnoughMp(int slot) {
        // MP must exceed the cost: 20 MP against a cost of 20 is refused. On success the cost is
        // spent and selectedSlot gets the skill id; otherwise a coloured warning is queued.
        byte skillId = (byte) this.slotSkill[slot];
        if (this.mp > Hero.skills[skillId].mpCost) {
            this.mp -= Hero.skills[skillId].mpCost;
            this.selectedSlot = skillId;
            return true;
        }
        GameCanvas.instance.addMessage(new StringBuffer().append("<c=")
                .append(GameCanvas.colorCodes[0]).append(",-1,1>")
                .append("\u6cd5\u529b\u4e0d\u8db3\uff01").toString());
        return false;
    }

    public void clearState() {
        // Clears temp and buff bonus entries 0 to 5 and all skill effects; derived totals are not
        // recalculated here.
        super.clearState();
        this.target = null;
        GameCanvas.instance.flagB = false;
        this.flashTimer = 0;
        for (int i = 0; i < 6; i++) {
            this.tempBonus[i] = 0;
            this.buffBonus[i] = 0;
        }
        this.resetBuffs();
    }

    /**
     * Brings the hero back after a death: full hp and mp; the caller then resets the action.
     */
    public void revive() {
        this.alive = true;
        this.defeated = false;
        // Passing the maximums as deltas fills both bars, since changeHpMp clamps them.
        this.changeHpMp(this.maxHp2, this.maxMp);
    }

    public void resetBuffs() {
        // Ends every effect phase, including skill 1's charge and tail, and drops any queued
        // follow-up action.
        this.pendingAction = false;
        for (int i = 0; i < this.buffActive.length; i++) {
            this.buffActive[i] = false;
        }
        for (int i = 0; i < this.buffDuration.length; i++) {
            this.buffDuration[i] = 0;
            this.buffTick[i] = 0;
        }
        this.chargeTime = this.cooldownB = 0;
    }

    /**
     * Field order here must match load exactly. Slot entries that hold an item write extra bytes
     * whether or not its stack is left (the item table gives the category then).
     */
    void save(DataOutputStream dos) {
        try {
            dos.writeByte(Hero.roleIndex);
            dos.writeShort(this.level);
            dos.writeInt(this.animSpeed);
            dos.writeInt(this.lastState);
            dos.writeInt(this.posX);
            dos.writeInt(this.posY);
            dos.writeByte(this.direction);
            dos.writeInt(this.hp);
            dos.writeInt(this.mp);
            dos.writeInt(this.maxHp2);
            dos.writeInt(this.maxMp);
            dos.writeShort(this.strength);
            dos.writeShort(this.agility);
            dos.writeShort(this.intellect);
            dos.writeShort(this.spirit);
            dos.writeShort(this.bonusPoints);
            // Each equipment slot writes a presence flag and, if present, the item's source id,
            // which load looks up in GameCanvas.effectTypes.
            for (int i = 0; i < this.equipment.length; i++) {
                if (this.equipment[i] == null) {
                    dos.writeBoolean(false);
                } else {
                    dos.writeBoolean(true);
                    dos.writeByte(this.equipment[i].source.id);
                }
            }
            // Learned skills are written as a count followed by the ids.
            dos.writeInt(this.learnedSkills.size());
            for (int i = 0; i < this.learnedSkills.size(); i++) {
                dos.writeInt((Integer) this.learnedSkills.elementAt(i));
            }
            for (int i = 0; i < this.slotSkill.length; i++) {
                dos.writeInt(this.slotSkill[i]);
                dos.writeBoolean(this.slotLoaded[i]);
                // For an item slot the tier of the matching inventory stack is written; when the
                // loop finds none, j equals the item count and the tier comes from
                // GameCanvas.buffTypes instead.
                if (this.slotSkill[i] > -1 && !this.slotLoaded[i]) {
                    int j;
                    for (j = 0; j < this.inventory.items.size(); j++) {
                        Object item = this.inventory.items.elementAt(j);
                        if (item instanceof ItemStack && ((ItemStack) item).itemType.id == this.slotSkill[i]) {
                            dos.writeByte(((ItemStack) item).itemType.tier);
                            dos.writeInt(this.slotValue[i]);
                            break;
                        }
                    }
                    if (j == this.inventory.items.size()) {
                        dos.writeByte(GameCanvas.buffTypes[this.slotSkill[i]].tier);
                        dos.writeInt(this.slotValue[i]);
                    }
                }
            }
            // The inventory is written last, and any write failure is only printed, so the stream
            // can end early.
            this.inventory.save(dos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Hero with the saved role and level (so init reloads the skill table and clears
     * learned flags), then reads fields in save order. It returns null if reading fails before
     * construction, or a partly filled hero if it fails later.
     */
    static Hero load(DataInputStream dis) {
        Hero hero = null;
        try {
            Hero.roleIndex = dis.readByte();
            short level = dis.readShort();
            hero = new Hero(Hero.roleIndex, level);
            hero.animSpeed = dis.readInt();
            hero.lastState = dis.readInt();
            hero.posX = dis.readInt();
            hero.posY = dis.readInt();
            hero.direction = dis.readByte();
            hero.hp = dis.readInt();
            hero.mp = dis.readInt();
            // The saved maximums serve as the old denominators for the first proportional
            // refreshStats in the loop below.
            hero.maxHp2 = dis.readInt();
            hero.maxMp = dis.readInt();
            hero.strength = dis.readShort();
            hero.agility = dis.readShort();
            hero.intellect = dis.readShort();
            hero.spirit = dis.readShort();
            hero.bonusPoints = dis.readShort();
            if (hero.bonusPoints > 0) {
                hero.hasBonusPoints = true;
            }
            for (int i = 0; i < hero.equipment.length; i++) {
                if (!dis.readBoolean()) {
                    hero.equipment[i] = null;
                    // An empty slot still refreshes, so derived stats are rebuilt from the loaded
                    // attributes.
                    hero.refreshStats(false);
                } else {
                    // The animation is not loaded yet, so setActionName only records the weapon
                    // name and loadResources applies the image later.
                    hero.setEquipment((byte) i, new InventoryItem(GameCanvas.effectTypes[dis.readByte()]));
                }
            }
            int skillCount = dis.readInt();
            for (int i = 0; i < skillCount; i++) {
                // Skills are marked learned without slotting; slots are restored from their own
                // records next.
                hero.learnSkill(dis.readInt());
            }
            for (int i = 0; i < hero.slotSkill.length; i++) {
                hero.slotSkill[i] = dis.readInt();
                hero.slotLoaded[i] = dis.readBoolean();
                if (hero.slotSkill[i] >= 0) {
                    if (hero.slotLoaded[i]) {
                        // Restored slots start with a full cooldown, ready to use.
                        hero.setSlotSkill(i, hero.slotSkill[i]);
                    } else {
                        byte itemType = dis.readByte();
                        if (itemType >= 0) {
                            hero.slotValue[i] = dis.readInt();
                            hero.setSlotItem(i, itemType);
                        }
                    }
                }
            }
            // Replaces the inventory built by init, along with any changes setEquipment made to it
            // above.
            hero.inventory = Inventory.load(dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hero;
    }

    void setActionName(String name) {
        // With a name, the image loads now if the animation exists, else loadResources loads it;
        // GameCanvas.heroAlive follows whether a name is set.
        if (name != null) {
            this.actionName = name;
            if (this.animation != null) {
                this.animation.images[1] = GfxUtil.loadPackedImage(new StringBuffer().append("/action/").append(name).append(".p").toString());
            }
            GameCanvas.instance.heroAlive = true;
        } else {
            this.actionName = null;
            // The null branch writes to animation.images directly, so it expects loadResources to
            // have run.
            this.animation.images[1] = null;
            GameCanvas.instance.heroAlive = false;
        }
    }

    void giveReward(Object reward) {
        // An Integer reward is gold. An InventoryItem goes to the special list; an ItemStack adds
        // one unit and updates slot counts. Any other type leaves desc null, and a message is
        // still queued.
        if (reward instanceof Integer) {
            int gold = (Integer) reward;
            this.inventory.gold += gold;
            GameCanvas.instance.addMessage(new StringBuffer().append("\u5f97\u5230").append(gold).append("\u91d1\u94b1").toString());
        } else {
            String desc = null;
            if (reward instanceof InventoryItem) {
                this.inventory.addSpecial((InventoryItem) reward);
                desc = ((InventoryItem) reward).getColoredLabel();
            } else if (reward instanceof ItemStack) {
                this.inventory.addItem(((ItemStack) reward).itemType, 1);
                GameCanvas.instance.updateSlotCount(((ItemStack) reward).itemType, 1, true);
                desc = ((ItemStack) reward).describe();
            }
            GameCanvas.instance.addMessage(new StringBuffer().append("\u5f97\u5230\u4e86").append(desc).toString());
        }
    }

    // Makes the pixels of the swept cooldown sector opaque; angle is in degrees.
    public void drawSectorMask(int[] pixels, int angle, int w, int h) {
        // The icon is split into four quadrants around (halfW, halfH), with angle measured
        // clockwise from the top. Set pixels stay opaque until clearSlot fades the icon again, so
        // redrawing every frame only adds to the mask.
        int halfW = w >> 1;
        int halfH = h >> 1;
        int k = 0;
        if (angle <= 90) {
            // The quadrant angle becomes one measured from the horizontal, e.g. 30 becomes 60.
            // Pixels whose k = opposite * cos / sin reaches their horizontal distance from the
            // centre fall inside the swept wedge.
            angle = -angle + 90;
            for (int y = 0; y < halfH; ++y) {
                for (int x = halfW; x < w; ++x) {
                    int opposite = halfH - y;
                    int adjacent = x - halfW;
                    if (GameCanvas.instance.sin(angle) == 0) {
                        // When sin is zero the division is skipped and the pixel is made opaque
                        // directly.
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    } else {
                        k = opposite * GameCanvas.instance.cos(angle) / GameCanvas.instance.sin(angle);
                    }
                    if (k >= adjacent) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
        } else if (angle <= 180) {
            // Past 90 degrees the top-right quadrant is filled whole (here for angles up to 145)
            // before the wedge in the lower-right quadrant is drawn.
            if (angle <= 145) {
                for (int y = 0; y < halfH; ++y) {
                    for (int x = halfW; x < w; ++x) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
            angle = -angle + 90;
            for (int y = halfH; y < h; ++y) {
                for (int x = halfW; x < w; ++x) {
                    int opposite = halfW - y;
                    int adjacent = x - halfW;
                    if (GameCanvas.instance.sin(angle) == 0) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    } else {
                        k = opposite * GameCanvas.instance.cos(angle) / GameCanvas.instance.sin(angle);
                    }
                    if (k <= adjacent) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
        } else if (angle <= 270) {
            // Same pattern for the third quadrant: fill lower-right whole up to 225, then draw the
            // wedge in lower-left.
            if (angle <= 225) {
                for (int y = halfH; y < h; ++y) {
                    for (int x = halfW; x < w; ++x) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
            angle = -angle + 90;
            for (int y = halfH; y < h; ++y) {
                for (int x = 0; x < halfW; ++x) {
                    int opposite = halfW - y;
                    int adjacent = x - halfW;
                    if (GameCanvas.instance.sin(angle) == 0) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    } else {
                        k = opposite * GameCanvas.instance.cos(angle) / GameCanvas.instance.sin(angle);
                    }
                    if (k <= adjacent) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
        } else if (angle <= 360) {
            // For the last quadrant, lower-left is filled whole up to 315, then the wedge in the
            // top-left quadrant is drawn.
            if (angle <= 315) {
                for (int y = halfH; y < h; ++y) {
                    for (int x = 0; x < halfW; ++x) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
            angle = -angle + 90;
            for (int y = 0; y < halfH; ++y) {
                for (int x = 0; x < halfW; ++x) {
                    int opposite = halfW - y;
                    int adjacent = x - halfW;
                    if (GameCanvas.instance.sin(angle) == 0) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    } else {
                        k = opposite * GameCanvas.instance.cos(angle) / GameCanvas.instance.sin(angle);
                    }
                    if (k >= adjacent) {
                        Hero.setPixelAlpha(pixels, x, y, h, 0xff000000);
                    }
                }
            }
        }
    }
}

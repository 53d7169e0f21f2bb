package unnamed;

/**
 * A sort of map object from /sprite.tbd (itemTypes), and the base of the role and monster
 * records. Its attributes are the "name,value" pairs of the table.
 */
public class ItemType {
    public short id;
    public String name;
    public String description;
    public byte kind;
    /**
     * Parallel to actionParams: the value of actionNames[i] is actionParams[i].
     */
    public String[] actionNames;
    public String[] actionParams;
    public String sprite;
    public int[] pixels;
    public short baseStrength, baseAgility, baseIntellect, baseSpirit;
    /** (base, per level) pairs: hp, mp, evade, hit, dodge, defence; attack per skill slot. */
    public int attackSkill, guardSkill, specialSkill, hitSkill, passiveSkill, deathSkill;
    public short attackSkillLevel, guardSkillLevel, specialSkillLevel, hitSkillLevel,
            passiveSkillLevel, deathSkillLevel;
    public int[] skills;
    public short[] skillLevels;
    /** Per monster skill: reach in pixels, effect kind, chance in percent; and cooldown ticks. */
    public short[] ranges;
    public byte[] attackRanges;
    public byte[] attackRates;
    public short[] skillCooldowns;
    public int attackBase;
    public short defenseBase;
    public byte ownerType;
    public boolean canFire;
    public byte aiType;
    /** Sprite /action/spriteId.n, body width (frameCount) and height (frameSize). */
    public int spriteId, frameCount, frameSize;
    public int actionInterval, markRange;

    /**
     * The value of attribute key, or null.
     */
    public String attribute(String key) {
        // No names means no attributes; with a repeated name the first one wins.
        for (int i = 0; actionNames != null && i < actionNames.length; i++) {
            if (actionNames[i].equals(key)) {
                return actionParams[i];
            }
        }
        return null;
    }

    /**
     * Sets the sprite and behaviour numbers from the attributes sprite, w, h, interval (ticks
     * between wander decisions) and range (sight in pixels); absent ones take 0, 16, 16, 20, 80.
     */
    public void readAttributes() {
        // Overwrites these fields on every call; Pickup calls it right before reading them.
        spriteId = number("sprite", 0);
        frameCount = number("w", 16);
        frameSize = number("h", 16);
        actionInterval = number("interval", 20);
        markRange = number("range", 80);
    }

    int number(String key, int value) {
        String s = attribute(key);
        // A present value that is not a number throws NumberFormatException rather than falling
        // back to the default.
        return s == null ? value : Integer.parseInt(s);
    }
}

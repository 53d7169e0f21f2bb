package unnamed;

/**
 * A hero skill from /skill.tbd (Hero.loadSkills).
 */
public class SkillDef {
    /**
     * typeId, requiredLevel, effectType and iconIndex are bytes, so each holds -128..127.
     */
    public byte typeId;
    public String name;
    public String description;
    public byte requiredLevel;
    /** Amount at the first level and added per level. */
    public short baseAmount, growth;
    /** Effect.initFromSpec kind 1..5, with params its numbers. */
    public byte effectType;
    public String[] params;
    public short mpCost;
    public short cooldown;
    public byte iconIndex;
    public boolean learned;
}

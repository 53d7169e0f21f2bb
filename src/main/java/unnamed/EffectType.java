/*
 * Holds one equipment record as plain public fields with no behaviour of its own; the record's own
 * comments give the slot range and the overlay sheet path.
 */
package unnamed;

/**
 * An equipment record from /equip.tbd (effectTypes); InventoryItem is one owned piece.
 */
public class EffectType {
    /**
     * A byte id, so only 256 distinct values, -128 to 127.
     */
    public byte id;
    public String name;
    /** Equipment slot 0..3. */
    public byte kind;
    /** Weapon overlay sheet /action/typeName.p. */
    public String typeName;
    public String description;
    public byte category;
    public int price;
    public short requiredLevel, durability;
    public short attackMin, attackMax;
    /**
     * Every bonus is a short, so each stays within -32768 to 32767.
     */
    public short hpBonus, mpBonus, hpRegen, attackBonus, defenseBonus;
    public short strengthBonus, agilityBonus, wisdomBonus, vitalityBonus;
    public short critBonus, hitBonus, dodgeBonus;
    public short fireResist, iceResist, thunderResist, poisonResist;
    public short effectId, effectChance, effectDuration;
    public short fireChance, fireDuration, fireDamage;
    public short iceChance, iceDuration;
    public short poisonChance, poisonDuration, poisonDamage;
    public short stunChance, stunDuration;
    public short drainPercent;
    public byte icon;
}

package unnamed;

/**
 * A hero role from /role.tbd: base attributes and what each attribute point adds to the stats.
 */
public class RoleTemplate extends ActorTemplate {

    public byte frameTotal;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;

    public short[] hpGrowth;
    public short[] mpGrowth;
    public short[] attackGrowth;
    public short[] defenseGrowth;
    
    
}

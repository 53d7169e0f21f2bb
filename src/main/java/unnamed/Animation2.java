package unnamed;

/**
 * Frame layout data: the arrays hold one rectangle per frame, up to frameTotal.
 */
public class Animation2 extends ActorTemplate {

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

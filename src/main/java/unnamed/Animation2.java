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

    public short[] frameXs;
    public short[] frameYs;
    public short[] frameWidths;
    public short[] frameHeights;
    
    
}

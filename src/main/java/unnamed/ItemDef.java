/*
 * Plain data record for one item kind; Inventory matches stacks by its id.
 */
package unnamed;

public class ItemDef {

    public byte id;
    public String name;
    public byte tier;
    public byte colorCode;

    public byte weight;
    public byte rarity;

    public String label;
    public int value;

}

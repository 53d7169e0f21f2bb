/*
 * One inventory stack: an ItemDef and how many of it, plus owner, durability, timestamp and lock
 * and equip flags.
 */
package unnamed;

public class ItemStack {

    public ItemDef itemType;
    public BattleActor owner;
    public int count;
    public short durability;

    public long timestamp;

    public boolean locked = false;
    public boolean equipped = false;

    public ItemStack(ItemDef itemType, int count) {
        this.itemType = itemType;
        this.count = count;
    }

    /**
     * Colour codes 0 to 2 wrap the name in a <c=...> tag carrying a hex colour; any other code
     * returns the bare name.
     */
    public String describe() {

        switch (this.itemType.colorCode) {
            case 0: // green
                return "<c=00804c,0,1>" + itemType.name + "</c>";

            case 1: // cyan
                return "<c=06f9da,-1,1>" + itemType.name + "</c>";

            case 2: // gold
                return "<c=d99016,-1,1>" + itemType.name + "</c>";

        }

        return this.itemType.name;
    }
}

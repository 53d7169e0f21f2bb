/*
 * Keeps gold plus one Vector holding two kinds of entry, ItemStack counts of an ItemDef and single
 * InventoryItem specials. addItem tops up existing stacks of the same id before opening new ones,
 * capped at maxStackSize per stack and maxItems entries. save and load share a format: int gold,
 * int entry count, then per entry a tag byte (0 special, 1 stack), an id byte and, for stacks, a
 * count byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class Inventory {

    public int gold = 0; //gold
    public Vector items; //all other items
    public int maxItems = 40;
    public int maxStackSize = 20;

    public Inventory() {
        items = new Vector();
    }

    /**
     * Fills every stack of the same id in list order, then opens new stacks for the rest; with cap
     * 20, a stack of 15 plus 12 becomes 20 and a new stack of 7. Returns false when the list fills
     * up, or for amount 0 with no matching stack; stacks already changed keep their new counts.
     */
    public boolean addItem(ItemDef itemType, int amount) {
        //add this many of this item 

        int amtLeft = amount;

        //loop through existing items, if theres already an instance of it, add to it 
        for (int a = 0; a < items.size(); a++) {
            Object i;
            i = items.elementAt(a);
            if (i instanceof ItemStack) {
                ItemStack stack = (ItemStack) i;

                if (stack.itemType.id == itemType.id) { //add to this stack

                    if (stack.count <= maxStackSize - amtLeft) {
                        stack.count += amtLeft;

                        return true; //no overflow

                    } else {
                        // The excess carried on is always positive here, since this branch runs
                        // only when the stack could not hold all of amtLeft.
                        amtLeft = (stack.count + amtLeft) - maxStackSize;

                        stack.count = maxStackSize;
                    }

                }
            }

        }

        //any amount left over is still here - create new stacks with them now 

        while (amtLeft > maxStackSize) {
            //out of room? 
            if (items.size() >= maxItems) {
                return false;
            }

            // The loop test is strictly greater, so a remainder of exactly maxStackSize goes to
            // the single-stack branch below.
            ItemStack n = new ItemStack(itemType, maxStackSize);

            items.addElement(n);

            amtLeft -= maxStackSize;

        }

        if (amtLeft > 0 && items.size() < maxItems) {
            ItemStack n = new ItemStack(itemType, amtLeft);

            items.addElement(n);

            return true;
        }

        return false;
    }

    public void removeStack(ItemStack stack) {
        items.removeElement(stack);
    }

    public void removeItem(ItemStack stack, int amount) {
        stack.count -= amount;

        // A stack that reaches zero or below is taken out, so no non-positive count stays in the
        // list.
        if (stack.count <= 0) {
            items.removeElement(stack);
        }

    }

    public boolean addSpecial(InventoryItem special) {
        if (special != null) {
            items.addElement(special);
            return true;
        } else {
            return false;
        }
    }

    public void removeSpecial(InventoryItem special) {
        items.removeElement(special);
    }

    public void removeSpecialOfType(EffectType type) {
        // Removes only the first special whose source id matches, then stops.
        for (int a = 0; a < items.size(); a++) {
            Object obj;
            obj = items.elementAt(a);
            
            if (obj instanceof InventoryItem 
                    && ((InventoryItem)obj).source.id == type.id) {
                items.removeElementAt(a);
                break;
            }
        }
        
    }
    

    public void removeAt(int id) {
        items.removeElementAt(id);
    }

    /**
     * Fills a fresh inventory from the format save writes; on any error the trace is printed and
     * the entries read so far are returned. Ids are signed bytes indexing GameCanvas tables, and a
     * tag other than 0 or 1 consumes only its two bytes.
     */
    public static Inventory load(DataInputStream dis) {

        Inventory inv = new Inventory();

        try {
            inv.gold = dis.readInt();

            int numberOfItems = dis.readInt();

            //load each one 
            for (int i = 0; i < numberOfItems; i++) {
                byte itemIsSpecial = dis.readByte();
                byte id = dis.readByte();
                
                System.out.println("IDread="+id);
                
                if (itemIsSpecial == 0) {
                    //special
                    
                    InventoryItem inventoryItem = new InventoryItem(GameCanvas.effectTypes[id]);
                    inv.items.addElement(inventoryItem);

                } else if (itemIsSpecial == 1) {
                    byte count = dis.readByte();
                    ItemStack stack = new ItemStack(
                            GameCanvas.buffTypes[id], count);

                    inv.items.addElement(stack);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inv;
    }

    public void save(DataOutputStream dos) {
        try {
            //write the gold first 
            dos.writeInt(this.gold);

            //then the number of items 
            dos.writeInt(this.items.size());

            //now every item, one by one.
            for (int i = 0; i < this.items.size(); i++) {
                Object object = this.items.elementAt(i); 
                if (object instanceof InventoryItem) { //special
                    dos.writeByte(0);
                    dos.writeByte(((InventoryItem)object).source.id);
                    
                } else if (object instanceof ItemStack) {
                    dos.writeByte(1);
                    
                    ItemStack stack = (ItemStack) object;
                    dos.writeByte(stack.itemType.id);
                    // The count is written as one byte and read back signed, so only counts up to
                    // 127 come back intact; the default cap of 20 fits.
                    dos.writeByte(stack.count);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

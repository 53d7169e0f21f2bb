package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
        implements Runnable, Interactive {
    public static GameCanvas instance;
    static Font font = Assets.defaultFont;
    /**
     * The font field is static, so reading it through instance does not dereference instance, and
     * this works while instance is still null. It depends on font being initialised first, which
     * the declaration order above guarantees.
     */
    private static int fontHeight = instance.font.getHeight();
    private byte state;
    private Animation cursorSprite;
    private int panelHeight;
    private int gridLeft;
    private int frameCount;
    private byte effectPhase;
    private byte effectMode;
    private byte angleStep;
    private byte effectLevel;
    int offsetX;
    private Image bgImage;
    private Image overlayImage;
    static TextBox bars[] = new TextBox[2];
    boolean dialogOpen;
    public Dialog dialog;
    private byte endMode;
    private int lastKey;
    private boolean busy;
    private int dragStartY;
    private TextBox bottomSlots[] = new TextBox[3];
    private int bottomSlotData[][] = new int[2][3];
    private int menuBaseY = 35;
    String textLines[];
    int charX;
    int lineIndex;
    boolean autoAdvance;
    private boolean active;
    Vector choiceList = new Vector(8);
    private Vector mapScripts = new Vector(5);
    private int frameCounter;
    public static String picPath = "/pic/";
    public static String actionPath = "/action/";
    public static Image sharedImageA;
    public static Image shanghaiImage;
    public static Image baojiImage;
    public static Animation attackAnim;
    public static Animation debuffAnim;
    private int gameOverTimer;
    private int gameOverFrame;
    private byte dialogState;
    private Image counterIcon;
    static Animation2 unitStates[];
    static ItemType itemTypes[];
    static ActorTemplate monsterTypes[];
    static EffectType effectTypes[];
    static ItemDef buffTypes[];
    private Vector actors2 = new Vector(100, 20);
    private Vector activeObjects = new Vector(10, 5);
    public Vector enemies = new Vector(20, 10);
    public Vector bullets = new Vector(5, 1);
    public Vector chestList = new Vector(5, 1);
    public Vector drops = new Vector(20, 5);
    public Vector bulletList = new Vector(10, 2);
    public Vector deadObjects = new Vector(10, 2);
    public Hero player;
    private Animation backdrop;
    public boolean exitRequested;
    static String eventKeys[] = {
            "event", "stageID"
    };
    public static int cellGap = 20;
    boolean followPlayer;

    private void loadUnitTemplates(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        // The file starts with a record count as an int. Each record is then read field by field,
        // so the order of the reads must match the file exactly.
        int i = datainputstream.readInt();
        unitStates = new Animation2[i];
        for (int j = 0; j < i; j++) {
            unitStates[j] = new Animation2();
            unitStates[j].id = datainputstream.readShort();
            unitStates[j].name = datainputstream.readUTF();
            unitStates[j].description = datainputstream.readUTF();
            String entries[] = GfxUtil.splitString(datainputstream.readUTF(), ';');
            unitStates[j].actionNames = new String[entries.length];
            unitStates[j].actionParams = new String[entries.length];
            for (int k = 0; k < entries.length; k++) {
                String pair[] = GfxUtil.splitString(entries[k], ',');
                unitStates[j].actionNames[k] = pair[0];
                // An action without a parameter gets "0" as its parameter.
                if (pair.length > 1)
                    unitStates[j].actionParams[k] = pair[1];
                else
                    unitStates[j].actionParams[k] = "0";
            }

            unitStates[j].hp = datainputstream.readShort();
            unitStates[j].mp = datainputstream.readShort();
            unitStates[j].attack = datainputstream.readShort();
            unitStates[j].defense = datainputstream.readShort();
            // Each growth list is a comma-separated string whose length sets the array size. Any
            // entry that is not a number throws NumberFormatException.
            String values[] = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].hpGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].hpGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].mpGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].mpGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].attackGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].attackGrowth[k] = Short.parseShort(values[k]);

            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].defenseGrowth = new short[values.length];
            for (int k = 0; k < values.length; k++)
                unitStates[j].defenseGrowth[k] = Short.parseShort(values[k]);

            // Skill fields are "id,level" strings, and both parts are required here.
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].attackSkill = Integer.parseInt(values[0]);
            unitStates[j].attackSkillLevel = Short.parseShort(values[1]);
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].guardSkill = Integer.parseInt(values[0]);
            unitStates[j].guardSkillLevel = Short.parseShort(values[1]);
            unitStates[j].passiveSkill = datainputstream.readInt();
            unitStates[j].specialSkill = datainputstream.readInt();
            unitStates[j].hitSkill = datainputstream.readInt();
            // Unit templates always carry exactly one extra skill.
            unitStates[j].skills = new int[1];
            unitStates[j].skillLevels = new short[1];
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].skills[0] = Integer.parseInt(values[0]);
            unitStates[j].skillLevels[0] = Short.parseShort(values[1]);
            values = GfxUtil.splitString(datainputstream.readUTF(), ',');
            unitStates[j].deathSkill = Integer.parseInt(values[0]);
            unitStates[j].deathSkillLevel = Short.parseShort(values[1]);
        }

        // The data stream is closed before the underlying resource stream.
        datainputstream.close();
        inputstream.close();
    }

    private void loadUnitStates(String s)
            throws IOException {
        // monster entries start at the item type with id 200
        int i = 0;
        for (int j = 0; j < itemTypes.length; j++)
            if (itemTypes[j].id == 200) {
                i = j;
                break;
            }

        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int k = datainputstream.readInt();
        monsterTypes = new ActorTemplate[k];
        for (int l = 0; l < k; l++) {
            monsterTypes[l] = new ActorTemplate();
            monsterTypes[l].id = datainputstream.readShort();
            // Monster records borrow their name, description, actions and sprite from itemTypes by
            // position. Monster l uses itemTypes[i + l], counting from the entry with id 200, so
            // the monster file must list its records in the same order as those item entries. If
            // no id 200 exists, i stays 0 and the borrowing starts at the first item type.
            monsterTypes[l].name = itemTypes[i + l].name;
            monsterTypes[l].description = itemTypes[i + l].description;
            monsterTypes[l].actionNames = itemTypes[i + l].actionNames;
            monsterTypes[l].actionParams = itemTypes[i + l].actionParams;
            monsterTypes[l].sprite = itemTypes[i + l].sprite;
            String parts[] = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].attackSkill = Integer.parseInt(parts[0]);
            // A level is optional for monster skills. Without one, the level field keeps its
            // default.
            if (parts.length > 1)
                monsterTypes[l].attackSkillLevel = Short.parseShort(parts[1]);
            monsterTypes[l].aiType = datainputstream.readByte();
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].specialSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].specialSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].hitSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].hitSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].passiveSkill = Integer.parseInt(parts[0]);
            if (parts.length > 1)
                monsterTypes[l].passiveSkillLevel = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].attackIds = new short[parts.length];
            monsterTypes[l].attackRanges = new byte[parts.length];
            monsterTypes[l].attackRates = new byte[parts.length];
            for (int m = 0; m < parts.length; m++)
                if (parts[m].length() > 0) {
                    String triple[] = GfxUtil.splitString(parts[m], ',');
                    monsterTypes[l].attackIds[m] = Short.parseShort(triple[0]);
                    monsterTypes[l].attackRanges[m] = Byte.parseByte(triple[1]);
                    monsterTypes[l].attackRates[m] = Byte.parseByte(triple[2]);
                }

            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].skills = new int[parts.length];
            monsterTypes[l].skillLevels = new short[parts.length];
            for (int m = 0; m < parts.length; m++)
                if (parts[m].length() > 0) {
                    String pair[] = GfxUtil.splitString(parts[m], ',');
                    monsterTypes[l].skills[m] = Integer.parseInt(pair[0]);
                    monsterTypes[l].skillLevels[m] = Short.parseShort(pair[1]);
                }

            // Immunities are separated by semicolons. An empty entry here reaches
            // Short.parseShort, which throws.
            parts = GfxUtil.splitString(datainputstream.readUTF(), ';');
            monsterTypes[l].immunities = new short[parts.length];
            for (int m = 0; m < parts.length; m++)
                monsterTypes[l].immunities[m] = Short.parseShort(parts[m]);

            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            monsterTypes[l].deathSkill = Integer.parseInt(parts[0]);
            monsterTypes[l].deathSkillLevel = Short.parseShort(parts[1]);
            monsterTypes[l].exp = datainputstream.readShort();
            monsterTypes[l].gold = datainputstream.readInt();
            monsterTypes[l].moveSpeed = datainputstream.readShort();
            monsterTypes[l].size = datainputstream.readByte();
            // The boss flag is true only when the byte equals 1.
            monsterTypes[l].boss = datainputstream.readByte() == 1;
            monsterTypes[l].element = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void loadItemTemplates(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = datainputstream.readInt();
        effectTypes = new EffectType[i];
        for (int j = 0; j < i; j++) {
            effectTypes[j] = new EffectType();
            effectTypes[j].id = datainputstream.readByte();
            effectTypes[j].name = datainputstream.readUTF();
            effectTypes[j].kind = datainputstream.readByte();
            effectTypes[j].typeName = datainputstream.readUTF();
            effectTypes[j].description = datainputstream.readUTF();
            effectTypes[j].category = datainputstream.readByte();
            effectTypes[j].price = datainputstream.readInt();
            effectTypes[j].requiredLevel = datainputstream.readShort();
            effectTypes[j].durability = datainputstream.readShort();
            String parts[] = null;
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            // An empty attack string leaves attackMin and attackMax at their defaults.
            if (parts[0].length() > 0) {
                effectTypes[j].attackMin = Short.parseShort(parts[0]);
                if (parts.length > 1)
                    effectTypes[j].attackMax = Short.parseShort(parts[1]);
            }
            // Fields after the first in a group are optional. Missing ones keep their defaults.
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].hpBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].mpBonus = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].hpRegen = Short.parseShort(parts[2]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].attackBonus = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].defenseBonus = Short.parseShort(parts[1]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].strength = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].agility = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].intellect = Short.parseShort(parts[2]);
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].critRate = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].critDamage = Short.parseShort(parts[1]);
            effectTypes[j].speed = datainputstream.readShort();
            parts = GfxUtil.splitString(datainputstream.readUTF(), ',');
            effectTypes[j].fireResist = Short.parseShort(parts[0]);
            if (parts.length > 1)
                effectTypes[j].iceResist = Short.parseShort(parts[1]);
            if (parts.length > 2)
                effectTypes[j].thunderResist = Short.parseShort(parts[2]);
            if (parts.length > 3)
                effectTypes[j].poisonResist = Short.parseShort(parts[3]);
            effectTypes[j].effectId = datainputstream.readShort();
            effectTypes[j].effectChance = datainputstream.readShort();
            effectTypes[j].effectDuration = datainputstream.readShort();
            effectTypes[j].icon = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void loadEffectTemplates(String s)
            throws IOException {
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int i = datainputstream.readInt();
        buffTypes = new ItemDef[i];
        for (int j = 0; j < i; j++) {
            buffTypes[j] = new ItemDef();
            buffTypes[j].id = datainputstream.readByte();
            buffTypes[j].name = datainputstream.readUTF();
            buffTypes[j].category = datainputstream.readByte();
            buffTypes[j].description = datainputstream.readUTF();
            buffTypes[j].price = datainputstream.readInt();
            buffTypes[j].kind = datainputstream.readByte();
            buffTypes[j].amount = datainputstream.readByte();
            buffTypes[j].icon = datainputstream.readByte();
        }

        datainputstream.close();
        inputstream.close();
    }

    private void clearObjects() {
        mapScripts.removeAllElements();
        activeObjects.removeAllElements();
        enemies.removeAllElements();
        bullets.removeAllElements();
        chestList.removeAllElements();
        drops.removeAllElements();
        bulletList.removeAllElements();
        choiceList.removeAllElements();
        // Entities of type 13 are kept aside to be re-spawned after the reset. Every other entity
        // is released before the asset cache is cleared below.
        for (int i = 0; i < actors2.size(); i++) {
            Entity entity = (Entity) actors2.elementAt(i);
            if (entity != null)
                if (entity.type == 13)
                    deadObjects.addElement(entity);
                else
                    entity.release();
        }

        // The cache is cleared only after the entities above have been released.
        Assets.cache.clear();
        actors2.removeAllElements();
        if (!player.alive) {
            player.revive();
            player.resetState();
        }
        // The player is added first, so after a reset it sits at index 0 ahead of every re-spawned
        // pickup.
        addObject(player);
        for (int j = 0; j < deadObjects.size(); j++) {
            Pickup pickup = (Pickup) deadObjects.elementAt(j);
            // Each kept pickup is re-created with id -100 - j, so ids stay distinct. Its position
            // is clamped so its right and bottom edges stay inside the dialog. For example, with
            // dialog.width 240 and a width of 16, posX 250 becomes 224.
            addObject(new Pickup(-100 - j, pickup.type, pickup.icon, pickup.posX > dialog.width - pickup.width ? dialog.width - pickup.width : pickup.posX, pickup.posY > dialog.height - pickup.height ? dialog.height - pickup.height : pickup.posY, (byte) 8, (byte) 10, 300, (byte) GfxUtil.randomInRange(0, 2), pickup.item));
        }

        deadObjects.removeAllElements();
    }

    private void loadImages() {
        shanghaiImage = GfxUtil.loadPackedImage(picPath + "shanghai.p");
        baojiImage = GfxUtil.loadPackedImage(picPath + "baoji.p");
        sharedImageA = GfxUtil.loadPackedImage(picPath + "ui_15.p");
        counterIcon = GfxUtil.loadPackedImage(picPath + "lian.p");
        attackAnim = Entity.loadAnimation("attack", new String[]
                {
                        "attack"
                });
        debuffAnim = Entity.loadAnimation("debuff", new String[]
                {
                        "debuff"
                });
    }

    public void addObject(Entity entity) {
        actors2.addElement(entity);
    }

    public void addMessage(String s) {
        // Messages move one slot down, but only where a slot's y value is above 0. The TextBox
        // objects are swapped rather than copied, so the box that held the oldest message is
        // reused for slot 0.
        for (int i = 1; i >= 0; i--)
            if (bottomSlotData[1][i] > 0) {
                TextBox textbox = bottomSlots[i + 1];
                bottomSlots[i + 1] = bottomSlots[i];
                bottomSlots[i] = textbox;
                bottomSlotData[0][i + 1] = bottomSlotData[0][i];
                bottomSlotData[1][i + 1] = bottomSlotData[1][i];
            }

        bottomSlots[0].setText(s);
        // A new message starts with its x at minus its own width, which places it fully left of
        // the origin, at y menuBaseY.
        bottomSlotData[0][0] = -bottomSlots[0].getWidth();
        bottomSlotData[1][0] = menuBaseY;
    }

    void dropItems(BattleActor baseactor) {
        if (!active)
            return;
        int i = 0;
        Vector vector = new Vector(9);
        if (!followPlayer)
            vector.addElement(new Integer(baseactor.rollDefense()));
        if (baseactor.type == 10) {
            for (i = 0; i < choiceList.size(); i++) {
                // A drop entry is an int array holding the actor id, an index into effectTypes,
                // and a percent chance.
                int drop[] = (int[]) (int[]) choiceList.elementAt(i);
                if (drop[0] == baseactor.actorId && GfxUtil.randomInRange(0, 100) < drop[2])
                    vector.addElement(new InventoryItem(effectTypes[drop[1]]));
            }

        } else {
            // j picks which of a template's two rolls is tried, so at most one of the two can
            // drop. For template 200 that gives a 1% chance of effectTypes[22] when j is 0, or a
            // 2% chance of effectTypes[16] when j is 1. With j evenly 0 or 1, the overall chance
            // is half of each.
            int j = GfxUtil.randomInRange(0, 2);
            switch (baseactor.templateId) {
                case 200:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[22]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[16]));
                    break;

                case 203:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[24]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 3)
                        vector.addElement(new InventoryItem(effectTypes[10]));
                    break;

                case 204:
                    if (GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[21]));
                    break;

                case 210:
                    if (j == 0 && GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[15]));
                    if (j == 1 && GfxUtil.randomInRange(0, 100) < 1)
                        vector.addElement(new InventoryItem(effectTypes[5]));
                    break;

                case 212:
                    if (GfxUtil.randomInRange(0, 100) < 2)
                        vector.addElement(new InventoryItem(effectTypes[26]));
                    break;
            }
        }
        // This is an extra 5% roll for one consumable, chosen by level band: below 10, 10-19,
        // 20-29, and 30 or more. In the lowest band, i values 0 and 1 both give buffTypes[0].
        if (vector.size() < 9 && GfxUtil.randomInRange(0, 100) < 5) {
            i = GfxUtil.randomInRange(0, 3);
            if (baseactor.level < 10) {
                if (i < 2)
                    vector.addElement(new ItemStack(buffTypes[0], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[3], 1));
            } else if (baseactor.level < 20) {
                if (i == 0)
                    vector.addElement(new ItemStack(buffTypes[1], 1));
                else if (i == 1)
                    vector.addElement(new ItemStack(buffTypes[4], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[6], 1));
            } else if (baseactor.level < 30) {
                if (i == 0)
                    vector.addElement(new ItemStack(buffTypes[1], 1));
                else if (i == 1)
                    vector.addElement(new ItemStack(buffTypes[5], 1));
                else
                    vector.addElement(new ItemStack(buffTypes[7], 1));
            } else if (i == 0)
                vector.addElement(new ItemStack(buffTypes[2], 1));
            else if (i == 1)
                vector.addElement(new ItemStack(buffTypes[5], 1));
            else
                vector.addElement(new ItemStack(buffTypes[8], 1));
        }
        int count = vector.size();
        if (count > 0) {
            // A single drop is placed centred on the actor. Two or more drops go to random cells
            // of a 3x3 grid.
            int slotCount = count != 1 ? 9 : 0;
            if (slotCount != 0) {
                // spread several drops over random cells of a 3x3 grid around the actor
                Vector slots = new Vector(9);
                // These are the cell indices 0 to 8. Each chosen cell is removed from the list, so
                // no two drops share a cell, and at most 9 are placed.
                for (int n = 0; n < 9; n++)
                    slots.addElement(new Integer(n));

                for (int attempt = 0; attempt < 9; attempt++) {
                    int slotIndex = GfxUtil.randomInRange(0, slots.size());
                    Integer slot = (Integer) slots.elementAt(slotIndex);
                    slots.removeElementAt(slotIndex);
                    // The column offset is (slot % 3 - 1) * 30 and the row offset is (slot / 3 -
                    // 1) * 30. Slot 4 is the centre with offset (0, 0), and slot 0 is (-30, -30).
                    // The base point centres a player-icon-sized box on the actor.
                    int dropX = baseactor.posX + (baseactor.width - player.iconWidth >> 1) + (slot.intValue() % 3 - 1) * 30;
                    int dropY = baseactor.posY + (baseactor.height - player.iconHeight >> 1) + (slot.intValue() / 3 - 1) * 30;
                    // Each coordinate is kept at least 15 pixels from every dialog edge.
                    if (dropX < 15)
                        dropX = 15;
                    if (dropX > dialog.width - 15)
                        dropX = dialog.width - 15;
                    if (dropY < 15)
                        dropY = 15;
                    if (dropY > dialog.height - 15)
                        dropY = dialog.height - 15;
                    // Items are taken from the end of the list. The decremented count also gives
                    // each pickup the distinct id -100 - count.
                    count--;
                    Object loot = vector.elementAt(count);
                    byte icon = loot instanceof ItemStack ? ((ItemStack) loot).type.icon : loot instanceof InventoryItem ? ((InventoryItem) loot).type.icon : -1;
                    addObject(new Pickup(-100 - count, (byte) 13, icon, dropX, dropY, (byte) 8, (byte) 10, 300, followPlayer ? (byte) 2 : (byte) GfxUtil.randomInRange(0, 2), vector.elementAt(count)));
                    // The loop stops as soon as every item has been placed, even if fewer than 9
                    // attempts have run.
                    if (count <= 0)
                        break;
                }
            } else {
                Object loot = vector.elementAt(0);
                byte icon = loot instanceof ItemStack ? ((ItemStack) loot).type.icon : loot instanceof InventoryItem ? ((InventoryItem) loot).type.icon : -1;
                addObject(new Pickup(-100 - count, (byte) 13, icon, baseactor.posX + (baseactor.width - player.iconWidth >> 1), baseactor.posY + (baseactor.height - player.iconHeight >> 1), (byte) 8, (byte) 10, 300, followPlayer ? (byte) 2 : (byte) GfxUtil.randomInRange(0, 2), vector.elementAt(0)));
            }
        }
    }

    void gameOver() {
        // The event variable equal to 5001 takes a scripted end to the fight instead of the
        // game-over sequence.
        if (ScriptRunner.getVariable(eventKeys[0]).getValue() == 5001) {
            showMessage("fightover1.s", false);
            player.status = 1;
        } else {
            player.resetState();
            player.defeated = true;
            backdrop = Animation.load(actionPath + "gameover.n", new Image[]
                    {
                            GfxUtil.loadPackedImage(actionPath + "gameover.p")
                    });
            dialogOpen = true;
            gameOverTimer = 0;
            // This is the index of the last frame of the first action, used as the frame to hold
            // on.
            gameOverFrame = (byte) (backdrop.actions[0].frameCount - 1);
            state = 22;
        }
    }

    void drawTypewriter(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // This centres the text block vertically on the 320-pixel screen. For example, 4 lines
        // with a font height of 16 give a start y of (320 - 64) / 2 = 128.
        int yStart = (320 - textLines.length * fontHeight) >> 1;
        for (int i = 0; i < textLines.length; i++) {
            // Lines already passed are clipped to the full 220-pixel width. The current line is
            // clipped to charX, which reveals it from the left. Later lines keep the current
            // line's clip, which lies at another y, so they stay hidden.
            if (i < lineIndex)
                g.setClip(10, yStart + fontHeight * i, 220, fontHeight);
            else if (i == lineIndex)
                g.setClip(10, yStart + fontHeight * i, charX, fontHeight);
            g.setColor(0xffffff);
            g.drawString(textLines[i], 10, yStart + fontHeight * i, 0);
        }
    }

    void updateTypewriter() {
        if (lineIndex < textLines.length) {
            // charX grows 2 pixels per tick. A line is done once it reaches the text width or
            // passes 216, which keeps the reveal within the 220-pixel clip.
            if (charX > 216 || charX >= font.stringWidth(textLines[lineIndex])) {
                lineIndex++;
                charX = 0;
            } else {
                charX += 2;
            }
        } else if (lineIndex < textLines.length + cellGap) {
            lineIndex++;
        } else {
            if (autoAdvance)
                state = 12;
            if (endMode == 2)
                exitRequested = true;
        }
    }

    void skipTypewriter() {
        // A key press finishes the current line at once. It has no effect during the closing
        // pause.
        if (Assets.isKeyPressed(true)) {
            if (lineIndex < textLines.length) {
                lineIndex++;
                charX = 0;
            }
        }
    }

}

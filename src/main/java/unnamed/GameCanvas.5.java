package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Interactive {

    //<editor-fold defaultstate="collapsed" desc="数据">
    public static GameCanvas instance;
    static Font font = Assets.defaultFont;
    //当前游戏状态
    private byte state;
    //最后游戏状态
    private byte previousState;
    private byte menuIndex;
    //左侧的开屏动画
    private Animation leftPanel;
    //跳动的按钮
    private Animation cursorSprite;
    private byte effectMode;
    private byte angleStep;
    //选择菜单
    int offsetX;
    int offsetY;
    private Image bgImage;
    //进度条
    static final byte[] percentSteps = {0, 25, 50, 75, 100};
    static Sprite[] bars = new Sprite[2];
    //进入下一级菜单的精灵
    private Sprite currentTextBox;
    private byte recordMode;
    public boolean autoRun;
    private int textX;
    private int textY;
    private int menuBaseY = 35;
    private boolean active;
    private GameObject focusEntity;
    //0:属性 1:装备 2:绝技 3:任务 4:系统
    private byte menuTab;
    private byte focusRow;
    private byte focusColumn;
    private byte equipSlot;
    private short listCursor;
    private byte skillIndex;
    private byte questIndex;
    private byte choiceIndex;
    private short columnIndex;
    int pageIndex;
    int pageCount;
    private boolean focused;
    private boolean inDialog;
    private boolean inSlotPick;
    private Image buffer;
    private byte equipPane;
    private String currentLine;
    private Sprite overlay;
    private Vector mItems;
    private final int panelWidth2;
    private final int panelHeight2;
    private String[] choices;
    //物品列表
    private Vector itemList2;
    byte cursorSlot;
    private boolean confirmPending;
    private Vector enemyList;
    byte dialogType;
    private ItemStack hudView;
    private int count;
    private int menuPrice;
    private byte fadeAlpha;
    public Hero player;
    boolean moveKeyPressed;
    private boolean actionHeld;
    public boolean inputLocked;
    public boolean started;
    private boolean interacted;
    boolean pendingStart;
    //</editor-fold>

    private void updateState() {
        if (Assets.keyPressed(10, true)) {
            // The first confirm after pendingStart marks the game as started; later confirms leave
            // started as is.
            if (pendingStart) {
                started = true;
                pendingStart = false;
            }
            // The confirm key commits the highlighted menu entry as the new state. Entries 0 and 4
            // skip changeState and are handled directly by the main loop.
            state = menuIndex;
            if (state != 4 && state != 0) {
                changeState();
            }
        }
    }

    private void handleWorldInput() {
        moveKeyPressed = false;
        // World input is skipped while input is locked or the hero is busy. Movement and quick
        // slots only act when the hero is in action state 0.
        if (!inputLocked && !player.isBusy()) {
            if (player.actionState == 0) {
                if (Assets.isUpPressed()) {
                    player.setDirection((byte) 0);
                    moveKeyPressed = true;
                } else if (Assets.isDownPressed()) {
                    player.setDirection((byte) 1);
                    moveKeyPressed = true;
                } else if (Assets.isLeftPressed()) {
                    player.setDirection((byte) 2);
                    moveKeyPressed = true;
                } else if (Assets.isRightPressed()) {
                    player.setDirection((byte) 3);
                    moveKeyPressed = true;
                }
                if (moveKeyPressed) {
                    // While moving, the focused Npc is turned back to its own stored facing,
                    // undoing the turn made when talking to it.
                    if (focusEntity != null && focusEntity instanceof Npc) {
                        focusEntity.setDirection(((Npc) focusEntity).facing);
                    }
                    player.setAction((byte) 1);
                }
                // Keys 12, 14, 18, 20, 22 and 21 map to quick slots 0..5 in that order; only the
                // first pressed key in a frame is used.
                if (Assets.keyPressed(12, true)) {
                    useQuickSlot(0);
                } else if (Assets.keyPressed(14, true)) {
                    useQuickSlot(1);
                } else if (Assets.keyPressed(18, true)) {
                    useQuickSlot(2);
                } else if (Assets.keyPressed(20, true)) {
                    useQuickSlot(3);
                } else if (Assets.keyPressed(22, true)) {
                    useQuickSlot(4);
                } else if (Assets.keyPressed(21, true)) {
                    useQuickSlot(5);
                }
            }
            if (Assets.isActionPressed(true)) {
                actionHeld = true;
                interacted = false;
                if (player.actionState == 0) {
                    focusEntity = findFacingObject();
                    if (focusEntity != null && focusEntity.script != null) {
                        // Keys are reset before starting the script so the same action press is
                        // not read again by the dialog.
                        Assets.resetKeys();
                        //对方转身面向主角
                        switch (player.direction) {
                            case 0:
                                focusEntity.setDirection((byte) 1);
                                break;
                            case 1:
                                focusEntity.setDirection((byte) 0);
                                break;
                            case 2:
                                focusEntity.setDirection((byte) 3);
                                break;
                            case 3:
                                focusEntity.setDirection((byte) 2);
                                break;
                            default:
                                break;
                        }
                        // An entity that walks is stopped so it stays in place during the script.
                        if (focusEntity.moveSteps > 0) {
                            focusEntity.setAction((byte) 0);
                        }
                        interacted = true;
                        startScript(focusEntity.script, false);
                    }
                }
            }
            if (Assets.keyPressed(9, true)) {
                openMenu();
            }
            // With soft keys swapped, key 9 both opens the menu above and toggles auto-run, since
            // both checks read the same press.
            if (Assets.softKeysSwapped()) {
                if (Assets.keyPressed(9, true)) {
                    autoRun = !autoRun;
                }
            } else if (Assets.keyPressed(10, true)) {
                autoRun = !autoRun;
            }
        }
    }

    void handleInput2() {
        if (!focused) {
            if (Assets.isUpPressed()) {
                menuTab--;
                if (menuTab < 0) {
                    menuTab = 4;
                }
                switch (menuTab) {
                    case 1:
                        // Page count is a ceiling division by 5; 11 items give 2 full pages plus
                        // 1, so 3.
                        pageCount = player.inventory.items.size() / 5;
                        if (player.inventory.items.size() % 5 != 0) {
                            pageCount++;
                        }
                        pageIndex = listCursor / 5;
                        currentLine = null;
                        overlay = null;
                        break;
                    case 2:
                        skillIndex = 0;
                        setSkillTip();
                        break;
                    case 3:
                        if (mItems.size() > 0) {
                            // Entering the quest tab selects the last entry, the newest if entries
                            // are appended.
                            questIndex = (byte) (mItems.size() - 1);
                            setStringTip();
                            break;
                        }
                        currentLine = null;
                        overlay = null;
                        break;
                    default:
                        currentLine = null;
                        overlay = null;
                        break;
                }
            } else if (Assets.isDownPressed()) {
                menuTab++;
                if (menuTab > 4) {
                    menuTab = 0;
                }
                switch (menuTab) {
                    case 1:
                        pageCount = player.inventory.items.size() / 5;
                        if (player.inventory.items.size() % 5 != 0) {
                            pageCount++;
                        }
                        pageIndex = listCursor / 5;
                        currentLine = null;
                        overlay = null;
                        break;
                    case 2:
                        skillIndex = 0;
                        setSkillTip();
                        break;
                    case 3:
                        if (mItems.size() > 0) {
                            questIndex = (byte) (mItems.size() - 1);
                            setStringTip();
                            break;
                        }
                        currentLine = null;
                        overlay = null;
                        break;
                    default:
                        currentLine = null;
                        overlay = null;
                        break;
                }
            } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true) && !Assets.isRightPressed()) {
                if (Assets.keyPressed(10, true)) {
                    cancelMenu();
                }
            } else {
                switch (menuTab) {
                    case 0:
                        if (player.hasBonusPoints) {
                            focusColumn = 0;
                            focused = true;
                            updateTipText();
                        }
                        break;
                    case 1:
                        focused = true;
                        equipPane = 0;
                        equipSlot = 0;
                        setItemTip();
                        break;
                    case 2:
                        // The skill and quest tabs only take focus when their lists are non-empty;
                        // otherwise a message box appears and focus is unchanged.
                        if (player.learnedSkills.size() > 0) {
                            skillIndex = 0;
                            focused = true;
                            setSkillTip();
                            break;
                        }
                        showBox("还没有领悟任何绝技！", 0, (byte) 1);
                        break;
                    case 3:
                        if (mItems.size() > 0) {
                            focused = true;
                            setStringTip();
                            break;
                        }
                        showBox("暂无任务！", 0, (byte) 1);
                        break;
                    case 4:
                        focused = true;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isUpPressed()) {
            if (inDialog) {
                choiceIndex--;
                // Dialog choices wrap around the choices array, which must be non-empty while
                // inDialog is set.
                if (choiceIndex < 0) {
                    choiceIndex = (byte) (choices.length - 1);
                }
            } else {
                switch (menuTab) {
                    case 0:
                        // The stat cursor is a 2x2 grid, 0 1 / 2 3; up and down move by 2, left
                        // and right by 1.
                        if (focusColumn > 1) {
                            focusColumn -= 2;
                            updateTipText();
                        }
                        break;
                    case 1:
                        switch (equipPane) {
                            case 0:
                                // Equipment slots form the same 2x2 grid, 0..3. Down or right from
                                // the bottom-right slot enters the inventory list (pane 2) if it
                                // is not empty.
                                if (equipSlot > 1) {
                                    equipSlot -= 2;
                                    setItemTip();
                                }
                                break;
                            case 1:
                                if (listCursor >= 5) {
                                    listCursor -= 5;
                                    showListTip(itemList2);
                                }
                                break;
                            case 2:
                                if (!inSlotPick) {
                                    if (listCursor >= 5) {
                                        listCursor -= 5;
                                        showListTip(player.inventory.items);
                                    } else {
                                        equipPane = 0;
                                        setItemTip();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick && skillIndex > 0) {
                            skillIndex--;
                            setSkillTip();
                        }
                        break;
                    case 3:
                        if (questIndex > 0) {
                            questIndex--;
                            setStringTip();
                        }
                        break;
                    case 4:
                        // The system menu has five rows, 0..4, and wraps at both ends. Row 0 opens
                        // loading (state 8), row 1 saving (state 7), row 2 settings (state 3), row
                        // 3 help (state 1), row 4 state 27. previousState keeps the menu state to
                        // return to.
                        if (focusRow > 0) {
                            focusRow--;
                            break;
                        }
                        focusRow = 4;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isDownPressed()) {
            if (inDialog) {
                choiceIndex++;
                if (choiceIndex > choices.length - 1) {
                    choiceIndex = 0;
                }
            } else {
                switch (menuTab) {
                    case 0:
                        if (focusColumn < 2) {
                            focusColumn += 2;
                            updateTipText();
                        }
                        break;
                    case 1:
                        switch (equipPane) {
                            case 0:
                                if (equipSlot < 2) {
                                    equipSlot += 2;
                                    setItemTip();
                                    break;
                                }
                                if (player.inventory.items.size() > 0) {
                                    equipPane = 2;
                                    listCursor = 0;
                                    showListTip(player.inventory.items);
                                    break;
                                }
                                showBox("暂无物品！", 0, (byte) 1);
                                break;
                            case 1:
                                // Lists are 5 per row. Down moves one row, or snaps to the last
                                // entry when the final row is shorter. The same rule applies to
                                // the inventory pane.
                                if (listCursor < itemList2.size() - 5) {
                                    listCursor += 5;
                                    showListTip(itemList2);
                                    break;
                                }
                                if (listCursor / 5 < (itemList2.size() - 1) / 5) {
                                    listCursor = (short) (itemList2.size() - 1);
                                    showListTip(itemList2);
                                }
                                break;
                            case 2:
                                if (!inSlotPick) {
                                    if (listCursor < player.inventory.items.size() - 5) {
                                        listCursor += 5;
                                        showListTip(player.inventory.items);
                                    } else if (listCursor / 5 < (player.inventory.items.size() - 1) / 5) {
                                        listCursor = (short) (player.inventory.items.size() - 1);
                                        showListTip(player.inventory.items);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick && skillIndex < player.learnedSkills.size() - 1) {
                            skillIndex++;
                            setSkillTip();
                        }
                        break;
                    case 3:
                        if (questIndex < mItems.size() - 1) {
                            questIndex++;
                            setStringTip();
                        }
                        break;
                    case 4:
                        if (focusRow < 4) {
                            focusRow++;
                            break;
                        }
                        focusRow = 0;
                        break;
                    default:
                        break;
                }
            }
        } else if (Assets.isLeftPressed()) {
            switch (menuTab) {
                case 0:
                    if (focusColumn > 0) {
                        focusColumn--;
                        updateTipText();
                        break;
                    }
                    focused = false;
                    overlay = null;
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            if (!inDialog) {
                                if (equipSlot > 0) {
                                    equipSlot--;
                                    setItemTip();
                                } else {
                                    overlay = null;
                                    focused = false;
                                }
                            }
                            break;
                        case 1:
                            if (listCursor > 0) {
                                listCursor--;
                                showListTip(itemList2);
                            }
                            break;
                        case 2:
                            if (!inDialog) {
                                if (inSlotPick) {
                                    // Slot cursor wraps over six quick slots, 0..5, matching the
                                    // six quick-slot keys in world input.
                                    cursorSlot--;
                                    if (cursorSlot < 0) {
                                        cursorSlot = 5;
                                    }
                                } else if (listCursor > 0) {
                                    listCursor--;
                                    showListTip(player.inventory.items);
                                } else {
                                    equipPane = 0;
                                    setItemTip();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (inSlotPick) {
                        cursorSlot--;
                        if (cursorSlot < 0) {
                            cursorSlot = 5;
                        }
                    }
                    break;
                case 3:
                    focused = false;
                    break;
                case 4:
                    focused = false;
                    break;
                default:
                    break;
            }
        } else if (Assets.isRightPressed()) {
            switch (menuTab) {
                case 0:
                    if (focusColumn < 3) {
                        focusColumn++;
                        updateTipText();
                    }
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            if (!inDialog) {
                                if (equipSlot < 3) {
                                    equipSlot++;
                                    setItemTip();
                                } else if (player.inventory.items.size() > 0) {
                                    equipPane = 2;
                                    listCursor = 0;
                                    showListTip(player.inventory.items);
                                } else {
                                    showBox("暂无物品！", 0, (byte) 1);
                                }
                            }
                            break;
                        case 1:
                            if (listCursor < itemList2.size() - 1) {
                                listCursor++;
                                showListTip(itemList2);
                            }
                            break;
                        case 2:
                            if (!inDialog) {
                                if (inSlotPick) {
                                    cursorSlot++;
                                    if (cursorSlot > 5) {
                                        cursorSlot = 0;
                                    }
                                } else if (listCursor < player.inventory.items.size() - 1) {
                                    listCursor++;
                                    showListTip(player.inventory.items);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (inSlotPick) {
                        cursorSlot++;
                        if (cursorSlot > 5) {
                            cursorSlot = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
            if (Assets.keyPressed(10, true)) {
                switch (menuTab) {
                    case 0:
                        overlay = null;
                        // Backing out with no points left clears hasBonusPoints, so the stat
                        // column can no longer be focused from the tab list.
                        if (player.menuFocus <= 0) {
                            player.hasBonusPoints = false;
                        }
                        focusColumn = 0;
                        focused = false;
                        break;
                    case 1:
                        switch (equipPane) {
                            case 1:
                                equipPane = 0;
                                setItemTip();
                                break;
                            default:
                                if (inDialog) {
                                    inDialog = false;
                                    break;
                                }
                                if (inSlotPick) {
                                    inSlotPick = false;
                                    break;
                                }
                                overlay = null;
                                focused = false;
                                break;
                        }
                        break;
                    case 2:
                        if (!inSlotPick) {
                            overlay = null;
                            focused = false;
                            break;
                        }
                        inSlotPick = false;
                        cursorSlot = 0;
                        break;
                    case 3:
                        focused = false;
                        break;
                    case 4:
                        overlay = null;
                        focused = false;
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (menuTab) {
                case 0:
                    // Each confirm spends one bonus point on the stat under focusColumn (0
                    // strength, 1 agility, 2 intellect, 3 spirit) and recomputes derived stats.
                    // Nothing happens once menuFocus reaches 0.
                    if (player.menuFocus > 0) {
                        player.menuFocus--;
                        switch (focusColumn) {
                            case 0:
                                player.strength++;
                                break;
                            case 1:
                                player.agility++;
                                break;
                            case 2:
                                player.intellect++;
                                break;
                            case 3:
                                player.spirit++;
                                break;
                            default:
                                break;
                        }
                        player.refreshStats(false);
                    }
                    break;
                case 1:
                    switch (equipPane) {
                        case 0:
                            if (inDialog) {
                                // Choice 0 of the equipped-slot dialog opens the swap list; any
                                // other choice unequips the slot.
                                if (choiceIndex == 0) {
                                    openSwapMenu();
                                } else {
                                    player.setEquipment(equipSlot, null);
                                    setItemTip();
                                }
                                inDialog = false;
                                break;
                            }
                            openItemMenu((Vector) null);
                            break;
                        case 1:
                            {
                                // Pane 1 lists candidates for a slot. Equipping uses the item's
                                // info.weight as the slot index, so that field must hold 0..3 for
                                // equipment.
                                InventoryItem item = (InventoryItem) itemList2.elementAt(listCursor);
                                player.setEquipment(item.info.weight, item);
                                setItemTip();
                                equipPane = 0;
                                break;
                            }
                        case 2:
                            if (inDialog) {
                                handleMenuChoice(player.inventory.items);
                                break;
                            }
                            // Slot assignment for an item: any other item slot (slotLoaded false)
                            // already holding the same item id is cleared first, so an item sits
                            // in one quick slot at most. The chosen slot is then overwritten.
                            if (inSlotPick) {//技能插槽
                                inSlotPick = false;
                                ItemStack slotItem = (ItemStack) player.inventory.items.elementAt(listCursor);
                                for (int i = 0; i < player.slotSkill.length; i++) {
                                    if (!player.slotLoaded[i] && player.slotSkill[i] == slotItem.itemType.id) {
                                        clearSlot(i);
                                    }
                                }
                                clearSlot(cursorSlot);
                                player.slotSkill[cursorSlot] = slotItem.itemType.id;
                                setSlotCount(slotItem, listCursor);
                                // slotLoaded false marks the slot as holding an item, true marks a
                                // skill. The loops above only clear duplicates of the same kind.
                                player.slotLoaded[cursorSlot] = false;
                                player.setSlotItem(cursorSlot, slotItem.itemType.tier);
                                player.clearSlot(cursorSlot);
                                break;
                            }
                            openItemMenu(player.inventory.items);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    {
                        // The first confirm on a skill only enters slot-pick mode; the second
                        // confirm, after choosing cursorSlot with left/right, does the assignment.
                        if (!inSlotPick) {
                            inSlotPick = true;
                            break;
                        }
                        // Skill version of the slot assignment: earlier skill slots holding this
                        // skill id are cleared before the chosen slot takes it, and inSlotPick is
                        // dropped afterwards.
                        int skillId = ((Integer) player.learnedSkills.elementAt(skillIndex)).intValue();
                        for (int i = 0; i < player.slotSkill.length; i++) {
                            if (player.slotLoaded[i] && player.slotSkill[i] == skillId) {
                                clearSlot(i);
                            }
                        }
                        clearSlot(cursorSlot);
                        player.slotSkill[cursorSlot] = skillId;
                        player.slotLoaded[cursorSlot] = true;
                        player.setSlotSkill(cursorSlot, player.slotSkill[cursorSlot]);
                        player.clearSlot(cursorSlot);
                        inSlotPick = false;
                        break;
                    }
                case 4:
                    switch (focusRow) {
                        case 0:
                            loadSlotInfo("FL_recordTitle");
                            focused = false;
                            previousState = state;
                            state = 8;
                            recordMode = 1;
                            break;
                        case 1:
                            loadSlotInfo("FL_recordTitle");
                            focused = false;
                            previousState = state;
                            state = 7;
                            recordMode = 0;
                            break;
                        case 2:
                            for (int i = 0; i < bars.length; i++) {
                                bars[i] = new Sprite(menuLabels[i], panelWidth2 - 20, panelHeight2 >> 2, 2, font.getHeight(), font);
                            }
                            effectMode = 0;
                            previousState = state;
                            state = 3;
                            break;
                        case 3:
                            currentTextBox = new Sprite(helpText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                            previousState = state;
                            state = 1;
                            break;
                        case 4:
                            state = 27;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleListInput() {
        if (!inDialog) {
            if (Assets.isLeftPressed()) {
                if (columnIndex > 0) {
                    columnIndex--;
                    if (!confirmPending) {
                        showListTip(enemyList);
                    } else {
                        showListTip(player.inventory.items);
                    }
                } else if (confirmPending) {
                    confirmPending = false;
                    columnIndex = 0;
                    showListTip(enemyList);
                }
            } else if (Assets.isRightPressed()) {
                // Right past the last shop entry moves the cursor into the player's inventory
                // (sell side) at index 0. Left from index 0 of the inventory moves back to the
                // shop list.
                if (!confirmPending) {
                    if (columnIndex < enemyList.size() - 1) {
                        columnIndex++;
                        showListTip(enemyList);
                    } else {
                        confirmPending = true;
                        columnIndex = 0;
                        showListTip(player.inventory.items);
                    }
                } else if (columnIndex < player.inventory.items.size() - 1) {
                    columnIndex++;
                    showListTip(player.inventory.items);
                }
            } else if (Assets.isUpPressed()) {
                if (columnIndex >= 5) {
                    columnIndex -= 5;
                    if (!confirmPending) {
                        showListTip(enemyList);
                    } else {
                        showListTip(player.inventory.items);
                    }
                } else if (confirmPending) {
                    confirmPending = false;
                    columnIndex = 0;
                    pageIndex = 0;
                    showListTip(enemyList);
                }
            } else if (Assets.isDownPressed()) {
                if (!confirmPending) {
                    // The grid is 5 wide. Down moves a full row when one exists, otherwise it
                    // jumps to the last entry if that sits on a lower row. Only from the last row
                    // does it cross to the inventory. With 12 entries and cursor 6: 6 < 7, so it
                    // moves to 11; from 8, 8/5=1 < 11/5=2, so it jumps to 11.
                    if (columnIndex < enemyList.size() - 5) {
                        columnIndex += 5;
                        showListTip(enemyList);
                    } else if (columnIndex / 5 < (enemyList.size() - 1) / 5) {
                        columnIndex = (short) (enemyList.size() - 1);
                        showListTip(enemyList);
                    } else {
                        confirmPending = true;
                        columnIndex = 0;
                        pageIndex = 0;
                        showListTip(player.inventory.items);
                    }
                } else if (columnIndex < player.inventory.items.size() - 5) {
                    columnIndex += 5;
                    showListTip(player.inventory.items);
                } else if (columnIndex / 5 < (player.inventory.items.size() - 1) / 5) {
                    columnIndex = (short) (player.inventory.items.size() - 1);
                    showListTip(player.inventory.items);
                }
            } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
                if (Assets.keyPressed(10, true)) {
                    confirmPending = false;
                    inDialog = false;
                    overlay = null;
                    state = 12;
                }
            } else if (confirmPending) {
                openItemMenu(player.inventory.items);
            } else {
                openItemMenu(enemyList);
            }
        } else if (Assets.isUpPressed()) {
            choiceIndex--;
            if (choiceIndex < 0) {
                choiceIndex = (byte) (choices.length - 1);
            }
        } else if (Assets.isDownPressed()) {
            choiceIndex++;
            if (choiceIndex > choices.length - 1) {
                choiceIndex = 0;
            }
        } else if (Assets.isLeftPressed()) {
            if (dialogType == 0 || dialogType == 2) {
                if (count > 1) {
                    count--;
                }
                if (confirmPending) {
                    if (dialogType == 0) {
                        // Sell price is half the stack value at count units; with value 30 and
                        // count 3 this is 3*30 = 90, shifted right once to 45. The shift binds
                        // after the multiply, so the product is halved, not the value alone.
                        menuPrice = count * hudView.itemType.value >> 1;
                    }
                } else {
                    // Buy price is the full unit value times count, with no halving; with value 30
                    // and count 3 this is 90.
                    menuPrice = count * hudView.itemType.value;
                }
            }
        } else if (Assets.isRightPressed()) {
            if (dialogType == 0 || dialogType == 2) {
                // In sell mode only dialogType 0 changes the quantity. dialogType 2 keeps count
                // and price fixed in sell mode but still allows the buy path.
                if (confirmPending) {
                    if (dialogType == 0) {
                        if (count < hudView.count) {
                            count++;
                        }
                        menuPrice = count * hudView.itemType.value >> 1;
                    }
                } else if (count < 20) {
                    count++;
                    menuPrice = count * hudView.itemType.value;
                }
            }
        } else if (!Assets.keyPressed(9, true) && !Assets.isActionPressed(true)) {
            if (Assets.keyPressed(10, true)) {
                inDialog = false;
            }
        } else {
            if (confirmPending) {
                //出售
                Object obj = player.inventory.items.elementAt(columnIndex);
                if (choiceIndex == 0) {
                    // Gold is only added while it is below 99999999, but the sale price is added
                    // whole. A balance just under the limit can therefore still go past it, and
                    // the item is removed even when no gold is added.
                    if (player.inventory.gold < 99999999) {
                        player.inventory.gold += menuPrice;
                    }
                    // Equipment entries are InventoryItem and are removed by index as one piece.
                    // Stacks are ItemStack and lose only count units, so a partial sale leaves the
                    // rest of the stack in the list.
                    if (obj instanceof InventoryItem) {
                        player.inventory.removeAt(columnIndex);
                    } else {
                        player.inventory.remove((ItemStack) obj, count);
                        showItemChange(((ItemStack) obj).itemType, count, false);
                    }
                    // After removal the cursor is pulled back one place if it now points past the
                    // end. An empty list resets it to 0 so the next elementAt cannot go out of
                    // range.
                    if (player.inventory.items.size() > 0) {
                        if (columnIndex > player.inventory.items.size() - 1) {
                            columnIndex--;
                        }
                    } else {
                        columnIndex = 0;
                    }
                    showListTip(player.inventory.items);
                }
            } else if (choiceIndex == 0) {
                //购买
                Object obj = enemyList.elementAt(columnIndex);
                // Buying needs gold at least equal to menuPrice. menuPrice is the value set by the
                // last left/right press in this dialog, so it must be refreshed whenever count
                // changes.
                if (player.inventory.gold >= menuPrice) {
                    player.inventory.gold -= menuPrice;
                    player.inventory.add(((ItemStack) obj).itemType, count);
                    showItemChange(((ItemStack) obj).itemType, count, true);
                    if (enemyList.size() > 0) {
                        if (columnIndex > enemyList.size() - 1) {
                            columnIndex--;
                        }
                    } else {
                        columnIndex = 0;
                    }
                    showListTip(enemyList);
                } else {
                    showBox("金钱不足！", 0, (byte) 1);
                }
            }
            inDialog = false;
        }
    }
}

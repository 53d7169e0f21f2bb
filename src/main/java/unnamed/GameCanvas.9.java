package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Interactive {

    public static GameCanvas instance;
    static Font font = UiUtil.defaultFont;
    private static int fontHeight = GameCanvas.font.getHeight();
    private byte effectPhase;
    private byte effectMode;
    private byte angleStep;
    private byte effectLevel;
    int offsetX;
    private Image[] frames;
    private Image bgImage;
    private Image cornerIcon;
    private int lastKey;
    private byte currentLevel;
    private TextBox activeTextBox;
    private boolean active;
    TextBox captionBox;
    String caption;
    private Image footerImage;
    private Image captionImage;
    private byte damageMin;
    private byte focusRow;
    private byte focusColumn;
    private byte dialogState;
    private short listCursor;
    private byte faceDir;
    private byte animFrame2;
    private byte attackPhase;
    private short columnIndex;
    int frameOffsetX;
    int frameOffsetY;
    int dragWidth;
    int dragHeight;
    int pageIndex;
    int pageCount;
    Image[] fxImages;
    private Image[] arrowIcons;
    private boolean focused;
    private boolean inDialog;
    private boolean inSlotPick;
    Image hudImageA;
    Image hudImageB;
    private Image barFillImage;
    static Image[] numberImages;
    private Image cursorImage2;
    public Image cursorImage;
    public Image bigPortrait;
    private Image cursorImage3;
    private Image frameBorder;
    private Image buffer;
    private Animation frame;
    private byte battleRound;
    private String currentLine;
    private TextBox overlay;
    private Vector itemList;
    private Vector labelList;
    private final int panelX;
    private final int panelY;
    private final int panelWidth2;
    private final int panelHeight2;
    private int listWidth;
    private String[] choices;
    private Vector itemList2;
    byte cursorSlot;
    int chapter = 1;
    private boolean confirmPending;
    private Vector enemyList;
    byte dialogType;
    private int count;
    private int menuPrice;
    public Hero player;
    private boolean needsRedraw;
    boolean captionOnly;

    public void paintMain(Graphics graphics) {
        // Nothing is drawn, not even the background panel, until the frame animation has been
        // created, so every page below can assume it exists.
        if (this.frame == null) {
            return;
        }
        
        // The background is inset 9/8 px and shrunk by 10 px so the frame animation drawn next
        // covers its border; the corner size is the image height, so the nine-slice source must be
        // square cells.
        this.drawNineSlicePlain(graphics, this.bigPortrait, this.panelX + 9, this.panelY + 8, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2 - 10, this.panelHeight2 - 10);
        this.frame.drawFrame(graphics, this.damageMin, 120, 160);
        // damageMin selects the page: 0 stats, 1 equipment and bag, 2 skills, 3 text list, 4
        // five-entry image menu. Any other value draws only the overlay, slot pick and corner
        // icon.
        switch (this.damageMin) {
            case 0: {
                this.drawNumber(graphics, this.barFillImage, (long) this.player.level, this.panelX + 105, this.panelY + 20, 4, 0, 2);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.exp, this.player.maxExp, this.panelX + 75, this.panelY + 30, 8, 0, 0);
                this.drawFraction(graphics, this.cursorImage2, this.player.exp, this.player.maxExp, 61, 12, 0, this.panelX + 74, this.panelY + 40);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.hp, this.player.maxHp, this.panelX + 75, this.panelY + 46, 4, 0, 0);
                this.drawFraction(graphics, this.cursorImage2, this.player.hp, this.player.maxHp, 61, 0, 0, this.panelX + 74, this.panelY + 56);
                this.drawLabelValue(graphics, this.barFillImage, GameCanvas.numberImages[0], this.player.mp, this.player.maxMp, this.panelX + 75, this.panelY + 62, 4, 0, 0);
                this.drawFraction(graphics, this.cursorImage2, this.player.mp, this.player.maxMp, 61, 6, 0, this.panelX + 74, this.panelY + 72);
                
                this.drawNumber(graphics, this.barFillImage, (long) this.player.attack, this.panelX + 66, this.panelY + 84, 4, 0, 0);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.defense, this.panelX + 66, this.panelY + 99, 4, 0, 0);
                // Rates are passed with a divisor of 10000 and one decimal place, so a stored 1250
                // would be drawn as 0.1.
                this.drawScaledNumber(graphics, this.barFillImage, this.player.hitRate, 10000L, this.panelX + 66, this.panelY + 115, 1, 0, 0);
                this.drawScaledNumber(graphics, this.barFillImage, this.player.dodgeRate, 10000L, this.panelX + 66, this.panelY + 131, 1, 0, 0);
                this.drawScaledNumber(graphics, this.barFillImage, this.player.critRate, 10000L, this.panelX + 132, this.panelY + 115, 1, 0, 0);
                
                // Arrows beside the four attributes, lit while points are left to spend
                if (this.player.hasBonusPoints) {
                    if (this.player.bonusPoints > 0) {
                        // The arrow strip holds two 11x11 cells: source x 0 is the lit arrow while
                        // points remain, source x 11 the dimmed one.
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 150, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 150, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 168, 0, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 168, 0, 0, 11, 11);
                    } else {
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 150, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 150, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 65, this.panelY + 168, 11, 0, 11, 11);
                        this.drawClipped(graphics, this.buffer, this.panelX + 132, this.panelY + 168, 11, 0, 11, 11);
                    }
                }
                
                this.drawNumber(graphics, this.barFillImage, (long) this.player.strength, this.panelX + 78, this.panelY + 152, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.agility, this.panelX + 145, this.panelY + 152, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.vitality, this.panelX + 78, this.panelY + 170, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.spirit, this.panelX + 145, this.panelY + 170, 4, 0, 1);
                this.drawNumber(graphics, this.barFillImage, (long) this.player.bonusPoints, this.panelX + 140, this.panelY + 186, 4, 0, 1);
                
                if (this.focused) {
                    int tempX = 0;
                    int tempY = 0;
                    int iconX;
                    // The four attributes form a 2x2 grid. An even focusColumn is the left column,
                    // and a value under 2 is the top row. For example, 3 gives the right column,
                    // bottom row.
                    if (this.focusColumn % 2 == 0) {
                        iconX = this.panelX + 69;
                    } else {
                        iconX = this.panelX + 137;
                    }
                    int iconY;
                    if (this.focusColumn < 2) {
                        iconY = this.panelY + 157;
                    } else {
                        iconY = this.panelY + 175;
                    }
                    // Cursor blinks: shown 5 ticks out of 8
                    if (GfxUtil.tickCount % 8 < 5) {
                        this.drawClipped(graphics, this.cursorImage3, iconX, iconY, 0, 0, 18, 16);
                    }
                    
                    if (this.player.hasBonusPoints) {
                        this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                             this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                             this.dragWidth + 6, this.dragHeight + 6);
                    }
                }
                break;
            }
            case 1: {
                this.drawNumber(graphics, this.barFillImage, (long) this.player.inventory.gold, this.panelX + 70, this.panelY + 71, 9, 0, 1);
                int tempX = 0;
                int tempY = 0;
                
                // The four equipment slots use the same 2x2 layout: an even slot on the left,
                // slots 0 and 1 on top. dialogState must stay within 0..3 because it indexes
                // equipment.
                for (int slot = 0; slot < 4; ++slot) {
                    int slotX;
                    if (slot % 2 == 0) {
                        slotX = this.panelX + 75;
                    } else {
                        slotX = this.panelX + 139;
                    }
                    int slotY;
                    if (slot < 2) {
                        slotY = this.panelY + 22;
                    } else {
                        slotY = this.panelY + 44;
                    }
                    if (this.player.equipment[slot] != null) {
                        // The icon strip is indexed by item tier, with 14 px per cell.
                        this.drawClipped(graphics, this.hudImageA, slotX, slotY, this.player.equipment[slot].itemType.tier * 14, 0, 14, 14);
                    }
                    if (this.dialogState == slot && this.focused && this.battleRound == 0 && GfxUtil.tickCount % 8 < 5) {
                        this.drawClipped(graphics, this.cursorImage3, slotX + 12, slotY + 12, 0, 0, 18, 16);
                    }
                }
                
                if (this.battleRound == 1) {
                    // battleRound 1 shows the alternate list itemList2 in the grid; every other
                    // value shows the player's own bag.
                    this.drawItemGrid(graphics, this.panelX + 36, this.panelY + 90, 5, 5, 22, 22, this.pageIndex, this.itemList2);
                } else {
                    this.drawItemGrid(graphics, this.panelX + 36, this.panelY + 90, 5, 5, 22, 22, this.pageIndex, this.player.inventory.items);
                }
                
                if (this.pageCount > 1) {
                    // The scroll thumb maps pages 0..pageCount-1 onto 0..95 px, e.g. page 2 of 5
                    // gives 2*95/4 = 47. With a single page it stays at the top, which also keeps
                    // pageCount-1 from being zero.
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 153, this.panelY + 91 + this.pageIndex * 95 / (this.pageCount - 1), 0, 0, 8, 8);
                } else {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 153, this.panelY + 91, 0, 0, 8, 8);
                }
                
                if (this.focused) {
                    switch (this.battleRound) {
                        case 0:
                            int slotX;
                            if (this.dialogState % 2 == 0) { slotX = this.panelX + 75; } else { slotX = this.panelX + 139; }
                            int slotY;
                            if (this.dialogState < 2) { slotY = this.panelY + 22; } else { slotY = this.panelY + 44; }
                            if (this.player.equipment[this.dialogState] != null) {
                                this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                                     this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                                     this.dragWidth + 6, this.dragHeight + 6);
                                break;
                            } else {
                                break;
                            }
                        case 1:
                        case 2:
                            if (GfxUtil.tickCount % 8 < 5) {
                                // Once pageIndex reaches 5 the grid has scrolled, and the selected
                                // row is always the fifth visible one at 4*22 = 88 px; below that,
                                // the row is the page index itself.
                                if (this.pageIndex >= 5) {
                                    this.drawClipped(graphics, this.cursorImage3, this.panelX + 46 + this.listCursor % 5 * 22, this.panelY + 100 + 88, 0, 0, 18, 16);
                                } else {
                                    this.drawClipped(graphics, this.cursorImage3, this.panelX + 46 + this.listCursor % 5 * 22, this.panelY + 100 + this.pageIndex * 22, 0, 0, 18, 16);
                                }
                            }
                            this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3,
                                                 this.cursorImage.getHeight(), this.cursorImage.getHeight(),
                                                 this.dragWidth + 6, this.dragHeight + 6);
                            break;
                    }
                    if (this.inDialog) {
                        // The choice list sits to the right of the highlighted frame and is
                        // centred vertically on it: half the leftover height once (4 + font
                        // height) per choice is taken away.
                        this.drawTextLines(graphics, this.choices, this.listWidth, 4 + GameCanvas.fontHeight, this.frameOffsetX + this.dragWidth + 6, this.frameOffsetY + (this.dragHeight - (4 + GameCanvas.fontHeight) * this.choices.length >> 1), this.attackPhase, 16739328, -1, 0);
                    }
                }
                break;
            }
            case 2:
                this.player.sprite.draw(graphics, this.chapter, GfxUtil.tickCount, this.panelX + 112, this.panelY + 90);
                graphics.setColor(-1);
                
                // Every learned skill gets a 20 px row, but an icon only appears when isSkillReady
                // allows it. The cursor still moves over rows that have no icon.
                for (int row = 0; row < this.player.learnedSkills.size(); ++row) {
                    if (this.player.isSkillReady(row)) {
                        this.drawClipped(graphics, this.player.skillIcons, this.panelX + 48, this.panelY + 20 + row * 20,
                                           this.player.getSkillIndex(row) * this.player.skillIcons.getHeight(), 0,
                                           this.player.skillIcons.getHeight(), this.player.skillIcons.getHeight());
                    }
                    if (this.focused && row == this.faceDir && GfxUtil.tickCount % 8 < 5 && !this.inSlotPick) {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 58, this.panelY + 30 + row * 20, 0, 0, 18, 16);
                    }
                }
                break;
                
            case 3: {
                int gap = 1;
                int rowHeight = 22;
                
                // Four visible rows; past the third entry the list scrolls and the selection stays on the last row
                for (int row = 0; row < 4; ++row) {
                    // When the selection is past the third entry, the window shows entries
                    // animFrame2-3 .. animFrame2. For example, animFrame2 5 shows entries 2..5,
                    // with the selected one on row 3. The list must hold at least animFrame2+1
                    // entries.
                    if (this.animFrame2 > 3) {
                        if (row == 3 && this.focused) {
                            graphics.setColor(16776960);
                        } else {
                            graphics.setColor(-1);
                        }
                        // The scrolled branch draws one pixel higher than the unscrolled one
                        // below, yet clips at the same line, so changing either offset moves the
                        // text against its clip.
                        this.currentLine = (String)this.itemList.elementAt(row + this.animFrame2 - 3);
                        graphics.setClip(this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), GameCanvas.font.stringWidth(this.currentLine), GameCanvas.fontHeight);
                        graphics.drawString(this.currentLine, this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 20 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), 0);
                    } else {
                        if (row == this.animFrame2 && this.focused) {
                            graphics.setColor(16776960);
                        } else {
                            graphics.setColor(-1);
                        }
                        
                        // Row count is bounded by labelList but the text is read from itemList, so
                        // itemList must be at least as long as labelList.
                        if (row < this.labelList.size()) {
                            this.currentLine = (String)this.itemList.elementAt(row);
                            graphics.setClip(this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), GameCanvas.font.stringWidth(this.currentLine), GameCanvas.fontHeight);
                            graphics.drawString(this.currentLine, this.panelX + 36 + (114 - GameCanvas.font.stringWidth(this.currentLine) >> 1), this.panelY + 21 + (rowHeight - GameCanvas.fontHeight >> 1) + row * (gap + rowHeight), 0);
                        }
                    }
                }
                
                if (this.labelList.size() > 1) {
                    // The thumb spans 81 px across all entries, e.g. entry 3 of 4 gives 3*81/3 =
                    // 81. It is pinned at the top when there is at most one entry, which avoids
                    // division by zero.
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 157, this.panelY + 21 + this.animFrame2 * 81 / (this.labelList.size() - 1), 0, 0, 8, 8);
                } else {
                    this.drawClipped(graphics, this.frameBorder, this.panelX + 157, this.panelY + 21, 0, 0, 8, 8);
                }
                
                if (this.focused) {
                    // Same rule as the list window: after the third entry the cursor stays on the
                    // last row, 3*23 = 69 px down.
                    if (this.animFrame2 < 3) {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 146, this.panelY + 30 + this.animFrame2 * 23, 0, 0, 18, 16);
                    } else {
                        this.drawClipped(graphics, this.cursorImage3, this.panelX + 146, this.panelY + 30 + 69, 0, 0, 18, 16);
                    }
                }
                break;
            }
                
            case 4: {
                int gap = 11;
                int boxWidth = 108;
                int rowHeight = 22;
                int width = this.fxImages[0].getWidth();
                // Each fx image is a vertical strip of five equal frames, one per menu row.
                // fxImages[1] draws every row plainly, and fxImages[0] is drawn over the focused
                // row only.
                int frameHeight = this.fxImages[0].getHeight() / 5;
                
                for (int row = 0; row < 5; ++row) {
                    this.drawClipped(graphics, this.fxImages[1], this.panelX + 43 + (boxWidth - width >> 1), this.panelY + 28 + (rowHeight - frameHeight >> 1) + (rowHeight + gap) * row, 0, frameHeight * row, width, frameHeight);
                    
                    if (row == this.focusRow) {
                        this.drawClipped(graphics, this.fxImages[0], this.panelX + 43 + (boxWidth - width >> 1), this.panelY + 28 + (rowHeight - frameHeight >> 1) + (rowHeight + gap) * row, 0, frameHeight * row, width, frameHeight);
                        if (this.focused) {
                            // Instead of blinking, this cursor bobs by one pixel (38 or 39) on the
                            // same 5-of-8 tick cycle.
                            this.drawClipped(graphics, this.cursorImage3, this.panelX + 135, this.panelY + (GfxUtil.tickCount % 8 < 5 ? 38 : 39) + (rowHeight + gap) * row, 0, 0, 18, 16);
                        }
                    }
                }
                break;
            }
        }
        
        if (this.overlay != null) {
            this.overlay.draw(graphics, this.frameOffsetX, this.frameOffsetY);
        }
        
        // Slot picking shows the inventory bar and a blinking icon of the picked entry over slot
        // cursorSlot, 20 px per slot starting at x 63.
        if (this.inSlotPick) {
            this.needsRedraw = false;
            this.drawInventory(graphics, 300);
            int barX = 63 + this.cursorSlot * 20;
            int barY = 294;
            
            if (GfxUtil.tickCount % 8 < 5) {
                if (this.damageMin == 1) {
                    // listCursor must be a valid index into the bag here, otherwise elementAt
                    // throws.
                    ItemStack item = (ItemStack)this.player.inventory.items.elementAt(this.listCursor);
                    this.drawClipped(graphics, this.player.itemIcon, barX, barY, item.itemType.tier * this.player.itemIcon.getHeight(), 0, this.player.itemIcon.getHeight(), this.player.itemIcon.getHeight());
                } else if (this.damageMin == 2) {
                    this.drawClipped(graphics, this.player.skillIcons, barX, barY, this.player.getSkillIndex(this.faceDir) * this.player.skillIcons.getHeight(), 0, this.player.skillIcons.getHeight(), this.player.skillIcons.getHeight());
                }
            }
        }
        
        if (UiUtil.isIconOnRight()) {
            // The corner icon sits 8 px from the right edge (or mirrored, from the left) and sways
            // 0..2 px, changing step every 4 frames.
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }
    
    void drawCenteredLines(Graphics graphics, String[] lines, int width, int height) {
        // The block of lines is centred on the 240x320 screen, using height per line times the
        // line count.
        drawTextLines(graphics, lines, width, height, 240 - width >> 1, 320 - height * lines.length >> 1, this.attackPhase, 16739328, 14091113, -1);
    }
    
    void drawTextLines(Graphics graphics, String[] lines, int width, int height, int x, int y, int selected, int selectedColor, int normalColor, int shadowColor) {
        for (int i = 0; i < lines.length; ++i) {
            // Each line gets its own nine-slice box, and the clip is then narrowed to that box so
            // long text cannot spill out. The clip is left narrowed afterwards.
            this.drawNineSlice(graphics, this.cursorImage, x, y + i * height, this.cursorImage.getHeight(), this.cursorImage.getHeight(), width, height);
            graphics.setClip(x, y + i * height, width, height);
            GfxUtil.drawShadowString(graphics, lines[i], x + (width - GameCanvas.font.stringWidth(lines[i]) >> 1), y + i * height + (height - GameCanvas.font.getHeight() >> 1), (selected == i) ? selectedColor : normalColor, shadowColor);
        }
    }
    
    // Draws the vector's entries as a grid of icons; once scroll passes the last visible row, the rows shift up to keep it in view
    void drawItemGrid(Graphics graphics, int x, int y, int columns, int rows, int cellWidth, int cellHeight, int scroll, Vector vector) {
        int size = vector.size();
        // An empty vector draws nothing, not even empty cells.
        if (size <= 0) {
            return;
        }
        
        for (int index = 0; index < size; ++index) {
            Object item = vector.elementAt(index);
            int col = index % columns;
            int row = index / columns;
            
            if (item instanceof ItemStack) {
                byte tier = ((ItemStack)item).itemType.tier;
                int count = ((ItemStack)item).count;
                
                // With rows 5 and scroll 7, grid rows 3..7 are shown and row 3 lands in the top
                // slot (3 - 7 + 4 = 0). Without scrolling, rows from `rows` on are skipped.
                if (scroll > rows - 1) {
                    if (row >= scroll - (rows - 1) && row <= scroll) {
                        this.drawClipped(graphics, this.hudImageB, x + col * cellWidth, y + (row - scroll + (rows - 1)) * cellHeight, 14 * tier, 0, 14, 14);
                        // Entries of enemyList are drawn without a count. The check compares
                        // references, so a copy of that vector would still show counts.
                        if (vector != this.enemyList) {
                            // Counts are right-aligned 2 px in from the cell's right edge.
                            this.drawNumber(graphics, this.barFillImage, (long) count, x + (col + 1) * cellWidth - 2, y + (row - scroll + (rows - 1)) * cellHeight + 13, 4, 1, 1);
                        }
                    }
                } else if (row < rows) {
                    this.drawClipped(graphics, this.hudImageB, x + col * cellWidth, y + row * cellHeight, 14 * tier, 0, 14, 14);
                    if (vector != this.enemyList) {
                        this.drawNumber(graphics, this.barFillImage, (long) count, x + (col + 1) * cellWidth - 2, y + row * cellHeight + 14 - this.barFillImage.getHeight() + 2, 4, 1, 1);
                    }
                }
            } else if (item instanceof InventoryItem) {
                byte tier = ((InventoryItem)item).itemType.tier;
                if (scroll > rows - 1) {
                    if (row >= scroll - (rows - 1) && row <= scroll) {
                        this.drawClipped(graphics, this.hudImageA, x + col * cellWidth, y + (row - scroll + (rows - 1)) * cellHeight, 14 * tier, 0, 14, 14);
                    }
                } else if (row < rows) {
                    this.drawClipped(graphics, this.hudImageA, x + col * cellWidth, y + row * cellHeight, 14 * tier, 0, 14, 14);
                }
            }
        }
    }
    
    void paintSummary(Graphics graphics) {
        this.drawNineSlicePlain(graphics, this.bigPortrait, this.panelX, this.panelY, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2, this.panelHeight2);
        this.frame.drawFrame(graphics, 6, 120, 160);
        
        // Only the grid that has focus follows pageIndex; the other is shown from its first row.
        // confirmPending means the lower (bag) grid has focus.
        this.drawItemGrid(graphics, this.panelX + 38, this.panelY + 20, 5, 4, 20, 19, this.confirmPending ? 0 : this.pageIndex, this.enemyList);
        this.drawItemGrid(graphics, this.panelX + 21, this.panelY + 122, 5, 4, 20, 19, this.confirmPending ? this.pageIndex : 0, this.player.inventory.items);
        
        if (!this.confirmPending) {
            if (this.pageCount > 1) {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21 + this.pageIndex * 62 / (this.pageCount - 1), 0, 0, 8, 8);
            } else {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21, 0, 0, 8, 8);
            }
            // The unfocused grid's thumb is parked at its top.
            this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123, 0, 0, 8, 8);
        } else {
            if (this.pageCount > 1) {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123 + this.pageIndex * 62 / (this.pageCount - 1), 0, 0, 8, 8);
            } else {
                this.drawClipped(graphics, this.frameBorder, this.panelX + 129, this.panelY + 123, 0, 0, 8, 8);
            }
            this.drawClipped(graphics, this.frameBorder, this.panelX + 146, this.panelY + 21, 0, 0, 8, 8);
        }
        
        if (GfxUtil.tickCount % 8 < 5) {
            if (!this.confirmPending) {
                // The cursor row is pageIndex * 19 px, so pageIndex must stay within the 4 visible
                // rows, which keeps the cursor inside the grid.
                this.drawClipped(graphics, this.cursorImage3, this.panelX + 48 + this.columnIndex % 5 * 20, this.panelY + 30 + this.pageIndex * 19, 0, 0, 18, 16);
            } else {
                this.drawClipped(graphics, this.cursorImage3, this.panelX + 31 + this.columnIndex % 5 * 20, this.panelY + 132 + this.pageIndex * 19, 0, 0, 18, 16);
            }
        }
        
        this.drawNumber(graphics, this.barFillImage, (long) this.player.inventory.gold, this.panelX + 47, this.panelY + 107, 8, 0, 1);
        
        if (this.inDialog) {
            int lineH = 4 + GameCanvas.fontHeight;
            
            // Types 0 and 2 show a two-line price/quantity box with choices under it; type 1 shows
            // only the centred choices.
            if (this.dialogType == 0 || this.dialogType == 2) {
                String line1 = new StringBuffer().append("\u603b\u4ef7\uff1a").append(this.menuPrice).toString();
                String line2 = new StringBuffer().append("\u6570\u91cf\uff1a").append(this.count).toString();
                int x1 = 240 - GameCanvas.font.stringWidth(line1) >> 1;
                int x2 = 240 - GameCanvas.font.stringWidth(line2) >> 1;
                // The box width follows the first line only, plus 30 px.
                int boxW = GameCanvas.font.stringWidth(line1) + 30;
                int boxX = 240 - boxW >> 1;
                // Centres a block four lines tall: the two-line info box plus room for the choices
                // below it.
                int boxY = 320 - (lineH << 2) >> 1;
                
                this.drawNineSlice(graphics, this.cursorImage, boxX, boxY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), boxW, lineH << 1);
                graphics.setClip(boxX, boxY, boxW, lineH << 1);
                
                int textY = boxY + (lineH - GameCanvas.font.getHeight() >> 1);
                GfxUtil.drawShadowString(graphics, line1, x1, textY, 15460705, 0);
                GfxUtil.drawShadowString(graphics, line2, x2, textY + lineH, 255, -1);
                
                this.drawTextLines(graphics, this.choices, this.listWidth + 16, lineH, 240 - this.listWidth - 10 >> 1, boxY + (lineH << 1) + 5, this.attackPhase, 16739328, 14091113, -1);
                
                // Arrows on both sides of the quantity line, wiggling with the tick counter
                GfxUtil.drawRegionRotated(graphics, this.arrowIcons[0], 0, 0, this.arrowIcons[0].getWidth(), this.arrowIcons[0].getHeight(), 2, (240 + GameCanvas.font.stringWidth(line2) >> 1) + 3 + GfxUtil.tickCount % 3, textY + lineH + 7);
                GfxUtil.drawRegionRotated(graphics, this.arrowIcons[0], 0, 0, this.arrowIcons[0].getWidth(), this.arrowIcons[0].getHeight(), 0, x2 - this.arrowIcons[0].getWidth() - 3 - GfxUtil.tickCount % 3, textY + lineH + 7);
            } else if (this.dialogType == 1) {
                this.drawCenteredLines(graphics, this.choices, this.listWidth, lineH);
            }
        } else if (this.overlay != null) {
            this.drawNineSlice(graphics, this.cursorImage, this.frameOffsetX - 3, this.frameOffsetY - 3, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.dragWidth + 6, this.dragHeight + 6);
            this.overlay.draw(graphics, this.frameOffsetX, this.frameOffsetY);
        }
        
        if (UiUtil.isIconOnRight()) {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(graphics, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }
    
    void paintDialog(Graphics graphics) {
        if (this.captionBox != null) {
            int lineH = GameCanvas.fontHeight + 4;
            // lineH is rounded up to even so lineH / 2 below is exact. For example, a 15 px font
            // gives 19, rounded to 20.
            if ((lineH & 0x1) != 0x0) {
                ++lineH;
            }
            
            // The box fits the caption text plus 8 px padding and half a line of headroom, and is
            // anchored to the screen bottom.
            int boxH = this.captionBox.getHeight() + 8 + lineH / 2;
            int boxTop = 320 - boxH;
            
            if (this.captionImage != null) {
                int nameX = 240 - this.captionImage.getWidth();
                // The portrait is normally right-aligned. It moves to x 1 in caption-only mode or
                // for the one caption string compared here.
                if (this.captionOnly || this.caption.equals("\u9f99\u5ef6")) {
                    nameX = 1;
                }
                
                // In caption-only mode the portrait is drawn mirrored (direction 2), except for
                // that same caption.
                if (this.captionOnly && !this.caption.equals("\u9f99\u5ef6")) {
                    GfxUtil.drawRegionRotated(graphics, this.captionImage, 0, 0, this.captionImage.getWidth(), this.captionImage.getHeight(), 2, nameX, boxTop - this.captionImage.getHeight());
                } else {
                    this.drawClipped(graphics, this.captionImage, nameX, boxTop - this.captionImage.getHeight(), 0, 0, this.captionImage.getWidth(), this.captionImage.getHeight());
                }
            }
            
            this.drawClipped(graphics, this.footerImage, 1, boxTop - this.footerImage.getHeight(), 0, 0, this.footerImage.getWidth(), this.footerImage.getHeight());
            this.drawNineSlice(graphics, this.cursorImage, 0, boxTop, this.cursorImage.getHeight(), this.cursorImage.getHeight(), 240, boxH);
            // The clip is reset because drawNineSlice leaves it narrowed, and the name would
            // otherwise be cut off.
            UiUtil.resetClip(graphics);
            
            // The name is centred in an 80 px strip and vertically in the 30 px band just above
            // the box.
            GfxUtil.drawOutlinedString(graphics, this.caption, (80 - GameCanvas.font.stringWidth(this.caption) >> 1) + 2, boxTop - 28 + (30 - GameCanvas.fontHeight >> 1), -1, 0, (byte)1);
            this.captionBox.draw(graphics, 10, boxTop + 4 + GameCanvas.fontHeight / 2);
        }
    }
    
    void paintPanel(Graphics graphics) {
        if (this.activeTextBox != null) {
            int tempX = 0;
            int tempY = 0;
            UiUtil.resetClip(graphics);
            
            // Level 0 is a full-screen page on a cleared background; level 1 is a box centred on
            // the screen. Any other level draws nothing.
            if (this.currentLevel == 0) {
                UiUtil.clearScreen(graphics, 0);
                this.activeTextBox.draw(graphics, 10, 25);
            } else if (this.currentLevel == 1) {
                int textX = 10;
                int textY = (320 - this.activeTextBox.getHeight() >> 1) - 10;
                int boxWidth;
                // Despite its name, boxWidth holds the box height: the text height capped at
                // maxHeight, plus 10 px padding added below.
                if (this.activeTextBox.maxHeight < this.activeTextBox.getHeight()) {
                    boxWidth = this.activeTextBox.maxHeight;
                } else {
                    boxWidth = this.activeTextBox.getHeight();
                }
                
                this.drawNineSlice(graphics, this.cursorImage, 0, textY - 5, this.cursorImage.getHeight(), this.cursorImage.getHeight(), 240, boxWidth + 10);
                this.activeTextBox.draw(graphics, textX, textY);
            }
        }
    }
}

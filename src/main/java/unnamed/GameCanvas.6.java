package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Selectable {

public static GameCanvas instance;
static Font font = Assets.font;

// ===== state machine =====
private byte state;
private byte previousState;

private byte menuIndex;
private Animation leftPanel;
private Animation mainMenu;
Image backgroundImage;
Image effectImage;
private Animation cursorSprite;
private byte fadeStep;
private int panelLeft;
private int panelTop;
private int panelWidth;
private int panelHeight;
private int gridLeft;
private int frameCount;
private int gridStep;
private byte effectPhase;
private byte effectMode;
private byte angleStep;
private byte effectLevel;
int buttonWidth;
int buttonAreaH;
int offsetX;
int offsetY;
int leftArrowX;
int menuCount;
int arrowY;
private Image endingSubImage;
private Image endingTitleImage;
private Image[] frames;
private Image bgImage;
private int animFrame;
private Image overlayImage;
private Image cornerIcon;
private TextBox currentTextBox;
private int frameCount2;
private int targetX;
private int lastKey;
private boolean busy;
private boolean autoScroll;

// ===== message box system =====
private byte currentLevel;
private TextBox activeTextBox;
/**
 * pendingBoxes, pendingKinds and delayQueue form one FIFO of boxes with their kind and delay,
 * indexed together.
 */
private Vector pendingBoxes = new Vector();
private Vector pendingKinds = new Vector();
private Vector delayQueue = new Vector();
/**
 * Positive holds the current box, -1 waits for confirm, 0 waits for input to be ready.
 */
long delayMs;
private boolean active;

TextBox mainBox;
Animator activeMenu;
int chosenAction;
boolean canUseAction;

TextBox captionBox;
private Image captionImage;
private Entity focusEntity;
public static Animation attackAnim;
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
private Image[] arrowIcons;
private boolean inDialog;
private boolean inSlotPick;
public Image cursorImage;

private Image buffer;
private byte battleRound;
private String currentLine;
private TextBox overlay;
private Vector labelList;
private final int panelX;
private final int panelY;
private final int panelWidth2;
private final int panelHeight2;
private int listWidth;
private String[] choices;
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
boolean buildingMenu;
private byte fadeTarget;
public byte fadeAlpha2;
/**
 * fadeImage and fadeGraphics are the offscreen target used while buildingMenu is set.
 */
Image fadeImage;
Graphics fadeGraphics;

/**
 * Hex colours used in the <c=...> text tags; tips use index 1 for attribute names, 2 for amounts,
 * 5 for the resale label.
 */
public static final String colorCodes[] = { "ffffff", "d7143b", "4eb2ff", "7DCE08", "ff6c00", "d70369" };
public boolean exitRequested;

/**
 * Order matters: tips index these by position (0 and 1 the pools, 2..5 the raised attributes, 6..8
 * hit, crit and dodge).
 */
public static String[] attributeNames = { "生命", "魔法", "体力", "力量", "智慧", "敏捷", "命中", "暴击", "闪躲" };

final int cellSize2 = 14;
final int cellPadding = 14;

/**
 * Builds the attribute tip for the focused column; even columns anchor the box low on the left,
 * odd columns high near the middle. Columns 1 and 3 show rates via formatRatio over 10000 with 2
 * digits, appending the fractional part only when the returned array has more than one element. A
 * column outside 0..3 yields an empty tip box.
 */
void updateTipText() { if ((this.focusColumn % 2) == 0) { this.frameOffsetX = this.panelX + 12; this.frameOffsetY = this.panelY + 93; } else { this.frameOffsetX = this.panelX + (this.panelWidth2 >> 1) - 8; this.frameOffsetY = this.panelY + 33; } this.dragWidth = (this.panelWidth2 >> 1) - 4; this.dragHeight = 48; StringBuffer buffer = new StringBuffer(); switch (this.focusColumn) { case 0: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[2]).append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[0]).append("</c>上限上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(new StringBuffer().append(this.player.roleDef.frameXs[0]).append("</c>;").toString()); buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[2]).append(",<c=").append(colorCodes[1]).append(",-1,1>防御</c>提升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.frameXs[1]); break; case 1: String[] critRate = formatRatio(this.player.roleDef.frameYs[1], 10000L, 2); buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[3]).append(",<c=").append(colorCodes[1]).append(",-1,1>攻击</c>提升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.frameYs[0]); buffer.append(new StringBuffer().append("</c>; <c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[7]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(critRate[0]); if (critRate.length > 1) { buffer.append(new StringBuffer().append(".").append(critRate[1]).toString()); } buffer.append("%"); break; case 2: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[4]).append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[1]).append("</c>上限上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(this.player.roleDef.frameWidths[0]); break; case 3: buffer.append(new StringBuffer().append("每增加1点").append(attributeNames[5]).toString()); String[] hitRate = formatRatio(this.player.roleDef.frameHeights[0], 10000L, 2); buffer.append(new StringBuffer().append(",<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[6]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(hitRate[0]); if (hitRate.length > 1) { buffer.append(new StringBuffer().append(".").append(hitRate[1]).toString()); } buffer.append("%"); String[] dodgeRate = formatRatio(this.player.roleDef.frameHeights[1], 10000L, 2); buffer.append(new StringBuffer().append("</c>;<c=").append(colorCodes[1]).append(",-1,1>").append(attributeNames[8]).append("</c>上升<c=").append(colorCodes[2]).append(",-1,1>").toString()); buffer.append(dodgeRate[0]); if (dodgeRate.length > 1) { buffer.append(new StringBuffer().append(".").append(dodgeRate[1]).toString()); } buffer.append("%"); break; default: break; } this.overlay = new TextBox(buffer.toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); }

/**
 * An occupied equipment slot gets a 96x56 tip with name and description; an empty slot only moves
 * the anchor (two slots per row, 20 px apart) and clears the overlay with zero size.
 */
void setItemTip() { if (this.player.equipment[this.dialogState] != null) { this.frameOffsetX = this.panelX + 5; this.frameOffsetY = this.panelY + 45 + (this.dialogState >> 1) * 20; this.dragWidth = 96; this.dragHeight = 56; this.overlay = new TextBox(new StringBuffer().append(this.player.equipment[this.dialogState].getName()).append("\n").append(this.player.equipment[this.dialogState].description).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.frameOffsetX = this.panelX + 85 + this.dialogState % 2 * 64; this.frameOffsetY = this.panelY + 55 + (this.dialogState >> 1) * 20; this.dragWidth = 0; this.dragHeight = 0; this.overlay = null; } }

// lists are paged five entries at a time
void showListTip(Vector vector) { if (vector.size() > 0) { Object selected; if (vector == this.enemyList) { this.dragWidth = 96; this.dragHeight = 80; this.pageIndex = this.columnIndex / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } this.frameOffsetX = this.panelX + 20; this.frameOffsetY = this.panelY + 120; selected = vector.elementAt(this.columnIndex); } else if (this.state == 15) { this.dragWidth = 96; this.dragHeight = 80; this.pageIndex = this.columnIndex / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } this.frameOffsetX = this.panelX + 35; this.frameOffsetY = this.panelY + 20; selected = vector.elementAt(this.columnIndex); } else { this.dragWidth = 96; this.dragHeight = 56; this.pageIndex = this.listCursor / 5; this.pageCount = vector.size() / 5; if ((vector.size() % 5) != 0) { this.pageCount += 1; } if (this.pageIndex < 2) { this.frameOffsetY = this.panelY + 115 + this.pageIndex * 22; } else if (this.pageIndex >= 5) { this.frameOffsetY = this.panelY + 28 + 88; } else { this.frameOffsetY = this.panelY + 28 + this.pageIndex * 22; } this.frameOffsetX = this.panelX + 10; selected = vector.elementAt(this.listCursor); } String text = ""; if (selected instanceof ItemStack) { this.currentLine = ((ItemStack)selected).describe(); text = ((ItemStack)selected).itemType.label; } else if (selected instanceof InventoryItem) { this.currentLine = ((InventoryItem)selected).getName(); text = ((InventoryItem)selected).description; if (this.confirmPending) { text = new StringBuffer().append(((InventoryItem)selected).description).append("。<c=").append(colorCodes[5]).append(",-1,1>回收价</c>:").append(((InventoryItem)selected).itemType.value >> 1).append("。").toString(); } } this.overlay = new TextBox(new StringBuffer().append(this.currentLine).append("\n").append(text).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

/**
 * The overlay is built only when a skill description exists; the name is drawn in the green colour
 * tag above it.
 */
void setSkillTip() { this.frameOffsetX = this.panelX + 42; this.frameOffsetY = this.panelY + 122; this.dragWidth = 120; this.dragHeight = 70; this.currentLine = this.player.getSkillName(this.faceDir); if (this.player.getSkillDesc(this.faceDir) != null) { this.overlay = new TextBox(new StringBuffer().append("<c=00ff00,0,1>").append(this.currentLine).append("</c>\n").append(this.player.getSkillDesc(this.faceDir)).toString(), this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

/**
 * animFrame2 indexes labelList directly, so it must stay below labelList.size(); an empty list or
 * a null entry clears the overlay.
 */
void setStringTip() { this.frameOffsetX = this.panelX + 42; this.frameOffsetY = this.panelY + 122; this.dragWidth = 120; this.dragHeight = 70; String label = null; if (this.labelList.size() > 0) { label = (String)this.labelList.elementAt(this.animFrame2); } if (label != null) { this.overlay = new TextBox(label, this.dragWidth, this.dragHeight, font.getHeight() / 10, font.getHeight(), font); } else { this.overlay = null; } }

// sell price is half the item value
void openItemMenu(Vector vector) { if (vector != null && vector.size() < 1) { return; } this.inDialog = true; this.choices = null; this.attackPhase = 0; if (vector == this.player.inventory.items) { if (this.confirmPending) { Object selected = vector.elementAt(this.columnIndex); if ((selected instanceof ItemStack)) { this.count = 1; this.hudView = (ItemStack)selected; this.menuPrice = this.hudView.itemType.value >> 1; this.dialogType = 0; } else if ((selected instanceof InventoryItem)) { this.dialogType = 1; this.menuPrice = ((InventoryItem)selected).itemType.value >> 1; } this.choices = new String[2]; this.choices[0] = "出售"; this.choices[1] = "取消"; } else { Object selected = vector.elementAt(this.listCursor); if ((selected instanceof InventoryItem)) { this.choices = new String[3]; this.choices[0] = "装备"; this.choices[1] = "丢弃"; this.choices[2] = "取消"; } else if ((selected instanceof ItemStack)) { if (((ItemStack)selected).itemType.colorCode < 3) { this.choices = new String[4]; this.choices[0] = "食用"; this.choices[1] = "丢弃"; this.choices[2] = "快键"; this.choices[3] = "取消"; } else { this.choices = new String[2]; this.choices[0] = "丢弃"; this.choices[1] = "取消"; } } else { this.choices = new String[2]; this.choices[0] = "丢弃"; this.choices[1] = "取消"; } } } else if (vector == this.enemyList) { Object selected = vector.elementAt(this.columnIndex); if ((selected instanceof ItemStack)) { this.hudView = (ItemStack)selected; this.dialogType = 0; this.count = 1; this.menuPrice = this.hudView.itemType.value; } this.choices = new String[2]; this.choices[0] = "购买"; this.choices[1] = "取消"; } else if (vector == null) { if (this.player.equipment[this.dialogState] == null) { this.choices = new String[1]; this.choices[0] = "装备"; } else { this.choices = new String[2]; this.choices[0] = "换装"; this.choices[1] = "取下"; } } this.listWidth = font.stringWidth(this.choices[0]) + 6; }

/**
 * Gathers inventory items whose weight equals the selected equipment slot; weight is used as the
 * slot index, matching how handleMenuChoice equips by itemType.weight.
 */
void openSwapMenu() { this.itemList2 = new Vector(5); for (int i = 0; i < this.player.inventory.items.size(); ++i) { if ((this.player.inventory.items.elementAt(i) instanceof InventoryItem)) { InventoryItem item = (InventoryItem)this.player.inventory.items.elementAt(i); if (item.itemType.weight == this.dialogState) { this.itemList2.addElement(item); } } } if (this.itemList2.size() <= 0) { showBox("无可换装备", 0, (byte)1); } else { this.battleRound = 1; this.listCursor = 0; showListTip(this.itemList2); } }

/**
 * Applies the chosen submenu entry (attackPhase is the submenu row) to the item under listCursor.
 * Equipping returns straight to the equipment tip instead of refreshing the list; otherwise
 * listCursor is pulled back one when the removal left it past the end, clamped at 0 for an emptied
 * list, and the tip is rebuilt.
 */
private void handleMenuChoice(Vector vector) { Object selected = vector.elementAt(this.listCursor); this.inDialog = false; this.choices = null; if ((selected instanceof InventoryItem)) { InventoryItem item = (InventoryItem)selected; if (this.attackPhase == 0) { this.player.setEquipment(item.itemType.weight, item); this.dialogState = item.itemType.weight; this.battleRound = 0; setItemTip(); } else if (this.attackPhase == 1) { this.player.inventory.removeSpecial(item); } } else if ((selected instanceof ItemStack)) { ItemStack stack = (ItemStack)selected; if (this.attackPhase == 0) { useItem(stack); this.player.inventory.consumeFromStack(stack, 1); this.updateSlotCount(stack.itemType, 1, false); } else if (this.attackPhase == 1) { this.player.inventory.removeStack(stack); this.updateSlotCount(stack.itemType, stack.count, false); } else if (this.attackPhase == 2) { this.inSlotPick = true; this.cursorSlot = 0; } } else if (this.attackPhase == 0) { this.player.inventory.removeAt(this.listCursor); } if ((selected instanceof InventoryItem) && this.attackPhase == 0) { return; } if (this.listCursor >= vector.size()) { --this.listCursor; if (this.listCursor < 0) { this.listCursor = 0; } } showListTip(vector); }

/**
 * When the caption box finishes, drops the caption and focus, returns to state 12 and clears input
 * so the key that closed it does not act again.
 */
void updateTransition() { if (this.captionBox != null) { this.captionBox.update(); if (this.captionBox.finished) { this.captionBox = null; this.captionImage = null; if (this.focusEntity != null) { this.focusEntity = null; } this.state = 12; this.exitRequested = true; Assets.resetInput(); } } }

/**
 * Advances the queued message boxes. A positive delayMs holds the box; -1 waits for a confirm
 * press, 0 waits for Assets.isReady. The three pending vectors are parallel and must be pushed and
 * popped together, or box, kind and delay fall out of step. When the queue empties, the state
 * before the box returns.
 */
void advanceActionQueue() { if (this.activeTextBox != null) { if (this.delayMs > 0L) { return; } if ((this.delayMs == -1L && Assets.isPressed(true)) || (this.delayMs == 0L && Assets.isReady())) { Assets.resetInput(); this.activeTextBox = null; if (this.pendingBoxes.isEmpty()) { this.state = this.previousState; this.exitRequested = true; } else { this.activeTextBox = (TextBox)this.pendingBoxes.firstElement(); this.pendingBoxes.removeElementAt(0); this.currentLevel = ((Byte)this.pendingKinds.firstElement()).byteValue(); this.pendingKinds.removeElementAt(0); this.delayMs = ((Integer)this.delayQueue.firstElement()).intValue(); this.delayQueue.removeElementAt(0); } } } }

/**
 * activeMenu is read without a null check after a press, so this must only run while a menu is
 * open. Cancel with key 10 is honoured only when canUseAction is set and reports -1; either way
 * the menu closes and control returns to state 12.
 */
public void updateMenuAction() { if (this.activeMenu != null) { this.activeMenu.update(); } boolean done = false; if (Assets.isPressed(true) || Assets.isPressed(9, true)) { this.chosenAction = this.activeMenu.getResult(); done = true; } else if (this.canUseAction && Assets.isPressed(10, true)) { this.chosenAction = -1; done = true; } if (done) { this.mainBox = null; this.activeMenu = null; this.state = 12; this.exitRequested = true; } }

/**
 * Key 10 both cancels and puts the cursor back to its start.
 */
private void confirmSelection() { if (Assets.isPressed(10, true)) { cancelSelection(); resetCursor(); } }

// while the filter is active, draw offscreen first and filter the result onto the screen
public void paintState(Graphics graphics) { Graphics target = graphics; if (this.buildingMenu) { target = this.fadeGraphics; } Assets.beginFrame(target); switch (this.state) { case 0: paintIntro(target); break; case 1: case 2: if (this.previousState == 5) { target.drawImage(this.backgroundImage, 120, 160, 3); } drawNineSlice(target, this.cursorImage, this.panelX, this.panelY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.panelWidth2, this.panelHeight2); if (Assets.isRightHeld()) { GfxUtil.drawRegionRotated(target, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8); } else { GfxUtil.drawRegionRotated(target, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8); } this.currentTextBox.draw(target, this.panelX + 10, this.panelY + 20); break; case 3: if (this.previousState == 5) { target.drawImage(this.backgroundImage, 120, 160, 3); } paintPrompt(target); break; case 4: paintEnding(target); break; case 5: paintScene2(target); break; case 7: case 8: if (this.previousState == 5) { if (this.backgroundImage != null) { target.drawImage(this.backgroundImage, 120, 160, 3); } } else if (this.previousState == 18) { paintScene(target); } drawArchiveScreen(target); break; case 9: drawLoadingScreen(target); break; case 10: paintScene(target); drawStripes(target); break; case 11: paintOptions(target); break; case 12: case 13: case 14: case 15: case 17: case 18: case 19: case 20: case 22: paintScene(target); if (this.state == 18) { paintMain(target); break; } if (this.state == 15) { paintSummary(target); break; } if (this.state == 14) { paintDialog(target); break; } if (this.state == 17) { if (this.previousState == 18) { paintMain(target); } paintPanel(target); break; } if (this.state == 22) { drawScene(target); break; } if (this.state == 19 && this.previousState == 18) { paintMain(target); } break; case 16: drawFrontSprites(target); break; case 24: drawTypewriter(target); break; case 25: case 27: drawExitConfirm(target); break; case 26: drawMoreGamesScreen(target); break; default: break; } if (this.buildingMenu) { PixelFilter.filterRegion(this.fadeImage, graphics, 0, 0, 240, 320, this.fadeAlpha2, 0, this.fadeTarget); } }

/**
 * Widths are halved after subtraction because >> binds looser than -, so (240 - w) >> 1 centres
 * the image; the subtitle appears only from animFrame 20.
 */
private void paintEnding(Graphics graphics) { Assets.drawBackground(graphics, 0); graphics.drawImage(this.endingTitleImage, 240 - this.endingTitleImage.getWidth() >> 1, 25, 0); graphics.drawImage(this.bgImage, 240 - this.bgImage.getWidth() >> 1, 160, 0); if (this.animFrame >= 20) { graphics.drawImage(this.endingSubImage, 240 - this.endingSubImage.getWidth() >> 1, 320 - this.endingSubImage.getHeight() - 25, 0); } }

/**
 * Intro frames run by animFrame: below 10 a still pose, 10..29 all three cycle through frames 5..7
 * with staggered offsets, 30..39 the middle one stops, then final poses.
 */
private void paintIntro(Graphics graphics) { Assets.drawBackground(graphics, 0); graphics.drawImage(this.bgImage, 120, 160, 3); if (this.animFrame < 10) { graphics.drawImage(this.frames[2], 44, 138, 0); graphics.drawImage(this.frames[0], 96, 140, 0); graphics.drawImage(this.frames[1], 146, 140, 0); } else if (this.animFrame < 30) { graphics.drawImage(this.frames[5 + (this.animFrame + 0) % 3], 42, 128, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 1) % 3], 94, 128, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 2) % 3], 146, 126, 0); } else if (this.animFrame < 40) { graphics.drawImage(this.frames[5 + (this.animFrame + 0) % 3], 42, 128, 0); graphics.drawImage(this.frames[2], 96, 136, 0); graphics.drawImage(this.frames[5 + (this.animFrame + 2) % 3], 146, 126, 0); } else { graphics.drawImage(this.frames[3], 46, 132, 0); graphics.drawImage(this.frames[2], 96, 136, 0); graphics.drawImage(this.frames[4], 148, 134, 0); } }

/**
 * fadeStep picks the intro stage. In stage 2 two black bars cover all but a band of 2*gridStep
 * around y 160, and each burst starts once the previous counter passes 9 and stops at 20, so they
 * overlap in a cascade.
 */
private void paintScene2(Graphics graphics) { Assets.drawBackground(graphics, 0); switch (this.fadeStep) { case 0: this.leftPanel.draw(graphics, 0, this.panelWidth, 120, 160); break; case 1: this.leftPanel.draw(graphics, 1, this.panelWidth, 120, 160); attackAnim.draw(graphics, 0, this.panelHeight, 114, 192); break; case 2: graphics.drawImage(this.backgroundImage, 120 + this.panelLeft, 160 + this.panelTop, 3); graphics.setColor(0); graphics.fillRect(0, 0, 240, 160 - this.gridStep); graphics.fillRect(0, 160 + this.gridStep, 240, 160 - this.gridStep); if (this.panelWidth < 20) { attackAnim.draw(graphics, 0, this.panelWidth, 170, 80); } if (this.panelWidth > 9 && this.panelHeight < 20) { attackAnim.draw(graphics, 0, this.panelHeight, 60, 160); } if (this.panelHeight > 9 && this.gridLeft < 20) { attackAnim.draw(graphics, 0, this.gridLeft, 170, 210); } if (this.gridLeft > 9 && this.frameCount < 20) { attackAnim.draw(graphics, 0, this.frameCount, 40, 240); } break; case 3: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 2, this.panelWidth, 120, 160); break; case 4: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 352 - this.panelWidth); break; case 5: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 160); this.mainMenu.draw(graphics, 0, GfxUtil.tickCount, 110, this.panelWidth - 48); break; case 6: graphics.drawImage(this.backgroundImage, 120, 160, 3); this.leftPanel.draw(graphics, 21, 120, 160); this.leftPanel.draw(graphics, 3, GfxUtil.tickCount, 120, 160); this.mainMenu.draw(graphics, 0, GfxUtil.tickCount, 110, 64); this.cursorSprite.draw(graphics, this.angleStep, this.effectLevel, 120, this.offsetY + 7); if (this.angleStep == 0) { GfxUtil.drawRegionRotated(graphics, this.effectImage, 0, this.effectPhase * this.buttonAreaH, this.buttonWidth, this.buttonAreaH, 0, this.offsetX, this.offsetY); } GfxUtil.drawRegionRotated(graphics, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, this.leftArrowX + GfxUtil.tickCount % 5, this.arrowY); GfxUtil.drawRegionRotated(graphics, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, this.menuCount - GfxUtil.tickCount % 5, this.arrowY); break; default: break; } }

}

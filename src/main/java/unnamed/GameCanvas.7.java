package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, GameConstants {
// ========== Graphic Resources ==========
private Image backImage;
private Image bgImage;
private Image overlayImage;
private Image auxImage;
private Image cornerIcon;
// ========== Music/Sound Resources ==========
static byte musicEnabled;
static final byte[] percentSteps = new byte[] {0, 25, 50, 75, 100};
// ========== Settings ==========
byte volume = 50;
// ========== Save Slots ==========
private String[] slotTitles = {"\u81ea\u52a8\u5b58\u6863", "\u73a9\u5bb6\u5b58\u6863", "\u73a9\u5bb6\u5b58\u6863"};
private String[] slotDetails = {"", "", ""};
private byte[] slotStates = {-1, -1, -1};
// ========== Data Resources ==========
private int[] mapFlags;
private int mapWidth;
private int frameCount2;
// ========== Core State ==========
public static GameCanvas instance;
static Font font = Display.smallFont;
private static int fontHeight = font.getHeight();
private byte state;
private byte previousState;
private byte menuIndex;
private byte mapState;
// ========== Entities/Data ==========
public Hero player;
public Vector bulletList = new Vector(10, 2);
private Vector actors2 = new Vector(100, 20);
// ========== UI Assets ==========
public Image bigPortrait;
static Sprite[] bars = new Sprite[2];
private Image cursorSprite;
private Image[] buttonImages;
private Image[] barImages;
private Image[] arrowIcons;
private Image counterIcon;
public Image cursorImage;
private Animation leftPanel;
private Animation mainMenu;
private Animation frame;
private Animation saveMenuAnim;
private byte selectedSlot;
// ========== Effects/Timers ==========
private byte fadeAlpha;
private byte fadeStep;
private int loadTick;
private byte effectMode;
private byte angleStep;
private byte settingsRow;
private boolean needsRedraw;
// ========== Physics/Geometry ==========
public int cameraX;
public int cameraY;
int offsetX;
int offsetY;
private final int panelX;
private final int panelY;
private final int panelWidth2;
private final int panelHeight2;
// ========== Dialog/Progress ==========
public Dialog dialog;
public boolean autoRun;
public boolean isPaused;
public String progressLabel;
public int progressMax;
public int progressValue;
public int lineHeight = font.getHeight();
public int bottomBarY = 182;
// ========== Banner ==========
private byte bannerTimer;
private final int bannerHeight = font.getHeight() + 10;
private int bannerSlide;
private int bannerTextOffset;
private String bannerText;
// ========== SlotManager State ==========
private Sprite[] bottomSlots = new Sprite[3];
private int[][] bottomSlotData = new int[2][3];
private boolean messageActive;
private String messageText;
private int messageOffset;
private byte faceDir;
private byte animFrame2;
private byte attackPhase;
private boolean inSlotPick;
// ========== Miscellaneous ==========
public static String debugText = null;

    // Save slot list; the chosen slot gets the selection marker
    void drawSaveSlots(Graphics g) {
        drawNineSlicePlain(g, this.bigPortrait, this.panelX, this.panelY, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.panelWidth2, this.panelHeight2);
        this.saveMenuAnim.draw(g, 5, 120, 160);
        int rowHeight = 54;
        int rowWidth = 138;
        int left = this.panelX + 33;
        // Vertical padding centres a line of text in a third of the 54-pixel row. It can go
        // negative if the font is taller than 18 pixels.
        int pad = (rowHeight / 3 - this.fontHeight) >> 1;
        for (int i = 0; i < this.slotTitles.length; i++) {
            // Rows are 54 pixels tall with a 10-pixel gap, so their tops step by 64 pixels.
            int top = this.panelY + 18 + i * (rowHeight + 10) + pad;
            g.setClip(left, top, rowWidth, rowHeight);
            GfxUtil.drawShadowString(g, this.slotTitles[i], left + ((rowWidth - this.font.stringWidth(this.slotTitles[i])) >> 1), top, i == 0 ? 16711680 : -1, 0);
            // A slotStates value of -1 marks an empty slot, which shows the no-save label in green
            // instead of its details.
            if (this.slotStates[i] != -1) {
                GfxUtil.drawShadowString(g, this.slotDetails[i], left + ((rowWidth - this.font.stringWidth(this.slotDetails[i])) >> 1), top + (rowHeight >> 1) + 2, 16776960, 0);
            } else {
                GfxUtil.drawShadowString(g, "\u6682\u65e0\u5b58\u6863", left + ((rowWidth - this.font.stringWidth("\u6682\u65e0\u5b58\u6863")) >> 1),
                        top + (rowHeight >> 1) + 2, 65280, 0);
            }
            if (i == this.selectedSlot) {
                drawClipped(g, this.cursorSprite, left + rowWidth - 20, top + rowHeight - 30, 0, 0, 18, 16);
            }
        }
        // The blinking corner icon switches sides when the display is mirrored. Its x wobbles by
        // frameCounter/4 mod 3, so it moves 0-2 pixels, changing every 4 frames.
        if (Display.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    // Music level pips in the upper half, volume percentage in the lower half
    private void drawSoundSettings(Graphics g) {
        int arrowRise = 30;
        int barTop = 10;
        int barLeft = 20;
        drawNineSlice(g, this.cursorImage, this.panelX, this.panelY, this.cursorImage.getHeight(), this.cursorImage.getHeight(), this.panelWidth2, this.panelHeight2);
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight2);
        g.setColor(8929314);
        // The highlight fills whichever half of the panel settingsRow selects: 0 for the top half,
        // 1 for the bottom half.
        g.fillRect(this.panelX + 3, this.panelY + this.settingsRow * (this.panelHeight2 >> 1) + 3, this.panelWidth2 - 6, (this.panelHeight2 >> 1) - 6);
        for (int i = 0; i < bars.length; i++) {
            bars[i].draw(g, this.panelX + barLeft, this.panelY + (this.panelHeight2 >> 1) * i + barTop);
        }
        Display.resetFrame(g);
        int pipStep = 20;
        // Four 9-pixel pips step 20 pixels apart, giving a span of 3*20 + 9 = 69 pixels, which is
        // centred in the panel.
        int pipX = this.panelX + ((this.panelWidth2 - 3 * pipStep - 9) >> 1);
        int pipY = this.panelY + (this.panelHeight2 >> 1) - arrowRise - 10;
        for (int i = 0; i < 4; i++) {
            drawClipped(g, this.auxImage, pipX + i * pipStep, pipY, i * 9, 0, 9, 14);
            // A pip is lit for each step below musicEnabled, so 0 lights none and 4 lights all
            // four.
            if (i < musicEnabled) {
                drawClipped(g, this.overlayImage, pipX + i * pipStep, pipY, i * 9, 0, 9, 14);
            }
        }
        int leftArrowX = this.panelX + ((this.panelWidth2 - this.font.stringWidth(this.volume + "%")) >> 1) - 10
                - this.arrowIcons[1].getWidth() - GfxUtil.tickCount % 3;
        int rightArrowX = this.panelX + ((this.panelWidth2 + this.font.stringWidth(this.volume + "%")) >> 1) + 10 + GfxUtil.tickCount % 3;
        int volumeY = this.panelY + (this.panelHeight2 >> 2) * 3 + (((this.panelHeight2 >> 2) - this.arrowIcons[1].getHeight()) >> 1);
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight2);
        GfxUtil.drawShadowString(g, this.volume + "%",
                this.panelX + ((this.panelWidth2 - this.font.stringWidth(this.volume + "%")) >> 1),
                volumeY + ((this.arrowIcons[1].getWidth() - this.fontHeight) >> 1), 16776960, 0);
        if (musicEnabled > 0) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, pipX - 15 - this.arrowIcons[1].getWidth() - GfxUtil.tickCount % 3,
                    pipY + ((14 - this.arrowIcons[1].getHeight()) >> 1));
        }
        // The right music arrow hides once musicEnabled reaches the last index of percentSteps
        // (4), and the left arrow hides at 0.
        if (musicEnabled < percentSteps.length - 1) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, pipX + 24 + pipStep * 3 + GfxUtil.tickCount % 3,
                    pipY + ((14 - this.arrowIcons[1].getHeight()) >> 1));
        }
        // The volume arrows hide at the bounds the code checks: the left one at 10 or below, the
        // right one above 40.
        if (this.volume > 10) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 0, leftArrowX, volumeY);
        }
        if (this.volume <= 40) {
            GfxUtil.drawRegionRotated(g, this.arrowIcons[1], 0, 0, this.arrowIcons[1].getWidth(), this.arrowIcons[1].getHeight(), 2, rightArrowX, volumeY);
        }
        if (Display.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    void drawMoreGamesScreen(Graphics g) {
        Display.fillBackground(g, 0);
        g.drawImage(this.backImage, 120, 160, 3);
        int tw = this.font.stringWidth("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f");
        g.setColor(16777215);
        g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (240 - tw) >> 1, (320 - this.fontHeight * 3) >> 1,
            0);
        g.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", (240 - tw) >> 1, (320 - this.fontHeight) >> 1, 0);
        g.drawString("wap.mobilegames.example", (240 - tw) >> 1, (320 + this.fontHeight) >> 1, 0);
        g.drawString("\u786e\u8ba4", 4, 316, 36);
        g.drawString("\u9000\u51fa", 236, 316, 40);
    }

    void drawExitConfirm(Graphics g) {
        Display.fillBackground(g, 0);
        int tw = this.font.stringWidth("\u662f\u5426\u786e\u8ba4\u9000\u51fa");
        g.setColor(16777215);
        g.drawString("\u662f\u5426\u786e\u8ba4\u9000\u51fa", (240 - tw) >> 1, (320 - this.fontHeight) >> 1, 0);
        g.drawString("\u662f", 4, 316, 36);
        g.drawString("\u5426", 236, 316, 40);
    }

    void drawLoadingScreen(Graphics g) {
        String txt = "\u8f7d\u5165\u4e2d"; // "载入中"
        Display.fillBackground(g, 0);
        g.setColor(16777215);
        // The dots grow with loadTick mod 10: one dot at 3-5, two at 6-8 and three at 9.
        if (this.loadTick % 10 > 2) {
            txt = txt + ".";
        }
        if (this.loadTick % 10 > 5) {
            txt = txt + ".";
        }
        if (this.loadTick % 10 > 8) {
            txt = txt + ".";
        }
        // The text is centred on the dotless label width minus 10, so adding dots does not shift
        // its start.
        g.drawString(txt, (240 - this.font.stringWidth("\u8f7d\u5165\u4e2d") - 10) >> 1, 210, 0);
        drawClipped(g, this.buttonImages[0], (240 - this.buttonImages[0].getWidth()) >> 1, 270, 0, 0,
                this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight());
        // The fill is drawn over the empty bar with a width of loadTick/20 of the image, so
        // loadTick is expected to run from 0 to 20. At 10 the fill shows half the image.
        drawClipped(g, this.buttonImages[1], (240 - this.buttonImages[1].getWidth()) >> 1, 270, 0, 0,
                ((this.loadTick * this.buttonImages[1].getWidth()) / 20), this.buttonImages[1].getHeight());
    }

    void drawFrontSprites(Graphics g) {
        if ((this.player.target != null) && (!this.player.target.isDead())) {
            switch (this.player.target.actionId) {
                case 200:
                    if ((this.player.target.skillWindow > 0) || (this.player.target.attackWindow > 0)) {
                        this.player.target.animations[0].draw(g, 0, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    }
                    break;
                case 201:
                    if (this.player.target.attackWindow > 0) {
                        if (this.player.target.slot == 1) {
                            if (this.player.target.attackPhase == 0) {
                                // For action 201 in slot 1, phase 0 is drawn in front and later
                                // phases are drawn behind by drawBackSprites. This split sets
                                // which way the effect layers relative to the scene.
                                for (int i = 0; i < this.player.target.targetPoints.length; i++) {
                                    this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                                }
                            }
                        } else if (this.player.target.slot == 2) {
                            // For slot 2, only the first target point's effect is drawn in front.
                            // drawBackSprites draws points 1 and up behind.
                            this.player.target.effect.draw(g, 28, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    break;
                case 208:
                case 213:
                    // In slot 2, charge, then cooldownB, then the attack window decide the frame.
                    // Only the first of these that is positive is used.
                    if (this.player.target.slot == 2) {
                        if (this.player.target.chargeTime > 0) {
                            this.player.target.animations[0].draw(g, 0, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        } else if (this.player.target.cooldownB > 0) {
                            this.player.target.animations[0].draw(g, 2, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        } else if (this.player.target.attackWindow > 0) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[0], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    if (this.player.target.attackWindow > 0) {
                        if (this.player.target.slot == 3) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[1], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                        if (this.player.target.slot == 4) {
                            this.player.target.animations[0].draw(g, BattleActor.attackPhases[2], this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void drawBackSprites(Graphics g) {
        // Back sprites are drawn only while an attack window is open and windowTick has not
        // reached its end. Front sprites check the window per action only.
        if ((this.player.target != null) && (!this.player.target.isDead()) && (this.player.target.attackWindow > 0) && (this.player.target.windowTick < this.player.target.attackWindow)) {
            switch (this.player.target.actionId) {
                case 201:
                    if (this.player.target.slot == 1) {
                        if (this.player.target.attackPhase > 0) {
                            for (int i = 0; i < this.player.target.targetPoints.length; i++) {
                                this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                            }
                        }
                    } else if (this.player.target.slot == 2) {
                        for (int i = 1; i < this.player.target.targetPoints.length; i++) {
                            this.player.target.effect.draw(g, 28, this.player.target.windowTick, this.player.target.targetPoints[i][0] - this.cameraX, this.player.target.targetPoints[i][1] - this.cameraY);
                        }
                    }
                    break;
                case 209:
                    this.player.target.animations[this.player.target.slotIndex].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    break;
                case 200:
                    this.player.target.animations[0].draw(g, this.player.target.attackPhase, this.player.target.windowTick, this.player.target.targetPoints[0][0] - this.cameraX, this.player.target.targetPoints[0][1] - this.cameraY);
                    break;
                default:
                    break;
            }
        }
    }

    void drawBackHint(Graphics g) {
        Display.fillBackground(g, 0);
        String txt = "\u8bf7\u6309\u53f3\u8f6f\u952e\u8fd4\u56de"; // "请按右软键返回"
        Display.resetFrame(g);
        GfxUtil.drawShadowString(g, txt, (240 - this.font.stringWidth(txt)) >> 1, (320 - this.fontHeight) >> 1, 16776960, -1);
        if (Display.isMirrored()) {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 0, 240 - this.cornerIcon.getWidth() - 8 - GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        } else {
            GfxUtil.drawRegionRotated(g, this.cornerIcon, 0, 0, this.cornerIcon.getWidth(), this.cornerIcon.getHeight(), 2, 8 + GfxUtil.frameCounter / 4 % 3, 320 - this.cornerIcon.getHeight() - 8);
        }
    }

    void paintScene(Graphics g) {
        if (this.dialog == null) {
            return;
        }
        this.dialog.drawBackLayer(g, 0, 0);
        drawFrontSprites(g);
        renderSprites(g);
        this.dialog.drawFrontLayer(g, 0, 0);
        // Effects are drawn after the dialog front layer, so they sit above the scene and below
        // the back sprites drawn next. drawBackSprites runs after the front layer even though its
        // name suggests otherwise.
        int i = 0; while (i < this.bulletList.size()) {
            ((Effect) this.bulletList.elementAt(i)).draw(g, this.cameraX, this.cameraY, 0, 0);
            i++;
        }
        drawBackSprites(g);
        drawBottomSlots(g);
        Display.resetFrame(g);
        // Only one top-right item is shown per frame. The banner wins over the progress bar, and
        // the scrolling message is drawn only when neither is active.
        if (this.bannerTimer > 0) {
            drawBanner(g);
        } else if (this.isPaused) {
            drawProgressBar(g);
        } else {
            GfxUtil.drawShadowString(g, this.messageText, 240 + this.messageOffset, 0, 0, 16777215);
        }
        // The counter badge is shown only when idleCounter is at least 2 and idleTicks is still
        // under 40.
        if (this.player.idleCounter > 1 && this.player.idleTicks < 40) {
            GfxUtil.drawImageRotated(g, this.counterIcon, 240 - this.counterIcon.getWidth() - 10, 40, 0);
            drawNumber(g, this.barImages[1], this.player.idleCounter, 240 - this.counterIcon.getWidth() + 15, 36, 3, 1, 1);
        }
        if (this.autoRun) {
            drawMinimap(g);
        }
        drawHud(g, 5);
        // State 17 returns before the fade update and the inventory and soft-key overlays, so
        // fadeAlpha is frozen while in that state.
        if (this.state == 17) {
            return;
        }
        // While needsRedraw is set, fadeAlpha climbs 4 per frame up to a cap of 40. Otherwise it
        // falls 2 per frame down to 0. The else branches keep the value pinned at its bounds.
        if (this.needsRedraw) {
            if (this.fadeAlpha < 40) {
                this.fadeAlpha = (byte) (this.fadeAlpha + 4);
            } else {
                this.fadeAlpha = 40;
            }
        } else if (this.fadeAlpha > 0) {
            this.fadeAlpha = (byte) (this.fadeAlpha - 2);
        } else {
            this.fadeAlpha = 0;
        }
        if (!this.inSlotPick) {
            drawInventory(g, 300);
        }

        if ((this.state == 12) && (this.mapState == 0)) {
            int x = this.font.stringWidth("\u83dc\u5355");
            // The labels for the two soft keys trade sides when Display.isSwapped() reports
            // swapped keys.
            if (Display.isSwapped()) {
                g.setClip(4, 316 - this.fontHeight, 240, this.fontHeight);
                GfxUtil.drawShadowString(g, "\u83dc\u5355", 4, 316 - this.fontHeight, 0, -1);
                GfxUtil.drawShadowString(g, "\u5730\u56fe", 236 - x, 316 - this.fontHeight, 0, -1);
            } else {
                g.setClip(4, 316 - this.fontHeight, 240, this.fontHeight);
                GfxUtil.drawShadowString(g, "\u5730\u56fe", 4, 316 - this.fontHeight, 0, -1);
                GfxUtil.drawShadowString(g, "\u83dc\u5355", 236 - x, 316 - this.fontHeight, 0, -1);
            }
        }
    }

    void drawToast(Graphics g) {
        if (debugText != null) {
            Display.resetFrame(g);
            g.setColor(16711680);
            g.drawString(debugText, (240 - this.font.stringWidth(debugText)) >> 1, 20, 20);
        }
    }

    private void drawMinimap(Graphics g) {
        int ox = (240 - this.mapWidth) >> 1;
        int oy = (320 - this.frameCount2) >> 1;
        int marg = 15;
        // The margin test uses 240 - 15; maps no larger than that stay centred without scrolling.
        if (this.mapWidth > 240 - marg) {
            // When the minimap is wider than the screen less the margin, it scrolls so the
            // player's scaled tile x lands near the centre. The result is then clamped so the map
            // edge never pulls more than 15 pixels in from either screen edge.
            ox -= ((this.player.tileX * this.mapWidth) / this.dialog.pixelWidth - (this.mapWidth >> 1));
            if (ox > marg) {
                ox = marg;
            } else if ((this.mapWidth - 240 + ox) < marg) {
                ox = 240 - this.mapWidth - marg;
            }
        }
        if (this.frameCount2 > 320 - marg) {
            // Vertical counterpart of the horizontal scroll, using frameCount2 as the minimap
            // height and pixelHeight as the map's pixel height. After scrolling, oy is pinned so
            // neither the top nor the bottom edge leaves a gap wider than the 15-pixel margin.
            oy -= ((this.player.tileY * this.frameCount2) / this.dialog.pixelHeight - (this.frameCount2 >> 1));
            if (oy > marg) {
                oy = marg;
            } else if ((320 - oy - this.frameCount2) > marg) {
                oy = 320 - this.frameCount2 - marg;
            }
        }
        Display.resetFrame(g);
        GfxUtil.drawPixelsRotated(g, this.mapFlags, ox, oy, this.mapWidth, this.frameCount2, 0, true);
        g.setColor(16777215);
        g.setColor(16776960);
        // The player marker uses the same tile-to-minimap scaling as the actors below. Because of
        // integer division, a map wider than pixelWidth spreads tiles out, while a narrower one
        // collapses several tiles onto one pixel.
        int pi = ox + ((this.player.tileX * this.mapWidth) / this.dialog.pixelWidth);
        int pj = oy + ((this.player.tileY * this.frameCount2) / this.dialog.pixelHeight);
        // The marker pulses over a 6-tick cycle: radius 1 for ticks 0-1, radius 2 for ticks 2-3
        // and radius 3 for ticks 4-5.
        if (GfxUtil.tickCount % 6 < 2) {
            g.drawRoundRect(pi - 1, pj - 1, 2, 2, 1, 1);
        } else if (GfxUtil.tickCount % 6 < 4) {
            g.drawRoundRect(pi - 2, pj - 2, 4, 4, 2, 2);
        } else if (GfxUtil.tickCount % 6 < 6) {
            g.drawRoundRect(pi - 3, pj - 3, 6, 6, 4, 4);
        }
        // Only the kinds 5 to 10 tested here get a mark. Hidden actors and any other kind are
        // skipped.
        for (int i = 0; i < this.actors2.size(); i++) {
            Entity actor = (Entity) this.actors2.elementAt(i);
            int x = (actor.tileX * this.mapWidth) / this.dialog.pixelWidth;
            int y = (actor.tileY * this.frameCount2) / this.dialog.pixelHeight;
            if (!actor.hidden) {
                if (actor.kind == 10 || actor.kind == 9) {
                    g.setColor(16711680);
                    g.fillRect(ox + x - 1, oy + y - 1, 3, 3);
                } else if (actor.kind == 7) {
                    g.setColor(0);
                    g.fillRect(ox + x - 1, oy + y - 1, 3, 3);
                } else if (actor.kind == 6) {
                    g.setColor(7095536);
                    g.fillRect(ox + x - 2, oy + y - 2, 4, 4);
                } else if (actor.kind == 8) {
                    g.setColor(16777215);
                    g.fillRect(ox + x - 2, oy + y - 2, 4, 4);
                } else if (actor.kind == 5) {
                    g.setColor(16777215);
                    if (GfxUtil.tickCount % 8 < 4) {
                        g.drawRoundRect(ox + x - 2, oy + y - 2, 4, 4, 2, 2);
                    } else {
                        g.drawRoundRect(ox + x - 3, oy + y - 3, 6, 6, 3, 3);
                    }
                }
            }
        }
    }

    private void drawBanner(Graphics g) {
        drawNineSlicePlain(g, this.bigPortrait, 172 - this.bannerSlide, 3, this.bigPortrait.getHeight(), this.bigPortrait.getHeight(), this.bannerSlide << 1, this.bannerHeight);
        // The clip keeps the banner text inside the box; the text scrolls left as bannerTextOffset
        // grows.
        g.setClip(113, 3, 118, this.bannerHeight);
        GfxUtil.drawShadowString(g, this.bannerText, 235 - this.bannerTextOffset, 3 + ((this.bannerHeight - this.font.getHeight()) >> 1), -1, 0);
    }

    private void drawProgressBar(Graphics g) {
        if (this.player.hidden) {
            return;
        }
        GfxUtil.drawShadowString(g, this.progressLabel, 240 - this.font.stringWidth(this.progressLabel), 1, 0, 16777215);
        // Here bottomBarY is used as the bar's x coordinate and lineHeight as its y coordinate.
        g.setClip(this.bottomBarY, this.lineHeight, 57, 9);
        g.setColor(4013368);
        g.fillRect(this.bottomBarY + 1, this.lineHeight + 1, 55, 7);
        g.setColor(16776960);
        // The fill width scales progressValue onto 55 pixels; for example, 30 of 60 gives 27. A
        // progressMax of 0 throws ArithmeticException, and a value above the max overflows the
        // fill. The clip set above only bounds the 57x9 box.
        g.fillRect(this.bottomBarY + 1, this.lineHeight + 1, (this.progressValue * 55) / this.progressMax, 7);
        g.setColor(15976556);
        g.drawLine(this.bottomBarY + 1, this.lineHeight + 1, this.bottomBarY + ((this.progressValue * 55) / this.progressMax), this.lineHeight + 1);
        g.drawLine(this.bottomBarY + 1, (this.lineHeight + 8) - 1, this.bottomBarY + ((this.progressValue * 55) / this.progressMax), (this.lineHeight + 8) - 1);
        g.setColor(15960172);
        g.drawLine(this.bottomBarY + 1, this.lineHeight, (this.bottomBarY + 56) - 1, this.lineHeight);
        g.drawLine(this.bottomBarY + 1, this.lineHeight + 8, (this.bottomBarY + 56) - 1, this.lineHeight + 8);
        g.drawLine(this.bottomBarY, this.lineHeight + 1, this.bottomBarY, (this.lineHeight + 8) - 1);
        g.drawLine(this.bottomBarY + 56, this.lineHeight + 1, this.bottomBarY + 56, (this.lineHeight + 8) - 1);
    }

    private void drawBottomSlots(Graphics g) {
        // Slots are drawn in order and the loop stops at the first slot whose second data row is
        // not positive, so a zero in slot 0 hides slots 1 and 2 even if they are set. Row 0 holds
        // each slot's x; the y stacks upward one font height per slot, e.g. slot 0 sits at 320 - h
        // - 45.
        for (int i = 0; i < 3 && this.bottomSlotData[1][i] > 0; i++) {
            this.bottomSlots[i].draw(g, this.bottomSlotData[0][i], (320 - ((i + 1) * this.font.getHeight())) - 45);
        }
    }

}

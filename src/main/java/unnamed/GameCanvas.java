package unnamed;

import com.fenroto.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that owns the UI state machine: the byte field state picks which screen is
 * drawn and how touches are read (4 title, 0 logo, 5 main menu, 1 help, 2 about, 3 volume, 7 load,
 * 8 save, 9 loading, 12 in game, 14 caption, 16 pause, 17 story, 24 line-by-line text, 25/26 exit
 * confirm).
 */
public class GameCanvas extends FullCanvas implements Runnable, Selectable {

    public static GameCanvas instance;


    private Thread gameThread;


    static Font font = Display.defaultFont;
    private static int fontHeight = font.getHeight(); //字体高度

    private byte state;
    private byte previousState;
    private byte menuIndex; //进入暂停界面前的状态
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
    private byte effectPhase; //主菜单选中项
    private byte effectMode; //音量设置界面中选中的设置项
    private byte angleStep;
    private byte effectLevel;
    private boolean inputLocked; //主菜单切换选项时为true
    int buttonWidth;
    int buttonAreaH;
    int offsetX;
    int offsetY;
    int leftArrowX;
    int menuCount; //右箭头横坐标
    int arrowY;
    private Image endingSubImage;
    private Image endingTitleImage;
    private Image[] frames;
    private Image backImage;
    private Image bgImage;
    private int animFrame;
    private Image overlayImage;
    private Image auxImage;
    private Image cornerIcon;
    static MusicPlayer soundPlayer; //游戏背景音乐
    static String coverMidPath = ("/cover.mid");
    /**
     * Step into percentSteps, not a volume; 0 means music off and no player should exist, any
     * other value means a player is open or about to be started.
     */
    static byte musicEnabled; //音量档位 0表示关闭 非0表示播放
    /**
     * Indexed by musicEnabled, so musicEnabled must stay within 0..4; level 2 maps to volume 50.
     */
    final static byte[] percentSteps = new byte[]{0, 25, 50, 75, 100}; //各档位对应的音量
    /**
     * Auto-use threshold percentage, adjusted in steps of 10 and kept within 10..50 by the touch
     * handler.
     */
    byte volume = 50;
    static TextBox[] bars = new TextBox[2];
    String[] menuLabels = new String[]{"音量设置", "设置自动使用药品恢复生命或魔法的最低百分比\n当主角生命或魔法的百分比小于该临界值时，系统将自动使用药品恢复。"};
    private String helpText = " \n- 操作方法 -\n人物移动及菜单栏选项切换：导航键 上、下、左、右或 2、4、6、8 \n确定或调出系统菜单：左软键\n 取消或开启小地图：右软键\n攻击：导航键中键或数字键5\n技能及物品快捷键：1、3、7、9、*、#";
    private String aboutText = "示例游戏公司\n\n明日在线 今日再现\n\n北京客服：010-00000000\n\nservice@studio.example\n\n版本号:1.0.0";
    private TextBox currentTextBox;
    private byte selectedSlot;
    private String[] slotTitles = new String[]{"自动存档", "玩家存档", "玩家存档"};
    private String[] saveDescriptions = new String[]{"", "", ""};
    /**
     * Character type saved in each slot; -1 marks an empty slot and blocks loading it.
     */
    private byte[] saveFlags = new byte[]{-1, -1, -1}; //存档的角色类型，-1表示空档
    /**
     * Record-name suffixes: slot n is stored under "FL" plus playerNames[n], so the order must
     * match slotTitles.
     */
    String[] playerNames = new String[]{"Auto", "player0", "player1"};
    private Image[] slotImages;
    boolean loadingDone;
    boolean loadingStarted;
    private int loadingStep;
    int loadingCounter = 0;
    int loadingTotal = 0;
    boolean loadingShown;
    public GameMap gameMap;
    public int mapX;
    public int mapY;
    private int[] mapData;
    private int[][] mapGrid;
    private int gridCols;
    private int gridRows;
    public boolean autoRun; //小地图开关
    RecordStore2 recordStore;
    private String message;
    private String loadKey;
    private byte mapState;
    private byte mapMode;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int scrollX;
    private int scrollY;
    private int targetX;
    private int targetY;
    private boolean busy;
    private int shakeTimer;
    private int lastKey;
    private Entity[] visibleEntities;
    private int[] entityX;
    private int[] entityY;
    private int[] entityW;
    private int[] entityH;
    private boolean autoScroll;
    public boolean isPaused;
    public String progressLabel;
    public int progressMax;
    public int progressValue;
    public int lineHeight = font.getHeight(); //行高
    public int bottomBarY = 182;
    public int scrollPos;
    private byte currentLevel;
    private TextBox activeTextBox; //当前需要显示的文本
    private Vector pendingBoxes = new Vector();
    private Vector pendingKinds = new Vector();
    private Vector delayQueue = new Vector();
    long delayMs;
    long elapsedMs;
    private byte bannerTimer;
    private final int barWidth = 126;
    private final int bannerHeight = font.getHeight() + 10;
    private int bannerSlide;
    private int bannerTextOffset;
    private String bannerText;
    private Vector messageLog = new Vector(10);
    private TextBox[] bottomSlots = new TextBox[3];
    private int[][] bottomSlotData = new int[2][3];
    private int menuBaseY = 35;
    String[] textLines;
    int charX = 0;
    int lineIndex = 0;
    boolean autoAdvance;
    private boolean active;
    Vector choiceList = new Vector(8);
    private Vector mapScripts = new Vector(5);
    private int selectedRow;
    private int frameCounter;
    TextBox mainBox;
    Animator activeMenu;
    int chosenAction;
    boolean canUseAction;
    TextBox captionBox; //描述文本框
    String caption;
    private Image footerImage;
    private Image captionImage;
    private Entity focusEntity;
    Animation transitionAnim;
    private String messageText;
    private int playAreaW;
    private int playAreaH;
    private int playAreaX;
    private int messageOffset;
    public static String picPath = "/pic/";
    public static String actionPath = "/action/";
    public static Image sharedImageA;
    public static Image digitImage;
    public static Image shanghaiImage;
    public static Image baojiImage;
    public static Animation attackAnim;
    public static Animation debuffAnim;
    private int gameOverTimer;
    private int gameOverFrame;
    private int originX;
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
    private Image[] barImages;
    private Image[] arrowIcons;
    private boolean focused;
    private boolean inDialog;
    private boolean inSlotPick;
    Image hudImageA;
    Image hudImageB;
    private Image counterIcon;
    private Image barFillImage;
    static Image[] numberImages;
    private Image cursorImage2;
    private Image buttonImage;
    public Image cursorImage;
    public Image bigPortrait;
    private Image cursorImage3;
    private Image frameBorder;
    private Image buffer;
    private Animation frame;
    Image coinImage;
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
    private ItemStack hudView;
    private int count;
    private int menuPrice;
    static Animation2[] tileTypes;
    static ItemType[] itemTypes;
    static ActorTemplate[] monsterTypes;
    static EffectType[] effectTypes;
    static ItemDef[] buffTypes;
    private Vector actors2 = new Vector(100, 20);
    private Vector activeObjects = new Vector(10, 5);

    public Vector enemies = new Vector(20, 10);
    public Vector bullets = new Vector(5, 1);
    public Vector chestList = new Vector(5, 1);
    public Vector drops = new Vector(20, 5);
    public Vector bulletList = new Vector(10, 2);
    public Vector deadObjects = new Vector(10, 2);
    private int currentStageId; //当前关卡编号
    private byte fadeAlpha;
    public Hero player;
    public boolean heroAlive;
    boolean actionTaken;
    private boolean actionHeld;
    public boolean cheatMode;
    public boolean flagB; //为true时不响应按键和触屏
    private boolean soundEnabled;
    private boolean needsRedraw;
    Vector pendingLog;
    boolean buildingMenu;
    private byte fadeTarget;
    public byte fadeAlpha2;
    public byte fadeSpeed;
    Image fadeImage;
    Graphics fadeGraphics;
    public static Animation globalSprite;
    private Animation backdrop;
    /**
     * Despite the name this is a sine table: entry i is sin(3*i degrees) scaled by 100000, so
     * index 10 (30 degrees) is 50000 and index 30 (90 degrees) is 100000; 31 entries cover 0 to 90
     * degrees only.
     */
    private final int[] expTable = new int[]{0, 5236, 10453, 15643, 20791, 25882, 30902, 35837, 40674, 45400, 50000, 54464, 58779, 62932, 66913, 70711, 74314, 77715, 80902, 83867, 86603, 89101, 91355, 93358, 95106, 96593, 97815, 98769, 99452, 99863, 100000}; //0到90度每3度的正弦值，放大100000倍
    public static final String[] colorCodes = new String[]{"ffffff", "d7143b", "4eb2ff", "7DCE08", "ff6c00", "d70369"};
    boolean canMove;
    public boolean exitRequested;
    public static String[] attributeNames = new String[]{"生命", "魔法", "体力", "力量", "智慧", "敏捷", "命中", "暴击", "闪躲"};
    static String[] eventKeys = new String[]{"event", "stageID"};
    public boolean urlOpened;
    boolean exitPending;
    int pointerX, pointerY;

    public static int cellSize = 50;
    public static int cellGap = 20;
    private static final int[] directionBits = new int[]{8, 4, 2, 1};
    /**
     * Indexed as [direction][side][probe], each probe a {dx, dy} cell offset; four directions, two
     * sides, four probes of up to two cells.
     */
    public static final int[][][][] directionOffsets = new int[][][][]{{{{-1, 0}, {-1, -1}, {-2, 0}, {-2, -1}}, {{1, 0}, {1, -1}, {2, 0}, {2, -1}}}, {{{-1, 0}, {-1, 1}, {-2, 0}, {-2, 1}}, {{1, 0}, {1, 1}, {2, 0}, {2, 1}}}, {{{0, -1}, {-1, -1}, {0, -2}, {-1, -2}}, {{0, 1}, {-1, 1}, {0, 2}, {-1, 2}}}, {{{0, -1}, {1, -1}, {0, -2}, {1, -2}}, {{0, 1}, {1, 1}, {0, 2}, {1, 2}}}};
    public static String debugText = null;
    final int cellSize2 = 14;
    final int cellPadding = 14;
    final int rowGap = 14;
    final int bottomPad = 14;
    boolean captionOnly;
    byte lastCommand;
    boolean followPlayer;


    public GameCanvas() {
        instance = this;
        // Every hard-coded coordinate in this class assumes this 240x320 area.
        Display.setBounds(0, 0, 240, 320);

        panelWidth2 = 176;
        panelHeight2 = 204;
        // Centres the 176x204 panel on the fixed 240x320 screen: (240-176)/2 = 32 and (320-204)/2
        // = 58.
        panelX = (240 - panelWidth2) >> 1; //版居中 32 58
        panelY = (320 - panelHeight2) >> 1;

        loadTitleImages();

    }

    private void loadTitleImages() { //载入标题界面图片
        cornerIcon = GfxUtil.loadPackedImage(picPath + ("back.p"));
        endingSubImage = GfxUtil.loadPackedImage(picPath + ("soundask.p")); //是否开启声音
        endingTitleImage = GfxUtil.loadPackedImage(picPath + ("title.p")); //标题
        bgImage = GfxUtil.loadPackedImage(picPath + ("logo2.p"));
        // Starts on the title screen, which asks whether to enable sound before anything plays.
        state = 4;
    }

    private void releaseTitleImages() { //释放标题界面图片
        endingSubImage = null;
        endingTitleImage = null;
        bgImage = null;
    }

    private void loadLogoImages() { //载入logo图片
        frames = new Image[8];
        for (int index = 0; index < frames.length; index++) {
            frames[index] = GfxUtil.loadPackedImage(picPath + "logo" + index + ".p");
        }
        bgImage = GfxUtil.loadPackedImage(picPath + "bg.p");
        animFrame = 0;
        // Logo sequence state; frames and bgImage must be loaded before state 0 is drawn.
        state = 0;
    }

    private void releaseLogoImages() { //释放logo图片
        for (int index = 0; index < frames.length; index++) {
            frames[index] = null;
        }
        frames = null;
    }

    /**
     * When the canvas is hidden, stop music and park the current state in menuIndex so the pause
     * screen can restore it; skipped if already paused so menuIndex is not overwritten with 16.
     */
    protected void hideNotify() {
        if (state != 16) {
            // Only close when music is on; the player is set to null so startMusic creates a fresh
            // one on resume.
            if (musicEnabled != 0 && soundPlayer != null) {
                soundPlayer.close();
                soundPlayer = null;
            }

            // A pending input lock is dropped while paused and re-armed through exitPending when
            // the pause screen is closed.
            if (flagB) {
                flagB = false;
                exitPending = true;
            }
            // After opening a browser link the app is exiting, so it does not enter the pause
            // screen.
            if (!urlOpened) {
                menuIndex = state;
                state = 16;
            }

        }
    }


    protected void keyPressed(int key) {
        // Key presses are ignored while input is locked; releases still go through so held keys
        // are cleared.
        if (flagB) {
            return;
        }
        Display.onKeyPressed(key);
    }

    protected void keyReleased(int key) {
        Display.onKeyReleased(key);
        // Clearing after every release leaves no key latched once the finger lifts.
        Display.clearKeys();
    }


    protected void pointerPressed(int touchX, int touchY) {
        if (flagB) {
            return;
        }
        // Touches are only recorded here; handleTouch acts on them later from the game loop.
        this.pointerX = touchX;
        this.pointerY = touchY;
    }

    protected void pointerReleased(int touchX, int touchY) {
        this.pointerX = -1;
        this.pointerY = -1;
    }

    /**
     * Applies a recorded touch against the hit areas of the current state, then clears the record
     * so each press acts only once.
     */
    void handleTouch(int touchX, int touchY) {
        if (pointerX < 0 && pointerY < 0) { //没有按下记录时不处理
            return;
        }
        switch (state) {
            case 1:
            case 2:
                // 212,294 with 26x24 is the shared back button in the bottom-right corner used by
                // most screens.
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    currentTextBox = null;
                    state = previousState;
                }
                break;
            case 3: //音量菜单

                if (GfxUtil.pointInRect(touchX, touchY, 165, 115, 18, 22)) {
                    // Touching a music arrow also moves the highlight to the music row and resets
                    // that row's text scroll.
                    if (effectMode == 1) {
                        effectMode = 0;
                        bars[effectMode].scrollY = 0;
                    }
                    // Steps up through levels 0..4; going from 0 to 1 needs a new player because
                    // none exists while off.
                    if ((int) musicEnabled < (int) percentSteps.length - 1) {//0，1，2，3，4
                        musicEnabled = (byte) ((int) musicEnabled + 1);
                        if ((int) musicEnabled == 1) {
                            startMusic();
                        } else {
                            // Volume changes go through stop/setVolume/play on the open player;
                            // soundPlayer is non-null here since the level was already above 0.
                            soundPlayer.stop();
                            soundPlayer.setVolume(percentSteps[musicEnabled]);
                            soundPlayer.play();
                        }
                    }
                }
                if (GfxUtil.pointInRect(touchX, touchY, 54, 115, 18, 22)) {
                    if (effectMode == 1) {
                        effectMode = 0;
                        bars[effectMode].scrollY = 0;
                    }
                    if ((int) musicEnabled > 0) {
                        musicEnabled = (byte) ((int) musicEnabled - 1); //0，1，2，3，4
                        // Reaching level 0 closes and drops the player, matching the rule that
                        // level 0 has no player.
                        if ((int) musicEnabled == 0) {
                            soundPlayer.close();
                            soundPlayer = null;
                        } else {
                            soundPlayer.stop();
                            soundPlayer.setVolume(percentSteps[musicEnabled]);
                            soundPlayer.play();
                        }
                    }
                }
                if (GfxUtil.pointInRect(touchX, touchY, 78, 225, 18, 22)) {
                    if (effectMode == 0) {
                        effectMode = 1;
                        bars[effectMode].scrollY = 0;
                    }
                    // Lower bound 10: a value of 10 is not reduced further.
                    if ((int) volume > 10) {
                        volume = (byte) ((int) volume - 10);
                    }
                }
                if (GfxUtil.pointInRect(touchX, touchY, 142, 225, 18, 22)) {
                    if (effectMode == 0) {
                        effectMode = 1;
                        bars[effectMode].scrollY = 0;
                    }
                    // Upper bound 50: only values up to 40 get +10.
                    if ((int) volume <= 40) {
                        volume = (byte) ((int) volume + 10);
                    }
                } else if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // The volume screen's text boxes are released on exit and rebuilt when it is
                    // opened again.
                    for (int index = 0; index < bars.length; index++) {
                        bars[index] = null;
                    }
                    state = previousState;
                }
                break;
            case 4: //Title界面菜单
                // "No" button sits at the right edge of the centred title image; sound stays off.
                if (GfxUtil.pointInRect(touchX, touchY, (240 + endingTitleImage.getWidth() >> 1) - 23, 270, 22, 22)) {
                    musicEnabled = 0; // 点击“否”
                    releaseTitleImages();
                    loadLogoImages();
                    break;
                }
                if (GfxUtil.pointInRect(touchX, touchY, (240 - endingTitleImage.getWidth() >> 1) + 1, 270, 22, 22) ?
                        true : false) {
                    // "Yes" keeps any level already chosen and otherwise starts at level 2 (volume
                    // 50).
                    if (musicEnabled == 0) {
                        musicEnabled = 2;
                    }
                    releaseTitleImages();
                    loadLogoImages();
                }
                break;
            case 5: //主菜单
                // Menu input is taken only after the intro animation reaches step 6 and no item
                // switch is running.
                if (fadeStep == 6 && !inputLocked) {
                    if (GfxUtil.pointInRect(touchX, touchY, leftArrowX - 3, arrowY - 5, 20, 24)) {
                        // Seven menu items, 0..6, wrapping in both directions.
                        effectPhase--;
                        if (effectPhase < 0) {
                            effectPhase = 6;
                        }
                        // Locks input and restarts the switch animation so taps during the change
                        // are ignored.
                        inputLocked = true;
                        effectLevel = 0;
                        angleStep = 1;
                    } else if (GfxUtil.pointInRect(touchX, touchY, menuCount - 8, arrowY - 5, 20, 24)) {
                        effectPhase++;
                        if (effectPhase > 6) {
                            effectPhase = 0;
                        }
                        inputLocked = true;
                        effectLevel = 0;
                        angleStep = 1;
                    }
                    if (GfxUtil.pointInRect(touchX, touchY, offsetX, offsetY + (buttonAreaH >> 1) - 16, buttonWidth, 32)) {
                        switch (effectPhase) {
                            case 0:
                                startGame();
                                break;
                            case 1:
                                loadSlotInfo("FL_recordTitle"); // Load Game
                                previousState = 5;
                                state = 7; //读档页面
                                selectedSlot = 0;
                                break;
                            case 2: //Browser
                                urlOpened = true;
                                GameMidlet.gotoURL("http://portal.example/go/jpgd");
                                exitApp();
                                break;
                            case 3: //游戏说明
                                currentTextBox = new TextBox(helpText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                                previousState = state;
                                state = 1;
                                break;
                            case 4:// 音量菜单
                                for (int index = 0; index < bars.length; index++) {
                                    bars[index] = new TextBox(menuLabels[index], panelWidth2 - 20, panelHeight2 >> 2, 2, font.getHeight(), font);
                                }
                                effectMode = 0;
                                previousState = state;
                                state = 3;
                                break;
                            case 5: //关于
                                currentTextBox = new TextBox(aboutText, panelWidth2 - 20, panelHeight2 - 40, font.getHeight() / 10, font.getHeight(), font);
                                previousState = state;
                                state = 2;
                                break;
                            case 6: //结束游戏
                                state = 25;
                                break;
                        }
                    }
                }
                break;
            case 7: //读档界面
            {
                boolean flag = false;
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 15, 140, 54)) {
                    selectedSlot = 0;
                    flag = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 79, 140, 54)) {
                    selectedSlot = 1;
                    flag = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 143, 140, 54)) {
                    selectedSlot = 2;
                    flag = true;
                }
                //读档
                if (flag && (int) saveFlags[selectedSlot] != -1) {
                    loadingStep = 0;
                    // Paints the loading screen synchronously before the blocking load so it is
                    // visible during it.
                    state = 9; //切到正在加载数据页
                    repaint();
                    serviceRepaints();
                    prepareSlot();
                    loadGameState("FL" + playerNames[selectedSlot]); //加载存档状态
                    currentStageId = RecordStore2.openRecord(eventKeys[1]).readInt(); //读取当前关卡编号
                    // Stage 0 means a fresh save: the opening script runs and the role type is
                    // stored for it.
                    if (currentStageId == 0) {
                        showMessage("start.s", false);
                        RecordStore2.writeValue("roleType", new Reply(saveFlags[selectedSlot])); //保存角色类型
                    } else {
                        showMessage(currentStageId + ".s", true);
                    }
                }

                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // Returning to state 18 sets focused so that screen resumes its focus.
                    if (previousState == 18) {
                        focused = true;
                    }
                    state = previousState;
                }
                break;
            }
            case 8: // 存档界面
            {
                boolean flag2 = false;
                // Saving offers only slots 1 and 2; slot 0 is the auto-save.
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 79, 140, 54)) {
                    selectedSlot = 1;
                    flag2 = true;
                }
                if (GfxUtil.pointInRect(touchX, touchY, panelX + 32, panelY + 143, 140, 54)) {
                    selectedSlot = 2;
                    flag2 = true;
                }
                // 存档
                if (flag2) {
                    saveFlags[selectedSlot] = (byte) Hero.roleIndex;
                    saveDescriptions[selectedSlot] = messageText;
                    saveSlotInfo("FL_recordTitle");
                    saveGameState("FL" + playerNames[selectedSlot]); //保存存档状态
                    state = 12;
                    showNotice("保存成功");
                }
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    if (previousState == 18) {
                        focused = true;
                    }
                    state = previousState;
                }
                break;
            }
            case 12: //游戏主界面
                //技能快捷键
                if (fadeAlpha == 0 && player.actionState == 0) {
                    // Button i's left edge is 63 + 20*i, so slot 2 starts at 103.
                    int skillButtonRightOffset = 63; //第一个按钮的横坐标
                    int skillY = 292; //按钮的纵坐标
                    int skillDis = 20; //两个按钮之间的水平间距
                    for (int i = 0; i < (int) player.slotSkill.length; i++) {
                        if (player.slotSkill[i] > -1) {
                            if (GfxUtil.pointInRect(touchX, touchY, skillButtonRightOffset + i * skillDis, skillY, player.iconWidth, player.iconHeight)) {
                                useQuickSlot(i);
                            }
                        }
                    }
                }
                //菜单
                if (GfxUtil.pointInRect(touchX, touchY, 4, 316 - fontHeight, font.stringWidth("菜单"), fontHeight)) {
                    openMainMenu();
                }
                //地图
                if ((int) mapState == 0) {
                    if (GfxUtil.pointInRect(touchX, touchY, 236 - font.stringWidth("地图"), 316 - fontHeight, font.stringWidth("地图"), fontHeight)) {
                        autoRun = (autoRun ? false : true);
                    }
                }
                break;
            case 14: //描述文本
                if (captionBox != null) {
                    if (GfxUtil.pointInRect(touchX, touchY, 0, 320 - captionBox.height() - 8, 240, captionBox.height() + 8)) {
                        captionBox.advance();
                    }
                    // Checked even without a tap so a caption that finishes on its own also
                    // returns to play.
                    if (captionBox.finished) {
                        captionBox = null;
                        captionImage = null;
                        if (focusEntity != null) {
                            focusEntity = null;
                        }
                        state = 12;
                        exitRequested = true;
                        // Clears keys so the tap that closed the caption does not carry into the
                        // game.
                        Display.resetKeys();
                    }
                }
                break;
            case 15:
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    confirmPending = false;
                    inDialog = false;
                    overlay = null;
                    state = 12;
                }
                break;
            case 16: //暂停界面
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    // Re-arms the input lock that hideNotify dropped when the pause began.
                    if (exitPending) {
                        flagB = true;
                        exitPending = false;
                    }
                    state = menuIndex;
                    // Music is not restarted for the title and logo screens, where sound has not
                    // been chosen yet.
                    if (state != 4 && state != 0) {
                        startMusic();
                    }
                }
                break;
            case 17: //剧情
                if (activeTextBox != null) {
                    // While the current line's delay is still running, taps are ignored.
                    if (delayMs > 0L) {
                        return;
                    }
                    activeTextBox = null;
                    // The three queues are filled in step, one entry each per box; they must be
                    // popped together to stay aligned.
                    if (pendingBoxes.isEmpty()) {//整段剧情走完
                        state = previousState; //回到之前的界面
                        exitRequested = true;
                        break;
                    }
                    activeTextBox = (TextBox) pendingBoxes.firstElement();
                    pendingBoxes.removeElementAt(0);
                    currentLevel = ((Byte) pendingKinds.firstElement()).byteValue();
                    pendingKinds.removeElementAt(0);
                    delayMs = ((Integer) delayQueue.firstElement()).intValue();
                    delayQueue.removeElementAt(0);
                }
                break;
            case 18:
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    goBack();
                }
                break;
            case 22:
                if (GfxUtil.pointInRect(touchX, touchY, 212, 294, 26, 24)) {
                    clearSaveState();
                    refreshTitle();
                }
                break;
            case 24: //逐行显示文字
                // Each tap reveals the next line and restarts its character scroll; extra taps
                // after the last line do nothing.
                if (lineIndex < textLines.length) {
                    lineIndex++;
                    charX = 0;
                }
                break;
            case 25:
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 20, 24)) {
                    state = 26;
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 20, 24)) {
                    effectPhase = 0;
                    state = 5; // 回到主菜单
                }
                break;
            case 26:
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 38, 24)) { //打开网站后退出
                    urlOpened = true;
                    GameMidlet.gotoURL("http://portal.example/go/jpgd");
                    exitApp();
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 38, 24)) { //退出游戏
                    exitApp();
                }
                break;
            case 27:
                if (GfxUtil.pointInRect(touchX, touchY, 3, 317 - fontHeight, 20, 24)) {
                    focusRow = 0;
                    focused = false;
                    clearSaveState();
                    refreshTitle();
                }
                if (GfxUtil.pointInRect(touchX, touchY, 237 - font.stringWidth("确认"), 317 - fontHeight, 20, 24)) {
                    state = 18;
                }
                break;
            default:
                break;
        }
        // Consumes the touch even when nothing was hit.
        this.pointerX = -1;
        this.pointerY = -1;
    }


    protected void paint(Graphics graphics) {
        graphics.setFont(font);
        paintState(graphics);
        drawFreeMemory(graphics);
        drawToast(graphics);
    }

    public static void drawFreeMemory(Graphics graphics) {
        // Drawn at y = -50, above the visible area, so it does not show on screen.
        graphics.drawString("可用内存：" + Runtime.getRuntime().freeMemory(), 0, -50, 0);
    }

}

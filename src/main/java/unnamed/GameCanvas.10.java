package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable,Selectable {
	public static GameCanvas instance;
	private Thread gameThread;
	static Font font=Assets.defaultFont;
	private static int fontHeight=font.getHeight();
	private byte state,previousState;
	private byte menuIndex;
	private Animation leftPanel,mainMenu;
	Image backgroundImage;
	private Animation cursorSprite;
	private byte fadeStep;
	private int panelLeft,panelTop,panelWidth;
	private byte effectPhase,effectMode,angleStep,effectLevel;
	int buttonWidth,buttonAreaH,offsetX,offsetY,leftArrowX,wait;
	private Image[] frames;
	private Image bgImage,overlayImage;
	static MusicPlayer soundPlayer;
	static String coverMidPath="/cover.mid";
	static byte musicEnabled;
	//音量的5个等级：0,25,50,75,100
	final static byte percentSteps[]={0,25,50,75,100};
	byte volume=50;
	//保存的档案标题
	private String[]saveDescriptions={"","",""};
	//是否存在文档
	private byte[]saveFlags={-1,-1,-1};
	String[]playerNames={"Auto","player0","player1"};
	private Image[]buttonImages;
	boolean inMenu,autoPlay;
	private int waitTicks;
	int scrollOffset=0,scrollIndex=0;
	boolean dialogOpen;
	public Dialog dialog;

	public boolean autoRun;
	ScriptRunner recordStore;
	private String message;
	private byte sceneKind;
	private int lastKey;
	public boolean isPaused;
	private byte currentLevel;
	private TextBox activeTextBox;
	private Vector pendingBoxes=new Vector(),pendingKinds=new Vector(),delayQueue=new Vector();
	long delayMs,elapsedMs;
	private final int barWidth=126;
	private boolean active;
	private int selectedRow, frameCounter;
	TextBox mainBox;
	MenuScene activeMenu;
	int chosenAction;
	boolean canUseAction;
	TextBox captionBox;
	String caption;
	private Image captionImage;
	Animation captionFont;
	private String messageText;
	private int playAreaW,playAreaH,messageOffset;
	public Image cursorImage;
	private Vector itemList,labelList;
	static Effect[] effectTypes;
	static ItemDef[] buffTypes;
	private Vector actors2=new Vector(100,20);
	private int currentStageId;
	public Hero player;
	public boolean heroAlive,cheatMode,flagB;
	boolean fading;
	private byte fadeTarget;
	public byte fadeAlpha2,fadeSpeed;
	Image fadeImage;
	Graphics fadeGraphics;
	public static final String[] colorCodes={"ffffff","d7143b","4eb2ff","7DCE08","ff6c00","d70369"};
	public boolean exitRequested;	
	static String[] eventKeys={"event","stageID"};
	final int cellPadding=14,rowGap=14,bottomPad=14;
	boolean captionOnly;	
	byte lastCommand;
	

	public void paintChoice(Graphics g){
		paintScene(g);
		int textBoxY;
		if(mainBox!=null){			
			int boxWidth=mainBox.getWidth();
			int boxHeight=mainBox.getHeight();
			// This centres the box on the 240-pixel-wide screen. For example, a 180-wide box gives
			// x=30.
			int dialogX=(240-boxWidth)>>1;
			int dialogY=50;
			// The menu is placed 30 pixels below the caption box. With no caption it starts at
			// y=80.
			textBoxY=dialogY+boxHeight+30; 
			drawNineSlice(g,cursorImage,dialogX-10,dialogY-10,cursorImage.getHeight(),cursorImage.getHeight(),boxWidth+20,boxHeight+20);
			Assets.resetClip(g);
			mainBox.paint(g,dialogX,dialogY);
		}else{
			textBoxY=80;
		}
		if(activeMenu!=null){
			Assets.resetClip(g);
			int menuWidth=activeMenu.getWidth(),menuHeight=activeMenu.getHeight();
			int dialogX=(240-menuWidth)>>1;
			drawNineSlice(g, cursorImage, dialogX-30, textBoxY-15,cursorImage.getHeight(),cursorImage.getHeight(), menuWidth+60, menuHeight+30);
			drawMenu(g,activeMenu,dialogX,textBoxY,(byte)0);
		}
		if(canUseAction){
		}
	}

	public void drawMenu(Graphics graphics,MenuScene menu,int x,int y,byte y2){
		// An empty menu draws nothing. This also keeps the scroll bar's division by the item count
		// away from zero.
		if(menu.getItemCount()<=0)return;
		Assets.resetClip(graphics);
		int[] a0={13947468,0,2};
		int[] a2={16777215,0,2};
		int menuWidth=menu.getWidth();
		int menuHeight=menu.getHeight();
		int posX=x,posY=y;

		graphics.setColor(0x83699F);
		int rowH=menu.getRowHeight();
		// The highlight rectangle sits on the cursor row, offset from the menu's top by one row
		// height per row.
		int llY=posY + menu.getCursorRow() * rowH;
		graphics.drawRect(posX - 5,llY,menuWidth+9,rowH-1);

		graphics.fillRect(posX - 3,llY+2,menuWidth+6,rowH-4);

		menu.paint(graphics, posX, posY, a0, a2, y2);
		drawScrollBar(graphics, menu,posX, posY, menuWidth, menuHeight);
	}
	private void drawScrollBar(Graphics g,MenuScene menu,int x,int y,int w, int h){
		Assets.resetClip(g);
		int gapBarMenu=7;
		int barX=x+w+gapBarMenu,barY=y;
		int barWidth=6;
		int barHeight=h;
		GfxUtil.fillBox(g,barX,barY,barWidth,barHeight,0xD2D6CD,-1,true);

		int innerW=4;
		int innerH=barHeight-2;
		// The division relies on getItemCount() being positive. drawMenu returns early on an empty
		// menu, so this call path never divides by zero.
		int thumbH=innerH/menu.getItemCount();
		if(thumbH<3){thumbH=3;}
		int innerX=1;
		// The thumb's top is proportional to the scroll index. For example, with h=60, innerH is
		// 58; with 5 items, thumbH is 11, and index 4 gives 4*58/5=46. The multiply happens before
		// the divide, so integer rounding does not zero the result.
		int thumbY= menu.getScrollIndex() * innerH/menu.getItemCount();
		// This clamps the thumb so it never runs past the bottom of the track, which can happen
		// when thumbH was raised to the 3-pixel minimum.
		if(thumbY+thumbH>innerH){
			thumbY=innerH-thumbH;
		}
		GfxUtil.fillBox(g,barX+innerX,barY+thumbY+1,innerW,thumbH,0x575C65,-1,true);
	}
	//按编号调用脚本函数，参数依次从vector中读取
	public Choice pickFrom(Vector vector, int function) throws Exception{
		switch(function) {
		case 32:
			showMessage(ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 33:
			setTitle(ScriptRunner.readString(vector));
			break;
		case 34:
			startStage(ScriptRunner.readBool(vector));
			break;
		case 35:
			openDialog(ScriptRunner.readString(vector));
			break;
		case 36:
			setActorAction(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readString(vector));
			break;
		case 37:
			loadScene(ScriptRunner.readString(vector));
			break;
		case 38:
			setActorDirection(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),parseAlign(ScriptRunner.readString(vector)));
			break;
		case 39:
			setCaption(ScriptRunner.readString(vector),ScriptRunner.readString(vector),ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 40:
			showTextTimed(ScriptRunner.readString(vector),ScriptRunner.readInt(vector));
			break;
		case 41:
			showText(ScriptRunner.readString(vector));
			break;
		case 42:{
			String path=ScriptRunner.readString(vector);
			// The music is restarted only when the path differs from the current one. Asking for
			// the same track again leaves it playing.
			if(!path.equals(coverMidPath)){
				coverMidPath=path;
				playMusic();
			}
			break;
		}
		case 43:
			stopMusicRecord();
			break;
		case 44:
			keyReceived(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 45:
			showOptions(ScriptRunner.readString(vector),(OptionList) ScriptRunner.getValue(vector),ScriptRunner.readBool(vector));
			break;
		case 46:
			// This returns the option chosen from the last menu. showMenu resets it to -1, so -1
			// means nothing has been chosen yet.
			return new Reply(getSelectedOption());
		case 48:
			placeActor(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),parseAlign(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 49:
			removeActor(ScriptRunner.readInt(vector));
			break;
		case 50:
			turnActor(ScriptRunner.readInt(vector),parseAlign(ScriptRunner.readString(vector)));
			break;
		case 51:
			moveCamera(parseAlign(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 52:
			walkActor(ScriptRunner.readInt(vector),parseAlign(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 53:
			walkActors((OptionList) ScriptRunner.getValue(vector),parseAlign(ScriptRunner.readString(vector)),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 54:
			actorsGoTo((OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector));
			break;
		case 55:
			setActorProperty(ScriptRunner.readInt(vector),ScriptRunner.readString(vector),ScriptRunner.readInt(vector));
			break;
		case 56:
			setMark(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 57:
			setEnemy(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 58:
			setActorFlag(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector),ScriptRunner.readInt(vector));
			break;
		case 59:
			resetActor(ScriptRunner.readInt(vector));
			break;
		case 60:
			setActorValue(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 61:
			setActorPosition(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 62:
			setActorState(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 63:
			setActorVisible(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 64:
			setAttribute(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 65:
			setHp(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 66:
			actorTrace(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 67:
			setActorTarget(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 68:
			stopActors(ScriptRunner.readBool(vector));
			break;
		case 69:
			moveToActor(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 70:
			endScene();
			break;
		case 71:
			sendBack(ScriptRunner.readInt(vector));
			break;
		case 80:
			addMoney(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 81:
			addSkill(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 82:
			active=ScriptRunner.readBool(vector);
			break;
		case 83:
			addItem(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 84:
			equipItem(ScriptRunner.readInt(vector));
			break;
		case 85:
			selectItem(ScriptRunner.readInt(vector));
			break;
		case 86:
			clearSlot2(ScriptRunner.readInt(vector));
			break;
		case 87:
			removeItem(ScriptRunner.readInt(vector));
			break;
		case 88:
			removeSkill(ScriptRunner.readInt(vector));
			break;
		case 89:
			return new Reply(getStat(ScriptRunner.readInt(vector)));
		case 90:
			addTask(ScriptRunner.readString(vector),ScriptRunner.readString(vector));
			break;
		case 91:
			showHint(ScriptRunner.readString(vector));
			break;
		case 92:
			showMessage(ScriptRunner.readString(vector));
			break;
		case 93:
			dropItems(ScriptRunner.readString(vector),ScriptRunner.readBool(vector));
			break;
		case 94:
			autoRun=ScriptRunner.readBool(vector);
			break;
		case 95:
			setRepeatable(ScriptRunner.readInt(vector));
			break;
		case 96:
			refreshScene();
			break;
		case 97:
			setControlEnabled(ScriptRunner.readBool(vector));
			break;
		case 98:
			setStageFlag(ScriptRunner.readInt(vector));
			break;
		case 99:
			resetScene();
			break;
		case 100:
			cheatMode=ScriptRunner.readBool(vector);
			break;
		case 101:
			flagB=ScriptRunner.readBool(vector);
			break;
		case 102:
			// Playback waits for the sound to finish before stopping it, so the script blocks for
			// the whole sound.
			Assets.playSound(ScriptRunner.readInt(vector));
			waitSound();
			Assets.stopSound();
			break;
		case 103:
			// The argument must be 0, 1 or 2. Any other value throws an
			// ArrayIndexOutOfBoundsException.
			Assets.playSound((new int[]{9,9,10})[ScriptRunner.readInt(vector)]);
			waitSound();
			Assets.stopSound();
			break;
		case 104:
			// Saving always writes slot 0, using the hero's level and the current title text.
			saveFlags[0]=(byte)Hero.level;
			saveDescriptions[0]=messageText;
			writeTitleRecord("FL_recordTitle");
			writeGameRecord(new StringBuffer().append("FL").append(playerNames[0]).toString());
			break;
		case 105:
			loadGame();
			break;
		case 106:
			spawnActor(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 107:
			setValue(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 108:
			startFade(ScriptRunner.readInt(vector),ScriptRunner.readInt(vector));
			break;
		case 109:
			playCutscene((OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector),(OptionList) ScriptRunner.getValue(vector));
			break;
		case 110:
			learnSkill(ScriptRunner.readInt(vector),ScriptRunner.readBool(vector));
			break;
		case 112:
			return new Reply(getYear());
		case 113:
			return new Reply(getMonth());
		case 114:
			return new Reply(getDay());
		case 115:
			return new Reply(getHour());
		case 116:
			return new Reply(getMinute());
		default:
			// An unknown function number aborts the script with an exception instead of being
			// ignored.
			throw new Exception(new StringBuffer().append("No Such Func In Lib: ").append(function).toString());
		}
		// Functions that produce no value return null to the script.
		return null;
	}
	
	/**
	 * Matching is case-insensitive: "u" gives 0, "l" gives 2, "r" gives 3, and any other string
	 * gives 1.
	 */
	private byte parseAlign(String alignStr){
		String alignValue=alignStr.toLowerCase();
		if(alignValue.compareTo("u")==0){ return 0;}
		if(alignValue.compareTo("l")==0){ return 2;}
		if(alignValue.compareTo("r")==0){ return 3;}
		return 1;
	}
	void checkTaskEvents(Sprite event){
		if(ScriptRunner.getVariable(eventKeys[0]).getInt()==2023){

			// lastCommand counts the awards. Each check in stage 203 has about a 30% chance to add
			// one, until there are 10.
			if(lastCommand<10){
				if(ScriptRunner.getVariable(eventKeys[1]).getInt()==203&&GfxUtil.randomInRange(0,100)<30){
					lastCommand++;
					showMessage("获得一颗僵尸牙！");
					
				}
			}else{
				showMessage("taskover202.s",false);
			}
		}
		if(ScriptRunner.getVariable(eventKeys[0]).getInt()==2031){
			if(ScriptRunner.getVariable(eventKeys[1]).getInt()==203){
				event.finished=true;	
			}		
			Entity actor;
			// allDone stays 1 only if every kind-9 entity is finished. When that holds, the event
			// variable advances and the follow-up script runs.
			int allDone=1;
			for(int i=0;i<actors2.size();i++){
				actor=(Entity)actors2.elementAt(i);
				if(actor.kind==9&&!actor.finished){
					allDone=0;
					break;
				}
			}
			
			if(allDone!=0){
				ScriptRunner.setVariable(eventKeys[0],new Reply(2032));
				showMessage("203.s",true);
			}
			return;
		}		
	}
	void drawStripes(Graphics graphics){
		final int height=20;
		int num=320/(height);
		graphics.setColor(0x000000);
		for(int i=0;i<num;i++){
			// Sixteen 18-pixel bars are drawn 21 pixels apart. Even rows slide by scrollOffset and
			// odd rows by scrollIndex, so the two sets move in opposite directions.
			graphics.setClip(i%2==0?scrollOffset:scrollIndex,i*(height+1),240,height-2);
			graphics.fillRect(i%2==0?scrollOffset:scrollIndex,i*(height+1),240,height-2);
			
		}
	}
	void updateStripes(){
		if(dialogOpen){
			// When closing, both offsets step 20 pixels back toward 0. State 22 is entered once
			// the odd rows arrive.
			if(scrollOffset<-20){
				scrollOffset+=20;
			}else{
				scrollOffset=0;
			}
			if(scrollIndex>20){
				scrollIndex-=20;
			}else{
				scrollIndex=0;
				state=22;
			}			
		}else{
			// When opening, the bars step 60 pixels apart until they reach ±240 and leave the
			// screen. The state then becomes 12, and an exit is requested for scene kind 2.
			if(scrollOffset>-180){
				scrollOffset-=60;
			}else{
				scrollOffset=-240;
			}
			if(scrollIndex<180){
				scrollIndex+=60;
			}else{
				scrollIndex=240;			
				state=12;
				if(sceneKind==2){
					exitRequested=true;
				}
			}			
		}
	}
	public void showMessage(String message,boolean modal){
		this.message=message;
		// A modal message switches to state 9 and paints at once, so it is visible before the
		// caller continues.
		if(modal){
			inMenu=false;
			waitTicks=0;
			state=9;
			repaint();
			serviceRepaints();			
		}
		isPaused=false;
	}
	public void setTitle(String text) {
		Assets.clear();
		playAreaH=0;	
		messageText=text;
		playAreaW=font.stringWidth(text);
		// The title starts exactly one text width to the left, so it begins fully off screen.
		messageOffset=-playAreaW;
		// A failed title image load is logged and does not stop the setup.
		try {loadTitleImage();} catch (Exception e) {e.printStackTrace();}
		selectedRow=-1;
		frameCounter=-1;
		scrollIndex=0;
		scrollOffset=0;
		
	
	}
	public void startStage(boolean autoPlay) {
		Assets.clear();
		// The stage file name is the stage id from the script variable followed by ".sm".
		currentStageId=ScriptRunner.getVariable(eventKeys[1]).getInt();

		loadStage(String.valueOf(currentStageId)+".sm");
		this.heroAlive=true;
		loadImages();
		
		isPaused=false;
		inMenu=true;
		this.autoPlay=autoPlay;
		dialogOpen=false;
		this.player.actionState=1;
	
		// Scene kind 1 pauses the script as soon as the stage starts.
		if(sceneKind==1){
			recordStore.pause();
		}		
		
	}
	public void openDialog(String caption) {
		dialog=new Dialog(240,320);
		dialog.load(caption,true);
	}
	public void startFade(int direction, int speed) {
		fading = true;
		fadeImage = Image.createImage(240, 320);
		fadeGraphics = fadeImage.getGraphics();
	    fadeAlpha2 = 0;
	    // The speed is truncated to a byte. It must be positive for the fade to advance.
	    fadeSpeed = (byte)speed;
	    fadeTarget = (byte)direction; 
	    recordStore.pause();
	}
	
	void updateFade() {
		if (fading){
			// fadeAlpha2 is a byte, so the check stops before it passes 127 and wraps negative.
			// For example, with speed 20 it climbs 0, 20, …, 120. Then 120 > 107, so the fade
			// ends.
			if(fadeAlpha2<=127-fadeSpeed){
				fadeAlpha2+=fadeSpeed;
			}else{
				fading=false;
				fadeGraphics=null;
				fadeImage=null;
				// When the fade finishes, the surface is released and an exit is requested.
				exitRequested = true;
			}
		}
	}
	private Image loadPicture(String pic,String np){
		String name=null;
		// A non-empty np picks the picture file directly. Otherwise the name is looked up in a
		// fixed table, and an unlisted name gives a null image.
		if(np!=null&&!np.equals("")){
			name=new StringBuffer().append(np).append(".p").toString();
		}else{
			if(pic.equals("\u9f99\u5EF6")){
				name="zj.p";
			}else if(pic.equals("\u5251\u5FB7\u5B50")){
				name="jdz.p";
			}else if(pic.equals("\u5B8B\u5FB7\u4E66")){
				name="dsx.p";
			}else if(pic.equals("\u5B8B\u5FB7\u4E66\u9B54\u5316")){
				name="dsx.p";
			}else if(pic.equals("\u4E5D\u5E7D\u9B54\u541B")){
				name="jymj.p";
			}else if(pic.equals("\u80E1\u59EC")){
				name="hcgz2.p";
			}else if(pic.equals("\u534A\u85CF")){
				name="bz.p";
			}else if(pic.equals("\u8273\u7389")){
				name="yy.p";
			}else if(pic.equals("\u91D1\u5F64")){
				name="sm.p";
			}else if(pic.equals("\u5251\u9B54\u5B50")){
				name="jmz.p";
			}
		}
		Image image=null;
		if(name!=null){
			try{
				image=GfxUtil.loadImage(new StringBuffer().append("/pic/").append(name).toString());
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			image=null;
		}
		return image;
	}
	
	public void setCaption(String name,String text,String face,boolean b){
		this.caption=name;
		captionImage=loadPicture(name,face);
		captionBox=new TextBox(text,210,2,font,font.getHeight(),captionFont,16);
		captionOnly=b;
		state=14;
		// Unlike the other text calls, this one checks for a missing runner before pausing.
		if(recordStore!=null){
			recordStore.pause();
		}
	}	
	
	
	public void showText(String text) {
		showBox(text, 0, (byte)0);
		recordStore.pause();
	}
	
	public void showTextTimed(String message, int delay) {
		showBox(message, delay, (byte)1);
		recordStore.pause();
	}
	
	public void addTask(String caption,String text){
		itemList.addElement(caption);
		labelList.addElement(text);
		showMessage("当前任务已更新。请使用左软键查看");
	}
	
	public void showOptions(String question, OptionList options, boolean canUse) {
		String[] optionStrings=new String[options.size()];
		for(int i=0;i<optionStrings.length;i++){
			optionStrings[i]=((Option)options.get(i)).getText();
		}
		showMenu(question,optionStrings,canUse);
		recordStore.pause();
	}
	
	public int getSelectedOption() {
		return chosenAction;
	}

	public void showMenu(String caption, String[]items, boolean canUse) {
		// A null or empty caption shows the menu with no caption box above it.
		if(caption==null){
			mainBox=null;
		}else if(caption.length()==0){
			mainBox=null;
		}else{
			mainBox=new TextBox(caption,180,80,font.getHeight()/3,font.getHeight(),font);
		}
		int y=fontHeight+5;
		activeMenu=new MenuScene(items,120,y,3,font,true);
		canUseAction=canUse;
		chosenAction=-1;
		state=11;
	}


	
	void showBox(String text,int delay,byte kind){
		TextBox textBox=null;
		if(kind==0){
			textBox=new TextBox(text,220,270,font.getHeight()/10,font.getHeight(),font);
		}else if(kind==1){
			textBox=new TextBox(text,220,106,font.getHeight()/10,font.getHeight(),font);
			// Kind 1 is the shorter box, 106 pixels tall, and it scrolls by itself. Kind 0 is the
			// tall 270-pixel box.
			textBox.enableAutoScroll();
		}
		// Only one box shows at a time. Later boxes wait in three parallel vectors, whose elements
		// must be added and removed together so that index i refers to the same box in all three.
		if(activeTextBox==null){
			activeTextBox=textBox;
			currentLevel=kind;
			// delayMs and elapsedMs restart for each box that becomes active.
			delayMs=delay;
			elapsedMs=0;
		}else{
			pendingBoxes.addElement(textBox);
			pendingKinds.addElement(new Byte(kind));
			delayQueue.addElement(new Integer(delay));
		}
		// previousState is kept only on the first box. Boxes that queue while one is showing then
		// return to the state from before any box appeared.
		if(state!=17){
			previousState=state;			
		}
		state=17;	
	}
	public void stopMusicRecord() {
		if(musicEnabled>0&&soundPlayer!=null){
			soundPlayer.close();
			soundPlayer=null;
		}
	}


	public void keyReceived(int numericCode, int keys, boolean isDigit) {
		if(dialog!=null){
			dialog.onKey(numericCode,keys,isDigit);
		}
	}

	public void addMoney(int amount,boolean show) {
		player.inventory.gold+= amount;
		// Gold is clamped to the range 0 to 99999999, whether the amount is positive or negative.
		if(player.inventory.gold>99999999) {
			player.inventory.gold=99999999;
		}
		if(player.inventory.gold<0) {
			player.inventory.gold=0;
		}
		if(show){
			if(amount>0){
				showBox(new StringBuffer().append("得到  <c=").append(colorCodes[3]).append(",0,1>").append(amount).append("G").toString(),0,(byte)1);
			}else{
				// A negative amount keeps its minus sign in the displayed text.
				showBox(new StringBuffer().append("失去  <c=").append(colorCodes[3]).append(",0,1>").append(amount).append("G").toString(),0,(byte)1);
			}	
			recordStore.pause();	
		}
	}
	public void addItem(int itemIndex, boolean show) {
		player.inventory.addItem(new InventoryItem(effectTypes[itemIndex]));
		if(show){
			showBox(new StringBuffer().append("得到 <c=").append(colorCodes[3]).append(",0,1>").append(effectTypes[itemIndex].name).toString(),0,(byte)1);
		}
	}
	public void equipItem(int itemIndex) {
		 player.inventory.addItem(effectTypes[itemIndex]); 
	}
	
	/**
	 * A negative argument clears slot 0. Otherwise the first inventory item whose definition id
	 * matches is equipped into that definition's slot. If none matches, nothing changes.
	 */
	public void selectItem(int slotIndex) {
		  if(slotIndex>=0){
		   InventoryItem itemReference=null;
		   Object item=null;
		   for(int i=0;i<player.inventory.items.size();i++){
		    item=player.inventory.items.elementAt(i);
		    if((item instanceof InventoryItem)){
		     if(((InventoryItem)item).def.id==slotIndex){
		      itemReference=(InventoryItem)item;
		      break;
		     }
		    }
		   }
		   if(itemReference!=null){
		    player.equip(effectTypes[slotIndex].slot,itemReference);
		   }
		  }else{
		   player.equip((byte)0,(InventoryItem)null);
		  }
	}

	public void clearSlot2(int index) {
		// The slot is unequipped only when something is in it.
		if(player.equipment[index]!=null) {
			player.equip((byte)index,(InventoryItem)null);
		}
	}
	public void addSkill(int buffIndex, int quantity, boolean show) {
		// The stack is added to the inventory and its buff is applied immediately, both with the
		// same quantity.
		player.inventory.addStack(buffTypes[buffIndex],quantity);
		applyBuff(buffTypes[buffIndex], quantity, true);
		if(show){
			showBox(new StringBuffer().append("得到 <c=").append(colorCodes[3]).append(",-1,1>").append(quantity).append("</c>个").append("<c=").append(colorCodes[5]).append(",-1,1>").append(buffTypes[buffIndex].name).append("!").toString(),0,(byte)1);
			if(recordStore!=null){
				recordStore.pause();
			}
		}
	}
	public int getStat(int type) {
		return 0;
	}

	public void showHint(String text) {
		displayHint(text);
	}

	public void setActorValue(int actorId, int value) {
		// An unknown actor id is ignored.
		Entity actor=findSprite(actorId);
		if(actor!=null){
			actor.tag=value;
		}
	}

}

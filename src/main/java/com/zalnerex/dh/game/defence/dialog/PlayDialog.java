/*
 * Builds a modal three-tab play window: a defence tab that picks a starting wave and pays out
 * wave-milestone rewards, a raid tab with one card per entry of the defence JSON's raidTbl, and an
 * infinite tab that lists rounds from the local round table and tracks daily play counts. init()
 * builds all three tables once and restores the tab saved under "playTab". show() loads the stored
 * server time, and draw() then advances serverTime by one second per elapsed real second to drive
 * raid cooldown labels, the daily countdown and the tab badges. The raid click listeners and
 * draw() share raidCycleMap, raidClearMap and raidNowBtnMap, which are keyed by play button or
 * raid id. Server time is fetched on worker threads, and the results are applied back on the
 * render thread through Gdx.app.postRunnable.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.ImageActor;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.TouchItemBuy;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.screen.DefenceScreen;
import com.zalnerex.dh.game.defence.screen.InfiniteScreen;
import com.zalnerex.dh.game.defence.screen.RaidScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The constructor only stores collaborators and reads saved progress. Every widget, style and map
 * entry is created in init(), so init() must run before show(), draw() or defenceWaveSelect()
 * touch the tabs, badges, slider or raid maps.
 */
public class PlayDialog extends WindowDialog {

	/**
	 * Infinite-tab table returned by infiniteTbl(). draw() checks it for null before updating the
	 * countdown.
	 */
	Table tblInfinite;
	/**
	 * Scroll pane that holds every raid card. The arrow listeners and draw() look up raid widgets
	 * by name through it, so each raid's widget names must stay unique.
	 */
	ScrollPane scrollPaneRaid;
	
	/**
	 * Defence tab. show() and defenceWaveSelect() fall back to it when the other tabs cannot be
	 * used.
	 */
	ImageTextButton tab1;            
	public ImageTextButton tab2;			// 도전 메뉴
	/**
	 * Infinite tab. Its badge activeImg2 is toggled in draw().
	 */
	public ImageTextButton tab3;	
	
	/**
	 * Highest cleared defence wave, read once in the constructor. The tables built in init()
	 * capture it: it unlocks raids through each raid's limitWave, unlocks the infinite tab above
	 * 60, sets the top of the wave slider and enables the milestone reward button.
	 */
	int defenceLastClearWave = 1;
	
	/**
	 * Button styles created in init() before any table is built, because defenceTbl(), raidTbl()
	 * and infiniteTbl() all read them.
	 */
	ImageButton.ImageButtonStyle playStyleBtn;
	ImageButton.ImageButtonStyle playNowStyleBtn;
	ImageTextButton.ImageTextButtonStyle playTextStyleBtn;
	ImageTextButton.ImageTextButtonStyle rewardStyle;
	
	/**
	 * Shared background drawable for every reward cell in all raid cards.
	 */
	TextureRegionDrawable rewardInfoBg;
	
	/**
	 * Start-wave picker with range 1..lastWave. It is read by the play button and by
	 * defenceWaveSelect().
	 */
	private Slider waveSlider;
	
	/**
	 * Style for every raid level bar. Its knobBefore is the only drawable set, so the bar draws
	 * only the filled part.
	 */
	private ProgressBar.ProgressBarStyle progressBarStyle;
	
	/**
	 * Countdown to the next daily infinite reset in HH:MM:SS. It is written once per second by
	 * draw().
	 */
	private Label infiniteTimeLabel = null;
	/**
	 * Shows "( remaining / 8 )" plays. It is rewritten whenever the count changes through a play,
	 * an instant reward, a refill or a daily reset.
	 */
	private Label InfiniteCntLabel = null;
	
	/**
	 * Instant-reward button on the infinite tab. Several listeners and the daily reset toggle its
	 * disabled state.
	 */
	private ImageTextButton rewardAgain;
	
	/**
	 * Milestone-reward icon, message and badge. defenceTbl() assigns them, and the claim listener
	 * restyles them when the next milestone loads.
	 */
	Image growWaveRewardImg ;
	Label growWaveRewardMsgLabel;
	Image growWaveRewardBtnSub;
	
	/**
	 * Reusable buffer and parser for the one-reward JSON built when a currency milestone is
	 * claimed. The buffer is cleared with setLength(0) before each use.
	 */
	StringBuffer jsonBuf = new StringBuffer();
	JsonReader json = new JsonReader();
	
	/**
	 * Purchase panel, created once on the first infiniteTbl() call and refreshed on every show().
	 */
	private TouchItemBuy touchItemBuy = null;
	
	/**
	 * Yellow exclamation badges attached to tab2 and tab3. draw() shows them when a raid is ready
	 * or infinite plays are left.
	 */
	private Image activeImg1 = null;
	private Image activeImg2 = null;
	
	/**
	 * Reset to false on every show(). The first raid tap after a show fetches server time from the
	 * network. Once a fetch succeeds, later taps estimate the time locally from checkServerTime
	 * and the elapsed millis.
	 */
	private boolean isBossFirst = false;
	
	/**
	 * Decrypted clear score of each listed round, indexed by the round's position. A round's
	 * button passes the previous round's score to InfiniteScreen.
	 */
	private String[] lastScoreArr = new String[25];
	
	/**
	 * Both dialogs are created lazily on first use and then reused.
	 */
	public InfiniteRewardDialog infiniteRewardDialog;
	public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
	
	/**
	 * Translucent black (alpha 0.3) used for the raid card backgrounds.
	 */
	Color skillColor = new Color(0f,0f,0f,.3f);
	
	//보스
	Map<ImageButton, Integer> raidCycleMap = new HashMap<ImageButton, Integer>();		//보스 쿨타임
	/**
	 * raidCycleMap, declared just above, maps each unlocked raid's play button to its cooldown in
	 * seconds. This map records per raid id whether the selected level's exp has reached limitExp,
	 * which allows the instant-finish button to be enabled once the cooldown has passed.
	 */
	Map<String, Boolean> raidNowBtnMap = new HashMap<String, Boolean>();				//즉시완료
	/**
	 * Last clear time in milliseconds per raid id. Cooldown is (server time - clear time) / 1000
	 * seconds compared against the cycle. A raid is only entered here when it is unlocked.
	 */
	Map<String, Long> raidClearMap = new HashMap<String, Long>();
	
	/**
	 * Server time in milliseconds as of the last fetch or decrypt. Zero or less means none is
	 * known, which stops draw() ticking and blocks offline raid taps.
	 */
	long checkServerTime = 0;
	/**
	 * Wall-clock time in milliseconds of the last draw() tick. show() resets it to 0, so the first
	 * frame after showing ticks at once.
	 */
	long checkTime = 0;
	/**
	 * Running estimate of server time in milliseconds. It is set from
	 * GameUtils.getRealServerTime() and advanced by 1000 on each draw() tick.
	 */
	private long serverTime = 0;
	
	/**
	 * 60 * 60 * 24 = 86400 seconds, the length of one infinite-play period.
	 */
	private final int infiniteCycle = 60 * 60 * 24; 
	/**
	 * Start of the current infinite period, loaded from DataManager in changeInfinite(). Elapsed
	 * seconds from it drive the countdown and the reset check.
	 */
	private long infiniteTime = 0;
	/**
	 * Latch that stops draw() calling changeInfinite() on every tick once the countdown has passed
	 * a day. Only the first expired tick triggers the check.
	 */
	private boolean isChange = false;
	
	/**
	 * Set by draw() when at least one unlocked raid's cooldown has passed. It controls the raid
	 * tab badge.
	 */
	boolean isRaidActive = false;
	boolean isInfiniteActive = false;
	
	/**
	 * The game is used for setScreen to switch into the defence, raid and infinite screens.
	 * mapDialog is the shared dialog registry passed on to summon and reward dialogs.
	 */
	GdxGame gdxGame;
	private ObjectMap<String, WindowDialog> mapDialog;
	
	
	/**
	 * The quest "growWave" table, keyed by milestone wave number as a string, for example "1000".
	 */
	private JsonValue growWaveJson;
	
	/**
	 * Stores the game and the dialog map, places the exit button and makes the window modal, fixed
	 * and non-resizable. Content is built later in init().
	 */
	public PlayDialog(String title, WindowStyle windowStyle, GdxGame game, ObjectMap<String, WindowDialog> dialogs){
		super(title, windowStyle);
		
		this.gdxGame = game;
		this.mapDialog = dialogs;
		
		exitBtn(650, -40);
		setModal(true); 
		setMovable(false); 
		setResizable(false);
		
		// Cached here and not re-read in this class. The tables built in init() use this value.
		defenceLastClearWave = DataManager.getInstance().getDefenceLastClearWave();
		
		growWaveJson = DataManager.getInstance().getQuest().get("growWave");
		
	}
	
	/**
	 * Only delegates to WindowDialog. The tables keep the state they had when init() built them.
	 */
	@Override
	public void refresh() {
		super.refresh();
	}
	
	/**
	 * Creates the shared styles first, then the defence, raid and infinite tables stacked in one
	 * container, then the three tabs whose checked state picks which table is visible.
	 */
	@Override
	public void init() {
			
		super.init();
		
		// These styles must exist before defenceTbl() and raidTbl() run below, because both build
		// buttons from them.
		playTextStyleBtn = new ImageTextButton.ImageTextButtonStyle();
		playTextStyleBtn.font = Assets.defaultFont;
		playTextStyleBtn.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		playTextStyleBtn.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));	
		playTextStyleBtn.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		
		playStyleBtn = new ImageButton.ImageButtonStyle();
		playStyleBtn.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		playStyleBtn.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));	
		playStyleBtn.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		
		playNowStyleBtn = new ImageButton.ImageButtonStyle();
		playNowStyleBtn.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_frame")));
		playNowStyleBtn.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_frame_over")));	
		playNowStyleBtn.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_frame_dim")));	
		
		// Blue, half-transparent fill for the raid level bars. Minimum width 0 lets the fill
		// shrink to nothing at the bar's minimum value.
		Color dragColor = new Color(0.2f, 0.45f, 0.85f, 0.5f);
		progressBarStyle = new ProgressBar.ProgressBarStyle();
		progressBarStyle.knobBefore = GameUtils.getColoredDrawable(130, 20, dragColor);
		progressBarStyle.knobBefore.setMinHeight(20);
		progressBarStyle.knobBefore.setMinWidth(0);
		
		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
		
		// tbl holds the three tab tables as absolutely positioned actors on top of each other.
		// Only visibility decides which one shows.
		Table tbl = new Table();
		Table tblDefence = defenceTbl();
		tblDefence.setPosition(0, 0);
		tblDefence.setWidth(700);
		tblDefence.setHeight(550);
		
		// raidPer is subtracted from every raid's cooldown. It comes from the castle row
		// "infinite04": that row's decrypted level indexes levelTbl of the infinite JSON
		// "infinite04", and the entry's "data" is used. It stays 0 when there is no row, the entry
		// is null, or anything throws. For example, a cycle of 3600 with data 600 gives a
		// 3000-second cooldown.
		int raidPer = 0;
		
		try {
		
			// The id is matched in its encryptAES form, and the level column is decrypted before
			// parsing.
			DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "id,level", "id='"+EncryptUtils.getInstance().encryptAES("infinite04")+"'");
			if(cursor.next()) {
				int level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));
				
				JsonValue json = DataManager.getInstance().getInfiniteJson().get("infinite04");
				// levelTbl is indexed by position here, not by a string key as in raidTbl().
				json = json.get("levelTbl").get(level);
				
				if(json != null)	raidPer = json.getInt("data");
				
			}
				
		} catch (Exception e) {
			// On failure raidPer stays 0, so raids use their full cycle.
			e.printStackTrace();
		}
		
		rewardStyle = new ImageTextButton.ImageTextButtonStyle();
		rewardStyle.font = Assets.defaultFont;
		rewardStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("COIN_UI_board")));
		
		rewardInfoBg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_explanation")));
		
		// Raid cards stack from the top. The scroll pane lets the list run past 490 pixels.
		Table tblRaid = new Table();
		tblRaid.top().padTop(10);  
		
		scrollPaneRaid = new ScrollPane(tblRaid, scrollPaneStyle);
		scrollPaneRaid.setBounds(10, 0, 680, 490);
				
		// Each child of raidTbl becomes one card in JSON order. raidTbl() also registers unlocked
		// raids in the cooldown maps.
		Iterator<JsonValue> iterator = DataManager.getInstance().getDefenceJson().get("raidTbl").iterator();
		
		while(iterator.hasNext()) {
				
			JsonValue json = iterator.next();
			
			tblRaid.add(raidTbl(json, raidPer)).width(670).height(240).padBottom(2).center().padBottom(10).row();
				
		}
		
		tblInfinite = infiniteTbl();
		tblInfinite.setBounds(15, 0, 670, 490);
		
		tbl.addActor(tblDefence);
		tbl.addActor(scrollPaneRaid);
		tbl.addActor(tblInfinite);
		
		// The container is added last, so each tab table is fully built before layout.
		getContentTable().add(tbl).width(700).height(540).padBottom(5);
					
		// One style is shared by all three tabs. checked reuses the down image, so the selected
		// tab looks pressed.
		ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab1")));
		style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE_tab2")));
		style.checked = style.down;
		style.font = Assets.defaultFont;
		
		tab1 = new ImageTextButton(GameUtils.getLocale().get("other.playDefence"), style);
		tab2 = new ImageTextButton(GameUtils.getLocale().get("other.playBoss"), style);
		tab3 = new ImageTextButton(GameUtils.getLocale().get("other.playInfinite"), style);
		
		// The tabs are placed inside the title table at a negative y, so they hang below the title
		// bar.
		tab1.setPosition(28, -68); 
		tab2.setPosition(150, -68); 
		tab3.setPosition(272, -68); 
		
		
		getTitleTable().addActor(tab1);
		getTitleTable().addActor(tab2);
		getTitleTable().addActor(tab3);
		
		// Both badges start hidden. draw() shows them based on raid readiness and remaining
		// infinite plays.
		activeImg1 = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
		activeImg1.setPosition(97, 8);
		activeImg1.setVisible(false);
		tab2.addActor(activeImg1);
		
		activeImg2 = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
		activeImg2.setPosition(97, 8);
		activeImg2.setVisible(false);
		tab3.addActor(activeImg2);
		
		// Min and max check count of 1 keep exactly one tab selected. Tapping the selected tab
		// does not deselect it.
		ButtonGroup buttonGroup = new ButtonGroup<Button>();
		buttonGroup.setMinCheckCount(1);
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.add(tab1);
		buttonGroup.add(tab2);
		buttonGroup.add(tab3);
		
		// A change event fires for the tab being unchecked as well as for the one being checked.
		// The early return ignores the uncheck, so the sound and layout switch happen once per
		// tap.
		final ChangeListener changeListener = new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(!((ImageTextButton)actor).isChecked())  return;
				
				
				SoundManager.getInstance().playSoundUiClick2();
				
				if(tab1.isChecked()) {
					tblDefence.setVisible(true);
					scrollPaneRaid.setVisible(false);
					tblInfinite.setVisible(false);
					
					// The chosen tab number 1-3 is saved under "playTab" so the next init() can
					// restore it.
					DataManager.getInstance().setButtonGroup("playTab", 1);
					
				} else if(tab2.isChecked()) {
					tblDefence.setVisible(false);
					scrollPaneRaid.setVisible(true);
					tblInfinite.setVisible(false);
					
					DataManager.getInstance().setButtonGroup("playTab", 2);
					
				} else if(tab3.isChecked()) {
					tblDefence.setVisible(false);
					scrollPaneRaid.setVisible(false);
					tblInfinite.setVisible(true);
					
					DataManager.getInstance().setButtonGroup("playTab", 3);
					
				}
				
			}
		};

		tab1.addListener(changeListener);
		tab2.addListener(changeListener);
		tab3.addListener(changeListener);
		
		// Any saved value other than 2 or 3, including an unset one, opens the defence tab.
		// Visibility is also set directly here, not left only to the listener.
		int group = DataManager.getInstance().getButtonGroup("playTab");
		
		if(group == 2) {
			tab2.setChecked(true);
			
			tblDefence.setVisible(false);
			scrollPaneRaid.setVisible(true);
			tblInfinite.setVisible(false);
			
		} else if(group == 3) {
			tab3.setChecked(true);
			
			tblDefence.setVisible(false);
			scrollPaneRaid.setVisible(false);
			tblInfinite.setVisible(true);
			
		} else {
			tab1.setChecked(true);
			
			tblDefence.setVisible(true);
			scrollPaneRaid.setVisible(false);
			tblInfinite.setVisible(false);
		}
		
	}
	
	
	/**
	 * Builds the infinite tab: stone counter, best score, a row of round buttons, the purchase
	 * panel, a countdown and play-count row with a refill icon, the reward-info and instant-reward
	 * buttons, and a lock overlay below wave 60.
	 */
	public Table infiniteTbl(){
		
		Table tbl = new Table();
		tbl.align(Align.center);
		
		// Absolutely placed at the top right, above the board, with the stone icon followed by the
		// shared stone label.
		Table tblStone = new Table().right(); 
		tblStone.setBounds(475, 498, 140, 30);
		
		Image stoneImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_infiniteStone"));
		
		Label stoneLabel = TextManager.getInstance().getLabelInfiniteStone2();
		
		tblStone.add(stoneImg).padRight(10);
		tblStone.add(stoneLabel);
		
		tbl.addActor(tblStone);
		
		Table tblBg = new Table();
		tblBg.align(Align.center);
		tblBg.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2"))));
		
		Table tblResult = new Table();
		tblResult.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade"))));
		tblResult.setBounds(130, 182, 320, 50);
		
		Label labelTxt = new Label("Best Score :", GameUtils.getLabelStyleNum2());
		labelTxt.setAlignment(Align.center);
		labelTxt.setColor(Color.GOLD);
		
		// The best score is formatted with Korean-locale grouping, for example 1234567 becomes
		// "1,234,567".
		long score = DataManager.getInstance().getInfiniteScore();
		
		Label labelScore = new Label(String.format(Locale.KOREA, "%,d", score), GameUtils.getLabelStyleNum2());
		labelScore.setAlignment(Align.left);
		labelScore.setColor(Color.CYAN);
		
		tblResult.add(labelTxt).width(125);
		tblResult.add(labelScore).width(175);
		
		tblBg.addActor(tblResult);
				
		Table tblList = new Table();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
		ScrollPane scrollPane = new ScrollPane(tblList, scrollStyle);
		
		scrollPane.setBounds(20, 28, 540, 150);
		tblBg.addActor(scrollPane);
		
		ImageButton.ImageButtonStyle imageStyle = new ImageButton.ImageButtonStyle();		
		imageStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_1_empty")));
		imageStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_2_empty")));

		// Rounds are listed in cursor order. isActive starts true, and each listed row sets it
		// from whether clearTime is non-null. After the first row without a clearTime, every later
		// row is skipped. With rounds 1 and 2 cleared and round 3 not, buttons appear for 1, 2 and
		// 3, and round 4 is hidden.
		try {
			DatabaseCursor cursor = DataManager.getInstance().listDataInfo("round", "id,score,clearTime");
			
			int i = 0;
			boolean isActive = true;
			
			while(cursor.next()) {
				
				// continue still advances the cursor through the while condition, so the remaining
				// rows are drained without building buttons.
				if(!isActive)	continue;
				
				String clearTime = cursor.getString("clearTime");
				
				if(clearTime != null)	isActive = true;
				else					isActive = false;
				
				// id and score are stored through encryptAES and decrypted here. The score must
				// parse as a long below.
				String id = EncryptUtils.getInstance().decryptAES(cursor.getString("id"));
				
				String score2 = EncryptUtils.getInstance().decryptAES(cursor.getString("score"));
				
				// i grows only after a cleared row, so consecutive cleared rounds fill slots 0, 1,
				// 2 and so on. The first uncleared round also writes its score at the next slot.
				lastScoreArr[i] = score2;
				
				ImageButton imageButton = new ImageButton(imageStyle);
				
				Label labelRound = new Label(id + " ROUND", GameUtils.getLabelStyleNum1());
				labelRound.setAlignment(Align.center);
				labelRound.setBounds(0, 105, 150, 15);
				
				imageButton.addActor(labelRound);
				
				Label labelClear = new Label("Clear Score", GameUtils.getLabelStyleNum2());
				labelClear.setColor(Color.GOLDENROD);
				labelClear.setAlignment(Align.center);
				labelClear.setBounds(0, 75, 150, 12);
				
				imageButton.addActor(labelClear);
			
				Label labelScore3 = new Label(String.format(Locale.KOREA, "%,d", Long.parseLong(score2)), GameUtils.getLabelStyleNum2());
				labelScore3.setColor(Color.GOLD);
				labelScore3.setAlignment(Align.center);
				labelScore3.setBounds(0, 30, 150, 12);
				labelScore3.setFontScale(0.9f);
				
				imageButton.addActor(labelScore3);
				
				// Tapping a round spends one infinite play and opens InfiniteScreen with the round
				// id and the previous round's score.
				imageButton.addListener(new ChangeListener(){
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						ImageButton imageButton = (ImageButton) actor; 
						
						int cnt = DataManager.getInstance().getInfiniteCnt();
						
						// With no plays left, only a toast is shown and nothing is spent.
						if(cnt <= 0){
							
							ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
							toastMessage.init(GameUtils.getLocale().get("error.infiniteCnt"), 2f);
							getStage().addActor(toastMessage);
							GameUtils.poolArray.add(toastMessage);
							
							return;
						}
						
						String lastScore2 = "0";
						// The previous round's score sits at slot id - 2. For id "3", last is 2
						// and lastScoreArr[1] is passed. Round 1 passes "0". The id must be
						// numeric.
						int last = Integer.parseInt(id) - 1;
						
						if( last > 0 ) {
							lastScore2 = lastScoreArr[last-1];
						}
						
						// The play is decremented and saved before the screen switch. If building
						// InfiniteScreen throws, the play stays spent and the stack trace is
						// printed.
						try {

							//플레이 회수 체크
							DataManager.getInstance().setInfiniteCnt(--cnt);
							gdxGame.setScreen(new InfiniteScreen(gdxGame, id, lastScore2));
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// Buttons are laid out in one horizontal row, 150 by 150 each, and the scroll pane
				// scrolls them.
				tblList.add(imageButton).width(150).height(150);
				
				if(isActive)	i++;
				
			}	//while
		
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tbl.add(tblBg).width(580).height(260);
		tbl.row();

		// The panel is created once and reused on later calls to this method.
		if(touchItemBuy == null) {
			touchItemBuy = new TouchItemBuy(160f, 60f);
		}
		tbl.add(touchItemBuy).width(350).height(130);
		tbl.row();
		
		
		Table tblTime = new Table();
		
		Image timeImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
		timeImg.setPosition(175, 10);
		
		// Placeholder text until draw() writes the first countdown.
		infiniteTimeLabel = new Label("00:00:00", GameUtils.getLabelStyleNum2());
		infiniteTimeLabel.setBounds(215, 10, 60, 30);
		infiniteTimeLabel.setAlignment(Align.center);
		
		// 8 matches the value restored by a refill and by the daily reset.
		InfiniteCntLabel = new Label("( "+DataManager.getInstance().getInfiniteCnt()+" / 8 )", GameUtils.getLabelStyleNum2());
		InfiniteCntLabel.setBounds(295, 10, 60, 30);
		InfiniteCntLabel.setAlignment(Align.center);
		InfiniteCntLabel.setColor(Color.LIGHT_GRAY);
		
		
		rewardAgain = new ImageTextButton(GameUtils.getLocale().get("other.nowFinish"), playTextStyleBtn);
		
		// Runs when the refill confirmation is accepted. It needs a positive getInfiniteInitCnt().
		// It decrements that count, sets the play count back to 8, calls setJewel(false, 300) with
		// the same 300 shown in the confirmation, and refreshes the jewel label.
		final ChangeListener btnOkListener = new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {

				try{
					
					int couponCnt = DataManager.getInstance().getInfiniteInitCnt();
					
					if(couponCnt <= 0) {
						
						ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
						toastMessage.init(GameUtils.getLocale().get("error.coupon02"), 2f);
						getStage().addActor(toastMessage);
						GameUtils.poolArray.add(toastMessage);
						
						return;
					}
					
					DataManager.getInstance().setInfiniteInitCnt(--couponCnt);
					DataManager.getInstance().setInfiniteCnt(8);
					DataManager.getInstance().setJewel(false, 300);
					
					TextManager.getInstance().refreshLabelJewel();
					
					// rewardAgain is enabled even when the best score is 0. Its own listener
					// rechecks score and count before paying out.
					rewardAgain.setDisabled(false);
					
					GameUtils.commonOkDialog.hide(null);
					
					InfiniteCntLabel.setText("( "+8+" / 8 )");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}};
		
			
		// The refill icon opens the shared OK dialog with the remaining refill count and the jewel
		// amount. btnOkListener runs only on confirm.
		Image refreshImg = new Image(GameUtils.getAtlas("icon").findRegion("ROUND_BTN_Refresh"));
		refreshImg.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				SoundManager.getInstance().playSoundUiClick();
				
				String str = GameUtils.getLocale().format("confirm.msg02", DataManager.getInstance().getInfiniteInitCnt(), 2);
				GameUtils.showCommonOkDialog(getStage(), 'T', btnOkListener, "J", "300", str);
				
			}
		});
		refreshImg.setPosition(375, 8);
		
		tblTime.addActor(timeImg);
		tblTime.addActor(infiniteTimeLabel);
		tblTime.addActor(InfiniteCntLabel);
		tblTime.addActor(refreshImg);
		
		tbl.add(tblTime).width(580).height(40);
		tbl.row();
		
		Table tblBtn = new Table();
		
		// The reward-info dialog is built on first tap and reused. setBounds follows show() so the
		// 550-by-550 window stays centred.
		ImageTextButton rewardInfo = new ImageTextButton(GameUtils.getLocale().get("other.rewardInfo"), playTextStyleBtn);
		
		rewardInfo.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				SoundManager.getInstance().playSoundUiClick();
				
				if(infiniteRewardDialog == null) {
				
					Window.WindowStyle style = new Window.WindowStyle();
					style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
					style.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board")));
					style.stageBackground = GameUtils.stageBackGround();
					
					infiniteRewardDialog = new InfiniteRewardDialog("", style);
					infiniteRewardDialog.init();
				}
				
				infiniteRewardDialog.show(getStage(), null);
				infiniteRewardDialog.setBounds(Assets.WIDTH/2-275, Assets.HEIGHT/2-275, 550, 550);
			}
		});
		
		// Initial state: the instant-reward button is disabled without a best score or with no
		// plays left.
		int cnt = DataManager.getInstance().getInfiniteCnt();
		
		if(score <= 0 || cnt <= 0){
			rewardAgain.setDisabled(true);
		}	
		
		// Instant reward: spends one play and pays the tier matching the best score, without
		// entering InfiniteScreen.
		rewardAgain.addListener(new ChangeListener(){
		
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				SoundManager.getInstance().playSoundUiClick();
				
				long score = DataManager.getInstance().getInfiniteScore();
				int cnt = DataManager.getInstance().getInfiniteCnt();
				
				// Rechecked on each tap, because the button can be enabled by a refill or daily
				// reset while the score is still 0.
				if(score <= 0 || cnt <= 0){
					return;
				}
				
				long score2 = DataManager.getInstance().getInfiniteScore();
				cnt = DataManager.getInstance().getInfiniteCnt();
				
				JsonValue json = DataManager.getInstance().getInfiniteRewardJson();
				Iterator<JsonValue> iterator = json.iterator();
				
				int stone = 0;
				long per = 0;
				int gold = 0;
				
				// The tiers are walked in JSON order, keeping each entry's reward and stopping at
				// the first tier whose score is at least the best score. With tiers 1000, 5000 and
				// 20000 and a best of 3200, the 5000 tier pays. A best above every tier pays the
				// last tier's values.
				while(iterator.hasNext()) {
					
					json = iterator.next();
					
					per = json.getLong("score");
					
					stone = json.getInt("reward");
					gold = json.getInt("rewardGold");
					
					if(score2 <= per) {
						break;
					} 
					
				}			
				
				try {
					
					// The play count is saved before stone and gold are granted, and only the gold
					// label is refreshed here.
					DataManager.getInstance().setInfiniteCnt(--cnt);

					DataManager.getInstance().setInfiniteStone(true, stone);
					DataManager.getInstance().setGold(true, gold);
					
					TextManager.getInstance().refreshLabelGold();
					
					// When the last play is spent, the button is disabled until a refill or daily
					// reset.
					if(cnt <= 0){
						rewardAgain.setDisabled(true);
					}
					
					InfiniteCntLabel.setText("( "+cnt+" / 8 )");
					
					// The quest counter for 'I' is advanced by 1 and the result is shown through
					// the shared reward dialog with callType 'I'.
					QuestManager.getInstance().setQuestData('I', 1);
					
					showInfiniteRewardAgainDialog('I', null, gold, stone, 1);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
				
		});
		
		// Text on the two buttons is shrunk to 0.9 for every language other than "ko".
		if(!DataManager.getInstance().getLanguage().equals("ko")) {
			rewardAgain.getLabel().setFontScale(0.9f);
			rewardInfo.getLabel().setFontScale(0.9f);
		}
		
		tblBtn.add(rewardInfo).width(130).height(60).padRight(5);
		tblBtn.add(rewardAgain).width(130).height(60);

		tbl.add(tblBtn).center();
		
		// Below wave 60 a dim overlay and an unlock message cover the round board. The buttons
		// underneath are still built.
		if(60 > defenceLastClearWave){
			Image backImg = new Image(GameUtils.stageBackGround());
			backImg.setBounds(15, 15, 550, 225);
			tblBg.addActor(backImg);
			
			Label labelOpen = new Label("WAVE "+60+" CLEAR", GameUtils.getLabelStyleNum1());
			labelOpen.setBounds(15, 15, 550, 225);
			labelOpen.setAlignment(Align.center);
			
			tblBg.addActor(labelOpen);
		}
		
		return tbl;
	}
	
	/**
	 * Builds one raid card from a raidTbl entry, whose name is the raid id. It shows the level
	 * picker, rewards, the play and instant-finish buttons, an optional help panel and a lock
	 * overlay, and it registers unlocked raids in the cooldown maps.
	 */
	public Table raidTbl(JsonValue json, int raidPer){
		
		String raidId = json.name;
		// Local copy of the field. It shadows the field for the rest of this method.
		int defenceLastClearWave = this.defenceLastClearWave;
		// limitWave is the defence wave needed to unlock the raid. raidCycle is the cooldown in
		// seconds.
		int data = json.getInt("limitWave");
		int cycle = json.getInt("raidCycle");
		
		JsonValue levelTbl = json.get("levelTbl");
		int sizeLevel = levelTbl.size;
		
		final JsonValue raidInfo = json;
		
		// The last selected level, saved by a previous tap, picks the level entry by string key.
		// From here on json is that level entry, and raidInfo keeps the raid entry.
		int lastData = DataManager.getInstance().getRaidLastData(json.name);
	    json = levelTbl.get( Integer.toString( lastData ) );
		
		String id = json.getString("id");
		String imgNm = json.getString("imgNm");
		
		long clearTime = 0;
		
		// Only a positive reduction is applied. See raidPer in init().
		if(raidPer > 0) {
			cycle -= raidPer;
		}
		
		// The button name "btn_" + raidId lets draw() recover the raid id from the raidCycleMap
		// keys.
		ImageButton playBtn = new ImageButton(playStyleBtn);
		playBtn.setName("btn_"+raidId);
		
		int exp = 0;
		int clearLevel = 1;
		
		// Locked raids skip the database and get no map entries, so draw() never enables them and
		// the lock overlay stays on top.
		if(defenceLastClearWave >= data) {
			
			try {
				DatabaseCursor cursor = DataManager.getInstance().getDataInfo("raid", "lastClearLevel, clearTime", "id='"+EncryptUtils.getInstance().encryptAES(raidId)+"'");
				
				// An existing row supplies lastClearLevel as plain text and clearTime after
				// decryption.
				if(cursor.next()) {
					clearLevel = Integer.parseInt( cursor.getString("lastClearLevel") );
					clearTime = Long.parseLong( EncryptUtils.getInstance().decryptAES(cursor.getString("clearTime")) );
				} else {
					
					// raid insert
					StringBuffer buf = new StringBuffer();
					// A first visit inserts a row with clearTime "0" and level 0, and uses
					// clearLevel 1 locally. A clear time of 0 makes the elapsed time equal to the
					// whole server time, which exceeds any cycle, so the raid is ready at once.
					buf.append("insert into raid (id,clearTime,lastClearLevel) values(")
								.append("'").append(EncryptUtils.getInstance().encryptAES(raidId)).append("'").append(",")
								.append("'").append(EncryptUtils.getInstance().encryptAES("0")).append("'").append(",")
								.append("'").append(0).append("'")
								.append("); ");
					
					DataManager.getInstance().updateDataInfo(buf.toString());
					
					clearLevel = 1;
					
				}
				
				// Exp is stored per level id, not per raid, so switching levels reloads it in the
				// arrow listeners.
				cursor = DataManager.getInstance().getDataInfoId("raidExp", "exp", EncryptUtils.getInstance().encryptAES(id) );
				
				if(cursor.next() ) {
					exp = Integer.parseInt( EncryptUtils.getInstance().decryptAES(cursor.getString("exp")) );
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Registered only for unlocked raids. The click listener and draw() read both entries
			// by this button and raidId.
			raidCycleMap.put(playBtn, cycle);
			raidClearMap.put(raidId, clearTime);
			
		}
		
		Table tbl = new Table();
		
		Drawable dr = GameUtils.getColoredDrawable(670, 250, skillColor);
		
		tbl.setBackground(dr);
		
		Image heroPanel = new Image(GameUtils.getAtlas("gui").findRegion("heroPanelA"));
		heroPanel.setBounds(30, 60, 220, 120);
		tbl.addActor(heroPanel);
		
		Image titleImg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
		titleImg.setBounds(25, 180, 230, 45);
		
		Label titleLabel = new Label(GameUtils.getLocaleStr(json.getString("name")), GameUtils.getLabelStyleDefaultTextKo2());
		titleLabel.setWidth(230);
		titleLabel.setPosition(25, 192);
		titleLabel.setAlignment(Align.center);
		tbl.addActor(titleImg);
		tbl.addActor(titleLabel);
		
		Image bossImg = new Image(GameUtils.getAtlas("icon").findRegion(imgNm));
		bossImg.setPosition(70, 65);
		tbl.addActor(bossImg);
		
		// Level bar from 0 to the number of levels, starting at the saved level. Its value is the
		// level a tap will play.
		final CommonBar commonBar = new CommonBar(0, sizeLevel, 1, false, progressBarStyle);
		commonBar.setBounds(65, 30, 145, 20);
		commonBar.setValue(lastData);
		tbl.addActor(commonBar);
		
		final Label bossLevelTxt = new Label("Lv "+(int)commonBar.getValue(), GameUtils.getLabelStyleNum2());
		bossLevelTxt.setBounds(65, 30, 145, 20);
		bossLevelTxt.setAlignment(Align.center);
		
		tbl.addActor(bossLevelTxt);
		
		Iterator<JsonValue> itr = json.get("reward").iterator();
		int index = 0;
		
		char typeReward = 'A';
		Image rewardImg = null;
		
		Table tblReward = new Table().padTop(22);
		tblReward.left();
		
		tblReward.setName("rewardTbl_"+id);
		
		while(itr.hasNext()) {
			
			JsonValue json2 = itr.next();
			
			Table tbl2 = new Table();
			tbl2.setBackground(rewardInfoBg);
					
			char type = json2.getChar("type");
			
			if(type == 'G') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			} else if(type == 'S') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
			} else if(type == 'J') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
			} else if(type == 'H') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("hero_chest"));
				typeReward = type;
			} else if(type == 'I') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("item_chest"));
				typeReward = type;
			} else if(type == 'T') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure"));
				typeReward = type;
			} else {
				rewardImg = null;
			}
			
			// Chest icons carry no number, so they sit at their own offsets. Other icons share one
			// spot above the amount text.
			if(type == 'H') {					// 텍스트 없는 이미지
				rewardImg.setPosition(55, 60);
			} else if(type == 'I') {			// 텍스트 없는 이미지
				rewardImg.setPosition(60, 60);	
			} else if(type == 'T') {			// 텍스트 없는 이미지
				rewardImg.setPosition(55, 58);	
			} else {
				rewardImg.setPosition(65, 60);
			}
			
			// "-" becomes "~" to show a range, so "100-200" reads "100~200".
			Label rewardLabel = new Label( json2.getString("reward").replace("-", "~"), GameUtils.getLabelStyleNum2() );
			// Named by position so the arrow listeners can rewrite each amount when the level
			// changes.
			rewardLabel.setName("rewardTxt_"+index);
			rewardLabel.setBounds(10, 5, 140, 50);
			rewardLabel.setAlignment(Align.center);
			
			tbl2.addActor(rewardImg);
			tbl2.addActor(rewardLabel);

			tblReward.add(tbl2).width(160).height(100).padRight(25);
			
			index++;
		}
		tblReward.setBounds(280, 90, 300, 100);
		
		tbl.addActor(tblReward);
		
		ImageTextButton rewardBtnInfo = new ImageTextButton(GameUtils.getLocale().get("other.reward"), rewardStyle);
		rewardBtnInfo.setBounds(395, 185, 110, 30);
		tbl.addActor(rewardBtnInfo);
		
		// Starts disabled. draw() enables it only after the cooldown, and only when raidNowBtnMap
		// holds true.
		ImageButton nowBtn = new ImageButton(playNowStyleBtn);
		nowBtn.setName("nowPlayBtn_"+raidId);
		nowBtn.setBounds(525, 10, 100, 65);
		nowBtn.setDisabled(true);
		
		Image nowImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_nowPlay"));
		nowImg.setPosition(40, 29.5f);
		
		nowBtn.addActor(nowImg);
		
		int limit = json.getInt("limitExp");
		
		// Exp is capped at limitExp for display, so 130 with a limit of 100 shows "100 / 100".
		if(exp > limit)		exp = limit;
		
		Label nowBtnLabel = new Label(exp+" / "+limit, GameUtils.getLabelStyleNum2());
		nowBtnLabel.setAlignment(Align.center);

		nowBtn.addActor(nowBtnLabel);
		
		// The label is placed slightly lower for every language other than "ko".
		if(DataManager.getInstance().getLanguage().equals("ko")) {
			nowBtnLabel.setBounds(0, 10, 100, 20);
		} else {
			nowBtnLabel.setBounds(0, 5, 100, 20);
		}
		
		tbl.addActor(nowBtn);
		
		// The flag is recorded even for locked raids. draw() reads it only for raids in
		// raidCycleMap.
		if(exp >= limit) {
			raidNowBtnMap.put(raidId, true);
		} else {
			raidNowBtnMap.put(raidId, false);
		}
		
		// Effectively-final copy for the listeners. The right arrow and the summon flag both
		// compare against it.
		final int lastClearLevel = clearLevel;
		
		// Shared by the play and instant-finish buttons. The tapped button's name prefix
		// "nowPlayBtn" selects an instant finish instead of opening RaidScreen.
		ChangeListener clickListener = new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				ImageButton btn = (ImageButton) actor;
				
				// Both buttons are disabled at once so repeated taps cannot start a second
				// request. Early exits re-enable them, and draw() re-enables them after the
				// cooldown.
				playBtn.setDisabled(true);		//즉시 완료   , 도전 비활성화
				nowBtn.setDisabled(true);
				
				// The golem raid is refused while the item count is at its maximum.
				if(raidInfo.name.equals("golem") && DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
					
					playBtn.setDisabled(false);
					nowBtn.setDisabled(false);
					
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3f);
					getStage().addActor(toastMessage);
					if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);
					return;
				}
				
				// Without a network and without any earlier server time there is no clock to check
				// the cooldown against.
				if(!GameUtils.commonHelper.isNetwork() && checkServerTime <= 0) {
					
					playBtn.setDisabled(false);
					nowBtn.setDisabled(false);
					
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(GameUtils.getLocale().get("error.connection"));
					if(getStage() != null)			getStage().addActor(toastMessage);
					if(GameUtils.poolArray != null)	GameUtils.poolArray.add(toastMessage);
					
				} else {
				
					// First tap since show(): the progress dialog is shown and server time is
					// fetched on a worker thread. The result is applied in postRunnable because
					// the UI and the maps are not touched from the worker thread.
					if(!isBossFirst) {
						
						final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
						progressBarDialog.beginMsg(GameUtils.getLocaleStr("other.wait"));
						
						getStage().addActor(progressBarDialog);
						
						new Thread(new Runnable(){

							@Override
							public void run() {
								
								try {
									
									final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
									
									GameUtils.setServerTime(_serverTimeStr);
									
							        Gdx.app.postRunnable(new Runnable()
							        {
							            @Override
							            public void run()
							            {
											if(GameUtils.progressBarDialog != null)		GameUtils.progressBarDialog.endMsg();
											
											if(_serverTimeStr != null) {
											
												// A successful fetch sets isBossFirst, so later taps
												// in this showing use the local estimate below.
												long _serverTime_ = Long.parseLong(_serverTimeStr);
												
												isBossFirst = true;
												
												checkServerTime = _serverTime_;
												
												boolean nowPlay = btn.getName().startsWith("nowPlayBtn");		//즉시 완료
												int cycle = raidCycleMap.get(playBtn );
												// Elapsed seconds since the last clear. With a clear
												// at 1,000,000 ms, server time 4,700,000 ms and a
												// cycle of 3600, time is 3700 > 3600, so the raid
												// starts.
												long time = (_serverTime_ - raidClearMap.get(raidId)) / 1000;
												
												if(time > cycle) {
													
													int data = (int) commonBar.getValue();
													
													// The chosen level is saved before either branch, so
													// the card reopens on it.
													DataManager.getInstance().setRaidLastData(raidInfo.name, data);
													
													if(nowPlay) {
														
														boolean isSummon = false;
														
														// isSummon is true only when playing above the last
														// cleared level.
														if(data > lastClearLevel)	isSummon = true;
														
														JsonValue drawJson = raidInfo.get("levelTbl").get( Integer.toString(data) );
														
														GameUtils.raidFinish(raidId, serverTime, data, isSummon, drawJson);
														
														// The new clear time restarts the cooldown. draw()
														// then shows the countdown and keeps both buttons
														// disabled.
														raidClearMap.put(raidId, _serverTime_);
														
														playBtn.setDisabled(true);		//즉시 완료   , 도전 비활성화
														nowBtn.setDisabled(true);

														showInfiniteRewardAgainDialog('R', drawJson, 0, 0, data);
														
													} else {
														// A normal play leaves for RaidScreen with the
														// level, the last cleared level and the fetched
														// server time.
														gdxGame.setScreen(new RaidScreen(gdxGame, raidInfo, data, lastClearLevel, _serverTime_) );
													}
													
												} else {
													
													// Still on cooldown: both buttons stay disabled and
													// a toast explains why.
													playBtn.setDisabled(true);		//즉시 완료   , 도전 비활성화
													nowBtn.setDisabled(true);
													
													ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
													toastMessage.init(GameUtils.getLocale().get("error.time"));
													getStage().addActor(toastMessage);
													GameUtils.poolArray.add(toastMessage);
												}
											}
							            }
							        });
									
								} catch (Exception e) {
									// A failed fetch ends the progress dialog with a retry message
									// on the render thread. Both buttons remain disabled until
									// draw() re-enables them.
									Gdx.app.postRunnable(new Runnable()
									{
										@Override
										public void run()
										{
											GameUtils.progressBarDialog.endMsg(GameUtils.getLocaleStr("error.again"));
										}
									});
									e.printStackTrace();
								}
							}}).start();
						
					} else {
							
						try {
							
							// Later taps estimate server time as checkServerTime plus the millis
							// elapsed since the decrypted GameUtils.beginServerTime. With a check
							// at 5,000,000, a begin at 200,000 and now at 260,000, the estimate is
							// 5,060,000.
							long beginTime = Long.parseLong( EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime) );
							long _serverTime_ = checkServerTime + (TimeUtils.millis() - beginTime);
								
							boolean nowPlay = btn.getName().startsWith("nowPlayBtn");		//즉시 완료
							int cycle = raidCycleMap.get(playBtn);
							long time = (_serverTime_ - raidClearMap.get(raidId)) / 1000;
							
							if(time > cycle) {
								
								int data = (int) commonBar.getValue();
								
								DataManager.getInstance().setRaidLastData(raidInfo.name, data);
								
								if(nowPlay) {
									
									boolean isSummon = false;
									
									if(data > lastClearLevel)	isSummon = true;
									
									JsonValue drawJson = raidInfo.get("levelTbl").get( Integer.toString(data) );
									
									GameUtils.raidFinish(raidId, serverTime, data, isSummon, drawJson);
									
									raidClearMap.put(raidId, _serverTime_);
									
									playBtn.setDisabled(true);		//즉시 완료   , 도전 비활성화
									nowBtn.setDisabled(true);
									
									showInfiniteRewardAgainDialog('R', drawJson, 0, 0, data);
									
								} else {
									gdxGame.setScreen(new RaidScreen(gdxGame, raidInfo, data, lastClearLevel, _serverTime_) );
								}
								
							} else {
								
								playBtn.setDisabled(true);		//즉시 완료   , 도전 비활성화
								nowBtn.setDisabled(true);
								
								ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
								toastMessage.init(GameUtils.getLocale().get("error.time"));
								getStage().addActor(toastMessage);
								if(GameUtils.poolArray != null) GameUtils.poolArray.add(toastMessage);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		};
		
		playBtn.setBounds(395, 12, 120, 50);	
		
		playBtn.addListener(clickListener);
		nowBtn.addListener(clickListener);
		
		// The timer icon, countdown and play label are named with the raid id. draw() finds them
		// through the play button and switches between countdown and "play".
		Image timeImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
		timeImg.setName("timeImg_"+raidId);
		timeImg.setPosition(10, 12);
		
		Label timeLabel = new Label("", GameUtils.getLabelStyleNum2());
		timeLabel.setName("timeLabel_"+raidId);
		timeLabel.setBounds(40, 12, 60, 30);
		timeLabel.setAlignment(Align.center);
		
		Label playLabel = new Label(GameUtils.getLocale().get("other.play"), GameUtils.getLabelStyleDefaultTextKo2());
		playLabel.setName("playLabel_"+raidId);
		playLabel.setBounds(0, 5, 120, 45);
		playLabel.setAlignment(Align.center);
		playLabel.setVisible(false);
		
		// Starts disabled. draw() enables it once serverTime is known and the cooldown has passed.
		playBtn.setDisabled(true);
		
		playBtn.addActor(timeImg);
		playBtn.addActor(timeLabel);
		playBtn.addActor(playLabel);
		
		tbl.addActor(playBtn);
		
		// The help panel is built only when "des" is non-empty. The format is "key#value" with an
		// optional second "|key#value". For "a#5|b#10", the first label shows the localized a plus
		// " 5" and the second shows b plus " 10".
		if(json.getString("des").length() > 0) {
			
			Table tblHelp = new Table();
			tblHelp.center();
			tblHelp.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"))));
		
			rewardImg = null;
			
			if(typeReward == 'H') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("hero_chest"));
				rewardImg.setPosition(10, 5);
			} else if(typeReward == 'I') {
				rewardImg = new Image(GameUtils.getAtlas("icon").findRegion("item_chest"));
				rewardImg.setPosition(10, 5);
			}
			
			String[] str = json.getString("des").split("\\|");
			
			String[] val = str[0].split("\\#");
			String res = null;
			
			res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
			
			Label helpLabel = new Label(res, GameUtils.getLabelStyleDefaultTextKo2());
			helpLabel.setName("helpMsg1_"+raidId);
			helpLabel.setBounds(50, 0, 140, 45);
			helpLabel.setAlignment(Align.center);
			
			Label helpLabel2 = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
			helpLabel2.setName("helpMsg2_"+raidId);
			
			// Gold text marks a hero-chest level. Other levels use blue.
			if(typeReward == 'H')	helpLabel2.setColor(Color.GOLD);
			else					helpLabel2.setColor(0.2f, 0.35f, 1f, 1f);
			
			helpLabel2.setBounds(180, 0, 140, 45);
			helpLabel2.setAlignment(Align.left);
			
			if(str.length == 2) {
				val = str[1].split("\\#");
				res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
				
				helpLabel2.setText(res);
			}
			
			tblHelp.addActor(rewardImg);
			tblHelp.addActor(helpLabel);
			tblHelp.addActor(helpLabel2);
			
			// Hidden until the help icon is pressed. touchDown returns true so the matching
			// touchUp arrives and hides it again.
			tblHelp.setVisible(false);
			tblHelp.setBounds(280, 180, 344, 45);
			tbl.addActor(tblHelp);
			
			ImageActor helpImg = new ImageActor(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_gray"), 10, 622, 180);
			tbl.addActor(helpImg);
			
			helpImg.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					tblHelp.setVisible(true);
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					tblHelp.setVisible(false);
				}
			});
			
			
		}
		
		// Alias of levelTbl for the arrow listeners, which look up levels by string key.
		JsonValue jValue = levelTbl;
		
		// Steps the selected level up by one, within the bar's maximum. The step is refused while
		// the current level is already above lastClearLevel, so the highest reachable level is
		// lastClearLevel + 1. With lastClearLevel 3, the step from 3 to 4 works and the step from
		// 4 shows "Lv 4 CLEAR".
		ImageActor arrowRight = new ImageActor(GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_right"), 30, 220, 22, 30, 40);
		arrowRight.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				int level = (int) commonBar.getValue();
				level ++;
				
				if((int)commonBar.getMaxValue() < level)	return;
				
				if(lastClearLevel < commonBar.getValue()) {
					
					ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
					toastMessage.init(bossLevelTxt.getText() + "  CLEAR");
					getStage().addActor(toastMessage);
					GameUtils.poolArray.add(toastMessage);
					
					return;
				} 
				
				commonBar.setValue(level);
				
				bossLevelTxt.setText( "Lv " + Integer.toString(level));
				
				// The card's title, image, reward amounts, help text and exp label are reloaded
				// from the newly selected level.
				JsonValue json2 = jValue.get( Integer.toString(level ) );
				
				titleLabel.setText(GameUtils.getLocaleStr(json2.getString("name")));
				
				bossImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(json2.getString("imgNm")))));
				
				Iterator<JsonValue> itr = json2.get("reward").iterator();
				int index = 0;
				
				while(itr.hasNext()) {
					JsonValue reward = itr.next();
					
					// Amounts are updated by position. Rewards beyond the labels built for the
					// first level have no label and are skipped.
					Actor actor = tblReward.findActor("rewardTxt_"+index);
					
					if(actor != null) {
						((Label)actor).setText( reward.getString("reward").replace("-", "~"));
					}
					index ++;
				}
				 
				// The help labels exist only when the card was built with a non-empty "des", so
				// both lookups may return null.
				Label helpMsg1 = (Label) scrollPaneRaid.findActor("helpMsg1_"+raidInfo.name);
				
				if(helpMsg1 != null) {
					String[] str = json2.getString("des").split("\\|");
					String res = null;
					
					String[] val = str[0].split("\\#");
					
					res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
					helpMsg1.setText(res);
					
					Label helpMsg2 = (Label) scrollPaneRaid.findActor("helpMsg2_"+raidInfo.name);
				
					if(helpMsg2 != null) {
						if(str.length == 2) {
							
							val = str[1].split("\\#");
							res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
							
							helpMsg2.setText(res);
						} else {
							helpMsg2.setText("");
						}
						
					}
					
				}
				
				try {
					
					// Exp is read for the new level's id. The instant-finish button is enabled
					// only when exp has reached the limit and the play button is enabled, meaning
					// the cooldown has passed.
					DatabaseCursor cursor = DataManager.getInstance().getDataInfoId("raidExp", "exp", EncryptUtils.getInstance().encryptAES(json2.getString("id")) );
					
					if(cursor.next() ) {
						
						int limit = json2.getInt("limitExp");
						int amount = Integer.parseInt( EncryptUtils.getInstance().decryptAES(cursor.getString("exp")) );
						
						if(amount > limit)	amount = limit;
						
						nowBtnLabel.setText(amount+" / "+limit);
						
						if(amount >= limit) {
							
							raidNowBtnMap.put(raidId, true);
							
							if(!playBtn.isDisabled())	nowBtn.setDisabled(false);
							else						nowBtn.setDisabled(true);
							
						} else {
							nowBtn.setDisabled(true);
							raidNowBtnMap.put(raidId, false);
						}
					} else {
						// No exp row means "0 / limit" and no instant finish.
						nowBtnLabel.setText("0 / "+json2.getString("limitExp"));
						nowBtn.setDisabled(true);
						raidNowBtnMap.put(raidId, false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}});
	
		// Steps the selected level down, stopping at 1. Unlike the right arrow, it has no
		// clear-level check.
		ImageActor arrowLeft = new ImageActor(GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_left"), 30, 25, 22, 30, 40);
		arrowLeft.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				int level = (int) commonBar.getValue();
				level --;
				
				if(level < 1)		return;
				
				commonBar.setValue(level);
				
				bossLevelTxt.setText( "Lv " + Integer.toString(level));
				
				JsonValue json2 = jValue.get( Integer.toString(level ) );
				
				titleLabel.setText(GameUtils.getLocaleStr(json2.getString("name")));
				
				bossImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(json2.getString("imgNm")))));

				Iterator<JsonValue> itr = json2.get("reward").iterator();
				int index = 0;
				
				while(itr.hasNext()) {
					JsonValue reward = itr.next();
					
					Actor actor = tblReward.findActor("rewardTxt_"+index);
					
					if(actor != null) {
						((Label)actor).setText( reward.getString("reward").replace("-", "~"));
					}
					index ++;
				}
				
				Label helpMsg1 = (Label) scrollPaneRaid.findActor("helpMsg1_"+raidInfo.name);
				
				if(helpMsg1 != null) {
					String[] str = json2.getString("des").split("\\|");
					String res = null;
					
					String[] val = str[0].split("\\#");
					
					res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
					helpMsg1.setText(res);
					
					Label helpMsg2 = (Label) scrollPaneRaid.findActor("helpMsg2_"+raidInfo.name);
				
					if(helpMsg2 != null) {
						if(str.length == 2) {
							
							val = str[1].split("\\#");
							res = GameUtils.getLocaleStr(val[0]) + " " + val[1];
							
							helpMsg2.setText(res);
						} else {
							helpMsg2.setText("");
						}
						
					}
					
				}
				
				try {
					
					DatabaseCursor cursor = DataManager.getInstance().getDataInfoId("raidExp", "exp", EncryptUtils.getInstance().encryptAES(json2.getString("id")) );
					
					if(cursor.next() ) {

						int limit = json2.getInt("limitExp");
						int amount = Integer.parseInt( EncryptUtils.getInstance().decryptAES(cursor.getString("exp")) );
						
						if(amount > limit)	amount = limit;
						
						nowBtnLabel.setText(amount+" / "+limit);
						
						if(amount >= limit) {
							
							raidNowBtnMap.put(raidId, true);
							
							if(!playBtn.isDisabled())	nowBtn.setDisabled(false);
							else						nowBtn.setDisabled(true);
							
						} else {
							nowBtn.setDisabled(true);
							raidNowBtnMap.put(raidId, false);
						}
					} else {
						nowBtnLabel.setText("0 / "+json2.getString("limitExp"));
						nowBtn.setDisabled(true);
						raidNowBtnMap.put(raidId, false);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}});

		tbl.addActor(arrowRight);
		tbl.addActor(arrowLeft);
		
		// When the raid's limitWave is above the cleared wave, a dim overlay with the unlock wave
		// covers the card.
		if(data > defenceLastClearWave){
			Image backImg = new Image(GameUtils.stageBackGround());
			backImg.setBounds(15, 15, 645, 215);
			tbl.addActor(backImg);
			
			Label labelOpen = new Label("WAVE "+data+" CLEAR", GameUtils.getLabelStyleNum1());
			labelOpen.setBounds(15, 15, 645, 215);
			labelOpen.setAlignment(Align.center);
			
			tbl.addActor(labelOpen);
		}
		
		
		return tbl;
	}
	
	/**
	 * Builds the defence tab: a header with the next milestone reward and its claim button, the
	 * start-wave slider with step buttons and a play button, and two option checkboxes.
	 */
	public Table defenceTbl(){
		
		Table tblDefence = new Table();
		tblDefence.center();
		
		// wave is the next milestone waiting to be claimed, and also the key into growWaveJson.
		int wave = DataManager.getInstance().getGrowWaveReward();
			
		Image scoreImg = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
		scoreImg.setBounds(75, 440, 550, 45);
		
		tblDefence.addActor(scoreImg);
		
		Image crownImg = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
		crownImg.setPosition(80, 451);
		
		tblDefence.addActor(crownImg);
		
		Label clearLabel = new Label(wave+" WAVE CLEAR", GameUtils.getLabelStyleNum2());
		clearLabel.setBounds(130, 440, 150, 45);
		clearLabel.setAlignment(Align.center);
		
		tblDefence.addActor(clearLabel);
		
		JsonValue json;
		
		// Past 120000 the 120000 entry is still read so the header has data to draw. The label
		// then reads "Finish" and the button is disabled further down.
		if(wave > 120000) {
			json = growWaveJson.get( Integer.toString(120000) );
			
		} else {
			json = growWaveJson.get( Integer.toString(wave) );
			
		}
		
		growWaveRewardImg = null;
		
		char rewardType = json.getChar("rewardType");
		char rewardType2 = json.getChar("rewardType2");
		int data = json.getInt("rewardData");
		
		if(rewardType == 'I' || rewardType == 'A') {					//아이템 상자
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("item_chest"));
			
		} else if(rewardType == 'J') {								//다이아
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
			
		} else if(rewardType == 'H') {								//영웅 소환
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("hero_chest"));
			
			
		} else if(rewardType == 'G') {								//골드
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			
		} else if(rewardType == 'S') {								//스톤
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
			
		} else if(rewardType == 'P') {								//활동력 스톤
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
			
		} else if(rewardType == 'T') {								//영지 보물 상자
			growWaveRewardImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure"));
		}
		
		growWaveRewardMsgLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		
		String msg = null;
		
		if(rewardType == 'H') {						//히어로 상자
			growWaveRewardImg.setPosition(315, 445);
			msg = GameUtils.getLocaleStr("shop.boxHero3") + " X " + data;
			
			growWaveRewardMsgLabel.setColor(Color.SKY);
			
		} else if(rewardType == 'I' || rewardType == 'A') {		//아이템 상자
			growWaveRewardImg.setPosition(315, 445);
			
			if(rewardType == 'I') {						//아이템 상자
				if(rewardType2 == 'M') {
					msg = GameUtils.getLocaleStr("item.gradeM") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
					growWaveRewardMsgLabel.setColor(0.2f, 0.35f, 1f, 1f);
				}
				else if(rewardType2 == 'R') {
					msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.PURPLE);
				}
				else if(rewardType2 == 'U') {
					msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
				}
				else if(rewardType2 == 'L') {
					msg = GameUtils.getLocaleStr("item.gradeL") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.CORAL);
				}
				else {
					msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
				}
			} else {													//장비 상자
				if(rewardType2 == 'M') {
					msg = GameUtils.getLocaleStr("item.gradeM") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
					growWaveRewardMsgLabel.setColor(0.2f, 0.35f, 1f, 1f);
				}
				else if(rewardType2 == 'R') {
					msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.PURPLE);
				}
				else if(rewardType2 == 'U') {
					msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
				}
				else {
					msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
					growWaveRewardMsgLabel.setColor(Color.PURPLE);
				}
			}
			
		} else {								//골드, 다이아, 스톤, 활동력스톤, 영지보물상자
			
			// Currency rewards show only an icon and a grouped amount, for example " X 12,000".
			growWaveRewardImg.setPosition(334, 447);
			msg = " X " + String.format(Locale.KOREA, "%,d", data);
			
			growWaveRewardMsgLabel.setColor(Color.WHITE);
			
		}
		tblDefence.addActor(growWaveRewardImg);
		
		growWaveRewardMsgLabel.setText(msg);
		growWaveRewardMsgLabel.setBounds(370, 440, 160, 45);
		growWaveRewardMsgLabel.setAlignment(Align.left);
		
		tblDefence.addActor(growWaveRewardMsgLabel);
		
		final ImageTextButton growWaveRewardBtn = new ImageTextButton(GameUtils.getLocaleStr("other.reward"), playTextStyleBtn);		//보상
		growWaveRewardBtn.setBounds(535, 440, 90, 46);
		
		
		growWaveRewardBtnSub = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
		growWaveRewardBtnSub.setPosition(70, 12);
		growWaveRewardBtn.addActor(growWaveRewardBtnSub);
		
		
		tblDefence.addActor(growWaveRewardBtn);
		
		// The button is disabled until the cleared wave reaches the milestone.
		if(wave > defenceLastClearWave) {
			growWaveRewardBtn.setDisabled(true);
		}
		
		if(wave > 120000) {			//최대값 넘었을 경우
			clearLabel.setText("Finish");
			growWaveRewardBtn.setDisabled(true);
		}
		
		// The badge mirrors the button: visible only when a claim is possible.
		if(growWaveRewardBtn.isDisabled() ) {
			growWaveRewardBtnSub.setVisible(false);
		} else {
			growWaveRewardBtnSub.setVisible(true);
		}
		
		// Claims the current milestone, grants its reward, saves the next milestone and restyles
		// the header for it.
		growWaveRewardBtn.addListener(new ChangeListener(){

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				final ImageTextButton btn = (ImageTextButton) actor;
				
				int wave = DataManager.getInstance().getGrowWaveReward();
				
				// Rechecked on tap, because the saved milestone can differ from the one the header
				// was built with.
				if(defenceLastClearWave < wave)		return;
				
				JsonValue json = growWaveJson.get( Integer.toString(wave) );
				
				char rewardType = json.getChar("rewardType");
				char rewardType2 = json.getChar("rewardType2");
				int data = json.getInt("rewardData");
				// The next milestone defaults to wave + 1000. Below 10000 the next JSON sibling's
				// key is used instead. For example, 5000 followed by "6000" gives 6000, and 12000
				// gives 13000.
				int nextWave = wave + 1000;
				
				if(wave < 10000) {
					if(json.next != null) {
						nextWave = Integer.parseInt(json.next.name);
					}
				}
				
				try {
					if(rewardType == 'I' || rewardType == 'A') {		//아이템 상자
						
						// Chest rewards are refused while the item count is at its maximum, before
						// anything is saved.
						if(DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {			//캐릭터 최대 아이템 개수
							ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
							toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3f);
							getStage().addActor(toastMessage);
							GameUtils.poolArray.add(toastMessage);
							return;
						}
						
						String itemId = "";
						
						// For I, a random item of grade L, U or R is used, and any other grade
						// gives M. For A, a coin flip picks between two fixed ids per grade. An A
						// reward with another grade leaves itemId empty.
						if(rewardType == 'I') {
							
							if(rewardType2 == 'L') {			//I - 아이템
								JsonValue json2 = DataManager.getInstance().getRandomItem(null, 'I', 'L');
								itemId = json2.name;
							}
							else if(rewardType2 == 'U') {			//I - 아이템
								JsonValue json2 = DataManager.getInstance().getRandomItem(null, 'I', 'U');
								itemId = json2.name;
							}
							else if(rewardType2 == 'R') {			//I - 아이템
								JsonValue json2 = DataManager.getInstance().getRandomItem(null, 'I', 'R');
								itemId = json2.name;
							}
							else{
								JsonValue json2 = DataManager.getInstance().getRandomItem(null, 'I', 'M');
								itemId = json2.name;
							}
							
						} else {			//A - 장비정수
							
							if(rewardType2 == 'M') {
								
								itemId = "itemA_MR";
								
								boolean isItem = MathUtils.randomBoolean();
								
								if(isItem)		itemId = "itemA_MA";
								
							} else if(rewardType2 == 'R') {
								
								itemId = "itemA_RR";
								
								boolean isItem = MathUtils.randomBoolean();
								
								if(isItem)		itemId = "itemA_RA";
								
							} else if(rewardType2 == 'U') {
								
								itemId = "itemA_UR";
								
								boolean isItem = MathUtils.randomBoolean();
								
								if(isItem)		itemId = "itemA_UA";
							}
							
						}
						
						GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemId, "");
						
						// The hero detail dialog is refreshed only if it has been loaded, and
						// errors from that refresh are ignored.
						if(mapDialog.get("heroDetailDialog") != null) {			//	로딩 될땐 null
							
							HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
							
							if(heroDetailDialog.itemMainTbl != null) {
								
								try {
									heroDetailDialog.itemAllRefresh('A');
								} catch (Exception e) {
								}
								
							}
							
							
						}
						
					} else if(rewardType == 'H') {					// H - 영웅
						
						// A random hero receives the reward amount as extra grade exp, written
						// back encrypted. The summon dialog is then shown and the hero book is
						// told to refresh.
						JsonValue hJson = DataManager.getInstance().getRandomHero('A', 'B');
						
						String heroName = hJson.name;
						
						DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='"+GameUtils.encryptHeroId.get(heroName)+"'");
						
						if(cursor.next()) {
							
							EncryptUtils.getInstance().decryptAES( cursor.getString("grade") );
							
							int heroGradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES( cursor.getString("gradeExp") )) + data;
							
							DataManager.getInstance().updateHeroUpdate("gradeExp", EncryptUtils.getInstance().encryptAES( Integer.toString(heroGradeExp) ), GameUtils.encryptHeroId.get(heroName) );
							
							ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
							itemSummonDialog.init(hJson, data, "boxHero1"); 
							itemSummonDialog.show(getStage(), null);
							itemSummonDialog.setBounds(Assets.WIDTH/2-300, 0, 600, 700);
							
							GameUtils.isHeroBookRefresh = true;
							
							HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
							if(heroBookDialog != null) {
								heroBookDialog.heroRefresh(heroName);
							}
							
						}
						
						
						
					} else if(rewardType == 'J' || rewardType == 'G' || rewardType == 'S' || rewardType == 'P' || rewardType == 'T') {				//재화
						
						// Currency rewards are shown through the shared dialog with a one-entry
						// JSON, for example { "name" : "...", "reward" : [ {"type" : "G", "reward"
						// : "500" ,"per" : 0 } ] }.
						jsonBuf.setLength(0);
						
						jsonBuf.append("{ \"name\" : \"").append(GameUtils.getLocaleStr("other.clearReward")).append("\", \"reward\" : [ ");
						jsonBuf.append("{\"type\" : \"").append(rewardType).append("\", \"reward\" : \"").append(data).append("\" ,\"per\" : 0 } ");
						jsonBuf.append(" ] }");
						
						JsonValue jsonAll = PlayDialog.this.json.parse( jsonBuf.toString() );
						
						
						showInfiniteRewardAgainDialog('C', jsonAll, 0, 0, 0);
						
					}
					
					// The next milestone is saved after any reward path above. An exception
					// anywhere in this block is swallowed without a trace, and the header keeps
					// its old state.
					DataManager.getInstance().setGrowWaveReward(nextWave);
					
					wave = nextWave;
					
					if(wave > 120000) {
						
						// Past 120000 there is nothing left to claim, so the button stays
						// disabled.
						btn.setDisabled(true);
						growWaveRewardBtnSub.setVisible(false);
						clearLabel.setText("Finish");
						
					} else {
						
						json = growWaveJson.get( Integer.toString(wave) );
						
						rewardType = json.getChar("rewardType");
						rewardType2 = json.getChar("rewardType2");
						data = json.getInt("rewardData");
						
						String msg = "";
						clearLabel.setText(wave+" WAVE CLEAR");
						
						if(rewardType == 'I' || rewardType == 'A') {					//아이템 상자
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_chest"))));
							// setBounds with explicit sizes, because swapping the drawable does
							// not resize the Image. Chests use 40 by 37 and currency icons 30 by
							// 30.
							growWaveRewardImg.setBounds(315, 445, 40, 37);
							
						} else if(rewardType == 'J') {								//다이아
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_jewel"))));
							growWaveRewardImg.setBounds(334, 447, 30, 30);
							
						} else if(rewardType == 'H') {								//영웅 소환
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("hero_chest"))));
							growWaveRewardImg.setBounds(315, 445, 40, 37);
							
						} else if(rewardType == 'G') {								//골드
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
							growWaveRewardImg.setBounds(334, 447, 30, 30);
							
						} else if(rewardType == 'S') {								//스톤
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("stone"))));
							growWaveRewardImg.setBounds(334, 447, 30, 30);
							
						} else if(rewardType == 'P') {								//활동력 스톤
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("occupyStone"))));
							growWaveRewardImg.setBounds(334, 447, 30, 30);
							
						} else if(rewardType == 'T') {								//영지 보물 상자
							
							growWaveRewardImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_treasure"))));
							growWaveRewardImg.setBounds(334, 447, 30, 30);
							
						}
						
						if(rewardType == 'H') {						//히어로 상자
							
							msg = GameUtils.getLocaleStr("shop.boxHero3") + " X " + data;
							growWaveRewardMsgLabel.setColor(Color.SKY);
							
						} else if(rewardType == 'I' || rewardType == 'A') {		//아이템 상자
							
							if(rewardType == 'I') {						//아이템 상자
								if(rewardType2 == 'M') {
									msg = GameUtils.getLocaleStr("item.gradeM") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
									growWaveRewardMsgLabel.setColor(0.2f, 0.35f, 1f, 1f);
								}
								else if(rewardType2 == 'R') {
									msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.PURPLE);
								}
								else if(rewardType2 == 'U') {
									msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
								}
								else if(rewardType2 == 'L') {
									msg = GameUtils.getLocaleStr("item.gradeL") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.CORAL);
								}
								else {
									msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t010") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
								}
							} else {													//장비 상자
								if(rewardType2 == 'M') {
									msg = GameUtils.getLocaleStr("item.gradeM") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
									growWaveRewardMsgLabel.setColor(0.2f, 0.35f, 1f, 1f);
								}
								else if(rewardType2 == 'U') {
									msg = GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.GOLDENROD);
								}
								else if(rewardType2 == 'R') {
									msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.PURPLE);
								}
								else {
									msg = GameUtils.getLocaleStr("item.gradeR") + " " + GameUtils.getLocaleStr("label.t009") + " X " + data;
									growWaveRewardMsgLabel.setColor(Color.PURPLE);
								}
							}
							
						} else {								//골드, 다이아, 스톤, 활동력스톤, 영지보물상자
							
							msg = " X " + String.format(Locale.KOREA, "%,d", data);
							
							growWaveRewardMsgLabel.setColor(Color.WHITE);
							 
						}
						
						
						growWaveRewardMsgLabel.setText(msg);
						
						// If the next milestone is beyond the cleared wave, the button and badge
						// switch off until more waves are cleared.
						if(wave > defenceLastClearWave) {
							btn.setDisabled(true);
							
							growWaveRewardBtnSub.setVisible(false);
						}
						
					}
					
				} catch (Exception e) {
				}
				
			}});
		
		Image wavetitle = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_board_short"));
		wavetitle.setWidth(150);
		wavetitle.setHeight(70);
		
		Label labelWaveTitle = new Label("WAVE", GameUtils.getLabelStyleNum1());
		labelWaveTitle.setAlignment(Align.center);
		labelWaveTitle.setWidth(150);
		labelWaveTitle.setHeight(70);
		
		Table tblWaveList = new Table();
		tblWaveList.align(Align.center);
		tblWaveList.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2"))));
		
		tblDefence.add(tblWaveList).width(560).height(330).padTop(25);
		
		
		// The slider reaches one wave past the cleared one, so the next uncleared wave can be
		// played, unless the cleared wave is already at DEVENCE_WAVE_MAX.
		int lastWave = defenceLastClearWave;
		
		if(lastWave < GameUtils.DEVENCE_WAVE_MAX)	lastWave++;
		
		
		ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_gray")));	
		style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("btn_green")));
		style.checked = style.down;
		style.font = Assets.manager.get(Assets.font_08, BitmapFont.class);

		ImageTextButton sliderBtn1 = new ImageTextButton("+1", style);
		ImageTextButton sliderBtn2 = new ImageTextButton("+10", style);
		ImageTextButton sliderBtn3 = new ImageTextButton("+100", style);
		
		// Step-size group with exactly one checked. Adding to a group that needs one checked
		// button checks the first one added, so +1 is the default.
		final ButtonGroup moveBtn = new ButtonGroup();
		moveBtn.setMinCheckCount(1);
		moveBtn.setMaxCheckCount(1);
		moveBtn.add(sliderBtn1);
		moveBtn.add(sliderBtn2);
		moveBtn.add(sliderBtn3);
		
		sliderBtn1.setBounds(376, 250, 52, 40);
		tblWaveList.addActor(sliderBtn1);
		
		sliderBtn2.setBounds(431, 250, 52, 40);
		tblWaveList.addActor(sliderBtn2);
		
		sliderBtn3.setBounds(486, 250, 52, 40);
		tblWaveList.addActor(sliderBtn3);
		
		Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
		sliderStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Volume_control_Bar")));
		sliderStyle.knob = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("skull_s")));
		
		// Whole-wave steps from 1 to lastWave, starting at the highest playable wave.
		waveSlider = new Slider(1, lastWave, 1, false, sliderStyle);
		waveSlider.setValue(lastWave);
		
		final Label waveLabel = new Label(Integer.toString(1), GameUtils.getLabelStyleNum1());
		waveLabel.setAlignment(Align.center);
		waveLabel.setText("WAVE " + lastWave);
		
		waveSlider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				waveLabel.setText("WAVE " + Integer.toString( (int)waveSlider.getValue() ) );
			}
		});
		
		TextureRegionDrawable tdRight = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_right")));

		ImageButton moveToEnd = new ImageButton(tdRight);
		// Checked index 0, 1 or 2 gives a step of 1, 10 or 100, clamped at the maximum. At 95 with
		// a maximum of 101, a +10 step lands on 101.
		moveToEnd.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				int checkCnt = moveBtn.getCheckedIndex();
				
				int num = 1;
				
				if(checkCnt == 1) {
					num = 10;
				} else if(moveBtn.getCheckedIndex() == 2) {
					num = 100;
				}

				int levels = (int) waveSlider.getValue();
				levels += num;
				
				if((int)waveSlider.getMaxValue() < levels) {
					waveSlider.setValue(waveSlider.getMaxValue());
					waveLabel.setText( "WAVE " + Integer.toString( (int)waveSlider.getMaxValue() ) );
				} else {
					waveSlider.setValue(levels);
					waveLabel.setText( "WAVE " + Integer.toString(levels));
				}
				
			}});
		
		TextureRegionDrawable tdLeft = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_left")));

		Image moveToPre = new Image(tdLeft);
		// The same step sizes downward, clamped at wave 1.
		moveToPre.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				int num = 1;
				
				if(moveBtn.getCheckedIndex() == 1) {
					num = 10;
				} else if(moveBtn.getCheckedIndex() == 2) {
					num = 100;
				}
				
				int levels = (int) waveSlider.getValue();
				levels -= num;
					
				if(levels < 1) {
					waveSlider.setValue(1);
					waveLabel.setText("WAVE 1");
				} else {
					waveSlider.setValue(levels);
					waveLabel.setText("WAVE " + Integer.toString(levels));
				}
				
			}});
		
		
		tblWaveList.add(moveToPre).padRight(10).padTop(30);
		
		tblWaveList.add(waveSlider).padRight(10).width(300).padTop(30);
		tblWaveList.add(moveToEnd).padTop(30);
		
		tblWaveList.row();
		tblWaveList.add(waveLabel).colspan(3).center().padTop(20);
		
		tblWaveList.row();
		ImageTextButton defenceBtn = new ImageTextButton(GameUtils.getLocale().get("other.play") ,playTextStyleBtn);
		tblWaveList.add(defenceBtn).colspan(3).center().padTop(25).width(120).height(55);
		
		defenceBtn.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				// The defence screen starts at the wave currently on the slider.
				gdxGame.setScreen(new DefenceScreen(gdxGame, (int) waveSlider.getValue() ) );
				
			}});
		
		wavetitle.setPosition(270, 372);
		labelWaveTitle.setPosition(270, 369.2f);
		
		tblDefence.addActor(wavetitle);
		tblDefence.addActor(labelWaveTitle);
		
		CheckBox.CheckBoxStyle cStyle = new CheckBox.CheckBoxStyle();
		cStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box")));
		cStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box_down")));
		cStyle.checked = cStyle.down;
		cStyle.font = Assets.defaultFont;
		
		CheckBox checkBox = new CheckBox("", cStyle);
		// Each checkbox mirrors a stored option and saves it on every change.
		checkBox.setChecked( DataManager.getInstance().getOption("defence1") );
		checkBox.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				SoundManager.getInstance().playSoundUiClick();
				
				CheckBox box = (CheckBox)actor;
				DataManager.getInstance().setOption("defence1", box.isChecked());	
				
			}
		});
		checkBox.setBounds(80, 52, 35, 35);
		
		Label checkLabel = new Label(GameUtils.getLocaleStr("label.t017"), GameUtils.getLabelStyleDefaultTextKo());
		checkLabel.setBounds(130, 50, 400, 35);
		
		tblDefence.addActor(checkBox);
		tblDefence.addActor(checkLabel);
		
		CheckBox checkBox2 = new CheckBox("", cStyle);
		checkBox2.setChecked( DataManager.getInstance().getOption("defence2") );
		checkBox2.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				SoundManager.getInstance().playSoundUiClick();
				
				CheckBox box = (CheckBox)actor;
				DataManager.getInstance().setOption("defence2", box.isChecked());	
				
			}
		});
		checkBox2.setBounds(80, 10, 35, 35);
		
		Label checkLabel2 = new Label(GameUtils.getLocaleStr("label.t033"), GameUtils.getLabelStyleDefaultTextKo());
		checkLabel2.setBounds(130, 8, 400, 35);
		
		tblDefence.addActor(checkBox2);
		tblDefence.addActor(checkLabel2);
		
		return tblDefence;
	}
	
	/**
	 * Selects a wave on the slider and switches to the defence tab. Waves at or below 0 and above
	 * the slider maximum are ignored.
	 */
	public void defenceWaveSelect(int wave) {
		if(wave <= 0)							return;
		if(wave > waveSlider.getMaxValue())		return;
		if(waveSlider == null)					return;
		
		waveSlider.setValue(wave);
		
		if(!tab1.isChecked())	tab1.setChecked(true);
		
	}
	
	/**
	 * Refreshes the purchase panel and resets isBossFirst. Without a stored server time, the
	 * clocks are zeroed and the defence tab is forced, because raid and infinite timing depend on
	 * it.
	 */
	@Override
	public Dialog show(Stage stage, Action action) {
		
		if(touchItemBuy != null) {
			touchItemBuy.refresh();
		}
		
		isBossFirst = false;
		
		Dialog resultDialog = null;
		
		
		if(GameUtils.serverTime == null) {
			
			checkServerTime = 0;
			serverTime = 0;
			
	    	resultDialog = super.show(stage, action);
	    	
	    	if(!tab1.isChecked())	tab1.setChecked(true);
	    	
		} else {
		
			try {
				
				// The stored server time is decrypted only when isServerTimeCheck() passes.
				// Otherwise checkServerTime keeps its earlier value.
				if(GameUtils.isServerTimeCheck())	checkServerTime = Long.parseLong( EncryptUtils.getInstance().decryptAES(GameUtils.serverTime) );
				
				resultDialog = super.show(stage, action);
				
				// With a known time the running estimate is loaded and the daily infinite reset is
				// checked. Without one, draw() stays idle and the defence tab is forced.
				if(checkServerTime > 0) {
					serverTimeRefresh();
					changeInfinite();
					
				} else {
					serverTime = 0;
					
					if(!tab1.isChecked())	tab1.setChecked(true);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Zero makes the first draw() tick immediately instead of after a second.
			checkTime = 0;
			
		}
		
    	return resultDialog;
	}
	
	/**
	 * Loads the running server-time estimate only when a checked server time exists.
	 */
	public void serverTimeRefresh() throws Exception {
		if(checkServerTime <= 0)	return;
		
		serverTime = GameUtils.getRealServerTime();
	}
	
	/**
	 * Starts the infinite period from today's date if none is stored. When a full cycle has passed
	 * since it began, the time is re-fetched from the network before play counts are reset, so a
	 * wrong local estimate does not trigger a reset.
	 */
	public void changeInfinite() throws Exception {
		
		if(serverTime <= 0 ||  checkServerTime <= 0)	return;
		
		infiniteTime = DataManager.getInstance().getInfiniteTime();
		
		if(infiniteTime <= 0) {
			
			// The server time is converted with "yyyy-MM-dd" to the start of its day, so periods
			// begin on a date boundary.
			infiniteTime = GameUtils.getServerTimeConvert(serverTime, "yyyy-MM-dd");
			
			if( !GameUtils.isServerTimeCheck(infiniteTime) )	return;
			
			DataManager.getInstance().setInfiniteTime(infiniteTime);
		}
				
		// With infiniteTime at a day's start and serverTime 25 hours later, 90000 ≥ 86400 seconds,
		// so a reset is attempted.
		if( ((serverTime - infiniteTime) / 1000) >= infiniteCycle) {
			
			if(GameUtils.commonHelper.isNetwork()) {
			
				new Thread(new Runnable(){
					
					@Override
					public void run() {		
						
						try {
							final String _serverTimeStr = GameUtils.commonHelper.getCurrentTime();
								
					        Gdx.app.postRunnable(new Runnable()
					        {
					            @Override
					            public void run()
					            {
									if(GameUtils.progressBarDialog != null)		GameUtils.progressBarDialog.endMsg();
									if(_serverTimeStr != null) {
											
										GameUtils.setServerTime(_serverTimeStr);
											
										try {

											long servertime = Long.parseLong( _serverTimeStr );
											
											// The fetched time must pass isServerTimeCheck before
											// it replaces serverTime and checkServerTime.
											if( !GameUtils.isServerTimeCheck(servertime) )	return;
											
											serverTime = Long.parseLong( EncryptUtils.getInstance().decryptAES(GameUtils.serverTime) );
											checkServerTime = servertime;
											
											// The cycle is rechecked against the fetched time. If
											// a day has passed, setInfiniteRefresh starts a new
											// period from today's date, and the play label and
											// instant-reward button are updated.
											if( ((servertime - DataManager.getInstance().getInfiniteTime()) / 1000) >= infiniteCycle) {
												infiniteTime =  GameUtils.getServerTimeConvert(serverTime, "yyyy-MM-dd");
												
												DataManager.getInstance().setInfiniteRefresh(infiniteTime);
												
												InfiniteCntLabel.setText("( "+DataManager.getInstance().getInfiniteCnt()+" / 8 )");
												
												rewardAgain.setDisabled(false);
												
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
											
									} 
									
									
					            }
					        }); 
					        
						} catch (Exception e) {
							e.printStackTrace();
						}
			        
						}}).start();
				
			} else {
				
				// Without a network no reset happens, and the countdown stays at "00:00:00".
				ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
				toastMessage.init(GameUtils.getLocale().get("error.connection"));
				getStage().addActor(toastMessage);
				if(GameUtils.poolArray != null)	GameUtils.poolArray.add(toastMessage);
			}
		}
	}
	
	/**
	 * Reuses one lazily built reward dialog. Each call re-inits it with the caller's type: 'I'
	 * infinite reward, 'R' raid instant finish, 'C' milestone currency. It is then shown centred
	 * at 500 by 340.
	 */
	public void showInfiniteRewardAgainDialog(char callType, JsonValue json, int gold, int stone, int level){
		
		if(infiniteRewardAgainDialog == null) {
			Window.WindowStyle style = new Window.WindowStyle();
			style.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
			style.stageBackground = GameUtils.stageBackGround();
			
			infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", style, mapDialog);
		}
		
		infiniteRewardAgainDialog.init(callType, json, gold, stone, level);
		infiniteRewardAgainDialog.show(getStage(), null);
		infiniteRewardAgainDialog.setBounds(Assets.WIDTH/2-250, Assets.HEIGHT/2-170, 500, 340);

	}
	
	/**
	 * Once server time is known, each frame checks whether a wall-clock second has passed. Each
	 * tick adds exactly 1000 ms to serverTime, however long the gap was, then updates raid
	 * cooldowns and the infinite countdown. Badges are updated every frame.
	 */
	@Override
	public void draw(Batch batch, float alpha) {
		
		super.draw(batch, alpha);
		
		if( checkServerTime <= 0 || serverTime <= 0 )	return;
		
		if(System.currentTimeMillis() - checkTime > TimeUnit.SECONDS.toMillis(1)) {
			
			checkTime = System.currentTimeMillis();
			
			serverTime += 1000;		
			
			// implausibly small server time: drop it and close
			if(serverTime <= 500000000L) {
				
				// Clearing GameUtils.serverTime makes the next show() take the no-server-time
				// path.
				GameUtils.serverTime = null;
				hide(null);
				return;
			}
			
			if(scrollPaneRaid != null) {
				
				boolean isActive = false;
				
				// Only unlocked raids are in raidCycleMap, so locked cards are never enabled here.
				Set<ImageButton> buttonSet = raidCycleMap.keySet();
				
				for(ImageButton imageButton : buttonSet) {
					
					int cycle = raidCycleMap.get(imageButton);
					
					String name = imageButton.getName();
					
					// Recovers the raid id from the "btn_" name given in raidTbl().
					String raidId = name.replace("btn_", "");
					
					long clearTime = raidClearMap.get(raidId);
					
					long time = (serverTime - clearTime) / 1000;
					
					// Cooldown over: play is enabled, the instant-finish button follows
					// raidNowBtnMap, and the timer is swapped for the play label. isActive marks
					// at least one raid as ready for the tab badge.
					if(time > cycle) {
						
						imageButton.setDisabled(false);
						
						ImageButton nowBtn = (ImageButton) scrollPaneRaid.findActor("nowPlayBtn_" + raidId);
						
						if(nowBtn != null) {
							if(raidNowBtnMap.get(raidId) != null) {
								if(raidNowBtnMap.get(raidId)) {
									nowBtn.setDisabled(false);
								} else {
									nowBtn.setDisabled(true);
								}
								
							}
						}
						
						Label timeLabel = (Label)imageButton.findActor("timeLabel_" + raidId);
						Label playLabel = (Label)imageButton.findActor("playLabel_" + raidId);
						Image timeImg = (Image)imageButton.findActor("timeImg_" + raidId);
						
						if(timeLabel != null && playLabel != null && timeImg != null) {
							timeLabel.setVisible(false);
							playLabel.setVisible(true);
							timeImg.setVisible(false);
							
							isActive = true;
							
						} else {
							// If the timer widgets are missing, the play button is disabled again
							// rather than left enabled.
							imageButton.setDisabled(true);
						}
						
						
					} else {
						
						// Still cooling down, so both buttons are disabled every tick. This
						// overrides any state the level arrows set.
						imageButton.setDisabled(true);		//즉시 완료   , 도전 비활성화
						
						ImageButton nowBtn = (ImageButton) scrollPaneRaid.findActor("nowPlayBtn_" + raidId);
						
						if(nowBtn != null)	nowBtn.setDisabled(true);
						
						Label timeLabel = (Label)imageButton.findActor("timeLabel_" + raidId);
						Label playLabel = (Label)imageButton.findActor("playLabel_" + raidId);
						Image timeImg = (Image)imageButton.findActor("timeImg_" + raidId);
						
						if(timeLabel != null && playLabel != null && timeImg != null) {
							timeLabel.setVisible(true);
							playLabel.setVisible(false);
							timeImg.setVisible(true);
							
							// Remaining seconds as mm:ss, with minutes not wrapped into hours. 45
							// gives "00:45", and 3725 gives m = 62 and s = 5, which is "62:05".
							int sec = (int) (cycle - time); 
							String str = "";
							
							if(sec < 60)	str = "00:" + (sec < 10 ? "0"+sec : sec);
							else{
								int m = sec / 60;
								int s = sec % 60;
								
								str = (m < 10 ? "0"+m : m) + ":" + (s < 10 ? "0"+s : s);
							}
							
							timeLabel.setText(str);
						}
					}
					
				}
				
				isRaidActive = isActive;
				
			}
			
			if(tblInfinite != null) {
				
				if(infiniteTime > 0) {
					
					// Elapsed seconds of the current infinite period.
					long cnt = (serverTime - infiniteTime) / 1000;
					
					// Once a full day has passed, the label stays at zero and changeInfinite()
					// runs once through the isChange latch. The early return also skips the badge
					// updates for this tick.
					if( cnt > (60 * 60 * 24) ) {
						infiniteTimeLabel.setText("00:00:00");
						
						if(!isChange) {
							isChange = true;
							
				    		//	리프레시 체크
							try {
								changeInfinite();
							} catch (Exception e) {
								e.printStackTrace();
							}
				    	}
						
						return ;
					}
					
					// Remaining seconds split into HH:MM:SS. 3600 elapsed leaves 82800, shown as
					// "23:00:00".
					cnt = (60 * 60 * 24) - cnt;
					
					long hour = cnt / 3600;
					long hourRemain = cnt % 3600;
					
					long min = hourRemain / 60;
					long sec = hourRemain % 60;
					
					String hourStr = Long.toString(hour);
					String minStr = Long.toString(min);
					String secStr = Long.toString(sec);
					
					String str = ( hour < 10 ? "0"+hour : hourStr )+":"+( min < 10 ? "0"+min : minStr )+":"+ ( sec < 10 ? "0"+sec : secStr ) ;
					
					infiniteTimeLabel.setText(str);
				}
				
			}
			
		}
		
		// Visibility is set only when it differs, mirroring isRaidActive from the last tick.
		if(isRaidActive) {
			if(!activeImg1.isVisible()) {
				activeImg1.setVisible(true);
			}
			
		} else {
			if(activeImg1.isVisible()) {
				activeImg1.setVisible(false);
			}
		}
		
		// The infinite badge shows while plays remain and the cleared wave is above 60, the same
		// wave that unlocks the tab's round board.
		if(DataManager.getInstance().getInfiniteCnt() > 0 && defenceLastClearWave > 60) {
			if(!activeImg2.isVisible()) {
				activeImg2.setVisible(true);
			}
			
		} else {
			if(activeImg2.isVisible()) {
				activeImg2.setVisible(false);
			}
		}
		
	}
	
}

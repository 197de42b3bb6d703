/*
 * Runs one defence play session on a fixed-size stage stretched to the screen. It loads the called
 * heroes from the database into actors and places them. It builds the HUD: castle HP, MP and wave
 * bars, pause button, currency frames, quest panel, buff icons and skill buttons. It also turns
 * touches into tower range display, touch-skill triggers and manual hero targeting. Calls must run
 * in order: the constructor, then playInit(playMode) to reset the static GameUtils play counters
 * and create the groups and heroes, then playStageOrder to add every layer in draw order. render
 * only advances timers and the camera. The argument-free touchDown, touchDragged and touchUp carry
 * the gameplay input, while the InputProcessor overrides return false.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Sort;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.dialog.PauseDialog;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.TouchSkill;
import com.zalnerex.dh.game.defence.effect.other.QuickQuestActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorComparator;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.manager.PlayerSkillManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.TreasureInfoActor;
import com.zalnerex.dh.game.defence.manager.bar.CastleHpBar;
import com.zalnerex.dh.game.defence.manager.bar.CastleMpBar;
import com.zalnerex.dh.game.defence.manager.bar.CastleWaveBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;

/**
 * Registered ahead of the stage in show()'s multiplexer, but every InputProcessor callback returns
 * false, so each event still reaches the stage. touchUp and keyUp also clear isBackPressed.
 */
public class ScreenAdapter implements Screen, InputProcessor {
	public GdxGame gdxGame;

	OrthographicCamera camera;
	Stage stage;
	/**
	 * Only switches on the fps() overlay.
	 */
	boolean isDev = false;
	boolean isEvent = true;
	/**
	 * Reset to false by every keyUp and touchUp callback.
	 */
	public boolean isBackPressed = false;

	/**
	 * Single-character mode code, compared against 'E', 'B', 'D', 'K', 'I' and 'R' to choose which
	 * heroes, buffs, controls and music appear.
	 */
	char playMode = 'L';

	/**
	 * Epoch milliseconds taken in playInit and copied into GameUtils.playStartTime.
	 */
	public long playStartTime = 0;
	/**
	 * Camera rest position recorded after centring; render puts the camera back here every frame
	 * before the shake update runs.
	 */
	public float cmeraBaseX, cmeraBaseY;

	PauseDialog pauseDialog;

	//--------------------------- playScreen ---------------------------
	public float shuffleTime = 0;
	/**
	 * Same instance as GameUtils.monsterActorPoolArr, handed to each hero, the skill manager and
	 * touch skills so all of them see one monster list.
	 */
	Array<MonsterActor> monsterActorPoolArr;
	Pool<BaseMonster> monsterPool;
	/**
	 * Heroes that completed setup in playInit, rebuilt as a new array on each call.
	 */
	Array<HeroActor> playerArray;

	/**
	 * Used by towerRander to re-sort stageGroup's children, which sets their draw order.
	 */
	ActorComparator actorComparator;
	DefenceWaveManager defenceWaveManager;
	QuickQuestActor quickQuestActor;
	ImageButton pauseImg, questBtn;

	/**
	 * Both groups are passed to GameUtils.getHeroActor; playStageOrder adds rootGroup first, so it
	 * draws beneath stageGroup.
	 */
	Group stageGroup, rootGroup;

	/**
	 * Heroes of heroType 'T'; touchDown hit-tests these before any hero selection.
	 */
	Array<HeroActor> towerArray = new Array<>();

	ShapeRenderer towerRenderer;
	/**
	 * Reused point that holds the latest touch in stage coordinates; it is also given to
	 * TouchSkill.init as its touch position.
	 */
	Vector2 stageTouch;

    /**
     * Tower pressed on touchDown; towerRander draws its range while this is set, and touchUp
     * clears it.
     */
    HeroActor targetTower;
	/**
	 * Set only when touchDown gets past every UI, tower and touch-skill check; touchDragged
	 * ignores drags without it, and touchUp requires it before a hero can be targeted.
	 */
	boolean isTouchDragged = false;
	/**
	 * Compared against 0.5 s in touchDragged and 1.5 s in touchUp, and reset to 0 on touchUp.
	 */
	float touchDownTime = 0;
	/**
	 * Accumulates frame time so the daily play time is written to storage once per 3 seconds
	 * instead of every frame.
	 */
	private float dailyPlayTimeCheck = 0;

	/**
	 * Created and added only in 'D' mode.
	 */
	Group stageDialog;

	CastleWaveBar castleWaveBar;
	PlayerSkillManager playerSkillManager;

	/**
	 * Drag image for a hero skill, shown on a valid skill-button press and hidden on the next
	 * touchUp.
	 */
	Image touchSkillImg;
	/**
	 * True once any touch box has a count above 0; it decides whether skillTbl is added and raises
	 * the speed-buff button in 'I' mode.
	 */
	boolean isTouchBoxSkill = false;
	/**
	 * skillTbl stays null outside modes 'I' and 'B', which the null check in touchDown relies on.
	 */
	Table skillTbl = null, buffTbl, buffMsgTbl;
	Image treasureIcon;
	public Label treasureCnt;
	/**
	 * Horizontal slide distance of the quest panel; commonTopMenu sets it to 260 for Korean and
	 * 280 otherwise.
	 */
	int quickMoveX = 260;
	public boolean isSkillTouch = false;

	/**
	 * targetHero is the hero under manual control, if any. touchDownHeroActor is the hero hit by
	 * the latest touchDown, and setTargetHero compares the two.
	 */
	HeroActor targetHero, touchDownHeroActor;
	Image targetImg;
	/**
	 * Portrait box for the manual target; tapping it hands the hero back to automatic control.
	 */
	Table targetPanel;

	//--------------------------- playScreen ---------------------------

	public ScreenAdapter(GdxGame gdxGame) {
		this.gdxGame = gdxGame;
		this.camera = new OrthographicCamera();
		this.camera.setToOrtho(false, Assets.WIDTH, Assets.HEIGHT);
		this.camera.position.set(Assets.WIDTH / 2, Assets.HEIGHT / 2, 0);
		// The StretchViewport scales the fixed Assets.WIDTH by Assets.HEIGHT world to any screen
		// size, so every bound and position below is in those virtual units.
		this.stage = new Stage(new StretchViewport(Assets.WIDTH, Assets.HEIGHT));
		this.cmeraBaseX = camera.position.x;
		this.cmeraBaseY = camera.position.y;

		// Cleared so a flag left from an earlier screen does not block touchDown and touchDragged
		// from the start.
		GameUtils.isNextWave = false;
		ShakeScreen.getInstance().init();
	}

	public void commonScreenRefresh() {
		TextManager.getInstance().refreshAll();
	}

	/**
	 * Releases everything pooled in a previous play: each ActorPool entry is freed, detached from
	 * its parent and dropped, the two effect groups are cleared, and every monster actor is freed
	 * back to Pools.
	 */
	public void poolInit() {
		if(GameUtils.poolArray != null) {
			ActorPool pool;
			// Walks backwards so removeIndex does not shift entries that have not been visited
			// yet.
			for(int index = GameUtils.poolArray.size; --index >= 0;) {
				pool = (ActorPool) GameUtils.poolArray.get(index);
				Pools.free(pool);
				if(pool instanceof Actor) ((Actor)pool).remove();
				GameUtils.poolArray.removeIndex(index);
			}
		}
		if(GameUtils.effectStage != null) GameUtils.effectStage.clear();
		if(GameUtils.monsterEffect != null) GameUtils.monsterEffect.clear();
		if(GameUtils.monsterActorPoolArr != null) {
			for(int index = GameUtils.monsterActorPoolArr.size; --index >= 0;) {
				Pools.free(GameUtils.monsterActorPoolArr.get(index));
				GameUtils.monsterActorPoolArr.removeIndex(index);
			}
		}
	}

	/**
	 * playInit resets the per-play counters, reuses or creates the hit and treasure maps, builds a
	 * hero actor for each called hero row, restores the target saved for this mode and builds the
	 * HUD. playStageOrder depends on the groups created here.
	 */
	@SuppressWarnings("rawtypes")
	public void playInit(char playMode) {

		// 게임시작시간
		playStartTime = TimeUtils.millis();

		// 플레이 관련 초기화
		GameUtils.playStartTime = playStartTime;
		GameUtils.playTime = 0;
		GameUtils.playEndTime = 0;
		GameUtils.playGold = 0;
		GameUtils.playStone = 0;
		GameUtils.playJewel = 0;
		GameUtils.playDwarf = 0;
		GameUtils.playScore = 0;
		GameUtils.groupMonsterDie = 0;
		GameUtils.monsterDieCnt = 0;
		GameUtils.playEventItem = 0;
		GameUtils.isBuffSpeed = false;
		GameUtils.isIdle = false;

		//게임 시작시 몬스터 HIT Map, Treasre Map 초기화

		if(GameUtils.monsterHitInfo == null) {
			// A map left from an earlier play is cleared instead of replaced.
			GameUtils.monsterHitInfo = new HashMap<>();
		}else {
			GameUtils.monsterHitInfo.clear();
		}

		if(GameUtils.monsterTreasureInfo == null) {
			GameUtils.monsterTreasureInfo = new HashMap<>();
		}else {
			GameUtils.monsterTreasureInfo.clear();
		}

		GameUtils.playResultWave = 0;
		GameUtils.playResultClear = 0;
		GameUtils.playResultFail = 0;

		// Created here, so the touch methods and targetRotation need playInit to have run first.
		stageTouch = new Vector2();
		this.playMode = playMode;

		// Runs before monsterActorPoolArr is re-read, so the shared array starts empty for this
		// play.
		poolInit();

		// Created once and then kept in GameUtils across plays; only its contents are freed by
		// poolInit.
		if(GameUtils.monsterActorPoolArr == null) GameUtils.monsterActorPoolArr = new Array<MonsterActor>(); 
		monsterActorPoolArr = GameUtils.monsterActorPoolArr;
		playerArray = new Array<>();

		stageGroup = new Group();
		rootGroup = new Group();

		actorComparator = new ActorComparator();

		HeroActor ha;

		// The isCall column is compared against an encrypted value, so the literal is encrypted
		// the same way before it goes into the condition.
		EncryptUtils encrypUtils = EncryptUtils.getInstance();

		try {

			// Name of the placement column; when it is null no placement filter or ordering is
			// added.
			String batch = DataManager.getInstance().getBatch();
			DatabaseCursor cursor;
			HashMap<String, String> where = new HashMap<>();

			where.put("isCall", "= '"+encrypUtils.encryptAES("Y")+"'");
			// Only rows whose placement column is not empty are selected.
			if(batch != null) where.put(batch, "!= '' ");

			String orderBy = "";
			// Heroes are read in ascending placement order.
			if(batch != null) orderBy = " order by " + batch + " asc";

			int lastWave = DataManager.getInstance().getDefenceLastClearWave();

			cursor = DataManager.getInstance().getHeroInfo(null, where, orderBy);

			String heroId, pos, monsterKill;

			// The inner try isolates each row, so one bad row is logged and skipped while the rest
			// still load.
			while(cursor.next()) {
				try {

				// Stored ids are mapped back to plain hero ids through the GameUtils.decryptHeroId
				// lookup.
				heroId = GameUtils.decryptHeroId.get(cursor.getString("id"));
				// When batch is null, getString is given a null column name and parseInt below has
				// no placement to read; any exception that results is caught for that hero and
				// the loop moves on to the next one.
				pos = cursor.getString(batch); // 배치위치

				ha = GameUtils.getHeroActor(heroId, playerArray, stageGroup, rootGroup);

				// In 'E' mode, heroes of type 'T' or 'B' are built but then skipped: they go into
				// neither playerArray nor towerArray.
				if(playMode == 'E' && (ha.heroType == 'T' || ha.heroType == 'B')) continue;

				// Towers are recorded here, before the position parse and level check that follow.
				if(ha.heroType == 'T') towerArray.add(ha);

				// The stored placement is parsed to a slot number and converted to x and y for
				// this mode; a non-numeric value throws and the row is skipped.
				float[] heroPos = GameUtils.SetHeroPosition(Integer.parseInt(pos), false, playMode);

				ha.setPlayMode(playMode);
				ha.initHeroInfo(heroId, cursor);

				ha.initHeroSkillPool();

				// These two hero ids use fixed coordinates and ignore their placement slot: tesla0
				// goes to (180, -55) and tesla3 to (190, -55).
				if(heroId.equals("tesla0")) {
					ha.init(180f, -55f, heroId, monsterActorPoolArr);
				}else if(heroId.equals("tesla3")) {
					ha.init(190f, -55f, heroId, monsterActorPoolArr);
				}else {
					ha.init(heroPos[0], heroPos[1], heroId, monsterActorPoolArr);
				}

				// Applied only while the last cleared wave is 800 or below. For example, lastWave
				// 500 with reinforce 15 wipes the hero data, switches to MainScreen and stops
				// reading rows. That hero is never added to playerArray, though the rest of
				// playInit still runs.
				if(lastWave <= 800) {

					int evolve = Integer.parseInt(ha.evolve);
					int reinforce = Integer.parseInt(ha.reinforce);

					// 진행 웨이브에 비해 전직/강화 레벨이 너무 높으면 영웅 데이터 초기화
					if(evolve >= 6 || reinforce >= 15) {
						DataManager.getInstance().initHero();
						gdxGame.setScreen(new MainScreen(this.gdxGame, playMode));
						break;
					}

				}

				// Reached only by heroes that passed every step above.
				playerArray.add(ha);

				// Quest MonsterKill Data 체크
				monsterKill = cursor.getString("monsterKill");
				// Seeds the quest system with the kill count stored for this hero.
				QuestManager.getInstance().heroMonsterKillInit(heroId, monsterKill);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		towerRenderer = new ShapeRenderer();

		targetImg = new Image();
		targetPanel = new Table();
		targetPanel.setName("targetPanel");
		targetPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("BackBTN_Square_Small_Pressed"))); 
		targetPanel.setBounds(323,653,65f,65f);
		targetPanel.addActor(targetImg);
		targetImg.setBounds(0, 0, 65f, 65f);
		targetPanel.setVisible(false);
		// Tapping the visible panel gives the target hero back to automatic control and clears the
		// target saved for this mode. The listener returns false, so it does not go on to track
		// the touch as a click.
		targetPanel.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(targetPanel.isVisible()) {
					targetPanel.setVisible(false);
					if(targetHero != null) {
						targetHero.isAuto = true;
						targetHero.isTouchMove = false;
						DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
					}
				}
				return false;
			}
		});
		stage.addActor(targetPanel);

		// Name of the hero that was manually targeted last time in this mode, or empty.
		String targetLastData = DataManager.getInstance().getTargetLastData(String.valueOf(playMode));

		if(playerArray != null) {
			// Each hero is added to stageGroup and starts with a hit count of 0 under its name. A
			// hero whose name matches the saved target becomes the manual target, with auto off,
			// and its portrait is shown.
			for(int index = playerArray.size; --index >= 0;) {
				ha = playerArray.get(index);
				stageGroup.addActor(ha);

				if(GameUtils.monsterHitInfo != null)
					GameUtils.monsterHitInfo.put(ha.getName(), 0l);

				if(targetLastData != null) {
					if(targetLastData.equals(ha.getName())) {
						if(targetImg != null) {
							targetImg.setDrawable(ha.textureView());
							targetImg.setName("targetImg_"+ha.getName());
						}
						targetPanel.setVisible(true);
						targetHero = ha;
						targetHero.isAuto = false;
						targetHero.isTouchMove = false;
						touchDownHeroActor = targetHero;
					}
				}
			}
		}
		// No hero matched the saved name, so the stored value is reset to empty.
		if(targetHero == null) 
			DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");

		commonGamePlayUI(); // 화면 공통 체력바, 마나바, 웨이브바, 일시정지
		commonTopMenu(); // 퀘스트 버튼, 제화
	}

	/**
	 * Builds the stage layers; the stage draws children in insertion order, so later additions
	 * appear on top. Game groups come first, then buffs, treasure info, skills, monster effects,
	 * subclass layers, effect stage and, in 'D' mode, the dialog group. Must follow playInit, and
	 * outside 'B' mode defenceWaveManager must already be set, because playBuff reads it.
	 */
	public void playStageOrder() {
		stage.addActor(rootGroup);
		stage.addActor(stageGroup);

		if(playMode != 'B') playBuff();

		// Hidden until the treasure icon is held down.
		TreasureInfoActor tActor = new TreasureInfoActor(65f, 0.5f);
		tActor.setVisible(false);

		treasureIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure")); 
		treasureIcon.setPosition(15, 10);
		stage.addActor(treasureIcon);
		// Press and hold shows the treasure info, and release hides it. touchDown returns true so
		// that this listener also receives the matching touchUp.
		treasureIcon.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				tActor.setVisible(true);
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				tActor.setVisible(false);
			}
		});

		// Public so other code can update the count shown after "X ".
		treasureCnt = new Label("X "+GameUtils.getMonsterTreasureCnt(), GameUtils.getLabelStyleNum1());
		treasureCnt.setName("treasureCnt");
		treasureCnt.setPosition(65f, 15f);
		stage.addActor(treasureCnt);

		// Added after the icon and its count so the info panel draws over them.
		stage.addActor(tActor);

		showPlayerSkill();

		if(GameUtils.monsterEffect != null) stage.addActor(GameUtils.monsterEffect);

		// Subclass layers go here, above monster effects and below the effect stage.
		playStateOrderAdd1(); // 각 스테이지별 해야하는 작업 서브클라스에서 구현

		if(GameUtils.effectStage != null) stage.addActor(GameUtils.effectStage);

		if(playMode == 'D') {
			if(stageDialog == null) stageDialog = new Group();
			stage.addActor(stageDialog);
		}
	}

	/**
	 * Empty by default; playStageOrder calls it between the monster-effect and effect-stage
	 * layers.
	 */
	public void playStateOrderAdd1() {
		// 각 스테이지별 해야하는 작업
	}

	/**
	 * Builds a right-aligned row of buff icons and a message bar that appears while an icon is
	 * held. Which icons appear depends on the wave manager's flags and the play mode. Both tables
	 * are then handed to defenceWaveManager, and checkAdsBuff is called.
	 */
	public void playBuff() {

		boolean isTreasureBuff = false;
		float dwarfPer = 0;

		// With no wave manager, dwarfPer stays 0 and no treasure icon is requested.
		if(defenceWaveManager != null) {

			dwarfPer = defenceWaveManager.getDwarfPer();

			int relickCnt = QuestManager.getInstance().getRelickData("RS01");
			// The treasure icon is shown if any one of these holds: an ads treasure buff, a
			// package buff, a positive treasure item percentage, or at least one RS01 relic.
			if(defenceWaveManager.getIsAdsTreasure() || defenceWaveManager.getIsPackageBuff() || QuestManager.getInstance().getTreasureItemPer() > 0 || relickCnt > 0) isTreasureBuff = true;

		}

		// A single 70%-opaque black pixel, stretched as the message bar background. The texture is
		// created from the pixmap before the pixmap is disposed.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888); 
		pixmap.setColor(0, 0, 0, 0.7f);
		pixmap.drawPixel(0, 0);

		TextureRegion tr = new TextureRegion(new Texture(pixmap));
		TextureRegionDrawable labelBg = new TextureRegionDrawable(tr);

		pixmap.dispose();

		// Built once at setup time; for example, dwarfPer 12.5 yields the localized label followed
		// by " +12.5%", and 0 yields " +0.0%".
		final String dwarfPerMsg = GameUtils.getLocale().get("label.t006") + " +"+dwarfPer+"%";

		buffMsgTbl = new Table();
		buffMsgTbl.setBackground(labelBg);

		// Korean text gets a narrower bar starting further right; other languages start at x 3 and
		// are 310 wide.
		if(DataManager.getInstance().getLanguage().equals("ko")) {
			buffMsgTbl.setBounds(73, Assets.HEIGHT - 65, 240, 32);
		}else {
			buffMsgTbl.setBounds(3, Assets.HEIGHT - 65, 310, 32);
		}
		buffMsgTbl.setVisible(false);

		final Label buffMsg = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		buffMsg.setName("label_buffMsg");
		buffMsg.setAlignment(Align.center);
		buffMsgTbl.add(buffMsg).width(240).height(35);
		stage.addActor(buffMsgTbl);

		// Picks the message from the touched actor. Unnamed actors, such as the image inside a
		// buff button, are matched by their parent's name; named ones, such as the dwarf icon or
		// the small ad labels, by their own. An unmatched touch keeps the previous text. touchDown
		// returns true so touchUp arrives and hides the bar.
		InputListener inputListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Actor actor = event.getTarget();
				if(actor != null) {
					if(actor.getName() == null) {
						if(actor.getParent() != null && actor.getParent().getName().equals("goldPer")) {
							buffMsg.setText(GameUtils.getLocale().get("other.reward.gold1") + " +"+defenceWaveManager.getGoldPer()+"%");
						}else if(actor.getParent() != null && actor.getParent().getName().equals("treasurePer")) {
							buffMsg.setText(GameUtils.getLocale().get("label.t021") + " +"+QuestManager.getInstance().getTreasureItemPer()+"%");
						}else if(actor.getParent() != null && actor.getParent().getName().equals("speedBuff")) {
							buffMsg.setText(GameUtils.getLocaleStr("other.reward.speed"));
						}
					}else {
						if(actor.getName() != null && actor.getName().equals("dwarfPer")) {
							buffMsg.setText(dwarfPerMsg);
						}else if(actor.getName() != null && actor.getName().equals("b_goldAds")) {
							buffMsg.setText(GameUtils.getLocale().get("other.reward.gold1") + " +"+defenceWaveManager.getGoldPer()+"%");
						}else if(actor.getName() != null && actor.getName().equals("b_treasureAds")) {
							buffMsg.setText(GameUtils.getLocale().get("label.t021") + " +"+QuestManager.getInstance().getTreasureItemPer()+"%");
						}else if(actor.getName() != null && actor.getName().equals("b_speedAds")) {
							buffMsg.setText(GameUtils.getLocaleStr("other.reward.speed"));
						}
					}
					if(buffMsg.toString().length() > 0) 
						buffMsgTbl.setVisible(true);
				}
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				buffMsgTbl.setVisible(false);
			}
		};

		buffTbl = new Table(); 
		buffTbl.setName("buffTbl"); 
		buffTbl.right();
		buffTbl.setBounds(163, Assets.HEIGHT - 108, 150f, 40f);

		TextureRegionDrawable trd;
		ImageButton tibb;

		// A speed icon appears for either a speed or a package buff; the small b_speedAds label is
		// added only for the speed buff.
		if(defenceWaveManager.getIsSpeedBuff() || defenceWaveManager.getIsPackageBuff()) {
			trd = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("buff_speed")));
			tibb = new ImageButton(trd);
			tibb.setName("speedBuff");
			tibb.addListener(inputListener);
			buffTbl.add(tibb).width(40f).height(40f).padRight(3f);

			if(defenceWaveManager.getIsSpeedBuff()) {
				Label tlabel = new Label("", GameUtils.getLabelStyleNum2());
				tlabel.setName("b_speedAds");
				tlabel.setColor(Color.WHITE);
				tlabel.setBounds(0, -5, 40, 15);
				tlabel.setAlignment(Align.center);
				tibb.addActor(tlabel);
			}
		}

		if(isTreasureBuff) {
			trd = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("buff_treasure")));
			tibb = new ImageButton(trd);
			tibb.setName("treasurePer");
			tibb.setVisible(isTreasureBuff);
			tibb.addListener(inputListener);
			buffTbl.add(tibb).width(40f).height(40f).padRight(3f);

			// The b_treasureAds label appears only when the treasure buff comes from ads.
			if(defenceWaveManager.getIsAdsTreasure()) {
				Label tlabel = new Label("", GameUtils.getLabelStyleNum2());
				tlabel.setName("b_treasureAds");
				tlabel.setColor(Color.WHITE);
				tlabel.setBounds(0, -5, 40, 15);
				tlabel.setAlignment(Align.center);
				tibb.addActor(tlabel);
			}
		}

		// The gold icon is always present, unlike the others.
		trd = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("buff_gold")));
		tibb = new ImageButton(trd);
		tibb.setName("goldPer");
		buffTbl.add(tibb).width(40f).height(40f);
		tibb.addListener(inputListener);

		if(defenceWaveManager.getIsAdsGold()) {
			Label tlabel = new Label("", GameUtils.getLabelStyleNum2());
			tlabel.setName("b_goldAds");
			tlabel.setColor(Color.WHITE);
			tlabel.setBounds(0, -5, 40, 15);
			tlabel.setAlignment(Align.center);
			tibb.addActor(tlabel);
		}

		// The dwarf icon appears only in modes 'D' and 'K'.
		if(playMode == 'D' || playMode == 'K') {
			Image goldIcon = new Image(GameUtils.getAtlas("icon").findRegion("buff_dwarf")); 
			goldIcon.setName("dwarfPer");
			buffTbl.add(goldIcon).width(40f).height(40f).padLeft(3f);
			goldIcon.addListener(inputListener);
		}

		stage.addActor(buffTbl);

		// Passes both tables to the wave manager before checkAdsBuff runs.
		defenceWaveManager.setBuffTbl(buffTbl, buffMsgTbl);
		defenceWaveManager.checkAdsBuff();
	}

	@Override
	public void show() {
		GameUtils.isPause = false;
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(this);
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if(!GameUtils.isPause) {
			shuffleTime+= delta;
			// Increases only while below 5 seconds, so it settles just past 5: 4.99 plus a 0.016 s
			// frame gives 5.006 and then stops. resume sets it back to 0.
			if(GameUtils.playTime < 5f) GameUtils.playTime += delta;
		}

		// Grows even while paused, until it reaches dailyRewardTypeTime. It is saved every 3
		// seconds as a truncated int, so 62.7 is stored as 62.
		if(GameUtils.playDailyTime < GameUtils.dailyRewardTypeTime) {
			GameUtils.playDailyTime += delta;
			dailyPlayTimeCheck+=delta;
			if(dailyPlayTimeCheck >= 3f) {
				dailyPlayTimeCheck = 0;
				DataManager.getInstance().setDailyRewardPlayTime((int) GameUtils.playDailyTime);
			}
		}

		// Each frame's shake starts from the rest position rather than from the previous frame's
		// camera.
		camera.position.x = cmeraBaseX;
		camera.position.y = cmeraBaseY;

		// No shake is applied while the game is idle.
		if(GameUtils.isIdle == false) ShakeScreen.getInstance().update(delta, camera); // 카메라 쇄이크

		gdxGame.batch.setProjectionMatrix(camera.combined);
		camera.update();

	}

	// 선택된 타워의 공격 범위 표시 및 액터 정렬
	public void towerRander() {
		if(targetTower != null) {
			towerRenderer.setProjectionMatrix(camera.combined);
			gdxGame.batch.begin();

			Gdx.gl.glEnable(GL20.GL_BLEND); 

			// A tower named mortar gets a faint cyan disc at three times its range and a faint red
			// disc at its range, with no outline.
			if(targetTower.getName().equals("mortar")) {
				towerRenderer.begin(ShapeType.Filled);
				towerRenderer.setColor(0, 1f, 1f, 0.2f);
				towerRenderer.circle(targetTower.getX()+targetTower.getWidth()/2, targetTower.getY()+targetTower.getHeight()/2, targetTower.attackRange * 3);
				towerRenderer.setColor(0.9f, 0, 0f, 0.1f); // Red = { R: 0.9 , G: 0.0, B: 0.0 }
				towerRenderer.circle(targetTower.getX()+targetTower.getWidth()/2, targetTower.getY()+targetTower.getHeight()/2, targetTower.attackRange);
				towerRenderer.end();
			}else {
				towerRenderer.begin(ShapeType.Filled);
				towerRenderer.setColor(0, 1f, 1f, 0.2f);
				// A range of 0 or less is replaced, and kept on the tower, by the stage width
				// minus 200; for example, a width of 1280 gives 1080.
				if(targetTower.attackRange <= 0) {
					targetTower.attackRange = Assets.WIDTH -200;
				}
				towerRenderer.circle(targetTower.getX()+targetTower.getWidth()/2, targetTower.getY()+targetTower.getHeight()/2, targetTower.attackRange);
				towerRenderer.end();

				towerRenderer.begin(ShapeType.Line);
				towerRenderer.setColor(0, 1f, 1f, 0.5f);
				towerRenderer.circle(targetTower.getX()+targetTower.getWidth()/2, targetTower.getY()+targetTower.getHeight()/2, targetTower.attackRange);
				// The line width is set before end(), which is where the outline is actually
				// drawn.
				Gdx.gl.glLineWidth(2.5f); 
				towerRenderer.end();
			}

			// Blending and the line width go back to their defaults so later drawing is
			// unaffected.
			Gdx.gl.glDisable(GL20.GL_BLEND); 
			Gdx.gl.glLineWidth(1.f);

			gdxGame.batch.end();
		}
		SnapshotArray<Actor> sa = stageGroup.getChildren();
		Sort.instance().sort(sa, actorComparator);
	}

	/**
	 * Returns finished pooled effects and finished monsters to their pools; both loops run
	 * backwards so that removeIndex does not skip entries.
	 */
	public void commonPoolManager() {

		if(GameUtils.poolArray != null) {

			ActorPool pool;
			for(int index = GameUtils.poolArray.size; --index >= 0;){

				pool = (ActorPool) GameUtils.poolArray.get(index);

				if(pool.isComplete()) {

					Pools.free(pool);

					// Pooled actors are detached from the effect stage as well as being dropped
					// from the list.
					if(pool instanceof Actor) GameUtils.effectStage.removeActor((Actor)pool);

					GameUtils.poolArray.removeIndex(index);
				}
			}
		}

		// 몬스터 액터 
		if(monsterActorPoolArr != null) {

			// shuffleTime only grows while unpaused, so the monster list is reshuffled at most
			// once per second of play.
			if(shuffleTime >= 1f) {
				shuffleTime = 0;
				monsterActorPoolArr.shuffle();
			}

			MonsterActor monsterActor;
			for(int index = monsterActorPoolArr.size; --index >= 0;) {
				monsterActor = monsterActorPoolArr.get(index);

				if(monsterActor.isComplete()) {

					// Removed from the shared list before being freed, so no other code holding
					// the list reaches a pooled monster.
					monsterActorPoolArr.removeIndex(index);

					if(monsterActor instanceof BaseMonster) {
						Pools.free((BaseMonster)monsterActor);
					}else if(monsterActor instanceof MonsterActor) {
						Pools.free(monsterActor);
					}
				}
			}
		}

	}

	public void fps() {
		// Draws the frame rate near the top right, only when isDev is set.
		if(isDev) {
			gdxGame.batch.begin();
			Assets.defaultFont.draw(gdxGame.batch, "fps="+Gdx.graphics.getFramesPerSecond(), Assets.WIDTH/2+225, Assets.HEIGHT - 40);
			gdxGame.batch.end();
		}
	}

	/**
	 * Builds the HUD bars from solid-colour drawables. knobBefore is the filled part, and the knob
	 * itself has zero width. The HP and MP bars run from 0 to 100 in steps of 1, while the wave
	 * bar starts with a 0-to-0 range. It also creates the pause dialog and the pause button.
	 */
	public void commonGamePlayUI() {
		Color color = new Color(); color.set(0.75f, 0, 0f, 1f);

		ProgressBarStyle pbs = new ProgressBarStyle();

		pbs.knobBefore = GameUtils.getColoredDrawable(306, 26, color);
		pbs.knob = GameUtils.getColoredDrawable(0, 26, color);

		// 성 체력바
		GameUtils.castleHpBar = new CastleHpBar( 0, 100, 1, false, pbs );
		GameUtils.castleHpBar.setBounds(5f, Assets.HEIGHT-31, 306f, 26f);
		stage.addActor(GameUtils.castleHpBar);

		// 성 마나바
		color.set(0f, 0.5f, 0.8f, 1f);
		ProgressBarStyle pbs_mp = new ProgressBarStyle();
		pbs_mp.knobBefore = GameUtils.getColoredDrawable(306, 26, color);
		pbs_mp.knob = GameUtils.getColoredDrawable(0, 26, color);

		GameUtils.castleMpBar = new CastleMpBar( 0, 100, 1, false, pbs_mp );
		GameUtils.castleMpBar.setBounds(5f, Assets.HEIGHT-62, 306f, 26f);
		stage.addActor(GameUtils.castleMpBar);

		// 웨이브바
		color.set(0.3f, 0.3f, 0.8f, 1f);
		ProgressBarStyle waveBarStyle = new ProgressBarStyle();
		waveBarStyle.knobBefore = GameUtils.getColoredDrawable(305, 35, color);
		waveBarStyle.knob = GameUtils.getColoredDrawable(0, 35, color);

		castleWaveBar = new CastleWaveBar( 0, 0, 1, false, waveBarStyle );
		castleWaveBar.setBounds(898f, Assets.HEIGHT-50, 302f, 35f);
		stage.addActor(castleWaveBar);

		// 다이얼로그 ---------------------------------------------------------

		Window.WindowStyle windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = Assets.defaultFont;

		windowStyle.stageBackground = GameUtils.stageBackGround();

		pauseDialog = new PauseDialog("", windowStyle, gdxGame, stage, playMode);

		// 일시 정지 버튼 ---------------------------------------------------------
		ImageButtonStyle pauseStyle = new ImageButtonStyle();

		TextureRegion btn1 = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Simple_ICON_BTN_Pause_Gray"));
		TextureRegion btn2 = new TextureRegion(GameUtils.getAtlas("gui").findRegion("Simple_ICON_BTN_Pause_Pressed"));

		pauseStyle.up = new TextureRegionDrawable(btn1);
		pauseStyle.down = new TextureRegionDrawable(btn2);
		pauseImg = new ImageButton(pauseStyle);

		// Each press flips the global pause flag and then calls showPauseDialog with the stage and
		// dialog.
		pauseImg.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(GameUtils.isPause) GameUtils.isPause = false;
				else GameUtils.isPause = true;
				GameUtils.showPauseDialog(stage, pauseDialog);
			}
		});
		pauseImg.setPosition(Assets.WIDTH - 63f, Assets.HEIGHT - 60);
		stage.addActor(pauseImg);
	}

	/**
	 * Adds the hero skill bar at bottom centre. In modes 'I' and 'B', it also adds one button for
	 * each touch box whose stored count is above 0. Each button fires once: it is disabled, its
	 * stored count is set to 0, and a TouchSkill built from the five item buffs is added to the
	 * effect stage.
	 */
	public void showPlayerSkill() {

		// 유저 스킬
		playerSkillManager = new PlayerSkillManager();
		playerSkillManager.init(Assets.WIDTH/2-275, 3f, playerArray, monsterActorPoolArr);
		stage.addActor(playerSkillManager);

		// 아이템 스킬
		if(playMode == 'I' || playMode == 'B') {

			String[] touchBoxArr = { "touchBoxA", "touchBoxB", "touchBoxC", "touchBoxD", "touchBoxE" };
			skillTbl = new Table().right();
			skillTbl.setBounds(Assets.WIDTH/2+290, 10, 340, 60);

			for(int index = 0; index < touchBoxArr.length; index++) {

				String touchBox = touchBoxArr[index];
				int cnt = DataManager.getInstance().getTouchBox(touchBox);

				if(cnt > 0) {
					isTouchBoxSkill = true;

					ImageButtonStyle ibs1 = new ImageButtonStyle();

					ibs1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(touchBox)));    
					// The disabled state is the same icon tinted gray, so a used box stays
					// visible.
					ibs1.disabled = ((TextureRegionDrawable) ibs1.up).tint(Color.GRAY);

					ImageButton imgBtn = new ImageButton(ibs1);
					imgBtn.setName("touch_"+touchBox);
					skillTbl.add(imgBtn).padRight(5f);

					imgBtn.addListener(new ChangeListener() {
						@Override
						public void changed(ChangeEvent event, Actor actor) {

							ImageButton imgBtn = (ImageButton)actor;
							if(imgBtn != null) {

								imgBtn.setDisabled(true);
								// Strips the prefix to recover the stored box name used for the
								// count and the skill type.
								String touchBoxName = imgBtn.getName().replace("touch_", "");

								try {

									DataManager.getInstance().setTouchBox(touchBoxName, 0);
									// Any box that matches none of the four names below, touchBoxE
									// here, uses type 'E'.
									char sType = 'E';

									if(touchBoxName.equals("touchBoxA")) sType = 'A';
									else if(touchBoxName.equals("touchBoxB")) sType = 'B';
									else if(touchBoxName.equals("touchBoxC")) sType = 'C';
									else if(touchBoxName.equals("touchBoxD")) sType = 'D';

									TouchSkill effect = new TouchSkill(defenceWaveManager.getItemBuff1(), defenceWaveManager.getItemBuff2(), defenceWaveManager.getItemBuff3(), defenceWaveManager.getItemBuff4(), defenceWaveManager.getItemBuff5());
									effect.init(playerArray, monsterActorPoolArr, stageTouch, sType);
									if(GameUtils.effectStage != null) GameUtils.effectStage.addActor(effect);

									GameUtils.touchSkillMsg(sType, defenceWaveManager.getItemBuff1(), defenceWaveManager.getItemBuff2(), defenceWaveManager.getItemBuff3(), defenceWaveManager.getItemBuff4(), defenceWaveManager.getItemBuff5());

								}catch(Exception e) {
									// After a failure the button stays disabled, and the stored
									// count may already be 0.
									e.printStackTrace();
								}

							}
						}
					});
				}
			}
			if(isTouchBoxSkill) stage.addActor(skillTbl);
		}
	}

	/**
	 * Adds three frame-and-icon-and-label groups for gold, jewel and stone, placed by offsets from
	 * the screen centre. The labels come from TextManager. A slide-in quest panel and its toggle
	 * are added only when QuickQuestActor reports isMainShow.
	 */
	public void commonTopMenu() {
		Image gprt = new Image(GameUtils.getAtlas("gui").findRegion("Chain_Button_Empty")); 
		gprt.setBounds(Assets.WIDTH/2-242, Assets.HEIGHT-62, 206f, 75f);
		stage.addActor(gprt);

		Image goldIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold")); 
		goldIcon.setPosition(Assets.WIDTH/2-237, Assets.HEIGHT-48);
		stage.addActor(goldIcon);

		Label goldLabel = TextManager.getInstance().getLabelGold();
		goldLabel.setBounds(Assets.WIDTH/2-202, Assets.HEIGHT-48, 165, 28);
		stage.addActor(goldLabel);


		gprt = new Image(GameUtils.getAtlas("gui").findRegion("Chain_Button_Empty")); 
		gprt.setBounds(Assets.WIDTH/2-29f, Assets.HEIGHT-62, 130f, 75f);
		stage.addActor(gprt);

		Image jewelIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel")); 
		jewelIcon.setPosition(Assets.WIDTH/2-24, Assets.HEIGHT-48);
		stage.addActor(jewelIcon);

		Label labelJewel = TextManager.getInstance().getLabelJewel();
		labelJewel.setBounds(Assets.WIDTH/2+11, Assets.HEIGHT-48, 90, 28);
		stage.addActor(labelJewel);


		gprt = new Image(GameUtils.getAtlas("gui").findRegion("Chain_Button_Empty")); 
		gprt.setBounds(Assets.WIDTH/2+108, Assets.HEIGHT-62, 130f, 75f);
		stage.addActor(gprt);

		Image stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("stone")); 
		stoneIcon.setPosition(Assets.WIDTH/2+113, Assets.HEIGHT-48);
		stage.addActor(stoneIcon);

		Label labelStone = TextManager.getInstance().getLabelStone();
		labelStone.setBounds(Assets.WIDTH/2+148, Assets.HEIGHT-48, 85, 28);
		stage.addActor(labelStone);


		quickQuestActor = new QuickQuestActor();
		quickQuestActor.init();

		if(quickQuestActor.isMainShow) {

			ImageButtonStyle style = new ImageButtonStyle();
			style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("questR")));    
			style.down =  new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("questL"))); 
			style.checked = style.down;
			questBtn = new ImageButton(style);

			quickQuestActor.setQuestBtn(questBtn);

			if(DataManager.getInstance().getLanguage().equals("ko")) {
				quickMoveX = 260;
			}else {
				quickMoveX = 280;
			}

			// A checked button means collapsed. For Korean, the panel sits at WIDTH+260,
			// off-screen; unchecked puts it at WIDTH-260.
			if(DataManager.getInstance().getOption("quest")) {
				quickQuestActor.setPosition(Assets.WIDTH + quickMoveX, Assets.HEIGHT - 122);
				questBtn.setChecked(true);
			}else {
				quickQuestActor.setPosition(Assets.WIDTH - quickMoveX, Assets.HEIGHT - 122);
				questBtn.setChecked(false);
			}
			stage.addActor(quickQuestActor);

			questBtn.setBounds(Assets.WIDTH - 28, Assets.HEIGHT - 122, 25f, 50f);
			questBtn.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					ImageButton q = (ImageButton)actor;
					// A pooled MoveToAction slides the panel over 0.4 s to whichever side matches
					// the new checked state. The state is then saved as the quest option.
					MoveToAction action = Actions.action(MoveToAction.class);

					if(action != null) {

						action.setY(Assets.HEIGHT - 122);

						if(q.isChecked()) {
							action.setDuration(0.4f);
							action.setX(Assets.WIDTH + quickMoveX);
						}else {
							action.setDuration(0.4f);
							action.setX(Assets.WIDTH - quickMoveX);
						}
						quickQuestActor.addAction(action);

						DataManager.getInstance().setOption("quest", q.isChecked());

					}
				}
			});
			stage.addActor(questBtn);

		}
	}

	/**
	 * Adds a speed toggle that drives GameUtils.isBuffSpeed. It starts checked only with a package
	 * or speed buff. Without either buff, a press unchecks it again and shows a 3-second toast.
	 * The toast is added to poolArray so commonPoolManager frees it once finished.
	 */
	public void commonMoveSpeedBuff() {
		ImageButtonStyle style = new ImageButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Fast-forward_Pressed")));    
		style.down =  new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Fast-forward_Yellow"))); 
		style.checked = style.down;
		ImageButton buffBtn = new ImageButton(style);
		buffBtn.setName("monsterMoveSpeedBtn");

		// Raised to y 75 in 'I' mode when the touch-box row is present, so it sits above that row.
		if(isTouchBoxSkill && playMode == 'I') {
			buffBtn.setPosition(Assets.WIDTH - 70, 75);
		}else {
			buffBtn.setPosition(Assets.WIDTH - 70, 15);
		}

		if(defenceWaveManager.getIsPackageBuff() || defenceWaveManager.getIsSpeedBuff()) {
			GameUtils.isBuffSpeed = true;
			buffBtn.setChecked(true);
		} else {
			GameUtils.isBuffSpeed = false;
			buffBtn.setChecked(false);
		}

		buffBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton q = (ImageButton)actor;

				if(!defenceWaveManager.getIsPackageBuff() && !defenceWaveManager.getIsSpeedBuff()) {
					GameUtils.isBuffSpeed = false;
					q.setChecked(false);

					ToastMessage message = Pools.obtain(ToastMessage.class);
					message.init(GameUtils.getLocale().get("label.t039"), 3);
					stage.addActor(message);

					if(GameUtils.poolArray != null) GameUtils.poolArray.add(message);

				}else if(q.isChecked()) {
					GameUtils.isBuffSpeed = true;
				}else {
					GameUtils.isBuffSpeed = false;
				}
			}
		});
		stage.addActor(buffBtn);

	}

	/**
	 * Stops current music, then loops the boss track in mode 'R'. Otherwise it picks one of two
	 * defence tracks with equal chance at 0.65 volume; random(0, 1) returns 0 or 1.
	 */
	public void playSound() {

		SoundManager.getInstance().stopMusic();

		if(playMode == 'R') SoundManager.getInstance().playMusic("boss", true);
		else {
			int rannum = MathUtils.random(0, 1);
			if(rannum == 0) {
				SoundManager.getInstance().playMusic("defence1", true, 0.65f);
			}else {
				SoundManager.getInstance().playMusic("defence2", true, 0.65f);
			}
		}
	}

	/**
	 * Converts the current pointer to stage coordinates. If a manual, non-auto target hero exists
	 * and the point is outside its bounds, the hero turns toward the point. A touch on the hero
	 * itself leaves it unchanged.
	 */
	public void targetRotation() {
		stage.screenToStageCoordinates(stageTouch.set(Gdx.input.getX(), Gdx.input.getY()));
		if(targetHero != null && !targetHero.isAuto) {
			if(!(stageTouch.x < targetHero.getX() || stageTouch.x >= targetHero.getX() + targetHero.getWidth() || stageTouch.y < targetHero.getY() || stageTouch.y >= targetHero.getY() + targetHero.getHeight())) {

			}else {
				targetHero.targetRotation(stageTouch.x, stageTouch.y);
			}
		}
	}

	/**
	 * Checks run in this order, and the first match ends the call: skill bar, touch-box row, buff
	 * row, quest button, pause button, treasure icon, towers, then live touch skills. Only after
	 * all of these does hero selection and aiming begin. Every path returns false.
	 */
	public boolean touchDown() {
		if(GameUtils.isNextWave) return false;

		// Reads the current pointer position from Gdx.input instead of event arguments.
		stage.screenToStageCoordinates(stageTouch.set(Gdx.input.getX(), Gdx.input.getY()));

		// 0. 스킬
		if(!(stageTouch.x < playerSkillManager.getX() || stageTouch.x >= playerSkillManager.getX() + playerSkillManager.getWidth() || stageTouch.y < playerSkillManager.getY() || stageTouch.y >= playerSkillManager.getY() + playerSkillManager.getHeight())) {
			Actor btn = stage.hit(stageTouch.x, stageTouch.y, false);
			String btnName = btn != null ? btn.getName() : null;
			if(btn != null && btnName != null) {
				ImageButton ib = (ImageButton)btn;
				if(ib instanceof ImageButton && !ib.isDisabled()) {
					// Button names carry a btn_ prefix that the skill manager lookups do not use.
					btnName = btnName.replace("btn_", "");
					if(playerSkillManager.isHeroSkillUse(btnName)) {
						isSkillTouch = true;
						touchSkillImg = playerSkillManager.getTouchSkillImg(btnName);
						// The drag image is placed at a fixed small offset from the pressed
						// button.
						touchSkillImg.setPosition(btn.getX()-2.505F, btn.getY()+2f);
						touchSkillImg.setVisible(true);
					}
				}
			}
			return false;
		}else if(skillTbl != null && !(stageTouch.x < skillTbl.getX() || stageTouch.x >= skillTbl.getX() + skillTbl.getWidth() || stageTouch.y < skillTbl.getY() || stageTouch.y >= skillTbl.getY() + skillTbl.getHeight())) {
			return false;
		}else if(buffTbl != null && !(stageTouch.x < buffTbl.getX() || stageTouch.x >= buffTbl.getX() + buffTbl.getWidth() || stageTouch.y < buffTbl.getY() || stageTouch.y >= buffTbl.getY() + buffTbl.getHeight())) {
			return false;
		}else if(questBtn != null && !(stageTouch.x < questBtn.getX() || stageTouch.x >= questBtn.getX() + questBtn.getWidth() || stageTouch.y < questBtn.getY() || stageTouch.y >= questBtn.getY() + questBtn.getHeight())) {
			return false;
		}else if(!(stageTouch.x < pauseImg.getX() || stageTouch.x >= pauseImg.getX() + pauseImg.getWidth() || stageTouch.y < pauseImg.getY() || stageTouch.y >= pauseImg.getY() + pauseImg.getHeight())) {
			return false;
		}else if(!(stageTouch.x < treasureIcon.getX() || stageTouch.x >= treasureIcon.getX() + treasureIcon.getWidth() || stageTouch.y < treasureIcon.getY() || stageTouch.y >= treasureIcon.getY() + treasureIcon.getHeight())) {
			return false;
		}


		// 1. 타워 touchDown 체크
		HeroActor tower;
		for(int index=0; index < towerArray.size; ++index) {
			tower = towerArray.get(index);
			if(!(stageTouch.x < tower.getX() || stageTouch.x >= tower.getX() + tower.getWidth() || stageTouch.y < tower.getY() || stageTouch.y >= tower.getY() + tower.getHeight())) {
				targetTower = tower;
				return false;
			}
		}

		// 2. 스킬 touchDown 체크
		if(defenceWaveManager != null  && defenceWaveManager.isTouchSkill) { // (제일 먼저 던져진 스킬)

			Array<TouchObject> touchArr = defenceWaveManager.touchObjects;
			TouchObject touch_skill = null;
			Rectangle r = null;

			for(int index = 0; index < touchArr.size; index++) {
				touch_skill = touchArr.get(index);
				// Only objects that have not been touched yet and are in their attack state
				// respond; the first hit in array order wins.
				if(!touch_skill.isTouch && touch_skill.isAttack) {
					r = touch_skill.rectEffect;
					if(!(stageTouch.x < r.getX() || stageTouch.x >= r.getX() + r.getWidth() || stageTouch.y < r.getY() || stageTouch.y >= r.getY() + r.getHeight())) {
						GameUtils.touchSkillMsg(touch_skill.touchSkillType, touch_skill.itemBuff1, touch_skill.itemBuff2, touch_skill.itemBuff3,touch_skill.itemBuff4, touch_skill.itemBuff5);
						touch_skill.touchSkill(stageTouch);
						return false;
					}
				}
			}
		}

		isTouchDragged = true;
		touchDownHeroActor = null;

		for(int index = 0; index < playerArray.size; ++index) {
			HeroActor player = playerArray.get(index);
			// Towers and type 'M' heroes cannot be selected. A hit must land on a hero that is on
			// a stage, and the first such hero in playerArray order is chosen.
			if(player.heroType != 'T' && player.heroType != 'M') {
				Actor heroActor = player.hit(stageTouch.x, stageTouch.y, true);

				if(heroActor != null && player.getStage() != null) {
					setTargetHero(player, false);
					break;
				}
			}
		}

		// A manual target starts aiming when no hero was touched, when the target itself was
		// touched, or when the touched hero has attackType 'A'. Touching any other hero only
		// records it for touchUp.
		if(targetHero != null && (touchDownHeroActor == null || targetHero == touchDownHeroActor || (touchDownHeroActor != null && touchDownHeroActor.attackType == 'A')) && !targetHero.isAuto) {
			targetHero.isTouch = true;
			targetRotation();
		}

		return false;
	}

	public boolean touchDragged() {

		if(GameUtils.isNextWave) {
			if(targetHero != null) targetHero.isTouch = false;
			if(touchSkillImg != null && touchSkillImg.isVisible()) touchSkillImg.setVisible(false);
			return false;
		}

		if(!isTouchDragged) return false;

		if(targetHero != null && !targetHero.isAuto && touchDownTime > 0.5f) { 
			targetHero.isTouch = true;
			targetRotation();
		}

		return false;
	}

	public boolean touchUp() {

		if(isSkillTouch) {
			if(touchSkillImg != null) touchSkillImg.setVisible(false);
		}
		isSkillTouch = false;

		if(targetTower != null) {
			targetTower = null;
			return false;			
		}

		stage.screenToStageCoordinates(stageTouch.set(Gdx.input.getX(), Gdx.input.getY()));

		HeroActor hero;
		Actor actor;

		for(int k = 0; k < playerArray.size; k++) {
			hero = playerArray.get(k);
			actor = hero.hit(stageTouch.x, stageTouch.y, true);

			if(actor != null) {
				if(touchDownHeroActor == hero) {
					if(isTouchDragged) {
						if(touchDownTime <= 1.5f) setTargetHero(hero, true);
					}
				}
				// Only the first hero under the point is considered, even when it differs from the
				// pressed one.
				break;
			}
		}

		isTouchDragged =false;
		touchDownTime = 0;
		if(targetHero != null) targetHero.isTouch = false;

		return false;
	}

	/**
	 * Called from touchDown, it only records the pressed hero. Called from touchUp on that same
	 * hero, it either selects it with auto off when there was no target, or hands the old target
	 * back to auto and toggles the new one. For example, with A manual, tapping B makes A auto and
	 * B manual and saves "B"; tapping B again makes it auto and saves "". It then syncs the panel
	 * and the saved name.
	 */
	public void setTargetHero(HeroActor player, boolean isTouchUp) {

		if(!isTouchUp) {
			touchDownHeroActor = player;
		}

		if(targetHero == null) {
			if(isTouchUp) {
				if(touchDownHeroActor == player) {
					targetHero = player;
					targetHero.isAuto = false; // 타겟 대상이면 auto 끈다.
					targetHero.isTouchMove = false;
				}else {
					targetHero = null;
				}
			}else {
				targetHero = null;
			}

		}else {
			if(isTouchUp) {

				if(touchDownHeroActor == player) {

					// 타겟 변경시 자동 켬
					if(targetHero != null && !targetHero.getName().equals(player.getName()) ) {
						targetHero.isAuto = true;
						targetHero.isTouchMove = false;
					}

					targetHero = player;
					if(player.isAuto) { // 자동이면 자동 끔
						targetHero.isAuto = false;
					}else {
						//  자동으로
						targetHero.isAuto = true;
						targetHero.isTouchMove = false;					
					}
				}
			}
		}

		if(targetHero != null) {
			if(targetHero.isAuto) {
				targetPanel.setVisible(false);
				targetImg.setName("");
				// Storage is written only when the saved value actually changes.
				if(!DataManager.getInstance().getTargetLastData(String.valueOf(playMode)).equals("")) {
					DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
				}
			}else {
				targetImg.setDrawable(targetHero.textureView());
				targetImg.setName("targetImg_"+targetHero.getName());
				targetPanel.setVisible(true);
				if(!DataManager.getInstance().getTargetLastData(String.valueOf(playMode)).equals(targetHero.getName())) {
					DataManager.getInstance().setTargetLastData(String.valueOf(playMode), targetHero.getName());
				}
			}
		}else {
			targetPanel.setVisible(false);
			if(!DataManager.getInstance().getTargetLastData(String.valueOf(playMode)).equals("")) {
				DataManager.getInstance().setTargetLastData(String.valueOf(playMode), "");
			}
		}
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Returning false lets the multiplexer pass the event on to the stage.
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Any release clears the back-press flag.
		isBackPressed = false;
		return false;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		isBackPressed = false;
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
		GameUtils.playTime = 0f;
		if(pauseDialog != null && !GameUtils.isIdle) {
			GameUtils.isPause = true;
			GameUtils.showPauseDialog(stage, pauseDialog);
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void dispose() {

	}
}

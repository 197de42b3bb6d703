/*
 * Builds the town screen and runs it each frame. show() lays out the background, the buildings and
 * the decorative props. Each building gets an ImageButton hotspot whose listener creates its
 * dialog on first use and then shows it. It also places the heroes it reads from save data, adds
 * the speech bubble and decides on a tutorial or an offer. render() draws the background, sorts
 * the hero group, times the speech bubbles, frees pooled scene actors that report completion, then
 * acts and draws the stage. The lazily built dialog fields are shared by the listeners, pause()
 * and keyDown(), which test getStage() to see whether a dialog is open.
 */
package app.monster2;

import util2.ObjectList;
import util2.Pools;
import util2.Updater;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.RewardAdController;
import app.core.UiHelper;

import app.dialog.BoxDialog;
import app.dialog.HeroSlotDialog2;
import app.dialog.LuckyShopWindow;
import app.dialog.RelicTreasureWindow;
import app.dialog.SmithyDialog;
import app.dialog.TutorialDialog;
import app.dialog.UpgradeDialog;

import app.effect2.CoinFlyEffect;
import app.effect2.ConstructionFlameEffect;
import app.effect2.DwarfProgressActor;
import app.effect2.MessageBanner;

import app.game.unit.AnimatedProp;
import app.game.unit.ButterflyActor;
import app.game.unit.DwarfActor;

import game.audio.Completable;
import game.audio.DescendingYComparator;
import game.audio.DungeonPanel;
import game.audio.SaveData;
import game.audio.SoundManager;

import game.hero.skill.Hero;

import ui.AppContext;

import util.HitBox;
import util.MathUtil;
import util.Vec2;

import db.QueryResult;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;

public class TownScreen extends BaseScreen {

	/**
	 * Loaded in show() and drawn at the origin in render() before the stage, so every stage actor
	 * appears on top of it.
	 */
	private TextureRegion background;

	/**
	 * Each of these dialogs stays null until its hotspot is first pressed and is reused after
	 * that; a non-null getStage() is the only test used for "open".
	 */
	UpgradeDialog heroDialog;
	HeroSlotDialog2 townDialog;
	TutorialDialog raidDialog;
	SmithyDialog workshopDialog;
	RelicTreasureWindow altarDialog;
	LuckyShopWindow sawmillDialog;
	/**
	 * A fresh list is made in each show() and handed to battleView.setup.
	 */
	private ObjectList<DwarfActor> creatures;
	/**
	 * Added to the stage directly rather than shown as a dialog, so closing it needs both hide()
	 * and remove().
	 */
	DungeonPanel mineWindow;
	/**
	 * Created in show(); pause() restores its time and zeroes its elapsed counter.
	 */
	private DwarfProgressActor battleView;
	/**
	 * Holds the placed heroes; it is also passed to battleView.setup, and render() reorders its
	 * children with the comparator every frame.
	 */
	private Group heroGroup = new Group();
	/**
	 * Passed to the DungeonPanel and re-added to the stage after it on every entry.
	 */
	Group mineGroup = new Group();

	/**
	 * Filled in show() with messageCount localized lines; render() picks one at random for the
	 * bubble.
	 */
	private ObjectList<String> chatMessages = new ObjectList<>();
	private ImageTextButton speechBubble = null;
	/**
	 * Must match the number of hero.ai.msg keys the bundle holds, because show() loads exactly
	 * this many and render() draws an index below it.
	 */
	final int messageCount = 16;
	/**
	 * Advances only while no bubble is visible, so the next message waits until the current bubble
	 * has gone.
	 */
	float messageTimer = 0;
	/**
	 * The first interval is drawn from 3 to 10, and every later one from 7 to 16.
	 */
	float messageInterval = 0;
	/**
	 * Counts how long the current bubble has shown; at 5 (delta units, seconds in libGDX) the
	 * bubble is removed.
	 */
	float bubbleTimer = 0;
	boolean bubbleVisible = false;
	/**
	 * The hero the bubble follows each frame; null when no bubble is shown.
	 */
	Hero bubbleTarget = null;
	/**
	 * Only forwarded to the altar's RelicTreasureWindow.
	 */
	private RewardAdController session;
	
	// ── Constructor ────────────────────────────────────────────────────────────
	public TownScreen(AppContext game, RewardAdController session) {
		super(game);
		// Stored before init() runs.
		this.session = session;
		init();
	}

	@Override
	public void pause() {
		// The worker timer is restored on every pause, whichever dialog is open.
		super.pause();
        if (battleView != null) {
        	battleView.restoreTime();
        	battleView.elapsed = 0;
        }
		// Because of the else-if chain, only the first open dialog among town, mine and sawmill
		// gets its pause handling; any exception is printed and swallowed so pausing continues.
		try {
	 	    if (townDialog != null && townDialog.getStage() != null) {
	 		   townDialog.onPause();
	 	    } else if (mineWindow != null && mineWindow.getStage() != null) {
	 		   mineWindow.restoreTime();
	 	    } else if (sawmillDialog != null && sawmillDialog.getStage() != null) {
	 			sawmillDialog.checkDailyReset();
	 	    }
		} catch (Exception e) {
			e.printStackTrace();
	    }
	}

	// ── Screen lifecycle ────────────────────────────────────────────────────────

	@Override
	public void show() {
		// Ordering matters: the tab bar and the buildings go onto the stage first, then the
		// heroes, then mainGroup, so banners and the speech bubble draw above them.
		super.show();
		background = UiHelper.getAtlas("bg").findRegion("bg");
		// render() uses this comparator to sort heroGroup's children each frame.
		comparator = new DescendingYComparator();
		addTabBar();

		// One style is shared by every building hotspot: panel2 when up, and panel1 when pressed
		// or checked.
		ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("panel2")));
		buttonStyle.down 
		= buttonStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("panel1")));

		Actor town1 = new Image(UiHelper.getAtlas("gui").findRegion("town_hall"));
		town1.setPosition(AssetLoader.designWidth / 2 - 410, AssetLoader.designHeight / 2 - 20);
		stage.addActor(town1);
		Actor hotspot = new ImageButton(buttonStyle);
		hotspot.setPosition(town1.getX() + 50, town1.getY() + 50);
		hotspot.setTouchable(Touchable.enabled);
		stage.addActor(hotspot);		
		// ChangeListener fires on both check and uncheck; only a check opens the dialog, and the
		// button itself is passed to the dialog's constructor.
		hotspot.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton button = (ImageButton) event.getTarget();
				if (!button.isChecked()) {
					return;
				}
				// Both the missing token and a failed hasServerTime() show the same connection
				// banner. The banner is pooled and registered in sceneActors so render() frees it
				// once it completes.
				if (UiHelper.serverTimeToken == null) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				if (!UiHelper.hasServerTime()) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				// The worker dialog is closed first so two large windows are not open together.
				if (heroDialog != null && heroDialog.getStage() != null) {
					heroDialog.hide(null);
				}
				// Built only once; later clicks reuse the same instance.
				if (townDialog == null) {
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2")));
					windowStyle.stageBackground = UiHelper.getBlackDrawable();

					townDialog = new HeroSlotDialog2("", windowStyle, button);
				}
				townDialog.show(stage, null);
				// Bounds are set after show() and give a 700×380 window centred horizontally at
				// y=170.
				townDialog.setBounds(AssetLoader.designWidth / 2 - 350, 170, 700, 380);
			}
		});
		Actor town2 = new Image(UiHelper.getAtlas("gui").findRegion("workshop"));
		town2.setPosition(15, AssetLoader.designHeight / 2 - 130);
		stage.addActor(town2);
		Actor hotspot2 = new ImageButton(buttonStyle);
		hotspot2.setPosition(town2.getX() + 60, town2.getY() + 65);
		hotspot2.setTouchable(Touchable.enabled);
		stage.addActor(hotspot2);
		hotspot2.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton button = (ImageButton) event.getTarget();
				if (!button.isChecked()) {
					return;
				}
				if (UiHelper.serverTimeToken == null) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				if (!UiHelper.hasServerTime()) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				if (heroDialog != null && heroDialog.getStage() != null) {
					heroDialog.hide(null);
				}
				if (workshopDialog == null) {
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_large")));
					windowStyle.stageBackground = UiHelper.getBlackDrawable();

					workshopDialog = new SmithyDialog("", windowStyle, button);
				}
				SoundManager.getInstance().playUiClick();
				// The workshop is refreshed on every open, not only when it is first built.
				workshopDialog.onRefresh();
				workshopDialog.show(stage, null);
				workshopDialog.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 225, 600, 450);
			}
		});
		
		// Two animated trees are placed for decoration only.
		AnimatedProp prop = new AnimatedProp(120, AssetLoader.designHeight / 2 + 65, "tree2");
		stage.addActor(prop);
		prop = new AnimatedProp(450, AssetLoader.designHeight / 2 + 20, "tree4");
		stage.addActor(prop);		
		// These stone and tower coordinates are both drawn here and passed to battleView.setup.
		float stoneX1 = AssetLoader.designWidth / 2 + 160;
		float stoneY1 = AssetLoader.designHeight / 2 + 80;
		float stoneX2 = AssetLoader.designWidth / 2 + 150;
		float stoneY2 = AssetLoader.designHeight / 2 - 70;
		float towerX = AssetLoader.designWidth - 215;
		float towerY = AssetLoader.designHeight / 2 - 20;
		Actor tower = new Image(UiHelper.getAtlas("gui").findRegion("tower"));
		tower.setPosition(towerX, towerY);
		stage.addActor(tower);
		Actor stones = new Image(UiHelper.getAtlas("gui").findRegion("stones"));
		stones.setPosition(stoneX1, stoneY1);
		stage.addActor(stones);
		Actor stones2 = new Image(UiHelper.getAtlas("gui").findRegion("stones"));
		stones2.setPosition(stoneX2, stoneY2);
		stage.addActor(stones2);
		creatures = new ObjectList<>();
		battleView = new DwarfProgressActor(game);
		// The first two arguments place the worker view above the tower: horizontally at the
		// tower's centre minus 70, and vertically 10 above its top.
		battleView.setup(tower.getX() + tower.getWidth() / 2 - 70, tower.getY() + tower.getHeight() + 10, towerX, towerY, stoneX1, stoneY1, stoneX2, stoneY2, creatures, heroGroup);
		stage.addActor(battleView);
		battleView.restoreTime();

		Actor hotspot3 = new ImageButton(buttonStyle);
		hotspot3.setPosition(towerX + 65, towerY + 75);
		hotspot3.setTouchable(Touchable.enabled);
		stage.addActor(hotspot3);
		// Unlike the town hall and workshop, this hotspot checks no server time; it closes the
		// town dialog rather than itself, and builds the worker dialog once with battleView.
		hotspot3.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton button = (ImageButton) event.getTarget();
				if (!button.isChecked()) {
					return;
				}
				if (townDialog != null && townDialog.getStage() != null) {
					townDialog.hide(null);
				}
				if (heroDialog == null) {
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_large")));

					heroDialog = new UpgradeDialog(UiHelper.getBundle().get("hero.dwarf"), windowStyle, button, battleView);
					heroDialog.onBuild();
				}
				heroDialog.onRefresh();
				heroDialog.show(stage, null);
				// The worker dialog sits at the fixed rectangle 680,0 with size 600×660.
				heroDialog.setBounds(680, 0, 600, 660);
			}
		});

		Actor town = new Image(UiHelper.getAtlas("gui").findRegion("altar"));
		town.setPosition(AssetLoader.designWidth - 200, 80);
		stage.addActor(town);
		hotspot = new ImageButton(buttonStyle);
		hotspot.setPosition(town.getX() + 66, town.getY() + 70);
		hotspot.setTouchable(Touchable.enabled);
		stage.addActor(hotspot);
		hotspot.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton button = (ImageButton) event.getTarget();
				if (!button.isChecked()) {
					return;
				}
				if (heroDialog != null && heroDialog.getStage() != null) {
					heroDialog.hide(null);
				}
				if (altarDialog == null) {
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
					windowStyle.stageBackground = UiHelper.getBlackDrawable();

					altarDialog = new RelicTreasureWindow("", windowStyle, button, session);
					altarDialog.onBuild();
				}
				SoundManager.getInstance().playUiClick();
				altarDialog.onRefresh();
				// If loadContent throws, an "error.again" banner is shown and the altar is not
				// opened; the same dialog instance is kept for the next try.
				try {
					altarDialog.loadContent();
				} catch (Exception e) {
					e.printStackTrace();
					MessageBanner debug = Pools.obtain(MessageBanner.class);
		            debug.showQuick(UiHelper.getBundle().get("error.again"));
		            if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(debug);
		            if (UiHelper.sceneActors != null) UiHelper.sceneActors.add(debug);
					return;
				}
				altarDialog.show(stage, null);
				altarDialog.setBounds(AssetLoader.designWidth / 2 - 500, AssetLoader.designHeight / 2 - 330, 1000, 600);
			}
		});
		
		town2 = new Image(UiHelper.getAtlas("gui").findRegion("sawmill"));
		town2.setPosition(20, 60);
		stage.addActor(town2);
		// A coin effect is restarted at 75,167 over the sawmill image.
		CoinFlyEffect coinFx = new CoinFlyEffect();
		coinFx.restart(75, 167, 'G');
		stage.addActor(coinFx);
		Actor hotspot4 = new ImageButton(buttonStyle);
		hotspot4.setPosition(town2.getX() + 47, town2.getY() + 100);
		hotspot4.setTouchable(Touchable.enabled);
		stage.addActor(hotspot4);
		// A ClickListener rather than a ChangeListener, so there is no checked test: every click
		// opens the shop once the server time checks pass. It does not close the worker dialog.
		hotspot4.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (UiHelper.serverTimeToken == null) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				if (!UiHelper.hasServerTime()) {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.connection"));
					UiHelper.mainGroup.addActor(banner);
					UiHelper.sceneActors.add(banner);
					return;
				}
				ImageButton button = (ImageButton) event.getTarget();
				if (sawmillDialog == null) {
					Window.WindowStyle windowStyle = new Window.WindowStyle();
					windowStyle.titleFont = AssetLoader.defaultFont;
					windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board1")));
					windowStyle.stageBackground = UiHelper.getBlackDrawable();

					sawmillDialog = new LuckyShopWindow("", windowStyle, button);
					sawmillDialog.onBuild();
				}
				SoundManager.getInstance().playUiClick();
				sawmillDialog.onRefresh();
				sawmillDialog.show(stage, null);
				sawmillDialog.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 225, 600, 450);
			}
		});

		// Random standing spots for heroes after the first three
		int offset = 270;
		// Ten spots are made in pairs per column, a lower one with y from 100 to 120 and an upper
		// one with y from 170. Shuffling them randomizes which hero stands where.
		int halfWidth = AssetLoader.designWidth / 2;
		ObjectList<Vec2> spots = new ObjectList<>();
		spots.add(new Vec2(MathUtil.random(halfWidth - 150, halfWidth - 145), MathUtil.random(100, 120)));
		spots.add(new Vec2(MathUtil.random(halfWidth - 145, halfWidth - 140), MathUtil.random(170, offset + 40)));
		spots.add(new Vec2(halfWidth - 20, MathUtil.random(100, 120)));
		spots.add(new Vec2(MathUtil.random(halfWidth - 30, halfWidth), MathUtil.random(170, offset)));
		spots.add(new Vec2(halfWidth + 80, MathUtil.random(100, 120)));
		spots.add(new Vec2(MathUtil.random(halfWidth + 80, halfWidth + 100), MathUtil.random(170, offset - 60)));
		spots.add(new Vec2(halfWidth + 200, MathUtil.random(100, 120)));
		spots.add(new Vec2(MathUtil.random(halfWidth + 190, halfWidth + 220), MathUtil.random(170, offset - 60)));
		spots.add(new Vec2(MathUtil.random(halfWidth + 300, halfWidth + 320), MathUtil.random(100, 120)));
		spots.add(new Vec2(MathUtil.random(halfWidth + 300, halfWidth + 325), MathUtil.random(170, offset - 40)));
		spots.shuffle();
		// The first three heroes are placed around this effect at halfWidth-400, 130.
		ConstructionFlameEffect flameEffect = new ConstructionFlameEffect();
		flameEffect.setPosition(halfWidth - 400, 130);
		stage.addActor(flameEffect);
		// Each map entry pairs a column name with its condition text: the batch column is empty,
		// isCall equals the encrypted "Y", and isDungeon is not 'Y'.
		CryptoHelper crypto = CryptoHelper.getInstance();
		ObjectList<String> heroIds = new ObjectList<>();
		try {
			 HashMap<String, String> fields = new HashMap<>();
			 fields.put(SaveData.getInstance().getBatch(), "= '' ");
			 fields.put("isCall", "= '" + crypto.encrypt("Y") + "'");
			 fields.put("isDungeon", "!= 'Y'");
			QueryResult rs = SaveData.getInstance().queryHeroFiltered(fields, null);
			while (rs.next()) {
				// Ids are stored encrypted and decrypted here; only heroes whose heroType is 'H'
				// are kept.
				String id = crypto.decrypt(rs.getString("id"));
			   if (SaveData.getInstance().getHeroById(id).getChar("heroType") != 'H') {
				   continue;
			   }
			   heroIds.add(id);
			}
			// Shuffled so that which hero gets the positions near the flame changes each visit.
			heroIds.shuffle();
			int i = 0;
			for (int k = 0; k < heroIds.size; k++) {
				String id = heroIds.get(k);
				float xf;
				float yf;
				boolean facingRight = false;
				// Hero 0 stands 60 left of the flame and faces right; heroes 1 and 2 stand 120 to
				// its right, one 60 above and one 30 below.
				if (k == 0) {
					xf = flameEffect.getX() - 60;
					yf = flameEffect.getY();
					facingRight = true;
				} else if (k == 1) {
					xf = flameEffect.getX() + 120;
					yf = flameEffect.getY() + 60;
				} else if (k == 2) {
					xf = flameEffect.getX() + 120;
					yf = flameEffect.getY() - 30;
				} else{
					// Heroes beyond the listed spots get a random position
					if (k > 12) { 
					    int mid = AssetLoader.designWidth / 2;
					    xf = MathUtil.random(mid - 200, AssetLoader.designWidth - 260); 
					    yf = MathUtil.random(70, 190); 
					} else {
					    // Heroes k=3 to 12 use spots 0 to 9 in order, so i never passes the ten
					    // spots made above.
					    Vec2 pos = spots.get(i);
					    i++;
					    xf = pos.x;
					    yf = pos.y;
					}

					// Heroes from the fourth on face right or left at random.
					if (MathUtil.randomBoolean()) {
						facingRight = true;
					}
				}
				Hero hero = UiHelper.createUnit(id, null, null, null);
				hero.facingRight = facingRight;
				hero.immune = true;
				hero.rangeBox = new HitBox();
				hero.updateHitBoxPosition();

				hero.speed = MathUtil.random(6, 12);
				int sq = 100;
				// sq/4 is 25, so for a hero at (300,150) the box covers x 275 to 375 and y 125 to
				// 225.
				hero.rangeBox.set(xf - sq / 4, yf - sq / 4, sq, sq);
				// The hero moves at a random speed from 6 to 12 and is immune; initHero places it
				// at the computed point.
				hero.initHero(xf, yf, id, null);

				heroGroup.addActor(hero);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// heroGroup goes on before mainGroup, so the bubble and banners held in mainGroup draw
		// over the heroes.
		stage.addActor(heroGroup);
		stage.addActor(UiHelper.mainGroup);

		// i runs 0 to 15, so index runs 1 to 16; padLeft widens it to three characters to form
		// each key suffix.
		for (int i = 0; i < messageCount; i++) {
			int index = i + 1;
			String msgId = UiHelper.padLeft(Integer.toString(index), 3);
			chatMessages.add(UiHelper.getBundle().get("hero.ai.msg" + msgId));
		}
		messageInterval = MathUtil.random(3, 10);

		ImageTextButton.ImageTextButtonStyle buttonStyle2 = new ImageTextButton.ImageTextButtonStyle();
		buttonStyle2.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
		buttonStyle2.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("msg_box")));
		// A 300×44 bubble that is not placed on the stage here; render() attaches it to mainGroup
		// only while a message is shown.
		speechBubble = new ImageTextButton("", buttonStyle2);
		speechBubble.getLabelCell().padBottom(10);
		speechBubble.setSize(300, 44);

		town1 = new Image(UiHelper.getAtlas("gui").findRegion("mine"));
		town1.setPosition(AssetLoader.designWidth / 2 - 20, AssetLoader.designHeight / 2 + 50);
		// The mine image ignores touches, so only the hotspot button on it responds.
		town1.setTouchable(Touchable.disabled);
		stage.addActor(town1);
		Actor mine = new ImageButton(buttonStyle);
		mine.setPosition(town1.getX() + 40, town1.getY() + 20);
		mine.setTouchable(Touchable.enabled);
		stage.addActor(mine);
		mine.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton button = (ImageButton) event.getTarget();
				if (!button.isChecked()) {
					return;
				}
				if (heroDialog != null && heroDialog.getStage() != null) {
					heroDialog.hide(null);
				}
				// The panel is created once at full design size. Each entry calls onEnter and
				// re-adds the panel and mineGroup, which places them on top of everything already
				// on the stage.
				if (mineWindow == null) {
					mineWindow = new DungeonPanel(button, mineGroup);
					mineWindow.setBounds(0, 0, AssetLoader.designWidth, AssetLoader.designHeight);
				}
				mineWindow.onEnter();
				stage.addActor(mineWindow);
				stage.addActor(mineGroup);
			}
		});
		// Three butterfly actors are started for decoration.
		ButterflyActor butterflyActor = new ButterflyActor("butterfly1");
		butterflyActor.start();
		stage.addActor(butterflyActor);		
		butterflyActor = new ButterflyActor("butterfly2");
		butterflyActor.start();
		stage.addActor(butterflyActor);
		butterflyActor = new ButterflyActor("butterfly3");
		butterflyActor.start();
		stage.addActor(butterflyActor);
		// Step 4 is advanced to 5 and saved before the tutorial shows, so it appears only once.
		// The dialog is kept in raidDialog so keyDown can block back presses while it is visible.
		// If there is no tutorial, the package offer is shown when package 5 is not bought.
		int tutorialStep = SaveData.getInstance().getTutorial();
	    if (tutorialStep == 4) {
	    	SaveData.getInstance().setTutorial(5);
			int line = 0;
	        raidDialog = UiHelper.showTutorial(line, tutorialStep, stage, null, battleView);
	    } else if (SaveData.getInstance().isPackage5NotBought()) {
	    	UiHelper.user.showPackageOffer(true);
	    }
	}

	// ── Buttons ──────────────────────────────────────────────────────────────────
	// Tabs
	public void addTabBar() {

		// Builds the single "home" tab at the top-left corner, which returns to MainScreen with
		// 'H', then calls the onTabBarAdded hook.
		ImageTextButton.ImageTextButtonStyle tabStyle = new ImageTextButton.ImageTextButtonStyle();
		tabStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
		tabStyle.up   = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BUTTON_tab")));
		tabStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("BUTTON_tab_down")));

		Actor tab = new ImageTextButton(UiHelper.getBundle().get("other.home1"), tabStyle);
		tab.setPosition(5, AssetLoader.designHeight - 70);

		tab.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
				game.setScreen(new MainScreen(game, 'H'));
			}
		});

		stage.addActor(tab);
		
		onTabBarAdded();
	}

	// ── Input: phone back button ────────────────────────────────────────────────
	@Override
	public boolean keyDown(int keycode) {
		// Android back key or backspace
		if (keycode == 4 || keycode == 67) {
			// The flag is set before any dialog is handled, so repeated key events are ignored
			// while it stays true.
			if (backPressed) return false;
			backPressed = true;

			// 1. Result dialog
			if (UiHelper.resultDialog != null && UiHelper.resultDialog.getStage() != null) {
				// The priority order is: result dialog first, then the tutorial (which blocks),
				// then the first open window among worker, town, workshop, mine, altar and
				// sawmill. Inner popups close before their parent window.
				UiHelper.resultDialog.hide(null);
				return false;
			}

			// 2. Tutorial
			if (raidDialog != null && raidDialog.getStage() != null) {
		        // Jab tutorial dikh raha ho toh Back button bilkul block rakhein
		        return false;
		    }

			// 3. Baaki dialogs...
			if (heroDialog != null && heroDialog.getStage() != null) {
				heroDialog.hide(null);
			} else if (townDialog != null && townDialog.getStage() != null) {
				townDialog.hide(null);
			} else if (workshopDialog != null && workshopDialog.getStage() != null) {
				@SuppressWarnings("unchecked")
				BoxDialog itemShop = (BoxDialog) workshopDialog.dialogs.get("itemSummonDialog");
				if (itemShop != null && itemShop.getStage() != null) {
					itemShop.hide(null);
					return false;
				}
				workshopDialog.hide(null);
			} else if (mineWindow != null && mineWindow.getStage() != null) {
				if (mineWindow.partyWindow != null && mineWindow.partyWindow.getStage() != null) {
					mineWindow.partyWindow.hide(null);
					return false;
				}
				if (mineWindow.rewardWindow != null && mineWindow.rewardWindow.getStage() != null) {
					mineWindow.rewardWindow.hide(null);
					return false;
				}
				// The panel was added with addActor, so it is hidden and then also taken off the
				// stage.
				mineWindow.hide();
				mineWindow.remove();
			} else if (altarDialog != null && altarDialog.getStage() != null) {
				if (altarDialog.dialog != null && altarDialog.dialog.getStage() != null) {
					// The altar's inner dialog closes only once it is ready; until then the key
					// does nothing.
					if (altarDialog.dialog.ready) altarDialog.dialog.hide(null);
				} else {
					altarDialog.hide(null);
				}
			} else if (sawmillDialog != null && sawmillDialog.getStage() != null) {
				// A back press during a spin is ignored.
				if (sawmillDialog.spinning) return false;
				if (sawmillDialog.resultPopup != null && sawmillDialog.resultPopup.getStage() != null) {
					sawmillDialog.resultPopup.hide(null);
					return false;
				}
				sawmillDialog.hide(null);
			} else {
				// With nothing open, the stage fades out over half a second and then switches to
				// MainScreen.
				stage.addAction(Actions.sequence(
					Actions.fadeOut(.5f),
					Actions.run(new Runnable() {
						@Override public void run() {
							game.setScreen(new MainScreen(game, 'H'));
						}
					})
				));
			}
		}
		// The key is never consumed, in every branch.
		return false;
	}
	
    @Override
    public void render(float delta) {
        super.render(delta);
        game.batch.begin();
        // The background is drawn after super.render and before stage.draw, so it sits beneath the
        // stage.
        game.batch.draw(background, 0, 0);
        game.batch.end();
		ObjectList<Actor> rows = heroGroup.getChildren();
		if (rows.size > 0) {
			// Reordering the children with the comparator sets the heroes' draw order for this
			// frame.
			Updater.instance().sort(rows, comparator);
			if (!bubbleVisible) messageTimer += delta;
			if (messageTimer >= messageInterval) {
				messageTimer = 0;
				messageInterval = MathUtil.random(7,16);
				// A random message and a random child are picked. If the child is not a Hero, the
				// timer has still been reset, so no bubble appears until the next interval.
				String msg = chatMessages.get(MathUtil.random(messageCount - 1));
				Actor actor2 = rows.get(MathUtil.random(rows.size - 1));
				if (actor2 instanceof Hero) {
					bubbleTarget = (Hero) actor2;
					speechBubble.setText(msg);
					// This first position centres the bubble 200 left of the hero's centre; while
					// the bubble shows, the per-frame update below keeps it 150 left, just under
					// the hero's top.
					speechBubble.setPosition(bubbleTarget.getX() + bubbleTarget.getWidth() / 2 - 200, bubbleTarget.getY() + bubbleTarget.getHeight() - 2);
					if (UiHelper.mainGroup != null) UiHelper.mainGroup.addActor(speechBubble);
					bubbleVisible = true;
				}
			}
			if (bubbleVisible) {
				bubbleTimer += delta;
				if (bubbleTarget != null) speechBubble.setPosition(bubbleTarget.getX() + bubbleTarget.getWidth() / 2 - 150, bubbleTarget.getY() + bubbleTarget.getHeight() - 2);
				// After 5 seconds the bubble is removed and its target cleared, and the message
				// timer starts advancing again.
				if (bubbleTimer >= 5) {
					bubbleVisible = false;
					bubbleTimer = 0;
					if (UiHelper.mainGroup != null) UiHelper.mainGroup.removeActor(speechBubble);
					bubbleTarget = null;
				}
			}
		}

		if (UiHelper.sceneActors != null) {
	        // Walks backwards so that removeIndex does not shift entries that are still to be
	        // checked. Each entry is cast to Completable; when complete, it is returned to its
	        // pool and removed from mainGroup and from the list.
	        for (int i = UiHelper.sceneActors.size; --i >= 0; ) {
	            Completable actor = (Completable) UiHelper.sceneActors.get(i);
	            if (actor.isComplete()) {
	                Pools.free(actor);
	                if (actor instanceof Actor && UiHelper.mainGroup != null) {
	                    UiHelper.mainGroup.removeActor((Actor) actor);
	                }
	                UiHelper.sceneActors.removeIndex(i);
	            }
	        }
	    }

		// UI update & draw
        stage.act(delta);
        stage.draw();

        // Called after the stage draws, so whatever it draws lies on top.
        afterRender();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
	    if (heroDialog != null) {
	    	heroDialog.getStage();
	    }
		// Always returns false, so touches are never consumed here.
		return false;
	}
}

/*
 * A modal dialog for a daily dragon boss challenge, showing an animated dragon, the best score,
 * the current round's rewards, a countdown to the end of the boss day, a rank button and a play
 * button. The constructor builds the animation, and `buildLayout` must run before `show` because
 * the later steps write into the labels and buttons it creates. `show` calls `refreshDailyState`,
 * which estimates the current server time, resets the boss day when 24 hours have passed, fills
 * the reward list, enables play and flags a pending rank reward. `draw` then ticks the countdown
 * from `elapsedMillis` and `startMillis`, while `claimReward` talks to the server on a background
 * thread and posts every widget change back to the render thread.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.data.QueryException;
import app.effect2.MessageBanner;
import app.monster2.BossStage;
import app.monster2.MonsterLoadingScreen;
import core2.Time;
import game.audio.IconActor;
import game.audio.ProgressView;
import game.audio.SaveData;
import game.audio.SoundManager;
import ui.AppContext;
import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.JsonReader;
import util2.Pools;

public class DragonBossDialog extends BaseDialog {
	/**
	 * Wooden panel holding most widgets; the outside-click listener compares click coordinates
	 * against its bounds to decide whether to close.
	 */
	Table board;
	private Label timerLabel, bestScoreLabel, levelLabel, rankLabel, playCountLabel;
	private ImageButton playButton, rankButton;
	ProgressView progressView;
	/**
	 * Boss table read from the stage data under "bossTbl", keyed by round number as a string;
	 * `buildRewardList` reads rewards from it and the play button passes it to the boss screens.
	 */
	DataNode bossTable;
	// 레벨별 보상 표시
	Table rewardTable;
	/**
	 * Iterator over the current round's reward array; it is reset and refilled on every
	 * `buildRewardList` call.
	 */
	DataNode.JsonIterator rewardIterator;
	// 순위 보기용 다이얼로그
	public RankDialog rankDialog;
	/**
	 * Created lazily in `claimReward`'s success path and reused afterwards.
	 */
	public RewardDialog rewardDialog;
	/**
	 * Created lazily when the player has no linked user id, then shown in mode 'R'.
	 */
	public CouponDialog chargeDialog;
	/**
	 * Shared registry passed on to the coupon and reward dialogs.
	 */
	DialogRegistry<String, BaseDialog> dialogCache;

	private final int maxLevel = 10;
	// 순위보기 버튼 동작 모드
	private boolean rankMode = true;
	// 발급 버튼 표시용
	private Image rewardIcon = null;
	/**
	 * Gates the connection, account and pending-reward checks in the play listener, and the
	 * round-4 lock in `buildRewardList`.
	 */
	private boolean playEnabled = true;
	/**
	 * Stored from `buildLayout` and handed to `RankDialog.rebuild` when the rank dialog is first
	 * created.
	 */
	private boolean rankFlag = false;

	// 배경 애니메이션
	private Animation<TextureRegion> dragonAnimation;
	/**
	 * Accumulated seconds fed to the looping animation to pick the current frame.
	 */
	private float animTime = 0.00f;

	/**
	 * Wall-clock time of the last countdown tick; `show` sets it to zero so the first `draw`
	 * afterwards ticks at once.
	 */
	private long lastTickMillis = 0L;
	/**
	 * `elapsedMillis` is the estimated server time in milliseconds, advanced by 1000 per tick;
	 * `startMillis` is the start of the current boss day. The countdown runs only while both are
	 * positive.
	 */
	private long elapsedMillis = 0L, startMillis = 0L;
	/**
	 * Length of one boss day in seconds, 86,400.
	 */
	private final int daySeconds = 24 * 60 * 60;

	private AppContext actionRunner;

	/**
	 * Sets up a fixed, modal dialog with a close button and builds a looping 33-frame animation
	 * from regions "dragonIdle1" to "dragonIdle33". The dialog takes the size of the first frame,
	 * and at 0.05 s per frame one loop lasts 1.65 s.
	 */
	@SuppressWarnings("unchecked")
	public DragonBossDialog(String title, WindowStyle windowStyle, AppContext actionRunner,
			DialogRegistry<String, BaseDialog> dialogCache) {
		super(title, windowStyle);
		this.actionRunner = actionRunner;
		this.dialogCache = dialogCache;
		addCloseButton(775, -75);
		setModal(true);
		setMovable(false);
		setResizable(false);

		// build dragon animation
		TextureRegion[] dragonFrames = new TextureRegion[33];
		TextureAtlas atlas = AssetLoader.assets.get("image/effect/other/dragon.atlas", TextureAtlas.class);
		for (int i = 0; i < dragonFrames.length; i++) {
			dragonFrames[i] = atlas.findRegion("dragonIdle" + (i + 1));
			if (i == 0)
				setBounds(0, 0, dragonFrames[i].getRegionWidth(), dragonFrames[i].getRegionHeight());
		}
		dragonAnimation = new Animation<TextureRegion>(0.05f, dragonFrames);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		animTime += Time.DeltaTimer.getDeltaTime();
		batch.draw(dragonAnimation.getKeyFrame(animTime, true), 365, 350, 220, 133);

		// Without a server time token the animation still plays but the countdown never updates.
		if (UiHelper.serverTimeToken == null)
			return;

		if (elapsedMillis > 0 && startMillis > 0) {
			// Ticking is gated by wall-clock time rather than frame delta, so each call adds at
			// most 1000 ms no matter how many frames have passed.
			if (System.currentTimeMillis() - lastTickMillis > TimeUnit.SECONDS.toMillis(1)) {
				lastTickMillis = System.currentTimeMillis();
				elapsedMillis += 1000;
				long elapsed = elapsedMillis - startMillis;
				long elapsedSeconds = elapsed / 1000L;
				// The test is strictly greater, so at exactly 86,400 s the label reads 00:00:00
				// and the dialog hides on the following tick.
				if (elapsedSeconds > daySeconds) {
					hide(null);
					return;
				}
				// Example: 3,725 s elapsed leaves 82,675 s, giving hour 22, minute 3,475 / 60 = 57
				// and second 55, shown as "22:57:55".
				long second = daySeconds - elapsedSeconds;
				long hour = (second / 3600);
				long minute = ((second % 3600) / 60);
				second = second % 60;
				String hourStr = Long.toString(hour);
				String minuteStr = Long.toString(minute);
				String secondStr = Long.toString(second);
				timerLabel
						.setText((hour < 10L ? ("0" + hour) : hourStr) + ":" + (minute < 10 ? ("0" + minute) : minuteStr)
								+ ":" + (second < 10L ? ("0" + second) : secondStr));
			}
		}
	}

	/**
	 * Builds every widget at fixed coordinates and attaches the rank, play and outside-click
	 * listeners. It adds the board and play button to the content table; the flag is kept for the
	 * rank dialog.
	 */
	public void buildLayout(boolean rankFlag) {
		this.rankFlag = rankFlag;
		board = new Table();
		board.setBackground(new TextureRegionDrawable(
				new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood2"))));
		board.setBounds(50, 75, 730, 420);

		// Fetched once per layout; it must be present before `refreshDailyState` calls
		// `buildRewardList`.
		bossTable = SaveData.getInstance().getStageTable().get("bossTbl");

		// 배경 패널
		Color c = new Color(0, 0, 0, 0.3f);
		// A 30%-black backing drawn behind the hero panel and the reward area.
		Image back0 = new Image(UiHelper.createSolidDrawable(280, 170, c));
		back0.setBounds(30, 150, 670, 250);
		Image back = new Image(UiHelper.getAtlas("gui").findRegion("heroPanelA"));
		back.setBounds(50, 160, 280, 170);
		Image title = new Image(UiHelper.getAtlas("gui").findRegion("TITLE_board_short"));
		title.setBounds(50, 330, 280, 60);
		Label titleL = new Label(UiHelper.getBundle().get("other.dragonBoss"), UiHelper.getCaptionLabelStyle());
		titleL.setAlignment(Align.center);
		titleL.setBounds(50, 330, 280, 60);
		board.addActor(back0);
		board.addActor(back);
		board.addActor(title);
		board.addActor(titleL);

		// 레벨 라벨
		levelLabel = new Label("", UiHelper.getSubLabelStyle());
		levelLabel.setBounds(80, 280, 100, 60);
		board.addActor(levelLabel);

		// BEST SCORE
		Table bestScore = new Table().left();
		bestScore
				.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade"))));
		bestScore.setBounds(30, 90, 320, 50);

		Label bestL = new Label("Best Score : ", UiHelper.getValueLabelStyle());
		bestL.setColor(Color.GOLD);
		// The best score is formatted with grouping separators, so 1234567 shows as "1,234,567".
		bestScoreLabel = new Label(
				String.format(Locale.KOREA, "%,d", SaveData.getInstance().getBossScore()), UiHelper.getValueLabelStyle());
		bestScore.add(bestL).padLeft(20).padRight(5);
		bestScore.add(bestScoreLabel);
		board.addActor(bestScore);

		// 순위보기 버튼
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab1")));
		style.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE_tab2")));
		rankButton = new ImageButton(style);
		rankButton.setBounds(30, 27, 320, 55);
		// 트로피 아이콘
		Image trophy = new Image(UiHelper.getAtlas("icon").findRegion("trophy_icon"));
		trophy.setPosition(10, 10);
		rankButton.addActor(trophy);
		rankLabel = new Label(UiHelper.localize("other.rankShow"), UiHelper.getCaptionLabelStyle());
		rankLabel.setBounds(60, 0, 70, 55);
		rankButton.addActor(rankLabel);
		// In rank mode the listener first requires a pending user connection, then claims a
		// visible pending reward. Otherwise it opens the rank dialog, created once and centred at
		// 900x650. Outside rank mode it commits the user when inactive and closes it when active,
		// and any exception is only printed.
		rankButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					if (rankMode) {
						if (!UiHelper.user.hasPending()) {
							MessageBanner mb = Pools.obtain(MessageBanner.class);
							mb.showQuick(UiHelper.getBundle().get("error.connection"));
							getStage().addActor(mb);
							UiHelper.sceneActors.add(mb);
							return;
						}
						// 순위 보상 대상이면 보상 요청
						if (rewardIcon != null && rewardIcon.isVisible()) {
							// The button is disabled while the claim runs; `claimReward`'s posted
							// runnables enable it again when the request fails or finishes.
							rankButton.setDisabled(true);
							claimReward();
							return;
						}
						if (rankDialog == null) {
							WindowStyle style = new WindowStyle();
							style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
							style.stageBackground = UiHelper.getBlackDrawable();
							rankDialog = new RankDialog("", style);
							rankDialog.rebuild(rankFlag);
						}
						rankDialog.show(getStage(), null);
						// The dialog is centred on the design resolution by subtracting half of
						// its 900x650 size from the screen centre.
						rankDialog.setBounds(AssetLoader.designWidth / 2 - 450, AssetLoader.designHeight / 2 - 325, 900,
								650);
					} else {
						if (UiHelper.user != null) {
							if (!UiHelper.user.isActive()) {
								UiHelper.user.commit();
							} else {
								UiHelper.user.close();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		board.addActor(rankButton);

		// 타이머
		Image timerIcon = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
		timerIcon.setPosition(170, 12);
		// The countdown lives inside the rank button, and `draw` rewrites this label once a
		// second.
		timerLabel = new Label("00:00:00", UiHelper.getValueLabelStyle());
		timerLabel.setBounds(210, 12, 100, 30);
		rankButton.addActor(timerIcon);
		rankButton.addActor(timerLabel);

		// 각 레벨별 보상 표시
		rewardTable = new Table();
		rewardTable.setBackground(
				new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("AttendanceCountingbg"))));
		rewardTable.setBounds(360, 160, 320, 190);
		board.addActor(rewardTable);

		ImageTextButton.ImageTextButtonStyle rewardButtonStyle = new ImageTextButton.ImageTextButtonStyle();
		rewardButtonStyle.font = AssetLoader.defaultFont;
		rewardButtonStyle.up = new TextureRegionDrawable(
				new TextureRegion(UiHelper.getAtlas("gui").findRegion("COIN_UI_board")));
		ImageTextButton rewardbuttonTitle = new ImageTextButton(UiHelper.getBundle().get("other.reward"),
				rewardButtonStyle);
		rewardbuttonTitle.setBounds(450, 345, 140, 35);
		board.addActor(rewardbuttonTitle);

		// play 버튼 모양 세팅
		ImageButton.ImageButtonStyle playStyle = new ImageButton.ImageButtonStyle();
		playStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
		playStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
		playStyle.disabled = new TextureRegionDrawable(
				new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

		// 진행상황
		progressView = new ProgressView(350f, 10f);
		board.addActor(progressView);

		// dialog 배치 및 모양 세팅
		getContentTable().addActor(board);

		// play 버튼 배치
		playButton = new ImageButton(playStyle);
		// Play starts disabled; `refreshDailyState` enables it only when wave 150 is cleared and
		// attempts remain.
		playButton.setDisabled(true);
		playButton.setBounds(335, 0, 160, 70);
		// Shows the remaining daily attempts out of 10 and is refreshed after a daily reset.
		playCountLabel = new Label("( " + SaveData.getInstance().getBossCnt() + " / 10 )",
				UiHelper.getValueLabelStyle());
		playCountLabel.setColor(Color.GOLD);
		playCountLabel.setBounds(0, 40, 160, 20);
		playCountLabel.setAlignment(Align.center);
		playButton.addActor(playCountLabel);
		Label playLabel = new Label(UiHelper.getBundle().get("other.play"),
				UiHelper.getBoldLabelStyle());
		playLabel.setBounds(0, 18, 160, 20);
		playLabel.setAlignment(Align.center);
		playButton.addActor(playLabel);
		// Checks run in this order: connection, linked account (otherwise the coupon dialog
		// opens), pending rank reward, remaining attempts, then inventory space for rounds 1–4.
		// Only after all of them does the screen switch.
		playButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// 로딩 화면을 표시하고, 게임 화면 처리
				if (playEnabled) {
					if (!UiHelper.user.hasPending()) {
						MessageBanner mb = Pools.obtain(MessageBanner.class);
						mb.showQuick(UiHelper.getBundle().get("error.connection"));
						getStage().addActor(mb);
						UiHelper.sceneActors.add(mb);
						return;
					}
					// 계정을 연결하지 않은 사용자 쿠폰 창 표시
					if (!SaveData.getInstance().hasUserId()) {
						if (chargeDialog == null) {
							WindowStyle style = new WindowStyle();
							style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
							style.stageBackground = UiHelper.getBlackDrawable();
							chargeDialog = new CouponDialog("", style, dialogCache);
						}
						chargeDialog.setMode('R');
						chargeDialog.show(getStage(), null);
						chargeDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 130,
								500, 260);
						return;
					}
					if (rewardIcon != null && rewardIcon.isVisible()) {
						rankButton.setDisabled(true);
						try {
							claimReward();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return;
					}
				}

				// 보유한 도전 기회가 없는 경우
				if (SaveData.getInstance().getBossCnt() <= 0) {
					playButton.setDisabled(true);
					MessageBanner mb = Pools.obtain(MessageBanner.class);
					mb.showMessage(UiHelper.getBundle().get("error.infiniteCnt"), 3);
					getStage().addActor(mb);
					UiHelper.sceneActors.add(mb);
					return;
				}

				// 1~4 라운드는 아이템 보관함이 가득 차 있으면 플레이할 수 없다
				int round = SaveData.getInstance().getBossRound();
				if (round <= 0)
					round = 1;
				if (round == 1 || round == 2 || round == 3 || round == 4) {
					if (SaveData.getInstance().countItems() >= SaveData.getInstance().getItemMaxCnt()) {
						MessageBanner mb = Pools.obtain(MessageBanner.class);
						mb.showMessage(UiHelper.getBundle().get("error.itemMax"), 3);
						getStage().addActor(mb);
						if (UiHelper.sceneActors != null)
							UiHelper.sceneActors.add(mb);
						return;
					}
				}

				// check graphics asset
				if (!AssetLoader.assets.isLoaded("image/effect/monster/dragonDie.atlas"))
					actionRunner.setScreen(
							new MonsterLoadingScreen(actionRunner, 'B', bossTable,
									SaveData.getInstance().getBossRound()));
				else
					actionRunner.setScreen(
							new BossStage(actionRunner, bossTable,
									SaveData.getInstance().getBossRound()));
			}
		});
		getContentTable().addActor(playButton);

		// Until wave 150 is cleared, a black strip labelled with that requirement is added after
		// the play button, so it is drawn on top of the play row.
		if (!isWaveCleared()) {
			Image disk = new Image(UiHelper.getBlackDrawable());
			disk.setBounds(55, 0, 720, 70);
			getContentTable().addActor(disk);
			Label lockL = new Label("WAVE 150 CLEAR", UiHelper.getSubLabelStyle());
			lockL.setBounds(55, 0, 720, 70);
			lockL.setAlignment(Align.center);
			getContentTable().addActor(lockL);
		}

		// Only clicks whose target is the dialog itself count here; a point inside the board
		// bounds hits the empty statement and keeps the dialog open, while any other point hides
		// it.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getTarget() instanceof DragonBossDialog)
					if (x > board.getX() && x <= board.getX() + board.getWidth()
							&& y > board.getY() && y <= board.getY() + board.getHeight())
						;
					else
						hide(null);
			}
		});
	}

	public boolean isWaveCleared() {
		// The same 150-wave threshold gates play, the reward mark and the lock overlay.
		return SaveData.getInstance().getMaxWave() >= 150;
	}

	/**
	 * Runs only when a reward date is stored and differs from today's boss date. It shows a
	 * confirm message, then requests reward type 'D' for that date on a background thread and
	 * handles the reply on the render thread.
	 */
	public void claimReward() throws BadPaddingException, IllegalBlockSizeException {
		String myLastVisitTime = SaveData.getInstance().getBossRewardDate();
		String now = UiHelper.formatDate(SaveData.getInstance().getBossTime(), "yyyyMMdd");
		// 보상 받기 조건 : 보상 날짜가 있고 오늘이 아닐 때
		if (myLastVisitTime.equals("") || myLastVisitTime.equals(now))
			return;
		// The shared message dialog stays up until a result branch replaces it or hides it.
		final MessageDialog confirmDialog = UiHelper.getMessageDialog();
		confirmDialog.showMessage(UiHelper.getBundle().get("other.reward.confirm"));
		confirmDialog.show(getStage(), null);

		// The network work runs on its own thread; every scene2d change goes through
		// `postRunnable` because actors must only be touched on the render thread.
		new Thread(new Runnable() {
			public void run() {
				// 서버에 보상 데이터 요청...
				long elapsedTime = UiHelper.getElapsedServerTime();
				// A non-positive elapsed server time counts as no connection: a banner is shown
				// and the rank button is enabled again.
				if (elapsedTime <= 0) {
					Time.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							MessageBanner mb = Pools.obtain(MessageBanner.class);
							mb.showQuick(UiHelper.getBundle().get("error.connection"));
							getStage().addActor(mb);
							UiHelper.sceneActors.add(mb);
							rankButton.setDisabled(false);
						}
					});
					return;
				}
				final String result = UiHelper.user.requestReward('D', myLastVisitTime, elapsedTime);
				Time.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// An empty reply with the icon still on screen drops the stored reward
						// date only when more than a day separates it from today. Without the
						// icon, a retry notice is shown.
						if (result == null || result.length() <= 0) {
							if (rewardIcon != null && rewardIcon.getStage() != null) {
								try {
									String now = UiHelper.formatDate(SaveData.getInstance().getBossTime(), "yyyyMMdd");
									if (!myLastVisitTime.equals("") && !myLastVisitTime.equals(now)
											&& !now.equals("0")) {
										Calendar prevDate = UiHelper.parseCalendar(myLastVisitTime, "yyyyMMdd");
										Calendar nowDate = UiHelper.parseCalendar(now, "yyyyMMdd");
										long remainSeconds = (nowDate.getTimeInMillis()
												- prevDate.getTimeInMillis()) / 1000;
										// 하루가 넘게 지난 보상 정보는 지운다
										long expire = 24 * 60 * 60;
										// Two calendar days apart gives 172,800 s, which is over
										// 86,400, so the mark is cleared; exactly one day (86,400
										// s) keeps it.
										if (remainSeconds > expire) {
											SaveData.getInstance().setBossRewardDate("");
											rewardIcon.remove();
											rewardIcon = null;
											rankLabel.setText(UiHelper.localize("other.rankShow"));
										}
									}
								} catch (Exception ex) {
								}
							} else
								UiHelper.messageDialog.showNotice(UiHelper.getBundle().get("error.again"));
						} else {
							// "false" means the server refused the claim, so the stored date and
							// the mark are cleared; "version" and "check" only show notices.
							if (result.equals("false")) {
								UiHelper.messageDialog.showNotice(UiHelper.getBundle().get("error.reward"));
								try {
									SaveData.getInstance().setBossRewardDate("");
									rewardIcon.remove();
									rewardIcon = null;
									rankLabel.setText(UiHelper.localize("other.rankShow"));
								} catch (Exception ex) {
								}
							} else if (result.equals("version")) {
								UiHelper.messageDialog.showNotice(UiHelper.getBundle().get("error.version"));
							} else if (result.equals("check")) {
								UiHelper.messageDialog.showNotice(UiHelper.getBundle().get("error.serverCheck"));
							} else {
								UiHelper.messageDialog.hide(null);
								// 정상적인 데이터... 보상 팝업 표시
								try {
									SaveData.getInstance().setBossRewardDate("");
									if (rewardDialog == null) {
										WindowStyle style = new WindowStyle();
										style.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path,
												BitmapFont.class);
										style.stageBackground = UiHelper.getBlackDrawable();
										rewardDialog = new RewardDialog("", style, dialogCache);
									}
									// 순위 정보를 이용하여, 보상 텍스트 구성~
									String[] array = result.split(",");
									int total = Integer.parseInt(array[0]);
									int order = Integer.parseInt(array[1]);
									int index;
									// The top 50 map to fixed bands 0–9; for example rank 8 falls
									// in 7–10 and gives index 4.
									if (order <= 50) {
										if (order == 1)
											index = 0;
										else if (order == 2)
											index = 1;
										else if (order == 3)
											index = 2;
										else if (order >= 4 && order <= 6)
											index = 3;
										else if (order >= 7 && order <= 10)
											index = 4;
										else if (order >= 11 && order <= 15)
											index = 5;
										else if (order >= 16 && order <= 20)
											index = 6;
										else if (order >= 21 && order <= 30)
											index = 7;
										else if (order >= 31 && order <= 40)
											index = 8;
										else
											index = 9;
									} else {
										// 50위 밖이면 상위 퍼센트로 구간을 정한다
										int rankVal = (int) (((float) (order - 50) / total) * 100);
										if (rankVal >= 0 && rankVal <= 5)
											index = 10;
										else if (rankVal >= 6 && rankVal <= 10)
											index = 11;
										else if (rankVal >= 11 && rankVal <= 20)
											index = 12;
										else if (rankVal >= 21 && rankVal <= 30)
											index = 13;
										else if (rankVal >= 31 && rankVal <= 50)
											index = 14;
										else
											index = 15;
									}
									String name = UiHelper.getRankNames()[index];
									String value = UiHelper.getSecondaryStageValues()[index];
									// Builds a one-reward JSON of the form {"name": name,
									// "reward": [{"type": "J", "reward": value}]}, parsed into a
									// `DataNode` for the reward dialog.
									StringBuffer buff = new StringBuffer()
											.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\"")
											.append(" : [ ")
											.append("{\"type\" : \"J\", \"reward\" : \"").append(value).append("\" } ")
											.append(" ] }");
									// 다이얼록 표시
									DataNode data = new JsonReader().parse(buff.toString());
									rewardDialog.showReward('C', data, 0, 0, 0);
									rewardDialog.show(getStage(), null);
									rewardDialog.setBounds(AssetLoader.designWidth / 2 - 250,
											AssetLoader.designHeight / 2 - 170, 500, 340);
									// 표시 해제
									rewardIcon.remove();
									rewardIcon = null;
									rankLabel.setText(UiHelper.localize("other.rankShow"));
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
						// Reached by every reply branch, so the button disabled by the listeners
						// is enabled again.
						rankButton.setDisabled(false);
					}
				});
			}
		}).start();
	}

	// 순위에 대한 보상 여부 체크
	public boolean showRewardMark()
			throws QueryException, BadPaddingException, IllegalBlockSizeException {
		// Shows the reward text and the exclamation icon, returning true, when the stored date is
		// non-empty, differs from today, today is not "0" and fewer than three days have passed.
		// Older dates are cleared instead. Two days (172,800 s) is marked; three days (259,200 s)
		// is cleared. The icon is created once and reused.
		String myLastVisitTime = SaveData.getInstance().getBossRewardDate();
		String now = UiHelper.formatDate(SaveData.getInstance().getBossTime(), "yyyyMMdd");
		// 보상 날짜가 있고 오늘이 아닐 때만 확인
		if (!myLastVisitTime.equals("") && !myLastVisitTime.equals(now) && !now.equals("0")) {
			// 정상적인 경우만 보상 텍스트/아이콘 표시
			Calendar prevDate = UiHelper.parseCalendar(myLastVisitTime, "yyyyMMdd");
			Calendar nowDate = UiHelper.parseCalendar(now, "yyyyMMdd");
			long remainSeconds = (nowDate.getTimeInMillis() - prevDate.getTimeInMillis()) / 1000;
			// 3일 이내의 보상만 표시한다
			if (remainSeconds < (3 * 24 * 60 * 60)) {
				rankLabel.setText(UiHelper.localize("other.rankReward"));
				if (rewardIcon == null) {
					rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Exclamation-mark_Yellow"));
					rewardIcon.setPosition(142, 15);
					rankButton.addActor(rewardIcon);
				}
				return true;
			} else {
				SaveData.getInstance().setBossRewardDate("");
			}
		}
		return false;
	}

	// 날짜 변화를 체크할 수 있도록...
	public void refreshDailyState() throws QueryException, BadPaddingException, IllegalBlockSizeException {
		// Both tokens decrypt to millisecond times. The current server time is the server time at
		// connection plus the local time elapsed since then: with a local token of 5,000,
		// `Clock.millis` of 65,000 and a server token of 900,000, the sum is 960,000.
		long prevTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
		// 서버로부터의 접속 시각 기준
		long currTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
		// 서버 시각에 로컬 경과 시간을 더한다
		long sumTime = (Clock.millis() - prevTime) + currTime;
		// 보스 기준 시각
		startMillis = SaveData.getInstance().getBossTime();
		// With no boss time stored yet, the boss day is set to the start of the current server day
		// and the boss state is reset.
		if (startMillis == 0L) {
			startMillis = UiHelper.normalizeTimestamp(currTime, "yyyy-MM-dd");
			SaveData.getInstance().resetBoss(startMillis);
		}

		// 기준 시각에서 하루가 지났으면 서버 시각을 다시 받는다
		long elapsed = (sumTime - startMillis) / 1000;
		// Once a full day has passed, `startMillis` is zeroed so `draw` stops ticking, and fresh
		// server time is fetched on a thread. The reply is parsed as milliseconds and, if it is
		// still a day past the stored boss time, the round, score, attempts and labels are reset
		// to a new day.
		if (elapsed >= daySeconds) {
			startMillis = 0L;
			final MessageDialog messageDialog = UiHelper.getMessageDialog();
			messageDialog.showMessage(UiHelper.localize("other.wait"));
			getStage().addActor(messageDialog);
			new Thread(new Runnable() {
				public void run() {
					try {
						final String data = UiHelper.user.readAll();
						UiHelper.loadServerTime(data);
						Time.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (UiHelper.messageDialog != null)
									UiHelper.messageDialog.dismiss();
								if (data != null) {
									long sumTime = Long.parseLong(data);
									elapsedMillis = sumTime;
									try {
										long startTime = SaveData.getInstance().getBossTime();
										long elapsed = (sumTime - startTime) / 1000;
										if (elapsed >= daySeconds) {
											startMillis = UiHelper.normalizeTimestamp(sumTime, "yyyy-MM-dd");
											SaveData.getInstance().resetBoss(startMillis);
											buildRewardList();
											bestScoreLabel.setText("0");
											playCountLabel.setText("( " + SaveData.getInstance().getBossCnt() + " / 10 )");
											levelLabel.setText("Lv. 1");
											// The reward mark is checked only when an earlier boss
											// day existed, shown by a positive stored time.
											if (isWaveCleared() && startTime > 0L)
												showRewardMark();
										} else {
											startMillis = startTime;
											buildRewardList();
										}
										// 150 웨이브 클리어 후 도전 횟수가 남아 있으면 플레이 가능
										if (isWaveCleared() && SaveData.getInstance().getBossCnt() > 0)
											playButton.setDisabled(false);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						});
					} catch (Exception ex) {
						// Any failure while fetching dismisses the wait message and closes this
						// dialog.
						ex.printStackTrace();
						Time.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (UiHelper.messageDialog != null)
									UiHelper.messageDialog.dismiss();
								hide(null);
							}
						});
					}
				}
			}).start();
		} else {
			// Within the same day, the countdown is seeded with the estimated server time and play
			// and the reward mark depend on wave 150.
			buildRewardList();
			elapsedMillis = sumTime;
			// 150 웨이브 클리어 후 도전 횟수가 남아 있으면 플레이 가능
			if (isWaveCleared()) {
				if (SaveData.getInstance().getBossCnt() > 0)
					playButton.setDisabled(false);
				// 보상 여부 표시
				showRewardMark();
			}
		}
	}

	public void buildRewardList() {
		int level = SaveData.getInstance().getBossRound();
		boolean flag;
		// 4 라운드 이상은 3 라운드 보상을 잠금 상태로 보여준다
		if (level >= 4 && playEnabled) {
			levelLabel.setText("");
			flag = true;
			level = 3;
		} else {
			levelLabel.setText("Lv. " + level);
			flag = false;
		}
		// 레벨에 따라 보상 내용 표시...
		rewardTable.clearChildren();
		rewardIterator = null;
		if (rewardIterator == null) {
			// 레벨에 따른 보상 리스트를 가져온다~
			rewardIterator = bossTable.get(Integer.toString(level)).get("reward").iterator();
			int index = 0;
			while (rewardIterator.hasNext()) {
				DataNode mData = rewardIterator.next();
				// 보상 하나를 표시할 칸
				Table disk = new Table();
				TextureAtlas.AtlasRegion bgTex = UiHelper.getAtlas("gui").findRegion("Attendance_Reward_bg_simple");
				TextureRegion bg = new TextureRegion(bgTex);
				disk.setBackground(new TextureRegionDrawable(bg));
				char type = mData.getChar("type");
				Label.LabelStyle ls = UiHelper.getValueLabelStyle();
				Label dataText = new Label("", ls);
				if (type == 'G') {
					TextureAtlas.AtlasRegion boxTex = UiHelper.getAtlas("icon").findRegion("boxGold");
					disk.add(new Image(boxTex)).padBottom(15);
					dataText.setText(String.format(Locale.KOREA, "%,d", mData.getInt("reward")));
				} else if (type == 'H') {
					// hero box
					TextureAtlas.AtlasRegion boxTex = UiHelper.getAtlas("icon").findRegion("boxHero1");
					disk.add(new Image(boxTex)).padBottom(15);
					dataText.setText(mData.getString("reward"));
				} else if (type == 'I') {
					// item box
					if (mData.getChar("itemType") == 'A') {
						TextureAtlas.AtlasRegion boxTex = UiHelper.getAtlas("icon").findRegion("boxItem2");
						disk.add(new Image(boxTex)).padBottom(15);
						dataText.setText(mData.getString("reward"));
					} else {
						TextureAtlas.AtlasRegion boxTex = UiHelper.getAtlas("icon").findRegion("boxItem1");
						disk.add(new Image(boxTex)).padBottom(15);
						dataText.setText(mData.getString("reward"));
					}
				}
				// Only the first cell gets right padding, to separate it from the next.
				if (index == 0)
					rewardTable.add(disk).width(125).height(140).padRight(15);
				else
					rewardTable.add(disk).width(125).height(140);
				index++;
				dataText.setAlignment(Align.center);
				disk.row();
				disk.add(dataText).width(125).height(20);
				// 아이템/히어로 보상은 누르고 있는 동안 등급 확률을 보여준다
				if (type == 'I' || type == 'H') {
					TextureAtlas.AtlasRegion infoTex = UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow");
					Actor infoIcon = new IconActor(infoTex, 10, 85, 10);
					disk.addActor(infoIcon);

					int per = mData.getInt("per");
					Table myDisk = new Table().center();
					TextureAtlas.AtlasRegion bTex = UiHelper.getAtlas("gui").findRegion("Attendance_Counting_bg");
					TextureRegion bTex2 = new TextureRegion(bTex);
					myDisk.setBackground(new TextureRegionDrawable(bTex2));
					myDisk.setBounds(5, 50, 115, 80);
					myDisk.setVisible(false);
					String rName = UiHelper.getBundle().get("item.gradeN") + " " + (100 - per) + "%";
					Label.LabelStyle labelStyle = UiHelper.getCaptionLabelStyle();
					Label rNameL = new Label(rName, labelStyle);
					rNameL.setColor(Color.WHITE);
					Label.LabelStyle valueStyle = UiHelper.getCaptionLabelStyle();
					Label rValueL = new Label("", valueStyle);
					if (type == 'H') {
						rValueL.setColor(Color.GOLD);
						rValueL.setText(UiHelper.getBundle().get("hero.gradeR") + " " + per + "%");
					} else {
						rValueL.setColor(0.2f, 0.35f, 1f, 1f);
						rValueL.setText(UiHelper.getBundle().get("item.gradeM") + " " + per + "%");
					}
					myDisk.add(rNameL).padBottom(4).row();
					myDisk.add(rValueL);
					disk.addActor(myDisk);

					// `touchDown` returns true so the same listener also receives `touchUp`, which
					// hides the popup again when the press ends.
					infoIcon.addListener(new InputListener() {
						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							myDisk.setVisible(true);
							return true;
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							myDisk.setVisible(false);
						}
					});
				}
			}
			// 잠금 표시
			if (flag) {
				// Black overlay sized to cover the whole 320x190 reward table apart from a 5-pixel
				// border.
				Drawable disk = UiHelper.getBlackDrawable();
				Image lock = new Image(disk);
				lock.setBounds(5, 5, 310, 180);
				rewardTable.addActor(lock);
			}
		}
	}

	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playSoundIfIdle("battle");

		// 인터넷 연결 체크
		if (UiHelper.serverTimeToken == null) {
			MessageBanner mb = Pools.obtain(MessageBanner.class);
			mb.showQuick(UiHelper.getBundle().get("error.connection"));
			UiHelper.mainGroup.addActor(mb);
			UiHelper.sceneActors.add(mb);
			return null;
		}
		if (progressView != null)
			progressView.refreshButtons();
		// The dialog must be on a stage first, because `refreshDailyState` adds the wait dialog
		// through `getStage()`.
		Dialog dialog = super.show(stage, action);
		try {
			// 일일 상태를 확인하고 플레이 버튼을 갱신한다
			refreshDailyState();
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBanner mb = Pools.obtain(MessageBanner.class);
			mb.showQuick(UiHelper.getBundle().get("error.error01"));
			stage.addActor(mb);
			UiHelper.sceneActors.add(mb);
		}
		// 다음 draw에서 타이머를 바로 갱신한다
		lastTickMillis = 0l;
		return dialog;
	}
}

/*
 * A modal end-of-round dialog that shows the elapsed play time, the gold earned since it was last
 * shown and any reward panels for the current play mode, and it writes several of those rewards
 * into saved data while it builds them. The constructor builds the fixed layout once: the buttons,
 * a spinning glow, the time row and the gold panel. Each showing then calls one of the init
 * overloads, which reset the per-showing state, fill in the values and append reward panels to
 * rewardTbl. draw counts down moveTime each frame while spawning star actors, then either starts
 * the next wave or switches to MainScreen. The playMode character chooses the behaviour: 'D' gets
 * a Next button and a clear jewel, 'P' shows a score and occupy stones, and 'R', 'B' and 'E' walk
 * a JSON reward list. Timing, gold and pooled actors are shared through static fields on
 * GameUtils.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.StarActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.screen.DefenceScreen;
import com.zalnerex.dh.game.defence.screen.MainScreen;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class GameClearDialog extends WindowDialog {

	//UI Grahphic
	float		rotation	= 0f;//회전 초기값
	/**
	 * Set by init and passed to nextWave by both the Next button and the automatic advance in
	 * draw, so both paths continue from the wave just shown.
	 */
	public int	wave		= 1;//웨이브 번호
	/**
	 * Read only by draw once the countdown ends. It is assigned only in mode 'D' from the
	 * "defence1" option, so in mode 'O' it stays false and the countdown leads to MainScreen.
	 */
	private boolean isNext = false;
	Table main = null;//페이드 및 메인화면 테이블
	Table rewardTbl = null;//리워드
	Table jewelRewardTbl = null;//보석획득 테이블
	Label timeLabel = null;//종료시간 표시 라벨
	Label rewardLabel = null;//획득한 골드표시 라벨
	/**
	 * Baseline subtracted from GameUtils.playGold so the gold label shows only what was earned
	 * since the previous init. For example, playGold 12500 with a baseline of 10000 shows "2,500",
	 * and the baseline then becomes 12500.
	 */
	long beforeGold = 0;//이전에 획득하고 있었던 골드량
	long playStartTime = 0;//게임시작시간
	/**
	 * Seconds left before draw leaves the dialog; init resets it to 2.5 each showing.
	 */
	float  moveTime = 2.5f;//메인으로 이동시간
	/**
	 * Accumulates frame time; each time it passes 0.11 s, draw takes one star step and sets it
	 * back to zero.
	 */
	float starTime = 0f;
	int starCnt = 0;//별갯수
	/**
	 * Chosen at random in init. When true, stars appear only on the odd steps (1, 3, 5); when
	 * false, only on the even steps (2, 4, 6).
	 */
	boolean starEffect = false;//별번쩍임
	/**
	 * Lets the automatic advance in draw call nextWave only once, because draw keeps running with
	 * moveTime <= 0 until the dialog is hidden.
	 */
	boolean isAction = false;//자동진행 및 수동선택 나누기
	//Object
	GdxGame	gdxGame;
	
	//객체들
	private char playMode;
	/**
	 * Receives nextWave calls from both the Next button and the automatic advance.
	 */
	DefenceScreen	defenceScreen;
	Color color;
	public ImageButton btn1;
	Image lightEffect;
	/**
	 * Builds the widgets that are the same for every showing; values such as the time text and the
	 * gold amount stay empty until init fills them.
	 */
	public GameClearDialog(String title, Window.WindowStyle windowStyle, final GdxGame gdxGame, char playMode, DefenceScreen defenceScreen){
		super(title, windowStyle);
		this.gdxGame = gdxGame;
		this.playMode = playMode;
		this.defenceScreen = defenceScreen;
		
		// The x offset of 350 is half the 700 width, so the dialog is centred horizontally; it
		// sits 200 below the vertical midpoint.
		setBounds(Assets.WIDTH / 2 - 350, Assets.HEIGHT / 2 - 200, 700, 650);
		setModal(true);
		setMovable(false);
		setResizable(false);
		
		Table bottomBtn = new Table();
		//이게 다음버튼임
		color = GameUtils.getLabelColor1();
		ImageButton.ImageButtonStyle btnStyle1 = new ImageButton.ImageButtonStyle();
		btnStyle1.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Next")));
		btnStyle1.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Next_Pressed")));
		// The Next button exists only in mode 'D'; in every other mode the public btn1 stays null.
		if(this.playMode == 'D'){
			btn1 = new ImageButton(btnStyle1);
			btn1.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if(GameClearDialog.this.playMode == 'D'){
						// Music restarts here because init stopped it and played the clear jingle.
						SoundManager.getInstance().playMusic("defence", true,0.8f);
					}else{
						SoundManager.getInstance().playMusic("main", true);
					}
					// The wave stored by init is passed on; hide then dismisses the dialog over
					// the running game.
					GameClearDialog.this.defenceScreen.nextWave('N', GameClearDialog.this.wave);
					hide(null);
				}
			});
			bottomBtn.add(btn1).width(120).height(60).padRight(10);
		}


		
		//이게 종료버튼임
		ImageButton.ImageButtonStyle btnStyle2 = new ImageButton.ImageButtonStyle();
		btnStyle2.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit")));
		btnStyle2.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Quit_Pressed")));
		ImageButton btnEnd = new ImageButton(btnStyle2);
		btnEnd.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Quit leaves for the main menu in every mode, keeping the current play mode.
				GameClearDialog.this.gdxGame.setScreen(new MainScreen(GameClearDialog.this.gdxGame, GameClearDialog.this.playMode));
			}
		});
		bottomBtn.add(btnEnd).width(120).height(60);

		// The button row is placed as a free actor at fixed coordinates inside the button table
		// rather than laid out as a cell.
		bottomBtn.setPosition(350, 40);
		getButtonTable().addActor(bottomBtn);
		lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect")); //빛 회전
		lightEffect.setWidth(700);
		lightEffect.setHeight(700);
		// Centring the origin on the 700x700 image makes the setRotation call in draw spin it in
		// place instead of around its corner.
		lightEffect.setOrigin(Align.center);
		lightEffect.setAlign(Align.center);
		lightEffect.setPosition(0, -50);
		// The glow is added before main, so as an earlier child it is drawn underneath the panel,
		// and as a free actor it does not affect the table layout.
		getContentTable().addActor(lightEffect);
		
		// 숨겨진 페이드 테이블
		main = new Table();
		main.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("wave_clear"))));
		
		Table tbTimeStamp = new Table().center();
		tbTimeStamp.setBounds(0, 205, 550, 60);
		tbTimeStamp.add(new Image(GameUtils.getAtlas("gui").findRegion("decoration_img"))).padRight(30);
		Image timerImg = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
		// The timer icon is placed on main at fixed coordinates, outside the time-stamp row, so it
		// does not push the label sideways.
		timerImg.setPosition(262,238);
		main.addActor(timerImg);
		timeLabel = new Label("", GameUtils.getLabelStyleNum1());
		timeLabel.setColor(color);
		tbTimeStamp.add(timeLabel).padTop(32).padRight(30);
		tbTimeStamp.add(new Image(GameUtils.getAtlas("gui").findRegion("decoration_img")));
		main.addActor(tbTimeStamp);
		//바로 다음스테이지로 넘어갈지에 대한 여부체크
		if (GameClearDialog.this.playMode == 'D') {
			// The option is read once, at construction, so changing it while this dialog exists
			// has no effect on its auto-advance.
			if(DataManager.getInstance().getOption("defence1") == true){
				isNext = true;
			}else{
				isNext = false;
			}
		}

		
		Image imgDottedLine = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
		imgDottedLine.setPosition(25, 180);
		main.addActor(imgDottedLine);
		
		rewardTbl = new Table();
		rewardTbl.setBounds( 0, 50, 550, 100);
		
		// Only mode 'P' lacks the gold panel. rewardLabel then stays null, and init checks for
		// that before writing to it.
		if(this.playMode != 'P'){
			Table member = new Table();
			member.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
			
			Label lbReward = new Label(GameUtils.getLocale().get("other.reward.gold1"), GameUtils.getLabelStyleDefaultTextKo());
			lbReward.setWidth(150);
			lbReward.setAlignment(Align.center);
			lbReward.setPosition(0, 50);
			member.addActor(lbReward);
			
			Image ciGold = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			ciGold.setPosition(8, 6);
			member.addActor(ciGold);
			
			Label lbRewardCount = new Label("", GameUtils.getLabelStyleNum1());
			lbRewardCount.setBounds(10, 6, 140, 30);
			lbRewardCount.setAlignment(Align.center);
			member.addActor(lbRewardCount);
			rewardLabel = lbRewardCount;
			rewardTbl.add(member).width(150).height(90);
		}
		main.addActor(rewardTbl);
		
		// main is the only laid-out cell of the content table; everything else inside it is
		// positioned absolutely.
		getContentTable().add(main).width(550).height(500);
	}
	
	/**
	 * Stores the given start time and passes a null reward. The 'R', 'B', 'E' and 'P' branches of
	 * the other overload read reward, so those modes must call the JSON overload directly.
	 */
	public void init(boolean isVictory, int wave,  long playStartTime){
		this.playStartTime = playStartTime; 
		init( isVictory, wave, null);
	}
	/**
	 * Must run before each showing: it resets the countdown and star state that draw depends on,
	 * so one dialog instance can be shown again.
	 */
	public void init(boolean isVictory, int wave,  JsonValue reward) {
		super.init();
		this.wave = wave;
		// Any running music stops so the clear sound plays alone; the Next button and the
		// automatic advance restart music afterwards.
		SoundManager.getInstance().stopMusic();
		SoundManager.getInstance().playSoundPoolPass("orchestra", 0.7f);
		moveTime = 2.5f;
		starCnt = 0;
		starEffect = MathUtils.randomBoolean();
		starTime = 0f;		
		isAction = false;
		// Mode 'P' does not stamp an end time, so its time display uses whatever
		// GameUtils.playEndTime last held.
		if(playMode != 'P'){
			GameUtils.playEndTime = TimeUtils.millis();
		}
		// A victory in mode 'D' grants one jewel, counts it in the session total, refreshes the
		// jewel label and submits the wave to leaderboard "3". Any exception is only printed, so
		// the dialog still opens.
		if (isVictory && this.playMode == 'D') {
			try{
				GameUtils.playJewel++;
				DataManager.getInstance().setJewel(true, 1);
				TextManager.getInstance().refreshLabelJewel();
				//리더보드
				GameUtils.commonHelper.submitScoreLeaderBoard("3", wave);	
			}catch(Exception e){
				e.printStackTrace();				
			}

		}
		// Every mode except 'D' takes its start time from GameUtils here, which replaces any value
		// set by the long overload.
		if(this.playMode != 'D'){
			playStartTime = GameUtils.playStartTime;
		}
		StringBuffer sb = new StringBuffer();
		if (playStartTime > 0) {
		
			// Example: 3725 elapsed seconds give 1 hour, then 3725 % 3600 = 125 gives 2 minutes
			// and 5 seconds, so "01:02:05" is shown if fillZeroString pads to two digits. Hours
			// are not capped.
			long playTime = (GameUtils.playEndTime - playStartTime) / 1000;	
			long temp = 0l ;
			temp = playTime / 3600;
			int hours = (int) (temp == 0 ? 0 : temp);
			temp = playTime % 3600 / 60;
			int minutes = (int) (temp == 0 ? 0 : temp);
			int seconds = (int) ( playTime % 3600 % 60);
			sb.append(GameUtils.fillZeroString(Integer.toString(hours), 2));
			sb.append(":");
			sb.append(GameUtils.fillZeroString(Integer.toString(minutes), 2));
			sb.append(":");
			sb.append(GameUtils.fillZeroString(Integer.toString(seconds), 2));
		} else {
			sb.append("00:00:00");
		}
		timeLabel.setText(sb.toString());

		if (rewardLabel != null && this.playMode != 'P') {
			// The Korean locale with %,d adds thousands separators to the difference, such as
			// 2,500.
			rewardLabel.setText(String.format(Locale.KOREA, "%,d", GameUtils.playGold - beforeGold));
			beforeGold = GameUtils.playGold;
		}
		
		// The jewel panel is built only the first time a victory is shown, and the null check
		// stops it from being appended again on later victories.
		if (isVictory && jewelRewardTbl == null) {
			jewelRewardTbl = new Table();
			jewelRewardTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
			
			Label lbReward = new Label(GameUtils.getLocale().get("other.clearReward"), GameUtils.getLabelStyleDefaultTextKo());
			lbReward.setWidth(150);
			lbReward.setAlignment(Align.center);
			lbReward.setPosition(0, 50);
			jewelRewardTbl.addActor(lbReward);
			
			Image ciJewel = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
			ciJewel.setPosition(8, 6);
			jewelRewardTbl.addActor(ciJewel);
			
			Label lbJewel = new Label("1", GameUtils.getLabelStyleNum1());
			lbJewel.setBounds(10, 6, 130, 30);
			lbJewel.setAlignment(Align.center);
			jewelRewardTbl.addActor(lbJewel);
			
			rewardTbl.add(jewelRewardTbl).width(150).height(90).padLeft(20);
		}
		if(this.playMode == 'R' || this.playMode == 'B' || this.playMode == 'E'){
			// Each entry in the "reward" array appends one panel to rewardTbl according to its
			// "type" character. Nothing here removes the panels appended by an earlier showing.
			JsonValue.JsonIterator entries = reward.get("reward").iterator();
			while(entries.hasNext()){
				JsonValue temp = entries.next();
				if(temp.getChar("type") == 'G'){//골드
					Table remainTime = new Table();
					remainTime.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
					remainTime.setWidth(150);
					remainTime.setHeight(90);
					
					Label lbTime = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
					lbTime.setWidth(150);
					lbTime.setAlignment(Align.center);
					lbTime.setPosition(0, 50);
					remainTime.addActor(lbTime);
					
					Image ciUnit = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
					ciUnit.setPosition(8, 6);
					remainTime.addActor(ciUnit);
					
					Label lbRemainTime = null;
					// For gold, raidReward returns a boxed Integer computed from the entry, the
					// mode and the wave.
					int reardCnt = (Integer) (GameUtils.raidReward(temp, this.playMode, wave));
					// Long amounts switch to the second number style and move right as they grow.
					// For example, 25,000,000 is at least 10,000,000, so its label goes to x 17;
					// anything under 1,000,000 keeps the first style at x 10.
					if(reardCnt >= 1000000){
						lbRemainTime = new Label(String.format(Locale.KOREA, "%,d", reardCnt), GameUtils.getLabelStyleNum2());
						if(reardCnt >= 100000000){
							lbRemainTime.setPosition(21, 9);
						}else if(reardCnt >= 10000000){
							lbRemainTime.setPosition(17, 9);
						}else{
							lbRemainTime.setPosition(15, 9);
						}
					}else{
						lbRemainTime = new Label(String.format(Locale.KOREA, "%,d", reardCnt), GameUtils.getLabelStyleNum1());
						lbRemainTime.setPosition(10, 9);
					}
					lbRemainTime.setSize(140, 27);
					lbRemainTime.setAlignment(Align.center);
					remainTime.addActor(lbRemainTime);
					
					rewardTbl.add(remainTime).width(150).height(90).padLeft(20);
				}else if(temp.getChar("type") == 'J'){
					Table remainTime = new Table();
					remainTime.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
					remainTime.setWidth(150);
					remainTime.setHeight(90);
					
					Label lbTime = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
					lbTime.setWidth(150);
					lbTime.setAlignment(Align.center);
					lbTime.setPosition(0, 50);
					remainTime.addActor(lbTime);
					
					Image ciUnit = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
					ciUnit.setPosition(8, 6);
					remainTime.addActor(ciUnit);
					
					Label lbRemainTime = null;
					
					int reardCnt = (Integer) (GameUtils.raidReward(temp, this.playMode, wave));
					lbRemainTime = new Label(String.format(Locale.KOREA, "%,d", reardCnt), GameUtils.getLabelStyleNum1());
					lbRemainTime.setWidth(140);
					lbRemainTime.setAlignment(Align.center);
					lbRemainTime.setPosition(10, 9);
					remainTime.addActor(lbRemainTime);
					
					rewardTbl.add(remainTime).width(150).height(90).padLeft(20);
				}else if(temp.getChar("type") == 'H'){
					JsonValue hero = null;
					// Mode 'E' gives a random hero drawn with 'A' and 'B' instead of reading one
					// from raidReward. Either way, hero.name is used as both the atlas key and the
					// lookup key for the real id.
					if(this.playMode == 'E'){
						hero = DataManager.getInstance().getRandomHero('A', 'B');	
					}else{
						hero = (JsonValue) GameUtils.raidReward(temp, this.playMode, wave);	
					}
									
					
					String name = hero.name;
					char gradeType = hero.getChar("gradeType");
					char heroType = hero.getChar("heroType");
					
					Table remainTime = new Table();
					remainTime.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_" + gradeType))));
					remainTime.setWidth(150);
					remainTime.setHeight(90);
					
					Image ciUnit = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + name));
					// Heroes with heroType 'H' sit 6 units higher in the panel than other heroes.
					if(heroType == 'H'){//보스
						ciUnit.setBounds(27, 8, 85, 85);	
					}else{
						ciUnit.setBounds(27, 2, 85, 85);
					}
					
					remainTime.addActor(ciUnit);
					
					Label lbRemainTime = null;
					int reardCnt;
					String rewardData = temp.getString("reward");
					// A reward written "min-max" picks a random whole number in that range, both
					// ends included; for example, "3-7" yields 3 to 7. Any other value is read as
					// a plain integer.
					if(rewardData.indexOf("-") > -1){
						String rewardDatas[] = rewardData.split("-");
						reardCnt = MathUtils.random(Integer.parseInt(rewardDatas[0]), Integer.parseInt(rewardDatas[1]));
					}else{
						reardCnt = temp.getInt("reward");	
					}
					
					lbRemainTime = new Label("+" + reardCnt, GameUtils.getLabelStyleNum1());
					lbRemainTime.setPosition(100, 50);
					remainTime.addActor(lbRemainTime);
					
					rewardTbl.add(remainTime).width(150).height(90).padLeft(20);	
					
					try{
						// The gained amount is added to the hero's gradeExp, which is stored
						// AES-encrypted: it is decrypted, added to and encrypted again. If no hero
						// row exists, the hero is inserted first and gradeExp is set to just this
						// reward. A failure is only printed, and the panel has already been added.
						String realName = GameUtils.encryptHeroId.get(name);
						DatabaseCursor cur = DataManager.getInstance().getDataInfo("hero", "gradeExp" , "id=\'" + realName + "\'");
						if(cur.next()){
							int gradeExp = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cur.getString("gradeExp")));
							String sql = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp + reardCnt));
							DataManager.getInstance().updateHeroUpdate("gradeExp", sql, realName);
						}else{
							StringBuilder builder = new StringBuilder();
							DataManager.getInstance().insertHeroSql(hero, builder);
							DataManager.getInstance().updateDataInfo(builder.toString());
							String sql = EncryptUtils.getInstance().encryptAES(Integer.toString(reardCnt));
							DataManager.getInstance().updateHeroUpdate("gradeExp", sql, realName);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(temp.getChar("type") == 'S'){//성장석(회복석)
					Table remainTime = new Table();
					remainTime.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
					remainTime.setWidth(150);
					remainTime.setHeight(90);
					
					Label lbTime = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
					lbTime.setWidth(150);
					lbTime.setAlignment(Align.center);
					lbTime.setPosition(0, 50);
					remainTime.addActor(lbTime);
					
					Image ciUnit = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
					ciUnit.setPosition(8, 6);
					remainTime.addActor(ciUnit);
					
					// The stone count also comes from raidReward as a boxed Integer; nothing in
					// this branch saves it.
					int reardCnt = (Integer)(GameUtils.raidReward(temp, this.playMode, wave));
					Label lbRemainTime = new Label(String.format(Locale.KOREA, "%,d", reardCnt), GameUtils.getLabelStyleNum1());
					lbRemainTime.setWidth(140);
					lbRemainTime.setAlignment(Align.center);
					lbRemainTime.setPosition(10, 9);
					remainTime.addActor(lbRemainTime);
					rewardTbl.add(remainTime).width(150).height(90).padLeft(20);
				} else if (this.playMode != 'E' && temp.getChar("type") == 'I') {//아이템
					JsonValue item = (JsonValue) GameUtils.raidReward(temp, this.playMode, wave);
					Table itemTbl = new Table();
					itemTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + item.getChar("itemGrade")))));
					
					Image imgItem = new Image(GameUtils.getAtlas("item").findRegion(item.name));
					imgItem.setPosition(10, 5);
					itemTbl.addActor(imgItem);
					
					rewardTbl.add(itemTbl).width(100).height(90).padLeft(20);
				}else if(this.playMode == 'E' && temp.getChar("type") == 'I' || temp.getChar("type") == 'A'){//아이템 또는 장비
					JsonValue itemJson = null;
					// The type2 grade character picks the pool: 'L', 'U' and 'R' are passed
					// through, and any other value falls back to 'M'.
					char data = temp.getChar("type2");
					String item = null;
					if(temp.getChar("type") == 'I'){
						if(data == 'L'){
							item = DataManager.getInstance().getRandomItem(null, 'I', 'L').name;
						}else if(data == 'U'){
							item = DataManager.getInstance().getRandomItem(null, 'I', 'U').name;
						}else if(data == 'R'){
							item = DataManager.getInstance().getRandomItem(null, 'I', 'R').name;
						}else{
							item = DataManager.getInstance().getRandomItem(null, 'I', 'M').name;
						}
					}else if(temp.getChar("type") == 'A'){
						if(data == 'L'){
							// Equipment picks one of the two item names for the grade with equal
							// chance.
							String t = MathUtils.randomBoolean() ? "itemA_LR" : "itemA_LA";
							item = t;
						}else if(data == 'U'){
							String t = MathUtils.randomBoolean() ? "itemA_UR" : "itemA_UA";
							item = t;
						}else if(data == 'R'){
							String t = MathUtils.randomBoolean() ? "itemA_RR" : "itemA_RA";
							item = t;
						}else{
							String t = MathUtils.randomBoolean() ? "itemA_MR" : "itemA_MA";
							item = t;
						}						
					}
					// The chosen name goes to GameUtils.itemSummon before its grade is looked up,
					// to pick the panel background.
					GameUtils.itemSummon(null, null, 'I', 'U', item, "");	
					itemJson = DataManager.getInstance().getItem().get(item);
					Table iconTbl = new Table();
					iconTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + itemJson.getChar("itemGrade")))));
					Image imgItem = new Image(GameUtils.getAtlas("item").findRegion(item));
					imgItem.setPosition(10, 5);
					iconTbl.addActor(imgItem);
					rewardTbl.add(iconTbl).width(100).height(90).padLeft(20);
				}else if(temp.getChar("type") == 'T'){//시련의탑 재료
					String rewardData = temp.getString("reward");
					int rewardValue = 0;
					if(rewardData.indexOf("-") > -1){
						String temp1[] = temp.getString("reward").split("-");
						rewardValue = MathUtils.random(Integer.parseInt(temp1[0]), Integer.parseInt(temp1[1]));						
					}else{
						rewardValue = Integer.parseInt(rewardData);
					}
					// The treasure amount is capped at 500 before it is stored and shown.
					if(rewardValue >= 500){
						rewardValue = 500;
					}
					// MathUtils.random(1, 8) includes both ends, so the key is one of I01 to I08.
					// It picks both the treasure item that is stored and the icon that is drawn.
					String key = "I0" + MathUtils.random(1, 8);
					try{
						QuestManager.getInstance().updateTreasureItemMonster(key, rewardValue);
					}catch(Exception e){
						e.printStackTrace();
					}
					Table member = new Table();
					member.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
					member.setWidth(150);
					member.setHeight(90);
					
					Label lbReward = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
					lbReward.setWidth(150);
					lbReward.setAlignment(Align.center);
					lbReward.setPosition(0, 50);
					member.addActor(lbReward);
					
					Image imgTreasure = new Image(GameUtils.getAtlas("treasure").findRegion(key));
					imgTreasure.setBounds(8, 6, 30, 30);
					member.addActor(imgTreasure);
					
					Label lbRewardCount = new Label(Integer.toString(rewardValue), GameUtils.getLabelStyleNum1());
					lbRewardCount.setWidth(140);
					lbRewardCount.setAlignment(Align.center);
					lbRewardCount.setPosition(10, 9);
					member.addActor(lbRewardCount);
					rewardTbl.add(member).width(150).height(90).padLeft(20);
				}
			}
		}else if(playMode == 'P'){
			Table rewardScore = new Table();
			rewardScore.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
			rewardScore.setWidth(150);
			rewardScore.setHeight(90);
			
			Label lbReward = new Label("Score", GameUtils.getLabelStyleDefaultTextKo());
			lbReward.setWidth(150);
			lbReward.setAlignment(Align.center);
			lbReward.setPosition(0, 50);
			rewardScore.addActor(lbReward);
			
			// In mode 'P', the reward JSON carries the score to show and an occupy-stone count
			// that is saved immediately; a failure while saving is silently ignored.
			int score = reward.getInt("score");
			Label lbRewardCount = new Label(String.format(Locale.KOREA, "%,d",score), GameUtils.getLabelStyleNum1());
			lbRewardCount.setWidth(150);
			lbRewardCount.setAlignment(Align.center);
			lbRewardCount.setPosition(0, 9);
			rewardScore.addActor(lbRewardCount);
			rewardTbl.add(rewardScore).width(150).height(90);
			
			Table occupyReward = new Table();
			occupyReward.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Menu_3_empty"))));
			occupyReward.setWidth(150);
			occupyReward.setHeight(90);
			
			Label lbOccupy = new Label(GameUtils.getLocale().get("other.reward"), GameUtils.getLabelStyleDefaultTextKo());
			lbOccupy.setWidth(150);
			lbOccupy.setAlignment(Align.center);
			lbOccupy.setPosition(0, 50);
			occupyReward.addActor(lbOccupy);
			
			Image imgOccupyStone = new Image(GameUtils.getAtlas("icon").findRegion("occupyStone"));
			imgOccupyStone.setPosition(8, 6);
			occupyReward.addActor(imgOccupyStone);
			
			int occupyRewardCount = reward.getInt("reward");
			try{
				DataManager.getInstance().setOccupyStone(true, occupyRewardCount);
			}catch(Exception e){					
			}
			Label lbOccupyValue = new Label(String.format(Locale.KOREA, "%,d", occupyRewardCount), GameUtils.getLabelStyleNum1());
			lbOccupyValue.setWidth(140);
			lbOccupyValue.setAlignment(Align.center);
			lbOccupyValue.setPosition(10, 9);
			occupyReward.addActor(lbOccupyValue);
			
			rewardTbl.add(occupyReward).width(150).height(90).padLeft(20);
		}
	}
	

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The countdown uses real frame time, so the 2.5-second delay does not depend on frame
		// rate.
		moveTime -= Gdx.graphics.getDeltaTime();
		if(moveTime <= 0){		
			// Only modes 'D' and 'O' can continue to the next wave, and only when isNext is set;
			// otherwise every mode returns to the main screen.
			if(playMode == 'D' || playMode == 'O'){
				if(isNext == true && isAction == false){//다음라운드 자동으로 가는부분
					isAction = true;
					if(GameClearDialog.this.playMode == 'D'){
						SoundManager.getInstance().playMusic("defence", true,0.8f);
					}else{
						SoundManager.getInstance().playMusic("main", true);
					}
					defenceScreen.nextWave('N', this.wave);
					hide(null);
				}else{
					// setScreen runs on every frame that reaches this branch while the dialog is
					// still drawn.
					gdxGame.setScreen(new MainScreen(gdxGame, playMode));
				}
			}else{
				gdxGame.setScreen(new MainScreen(gdxGame, playMode));
			}	
		}else{
			starTime += Gdx.graphics.getDeltaTime();
			if(starTime >= 0.11f){
				// starCnt rises from 1 to 6 at most, one step every 0.11 s, so each showing adds
				// three stars: at x 170, 238 and 431 when starEffect is true, or at 203, 397 and
				// 466 when it is false.
				if(starCnt <= 5){
					starCnt++;
					starTime = 0f;
					StarActor star = Pools.obtain(StarActor.class);
					// Stars are added to the dialog and recorded in GameUtils.poolArray only when
					// that array exists.
					if(GameUtils.poolArray != null){
						if(starCnt == 1 &&  starEffect == true){
							star.init(170, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}else if(starCnt == 2 && starEffect == false){
							star.init(203, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}else if(starCnt == 3 && starEffect == true){
							star.init(238, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}else if(starCnt == 4 && starEffect == false){
							star.init(397, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}else if(starCnt == 5 && starEffect == true){
							star.init(431, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}else if(starCnt == 6 && starEffect == false){
							star.init(466, 275);
							getContentTable().addActor(star);
							GameUtils.poolArray.add(star);
						}
					}			
				}
			}			
		}
		
		// The glow turns half a degree clockwise on each drawn frame, so its speed follows the
		// frame rate, and rotation keeps decreasing without wrapping.
		rotation -= 0.5f;
		lightEffect.setRotation(rotation);		
	}
}

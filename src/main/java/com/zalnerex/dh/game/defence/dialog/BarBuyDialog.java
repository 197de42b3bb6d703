/*
 * Runs a modal bar shop with four slots, each offering a hero whose grade experience can be bought
 * up to five times, for gold or jewels depending on the hero's grade. init reads the barSlot rows
 * and builds one panel and buy button per slot. Each button charges the player, raises the hero's
 * gradeExp and bumps the slot's buy count, and refresh then enables or disables every button
 * against current balances. changeHeroSlot uses the clock estimated by serverTimeRefresh to put
 * new heroes in the slots once each six-hour cycle has passed. draw advances that clock each
 * second to update the countdown label, and show refuses to open until a server time is known.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class BarBuyDialog extends WindowDialog {

	private Table main = new Table();
	/**
	 * Prices are indexed by the slot's current buy count; six entries keep the next-price lookup
	 * at buyCnt + 1 in range when buyCnt is 4.
	 */
	final int[] buyGold = { 5000, 10000, 30000, 50000, 100000,100000 };
	final int[] buyJewel = { 10, 15, 20, 25, 30 ,30};
	/**
	 * serverTime is an estimated server clock in milliseconds; barTime is the stored start of the
	 * current slot cycle in milliseconds.
	 */
	private long serverTime=0, barTime=0;
	/**
	 * Seconds accumulated in draw since the last countdown tick.
	 */
	private float checkTime=0;
	/**
	 * Cycle length in seconds: 60 * 60 * 6 = 21600, six hours.
	 */
	private final int changeCycle=60*60*6;
	private ImageButton selectPanelBtn;
	/**
	 * Buy buttons named "btn_" plus the stored slot id; refresh walks them, and changeHeroSlot
	 * clears them before rebuilding.
	 */
	private Array<ImageButton> buyBtnArray;
	TextureRegionDrawable tblBg;
	ProgressBar.ProgressBarStyle progressBarStyle;
	ImageButton.ImageButtonStyle levelUpBtnSytle;

	private Label time;
	/**
	 * Builds only the title decorations, countdown label and refresh icon; the slot content is
	 * built later by init.
	 */
	public BarBuyDialog(String title, Window.WindowStyle windowStyle, ImageButton selectPanelBtn) {
		super(title, windowStyle);

		final var formation=new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
		formation.setBounds(240,-63,220,60);

		final var formationTxt=new Label(GameUtils.getLocale().get("other.bar"),GameUtils.getLabelStyleDefaultTextKo3());
		formationTxt.setBounds(240,-63,220,45);
		formationTxt.setAlignment(Align.center);

		getTitleTable().addActor(formation);
		getTitleTable().addActor(formationTxt);

		exitBtn( 650, -50);
		setModal(true);
		super.setMovable(false);
		super.setResizable(false);
		this.selectPanelBtn=selectPanelBtn;
		buyBtnArray=new Array<ImageButton>();


		tblBg=new TextureRegionDrawable(new TextureRegion(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board"))));
		var green=new Color(0.1f, 0.85f, 0.10f, 0.75f);
		progressBarStyle=new ProgressBar.ProgressBarStyle();
		progressBarStyle.knobBefore = GameUtils.getColoredDrawable(110,18,green);
		progressBarStyle.knobBefore.setMinHeight(18);
		progressBarStyle.knobBefore.setMinWidth(0);

		levelUpBtnSytle=new ImageButton.ImageButtonStyle();
		levelUpBtnSytle.up=new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		levelUpBtnSytle.down=new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		levelUpBtnSytle.disabled=new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));




		var imageTime=new Image(GameUtils.getAtlas("icon").findRegion("timer"));
		imageTime.setPosition(40,-65);
		getTitleTable().addActor(imageTime);

		time=new Label("",GameUtils.getLabelStyleNum2());
		time.setPosition(75,-50);
		getTitleTable().addActor(time);

		// Confirm handler for the refresh icon: it takes 150 jewels, closes the shared confirm
		// dialog and forces a new slot draw through changeHeroSlot(true).
		var listenerAdapter = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try{
					DataManager.getInstance().setJewel(false,150);
					TextManager.getInstance().refreshLabelJewel();
					GameUtils.commonOkDialog.hide(null);
					changeHeroSlot(true);

				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};

		final var refreshImage=new Image(GameUtils.getAtlas("icon").findRegion("ROUND_BTN_Refresh"));
		refreshImage.setPosition(156,-65);
		refreshImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSoundUiClick();
				// Clicking only opens the confirmation; the jewels are charged in listenerAdapter
				// when the player confirms.
				GameUtils.showCommonOkDialog(getStage(), 'B', listenerAdapter, "J","150",GameUtils.getLocale().get("confirm.msg04"));
			}
		});

		getTitleTable().addActor(refreshImage);
	}

	@Override
	public void refresh(){
		long userGold=Long.parseLong(DataManager.getInstance().getGold(false));
		long userJewel=Long.parseLong( DataManager.getInstance().getJewel(false));
		var ec=EncryptUtils.getInstance();
		try {
			for (int i = 0; i < buyBtnArray.size;i++){
				var btn=buyBtnArray.get(i);
				// Removing the prefix leaves the stored slot id, which goes straight into the
				// where clause.
				var slot=btn.getName().replace("btn_","");

				var cursor=DataManager.getInstance().getDataInfo("barSlot","buyCnt,heroId","id='"+slot+"'");
				if (cursor.next()){
					String heroId=GameUtils.decryptHeroId.get(cursor.getString("heroId"));
					char heroGradeType=DataManager.getInstance().getHeroJson(heroId).getChar("gradeType");
					int buyCnt=Integer.parseInt(cursor.getString("buyCnt"));
					// Five purchases is the cap, matching the 0..5 range of the slot's progress
					// bar.
					if (buyCnt>=5){
						btn.setDisabled(true);
					}else{
						int price;
						// Grade 'A' heroes are priced in gold and others in jewels; with buyCnt 2
						// that is 30000 gold or 20 jewels.
						if (heroGradeType == 'A')
							price=buyGold[buyCnt] ;
						else
							price=buyJewel[buyCnt];
						if (heroGradeType == 'A') {
							if (price > userGold) {
								btn.setDisabled(true);

							} else {
								btn.setDisabled(false);
							}
						}else{
							if (price > userJewel) {
								btn.setDisabled(true);

							} else {
								btn.setDisabled(false);
							}
						}

					}

				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}


	}

	@Override
	public void init() {
		super.init();
		var slotCon=new Table();
		var ec = EncryptUtils.getInstance();

		try {
			// Slot ids are stored encrypted, so the in-list is built from the encrypted forms of
			// slot1 to slot4.
			var ecSlot1 = ec.encryptAES("slot1");
			var ecSlot2 = ec.encryptAES("slot2");
			var ecSlot3 = ec.encryptAES("slot3");
			var ecSlot4 = ec.encryptAES("slot4");
			var slotIn=new StringBuffer();
			slotIn.append("id in('");
			slotIn.append(ecSlot1);
			slotIn.append("'");
			slotIn.append(",'");
			slotIn.append(ecSlot2);
			slotIn.append("'");
			slotIn.append(",'");
			slotIn.append(ecSlot3);
			slotIn.append("'");
			slotIn.append(",'");
			slotIn.append(ecSlot4);
			slotIn.append("')");
			// The order clause sorts rows by fixed id values, so the slots come out in a stable
			// order and slotIdx numbers them 0 to 3.
			var cursor=DataManager.getInstance().listDataInfo("barSlot", "id,heroId,buyCnt", slotIn.toString()," order by case when id = '2GFi7Bi7wdMuRwDKT0A3bA==' then 0 when id = '3juWXOZ6KvYNff0ww7CzIA==' then 1 when id = 'j1KB0pisX78b2FdlexjD7A==' then 2 else 3 end asc ");
			int slotIdx=0;
			while (cursor.next()){
				var slotId=cursor.getString("id");

				String heroId = GameUtils.decryptHeroId.get(cursor.getString("heroId"));
				// findSlotId is the display position, not the stored id; the click handler later
				// finds this panel through the name "panel_" plus this value.
				String findSlotId = Integer.toString(slotIdx);
				int buyCnt = Integer.parseInt(cursor.getString("buyCnt"));
				var heroJson = DataManager.getInstance().getHeroJson(heroId);
				char heroGradeType = heroJson.getChar("gradeType");
				char heroClass = heroJson.getChar("heroType");

				var slotTable = new Table();

				var heroSlot = new Table();

				var heroPanel = new Table();
				heroPanel.setName("panel_" + findSlotId);
				heroPanel.setBackground(tblBg);

				final var cupon_window = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
				cupon_window.setWidth(130);
				cupon_window.setHeight(34);
				cupon_window.setPosition(10, 160);
				heroPanel.addActor(cupon_window);

				var heroNameLabel = new Label(GameUtils.getLocale().get("hero." + heroId), GameUtils.getLabelStyleDefaultTextKo4());
				heroNameLabel.setPosition(10, 167);
				heroNameLabel.setWidth(130);
				heroNameLabel.setAlignment(Align.center);

				heroPanel.addActor(heroNameLabel);

				final var heroGradeBg = new Image(GameUtils.getAtlas("gui").findRegion("heroPanel" + heroGradeType));
				heroGradeBg.setBounds(15, 40, 120, 120);
				heroPanel.addActor(heroGradeBg);

				// Each hero class and id gets its own offsets and size so the art sits inside the
				// 150x200 panel; pet4 also sets isPanel before mainInit.
				var heroPanelActor = new HeroActor();
				if (heroClass == 'B') {
					heroPanelActor.mainInit(60, 63, heroId);
					heroPanelActor.setWidth(106);
					heroPanelActor.setHeight(102);
				} else if (heroClass == 'T') {

					if (heroId.equals("ballista")) {
						heroPanelActor.mainInit(55, 50, heroId);
					} else {
						if (heroId.startsWith("tesla")) {
							if (heroId.equals("tesla0")) {
								heroPanelActor.mainInit(42, 50, heroId);
								heroPanelActor.setWidth(60);
								heroPanelActor.setHeight(90);
							} else if (heroId.equals("tesla3")) {
								heroPanelActor.mainInit(45, 45, heroId);
								heroPanelActor.setWidth(60);
								heroPanelActor.setHeight(100);
							} else {
								heroPanelActor.mainInit(58, 50, heroId);
								heroPanelActor.setWidth(35);
								heroPanelActor.setHeight(85);
							}
						} else if (heroId.equals("magic1")) {
							heroPanelActor.mainInit(51, 40, heroId);
						} else if (heroId.equals("magic2")) {
							heroPanelActor.mainInit(49, 55, heroId);
						} else {
							heroPanelActor.mainInit(47, 50, heroId);
						}
					}

				} else {
					if (heroId.equals("pet4")) {
						heroPanelActor.isPanel = true;
						heroPanelActor.mainInit(69, 36, heroId);
					} else {
						heroPanelActor.mainInit(45, 40, heroId);
					}
				}
				heroPanel.addActor(heroPanelActor);

				// The bar runs from 0 to 5 in steps of 1 and shows the slot's current buy count.
				final var lvUpBar = new CommonBar(0, 5, 1, false, progressBarStyle);
				lvUpBar.setBounds(15, 10, 120, 20);
				lvUpBar.setValue(buyCnt);
				heroPanel.addActor(lvUpBar);

				var lvUpBarLabel = new Label((int)lvUpBar.getValue()+" / "+(int)lvUpBar.getMaxValue(), GameUtils.getLabelStyleNum2());
				lvUpBarLabel.setAlignment(Align.center);
				lvUpBarLabel.setBounds(15, 10, 120, 20);
				heroPanel.addActor(lvUpBarLabel);

				slotTable.add(heroPanel).width(150).height(200).padBottom(2);
				slotTable.row();

				var heroSlotBuyBtn = new ImageButton(levelUpBtnSytle);
				// The name carries the stored slot id so that refresh can look up this button's
				// row.
				heroSlotBuyBtn.setName("btn_"+slotId);
				buyBtnArray.add(heroSlotBuyBtn);

				Image costImage;

				if (heroGradeType == 'A')
					costImage = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
				else
					costImage = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));

				costImage.setPosition(7, 16);
				heroSlotBuyBtn.addActor(costImage);

				// Price of the next purchase; with Locale.KOREA and "%,d", 30000 is shown as
				// "30,000".
				final int pirce=heroGradeType == 'A' ? buyGold[buyCnt] : buyJewel[buyCnt];
				var slotBuyLabel = new Label(String.format(Locale.KOREA,"%,d",pirce), GameUtils.getLabelStyleNum1());
				slotBuyLabel.setBounds(40, 16, 80, 30);
				slotBuyLabel.setAlignment(Align.center);
				heroSlotBuyBtn.addActor(slotBuyLabel);

				slotTable.add(heroSlotBuyBtn).width(140).height(60);

				heroSlotBuyBtn.addListener(new ChangeListener() {
					// Balances and the slot row are read again on each click, because both change
					// after every purchase.
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						var slotBtn=(ImageButton)actor;
						try{

							long userJewel=Long.parseLong(DataManager.getInstance().getJewel(false));
							long userGold=Long.parseLong(DataManager.getInstance().getGold(false));
							var cursor=DataManager.getInstance().getDataInfo("barSlot","buyCnt,heroId","id='"+slotId+"'");
							if (cursor.next()){
								// The raw stored heroId is used here to query the hero table,
								// while init decrypts it for display.
								String heroId=cursor.getString("heroId");
								int buyCnt=Integer.parseInt(cursor.getString("buyCnt"));
								var cursor2=DataManager.getInstance().getDataInfo("hero","gradeExp","id='"+heroId+"'");
								if (cursor2.next()){
									if(buyCnt>=5){
										slotBtn.setDisabled(true);
										return;
									}
									int heroGradeExp=Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor2.getString("gradeExp")));
									int cnt= buyCnt+1;
									int pirce,pirce2;
									// pirce is charged now and pirce2 is shown afterwards; for a
									// gold hero at buyCnt 1, 10000 is charged and the label then
									// shows 30000.
									if(	heroGradeType == 'A'){
										pirce=buyGold[buyCnt];
										pirce2=buyGold[cnt];
									}else{
										pirce=buyJewel[buyCnt];
										pirce2=buyJewel[cnt];

									}
									if(	heroGradeType == 'A'){
										// When the player cannot pay, the button is disabled and a
										// pooled toast is shown; nothing is charged or written.
										if(pirce>userGold){
											slotBtn.setDisabled(true);
											var toastMessage =Pools.obtain(ToastMessage.class);
											toastMessage.init(GameUtils.getLocale().get("error.gold"));
											getStage().addActor(toastMessage);
											GameUtils.poolArray.add(toastMessage);
											return;
										}else{

											DataManager.getInstance().setGold(false,pirce);
											TextManager.getInstance().refreshLabelGold();
										}
									}else{
										if(pirce>userJewel){
											slotBtn.setDisabled(true);
											var toastMessage =Pools.obtain(ToastMessage.class);
											toastMessage.init(GameUtils.getLocale().get("error.jewel"));
											getStage().addActor(toastMessage);
											GameUtils.poolArray.add(toastMessage);
											return;
										}else{
											DataManager.getInstance().setJewel(false,pirce);
											TextManager.getInstance().refreshLabelJewel();

										}
									}
									// Each successful purchase adds 1 to quest type 'B'.
									QuestManager.getInstance().setQuestData('B',1);
									SoundManager.getInstance().playSound("click3");

									var levelupeEffect= Pools.obtain(LevelupEffect.class);
									levelupeEffect.init(8,10,'2');
									// The level-up effect is attached to this slot's panel, found
									// by the position-based name set in init.
									var table= (Table)findActor("panel_"+findSlotId );
									table.addActor(levelupeEffect);
									GameUtils.poolArray.add(levelupeEffect);

									// gradeExp is stored encrypted, so it is decrypted, raised by
									// one and encrypted again before the write.
									var ec=EncryptUtils.getInstance().encryptAES(Integer.toString(heroGradeExp+1));
									// The slot's new buy count is appended as an extra statement
									// and sent with the hero update.
									var updateStr=";update barSlot set buyCnt='"+cnt+"' where id='"+slotId+"'";

									DataManager.getInstance().updateHeroUpdate("gradeExp",ec,heroId,updateStr);
									lvUpBar.setValue(cnt);
									lvUpBarLabel.setText((int)lvUpBar.getValue()+" / "+(int)lvUpBar.getMaxValue());
									slotBuyLabel.setText(String.format(Locale.KOREA,"%,d",pirce2));
									if(buyCnt>=5){
										slotBtn.setDisabled(true);
									}

									// Re-checks all buttons so the other slots reflect the lower
									// balance.
									refresh();
								}
							}

						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});

				// Only the first three slots get right padding, so the fourth sits flush with the
				// edge.
				if(slotIdx< 3)
					slotCon.add(slotTable).padRight(10);
				else
					slotCon.add(slotTable);
				slotIdx++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The slot row is held in main, which changeHeroSlot checks to see whether content exists
		// yet.
		main.add(slotCon).width(650).height(320);

		getContentTable().add(main).width(650).height(380).padTop(50);

	}

	/**
	 * With init false it first updates the countdown and may start a new cycle; with init true, or
	 * once a cycle has expired, it puts new heroes in all four slots and rebuilds the content.
	 */
	public void changeHeroSlot(boolean init){
		try {
			if(!init){
				serverTimeRefresh();
				if (serverTime>0){
					barTime=DataManager.getInstance().getBarTime();
					// When no cycle start is stored, the current server time is converted with an
					// hour-level format and saved as the first cycle start.
					if (barTime<=0){
						var format="yyyy-MM-dd HH";
						barTime=GameUtils.getServerTimeConvert(serverTime,format);
						DataManager.getInstance().setBarTime(barTime);
					}

					long leftTime = (serverTime - barTime) / 1000;

					if (leftTime >= changeCycle){
						// The stored value is read again before the new start is saved, so a start
						// that has already moved forward is not replaced.
						barTime=DataManager.getInstance().getBarTime();
						if ((serverTime - barTime) / 1000 >= changeCycle){
							var format="yyyy-MM-dd HH";
							barTime=GameUtils.getServerTimeConvert(serverTime,format);
							DataManager.getInstance().setBarTime(barTime);
							init=true;
						}
					}

					// Remaining seconds are 21600 minus the time elapsed; 3725 s elapsed leaves
					// 17875 s, which is 4 h 57 min 55 s and is shown as "04:57:55".
					leftTime=changeCycle -leftTime;
					long hour=leftTime/3600;
					long min=leftTime%3600/60;
					long sec=leftTime%3600%60;
					var h=Long.toString(hour);
					var m=Long.toString(min);
					var s=Long.toString(sec);

					time.setText((hour<10 ? "0"+hour : h)+":"+ (min< 10? "0"+min : m) +":"+(sec<10 ? "0"+sec: s));
				}
			}
			if (init){
				// changeBarSlot supplies the hero ids for the slots; each slot gets its encrypted
				// hero id and a buy count of '0'.
				final var changeSlotArray= GameUtils.changeBarSlot();
				final String[] arryStr={"slot1","slot2","slot3","slot4"};

				var sb=new StringBuilder();
				for (int i =0; i< arryStr.length; i++){
					var heroId=GameUtils.encryptHeroId.get(changeSlotArray[i]);
					var slotId=arryStr[i];
					var ecSlotId=EncryptUtils.getInstance().encryptAES(slotId);
					sb.append("update barSlot set heroId='");
					sb.append(heroId);
					sb.append("'");
					sb.append(" ,buyCnt='0'");
					sb.append(" where id='");
					sb.append(ecSlotId);
					sb.append("' ;");
				}
				// The four updates are sent together as one batch string.
				DataManager.getInstance().updateTranDataInfo(sb.toString());
				// The tables and button array are cleared before init runs, otherwise the panels
				// and buttons would be added a second time.
				main.clear();
				getContentTable().clear();
				buyBtnArray.clear();
				init();
			}else{

				// When no new draw is needed, the content is built only if it does not exist yet,
				// as on the first show.
				if(main.getChildren().size==0){
					init();
				}
			}
			refresh();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Both stored times are encrypted strings; the server time is pushed forward by the local time
	 * passed since beginTime, so server 1000000 with 5000 ms elapsed becomes 1005000.
	 */
	public void serverTimeRefresh()throws Exception{
		long beginTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
		this.serverTime = Long.parseLong(
				EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

		if (serverTime > 0) {
			long now = TimeUtils.millis();
			this.serverTime = serverTime + (now - beginTime);
		}
	}

	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playSoundUiClick();
		if (GameUtils.serverTime == null) {
			GameUtils.getServieTime();
			ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
			toastMessage.init(GameUtils.getLocale().get("error.connection"));
			GameUtils.effectStage.addActor(toastMessage);
			GameUtils.poolArray.add(toastMessage);
			return null;
		}

		changeHeroSlot(false);
		// Setting checkTime to 1 makes the first draw tick update the countdown at once instead of
		// after a second.
		checkTime=1;
		return super.show(stage, action);
	}



	@Override
	public void hide(Action action) {
		super.hide(action);
		selectPanelBtn.setChecked(false);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (GameUtils.serverTime == null)
			return;
		if (serverTime > 0) {
			checkTime += Gdx.graphics.getDeltaTime();
			if (checkTime >= 1) {
				checkTime=0;
				serverTime += 1000;
				long leftTime = (serverTime - barTime) / 1000;

				// When the cycle has run out, the dialog is hidden instead of drawing new slots;
				// the next show calls changeHeroSlot, which starts the new cycle.
				if (leftTime > changeCycle) {
					hide(null);
					return;
				}

				leftTime=changeCycle -leftTime;
				long hour=leftTime/3600;
				long min=leftTime%3600/60;
				long sec=leftTime%3600%60;
				var h=Long.toString(hour);
				var m=Long.toString(min);
				var s=Long.toString(sec);

				time.setText((hour<10 ? "0"+hour : h)+":"+ (min< 10? "0"+min : m) +":"+(sec<10 ? "0"+sec: s));
			}
		}
	}
}

/*
 * Runs an event exchange where event items held in DataManager buy one of five rewards, plus a
 * button that opens the play dialog. init builds one card per reward from three index-aligned
 * arrays, and every card's button listener checks the held count, deducts the price, stores the
 * new count and grants the reward. A hero draw adds grade experience to a hero already in the hero
 * table and shows the summon dialog, and an equipment draw goes through GameUtils.itemSummon. Gold
 * and jewels are added directly with a pooled effect. refresh sets the play button from
 * GameUtils.isEventItemReal and rewrites the held-count label.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class EventShopDialog extends WindowDialog {

	/** 전투 시작 이벤트 버튼 */
	ImageButton moveBtn;
	/**
	 * eventItemLabel shows the held event item count; both refresh and each purchase rewrite it.
	 */
	Label moveLabel, eventItemLabel;
	
	/**
	 * Reward keys serve as icon region names and as button names, which the gold and jewel
	 * branches later look up with findActor.
	 */
	final String[] eventItemArr = {"boxHero1", "boxHero2", "boxItem1", "boxGold", "shopJewel1"};
	/**
	 * Reward amounts shown under each icon; each is parsed as an int when the label is built, so
	 * it must be a plain integer string.
	 */
	final String[] eventItemBuyArr = {"5", "5", "1", "3000000", "100"};
	/**
	 * Event item price of each reward, shown on its button and parsed again on every click.
	 */
	final String[] eventItemBuyCntArr = {"40", "80", "60", "20", "100"};
	
	GdxGame gdxGame;
	/**
	 * Registry used to reach the summon, hero book and hero detail dialogs.
	 */
	private ObjectMap<String, WindowDialog> mapDialog;
	
	public EventShopDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);
		
		this.gdxGame = gdxGame;
		this.mapDialog = mapDialog;
		
		setModal(true);
		setMovable(false);
		setResizable(false);
		
		exitBtn(710, -55);
	}
	
	@Override
	public void init() {
		super.init();
		
		// 버튼 이미지
		ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		imageButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		imageButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		
		Image titleImg = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
		titleImg.setBounds(270, 350, 220, 60);
		Label titleLabel = new Label(GameUtils.getLocaleStr("other.event.shop"), GameUtils.getLabelStyleDefaultTextKo3());
		titleLabel.setBounds(270, 350, 220, 45);
		titleLabel.setAlignment(Align.center);
		getContentTable().addActor(titleImg);
		getContentTable().addActor(titleLabel);
		
		Image timerBg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"));
		timerBg.setBounds(55, 295, 120, 45);
		getContentTable().addActor(timerBg);
		
		Image eventItemImg = new Image(GameUtils.getAtlas("icon").findRegion("eventItem"));
		eventItemImg.setBounds(60, 302, 30, 30);
		eventItemLabel = new Label("", GameUtils.getLabelStyleNum1());
		eventItemLabel.setBounds(90, 302, 50, 30);
		eventItemLabel.setAlignment(Align.center);
		getContentTable().addActor(eventItemImg);
		getContentTable().addActor(eventItemLabel);
		
		Label eventLabel = new Label("2023-10-22~2023-10-27", GameUtils.getLabelStyleNum1());
		eventLabel.setBounds(230, 310, 300, 20);
		eventLabel.setAlignment(Align.center);
		getContentTable().addActor(eventLabel);
		
		Table buyMainTbl = new Table();
		buyMainTbl.setBounds(10, 80, 740, 240);
		
		// The per-card values are copied into finals so each listener keeps its own card's key and
		// price.
		for (int i = 0; i < eventItemArr.length; i++) {
			final String key = eventItemArr[i];
			final String buyCntKey = eventItemBuyCntArr[i];
			final String buyStr =  eventItemBuyArr[i];
			
			Table eventItemTbl = new Table();
			eventItemTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board"))));
			
			Image img_1 = new Image(GameUtils.getAtlas("gui").findRegion("ICON_colored_bg"));
			img_1.setBounds(5, 65, 110, 110);
			eventItemTbl.addActor(img_1);
			
			Image img_2 = new Image(GameUtils.getAtlas("icon").findRegion(key));
			// The jewel icon sits two units right of and ten units higher than the other icons.
			if(key.equals("shopJewel1")) {
				img_2.setPosition(22, 85);
			}else {
				img_2.setPosition(20, 75);
			}
			eventItemTbl.addActor(img_2);
			
			// Formats the amount with grouping separators for the Korean locale, so "3000000"
			// becomes "X 3,000,000".
			Label buyLabel = new Label("X " + String.format(new Locale("ko", "KR"), "%,d", Integer.parseInt(buyStr)), GameUtils.getLabelStyleNum2());
			buyLabel.setBounds(5, 48, 110, 20);
			buyLabel.setAlignment(Align.center);
			eventItemTbl.addActor(buyLabel);
			
			ImageButton buyBtn = new ImageButton(imageButtonStyle);
			buyBtn.setName(key);
			buyBtn.setBounds(5, 0, 110, 50);
			
			Image itemImage = new Image(GameUtils.getAtlas("icon").findRegion("eventItem"));
			itemImage.setBounds(5, 12, 30, 30);
			Label textLabel = new Label(buyCntKey, GameUtils.getLabelStyleNum2());
			textLabel.setBounds(40, 10, 55, 30);
			textLabel.setAlignment(Align.center);
			buyBtn.addActor(itemImage);
			buyBtn.addActor(textLabel);
			
			eventItemTbl.addActor(buyBtn);
			// Cards sit in a single row, each 120 wide with 10 padding, so the five cards use 650
			// of the 740-wide table.
			buyMainTbl.add(eventItemTbl).width(120).height(180).padRight(10);
			
			buyBtn.addListener(new ChangeListener() {
				public void changed (ChangeEvent event, Actor actor) {
					try {
						int eventItemCnt = DataManager.getInstance().getEventItemCnt(); // 가지고있는 이벤트 아이템 수
						
						int buyEventItemCnt = Integer.parseInt(buyCntKey); // 구매에 필요한 이벤트 아이템 수
						
						// If the price exceeds the held count, the purchase is refused with a
						// toast; the toast is added to poolArray only when that array exists.
						if(buyEventItemCnt > eventItemCnt) {
							ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
							toastMessage.init(GameUtils.getLocale().get("error.treasureCnt"), 3f);
							getStage().addActor(toastMessage);
							if (GameUtils.poolArray != null) {
								GameUtils.poolArray.add(toastMessage);
							}
							return;
						} else {
							// Equipment draws are also refused when the inventory is at its
							// maximum, and this check runs before any event items are taken.
							if(key.equals("boxItem1") && DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()) {
								ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
								toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3f);
								getStage().addActor(toastMessage);
								if (GameUtils.poolArray != null) {
									GameUtils.poolArray.add(toastMessage);
								}
								return;
							} else {
								// For example, holding 50 and buying for 40 leaves 10, which is
								// stored and shown at once, before the reward is granted.
								eventItemCnt = eventItemCnt - buyEventItemCnt;
								
								if(eventItemCnt <= 0) {
									eventItemCnt = 0;
								}
								
								DataManager.getInstance().setEventItemCnt(eventItemCnt);
								eventItemLabel.setText(DataManager.getInstance().getEventItemCnt());
							}
							
							if(key.equals("boxHero1") || key.equals("boxHero2")) {
								// 구매 영웅 등급 설정
								JsonValue jsonValue = DataManager.getInstance().getRandomHero('A', (key.equals("boxHero2") ? (char)66 : (char)65));
								String drawHeroId = jsonValue.name;
								
								// Rows in the hero table are keyed by the mapped value from
								// GameUtils.encryptHeroId, not by the plain drawn id.
								DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp", "id='" + GameUtils.encryptHeroId.get(drawHeroId) + "'");
								
								//드로우한 영웅이 있는지 체크
								if(cursor.next()) {
									EncryptUtils.getInstance().decryptAES(cursor.getString("grade"));
									String gradeExpStr = EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp"));
									
									int oldGradeExp = Integer.parseInt(gradeExpStr);
									int newGradeExp = oldGradeExp + 5;
									
									gradeExpStr = EncryptUtils.getInstance().encryptAES(Integer.toString(newGradeExp));
									DataManager.getInstance().updateHeroUpdate("gradeExp", gradeExpStr, GameUtils.encryptHeroId.get(drawHeroId));
									
									if (mapDialog != null) {
										ItemSummonDialog itemSummonDialog = GameUtils.getItemSummonDialog(mapDialog);
										// The summon dialog receives the amount 5 and the reward
										// key, matching the 5 grade experience added above.
										itemSummonDialog.init(jsonValue, 5, key);
										itemSummonDialog.show(getStage(), null);
										itemSummonDialog.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);
									}
									
									HeroBookDialog heroBookDialog = (HeroBookDialog) mapDialog.get("heroBookDialog");
									if (heroBookDialog != null) {
										heroBookDialog.heroRefresh(drawHeroId);
									}
								}
							} else if(key.equals("boxItem1")) { // 장비 뽑기
								// 아이템 구매
								JsonValue jsonValue = DataManager.getInstance().getShopRandomItem('I', 'M');
								
								// A random equipment entry is picked, and its name is passed to
								// GameUtils.itemSummon together with the stage and registry.
								GameUtils.itemSummon(mapDialog, getStage(), 'I', 'N', jsonValue.name, "");
								
								// The hero detail dialog's item list is refreshed only if that
								// dialog exists and has built its item table; errors from the
								// refresh are ignored.
								if(mapDialog.get("heroDetailDialog") == null) return;

								HeroDetailDialog heroDetailDialog = (HeroDetailDialog) mapDialog.get("heroDetailDialog");
								
								if (heroDetailDialog.itemMainTbl == null) return;
								
								try {
									heroDetailDialog.itemAllRefresh('A');
								} catch (Exception e) {
								}
								
							} else if(key.equals("boxGold")) {
								//골드 지급
								DataManager.getInstance().setGold(true, 3000000L);
								// The gold label is refreshed right after the grant so it shows
								// the new total. The effect is then attached to this card's
								// button, found by the name set in init, and recorded in
								// poolArray.
								TextManager.getInstance().refreshLabelGold();
								SoundManager.getInstance().playSound("click3");
								LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
								levelupEffect.init(-12f, 10f, '2');
								((Table) findActor("boxGold")).addActor(levelupEffect);
								GameUtils.poolArray.add(levelupEffect);
								
							} else if(key.equals("shopJewel1")) {
								//100개 지급
								DataManager.getInstance().setJewel(true, 100);
								// Same sequence as the gold branch, for the 100 jewels shown on
								// the card.
								TextManager.getInstance().refreshLabelJewel();
								SoundManager.getInstance().playSound("click3");
								LevelupEffect levelupEffect = Pools.obtain(LevelupEffect.class);
								levelupEffect.init(-12f, 10f, '2');
								((Table) findActor("shopJewel1")).addActor(levelupEffect);
								GameUtils.poolArray.add(levelupEffect);
							}
						}
					} catch (Exception e) {
						// Any failure during a purchase is only printed; nothing is shown to the
						// user.
						e.printStackTrace();
					}
				}
			});
		}
		getContentTable().addActor(buyMainTbl);
		
		moveBtn = new ImageButton(imageButtonStyle);
		moveBtn.setBounds(310, 30, 140, 60);
		moveBtn.addListener(new ChangeListener() {
			public void changed (ChangeEvent event, Actor actor) {
				// Opens the play dialog with index 0, then hides this dialog.
				GameUtils.showPlayDialog(gdxGame, getStage(), mapDialog, 0);
				hide(null);
			}
		});
		moveLabel = new Label(GameUtils.getLocaleStr("other.moveWave"), GameUtils.getLabelStyleDefaultTextKo2());
		moveLabel.setBounds(0, 0, 140, 60);
		moveLabel.setAlignment(Align.center);
		moveBtn.addActor(moveLabel);
		getContentTable().addActor(moveBtn);
	}

	@Override
	public void refresh() {
		super.refresh();
		
		// The play button is usable only while GameUtils.isEventItemReal returns true.
		if (GameUtils.isEventItemReal()) {
			moveBtn.setDisabled(false);
		} else {
			moveBtn.setDisabled(true);
		}
		
		// Rewritten on every refresh, so a count changed elsewhere appears here too.
		eventItemLabel.setText(DataManager.getInstance().getEventItemCnt());
	}
}

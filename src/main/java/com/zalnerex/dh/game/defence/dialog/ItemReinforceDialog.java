/*
 * Lets the player raise an item's level by spending gold and stone, either one attempt at a time
 * or in a batch of up to ten, and shows the result with an anvil animation. init reads the item's
 * decrypted level and its orderSeq, then looks up the cost and success percent from the three
 * tables and enables the buttons if the player can pay. The button listeners roll for success,
 * charge the player, and write the new encrypted level and power back through DataManager. They
 * then set isReinforceEffect, which makes draw hide the content and run the swing animation. When
 * the result has been shown, draw calls itemResultRefresh, which calls init again after a success
 * or re-checks what the player can afford after a failure. init must run before either button is
 * used, because the listeners read itemInfo, itemActor and per.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The cached fields gold, stone and per always describe the attempt from the item's current level;
 * init and the refresh paths keep them in step with itemActor.
 */
public class ItemReinforceDialog extends WindowDialog {

	/**
	 * Item being reinforced; its level field holds AES-encrypted text that is decrypted and parsed
	 * to an int before every use.
	 */
	ItemActor itemActor;

	/**
	 * Item definition JSON; maxLevel caps the level, orderSeq selects the table row and powerAdd
	 * gives the attack gained per level in the preview.
	 */
	JsonValue itemInfo;

	// 무기강화 성공확률, 필요재화 정보
	private Integer[][] itemStrPer = new Integer[][] {
		{100, 100, 100, 100, 100, 100, 100, 100, 100, 100},
		{90, 90, 90, 80, 80, 80, 70, 70, 70, 60},
		{80, 80, 80, 70, 70, 70, 60, 60, 60, 50},
		{70, 70, 60, 60, 50, 50, 40, 40, 30, 30},
		{60, 60, 50, 50, 40, 40, 30, 30, 20, 20},
	};
	/**
	 * Gold cost per attempt, indexed [orderSeq][current level] like itemStrPer and itemStrStone,
	 * so each table needs orderSeq 0..4 and level 0..9. For example, orderSeq 3 at level 4 costs
	 * 100000 gold and 140 stone with a 50% chance.
	 */
	private Integer[][] itemStrGold = new Integer[][] {
		{2000, 2000, 2000, 2000, 3000, 3000, 3000, 3000, 4000, 4000},
		{6000, 6000, 6000, 6000, 8000, 8000, 8000, 8000, 10000, 10000},
		{15000, 15000, 15000, 15000, 25000, 25000, 25000, 25000, 35000, 35000},
		{60000, 60000, 80000, 80000, 100000, 100000, 120000, 120000, 140000, 140000},
		{300000, 300000, 350000, 350000, 400000, 400000, 450000, 450000, 500000, 500000},
	};
	/**
	 * Stone cost per attempt, using the same [orderSeq][level] indexing as the gold table.
	 */
	private Integer[][] itemStrStone = new Integer[][] {
		{20, 20, 20, 20, 25, 25, 25, 25, 30, 30},
		{40, 40, 40, 40, 45, 45, 45, 45, 50, 50},
		{60, 60, 60, 60, 70, 70, 70, 70, 80, 80},
		{100, 100, 120, 120, 140, 140, 160, 160, 180, 180},
		{180, 180, 200, 200, 220, 220, 240, 240, 260, 260},
	};

	/**
	 * True while the animation plays; both buttons and cancel ignore clicks, and draw hides the
	 * content table until it is cleared.
	 */
	public boolean isReinforceEffect = false;

	/**
	 * Selects which result draw shows (batch panel or single message) and which branch
	 * itemResultRefresh takes.
	 */
	private boolean isAutoReinforce = false;

	/**
	 * Cost of the next attempt as displayed; compared with the player's balance to enable or
	 * disable the buttons.
	 */
	private int gold = 0;
	private int stone = 0;
	/**
	 * Success percent for the current level, set by init and read only by the single-attempt
	 * button.
	 */
	private int per = 0;
	/**
	 * Outcome of the last single attempt; it picks the sound and the refresh path when
	 * isAutoReinforce is false.
	 */
	private boolean isSuccess = false;

	/**
	 * Maps each batch attempt's index to its success, in insertion order; it is cleared at the
	 * start of every batch and read to count results.
	 */
	private LinkedHashMap<Integer, Boolean> autoReinforceMap = new LinkedHashMap<Integer, Boolean>();

	/**
	 * Batch result panel; it is never added to the content table and is drawn by hand from draw.
	 */
	Table autoReinforceTbl = null;
	Label[] reinforceLabel = null;
	Label autoGoldTxt = null;
	Label autoStoneTxt = null;

	/**
	 * x and y anchor the anvil, item icon and effect (set to 600,410 by init); rotation is the
	 * icon's tilt in degrees.
	 */
	float x = 0, y = 0, rotation = 0;
	/**
	 * Number of completed swing cycles; the result is shown once this reaches 2.
	 */
	int rotationCnt = 0;
	boolean isRotation = false;
	/**
	 * effectTime drives the spark animation; resultTime measures how long the result has been on
	 * screen.
	 */
	float effectTime = 0;
	float resultTime = 0;

	ItemInfoDialog itemInfoDialog;
	Image itemPanel;
	Image itemImg;
	Label goldTxt;
	Label stoneTxt;
	Label evolvePer;
	Label evolveLevel1;
	Label evolveLevel2;
	Label evolvePower1;
	Label evolvePower2;
	ImageTextButton reinforceBtn;
	ImageTextButton reinforceAutoBtn;

	private Image reinforce1;
	private TextureRegion reinforce2;
	/**
	 * Six frames at 1/25 s each, so the spark effect finishes after about 0.24 s of effectTime.
	 */
	public Animation<TextureRegion> effect;
	Label resultMsg;

	/**
	 * Builds the whole layout once: the cost row, the chance label, the level and attack preview,
	 * the buttons, and the off-table animation and batch panel actors.
	 */
	public ItemReinforceDialog(String title, Window.WindowStyle windowStyle, ItemInfoDialog itemInfoDialog) {
		super(title, windowStyle);

		this.itemInfoDialog = itemInfoDialog;

		Table itemTable = new Table();
		{
			itemPanel = new Image();
			// An empty name gives init a non-null value to compare against on its first call.
			itemPanel.setName("");
			itemPanel.setBounds(30, 20, 100, 100);
			itemTable.addActor(itemPanel);

			itemImg = new Image();
			itemImg.setName("");
			itemImg.setBounds(40, 30, 80, 80);
			itemTable.addActor(itemImg);

			Image plus1Icon = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
			plus1Icon.setPosition(150, 45);
			itemTable.addActor(plus1Icon);

			Image panel1 = new Image(GameUtils.getAtlas("gui").findRegion("ICON_square_blue_colored_bg"));
			panel1.setBounds(210, 20, 100, 100);
			itemTable.addActor(panel1);

			Image icon1 = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
			icon1.setPosition(245, 78);
			itemTable.addActor(icon1);

			goldTxt = new Label("", GameUtils.getLabelStyleNum2());
			goldTxt.setBounds(210, 35, 100, 20);
			goldTxt.setAlignment(Align.center);
			itemTable.addActor(goldTxt);

			Image plus2Icon = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
			plus2Icon.setPosition(330, 45);
			itemTable.addActor(plus2Icon);

			Image panel2 = new Image(GameUtils.getAtlas("gui").findRegion("ICON_square_blue_colored_bg"));
			panel2.setBounds(390, 20, 100, 100);
			itemTable.addActor(panel2);

			Image icon2 = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
			icon2.setPosition(425, 78);
			itemTable.addActor(icon2);

			stoneTxt = new Label("", GameUtils.getLabelStyleNum2());
			stoneTxt.setBounds(390, 35, 100, 20);
			stoneTxt.setAlignment(Align.center);
			itemTable.addActor(stoneTxt);
		}
		// The content table is what draw hides during the animation; the anvil, effect and result
		// actors live outside it.
		getContentTable().add(itemTable).width(520).height(140).center();
		getContentTable().row();

		evolvePer = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		evolvePer.setWidth(520);
		evolvePer.setAlignment(Align.center);
		getContentTable().add(evolvePer).width(520).height(20).center();
		getContentTable().row();

		Table evolveTable = new Table();
		{
			Label label1 = new Label(GameUtils.getLocale().get("other.reinforceLevel"), GameUtils.getLabelStyleDefaultTextKo());
			evolveTable.add(label1).width(100);

			evolveLevel1 = new Label("", GameUtils.getLabelStyleNum3());
			evolveLevel1.setAlignment(Align.center);
			evolveLevel1.setWidth(100);
			evolveLevel1.setColor(GameUtils.getLabelColor1());
			evolveLevel2 = new Label("", GameUtils.getLabelStyleNum3());
			evolveLevel2.setAlignment(Align.center);
			evolveLevel2.setWidth(100);
			Image arrowS = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
			evolveTable.add(evolveLevel1).width(120).center().padRight(20).padBottom(5);
			evolveTable.add(arrowS).padRight(20).padBottom(5);
			evolveTable.add(evolveLevel2).width(120).center().padBottom(5);
			evolveTable.row();

			Label label2 = new Label(GameUtils.getLocale().get("label.attack"), GameUtils.getLabelStyleDefaultTextKo());
			evolveTable.add(label2).width(100);

			evolvePower1 = new Label("", GameUtils.getLabelStyleNum3());
			evolvePower1.setAlignment(Align.center);
			evolvePower1.setWidth(100);
			evolvePower1.setColor(GameUtils.getLabelColor1());
			evolvePower2 = new Label("", GameUtils.getLabelStyleNum3());
			evolvePower2.setAlignment(Align.center);
			evolvePower2.setWidth(100);
			Image arrowS2 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
			evolveTable.add(evolvePower1).width(120).center().padRight(20);
			evolveTable.add(arrowS2).padRight(20);
			evolveTable.add(evolvePower2).width(120).center();
		}
		getContentTable().add(evolveTable).width(520).height(100).center();
		getContentTable().row().padBottom(20);

		// 버튼 스타일
		ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
		buttonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		buttonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		buttonStyle.font = Assets.defaultFont;

		// cancel 버튼
		ImageTextButton cancelBtn = new ImageTextButton(GameUtils.getLocaleStr("other.cancel"), buttonStyle);
		cancelBtn.getLabel().setAlignment(Align.center);
		cancelBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Closing is blocked mid-animation so the result and the refresh in
				// itemResultRefresh still happen.
				if(!isReinforceEffect) {
					SoundManager.getInstance().playSoundUiClick();
					hide(null);
				}
			}
		});

		Image icon6 = new Image(GameUtils.getAtlas("icon").findRegion("icon_item"));
		icon6.setBounds(20.0f, 10.0f, 29.0f, 40.0f);

		// evolve(예) 버튼
		reinforceBtn = new ImageTextButton("   +1", buttonStyle);
		reinforceBtn.getLabel().setAlignment(Align.center);
		reinforceBtn.addActor(icon6);
		reinforceBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// 강화진행중이면 실행X
				if(!isReinforceEffect) {
					// DataManager returns balances as strings; they are parsed to long before
					// comparing with the cached int costs.
					long gold = Long.parseLong(DataManager.getInstance().getGold(false));
					long stone = Long.parseLong(DataManager.getInstance().getStone(false));

					// 강화 가능
					if(gold >= ItemReinforceDialog.this.gold && stone >= ItemReinforceDialog.this.stone) {
						try {
							int maxLevel = itemInfo.getInt("maxLevel");
							// Reads the level fresh from the actor instead of trusting the
							// preview, since the stored level is the source of truth.
							String encLevel = EncryptUtils.getInstance().decryptAES(itemActor.level);
							int level = Integer.parseInt(encLevel);

							// 최대 레벨 도달했으면 실행X
							if(level >= maxLevel) {
								return;
							}

							int orderSeq = itemInfo.getInt("orderSeq");
							int reqGold = itemStrGold[orderSeq][level];
							int reqStone = itemStrStone[orderSeq][level];

							// The cost is handed to DataManager before the roll, so a failed
							// attempt is still paid; the refresh calls update the on-screen
							// totals.
							DataManager.getInstance().setGold(false, reqGold);
							DataManager.getInstance().setStone(false, reqStone);

							TextManager.getInstance().refreshLabelGold();
							TextManager.getInstance().refreshLabelStone();

							// 강화 성공여부 판단
							if(GameUtils.getPercentageFloat(per/10.0f)) {

								resultMsg.setText("SUCCESS");
								resultMsg.setColor(Color.GOLD);

								isSuccess = true;

								ItemReinforceDialog.this.gold = itemStrGold[orderSeq][level];
								ItemReinforceDialog.this.stone = itemStrStone[orderSeq][level];
								goldTxt.setText(String.format(Locale.KOREA, "%,d", ItemReinforceDialog.this.gold));
								stoneTxt.setText(String.format(Locale.KOREA, "%,d", ItemReinforceDialog.this.stone));

								// The new level is used both to compute power and to produce the
								// encrypted string that is stored.
								level = (level + 1);

								int power = DataManager.getInstance().getItemPower(itemActor.itemId, level, itemActor.powerGrade);
								encLevel = EncryptUtils.getInstance().encryptAES(Integer.toString(level));

								// Builds an update of the item row that stores the encrypted level
								// and the new total power, matched by the actor's id.
								StringBuffer sql = new StringBuffer()
										.append("update ")
										.append("item")
										.append(" set ")
										.append("level")
										.append("='")
										.append(encLevel)
										.append("'")
										.append(",powerTot='").append(power).append("'")
										.append(" where id = ")
										.append("'")
										.append(itemActor.id)
										.append("' ");

								DataManager.getInstance().updateDataInfo(sql.toString());

								// Keeps the in-memory actor matching the stored row so that init
								// and the hero refresh see the new values.
								itemActor.level = encLevel;
								itemActor.power = power;
							}
							// 강화 실패
							else {
								resultMsg.setText("FAIL");
								resultMsg.setColor(Color.GRAY);

								isSuccess = false;
							}

							// Resetting the animation fields and setting the flag starts draw's
							// swing sequence from zero.
							isAutoReinforce = false;
							isReinforceEffect = true;

							rotation = 0;
							rotationCnt = 0;
							effectTime = 0;
							resultTime = 0;
							isRotation = false;

							// Counts one attempt toward quest type 'E', whether it succeeded or
							// failed.
							QuestManager.getInstance().setQuestData('E', 1L);

						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		Image icon7 = new Image(GameUtils.getAtlas("icon").findRegion("icon_item"));
		icon7.setBounds(20.0f, 10.0f, 29.0f, 40.0f);

		reinforceAutoBtn = new ImageTextButton("    +10", buttonStyle);
		reinforceAutoBtn.addActor(icon7);
		reinforceAutoBtn.getLabel().setAlignment(Align.center);
		reinforceAutoBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// 강화진행중이면 실행X
				if(!isReinforceEffect) {
					long gold = Long.parseLong(DataManager.getInstance().getGold(false));
					long stone = Long.parseLong(DataManager.getInstance().getStone(false));

					// 강화 가능
					if(gold >= ItemReinforceDialog.this.gold && stone >= ItemReinforceDialog.this.stone) {
						try {
							int maxLevel = itemInfo.getInt("maxLevel");
							String encLevel = EncryptUtils.getInstance().decryptAES(itemActor.level);
							int level = Integer.parseInt(encLevel);

							// 최대 레벨 도달했으면 실행X
							if(level >= maxLevel) {
								return;
							}

							// 강화 결과 표시창 초기화
							for(int i=0; i<2; i++) {
								reinforceLabel[i].setText("");
							}
							if(autoReinforceMap.size() > 0) {
								autoReinforceMap.clear();
							}

							// Kept to tell afterwards whether any attempt raised the level, which
							// decides if anything is stored.
							int startLevel = level;
							int setCnt = 10;
							int reqGoldSum = 0;
							int reqStoneSum = 0;
							int resultCnt = 0;

							// 10회 일괄 강화
							for(int i=0; i<setCnt; i++) {
								// 최대 레벨에 도달하면 ++안되게 break
								if(level >= maxLevel) {
									// Reaching max disables both buttons at once; init later keeps
									// them disabled.
									reinforceBtn.setDisabled(true);
									reinforceAutoBtn.setDisabled(true);

									break;
								}

								int orderSeq = itemInfo.getInt("orderSeq");
								int reqGold = itemStrGold[orderSeq][level];
								int reqStone = itemStrStone[orderSeq][level];

								// 재화부족하면 break
								if(gold < reqGold) {
									break;
								}
								if(stone < reqStone) {
									break;
								}

								// Deducting from local copies lets later attempts see what is
								// left. For example, with 20000 gold and 6000 per attempt, three
								// run and the fourth stops with 2000 left.
								gold -= reqGold;
								stone -= reqStone;

								reqGoldSum += reqGold;
								reqStoneSum += reqStone;

								boolean isSuccess = false;

								// 강화 성공여부 판단
								if(GameUtils.getPercentageFloat(itemStrPer[itemInfo.getInt("orderSeq")][level]/10.0f)) {
									isSuccess = true;
									level = (level + 1);
								}

								// The key is the attempt index, so at most ten entries exist.
								autoReinforceMap.put(i, isSuccess);

								resultCnt ++;
							}

							// 재화표시 UI
							autoGoldTxt.setText(String.format(Locale.KOREA, "%,d", reqGoldSum));
							autoStoneTxt.setText(String.format(Locale.KOREA, "%,d", reqStoneSum));

							// The player is charged once for the whole batch, after the loop.
							DataManager.getInstance().setGold(false, reqGoldSum);
							DataManager.getInstance().setStone(false, reqStoneSum);

							TextManager.getInstance().refreshLabelGold();
							TextManager.getInstance().refreshLabelStone();

							// Counts toward quest 'E' by the number of attempts that actually ran.
							QuestManager.getInstance().setQuestData('E', resultCnt);


							// 일괄강화 종료 후 강화에 성공하면 데이터 업데이트
							if(level > startLevel) {
								if(level >= maxLevel) { // 최대강화일경우 레벨값 고정

									level = maxLevel;

								}

								int power = DataManager.getInstance().getItemPower(itemActor.itemId, level, itemActor.powerGrade);
								encLevel = EncryptUtils.getInstance().encryptAES(Integer.toString(level));

								StringBuffer sql = new StringBuffer()
										.append("update ")
										.append("item")
										.append(" set ")
										.append("level")
										.append("='")
										.append(encLevel)
										.append("'")
										.append(",powerTot='").append(power).append("'")
										.append(" where id = ")
										.append("'")
										.append(itemActor.id)
										.append("' ");

								DataManager.getInstance().updateDataInfo(sql.toString());

								itemActor.level = encLevel;
								itemActor.power = power;

								// At max level the last column is used; with maxLevel 10, index 10
								// would be past the end of a 10-column row.
								if(level >= maxLevel) {

									ItemReinforceDialog.this.gold = itemStrGold[itemInfo.getInt("orderSeq")][(level - 1)];
									ItemReinforceDialog.this.stone = itemStrStone[itemInfo.getInt("orderSeq")][(level - 1)];

								}
								else {

									ItemReinforceDialog.this.gold = itemStrGold[itemInfo.getInt("orderSeq")][level];
									ItemReinforceDialog.this.stone = itemStrStone[itemInfo.getInt("orderSeq")][level];

								}
								
							}

							// Unlike the single button, the cost fields here are updated only
							// after a success.
							isAutoReinforce = true;
							isReinforceEffect = true;

							rotation = 0;
							rotationCnt = 0;
							effectTime = 0;
							resultTime = 0;
							isRotation = false;

							// 강화 성공여부 확인
							int failCnt = 0;
							int successCnt = 0;
							for (Iterator<Boolean> it = autoReinforceMap.values().iterator(); it.hasNext();) {
								boolean isSuccess = it.next();
								if (isSuccess) {
									successCnt ++;
								}
								else {
									failCnt ++;
								}
							}

							reinforceLabel[0].setText("+" + successCnt + " SUCCESS");
							reinforceLabel[0].setColor(Color.GOLD);

							reinforceLabel[1].setText("+" + failCnt + " FAIL");
							reinforceLabel[1].setColor(Color.GRAY);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});


		Table table = new Table();
		table.add(reinforceAutoBtn).width(110).height(55).padRight(5);
		table.add(reinforceBtn).width(110).height(55);
		table.row();
		table.add(cancelBtn).width(225).height(55).colspan(2);
		getContentTable().add(table).height(90).center();


		reinforce1 = new Image(GameUtils.getAtlas("icon").findRegion("icon_item"));
		reinforce2 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("anvil"));
		reinforce1.setOrigin(16);

		TextureRegion[] frames = new TextureRegion[6];
		TextureAtlas atlas = Assets.manager.get("image/effect/other/blacksmith.atlas", TextureAtlas.class);
		for(int i=0; i<frames.length; i++) {
			frames[i] = atlas.findRegion("ef_19", i);
		}
		effect = new Animation<>(1/25f, frames);

		resultMsg = new Label("", GameUtils.getLabelStyleBigText());
		resultMsg.setAlignment(Align.center);
		resultMsg.setWidth(300);

		autoReinforceTbl = new Table();
		autoReinforceTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood"))));
		autoReinforceTbl.setBounds(0, 0, 300, 220);

		Image tabImg = new Image(GameUtils.getAtlas("gui").findRegion("BUTTON_tab"));
		tabImg.setBounds((autoReinforceTbl.getWidth()/2f) - 100, 190, 200, 55);

		Label tabLabel = new Label(GameUtils.getLocaleStr("other.reinforceInfo"), GameUtils.getLabelStyleDefaultTextKo());
		tabLabel.setBounds((autoReinforceTbl.getWidth()/2f) - 100, 190, 200, 55);
		tabLabel.setAlignment(Align.center);

		autoReinforceTbl.addActor(tabImg);
		autoReinforceTbl.addActor(tabLabel);

		reinforceLabel = new Label[2];
		for(int i=0; i<2; i++) {
			reinforceLabel[i] = new Label("", GameUtils.getLabelStyleNum3());

			autoReinforceTbl.add(reinforceLabel[i]).left().padLeft(20).padBottom(7).row();
		}

		Table autoReinforceTbl2 = new Table();
		autoReinforceTbl2.setBounds(0, 25, autoReinforceTbl.getWidth(), 40);

		Image icon8 = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
		Image icon9 = new Image(GameUtils.getAtlas("icon").findRegion("stone"));

		autoGoldTxt = new Label("", GameUtils.getLabelStyleNum2());
		autoStoneTxt = new Label("", GameUtils.getLabelStyleNum2());

		autoReinforceTbl2.add(icon8).padLeft(15).padRight(5);
		autoReinforceTbl2.add(autoGoldTxt).width(85).padRight(10);
		autoReinforceTbl2.add(icon9).padRight(5);
		autoReinforceTbl2.add(autoStoneTxt).width(85);

		autoReinforceTbl.addActor(autoReinforceTbl2);
	}

	/**
	 * Prepares the dialog for an item; it runs on first open and again after a successful attempt,
	 * rebuilding the cost, chance and preview from the actor's stored level.
	 */
	public void init(ItemActor itemActor, JsonValue jsonValue) {
		this.itemActor = itemActor;

		this.isReinforceEffect = false;
		this.isAutoReinforce = false;

		this.itemInfo = jsonValue;

		// 장비 이미지 설정
		if(!itemPanel.getName().equals(this.itemActor.itemGrade)) {
			itemPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + this.itemActor.itemGrade)));
		}
		itemPanel.setName(String.valueOf(this.itemActor.itemGrade));

		if(!itemImg.getName().equals(this.itemActor.itemId)) {
			itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(this.itemActor.itemId)));
		}

		// 최대 강화레벨
		int maxLevel = itemInfo.getInt("maxLevel");

		String encLevel = "";
		int level = 0;

		// If decrypting or parsing fails, level stays 0 and the rest of init treats the item as
		// level 0.
		try {
			encLevel = EncryptUtils.getInstance().decryptAES(this.itemActor.level);
			level = Integer.parseInt(encLevel);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// 현재아이템 최고레벨에 도달했으면 강화버튼 disable
		if(level >= maxLevel) {
			reinforceBtn.setDisabled(true);
			reinforceAutoBtn.setDisabled(true);

			if(this.itemInfoDialog != null) {
				if(this.itemInfoDialog.reinforceBtn != null) {
					this.itemInfoDialog.reinforceBtn.setDisabled(true);

					// 전설등급이 아닌 경우에만 합성버튼 활성화
					if(itemActor.itemGrade != 'L') {
						this.itemInfoDialog.synthesisBtn.setDisabled(false);
					}
				}

			}

			hide(null);
			return;
		}

		// From here on, level is below maxLevel; the table lookups also need it below 10.
		int orderSeq = this.itemInfo.getInt("orderSeq");

		gold = itemStrGold[orderSeq][level];
		stone = itemStrStone[orderSeq][level];
		goldTxt.setText(String.format(Locale.KOREA, "%,d", gold));
		stoneTxt.setText(String.format(Locale.KOREA, "%,d", stone));

		long curGold = Long.parseLong(DataManager.getInstance().getGold(false));
		long curStone = Long.parseLong(DataManager.getInstance().getStone(false));

		// Both buttons depend only on paying for one attempt; the batch limits itself inside its
		// loop.
		if(curGold >= gold && curStone >= stone) {
			reinforceBtn.setDisabled(false);
			reinforceAutoBtn.setDisabled(false);
		}
		else {
			reinforceBtn.setDisabled(true);
			reinforceAutoBtn.setDisabled(true);
		}

		// The preview adds powerAdd to the current power; for example, 1200 power with powerAdd 50
		// shows 1,200 then 1,250.
		int attack = this.itemInfo.getInt("powerAdd");
		per = itemStrPer[itemInfo.getInt("orderSeq")][level];
		evolvePer.setText(GameUtils.getLocale().get("other.reinforcePer") + " : " + per + "%");

		evolveLevel1.setText("+" + level);
		evolveLevel2.setText("+" + (level + 1));
		evolvePower1.setText(String.format(Locale.KOREA, "%,d", itemActor.power));
		evolvePower2.setText(String.format(Locale.KOREA, "%,d", itemActor.power + attack));


		x = 600;
		y = 410;

		// Resets the animation so the next attempt starts with the icon upright and the counters
		// at zero.
		rotation = 0;
		rotationCnt = 0;
		isRotation = false;
		effectTime = 0;
		resultTime = 0;
	}

	/**
	 * Called from draw once the result has been shown. After any success it refreshes the hero
	 * view and re-runs init; otherwise it re-checks affordability and refreshes the hero batch
	 * view.
	 */
	public void itemResultRefresh() {

		if(this.isAutoReinforce) {
			boolean isSuccess = false;

			// check whether any attempt succeeded
			for (Iterator<Boolean> it = autoReinforceMap.values().iterator(); it.hasNext();) {
				isSuccess = it.next();
				if (isSuccess) {
					isSuccess = true;
					break;
				}
			}

			// if success
			if(isSuccess) {
				if(this.itemInfoDialog != null) {
					String heroId = "";

					if(itemActor.isEquip) {
						// An equipped item passes its hero's id, decrypted through decryptHeroId;
						// an unequipped one passes an empty string.
						heroId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
					}

					this.itemInfoDialog.heroDetailRefresh('I', heroId);
				}

				// init reads the level updated by the listener, so the cost, chance and preview
				// move to the next level.
				this.init(itemActor, itemInfo);
			}
			// if fail
			else {
				// After a full failure the level is unchanged, so only the buttons need
				// re-checking against the reduced balance.
				long gold = Long.parseLong(DataManager.getInstance().getGold(false));
				long stone = Long.parseLong(DataManager.getInstance().getStone(false));
				if(gold >= this.gold && stone >= this.stone) {
					reinforceBtn.setDisabled(false);
					reinforceAutoBtn.setDisabled(false);
				}
				else {
					reinforceBtn.setDisabled(true);
					reinforceAutoBtn.setDisabled(true);
				}

				this.itemInfoDialog.heroBatchRefresh();
			}
		}
		else {
			if(this.isSuccess) {
				if(this.itemInfoDialog != null) {
					String heroId = "";

					if(itemActor.isEquip) {
						heroId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
					}

					this.itemInfoDialog.heroDetailRefresh('I', heroId);
				}

				this.init(itemActor, itemInfo);
			}
			else {
				long gold = Long.parseLong(DataManager.getInstance().getGold(false));
				long stone = Long.parseLong(DataManager.getInstance().getStone(false));
				if(gold >= this.gold && stone >= this.stone) {
					reinforceBtn.setDisabled(false);
					reinforceAutoBtn.setDisabled(false);
				}
				else {
					reinforceBtn.setDisabled(true);
					reinforceAutoBtn.setDisabled(true);
				}

				this.itemInfoDialog.heroBatchRefresh();
			}
		}

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// 강화 진행중이면 blacksmith 애니메이션 처리
		if(this.isReinforceEffect) {
			// Hiding the content table each frame keeps the buttons out of sight and unclickable
			// during the animation.
			getContentTable().setVisible(false);
			batch.draw(reinforce2, x-100, y-110);

			// 2회 회전 후 결과 출력
			if(rotationCnt >= 2) {

				// resultTime is 0 only on the first result frame, so the sound plays once; every
				// batch uses the success sound.
				if(resultTime <= 0) {
					if(this.isSuccess || this.isAutoReinforce) {
						SoundManager.getInstance().playSound("click3");
					}
					else {
						SoundManager.getInstance().playSound("fail");
					}
				}

				resultTime += Gdx.graphics.getDeltaTime();

				if(isAutoReinforce) {
					// Centres the 300x220 panel by offsetting it half its size from the screen
					// centre.
					autoReinforceTbl.setPosition((Assets.WIDTH/2) - 150, (Assets.HEIGHT/2) - 110);
					autoReinforceTbl.draw(batch, parentAlpha);

					// A batch result stays 1.5 s so both counts can be read; a single result stays
					// 0.5 s.
					if(resultTime >= 1.5f) {
						resultTime = 0;
						// Clearing the flag first lets the next frame show the content table again
						// after itemResultRefresh.
						this.isReinforceEffect = false;
						itemResultRefresh();
					}
				}
				else {
					resultMsg.setPosition(x-110, y+40);
					resultMsg.draw(batch, parentAlpha);

					if(resultTime >= 0.5f) {
						resultTime = 0;
						this.isReinforceEffect = false;
						itemResultRefresh();
					}
				}
			}
			else {
				reinforce1.setRotation(rotation);
				reinforce1.setPosition(x, y);
				reinforce1.draw(batch, parentAlpha);

				// 이미지 회전 중일때
				if(!isRotation) {
					// 아이템 이미지 60도 회전하면 이벤트 호출 ready
					if(rotation >= 60) {
						isRotation = true;
						effectTime = 0;

						SoundManager.getInstance().playSound("clash02");
					}
					else {
						rotation += (Gdx.graphics.getDeltaTime() + 10);
					}
				}
				// 회전 완료하면 이벤트 수행
				else {
					// effectTime starts from zero at each peak, so the sparks replay on every
					// swing.
					effectTime += Gdx.graphics.getDeltaTime();

					// 이펙트 종료되기전까지
					if(!effect.isAnimationFinished(effectTime)) {
						batch.draw(effect.getKeyFrame(effectTime), x-35, y-10);
					}

					// 아이템 이미지 다시 돌아오기 - 회전카운팅
					if(rotation <= 0) {
						isRotation = false;
						rotationCnt++;
					}
					else {
						// Swinging back 3.5 degrees per frame takes about 18 frames from 60, after
						// which one cycle is counted.
						rotation -= 3.5f;
					}
				}
			}
		}
		// 강화 진행중이지 않으면 dialog 표시
		else {
			getContentTable().setVisible(true);
		}
	}

	@Override
	public void hide(Action action) {
		super.hide(action);

		if(this.itemInfoDialog != null) {
			if(itemInfoDialog.getStage() != null) {
				itemInfoDialog.setVisible(true);
			}
		}
	}
}

/*
 * Shows a modal detail window for one inventory item and lets the player lock, sell, equip,
 * reinforce, synthesize or reroll its options. The constructor builds the layout and wires every
 * listener once. init(heroId, itemActor) must run before the dialog is shown, because every
 * listener reads the itemActor, itemInfo and selectHeroId fields that init sets. Each action
 * writes an SQL string through DataManager, updates the in-memory ItemActor and the shared
 * itemData map, then refreshes HeroDetailDialog and the HeroDialog kept in mapDialog. Reinforce
 * and synthesis hand the item to child dialogs, while toast messages are collected in
 * GameUtils.poolArray and freed in hide.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.LinkedHashMap;
import java.util.Locale;

public class ItemInfoDialog extends WindowDialog {

	/**
	 * The Image names act as a cache key: init stores the grade and the item id in them and
	 * rebuilds a drawable only when the new value differs.
	 */
	Image itemPanel, itemImg;
	Label equipLabel, itemLevel, itemName, itemGradeLabel, itemPower;
	private ImageButton lockBtn;
	Image optionAdd;
	Label optionDetail1, optionDetail2, optionDetail3;
	private ImageTextButton saleBtn, equipBtn;
	public ImageTextButton reinforceBtn;
	public ImageTextButton synthesisBtn;
	private ItemActor itemActor;
	/**
	 * Map owned by the caller and keyed by item id. Selling removes the entry, equipping scans its
	 * values, and heroDetailRefresh updates the grid actor stored in it.
	 */
	private LinkedHashMap<String, ItemActor> itemData;
	public String selectHeroId;
	/**
	 * Only the "heroDialog" entry is read, and it is cast to HeroDialog so the hero list can be
	 * refreshed after a change.
	 */
	private ObjectMap<String, WindowDialog> mapDialog;
	private WindowStyle itemWindowStyle;
	ImageButton opChangeImg1, opChangeImg2, opChangeImg3;
	/**
	 * Holds the name of the option button clicked last, one of "op1", "op2" or "op3". The confirm
	 * listener reads it later, and itemOptionChange also uses it as a column-name prefix.
	 */
	String selectOpChangeIndex = "op1";
	public ItemSynthesisDialog itemSynthesisDialog;
	public ItemReinforceDialog itemReinforceDialog;
	public ItemOptionDialog itemOptionDialog;
	public HeroDetailDialog heroDetailDialog;
	/**
	 * Reused across init calls. A grade outside the five handled in init leaves the colour from
	 * the previous item.
	 */
	Color gradeColor = new Color();
	/**
	 * The item table is loaded once when the dialog is created. itemInfo is this item's entry in
	 * that table and is reassigned on every init.
	 */
	private JsonValue itemInfo, itemJson = DataManager.getInstance().getItem();

	public ItemInfoDialog(String title, WindowStyle style, HeroDetailDialog heroDetailDialog
			, LinkedHashMap<String, ItemActor> itemData, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, style);

		this.heroDetailDialog = heroDetailDialog;
		this.itemData = itemData;
		this.mapDialog = mapDialog;

		setModal(true);
		setMovable(false);
		setResizable(false);
		getContentTable().center();

		Table base = new Table();
		base.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("item_board"))));
		base.center();

		// Children of baseItem are placed with addActor and absolute coordinates rather than table
		// cells, so every position below is relative to baseItem's own origin.
		Table baseItem = new Table();
		/// Item panel and image
		itemPanel = new Image();
		itemPanel.setName("");
		itemPanel.setBounds(30, 245, 100, 100);
		baseItem.addActor(itemPanel);

		itemImg = new Image();
		itemImg.setName("");
		itemImg.setBounds(40, 255, 80, 80);
		baseItem.addActor(itemImg);

		/// Equipped mark
		equipLabel = new Label("", GameUtils.getLabelStyleNum2());
		equipLabel.setPosition(42, 330);
		baseItem.addActor(equipLabel);

		/// Level
		itemLevel = new Label("", GameUtils.getLabelStyleNum2());
		itemLevel.setPosition(90, 265);
		baseItem.addActor(itemLevel);

		/// Name
		itemName = new Label("", GameUtils.getLabelStyleDefaultTextKo3());
		itemName.setPosition(145, 330);
		baseItem.addActor(itemName);
		
		/// Grade
		itemGradeLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		itemGradeLabel.setPosition(145, 300);
		baseItem.addActor(itemGradeLabel);

		/// Power
		itemPower = new Label("", GameUtils.getLabelStyleNum3());
		itemPower.setPosition(146, 260);
		baseItem.addActor(itemPower);

		// The button's checked state is the lock flag: the up drawable shows unlocked and the
		// checked drawable shows locked.
		ImageButtonStyle ibs = new ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_unlock")));
		ibs.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lock")));
		lockBtn = new ImageButton(ibs);
		lockBtn.setPosition(375, 238);
		baseItem.addActor(lockBtn);

		// Button.setChecked fires a ChangeEvent when the state really changes, so the setChecked
		// call in init also runs this listener and rewrites the same flag. Locking disables the
		// sale button, while unlocking re-enables it only for an item that is not equipped.
		lockBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton b = (ImageButton) actor;
				
				if (itemActor != null) {
					String isLock = "";
					if (b.isChecked()) {
						saleBtn.setDisabled(true);
						isLock = "Y";
					} else{
						saleBtn.setDisabled(itemActor.isEquip);
						isLock = "N";
					}
					
					StringBuffer updateQuery = new StringBuffer();
					updateQuery.append("update item set isLock='").append(isLock).append("'")
							.append(" where id = '").append(itemActor.id).append("' ");
					try {
						DataManager.getInstance().updateDataInfo(updateQuery.toString());
						
						// itemActor.isLock changes only after the update returns. If
						// updateDataInfo throws, the button shows the new state but the in-memory
						// flag keeps the old one.
						itemActor.isLock = isLock.equals("Y") ? true : false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		

		/// Options
		Image model = new Image(GameUtils.getAtlas("gui").findRegion("options"));
		model.setPosition(30, 183);
		baseItem.addActor(model);
		
		/// Option dialog button
		optionAdd = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Axe"));
		optionAdd.setPosition(370, 180);
		baseItem.addActor(optionAdd);
		
		// The option dialog opens only for a grade 'L' item above level 10. For example, 'L' at
		// +10 shows the tsOption toast, while 'L' at +11 opens the dialog.
		optionAdd.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// The level is stored encrypted, so it is decrypted and parsed first. A parse
					// failure lands in the catch below and nothing is shown.
					int grd = Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.level));
					if (itemActor.itemGrade != 'L' || grd <= 10) {
						ToastMessage msg = Pools.obtain(ToastMessage.class);
						msg.init(GameUtils.getLocale().get("error.tsOption"), 3);
						getStage().addActor(msg);
						if(GameUtils.poolArray != null)	GameUtils.poolArray.add(msg);
						return;
					}
					
					// The dialog is created once with this dialog as its parent and reused
					// afterwards. setBounds runs after show so the 380x430 window ends up centred
					// on the screen.
					if (itemOptionDialog == null) {
						WindowStyle windowStyle = new WindowStyle();
						windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
						windowStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood")));
						windowStyle.stageBackground = GameUtils.stageBackGround();
						itemOptionDialog = new ItemOptionDialog("", windowStyle, ItemInfoDialog.this);
					}
					
					itemOptionDialog.init(itemActor);
					itemOptionDialog.show(getStage(), null);
					itemOptionDialog.setBounds(Assets.WIDTH/2-190, Assets.HEIGHT/2-215, 380, 430);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		/// Option details
		optionDetail1 = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		optionDetail1.setPosition(60, 145);
		baseItem.addActor(optionDetail1);

		optionDetail2 = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		optionDetail2.setPosition(60, 110);
		baseItem.addActor(optionDetail2);

		optionDetail3 = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		optionDetail3.setPosition(60, 75);
		baseItem.addActor(optionDetail3);
		
		/// Option change buttons
		ibs = new ImageButtonStyle();
		ibs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow")));
		ibs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Refresh_Gray")));
		opChangeImg1 = new ImageButton(ibs);
		opChangeImg1.setName("op1");
		opChangeImg1.setPosition(30, 134);
		baseItem.addActor(opChangeImg1);
		
		opChangeImg2 = new ImageButton(ibs);
		opChangeImg2.setName("op2");
		opChangeImg2.setPosition(30, 99);
		baseItem.addActor(opChangeImg2);
		
		opChangeImg3 = new ImageButton(ibs);
		opChangeImg3.setName("op3");
		opChangeImg3.setPosition(30, 64);
		baseItem.addActor(opChangeImg3);
		
		// Runs when the player accepts the confirm dialog opened by itemOptionClickListener. It
		// hides that dialog, rerolls the slot saved in selectOpChangeIndex, and toasts the
		// returned text, which is empty if the reroll failed inside its try block.
		ChangeListener itemOptionChangeListener = new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					SoundManager.getInstance().playSound("coin");
					
					// The selected option slot is kept in selectOpChangeIndex
					GameUtils.commonOkDialog.hide(null);
					
					String msg = itemOptionChange(selectOpChangeIndex);
					
					ToastMessage toastMsg = Pools.obtain(ToastMessage.class);
					toastMsg.init(msg, 3);
					getStage().addActor(toastMsg);
					GameUtils.poolArray.add(toastMsg);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// First step of an option reroll. It records which slot was clicked, then builds the
		// prompt from that slot's current label text, the confirm text and the grade cost. Only
		// the confirm dialog's listener changes data.
		ChangeListener itemOptionClickListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
			
				ImageButton b = (ImageButton) actor;
				
				selectOpChangeIndex = b.getName();
				
				if(!selectOpChangeIndex.equals("")) {
					String msg = "";
					
					if(selectOpChangeIndex.equals("op1")) {
						msg = optionDetail1.getText().toString(); 
					}else if(selectOpChangeIndex.equals("op2")) {
						msg = optionDetail2.getText().toString();
					}else if(selectOpChangeIndex.equals("op3")) {
						msg = optionDetail3.getText().toString();
					}
					
					msg = msg +"\n"+ GameUtils.getLocale().get("confirm.msg20");
					
					String costNum = itemOptionChangeBuyData();
					
					GameUtils.showCommonOkDialog(getStage(), 'I',
							itemOptionChangeListener, "J", costNum, msg);
					
				}
			}
		};
		opChangeImg1.addListener(itemOptionClickListener);
		opChangeImg2.addListener(itemOptionClickListener);
		opChangeImg3.addListener(itemOptionClickListener);

		base.add(baseItem).width(450).height(400).center();
		
		base.row().padBottom(10);

		Table baseBtn = new Table();
		baseBtn.right();

		ImageTextButtonStyle itbs = new ImageTextButtonStyle();
		itbs.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		itbs.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
		itbs.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));
		if(DataManager.getInstance().getLanguage().equals("ko")) itbs.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
		else {
			itbs.font = Assets.manager.get(Assets.font_10, BitmapFont.class);
		}

		// The sale gold is decrypted and credited before the DELETE runs. The entry is removed
		// from itemData before the database call, so if the DELETE throws, the map no longer holds
		// the item while its row stays.
		ChangeListener itemSaleListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					SoundManager.getInstance().playSound("coin");
					
					DataManager.getInstance().setStone(true, Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.itemSaleGold)));
					
					StringBuffer updateQuery = new StringBuffer();
					updateQuery.append("delete from item")
							.append(" where id = '").append(itemActor.id).append("' ");

					itemData.remove(itemActor.id);

					DataManager.getInstance().updateDataInfo(updateQuery.toString());
					
					TextManager.getInstance().refreshLabelStone();
					
					// Redraws the hero detail item list for the hero's own itemType so the sold
					// item disappears from it, then closes the confirm dialog and this one.
					if (heroDetailDialog != null) {
						JsonValue hero = heroDetailDialog.heroInfo;
						heroDetailDialog.showItem(hero.name, hero.getChar("itemType"), true);
					}

					GameUtils.commonOkDialog.hide(null);
					hide(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		/// Sale
		saleBtn = new ImageTextButton(GameUtils.getLocale().get("other.sale"), itbs);
		saleBtn.getLabel().setAlignment(Align.center);
		saleBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The lock is checked here as well as in init, which already disables the sale
				// button for locked or equipped items.
				if (!itemActor.isLock) {
					try {
						GameUtils.showCommonOkDialog(getStage(), 'S',
								itemSaleListener, "S",
								EncryptUtils.getInstance().decryptAES(itemActor.itemSaleGold),
								GameUtils.getLocale().get("confirm.msg06"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		/// Reinforce
		reinforceBtn = new ImageTextButton(GameUtils.getLocale().get("other.reinforce"), itbs);
		reinforceBtn.getLabel().setAlignment(Align.center);
		// Opens the reinforce dialog while the decrypted level is at most maxLevel. A disabled
		// libGDX button fires no ChangeEvent, and init enables this button only while the level is
		// below maxLevel.
		reinforceBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					int maxLv = itemInfo.getInt("maxLevel");
					int grd = Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.level));
					if(grd <= maxLv) showItemReinforceDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		/// Synthesis / transcendence
		synthesisBtn = new ImageTextButton("", itbs);
		synthesisBtn.getLabel().setAlignment(Align.center);
		// The button's text and enabled state are set in init. Below level 10 it only toasts, with
		// the transcendence error for grade 'L' and the synthesis error otherwise. From 10 upward
		// it opens the synthesis dialog in mode 'T' for 'L' and mode 'S' for other grades. For
		// example, a 'U' item at +9 toasts and one at +10 opens with 'S'.
		synthesisBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// If the level cannot be decrypted, grd stays 0 and the click takes the toast
				// path.
				int grd = 0;
				try {
					grd = Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.level));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(grd < 10) {
					if (itemActor.itemGrade == 'L') {
						ToastMessage msg = Pools.obtain(ToastMessage.class);
						msg.init(GameUtils.getLocale().get("error.transcendence"), 3);
						getStage().addActor(msg);
						GameUtils.poolArray.add(msg);
					} else {
						ToastMessage msg = Pools.obtain(ToastMessage.class);
						msg.init(GameUtils.getLocale().get("error.synthesis"), 3);
						getStage().addActor(msg);
						GameUtils.poolArray.add(msg);
					}
				}else {
					if (itemActor.itemGrade == 'L') {
						showItemSynthesisDialog('T');	
					}else {
						showItemSynthesisDialog('S');
					}
				}
			}
		});
		
		// Non-"ko" labels get 130-pixel buttons instead of 100 to fit the other font.
		if(DataManager.getInstance().getLanguage().equals("ko")) {
			baseBtn.add(synthesisBtn).width(100).height(60).padRight(5).center();
			baseBtn.add(reinforceBtn).width(100).height(60).padRight(5).center();
			baseBtn.add(saleBtn).width(100).height(60).padRight(25).center();
		}else {
			baseBtn.add(synthesisBtn).width(130).height(60).padRight(5).center();
			baseBtn.add(reinforceBtn).width(130).height(60).padRight(5).center();
			baseBtn.add(saleBtn).width(130).height(60).padRight(25).center();
		}

		/// Bottom buttons
		base.add(baseBtn).width(450).height(80).center();
		getContentTable().add(base).width(450).height(500).center();
		
		getContentTable().row().padBottom(10);
		/// Equip / unequip
		equipBtn = new ImageTextButton("", itbs);
		equipBtn.getLabel().setAlignment(Align.center);
		// Handles both unequip and equip. After either one, the dialog hides and refreshes the
		// hero detail view for the hero who was affected.
		equipBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playSound("item_equip");

				StringBuffer updateQuery = new StringBuffer();
				JsonValue hero = DataManager.getInstance().getHeroJson(selectHeroId);
				try {
					boolean isId = true;
					String selectId = "";
					/// Unequip
					if (itemActor.isEquip) {
						updateQuery.append("update item set heroId").append("=''")
								.append(" where id = '").append(itemActor.id).append("' ");
						
						selectId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
						itemActor.setEquip("");
						
						if(heroDetailDialog != null) {
							ItemActor item1 = heroDetailDialog.item1;
							ItemActor item2 = heroDetailDialog.item2;
							
							if (itemActor.id.equals(item1.id)) {
								item1.heroDetailClear('1');								
							} else if (itemActor.id.equals(item2.id)) {
								item2.heroDetailClear('2');
							}
						}
						
						DataManager.getInstance().updateDataInfo(updateQuery.toString());
						isId = false;
					} else {
						// Equipping needs the item type to equal the hero's itemType, or an 'A'
						// item on a hero whose heroType is 'H'. If neither holds, nothing is
						// written, but the dialog still hides and refreshes.
						char heroItemType = hero.getChar("itemType");
						/// Equip only when the hero can wear this item type
						if (itemActor.itemType == heroItemType || 
									(itemActor.itemType == 'A' && hero.getChar("heroType") == 'H')) {
							// Items fall into two groups, 'A' and everything else. The hero's
							// current item in the same group is unassigned first, then this item
							// is assigned, and both statements go to updateTranDataInfo as one
							// string. Hero ids are stored encrypted through
							// GameUtils.encryptHeroId.
							if (itemActor.itemType == 'A') {
								/* Clear the hero's currently equipped 'A' item */
								updateQuery.append("update item set heroId");
								updateQuery.append("=''");
								updateQuery.append(" where heroId = '")
										.append(GameUtils.encryptHeroId.get(selectHeroId)).append("' and itemType = 'A'; ");
								
								// Mirrors the UPDATE in memory. Only the first matching item in
								// itemData is cleared, because of the break.
								for (ItemActor ait : itemData.values()) {
									if (selectHeroId.equals(GameUtils.decryptHeroId.get(ait.itemHeroId))
											&& ait.itemType == 'A' && itemActor.itemType == 'A') {
										ait.setEquip("");
										break;
									}

								}
							} else {
								/* Clear the hero's currently equipped non-'A' item */
								updateQuery.append("update item set heroId");
								updateQuery.append("=''");
								updateQuery.append(" where heroId = '")
									.append(GameUtils.encryptHeroId.get(selectHeroId)).append("' and itemType != 'A'; ");

								for (ItemActor ait : itemData.values()) {
									if (selectHeroId.equals(GameUtils.decryptHeroId.get(ait.itemHeroId))
											&& ait.itemType != 'A' && itemActor.itemType != 'A') {
										ait.setEquip("");
										break;
									}

								}
							}

							// The in-memory assignment happens before the database call. A failure
							// there is caught below, and the hide and refresh are then skipped.
							itemActor.setEquip(GameUtils.encryptHeroId.get(selectHeroId));

							/* Assign this item to the hero */
							updateQuery.append("update item set heroId='")
								.append(GameUtils.encryptHeroId.get(selectHeroId)).append("'")
								.append(" where id = '").append(itemActor.id).append("' ");

							DataManager.getInstance().updateTranDataInfo(updateQuery.toString());
						}
					}

					hide(null);
					// isId is false only on the unequip path, where the former owner in selectId
					// is refreshed instead of the selected hero.
					if(isId) {
						heroDetailRefresh('H', selectHeroId);
					}else {
						heroDetailRefresh('H', selectId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		getContentTable().add(equipBtn).width(180).height(70).center();
		
		// Added as a free actor on the content table and positioned absolutely at its top-right,
		// outside the layout cells.
		Image closeBtn = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
		closeBtn.setBounds(520, 510, 50, 50);
		closeBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide(null);
			}
		});
		getContentTable().addActor(closeBtn);
	}

	/**
	 * Fills every widget from the given item and hero. It has to run before show and again for
	 * each new item, because the listeners depend on the fields set here.
	 */
	public void init(String heroId, ItemActor itemActor) {
		super.init();
		
		selectHeroId = heroId;
		this.itemActor = itemActor;

		itemInfo = itemJson.get(this.itemActor.itemId);
		
		if (!itemPanel.getName().equals(String.valueOf(this.itemActor.itemGrade))) {
			itemPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + this.itemActor.itemGrade)));
		}
		itemPanel.setName(String.valueOf(this.itemActor.itemGrade));
		
		if (!itemImg.getName().equals(this.itemActor.itemId)) {
			itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(this.itemActor.itemId)));
		}
		itemImg.setName(this.itemActor.itemId);
		
		if (this.itemActor.isEquip) {
			equipLabel.setText("E");
		} else {
			equipLabel.setText("");
		}
		
		// Fall back to level 0 when the level can't be decrypted
		int grd = 0;
		try {
			grd = Integer.parseInt(EncryptUtils.getInstance().decryptAES(itemActor.level));
		} catch (Exception e) {
			e.printStackTrace();
		}
		itemLevel.setText("+"+grd);
		// Levels above 10 show in red. The option bonuses, the option dialog and the synthesis
		// button use the same threshold of 10.
		if(grd > 10) itemLevel.setColor(Color.RED);
		else itemLevel.setColor(Color.WHITE);
		
		synthesisBtn.setText(GameUtils.getLocaleStr("other.synthesis"));
		synthesisBtn.setDisabled(false);
		if (itemActor.itemGrade == 'N') {
			gradeColor.set(Color.WHITE);
		}else if (itemActor.itemGrade == 'M') {
			gradeColor.set(0.2f, 0.35f, 1f, 1);
		}else if (itemActor.itemGrade == 'R') {
			gradeColor.set(Color.PURPLE);
		}else if (itemActor.itemGrade == 'U') {
			gradeColor.set(Color.GOLDENROD);
		}else if (itemActor.itemGrade == 'L') {
			gradeColor.set(Color.CORAL);
			synthesisBtn.setText(GameUtils.getLocaleStr("other.transcendence"));
			// An 'L' item at +25 or higher has its transcendence button disabled.
			if(grd >= 25) synthesisBtn.setDisabled(true);
		}
		itemName.setText(GameUtils.getLocaleStr("item."+itemActor.itemId));
		itemGradeLabel.setText(GameUtils.getLocale().get("item.grade" + itemActor.itemGrade));
		itemGradeLabel.setColor(gradeColor);
		// Locale.KOREA groups thousands with commas, so a total power of 1234567 shows as
		// "1,234,567".
		itemPower.setText(String.format(Locale.KOREA,"%,d", itemActor.getTotPower()));
		// Only powerGrade values 0 to 3 set a colour. Any other value keeps the previous item's
		// colour.
		if(itemActor.powerGrade == 0) itemPower.setColor(Color.WHITE);
		if(itemActor.powerGrade == 1) itemPower.setColor(Color.CHARTREUSE);
		if(itemActor.powerGrade == 2) itemPower.setColor(Color.CYAN);
		if(itemActor.powerGrade == 3) itemPower.setColor(Color.SCARLET);
		GameUtils.Log(itemActor.powerGrade);
		
		optionDetail1.setText("");
		optionDetail2.setText("");
		optionDetail3.setText("");
		// A slot with an empty option key hides its refresh button and leaves its label blank. A
		// bonus is appended as "(+value)" only above level 10 when the slot's tsOp value is
		// non-empty. The value comes from GameUtils.itemTsOpSet, and Integer.parseInt requires
		// tsOp to be numeric.
		if (itemActor.op1.length() > 0) {
			String tsOptionStr = "";
			if(grd > 10 && itemActor.tsOp1.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op1, Integer.parseInt(itemActor.tsOp1))+")";
			}
			optionDetail1.setText(GameUtils.getLocale().format("item.option" + itemActor.op1, itemActor.op1Data + tsOptionStr));
			opChangeImg1.setVisible(true);
		}else {
			opChangeImg1.setVisible(false);
		}
		if (itemActor.op2.length() > 0) {
			String tsOptionStr = "";
			if(grd > 10 && itemActor.tsOp2.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op2, Integer.parseInt(itemActor.tsOp2))+")";
			}
			optionDetail2.setText(GameUtils.getLocale().format("item.option" + itemActor.op2, itemActor.op2Data + tsOptionStr));
			opChangeImg2.setVisible(true);
		}else {
			opChangeImg2.setVisible(false);
		}
		if (itemActor.op3.length() > 0) {
			String tsOptionStr = "";
			if(grd > 10 && itemActor.tsOp3.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op3, Integer.parseInt(itemActor.tsOp3))+")";
			}
			optionDetail3.setText(GameUtils.getLocale().format("item.option" + itemActor.op3, itemActor.op3Data + tsOptionStr));
			opChangeImg3.setVisible(true);
		}else {
			opChangeImg3.setVisible(false);
		}
		
		// The sale button ends disabled if the item is locked or equipped, and the lock button's
		// setChecked may also run its change listener.
		if (itemActor.isLock) {
			lockBtn.setChecked(true);
			saleBtn.setDisabled(true);
		} else {
			lockBtn.setChecked(false);
			saleBtn.setDisabled(false);
		}
		if(itemActor.isEquip) saleBtn.setDisabled(true);
		
		reinforceBtn.setVisible(true);
		
		// Reinforce stays enabled while the level is below maxLevel. With maxLevel 15, for
		// example, +14 is enabled and +15 is disabled.
		if(grd < itemInfo.getInt("maxLevel")) {
			reinforceBtn.setDisabled(false);
		}else {
			reinforceBtn.setDisabled(true);
		}
		
		/// Compare the hero's item slot with the selected item
		JsonValue hero = DataManager.getInstance().getHeroJson(heroId);
		char type = hero.getChar("itemType");
		// Any 'A' item enables the button without checking heroType, while the listener
		// additionally requires heroType 'H' before writing. A mismatched item that is already
		// equipped stays enabled so it can still be unequipped.
		if((itemActor.itemType == type)
				|| itemActor.itemType == 'A') {
			equipBtn.setDisabled(false);
			if (itemActor.isEquip) {
				equipBtn.setText(GameUtils.getLocale().get("equip2"));
			} else {
				equipBtn.setText(GameUtils.getLocale().get("equip1"));								
			}
		}else {
			if (itemActor.isEquip) {
				equipBtn.setDisabled(false);
				equipBtn.setText(GameUtils.getLocale().get("equip2"));
			} else {
				equipBtn.setText(GameUtils.getLocale().get("equip1"));				
				equipBtn.setDisabled(true);									
			}
		}
	}

	/**
	 * Returns the jewel cost of one option reroll as a string: 'M' costs 10, 'R' 30, 'U' 100 and
	 * 'L' 300, and any other grade falls back to 100. The string is shown in the confirm dialog
	 * and parsed to an int when the cost is charged.
	 */
	public String itemOptionChangeBuyData() {
		char grade = itemActor.itemGrade;
		String costNum = "100";
		if (grade == 'M') {
			costNum = "10";
		} else if (grade == 'R') {
			costNum = "30";
		} else if (grade == 'U') {
			costNum = "100";
		} else if (grade == 'L') {
			costNum = "300";
		}
		
		return costNum;
	}
	
	/**
	 * Rerolls one option slot, named by "op1", "op2" or "op3". Candidate keys come from the option
	 * table for the item's grade, minus the keys held by the other two slots. The slot's own
	 * current key stays eligible, so a reroll can return the same option type with a new value.
	 */
	public String itemOptionChange(String opNum) {
		Array<JsonValue> arr = new Array<JsonValue>();
		arr.clear();
		JsonValue avoidNum = DataManager.getInstance().getItemOption().get(String.valueOf(itemActor.itemGrade));
		for (JsonValue jv : avoidNum.iterator()) {
			String key = jv.name;
			
			if(opNum.equals("op1") && (itemActor.op2.equals(key) || itemActor.op3.equals(key))) continue;
			else if(opNum.equals("op2") && (itemActor.op1.equals(key) || itemActor.op3.equals(key))) continue;
			else if(opNum.equals("op3") && (itemActor.op1.equals(key) || itemActor.op2.equals(key))) continue;
			else arr.add(jv);
		}
		arr.shuffle();
		
		// If every key is excluded, arr.get(0) throws here, before the try block, so the exception
		// reaches the caller's catch and nothing is charged.
		JsonValue returnValue = arr.get(0);
		String returnKey = returnValue.name;
		String returnValueStr = returnValue.asString();
		// Each entry's value is a "min-max" range. Keys "C" and "W" draw a float formatted to one
		// decimal, so 3.27 becomes "3.3". All other keys draw an int from the inclusive range, so
		// "5-15" gives a value from 5 to 15.
		String[] rvArr = returnValueStr.split("-");
		String setUpgradeNum = "";
		if(returnKey.equals("C") || returnKey.equals("W")) {
			float ftmp = MathUtils.random(Float.parseFloat(rvArr[0]), Float.parseFloat(rvArr[1]));
			setUpgradeNum = String.format(Locale.KOREA, "%.1f", ftmp);
		}else {
			int itmp = MathUtils.random(Integer.parseInt(rvArr[0]), Integer.parseInt(rvArr[1]));
			setUpgradeNum = Integer.toString(itmp);
		}
		
		try {
			StringBuffer updateQuery = new StringBuffer();
			// The key and value are written encrypted into the opN and opNData columns, and the
			// transcendence column "ts"+opNum is emptied. The matching in-memory tsOp field is
			// also cleared below, so the new label carries no bonus.
			updateQuery.append("update item set ")
					.append(opNum).append(" = '").append(EncryptUtils.getInstance().encryptAES(returnKey)).append("', ")
					.append(opNum).append("Data ='").append(EncryptUtils.getInstance().encryptAES(setUpgradeNum)).append("', ")
					.append("ts").append(opNum).append(" = ''")
					.append(" where id ='").append(itemActor.id).append("'");
			
			DataManager.getInstance().updateDataInfo(updateQuery.toString());
			
			String costNum = itemOptionChangeBuyData();
			
			// Jewels are charged only after the UPDATE succeeds, so a failed write costs nothing.
			DataManager.getInstance().setJewel(false, Integer.parseInt(costNum));
			TextManager.getInstance().refreshLabelJewel();
			
			String changeOP = "";
			if(opNum.equals("op1")) {
				itemActor.op1 = returnKey;
				itemActor.op1Data = setUpgradeNum;
				itemActor.tsOp1 = "";
				changeOP = GameUtils.getLocale().format("item.option"+itemActor.op1, itemActor.op1Data);
				try {
					optionDetail1.setText(changeOP);
				} catch (Exception e) {
					e.printStackTrace();
					return changeOP;
				}
			}else if(opNum.equals("op2")) {
				itemActor.op2 = returnKey;
				itemActor.op2Data = setUpgradeNum;
				itemActor.tsOp2 = "";
				changeOP = GameUtils.getLocale().format("item.option"+itemActor.op2, itemActor.op2Data);
				try {
					optionDetail2.setText(changeOP);
				} catch (Exception e) {
					e.printStackTrace();
					return changeOP;
				}
			}else if(opNum.equals("op3")) {
				itemActor.op3 = returnKey;
				itemActor.op3Data = setUpgradeNum;
				itemActor.tsOp3 = "";
				changeOP = GameUtils.getLocale().format("item.option"+itemActor.op3, itemActor.op3Data);

				try {
					optionDetail3.setText(changeOP);
				} catch (Exception e) {
					e.printStackTrace();
					return changeOP;
				}
			}
			
			// The hero detail view is refreshed only when the item is equipped, that is, when its
			// encrypted hero id maps to a non-empty id.
			try {
				if (heroDetailDialog != null) {
					String hId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
					if(hId == null) return changeOP;
					if(!hId.equals("")) heroDetailDialog.refresh(hId, heroDetailDialog.selectTab, heroDetailDialog.heros, 'I');
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return changeOP;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * With gubun 'I', it also redraws the level and power shown here and the level on the item's
	 * grid actor in itemData. For a non-empty heroId, it then refreshes the hero detail view and
	 * passes that view's power text to HeroDialog.itemRefresh. It always finishes with
	 * heroBatchRefresh.
	 */
	public void heroDetailRefresh(char gubun, String heroId) {
		/// Level and power only
		if(gubun == 'I') {
			try {
				itemLevel.setText("+"+EncryptUtils.getInstance().decryptAES(itemActor.level));
				itemData.get(itemActor.id).itemLevel.setText("+"+EncryptUtils.getInstance().decryptAES(itemActor.level));
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemPower.setText(String.format(Locale.KOREA,"%,d", itemActor.getTotPower()));
		}
		if (heroDetailDialog != null) {
			
			if (!heroId.equals("")) {
				heroDetailDialog.refresh(heroId, heroDetailDialog.selectTab, heroDetailDialog.heros, 'I');
				
				if(heroDetailDialog.mapDialog != null) {
					HeroDialog heroDialog =(HeroDialog) heroDetailDialog.mapDialog.get("heroDialog");
					if (heroDialog != null) {
						heroDialog.itemRefresh(heroId, itemActor, heroDetailDialog.detailPower2.getText()+"");
					}
				}
			}
		}

		heroBatchRefresh();
	}


	/**
	 * Refreshes the hero detail view if one is present, then redraws the three option labels with
	 * their bonuses. Unlike init, it shows a bonus whenever the tsOp value is non-empty, whatever
	 * the level.
	 */
	public void tsOpRefresh(String heroId) {
		if (heroDetailDialog != null) {
			
			if (heroId != null) {
				if (!heroId.equals("")) {
					heroDetailDialog.refresh(heroId, heroDetailDialog.selectTab, heroDetailDialog.heros, 'I');
				}
			}
		}
		
		if (itemActor.op1.length() > 0) {
			String tsOptionStr = "";
			if(itemActor.tsOp1.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op1, Integer.parseInt(itemActor.tsOp1))+")";
			}
			optionDetail1.setText(GameUtils.getLocale().format("item.option"+itemActor.op1, itemActor.op1Data + tsOptionStr));
		}
		if (itemActor.op2.length() > 0) {
			String tsOptionStr = "";
			if(itemActor.tsOp2.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op2, Integer.parseInt(itemActor.tsOp2))+")";
			}
			optionDetail2.setText(GameUtils.getLocale().format("item.option"+itemActor.op2, itemActor.op2Data + tsOptionStr));
		}
		if (itemActor.op3.length() > 0) {
			String tsOptionStr = "";
			if(itemActor.tsOp3.length() > 0) {
				tsOptionStr = "(+"+GameUtils.itemTsOpSet(itemActor.op3, Integer.parseInt(itemActor.tsOp3))+")";
			}
			optionDetail3.setText(GameUtils.getLocale().format("item.option"+itemActor.op3, itemActor.op3Data + tsOptionStr));
		}
	}

	
	/**
	 * Returns quietly when mapDialog or its "heroDialog" entry is absent.
	 */
	public void heroBatchRefresh() {
		if(mapDialog == null) return;
		if(mapDialog.get("heroDialog") == null) return;
		HeroDialog heroDialog = (HeroDialog) mapDialog.get("heroDialog");
		heroDialog.refresh();
	}


	/**
	 * Builds the shared child-dialog style once. Its stage background is a 1x1 pixel at 65% black,
	 * stretched to dim the screen. The Texture copies the pixmap's data, so the pixmap can be
	 * disposed straight away while the Texture stays with the style.
	 */
	public void itemWindowStyle() {
		if (itemWindowStyle == null) {
			itemWindowStyle = new WindowStyle();
			itemWindowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(0, 0, 0, 0.65f);
			pixmap.drawPixel(0, 0);
			itemWindowStyle.stageBackground = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
			pixmap.dispose();
		}
	}

	/**
	 * setVisible(false) hides this dialog but leaves it on the stage, so the child dialog can
	 * return to it. The 910x550 child is centred by offsetting it half its size from the screen
	 * centre.
	 */
	public void showItemSynthesisDialog(char gubun) {
		itemWindowStyle();
		if (itemSynthesisDialog == null) itemSynthesisDialog = new ItemSynthesisDialog("", itemWindowStyle, this);

		setVisible(false);
		itemSynthesisDialog.init(itemActor, itemData, gubun);
		itemSynthesisDialog.show(getStage(), null);
		itemSynthesisDialog.setBounds(Assets.WIDTH / 2 - 455, Assets.HEIGHT / 2 - 275, 910, 550);
	}
	
	/**
	 * Same pattern as synthesis, with a centred 600x600 window. The item's table entry is passed
	 * along because the reinforce dialog gets itemInfo with the item.
	 */
	public void showItemReinforceDialog() {
		itemWindowStyle();
		if (itemReinforceDialog == null) itemReinforceDialog = new ItemReinforceDialog("", itemWindowStyle, this);
		
	
		setVisible(false);
		itemReinforceDialog.init(itemActor, itemInfo);
		itemReinforceDialog.show(getStage(), null);
		itemReinforceDialog.setBounds(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 - 300, 600, 600);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	/**
	 * Frees every pooled actor in the global GameUtils.poolArray, not only the toasts created
	 * here, and removes each one from the stage before the dialog closes. Iterating from the end
	 * keeps removeIndex from shifting entries that have not been visited yet. Every entry must
	 * implement ActorPool.
	 */
	@Override
	public void hide(Action action) {
		if (GameUtils.poolArray != null) {
			for (int i = GameUtils.poolArray.size; --i >= 0;) {
				ActorPool poolActor = (ActorPool) GameUtils.poolArray.get(i);
				Pools.free(poolActor);
				if(poolActor instanceof Actor) {
					((Actor) poolActor).remove();
				}
				GameUtils.poolArray.removeIndex(i);
			}
		}
		super.hide(action);
	}
}

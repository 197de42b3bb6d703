/*
 * Builds a roster window with four scrollable tabs of character cards, for types H, B and T, P,
 * and M. Each card offers a level-up or purchase button, a deck checkbox and links to detail
 * screens. onBuild creates the cards from a stored query, and later lookups find card parts by
 * name: a prefix such as tbl_, btn_, level_ or attackTxt_ plus the id, or the id plus _checkbox.
 * Checking a card's box places the character in the shared slot panels and writes the slot into
 * the current deck's column, either at the first fitting free slot or, after showForSlot, at the
 * chosen slot. onRefresh recomputes which price buttons are enabled from current gold and jewels.
 * hide returns every pooled effect to its pool before closing.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.ItemSlotActor;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import game.audio.Completable;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SkillEffectPanel;
import game.audio.SoundManager;
import game.audio.HudLabels;
import game.db.QueryException;
import game.db.QueryResult;
import game.hero.skill.Hero;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

public class HeroDialog extends BaseDialog {
	/**
	 * Value labels of the M-tab stats row. They stay null until getStatsTable runs, which is why
	 * refreshStat checks each one before writing.
	 */
	public Label attackValue;
	public Label critChanceValue;
	public Label critPowerValue;
	/**
	 * Created on first need in levelUp and reused by every later prestige prompt.
	 */
	public HeroLevelDialog levelDialog;
	public HeroInfoDialog infoDialog;
	public ScrollPane heroScroll;
	private ScrollPane towerScroll;
	private ScrollPane petScroll;
	private ScrollPane magicScroll;
	Table heroTable;
	Table towerTable;
	Table petTable;
	Table magicTable;
	private Image pointerImage;
	/**
	 * Slot index, as text, chosen through showForSlot. While it is empty, a checked card goes to
	 * the first fitting free slot; while it is set, the card goes to that slot only. hide resets
	 * it to empty.
	 */
	private String selectedId = "";
	private Drawable panelBackground = null;
	private ScrollPane.ScrollPaneStyle scrollStyle = null;
	private CheckBox.CheckBoxStyle checkStyle = null;
	private Color barColor = null;
	ImageButton.ImageButtonStyle cardButtonStyle = null;
	ProgressBar.ProgressBarStyle progressStyle = null;
	private DataNode heroData = null;
	private DataNode itemData = null;
	/**
	 * Shared codec: stored level, prestige, grade, reinforce, isCall and item fields are decrypted
	 * through it before parsing, and new levels are encrypted before they are written.
	 */
	private CryptoHelper valueCodec = null;
	/**
	 * Level per character id as last shown on its card. createHeroCard fills it, and levelUp and
	 * purchases update it. onRefresh and the card button unbox it without a null check, so every
	 * entry in cardButtons needs an entry here.
	 */
	private HashMap<String, Integer> levelByHero = new HashMap<String, Integer>();
	/**
	 * The x10 button of each card, keyed by id; onRefresh only changes one while it is visible.
	 */
	private HashMap<String, ImageButton> upgradeButtons = new HashMap<String, ImageButton>();
	/**
	 * Comma-prefixed id lists, for example ",h1,h2", joined and passed on by openSelection for
	 * browsing between characters. onBuild and refreshHeroCard append to them, and sortBy and
	 * openSelection rebuild them.
	 */
	String heroIds = "";
	String towerIds = "";
	String petIds = "";
	/**
	 * Values shown in the M-tab stats row. createHeroCard overwrites them for each M card it
	 * builds, so the last M card built decides what is shown.
	 */
	public int attackPercent = 0;
	public float criticalChance = 0;
	public int criticalPower = 0;
	Table statsTable = null;
	ImageButton listButton = null;
	Table sortMenu = null;
	/**
	 * Scratch maps for sortBy: the sort value per data node, and the card table per id. Both are
	 * cleared at the start of every sort.
	 */
	HashMap<DataNode, Long> sortKeys = null;
	HashMap<String, Actor> heroActors = null;
	/**
	 * Main price button of every card, in build order. Each one is named btn_ plus the id, which
	 * onRefresh, the deck listener and openSelection strip off to recover the id.
	 */
	private ObjectList<ImageButton> cardButtons = new ObjectList<ImageButton>();
	private DialogRegistry<String, BaseDialog> dialogs;
	private ObjectList<SkillEffectPanel> slots;
	ButtonGroup<ImageButton> checkGroup;
	/**
	 * Character widgets per id, shared with the caller. getHeroWidget fills it so each id maps to
	 * one widget object.
	 */
	private HashMap<String, Hero> heroWidgets;
	ImageTextButton heroTabButton;
	ImageTextButton towerTabButton;
	ImageTextButton petTabButton;
	ImageTextButton magicTabButton;

	/**
	 * Sets up the title, close button, shared styles and the four tab buttons; the cards and panes
	 * are built later in onBuild. The item data, character data and codec are fetched once here
	 * and kept for the dialog's lifetime.
	 */
	public HeroDialog(String title, Window.WindowStyle windowStyle, DialogRegistry<String, BaseDialog> dialogList,
			ObjectList<SkillEffectPanel> slotList, HashMap<String, Hero> heroList,
			ButtonGroup<ImageButton> checkButtons) {
		super(title, windowStyle);
		this.dialogs = dialogList;
		this.slots = slotList;
		this.checkGroup = checkButtons;

		getTitleLabel().setWidth(600);
		getTitleLabel().setAlignment(Align.center);
		getTitleLabel().setPosition(200, 602);
		addActor(getTitleLabel());
		setModal(false);
		setMovable(false);
		setResizable(false);

		Actor exitBtn = new Image(UiHelper
				.getAtlas("icon").findRegion("icon_close1"));
		exitBtn.setName("exitBtn");
		exitBtn.setBounds(750, 605, 50, 50);

		// Closing unchecks whichever button is currently checked in the shared group, if any, then
		// goes through this class's hide. That hide also clears the selected slot and frees pooled
		// effects.
		exitBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playPopup();
				Button button = checkGroup.getChecked();

				if (button != null) {
					if (button.isChecked()) {
						button.setChecked(false);
					}
				}

				hide(null);
			}
		});

		addActor(exitBtn);
		heroWidgets = heroList;
		// The styles built below are shared by every card, so changing one of them changes all
		// cards at once.
		panelBackground = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui")
				.findRegion("Contents_board2")));
		scrollStyle = new ScrollPane.ScrollPaneStyle();

		cardButtonStyle = new ImageButton.ImageButtonStyle();
		cardButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui")
				.findRegion("textBtn")));
		cardButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui")
				.findRegion("textBtn_down")));
		cardButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

		checkStyle = new CheckBox.CheckBoxStyle();
		checkStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon")
				.findRegion("Check_box")));
		checkStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon")
				.findRegion("Check_box_down")));
		checkStyle.checked = checkStyle.down;
		checkStyle.font = AssetLoader.font;
		barColor = new Color();
		// A half-transparent blue used as the fill drawn before the knob of progress bars, with a
		// minimum height of 28.
		barColor.set(0.2f, 0.45f, 0.85f, 0.5f);
		progressStyle = new ProgressBar.ProgressBarStyle();
		progressStyle.knobBefore = UiHelper.colorDrawable(130, 28, barColor);
		progressStyle.knobBefore.setMinHeight(28);
		progressStyle.knobBefore.setMinWidth(0);
		itemData = SaveData.getInstance().getItemData();
		heroData = SaveData.getInstance().getHeroData();
		valueCodec = CryptoHelper.getInstance();
		ImageTextButton.ImageTextButtonStyle groupStyle = new ImageTextButton.ImageTextButtonStyle();
		groupStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("gui").findRegion("TITLE_tab1")));
		groupStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("gui").findRegion("TITLE_tab2")));
		groupStyle.down = groupStyle.checked;
		groupStyle.font = AssetLoader.font;
		heroTabButton = new ImageTextButton(UiHelper.getTexts().get("other.hero"), groupStyle);
		towerTabButton = new ImageTextButton(UiHelper.getTexts().get("other.tower"), groupStyle);
		petTabButton = new ImageTextButton(UiHelper.getTexts().get("other.pet"), groupStyle);
		magicTabButton = new ImageTextButton(UiHelper.getTexts().get("other.magic"), groupStyle);
	}

	/**
	 * Returns the cached widget for an id, or creates one. A new widget loads its idle animation
	 * unless the id starts with magicScroll, and is stored in the shared map so later calls for
	 * the same id return the same object. Ids starting with tesla get fixed offsets: tesla0 at
	 * (-20, -70), tesla3 at (-10, -70), and the others only y -25.
	 */
	private Hero getHeroWidget(int slotIndex, String heroId) {
		if (heroWidgets.get(heroId) != null) {
			return heroWidgets.get(heroId);
		}
		Hero hero = new Hero();
		hero.setName(heroId);

		if (!heroId.startsWith("magicScroll")) {
			hero.loadIdleAnimation(0, 0, heroId);
		}

		if (heroId.startsWith("tesla")) {
			if (heroId.equals("tesla0")) {
				hero.setPosition(-20, -70);
			} else if (heroId.equals("tesla3")) {
				hero.setPosition(-10, -70);
			} else {
				hero.setY(-25);
			}
		}
		heroWidgets.put(heroId, hero);
		return hero;
	}

	/**
	 * Slot rules per character type. An H with attackType B fits slots up to 4, and one with A
	 * fits 5 or 6. A T starting with tesla fits only 9, magic1 only 10, magic2 only 11, and any
	 * other T fits 7 or 8. A P fits only 12, and every other type, including B and M, fits
	 * nothing. Example: a T named magic2 returns false at slot 8 and true at 11.
	 */
	private boolean canEquip(int slotIndex, char heroType, DataNode heroNode) {
		if (heroType == 'H') {
			if (heroNode.getChar("attackType") == 'B' && slotIndex <= 4) {
				return true;
			}
			return heroNode.getChar("attackType") == 'A' && slotIndex > 4 && slotIndex < 7;
		}
		if (heroType == 'T') {
			if (heroNode.name.startsWith("tesla")) {
				return slotIndex == 9;
			}
			if (heroNode.name.equals("magic1")) {
				return slotIndex == 10;
			}
			if (heroNode.name.equals("magic2")) {
				return slotIndex == 11;
			}
			return slotIndex > 6 && slotIndex < 9;
		}
		if (heroType == 'P') {
			return slotIndex == 12;
		}
		return false;
	}

	/**
	 * Writes the slot name, or an empty string when updateSlot is false, into the column named by
	 * the current deck field, for the character's stored id. The same character can therefore sit
	 * in different slots in each deck. A failure is printed and shown as a pooled banner, which is
	 * added to activeEffects so hide can free it.
	 */
	private void saveHeroField(String heroId, String slotName, boolean updateSlot) {
		try {
			String value = updateSlot ? slotName : "";
			SaveData.getInstance().updateHeroField(SaveData.getInstance().getDeckField(), value, UiHelper.idByHero.get(heroId));
		} catch (Exception e) {
			e.printStackTrace();

			MessageBanner alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.error01"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		}
	}

	@Override
	public void onBuild() {
		super.onBuild();
		UiHelper.log("heroDialog init");

		Table backTable = new Table();
		backTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("gui").findRegion("UI_board_large"))));
		heroTable = new Table();
		heroTable.top();
		heroScroll = new ScrollPane(heroTable, scrollStyle);
		towerTable = new Table();
		towerTable.top();
		towerScroll = new ScrollPane(towerTable, scrollStyle);
		petTable = new Table();
		petTable.top();
		petScroll = new ScrollPane(petTable, scrollStyle);
		magicTable = new Table();
		magicTable.top();
		magicScroll = new ScrollPane(magicTable, scrollStyle);

		// The stats row is always the first row of the M tab; sortBy adds the same table back
		// after clearing.
		magicTable.add(getStatsTable()).width(540).height(40).padBottom(2).row();

		try {
			QueryResult qr = SaveData.getInstance().queryHeroes(null, null, " order by sortData desc");
			String heroId, type;

			// Routes each row by type. H, B or T, and P cards are added only when the decrypted
			// isCall equals Y. M cards are added whatever isCall holds, so an unbought M still
			// shows, with a buy price. Rows of other types, or with another isCall value, get no
			// card.
			while (qr.next()) {
				heroId = UiHelper.heroById.get(qr.getString("id"));

				type = CryptoHelper.getInstance().decrypt(qr.getString("isCall"));
				char heroType = heroData.getChild(heroId).getChar("heroType");
				if (heroType == 'H' && type.equals("Y")) {
					heroIds = heroIds + "," + heroId;
					heroTable.add(createHeroCard(qr, heroId, heroScroll, type)).width(565)
							.height(130).padBottom(2).row();
				} else if ((heroType == 'B' || heroType == 'T') && type.equals("Y")) {
					towerIds = towerIds + "," + heroId;
					towerTable.add(createHeroCard(qr, heroId, towerScroll, type)).width(565)
							.height(130).padBottom(2).row();
				} else if ((heroType == 'P') & type.equals("Y")) {
					petIds = petIds + "," + heroId;
					petTable.add(createHeroCard(qr, heroId, petScroll, type)).width(565)
							.height(130).padBottom(2).row();
				} else if (heroType == 'M') {
					magicTable.add(createHeroCard(qr, heroId, magicScroll, type)).width(565)
							.height(130).padBottom(2).row();
				}
			}
			// Fills the three stats labels after every M card has set attackPercent,
			// criticalChance and criticalPower.
			refreshStat(1);
			refreshStat(2);
			refreshStat(3);

			// All four panes share one set of bounds; the tab listener decides which one is
			// visible.
			heroScroll.setBounds(15, 35, 570, 505);
			towerScroll.setBounds(15, 35, 570, 505);
			petScroll.setBounds(15, 35, 570, 505);
			magicScroll.setBounds(15, 35, 570, 505);

			backTable.addActor(heroScroll);
			backTable.addActor(towerScroll);
			backTable.addActor(petScroll);
			backTable.addActor(magicScroll);

			towerScroll.setVisible(false);
			petScroll.setVisible(false);
			magicScroll.setVisible(false);

			// A minimum and maximum check count of one keeps exactly one tab checked at all times.
			final ButtonGroup<ImageTextButton> requestGroup = new ButtonGroup<ImageTextButton>();
			requestGroup.setMinCheckCount(1);
			requestGroup.setMaxCheckCount(1);
			requestGroup.add(heroTabButton);
			requestGroup.add(towerTabButton);
			requestGroup.add(petTabButton);
			requestGroup.add(magicTabButton);

			// A ButtonGroup also fires a change on the tab being unchecked, so the listener
			// returns early for that one and acts only for the newly checked tab. Each pane's
			// visibility then follows its own tab, and onRefresh re-evaluates the buttons for the
			// new tab.
			ChangeListener a = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					ImageTextButton tabToandle = (ImageTextButton) actor;
					if (!tabToandle.isChecked()) {
						return;
					}
					SoundManager.getInstance().playClick();
					heroScroll.setVisible(heroTabButton.isChecked());
					towerScroll.setVisible(towerTabButton.isChecked());
					petScroll.setVisible(petTabButton.isChecked());
					magicScroll.setVisible(magicTabButton.isChecked());

					if (tabToandle.isChecked()) {
						onRefresh();
					}
					// With no rows in the pet table, a help label named petHelp is laid over the
					// empty area.
					if ((petTabButton.isChecked()) && (petTable.getRows() == 0)) {
						Label help = new Label(UiHelper.text("label.t040"),
								UiHelper.helpStyle());
						help.setName("petHelp");
						help.setBounds(5, 440, 560, 40);
						help.setAlignment(Align.center);
						petTable.addActor(help);
					}
				}
			};
			heroTabButton.addListener(a);
			towerTabButton.addListener(a);
			petTabButton.addListener(a);
			magicTabButton.addListener(a);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Deck buttons take the left 200 pixels; the board with the panes sits to their right.
		Actor deckTable = createDeckButtons();
		deckTable.setBounds(0, 0, 200, 655);
		getContentTable().addActor(deckTable);
		backTable.setBounds(200, -5, 600, 659);
		getContentTable().addActor(backTable);
		heroTabButton.setPosition(228, 540);
		towerTabButton.setPosition(350, 540);
		petTabButton.setPosition(472, 540);
		magicTabButton.setPosition(594, 540);
		getContentTable().addActor(heroTabButton);
		getContentTable().addActor(towerTabButton);
		getContentTable().addActor(petTabButton);
		getContentTable().addActor(magicTabButton);
		ImageButton.ImageButtonStyle listbuttonStyle = new ImageButton.ImageButtonStyle();
		listbuttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("icon").findRegion("Simple_ICON_List_Yellow")));
		listbuttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("icon").findRegion("Simple_ICON_List_Gray")));
		listbuttonStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("icon").findRegion("Simple_ICON_List_Gray")));

		// The list button opens and closes the sort menu; hide and a sort choice uncheck it again.
		listButton = new ImageButton(listbuttonStyle);
		listButton.setPosition(730, 542);
		getContentTable().addActor(listButton);

		listButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundManager.getInstance().playClick();
				toggleSortMenu();
			}
		});
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		long gold = Long.parseLong(SaveData.getInstance().getGold(false));
		long jewel = Long.parseLong(SaveData.getInstance().getJewel(false));
		try {
			for (int j = 0; j < cardButtons.size; j++) {
				ImageButton bt = cardButtons.get(j);
				String heroId = bt.getName().replace("btn_", "");

				DataNode heroDataNode = heroData.getChild(heroId);
				char heroType = heroDataNode.getChar("heroType");
				if (((!heroTabButton.isChecked()) || (heroType == 'H'))
						&& ((!towerTabButton.isChecked()) || ((heroType != 'H') && (heroType != 'P')))) {
					if (((petTabButton.isChecked()) && (heroType != 'P')) || (
							(magicTabButton.isChecked()) && (heroType != 'M'))) {
						continue;
					}
					ImageButton levelUpBt = upgradeButtons.get(heroId);
					int level = ((Integer) levelByHero.get(heroId)).intValue();
					// From level 3000 on, both buttons are disabled, matching the MAX state of the
					// card.
					if (level < 3000) {
						// binarySearch needs prestigeLevels sorted ascending. A non-M card
						// standing exactly on a prestige level keeps its button enabled whatever
						// the gold, because that press opens the prestige dialog in levelUp
						// instead of spending gold.
						if ((heroType != 'M') && (Arrays.binarySearch(UiHelper.prestigeLevels,
								level) > -1)) {
							bt.setDisabled(false);
						} else if ((heroType == 'M') && (level <= 0)) {
							if (heroDataNode.getInt("buy") > jewel) {
								bt.setDisabled(true);
							} else {
								bt.setDisabled(false);
							}
						} else {
							// Otherwise, the level-table row for the current level gives the
							// single-step price, gold, and the ten-step price, nextGold. Example:
							// with 5,000 gold owned, gold 3,000 and nextGold 40,000, the main
							// button is enabled and a visible x10 button is disabled.
							DataNode lvDara = SaveData.getInstance().getLevelTable().getAt(level);
							if (lvDara.getInt("gold") > gold) {
								bt.setDisabled(true);
								if ((levelUpBt != null) &&
										(levelUpBt.isVisible())) {
									levelUpBt.setDisabled(true);
								}
							} else {
								bt.setDisabled(false);
								if (lvDara.getInt("nextGold") > gold) {
									if ((levelUpBt != null) &&
											(levelUpBt.isVisible())) {
										levelUpBt.setDisabled(true);
									}
								} else if ((levelUpBt != null) &&
										(levelUpBt.isVisible())) {
									levelUpBt.setDisabled(false);
								}
							}
						}
					} else {
						if (!bt.isDisabled()) {
							bt.setDisabled(true);
						}
						if ((levelUpBt != null) && (levelUpBt.isVisible())) {
							levelUpBt.setDisabled(true);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the pooled error banner for the slot's group: slot 0, slots 1 to 4, slots 5 and 6, 12
	 * and above, or any other index, which covers 7 to 11.
	 */
	public void showSlotError(int slotIndex) {
		MessageBanner alert;
		if (slotIndex == 0) {
			alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.heroPostion"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		} else if ((slotIndex >= 1) && (slotIndex <= 4)) {
			alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.heroB1"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		} else if ((slotIndex >= 5) && (slotIndex <= 6)) {
			alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.heroA1"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		} else if (slotIndex >= 12) {
			alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.heroD1"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		} else {
			alert = (MessageBanner) Pools.obtain(MessageBanner.class);

			alert.showQuick(UiHelper.getTexts().get("error.heroC1"));
			getStage().addActor(alert);
			UiHelper.activeEffects.add(alert);
		}
	}

	/**
	 * Handles one main-button press (attackCount 1) or one x10 press (attackCount 10). It reads
	 * the stored level and prestige, then does one of three things: opens the prestige dialog,
	 * rejects the press for lack of gold, or writes the new level and updates the card labels
	 * before playing an effect and calling onRefresh. bt is the pressed button, which on an x10
	 * press is not the main card button; slot is extra power added to the shown value.
	 */
	public void levelUp(int attackCount, final ImageButton bt, final String id, final Label levelText, final Label goldText, final Label attackText,
			final Label levelUpText, final Image levelUpImage, final DataNode heroData, int slot) {

		try {
			QueryResult qr = SaveData.getInstance().queryHeroDetail(UiHelper.idByHero.get(id));
			if (qr.next()) {
				int level = Integer.parseInt(valueCodec.decrypt(qr.getString("level")));
				int prestige = Integer.parseInt(valueCodec.decrypt(qr.getString("prestige")));
				// prestige indexes prestigeLevels to give the level cap for the current prestige.
				// M always uses the last entry instead.
				int prestigeLv = UiHelper.prestigeLevels[prestige];
				char heroType = this.heroData.getChild(id).getChar("heroType");
				if (heroType == 'M') {
					prestigeLv = UiHelper.prestigeLevels[(UiHelper.prestigeLevels.length - 1)];
				}
				// A non-M character already at its cap, but below 3000, opens HeroLevelDialog
				// instead of levelling. The dialog is given the main card button, which is looked
				// up by its btn_ name when the press came from the x10 button.
				if ((level >= prestigeLv) && (level < 3000) && (heroType != 'M')) {
					if (levelDialog == null) {
						Window.WindowStyle style = new Window.WindowStyle();
						style.titleFont = ((BitmapFont) AssetLoader.manager.get(AssetLoader.titleFontPath, BitmapFont.class));
						style.background = new TextureRegionDrawable(new TextureRegion(UiHelper
								.getAtlas("gui").findRegion("UI_board1")));
						style.stageBackground = UiHelper.dimBackground();
						levelDialog = new HeroLevelDialog("", style, dialogs, this);
					}
					ImageButton btn;
					if (attackCount == 1) {
						btn = bt;
					} else {
						btn = (ImageButton) findActor("btn_" + id);
					}
					levelDialog.configure(id, prestige, heroData.getChar("heroType"), btn);
					levelDialog.show(getStage(), null);
					levelDialog.setBounds(AssetLoader.screenWidth / 2 - 500 / 2, AssetLoader.screenHeight / 2 -
							600 / 2, 500, 600);
					return;
				}
				int attackGold;
				int newLevel;

				// attackGold marks a press from x10. Ten levels are granted only when they fit
				// under the cap; otherwise it falls back to one. Example with cap 100: level 90
				// goes to 100 at the nextGold price, and level 95 goes to 96 at the gold price.
				if (attackCount >= 10) {
					attackGold = 1;

					if ((attackCount >= 10) && (level + 10 <= prestigeLv)) {
						attackCount = 10;
						newLevel = level + 10;
					} else {
						attackCount = 1;
						newLevel = level + 1;
					}
				} else {
					attackGold = 0;
					attackCount = 1;
					newLevel = level + 1;
				}
				// Adds power from up to two equipped items, each decrypted and valued by
				// computeHeroPower. An item above level 10 also adds its transcendence value when
				// that value is not empty.
				int slotPower = 0;
				String firstSlot = qr.getString("itemId");
				String type1;
				if (firstSlot != null) {
					int powerGrade1 = Integer.parseInt(valueCodec.decrypt(qr.getString("powerGrade")));
					int level1 = Integer.parseInt(valueCodec.decrypt(qr.getString("itemLevel")));
					slotPower += SaveData.getInstance().computeHeroPower(valueCodec.decrypt(firstSlot), level1, powerGrade1);
					if (level1 > 10) {
						type1 = valueCodec.decrypt(qr.getString("transcendencePower"));
						if ((type1 != null) && (!type1.equals(""))) {
							slotPower += Integer.parseInt(type1);
						}
					}
				}
				String secondSlot = qr.getString("itemId2");
				String weaponPower;
				if (secondSlot != null) {
					int powerGrade2 = Integer.parseInt(valueCodec.decrypt(qr.getString("powerGrade2")));
					int level2 = Integer.parseInt(valueCodec.decrypt(qr.getString("itemLevel2")));
					slotPower += SaveData.getInstance().computeHeroPower(valueCodec.decrypt(secondSlot), level2, powerGrade2);
					if (level2 > 10) {
						weaponPower = valueCodec.decrypt(qr.getString("transcendencePower2"));
						if ((weaponPower != null) && (!weaponPower.equals(""))) {
							slotPower += Integer.parseInt(weaponPower);
						}
					}
				}
				if ((attackGold != 0) && (newLevel >= prestigeLv)) {
					newLevel = prestigeLv;
				}
				// The price comes from the row of the level before the change. That row's nextGold
				// is also what later decides whether the x10 button appears.
				DataNode lvDara = SaveData.getInstance().getLevelTable().getAt(level);
				long goldAmount = Long.parseLong(SaveData.getInstance().getGold(false));
				long totalGold = attackCount >= 10 ? lvDara.getInt("nextGold") : lvDara.getInt("gold");
				if (totalGold > goldAmount) {
					MessageBanner alert = (MessageBanner) Pools.obtain(MessageBanner.class);

					alert.showQuick(UiHelper.getTexts().get("error.gold"));
					getStage().addActor(alert);
					UiHelper.activeEffects.add(alert);
					return;
				}
				// Passes the price to addGold and refreshes the HUD gold. It then saves the
				// encrypted new level and adds quest progress equal to the levels granted, 1 or
				// 10.
				SaveData.getInstance().addGold(false, totalGold);
				HudLabels.getInstance().refreshGold();
				SaveData.getInstance().updateHeroField("level", valueCodec.encrypt(Integer.toString(newLevel)),
						UiHelper.idByHero.get(id));
				QuestState.getInstance().addProgress('U', attackCount);
				levelByHero.put(id, Integer.valueOf(newLevel));
				DataNode lvDara2 = SaveData.getInstance().getLevelTable().getAt(newLevel);
				int power;
				// The level-power column depends on type: totPower2 for B, T and P, totPower3 for
				// M, and totPower for the rest. The shown power is item power plus base power plus
				// that column plus slot.
				if ((heroType == 'B') || (heroType == 'T') || (heroType == 'P')) {
					power = lvDara2.getInt("totPower2");
				} else if (heroType == 'M') {
					power = lvDara2.getInt("totPower3");
				} else {
					power = lvDara2.getInt("totPower");
				}
				slotPower += heroData.getInt("power") + power + slot;
				levelText.setText("Lv " + newLevel);
				goldText.setText(String.format(Locale.KOREA, "%,d", new Object[] { Integer.valueOf(lvDara2.getInt("gold")) }));
				attackText.setText(String.format(Locale.KOREA, "%,d", new Object[] { Integer.valueOf(slotPower) }));
				// At 3000 the card shows MAX and a crown, and its main button stops taking
				// touches. After an x10 press the main button is found by its btn_ name, since bt
				// is then the x10 button.
				if (newLevel >= 3000) {
					levelUpImage.setVisible(false);
					levelUpText.setText("");
					goldText.setText("MAX");
					Actor crown;
					if ((attackGold == 0) && (attackCount == 1)) {
						bt.setTouchable(Touchable.disabled);
						crown = new Image(UiHelper.getAtlas("icon")
								.findRegion("crown"));

						crown.setPosition(7, 27);
						bt.addActor(crown);
					} else {
						ImageButton btn = (ImageButton) findActor("btn_" + id);
						if (btn != null) {
							btn.setTouchable(Touchable.disabled);
							crown = new Image(UiHelper
									.getAtlas("icon").findRegion("crown"));

							crown.setPosition(7, 27);
							btn.addActor(crown);
						}
					}
				} else {
					// Reaching the cap turns the main button into a prestige prompt with no price
					// or coin icon.
					if ((newLevel >= prestigeLv) && (heroType != 'M')) {
						levelUpText.setText(UiHelper.text("other.prestige"));
						levelUpText.setY(45);
						goldText.setText("");
						levelUpImage.setVisible(false);
					}
					// After a single step that leaves the level at least ten below the cap, the
					// x10 button is shown, provided the gold read before spending covered
					// nextGold. A delayed action hides it again after 7 seconds. Example with cap
					// 100: new level 90 shows it, new level 91 does not.
					if ((attackGold == 0) && (attackCount == 1) &&
							(newLevel <= prestigeLv - 10)) {
						ImageButton btn = upgradeButtons.get(id);
						if ((btn != null) && (!btn.isVisible()) &&
								(goldAmount >= lvDara.getInt("nextGold"))) {
							btn.setVisible(true);
							final ImageButton finalBt = btn;
							btn.addAction(Actions.delay(7.0F, Actions.run(new Runnable() {
								public void run() {
									finalBt.setVisible(false);
								}
							})));
						}
					}
				}
			}
			// The effect is added to the card table in whichever pane is visible, and tracked in
			// activeEffects so hide returns it to the pool.
			SoundManager.getInstance().play("click1");
			Table parent;
			if (heroScroll.isVisible()) {
				LevelUpEffect effect = (LevelUpEffect) Pools.obtain(LevelUpEffect.class);

				effect.start(42, 12, '1');
				parent = (Table) heroScroll.findActor("tbl_" + id);
				parent.addActor(effect);
				if (UiHelper.activeEffects != null) {
					UiHelper.activeEffects.add(effect);
				}
			} else if (towerScroll.isVisible()) {
				LevelUpEffect effect = (LevelUpEffect) Pools.obtain(LevelUpEffect.class);

				effect.start(42, 12, '1');
				parent = (Table) towerScroll.findActor("tbl_" + id);
				parent.addActor(effect);
				if (UiHelper.activeEffects != null) {
					UiHelper.activeEffects.add(effect);
				}
			} else if (petScroll.isVisible()) {
				LevelUpEffect effect = (LevelUpEffect) Pools.obtain(LevelUpEffect.class);

				effect.start(42, 12, '1');
				parent = (Table) petScroll.findActor("tbl_" + id);
				parent.addActor(effect);
				if (UiHelper.activeEffects != null) {
					UiHelper.activeEffects.add(effect);
				}
			} else if (magicScroll.isVisible()) {
				LevelUpEffect effect = (LevelUpEffect) Pools.obtain(LevelUpEffect.class);

				effect.start(42, 12, '1');
				parent = (Table) magicScroll.findActor("tbl_" + id);
				parent.addActor(effect);
				if (UiHelper.activeEffects != null) {
					UiHelper.activeEffects.add(effect);
				}
			}
			onRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes a card after changes made elsewhere, or adds it when it is missing. Ids starting
	 * with magicScroll are skipped. An existing card gets its stars redrawn from the decrypted
	 * grade and its reinforce label reset. A missing card is built with an empty type and goes to
	 * the hero table for H, the pet table for P, and otherwise the tower table.
	 */
	public void refreshHeroCard(String heroId) {
		if (heroId.startsWith("magicScroll")) {
			return;
		}
		try {
			QueryResult qr = SaveData.getInstance().queryHeroDetail(UiHelper.idByHero.get(heroId));
			if (qr.next()) {
				Table heroTbl = (Table) findActor("tbl_" + heroId);
				if (heroTbl != null) {
					Table starTable = (Table) heroTbl.findActor("starTbl_" + heroId);
					Label attackTxt = (Label) heroTbl.findActor("attackTxt_" + heroId);
					Label reinforceTxt = (Label) heroTbl.findActor("reinforceTxt_" + heroId);
					int heroGrade = Integer.parseInt(CryptoHelper.getInstance().decrypt(qr.getString("grade")));
					int reinforce = Integer.parseInt(CryptoHelper.getInstance().decrypt(qr.getString("reinforce")));

					starTable.clear();
					UiHelper.addStars(starTable, heroGrade);
					reinforceTxt.setText("+" + reinforce);
				} else {
					char heroType = heroData.getChild(heroId).getChar("heroType");
					if (heroType == 'H') {
						heroIds = heroIds + "," + heroId;
						heroTable.add(createHeroCard(qr, heroId, heroScroll, "")).width(565)
								.height(130).padBottom(2).row();
					} else if (heroType == 'P') {
						petIds = petIds + "," + heroId;
						petTable.add(createHeroCard(qr, heroId, petScroll, "")).width(565)
								.height(130).padBottom(2).row();
					} else {
						towerIds = towerIds + "," + heroId;
						towerTable.add(createHeroCard(qr, heroId, towerScroll, "")).width(565)
								.height(130).padBottom(2).row();
					}
				}
			}
		} catch (Exception e) {
			// Any failure hides the dialog and sets the registry entry heroDialog to null.
			e.printStackTrace();
			hide(null);
			dialogs.put("heroDialog", null);
		}
	}

	/**
	 * Writes new power text into the card. For an H card whose slotA.grade is not A, it also
	 * replaces the item frame and icon, or clears both when there is no item name or hasExtra is
	 * false. The icon's click handler ignores clicks while its drawable is null.
	 */
	public void updateItemPanel(String heroId, ItemSlotActor slotA, String heroAttack) {
		Table heroTbl = (Table) findActor("tbl_" + heroId);
		if (heroTbl != null) {
			Label attackTxt = (Label) heroTbl.findActor("attackTxt_" + heroId);
			if (attackTxt != null) {
				attackTxt.setText(heroAttack);
			}
			char heroType = heroData.getChild(heroId).getChar("heroType");
			if ((heroType == 'H') && (slotA.grade != 'A')) {
				Image shortName = (Image) heroTbl.findActor("itemPanel_" + heroId);
				Image longName = (Image) heroTbl.findActor("itemImg_" + heroId);
				String itemName = slotA.itemName;
				if ((shortName != null) && (longName != null)) {
					if ((itemName != null) && (slotA.hasExtra)) {
						shortName.setDrawable(new TextureRegionDrawable(UiHelper
								.getAtlas("item").findRegion("item" +
								itemData.getChild(itemName).getChar("itemGrade"))));
						longName.setDrawable(new TextureRegionDrawable(UiHelper
								.getAtlas("item").findRegion(itemName)));
					} else {
						shortName.setDrawable(null);
						longName.setDrawable(null);
					}
				}
			}
		}
	}

	@Override
	public void hide(Action action) {
		selectedId = "";
		if ((pointerImage != null) && (pointerImage.isVisible())) {
			pointerImage.setVisible(false);
		}
		if ((sortMenu != null) && (sortMenu.getStage() != null)) {
			listButton.setChecked(false);
			sortMenu.remove();
		}
		if (UiHelper.activeEffects != null) {
			for (int index = UiHelper.activeEffects.size; --index >= 0;) {
				Completable effect = (Completable) UiHelper.activeEffects.get(index);

				Pools.free(effect);
				if ((effect instanceof Actor)) {
					((Actor) effect).remove();
				}
				if (UiHelper.activeEffects != null) {
					UiHelper.activeEffects.removeAt(index);
				}
			}
		}
		super.hide(action);
	}

	/**
	 * Built on the first call and then reused. sortBy re-adds this same table after clearing the M
	 * tab.
	 */
	public Table getStatsTable() {
		if (statsTable == null) {
			statsTable = new Table().center();
			statsTable.setBackground(UiHelper.colorDrawable(540, 130, new Color(0.0F, 0.0F, 0.0F, 0.7F)));
			Label attackTxt = new Label(UiHelper.getTexts().get("label.attack"), UiHelper.nameStyle());
			Label criticalChanceTxt = new Label(UiHelper.getTexts().get("label.criticalChance"), UiHelper.nameStyle());
			Label criticalPowerTxt = new Label(UiHelper.getTexts().get("label.criticalPower"), UiHelper.nameStyle());
			attackValue = new Label("", UiHelper.smallStyle());
			critChanceValue = new Label("", UiHelper.smallStyle());
			critPowerValue = new Label("", UiHelper.smallStyle());
			statsTable.add(attackTxt).width(85).height(20).padRight(10);
			statsTable.add(attackValue).width(60).height(20).padRight(10);
			statsTable.add(criticalChanceTxt).width(85).height(20).padRight(10);
			statsTable.add(critChanceValue).width(60).height(20).padRight(10);
			statsTable.add(criticalPowerTxt).width(85).height(20).padRight(10);
			statsTable.add(critPowerValue).width(60).height(20);
		}
		return statsTable;
	}

	/**
	 * The selector picks one label: 1 for attack, 2 for critical chance with one decimal, and 3
	 * for critical power. For example, a criticalChance of 12.34 shows as 12.3%. Any other value
	 * changes nothing.
	 */
	public void refreshStat(int statVal) {
		if ((attackValue != null) && (statVal == 1)) {
			attackValue.setText(attackPercent + "%");
		}
		if ((critChanceValue != null) && (statVal == 2)) {
			critChanceValue.setText(String.format(Locale.KOREA, "%.1f", new Object[] { Float.valueOf(criticalChance) }) + "%");
		}
		if ((critPowerValue != null) && (statVal == 3)) {
			critPowerValue.setText(criticalPower + "%");
		}
	}

	/**
	 * Creates three deck buttons named after the storage columns position, position2 and
	 * position3. The one matching the current deck field starts checked. The name of the checked
	 * button becomes the column that saveHeroField writes and that card checkboxes read.
	 */
	public Table createDeckButtons() {
		ImageTextButton.ImageTextButtonStyle tabStyle = new ImageTextButton.ImageTextButtonStyle();
		tabStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("gui").findRegion("textBtn_disabled")));
		tabStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui")
				.findRegion("textBtn_down")));
		tabStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper
				.getAtlas("gui").findRegion("textBtn")));
		tabStyle.font = AssetLoader.manager.get(AssetLoader.deckFontPath, BitmapFont.class);
		Table deckTable = new Table();
		deckTable.top().right();
		ImageTextButton deck1 = new ImageTextButton("DECK1", tabStyle);
		deck1.setName("position");
		deckTable.add(deck1).width(100).height(58).padTop(70).row();
		ImageTextButton deck2 = new ImageTextButton("DECK2", tabStyle);
		deck2.setName("position2");
		deckTable.add(deck2).width(100).height(58).padTop(2).row();
		ImageTextButton deck3 = new ImageTextButton("DECK3", tabStyle);
		deck3.setName("position3");
		deckTable.add(deck3).width(100).height(58).padTop(2);
		String selectedField = SaveData.getInstance().getDeckField();
		if (selectedField.equals("position")) {
			deck1.setChecked(true);
		} else if (selectedField.equals("position2")) {
			deck2.setChecked(true);
		} else if (selectedField.equals("position3")) {
			deck3.setChecked(true);
		}
		ButtonGroup<ImageTextButton> group = new ButtonGroup();
		group.add(new ImageTextButton[] { deck1, deck2, deck3 });
		group.setMaxCheckCount(1);

		// Switching decks stores the new deck field, marks every slot free and unchecks every card
		// box. It then queries the characters whose column for the new deck is not empty, places
		// them in slots by the stored index and checks their boxes. M entries are not placed,
		// since the magic-tab branch stores 20 for them, but their boxes are still checked.
		ChangeListener a = new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				ImageTextButton groupStyle = (ImageTextButton) actor;
				if (!groupStyle.isChecked()) {
					return;
				}
				SoundManager.getInstance().playClick();
				String deckName = event.getTarget().getName();

				SaveData.getInstance().setDeckField(deckName);
				try {
					for (int i = 0; i < slots.size; i++) {
						((SkillEffectPanel) slots.get(i)).occupied = false;
					}
					String heroId;
					CheckBox checkBox;
					for (int i = 0; i < cardButtons.size; i++) {
						heroId = (cardButtons.get(i)).getName().replace("btn_", "");
						checkBox = null;
						if (heroData.getChild(heroId).getChar("heroType") == 'H') {
							checkBox = (CheckBox) heroScroll.findActor(heroId + "_checkbox");
						} else if ((heroData.getChild(heroId).getChar("heroType") == 'B') ||
								(heroData.getChild(heroId).getChar("heroType") == 'T')) {
							checkBox = (CheckBox) towerScroll.findActor(heroId + "_checkbox");
						} else if (heroData.getChild(heroId).getChar("heroType") == 'P') {
							checkBox = (CheckBox) petScroll.findActor(heroId + "_checkbox");
						} else if (heroData.getChild(heroId).getChar("heroType") == 'M') {
							checkBox = (CheckBox) magicScroll.findActor(heroId + "_checkbox");
						}
						if (checkBox != null) {
							checkBox.setChecked(false);
						}
					}
					HashMap<String, String> a = new HashMap();

					a.put(deckName, "!=''");
					QueryResult qr = SaveData.getInstance().queryHeroes(null, a, null);
					while (qr.next()) {
						heroId = UiHelper.heroById.get(qr.getString("id"));
						String deck = qr.getString(deckName);
						if (!"".equals(deck)) {
							checkBox = null;
							char heroType = heroData.getChild(heroId).getChar("heroType");
							int deckNum = Integer.parseInt(deck);
							if (heroType != 'M') {
								((SkillEffectPanel) slots.get(deckNum)).placeHero(deckNum, heroId);
							}
							if (heroType == 'H') {
								checkBox = (CheckBox) heroScroll.findActor(heroId + "_checkbox");
							} else if ((heroType == 'B') || (heroType == 'T')) {
								checkBox = (CheckBox) towerScroll.findActor(heroId + "_checkbox");
							} else if (heroType == 'P') {
								checkBox = (CheckBox) petScroll.findActor(heroId + "_checkbox");
							} else if (heroType == 'M') {
								checkBox = (CheckBox) magicScroll.findActor(heroId + "_checkbox");
							}
							if (checkBox != null) {
								checkBox.setChecked(true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		deck1.addListener(a);
		deck2.addListener(a);
		deck3.addListener(a);
		return deckTable;
	}

	/**
	 * Builds one card from a query row. It reads the decrypted level (capped at 3000), prestige,
	 * grade and reinforce. It registers the main button in cardButtons with its level in
	 * levelByHero, and the x10 button in upgradeButtons. type is the decrypted isCall; for M,
	 * anything but Y means unbought, which hides the checkbox and shows a buy label, jewel icon
	 * and buy price. Decryption failures are thrown to the caller.
	 */
	public Table createHeroCard(final QueryResult qr, final String heroId, final ScrollPane scroll, String type) throws BadPaddingException, IllegalBlockSizeException {

		int level = Integer.parseInt(valueCodec.decrypt(qr.getString("level")));
		if (level > 3000) {
			level = 3000;
		}
		int prestige = Integer.parseInt(valueCodec.decrypt(qr.getString("prestige")));
		int prestigeLv = UiHelper.prestigeLevels[prestige];
		final DataNode heroData = this.heroData.getChild(heroId);
		char type1 = heroData.getChar("heroType");
		char gradeType = heroData.getChar("gradeType");
		DataNode lvDara = SaveData.getInstance().getLevelTable().getAt(level);
		int heroGrade = Integer.parseInt(valueCodec.decrypt(qr.getString("grade")));
		int reinforce = Integer.parseInt(valueCodec.decrypt(qr.getString("reinforce")));
		int gold = lvDara.getInt("gold");
		Table subTable = new Table();
		subTable.setName("tbl_" + heroId);
		subTable.setBackground(panelBackground);
		subTable.left();
		if (type1 != 'M') {
			subTable.add(new Image(UiHelper.getAtlas("gui")
					.findRegion("heroPanel" + gradeType))).width(100).height(100).padLeft(20);
		}
		// The widget from createHero is used to compute stats. Only H and P cards add it as an
		// animated actor, with pet4 using other animation values. B, T and M cards show a panel
		// image instead.
		final Hero hero = UiHelper.createHero(heroId, null, null, null);

		if ((type1 == 'B') || (type1 == 'T') || (type1 == 'M')) {
			String a = "panel_" + heroId;

			Actor towerPanel = new Image(UiHelper
					.getAtlas("icon").findRegion(a));

			if (type1 == 'M') {
				towerPanel.setPosition(32.5F, 27.5F);
			} else {
				towerPanel.setPosition(15, 10);
			}
			subTable.addActor(towerPanel);
		} else {
			if (heroId.equals("pet4")) {
				hero.bigSprite = true;
				hero.loadIdleAnimation(64, 4, heroId);
			} else {
				hero.loadIdleAnimation(40, 8, heroId);
			}
			subTable.addActor(hero);
		}
		// loadStatsFromRecord supplies the attack shown on the card, and totalPower, which is
		// passed to levelUp as the slot bonus. M cards also copy their stats into the dialog's
		// stats fields.
		hero.loadStatsFromRecord(heroId, qr);
		long power = hero.attackValue;
		final int bonusPower = hero.totalPower;
		if (type1 == 'M') {
			attackPercent = hero.grade2;
			criticalChance = hero.criticalChance;
			criticalPower = hero.criticalPower;
		}
		if (type1 != 'M') {
			Label reinforceTxt = new Label("+" + reinforce, UiHelper.smallStyle());
			reinforceTxt.setName("reinforceTxt_" + heroId);
			reinforceTxt.setPosition(87, 92);
			reinforceTxt.setWidth(30);
			reinforceTxt.setAlignment(Align.center);
			reinforceTxt.setColor(Color.GOLD);
			subTable.addActor(reinforceTxt);

			Table starTable = new Table();
			starTable.setName("starTbl_" + heroId);
			starTable.setWidth(100);
			starTable.setHeight(35);
			starTable.align(Align.center);
			starTable.setPosition(20, 10);
			subTable.addActor(UiHelper.addStars(starTable, heroGrade));

			Image details = new Image(UiHelper
					.getAtlas("gui").findRegion("button-detail"));
			details.setPosition(126, 25);
			details.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					setVisible(false);
					openSelection(heroId, '1', 'A');
				}
			});
			subTable.addActor(details);
		}
		final Label levelTxt = new Label("Lv " + level, UiHelper.smallStyle());
		if (level == 0) {
			levelTxt.setText("");
		}
		levelTxt.setName("level_" + heroId);
		levelTxt.setWidth(100);
		levelTxt.setAlignment(Align.center);
		if (type1 == 'M') {
			levelTxt.setPosition(20, 10);
		} else {
			levelTxt.setPosition(20, 35);
		}
		subTable.addActor(levelTxt);
		// The box starts checked when the current deck's column in this row is not empty. It is
		// hidden for B and for unbought M.
		final CheckBox selectBox = new CheckBox("", this.checkStyle);
		selectBox.setName(heroId + "_checkbox");
		selectBox.setPosition(125, 75);
		if (type1 == 'B') {
			selectBox.setVisible(false);
		}
		if ((type1 == 'M') && (!type.equals("Y"))) {
			selectBox.setVisible(false);
		}
		String selectedField = SaveData.getInstance().getDeckField();
		if ((qr.getString(selectedField) != null) && (!qr.getString(selectedField).equals(""))) {
			selectBox.setChecked(true);
		}
		subTable.addActor(selectBox);
		selectBox.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playClick();
				CheckBox chk = (CheckBox) event.getTarget();
				if (chk == null) {
					return;
				}
				// In the magic tab only magicScroll boxes act. j runs from 1 to 3: the clicked
				// scroll saves 20, and any other checked scroll has its value cleared and its box
				// unchecked, so at most one stays saved.
				if (chk.isChecked()) {
					if ((magicTabButton != null) && (magicTabButton.isChecked())) {
						if (chk.getName().startsWith("magicScroll")) {
							int j = 0;

							while (j < 3) {
								j++;
								String tmpId = "magicScroll" + j;
								String tmpBoxName = tmpId + "_checkbox";
								CheckBox tmpBox = (CheckBox) magicScroll.findActor(tmpBoxName);
								if (tmpBox != null) {
									if (tmpBoxName.equals(chk.getName())) {
										saveHeroField(heroId, Integer.toString(20), true);
									} else if (tmpBox.isChecked()) {
										saveHeroField(tmpId, "", false);
										tmpBox.setChecked(false);
									}
								}
							}
						}
						return;
					}
					// With no slot chosen, slots are scanned from 1, and the character goes into
					// the first unoccupied slot that canEquip accepts. Example: an H with
					// attackType A, with slot 5 free, lands in 5 and saves 5. When nothing fits,
					// the box is unchecked and a type-specific error is shown.
					if (selectedId.equals("")) {
						boolean canPush = false;
						for (int i = 1; i < slots.size; i++) {
							SkillEffectPanel slot = (SkillEffectPanel) slots.get(i);
							if (!slot.occupied) {
								canPush = canEquip(i, type1, heroData);
							}
							if (canPush) {
								getHeroWidget(i, heroId);
								slot.placeHero(i, heroId);
								saveHeroField(heroId, Integer.toString(i), true);
								break;
							}
						}
						if (!canPush) {
							chk.setChecked(false);
							MessageBanner alert;
							if (type1 == 'H') {
								if (heroData.getChar("attackType") == 'A') {
									alert = (MessageBanner) Pools.obtain(MessageBanner.class);

									alert.showQuick(UiHelper.getTexts().get("error.heroA2"));
									getStage().addActor(alert);
									UiHelper.activeEffects.add(alert);
								} else {
									alert = (MessageBanner) Pools.obtain(MessageBanner.class);

									alert.showQuick(UiHelper.getTexts().get("error.heroB2"));
									getStage().addActor(alert);
									UiHelper.activeEffects.add(alert);
								}
							} else if (type1 == 'P') {
								alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.heroD2"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
							} else if (type1 == 'M') {
								alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.select"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
							} else {
								alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.heroC3"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
							}
						}
						return;
					}
					// With a slot chosen and already taken, the new character must match the old
					// one's type and attack type, with attack type ignored when the old one is P.
					// It must also meet the name rule of slots 9, 10 and 11, and below 9 must not
					// start with tesla or magic. A mismatch unchecks the new box and shows an
					// error; a match unchecks and clears the old character.
					int slotIndex = Integer.parseInt(selectedId);
					SkillEffectPanel slotA = (SkillEffectPanel) slots.get(slotIndex);
					if (slotA.occupied) {
						Hero oldHero = slotA.hero;
						Hero newHero = getHeroWidget(slotIndex, heroId);
						if ((((oldHero.heroType != 'P') && (oldHero.attackType != newHero.attackType)) ||
								(oldHero.heroType != newHero.heroType) || (
								(slotIndex == 9) &&
										(!newHero.getName().startsWith("tesla"))) || (
								(slotIndex == 10) &&
										(!newHero.getName().equals("magic1"))) || (
								(slotIndex == 11) &&
										(!newHero.getName().equals("magic2"))) || (
								(slotIndex < 9) &&
										((newHero.getName().startsWith("tesla")) || (newHero.getName().startsWith("magic")))))) {
							CheckBox currentCheckBox =
									(CheckBox) scroll.findActor(newHero.getName() + "_checkbox");

							if (currentCheckBox != null) {
								currentCheckBox.setChecked(false);
							}
							if ((slotIndex >= 9) && (newHero.heroType == 'T')) {
								MessageBanner alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.heroC2"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
							} else if ((slotIndex > 6) && (newHero.getName().startsWith("tesla"))) {
								MessageBanner alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.heroC2"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
							} else {
								showSlotError(slotIndex);
							}
							return;
						}

						Actor prevToogleBox = scroll.findActor(oldHero.getName() + "_checkbox");

						slotA.hero = null;

						if (prevToogleBox != null) {
							CheckBox box = (CheckBox) prevToogleBox;

							if (box.isChecked()) {
								box.setChecked(false);
								saveHeroField(oldHero.getName(), "", false);
							}
						}
					}
					// Only i equal to slotIndex sets canPush, so the character can go only into
					// the chosen slot. The slot actor's name is saved as the deck value.
					boolean canPush = false;

					for (int i = 1; i < slots.size; i++) {
						SkillEffectPanel slot = (SkillEffectPanel) slots.get(i);
						if (slotIndex == i) {
							canPush = canEquip(i, type1, heroData);
						}
						if (canPush) {
							getHeroWidget(i, heroId);
							slot.placeHero(i, heroId);
							saveHeroField(heroId, slot.getName(), true);
							break;
						}
					}
					if (!canPush) {
						Actor prevToogleBox = scroll.findActor(heroId + "_checkbox");
						if (prevToogleBox != null) {
							((CheckBox) prevToogleBox).setChecked(false);
						}
						if ((heroId.startsWith("tesla")) || (heroId.startsWith("magic"))) {
							if ((slotIndex < 9) && (slotIndex > 6)) {
								MessageBanner alert = (MessageBanner) Pools.obtain(MessageBanner.class);

								alert.showQuick(UiHelper.getTexts().get("error.heroC2"));
								getStage().addActor(alert);
								UiHelper.activeEffects.add(alert);
								return;
							}
							showSlotError(slotIndex);
						} else {
							showSlotError(slotIndex);
						}
					}
					return;
				}
				// Unchecking an M clears its saved value. Any other type frees the slot holding it
				// and clears its value.
				if (type1 == 'M') {
					saveHeroField(heroId, "", false);
					return;
				}
				for (int i = 1; i < slots.size; i++) {
					SkillEffectPanel slot = (SkillEffectPanel) slots.get(i);
					if ((slot.occupied) &&
							(((SkillEffectPanel) slots.get(i)).hero.getName().equals(heroId))) {
						slot.occupied = false;
						saveHeroField(heroId, slot.getName(), false);
						return;
					}
				}
			}
		});
		Actor statusPanel = new Image(UiHelper.getAtlas("gui")
				.findRegion("Coupon_window"));
		statusPanel.setBounds(170, 76, 205, 34);
		subTable.addActor(statusPanel);
		Label statusTxt = new Label(UiHelper.getTexts().get("hero." + heroId), UiHelper.nameStyle());
		statusTxt.setBounds(170, 76, 205, 34);
		statusTxt.setWidth(205);
		statusTxt.setAlignment(Align.center);
		subTable.addActor(statusTxt);
		char attackType = heroData.getChar("attackType");
		Actor attTypeIcon = new Image(UiHelper
				.getAtlas("icon").findRegion("attack" + attackType));

		attTypeIcon.setWidth(25);
		attTypeIcon.setHeight(25);
		attTypeIcon.setPosition(170, 28);
		subTable.addActor(attTypeIcon);
		final Label attackTxt = new Label(String.format(Locale.KOREA, "%,d", new Object[] { Long.valueOf(power) }), UiHelper.numberStyle());

		attackTxt.setName("attackTxt_" + heroId);
		attackTxt.setPosition(205, 29);
		subTable.addActor(attackTxt);
		if (type1 == 'H') {
			String itemId = qr.getString("itemId");
			Actor itemPanel;
			Actor itemImg;
			if (itemId != null) {
				String itemNm = valueCodec.decrypt(itemId);
				char itemGrade = itemData.getChild(itemNm).getChar("itemGrade");
				itemPanel = new Image(UiHelper
						.getAtlas("item").findRegion("item" + itemGrade));
				itemImg = new Image(UiHelper
						.getAtlas("item").findRegion(itemNm));
			} else {
				itemPanel = new Image();
				itemImg = new Image();
			}
			itemPanel.setName("itemPanel_" + heroId);
			itemImg.setName("itemImg_" + heroId);
			itemPanel.setBounds(325, 20, 50, 50);
			itemImg.setBounds(330, 25, 40, 40);
			itemImg.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					if (((Image) event.getTarget()).getDrawable() == null) {
						return;
					}
					setVisible(false);
					openSelection(heroId, '3', 'A');
				}
			});
			subTable.addActor(itemPanel);
			subTable.addActor(itemImg);
		}
		// The main button sits at the right of the card and carries the label, coin icon and price
		// as children.
		final ImageButton btn = new ImageButton(this.cardButtonStyle);
		btn.setName("btn_" + heroId);
		levelByHero.put(heroId, Integer.valueOf(level));
		btn.setBounds(385, 10, 160, 110);
		cardButtons.add(btn);
		subTable.addActor(btn);

		final Label levelUpText = new Label(UiHelper.text("other.levelup"), UiHelper.buttonTextStyle());
		if ((type1 == 'M') && (!type.equals("Y"))) {
			levelUpText.setText(UiHelper.text("other.buy"));
		}
		levelUpText.setName("levelUpTxt_" + heroId);
		levelUpText.setPosition(0, 65);
		levelUpText.setWidth(160);
		levelUpText.setAlignment(Align.center);
		btn.addActor(levelUpText);
		String iconType = "icon_gold";
		if ((type1 == 'M') && (!type.equals("Y"))) {
			iconType = "icon_jewel";
		}
		final Image levelUpImage = new Image(UiHelper
				.getAtlas("icon").findRegion(iconType));

		levelUpImage.setName("levelUpImg_" + heroId);
		levelUpImage.setPosition(7, 23);
		btn.addActor(levelUpImage);
		int totalgold = gold;
		if ((type1 == 'M') && (!type.equals("Y"))) {
			totalgold = heroData.getInt("buy");
		}
		final Label goldText = new Label(String.format(Locale.KOREA, "%,d", new Object[] { Integer.valueOf(totalgold) }), UiHelper.numberStyle());

		goldText.setName("levelUpGoldTxt_" + heroId);
		goldText.setBounds(30, 23, 130, 30);
		goldText.setAlignment(Align.center);
		btn.addActor(goldText);
		// The x10 button stays hidden until levelUp shows it, and it shares the main button's
		// style.
		final ImageButton levelUpBt = new ImageButton(cardButtonStyle);
		upgradeButtons.put(heroId, levelUpBt);
		levelUpBt.setBounds(315, 20, 60, 45);
		levelUpBt.setVisible(false);
		final Label x10 = new Label("x10", UiHelper.numberStyle());
		x10.setBounds(0, 0, 60, 50);
		x10.setAlignment(Align.center);
		levelUpBt.addActor(x10);
		levelUpBt.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton bt = (ImageButton) actor;
				levelUp(10, bt, heroId, levelTxt, goldText, attackTxt, levelUpText,
						levelUpImage, heroData, bonusPower);
			}
		});
		subTable.addActor(levelUpBt);
		// The starting state matches what levelUp sets: MAX and a crown at 3000, and a prestige
		// prompt at the cap for non-M cards.
		if (level >= 3000) {
			levelUpImage.setVisible(false);
			levelUpText.setText("");
			goldText.setText("MAX");
			btn.setTouchable(Touchable.disabled);
			Actor crown = new Image(UiHelper.getAtlas("icon")
					.findRegion("crown"));

			crown.setPosition(7, 27);
			btn.addActor(crown);
		} else if ((type1 != 'M') && (level >= prestigeLv)) {
			levelUpText.setText(UiHelper.text("other.prestige"));
			levelUpText.setY(45);
			goldText.setText("");
			levelUpImage.setVisible(false);
		}
		final char typeFinal = type1;
		btn.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				ImageButton bt = (ImageButton) actor;
				// An M at level 0 or less buys: the buy price goes to addJewel, and level 1 and
				// isCall Y are stored encrypted. The card switches to the gold icon and level-up
				// label, shows the level-1 price and power (totPower3 at level 1 plus base power)
				// and reveals its checkbox. An M that is already bought levels through levelUp
				// with a bonus of 0.
				if (typeFinal == 'M') {
					if (((Integer) levelByHero.get(heroId)).intValue() <= 0) {
						try {
							int totalgold = heroData.getInt("buy");
							SaveData.getInstance().addJewel(false, totalgold);
							HudLabels.getInstance().refreshJewel();
							SaveData.getInstance().updateHeroTwo("level",
									valueCodec.encrypt("1"), "isCall",

									valueCodec.encrypt("Y"), UiHelper.idByHero.get(heroId));
							levelByHero.put(heroId, Integer.valueOf(1));
							levelUpText.setText(UiHelper.text("other.levelup"));
							levelUpImage.setDrawable(new TextureRegionDrawable(UiHelper
									.getAtlas("icon").findRegion("icon_gold")));
							HeroDialog.this.heroData.getChild(heroId).getChar("heroType");

							DataNode lvDara = SaveData.getInstance().getLevelTable().getAt(1);
							int power = lvDara.getInt("totPower3");
							power += heroData.getInt("power");
							levelTxt.setText("Lv 1");
							goldText.setText(String.format(Locale.KOREA, "%,d", new Object[] { Integer.valueOf(lvDara.getInt("gold")) }));
							attackTxt.setText(String.format(Locale.KOREA, "%,d", new Object[] { Integer.valueOf(power) }));
							Actor magicAlert = scroll.findActor(heroId + "_checkbox");
							if (magicAlert != null) {
								magicAlert.setVisible(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						SoundManager.getInstance().play("click1");
						onRefresh();

					} else {
						levelUp(1, bt, heroId, levelTxt, goldText, attackTxt, levelUpText,
								levelUpImage, heroData, 0);
					}
				} else {
					levelUp(1, bt, heroId, levelTxt, goldText, attackTxt, levelUpText,
							levelUpImage, heroData, bonusPower);
				}
			}
		});
		return subTable;
	}

	/**
	 * Opens the dialog for a chosen slot, so later checks target that slot, and keeps the pointer
	 * so hide can hide it. If the slot is occupied, the tab of that character's type is selected
	 * and its card scrolled into view. If it is empty, slots 1 to 6 select the hero tab, 12 and
	 * above the pet tab, and the rest the tower tab. This calls the parent show directly, so no
	 * popup sound plays.
	 */
	public Dialog showForSlot(Stage stage, Action action, String slot, Image pointer) {
		selectedId = slot;
		pointerImage = pointer;
		Dialog dialog = super.show(stage, action);
		SkillEffectPanel slotPanel = (SkillEffectPanel) slots.get(Integer.parseInt(slot));
		if ((slotPanel != null) && (slotPanel.hero != null)) {
			Actor heroTbl = findActor("tbl_" + slotPanel.hero.getName());
			if (heroTbl != null) {
				if (heroData.getChild(slotPanel.hero.getName()).getChar("heroType") == 'H') {
					heroTabButton.setChecked(true);
					heroScroll.scrollTo(0, heroTbl.getY(), 380, 350);
				} else if (heroData.getChild(slotPanel.hero.getName()).getChar("heroType") == 'P') {
					petTabButton.setChecked(true);
					petScroll.scrollTo(0, heroTbl.getY(), 380, 350);
				} else {
					towerTabButton.setChecked(true);
					towerScroll.scrollTo(0, heroTbl.getY(), 380, 350);
				}
			}
		} else if ((Integer.parseInt(slot) <= 6) && (Integer.parseInt(slot) > 0)) {
			heroTabButton.setChecked(true);
		} else if (Integer.parseInt(slot) >= 12) {
			petTabButton.setChecked(true);
		} else {
			towerTabButton.setChecked(true);
		}
		return dialog;
	}

	/**
	 * When heroIds is empty, the lists are rebuilt from cardButtons, with any type other than H or
	 * P put into the tower list. Example result: ",h1,h2,t1,p1". openType and optionType are
	 * passed through unchanged.
	 */
	public void openSelection(String heroId, char openType, char optionType) {
		if (heroIds.length() == 0) {
			heroIds = "";
			petIds = "";
			towerIds = "";
			for (int j = 0; j < cardButtons.size; j++) {
				String tmpherId = (cardButtons.get(j)).getName().replace("btn_", "");
				if (heroData.getChild(tmpherId).getChar("heroType") == 'H') {
					heroIds = heroIds + "," + tmpherId;
				} else if (heroData.getChild(tmpherId).getChar("heroType") == 'P') {
					petIds = petIds + "," + tmpherId;
				} else {
					towerIds = towerIds + "," + tmpherId;
				}
			}
		}
		UiHelper.openHeroDetail(heroId, dialogs, getStage(), heroIds +
				towerIds + petIds, openType, optionType);
	}

	/**
	 * Creates the info dialog on first use, sets it to the id and its gradeType, and shows it near
	 * the screen centre.
	 */
	public void showHeroInfo(String id) {
		if (infoDialog == null) {
			Window.WindowStyle paper = new Window.WindowStyle();
			paper.titleFont = ((BitmapFont) AssetLoader.manager
					.get(AssetLoader.titleFontPath, BitmapFont.class));
			paper.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui")
					.findRegion("UI_board_Small_parchment")));
			paper.stageBackground = UiHelper.dimBackground();
			infoDialog = new HeroInfoDialog("", paper);
		}
		infoDialog.setHero(id, heroData.getChild(id).getChar("gradeType"));
		infoDialog.show(getStage(), null);
		infoDialog.setBounds(AssetLoader.screenWidth / 2 - 150, AssetLoader.screenHeight / 2 -
				360 / 2, 280, 360);
	}

	/**
	 * Builds the two-tab sort menu on first use. The tab names level_ and attackTxt_ are the label
	 * prefixes that sortBy looks up. Choosing a tab sorts, closes the menu and unchecks the list
	 * button. Each call removes the menu if it is on stage, or adds it otherwise.
	 */
	public void toggleSortMenu() {
		if (sortMenu == null) {
			sortMenu = new Table();
			sortMenu.setBounds(600, 540, 130, 40);
			ImageTextButton.ImageTextButtonStyle sortStyle = new ImageTextButton.ImageTextButtonStyle();
			sortStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper
					.getAtlas("gui").findRegion("tab1")));
			sortStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper
					.getAtlas("gui").findRegion("tab2")));
			sortStyle.font = AssetLoader.manager.get(AssetLoader.sortFontPath, BitmapFont.class);
			Actor levelTab = new ImageTextButton(UiHelper.text("label.level"), sortStyle);

			levelTab.setName("level_");
			sortMenu.add(levelTab).width(58).height(33).padRight(2);
			Actor attackTab = new ImageTextButton(UiHelper.text("label.attack"), sortStyle);

			attackTab.setName("attackTxt_");
			sortMenu.add(attackTab).width(58).height(33);
			ChangeListener a = new ChangeListener() {
				public void changed(ChangeEvent event, Actor actor) {
					if (actor != null) {
						try {
							sortBy(actor.getName());
							if (HeroDialog.this.sortMenu.getStage() != null) {
								HeroDialog.this.listButton.setChecked(false);
								HeroDialog.this.sortMenu.remove();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			levelTab.addListener(a);
			attackTab.addListener(a);
		}
		if (sortMenu.getStage() != null) {
			sortMenu.remove();
		} else {
			getContentTable().addActor(sortMenu);
		}
	}

	/**
	 * For every data entry that has a card, reads a sort value from the card's label named name
	 * plus the id. Commas and "Lv " are stripped, and an empty result counts as 0: "Lv 120" gives
	 * 120, and "12,345" gives 12345. Each value is saved as sortData, so onBuild later rebuilds in
	 * the same order. The tables are then cleared and the cards re-added in the order sortByValue
	 * returns, rebuilding the id lists. A non-numeric label text makes parseLong throw to the
	 * caller.
	 */
	public void sortBy(String name) throws QueryException {
		if (sortKeys == null) {
			sortKeys = new HashMap<DataNode, Long>();
		} else {
			sortKeys.clear();
		}
		if (heroActors == null) {
			heroActors = new HashMap<String, Actor>();
		} else {
			heroActors.clear();
		}
		DataNode.JsonIterator iter = heroData.iterator();
		while (iter.hasNext()) {
			DataNode ol = iter.next();
			String heroId = ol.name;
			char type = ol.getChar("heroType");
			Table heroTbl = null;
			if (type == 'H') {
				heroTbl = (Table) heroTable.findActor("tbl_" + heroId);
			} else if ((type == 'B') || (ol.getChar("heroType") == 'T')) {
				heroTbl = (Table) towerTable.findActor("tbl_" + heroId);
			} else if (type == 'P') {
				heroTbl = (Table) petTable.findActor("tbl_" + heroId);
			} else if (type == 'M') {
				heroTbl = (Table) magicTable.findActor("tbl_" + heroId);
			}
			if (heroTbl != null) {
				Label level = (Label) heroTbl.findActor(name + heroId);
				String value = "0";
				if (level != null) {
					String sortKey = level.getText().replace(",", "").replace("Lv ", "").toString().trim();
					if (!sortKey.equals("")) {
						value = sortKey;
					}
				}
				SaveData.getInstance().updateHeroField("sortData", value, UiHelper.idByHero.get(heroId));
				sortKeys.put(ol, Long.parseLong(value));
				heroActors.put(heroId, heroTbl);
			}
		}
		heroTable.clear();
		towerTable.clear();
		petTable.clear();
		if (magicTable != null) {
			magicTable.clear();
			magicTable.add(getStatsTable()).width(540).height(40).padBottom(2).row();
		}
		Map<DataNode, Long> sortedMap = UiHelper.sortByValue(sortKeys);
		heroIds = "";
		towerIds = "";
		petIds = "";
		for (Map.Entry<DataNode, Long> entry : sortedMap.entrySet()) {
			DataNode heroOl = entry.getKey();
			Actor sortAttactor = (Actor) heroActors.get(heroOl.name);
			if (sortAttactor != null) {
				if (heroOl.getChar("heroType") == 'H') {
					heroIds = heroIds + "," + heroOl.name;
					heroTable.add(sortAttactor).width(565).height(130).padBottom(2).row();
				} else if ((heroOl.getChar("heroType") == 'B') || (heroOl.getChar("heroType") == 'T')) {
					towerIds = towerIds + "," + heroOl.name;
					towerTable.add(sortAttactor).width(565).height(130).padBottom(2).row();
				} else if (heroOl.getChar("heroType") == 'P') {
					petIds = petIds + "," + heroOl.name;
					petTable.add(sortAttactor).width(565).height(130).padBottom(2).row();
				} else if (heroOl.getChar("heroType") == 'M') {
					magicTable.add(sortAttactor).width(565).height(130).padBottom(2).row();
				}
			}
		}
	}

	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playPopup();
		return super.show(stage, action);
	}
}

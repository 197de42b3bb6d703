/*
 * Builds and fills a popup that shows what the player just earned. The constructor lays out a
 * fixed board with a title, a name strip, two side-by-side reward boxes and a glow image, and draw
 * paints the glow and board over the base dialog each frame. showReward takes a one-letter type
 * and a reward node: for R, A, G, D, C, F, O or P it walks the node's "reward" array and grants
 * each entry through UiHelper, SaveData or QuestState, while any other type shows the saved
 * infinite score with the passed gold and infinite amounts. Each showReward resets the timer that
 * draw uses to allow click-to-close half a second later. Other dialogs found in the registry are
 * refreshed or removed so they reflect the granted rewards.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.CryptoHelper;
import app.core.DisplayConfig;
import app.core.UiHelper;
import core2.Time;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.DataNode.JsonIterator;
import util2.DialogRegistry;

public class RewardDialog extends BaseDialog {

	/**
	 * Created with scoreValue only in the non-listed-type branch, so one null check covers both.
	 */
	Label scoreTitle;
	Label scoreValue;
	Label rewardName;
	Image unityIcon;

	/**
	 * Created the first time an item entry is shown, then reused with new drawables.
	 */
	Table itemBox;
	Image itemIcon;

	/**
	 * Created the first time a hero entry is shown; heroIcon and heroGradeLabel live inside it.
	 */
	Table heroBox;
	Image heroIcon;
	Label heroGradeLabel;

	/**
	 * Seconds accumulated by draw since the last showReward.
	 */
	private float elapsed = 0f;
	/**
	 * Read by the click listener; draw sets it once elapsed reaches 0.5 seconds.
	 */
	public boolean canHide = false;
	/**
	 * Lowered by 0.5 degrees per frame, so the glow's speed depends on frame rate: at 60 fps it
	 * turns 30 degrees per second.
	 */
	float spinAngle = 0f;
	/**
	 * Never added as a child of the dialog; draw paints it directly, which is why its bounds are
	 * centred in design-screen coordinates.
	 */
	Table board = null;
	/**
	 * Counts gold entries within one showReward; the first fills the gold box and later ones the
	 * second box.
	 */
	int goldRewardCount = 0;
	/**
	 * Looked up by the names "heroBookDialog", "heroDetailDialog" and "treasureDialog".
	 */
	private DialogRegistry<String, BaseDialog> dialogs;
	Image loadingImage;
	Table goldBox;
	Label goldTitle;
	Image goldIcon;
	Label goldAmount;
	Table infiniteBox;
	Label infiniteTitle;
	Image infiniteIcon;
	Label infiniteAmount;
	Image glowImage;

	public RewardDialog(String title, Window.WindowStyle windowStyle, DialogRegistry<String, BaseDialog> dialogs) {
		super(title, windowStyle);
		this.dialogs = dialogs;

		// Only this 500x330 wreath goes into the content table; the board and glow are drawn by
		// hand.
		Actor background = new Image(UiHelper.getAtlas("gui").findRegion("laurel_wreath"));
		background.setBounds(0, 0, 500, 330);
		getContentTable().addActor(background);

		board = new Table();
		// The 440x240 board is centred on the design screen; with a design width of 800 its left
		// edge would be at 400 - 220 = 180.
		board.setBounds(DisplayConfig.designWidth / 2 - 220, DisplayConfig.designHeight / 2 - 120, 440, 240);
		board.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board"))));

		Image titleImg = new Image(UiHelper.getAtlas("gui").findRegion("textBox"));
		titleImg.setBounds(120, 210, 200, 50);
		titleImg.setAlign(Align.center);
		board.addActor(titleImg);

		Label titleText = new Label(UiHelper.getBundle().get("other.heroReward"), UiHelper.getHintLabelStyle());
		titleText.setBounds(120, 210, 200, 50);
		titleText.setColor(Color.WHITE);
		titleText.setAlignment(Align.center);
		board.addActor(titleText);

		// This band at y 147 is shared by the reward name and the score labels, which later
		// overlay it.
		loadingImage = new Image(UiHelper.getAtlas("gui").findRegion("loding-bg"));
		loadingImage.setBounds(60, 147, 315, 45);
		board.addActor(loadingImage);

		// The gold box sits at x 55 and the second box at x 220, so 55 + 160 leaves a 5-pixel gap
		// between them.
		goldBox = new Table();
		goldBox.setBounds(55, 40, 160, 90);
		goldBox.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));

		goldTitle = new Label(UiHelper.getBundle().get("other.reward.gold1"), UiHelper.getBoldLabelStyle());
		goldTitle.setBounds(0, 50, 160, 22);
		goldTitle.setAlignment(Align.center);
		goldBox.addActor(goldTitle);

		goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
		goldIcon.setPosition(8, 6);
		goldBox.addActor(goldIcon);

		goldAmount = new Label("", UiHelper.getValueLabelStyle());
		goldAmount.setBounds(15, 6, 150, 30);
		goldAmount.setAlignment(Align.center);
		goldBox.addActor(goldAmount);
		board.addActor(goldBox);

		infiniteBox = new Table();
		infiniteBox.setBounds(220, 40, 160, 90);
		infiniteBox.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));

		infiniteTitle = new Label(UiHelper.getBundle().get("other.reward.infinite"), UiHelper.getBoldLabelStyle());
		infiniteTitle.setBounds(0, 50, 160, 22);
		infiniteTitle.setAlignment(Align.center);
		infiniteBox.addActor(infiniteTitle);

		// Starts without a drawable; each reward branch sets the icon it needs.
		infiniteIcon = new Image();
		infiniteIcon.setBounds(8, 6, 30, 30);
		infiniteBox.addActor(infiniteIcon);

		infiniteAmount = new Label("", UiHelper.getValueLabelStyle());
		infiniteAmount.setBounds(10, 6, 150, 30);
		infiniteAmount.setAlignment(Align.center);
		infiniteBox.addActor(infiniteAmount);
		board.addActor(infiniteBox);

		glowImage = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
		// The origin is set to the centre so the rotation applied in draw spins the 550x550 glow
		// in place.
		glowImage.setBounds(DisplayConfig.designWidth / 2 - 275, DisplayConfig.designHeight / 2 - 275, 550, 550);
		glowImage.setOrigin(Align.center);

		// A click anywhere on the dialog closes it, but only once draw has set canHide.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				RewardDialog r = RewardDialog.this;
				if (r.canHide) {
					r.hide(null);
				}
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The base dialog is drawn first, then the glow, then the board, so the board lies on top.
		super.draw(batch, parentAlpha);
		// the dialog can be closed by a click only after half a second
		if ((elapsed += Time.clock.getDelta()) >= 0.5f && !canHide) {
			canHide = true;
		}
		// A negative angle turns the image clockwise in scene2d.
		spinAngle += -0.5f;
		this.glowImage.setRotation(spinAngle);
		glowImage.draw(batch, parentAlpha);
		board.draw(batch, parentAlpha);
	}

	public void showReward(char type, DataNode reward, int gold, int infinite, int level) {
		SoundManager.getInstance().playSoundIfIdle("orchestra");
		// These resets make each showReward restart the close delay and the glow angle and recount
		// gold entries.
		goldRewardCount = 0;
		elapsed = 0f;
		spinAngle = 0f;
		canHide = false;

		// Hero and item boxes from an earlier call stay hidden unless an entry of that kind shows
		// them again.
		if (itemBox != null) itemBox.setVisible(false);
		if (heroBox != null) heroBox.setVisible(false);

		if (type == 'R' || type == 'A' || type == 'G' || type == 'D' || type == 'C' || type == 'F' || type == 'O' || type == 'P') {
			if (scoreTitle != null) {
				scoreTitle.setVisible(false);
				scoreValue.setVisible(false);
			}

			// The name label covers the loading strip and is created only once.
			if (rewardName == null) {
				rewardName = new Label("", UiHelper.getBoldLabelStyle());
				rewardName.setBounds(60, 147, 315, 45);
				rewardName.setAlignment(Align.center);
				rewardName.setColor(Color.WHITE);
				board.addActor(rewardName);
			}

			if (rewardName != null) {
				// Only for R is the name treated as a bundle key and localized; the others show
				// the stored name as is.
				if (type == 'R') {
					rewardName.setText(UiHelper.localize(reward.getString("name")));
				} else {
					rewardName.setText(reward.getString("name"));
				}
			}

			// For A an icon is placed at the left of the name strip; other types hide an icon left
			// from an earlier A show.
			if (type == 'A') {
				unityIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_unity"));
				unityIcon.setBounds(110, 147, 50, 45);
				board.addActor(unityIcon);
			} else if (unityIcon != null) {
				unityIcon.setVisible(false);
			}

			// Entries are handled in array order, and a later entry can move or hide boxes an
			// earlier one placed.
			DataNode rewardList = reward.get("reward");
			for (JsonIterator it = rewardList.iterator(); it.hasNext();) {
				DataNode rewardItem = it.next();
				char rewardType = rewardItem.getChar("type");

				if (rewardType == 'H') {
					infiniteBox.setVisible(false);

					DataNode heroNode;
					// A chosen hero id wins; otherwise applyReward picks the hero and returns its
					// node.
					if (rewardItem.has("selectHeroId") && rewardItem.getString("selectHeroId") != null) {
						heroNode = SaveData.getInstance().getHeroById(rewardItem.getString("selectHeroId"));
					} else {
						heroNode = (DataNode) UiHelper.applyReward(rewardItem, 'I', level);
					}

					// The node's name is both the key into pendingValues and the suffix of the
					// hero's icon region.
					String heroSlot = heroNode.name;
					String rewardStr = rewardItem.getString("reward");
					int exp;
					String[] parts;
					// A value such as "100-300" gives an amount drawn by MathUtil.random between
					// the two bounds; a plain number is used directly.
					if (rewardStr.indexOf("-") > -1) {
						parts = rewardItem.getString("reward").split("-");
						exp = MathUtil.random(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
					} else {
						exp = Integer.parseInt(rewardStr);
					}

					// Experience is capped, so "2500" grants 2000.
					if (exp >= 2000) {
						exp = 2000;
					}

					try {
						// gradeExp is stored encrypted
						String heroId = UiHelper.pendingValues.get(heroSlot);
						QueryResult rs = SaveData.getInstance().queryHero("hero", "gradeExp", "id='" + heroId + "'");
						// An existing row has its decrypted gradeExp increased and encrypted
						// again: 1200 stored plus 300 gives 1500.
						if (rs.next()) {
							int currentExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp")));
							String newExpEnc = CryptoHelper.getInstance().encrypt(Integer.toString(currentExp + exp));
							SaveData.getInstance().updateHeroField("gradeExp", newExpEnc, heroId);
						} else {
							// Without a row the hero is first inserted from its node, then given
							// the new experience as its gradeExp.
							StringBuilder sb = new StringBuilder();
							SaveData.getInstance().appendHeroInsert(heroNode, sb);
							SaveData.getInstance().execSql(sb.toString());
							String expEnc = CryptoHelper.getInstance().encrypt(Integer.toString(exp));
							SaveData.getInstance().updateHeroField("gradeExp", expEnc, heroId);
						}

						if (dialogs != null && dialogs.get("heroBookDialog") != null) {
							((HeroBookDialog)dialogs.get("heroBookDialog")).refreshHero(heroSlot);
						}

						// gradeType picks the panel background; heroType H raises the icon to y 8
						// instead of 2.
						char gradeType = heroNode.getChar("gradeType");
						char gradeExp = heroNode.getChar("heroType");

						if (heroBox == null) {
							heroBox = new Table();
							TextureRegion boxRegion = new TextureRegion(UiHelper.getAtlas("gui").findRegion("heroPanel_" + gradeType));
							heroBox.setBackground(new TextureRegionDrawable(boxRegion));
							heroBox.setBounds(230, 40, 140, 90);

							heroIcon = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + heroSlot));
							heroIcon.setSize(85, 85);

							heroGradeLabel = new Label("", UiHelper.getSubLabelStyle());
							heroGradeLabel.setPosition(100, 55);

							heroBox.addActor(heroIcon);
							heroBox.addActor(heroGradeLabel);
							board.addActor(heroBox);
						} else {
							TextureRegion boxRegion = new TextureRegion(UiHelper.getAtlas("gui").findRegion("heroPanel_" + gradeType));
							heroBox.setBackground(new TextureRegionDrawable(boxRegion));
							heroIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("panel_" + heroSlot)));
						}

						if (gradeExp == 'H') {
							heroIcon.setPosition(27, 8);
						} else {
							heroIcon.setPosition(27, 2);
						}
						heroGradeLabel.setText("+" + exp);
						heroBox.setVisible(true);

						// For A, C and O the hero box is centred alone on the board: 150 + 140 / 2
						// = 220, half of 440.
						if (type == 'A' || type == 'C' || type == 'O') {
							heroBox.setPosition(150, 40);
							goldBox.setVisible(false);
						} else {
							goldBox.setPosition(55, 40);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (rewardType == 'I') {
					infiniteBox.setVisible(false);

					DataNode itemNode;
					// A chosen item id is looked up in the item table; otherwise applyReward
					// supplies the item node.
					if (rewardItem.has("selectItemId") && rewardItem.getString("selectItemId") != null) {
						itemNode = SaveData.getInstance().getItemTable().get(rewardItem.getString("selectItemId"));
					} else {
						itemNode = (DataNode) UiHelper.applyReward(rewardItem, 'I', level);
					}

					if (itemBox == null) {
						itemBox = new Table();
						// The box background comes from the item's grade letter, as "item" plus
						// that letter.
						TextureRegion boxRegion = new TextureRegion(UiHelper.getAtlas("item").findRegion("item" + itemNode.getChar("itemGrade")));
						itemBox.setBackground(new TextureRegionDrawable(boxRegion));
						itemBox.setBounds(250, 40, 100, 90);

						itemIcon = new Image(UiHelper.getAtlas("item").findRegion(itemNode.name));
						itemIcon.setPosition(10, 5);
						itemBox.addActor(itemIcon);
						board.addActor(itemBox);
					} else {
						TextureRegion boxRegion = new TextureRegion(UiHelper.getAtlas("item").findRegion("item" + itemNode.getChar("itemGrade")));
						itemBox.setBackground(new TextureRegionDrawable(boxRegion));
						itemIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(itemNode.name)));
					}

					itemBox.setVisible(true);

					// The gold box moves to x 80 beside the item box at 250; for O the item box is
					// centred at 170 (170 + 50 = 220) and gold is hidden.
					goldBox.setPosition(80, 40);
					if (type == 'O') {
						itemBox.setPosition(170, 40);
						goldBox.setVisible(false);
					}

					// The detail dialog reloads its items only if its item panel exists, and any
					// error there is ignored.
					if (dialogs != null && dialogs.get("heroDetailDialog") != null) {
						HeroUpgradeDialog d = (HeroUpgradeDialog)dialogs.get("heroDetailDialog");
						if (d.itemPanel != null) {
							try {
								d.reloadItems('A');
							} catch (Exception e) {
							}
						}
					}
				} else if (rewardType == 'T') {
					// The second box is relabelled for treasure; for O and A it is shown alone
					// near the centre.
					infiniteTitle.setText(UiHelper.getBundle().get("other.reward.treasure"));
					if (type == 'O' || type == 'A') {
						goldBox.setVisible(false);
						infiniteBox.setPosition(135, 40);
						infiniteBox.setVisible(true);
					}

					int treasureValue = 0;
					String rewardStr = rewardItem.getString("reward");
					String[] parts;
					if (rewardStr.indexOf("-") > -1) {
						parts = rewardItem.getString("reward").split("-");
						treasureValue = MathUtil.random(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
					} else {
						treasureValue = Integer.parseInt(rewardStr);
					}

					// An entry with a non-empty rewardId names its treasure; only entries without
					// one are capped at 2000.
					boolean isNew = true;
					if (rewardItem.has("rewardId") && rewardItem.getString("rewardId") != null && !rewardItem.getString("rewardId").equals("")) {
						isNew = false;
					}

					if (isNew && treasureValue >= 2000) {
						treasureValue = 2000;
					}

					// without a reward id a random treasure is picked
					String treasureSlot = isNew ? "I0" + MathUtil.random(1, 8) : rewardItem.getString("rewardId");
					infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("treasure").findRegion(treasureSlot)));
					infiniteAmount.setText(Integer.toString(treasureValue));

					try {
						// After the treasure is recorded, any cached treasure dialog is removed
						// from the registry.
						QuestState.getInstance().addTreasureItem(treasureSlot, treasureValue);
						if (dialogs != null && (TreasureDialog)dialogs.get("treasureDialog") != null) {
							dialogs.remove("treasureDialog");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == 'G') {
					infiniteTitle.setText(UiHelper.getBundle().get("other.reward"));
					goldTitle.setText(UiHelper.getBundle().get("other.reward"));
					Object rewardResult = UiHelper.applyReward(rewardItem, 'I', level);
					// A null result from applyReward is shown as 1.
					int amount = rewardResult != null ? (int)rewardResult : 1;

					if (rewardType == 'S' || rewardType == 'J') {
						if (rewardType == 'S') {
							goldIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("stone")));
						} else {
							goldIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_jewel")));
						}
						// Locale.KOREA groups digits with commas, so 12345 shows as "12,345".
						goldAmount.setText(String.format(Locale.KOREA, "%,d", amount));
					} else {
						infiniteAmount.setText("" + amount);
						if (rewardType == 'F') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone")));
						} else if (rewardType == 'G') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_gold")));
						}
					}
				} else {
					// For R and D the outer else runs instead, showing the second box with gold
					// kept at x 55.
					if (type == 'A' || type == 'G' || type == 'C' || type == 'F' || type == 'O' || type == 'P') {
						if (rewardType == 'G') {
							infiniteBox.setVisible(false);
							goldBox.setVisible(true);
							goldBox.setPosition(135, 40);
							goldTitle.setText(UiHelper.getBundle().get("other.reward"));
						} else if (type == 'P') {
							goldBox.setVisible(true);
							goldBox.setPosition(55, 40);
							goldTitle.setText("Score");
							goldIcon.remove();
							goldAmount.setX(10);
							goldAmount.setText(rewardItem.getString("score"));
							infiniteBox.setVisible(true);
							infiniteBox.setPosition(220, 40);
						} else {
							// Any other entry is shown alone in the second box at x 135, with gold
							// hidden.
							goldBox.setVisible(false);
							infiniteBox.setVisible(true);
							infiniteBox.setPosition(135, 40);
						}
					} else {
						infiniteBox.setVisible(true);
						goldBox.setPosition(55, 40);
					}

					infiniteTitle.setText(UiHelper.getBundle().get("other.reward"));
					Object rewardResult = UiHelper.applyReward(rewardItem, 'I', level);
					int amount = rewardResult != null ? (int)rewardResult : 1;

					if (rewardType == 'G') {
						// the first gold reward goes to the gold box, further ones to the second box
						if (goldRewardCount >= 1) {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_gold")));
							infiniteAmount.setText(String.format(Locale.KOREA, "%,d", amount));
						} else {
							infiniteTitle.setText(UiHelper.getBundle().get("other.reward.gold1"));
							goldAmount.setText(String.format(Locale.KOREA, "%,d", amount));
						}
						goldRewardCount++;
					} else {
						// Non-gold amounts are shown without grouping, and the icon is chosen by
						// the entry letter.
						infiniteAmount.setText("" + amount);
						if (rewardType == 'J') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_jewel")));
						} else if (rewardType == 'S') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("stone")));
						} else if (rewardType == 'F') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone")));
						} else if (rewardType == 'P') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("occupyStone")));
						} else if (rewardType == 'O') {
							infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("Color_ICON_ParchmentA-TextS")));
						}
					}
				}
			}
		} else {
			// Any type outside the listed letters shows the infinite-mode result: both boxes plus
			// a score line in place of the name.
			if (rewardName != null) {
				rewardName.setVisible(false);
			}

			infiniteBox.setVisible(true);
			goldBox.setVisible(true);
			goldBox.setPosition(55, 40);

			infiniteIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone")));

			// The score labels are created on first use and reused afterwards.
			if (scoreTitle == null) {
				scoreTitle = new Label("Score :", UiHelper.getValueLabelStyle());
				scoreTitle.setColor(Color.GOLD);
				scoreTitle.setBounds(90, 147, 60, 45);
				board.addActor(scoreTitle);

				scoreValue = new Label("", UiHelper.getValueLabelStyle());
				scoreValue.setBounds(160, 147, 100, 45);
				scoreValue.setColor(Color.WHITE);
				board.addActor(scoreValue);
			}

			scoreTitle.setVisible(true);
			scoreValue.setVisible(true);
			// The score comes from the save data, not from the arguments; gold is grouped and
			// infinite is shown raw.
			scoreValue.setText(String.format(Locale.KOREA, "%,d", SaveData.getInstance().getInfiniteScore()));
			infiniteTitle.setText(UiHelper.getBundle().get("other.reward.infinite"));
			goldAmount.setText(String.format(Locale.KOREA, "%,d", gold));
			infiniteAmount.setText("" + infinite);
			HudLabels.getInstance().refreshRank();
		}
	}
}

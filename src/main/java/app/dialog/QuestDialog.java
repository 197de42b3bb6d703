/*
 * Builds a modal quest board with three tabbed panels: the main quest chain, a scrolling list of
 * repeatable sub-quests, and a list of wave-clear rewards. The constructor builds all three panels
 * once from QuestState and SaveData. Later, onRefresh re-reads progress and updates each
 * registered claim button, its bar and its text, finding each actor by a name made of a prefix
 * ("btn_", "commonBar_", "barTxt_", "tbl_") plus the quest key. Claims run in button listeners
 * that write to SaveData and QuestState and start fly and banner effects; these effects are
 * tracked in UiHelper.sceneActors, which hide drains. Sub-quest buttons keep claiming while held:
 * touchDown arms the hold, act calls claimHeldQuest every 0.15 seconds, and touchUp or a claim
 * that cannot be paid ends it.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.db.QueryResult;
import app.effect2.CoinFlyEffect;
import app.effect2.MessageBanner;
import app.effect2.QuestBar;
import app.ui.LevelSlider;
import game.audio.Completable;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

public class QuestDialog extends BaseDialog {
   /**
    * Group-reward picture in the main panel's lower box. It is created by the first
    * updateRewardIcon call, and later calls only swap its drawable and bounds, so the actor
    * already added to that box updates in place.
    */
   Image rewardIcon;
   /**
    * Group-reward amount label in the main panel. It is assigned at the end of buildMainPanel, and
    * the main claim listener rewrites it when a group of three rounds completes.
    */
   Label rewardLabel;
   /**
    * Stays null until the constructor creates it. The tab listener dereferences both scroll panes,
    * so that listener must not run before they exist.
    */
   ScrollPane generalScroll = null;
   ScrollPane achievementScroll = null;
   public Table mainTable = null;
   /**
    * Hold-to-claim state. holding is true from a touchDown on a sub-quest claim button until
    * touchUp or a claim that cannot continue. holdTimer accumulates frame time in act. heldQuestId
    * is the key of the pressed row. show resets all three.
    */
   boolean holding;
   float holdTimer;
   String heldQuestId;
   /**
    * Refreshed right after a main-quest round is claimed.
    */
   private QuestBar feedback;
   /**
    * Registry looked up by the keys "heroBookDialog" and "heroDetailDialog", and passed to
    * UiHelper when summon results or tutorials are shown.
    */
   private DialogRegistry<String, BaseDialog> dialogs;
   /**
    * Bottom menu buttons, used only by hide: indexes 0 and 3 serve as tutorial pointer targets.
    */
   ButtonGroup<ImageButton> tabGroup;
   /**
    * Holds the main "btn_Q" button plus one button per sub-quest row, each named "btn_" + key.
    * onRefresh walks this list. Wave-row buttons are never added, so onRefresh leaves them alone.
    */
   private ObjectList<ImageButton> claimButtons;
   /**
    * Shared by every LevelSlider in the dialog. knobBefore is the filled part of the bar, and a
    * minimum width of zero lets it shrink to nothing when progress is zero.
    */
   ProgressBar.ProgressBarStyle barStyle;
   /**
    * Shared by all claim buttons. The disabled drawable is what a button shows after
    * setDisabled(true).
    */
   ImageButton.ImageButtonStyle buttonStyle;
   Table board;

   /**
    * Builds every panel eagerly, in order. The board exists before anything is added to it.
    * mainTable is created and attached before buildMainPanel fills it. The last cleared wave is
    * read once and used for all wave rows, so those rows reflect that wave as it stood at
    * construction.
    */
   public QuestDialog(String title, Window.WindowStyle windowStyle, QuestBar feedback, DialogRegistry<String, BaseDialog> dialogs, ButtonGroup<ImageButton> bottomMenuBtnGroup) {
      super(title, windowStyle);
      this.holding = false;
      this.holdTimer = 0.0F;
      this.heldQuestId = "";
      this.feedback = feedback;
      this.dialogs = dialogs;
      this.tabGroup = bottomMenuBtnGroup;
      this.setModal(true);
      this.setMovable(false);
      this.setResizable(false);
      this.claimButtons = new ObjectList();
      ImageTextButton.ImageTextButtonStyle tabStyle = new ImageTextButton.ImageTextButtonStyle();
      tabStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("TITLE_tab1")));
      // checked and down share one drawable, so the selected tab looks the same as a pressed tab.
      tabStyle.checked = tabStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("TITLE_tab2")));
      tabStyle.font = AssetLoader.defaultFont;
      Color color1 = new Color(0.2F, 0.45F, 0.85F, 0.5F);
      this.barStyle = new ProgressBar.ProgressBarStyle();
      this.barStyle.knobBefore = UiHelper.createSolidDrawable(160, 22, color1);
      this.barStyle.knobBefore.setMinHeight(22.0F);
      this.barStyle.knobBefore.setMinWidth(0.0F);
      this.buttonStyle = new ImageButton.ImageButtonStyle();
      this.buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn")));
      this.buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_down")));
      this.buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_disabled")));
      this.board = new Table();
      this.board.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("UI_board1"))));
      // Centers the 540 by 580 board in design space using integer division. For example, a design
      // width of 720 gives x = 360 - 270 = 90.
      this.board.setBounds((float)(AssetLoader.designWidth / 2 - 270), (float)(AssetLoader.designHeight / 2 - 290), 540.0F, 580.0F);
      Label label2 = new Label(UiHelper.getBundle().f("other.quest"), UiHelper.getHintLabelStyle());
      label2.setAlignment(1);
      label2.setBounds(170.0F, 523.0F, 200.0F, 20.0F);
      this.board.addActor(label2);
      Image CloseButton = new Image(UiHelper.getAtlas("icon").I("icon_close1"));
      CloseButton.setBounds(490.0F, 520.0F, 50.0F, 50.0F);
      // The close control is a plain Image with a ClickListener rather than a Button, so it has no
      // pressed or disabled look.
      CloseButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().playUiClick();
            QuestDialog.this.hide((Action)null);
         }
      });
      this.board.addActor(CloseButton);
      ImageTextButton mainBtn = new ImageTextButton(UiHelper.localize("other.questMain"), tabStyle);
      ImageTextButton generalBtn = new ImageTextButton(UiHelper.localize("other.questGeneral"), tabStyle);
      ImageTextButton achievementBtn = new ImageTextButton(UiHelper.localize("other.quest.achievement"), tabStyle);
      mainBtn.setPosition(28.0F, 460.0F);
      generalBtn.setPosition(150.0F, 460.0F);
      achievementBtn.setPosition(272.0F, 460.0F);
      this.board.addActor(mainBtn);
      this.board.addActor(generalBtn);
      this.board.addActor(achievementBtn);
      // With both the minimum and maximum check count at 1, exactly one tab is always selected,
      // and clicking the selected tab cannot uncheck it. ButtonGroup.add checks the first added
      // button automatically, so the main tab starts selected.
      ButtonGroup<ImageTextButton> btnGroup = new ButtonGroup();
      btnGroup.setMinCheckCount(1);
      btnGroup.setMaxCheckCount(1);
      btnGroup.add(mainBtn);
      btnGroup.add(generalBtn);
      btnGroup.add(achievementBtn);
      // Listeners are attached only after the buttons join the group. The automatic check of the
      // main tab therefore reaches no listener, which matters because the scroll panes are still
      // null at that point. mainTable starts visible by default.
      ChangeListener btnListener = new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            // Switching tabs fires change events on both the tab being unchecked and the tab being
            // checked. This guard lets only the newly checked tab act, so the sound plays once per
            // switch.
            if (((ImageTextButton)actor).isChecked()) {
               SoundManager.getInstance().playUiClickAlt();
               if (mainBtn.isChecked()) {
                  QuestDialog.this.mainTable.setVisible(true);
                  QuestDialog.this.generalScroll.setVisible(false);
                  QuestDialog.this.achievementScroll.setVisible(false);
               } else if (generalBtn.isChecked()) {
                  QuestDialog.this.mainTable.setVisible(false);
                  QuestDialog.this.generalScroll.setVisible(true);
                  QuestDialog.this.achievementScroll.setVisible(false);
               } else if (achievementBtn.isChecked()) {
                  QuestDialog.this.mainTable.setVisible(false);
                  QuestDialog.this.generalScroll.setVisible(false);
                  QuestDialog.this.achievementScroll.setVisible(true);
               }
            }

         }
      };
      mainBtn.addListener(btnListener);
      generalBtn.addListener(btnListener);
      achievementBtn.addListener(btnListener);
      this.addActor(this.board);
      // One row per node under QuestState's sub node, each keyed by the node's id. That id becomes
      // the suffix in the row's actor names.
      Table generalTbl = new Table();
      this.generalScroll = new ScrollPane(generalTbl, new ScrollPane.ScrollPaneStyle());
      this.generalScroll.setVisible(false);
      this.generalScroll.setBounds(0.0F, 25.0F, 540.0F, 430.0F);
      this.board.addActor(this.generalScroll);
      DataNode.JsonIterator iter = QuestState.getInstance().getSubNode().iterator();

      while(iter.hasNext()) {
         DataNode sub = (DataNode)iter.next();
         generalTbl.add(this.buildQuestRow(sub.id, sub)).width(510.0F).height(120.0F).padBottom(8.0F).row();
      }

      // The same wave value drives both the main panel call and the filtering and button states of
      // the achievement rows below.
      int wave = SaveData.getInstance().getDefenceLastClearWave();
      this.mainTable = new Table();
      this.mainTable.setBounds(10.0F, 20.0F, 520.0F, 435.0F);
      this.board.addActor(this.mainTable);
      // Must run after mainTable exists. It also creates rewardIcon and assigns rewardLabel, which
      // the main claim listener later reads.
      this.buildMainPanel(wave);
      Table achievementTbl = new Table();
      // Keeps rows at the top of the scroll area, so a short list does not float in the middle.
      achievementTbl.top();
      this.achievementScroll = new ScrollPane(achievementTbl, new ScrollPane.ScrollPaneStyle());
      this.achievementScroll.setVisible(false);
      this.achievementScroll.setBounds(0.0F, 25.0F, 540.0F, 430.0F);
      this.board.addActor(this.achievementScroll);
      int cnt = 0;
      iter = SaveData.getInstance().getQuestTable().get("growSub").iterator();

      while(iter.hasNext()) {
         DataNode node = (DataNode)iter.next();
         String key = node.id;
         // cleared waves whose reward was already taken are not listed
         if (wave >= Integer.parseInt(key) && QuestState.getInstance().isSubGrown(key)) {
            continue;
         }

         achievementTbl.add(this.buildWaveRow(key, node, wave)).width(510.0F).height(120.0F).padBottom(8.0F).row();
         ++cnt;
      }

      // When every row was filtered out, a centered message is placed with absolute bounds through
      // addActor rather than as a table cell, so it sits at y 230 regardless of the table layout.
      if (cnt <= 0) {
         Label clearLabel = new Label(UiHelper.localize("label.t032"), UiHelper.getBoldLabelStyle());
         clearLabel.setAlignment(1);
         clearLabel.setBounds(0.0F, 230.0F, 540.0F, 30.0F);
         achievementTbl.addActor(clearLabel);
      }

      // Closes the dialog when the dialog itself is clicked outside the board. Clicks on children
      // have a different target and are ignored. The bounds test uses <= on the left and bottom
      // edges, so with the board at x 90 a click at exactly x 90 counts as outside.
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            if (event.getTarget() instanceof QuestDialog && (x <= QuestDialog.this.board.getX() || x > QuestDialog.this.board.getX() + QuestDialog.this.board.getWidth() || y <= QuestDialog.this.board.getY() || y > QuestDialog.this.board.getY() + QuestDialog.this.board.getHeight())) {
               QuestDialog.this.hide((Action)null);
            }

         }
      });
   }

   /**
    * Adds nothing beyond the base build step.
    */
   @Override
   public void onBuild() {
      super.onBuild();
   }

   /**
    * Re-syncs each claim button in claimButtons with QuestState. The key is the button name with
    * "btn_" removed. "Q" is the main quest, and any other key is a sub-quest id.
    */
   @Override
   public void onRefresh() {
      super.onRefresh();
      DataNode q = QuestState.getInstance().getQuestNode();
      DataNode sub = QuestState.getInstance().getSubNode();

      try {
         // The whole loop sits in one try block. An exception on one button stops updates for all
         // the buttons after it and is only printed.
         for(int i = 0; i < this.claimButtons.size; ++i) {
            ImageButton btn = (ImageButton)this.claimButtons.get(i);
            String qKey = btn.getName().replace("btn_", "");
            if (qKey.equals("Q")) {
               if (q != null) {
                  int goal = QuestState.getInstance().getQuestGoal();
                  long curval = QuestState.getInstance().getQuestValue("Q");
                  char questType = q.getChar("questType");
                  // The main slider is read without a null check, unlike the sub-quest lookups
                  // below.
                  LevelSlider slider = (LevelSlider)this.mainTable.findActor("commonBar_" + qKey);
                  slider.setValue((float)curval);
                  Label label = (Label)this.mainTable.findActor("barTxt_" + qKey);
                  // Quest types 'W' and 'I' show only the goal, while other types show progress
                  // such as "3 / 10" for value 3 and goal 10.
                  label.setText(questType != 'W' && questType != 'I' ? curval + " / " + goal : Integer.toString(goal));
                  // Enabled once the value reaches the goal. For example, a value of 10 against a
                  // goal of 10 enables the button.
                  if (curval < (long)goal) {
                     btn.setDisabled(true);
                  } else {
                     btn.setDisabled(false);
                  }
               } else {
                  // With no main quest node, the button stays disabled.
                  btn.setDisabled(true);
               }
            } else {
               int tval = sub.get(qKey).getInt("data");
               // Progress counts from the last claimed amount and is clamped at zero. For example,
               // a value of 25 with a finish value of 20 and data 10 gives 5, shows "5 / 10", and
               // keeps the button disabled.
               long curval = QuestState.getInstance().getQuestValue(qKey) - QuestState.getInstance().getFinishValue(qKey);
               if (curval < 0L) {
                  curval = 0L;
               }

               // Looked up inside generalScroll and null-checked, so a key without a bar or label
               // still gets its button state set.
               LevelSlider bar = (LevelSlider)this.generalScroll.findActor("commonBar_" + qKey);
               if (bar != null) {
                  bar.setValue((float)curval);
               }

               Label lbl = (Label)this.generalScroll.findActor("barTxt_" + qKey);
               if (lbl != null) {
                  lbl.setText(curval + " / " + tval);
               }

               if (curval < (long)tval) {
                  btn.setDisabled(true);
               } else {
                  btn.setDisabled(false);
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Builds one wave-clear row. The reward art depends on rewardType and heroType, followed by the
    * amount and a claim button whose state comes from comparing the current wave with the node's
    * "wave" field and from isSubGrown. The button is not added to claimButtons, so its state
    * changes only here and in its own listener.
    */
   public Table buildWaveRow(String key, DataNode data, final int wave) {
      Table tbl = new Table();
      tbl.setName("tbl_" + key);
      tbl.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("Contents_board1"))));
      String heroType = data.getString("heroType");
      final int rewardData = data.getInt("rewardData");
      final char rewardType = data.getChar("rewardType");
      final int rewardWave = data.getInt("wave");
      Actor contents = null;
      // 'I' shows an item box and 'J' a jewel picture. Any other reward type shows a hero box
      // chosen by heroType "A" or "B".
      if (rewardType == 'I') {
         contents = new Image(UiHelper.getAtlas("icon").I("boxitem1"));
         ((Actor)contents).setBounds(57.5F, 22.5F, 70.0F, 59.0F);
      } else if (rewardType == 'J') {
         contents = new Image(UiHelper.getAtlas("icon").I("shopJewel2"));
         ((Actor)contents).setBounds(50.0F, 17.5F, 85.0F, 80.0F);
      } else {
         if (heroType.equals("A")) {
            contents = new Image(UiHelper.getAtlas("icon").I("boxHero1"));
         } else if (heroType.equals("B")) {
            contents = new Image(UiHelper.getAtlas("icon").I("boxHero2"));
         }

         ((Actor)contents).setBounds(50.0F, 17.5F, 85.0F, 80.0F);
      }

      tbl.addActor((Actor)contents);
      // These locals shadow the rewardIcon and rewardLabel fields, so building a wave row never
      // touches the main panel's group-reward actors.
      Image rewardIcon = new Image(UiHelper.getAtlas("icon").I("Simple_ICON_Close_Gray"));
      rewardIcon.setPosition(170.0F, 40.0F);
      tbl.addActor(rewardIcon);
      Label rewardLabel = new Label(Integer.toString(rewardData), UiHelper.getHeaderLabelStyle());
      // Item rewards get an extra name line above the amount, so the amount moves down 5 units to
      // make room.
      if (rewardType == 'I') {
         Label rewardName = new Label(UiHelper.localize("item.gradeU") + " " + UiHelper.localize("label.t010"), UiHelper.getTipLabelStyle());
         rewardName.setColor(Color.GOLDENROD);
         rewardName.setBounds(230.0F, 55.0F, 100.0F, 30.0F);
         tbl.addActor(rewardName);
         rewardLabel.setBounds(230.0F, 35.0F, 100.0F, 30.0F);
      } else {
         rewardLabel.setBounds(230.0F, 40.0F, 100.0F, 30.0F);
      }

      tbl.addActor(rewardLabel);
      final ImageButton btn_claim = new ImageButton(this.buttonStyle);
      final Label lbl_reward = new Label("WAVE " + rewardWave + "\nCLEAR", UiHelper.getValueLabelStyle());
      final Image crownImg = new Image(UiHelper.getAtlas("icon").I("crown"));
      crownImg.setPosition(62.5F, 35.0F);
      crownImg.setVisible(false);
      btn_claim.setDisabled(true);
      btn_claim.setBounds(340.0F, 10.0F, 150.0F, 100.0F);
      lbl_reward.setBounds(0.0F, 0.0F, 150.0F, 100.0F);
      lbl_reward.setAlignment(1);
      btn_claim.addActor(lbl_reward);
      btn_claim.addActor(crownImg);
      // There are three states. The wave is reached and the reward unclaimed: the button is
      // enabled. The wave is reached and the reward claimed: the button is disabled and the crown
      // replaces the text. The wave is not reached: the button is disabled.
      if (wave >= rewardWave) {
         if (QuestState.getInstance().isSubGrown(key)) {
            btn_claim.setDisabled(true);
            lbl_reward.setVisible(false);
            crownImg.setVisible(true);
         } else {
            btn_claim.setDisabled(false);
         }
      } else {
         btn_claim.setDisabled(true);
      }

      tbl.addActor(btn_claim);
      // Disables the button first so a second press cannot start another claim while this one
      // runs. Only the full-inventory path re-enables it.
      btn_claim.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent onClick, Actor button) {
            ((ImageButton)button).setDisabled(true);

            try {
               // Looks for an existing questGrow row for this key, stored under its encrypted id.
               // If one exists, the reward was already taken: an error banner is shown and the
               // button stays disabled.
               QueryResult rs = SaveData.getInstance().queryHero("questGrow", "isReward", "id='" + CryptoHelper.getInstance().encrypt(key) + "'");
               if (rs.next()) {
                  MessageBanner msg = (MessageBanner)Pools.obtain(MessageBanner.class);
                  msg.showQuick(UiHelper.getBundle().f("error.reward"));
                  QuestDialog.this.getStage().addActor(msg);
                  UiHelper.sceneActors.add(msg);
                  return;
               }

               // For hero rewards, a hero is picked by heroType and the claim is recorded in both
               // questGrow and QuestState. The row then switches to the crown, and only afterwards
               // is rewardData added to that hero's gradeExp.
               if (rewardType == 'H') {
                  DataNode hero = null;
                  String heroId = "";
                  if (heroType.equals("A")) {
                     hero = SaveData.getInstance().pickHeroByGrade('A', 'A');
                     heroId = hero.id;
                  } else if (heroType.equals("B")) {
                     hero = SaveData.getInstance().pickHeroByGrade('A', 'B');
                     heroId = hero.id;
                  }

                  // The claim is stored before the experience is added, so an exception later in
                  // this branch still leaves the reward marked as taken.
                  String query = "insert into questGrow (id,isReward) values ('" + CryptoHelper.getInstance().encrypt(key) + "','Y')";
                  SaveData.getInstance().execSql(query);
                  QuestState.getInstance().putGrow(key, rewardWave);
                  lbl_reward.setVisible(false);
                  crownImg.setVisible(true);
                  // The hero's table row is found through the id stored for heroId in
                  // UiHelper.pendingValues, not through heroId itself.
                  rs = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + (String)UiHelper.pendingValues.get(heroId) + "'");
                  if (rs.next()) {
                     CryptoHelper.getInstance().decrypt(rs.getString("grade"));
                     // The stored experience is decrypted, increased and re-encrypted. For
                     // example, a stored 40 with rewardData 10 writes the encrypted text of "50".
                     int curExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp")));
                     curExp += rewardData;
                     String afterExp = CryptoHelper.getInstance().encrypt(Integer.toString(curExp));
                     SaveData.getInstance().updateHeroField("gradeExp", afterExp, UiHelper.pendingValues.get(heroId));
                     DetailDialog itemSummonDialog = UiHelper.getItemSummonDialog(QuestDialog.this.dialogs);
                     itemSummonDialog.showHero(hero, rewardData, "boxHero1");
                     itemSummonDialog.show(QuestDialog.this.getStage(), (Action)null);
                     // Bounds are set after show and center a 600-wide dialog. For example, a
                     // design width of 720 gives x = 60.
                     itemSummonDialog.setBounds((float)(AssetLoader.designWidth / 2 - 300), 0.0F, 600.0F, 700.0F);
                     UiHelper.autoSaveEnabled = true;
                     HeroBookDialog book = (HeroBookDialog)QuestDialog.this.dialogs.get("heroBookDialog");
                     if (book != null) {
                        book.selectHero(heroId);
                     }
                  }
               } else if (rewardType == 'I') {
                  // If the item count has reached the maximum, nothing is recorded, a banner is
                  // shown and the button is re-enabled, so the reward can be claimed after space
                  // is freed.
                  if (SaveData.getInstance().countItems() >= SaveData.getInstance().getItemMaxCnt()) {
                     MessageBanner msg = (MessageBanner)Pools.obtain(MessageBanner.class);
                     msg.showMessage(UiHelper.getBundle().f("error.itemMax"), 3.0F);
                     QuestDialog.this.getStage().addActor(msg);
                     UiHelper.sceneActors.add(msg);
                     ((ImageButton)button).setDisabled(false);
                     return;
                  }

                  SaveData.getInstance().execSql("insert into questGrow (id,isReward) values ('" + CryptoHelper.getInstance().encrypt(key) + "','Y')");
                  QuestState.getInstance().putGrow(key, rewardWave);
                  lbl_reward.setVisible(false);
                  crownImg.setVisible(true);
                  DataNode item = SaveData.getInstance().pickItemFromTable((String)null, 'I', 'U');
                  UiHelper.showSummonResult(QuestDialog.this.dialogs, QuestDialog.this.getStage(), 'I', 'U', item.id, "");
                  // If the hero detail dialog is registered and its item panel exists, its item
                  // list is reloaded. Any exception from that reload is swallowed.
                  if (QuestDialog.this.dialogs.get("heroDetailDialog") != null) {
                     HeroDetailDialog heroDetail = (HeroDetailDialog)QuestDialog.this.dialogs.get("heroDetailDialog");
                     if (heroDetail.itemPanel != null) {
                        try {
                           heroDetail.reloadItems('A');
                        } catch (Exception ignored) {
                        }
                     }
                  }
               } else if (rewardType == 'J') {
                  SaveData.getInstance().execSql("insert into questGrow (id,isReward) values ('" + CryptoHelper.getInstance().encrypt(key) + "','Y')");
                  QuestState.getInstance().putGrow(key, rewardWave);
                  lbl_reward.setVisible(false);
                  crownImg.setVisible(true);
                  SaveData.getInstance().addJewel(true, rewardData);
                  // The coin effect starts near the row. Its y is the row's y minus 340 plus the
                  // current scroll offset; for example, row y 300 with scrollY 100 gives 60.
                  Actor protrtoype = QuestDialog.this.achievementScroll.findActor("tbl_" + key);
                  CoinFlyEffect fcoin = (CoinFlyEffect)Pools.obtain(CoinFlyEffect.class);
                  fcoin.start(730.0F, protrtoype.getY() - 340.0F + QuestDialog.this.achievementScroll.getScrollY(), 'J', "");
                  UiHelper.sceneActors.add(fcoin);
                  QuestDialog.this.addActor(fcoin);
                  SoundManager.getInstance().playSoundIfIdle("glassbell");
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
      return tbl;
   }

   /**
    * Chooses the picture for a group reward. Hero rewards use box art for "randomA" and "randomB",
    * and "panel_" + heroId otherwise, with "cannon1" placed 10 units lower. Item rewards use an
    * item box. Everything else uses gold, jewel for 'J', or stone for 'S'. The first call creates
    * the Image, and later calls reuse it.
    */
   public void updateRewardIcon(DataNode rewardData) {
      char rewardType = rewardData.getChar("rewardType");
      // Creation path, reached only before buildMainPanel has added the icon to its box.
      if (this.rewardIcon == null) {
         String img = "icon_gold";
         if (rewardType == 'H') {
            String heroId = rewardData.getString("heroId");
            String panel = heroId.equals("randomA") ? "boxHero1" : (heroId.equals("randomB") ? "boxHero2" : "panel_" + heroId);
            this.rewardIcon = new Image(UiHelper.getAtlas("icon").I(panel));
            if (!heroId.equals("randomA") && !heroId.equals("randomB")) {
               if (heroId.equals("cannon1")) {
                  this.rewardIcon.setBounds(20.0F, 5.0F, 90.0F, 90.0F);
               } else {
                  this.rewardIcon.setBounds(20.0F, 15.0F, 90.0F, 90.0F);
               }
            } else {
               this.rewardIcon.setBounds(22.0F, 18.0F, 65.0F, 60.0F);
            }
         } else if (rewardType == 'I') {
            this.rewardIcon = new Image(UiHelper.getAtlas("icon").I("boxItem1"));
            this.rewardIcon.setBounds(22.0F, 18.0F, 65.0F, 60.0F);
         } else {
            if (rewardType == 'J') {
               img = "icon_jewel";
            } else if (rewardType == 'S') {
               img = "stone";
            }

            this.rewardIcon = new Image(UiHelper.getAtlas("icon").I(img));
            this.rewardIcon.setBounds(60.0F, 30.0F, 30.0F, 30.0F);
         }
      } else if (rewardType == 'H') {
         String heroId = rewardData.getString("heroId");
         String panel = heroId.equals("randomA") ? "boxHero1" : (heroId.equals("randomB") ? "boxHero2" : "panel_" + heroId);
         this.rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").I(panel)));
         if (!heroId.equals("randomA") && !heroId.equals("randomB")) {
            if (heroId.equals("cannon1")) {
               this.rewardIcon.setBounds(20.0F, 5.0F, 90.0F, 90.0F);
            } else {
               this.rewardIcon.setBounds(20.0F, 15.0F, 90.0F, 90.0F);
            }
         } else {
            this.rewardIcon.setBounds(22.0F, 18.0F, 65.0F, 60.0F);
         }
      } else if (rewardType == 'I') {
         this.rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").I("boxItem1")));
         this.rewardIcon.setBounds(20.0F, 18.0F, 65.0F, 60.0F);
      } else {
         String img = "icon_gold";
         if (rewardType == 'J') {
            img = "icon_jewel";
         } else if (rewardType == 'S') {
            img = "stone";
         }

         this.rewardIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").I(img)));
         this.rewardIcon.setBounds(60.0F, 30.0F, 30.0F, 30.0F);
      }

   }

   /**
    * Builds the main quest panel. It holds a refresh icon, three round markers with a final chest,
    * the current quest card with its bar and claim button, and the group-reward box below. The
    * quest and group nodes are read without null checks, so both must exist when the dialog is
    * built.
    */
   public void buildMainPanel(final int wave) {
      Image RefiIcon = new Image(UiHelper.getAtlas("icon").I("ROUND_BTN_Refresh"));
      RefiIcon.setPosition(450.0F, 400.0F);
      this.mainTable.addActor(RefiIcon);
      // Confirm action for refreshing the main quest. It resets the quest, adds 1 to the 'T' quest
      // value, calls addJewel with false and 100, refreshes the HUD jewel count, hides the shared
      // result dialog and re-syncs the buttons through onRefresh.
      ChangeListener refi2 = new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            try {
               SoundManager.getInstance().playSoundIfIdle("click4");
               QuestState.getInstance().resetQuest();
               QuestState.getInstance().addQuestValue('T', 1L);
               SaveData.getInstance().addJewel(false, 100);
               HudLabels.getInstance().refreshJewel();
               UiHelper.resultDialog.hide((Action)null);
               QuestDialog.this.onRefresh();
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      };
      RefiIcon.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().playUiClick();
            // Opens the shared result dialog with the cost shown as "J" and "100", matching the
            // amount used in the confirm action, and hands it refi2 as the action to run.
            UiHelper.showResultDialog(QuestDialog.this.getStage(), 'Q', refi2, "J", "100", UiHelper.getBundle().f("confirm.msg01"));
         }
      });
      final DataNode q = QuestState.getInstance().getQuestNode();
      Image progressBar = new Image(UiHelper.getAtlas("gui").I("quest_control_Bar"));
      progressBar.setBounds(40.0F, 130.0F, 20.0F, 280.0F);
      this.mainTable.addActor(progressBar);
      // Round markers are stacked 75 units apart at y 360, 285 and 210. Indexes below the saved
      // main-quest round get a green check; for example, round 2 makes the first two green.
      int round = SaveData.getInstance().getMainQuest();

      for(int q_num = 0; q_num < 3; ++q_num) {
         Image q_icon = new Image(UiHelper.getAtlas("icon").I("BackBTN_Round_Small_Pressed"));
         q_icon.setPosition(25.0F, (float)(360 - q_num * 75));
         String check_type = "Check-Gray";
         if (q_num < round) {
            check_type = "Check-Green";
         }

         Image qCheck = new Image(UiHelper.getAtlas("icon").I(check_type));
         qCheck.setName("roundCheck_" + q_num);
         // Each check sits 10 units right of and 6 units above its circle so it lands inside it.
         qCheck.setPosition(35.0F, (float)(366 - q_num * 75));
         this.mainTable.addActor(q_icon);
         this.mainTable.addActor(qCheck);
      }

      Image fimg = new Image(UiHelper.getAtlas("icon").I("Color_ICON_TreasureBox-Gold"));
      fimg.setName("finishImg");
      fimg.setPosition(25.0F, 130.0F);
      this.mainTable.addActor(fimg);
      Table tbl = new Table();
      tbl.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("Contents_board1"))));
      tbl.setBounds(90.0F, 270.0F, 400.0F, 120.0F);
      this.mainTable.addActor(tbl);
      String txt = "";
      char questType = q.getChar("questType");
      char rewardType = q.getChar("rewardType");
      int goal = QuestState.getInstance().getQuestGoal();
      int rev = QuestState.getInstance().getRewardAmount();
      // 'W' quests prefix the goal. For example, a goal of 5 gives "5 " plus the localized
      // "quest.W" text.
      if (questType == 'W') {
         txt = goal + " " + UiHelper.localize("quest." + questType);
      } else {
         txt = UiHelper.localize("quest." + questType);
      }

      Label lbl1 = new Label(txt, UiHelper.getCaptionLabelStyle());
      lbl1.setBounds(30.0F, 70.0F, 180.0F, 20.0F);
      lbl1.setAlignment(1);
      tbl.addActor(lbl1);
      long curval = QuestState.getInstance().getQuestValue("Q");
      // The bar runs from 0 to the goal in steps of 1, and its value is the current main-quest
      // progress.
      LevelSlider slider = new LevelSlider(0.0F, (float)goal, 1.0F, false, this.barStyle);
      slider.setName("commonBar_Q");
      slider.setBounds(40.0F, 25.0F, 160.0F, 24.0F);
      slider.setValue((float)curval);
      tbl.addActor(slider);
      txt = curval + " / " + goal;
      Label lbl = new Label(txt, UiHelper.getSubLabelStyle());
      lbl.setBounds(40.0F, 25.0F, 160.0F, 24.0F);
      lbl.setName("barTxt_Q");
      lbl.setAlignment(1);
      tbl.addActor(lbl);
      // Starts disabled even if the goal is already met. Only onRefresh enables it, which is why
      // it is registered in claimButtons.
      ImageButton btn = new ImageButton(this.buttonStyle);
      btn.setName("btn_Q");
      btn.setBounds(235.0F, 10.0F, 150.0F, 100.0F);
      btn.setDisabled(true);
      tbl.addActor(btn);
      this.claimButtons.add(btn);
      Label lbl3 = new Label(UiHelper.getBundle().f("other.reward"), UiHelper.getBoldLabelStyle());
      lbl3.setPosition(0.0F, 60.0F);
      lbl3.setWidth(150.0F);
      lbl3.setAlignment(1);
      btn.addActor(lbl3);
      // Adds thousands grouping. For example, 12345 becomes "12,345".
      Label amountLbl = new Label(String.format(Locale.KOREA, "%,d", rev), UiHelper.getSubLabelStyle());
      amountLbl.setBounds(20.0F, 23.0F, 130.0F, 30.0F);
      amountLbl.setAlignment(1);
      btn.addActor(amountLbl);
      String img = "icon_gold";
      if (rewardType == 'J') {
         img = "icon_jewel";
      } else if (rewardType == 'S') {
         img = "stone";
      }

      Image imgIcon = new Image(UiHelper.getAtlas("icon").I(img));
      imgIcon.setPosition(7.0F, 23.0F);
      btn.addActor(imgIcon);
      tbl.addActor(btn);
      // Final copies the listener captures so it can repaint this card after the quest advances.
      // lbl1, slider and lbl are captured the same way.
      final Image fimgIcon = imgIcon;
      final Label fimgLabel = amountLbl;
      btn.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent onClick, Actor button) {
            String noBonus = "";
            ((ImageButton)button).setDisabled(true);
            DataNode qn = QuestState.getInstance().getQuestNode();
            int rnd = SaveData.getInstance().getMainQuest();
            qn.getChar("questType");
            QuestState.getInstance().getQuestGoal();
            int reward = QuestState.getInstance().getRewardAmount();
            char rv = qn.getChar("rewardType");

            try {
               int prob = QuestState.getInstance().getLevelBonus("RS05");
               boolean isDouble;
               // The bonus value is divided by 10 with integer division before rollChance. For
               // example, 250 gives 25, while any value from 1 to 9 gives 0.
               if (prob > 0 && UiHelper.rollChance(prob / 10)) {
                  reward *= 2;
                  isDouble = true;
               } else {
                  isDouble = false;
               }

               // the third round also completes the group and pays its reward
               DataNode sub;
               boolean goBoss;
               // rnd is the count of rounds done before this claim, so rnd 2 makes this the third
               // round. With no group node, the claim stops here and nothing is paid, with the
               // button already disabled.
               if (rnd + 1 >= 3) {
                  sub = QuestState.getInstance().getGroupNode();
                  if (sub == null) {
                     return;
                  }

                  goBoss = true;
               } else {
                  goBoss = false;
                  sub = null;
               }

               // Advances before the new quest is read at the end, and before nextGroup is read.
               // sub was taken earlier, so it still holds the group that just finished, and its
               // reward is what gets paid.
               QuestState.getInstance().advanceQuest(goBoss);
               QuestState.getInstance().addQuestValue('T', 1L);
               QuestDialog.this.feedback.refresh();
               // Marks the marker of the round just finished. When the group completes, all three
               // markers are reset to gray further down.
               Image roundCheck = (Image)QuestDialog.this.mainTable.findActor("roundCheck_" + rnd);
               if (roundCheck != null) {
                  roundCheck.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("Check-Green"))));
               }

               // Pays the round reward, doubled if the bonus roll succeeded.
               if (rv == 'G') {
                  SaveData.getInstance().addGold(true, reward);
               } else if (rv == 'S') {
                  SaveData.getInstance().addStone(true, reward);
               } else if (rv == 'J') {
                  SaveData.getInstance().addJewel(true, reward);
               }

               CoinFlyEffect fcoin = (CoinFlyEffect)Pools.obtain(CoinFlyEffect.class);
               fcoin.start(715.0F, 385.0F, rv, "");
               UiHelper.sceneActors.add(fcoin);
               QuestDialog.this.addActor(fcoin);
               if (goBoss) {
                  // Read after advanceQuest, so this is the next group. Its reward feeds the label
                  // and icon in the lower box.
                  DataNode nextGroup = QuestState.getInstance().getGroupNode();
                  QuestDialog.this.rewardLabel.setText(String.format(Locale.KOREA, "%,d", nextGroup.getInt("reward")));
                  char groupRewardType = sub.getChar("rewardType");
                  int count = sub.getInt("reward");
                  // The same roll that doubled the round reward also doubles the group reward.
                  if (isDouble) {
                     count *= 2;
                  }

                  for(int i = 0; i < 3; ++i) {
                     Image otherRoundCheck = (Image)QuestDialog.this.mainTable.findActor("roundCheck_" + i);
                     if (otherRoundCheck != null) {
                        otherRoundCheck.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I("Check-Gray"))));
                     }
                  }

                  QuestDialog.this.updateRewardIcon(nextGroup);
                  QuestDialog.this.rewardLabel.setText(String.format(Locale.KOREA, "%,d", nextGroup.getInt("reward")));
                  if (groupRewardType == 'H') {
                     String pid = sub.getString("heroId");
                     DataNode pHero;
                     if (pid.equals("randomA")) {
                        // A "randomA" reward of exactly 10 when the next group id is "8" draws
                        // either "ballista" or "mortar" by coin flip from the hero table. In every
                        // other case, or if that lookup returns null, a hero is picked by grade
                        // 'A', 'A'.
                        if (count == 10 && nextGroup.id.equals("8")) {
                           String heroName = MathUtil.nextBoolean() ? "ballista" : "mortar";
                           pHero = SaveData.getInstance().getHeroTable().get(heroName);
                        } else {
                           pHero = null;
                        }

                        if (pHero == null) {
                           pHero = SaveData.getInstance().pickHeroByGrade('A', 'A');
                        }

                        pid = pHero.id;
                     } else if (pid.equals("randomB")) {
                        pHero = SaveData.getInstance().pickHeroByGrade('A', 'B');
                        pid = pHero.id;
                     } else {
                        pHero = SaveData.getInstance().getHeroTable().get(pid);
                     }

                     // Adds count to the chosen hero's stored experience through the same decrypt,
                     // add and encrypt steps as the wave rewards, then shows the summon dialog.
                     QueryResult rs = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + (String)UiHelper.pendingValues.get(pid) + "'");
                     if (rs.next()) {
                        CryptoHelper.getInstance().decrypt(rs.getString("grade"));
                        int exp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + count;
                        String key = CryptoHelper.getInstance().encrypt(Integer.toString(exp));
                        SaveData.getInstance().updateHeroField("gradeExp", key, UiHelper.pendingValues.get(pid));
                        DetailDialog d = UiHelper.getItemSummonDialog(QuestDialog.this.dialogs);
                        d.showHero(pHero, count, "boxHero1");
                        d.show(QuestDialog.this.getStage(), (Action)null);
                        d.setBounds((float)(AssetLoader.designWidth / 2 - 300), 0.0F, 600.0F, 700.0F);
                        UiHelper.autoSaveEnabled = true;
                        HeroBookDialog book = (HeroBookDialog)QuestDialog.this.dialogs.get("heroBookDialog");
                        if (book != null) {
                           book.selectHero(pid);
                        }
                     }
                  } else if (groupRewardType == 'I') {
                     String iid = sub.getString("itemId");
                     // The item id "random" is replaced with the id returned by pickRandomHero(2,
                     // 18.0F).
                     if (iid.equals("random")) {
                        iid = SaveData.getInstance().pickRandomHero(2, 18.0F).id;
                     }

                     // "itemDouble" is passed when the bonus roll succeeded. Otherwise the empty
                     // noBonus string is passed.
                     String key = isDouble ? "itemDouble" : noBonus;
                     UiHelper.showSummonResult(QuestDialog.this.dialogs, QuestDialog.this.getStage(), 'I', 'N', iid, key);
                     if (QuestDialog.this.dialogs.get("heroDetailDialog") != null) {
                        HeroDetailDialog heroDetail = (HeroDetailDialog)QuestDialog.this.dialogs.get("heroDetailDialog");
                        if (heroDetail.itemPanel != null) {
                           heroDetail.reloadItems('A');
                        }
                     }
                  } else {
                     if (groupRewardType == 'G') {
                        SaveData.getInstance().addGold(true, count);
                     } else if (groupRewardType == 'S') {
                        SaveData.getInstance().addStone(true, count);
                     } else if (groupRewardType == 'J') {
                        SaveData.getInstance().addJewel(true, count);
                     }

                     // The group payout flies from the lower reward box, unlike the round payout,
                     // which starts near the quest card.
                     CoinFlyEffect fcoin2 = (CoinFlyEffect)Pools.obtain(CoinFlyEffect.class);
                     fcoin2.start(525.0F, 215.0F, groupRewardType, "");
                     UiHelper.sceneActors.add(fcoin2);
                     QuestDialog.this.addActor(fcoin2);
                  }
               } else {
                  // The bell plays only for rounds that do not complete a group.
                  SoundManager.getInstance().playSoundIfIdle("glassbell");
               }

               if (isDouble) {
                  MessageBanner messageBanner = (MessageBanner)Pools.obtain(MessageBanner.class);
                  messageBanner.showMessage(UiHelper.getBundle().f("label.t038"), 3.5F);
                  QuestDialog.this.getStage().addActor(messageBanner);
                  if (UiHelper.sceneActors != null) {
                     UiHelper.sceneActors.add(messageBanner);
                  }
               }

               // Repaints the card for the quest now current: reward icon, amount, quest text, bar
               // range and label. The bar value goes back to 0, and 'W' quests show only the goal
               // instead of "0 / goal".
               DataNode current = QuestState.getInstance().getQuestNode();
               char currentType = current.getChar("questType");
               int currentGoal = QuestState.getInstance().getQuestGoal();
               int currentReward = QuestState.getInstance().getRewardAmount();
               char currentRewardType = current.getChar("rewardType");
               String iconName = "icon_gold";
               if (currentRewardType == 'J') {
                  iconName = "icon_jewel";
               } else if (currentRewardType == 'S') {
                  iconName = "stone";
               }

               fimgIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").I(iconName))));
               fimgLabel.setText(String.format(Locale.KOREA, "%,d", currentReward));
               String questText = currentType == 'W' ? currentGoal + " " + UiHelper.localize("quest." + currentType) : UiHelper.localize("quest." + currentType);
               lbl1.setText(questText);
               // The range is set before the value, so 0 is always within the new range.
               slider.setRange(0.0F, (float)currentGoal);
               slider.setValue(0.0F);
               String barText = current.getChar("questType") == 'W' ? Integer.toString(currentGoal) : "0 / " + currentGoal;
               lbl.setText(barText);
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
      Table tbl2 = new Table();
      tbl2.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("Item_explanation"))));
      tbl2.setBounds(90.0F, 90.0F, 400.0F, 140.0F);
      this.mainTable.addActor(tbl2);
      Actor lbl2 = new Label(UiHelper.localize("label.t022"), UiHelper.getCaptionLabelStyle());
      lbl2.setBounds(20.0F, 100.0F, 200.0F, 20.0F);
      tbl2.addActor((Actor)lbl2);
      // The group node is read here without a null check. updateRewardIcon creates rewardIcon on
      // this first call, and that actor is then added to the box.
      DataNode rewardData = QuestState.getInstance().getGroupNode();
      int groupReward = rewardData.getInt("reward");
      this.updateRewardIcon(rewardData);
      tbl2.addActor(this.rewardIcon);
      Image purpleIcon = new Image(UiHelper.getAtlas("icon").I("Simple_ICON_Close_Gray"));
      purpleIcon.setPosition(110.0F, 30.0F);
      tbl2.addActor(purpleIcon);
      this.rewardLabel = new Label(String.format(Locale.KOREA, "%,d", groupReward), UiHelper.getHeaderLabelStyle());
      this.rewardLabel.setBounds(160.0F, 30.0F, 100.0F, 30.0F);
      tbl2.addActor(this.rewardLabel);
   }

   /**
    * Builds one sub-quest row with a medal, title, progress bar and claim button. tval is the
    * amount each claim needs and consumes. Progress is the quest value minus the finish value,
    * clamped at zero.
    */
   public Table buildQuestRow(String key, DataNode data) {
      int tval = data.getInt("data");
      int rival = data.getInt("reward");
      Table tbl = new Table();
      tbl.setName("tbl_" + key);
      tbl.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("Contents_board1"))));
      Image panelIcon = new Image(UiHelper.getAtlas("gui").I("panel4"));
      panelIcon.setBounds(20.0F, 10.0F, 90.0F, 92.0F);
      tbl.addActor(panelIcon);
      Actor logoIcon = new Image(UiHelper.getAtlas("icon").I("medal_" + key));
      logoIcon.setPosition(33.0F, 25.0F);
      tbl.addActor(logoIcon);
      Label lbl1 = new Label(UiHelper.localize("quest." + key), UiHelper.getCaptionLabelStyle());
      lbl1.setBounds(135.0F, 70.0F, 180.0F, 20.0F);
      lbl1.setAlignment(1);
      tbl.addActor(lbl1);
      long curval = QuestState.getInstance().getQuestValue(key) - QuestState.getInstance().getFinishValue(key);
      if (curval < 0L) {
         curval = 0L;
      }

      // The bar's range is one claim's worth (0 to tval), not the lifetime total.
      LevelSlider bar = new LevelSlider(0.0F, (float)tval, 1.0F, false, this.barStyle);
      bar.setName("commonBar_" + key);
      bar.setBounds(145.0F, 25.0F, 160.0F, 24.0F);
      bar.setValue((float)curval);
      tbl.addActor(bar);
      String txt = curval + " / " + tval;
      Label lbl = new Label(txt, UiHelper.getSubLabelStyle());
      lbl.setBounds(145.0F, 25.0F, 160.0F, 24.0F);
      lbl.setName("barTxt_" + key);
      lbl.setAlignment(1);
      tbl.addActor(lbl);
      // Starts disabled and joins claimButtons, so onRefresh decides when it becomes enabled.
      final ImageButton btn = new ImageButton(this.buttonStyle);
      btn.setName("btn_" + key);
      btn.setBounds(340.0F, 10.0F, 150.0F, 100.0F);
      btn.setDisabled(true);
      this.claimButtons.add(btn);
      tbl.addActor(btn);
      // holding the button keeps claiming through act()
      btn.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            QuestDialog.this.heldQuestId = key;
            if (!QuestDialog.this.heldQuestId.equals("")) {
               // Starting the timer at 0.15 means the very next act frame reaches the threshold,
               // so the first claim happens without waiting a full interval.
               QuestDialog.this.holdTimer = 0.15F;
               QuestDialog.this.holding = true;
            }

            // Returning true keeps this listener receiving the matching touchUp.
            return true;
         }

         @Override
         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            QuestDialog.this.holding = false;
         }
      });
      Label lbl3 = new Label(UiHelper.getBundle().f("other.reward"), UiHelper.getBoldLabelStyle());
      lbl3.setPosition(0.0F, 60.0F);
      lbl3.setWidth(150.0F);
      lbl3.setAlignment(1);
      btn.addActor(lbl3);
      lbl = new Label(String.format(Locale.KOREA, "%,d", rival), UiHelper.getSubLabelStyle());
      lbl.setBounds(20.0F, 23.0F, 130.0F, 30.0F);
      lbl.setAlignment(1);
      btn.addActor(lbl);
      Image imgIcon = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
      imgIcon.setPosition(7.0F, 23.0F);
      btn.addActor(imgIcon);
      return tbl;
   }

   /**
    * Pays out one claim for the held row. The condition holds only for a non-null, non-empty id. A
    * disabled button ends the hold without paying anything.
    */
   public void claimHeldQuest() {
      if (this.heldQuestId != null && (this.heldQuestId == null || this.heldQuestId.length() > 0)) {
         Button btnClaim = (ImageButton)this.generalScroll.findActor("btn_" + this.heldQuestId);
         if (btnClaim != null && ((Button)btnClaim).isDisabled()) {
            this.holding = false;
         } else {
            String qKey = this.heldQuestId;

            try {
               // Returns when the key has no sub node, without paying.
               DataNode sub = QuestState.getInstance().getSubNode().get(qKey);
               if (sub == null) {
                  return;
               }

               char rewardType = sub.getChar("rewardType");
               int reward = sub.getInt("reward");
               int tval = sub.getInt("data");
               // Uses the same divide-by-10 bonus roll as the main quest, but reads the "RS06"
               // level bonus.
               int prob = QuestState.getInstance().getLevelBonus("RS06");
               boolean isDouble;
               if (prob > 0 && UiHelper.rollChance(prob / 10)) {
                  reward *= 2;
                  isDouble = true;
               } else {
                  isDouble = false;
               }

               // total is read once. After addProgress, only the finish value is re-read to
               // recompute what remains.
               long total = QuestState.getInstance().getQuestValue(qKey);
               long curval = total - QuestState.getInstance().getFinishValue(qKey);
               // Each call consumes exactly one tval. For example, total 35, finish 10 and tval 10
               // give 25, which pays; with the finish value at 20 this leaves 15, so the button
               // stays enabled and the hold continues. The next claim leaves 5, which disables the
               // button and ends the hold.
               if (curval >= (long)tval) {
                  QuestState.getInstance().addProgress(qKey, (long)tval);
                  LevelSlider bar = (LevelSlider)this.generalScroll.findActor("commonBar_" + qKey);
                  Label lbl = (Label)this.generalScroll.findActor("barTxt_" + qKey);
                  curval = total - QuestState.getInstance().getFinishValue(qKey);
                  if (curval < 0L) {
                     curval = 0L;
                  }

                  if (bar != null) {
                     bar.setValue((float)curval);
                  }

                  if (lbl != null) {
                     lbl.setText(curval + " / " + tval);
                  }

                  if (curval < (long)tval) {
                     btnClaim.setDisabled(true);
                     this.holding = false;
                  } else {
                     btnClaim.setDisabled(false);
                  }

                  if (rewardType == 'G') {
                     SaveData.getInstance().addGold(true, reward);
                  } else if (rewardType == 'S') {
                     SaveData.getInstance().addStone(true, reward);
                  } else if (rewardType == 'J') {
                     SaveData.getInstance().addJewel(true, reward);
                  }

                  Actor protrtoype = this.generalScroll.findActor("tbl_" + qKey);
                  CoinFlyEffect fcoin = (CoinFlyEffect)Pools.obtain(CoinFlyEffect.class);
                  // Same row-relative start height as the wave rows: the row's y minus 340 plus
                  // the scroll offset.
                  fcoin.start(730.0F, protrtoype.getY() - 340.0F + this.generalScroll.getScrollY(), rewardType, "");
                  if (UiHelper.sceneActors != null) {
                     UiHelper.sceneActors.add(fcoin);
                  }

                  this.addActor(fcoin);
                  if (isDouble) {
                     MessageBanner msg = (MessageBanner)Pools.obtain(MessageBanner.class);
                     msg.showMessage(UiHelper.getBundle().f("label.t038"), 3.0F);
                     this.getStage().addActor(msg);
                     if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(msg);
                     }
                  }

                  SoundManager.getInstance().playSoundIfIdle("glassbell");
               } else {
                  btnClaim.setDisabled(true);
                  this.holding = false;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      } else {
         // An empty or null held id ends the hold.
         this.holding = false;
      }
   }

   /**
    * Runs the base actions first, then the hold timer. At about 0.016 seconds per frame, 0.15
    * seconds is reached on roughly the tenth frame, so a held button claims about that often after
    * its immediate first claim.
    */
   @Override
   public void act(float delta) {
      super.act(delta);
      if (this.holding) {
         this.holdTimer += delta;
         if (this.holdTimer >= 0.15F) {
            // The timer goes back to 0, not to the overshoot, so long frames do not produce extra
            // back-to-back claims.
            this.holdTimer = 0.0F;
            this.claimHeldQuest();
         }
      }

   }

   /**
    * Drains the shared sceneActors list from the end to the start before closing. Each entry is
    * cast to Completable, so everything added to that list must implement it, and each one is
    * handed to Pools.free. Coin effects are also removed from the stage, and the HUD is refreshed
    * for each one.
    */
   @Override
   public void hide(Action action) {
      if (UiHelper.sceneActors != null) {
         // The condition decrements i before each pass, and removeIndex runs after the body.
         // Walking from size - 1 down to 0 means a removal never shifts an entry that has not been
         // visited yet.
         for(int i = UiHelper.sceneActors.size; --i >= 0; UiHelper.sceneActors.removeIndex(i)) {
            Completable pafter = (Completable)UiHelper.sceneActors.get(i);
            Pools.free(pafter);
            if (pafter instanceof CoinFlyEffect) {
               ((Actor)pafter).remove();
               HudLabels.getInstance().refresh();
            }
         }
      }

      // Advances the tutorial for steps 3 and 5 through 12 when the current quest's "tutorial"
      // value equals the saved step. It saves step + 1 and shows the tutorial for the old step.
      // For example, step 6 saves 7 and points at bottom menu button 0.
      int tutorial = SaveData.getInstance().getTutorial();
      if (tutorial == 3 || tutorial >= 5 && tutorial <= 12) {
         DataNode q = QuestState.getInstance().getQuestNode();
         if (q.has("tutorial")) {
            int step = q.getInt("tutorial");
            Integer.parseInt(QuestState.getInstance().getGroupNode().id);
            if (step == 3 && tutorial == 3) {
               SaveData.getInstance().setTutorial(4);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 5 && tutorial == 5) {
               SaveData.getInstance().setTutorial(6);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 6 && tutorial == 6) {
               SaveData.getInstance().setTutorial(7);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)this.tabGroup.getButtons().get(0));
            } else if (step == 7 && tutorial == 7) {
               SaveData.getInstance().setTutorial(8);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 8 && tutorial == 8) {
               SaveData.getInstance().setTutorial(9);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 9 && tutorial == 9) {
               SaveData.getInstance().setTutorial(10);
               // Step 9 points the tutorial at bottom menu button 3, so tabGroup must hold at
               // least four buttons.
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)this.tabGroup.getButtons().get(3));
            } else if (step == 10 && tutorial == 10) {
               SaveData.getInstance().setTutorial(11);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 11 && tutorial == 11) {
               SaveData.getInstance().setTutorial(12);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            } else if (step == 12 && tutorial == 12) {
               SaveData.getInstance().setTutorial(13);
               UiHelper.showTutorial(0, tutorial, this.getStage(), this.dialogs, (Actor)null);
            }
         }
      }

      // The base hide runs last, after the effects are drained and any tutorial step is saved.
      super.hide(action);
   }

   @Override
   public Dialog show(Stage stage, Action action) {
      SoundManager.getInstance().playUiClick();
      // Clears any hold left over from the last time the dialog was open, so reopening it does not
      // resume claiming.
      this.holding = false;
      this.holdTimer = 0.0F;
      this.heldQuestId = "";
      return super.show(stage, action);
   }
}

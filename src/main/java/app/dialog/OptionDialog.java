/*
 * Lets the player spend option points to raise an item's three options, each up to level 5.
 * setItem loads an item: it fills the title lines, slider values and "current -> next" texts, and
 * derives the remaining points from the decrypted item level. A plus button records which option
 * was chosen in selectedButton. If points remain, it opens a confirmation whose change listener
 * raises that option by one, writes the encrypted level to the item table, updates the item in
 * memory, refreshes the parent screen and calls setItem again. setItem must run before any button
 * is clicked, because both listeners read item.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.ItemSlotActor;
import app.effect2.MessageBanner;
import app.widget.LevelSlider;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.Pools;

public class OptionDialog extends BaseDialog {
   Table optionTable;
   Label pointsLabel;
   /**
    * Name of the last plus button clicked, "addBtn_1" to "addBtn_3". The confirm listener uses it
    * to pick the option, and setItem clears it.
    */
   String selectedButton = "";
   private ItemSlotActor item;
   /**
    * Points left to spend, recomputed by setItem. The plus buttons open the confirmation only
    * while this is above zero.
    */
   private int optionPoints = 0;
   ParentScreen itemSlot;

   public OptionDialog(String title, Window.WindowStyle style, ParentScreen itemSlot) {
      super(title, style);
      this.itemSlot = itemSlot;
      ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
      // Gray fill drawn before the knob. A minimum width of 0 lets the fill shrink to nothing at
      // level 0, while the minimum height of 29.5 keeps the bar's thickness.
      barStyle.knobBefore = UiHelper.createSolidDrawable(200, 32, Color.GRAY);
      barStyle.knobBefore.setMinHeight(29.5F);
      barStyle.knobBefore.setMinWidth(0.0F);
      this.addCloseButton(330.0F, -50.0F);
      TextureAtlas.AtlasRegion region = UiHelper.getAtlas("gui").findRegion("Title_bg");
      Image image = new Image(region);
      image.setBounds(80.0F, 350.0F, 220.0F, 75.0F);
      this.getContentTable().addActor(image);
      Label.LabelStyle labelStyle = UiHelper.getCaptionLabelStyle();
      Label titleLabel = new Label(UiHelper.localize("other.optionUp"), labelStyle);
      titleLabel.setBounds(image.getX(), image.getY(), 220.0F, image.getHeight() - 20.0F);
      titleLabel.setAlignment(1);
      this.getContentTable().addActor(titleLabel);
      region = UiHelper.getAtlas("gui").findRegion("STATUS_BAR-mini_bg");
      image = new Image(region);
      image.setBounds(260.0F, 295.0F, 100.0F, 40.0F);
      this.getContentTable().addActor(image);
      TextureAtlas.AtlasRegion iconRegion = UiHelper.getAtlas("icon").findRegion("Color_ICON_Axe");
      Image iconImage = new Image(iconRegion);
      iconImage.setBounds(image.getX() + 10.0F, image.getY() + 5.0F, 30.0F, 30.0F);
      this.getContentTable().addActor(iconImage);
      labelStyle = UiHelper.getSubLabelStyle();
      this.pointsLabel = new Label("0", labelStyle);
      this.pointsLabel.setBounds(iconImage.getX() + 50.0F, iconImage.getY(), 50.0F, 30.0F);
      // Alignment 8 left-aligns the point count next to its icon.
      this.pointsLabel.setAlignment(8);
      this.getContentTable().addActor(this.pointsLabel);
      this.optionTable = new Table();
      this.optionTable.setBounds(10.0F, 5.0F, 360.0F, 320.0F);
      // Runs when the confirmation reports a change. It acts on whichever option selectedButton
      // names at that moment.
      ChangeListener upgradeListener = new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            try {
               String optionKey;
               String column;
               String value;
               // Maps the chosen button to that option's key, stored level text and database
               // column tsOp1 to tsOp3. Any other name gives an empty key, so nothing happens.
               if (OptionDialog.this.selectedButton.equals("addBtn_1")) {
                  optionKey = OptionDialog.this.item.option1Key;
                  value = OptionDialog.this.item.option1Level;
                  column = "tsOp1";
               } else if (OptionDialog.this.selectedButton.equals("addBtn_2")) {
                  optionKey = OptionDialog.this.item.option2Key;
                  value = OptionDialog.this.item.option2Level;
                  column = "tsOp2";
               } else if (OptionDialog.this.selectedButton.equals("addBtn_3")) {
                  optionKey = OptionDialog.this.item.option3Key;
                  value = OptionDialog.this.item.option3Level;
                  column = "tsOp3";
               } else {
                  optionKey = "";
                  value = "";
                  column = "";
               }

               // An empty key means the item has no option in that slot.
               if (optionKey.length() > 0) {
                  int level = 0;
                  // An empty level string counts as level 0.
                  if (value.length() > 0) {
                     level = Integer.parseInt(value);
                  }

                  // Only levels below 5 are raised; the clamp after the increment keeps the result
                  // at 5 or below.
                  if (level < 5) {
                     ++level;
                     SoundManager.getInstance().playSoundIfIdle("click3");
                     if (level > 5) {
                        level = 5;
                     }

                     // The level is stored encrypted in the database but kept as plain text on the
                     // item in memory.
                     value = CryptoHelper.getInstance().encrypt(Integer.toString(level));
                     StringBuffer query = new StringBuffer();
                     // Builds, for example, update item set tsOp2 = '<encrypted level>' where id =
                     // '<displayName>'. escapeSql doubles any single quotes in both quoted values.
                     query.append("update item set ").append(column).append(" = '").append(escapeSql(value)).append("'").append(" where id = '").append(escapeSql(String.valueOf(OptionDialog.this.item.displayName))).append("' ");
                     SaveData.getInstance().execSql(query.toString());
                     if (OptionDialog.this.selectedButton.equals("addBtn_1")) {
                        OptionDialog.this.item.option1Level = Integer.toString(level);
                     } else if (OptionDialog.this.selectedButton.equals("addBtn_2")) {
                        OptionDialog.this.item.option2Level = Integer.toString(level);
                     } else if (OptionDialog.this.selectedButton.equals("addBtn_3")) {
                        OptionDialog.this.item.option3Level = Integer.toString(level);
                     }

                     // The parent screen is refreshed only while it is attached to a stage. The
                     // value passed to it is read from savedValues under the item's extraText.
                     if (OptionDialog.this.itemSlot != null && OptionDialog.this.itemSlot.getStage() != null) {
                        value = UiHelper.savedValues.get(OptionDialog.this.item.extraText);
                        OptionDialog.this.itemSlot.refreshOptionLabels(value);
                     }

                     // setItem recomputes the bars, texts and points and resets selectedButton, so
                     // confirming again without a new click changes nothing.
                     OptionDialog.this.setItem(OptionDialog.this.item);
                     UiHelper.resultDialog.hide(null);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      };

      // Builds three identical rows. The suffixes 1 to 3 in the actor names let setItem and the
      // listeners find them with findActor.
      for(int index = 0; index < 3; ++index) {
         Group group = new Table();
         Label opTitle = new Label("", UiHelper.getCaptionLabelStyle());
         opTitle.setName("opTitle_" + (index + 1));
         opTitle.setBounds(25.0F, 55.0F, 260.0F, 20.0F);
         opTitle.setAlignment(8);
         group.addActor(opTitle);
         // The arguments 0, 5 and 1 match the five-level cap that the listeners enforce.
         LevelSlider bar = new LevelSlider(0.0F, 5.0F, 1.0F, false, barStyle);
         bar.setName("commonBar_" + (index + 1));
         bar.setBounds(25.0F, 10.5F, 260.0F, 36.0F);
         group.addActor(bar);
         Label barText = new Label("0 / 5", UiHelper.getValueLabelStyle());
         barText.setName("opbarText_" + (index + 1));
         barText.setAlignment(1);
         barText.setBounds(25.0F, 10.5F, 260.0F, 34.0F);
         group.addActor(barText);
         TextureAtlas.AtlasRegion plusRegion = UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige");
         Image addButton = new Image(plusRegion);
         addButton.setName("addBtn_" + (index + 1));
         // The plus button sits 10 pixels to the right of the bar's end.
         addButton.setPosition(bar.getX() + bar.getWidth() + 10.0F, 10.0F);
         group.addActor(addButton);
         addButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               Actor target = event.getTarget();
               // The target is the clicked Image, and its name identifies which option row was
               // pressed.
               OptionDialog.this.selectedButton = target.getName();
               String optionKey;
               String levelText;
               if (OptionDialog.this.selectedButton.equals("addBtn_1")) {
                  optionKey = OptionDialog.this.item.option1Key;
                  levelText = OptionDialog.this.item.option1Level;
               } else if (OptionDialog.this.selectedButton.equals("addBtn_2")) {
                  optionKey = OptionDialog.this.item.option2Key;
                  levelText = OptionDialog.this.item.option2Level;
               } else if (OptionDialog.this.selectedButton.equals("addBtn_3")) {
                  optionKey = OptionDialog.this.item.option3Key;
                  levelText = OptionDialog.this.item.option3Level;
               } else {
                  levelText = "";
                  optionKey = levelText;
               }

               if (optionKey.length() > 0) {
                  int level = 0;
                  if (levelText.length() > 0) {
                     level = Integer.parseInt(levelText);
                  }

                  // The confirmation needs a level of 5 or below and at least one point. Otherwise
                  // a banner shows the error text from the bundle.
                  if (level <= 5 && OptionDialog.this.optionPoints > 0) {
                     UiHelper.showResultDialog(OptionDialog.this.getStage(), 'R', upgradeListener, "", "", UiHelper.getBundle().get("confirm.msg18"));
                  } else {
                     // The banner comes from a pool and is added to this stage, and also to
                     // sceneActors when that list exists.
                     MessageBanner banner = Pools.obtain(MessageBanner.class);
                     banner.showMessage(UiHelper.getBundle().get("error.opPoiont"), 2.5F);
                     OptionDialog.this.getStage().addActor(banner);
                     if (UiHelper.sceneActors != null) {
                        UiHelper.sceneActors.add(banner);
                     }
                  }
               }

            }
         });
         // Each row takes 360 by 90 pixels, with a 4-pixel gap below it.
         this.optionTable.add(group).width(360.0F).height(90.0F).padBottom(4.0F).row();
      }

      this.getContentTable().addActor(this.optionTable);
   }

   /**
    * Doubles single quotes, so "it's" becomes "it''s"; null is returned as null.
    */
   private static String escapeSql(String text) {
      return text == null ? null : text.replace("'", "''");
   }

   /**
    * Stores the item and redraws all three option rows and the point count from its current
    * fields.
    */
   public void setItem(ItemSlotActor item) {
      this.item = item;
      this.selectedButton = "";

      // A missing actor or unparsable number aborts the remaining updates; the exception is caught
      // and printed at the end.
      try {
         Label title1 = (Label)this.optionTable.findActor("opTitle_1");
         Label title2 = (Label)this.optionTable.findActor("opTitle_2");
         Label title3 = (Label)this.optionTable.findActor("opTitle_3");
         // Each title is the bundle entry "item.option" plus the option key, formatted with that
         // option's argument.
         title1.setText(UiHelper.getBundle().format("item.option" + this.item.option1Key, this.item.option1Arg));
         title2.setText(UiHelper.getBundle().format("item.option" + this.item.option2Key, this.item.option2Arg));
         title3.setText(UiHelper.getBundle().format("item.option" + this.item.option3Key, this.item.option3Arg));
         LevelSlider bar1 = (LevelSlider)this.optionTable.findActor("commonBar_1");
         LevelSlider bar2 = (LevelSlider)this.optionTable.findActor("commonBar_2");
         LevelSlider bar3 = (LevelSlider)this.optionTable.findActor("commonBar_3");
         Label barText1 = (Label)this.optionTable.findActor("opbarText_1");
         Label barText2 = (Label)this.optionTable.findActor("opbarText_2");
         Label barText3 = (Label)this.optionTable.findActor("opbarText_3");
         int level3 = 0;
         int level1;
         if (this.item.option1Level.length() > 0) {
            level1 = Integer.parseInt(this.item.option1Level);
         } else {
            level1 = 0;
         }

         int level2;
         if (this.item.option2Level.length() > 0) {
            level2 = Integer.parseInt(this.item.option2Level);
         } else {
            level2 = 0;
         }

         if (this.item.option3Level.length() > 0) {
            level3 = Integer.parseInt(this.item.option3Level);
         }

         bar1.setValue((float)level1);
         bar2.setValue((float)level2);
         bar3.setValue((float)level3);
         String text;
         // Below the cap the text reads "current -> next". For example, level 2 with a key other
         // than "W" gives formatStatValue(key, 2) + "%" + " -> " + formatStatValue(key, 3) + "%".
         // Level 0 shows "0" without calling the formatter.
         if (level1 < 5) {
            String current;
            if (level1 == 0) {
               current = "0";
            } else {
               current = UiHelper.formatStatValue(this.item.option1Key, level1);
            }

            String currentUnit;
            // Key "W" uses the unit "s"; every other key uses "%".
            if (this.item.option1Key.equals("W")) {
               currentUnit = "s";
            } else {
               currentUnit = "%";
            }

            String next = UiHelper.formatStatValue(this.item.option1Key, level1 + 1);
            String nextUnit;
            if (this.item.option1Key.equals("W")) {
               nextUnit = "s";
            } else {
               nextUnit = "%";
            }

            text = current + currentUnit + " -> " + next + nextUnit;
         } else {
            // At level 5 only the current value and its unit are shown, since there is no next
            // level.
            if (this.item.option1Key.equals("W")) {
               text = "s";
            } else {
               text = "%";
            }

            text = UiHelper.formatStatValue(this.item.option1Key, level1) + text;
         }

         barText1.setText(text);
         // Same text rule as option 1, applied to option 2.
         if (level2 < 5) {
            String current;
            if (level2 == 0) {
               current = "0";
            } else {
               current = UiHelper.formatStatValue(this.item.option2Key, level2);
            }

            String currentUnit;
            if (this.item.option2Key.equals("W")) {
               currentUnit = "s";
            } else {
               currentUnit = "%";
            }

            String next = UiHelper.formatStatValue(this.item.option2Key, level2 + 1);
            String nextUnit;
            if (this.item.option2Key.equals("W")) {
               nextUnit = "s";
            } else {
               nextUnit = "%";
            }

            text = current + currentUnit + " -> " + next + nextUnit;
         } else {
            if (this.item.option2Key.equals("W")) {
               text = "s";
            } else {
               text = "%";
            }

            text = UiHelper.formatStatValue(this.item.option2Key, level2) + text;
         }

         barText2.setText(text);
         // Same text rule again, for option 3.
         if (level3 < 5) {
            String current;
            if (level3 == 0) {
               current = "0";
            } else {
               current = UiHelper.formatStatValue(this.item.option3Key, level3);
            }

            String currentUnit;
            if (this.item.option3Key.equals("W")) {
               currentUnit = "s";
            } else {
               currentUnit = "%";
            }

            String next = UiHelper.formatStatValue(this.item.option3Key, level3 + 1);
            String nextUnit;
            if (this.item.option3Key.equals("W")) {
               nextUnit = "s";
            } else {
               nextUnit = "%";
            }

            text = current + currentUnit + " -> " + next + nextUnit;
         } else {
            if (this.item.option3Key.equals("W")) {
               text = "s";
            } else {
               text = "%";
            }

            text = UiHelper.formatStatValue(this.item.option3Key, level3) + text;
         }

         barText3.setText(text);
         // Remaining points: item level minus 10, minus the levels already spent on options
         this.optionPoints = Integer.parseInt(CryptoHelper.getInstance().decrypt(this.item.itemLevelText)) - 10 - (level1 + level2 + level3);
         // Example: with a decrypted item level of 25 and option levels 3, 2 and 0, 25 - 10 - 5
         // leaves 10 points. That is the number shown here and the value the plus buttons test
         // against zero.
         this.pointsLabel.setText(this.optionPoints);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}

/*
 * Lists the entries of SaveData's infinite reward table in a scrolling pane below a titled banner.
 * Each entry becomes one row showing its score threshold, stone reward and gold reward. The
 * constructor only configures the window and close button, while onBuild creates all content from
 * the table each time it runs.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.UiHelper;
import game.audio.SaveData;
import util2.DataNode;

import java.util.Locale;

public class RewardDialog2 extends BaseDialog {
   public RewardDialog2(String title, Window.WindowStyle style) {
      super(title, style);
      this.addCloseButton(500.0F, -50.0F);
      this.setModal(true);
      this.setMovable(false);
      this.setResizable(false);
   }

   @Override
   public void onBuild() {
      // The banner image and title label share the same bounds, so the centred text sits on the
      // banner.
      TextureAtlas.AtlasRegion titleRegion = UiHelper.getAtlas("gui").findRegion("character_name");
      Image titleImage = new Image(titleRegion);
      titleImage.setBounds(170.0F, 472.0F, 210.0F, 40.0F);
      String titleText = UiHelper.getBundle().get("other.rewardInfo");
      Label.LabelStyle titleStyle = UiHelper.getBoldLabelStyle();
      Label titleLabel = new Label(titleText, titleStyle);
      titleLabel.setBounds(170.0F, 472.0F, 210.0F, 40.0F);
      titleLabel.setAlignment(1);
      this.getContentTable().addActor(titleImage);
      this.getContentTable().addActor(titleLabel);
      Table listTable = new Table();
      // listTable is the scroll content; rows added in the loop below make the pane scroll once
      // they exceed its 440-pixel height.
      ScrollPane scrollPane = new ScrollPane(listTable);
      DataNode.JsonIterator rows = SaveData.getInstance().getInfiniteRewardTable().iterator();

      // One row per reward tier: minimum score, stone reward and gold reward
      while(rows.hasNext()) {
         DataNode row = rows.next();
         Table rowTable = (new Table()).left();
         TextureAtlas.AtlasRegion rowRegion = UiHelper.getAtlas("gui").findRegion("TITLE3rd_grade");
         TextureRegion rowBackground = new TextureRegion(rowRegion);
         rowTable.setBackground(new TextureRegionDrawable(rowBackground));
         Label.LabelStyle scoreTitleStyle = UiHelper.getValueLabelStyle();
         Label label = new Label("SCORE", scoreTitleStyle);
         label.setAlignment(8);
         label.setColor(Color.LIGHT_GRAY);
         rowTable.add(label).width(60.0F).padLeft(20.0F).padRight(10.0F);
         // The score is read as a long and shown with a leading tilde and comma grouping, so
         // 150000 becomes "~150,000".
         Object[] scoreArgs = new Object[]{row.getLong("score")};
         String text = "~" + String.format(Locale.KOREA, "%,d", scoreArgs);
         Label.LabelStyle style = UiHelper.getValueLabelStyle();
         label = new Label(text, style);
         label.setAlignment(8);
         label.setFontScale(0.95F);
         rowTable.add(label).width(170.0F).padRight(10.0F);
         TextureAtlas.AtlasRegion stoneRegion = UiHelper.getAtlas("icon").findRegion("icon_infiniteStone");
         Image stoneImage = new Image(stoneRegion);
         rowTable.add(stoneImage).padRight(10.0F);
         // The stone reward is read as a string and shown as-is in a 35-pixel column.
         String reward = row.getString("reward");
         style = UiHelper.getValueLabelStyle();
         label = new Label(reward, style);
         rowTable.add(label).width(35.0F).padRight(10.0F);
         TextureAtlas.AtlasRegion goldRegion = UiHelper.getAtlas("icon").findRegion("icon_gold");
         Image goldImage = new Image(goldRegion);
         rowTable.add(goldImage).padRight(10.0F);
         // Gold is read as an int and grouped in thousands with commas.
         text = String.format(Locale.KOREA, "%,d", row.getInt("rewardGold"));
         style = UiHelper.getValueLabelStyle();
         label = new Label(text, style);
         rowTable.add(label);
         // Each row is 500 by 80 pixels and is followed by row() so the next entry starts on a new
         // line.
         listTable.add(rowTable).width(500.0F).height(80.0F);
         listTable.row();
      }

      // The pane occupies the area below the banner, which begins at y 472.
      scrollPane.setBounds(0.0F, 15.0F, 550.0F, 440.0F);
      this.getContentTable().addActor(scrollPane);
   }
}

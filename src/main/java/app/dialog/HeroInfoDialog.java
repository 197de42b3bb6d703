/*
 * A modal hero card pop-up that lays out a grade panel, a rotating glow, the hero icon, a title
 * board, the hero name, a bonus amount, a star row and a confirm button at fixed positions inside
 * one 280x360 panel. setHeroPanel or setHeroDetails fills the texts and images before the dialog
 * is shown. show plays a click sound and pops the dialog in with a scale and fade. draw turns the
 * glow a little on every frame, and the confirm button only hides the dialog.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.util.Easing;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import game.audio.SoundManager;

public class HeroInfoDialog extends BaseDialog {
   /**
    * Every child is placed with absolute coordinates inside this panel rather than in table cells,
    * so the addActor order sets the drawing order.
    */
   Table contentPanel;

   Image heroImage;
   Image glowImage;
   Label titleLabel;
   Image iconImage;
   Label nameLabel;
   Label countLabel;
   Label amountLabel;
   Table costTable;
   /**
    * Goes down by 0.5 degrees on each draw, so the spin speed follows the frame rate: at 60 fps
    * the glow turns 30 degrees per second.
    */
   float spinAngle = 0.0F;

   public HeroInfoDialog(String title, Window.WindowStyle windowStyle) {
      super(title, windowStyle);
      this.setModal(true);
      this.setMovable(false);
      this.setResizable(false);
      this.contentPanel = new Table();
      this.costTable = new Table();
      this.heroImage = new Image();
      this.heroImage.setWidth(150.0F);
      this.heroImage.setHeight(150.0F);
      this.heroImage.setPosition(65.0F, 100.0F);
      this.contentPanel.addActor(this.heroImage);
      this.glowImage = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
      this.glowImage.setWidth(300.0F);
      this.glowImage.setHeight(300.0F);
      // Origin and alignment value 1 is centre, so the glow rotates about its own middle: placed
      // at (-10, 10) with size 300, that middle is (140, 160).
      this.glowImage.setOrigin(1);
      this.glowImage.setAlign(1);
      this.glowImage.setPosition(-10.0F, 10.0F);
      // The glow is added after the grade panel, so it draws over the panel but under the hero
      // icon that is added later.
      this.contentPanel.addActor(this.glowImage);
      Image titleBoard = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_C-board"));
      titleBoard.setBounds(40.0F, 280.0F, 200.0F, 45.0F);
      titleBoard.setAlign(1);
      this.contentPanel.addActor(titleBoard);
      this.titleLabel = new Label("", UiHelper.getHintLabelStyle());
      // The label spans the full 280 width while the board is 200 wide at x 40, so centred text
      // lands on the board.
      this.titleLabel.setBounds(0.0F, 280.0F, 280.0F, 45.0F);
      this.titleLabel.setAlignment(1);
      this.contentPanel.addActor(this.titleLabel);
      this.iconImage = new Image();
      this.iconImage.setWidth(150.0F);
      this.iconImage.setHeight(150.0F);
      // Same bounds as heroImage, so the hero icon sits exactly on top of the grade panel.
      this.iconImage.setPosition(65.0F, 100.0F);
      this.contentPanel.addActor(this.iconImage);
      this.nameLabel = new Label("", UiHelper.getCaptionLabelStyle());
      this.nameLabel.setWidth(280.0F);
      this.nameLabel.setAlignment(1);
      this.nameLabel.setPosition(0.0F, 264.0F);
      this.nameLabel.setColor(Color.BLACK);
      this.contentPanel.addActor(this.nameLabel);
      this.countLabel = new Label("", UiHelper.getHeaderLabelStyle());
      this.countLabel.setWidth(280.0F);
      this.countLabel.setAlignment(1);
      this.countLabel.setPosition(0.0F, 115.0F);
      this.contentPanel.addActor(this.countLabel);
      this.amountLabel = new Label("", UiHelper.getValueLabelStyle());
      this.amountLabel.setPosition(172.0F, 230.0F);
      this.amountLabel.setWidth(30.0F);
      this.amountLabel.setAlignment(1);
      this.amountLabel.setColor(Color.GOLD);
      this.contentPanel.addActor(this.amountLabel);
      this.costTable.setWidth(280.0F);
      this.costTable.setHeight(35.0F);
      this.costTable.align(1);
      this.costTable.setPosition(0.0F, 70.0F);
      this.contentPanel.addActor(this.costTable);
      ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
      buttonStyle.font = AssetLoader.defaultFont;
      buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
      buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
      ImageTextButton confirmButton = new ImageTextButton(UiHelper.getBundle().get("other.confirm"), buttonStyle);
      confirmButton.setBounds(80.0F, 20.0F, 120.0F, 45.0F);
      this.contentPanel.addActor(confirmButton);
      confirmButton.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent changeEvent, Actor actor) {
            HeroInfoDialog.this.hide((Action)null);
         }
      });
      // Fixes the panel's cell at 280x360, which makes the absolute positions above fit the
      // dialog.
      this.getContentTable().add(this.contentPanel).width(280.0F).height(360.0F);
      // Centre origin makes the scale-in from show grow outward from the middle.
      this.setOrigin(1);
   }

   /**
    * Unlike setHeroDetails, this leaves amountLabel and costTable as an earlier call left them and
    * only swaps title, images and name.
    */
   public void setHeroPanel(String heroId, char grade) {
      this.countLabel.setVisible(false);
      this.titleLabel.setText(UiHelper.getBundle().get("other.prestige"));
      this.heroImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("heroPanel" + grade)));
      this.iconImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("panel_" + heroId)));
      this.nameLabel.setText(UiHelper.getBundle().get("hero." + heroId));
   }

   /**
    * The variant picks the title: 'C', 'R' and 'Q' each have their own key and any other char gets
    * the evolve title. For example, variant 'Q' with extra2 = 5 shows "5" in the count label,
    * extra1 = 3 shows "+3", and cost = 4 adds four stars.
    */
   public void setHeroDetails(
      String heroId, char variant, char statusType, char grade, int cost, int extra1, int extra2
   ) {
      super.onBuild();
      // Hidden first so that only the 'Q' branch makes the count visible again.
      this.countLabel.setVisible(false);
      if (variant == 'C') {
         this.titleLabel.setText(UiHelper.getBundle().get("other.heroBuy"));
      } else if (variant == 'R') {
         this.titleLabel.setText(UiHelper.getBundle().get("other.reinforceEvolve"));
      } else if (variant == 'Q') {
         this.titleLabel.setText(UiHelper.getBundle().get("other.heroReward"));
         this.countLabel.setText(Integer.toString(extra2));
         this.countLabel.setVisible(true);
      } else {
         this.titleLabel.setText(UiHelper.getBundle().get("other.heroEvolve"));
      }

      this.heroImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("heroPanel" + grade)));
      this.iconImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("panel_" + heroId)));
      this.amountLabel.setText("+" + extra1);
      this.nameLabel.setText(UiHelper.getBundle().get("hero." + heroId));
      // Cleared before the stars are added, so repeated calls don't stack the rows.
      this.costTable.clear();
      UiHelper.addStarImages(this.costTable, cost);
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // The angle is set after drawing, so each frame shows the rotation set on the previous
      // frame.
      super.draw(batch, parentAlpha);
      // Slowly spin the glow behind the hero
      this.glowImage.setRotation(this.spinAngle -= 0.5F);
   }

   @Override
   public void hide(Action action) {
      super.hide(action);
   }

   @Override
   public Dialog show(Stage stage, Action action) {
      SoundManager.getInstance().playSoundIfIdle("click3");
      // These are the starting values: the parallel actions bring alpha to full over 0.5 s and
      // scale from 0.3 to 1 over 0.3 s with the popIn easing.
      this.getColor().a = 0.6F;
      this.setScale(0.3F);
      ScaleToAction scaleAction = Actions.action(ScaleToAction.class);
      scaleAction.setDuration(0.3F);
      scaleAction.setScale(1.0F);
      scaleAction.setInterpolation(Easing.popIn);
      return super.show(stage, Actions.parallel(Actions.fadeIn(0.5F), scaleAction));
   }
}

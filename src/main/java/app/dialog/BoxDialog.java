/*
 * Shows an animated reward box for one hero or item. A closed box shakes, then is swapped for an
 * open box while a glow spins behind it and a panel rises into place holding the reward's frame,
 * icon, name, count and up to three option lines. The constructor builds every actor once, and
 * showHero or showItem fills them in after calling onBuild to reset the animation state. draw then
 * runs the whole animation frame by frame and finally sets done, which the dialog's click listener
 * checks before hiding, so taps during the animation are ignored. Actor names double as a record
 * of which texture region each image currently holds.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.UiHelper;
import core2.Time;
import game.audio.SoundManager;
import util2.DataNode;

import java.util.Locale;

public class BoxDialog extends BaseDialog {
   Image closedImage = null;
   Image openImage = null;
   Table contentPanel;
   /**
    * Seconds accumulated by draw while the closed box shakes; the box opens once this passes 0.7.
    */
   float animTime = 0.0F;
   Image glowImage;
   /**
    * Glow rotation in degrees; draw subtracts 0.5 per frame, so the glow turns clockwise at a
    * speed tied to the frame rate.
    */
   float glowAngle = 0.0F;
   /**
    * Tilt of the closed box. draw moves it by one degree per frame and flips direction at plus or
    * minus 3, so the box rocks between -3 and 3 degrees.
    */
   float shakeAngle = 0.0F;
   boolean shakeReverse = false;
   /**
    * Set by draw once the panel has finished rising. The click listener reads it, so the dialog
    * can only be dismissed after the reveal.
    */
   public boolean done = false;
   /**
    * Reused for the item name colour, so showItem sets it in place instead of creating a Color on
    * each call.
    */
   Color tintColor = new Color();
   /**
    * Keeps the reveal sound to a single play, because the final branch of draw runs again on every
    * frame after the panel arrives.
    */
   boolean soundPlayed = false;
   Image gradeFrame;
   Image itemIcon;
   Label nameLabel;
   Label countLabel;
   Label option1Label;
   Label option2Label;
   Label option3Label;
   /**
    * Upward speed of the panel in pixels per frame; it grows by 0.5 each frame, so the rise
    * accelerates.
    */
   float liftSpeed = 8.0F;

   public BoxDialog(String title, Window.WindowStyle style) {
      super(title, style);
      this.setModal(true);
      this.setMovable(false);
      this.setResizable(false);
      this.closedImage = new Image(UiHelper.getAtlas("icon").findRegion("boxItem1_close"));
      // This name records which box skin the two box images hold. showHero and showItem compare
      // against it to skip reloading regions that are already set.
      this.closedImage.setName("boxItem1_close");
      this.closedImage.setPosition(175.0F, 100.0F);
      // Alignment 4 puts the origin at the bottom centre, so the shake pivots the box on its base.
      this.closedImage.setOrigin(4);
      this.openImage = new Image(UiHelper.getAtlas("icon").findRegion("boxItem1_open"));
      this.openImage.setPosition(175.0F, 100.0F);
      this.openImage.setVisible(false);
      this.glowImage = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
      this.glowImage.setBounds(100.0F, -40.0F, 450.0F, 450.0F);
      // A centre origin lets the glow spin in place rather than swing around a corner.
      this.glowImage.setOrigin(1);
      this.glowImage.setVisible(false);
      this.getContentTable().addActor(this.glowImage);
      this.getContentTable().addActor(this.closedImage);
      this.getContentTable().addActor(this.openImage);
      this.contentPanel = new Table();
      this.gradeFrame = new Image();
      // An empty name means no region is loaded yet, so the first show call always sets this
      // drawable.
      this.gradeFrame.setName("");
      this.gradeFrame.setBounds(100.0F, 245.0F, 100.0F, 100.0F);
      this.contentPanel.addActor(this.gradeFrame);
      this.itemIcon = new Image();
      this.itemIcon.setName("");
      this.itemIcon.setBounds(110.0F, 255.0F, 80.0F, 80.0F);
      this.contentPanel.addActor(this.itemIcon);
      Label.LabelStyle labelStyle = UiHelper.getHintLabelStyle();
      this.nameLabel = new Label("", labelStyle);
      this.nameLabel.setBounds(100.0F, 355.0F, 100.0F, 20.0F);
      this.nameLabel.setAlignment(1);
      this.contentPanel.addActor(this.nameLabel);
      labelStyle = UiHelper.getHeaderLabelStyle();
      this.countLabel = new Label("", labelStyle);
      this.countLabel.setBounds(100.0F, 210.0F, 100.0F, 20.0F);
      this.countLabel.setAlignment(1);
      this.countLabel.setVisible(false);
      this.contentPanel.addActor(this.countLabel);
      this.option1Label = new Label("", UiHelper.getCaptionLabelStyle());
      this.option2Label = new Label("", UiHelper.getCaptionLabelStyle());
      this.option3Label = new Label("", UiHelper.getCaptionLabelStyle());
      this.option1Label.setBounds(100.0F, 180.0F, 100.0F, 20.0F);
      this.option2Label.setBounds(100.0F, 155.0F, 100.0F, 20.0F);
      this.option3Label.setBounds(100.0F, 130.0F, 100.0F, 20.0F);
      this.option1Label.setVisible(false);
      this.option2Label.setVisible(false);
      this.option3Label.setVisible(false);
      this.option1Label.setAlignment(1);
      this.option2Label.setAlignment(1);
      this.option3Label.setAlignment(1);
      this.contentPanel.addActor(this.option1Label);
      this.contentPanel.addActor(this.option2Label);
      this.contentPanel.addActor(this.option3Label);
      // The panel starts hidden below the box at y -50; draw reveals it and moves it upward.
      this.contentPanel.setVisible(false);
      this.contentPanel.setBounds(150.0F, -50.0F, 300.0F, 500.0F);
      this.getContentTable().addActor(this.contentPanel);
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            // Clicks are ignored until the reveal has finished.
            if (BoxDialog.this.done) {
               BoxDialog.this.hide(null);
            }

         }
      });
   }

   @Override
   public void onBuild() {
      // Puts every piece of animation state back to its starting value so one dialog instance can
      // be shown repeatedly. Both show methods call this first. The option texts are emptied, so a
      // reward with fewer options leaves the remaining lines blank.
      this.animTime = 0.0F;
      this.glowAngle = 0.0F;
      this.liftSpeed = 8.0F;
      this.done = false;
      this.shakeReverse = false;
      this.soundPlayed = false;
      this.closedImage.setVisible(true);
      this.openImage.setVisible(false);
      this.contentPanel.setVisible(false);
      this.contentPanel.setY(-50.0F);
      this.countLabel.setVisible(false);
      this.option1Label.setVisible(false);
      this.option2Label.setVisible(false);
      this.option3Label.setVisible(false);
      this.glowImage.setVisible(false);
      this.option1Label.setText("");
      this.option2Label.setText("");
      this.option3Label.setText("");
   }

   public void showHero(DataNode data, int count, String boxType) {
      this.onBuild();
      String gradeType = data.getString("gradeType");
      String name = data.name;
      this.nameLabel.setText(UiHelper.localize("hero." + name));
      this.nameLabel.setColor(Color.WHITE);
      // Locale.KOREA with %,d groups digits in thousands with commas, so 12345 becomes "12,345".
      this.countLabel.setText(String.format(Locale.KOREA, "%,d", count));
      // The frame region is only looked up when the grade differs from the one recorded in the
      // frame's name.
      if (!gradeType.equals(this.gradeFrame.getName())) {
         TextureAtlas.AtlasRegion frameRegion = UiHelper.getAtlas("gui").findRegion("heroPanel_" + gradeType);
         this.gradeFrame.setDrawable(new TextureRegionDrawable(frameRegion));
      }

      this.gradeFrame.setName(gradeType);
      if (!name.equals(this.itemIcon.getName())) {
         TextureAtlas.AtlasRegion iconRegion = UiHelper.getAtlas("icon").findRegion("panel_" + name);
         this.itemIcon.setDrawable(new TextureRegionDrawable(iconRegion));
      }

      this.itemIcon.setName(name);
      // Box skin choice: a grade 'A' hero from "boxHero2" gets the boxItem3 images, any other
      // grade 'A' hero gets boxHero1, and every other grade gets boxHero2. The name stored on
      // closedImage is what the next call compares against.
      if (data.getChar("gradeType") == 'A') {
         if (boxType.equals("boxHero2")) {
            if (!this.closedImage.getName().equals("boxItem3_close")) {
               this.closedImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem3_close")));
               this.openImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem3_open")));
               this.closedImage.setName("boxItem3_close");
            }
         } else if (!this.closedImage.getName().equals("boxhero1_close")) {
            this.closedImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxHero1_close")));
            this.openImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxHero1_open")));
            this.closedImage.setName("boxhero1_close");
         }
      } else if (!this.closedImage.getName().equals("boxhero2_close")) {
         this.closedImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxHero2_close")));
         this.openImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxHero2_open")));
         this.closedImage.setName("boxhero2_close");
      }

      SoundManager.getInstance().playSoundIfIdle("snare");
   }

   public void showItem(DataNode data, int count, String[] optionKeys, String[] optionArgs) {
      this.onBuild();
      String name = data.name;
      // The grade character selects the frame region "item" plus that grade in the item atlas; for
      // example, 'R' looks up "itemR".
      char grade = data.getChar("itemGrade");
      if (!String.valueOf(grade).equals(this.gradeFrame.getName())) {
         TextureAtlas.AtlasRegion frameRegion = UiHelper.getAtlas("item").findRegion("item" + grade);
         this.gradeFrame.setDrawable(new TextureRegionDrawable(frameRegion));
      }

      this.gradeFrame.setName(String.valueOf(grade));
      if (!name.equals(this.itemIcon.getName())) {
         TextureAtlas.AtlasRegion iconRegion = UiHelper.getAtlas("item").findRegion(name);
         this.itemIcon.setDrawable(new TextureRegionDrawable(iconRegion));
      }

      this.itemIcon.setName(name);
      // Name colour by grade: N white, M a custom blue, R violet, U goldenrod, L coral.
      if (grade == 'N') {
         this.tintColor.set(Color.WHITE);
      } else if (grade == 'M') {
         this.tintColor.set(0.2F, 0.35F, 1.0F, 1.0F);
      } else if (grade == 'R') {
         this.tintColor.set(Color.VIOLET);
      } else if (grade == 'U') {
         this.tintColor.set(Color.GOLDENROD);
      } else if (grade == 'L') {
         this.tintColor.set(Color.CORAL);
      }

      this.nameLabel.setText(UiHelper.localize("item." + name));
      this.nameLabel.setColor(this.tintColor);
      this.countLabel.setText(String.format(Locale.KOREA, "%,d", count));
      // optionKeys may be null for a reward with no options. Otherwise indexes 0 to 2 of both
      // arrays are read, and an empty key leaves that line blank. For example, key "X" with
      // argument "10" formats the bundle entry "item.optionX" with "10".
      if (optionKeys != null) {
         if (optionKeys[0].length() > 0) {
            this.option1Label.setText(UiHelper.getBundle().format("item.option" + optionKeys[0], optionArgs[0]));
         }

         if (optionKeys[1].length() > 0) {
            this.option2Label.setText(UiHelper.getBundle().format("item.option" + optionKeys[1], optionArgs[1]));
         }

         if (optionKeys[2].length() > 0) {
            this.option3Label.setText(UiHelper.getBundle().format("item.option" + optionKeys[2], optionArgs[2]));
         }
      }

      // Items with itemType 'A' use the boxItem2 skin; all others use boxItem1.
      if (data.getChar("itemType") == 'A') {
         if (!this.closedImage.getName().equals("boxItem2_close")) {
            this.closedImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem2_close")));
            this.openImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem2_open")));
            this.closedImage.setName("boxItem2_close");
         }
      } else if (!this.closedImage.getName().equals("boxItem1_close")) {
         this.closedImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem1_close")));
         this.openImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("boxItem1_open")));
         this.closedImage.setName("boxItem1_close");
      }

      SoundManager.getInstance().playSoundIfIdle("snare");
   }

   @Override
   public void draw(Batch batch, float parentAlpha) {
      // The dialog is drawn before the state is advanced, so changes made below appear on the next
      // frame.
      super.draw(batch, parentAlpha);
      // Shake the closed box for a short time, then open it and lift the reward panel
      if (this.animTime <= 0.7F) {
         // The duration is measured with clock time, but the tilt steps once per frame, so the
         // number of rocks in 0.7 seconds depends on the frame rate.
         this.animTime += Time.clock.getDeltaTime();
         if (this.shakeReverse) {
            this.shakeAngle--;
            if (this.shakeAngle <= -3.0F) {
               this.shakeReverse = false;
            }
         } else {
            this.shakeAngle++;
            if (this.shakeAngle >= 3.0F) {
               this.shakeReverse = true;
            }
         }

         this.closedImage.setRotation(this.shakeAngle);
      } else {
         // Once 0.7 seconds have passed this branch runs on every frame, re-applying the same
         // visibility each time.
         this.closedImage.setVisible(false);
         this.openImage.setVisible(true);
         this.contentPanel.setVisible(true);
         this.glowImage.setVisible(true);
         this.glowAngle -= 0.5F;
         this.glowImage.setRotation(this.glowAngle);
         // Worked example: starting from y -50 with speeds 8.5, 9, 9.5 and so on, y is 197 after
         // 19 frames and still at or below 200. A 20th step brings it to 215, and the next frame
         // takes the else branch.
         if (this.contentPanel.getY() <= 200.0F) {
            this.liftSpeed += 0.5F;
            this.contentPanel.setY(this.contentPanel.getY() + this.liftSpeed);
         } else {
            if (!this.soundPlayed) {
               this.soundPlayed = true;
               SoundManager.getInstance().playSoundIfIdle("click3");
            }

            // From here on, done and the label visibility are set again on every frame.
            this.done = true;
            this.countLabel.setVisible(true);
            this.option1Label.setVisible(true);
            this.option2Label.setVisible(true);
            this.option3Label.setVisible(true);
         }
      }

   }
}

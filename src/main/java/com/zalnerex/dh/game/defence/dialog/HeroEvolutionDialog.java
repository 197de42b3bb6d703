/*
 * Shows a modal popup announcing a hero result: the card panel, hero image, name, reinforce level,
 * grade stars and a title chosen by the kind of event. The constructor builds a fixed 280 by 360
 * layout of absolutely positioned widgets once. Either init overload then fills that layout before
 * show() is called, so one instance can be reused. show() plays a sound and pops the dialog in by
 * scaling up from 0.3 while fading in. draw() keeps the glow image spinning, and the confirm
 * button hides the dialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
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
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class HeroEvolutionDialog extends WindowDialog {

	/**
	 * Holds every widget at fixed coordinates and is added to the content table once in the
	 * constructor.
	 */
	Table content;
	Table starTbl;
	Image panel;
	Image lightEffect;
	Label reinforceCurrentTxt;
	Label heroName;
	Label titleLabel;
	Image heroPanel; 
	Label rewardCnt;
	
	HeroActor heroActor;
	/**
	 * Current glow angle in degrees. draw() lowers it on every call.
	 */
	float rotation = 0f;
	
	public HeroEvolutionDialog(String title, WindowStyle windowStyle) {
		super(title, windowStyle);

		setModal(true);
		setMovable(false);
		setResizable(false);

		content = new Table();

		starTbl = new Table();

		// Card background at the same bounds as heroPanel, added first so the hero image draws
		// over it. init chooses its region from gradeType.
		panel = new Image();
		panel.setWidth(150);
		panel.setHeight(150);
		panel.setPosition(65, 100);

		content.addActor(panel);
		
		lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
		lightEffect.setWidth(300);
		lightEffect.setHeight(300);
		// The centred origin makes the 300 by 300 glow spin in place around the middle of the card
		// area.
		lightEffect.setOrigin(Align.center);
		lightEffect.setAlign(Align.center);
		lightEffect.setPosition(-10, 10);

		content.addActor(lightEffect);

		Image titlePanel = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
		titlePanel.setBounds(40, 280, 200, 45);
		titlePanel.setAlign(Align.center);

		content.addActor(titlePanel);

		titleLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo3());
		titleLabel.setBounds(0, 280, 280, 45);
		titleLabel.setAlignment(1);

		content.addActor(titleLabel);

		heroPanel = new Image();
		heroPanel.setWidth(150);
		heroPanel.setHeight(150);
		heroPanel.setPosition(65, 100);

		content.addActor(heroPanel);

		heroName = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		heroName.setWidth(280);
		heroName.setAlignment(1);
		heroName.setPosition(0, 264);
		heroName.setColor(Color.BLACK);

		content.addActor(heroName);
		
		// Hidden by default. Only the 'Q' reward path in init shows it, with heroCnt.
		rewardCnt = new Label("", GameUtils.getLabelStyleNum3());
		rewardCnt.setWidth(280);
		rewardCnt.setAlignment(1);
		rewardCnt.setPosition(0, 115);

		content.addActor(rewardCnt);
		
		// Shows the "+N" reinforce level in gold over the card's upper right.
		reinforceCurrentTxt = new Label("", GameUtils.getLabelStyleNum2());
		reinforceCurrentTxt.setPosition(172, 230);
		reinforceCurrentTxt.setWidth(30);
		reinforceCurrentTxt.setAlignment(1);
		reinforceCurrentTxt.setColor(Color.GOLD);
		
		content.addActor(reinforceCurrentTxt);
		
		starTbl.setWidth(280);
		starTbl.setHeight(35);
		starTbl.align(Align.center);
		starTbl.setPosition(0, 70);

		content.addActor(starTbl);

		ImageTextButton.ImageTextButtonStyle confirmBtnStyle = new ImageTextButton.ImageTextButtonStyle();
		confirmBtnStyle.font = Assets.defaultFont;
		confirmBtnStyle.up = new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		confirmBtnStyle.down = new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));

		ImageTextButton confirmBtn = new ImageTextButton(GameUtils.getLocale().get("other.confirm"), confirmBtnStyle);

		confirmBtn.setBounds(80, 20, 120, 45);
		content.addActor(confirmBtn);

		confirmBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hide(null);
			}
		});

		getContentTable().add(content).width(280).height(360);

		// The centred origin makes the scale-in animation in show grow from the middle of the
		// dialog rather than from a corner.
		setOrigin(Align.center);
	}

	/**
	 * hireType picks the title: 'C' is purchase, 'R' is reinforce evolve, 'Q' is reward (and also
	 * shows heroCnt), and any other value is evolve.
	 */
	public void init(String id, char hireType, char cHireType, char gradeType, int grade, int reinforce, int heroCnt) {
		super.init();

		rewardCnt.setVisible(false);
		
		if (hireType == 'C') {
			titleLabel.setText(GameUtils.getLocale().get("other.heroBuy"));
		}else if(hireType == 'R'){
			titleLabel.setText(GameUtils.getLocale().get("other.reinforceEvolve"));
		} else if(hireType == 'Q'){
			titleLabel.setText(GameUtils.getLocale().get("other.heroReward"));
			rewardCnt.setText(Integer.toString(heroCnt));
			rewardCnt.setVisible(true);
		}else {
			titleLabel.setText(GameUtils.getLocale().get("other.heroEvolve"));

		}

		panel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType)));
		heroPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_" + id)));
		reinforceCurrentTxt.setText("+" + reinforce);
		heroName.setText(GameUtils.getLocale().get("hero." + id));

		// The dialog is reused, so old stars are cleared before the new grade is drawn.
		starTbl.clear();
		GameUtils.getHroStar(starTbl, grade);

	}

	
	/**
	 * The prestige variant sets only the title, panel, image and name. The reinforce text and
	 * stars keep whatever the last call left.
	 */
	public void init(String id, char gradeType) {
		
		rewardCnt.setVisible(false);
		titleLabel.setText(GameUtils.getLocale().get("other.prestige"));

		panel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType)));
		heroPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_" + id)));
		
		heroName.setText(GameUtils.getLocale().get("hero." + id));
	}
	
	@Override
	public Dialog show(Stage stage, Action action) {

		SoundManager.getInstance().playSound("click3");
		
		// Starting state for the entrance: alpha 0.6 and scale 0.3. The scale then rises to 1 over
		// 0.3 seconds with circleOut while the dialog fades in over 0.5 seconds in parallel.
		getColor().a = 0.6f;
		setScale(0.3f);

		ScaleToAction in = Actions.action(ScaleToAction.class);
		in.setDuration(0.3f);
		in.setScale(1f);
		in.setInterpolation(Interpolation.circleOut);

		if (in != null)
			return super.show(stage, Actions.parallel(Actions.fadeIn(0.5f), in));
		else
			return super.show(stage);
	}

	@Override
	public void hide(Action action) {

		super.hide(action);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The new angle is applied after drawing, so it shows on the next frame. The speed is tied
		// to frame rate: at 60 frames per second the glow turns 30 degrees per second.
		super.draw(batch, parentAlpha);
		
		// spin the glow behind the hero a little every frame
		rotation -= 0.5f;
		
		lightEffect.setRotation(rotation);
	}

	
}

/*
 * Shows a modal window while the game runs idle, with the current wave and a short hint. init sets
 * GameUtils.isIdle and resets the timer, the close icon clears the flag and hides the window, and
 * draw advances the timer on each frame it renders.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class IdleDialog extends WindowDialog {
	Label idlehelp = null;
	Label waveLb = null;
	/**
	 * Seconds since init, summed from frame deltas in draw.
	 */
	float idleTime = 0f;
	DefenceWaveManager defenceWaveManager = null;

	public IdleDialog(String title, Window.WindowStyle windowStyle, DefenceWaveManager defenceWaveManager) {
		super(title, windowStyle);
		this.setModal(true);
		
		this.defenceWaveManager = defenceWaveManager;
		
		Image exitImg = new Image(GameUtils.getAtlas("icon").findRegion("Simple_ICON_Close_Gray"));
		// Placed 55 units in from the top-right corner, using Assets.WIDTH and Assets.HEIGHT.
		exitImg.setBounds(Assets.WIDTH - 55, Assets.HEIGHT - 55, 40, 40);
		exitImg.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.isIdle = false;
				hide(null);
			}
		});
		this.addActor(exitImg);
		
		// The hint and wave labels are never added as children; draw renders them by hand after
		// the window.
		idlehelp = new Label(GameUtils.getLocaleStr("label.t024"), GameUtils.getLabelStyleDefaultTextKo());
		idlehelp.setBounds(Assets.WIDTH/2 - 200, Assets.HEIGHT/2 - 10, 400, 20);
		idlehelp.setAlignment(Align.center);
		
		waveLb = new Label("", GameUtils.getLabelStyleNum1());
		waveLb.setBounds(15, Assets.HEIGHT - 45, 100, 20);
	}
	
	public void init() {
		GameUtils.isIdle = true;
		idleTime = 0f;
		waveLb.setText("");
	}
	
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// Time advances only while the dialog is drawn, so the 3-second hint counts rendered time
		// since init.
		idleTime += Gdx.graphics.getDeltaTime();
		
		// 처음 3초 동안만 안내 문구 표시
		if (idleTime <= 3) {
			idlehelp.draw(batch, parentAlpha);
		}
		
		if (defenceWaveManager != null) {
			// The text is rebuilt every frame from the wave manager; with no manager the wave
			// label is never drawn.
			waveLb.setText("WAVE " + defenceWaveManager.getWave());
			waveLb.draw(batch, parentAlpha);
		}
	}
}

/*
 * Draws a centred message panel with a main line and an optional smaller sub line, either held on
 * screen or faded out. init resets timing and alpha and picks the mode. draw then lowers the alpha
 * of the panel and both labels from 1 to 0 over the duration, then removes the actor and sets
 * complete. reset and isComplete meet the ActorPool contract so an instance can be reused.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ToastMessage extends Actor implements ActorPool {

	private float effectTime = 0f;
	private float duration = 0f;
	private float percent = 0f;

	Image msgLabel = null;
	Label label;

	boolean isShow = false;
	public boolean complete = false;
	private Color color;
	private Color msgColor;
	private Label subLabel;
	private Color msgSubColor;

	public ToastMessage() {
		label = new Label("", GameUtils.getLabelStyleDefaultTextKo());
		label.setBounds(Assets.WIDTH / 2 - 325, Assets.HEIGHT / 2 - 50, 650, 100);
		label.setAlignment(Align.center);
		try {
			msgLabel = new Image(GameUtils.getAtlas("gui").findRegion("panelMsg"));
			msgLabel.setBounds(Assets.WIDTH / 2 - 325, Assets.HEIGHT / 2 - 50, 650, 100);
			// These are the actors' own Color objects, so setting their alpha here changes how
			// they draw.
			msgColor = label.getColor();
			color = msgLabel.getColor();

			subLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo4());
			subLabel.setBounds(Assets.WIDTH / 2 - 325, Assets.HEIGHT / 2 - 50, 650, 54);
			subLabel.setAlignment(Align.center);
			msgSubColor = subLabel.getColor();
		} catch (Exception e) {
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (isShow) {
			msgLabel.draw(batch, parentAlpha);
			label.draw(batch, parentAlpha);
			if (subLabel != null) {
				subLabel.draw(batch, parentAlpha);
			}
		} else {
			// While paused the timer stops, so the fade stops with it.
			if (!GameUtils.isPause) {
				effectTime += Gdx.graphics.getDeltaTime();
			}
			// With duration 2 and 0.5 seconds passed, percent is 0.25 and the next draw uses alpha
			// 0.75.
			percent = effectTime / duration;

			batch.end();
			batch.begin();

			msgLabel.draw(batch, parentAlpha);
			label.draw(batch, parentAlpha);
			if (subLabel != null) {
				subLabel.draw(batch, parentAlpha);
			}
			if (color != null) {
				// Alpha is set after drawing, so each frame shows the value computed on the
				// previous frame.
				color.a = 1 + -1f * percent;
			}
			if (msgColor != null) {
				msgColor.a = 1 + -1f * percent;
			}
			if (msgSubColor != null) {
				msgSubColor.a = 1 + -1f * percent;
			}

			batch.end();
			batch.begin();
			// Restores the batch colour from this actor's colour for what is drawn next.
			batch.setColor(getColor());

			if (effectTime >= duration) {
				complete = true;
				remove();
			}
		}
	}

	@Override
	public void reset() {
		complete = false;
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	public void init(String msg) {
		init(msg, "", 2f);
	}

	public void init(String msg, float duration) {
		init(msg, "", duration);
	}

	public void init(String msg, String subMsg, float duration) {
		init(msg, subMsg, duration, null);
	}

	public void init(String msg, String subMsg, float duration, Color color) {
		complete = false;
		this.duration = duration;
		isShow = false;
		// A duration of exactly 10 selects the held mode, where draw never advances the timer or
		// removes the actor.
		if (duration == 10f) {
			isShow = true;
		}
		effectTime = 0f;
		percent = 0f;

		// this.color is the panel colour field; the color parameter only tints the main label.
		if (this.color != null) {
			this.color.a = 1f;
		}
		if (msgColor != null) {
			msgColor.a = 1f;
		}

		if (msgSubColor != null) {
			msgSubColor.a = 1f;
		}

		// setColor copies into the label's existing Color, so msgColor still refers to it and the
		// fade keeps working.
		if (color != null) {
			label.setColor(color);
		} else {
			label.setColor(Color.WHITE);
		}

		// With a sub line the main line sits 15 px higher, at half height minus 40 instead of
		// minus 55.
		if (subMsg.length() > 0) {
			label.setY(Assets.HEIGHT / 2 - 40);
		} else {
			label.setY(Assets.HEIGHT / 2 - 55);
		}

		label.setText(msg);
		if (subLabel != null) {
			subLabel.setText(subMsg);
		}
	}

}

/*
 * Shows a centred title with an optional subtitle over a panel for a set number of seconds. Title,
 * subtitle and panel fade out together in a straight line, then the banner removes itself and
 * reports completion through isComplete. A duration of exactly 10 keeps the banner on screen at
 * full opacity, and it is never removed by itself.
 */
package app.effect2;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.Completable;
import core2.Time;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class MessageBanner extends Actor implements Completable {
	private float timer = 0;
	private float duration = 0;
	/**
	 * Fraction of the duration used so far, from timer / duration.
	 */
	private float progress = 0;
	Image panel = null;
	boolean persistent = false;
	public boolean done = false;
	private Label titleLabel = new Label("", UiHelper.getBoldLabelStyle());
	private com.badlogic.gdx.scenes.scene2d.ui.Label subLabel;
	/**
	 * The three colour fields refer to the actors' own Color objects, so changing their alpha
	 * fades those actors directly.
	 */
	private Color subColor;
	private Color panelColor;
	private Color titleColor;

	public MessageBanner() {
		titleLabel.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 50, 650, 100);
		titleLabel.setAlignment(Align.center);

		// A failure while building the panel or subtitle is swallowed and leaves the later fields
		// null.
		try {
			panel = new Image(UiHelper.getAtlas("gui").findRegion("panelMsg"));
			panel.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 50, 650, 100);
			titleColor = titleLabel.getColor();
			panelColor = panel.getColor();
			subLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("", UiHelper.getTipLabelStyle());
			subLabel.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 50, 650, 54);
			subLabel.setAlignment(Align.center);
			subColor = subLabel.getColor();
		} catch (Exception e) {

		}

	}

	public void showMessage(String mess, float duration) {
		showMessageWithSub(mess, "", duration);
	}

	public void showMessageWithSub(String mess, String subMess, float duration) {
		showMessageColored(mess, subMess, duration, null);
	}

	/**
	 * Show message with an optional color for the title; a duration of 10 keeps the banner on screen.
	 */
	public void showMessageColored(String mess, String subMess, float duration, com.badlogic.gdx.graphics.Color tint) {
		done = false;
		this.duration = duration;
		this.persistent = false;
		// This is an exact float comparison: only 10 itself is persistent.
		if (duration == 10) {
			this.persistent = true;
		}
		timer = 0f;
		progress = 0;

		if (panelColor != null) {
			panelColor.a = 1f;
		}
		if (titleColor != null) {
			titleColor.a = 1f;
		}
		if (subColor != null) {
			subColor.a = 1f;
		}
		if (tint != null) {
			titleLabel.setColor(tint);
		} else {
			titleLabel.setColor(com.badlogic.gdx.graphics.Color.WHITE);
		}

		// The title sits at half height minus 40 when there is a subtitle and minus 55 when there
		// is not.
		if (subMess.length() > 0) {
			titleLabel.setY(AssetLoader.designHeight / 2 - 40);
		} else {
			titleLabel.setY(AssetLoader.designHeight / 2 - 55);
		}
		titleLabel.setText(mess);
		if (subLabel != null) {
			subLabel.setText(subMess);
		}
	}

	@Override
	public void draw(Batch batch, float alpha) {

		super.draw(batch, alpha);
		if (persistent) {
			panel.draw(batch, alpha);
			titleLabel.draw(batch, alpha);
			if (subLabel != null) {
				subLabel.draw(batch, alpha);
			}
		} else {
			if (!UiHelper.isPause) {
				timer += Time.DeltaTimer.getDelta();
			}
			progress = timer / duration;

			batch.h();
			batch.C();
			panel.draw(batch, alpha);
			titleLabel.draw(batch, alpha);
			if (subLabel != null) {
				subLabel.draw(batch, alpha);
			}

			// Fade out as the timer runs.
			if (panelColor != null) {
				// Alpha is 1 - progress; e.g. duration 2 and timer 0.5 give 0.75. It is set after
				// drawing, so it takes effect on the next frame.
				panelColor.a = (progress * -1f) + 1f;
			}
			if (titleColor != null) {
				titleColor.a = (progress * -1f) + 1f;
			}
			if (subColor != null) {
				subColor.a = (progress * -1f) + 1f;
			}
			batch.h();
			batch.C();

			// Puts the batch colour back to this actor's colour after the labels have drawn.
			batch.setColor(getColor());
			if (timer >= duration) {
				done = true;
				remove();
			}
		}

	}

	@Override
	public boolean isComplete() {
		return done;
	}

	@Override
	public void reset() {
		// Only clears done; the timer is left unchanged.
		done = false;
	}

	public void showQuick(String text) {
		showMessageWithSub(text, "", 2.0f);
	}

}

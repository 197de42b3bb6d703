/*
 * Draws a parchment button, adding an exclamation mark while quest state reports a claimable
 * sub-quest or a pending grow. Because blinkTimer starts at 1, the first draw polls at once; later
 * polls run each time the accumulated timer reaches 1 again. Between polls the last answers are
 * reused.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.core.UiHelper;
import game.audio.QuestState;

public class QuestAlertIcon extends Actor {
	private float blinkTimer = 1.f;
	private boolean hasNew = false;
	boolean hasPending = false;

	TextureRegion background;
	TextureRegion alertMark;

	public QuestAlertIcon() {
		super();
		background = new TextureRegion(
				UiHelper.getAtlas("icon").I("Square_BTN_parchment"));
		alertMark = new TextureRegion(UiHelper.getAtlas("icon").I(
				"Exclamation_mark"));
		this.setWidth(60);
		this.setHeight(60);
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);

		spriteBatch.draw(background, getX(), getY());

		blinkTimer += i0.i_2.a.t().a();
		if (blinkTimer >= 1.f) {
			blinkTimer = 0.f;

			QuestState quest = QuestState.getInstance();

			try {
				hasNew = quest.canClaimAnySub();
				// hasPending is re-read only when hasNew is false; otherwise it keeps its old
				// value, and either flag shows the mark.
				if (!hasNew) {
					hasPending = quest.hasPendingGrow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (hasNew || hasPending) {
			spriteBatch.draw(alertMark, getX() + 42.f, getY() + 24.f);
		}
	}
}

/*
 * A treasure icon that pops in with an ease-out scale, rises and glows, and then leaves in one of
 * two ways. An event drop rises until it is 2 seconds old and disappears. A launched item flies in
 * a straight, accelerating line toward a fixed target and disappears within 20 units of it. In
 * both cases a counter label on the stage is updated and the instance can be reused through launch
 * or dropEventItem. Pausing freezes age and movement, and idle mode only stops the drawing.
 */
package app.effect2;

import app.core.UiHelper;
import game.audio.Completable;
import game.audio.SoundManager;
import core2.Time;
import util.Easing;
import util.MathUtil;
import util.Vec2;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TreasureItemActor extends Actor implements Completable {
	/**
	 * Spin angle of the glow, lowered by 1 degree per unpaused frame once the glow appears.
	 */
	float rotation = 0;
	n_2 sprite;
	String itemId = "";
	float age = 0;
	private boolean finished;
	boolean flying = false;
	float angle = 0;
	/**
	 * Starts at 7 and rises by 0.2 each unpaused flight frame before scaling by frame rate, so the
	 * item speeds up as it closes in.
	 */
	float speed = 7;
	private boolean floatUp;
	/**
	 * Set to (25, 25) in the constructor, so every launched item flies to the same point.
	 */
	Vec2 target = new Vec2();
	Vec2 position = new Vec2();
	Image glow;

	/*
	 * ---------------------------------------------------------------------------------- Constructor ----------------------------------------------------------------------------------
	 */
	public TreasureItemActor() {
		super();
		flying = false;
		floatUp = false;
		this.setSize(60, 60);
		sprite = new n_2();
		itemId = "";
		this.setSize(60, 60);
		glow = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
		glow.setWidth(120);
		glow.setHeight(120);
		glow.setOrigin(Align.center);
		target.set(25, 25);
	}

	/*
	 * ---------------------------------------------------------------------------------- Throwing methods ----------------------------------------------------------------------------------
	 */
	public void launch(float x, float y, String itemId) {
		this.setPosition(x, y);
		this.floatUp = false;
		finished = false;
		flying = false;
		age = 0;
		speed = 7;
		// The atlas region is looked up only when the id changes; otherwise the previous sprite is
		// reused.
		if (!(this.itemId.equals(itemId))) {
			sprite.o(UiHelper.getAtlas("treasure").findRegion(itemId));
		}
		this.itemId = itemId;

		ScaleToAction sta = Actions.action(ScaleToAction.class);
		if (sta != null) {

			// The item starts at 0.3 scale and eases out to full size over 1 second.
			this.setScale(0.3f);
			sta.setDuration(1f);
			sta.setScale(1);

			sta.setInterpolation(Easing.EASE_OUT);

			addAction(sta);
		}

		SoundManager.getInstance().playSound("click4");

		// The direction is taken once, from the item's left edge and vertical centre to the target
		// (rise first, then run), so the flight is a straight line.
		angle = MathUtil.angle(target.y - (this.getY() + this.getHeight() / 2f), target.x - this.getX());
	}

	/*
	 * ---------------------------------------------------------------------------------- Drawing ----------------------------------------------------------------------------------
	 */
	@Override
	public void draw(Batch batch, float alpha) {
		super.draw(batch, alpha);
		if (!UiHelper.isPause) {
			age += Time.DeltaTimer.getDelta();
		}

		// An event drop gets its glow after 0.5 seconds and rises 0.2 per unpaused frame.
		if (floatUp) {
			if (!UiHelper.isPause) {
				if (age >= 0.5f) {
					rotation -= 1;

					glow.setPosition(getX() - 40, getY() - 40);
					glow.setRotation(rotation);
					if (!UiHelper.isIdle) {
						glow.draw(batch, alpha);
					}
				}

				setY(getY() + 0.2f);
			}

			if (!UiHelper.isIdle) {
				batch.draw(sprite, getX(), getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());

			}

			// At 2 seconds the eventItemCnt label shows currentStage, and the drop finishes and
			// leaves the stage.
			if (age >= 2f) {
				age = 0;

				Label mfcc = (Label) getStage().getRoot().findActor("eventItemCnt");
				if (mfcc != null) {
					mfcc.setText("X " + UiHelper.currentStage);
				}

				this.finished = true;
				this.remove();
			}
		} else {
			// Before flying, a launched item rises 0.3 per frame, and its glow appears after 0.6
			// seconds.
			if (!flying) {
				if (!UiHelper.isPause) {
					if (age >= 0.6f) {
						rotation -= 1;

						glow.setPosition(getX() - 30, getY() - 30);
						glow.setRotation(rotation);
						if (!UiHelper.isIdle) {
							glow.draw(batch, alpha);
						}
					}

					setY(getY() + 0.3f);
				}
			}

			if (!UiHelper.isIdle) {
				batch.draw(sprite, getX(), getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());

			}
			// At 2 seconds the flight starts and age is reset.
			if (age >= 2f && !flying) {
				age = 0;
				flying = true;
			}
			if (flying) {
				float x = this.getX();
				float y = this.getY();

				if (!UiHelper.isPause) {
					speed += 0.2f;
					x += MathUtil.cos(angle) * UiHelper.scaleByFrameRate(speed);
					y += MathUtil.sin(angle) * UiHelper.scaleByFrameRate(speed);
				}

				position.set(x, y);
				this.setPosition(x, y);

				// On arrival the item plays a sound, sets treasureCnt to the total count, finishes
				// and removes itself.
				if (position.withinDistance(target, 20.0f)) {
					SoundManager.getInstance().playSound("fail");
					Label mfcc = (Label) getStage().getRoot().findActor("treasureCnt");
					if (mfcc != null) {
						mfcc.setText("X " + UiHelper.totalCount());

					}

					this.finished = true;
					this.remove();
				}
			}
		}

	}

	/*
	 * ---------------------------------------------------------------------------------- Reset ----------------------------------------------------------------------------------
	 */

	@Override
	public boolean isComplete() {
		return finished;
	}

	@Override
	public void reset() {
		// Only clears finished; position, age and flight state are reset by launch or
		// dropEventItem.
		finished = false;
	}

	/**
	 * Uses the eventItem region from the icon atlas, scales from 0.3 to 0.8 over 0.8 seconds, and
	 * takes no flight angle because floatUp never reaches the flight branch.
	 */
	public void dropEventItem(float x, float y) {
		this.setPosition(x, y);
		this.floatUp = true;
		finished = false;
		flying = false;
		age = 0;
		speed = 7;
		String itemId = "eventItem";
		if (!(this.itemId.equals(itemId))) {
			sprite.o(UiHelper.getAtlas("icon").findRegion(itemId));
		}
		this.itemId = itemId;

		ScaleToAction sta = Actions.action(ScaleToAction.class);
		if (sta != null) {

			this.setScale(0.3f);
			sta.setDuration(0.8f);
			sta.setScale(0.8f);

			sta.setInterpolation(Easing.EASE_OUT);

			addAction(sta);
		}

		SoundManager.getInstance().playSound("click4");

	}
}

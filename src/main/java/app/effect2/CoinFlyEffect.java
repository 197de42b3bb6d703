/*
 * Flies a reward token from a start point toward a fixed HUD spot, then refreshes the matching HUD
 * counter and removes itself. A one-letter kind picks the token: coin 'G', stone 'S', the
 * icon_jewel region for 'J', or a panel image for 'H'. start must run before drawing: it picks the
 * target, computes the heading once and clears the completion state. draw then steps the position
 * in a straight line until the target test passes or the design height is reached. restart
 * switches instead to an in-place spinning coin that nothing in draw ever completes.
 */
package app.effect2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.Completable;
import game.audio.HudLabels;
import game.audio.SaveData;

public class CoinFlyEffect extends Actor implements Completable {
	private boolean complete;
	private float timer = 0;
	private char kind = 'G';

	TextureRegion goldIcon = null;
	TextureRegion stoneIcon = null;
	Image panelImage = null;

	G0.p_2 currentPos = new G0.p_2();
	G0.p_2 targetPos = new G0.p_2();

	float angle = 0;
	float speed = 0;

	private int amount = 0;

	private Animation<TextureRegion> coinAnim;
	MoveToAction moveAction;

	boolean animating = false;

	public CoinFlyEffect() {
		super();

		// Eight frames looked up under the names coin1 to coin8, at 0.06 s each, form the spinning
		// coin loop.
		TextureRegion[] images = new TextureRegion[8];
		TextureAtlas atlas = AssetLoader.assets.R("image/effect/other/coin.atlas", TextureAtlas.class);

		for (int i = 0; i < 8; i++) {
			images[i] = atlas.I("coin" + (i + 1));
		}
		coinAnim = new Animation<TextureRegion>(0.06f, images);

		moveAction = new MoveToAction();
		moveAction.setDuration(0.7f);
		moveAction.setInterpolation(G0.g_2.a);

		this.setWidth(30);
		this.setHeight(30);
	}


	public void start(float x, float y, char kind, String extra) {
		this.kind = kind;
		this.timer = 0;
		complete = false;
		amount = 0;
		animating = false;

		// Every target sits 48 units below the design height. dx is then set per kind; an
		// unrecognised kind leaves it at 0.
		float dx = 0, dy = AssetLoader.designHeight - 48;

		if (kind == 'G') {
			dx = AssetLoader.designWidth / 2 - 233;
			moveAction.setDuration(1.f);

			// For gold, extra holds the amount as decimal text. An empty string means no amount,
			// and non-numeric text makes parseInt throw. The amount is capped at 50,000,000.
			if (!extra.equals("")) {
				amount = Integer.parseInt(extra);
				if (amount >= 50000000)
					amount = 50000000;
			}
		} else if (kind == 'S') {
			dx = AssetLoader.designWidth / 2 + 110;
			moveAction.setDuration(0.7f);

			// Icons are fetched on first use and kept for later starts of this same actor.
			if (stoneIcon == null)
				stoneIcon = UiHelper.getAtlas("icon").I("stone");
		} else if (kind == 'J') {
			dx = AssetLoader.designWidth / 2 - 35;
			moveAction.setDuration(0.7f);

			if (goldIcon == null)
				goldIcon = UiHelper.getAtlas("icon").I("icon_jewel");
		} else if (kind == 'H') {
			// The panel image is created once; later starts swap its drawable for the region named
			// "panel_" plus extra.
			if (panelImage == null) {
				panelImage = new Image(UiHelper.getAtlas("icon").I("panel_" + extra));
				panelImage.setWidth(50);
				panelImage.setHeight(50);
			} else {
				panelImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").I("panel_" + extra)));
				panelImage.setWidth(50);
				panelImage.setHeight(50);
			}

			dx = AssetLoader.designWidth - 210;
			moveAction.setDuration(0.7f);
		}

		setPosition(x, y);

		currentPos.r(x, y);
		targetPos.r(dx, dy);

		// The heading is taken once from the vertical and horizontal offsets to the target, so the
		// path is straight; speed 15 is applied on each step.
		angle = G0.i_2.a(targetPos.h - currentPos.h, targetPos.g - currentPos.g);
		speed = 15;
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);

		if (!complete) {
			// restart's mode: the coin spins in place at 35x35, its timer runs even while paused,
			// and complete is never set here.
			if (animating) {
				this.timer += i0.i_2.b.a();
				spriteBatch.draw(coinAnim.getKeyFrame(timer, true), getX(), getY(), 35.f, 35.f);
			} else {

				// Movement and the timer freeze while the game is paused.
				if (!UiHelper.isPause)
					this.timer += i0.i_2.b.a();

				if (!UiHelper.isPause) {
					// Each step advances by speed, scaled through UiHelper.scaleByFrameRate, along
					// the stored heading.
					float toX = currentPos.g + G0.i_2.e(angle) * UiHelper.scaleByFrameRate(speed);
					float toY = currentPos.h + G0.i_2.t(angle) * UiHelper.scaleByFrameRate(speed);
					currentPos.r(toX, toY);
					setPosition(currentPos.g, currentPos.h);
				}

				if (kind == 'G') {
					spriteBatch.draw(coinAnim.getKeyFrame(timer, true), getX(), getY());
				} else if (kind == 'S' && stoneIcon != null) {
					spriteBatch.draw(stoneIcon, getX(), getY());
				} else if (kind == 'J' && goldIcon != null) {
					spriteBatch.draw(goldIcon, getX(), getY());
				} else if (kind == 'H') {
					panelImage.setPosition(getX(), getY());
					panelImage.draw(spriteBatch, parentAlpha);
				}

				// The flight also ends once the actor reaches the design height, even if the
				// target test has not passed.
				if (targetPos.l(currentPos, 10) || getY() >= AssetLoader.designHeight) {
					complete = true;

					if (kind == 'G') {
						// Gold is credited only on arrival, and only when start parsed a positive
						// amount. A save failure is printed, and the HUD refresh still runs.
						if (amount > 0) {
							try {
								SaveData.getInstance().addGold(true, amount);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						HudLabels.getInstance().refreshGold();
					} else if (kind == 'S') {
						HudLabels.getInstance().refreshStone();
					} else if (kind == 'J') {
						HudLabels.getInstance().refreshJewel();
					}
					// The actor leaves its stage on completion, so the caller must add it again
					// before reusing it.
					this.remove();
				}
			}
		}
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public void reset() {
		// Only the completion flag is cleared; kind, position and amount stay until start or
		// restart.
		complete = false;
	}

	/**
	 * restart sets animating, so draw takes the in-place branch. It also changes the shared coin
	 * animation to 0.095 s per frame, and start does not set it back.
	 */
	public void restart(float x, float y, char kind) {
		this.kind = kind;
		this.timer = 0;
		this.complete = false;
		this.amount = 0;

		this.animating = true;

		setPosition(x, y);
		coinAnim.setFrameDuration(0.095f);
	}
}

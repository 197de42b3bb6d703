/*
 * Shows a 120-unit square attack button whose two icon halves wobble now and then, and which, when
 * tapped, hides open dialogs and opens the play dialog. setup must run before the first draw,
 * because it creates the images, the six rotation actions and the click listener that draw and
 * clicks rely on. A wobble can start from the timer in draw or from the click handler. Both paths
 * share act1 and act2, so a new wobble never starts while either half is still turning.
 */
package app.effect2;

import app.dialog.BaseDialog;
import app.core.UiHelper;
import core2.Time;
import ui.AppContext;
import util.MathUtil;
import util2.DialogRegistry;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Iterator;

public class AttackIconPanel extends Table {


	/**
	 * Seconds to wait before the next automatic wobble. setup sets it to a random 1 to 3 seconds,
	 * and each automatic trigger replaces it with a whole number from 8 to 16.
	 */
	float nextDelay = 5f;
	float elapsed = 0f;
	Image a;
	Image b;
	RotateByAction anima1;
	RotateByAction anima1_2;
	RotateByAction anima1_3;
	RotateByAction anima2;
	RotateByAction anima2_2;
	RotateByAction anima2_3;
	DialogRegistry<String, BaseDialog> hiddenWindows;

	/**
	 * Each flag is set when a wobble starts and stays true until the trailing run action of that
	 * icon's sequence clears it.
	 */
	boolean act1 = false;
	boolean act2 = false;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// elapsed keeps growing while a click-started wobble runs. If that wobble outlasts
		// nextDelay, the automatic one fires on the first draw after both flags clear.
		elapsed += Time.DeltaTimer.getDeltaTime();
		if (elapsed >= nextDelay && !act1 && !act2) {
			act1 = true;
			act2 = true;
			elapsed = 0f;
			nextDelay = MathUtil.randomInt(8, 16);

			// 여러번 눌러 Action이 중복 호출이 되지 않도록 함.
			a.addAction(Actions.sequence(anima1, anima1_2, anima1_3, Actions.run(new Runnable() {
				@Override
				public void run() {
					act1 = false;
				}
			})));
			b.addAction(Actions.sequence(anima2, anima2_2, anima2_3, Actions.run(new Runnable() {
				@Override
				public void run() {
					act2 = false;
				}
			})));
		}

	}

	public void setup(float x, float y, DialogRegistry<String, BaseDialog> hiddenWindow, AppContext ap, ButtonGroup<ImageButton> bg) {

		hiddenWindows = hiddenWindow;
		elapsed = 0f;

		this.setBounds(x, y, 120f, 120f);
		this.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("icon_navy_bg"))));
		this.setTouchable(Touchable.enabled);

		a = new Image(UiHelper.getAtlas("gui").findRegion("Attack_icon1"));
		a.setBounds(25, 25, 70, 70);
		// The halves pivot on opposite edges, a on its right and b on its left, so their opposite
		// rotations swing them apart and back together.
		a.setOrigin(Align.right);
		b = new Image(UiHelper.getAtlas("gui").findRegion("Attack_icon2"));
		b.setBounds(25, 25, 70, 70);
		b.setOrigin(Align.left);

		this.addActor(a);
		this.addActor(b);

		// Each sequence sums to zero degrees: -7+14-7 for a over 0.8 seconds, and 7-14+7 for b
		// over 1.1 seconds. Both icons therefore end at their starting angle.
		anima1 = new RotateByAction();
		anima1.setDuration(0.35f);
		anima1.setAmount(-7f);

		anima1_2 = new RotateByAction();
		anima1_2.setDuration(0.25f);
		anima1_2.setAmount(14f);

		anima1_3 = new RotateByAction();
		anima1_3.setDuration(0.2f);
		anima1_3.setAmount(-7f);

		anima2 = new RotateByAction();
		anima2.setDuration(0.45f);
		anima2.setAmount(7f);

		anima2_2 = new RotateByAction();
		anima2_2.setDuration(0.35f);
		anima2_2.setAmount(-14);

		anima2_3 = new RotateByAction();
		anima2_3.setDuration(0.3f);
		anima2_3.setAmount(7);

		nextDelay = MathUtil.randomFloat(1f,3f);
		// 이벤트 핸들러 등록
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Clears whichever button in the shared group is checked, before the dialog is
				// opened.
				ImageButton prev = bg.getChecked();
				if (prev != null) {
					if (prev.isChecked()) {
						prev.setChecked(false);
					}
				}
				if (!act1 && !act2) {
					act1 = true;
					act2 = true;

					a.addAction(Actions.sequence(anima1, anima1_2, anima1_3, Actions.run(new Runnable() {
						@Override
						public void run() {
							act1 = false;
						}
					})));
					b.addAction(Actions.sequence(anima2, anima2_2, anima2_3, Actions.run(new Runnable() {
						@Override
						public void run() {
							act2 = false;
						}
					})));
				}
				// Every registered dialog that is still on a stage is hidden first. Any exception
				// thrown here is dropped, so the play dialog still opens.
				try {
					Iterator<BaseDialog> it = hiddenWindows.values();
					while (it.hasNext()) {
						BaseDialog win = it.next();
						if (win != null && win.getStage() != null) {
							win.hide(null);
						}
					}
				} catch (Exception e) {
				}
				// Opens the play dialog with index 0 on the stage that holds this panel.
				UiHelper.showPlayDialog(ap, AttackIconPanel.this.getStage(), hiddenWindows, 0);
			}
		});

	}
}

/*
 * Drives InputDialog through the stage of a started game the way a player would. Each test opens
 * the dialog from SettingDialog (coupon) or from MyInfoDialog (name change), types with type() and
 * submits with send(). It then checks the save through DataManager and the balance through
 * GdxTestApp.jewel(). Work runs inside GdxTestApp.run, with checked exceptions rethrown as
 * RuntimeException. The name test holds its MyInfoDialog in a one-element array so that a second
 * run lambda can check it later.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.InputDialog;
import com.zalnerex.dh.game.defence.dialog.MyInfoDialog;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class InputDialogTest {

	/** The player types the text: a tap on the dialog's text field asks the platform for text, which answers it. */
	private static void type(InputDialog dialog, String text) {
		// The first ImageButton in the dialog is used as the field's tap target. The assertion
		// makes a text that never reached couponTextField fail here rather than later at the send.
		GdxTestApp.type(GdxTestApp.all(dialog, ImageButton.class).first(), text);
		assertEquals(text, dialog.couponTextField.getText().toString());
	}

	private static void send(InputDialog dialog) {
		// The submit button is taken as the first ImageTextButton in the dialog, so this depends
		// on the dialog's child order.
		GdxTestApp.tap(GdxTestApp.all(dialog, ImageTextButton.class).first());
	}

	private static boolean redeemed(String code) throws Exception {
		// Coupon rows store the code encrypted, so the code is encrypted the same way before it
		// goes into the where clause. The result is true as soon as one row matches.
		String rewardCode = EncryptUtils.getInstance().encryptAES(code);
		return DataManager.getInstance().getDataInfo("coupon", "rewardCode", "rewardCode='" + rewardCode + "'").next();
	}

	/** The options' coupon: a coupon of the game's data grants its jewels once and a second use is refused. */
	@Test
	public void aGameCouponIsRedeemedOnce() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				// Emptying the table lets the first redemption succeed whatever an earlier run
				// stored.
				dm.updateDataInfo("delete from coupon"); // no coupon redeemed yet
				JsonValue coupon = null;
				// The last coupon with rewardType "J" is kept, so the game's data must hold at
				// least one.
				for (JsonValue c : dm.getOtherLevelTbl().get("coupon")) if (c.getString("rewardType").equals("J")) coupon = c;

				SettingDialog settings = GdxTestApp.openSettings(main.stage, main.mapDialog);
				GdxTestApp.tap(GdxTestApp.textButton(settings, GameUtils.getLocaleStr("other.coupon")));
				InputDialog dialog = settings.inputDialog;
				assertSame(main.stage, dialog.getStage());
				// The balance is taken just before redeeming, so the check is relative: 500 jewels
				// before with a rewardData of 100 must give 600.
				long jewel = GdxTestApp.jewel();
				type(dialog, coupon.name);
				send(dialog);
				assertTrue(redeemed(coupon.name));
				assertEquals(jewel + coupon.getInt("rewardData"), GdxTestApp.jewel());

				// On a second use, an unchanged balance is the only sign of refusal that is
				// checked.
				jewel = GdxTestApp.jewel();
				type(dialog, coupon.name);
				send(dialog);
				assertEquals(jewel, GdxTestApp.jewel());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The options' MY INFO, change: a new name is stored, shown and costs its 100 jewels; an empty name is not
	 *  sent. */
	@Test
	public void aNewNameIsStoredAndShownAndAnEmptyNameIsNotSent() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());
		MyInfoDialog[] info = new MyInfoDialog[1];

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				dm.setUserInfo("s18user", "Tester18");
				// After these two calls the test expects 1000 jewels, which is what the 900 at the
				// end relies on with the 100-jewel cost.
				dm.setJewel(false, (int) GdxTestApp.jewel());
				dm.setJewel(true, 1000);
				dm.setInfiniteInitCnt(1);

				SettingDialog settings = GdxTestApp.openSettings(main.stage, main.mapDialog);
				for (ImageButton b : GdxTestApp.all(settings, ImageButton.class)) {
					// MY INFO is found by its label's literal text among the ImageButtons, not by
					// a locale key.
					for (Label l : GdxTestApp.all(b, Label.class)) if (l.getText().toString().equals("MY INFO")) GdxTestApp.tap(b);
				}
				info[0] = settings.myInfoDialog;
				assertEquals("Tester18", info[0].label0_2.getText().toString());
				GdxTestApp.tap(GdxTestApp.textButton(info[0], GameUtils.getLocaleStr("other.change")));
				InputDialog dialog = info[0].inputDialog;
				assertSame(main.stage, dialog.getStage());

				type(dialog, "");
				send(dialog);
				// An empty name must not raise the shared confirmation: either none exists yet or
				// it is not on the main stage.
				assertTrue(GameUtils.commonOkDialog == null || GameUtils.commonOkDialog.getStage() != main.stage);

				type(dialog, "Knight18");
				send(dialog);
				assertSame(main.stage, GameUtils.commonOkDialog.getStage());
				ImageButton done = GdxTestApp.okButton();
				assertFalse(done.isDisabled());
				GdxTestApp.tap(done);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The stored name, balance and label are checked in a separate run, after the run holding
		// the confirm tap has finished.
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			assertEquals("Knight18", dm.getUserNm());
			assertEquals(900, GdxTestApp.jewel());
			assertEquals("Knight18", info[0].label0_2.getText().toString());
			assertNull(info[0].inputDialog.getStage());
			assertNotSame(info[0].getStage(), GameUtils.commonOkDialog.getStage());
		});
	}
}

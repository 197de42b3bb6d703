package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.Grow2Dialog;
import com.zalnerex.dh.game.defence.dialog.HeroSelectDialog;
import com.zalnerex.dh.game.defence.dialog.ProgressBarDialog;
import com.zalnerex.dh.game.defence.dialog.ShopDialog;
import com.zalnerex.dh.game.defence.dialog.ShopEventDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

/** The in-app packages: with the desktop billing stand-in every purchase is cancelled, so it ends unpaid and grants
 *  nothing (no package owned, no purchase record, no currency). */
public class PurchaseTest {

	/** Gold, jewels and dark stones. */
	private static String wallet() {
		DataManager dm = DataManager.getInstance();
		// All three amounts in one string, so a single equals shows that none changed.
		return dm.getGold(false) + "/" + dm.getJewel(false) + "/" + dm.getStone(false);
	}

	private static boolean recorded(String packageId) throws Exception {
		// Package ids are stored encrypted, so the id is encrypted before the lookup. next() is
		// true only when a row exists.
		String id = EncryptUtils.getInstance().encryptAES(packageId);
		return DataManager.getInstance().getDataInfo("shop", "id", "id='" + id + "'").next();
	}

	/** Buying has begun: the wait popup is up with a result callback. */
	private static void assertBuyStarted(MainScreen main) {
		// The wait popup counts as shown only when it sits on MainScreen's stage.
		ProgressBarDialog progress = GameUtils.getProgressBarDialog();
		assertSame(main.stage, progress.getStage());
		assertNotNull(progress.callback);
	}

	/** MainScreen's gift box: Grow2Dialog's growth package first only signs the player in; bought then, it ends
	 *  unpaid and the package stays for sale. The shop's hero choice package (package23) then opens the hero picker,
	 *  which shows the pick and clears it when reopened. */
	@Test
	public void growPackageEndsUnpaidAndTheHeroPickerClearsItsPickWhenReopened() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// Carries the dialog, the button and the wallet from the first run block into the second,
		// since lambdas cannot assign captured locals.
		Object[] shown = new Object[3];

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			assertFalse(DataManager.getInstance().isGrowPackage());
			GdxTestApp.tap(GdxTestApp.icon(main.stage, "Color_ICON_Giftbox"));
			Grow2Dialog dialog = (Grow2Dialog) main.mapDialog.get("growDialog");
			ImageButton buy = dialog.findActor("btn_package29");
			assertFalse(buy.isDisabled());

			// The first tap only signs in, so the wait popup stays off MainScreen's stage.
			GdxTestApp.tap(buy); // not signed in yet
			assertTrue(helper.isSignedInGPGS());
			assertNotSame(main.stage, GameUtils.getProgressBarDialog().getStage());

			GdxTestApp.tap(buy);
			assertBuyStarted(main);
			shown[0] = dialog;
			shown[1] = buy;
			shown[2] = wallet();
		});
		// A separate run block, so that by now the buy has ended and the popup's callback is
		// cleared.
		GdxTestApp.run(() -> {
			try {
				assertNull(GameUtils.getProgressBarDialog().callback); // the wait popup's callback is done
				assertFalse(recorded("package29"));
				assertEquals(shown[2], wallet());
				assertFalse(DataManager.getInstance().isGrowPackage());
				assertNotNull(((Grow2Dialog) shown[0]).getStage());
				assertFalse(((ImageButton) shown[1]).isDisabled());
			} catch (Exception e) {
				// Wrapped because recorded throws a checked exception, which the lambda cannot.
				throw new RuntimeException(e);
			}
			MainScreen main = GdxTestApp.mainScreen(game);
			ShopDialog shop = (ShopDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "shopDialog");
			GdxTestApp.tap(shop.findActor("btn_package23"));
			HeroSelectDialog picker = shop.heroSelectDialog;
			assertSame(main.stage, picker.getStage());
			ImageButton pirate = picker.findActor("heroBtn_pirate");
			// Picking adds one child to the hero button; reopening the picker must take it away
			// again.
			int unpicked = pirate.getChildren().size;
			GdxTestApp.tap(pirate);
			assertEquals(unpicked + 1, pirate.getChildren().size);
			// With a null action the dialog is removed at once, with no hide animation.
			picker.hide(null);
			GdxTestApp.tap(shop.findActor("btn_package23"));
			assertEquals(unpicked, pirate.getChildren().size);
		});
	}

	/** The shop's hero event package: ShopEventDialog refuses the buy until all 5 heroes are picked. */
	@Test
	public void eventPackageWaitsForEveryPick() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		// Signed in first, so the buy tap reaches the pick check rather than the sign-in.
		helper.loginGPGS();

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			ShopDialog shop = (ShopDialog) GdxTestApp.openMenu(main.stage, main.mapDialog, "shopDialog");
			GdxTestApp.tap(shop.findActor("btn_package33"));
			ShopEventDialog picker = shop.shopEventDialog;
			assertSame(main.stage, picker.getStage());
			ImageButton buy = null;
			// The last ImageButton in the content table is the buy button.
			for (Actor a : picker.getContentTable().getChildren()) if (a instanceof ImageButton) buy = (ImageButton) a;
			Array<ImageButton> heroes = new Array<>();
			for (ImageButton b : GdxTestApp.all(picker, ImageButton.class)) {
				if (b.getName() != null && b.getName().startsWith("heroBtn_")) heroes.add(b);
			}
			assertTrue(heroes.size > 0);

			// Every tap before the fifth pick is refused, and no wait popup is set up. picks %
			// size reuses buttons when fewer than 5 heroes are listed.
			for (int picks = 0; picks < 5; picks++) {
				GdxTestApp.tap(buy);
				assertNotSame(main.stage, GameUtils.getProgressBarDialog().getStage());
				assertNull(GameUtils.getProgressBarDialog().callback);
				GdxTestApp.tap(heroes.get(picks % heroes.size));
			}
			GdxTestApp.tap(buy);
			assertBuyStarted(main);
		});
	}
}

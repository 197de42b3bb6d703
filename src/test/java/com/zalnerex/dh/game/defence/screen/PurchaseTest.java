package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.EventFirstShopDialog;
import com.zalnerex.dh.game.defence.dialog.Grow2Dialog;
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
		return dm.getGold(false) + "/" + dm.getJewel(false) + "/" + dm.getStone(false);
	}

	private static boolean recorded(String packageId) throws Exception {
		String id = EncryptUtils.getInstance().encryptAES(packageId);
		return DataManager.getInstance().getDataInfo("shop", "id", "id='" + id + "'").next();
	}

	/** Buying has begun: the wait popup is up with a result callback. */
	private static void assertBuyStarted(MainScreen main) {
		ProgressBarDialog progress = GameUtils.getProgressBarDialog();
		assertSame(main.stage, progress.getStage());
		assertNotNull(progress.callback);
	}

	/** The purchase ended unpaid: the wait popup's callback is done, no purchase record, the wallet as before. */
	private static void assertEndedUnpaid(String productId, Object walletBefore) throws Exception {
		assertNull(GameUtils.getProgressBarDialog().callback);
		assertFalse(recorded(productId));
		assertEquals(walletBefore, wallet());
	}

	/** MainScreen's gift box: Grow2Dialog's growth package first only signs the player in; bought then, it ends
	 *  unpaid and the package stays for sale. */
	@Test
	public void growPackageEndsUnpaid() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		Object[] shown = new Object[3];

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			assertFalse(DataManager.getInstance().isGrowPackage());
			GdxTestApp.tap(GdxTestApp.icon(main.stage, "Color_ICON_Giftbox"));
			Grow2Dialog dialog = (Grow2Dialog) main.mapDialog.get("growDialog");
			ImageButton buy = dialog.findActor("btn_package29");
			assertFalse(buy.isDisabled());

			GdxTestApp.tap(buy); // not signed in yet
			assertTrue(helper.isSignedInGPGS());
			assertNotSame(main.stage, GameUtils.getProgressBarDialog().getStage());

			GdxTestApp.tap(buy);
			assertBuyStarted(main);
			shown[0] = dialog;
			shown[1] = buy;
			shown[2] = wallet();
		});
		GdxTestApp.run(() -> {
			try {
				assertEndedUnpaid("package29", shown[2]);
				assertFalse(DataManager.getInstance().isGrowPackage());
				assertNotNull(((Grow2Dialog) shown[0]).getStage());
				assertFalse(((ImageButton) shown[1]).isDisabled());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** MainScreen's second gift box (within 48 hours of the first start): EventFirstShopDialog's first-purchase
	 *  package ends unpaid and stays for sale. */
	@Test
	public void firstPurchasePackageEndsUnpaid() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.loginGPGS();
		Object[] shown = new Object[3];

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			assertFalse(DataManager.getInstance().isEventPackage());
			Image giftBox = GdxTestApp.icon(main.stage, "Color_ICON_Giftbox2");
			assertNotNull("the event shop window opens with the save", giftBox);
			GdxTestApp.tap(giftBox);
			EventFirstShopDialog dialog = GdxTestApp.find(main.stage, EventFirstShopDialog.class);
			ImageButton buy = GdxTestApp.all(dialog, ImageButton.class).first();
			assertFalse(buy.isDisabled());
			GdxTestApp.tap(buy);
			assertBuyStarted(main);
			shown[0] = dialog;
			shown[1] = buy;
			shown[2] = wallet();
		});
		GdxTestApp.run(() -> {
			try {
				assertEndedUnpaid("package27", shown[2]);
				assertNull(GameUtils.packageId);
				assertFalse(DataManager.getInstance().isEventPackage());
				assertNotNull(((EventFirstShopDialog) shown[0]).getStage());
				assertFalse(((ImageButton) shown[1]).isDisabled());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** MainScreen's shop: a package and a jewel pack each end unpaid; the package stays for sale, no jewels come. */
	@Test
	public void shopPackageAndJewelsEndUnpaid() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.loginGPGS();
		Object[] shown = new Object[3];

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			GdxTestApp.tap(main.stage.getRoot().findActor("shopDialog"));
			ShopDialog shop = (ShopDialog) main.mapDialog.get("shopDialog");
			ImageButton buy = shop.findActor("btn_package2");
			GdxTestApp.tap(buy);
			assertBuyStarted(main);
			shown[0] = shop;
			shown[1] = buy;
			shown[2] = wallet();
		});
		GdxTestApp.run(() -> {
			try {
				ShopDialog shop = (ShopDialog) shown[0];
				assertEndedUnpaid("package2", shown[2]);
				assertNull(shop.shopMap.get("package2"));
				assertFalse(((ImageButton) shown[1]).isDisabled());

				GdxTestApp.tap(shop.findActor("btn_jewel1"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.run(() -> {
			try {
				assertEndedUnpaid("jewel1", shown[2]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The shop's hero event package: ShopEventDialog refuses the buy until all 5 heroes are picked; then it ends
	 *  unpaid and the package stays for sale. */
	@Test
	public void eventPackageWaitsForEveryPickThenEndsUnpaid() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.loginGPGS();
		Object[] shown = new Object[3];

		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			GdxTestApp.tap(main.stage.getRoot().findActor("shopDialog"));
			ShopDialog shop = (ShopDialog) main.mapDialog.get("shopDialog");
			GdxTestApp.tap(shop.findActor("btn_package33"));
			ShopEventDialog picker = shop.shopEventDialog;
			assertSame(main.stage, picker.getStage());
			ImageButton buy = null;
			for (Actor a : picker.getContentTable().getChildren()) if (a instanceof ImageButton) buy = (ImageButton) a;
			Array<ImageButton> heroes = new Array<>();
			for (ImageButton b : GdxTestApp.all(picker, ImageButton.class)) {
				if (b.getName() != null && b.getName().startsWith("heroBtn_")) heroes.add(b);
			}
			assertTrue(heroes.size > 0);

			for (int picks = 0; picks < 5; picks++) {
				GdxTestApp.tap(buy);
				assertNotSame(main.stage, GameUtils.getProgressBarDialog().getStage());
				assertNull(GameUtils.getProgressBarDialog().callback);
				GdxTestApp.tap(heroes.get(picks % heroes.size));
			}
			GdxTestApp.tap(buy);
			assertBuyStarted(main);
			shown[0] = shop;
			shown[1] = picker;
			shown[2] = wallet();
		});
		GdxTestApp.run(() -> {
			try {
				ShopDialog shop = (ShopDialog) shown[0];
				assertEndedUnpaid("package33", shown[2]);
				assertNull(shop.shopMap.get("package33"));
				assertNotNull(((ShopEventDialog) shown[1]).getStage());
				assertFalse(shop.<ImageButton>findActor("btn_package33").isDisabled());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}

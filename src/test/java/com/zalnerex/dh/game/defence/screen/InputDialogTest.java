package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.InputDialog;
import com.zalnerex.dh.game.defence.dialog.MyInfoDialog;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class InputDialogTest {

	/** The group's descendants of the type, in the order the dialog added them. */
	private static <T> Array<T> all(Group group, Class<T> type) {
		Array<T> found = new Array<>();
		for (Actor a : group.getChildren()) {
			if (type.isInstance(a)) found.add(type.cast(a));
			if (a instanceof Group) found.addAll(all((Group) a, type));
		}
		return found;
	}

	/** The dialog's text button showing that bundle text. */
	private static ImageTextButton button(Group dialog, String key) {
		for (ImageTextButton b : all(dialog, ImageTextButton.class)) {
			if (b.getText().toString().equals(GameUtils.getLocaleStr(key))) return b;
		}
		return null;
	}

	/** Opens the options as MainScreen's option icon does. */
	private static SettingDialog options(MainScreen main) {
		TextureRegion r = GameUtils.getAtlas("icon").findRegion("Square_BTN_option");
		for (Actor a : main.stage.getActors()) {
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == r) GdxTestApp.tap(a);
		}
		return (SettingDialog) main.mapDialog.get("settingDialog");
	}

	/** The player types the text: a tap on the dialog's text field asks the platform for text, which answers it. */
	private static void type(InputDialog dialog, String text) {
		Input platform = Gdx.input;
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (p, m, args) -> {
			if (!m.getName().equals("getTextInput")) return m.invoke(platform, args);
			((Input.TextInputListener) args[0]).input(text);
			return null;
		});
		try {
			GdxTestApp.tap(all(dialog, ImageButton.class).first());
		} finally {
			Gdx.input = platform;
		}
		assertEquals(text, dialog.couponTextField.getText().toString());
	}

	private static void send(InputDialog dialog) {
		GdxTestApp.tap(all(dialog, ImageTextButton.class).first());
	}

	private static long jewel() {
		return Long.parseLong(DataManager.getInstance().getJewel(false));
	}

	private static boolean redeemed(String code) throws Exception {
		String rewardCode = EncryptUtils.getInstance().encryptAES(code);
		return DataManager.getInstance().getDataInfo("coupon", "rewardCode", "rewardCode='" + rewardCode + "'").next();
	}

	/** The options' coupon: a coupon of the game's data grants its jewels once and a second use is refused; a
	 *  server coupon that the server has not issued is refused. */
	@Test
	public void aGameCouponIsRedeemedOnceAndAServerCouponIsRefused() throws Exception {
		GdxGame game = GdxTestApp.startGame(new GdxTestApp.TestHelper());
		long[] jewel = new long[1];

		GdxTestApp.run(() -> {
			try {
				MainScreen main = GdxTestApp.mainScreen(game);
				DataManager dm = DataManager.getInstance();
				dm.updateDataInfo("delete from coupon"); // no coupon redeemed yet
				JsonValue coupon = null;
				for (JsonValue c : dm.getOtherLevelTbl().get("coupon")) if (c.getString("rewardType").equals("J")) coupon = c;

				SettingDialog settings = options(main);
				GdxTestApp.tap(button(settings, "other.coupon"));
				InputDialog dialog = settings.inputDialog;
				assertSame(main.stage, dialog.getStage());
				jewel[0] = jewel();
				type(dialog, coupon.name);
				send(dialog);
				assertTrue(redeemed(coupon.name));
				assertEquals(jewel[0] + coupon.getInt("rewardData"), jewel());

				jewel[0] = jewel();
				type(dialog, coupon.name);
				send(dialog);
				assertEquals(jewel[0], jewel());

				type(dialog, "reward2024");
				send(dialog); // asked of the server on the next frame
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.run(() -> {
			try {
				assertFalse(redeemed("reward2024"));
				assertEquals(jewel[0], jewel());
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
				dm.setJewel(false, (int) jewel());
				dm.setJewel(true, 1000);
				dm.setInfiniteInitCnt(1);

				SettingDialog settings = options(main);
				for (ImageButton b : all(settings, ImageButton.class)) {
					for (Label l : all(b, Label.class)) if (l.getText().toString().equals("MY INFO")) GdxTestApp.tap(b);
				}
				info[0] = settings.myInfoDialog;
				assertEquals("Tester18", info[0].label0_2.getText().toString());
				GdxTestApp.tap(button(info[0], "other.change"));
				InputDialog dialog = info[0].inputDialog;
				assertSame(main.stage, dialog.getStage());

				type(dialog, "");
				send(dialog);
				assertTrue(GameUtils.commonOkDialog == null || GameUtils.commonOkDialog.getStage() != main.stage);

				type(dialog, "Knight18");
				send(dialog);
				assertSame(main.stage, GameUtils.commonOkDialog.getStage());
				ImageButton done = all(GameUtils.commonOkDialog.getButtonTable(), ImageButton.class).get(1); // cancel, done
				assertFalse(done.isDisabled());
				GdxTestApp.tap(done);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.run(() -> {
			DataManager dm = DataManager.getInstance();
			assertEquals("Knight18", dm.getUserNm());
			assertEquals(900, jewel());
			assertEquals("Knight18", info[0].label0_2.getText().toString());
			assertNull(info[0].inputDialog.getStage());
			assertNotSame(info[0].getStage(), GameUtils.commonOkDialog.getStage());
		});
	}
}

/*
 * Drives the ads dialog opened from the main screen's ads icon. For each key in GameUtils.ADS_ARR
 * it taps that key's play button and checks that a buff time is set and that only jewelAds adds
 * 100 jewels. It then checks that the button turns disabled and that its label reads 30:00 or
 * 29:59. A last tap on jewelAds must change neither jewels nor its buff time. A second test ages
 * the banner's ad time past ten minutes, then checks that watching pays the shown gold and closing
 * pays nothing.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.AdsDialog;
import com.zalnerex.dh.game.defence.effect.other.AdsRewardActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class AdsDialogTest {

	/** MainScreen's ads icon: watching each ad of AdsDialog starts that buff's 30 minute timer and the jewel ad adds
	 *  its 100 jewels; while a timer runs its button is disabled and a second ad is refused. */
	@Test
	public void eachAdStartsItsBuffTimerAndASecondAdWaits() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		String[] keys = GameUtils.ADS_ARR;
		// The try/finally resets every buff time even when an assertion fails, so later tests
		// start without buffs.
		try {
			buffsWatched(game, keys);
		} finally {
			GdxTestApp.run(() -> {
				for (String key : keys) DataManager.getInstance().setAdsBuffTime(key, 0); // no buff for other tests
			});
		}
	}

	private static void buffsWatched(GdxGame game, String[] keys) throws Exception {
		// One-element arrays carry values out of the lambdas, which can capture only effectively
		// final locals.
		AdsDialog[] dialog = new AdsDialog[1];
		GdxTestApp.run(() -> {
			MainScreen main = GdxTestApp.mainScreen(game);
			DataManager dm = DataManager.getInstance();
			assertFalse(dm.isBuyRewardAds());
			// Clearing the buff package and every buff time lets each play button start enabled.
			dm.deleteBuffPackage();
			for (String key : keys) dm.setAdsBuffTime(key, 0);

			GdxTestApp.tap(GdxTestApp.icon(main.stage, "icon_adsBtn"));
			dialog[0] = (AdsDialog) main.mapDialog.get("adsDialog");
			assertNotNull(dialog[0].getStage());
			// One frame of 0.016 s is rendered before the buttons are read.
			main.render(0.016f);
		});
		for (String key : keys) {
			long[] before = new long[1];
			GdxTestApp.run(() -> {
				ImageButton play = dialog[0].findActor("playBtn_" + key);
				assertFalse(play.isDisabled());
				// The jewel count is kept so the tap's gain can be checked; with 500 before,
				// jewelAds expects 600 and the others 500.
				before[0] = GdxTestApp.jewel();
				GdxTestApp.tap(play);
			});
			// the ad is watched (the stand-in reports it on the next frame)
			GdxTestApp.run(() -> {
				assertTrue(DataManager.getInstance().getAdsBuffTime(key) > 0);
				assertEquals(before[0] + (key.equals("jewelAds") ? 100 : 0), GdxTestApp.jewel());
				((MainScreen) game.getScreen()).render(0.016f);
				assertTrue(dialog[0].<ImageButton>findActor("playBtn_" + key).isDisabled());
				String left = dialog[0].<Label>findActor("timeLabel_" + key).getText().toString();
				// 29:59 is accepted because a second may pass before the render; the label text is
				// the failure message.
				assertTrue(left, left.equals("30:00") || left.equals("29:59"));
			});
		}
		long[] state = new long[2];
		GdxTestApp.run(() -> {
			state[0] = GdxTestApp.jewel();
			state[1] = DataManager.getInstance().getAdsBuffTime("jewelAds");
			GdxTestApp.tap(dialog[0].findActor("playBtn_jewelAds"));
		});
		GdxTestApp.run(() -> {
			// Unchanged jewels and an unchanged jewelAds time show that the second ad was refused
			// while the timer ran.
			assertEquals(state[0], GdxTestApp.jewel());
			assertEquals(state[1], (long) DataManager.getInstance().getAdsBuffTime("jewelAds"));
		});
	}

	/** MainScreen's ad banner (10 minutes after the last ad): "watch" grants the banner's gold and takes the banner
	 *  away; closing it grants nothing and starts the next 10 minutes. */
	@Test
	public void bannerWatchGrantsItsRewardAndCloseGrantsNothing() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		AdsRewardActor[] banner = new AdsRewardActor[1];
		long[] gold = new long[2];

		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				dm.nextTutorial(14);
				dm.setGold(false, Long.parseLong(dm.getGold(false)));
				dm.setGold(true, 1_000_000);
				// 601_000 ms is 10 minutes and 1 second, just past the banner's wait, so the new
				// MainScreen shows it.
				dm.setAdsTime(System.currentTimeMillis() - 601_000, "G");
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				banner[0] = GdxTestApp.find(main.stage, AdsRewardActor.class);
				assertNotNull(banner[0]);
				Label amount = null;
				// The last Label child of the banner is taken as its gold amount.
				for (Actor a : banner[0].getChildren()) if (a instanceof Label) amount = (Label) a;
				gold[0] = Long.parseLong(dm.getGold(false));
				// Commas are stripped before parsing, so "12,345" becomes 12345.
				gold[1] = Long.parseLong(amount.getText().toString().replace(",", ""));
				assertTrue(gold[1] > 0);
				for (Actor a : banner[0].getChildren()) if (a instanceof ImageButton) GdxTestApp.tap(a);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		GdxTestApp.run(() -> {
			try {
				DataManager dm = DataManager.getInstance();
				// A null stage means the banner has been removed.
				assertNull(banner[0].getStage());
				assertEquals(gold[0] + gold[1], Long.parseLong(dm.getGold(false)));

				// the next banner, closed
				dm.setAdsTime(System.currentTimeMillis() - 601_000, "G");
				game.setScreen(new MainScreen(game, 'L'));
				MainScreen main = (MainScreen) game.getScreen();
				banner[0] = GdxTestApp.find(main.stage, AdsRewardActor.class);
				long shown = System.currentTimeMillis();
				gold[0] = Long.parseLong(dm.getGold(false));
				// The last child of the banner is taken as its close button.
				Actor close = banner[0].getChildren().peek();
				GdxTestApp.tap(close);
				banner[0].act(0.6f); // the slide away, then its end
				banner[0].act(0.1f);
				assertNull(banner[0].getStage());
				assertEquals(gold[0], Long.parseLong(dm.getGold(false)));
				// An ad time no earlier than the moment shown means the next 10 minute wait
				// restarts from the close.
				assertTrue(dm.getAdsTime() >= shown);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}

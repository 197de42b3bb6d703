/*
 * Drives MainScreen's options through GdxTestApp on the game thread. The test switches the damage
 * numbers checkbox off, then checks the stored option, the GameUtils flag and the desktop
 * preferences file. It starts the game again with the same TestHelper to confirm the option was
 * kept. In that second run it switches the language to Korean and back, reopens the options each
 * time, and compares the language button's label with the English one. The finally block puts
 * damage back on and English back in place, so each run starts from the same state.
 */
package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.SettingDialog;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import org.junit.Test;

public class SettingDialogTest {

	/** The dialog's text button showing that bundle text, or null. */
	private static ImageTextButton button(Group dialog, String key) {
		// The label is looked up in the bundle set at call time, so after a language switch the
		// same key matches the new language's text.
		return GdxTestApp.textButton(dialog, GameUtils.getLocaleStr(key));
	}

	/** Opens the options as MainScreen's option icon does. */
	private static SettingDialog open(MainScreen main) {
		return GdxTestApp.openSettings(main.stage, main.mapDialog);
	}

	/** MainScreen's options: the damage numbers switched off stay off after the game starts again; the language
	 *  switch to Korean and back rebuilds the options in that language. */
	@Test
	public void anOptionSwitchedOffStaysOffAndTheLanguageSwitchChangesTheTexts() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		try {
			GdxTestApp.run(() -> {
				DataManager dm = DataManager.getInstance();
				// Fixes a known start in both the stored data and the loaded bundle: damage on and
				// English, so the checkbox starts checked and the labels are English.
				dm.setOption("damage", true);
				dm.setLanguage("en");
				GameUtils.setMyBundle("en");
				game.setScreen(new MainScreen(game, 'L'));
				SettingDialog dialog = open((MainScreen) game.getScreen());
				// The index depends on the order in which the dialog adds its checkboxes; if that
				// order changes, this picks a different option.
				CheckBox damage = GdxTestApp.all(dialog, CheckBox.class).get(2); // sound, music, damage, effect, alarms
				assertTrue(damage.isChecked());
				GdxTestApp.tap(damage);
				assertFalse(dm.getOption("damage"));
				assertFalse(GameUtils.isHitDamage);
			});
			// Reads the preferences file itself, outside the game thread. The default of true
			// means the assertion passes only when the option was actually written as false.
			assertFalse(new Lwjgl3Preferences("defenceHeroPreferences", ".prefs/").getBoolean("option_damage", true));

			// A second start with the same helper shows that the value is read back when the game
			// starts, not just kept in memory.
			GdxGame again = GdxTestApp.startGame(helper);
			GdxTestApp.run(() -> {
				assertFalse(GameUtils.isHitDamage);
				MainScreen main = GdxTestApp.mainScreen(again);
				SettingDialog dialog = open(main);
				assertFalse(GdxTestApp.all(dialog, CheckBox.class).get(2).isChecked());

				String english = GameUtils.getLocaleStr("other.language");
				GdxTestApp.tap(button(dialog, "other.language"));
				GdxTestApp.tap(dialog.langTbl.findActor("ko"));
				assertEquals("ko", DataManager.getInstance().getLanguage());
				// Picking a language takes the dialog off the stage, so the options have to be
				// opened again to see the new texts.
				assertNull(dialog.getStage());
				SettingDialog korean = open(main);
				// A fresh dialog must be built for the Korean texts; the old instance is not
				// reused.
				assertNotSame(dialog, korean);
				ImageTextButton language = button(korean, "other.language");
				assertNotNull(language);
				// Compared with the English label saved before the switch, so a different text
				// shows the bundle really changed.
				assertNotEquals(english, language.getText().toString());

				GdxTestApp.tap(language);
				GdxTestApp.tap(korean.langTbl.findActor("en"));
				assertEquals("en", DataManager.getInstance().getLanguage());
				// The English label read on a freshly opened dialog proves the switch back to
				// English also rebuilt the texts.
				assertEquals(english, button(open(main), "other.language").getText().toString());
			});
		} finally {
			// Runs even when an assertion fails, so the shared preferences never keep damage off
			// or Korean for later tests.
			GdxTestApp.run(() -> {
				DataManager.getInstance().setOption("damage", true);
				DataManager.getInstance().setLanguage("en");
				GameUtils.setMyBundle("en");
			});
		}
	}
}

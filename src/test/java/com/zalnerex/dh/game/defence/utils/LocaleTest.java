/*
 * Decrypts four data files, then, for both Korean and English, looks up every key the game builds
 * from their ids and from fixed lists. Any missing key throws, which fails the test. The test ends
 * by checking that the two bundles give different text for one key.
 */
package com.zalnerex.dh.game.defence.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxTestApp;

import org.junit.Test;

public class LocaleTest {

	private static JsonValue data(String name) {
		// Can only be called after setP, since the data files are read through
		// EncryptUtils.decryptFile.
		return EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/" + name).read());
	}

	/** Both bundles hold the keys the code builds from the data ids and its fixed lists; get() throws on a missing one. */
	@Test
	public void bothLanguagesHoldTheKeysBuiltFromDataAndFixedLists() throws Exception {
		GdxTestApp.run(() -> {
			EncryptUtils.getInstance().setP("changeme_key_16b"); // as GdxGame.create
			JsonValue hr = data("hr"), it = data("it"), qt = data("qt"), ol = data("ol");
			for (String lang : new String[] {"ko", "en"}) {
				GameUtils.setMyBundle(lang);
				I18NBundle b = GameUtils.getLocale();
				for (JsonValue h : hr) b.get("hero." + h.name);
				for (JsonValue i : it) GameUtils.getLocaleStr("item." + i.name);
				for (JsonValue t : qt.get("treasureItem")) GameUtils.getLocaleStr("item.treasure." + t.name);
				// concat makes both the description and the name lookups run for each relic.
				for (JsonValue r : ol.get("relic")) GameUtils.getLocaleStr("relic." + r.name + ".des").concat(b.get("relic." + r.name));
				// Message keys numbered 1 to 16 through GameUtils.fillZeroString with width 3.
				for (int i = 1; i <= 16; i++) b.get("hero.ai.msg" + GameUtils.fillZeroString(Integer.toString(i), 3));
				for (String k : GameUtils.ADS_ARR) GameUtils.getLocaleStr("label." + k);
				// Formats each option letter's key with a sample argument, so a missing key or a
				// broken pattern fails here.
				for (String k : new String[] {"A", "B", "C", "K", "P", "S", "W"}) b.format("item.option" + k, "5(+2)");
				// No '{' left means both placeholders of the message were filled.
				assertEquals(-1, b.format("confirm.msg02", 1, 2).indexOf('{'));
			}
			GameUtils.setMyBundle("en");
			String en = GameUtils.getLocale().get("other.hero");
			GameUtils.setMyBundle("ko");
			assertNotEquals(en, GameUtils.getLocale().get("other.hero"));
		});
	}
}

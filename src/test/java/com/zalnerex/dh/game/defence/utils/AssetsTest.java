package com.zalnerex.dh.game.defence.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.zalnerex.dh.game.defence.GdxTestApp;

import org.junit.Test;

public class AssetsTest {

	/** The whole queue of Assets.loadAssets (plus the font, skin and world.txt it reads at once) loads from the assets root. */
	@Test
	public void loadAssetsLoadsEveryQueuedFile() throws Exception {
		int queued = GdxTestApp.call(() -> {
			Assets.loadAssets();
			// finishLoading rethrows the first file that is missing or does not parse
			Assets.manager.finishLoading();
			// the test window has no audio device, so its sounds never open their files: check them here
			for (String name : Assets.manager.getAssetNames()) {
				Class<?> type = Assets.manager.getAssetType(name);
				if (type == Sound.class || type == Music.class) assertTrue(name, Gdx.files.internal(name).exists());
			}
			// AdminDialog's button: the skin's default TextButtonStyle with default-font
			assertNotNull(new TextButton("x", Assets.skin1).getStyle().font);
			return Assets.manager.getQueuedAssets();
		});
		assertEquals(0, queued);
	}
}

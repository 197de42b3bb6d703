/*
 * Boots the game: create installs the EncryptUtils key, hands the platform's CommonHelper to
 * GameUtils, builds the shared SpriteBatch and reward-ad listener, then opens LodingScreen.
 * dispose releases the batch and closes the DataManager database. The key literal matches the one
 * EncryptData uses at build time, so both must change together.
 */
package com.zalnerex.dh.game.defence;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.zalnerex.dh.game.defence.manager.CommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.screen.LodingScreen;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;
import com.zalnerex.dh.game.defence.utils.RewardAdsListener;

public class GdxGame extends Game {
    public SpriteBatch batch;
    public RewardAdsListener rewardAdsListener;
    public long totalMemory;    // 기기 메모리(MB), 0 이하 = 모름
    public String packageName;  // "defence" | "sdefence" | "pdefence"
    public String language;
    public String version;

    private CommonHelper commonHelper;

    public GdxGame(String packageName, String language, String version, long totalMemory, CommonHelper commonHelper) {
        this.packageName = packageName;
        this.language = language;
        this.version = version;
        this.totalMemory = totalMemory;
        this.commonHelper = commonHelper;
    }

    @Override
    public void create() {
        // Set before setScreen, so the key is already in place when the first screen starts.
        EncryptUtils.getInstance().setP("changeme_key_16b");
        GameUtils.commonHelper = commonHelper;

        batch = new SpriteBatch();
        rewardAdsListener = new RewardAdsListener();

        setScreen(new LodingScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
        // Runs after super.dispose, which lets Game hide the current screen before the database
        // closes.
        DataManager.getInstance().dbClose();
    }
}

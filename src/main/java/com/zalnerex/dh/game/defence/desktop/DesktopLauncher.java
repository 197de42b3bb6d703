package com.zalnerex.dh.game.defence.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.utils.Assets;

import java.lang.management.ManagementFactory;
import java.util.Locale;

public class DesktopLauncher {
    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Defence");
        config.setWindowedMode(Assets.WIDTH, Assets.HEIGHT);
        config.setForegroundFPS(60);

        // 기기 메모리(MB)
        long totalMemory = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize() / (1024 * 1024);

        DesktopCommonHelper commonHelper = new DesktopCommonHelper();
        GdxGame gdxGame = new GdxGame("defence", Locale.getDefault().getLanguage(), "1.0.0", totalMemory, commonHelper);
        commonHelper.gdxGame = gdxGame;

        new Lwjgl3Application(gdxGame, config);
    }
}

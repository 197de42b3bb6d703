/*
 * Starts the game on desktop through the LWJGL3 backend. It opens a window sized from Assets at 60
 * foreground frames per second and builds the game with the system language, a version string, the
 * total machine memory in MB and a desktop helper. The helper is then given a reference back to
 * the game. Text input is overridden so that the result reaches the listener on the render thread.
 */
package com.zalnerex.dh.game.defence.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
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
        // GdxGame takes the helper in its constructor, so the back reference can only be set after
        // both exist.
        commonHelper.gdxGame = gdxGame;

        // The LWJGL3 backend's getTextInput only cancels; nickname, coupon and chat input use it,
        // so on desktop it asks for the text with a Swing input box.
        new Lwjgl3Application(gdxGame, config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public void getTextInput(TextInputListener listener, String title, String text, String hint, OnscreenKeyboardType type) {
                        // showInputDialog blocks until the box closes and returns null on cancel.
                        // The hint becomes the message and text the initial value; title and type
                        // are not passed on.
                        String input = javax.swing.JOptionPane.showInputDialog(null, hint, text);
                        // postRunnable runs the listener on the render thread on the next frame,
                        // not on the thread that called getTextInput.
                        Gdx.app.postRunnable(() -> {
                            if (input == null) listener.canceled();
                            else listener.input(input);
                        });
                    }
                };
            }
        };
    }
}

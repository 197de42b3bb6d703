/*
 * Full-width boss alert shown for two seconds: two bands of warning icons scroll in opposite
 * directions over translucent strips while a "BOSS" label blinks between them. The constructor
 * builds every piece once. init resets the band offsets and starts the alarm sound. draw advances
 * both timers and moves the bands, and after two seconds it stops that sound and removes the
 * actor.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WarningActor extends Actor {
    float warningTime = 0;
    float labelTime = 0;
    TextureRegion toastBackGround1;
    Table warningTbl1;
    Table warningTbl2;
    Label bossLabel;

    public WarningActor() {

        // A single coloured pixel becomes a texture; the region is then sized to Assets.WIDTH by
        // 60, and batch.draw(region, x, y) draws at the region's size, so it paints a strip across
        // the screen.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0.35f, 0.1f, 0.1f, 0.45f);
        pixmap.drawPixel(0, 0);
        toastBackGround1 = new TextureRegion(new Texture(pixmap));
        // The pixmap can be freed once the texture has been created from it.
        pixmap.dispose();

        toastBackGround1.setRegionWidth(Assets.WIDTH);
        toastBackGround1.setRegionHeight(60);

        bossLabel = new Label("BOSS        BOSS        BOSS", GameUtils.getLabelStyleBigText());
        bossLabel.setWidth(Assets.WIDTH);
        bossLabel.setAlignment(Align.center);
        bossLabel.setPosition(0, Assets.HEIGHT / 2 - 40);
        bossLabel.setFontScale(1.2f);

        Color color = new Color();
        color.set(0.75f, 0f, 0f, 0.6f);
        bossLabel.setColor(color);

        // Each band holds four copies of the warning icon with a 120 px gap after each.
        int shiftX = 120;
        warningTbl1 = new Table();
        Image warning1 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl1.add(warning1).padRight(shiftX);

        Image warning2 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl1.add(warning2).padRight(shiftX);

        Image warning3 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl1.add(warning3).padRight(shiftX);

        Image warning4 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl1.add(warning4).padRight(shiftX);

        warningTbl1.setWidth(1480);
        warningTbl1.setHeight(50);

        warningTbl2 = new Table();
        Image warningLeft1 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));

        warningTbl2.add(warningLeft1).padRight(shiftX);
        Image warningLeft2 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));

        warningTbl2.add(warningLeft2).padRight(shiftX);

        Image warningLeft3 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl2.add(warningLeft3).padRight(shiftX);

        Image warningLeft4 = new Image(GameUtils.getAtlas("gui").findRegion("warning"));
        warningTbl2.add(warningLeft4).padRight(shiftX);

        warningTbl2.setWidth(1480);
        warningTbl2.setHeight(50);
    }

    public void init() {
        warningTbl1.setX(0);
        // The lower band starts 150 px further left, so its icons are staggered against the upper
        // band.
        warningTbl2.setX(0 - 150);

        SoundManager.getInstance().playMasterSkillSound("boss_alarms1", 0.6f);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Both timers advance by the frame delta on every drawn frame.
        warningTime += Gdx.graphics.getDeltaTime();
        labelTime += Gdx.graphics.getDeltaTime();

        // The bands sit 35 px above and 110 px below the vertical middle, each over a strip that
        // starts 5 px beneath it, and the label lies between them at 40 px below the middle.
        if (warningTime <= 2) {
            warningTbl1.setPosition(warningTbl1.getX(), Assets.HEIGHT / 2 + 35);
            batch.draw(toastBackGround1, 0, warningTbl1.getY() - 5);
            warningTbl1.draw(batch, parentAlpha);

            warningTbl2.setPosition(warningTbl2.getX(), Assets.HEIGHT / 2 - 110);
            batch.draw(toastBackGround1, 0, warningTbl2.getY() - 5);
            warningTbl2.draw(batch, parentAlpha);

            // Bands move 0.7 px per frame in opposite directions, so over 2 s at 60 frames per
            // second each travels about 84 px.
            warningTbl1.setX(warningTbl1.getX() - 0.7f);
            warningTbl2.setX(warningTbl2.getX() + 0.7f);

            // Blink cycle: the label shows for the first 0.6 s, stays hidden until 0.8 s, and then
            // labelTime restarts, giving 0.8 s periods within the 2 s run.
            if (labelTime <= 0.6)
                bossLabel.draw(batch, parentAlpha);
            else if (labelTime >= 0.8) {
                labelTime = 0;
            }
        } else {
            // The alarm started in init is stopped before the actor leaves the stage.
            SoundManager.getInstance().stopSound("boss_alarms1");
            remove();
        }
    }
}

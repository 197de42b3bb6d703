/*
 * A stationary castle treated as a monster. It has no animation; instead it shows one of four
 * atlas frames, picked from the HP bar percentage or from the dead state. init must run before
 * draw or the collision tests, because it creates the frames, the collision shapes and the HP bar.
 * The collision box and the HP bar sit at fixed stage coordinates, not relative to the actor.
 * Several base hooks are overridden to do nothing, so the castle never moves, never shows a poison
 * effect and never repositions its bar.
 */
package com.zalnerex.dh.game.defence.bean.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.manager.CustomAnimaion;
import com.zalnerex.dh.game.defence.screen.ExpeditionScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CastleMonster extends MonsterActor {
    ExpeditionScreen expeditionScreen;
    private TextureRegion hpProgressBarBg = null;

    public Label hpLabel;

    public CastleMonster(ExpeditionScreen expeditionScreen) {
        this.expeditionScreen = expeditionScreen;
    }

    public void init(float x, float y, long hp, int power, int gold, int wave, char playMode, Array<MonsterActor> monsterArray, Array<HeroActor> heroArray) {
        setName("castleMonster");

        this.monsterArray = monsterArray;
        this.heroArray = heroArray;

        // HP, power, gold and play mode are assigned directly here, not through initMonsterInfo.
        this.orgHp = hp;
        this.hp = this.orgHp;
        this.power = this.orgPower = power;
        this.gold = gold;
        this.playMode = playMode;

        isBuilding = true;

        TextureRegion[] frames = new TextureRegion[4];

        TextureAtlas atlas = Assets.manager.get("image/bg/mg.atlas", TextureAtlas.class);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = atlas.findRegion("mg" + (i + 1));

            // The bounds are set once, on the first pass of the loop, to a fixed 550x590, whatever
            // size the regions have.
            if (i == 0) {
                setBounds(x, y, 550, 590);
            }
        }

        // The 0.1 frame duration does not matter in practice, because draw indexes the key frames
        // directly instead of playing them.
        idleAnim = new CustomAnimaion<>(0.1f, frames);

        setPolygonMonster();

        // The bar, its background and its label are built only on the first init. A later init
        // reuses them and does not reset the bar's value here.
        if (hpProgressBar == null) {
            Color barColor = new Color(0.75f, 0.1f, 0.1f, 1f);
            progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.knobBefore = GameUtils.getColoredDrawable(300, 35, barColor);
            progressBarStyle.knob = GameUtils.getColoredDrawable(0, 35, barColor);
            // The range is 0 to 100 in steps of 1, so the bar value reads as a percentage of HP.
            hpProgressBar = new ProgressBar(0, 100, 1, false, progressBarStyle);
            hpProgressBar.setBounds(900, Assets.HEIGHT - 50, 300, 35);
            hpProgressBar.setValue(100);

            hpProgressBarBg = new TextureRegion(Assets.manager.get(Assets.progressbar, Texture.class));

            hpLabel = new Label("CASTLE HP", GameUtils.getLabelStyleNum1());
            hpLabel.setBounds(hpProgressBar.getX(), hpProgressBar.getY(), 300, 35);
            hpLabel.setAlignment(Align.center);
        }

        getMonsterRect();
    }

    @Override
    public void setPolygonMonster() {
        polygonMonster = new Polygon(new float[] {0, 0, 80, 0, 80, 160, 0, 160});

        // The hit box is a fixed 80x160 area at (1020, 230) in stage coordinates. It does not
        // depend on the actor's bounds.
        rectActor = new Rectangle(1020, 230, 80, 160);
        rectActor.setPosition(rectActor.x, rectActor.y);
        polygonMonster.setPosition(rectActor.getX(), rectActor.getY());
    }

    @Override
    public Rectangle getMonsterRect() {
        rectActor.setPosition(rectActor.x, rectActor.y);

        return rectActor;
    }

    @Override
    public boolean isPolygonMonster(Polygon collidedPolygon) {
        // The polygon is re-anchored to the box before each test, and the two polygons are then
        // checked for overlap as convex shapes.
        polygonMonster.setPosition(rectActor.getX(), rectActor.getY());
        getMonsterRect();

        return Intersector.overlapConvexPolygons(polygonMonster, collidedPolygon);
    }

    @Override
    public void showHpProgressBarPosition() {

    }

    @Override
    public void showPoisonAnim(Batch batch, float parentAlpha) {

    }

    @Override
    public void showHpProgressBar(Batch batch, float parentAlpha) {
        // The background is 306x43 and drawn 3 px left of the bar and 3.8 px below it, so it
        // frames the 300x35 bar with 3 px to the left and right and about 4 px above and below.
        batch.draw(hpProgressBarBg, hpProgressBar.getX() - 3f, hpProgressBar.getY() - 3.8f, 306, 43);
        hpProgressBar.draw(batch, parentAlpha);
        hpLabel.draw(batch, parentAlpha);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        switch (stateActor) {
            case 'I':
                if (!GameUtils.isPause) {
                    idleTime += deltaTime;
                }

                // The frame is chosen from the HP percentage. At 0.67 or more the castle shows
                // frame 0, at 0.34 or more it shows frame 1, and below that frame 2. For example,
                // a bar value of 50 gives 0.5, which shows frame 1.
                if (hpProgressBar.getPercent() >= 0.67f) {
                    batch.draw(idleAnim.getKeyFrames()[0], getX(), getY(), getWidth(), getHeight());
                } else if (hpProgressBar.getPercent() >= 0.34f) {
                    batch.draw(idleAnim.getKeyFrames()[1], getX(), getY(), getWidth(), getHeight());
                } else {
                    batch.draw(idleAnim.getKeyFrames()[2], getX(), getY(), getWidth(), getHeight());
                }
                break;
            case 'D':
                // Frame 3 is reserved for the destroyed castle.
                batch.draw(idleAnim.getKeyFrames()[3], getX(), getY(), getWidth(), getHeight());
                break;
        }
    }

    /**
     * Returning false here keeps the castle out of any movement step that relies on this check.
     */
    @Override
    public boolean isMoveType() {
        return false;
    }

}

/*
 * Shows a loading bar while it queues the atlases and textures that one battle type needs, then
 * opens that battle's screen once loading is done. The constructor picks asset groups by the type
 * char ('B', 'O', 'P', 'E'; 'T' queues nothing here) and builds the bar, its frame, a percent
 * label and a running-figure animation. Each render call reads the loader's progress into progress
 * and percent and moves the bar and the runner. When reachedThreshold(threshold) holds and percent
 * has reached 100, it opens the next screen. For 'P', the constructor also settles sessionId,
 * which render passes on or replaces.
 */
package app.monster2;

import util.Easing;

import util2.Clock;
import util2.DataNode;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import core2.Time;
import game.audio.SaveData;
import ui.AppContext;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class MonsterLoadingScreen extends BattleScreen2 {
    /**
     * Smoothed loader progress in the range 0 to 1; it drives the bar width, the percent value and
     * the runner's position.
     */
    private float progress; // 로딩 바
    /**
     * progress scaled to 0..100; render leaves this screen only once this is at least 100, so it
     * gates the switch.
     */
    private float percent;
    private DataNode dataNode = null;
    private int level = 0;
    private char monsterType = 'B';
    /**
     * Passed to reachedThreshold in render every frame and never changed here.
     */
    private int threshold = 10;
    /**
     * Value handed to SkullScreen for type 'P'; it stays 0 until the constructor or the posted
     * runnable sets it, and render treats 0 or below as not yet set.
     */
    private long sessionId = 0;
    /**
     * Seconds the runner has played, fed to getKeyFrame with looping on.
     */
    float animTime = 0;
    /**
     * Left edge of the runner; it starts 300 left of screen centre, 50 left of the bar, and render
     * moves it right by 500 * progress.
     */
    float iconX = AssetLoader.designWidth / 2 - 300;

    private Image loadingBar;
    private Label percentLabel;

    /**
     * Built from an atlas that the constructor reads with get without queuing it, so that atlas
     * must already be loaded when this screen is created.
     */
    public Animation<TextureAtlas.AtlasRegion> runAnimation;

    /**
     * type picks which asset group is queued and which screen render opens; data and level are
     * only stored and passed on to that screen.
     */
    public MonsterLoadingScreen(AppContext game, char type, DataNode data, int level) {
        super(game);
        monsterType = type;
        this.dataNode = data;
        this.level = level;

        if (type == 'B') {
            // dragonDie.atlas acts as the marker for the whole dragon group: when it is already
            // loaded, none of the group is queued again.
            if (!AssetLoader.assets.isLoaded("image/effect/monster/dragonDie.atlas")) {
                AssetLoader.assets.load("image/monster/boss/dragonBoss/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/boss/dragonBoss/attack.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/effect/monster/dragonSkill1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/effect/monster/dragonSkill2.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/effect/monster/dragonSkill3.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/effect/monster/dragonDie.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/effect/monster/sheild.png", Texture.class);
            }
        }

        else if (type == 'O') {
            // heavy4/die.atlas, the last file queued here, marks the orc group as loaded; render
            // also waits for it and orcs6/die before opening OrcScreen.
            if (!AssetLoader.assets.isLoaded("image/monster/orcs/heavy4/die.atlas")) {
                AssetLoader.assets.load("image/monster/orcs/orcs1/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs1/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs1/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs1/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/orcs2/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs2/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs2/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs2/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/orcs3/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs3/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs3/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs3/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/orcs4/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs4/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs4/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs4/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/orcs5/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs5/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs5/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs5/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/orcs6/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs6/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs6/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/orcs6/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/heavy1/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy1/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy1/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy1/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/heavy2/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy2/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy2/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy2/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/heavy3/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy3/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy3/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy3/die.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/orcs/heavy4/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy4/walk.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy4/attack1.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/orcs/heavy4/die.atlas", TextureAtlas.class);
            }
        }

        else if (monsterType == 'P') {
            // The saved time and pass count pick where sessionId comes from: with a saved time
            // above 0 and fewer than 5 passes it is the elapsed server time at once; with time 0
            // or a count of 5 and up, the runnable below sets it later.
            long lastTime = SaveData.getInstance().getOccupyCntTime();
            int cnt = SaveData.getInstance().getOccupyPassCnt();
            if (lastTime > 0 && cnt < 5) {
                sessionId = UiHelper.getElapsedServerTime();
            } else {
                // The runnable runs later, not inside the constructor, so sessionId can still be 0
                // on the first render frames; an exception leaves it at 0, and render then falls
                // back to the elapsed server time. It also stores both encrypted tokens on
                // UiHelper, built from the user id and the current clock.
                Time.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long userId = UiHelper.user.getUserId();
                            UiHelper.serverTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(userId));
                            UiHelper.localTimeToken = CryptoHelper.getInstance().encrypt(Long.toString(Clock.now()));
                            sessionId = userId;
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            // Most skull files are queued without a loaded check; only skull1Skill.png, the skull4
            // set and Spear.png are guarded.
            AssetLoader.assets.load("image/monster/skulls/skull1/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull1/attack2.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull1/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull1/idle.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull1/walk.atlas", TextureAtlas.class);

            if (!AssetLoader.assets.isLoaded("image/monster/skulls/skull1/skull1Skill.png")) {
                AssetLoader.assets.load("image/monster/skulls/skull1/skull1Skill.png", Texture.class);
            }
            AssetLoader.assets.load("image/monster/skulls/skull1/skull1skill2.png", Texture.class);

            AssetLoader.assets.load("image/monster/skulls/skull2/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull2/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull2/walk.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull2/skull2Skill.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull2/skull2Skill2.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull3/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull3/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull3/idle.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull3/walk.atlas", TextureAtlas.class);

            // The skull4 set is shared with type 'E', which queues it under the same check, so it
            // is queued only while its attack atlas is not loaded.
            if (!AssetLoader.assets.isLoaded("image/monster/skulls/skull4/attack.atlas")) {
                AssetLoader.assets.load("image/monster/skulls/skull4/attack.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/die.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/walk.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/skulls/skull4/Arrow.png", Texture.class);
            }

            AssetLoader.assets.load("image/monster/skulls/skull5/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull5/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull5/idle.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull5/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull6/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull6/attack2.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull6/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull6/idle.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull6/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull6/Bomb.png", Texture.class);

            AssetLoader.assets.load("image/monster/skulls/skull7/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull7/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull7/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull8/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull8/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull8/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull9/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull9/idle.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull9/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull9/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull9/Stone.png", Texture.class);

            AssetLoader.assets.load("image/monster/skulls/skull10/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull10/idle.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull10/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull10/walk.atlas", TextureAtlas.class);

            AssetLoader.assets.load("image/monster/skulls/skull11/attack.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull11/die.atlas", TextureAtlas.class);
            AssetLoader.assets.load("image/monster/skulls/skull11/walk.atlas", TextureAtlas.class);

            if (!AssetLoader.assets.isLoaded("image/monster/skulls/skull11/Spear.png")) {
                AssetLoader.assets.load("image/monster/skulls/skull11/Spear.png", Texture.class);
            }
        }

        else if (monsterType == 'E') {
            // Type 'E' reuses the skull4 set and two skull projectile textures, all under one
            // check on skull4 attack.atlas; skull1Skill.png and Spear.png are queued here only
            // when that atlas is not loaded.
            AssetLoader.assets.load("image/bg/mg.atlas", TextureAtlas.class);

            if (!AssetLoader.assets.isLoaded("image/monster/skulls/skull4/attack.atlas")) {
                AssetLoader.assets.load("image/monster/skulls/skull4/attack.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/die.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/idle.atlas", TextureAtlas.class);
                AssetLoader.assets.load("image/monster/skulls/skull4/walk.atlas", TextureAtlas.class);

                AssetLoader.assets.load("image/monster/skulls/skull4/Arrow.png", Texture.class);
                AssetLoader.assets.load("image/monster/skulls/skull1/skull1Skill.png", Texture.class);
                AssetLoader.assets.load("image/monster/skulls/skull11/Spear.png", Texture.class);
            }
        }


        // The bar starts with width 0; render sets its width to 500 * progress, so at progress 0.5
        // it is 250 wide, half of the frame's inner span.
        loadingBar = new Image(new Texture(Time.files.internal("image/gui/loding.png")));
        loadingBar.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 10, 0, 43);
        stage.addActor(loadingBar);

        // The frame is added after the bar, so the stage draws it on top; at 508x52 from
        // centre-254, centre-15 it extends 4 units left of and 5 units below the bar's corner.
        Image box = new Image(new Texture(Time.files.internal("image/gui/loding-bg.png")));
        box.setBounds(AssetLoader.designWidth / 2 - 254, AssetLoader.designHeight / 2 - 15, 508, 52);
        stage.addActor(box);

        // The text stays empty until the first render sets it to the whole percent, such as "42
        // %".
        percentLabel = new Label("", UiHelper.getBoldLabelStyle());
        percentLabel.setPosition(AssetLoader.designWidth / 2 - 16, AssetLoader.designHeight / 2 + 7.5f);
        stage.addActor(percentLabel);


        // Eight regions named Run1 to Run8 at 0.15 s each give a 1.2 s loop.
        TextureAtlas.AtlasRegion[] textures = new TextureAtlas.AtlasRegion[8];
        TextureAtlas ta = AssetLoader.assets.get("image/hero/darkMage/walk.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            textures[i] = ta.findRegion("Run" + String.valueOf(i + 1));
        }
        runAnimation = new Animation(0.15f, textures);
    }

    @Override
    public void render(float delta) {
        // The screen is cleared to black every frame before the runner and the stage are drawn.
        Time.gl.glClearColor(0, 0, 0, 1);
        Time.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera is reset to cameraStartX/Y each frame before its matrix is handed to the
        // batch.
        camera.position.x = cameraStartX;
        camera.position.y = cameraStartY;

        game.batch.setProjectionMatrix(camera.combined);
        camera.update();

        // Leaving needs both the loader's threshold check and percent at 100; percent is updated
        // further down, so the switch happens on the frame after progress reaches 1. While this
        // condition holds but 'O' is still waiting on its die atlases, the runner is not drawn and
        // only the stage is.
        if (AssetLoader.assets.reachedThreshold(threshold) && percent >= 100) {
            if (monsterType == 'O') {
                // orcs6/die and heavy4/die must both be loaded; if not, nothing more happens in
                // this branch and the check repeats next frame.
                if (AssetLoader.assets.isLoaded("image/monster/orcs/orcs6/die.atlas")
                        && AssetLoader.assets.isLoaded("image/monster/orcs/heavy4/die.atlas")) {
                    game.setScreen(new OrcScreen(game, dataNode, level));
                }
            } else if (monsterType == 'B') {
                game.setScreen(new BossStage(game, dataNode, level));
            } else if (monsterType == 'P') {
                // A sessionId set in the constructor or by the posted runnable is passed on
                // unchanged.
                if (sessionId > 0) {
                    game.setScreen(new SkullScreen(game, dataNode, level, sessionId));
                }
                else {
                    // Otherwise the elapsed server time is read again; 0 or less sends the player
                    // to MainScreen with 'P' instead of the battle.
                    sessionId = UiHelper.getElapsedServerTime();
                    if (sessionId <= 0) {
                        game.setScreen(new MainScreen(game, 'P'));
                    } else {
                        game.setScreen(new SkullScreen(game, dataNode, level, sessionId));
                    }
                }
            } else if (monsterType == 'E') {
                game.setScreen(new BattleScreen(game, level));
            } else if (monsterType == 'T') {
                game.setScreen(new CloudSync(game));
            }
        } else {
            // Drawn only while still loading. iconX moves from centre-300 at progress 0 to
            // centre+200 at progress 1; for example 0.42 gives centre-90, always 42 units above
            // centre. animTime grows by the delta from Time.deltaTimer, not by the delta argument
            // of render.
            if (runAnimation != null) {
                game.batch.begin();
                iconX = AssetLoader.designWidth / 2 - 300 + (500 * progress);
                game.batch.draw(runAnimation.getKeyFrame(animTime, true), iconX, AssetLoader.designHeight / 2 + 42, 90, 86);
                animTime += Time.deltaTimer.getDelta();
                game.batch.end();
            }
        }

        // progress follows the loader's own 0..1 progress through Easing.smooth.lerp with alpha
        // 1f.
        progress = Easing.smooth.lerp(progress, AssetLoader.assets.getProgress(), 1f);

        // The width reduces to 500 * progress; at 0.42 that is 210.
        loadingBar.setWidth(500 - (500 - (500 * progress)));
        loadingBar.invalidate();
        // This reduces to progress * 100 and the label shows it cut to an int, so at progress
        // 0.999 it reads "99 %" and the next frame still does not switch, since percent is 99.9.
        percent = 100 - (100 - (progress * 100));
        percentLabel.setText(((int)percent) + " %");

        // The stage, which holds the bar, frame and label, is drawn last, over the runner.
        stage.act(delta);
        stage.draw();
    }
}

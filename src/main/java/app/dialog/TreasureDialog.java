/*
 * A reward dialog for opening relic treasures: showUpgrade picks one or ten random castle ids from
 * QuestState, raises each one's encrypted level in SaveData, applies the cost through addJewel,
 * tells the listener and QuestState the new levels, then starts a LevelUpEffect. The draw method
 * reveals the result in timed stages, using elapsed, ready and mode as set by showUpgrade.
 * showUpgrade must run before the dialog is first drawn, because it lazily creates glowEffect,
 * heroPanel and grid, which draw uses. A click hides the dialog only once ready is set.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.LevelUpEffect;
import core2.Time;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.DataNode;
import util2.Pools;

public class TreasureDialog extends BaseDialog {

    /**
     * Set by draw once 0.4 seconds have passed, and cleared by each showUpgrade, so an early click
     * cannot dismiss the reveal.
     */
    public boolean ready = false;
    /**
     * Seconds since the last showUpgrade, accumulated in draw to time the staged reveal.
     */
    float elapsed = 0;
    /**
     * Chosen by showUpgrade: 1 shows a single panel, and any other value shows the ten-cell grid.
     */
    int mode = 0;
    Image ribbon;
    Label title;

    Table grid = null;
    /**
     * Index i of these arrays is the i-th grid cell, filled in pick order by the ten-treasure
     * path.
     */
    Image[] heroImages = new Image[10];
    Label[] levelLabels = new Label[10];
    String[] slotNames = new String[10];

    Image treasureIcon;
    Image heroPanel;
    Label levelLabel;
    /**
     * Reused builder; in the ten-treasure path it collects every update statement so they can run
     * together in one batch.
     */
    StringBuilder sql0 = new StringBuilder();

    RelicTreasureWindow listener;

    DataNode castleData;

    public TreasureDialog(String title, Window.WindowStyle style,
                          RelicTreasureWindow listener, DataNode castleData) {
        super(title, style);
        // Closes on any click inside the dialog, but only after draw has set ready.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (ready) hide(null);
            }
        });

        this.listener = listener;
        this.castleData = castleData;


        ribbon = new Image(UiHelper.getAtlas("gui").I("TITLE_RIBBON_yellow"));
        // Centred horizontally: with a designWidth of 800 the 250-wide ribbon spans x 275 to 525;
        // the title label shares the same box.
        ribbon.setBounds(AssetLoader.designWidth / 2 - 125, 485, 250, 57);

        this.title = new Label(UiHelper.getBundle().f("other.relic.treasure"), UiHelper.getHintLabelStyle());
        this.title.setBounds(AssetLoader.designWidth / 2 - 125, 485, 250, 57);
        this.title.setAlignment(1);
    }

    /**
     * Glow angle in degrees, lowered by 0.5 on every draw after the reveal, so at 60 draws per
     * second it turns 30 degrees each second.
     */
    float rotation = 0;
    Image glowEffect;

    /**
     * The dialog must already be on a stage, since the effect is added through getStage(). Cost is
     * applied only after the level writes succeed; each early return hides the dialog without
     * applying it.
     */
    public void showUpgrade(int mode, int cost) {
        elapsed = 0;
        ready = false;
        this.mode = mode;
        rotation = 0;

        SoundManager.getInstance().playSoundIfIdle("click3");


        if (glowEffect == null) {
            glowEffect = new Image(UiHelper.getAtlas("gui").I("glow_light_effect"));
            glowEffect.setOrigin(1);
        }
        // Stays hidden until draw reaches 0.4 seconds.
        glowEffect.setVisible(false);


        // mode 1 opens a single treasure, any other mode opens ten at once
        if (this.mode == 1) {
            ribbon.setPosition(AssetLoader.designWidth / 2 - 125, 485);
            title.setPosition(AssetLoader.designWidth / 2 - 125, 485);

            String castleId = QuestState.getInstance().pickRandomCastle();

            // An empty id means nothing could be picked, so the dialog closes with no save and no
            // cost.
            if (castleId.length() == 0) {
                hide(null);
                return;
            } else {

                glowEffect.setBounds(AssetLoader.designWidth / 2 - 225, AssetLoader.designHeight / 2 - 225, 450, 450);

                // The panel, icon and label are built once; later single opens only swap the icon
                // drawable.
                if (treasureIcon == null) {
                    heroPanel = new Image(UiHelper.getAtlas("gui").I("heroPanel_A"));
                    heroPanel.setBounds(AssetLoader.designWidth / 2 - 60, AssetLoader.designHeight / 2 - 60, 120, 120);

                    treasureIcon = new Image(UiHelper.getAtlas("treasure").I(castleId));
                    treasureIcon.setBounds(AssetLoader.designWidth / 2 - 40, AssetLoader.designHeight / 2 - 40, 80, 80);
                    levelLabel = new Label("", UiHelper.getHeaderLabelStyle());
                    levelLabel.setBounds(AssetLoader.designWidth / 2 - 40, AssetLoader.designHeight / 2 - 55, 80, 20);
                    levelLabel.setAlignment(1);
                } else {
                    treasureIcon.setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").I(castleId))));
                }

                int level;
                try {

                    QueryResult rs = SaveData.getInstance().queryHero("castle", "level", "id='" + CryptoHelper.getInstance().encrypt(castleId) + "'");

                    int maxlevel = castleData.z(castleId).I("maxlevel");
                    String levelGrade = castleData.z(castleId).N("grade");
                    // A stored row means the castle is owned, so its level rises by one. Otherwise
                    // a new row is inserted at level 1.
                    if (rs.next()) {

                        level = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.a("level")));
                        level++;
                        // Example: a stored level of 3 with maxlevel 3 gives 4. That is over the
                        // cap, so QuestState and the listener are set back to 3 and the dialog
                        // closes with no write and no cost.
                        if (level > maxlevel) {
                            QuestState.getInstance().setLevel(castleId, level - 1);
                            if (listener != null) listener.updateRelicLevel(castleId, level - 1);
                            hide(null);
                            return;
                        }
                        SaveData.getInstance().execSql("update castle set level='" + CryptoHelper.getInstance().encrypt(Integer.toString(level)) + "' where id='"
                                + CryptoHelper.getInstance().encrypt(castleId) + "' ");
                    } else {
                        level = 1;
                        sql0.setLength(0);
                        sql0.append("insert into castle (id,level) values(");
                        sql0.append("'").append(CryptoHelper.getInstance().encrypt(castleId)).append("'");
                        sql0.append(",'").append(CryptoHelper.getInstance().encrypt("1")).append("'").append(");");
                        SaveData.getInstance().execSql(sql0.toString());
                    }

                    // Reached only when the level write has been issued, and the level is reported
                    // afterwards.
                    SaveData.getInstance().addJewel(false, cost);
                    HudLabels.getInstance().refreshJewel();

                    if (listener != null) listener.updateRelicLevel(castleId, level);

                    QuestState.getInstance().updateCastle(castleId, levelGrade, level, maxlevel);

                } catch (Exception e) {
                    e.printStackTrace();
                    hide(null);
                    return;
                }
                String grade = castleData.z(castleId).N("grade");
                levelLabel.setText(grade);
                levelLabel.setColor(QuestState.getInstance().getGradeColor(grade));
            }
        } else {

            ribbon.setPosition(AssetLoader.designWidth / 2 - 125, 510);
            title.setPosition(AssetLoader.designWidth / 2 - 125, 510);

            // In ten-treasure mode the glow is larger (500 instead of 450) and the ribbon sits
            // higher, at 510, to frame the taller grid.
            glowEffect.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 250, 500, 500);

            // Built once: five 120-wide cells per row with a 5-pixel right gap, so a row is 620
            // wide inside the 650-wide table. The row() call after index 4 puts cells 5 to 9 on a
            // second row.
            if (grid == null) {
                grid = new Table();
                grid.setBounds(AssetLoader.designWidth / 2 - 325, AssetLoader.designHeight / 2 - 150, 650, 300);
                for (int i = 0; i < 10; i++) {

                    Table cell = new Table();
                    cell.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("heroPanel_A"))));

                    heroImages[i] = new Image();
                    heroImages[i].setBounds(20, 20, 80, 80);
                    levelLabels[i] = new Label("", UiHelper.getHeaderLabelStyle());
                    levelLabels[i].setBounds(20, 5, 80, 20);
                    levelLabels[i].setAlignment(1);

                    cell.addActor(heroImages[i]);
                    cell.addActor(levelLabels[i]);

                    if (i == 4) {
                        grid.add(cell).width(120).height(120).padBottom(5).row();
                    } else {
                        grid.add(cell).width(120).height(120).padRight(5).padBottom(5);
                    }

                }
            }

            String castleId;
            int level, maxlevel;
            String levelGrade;

            try {
                sql0.setLength(0);
                // Ids already picked in this batch, joined with leading commas, for example
                // ",idA,idB".
                String names = "";
                boolean error = false;
                // Every pick updates QuestState and the listener at once, but the saved levels
                // change only when the batch runs after the loop.
                for (int i = 0; i < 10; i++) {

                    castleId = QuestState.getInstance().pickRandomCastle();

                    if (castleId.length() == 0) {
                        error = true;
                        break;
                    } else {
                        QueryResult rs = SaveData.getInstance().queryHero("castle", "level", "id='" + CryptoHelper.getInstance().encrypt(castleId) + "'");

                        if (rs.next()) {

                            DataNode node = castleData.z(castleId);
                            levelGrade = node.N("grade");
                            maxlevel = node.I("maxlevel");

                            // a castle picked again in this batch continues from the level already raised
                            if (names.indexOf(castleId) > -1) {
                                // The first pick of this id already pushed its raised level into
                                // QuestState, so reading the stored row again would lose that
                                // step.
                                level = (int) QuestState.getInstance().getLevels().get(castleId);
                                level++;
                            } else {
                                level = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.a("level")));
                                level++;
                            }

                            // A level over the cap does not stop the loop; the rest of the picks
                            // are still processed, and the flag then abandons the whole batch.
                            if (level > maxlevel) error = true;

                            sql0.append("update castle set level='" + CryptoHelper.getInstance().encrypt(Integer.toString(level)) + "' where id='" +
                                    CryptoHelper.getInstance().encrypt(castleId) + "';");

                            QuestState.getInstance().updateCastle(castleId, levelGrade, level, maxlevel);
                            if (listener != null) listener.updateRelicLevel(castleId, level);

                            heroImages[i].setDrawable(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("treasure").I(castleId))));
                            levelLabels[i].setText(levelGrade);
                            levelLabels[i].setColor(QuestState.getInstance().getGradeColor(levelGrade));
                            names += "," + castleId;
                        } else {
                            // A picked castle with no stored row cannot be raised in this mode, so
                            // the batch is abandoned.
                            error = true;
                            break;
                        }
                    }
                }
                // On abandon the batch never runs, so the saved levels are unchanged. QuestState
                // levels are reloaded and the listener refreshed to undo the new levels already
                // reported in the loop.
                if (error) {
                    QuestState.getInstance().refreshCastleLevels();
                    // Like the catch below, this path calls the listener only when one is set.
                    if (listener != null) listener.refreshLevels();
                    hide(null);
                    return;
                } else {
                    // All updates run together, and the cost is applied only after them.
                    SaveData.getInstance().execBatchSql(sql0.toString());
                    SaveData.getInstance().addJewel(false, cost);
                    HudLabels.getInstance().refreshJewel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                QuestState.getInstance().refreshCastleLevels();
                if (listener != null) listener.refreshLevels();
                hide(null);
                return;
            }

        }

        // The effect's start point depends on mode so that it lines up with the single panel or
        // with the grid.
        LevelUpEffect ef = Pools.e(LevelUpEffect.class);
        if (this.mode == 1) {
            ef.start(AssetLoader.designWidth / 2 - 68, AssetLoader.designHeight / 2 - 95, '2');
        } else {
            ef.start(AssetLoader.designWidth / 2 - 225, AssetLoader.designHeight / 2 - 230, 'C');
        }
        this.getStage().addActor(ef);
        if (UiHelper.sceneActors != null) UiHelper.sceneActors.f(ef);

        // Align value 1 is centre, so the glow turns about its own middle; the angle restarts at
        // zero for each open.
        glowEffect.setOrigin(1);
        glowEffect.setRotation(0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Time advances only while the dialog is drawn.
        elapsed = elapsed + Time.DeltaTimer.a();
        // After 0.4 seconds the glow is drawn first, so the panel or grid drawn next sits on top
        // of it.
        if (elapsed >= 0.4) {
            ready = true;
            glowEffect.setVisible(true);
            glowEffect.draw(batch, parentAlpha);
            rotation -= 0.5;
            glowEffect.setRotation(rotation);
        }
        // The content appears after 0.04 seconds. The ribbon and title below are drawn last, so
        // they are always on top.
        if (elapsed >= 0.04) {
            if (mode == 1) {
                heroPanel.draw(batch, parentAlpha);
                treasureIcon.draw(batch, parentAlpha);
                levelLabel.draw(batch, parentAlpha);
            } else {
                grid.draw(batch, parentAlpha);
            }
        }
        ribbon.draw(batch, parentAlpha);
        title.draw(batch, parentAlpha);
    }

    @Override
    public void hide(Action action) {
        super.hide(action);

    }
}

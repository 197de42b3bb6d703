/*
 * Shows the result of buying relics: init draws either one relic or a batch of up to ten from
 * QuestManager.buyRelic, raises each one's encrypted level in the "castle" table, applies the
 * jewel amount, refreshes the owning RelicDialog and the jewel label, and starts a pooled level-up
 * effect. draw then reveals the result on a frame-time schedule that init resets through
 * effectTime and isEffect. The dialog must already be on a stage when init runs, because init adds
 * the effect through getStage(). Running out of relics, a missing row, a level past its maximum or
 * an exception makes init hide the dialog before any jewel change, with no level writes in the
 * batch case.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.LevelupEffect;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class RelicEffectDialog extends WindowDialog {
    /**
     * Set to true by draw once 0.4 seconds have passed; until then the click listener ignores
     * clicks, so the reveal cannot be skipped.
     */
    public boolean isEffect = false;

    Image relicBgImg, relicImg, lightEffect, titleBg;
    Label sGradeLabel, titleLabel;
    /**
     * Seconds since the last init, summed in draw from the frame delta.
     */
    float effectTime = 0;
    /**
     * A value of 1 selects the single-relic layout; any other value selects the ten-slot grid.
     */
    int buyCnt = 0;
    Table relicTbl = null;
    Image[] relicImgArr = new Image[10];
    Label[] gradeLabelArr = new Label[10];
    String[] relicArr = new String[10];
    /**
     * Reused buffer: the batch path collects semicolon-separated updates for one transaction call,
     * and the single path builds its insert here.
     */
    StringBuilder dSql = new StringBuilder();
    float lightRotation=0;
    RelicDialog relicDialog;
    JsonValue relicJson;

    public RelicEffectDialog(String title, WindowStyle windowStyle,RelicDialog relicDialog,JsonValue relicJson) {
        super(title, windowStyle);

        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(isEffect){
                    hide(null);
                }
            }
        });

        this.relicDialog = relicDialog;
        this.relicJson = relicJson;

        titleBg = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_RIBBON_yellow"));
        // The ribbon and its label share the same bounds so that the centre-aligned title sits in
        // the middle of the ribbon.
        titleBg.setBounds(Assets.WIDTH / 2 - 125 , 485 , 250, 57);

        titleLabel = new Label(GameUtils.getLocale().get("other.relic.treasure"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setBounds(Assets.WIDTH / 2 - 125 , 485 , 250, 57);
        titleLabel.setAlignment(1);
    }

    public void init(int buyCnt,int jewel) {
        effectTime = 0;
        isEffect = false;
        this.buyCnt = buyCnt;
        lightRotation = 0;
        SoundManager.getInstance().playSound("click3");

        // Created once and reused on later calls; hidden until draw reaches the 0.4 second mark.
        if(lightEffect == null){
            lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
            lightEffect.setOrigin(Align.center);
        }
        lightEffect.setVisible(false);

        if(this.buyCnt != 1){
            // In the grid layout the title moves up 25 px (510 against 485) to clear the taller
            // grid.
            titleBg.setPosition(Assets.WIDTH / 2 - 125 , 510 );
            titleLabel.setPosition(Assets.WIDTH / 2 - 125 , 510 );

            lightEffect.setBounds(Assets.WIDTH / 2 - 250 , Assets.HEIGHT / 2 - 250 , 500, 500);
            // The grid is built only once; i == 4 ends the first row, giving two rows of five 120
            // px cells with 5 px padding, about 625 by 250 px inside the 650 by 300 table.
            if(relicTbl == null) {
                relicTbl = new Table();
                relicTbl.setBounds(Assets.WIDTH / 2 - 325 , Assets.HEIGHT / 2 - 150 , 650, 300);
                Table relicBgImg;
                for (int i = 0; i < 10; i++) {
                    relicBgImg = new Table();
                    relicBgImg.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_A"))));
                    relicImgArr[i] = new Image();
                    relicImgArr[i].setBounds(20 , 20 , 80, 80);
                    gradeLabelArr[i] = new Label("", GameUtils.getLabelStyleNum3());
                    gradeLabelArr[i].setBounds(20 , 5 , 80, 20);
                    gradeLabelArr[i].setAlignment(1);
                    relicBgImg.addActor(relicImgArr[i]);
                    relicBgImg.addActor(gradeLabelArr[i]);

                    if (i == 4) {
                        relicTbl.add(relicBgImg).width(120).height(120).padBottom(5).row();
                    } else {
                        relicTbl.add(relicBgImg).width(120).height(120).padRight(5).padBottom(5);
                    }
                }
            }

            try {
                dSql.setLength(0);
                String relicId;
                String relics = "";
                JsonValue relic;
                String grade;
                int maxLevel;
                int nextLevel;
                boolean isInit = false;

                // The loop index is also the slot index, so slot i shows draw i.
                for(int i = 0 ; i <10 ; i++){

                    relicId = QuestManager.getInstance().buyRelic();
                    if(relicId.length() == 0){
                        isInit = true;
                        break;
                    }

                    // Ids and levels are stored AES-encrypted, so the row is looked up by the
                    // encrypted id.
                    DatabaseCursor rset = DataManager.getInstance().getDataInfo("castle" , "level" , "id='" + EncryptUtils.getInstance().encryptAES(relicId) +"'");
                    if(rset.next()){

                        relic = relicJson.get(relicId);
                        grade = relic.getString("grade");
                        maxLevel = relic.getInt("maxlevel");

                        // a relic drawn twice in this batch continues from its already raised level
                        if(relics.indexOf(relicId) > -1){
                            // The stored row still holds the level from before this batch, because
                            // updates are only queued in dSql. For example, with a stored level of
                            // 3 drawn twice, the first draw gives 4 and the second reads 4 from
                            // QuestManager and gives 5.
                            nextLevel = QuestManager.getInstance().getRelicLevel().get(relicId) + 1;
                        }else{
                            nextLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(rset.getString("level"))) + 1;
                        }

                        // Passing the maximum does not stop the loop; the slot is still filled,
                        // and the whole batch is dropped after the loop.
                        if(nextLevel > maxLevel ){
                            isInit = true;
                        }

                        // Only queued here; nothing reaches the database unless all ten draws
                        // succeed.
                        dSql.append("update castle set level='" + EncryptUtils.getInstance().encryptAES(Integer.toString(nextLevel)) +"' where id='" + EncryptUtils.getInstance().encryptAES(relicId) +"';");
                        QuestManager.getInstance().setRelicLevel(relicId , grade , nextLevel , maxLevel);
                        if(relicDialog != null){
                            relicDialog.relicLevelRefresh(relicId, nextLevel);
                        }

                        relicImgArr[i].setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(relicId))));
                        gradeLabelArr[i].setText(grade);
                        gradeLabelArr[i].setColor(QuestManager.getInstance().getGradeColor(grade));
                        relics += ","+relicId;
                    } else {
                        isInit = true;
                        break;
                    }
                }

                // On abort the queued SQL is never run and setJewel is not called. The in-memory
                // levels already set in the loop are handed to relicInit, and the dialog closes.
                if(isInit){
                    QuestManager.getInstance().relicInit();
                    relicDialog.relicLevelAllRefresh();
                    hide(null);
                    return;
                }

                // All level updates go out in one call, and only after that are the jewels and the
                // label updated.
                DataManager.getInstance().updateTranDataInfo(dSql.toString());
                DataManager.getInstance().setJewel(false,jewel);
                TextManager.getInstance().refreshLabelJewel();

            }catch (Exception e){
                e.printStackTrace();
                QuestManager.getInstance().relicInit();
                if(relicDialog != null){
                    relicDialog.relicLevelAllRefresh();
                }
                hide(null);
                return;
            }

        }else{
            titleBg.setPosition(Assets.WIDTH / 2 - 125  , 485 );
            titleLabel.setPosition(Assets.WIDTH / 2 - 125  , 485 );

            String relicId = QuestManager.getInstance().buyRelic();
            // No relic available: close without touching the database or the jewels.
            if(relicId.length() == 0) {
                hide(null);
                return;
            } else {
                lightEffect.setBounds(Assets.WIDTH / 2 - 225 , Assets.HEIGHT / 2 - 225 , 450, 450);
                // The single-relic actors are created on the first single buy; later buys only
                // swap the relic texture.
                if (relicImg == null) {
                    relicBgImg = new Image(GameUtils.getAtlas("gui").findRegion("heroPanel_A"));
                    relicBgImg.setBounds(Assets.WIDTH / 2 - 60, Assets.HEIGHT / 2 - 60, 120, 120);
                    relicImg = new Image(GameUtils.getAtlas("treasure").findRegion(relicId));
                    relicImg.setBounds(Assets.WIDTH / 2 - 40, Assets.HEIGHT / 2 - 40, 80, 80);

                    sGradeLabel = new Label("", GameUtils.getLabelStyleNum3());
                    sGradeLabel.setBounds(Assets.WIDTH / 2 - 40, Assets.HEIGHT / 2 - 55, 80, 20);
                    sGradeLabel.setAlignment(1);
                } else {
                    relicImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("treasure").findRegion(relicId))));
                }


                try {
                    String grade;
                    DatabaseCursor rset = DataManager.getInstance().getDataInfo("castle","level", "id='" + EncryptUtils.getInstance().encryptAES(relicId)+"'");
                    JsonValue relic = relicJson.get(relicId);
                    int maxLevel = relic.getInt("maxlevel");
                    grade = relic.getString("grade");

                    int level = 0;
                    if (rset.next()) {
                        level = Integer.parseInt( EncryptUtils.getInstance().decryptAES(rset.getString("level")));
                        ++level;
                        // Past the maximum, the memory and the RelicDialog are set back to the
                        // stored level, with no write and no jewel change. For example, with
                        // maxlevel 5 and a stored 5, the level becomes 6 and 5 is kept.
                        if (level > maxLevel) {
                            QuestManager.getInstance().setRelicLevel(relicId,level-1);

                            if(relicDialog != null){
                                relicDialog.relicLevelRefresh(relicId, level - 1);
                            }
                            hide(null);
                            return;
                        }

                        DataManager.getInstance().updateDataInfo("update castle set level='" + EncryptUtils.getInstance().encryptAES(Integer.toString(level)) + "' where id='"+EncryptUtils.getInstance().encryptAES(relicId)+"' ");
                    } else {
                        // There is no row yet, so the relic is inserted at level 1, with its id
                        // and level encrypted like the other rows.
                        dSql.setLength(0);
                        dSql.append("insert into castle (");
                        dSql.append("id,");
                        dSql.append("level");
                        dSql.append(") values(");
                        dSql.append("'").append(EncryptUtils.getInstance().encryptAES(relicId)).append("'");
                        dSql.append(",'").append(EncryptUtils.getInstance().encryptAES("1")).append("'");
                        dSql.append(");");

                        DataManager.getInstance().updateDataInfo(dSql.toString());
                        level = 1;
                    }

                    DataManager.getInstance().setJewel(false,jewel);

                    TextManager.getInstance().refreshLabelJewel();

                    if(relicDialog != null){
                        relicDialog.relicLevelRefresh(relicId, level);
                    }

                    QuestManager.getInstance().setRelicLevel(relicId , grade , level , maxLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                    hide(null);
                    return;
                }

                // The grade is read again from the JSON because the one inside the try block is
                // out of scope here.
                String grade = relicJson.get(relicId).getString("grade");
                sGradeLabel.setText(grade);
                sGradeLabel.setColor(QuestManager.getInstance().getGradeColor(grade));
            }
        }

        // The effect is taken from the libGDX pool, with a position and character argument chosen
        // per layout. It is then tracked in GameUtils.poolArray when that list exists.
        LevelupEffect iEffect = Pools.obtain(LevelupEffect.class);
        if(this.buyCnt == 1){
            iEffect.init(Assets.WIDTH / 2 - 68, Assets.HEIGHT/2 - 95, '2');
        }else{
            iEffect.init(Assets.WIDTH / 2 - 225, Assets.HEIGHT/2 - 230, 'C');
        }
        getStage().addActor(iEffect);
        if (GameUtils.poolArray != null) GameUtils.poolArray.add(iEffect);

        // Rotation restarts at 0 so each opening of the dialog spins the light from the same
        // angle.
        lightEffect.setOrigin(Align.center);
        lightEffect.setRotation(0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Timing comes from the summed frame deltas. At 60 fps (about 0.0167 s per frame) the
        // relics appear on the third frame (0.05 s ≥ 0.04), and the light appears after about 24
        // frames.
        effectTime += Gdx.graphics.getDeltaTime();
        if(effectTime >= 0.4){
            isEffect = true;

            lightEffect.setVisible(true);
            lightEffect.draw(batch, parentAlpha);

            // The light turns 0.5 degrees per drawn frame, so its speed follows the frame rate:
            // about 30 degrees a second at 60 fps.
            lightRotation -= 0.5f;
            lightEffect.setRotation(lightRotation);
        }

        // The relic actors are drawn by hand rather than as children of the dialog. The light is
        // drawn first so it stays behind them, and the title is drawn last so it stays on top.
        if(effectTime >= 0.04){
            if(buyCnt == 1) {
                relicBgImg.draw(batch, parentAlpha);
                relicImg.draw(batch, parentAlpha);
                sGradeLabel.draw(batch, parentAlpha);
            }else{
                relicTbl.draw(batch, parentAlpha);
            }
        }

        titleBg.draw(batch, parentAlpha);
        titleLabel.draw(batch, parentAlpha);

    }

    @Override
    public void hide(Action action) {
        super.hide(action);
    }
}

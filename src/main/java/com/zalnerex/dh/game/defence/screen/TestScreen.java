/*
 * Builds a fixed sandbox battle in defence mode ('D') with no wave spawning, timer or end check.
 * The constructor creates a level-1 wave manager without raid data. show places eight pooled
 * monsters and one dwarf monster at fixed spots and arms the wave manager's touch objects with
 * type 'B'. Each frame then draws the background and castle, runs the towers while unpaused, and
 * updates the pools and the stage. The back key toggles the pause dialog.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.bean.monster.DwarfMonster;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.DefenceWaveManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TestScreen extends ScreenAdapter {
    private TextureRegion backgroundRegion;
    private TextureRegion castleRegion;

    public TestScreen(GdxGame game) {
        super(game);

        commonScreenRefresh();

        // The 'D' mode character matches the one passed to the wave manager and to each monster's
        // init.
        super.playInit('D');

        GameUtils.Log("TestScreen");

        // raidInfo is null here because no raid table is used; the manager starts at level 1.
        defenceWaveManager = new DefenceWaveManager(stage , playerArray, stageGroup,
               monsterPool, monsterActorPoolArr, castleWaveBar, null,'D');

        defenceWaveManager.init(1);
    }

    @Override
    public void show() {
        super.show();

        playStageOrder();

        // render draws these regions, so show must run before the first render, as libgdx's
        // Game.setScreen ensures.
        backgroundRegion = GameUtils.getAtlas("bg").findRegion("bg2");

        castleRegion = GameUtils.getAtlas("bg").findRegion("castle");

        TextureAtlas textureAtlas = GameUtils.getAtlas("monster");

        JsonValue monsterInfo = DataManager.getInstance().getMonsterInfoJson();

        // Each monster comes from a libgdx pool, is placed relative to the screen centre and is
        // added both to stageGroup for drawing and to monsterActorPoolArr, the same array passed
        // into every init. The large values need long literals because they exceed the int range.
        BaseMonster monster = Pools.obtain(BaseMonster.class);
        monster.init(Assets.WIDTH / 2 + 50, Assets.HEIGHT / 2 + 100, textureAtlas.findRegion("B03") , monsterInfo.get("B03"), 5700000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        // Only this first monster gets state 'I'; each of the others gets 'T'.
        monster.stateActor = 'I';
        stageGroup.addActor(monster);
        monsterActorPoolArr.add(monster);

        BaseMonster monster2 = Pools.obtain(BaseMonster.class);
        monster2.init(Assets.WIDTH / 2 + 300, Assets.HEIGHT / 2 - 50, textureAtlas.findRegion("A01"), monsterInfo.get("A01"),5700000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster2.stateActor = 'T';
        stageGroup.addActor(monster2);
        monsterActorPoolArr.add(monster2);

        BaseMonster monster3 = Pools.obtain(BaseMonster.class);
        monster3.init(Assets.WIDTH / 2 + 150, Assets.HEIGHT / 2 - 160, textureAtlas.findRegion("B02"), monsterInfo.get("B02"),500000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster3.stateActor = 'T';
        stageGroup.addActor(monster3);
        monsterActorPoolArr.add(monster3);

        BaseMonster monster4 = Pools.obtain(BaseMonster.class);
        monster4.init(Assets.WIDTH / 2 + 250, Assets.HEIGHT / 2 - 300, textureAtlas.findRegion("B05"), monsterInfo.get("B05") ,500000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster4.stateActor = 'T';
        stageGroup.addActor(monster4);
        monsterActorPoolArr.add(monster4);

        BaseMonster monster5 = Pools.obtain(BaseMonster.class);
        monster5.init(Assets.WIDTH / 2 + 500, Assets.HEIGHT / 2 - 120, textureAtlas.findRegion("B04"),monsterInfo.get("B04"),500000000l, 10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster5.stateActor = 'T';
        stageGroup.addActor(monster5);
        monsterActorPoolArr.add(monster5);

        BaseMonster monster6 = Pools.obtain(BaseMonster.class);
        monster6.init(Assets.WIDTH / 2 - 300, Assets.HEIGHT / 2 + 150, textureAtlas.findRegion("A03"), monsterInfo.get("A03"),500000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster6.stateActor = 'T';
        stageGroup.addActor(monster6);
        monsterActorPoolArr.add(monster6);

        BaseMonster monster7 = Pools.obtain(BaseMonster.class);
        monster7.init(Assets.WIDTH / 2 + 150, Assets.HEIGHT / 2 - 220, textureAtlas.findRegion("B02"), monsterInfo.get("B02"),500000000l,10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster7.stateActor = 'T';
        stageGroup.addActor(monster7);
        monsterActorPoolArr.add(monster7);

        BaseMonster monster8 = Pools.obtain(BaseMonster.class);
        monster8.init(Assets.WIDTH / 2 + 150, 80, textureAtlas.findRegion("A03"), monsterInfo.get("A03"), 500000000l, 10, 10, 1 , 'D', null , monsterActorPoolArr,playerArray );
        monster8.stateActor = 'T';
        stageGroup.addActor(monster8);
        monsterActorPoolArr.add(monster8);

        // The dwarf monster is created directly rather than taken from the pool, and starts 10 px
        // beyond the right edge.
        DwarfMonster bat = new DwarfMonster();
        bat.init(Assets.WIDTH + 10, Assets.HEIGHT / 2, 300000l, 1, playerArray);
        stageGroup.addActor(bat);
        monsterActorPoolArr.add(bat);

        // The first touch object sits 10 px inside the right edge; every later one is placed at
        // WIDTH / 2 + 150 at the same height, so they overlap.
        int x = Assets.WIDTH - 10;
        int y = Assets.HEIGHT / 2 - 100;

        Array<TouchObject> touchObjectsArr = defenceWaveManager.touchObjects;

        // Touch skills are switched on before the touch objects are initialised and added to the
        // effect stage.
        defenceWaveManager.isTouchSkill = true;

        for (int i = 0; i < touchObjectsArr.size; i++) {

            if (i == 0) {
                TouchObject obj = touchObjectsArr.get(i);
                obj.init(x, y, monsterActorPoolArr ,'B');
                GameUtils.effectStage.addActor(obj);
            } else {
                x = Assets.WIDTH / 2 + 150;

                TouchObject obj = touchObjectsArr.get(i);
                obj.init(x, y, monsterActorPoolArr, 'B');
                GameUtils.effectStage.addActor(obj);
            }

        }

        commonMoveSpeedBuff();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        gdxGame.batch.begin();
        gdxGame.batch.draw(backgroundRegion, -5, -5);
        gdxGame.batch.draw(castleRegion, -35, -50);
        gdxGame.batch.end();

        if (!GameUtils.isPause) {
            // Towers update only while unpaused; everything below runs even when paused.
            towerRander();
        }

        commonPoolManager();

        // Unlike RaidScreen, drag time here also grows while paused.
        if (touchDownTime < 2f && isTouchDragged)
            touchDownTime += delta;

        stage.act(delta);
        stage.draw();

        fps();
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        super.touchUp(screenX, screenY, pointer, button);
        return touchUp();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return touchDown();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return touchDragged();
    }

    @Override
    public boolean keyDown(int keycode) {
        // This does not call super.keyDown and never sets isBackPressed itself, so every press
        // toggles the pause dialog unless that flag is already true.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
            //뒤로가기가 이미 눌린 상태면 무시
            if (isBackPressed) {
                return false;
            }

            if (pauseDialog.getStage() != null) {
                pauseDialog.hide(null);
                GameUtils.isPause = false;
            } else {
                GameUtils.isPause = true;
                GameUtils.showPauseDialog(stage, pauseDialog);
            }
        }

        return false;
    }
}

/*
 * Plays a tall laser beam twice, the second copy slightly later and shifted sideways, and deals
 * one round of area damage. The constructor builds the frames, init scales power from the hero,
 * and skillLaunch places the effect and snapshots the current monsters. Each draw call renders
 * both beams, hits the snapshot once when the first beam reaches frame 6, and removes the actor
 * when the second beam ends. The flags isAttack and complete, reset in skillLaunch, hold that
 * progress between frames.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class VikingMasterSkillEffect extends EffectActor {
    Array<MonsterActor> monsters = new Array<>();
    private Circle circleRange = new Circle();

    public float effectTime2 = 0;
    int skill2Data2 = 40;

    public Animation<TextureRegion> effect2;


    public VikingMasterSkillEffect(){
        duration = 0.055f;
        TextureRegion[] regions = new TextureRegion[23];
        TextureAtlas atlas = Assets.manager.get("image/effect/lazer.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("lazer", i);
            // Bounds are fixed at 224x725 once, on the first frame, whatever size the atlas
            // regions are.
            if(i == 0) setBounds(0, 0, 224, 725);
        }
        effect = new Animation<TextureRegion>(duration, regions);
        // Both beams share one Animation object; only their clocks differ (effectTime and
        // effectTime2).
        effect2 = effect;
        setOrigin(Align.center);

    }

    public void init(HeroActor hero, Array<MonsterActor> monsterArray){
        super.init(hero, monsterArray,null);
        this.monsterArray = monsterArray;
        // Integer percentage scaling, e.g. power 1000 and skill2Data 150 give 1500; any remainder
        // is truncated.
        power = power * hero.skill2Data / 100;
        attackRange = 240;
    }

    public void skillLaunch(float x, float y, int skill2Data2) {
        effectTime = 0;
        effectTime2 = 0;
        this.skill2Data2 = skill2Data2;
        setPosition(x, y);
        // With attackRange 240 the circle has centre (x+120, y+120) and radius 120, so it fits the
        // 240x240 square whose lower-left corner is the launch point.
        circleRange.set(x+attackRange/2, y + attackRange/2,attackRange/2);

        // Copying the list means only monsters present at launch can be hit; each copied entry is
        // dropped after one check.
        monsters.clear();
        for (int i = 0; i < monsterArray.size; i++) {
            monsters.add(monsterArray.get(i));
        }

        isAttack = false;
        complete = false;

        // second beam is offset randomly to either side
        if(GameUtils.getPercentage(50))pos.x = x + 20;
        else pos.x = x - 20;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(complete) return;
        if(!GameUtils.isIdle)
            batch.draw(effect.getKeyFrame(effectTime),getX(),getY() + 30,getWidth(),getHeight());


        // The second beam starts only after 0.3s of the first, around frame 5 at 0.055s per frame
        // (0.3 / 0.055 ≈ 5.45).
        if (effectTime >= 0.3f){
            effectTime2 += Gdx.graphics.getDeltaTime();
            if(!GameUtils.isIdle)
                batch.draw(effect2.getKeyFrame(effectTime2),pos.x,getY() - 10,getWidth(),getHeight());
        }

        // Damage lands once, when the first beam reaches frame 6 (effectTime ≥ 0.33s); isAttack
        // stops later frames from repeating it.
        if(effect.getKeyFrameIndex(effectTime) >= 6 && !isAttack) {
            isAttack = true;

            // Walking backwards keeps removeIndex from shifting entries not yet visited, and every
            // entry is removed whether it was hit or not.
            for (int i = monsters.size; --i >= 0; ) {
                MonsterActor monsterAction = monsters.get(i);
                if (GameUtils.isAttack(monsterAction)) {
                    if (Intersector.overlaps(circleRange, monsterAction.getMonsterRect())) {
                        // Monsters that still have poison time take the combo hit using
                        // skill2Data2 instead of a plain hit.
                        if(monsterAction.poisonTime > 0){
                            monsterComboHit(monsterAction, skill2Data2);
                        }else{
                            monsterHit(monsterAction);
                        }
                    }
                }
                monsters.removeIndex(i);
            }
            ShakeScreen.getInstance().init(9, 300, false);
        }
        // Only the second beam decides completion: 23 frames × 0.055s = 1.265s of effectTime2.
        if(effect2.isAnimationFinished(effectTime2)){
            complete = true;
            remove();
        }
    }
}

/*
 * Fires a fireball from one of three elemental monsters toward the defence line and deals its hit
 * on arrival. init picks one of three animations by the monster's name and records the choice in
 * sklllType, which draw later uses to pick the frames. act slides the actor left on each unpaused
 * frame until its centre passes x 187. Each animation is built only the first time its type is
 * used and is reused on later calls.
 */
package com.zalnerex.dh.game.defence.effect.monster;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.EffectActor;
import com.zalnerex.dh.game.defence.manager.ShakeScreen;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ElementalSkill extends EffectActor{
    /**
     * Animations for elemental2 and elemental3; the inherited effect holds elemental1's. Each
     * stays null until init first sees that name.
     */
    public Animation<TextureRegion> effect2;
    public Animation<TextureRegion> effect3;

    /**
     * Selects which animation draw uses: '1', '2' or '3'. A name matching none of the three leaves
     * the previous type and position in place.
     */
    char sklllType = '1';
    public ElementalSkill()
    {
        // All three types share 0.04 s frames, so each 9-frame loop lasts 0.36 s.
        duration = 0.04f;
        speed = 13.4f;
    }
    public void init(MonsterActor monster)
    {
        if(monster.getName().equals("elemental1"))
        {
            if(effect == null) {
                TextureRegion[] frames = new TextureRegion[9];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/elementalSkill1.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0)
                    {
                        // Bounds are set only when an animation is first built, from its frame 0.
                        // Later reuse keeps the size already on the actor.
                        setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                effect = new Animation(duration, frames);
            }
            sklllType = '1';
            // Spawns 30 units left of and 50 above the caster's origin.
            setPosition(monster.getX() - 30, monster.getY() + 50);
        }
        else if(monster.getName().equals("elemental2"))
        {
            if(effect2 == null) {
                TextureRegion[] frames = new TextureRegion[9];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/elementalSkill2.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0)
                    {
                        setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                effect2 = new Animation(duration, frames);
            }
            sklllType = '2';
            setPosition(monster.getX() - 30, monster.getY() + 50);
        }
        else if(monster.getName().equals("elemental3"))
        {
            if(effect3 == null) {
                TextureRegion[] frames = new TextureRegion[9];
                TextureAtlas atlas = Assets.manager.get("image/effect/monster/elementalSkill3.atlas", TextureAtlas.class);
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = atlas.findRegion("Lava_Ball_Right-animation", i);
                    if(i==0)
                    {
                        setBounds(0, 0, frames[i].getRegionWidth(), frames[i].getRegionHeight());
                    }
                }
                effect3 = new Animation(duration, frames);
            }
            sklllType = '3';
            setPosition(monster.getX() - 30, monster.getY() + 50);
        }

        power = monster.power;
        // Hidden casters hit 60% harder: power 50 gives 50 + 50*60/100 = 50 + 30 = 80.
        if(monster.isHide)
        {
            power = monster.power + monster.power*60/100;
        }

        complete = false;
        effectTime = 0;
    }

    @Override
    public void act(float delta){
        super.act(delta);

        if(GameUtils.isPause) return;

        // Compares the actor's centre with x 187. With width 40, x 200 gives 200 + 20 = 220 and
        // keeps moving, while x 160 gives 180 and triggers the hit.
        if (getX() + (getWidth()/2) >= 187) {
            setX(getX() - GameUtils.getMonsterMove(speed));
        } else {
            // Stops the spell sound before the explosion, then shakes the screen and applies power
            // at x 167, 25 units below the sprite's vertical centre.
            SoundManager.getInstance().stopSound("spell");
            SoundManager.getInstance().playSoundPoolPass("explosion2");
            ShakeScreen.getInstance().init(7f, 250, true);
            GameUtils.hitEffect(167, getY()+getHeight()/2 - 25, (int)power);
            complete = true;
            remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);

        if(!complete)
        {
            // Any other sklllType value draws nothing.
            if(sklllType == '1')
            {
                if(!GameUtils.isIdle) {
                    batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
                }
            }
            else if(sklllType == '2'){
                if(!GameUtils.isIdle) {
                    batch.draw(effect2.getKeyFrame(effectTime, true), getX(), getY());
                }
            }
            else if(sklllType == '3'){
                if(!GameUtils.isIdle) {
                    batch.draw(effect3.getKeyFrame(effectTime, true), getX(), getY());
                }
            }
        }
   }
}

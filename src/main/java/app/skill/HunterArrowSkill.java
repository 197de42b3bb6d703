/*
 * Drops one arrow from above the top of the design area onto a chosen height, strikes at most one
 * enemy where it lands, then plays a short impact animation and finishes. spawn must run first to
 * scale damage and record the landing height and delay; draw then does all per-frame work once the
 * inherited stateTime reaches triggerTime.
 */
package app.skill;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.hero.skill.Hero;
import util.Easing;
import util2.ObjectList;

public class HunterArrowSkill extends SkillActor {
    private float startY = 0;
    private float triggerTime = 0;
    private float elapsed = 0;
    private float animTime = 0;
    private int pierce = 30;
    private Sprite arrowSprite;

    public HunterArrowSkill(){
        arrowSprite = new Sprite(UiHelper.getAtlas("weapon").findRegion("hunterArrow1"));
        hitArea.setSize(40,40);
        TextureRegion[] frames = new TextureRegion[7];
        TextureAtlas atlas = AssetLoader.assets.load("image/effect/hunterSkillSub.atlas",TextureAtlas.class);
        for(int i = 0; i< 7; i++){
            frames[i] = atlas.findRegion("ef_18",i);
        }
        anim = new Animation<TextureRegion>(0.05f,frames);

        speed = 11f;
    }

    public void spawn(Hero caster,ObjectList<Enemy2> targets,float x,float startY,int pierce,float triggerTime){
        super.start(caster,targets,null);
        // Multiplies before dividing, so baseDamage 200 with tier 150 becomes 30000/100 = 300.
        baseDamage = (baseDamage * this.caster.tier/100);
        this.pierce = pierce;
        setPosition(x, AssetLoader.designHeight+50);
        this.startY = startY;
        this.triggerTime = triggerTime;
        elapsed = 0;
        animTime = 0;
        hitArea.setPosition(getX()-15,getY());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(finished)return;
        if(stateTime >= triggerTime){
            if(animTime <= 0 && !UiHelper.isIdle) batch.draw(arrowSprite,getX(),getY());
            if (!UiHelper.isPause) elapsed += Time.deltaTimer.getDelta();
            float duration = 0.35f;
            // The fall takes 0.35 seconds of unpaused time: elapsed 0.175 gives progress 0.5, and
            // the clamp makes progress exactly 1 afterwards, which the equality test below relies
            // on.
            float progress = Math.min(1f, elapsed / duration);
            float currentY = Easing.smooth.apply(AssetLoader.designHeight + 30, startY, progress);
            if(progress == 1){
                // Runs once, because hit is set even when nothing overlaps, so a missed landing
                // deals no damage but still plays the impact.
                if(!hit){
                    for(int i = 0; i< targets.size; i++){
                        Enemy2 enemy = targets.get(i);
                        if(UiHelper.isTargetable(enemy) && (enemy.getHitBox().overlaps(hitArea))){
                            if(enemy.poisonElapsed > 0){
                                dealSkillDamage(enemy,pierce);
                            }
                            else dealDamage(enemy);
                            break;
                        }
                    }
                    hit = true;
                }
                if (!UiHelper.isPause) animTime += Time.deltaTimer.getDelta();
                // Seven frames at 0.05 seconds last about 0.35 seconds; once animTime passes zero,
                // the arrow sprite above stops drawing.
                if(!anim.isAnimationFinished(animTime)){
                    if(!UiHelper.isIdle) batch.draw(anim.getKeyFrame(animTime),getX()-50,getY()+10);
                }
                else{
                       finish();
                }
            }
            else{
                // The sprite sits 20 below the eased height while the hit area follows it exactly;
                // the hit area's X was fixed in spawn.
                setY(currentY-20);
                hitArea.setY(currentY);
            }
        }
    }
}

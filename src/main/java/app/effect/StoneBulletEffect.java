/*
 * Stone projectile thrown by a monster along a three-point curve and then shown bursting at the
 * end. launch sets damage, size and the curve's start, middle and end from the caster's type and
 * element, and sets triggered to mark the flight phase. While flying, draw renders the first frame
 * at the actor's size and advances along the curve. When the actor reaches or passes the end point
 * it switches to the impact phase: for element 'E' it deals area damage to heroes, and otherwise
 * it shakes the screen and plays a hit. It removes itself once the 19-frame impact animation
 * (0.475 s) ends.
 */
package app.effect;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import app.skill.SkillActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import core2.Time;
import game.audio.ScreenShake;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util.HitBox;
import util.PathCurve;
import util.Vec2;
import util2.ObjectList;

public class StoneBulletEffect extends SkillActor {

    /**
     * Scratch vector that path.advance writes into; draw copies it into the actor's position each
     * frame.
     */
    Vec2 currentPos = new Vec2();

    private PathCurve<Vec2> path;

    /**
     * Control points reused across launches; setPoints is handed these same instances.
     */
    Vec2 pathStart, pathMid, pathEnd;

    /**
     * Casters of type 'B' get a larger, stronger stone with their own curve and rate.
     */
    private char monsterType = 'M';



    public StoneBulletEffect() {
        super();

        frameDuration = 0.025f;

        speed = 7f;

        // Load texture regions
        TextureRegion[] regions = new TextureRegion[19];
        TextureAtlas atlas = AssetLoader.assets.get("image/effect/monster/monsterSkill03.atlas", TextureAtlas.class);
        for (int i = 0; i < regions.length; i++) {
            regions[i] = atlas.findRegion("Stone_Bullets_Right-animation", i);
            if (i == 0) {
                setBounds(0, 0, regions[i].getRegionWidth(), regions[i].getRegionHeight());
            }

        }

        // Create animation
        anim = new Animation<>(frameDuration, regions);

        path = new PathCurve<>();

        pathStart = new Vec2();
        pathMid = new Vec2();
        pathEnd = new Vec2();
    }

    /**
     * Launches stone at specific heroes
     */
    public void launch(Enemy2 caster, Hero hero, ObjectList<Hero> heroList, char monsterElement) {

        // target holds the caster here, not a hero; the curve is built from the caster's position.
        target = caster;
        damage = caster.attackPower;

        heroes = heroList;
        element = monsterElement;

        finished = false;
        stateTime = 0;
        triggered = true;


        monsterType = caster.monsterType;


        // 'B' stones hit 60% harder (attackPower 100 gives 160) and are drawn at 238 by 168, twice
        // the normal 119 by 84.
        if(monsterType =='B'){
            long damage = caster.attackPower;
            this.damage =  damage+ 60*damage/100;
            setPosition(caster.getX()-caster.getWidth()/2+10, caster.getY()+caster.getHeight()/2-20);
            setSize(238, 168);
             SoundManager.getInstance().playSoundNow("launch2");

        }else {
            setPosition(caster.getX() - caster.getWidth() / 2 + 10, caster.getY() + caster.getHeight() / 2 - 20);
            setSize(119, 84);
        }

        if(monsterType == 'B'){

            HitBox hitBox = target.getBodyBox();

            // The 'B' curve starts 120 left of the caster's body box, arcs 160 above its start and
            // ends at x 107. The middle x is halfway between the start and 187, so a start x of
            // 407 gives 297.
            float startX = hitBox.getX()-120;

            pathStart.set(startX, hitBox.getY()+hitBox.getHeight()/2-40);

            float midY = (pathStart.y + 160);

            pathMid.set((startX + 187) / 2,midY);

            pathEnd.set(107, hitBox.getY()+hitBox.getHeight()/2-40);

            path.setPoints(pathStart, pathMid, pathEnd);

        }else {
            if (monsterElement == 'E') {

                // An 'E' stone needs a hero to aim at; without one the effect finishes before any
                // curve is set.
                if (hero == null) {
                    finish();
                    return;
                }


                // 60 by 60 splash area used at impact. Only its size matters here, because its
                // position is set again on landing.
                hitArea.set(getX(), getY(), 60, 60);

                HitBox heroBox = hero.getHitBox();
                // The 'E' arc aims at the hero: its middle x is halfway between the caster's start
                // and the hero box, 150 above the start, and it ends 15 left of the hero box and
                // 20 below the box's vertical center.
                float startX = target.getX() - 20;
                float midX = (heroBox.x + startX) / 2;

                pathStart.set(startX, target.getY() + target.getHeight() / 2 - 20);

                float midY = (pathStart.y + 150);

                pathMid.set(midX, midY);

                pathEnd.set(heroBox.x - 15, heroBox.getY() + heroBox.getHeight() / 2 - 20);

            } else {
                // The default arc ends at the fixed x 172 at the caster's launch height, with its
                // middle 160 above the start.
                float startX = target.getX() - 20;

                pathStart.set(startX, target.getY() + target.getHeight() / 2 - 20);

                float midY = (pathStart.y + 160);

                pathMid.set((startX + 187) / 2,midY);

                pathEnd.set(172, target.getY() + target.getHeight() / 2 - 20);
            }
        }

        path.setPoints(pathStart, pathMid, pathEnd);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        if (!finished) {

            // In flight only the first frame is shown; the full animation is kept for the impact.
            if (triggered) {
                if(!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrames()[0], getX(), getY(), getWidth(), getHeight());
                }
            }else {
                if(!UiHelper.isIdle) {
                    batch.draw(anim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
                }
            }

            // Pausing freezes movement and impact checks, but the stone is still drawn.
            if(UiHelper.isPause){
                return;
            }


            if (triggered) {


                // The value passed to advance is stateTime times a per-type rate: 1.45 for element
                // 'E', 1.3 for 'B' and 1.22 otherwise.
                if(element=='E'){
                    path.advance(currentPos, stateTime * 1.45f);
                }else if(monsterType =='B'){
                    path.advance(currentPos, stateTime * 1.3f);
                }
                else {
                    path.advance(currentPos, stateTime * 1.22f);
                }

                setPosition(currentPos.x, currentPos.y);

                // Landing requires both coordinates to be at or below the end point. With an end
                // of (172, 300), a position of (171, 301) keeps flying and (171, 299) lands.
                if (getX() <= pathEnd.x && getY() <= pathEnd.y) {
                    triggered = false;

                    // stateTime restarts at one frame's delta so the impact animation plays from
                    // its start.
                    stateTime = Time.deltaTimer.getDelta(); //start over animation for damage

                    if (element == 'E') {

                        if (heroes != null) {
                            // The splash area sits 20 right of and 15 above the landing point.
                            // Each hero that isAttackable and overlaps it takes the full damage
                            // once.
                            hitArea.setPosition(getX() + 20, getY() + 15);

                            for (int i = 0; i < heroes.size; i++) {
                                Hero hero = heroes.get(i);
                                if (this.isAttackable(hero)) {
                                    if (hero.getHitBox().overlaps(hitArea)) {
                                        hero.takeDamage(damage);
                                    }
                                }

                            }
                        }
                    } else {
                        if(monsterType =='B'){
                            SoundManager.getInstance().playSoundNow("explosion1");
                            ScreenShake.getInstance().startShake(8f, 270, false);
                        }else {
                            ScreenShake.getInstance().startShake(6f, 250, true);
                        }

                        // Non-'E' stones deal no hero damage here; they pass the damage value to
                        // the audio controller's playHit when a controller is set.
                        if(UiHelper.audioController!=null){
                           UiHelper.audioController.playHit((int)damage);
                        }
                    }
                }

            } else {
                // Impact phase: the actor removes itself once all 19 frames have played.
                if (anim.isAnimationFinished(stateTime)) {
                    finished = true;
                    remove();

                }
            }

        }

    }

}

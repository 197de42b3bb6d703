/*
 * Moves a sprite in a loop of random flights across the screen while playing a 16-frame looping
 * animation. Each draw call advances the animation clock and then calls setMoveType. That call
 * alternates between two steps: picking a random target and facing direction, and stepping toward
 * that target a fixed distance per frame until the sprite arrives. init places the actor at a
 * given or random start and clears any pending target, so the next draw picks a fresh one.
 */
package com.zalnerex.dh.game.defence.bean.etc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.zalnerex.dh.game.defence.utils.Assets;

public class ButterflyActor extends Actor {

    private Animation<TextureRegion> flyAnim;

    private char stateActor = 'F';
    private float effectTime = 0;

    private boolean isWay = false; //방향

    private float speed = 0.75f;
    private Vector2 position = new Vector2();
    private Vector2 velocity = new Vector2();
    private Vector2 movement = new Vector2();
    private Vector2 dir = new Vector2();

    private Vector2 touch = new Vector2();
    private float targetPosX = 0.0f, targetPosY = 0.0f;
    private boolean isTargetMove = false;

    public ButterflyActor(String path){

        float frameDuration = MathUtils.random(0.047f, 0.05f); //애니메이션 속도

        final TextureAtlas.AtlasRegion img = Assets.manager.get("image/objects/butterfly.atlas", TextureAtlas.class).findRegion(path);
        // The atlas region is cut into a 4x4 grid, so each frame is a quarter of the region's
        // width and height.
        TextureRegion[][] frames = img.split(img.getRegionWidth() / 4, img.getRegionHeight() / 4);
        TextureRegion[] walkFrames = new TextureRegion[16];
        int index = 0;
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++){
                walkFrames[index++] = frames[i][j];
                // The actor's bounds take the size of the first cell, so every frame is drawn at
                // one cell's size.
                if (i == 0 && j == 0)
                    setBounds(0, 0, walkFrames[0].getRegionWidth(), walkFrames[0].getRegionHeight());
            }

        flyAnim = new Animation(frameDuration, walkFrames);

        setTouchable(Touchable.disabled);
    }

    public void init(float x, float y){ //시작위치
        setPosition(x,y);

        isTargetMove = false;
    }

    public void init(){ //시작위치

        int x = MathUtils.random(100, Assets.WIDTH - 150);
        int y = MathUtils.random(100, Assets.HEIGHT - 200);

        init(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        effectTime += Gdx.graphics.getDeltaTime();


        setMoveType();

        // When isWay is true the frame is drawn from the right edge with a negative width, which
        // mirrors it horizontally.
        batch.draw(flyAnim.getKeyFrame(effectTime, true), !isWay ? getX() : getX() + getWidth(), getY(), !isWay ? getWidth() : -getWidth(), getHeight());

    }



    /**
     * The step is not scaled by delta time, so speed is 0.75 units per draw call; at 60 frames per
     * second that is 45 units a second.
     */
    public void setMoveType(){
        if(isTargetMove){

            position.set(getX(), getY());

            dir.set(touch).sub(position).nor();

            velocity.set(dir).scl(speed);
            movement.set(velocity);

            // Squared lengths are compared. If the target is within one step, the sprite snaps
            // onto it and clears the flag, so the next call picks a new target. For example, 0.5
            // away gives 0.25 against 0.5625, so it snaps.
            if(position.dst2(touch) > movement.len2())
                position.add(movement);
            else{
                position.set(touch);
                isTargetMove = false;
            }

            setPosition(position.x, position.y);

        }else{
            // This branch only chooses the target; the sprite does not move until the following
            // call.
            float touchX = MathUtils.random(50, Assets.WIDTH - 50);
            float touchY = MathUtils.random(50, Assets.HEIGHT - 100);

            // The sprite faces mirrored when its centre lies to the right of the new target.
            if(getX() + (getWidth() / 2) > touchX)
                isWay = true;
            else
                isWay = false;

            touch.set(touchX, touchY);

            isTargetMove = true;
        }
    }
}

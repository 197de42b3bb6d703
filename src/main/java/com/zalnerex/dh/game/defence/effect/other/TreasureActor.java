/*
 * Pooled pickup effect that pops up at a spot, rises slowly behind a spinning glow, and then
 * either flies to a fixed point and refreshes the "treasureCnt" label, or, for event items, stays
 * put and refreshes "eventItemCnt" after two seconds. Each init variant resets the per-use state
 * and starts a scale-up action, while draw runs all timing and movement from effectTime. When the
 * sequence ends the actor sets complete, which isComplete reports, and removes itself; reset only
 * clears that flag.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TreasureActor extends Actor implements ActorPool {
    /**
     * Glow angle in degrees, lowered by 1 per unpaused frame once the glow is showing; init leaves
     * it as it was.
     */
    float rotation = 0f;
    String treasureId = "";
    float effectTime = 0;
    boolean isMove = false;
    TextureRegion treasureImg;
    Image lightEffect;
    float angle = 0f;
    /**
     * Fly step in pixels per frame; init restores it to 7 and each moving frame adds 0.2, so after
     * 10 moving frames the step is 9.
     */
    float speed = 7f;
    /**
     * Fixed fly destination: init aims the heading at it and draw tests arrival against it with a
     * 20 px tolerance.
     */
    Vector2 targetPos = new Vector2();
    /**
     * Reused each frame for the arrival test instead of allocating a new vector.
     */
    Vector2 actorPos = new Vector2();
    private boolean complete, isEventItem = false;

    public TreasureActor() {
        isMove = false;
        isEventItem = false;
        setSize(60, 60);
        treasureImg = new TextureRegion();
        treasureId = "";
        setSize(60, 60);

        // The 120×120 glow is twice the 60×60 actor, so draw offsets it left and down to sit
        // behind the icon, and its centre origin makes setRotation spin it in place.
        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        lightEffect.setWidth(120);
        lightEffect.setHeight(120);
        lightEffect.setOrigin(Align.center);
        targetPos.set(25, 25);
    }

    public void init(float x, float y, String id) {
        setPosition(x, y);
        isEventItem = false;
        complete = false;
        isMove = false;
        effectTime = 0;
        speed = 7f;

        // The atlas lookup is skipped when the same id as the previous use is requested, since the
        // region already holds it.
        if (!treasureId.equals(id))
            this.treasureImg.setRegion(GameUtils.getAtlas("treasure").findRegion(id));
        treasureId = id;
        // Takes a ScaleToAction from the action pool; the actor starts at 30% scale and grows to
        // full size over one second with a circle-out ease, applied by the stage's act rather than
        // by draw.
        ScaleToAction action = Actions.action(ScaleToAction.class);
        if (action != null) {
            setScale(.3f);
            action.setDuration(1);
            action.setScale(1f);
            action.setInterpolation(Interpolation.circleOut);
            addAction(action);
        }

        SoundManager.getInstance().playMasterSkillSound("click4");

        // Heading in radians, computed once from the new position using the vertical centre (y +
        // 30 for the 60 px height) but the left edge for x; draw follows it without re-aiming.
        angle = MathUtils.atan2(targetPos.y - (getY() + getHeight() / 2), targetPos.x - getX());
    }

    /**
     * Event-item variant: the same reset, but it sets isEventItem, uses the "eventItem" icon,
     * scales only to 80% over 0.8 s and computes no heading because it never flies.
     */
    public void init(float x, float y) {
        setPosition(x, y);
        isEventItem = true;
        complete = false;
        isMove = false;
        effectTime = 0;
        speed = 7f;

        if (!treasureId.equals("eventItem"))
            this.treasureImg.setRegion(GameUtils.getAtlas("icon").findRegion("eventItem"));
        treasureId = "eventItem";

        ScaleToAction action = Actions.action(ScaleToAction.class);
        if (action != null) {
            setScale(.3f);
            action.setDuration(.8f);
            action.setScale(.8f);
            action.setInterpolation(Interpolation.circleOut);
            addAction(action);
        }

        SoundManager.getInstance().playMasterSkillSound("click4");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // effectTime advances only while unpaused, so a pause freezes every stage of the sequence
        // while the icon is still drawn.
        if (!GameUtils.isPause)
            effectTime += Gdx.graphics.getDeltaTime();

        // Event items: glow from 0.5 s, a rise of 0.2 px per unpaused frame, and completion at 2
        // s.
        if (isEventItem) {
            if (!GameUtils.isPause) {
                if (effectTime >= 0.5f) {
                    rotation -= 1f;
                    lightEffect.setPosition(getX() - 40, getY() - 40);
                    lightEffect.setRotation(rotation);
                    // GameUtils.isIdle only suppresses drawing; timing, movement and completion
                    // still run.
                    if (!GameUtils.isIdle)
                        lightEffect.draw(batch, parentAlpha);
                }

                setY(getY() + 0.2f);
            }

            if (!GameUtils.isIdle) {
                batch.draw(treasureImg
                        , getX(), getY(), getOriginX(), getOriginY()
                        , getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }

            // Writes the current GameUtils.playEventItem count into the stage actor named
            // "eventItemCnt", when one exists, before flagging completion and leaving the stage.
            if (effectTime >= 2) {
                effectTime = 0;
                Label cntLabel = getStage().getRoot().findActor("eventItemCnt");
                if (cntLabel != null)
                    cntLabel.setText("X " + GameUtils.playEventItem);

                complete = true;
                remove();
            }
        } else {
            // Treasure: a rise of 0.3 px per frame, with the glow from 0.6 s, until the 2 s mark
            // switches to flying.
            if (!isMove && !GameUtils.isPause) {
                if (effectTime >= 0.6f) {
                    rotation -= 1f;
                    lightEffect.setPosition(getX() - 30, getY() - 30);
                    lightEffect.setRotation(rotation);
                    if (!GameUtils.isIdle)
                        lightEffect.draw(batch, parentAlpha);
                }

                setY(getY() + 0.3f);
            }

            if (!GameUtils.isIdle)
                batch.draw(treasureImg
                        , getX(), getY(), getOriginX(), getOriginY()
                        , getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

            // effectTime is zeroed when flight begins; this path does not read it again.
            if (effectTime >= 2 && !isMove) {
                effectTime = 0;
                isMove = true;
            }

            if (isMove) {
                float micX = getX();
                float micY = getY();

                // While paused the position is set back to itself unchanged, but the arrival check
                // below still runs.
                if (!GameUtils.isPause) {
                    speed += .2f;
                    micX += MathUtils.cos(angle) * speed;
                    micY += MathUtils.sin(angle) * speed;
                }

                actorPos.set(micX, micY);
                setPosition(micX, micY);

                // epsilonEquals checks each axis separately, so arrival needs both x and y within
                // 20 of (25, 25).
                if (actorPos.epsilonEquals(targetPos, 20)) {
                    SoundManager.getInstance().playMasterSkillSound("fail");

                    Label cntLabel = getStage().getRoot().findActor("treasureCnt");
                    if (cntLabel != null)
                        cntLabel.setText("X " + GameUtils.getMonsterTreasureCnt());

                    complete = true;
                    remove();
                }
            }
        }
    }

    @Override
    public void reset() {
        complete = false;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }
}

/*
 * Draws a floating damage number that drifts up from a monster and then removes itself; the effect
 * is reused through ActorPool. init sets the text and colour, places the label 14 units above the
 * monster's rectangle and picks a target 32 units higher with a random sideways offset. Each draw
 * call then steps the label toward that target until it arrives, which sets complete. The pool can
 * read complete through isComplete and clear it with reset.
 */
package com.zalnerex.dh.game.defence.effect.hit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DamageEffect extends Table implements ActorPool {

    /**
     * Becomes true once the label reaches its target and is removed. init and reset both clear it
     * so a pooled instance can run again.
     */
    private boolean complete = false;

    /**
     * The point the label moves toward. angle is derived from it once per init.
     */
    private Vector2 movePos = new Vector2();

    private float angle = 0;

    private Label damage;

    public DamageEffect() {
        damage = new Label("", GameUtils.getLabelStyleNum3());
        damage.setColor(Color.WHITE);
        damage.setAlignment(Align.center);
        add(damage).center();
    }

    /**
     * The colour is chosen in priority order: combo uses damageColor, critical uses yellow, and a
     * plain hit uses damageColor or white when that is null.
     */
    public void init(MonsterActor monster, long damageValue, boolean isShowBigDamage, boolean isCombo, Color damageColor) {
        complete = false;

        if(isCombo) {
            damage.setColor(damageColor);
            damage.setText("COMBO" + '\n' + damageValue);
        } else if (isShowBigDamage) {
            damage.setColor(Color.YELLOW);
            damage.setText("CRITICAL" + '\n' + damageValue);
        } else {
            if (damageColor != null) {
                damage.setColor(damageColor);
            } else {
                damage.setColor(Color.WHITE);
            }

            damage.setText(damageValue + "");
        }

        Rectangle rect = monster.getMonsterRect();

        setPosition(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() + 14);

        // The offset falls in [-27, 27). The target therefore ends up between 32 and about 41.9
        // units from the start.
        float plusX = (MathUtils.random.nextFloat() - 0.5f) * 54f;

        movePos.set(getX() + plusX, getY() + (32));

        angle = MathUtils.atan2(movePos.y - getY(), movePos.x - getX());
    }

    public void init(MonsterActor monster, long damageValue, boolean isShowBigDamage) {
        init(monster, damageValue, isShowBigDamage, false, null);
    }

    /**
     * Movement is a fixed 1.5 units per draw call and ignores frame time. Nothing moves while
     * GameUtils.isPause is set, but the label is still drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (!complete) {
            if (GameUtils.isPause) return;

            // The label has arrived when both axes are within 1. For example, with an offset of 0
            // the label moves straight up: after 21 steps it has covered 31.5 of 32 units, so it
            // is 0.5 away and completes.
            if (movePos.epsilonEquals(getX(), getY(), 1)) {
                complete = true;

                remove();
            } else {
                float x = getX();
                float y = getY();

                x += MathUtils.cos(angle) * 1.5f;
                y += MathUtils.sin(angle) * 1.5f;

                setPosition(x, y);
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

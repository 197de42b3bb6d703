/*
 * Shows a square menu icon of two overlapping attack images that now and then play a short clash
 * animation and open the play dialog when tapped. init must be called before the actor is drawn:
 * it sets the bounds and background, creates both images and the six rotate actions, and picks the
 * first random delay. The tap handler and draw share the isLeftBattle and isRightBattle flags.
 * Each flag is set when its side's sequence starts and cleared by a run action at the end, so a
 * new clash starts only when both sides have finished.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.dialog.WindowDialog;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BattleActor extends Table {

    Image lAttack;
    Image rAttack;

    /**
     * The same six action objects are reused for every clash.
     */
    RotateByAction lAttackStart;
    RotateByAction lAttackSwing;
    RotateByAction lAttackReturn;
    RotateByAction rAttackStart;
    RotateByAction rAttackSwing;
    RotateByAction rAttackReturn;

    /**
     * Seconds that must build up in motionTime before the next automatic clash.
     */
    float randomTime = 5f;
    float motionTime = 0;
    boolean isLeftBattle = false;
    boolean isRightBattle = false;
    ObjectMap<String, WindowDialog> mapDialog;

    public void init(float x, float y, final ObjectMap<String, WindowDialog> mapDialog, final GdxGame gdxGame,
                     final ButtonGroup<ImageButton> menuButtonGroup) {
        this.mapDialog = mapDialog;
        motionTime = 0;

        setBounds(x, y, 120, 120);
        setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("icon_navy_bg"))));
        setTouchable(Touchable.enabled);

        lAttack = new Image(GameUtils.getAtlas("gui").findRegion("Attack_icon1"));
        lAttack.setBounds(25, 25, 70, 70);
        // The left image pivots on its right edge and the right image on its left edge, so both
        // swing about the middle where they overlap.
        lAttack.setOrigin(Align.right);
        rAttack = new Image(GameUtils.getAtlas("gui").findRegion("Attack_icon2"));
        rAttack.setBounds(25, 25, 70, 70);
        rAttack.setOrigin(Align.left);
        addActor(lAttack);
        addActor(rAttack);

        lAttackStart = new RotateByAction();
        lAttackStart.setDuration(0.35f);
        // The left side turns -7, then +14, then -7 degrees over 0.8 s, ending where it began. The
        // right side mirrors this with 7, -14 and 7 over 1.1 s.
        lAttackStart.setAmount(-7);
        lAttackSwing = new RotateByAction();
        lAttackSwing.setDuration(0.25f);
        lAttackSwing.setAmount(14);
        lAttackReturn = new RotateByAction();
        lAttackReturn.setDuration(0.2f);
        lAttackReturn.setAmount(-7);

        rAttackStart = new RotateByAction();
        rAttackStart.setDuration(0.45f);
        rAttackStart.setAmount(7);
        rAttackSwing = new RotateByAction();
        rAttackSwing.setDuration(0.35f);
        rAttackSwing.setAmount(-14);
        rAttackReturn = new RotateByAction();
        rAttackReturn.setDuration(0.3f);
        rAttackReturn.setAmount(7);

        // The first automatic clash comes 1 to 3 seconds after init, and later ones use a longer
        // interval.
        randomTime = MathUtils.random(1f, 3f);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clears the checked state of the selected menu button, if there is one, before
                // the play dialog opens.
                ImageButton ib = menuButtonGroup.getChecked();
                if(ib != null && ib.isChecked()) {
                    ib.setChecked(false);
                }
                // A tap during a running clash skips the animation but still opens the dialog.
                if(isLeftBattle == false && isRightBattle == false) {
                    isLeftBattle = true;
                    isRightBattle = true;
                    lAttack.addAction(Actions.sequence(lAttackStart, lAttackSwing, lAttackReturn, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            isLeftBattle = false;
                        }
                    })));
                    rAttack.addAction(Actions.sequence(rAttackStart, rAttackSwing, rAttackReturn, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            isRightBattle = false;
                        }
                    })));
                }

                try {
                    // Hides every registered dialog currently on a stage. Exceptions are ignored,
                    // so the play dialog still opens.
                    for(WindowDialog dialog : mapDialog.values()) {
                        if(dialog != null && dialog.getStage() != null) {
                            dialog.hide(null);
                        }
                    }
                } catch (Exception e) {}
                GameUtils.showPlayDialog(gdxGame, getStage(), mapDialog, 0);
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Time advances only while draw runs, using the frame delta.
        motionTime += Gdx.graphics.getDeltaTime();
        if(motionTime >= randomTime) {
            // If a clash is still running when the delay expires, motionTime is not reset, so the
            // check repeats each frame until both sides are done.
            if (isLeftBattle != true && isRightBattle != true) {
                isLeftBattle = true;
                isRightBattle = true;
                motionTime = 0;
                // The integer overload returns a whole number of seconds from 8 to 16 inclusive.
                randomTime = MathUtils.random(8, 16);
                lAttack.addAction(Actions.sequence(lAttackStart, lAttackSwing, lAttackReturn, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isLeftBattle = false;
                    }
                })));
                rAttack.addAction(Actions.sequence(rAttackStart, rAttackSwing, rAttackReturn, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        isRightBattle = false;
                    }
                })));
            }
        }
    }
}

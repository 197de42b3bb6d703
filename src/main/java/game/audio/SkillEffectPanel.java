/*
 * Draws a panel sprite with one hero's looping idle frame on top, as a small skill or weapon
 * preview. setSkillSprite() creates a Hero on first use and loads its idle animation, and draw()
 * shows nothing over the panel until it has run. placePanel() moves the sprite and sets the
 * actor's bounds around it.
 */
package game.audio;

import app.core.UiHelper;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import core2.Time;
import game.hero.skill.Hero;

public class SkillEffectPanel extends Actor {
    Sprite panel;
    float animTime = 0.0f;
    public boolean ready = false;
    public Hero hero;

    public SkillEffectPanel() {
        this.panel = new Sprite(UiHelper.getAtlas("gui").I("panel2"));
    }

    public void setSkillSprite(int wpnType, String atlasKey) {
        // The Hero is created on first use, then reused.
        if (this.hero == null) {
            this.hero = new Hero();
        }
        // Reloads only when the atlas key differs from the hero's current name, so repeated calls
        // with the same key keep the loaded animation.
        if (!atlasKey.equals(this.hero.getName())) {
            // Weapon type 9 gets per-atlas offsets: tesla0 and tesla3 shift left and drop 70
            // units, and other keys drop 25.
            if (wpnType == 9) {
                if (atlasKey.equals("tesla0")) {
                    this.hero.loadIdleAnimation(-20.0f, 0.0f, atlasKey);
                    this.hero.setY(-70.0f);
                } else if (atlasKey.equals("tesla3")) {
                    this.hero.loadIdleAnimation(-10.0f, 0.0f, atlasKey);
                    this.hero.setY(-70.0f);
                } else {
                    this.hero.loadIdleAnimation(0.0f, 0.0f, atlasKey);
                    this.hero.setY(-25.0f);
                }
            } else {
                this.hero.loadIdleAnimation(0.0f, 0.0f, atlasKey);
            }
        }
        // Set even when nothing was reloaded, so the panel draws the existing animation.
        this.ready = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        this.panel.draw(batch);
        // The actor's color is set on the batch after the panel is drawn, so it tints the hero
        // frame.
        batch.setColor(getColor());
        // animTime advances only while a hero is shown, so the idle loop resumes where it stopped.
        if (this.ready && this.hero != null && this.ready) {
            this.animTime += Time.DeltaTimer.getDeltaTime();
            // A ranged hero without an idle animation falls back to the first element of
            // attackAnim.
            if (this.hero.ranged) {
                if (this.hero.idleAnim != null) {
                    batch.draw(this.hero.idleAnim.getKeyFrame(this.animTime, true), this.panel.H() + this.hero.getX(), this.panel.I() + this.hero.getY());
                } else {
                    batch.draw(this.hero.attackAnim.e()[0], this.panel.H() + this.hero.getX(), this.panel.I() + this.hero.getY());
                }
            } else if (this.hero.getName().equals("hunter")) {
                // The "hunter" frame is drawn scaled to the hero's width and height; other heroes
                // use the frame's own size.
                batch.draw(this.hero.idleAnim.getKeyFrame(this.animTime, true), this.panel.H() + this.hero.getX(), this.panel.I() + this.hero.getY(), this.hero.getWidth(), this.hero.getHeight());
            } else {
                batch.draw(this.hero.idleAnim.getKeyFrame(this.animTime, true), this.panel.H() + this.hero.getX(), this.panel.I() + this.hero.getY());
            }
        }
    }

    public void placePanel(float x, float y) {
        this.panel.Q(x, y);
        // Bounds start 5 units below and left of (x, y) and span 60x60, giving a margin around the
        // panel.
        setBounds(x - 5.0f, y - 5.0f, 60.0f, 60.0f);
    }
}

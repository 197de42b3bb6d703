/*
 * Represents the castle as a stationary enemy. reset3 loads four castle images and sets up its
 * health, a hitbox fixed on screen, and a screen-fixed health bar with a label. While in state
 * 'I', draw picks an image from the health bar's percentage, and in 'D' it shows the fourth image.
 * Collision goes through overlapsShape, which keeps the hit shape aligned with the fixed hitbox.
 */
package app.monster;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster2.BattleScreen;
import game.audio.Animation;
import game.hero.skill.Hero;
import util.HitBox;
import util.Intersector;
import util.Polygon;
import util2.ObjectList;

public class CastleHealthBar extends Enemy2 {

    public Label healthLabel;
    private TextureRegion barBackground = null;
    BattleScreen assetHelper;

    public CastleHealthBar(BattleScreen assetHelper) {
        this.assetHelper = assetHelper;
    }

    @Override
    public HitBox updateHitBox() {

        // The hitbox never moves, so this only returns it at the position initBounds fixed.
        hitbox.setPosition(hitbox.x, hitbox.y);
        return hitbox;
    }

    @Override
    public boolean isPastLine() {
        // Always false, whatever the castle's position.
        return false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // In any state other than 'I' or 'D', nothing is drawn.
        switch (state) {
            case 'I': // Idle/Attack
                // The timer only counts while UiHelper.isPause is false.
                if (!UiHelper.isPause) {
                    timer += delta;
                }

                // Health 0.67 and above uses image 0, 0.34 up to 0.67 uses image 1, and below 0.34
                // uses image 2. For example, a value of 50 on the 0 to 100 bar gives 0.5 and image
                // 1.
                if (healthBar.getPercent() >= 0.67f) {
                    // primaryAnim serves only as an array of still images; its frame duration
                    // plays no part here.
                    TextureRegion player = primaryAnim.getKeyFrames()[0];

                    batch.draw(player, getX(), this.getY(), getWidth(), getHeight());

                } else if (healthBar.getPercent() >= 0.34f) {
                    TextureRegion player = primaryAnim.getKeyFrames()[1];

                    batch.draw(player, getX(), this.getY(), getWidth(), getHeight());

                } else {
                    TextureRegion player = primaryAnim.getKeyFrames()[2];

                    batch.draw(player, getX(), this.getY(), getWidth(), getHeight());
                }
                break;
            case 'D': // Death
                TextureRegion player = primaryAnim.getKeyFrames()[3];

                batch.draw(player, getX(), this.getY(), getWidth(), getHeight());
                break;
        }

    }

    @Override
    public boolean overlapsShape(Polygon bulletShape) {
        // The shape is moved onto the hitbox before testing, so the overlap is always checked at
        // the fixed castle position.
        hitShape.setPosition(hitbox.getX(), hitbox.getY()); // Sync with hitbox
        updateHitBox();
        return Intersector.overlaps(hitShape, bulletShape);
    }

    @Override
    public void initBounds() {
        // Initialize hitShape
        hitShape = new Polygon(new float[]{
            0, 0,  // Bottom-left
            80, 0,  // Bottom-right
            80, 160,  // Top-right
            0, 160   // Top-left
        });

        // These are screen-fixed coordinates: the 80 by 160 hit area sits at 1020,230 regardless
        // of the actor bounds set in reset3.
        hitbox = new HitBox(1020f, 230f, 80f, 160f);
        hitbox.setPosition(hitbox.x, hitbox.y);

        hitShape.setPosition(hitbox.getX(), hitbox.getY());
    }

    @Override
    public void positionHealthBar() {
        // Health bar keeps its fixed position
    }

    @Override
    public void drawHealthBar(Batch batch, float parentAlpha) {
        // The background is drawn 3 units left of and 3.8 below the bar and is 306 wide, 6 more
        // than the 300-unit bar, so it frames it on both sides. The bar and then the label are
        // drawn on top of it.
        batch.draw(barBackground, healthBar.getX() - 3f, healthBar.getY() - 3.8f, 306f, 43f);

        healthBar.draw(batch, parentAlpha);

        healthLabel.draw(batch, parentAlpha);

    }

    @Override
    public void drawPoisonEffect(Batch batch, float parentAlpha) {
        // No poison effect drawn
    }

    public void reset3(float monsterSpawnX, float monsterSpawnY, long parentHash, int attackPower,
                       int spawnValue, int goldDrop, char grade, ObjectList<Enemy2> enemies, ObjectList<Hero> temp) {

        setName("castleMonster");
        this.targets = enemies;
        this.enemies = temp;
        // Current and maximum health both start from the same value.
        this.healthValue = parentHash;
        this.maxHealthValue = parentHash;
        this.basePower = attackPower;
        this.attackPower = this.basePower;
        this.spawnValue = spawnValue;
        this.grade = grade;
        // The castle cannot be slowed.
        this.immuneToSlow = true;

        TextureRegion[] frames = new TextureRegion[4];
        TextureAtlas textureAtlas = AssetLoader.assets.get("image/bg/mg.atlas", TextureAtlas.class);

        for (int i = 0; i < frames.length; i++) {
            // Atlas regions mg1 to mg4 fill frames 0 to 3, the order draw relies on for its health
            // stages.
            frames[i] = textureAtlas.findRegion("mg" + (i + 1));

            if (i == 0) {
                // Bounds are set only on the first pass, at a fixed size of 550 by 590.
                setBounds(monsterSpawnX, monsterSpawnY, 550f, 590f);
            }
        }

        primaryAnim = new Animation<>(0.1f, frames);

        initBounds();

        // The bar, its style, the background and the label are built only on the first reset3;
        // later calls reuse them as they are.
        if (healthBar == null) {
            Color barColor = new Color(0.75f, 0.1f, 0.1f, 1f);

            healthBarStyle = new ProgressBar.ProgressBarStyle();
            // The filled part is a solid 300 by 35 block matching the bar size set below. The knob
            // has zero width, so no marker shows.
            healthBarStyle.knobBefore = UiHelper.createSolidDrawable((int) (300), (int) (35), barColor);
            healthBarStyle.knob = UiHelper.createSolidDrawable(0, (int) (35), barColor);

            healthBar = new ProgressBar(0, 100f, 1f, false, healthBarStyle);

            // The bar sits 50 units below the top of the design height at a fixed screen spot,
            // which is why positionHealthBar does nothing.
            healthBar.setBounds(900f, AssetLoader.designHeight - 50, 300, 35f);
            healthBar.setValue(100f);

            barBackground = new TextureRegion(AssetLoader.assets.get(AssetLoader.progressBarPath, Texture.class));

            healthLabel = new Label("CASTLE HP", UiHelper.getSubLabelStyle());
            healthLabel.setBounds(healthBar.getX(), healthBar.getY(), 300, 35f);
            healthLabel.setAlignment(Align.center);
        }

        updateHitBox();

    }
}

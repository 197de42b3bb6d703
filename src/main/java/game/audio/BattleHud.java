/*
 * Draws the score and damage HUD for a timed stage and plays the skill effects that the stage
 * triggers. start() loads per-stage values from a DataNode and must run before the first draw(),
 * because draw() and setSkillType() read stageData. Each unpaused frame, draw() measures damage as
 * the score gained since start(), counts the timer down, and ends the stage in one of two ways.
 * Reaching limitDamage fires the stage's skill1Type, and running out of time fires skill2Type.
 * setSkillType() and drawEffect() share one effect state (position, target, angle, speed, timers),
 * so only one effect plays at a time.
 */
package game.audio;

import J0.I_2;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import app.monster.Enemy2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import core2.Time;
import game.hero.skill.Hero;
import util.MathUtil;
import util.Vec2;
import util2.DataNode;
import util2.ObjectList;

import java.util.Locale;

public class BattleHud extends Actor {
    Table buffBar;
    Image buffIcon;
    Label buffLabel;
    TextureRegion timerIcon;
    private Label resultLabel;
    private Label limitLabel;
    private Label slashLabel;
    private Label damageLabel;
    private Label scoreLabel;
    private Label titleLabel;
    private Label timerText;
    private Table barTable;
    TextureRegion blankRegion;
    private ObjectList skillSprites;
    private ObjectList<Enemy2> rewardItems;
    Image skillIcon;
    private Animation<TextureRegion> fastAnim;
    private Animation<TextureRegion> explosionAnim;
    private boolean warningShown;
    private Color warningColor;
    private float timeLimit;
    private float elapsed;
    private boolean timeUp;
    /**
     * Running sum of every 'A' bonus this instance has applied, shown while the skill icon is
     * held; start() does not reset it.
     */
    int attackBonusTotal;
    /**
     * Selects which effect drawEffect() animates: 'F' or 'A'.
     */
    private char skillType;
    private int attackBonus;
    private int skill2Value;
    /**
     * Seconds since the current effect began; setSkillType() zeroes it. The 'F' projectile uses it
     * as a growing step multiplier, and the 'A' buff uses it as a 1.5 s hold before moving.
     */
    private float stateTime;
    private float animTime;
    /**
     * Seconds into the explosion animation; it only advances once the projectile has reached its
     * explosion point.
     */
    private float effectTime;
    private boolean effectActive;
    private boolean skill2Triggered;
    private boolean explosionStarted;
    /**
     * For 'F', multiplied by stateTime to give a per-frame step; for 'A', a fixed per-frame step.
     */
    private float effectSpeed;
    private float effectAngle;
    /**
     * Current effect position, moved toward effectTarget along effectAngle by drawEffect().
     */
    private Vec2 effectPos;
    private Vec2 effectTarget;
    /**
     * Set when damage reaches limitDamage or the timer runs out; after that, the timer stops and
     * resultLabel replaces the damage row.
     */
    private boolean limitReached;
    private boolean buffActive;
    private float fontScale;
    /**
     * Damage goal read from stageData in start().
     */
    private long limitDamage;
    /**
     * Score gained since start(), computed as UiHelper.lastSyncTime minus startTime.
     */
    private long damage;
    private DataNode stageData;
    /**
     * Pulse direction for resultLabel's font scale; only start() sets it back to true, so the
     * pulse plays once per stage.
     */
    private boolean scaleUp;
    private Table buffMsgTable;
    private Table skillTable;
    /**
     * Score snapshot taken in start(), so damage counts up from zero for each stage.
     */
    private long startTime;

    public BattleHud(ObjectList skillSprites, ObjectList<Enemy2> rewardItems) {
        this.warningShown = false;
        this.warningColor = null;
        this.timeLimit = 30.0f;
        this.elapsed = 0.0f;
        this.timeUp = false;
        this.skillType = 'F';
        this.attackBonus = 10;
        this.skill2Value = 10;
        this.stateTime = 0.0f;
        this.animTime = 0.0f;
        this.effectTime = 0.0f;
        this.effectActive = false;
        this.skill2Triggered = false;
        this.explosionStarted = false;
        this.effectSpeed = 10.0f;
        this.effectAngle = 0.0f;
        this.effectPos = new Vec2();
        this.effectTarget = new Vec2();
        this.limitReached = false;
        this.buffActive = false;
        this.fontScale = 0.0f;
        this.limitDamage = 0L;
        this.damage = 0L;
        this.startTime = 0L;
        this.scaleUp = false;
        this.attackBonusTotal = 0;
        // Centers the 400-wide HUD bar horizontally, 122 units below the top of the design area.
        setPosition((AssetLoader.designWidth / 2) - 200, AssetLoader.designHeight - 122);
        this.skillSprites = skillSprites;
        this.rewardItems = rewardItems;
        Label label = new Label("Total Score : ", UiHelper.getValueLabelStyle());
        this.titleLabel = label;
        label.setColor(Color.WHITE);
        // libGDX Align values: 1 is center, 8 is left and 16 is right.
        this.titleLabel.setAlignment(1);
        this.titleLabel.setWidth(120.0f);
        Label label2 = new Label("0", UiHelper.getValueLabelStyle());
        this.scoreLabel = label2;
        label2.setColor(Color.CYAN);
        this.scoreLabel.setAlignment(8);
        this.scoreLabel.setWidth(280.0f);
        Table table = new Table();
        this.barTable = table;
        table.setBackground(new TextureRegionDrawable(UiHelper.getAtlas("gui").I("progressBar4")));
        this.barTable.setPosition(getX(), getY());
        this.barTable.setBounds(getX(), getY(), 400.0f, 45.0f);
        this.damageLabel = new Label("", UiHelper.getSubLabelStyle());
        this.damageLabel.setAlignment(16);
        this.damageLabel.setWidth(195.0f);
        this.damageLabel.setHeight(45.0f);
        this.barTable.add(this.damageLabel).width(195.0f);
        Label label3 = new Label(" / ", UiHelper.getSubLabelStyle());
        this.slashLabel = label3;
        label3.setAlignment(1);
        this.slashLabel.setColor(UiHelper.createGrayColor());
        this.slashLabel.setWidth(10.0f);
        this.slashLabel.setHeight(45.0f);
        this.barTable.add(this.slashLabel);
        Label label4 = new Label("", UiHelper.getSubLabelStyle());
        this.limitLabel = label4;
        label4.setColor(Color.RED);
        this.limitLabel.setAlignment(8);
        this.limitLabel.setWidth(195.0f);
        this.limitLabel.setHeight(45.0f);
        this.barTable.add(this.limitLabel).width(195.0f);
        this.resultLabel = new Label("", UiHelper.getSubLabelStyle());
        this.resultLabel.setWidth(400.0f);
        this.resultLabel.setAlignment(1);
        this.resultLabel.setHeight(45.0f);
        this.resultLabel.setVisible(false);
        this.resultLabel.setColor(Color.CHARTREUSE);
        // Added with addActor rather than add, so it sits outside the table's cell layout and
        // covers the damage / limit row when it is shown.
        this.barTable.addActor(this.resultLabel);
        r0.j_2 pixmap = new r0.j_2(1, 1, r0.j_2.c_2.RGBA8888);
        pixmap.setColor(0.35f, 0.1f, 0.1f, 0.45f);
        pixmap.v(0, 0);
        this.blankRegion = new TextureRegion(new r0.l_2(pixmap));
        pixmap.dispose();
        this.blankRegion.r(90);
        this.blankRegion.q(32);
        this.timerIcon = UiHelper.getAtlas("icon").I("timer");
        Label label5 = new Label("", UiHelper.getValueLabelStyle());
        this.timerText = label5;
        label5.setAlignment(1);
        this.timerText.setWidth(80.0f);
        this.warningColor = new Color(0.82f, 0.0f, 0.0f, 1.0f);
        this.titleLabel.setPosition(getX(), getY() + 40.0f);
        this.scoreLabel.setPosition(getX() + 120.0f, getY() + 40.0f);
        this.timerText.setPosition((AssetLoader.designWidth / 2) - 27, getY() - 15.0f);
        this.timerText.setColor(Color.WHITE);
        this.damageLabel.setPosition(getX(), getY());
        TextureRegion[] skillFrames2 = new TextureRegion[8];
        TextureAtlas ta = AssetLoader.assets.get("image/effect/infinite_skill.atlas", TextureAtlas.class);
        for (int i = 0; i < 8; i++) {
            skillFrames2[i] = ta.O("ef_20", i);
        }
        // 8 looping frames at 0.045 s each, so one cycle of the projectile lasts 0.36 s.
        this.fastAnim = new Animation<>(0.045f, skillFrames2);
        TextureRegion[] explosionFrames = new TextureRegion[16];
        TextureAtlas ta2 = AssetLoader.assets.get("image/effect/infinite_skill_explosion.atlas", TextureAtlas.class);
        for (int i2 = 0; i2 < 16; i2++) {
            explosionFrames[i2] = ta2.O("ef_22", i2);
        }
        // 16 frames at 0.045 s each, so the explosion plays once over 0.72 s.
        this.explosionAnim = new Animation<>(0.045f, explosionFrames);
    }

    /**
     * Resets per-stage state and reads warningTimeLimit, limitDamage and skill2Data; it must run
     * before draw(), which reads stageData and limitDamage.
     */
    public void start(DataNode stageData) {
        this.stageData = stageData;
        this.warningShown = false;
        this.elapsed = 0.0f;
        this.skill2Triggered = false;
        this.explosionStarted = false;
        this.limitReached = false;
        this.buffActive = false;
        this.scaleUp = true;
        // Because damage is lastSyncTime minus this value, it starts at zero; e.g. a score of
        // 5,000 at start and 7,500 later gives a damage of 2,500.
        this.startTime = UiHelper.lastSyncTime;
        this.timerText.setColor(Color.WHITE);
        this.timeLimit = stageData.getFloat("warningTimeLimit");
        this.limitDamage = stageData.getLong("limitDamage");
        this.damageLabel.setColor(Color.WHITE);
        Integer.parseInt(stageData.name);
        // Korean locale with "%,d" groups thousands with commas, e.g. 1234567 becomes "1,234,567".
        this.limitLabel.setText(String.format(Locale.KOREA, "%,d", Long.valueOf(this.limitDamage)));
        this.damageLabel.setVisible(true);
        this.slashLabel.setVisible(true);
        this.limitLabel.setVisible(true);
        this.resultLabel.setVisible(false);
        this.resultLabel.setText("");
        // Later passed to UiHelper.playSound when the 'F' explosion starts.
        this.skill2Value = stageData.getInt("skill2Data");
        this.timeUp = false;
    }

    public void setBuffTables(Table skillTable, Table buffMsgTable) {
        this.skillTable = skillTable;
        this.buffMsgTable = buffMsgTable;
    }

    /**
     * Lets the caller overwrite the elapsed time that draw() otherwise advances each frame.
     */
    public void setElapsed(float elapsed) {
        this.elapsed = elapsed;
    }

    // 'F' launches a projectile across the screen, 'A' shows an attack buff that flies to the buff bar
    public void setSkillType(char skillType) {
        // Each call replaces the shared effect state, so a second call while an effect is still
        // playing restarts it with the new type.
        this.skillType = skillType;
        this.stateTime = 0.0f;
        if (skillType == 'F') {
            Vec2 vec2 = this.effectPos;
            float f = AssetLoader.designWidth;
            float f2 = AssetLoader.designHeight;
            // The projectile starts at the top-right corner of the design area.
            vec2.set(f, f2);
            Vec2 vec22 = this.effectTarget;
            vec22.set(187.0f, AssetLoader.designHeight / 2 - 100);
            this.effectSpeed = 25.0f;
            Vec2 vec23 = this.effectTarget;
            float f5 = vec23.y;
            Vec2 vec24 = this.effectPos;
            // Heading from start to target; e.g. on a 1280x720 area it points from (1280, 720)
            // toward (187, 260).
            this.effectAngle = MathUtil.atan2(f5 - vec24.y, vec23.x - vec24.x);
            this.effectTime = 0.0f;
            this.effectActive = true;
            MessageBanner messageBanner = I_2.e(MessageBanner.class);
            String f6 = UiHelper.getBundle().get("label.t011");
            float f7 = 2.0f;
            messageBanner.showMessageColored(f6, "", f7, Color.RED);
            UiHelper.mainGroup.addActor(messageBanner);
            UiHelper.sceneActors.add(messageBanner);
            SoundManager.getInstance().playSoundNow("launch6");
            return;
        }
        if (skillType == 'A') {
            // The bonus is added to the running total, so two 'A' triggers of 10 give
            // attackBonusTotal 20.
            int bonus = this.stageData.getInt("skill1Data");
            this.attackBonus = bonus;
            this.attackBonusTotal += bonus;
            String f11 = UiHelper.getBundle().get("label.attack");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(f11);
            sb2.append(" +");
            sb2.append(this.attackBonus);
            sb2.append("%");
            String text = sb2.toString();
            // The buff bar, label and icons are built on the first 'A' trigger only and reused by
            // later ones.
            if (this.buffBar == null) {
                Table table = new Table();
                this.buffBar = table;
                table.setBackground(new TextureRegionDrawable(UiHelper.getAtlas("gui").I("progress-bar2")));
                this.buffBar.center();
                this.buffBar.setBounds((AssetLoader.designWidth / 2) - 125, AssetLoader.designHeight - 170, 250.0f, 45.0f);
                Label label = new Label("", UiHelper.getCaptionLabelStyle());
                this.buffLabel = label;
                label.setAlignment(1);
                this.buffLabel.setBounds((AssetLoader.designWidth / 2) - 80, AssetLoader.designHeight - 170, 170.0f, 45.0f);
                this.skillIcon = new Image(UiHelper.getAtlas("icon").I("buff_power"));
                this.skillIcon.setName("img_skillA");
                // shows the accumulated attack bonus while the buff icon is held
                this.skillIcon.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        if (BattleHud.this.buffMsgTable != null) {
                            Label msgLabel = (Label) BattleHud.this.buffMsgTable.findActor("label_buffMsg");
                            String f12 = UiHelper.getBundle().get("label.attack");
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append(f12);
                            sb3.append("+");
                            sb3.append(BattleHud.this.attackBonusTotal);
                            sb3.append("%");
                            msgLabel.setText(sb3.toString());
                            BattleHud.this.buffMsgTable.setVisible(true);
                        }
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        if (BattleHud.this.buffMsgTable != null) {
                            BattleHud.this.buffMsgTable.setVisible(false);
                        }
                    }
                });
                this.buffIcon = new Image(UiHelper.getAtlas("icon").I("buff_power"));
                this.buffIcon.setName("img_" + skillType);
            } else if (!this.buffIcon.getName().equals("img_" + skillType)) {
                this.buffIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("icon").I("buff_power")));
            }
            this.buffIcon.setTouchable(Touchable.disabled);
            this.buffIcon.setVisible(true);
            Image buffImage = this.buffIcon;
            StringBuilder sb3 = new StringBuilder();
            sb3.append("img_");
            sb3.append(skillType);
            buffImage.setName(sb3.toString());
            this.buffLabel.setText(text);
            Color color = this.buffBar.getColor();
            color.a = 1.0f;
            this.buffBar.setColor(color.r, color.g, color.b, 1.0f);
            if (this.skillSprites != null) {
                // Every element of skillSprites is cast to Hero, so the list may hold only Hero
                // instances.
                for (int i12 = 0; i12 < this.skillSprites.size; i12++) {
                    ((Hero) this.skillSprites.get(i12)).setAttackBuff(true, skillType, this.attackBonus);
                }
            }
            Vec2 vec210 = this.effectPos;
            // The buff icon starts just left of the buff bar and flies toward (270, top - 110) at
            // 4.5 units per frame.
            vec210.set((AssetLoader.designWidth / 2) - 105, AssetLoader.designHeight - 165);
            Vec2 vec211 = this.effectTarget;
            vec211.set(270.0f, AssetLoader.designHeight - 110);
            this.effectSpeed = 4.5f;
            Image buffImage2 = this.buffIcon;
            Vec2 vec212 = this.effectPos;
            buffImage2.setPosition(vec212.x, vec212.y);
            Vec2 vec213 = this.effectTarget;
            float f14 = vec213.y;
            Vec2 vec214 = this.effectPos;
            this.effectAngle = MathUtil.atan2(f14 - vec214.y, vec213.x - vec214.x);
            this.effectActive = true;
        }
    }

    /**
     * Called from draw() while effectActive is true; clearing effectActive here ends the effect.
     */
    public void drawEffect(Batch batch, float delta) {
        if (this.effectActive) {
            char c = this.skillType;
            if (c == 'F') {
                // The explosion starts once x falls to 137, which is 50 units past the target x of
                // 187, so the projectile overshoots its target before exploding.
                if (this.effectPos.x <= 137.0f) {
                    float floatValue = Time.DeltaTimer.getDeltaTime();
                    this.effectTime += floatValue;
                    // explosionStarted is cleared only by start(), so the sound, shake and
                    // playSound call fire once per stage, even if 'F' runs twice.
                    if (!this.explosionStarted) {
                        this.explosionStarted = true;
                        SoundManager.getInstance().playSoundNow("explosion3");
                        ScreenShake.getInstance().startShake(7.0f, 270.0f, false);
                        UiHelper.playSound(this.skill2Value);
                    }
                    // The explosion is drawn until its animation finishes, then the effect ends;
                    // this branch does not check isPause.
                    if (!this.explosionAnim.isAnimationFinished(this.effectTime)) {
                        TextureRegion explosionRegion = this.explosionAnim.getKeyFrame(this.effectTime);
                        Vec2 vec2 = this.effectPos;
                        batch.draw(explosionRegion, vec2.x - 20.0f, vec2.y - 10.0f);
                        return;
                    }
                    this.effectActive = false;
                    return;
                }
                // Projectile frames loop, keyed to stateTime.
                TextureRegion region = this.fastAnim.getKeyFrame(this.stateTime, true);
                Vec2 vec22 = this.effectPos;
                batch.draw(region, vec22.x, vec22.y);
                // Movement and timers advance only while isPause is false; otherwise the
                // frame is drawn without moving.
                if (UiHelper.isPause) {
                    return;
                }
                float floatValue2 = Time.DeltaTimer.getDeltaTime();
                this.stateTime += floatValue2;
                // The step is effectSpeed times the total stateTime, so the projectile
                // accelerates; e.g. at stateTime 0.5 s each frame moves 12.5 units.
                float baseX = vec22.x + (MathUtil.cos(this.effectAngle) * (this.effectSpeed * this.stateTime));
                float baseY = vec22.y + (MathUtil.sin(this.effectAngle) * (this.effectSpeed * this.stateTime));
                this.effectPos.set(baseX, baseY);
                return;
            }
            if (c == 'A') {
                this.buffBar.draw(batch, delta);
                this.buffIcon.draw(batch, delta);
                this.buffLabel.draw(batch, delta);
                if (UiHelper.isPause) {
                    return;
                }
                float floatValue4 = Time.DeltaTimer.getDeltaTime();
                this.stateTime += floatValue4;
                Color color = this.buffBar.getColor();
                // The bar fades by 0.005 alpha per unpaused frame, from 1 to 0 in 200 frames.
                color.a = (float) (color.a - 0.005d);
                this.buffBar.setColor(color.r, color.g, color.b, color.a);
                // The icon holds still for the first 1.5 s, then moves a fixed 4.5 units per
                // frame.
                if (this.stateTime >= 1.5f) {
                    // Arrival uses a tolerance of 5 units, since fixed steps need not land exactly
                    // on the target.
                    if (this.effectTarget.epsilonEquals(this.effectPos, 5.0f)) {
                        this.effectActive = false;
                        if (this.skillTable != null) {
                            this.buffIcon.setVisible(false);
                            // Docks the skill icon in skillTable after checking for an actor named
                            // "buff_skillA".
                            if (this.skillTable.findActor("buff_skillA") == null) {
                                this.skillTable.add(this.skillIcon).width(40.0f).height(40.0f).padLeft(3.0f);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    this.buffIcon.setPosition(this.effectPos.x, this.effectPos.y);
                    Vec2 vec24 = this.effectPos;
                    float baseX3 = vec24.x + (MathUtil.cos(this.effectAngle) * this.effectSpeed);
                    float baseY3 = vec24.y + (MathUtil.sin(this.effectAngle) * this.effectSpeed);
                    this.effectPos.set(baseX3, baseY3);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // HUD bar, title and score are drawn every frame; the counters and timer update only when
        // the game is neither paused nor in debug mode.
        super.draw(batch, parentAlpha);
        this.barTable.draw(batch, parentAlpha);
        this.titleLabel.draw(batch, parentAlpha);
        this.scoreLabel.draw(batch, parentAlpha);
        if (!UiHelper.isPause && !UiHelper.debugMode) {
            // Recomputed every frame from the live score, so damage tracks the score rather than
            // accumulating per frame.
            this.damage = UiHelper.lastSyncTime - this.startTime;
            // limitReached makes this fire only once; on success it swaps in the result label,
            // starts the font pulse at scale 1.0 and triggers skill1Type.
            if (this.damage >= this.limitDamage && !this.limitReached) {
                this.damageLabel.setColor(Color.GOLDENROD);
                this.limitReached = true;
                this.damageLabel.setVisible(false);
                this.slashLabel.setVisible(false);
                this.limitLabel.setVisible(false);
                this.resultLabel.setVisible(true);
                this.resultLabel.setColor(Color.CHARTREUSE);
                this.buffActive = true;
                this.fontScale = 1.0f;
                // Uses the success skill; running out of time uses skill2Type further below.
                setSkillType(this.stageData.getChar("skill1Type"));
            }
            // Font pulse: the scale grows by delta until it reaches 1.25, then shrinks until it
            // drops to 1.0; at 60 fps, about 15 frames each way.
            if (this.buffActive) {
                if (this.scaleUp) {
                    this.fontScale += Time.DeltaTimer.getDeltaTime();
                    if (this.fontScale >= 1.25f) {
                        this.scaleUp = false;
                    }
                } else {
                    // The check comes before the decrement, so the final scale can end one frame's
                    // delta below 1.0.
                    if (this.fontScale <= 1.0f) {
                        this.buffActive = false;
                    }
                    float f = this.fontScale;
                    float floatValue = Time.DeltaTimer.getDeltaTime();
                    this.fontScale = f - floatValue;
                }
                this.resultLabel.setFontScale(this.fontScale);
            }
            // The timer only runs while the stage is undecided; once the limit is reached, it
            // stops and is no longer drawn, so skill2 cannot fire after a success.
            if (!this.timeUp && !this.limitReached) {
                float warningTime = this.timeLimit - this.elapsed;
                if (warningTime <= 0.0f) {
                    this.timerText.setText("0.0");
                    this.timeUp = true;
                    this.limitReached = true;
                    this.damageLabel.setVisible(false);
                    this.limitLabel.setVisible(false);
                    this.slashLabel.setVisible(false);
                    this.resultLabel.setVisible(true);
                    this.resultLabel.setColor(Color.WHITE);
                } else {
                    // Shown to one decimal place: 12.34 s gives round(123.4) = 123, then 123 /
                    // 10.0 = 12.3.
                    this.timerText.setText("" + MathUtil.round(10.0f * warningTime) / 10.0);
                }
                boolean timeLow = warningTime <= 5.0f;
                // Turns the timer text red once, when 5 s or less remain.
                if (!this.warningShown & timeLow) {
                    this.warningShown = true;
                    this.timerText.setColor(this.warningColor);
                }
                // elapsed advances after the check, so the time-up test uses last frame's value.
                float floatValue2 = Time.DeltaTimer.getDeltaTime();
                this.elapsed += floatValue2;
                batch.draw(this.timerIcon, (AssetLoader.designWidth / 2) - 35, getY() - 30.0f);
                this.timerText.draw(batch, parentAlpha);
            }
            float floatValue3 = Time.DeltaTimer.getDeltaTime();
            this.animTime += floatValue3;
            boolean isTimeUp = this.timeUp;
            // skill2Triggered makes the time-out skill fire only once.
            if (isTimeUp && !this.skill2Triggered) {
                this.skill2Triggered = true;
                setSkillType(this.stageData.getChar("skill2Type"));
            }
            Label label = this.scoreLabel;
            Locale locale = Locale.KOREA;
            // The score label shows the absolute score, while the damage or result label shows the
            // gain since start().
            label.setText(String.format(locale, "%,d", Long.valueOf(UiHelper.lastSyncTime)));
            if (this.limitReached) {
                this.resultLabel.setText(String.format(locale, "%,d", Long.valueOf(this.damage)));
            } else {
                this.damageLabel.setText(String.format(locale, "%,d", Long.valueOf(this.damage)));
            }
        }
        // Runs even while paused, so the effect frame stays drawn; drawEffect() itself skips
        // movement when paused.
        if (this.effectActive) {
            drawEffect(batch, parentAlpha);
        }
    }
}

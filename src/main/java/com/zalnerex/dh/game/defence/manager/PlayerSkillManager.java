/*
 * Builds a row of skill buttons, one for each hero whose heroType is 'H' or 'M', and keeps their
 * enabled state and cooldown labels in step with the castle mana bar every frame. init sorts the
 * heroes by position and gives each button one of three input paths: drag a translucent rune onto
 * the field, tap to fire at once, or press and drag to aim an arrow rune from the hero. Each path
 * spends skillMp from the bar on press and sets the shared isTouchSkill flag. On release it
 * disables the button, shows the cooldown label and calls masterSkillReady with a target point.
 * draw then counts the cooldown down and re-enables buttons when it ends and mana suffices; init
 * must run before draw, since draw reads playerArray and castleMpBar.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.bar.CastleMpBar;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Comparator;
import java.util.HashMap;

public class PlayerSkillManager extends Table {

    /**
     * pos2 holds the latest pointer position in stage coordinates from the aiming path and becomes
     * the skill target on release; pos3 is scratch space for the aim vector.
     */
    Vector2 pos2 = new Vector2(), pos3 = new Vector2();
    Array<HeroActor> playerArray;
    Array<MonsterActor> monsterArray;
    CastleMpBar castleMpBar;
    /**
     * One flag shared by every button: set only when a press or drag start actually spends mana,
     * and cleared on release, so release code runs only after a successful press.
     */
    public boolean isTouchSkill = false;
    /**
     * Kept so draw can remove the rune of any drag still in progress when a new wave starts.
     */
    Array<DragAndDrop> dragAndDropArray = new Array<DragAndDrop>();

    /**
     * Hidden 80x80 icon per hero name, added as a child of this table and handed out through
     * getTouchSkillImg.
     */
    public HashMap<String, Image> touchSkillImg = new HashMap<>();

    /**
     * Takes the mana bar from GameUtils, so that bar must be set before this is called; each call
     * adds another set of cells and listeners to this table.
     */
    public void init(float x, float y, Array<HeroActor> playerArray, Array<MonsterActor> monsterArray) {
        this.playerArray = playerArray;
        this.monsterArray = monsterArray;
        castleMpBar = GameUtils.castleMpBar;

        setBounds(x, y, 550f, 75f);
        setTouchable(Touchable.enabled);
        center();

        isTouchSkill = false;

        // Sorts the caller's array in place, so buttons run left to right by ascending position;
        // for positions 3 and 1 the comparator gives 2, putting 1 first.
        this.playerArray.sort(new Comparator<HeroActor>() {
            @Override
            public int compare(HeroActor o1, HeroActor o2) {
                return o1.position - o2.position;
            }
        });

        for (int i = 0; i < this.playerArray.size; i++) {
            HeroActor heroActor = this.playerArray.get(i);
            String name = heroActor.getName();

            // Heroes of any other type get no button, so draw finds no button for them and leaves
            // them alone.
            if (heroActor.heroType == 'H' || heroActor.heroType == 'M') {
                ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();

                // The cooldown label is a child of the button, named label_<name> so the listeners
                // and draw can look it up, and it stays hidden until a skill is used.
                Label label = new Label("", GameUtils.getLabelStyleNum1());
                label.setAlignment(Align.center);
                label.setTouchable(Touchable.disabled);
                label.setName("label_" + name);
                label.setPosition(0.0f, 25.0f);
                label.setWidth(70.0f);

                ImageButton btn = new ImageButton(btnStyle);
                btn.setName("btn_" + name);

                btn.addActor(label);
                label.setVisible(false);

                // Icon region is "<name>Skill" for 'H' heroes and "panel_<name>" for 'M' heroes;
                // the same region also feeds the touchSkill image below.
                String skillName = name + "Skill";
                if (heroActor.heroType == 'M') {
                    skillName = "panel_" + name;
                }

                TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(skillName)));
                btnStyle.up = drawable;
                // The disabled style is a gray tint of the same icon, so a button looks grayed out
                // while on cooldown or short of mana.
                btnStyle.disabled = drawable.tint(Color.GRAY);

                // Drag path: these heroes aim by dropping a 240x240 rune drawn at 60% alpha.
                if (name.startsWith("magicScroll") || name.equals("wizard") || name.equals("viking") || name.equals("fireMage") || name.equals("iceMage")
                        || name.equals("buffMage") || name.equals("hunter")) {
                    Image rune2 = new Image(Assets.manager.get("image/objects/rune2.png", Texture.class));
                    rune2.setWidth(240f);
                    rune2.setHeight(240f);

                    Color color = rune2.getColor();
                    rune2.setColor(color.r, color.g, color.b, 0.6f);

                    DragAndDrop dragAndDrop = new DragAndDrop();
                    dragAndDrop.setDragActorPosition(80f, -40f);
                    dragAndDrop.addSource(new DragAndDrop.Source(btn) {
                        @Override
                        public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
                            // Returning null cancels the drag before any mana is spent. The bar is
                            // truncated to int, so 29.9 against a cost of 30 compares 29 < 30 and
                            // blocks.
                            if (((ImageButton) event.getTarget()).isDisabled() || heroActor.isIceSkill || (int) castleMpBar.getValue() < heroActor.skillMp || GameUtils.isPause) {
                                return null;
                            }

                            // The hero is put into state 'I' with isMasterSkill set before the
                            // cost is taken from the bar.
                            isTouchSkill = true;
                            heroActor.isMasterSkill = true;
                            heroActor.stateActor = 'I';
                            castleMpBar.skillLaunch(heroActor.skillMp);

                            DragAndDrop.Payload payload = new DragAndDrop.Payload();
                            payload.setDragActor(rune2);

                            return payload;
                        }

                        @Override
                        public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
                            // The guard makes the release logic run only for a drag that passed
                            // dragStart; the rune's last position becomes the skill target.
                            if (isTouchSkill) {
                                isTouchSkill = false;
                                ((ImageButton) event.getTarget()).setDisabled(true);

                                Label label = findActor("label_" + name);
                                if (label != null) {
                                    label.setVisible(true);
                                    label.setText("" + heroActor.masterSkillCooldownTime);
                                }

                                heroActor.masterSkillReady(payload.getDragActor().getX(), payload.getDragActor().getY());
                            }
                        }
                    });
                    dragAndDropArray.add(dragAndDrop);

                } else if (heroActor.attackType == 'A') {
                    btn.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            ImageButton btn = (ImageButton) event.getTarget();
                            if (btn.isDisabled() || heroActor.isIceSkill) {
                                return false;
                            }

                            // When mana is short or the game is paused, touchDown still returns
                            // true so touchUp arrives, but isTouchSkill stays false and touchUp
                            // does nothing.
                            if ((int) castleMpBar.getValue() >= heroActor.skillMp && !GameUtils.isPause) {
                                isTouchSkill = true;
                                btn.setDisabled(true);
                                castleMpBar.skillLaunch(heroActor.skillMp);
                            }

                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            ImageButton btn = (ImageButton) event.getTarget();
                            if (!GameUtils.isPause && isTouchSkill) {
                                isTouchSkill = false;
                                btn.setDisabled(true);

                                Label label = btn.findActor("label_" + name);
                                if (label != null) {
                                    label.setVisible(true);
                                    label.setText("" + heroActor.masterSkillCooldownTime);
                                }

                                // Tap skills pass (0, 0) as their target, and of these only "bow"
                                // is launched here right away.
                                heroActor.masterSkillReady(0.0f, 0.0f);

                                if (name.equals("bow")) {
                                    heroActor.masterSkillLaunch();
                                }
                            }
                        }
                    });

                } else if (name.equals("archer") || name.equals("ninja") || name.equals("darkMage") || name.equals("gladiator") || name.equals("swordsman")
                        || name.equals("axeKnight")) {
                    // Aim path: the arrow rune is drawn at 30% alpha with its origin at its left
                    // middle, so it turns around the end that sits at the hero.
                    final Image arrowRune = new Image(Assets.manager.get("image/objects/rune_arrow.png", Texture.class));
                    arrowRune.setColor(arrowRune.getColor().r, arrowRune.getColor().g, arrowRune.getColor().b, 0.3f);
                    arrowRune.setOrigin(Align.left);

                    btn.addListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Unlike the tap path, a running cooldown (isMasterSkillReady) also
                            // blocks the press; returning false means the ClickListener never sees
                            // it.
                            if (((ImageButton) event.getTarget()).isDisabled() || heroActor.isMasterSkillReady || heroActor.isIceSkill) {
                                return false;
                            }

                            if ((int) castleMpBar.getValue() >= heroActor.skillMp && !GameUtils.isPause) {
                                isTouchSkill = true;
                                castleMpBar.skillLaunch(heroActor.skillMp);

                                arrowRune.setRotation(0.0f);

                                // Per-hero offsets put the rune's pivot just inside the hero's
                                // right edge, at a height that differs by hero.
                                if (name.equals("archer") || name.equals("ninja")) {
                                    arrowRune.setPosition(heroActor.getX() + heroActor.getWidth() - 12.0f, heroActor.getY() + 15.0f);
                                } else if (name.equals("darkMage")) {
                                    arrowRune.setPosition(heroActor.getX() + heroActor.getWidth() - 12.0f, heroActor.getY() + 5.0f);
                                } else if (name.equals("gladiator") || name.equals("swordsman")) {
                                    arrowRune.setPosition(heroActor.getX() + heroActor.getWidth() - 18f, heroActor.getY() + 10f);
                                } else if (name.equals("axeKnight")) {
                                    arrowRune.setPosition(heroActor.getX() + heroActor.getWidth() - 20f, heroActor.getY() + 15f);
                                }

                                // Added to the stage rather than this table, so the rune is placed
                                // in stage coordinates over the battlefield.
                                getStage().addActor(arrowRune);

                                heroActor.isMasterSkill = true;
                                heroActor.stateActor = 'I';
                            }

                            // Calling super keeps ClickListener's press tracking, which its
                            // touchUp and touchDragged rely on.
                            return super.touchDown(event, x, y, pointer, button);
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            super.touchUp(event, x, y, pointer, button);

                            if (GameUtils.isPause || heroActor.isMasterSkillReady || !isTouchSkill) {
                                return;
                            }

                            isTouchSkill = false;
                            arrowRune.remove();

                            // pos2 holds the last aimed point. A press released without any drag
                            // reuses the previous aim, or (0, 0) on first use.
                            if (heroActor.isMasterSkill) {
                                ImageButton btn = (ImageButton) event.getTarget();
                                btn.setDisabled(true);

                                Label label = findActor("label_" + name);
                                if (label != null) {
                                    label.setVisible(true);
                                    label.setText("" + heroActor.masterSkillCooldownTime);
                                }

                                heroActor.masterSkillReady(pos2.x, pos2.y);
                            }
                        }

                        @Override
                        public void touchDragged(InputEvent event, float x, float y, int pointer) {
                            super.touchDragged(event, x, y, pointer);

                            // Any rune still on stage is removed while no aimed skill is active.
                            if (!isTouchSkill) {
                                arrowRune.remove();
                            }

                            if (GameUtils.isPause || heroActor.isMasterSkillReady || !isTouchSkill) {
                                return;
                            }

                            // Gdx.input reports screen pixels with y pointing down;
                            // screenToStageCoordinates converts pos2 in place into stage units.
                            pos2.set(Gdx.input.getX(), Gdx.input.getY());
                            getStage().screenToStageCoordinates(pos2);

                            float arrowPosX = arrowRune.getX() + arrowRune.getOriginX();
                            float arrowPosY = arrowRune.getY() + arrowRune.getOriginY();

                            heroActor.targetRotation(pos2.x, pos2.y);

                            // Vector from the arrow's pivot to the pointer; pos3 holds it so pos2
                            // keeps the pointer position.
                            pos3.set(pos2.x - arrowPosX, pos2.y - arrowPosY);
                            // angle() gives 0 to 360 degrees counterclockwise from +x; subtracting
                            // 360 names the same direction, e.g. 90 becomes -270 and still points
                            // up.
                            float angle = pos3.angle() - 360.0f;
                            arrowRune.setRotation(angle);
                        }
                    });
                }

                // Each button takes 75 plus 4 padding, 79 units of the 550-wide row.
                this.add(btn).padRight(4.0f).width(75f).height(75f);

                Image touchSkill = new Image(GameUtils.getAtlas("icon").findRegion(skillName));
                touchSkill.setWidth(80f);
                touchSkill.setHeight(80f);
                touchSkill.setTouchable(Touchable.disabled);
                touchSkill.setVisible(false);

                // Keyed by hero name, so a second hero with the same name replaces the first
                // entry.
                touchSkillImg.put(name, touchSkill);

                // addActor places the image outside the cell layout; it stays invisible and
                // ignores touches until other code shows it.
                this.addActor(touchSkill);
            }
        }
    }

    /**
     * Returns false only when the first hero with this name is in cooldown; an unknown name or an
     * idle hero gives true.
     */
    public boolean isHeroSkillUse(String heroName) {
        for (int i = 0; i < playerArray.size; i++) {
            HeroActor heroActor = playerArray.get(i);
            if (heroActor.getName().equals(heroName)) {
                if (heroActor.isMasterSkillReady) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Gives null for heroes that got no button, or before init.
     */
    public Image getTouchSkillImg(String heroName) {
        return touchSkillImg.get(heroName);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawing happens first, so the button and label changes below show from the next frame.
        super.draw(batch, parentAlpha);

        if (GameUtils.isPause) {
            return;
        }

        if (GameUtils.isNextWave) {
            for (int i = 0; i < dragAndDropArray.size; i++) {
                DragAndDrop dragAndDrop = dragAndDropArray.get(i);
                if (dragAndDrop.isDragging()) {
                    dragAndDrop.getDragActor().remove();
                }
            }
        }

        for (int i = 0; i < playerArray.size; i++) {
            HeroActor heroActor = playerArray.get(i);

            ImageButton btn = findActor("btn_" + heroActor.getName());
            // Dead heroes keep a disabled button and skip the cooldown and mana checks.
            if (heroActor.hp <= 0) {
                if (btn != null && !btn.isDisabled()) {
                    btn.setDisabled(true);
                }
                continue;
            }

            if (heroActor.isMasterSkillReady) {
                if (btn != null) {
                    // Example: cooldown 10 and elapsed 3.46 give 6.54, shown as round(65.4) / 10 =
                    // 6.5.
                    float remain = heroActor.masterSkillCooldownTime - heroActor.masterSkillTime;

                    Label label = btn.findActor("label_" + heroActor.getName());
                    // At zero the cooldown flag clears, but the button is re-enabled only if mana
                    // suffices; otherwise the idle branch re-enables it once the bar refills.
                    if (remain <= 0.0f) {
                        heroActor.isMasterSkillReady = false;
                        if ((int) castleMpBar.getValue() >= heroActor.skillMp) {
                            btn.setDisabled(false);
                        }
                        if (label != null) {
                            label.setVisible(false);
                        }
                    } else if (label != null) {
                        label.setText("" + MathUtils.round(remain * 10) / 10d);
                    }
                }

            } else {
                if (btn != null) {
                    Label label = btn.findActor("label_" + heroActor.getName());
                    if (label != null) {
                        label.setVisible(false);
                    }

                    // Outside cooldown the button follows mana each frame, with the bar truncated
                    // to int before it is compared with skillMp.
                    if ((int) castleMpBar.getValue() >= heroActor.skillMp) {
                        if (btn.isDisabled()) {
                            btn.setDisabled(false);
                        }
                    } else if (!btn.isDisabled()) {
                        btn.setDisabled(true);
                    }
                }
            }
        }
    }
}

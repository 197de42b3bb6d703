/*
 * Builds a horizontal bar of skill buttons, one for each hero card of type 'H' or 'M', and wires
 * each button so that a touch or drag spends the hero's coin cost and starts its skill. Input
 * takes one of three forms, chosen by name or input type: a DragAndDrop that drops a rune image
 * where the skill lands; a plain press and release; or an aiming drag that rotates an arrow from
 * the hero toward the pointer. All buttons share one dragging flag, which is set by a paid start
 * and cleared by the matching release. Each frame, draw() counts down cooldown labels, clears
 * skillActive once the time runs out and enables or disables buttons from ammo and affordability.
 * populate() must run before draw(), isReady() or getIcon(), because they read the lists it
 * stores.
 */
package game.audio;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Payload;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Source;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Target;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.UiHelper;
import app.monster.Enemy2;
import core2.Time;
import game.economy.CoinCounter;
import game.hero.skill.Hero;
import render.TextureAsset;
import util.MathUtil;
import util.Vec2;
import util2.ObjectList;

import java.util.Comparator;
import java.util.HashMap;

public class SkillBar extends Table {
    /**
     * Scratch vector for aiming drags. touchDragged fills it with the pointer's stage position,
     * then overwrites it with the offset from the arrow's pivot to the pointer, and touchUp passes
     * whatever was last left in it to startSkill.
     */
    Vec2 dragPosition = new Vec2();
    Vec2 tempPosition = new Vec2();
    /**
     * Shared by every button, so a second button cannot finish a start begun on another; it is set
     * only after coins are spent and the game is not paused.
     */
    public boolean dragging = false;
    ObjectList<Hero> skills;
    ObjectList<Enemy2> candidates;
    CoinCounter coins;
    /**
     * Holds only the rune-drag buttons' DragAndDrop objects; draw's debug loop looks at nothing
     * else.
     */
    ObjectList<DragAndDrop> dragAndDrops = new ObjectList<>();
    /**
     * One hidden 80x80 icon per built button, keyed by hero name; a second hero with the same name
     * replaces the earlier entry.
     */
    public HashMap<String, Image> iconsByName = new HashMap<>();

    /**
     * Sorts skillList in place, which also reorders the caller's list. It appends buttons, icons
     * and DragAndDrops without clearing earlier ones, so calling it twice doubles them.
     */
    public void populate(float x, float y, ObjectList<Hero> skillList, ObjectList<Enemy2> items) {
        skills = skillList;
        candidates = items;
        // The coin counter is read from UiHelper.musicController; all cost checks and spends below
        // go through it.
        coins = UiHelper.musicController;

        // Fixed 550x75 bounds; each button cell below takes 75 plus 4 padding, so about seven
        // buttons fill the width.
        setBounds(x, y, 550, 75);
        setTouchable(Touchable.enabled); // 드래그 구현을 위해 터치 활성화 해줌
        center();

        dragging = false;

        // 슬롯 인덱스 순서대로 정렬
        skills.sort(new Comparator<Hero>() {
            @Override
            public int compare(Hero o1, Hero o2) {
                // Ascending slotIndex, e.g. slots 2, 0, 1 become 0, 1, 2, which is the
                // left-to-right order of the buttons.
                return o1.slotIndex - o2.slotIndex;
            }
        });

        for (int i = 0; i < skills.size; i++) {
            Hero item = skills.get(i);
            final String skillName = item.getName();
            final Hero hero = item;

            // Cards of other types get no button but stay in skills, so draw() and isReady() still
            // visit them; findActor then returns null, and the null checks there skip them.
            if (item.cardType == 'H' || item.cardType == 'M') {

                ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();

                // The cooldown label is a hidden child of the button, named label_<name> so the
                // listeners and draw() can find it.
                Label label = new Label("", UiHelper.getSubLabelStyle());
                label.setAlignment(Align.center);
                label.setTouchable(Touchable.disabled);
                label.setName("label_" + skillName);
                label.setPosition(0, 25);
                label.setWidth(70);

                ImageButton skillImageButton = new ImageButton(imageButtonStyle);
                skillImageButton.setName("btn_" + skillName);
                skillImageButton.addActor(label);
                label.setVisible(false);

                // Atlas key: "wizard" as type 'H' looks up wizardSkill, while a type 'M' card
                // named "wizard" would look up panel_wizard.
                String iconKey = skillName + "Skill";
                if (item.cardType == 'M') {
                    iconKey = "panel_" + skillName;
                }

                TextureRegion textureRegion = new TextureRegion(UiHelper.getAtlas("icon").findRegion(iconKey));
                TextureRegionDrawable drawable = new TextureRegionDrawable(textureRegion);
                imageButtonStyle.up = drawable;
                // The disabled look is the same region tinted gray, so no separate disabled art is
                // needed.
                imageButtonStyle.disabled = drawable.tint(Color.GRAY);

                // These heroes use a DragAndDrop whose drop point becomes the skill's target.
                if (skillName.startsWith("magicScroll")||skillName.equals("wizard") || skillName.equals("viking") ||
                        skillName.equals("fireMage") || skillName.equals("iceMage") || skillName.equals("buffMage")||skillName.equals("hunter")) {

                    Image dragActor = new Image(AssetLoader.assets.get("image/objects/rune2.png", TextureAsset.class));
                    dragActor.setWidth(240);
                    dragActor.setHeight(240);
                    dragActor.setColor(dragActor.getColor().r, dragActor.getColor().g, dragActor.getColor().b, .6f);

                    DragAndDrop dragAndDrop = new DragAndDrop();
                    // Offsets the rune image 80 right and 40 down from the pointer while dragging,
                    // so the drop point is this offset spot, not the fingertip.
                    dragAndDrop.setDragActorPosition(80, -40);
                    dragAndDrop.addSource(new Source(skillImageButton) {
                        @Override
                        public Payload dragStart(InputEvent event, float x, float y, int pointer) {
                            ImageButton currentButton = (ImageButton) event.getTarget();
                            if (currentButton.isDisabled() || hero.shooting) return null;
                            if ((int) coins.getValue() < hero.cost) return null;

                            if (!UiHelper.isPause) {
                                dragging = true;
                                hero.sustainedAttack = true;
                                hero.state = 'I';
                                coins.spend(hero.cost);

                                Payload payload = new Payload();
                                payload.setDragActor(dragActor);
                                return payload;
                            }

                            return null;
                        }

                        @Override
                        public void dragStop(InputEvent event, float x, float y, int pointer, Payload payload, Target target) {
                            // Guards against a stop without a matching paid start, such as a start
                            // made while the game was paused.
                            if (!dragging) return;
                            dragging = false;
                            ImageButton currentButton = (ImageButton) event.getTarget();
                            currentButton.setDisabled(true);

                            Label label = (Label) findActor("label_" + skillName);
                            if (label != null) {
                                label.setVisible(true);
                                label.setText("" + hero.cooldown);
                            }

                            // The skill fires wherever the rune image was released, its lower-left
                            // corner in stage space, whatever the drop target.
                            hero.startSkill(payload.getDragActor().getX(), payload.getDragActor().getY());
                        }
                    });

                    dragAndDrops.add(dragAndDrop);
                } else {
                    // Press-and-release skills with no aiming.
                    if (item.inputType == 'A') {
                        skillImageButton.addListener(new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                ImageButton currentButton = (ImageButton) event.getTarget();
                                // Returning false here means this listener gets no touchUp for the
                                // touch. A press without enough coins returns true instead, which
                                // consumes it, and since dragging stays false that touchUp does
                                // nothing.
                                if (currentButton.isDisabled() || hero.shooting) return false;
                                if ((int) coins.getValue() < hero.cost) return true;

                                if (!UiHelper.isPause) {
                                    dragging = true;
                                    currentButton.setDisabled(true);

                                    coins.spend(hero.cost);
                                }

                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                // A release during pause returns before dragging is cleared, so
                                // the flag stays set until a later release.
                                if (UiHelper.isPause) return;
                                if (!dragging) return;
                                dragging = false;
                                ImageButton currentButton = (ImageButton) event.getTarget();
                                currentButton.setDisabled(true);

                                Label label = (Label) currentButton.findActor("label_" + skillName);
                                if (label != null) {
                                    label.setVisible(true);
                                    label.setText("" + hero.cooldown);
                                }

                                // No target point is given for this kind of skill.
                                hero.startSkill(0, 0);

                                // For "bow", the sustained attack is stopped right after the skill
                                // starts.
                                if (skillName.equals("bow")) {
                                    hero.stopSustainedAttack();
                                }
                            }
                        });
                    } else if (skillName.equals("archer") || skillName.equals("ninja") || skillName.equals("darkMage") ||
                            skillName.equals("gladiator") || skillName.equals("swordsman") || skillName.equals("axeKnight")) {
                        final Image dragActor = new Image(AssetLoader.assets.get("image/objects/rune_arrow.png", TextureAsset.class));
                        dragActor.setColor(dragActor.getColor().r, dragActor.getColor().g, dragActor.getColor().b, .3f);
                        // The pivot is the arrow's left edge, so rotation swings it around the end
                        // placed at the hero.
                        dragActor.setOrigin(Align.left);

                        skillImageButton.addListener(new ClickListener() {
                            // when "skillImage" clicked
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                ImageButton currentButton = (ImageButton) event.getTarget();
                                // Unlike the other two kinds, this one also refuses a press while
                                // hero.skillActive is set.
                                if (currentButton.isDisabled() || hero.skillActive || hero.shooting) return false;

                                // Too few coins: the press is still handed to ClickListener, but
                                // dragging stays false, so drag and release do nothing.
                                if ((int) coins.getValue() < hero.cost) return super.touchDown(event, x, y, pointer, button);

                                if (!UiHelper.isPause) {
                                    dragging = true;
                                    coins.spend(hero.cost);

                                    dragActor.setRotation(0);
                                    if (skillName.equals("archer") || skillName.equals("ninja")) {
                                        // The arrow's start point is at the hero's right edge,
                                        // moved in and up by an amount that depends on the hero,
                                        // e.g. archer at right edge minus 12 and 15 above the
                                        // hero's y.
                                        dragActor.setPosition(hero.getX() + hero.getWidth() - 12, hero.getY() + 15);
                                    } else if (skillName.equals("darkMage")) {
                                        dragActor.setPosition(hero.getX() + hero.getWidth() - 12, hero.getY() + 5);
                                    } else if (skillName.equals("gladiator") || skillName.equals("swordsman")) {
                                        dragActor.setPosition(hero.getX() + hero.getWidth() - 18, hero.getY() + 10);
                                    } else if (skillName.equals("axeKnight")) {
                                        dragActor.setPosition(hero.getX() + hero.getWidth() - 20, hero.getY() + 15);
                                    }
                                    // The arrow goes on the stage, not in this table, so its
                                    // position is in the hero's coordinate space.
                                    getStage().addActor(dragActor);
                                    hero.sustainedAttack = true;
                                    hero.state = 'I';
                                }

                                // Delegating keeps ClickListener's pressed state and its return
                                // value, which lets this listener go on getting touchDragged and
                                // touchUp.
                                return super.touchDown(event, x, y, pointer, button);
                            }

                            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                                super.touchDragged(event, x, y, pointer);

                                // Removes a leftover arrow when no paid drag is in progress.
                                if (!dragging) dragActor.remove();
                                if (UiHelper.isPause) return;
                                if (hero.skillActive) return;
                                if (!dragging) return;

                                // The pointer is read from Time.input rather than from the event's
                                // local x, y, then converted from screen to stage coordinates.
                                dragPosition.set(Time.input.getX(), Time.input.getY());
                                getStage().screenToStageCoordinates(dragPosition);
                                // 중점을 잡기
                                float targetX = dragActor.getX() + dragActor.getOriginX();
                                float targetY = dragActor.getY() + dragActor.getOriginY();
                                // The hero is given the pointer's stage position before the vector
                                // is reused for the offset on the next line.
                                hero.setDestination(dragPosition.x, dragPosition.y);
                                dragPosition.set(dragPosition.x - targetX, dragPosition.y - targetY);
                                // The rotation follows the direction of the pivot-to-pointer
                                // offset; for example, an offset of (100, 0) points the arrow
                                // straight right.
                                float angle = dragPosition.angle() - 360;
                                dragActor.setRotation(angle);
                            }

                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                super.touchUp(event, x, y, pointer, button);
                                if (UiHelper.isPause) return;
                                if (hero.skillActive) return;
                                if (!dragging) return;
                                dragging = false;
                                dragActor.remove();

                                // If sustainedAttack was cleared during the drag, no skill fires
                                // and the button stays enabled, though the coins were spent in
                                // touchDown.
                                if (!hero.sustainedAttack) return;

                                ImageButton currentButton = (ImageButton) event.getTarget();
                                currentButton.setDisabled(true);

                                Label label = (Label) findActor("label_" + skillName);
                                if (label != null) {
                                    label.setVisible(true);
                                    label.setText("" + hero.cooldown);
                                }

                                // Receives the pivot-to-pointer offset left by the last
                                // touchDragged, or the hero's position if there was no drag after
                                // the press.
                                hero.startSkill(dragPosition.x, dragPosition.y);
                            }
                        });
                    }
                }


                this.add(skillImageButton).padRight(4).width(75).height(75);

                // A separate hidden icon added to the table as a free actor outside its layout;
                // other code reaches it through getIcon().
                final Image icon = new Image(UiHelper.getAtlas("icon").findRegion(iconKey));
                icon.setWidth(80);
                icon.setHeight(80);
                icon.setTouchable(Touchable.disabled);
                icon.setVisible(false);
                iconsByName.put(this.skills.get(i).getName(), icon);
                addActor(icon);
            }
        }
    }

    /**
     * Returns !skillActive for the first hero whose name matches, and true for a name not found in
     * skills.
     */
    public boolean isReady(String name) {
        for (int i = 0; i < skills.size; i++) {
            Hero c = skills.get(i);
            if (c.getName().equals(name)) {
                return !c.skillActive;
            }
        }

        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The state changes below come after drawing, so they show on the next frame.
        super.draw(batch, parentAlpha);

        // While isPause is set, button states and cooldown labels are not updated.
        if (UiHelper.isPause) return;

        // In debug mode the rune image of any DragAndDrop drag in progress is taken off the stage,
        // so it is not drawn.
        if (UiHelper.debugMode) {
            for (int i = 0; i < dragAndDrops.size; i++) {
                DragAndDrop dragDrop = dragAndDrops.get(i);
                if (dragDrop.isDragging()) {
                    dragDrop.getDragActor().remove();
                }
            }
        }


        for (int i = 0; i < skills.size; i++) {
            Hero hero = skills.get(i);
            ImageButton skillImage = findActor("btn_" + hero.getName());
            // With no ammo the button is forced disabled and the cooldown step is skipped, so
            // skillActive is not cleared while ammo is zero or less.
            if (hero.ammo <= 0 && skillImage != null) {
                if (!skillImage.isDisabled()) {
                    skillImage.setDisabled(true);
                }
                continue;
            }
            if (hero.skillActive) {
                if (skillImage != null) {
                    // Remaining time is cooldown minus skillTime. For example, 5 minus 3.26 is
                    // 1.74; MathUtil.round(17.4) divided by 10.0 shows a single decimal place.
                    float currentLabelTime = hero.cooldown - hero.skillTime;
                    Label label = skillImage.findActor("label_" + hero.getName());

                    if (currentLabelTime <= 0) {
                        // Cooldowns end only here, so while the bar is not drawn or the game is
                        // paused, skillActive stays set.
                        hero.skillActive = false;
                        // When the cooldown ends, the button is re-enabled only if the coins cover
                        // its cost; otherwise the next frame's idle branch keeps it disabled until
                        // they do.
                        if ((int) coins.getValue() >= hero.cost) {
                            skillImage.setDisabled(false);
                        }
                        if (label != null) label.setVisible(false);
                    } else {
                        if (label != null) label.setText("" + MathUtil.round(currentLabelTime * 10) / 10.0);
                    }
                }
            } else {
                if (skillImage != null) {
                    Label label = skillImage.findActor("label_" + hero.getName());
                    if (label != null) label.setVisible(false);

                    // For an idle skill, the button's enabled state follows affordability every
                    // frame, again using the truncated coin value.
                    if ((int) coins.getValue() >= hero.cost) {
                        if (skillImage.isDisabled()) {
                            skillImage.setDisabled(false);
                        }
                    } else {
                        if (!skillImage.isDisabled()) {
                            skillImage.setDisabled(true);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns null for a name that got no button.
     */
    public Image getIcon(String name) {
        return iconsByName.get(name);
    }
}

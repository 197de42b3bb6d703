/*
 * Plays a box-opening reveal for a summoned item or hero inside a modal window. Each of the two
 * init overloads first resets the animation state through the no-argument init. It then loads the
 * grade panel, portrait, name, power, option texts and box sprites, and plays a sound. draw drives
 * the sequence frame by frame: the closed box wobbles, then gives way to the open box and a
 * turning glow while the info table slides up. Once the table passes its stop height, the
 * remaining text appears and isSuccess lets a click close the window.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class ItemSummonDialog extends WindowDialog {

    /**
     * box1 is the closed box that wobbles and box2 the open box shown in its place; both drawables
     * are swapped per summon type, and box1's actor name records which pair is loaded.
     */
    Image lightEffect, box1=null, box2 = null;
    Table itemInfoTbl;
    Label
            itemName,
            itemPower,
            option1Data,
            option2Data,
            option3Data;

    /**
     * boxEffectTime accumulates frame delta for the wobble phase; lightRotation and boxRotation
     * are angles in degrees that change by a fixed step on each draw call, so their speed follows
     * the frame rate.
     */
    float boxEffectTime = 0, lightRotation = 0, boxRotation = 0;
    /**
     * isRight is the wobble direction; isSound keeps the arrival sound to one play per summon;
     * isSuccess turns true when the reveal has finished and gates the click listener.
     */
    boolean isRight = false;
    public boolean isSuccess = false;
    /**
     * Reused Color that the item init sets by grade; a grade other than N, M, R, U or L leaves
     * whatever value it held before.
     */
    Color gradeColor = new Color();
    boolean isSound = false;

    Image itemPanel;
    Image itemImg;

    public ItemSummonDialog (String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        setModal(true);
        setMovable(false);
        setResizable(false);

        // Actor names on box1, itemPanel and itemImg serve as cache keys: init compares them with
        // the wanted sprite and builds a new drawable only on a mismatch. The empty names on
        // itemPanel and itemImg force a load on first use.
        box1 = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1_close"));
        box1.setName("boxItem1_close");
        box1.setPosition(175,100);
        box1.setOrigin(Align.bottom);

        box2 = new Image(GameUtils.getAtlas("icon").findRegion("boxItem1_open"));
        box2.setPosition(175,100);
        box2.setVisible(false);

        lightEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
        lightEffect.setBounds(100, -40, 450, 450);
        lightEffect.setOrigin(Align.center);
        lightEffect.setVisible(false);
        // Added before the boxes and the info table, so the glow is drawn beneath them; actors
        // added later draw on top.
        this.getContentTable().addActor(lightEffect);
        this.getContentTable().addActor(box1);
        this.getContentTable().addActor(box2);

        // Children are placed with absolute bounds through addActor rather than table cells, so
        // the whole group moves by changing only the table's Y.
        itemInfoTbl = new Table();
        itemPanel = new Image();
        itemPanel.setName("");
        itemPanel.setBounds(100, 245, 100, 100);
        itemInfoTbl.addActor(itemPanel);

        itemImg = new Image();
        itemImg.setName("");
        itemImg.setBounds(110, 255, 80, 80);
        itemInfoTbl.addActor(itemImg);

        itemName = new Label("", GameUtils.getLabelStyleDefaultTextKo3());
        itemName.setBounds(100, 355, 100, 20);
        itemName.setAlignment(Align.center);
        itemInfoTbl.addActor(itemName);

        itemPower = new Label("", GameUtils.getLabelStyleNum3());
        itemPower.setBounds(100, 210, 100, 20);
        itemPower.setAlignment(Align.center);
        // Power and options stay hidden until the slide-up finishes in draw.
        itemPower.setVisible(false);
        itemInfoTbl.addActor(itemPower);

        option1Data = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        option2Data = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        option3Data = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
        option1Data.setBounds(100, 180, 100, 20);
        option2Data.setBounds(100, 155, 100, 20);
        option3Data.setBounds(100, 130, 100, 20);
        option1Data.setVisible(false);
        option2Data.setVisible(false);
        option3Data.setVisible(false);

        option1Data.setAlignment(Align.center);
        option2Data.setAlignment(Align.center);
        option3Data.setAlignment(Align.center);

        itemInfoTbl.addActor(option1Data);
        itemInfoTbl.addActor(option2Data);
        itemInfoTbl.addActor(option3Data);

        itemInfoTbl.setVisible(false);
        // Starts at Y -50; draw raises it past 200 before revealing the rest.
        itemInfoTbl.setBounds(150,-50, 300, 500);
        this.getContentTable().addActor(itemInfoTbl);

        // Clicks anywhere on the window are ignored until draw sets isSuccess, so the reveal
        // cannot be cut short.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isSuccess) {
                    hide(null);
                }
            }
        });
    }

    @Override
    public void init() {
        // Resets per-summon state so one dialog instance can be reused for every summon; both init
        // overloads call this first.
        boxEffectTime = 0;
        lightRotation = 0;
        // Restoring 8 makes each slide-up start with the same speed and acceleration.
        moveSpeed = 8;
        isSuccess = false;
        isRight = false;
        isSound = false;

        box1.setVisible(true);
        box2.setVisible(false);

        itemInfoTbl.setVisible(false);
        itemInfoTbl.setY(-50);
        itemPower.setVisible(false);

        option1Data.setVisible(false);
        option2Data.setVisible(false);
        option3Data.setVisible(false);
        lightEffect.setVisible(false);
        // Clearing the texts leaves option slots that the next item lacks blank instead of showing
        // old values.
        option1Data.setText("");
        option2Data.setText("");
        option3Data.setText("");
    }

    /**
     * 장비 뽑기 초기 설정
     * @param jsonValue 장비 정보
     * @param minForce 파워
     * @param option 옵션 종류
     * @param optionVal 옵션 값
     */
    public void init(JsonValue jsonValue, int minForce, String[] option, String[] optionVal) {
        init();
        String itemNm = jsonValue.name;
        char grade = jsonValue.getChar("itemGrade");

        // The grade letter is stored as the panel's name, so the grade drawable is rebuilt only
        // when the grade changes.
        if (!String.valueOf(grade).equals(itemPanel.getName())) {
            itemPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("item" + grade)));
        }
        itemPanel.setName(String.valueOf(grade));

        if (!itemNm.equals(itemImg.getName())) {
            itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion(itemNm)));
        }
        itemImg.setName(itemNm);

        // Grade tint for the name: N white, M a custom blue, R violet, U goldenrod, L coral.
        if (grade == 'N') {
            gradeColor.set(Color.WHITE);
        } else if (grade == 'M') {
            gradeColor.set(0.2f, 0.35f, 1, 1);
        } else if (grade == 'R') {
            gradeColor.set(Color.VIOLET);
        } else if (grade == 'U') {
            gradeColor.set(Color.GOLDENROD);
        } else if (grade == 'L') {
            gradeColor.set(Color.CORAL);
        }
        itemName.setText(GameUtils.getLocaleStr("item." + itemNm));
        itemName.setColor(gradeColor);

        itemPower.setText(String.format(Locale.KOREA, "%,d", minForce));

        // option and optionVal need at least three entries each. An empty code leaves its label
        // blank, and a null option array leaves all three blank. Each code picks the localized
        // pattern "item.option" + code and fills it with the matching value.
        if (option != null){
            if (option[0].length() > 0) {
                option1Data.setText(GameUtils.getLocale().format("item.option" + option[0], optionVal[0]));
            }
            if (option[1].length() > 0) {
                option2Data.setText(GameUtils.getLocale().format("item.option" + option[1], optionVal[1]));
            }
            if (option[2].length() > 0) {
                option3Data.setText(GameUtils.getLocale().format("item.option" + option[2], optionVal[2]));
            }
        }

        // itemType 'A' uses the second box pair and any other type the first; the name check skips
        // rebuilding drawables that are already loaded.
        if (jsonValue.getChar("itemType") == 'A') {
            if (!(box1.getName().equals("boxItem2_close"))) {
                box1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem2_close")));
                box2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem2_open")));
                box1.setName("boxItem2_close");
            }
        } else {
            if (!(box1.getName().equals("boxItem1_close"))) {
                box1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem1_close")));
                box2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem1_open")));
                box1.setName("boxItem1_close");
            }
        }
        SoundManager.getInstance().playSound("snare");

    }

    /**
     * 영웅 뽑기 초기 설정
     * @param jsonValue 영웅 정보
     * @param minForce 파워
     * @param objTypeNm 상자 종류
     */
    public void init(JsonValue jsonValue, int minForce, String objTypeNm) {
        init();
        String grade = jsonValue.getString("gradeType");
        String itemNm = jsonValue.name;

        itemName.setText(GameUtils.getLocaleStr("hero." + itemNm));
        // Hero names are always white, whereas item names are tinted by grade.
        itemName.setColor(Color.WHITE);

        itemPower.setText(String.format(Locale.KOREA, "%,d", minForce));

        if (!grade.equals(itemPanel.getName())) {
            itemPanel.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanel_" + grade)));
        }
        itemPanel.setName(grade);

        if (!itemNm.equals(itemImg.getName())) {
            itemImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_" + itemNm)));
        }
        itemImg.setName(itemNm);

        // When gradeType read as a char is 'A', objTypeNm "boxHero2" gets the boxItem3 pair and
        // any other box gets boxHero1; all other grades get boxHero2.
        if (jsonValue.getChar("gradeType") == 'A') {
            if (objTypeNm.equals("boxHero2")) {
                if (!(box1.getName().equals("boxItem3_close"))) {
                    box1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem3_close")));
                    box2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxItem3_open")));
                    box1.setName("boxItem3_close");
                }
            } else {
                if (!(box1.getName().equals("boxhero1_close"))) {
                    box1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxHero1_close")));
                    box2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxHero1_open")));
                    box1.setName("boxhero1_close");
                }
            }
        } else {
            if (!(box1.getName().equals("boxhero2_close"))) {
                box1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxHero2_close")));
                box2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("boxHero2_open")));
                box1.setName("boxhero2_close");
            }
        }
        SoundManager.getInstance().playSound("snare");

    }

    /**
     * Slide speed of the info table in pixels per frame; it grows by 0.5 on each frame of the
     * slide.
     */
    float moveSpeed = 8;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The window is drawn before the animation state advances, so changes made here show from
        // the next frame.
        super.draw(batch, parentAlpha);

        // For about 0.7 s of summed frame time, the closed box rocks 1 degree per frame between -3
        // and 3: from 0 it climbs to 3, flips, falls to -3, and so on.
        if (boxEffectTime <= 0.7f) {
            boxEffectTime += Gdx.graphics.getDeltaTime();
            if (isRight) {
                boxRotation -= 1f;

                if (boxRotation <= -3f) isRight = false;
            } else {
                boxRotation += 1f;

                if (boxRotation >= 3f) isRight = true;
            }
            box1.setRotation(boxRotation);
        } else {
            // After the wobble, every frame reapplies the open-box state and turns the glow 0.5
            // degrees clockwise.
            box1.setVisible(false);
            box2.setVisible(true);
            itemInfoTbl.setVisible(true);
            lightEffect.setVisible(true);
            lightRotation -= 0.5f;
            lightEffect.setRotation(lightRotation);

            // Speed rises before each move, so Y after n frames is -50 + 8n + 0.25n(n+1). Frame 19
            // gives 197, still at or below 200; frame 20 gives 215, and the next frame takes the
            // reveal branch.
            if (itemInfoTbl.getY() <= 200) {
                moveSpeed += 0.5f;
                itemInfoTbl.setY(itemInfoTbl.getY() + moveSpeed);
            } else {
                // Reveal branch: it runs on every later frame, but only the sound is guarded, so
                // it plays once while the flag and visibility are simply reapplied.
                if (!isSound) {
                    isSound = true;
                    SoundManager.getInstance().playSound("click3");
                }
                isSuccess = true;
                itemPower.setVisible(true);
                option1Data.setVisible(true);
                option2Data.setVisible(true);
                option3Data.setVisible(true);
            }
        }
    }
}

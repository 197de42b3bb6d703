/*
 * A libGDX progress bar that shows a hero's progress inside the current level tier and drives the
 * level-up cost display and button beside it. init must run before heroInit or updateHeroLevelUp,
 * because both use the labels, image, button and gold and stone icons it stores. heroInit sets up
 * the cost display from one level-table row. updateHeroLevelUp reads the stored level, checks the
 * stone or gold balance, passes the cost to DataManager, and writes the next level back before
 * advancing the bar, labels, attack value and quest counter. While the bar is below its maximum
 * the next cost is shown in gold, and once it is full the cost is shown in stone.
 */
package com.zalnerex.dh.game.defence.manager.bar;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

/**
 * description  : 영웅 레밸업 클래스
 */
public class StatusBar extends ProgressBar {

    /**
     * Background region drawn behind the bar. It is loaded once in the constructor from the "gui"
     * atlas.
     */
    private TextureRegion bg;

    /**
     * Cost icons swapped into levelUpImg depending on which currency the next level costs. Both
     * stay null until init runs.
     */
    private TextureRegionDrawable goldImg;
    private TextureRegionDrawable stoneImg;

    /**
     * Widgets handed over in init. This bar only changes their text, icon, position and enabled
     * state.
     */
    private Label barTxt;
    private Label levelTxt;
    private Label attackTxt;
    private Label levelUpTxt;
    private Label levelUpGoldTxt;
    private Image levelUpImg;
    private ImageButton levelUpBtn;

    public StatusBar(float min, float max, float stepSize, boolean vertical, ProgressBarStyle style) {
        super(min, max, stepSize, vertical, style);
        bg = new TextureRegion(GameUtils.getAtlas("gui").findRegion("statusBar_bg"));
    }

    public void init(Label barTxt
                   , Label levelTxt
                   , Label attackTxt
                   , Label levelUpTxt
                   , Label levelUpGoldTxt
                   , Image levelUpImg
                   , ImageButton levelUpBtn) {
        this.barTxt = barTxt;
        this.levelTxt = levelTxt;
        this.attackTxt = attackTxt;
        this.levelUpTxt = levelUpTxt;
        this.levelUpGoldTxt = levelUpGoldTxt;
        this.levelUpImg = levelUpImg;
        this.levelUpBtn = levelUpBtn;
        // The icons are rebuilt on every init call, so calling init again replaces them.
        goldImg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold")));
        stoneImg = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("stone")));
    }

    /**
     * The background is padded by 2.2 on each side, so a 100x20 bar at (10,10) gets a 104.4x24.4
     * background at (7.8,7.8). It is drawn before super.draw so the bar paints on top of it.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // 배경 항목 여백
        batch.draw(bg, getX() - 2.2f, getY() - 2.2f, getWidth() + 4.4f, getHeight() + 4.4f);
        super.draw(batch, parentAlpha);
    }

    /**
     * Returns false whatever the parent reports, so callers get no signal that the value changed.
     * updateHeroLevelUp calls super.setValue directly for its own steps.
     */
    @Override
    public boolean setValue(float value) {
        super.setValue(value);
        return false;
    }

    /**
     * description : 영웅 상태바 초기화 하는 법
     *
     * @param value value
     */
    public void heroInit(JsonValue value) {
        // The row's name is parsed as the level. A level at or above HERO_MAX_LEVEL switches the
        // widgets to the max-level state, and a non-numeric name throws NumberFormatException.
        if (Integer.parseInt(value.name) >= GameUtils.HERO_MAX_LEVEL) {
            // 영웅레벨 3000일때 만렙
            levelUpImg.setVisible(false);
            levelUpGoldTxt.setText("MAX");
            levelUpGoldTxt.setPosition(18, 25);
            levelUpTxt.setText("");
            levelUpBtn.setDisabled(true);

            // A crown icon is added as a child of the button at (5,16), where the cost icon would
            // otherwise sit.
            Image image = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
            image.setPosition(5, 16);
            levelUpBtn.addActor(image);

            setValue(0);
            barTxt.setText("MAX");
        } else {
            levelUpTxt.setText(GameUtils.getLocale().get("other.levelup"));

            // A full bar means the tier is complete and this row's stone cost applies, and
            // otherwise its gold cost applies. For example, a value of 10 with a maximum of 10
            // takes the stone branch.
            if (getValue() >= getMaxValue()) {
                int stone = value.getInt("stone");
                // Korean locale grouping formats 12500 as "12,500".
                levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", stone));
                levelUpImg.setDrawable(stoneImg);

                // 강화석 부족 시 레벨업 버튼 비활성화
                if (stone > Long.parseLong(DataManager.getInstance().getStone(false))) {
                    levelUpBtn.setDisabled(true);
                }
            } else {
                int gold = value.getInt("gold");
                levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", gold));
                levelUpImg.setDrawable(goldImg);

                // 골드 부족 시 레벨업 버튼 비활성화
                if (gold > Long.parseLong(DataManager.getInstance().getGold(false))) {
                    levelUpBtn.setDisabled(true);
                }
            }
        }
    }

    /**
     * description : 영웅 레벨 업 하는 법
     *
     * @param heroKey 영웅 키
     */
    public void updateHeroLevelUp(String heroKey) throws Exception {
        EncryptUtils encrypt = EncryptUtils.getInstance();
        // The hero key is mapped through encryptHeroId before the lookup, and the stored level is
        // AES-encrypted text.
        DatabaseCursor iter = DataManager.getInstance().getHeroInfo(GameUtils.encryptHeroId.get(heroKey));

        // If no row is found, nothing happens.
        if (iter.next()) {
            // 레벨
            String levelStr = EncryptUtils.getInstance().decryptAES(iter.getString("level"));
            // A stored level of "41" gives nextLevel 42. The row named by levelStr prices this
            // step, and nextLevelValue supplies the gains and the next price.
            int nextLevel = Integer.parseInt(levelStr) + 1;
            // 이전 레벨 정보
            JsonValue prevLevelValue = DataManager.getInstance().getHeroLevelTbl().get(levelStr);
            // 다음 레벨 정보
            JsonValue nextLevelValue = DataManager.getInstance().getHeroLevelTbl().get(nextLevel);

            // 키값이 stone 인 항목이 0 보다 크면 강화석으로, 아니면 골드로 처리 한다
            if (prevLevelValue.getInt("stone") > 0) {
                // 강 포인트 부족 처리 시작
                // --------------------------------------
                long stone = Integer.parseInt(DataManager.getInstance().getStone(false));
                int prevStone = prevLevelValue.getInt("stone");
                // On a shortfall, a pooled toast is shown and tracked in poolArray, and the method
                // returns before any data or widget changes.
                if (prevStone > stone) {
                    ToastMessage message = Pools.obtain(ToastMessage.class);
                    message.init(GameUtils.getLocale().get("error.stone"));
                    getStage().addActor(message);
                    GameUtils.poolArray.add(message);
                    return;
                }
                // 강 포인트 부족처리 끝
                // --------------------------------------
                DataManager.getInstance().setStone(false, prevStone);
                TextManager.getInstance().refreshLabelStone();
            } else {
                // 골드 부족 처리 시작
                // --------------------------------------
                long gold = Long.parseLong(DataManager.getInstance().getGold(false));
                // The int gold cost is widened to long so it can be compared with the long
                // balance.
                long prevGold = prevLevelValue.getInt("gold");
                if (prevGold > gold) {
                    ToastMessage message = Pools.obtain(ToastMessage.class);
                    message.init(GameUtils.getLocale().get("error.gold"));
                    getStage().addActor(message);
                    GameUtils.poolArray.add(message);
                    return;
                }
                // 골드 부족처리 끝
                // --------------------------------------
                DataManager.getInstance().setGold(false, prevGold);
                TextManager.getInstance().refreshLabelGold();
            }

            // 강화 유무
            int strengthen = nextLevelValue.getInt("strengthen");
            // 강화 최대 레밸
            int strengthenMax = nextLevelValue.getInt("strengthenMax");
            long gold = Long.parseLong(DataManager.getInstance().getGold(false));

            // 영웅 레벨업 업데이트
            DataManager.getInstance().updateHeroUpdate("level", encrypt.encryptAES(Integer.toString(nextLevel)), GameUtils.encryptHeroId.get(heroKey));

            // 강화유무 체크 한다.
            if (strengthen == 1) {
                // 강화요소가 있을경우 최대 레밸 셋팅
                setRange(1, nextLevelValue.getInt("strengthenMax"));
                // 최대 레밸 셋팅 후 1부터 시작
                super.setValue(1);
                // 다음 레밸에 대한 값 셋팅
                levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", nextLevelValue.getInt("gold")));
                // When the new level starts a tier, the range is reset to 1..strengthenMax and the
                // value to 1, so the next cost is gold. With strengthenMax 10 the bar reads 1 /
                // 10.
                levelUpImg.setDrawable(goldImg);
            } else {
                // ProgressBar clamps the value to its range. Going from 9 to 10 with a maximum of
                // 10 fills the bar, so the next line switches the cost to stone.
                super.setValue(getValue() + 1);

                if (getValue() >= getMaxValue()) {
                    levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", nextLevelValue.getInt("stone")));
                    levelUpImg.setDrawable(stoneImg);
                } else {
                    // 다음 레밸에 대한 값 셋팅
                    levelUpGoldTxt.setText(String.format(Locale.KOREA, "%,d", nextLevelValue.getInt("gold")));
                    levelUpImg.setDrawable(goldImg);
                }
            }

            // 상태 바 값
            barTxt.setText(Integer.toString((int) getValue()) + " / " + (int) getMaxValue());
            // 레벨 업
            levelTxt.setText("Lv " + nextLevel);
            // 공격력 업
            int power = Integer.parseInt(attackTxt.getText().toString()) + nextLevelValue.getInt("power");
            // The attack label is parsed back as an int, so it must hold a plain integer. For
            // example, "120" plus a power of 5 becomes "125".
            attackTxt.setText("" + power);
            // 영웅레벨 3000일때 만렙
            if (nextLevel >= GameUtils.HERO_MAX_LEVEL) {
                // On reaching max level the button is made untouchable, and the crown and "MAX"
                // replace the cost display.
                levelUpImg.setVisible(false);
                levelUpTxt.setText("");
                levelUpGoldTxt.setText("MAX");
                levelUpGoldTxt.setPosition(18, 25);
                levelUpBtn.setTouchable(Touchable.disabled);

                Image image = new Image(GameUtils.getAtlas("icon").findRegion("crown"));
                image.setPosition(5, 16);
                levelUpBtn.addActor(image);
                // The range minimum clamps the value, so the bar shows its minimum before the text
                // is overwritten with "MAX".
                setValue(0);
                barTxt.setText("MAX");
            }

            // ## QUEST 'U_' 퀘스트 수정
            QuestManager.getInstance().setQuestData('U', 1L);
        }
    }
}

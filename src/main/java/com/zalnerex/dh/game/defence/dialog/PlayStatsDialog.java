/*
 * Builds a stage-result window from counters held as static fields on GameUtils, read when init
 * runs. The top area shows an optional wave summary row and boxes of totals: kills, dwarfs,
 * elapsed time, gold, jewels, stones and treasures. A scrollable list below ranks the entries of
 * monsterHitInfo by hit count, with a share bar for each row. The constructor adds a close icon
 * that unchecks the shared menu button group's checked button and hides the dialog. init, which
 * overrides WindowDialog, builds the content, and show plays a click sound before delegating.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.TreasureInfoActor;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 스테이지 결과 정보 표시 화면
 */
public class PlayStatsDialog extends WindowDialog {
    DecimalFormat decimalFormat = null;

    public PlayStatsDialog(String title, Window.WindowStyle windowStyle, ButtonGroup<ImageButton> menuButtonGroup) {
        super(title, windowStyle);

        // Pattern "0.#" prints at most one fractional digit and drops a trailing zero, so 12.34
        // becomes "12.3" and 50.0 becomes "50".
        decimalFormat = new DecimalFormat("0.#");

        mainMenuSet();

        Image backImage = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        backImage.setBounds(550, -55, 50, 50);
        backImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSoundUiClick();
                // getChecked returns null when no button in the group is checked, hence the null
                // test before unchecking.
                ImageButton checkedButton = menuButtonGroup.getChecked();
                if (checkedButton != null){
                    if (checkedButton.isChecked()){
                        checkedButton.setChecked(false);
                    }
                }
                // With a null action, Dialog.hide removes the dialog at once instead of running a
                // fade-out.
                hide(null);
            }
        });

        getTitleTable().addActor(backImage);
    }

    @Override
    public void init() {
        super.init();

        // Top-aligned so that a short hero list starts at the top of the scroll pane below.
        Table menuTable = new Table().top();
        // One drawable instance is shared as the background of every summary box.
        TextureRegionDrawable priceBoxDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Price_entry_bg")));

        Table worldTable = new Table();
        if (GameUtils.playResultWave > 0) {
            Table worldWaveTable = new Table();
            worldWaveTable.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"))));
            Label labelResult1 = new Label(GameUtils.getLocaleStr("other.defence.result1"), GameUtils.getLabelStyleDefaultTextKo2());
            labelResult1.setAlignment(Align.center);
            // Locale.KOREA with %,d inserts comma grouping, so 12345 shows as "12,345".
            Label labelWaveNo = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playResultWave), GameUtils.getLabelStyleNum1());
            labelWaveNo.setAlignment(Align.center);

            Label labelResult2 = new Label(GameUtils.getLocaleStr("other.defence.result2"), GameUtils.getLabelStyleDefaultTextKo2());
            labelResult2.setAlignment(Align.center);
            Label labelClearCnt = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playResultClear), GameUtils.getLabelStyleNum1());
            labelClearCnt.setAlignment(Align.center);

            Label labelResult3 = new Label(GameUtils.getLocaleStr("other.defence.result3"), GameUtils.getLabelStyleDefaultTextKo2());
            labelResult3.setAlignment(Align.center);
            Label labelFailCnt = new Label(Integer.toString(GameUtils.playResultFail), GameUtils.getLabelStyleNum1());
            labelFailCnt.setAlignment(Align.center);

            worldWaveTable.add(labelResult1).width(90f).padRight(4);
            worldWaveTable.add(labelWaveNo).width(100f).padRight(4);
            worldWaveTable.add(labelResult2).width(90f).padRight(4);
            worldWaveTable.add(labelClearCnt).width(70f).padRight(4);
            worldWaveTable.add(labelResult3).width(90f).padRight(4);
            worldWaveTable.add(labelFailCnt).width(70f);

            // colspan(4) spans the four columns used by the next two rows: skull, dwarf and the
            // two-column time box, then gold, jewel, stone and treasure.
            worldTable.add(worldWaveTable).width(540).height(55).padTop(1).padBottom(4).colspan(4);
            worldTable.row();
        }

        Table skullTable = new Table();
        skullTable.setBackground(priceBoxDrawable);

        Image image = new Image(GameUtils.getAtlas("gui").findRegion("skull_s"));
        // Icon and count are placed with absolute positions inside each box instead of as table
        // cells, so the box width set on the outer cell does not move them.
        image.setBounds(10, 5, 30, 34);
        skullTable.addActor(image);

        Label label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.monsterDieCnt), GameUtils.getLabelStyleNum1());
        label.setPosition(50, 10);
        skullTable.addActor(label);

        worldTable.add(skullTable).width(150).padBottom(3).padRight(10);

        Table dwarfTable = new Table();
        dwarfTable.setBackground(priceBoxDrawable);
        image = new Image(GameUtils.getAtlas("icon").findRegion("icon_dwarf"));
        image.setPosition(6, 2);
        dwarfTable.addActor(image);

        label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playDwarf), GameUtils.getLabelStyleNum1());
        label.setPosition(50, 10);
        dwarfTable.addActor(label);

        worldTable.add(dwarfTable).width(115).padRight(10).padBottom(3);

        Table timeTable = new Table();
        timeTable.setBackground(priceBoxDrawable);

        image = new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        image.setPosition(15, 8);
        timeTable.addActor(image);

        StringBuffer playTime = new StringBuffer();
        // Elapsed time is shown only when a start time is set and the end is later; otherwise the
        // fixed "00:00:00" is used.
        if ((GameUtils.playStartTime > 0) && (GameUtils.playEndTime > GameUtils.playStartTime)) {
            // Integer division by 1000 truncates to whole units. For example, 3725 gives hours 1,
            // leaves 125, then minutes 2 and seconds 5, and each part is passed to fillZeroString
            // with width 2.
            long playTimes = (GameUtils.playEndTime - GameUtils.playStartTime) / 1000;

            int playTimeH = (int) ((playTimes / 3600) == 0 ? 0 : (playTimes / 3600));
            playTimes = playTimes % 3600;
            int playTimeM = (int) ((playTimes / 60) == 0 ? 0 : (playTimes / 60));
            playTimes = playTimes % 60;
            int playTimeS = (int) playTimes;
            playTime.append(GameUtils.fillZeroString(Integer.toString(playTimeH), 2)).append(":");
            playTime.append(GameUtils.fillZeroString(Integer.toString(playTimeM), 2)).append(":");
            playTime.append(GameUtils.fillZeroString(Integer.toString(playTimeS), 2));
        } else {
            playTime.append("00:00:00");
        }

        label = new Label(playTime.toString(), GameUtils.getLabelStyleNum1());
        label.setWidth(115);
        label.setAlignment(Align.center);
        label.setPosition(50, 11);
        timeTable.addActor(label);

        // colspan(2) gives this row four columns, the same as the gold to treasure row below it.
        worldTable.add(timeTable).width(200).colspan(2).padBottom(3);
        worldTable.row();

        Table goldTable = new Table();
        goldTable.setBackground(priceBoxDrawable);

        image = new Image(GameUtils.getAtlas("icon").findRegion("icon_gold"));
        image.setPosition(8, 5);
        goldTable.addActor(image);

        label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playGold), GameUtils.getLabelStyleNum1());
        label.setPosition(50, 10);
        goldTable.addActor(label);

        worldTable.add(goldTable).width(180).padRight(5);

        Table jewelTable = new Table();
        jewelTable.setBackground(priceBoxDrawable);

        image = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        image.setPosition(8, 5);
        jewelTable.addActor(image);

        label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playJewel), GameUtils.getLabelStyleNum1());
        label.setPosition(50, 10);
        jewelTable.addActor(label);

        worldTable.add(jewelTable).width(100).padRight(5);

        Table stoneTable = new Table();
        stoneTable.setBackground(priceBoxDrawable);

        image = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
        image.setPosition(8, 5);
        stoneTable.addActor(image);

        label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.playStone), GameUtils.getLabelStyleNum1());
        label.setPosition(50, 10);
        stoneTable.addActor(label);

        worldTable.add(stoneTable).width(100).padRight(15);

        // Created hidden and shown only while the treasure box is held down.
        TreasureInfoActor treasurePopup = new TreasureInfoActor(203, 2);
        treasurePopup.setVisible(false);

        Table treasureTable = new Table();
        treasureTable.setBackground(priceBoxDrawable);
        // A Table's default touchable setting only passes hits to its children. Enabling it, and
        // disabling the icon and label, makes the table itself the hit target for the listener
        // below.
        treasureTable.setTouchable(Touchable.enabled);
        image = new Image(GameUtils.getAtlas("icon").findRegion("icon_treasure"));
        image.setTouchable(Touchable.disabled);
        image.setBounds(8, 7, 35, 30);
        treasureTable.addActor(image);

        label = new Label(String.format(Locale.KOREA, "%,d", GameUtils.getMonsterTreasureCnt()), GameUtils.getLabelStyleNum1());
        label.setTouchable(Touchable.disabled);
        label.setPosition(50, 10);
        treasureTable.addActor(label);

        worldTable.add(treasureTable).width(100);

        treasureTable.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                treasurePopup.setVisible(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                treasurePopup.setVisible(false);
            }
        });

        // Added as a free actor so it overlays the summary rows instead of taking a cell.
        worldTable.addActor(treasurePopup);

        // A null or empty hit map shows one localized placeholder instead of any ranking rows.
        if ((GameUtils.monsterHitInfo == null) || (GameUtils.monsterHitInfo.size() <= 0)) {
            Label nullLabel = new Label(GameUtils.getLocaleStr("label.t030"), GameUtils.getLabelStyleDefaultTextKo3());
            nullLabel.setWidth(600);
            nullLabel.setAlignment(Align.center);

            menuTable.add(nullLabel).width(565).height(220);

        } else {
            Color color = new Color();
            // Dark red fill for the bar's filled part.
            color.set(0.75f, 0, 0, 1);

            ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
            progressBarStyle.background = GameUtils.getColoredDrawable(0, 30, Color.BLACK);
            progressBarStyle.knobBefore = GameUtils.getColoredDrawable(240, 27, color);
            progressBarStyle.knob = GameUtils.getColoredDrawable(0, 30, Color.BLACK);

            // The sum includes every key, "castle" too, even though castle is skipped below. Hero
            // percentages are therefore shares of all hits and can total under 100.
            long hitSum = 0;
            for (String key : GameUtils.monsterHitInfo.keySet()) {
                hitSum = hitSum + GameUtils.monsterHitInfo.get(key);
            }

            TextureRegionDrawable rank1BackgroundDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE1st_grade")));
            TextureRegionDrawable rank2BackgroundDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE2nd_grade")));
            TextureRegionDrawable rank3BackgroundDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE3rd_grade")));
            TextureRegionDrawable rank4BackgroundDrawable = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade")));

            JsonValue json = DataManager.getInstance().getHeroJson();
            int rank = 1;
            // Keys arrive in descending hit order. rank counts only the rows actually added,
            // because castle is skipped before the increment.
            for (String key : (List<String>) sortByValue(GameUtils.monsterHitInfo)) {
                if (key.equals("castle")) continue;

                // Every non-castle key needs an entry in the hero JSON, because JsonValue.get
                // returns null for a missing name and getChar would then throw.
                char attackType = json.get(key).getChar("attackType");
                char heroType = json.get(key).getChar("heroType");
                char gradeType = json.get(key).getChar("gradeType");

                Table heroTabel = new Table();
                // Ranks 1 to 3 each have their own title background, and every later rank shares
                // the fourth.
                if (rank == 1) heroTabel.setBackground(rank1BackgroundDrawable);
                else if (rank == 2) heroTabel.setBackground(rank2BackgroundDrawable);
                else if (rank == 3) heroTabel.setBackground(rank3BackgroundDrawable);
                else heroTabel.setBackground(rank4BackgroundDrawable);
                heroTabel.left();

                // Ranks 1 to 3 use the "rank1" to "rank3" badges. Later ranks use the plain
                // "rankEtc" badge with the number drawn on it, shifted 5.5 left at two digits to
                // stay centered.
                if (rank < 4) {
                    image = new Image(GameUtils.getAtlas("gui").findRegion("rank" + rank));
                    if (rank == 1) image.setPosition(24, 28);
                    else if (rank == 2) image.setPosition(22, 28);
                    else image.setPosition(28, 28);
                    heroTabel.addActor(image);
                } else {
                    image = new Image(GameUtils.getAtlas("gui").findRegion("rankEtc"));
                    image.setPosition(26, 28);
                    heroTabel.addActor(image);

                    Label rankNoLabel = new Label(rank + "", GameUtils.getLabelStyleDefaultTextKo3());
                    rankNoLabel.setColor(Color.BLACK);
                    if (rank >= 10) rankNoLabel.setPosition(54, 56);
                    else rankNoLabel.setPosition(59.5f, 56);
                    heroTabel.addActor(rankNoLabel);
                }

                // Hero types B, T and M show a static "panel_" icon. Any other type gets an
                // animated HeroActor, and pet4 gets panel mode at a different spot.
                if ((heroType == 'B') || (heroType == 'T') || (heroType == 'M')) {
                    String heroImageName = "panel_" + key;

                    image = new Image(GameUtils.getAtlas("icon").findRegion(heroImageName));
                    if (heroType == 'M') {
                        image.setBounds(155, 45, 50, 50);
                    } else if (key.startsWith("tesla")) {
                        image.setPosition(128, 13);
                    } else {
                        image.setPosition(128, 10);
                    }
                    heroTabel.addActor(image);
                } else {
                    HeroActor heroActor = new HeroActor();
                    if (key.equals("pet4")) {
                        heroActor.isPanel = true;
                        heroActor.mainInit(176, 10, key);
                    } else {
                        heroActor.mainInit(152, 14, key);
                    }

                    heroTabel.addActor(heroActor);
                }

                long hitValue = GameUtils.monsterHitInfo.get(key);
                float hitValuePercent = 0;
                // Guarded so an all-zero map shows 0 instead of dividing by zero. For example, 250
                // of 1000 hits gives 25.0, shown as "25", and 1 of 3 gives 33.33, shown as "33.3".
                if (hitSum > 0) hitValuePercent = (float) ((hitValue / (double) hitSum) * 100);
                String hitValuePercentStr = decimalFormat.format(hitValuePercent);

                // Range 0 to 100, so the percentage is used directly as the bar value. The bar is
                // set to animate toward it over one second.
                ProgressBar hitValuePercentBar = new CommonBar(0f, 100f, 1f, false, progressBarStyle);
                hitValuePercentBar.setAnimateDuration(1f);
                hitValuePercentBar.setValue(hitValuePercent);
                hitValuePercentBar.setBounds(265, 30, 240, 30);

                image = new Image(GameUtils.getAtlas("icon").findRegion("attack" + attackType));
                image.setPosition(263, 70);
                heroTabel.addActor(image);

                Label hitValuePercentLabel = new Label("", GameUtils.getLabelStyleNum1());
                hitValuePercentLabel.setText(hitValuePercentStr + "%");
                hitValuePercentLabel.setBounds(265, 30, 240, 30);
                hitValuePercentLabel.setAlignment(Align.center);

                Label hitValueLabel = new Label(String.format(Locale.KOREA, "%,d", hitValue), GameUtils.getLabelStyleNum1());
                hitValueLabel.setBounds(305, 70, 100, 30);

                heroTabel.addActor(hitValuePercentBar);
                heroTabel.addActor(hitValuePercentLabel);
                heroTabel.addActor(hitValueLabel);

                menuTable.add(heroTabel).width(565).height(140);
                menuTable.row();
                rank++;
            }
        }

        // An empty style gives the pane no background and no scrollbar drawables.
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();

        ScrollPane scrollPane = new ScrollPane(menuTable, scrollPaneStyle);

        // Both layouts total 540 in height: 150 plus 390 with the wave row, 90 plus 450 without
        // it.
        if (GameUtils.playResultWave > 0) {
            getContentTable().add(worldTable).width(610).height(150).padTop(50).align(Align.top);
            getContentTable().row();
            getContentTable().add(scrollPane).width(610).height(390).align(Align.top);
        } else {
            getContentTable().add(worldTable).width(610).height(90).padTop(50).align(Align.top);
            getContentTable().row();
            getContentTable().add(scrollPane).width(610).height(450).align(Align.top);
        }
    }

    /**
     * Returns the map's keys ordered by descending value through v2.compareTo(v1). Values must be
     * mutually Comparable, and a null value would throw. Collections.sort is stable, so with
     * iteration order a, b, c and values 5, 9, 5 the result is b, a, c.
     */
    public List sortByValue(final Map map) {
        List<String> list = new ArrayList<String>();
        list.addAll(map.keySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = map.get(o1);
                Object v2 = map.get(o2);

                return ((Comparable) v2).compareTo(v1);
            }
        });

        return list;
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        SoundManager.getInstance().playSoundUiClick();
        return super.show(stage, action);
    }
}

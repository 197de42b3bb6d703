/*
 * Keeps one shared scene2d Label per currency shown in the UI, built lazily from DataManager's
 * string values, so code that changes a value can update every screen's display through one
 * refresh call. init drops the cached labels so the next getter builds fresh ones, and the
 * no-argument refresh methods skip labels not yet built.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class TextManager {
    public static TextManager textManager = null;
    private Label labelGold;
    private Label labelJewel;

    private Label labelStone;
    private Label labelInfiniteStone1;
    private Label labelInfiniteStone2;
    private Label labelOccupyStone;

    public static TextManager getInstance() {
        if (textManager == null) {
            textManager = new TextManager();
        }
        return textManager;
    }

    /**
     * Only clears the references; labels already added to a stage stay there and stop receiving
     * refreshes.
     */
    public void init() {
        labelGold = null;
        labelJewel = null;
        labelStone = null;
        labelInfiniteStone1 = null;
        labelInfiniteStone2 = null;
        labelOccupyStone = null;
    }

    /**
     * Can be called at any time, since each refresh it calls ignores labels that no getter has
     * built yet.
     */
    public void refreshAll() {
        refreshLabelGold();
        refreshLabelJewel();
        refreshLabelStone();
        refreshLabelInfiniteStone();
        refreshLabelOccupyStone();
    }

    public Label getLabelGold() {
        if (labelGold == null) {
            labelGold = new Label(DataManager.getInstance().getGold(true), GameUtils.getLabelStyleNum1());
        }
        return labelGold;
    }

    public void refreshLabelGold() {
        if (labelGold != null) labelGold.setText(DataManager.getInstance().getGold(true));
    }

    /**
     * Formats with grouping separators, so 1234567 becomes 1,234,567. Unlike the no-argument
     * version it has no null check, so getLabelGold must have run first; the same holds for
     * refreshLabelStone(long).
     */
    public void refreshLabelGold(long gold) {
        labelGold.setText(String.format(Locale.KOREA, "%,d", gold));
    }

    public Label getLabelJewel() {
        if (labelJewel == null) {
            labelJewel = new Label(DataManager.getInstance().getJewel(true), GameUtils.getLabelStyleNum1());
        }
        return labelJewel;
    }

    public void refreshLabelJewel() {
        if (labelJewel != null) labelJewel.setText(DataManager.getInstance().getJewel(true));
    }

    public Label getLabelStone() {
        if (labelStone == null) {
            labelStone = new Label(DataManager.getInstance().getStone(true), GameUtils.getLabelStyleNum1());
        }
        return labelStone;
    }

    public void refreshLabelStone() {
        if (labelStone != null) labelStone.setText(DataManager.getInstance().getStone(true));
    }

    public void refreshLabelStone(long stone) {
        labelStone.setText(String.format(Locale.KOREA, "%,d", stone));
    }

    public Label getLabelInfiniteStone1() {
        if (labelInfiniteStone1 == null) {
            labelInfiniteStone1 = new Label(DataManager.getInstance().getInfiniteStone(true), GameUtils.getLabelStyleNum1());
        }
        return labelInfiniteStone1;
    }

    /**
     * A scene2d actor has only one parent, so showing the same value in two places needs a second
     * label; refreshLabelInfiniteStone updates both together.
     */
    public Label getLabelInfiniteStone2() {
        if (labelInfiniteStone2 == null) {
            labelInfiniteStone2 = new Label(DataManager.getInstance().getInfiniteStone(true), GameUtils.getLabelStyleNum1());
        }
        return labelInfiniteStone2;
    }

    public void refreshLabelInfiniteStone() {
        if (labelInfiniteStone1 != null) labelInfiniteStone1.setText(DataManager.getInstance().getInfiniteStone(true));
        if (labelInfiniteStone2 != null) labelInfiniteStone2.setText(DataManager.getInstance().getInfiniteStone(true));
    }

    public Label getLabelOccupyStone() {
        if (labelOccupyStone == null) {
            labelOccupyStone = new Label(DataManager.getInstance().getOccupyStone(true), GameUtils.getLabelStyleNum1());
        }
        return labelOccupyStone;
    }

    public void refreshLabelOccupyStone() {
        if (labelOccupyStone != null) labelOccupyStone.setText(DataManager.getInstance().getOccupyStone(true));
    }
}

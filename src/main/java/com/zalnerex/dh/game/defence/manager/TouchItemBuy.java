/*
 * Builds a 350 by 150 table with a row of five box icons above a row of matching buy buttons, each
 * costing 2 jewels. Children are named with the box key as a suffix so the click listener and
 * refresh can find them later by name. Every button starts disabled, and refresh must be called to
 * enable the unbought ones when the player has enough jewels. A purchase passes the price to
 * DataManager, records the box as bought and refreshes the shared jewel label in TextManager.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TouchItemBuy extends Table {
    /**
     * Each key is used as the icon region name, as the suffix in child names and as the key for
     * DataManager's touch box lookups.
     */
    String[] skillIconArr = {"touchBoxA", "touchBoxB", "touchBoxC", "touchBoxD", "touchBoxE"};

    /**
     * Price in jewels, compared with the parsed jewel count and passed to setJewel; the "x 2"
     * label text is written separately and has to be changed along with it.
     */
    final int touchBuyJewel = 2;

    public TouchItemBuy(float x, float y) {
        setBounds(x, y, 350, 150);

        ImageButton.ImageButtonStyle btnStyle = new ImageButton.ImageButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        for (int i = 0; i < skillIconArr.length; i++) {
            Image image = new Image(GameUtils.getAtlas("icon").findRegion(skillIconArr[i]));
            if (i >= skillIconArr.length - 1) add(image).padBottom(6f).padTop(5f);
            else add(image).padRight(7f).padBottom(6f).padTop(5f);
        }

        row();
        Long.parseLong(DataManager.getInstance().getJewel(false));

        for (int i = 0; i < skillIconArr.length; i++) {
            ImageButton btn = new ImageButton(btnStyle);
            // Stays disabled until refresh decides from the jewel count and the purchase state.
            btn.setDisabled(true);
            String key = skillIconArr[i];
            btn.setName("btn_" + key);

            // refresh hides this labelBuyTxt label for unbought boxes and shows it once a box is
            // bought, while the jewel icon and the "x 2" label show the price.
            Label btnLabel = new Label(GameUtils.getLocale().get("other.buy"), GameUtils.getLabelStyleDefaultTextKo4());
            btnLabel.setName("labelBuyTxt_" + key);
            btnLabel.setBounds(0, 0, 60, 45);
            btnLabel.setAlignment(Align.center);
            btn.addActor(btnLabel);

            Image img = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
            img.setName("img_" + key);
            img.setBounds(5, 14, 18, 18);

            Label btnLabel2 = new Label("x 2", GameUtils.getLabelStyleNum2());
            btnLabel2.setName("label_" + key);
            btnLabel2.setFontScale(0.92f);
            btnLabel2.setBounds(30, 14, 20, 18);

            btn.addActor(img);
            btn.addActor(btnLabel2);

            // The last cell gets no right padding, so the five 60-wide buttons span 5 × 60 + 4 × 7
            // = 328 of the 350 width; the icon row above uses the same spacing.
            if (i >= skillIconArr.length - 1) add(btn).width(60).height(45);
            else add(btn).width(60).height(45).padRight(7f);

            btn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageButton btn = (ImageButton) actor;
                    // Gets the box key back from the button name rather than capturing the loop
                    // variable.
                    String skillKey = btn.getName().replace("btn_", "");

                    // The jewel string is parsed as a long, so it must be a plain digit string; a
                    // non-numeric value throws here.
                    long myJewel = Long.parseLong(DataManager.getInstance().getJewel(false));
                    if (myJewel >= touchBuyJewel) {
                        SoundManager.getInstance().playSoundPoolPass("click1");

                        int touchBox = DataManager.getInstance().getTouchBox(skillKey);
                        // A box already recorded as bought is not charged again.
                        if (touchBox <= 0) {

                            try {
                                DataManager.getInstance().setJewel(false, touchBuyJewel);
                                TextManager.getInstance().refreshLabelJewel();

                                // 조각상자 구매 저장
                                DataManager.getInstance().setTouchBox(skillKey, 1);

                                // 가격 표시 제거
                                Actor jemLabel = btn.findActor("img_" + skillKey);
                                if(jemLabel != null) {
                                    jemLabel.remove();
                                }
                                Actor label = btn.findActor("label_" + skillKey);
                                if(label != null) {
                                    label.remove();
                                }

                                // This new label has no name, so refresh cannot find or hide it,
                                // unlike the labelBuyTxt label created in the constructor.
                                Label btnLabel = new Label(GameUtils.getLocale().get("other.buy"), GameUtils.getLabelStyleDefaultTextKo4());
                                btnLabel.setBounds(0, 0, 60, 45);
                                btnLabel.setAlignment(Align.center);
                                btn.addActor(btnLabel);

                                btn.setDisabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * For each button found by name, a bought box shows the buy text and stays disabled, while an
     * unbought one shows the price and is enabled only when the jewel count reaches the price: 1
     * jewel leaves it disabled and 2 enables it. Buttons not found by name are skipped.
     */
    public void refresh() {
        long myJewel = Long.parseLong(DataManager.getInstance().getJewel(false));

        for (int i = 0; i < skillIconArr.length; i++) {
            String key = skillIconArr[i];

            ImageButton btn = findActor("btn_" + key);
            if(btn == null) continue;

            int touchBox = DataManager.getInstance().getTouchBox(key);

            Label btnLabel = btn.findActor("labelBuyTxt_" + key);
            Image img = btn.findActor("img_" + key);
            Label btnLabel2 = btn.findActor("label_" + key);

            if (touchBox > 0) {
                if (btnLabel != null) btnLabel.setVisible(true);
                if (img != null) img.setVisible(false);
                if (btnLabel2 != null) btnLabel2.setVisible(false);
                btn.setDisabled(true);
            } else {
                if (btnLabel != null) btnLabel.setVisible(false);
                if (img != null) img.setVisible(true);
                if (btnLabel2 != null) btnLabel2.setVisible(true);

                if (myJewel >= touchBuyJewel) btn.setDisabled(false);
                else btn.setDisabled(true);
            }
        }
    }
}

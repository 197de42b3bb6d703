/*
 * A modal confirm dialog that shows a message and, for priced actions, a cost amount beside a
 * currency icon, with Cancel and Done buttons underneath. The constructor builds the layout once.
 * init must be called before each showing: it swaps the caller's ChangeListener onto Done and
 * chooses text and icon by a one-character type. For priced types it also enables or disables Done
 * by comparing the cost with the jewel or gold balance read from DataManager. Cancel plays a click
 * and hides the dialog.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CommonOkDialog extends WindowDialog {
    ImageButton btnOk, btnCancel;
    /**
     * Records which drawable buyImg holds now. It starts as 'J' because the constructor loads
     * icon_jewel, so init rebuilds the drawable only when the shown type changes.
     */
    char currentImgType = 'J';
    Image buyImg;
    Label buyDataLabel;
    Label des1;

    public CommonOkDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);

        exitBtn(450, -38);

        setModal(true);

        // 드래그 설정
        setMovable(false);
        setResizable(false);

        Table table = new Table();

        des1 = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        // The message spans both columns so it sits centred above the two-cell icon and amount
        // row.
        table.add(des1).colspan(2).center().padBottom(30.0f).padTop(40.0f);
        table.row();

        buyImg = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
        buyDataLabel = new Label("", GameUtils.getLabelStyleNum1());
        // The icon is right-aligned and the amount left-aligned, so the pair meets at the middle
        // of the row.
        table.add(buyImg).width(30).height(30).padRight(10.0f).right();
        table.add(buyDataLabel).left();

        getContentTable().add(table).width(450).height(250);

        GameUtils.getLabelColor1();
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Cancel")));
        style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Cancel_Pressed")));
        btnCancel = new ImageButton(style);

        btnCancel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundUiClick();
                hide(null);
            }
        });

        ImageButton.ImageButtonStyle style2 = new ImageButton.ImageButtonStyle();
        style2.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Done")));
        style2.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Done_Pressed")));
        // This drawable is what the player sees when init disables Done for a balance that is too
        // low.
        style2.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TextBTN_Done_disable")));
        btnOk = new ImageButton(style2);

        Table table2 = new Table();
        table2.add(btnCancel).width(130).height(60).padRight(10);
        table2.add(btnOk).width(130).height(60);
        // Both buttons share a nested table so they stay centred together in the button row.
        getButtonTable().add(table2).center();
    }


    /**
     * Call this before each show. A null change hides both buttons and turns the dialog into a
     * message only. For types Q, B, I, T and A, allCost must parse as an int.
     */
    public void init(char type, ChangeListener change, String currency, String allCost, String msg) {

        // Clears ChangeListeners added by earlier calls, so a reused dialog does not also fire the
        // previous caller's action.
        Array<EventListener> listeners = btnOk.getListeners();
        for(int i=0; i<listeners.size; i++) {
            if(listeners.get(i) instanceof ChangeListener) {
                GameUtils.Log("ok!!!!!");
                listeners.removeIndex(i);
            }
        }

        if(change != null) {
            btnCancel.setVisible(true);
            btnOk.setVisible(true);
            btnOk.addListener(change);
        }
        else {
            btnOk.setVisible(false);
            btnCancel.setVisible(false);
        }

        // The balances are stored as strings and parsed for every type, even though only the
        // priced branch reads them.
        long jewelCnt = Long.parseLong(DataManager.getInstance().getJewel(false));
        long goldCnt = Long.parseLong(DataManager.getInstance().getGold(false));
        if(type == 'Q' || type == 'B' || type == 'I' ||  type == 'T' || type == 'A') {
            // priced in jewel or gold
            des1.setText(msg);
            // Any currency other than "J" gets the gold icon here. The balance test below only
            // checks "J" and "G".
            if (currency.equals("J")) {
                if (currentImgType != 'J') {
                    buyImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_jewel"))));
                }
                currentImgType = 'J';
            } else {
                if (currentImgType != 'G') {
                    buyImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
                }
                currentImgType = 'G';
            }
            buyImg.setVisible(true);
            buyDataLabel.setVisible(true);
            buyDataLabel.setText(allCost);

            // Example: with a jewel balance of 40 and allCost "50", 40 < 50, so Done is disabled
            // while the price is still shown.
            if((currency.equals("J") && jewelCnt < Integer.parseInt(allCost)) || (currency.equals("G") && goldCnt < Integer.parseInt(allCost)))
            {
                btnOk.setDisabled(true);
            }
            else {
                btnOk.setDisabled(false);
                // Type 'T' also needs getInfiniteInitCnt above zero, even when the balance is
                // enough.
                if(type == 'T' && DataManager.getInstance().getInfiniteInitCnt() <= 0) {
                    btnOk.setDisabled(true);
                }
            }
        }
        else if(type == 'S') {
            des1.setText(msg);
            if (currentImgType != 'S') {
                buyImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("stone"))));
            }
            currentImgType = 'S';
            buyImg.setVisible(true);
            buyDataLabel.setVisible(true);
            buyDataLabel.setText(allCost);
            btnOk.setDisabled(false);
        }
        else if(type == 'R') {
            // The leading newlines push the message down into the space left by the hidden icon
            // and amount row.
            des1.setText("\n\n\n" + msg);
            buyImg.setVisible(false);
            buyDataLabel.setVisible(false);
            btnOk.setDisabled(false);
        }
        else if(type == 'C') {
            des1.setText(msg);
            if(currency.equals("J")) {
                if (currentImgType != 'J') {
                    buyImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_jewel"))));
                }
                currentImgType = 'J';
            }
            else if(currency.equals("G")) {
                buyImg.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("icon_gold"))));
                currentImgType = 'G';
            }
            buyImg.setVisible(true);
            buyDataLabel.setVisible(true);
            buyDataLabel.setText(allCost);
            btnOk.setDisabled(false);
        }
    }

}

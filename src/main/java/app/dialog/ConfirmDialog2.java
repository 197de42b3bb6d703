/*
 * Modal confirmation dialog showing a message above an icon and a price, with cancel and confirm
 * image buttons. The constructor builds the layout once. Each later use goes through setContent,
 * which replaces the confirm handler with the caller's and picks the icon by type and currency. It
 * also disables confirm when the saved jewel or gold balance cannot cover the price. currentIcon
 * records which drawable is showing, so most repeated calls do not rebuild it.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.core.UiHelper;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.ObjectList;

public class ConfirmDialog2 extends BaseDialog {

    public ConfirmDialog2(String title, WindowStyle windowStyle) {
        super(title, windowStyle);
        // The close icon sits on the title table at 450, -38 and hides the dialog, just as the
        // cancel button does.
        this.addCloseButton(450, -38);

        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);

        Table body = new Table();
        messageLabel = new Label("", UiHelper.getTitleLabelStyle());
        // The message spans both columns of the body table; the icon and the value share the row
        // below it, with the icon right-aligned against the left-aligned value.
        body.add(messageLabel).colspan(2).center().padBottom(30).padTop(40);
        body.row();

        // Starts on the jewel icon, which matches the initial currentIcon of 'J'.
        iconImage = new Image( UiHelper.getAtlas("icon").I("icon_jewel"));
        valueLabel = new Label("", UiHelper.getValueLabelStyle());

        body.add(iconImage).width(30).height(30).padRight(10).right();
        body.add(valueLabel).left();

        this.getContentTable().add(body).width(450).height(250);
        UiHelper.createGrayColor();

        ImageButton.ImageButtonStyle closeBtnStyle = new ImageButton.ImageButtonStyle();
        closeBtnStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TextBTN_Cancel")));
        closeBtnStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TextBTN_Cancel_Pressed")));

        cancelButton = new ImageButton(closeBtnStyle);
        // Cancel only plays the click sound and hides the dialog; it runs no caller action.
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playUiClick();
                hide(null);
            }
        });

        ImageButton.ImageButtonStyle closeBtnStyle2 = new ImageButton.ImageButtonStyle();
        closeBtnStyle2.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TextBTN_Done")));
        closeBtnStyle2.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TextBTN_Done_Pressed")));
        // The disabled drawable is what the user sees when setContent finds the balance too low.
        closeBtnStyle2.disabled = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TextBTN_Done_disable")));

        // No listener is attached here; setContent supplies the confirm action on each call.
        confirmButton = new ImageButton(closeBtnStyle2);

        Table btnTable = new Table();
        btnTable.add(cancelButton).width(130).height(60).padRight(10);
        btnTable.add(confirmButton).width(130).height(60);
        this.getButtonTable().add(btnTable).center();
    }

    /**
     * Holds the icon currently set: 'J' for jewel, 'G' for gold or 'S' for stone. It is compared
     * before the jewel and stone swaps, so an unchanged icon is not recreated.
     */
    char currentIcon = 'J';
    Label messageLabel;
    Image iconImage;
    Label valueLabel;
    ImageButton cancelButton;
    ImageButton confirmButton;

    /**
     * type selects the layout. Q, B, I, T and A show a priced offer checked against the balance. S
     * shows a stone icon, R shows only the message, and C shows a jewel or gold icon with confirm
     * always enabled. Any other type changes only the buttons. A null listener hides both buttons,
     * which leaves just the close icon.
     */
    public void setContent(char type, ChangeListener listener, String currency, String value, String message) {

        // Drop the previously attached confirm handler
        ObjectList listeners = confirmButton.getListeners();
        for(int i=0; i<listeners.h; i++){
            if(listeners.get(i) instanceof ChangeListener) {
                UiHelper.log("ok!!!!!");
                listeners.C(i);
            }
        }

        if (listener != null) {
            cancelButton.setVisible(true);
            confirmButton.setVisible(true);
            confirmButton.addListener(listener);
        } else {
            confirmButton.setVisible(false);
            cancelButton.setVisible(false);
        }

        // Both balances are read as text and parsed on every call, whatever the type, so a
        // non-numeric balance text throws NumberFormatException out of setContent.
        long jewelCnt = Long.parseLong(SaveData.getInstance().getJewelText(false));
        long goldCnt = Long.parseLong(SaveData.getInstance().getGoldText(false));
        if (type == 'Q' || type == 'B' || type == 'I' || type == 'T' || type == 'A') {
            messageLabel.setText(message);

            // Any currency other than "J" shows the gold icon on this path.
            if (currency.equals("J")) {
                if (currentIcon != 'J') {
                    iconImage.setDrawable(new TextureRegionDrawable(new n_2( UiHelper.getAtlas("icon").I("icon_jewel"))));
                }
                currentIcon = 'J';
            } else {
                if (currentIcon != 'G') {
                    iconImage.setDrawable(new TextureRegionDrawable(new n_2( UiHelper.getAtlas("icon").I("icon_gold"))));
                }
                currentIcon = 'G';
            }
            iconImage.setVisible(true);
            valueLabel.setVisible(true);
            valueLabel.setText(value);
            // Example: currency "J", value "500" and a jewel balance of 300 give 300 < 500, so
            // confirm is disabled; with 800 jewels it is enabled. value must parse as an int here,
            // so an amount written with commas throws.
            if((currency.equals("J") && jewelCnt < Integer.parseInt(value)) ||
                    (currency.equals("G") && goldCnt < Integer.parseInt(value))) {
                confirmButton.setDisabled(true);
            }else {
                confirmButton.setDisabled(false);
                // 'T' adds a second gate: even when the price is affordable, confirm stays
                // disabled while getInfiniteInitCnt returns zero or less.
                if (type == 'T'){
                    int needGoldCnt = SaveData.getInstance().getInfiniteInitCnt();
                    if(needGoldCnt <= 0) {
                        confirmButton.setDisabled(true);
                    }
                }
            }
        } else if (type == 'S') {
            messageLabel.setText(message);
            // The stone path has no balance check, and confirm is always enabled.
            if (currentIcon != 'S') {
                iconImage.setDrawable(new TextureRegionDrawable(new n_2( UiHelper.getAtlas("icon").I("stone"))));
                currentIcon = 'S';
            }
            iconImage.setVisible(true);
            valueLabel.setVisible(true);
            valueLabel.setText(value);
            confirmButton.setDisabled(false);
        }  else if (type == 'R') {
            // Three leading newlines push the text lower in its label, because the icon and value
            // row is hidden for this type.
            messageLabel.setText("\n\n\n" + message);
            iconImage.setVisible(false);
            valueLabel.setVisible(false);
            confirmButton.setDisabled(false);
        } else if (type == 'C') {
            messageLabel.setText(message);
            // 'C' skips the balance check; a currency other than "J" or "G" leaves whichever icon
            // was set before.
            if (currency.equals("J")) {
                if (currentIcon != 'J')
                    iconImage.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("icon").I("icon_jewel"))));
                currentIcon = 'J';
            } else if (currency.equals("G")) {
                iconImage.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("icon").I("icon_gold"))));
                currentIcon = 'G';
            }
            iconImage.setVisible(true);
            valueLabel.setVisible(true);
            valueLabel.setText(value);
            confirmButton.setDisabled(false);
        }
    }
}

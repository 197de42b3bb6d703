/*
 * Builds an admin popup that shows one user's creation date, language and a numbered text list of
 * records. The data comes from commonHelper.getUserInfo called with "info". A button asks for
 * confirmation through the shared OK dialog, and only that dialog's OK calls getUserInfo with
 * "update" and closes it. The three labels are created once here and refilled by init(userId),
 * which must run before the button does anything.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class AdminDialog extends WindowDialog{
    /**
     * Empty until init stores a value; both button listeners do nothing while it is null or empty.
     */
    private String userId = "";
    Label createDate = null;
    Label lang = null;
    Label listLabel = null;
    public AdminDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        createDate = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        lang       = new Label("", GameUtils.getLabelStyleDefaultTextKo());
        listLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo());

        Table table1 = new Table();
        // Both tables are placed by absolute bounds inside the content table rather than laid out
        // by it, so they sit at fixed positions in an area about 1100 wide.
        table1.setBounds(  0, 525, 1100, 30);

        table1.add(createDate).padRight(50);
        table1.add(lang);
        getContentTable().addActor(table1);

        Table table2 = new Table();
        table2.add(listLabel);
        table2.setBounds(  0, 60, 1100, 420);
        getContentTable().addActor(table2);



        // Runs when the shared confirmation dialog's OK is pressed, not when btnOk is pressed. If
        // getUserInfo throws, the exception is only printed and hide is skipped, so the
        // confirmation stays open.
        ChangeListener btnOkListener = new ChangeListener() {

            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                try {
                    if(userId != null && userId.length() > 0){
                        GameUtils.commonHelper.getUserInfo(userId, "update");
                        GameUtils.commonOkDialog.hide(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        TextButton btnOk = new TextButton("제외", Assets.skin1);
        btnOk.setBounds(500, 15, 100, 30);
        btnOk.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(userId != null && userId.length() > 0){
                    // The confirmation gets btnOkListener as its OK handler, so the "update"
                    // request needs a second deliberate press.
                    GameUtils.showCommonOkDialog(getStage(), 'T', btnOkListener, "G", "1000", "제외시키겠습니까?");
                }
            }
        });
        getContentTable().addActor(btnOk);

        Image closeImage = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
        closeImage.setBounds(1040, 520, 50, 50);
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(null);
            }
        });
        getContentTable().addActor(closeImage);
    }

    /**
     * Fetches synchronously and expects JSON with a "userInfo" object and a "list" array. If the
     * result is null or empty, every label keeps its previous text. A parse error or missing key
     * is printed, which can leave the date and language updated but the list stale.
     */
    public void init(String userId){
        this.userId = userId;
        GameUtils.Log("userId=" + userId);
        try {
            String result = GameUtils.commonHelper.getUserInfo(this.userId, "info");

            if(result != null && result.length() > 0  ){
                JsonReader reader = new JsonReader();
                JsonValue resultJson = reader.parse(result);

                JsonValue userInfoJson = resultJson.get("userInfo");
                GameUtils.Log(userInfoJson);
                createDate.setText(userInfoJson.getString("createDate"));
                lang.setText(userInfoJson.getString("lang"));

                // All entries go into one buffer so the label is set only once, after the loop.
                StringBuffer sb = new StringBuffer();

                JsonValue listJson = resultJson.get("list");
                GameUtils.Log(listJson);
                JsonValue.JsonIterator iter = listJson.iterator();
                // Numbering starts at 1; for example, the first entry renders as "1. rankDate -
                // userNm - score - evolves - reinforces - wave -", then heros and other each on
                // their own line.
                int cnt = 1;
                while (iter.hasNext()){
                    JsonValue json = iter.next();
                    sb.append(cnt + ". ");
                    sb.append(json.getString("rankDate"));
                    sb.append(" - ");
                    sb.append(json.getString("userNm"));
                    sb.append(" - ");
                    sb.append(json.getString("score"));
                    sb.append(" - ");
                    sb.append(json.getString("evolves"));
                    sb.append(" - ");
                    sb.append(json.getString("reinforces"));
                    sb.append(" - ");
                    sb.append(json.getString("wave"));
                    sb.append(" - \n");
                    sb.append(json.getString("heros"));
                    sb.append(" - \n");
                    sb.append(json.getString("other"));
                    // The double newline leaves a blank line between entries.
                    sb.append("\n\n");
                    cnt++;
                }

                listLabel.setText(sb.toString());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

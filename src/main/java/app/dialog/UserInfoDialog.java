/*
 * Shows one user's account details and ranking history fetched from the server, with a button that
 * sends an update request for that user. loadUser stores userId and fills three labels from the
 * parsed reply. Both button handlers read that userId, so they do nothing until loadUser has
 * stored a non-empty id. The update request goes through a confirmation in UiHelper's result
 * dialog first.
 */
package app.dialog;

import app.core.UiHelper;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import utils.DataNode;
import utils.JsonReader;

public class UserInfoDialog extends BaseDialog {
    /**
     * Empty until loadUser runs; both button listeners require it to be non-null and non-empty.
     */
    private String userId = "";
    Label createDateLabel = null;
    Label langLabel = null;
    Label listLabel = null;

    public UserInfoDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        
        createDateLabel = new Label("", UiHelper.getBoldLabelStyle());
        langLabel = new Label("", UiHelper.getBoldLabelStyle());
        listLabel = new Label("", UiHelper.getBoldLabelStyle());

        Table t1 = new Table();
        t1.setBounds(0, 525, 1100, 30);
        t1.add(createDateLabel).padRight(50);
        t1.add(langLabel);
        getContentTable().addActor(t1);

        Table t2 = new Table();
        t2.add(listLabel);
        t2.setBounds(0, 60, 1100, 420);
        getContentTable().addActor(t2);
        
        // 제외 버튼 추가
        ChangeListener updateListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    if (userId!=null&&userId.length()>0) {
                        UiHelper.user.request(userId, "update");
                        UiHelper.resultDialog.hide(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ImageTextButton.ImageTextButtonStyle btnStyle = new ImageTextButton.ImageTextButtonStyle();
        btnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
        ImageTextButton updateButton = new ImageTextButton("제외", btnStyle);
        updateButton.setBounds(500, 15, 100, 30);
        updateButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (userId!=null&&userId.length()>0) {
                    // Opens the confirmation with updateListener, so the request is sent from that
                    // listener and not from this click.
                    UiHelper.showResultDialog(getStage(), 'T', updateListener, "G", "1000", "제외시키겠습니까?");
                }
            }
        });
        getContentTable().addActor(updateButton);

        // X 닫기 버튼 
        Actor closeBtn = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        closeBtn.setBounds(1040, 520, 50, 50);
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(null);
            }
        });
        getContentTable().addActor(closeBtn);
        
    }

    /**
     * Makes the "info" request on the calling thread and parses the reply as JSON with userInfo
     * and list children. A null or empty reply leaves every label unchanged. If parsing or a
     * lookup fails, the error is printed, and any labels already set keep their new text.
     */
    public void loadUser(String uid){
        userId = uid;
        UiHelper.log("userId="+userId);

        try {
            String ret = UiHelper.user.request(userId,"info");

            if (ret != null && ret.length() > 0) {
                JsonReader jr = new JsonReader();
                DataNode data = jr.parse(ret);

                DataNode userInfo = data.getChild("userInfo");
                UiHelper.log(userInfo);
                createDateLabel.setText(userInfo.getString("createDate"));
                langLabel.setText(userInfo.getString("lang"));
                //listLabel text setting
                StringBuffer sb = new StringBuffer();
                DataNode list =  data.getChild("list");
                UiHelper.log(list);
                // Each list entry becomes a numbered block, for example "1. rankDate - userNm -
                // score - evolves - reinforces - wave - ". The heros and other values follow on
                // their own lines, and a blank line separates entries.
                DataNode.JsonIterator iterator = list.iterator();
                int i = 1;
                while (iterator.hasNext()) {
                    DataNode node = iterator.next();
                    sb.append(i+ ". ");
                    sb.append(node.getString("rankDate"));
                    sb.append(" - ");
                    sb.append(node.getString("userNm"));
                    sb.append(" - ");
                    sb.append(node.getString("score"));
                    sb.append(" - ");
                    sb.append(node.getString("evolves"));
                    sb.append(" - ");
                    sb.append(node.getString("reinforces"));
                    sb.append(" - ");
                    sb.append(node.getString("wave"));
                    sb.append(" - ");
                    sb.append("\n");
                    sb.append(node.getString("heros"));
                    sb.append(" - ");
                    sb.append("\n");
                    sb.append(node.getString("other"));
                    sb.append("\n\n");
                    i++;
                }
                listLabel.setText(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    
}

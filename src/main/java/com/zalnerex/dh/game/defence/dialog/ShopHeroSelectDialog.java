/*
 * Builds a fixed, non-modal window that shows hero portrait panels from the hero JSON held by
 * DataManager. Only entries flagged isShow with grade type 'B' appear. The constructor caches that
 * JSON, so init must run after construction to fill the window.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ShopHeroSelectDialog extends WindowDialog {

    private ShopDialog shopDialog;

    /**
     * The whole hero data set, keyed by hero name. init iterates its children and uses each
     * child's name to build the atlas region and actor names.
     */
    private JsonValue heroJson;

    public ShopHeroSelectDialog(String title, Window.WindowStyle windowStyle, ShopDialog shopDialog) {
        super(title, windowStyle);
        this.shopDialog = shopDialog;
        setModal(false);
        setMovable(false);
        setResizable(false);

        heroJson = DataManager.getInstance().getHeroJson();
    }

    @Override
    public void init() {
        Table contentTable = new Table();

        int i=0;
        for (JsonValue.JsonIterator jsonIterator = heroJson.iterator(); jsonIterator.hasNext();) {
            JsonValue json = jsonIterator.next();

            // Skips hidden heroes and any grade other than 'B'. Because of this, the background
            // region looked up below is always "heroPanelB".
            if (!json.getBoolean("isShow") || json.getChar("gradeType")!='B') {
                continue;
            }

            String key = json.name;

            Table table = new Table();

            table.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel" + json.getChar("gradeType")))));

            contentTable.add(table).width(80).height(80).padRight(5).padLeft(2);

            Image heroImage = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + key));
            heroImage.setName("heroImg_" + key);
            table.addActor(heroImage);

            // Heroes of type 'T' or 'B' fill the 80x80 cell. Every other type is inset by 5 on
            // each side to 70x70.
            if (json.getChar("heroType") == 'T' || json.getChar("heroType") == 'B') {
                heroImage.setBounds(0, 0, 80, 80);
            } else {
                heroImage.setBounds(5, 5, 70, 70);
            }

            // i counts only the panels actually shown. The row break comes after the seventh shown
            // panel (i == 6), so any later panels stay on the second row.
            if (i == 6) {
                contentTable.row();
            }
            i++;
        }
        add(contentTable);
    }
}

/*
 * Builds a pop-up showing the heroes one ranked player used, as a fixed grid of 14 slots in two
 * rows of seven. The constructor creates every slot once, each holding a portrait image, a
 * reinforce label, a star icon and a star-count label, all named with the slot index. init later
 * finds those widgets by name and fills them from three comma-separated lists whose entries line
 * up by position. Because the widgets are reused, the dialog can be shown again for another player
 * without being rebuilt.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class RankDetailDialog extends WindowDialog {

    /**
     * Holds the 14 slot panels; init reaches each slot's widgets through this table by name.
     */
    Table heroTbl;

    public RankDetailDialog(String title, Window.WindowStyle windowStyle) {
        super(title, windowStyle);
        Table defaultTbl = new Table();
        defaultTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board1"))));
        defaultTbl.setBounds(50, 0, 650, 200);
        this.getContentTable().addActor(defaultTbl);

        heroTbl = new Table();
        // The names given below ("heroImg_", "reinforceTxt_", "starImg_", "starTxt_" plus the
        // index) must match the lookups in init, or findActor returns null there.
        for(int i = 0; i < 14; i++)
        {
            Table tbl = new Table();
            tbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel"+'A'))));
            heroTbl.add(tbl).width(80).height(80).padRight(5).padLeft(2);

            Image img = new Image();
            img.setName("heroImg_"+i);
            img.setBounds(5,5,70,70);
            tbl.addActor(img);

            Label txt = new Label("", GameUtils.getLabelStyleNum2());
            txt.setBounds(50, 50, 20,20);
            txt.setAlignment(Align.center);
            txt.setName("reinforceTxt_"+i);
            txt.setColor(Color.GOLD);
            tbl.addActor(txt);

            Image star = new Image(GameUtils.getAtlas("icon").findRegion("star"));
            star.setBounds(20,5,20,20);
            star.setName("starImg_"+i);
            tbl.addActor(star);

            Label starTxt = new Label("", GameUtils.getLabelStyleDefaultTextKo4());
            starTxt.setBounds(40,3,20,20);
            starTxt.setAlignment(Align.center);
            starTxt.setName("starTxt_"+i);
            tbl.addActor(starTxt);

            // A row break after slot 6 puts slots 0–6 on the first row and slots 7–13 on the
            // second.
            if(i == 6)
                heroTbl.row();
        }

        heroTbl.setBounds(0,0,650, 200);
        defaultTbl.addActor(heroTbl);

        exitBtn(692, -50);
    }

    public void init(String rankHero, String rankEvolv, String rankReinforce)
    {
        // An empty hero list returns without touching the slots, so a reused dialog keeps the
        // previous player's heroes.
        if(rankHero.length() > 0)
        {
            // Entry i of each list describes the same hero. For any hero whose type is not 'M',
            // evolv and reinforce need at least i+1 entries.
            String hero[] = rankHero.split(",");
            String evolv[] = rankEvolv.split(",");
            String reinforce[] = rankReinforce.split(",");

            int heroLength = hero.length;

            for(int i = 0; i < 14; i++)
            {
                Image img = heroTbl.findActor("heroImg_"+i);
                Label txt = heroTbl.findActor("reinforceTxt_"+i);
                Label starTxt = heroTbl.findActor("starTxt_"+i);
                Image star = heroTbl.findActor("starImg_"+i);

                // Slots past the number of heroes are cleared. With 9 heroes, slots 9–13 are
                // emptied.
                if(i < heroLength)
                {
                    char heroType = DataManager.getInstance().getHeroJson().get(hero[i]).getChar("heroType");
                    String panelCode = "panel_"+hero[i];
                    img.setDrawable(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion(panelCode))));
                    // Type 'T' or 'B' fills the whole 80×80 slot. 'M' gets a 50×50 image with a 15
                    // px margin on each side horizontally. Every other type gets the 70×70 default
                    // inset by 5.
                    if(heroType == 'T' || heroType == 'B')
                        img.setBounds(0, 0, 80, 80);
                    else if(heroType == 'M')
                        img.setBounds(15, 12.5f, 50, 50);
                    else
                        img.setBounds(5,5,70,70);

                    // For type 'M' the reinforce and star widgets are blanked, and its evolv and
                    // reinforce entries are never read.
                    if(heroType == 'M') {
                        txt.setText("");
                        starTxt.setText("");
                        star.setVisible(false);
                    }
                    else {
                        // Shows values such as "+3" for reinforce and "X2" for stars.
                        txt.setText("+" + reinforce[i]);
                        starTxt.setText("X" + evolv[i]);
                        star.setVisible(true);
                    }
                }
                else
                {
                    img.setDrawable(null);
                    txt.setText("");
                    starTxt.setText("");
                    star.setVisible(false);
                }
            }
        }
    }
}

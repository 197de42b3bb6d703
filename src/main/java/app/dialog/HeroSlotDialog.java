/*
 * Shows a two-row grid of fourteen hero slots on a board panel and fills it from comma-separated
 * id, star and reinforce lists. The constructor builds every slot once and names its children with
 * an index suffix; setSlots later finds them by those names and updates them in place. A click on
 * the dialog outside the board closes it.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.UiHelper;
import game.audio.SaveData;

public class HeroSlotDialog extends BaseDialog {

    Table boardTable;
    Table slotGrid;

    public HeroSlotDialog(String title, WindowStyle windowStyle) {
        super(title, windowStyle);

        boardTable = new Table();
        boardTable.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("Contents_board1"))));
        boardTable.setBounds(50, 0, 650, 200);
        getContentTable().addActor(boardTable);

        slotGrid = new Table();
        // Each slot gets four named children, heroImg_i, reinforceTxt_i, starImg_i and starTxt_i,
        // which setSlots locates by name, so the names here and there must match.
        for (int i = 0; i < 14; i++) {
            Table slotTable = new Table();
            slotTable.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("heroPanel" + 'A'))));
            slotGrid.add(slotTable).width(80).height(80).padRight(5).padLeft(2);

            Image heroImg = new Image();
            heroImg.setName("heroImg" + "_" + i);
            heroImg.setBounds(5, 5, 70, 70);
            slotTable.addActor(heroImg);

            Label reinforceTxt = new Label("", UiHelper.getValueLabelStyle());
            reinforceTxt.setBounds(50, 50, 20, 20);
            reinforceTxt.setAlignment(Align.center);
            reinforceTxt.setName("reinforceTxt" + "_" + i);
            reinforceTxt.setColor(Color.GOLD);
            slotTable.addActor(reinforceTxt);

            Image image = new Image(UiHelper.getAtlas("icon").I("star"));
            image.setBounds(20, 5, 20, 20);
            image.setName("starImg" + "_" + i);
            slotTable.addActor(image);

            Label starTxt = new Label("", UiHelper.getTipLabelStyle());
            starTxt.setBounds(40, 3, 20, 20);
            starTxt.setAlignment(Align.center);
            starTxt.setName("starTxt" + "_" + i);
            slotTable.addActor(starTxt);

            // Breaking the row after index 6 gives two rows of seven.
            if (i == 6)
                slotGrid.row();
        }
        slotGrid.setBounds(0, 0, 650, 200);
        boardTable.addActor(slotGrid);
        addCloseButton(692, -50);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count, so clicks on slots or other
                // children never close it; the point is then tested against the board's x, y,
                // width and height.
                if (event.getTarget() instanceof HeroSlotDialog) {
                    // boardTable 밖을 클릭했을 때만 다이얼로그 숨기기
                    if (!(x > boardTable.getX() && x <= boardTable.getX() + boardTable.getWidth() &&
                            y > boardTable.getY() && y <= boardTable.getY() + boardTable.getHeight()))
                        hide(null); // null을 전달할 경우 애니메이션 없이 즉시 닫힘
                }
            }
        });
    }

    /**
     * The three lists are parallel by index: slot i shows ids[i], stars[i] and reinforces[i], so
     * for any hero not of type M the star and reinforce lists need at least i+1 entries. Example:
     * "a,b" fills slots 0 and 1 and clears 2 to 13.
     */
    public void setSlots(String heroSlots, String slotStar, String slotReinforce) {
        // 슬롯 목록이 비어 있으면 아무것도 하지 않는다.
        if(heroSlots.length() > 0) {
            // An empty heroSlots leaves every slot as it was, earlier heroes included.
            String[] ids = heroSlots.split(",");
            String[] stars = slotStar.split(",");
            String[] reinforces = slotReinforce.split(",");

            int maxLen = ids.length;

            for (int i = 0; i < 14; i++) {
                Image heroImg = slotGrid.findActor("heroImg" + "_" + i);
                Label reinforceTxt = slotGrid.findActor("reinforceTxt" + "_" + i);
                Label starTxt = slotGrid.findActor("starTxt" + "_" + i);
                Image starImg = slotGrid.findActor("starImg" + "_" + i);
                if (i < maxLen) {
                    char ht = SaveData.getInstance().getHeroTable().getRow(ids[i]).getChar("heroType");
                    String panel = "panel_" + ids[i];
                    heroImg.setDrawable(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("icon").I(panel))));

                    // T and B icons fill the whole 80 by 80 slot, M icons are 50 by 50 inset at
                    // (15, 12.5), and others are 70 by 70 inset by 5.
                    if (ht == 'T' || ht == 'B') {
                        heroImg.setBounds(0, 0, 80, 80);
                    } else if (ht == 'M') {
                        heroImg.setBounds(15, 12.5f, 50, 50);
                    } else {
                        heroImg.setBounds(5, 5, 70, 70);
                    }

                    // M heroes show no star or reinforce marks.
                    if (ht == 'M') {
                        reinforceTxt.setText("");
                        starTxt.setText("");
                        starImg.setVisible(false);
                    } else {
                        reinforceTxt.setText("+" + reinforces[i]);
                        starTxt.setText("X" + stars[i]);
                        starImg.setVisible(true);
                    }
                } else {
                    // Slots past the end of the list are cleared so heroes from an earlier, longer
                    // list do not linger.
                    heroImg.setDrawable(null);
                    reinforceTxt.setText("");
                    starTxt.setText("");
                    starImg.setVisible(false);
                }
            }
        }

    }
}

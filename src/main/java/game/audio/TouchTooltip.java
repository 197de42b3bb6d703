/*
 * Builds a fixed 245x85 panel on the board background. For each child of GameEngine's
 * treasureItemNode it adds the treasure icon and a count taken from UiHelper.counts. Each count
 * label is named "itemCntLabel_" plus the treasure key, so updateItemCount can find it and rewrite
 * its text after a count changes.
 */
package game.audio;

import app.core.UiHelper;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import util2.DataNode;

public class TouchTooltip extends Table {

	public TouchTooltip(float pos_x, float pos_y) {
		
        this.setName("treasureInfoActor");
        
        // 창 초기 셋팅
        int boxWidth = 245;
        int boxHeight = 85;

        
        this.setBounds(pos_x, pos_y, boxWidth, boxHeight);
        this.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("STATUS_UI_BOARD"))));
        
        this.center();
        int idx = 0;
        for(DataNode child : GameEngine.getInstance().treasureItemNode) {
            String treasureKey = child.name;

            Image itemImg = new Image(UiHelper.getAtlas("treasure").I(treasureKey));
            this.add(itemImg).width(30).height(30).padRight(4).padBottom(2);

            // Shows 0 when the counts map is null or has no entry for this key.
            int itemCnt = (UiHelper.counts!=null && UiHelper.counts.get(treasureKey) != null) ? UiHelper.counts.get(treasureKey) : 0;
            Label itemCntLabel = new Label(Integer.toString(itemCnt), UiHelper.getValueLabelStyle());
            itemCntLabel.setName("itemCntLabel_"+treasureKey);
            itemCntLabel.setName("itemCntLabel_"+treasureKey);
            itemCntLabel.setAlignment(Align.left);
            this.add(itemCntLabel).width(24).padBottom(2);

            // A row break comes only after the fourth entry (idx 3), so seven treasures show as 4
            // on the first row and 3 on the second.
            if (idx == 3) {
                this.row();
            }
            idx++;
        }
	} 
	
	public void updateItemCount(String name) {
       Label itemCntLabel = (Label) this.findActor("itemCntLabel_"+name);

       // Unlike the constructor, this reads UiHelper.counts without a null check, so counts must
       // exist by the time it is called. A key with no count leaves the label unchanged.
       if(itemCntLabel != null && UiHelper.counts.get(name) != null) {
           itemCntLabel.setText(""+UiHelper.counts.get(name));
       }
	}
}

/*
 * Builds a 245 by 85 status panel with an icon and a count for each entry in the quest manager's
 * treasure JSON, taking counts from GameUtils.monsterTreasureInfo. Each count label is named after
 * its item id, so refresh can find it later through findActor and rewrite its text. refreshAll
 * passes every key in the shared count map to refresh.
 */
package com.zalnerex.dh.game.defence.manager;

import java.util.Iterator;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class TreasureInfoActor extends Table{

	public TreasureInfoActor(float x,float y){
		setName("treasureInfoActor");
		setBounds(x,y,245,85);
		setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));
		
		center();
		
		int idx = 0;
		Iterator<JsonValue> treasureItemJsonItr = QuestManager.getInstance().treasureItemJson.iterator();
		while(treasureItemJsonItr.hasNext()){
			JsonValue treasureItemJson = treasureItemJsonItr.next();
			
			// The JSON entry's key is the item id. It names both the atlas region and the count
			// label.
			String itemId = treasureItemJson.name;
			
			Image treasureImg = new Image(GameUtils.getAtlas("treasure").findRegion(itemId));
			add(treasureImg).width(30).height(30).padRight(4).padBottom(2);
				
			// An item missing from the count map, or a null map, shows 0.
			int treasureCnt = 0;
			if(GameUtils.monsterTreasureInfo != null && GameUtils.monsterTreasureInfo.get(itemId) != null){
				treasureCnt = GameUtils.monsterTreasureInfo.get(itemId);
			}
			
			Label treasureInfoLabel = new Label(Integer.toString(treasureCnt),GameUtils.getLabelStyleNum2());
			treasureInfoLabel.setName("itemCntLabel_"+itemId);
			treasureInfoLabel.setName("itemCntLabel_"+itemId);
			treasureInfoLabel.setAlignment(Align.left);
			
			add(treasureInfoLabel).width(24).padBottom(2);
			
			// The only row break comes after the fourth item (idx 3), so every later item shares
			// the second row.
			if(idx == 3){
				row();
			}
			
			idx++;
		}
	}
	public void refresh(String treasureId){
		Label cnt = (Label)findActor("itemCntLabel_"+treasureId);
		// An id with no label on this panel, or no count in the map, is left as it is.
		if(cnt != null && GameUtils.monsterTreasureInfo.get(treasureId) != null){
			cnt.setText(""+GameUtils.monsterTreasureInfo.get(treasureId));
		}
	}
	public void refreshAll(){
		if(GameUtils.monsterTreasureInfo != null){
			for(String treasureId : GameUtils.monsterTreasureInfo.keySet()){
				refresh(treasureId);
			}
		}
	}
}

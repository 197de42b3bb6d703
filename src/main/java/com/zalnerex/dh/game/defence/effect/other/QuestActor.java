/*
 * Draws a quest button and overlays an exclamation mark when the quest manager reports a quest or
 * growth reward to check. It polls the manager about once a second from draw and keeps the last
 * answer between polls.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class QuestActor extends Actor {
	/**
	 * Starting at 1 makes the first draw poll at once instead of waiting a second.
	 */
	private float questTime = 1f;
	private boolean isCheck = false;
	
	boolean isGrowSub = false;
	
	TextureRegion questBtn = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Square_BTN_parchment"));
	
	public QuestActor() {
		setWidth(60);
		setHeight(60);
	}
	
	TextureRegion mark = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
	    super.draw(batch, parentAlpha);
	    
	    batch.draw(questBtn, getX(), getY());
		
	    questTime += Gdx.app.getGraphics().getDeltaTime();
		if(questTime >= 1){
			questTime = 0;
			QuestManager questManager = QuestManager.getInstance();
			try {
				isCheck = questManager.isCheckQuest();
				
				// Growth is asked only when no quest is flagged; otherwise isGrowSub keeps its old
				// value, which does not matter because the mark shows either way.
				if(!isCheck) {
					isGrowSub = questManager.isCheckGrowSub();
				}
			} catch (Exception e) {
				// On failure both flags keep their previous values until the next poll.
				e.printStackTrace();
			}
		}
		if(isCheck || isGrowSub)
	 		batch.draw(mark, getX()+42, getY()+24);
		
	}
}

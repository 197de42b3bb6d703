/*
 * Shows the current main quest as a two-line panel on a faint dark background: a title and a
 * progress or finished line. init reads the quest and its target count from QuestManager and sets
 * the title; it must be called before draw shows anything. draw then polls the "Q" counter once a
 * second, rewrites the second line, and unchecks the quest button given to setQuestBtn once the
 * target is reached.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class QuickQuestActor extends Table {
	
	ImageButton questBtn;
	private float questCheckTime = 0f;
	private Label questTitle = null;
	private Label questDes = null;
	private String finish = GameUtils.getLocale().get("other.finish");
	
	private JsonValue currentMainQuest = null;
	
	private String mainTitle = "[" + GameUtils.getLocale().get("other.questMain") + "] ";
	
	private int questData = 0;
	private boolean isMainFinish = false;
	
	private boolean isLight = true;
	
	private float effectTime = 0;
	
	private char questType = 'W';
	
	private Image maxEffectImg = null;
	Color effectColor = null;
	
	public boolean isMainShow = true;
	
	public QuickQuestActor() {
		int width0;
		
		// Languages other than Korean get a 20-pixel-wider panel for longer text.
		if(!DataManager.getInstance().getLanguage().equals("ko")){
			width0 = 260;			
		}else{
			width0 = 240;
		}
		
		// A single pixel of black at 15% alpha, stretched as the table background; the pixmap can
		// be disposed once the texture is made from it.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(0, 0, 0, 0.15f);
		pixmap.drawPixel(0, 0);
		TextureRegionDrawable trd = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
		pixmap.dispose();
		
		setWidth(width0);
		setHeight(50);
		setBackground(trd);
		
		questTitle = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		questTitle.setColor(Color.CHARTREUSE);
		questTitle.setWidth(width0);
		questTitle.setAlignment(Align.right);
		questTitle.setPosition(-5, 25);
		
		questDes = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
		questDes.setWidth(width0);
		questDes.setAlignment(Align.right);
		questDes.setPosition(-5, 2);
		
		add(questTitle).padTop(2).padBottom(7).row();
		add(questDes).padBottom(2);
		
	}
	
	InputEvent inputEvent = null;
	
	public void init() {
		isMainFinish = false;
		
		currentMainQuest = QuestManager.getInstance().getCurrentMainQeust();
		if(currentMainQuest != null) {			
			isMainShow = true;
			
			// For type 'W' the target count goes into the title, e.g. questData 30 gives the main
			// prefix, then "30 ", then the localized quest text.
			questType = currentMainQuest.getChar("questType");
			questData = QuestManager.getInstance().getMainQuestData();
			
			if(questType == 'W'){
				questTitle.setText(mainTitle + questData +" " + GameUtils.getLocaleStr("quest." + questType));	
				
				if(!DataManager.getInstance().getLanguage().equals("ko")){
					questTitle.setScale(1);
				}
			}else{
				if(!DataManager.getInstance().getLanguage().equals("ko")){
					if(questType == 'D'){
						// Outside Korean, type 'D' shrinks the title font to 0.9.
						questTitle.setFontScale(0.9f);
						
					}else{
						questTitle.setScale(1);
					}
					
					questTitle.setText(mainTitle + GameUtils.getLocaleStr("quest." + questType));
				}else{				
					questTitle.setText(mainTitle + GameUtils.getLocaleStr("quest." + questType));
				}
			}
			
			// Set to 1 so the first draw after init polls progress at once.
			questCheckTime = 1f;
			
			if(questType == 'W')
				questDes.setText("");
			
			inputEvent = new InputEvent();
			
		}else{
			isMainShow = false;
		}
	}
	
	public void setQuestBtn(ImageButton questBtn) {
		this.questBtn = questBtn;
	}
	
	/**
	 * Creates the image only once: a white 30x50 block near the top-right corner with alpha 0, so
	 * it starts invisible.
	 */
	public void initMaxEffect() {
		if(maxEffectImg == null){
			maxEffectImg = new Image(GameUtils.getColoredDrawable(30, 50, Color.WHITE));
			maxEffectImg.setPosition(Assets.WIDTH-40, Assets.HEIGHT-122);
			effectColor = maxEffectImg.getColor();
			effectColor.a = 0;
		}
	}
	
	private EncryptUtils encryptUtils = EncryptUtils.getInstance();
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
	    super.draw(batch, parentAlpha);
	    
	    if(currentMainQuest != null){
	    	
	    	questCheckTime += Gdx.app.getGraphics().getDeltaTime();			
			if(questCheckTime >= 1.0){
				questCheckTime = 0;
				
				try {
					QuestManager questManager = QuestManager.getInstance();
					
					// The "Q" counter is compared with the target: 12 against 30 shows "12 / 30",
					// and 30 or more shows the finished text.
					long questMap = questManager.getQuestMap("Q");
					
					if(questMap >= questData) {
						// isMainFinish stays true until the next init resets it.
						isMainFinish = true;
						if(questBtn != null) {
							// Unchecks the linked quest button once the main quest is reached.
							if(questBtn.isChecked()) 
								questBtn.setChecked(false);
						}
					}
					
					if(isMainFinish) {						
						questDes.setText(finish);
					}else{
						if(questType != 'W')
							questDes.setText(questMap + " / " + questData);
					}
					
					
				} catch (Exception e) {
					// A failure skips this second's update and leaves the text unchanged until the
					// next poll.
					e.printStackTrace();
				}
				
			}
	    }      
	}	


}

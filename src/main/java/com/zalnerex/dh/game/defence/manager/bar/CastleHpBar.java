/*
 * Castle health bar. It reads upgrade levels from the encrypted castle table and looks them up in
 * the castle JSON level tables to get maximum HP, the regeneration amount and the regeneration
 * interval. HP then regenerates inside each draw call. Damage goes through hit, percentage heals
 * through recoveryHp, and initWave refills the bar. All three go through the overridden setValue,
 * so the number label stays in step. A heal also starts a red overlay that fades in and out while
 * draw runs.
 */
package com.zalnerex.dh.game.defence.manager.bar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CastleHpBar extends ProgressBar{
	/**
	 * Seconds gathered since the last regeneration tick, set back to 0 on each tick.
	 */
	private float recoveryTime		= 0;
	private float recoveryCooldown	= 0;
	private int recovery			= 0;
	
	private boolean isRecoveryEffect= false;
	private float effectTime		= 0;
	private Image effectImg			= null;
	private Color effectColor		= null;
	private boolean isLight			= true;
	
	TextureRegion bg;
	TextureRegion hpImg1;
	TextureRegion hpImg2;
	
	Label castleHp;
	public CastleHpBar(float min,float max, float stepSize,boolean vertical, ProgressBarStyle style){
		super(min, max, stepSize,vertical,style);
		
		bg = new TextureRegion(Assets.manager.get(Assets.progressbar, Texture.class));
		
		hpImg1 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bar_hp"));
		hpImg2 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bar_hp2"));

		castleHp = new Label(Integer.toString((int)max),GameUtils.getLabelStyleNum1());
		castleHp.setAlignment(Align.center);
		castleHp.setBounds(5.0f, Assets.HEIGHT-30, 306, 22);
		
		JsonValue jv = DataManager.getInstance().getCastleJson();
		
		String castle01Level = "0";
		String castle02Level = "0";
		String castle03Level = "0";
		int castle16Level = 0;
		
		try{
			StringBuffer sql = new StringBuffer();
			// Ids are stored encrypted, so the IN list holds encrypted ids and each returned row
			// is decrypted before it is matched.
			sql.append("('").append(EncryptUtils.getInstance().encryptAES("castle01")).append("',");
			sql.append("'").append(EncryptUtils.getInstance().encryptAES("castle16")).append("',");
			sql.append("'").append(EncryptUtils.getInstance().encryptAES("castle02")).append("',");
			sql.append("'").append(EncryptUtils.getInstance().encryptAES("castle03")).append("')");
			
			DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "id,level", "id in "+sql.toString());
			
			while(cursor.next()){
				String id 		= EncryptUtils.getInstance().decryptAES(cursor.getString("id"));
				String level 	= EncryptUtils.getInstance().decryptAES(cursor.getString("level"));
				
				if(id.equals("castle01")) castle01Level = level;
				else if(id.equals("castle02")) castle02Level = level;
				else if(id.equals("castle03")) castle03Level = level;
				else if(id.equals("castle16")) castle16Level = Integer.parseInt(level);
			}
		}catch(Exception e){
			// If the query fails, the levels keep their defaults. The level "0" table entries are
			// then used and castle16 adds nothing.
			e.printStackTrace();
		}
		
		int hp = jv.get("castle01").get("levelTbl").get(castle01Level).getInt("data");
		recovery = jv.get("castle02").get("levelTbl").get(castle02Level).getInt("data");
		recoveryCooldown = jv.get("castle03").get("levelTbl").get(castle03Level).getFloat("data");
		
		// Adds the RA05 relic bonus, then 10 HP per castle16 level; for example, level 3 adds 30.
		hp += QuestManager.getInstance().getRelickData("RA05");

		if(castle16Level > 0){
			hp += (castle16Level * 10);
		}
		
		// The computed HP replaces the constructor's max, which only sets the label's first text.
		setRange(0, hp);
		
		isRecoveryEffect = false;
		isLight = true;
		effectTime = 0;
		effectImg = new Image(GameUtils.getColoredDrawable(306,25,Color.RED));
		effectColor = effectImg.getColor();
		effectColor.a = 0;
		effectImg.setPosition(5, Assets.HEIGHT-30);
	}
	@Override
	public void draw(Batch batch,float parentAlpha){
		batch.draw(bg, getX()-2, getY()-2,getWidth()+4,getHeight()+4);
		
		super.draw(batch,parentAlpha);
		
		// Below 10% of the range, the bar_hp2 icon is drawn instead of bar_hp.
		if(getPercent() < 0.1f){
			batch.draw(hpImg2,getX()+1,getY()+1);
		}else{
			batch.draw(hpImg1,getX()+1,getY()+1);	
		}
		
		castleHp.draw(batch,parentAlpha);
		
		// Regeneration runs on frame time inside draw, so it happens only while the bar is drawn,
		// below max and not paused. With cooldown 2.0, recovery 5 and value 90 of 100, two seconds
		// of frames raise it to 95, capped at max.
		if(getValue() < getMaxValue() && !GameUtils.isPause){
			recoveryTime += Gdx.graphics.getDeltaTime();
			if(recoveryTime >= recoveryCooldown){
				recoveryTime = 0;
				int tmpHp = (int)getValue() + recovery;
				setValue((tmpHp > getMaxValue()) ? (int)getMaxValue():tmpHp);
			}
		}
		
		if(isRecoveryEffect){
			
			// The overlay alpha climbs to 0.4 over about 0.4 s, then falls back to 0 over the same
			// time, and the effect stops.
			if(isLight){
				effectTime += Gdx.graphics.getDeltaTime(); 
				
				if(effectTime >= 0.4f){
					isLight = false;
					effectTime = 0.4f;
				}
			}else{
				effectTime -= Gdx.graphics.getDeltaTime();
				
				if(effectTime <= 0){
					isRecoveryEffect = false;
					effectTime = 0;
				}
			}
			// Ending and restarting the batch flushes the sprites queued before the overlay; the
			// second pair flushes the overlay itself.
			batch.end();
			batch.begin();
			
			effectColor.a = effectTime;
			effectImg.draw(batch, parentAlpha);
			
			batch.end();
			batch.begin();
			
			// Image.draw leaves its tint on the batch, so the batch colour is set back to this
			// actor's colour before later draws.
			batch.setColor(getColor());
		}
	}

	@Override
	public boolean setValue (float value) {
		super.setValue(value);
		// The label shows the requested value truncated to int, not the value the bar is animating
		// through.
		castleHp.setText(Integer.toString((int)value));
		return false;		
	}

	public void initWave(){
		// Animation is turned off so the refill shows at once, then set back to 0.2 s for later
		// changes.
		setAnimateDuration(0);
		setValue(getMaxValue());
		setAnimateDuration(0.2f);
	}

	public void hit(int atk){
		int tmpHp = ((int)getValue()) - atk;
		setValue(tmpHp < 0 ? 0:tmpHp);
	}
	
	public void recoveryHp(int hpPer){
		// Integer math on a percentage of max: max 400, 25% and current 300 give 100 + 300 = 400,
		// capped at max.
		int tmpHp = ((int)getMaxValue() * hpPer / 100) + ((int)getValue());
		setValue((tmpHp > getMaxValue()) ? (int)getMaxValue():tmpHp);
		
		effectTime = 0;
		effectColor.a = 0;
		isRecoveryEffect = true;
		isLight = true;
	}


}

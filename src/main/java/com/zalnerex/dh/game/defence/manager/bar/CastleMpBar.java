/*
 * Castle mana bar. It reads the castle04 to castle06 upgrade levels from the encrypted castle
 * table and looks them up in the castle JSON to get maximum MP, the regeneration amount and the
 * regeneration interval. MP regenerates during draw. skillLaunch spends MP, while recoveryMpPer
 * and recoveryMp restore it and trigger a sky-blue overlay that fades in and out. Every change
 * passes through the overridden setValue, which keeps the number label current.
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

public class CastleMpBar extends ProgressBar{

	/**
	 * Frame time gathered toward the next regeneration tick.
	 */
	private float recoveryTime		= 0;
	private float recoveryCooldown	= 0;
	/**
	 * MP added per tick, taken from the castle05 level table.
	 */
	private int recovery			= 0;
	
	private boolean isRecoveryEffect= false;
	private float effectTime		= 0;
	private Image effectImg			= null;
	private Color effectColor		= null;
	private boolean isLight			= true;
	
	TextureRegion bg;
	TextureRegion mpImg1;
	TextureRegion mpImg2;
	Label castleMp;
	public CastleMpBar(float min,float max, float stepSize,boolean vertical, ProgressBarStyle style){
		super(min, max, stepSize,vertical,style);

		
		isRecoveryEffect = false;
		isLight = true;
		effectTime = 0;
		effectImg = new Image(GameUtils.getColoredDrawable(306,25,Color.SKY));
		effectColor = effectImg.getColor();
		effectColor.a = 0;
		effectImg.setPosition(5, Assets.HEIGHT-60);
		
		// Value changes animate over 0.2 s from the start. initWave turns this off only for its
		// instant refill.
		setAnimateDuration(0.2f);
		
		bg = new TextureRegion(Assets.manager.get(Assets.progressbar, Texture.class));
		
		mpImg1 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bar_mp"));
		mpImg2 = new TextureRegion(GameUtils.getAtlas("icon").findRegion("bar_mp2"));
		castleMp = new Label(Integer.toString((int)max),GameUtils.getLabelStyleNum1());
		castleMp.setAlignment(Align.center);
		castleMp.setBounds(5.0f, Assets.HEIGHT-60, 306, 22);
		
		JsonValue jv = DataManager.getInstance().getCastleJson();
		
		String castle04Level = "0";
		String castle05Level = "0";
		String castle06Level = "0";
		
		try{
			StringBuffer sql = new StringBuffer();
			// The ids are encrypted before they go into the IN list, because the table stores them
			// that way; rows are decrypted before the ids are compared.
			sql.append("('").append(EncryptUtils.getInstance().encryptAES("castle04")).append("',");
			sql.append("'").append(EncryptUtils.getInstance().encryptAES("castle05")).append("',");
			sql.append("'").append(EncryptUtils.getInstance().encryptAES("castle06")).append("')");
			
			DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "id,level", "id in "+sql.toString());
			
			while(cursor.next()){
				String id 		= EncryptUtils.getInstance().decryptAES(cursor.getString("id"));
				String level 	= EncryptUtils.getInstance().decryptAES(cursor.getString("level"));
				
				if(id.equals("castle04")) castle04Level = level;
				else if(id.equals("castle05")) castle05Level = level;
				else if(id.equals("castle06")) castle06Level = level;
			}
		}catch(Exception e){
			// On failure all three levels stay "0", so the level-0 table rows decide MP and
			// regeneration.
			e.printStackTrace();
		}
		
		int mp = jv.get("castle04").get("levelTbl").get(castle04Level).getInt("data");
		recovery = jv.get("castle05").get("levelTbl").get(castle05Level).getInt("data");
		recoveryCooldown = jv.get("castle06").get("levelTbl").get(castle06Level).getFloat("data");
		
		// The RA06 relic bonus is added on top of the level-table maximum.
		mp += QuestManager.getInstance().getRelickData("RA06");
		
		// The range comes from the computed MP, not from the constructor's max, which only sets
		// the label's first text.
		setRange(0, mp);
	}
	@Override
	public void draw(Batch batch,float parentAlpha){
		batch.draw(bg, getX()-2, getY()-2,getWidth()+4,getHeight()+4);
		super.draw(batch,parentAlpha);
		

		// The bar_mp2 icon replaces bar_mp once MP drops below 10% of the range.
		if(getPercent() < 0.1f){
			batch.draw(mpImg2,getX()+5,getY());
		}else{
			batch.draw(mpImg1,getX()+5,getY());	
		}
		
		castleMp.draw(batch,parentAlpha);
		
		// Regeneration counts frame time only while drawn, below max and unpaused. With cooldown
		// 1.5, recovery 3 and value 48 of 50, one tick after 1.5 s yields 50, since 51 is capped.
		if(getValue() < getMaxValue() && !GameUtils.isPause){
			recoveryTime += Gdx.graphics.getDeltaTime();
			if(recoveryTime >= recoveryCooldown){
				recoveryTime = 0;
				int tmpMp = (int)getValue() + recovery;
				setValue((tmpMp > getMaxValue()) ? (int)getMaxValue():tmpMp);
			}
		}
		
		if(isRecoveryEffect){
			
			// Alpha rises to 0.4 over about 0.4 s, then falls to 0 and ends the effect.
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
			// Flushing the batch around the overlay keeps it apart from the bar sprites drawn
			// before and after it.
			batch.end();
			batch.begin();
			
			effectColor.a = effectTime;
			effectImg.draw(batch, parentAlpha);
			
			batch.end();
			batch.begin();
			
			// Restores the batch tint that Image.draw changed, so later actors are not drawn sky
			// blue or faded.
			batch.setColor(getColor());
		}
	}

	@Override
	public boolean setValue (float value) {
		super.setValue(value);
		castleMp.setText(Integer.toString((int)value));
		return false;		
	}

	public void initWave(){
		setAnimateDuration(0);
		setValue(getMaxValue());
		setAnimateDuration(0.2f);
	}

	/**
	 * Spending more MP than is left clamps the value at 0 instead of going negative.
	 */
	public void skillLaunch(int mp){
		int tmpMp = ((int)getValue()) - mp;
		setValue(tmpMp < 0 ? 0:tmpMp);
	}
	
	public void recoveryMpPer(int mpPer){
		// Integer math on a percentage of max: max 200, 15% and current 20 give 30 + 20 = 50.
		int tmpMp = ((int)getMaxValue() * mpPer / 100) + ((int)getValue());
		setValue((tmpMp > getMaxValue()) ? (int)getMaxValue():tmpMp);
		
		effectTime = 0;
		effectColor.a = 0;
		isRecoveryEffect = true;
		isLight = true;
	}
	
	public void recoveryMp(int mp){
		// Flat restore capped at max; it starts the same overlay as the percentage restore.
		int tmpMp = ((int)getValue()) + mp;
		setValue((tmpMp > getMaxValue()) ? (int)getMaxValue():tmpMp);
		
		effectTime = 0;
		effectColor.a = 0;
		isRecoveryEffect = true;
		isLight = true;
	}
	
}

/*
 * Generic progress bar drawn over a shared background region. When isEffect is set, it pulses a
 * white overlay while the value sits at its maximum.
 */
package com.zalnerex.dh.game.defence.manager.bar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CommonBar  extends ProgressBar{

	TextureRegion bg;
	public boolean isEffect= false;
	
	private boolean isLight	= true;
	private float effectTime= 0;
	private Image maxEffectImg	= null;
	Color effectColor = null;
	
	public CommonBar(float min,float max, float stepSize,boolean vertical, ProgressBarStyle style){
		super(min, max, stepSize,vertical,style);
		
		
		bg = GameUtils.getCommonBarbg();
	}
	
	@Override
	public void draw(Batch batch,float parentAlpha){
		batch.draw(bg, getX()-2.2f, getY()-2.2f,getWidth()+4.4f,getHeight()+4.4f);
		
		super.draw(batch,parentAlpha);
		
		if(isEffect && getValue() >= getMaxValue()){
			initMaxEffect();
			if(isLight){
				// Unlike the castle bars, this pulse loops. Alpha moves between 0 and 0.35 at one
				// fifth of frame time, so each half takes about 1.75 s.
				effectTime += Gdx.graphics.getDeltaTime() / 5;
				
				if(effectTime >= 0.35f){
					isLight = false;
					effectTime = 0.35f;
				}
			}else{
				effectTime -= Gdx.graphics.getDeltaTime() / 5;
				
				if(effectTime <= 0){
					isLight = true;
					effectTime = 0;
				}
			}
			
			effectColor.a = effectTime;
			maxEffectImg.setPosition(getX()-3, getY()-3);
			maxEffectImg.draw(batch, parentAlpha);
		}

	}
	
	/**
	 * The overlay is made once, 6 px larger than the bar at that moment, so later resizing leaves
	 * it at the old size.
	 */
	public void initMaxEffect(){
		if(maxEffectImg == null){
			maxEffectImg = new Image(GameUtils.getColoredDrawable((int)getWidth()+6,(int)getHeight()+6,Color.WHITE));
			maxEffectImg.setPosition(getX()-3, getY()-3);
			effectColor = maxEffectImg.getColor();
			effectColor.a = 0;
		}
	}

}

/*
 * Progress bar for the current wave or boss. It holds remaining enemy HP under a centered caption.
 * setWave resets the range and caption, and setWaveValue or setBossValue subtract damage, clamped
 * at 0.
 */
package com.zalnerex.dh.game.defence.manager.bar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class CastleWaveBar extends ProgressBar{
	
	TextureRegion bg;
	Label castleWave;
	public CastleWaveBar(float min,float max, float stepSize,boolean vertical, ProgressBarStyle style){
		super(min, max, stepSize,vertical,style);
		
		bg = new TextureRegion(Assets.manager.get(Assets.progressbar, Texture.class));
		
		castleWave = new Label(Integer.toString((int)max),GameUtils.getLabelStyleNum1());
		castleWave.setBounds(898, Assets.HEIGHT-50, 302, 35);
		castleWave.setAlignment(Align.center);

	}
	@Override
	public void act (float delta) {
		if(!GameUtils.isPause){
			super.act(delta);
		}
	}
	@Override
	public void draw(Batch batch,float parentAlpha){
		batch.draw(bg, getX()-3.0f, getY()-3.8f,6+getWidth(),7.6f+getHeight());
		
		super.draw(batch,parentAlpha);
		
		castleWave.draw(batch,parentAlpha);

	}
	public void setWaveValue(int atk){
		int tmpV =((int)getValue()) - atk; 
		
		setValue(tmpV <= 0 ? 0:tmpV);
	}
	/**
	 * Unlike setWaveValue, the value is not truncated to int, so fractional damage builds up.
	 */
	public void setBossValue(float atk){
		float tmpV = getValue() - atk; 
		
		setValue(tmpV <= 0 ? 0:tmpV);
	}
	/**
	 * The type letter picks the caption: 'R' gives BOSS, 'I' and 'O' give ROUND, 'P' gives Lv, 'B'
	 * gives none and any other letter gives WAVE. For example, setWave(5, 1000, 'I') shows ROUND 5
	 * over a full 1000 bar.
	 */
	public void setWave(int wave,int hp,char type){
		setAnimateDuration(0);
		//보스
		if(type == 'R'){
			castleWave.setText("BOSS "+Integer.toString(wave));
		}else if(type == 'I'){
			castleWave.setText("ROUND "+Integer.toString(wave));
		}else if(type == 'B'){
			castleWave.setText("");
		}else if(type == 'O'){
			castleWave.setText("ROUND "+Integer.toString(wave));
		}else if(type == 'P'){
			castleWave.setText("Lv "+Integer.toString(wave));
		}else{
			castleWave.setText("WAVE "+Integer.toString(wave));
		}
		
		// With animation off, the bar jumps to full; afterwards each damage drain animates over 3
		// seconds.
		setRange(0, hp);
		setValue(hp);

		setAnimateDuration(3);
	}


}

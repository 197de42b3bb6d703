/*
 * Animates a reward as a pooled scene2d actor, either flying from where it was earned to its
 * counter in the top HUD or spinning as a coin in place. The four-argument init picks the target
 * x, icon and gold amount from the reward type and fixes a heading angle. draw then steps the
 * actor along that heading each frame, draws the type's graphic, and on arrival credits gold,
 * refreshes the matching HUD label and removes itself. The three-argument init sets up the
 * in-place coin instead. The pool reads the shared complete flag through isComplete and clears it
 * through reset.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.zalnerex.dh.game.defence.manager.ActorPool;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class RewardActor extends Actor implements ActorPool {

    private Animation<TextureRegion> effect;				// 연출
    private float effectTime = 0;					// 연출 시간
    private boolean complete;						// 연출이 완료되었는지 여부
    private char rewardType = 'G'; // 보상 유형; G:골드, S:소환석 , J:재화,  H:영웅
	private int gold = 0;			// 골드 보상값
	/**
	 * Chooses the draw branch: true plays the coin animation at a fixed spot, false moves the
	 * actor toward targetPos.
	 */
	boolean isLucky = false;
	TextureRegion jewel = null;
	TextureRegion stone = null;
    Image heroImg = null;
    Vector2 pos = new Vector2();
    Vector2 targetPos = new Vector2();
    float angle     = 0;
    /**
     * Pixels moved per drawn frame, not per second, because draw adds it without scaling by delta
     * time.
     */
    float speed     = 0;

	public RewardActor() {
		// 황금 주화 아틀라스 설정 및 애니메이션 생성
		TextureRegion[] frames = new TextureRegion[8];
		TextureAtlas atlas = Assets.manager.get("image/effect/other/coin.atlas", TextureAtlas.class);
		for (int i = 0, len = frames.length; i < len; i++) {
			frames[i] = atlas.findRegion("coin" + (i + 1));
		}
		// Eight frames at 0.06s give a 0.48s loop; the shared Animation keeps any frame duration a
		// later init sets.
		effect = new Animation<>(0.06f, frames);
		
		action = new MoveToAction();
		action.setDuration(0.7f);
		action.setInterpolation(Interpolation.linear);
		setWidth(30);
		setHeight(30);
	}

    /**
     * In-place variant: pos, targetPos and angle are left as they are, and the coin is drawn at
     * 35x35, looping every 8 × 0.095 = 0.76s.
     */
    public void init(float x, float y, char rewardType) {
		this.rewardType = rewardType;
		effectTime = 0;
		complete = false;
		gold = 0;
		isLucky = true;
		
		setPosition(x, y);

		effect.setFrameDuration(0.095f);
	}
	
	public void init(float x, float y, char rewardType, String id) {
		this.rewardType = rewardType;

		effectTime = 0;
		complete   = false;
		gold       = 0;

		isLucky    = false;

		// 목표 위치: 상단 HUD의 보상 유형별 표시 위치
		float tx  = 0;
		// Every reward type aims 48 px below the top of the screen; only the x differs.
		float ty  = Assets.HEIGHT-48;

		if (this.rewardType == 'G') {
			tx = Assets.WIDTH / 2 - 90 - 143;
			action.setDuration(1);
			// 골드 추가
			if (!id.equals("")) {
				gold = Integer.parseInt(id);
				// Caps a single gold reward at 50,000,000.
				if(gold>=50000000){
					gold = 50000000;
				}
			}
		} else if (this.rewardType == 'S') {
			tx = Assets.WIDTH / 2 + 110;
			action.setDuration(0.7f);
			// Icons are looked up once per actor and kept across pool reuse.
			if (stone == null) {
				stone = GameUtils.getAtlas("icon").findRegion("stone");
			}
		} else if (this.rewardType == 'J') {
			tx = Assets.WIDTH / 2 - 35;
			action.setDuration(0.7f);
			if (jewel == null) {
				jewel = GameUtils.getAtlas("icon").findRegion("icon_jewel");
			}
		}  else if(this.rewardType == 'H'){
			// The hero image is built once, and each later reuse swaps in the "panel_"+id region
			// as its drawable.
			if(heroImg==null){
				heroImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_"+id));
				heroImg.setWidth(50);
				heroImg.setHeight(50);
			}else{
				heroImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_"+id)));
				heroImg.setWidth(50);
				heroImg.setHeight(50);
			}
			tx = Assets.WIDTH - 210;
			action.setDuration(0.7f);
		}
		
		setPosition(x, y);
		
		pos.set(x, y);
		targetPos.set(tx, ty);
		// The heading is fixed here, so the flight is a straight line. For example, from (0,0) to
		// (100,100) the angle is π/4 and each frame adds about 10.6 to both x and y.
		angle   = MathUtils.atan2(targetPos.y - pos.y, targetPos.x - pos.x);
		speed   = 15;
	}
	
	MoveToAction action;
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		if (!complete) {
			// 특별 - 땡글
			if (isLucky == true) {
				// 연출 시간 더하기
				effectTime += Gdx.graphics.getDeltaTime();
				batch.draw(effect.getKeyFrame(effectTime, true), getX(),getY(),35,35);
			}
			else { // 일반 - 휘익
				// 연출 시간 더하기
				if ( !GameUtils.isPause ) {
					effectTime += Gdx.graphics.getDeltaTime();
	
					float x  = pos.x;
					float y  = pos.y;
	
					float nx = x + MathUtils.cos(angle) * speed;
					float ny = y + MathUtils.sin(angle) * speed;
					
					pos.set(nx,ny);
					setPosition(pos.x, pos.y);
				}
						
				// 골드 : 땡글 연출
				if (this.rewardType == 'G') {
					batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
				}
				// 소환석 : 소환석 그래픽
				else if (this.rewardType == 'S') {
					if ( stone != null ) batch.draw(stone, getX(), getY());
				}
				// 재화 : 재화 그래픽
				else if (this.rewardType == 'J') {
					if ( jewel != null ) batch.draw(jewel, getX(), getY());
				} else if(this.rewardType == 'H'){
					heroImg.setPosition(getX(),getY());;
					heroImg.draw(batch, parentAlpha);
				}
				
				// Arrival means within 10 px on each axis, because 15 px steps rarely land exactly
				// on the target. Reaching the screen top also ends the flight.
				if ( targetPos.epsilonEquals(pos, 10) || getY()>=Assets.HEIGHT ) {
					complete = true;
					
					if (this.rewardType == 'G') {
						// 골드 추가
						if ( gold > 0 ) {
							// A failed gold update is printed, and the gold label is refreshed
							// anyway.
							try {
								DataManager.getInstance().setGold(true, gold);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						TextManager.getInstance().refreshLabelGold();
					}
					else if (this.rewardType == 'S') {
						TextManager.getInstance().refreshLabelStone();
					}
					else if (this.rewardType == 'J') {
						TextManager.getInstance().refreshLabelJewel();
					}
					
					this.remove();
				}
			}
		}
	}

	
	@Override
    public void reset() {
	    complete = false;
    }

	@Override
	public boolean isComplete() {
	    return complete;
    }
}

/*
 * A mage hero whose normal attack launches a pooled BuffMageSkill toward touchPos and whose master
 * skill places several BuffMageMasterSkill effects at a chosen point. init builds 8-frame walk and
 * attack animations from the hero's atlases. initHeroSkillPool reads the skill values from the
 * skill JSON and registers both effect pools. masterSkillReady stores the point in targetPos and
 * masterSkillLaunch reads it later, so the two must run in that order.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.BuffMageMasterSkill;
import com.zalnerex.dh.game.defence.effect.BuffMageSkill;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

// BuffMage(法师)
public class BuffMageHero extends HeroActor {
  /**
   * Master-skill effects are added to this group directly, while the normal skill goes through
   * skillLaunch(skill).
   */
  Group stageGroup;
  int skill3Data = 0;
  float skill3Data2 = 0;
  /**
   * Master-skill effect count when the wake skill is learned, taken as the raw JSON integer with
   * no division.
   */
  private int wakeSkillData = 3;

  public BuffMageHero(Group stageGroup) {
    this.stageGroup = stageGroup;
  }

  @Override
  public void init(float x, float y, String heroName, Array monsterArray) {
    this.monsterArray = monsterArray;
    mainInit(x, y, heroName);

    TextureRegion[] moveFrame = new TextureRegion[8];
    // Regions "Run" 0 to 7 are looked up in an atlas that must already be loaded in
    // Assets.manager, since get does not load it.
    TextureAtlas atlas = Assets.manager.get("image/hero/" + heroName + "/walk.atlas", TextureAtlas.class);
    for (int i = 0; i < moveFrame.length; i++) {
      moveFrame[i] = atlas.findRegion("Run", i);
    }
    walkAnim =
        new Animation<TextureRegion>(moveDuration, moveFrame);

    TextureRegion[] attackFrame = new TextureRegion[8];
    TextureAtlas atlas1 = Assets.manager.get("image/hero/" + heroName + "/attack.atlas", TextureAtlas.class);
    for (int i = 0; i < attackFrame.length; i++) {
      attackFrame[i] = atlas1.findRegion("Attack", i);
    }
    attackAnim = new Animation<TextureRegion>(attackDuration, attackFrame);
  }

  @Override
  public void initHeroInfo(String heroName, DatabaseCursor heroInfo) {
    super.initHeroInfo(heroName, heroInfo);
  }

  @Override
  public void initHeroSkillPool() {
    super.initHeroSkillPool();
    // Assigned after the super call so this value wins over any value the base call sets.
    heroAttackNum = 4;
    if (!skill1.equals("0")){
      JsonValue skill1JsonData = heroSkillJson.get("skill1").get("level").get(skill1);
      skill1Data = skill1JsonData.getInt("data")+skillPowerPer;
      baseAttackCntLaunch = skill1JsonData.getInt("data2");
    }

    if (!skill2.equals("0")){
      JsonValue skill2JsonData = heroSkillJson.get("skill2").get("level").get(skill2);
      skill2Data = skill2JsonData.getInt("data")+skillPowerPer;
      skillMp = skill2JsonData.getInt("mp");
    }

    // skill3 has no "0" check, so the JSON needs an entry for its current level.
    JsonValue skill3JsonData = heroSkillJson.get("skill3").get("level").get(skill3);
    skill3Data = skill3JsonData.getInt("data");
    skill3Data2 = skill3JsonData.getFloat("data2");
    if (isWakeSkill){
      wakeSkillData = heroSkillJson.get("wakeSkill").get("level").get(wakeSkill).getInt("data");
    }

    // Both pools are registered under the one key "BuffMageMasterSkill", so once that key exists
    // neither pool is set again.
    if (GameUtils.skillPoolInfo.get("BuffMageMasterSkill") == null) {
      Pools.set(BuffMageSkill.class, new Pool<BuffMageSkill>(2, 20) {
        @Override
        protected BuffMageSkill newObject() {
          GameUtils.Log("BuffMageSkill newObject()!!");
          return new BuffMageSkill();
        }
      });
      Pools.set(BuffMageMasterSkill.class, new Pool<BuffMageMasterSkill>(1, 4) {
        @Override
        protected BuffMageMasterSkill newObject() {
          GameUtils.Log("BuffMageMasterSkill newObject()!!");
          return new BuffMageMasterSkill();
        }
      });
      GameUtils.skillPoolInfo.put("BuffMageMasterSkill", "BuffMageMasterSkill");
    }
  }

  @Override
  public void setRectActor() {
    // The hitbox is centered on the sprite, 25 px left and 30 px down from its middle.
    float x = getX() + getWidth() / 2 - 25;
    float y = getY() + getHeight() / 2 - 30;
    rectActor.setPosition(x, y);
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    heroAction(batch);
  }

  @Override
  public void skillLaunch() {
    super.skillLaunch();
    boolean isBaseAttack = false;
    // Proc counter: with data2 = 2 and the count at 0, the third call fires the proc and resets
    // it.
    if (skill1Data > 0) {
      if (baseAttackCnt >= baseAttackCntLaunch) {
        baseAttackCnt = 0;
        isBaseAttack = true;
      } else {
        baseAttackCnt++;
        isBaseAttack = false;
      }
    } else {
      isBaseAttack = false;
    }
    // Every attack spawns an effect; isBaseAttack only marks whether this one is the counted proc.
    BuffMageSkill skill = Pools.obtain(BuffMageSkill.class);
    skill.init(this, monsterArray, touchPos, isBaseAttack);
    skillLaunch(skill);
    if (GameUtils.poolArray != null) {
      GameUtils.poolArray.add(skill);
    }
  }

  @Override
  public void masterSkillReady(float x, float y) {
    super.masterSkillReady(x, y);
    // Saved here because masterSkillLaunch reads the point from targetPos, not from its own
    // arguments.
    targetPos.set(x, y);
    isAttack = false;
    stateActor = 'A';
    animationTime = 0;
    isMasterSkill = true;
  }

  @Override
  public void masterSkillLaunch() {
    super.masterSkillLaunch();
    float x = targetPos.x;
    float y = targetPos.y;
    // Three effects by default, or wakeSkillData effects with the wake skill; since its default is
    // also 3, the last init argument always equals the effect count, and each effect receives its
    // index i.
    int skillCount = 3;
    if (isWakeSkill) {
      skillCount = wakeSkillData;
    }
    for (int i = 0; i < skillCount; i++) {
      BuffMageMasterSkill mageSkill = Pools.obtain(BuffMageMasterSkill.class);
      mageSkill.init(x, y, this, monsterArray,skill3Data, skill3Data2, i, wakeSkillData);
      stageGroup.addActor(mageSkill);
      if (GameUtils.poolArray != null) {
        GameUtils.poolArray.add(mageSkill);
      }
    }
  }

}

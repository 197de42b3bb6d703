/*
 * A tower archer that stays in place, turns toward the first monster GameUtils.isAttack accepts,
 * and fires pooled ArrowActor projectiles in a fan. draw runs the auto-targeting each frame, and
 * targetRotation rotates the sprite toward touchPos. heroAttack calls skillLaunch once the attack
 * animation reaches frame 5, and skillLaunch fires skill2Data arrows around the aim line.
 * initHeroSkillPool has to run first so that the ArrowActor pool exists and the skill values are
 * set.
 */
package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.effect.tower.ArrowActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class BowActor extends HeroActor {

  public BowActor() {
    heroType = 'B';
  }

  @Override
  public void initHeroInfo(String heroName, DatabaseCursor heroInfo) {
    super.initHeroInfo(heroName, heroInfo);
  }

  @Override
  public void initHeroSkillPool() {
    super.initHeroSkillPool();

    if (!skill1.equals("0")) {
      JsonValue skill1JsonData = heroSkillJson.get("skill1").get("level").get(skill1);
      skill1Data = skill1JsonData.getInt("data");
      baseAttackCntLaunch = skill1JsonData.getInt("data2");
    }

    // Default of one arrow per shot; skill2 replaces it only when learned, and skillLaunch uses it
    // as the arrow count.
    skill2Data = 1;
    if (!skill2.equals("0")) {
      JsonValue skill2JsonData = heroSkillJson.get("skill2").get("level").get(skill2);
      skill2Data = skill2JsonData.getInt("data");
    }

    if (GameUtils.skillPoolInfo.get("ArrowActor") == null) {
      // Registered once under the "ArrowActor" key; the pool starts with room for 6 and keeps at
      // most 20 free arrows.
      Pools.set(ArrowActor.class, new Pool<ArrowActor>(6, 20) {
        @Override
        protected ArrowActor newObject() {
          GameUtils.Log("ArrowActor newObject");
          return new ArrowActor();
        }
      });
      GameUtils.skillPoolInfo.put("ArrowActor", "ArrowActor");
    }
  }

  @Override
  public void init(float x, float y, String heroName, Array<MonsterActor> monsterArray) {
    this.monsterArray = monsterArray;
    // Assets load under the fixed name "bow" rather than heroName.
    isTower = true;
    mainInit(x, y, "bow");
    setOrigin(Align.center);
    stateActor = 'I';
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    super.draw(batch, parentAlpha);
    // Auto-targeting runs only when isAuto is set and the game is not paused.
    if (!isAuto || GameUtils.isPause)
      return;
    // Scans monsters in array order and locks onto the first one GameUtils.isAttack accepts;
    // clearing isReadyAttack stops further picks until it is set again.
    if (isReadyAttack && !isAttack) {
      if (monsterArray != null && monsterArray.size > 0) {
        for (int i = 0; i < monsterArray.size; i++) {
          MonsterActor monster = monsterArray.get(i);
          if (GameUtils.isAttack(monster)) {
            isReadyAttack = false;
            stateActor = 'A';
            animationTime = 0;
            Rectangle monsterRect = monster.getMonsterRect();
            // Aims at the left edge of the monster's rectangle, halfway up its height.
            targetRotation(monsterRect.getX(), monsterRect.getY()+monsterRect.getHeight()/2);
            break;
          }
        }
      }
    }
  }

  @Override
  public void targetRotation(float targetX, float targetY) {
    super.targetRotation(targetX, targetY);
    float originX = getX() + getOriginX();
    float originY = getY() + getOriginY();
    targetPos.set(touchPos.x - originX, touchPos.y - originY);
    // Vector2.angle() returns 0 to 360 degrees; subtracting 360 gives the same heading as a
    // negative rotation, so 90 becomes -270.
    float valueDegrees = targetPos.angle() - 360;
    setRotation(valueDegrees);
  }

  @Override
  public void heroAttack(Batch batch, float parentAlpha) {
    // After the animation ends the attack finishes and isHeroAttack resets; before that, the first
    // frame with index 5 or more fires skillLaunch, and isHeroAttack blocks repeats on later
    // frames.
    if (attackAnim.isAnimationFinished(animationTime)) {
      isHeroAttack = false;
      attackFinish();
    } else if (attackAnim.getKeyFrameIndex(animationTime) >= 5 && !isHeroAttack) {
      isHeroAttack = true;
      skillLaunch();
    }
  }

  @Override
  public void skillLaunch() {
    boolean isBaseAttack = false;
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
    // Spread value handed to GameUtils.skillAngle along with the radian aim angle: .04 normally,
    // .02 when exactly two arrows fire.
    float angle = .04f;
    if (skill2Data == 2) {
      angle = .02f;
    }
    float x = getX() + getWidth() / 2;
    float y = getY() + getHeight() / 2 - 4;
    float targetAngle = MathUtils.atan2((touchPos.y - y), (touchPos.x - x));
    for (int i = 0; i < skill2Data; i++) {
      float arrowAngle = GameUtils.skillAngle(skill2Data, i, targetAngle, angle);
      // Each arrow's target is a point Assets.WIDTH units out along its own heading from the bow's
      // center.
      float targetX = x + MathUtils.cos(arrowAngle) * Assets.WIDTH;
      float targetY = y + MathUtils.sin(arrowAngle) * Assets.WIDTH;
      targetPos.set(targetX, targetY);
      ArrowActor arr = Pools.obtain(ArrowActor.class);
      arr.init(x, y, this, monsterArray, targetPos, isBaseAttack);
      if (GameUtils.effectStage!=null) GameUtils.effectStage.addActor(arr);
      if (GameUtils.poolArray != null) {
        GameUtils.poolArray.add(arr);
      }
    }
    // The sound plays once per volley, not once per arrow.
    SoundManager.getInstance().playSoundPoolPass("arrow");
  }
}

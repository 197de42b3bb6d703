package game.hero.skill;

import app.monster.Enemy2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import util.HitBox;
import util2.ObjectList;

/**
 * 身体顯示效果精靈 class，表示顯示在畫面上的效果 <br>
 * 此類別為中介類別，特殊的效果請由此繼承出分類
 */
public class SkillActorState extends Actor {

	public ObjectList<Enemy2> targets;
	public char grade = 'D'; // 等級
	public int level = 1; // 等級
	public boolean dead = false; // 死亡
	public boolean facingRight = true;
	public boolean aiming = false;// 瞄準中
	public boolean attacking = false;// 攻擊中
	public boolean visible = true; // 可視
	public boolean immune = false; // 暫時免疫傷害
	public boolean stunned = false; // 暈眩
	public boolean paused = false; // 暫停
	public Group parentGroup = null;// 父組件
	public String tag = ""; // 分類

	public final float shadowScale = 0.45f; // 陰影縮放
	public ObjectList<Hero> enemies; // 敵人清單
	public int attackCount = 0; // 攻撃計數器
	public int attackInterval = 0; // 攻撃事件間隔
	public float fadeSpeed = 0.2f; // 淡出速度
	public float scaleSpeed = 0.2f; // 縮放速度
	public float accuracy = 0.5f; // 命中率
	public float critRate = 0.5f; // 爆擊率
	public float stateTime = 0; // 狀態計時器
	public float speedScale = 0.8f; // 速度縮放
	public float knockBackX = 0; // 擊退X
	public float waitTimer = 0.1f; // 暫停計時器
	public float frameTime = 0.06f; // Animation 影格播放速度

	public float walkSpeed = 0.07f; // Animation 影格播放速度
	public float runSpeed = 0.07f; // Animation 影格播放速度
	public float slowFactor = 0; // 減速係數

	public float animTime = 0; // Animation 影格動畫播放時間
	public int maxHealth = 200; // 生命力(最大)
	public char animState = 'I'; // 影格狀態 I → idle, W → walk, A → attack, D → dead
	public char attackState = 'A'; // 攻擊狀態 A → Attack1, B → Attack2, C → Skill1, D → Skill2
	public char element = 'H'; // 屬性 H → Halil, F → Fire, W → Water, T → Thunder, B → Brown
	public String skillName = ""; // 技能
	/**
	 * Both are in the same time unit; cooldownTotal is the full length that cooldownTime counts
	 * against.
	 */
	public long cooldownTime = 15, cooldownTotal = 15; // super 技能需要多久後才能發動
	public int attackIndex = 0;
	public long lastHitTime = 0;
	public int shotCount = 0;
	public int maxTargets = 0;
	public int bonusValue = 0;
	public int bonusRange = 0;
	public int bonusCount = 0; // 額外攻擊次數

	/**
	 * tickMs and tickLimit start at 1, so a zero interval is never the default.
	 */
	public long tickMs = 1, tickLimit = 1; // 觸發事件間隔

	public float shadowAlpha = 0.4f; // 陰影透明度

	public float hitHeight = 1.8f; // 被打的點
	public float knockVelocity = 0f; // 玩家被擊退!
	public float knockTime = 0f; // 玩家的特效
	public int poisonStacks = 0;

	/**
	 * pierceLeft 0 means the projectile stops at the first enemy.
	 */
	public int pierceLeft = 0; // 穿透剩餘的敵人 0 表示不穿透
	public int mpCost = 10; // 魔法消耗
	public float energy = 10f; // 魔法能量
	public HitBox hitbox = null;
}

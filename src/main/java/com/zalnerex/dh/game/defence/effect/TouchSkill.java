/*
 * Plays one of five player-triggered touch skills, picked by a type letter, and each drawn frame
 * advances the effect that init set up. init must run before the actor is drawn: it sums the
 * heroes' orgPower into totUnitPower, resets timers and hit flags, builds on first use the
 * animations a type needs, and places the actor. Type A flies an airship right across the screen
 * and fires up to seven pooled AirshipSkill shells. C plays a sword animation that strikes up to
 * ten monsters twice, D and E fly a potion toward a fixed point and restore castle mana or life,
 * and B applies an attack-speed buff to heroes at once inside init.
 */
package com.zalnerex.dh.game.defence.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * @Brief TouchSkill
 * @Details 터치 스킬 (비행선 추가타, 공격 속도 버프, 검 스킬, 마나/생명력 포션)
 */
public class TouchSkill extends EffectActor {

    Array<HeroActor> playerArray; // 아군 캐릭터들 배열

    /**
     * Sword animation for type C, built on the first C init and reused after that; whether it has
     * finished decides when the actor ends.
     */
    private Animation<TextureRegion> skillEffect;
    private Animation<TextureRegion> skil2Effect;
    private Sprite cannonSub;
    private Animation<TextureRegion> dwarfEffect; // Dwarf 이펙트
    /**
     * Limits the second sword strike (frame 10) to one time per init, as isAttack does for the
     * first strike at frame 4; init clears both.
     */
    private boolean isAttack2 = false;

    /**
     * Potion sprites for types D and E; init makes a fresh Sprite each time it runs for that type.
     */
    private Sprite potionsMp = null;
    private Sprite potionsHp = null;
    Vector2 targetPos = new Vector2(); // 포션이 날아갈 목표 지점을 저장해놓는 변수
    private char touchSkillType = 'A';

    /**
     * angle is in radians from MathUtils.atan2 in init and stays fixed during the flight; rotation
     * is in degrees and grows by 5 per drawn frame.
     */
    float angle = 0f, rotation = 0f; // 포션이 날아가는 각도 저장하는 변수 / 포션이 회전하는 이펙트 담당하는 변수
    /**
     * The first shell fires when the airship's x reaches 160, then the threshold steps by 140, so
     * shells leave at x = 160, 300, 440, 580, 720, 860 and 1000.
     */
    float airshipCanonCycle = 160.0f; // 140 px 이동할 때마다 한번씩 포탄이 나가도록 하기위한 변수
    /**
     * Colour handed to monsterCastleHit for each sword strike.
     */
    Color damageColor = new Color();

    /**
     * The constructor replaces these defaults; TouchObject passes its own itemBuff values in.
     */
    private int itemBuff1 = 15; // 공격 속도 버프 수치
    private int itemBuff2 = 50; // 비행선 공격 피해량 (%)
    private int itemBuff3 = 100; // 검 스킬 피해량 (%)
    private int itemBuff4 = 15; // 마나 회복량
    private int itemBuff5 = 10; // 생명력 회복량
    /**
     * Sum of orgPower over every hero in playerArray, recomputed in each init; types A and C scale
     * it into power.
     */
    private long totUnitPower = 0;

    public TouchSkill(int itemBuff1, int itemBuff2, int itemBuff3, int itemBuff4, int itemBuff5) {
        this.itemBuff1 = itemBuff1;
        this.itemBuff2 = itemBuff2;
        this.itemBuff3 = itemBuff3;
        this.itemBuff4 = itemBuff4;
        this.itemBuff5 = itemBuff5;

        rectActor = new Rectangle();
        damageColor.set(0.15f, 0.7f, 0.75f, 1f);
    }

    public void init(Array<HeroActor> playerArr, Array<MonsterActor> monArr, Vector2 touchPos, char touchSkillType) {
        playerArray = playerArr;
        monsterArray = monArr;

        // Reset before summing, so a reused instance does not add on the previous call's total.
        totUnitPower = 0;
        for (int i = 0; i < playerArray.size; i++) {
            HeroActor tar = playerArray.get(i);
            totUnitPower += tar.orgPower;
        }

        effectTime = 0f;
        attackAutoCooldownTime = 1.3f;
        airshipCanonCycle = 160.0f; // 140 px 이동할 때마다 한번씩 포탄이 나가도록 하기위한 변수
        attackTime = 0.0f;
        isAttack = false;
        isAttack2 = false;
        complete = false;
        // baseAttackCnt counts the airship thresholds passed; draw stops firing shells once it
        // reaches 7.
        baseAttackCnt = 0;
        angle = 0f;
        rotation = 0f;
        this.touchSkillType = touchSkillType;

        if (this.touchSkillType == 'A') {

            // Long integer division truncates: totUnitPower 1234 with itemBuff2 50 gives 61700 /
            // 100 = 617.
            power = ( (totUnitPower * itemBuff2) / 100 );

            // cannonSub also marks setup as done: the airship and dwarf animations and the
            // AirshipSkill pool are built only on the first type A init of this instance.
            if (null == cannonSub) {
                cannonSub = new Sprite(GameUtils.getAtlas("weapon").findRegion("side_door"));
                TextureRegion[] tex = new TextureRegion[20];
                Texture sheet = Assets.manager.get("image/effect/airshipSkill.png", Texture.class);
                // Splits the sheet into a 5-column by 4-row grid and copies it row by row into 20
                // frames of 0.2 s each.
                TextureRegion[][] arr = TextureRegion.split(sheet, sheet.getWidth() / 5, sheet.getHeight() / 4);
                int index = 0;
                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < 5; k++) {
                        tex[index++] = arr[j][k];
                    }
                }
                duration = 0.2f;
                effect = new Animation<>(duration, tex);

                duration = 0.07f;
                TextureRegion[] dwarar = new TextureRegion[12];
                Texture sh = Assets.manager.get("image/hero/dwarf/Dwarf_Idle_Spritesheet.png", Texture.class);
                // 4 columns by 3 rows give the 12 dwarf frames, looped at 0.07 s each.
                TextureRegion[][] ar = TextureRegion.split(sh, sh.getWidth() / 4, sh.getHeight() / 3);
                int i = 0;
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 4; k++) {
                        dwarar[i++] = ar[j][k];
                    }
                }
                dwarfEffect = new Animation<>(duration, dwarar);

                // Registers an AirshipSkill pool with initial capacity 1 that keeps at most 10
                // freed objects, so draw can take shells through Pools.obtain.
                Pools.set(AirshipSkill.class, new Pool<AirshipSkill>(1, 10) {
                    @Override
                    protected AirshipSkill newObject() {
                        GameUtils.Log("AirshipSkill newObject");
                        return new AirshipSkill();
                    }
                });
            }

            // Starts off-screen to the left; at 3.5 px a frame the first shell at x 160 comes
            // after about 89 frames ((160 + 150) / 3.5).
            setPosition(-150, Assets.HEIGHT / 2 + 50);

            SoundManager.getInstance().playMasterSkillSound("airship", 2);
        } else if (this.touchSkillType == 'B') { // 아군 공격 속도 버프

            for (int i = 0; i < playerArray.size; i++) {
                HeroActor tar = playerArray.get(i);
                // Only heroes currently on a stage whose heroType is not 'M' get the buff.
                if ((tar.getStage() != null) &&
                        (tar.heroType != 'M')) {
                    float addX, addY;

                    // addX and addY are per-hero offsets passed along with the buff, and unlisted
                    // names get 0, 0; most names use equals, while the mortar, tesla, cannon,
                    // magic1 and magic2 families match by prefix.
                    if (tar.getName().equals("ninja")) {
                        addX = -15;
                        addY = -5;
                    }  else if (tar.getName().equals("archer")) {
                        addX = 0;
                        addY = 0;
                    }  else if (tar.getName().equals("wizard")) {
                        addX = -20;
                        addY = -5;
                    }  else if (tar.getName().equals("iceMage")) {
                        addX = -17+0.5f;
                        addY = -5;
                    }  else if (tar.getName().equals("buffMage")) {
                        addX = -10;
                        addY = -5;
                    }  else if (tar.getName().equals("viking")) {
                        addX = 0;
                        addY = 5;
                    }  else if (tar.getName().equals("fireMage")) {
                        addX = -20;
                        addY = -5+1;
                    }  else if (tar.getName().equals("knight")) {
                        addX = 0;
                        addY = 0;
                    }  else if (tar.getName().equals("bow")) {
                        addX = 15;
                        addY = 15;
                    }  else if (tar.getName().equals("darkMage")) {
                        addX = -14;
                        addY = -8;
                    }  else if (tar.getName().equals("swordsman")) {
                        addX = -15;
                        addY = -8;
                    }  else if (tar.getName().equals("hunter")) {
                        addX = -9;
                        addY = -4;
                    }  else if (tar.getName().equals("gladiator")) { // 검투사
                        addX = -6;
                        addY = -6;
                    } else if (tar.getName().equals("ballista")) { // 발리스타
                        addX = -15;
                        addY = -5;
                    } else if (tar.getName().equals("magma")) { // 마그마
                        addX = 4;
                        addY = 10;
                    } else if (tar.getName().startsWith("mortar")) { // 모탈타
                        addX = -5;
                        addY = 8;
                    } else if (tar.getName().startsWith("tesla")) { // 테슬라
                        addX = -33;
                        addY = 4;
                    } else if (tar.getName().startsWith("cannon")) { // 캐논
                        addX = 0;
                        addY = -3;
                    } else if (tar.getName().startsWith("magic1")) { // 매직 1
                        addX = 2;
                        addY = 0;
                    } else if (tar.getName().startsWith("magic2")) { // 매직 2
                        addX = -10;
                        addY = -12;
                    } else if (tar.getName().equals("pet1")) { // pet1
                        addX = 0;
                        addY = 0;
                    } else {
                        addX = 0;
                        addY = 0;
                    }

                    tar.speedAttackUp(itemBuff1, itemBuff1, 10, addX, addY, true);
                }
            }
            SoundManager.getInstance().playMasterSkillSound("buff1");

        } else if (this.touchSkillType == 'C') {
            // 검 스킬

            power = ( (totUnitPower * itemBuff3) / 100 );

            // Built once per instance: 22 frames of 0.06 s, so the whole animation runs 1.32 s.
            if (skillEffect == null) {
                duration = 0.06f;
                TextureRegion[] line1row1 = new TextureRegion[22];
                TextureAtlas up = Assets.manager.get("image/effect/other/touchSkill3.atlas", TextureAtlas.class);
                for (int j = 0; j < line1row1.length; j++) {
                    line1row1[j] = up.findRegion("swords" + j);
                }
                skillEffect = new Animation<>(duration, line1row1);
            }

            // The sword art is drawn 1200 wide, so from here it spans WIDTH/2 - 550 to WIDTH/2 +
            // 650.
            setPosition(Assets.WIDTH / 2 - 550, 60);

        } else if (this.touchSkillType == 'D') {
            // 마나 포션

            potionsMp = new Sprite(GameUtils.getAtlas("icon").findRegion("potions_mp"));

            // Shifts the touch point 30 px down and left to place the potion's lower-left corner.
            pos.set(touchPos.x - 30, touchPos.y - 30);
            setPosition(pos.x, pos.y);

            // Mana target; the life potion in E aims 30 px higher, at HEIGHT - 40.
            targetPos.set(140, Assets.HEIGHT-70);

            // atan2 of the start-to-target vector gives the flight direction; a start to the right
            // of x 140 gives an angle pointing left.
            angle = MathUtils.atan2(targetPos.y- pos.y, targetPos.x - pos.x);

            SoundManager.getInstance().playMasterSkillSound("touchSkill");
        } else if (this.touchSkillType == 'E') {
            // 생명력 포션

            potionsHp = new Sprite(GameUtils.getAtlas("icon").findRegion("potions_hp"));

            pos.set(touchPos.x - 30, touchPos.y - 30);
            setPosition(pos.x, pos.y);

            targetPos.set(140, Assets.HEIGHT-40);

            angle = MathUtils.atan2(targetPos.y - pos.y, targetPos.x - pos.x);

            SoundManager.getInstance().playMasterSkillSound("touchSkill");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (this.touchSkillType == 'A') {

            if (!GameUtils.isIdle) {
                // The negative width -130 mirrors the dwarf horizontally; it loops together with
                // the airship.
                batch.draw(dwarfEffect.getKeyFrame(effectTime, true), getX() + 285, getY() + 115, -130, 130);
            }

            if (!GameUtils.isIdle) {
                batch.draw(effect.getKeyFrame(effectTime, true), getX(), getY());
            }

            // Checked once per frame; at 3.5 px a frame the airship cannot cross two 140 px
            // thresholds in a single frame.
            if (getX() >= airshipCanonCycle) {

                airshipCanonCycle = airshipCanonCycle + 140.0f;

                // baseAttackCnt keeps rising on later thresholds, but only the first seven fire a
                // shell.
                if (baseAttackCnt < 7) {
                    // 포탄이 발사됩니다.
                    AirshipSkill airshipSkill = Pools.obtain(AirshipSkill.class);
                    // Each shell gets the power computed in init and is tracked in
                    // GameUtils.poolArray as well as added to the effect stage.
                    airshipSkill.init(monsterArray, getX() + 155, getY() + 50, power);
                    GameUtils.effectStage.addActor(airshipSkill);
                    GameUtils.poolArray.add(airshipSkill);
                }

                baseAttackCnt++;
            }

            // The side door shows from x 140 until the seventh shell has fired.
            if ((getX() >= 140) && (baseAttackCnt < 7)) {
                if (!GameUtils.isIdle) {
                    batch.draw(cannonSub, getX() + 145, getY() + 60);
                }
            }

            // While paused, the airship is still drawn but does not move.
            if (GameUtils.isPause) {
                return;
            }


            // Movement is counted per drawn frame and not scaled by delta time.
            setX(getX() + 3.5f);

            // Passing the right edge ends the skill and stops the airship sound started in init.
            if (getX() >= Assets.WIDTH) {
                SoundManager.getInstance().stopSound("airship");
                extinct();
            }

        } else if (this.touchSkillType == 'C') {
            // 검 스킬 이펙트 애니메이션 끝났으면 true 반환이 됨
            if (!skillEffect.isAnimationFinished(effectTime)) {
                if (!GameUtils.isIdle) {
                    batch.draw(skillEffect.getKeyFrame(effectTime), getX(), getY(), 1200, 500);
                }
            } else {
                extinct();
            }

            // Frame index 4 is reached at effectTime 0.24 s (4 × 0.06).
            if ((skillEffect.getKeyFrameIndex(effectTime) >= 4) && (isAttack == false)) {
                SoundManager.getInstance().playMasterSkillSound("launch3");

                isAttack = true;
                int hitCnt = 0;
                // Shuffling the shared monsterArray in place picks a random set. Each hit lands
                // before the count check, so once hitCnt reaches 9 the tenth hit breaks the loop,
                // for at most ten monsters that pass GameUtils.isAttack.
                monsterArray.shuffle();
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monster = monsterArray.get(i);
                    if (GameUtils.isAttack(monster)) {
                        monsterCastleHit(monster, touchSkillType, damageColor);
                        if (hitCnt >= 9) {
                            break;
                        } else {
                            hitCnt++;
                        }
                    }
                }
            }

            // The second strike comes at frame 10 (effectTime 0.6 s) and draws a new random set of
            // up to ten.
            if ((skillEffect.getKeyFrameIndex(effectTime) >= 10) && (isAttack2 == false)) {

                isAttack2 = true;

                SoundManager.getInstance().playMasterSkillSound("launch3");

                int hitCnt = 0;
                monsterArray.shuffle();
                for (int i = 0; i < monsterArray.size; i++) {
                    MonsterActor monster = monsterArray.get(i);
                    if (GameUtils.isAttack(monster)) {
                        monsterCastleHit(monster, touchSkillType, damageColor);
                        if (hitCnt >= 9) {
                            break;
                        } else {
                            hitCnt++;
                        }
                    }
                }
            }

        } else if (this.touchSkillType == 'D') {
            // 마나 포션

            potionsMp.setPosition(getX(), getY());
            potionsMp.setRotation(rotation);

            if (!GameUtils.isIdle) {
                potionsMp.draw(batch);
            }

            // While paused, the potion is drawn but neither spins nor moves.
            if (GameUtils.isPause) {
                return;
            }

            rotation += 5.0f;

            // 목표 지점 방향(angle)으로 일정한 속도로 날아가도록 구현
            float x = pos.x + MathUtils.cos(angle) * 15f;
            // Each frame moves 15 px along the fixed angle; for example, an angle of π gives x -
            // 15 and y + 0.
            float y = pos.y + MathUtils.sin(angle) * 15f;

            pos.set(x, y);

            setPosition(pos.x, pos.y);

            // epsilonEquals with 10 tests each axis separately, so x and y must both be within 10
            // px of the target in the same frame.
            if (targetPos.epsilonEquals(pos, 10)) {
                GameUtils.castleMpBar.recoveryMp(itemBuff4);
                extinct();
            } else {
                // If a 15 px step jumps over that window, the potion keeps flying; once it is 50
                // px above the screen top, the mana is granted anyway and the actor ends.
                if (getY() >= Assets.HEIGHT + 50) {
                    GameUtils.castleMpBar.recoveryMp(itemBuff4);
                    extinct();
                }
            }

        } else if (this.touchSkillType == 'E') {
            // 생명력 포션

            potionsHp.setPosition(getX(), getY());
            potionsHp.setRotation(rotation);

            if (!GameUtils.isIdle) {
                potionsHp.draw(batch);
            }

            if (GameUtils.isPause) {
                return;
            }

            rotation += 5.0f;

            // 목표 지점 방향(angle)으로 일정한 속도로 날아가도록 구현
            float x = pos.x + MathUtils.cos(angle) * 15f;
            float y = pos.y + MathUtils.sin(angle) * 15f;

            pos.set(x, y);

            setPosition(pos.x, pos.y);

            if (targetPos.epsilonEquals(pos,10)) {
                // Same flight rules as the mana potion; both exits grant itemBuff5 life to the
                // castle.
                GameUtils.castleHpBar.recoveryHp(itemBuff5);
                extinct();
            } else {
                if (getY() >= Assets.HEIGHT + 50) {
                    GameUtils.castleHpBar.recoveryHp(itemBuff5);
                    extinct();
                }
            }
        }
    }
}

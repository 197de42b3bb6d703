package com.zalnerex.dh.game.defence.bean;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;

/** 중립 표시 상태 */
public class BeanActor extends Actor {

    public Array<HeroActor> heroArray;
    public Array<MonsterActor> monsterArray;
    /** 플레이 타입 */
    public char playMode = 'D';
    /** 스테이지 */
    public int wave = 1;

    /** 공통 */
    /** 죽음 표시 */
    public boolean die = false;
    /** 방향에 따라 어디를 바라보고 있는지 */
    public boolean isWay = true;
    /** 행동 준비*/
    public boolean isReadyAttack = false;
    /** 공격 중*/
    public boolean isAttack = false;
    /** 자동 공격 표시 */
    public boolean isAuto = true;
    /** 목표 점에 도달 했는지 표시 */
    public boolean isAi = false;
    /** 터치 */
    public boolean isTouch = false;
    /** 던전 */
    public boolean isDungeon = false;
    /** 던전 그룹 */
    public Group dungeonGroup = null;
    /** 스킬 이름 */
    public String skillName = "";

    /** 게임 스탯 */
    /** 이속 buff 제한 퍼센트 */
    public final float speedBuffLimit = 0.45f;
    /** 일반 공격 횟수 */
    public int baseAttackCnt = 0;
    /** 일반 공격 시작 반복*/
    public int baseAttackCntLaunch = 0;
    /** 공격 쿨타임 처리 */
    public float orgAttackAutoCooldownTime = 0.2f;
    /**
     * The org* fields hold base values. Their unprefixed twins are the working values, and buffs
     * change only the working ones.
     */
    public float attackAutoCooldownTime = 0.2f;
    /** 공격 쿨타임 처리 */
    public float orgAttackCooldownTime = 0.5f;
    public float attackCooldownTime = 0.5f;
    /** 아이들 처리 */
    public float idleTime = 0;
    /** 공격 시 전체 시간 처리 */
    public float attackTime = 0.8f;
    /** delta time */
    public float deltaTime = 0;
    /** 애니메이션 간격 scale.(클수록 느림) */
    public float duration = 0.1f;
    /** 공격 시 애니메이션 간격 scale */
    public float attackDuration = 0.06f;
    /** 이동 애니메이션 간격 scale */
    public float orgMoveDuration = 0.07f;
    public float moveDuration = 0.07f;
    /** 게임 시작 시 플레이타임 표시 */
    public float playTime = 0;
    /** 애니메이션 스케줄 */
    public float animationTime = 0;
    /** 공격 범위 */
    public int attackRange = 200;
    /** spine 구동 타입 */
    public char stateActor = 'I';
    /** 공격 타입(A: 근접 B: 원거리) */
    public char attackType = 'A';
    /** 영웅 타입(H: 영웅 R: 용병) */
    public char heroType = 'H';
    /** 아이템 타입("":없음, hammer: 망치, bomb:폭탄) */
    public String itemType = "";
    /** 체력 */
    public long orgHp = 15;
    /**
     * hp starts from orgHp's initial value of 15. Changing orgHp later does not update hp.
     */
    public long hp = orgHp;
    /** 공격력 */
    /** 지휘관 용병 레벨 데미지 보정 */
    public int weaponPower = 0;
    /** 기본 데미지 */
    public long basePower = 0;
    /** 조상 보석 */
    public int relicPower = 0;
    /** 스킬 파워 보정 */
    public int orgSkillPowerPer = 0;
    /** 스킬 파워 보정 */
    public int skillPowerPer = 0;
    /** 보스 공격 시 힘 증가 퍼센트 */
    public int bossPowerPer = 0;
    /** 영웅/용병/무기 등등에 따른 상승치 total 더한 값 */
    public int powerPer = 0;
    /** 원래 데미지 퍼센트 이후 계산 보존 */
    public long orgPower = 1;
    /** 최종 데미지 퍼센트 이후 계산 */
    public long power = orgPower;
    /** 이동속도, 공격사거리 거리 결정 */
    /** 원래 속도 보존 */
    public float orgSpeed = 0.4f;
    /**
     * speed does not start equal to orgSpeed (1.8 against 0.4), so the two are not kept in step.
     */
    public float speed = 1.8f;
    /** 크리티컬 */
    /** 원래 크리티컬 확률 */
    public float critical = 0;
    public float orgCritical = 0;
    /** 크리티컬 증가 데미지 */
    public int criticalPower = 0;
    /** 원래 크리티컬 증가 데미지 */
    public int orgCriticalPower = 0;
    /** 스킬 별 필요 mp 량 */
    public int skillMp = 10;

    /** 마스터 스킬 시 */
    public float masterSkillCooldownTime = 10;

    /** 충돌 처리 */
    public Rectangle rectActor = null;

}

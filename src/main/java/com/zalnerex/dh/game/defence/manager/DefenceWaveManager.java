/*
 * Builds enemy waves and releases them onto the stage group over time, for several game modes. The
 * constructor reads upgrade levels from the castle table, pet heroes, package and ad buffs and
 * relic data, then sets gold, dwarf and item chances and boosts hero stats. init (or expInit for
 * the expedition layout) looks up the wave definition in defenceJson and fills the monsters queue,
 * the waveGroup sizes, inserted boss groups and the per-group cooldowns. callMonster (or
 * expCallMonster) is then called every frame: once a group's cooldown passes, it pops that many
 * entries from the front of the queue, scales their hp, power and gold with monsterStrengthenHp,
 * monsterStrengthenPower and monsterStrengthenGold, and places them using positions from the
 * static monsterPos buffer. nextWave, againWave and backWave run init again and then re-check the
 * timed buffs.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.bean.monster.BallistaMonster;
import com.zalnerex.dh.game.defence.bean.monster.BaseMonster;
import com.zalnerex.dh.game.defence.bean.monster.BatteringRamMonster;
import com.zalnerex.dh.game.defence.bean.monster.Contraption2Monster;
import com.zalnerex.dh.game.defence.bean.monster.DragonMonster;
import com.zalnerex.dh.game.defence.bean.monster.DwarfMonster;
import com.zalnerex.dh.game.defence.bean.monster.ElementalMonster;
import com.zalnerex.dh.game.defence.bean.monster.GoblinMonster;
import com.zalnerex.dh.game.defence.bean.monster.GolemMonster;
import com.zalnerex.dh.game.defence.bean.monster.IceGolemMonster;
import com.zalnerex.dh.game.defence.bean.monster.KnightHeadMonster;
import com.zalnerex.dh.game.defence.bean.monster.MonsterActor;
import com.zalnerex.dh.game.defence.bean.monster.OrcBossMonster;
import com.zalnerex.dh.game.defence.bean.monster.OrcMonster;
import com.zalnerex.dh.game.defence.bean.monster.OrcsMonster;
import com.zalnerex.dh.game.defence.bean.monster.Skull10Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull11Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull1Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull2Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull3Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull4Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull5Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull6Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull7Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull8Monster;
import com.zalnerex.dh.game.defence.bean.monster.Skull9Monster;
import com.zalnerex.dh.game.defence.bean.monster.TrebuchetMonster;
import com.zalnerex.dh.game.defence.bean.monster.YetiMonster;
import com.zalnerex.dh.game.defence.effect.TouchObject;
import com.zalnerex.dh.game.defence.effect.other.WarningActor;
import com.zalnerex.dh.game.defence.manager.bar.CastleWaveBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every branch keys off gameMode, one of the characters D, I, R, B, O, P, K or E given to the
 * constructor. D and K share the range-key lookup, forced shuffling and dwarf logic. The other
 * modes take their wave tables and strength from the table chosen in the constructor.
 */
public class DefenceWaveManager {
    private Stage stage;
    /**
     * Raw Array whose elements the constructor casts to HeroActor and modifies in place. The same
     * array is handed to every spawned monster, to each TouchObject, to the dwarf and to
     * InfiniteManager.
     */
    private Array heroArray;
    private Group stageGroup;
    private Pool<BaseMonster> monsterPool;
    /**
     * Every actor spawned here is appended to this array, including reused boss instances and the
     * dwarf. The same array is also passed into each monster's init and into InfiniteManager.
     */
    private Array<MonsterActor> monsterActorPoolArr;
    private CastleWaveBar castleWaveBar;
    /**
     * Atlas from which plain BaseMonster spawns take their texture region, looked up by the
     * monster's JSON name.
     */
    private TextureAtlas monsterPack;
    /**
     * Monster definitions keyed by name. Queue entries are children of this object, so an entry's
     * name field is the key used for the MonsterInfos overrides and for choosing the actor class.
     */
    private JsonValue monsterInfoJson;
    /**
     * Consumed from the front in FIFO order, maxCn entries per release. Each copy of a monster is
     * the same JsonValue reference, added once per count.
     */
    private Array<JsonValue> monsters;      // 소환 예약 몬스터 array
    /**
     * Group sizes in release order, indexed by waveGroupCallCnt. Boss insertion adds an extra
     * group of size 1 for each boss.
     */
    private Array<Integer> waveGroup;          // 소환 그룹
    /**
     * Second queue used only by the expedition flow. It is created only in mode E, and
     * expCallMonster spawns its entries together rather than in groups.
     */
    private Array<JsonValue> monsters2;
    /**
     * Stored as strings and parsed with Float.parseFloat on every frame. Entry i is the wait in
     * seconds before group i is released; reading past its end falls back to 3 seconds.
     */
    private String[] waveGroupcooldown;   // 웨이브별 그룹별 쿨타임
    /**
     * Index of the group holding a boss. callMonster shows the warning while waveGroupCallCnt
     * equals this value and the boss wave flag is set.
     */
    private int bossGroup = 0;
    /**
     * Reset to 0 by init and expInit and incremented on every release, even after it runs past the
     * end of waveGroup.
     */
    private int waveGroupCallCnt = 0;       // 몬스터 소환시 소환 그룹 카운트
    /**
     * Accumulates frame time, and extra time under the speed buff or once the previous group is
     * dead. It resets to 0 only when a group is released, so leftover time carries into the next
     * wave.
     */
    private float cooldownTime = 0;
    private int wave = 0;
    /**
     * Strength level passed to the three strengthen functions. The default branches set it to the
     * wave number; other modes read it from their JSON, except mode O, which forces 0.
     */
    private int monsterStrengthen = 0;
    /**
     * Stays 'D' only when the no-argument constructor is used.
     */
    private char gameMode = 'D';

    /**
     * Wave table for the current mode, chosen in the constructor. init looks up a child by the
     * wave key it builds; expInit goes one level deeper by mode name.
     */
    private JsonValue defenceJson;
    /**
     * Set by init on D or K waves that are multiples of 10, and for modes other than I, O and P
     * whenever the wave lists bossMonsters. It arms the boss warning in callMonster.
     */
    public boolean isBossWave = false;
    /**
     * Makes the warning appear at most once per wave; init and expInit clear it.
     */
    public boolean isWarning = false;
    /**
     * Created on first need and then re-initialised and re-added to GameUtils.effectStage for each
     * warning.
     */
    private WarningActor warningActor = null;
    /**
     * Holds one instance per boss name. It is created on first spawn, then re-initialised and
     * re-added to the stage and monsterActorPoolArr on later spawns, so two bosses with the same
     * name in one wave share one object.
     */
    private ObjectMap<String, MonsterActor> bossMonsterMap = new ObjectMap<String, MonsterActor>(); 		// 보스 몹 저장

    /**
     * Compared with GameUtils.groupMonsterDie, which callMonster resets to 0 whenever it releases
     * a listed group. Once the whole group has died, the cooldown runs faster.
     */
    private int currentCallMonster = 0;                     // 현재 그룹의 몬스터 수
    /**
     * Divided by 10 before it goes to GameUtils.getPercentageFloat in init; the default 10 becomes
     * 1. The infinite02 upgrade level can replace it.
     */
    private float dwarfPer = 10f;
    /**
     * Percentage cut applied to the power of every non-boss spawn. It comes from the infinite14
     * upgrade and stays 0 when that row is absent.
     */
    private float infinite14 = 0;
    /**
     * Armed by init's dwarf roll and cleared as soon as the dwarf is spawned, so at most one dwarf
     * appears per wave.
     */
    private boolean isCallDwarf = false;
    /**
     * Number of released groups after which the dwarf appears, set to half the group count. For
     * example, 7 groups give 3, so the dwarf joins right after the third release.
     */
    private int callDwarfGroup = 0;
    /**
     * Exists only in mode I, where init passes each wave's group JSON to it. It is added to the
     * stage as an actor in the constructor.
     */
    public InfiniteManager infiniteManager;
    /**
     * Percentage bonus added to every spawn's gold. It is built from the infinite01 upgrade, the
     * treasure quest bonus, pet1, the package and gold ad buffs and relic RB07, and
     * checkPackageBuff and checkAdsBuff lower it again, never below 0.
     */
    private int goldPer = 0;
    /**
     * Divided by 10 and rolled in init to decide whether touch items appear. In the default
     * branch, init adds 10 to it on every non-boss wave up to 30, and that increase persists
     * across later init calls.
     */
    private float itemBuffPer = 20f;
    /**
     * Only read from the infinite10 upgrade, which is queried only in mode B; other modes keep 0.
     */
    private int dragonShieldPer = 0;
    /**
     * itemBuff1 to itemBuff5 start at 10, 150, 50, 15 and 10. The castle07 to castle11 upgrade
     * levels replace them, and the constructor passes them into each TouchObject.
     */
    private int itemBuff1 = 0;
    private int itemBuff2 = 0;
    /**
     * Read from the group's limitTime only in mode O. It is public for callers outside this class.
     */
    public int ordealLimitTime;
    private int itemBuff3 = 0;
    private int itemBuff4 = 0;
    private int itemBuff5 = 0;

    // 광고 버프
    private final int ADS_PER = 50;
    /**
     * True while the gold ad bonus of 50 percent is folded into goldPer. checkAdsBuff clears it
     * and subtracts the bonus after 15 minutes.
     */
    private boolean isAdsGold = false;
    /**
     * True while the treasure ad bonus of 50 is folded into the quest treasure percentage. It is
     * undone the same way as the gold ad.
     */
    private boolean isAdsTreasure = false;
    /**
     * Set when the package buff was valid at construction. While it stays true, each wave change
     * re-runs checkPackageBuff so expiry is noticed.
     */
    private boolean isPackageBuff = false;
    /**
     * Marks an active speed ad. When the package expires, GameUtils.isBuffSpeed and the speed
     * widgets are removed only if this is false.
     */
    private boolean isSpeedBuff = false;
    /**
     * Supplied by setBuffTbl. checkAdsBuff looks up labels named "b_" plus the ad key and an actor
     * named "speedBuff" in it.
     */
    private Table buffTbl;

    /**
     * Always holds the two TouchObjects built at the end of the constructor. Slot i is handed to
     * the spawn whose ordinal matches callTouchSkill[i].
     */
    public Array<TouchObject> touchObjects = new Array<TouchObject>();
    /**
     * Turned on by a successful roll in init. Nothing shown here turns it off, so later waves keep
     * assigning touch items once it is set.
     */
    public boolean isTouchSkill = false;
    /**
     * Spawn ordinals, counted from 0 per wave, at which touch items are attached. Only the first
     * touchSkillCnt slots, one or two, are filled.
     */
    private int[] callTouchSkill = {0, 0};
    /**
     * Number of touch items for the wave, 1 or 2. callMonster sets it to 0 once that many items
     * have been handed out, which stops the check.
     */
    int touchSkillCnt = 0;
    int touchSkillCall = 0;
    /**
     * Counts spawns since the last init and is compared with callTouchSkill to place the items.
     */
    int totMonsterCall = 0;

    /**
     * Per-name stat overrides stored as strings under keys such as "goblin1hp", "goblin1power" and
     * "goblin1gold", plus a bare "gold" key in the expedition flow. Entries are never removed, so
     * values from earlier waves remain until overwritten.
     */
    private HashMap<String, String> MonsterInfos = new HashMap<String, String>();

    // 270 웨이브 이후 순환되는 몬스터 그룹
    private final String[] defenceMonster = {"goblin1", "goblin2", "goblin3", "golem1", "golem2", "golem3", "elemental1", "elemental2", "elemental3", "yeti1", "yeti2", "yeti3"
            ,"orc1", "orc2", "orc3", "iceGolem1", "iceGolem2", "iceGolem3", "dragon1", "dragon2", "dragon3", "knightHead1", "knightHead2", "knightHead3"};

    /**
     * Leaves stage, arrays and tables unset. Only the pure calculators such as monsterStrengthenHp
     * can run on such an instance, which is how main uses it.
     */
    public DefenceWaveManager() {

    }

    /**
     * Selects the wave table for the mode, creates the queues, and then applies upgrades and buffs
     * in a fixed order: database upgrade levels, pet bonuses, package buff, ad buffs, relics. The
     * resulting treasure percentage is pushed to QuestManager, and the two touch objects are built
     * last so they receive the final itemBuff values.
     */
    public DefenceWaveManager(Stage stage, Array heroArray, Group stageGroup, Pool<BaseMonster> monsterPool, Array monsterActorPoolArr, CastleWaveBar castleWaveBar, JsonValue defenceJson, char gameMode) {
        this.stage = stage;
        this.heroArray = heroArray;
        this.stageGroup = stageGroup;
        this.monsterPool = monsterPool;
        this.monsterActorPoolArr = monsterActorPoolArr;
        this.castleWaveBar = castleWaveBar;
        this.gameMode = gameMode;

        // Loaded once here and used for every BaseMonster region lookup later.
        monsterPack = GameUtils.getAtlas("monster");

        if(gameMode == 'D') {
            this.defenceJson = DataManager.getInstance().getDefenceJson();
        } else if(gameMode == 'I') {
            this.defenceJson = DataManager.getInstance().getDefenceJson().get("infinite");
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
        } else if(gameMode == 'R') {
            this.defenceJson = defenceJson.get("levelTbl");
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
        } else if(gameMode == 'B') {
            this.defenceJson = defenceJson;
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
            // The wave bar is hidden in modes B and E. In mode B, init and callMonster also never
            // update it.
            this.castleWaveBar.setVisible(false);
        } else if(gameMode == 'O') {
            this.defenceJson = defenceJson;
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
        } else if(gameMode == 'P') {
            this.defenceJson = defenceJson;
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
        } else if(gameMode == 'K') {
            this.defenceJson = DataManager.getInstance().getDefenceJson();
        } else if(gameMode == 'E') {
            this.defenceJson = DataManager.getInstance().getDefenceJson().get("expeditionTbl");
            GameUtils.castleHpBar.initWave();
            GameUtils.castleMpBar.initWave();
            this.castleWaveBar.setVisible(false);
        }
        // Shared by both queues: every queued entry is a child of this object, looked up by
        // monster name.
        this.monsterInfoJson = DataManager.getInstance().getMonsterInfoJson();
        monsters = new Array<JsonValue>();
        this.waveGroup = new Array<Integer>();

        // monsters2 stays null outside mode E, and expCallMonster checks for null before reading
        // it.
        if(gameMode == 'E') {
            this.monsters2 = new Array<JsonValue>();
        }

        // init calls infiniteManager.init in mode I, so it must exist before the first init in
        // that mode.
        if(gameMode == 'I') {
            infiniteManager = new InfiniteManager(this.heroArray, this.monsterActorPoolArr);
            stage.addActor(infiniteManager);
        }

        // Any exception here is printed and the remaining buff steps are skipped. Values assigned
        // before the failure stay in place, and the touch objects below are still built.
        try {
            // Defaults are restored before the database rows are read, so upgrades that have no
            // stored row leave these values.
            goldPer = 0;
            dwarfPer = 10f;
            itemBuffPer = 20f;
            dragonShieldPer = 0;

            this.itemBuff1 = 10;
            this.itemBuff2 = 150;
            this.itemBuff3 = 50;
            this.itemBuff4 = 15;
            this.itemBuff5 = 10;

            // Builds a SQL IN list of quoted, encrypted upgrade ids, because the castle table
            // stores ids in encrypted form. infinite10 is only requested in mode B.
            StringBuffer findCastle = new StringBuffer();
            findCastle.append("('" + EncryptUtils.getInstance().encryptAES("infinite01") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("infinite02") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("infinite14") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("infinite15") +"'");

            if(this.gameMode == 'B') {
                findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("infinite10") +"'");
            }

            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("castle07") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("castle08") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("castle09") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("castle10") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("castle11") +"'");
            findCastle.append(",'" + EncryptUtils.getInstance().encryptAES("infinite03") +"')");

            // Each returned row holds an encrypted id and an encrypted level. The loop below
            // decrypts both and uses the level as a positional index into that upgrade's levelTbl.
            DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "id,level", "id in " + findCastle.toString());
            String str;
            JsonValue tmpJson;
            JsonValue groupJson;
            JsonValue infiniteJson = DataManager.getInstance().getInfiniteJson();
            JsonValue castleJson = DataManager.getInstance().getCastleJson();

            int level;
            int feverPer = 0;
            while(cursor.next()){
                str = EncryptUtils.getInstance().decryptAES(cursor.getString("id"));
                level = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("level")));

                // Ids starting with castle are read from the castle table JSON; the rest come from
                // the infinite table JSON.
                if(str.startsWith("castle")) {
                    tmpJson = castleJson.get(str);
                } else {
                    tmpJson = infiniteJson.get(str);
                }

                // JsonValue.get(int) returns the child at that position, so a stored level of 3
                // reads the fourth levelTbl entry and its data value.
                groupJson = tmpJson.get("levelTbl").get(level);

                if(str.equals("infinite01")) {
                    goldPer = groupJson.getInt("data");
                } else if(str.equals("infinite02")) {
                    dwarfPer = groupJson.getFloat("data");
                } else if(str.equals("infinite03")) {
                    itemBuffPer = groupJson.getFloat("data");
                } else if(str.equals("infinite10")) {
                    dragonShieldPer = groupJson.getInt("data");
                } else if(str.equals("infinite14")) {
                    infinite14 = groupJson.getFloat("data");
                } else if(str.equals("infinite15")) {
                    // feverPer is a local total that later becomes the treasure item percentage;
                    // the package and ad buffs add to it before it is stored.
                    feverPer = groupJson.getInt("data");
                } else if(str.equals("castle07")) {
                    itemBuff1 = groupJson.getInt("data");
                } else if(str.equals("castle08")) {
                    itemBuff2 = groupJson.getInt("data");
                } else if(str.equals("castle09")) {
                    itemBuff3 = groupJson.getInt("data");
                } else if(str.equals("castle10")) {
                    itemBuff4 = groupJson.getInt("data");
                } else if(str.equals("castle11")) {
                    itemBuff5 = groupJson.getInt("data");
                }
            }
            // Added after the upgrade loop, so the quest treasure gold bonus stacks on the
            // infinite01 value.
            goldPer += QuestManager.getInstance().getTreasureGoldPer();

            // Totals collected from pet heroes and then applied to every hero in a second pass.
            int hero1Per = 0;
            int petPer = 0;
            int petPer2 = 0;
            float critical = 0;

            HeroActor heroActor;
            for(int i = 0; i < this.heroArray.size; i++) {
                heroActor = (HeroActor) this.heroArray.get(i);

                // Only heroes whose heroType is 'P' contribute. pet2, pet3 and pet4 all add
                // skill2Data to the power bonus; pet3 also adds critical damage and pet4 adds
                // critical chance.
                if(heroActor.heroType == 'P') {
                    if(heroActor.getName().equals("pet1")) {            // 금획득량 증가
                        hero1Per += heroActor.skill2Data;
                    } else if(heroActor.getName().equals("pet2")) {     // 전투력 증가
                        petPer += heroActor.skill2Data;
                    } else if(heroActor.getName().equals("pet3")) {     // 전투력 증가
                        petPer += heroActor.skill2Data;
                        petPer2 += heroActor.petSkillData1;
                    } else if(heroActor.getName().equals("pet4")) {     // 전투력 증가
                        petPer += heroActor.skill2Data;
                        critical += heroActor.petSkillData2;
                    }
                }
            }

            // pet1's gold bonus is merged into goldPer with the other gold sources.
            goldPer += hero1Per;

            // The second pass applies to every hero in the array, pets included. orgPower is
            // overwritten with the boosted power, so the recorded original includes the bonus.
            for(int i = 0; i < this.heroArray.size; i++) {
                heroActor = (HeroActor) this.heroArray.get(i);

                if(petPer > 0) {
                    // Integer percentage increase. For example, power 2000 with petPer 15 becomes
                    // 2000 + 30000 / 100 = 2300.
                    heroActor.power += (heroActor.power * petPer) / 100L;
                    heroActor.orgPower = heroActor.power;
                }

                // The critical damage bonus takes precedence: when any pet3 is present, pet4's
                // critical chance is not applied to any hero.
                if(petPer2 > 0) {               // 치명타 데미지 증가
                    heroActor.criticalPower += petPer2;
                    heroActor.orgCriticalPower = heroActor.criticalPower;
                } else if(critical > 0) {     // 치명타 확률 증가
                    heroActor.critical += critical;
                    heroActor.orgCritical = heroActor.critical;
                }
            }

            // checkPackageBuff returns true only when a stored package is less than 15 days old.
            // The package then adds 100 to both the gold and the treasure percentage.
            if(checkPackageBuff()) {        // 패키지 버프가 유효한지 체크 후 버프 추가
                this.isPackageBuff = true;
                goldPer += 100;
                feverPer += 100;
            }

            // Each ad key in GameUtils.ADS_ARR has a stored activation time in milliseconds. A
            // time more than 900 seconds old, or in the future, is reset to 0. Otherwise the ad is
            // active: goldAds and treasureAds add 50 and set their flags, and speedAds only sets
            // isSpeedBuff. For example, a time stored 600 seconds ago counts as active.
            for(int i = 0; i < GameUtils.ADS_ARR.length; i++) {
                str = GameUtils.ADS_ARR[i];
                long vTime = DataManager.getInstance().getAdsBuffTime(str);

                if(vTime > 0) {
                    long until = (TimeUtils.millis() - vTime) / 1000;

                    if(until > (15 * 60)) {
                        DataManager.getInstance().setAdsBuffTime(str, 0);
                    } else if(until < 0) {
                        DataManager.getInstance().setAdsBuffTime(str, 0);
                    } else {
                        if(str.equals("goldAds")) {
                            goldPer += 50;
                            isAdsGold = true;
                        } else if(str.equals("treasureAds")) {
                            feverPer += 50;
                            isAdsTreasure = true;
                        } else if(str.equals("speedAds")) {
                            isSpeedBuff = true;
                        }
                    }
                }
            }

            // Relic RB07 raises gold. Relic RS01 below raises only the value sent to QuestManager,
            // not feverPer itself.
            int getVal = QuestManager.getInstance().getRelickData("RB07");
            if(getVal > 0) {
                goldPer += getVal;
            }

            getVal = QuestManager.getInstance().getRelickData("RS01");
            int treasurePer = feverPer;
            if(getVal > 0) {
                treasurePer += getVal;
            }

            // The final treasure percentage is pushed to QuestManager. checkPackageBuff and
            // checkAdsBuff later read and lower it there.
            QuestManager.getInstance().setTreasureItemPer(treasurePer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Two touch objects are built after the try block, so they exist even when buff loading
        // failed. They capture the itemBuff values as they stand at this point.
        TouchObject tObj;
        for(int i = 0; i < 2; i++) {
            tObj = new TouchObject(this.heroArray, this.itemBuff1, this.itemBuff2, this.itemBuff3, this.itemBuff4, this.itemBuff5);
            this.touchObjects.add(tObj);
        }
    }

    /**
     * Shared 15-slot buffer that randomPos, randomExpPos and randomExpPos2 write into and return.
     * Callers read only as many slots as they need, and slots not rewritten keep values from
     * earlier calls, so a group larger than 15 would overrun it.
     */
    static String[] monsterPos = new String[15];

    /**
     * Prepares one wave. It resets the wave flags, builds the lookup key for the mode, rolls for
     * touch items, queues normal monsters, splits them into groups, inserts bosses, builds
     * cooldowns, and for D and K rolls for the dwarf. If the key is missing from defenceJson,
     * everything after the item roll is skipped, and the queue, groups and cooldowns keep their
     * previous contents.
     */
    public void init(int wave) {
        this.wave  = wave;

        String str = "";
        boolean isPercent = false;

        isCallDwarf = false;
        bossGroup = 0;
        isBossWave = false;
        isWarning = false;

        // Modes R, O, I, B and E key their wave table directly by wave number. P uses the single
        // "skull" entry, with per-wave values taken from arrays indexed by wave - 1.
        if(this.gameMode == 'R' || this.gameMode == 'O') {
            str = Integer.toString(this.wave);
        } else if(this.gameMode == 'I') {
            str = Integer.toString(this.wave);
        } else if(this.gameMode == 'B') {
            str = Integer.toString(this.wave);
        } else if(this.gameMode == 'P') {
            str = "skull";
        } else if(this.gameMode == 'E') {
            str = Integer.toString(this.wave);
        } else {
            // Above wave 270, D and K cycle through the 24 defenceMonster entries, one per block
            // of ten waves. The boss wave at each multiple of 10 uses the previous block's name,
            // and counts come from percentages.
            if(this.wave > 270) {
                if((this.wave % 10) == 0) {
                    this.isBossWave = true;
                }

                str = Integer.toString((this.isBossWave ? (this.wave - 10) : this.wave));

                // Traces: wave 275 gives "27" + "0" = 270, then (270 - 270) / 10 = 0, which is
                // goblin1. Boss wave 280 first becomes "270" and also gives goblin1. Wave 281
                // gives 280, index 1, goblin2. Wave 511 gives 510, index 24, and 24 % 24 wraps
                // back to goblin1.
                int listIdx = this.wave <= 10 ? 1 : Integer.parseInt(str.substring(0, str.length() - 1) + "0");
                listIdx = (listIdx - 270) / 10;
                listIdx = listIdx % 24;
                str = defenceMonster[listIdx];
                // isPercent makes each monster's count follow its "per" percentage of a total
                // computed from the wave, instead of a fixed cnt.
                this.monsterStrengthen = this.wave;
                isPercent = true;
            } else {
                // Up to wave 270, boss waves are keyed by their ten-wave range: wave 20 looks up
                // "11-20" and wave 100 looks up "91-100".
                if((this.wave % 10) == 0) {
                    int tmpV = (this.wave - 9);
                    str = tmpV + "-" + this.wave;
                    this.isBossWave = true;
                } else {
                    str = Integer.toString(this.wave);

                    // itemBuffPer is raised by 10 on each non-boss wave up to 30; the value
                    // carries over to later waves.
                    if(this.wave <= 30) {
                        this.itemBuffPer += 10f;
                    }

                    // Normal waves map to the range they fall in. Waves 1 to 10 use "1-10". Wave
                    // 35 keeps "3", adds 1 and becomes "31-40". Wave 150 keeps "15" and becomes
                    // "151-160".
                    if(this.wave <= 10) {
                        str = "1-10";
                    } else {
                        if(this.wave <= 100) {
                            str = str.substring(0, 1);
                        } else if(this.wave <= 1000) {
                            str = str.substring(0, 2);
                        }

                        int tmpV = (Integer.parseInt(str) + 1);
                        str = str + "1" + "-" + tmpV + "0";
                    }
                }
                this.monsterStrengthen = this.wave;
            }
        }

        // 아이템 활성화
        if(GameUtils.getPercentageFloat(this.itemBuffPer / 10f)) {
            // The touch roll uses itemBuffPer / 10; the default 20 passes 2. MathUtils.random(1,
            // 2) is inclusive, so one or two items are placed.
            this.isTouchSkill =true;
            this.touchSkillCnt = MathUtils.random(1, 2);
        }

        // For D and K this key is a range or a name from defenceMonster; for the other modes it is
        // the wave number or "skull".
        JsonValue group = defenceJson.get(str);
        if(group != null) {
            float sum = 0;
            // Strength per mode. I, R and E read monsterStrengthen from the group. B reads it only
            // when no positive value is already set, so setMonsterStrengthen before init overrides
            // the table. O forces 0 and reads the time limit. P reads it from defenceJson's reward
            // table by wave.
            if(this.gameMode == 'I') {
                infiniteManager.init(group);
                this.monsterStrengthen = group.getInt("monsterStrengthen");
            } else if(this.gameMode == 'R') {
                this.monsterStrengthen = group.getInt("monsterStrengthen");
            } else if(this.gameMode == 'B') {
                if(this.monsterStrengthen <= 0) {
                    this.monsterStrengthen = group.getInt("monsterStrengthen");
                }
            } else if(this.gameMode == 'O') {
                this.monsterStrengthen = 0;
                this.ordealLimitTime = group.getInt("limitTime");
            } else if(this.gameMode == 'P') {
                this.monsterStrengthen = defenceJson.get("reward").get(Integer.toString(wave)).getInt("monsterStrengthen");
            } else if(this.gameMode == 'E') {
                this.monsterStrengthen = group.getInt("monsterStrengthen");
            } else if(isPercent) {
                // The total monster count for percentage waves; each monster's share of it is
                // rounded in the loop below.
                sum = GameUtils.getDefenceMonsterTotCnt(this.wave);
            }

            // This local shadows the field; the queue itself is always reached through
            // this.monsters.
            JsonValue monsters = group.get("monsters");
            JsonValue.JsonIterator iter = monsters.iterator();
            JsonValue userData;
            JsonValue top;

            String arg;
            float v;
            int cnt = 0;
            while(iter.hasNext()) {
                top = iter.next();

                // Percentage count: a per of 12.5 with a total of 40 gives round(5.0) = 5 copies.
                // A per of 0 or less forces exactly 1 copy, while a small positive per can still
                // round down to 0.
                if(isPercent) {
                    v = top.getFloat("per");

                    if(v <= 0) {
                        cnt = 1;
                    } else {
                        cnt = MathUtils.round(v * sum / 100f);
                    }
                } else {
                    cnt = top.getInt("cnt");
                }

                // Each copy queues the same definition. In modes O and P the stat overrides are
                // stored again per copy, which only rewrites the same keys.
                for(int i = 0; i < cnt; i++) {
                    arg = top.getString("name");
                    userData = this.monsterInfoJson.get(arg);

                    if(this.gameMode == 'O') {
                        MonsterInfos.put(arg + "hp", top.getString("hp"));
                        MonsterInfos.put(arg + "power", top.getString("power"));
                        MonsterInfos.put(arg + "gold", top.getString("gold"));
                    } else if(this.gameMode == 'P') {
                        // P stores one value per wave in arrays, so wave 1 reads element 0.
                        MonsterInfos.put(arg + "hp", top.get("hp").getString(wave - 1));
                        MonsterInfos.put(arg + "power", top.get("power").getString(wave - 1));
                    }

                    this.monsters.add(userData);
                }
            }

            // 몬스터 그룹 소환 카운트
            this.waveGroupCallCnt = 0;
            // Group sizes from the previous wave are dropped before the new ones are parsed.
            if(waveGroup.size > 0) {
                waveGroup.clear();
            }

            // A "min-max" group value splits the current queue size into random groups between
            // those bounds, for example "3-5" over 12 monsters giving "4,3,5". Otherwise the value
            // is a fixed comma list, whose total does not have to match the queue length. Sizes
            // are computed before bosses are added, so each boss becomes an extra group of one.
            String group1 = group.getString("group");
            boolean isGroupRandom = false;
            String[] s = null;
            if(group1.indexOf("-") > -1) {
                String[] group2 = group1.split("-");
                int groupMin = Integer.parseInt(group2[0]);
                int groupMax = Integer.parseInt(group2[1]);
                isGroupRandom = true;
                s = randomGroup(this.monsters.size, groupMin, groupMax).split(",");
            } else {
                isGroupRandom = false;
                s = group.getString("group").split(",");
            }

            for(int i = 0; i < s.length; i++) {
                this.waveGroup.add(Integer.parseInt(s[i]));
            }

            // D and K shuffle both the queue and the group order every wave. Other modes follow
            // the monsterShuffle and groupShuffle flags, which must be present because
            // JsonValue.getBoolean without a default throws when the key is missing. Shuffling
            // happens before boss insertion, so bosses keep their computed places.
            if(this.gameMode == 'D') {
                this.monsters.shuffle();
                this.waveGroup.shuffle();
            } else if(this.gameMode == 'K') {
                this.monsters.shuffle();
                this.waveGroup.shuffle();
            } else {
                if(group.getBoolean("monsterShuffle")) {
                    this.monsters.shuffle();
                }

                if(group.getBoolean("groupShuffle")) {
                    this.waveGroup.shuffle();
                }
            }

            ////////////////////////////////////////////////////일반 몹 끝////////////////////////////////////////////////////
            // 보스 몬스터 처리
            if((isBossWave || this.gameMode != 'D')) {
                monsters = group.get("bossMonsters");
                if(monsters != null) {
                    // Modes I, O and P may have bosses but never set the flag here, so no boss
                    // warning is shown for them.
                    if(this.gameMode != 'I' && this.gameMode != 'O' && this.gameMode != 'P') {
                        this.isBossWave = true;
                    }

                    iter = monsters.iterator();

                    while(iter.hasNext()) {
                        top = iter.next();

                        arg = top.getString("name");
                        userData = this.monsterInfoJson.get(arg);

                        // Boss hp and power overrides are stored whenever present. callMonster
                        // applies them through the boss path for modes other than O, P and K while
                        // strength is below 400, and through the general override path in modes O
                        // and P.
                        if(top.has("hp")) {
                            if(this.gameMode == 'P') {
                                MonsterInfos.put(arg + "hp", top.get("hp").getString(wave - 1));
                            } else {
                                MonsterInfos.put(arg + "hp", top.getString("hp"));
                            }
                        }

                        if(top.has("power")) {
                            if(this.gameMode == 'P') {
                                MonsterInfos.put(arg + "power", top.get("power").getString(wave - 1));
                            } else {
                                MonsterInfos.put(arg + "power", top.getString("power"));
                            }
                        }

                        if(this.gameMode == 'O') {
                            if(top.has("gold")) {
                                MonsterInfos.put(arg + "gold", top.getString("gold"));
                            }
                        }

                        int bossGroupIndex = 0;
                        boolean isFromEnd = false;

                        if(this.gameMode == 'I' || this.gameMode == 'P') {
                            if(top.has("bossGroup")) {
                                bossGroupIndex = top.getInt("bossGroup");
                            } else if(top.has("lastGroup")) {
                                bossGroupIndex = top.getInt("lastGroup");
                                isFromEnd = true;
                            }
                        } else {
                            bossGroupIndex = top.getInt("bossGroup");
                            isFromEnd = true;
                        }

                        // An index of 0 appends the boss as a final group of one, and bossGroup
                        // points at that last group.
                        if(bossGroupIndex == 0) {
                            // 넣어야될 위치가 없으니 일단 끝에 추가처리
                            this.waveGroup.add(1);
                            this.monsters.add(userData);
                            this.bossGroup = this.waveGroup.size - 1;
                        } else {
                            // Converting an end-relative index: with 6 groups, a value of 1 gives
                            // index 5, so the boss group is placed just before the last group.
                            if(isGroupRandom) {
                                if(isFromEnd) {
                                    bossGroupIndex = this.waveGroup.size - bossGroupIndex;
                                }
                            } else {
                                if((this.gameMode == 'P') && isFromEnd) {
                                    bossGroupIndex = this.waveGroup.size - bossGroupIndex;
                                }
                            }

                            // monstersBeforeBoss adds up the sizes of the groups before index
                            // bossGroupIndex, so the boss enters the queue exactly where that group
                            // begins. For example, groups [3,4,5] with bossGroupIndex = 2 give
                            // monstersBeforeBoss = 7 and groups [3,4,1,5].
                            int monstersBeforeBoss = 0;
                            for(int i = 0; i < this.waveGroup.size; i++) {
                                if(i == bossGroupIndex) {
                                    this.waveGroup.insert(i, 1);
                                    i--;
                                    // bossGroup ends up as bossGroupIndex - 1 because of the decrement
                                    // just before it. If bossGroupIndex is not below the group count,
                                    // no group is inserted and the boss is appended to the end of the
                                    // queue.
                                    this.bossGroup = i;
                                    break;
                                } else {
                                    monstersBeforeBoss += this.waveGroup.get(i);
                                }
                            }

                            // Each boss is inserted in turn. A second boss counts the group
                            // already inserted for the first when summing sizes.
                            this.monsters.insert(monstersBeforeBoss, userData);
                        }
                    }
                }
            }

            // Mode O reads its cooldown list from groupTime, which does not have to match the
            // group count; callMonster uses 3 seconds beyond its end. The other modes wait 1
            // second before the first group and a random time before each later one, longer after
            // a group of 7 or more. For example, after a group of 8, default modes wait 2.5 to 3.5
            // seconds and P waits 3.3 to 4.3.
            if(this.gameMode == 'O'){
                this.waveGroupcooldown = group.getString("groupTime").split(",");
            } else if(this.gameMode == 'P'){
                int lastMonsterCnt = 0;
                this.waveGroupcooldown = new String[this.waveGroup.size];
                for(int i = 0; i < this.waveGroup.size; i++) {
                    if(i == 0) {
                        this.waveGroupcooldown[i] = "1";
                    } else {
                        if(lastMonsterCnt >= 7) {
                            v = MathUtils.random(3.3f, 4.3f);
                            this.waveGroupcooldown[i] = Float.toString(v);
                        } else {
                            v = MathUtils.random(2.8f, 3.8f);
                            this.waveGroupcooldown[i] = Float.toString(v);
                        }
                    }
                    lastMonsterCnt = this.waveGroup.get(i);
                }
            } else {
                int lastMonsterCnt = 0;
                this.waveGroupcooldown = new String[this.waveGroup.size];
                for(int i = 0; i < this.waveGroup.size; i++) {
                    if(i == 0) {
                        this.waveGroupcooldown[i] = "1";
                    } else {
                        if(lastMonsterCnt >= 7) {
                            v = MathUtils.random(2.5f, 3.5f);
                            this.waveGroupcooldown[i] = Float.toString(v);
                        } else {
                            v = MathUtils.random(1.5f, 3f);
                            this.waveGroupcooldown[i] = Float.toString(v);
                        }
                    }
                    lastMonsterCnt = this.waveGroup.get(i);
                }
            }

            // 아이템 초기화
            this.touchSkillCall = 0;
            // The spawn ordinal counter restarts every wave, so callTouchSkill values count from
            // the wave's first spawn.
            this.totMonsterCall = 0;
            if(this.isTouchSkill) {
                for(int i = 0; i < this.touchSkillCnt; i++) {
                    // Ordinals are drawn from 1 to size - 6, keeping touch items off the first
                    // spawn and the last five. The two draws can coincide, in which case both
                    // items go to the same spawn check.
                    int rand = MathUtils.random(1, this.monsters.size - 6);
                    this.callTouchSkill[i] = rand;
                }
            }

            // 소환 드워프 처리
            if((this.gameMode == 'D') || (this.gameMode == 'K')) {
                if(GameUtils.getPercentageFloat(this.dwarfPer / 10f)) {
                    this.isCallDwarf = true;

                    this.callDwarfGroup = this.waveGroup.size / 2;
                }

                if(GameUtils.castleHpBar != null) {
                    GameUtils.castleHpBar.initWave();
                }

                if(GameUtils.castleMpBar != null) {
                    GameUtils.castleMpBar.initWave();
                }
            }

            // The bar receives the full queue length, bosses included, and callMonster later
            // reports each released group size to it.
            if(this.gameMode != 'B'){
                castleWaveBar.setWave(this.wave, this.monsters.size, this.gameMode);
            }
        }
    }

    /**
     * Spawns with castle level 0, which leaves mode B's per-level hp bonus at zero.
     */
    public void callMonster(float delta) {
        callMonster(delta, 0);
    }

    /**
     * Per-frame driver. It advances the timer, shows the boss warning while waiting for the boss
     * group, and when the cooldown passes releases the next group: each entry is scaled,
     * positioned and turned into an actor, and the dwarf may follow. Nothing happens once the
     * queue is empty.
     */
    public void callMonster(float delta, int castleLevel) {
        cooldownTime += delta;

        // 스피드 업
        if(GameUtils.isBuffSpeed) {
            // With the speed buff the timer gains 1.5 times the frame delta.
            cooldownTime += (delta * 0.5f);
        }

        if(this.monsters != null) {
            if(this.monsters.size > 0) {
                boolean isNext = false;
                // Cooldown for the group about to be released; once waveGroupCallCnt runs past the
                // list, every further group waits 3 seconds.
                float cool = this.waveGroupCallCnt < this.waveGroupcooldown.length ? Float.parseFloat(this.waveGroupcooldown[this.waveGroupCallCnt]) : 3;
                if(cooldownTime >= cool) {
                    this.cooldownTime = 0;
                    isNext = true;
                } else {
                    // When every monster of the last released group has died, modes O and P add 5
                    // seconds, which is enough to trigger a release on the next frame while
                    // cooldowns stay below 5 seconds. Other modes add the delta a second time,
                    // speeding up the wait.
                    if(GameUtils.groupMonsterDie >= this.currentCallMonster) {
                        if(this.gameMode == 'O') {
                            this.cooldownTime += 5;
                        } else if(this.gameMode == 'P') {
                            this.cooldownTime += 5;
                        } else {
                            this.cooldownTime += delta;
                        }
                    }

                    // 보스 그룹 경고 띄우기
                    if(this.isBossWave && this.waveGroupCallCnt == this.bossGroup && !this.isWarning) {
                        // Fires once, on the first frame spent waiting for the boss group.
                        // isWarning stays set until the next init.
                        this.isWarning = true;

                        if(this.warningActor == null) {
                            this.warningActor = new WarningActor();
                        }

                        this.warningActor.init();

                        GameUtils.effectStage.addActor(this.warningActor);
                    }
                }

                if(!isNext) {
                    return;
                }

                int maxCn = 10;    // 기본값
                // Past the end of the size list, groups default to 10, and neither
                // currentCallMonster nor the death counter is reset.
                if(this.waveGroupCallCnt < this.waveGroup.size) {
                    maxCn = this.waveGroup.get(this.waveGroupCallCnt);
                    this.currentCallMonster = maxCn;
                    GameUtils.groupMonsterDie = 0;
                }

                // Incremented before the dwarf check below, so a callDwarfGroup of 3 spawns the
                // dwarf together with the third group.
                this.waveGroupCallCnt++;

                if(this.gameMode != 'B'){
                    castleWaveBar.setWaveValue(maxCn);
                }

                // The returned array is the shared static buffer; slot sum gives the position of
                // the sum-th monster in this release.
                String[] pos = randomPos(maxCn);
                String[] xy;

                JsonValue top;
                // Walks the queue from the front and removes each spawned entry through the
                // iterator, so the queue shrinks by at most maxCn per release.
                Iterator<JsonValue> iter = this.monsters.iterator();
                int sum = 0;
                long hp;
                int power;
                int gold;
                float y;
                float x;
                JsonValue monster;
                String arg;
                while (iter.hasNext()) {
                    top = iter.next();
                    monster = top;

                    // The entry's name is its key in monsterInfoJson; it selects the actor class,
                    // the atlas region and the override keys.
                    arg = top.name;

                    char monsterType = monster.getChar("monsterType");

                    // Base stats come from the monster definition and are scaled by the wave
                    // strength. The type character decides which formula applies, with 'B' marking
                    // bosses and 'T' traps.
                    hp = monsterStrengthenHp(arg, monsterType, this.monsterStrengthen, monster.getLong("hp"));
                    power = monsterStrengthenPower(monsterType, this.monsterStrengthen, top.getInt("power"));
                    gold = monsterStrengthenGold(this.monsterStrengthen, top.getInt("gold"));

                    // 배치값
                    if(this.gameMode == 'O' || this.gameMode == 'P') {
                        if(MonsterInfos.get(arg + "hp") != null) {
                            hp = Long.parseLong(MonsterInfos.get(arg + "hp"));

                            power = Integer.parseInt(MonsterInfos.get(arg + "power"));

                            if(this.gameMode == 'O') {
                                gold = Integer.parseInt(MonsterInfos.get(arg + "gold"));
                            }
                        }
                    }

                    GameUtils.Log(arg + "before power=>" + power);
                    // Non-boss power is reduced by infinite14 percent and truncated. For example,
                    // power 200 with 12.5 becomes 175.
                    if(this.infinite14 > 0 && monsterType != 'B') {
                        float tmp;
                        if(this.infinite14 > 0 && monsterType != 'B') {
                            tmp = (power - (power * this.infinite14 / 100));
                            power = (int)tmp;
                        }
                    }

                    // Integer gold bonus: gold 30 with goldPer 150 becomes 30 + 4500 / 100 = 75.
                    if(this.goldPer > 0) {
                        gold += ((gold * this.goldPer) / 100);
                    }

                    // Mode B adds 20 percent hp per castle level. For example, level 3 on 1000 hp
                    // gives 1000 + 600 = 1600.
                    if(this.gameMode == 'B') {      // 성벽전은 레벨당 체력 20% 증가
                        hp += (castleLevel * 20 * hp / 100);
                    }

                    // A null slot gets a random spot 5 to 10 pixels past the right edge, at a
                    // height from 80 to HEIGHT - 250. A slot is null only if it was never written
                    // since class load, for example with a group of 9 or 10.
                    if(pos[sum] == null) {
                        int w = Assets.WIDTH;
                        int h = Assets.HEIGHT - 250;
                        int pX = MathUtils.random(w + 5, w + 10);
                        int charY = MathUtils.random(80, h);

                        xy = new String[]{ Integer.toString(pX), Integer.toString(charY) };
                    } else {
                        xy = pos[sum].split(":");
                    }

                    x = Float.parseFloat(xy[0]);
                    y = Float.parseFloat(xy[1]);

                    // 아이템 설정
                    int rand;
                    // The spawn whose ordinal matches a chosen value carries touchObjects[i].
                    // After touchSkillCnt hand-outs the count drops to 0, ending the check for the
                    // rest of the wave.
                    TouchObject t2 = null;
                    if(this.isTouchSkill && this.touchSkillCnt > 0) {
                        for(int i = 0; i < this.touchSkillCnt; i++) {
                            rand = this.callTouchSkill[i];
                            if(this.totMonsterCall == rand) {
                                t2 = this.touchObjects.get(i);
                                this.touchSkillCall++;

                                if(this.touchSkillCall >= this.touchSkillCnt) {
                                    this.touchSkillCnt = 0;
                                }
                            }
                        }
                    }

                    // Bosses below strength 400, outside modes O, P and K, take their stored hp
                    // and power overrides. At strength 400 and above, the formula values stand.
                    if(monsterType == 'B') {
                        // 보스 몹 이면
                        if(this.gameMode != 'O' && this.gameMode != 'P' && this.gameMode != 'K' && this.monsterStrengthen < 400) {
                            if(MonsterInfos.get(arg + "hp") != null) {
                                hp = Long.parseLong(MonsterInfos.get(arg + "hp"));
                            }

                            if(MonsterInfos.get(arg + "power") != null) {
                                power = Integer.parseInt(MonsterInfos.get(arg + "power"));
                            }
                        }

                        // Mode D scales boss hp further. Every 1000th wave adds 30 percent;
                        // otherwise multiples of 100 above wave 500 add 15 percent. Goblin bosses
                        // then lose 20 percent. For example, wave 600 at 1,000,000 hp gives
                        // 1,150,000, and a goblin boss ends at 920,000.
                        if(this.gameMode == 'D') {
                            if(this.wave % 1000 == 0) {
                                hp += (hp * 30 / 100);
                            } else {
                                if(this.wave > 500) {
                                    if((this.wave % 100) == 0) {
                                        hp += (hp * 15 / 100);
                                    }
                                }
                            }

                            if(arg.startsWith("goblin")) {   // 고블린 %감소
                                hp -= (hp * 20 / 100);
                            }
                        } else if(this.gameMode == 'I') {
                            // In mode I, waves 17 to 23 replace boss power with a fixed random
                            // band, for example 1700 to 1750 on wave 17.
                            if(wave == 17) {
                                power = MathUtils.random(1700, 1750);
                            } else if(wave == 18) {
                                power = MathUtils.random(2000, 2050);
                            } else if(wave == 19) {
                                power = MathUtils.random(2300, 2350);
                            } else if(wave == 20) {
                                power = MathUtils.random(2600, 2650);
                            } else if(wave == 21) {
                                power = MathUtils.random(2900, 2950);
                            } else if(wave == 22) {
                                power = MathUtils.random(3200, 3250);
                            } else if(wave == 23) {
                                power = MathUtils.random(3200, 3250);
                            }
                        }

                        // Bosses are chosen by name prefix and mostly reuse the cached instance
                        // from bossMonsterMap. Each spawn re-initialises it and adds it again to
                        // monsterActorPoolArr and the stage group.
                        if(arg.startsWith("dragon")) {
                            DragonMonster m = (DragonMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new DragonMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);     // 드래곤
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("golem")) {
                            GolemMonster m = (GolemMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new GolemMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);               // 골렘
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("iceGolem")) {
                            IceGolemMonster m = (IceGolemMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new IceGolemMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);         // 아이스골렘
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("goblin")) {
                            GoblinMonster m = (GoblinMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new GoblinMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);           // 고블린
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("yeti")) {
                            YetiMonster m = (YetiMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new YetiMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);             // 예티
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("orc")) {
                            OrcMonster m = (OrcMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new OrcMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            // OrcMonster's init takes the stage group and two more arguments that
                            // the other bosses do not.
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray, stageGroup, false, null);           // 오크족장
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("elemental")) {
                            ElementalMonster m = (ElementalMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new ElementalMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("knightHead")) {
                            KnightHeadMonster m = (KnightHeadMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new KnightHeadMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);         // 기사머리
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("heavy")) {
                            // Bosses with the heavy prefix are drawn from the libGDX Pools cache
                            // rather than from bossMonsterMap.
                            OrcBossMonster m = Pools.obtain(OrcBossMonster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("skull")) {
                            // Only skull1, skull2 and skull4 have boss branches. Any other skull
                            // boss name creates no actor but is still removed from the queue and
                            // counted.
                            if(arg.equals("skull1")) {
                                Skull1Monster m = (Skull1Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull1Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            } else if(arg.equals("skull2")) {
                                Skull2Monster m = (Skull2Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull2Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            } else if(arg.equals("skull4")) {
                                Skull4Monster m = (Skull4Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull4Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            }
                        }
                    } else if(monsterType == 'T') {
                        // Trap types: ballista, trebuchet and batteringRam reuse cached instances,
                        // while contraption2 is pooled.
                        if(arg.equals("ballista")) {
                            BallistaMonster m = (BallistaMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new BallistaMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("trebuchet")) {   // 트레뷰셋
                            TrebuchetMonster m = (TrebuchetMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new TrebuchetMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("batteringRam")) {  // 충각기
                            BatteringRamMonster m = (BatteringRamMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new BatteringRamMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("contraption2")) {
                            // contraption2 is never placed at a height of 120 or less; such a
                            // position is moved to a random 130 to 160.
                            if(y <= 120) {
                                y = MathUtils.random(130, 160);
                            }

                            Contraption2Monster m = Pools.obtain(Contraption2Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        }
                    } else if(monsterType == 'O') {
                        // Type 'O' spawns always come from the OrcsMonster pool.
                        OrcsMonster m = Pools.obtain(OrcsMonster.class);
                        m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, monsterActorPoolArr, this.heroArray);        // 오크
                        monsterActorPoolArr.add(m);
                        this.stageGroup.addActor(m);
                    } else if(monsterType == 'S') {
                        // Non-boss skull types skull3 and skull5 to skull11 are each taken from
                        // their own pool.
                        if(arg.equals("skull3")) {
                            Skull3Monster m = Pools.obtain(Skull3Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull5")) {
                            Skull5Monster m = Pools.obtain(Skull5Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull6")) {
                            Skull6Monster m = Pools.obtain(Skull6Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull7")) {
                            Skull7Monster m = Pools.obtain(Skull7Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull8")) {
                            Skull8Monster m = Pools.obtain(Skull8Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull9")) {
                            Skull9Monster m = Pools.obtain(Skull9Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull10")) {
                            Skull10Monster m = Pools.obtain(Skull10Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.equals("skull11")) {
                            Skull11Monster m = Pools.obtain(Skull11Monster.class);
                            m.init(x, y, top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        }
                    } else {
                        // Every other type is a plain pooled BaseMonster drawing its texture from
                        // the monster atlas by name.
                        BaseMonster m = Pools.obtain(BaseMonster.class);
                        m.init(x, y, monsterPack.findRegion(arg), top, hp, power, gold, this.wave, this.gameMode, t2, this.monsterActorPoolArr, this.heroArray);        // 일반몹
                        this.monsterActorPoolArr.add(m);
                        this.stageGroup.addActor(m);
                    }
                    GameUtils.Log(arg + "after power=>" + power);
                    // Array's iterator supports remove, so the spawned entry leaves the queue at
                    // once and the next release starts with the following entry.
                    iter.remove();
                    sum++;
                    this.totMonsterCall++;

                    // Stops once maxCn spawns have been made. If the queue holds fewer, the loop
                    // ends early and the group is simply smaller.
                    if(sum >= maxCn) {
                        break;
                    }
                }

                if(this.gameMode == 'D' || this.gameMode == 'K') {
                    // The dwarf's hp is the non-boss formula with base 100 at the wave number, and
                    // it enters just past the right edge at a height from 120 to 420.
                    if(isCallDwarf && this.waveGroupCallCnt == this.callDwarfGroup) {
                        this.isCallDwarf = false;

                        if(this.dwarf == null) {
                            this.dwarf = new DwarfMonster();
                        }

                        float y3 = MathUtils.random(120, 420);
                        hp = monsterStrengthenHp("dwarf", 'A', this.wave, 100);
                        this.dwarf.init(Assets.WIDTH + 10, y3, hp, this.wave, this.heroArray);
                        this.monsterActorPoolArr.add(this.dwarf);
                        this.stageGroup.addActor(this.dwarf);
                    }
                }
            }
        }
    }

    /**
     * A single dwarf instance, created on first use and then re-initialised for later waves.
     */
    private DwarfMonster dwarf;
    /**
     * Expedition setup, meant for mode E because it fills monsters2. monstersA1 feeds the grouped
     * main queue and monstersB1 feeds monsters2. hpArr and powerArr each hold three values: the
     * first for main-list non-bosses, the second for second-list non-bosses, and the third for
     * bosses in either list. The main queue is not cleared first, so entries left from before stay
     * ahead of the new ones.
     */
    public void expInit(String mode, int wave) {
        this.wave  = wave;

        String str = "";
        isCallDwarf = false;
        bossGroup = 0;
        isBossWave = false;
        isWarning = false;

        str = Integer.toString(this.wave);

        // Looks up defenceJson by mode name and then by wave number, one level deeper than init.
        JsonValue group = defenceJson.get(mode).get(str);
        if(group != null) {
            // The same JsonValue is queued for each name in the list, so repeated names spawn
            // repeatedly.
            String groupStr = group.getString("monstersA1");
            String hpGrp = group.getString("hpArr");        // 일반, 쫄, 보스
            String powerGrp = group.getString("powerArr");        // 일반, 쫄, 보스

            String[] hpInfos = hpGrp.split(",");
            String[] pwInfos = powerGrp.split(",");

            String gold = group.getString("gold");

            String[] s = groupStr.split(",");
            JsonValue userData;

            for(int i = 0; i < s.length; i++) {
                groupStr = s[i];
                userData = this.monsterInfoJson.get(groupStr);

                char monsterType = userData.getChar("monsterType");

                this.monsters.add(userData);

                if(monsterType == 'B') {
                    MonsterInfos.put(groupStr + "hp", hpInfos[2]);
                    MonsterInfos.put(groupStr + "power", pwInfos[2]);
                } else {
                    MonsterInfos.put(groupStr + "hp", hpInfos[0]);
                    MonsterInfos.put(groupStr + "power", pwInfos[0]);
                }
            }
            // One gold value for every expedition spawn, read back under the plain "gold" key.
            MonsterInfos.put("gold", gold);

            // 몬스터 그룹 소환 카운트
            this.waveGroupCallCnt = 0;
            if(waveGroup.size > 0) {
                waveGroup.clear();
            }

            s = group.getString("group").split(",");
            for(int i = 0; i < s.length; i++) {
                this.waveGroup.add(Integer.parseInt(s[i]));
            }

            // The first group waits 1 second and every later group 10 seconds, though a dead group
            // cuts the wait by 2 seconds per frame.
            this.waveGroupcooldown = new String[this.waveGroup.size];

            for(int i = 0; i < this.waveGroup.size; i++) {
                if(i == 0) {
                    this.waveGroupcooldown[i] = "1";
                } else {
                    this.waveGroupcooldown[i] = "10";
                }
            }

            // Names are shared across both lists. A non-boss name present in both ends up with the
            // second list's values, because this loop runs later and overwrites the keys.
            groupStr = group.getString("monstersB1");
            s = groupStr.split(",");
            for(int i = 0; i < s.length; i++) {
                groupStr = s[i];
                userData = this.monsterInfoJson.get(groupStr);

                char monsterType = userData.getChar("monsterType");

                this.monsters2.add(userData);

                if(monsterType == 'B') {
                    MonsterInfos.put(groupStr + "hp", hpInfos[2]);
                    MonsterInfos.put(groupStr + "power", pwInfos[2]);
                } else {
                    MonsterInfos.put(groupStr + "hp", hpInfos[1]);
                    MonsterInfos.put(groupStr + "power", pwInfos[1]);
                }
            }
        }
    }

    /**
     * Releases the main expedition queue in groups like callMonster but with fixed slots and no
     * touch items, warning or dwarf. It then spawns every monsters2 entry. The early return on
     * cooldown also skips monsters2, so the second list appears on the first frame that releases a
     * group, or once the main queue is empty.
     */
    public void expCallMonster(float delta) {
        cooldownTime += delta;

        // 스피드 업
        if(GameUtils.isBuffSpeed) {
            cooldownTime += (delta * 0.5f);
        }

        if(this.monsters != null) {
            if(this.monsters.size > 0) {
                boolean isNext = false;
                // Beyond the cooldown list the wait is 3 seconds, as in callMonster.
                float cool = this.waveGroupCallCnt < this.waveGroupcooldown.length ? Float.parseFloat(this.waveGroupcooldown[this.waveGroupCallCnt]) : 3;

                if(cooldownTime >= cool) {
                    this.cooldownTime = 0;
                    isNext = true;
                } else if(GameUtils.groupMonsterDie >= this.currentCallMonster) {
                    // Once the last group has died, each frame adds 2 seconds; a 10 second wait
                    // then ends within about five frames.
                    this.cooldownTime += 2;
                }

                if(!isNext) {
                    return;
                }

                int maxCn = 10;    // 기본값
                if(this.waveGroupCallCnt < this.waveGroup.size) {
                    maxCn = this.waveGroup.get(this.waveGroupCallCnt);
                    this.currentCallMonster = maxCn;
                    GameUtils.groupMonsterDie = 0;
                }

                this.waveGroupCallCnt++;

                // randomExpPos writes slots only for groups of 1 to 3. Larger groups read whatever
                // the buffer already holds, and the fallback below covers null slots.
                String[] pos = randomExpPos(maxCn);
                String[] xy;

                JsonValue monster;
                Iterator<JsonValue> iter = this.monsters.iterator();
                int sum = 0;
                long hp;
                int power;
                int gold;
                float y;
                float x;
                String arg;
                boolean nextAttackTypeA = false;
                while (iter.hasNext()) {
                    monster = iter.next();

                    arg = monster.name;
                    char monsterType = monster.getChar("monsterType");

                    // 배치값
                    if(MonsterInfos.get(arg + "hp") != null) {
                        hp = Long.parseLong(MonsterInfos.get(arg + "hp"));
                    } else {
                        hp = 10000000;
                    }

                    if(MonsterInfos.get(arg + "power") != null) {
                        power = Integer.parseInt(MonsterInfos.get(arg + "power"));
                    } else {
                        power = 1500;
                    }

                    // The shared gold string must exist; it is stored by expInit, and parsing a
                    // missing value throws.
                    gold = Integer.parseInt(MonsterInfos.get("gold"));

                    if(this.infinite14 > 0 && monsterType != 'B') {
                        float tmp;
                        if(this.infinite14 > 0 && monsterType != 'B') {
                            tmp = (power - (power * this.infinite14 / 100));
                            power = (int)tmp;
                        }
                    }

                    GameUtils.Log("hp=" + hp + "=power" + power + "=gold" + gold);

                    if(this.goldPer > 0) {
                        gold += ((gold * this.goldPer) / 100);
                    }

                    if(pos[sum] == null) {
                        int w = Assets.WIDTH - 300;
                        int h = (Assets.HEIGHT / 2) - 120;

                        xy = new String[]{ Integer.toString(w), Integer.toString(h) };
                    } else {
                        xy = pos[sum].split(":");
                    }

                    x = Float.parseFloat(xy[0]);
                    y = Float.parseFloat(xy[1]);
                    // Some bosses are shifted left of their slot: golem and iceGolem by 60 pixels,
                    // the orc boss by 20.
                    if(monsterType == 'B') {
                        if(arg.startsWith("golem")) {
                            GolemMonster m = (GolemMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new GolemMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x - 60, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);               // 골렘
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("iceGolem")) {
                            IceGolemMonster m = (IceGolemMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new IceGolemMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x - 60, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);         // 아이스골렘
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("goblin")) {
                            GoblinMonster m = (GoblinMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new GoblinMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);           // 고블린

                            // nextAttackTypeA alternates heroAttackType across goblin bosses and
                            // contraption2 traps within one release, starting with 'B', so two
                            // such spawns get B and then A.
                            if(!nextAttackTypeA) {
                                m.heroAttackType = 'B';
                                nextAttackTypeA = true;
                            } else {
                                m.heroAttackType = 'A';
                                nextAttackTypeA = false;
                            }

                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("orc")) {
                            OrcMonster m = (OrcMonster)this.bossMonsterMap.get(arg);
                            if(m == null) {
                                m = new OrcMonster();
                                this.bossMonsterMap.put(arg, m);
                            }
                            m.init(x - 20, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray, stageGroup, false, null);           // 오크족장
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("heavy")) {
                            OrcBossMonster m = Pools.obtain(OrcBossMonster.class);
                            m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        } else if(arg.startsWith("skull")) {
                            if(arg.equals("skull1")) {
                                Skull1Monster m = (Skull1Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull1Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            } else if(arg.equals("skull2")) {
                                Skull2Monster m = (Skull2Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull2Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            } else if(arg.equals("skull4")) {
                                Skull4Monster m = (Skull4Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull4Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            }
                        }
                    } else if(monsterType == 'T') {
                        // The expedition contraption2 gets 50 percent more power and sits 60
                        // pixels higher than its slot.
                        if(arg.equals("contraption2")) {
                            power = power + (power * 50) / 100;
                            Contraption2Monster m = Pools.obtain(Contraption2Monster.class);
                            m.init(x, y + 60, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);

                            if(!nextAttackTypeA) {
                                m.heroAttackType = 'B';
                                nextAttackTypeA = true;
                            } else {
                                m.heroAttackType = 'A';
                                nextAttackTypeA = false;
                            }

                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                        }
                    } else if(monsterType == 'O') {
                        OrcsMonster m = Pools.obtain(OrcsMonster.class);
                        m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);        // 오크
                        this.monsterActorPoolArr.add(m);
                        this.stageGroup.addActor(m);
                    } else if(monsterType != 'S') {
                        BaseMonster m = Pools.obtain(BaseMonster.class);
                        m.init(x, y, monsterPack.findRegion(arg), monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);        // 일반몹
                        this.monsterActorPoolArr.add(m);
                        this.stageGroup.addActor(m);
                    }

                    iter.remove();
                    sum++;
                    this.totMonsterCall++;

                    if(sum >= maxCn) {
                        break;
                    }
                }
            }
        }

        // Spawns the second list in one pass, each entry at a fixed slot chosen by its index.
        if(this.monsters2 != null) {
            if(this.monsters2.size > 0) {
                JsonValue monster;
                Iterator<JsonValue> iter = this.monsters2.iterator();
                int sum = 0;
                long hp;
                int power;
                int gold;
                float y;
                float x;
                String arg;
                while (iter.hasNext()) {
                    monster = iter.next();

                    arg = monster.name;
                    char monsterType = monster.getChar("monsterType");

                    // 배치값
                    if(MonsterInfos.get(arg + "hp") != null) {
                        hp = Long.parseLong(MonsterInfos.get(arg + "hp"));
                    } else {
                        hp = 10000000;
                    }

                    if(MonsterInfos.get(arg + "power") != null) {
                        power = Integer.parseInt(MonsterInfos.get(arg + "power"));
                    } else {
                        power = 1000;
                    }

                    gold = Integer.parseInt(MonsterInfos.get("gold"));

                    if(this.goldPer > 0) {
                        gold += ((gold * this.goldPer) / 100);
                    }

                    if(this.infinite14 > 0 && monsterType != 'B') {
                        float tmp;
                        if(this.infinite14 > 0 && monsterType != 'B') {
                            tmp = (power - (power * this.infinite14 / 100));
                            power = (int)tmp;
                        }
                    }

                    GameUtils.Log("hp=" + hp + "=power" + power + "=gold" + gold);

                    // randomExpPos2 returns x in slot 0 and y in slot 1 as separate strings,
                    // unlike the "x:y" slots of the other helpers. It defines positions for
                    // indexes 0 to 2, so later entries reuse the third position. Writing slots 0
                    // and 1 also overwrites the buffer the main list uses.
                    String[] pos2 = randomExpPos2(sum);

                    if(pos2 == null) {
                        continue;
                    }

                    x = Float.parseFloat(pos2[0]);
                    y = Float.parseFloat(pos2[1]);
                    // In the second list, only the skull4 boss spawns, offset 10 pixels right and
                    // up; other boss names are removed without an actor.
                    if(monsterType == 'B') {
                        if(arg.startsWith("skull")) {
                            if(arg.equals("skull4")) {
                                Skull4Monster m = (Skull4Monster)this.bossMonsterMap.get(arg);
                                if(m == null) {
                                    m = new Skull4Monster();
                                    this.bossMonsterMap.put(arg, m);
                                }
                                m.init(x + 10, y + 10, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                                this.monsterActorPoolArr.add(m);
                                this.stageGroup.addActor(m);
                            }
                        }
                    } else if(arg.startsWith("skull")) {
                        if(arg.equals("skull11")) {
                            Skull11Monster m = Pools.obtain(Skull11Monster.class);
                            m.init(x, y, monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);
                            this.monsterActorPoolArr.add(m);
                            this.stageGroup.addActor(m);
                            // The heroAttackType is set after the actor is added, so it overrides
                            // whatever init assigned.
                            m.heroAttackType = 'B';
                        }
                    } else {
                        BaseMonster m = Pools.obtain(BaseMonster.class);
                        m.init(x, y, monsterPack.findRegion(arg), monster, hp, power, gold, this.wave, this.gameMode, null, this.monsterActorPoolArr, this.heroArray);        // 일반몹

                        // sum counts every processed entry, not only BaseMonsters, so this targets
                        // the third entry of the list when it is a plain monster.
                        if(sum == 2) {
                            m.heroAttackType = 'B';
                        }

                        this.monsterActorPoolArr.add(m);
                        this.stageGroup.addActor(m);
                    }

                    iter.remove();
                    sum++;
                }
            }
        }
    }

    public int getMonsterStrengthen() {
        return this.monsterStrengthen;
    }

    /**
     * In mode B, init keeps a positive value set here instead of reading it from the group.
     */
    public void setMonsterStrengthen(final int monsterStrengthen) {
        this.monsterStrengthen = monsterStrengthen;
    }

    public int getWave() {
        return this.wave;
    }

    /**
     * Empties the queue from the back, which avoids shifting elements. It leaves monsters2, the
     * group sizes and the counters untouched.
     */
    public void initMonster() {
        if(this.monsters != null) {
            int size = this.monsters.size;
            if(size > 0) {
                while(true) {
                    size--;
                    if(size < 0) {
                        break;
                    }

                    this.monsters.removeIndex(size);
                }
            }
        }
    }

    /**
     * Re-runs init on arg but never on a wave above the current one. For example, at wave 50 a
     * request for 60 re-initialises wave 50.
     */
    public void backWave(int arg) {
        this.init(arg >= this.wave ? this.wave : arg);

        if(isPackageBuff) {
            checkPackageBuff();
        }

        checkAdsBuff();
    }

    public void againWave() {
        this.init(this.wave);

        if(isPackageBuff) {
            checkPackageBuff();
        }

        checkAdsBuff();
    }

    /**
     * The counter always advances, but init runs only up to GameUtils.DEVENCE_WAVE_MAX. Past that,
     * the previous queue state stays in place while the buffs are still re-checked.
     */
    public void nextWave() {
        this.wave++;
        if(this.wave <= GameUtils.DEVENCE_WAVE_MAX) {
            this.init(this.wave);
        }

        if(isPackageBuff) {
            checkPackageBuff();
        }

        checkAdsBuff();
    }

    /**
     * Returns true while the stored package time is less than 15 days old on the estimated server
     * clock. An empty stored value or missing server times return false, and parse or decryption
     * errors are printed and also return false. On expiry, it removes the package's gold and
     * treasure bonuses and deletes the stored package.
     */
    public boolean checkPackageBuff() {
        boolean isF = false;
        String str = DataManager.getInstance().getBuffPackage();

        if(!str.equals("") && GameUtils.serverTime != null && GameUtils.beginServerTime != null) {
            try {
                long sTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));

                if(sTime > 0) {
                    long cTime = Long.parseLong(str);
                    long bTime = Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));

                    // Estimates the current server time as the last server time plus the local
                    // milliseconds elapsed since beginServerTime. cf is the package's age in
                    // seconds, compared with 15 * 24 * 3600 = 1,296,000.
                    long nowTime = (sTime + (TimeUtils.millis() - bTime));
                    long cf = ((nowTime - cTime) / 1000);
                    if(cf > 15 * 24 * 3600) {        // 15일이 지났다.
                        // Both bonuses are floored at 0 after removing the 100 the package added.
                        this.goldPer -= 100;
                        if(this.goldPer <= 0) {
                            this.goldPer = 0;
                        }

                        int feverPer = QuestManager.getInstance().getTreasureItemPer() - 100;
                        if(feverPer <= 0) {
                            feverPer = 0;
                        }
                        QuestManager.getInstance().setTreasureItemPer(feverPer);

                        DataManager.getInstance().deleteBuffPackage();

                        this.isPackageBuff = false;

                        // The speed state is kept while a speed ad is running; otherwise the
                        // global flag is cleared and the speed widgets are removed from the buff
                        // table and the stage.
                        if(!isSpeedBuff) {
                            GameUtils.isBuffSpeed = false;

                            if(buffTbl != null){
                                Actor c = buffTbl.findActor("speedBuff");
                                if(c != null) {
                                    c.remove();
                                }
                            }

                            if(this.stage != null) {
                                Actor c = this.stage.getRoot().findActor("monsterMoveSpeedBtn");
                                if(c != null) {
                                    c.remove();
                                }
                            }
                        }
                    } else {
                        // Re-asserting the flag keeps later wave changes checking for expiry.
                        this.isPackageBuff = true;
                        isF = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return isF;
    }

    /**
     * Runs only while at least one ad flag is set. It then checks every ad key with a stored time:
     * those older than 900 seconds lose their bonus, their stored time and their label, and the
     * others get the minutes left written into their label.
     */
    public void checkAdsBuff() {
        if(this.isAdsGold || this.isAdsTreasure || this.isSpeedBuff) {
            String str;
            for(int i = 0; i < GameUtils.ADS_ARR.length; i++) {
                str = GameUtils.ADS_ARR[i];
                long vTime = DataManager.getInstance().getAdsBuffTime(str);

                if(vTime > 0) {
                    long until = (TimeUtils.millis() - vTime) / 1000;

                    if(until > (15 * 60)) {
                        if(str.equals("goldAds")) {
                            this.goldPer -= 50;
                            if(this.goldPer <= 0) {
                                this.goldPer = 0;
                            }
                            this.isAdsGold = false;
                        } else if(str.equals("treasureAds")) {
                            this.isAdsTreasure = false;

                            int feverPer = QuestManager.getInstance().getTreasureItemPer() - 50;
                            if(feverPer <= 0) {
                                feverPer = 0;
                            }

                            QuestManager.getInstance().setTreasureItemPer(feverPer);
                        } else if(str.equals("speedAds") && !isPackageBuff) {
                            this.isSpeedBuff = false;
                            GameUtils.isBuffSpeed = false;

                            if(this.buffTbl != null) {
                                Actor c = this.buffTbl.findActor("speedBuff");
                                if(c != null) {
                                    c.remove();
                                }
                            }

                            if(this.stage != null) {
                                Actor c = this.stage.getRoot().findActor("monsterMoveSpeedBtn");
                                if(c != null) {
                                    c.remove();
                                }
                            }
                        }

                        DataManager.getInstance().setAdsBuffTime(str, 0);

                        if(this.buffTbl != null) {
                            Label c = this.buffTbl.findActor("b_" + str);
                            if(c != null) {
                                if(c.getStage() != null) {
                                    c.remove();
                                }
                            }
                        }
                    } else {
                        if(this.buffTbl != null) {
                            Label c = this.buffTbl.findActor("b_" +str);
                            if(c != null) {
                                // 남은 시간(분)
                                int v1 = (int)(15l * 60l - until) / 60;
                                c.setText(v1 + "m");
                            }
                        }
                    }
                }
            }
        }
    }

    public int getGoldPer() {
        return this.goldPer;
    }

    public float getDwarfPer() {
        return this.dwarfPer;
    }

    public boolean getIsAdsTreasure() {
        return this.isAdsTreasure;
    }

    public boolean getIsAdsGold() {
        return this.isAdsGold;
    }

    public boolean getIsPackageBuff() {
        return this.isPackageBuff;
    }

    public boolean getIsSpeedBuff() {
        return this.isSpeedBuff;
    }

    /**
     * Only the first table is kept here; both are forwarded to InfiniteManager when it exists.
     */
    public void setBuffTbl(Table buffTbl, Table buffTbl2) {
        this.buffTbl = buffTbl;

        if(this.infiniteManager != null) {
            this.infiniteManager.setBuffTbl(buffTbl, buffTbl2);
        }
    }

    public JsonValue getMonsterInfoJson() {
        return this.monsterInfoJson;
    }

    /**
     * Reports only the main queue; monsters2 is not considered.
     */
    public boolean isMonsters() {
        boolean b = false;
        if(this.monsters != null) {
            b = this.monsters.size > 0 ?true : false;
        }

        return b;
    }

    /**
     * Same result as initMonster, in one call.
     */
    public void clearMonster() {
        this.monsters.clear();
    }

    public int getItemBuff1() {
        return this.itemBuff1;
    }

    public int getItemBuff2() {
        return this.itemBuff2;
    }

    public int getItemBuff3() {
        return this.itemBuff3;
    }

    public int getItemBuff4() {
        return this.itemBuff4;
    }

    public int getItemBuff5() {
        return this.itemBuff5;
    }


    public int getDragonShieldPer() {
        return this.dragonShieldPer;
    }

    /**
     * Scales base hp v by strength s as v + s + s * per / 100. For bosses, per comes from a fixed
     * table up to 300, and above 300 it is ((s - 300) / 10) * tierRate + 10000. For example, a
     * boss at s 30 with v 10000 gives 10030 + 2595 = 12625, and at s 400 per is 16500, giving v +
     * 400 + 66000. All math is in long, so large strengths do not overflow.
     */
    public long monsterStrengthenHp(String monsterName, char monsterType, int monsterStrengthen, long v) {
        long per = 0;
        if(monsterType == 'B') {
            if(monsterStrengthen <= 300) {
                if(monsterStrengthen <= 30) {
                    per = 8650;
                } else if(monsterStrengthen <= 50) {
                    per = 8800;
                } else if(monsterStrengthen <= 70) {
                    per = 8950;
                } else if(monsterStrengthen <= 80) {
                    per = 8900;
                } else if(monsterStrengthen <= 100) {
                    per = 9100;
                } else if(monsterStrengthen <= 130) {
                    per = 9200;
                } else if(monsterStrengthen <= 160) {
                    per = 9300;
                } else if(monsterStrengthen <= 200) {
                    per = 9400;
                } else if(monsterStrengthen <= 270) {
                    per = 9500;
                } else if(monsterStrengthen <= 300) {
                    per = 9600;
                } else {
                    per = 9000;
                }
            } else {
                if(monsterStrengthen <= 500) {
                    per = ((monsterStrengthen - 300) / 10) * 650;
                } else if(monsterStrengthen <= 700) {
                    per = ((monsterStrengthen - 300) / 10) * 700;
                } else if(monsterStrengthen <= 1000) {
                    per = ((monsterStrengthen - 300) / 10) * 750;
                } else if(monsterStrengthen <= 1500) {
                    per = ((monsterStrengthen - 300) / 10) * 800;
                } else if(monsterStrengthen <= 2000) {
                    per = ((monsterStrengthen - 300) / 10) * 850;
                } else if(monsterStrengthen <= 2500) {
                    per = ((monsterStrengthen - 300) / 10) * 900;
                } else if(monsterStrengthen <= 3000) {
                    per = ((monsterStrengthen - 300) / 10) * 950;
                } else if(monsterStrengthen <= 3500) {
                    per = ((monsterStrengthen - 300) / 10) * 1000;
                } else if(monsterStrengthen <= 4000) {
                    per = ((monsterStrengthen - 300) / 10) * 1100;
                } else if(monsterStrengthen <= 4500) {
                    per = ((monsterStrengthen - 300) / 10) * 1200;
                } else if(monsterStrengthen <= 5000) {
                    per = ((monsterStrengthen - 300) / 10) * 1300;
                } else if(monsterStrengthen <= 6000) {
                    per = ((monsterStrengthen - 300) / 10) * 1400;
                } else if(monsterStrengthen <= 7000) {
                    per = ((monsterStrengthen - 300) / 10) * 1500;
                } else if(monsterStrengthen <= 8000) {
                    per = ((monsterStrengthen - 300) / 10) * 1600;
                } else if(monsterStrengthen <= 9000) {
                    per = ((monsterStrengthen - 300) / 10) * 1700;
                } else if(monsterStrengthen <= 10000) {
                    per = ((monsterStrengthen - 300) / 10) * 1800;
                } else if(monsterStrengthen <= 12000) {
                    per = ((monsterStrengthen - 300) / 10) * 1900;
                } else if(monsterStrengthen <= 14000) {
                    per = ((monsterStrengthen - 300) / 10) * 2000;
                } else if(monsterStrengthen <= 16000) {
                    per = ((monsterStrengthen - 300) / 10) * 2100;
                } else if(monsterStrengthen <= 18000) {
                    per = ((monsterStrengthen - 300) / 10) * 2200;
                } else if(monsterStrengthen <= 20000) {
                    per = ((monsterStrengthen - 300) / 10) * 2300;
                } else if(monsterStrengthen <= 22000) {
                    per = ((monsterStrengthen - 300) / 10) * 2400;
                } else if(monsterStrengthen <= 24000) {
                    per = ((monsterStrengthen - 300) / 10) * 2500;
                } else if(monsterStrengthen <= 26000) {
                    per = ((monsterStrengthen - 300) / 10) * 2630;
                } else if(monsterStrengthen <= 28000) {
                    per = ((monsterStrengthen - 300) / 10) * 2760;
                } else if(monsterStrengthen <= 30000) {
                    per = ((monsterStrengthen - 300) / 10) * 2900;
                } else if(monsterStrengthen <= 32000) {
                    per = ((monsterStrengthen - 300) / 10) * 3020;
                } else if(monsterStrengthen <= 34000) {
                    per = ((monsterStrengthen - 300) / 10) * 3140;
                } else if(monsterStrengthen <= 36000) {
                    per = ((monsterStrengthen - 300) / 10) * 3260;
                } else if(monsterStrengthen <= 38000) {
                    per = ((monsterStrengthen - 300) / 10) * 3380;
                } else if(monsterStrengthen <= 40000) {
                    per = ((monsterStrengthen - 300) / 10) * 3500;
                } else if(monsterStrengthen <= 42000) {
                    per = ((monsterStrengthen - 300) / 10) * 3620;
                } else if(monsterStrengthen <= 44000) {
                    per = ((monsterStrengthen - 300) / 10) * 3740;
                } else if(monsterStrengthen <= 46000) {
                    per = ((monsterStrengthen - 300) / 10) * 3860;
                } else if(monsterStrengthen <= 48000) {
                    per = ((monsterStrengthen - 300) / 10) * 3980;
                } else if(monsterStrengthen <= 50000) {
                    per = ((monsterStrengthen - 300) / 10) * 4100;
                }else if(monsterStrengthen <= 52000) {
                    per = ((monsterStrengthen - 300) / 10) * 4350;
                }else if(monsterStrengthen <= 54000) {
                    per = ((monsterStrengthen - 300) / 10) * 4500;
                }else if(monsterStrengthen <= 56000) {
                    per = ((monsterStrengthen - 300) / 10) * 4650;
                }else if(monsterStrengthen <= 58000) {
                    per = ((monsterStrengthen - 300) / 10) * 4800;
                }else if(monsterStrengthen <= 60000) {
                    per = ((monsterStrengthen - 300) / 10) * 4900;
                }else if(monsterStrengthen <= 62000) {
                    per = ((monsterStrengthen - 300) / 10) * 5000;
                }else if(monsterStrengthen <= 64000) {
                    per = ((monsterStrengthen - 300) / 10) * 5100;
                }else if(monsterStrengthen <= 66000) {
                    per = ((monsterStrengthen - 300) / 10) * 5200;
                }else if(monsterStrengthen <= 68000) {
                    per = ((monsterStrengthen - 300) / 10) * 5300;
                }else if(monsterStrengthen <= 70000) {
                    per = ((monsterStrengthen - 300) / 10) * 5400;
                }else if(monsterStrengthen <= 72000) {
                    per = ((monsterStrengthen - 300) / 10) * 5500;
                }else if(monsterStrengthen <= 74000) {
                    per = ((monsterStrengthen - 300) / 10) * 5600;
                }else if(monsterStrengthen <= 76000) {
                    per = ((monsterStrengthen - 300) / 10) * 5750;
                }else if(monsterStrengthen <= 78000) {
                    per = ((monsterStrengthen - 300) / 10) * 5900;
                }else if(monsterStrengthen <= 80000) {
                    per = ((monsterStrengthen - 300) / 10) * 6050;
                }else if(monsterStrengthen <= 82000) {
                    per = ((monsterStrengthen - 300) / 10) * 6200;
                }else if(monsterStrengthen <= 84000) {
                    per = ((monsterStrengthen - 300) / 10) * 6350;
                }else if(monsterStrengthen <= 86000) {
                    per = ((monsterStrengthen - 300) / 10) * 6500;
                }else if(monsterStrengthen <= 88000) {
                    per = ((monsterStrengthen - 300) / 10) * 6650;
                }else if(monsterStrengthen <= 90000) {
                    per = ((monsterStrengthen - 300) / 10) * 6800;
                }else if(monsterStrengthen <= 92000) {
                    per = ((monsterStrengthen - 300) / 10) * 6950;
                }else if(monsterStrengthen <= 94000) {
                    per = ((monsterStrengthen - 300) / 10) * 7100;
                }else if(monsterStrengthen <= 96000) {
                    per = ((monsterStrengthen - 300) / 10) * 7250;
                }else if(monsterStrengthen <= 98000) {
                    per = ((monsterStrengthen - 300) / 10) * 7400;
                }else if(monsterStrengthen <= 100000) {
                    per = ((monsterStrengthen - 300) / 10) * 7550;
                }else if(monsterStrengthen <= 102000) {
                    per = ((monsterStrengthen - 300) / 10) * 7700;
                }else if(monsterStrengthen <= 104000) {
                    per = ((monsterStrengthen - 300) / 10) * 7850;
                }else if(monsterStrengthen <= 106000) {
                    per = ((monsterStrengthen - 300) / 10) * 8000;
                }else if(monsterStrengthen <= 108000) {
                    per = ((monsterStrengthen - 300) / 10) * 8150;
                }else if(monsterStrengthen <= 110000) {
                    per = ((monsterStrengthen - 300) / 10) * 8300;
                }else if(monsterStrengthen <= 112000) {
                    per = ((monsterStrengthen - 300) / 10) * 8450;
                }else if(monsterStrengthen <= 114000) {
                    per = ((monsterStrengthen - 300) / 10) * 8600;
                }else if(monsterStrengthen <= 116000) {
                    per = ((monsterStrengthen - 300) / 10) * 8750;
                }else if(monsterStrengthen <= 118000) {
                    per = ((monsterStrengthen - 300) / 10) * 8900;
                }else if(monsterStrengthen <= 120000) {
                    per = ((monsterStrengthen - 300) / 10) * 9050;
                }else if(monsterStrengthen <= 122000) {
                    per = ((monsterStrengthen - 300) / 10) * 9200;
                }else if(monsterStrengthen <= 124000) {
                    per = ((monsterStrengthen - 300) / 10) * 9350;
                }else if(monsterStrengthen <= 126000) {
                    per = ((monsterStrengthen - 300) / 10) * 9500;
                }else if(monsterStrengthen <= 128000) {
                    per = ((monsterStrengthen - 300) / 10) * 9650;
                }else if(monsterStrengthen <= 130000) {
                    per = ((monsterStrengthen - 300) / 10) * 9800;
                }else {
                    per = ((monsterStrengthen - 300) / 10) * 10000;
                }
                // The added 10000 means a boss above 300 starts well above the table values below
                // 300. At s 310, ((10) / 10) * 650 gives 650, plus 10000.
                per += 10000;
            }


            per = (v + monsterStrengthen) + (monsterStrengthen * per) / 100;
        } else {
            // Non-boss per starts at 240. At strength 1 to 4, the base v itself is replaced by 45,
            // 55, 70 or 90. Strength 0 or below falls into the "<= 2" branch and also gets 55.
            // Strength 5 uses 210, 6 and 7 keep 240, and 8 to 10 use 315. For example, s 1 gives
            // 45 + 1 + 2 = 48, and s 20 with v 100 gives 100 + 20 + 76 = 196.
            per = 240;

            if(monsterStrengthen <= 300) {
                if(monsterStrengthen <= 10) {
                    if(monsterStrengthen == 1) {
                        v = 45;
                    } else if(monsterStrengthen <= 2) {
                        v = 55;
                    } else if(monsterStrengthen <= 3) {
                        v = 70;
                    } else if(monsterStrengthen <= 4) {
                        v = 90;
                    } else if(monsterStrengthen <= 5) {
                        per = 210;
                    } else if(monsterStrengthen > 7) {
                        per = 315;
                    }
                } else if(monsterStrengthen <= 13) {
                    per = 335;
                } else if(monsterStrengthen <= 15) {
                    per = 355;
                } else if(monsterStrengthen <= 17) {
                    per = 370;
                } else if(monsterStrengthen <= 20) {
                    per = 380;
                } else if(monsterStrengthen <= 25) {
                    per = 395;
                } else if(monsterStrengthen <= 30) {
                    per = 415;
                } else if(monsterStrengthen <= 35) {
                    per = 430;
                } else if(monsterStrengthen <= 40) {
                    per = 350;
                } else if(monsterStrengthen <= 45) {
                    per = 465;
                } else if(monsterStrengthen <= 50) {
                    per = 480;
                } else if(monsterStrengthen <= 55) {
                    per = 490;
                } else if(monsterStrengthen <= 60) {
                    per = 505;
                } else if(monsterStrengthen <= 70) {
                    per = 520;
                } else if(monsterStrengthen <= 80) {
                    per = 535;
                } else if(monsterStrengthen <= 140) {
                    per = 550;
                } else if(monsterStrengthen <= 150) {
                    per = 545;
                } else if(monsterStrengthen <= 190) {
                    per = 540;
                } else if(monsterStrengthen <= 200) {
                    per = 535;
                } else if(monsterStrengthen <= 220) {
                    per = 530;
                } else if(monsterStrengthen <= 240) {
                    per = 525;
                } else if(monsterStrengthen <= 270) {
                    per = 520;
                } else if(monsterStrengthen <= 280) {
                    per = 510;
                } else if(monsterStrengthen <= 290) {
                    per = 490;
                } else {
                    per = 480;
                }
            } else {
                // Above 300, per combines half the strength, rate percent of that half, and 15 for
                // every full 20 strength. At s 400, rate 65 gives 200 + 130 + 300 = 630, so v 100
                // becomes 100 + 400 + 2520 = 3020.
                long rate;
                if(monsterStrengthen <= 330) {
                    rate = 45;
                } else if(monsterStrengthen <= 360) {
                    rate = 50;
                } else if(monsterStrengthen <= 390) {
                    rate = 55;
                } else if(monsterStrengthen <= 450) {
                    rate = 65;
                } else if(monsterStrengthen <= 500) {
                    rate = 75;
                } else if(monsterStrengthen <= 600) {
                    rate = 85;
                } else if(monsterStrengthen <= 750) {
                    rate = 90;
                } else if(monsterStrengthen <= 900) {
                    rate = 95;
                } else if(monsterStrengthen <= 1000) {
                    rate = 100;
                } else if(monsterStrengthen <= 1200) {
                    rate = 120;
                } else if(monsterStrengthen <= 1400) {
                    rate = 135;
                } else if(monsterStrengthen <= 1600) {
                    rate = 150;
                } else if(monsterStrengthen <= 1800) {
                    rate = 165;
                } else if(monsterStrengthen <= 2000) {
                    rate = 180;
                } else if(monsterStrengthen <= 2200) {
                    rate = 200;
                } else if(monsterStrengthen <= 2400) {
                    rate = 220;
                } else if(monsterStrengthen <= 2600) {
                    rate = 240;
                } else if(monsterStrengthen <= 2800) {
                    rate = 260;
                } else if(monsterStrengthen <= 3000) {
                    rate = 280;
                } else if(monsterStrengthen <= 3200) {
                    rate = 300;
                } else if(monsterStrengthen <= 3400) {
                    rate = 320;
                } else if(monsterStrengthen <= 3600) {
                    rate = 340;
                } else if(monsterStrengthen <= 3800) {
                    rate = 360;
                } else if(monsterStrengthen <= 4000) {
                    rate = 380;
                } else if(monsterStrengthen <= 4200) {
                    rate = 400;
                } else if(monsterStrengthen <= 4400) {
                    rate = 420;
                } else if(monsterStrengthen <= 4600) {
                    rate = 440;
                } else if(monsterStrengthen <= 4800) {
                    rate = 460;
                } else if(monsterStrengthen <= 5000) {
                    rate = 480;
                } else if(monsterStrengthen <= 5200) {
                    rate = 500;
                } else if(monsterStrengthen <= 5400) {
                    rate = 520;
                } else if(monsterStrengthen <= 5600) {
                    rate = 540;
                } else if(monsterStrengthen <= 5800) {
                    rate = 560;
                } else if(monsterStrengthen <= 6000) {
                    rate = 580;
                } else if(monsterStrengthen <= 6200) {
                    rate = 600;
                } else if(monsterStrengthen <= 6400) {
                    rate = 620;
                } else if(monsterStrengthen <= 6600) {
                    rate = 640;
                } else if(monsterStrengthen <= 6800) {
                    rate = 660;
                } else if(monsterStrengthen <= 7000) {
                    rate = 680;
                } else if(monsterStrengthen <= 7200) {
                    rate = 700;
                } else if(monsterStrengthen <= 7400) {
                    rate = 720;
                } else if(monsterStrengthen <= 7600) {
                    rate = 740;
                } else if(monsterStrengthen <= 7800) {
                    rate = 760;
                } else if(monsterStrengthen <= 8000) {
                    rate = 780;
                } else if(monsterStrengthen <= 8200) {
                    rate = 800;
                } else if(monsterStrengthen <= 8400) {
                    rate = 820;
                } else if(monsterStrengthen <= 8600) {
                    rate = 840;
                } else if(monsterStrengthen <= 8800) {
                    rate = 860;
                } else if(monsterStrengthen <= 9000) {
                    rate = 880;
                } else if(monsterStrengthen <= 9200) {
                    rate = 900;
                } else if(monsterStrengthen <= 9400) {
                    rate = 920;
                } else if(monsterStrengthen <= 9600) {
                    rate = 940;
                } else if(monsterStrengthen <= 9800) {
                    rate = 960;
                } else if(monsterStrengthen <= 10000) {
                    rate = 980;
                } else if(monsterStrengthen <= 11000) {
                    rate = 1000;
                } else if(monsterStrengthen <= 12000) {
                    rate = 1025;
                } else if(monsterStrengthen <= 13000) {
                    rate = 1050;
                } else if(monsterStrengthen <= 14000) {
                    rate = 1075;
                } else if(monsterStrengthen <= 15000) {
                    rate = 1100;
                } else if(monsterStrengthen <= 16000) {
                    rate = 1125;
                } else if(monsterStrengthen <= 17000) {
                    rate = 1150;
                } else if(monsterStrengthen <= 18000) {
                    rate = 1175;
                } else if(monsterStrengthen <= 19000) {
                    rate = 1200;
                } else if(monsterStrengthen <= 20000) {
                    rate = 1225;
                } else if(monsterStrengthen <= 21000) {
                    rate = 1250;
                } else if(monsterStrengthen <= 22000) {
                    rate = 1275;
                } else if(monsterStrengthen <= 23000) {
                    rate = 1300;
                } else if(monsterStrengthen <= 24000) {
                    rate = 1325;
                } else if(monsterStrengthen <= 25000) {
                    rate = 1350;
                } else if(monsterStrengthen <= 26000) {
                    rate = 1375;
                } else if(monsterStrengthen <= 27000) {
                    rate = 1400;
                } else if(monsterStrengthen <= 28000) {
                    rate = 1425;
                } else if(monsterStrengthen <= 29000) {
                    rate = 1450;
                } else if(monsterStrengthen <= 30000) {
                    rate = 1475;
                } else if(monsterStrengthen <= 31000) {
                    rate = 1500;
                } else if(monsterStrengthen <= 32000) {
                    rate = 1525;
                } else if(monsterStrengthen <= 33000) {
                    rate = 1550;
                } else if(monsterStrengthen <= 34000) {
                    rate = 1575;
                } else if(monsterStrengthen <= 35000) {
                    rate = 1600;
                } else if(monsterStrengthen <= 36000) {
                    rate = 1625;
                } else if(monsterStrengthen <= 37000) {
                    rate = 1650;
                } else if(monsterStrengthen <= 38000) {
                    rate = 1675;
                } else if(monsterStrengthen <= 39000) {
                    rate = 1700;
                } else if(monsterStrengthen <= 40000) {
                    rate = 1725;
                } else if(monsterStrengthen <= 41000) {
                    rate = 1750;
                } else if(monsterStrengthen <= 42000) {
                    rate = 1775;
                } else if(monsterStrengthen <= 43000) {
                    rate = 1800;
                } else if(monsterStrengthen <= 44000) {
                    rate = 1825;
                } else if(monsterStrengthen <= 45000) {
                    rate = 1850;
                } else if(monsterStrengthen <= 46000) {
                    rate = 1900;
                } else if(monsterStrengthen <= 47000) {
                    rate = 1950;
                } else if(monsterStrengthen <= 48000) {
                    rate = 2000;
                } else if(monsterStrengthen <= 49000) {
                    rate = 2100;
                } else if(monsterStrengthen <= 50000) {
                    rate = 2200;
                } else if(monsterStrengthen <= 51000) {
                    rate = 2250;
                } else if(monsterStrengthen <= 52000) {
                    rate = 2300;
                } else if(monsterStrengthen <= 53000) {
                    rate = 2350;
                } else if(monsterStrengthen <= 54000) {
                    rate = 2400;
                } else if(monsterStrengthen <= 55000) {
                    rate = 2450;
                } else if(monsterStrengthen <= 56000) {
                    rate = 2500;
                } else if(monsterStrengthen <= 57000) {
                    rate = 2550;
                } else if(monsterStrengthen <= 58000) {
                    rate = 2600;
                } else if(monsterStrengthen <= 59000) {
                    rate = 2650;
                } else if(monsterStrengthen <= 60000) {
                    rate = 2700;
                } else if(monsterStrengthen <= 62000) {
                    rate = 2750;
                } else if(monsterStrengthen <= 64000) {
                    rate = 2800;
                } else if(monsterStrengthen <= 66000) {
                    rate = 2850;
                } else if(monsterStrengthen <= 68000) {
                    rate = 2900;
                } else if(monsterStrengthen <= 70000) {
                    rate = 3000;
                } else if(monsterStrengthen <= 72000) {
                    rate = 3050;
                } else if(monsterStrengthen <= 74000) {
                    rate = 3100;
                } else if(monsterStrengthen <= 76000) {
                    rate = 3200;
                } else if(monsterStrengthen <= 78000) {
                    rate = 3300;
                } else if(monsterStrengthen <= 80000) {
                    rate = 3350;
                } else if(monsterStrengthen <= 82000) {
                    rate = 3400;
                } else if(monsterStrengthen <= 84000) {
                    rate = 3450;
                } else if(monsterStrengthen <= 86000) {
                    rate = 3500;
                } else if(monsterStrengthen <= 88000) {
                    rate = 3650;
                } else if(monsterStrengthen <= 90000) {
                    rate = 3700;
                } else if(monsterStrengthen <= 92000) {
                    rate = 3750;
                } else if(monsterStrengthen <= 94000) {
                    rate = 3800;
                } else if(monsterStrengthen <= 96000) {
                    rate = 3850;
                } else if(monsterStrengthen <= 98000) {
                    rate = 3900;
                } else if(monsterStrengthen <= 90000) {
                    rate = 3950;
                } else if(monsterStrengthen <= 92000) {
                    rate = 4000;
                } else if(monsterStrengthen <= 94000) {
                    rate = 4100;
                } else if(monsterStrengthen <= 96000) {
                    rate = 4150;
                } else if(monsterStrengthen <= 98000) {
                    rate = 4200;
                } else if(monsterStrengthen <= 100000) {
                    rate = 4300;
                } else if(monsterStrengthen <= 102000) {
                    rate = 4400;
                } else if(monsterStrengthen <= 104000) {
                    rate = 4500;
                } else if(monsterStrengthen <= 106000) {
                    rate = 4600;
                } else if(monsterStrengthen <= 108000) {
                    rate = 4700;
                } else if(monsterStrengthen <= 100000) {
                    rate = 4800;
                } else if(monsterStrengthen <= 102000) {
                    rate = 4900;
                } else if(monsterStrengthen <= 104000) {
                    rate = 5000;
                } else if(monsterStrengthen <= 106000) {
                    rate = 5100;
                } else if(monsterStrengthen <= 108000) {
                    rate = 5200;
                } else {
                    rate = 5300;
                }

                long half = monsterStrengthen / 2;
                per = half + (rate * half) / 100 + (monsterStrengthen / 20) * 15;
            }


            per = (v + monsterStrengthen) + (monsterStrengthen * per) / 100;

            // Traps start from the non-boss value and then get an extra percentage by strength
            // once it exceeds 30. contraption2 has its own scale, and batteringRam rises faster
            // than the other traps. For example, a non-contraption trap at s 150 simply doubles.
            if(monsterType == 'T') {    // 함정에 따라 다르게한다.
                if(monsterName.equals("contraption2")) {
                    if(monsterStrengthen > 30) {
                        if(monsterStrengthen <= 100) {
                            per += ((per * 50) / 100);
                        } else if(monsterStrengthen <= 250) {
                            per += ((per * 80) / 100);
                        } else if(monsterStrengthen <= 500) {
                            per += ((per * 110) / 100);
                        } else if(monsterStrengthen <= 750) {
                            per += ((per * 140) / 100);
                        } else if(monsterStrengthen <= 1000) {
                            per += ((per * 170) / 100);
                        } else if(monsterStrengthen <= 1500) {
                            per += ((per * 200) / 100);
                        } else if(monsterStrengthen <= 2000) {
                            per += ((per * 230) / 100);
                        } else if(monsterStrengthen <= 3000) {
                            per += ((per * 260) / 100);
                        } else if(monsterStrengthen <= 6000) {
                            per += ((per * 290) / 100);
                        } else {
                            per += ((per * 320) / 100);
                        }
                    }
                } else {
                    if(monsterStrengthen > 30) {
                        if(monsterStrengthen <= 100) {
                            per += ((per * 50) / 100);
                        } else if(monsterStrengthen <= 200) {
                            per = per * 2;
                        } else if(monsterStrengthen <= 300) {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 250) / 100);
                            } else {
                                per += ((per * 200) / 100);
                            }
                        } else if(monsterStrengthen <= 500) {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 350) / 100);
                            } else {
                                per += ((per * 250) / 100);
                            }
                        } else if(monsterStrengthen <= 1000) {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 450) / 100);
                            } else {
                                per += ((per * 300) / 100);
                            }
                        } else if(monsterStrengthen <= 2000) {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 550) / 100);
                            } else {
                                per += ((per * 400) / 100);
                            }
                        } else if(monsterStrengthen <= 4000) {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 650) / 100);
                            } else {
                                per += ((per * 500) / 100);
                            }
                        } else {
                            if(monsterName.equals("batteringRam")) {
                                per += ((per * 750) / 100);
                            } else {
                                per += ((per * 600) / 100);
                            }
                        }
                    }
                }
            }
        }

        return per;
    }

    /**
     * Adds a strength-based amount to base power in integer math. Bosses add 3 percent of strength
     * up to 1000 and 4 to 9 percent above. Non-bosses add strength * 2 / 140, so s 50 adds 0 and s
     * 700 adds 10. Traps use the non-boss rule.
     */
    public int monsterStrengthenPower(char monsterType, int monsterStrengthen, int per) {
        if(monsterType == 'B') {
            if(monsterStrengthen > 1000) {
                if(monsterStrengthen <= 2000) {
                    per += ((monsterStrengthen * 4) / 100);
                } else if(monsterStrengthen <= 3000) {
                    per += ((monsterStrengthen * 5) / 100);
                } else if(monsterStrengthen <= 5000) {
                    per += ((monsterStrengthen * 6) / 100);
                } else if(monsterStrengthen <= 7000) {
                    per += ((monsterStrengthen * 7) / 100);
                } else if(monsterStrengthen <= 9000) {
                    per += ((monsterStrengthen * 8) / 100);
                } else if(monsterStrengthen <= 12000) {
                    per += ((monsterStrengthen * 9) / 100);
                } else {
                    per += ((monsterStrengthen * 9) / 100);
                }
            } else {
                per += ((monsterStrengthen * 3) / 100);
            }
        } else {
            per += ((monsterStrengthen * 2) / 140);
        }

        return per;
    }

    public int monsterStrengthenGold(int monsterStrengthen, int per) {
        int rate;
        if(monsterStrengthen <= 500) {
            rate = 30;
        }  else if(monsterStrengthen <= 1000) {
            rate = 25;
            per += 24;
        }  else if(monsterStrengthen <= 1500) {
            if(monsterStrengthen <= 1100) {
                monsterStrengthen = 1000;
            } else if(monsterStrengthen <= 1200) {
                monsterStrengthen = 1015;
            } else if(monsterStrengthen <= 1300) {
                monsterStrengthen = 1030;
            } else if(monsterStrengthen <= 1400) {
                monsterStrengthen = 1045;
            } else {
                monsterStrengthen = 1060;
            }
            per += 73;
            rate = 20;
        }  else if(monsterStrengthen <= 2000) {
            rate = 18;
            if(monsterStrengthen <= 1600) {
                monsterStrengthen = 1100;
            } else if(monsterStrengthen <= 1700) {
                monsterStrengthen = 1110;
            } else if(monsterStrengthen <= 1800) {
                monsterStrengthen = 1120;
            } else if(monsterStrengthen <= 1900) {
                monsterStrengthen = 1130;
            } else {
                monsterStrengthen = 1140;
            }
            per += 87;
        }  else if(monsterStrengthen <= 2500) {
            rate = 16;
            if(monsterStrengthen <= 2100) {
                monsterStrengthen = 1150;
            } else if(monsterStrengthen <= 2200) {
                monsterStrengthen = 1160;
            } else if(monsterStrengthen <= 2300) {
                monsterStrengthen = 1170;
            } else if(monsterStrengthen <= 2400) {
                monsterStrengthen = 1180;
            } else {
                monsterStrengthen = 1190;
            }
            per += 108;
        }  else if(monsterStrengthen <= 3000) {
            rate = 14;
            if(monsterStrengthen <= 2600) {
                monsterStrengthen = 1200;
            } else if(monsterStrengthen <= 2700) {
                monsterStrengthen = 1205;
            } else if(monsterStrengthen <= 2800) {
                monsterStrengthen = 1210;
            } else if(monsterStrengthen <= 2900) {
                monsterStrengthen = 1215;
            } else {
                monsterStrengthen = 1220;
            }
            per += 130;
        }  else if(monsterStrengthen <= 10000) {
            rate = 10;
        }  else if(monsterStrengthen <= 20000) {
            rate = 8;
            per += 200;
        }  else if(monsterStrengthen <= 30000) {
            rate = 6;
            per += 600;
        }  else if(monsterStrengthen <= 40000) {
            rate = 4;
            per += 1200;
        }  else if(monsterStrengthen <= 50000) {
            rate = 2;
            per += 2000;
        }  else {
            rate = 1;
            per += 2500;
        }

        return per + (monsterStrengthen * rate) / 100;
    }

    /**
     * Fills the shared buffer with "x:y" strings for a group of cnt monsters, starting at the
     * screen width. Heights run between 80 and h, with h2 as the mid line. Counts 1 to 8 use
     * preset or random formations, with 5 and 8 using a single fixed layout. Counts 9 and 10 write
     * nothing, and any other count scatters randomly. A count above 15 would exceed the buffer.
     */
    public static String[] randomPos(int cnt) {
        int w = Assets.WIDTH;
        int h = Assets.HEIGHT - 250;
        int h2 = Assets.HEIGHT / 2 - 85;

        if(cnt == 1) {
            monsterPos[0] = MathUtils.random(w + 5, w + 10) + ":" + MathUtils.random(80, h);
        } else if(cnt == 2) {
            // Two monsters: ran 0 keeps both at x w, one below and one above the mid line. ran 1
            // does the same with random x. ran 2 puts both above, ran 3 both below, and ran 4 uses
            // a fixed pair around h2.
            int ran = MathUtils.random(0, 4);

            if(ran == 0) {
                monsterPos[0] = w + ":" + MathUtils.random(80, h2);
                monsterPos[1] = w + ":" + MathUtils.random(h2, h);
            } else if(ran == 1) {
                monsterPos[0] = MathUtils.random(w, w + 60) + ":" + MathUtils.random(80, h2);
                monsterPos[1] = MathUtils.random(w, w + 60) + ":" + MathUtils.random(h2, h);
            } else if(ran == 2) {
                monsterPos[0] = MathUtils.random(w, w + 60) + ":" + MathUtils.random(h2, h);
                monsterPos[1] = MathUtils.random(w, w + 60) + ":" + MathUtils.random(h2, h);
            } else if(ran == 3) {
                monsterPos[0] = MathUtils.random(w, w + 60) + ":" + MathUtils.random(80, h2);
                monsterPos[1] = w + ":" + MathUtils.random(80, h2);
            } else if(ran == 4) {
                monsterPos[0] = w + ":" + (h2 + 40);
                monsterPos[1] = w + ":" + (h2 - 50);
            }
        } else if(cnt == 3) {
            // Three monsters: fixed low rows at 100, 170 and 240, rows just under the top, a
            // spread across the mid line, a random column, an arrow whose outer two sit 60 pixels
            // right of the middle, or top, middle and bottom rows.
            int ran = MathUtils.random(0, 5);

            if(ran == 0) {
                monsterPos[0] = MathUtils.random(w, w + 40) + ":100";
                monsterPos[1] = MathUtils.random(w, w + 40) + ":170";
                monsterPos[2] = MathUtils.random(w, w + 40) + ":240";
            } else if(ran == 1) {
                monsterPos[0] = MathUtils.random(w, w + 40) + ":" + (h - 20);
                monsterPos[1] = MathUtils.random(w, w + 40) + ":" + (h - 90);
                monsterPos[2] = MathUtils.random(w, w + 40) + ":" + (h - 160);
            } else if(ran == 2) {
                monsterPos[0] = w + ":" + MathUtils.random(h2 + 30, h);
                monsterPos[1] = w + ":" + h2;
                monsterPos[2] = w + ":" + MathUtils.random(80, h2 - 30);
            } else if(ran == 3) {
                for(int i = 0; i < cnt; i++) {
                    monsterPos[i] = w + ":" + MathUtils.random(80, h);
                }
            } else if(ran == 4) {
                monsterPos[0] = (w + 60) + ":" + (h2 + 65);
                monsterPos[1] = w + ":" + h2;
                monsterPos[2] = (w + 60) + ":" + (h2 - 65);
            } else if(ran == 5) {
                monsterPos[0] = MathUtils.random(w, w + 40) + ":" + (h - 20);
                monsterPos[1] = MathUtils.random(w, w + 40) + ":" + h2;
                monsterPos[2] = MathUtils.random(w, w + 40) + ":90";
            }
        } else if(cnt == 4) {
            // Four monsters, in six layouts: a diamond, two evenly spaced columns offset from h2,
            // a random scatter, and two staggered shapes built from x w and w + 70.
            int ran = MathUtils.random(0, 5);

            if(ran == 0) {
                monsterPos[0] = w + ":" + (h2 + 105);
                monsterPos[1] = MathUtils.random(w, w + 80) + ":" + (h2 + 40);
                monsterPos[2] = MathUtils.random(w, w + 80) + ":" + (h2 - 40);
                monsterPos[3] = w + ":" + (h2 - 105);
            } else if(ran == 1) {
                float f = h2;
                monsterPos[0] = w + ":" + (130f + f);
                monsterPos[1] = w + ":" + (65f + f);
                monsterPos[2] = w + ":" + f;
                monsterPos[3] = w + ":" + (f - 65f);
            } else if(ran == 2) {
                float f = h2;
                monsterPos[0] = w + ":" + (55f + f);
                monsterPos[1] = w + ":" + (f - 10f);
                monsterPos[2] = w + ":" + (f - 75f);
                monsterPos[3] = w + ":" + (f - 140f);
            } else if(ran == 3) {
                for(int i = 0; i < cnt; i++) {
                    monsterPos[i] = MathUtils.random(w, w + 70) + ":" + MathUtils.random(80, h);
                }
            } else if(ran == 4) {
                monsterPos[0] = w + ":" + (h2 + 60);
                monsterPos[1] = (w + 70) + ":" + (h2 - 5);
                monsterPos[2] = (w + 70) + ":" + (h2 - 70);
                monsterPos[3] = w + ":" + (h2 - 135);
            } else if(ran == 5) {
                monsterPos[0] = (w + 70) + ":" + (h2 + 70);
                monsterPos[1] = w + ":" + h2;
                monsterPos[2] = w + ":" + (h2 - 70);
                monsterPos[3] = (w + 70) + ":" + (h2 - 140);
            }
        } else if(cnt == 5) {
            // The random draw here does not affect the layout: five monsters always form a chevron
            // whose middle one sits 110 pixels right of the screen edge.
            MathUtils.random(0, 4);
            float f = h2;

            monsterPos[0] = w + ":" + (120f + f);
            monsterPos[1] = (w + 55) + ":" + (50f + f);
            monsterPos[2] = (w + 110) + ":" + (f - 20f);
            monsterPos[3] = (w + 55) + ":" + (f - 90f);
            monsterPos[4] = w + ":" + (f - 160f);
        } else if(cnt == 6) {
            // Six monsters, in six layouts: random scatter, a single column 60 pixels apart, two
            // columns of three, top and bottom clusters, a three-by-two grid, or a zigzag.
            int ran = MathUtils.random(0, 5);
            float f = h2;

            if(ran == 0) {
                for(int i = 0; i < cnt; i++) {
                    monsterPos[i] = MathUtils.random(w, w + 100) + ":" + MathUtils.random(80, h);
                }
            } else if(ran == 1) {
                monsterPos[0] = w + ":" + (f + 120f);
                monsterPos[1] = w + ":" + (60f + f);
                monsterPos[2] = w + ":" + f;
                monsterPos[3] = w + ":" + (f - 60f);
                monsterPos[4] = w + ":" + (f - 120f);
                monsterPos[5] = w + ":" + (f - 180f);
            } else if(ran == 2) {
                float f1 = 90f + f;
                float f2 = 25f + f;
                float f3 = f - 40f;
                monsterPos[0] = MathUtils.random(w, w + 10) + ":" + f1;
                monsterPos[1] = MathUtils.random(w, w + 10) + ":" + f2;
                monsterPos[2] = MathUtils.random(w, w + 10) + ":" + f3;
                monsterPos[3] = (w + 80) + ":" + f1;
                monsterPos[4] = (w + 80) + ":" + f2;
                monsterPos[5] = (w + 80) + ":" + f3;
            } else if(ran == 3) {
                monsterPos[0] = MathUtils.random(w, w + 60) + ":" + (h - 30);
                monsterPos[1] = MathUtils.random(w, w + 60) + ":" + (h - 85);
                monsterPos[2] = MathUtils.random(w, w + 60) + ":" + (h - 140);
                monsterPos[3] = MathUtils.random(w, w + 60) + ":210";
                monsterPos[4] = MathUtils.random(w, w + 60) + ":155";
                monsterPos[5] = MathUtils.random(w, w + 60) + ":100";
            } else if(ran == 4) {
                float f1 = 10f + f;
                float f2 = f - 80f;
                monsterPos[0] = w + ":" + f1;
                monsterPos[1] = w + ":" + f2;
                monsterPos[2] = (w + 65) + ":" + f1;
                monsterPos[3] = (w + 65) + ":" + f2;
                monsterPos[4] = (w + 130) + ":" + f1;
                monsterPos[5] = (w + 130) + ":" + f2;
            } else if(ran == 5) {
                monsterPos[0] = w + ":" + (h2 + 170);
                monsterPos[1] = (w + 60) + ":" + (h2 + 100);
                monsterPos[2] = w + ":" + (h2 + 30);
                monsterPos[3] = (w + 60) + ":" + (h2 - 30);
                monsterPos[4] = w + ":" + (h2 - 100);
                monsterPos[5] = (w + 60) + ":" + (h2 - 170);
            }
        } else if(cnt == 7) {
            float f = h2;
            // Seven monsters, in five layouts: random scatter, chevrons pointing either way with
            // 50 pixel steps, or two staggered columns stepping 60 pixels down from near the top.
            int ran = MathUtils.random(0, 4);

            if(ran == 0) {
                for(int i = 0; i < cnt; i++) {
                    monsterPos[i] = MathUtils.random(w, w + 100) + ":" + MathUtils.random(80, h);
                }
            } else if(ran == 1) {
                monsterPos[0] = (w + 150) + ":" + (180f + f);
                monsterPos[1] = (w + 100) + ":" + (f + 120f);
                monsterPos[2] = (w + 50) + ":" + (60f + f);
                monsterPos[3] = w + ":" + f;
                monsterPos[4] = (w + 50) + ":" + (f - 60f);
                monsterPos[5] = (w + 100) + ":" + (f - 120f);
                monsterPos[6] = (w + 150) + ":" + (f - 180f);
            } else if(ran == 2) {
                monsterPos[0] = w + ":" + (180f + f);
                monsterPos[1] = (w + 50) + ":" + (f + 120f);
                monsterPos[2] = (w + 100) + ":" + (60f + f);
                monsterPos[3] = (w + 150) + ":" + f;
                monsterPos[4] = (w + 100) + ":" + (f - 60f);
                monsterPos[5] = (w + 50) + ":" + (f - 120f);
                monsterPos[6] = w + ":" + (f - 180f);
            } else if(ran == 3) {
                monsterPos[0] = MathUtils.random(w, w + 50) + ":" + (h - 20);
                monsterPos[1] = MathUtils.random(w, w + 70) + ":" + (h - 80);
                monsterPos[2] = MathUtils.random(w, w + 80) + ":" + (h - 140);
                monsterPos[3] = MathUtils.random(w, w + 60) + ":" + (h - 200);
                monsterPos[4] = MathUtils.random(w, w + 80) + ":" + (h - 260);
                monsterPos[5] = MathUtils.random(w, w + 60) + ":" + (h - 320);
                monsterPos[6] = MathUtils.random(w, w + 80) + ":" + (h - 380);
            } else if(ran == 4) {
                monsterPos[0] = MathUtils.random(w, w + 10) + ":" + (h - 20);
                monsterPos[1] = MathUtils.random(w, w + 30) + ":" + (h - 80);
                monsterPos[2] = MathUtils.random(w, w + 50) + ":" + (h - 140);
                monsterPos[3] = MathUtils.random(w, w + 80) + ":" + (h - 200);
                monsterPos[4] = MathUtils.random(w, w + 50) + ":" + (h - 260);
                monsterPos[5] = MathUtils.random(w, w + 30) + ":" + (h - 320);
                monsterPos[6] = MathUtils.random(w, w + 10) + ":" + (h - 380);
            }
        } else if(cnt == 8) {
            MathUtils.random(0, 4);

            // Eight monsters always form two 2 by 2 blocks, one above and one below the mid line.
            monsterPos[0] = w + ":" + (h2 + 130);
            monsterPos[1] = w + ":" + (h2 + 60);
            monsterPos[2] = (w + 80) + ":" + (h2 + 130);
            monsterPos[3] = (w + 80) + ":" + (h2 + 60);
            monsterPos[4] = w + ":" + (h2 - 90);
            monsterPos[5] = w + ":" + (h2 - 160);
            monsterPos[6] = (w + 80) + ":" + (h2 - 90);
            monsterPos[7] = (w + 80) + ":" + (h2 - 160);
        } else if(cnt != 9 && cnt != 10) {
            // Counts 0 or below run no iterations, so nothing is written.
            for(int i = 0; i < cnt; i++) {
                monsterPos[i] = MathUtils.random(w, w + 80) + ":" + MathUtils.random(80, h);
            }
        }
        return monsterPos;
    }

    /**
     * Fixed diagonal slots for expedition groups of 1 to 3, set left of the right edge; any other
     * count leaves the buffer as it is.
     */
    public static String[] randomExpPos(int cnt) {
        if(cnt == 1) {
            monsterPos[0] = (Assets.WIDTH - 300) + ":" + (Assets.HEIGHT / 2 - 120);
        } else if(cnt == 2) {
            monsterPos[0] = (Assets.WIDTH - 310) + ":" + (Assets.HEIGHT / 2 - 110);
            monsterPos[1] = (Assets.WIDTH - 290) + ":" + (Assets.HEIGHT / 2 - 140);
        } else if(cnt == 3) {
            monsterPos[0] = (Assets.WIDTH - 320) + ":" + (Assets.HEIGHT / 2 - 90);
            monsterPos[1] = (Assets.WIDTH - 300) + ":" + (Assets.HEIGHT / 2 - 120);
            monsterPos[2] = (Assets.WIDTH - 280) + ":" + (Assets.HEIGHT / 2 - 150);
        }

        return monsterPos;
    }

    /**
     * Fills only slots 0 and 1, x and y as separate strings, for second-list index 0, 1 or 2. For
     * other indexes the previous values are returned unchanged.
     */
    public static String[] randomExpPos2(int cnt) {
        if(cnt == 0) {
            monsterPos[0] = Integer.toString(Assets.WIDTH - 150);
            monsterPos[1] = Integer.toString((Assets.HEIGHT / 2) + 40);
        } else if(cnt == 1) {
            monsterPos[0] = Integer.toString(Assets.WIDTH - 280);
            monsterPos[1] = Integer.toString((Assets.HEIGHT / 2) + 160);
        } else if(cnt == 2) {
            monsterPos[0] = Integer.toString(Assets.WIDTH - 115);
            monsterPos[1] = Integer.toString((Assets.HEIGHT / 2) + 190);
        }

        return  monsterPos;
    }

    /**
     * Reused builder, cleared at the start of each randomGroup call.
     */
    StringBuffer randomBuf = new StringBuffer();
    /**
     * Splits monsterSum into sizes drawn from min to max, in a comma list. When a draw would
     * overshoot the total, the remainder is appended instead, so the last size can be below min.
     * For example, a total of 10 with sizes 3 to 4 can give 4, 3, then a draw of 4 overshoots,
     * leaving "4,3,3". A remainder of 0 is not appended.
     */
    public String randomGroup(int monsterSum, int min, int max) {
        int sum = 0;
        int ran;
        int i = 0;

        randomBuf.setLength(0);
        while(true) {
            ran = MathUtils.random(min, max);
            sum += ran;

            if(sum > monsterSum) {
                sum = sum - ran;
                ran = monsterSum - sum;
                if(ran > 0) {
                    if(i == 0) {
                        randomBuf.append(ran);
                    } else {
                        randomBuf.append("," + ran);
                    }
                }
                break;
            } else {
                if(i == 0) {
                    randomBuf.append(ran);
                } else {
                    randomBuf.append("," + ran);
                }
            }

            i++;
        }

        return randomBuf.toString();
    }

    public JsonValue getDefenceJson() {
        return this.defenceJson;
    }

    /**
     * Offline harness. It runs the strengthen calculators over sample strengths, prints a
     * regenerated expedition table through setExpedition, and builds upgrade table rows in a
     * buffer; the computed values are not used further in the game.
     */
    public static void main(String[] args) throws Exception {
        DefenceWaveManager defenceGroupManager = new DefenceWaveManager();
        randomPos(7);

        for(int i = 0; i < 7; i++) {
        }

        String ss = Integer.toString((533));
        ss = ss.substring(0, 2);
        ss = ss + "1" + "-" + (Integer.parseInt(ss) + 1) + "0";

        DefenceWaveManager.setExpedition(defenceGroupManager);

        for(int i = 75000; i < 75020; i++) {
            defenceGroupManager.monsterStrengthenHp("", 'A', i, 100);
            defenceGroupManager.monsterStrengthenPower('A', i, 5);
            defenceGroupManager.monsterStrengthenGold(i, 10);
        }

        System.out.println("=============================================");
        for(int i = 75000; i < 75001; i++) {
            defenceGroupManager.monsterStrengthenHp("", 'B', i, 10000);
            defenceGroupManager.monsterStrengthenPower('B', i, 5);
            defenceGroupManager.monsterStrengthenGold(i, 10);
        }

        // Each row's cost c grows by (i + 1) * 500: 2000, 3000, 4500, and so on. The first four
        // rows use strength 20, and later rows use the current limit. data is a sixth of the
        // base-50 non-boss hp plus an accumulating 5 percent bonus.
        StringBuffer buf = new StringBuffer();
        int c = 1500;
        int limit = 0;
        int per = 0;
        long tmp;
        for(int i = 0; i < 82; i ++) {
            if(i <= 3) {
                tmp = defenceGroupManager.monsterStrengthenHp("", 'A', 20, 50);
                tmp = tmp / 6;
            } else {
                tmp = defenceGroupManager.monsterStrengthenHp("", 'A', limit, 50);
                tmp = tmp / 6;
            }

            per = (int)(per + (5l * tmp / 100l));

            c += ((i + 1) * 500);
            buf.append(",\"" + i + "\" : { \"buy\" : " + c + " , \"limit\" : " + limit + " , \"data\" : " + (tmp + per) + "}");

            // limit rises by 100 every 4 rows until it passes 900, then by 200 every 2 rows. Each
            // step resets the accumulated bonus to 0.
            if(limit > 900) {
                if(((i + 1) % 2) == 0) {
                    limit = limit + 200;
                    per = 0;
                }
            } else {
                if(((i + 1) % 4) == 0) {
                    limit = limit + 100;
                    per = 0;
                }
            }

            buf.append("\n");
        }
        System.out.println(5000);
        for(int i = 0; i < 30; i++) {
        }
    }

    /**
     * Reads expeditionTbl.N from a local defence.json placed relative to the working directory's
     * parent, and recomputes each entry's castleHp, hpArr and powerArr. It writes them into the
     * parsed JSON and prints each entry on its own line. Entry names, from 1, pick the strength
     * from waves, so names above 45 would fall outside that table.
     */
    public static void setExpedition(DefenceWaveManager defenceWaveManager) throws Exception {
        int[] waves = new int[] { 250, 320, 400, 500, 650, 750, 900, 1100, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2500, 2700, 3000, 3200, 3400, 3600, 3800, 4000, 4200, 4500,
                4700, 4900, 5100, 5300, 5500, 5800, 6100, 6400, 6700, 7000, 7400, 7800, 8200, 8600, 9000, 9500, 10000, 10500, 11000, 12000 };

        String tmp = System.getProperty("user.dir");
        String url = new File(tmp).getParent() + "/desktop/docs/data/";

        InputStream inputStream = new FileInputStream(url + "defence.json");
        JsonValue jsonValue = new JsonReader().parse(inputStream).get("expeditionTbl").get("N");
        inputStream.close();

        new StringBuffer();
        JsonValue.JsonIterator iter = jsonValue.iterator();
        new JsonValue.PrettyPrintSettings();

        System.out.println("==토벌전==START");

        int lv = 1;
        while(iter.hasNext()) {
            JsonValue top = iter.next();
            String name = top.name;
            // lv counts entries in iteration order, while jj comes from the entry's own name. Both
            // start at 1.
            int jj = waves[Integer.parseInt(name) - 1];

            // Level 1 at strength 250 traces as: monster hp = 100 + 250 + 250 * 520 / 100 = 1650;
            // castle hp = 1000 + 250 + 23750 = 25000, minus 15 percent = 21250; power = 500 / 100
            // + 5 = 10.
            long monsterHp = defenceWaveManager.monsterStrengthenHp("", 'A', jj, 100);
            long castleHp = defenceWaveManager.monsterStrengthenHp("", 'B', jj, 1000);
            int power = jj * 2 / 100 + 5;

            // 체력 배율 (일반, 쫄, 보스) 과 공격력 배율 (일반, 쫄, 보스)
            long hpPer1 = 150;
            long powerPer3 = 40;
            long hpPer2 = 400;
            long powerPer1 = 20;
            long powerPer2 = 30;
            long hpPer3;

            // Per-level multipliers in percent for the three hp and power slots, with castle hp
            // cut or raised by level. The third slot is only set on levels divisible by 5, and
            // levels above 45 get no multipliers at all.
            if(lv == 1) {
                castleHp -= castleHp * 15 / 100;
                hpPer2 = 350;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 2) {
                hpPer1 = 160;
                castleHp -= castleHp * 30 / 100;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 3) {
                hpPer1 = 170;
                hpPer2 = 450;
                castleHp -= castleHp * 35 / 100;
                powerPer2 = 35;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 4) {
                hpPer2 = 500;
                castleHp -= castleHp * 30 / 100;
                powerPer1 = 30;
                powerPer3 = 0;
                powerPer2 = 50;
                hpPer1 = 180;
                hpPer3 = 0;
            } else if(lv == 5) {
                hpPer1 = 220;
                hpPer2 = 550;
                hpPer3 = 750;
                castleHp -= castleHp * 15 / 100;
                powerPer2 = 80;
                powerPer1 = 40;
            } else if(lv < 10) {
                hpPer2 = 650;
                castleHp += castleHp * 0 / 100;
                powerPer1 = 80;
                powerPer2 = 120;
                hpPer1 = 280;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 10) {
                hpPer2 = 720;
                castleHp += castleHp * 4 / 100;
                powerPer1 = 120;
                powerPer2 = 180;
                hpPer3 = 2350;
                hpPer1 = 330;
                powerPer3 = 150;
            } else if(lv < 15) {
                hpPer2 = 850;
                castleHp += castleHp * 8 / 100;
                powerPer1 = 150;
                powerPer2 = 300;
                hpPer1 = 350;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 15) {
                hpPer1 = 380;
                hpPer2 = 900;
                castleHp += castleHp * 12 / 100;
                powerPer2 = 320;
                powerPer1 = 180;
                hpPer3 = 2700;
                powerPer3 = 280;
            } else if(lv < 20) {
                hpPer1 = 420;
                hpPer2 = 1000;
                castleHp += castleHp * 16 / 100;
                powerPer1 = 200;
                powerPer2 = 350;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 20) {
                hpPer1 = 450;
                hpPer2 = 1100;
                hpPer3 = 3000;
                castleHp += castleHp * 20 / 100;
                powerPer1 = 220;
                powerPer3 = 280;
                powerPer2 = 350;
            } else if(lv < 25) {
                hpPer1 = 480;
                castleHp += castleHp * 24 / 100;
                powerPer1 = 240;
                powerPer2 = 400;
                powerPer3 = 0;
                hpPer2 = 1100;
                hpPer3 = 0;
            } else if(lv == 25) {
                hpPer1 = 520;
                powerPer1 = 240;
                castleHp += castleHp * 28 / 100;
                powerPer2 = 400;
                hpPer2 = 1200;
                hpPer3 = 3300;
                powerPer3 = 350;
            } else if(lv < 30) {
                hpPer1 = 550;
                hpPer2 = 1300;
                castleHp += castleHp * 32 / 100;
                powerPer1 = 260;
                powerPer2 = 430;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 30) {
                hpPer1 = 580;
                hpPer2 = 1400;
                hpPer3 = 3400;
                castleHp += castleHp * 36 / 100;
                powerPer2 = 450;
                powerPer1 = 260;
                powerPer3 = 350;
            } else if(lv < 35) {
                hpPer2 = 1500;
                castleHp += castleHp * 40 / 100;
                powerPer2 = 460;
                powerPer1 = 280;
                hpPer1 = 600;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 35) {
                hpPer2 = 1600;
                hpPer3 = 3500;
                castleHp += castleHp * 45 / 100;
                powerPer3 = 360;
                powerPer2 = 480;
                powerPer1 = 280;
                hpPer1 = 600;
            } else if(lv < 40) {
                hpPer2 = 1700;
                powerPer1 = 290;
                powerPer2 = 480;
                castleHp += castleHp * 50 / 100;
                hpPer1 = 600;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 40) {
                hpPer2 = 1800;
                hpPer3 = 3600;
                powerPer3 = 380;
                castleHp += castleHp * 55 / 100;
                powerPer1 = 300;
                powerPer2 = 500;
                hpPer1 = 600;
            } else if(lv < 45) {
                hpPer2 = 1800;
                powerPer1 = 310;
                powerPer2 = 510;
                castleHp += castleHp * 60 / 100;
                hpPer1 = 600;
                hpPer3 = 0;
                powerPer3 = 0;
            } else if(lv == 45) {
                castleHp += castleHp * 65 / 100;
                powerPer1 = 320;
                powerPer2 = 520;
                powerPer3 = 400;
                hpPer2 = 1800;
                hpPer3 = 3700;
                hpPer1 = 600;
            } else {
                hpPer1 = 0;
                hpPer3 = 0;
                powerPer3 = 0;
                hpPer2 = 0;
                powerPer1 = 0;
                powerPer2 = 0;
            }

            long bossHp = monsterHp + hpPer3 * monsterHp / 100;
            long basePower = power;
            long bossPower = basePower + powerPer3 * basePower / 100;
            // 보스는 5 단계마다만 나온다
            if(lv % 5 != 0) {
                bossHp = 0;
                bossPower = 0;
            }

            // Continuing the level 1 trace: hp values are 1650 + 2475 = 4125, 1650 + 5775 = 7425,
            // and boss 0; power values are 10 + 2 = 12, 10 + 3 = 13, and 0.
            long normalHp = hpPer1 * monsterHp / 100 + monsterHp;
            String sep = ",";
            String hpArr = normalHp + "," + (monsterHp + hpPer2 * monsterHp / 100) + "," + bossHp;
            String powerArr = (basePower + powerPer1 * basePower / 100) + "," + (basePower + powerPer2 * basePower / 100) + "," + bossPower;

            top.get("castleHp").set(Long.toString(castleHp));
            top.get("hpArr").set(hpArr);
            top.get("powerArr").set(powerArr);

            // Puts a line break before the "group" key to keep the printed entries readable. Every
            // entry after the first is prefixed with a comma so the output can be pasted as JSON
            // members.
            String str = top.toJson(JsonWriter.OutputType.json).replace(",\"group", "\n,\"group");
            if(lv <= 1) {
                sep = "";
            }
            System.out.println(sep + "\"" + name + "\":" + str);
            lv++;
        }

        System.out.println("==토벌전==END");
    }
}

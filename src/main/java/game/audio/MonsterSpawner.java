/*
 * Builds and releases waves of enemy actors for a battle screen. The constructor picks a level
 * table by the mode character and reads saved upgrade levels, pet heroes, a subscription and ad
 * buffs into bonus fields. It then creates two touch skill slots from the castle values.
 * setupWave, or setupTableWave for tables that list stats directly, fills monsterQueue with unit
 * DataNodes, splits it into groupList sizes with one delay string per group, and places any boss.
 * tick or updateTableWave must then run every frame: each due delay pops one group, computes hp,
 * power and gold, reads coordinates from the shared static positionBuffer, and hands each monster
 * to a cached, pooled or new actor that joins actorList and group. nextWave and the restart
 * methods re-run setupWave and then recheck the subscription and ad timers.
 */
package game.audio;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;

import app.effect2.BossFlyAnimation;

import app.monster.Ballista;
import app.monster.BatBombMonster;
import app.monster.BatteringRam;
import app.monster.BossMonster;
import app.monster.BossMonster2;
import app.monster.BossMonster3;
import app.monster.BossMonster4;
import app.monster.DragonBoss2;
import app.monster.DragonSkull;
import app.monster.DwarfMonster;
import app.monster.Enemy;
import app.monster.Enemy2;
import app.monster.FloatingBomb;
import app.monster.GolemBoss;
import app.monster.HeavyOrc;
import app.monster.IceGolem;
import app.monster.KnightHeadBoss;
import app.monster.OnagerSkull;
import app.monster.OrcMonster;
import app.monster.RiderSkull;
import app.monster.SkullArcher;
import app.monster.SkullBoss;
import app.monster.SkullWarrior;
import app.monster.SkullYetiMonster;
import app.monster.SpearmanSkull;
import app.monster.StoneSkull;
import app.monster.Trebuchet;
import app.monster.WitchSkull;

import app.skill.TouchSkillEffect;

import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;

import ui.WaveProgressBar;

import util.MathUtil;

import util2.Clock;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.ObjectPool;
import util2.Pools;

import db.QueryResult;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The mode character given to the constructor steers almost every method. It chooses the level
 * table, the wave key, how monster strength is found, how groups are shuffled and delayed, and
 * which stat overrides apply. goldBonus and the stored treasure rate are set in the constructor
 * and are only lowered later, by updateAds and checkSubscription when a buff ends.
 */
public class MonsterSpawner {


    /**
     * Shared output of the three static position getters. Each call overwrites some entries in
     * place and returns this same array, so the caller must read the strings before the next call.
     * Entries that a call does not touch keep whatever an earlier call wrote. getSpawnPositions
     * and getFixedPositions store "x:y" strings, while getSupportPositions stores x and y as
     * separate entries 0 and 1. The length of 15 bounds the group size that the scatter loops can
     * fill.
     */
    static String[] positionBuffer = new String[15];

    /**
     * Created and added to the stage only in mode 'I', so it stays null in every other mode.
     * setupWave feeds it each wave table, and setTables forwards the two tables to it.
     */
    public BattleHud infiniteBar;

    /**
     * Number of groups already released in the current wave. It indexes groupList and waveDelays
     * and is reset to 0 when a wave is set up. It is incremented before the monsters of a group
     * are placed, so the boss warning and dwarf checks see a count that includes the group just
     * released.
     */
    private int spawnedCount;
    /**
     * Seconds gathered toward the delay of the next group, cleared to 0 each time a group is
     * released. tick keeps adding to it even while the queue is empty, and setupWave does not
     * reset it, so the first group of a following wave can be released on the very next tick.
     */
    private float spawnTimer;
    private int wave;
    /**
     * Level fed to calcHp, calcPower and calcGold for every queued monster. Depending on the mode,
     * it comes from the wave number, the wave table's monsterStrengthen value, strengthForWave or
     * setMonsterStrength.
     */
    private int monsterStrength;

    /**
     * The player's side. The constructor casts each entry to Hero to read pets and boost stats,
     * and the list is handed to every spawned monster and to the touch skill slots.
     */
    private ObjectList levelMonsters;
    private Group group; // spawned monsters are added to this group
    private ObjectPool<Enemy> attackQueue;
    private Stage stage;
    /**
     * Every released monster is appended here as well as to group. The same list is passed into
     * each actor's init call and into the infinite-mode bar.
     */
    private ObjectList<Enemy2> actorList;
    /**
     * Table given through setTables. updateAds and checkSubscription search it for the buff labels
     * to refresh or remove, and they skip that work while it is null.
     */
    private Table infoTable;
    /**
     * Wave progress display. setupWave reports the wave number and queue size, and tick reports
     * each group size, except in mode 'B', where the constructor also hides it.
     */
    private WaveProgressBar hud;

    private TextureAtlas monsterAtlas;
    /**
     * Per-mode table of waves, keyed by the string built in setupWave. It stays null for any mode
     * character that none of the constructor's branches handles.
     */
    private DataNode levelTable;
    /**
     * Unit definitions keyed by monster name. Every queued entry is a node from this table, so
     * several copies of one monster share the same DataNode.
     */
    private DataNode unitTable;
    /**
     * Monsters still to release in this wave, in release order. tick and updateTableWave take from
     * the front through an iterator and remove each entry they visit. setupWave and setupTableWave
     * append without clearing, so anything left from an earlier wave stays ahead of the new
     * entries.
     */
    private ObjectList<DataNode> monsterQueue;
    /**
     * Support monsters that updateTableWave releases in a single batch. The list exists only when
     * the mode is 'E'.
     */
    private ObjectList<DataNode> bossMonsterQueue;
    /**
     * Size of each group in release order. When built from a range it sums to the queue length
     * before a boss is added. A fixed list from the table may sum to more or less than the queue,
     * and tick falls back to groups of 10 once spawnedCount passes the list's end.
     */
    private ObjectList<Integer> groupList;
    /**
     * Seconds to wait before each group, kept as strings and parsed in the tick methods. Index 0
     * is always "1", and any group past the end of the array waits 3 seconds.
     */
    private String[] waveDelays;

    /**
     * Mode character from the constructor. The branches test 'D', 'I', 'R', 'B', 'O', 'P', 'K' and
     * 'E', and any other value falls into the default paths.
     */
    private char mode;
    /**
     * Marks a wave that holds a boss, and tick shows the boss warning only when it is set. It is
     * public, so code holding the spawner can also read or change it between setups.
     */
    public boolean bossWave;
    /**
     * Size of the group most recently released from groupList. While waiting, once UiHelper.score
     * reaches this size the tick methods speed up the timer.
     */
    private int spawnBatchSize;
    /**
     * Group count at which the boss warning plays. tick compares it with spawnedCount while
     * waiting for the next delay.
     */
    private int bossIndex;
    /**
     * Set when the boss warning starts, so the warning plays at most once per wave; setupWave
     * clears it.
     */
    public boolean bossSpawned;
    /**
     * Warning animation created on first use and reused for later bosses. Each use restarts it and
     * adds it to UiHelper.mainGroup.
     */
    private BossFlyAnimation bossWarning;

    /**
     * Cache holding one actor per monster name for bosses and for the ballista, trebuchet and
     * battering ram. A later spawn of the same name reinitializes that single instance and adds it
     * again, while other kinds come from Pools.
     */
    private DialogRegistry<String, Enemy2> monsterActors = new DialogRegistry<>();

    /**
     * setupWave divides this by 10 and passes it to UiHelper.rollChance to decide whether a dwarf
     * joins a mode 'D' wave. The constructor resets it to 10, and an upgrade level may replace it.
     */
    private float hpBonusRate = 10;
    /**
     * Percent cut applied to the power of every non-boss monster at release. It comes only from an
     * upgrade row and stays 0 when that row is missing.
     */
    private float resistance = 0;

    /**
     * Dwarf state for mode 'D'. The flag is set by a roll in setupWave and cleared when the dwarf
     * is placed, dwarfWave is the spawnedCount at which that happens, and dwarfBoss is created on
     * first use and reused.
     */
    private boolean dwarfPending = false;
    private int dwarfWave = 0;
    private DwarfMonster dwarfBoss;

    // gameplay config read from infinite upgrades + castle upgrades
    private int goldBonus = 0;
    /**
     * Starts at 20 and may be replaced by an upgrade. setupWave divides it by 10 for the roll that
     * turns on random touch slots. In the default modes it also adds 10 on every non-boss wave up
     * to 30, so the value keeps rising across those waves.
     */
    private float powerBonus = 20;

    /**
     * Value of the boss damage upgrade, which is queried only in mode 'B'. The spawner itself only
     * exposes it through getBossDamage.
     */
    private int bossDamage = 0;

    // castle attack config
    private int castleHealth = 0;
    /**
     * The castle fields get defaults of 10, 150, 50, 15 and 10 in the constructor before the
     * castle upgrade rows may replace them. The values at that moment are copied into both touch
     * skill slots.
     */
    private int castleAttack = 0;
    private int castleDefense = 0;
    private int castleRange = 0;
    private int castleCooldown = 0;
    private final int slotLimit = 50;

    // buff states
    private boolean goldAdActive = false;
    /**
     * Record which timed buffs were found running. updateAds runs only while one of the three ad
     * flags is true and turns each off once its 30 minutes have passed; checkSubscription sets or
     * clears vipActive.
     */
    private boolean treasureAdActive = false;
    private boolean vipActive = false;
    private boolean speedAdActive = false;

    /**
     * Seconds added to mode 'O' time limits. The constructor may set it from an upgrade, and each
     * mode 'O' setupWave call adds that wave's limitTime, so it grows across waves.
     */
    public int timeBonus = 0;
    /**
     * Rate passed to both audio controllers at the end of each mode 'O' wave setup. It defaults to
     * 10 and may come from an upgrade.
     */
    public int barRate = 0;

    // two touch skill slots
    public ObjectList<TouchSkillEffect> towerSlots = new ObjectList<>();

    /**
     * Turned on when the roll in setupWave succeeds and never turned off in the shown code. What
     * actually stops further handouts is randomSlotCount: the same roll sets it to 1 or 2, and it
     * drops to 0 once every planned slot has been handed out.
     */
    public boolean randomSlotsEnabled = false;
    /**
     * Offsets into the wave's release order at which towerSlots[0] and towerSlots[1] are given
     * away. A monster whose slotOffset equals an entry receives that slot.
     */
    private int[] slotPositions = {0, 0};
    int randomSlotCount = 0;
    /**
     * randomSlotFilled counts slots handed out this wave, and slotOffset counts monsters released
     * this wave. setupWave resets both to 0.
     */
    int randomSlotFilled = 0;
    int slotOffset = 0;

    // stat overrides per monster name
    private HashMap<String, String> statOverrides = new HashMap<>();

    /**
     * Twenty-four table names for waves above 270 in the default modes. setupWave picks one for
     * each ten waves past 270, wrapping with % 24.
     */
    private final String[] monsterNames = {
            "goblin1", "goblin2", "goblin3",
            "golem1", "golem2", "golem3",
            "elemental1", "elemental2", "elemental3",
            "yeti1", "yeti2", "yeti3",
            "orc1", "orc2", "orc3",
            "iceGolem1", "iceGolem2", "iceGolem3",
            "dragon1", "dragon2", "dragon3",
            "knightHead1", "knightHead2", "knightHead3"
    };

    /**
     * Scratch buffer reused by splitGroups. Each call empties it first, and the method returns a
     * String built from its content.
     */
    StringBuffer textBuffer = new StringBuffer();

    /**
     * Stores the shared collections, picks the level table by mode, then reads every bonus source
     * inside one try block. Any failure there prints a stack trace and leaves the remaining values
     * at their defaults, while construction still goes on to create the two touch slots. A
     * levelMonsters entry that is not a Hero ends the bonus reading early through that same catch.
     */
    public MonsterSpawner(Stage stage, ObjectList levelMonsters, Group group,
                          ObjectPool<Enemy> attackQueue, ObjectList actorList,
                          WaveProgressBar hud, DataNode table, char mode) {
        this.stage = stage;
        this.levelMonsters = levelMonsters;
        this.group = group;
        this.attackQueue = attackQueue;
        this.actorList = actorList;
        this.hud = hud;
        this.mode = mode;

        // Atlas looked up by monster name when a plain Enemy is spawned.
        monsterAtlas = UiHelper.getAtlas("monster");

        // Modes 'D' and 'K' use the whole stage table and leave audio alone. The other modes take
        // a sub-table or the table argument and reset both audio controllers, and modes 'B' and
        // 'E' also hide the hud. Only modes 'R', 'B', 'O' and 'P' read the table argument.
        if (mode == 'D') {
            levelTable = SaveData.getInstance().getStageTable();
        } else if (mode == 'I') {
            levelTable = SaveData.getInstance().getStageTable().get("infinite");
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
        } else if (mode == 'R') {
            levelTable = table.get("levelTbl");
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
        } else if (mode == 'B') {
            levelTable = table;
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
            hud.setVisible(false);
        } else if (mode == 'O') {
            levelTable = table;
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
        } else if (mode == 'P') {
            levelTable = table;
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
        } else if (mode == 'K') {
            levelTable = SaveData.getInstance().getStageTable();
        } else if (mode == 'E') {
            levelTable = SaveData.getInstance().getStageTable().get("expeditionTbl");
            UiHelper.audioController.reset();
            UiHelper.musicController.reset();
            hud.setVisible(false);
        }

        // Monster definitions come from the same table in every mode.
        unitTable = SaveData.getInstance().getMonsterTable();

        monsterQueue = new ObjectList();
        groupList = new ObjectList();
        // Only mode 'E' gets the support queue that setupTableWave fills and updateTableWave
        // empties.
        if (mode == 'E') {
            bossMonsterQueue = new ObjectList();
        }

        if (mode == 'I') {
            infiniteBar = new BattleHud(this.levelMonsters, this.actorList);
            stage.addActor(infiniteBar);
        }

        // Defaults are written first, so if the query or parsing below throws, every field still
        // holds its base value. The castle values start at 10, 150, 50, 15 and 10.
        try {
            goldBonus = 0;
            hpBonusRate = 10;
            powerBonus = 20;
            bossDamage = 0;
            castleHealth = 10;
            castleAttack = 150;
            castleDefense = 50;
            castleRange = 15;
            castleCooldown = 10;
            timeBonus = 0;
            barRate = 10;

            // Builds an id list in SQL in-clause form, ('a','b',...), from the encrypted ids to
            // load. It always includes four ids, one more in mode 'B' and two more in mode 'O',
            // then five castle ids and one last id. The ids are encrypted because the stored rows
            // hold encrypted values, as the decrypt calls in the loop show.
            StringBuffer sb = new StringBuffer();
            sb.append("('");
            sb.append(CryptoHelper.getInstance().encrypt("infinite01"));
            sb.append("'");
            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("infinite02"));
            sb.append("'");
            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("infinite14"));
            sb.append("'");
            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("infinite15"));
            sb.append("'");

            if (mode == 'B') {
                sb.append(",'");
                sb.append(CryptoHelper.getInstance().encrypt("infinite10"));
                sb.append("'");
            }

            if (mode == 'O') {
                sb.append(",'");
                sb.append(CryptoHelper.getInstance().encrypt("infinite20"));
                sb.append("'");

                sb.append(",'");
                sb.append(CryptoHelper.getInstance().encrypt("infinite21"));
                sb.append("'");
            }

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("castle07"));
            sb.append("'");

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("castle08"));
            sb.append("'");

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("castle09"));
            sb.append("'");

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("castle10"));
            sb.append("'");

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("castle11"));
            sb.append("'");

            sb.append(",'");
            sb.append(CryptoHelper.getInstance().encrypt("infinite03"));
            sb.append("')");

            // Returns one row per saved upgrade among those ids, with its id and level still
            // encrypted. Ids with no row keep their defaults.
            QueryResult rs = SaveData.getInstance().queryHero("castle", "id,level",
                    "id in " + sb.toString());

            DataNode infiniteTable = SaveData.getInstance().getInfiniteTable();
            DataNode castleTable = SaveData.getInstance().getCastleTable();
            DataNode castleFile = null;
            DataNode upgradeFile = null;
            String upgradeId = null;
            int level = 0;
            int treasureDrop = 0;

            // Each row is decrypted, and its level selects an entry from the levelTbl of the
            // castle table or the infinite table, chosen by the id prefix. The chain below copies
            // that entry's data value into the matching field. upgradeFile and castleFile keep
            // their last value, and each branch reads the one that matches its prefix.
            while (rs.next()) {
                upgradeId = CryptoHelper.getInstance().decrypt(rs.getString("id"));
                level = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("level")));

                if (upgradeId.startsWith("castle")) {
                    castleFile = castleTable.get(upgradeId).get("levelTbl").getAt(level);
                } else {
                    upgradeFile = infiniteTable.get(upgradeId).get("levelTbl").getAt(level);
                }

                // read each upgrade value into the right config variable
                if (upgradeId.equals("infinite01")) {
                    goldBonus = upgradeFile.getInt("data");
                } else if (upgradeId.equals("infinite02")) {
                    hpBonusRate = upgradeFile.getFloat("data");
                } else if (upgradeId.equals("infinite03")) {
                    powerBonus = upgradeFile.getFloat("data");
                } else if (upgradeId.equals("infinite10")) {
                    bossDamage = upgradeFile.getInt("data");
                } else if (upgradeId.equals("infinite14")) {
                    resistance = upgradeFile.getFloat("data");
                } else if (upgradeId.equals("infinite15")) {
                    treasureDrop = upgradeFile.getInt("data");
                } else if (upgradeId.equals("infinite20")) {
                    timeBonus = upgradeFile.getInt("data");
                } else if (upgradeId.equals("infinite21")) {
                    barRate = upgradeFile.getInt("data");
                } else if (upgradeId.equals("castle07")) {
                    castleHealth = castleFile.getInt("data");
                } else if (upgradeId.equals("castle08")) {
                    castleAttack = castleFile.getInt("data");
                } else if (upgradeId.equals("castle09")) {
                    castleDefense = castleFile.getInt("data");
                } else if (upgradeId.equals("castle10")) {
                    castleRange = castleFile.getInt("data");
                } else if (upgradeId.equals("castle11")) {
                    castleCooldown = castleFile.getInt("data");
                }
            }

            // The quest gold bonus is added after the upgrade, so both stack as percentages
            // applied in tick.
            goldBonus = goldBonus + QuestState.getInstance().getGoldBonus();

            int totalGoldPercent = 0;
            int totalPower = 0;
            int totalRage = 0;
            float totalResistance = 0;

            // Sums pet effects over heroes whose unitType is 'P'. pet1 adds its tier to gold, pet2
            // to pet4 add their tier to power, pet3 also adds its starLevel to rage, and pet4 adds
            // its extraRange to range. For example, pet2 of tier 3 plus pet3 of tier 2 with
            // starLevel 4 give totalPower 5 and totalRage 4.
            for (int i = 0; i < levelMonsters.size; ++i) {
                Hero hero = (Hero) levelMonsters.get(i);

                if (hero.unitType == 'P') {
                    if (hero.getName().equals("pet1")) {
                        totalGoldPercent = totalGoldPercent + hero.tier;
                    } else if (hero.getName().equals("pet2")) {
                        totalPower = totalPower + hero.tier;
                    } else if (hero.getName().equals("pet3")) {
                        totalPower = totalPower + hero.tier;
                        totalRage = totalRage + hero.starLevel;
                    } else if (hero.getName().equals("pet4")) {
                        totalPower = totalPower + hero.tier;
                        totalResistance = totalResistance + hero.extraRange;
                    }
                }
            }

            goldBonus = goldBonus + totalGoldPercent;

            SkillActorState skillActor = null;
            // Applies those totals to every hero, pets included, by raising base and current
            // values together. Power grows by totalPower percent of basePower, so basePower 200
            // with totalPower 5 becomes 210. Range is raised only when totalRage is 0, because the
            // two share one if-else.
            for (int i = 0; i < levelMonsters.size; ++i) {
                skillActor = (Hero) levelMonsters.get(i);
                if (totalPower > 0) {
                    skillActor.power = skillActor.basePower = skillActor.basePower + (totalPower * skillActor.basePower / 100);
                }
                if (totalRage > 0) {
                    skillActor.rage = skillActor.baseRage += totalRage;
                } else if (totalResistance > 0) {
                    skillActor.range = skillActor.baseRange += totalResistance;
                }
            }

            // An active subscription adds 100 to both the gold bonus and the treasure drop.
            // checkSubscription takes the same amounts back when it later finds the subscription
            // expired.
            if (checkSubscription()) {
                vipActive = true;
                goldBonus = goldBonus + 100;
                treasureDrop = treasureDrop + 100;
            }

            // check which ad-watch buffs are still active (30 min each)
            for (int i = 0; i < UiHelper.adTypes.length; ++i) {
                // Each ad buff lasts 1800 seconds from its saved start time. If the buff started
                // 600 seconds ago, diff is 600 and the buff applies. At 1801 seconds, or with a
                // start time ahead of the clock (negative diff), the saved time is cleared to 0
                // and the buff is skipped. Only gold and treasure change numbers here; the speed
                // buff only sets its flag.
                String adType = UiHelper.adTypes[i];
                long adTime = SaveData.getInstance().getAdsBuffTime(adType);
                if (adTime > 0) {
                    // Saved times and Clock.now() are in milliseconds, since their difference is
                    // divided by 1000 before the comparison with 30 * 60 seconds.
                    long diff = (Clock.now() - adTime) / 1000;
                    if (diff > 30 * 60) {
                        // expired
                        SaveData.getInstance().setAdsBuffTime(adType, 0);
                    } else if (diff < 0) {
                        SaveData.getInstance().setAdsBuffTime(adType, 0);
                    } else {
                        if (adType.equals("goldAds")) {
                            goldBonus = goldBonus + 100;
                            goldAdActive = true;
                        } else if (adType.equals("treasureAds")) {
                            treasureDrop = treasureDrop + 50;
                            treasureAdActive = true;
                        } else if (adType.equals("speedAds")) {
                            speedAdActive = true;
                        }
                    }
                }
            }

            // Quest level bonuses add on top: RB07 adds to gold and RS01 to the treasure drop,
            // each only when positive.
            int resourceGold = QuestState.getInstance().getLevelBonus("RB07");
            if (resourceGold > 0) {
                goldBonus += resourceGold;
            }

            int treasureEffect = QuestState.getInstance().getLevelBonus("RS01");
            if (treasureEffect > 0) {
                treasureDrop = treasureDrop + treasureEffect;
            }
            // The combined treasure drop is stored once here. updateAds and checkSubscription
            // later read it back and lower it by 50 or 100, not below 0.
            QuestState.getInstance().setRate(treasureDrop);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // two touch skill slots
        for (int i = 0; i < 2; ++i) {
            // Both slots get the castle values as they stand at this point, passed as ints, so
            // later changes to the fields do not reach the slots.
            TouchSkillEffect skill = new TouchSkillEffect(levelMonsters, castleHealth,
                    castleAttack, castleDefense, castleRange, castleCooldown);
            towerSlots.add(skill);
        }
    }

    /**
     * Fixed layout for one to three monsters, used by updateTableWave and written as "x:y" strings
     * measured from the design size. For a 1280 by 720 design, a count of 1 gives "980:240". Any
     * other count leaves the shared buffer unchanged, so the caller may see values from an earlier
     * call.
     */
    public static String[] getFixedPositions(int count) {
        if (count == 1) {
            positionBuffer[0] = (AssetLoader.designWidth - 300) + ":"
                    + (AssetLoader.designHeight / 2 - 120);
        } else if (count == 2) {
            positionBuffer[0] = (AssetLoader.designWidth - 310) + ":"
                    + (AssetLoader.designHeight / 2 - 110);
            positionBuffer[1] = (AssetLoader.designWidth - 290) + ":"
                    + (AssetLoader.designHeight / 2 - 140);
        } else if (count == 3) {
            positionBuffer[0] = (AssetLoader.designWidth - 320) + ":"
                    + (AssetLoader.designHeight / 2 - 90);
            positionBuffer[1] = (AssetLoader.designWidth - 300) + ":"
                    + (AssetLoader.designHeight / 2 - 120);
            positionBuffer[2] = (AssetLoader.designWidth - 280) + ":"
                    + (AssetLoader.designHeight / 2 - 150);
        }
        return positionBuffer;
    }

    /**
     * Unlike the other getters, this returns one position for a support slot index, with x in
     * entry 0 and y in entry 1. Index 0 sits 150 from the right edge and 40 above the middle,
     * index 1 at 280 and 160, and index 2 at 115 and 190. Any other index returns whatever the two
     * entries last held.
     */
    public static String[] getSupportPositions(int count) {
        if (count == 0) {
            positionBuffer[0] = Integer.toString(AssetLoader.designWidth - 150);
            positionBuffer[1] = Integer.toString(+AssetLoader.designHeight / 2 + 40);
        } else if (count == 1) {
            positionBuffer[0] = Integer.toString(AssetLoader.designWidth - 280);
            positionBuffer[1] = Integer.toString(+AssetLoader.designHeight / 2 + 160);
        } else if (count == 2) {
            positionBuffer[0] = Integer.toString(AssetLoader.designWidth - 115);
            positionBuffer[1] = Integer.toString(+AssetLoader.designHeight / 2 + 190);
        }
        return positionBuffer;
    }

    /**
     * Fills count entries with "x:y" spawn points at or past the right edge, x = designWidth, with
     * y between 80 and designHeight - 250. For counts 2, 3, 4, 6 and 7 a random roll chooses among
     * formations such as columns, wedges or grids, while 5 and 8 always use one shape. Counts 9
     * and 10 write nothing, and neither do counts of 0 or less; any other count scatters the
     * monsters randomly. For a 720-high design, midY is 275 and bottom is 470.
     */
    public static String[] getSpawnPositions(int count) {
        int x = AssetLoader.designWidth;
        int bottom = AssetLoader.designHeight - 250;
        int midY = AssetLoader.designHeight / 2 - 85;

        if (count == 1) {
            MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x + 5, x + 10) + ":"
                    + MathUtil.randomInt(80, bottom);

        } else if (count == 2) {

            // Count 2 formations: both at the edge, one with y from 80 to midY and one from midY
            // to bottom; the same split with x up to 60 further right; both in the midY-to-bottom
            // range; both in the 80-to-midY range; or a fixed pair at 45 and 135 below the middle.
            int start = MathUtil.randomInt(0, 4);
            if (start == 0) {
                MonsterSpawner.positionBuffer[0] = x + ":" + MathUtil.randomInt(80, midY);
                MonsterSpawner.positionBuffer[1] = x + ":" + MathUtil.randomInt(midY, bottom);
            } else if (start == 1) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 60) + ":" + MathUtil.randomInt(80, midY);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 60) + ":"
                        + MathUtil.randomInt(midY, bottom);
            } else if (start == 2) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 60) + ":"
                        + MathUtil.randomInt(midY, bottom);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 60) + ":"
                        + MathUtil.randomInt(midY, bottom);
            } else if (start == 3) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 60) + ":" + MathUtil.randomInt(80, midY);
                MonsterSpawner.positionBuffer[1] = x + ":" + MathUtil.randomInt(80, midY);
            } else if (start == 4) {
                MonsterSpawner.positionBuffer[0] = x + ":"
                        + (AssetLoader.designHeight / 2 - 45);
                MonsterSpawner.positionBuffer[1] = x + ":"
                        + (AssetLoader.designHeight / 2 - 135);
            }

        } else if (count == 3) {

            // Count 3 formations: a column at y 100, 170 and 240; a column 70 apart hanging from
            // designHeight - 270; one point each in the upper range, at midY and in the lower
            // range; three random points at the edge; a wedge whose middle point is at x and outer
            // points at x + 60; or points at designHeight - 270, midY and 90.
            int start = MathUtil.randomInt(0, 5);
            if (start == 0) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 40) + ":" + 100;
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 40) + ":" + 170;
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 40) + ":" + 240;
            } else if (start == 1) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 40) + ":"
                        + (AssetLoader.designHeight - 270);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 40) + ":"
                        + (AssetLoader.designHeight - 340);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 40) + ":"
                        + (+AssetLoader.designHeight - 410);
            } else if (start == 2) {
                MonsterSpawner.positionBuffer[0] = x + ":"
                        + MathUtil.randomInt(+AssetLoader.designHeight / 2 - 55, bottom);
                MonsterSpawner.positionBuffer[1] = x + ":" + midY;
                MonsterSpawner.positionBuffer[2] = x + ":"
                        + MathUtil.randomInt(80, +AssetLoader.designHeight / 2 - 115);

            } else if (start == 3) {
                for (int i = 0; i < count; ++i) {
                    MonsterSpawner.positionBuffer[i] = x + ":" + MathUtil.randomInt(80, bottom);
                }
            } else if (start == 4) {
                MonsterSpawner.positionBuffer[0] = (x + 60) + ":"
                        + (+AssetLoader.designHeight / 2 - 20);
                MonsterSpawner.positionBuffer[1] = (x) + ":" + midY;
                MonsterSpawner.positionBuffer[2] = (x + 60) + ":"
                        + (+AssetLoader.designHeight / 2 - 150);
            } else if (start == 5) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 40) + ":"
                        + (AssetLoader.designHeight - 270);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 40) + ":" + midY;
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 40) + ":" + 90;
            }

        } else if (count == 4) {

            // Count 4 formations: a diamond whose two inner points may sit up to 80 pixels right;
            // a column 65 apart from midY + 130 down; a column 65 apart from midY + 55 down;
            // random points within 70 pixels; and two zig-zag shapes that alternate between x and
            // x + 70.
            int start = MathUtil.randomInt(0, 5);

            if (start == 0) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (+AssetLoader.designHeight / 2 + 20);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight / 2 - 45);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight / 2 - 125);
                MonsterSpawner.positionBuffer[3] = x + ":"
                        + (AssetLoader.designHeight / 2 - 190);
            } else if (start == 1) {
                float y = midY;
                MonsterSpawner.positionBuffer[0] = x + ":" + (130.0f + y);
                MonsterSpawner.positionBuffer[1] = x + ":" + (65.0f + y);
                MonsterSpawner.positionBuffer[2] = x + ":" + y;
                MonsterSpawner.positionBuffer[3] = x + ":" + (y - 65.0f);
            } else if (start == 2) {
                float y = midY;
                MonsterSpawner.positionBuffer[0] = x + ":" + (55.0f + y);
                MonsterSpawner.positionBuffer[1] = x + ":" + (y - 10.0f);
                MonsterSpawner.positionBuffer[2] = x + ":" + (y - 75.0f);
                MonsterSpawner.positionBuffer[3] = x + ":" + (y - 140.0f);
            } else if (start == 3) {
                for (int i = 0; i < count; ++i) {
                    MonsterSpawner.positionBuffer[i] = MathUtil.randomInt(x, x + 70) + ":" + MathUtil.randomInt(80, bottom);
                }
            }

            else if (start == 4) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (+AssetLoader.designHeight / 2 - 25);
                MonsterSpawner.positionBuffer[1] = (x + 70) + ":"
                        + (+AssetLoader.designHeight / 2 - 90);
                MonsterSpawner.positionBuffer[2] = (x + 70) + ":"
                        + (+AssetLoader.designHeight / 2 - 155);

                MonsterSpawner.positionBuffer[3] = x + ":"
                        + (AssetLoader.designHeight / 2 - 220);
            } else if (start == 5) {
                MonsterSpawner.positionBuffer[0] = (x + 70) + ":"
                        + (+AssetLoader.designHeight / 2 - 15);
                MonsterSpawner.positionBuffer[1] = x + ":" + midY;
                MonsterSpawner.positionBuffer[2] = (x) + ":"
                        + (+AssetLoader.designHeight / 2 - 155);
                MonsterSpawner.positionBuffer[3] = (x + 70) + ":"
                        + (+AssetLoader.designHeight / 2 - 225);
            }
        } else if (count == 5) {

            // the roll is made but not used for this count
            MathUtil.randomInt(0, 4);
            // The five points form an arrowhead. The middle point is 110 right of the edge, the
            // next two are 55 right, and the outer two sit at the edge, spaced 70 apart vertically
            // from midY + 120 down to midY - 160.
            float y = midY;

            MonsterSpawner.positionBuffer[0] = x + ":" + (y + 120.0f);
            MonsterSpawner.positionBuffer[1] = x + 55 + ":" + (50.0f + y);
            MonsterSpawner.positionBuffer[2] = x + 110 + ":" + (y - 20.0f);
            MonsterSpawner.positionBuffer[3] = x + 55 + ":" + (y - 90.0f);

            MonsterSpawner.positionBuffer[4] = x + ":" + (y - 160.0f);

        } else if (count == 6) {

            // Count 6 formations: a random scatter within 100 pixels; a single column 60 apart;
            // two columns of three, 80 pixels apart; clusters of three near designHeight - 280 and
            // near y 100 to 210; a 3 by 2 grid 65 pixels apart; or a zig-zag alternating between x
            // and x + 60.
            int start = MathUtil.randomInt(0, 5);
            float y = midY;

            if (start == 0) {
                for (int i = 0; i < count; ++i) {
                    MonsterSpawner.positionBuffer[i] = MathUtil.randomInt(x, x + 100) + ":"
                            + MathUtil.randomInt(80, bottom);
                }
            } else if (start == 1) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (y + 120.0f);
                MonsterSpawner.positionBuffer[1] = x + ":" + (y + 60.0f);
                MonsterSpawner.positionBuffer[2] = x + ":" + y;
                MonsterSpawner.positionBuffer[3] = x + ":" + (y - 60.0f);
                MonsterSpawner.positionBuffer[4] = x + ":" + (y - 120.0f);
                MonsterSpawner.positionBuffer[5] = x + ":" + (y - 180.0f);
            } else if (start == 2) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 10) + ":" + (90.0f + y);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 10) + ":" + (25.0f + y);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 10) + ":" + (y - 40.0f);

                MonsterSpawner.positionBuffer[3] = (x + 80) + ":" + (90.0f + y);
                MonsterSpawner.positionBuffer[4] = (x + 80) + ":" + (25.0f + y);
                MonsterSpawner.positionBuffer[5] = (x + 80) + ":" + (y - 40.0f);
            } else if (start == 3) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 60) + ":"
                        + (AssetLoader.designHeight - 280);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 60) + ":"
                        + (AssetLoader.designHeight - 335);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 60) + ":"
                        + (AssetLoader.designHeight - 390);

                MonsterSpawner.positionBuffer[3] = MathUtil.randomInt(x, x + 60) + ":"
                        + 210;
                MonsterSpawner.positionBuffer[4] = MathUtil.randomInt(x, x + 60) + ":"
                        + 155;
                MonsterSpawner.positionBuffer[5] = MathUtil.randomInt(x, x + 60) + ":"
                        + 100;
            } else if (start == 4) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (10.0f + y);
                MonsterSpawner.positionBuffer[1] = x + ":" + (y - 80.0f);
                MonsterSpawner.positionBuffer[2] = (x + 65) + ":" + (10.0f + y);
                MonsterSpawner.positionBuffer[3] = (x + 65) + ":" + (y - 80.0f);
                MonsterSpawner.positionBuffer[4] = (x + 130) + ":" + (10.0f + y);
                MonsterSpawner.positionBuffer[5] = (x + 130) + ":" + (y - 80.0f);
            } else if (start == 5) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (AssetLoader.designHeight / 2 + 85);
                MonsterSpawner.positionBuffer[1] = (x + 60) + ":"
                        + (AssetLoader.designHeight / 2 + 15);
                MonsterSpawner.positionBuffer[2] = x + ":"
                        + (AssetLoader.designHeight / 2 - 55);
                MonsterSpawner.positionBuffer[3] = (x + 60) + ":"
                        + (AssetLoader.designHeight / 2 - 115);
                MonsterSpawner.positionBuffer[4] = x + ":"
                        + (AssetLoader.designHeight / 2 - 185);
                MonsterSpawner.positionBuffer[5] = (x + 60) + ":"
                        + (AssetLoader.designHeight / 2 - 255);
            }

        } else if (count == 7) {

            // Count 7 formations: a random scatter; a chevron whose middle point is at the edge
            // and whose outer points are 150 further right; the mirror chevron with the middle
            // point 150 right; or a column stepping down 60 pixels from designHeight - 270 to
            // designHeight - 630 with random x offsets, which in the last layout widen toward the
            // middle point and narrow again.
            float y = midY;
            int start = MathUtil.randomInt(0, 4);

            if (start == 0) {
                for (int i = 0; i < count; ++i) {
                    MonsterSpawner.positionBuffer[i] = MathUtil.randomInt(x, x + 100) + ":"
                            + MathUtil.randomInt(80, bottom);
                }
            } else if (start == 1) {
                MonsterSpawner.positionBuffer[0] = (x + 150) + ":" + (y + 180.0f);
                MonsterSpawner.positionBuffer[1] = (x + 100) + ":" + (y + 120.0f);
                MonsterSpawner.positionBuffer[2] = (x + 50) + ":" + (y + 60.0f);

                MonsterSpawner.positionBuffer[3] = x + ":" + y;
                MonsterSpawner.positionBuffer[4] = (x + 50) + ":" + (y - 60.0f);
                MonsterSpawner.positionBuffer[5] = (x + 100) + ":" + (y - 120.0f);
                MonsterSpawner.positionBuffer[6] = (x + 150) + ":" + (y - 180.0f);
            } else if (start == 2) {
                MonsterSpawner.positionBuffer[0] = x + ":" + (y + 180.0f);
                MonsterSpawner.positionBuffer[1] = (x + 50) + ":" + (y + 120.0f);
                MonsterSpawner.positionBuffer[2] = (x + 100) + ":" + (y + 60.0f);
                MonsterSpawner.positionBuffer[3] = (x + 150) + ":" + y;
                MonsterSpawner.positionBuffer[4] = (x + 100) + ":" + (y - 60.0f);
                MonsterSpawner.positionBuffer[5] = (x + 50) + ":" + (y - 120.0f);
                MonsterSpawner.positionBuffer[6] = x + ":" + (y - 180.0f);
            } else if (start == 3) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 50) + ":"
                        + (+AssetLoader.designHeight - 270);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 70) + ":"
                        + (+AssetLoader.designHeight - 330);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight - 390);
                MonsterSpawner.positionBuffer[3] = MathUtil.randomInt(x, x + 60) + ":"
                        + (+AssetLoader.designHeight - 450);
                MonsterSpawner.positionBuffer[4] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight - 510);
                MonsterSpawner.positionBuffer[5] = MathUtil.randomInt(x, x + 60) + ":"
                        + (+AssetLoader.designHeight - 570);
                MonsterSpawner.positionBuffer[6] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight - 630);
            } else if (start == 4) {
                MonsterSpawner.positionBuffer[0] = MathUtil.randomInt(x, x + 10) + ":"
                        + (+AssetLoader.designHeight - 270);
                MonsterSpawner.positionBuffer[1] = MathUtil.randomInt(x, x + 30) + ":"
                        + (+AssetLoader.designHeight - 330);
                MonsterSpawner.positionBuffer[2] = MathUtil.randomInt(x, x + 50) + ":"
                        + (+AssetLoader.designHeight - 390);
                MonsterSpawner.positionBuffer[3] = MathUtil.randomInt(x, x + 80) + ":"
                        + (+AssetLoader.designHeight - 450);
                MonsterSpawner.positionBuffer[4] = MathUtil.randomInt(x, x + 50) + ":"
                        + (+AssetLoader.designHeight - 510);
                MonsterSpawner.positionBuffer[5] = MathUtil.randomInt(x, x + 30) + ":"
                        + (+AssetLoader.designHeight - 570);
                MonsterSpawner.positionBuffer[6] = MathUtil.randomInt(x, x + 10) + ":"
                        + (+AssetLoader.designHeight - 630);
            }

        } else if (count == 8) {

            // the roll is made but not used for this count
            MathUtil.randomInt(0, 4);

            // Count 8 uses two 2 by 2 blocks with columns at x and x + 80 and rows 70 apart, and
            // the centres of the two blocks lie 220 pixels apart vertically.
            MonsterSpawner.positionBuffer[0] = x + ":" + (AssetLoader.designHeight / 2 + 45);
            MonsterSpawner.positionBuffer[1] = x + ":" + (AssetLoader.designHeight / 2 - 25);

            MonsterSpawner.positionBuffer[2] = (x + 80) + ":" + (AssetLoader.designHeight / 2 + 45);
            MonsterSpawner.positionBuffer[3] = (x + 80) + ":" + (AssetLoader.designHeight / 2 - 25);

            MonsterSpawner.positionBuffer[4] = x + ":" + (AssetLoader.designHeight / 2 - 175);

            MonsterSpawner.positionBuffer[5] = x + ":" + (AssetLoader.designHeight / 2 - 245);
            MonsterSpawner.positionBuffer[6] = (x + 80) + ":" + (AssetLoader.designHeight / 2 - 175);
            MonsterSpawner.positionBuffer[7] = (x + 80) + ":" + (AssetLoader.designHeight / 2 - 245);

        } else if (count != 9 && count != 10) {

            // Scatter for any count not handled above, except 9 and 10, which leave the buffer as
            // it was. Each point gets a random x within 80 pixels and a random y from 80 to
            // bottom. The buffer holds 15 entries, so this loop needs a count of at most 15.
            for (int i = 0; i < count; ++i) {
                MonsterSpawner.positionBuffer[i] = MathUtil.randomInt(x, x + 80) + ":" + MathUtil.randomInt(80, bottom);
            }

        }

        return positionBuffer;
    }

    public int getWave() {
        return this.wave;
    }

    // set up the wave: pick monster types and counts from level table,
    // build spawn queue, and configure spawn timing
    public void setupWave(int levelToWave) {
        // Resets the per-wave flags first, then builds a table key from the mode and wave number.
        // If no table exists under that key, the method ends after these resets and the random
        // slot roll, leaving monsterQueue and groupList unchanged.
        this.wave = levelToWave;
        this.dwarfPending = false;
        this.bossIndex = 0;
        this.bossWave = false;
        this.bossSpawned = false;

        String waveKey = "";
        boolean useLevelSize = false;

        // Modes 'R', 'I', 'B' and 'E' key the table by the wave number itself. 'O' always uses "0"
        // and 'P' always "skull", so in those two modes the wave only changes strength and stat
        // overrides.
        if (mode == 'R') {
            waveKey = Integer.toString(levelToWave);

        } else if (mode == 'O') {
            waveKey = "0";

        } else if (mode == 'I') {
            waveKey = Integer.toString(levelToWave);

        } else if (mode == 'B') {
            waveKey = Integer.toString(levelToWave);

        } else if (mode == 'P') {
            waveKey = "skull";

        } else if (mode == 'E') {
            waveKey = Integer.toString(levelToWave);

        } else {
            // waves beyond 270 use the boss-named tables
            if (levelToWave > 270) {
                // Waves above 270 in the default modes use one of the named tables. A boss wave (a
                // multiple of 10) is keyed as the wave ten lower, and the last digit becomes 0, so
                // 305 and 310 both give 300; then 300 - 270 = 30, 30 / 10 = 3, and monsterNames[3]
                // is "golem1". Wave 281 gives 280, then 10, index 1, "goblin2". Monster counts
                // come from the level size instead of the cnt field.
                if (levelToWave % 10 == 0) {
                    bossWave = true;
                }
                int bossKey = bossWave ? levelToWave - 10 : levelToWave;
                String keyStr = Integer.toString(bossKey);
                if (this.wave <= 10) {
                    keyStr = "1";
                } else {
                    keyStr = keyStr.substring(0, keyStr.length() - 1) + "0";
                }
                keyStr = Integer.toString(Integer.parseInt(keyStr) - 270);
                // pick a table by cycling through the boss list every 10 levels
                waveKey = monsterNames[(Integer.parseInt(keyStr) / 10) % 24];
                useLevelSize = true;
                monsterStrength = this.wave;

            } else {
                // Waves up to 270 use range keys. A multiple of 10 is a boss wave keyed by its own
                // ten, so 50 gives "41-50". Other waves take their leading digits: 47 gives
                // "41-50", 147 gives "141-150", and any wave up to 10 gives "1-10".
                if (levelToWave % 10 == 0) {
                    waveKey = (this.wave - 9) + "-" + this.wave;
                    bossWave = true;
                } else {
                    String keyStr = Integer.toString(levelToWave);
                    if (this.wave <= 30) {
                        // Each non-boss wave up to 30 adds 10 to powerBonus, so repeated setups
                        // keep raising the roll that follows.
                        powerBonus += 10;
                    }
                    if (this.wave <= 10) {
                        waveKey = "1-10";
                    } else if (this.wave < 100) {
                        keyStr = keyStr.substring(0, 1);
                        waveKey = keyStr + "1-" + (Integer.parseInt(keyStr) + 1) + "0";
                    } else if (this.wave <= 1000) {
                        keyStr = keyStr.substring(0, 2);
                        waveKey = keyStr + "1-" + (Integer.parseInt(keyStr) + 1) + "0";
                    }
                }
                monsterStrength = this.wave;
            }
        }

        // roll for random touch skill slots this wave
        if (UiHelper.rollChance(powerBonus / 10)) {
            // The roll gets powerBonus / 10, so 20 becomes 2.0. On success one or two slots are
            // planned, and their queue offsets are picked after the queue is built.
            randomSlotsEnabled = true;
            randomSlotCount = MathUtil.randomInt(1, 2);
        }

        // Without a table for this key, nothing is queued and the hud is not updated.
        DataNode waveTable = levelTable.get(waveKey);
        if (waveTable != null) {
            float levelSizeOverrideValue = 0;

            // Sets the strength per mode. 'I', 'R' and 'E' read monsterStrengthen from the wave
            // table. 'B' reads it only while the strength is 0 or less, so a value from
            // setMonsterStrength or one kept from an earlier wave wins. 'O' uses strengthForWave
            // with a level size of 40, and 'P' reads from the reward sub-table by wave number. The
            // default modes with useLevelSize ask UiHelper.getLevelSize.
            if (mode == 'I') {
                infiniteBar.loadWave(waveTable);
                monsterStrength = waveTable.getInt("monsterStrengthen");

            } else if (mode == 'R') {
                monsterStrength = waveTable.getInt("monsterStrengthen");

            } else if (mode == 'B') {
                if (monsterStrength <= 0) {
                    monsterStrength = waveTable.getInt("monsterStrengthen");
                }

            } else if (mode == 'O') {
                monsterStrength = strengthForWave(wave);
                levelSizeOverrideValue = levelSizeForWave(wave);
                timeBonus = waveTable.getInt("limitTime") + timeBonus;
                useLevelSize = true;

            } else if (mode == 'P') {
                monsterStrength = levelTable.get("reward").get(Integer.toString(wave))
                        .getInt("monsterStrengthen");

            } else if (mode == 'E') {
                monsterStrength = waveTable.getInt("monsterStrengthen");

            } else if (useLevelSize) {
                levelSizeOverrideValue = UiHelper.getLevelSize(levelToWave);
            }

            // read monsters array and queue up enough copies of each monster type
            String hpKey = "";
            // Each monsters entry is queued a number of times. With useLevelSize the count is per
            // percent of the level size, rounded, so per 25 with size 40 gives 10 copies, and per
            // 0 or less gives exactly 1; otherwise the cnt field is used as it is. Mode 'P' also
            // stores that wave's hp and power strings under the name plus "hp" or "power", read
            // from index wave - 1.
            DataNode monstersArr = waveTable.get("monsters");

            for (DataNode.ChildIterator node = monstersArr.iterator(); node.hasNext();) {
                DataNode monEntry = node.next();
                int spawnCount = 0;

                if (useLevelSize) {
                    float percentHp = monEntry.getFloat("per");
                    if (percentHp <= 0) {
                        spawnCount = 1;
                    } else {
                        spawnCount = MathUtil.round(percentHp * levelSizeOverrideValue / 100);
                    }

                } else {
                    spawnCount = monEntry.getInt("cnt");
                }

                for (int i = 0; i < spawnCount; ++i) {
                    String monName = monEntry.getString("name");
                    DataNode monData = unitTable.get(monName);

                    if (mode == 'P') {
                        hpKey = monName + "hp";
                        statOverrides.put(hpKey, monEntry.get("hp").getStringAt(wave - 1));
                        hpKey = monName + "power";
                        statOverrides.put(hpKey, monEntry.get("power").getStringAt(wave - 1));
                    }

                    monsterQueue.add(monData);
                }

            } // end monsters loop

            // Starts counting groups for this wave. Earlier group sizes are dropped, but queued
            // monsters are not.
            spawnedCount = 0;
            if (groupList.size > 0) {
                groupList.clear();
            }

            String[] parts = null;
            boolean isProgressive = false;

            // group entry can be a range like "2-5" or a fixed list like "3,4,3"
            if (waveTable.getString("group").indexOf("-") > -1) {
                // A range such as "2-5" is split by splitGroups over the current queue length,
                // before the boss is added; with 11 monsters a result could be "4,5,2". A plain
                // list such as "3,4,3" is used as given, even if its sum differs from the queue
                // length. isProgressive records the range form, which later lets bossGroup count
                // from the back.
                parts = waveTable.getString("group").split("-");
                int minGroup = Integer.parseInt(parts[0]);
                int maxGroup = Integer.parseInt(parts[1]);
                parts = splitGroups(monsterQueue.size, minGroup, maxGroup).split(",");
                isProgressive = true;

            } else {
                parts = waveTable.getString("group").split(",");
            }

            for (int i = 0; i < parts.length; ++i) {
                groupList.add(Integer.parseInt(parts[i]));
            }

            // Shuffling happens before the boss is inserted, so it does not move the boss position
            // chosen below.
            if (mode == 'D') {
                monsterQueue.shuffle();
                groupList.shuffle();

            } else if (mode == 'O') {
                // mode O always shuffles both monster and group order
                monsterQueue.shuffle();
                groupList.shuffle();

            } else {
                if (waveTable.getBoolean("monsterShuffle")) {
                    monsterQueue.shuffle();
                }

                if (waveTable.getBoolean("groupShuffle")) {
                    groupList.shuffle();
                }
            }

            // boss monsters
            if (bossWave || mode != 'D') {

                // In mode 'D', bosses are read only on waves ending in 0, while other modes read
                // bossMonsters on every wave. Modes other than 'I', 'O' and 'P' mark the wave as a
                // boss wave when the list exists, which arms the warning in tick.
                DataNode bossList = waveTable.get("bossMonsters");

                if (bossList != null) {
                    if (mode != 'I' && mode != 'O' && mode != 'P') {
                        bossWave = true;
                    }

                    for (DataNode.ChildIterator bossNode = bossList.iterator(); bossNode.hasNext();) {
                        DataNode bossEntry = bossNode.next();

                        String bossName = bossEntry.getString("name");
                        DataNode bossUnitData = unitTable.get(bossName);

                        // Boss stat overrides are stored as strings under the boss name plus "hp"
                        // and "power". Mode 'P' picks this wave's value from an array, and the
                        // other modes take a single value. tick applies the overrides in mode 'P'
                        // to every type, and in modes other than 'O', 'P' and 'K' to bosses while
                        // monsterStrength is below 400.
                        if (bossEntry.has("hp")) {
                            if (mode == 'P') {
                                statOverrides.put(bossName + "hp", bossEntry.get("hp").getStringAt(wave - 1));
                            } else {
                                statOverrides.put(bossName + "hp", bossEntry.getString("hp"));
                            }
                        }

                        if (bossEntry.has("power")) {
                            if (mode == 'P') {
                                statOverrides.put(bossName + "power", bossEntry.get("power").getStringAt(wave - 1));
                            } else {
                                statOverrides.put(bossName + "power", bossEntry.getString("power"));
                            }
                        }

                        if (mode == 'O') {
                            // the result is not used
                            bossEntry.has("gold");
                        }

                        boolean fromBack = false;
                        int bossPos = 0;

                        // boss can be placed from front or back of group list
                        if (mode == 'I' || mode == 'P') {
                            // Modes 'I' and 'P' count bossGroup from the front and lastGroup from
                            // the back; with neither field, the boss goes last. Other modes read
                            // bossGroup and treat it as counted from the back, which has an effect
                            // only when the groups came from a range.
                            if (bossEntry.has("bossGroup")) {
                                bossPos = bossEntry.getInt("bossGroup");
                                fromBack = false;
                            } else if (bossEntry.has("lastGroup")) {
                                bossPos = bossEntry.getInt("lastGroup");
                                fromBack = true;
                            } else {
                                bossPos = 0;
                                fromBack = true;
                            }
                        } else {
                            bossPos = bossEntry.getInt("bossGroup");
                            fromBack = true;
                        }

                        // Position 0 appends a new one-monster group and puts the boss at the end
                        // of the queue, so bossIndex is the index of that final group.
                        if (bossPos == 0) {
                            groupList.add(1);
                            monsterQueue.add(bossUnitData);
                            bossIndex = groupList.size - 1;

                        } else {
                            // Counting from the back turns position p into groupList.size - p, so
                            // with groups [3,4,3] and lastGroup 1 the position is 2.
                            if (isProgressive && fromBack) {
                                bossPos = groupList.size - bossPos;
                            } else if (mode == 'P' && fromBack) {
                                bossPos = groupList.size - bossPos;
                            }
                            // find where to insert the boss in monsterQueue by its group number
                            int qIdx = 0;
                            // Adds up the sizes of the groups before the target position to find
                            // the queue index, then inserts a new group of 1 there. With [3,4,3]
                            // and position 2, qIdx becomes 7 and the groups become [3,4,1,3]. The
                            // boss is inserted at queue index 7 as the only member of the third
                            // group, and bossIndex is 1. If the position is past the last group,
                            // no group is inserted and bossIndex keeps its earlier value.
                            for (int i = 0; i < groupList.size; ++i) {
                                if (i != bossPos) {
                                    qIdx = qIdx + groupList.get(i);
                                } else {
                                    groupList.insert(i, 1);
                                    bossIndex = i - 1;
                                    break;
                                }
                            }
                            monsterQueue.insert(qIdx, bossUnitData);
                        }
                    }
                }
            }

            // build per-group spawn delays (a bigger previous group gives a longer gap)
            if (mode == 'P') {
                // Mode 'P' waits 1 second before the first group. After that it waits 3.3 to 4.3
                // seconds if the group just before had 7 or more monsters, and 2.8 to 3.8 seconds
                // otherwise.
                waveDelays = new String[groupList.size];
                int prevGroupSize = 0;
                for (int i = 0; i < groupList.size; ++i) {
                    if (i == 0) {
                        waveDelays[i] = "1";
                    } else if (prevGroupSize >= 7) {
                        waveDelays[i] = Float.toString(MathUtil.randomFloat(3.3f, 4.3f));
                    } else {
                        waveDelays[i] = Float.toString(MathUtil.randomFloat(2.8f, 3.8f));
                    }
                    prevGroupSize = groupList.get(i);
                }

            } else {
                // same delay logic but mode O uses its own range
                waveDelays = new String[groupList.size];
                // Other modes also wait 1 second first. Mode 'O' then waits 3 to 4 seconds
                // whatever the size; the rest wait 2 to 3 seconds after a group of 7 or more, and
                // 1.5 to 2.5 seconds otherwise.
                int prevGroupSize = 0;
                for (int i = 0; i < groupList.size; ++i) {
                    if (i == 0) {
                        waveDelays[i] = "1";
                    } else if (mode == 'O') {
                        waveDelays[i] = Float.toString(MathUtil.randomFloat(3f, 4f));
                    } else if (prevGroupSize >= 7) {
                        waveDelays[i] = Float.toString(MathUtil.randomFloat(2f, 3f));
                    } else {
                        waveDelays[i] = Float.toString(MathUtil.randomFloat(1.5f, 2.5f));
                    }
                    prevGroupSize = groupList.get(i);
                }
            }

            // Planned slot offsets are drawn from 1 up to six less than the queue length, counted
            // over this wave's release order, and both picks may land on the same offset.
            randomSlotFilled = 0;
            slotOffset = 0;
            if (randomSlotsEnabled) {
                for (int i = 0; i < randomSlotCount; ++i) {
                    int pos = MathUtil.randomInt(1, monsterQueue.size - 6);
                    slotPositions[i] = pos;
                }
            }

            if (mode == 'D') {

                // The dwarf roll passes hpBonusRate / 10. On success the dwarf appears when
                // spawnedCount reaches half the group count, so with 7 groups it joins right after
                // the third group is released.
                if (UiHelper.rollChance(hpBonusRate / 10)) {
                    dwarfPending = true;
                    dwarfWave = this.groupList.size / 2;
                }
                // Mode 'D' resets both audio controllers on every wave setup, whereas the other
                // resetting modes do it once in the constructor.
                if (UiHelper.audioController != null) {
                    UiHelper.audioController.reset();
                }
                if (UiHelper.musicController != null) {
                    UiHelper.musicController.reset();
                }

            } else if (mode == 'O') {
                if (UiHelper.audioController != null) {
                    UiHelper.audioController.setBarRate(barRate);
                }
                if (UiHelper.musicController != null) {
                    UiHelper.musicController.setBarRate(barRate);
                }
            }

            if (mode != 'B') {
                // The reported total includes any inserted boss and any monsters left over from
                // before.
                hud.setWave(this.wave, monsterQueue.size, mode);
            }
        }
    }

    // empty the spawn queue from the end
    public void removeAllQueued() {
        // Removing from the last index down keeps the remaining indices valid. Actors that were
        // already spawned are not touched.
        if (monsterQueue != null) {
            for (int i = monsterQueue.size; --i >= 0;) {
                monsterQueue.removeIndex(i);
            }
        }
    }

    // returns true if there are still monsters left to spawn
    public boolean hasPendingMonsters() {
        // Looks only at monsterQueue, so neither the support monsters in bossMonsterQueue nor
        // actors already on the field are counted.
        if (monsterQueue != null && monsterQueue.size > 0) {
            return true;
        } else {
            return false;
        }
    }

    // calculate monster gold reward from level
    public int calcGold(int level, int baseGold) {
        // Adds a level-based amount to baseGold: level times a rate that falls as the level rises,
        // divided by 100 with integer division. From 1001 to 3000 the level is first mapped down,
        // by hundreds, to a value between 1000 and 1220. For example, level 300 with base 5 gives
        // 95, and level 1250 maps to 1045 for base + 73 + 209. Level 3000 gives base + 130 + 170
        // and level 3001 gives base + 300, so the bands join.
        int multiplierA = 0;

        if (level <= 500) {
            multiplierA = 30;
        } else if (level <= 1000) {
            baseGold = baseGold + 24;
            multiplierA = 25;
        } else if (level <= 1500) {
            if (level <= 1100) {
                level = 1000;
            } else if (level <= 1200) {
                level = 1015;
            } else if (level <= 1300) {
                level = 1030;
            } else if (level <= 1400) {
                level = 1045;
            } else {
                level = 1060;
            }
            baseGold = baseGold + 73;
            multiplierA = 20;
        } else if (level <= 2000) {
            if (level <= 1600) {
                level = 1100;
            } else if (level <= 1700) {
                level = 1110;
            } else if (level <= 1800) {
                level = 1120;
            } else if (level <= 1900) {
                level = 1130;
            } else {
                level = 1140;
            }
            baseGold = baseGold + 87;
            multiplierA = 18;
        } else if (level <= 2500) {
            if (level <= 2100) {
                level = 1150;
            } else if (level <= 2200) {
                level = 1160;
            } else if (level <= 2300) {
                level = 1170;
            } else if (level <= 2400) {
                level = 1180;
            } else {
                level = 1190;
            }
            baseGold = baseGold + 108;
            multiplierA = 16;
        } else if (level <= 3000) {
            if (level <= 2600) {
                level = 1200;
            } else if (level <= 2700) {
                level = 1205;
            } else if (level <= 2800) {
                level = 1210;
            } else if (level <= 2900) {
                level = 1215;
            } else {
                level = 1220;
            }
            baseGold = baseGold + 130;
            multiplierA = 14;
        } else if (level <= 10000) {
            multiplierA = 10;
        } else if (level <= 20000) {
            baseGold = baseGold + 200;
            multiplierA = 8;
        } else if (level <= 30000) {
            baseGold = baseGold + 600;
            multiplierA = 6;
        } else if (level <= 40000) {
            baseGold = baseGold + 1200;
            multiplierA = 4;
        } else if (level <= 50000) {
            baseGold = baseGold + 2000;
            multiplierA = 2;
        } else {
            baseGold = baseGold + 2500;
            multiplierA = 1;
        }

        return baseGold + (level * multiplierA / 100);
    }

    // calculate monster HP based on type and level. boss monsters have a different formula
    public long calcHp(String name, char type, int level, long baseHp) {

        // Returns baseHp plus level plus level times a percentage, where the percentage depends on
        // boss type and level band. All of it uses long arithmetic because extraHealth is a long.
        // Siege units, type 'T', then get a further multiplier on that result.
        long extraHealth = 0;

        // boss hp formula - tiered by level
        if (type == 'B') {

            // Bosses up to level 300 use a flat percentage, so level 50 gives baseHp + 50 + 50 *
            // 8800 / 100 = baseHp + 4450. Above 300 the percentage is (level - 300) / 10 times the
            // band rate, plus 10000. Level 1000 gives 70 * 750 + 10000 = 62500, so the hp is
            // baseHp + 1000 + 625000.
            extraHealth = 0;
            if (level <= 300) {
                if (level <= 30) {
                    extraHealth = 8650;
                } else if (level <= 50) {
                    extraHealth = 8800;
                } else if (level <= 70) {
                    extraHealth = 8950;
                } else if (level <= 80) {
                    extraHealth = 8900;
                } else if (level <= 100) {
                    extraHealth = 9100;
                } else if (level <= 130) {
                    extraHealth = 9200;
                } else if (level <= 160) {
                    extraHealth = 9300;
                } else if (level <= 200) {
                    extraHealth = 9400;
                } else if (level <= 270) {
                    extraHealth = 9500;
                } else if (level <= 300) {
                    extraHealth = 9600;
                } else {
                    extraHealth = 9000;
                }
            } else {
                if (level <= 500) {
                    extraHealth = (level - 300) / 10 * 650;
                } else if (level <= 700) {
                    extraHealth = (level - 300) / 10 * 700;
                } else if (level <= 1000) {
                    extraHealth = (level - 300) / 10 * 750;
                } else if (level <= 1500) {
                    extraHealth = (level - 300) / 10 * 800;
                } else if (level <= 2000) {
                    extraHealth = (level - 300) / 10 * 850;
                } else if (level <= 2500) {
                    extraHealth = (level - 300) / 10 * 900;
                } else if (level <= 3000) {
                    extraHealth = (level - 300) / 10 * 950;
                } else if (level <= 3500) {
                    extraHealth = (level - 300) / 10 * 1000;
                } else if (level <= 4000) {
                    extraHealth = (level - 300) / 10 * 1100;
                } else if (level <= 4500) {
                    extraHealth = (level - 300) / 10 * 1200;
                } else if (level <= 5000) {
                    extraHealth = (level - 300) / 10 * 1300;
                } else if (level <= 6000) {
                    extraHealth = (level - 300) / 10 * 1400;
                } else if (level <= 7000) {
                    extraHealth = (level - 300) / 10 * 1500;
                } else if (level <= 8000) {
                    extraHealth = (level - 300) / 10 * 1600;
                } else if (level <= 9000) {
                    extraHealth = (level - 300) / 10 * 1700;
                } else if (level <= 10000) {
                    extraHealth = (level - 300) / 10 * 1800;
                } else if (level <= 12000) {
                    extraHealth = (level - 300) / 10 * 1900;
                } else if (level <= 14000) {
                    extraHealth = (level - 300) / 10 * 2000;
                } else if (level <= 16000) {
                    extraHealth = (level - 300) / 10 * 2100;
                } else if (level <= 18000) {
                    extraHealth = (level - 300) / 10 * 2200;
                } else if (level <= 20000) {
                    extraHealth = (level - 300) / 10 * 2300;
                } else if (level <= 22000) {
                    extraHealth = (level - 300) / 10 * 2400;
                } else if (level <= 24000) {
                    extraHealth = (level - 300) / 10 * 2500;
                } else if (level <= 26000) {
                    extraHealth = (level - 300) / 10 * 2630;
                } else if (level <= 28000) {
                    extraHealth = (level - 300) / 10 * 2760;
                } else if (level <= 30000) {
                    extraHealth = (level - 300) / 10 * 2900;
                } else if (level <= 32000) {
                    extraHealth = (level - 300) / 10 * 3020;
                } else if (level <= 34000) {
                    extraHealth = (level - 300) / 10 * 3140;
                } else if (level <= 36000) {
                    extraHealth = (level - 300) / 10 * 3260;
                } else if (level <= 38000) {
                    extraHealth = (level - 300) / 10 * 3380;
                } else if (level <= 40000) {
                    extraHealth = (level - 300) / 10 * 3500;
                } else if (level <= 42000) {
                    extraHealth = (level - 300) / 10 * 3620;
                } else if (level <= 44000) {
                    extraHealth = (level - 300) / 10 * 3740;
                } else if (level <= 46000) {
                    extraHealth = (level - 300) / 10 * 3860;
                } else if (level <= 48000) {
                    extraHealth = (level - 300) / 10 * 3980;
                } else if (level <= 50000) {
                    extraHealth = (level - 300) / 10 * 4100;
                } else if (level <= 52000) {
                    extraHealth = (level - 300) / 10 * 4350;
                } else if (level <= 54000) {
                    extraHealth = (level - 300) / 10 * 4500;
                } else if (level <= 56000) {
                    extraHealth = (level - 300) / 10 * 4650;
                } else if (level <= 58000) {
                    extraHealth = (level - 300) / 10 * 4800;
                } else if (level <= 60000) {
                    extraHealth = (level - 300) / 10 * 4900;
                } else if (level <= 62000) {
                    extraHealth = (level - 300) / 10 * 5000;
                } else if (level <= 64000) {
                    extraHealth = (level - 300) / 10 * 5100;
                } else if (level <= 66000) {
                    extraHealth = (level - 300) / 10 * 5200;
                } else if (level <= 68000) {
                    extraHealth = (level - 300) / 10 * 5300;
                } else if (level <= 70000) {
                    extraHealth = (level - 300) / 10 * 5400;
                } else if (level <= 72000) {
                    extraHealth = (level - 300) / 10 * 5500;
                } else if (level <= 74000) {
                    extraHealth = (level - 300) / 10 * 5600;
                } else if (level <= 76000) {
                    extraHealth = (level - 300) / 10 * 5750;
                } else if (level <= 78000) {
                    extraHealth = (level - 300) / 10 * 5900;
                } else if (level <= 80000) {
                    extraHealth = (level - 300) / 10 * 6050;
                } else if (level <= 82000) {
                    extraHealth = (level - 300) / 10 * 6200;
                } else if (level <= 84000) {
                    extraHealth = (level - 300) / 10 * 6350;
                } else if (level <= 86000) {
                    extraHealth = (level - 300) / 10 * 6500;
                } else if (level <= 88000) {
                    extraHealth = (level - 300) / 10 * 6650;
                } else if (level <= 90000) {
                    extraHealth = (level - 300) / 10 * 6800;
                } else if (level <= 92000) {
                    extraHealth = (level - 300) / 10 * 6950;
                } else if (level <= 94000) {
                    extraHealth = (level - 300) / 10 * 7100;
                } else if (level <= 96000) {
                    extraHealth = (level - 300) / 10 * 7250;
                } else if (level <= 98000) {
                    extraHealth = (level - 300) / 10 * 7400;
                } else if (level <= 100000) {
                    extraHealth = (level - 300) / 10 * 7550;
                } else if (level <= 102000) {
                    extraHealth = (level - 300) / 10 * 7700;
                } else if (level <= 104000) {
                    extraHealth = (level - 300) / 10 * 7850;
                } else if (level <= 106000) {
                    extraHealth = (level - 300) / 10 * 8000;
                } else if (level <= 108000) {
                    extraHealth = (level - 300) / 10 * 8150;
                } else if (level <= 110000) {
                    extraHealth = (level - 300) / 10 * 8300;
                } else if (level <= 112000) {
                    extraHealth = (level - 300) / 10 * 8450;
                } else if (level <= 114000) {
                    extraHealth = (level - 300) / 10 * 8600;
                } else if (level <= 116000) {
                    extraHealth = (level - 300) / 10 * 8750;
                } else if (level <= 118000) {
                    extraHealth = (level - 300) / 10 * 8900;
                } else if (level <= 120000) {
                    extraHealth = (level - 300) / 10 * 9050;
                } else if (level <= 122000) {
                    extraHealth = (level - 300) / 10 * 9200;
                } else if (level <= 124000) {
                    extraHealth = (level - 300) / 10 * 9350;
                } else if (level <= 126000) {
                    extraHealth = (level - 300) / 10 * 9500;
                } else if (level <= 128000) {
                    extraHealth = (level - 300) / 10 * 9650;
                } else if (level <= 130000) {
                    extraHealth = (level - 300) / 10 * 9800;
                } else if (level <= 135000) {
                    extraHealth = (level - 300) / 10 * 9900;
                } else if (level <= 140000) {
                    extraHealth = (level - 300) / 10 * 10000;
                } else if (level <= 145000) {
                    extraHealth = (level - 300) / 10 * 10100;
                } else if (level <= 150000) {
                    extraHealth = (level - 300) / 10 * 10200;
                } else if (level <= 160000) {
                    extraHealth = (level - 300) / 10 * 10300;
                } else {
                    extraHealth = (level - 300) / 10 * 10500;
                }
                extraHealth = extraHealth + 10000;
            }
            // Both branches end in this same form, so extraHealth acts as a percent of the level
            // added on top of baseHp and the level.
            baseHp = baseHp + (level + level * extraHealth / 100);

        } else {
            // regular monster hp formula - tiered by level
            extraHealth = 0;

            // Regular monsters up to level 300 use a flat percentage by band. Levels 1 to 4 also
            // replace baseHp with 45, 55, 70 or 90, whatever was passed in, so level 3 gives 70 +
            // 3 + 3 * 240 / 100 = 80. Level 20 with baseHp 100 gives 100 + 20 + 76 = 196.
            if (level <= 300) {
                extraHealth = 540;
                if (level <= 10) {
                    extraHealth = 240;
                    if (level == 1) {
                        extraHealth = 240;
                        baseHp = 45;
                    } else if (level <= 2) {
                        extraHealth = 240;
                        baseHp = 55;
                    } else if (level <= 3) {
                        extraHealth = 240;
                        baseHp = 70;
                    } else if (level <= 4) {
                        extraHealth = 240;
                        baseHp = 90;
                    } else if (level <= 5) {
                        extraHealth = 210;
                    } else if (level <= 7) {
                        extraHealth = 240;
                    } else {
                        extraHealth = 315;
                    }
                } else if (level <= 13) {
                    extraHealth = 335;
                } else if (level <= 15) {
                    extraHealth = 355;
                } else if (level <= 17) {
                    extraHealth = 370;
                } else if (level <= 20) {
                    extraHealth = 380;
                } else if (level <= 25) {
                    extraHealth = 395;
                } else if (level <= 30) {
                    extraHealth = 415;
                } else if (level <= 35) {
                    extraHealth = 430;
                } else if (level <= 40) {
                    extraHealth = 350;
                } else if (level <= 45) {
                    extraHealth = 465;
                } else if (level <= 50) {
                    extraHealth = 480;
                } else if (level <= 55) {
                    extraHealth = 490;
                } else if (level <= 60) {
                    extraHealth = 505;
                } else if (level <= 70) {
                    extraHealth = 520;
                } else if (level <= 80) {
                    extraHealth = 535;
                } else if (level <= 90) {
                    extraHealth = 550;
                } else if (level <= 100) {
                    extraHealth = 550;
                } else if (level <= 110) {
                    extraHealth = 550;
                } else if (level <= 120) {
                    extraHealth = 550;
                } else if (level <= 140) {
                    extraHealth = 550;
                } else if (level <= 150) {
                    extraHealth = 545;
                } else if (level <= 170) {
                    extraHealth = 540;
                } else if (level <= 180) {
                    extraHealth = 540;
                } else if (level <= 190) {
                    extraHealth = 540;
                } else if (level <= 200) {
                    extraHealth = 535;
                } else if (level <= 220) {
                    extraHealth = 530;
                } else if (level <= 240) {
                    extraHealth = 525;
                } else if (level <= 270) {
                    extraHealth = 520;
                } else if (level <= 280) {
                    extraHealth = 510;
                } else if (level <= 290) {
                    extraHealth = 490;
                } else if (level <= 300) {
                    extraHealth = 480;
                }
            } else {
                // above 300 the bonus is a percentage of half the level
                if (level <= 330) {
                    extraHealth = 45L * (level / 2) / 100;
                } else if (level <= 360) {
                    extraHealth = 50L * (level / 2) / 100;
                } else if (level <= 390) {
                    extraHealth = 55L * (level / 2) / 100;
                } else if (level <= 450) {
                    extraHealth = 65L * (level / 2) / 100;
                } else if (level <= 500) {
                    extraHealth = 75L * (level / 2) / 100;
                } else if (level <= 600) {
                    extraHealth = 85L * (level / 2) / 100;
                } else if (level <= 750) {
                    extraHealth = 90L * (level / 2) / 100;
                } else if (level <= 900) {
                    extraHealth = 95L * (level / 2) / 100;
                } else if (level <= 1000) {
                    extraHealth = 100L * (level / 2) / 100;
                } else if (level <= 1200) {
                    extraHealth = 120L * (level / 2) / 100;
                } else if (level <= 1400) {
                    extraHealth = 135L * (level / 2) / 100;
                } else if (level <= 1600) {
                    extraHealth = 150L * (level / 2) / 100;
                } else if (level <= 1800) {
                    extraHealth = 165L * (level / 2) / 100;
                } else if (level <= 2000) {
                    extraHealth = 180L * (level / 2) / 100;
                } else if (level <= 2200) {
                    extraHealth = 200L * (level / 2) / 100;
                } else if (level <= 2400) {
                    extraHealth = 220L * (level / 2) / 100;
                } else if (level <= 2600) {
                    extraHealth = 240L * (level / 2) / 100;
                } else if (level <= 2800) {
                    extraHealth = 260L * (level / 2) / 100;
                } else if (level <= 3000) {
                    extraHealth = 280L * (level / 2) / 100;
                } else if (level <= 3200) {
                    extraHealth = 300L * (level / 2) / 100;
                } else if (level <= 3400) {
                    extraHealth = 320L * (level / 2) / 100;
                } else if (level <= 3600) {
                    extraHealth = 340L * (level / 2) / 100;
                } else if (level <= 3800) {
                    extraHealth = 360L * (level / 2) / 100;
                } else if (level <= 4000) {
                    extraHealth = 380L * (level / 2) / 100;
                } else if (level <= 4200) {
                    extraHealth = 400L * (level / 2) / 100;
                } else if (level <= 4400) {
                    extraHealth = 420L * (level / 2) / 100;
                } else if (level <= 4600) {
                    extraHealth = 440L * (level / 2) / 100;
                } else if (level <= 4800) {
                    extraHealth = 460L * (level / 2) / 100;
                } else if (level <= 5000) {
                    extraHealth = 480L * (level / 2) / 100;
                } else if (level <= 5200) {
                    extraHealth = 500L * (level / 2) / 100;
                } else if (level <= 5400) {
                    extraHealth = 520L * (level / 2) / 100;
                } else if (level <= 5600) {
                    extraHealth = 540L * (level / 2) / 100;
                } else if (level <= 5800) {
                    extraHealth = 560L * (level / 2) / 100;
                } else if (level <= 6000) {
                    extraHealth = 580L * (level / 2) / 100;
                } else if (level <= 6200) {
                    extraHealth = 600L * (level / 2) / 100;
                } else if (level <= 6400) {
                    extraHealth = 620L * (level / 2) / 100;
                } else if (level <= 6600) {
                    extraHealth = 640L * (level / 2) / 100;
                } else if (level <= 6800) {
                    extraHealth = 660L * (level / 2) / 100;
                } else if (level <= 7000) {
                    extraHealth = 680L * (level / 2) / 100;
                } else if (level <= 7200) {
                    extraHealth = 700L * (level / 2) / 100;
                } else if (level <= 7400) {
                    extraHealth = 720L * (level / 2) / 100;
                } else if (level <= 7600) {
                    extraHealth = 740L * (level / 2) / 100;
                } else if (level <= 7800) {
                    extraHealth = 760L * (level / 2) / 100;
                } else if (level <= 8000) {
                    extraHealth = 780L * (level / 2) / 100;
                } else if (level <= 8200) {
                    extraHealth = 800L * (level / 2) / 100;
                } else if (level <= 8400) {
                    extraHealth = 820L * (level / 2) / 100;
                } else if (level <= 8600) {
                    extraHealth = 840L * (level / 2) / 100;
                } else if (level <= 8800) {
                    extraHealth = 860L * (level / 2) / 100;
                } else if (level <= 9000) {
                    extraHealth = 880L * (level / 2) / 100;
                } else if (level <= 9200) {
                    extraHealth = 900L * (level / 2) / 100;
                } else if (level <= 9400) {
                    extraHealth = 920L * (level / 2) / 100;
                } else if (level <= 9600) {
                    extraHealth = 940L * (level / 2) / 100;
                } else if (level <= 9800) {
                    extraHealth = 960L * (level / 2) / 100;
                } else if (level <= 10000) {
                    extraHealth = 980L * (level / 2) / 100;
                } else if (level <= 11000) {
                    extraHealth = 1000L * (level / 2) / 100;
                } else if (level <= 12000) {
                    extraHealth = 1025L * (level / 2) / 100;
                } else if (level <= 13000) {
                    extraHealth = 1050L * (level / 2) / 100;
                } else if (level <= 14000) {
                    extraHealth = 1075L * (level / 2) / 100;
                } else if (level <= 15000) {
                    extraHealth = 1100L * (level / 2) / 100;
                } else if (level <= 16000) {
                    extraHealth = 1125L * (level / 2) / 100;
                } else if (level <= 17000) {
                    extraHealth = 1150L * (level / 2) / 100;
                } else if (level <= 18000) {
                    extraHealth = 1175L * (level / 2) / 100;
                } else if (level <= 19000) {
                    extraHealth = 1200L * (level / 2) / 100;
                } else if (level <= 20000) {
                    extraHealth = 1225L * (level / 2) / 100;
                } else if (level <= 21000) {
                    extraHealth = 1250L * (level / 2) / 100;
                } else if (level <= 22000) {
                    extraHealth = 1275L * (level / 2) / 100;
                } else if (level <= 23000) {
                    extraHealth = 1300L * (level / 2) / 100;
                } else if (level <= 24000) {
                    extraHealth = 1325L * (level / 2) / 100;
                } else if (level <= 25000) {
                    extraHealth = 1350L * (level / 2) / 100;
                } else if (level <= 26000) {
                    extraHealth = 1375L * (level / 2) / 100;
                } else if (level <= 27000) {
                    extraHealth = 1400L * (level / 2) / 100;
                } else if (level <= 28000) {
                    extraHealth = 1425L * (level / 2) / 100;
                } else if (level <= 29000) {
                    extraHealth = 1450L * (level / 2) / 100;
                } else if (level <= 30000) {
                    extraHealth = 1475L * (level / 2) / 100;
                } else if (level <= 31000) {
                    extraHealth = 1500L * (level / 2) / 100;
                } else if (level <= 32000) {
                    extraHealth = 1525L * (level / 2) / 100;
                } else if (level <= 33000) {
                    extraHealth = 1550L * (level / 2) / 100;
                } else if (level <= 34000) {
                    extraHealth = 1575L * (level / 2) / 100;
                } else if (level <= 35000) {
                    extraHealth = 1600L * (level / 2) / 100;
                } else if (level <= 36000) {
                    extraHealth = 1625L * (level / 2) / 100;
                } else if (level <= 37000) {
                    extraHealth = 1650L * (level / 2) / 100;
                } else if (level <= 38000) {
                    extraHealth = 1675L * (level / 2) / 100;
                } else if (level <= 39000) {
                    extraHealth = 1700L * (level / 2) / 100;
                } else if (level <= 40000) {
                    extraHealth = 1725L * (level / 2) / 100;
                } else if (level <= 41000) {
                    extraHealth = 1750L * (level / 2) / 100;
                } else if (level <= 42000) {
                    extraHealth = 1775L * (level / 2) / 100;
                } else if (level <= 43000) {
                    extraHealth = 1800L * (level / 2) / 100;
                } else if (level <= 44000) {
                    extraHealth = 1825L * (level / 2) / 100;
                } else if (level <= 45000) {
                    extraHealth = 1850L * (level / 2) / 100;
                } else if (level <= 46000) {
                    extraHealth = 1900L * (level / 2) / 100;
                } else if (level <= 47000) {
                    extraHealth = 1950L * (level / 2) / 100;
                } else if (level <= 48000) {
                    extraHealth = 2000L * (level / 2) / 100;
                } else if (level <= 49000) {
                    extraHealth = 2100L * (level / 2) / 100;
                } else if (level <= 50000) {
                    extraHealth = 2200L * (level / 2) / 100;
                } else if (level <= 51000) {
                    extraHealth = 2250L * (level / 2) / 100;
                } else if (level <= 52000) {
                    extraHealth = 2300L * (level / 2) / 100;
                } else if (level <= 53000) {
                    extraHealth = 2350L * (level / 2) / 100;
                } else if (level <= 54000) {
                    extraHealth = 2400L * (level / 2) / 100;
                } else if (level <= 55000) {
                    extraHealth = 2450L * (level / 2) / 100;
                } else if (level <= 56000) {
                    extraHealth = 2500L * (level / 2) / 100;
                } else if (level <= 57000) {
                    extraHealth = 2550L * (level / 2) / 100;
                } else if (level <= 58000) {
                    extraHealth = 2600L * (level / 2) / 100;
                } else if (level <= 59000) {
                    extraHealth = 2650L * (level / 2) / 100;
                } else if (level <= 60000) {
                    extraHealth = 2700L * (level / 2) / 100;
                } else if (level <= 62000) {
                    extraHealth = 2750L * (level / 2) / 100;
                } else if (level <= 64000) {
                    extraHealth = 2800L * (level / 2) / 100;
                } else if (level <= 66000) {
                    extraHealth = 2850L * (level / 2) / 100;
                } else if (level <= 68000) {
                    extraHealth = 2900L * (level / 2) / 100;
                } else if (level <= 70000) {
                    extraHealth = 3000L * (level / 2) / 100;
                } else if (level <= 72000) {
                    extraHealth = 3050L * (level / 2) / 100;
                } else if (level <= 74000) {
                    extraHealth = 3100L * (level / 2) / 100;
                } else if (level <= 76000) {
                    extraHealth = 3200L * (level / 2) / 100;
                } else if (level <= 78000) {
                    extraHealth = 3300L * (level / 2) / 100;
                } else if (level <= 80000) {
                    extraHealth = 3350L * (level / 2) / 100;
                } else if (level <= 82000) {
                    extraHealth = 3400L * (level / 2) / 100;
                } else if (level <= 84000) {
                    extraHealth = 3450L * (level / 2) / 100;
                } else if (level <= 86000) {
                    extraHealth = 3500L * (level / 2) / 100;
                } else if (level <= 88000) {
                    extraHealth = 3650L * (level / 2) / 100;
                } else if (level <= 90000) {
                    extraHealth = 3700L * (level / 2) / 100;
                } else if (level <= 92000) {
                    extraHealth = 3750L * (level / 2) / 100;
                } else if (level <= 94000) {
                    extraHealth = 3800L * (level / 2) / 100;
                } else if (level <= 96000) {
                    extraHealth = 3850L * (level / 2) / 100;
                } else if (level <= 98000) {
                    extraHealth = 3900L * (level / 2) / 100;
                } else if (level <= 90000) {
                    extraHealth = 3950L * (level / 2) / 100;
                } else if (level <= 92000) {
                    extraHealth = 4000L * (level / 2) / 100;
                } else if (level <= 94000) {
                    extraHealth = 4050L * (level / 2) / 100;
                } else if (level <= 96000) {
                    extraHealth = 4100L * (level / 2) / 100;
                } else if (level <= 98000) {
                    extraHealth = 4150L * (level / 2) / 100;
                } else if (level <= 100000) {
                    extraHealth = 4200L * (level / 2) / 100;
                } else if (level <= 102000) {
                    extraHealth = 4250L * (level / 2) / 100;
                } else if (level <= 104000) {
                    extraHealth = 4300L * (level / 2) / 100;
                } else if (level <= 106000) {
                    extraHealth = 4350L * (level / 2) / 100;
                } else if (level <= 108000) {
                    extraHealth = 4400L * (level / 2) / 100;
                } else if (level <= 110000) {
                    extraHealth = 4450L * (level / 2) / 100;
                } else if (level <= 112000) {
                    extraHealth = 4500L * (level / 2) / 100;
                } else if (level <= 114000) {
                    extraHealth = 4550L * (level / 2) / 100;
                } else if (level <= 116000) {
                    extraHealth = 4600L * (level / 2) / 100;
                } else if (level <= 118000) {
                    extraHealth = 4650L * (level / 2) / 100;
                } else if (level <= 120000) {
                    extraHealth = 4700L * (level / 2) / 100;
                } else if (level <= 125000) {
                    extraHealth = 4750L * (level / 2) / 100;
                } else if (level <= 130000) {
                    extraHealth = 4800L * (level / 2) / 100;
                } else if (level <= 135000) {
                    extraHealth = 4850L * (level / 2) / 100;
                } else if (level <= 140000) {
                    extraHealth = 4900L * (level / 2) / 100;
                } else if (level <= 145000) {
                    extraHealth = 5000L * (level / 2) / 100;
                } else if (level <= 150000) {
                    extraHealth = 5100L * (level / 2) / 100;
                } else if (level <= 155000) {
                    extraHealth = 5200L * (level / 2) / 100;
                } else if (level <= 160000) {
                    extraHealth = 5300L * (level / 2) / 100;
                } else if (level <= 165000) {
                    extraHealth = 5400L * (level / 2) / 100;
                } else if (level <= 170000) {
                    extraHealth = 5500L * (level / 2) / 100;
                } else if (level <= 175000) {
                    extraHealth = 5600L * (level / 2) / 100;
                } else if (level <= 180000) {
                    extraHealth = 5700L * (level / 2) / 100;
                } else if (level <= 185000) {
                    extraHealth = 5800L * (level / 2) / 100;
                } else if (level <= 190000) {
                    extraHealth = 5900L * (level / 2) / 100;
                } else {
                    extraHealth = 6000L * (level / 2) / 100;
                }

                // half the level plus its percentage, plus a step every 20 levels
                extraHealth = (level / 2) + extraHealth + (level / 20 * 15);
            }
            // Level 1000 uses rate 100, so extraHealth is first 100 * 500 / 100 = 500, then 500 +
            // 500 + 50 * 15 = 1750. The hp is then baseHp + 1000 + 1000 * 1750 / 100 = baseHp +
            // 18500.
            baseHp = baseHp + (level + level * extraHealth / 100);

            // siege units get extra hp on top
            if (type == 'T') {
                // Siege units add a percentage of the hp just computed. contraption2 gains nothing
                // up to level 30, then 50 to 320 percent in steps by level band. The others gain
                // 50 percent, then double, then get 200 to 600 percent, with batteringRam taking
                // larger steps from level 201. For example, a batteringRam at level 400 with 1000
                // hp ends at 4500.
                if (name.equals("contraption2")) {
                    if (level > 30) {
                        if (level <= 100) {
                            baseHp = baseHp + (50 * baseHp) / 100;
                        } else if (level <= 250) {
                            baseHp = baseHp + (80 * baseHp) / 100;
                        } else if (level <= 500) {
                            baseHp = baseHp + (110 * baseHp) / 100;
                        } else if (level <= 750) {
                            baseHp = baseHp + (140 * baseHp) / 100;
                        } else if (level <= 1000) {
                            baseHp = baseHp + (170 * baseHp) / 100;
                        } else if (level <= 1500) {
                            baseHp = baseHp + (200 * baseHp) / 100;
                        } else if (level <= 2000) {
                            baseHp = baseHp + (230 * baseHp) / 100;
                        } else if (level <= 3000) {
                            baseHp = baseHp + (260 * baseHp) / 100;
                        } else if (level <= 6000) {
                            baseHp = baseHp + (290 * baseHp) / 100;
                        } else {
                            baseHp = baseHp + (320 * baseHp) / 100;
                        }
                    }

                } else {
                    if (level > 30) {
                        if (level <= 100) {
                            baseHp = baseHp + (50 * baseHp) / 100;
                        } else if (level <= 200) {
                            baseHp = baseHp * 2;
                        } else if (level <= 300) {

                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (250 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (200 * baseHp) / 100;
                            }

                        } else if (level <= 500) {
                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (350 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (250 * baseHp) / 100;
                            }

                        } else if (level <= 1000) {
                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (450 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (300 * baseHp) / 100;
                            }

                        } else if (level <= 2000) {
                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (550 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (400 * baseHp) / 100;
                            }

                        } else if (level <= 4000) {
                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (650 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (500 * baseHp) / 100;
                            }
                        } else {

                            if (name.equals("batteringRam")) {
                                baseHp = baseHp + (750 * baseHp) / 100;
                            } else {
                                baseHp = baseHp + (600 * baseHp) / 100;
                            }
                        }
                    }
                }

            }

        }

        return baseHp;
    }

    // monster power formula, tiered by level for bosses
    public int calcPower(char type, int level, int basePower) {
        // Adds level times a small rate, divided by 100 for bosses and by 140 for others, using
        // int division. A non-boss at level 700 with basePower 10 gets 10 + 1400 / 140 = 20, and a
        // boss at the same level gets 10 + 2100 / 100 = 31. Boss rates rise from 3 to 9 above
        // level 1000.
        int extraPower = 0;
        if (type == 'B') {
            if (level > 1000) {
                if (level <= 2000) {
                    extraPower = 4;
                } else if (level <= 3000) {
                    extraPower = 5;
                } else if (level <= 5000) {
                    extraPower = 6;
                } else if (level <= 7000) {
                    extraPower = 7;
                } else if (level <= 9000) {
                    extraPower = 8;
                } else if (level <= 12000) {
                    extraPower = 9;
                } else {
                    extraPower = 9;
                }

            } else {
                extraPower = 3;
            }
        } else {
            extraPower = 2;
        }

        // bosses use a percentage, other monsters divide by 140
        return basePower + (level * extraPower / (type == 'B' ? 100 : 140));
    }

    // advance to the next wave
    public void nextWave() {
        // Advances the counter even past 1,000,000 but builds a wave only up to that number. The
        // subscription is rechecked only while it is marked active, which is how its expiry is
        // noticed between waves, and the ad timers are refreshed every time.
        this.wave = this.wave + 1;

        if (this.wave <= 1000000) {
            setupWave(this.wave);
        }

        if (vipActive) {
            this.checkSubscription();
        }

        this.updateAds();
    }

    // split total monster count into random groups for staggered spawning
    public String splitGroups(int total, int min, int max) {
        // Rolls group sizes between min and max until the running sum would pass total. The part
        // still missing then becomes a last group if it is above 0, so for a positive min the
        // sizes add up to total exactly. With total 11, min 3 and max 5, rolls of 4, 5 and 4 give
        // "4,5,2", so the last group can be smaller than min. A total of 0 gives an empty string.
        // buf and textBuffer are the same object.
        StringBuffer buf = textBuffer;
        buf.setLength(0);
        int rolledSoFar = 0;
        int prevRoll = 0;
        int groupCount = 0;
        while (true) {
            prevRoll = MathUtil.randomInt(min, max);
            rolledSoFar += prevRoll;

            if (rolledSoFar > total) {
                // leftover goes as final group so we always hit exactly total
                prevRoll = total - (rolledSoFar - prevRoll);
                if (prevRoll > 0) {
                    textBuffer.append((groupCount == 0 ? "" : ",") + prevRoll);
                }
                break;
            }

            if (groupCount == 0) {
                textBuffer.append("" + prevRoll);
            } else {
                textBuffer.append("," + prevRoll);
            }
            groupCount++;
        }

        return textBuffer.toString();
    }

    /**
     * Stores the info table used for the buff labels and forwards both tables to the infinite-mode
     * bar when it exists.
     */
    public void setTables(Table levelTable, Table damageTable) {
        this.infoTable = levelTable;
        if (infiniteBar != null) {
            infiniteBar.setTables(levelTable, damageTable);
        }
    }

    /**
     * Lets a caller preset the strength; mode 'B' keeps a positive preset instead of reading it
     * from the table.
     */
    public void setMonsterStrength(int strength) {
        this.monsterStrength = strength;
    }

    // restart the current wave
    public void restartWave() {
        // Rebuilds the current wave from its table, then refreshes the subscription and ad timers
        // as nextWave does. The queue is not cleared here; removeAllQueued and clearMonsterQueue
        // do that.
        setupWave(this.wave);

        if (vipActive) {
            this.checkSubscription();
        }

        this.updateAds();
    }

    /**
     * Restarts at the given wave but never beyond the current one: asking for 12 while on wave 10
     * gives 10, while asking for 7 keeps 7.
     */
    public void restartWaveAt(int levelToWave) {
        // restart at the given wave, capped at the current one
        if (levelToWave >= this.wave) {
            levelToWave = this.wave;
        }
        setupWave(levelToWave);

        if (vipActive) {
            this.checkSubscription();
        }

        this.updateAds();
    }

    /**
     * Frame update for waves built by setupWave, with no mode 'B' hp bonus.
     */
    public void update(float delta) {
        tick(delta, 0);
    }

    // main tick: advance the timer and spawn the next group when it is due
    public void tick(float delta, int bonusLevel) {
        // Gathers frame time and, once the next delay is reached, releases one group from the head
        // of the queue. Otherwise it only checks whether the previous group has been cleared, to
        // hurry the timer, and whether to show the boss warning.
        spawnTimer = spawnTimer + delta;

        // speed boost makes the timer run faster
        if (UiHelper.speedBoost) {
            // Adds half the frame time again, so delays pass 1.5 times as fast and a 3 second
            // delay takes 2 seconds.
            spawnTimer = spawnTimer + (delta * 0.5f);
        }

        if (monsterQueue != null && monsterQueue.size > 0) {

            String[] parts = null;
            float delayNeeded = 3f;
            Enemy monster = null;
            String monName = "";

            float posX = 0;
            float posY = 0;
            long monsterHp = 0;
            int monsterPower = 0;
            int goldReward = 0;
            char monType = 'A';

            // Groups past the end of waveDelays wait the default 3 seconds.
            if (spawnedCount < waveDelays.length) {
                delayNeeded = Float.parseFloat(waveDelays[spawnedCount]);
            }

            if (spawnTimer >= delayNeeded) {
                spawnTimer = 0;

                int totalCount = 10;
                // Beyond the planned groups, a batch of up to 10 is released, and score and
                // spawnBatchSize are left as they were. For a planned group, score is reset to 0
                // so the wait below can compare it against this group's size.
                if (spawnedCount < groupList.size) {
                    totalCount = groupList.get(spawnedCount);
                    spawnBatchSize = totalCount;
                    UiHelper.score = 0;
                }

                // Incremented before placement, so the dwarf check below compares against a count
                // that includes this group.
                spawnedCount = spawnedCount + 1;

                if (mode != 'B') {
                    hud.showGroup(totalCount);
                }

                // Positions are generated for exactly this group size, and the loop below reads
                // one per monster.
                parts = getSpawnPositions(totalCount);

                int spawnIndex = 0;

                // Visits the queue from the front and releases up to totalCount monsters. Stats
                // are computed fresh for each monster from monsterStrength and its unit data, then
                // changed by mode, resistance, gold bonus and bonusLevel, in that order.
                for (Iterator iter = monsterQueue.iterator(); iter.hasNext();) {
                    DataNode monsterData = (DataNode) iter.next();

                    monName = monsterData.name;
                    monType = monsterData.getChar("monsterType");

                    monsterHp = calcHp(monName, monType, this.monsterStrength,
                            monsterData.getLong("hp"));
                    monsterPower = calcPower(monType, this.monsterStrength,
                            monsterData.getInt("power"));
                    goldReward = calcGold(this.monsterStrength,
                            monsterData.getInt("gold"));

                    // Mode 'P' replaces both stats with the stored strings whenever an hp string
                    // exists for that name, so a power string has to exist alongside it.
                    if (mode == 'P') {
                        if (statOverrides.get(monName + "hp") != null) {
                            monsterHp = Long.parseLong(statOverrides.get(monName + "hp"));
                            monsterPower = Integer
                                    .parseInt(statOverrides.get(monName + "power"));
                        }

                    } else if (mode == 'O') {
                        // the result is not used
                        monsterData.getChar("attackType");

                        // Mode 'O' replaces power using a step table on the wave, so wave 12 gives
                        // 12 * 20 / 2 = 120. Monsters whose name starts with heavy gain 300 to 600
                        // percent extra hp, so 300 percent turns 1000 hp into 4000.
                        if (this.wave <= 5) {
                            monsterPower = (this.wave * 6 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (300 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 10) {
                            if (this.wave <= 8) {
                                monsterPower = (this.wave * 10 / 2);
                            } else {
                                monsterPower = (this.wave * 15 / 2);
                            }
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (350 * monsterHp) / 100;
                            }

                        } else if (this.wave <= 15) {
                            monsterPower = (this.wave * 20 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (400 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 20) {
                            monsterPower = (this.wave * 30 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (450 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 25) {
                            monsterPower = (this.wave * 40 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (450 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 30) {
                            monsterPower = (this.wave * 50 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (500 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 35) {
                            monsterPower = (this.wave * 60 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (550 * monsterHp) / 100;
                            }
                        } else if (this.wave <= 40) {
                            monsterPower = (this.wave * 70 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (600 * monsterHp) / 100;
                            }
                        } else {
                            monsterPower = (this.wave * 80 / 2);
                            if (monName.startsWith("heavy")) {
                                monsterHp = monsterHp + (600 * monsterHp) / 100;
                            }
                        }
                    }

                    // resistance lowers monster power; bosses are not affected
                    if (this.resistance > 0 && monType != 'B') {
                        // The cut uses float math and truncates, so power 120 with resistance 15
                        // becomes 120 - 18 = 102.
                        monsterPower = (int) (monsterPower - ((monsterPower * resistance) / 100));
                    }

                    // goldBonus is a percentage, so gold 40 with goldBonus 150 becomes 40 + 60 =
                    // 100.
                    if (goldBonus > 0) {
                        goldReward = goldReward + ((goldBonus * goldReward) / 100);
                    }

                    // mode B: extra hp from the given bonus level
                    if (mode == 'B') {
                        // Each bonus level adds 20 percent hp, so level 2 turns 1000 into 1400.
                        monsterHp = monsterHp + (monsterHp * (bonusLevel * 20) / 100);
                    }

                    // get spawn position for this monster
                    if (parts[spawnIndex] != null) {
                        // Entries are "x:y" strings. A null entry, left when no getter ever wrote
                        // that index, falls back to a random point just past the right edge.
                        String[] coords = parts[spawnIndex].split(":");
                        posX = Float.parseFloat(coords[0]);
                        posY = Float.parseFloat(coords[1]);
                    } else {
                        posX = MathUtil.randomInt(AssetLoader.designWidth + 5, AssetLoader.designWidth + 10);
                        posY = MathUtil.randomInt(80, AssetLoader.designHeight - 250);
                    }

                    // find the touch slot that matches current offset
                    TouchSkillEffect turretSlot = null;
                    // A slot goes to the monster whose release offset matches a planned offset.
                    // Once as many slots as were planned have been handed out, randomSlotCount
                    // drops to 0 and the check stops until the next successful roll in setupWave.
                    if (randomSlotsEnabled && randomSlotCount > 0) {
                        for (int i = 0; i < randomSlotCount; ++i) {
                            int pos = slotPositions[i];
                            if (slotOffset == pos) {
                                turretSlot = towerSlots.get(i);
                                randomSlotFilled = randomSlotFilled + 1;
                                if (randomSlotFilled >= randomSlotCount) {
                                    randomSlotCount = 0;
                                }
                            }
                        }
                    }

                    if (monType == 'B') {
                        // Outside modes 'O', 'P' and 'K', stored boss stats replace the computed
                        // ones only while monsterStrength is below 400; above that, the formulas
                        // apply.
                        if ((mode != 'O' && mode != 'P' && mode != 'K')) {
                            if (monsterStrength < 400) {
                                if (statOverrides.get(monName + "hp") != null) {
                                    monsterHp = Long.parseLong(statOverrides.get(monName + "hp"));
                                }
                                if (statOverrides.get(monName + "power") != null) {
                                    monsterPower = Integer.parseInt(statOverrides.get(monName + "power"));
                                }
                            }
                        }
                        // Mode 'D' boss waves that are multiples of 1000 get 30 percent more hp,
                        // and multiples of 100 above 500 get 15 percent. Goblin bosses then lose
                        // 20 percent, so 1,000,000 hp at wave 2000 ends at 1,040,000.
                        if (mode == 'D') {
                            if (this.wave % 1000 == 0) {
                                monsterHp = monsterHp + (monsterHp * 30 / 100);
                            } else if (this.wave > 500) {
                                if (this.wave % 100 == 0) {
                                    monsterHp = monsterHp + (monsterHp * 15 / 100);
                                }
                            }
                            // goblin bosses get 20% less hp
                            if (monName.startsWith("goblin")) {
                                monsterHp = monsterHp - ((monsterHp * 20) / 100);
                            }

                        } else if (mode == 'I') {
                            // Mode 'I' waves 17 to 23 set boss power to a fixed random range,
                            // replacing both the formula and any stored override.
                            if (this.wave == 17) {
                                monsterPower = MathUtil.randomInt(1700, 1750);
                            } else if (this.wave == 18) {
                                monsterPower = MathUtil.randomInt(2000, 2050);
                            } else if (this.wave == 19) {
                                monsterPower = MathUtil.randomInt(2300, 2350);
                            } else if (this.wave == 20) {
                                monsterPower = MathUtil.randomInt(2600, 2650);
                            } else if (this.wave == 21) {
                                monsterPower = MathUtil.randomInt(2900, 2950);
                            } else if (this.wave == 22) {
                                monsterPower = MathUtil.randomInt(3200, 3250);
                            } else if (this.wave == 23) {
                                monsterPower = MathUtil.randomInt(3200, 3250);
                            }
                        }

                        // Bosses are matched by name prefix and reuse their cached actor. A boss
                        // name that matches no branch, or a skull boss other than skull1, skull2
                        // and skull4, is still removed from the queue and counted but produces no
                        // actor. Each init call receives the position, unit data, stats, wave,
                        // mode, the touch slot or null, and both actor lists.
                        if (monName.startsWith("dragon")) {
                            DragonBoss2 boss = null;
                            boss = (DragonBoss2) monsterActors.get(monName);
                            if (boss == null) {
                                boss = new DragonBoss2();
                                monsterActors.put(monName, boss);
                            }

                            boss.initialize(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(boss);
                            group.addActor(boss);

                        } else if (monName.startsWith("golem")) {
                            GolemBoss golemBoss = null;
                            golemBoss = (GolemBoss) monsterActors.get(monName);
                            if (golemBoss == null) {
                                golemBoss = new GolemBoss();
                                monsterActors.put(monName, golemBoss);
                            }

                            golemBoss.spawn(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(golemBoss);
                            group.addActor(golemBoss);

                        } else if (monName.startsWith("iceGolem")) {
                            IceGolem iceGolemBoss = null;
                            iceGolemBoss = (IceGolem) monsterActors.get(monName);
                            if (iceGolemBoss == null) {
                                iceGolemBoss = new IceGolem();
                                monsterActors.put(monName, iceGolemBoss);
                            }
                            iceGolemBoss.spawn(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(iceGolemBoss);
                            group.addActor(iceGolemBoss);

                        } else if (monName.startsWith("goblin")) {
                            BossMonster3 goblinBoss = null;
                            goblinBoss = (BossMonster3) monsterActors.get(monName);
                            if (goblinBoss == null) {
                                goblinBoss = new BossMonster3();
                                monsterActors.put(monName, goblinBoss);
                            }

                            goblinBoss.configure(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(goblinBoss);
                            group.addActor(goblinBoss);

                        } else if (monName.startsWith("yeti")) {
                            BossMonster yetiBoss = null;
                            yetiBoss = (BossMonster) monsterActors.get(monName);
                            if (yetiBoss == null) {
                                yetiBoss = new BossMonster();
                                monsterActors.put(monName, yetiBoss);
                            }

                            yetiBoss.initFromMonsterData(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(yetiBoss);
                            group.addActor(yetiBoss);

                        } else if (monName.startsWith("orc")) {
                            BossMonster4 orcBoss = null;
                            orcBoss = (BossMonster4) monsterActors.get(monName);
                            if (orcBoss == null) {
                                orcBoss = new BossMonster4();
                                monsterActors.put(monName, orcBoss);
                            }

                            orcBoss.initialize(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward,
                                    this.wave, this.mode,
                                    turretSlot,
                                    actorList, levelMonsters, group, false, null);
                            actorList.add(orcBoss);
                            group.addActor(orcBoss);

                        } else if (monName.startsWith("elemental")) {
                            BossMonster2 elementalBoss = null;
                            elementalBoss = (BossMonster2) monsterActors.get(monName);
                            if (elementalBoss == null) {
                                elementalBoss = new BossMonster2();
                                monsterActors.put(monName, elementalBoss);
                            }

                            elementalBoss.spawn(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(elementalBoss);
                            group.addActor(elementalBoss);

                        } else if (monName.startsWith("knightHead")) {
                            KnightHeadBoss knBossChar = null;
                            knBossChar = (KnightHeadBoss) monsterActors.get(monName);
                            if (knBossChar == null) {
                                knBossChar = new KnightHeadBoss();
                                monsterActors.put(monName, knBossChar);
                            }

                            knBossChar.initialize(posX, posY, monsterData,
                                    monsterHp, monsterPower, goldReward, this.wave,
                                    this.mode, turretSlot, actorList, levelMonsters);

                            actorList.add(knBossChar);
                            group.addActor(knBossChar);

                        } else if (monName.startsWith("heavy")) {
                            // Heavy bosses come from Pools instead of the name cache.
                            HeavyOrc heavyObj = Pools.obtain(HeavyOrc.class);

                            heavyObj.setup(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(heavyObj);
                            group.addActor(heavyObj);

                        } else if (monName.startsWith("skull")) {
                            if (monName.equals("skull1")) {
                                WitchSkull witchSkull = null;
                                witchSkull = (WitchSkull) monsterActors.get(monName);
                                if (witchSkull == null) {
                                    witchSkull = new WitchSkull();
                                    monsterActors.put(monName, witchSkull);
                                }

                                witchSkull.initialize(posX, posY, monsterData, monsterHp,
                                        monsterPower, goldReward, this.wave, this.mode,
                                        turretSlot, actorList, levelMonsters);

                                actorList.add(witchSkull);
                                group.addActor(witchSkull);

                            } else if (monName.equals("skull2")) {
                                DragonSkull dragonSkull = null;
                                dragonSkull = (DragonSkull) monsterActors.get(monName);
                                if (dragonSkull == null) {
                                    dragonSkull = new DragonSkull();
                                    monsterActors.put(monName, dragonSkull);
                                }

                                dragonSkull.reset5(posX, posY, monsterData, monsterHp,
                                        monsterPower, goldReward, this.wave, this.mode,
                                        turretSlot, actorList, levelMonsters);
                                actorList.add(dragonSkull);
                                group.addActor(dragonSkull);

                            } else if (monName.equals("skull4")) {
                                SkullArcher skullArcher = null;
                                skullArcher = (SkullArcher) monsterActors.get(monName);
                                if (skullArcher == null) {
                                    skullArcher = new SkullArcher();
                                    monsterActors.put(monName, skullArcher);
                                }

                                skullArcher.setup(posX, posY, monsterData, monsterHp,
                                        monsterPower, goldReward, this.wave, this.mode,
                                        turretSlot, actorList, levelMonsters);

                                actorList.add(skullArcher);
                                group.addActor(skullArcher);
                            }
                        }

                    } else if (monType == 'T') {

                        // Among siege units, ballista, trebuchet and batteringRam share the name
                        // cache, while contraption2 comes from Pools. Any other siege name
                        // produces no actor.
                        if (monName.equals("ballista")) {
                            Ballista tb = null;
                            tb = (Ballista) monsterActors.get(monName);
                            if (tb == null) {
                                tb = new Ballista();
                                monsterActors.put(monName, tb);
                            }

                            tb.spawn(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode, turretSlot,
                                    actorList, levelMonsters);

                            actorList.add(tb);
                            group.addActor(tb);

                        } else if (monName.equals("trebuchet")) {
                            Trebuchet tt = null;
                            tt = (Trebuchet) monsterActors.get(monName);
                            if (tt == null) {
                                tt = new Trebuchet();
                                monsterActors.put(monName, tt);
                            }

                            tt.init(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode, turretSlot,
                                    actorList, levelMonsters);

                            actorList.add(tt);
                            group.addActor(tt);

                        } else if (monName.equals("batteringRam")) {

                            BatteringRam ra = null;
                            ra = (BatteringRam) monsterActors.get(monName);
                            if (ra == null) {
                                ra = new BatteringRam();
                                monsterActors.put(monName, ra);
                            }

                            ra.reset2(posX, posY,
                                    monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode, turretSlot,
                                    actorList, levelMonsters);

                            actorList.add(ra);
                            group.addActor(ra);

                        } else if (monName.equals("contraption2")) {

                            // contraption2 spawns at least 130 high: a point at 120 or lower is
                            // moved to a random height from 130 to 160.
                            if (posY <= 120) {
                                posY = MathUtil.randomInt(130, 160);
                            }
                            FloatingBomb tc = Pools.obtain(FloatingBomb.class);
                            tc.reset4(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode, turretSlot,
                                    actorList, levelMonsters);

                            actorList.add(tc);
                            group.addActor(tc);
                        }

                    }

                    else if (monType == 'O') {
                        // Type 'O' monsters are pooled: names starting with heavy use HeavyOrc,
                        // and all others use OrcMonster.
                        if (monName.startsWith("heavy")) {
                            HeavyOrc heavyObj = Pools.obtain(HeavyOrc.class);

                            heavyObj.setup(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(heavyObj);
                            group.addActor(heavyObj);

                        } else {
                            OrcMonster om = Pools.obtain(OrcMonster.class);
                            om.configure(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(om);
                            group.addActor(om);
                        }

                    } else if (monType == 'S') {
                        // Type 'S' names skull3 and skull5 to skull11 each map to a pooled class;
                        // any other type 'S' name produces no actor.
                        if (monName.equals("skull3")) {
                            RiderSkull riderSkull = Pools.obtain(RiderSkull.class);
                            riderSkull.reset6(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(riderSkull);
                            group.addActor(riderSkull);

                        } else if (monName.equals("skull5")) {
                            SkullWarrior skullWarrior = Pools.obtain(SkullWarrior.class);
                            skullWarrior.setup(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(skullWarrior);
                            group.addActor(skullWarrior);

                        } else if (monName.equals("skull6")) {
                            SkullYetiMonster skullYeti = Pools.obtain(SkullYetiMonster.class);
                            skullYeti.spawn(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(skullYeti);
                            group.addActor(skullYeti);

                        } else if (monName.equals("skull7")) {
                            BatBombMonster batBomb = Pools.obtain(BatBombMonster.class);
                            batBomb.spawn(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(batBomb);
                            group.addActor(batBomb);

                        } else if (monName.equals("skull8")) {
                            OnagerSkull onagerSkull = Pools.obtain(OnagerSkull.class);
                            onagerSkull.init(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(onagerSkull);
                            group.addActor(onagerSkull);

                        } else if (monName.equals("skull9")) {
                            StoneSkull stoneSkull = Pools.obtain(StoneSkull.class);
                            stoneSkull.init(posX, posY, monsterData, monsterHp, monsterPower,
                                    goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(stoneSkull);
                            group.addActor(stoneSkull);

                        } else if (monName.equals("skull10")) {
                            SkullBoss skullBoss = Pools.obtain(SkullBoss.class);
                            skullBoss.configure(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(skullBoss);
                            group.addActor(skullBoss);

                        } else if (monName.equals("skull11")) {
                            SpearmanSkull spearmanSkull = Pools.obtain(SpearmanSkull.class);
                            spearmanSkull.initialize(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    turretSlot, actorList, levelMonsters);

                            actorList.add(spearmanSkull);
                            group.addActor(spearmanSkull);
                        }

                    } else {
                        // Every other type becomes a plain pooled Enemy, drawn with the atlas
                        // region named after the monster.
                        monster = Pools.obtain(Enemy.class);

                        monster.spawn(posX, posY,
                                monsterAtlas.I(monName), monsterData, monsterHp,
                                monsterPower, goldReward, this.wave,
                                this.mode, turretSlot, actorList, levelMonsters);

                        actorList.add(monster);
                        group.addActor(monster);
                    }

                    // The entry is removed whether or not an actor was made, and both counters
                    // advance, so slot offsets follow the release order.
                    iter.remove();
                    spawnIndex = spawnIndex + 1;
                    slotOffset = slotOffset + 1;

                    if (spawnIndex >= totalCount) {
                        break;
                    }
                } // end monsterQueue Iterator loop

                // dungeon mode: spawn the dwarf once at the chosen group
                if (mode == 'D') {

                    // The dwarf is placed once, right after the group that brings spawnedCount to
                    // dwarfWave. It appears at x designWidth + 10 and a random y from 120 to 420,
                    // with hp from the regular formula at the wave level and a base of 100.
                    if (dwarfPending && spawnedCount == dwarfWave) {
                        dwarfPending = false;
                        if (dwarfBoss == null) {
                            dwarfBoss = new DwarfMonster();
                        }
                        posY = MathUtil.randomInt(120, 420);
                        monsterHp = calcHp("dwarf", 'A', wave, 100);
                        dwarfBoss.spawn(AssetLoader.designWidth + 10, posY, monsterHp, wave,
                                levelMonsters);
                        actorList.add(dwarfBoss);
                        group.addActor(dwarfBoss);
                    }
                }

            } else {
                // While waiting, once a group is fully counted in score, modes 'P' and 'O' add 5
                // seconds on every tick, which releases the next group almost at once. The other
                // modes add the frame time again, so the wait runs about twice as fast.
                if (UiHelper.score >= spawnBatchSize) {
                    // the previous group is cleared, so the timer runs faster
                    if (mode == 'P' || mode == 'O') {
                        spawnTimer = spawnTimer + 5f;
                    } else {
                        spawnTimer = spawnTimer + delta;
                    }
                }

                // The warning plays once, in the wait after spawnedCount reaches bossIndex. With
                // the boss appended as the last group, this is the wait just before the boss
                // group. With an inserted boss, whose bossIndex is one less than its group, it is
                // the wait one group earlier.
                if (bossWave && spawnedCount == bossIndex && bossSpawned == false) {

                    bossSpawned = true;

                    if (bossWarning == null) {
                        bossWarning = new BossFlyAnimation();
                    }

                    bossWarning.start();

                    UiHelper.mainGroup.addActor(bossWarning);
                }
            }

        } // end monsterQueue != null
    }

    // expire finished ad buffs and refresh their remaining-time labels
    public void updateAds() {

        // Runs only while an ad flag is set. For each ad type with a saved start time, once more
        // than 1800 seconds have passed, it removes that buff's effect, clears the saved time and
        // removes its label. Otherwise it sets the label to the whole minutes left, so 600 seconds
        // in shows "20m". Unlike the constructor, it treats a start time ahead of the clock as
        // still running.
        if (goldAdActive || treasureAdActive || speedAdActive) {
            for (int i = 0; i < UiHelper.adTypes.length; ++i) {
                String adType = UiHelper.adTypes[i];

                long adTime = SaveData.getInstance().getAdsBuffTime(adType);
                if (adTime > 0) {
                    long diff = (Clock.now() - adTime) / 1000;
                    if (diff > 30 * 60) {

                        // The gold and treasure reductions match the amounts the constructor
                        // added, and both are floored at 0.
                        if (adType.equals("goldAds")) {
                            goldBonus = goldBonus - 100;
                            if (goldBonus <= 0) {
                                goldBonus = 0;
                            }
                            goldAdActive = false;

                        } else if (adType.equals("treasureAds")) {
                            treasureAdActive = false;
                            int totalTreasure = QuestState.getInstance().getRate();

                            totalTreasure = totalTreasure - 50;
                            if (totalTreasure <= 0) {
                                totalTreasure = 0;
                            }

                            QuestState.getInstance().setRate(totalTreasure);

                        } else if (adType.equals("speedAds")) {

                            // The speed boost stays while the subscription is active.
                            // speedAdActive then stays true as well, which keeps this method's
                            // loop running on later calls.
                            if (vipActive == false) {
                                speedAdActive = false;
                                UiHelper.speedBoost = false;

                                if (infoTable != null) {
                                    Actor buffLabel = infoTable.findActor("speedBuff");
                                    if (buffLabel != null) {
                                        buffLabel.remove();
                                    }
                                }

                                if (stage != null) {
                                    Actor speedBtn = stage.getRoot().findActor("monsterMoveSpeedBtn");
                                    if (speedBtn != null) {
                                        speedBtn.remove();
                                    }
                                }
                            }
                        }
                        SaveData.getInstance().setAdsBuffTime(adType, 0);

                        if (infoTable != null) {
                            Label label = infoTable.findActor("b_" + adType);
                            if (label != null) {
                                if (label.getStage() != null) {
                                    label.remove();
                                }
                            }
                        }

                    } else {
                        if (infoTable != null) {
                            Label buffLabel = infoTable.findActor("b_" + adType);
                            if (buffLabel != null) {
                                buffLabel.setText((int) (30 * 60 - diff) / 60 + "m");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Estimates how long the subscription has run. The variable named purchaseTime holds the
     * decrypted server time token, localNow holds the decrypted local time token, and nowTime
     * holds the stored purchase time. elapsed is the server time plus the local clock time passed
     * since localNow, minus the purchase time, in seconds. Past 1,296,000 seconds, which is 15
     * days, the bonuses the constructor granted are taken back and the package record is removed;
     * otherwise vipActive is set and true is returned.
     */
    public boolean checkSubscription() {

        boolean hasValidPackage = false;
        String purchaseTimeStr = SaveData.getInstance().getShopPackage9();

        // Returns false without changing anything when no purchase time is stored or either time
        // token is missing. A server time of 0 or less also returns false without changes.
        if (purchaseTimeStr.equals("")) {
            return false;
        }

        if (UiHelper.serverTimeToken == null || UiHelper.localTimeToken == null) {
            return false;
        }

        long nowTime = 0;
        long purchaseTime = 0;
        long localNow = 0;
        long elapsed = 0;

        try {
            purchaseTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));

            if (purchaseTime > 0) {
                nowTime = Long.parseLong(purchaseTimeStr);

                localNow = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));

                elapsed = purchaseTime + (Clock.now() - localNow) - nowTime;
                elapsed = elapsed / 1000;

                // With the purchase at day 0, a server time of day 10 and 6 days of local clock
                // since localNow, elapsed is 16 days, which is past the 15 day limit.
                if (elapsed > 1296000) {

                    goldBonus = goldBonus - 100;
                    if (goldBonus <= 0) {
                        goldBonus = 0;
                    }

                    int totalTreasure = QuestState.getInstance().getRate();

                    totalTreasure = totalTreasure - 100;
                    if (totalTreasure <= 0) {
                        totalTreasure = 0;
                    }
                    QuestState.getInstance().setRate(totalTreasure);

                    SaveData.getInstance().removePackage9();
                    vipActive = false;

                    // Without a running speed ad, the speed boost and its label and button are
                    // removed, in the same way as in updateAds.
                    if (!speedAdActive) {
                        UiHelper.speedBoost = false;

                        if (infoTable != null) {
                            Actor buffLabel = infoTable.findActor("speedBuff");
                            if (buffLabel != null) {
                                buffLabel.remove();
                            }
                        }

                        if (stage != null) {
                            Actor speedBtn = stage.getRoot().findActor("monsterMoveSpeedBtn");
                            if (speedBtn != null) {
                                speedBtn.remove();
                            }
                        }
                    }

                } else {
                    vipActive = true;
                    hasValidPackage = true;
                }
            }

        } catch (Exception e) {
            // A decrypt or parse failure prints the trace and returns false, leaving vipActive
            // unchanged.
            e.printStackTrace();
        }

        return hasValidPackage;
    }

    public void clearMonsterQueue() {
        monsterQueue.clear();
    }

    // spawner tick for table-driven waves loaded by setupTableWave
    public void updateTableWave(float delta) {

        // Frame update for waves built by setupTableWave. It releases main-queue groups like tick
        // does, but with the fixed layout, stored stats and no touch slots. The whole support
        // queue is released on a tick that releases a group, or once the main queue is empty,
        // because the waiting branch returns early.
        spawnTimer = spawnTimer + delta;

        if (UiHelper.speedBoost) {
            this.spawnTimer = spawnTimer + (delta * 0.5f);
        }

        Enemy monster = null;
        String[] parts = null;
        String monName = "";
        float posX = 0;
        float posY = 0;
        long monsterHp = 0;
        int monsterPower = 0;
        int goldReward = 0;
        char monType = 'A';

        if (monsterQueue != null && monsterQueue.size > 0) {
            float delayNeeded = 3f;
            // flip is local to one call, so goblin bosses and contraption2 units released in the
            // same group alternate behavior mode, starting with 'B'.
            boolean flip = false;

            if (spawnedCount < waveDelays.length) {
                delayNeeded = Float.parseFloat(waveDelays[spawnedCount]);
            }

            if (spawnTimer >= delayNeeded) {
                spawnTimer = 0; // reset

                int totalCount = 10;
                if (spawnedCount < groupList.size) {
                    totalCount = groupList.get(spawnedCount);
                    spawnBatchSize = totalCount;
                    UiHelper.score = 0;
                }
                spawnedCount = spawnedCount + 1;

                // The fixed layout covers groups of 1 to 3; larger groups read entries left by
                // earlier calls or hit the null fallback.
                parts = getFixedPositions(totalCount);

                int spawnIndex = 0;

                for (Iterator iter = monsterQueue.iterator(); iter.hasNext();) {
                    DataNode monsterData = (DataNode) iter.next();

                    monName = monsterData.name;
                    monType = monsterData.getChar("monsterType");

                    // Stats come from the strings stored by setupTableWave, with 10,000,000 hp and
                    // 1500 power when a name has none. The gold string stored under "gold" has to
                    // exist, since it is parsed for every monster.
                    if (statOverrides.get(monName + "hp") != null) {
                        monsterHp = Long.parseLong(statOverrides.get(monName + "hp"));
                    } else {
                        monsterHp = 10000000;
                    }

                    if (statOverrides.get(monName + "power") != null) {
                        monsterPower = Integer.parseInt(statOverrides.get(monName + "power"));
                    } else {
                        monsterPower = 1500;
                    }

                    goldReward = Integer.parseInt(statOverrides.get("gold"));

                    // resistance lowers monster power; bosses are not affected
                    if (this.resistance > 0 && monType != 'B') {
                        // Resistance is applied before the log line and the gold bonus after it,
                        // so the logged power includes the cut while the logged gold excludes the
                        // bonus.
                        monsterPower = (int) (monsterPower - ((monsterPower * resistance) / 100));
                    }

                    UiHelper.log("hp=" + monsterHp + "=power" + monsterPower + "=gold" + goldReward);

                    if (goldBonus > 0) {
                        goldReward = goldReward + ((goldBonus * goldReward) / 100);
                    }

                    if (parts[spawnIndex] != null) {
                        String[] coords = parts[spawnIndex].split(":");
                        posX = Float.parseFloat(coords[0]);
                        posY = Float.parseFloat(coords[1]);
                    } else {
                        // A missing entry falls back to the single-monster fixed point.
                        posX = AssetLoader.designWidth - 300;
                        posY = AssetLoader.designHeight / 2 - 120;
                    }

                    if (monType == 'B') {
                        // Golem and iceGolem bosses start 60 pixels left of their point and the
                        // orc boss 20. Only the golem, iceGolem, goblin, orc and heavy boss
                        // prefixes, plus skull1, skull2 and skull4, produce an actor here.
                        if (monName.startsWith("golem")) {
                            GolemBoss whale = null;
                            whale = (GolemBoss) monsterActors.get(monName);

                            if (whale == null) {
                                whale = new GolemBoss();
                                monsterActors.put(monName, whale);
                            }

                            whale.spawn(posX - 60, posY, monsterData, monsterHp,
                                    monsterPower, goldReward,
                                    this.wave, this.mode, null, actorList, levelMonsters);

                            actorList.add(whale);
                            group.addActor(whale);

                        } else if (monName.startsWith("iceGolem")) {
                            IceGolem iceGolem = null;
                            iceGolem = (IceGolem) monsterActors.get(monName);

                            if (iceGolem == null) {
                                iceGolem = new IceGolem();
                                monsterActors.put(monName, iceGolem);
                            }

                            iceGolem.spawn(posX - 60, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    null, actorList, levelMonsters);

                            actorList.add(iceGolem);
                            group.addActor(iceGolem);

                        } else if (monName.startsWith("goblin")) {
                            BossMonster3 goblinBoss = null;
                            goblinBoss = (BossMonster3) monsterActors.get(monName);
                            if (goblinBoss == null) {
                                goblinBoss = new BossMonster3();
                                monsterActors.put(monName, goblinBoss);
                            }

                            goblinBoss.configure(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    null, actorList, levelMonsters);
                            if (!flip) {
                                goblinBoss.behaviorMode = 'B';
                                flip = true;
                            } else {
                                goblinBoss.behaviorMode = 'A';
                                flip = false;
                            }

                            actorList.add(goblinBoss);
                            group.addActor(goblinBoss);

                        } else if (monName.startsWith("orc")) {
                            BossMonster4 orcBoss = null;
                            orcBoss = (BossMonster4) monsterActors.get(monName);
                            if (orcBoss == null) {
                                orcBoss = new BossMonster4();
                                monsterActors.put(monName, orcBoss);
                            }

                            orcBoss.initialize(posX - 20, posY, monsterData, monsterHp,
                                    monsterPower, goldReward,
                                    this.wave, this.mode,
                                    null,
                                    actorList, levelMonsters, group, false, null);
                            actorList.add(orcBoss);
                            group.addActor(orcBoss);

                        } else if (monName.startsWith("heavy")) {
                            HeavyOrc heavyObj = Pools.obtain(HeavyOrc.class);

                            heavyObj.setup(posX, posY, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    null, actorList, levelMonsters);

                            actorList.add(heavyObj);
                            group.addActor(heavyObj);

                        } else if (monName.startsWith("skull")) {
                            if (monName.equals("skull1")) {
                                WitchSkull witchSkull = null;
                                witchSkull = (WitchSkull) monsterActors.get(monName);
                                if (witchSkull == null) {
                                    witchSkull = new WitchSkull();
                                    monsterActors.put(monName, witchSkull);
                                }

                                witchSkull.initialize(posX, posY, monsterData, monsterHp,
                                        monsterPower, goldReward,
                                        this.wave, this.mode,
                                        null, actorList, levelMonsters);

                                actorList.add(witchSkull);
                                group.addActor(witchSkull);

                            } else if (monName.equals("skull2")) {
                                DragonSkull dragonSkull = null;
                                dragonSkull = (DragonSkull) monsterActors.get(monName);
                                if (dragonSkull == null) {
                                    dragonSkull = new DragonSkull();
                                    monsterActors.put(monName, dragonSkull);
                                }

                                dragonSkull.reset5(posX, posY, monsterData, monsterHp,
                                        monsterPower, goldReward, this.wave, this.mode,
                                        null, actorList, levelMonsters);

                                actorList.add(dragonSkull);
                                group.addActor(dragonSkull);

                            } else if (monName.equals("skull4")) {
                                SkullArcher skullArcher = null;
                                skullArcher = (SkullArcher) monsterActors.get(monName);
                                if (skullArcher == null) {
                                    skullArcher = new SkullArcher();
                                    monsterActors.put(monName, skullArcher);
                                }

                                skullArcher.setup(posX, posY, monsterData, monsterHp, monsterPower,
                                        goldReward, this.wave, this.mode,
                                        null, actorList, levelMonsters);

                                actorList.add(skullArcher);
                                group.addActor(skullArcher);
                            }
                        }

                    } else if (monType == 'T') {

                        if (monName.equals("contraption2")) {
                            FloatingBomb tc = null;
                            // contraption2 gets 50 percent more power, so 1500 becomes 2250, and
                            // it starts 60 pixels higher. No other siege name is released here.
                            monsterPower = (int) (monsterPower + ((monsterPower * 50) / 100));
                            tc = Pools.obtain(FloatingBomb.class);
                            tc.reset4(posX, posY + 60, monsterData, monsterHp, monsterPower,
                                    goldReward,
                                    this.wave, this.mode, null, actorList, levelMonsters);
                            if (!flip) {
                                tc.behaviorMode = 'B';
                                flip = true;
                            } else {
                                tc.behaviorMode = 'A';
                                flip = false;
                            }

                            actorList.add(tc);
                            group.addActor(tc);
                        }

                    } else if (monType == 'O') {
                        OrcMonster om = Pools.obtain(OrcMonster.class);

                        om.configure(posX, posY, monsterData, monsterHp,
                                monsterPower, goldReward, this.wave, this.mode,
                                null, actorList, levelMonsters);

                        actorList.add(om);
                        group.addActor(om);

                    } else if (monType != 'S') {
                        monster = Pools.obtain(Enemy.class);

                        monster.spawn(posX, posY,
                                monsterAtlas.I(monName), monsterData, monsterHp,
                                monsterPower, goldReward,
                                this.wave, this.mode, null, actorList, levelMonsters);

                        actorList.add(monster);
                        group.addActor(monster);
                    }

                    iter.remove();

                    spawnIndex = spawnIndex + 1;
                    ++slotOffset;

                    if (spawnIndex >= totalCount) {
                        break;
                    }

                }

            } else {
                // While waiting, a cleared group adds 2 seconds per tick and the method returns,
                // so the support queue is not touched on these ticks.
                if (UiHelper.score >= spawnBatchSize) {
                    spawnTimer = spawnTimer + 2f;
                }
                return;
            }

        }

        // Support monsters are all released at once, placed by index at the three support points,
        // and index 3 and above reuse the last point written. skull4 as a boss is shifted 10
        // pixels right and up, skull11 gets behavior mode 'B', and a plain Enemy gets 'B' only at
        // index 2. The power default here is 1000.
        if (bossMonsterQueue != null && bossMonsterQueue.size > 0) {

            String[] coords = null;
            int spawnIndex = 0;

            for (Iterator iterBossMonster = bossMonsterQueue.iterator(); iterBossMonster.hasNext();) {
                DataNode monsterData = (DataNode) iterBossMonster.next();

                monName = monsterData.name;
                monType = monsterData.getChar("monsterType");

                if (statOverrides.get(monName + "hp") != null) {
                    monsterHp = Long.parseLong(statOverrides.get(monName + "hp"));
                } else {
                    monsterHp = 10000000;
                }

                if (statOverrides.get(monName + "power") != null) {
                    monsterPower = Integer.parseInt(statOverrides.get(monName + "power"));
                } else {
                    monsterPower = 1000;
                }
                goldReward = Integer.parseInt(statOverrides.get("gold"));

                if (goldBonus > 0) {
                    goldReward = goldReward + ((goldBonus * goldReward) / 100);
                }

                // resistance lowers monster power; bosses are not affected
                if (this.resistance > 0 && monType != 'B') {
                    monsterPower = (int) (monsterPower - ((monsterPower * resistance) / 100));
                }

                UiHelper.log("hp=" + monsterHp + "=power" + monsterPower + "=gold" + goldReward);

                // This overwrites entries 0 and 1 of the shared buffer, after the group above has
                // already read its points.
                coords = getSupportPositions(spawnIndex);
                if (coords == null) {
                    continue;
                }

                posX = Float.parseFloat(coords[0]);
                posY = Float.parseFloat(coords[1]);

                if (monType == 'B') {
                    if (monName.startsWith("skull")) {
                        if (monName.equals("skull4")) {
                            SkullArcher skullArcher = null;
                            skullArcher = (SkullArcher) monsterActors.get(monName);
                            if (skullArcher == null) {
                                skullArcher = new SkullArcher();
                                monsterActors.put(monName, skullArcher);
                            }
                            skullArcher.setup(posX + 10, posY + 10, monsterData, monsterHp,
                                    monsterPower, goldReward, this.wave, this.mode,
                                    null, actorList, levelMonsters);
                            actorList.add(skullArcher);
                            group.addActor(skullArcher);
                        }

                    }

                } else if (monName.startsWith("skull")) {
                    if (monName.equals("skull11")) {
                        SpearmanSkull spearmanSkull = Pools.obtain(SpearmanSkull.class);
                        spearmanSkull.initialize(posX, posY, monsterData, monsterHp,
                                monsterPower, goldReward, this.wave, this.mode,
                                null, actorList, levelMonsters);

                        actorList.add(spearmanSkull);
                        group.addActor(spearmanSkull);
                        spearmanSkull.behaviorMode = 'B';
                    }

                } else {
                    monster = Pools.obtain(Enemy.class);

                    monster.spawn(posX, posY,
                            monsterAtlas.I(monName), monsterData, monsterHp,
                            monsterPower, goldReward,
                            this.wave, this.mode, null, actorList, levelMonsters);

                    if (spawnIndex == 2) {
                        monster.behaviorMode = 'B';
                    }

                    actorList.add(monster);
                    group.addActor(monster);
                }

                iterBossMonster.remove();

                spawnIndex = spawnIndex + 1;

            }
        }
    }

    /**
     * Builds a wave from a named sub-table whose entries list stats directly: monstersA1 goes to
     * the main queue and monstersB1 to the support queue, which exists only in mode 'E'. hpArr and
     * powerArr each hold three values, index 0 for main monsters, 1 for support monsters and 2 for
     * any boss, as in "5000,20000,90000". Stats are stored per name, so a name in both lists ends
     * with the support value, and gold is one shared string.
     */
    public void setupTableWave(String levelTableName, int levelToWave) {
        this.wave = levelToWave;
        this.dwarfPending = false;
        this.bossIndex = 0;
        this.bossWave = false;
        this.bossSpawned = false;

        String waveKey = Integer.toString(levelToWave);
        DataNode waveTable = levelTable.get(levelTableName)
                .get(waveKey);

        if (waveTable != null) {
            // Every listed name must exist in the unit table, since its monsterType is read at
            // once.
            String[] monsterList = waveTable.getString("monstersA1").split(",");
            String[] hpArr = waveTable.getString("hpArr").split(",");
            String[] powerArr = waveTable.getString("powerArr").split(",");
            String gold = waveTable.getString("gold");
            String monName = "";
            char monType = 'A';

            for (int i = 0; i < monsterList.length; i++) {
                monName = monsterList[i];
                DataNode monsterData = unitTable.get(monName);

                monType = monsterData.getChar("monsterType");

                monsterQueue.add(monsterData);

                if (monType == 'B') {
                    statOverrides.put(monName + "hp", hpArr[2]);

                    statOverrides.put(monName + "power", powerArr[2]);

                } else {
                    statOverrides.put(monName + "hp", hpArr[0]);
                    statOverrides.put(monName + "power", powerArr[0]);
                }
            }

            statOverrides.put("gold", gold);

            spawnedCount = 0;
            if (groupList.size > 0) {
                groupList.clear();
            }

            // Group sizes are taken exactly as listed, with no shuffle and no boss placement. The
            // delays are 1 second for the first group and 10 seconds for each later one.
            String[] parts = waveTable.getString("group").split(",");

            for (int t = 0; t < parts.length; ++t) {
                groupList.add(Integer.parseInt(parts[t]));
            }

            waveDelays = new String[groupList.size];
            for (int i = 0; i < groupList.size; ++i) {
                if (i == 0) {
                    waveDelays[i] = "1";
                } else {
                    waveDelays[i] = "10";
                }
            }

            // boss
            monsterList = waveTable.getString("monstersB1").split(",");

            for (int i = 0; i < monsterList.length; i++) {
                monName = monsterList[i];
                DataNode monsterData = unitTable.get(monName);

                monType = monsterData.getChar("monsterType");

                bossMonsterQueue.add(monsterData);

                if (monType == 'B') {
                    statOverrides.put(monName + "hp", hpArr[2]);
                    statOverrides.put(monName + "power", powerArr[2]);
                } else {
                    statOverrides.put(monName + "hp", hpArr[1]);
                    statOverrides.put(monName + "power", powerArr[1]);
                }
            }

        }

    }

    public DataNode getLevelTable() {
        return levelTable;
    }

    public int getBossDamage() {
        return bossDamage;
    }

    public float getHpBonusRate() {
        return hpBonusRate;
    }

    public int getGoldBonus() {
        return goldBonus;
    }

    public boolean isGoldAdActive() {
        return goldAdActive;
    }

    public boolean isTreasureAdActive() {
        return treasureAdActive;
    }

    public boolean isVipActive() {
        return vipActive;
    }

    public boolean isSpeedAdActive() {
        return speedAdActive;
    }

    public int getCastleHealth() {
        return castleHealth;
    }

    public int getCastleAttack() {
        return castleAttack;
    }

    public int getCastleDefense() {
        return castleDefense;
    }

    public int getCastleRange() {
        return castleRange;
    }

    public int getCastleCooldown() {
        return castleCooldown;
    }

    public DataNode getUnitTable() {
        return unitTable;
    }

    public int getMonsterStrength() {
        return monsterStrength;
    }

    /**
     * Fixed strength table for waves 1 to 40, used by mode 'O'; wave 10 gives 3800. Any wave
     * outside 1 to 40, including 0 or negatives, gives 160000.
     */
    public int strengthForWave(int wave) {

        int result = 0;

        if (wave == 1) {
            result = 250;
        } else if (wave == 2) {
            result = 400;
        } else if (wave == 3) {
            result = 550;
        } else if (wave == 4) {
            result = 750;
        } else if (wave == 5) {
            result = 1000;
        } else if (wave == 6) {
            result = 1300;
        } else if (wave == 7) {
            result = 1800;
        } else if (wave == 8) {
            result = 2400;
        } else if (wave == 9) {
            result = 3000;
        } else if (wave == 10) {
            result = 3800;
        } else if (wave == 11) {
            result = 4500;
        } else if (wave == 12) {
            result = 5200;
        } else if (wave == 13) {
            result = 6000;
        } else if (wave == 14) {
            result = 7200;
        } else if (wave == 15) {
            result = 8500;
        } else if (wave == 16) {
            result = 10000;
        } else if (wave == 17) {
            result = 11000;
        } else if (wave == 18) {
            result = 12500;
        } else if (wave == 19) {
            result = 13500;
        } else if (wave == 20) {
            result = 14500;
        } else if (wave == 21) {
            result = 16000;
        } else if (wave == 22) {
            result = 18000;
        } else if (wave == 23) {
            result = 20500;
        } else if (wave == 24) {
            result = 24000;
        } else if (wave == 25) {
            result = 30000;
        } else if (wave == 26) {
            result = 35500;
        } else if (wave == 27) {
            result = 40000;
        } else if (wave == 28) {
            result = 45000;
        } else if (wave == 29) {
            result = 50000;
        } else if (wave == 30) {
            result = 55000;
        } else if (wave == 31) {
            result = 65000;
        } else if (wave == 32) {
            result = 70000;
        } else if (wave == 33) {
            result = 75000;
        } else if (wave == 34) {
            result = 80000;
        } else if (wave == 35) {
            result = 90000;
        } else if (wave == 36) {
            result = 100000;
        } else if (wave == 37) {
            result = 110000;
        } else if (wave == 38) {
            result = 120000;
        } else if (wave == 39) {
            result = 130000;
        } else if (wave == 40) {
            result = 150000;
        } else {
            result = 160000;
        }

        return result;
    }

    /**
     * Returns 40 for every level, so in mode 'O' an entry with per 25 yields 10 copies.
     */
    public float levelSizeForWave(int level) {
        return 40.0f;
    }
}

/*
 * Holds the player's quest, treasure and relic state as one lazily created shared instance. It
 * combines config trees from SaveData with encrypted per-player rows from its database. load()
 * must run first: it resolves the current main quest node, caches encrypted quest progress and
 * finish values, builds monster-to-treasure-group lookups and applies treasure bonuses. Progress
 * stays encrypted in memory and in storage, so reads decrypt and parse, and writes encrypt and
 * update both the database and the in-memory map. Relic (castle) levels are cached separately and
 * sorted into per-grade lists of ids still below their maximum level, which drive random picks and
 * remaining-level counts.
 */
package game.audio;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.CryptoHelper;
import app.core.UiHelper;
import db.QueryException;
import db.QueryResult;
import util2.DataNode;
import util2.ObjectList;

public class QuestState {

    private static QuestState instance;

    private DataNode mainNode;
    private DataNode groupNode;
    private DataNode questNode;
    private DataNode subNode;
    private CryptoHelper cipher;
    public DataNode treasureNode;
    public DataNode treasureItemNode;
    private DataNode relicNode;
    /**
     * Quest type code to encrypted progress text: "Q" is the current main quest and other codes
     * are sub-quest counters. Later loads overwrite entries but never clear the map.
     */
    private HashMap<String, String> questData = new HashMap<>();
    /**
     * Encrypted finish value per quest type; canClaimAnySub treats progress minus this value as
     * the unclaimed amount.
     */
    private HashMap<String, String> finishData = new HashMap<>();
    /**
     * Encrypted kill counts per monster id, filled only through setMonsterKill and read by
     * addMonsterKill.
     */
    private HashMap<String, String> monsterKillCounts = new HashMap<>();
    /**
     * Stays null until loadGrowWaves runs, and load() resets it to null; while it is null,
     * isSubGrown and hasPendingGrow both report false.
     */
    private HashMap<String, Integer> growWaves = null;
    private HashMap<String, DataNode> nodeCache = new HashMap<>();
    /**
     * Per-monster weight and group name, both taken from the treasureItem entry whose "monster"
     * list names the monster; a monster listed in several entries keeps the last one read.
     */
    private HashMap<String, Float> monsterWeights = new HashMap<>();
    private HashMap<String, String> monsterGroups = new HashMap<>();
    public int attackTimeBonus = 0;
    public int attackPowerBonus = 0;
    public int attackHealthBonus = 0;
    private int attackAllBonus = 0;
    public int passiveTimeBonus = 0;
    public int passivePowerBonus = 0;
    public int passiveHealthBonus = 0;
    private int passiveAllBonus = 0;
    private int goldBonus = 0;
    private int rateBonus = 0;
    /**
     * Relic id to current level. It is created in load(), so setLevel, updateCastle and
     * refreshCastleLevels need load() to have run.
     */
    private HashMap<String, Integer> castleLevels = null;
    /**
     * Ids of relics still below their "maxlevel", split by grade; refreshCastleLevels rebuilds
     * them and updateCastle trims them.
     */
    public ObjectList<String> ssCastles = new ObjectList<>();
    public ObjectList<String> sCastles = new ObjectList<>();
    public ObjectList<String> aCastles = new ObjectList<>();
    public ObjectList<String> bCastles = new ObjectList<>();
    public ObjectList<String> cCastles = new ObjectList<>();

    /**
     * Creates the instance on first call; later calls return that same object.
     */
    public static QuestState getInstance() {
        if (instance == null) {
            instance = new QuestState();
        }
        return instance;
    }

    /**
     * Any exception is printed and swallowed, so a failure midway keeps the fields set so far and
     * skips the rest, for example the treasure bonuses.
     */
    public void load() {
        try {
            growWaves = null;
            mainNode = SaveData.getInstance().getQuestTable().getChild("main");
            String groupName = SaveData.getInstance().getMainQuestGroup();
            // Main quest index within the current group; getChildAt uses it as a position among
            // the group's "quest" children.
            int mainQuest = SaveData.getInstance().getMainQuest();
            groupNode = this.mainNode.getChild(groupName);
            questNode = groupNode.getChild("quest").getChildAt(mainQuest);
            this.subNode = SaveData.getInstance().getQuestTable().getChild("sub");
            this.treasureNode = SaveData.getInstance().getQuestTable().getChild("treasure");
            treasureItemNode = SaveData.getInstance().getQuestTable().getChild("treasureItem");
            cipher = CryptoHelper.getInstance();
            relicNode = SaveData.getInstance().getMiscTable().getChild("relic");
            castleLevels = new HashMap<>();
            // Rows are copied as stored, still encrypted; decryption happens on each read.
            QueryResult questResult = SaveData.getInstance().queryAll("quest", "questType, data, finishData");
            while (questResult.next()) {
                questData.put(questResult.getString("questType"), questResult.getString("data"));
                finishData.put(questResult.getString("questType"), questResult.getString("finishData"));
            }
            DataNode.JsonIterator itemIter = treasureItemNode.iterator();
            while (itemIter.hasNext()) {
                DataNode itemNode = itemIter.next();
                String group = itemNode.name;
                // Comma-separated monster ids; each one gets this entry's "per" weight and the
                // entry's name as its group.
                String[] monsters = itemNode.getString("monster").split(",");
                float per = itemNode.getFloat("per");
                for (int i = 0; i < monsters.length; i++) {
                    String monster = monsters[i];
                    monsterWeights.put(monster, per);
                    monsterGroups.put(monster, group);
                }
            }
            // Every bonus except rateBonus is zeroed here, so each reload starts from zero before
            // the treasure rows below set the bonuses again.
            attackTimeBonus = 0;
            attackPowerBonus = 0;
            attackHealthBonus = 0;
            attackAllBonus = 0;
            passiveTimeBonus = 0;
            passivePowerBonus = 0;
            passiveHealthBonus = 0;
            passiveAllBonus = 0;
            goldBonus = 0;
            QueryResult treasureResult = SaveData.getInstance().queryAll("treasure", "id, level");
            while (treasureResult.next()) {
                // Treasure rows store both id and level encrypted. The level selects the child of
                // the treasure's "level" node named by that number, and its "data" becomes the
                // bonus for the treasure's "skillType".
                String treasureId = cipher.decrypt(treasureResult.getString("id"));
                int level = Integer.parseInt(cipher.decrypt(treasureResult.getString("level")));
                DataNode treasure = treasureNode.getChild(treasureId);
                setBonus(treasure.getString("skillType"), treasure.getChild("level").getChild(Integer.toString(level)).getInt("data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when some growSub entry's "wave" is at or below the last cleared defence wave and its
     * id is not yet in growWaves. It is checked only when growWaves is loaded and holds fewer than
     * 30 entries; otherwise the result is false. Example: last cleared wave 12 and an unrecorded
     * entry with wave 10 give true.
     */
    public boolean hasPendingGrow() {
        if (this.growWaves != null && this.growWaves.size() < 30) {
            int wave = SaveData.getInstance().getDefenceLastClearWave();
            DataNode growNode = SaveData.getInstance().getQuestTable().getChild("growSub");
            DataNode.JsonIterator iter = growNode.iterator();
            while (iter.hasNext()) {
                DataNode node = iter.next();
                String key = node.name;
                if (node.getInt("wave") <= wave && this.growWaves != null && this.growWaves.get(key) == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares decrypted "Q" progress with getQuestGoal, so the goal's token scaling applies here
     * too.
     */
    public boolean canCompleteQuest() throws BadPaddingException, IllegalBlockSizeException {
        int goal = this.getQuestGoal();
        return Integer.parseInt(cipher.decrypt(questData.get("Q"))) >= goal;
    }

    /**
     * Returns on the first claimable entry. For "Q" the test is progress against the main goal.
     * For other keys the sub config's "data" is the threshold for progress minus finish value, and
     * keys without sub config are skipped. Example: progress 150, finish 100 and data 50 give 50 ≥
     * 50, so the entry is claimable.
     */
    public boolean canClaimAnySub() throws BadPaddingException, IllegalBlockSizeException {
        Iterator<String> iter = this.questData.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.equals("Q")) {
                int goal = this.getQuestGoal();
                if (Integer.parseInt(cipher.decrypt(questData.get(key))) >= goal) {
                    return true;
                }
            } else {
                DataNode subData = this.subNode.getChild(key);
                if (subData != null) {
                    int reward = subData.getInt("data");
                    // The subtraction runs in long, so large values cannot wrap around.
                    if ((long)Integer.parseInt(cipher.decrypt(questData.get(key))) - Integer.parseInt(cipher.decrypt(finishData.get(key))) >= reward) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isSubGrown(String groupId) {
        // True only when grow data has been loaded and contains this id.
        return growWaves != null && growWaves.get(groupId) != null;
    }

    /**
     * Scales chance up by rateBonus percent, then divides by 10 before rolling. Example: chance 20
     * with rateBonus 50 gives (20 + 10) / 10 = 3.
     */
    public boolean rollChance(float chance) {
        if (UiHelper.rollChance((chance + rateBonus * chance / 100f) / 10f)) {
            return true;
        }
        return false;
    }

    /**
     * Without isMain, the index advances by one within the current group. With isMain, the group
     * switches to the one named by "nextGrup" and the index restarts at 0. The index setMainQuest
     * returns decides the new current quest, and in-memory "Q" is reset to an encrypted zero.
     */
    public int advanceQuest(boolean isMain) throws QueryException, BadPaddingException, IllegalBlockSizeException {
        int nextQuest = SaveData.getInstance().getMainQuest() + 1;
        String zero = cipher.encrypt("0");
        String nextGroup = "";
        if (isMain) {
            nextGroup = groupNode.getString("nextGrup");
            groupNode = mainNode.getChild(nextGroup);
            nextQuest = 0;
        }
        int newQuest = SaveData.getInstance().setMainQuest(isMain, nextGroup, zero, nextQuest);
        // If the named next group does not exist, groupNode becomes null and questNode keeps
        // pointing at the previous quest.
        if (groupNode != null) {
            questNode = groupNode.getChild("quest").getChildAt(newQuest);
        }
        questData.put("Q", zero);
        return newQuest;
    }

    /**
     * Adds amount to the current finish value for this type, then stores the encrypted sum both in
     * the database and in finishData. If that read fails, getFinishValue falls back to the type's
     * progress.
     */
    public void addProgress(String questType, long amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
        amount += getInstance().getFinishValue(questType);
        String newValue = cipher.encrypt(Long.toString(amount));
        SaveData.getInstance().updateQuestFinish(questType, newValue);
        this.finishData.put(questType, newValue);
    }

    /**
     * Needs load() first, which creates castleLevels and relicNode; a printed exception leaves the
     * lists partly rebuilt.
     */
    public void refreshCastleLevels() {
        try {
            if (ssCastles.size > 0) {
                ssCastles.clear();
            }
            if (sCastles.size > 0) {
                sCastles.clear();
            }
            if (aCastles.size > 0) {
                aCastles.clear();
            }
            if (bCastles.size > 0) {
                bCastles.clear();
            }
            if (cCastles.size > 0) {
                cCastles.clear();
            }
            StringBuilder sqlBuilder = new StringBuilder();
            DataNode.JsonIterator relicIter = relicNode.iterator();
            while (relicIter.hasNext()) {
                DataNode relicData = relicIter.next();
                String id = relicData.name;
                String grade = relicData.getString("grade");
                int maxLevel = relicData.getInt("maxlevel");
                int level = 0;
                // Rows are matched by encrypted id, so the lookup depends on encrypt giving the
                // same text for the same id every time.
                QueryResult castleResult = SaveData.getInstance().queryHero("castle", "level", "id='" + cipher.encrypt(id) + "'");
                if (castleResult.next()) {
                    level = Integer.parseInt(cipher.decrypt(castleResult.getString("level")));
                } else {
                    sqlBuilder.append("insert into castle (id,level) values(");
                    sqlBuilder.append("'").append(cipher.encrypt(id)).append("'").append(",'").append(cipher.encrypt("0")).append("'").append(");");
                }
                // Every relic is recorded here whatever its grade, but it joins a grade list only
                // while below "maxlevel"; grades other than SS, S, A, B and C join none.
                castleLevels.put(id, Integer.valueOf(level));
                if (grade.equals("SS") && level < maxLevel) {
                    ssCastles.add(id);
                    continue;
                }
                if (grade.equals("S") && level < maxLevel) {
                    sCastles.add(id);
                    continue;
                }
                if (grade.equals("A") && level < maxLevel) {
                    aCastles.add(id);
                    continue;
                }
                if (grade.equals("B") && level < maxLevel) {
                    bCastles.add(id);
                    continue;
                }
                if (!grade.equals("C") || level >= maxLevel) continue;
                cCastles.add(id);
            }
            if (sqlBuilder.length() > 0) {
                SaveData.getInstance().execBatchSql(sqlBuilder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadGrowWaves creates the map before reading anything, so growWaves is non-null here even if
     * that load threw and the error was ignored.
     */
    public void putGrow(String key, int value) {
        if (growWaves == null) {
            try {
                loadGrowWaves();
            } catch (Exception e) {}
        }
        growWaves.put(key, value);
    }

    /**
     * Makes two independent updates. If the current main quest has this type, "Q" moves toward the
     * goal. For 'W', amount is the new absolute value and is saved only once it reaches the goal.
     * For other types, amount is added to stored progress and saved only while progress is below
     * the goal. The result is capped at the goal: goal 100, progress 90 and amount 25 give 100.
     * Then, for the listed sub types, that type's counter grows by amount with no cap.
     */
    public void addQuestValue(char type, long amount) {
        try {
            int current;
            if (questNode != null && this.questNode.getChar("questType") == type) {
                boolean update = false;
                int goal = this.getQuestGoal();
                long total;
                if (type == 'W') {
                    if (amount >= goal) {
                        update = true;
                    }
                    total = amount;
                } else {
                    current = Integer.parseInt(cipher.decrypt(questData.get("Q")));
                    update = current < goal;
                    total = current + amount;
                }
                if (total > goal) {
                    total = goal;
                }
                if (update) {
                    String encrypted = cipher.encrypt(Long.toString(total));
                    SaveData.getInstance().updateQuestData("Q", encrypted);
                    questData.put("Q", encrypted);
                }
            }
            String slotId = String.valueOf(type);
            // 'T' is one of these counters; its value raises goals in getQuestGoal and gold
            // rewards in getRewardAmount.
            if (type == 'M' || type == 'R' || type == 'D' || type == 'E' || type == 'I' || type == 'T' || type == 'J' || type == 'G' || type == 'A') {
                current = Integer.parseInt(cipher.decrypt(questData.get(slotId)));
                String encrypted = cipher.encrypt(Long.toString(current + amount));
                SaveData.getInstance().updateQuestData(slotId, encrypted);
                questData.put(slotId, encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes the cached level; unlike updateCastle, it leaves the grade lists as they are.
     */
    public void setLevel(String id, int level) {
        castleLevels.put(id, level);
    }

    /**
     * Records the new level. Once it reaches maxLevel, it removes the first match found scanning
     * from the end of that grade's list, and any grade other than SS, S, A or B is treated as C.
     * Below maxLevel the lists stay unchanged.
     */
    public void updateCastle(String castleId, String grade, int level, int maxLevel) {
        castleLevels.put(castleId, level);
        int i;
        if (level >= maxLevel) {
            if (grade.equals("SS")) {
                for (i = ssCastles.size - 1; i >= 0; --i) {
                    if (!ssCastles.get(i).equals(castleId)) continue;
                    ssCastles.removeAt(i);
                    break;
                }
            } else if (grade.equals("S")) {
                for (i = sCastles.size - 1; i >= 0; --i) {
                    if (!sCastles.get(i).equals(castleId)) continue;
                    sCastles.removeAt(i);
                    break;
                }
            } else if (grade.equals("A")) {
                for (i = aCastles.size - 1; i >= 0; --i) {
                    if (!aCastles.get(i).equals(castleId)) continue;
                    aCastles.removeAt(i);
                    break;
                }
            } else if (grade.equals("B")) {
                for (i = bCastles.size - 1; i >= 0; --i) {
                    if (!bCastles.get(i).equals(castleId)) continue;
                    bCastles.removeAt(i);
                    break;
                }
            } else {
                for (i = cCastles.size - 1; i >= 0; --i) {
                    if (!cCastles.get(i).equals(castleId)) continue;
                    cCastles.removeAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Assigns rather than adds, so when several treasures share a skillType during load(), the
     * last one read sets the value; unknown codes are ignored.
     */
    public void setBonus(String bonusType, int bonusValue) {
        if (bonusType.equals("AT")) {
            attackTimeBonus = bonusValue;
        } else if (bonusType.equals("AP")) {
            attackPowerBonus = bonusValue;
        } else if (bonusType.equals("AH")) {
            attackHealthBonus = bonusValue;
        } else if (bonusType.equals("AA")) {
            attackAllBonus = bonusValue;
        } else if (bonusType.equals("PT")) {
            passiveTimeBonus = bonusValue;
        } else if (bonusType.equals("PP")) {
            passivePowerBonus = bonusValue;
        } else if (bonusType.equals("PH")) {
            passiveHealthBonus = bonusValue;
        } else if (bonusType.equals("PA")) {
            passiveAllBonus = bonusValue;
        } else if (bonusType.equals("G")) {
            goldBonus = bonusValue;
        }
    }

    public void setRate(int rate) {
        rateBonus = rate;
    }

    /**
     * Adds amount to the stored count of an existing row; when no row has this encrypted id,
     * nothing is written.
     */
    public void addTreasureItem(String key, int amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
        String encrypted = CryptoHelper.getInstance().encrypt(key);
        QueryResult result = SaveData.getInstance().queryById("treasureItem", "cnt", encrypted);
        if (result.next()) {
            int current = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("cnt")));
            String newValue = Integer.toString(current + amount);
            StringBuffer sb = new StringBuffer();
            sb.append("update treasureItem set cnt = ").append("'").append(CryptoHelper.getInstance().encrypt(newValue)).append("' where id =").append("'").append(encrypted).append("'");
            SaveData.getInstance().execSql(sb.toString());
        }
    }

    /**
     * Tries B, then A, then S, each with its own roll, and returns the first that succeeds.
     * Otherwise it falls back to the first non-empty list in the order C, B, A, S, SS, so SS is
     * picked only when every other list is empty; "" means all five are empty.
     */
    public String pickRandomCastle() {
        if (bCastles.size > 0 && UiHelper.rollChance(2.6f)) {
            return bCastles.random();
        }
        if (aCastles.size > 0 && UiHelper.rollChance(1.24f)) {
            return aCastles.random();
        }
        if (sCastles.size > 0 && UiHelper.rollChance(0.55f)) {
            return sCastles.random();
        }
        if (cCastles.size > 0) {
            return cCastles.random();
        }
        if (bCastles.size > 0) {
            return bCastles.random();
        }
        if (aCastles.size > 0) {
            return aCastles.random();
        }
        if (sCastles.size > 0) {
            return sCastles.random();
        }
        if (ssCastles.size > 0) {
            return ssCastles.random();
        }
        return "";
    }

    /**
     * Sets stored main progress straight to the current goal, token scaling included.
     */
    public void syncQuestProgress() throws BadPaddingException, IllegalBlockSizeException {
        if (questNode != null) {
            int goal = this.getQuestGoal();
            String encrypted = cipher.encrypt(Integer.toString(goal));
            SaveData.getInstance().updateQuestData("Q", encrypted);
            questData.put("Q", encrypted);
        }
    }

    public DataNode getQuestNode() {
        return questNode;
    }

    public DataNode getGroupNode() {
        return groupNode;
    }

    public DataNode getSubNode() {
        return subNode;
    }

    /**
     * Any grade other than SS, S, A or B, C included, gets light gray.
     */
    public Color getGradeColor(String grade) {
        if (grade.equals("SS")) {
            return Color.GOLD;
        }
        if (grade.equals("S")) {
            return Color.GOLDENROD;
        }
        if (grade.equals("A")) {
            return Color.SALMON;
        }
        if (grade.equals("B")) {
            return Color.SKY;
        }
        return Color.LIGHT_GRAY;
    }

    // In groups starting with "R", M and R quest goals grow with the "T" counter
    public int getQuestGoal() {
        // The base goal comes from the quest's "data", so questNode must be non-null; with no
        // group node this base value is returned unchanged.
        int goal = questNode.getInt("data");
        if (groupNode != null) {
            char qType = questNode.getChar("questType");
            if ((qType == 'M' || qType == 'R') && groupNode.name.startsWith("R")) {
                long tokens = this.getQuestValue("T");
                // Below 180 tokens the goal is unchanged. Each band includes its upper bound: 200
                // adds 100 for M and 1 for R, while 201 adds 200 and 1. At 450 the additions are
                // 300 and 2, and above 2100 they stay at 2000 and 6.
                if (tokens >= 180L && tokens <= 200L) {
                    if (qType == 'M') {
                        goal += 100;
                    }
                    if (qType == 'R') {
                        ++goal;
                    }
                } else if (tokens > 200L && tokens <= 300L) {
                    if (qType == 'M') {
                        goal += 200;
                    }
                    if (qType == 'R') {
                        ++goal;
                    }
                } else if (tokens > 300L && tokens <= 400L) {
                    if (qType == 'M') {
                        goal += 200;
                    }
                    if (qType == 'R') {
                        ++goal;
                    }
                } else if (tokens > 400L && tokens <= 500L) {
                    if (qType == 'M') {
                        goal += 300;
                    }
                    if (qType == 'R') {
                        goal += 2;
                    }
                } else if (tokens > 500L && tokens <= 600L) {
                    if (qType == 'M') {
                        goal += 400;
                    }
                    if (qType == 'R') {
                        goal += 2;
                    }
                } else if (tokens > 600L && tokens <= 700L) {
                    if (qType == 'M') {
                        goal += 500;
                    }
                    if (qType == 'R') {
                        goal += 2;
                    }
                } else if (tokens > 700L && tokens <= 800L) {
                    if (qType == 'M') {
                        goal += 600;
                    }
                    if (qType == 'R') {
                        goal += 3;
                    }
                } else if (tokens > 800L && tokens <= 900L) {
                    if (qType == 'M') {
                        goal += 700;
                    }
                    if (qType == 'R') {
                        goal += 3;
                    }
                } else if (tokens > 900L && tokens <= 1000L) {
                    if (qType == 'M') {
                        goal += 800;
                    }
                    if (qType == 'R') {
                        goal += 3;
                    }
                } else if (tokens > 1000L && tokens <= 1100L) {
                    if (qType == 'M') {
                        goal += 900;
                    }
                    if (qType == 'R') {
                        goal += 4;
                    }
                } else if (tokens > 1100L && tokens <= 1200L) {
                    if (qType == 'M') {
                        goal += 1000;
                    }
                    if (qType == 'R') {
                        goal += 4;
                    }
                } else if (tokens > 1200L && tokens <= 1300L) {
                    if (qType == 'M') {
                        goal += 1100;
                    }
                    if (qType == 'R') {
                        goal += 4;
                    }
                } else if (tokens > 1300L && tokens <= 1400L) {
                    if (qType == 'M') {
                        goal += 1200;
                    }
                    if (qType == 'R') {
                        goal += 5;
                    }
                } else if (tokens > 1400L && tokens <= 1500L) {
                    if (qType == 'M') {
                        goal += 1300;
                    }
                    if (qType == 'R') {
                        goal += 5;
                    }
                } else if (tokens > 1500L && tokens <= 1600L) {
                    if (qType == 'M') {
                        goal += 1400;
                    }
                    if (qType == 'R') {
                        goal += 5;
                    }
                } else if (tokens > 1600L && tokens <= 1700L) {
                    if (qType == 'M') {
                        goal += 1500;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                } else if (tokens > 1700L && tokens <= 1800L) {
                    if (qType == 'M') {
                        goal += 1600;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                } else if (tokens > 1800L && tokens <= 1900L) {
                    if (qType == 'M') {
                        goal += 1700;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                } else if (tokens > 1900L && tokens <= 2000L) {
                    if (qType == 'M') {
                        goal += 1800;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                } else if (tokens > 2000L && tokens <= 2100L) {
                    if (qType == 'M') {
                        goal += 1900;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                } else if (tokens > 2100L) {
                    if (qType == 'M') {
                        goal += 2000;
                    }
                    if (qType == 'R') {
                        goal += 6;
                    }
                }
            }
        }
        return goal;
    }

    /**
     * Only quests with reward type 'G' get a bonus from the "T" counter. Below 150 there is none,
     * up to 200 it is 10000, and it grows by 10000 for each further 50, reaching 300000 above
     * 1600. Example: 420 falls in the ≤450 band and adds 60000. The local questNode is read from
     * the shared instance and hides the field of the same name.
     */
    public int getRewardAmount() {
        DataNode questNode = getInstance().getQuestNode();
        int reward = questNode.getInt("reward");
        if (questNode.getChar("rewardType") == 'G') {
            long tokens = this.getQuestValue("T");
            if (tokens >= 150L) {
                if (tokens <= 200L) {
                    reward += 10000;
                } else if (tokens <= 250L) {
                    reward += 20000;
                } else if (tokens <= 300L) {
                    reward += 30000;
                } else if (tokens <= 350L) {
                    reward += 40000;
                } else if (tokens <= 400L) {
                    reward += 50000;
                } else if (tokens <= 450L) {
                    reward += 60000;
                } else if (tokens <= 500L) {
                    reward += 70000;
                } else if (tokens <= 550L) {
                    reward += 80000;
                } else if (tokens <= 600L) {
                    reward += 90000;
                } else if (tokens <= 650L) {
                    reward += 100000;
                } else if (tokens <= 700L) {
                    reward += 110000;
                } else if (tokens <= 750L) {
                    reward += 120000;
                } else if (tokens <= 800L) {
                    reward += 130000;
                } else if (tokens <= 850L) {
                    reward += 140000;
                } else if (tokens <= 900L) {
                    reward += 150000;
                } else if (tokens <= 950L) {
                    reward += 160000;
                } else if (tokens <= 1000L) {
                    reward += 170000;
                } else if (tokens <= 1050L) {
                    reward += 180000;
                } else if (tokens <= 1100L) {
                    reward += 190000;
                } else if (tokens <= 1150L) {
                    reward += 200000;
                } else if (tokens <= 1200L) {
                    reward += 210000;
                } else if (tokens <= 1250L) {
                    reward += 220000;
                } else if (tokens <= 1300L) {
                    reward += 230000;
                } else if (tokens <= 1350L) {
                    reward += 240000;
                } else if (tokens <= 1400L) {
                    reward += 250000;
                } else if (tokens <= 1450L) {
                    reward += 260000;
                } else if (tokens <= 1500L) {
                    reward += 270000;
                } else if (tokens <= 1550L) {
                    reward += 280000;
                } else if (tokens <= 1600L) {
                    reward += 290000;
                } else {
                    reward += 300000;
                }
            }
        }
        return reward;
    }

    /**
     * Returns the decrypted finish value for a slot. If decrypting or parsing throws, the error is
     * printed and the slot's progress value is used instead. The text is parsed as int and then
     * widened to long.
     */
    public long getFinishValue(String slotId) {
        long value;
        try {
            value = Integer.parseInt(cipher.decrypt(finishData.get(slotId)));
        } catch (Exception e) {
            e.printStackTrace();
            value = getQuestValue(slotId);
        }
        return value;
    }

    /**
     * Returns the decrypted progress for a slot, or 0 when decrypting or parsing throws.
     */
    public long getQuestValue(String slotId) {
        long value;
        try {
            value = Integer.parseInt(cipher.decrypt(questData.get(slotId)));
        } catch (Exception e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Sums maxlevel minus current level over relics still in the grade lists. The grade argument
     * widens the set: 0 counts SS and S, 1 adds A, 2 or more adds B and C, and a negative grade
     * gives 0. Every listed id needs a level in castleLevels. Example: an S relic at level 3 of 10
     * and an A relic at 8 of 10 give 7 for grade 0 and 9 for grade 1.
     */
    public int countRemainingLevels(int grade) {
        int count = 0;
        int i;
        if (ssCastles.size > 0 && grade >= 0) {
            for (i = 0; i < this.ssCastles.size; i++) {
                String id = ssCastles.get(i);
                count += this.relicNode.getChild(id).getInt("maxlevel") - castleLevels.get(id).intValue();
            }
        }
        if (sCastles.size > 0 && grade >= 0) {
            for (i = 0; i < sCastles.size; i++) {
                String id = sCastles.get(i);
                count += this.relicNode.getChild(id).getInt("maxlevel") - castleLevels.get(id).intValue();
            }
        }
        if (aCastles.size > 0 && grade >= 1) {
            for (i = 0; i < aCastles.size; i++) {
                String id = aCastles.get(i);
                count += this.relicNode.getChild(id).getInt("maxlevel") - castleLevels.get(id).intValue();
            }
        }
        if (bCastles.size > 0 && grade >= 2) {
            for (i = 0; i < bCastles.size; i++) {
                String id = bCastles.get(i);
                count += this.relicNode.getChild(id).getInt("maxlevel") - castleLevels.get(id).intValue();
            }
        }
        if (cCastles.size > 0 && grade >= 2) {
            for (i = 0; i < cCastles.size; i++) {
                String id = cCastles.get(i);
                count += this.relicNode.getChild(id).getInt("maxlevel") - castleLevels.get(id).intValue();
            }
        }
        return count;
    }

    public DataNode getRelicNode() {
        return relicNode;
    }

    /**
     * Returns the live map, so changes made by callers alter this state.
     */
    public HashMap<String, Integer> getLevels() {
        return castleLevels;
    }

    /**
     * Number of relics still below their maximum level, across all grades.
     */
    public int countCastles() {
        return ssCastles.size + sCastles.size + aCastles.size + bCastles.size + cCastles.size;
    }

    /**
     * Returns level times the relic's "dataAdd", or 0 when no level is cached. Example: level 3
     * and dataAdd 5 give 15.
     */
    public int getLevelBonus(String id) {
        int level = 0;
        if (castleLevels != null && castleLevels.get(id) != null) {
            level = castleLevels.get(id).intValue();
            DataNode bonusNode = relicNode.getChild(id);
            level *= bonusNode.getInt("dataAdd");
        }
        return level;
    }

    public int getAttackAllBonus() {
        return attackAllBonus;
    }

    public int getPassiveAllBonus() {
        return passiveAllBonus;
    }

    public int getGoldBonus() {
        return goldBonus;
    }

    public HashMap<String, String> getMonsterGroups() {
        return monsterGroups;
    }

    public int getRate() {
        return rateBonus;
    }

    public HashMap<String, Float> getMonsterWeights() {
        return monsterWeights;
    }

    /**
     * Runs only while the map is null. It maps each questGrow row's decrypted id to the "wave" of
     * the growSub entry with that name.
     */
    public void loadGrowWaves() throws QueryException, BadPaddingException, IllegalBlockSizeException {
        if (growWaves == null) {
            growWaves = new HashMap<>();
            DataNode growNode = SaveData.getInstance().getQuestTable().getChild("growSub");
            QueryResult result = SaveData.getInstance().queryAll("questGrow", "id");
            while (result.next()) {
                String key = CryptoHelper.getInstance().decrypt(result.getString("id"));
                growWaves.put(key, growNode.getChild(key).getInt("wave"));
            }
        }
    }

    /**
     * Needs this monster's encrypted count to have been set through setMonsterKill. Counts above
     * 11000000 stop growing. The new value goes to the hero row keyed by UiHelper.pendingValues
     * for this monster, and into the cache.
     */
    public void addMonsterKill(String monsterId) throws QueryException, BadPaddingException, IllegalBlockSizeException {
        int kills = Integer.parseInt(cipher.decrypt(monsterKillCounts.get(monsterId)));
        if (kills > 11000000) { return; }
        kills++;
        String encrypted = cipher.encrypt(Integer.toString(kills));
        SaveData.getInstance().updateHeroField("monsterKill", encrypted, UiHelper.pendingValues.get(monsterId));
        monsterKillCounts.put(monsterId, encrypted);
    }

    /**
     * Uses the same cap as addMonsterKill but reads the count from the database and adds all kills
     * in one step; monsterKillCounts is left unchanged.
     */
    public void addHeroMonsterKill(String monsterId, int kills) throws QueryException, BadPaddingException, IllegalBlockSizeException {
        QueryResult result = SaveData.getInstance().queryById("hero", "monsterKill", UiHelper.pendingValues.get(monsterId));
        if (result.next()) {
            int current = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("monsterKill")));
            if (current > 11000000) { return; }
            String encrypted = cipher.encrypt(Integer.toString(current + kills));
            SaveData.getInstance().updateHeroField("monsterKill", encrypted, UiHelper.pendingValues.get(monsterId));
        }
    }

    public void setMonsterKill(String monsterId, String value) {
        monsterKillCounts.put(monsterId, value);
    }

}

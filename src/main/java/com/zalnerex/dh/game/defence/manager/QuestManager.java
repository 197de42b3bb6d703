/*
 * Keeps quest progress, treasure bonuses and relic levels for the game in one shared instance,
 * built from the quest, treasure and relic tables of DataManager and from its database rows.
 * Progress counters are held as AES-encrypted strings in maps keyed by quest type. Each update
 * decrypts a counter, adds to it, encrypts it again, writes it through DataManager and then
 * replaces the map entry, so memory and storage hold the same value. init must run first, since it
 * sets encryptUtils, the quest tables and relicLevelMap; growInit and relicInit load the
 * grow-quest and relic-grade state on their own. Main-quest targets and gold rewards grow in tiers
 * with the counter stored under "T".
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 퀘스트 매니저
 *
 */
public class QuestManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static QuestManager questManager;

    /**
     * Set by init; every method that calls through this field needs init to have run first.
     */
    private EncryptUtils encryptUtils;

    /**
     * Quest type key to encrypted progress count, from the "data" column; the key "Q" holds
     * progress on the current main quest.
     */
    private HashMap<String, String> questMap = new HashMap<String, String>();
    /**
     * Quest type key to the encrypted count already used up by finished sub-quests; isCheckQuest
     * subtracts it from the matching questMap count.
     */
    private HashMap<String, String> questFinishMap = new HashMap<String, String>();
    /**
     * Hero type to encrypted kill count, filled by heroMonsterKillInit and read and updated by the
     * one-argument heroMonsterKill.
     */
    private HashMap<String, String> heroMonsterKill = new HashMap<String, String>();
    /**
     * Null means grow quests are not loaded yet: isCheckGrowSub and isGrowQuestCheck return false
     * until growInit runs, and init sets it back to null.
     */
    private HashMap<String, Integer> questGrowFinishMap = null;


    private JsonValue questJson;
    private JsonValue currentMainQuest;
    private JsonValue currentMainQuestGroup;
    private JsonValue currentSubQuest;

    private HashMap<String, JsonValue> treasureWave = new HashMap<String, JsonValue>();

    /**
     * Monster id to drop chance, taken from the "per" value of each treasureItem entry and later
     * scaled in place by setTreasureMonsterInit.
     */
    private HashMap<String, Float> treasureMonster = new HashMap<String, Float>();

    /**
     * Monster id to treasure item id; when one monster is listed under several items, the item
     * iterated last wins.
     */
    private HashMap<String, String> treasureItem = new HashMap<String, String>();

    public JsonValue treasureItemJson;
    public JsonValue treasureJson;
    /**
     * Bonus percentages written by setTreasureData from the owned treasures; init zeroes them
     * before it applies the saved treasures again.
     */
    public int treasureTowerAtackPer = 0;
    public int treasurePetAtackPer = 0;
    public int treasureHeroAtackPer = 0;
    private int treasureAllAtackPer = 0;
    public int treasureTowerCriticalPowerPer = 0;
    public int treasurePetCriticalPowerPer = 0;
    public int treasureHeroCriticalPowerPer = 0;
    private int treasureAllCriticalPowerPer = 0;
    private int treasureGoldPer = 0;
    private int treasureItemPer = 0;

    /**
     * Relic id to current level; init creates it empty and relicInit fills it, so the relic
     * methods need init first.
     */
    private HashMap<String, Integer> relicLevelMap = null;

    /**
     * Ids of relics per grade that are still below their max level; relicInit builds these lists,
     * the four-argument setRelicLevel removes relics that reach max, and buyRelic draws from them.
     */
    public Array<String> relicSS = new Array<String>();
    public Array<String> relicS = new Array<String>();
    public Array<String> relicA = new Array<String>();
    public Array<String> relicB = new Array<String>();
    public Array<String> relicC = new Array<String>();
    private JsonValue relicJson;

    public static QuestManager getInstance() {
        if (questManager == null) {
            questManager = new QuestManager();
        }

        return questManager;
    }

    /**
     * Loads the tables, then the quest rows, then the monster drop maps, then the treasure
     * bonuses, in that order. Any exception is only printed and ends the method, so fields set
     * after the failing step keep their old or null values.
     */
    public void init() {
        try {
            questGrowFinishMap = null;

            questJson = DataManager.getInstance().getQuest().get("main");
            String group = DataManager.getInstance().getMainQuestGroup();
            int count = DataManager.getInstance().getMainQuest();
            currentMainQuestGroup = questJson.get(group);
            // The saved group name picks the group, and the saved count is an index into that
            // group's "quest" array.
            currentMainQuest = currentMainQuestGroup.get("quest").get(count);


            currentSubQuest = DataManager.getInstance().getQuest().get("sub");

            treasureJson = DataManager.getInstance().getQuest().get("treasure");
            treasureItemJson = DataManager.getInstance().getQuest().get("treasureItem");

            encryptUtils = EncryptUtils.getInstance();


            relicJson = DataManager.getInstance().getOtherLevelTbl().get("relic");
            relicLevelMap = new HashMap<String, Integer>();

            DatabaseCursor cursor = DataManager.getInstance().listDataInfo("quest", "questType, data, finishData");
            while (cursor.next()) {

                // Values are kept encrypted here and decrypted only when read; a second row of the
                // same type replaces the first.
                questMap.put(cursor.getString("questType"), cursor.getString("data"));
                questFinishMap.put(cursor.getString("questType"), cursor.getString("finishData"));
            }

            Iterator<JsonValue> jsonValueIterator = treasureItemJson.iterator();

            while (jsonValueIterator.hasNext()) {
                JsonValue reward = jsonValueIterator.next();

                String id = reward.name;
                // "monster" is a comma-separated list: an entry with monster "a,b" and per 0.5
                // maps both a and b to 0.5 and to this entry's id. Putting the table value again
                // also undoes any earlier setTreasureMonsterInit scaling for those monsters.
                String[] monster = reward.getString("monster").split(",");
                float per = reward.getFloat("per");
                for (int i = 0; i < monster.length; i++) {
                    String m = monster[i];

                    treasureMonster.put(m, per);
                    treasureItem.put(m, id);

                }
            }

            // Reset before the saved treasures are applied again, so a bonus type with no row does
            // not keep a value from an earlier init.
            treasureTowerAtackPer = 0;
            treasurePetAtackPer = 0;
            treasureHeroAtackPer = 0;
            treasureAllAtackPer = 0;
            treasureTowerCriticalPowerPer = 0;
            treasurePetCriticalPowerPer = 0;
            treasureHeroCriticalPowerPer = 0;
            treasureAllCriticalPowerPer = 0;
            treasureGoldPer = 0;


            cursor = DataManager.getInstance().listDataInfo("treasure", "id, level");
            while (cursor.next()) {

                // Both columns are stored encrypted. The level picks the entry named by that
                // number under the treasure's "level" object; level 3 reads level."3".data.
                String id = encryptUtils.decryptAES(cursor.getString("id"));

                int level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));
                JsonValue json = treasureJson.get(id);

                // setTreasureData overwrites rather than adds, so when two treasures share a
                // skillType the last row read wins.
                setTreasureData(json.getString("skillType"), json.get("level").get(Integer.toString(level)).getInt("data"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //성장 퀘스트에서 체크할것들 여기서 한번더 체크해서 추가한다.
    public boolean isCheckGrowSub(){

        // Returns true when some growSub entry has a wave at or below the last cleared wave and is
        // not yet recorded as finished. For example, last clear wave 50 and an unfinished entry at
        // wave 40 gives true. It returns false before growInit has run.
        if(questGrowFinishMap == null ) {
            return false;
        }

        // Once 30 or more grow quests are recorded, the table is not scanned.
        if(questGrowFinishMap.size()>=30) {
            return false;
        }

        int currWave = DataManager.getInstance().getDefenceLastClearWave();

        JsonValue growTbl = DataManager.getInstance().getQuest().get("growSub");

        Iterator<JsonValue> jsonValueIterator = growTbl.iterator();
        while(jsonValueIterator.hasNext()) {

            JsonValue v = jsonValueIterator.next();

            String key = v.name;

            int tblwave = v.getInt("wave");

            if(tblwave <= currWave) {
                if(questGrowFinishMap != null && questGrowFinishMap.get(key) == null) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Loads finished grow quests only once, storing each decrypted id with the wave from its
     * growSub entry. The map is assigned before the rows are read, so if a row fails partway the
     * map stays partly filled and later calls do not reload it.
     */
    public void growInit() throws Exception {
        if(questGrowFinishMap == null) {
            questGrowFinishMap = new HashMap<String, Integer>();
            JsonValue growTbl = DataManager.getInstance().getQuest().get("growSub");

            DatabaseCursor cursor = DataManager.getInstance().listDataInfo("questGrow", "id");
            while(cursor.next()) {

                String temp = cursor.getString("id");
                String decId = EncryptUtils.getInstance().decryptAES(temp);

                questGrowFinishMap.put(decId, growTbl.get(decId).getInt("wave"));
            }
        }

        return;
    }

    /**
     * Adds update, which may be negative, to the encrypted cnt of a treasureItem row. The row is
     * found by encrypting id again and matching the stored id, so the same id must encrypt to the
     * same text. If there is no row, nothing changes.
     */
    public void updateTreasureItemMonster(String id, int update) throws Exception {
        String encId = EncryptUtils.getInstance().encryptAES(id);

        StringBuffer sb;

        DatabaseCursor cursor = DataManager.getInstance().getDataInfoId("treasureItem", "cnt", encId);

        if (cursor.next()) {
            int count = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("cnt")));
            count = count + update;

            String newCount = Integer.toString(count);

            sb = new StringBuffer();
            sb.append("update treasureItem set ");
            sb.append("cnt = ");
            sb.append("'");
            sb.append(EncryptUtils.getInstance().encryptAES(newCount));
            sb.append("' where id =");
            sb.append("'");
            sb.append(encId);
            sb.append("'");

            DataManager.getInstance().updateDataInfo(sb.toString());


        }
    }

    public int getTreasureGoldPer() {
        return treasureGoldPer;
    }

    public int getTreasureAllAtackPer() {
        return treasureAllAtackPer;
    }

    public int getTreasureAllCriticalPowerPer() {
        return treasureAllCriticalPowerPer;
    }

    /**
     * Maps a skill code to one bonus field: AT, AP, AH and AA set tower, pet, hero and all attack;
     * PT, PP, PH and PA set the matching critical power fields; G sets gold. Unknown codes are
     * ignored.
     */
    public void setTreasureData(String type, int data) {
        if (type.equals("AT")) {
            treasureTowerAtackPer = data;
        } else if (type.equals("AP")) {
            treasurePetAtackPer = data;
        } else if (type.equals("AH")) {
            treasureHeroAtackPer = data;
        } else if (type.equals("AA")) {
            treasureAllAtackPer = data;
        } else if (type.equals("PT")) {
            treasureTowerCriticalPowerPer = data;
        } else if (type.equals("PP")) {
            treasurePetCriticalPowerPer = data;
        } else if (type.equals("PH")) {
            treasureHeroCriticalPowerPer = data;
        } else if (type.equals("PA")) {
            treasureAllCriticalPowerPer = data;
        } else if (type.equals("G")) {
            treasureGoldPer = data;
        }
    }

    public int getTreasureItemPer() {
        return treasureItemPer;
    }

    /**
     * Percent bonus that isTreasureItem adds to each drop chance.
     */
    public void setTreasureItemPer(int per) {
        treasureItemPer = per;
    }

    public HashMap<String, String> getTreasureItem() {
        return treasureItem;
    }

    public HashMap<String, Float> getTreasureMonster() {
        return treasureMonster;
    }

    /**
     * Raises per by treasureItemPer percent and divides it by 10 before the roll. For example, per
     * 5 with treasureItemPer 20 becomes 6 and then 0.6, which goes to
     * GameUtils.getPercentageFloat, whose result is returned.
     */
    public boolean isTreasureItem(float per) {
        per = per + (per * treasureItemPer) / 100;


        per = per / 10;

        if (GameUtils.getPercentageFloat(per)) {
            return true;
        }

        return false;
    }

    /**
     * Scales every drop chance in place by percent, up when isNormal and down otherwise. For
     * example, 2.0 at 50 percent becomes 3.0 or 1.0. Calls compound, because each one scales the
     * value the last one left.
     */
    public void setTreasureMonsterInit(boolean isNormal, int percent) {
        Set<String> keySet = treasureMonster.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            String id = iterator.next();
            float value = treasureMonster.get(id);
            if (isNormal) {
                value = value + (value * percent) / 100;
            } else {
                value = value - (value * percent) / 100;
            }
            treasureMonster.put(id, value);
        }
    }

    /**
     * cnt must already be encrypted, since the one-argument heroMonsterKill decrypts it.
     */
    public void heroMonsterKillInit(String id, String cnt) {
        heroMonsterKill.put(id, cnt);
    }

    public JsonValue getCurrentSubQeust() {
        return currentSubQuest;
    }

    public JsonValue getCurrentMainQuestGroup() {
        return currentMainQuestGroup;
    }

    public JsonValue getCurrentMainQeust() {
        return currentMainQuest;
    }

    /**
     * Moves the main quest straight to group questType. DataManager.nextMainQuest returns the
     * index that is used, and the encrypted data becomes the new "Q" progress in memory.
     */
    public void testTutorial(String questType, String data, int len) {
        try {

            String encryData = encryptUtils.encryptAES(data);

            int count = DataManager.getInstance().nextMainQuest(true, questType, encryData, len);
            currentMainQuestGroup = questJson.get(questType);
            currentMainQuest = questJson.get(questType).get("quest").get(count);

            questMap.put("Q", encryData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next main quest and resets "Q" progress to "0". With isQuestType it switches to
     * the group named by "nextGrup" and starts at index 0. If that group is missing,
     * currentMainQuestGroup becomes null and currentMainQuest keeps the previous quest.
     */
    public int nextMainQuest(boolean isQuestType) throws Exception {
        String questType = "";
        String data = "0";
        String encryData = encryptUtils.encryptAES(data);

        int count = DataManager.getInstance().getMainQuest();
        count++;

        if (isQuestType) {
            questType = currentMainQuestGroup.getString("nextGrup");
            count = 0;
            currentMainQuestGroup = questJson.get(questType);
        }

        count = DataManager.getInstance().nextMainQuest(isQuestType, questType, encryData, count);
        if (currentMainQuestGroup != null) {
            currentMainQuest = currentMainQuestGroup.get("quest").get(count);
        }

        questMap.put("Q", encryData);

        return count;
    }


    /**
     * Sets "Q" progress to the current target, so isCheckMainQuest reports the quest as done
     * afterwards.
     */
    public void finishMainQuest() throws Exception {

        if (currentMainQuest != null) {

            int data = getMainQuestData();

            String val = encryptUtils.encryptAES(Integer.toString(data));

            DataManager.getInstance().setQuestData("Q", val);
            questMap.put("Q", val);
        }
    }

    /**
     * Adds data to the sub-quest finish counter, which moves the baseline progress is measured
     * from. For example, progress 120 with finish 100 and data 20 gives finish 120, a difference
     * of 0.
     */
    public void nextSubQuest(String qeustType, long data) throws Exception {
        long val = getInstance().getQuestFinishMap(qeustType) + data;

        String encryVal = encryptUtils.encryptAES(Long.toString(val));

        DataManager.getInstance().nextSubQuest(qeustType, encryVal);

        questFinishMap.put(qeustType, encryVal);

    }


    /**
     * Does two things. If the current main quest has this type, its "Q" progress is updated,
     * capped at the target. Then, for the listed types, that type's own counter grows by data.
     * Each exception is printed only, and a write that succeeded before it stays.
     */
    public void setQuestData(char questType, long data) {
        try {

            if (currentMainQuest != null) {
                if (currentMainQuest.getChar("questType") == questType) {


                    long cmpData = getMainQuestData();
                    long count = data;
                    boolean isSave = true;
                    // 'W' takes data as an absolute value: it is saved, capped at the target, only
                    // when it reaches the target. For example, target 10 and data 7 saves nothing.
                    if (questType == 'W') {
                        if (count >= cmpData) {
                            count = cmpData;
                        } else {
                            isSave = false;
                        }

                    } else {
                        // Other types add to the stored progress. Nothing is written when the
                        // quest was already at its target. For example, target 10, stored 8 and
                        // data 5 gives 13, which is capped to 10 and saved.
                        count = Integer.parseInt(encryptUtils.decryptAES(questMap.get("Q")));

                        if (count >= cmpData) {
                            isSave = false;
                        }
                        count = count + data;
                    }

                    if (count > cmpData) {
                        count = cmpData;
                    }


                    if (isSave) {
                        String val = encryptUtils.encryptAES(Long.toString(count));

                        DataManager.getInstance().setQuestData("Q", val);
                        questMap.put("Q", val);
                    }
                }
            }

            // This runs whether or not the main quest matched; types outside the list, such as
            // 'W', have no counter of their own updated here.
            String mapKey = String.valueOf(questType);
            if (questType == 'M' || questType == 'R' || questType == 'D' || questType == 'E' || questType == 'I'
                    || questType == 'T' || questType == 'J' || questType == 'G' || questType == 'A') {

                long count = Integer.parseInt(encryptUtils.decryptAES(questMap.get(mapKey)));
                count = count + data;

                String val = encryptUtils.encryptAES(Long.toString(count));

                DataManager.getInstance().setQuestData(mapKey, val);
                questMap.put(mapKey, val);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted counter, or 0 after printing the exception when it can't be read or
     * parsed.
     */
    public long getQuestMap(String questType) {
        try {
            return Integer.parseInt(encryptUtils.decryptAES(questMap.get(questType)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * If the finish counter can't be read, this returns the current progress instead, so a type
     * with no finish record counts as having nothing left to claim.
     */
    public long getQuestFinishMap(String questType) {
        try {
            return Integer.parseInt(encryptUtils.decryptAES(questFinishMap.get(questType)));
        } catch (Exception e) {
            e.printStackTrace();
            return getQuestMap(questType);
        }
    }


    /**
     * Reads the kill count from the hero row and stores count plus cnt. It stops adding once the
     * stored count is above 11000000. This overload does not touch the heroMonsterKill map used by
     * the other overload.
     */
    public void heroMonsterKill(String type, int cnt) throws Exception {
        DatabaseCursor cursor = DataManager.getInstance().getDataInfoId("hero", "monsterKill", GameUtils.encryptHeroId.get(type));

        if (cursor.next()) {

            int count = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("monsterKill")));

            if (count > 11000000) {
                return;
            }

            count = count + cnt;

            String val = encryptUtils.encryptAES(Integer.toString(count));

            DataManager.getInstance().updateHeroUpdate("monsterKill", val, GameUtils.encryptHeroId.get(type));
        }
    }

    /**
     * Adds one kill to the cached count, writes it and updates the cache; heroMonsterKillInit must
     * have stored an encrypted count for this type first. Like the other overload, it stops once
     * the count is above 11000000.
     */
    public void heroMonsterKill(String type) throws Exception {
        int count = Integer.parseInt(encryptUtils.decryptAES(heroMonsterKill.get(type)));
        if (count > 11000000) {
            return;
        }
        count++;
        String val = encryptUtils.encryptAES(Integer.toString(count));
        DataManager.getInstance().updateHeroUpdate("monsterKill", val, GameUtils.encryptHeroId.get(type));
        heroMonsterKill.put(type, val);
    }

    /**
     * For gold rewards, adds a bonus that rises in steps of 10000 with the "T" counter: below 150
     * no bonus, 150 to 200 gives 10000, then 10000 more for each band of 50, up to 300000 above
     * 1600. For example, T = 420 falls in the band up to 450 and adds 60000.
     */
    public int getMainQuestReward() {

        int reward;

        JsonValue json = getInstance().getCurrentMainQeust();
        reward = json.getInt("reward");

        if (json.getChar("rewardType") == 'G') {
            long data = getQuestMap("T");

            if (data < 150) {
                return reward;
            } else if (data <= 200) {
                reward += 10000;
                return reward;
            } else if (data <= 250) {
                reward += 20000;
                return reward;
            } else if (data <= 300) {
                reward += 30000;
                return reward;
            } else if (data <= 350) {
                reward += 40000;
                return reward;
            } else if (data <= 400) {
                reward += 50000;
                return reward;
            } else if (data <= 450) {
                reward += 60000;
                return reward;
            } else if (data <= 500) {
                reward += 70000;
                return reward;
            } else if (data <= 550) {
                reward += 80000;
                return reward;
            } else if (data <= 600) {
                reward += 90000;
                return reward;
            } else if (data <= 650) {
                reward += 100000;
                return reward;
            } else if (data <= 700) {
                reward += 110000;
                return reward;
            } else if (data <= 750) {
                reward += 120000;
                return reward;
            } else if (data <= 800) {
                reward += 130000;
                return reward;
            } else if (data <= 850) {
                reward += 140000;
                return reward;
            } else if (data <= 900) {
                reward += 150000;
                return reward;
            } else if (data <= 950) {
                reward += 160000;
                return reward;
            } else if (data <= 1000) {
                reward += 170000;
                return reward;
            } else if (data <= 1050) {
                reward += 180000;
                return reward;
            } else if (data <= 1100) {
                reward += 190000;
                return reward;
            } else if (data <= 1150) {
                reward += 200000;
                return reward;
            } else if (data <= 1200) {
                reward += 210000;
                return reward;
            } else if (data <= 1250) {
                reward += 220000;
                return reward;
            } else if (data <= 1300) {
                reward += 230000;
                return reward;
            } else if (data <= 1350) {
                reward += 240000;
                return reward;
            } else if (data <= 1400) {
                reward += 250000;
                return reward;
            } else if (data <= 1450) {
                reward += 260000;
                return reward;
            } else if (data <= 1500) {
                reward += 270000;
                return reward;
            } else if (data <= 1550) {
                reward += 280000;
                return reward;
            } else if (data <= 1600) {
                reward += 290000;
                return reward;
            } else {
                reward += 300000;
                return reward;
            }
        }

        return reward;
    }

    /**
     * Returns the current main quest's target. For 'M' and 'R' quests in a group whose name starts
     * with "R", the target rises with the "T" counter: below 180 it is unchanged, and in the top
     * band above 2100 it gains 2000 for 'M' or 6 for 'R'. For example, an 'M' target of 1000 at T
     * = 450 becomes 1300, while an 'R' target gains 2.
     */
    public int getMainQuestData() {

        int data = currentMainQuest.getInt("data");
        if (currentMainQuestGroup != null) {
            char questType = currentMainQuest.getChar("questType");
            if (questType == 'M' || questType == 'R') {
                if (currentMainQuestGroup.name.startsWith("R")) {
                    long finishData = getQuestMap("T");

                    if (finishData < 180) {
                        return data;
                    } else if (finishData <= 200) {
                        if (questType == 'M') {
                            data = data + 100;
                        }
                        if (questType == 'R') {
                            data = data + 1;
                        }
                        return data;
                    } else if (finishData <= 400) {
                        if (questType == 'M') {
                            data = data + 200;
                        }
                        if (questType == 'R') {
                            data = data + 1;
                        }
                        return data;
                    } else if (finishData <= 500) {
                        if (questType == 'M') {
                            data = data + 300;
                        }
                        if (questType == 'R') {
                            data = data + 2;
                        }
                        return data;
                    } else if (finishData <= 600) {
                        if (questType == 'M') {
                            data = data + 400;
                        }
                        if (questType == 'R') {
                            data = data + 2;
                        }
                        return data;
                    } else if (finishData <= 700) {
                        if (questType == 'M') {
                            data = data + 500;
                        }
                        if (questType == 'R') {
                            data = data + 2;
                        }
                        return data;
                    } else if (finishData <= 800) {
                        if (questType == 'M') {
                            data = data + 600;
                        }
                        if (questType == 'R') {
                            data = data + 3;
                        }
                        return data;
                    } else if (finishData <= 900) {
                        if (questType == 'M') {
                            data = data + 700;
                        }
                        if (questType == 'R') {
                            data = data + 3;
                        }
                        return data;
                    } else if (finishData <= 1000) {
                        if (questType == 'M') {
                            data = data + 800;
                        }
                        if (questType == 'R') {
                            data = data + 3;
                        }
                        return data;
                    } else if (finishData <= 1100) {
                        if (questType == 'M') {
                            data = data + 900;
                        }
                        if (questType == 'R') {
                            data = data + 4;
                        }
                        return data;
                    } else if (finishData <= 1200) {
                        if (questType == 'M') {
                            data = data + 1000;
                        }
                        if (questType == 'R') {
                            data = data + 4;
                        }
                        return data;
                    } else if (finishData <= 1300) {
                        if (questType == 'M') {
                            data = data + 1100;
                        }
                        if (questType == 'R') {
                            data = data + 4;
                        }
                        return data;
                    } else if (finishData <= 1400) {
                        if (questType == 'M') {
                            data = data + 1200;
                        }
                        if (questType == 'R') {
                            data = data + 5;
                        }
                        return data;
                    } else if (finishData <= 1500) {
                        if (questType == 'M') {
                            data = data + 1300;
                        }
                        if (questType == 'R') {
                            data = data + 5;
                        }
                        return data;
                    } else if (finishData <= 1600) {
                        if (questType == 'M') {
                            data = data + 1400;
                        }
                        if (questType == 'R') {
                            data = data + 5;
                        }
                        return data;
                    } else if (finishData <= 1700) {
                        if (questType == 'M') {
                            data = data + 1500;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    } else if (finishData <= 1800) {
                        if (questType == 'M') {
                            data = data + 1600;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    } else if (finishData <= 1900) {
                        if (questType == 'M') {
                            data = data + 1700;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    } else if (finishData <= 2000) {
                        if (questType == 'M') {
                            data = data + 1800;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    } else if (finishData <= 2100) {
                        if (questType == 'M') {
                            data = data + 1900;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    } else {
                        if (questType == 'M') {
                            data = data + 2000;
                        }
                        if (questType == 'R') {
                            data = data + 6;
                        }
                        return data;
                    }
                }
            }
        }
        return data;
    }

    /**
     * True once the "Q" progress has reached the scaled target from getMainQuestData.
     */
    public boolean isCheckMainQuest() throws Exception {
        int count = getMainQuestData();

        int cmpCnt = Integer.parseInt(encryptUtils.decryptAES(questMap.get("Q")));

        if (cmpCnt >= count) {
            return true;
        }


        return false;
    }


    /**
     * True as soon as any quest can be claimed: "Q" is checked through isCheckMainQuest, and other
     * keys by comparing progress minus finish count with the sub table's "data". Keys with no
     * sub-table entry are skipped.
     */
    public boolean isCheckQuest() throws Exception {

        Set<String> keySet = questMap.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {

            String temp = iterator.next();

            if (temp.equals("Q")) {
                if (isCheckMainQuest()) {
                    return true;
                }
            } else {
                JsonValue json = currentSubQuest.get(temp);
                if (json != null) {
                    int count = json.getInt("data");

                    // For example, progress 350, finish 300 and target 50 give 50 >= 50, so the
                    // quest is ready.
                    long cmpCnt = (long) Integer.parseInt(encryptUtils.decryptAES(questMap.get(temp))) - Integer.parseInt(encryptUtils.decryptAES(questFinishMap.get(temp)));


                    if (cmpCnt >= count) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True only when grow quests are loaded and id is recorded as finished.
     */
    public boolean isGrowQuestCheck(String id){

        if(questGrowFinishMap != null) {
            if(questGrowFinishMap.get(id) != null) {
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Loads the finished set first, so the new id joins the full set and is not alone in a fresh
     * map. Load failures are ignored; growInit creates the map before reading rows, so the put
     * below has a map to use. This only updates memory.
     */
    public void setGrowQuestCheck(String id, int wave) {

        if(questGrowFinishMap == null) {
            try {
                growInit();
            }catch(Exception e) {

            }
        }

        questGrowFinishMap.put(id, wave);
    }

    public JsonValue getRelicJson() {
        return relicJson;
    }

    /**
     * Rebuilds the grade lists from relicJson with the level of each relic from the castle table,
     * matched by encrypted id. A relic with no row gets level 0 in memory and an insert that is
     * saved at the end. Relics at max level, and grades other than the five known ones, are left
     * out of the lists.
     */
    public void relicInit() {
        try {
            if (relicSS.size > 0) {
                relicSS.clear();
            }

            if (relicS.size > 0) {
                relicS.clear();
            }

            if (relicA.size > 0) {
                relicA.clear();
            }

            if (relicB.size > 0) {
                relicB.clear();
            }

            if (relicC.size > 0) {
                relicC.clear();
            }

            StringBuilder sb = new StringBuilder();


            Iterator<JsonValue> jsonValueIterator = relicJson.iterator();

            while (jsonValueIterator.hasNext()) {

                JsonValue relic = jsonValueIterator.next();

                String relicId = relic.name;

                String grade = relic.getString("grade");

                int maxLv = relic.getInt("maxlevel");

                DatabaseCursor cursor = DataManager.getInstance().getDataInfo("castle", "level", "id='" + encryptUtils.encryptAES(relicId) + "'");
                int level = 0;

                if (cursor.next()) {
                    level = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("level")));

                } else {
                    sb.append("insert into castle (id,level) values(");
                    sb.append("'");
                    sb.append(encryptUtils.encryptAES(relicId));
                    sb.append("'");
                    sb.append(",'");
                    sb.append(encryptUtils.encryptAES("0"));
                    sb.append("'");
                    sb.append(");");
                }

                relicLevelMap.put(relicId, level);

                if (grade.equals("SS") && level < maxLv) {
                    relicSS.add(relicId);
                } else if (grade.equals("S") && level < maxLv) {
                    relicS.add(relicId);
                } else if (grade.equals("A") && level < maxLv) {
                    relicA.add(relicId);
                } else if (grade.equals("B") && level < maxLv) {
                    relicB.add(relicId);
                } else if (grade.equals("C") && level < maxLv) {
                    relicC.add(relicId);
                }
            }


            // All missing rows are inserted in one batched call, and only when at least one was
            // missing.
            if (sb.length() > 0) {
                DataManager.getInstance().updateTranDataInfo(sb.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Integer> getRelicLevel() {
        return relicLevelMap;
    }

    /**
     * Updates only the level; the grade lists are not changed, even at max level.
     */
    public void setRelicLevel(String id, int lv) {
        relicLevelMap.put(id, lv);

    }

    /**
     * Returns level times the relic's "dataAdd", for example level 3 with dataAdd 5 gives 15; an
     * unknown id or an unloaded map gives 0.
     */
    public int getRelickData(String id) {
        if (relicLevelMap != null) {
            if (relicLevelMap.get(id) != null) {
                int level = relicLevelMap.get(id);
                JsonValue relic = relicJson.get(id);
                return level * relic.getInt("dataAdd");
            }
        }

        return 0;
    }

    /**
     * Stores the level and, once it reaches maxlv, removes the id from its grade list so buyRelic
     * can no longer offer it. Any grade other than SS, S, A or B is searched in the C list.
     */
    public void setRelicLevel(String id, String grade, int lv, int maxlv) {
        relicLevelMap.put(id, lv);

        if (lv >= maxlv) {
            if (grade.equals("SS")) {
                for (int i = relicSS.size - 1; i >= 0; i--) {
                    if (relicSS.get(i).equals(id)) {
                        relicSS.removeIndex(i);
                        break;
                    }
                }
            } else if (grade.equals("S")) {
                for (int i = relicS.size - 1; i >= 0; i--) {
                    if (relicS.get(i).equals(id)) {
                        relicS.removeIndex(i);
                        break;
                    }
                }
            } else if (grade.equals("A")) {
                for (int i = relicA.size - 1; i >= 0; i--) {
                    if (relicA.get(i).equals(id)) {
                        relicA.removeIndex(i);
                        break;
                    }
                }
            } else if (grade.equals("B")) {
                for (int i = relicB.size - 1; i >= 0; i--) {
                    if (relicB.get(i).equals(id)) {
                        relicB.removeIndex(i);
                        break;
                    }
                }
            } else {
                for (int i = relicC.size - 1; i >= 0; i--) {
                    if (relicC.get(i).equals(id)) {
                        relicC.removeIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Number of relics that are not yet at max level, across all grades.
     */
    public int getRelicSize() {
        return relicSS.size + relicS.size + relicA.size + relicB.size + relicC.size;
    }

    /**
     * Sums the levels still to gain (maxlevel minus current) for the grades idx allows: 0 or more
     * counts SS and S, 1 or more adds A, and 2 or more adds B and C; a negative idx gives 0. For
     * example, one S relic at level 4 of 10 adds 6.
     */
    public int getRelicAllSize(int idx) {

        int size = 0;

        if (relicSS.size > 0 && idx >= 0) {
            for (int i = 0; i < relicSS.size; i++) {
                String id = relicSS.get(i);
                JsonValue cs = relicJson.get(id);

                size = size + (cs.getInt("maxlevel") - relicLevelMap.get(id));
            }
        }

        if (relicS.size > 0 && idx >= 0) {
            for (int i = 0; i < relicS.size; i++) {
                String id = relicS.get(i);
                JsonValue cs = relicJson.get(id);

                size = size + (cs.getInt("maxlevel") - relicLevelMap.get(id));
            }
        }

        if (relicA.size > 0 && idx >= 1) {
            for (int i = 0; i < relicA.size; i++) {
                String id = relicA.get(i);
                JsonValue cs = relicJson.get(id);

                size = size + (cs.getInt("maxlevel") - relicLevelMap.get(id));
            }
        }

        if (relicB.size > 0 && idx >= 2) {
            for (int i = 0; i < relicB.size; i++) {
                String id = relicB.get(i);
                JsonValue cs = relicJson.get(id);

                size = size + (cs.getInt("maxlevel") - relicLevelMap.get(id));
            }
        }

        if (relicC.size > 0 && idx >= 2) {
            for (int i = 0; i < relicC.size; i++) {
                String id = relicC.get(i);
                JsonValue cs = relicJson.get(id);

                size = size + (cs.getInt("maxlevel") - relicLevelMap.get(id));
            }
        }


        return size;
    }

    /**
     * First tries B, A and S in turn, each with its own roll through GameUtils.getPercentageFloat.
     * If no roll wins, it returns from the lowest non-empty grade, from C up to SS, so an SS relic
     * comes only when all other lists are empty. It returns an empty string when every list is
     * empty.
     */
    public String buyRelic() {

        if (relicB.size > 0) {
            if (GameUtils.getPercentageFloat(2.60f)) {
                return relicB.random();
            }
        }

        if (relicA.size > 0) {
            if (GameUtils.getPercentageFloat(1.24f)) {
                return relicA.random();
            }
        }

        if (relicS.size > 0) {
            if (GameUtils.getPercentageFloat(0.55f)) {
                return relicS.random();
            }
        }


        if (relicC.size > 0) {
            return relicC.random();
        }
        if (relicB.size > 0) {
            return relicB.random();
        }

        if (relicA.size > 0) {
            return relicA.random();
        }

        if (relicS.size > 0) {
            return relicS.random();
        }
        if (relicSS.size > 0) {
            return relicSS.random();
        }

        return "";

    }

    /**
     * Any grade other than SS, S, A or B gets light gray.
     */
    public Color getGradeColor(String grade) {
        if (grade.equals("SS")) {
            return Color.GOLD ;
        }else if (grade.equals("S")) {
            return Color.GOLDENROD ;
        }else if (grade.equals("A")) {
            return Color.SALMON ;
        }else if (grade.equals("B")) {
            return Color.SKY ;
        }else {
            return Color.LIGHT_GRAY ;
        }
    }
}

/*
 * Keeps users, rank boards, reward marks, chat and the save copy in memory, filled once from
 * server.json by load() and written back whole by store() after each change. Boards are keyed by
 * the mode character plus a date and hold one entry per user id, which myEntry creates for the
 * current DataManager user. Ranks sort by score, highest first, then by shorter play time, and
 * count from 1, with 0 meaning absent. Saving and loading game data run later on the render thread
 * through postRunnable; restoring closes the database, copies server.db3 back, resets the
 * preferences and restarts at LodingScreen.
 */
package com.zalnerex.dh.game.defence.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonValue.ValueType;
import com.badlogic.gdx.utils.JsonWriter;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.CommonHelper;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.screen.LodingScreen;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the game's server (accounts, dragon-boss and occupy rankings, raid rewards, chat, coupons, cloud save).
 * It answers in the formats the game parses, from what it was sent: user ids for created users, ranks from submitted
 * scores, chat from sent messages, the saved copy of the save data (the database file and the preferences).
 * It keeps all of it in the save folder beside the database (packageName/server.json, and the copy of db.db3 as
 * packageName/server.db3), read on first use and written on each change, so it survives a restart.
 * It has issued no coupons of its own, so every code sent to userReward is refused (the game redeems the coupons of
 * its own data itself).
 */
public abstract class GameServerStandIn implements CommonHelper {
    public GdxGame gdxGame;

    private final HashMap<String, String[]> users = new HashMap<>();          // userId -> {userNm, createDate, lang}
    private final HashMap<String, HashMap<String, Entry>> boards = new HashMap<>(); // mode + date -> userId -> entry
    private final HashSet<String> rewarded = new HashSet<>();                   // board + userId
    private final List<String[]> chat = new ArrayList<>();                      // {msgId, lang, userNm, msg}
    private HashMap<String, String> savePrefs;                                  // null = nothing saved
    private long saveTime;
    private boolean loaded;

    private static class Entry {
        String userId, userNm, heros = "", evolves = "", reinforces = "", etc = "", date;
        long score, playTime;
        int round;
    }

    /** The contents of server.json: the fields above, each board as an array of its entries. */
    private static class State {
        HashMap<String, String[]> users = new HashMap<>();
        HashMap<String, Entry[]> boards = new HashMap<>();
        HashSet<String> rewarded = new HashSet<>();
        ArrayList<String[]> chat = new ArrayList<>();
        HashMap<String, String> savePrefs;
        long saveTime;
    }

    private FileHandle stateFile() {
        return Gdx.files.external(gdxGame.packageName + "/server.json");
    }

    /** Reads what an earlier start kept, once, when the stand-in is first used. */
    private synchronized void load() {
        if (loaded) return;
        loaded = true;
        if (!stateFile().exists()) return;
        State state = new Json().fromJson(State.class, stateFile());
        users.putAll(state.users);
        for (Map.Entry<String, Entry[]> board : state.boards.entrySet()) {
            HashMap<String, Entry> entries = new HashMap<>();
            for (Entry e : board.getValue()) entries.put(e.userId, e);
            boards.put(board.getKey(), entries);
        }
        rewarded.addAll(state.rewarded);
        chat.addAll(state.chat);
        savePrefs = state.savePrefs;
        saveTime = state.saveTime;
    }

    private synchronized void store() {
        State state = new State();
        state.users = users;
        for (Map.Entry<String, HashMap<String, Entry>> board : boards.entrySet()) {
            state.boards.put(board.getKey(), board.getValue().values().toArray(new Entry[0]));
        }
        state.rewarded = rewarded;
        state.chat = new ArrayList<>(chat);
        state.savePrefs = savePrefs;
        state.saveTime = saveTime;
        Json json = new Json(JsonWriter.OutputType.json);
        stateFile().writeString(json.prettyPrint(state), false, "UTF-8");
    }

    @Override
    public HashMap<String, String> getServercheckInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("a", "0"); // 점검 중 아님
        return info;
    }

    @Override
    public synchronized String createUser(String nickname, long serverTime) {
        if (isNameTaken(nickname, null)) return "false";
        String userId = UUID.randomUUID().toString().replace("-", "");
        users.put(userId, new String[]{nickname, GameUtils.convertDate(serverTime, "yyyy-MM-dd"), gdxGame.language});
        store();
        return "true," + userId + "," + nickname;
    }

    @Override
    public synchronized String changeUserNm(String userId, String nickname, long serverTime) {
        if (isNameTaken(nickname, userId)) return "false";
        String[] user = users.get(userId);
        if (user == null) users.put(userId, new String[]{nickname, "", gdxGame.language});
        else user[0] = nickname;
        for (HashMap<String, Entry> board : boards.values()) {
            if (board.containsKey(userId)) board.get(userId).userNm = nickname;
        }
        store();
        return "true," + nickname;
    }

    private boolean isNameTaken(String nickname, String exceptUserId) {
        load();
        for (Map.Entry<String, String[]> user : users.entrySet()) {
            if (user.getValue()[0].equals(nickname) && !user.getKey().equals(exceptUserId)) return true;
        }
        return false;
    }

    @Override
    public String raidCheck(char mode, String userId) {
        if (userId == null || userId.equals("")) return "false";
        return "true," + UUID.randomUUID().toString().replace("-", "");
    }

    /** 'D' boards are per boss day (the day of the submit time), 'P' boards per occupy reward date. */
    private String boardKey(char mode, String rewardDate, long serverTime) {
        if (mode == 'D' && rewardDate.equals("")) rewardDate = GameUtils.convertDate(serverTime, "yyyyMMdd");
        return mode + rewardDate;
    }

    private synchronized List<Entry> ranked(String key) {
        load();
        List<Entry> list = new ArrayList<>();
        if (boards.containsKey(key)) list.addAll(boards.get(key).values());
        list.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.playTime, b.playTime));
        return list;
    }

    private int rankOf(List<Entry> list, String userId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).userId.equals(userId)) return i + 1;
        }
        return 0;
    }

    private Entry myEntry(String key) {
        load();
        HashMap<String, Entry> board = boards.get(key);
        if (board == null) {
            board = new HashMap<>();
            boards.put(key, board);
        }
        String userId = DataManager.getInstance().getUserId();
        Entry e = board.get(userId);
        if (e == null) {
            e = new Entry();
            e.userId = userId;
            e.date = key.substring(1);
            board.put(userId, e);
        }
        e.userNm = DataManager.getInstance().getUserNm();
        return e;
    }

    @Override
    public synchronized String submitRaid(char mode, long serverTime, long score, long totalPower, String heroIds, String evolves, String reinforces, String prestiges, String etc) {
        Entry e = myEntry(boardKey(mode, "", serverTime));
        if (e.score < score) {
            e.score = score;
            e.heros = heroIds;
            e.evolves = evolves;
            e.reinforces = reinforces;
            e.etc = etc;
        }
        store();
        return "true";
    }

    @Override
    public synchronized String submitOccupy(long serverTime, String rewardDate, int level, int totalScore, long playTimeMs, long power, String heroIds, String evolves, String reinforces) {
        Entry e = myEntry(boardKey('P', rewardDate, serverTime));
        if (e.score < totalScore || (e.score == totalScore && (e.playTime == 0 || playTimeMs < e.playTime))) {
            e.score = totalScore;
            e.round = level;
            e.playTime = playTimeMs;
        }
        store();
        return "true";
    }

    @Override
    public synchronized void reSubmitOccupy(long serverTime, int score) {
        try {
            myEntry('P' + DataManager.getInstance().getOccupyRewardDate()).score = score;
            store();
        } catch (Exception e) {
            Gdx.app.error("server", "reSubmitOccupy", e);
        }
    }

    @Override
    public synchronized String getOccupyScore(long serverTime) {
        try {
            load();
            HashMap<String, Entry> board = boards.get('P' + DataManager.getInstance().getOccupyRewardDate());
            Entry e = board == null ? null : board.get(DataManager.getInstance().getUserId());
            return e == null ? "0" : Long.toString(e.score);
        } catch (Exception e) {
            return "false";
        }
    }

    @Override
    public String getRaidRank(char mode, String rewardDate, long serverTime) {
        List<Entry> list = ranked(boardKey(mode, rewardDate, serverTime));
        int rank = rankOf(list, DataManager.getInstance().getUserId());
        if (rank == 0) return ""; // 순위 없음
        if (mode == 'D') return list.size() + "," + rank;
        Entry e = list.get(rank - 1);
        return list.size() + "," + rank + "," + e.score + "," + e.round + "," + e.playTime;
    }

    @Override
    public String listRaidRank(char mode, String rewardDate, long serverTime) {
        JsonValue array = new JsonValue(ValueType.array);
        List<Entry> list = ranked(boardKey(mode, rewardDate, serverTime));
        for (int i = 0; i < list.size() && i < 100; i++) {
            Entry e = list.get(i);
            JsonValue row = new JsonValue(ValueType.object);
            row.addChild("userNm", new JsonValue(e.userNm));
            row.addChild("score", new JsonValue(e.score));
            if (mode == 'D') {
                row.addChild("heros", new JsonValue(e.heros));
                row.addChild("evolves", new JsonValue(e.evolves));
                row.addChild("reinforces", new JsonValue(e.reinforces));
                row.addChild("userId", new JsonValue(e.userId));
            } else {
                row.addChild("round", new JsonValue(e.round));
                row.addChild("playTime", new JsonValue(e.playTime));
            }
            array.addChild(row);
        }
        return array.toJson(JsonWriter.OutputType.json);
    }

    @Override
    public synchronized String raidReward(char mode, String rewardDate, long serverTime) {
        String key = boardKey(mode, rewardDate, serverTime);
        List<Entry> list = ranked(key);
        String userId = DataManager.getInstance().getUserId();
        int rank = rankOf(list, userId);
        if (rank == 0 || !rewarded.add(key + userId)) return "false";
        store();
        return list.size() + "," + rank;
    }

    @Override
    public synchronized String sendChatMsg(String msg, String lang, String lastMsgId) {
        load();
        chat.add(new String[]{Integer.toString(chat.size() + 1), lang, DataManager.getInstance().getUserNm(), msg.replace("''", "'")});
        store();
        return listChatMsg(lang, lastMsgId);
    }

    @Override
    public synchronized String listChatMsg(String lang, String lastMsgId) {
        load();
        int after = lastMsgId == null || lastMsgId.equals("") ? 0 : Integer.parseInt(lastMsgId);
        JsonValue array = new JsonValue(ValueType.array);
        for (int i = Math.max(after, chat.size() - 50); i < chat.size(); i++) {
            String[] m = chat.get(i);
            if (!m[1].equals(lang)) continue;
            JsonValue row = new JsonValue(ValueType.object);
            row.addChild("msgId", new JsonValue(m[0]));
            row.addChild("chatType", new JsonValue(m[1]));
            row.addChild("userNm", new JsonValue(m[2]));
            row.addChild("chatMsg", new JsonValue(m[3]));
            array.addChild(row);
        }
        return array.toJson(JsonWriter.OutputType.json);
    }

    @Override
    public String userReward(long serverTime, String type, String code) {
        Gdx.app.log("server", "no coupons issued, refused: " + code);
        return "false";
    }

    @Override
    public String mobiSend(String couponCode, String couponUserId) {
        JsonValue result = new JsonValue(ValueType.object);
        result.addChild("result", new JsonValue("0"));
        result.addChild("error_msg", new JsonValue(GameUtils.getLocaleStr("error.coupon01")));
        return result.toJson(JsonWriter.OutputType.json);
    }

    @Override
    public synchronized String getUserInfo(String userId, String type) {
        load();
        if (type.equals("update")) { // 랭킹에서 제외
            for (HashMap<String, Entry> board : boards.values()) board.remove(userId);
            store();
            return "true";
        }
        String[] user = users.get(userId);
        JsonValue info = new JsonValue(ValueType.object);
        info.addChild("createDate", new JsonValue(user == null ? "" : user[1]));
        info.addChild("lang", new JsonValue(user == null ? "" : user[2]));
        JsonValue list = new JsonValue(ValueType.array);
        for (Map.Entry<String, HashMap<String, Entry>> board : boards.entrySet()) {
            Entry e = board.getValue().get(userId);
            if (e == null || board.getKey().charAt(0) != 'D') continue;
            JsonValue row = new JsonValue(ValueType.object);
            row.addChild("rankDate", new JsonValue(e.date));
            row.addChild("userNm", new JsonValue(e.userNm));
            row.addChild("score", new JsonValue(e.score));
            row.addChild("evolves", new JsonValue(e.evolves));
            row.addChild("reinforces", new JsonValue(e.reinforces));
            row.addChild("wave", new JsonValue(""));
            row.addChild("heros", new JsonValue(e.heros));
            row.addChild("other", new JsonValue(e.etc));
            list.addChild(row);
        }
        JsonValue result = new JsonValue(ValueType.object);
        result.addChild("userInfo", info);
        result.addChild("list", list);
        return result.toJson(JsonWriter.OutputType.json);
    }

    // 저장 데이터: DataManager 가 여는 DB 파일(packageName/db.db3)과 환경설정, 사본은 packageName/server.db3
    private FileHandle dbFile() {
        return Gdx.files.external(gdxGame.packageName + "/db.db3");
    }

    private FileHandle copyFile() {
        return Gdx.files.external(gdxGame.packageName + "/server.db3");
    }

    private synchronized boolean hasCopy() {
        load();
        return savePrefs != null;
    }

    private synchronized void keepCopy(long time) {
        load();
        dbFile().copyTo(copyFile());
        savePrefs = new HashMap<>(); // the desktop keeps every option as text
        for (Map.Entry<String, ?> pref : DataManager.getInstance().getPreferences().get().entrySet()) {
            savePrefs.put(pref.getKey(), pref.getValue().toString());
        }
        saveTime = time;
        store();
        GameUtils.lastSaveTime = GameUtils.convertDate(saveTime, "yyyy-MM-dd HH:mm:ss");
    }

    /** Writes the copy back and starts the game again from LodingScreen, which reopens the database. */
    private synchronized void restoreCopy() {
        DataManager.getInstance().dbClose();
        copyFile().copyTo(dbFile());
        Preferences prefs = DataManager.getInstance().getPreferences();
        prefs.clear();
        prefs.put(savePrefs);
        prefs.flush();
        GameUtils.getProgressBarDialog().endMsg();
        gdxGame.setScreen(new LodingScreen(gdxGame));
    }

    @Override
    public void saveGameData(final long serverTime, long localTimeMillis) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().setSaveDataTime(serverTime);
                keepCopy(serverTime);
                GameUtils.getProgressBarDialog().endMsg(GameUtils.getLocaleStr("other.saveData.success"));
            }
        });
    }

    @Override
    public void loadGameData(long serverTime) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (!hasCopy()) GameUtils.getProgressBarDialog().endMsg(GameUtils.getLocaleStr("error.again"));
                else restoreCopy();
            }
        });
    }

    @Override
    public synchronized void getLastSaveTime() {
        if (hasCopy()) GameUtils.lastSaveTime = GameUtils.convertDate(saveTime, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public String userDataSave(String code) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                keepCopy(System.currentTimeMillis());
            }
        });
        return "true";
    }

    @Override
    public synchronized String userDataLoad(String code) {
        if (!hasCopy()) return "false";
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                restoreCopy();
            }
        });
        return "true";
    }
}

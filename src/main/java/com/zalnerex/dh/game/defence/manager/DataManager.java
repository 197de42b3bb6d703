/*
 * Acts as the game's single persistence layer: one shared instance decrypts the JSON game tables
 * bundled with the app, opens or creates a SQLite save file, and exposes typed getters and setters
 * over player state. init must run first. It sets the cipher and the cache, loads the tables, then
 * dbInit creates the schema and dataInit either seeds a new save or upgrades an older one before
 * copying the master row and recorded purchases into dataMap. Most master columns hold text
 * produced by EncryptUtils.encryptAES, and dataMap caches that stored text by column name. Getters
 * decrypt on read; setters write the database first and the cache second. Device-side settings and
 * timers live in libGDX Preferences, and onConsumeResponse turns a completed purchase into
 * currency, hero and item grants.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.bean.BeanActor;
import com.zalnerex.dh.game.defence.bean.HeroActor;
import com.zalnerex.dh.game.defence.sql.Database;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.sql.DatabaseFactory;
import com.zalnerex.dh.game.defence.sql.SQLiteGdxException;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DataManager {

	/**
	 * Created eagerly and returned by getInstance. Every field that matters stays null until init
	 * runs, so no other method may be called before it.
	 */
	private static DataManager dataManager = new DataManager();
	/**
	 * Cache of the master row keyed by column name, plus purchase flags such as "shop_package4"
	 * and "begin_..." keys. Values are the stored ciphertext, except tutorial,
	 * dailyRewardPlayTime, eventShopTime and buyShop, which are stored and cached as plain
	 * numbers.
	 */
	private Map<String, String> dataMap;
	private EncryptUtils encryptUtils;
	/**
	 * Opened by dbInit and cleared by dbClose. Every query helper dereferences it directly, so
	 * none of them can run after dbClose until dbInit opens a database again.
	 */
	private Database dbHandler;
	private Preferences prefs;
	/**
	 * Game tables decrypted from the internal files under data/ in init. They are only read here,
	 * and they are consulted while seeding and upgrading the save, which is why init loads them
	 * before dataInit.
	 */
	private JsonValue heroJson;
	private JsonValue heroLevelTbl;
	private JsonValue defenceJson;
	private JsonValue monsterInfoJson;
	private JsonValue otherLevelTbl;
	private JsonValue questJson;
	private JsonValue itemJson;

	/**
	 * Set from the master row's dbVersion when an existing save is opened. It stays 0 on a first
	 * install and is not raised after the upgrade script runs, so it reports the version the save
	 * had at launch.
	 */
	private int currentDbVersion = 0;

	/**
	 * Item definitions from itemJson grouped by itemGrade letter. dataInit fills them once and
	 * skips accessories (itemType 'A'). getRandomItem and getRaidRandomItem draw uniformly from
	 * these lists, so a list must be non-empty before its grade is drawn.
	 */
	public Array<JsonValue> itemN = new Array<JsonValue>();
	public Array<JsonValue> itemM = new Array<JsonValue>();
	public Array<JsonValue> itemR = new Array<JsonValue>();
	public Array<JsonValue> itemU = new Array<JsonValue>();
	public Array<JsonValue> itemL = new Array<JsonValue>();

	/**
	 * Reward codes that setAdsTime picks from uniformly when no type is given. "G" is also the
	 * value init writes on a first launch.
	 */
	String[] adsRewardTypeArr = new String[] {"G", "S", "J", "T", "H"};

	public static DataManager getInstance() {
		return dataManager;
	}

	/**
	 * Returns null until init has loaded the preferences.
	 */
	public Preferences getPreferences() {
		return prefs;
	}

	/**
	 * Closes and drops the handle. A close failure is ignored, so the reference is cleared either
	 * way and a later dbInit starts fresh.
	 */
	public void dbClose() {
		if (dbHandler != null) {
			try {
				dbHandler.closeDatabase();
			} catch (SQLiteGdxException e) {
			}
			dbHandler = null;
		}
	}

	/**
	 * Schema version of this code. dataInit compares it with the stored dbVersion, runs every
	 * upgrade step whose threshold is at or above the stored value, and writes this number back.
	 */
	private static final int DB_VERSION = 69;

	/**
	 * Builds the whole schema as one string of CREATE TABLE IF NOT EXISTS statements. Running it
	 * against an existing file leaves present tables as they are, so columns introduced after a
	 * table first existed are added by the upgrade steps instead.
	 */
	public void dbInit(String dbPath) throws Exception {
		String newDatabaseQuery;
		String createQuerys;

		StringBuilder q = new StringBuilder();
		// The first-install insert in dataInit names no columns, so it supplies values in exactly
		// this order. A new master column must be added here and at the matching position in that
		// insert.
		q.append("create table if not exists master (");
		q.append("id text PRIMARY KEY, ");
		q.append("userId text,");
		q.append("userNm text, ");
		q.append("dbVersion text , ");
		q.append("firstDate text, ");
		// Balances and counters are declared as text because they hold encrypted strings rather
		// than numbers.
		q.append("gold text, ");
		q.append("jewel text, ");
		q.append("stone text, ");
		q.append("infiniteStone text, ");
		q.append("infiniteScore text, ");
		q.append("infiniteTime text, ");
		q.append("infiniteCnt text, ");
		q.append("infiniteInitCnt text");
		q.append(", defenceLastClearWave text, ");
		q.append("attendance text, ");
		q.append("mainQuestGroup text, ");
		q.append("mainQuest text, ");
		q.append("currentStone text, ");
		q.append("barTime text,");
		q.append("itemMaxCnt text, ");
		// tutorial is one of the few master columns kept as a plain number.
		q.append("tutorial integer");
		q.append(", bossTime text, bossRound text, bossScore text, bossCnt text, bossRewardDate text ");
		q.append(", touchBoxA text, touchBoxB text, touchBoxC text, touchBoxD text, touchBoxE text");
		q.append(", dungeonMonsterLevel text, dungeonPlayLevel text, dungeonPlayTimeType text, dungeonPlayTime text, dungeonPlayFinish text, couponUserId text ");
		q.append(", ordealTime text, ordealCnt text, ordealRound text, lastOrdealRound text ");
		//점령전
		q.append(", occupyStone text, occupyRewardDate text, occupyScore text,occupyCntTime text, occupyCnt text, occupyPassCnt text, occupyClearLevel text ");
		q.append(", dailyRewardDate text, dailyRewardType text, dailyRewardPlayTime integer  ");
		q.append(", itemTime text, eventShopTime integer, eventItemCnt text, idleTime text , growWaveReward text ");
		q.append(", luckyTime text, luckyCnt text, luckyInitCnt text, relicTime text, expeditionRound text, expeditionType text, buyShop integer");
		q.append(", weekReward text");
		q.append(" ); ");

		//hero list
		q.append("create table if not exists hero (id text PRIMARY KEY, name text, level text, ");
		// One row per hero, keyed by the encrypted hero id. insertHeroSql supplies every one of
		// these columns, so a new hero column needs a value there too.
		q.append("position text,position2 text,position3 text,");
		q.append("isDungeon text,sortData integer, ");
		q.append("isCall text, "); //Y,N
		q.append("grade text, ");
		q.append("gradeExp text,");
		q.append("reinforce text, ");
		q.append("skill1 text, ");
		q.append("skill2 text, ");
		q.append("skill3 text, ");
		q.append("skill4 text, ");
		q.append("skill5 text, ");
		q.append("wakeSkill text, ");
		q.append("monsterKill text,");
		q.append("achievementReward text,");
		q.append("prestigeSkill1 text,");
		q.append("prestigeSkill2 text,");
		q.append("prestigeSkill3 text,");
		q.append("prestigeSkill4 text,");
		q.append("prestige text,");
		q.append("prestigePoint text");
		q.append("); ");

		//dwarf
		q.append("create table if not exists dwarf (id text PRIMARY KEY, lastTime integer ); ");
		//castle list
		q.append("create table if not exists castle (id text PRIMARY KEY, level text ); ");
		//barSlot
		q.append("create table if not exists barSlot (id text PRIMARY KEY, heroId text, buyCnt integer); ");

		//quest
		q.append("create table if not exists quest ( ");
		q.append("questType text PRIMARY KEY, ");
		q.append("data text ,");
		q.append("finishData text ");
		q.append("); ");

		//questGrow
		q.append("create table if not exists questGrow ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("isReward text ");
		q.append("); ");

		//쿠폰
		q.append("create table if not exists coupon ( ");
		q.append("rewardCode text PRIMARY KEY ");
		q.append("); ");

		//레이드던전
		q.append("create table if not exists raid ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("clearTime text, ");
		q.append("lastClearLevel integer ");
		q.append("); ");

		//레이드던전 exp
		q.append("create table if not exists raidExp ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("exp text");
		q.append("); ");

		// Item ids come from AUTOINCREMENT. heroId holds the encrypted hero id of the wearer and
		// is empty when the item is unequipped. itemType is stored plain, which lets getHeroInfo
		// join on itemType = 'A' without decrypting.
		q.append("create table if not exists item ( ");
		q.append("id integer PRIMARY KEY AUTOINCREMENT, ");
		q.append("itemId text ,");
		q.append("itemType text, ");
		q.append("level text, ");
		q.append("powerGrade text, ");
		// powerTot is written as the plain base power chosen in insertItem.
		q.append("powerTot integer, ");
		q.append("heroId text, ");
		q.append("op1 text, ");
		q.append("op1Data text, ");
		q.append("op2 text, ");
		q.append("op2Data text, ");
		q.append("op3 text, ");
		q.append("op3Data text, ");
		q.append("isLock text, "); //Y,N
		q.append("isNew text, "); //Y,N
		q.append("orderSeq integer, ");
		q.append("transcendencePower text , ");
		q.append("tsOp1 text, ");
		q.append("tsOp2 text, ");
		q.append("tsOp3 text ");
		q.append("); ");

		q.append("create table if not exists treasureItem ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("cnt text ");
		q.append("); ");

		q.append("create table if not exists treasure ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("level text ");
		q.append("); ");

		// One row per key of defenceJson "infinite". The id and score are encrypted, and clearTime
		// is left empty when rows are inserted here.
		q.append("create table if not exists round ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("score text, ");
		q.append("clearTime integer ");
		q.append("); ");

		//shop
		q.append("create table if not exists shop ( ");
		q.append("id text PRIMARY KEY, ");
		q.append("buyDate text ");
		q.append("); ");

		// The schema text is taken before the builder is replaced. createQuerys then comes from a
		// fresh, empty builder, so the factory receives an empty second query string.
		newDatabaseQuery = q.toString();
		q = new StringBuilder();

		createQuerys = q.toString();

		// The file name is fixed as "db.db3" under dbPath. setupDatabase and then
		// openOrCreateDatabase must both run, in this order, before any query.
		dbHandler = DatabaseFactory.getNewDatabase(dbPath, "db.db3", 1, newDatabaseQuery, createQuerys);
		dbHandler.setupDatabase();
		dbHandler.openOrCreateDatabase();
	}

	/**
	 * Seeds or upgrades the save, then fills the caches. It requires dbInit to have opened the
	 * database, and init to have set encryptUtils and loaded heroJson, questJson, defenceJson and
	 * itemJson. Both paths collect their statements in a builder and run them as one script
	 * through TransactionalExecSQL, with ';' as the separator.
	 */
	public void dataInit() throws Exception {
		DatabaseCursor cursor = dbHandler.rawQuery("SELECT dbVersion FROM master");
		// With no master row this is a first install. Everything below is appended to q and
		// executed once, at the end of this branch.
		if (cursor.next() == false) { //최초설치시
			StringBuilder q = new StringBuilder();
			q.append("insert into master values ( ");
			// The id is the encrypted word "master". userId and userNm are written as plain empty
			// text, so isUserId stays false until setUserInfo stores an encrypted id.
			q.append("'").append(dataSecurity("master")).append("'");
			q.append(",'").append("").append("'"); //userId
			q.append(",'").append("").append("'"); //userNm
			q.append(",'").append(dataSecurity(DB_VERSION)).append("'"); //dbVersion
			q.append(",'").append(dataSecurity(TimeUtils.millis())).append("'"); //firstDate
			q.append(",'").append(dataSecurity("0")).append("'"); //gold
			q.append(",'").append(dataSecurity("0")).append("'"); //jewel
			q.append(",'").append(dataSecurity("0")).append("'"); //stone
			q.append(",'").append(dataSecurity("0")).append("'"); //infiniteStone
			q.append(",'").append(dataSecurity("0")).append("'"); //infiniteScore
			q.append(",'").append(dataSecurity("0")).append("'"); //infiniteTime
			// Install defaults: infiniteCnt 8 and infiniteInitCnt 2. setInfiniteRefresh restores
			// the same pair at each new period.
			q.append(",'").append(dataSecurity("8")).append("'"); //infiniteCnt
			q.append(",'").append(dataSecurity("2")).append("'"); //infiniteInitCnt
			q.append(",'").append(dataSecurity("0")).append("'"); //defenceLastClearWave
			q.append(",'").append(dataSecurity("0:0")).append("'"); //attendance
			q.append(",'").append(dataSecurity("0")).append("'"); //mainQuestGroup
			q.append(",'").append(dataSecurity("0")).append("'"); //mainQuest
			q.append(",'").append(dataSecurity("3")).append("'"); //currentStone
			q.append(",'").append(dataSecurity("0")).append("'"); //barTime
			q.append(",'").append(dataSecurity("20")).append("'"); //itemMaxCnt
			// Plain number, read by getTutorial with Integer.parseInt and no decryption.
			q.append(",'").append("0").append("'"); //tutorial
			q.append(",'").append(dataSecurity("0")).append("'"); //bossTime
			q.append(",'").append(dataSecurity("1")).append("'"); //bossRound
			q.append(",'").append(dataSecurity("0")).append("'"); //bossScore
			// bossCnt 10 and bossRound 1 match what setBossTime writes when a new boss period
			// starts.
			q.append(",'").append(dataSecurity("10")).append("'"); //bossCnt
			q.append(",'").append(dataSecurity("")).append("'"); //bossRewardDate
			q.append(",'").append(dataSecurity("0")).append("'"); //touchBoxA
			q.append(",'").append(dataSecurity("0")).append("'"); //touchBoxB
			q.append(",'").append(dataSecurity("0")).append("'"); //touchBoxC
			q.append(",'").append(dataSecurity("0")).append("'"); //touchBoxD
			q.append(",'").append(dataSecurity("0")).append("'"); //touchBoxE
			q.append(",'").append(dataSecurity("0")).append("'"); //dungeonMonsterLevel
			q.append(",'").append(dataSecurity("0")).append("'"); //dungeonPlayLevel
			q.append(",'").append(dataSecurity("0")).append("'"); //dungeonPlayTimeType
			q.append(",'").append(dataSecurity("")).append("'"); //dungeonPlayTime
			q.append(",'").append(dataSecurity("N")).append("'"); //dungeonPlayFinish
			q.append(",'").append(dataSecurity("")).append("'"); //couponUserId
			q.append(",'").append(dataSecurity("0")).append("'"); //ordealTime
			q.append(",'").append(dataSecurity("10")).append("'"); //ordealCnt
			q.append(",'").append(dataSecurity("1")).append("'"); //ordealRound
			q.append(",'").append(dataSecurity("0")).append("'"); //lastOrdealRound

			//occupy
			q.append(",'").append(dataSecurity("0")).append("'"); //occupyStone
			q.append(",'").append(dataSecurity("")).append("'"); //occupyRewardDate
			q.append(",'").append(dataSecurity("0")).append("'"); //occupyScore
			q.append(",'").append(dataSecurity(0)).append("'"); //occupyCntTime
			// occupyCnt starts at 5, the same value setOccupyInit restores, and occupyPassCnt
			// starts at 10.
			q.append(",'").append(dataSecurity(5)).append("'"); //occupyCnt
			q.append(",'").append(dataSecurity(10)).append("'"); //occupyPassCnt
			q.append(",'").append(dataSecurity(0)).append("'"); //occupyClearLevel

			//dailyReward
			q.append(",'").append(dataSecurity(0)).append("'"); //dailyRewardDate
			q.append(",'").append(dataSecurity(0)).append("'"); //dailyRewardType
			// dailyRewardPlayTime is plain, matching getDailyRewardPlayTime, which parses without
			// decrypting.
			q.append(",'").append(0).append("'"); //dailyRewardPlayTime

			q.append(",'").append(dataSecurity("0")).append("'"); //itemTime
			// eventShopTime is raw milliseconds, read back by getEventShopTime without decryption.
			q.append(",'").append(TimeUtils.millis()).append("'"); //eventShopTime
			q.append(",'").append(dataSecurity("0")).append("'"); //eventItemCnt
			q.append(",'").append(dataSecurity("0")).append("'"); //idleTime
			// growWaveReward starts at 50, the same fallback getGrowWaveReward uses.
			q.append(",'").append(dataSecurity("50")).append("'"); //growWaveReward
			q.append(",'").append(dataSecurity(0)).append("'"); //luckyTime
			q.append(",'").append(dataSecurity(0)).append("'"); //luckyCnt
			q.append(",'").append(dataSecurity(0)).append("'"); //luckyInitCnt
			q.append(",'").append(dataSecurity(0)).append("'"); //relicTime
			q.append(",'").append(dataSecurity(1)).append("'"); //expeditionRound
			q.append(",'").append(dataSecurity("N")).append("'"); //expeditionType
			// buyShop is a plain running total that setBuyShop adds to and getBuyShop parses
			// directly.
			q.append(",'").append(0).append("'"); //buyShop
			q.append(",'").append(dataSecurity("0:0")).append("'"); //weekReward

			q.append("); ");

			//hero
			for (JsonValue v: heroJson) {
				// Heroes with isShow false get no row at install. Several are added later by the
				// hero steps of the upgrade path when their row is missing.
				if (!v.getBoolean("isShow")) continue;
				insertHeroSql(v, q);
			}

			//dwarf
			q.append("insert into dwarf (id,lastTime) values(");
			q.append("'").append(dataSecurity("dwarf1")).append("'");
			q.append(",'").append(0).append("'");
			q.append("); ");

			//quest
			String[] questType = new String[] {"Q", "M", "D", "R", "E", "J", "I", "T", "G", "A"};
			// One quest row per type letter, with encrypted "0" in both data and finishData. The
			// type letter itself is plain, which is why nextMainQuest and setQuestData can match
			// questType = 'Q' directly.
			for (int i = 0; i < questType.length; i++) {
				q.append("insert into quest (questType, data, finishData) values(");
				q.append("'").append(questType[i]).append("'"); //퀘스트 유형
				q.append(",'");
				q.append(dataSecurity("0"));
				q.append("'");
				q.append(",'").append(dataSecurity("0")).append("'"); //finishData
				q.append("); ");
			}

			//treasureItem
			for (JsonValue v: questJson.get("treasureItem")) {
				// One counter row per key of questJson "treasureItem", each starting at encrypted
				// 0. The step-26 refund and the treasure packages later add to these counts.
				q.append("insert into treasureItem (id,cnt) values(");
				q.append("'").append(dataSecurity(v.name)).append("'");
				q.append(",'").append(dataSecurity(0)).append("'");
				q.append("); ");
			}

			//barSlot
			String[] r = GameUtils.changeBarSlot();
			String[] slotId = new String[] {"slot1", "slot2", "slot3", "slot4"};
			for (int i = 0; i < slotId.length; i++) {
				q.append("insert into barSlot (id,heroId,buyCnt) values(");
				q.append("'").append(dataSecurity(slotId[i])).append("'");
				q.append(",'").append(dataSecurity(r[i])).append("'");
				q.append(",'").append(0).append("'");
				q.append("); ");
			}

			//itemSlot barSlot.
			slotId = new String[] {"itemSlot1", "itemSlot2"};
			for (int i = 0; i < slotId.length; i++) {
				q.append("insert into barSlot (id,heroId,buyCnt) values(");
				q.append("'").append(dataSecurity(slotId[i])).append("'");
				q.append(",''");
				q.append(",'").append(0).append("'");
				q.append("); ");
			}

			//raidTbl
			for (JsonValue v: defenceJson.get("raidTbl")) {
				// One raid row per raidTbl key. lastClearLevel is stored plain, so setOrdealTime
				// and setOccupyPlaytimeInit can filter on the literal markers '99' and '100'.
				q.append("insert into raid (id,clearTime,lastClearLevel) values(");
				q.append("'").append(dataSecurity(v.name)).append("'");
				q.append(",'").append(dataSecurity(0)).append("'");
				q.append(",'").append(0).append("'");
				q.append("); ");
			}

			//infiniteScore
			for (JsonValue item: defenceJson.get("infinite")) {
				// Score rows for each infinite mode key start at encrypted 0. Upgrade steps add
				// rows for keys that appear later.
				q.append("insert into round (id,score) values(");
				q.append("'").append(dataSecurity(item.name)).append("'");
				q.append(",'").append(dataSecurity(0)).append("');");
			}

			// The whole install runs as one script split on ';'. No value placed in it may contain
			// that character, or a statement would be cut in two.
			dbHandler.TransactionalExecSQL(q.toString(), ";");
		} else {
			// Existing save: dbVersion is decrypted and parsed. Upgrades run only when it is below
			// DB_VERSION. Example: a save at 44 runs nothing in versionUpgrade, whose thresholds
			// stop at 39. It skips the <= 42 step and runs the 44, 48, 53, 40-to-67 and 68 steps.
			currentDbVersion = Integer.parseInt(encryptUtils.decryptAES(cursor.getString("dbVersion")));
			if (DB_VERSION > currentDbVersion) {
				StringBuilder q = new StringBuilder();
				// versionUpgrade appends the older steps to q first. Every check made there or
				// below reads the database as it was before any queued statement, because the
				// script only runs at the end.
				versionUpgrade(q);
				// lastOrdealRound is reset to encrypted 0 for saves at 42 or below, whether or not
				// step 22 just added the column.
				if (currentDbVersion <= 42) {
					q.append("update master set lastOrdealRound='").append(dataSecurity("0")).append("'; ");
				}
				if (currentDbVersion <= 44) { //weekReward
					StringBuilder select = new StringBuilder();
					// ALTER TABLE ADD fails if the column already exists. So each column step
					// first searches the table's stored CREATE text in sqlite_master and only
					// queues the column, with its default, when the name is absent.
					select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%weekReward%'; "); //master쿼리문에 db추가항목 체크
					DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
					if (!c.next()) { //추가항목이 없으면
						q.append("alter table master add weekReward text;"); //db추가
						q.append("update master set weekReward='").append(dataSecurity("0:0")).append("';");
					}
				}
				if (currentDbVersion <= 48) {
					// Hero steps compare the encrypted id. A save that already has the hero is
					// left alone; otherwise the default row from insertHeroSql is queued.
					String k = dataSecurity("axeKnight");
					StringBuilder select = new StringBuilder();
					select.append("SELECT id FROM hero where id ='").append(k).append("';");
					DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
					if (!c.next()) { //없으면
						getInstance().insertHeroSql(heroJson.get("axeKnight"), q);
					}
				}
				if (currentDbVersion <= 53) {
					StringBuilder select = new StringBuilder();
					select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyInitCnt%'; "); //master쿼리문에 db추가항목 체크
					DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
					if (!c.next()) { //추가항목이 없으면
						q.append("alter table master add luckyInitCnt text;"); //db추가
						q.append("update master set luckyInitCnt='").append(dataSecurity("0")).append("';");
					}
				}
				// Saves above 39 but at most 67 get score rows for any infinite keys added since.
				// Saves at 39 or below get the same treatment inside versionUpgrade, so a save is
				// never handled by both.
				if (currentDbVersion > 39 && currentDbVersion <= 67) {
					//new round
					for (JsonValue item: defenceJson.get("infinite")) {
						String typeId = item.name;
						DatabaseCursor cursor2 = dbHandler.rawQuery("SELECT id FROM round where id ='" + dataSecurity(typeId) + "';");
						if (!cursor2.next()) {
							q.append("insert into round (id,score) values(");
							q.append("'").append(dataSecurity(item.name)).append("'");
							q.append(",'").append(dataSecurity(0)).append("');");
						}
					}
				}
				if (currentDbVersion <= 68) {
					// Removes certain recorded shop purchases by their stored encrypted ids and
					// restarts the event shop timer with the current millis. The ids are compared
					// exactly as stored.
					q.append("delete from shop where id in('WeQ84+el8SeJMgZUGCmjNQ==');");
					q.append("update master set eventShopTime='").append(TimeUtils.millis()).append("';");
					q.append("delete from shop where id in('GDy58QrEJrJ1aEJ4O1MQJg==','MakPKyjsK89Xbcd3Mm0VpQ==');");
					q.append("delete from shop where id in('4AJTrA/fsCzqsxccIE3+vw==','RcSTppFMvUeWRFWJTcsg+w==');");
					q.append("delete from shop where id in('y1beTPdqvDWW1X3J8g0zuQ==','iKGO5bAzCZrApavZunZO/w==','EkOBkfgenxxcQWp64ZnXwQ==','x/WCAp/zzPBibbgD+ai7lg==');");
					q.append("delete from shop where id in('JlKJSZ+zOBRrh4qWhFCmcQ==');");
					q.append("delete from shop where id in('4GM7006J8+zi1r9GY69LQA==');");
					q.append("delete from shop where id in('5JC8bejILoxUV3CjqkFVrQ==');");
				}
				// The version bump rides in the same script as the upgrades, so q always has
				// content by the length check below.
				q.append("update master set dbVersion='").append(dataSecurity(DB_VERSION)).append("'; ");
				if (q.length() > 0) {
					GameUtils.Log("upgrade Sql=>" + q.toString());
					try {
						dbHandler.TransactionalExecSQL(q.toString(), ";");
					} catch (Exception e) {
						// A failing script is printed and swallowed. Loading then continues with
						// whatever the master row holds at that point.
						e.printStackTrace();
					}
				}
			}
		}

		// Whether the save is new or upgraded, its single master row is copied column by column
		// into dataMap as stored text.
		cursor = dbHandler.rawQuery("SELECT * FROM master ");
		if (cursor.next()) {
			String column[] = cursor.getColumnNames();
			for (int i = 0; i < column.length; i++) {
				dataMap.put(column[i], cursor.getString(i));
			}
		}

		//shop
		cursor = dbHandler.rawQuery("SELECT id,buyDate FROM shop ");
		// Recorded purchases become cache flags. One-time packages map "shop_"+id to plain "Y".
		// Timed packages 9, 17 and 23 keep their buyDate as stored. Ids starting with "begin" or
		// "grow" are cached under the id itself. Any other id is not cached.
		while (cursor.next()) {
			String id = encryptUtils.decryptAES(cursor.getString("id"));
			if (id.equals("package4") || id.equals("package5") || id.equals("package15") || id.equals("package22") || id.equals("package26") || id.equals("package27")
					|| id.equals("package29") || id.equals("package30") || id.equals("package31") || id.equals("package32") || id.equals("package33")) {
				dataMap.put("shop_" + id, "Y");
			} else if (id.equals("package9") || id.equals("package17") || id.equals("package23")) {
				String buyDate = cursor.getString("buyDate");
				dataMap.put("shop_" + id, buyDate);
			} else if (id.startsWith("begin")) {
				dataMap.put(id, "Y");
			} else if (id.startsWith("grow")) {
				dataMap.put(id, "Y");
			}

		}

		for (JsonValue v: heroJson) {
			// Builds the two-way maps between plain hero ids and their encrypted form. Purchase
			// grants and hero lookups outside this method rely on them being filled for every hero
			// in heroJson.
			String encrypt = dataSecurity(v.name);
			GameUtils.encryptHeroId.put(v.name, encrypt);
			GameUtils.decryptHeroId.put(encrypt, v.name);
		}

		for (JsonValue v: itemJson) {
			// Accessories are skipped, so the grade lists hold only non-accessory items.
			// Accessories are chosen by building "itemA_" ids instead.
			if (v.getChar("itemType") == 'A') continue;
			// Grades other than N, M, R, U and L are not put in any list.
			if (v.getChar("itemGrade") == 'N') itemN.add(v);
			else if (v.getChar("itemGrade") == 'M') itemM.add(v);
			else if (v.getChar("itemGrade") == 'R') itemR.add(v);
			else if (v.getChar("itemGrade") == 'U') itemU.add(v);
			else if (v.getChar("itemGrade") == 'L') itemL.add(v);

		}

	}

	/**
	 * Appends upgrade statements for saves at version 39 or below to q without running them. Each
	 * step is gated by the stored version, and where it adds a row or column, also by a query
	 * showing it is absent. A failing lookup throws out of dataInit and so out of init.
	 */
	public void versionUpgrade(StringBuilder q) throws Exception {
		if (currentDbVersion <= 3) {
			//pet4
			String k = dataSecurity("pet4");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("pet4"), q);
			}
		}
		if (currentDbVersion <= 4) {
			StringBuilder select = new StringBuilder();
			// Each ordeal column is checked and added on its own, so a save that already has some
			// of them gains only the missing ones.
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealTime%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add ordealTime text;"); //db추가
				q.append("update master set ordealTime='").append(dataSecurity("0")).append("';");
			}
			select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealCnt%'; "); //master쿼리문에 db추가항목 체크
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add ordealCnt text;"); //db추가
				q.append("update master set ordealCnt='").append(dataSecurity("10")).append("';");
			}
			select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealRound%'; "); //master쿼리문에 db추가항목 체크
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add ordealRound text;"); //db추가
				q.append("update master set ordealRound='").append(dataSecurity("1")).append("';");
			}
		}

		if (currentDbVersion <= 5) {
			String k = dataSecurity("pirate");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("pirate"), q);
			}
		}

		if (currentDbVersion <= 6) {
			String k = dataSecurity("tesla3");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("tesla3"), q);
			}
		}

		if (currentDbVersion <= 7) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%occupyStone%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add occupyStone text;"); //db추가
				q.append("alter table master add occupyRewardDate text;"); //db추가
				q.append("alter table master add occupyScore text;"); //db추가
				q.append("alter table master add occupyCnt text;"); //db추가
				q.append("alter table master add occupyCntTime text;"); //db추가
				q.append("alter table master add occupyPassCnt text;"); //db추가
				q.append("alter table master add occupyClearLevel text;"); //db추가

				q.append("update master set occupyStone='").append(dataSecurity("0")).append("'");
				q.append(",occupyRewardDate='").append(dataSecurity("")).append("'");
				q.append(",occupyScore='").append(dataSecurity("0")).append("'");
				q.append(",occupyCnt='").append(dataSecurity("5")).append("'");
				q.append(",occupyCntTime='").append(dataSecurity("0")).append("'");
				q.append(",occupyPassCnt='").append(dataSecurity("10")).append("'");
				q.append(",occupyClearLevel='").append(dataSecurity("0")).append("'");
				q.append(";");
			}
		}

		if (currentDbVersion <= 8) {
			String k = dataSecurity("hunter");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("hunter"), q);
			}
		}

		if (currentDbVersion <= 9) {
			StringBuilder select = new StringBuilder();
			// The pattern '%prestige%' also matches prestigeSkill1 to prestigeSkill4. If any of
			// those names is present, all six columns are treated as present and skipped together.
			select.append("SELECT sql FROM sqlite_master WHERE name='hero' AND sql LIKE '%prestige%'; "); //hero쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table hero add prestigeSkill1 text;"); //db추가
				q.append("alter table hero add prestigeSkill2 text;"); //db추가
				q.append("alter table hero add prestigeSkill3 text;"); //db추가
				q.append("alter table hero add prestigeSkill4 text;"); //db추가
				q.append("alter table hero add prestige text;"); //db추가
				q.append("alter table hero add prestigePoint text;"); //db추가

				q.append("update hero set prestigeSkill1='").append(dataSecurity("0")).append("'");
				q.append(",prestigeSkill2='").append(dataSecurity("0")).append("'");
				q.append(",prestigeSkill3='").append(dataSecurity("0")).append("'");
				q.append(",prestigeSkill4='").append(dataSecurity("0")).append("'");
				q.append(",prestige='").append(dataSecurity("0")).append("'");
				q.append(",prestigePoint='").append(dataSecurity("0")).append("'");
				q.append(";");
			}
		}

		if (currentDbVersion <= 13) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%dailyRewardDate%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add dailyRewardDate text;"); //db추가
				q.append("alter table master add dailyRewardType text;"); //db추가
				// dailyRewardPlayTime is added as an integer column and initialised with a plain
				// 0, unlike its encrypted neighbours.
				q.append("alter table master add dailyRewardPlayTime integer;"); //db추가

				q.append("update master set dailyRewardDate='").append(dataSecurity("0")).append("'");
				q.append(",dailyRewardPlayTime='0' ");
				q.append(",dailyRewardType='").append(dataSecurity("0")).append("'");
				q.append(";");
			}
		}

		if (currentDbVersion <= 14) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%itemTime%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add itemTime text;"); //db추가
				q.append("update master set itemTime='").append(dataSecurity("0")).append("';");

				//itemSlot barSlot.
				String[] slotId = new String[] {"itemSlot1", "itemSlot2"};
				// The item slot rows are tied to the itemTime column check, so they are inserted
				// only in the same run that adds the column.
				for (int i = 0; i < slotId.length; i++) {
					q.append("insert into barSlot (id,heroId,buyCnt) values(");
					q.append("'").append(dataSecurity(slotId[i])).append("'");
					q.append(",''");
					q.append(",'").append(0).append("'");
					q.append("); ");
				}
			}
		}

		if (currentDbVersion <= 15) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='item' AND sql LIKE '%tsOp1%'; "); //item쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table item add tsOp1 text;"); //db추가
				q.append("alter table item add tsOp2 text;"); //db추가
				q.append("alter table item add tsOp3 text;"); //db추가
			}
		}

		if (currentDbVersion <= 16) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%eventItemCnt%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add eventItemCnt text;"); //db추가
				q.append("alter table master add eventShopTime integer;"); //db추가
				q.append("update master set eventItemCnt='").append(dataSecurity("0")).append("' ");
				// eventShopTime is filled with raw current millis, the plain format
				// getEventShopTime expects.
				q.append(",eventShopTime='").append(TimeUtils.millis()).append("';");
			}
		}

		if (currentDbVersion <= 17) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='hero' AND sql LIKE '%wakeSkill%'; "); //hero쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table hero add wakeSkill text;"); //db추가
				q.append("update hero set wakeSkill='").append(dataSecurity("0")).append("' ;");
			}
		}

		if (currentDbVersion <= 18) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%idleTime%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add idleTime text;"); //db추가
				q.append("update master set idleTime='").append(dataSecurity("0")).append("' ;");
			}
		}

		if (currentDbVersion <= 19) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%growWaveReward%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add growWaveReward text;"); //db추가
				q.append("update master set growWaveReward='").append(dataSecurity(50)).append("' ;");
			}

		}

		int version = currentDbVersion;
		if (currentDbVersion <= 22) {

			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%lastOrdealRound%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add lastOrdealRound text;"); //db추가
				q.append("update master set lastOrdealRound='").append(dataSecurity("0")).append("';");
			}
		}

		if (currentDbVersion <= 25) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyTime%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add luckyTime text;"); //db추가
				q.append("update master set luckyTime='").append(dataSecurity("0")).append("';");
			}
			select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyCnt%'; "); //master쿼리문에 db추가항목 체크
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add luckyCnt text;"); //db추가
				q.append("update master set luckyCnt='").append(dataSecurity("0")).append("';");
			}
		}

		// Step 26 caps every hero above level 1000 back to 1000 and refunds the excess. Per capped
		// hero, the exp table (type H) or the exp2 table (types T, B, P) at index prestige is
		// added to treasure counters. The gold table at that index, plus the heroLevelTbl gold of
		// each level from 1000 up to just below the hero's level, is added to the gold refund.
		if (currentDbVersion <= 26) {
			String k = dataSecurity("warlord");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("warlord"), q);
			}
			// The three tables are indexed by prestige, so a prestige must be 0 to 10. A negative
			// value is clamped to 0 before use.
			int[] exp = new int[] {0, 50, 150, 300, 510, 780, 1110, 1510, 1980, 2520, 3140};
			int[] exp2 = new int[] {0, 30, 90, 180, 310, 480, 690, 950, 1260, 1620, 2040};
			long[] gold = new long[] {0, 50000000, 150000000, 300000000, 500000000, 750000000, 1050000000, 1400000000L, 1800000000L, 2250000000L, 2750000000L};

			long rGold = 0;
			// n and n2 collect refunds for tower types T and B, n3 and n4 for type P, n5 and n6
			// for type H, and n7 collects every capped hero's amount.
			int n = 0, n2 = 0, n5 = 0, n6 = 0, n7 = 0, n3 = 0, n4 = 0;
			select = new StringBuilder();
			select.append("SELECT id,level,prestige FROM hero ;");
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			// Example: a type H hero at level 1003 with prestige 2 adds exp[2] = 150 to n5, n6 and
			// n7. It adds gold[2] = 150000000, plus the gold entries of levels 1000, 1001 and
			// 1002, to rGold.
			while (c.next()) {
				String id = encryptUtils.decryptAES(c.getString("id"));
				int level = Integer.parseInt(encryptUtils.decryptAES(c.getString("level")));
				if (level > 1000) {
					int prestige = Integer.parseInt(encryptUtils.decryptAES(c.getString("prestige")));
					if (prestige < 0) prestige = 0;
					JsonValue v = heroJson.get(id);
					if (v.getChar("heroType") == 'H') {
						n5 += exp[prestige];
						n6 += exp[prestige];
						n7 += exp[prestige];
					} else if (v.getChar("heroType") == 'T' || v.getChar("heroType") == 'B') {
						n += exp2[prestige];
						n2 += exp2[prestige];
						n7 += exp2[prestige];
					} else if (v.getChar("heroType") == 'P') {
						n3 += exp2[prestige];
						n4 += exp2[prestige];
						n7 += exp2[prestige];
					}
					rGold += gold[prestige];

					// This loop relies on heroLevelTbl iterating in ascending level order. Entries
					// below 1000 are passed over, and the loop stops at the first level name not
					// below the hero's level.
					for (JsonValue level1 : heroLevelTbl) {
						if (Integer.parseInt(level1.name) >= 1000) {
							if (Integer.parseInt(level1.name) >= level) break;
							GameUtils.Log("gold=" + level1.getInt("gold"));
							rGold += level1.getInt("gold");
						}
					}

					//1000레벨로 변경한다.
					q.append("update hero set level='" + encryptUtils.encryptAES("1000") + "'");
					q.append(" where id ='" + encryptUtils.encryptAES(id) + "';");
				}
			}

			// Refunds apply only when some gold is due. Every treasure row is rewritten: I01 to
			// I07 receive n, n2, n3, n4, n5, n6 and n7 in that order, and any other id is written
			// back unchanged.
			if (rGold > 0) {
				//treasureItem
				select = new StringBuilder();
				select.append("SELECT id,cnt FROM treasureItem ;");
				c = dbHandler.rawQuery(select.toString()); //쿼리수행
				while (c.next()) {
					String id = encryptUtils.decryptAES(c.getString("id"));
					int cnt = Integer.parseInt(encryptUtils.decryptAES(c.getString("cnt")));
					if (id.equals("I01")) {
						cnt = cnt + n;
					} else if (id.equals("I02")) {
						cnt = cnt + n2;
					} else if (id.equals("I03")) {
						cnt = cnt + n3;
					} else if (id.equals("I04")) {
						cnt = cnt + n4;
					} else if (id.equals("I05")) {
						cnt = cnt + n5;
					} else if (id.equals("I06")) {
						cnt = cnt + n6;
					} else if (id.equals("I07")) {
						cnt = cnt + n7;
					}
					q.append("update treasureItem set cnt='");
					q.append(encryptUtils.encryptAES(Integer.toString(cnt)));
					q.append("'").append(" where id='");
					q.append(encryptUtils.encryptAES(id));
					q.append("';");
				}

				// Every hero row, not only the capped ones, gets its prestige fields set to one
				// fixed stored string.
				q.append("update hero set prestigePoint=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestige=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill1=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill2=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill3=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill4=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(" ; ");

				//master gold더한다.
				select = new StringBuilder();
				select.append("SELECT gold FROM master;");
				c = dbHandler.rawQuery(select.toString()); //쿼리수행
				if (c.next()) {
					// Gold is read as stored before this script runs, and the increased total is
					// queued as a single encrypted update.
					long goldAdd = Long.parseLong(encryptUtils.decryptAES(c.getString("gold"))) + rGold;
					q.append("update master set gold='");
					q.append(dataSecurity(goldAdd));
					q.append("'; ");
				}

			}

		}

		if (currentDbVersion <= 28) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%relicTime%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add relicTime text;"); //db추가
				q.append("update master set relicTime='").append(dataSecurity("0")).append("';");
			}
		}
		if (currentDbVersion <= 29) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%expeditionRound%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add expeditionRound text;"); //db추가
				q.append("update master set expeditionRound='").append(dataSecurity("1")).append("';");
			}
			select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%expeditionType%';"); //master쿼리문에 db추가항목 체크
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add expeditionType text;"); //db추가
				q.append("update master set expeditionType='").append(dataSecurity("N")).append("';");
			}
		}
		if (currentDbVersion <= 30) {
			StringBuilder select = new StringBuilder();
			select.append("SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%buyShop%'; "); //master쿼리문에 db추가항목 체크
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //추가항목이 없으면
				q.append("alter table master add buyShop text;"); //db추가
				q.append("update master set buyShop='").append(0).append("';");
			}
		}

		if (currentDbVersion <= 31) {
			String k = dataSecurity("magicScroll1");
			StringBuilder select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			DatabaseCursor c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("magicScroll1"), q);
			}
			k = dataSecurity("magicScroll2");
			select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("magicScroll2"), q);
			}
			k = dataSecurity("magicScroll3");
			select = new StringBuilder();
			select.append("SELECT id FROM hero where id ='").append(k).append("';");
			c = dbHandler.rawQuery(select.toString()); //쿼리수행
			if (!c.next()) { //없으면
				getInstance().insertHeroSql(heroJson.get("magicScroll3"), q);
			}
		}

		if (currentDbVersion <= 39) {
			//new round
			for (JsonValue item: defenceJson.get("infinite")) {

				// Queues a score row for each infinite key not yet in the round table. The lookup
				// uses the encrypted key, matching how ids are stored.
				String typeId = item.name;
				//id값이 없는경우 저장
				DatabaseCursor cursor2 = dbHandler.rawQuery("SELECT id FROM round where id ='" + dataSecurity(typeId) + "';");
				if (!cursor2.next()) {
					q.append("insert into round (id,score) values(");
					q.append("'").append(dataSecurity(item.name)).append("'");
					q.append(",'").append(dataSecurity(0)).append("');");
				}
			}
		}
	}

	/**
	 * Performs the step-26 recalculation on its own, outside the version check. It uses the same
	 * reads, caps and refunds as versionUpgrade, but logs the totals and executes the script
	 * immediately. Any exception, including one from the leading probe query, is printed and ends
	 * the method.
	 */
	public void version26Test() {
		StringBuilder q = new StringBuilder();

		GameUtils.Log("START version26");
		try {
			dbHandler.rawQuery("SELECT id FROM hero where id ='22';").next();

			int[] exp = new int[] {0, 50, 150, 300, 510, 780, 1110, 1510, 1980, 2520, 3140};
			int[] exp2 = new int[] {0, 30, 90, 180, 310, 480, 690, 950, 1260, 1620, 2040};
			long[] gold = new long[] {0, 50000000, 150000000, 300000000, 500000000, 750000000, 1050000000, 1400000000L, 1800000000L, 2250000000L, 2750000000L};

			long rGold = 0;
			int n = 0, n2 = 0, n5 = 0, n6 = 0, n7 = 0, n3 = 0, n4 = 0;
			DatabaseCursor c = dbHandler.rawQuery("SELECT id,level,prestige FROM hero ;");
			while (c.next()) {
				String id = encryptUtils.decryptAES(c.getString("id"));

				int level = Integer.parseInt(encryptUtils.decryptAES(c.getString("level")));
				if (level > 1000) {
					int prestige = Integer.parseInt(encryptUtils.decryptAES(c.getString("prestige")));
					if (prestige < 0) prestige = 0;
					JsonValue v = heroJson.get(id);
					if (v.getChar("heroType") == 'H') {
						n5 += exp[prestige];
						n6 += exp[prestige];
						n7 += exp[prestige];
					} else if (v.getChar("heroType") == 'T' || v.getChar("heroType") == 'B') {
						n += exp2[prestige];
						n2 += exp2[prestige];
						n7 += exp2[prestige];
					} else if (v.getChar("heroType") == 'P') {
						n3 += exp2[prestige];
						n4 += exp2[prestige];
						n7 += exp2[prestige];
					}
					rGold += gold[prestige];

					for (JsonValue level1 : heroLevelTbl) {
						if (Integer.parseInt(level1.name) >= 1000) {
							if (Integer.parseInt(level1.name) >= level) break;
							GameUtils.Log("gold=" + level1.getInt("gold"));
							rGold += level1.getInt("gold");
						}
					}

					//1000레벨로 변경한다.
					q.append("update hero set level='" + encryptUtils.encryptAES("1000") + "'");
					q.append(" where id ='" + encryptUtils.encryptAES(id) + "';");
				}
			}

			// Logs the refunded gold and the seven treasure counters before the script runs.
			GameUtils.Log("rGold=" + rGold);
			GameUtils.Log("T1=" + n);
			GameUtils.Log("T2=" + n2);
			GameUtils.Log("T3=" + n3);
			GameUtils.Log("T4=" + n4);
			GameUtils.Log("T5=" + n5);
			GameUtils.Log("T6=" + n6);
			GameUtils.Log("T7=" + n7);

			if (rGold > 0) {
				//treasureItem
				c = dbHandler.rawQuery("SELECT id,cnt FROM treasureItem ;");
				while (c.next()) {
					String id = encryptUtils.decryptAES(c.getString("id"));
					int cnt = Integer.parseInt(encryptUtils.decryptAES(c.getString("cnt")));
					if (id.equals("I01")) {
						cnt = cnt + n;
					} else if (id.equals("I02")) {
						cnt = cnt + n2;
					} else if (id.equals("I03")) {
						cnt = cnt + n3;
					} else if (id.equals("I04")) {
						cnt = cnt + n4;
					} else if (id.equals("I05")) {
						cnt = cnt + n5;
					} else if (id.equals("I06")) {
						cnt = cnt + n6;
					} else if (id.equals("I07")) {
						cnt = cnt + n7;
					}
					q.append("update treasureItem set cnt='");
					q.append(encryptUtils.encryptAES(Integer.toString(cnt)));
					q.append("'").append(" where id='");
					q.append(encryptUtils.encryptAES(id));
					q.append("';");
				}

				q.append("update hero set prestigePoint=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestige=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill1=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill2=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill3=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(",prestigeSkill4=" + "'" + "UV/cPnuG1UGqIuhAPB315Q==" + "'");
				q.append(" ; ");

				//master gold더한다.
				c = dbHandler.rawQuery("SELECT gold FROM master;");
				if (c.next()) {
					long goldAdd = Long.parseLong(encryptUtils.decryptAES(c.getString("gold"))) + rGold;
					q.append("update master set gold='");
					q.append(dataSecurity(goldAdd));
					q.append("'; ");
				}

			}
			// Caps, treasure counts, prestige resets and the gold change run together as one
			// script.
			dbHandler.TransactionalExecSQL(q.toString(), ";");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one INSERT for hero v to q and returns q so calls can chain; nothing runs here. The
	 * statement lists 26 columns and appends 26 values in the same order, so the two must change
	 * together.
	 */
	public StringBuilder insertHeroSql(JsonValue v, StringBuilder q) throws Exception {
		q.append("insert into hero (id,name,level,position,position2,position3,sortData,isCall,isDungeon,grade,gradeExp,reinforce,");
		q.append("skill1,skill2,skill3,skill4,skill5,wakeSkill,monsterKill,achievementReward,prestigeSkill1,prestigeSkill2,prestigeSkill3,prestigeSkill4,prestige,prestigePoint");
		q.append(") values(");
		// The row id is the encrypted key of v in heroJson, the same form GameUtils.encryptHeroId
		// maps to.
		q.append("'").append(dataSecurity(v.name)).append("'");
		// The display name is encrypted like the id. The level appended next is 0 for type M
		// heroes and 1 for all others.
		q.append(",'").append(dataSecurity(v.getString("name"))).append("'");

		//level by heroType
		if (v.getChar("heroType") == 'M') q.append(",'").append(dataSecurity("0")).append("'");
		else q.append(",'").append(dataSecurity("1")).append("'");

		//position
		if (v.name.equals("bow")) {
			// Only "bow" starts placed, with plain 0 in all three position columns. Every other
			// hero gets empty text in each.
			q.append(",'").append(0).append("'");
			q.append(",'").append(0).append("'");
			q.append(",'").append(0).append("'");
		} else {
			q.append(",''");
			q.append(",''");
			q.append(",''");
		}

		//sortData, isCall, isDungeon, grade
		if (v.name.equals("bow") || v.name.equals("archer") || v.name.equals("knight") || v.name.equals("wizard")) {
			// The four starter heroes (bow, archer, knight, wizard) start called at grade 1; all
			// others start uncalled at grade 0. sortData is a plain 1 and isDungeon a plain N for
			// everyone.
			q.append(",'").append(1).append("'");
			q.append(",'").append(dataSecurity("Y")).append("'");
			q.append(",'").append("N").append("'");

			q.append(",'").append(dataSecurity("1")).append("'");
		} else {
			q.append(",'").append(1).append("'");
			q.append(",'").append(dataSecurity("N")).append("'");
			q.append(",'").append("N").append("'");

			q.append(",'").append(dataSecurity("0")).append("'");
		}
		// gradeExp and reinforce start at encrypted 0.
		q.append(",'").append(dataSecurity("0")).append("'"); //gradeExp
		q.append(",'").append(dataSecurity("0")).append("'"); //reinforce

		// These two values fill skill1 and skill2. Types T, B, P and M start both at 0, while
		// every other type starts skill2 at 1.
		if (v.getChar("heroType") == 'T' || v.getChar("heroType") == 'B' || v.getChar("heroType") == 'P' || v.getChar("heroType") == 'M') {
			q.append(",'").append(dataSecurity("0")).append("'");
			q.append(",'").append(dataSecurity("0")).append("'");
		} else {
			q.append(",'").append(dataSecurity("0")).append("'");
			q.append(",'").append(dataSecurity("1")).append("'");
		}

		// These four zeros fill skill3, skill4, skill5 and wakeSkill, in the column order above.
		q.append(",'").append(dataSecurity("0")).append("'");
		q.append(",'").append(dataSecurity("0")).append("'");
		q.append(",'").append(dataSecurity("0")).append("'");
		q.append(",'").append(dataSecurity("0")).append("'");
		q.append(",'").append(dataSecurity("0")).append("'"); //monsterKill
		// Twelve comma-separated N flags, one per achievement reward slot.
		q.append(",'").append(dataSecurity("N,N,N,N,N,N,N,N,N,N,N,N")).append("'"); //achievementReward
		q.append(",'").append(dataSecurity("0")).append("'"); //pSkill1
		q.append(",'").append(dataSecurity("0")).append("'"); //pSkill2
		q.append(",'").append(dataSecurity("0")).append("'"); //pSkill3
		q.append(",'").append(dataSecurity("0")).append("'"); //pSkill4
		q.append(",'").append(dataSecurity("0")).append("'"); //prestige
		q.append(",'").append(dataSecurity("0")).append("'"); //prestigePoint

		q.append("); ");
		return q;
	}

	/**
	 * Builds the same hero INSERT as insertHeroSql, except that most quote marks are written
	 * preceded by a backslash and the starter set omits wizard.
	 */
	public StringBuilder insertHeroSqlTest(JsonValue v, StringBuilder q) throws Exception {
		q.append("insert into hero (id,name,level,position,position2,position3,sortData,isCall,isDungeon,grade,gradeExp,reinforce,");
		q.append("skill1,skill2,skill3,skill4,skill5,wakeSkill,monsterKill,achievementReward,prestigeSkill1,prestigeSkill2,prestigeSkill3,prestigeSkill4,prestige,prestigePoint");
		q.append(") values(");
		q.append("\\'").append(dataSecurity(v.name)).append("\\'");
		q.append(",\\'").append(dataSecurity(v.getString("name"))).append("\\'");

		//level by heroType
		if (v.getChar("heroType") == 'M') q.append(",\\'").append(dataSecurity("0")).append("\\'");
		else q.append(",\\'").append(dataSecurity("1")).append("\\'");

		//position
		if (v.name.equals("bow")) {
			q.append(",'").append(0).append("'");
			q.append(",'").append(0).append("'");
			q.append(",'").append(0).append("'");
		} else {
			q.append(",\\'\\'");
			q.append(",\\'\\'");
			q.append(",\\'\\'");
		}

		//sortData, isCall, isDungeon, grade
		if (v.name.equals("bow") || v.name.equals("archer") || v.name.equals("knight")) {
			q.append(",'").append(1).append("'");
			q.append(",'").append(dataSecurity("Y")).append("'");
			q.append(",'").append("N").append("'");

			q.append(",'").append(dataSecurity("1")).append("'");
		} else {
			q.append(",\\'").append(1).append("\\'");
			q.append(",\\'").append(dataSecurity("N")).append("\\'");
			q.append(",\\'").append("N").append("\\'");

			q.append(",\\'").append(dataSecurity("0")).append("\\'");
		}
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //gradeExp
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //reinforce

		if (v.getChar("heroType") == 'T' || v.getChar("heroType") == 'B' || v.getChar("heroType") == 'P' || v.getChar("heroType") == 'M') {
			q.append(",\\'").append(dataSecurity("0")).append("\\'");
			q.append(",\\'").append(dataSecurity("0")).append("\\'");
		} else {
			q.append(",\\'").append(dataSecurity("0")).append("\\'");
			q.append(",\\'").append(dataSecurity("1")).append("\\'");
		}

		q.append(",\\'").append(dataSecurity("0")).append("\\'");
		q.append(",\\'").append(dataSecurity("0")).append("\\'");
		q.append(",\\'").append(dataSecurity("0")).append("\\'");
		q.append(",\\'").append(dataSecurity("0")).append("\\'");
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //monsterKill
		q.append(",\\'").append(dataSecurity("N,N,N,N,N,N,N,N,N,N,N,N")).append("\\'"); //achievementReward
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //pSkill1
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //pSkill2
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //pSkill3
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //pSkill4
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //prestige
		q.append(",\\'").append(dataSecurity("0")).append("\\'"); //prestigePoint

		q.append("); ");
		return q;
	}

	/**
	 * Resets every hero row at once, since there is no WHERE clause, to level 1, grade 1 and
	 * gradeExp 1. Any failure is ignored.
	 */
	public void initHero() {
		StringBuffer q = new StringBuffer();
		try {
			//기본초기화
			q.append("update hero")
					.append(" set level = '")
					.append(dataSecurity(1))
					.append("'")

					.append(", grade = '")
					.append(dataSecurity("1"))
					.append("'")

					.append(", gradeExp = '")
					.append(dataSecurity("1"))
					.append("'");

			dbHandler.execSQL(q.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Must be called once, before anything else. encryptUtils and dataMap are set first because
	 * dbInit and dataInit use them, and the tables load before dataInit because seeding reads
	 * them. Preferences load last, so getOption's null check covers calls made before init
	 * finishes.
	 */
	public void init(String db) throws Exception {
		encryptUtils = EncryptUtils.getInstance();
		dataMap = new HashMap<String, String>();

		// Each table is read from an internal asset stream and turned into a JsonValue by
		// EncryptUtils.decryptFile.
		heroJson = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/hr").read());
		heroLevelTbl = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/hl").read());
		defenceJson = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/df").read());
		monsterInfoJson = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/ms").read());
		otherLevelTbl = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/ol").read());
		questJson = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/qt").read());
		itemJson = EncryptUtils.getInstance().decryptFile(Gdx.files.internal("data/it").read());

		// Schema creation must come before dataInit, which queries the master table.
		dbInit(db);
		dataInit();

		prefs = Gdx.app.getPreferences("defenceHeroPreferences");
		// Defaults are written only when the preferences store is completely empty. Keys
		// introduced later are not back-filled, so their getters supply their own fallbacks.
		if (prefs.get().size() == 0) {
			prefs.putBoolean("option_sound", true);
			prefs.putBoolean("option_music", true);
			prefs.putBoolean("option_damage", true);
			prefs.putBoolean("option_effect", true);
			prefs.putBoolean("option_defence", false);
			prefs.putBoolean("option_alarm1", false);
			prefs.putBoolean("option_alarm2", false);
			prefs.putBoolean("option_defence1", false);
			prefs.putBoolean("option_defence2", false);
			prefs.putLong("adsTime", 0);
			prefs.putString("adsRewardType", "G");
			prefs.putLong("chatTime", 0);
			prefs.putInteger("chatCnt", 30);
			prefs.flush();
		}
	}

	/**
	 * Turns a String, Integer, Float, Boolean or Long into text and encrypts it. Any other type,
	 * including null, is encrypted as empty text. Example: dataSecurity(5) and dataSecurity("5")
	 * both encrypt the text "5", and a Long of 1700 encrypts "1700".
	 */
	private String dataSecurity(Object str) throws Exception {
		if (str instanceof String) str = (String) str;
		else if (str instanceof Integer) str = Integer.toString((Integer) str);
		else if (str instanceof Float) str = Float.toString((Float) str);
		else if (str instanceof Boolean) str = String.valueOf(str);
		else if (str instanceof Long) str = Long.toString((Long) str);
		else str = "";
		// Every branch above leaves a String in str, so this cast always holds.
		return encryptUtils.encryptAES((String) str);
	}

	/**
	 * Reloads every master column into dataMap, replacing cached values with what is stored.
	 * Purchase flags and other keys that are not master columns stay as they are.
	 */
	public void refreshMaster() throws Exception {
		DatabaseCursor cursor = dbHandler.rawQuery("SELECT * FROM master");
		while (cursor.next()) {
			String column[] = cursor.getColumnNames();
			for (int i = 0; i < column.length; i++) {
				dataMap.put(column[i], cursor.getString(i));
			}
		}
	}

	/**
	 * Removes only the cached entry; the database is not touched.
	 */
	public void removeDataMap(String key) {
		dataMap.remove(key);
	}

	/**
	 * Install writes userId as plain empty text, so this is true only after setUserInfo has stored
	 * an encrypted id. It needs dataInit to have cached the column; with no entry, the null
	 * returned by get cannot be measured.
	 */
	public boolean isUserId() {
		return dataMap.get("userId").length() > 0;
	}

	/**
	 * Generic decrypting read of a cached column. A missing key or a decryption failure returns
	 * the given fallback.
	 */
	public String getData(String key, String value) {
		try {
			if (dataMap.get(key) != null) return encryptUtils.decryptAES(dataMap.get(key));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Same read with empty text as the fallback.
	 */
	public String getData(String key) {
		return getData(key, "");
	}

	/**
	 * Builds an id from the current millis followed by a random number from 0 to 99999 passed
	 * through GameUtils.fillZeroString with width 5. The id is stored encrypted in master and its
	 * ciphertext cached.
	 */
	public void setCouponUserId() throws Exception {
		long millis = TimeUtils.millis();
		String id = Long.toString(millis) + GameUtils.fillZeroString(Integer.toString(MathUtils.random(0, 99999)), 5);
		String encrpy = encryptUtils.encryptAES(id);
		dbHandler.execSQL("update master set couponUserId = '" + encrpy + "' ");
		dataMap.put("couponUserId", encrpy);
	}

	/**
	 * Decrypts the cached coupon id; any failure is printed and empty text returned.
	 */
	public String getCouponUserId() {
		try {
			return encryptUtils.decryptAES(dataMap.get("couponUserId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Decrypts the cached user id; any failure is printed and empty text returned.
	 */
	public String getUserId() {
		try {
			return encryptUtils.decryptAES(dataMap.get("userId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Writes both fields encrypted in one update and only then caches the ciphertexts, so a failed
	 * write leaves the cache unchanged.
	 */
	public void setUserInfo(String userId, String name) throws Exception {
		String enUserId = encryptUtils.encryptAES(userId);
		String userNm = encryptUtils.encryptAES(name);
		dbHandler.execSQL("update master set userId = '" + enUserId + "' , userNm = '" + userNm + "'");
		dataMap.put("userId", enUserId);
		dataMap.put("userNm", userNm);
	}

	/**
	 * Updates only the name, encrypted, in the same write-then-cache order.
	 */
	public void setUserInfoNm(String name) throws Exception {
		String userNm = encryptUtils.encryptAES(name);
		dbHandler.execSQL("update master set userNm = '" + userNm + "'");
		dataMap.put("userNm", userNm);
	}

	public String getUserNm() {
		try {
			return encryptUtils.decryptAES(dataMap.get("userNm"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Decrypts the install timestamp; a failure returns empty text.
	 */
	public String getFirstDate() {
		String firstDate = "";
		try {
			firstDate = encryptUtils.decryptAES(dataMap.get("firstDate"));
		} catch (Exception e) {
		}
		return firstDate;
	}


	//출석부
	public String getAttendance() throws Exception {
		// Attendance is kept as "day:millis". A missing cache entry reads as "0:0".
		if (dataMap.get("attendance") != null) return encryptUtils.decryptAES(dataMap.get("attendance"));
		else return "0:0";
	}

	/**
	 * Advances the day counter and stamps the given time, wrapping after 15. Stored "3:..."
	 * becomes "4:<millis>", and "15:..." becomes "1:<millis>". From the "0:0" fallback the first
	 * call gives day 1.
	 */
	public void setAttendance(long millis) throws Exception {
		int totDay = Integer.parseInt(getAttendance().split(":")[0]) + 1;
		if (totDay > 15) totDay = 1;
		String v = Integer.toString(totDay) + ":" + Long.toString(millis);
		String sql = encryptUtils.encryptAES(v);
		dbHandler.execSQL("update master set attendance = '" + sql + "'");
		dataMap.put("attendance", sql);
	}

	//////weekReward=======================
	public String getWeekReward() throws Exception {
		// Same "count:millis" format as attendance, with "0:0" when nothing is cached.
		if (dataMap.get("weekReward") != null) return encryptUtils.decryptAES(dataMap.get("weekReward"));
		else return "0:0";
	}

	/**
	 * Increments the count without any wrap: "7:..." becomes "8:<millis>".
	 */
	public void setWeekReward(long millis) throws Exception {
		int totDay = Integer.parseInt(getWeekReward().split(":")[0]);
		String v = Integer.toString(++totDay) + ":" + Long.toString(millis);
		String sql = encryptUtils.encryptAES(v);
		dbHandler.execSQL("update master set weekReward = '" + sql + "'");
		dataMap.put("weekReward", sql);
	}

	/////// dailyReward
	public String getDailyRewardDate() throws Exception {
		// A missing entry reads as "0". A present value that fails to decrypt throws to the
		// caller.
		if (dataMap.get("dailyRewardDate") != null) return encryptUtils.decryptAES(dataMap.get("dailyRewardDate"));
		else return "0";
	}

	public void setDailyRewardDate(String value) throws Exception {
		String sql = encryptUtils.encryptAES(value);
		dbHandler.execSQL("update master set dailyRewardDate = '" + sql + "'");
		dataMap.put("dailyRewardDate", sql);
	}

	/**
	 * Falls back to "0" when the entry is missing or cannot be decrypted.
	 */
	public String getDailyRewardType() {
		if (dataMap.get("dailyRewardType") != null) {
			try {
				return encryptUtils.decryptAES(dataMap.get("dailyRewardType"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0";
	}

	public void setDailyRewardType(String value) throws Exception {
		String sql = encryptUtils.encryptAES(value);
		dbHandler.execSQL("update master set dailyRewardType = '" + sql + "'");
		dataMap.put("dailyRewardType", sql);
	}

	/**
	 * Stored plain, so it is parsed without decryption. A missing entry gives 0, and a non-numeric
	 * value throws.
	 */
	public int getDailyRewardPlayTime() {
		if (dataMap.get("dailyRewardPlayTime") != null) return Integer.parseInt(dataMap.get("dailyRewardPlayTime"));
		else return 0;
	}

	/**
	 * Write failures are printed and leave the cache unchanged, because put only runs after
	 * execSQL returns.
	 */
	public void setDailyRewardPlayTime(int value) {
		String sql = Integer.toString(value);
		try {
			dbHandler.execSQL("update master set dailyRewardPlayTime = '" + sql + "'");
			dataMap.put("dailyRewardPlayTime", sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing entry gives 0. A present value that cannot be decrypted or parsed throws.
	 */
	public long getLuckyTime() throws Exception {
		if (dataMap.get("luckyTime") != null) return Long.parseLong(encryptUtils.decryptAES(dataMap.get("luckyTime")));
		else return 0;
	}

	public void setLuckyTime(long luckyTime) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(luckyTime));
		dbHandler.execSQL("update master set luckyTime = '" + sql + "'");
		dataMap.put("luckyTime", sql);
	}

	/**
	 * Any failure while decrypting or parsing is printed and gives 0.
	 */
	public int getLuckyCnt() {
		try {
			if (dataMap.get("luckyCnt") != null) return Integer.parseInt(encryptUtils.decryptAES(dataMap.get("luckyCnt")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setLuckyCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set luckyCnt = '" + sql + "'");
		dataMap.put("luckyCnt", sql);
	}

	/**
	 * Same pattern as getLuckyCnt: any failure yields 0.
	 */
	public int getLuckyInitCnt() {
		try {
			if (dataMap.get("luckyInitCnt") != null) return Integer.parseInt(encryptUtils.decryptAES(dataMap.get("luckyInitCnt")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setLuckyInitCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set luckyInitCnt = '" + sql + "'");
		dataMap.put("luckyInitCnt", sql);
	}

	///////////barTime
	public long getBarTime() throws Exception {
		// No fallback here: a missing entry or a value that cannot be decrypted or parsed throws
		// to the caller. The same holds for the itemTime and idleTime getters below.
		return Long.parseLong(encryptUtils.decryptAES(dataMap.get("barTime")));
	}

	public void setBarTime(long barTime) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(barTime));
		dbHandler.execSQL("update master set barTime = '" + sql + "'");
		dataMap.put("barTime", sql);
	}

	////////////itemTime
	public long getItemTime() throws Exception {
		return Long.parseLong(encryptUtils.decryptAES(dataMap.get("itemTime")));
	}

	public void setItemTime(long itemTime) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(itemTime));
		dbHandler.execSQL("update master set itemTime = '" + sql + "'");
		dataMap.put("itemTime", sql);
	}

	////////////idleTime
	public long getIdleTime() throws Exception {
		return Long.parseLong(encryptUtils.decryptAES(dataMap.get("idleTime")));
	}

	public void setIdleTime(long idleTime) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(idleTime));
		dbHandler.execSQL("update master set idleTime = '" + sql + "'");
		dataMap.put("idleTime", sql);
	}

	/**
	 * Any failure gives 0.
	 */
	public int getEventItemCnt() {
		int cnt = 0;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("eventItemCnt")));
		} catch (Exception e) {
		}
		return cnt;
	}

	public void setEventItemCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set eventItemCnt = '" + sql + "'");
		dataMap.put("eventItemCnt", sql);
	}

	public long getEventShopTime() {
		long time = 0;
		try {
			// Stored as raw millis, so it is parsed directly. Anything unparsable, including a
			// missing entry, gives 0.
			time = Long.parseLong(dataMap.get("eventShopTime"));
		} catch (Exception e) {
		}
		return time;
	}

	///=========infiniteTime
	public long getInfiniteTime() throws Exception {
		// Throws when the period start cannot be decrypted or parsed.
		return Long.parseLong(encryptUtils.decryptAES(dataMap.get("infiniteTime")));
	}

	public void setInfiniteTime(long time) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		dbHandler.execSQL("update master set infiniteTime = '" + sql + "'");
		dataMap.put("infiniteTime", sql);
	}

	// cnt
	public int getInfiniteCnt() {
		// A failure is printed and gives 0 plays left.
		try {
			return Integer.parseInt(encryptUtils.decryptAES(dataMap.get("infiniteCnt")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setInfiniteCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set infiniteCnt = '" + sql + "'");
		dataMap.put("infiniteCnt", sql);
	}

	// initCnt
	public int getInfiniteInitCnt() {
		try {
			return Integer.parseInt(encryptUtils.decryptAES(dataMap.get("infiniteInitCnt")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setInfiniteInitCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set infiniteInitCnt = '" + sql + "'");
		dataMap.put("infiniteInitCnt", sql);
	}

	/**
	 * Starts a new infinite period. It stores time and resets infiniteCnt to 8 and infiniteInitCnt
	 * to 2, the install values, in one update before caching all three.
	 */
	public void setInfiniteRefresh(long time) throws Exception {
		StringBuffer sql = new StringBuffer();
		String infiniteTime = encryptUtils.encryptAES(Long.toString(time));
		String infiniteCnt = encryptUtils.encryptAES("8");
		String infiniteInitCnt = encryptUtils.encryptAES("2");
		sql.append("update master set infiniteTime ='").append(infiniteTime).append("'");
		sql.append(" ,infiniteCnt ='").append(infiniteCnt).append("'");
		sql.append(" ,infiniteInitCnt ='").append(infiniteInitCnt).append("'");
		dbHandler.execSQL(sql.toString());
		dataMap.put("infiniteTime", infiniteTime);
		dataMap.put("infiniteCnt", infiniteCnt);
		dataMap.put("infiniteInitCnt", infiniteInitCnt);
	}

	//score
	public long getInfiniteScore() {
		// A missing or undecryptable score gives 0.
		try {
			return Long.parseLong(encryptUtils.decryptAES(dataMap.get("infiniteScore")));
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Replaces only the cached value; nothing is written to the database here. Because
	 * getInfiniteScore decrypts, callers pass text already in the encrypted stored form.
	 */
	public void setInfiniteScore(String score) {
		try {
			dataMap.put("infiniteScore", score);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getOrdealCnt() {
		int cnt = 0;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("ordealCnt")));
		} catch (Exception e) {
		}
		return cnt;
	}

	public void setOrdealCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set ordealCnt = '" + sql + "'");
		dataMap.put("ordealCnt", sql);
	}

	/**
	 * The fallback is round 1 rather than 0.
	 */
	public int getOrdealRound() {
		int round = 1;
		try {
			round = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("ordealRound")));
		} catch (Exception e) {
		}
		return round;
	}

	/**
	 * The fallback is 0.
	 */
	public int getLastOrdealRound() {
		int round = 0;
		try {
			round = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("lastOrdealRound")));
		} catch (Exception e) {
		}
		return round;
	}

	public void setLastOrdealRound(int round) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(round));
		dbHandler.execSQL("update master set lastOrdealRound = '" + sql + "'");
		dataMap.put("lastOrdealRound", sql);
	}

	public long getOrdealTime() {
		long time = 0;
		try {
			time = Long.parseLong(encryptUtils.decryptAES(dataMap.get("ordealTime")));
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Opens a new ordeal period. It stores the time, resets ordealRound to 1 and ordealCnt to 10,
	 * and deletes the raid marker rows that finishOrdealRound left with lastClearLevel '99', all
	 * in one transactional script before updating the cache.
	 */
	public void setOrdealTime(long time) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		String sql2 = encryptUtils.encryptAES("1");
		String sql3 = encryptUtils.encryptAES("10");

		StringBuffer q = new StringBuffer();
		q.append("update master set ordealTime = '").append(sql).append("'");
		q.append(", ordealRound = '").append(sql2).append("'");//1부터 시작한다.
		q.append(", ordealCnt = '").append(sql3).append("';");
		// Marker rows are found by their plain lastClearLevel, so this does not need to know which
		// rounds were cleared.
		q.append("delete from raid where lastClearLevel='99';");
		dbHandler.TransactionalExecSQL(q.toString(), ";");
		dataMap.put("ordealTime", sql);
		dataMap.put("ordealRound", sql2);
		dataMap.put("ordealCnt", sql3);
	}

	/**
	 * Records that round was cleared. ordealRound becomes round+1, and a raid row keyed by the
	 * encrypted "ordeal"+round is inserted with lastClearLevel '99'. Example: round 3 stores
	 * ordealRound 4 and a row for "ordeal3". Only ordealRound is refreshed in the cache.
	 */
	public void finishOrdealRound(int round) throws Exception {
		round++;
		// round was already incremented, so subtracting one gives back the round that was cleared.
		String id = EncryptUtils.getInstance().encryptAES("ordeal" + (round - 1));
		StringBuffer q = new StringBuffer();
		q.append("update master set ordealRound = '").append(dataSecurity(round)).append("';");
		// An existing marker for the same round is deleted first, so the insert cannot collide
		// with the raid primary key.
		DatabaseCursor c = getInstance().getDataInfo("raid", "id", "id='" + id + "'");
		if (c.next()) {
			q.append("delete from raid where id='");
			q.append(id);
			q.append("';");
		}
		q.append("insert into raid (id,clearTime,lastClearLevel) values(");
		q.append("'").append(id).append("'");
		q.append(",''");
		q.append(",'").append("99").append("'");
		q.append("); ");
		dbHandler.TransactionalExecSQL(q.toString(), ";");
		String sql2 = encryptUtils.encryptAES(Integer.toString(round));
		dataMap.put("ordealRound", sql2);
	}

	/**
	 * Plain running total; anything unparsable gives 0.
	 */
	public int getBuyShop() {
		int cnt = 0;
		try {
			cnt = Integer.parseInt(dataMap.get("buyShop"));
		} catch (Exception e) {
		}
		return cnt;
	}

	/**
	 * Adds cnt to the plain total, for example 1100 plus 3300 gives 4400. If the cached value is
	 * missing or non-numeric, nothing is written and the failure is ignored.
	 */
	public void setBuyShop(int cnt) {
		try {
			String sql = Integer.toString(Integer.parseInt(dataMap.get("buyShop")) + cnt);
			dbHandler.execSQL("update master set buyShop = '" + sql + "'");
			dataMap.put("buyShop", sql);
		} catch (Exception e) {
		}
	}

	/**
	 * No fallback: a missing or bad value throws.
	 */
	public int getExpeditionRound() throws Exception {
		return Integer.parseInt(encryptUtils.decryptAES(dataMap.get("expeditionRound")));
	}

	public void setExpeditionRound(int round) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(round));
		dbHandler.execSQL("update master set expeditionRound = '" + sql + "'");
		dataMap.put("expeditionRound", sql);
	}

	/**
	 * Returns the decrypted type and throws when it cannot be decrypted.
	 */
	public String getExpeditionType() throws Exception {
		return encryptUtils.decryptAES(dataMap.get("expeditionType"));
	}

	public void setExpeditionType(String str) throws Exception {
		String sql = encryptUtils.encryptAES(str);
		dbHandler.execSQL("update master set expeditionType = '" + sql + "'");
		dataMap.put("expeditionType", sql);
	}

	/**
	 * Any failure gives 0.
	 */
	public long getRelicTime() {
		long time = 0;
		try {
			time = Long.parseLong(encryptUtils.decryptAES(dataMap.get("relicTime")));
		} catch (Exception e) {
		}
		return time;
	}

	public void setRelicTime(long time) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		StringBuffer q = new StringBuffer();
		q.append("update master set relicTime = '").append(sql).append("' ;");
		dbHandler.execSQL(q.toString());
		dataMap.put("relicTime", sql);
	}

	public long getBossTime() {
		long time = 0;
		try {
			time = Long.parseLong(encryptUtils.decryptAES(dataMap.get("bossTime")));
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Starts a boss period: the time is stored, with round 1, score 0 and count 10, in one update.
	 * The cache is then refreshed and the saved token preference cleared.
	 */
	public void setBossTime(long time) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		String sql2 = encryptUtils.encryptAES("1");
		String sql3 = encryptUtils.encryptAES("0");
		String sql4 = encryptUtils.encryptAES("10");
		dbHandler.execSQL("update master set bossTime = '" + sql + "' , bossRound='" + sql2 + "', bossScore ='" + sql3 + "', bossCnt='" + sql4 + "' ");
		dataMap.put("bossTime", sql);
		dataMap.put("bossRound", sql2);
		dataMap.put("bossScore", sql3);
		dataMap.put("bossCnt", sql4);
		// Runs after the database and cache are updated, so a failed update leaves the token in
		// place.
		setToken("");
	}

	public long getBossScore() {
		long time = 0;
		try {
			time = Long.parseLong(encryptUtils.decryptAES(dataMap.get("bossScore")));
		} catch (Exception e) {
		}
		return time;
	}

	public void setBossScore(long time) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		dbHandler.execSQL("update master set bossScore = '" + sql + "'");
		dataMap.put("bossScore", sql);
	}

	/**
	 * The reward date is stored encrypted. setBossInit 'D' later clears it with plain empty text.
	 */
	public void setBossReward(String time) throws Exception {
		String sql = encryptUtils.encryptAES(time);
		dbHandler.execSQL("update master set bossRewardDate = '" + sql + "'");
		dataMap.put("bossRewardDate", sql);
	}

	/**
	 * No fallback: throws when the value cannot be decrypted.
	 */
	public String getBossReward() throws Exception {
		return encryptUtils.decryptAES(dataMap.get("bossRewardDate"));
	}

	//bossRound getBossCnt
	public int getBossRound() {
		// The fallback round is 1.
		int round = 1;
		try {
			round = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("bossRound")));
		} catch (Exception e) {
		}
		return round;
	}

	public void setBossRound(int round) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(round));
		dbHandler.execSQL("update master set bossRound = '" + sql + "'");
		dataMap.put("bossRound", sql);
	}

	/**
	 * The fallback count is 1.
	 */
	public int getBossCnt() {
		int cnt = 1;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("bossCnt")));
		} catch (Exception e) {
		}
		return cnt;
	}

	public void setBossCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set bossCnt = '" + sql + "'");
		dataMap.put("bossCnt", sql);
	}

	/**
	 * Needs server time. It returns 0 and changes nothing when GameUtils.serverTime is null or
	 * type is neither 'D' nor 'O'. For 'D' it returns the millis it stored as bossTime; for 'O' it
	 * returns the server time it stored as occupyCntTime.
	 */
	public long setBossInit(char type) throws Exception {
		if (GameUtils.serverTime == null) {
			return 0;
		}
		if (type == 'D') {
			// The real server time is converted with the "yyyy-MM-dd" pattern by
			// GameUtils.getServerTimeConvert before being stored.
			long millis = GameUtils.getServerTimeConvert(GameUtils.getRealServerTime(), "yyyy-MM-dd");
			String strMillis = encryptUtils.encryptAES(Long.toString(millis));
			// bossRewardDate is cleared with plain empty text, not an encrypted value, both here
			// and in the cache.
			String sql = "update master set bossRewardDate = '' , bossTime = '" + strMillis + "'";
			dbHandler.execSQL(sql);
			dataMap.put("bossRewardDate", "");
			dataMap.put("bossTime", strMillis);
			return millis;
		} else if (type == 'O') {//점령전
			long realServerTime = GameUtils.getRealServerTime();
			// occupyRewardDate receives the begin date from GameUtils.getBeginDate as "yyyyMMdd"
			// text, and occupyScore is reset to encrypted 0.
			String yyyyMMdd = GameUtils.convertDate(GameUtils.getBeginDate(realServerTime).getTimeInMillis(), "yyyyMMdd");
			String strMillis = encryptUtils.encryptAES(yyyyMMdd);
			String strMillis2 = encryptUtils.encryptAES(Long.toString(realServerTime));
			String strMillis3 = encryptUtils.encryptAES("0");
			String sql = "update master set occupyRewardDate = '" + strMillis + "' , occupyCntTime = '" + strMillis2 + "' , occupyScore = '" + strMillis3 + "' ";
			dbHandler.execSQL(sql);
			dataMap.put("occupyRewardDate", strMillis);
			dataMap.put("occupyCntTime", strMillis2);
			dataMap.put("occupyScore", strMillis3);
			return realServerTime;
		}
		return 0;
	}

	//occupy =================================
	//occupyRewardDate
	public String getOccupyRewardDate() throws Exception {
		// Throws when the date cannot be decrypted.
		return encryptUtils.decryptAES(dataMap.get("occupyRewardDate"));
	}

	public void setOccupyRewardDate(String time) throws Exception {
		String sql = encryptUtils.encryptAES(time);
		dbHandler.execSQL("update master set occupyRewardDate = '" + sql + "'");
		dataMap.put("occupyRewardDate", sql);
	}

	/**
	 * Resets occupyScore and occupyCntTime to 0 and occupyCnt to 5, the install value, in one
	 * update.
	 */
	public void setOccupyInit() throws Exception {
		String sql2 = encryptUtils.encryptAES("0");
		String sql3 = encryptUtils.encryptAES("5");//occupyCnt
		dbHandler.execSQL("update master set occupyScore ='" + sql2 + "', occupyCnt='" + sql3 + "', occupyCntTime='" + sql2 + "' ");
		dataMap.put("occupyScore", sql2);
		dataMap.put("occupyCntTime", sql2);
		dataMap.put("occupyCnt", sql3);
	}

	//occupyCntTime
	public long getOccupyCntTime() {
		// Any failure gives 0.
		long time = 0;
		try {
			time = Long.parseLong(encryptUtils.decryptAES(dataMap.get("occupyCntTime")));
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Time and remaining count are written in one update, so they always change together.
	 */
	public void setOccupyCntTime(long time, int occupyCnt) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(time));
		String sql2 = encryptUtils.encryptAES(Integer.toString(occupyCnt));
		dbHandler.execSQL("update master set occupyCntTime = '" + sql + "', occupyCnt ='" + sql2 + "' ");
		dataMap.put("occupyCntTime", sql);
		dataMap.put("occupyCnt", sql2);
	}

	//occupyCnt
	public int getOccupyCnt() {
		// Any failure gives 0.
		int cnt = 0;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("occupyCnt")));
		} catch (Exception e) {
		}
		return cnt;
	}

	public void setOccupyCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set occupyCnt = '" + sql + "'");
		dataMap.put("occupyCnt", sql);
	}

	//occupyPassCnt
	public int getOccupyPassCnt() {
		// Any failure gives 0. Package21 adds 200 to this value in onConsumeResponse.
		int cnt = 0;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("occupyPassCnt")));
		} catch (Exception e) {
		}
		return cnt;
	}

	public void setOccupyPassCnt(int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set occupyPassCnt = '" + sql + "'");
		dataMap.put("occupyPassCnt", sql);
	}

	//점령전 play time기록
	public long getOccupyPlaytime(int round) {
		// Reads the clear time of the raid row keyed by the encrypted "occupy_"+round. A missing
		// row or any failure gives 0.
		try {
			String id = EncryptUtils.getInstance().encryptAES("occupy_" + round);
			DatabaseCursor c = getInstance().getDataInfo("raid", "clearTime", "id='" + id + "'");
			if (c.next()) {
				return Long.parseLong(encryptUtils.decryptAES(c.getString("clearTime")));
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Writes that raid row as an update when it exists, or inserts it with lastClearLevel '100'.
	 * That marker is how setOccupyPlaytimeInit later finds every such row. The cache is not
	 * involved.
	 */
	public void setOccupyPlaytime(int round, long remainTime) throws Exception {
		String sql = encryptUtils.encryptAES(Long.toString(remainTime));
		String theId = EncryptUtils.getInstance().encryptAES("occupy_" + round);
		StringBuffer q = new StringBuffer();
		DatabaseCursor c = getInstance().getDataInfo("raid", "clearTime", "id='" + theId + "'");
		if (c.next()) {
			q.append("update raid set clearTime ='");
			q.append(sql);
			q.append("' where id='");
			q.append(theId);
			q.append("';");
		} else {
			q.append("insert into raid (id,clearTime,lastClearLevel) values(");
			q.append("'").append(theId).append("'");
			q.append(",'").append(sql).append("'");
			q.append(",'").append("100").append("'");
			q.append("); ");
		}
		dbHandler.execSQL(q.toString());
	}

	/**
	 * Sets clearTime on every occupy row, those marked '100', to the given encrypted value in one
	 * update. Failures are printed.
	 */
	public void setOccupyPlaytimeInit(int time) {
		try {
			String sql = encryptUtils.encryptAES(Integer.toString(time));
			StringBuffer q = new StringBuffer();
			q.append("update raid set clearTime ='").append(sql).append("' where lastClearLevel='100';");
			dbHandler.execSQL(q.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any failure gives 0.
	 */
	public int getOccupyScore() {
		int time = 0;
		try {
			time = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("occupyScore")));
		} catch (Exception e) {
		}
		return time;
	}

	public void setOccupyScore(int score) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(score));
		dbHandler.execSQL("update master set occupyScore = '" + sql + "'");
		dataMap.put("occupyScore", sql);
	}

	//occupyClearLevel
	public int getOccupyClearLevel() {
		// Any failure gives 0.
		int level = 0;
		try {
			level = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("occupyClearLevel")));
		} catch (Exception e) {
		}
		return level;
	}

	public void setOccupyClearLevel(int level) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(level));
		dbHandler.execSQL("update master set occupyClearLevel = '" + sql + "'");
		dataMap.put("occupyClearLevel", sql);
	}

	//growWaveReward
	public int getGrowWaveReward() {
		// The fallback 50 matches the install value.
		int wave = 50;
		try {
			wave = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("growWaveReward")));
		} catch (Exception e) {
		}
		return wave;
	}

	public void setGrowWaveReward(int wave) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(wave));
		dbHandler.execSQL("update master set growWaveReward = '" + sql + "'");
		dataMap.put("growWaveReward", sql);
	}

	//touchBox
	public int getTouchBox(String type) {
		// type is the master column name, one of touchBoxA to touchBoxE. Any failure gives 0.
		int cnt = 0;
		try {
			cnt = Integer.parseInt(encryptUtils.decryptAES(dataMap.get(type)));
		} catch (Exception e) {
		}
		return cnt;
	}

	/**
	 * type is inserted as the column name of the update and used as the cache key. It must
	 * therefore be one of the touchBox columns created in dbInit.
	 */
	public void setTouchBox(String type, int cnt) throws Exception {
		String sql = encryptUtils.encryptAES(Integer.toString(cnt));
		dbHandler.execSQL("update master set " + type + " = '" + sql + "'");
		dataMap.put(type, sql);
	}

	//gold================
	public String getGold(boolean comma) {
		// Returns the decrypted amount. When comma is true it is formatted with Locale.KOREA
		// grouping, for example 1234567 becomes "1,234,567". If decryption fails the result is
		// "0"; if parsing fails it is the unformatted text.
		String str = "0";
		try {
			str = encryptUtils.decryptAES(dataMap.get("gold"));
			if (comma) return String.format(Locale.KOREA, "%,d", Long.parseLong(str));
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Adds or subtracts value and floors the result at 0: 100 minus 250 stores and returns 0. The
	 * update runs before the cache changes, so a failed write leaves the cached amount as it was.
	 */
	public long setGold(boolean plus, long value) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("gold")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;
		String sql = dataSecurity(Long.toString(gold));
		dbHandler.execSQL("update master set gold = '" + sql + "'");
		dataMap.put("gold", sql);
		return gold;
	}

	//jewel================
	public String getJewel(boolean comma) {
		// Same decrypt-and-format rules as getGold.
		String str = "0";
		try {
			str = encryptUtils.decryptAES(dataMap.get("jewel"));
			if (comma) return String.format(Locale.KOREA, "%,d", Long.parseLong(str));
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Same add-or-subtract rule as setGold, floored at 0; value is an int and the sum is kept as a
	 * long.
	 */
	public long setJewel(boolean plus, int value) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("jewel")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;

		String sql = dataSecurity(Long.toString(gold));
		dbHandler.execSQL("update master set jewel = '" + sql + "'");
		dataMap.put("jewel", sql);
		return gold;
	}

	/**
	 * q is appended right after the update's closing quote, and the result runs as one
	 * transactional script split on ';'. To be a separate statement, q must begin with ';'. A null
	 * q runs the update alone.
	 */
	public long setJewel(boolean plus, int value, String q) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("jewel")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;

		String sql = dataSecurity(Long.toString(gold));
		String update = "update master set jewel = '" + sql + "' ";
		if (q != null) update = update + q;
		dbHandler.TransactionalExecSQL(update, ";");
		dataMap.put("jewel", sql);
		return gold;
	}

	//stone=======
	public String getStone(boolean comma) {
		// Same decrypt-and-format rules as getGold.
		String str = "0";
		try {
			str = encryptUtils.decryptAES(dataMap.get("stone"));
			if (comma) return String.format(Locale.KOREA, "%,d", Long.parseLong(str));
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Same add-or-subtract rule as setGold, floored at 0.
	 */
	public long setStone(boolean plus, int value) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("stone")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;
		String sql = dataSecurity(Long.toString(gold));
		dbHandler.execSQL("update master set stone = '" + sql + "'");
		dataMap.put("stone", sql);
		return gold;
	}

	//start time
	public long getStoneAddTime() {
		// Preference timestamp, 0 until setStoneAddTime has run.
		return prefs.getLong("stoneAddTime");
	}

	/**
	 * Stamps the current millis and flushes at once; setCurrentStone calls this after each change.
	 */
	public void setStoneAddTime() {
		prefs.putLong("stoneAddTime", TimeUtils.millis());
		prefs.flush();
	}

	/**
	 * Preference timestamp, 0 until setRealDungeonPlayTime runs.
	 */
	public long getRealDungeonPlayTime() {
		return prefs.getLong("realDungeonPlayTime");
	}

	public void setRealDungeonPlayTime() {
		prefs.putLong("realDungeonPlayTime", TimeUtils.millis());
		prefs.flush();
	}

	/**
	 * A substring test over the saved comma-joined text. It is false when nothing is saved, and
	 * true for any value contained anywhere in that text.
	 */
	public boolean isDungeonHero(String storage) {
		String sql = prefs.getString("dungeonHero", "");
		if ("".equals(sql)) return false;
		return sql.indexOf(storage) > -1;
	}

	/**
	 * Saves the string form of each actor joined by commas, for example "a,b,c". An empty array
	 * saves empty text, which isDungeonHero treats as none.
	 */
	public void setDungeonHero(HeroActor[] storage) {
		String sql = "";
		for (int i = 0; i < storage.length; i++) {
			if (i == 0) sql = sql + storage[i];
			else sql = sql + "," + storage[i];
		}
		prefs.putString("dungeonHero", sql);
		prefs.flush();
	}

	//current Stone
	public int getCurrentStone() {
		// A decryption failure is printed and leaves "0". Parsing happens outside the try, so a
		// decrypted non-number throws.
		String cnt = "0";
		try {
			cnt = encryptUtils.decryptAES(dataMap.get("currentStone"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(cnt);
	}

	/**
	 * Adds or subtracts value and clamps the result to 0..maxValue: 3 plus 2 with a max of 4
	 * stores 4. With q, the update and q run as one script, and q must start with ';' to be its
	 * own statement. Without q a single update runs.
	 */
	public void setCurrentStone(boolean plus, int value, int maxValue, String q) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("currentStone")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;
		if (gold > maxValue) gold = maxValue;

		String sql = dataSecurity(Long.toString(gold));
		String update = "update master set currentStone = '" + sql + "' ";
		if (q != null) {
			update = update + q;
			dbHandler.TransactionalExecSQL(update, ";");
		} else dbHandler.execSQL(update);

		dataMap.put("currentStone", sql);

		// stoneAddTime is reset to now on every call, after the database and cache have both been
		// updated.
		setStoneAddTime();
	}

	//infiniteStone
	public String getInfiniteStone(boolean comma) {
		// Same decrypt-and-format rules as getGold.
		String str = "0";
		try {
			str = encryptUtils.decryptAES(dataMap.get("infiniteStone"));
			if (comma) return String.format(Locale.KOREA, "%,d", Long.parseLong(str));
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Same add-or-subtract rule as setGold, floored at 0.
	 */
	public long setInfiniteStone(boolean plus, int value) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("infiniteStone")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;
		String sql = dataSecurity(Long.toString(gold));
		dbHandler.execSQL("update master set infiniteStone = '" + sql + "'");
		dataMap.put("infiniteStone", sql);
		return gold;
	}

	//occupyStone
	public String getOccupyStone(boolean comma) {
		// Same decrypt-and-format rules as getGold.
		String str = "0";
		try {
			str = encryptUtils.decryptAES(dataMap.get("occupyStone"));
			if (comma) return String.format(Locale.KOREA, "%,d", Long.parseLong(str));
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Same add-or-subtract rule as setGold, floored at 0.
	 */
	public long setOccupyStone(boolean plus, int value) throws Exception {
		long gold = Long.parseLong(encryptUtils.decryptAES(dataMap.get("occupyStone")));
		if (plus) gold = gold + value;
		else gold = gold - value;

		if (gold < 0) gold = 0;
		String sql = dataSecurity(Long.toString(gold));
		dbHandler.execSQL("update master set occupyStone = '" + sql + "'");
		dataMap.put("occupyStone", sql);
		return gold;
	}

	//defenceLastClearWave====================================
	public int getDefenceLastClearWave() {
		// Any failure gives 0.
		int wave = 0;
		try {
			wave = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("defenceLastClearWave")));
		} catch (Exception e) {
		}
		return wave;
	}

	/**
	 * Raises the stored wave by one, for example 12 becomes 13. Any failure is ignored and leaves
	 * both database and cache unchanged.
	 */
	public void setDefenceLastClearWave() {
		try {
			int wave = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("defenceLastClearWave")));
			String sql = dataSecurity(Integer.toString(wave + 1));
			dbHandler.execSQL("update master set defenceLastClearWave = '" + sql + "'");
			dataMap.put("defenceLastClearWave", sql);
		} catch (Exception e) {
		}

	}

	/**
	 * Sets the wave to 1, which differs from the install value of 0. Failures are ignored.
	 */
	public void setDefenceLastClearWaveInit() {
		try {
			String sql = dataSecurity("1");
			dbHandler.execSQL("update master set defenceLastClearWave = '" + sql + "'");
			dataMap.put("defenceLastClearWave", sql);
		} catch (Exception e) {
		}

	}

	//item
	public int getItemMaxCnt() {
		// The fallback "20" matches the install value. A decrypted non-number throws, since
		// parsing is outside the try.
		String cnt = "20";
		try {
			cnt = encryptUtils.decryptAES(dataMap.get("itemMaxCnt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(cnt);
	}

	/**
	 * Each call adds 10 slots to the current maximum: 20 becomes 30.
	 */
	public int setItemMaxCnt() throws Exception {
		int cnt = getItemMaxCnt();
		cnt = cnt + 10;
		String sql = dataSecurity(cnt);
		dbHandler.execSQL("update master set itemMaxCnt = '" + sql + "'");
		dataMap.put("itemMaxCnt", sql);
		return cnt;
	}

	/**
	 * Counts every item row, equipped or not. Any failure is printed and gives 0.
	 */
	public int getItemCnt() {
		int cnt = 0;
		try {
			DatabaseCursor c = dbHandler.rawQuery("SELECT count(*) as cnt FROM item");
			if (c.next()) {
				cnt = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	//attendance
	public boolean isDoubleAttendance() {
		// These purchase flags read and write dataMap only. The purchase itself is recorded in the
		// shop table at the end of onConsumeResponse, and dataInit rebuilds the flags from that
		// table on the next start.
		return dataMap.get("shop_package4") != null;
	}

	public void setDoubleAttendance() {
		dataMap.put("shop_package4", "Y");
	}

	//ads
	public boolean isShowAds() {
		// True, meaning ads are shown, until package5 has been bought.
		return dataMap.get("shop_package5") == null;
	}

	public void setShowAds() {
		dataMap.put("shop_package5", "Y");
	}

	//buyRewardAds
	public boolean isBuyRewardAds() {
		// True once package22 has been bought.
		return dataMap.get("shop_package22") != null;
	}

	public void setBuyRewardAds() {
		dataMap.put("shop_package22", "Y");
	}

	//event package
	public boolean isEventPackage() {
		// True once package27 has been bought.
		return dataMap.get("shop_package27") != null;
	}

	public void setEventPackage() {
		dataMap.put("shop_package27", "Y");
	}

	//growPackage
	public boolean isGrowPackage() {
		// Tracks package29, and the next method package30. package15 and package26 set these same
		// two flags.
		return dataMap.get("shop_package29") != null;
	}

	public boolean isGrowPackage2() {
		return dataMap.get("shop_package30") != null;
	}

	public void setGrowPackage() {
		dataMap.put("shop_package29", "Y");
	}

	public void setGrowPackage2() {
		dataMap.put("shop_package30", "Y");
	}

	//grow
	public boolean isGrow(String id) {
		// Matches the keys dataInit restores from shop ids starting with "begin". Those include
		// the "begin2_" ids that isGrow2 checks.
		return dataMap.get("begin_" + id) != null;
	}

	public boolean isGrow2(String id) {
		return dataMap.get("begin2_" + id) != null;
	}

	/**
	 * Records the purchase as a shop row with the encrypted id "begin_"+id and caches it. id is
	 * the shop primary key, so a second purchase with the same id is rejected by the insert and
	 * throws before the cache changes.
	 */
	public void setGrow(String id) throws Exception {
		String skinId = encryptUtils.encryptAES("begin_" + id);
		String buyDate = encryptUtils.encryptAES("Y");
		dbHandler.execSQL("insert into shop (id,buyDate) values('" + skinId + "','" + buyDate + "') ");
		dataMap.put("begin_" + id, buyDate);
	}

	/**
	 * Same as setGrow with the "begin2_" prefix.
	 */
	public void setGrow2(String id) throws Exception {
		String skinId = encryptUtils.encryptAES("begin2_" + id);
		String buyDate = encryptUtils.encryptAES("Y");
		dbHandler.execSQL("insert into shop (id,buyDate) values('" + skinId + "','" + buyDate + "') ");
		dataMap.put("begin2_" + id, buyDate);
	}

	//buffPackage
	public String getBuffPackage() {
		// Decrypts the cached start time of package9. It is empty when the package is not owned or
		// the value cannot be decrypted.
		if (dataMap.get("shop_package9") != null) {
			try {
				return encryptUtils.decryptAES(dataMap.get("shop_package9"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Caches startTime as given; getBuffPackage later decrypts it.
	 */
	public void setBuffPackage(String startTime) {
		dataMap.put("shop_package9", startTime);
	}

	/**
	 * Drops the cached flag first, then deletes the shop row by its encrypted id. Failures are
	 * printed.
	 */
	public void deleteBuffPackage() {
		try {
			removeDataMap("shop_package9");
			String q = "delete from shop where id ='" + EncryptUtils.getInstance().encryptAES("package9") + "'";
			getInstance().updateDataInfo(q);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//buffPackage2
	public boolean isBuffPackage2(String id) {
		// True when a package28 start time is cached.
		return dataMap.get("shop_package28") != null;
	}

	public void setBuffPackage2(String startTime) {
		dataMap.put("shop_package28", startTime);
	}

	public void deleteBuffPackage2() {
		try {
			removeDataMap("shop_package28");
			String q = "delete from shop where id ='" + EncryptUtils.getInstance().encryptAES("package28") + "'";
			getInstance().updateDataInfo(q);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//heroPackage
	public String getHeroPackage(String id) {
		// Decrypts the cached start time of a timed package such as package17 or package23. It is
		// empty when absent or undecryptable.
		if (dataMap.get("shop_" + id) != null) {
			try {
				return encryptUtils.decryptAES(dataMap.get("shop_" + id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public void setHeroPackage(String id, String startTime) {
		dataMap.put("shop_" + id, startTime);
	}

	/**
	 * Removes the cached entry and the shop row keyed by the encrypted id; failures are printed.
	 */
	public void deleteHeroPackage(String id) {
		try {
			removeDataMap("shop_" + id);
			String q = "delete from shop where id ='" + EncryptUtils.getInstance().encryptAES(id) + "'";
			getInstance().updateDataInfo(q);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the hero chosen for package23 only in memory, until onConsumeResponse reads it and
	 * clears it.
	 */
	public void setChoiceHeroPackage(String id) {
		dataMap.put("choiceHero", id);
	}

	public String getChoiceHeroPackage() {
		return dataMap.get("choiceHero");
	}

	/**
	 * Records a purchase with the encrypted id and time, and caches the encrypted time under
	 * "shop_"+id.
	 */
	public void setBuyPackage(String id, String nowTime) throws Exception {
		String enId = encryptUtils.encryptAES(id);
		String enNowTime = encryptUtils.encryptAES(nowTime);

		dbHandler.execSQL("insert into shop (id,buyDate) values('" + enId + "','" + enNowTime + "') ");
		dataMap.put("shop_" + id, enNowTime);
	}

	//================data======================
	//tutorial
	public int getTutorial() {
		// Plain number, so it throws when the entry is missing or not numeric.
		return Integer.parseInt(dataMap.get("tutorial"));
	}

	/**
	 * The cache is updated even when the write fails. Progress then continues in this session, but
	 * dataInit reloads the stored value on the next start.
	 */
	public void nextTutorial(int nextStep) {
		try {
			dbHandler.execSQL("update master set tutorial = '" + nextStep + "'");
		} catch (SQLiteGdxException e) {
			e.printStackTrace();
		}
		dataMap.put("tutorial", Integer.toString(nextStep));
	}

	//mainQuestGroup
	public String getMainQuestGroup() {
		// Any failure gives "0".
		String grp = "0";
		try {
			grp = encryptUtils.decryptAES(dataMap.get("mainQuestGroup"));
		} catch (Exception e) {
		}

		return grp;
	}

	//mainQuest
	public int getMainQuest() {
		// Any failure gives 0.
		int quest = 0;
		try {
			quest = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("mainQuest")));
		} catch (Exception e) {
		}

		return quest;
	}

	/**
	 * In one transaction it updates mainQuest, updates mainQuestGroup only when hasGrp is true,
	 * and copies finishData as given into the data column of the 'Q' quest row. Callers pass
	 * finishData already in stored form. Returns quest unchanged.
	 */
	public int nextMainQuest(boolean hasGrp, String group, String finishData, int quest) throws Exception {
		String sqlQuest = dataSecurity(Integer.toString(quest));
		String sqlQuestGrp = dataSecurity(group);
		StringBuffer q = new StringBuffer();
		q.append("update master set mainQuest = '").append(sqlQuest).append("'");
		//그룹이 변경될때만
		if (hasGrp) q.append(" , mainQuestGroup = '").append(sqlQuestGrp).append("' ");
		// The ';' placed before this statement separates it from the master update in the
		// transactional script.
		q.append("; update quest set data='").append(finishData).append("' where questType = 'Q'");
		dbHandler.TransactionalExecSQL(q.toString(), ";");
		dataMap.put("mainQuest", sqlQuest);
		if (hasGrp) dataMap.put("mainQuestGroup", sqlQuestGrp);

		return quest;
	}

	//일반퀘스트
	public void nextSubQuest(String questType, String finishData) throws Exception {
		// Writes finishData as given into the quest row whose plain questType matches.
		StringBuffer q = new StringBuffer();
		q.append("update quest set finishData='").append(finishData).append("' where questType = '").append(questType).append("' ");

		dbHandler.execSQL(q.toString());
	}

	//quest update
	public void setQuestData(String qt, String data) throws Exception {
		// Writes data as given into the matching quest row. Any failure is ignored.
		try {
			dbHandler.execSQL("update quest set data = '" + data + "' where questType ='" + qt + "' ");
		} catch (Exception e) {
		}
	}

	/**
	 * Any failure gives 0.
	 */
	public int getDungeonMonsterLevel() {
		int level = 0;
		try {
			level = Integer.parseInt(encryptUtils.decryptAES(dataMap.get("dungeonMonsterLevel")));
		} catch (Exception e) {
		}
		return level;
	}

	public void setDungeonMonsterLevel(String level) throws Exception {
		String en = encryptUtils.encryptAES(level);
		dbHandler.execSQL("update master set dungeonMonsterLevel = '" + en + "'");
		dataMap.put("dungeonMonsterLevel", en);
	}

	/**
	 * When the encrypted time comes back as empty text, the finish flag is reset to N in the same
	 * update. Otherwise only the time changes; the cached time is refreshed in both cases.
	 */
	public void setDungeonPlayTime(String playTime) throws Exception {
		String enplayTime = encryptUtils.encryptAES(playTime);
		if (enplayTime.equals("")) {
			String enplayFinish = encryptUtils.encryptAES("N");
			dbHandler.execSQL("update master set dungeonPlayTime = '" + enplayTime + "', dungeonPlayFinish = '" + enplayFinish + "' ");//시간이 초기화
			dataMap.put("dungeonPlayFinish", enplayFinish);
		} else {
			dbHandler.execSQL("update master set dungeonPlayTime = '" + enplayTime + "'");
		}

		dataMap.put("dungeonPlayTime", enplayTime);
	}

	public void setDungeonPlayFinish(String play) throws Exception {
		// "Y" only marks the run finished. Any other value resets the flag to N and clears the
		// play time.
		if (play.equals("Y")) {
			String enplayFinish = encryptUtils.encryptAES(play);
			dbHandler.execSQL("update master set dungeonPlayFinish = '" + enplayFinish + "'");
			dataMap.put("dungeonPlayFinish", enplayFinish);
		} else {
			String enplayFinish = encryptUtils.encryptAES("N");
			String enplayTime = encryptUtils.encryptAES("");
			dbHandler.execSQL("update master set dungeonPlayFinish = '" + enplayFinish + "', dungeonPlayTime = '" + enplayTime + "'");
			dataMap.put("dungeonPlayFinish", enplayFinish);
			dataMap.put("dungeonPlayTime", enplayTime);
		}
	}

	/**
	 * Level and timeType are encrypted here, but playTime is stored and cached exactly as given.
	 * Callers must pass it already encrypted so that getDungeonPlay("time") can decrypt it.
	 */
	public void setDungeonPlay(String level, String timeType, String playTime) throws Exception {
		String enLevel = encryptUtils.encryptAES(level);
		String enTimeType = encryptUtils.encryptAES(timeType);
		String enplayFinish = encryptUtils.encryptAES("N");
		dbHandler.execSQL("update master set dungeonPlayLevel = '" + enLevel + "' ,dungeonPlayTimeType = '" + enTimeType + "', dungeonPlayTime = '" + playTime
				+ "', dungeonPlayFinish = '" + enplayFinish + "' ");

		dataMap.put("dungeonPlayLevel", enLevel);
		dataMap.put("dungeonPlayTimeType", enTimeType);
		dataMap.put("dungeonPlayTime", playTime);
		dataMap.put("dungeonPlayFinish", enplayFinish);
	}

	/**
	 * The key selects the column: "level", "type", "time" or "finish". An unknown key or any
	 * failure gives "0".
	 */
	public String getDungeonPlay(String type) {
		try {
			if (type.equals("level")) {
				return encryptUtils.decryptAES(dataMap.get("dungeonPlayLevel"));
			} else if (type.equals("type")) {
				return encryptUtils.decryptAES(dataMap.get("dungeonPlayTimeType"));
			} else if (type.equals("time")) {
				return encryptUtils.decryptAES(dataMap.get("dungeonPlayTime"));
			} else if (type.equals("finish")) {
				return encryptUtils.decryptAES(dataMap.get("dungeonPlayFinish"));
			}

		} catch (Exception e) {
		}
		return "0";
	}

	//===========Query================
	StringBuffer sqlBuf = new StringBuffer();

	/**
	 * sqlBuf is shared by the query helpers. Each resets it and passes its text to rawQuery before
	 * returning. Null columns selects all columns, and where is added only when non-empty. etc is
	 * appended with no separator, so it needs its own leading space, as in " order by id".
	 */
	public DatabaseCursor listDataInfo(String table, String columns, String where, String etc) throws Exception {
		sqlBuf.setLength(0);
		if (columns == null) columns = " * ";

		sqlBuf.append("SELECT ").append(columns).append(" from ").append(table);
		if (where != null && where.length() > 0) sqlBuf.append(" where ").append(where);
		if (etc != null) sqlBuf.append(etc);
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * Same as the four-argument form without a where clause. etc must carry its own leading space,
	 * or its own " where ...".
	 */
	public DatabaseCursor listDataInfo(String table, String columns, String etc) throws Exception {
		sqlBuf.setLength(0);
		if (columns == null) columns = " * ";

		sqlBuf.append("SELECT ").append(columns).append(" from ").append(table);
		if (etc != null) sqlBuf.append(etc);
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * Selects the given columns from the whole table.
	 */
	public DatabaseCursor listDataInfo(String table, String columns) throws Exception {
		return listDataInfo(table, columns, null);
	}

	/**
	 * where is required and inserted verbatim after " where ". Ids inside it must be in their
	 * stored encrypted form.
	 */
	public DatabaseCursor getDataInfo(String table, String columns, String where) throws Exception {
		sqlBuf.setLength(0);
		if (columns == null) columns = " * ";

		sqlBuf.append("SELECT ").append(columns).append(" from ").append(table);
		sqlBuf.append(" where ").append(where);
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * id is compared as stored text, so callers pass the encrypted id.
	 */
	public DatabaseCursor getDataInfoId(String table, String columns, String id) throws Exception {
		sqlBuf.setLength(0);
		sqlBuf.append("SELECT ").append(columns).append(" from ").append(table).append(" where id").append("='").append(id).append("'");
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * Runs one statement as given.
	 */
	public void updateDataInfo(String q) throws Exception {
		dbHandler.execSQL(q);
	}

	/**
	 * value and id are inserted verbatim, so callers pass ciphertext wherever the column holds
	 * encrypted text.
	 */
	public void updateDataInfo(String table, String column, String value, String id) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(table).append(" set ").append(column).append("='").append(value).append("' ").append("where id").append("='").append(id)
				.append("'");
		dbHandler.execSQL(sql.toString());
	}

	/**
	 * Two-column form with the same verbatim rules.
	 */
	public void updateDataInfo(String table, String q1, String v1, String q2, String v2, String id) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(table).append(" set ").append(q1).append("='").append(v1).append("',").append(q2).append("='").append(v2).append("'")
				.append(" where id").append("='").append(id).append("'");
		dbHandler.execSQL(sql.toString());
	}

	/**
	 * Runs q as one transactional script split on ';'.
	 */
	public void updateTranDataInfo(String q) throws Exception {
		dbHandler.TransactionalExecSQL(q, ";");
	}

	/////==============================================================
	public int getItemPower(String itemId, int powerGrade, int id) throws Exception {
		// Returns option id's base power from the item's comma-separated power list, plus powerAdd
		// for each grade, with the grade capped at 10. Example: power "10,20,30", powerAdd 4,
		// grade 12 and id 1 give 20 + 4 × 10 = 60.
		JsonValue item = itemJson.get(itemId);
		String[] itemPower = item.getString("power").split(",");
		if (powerGrade >= 10) powerGrade = 10;
		int powerAddAll = item.getInt("powerAdd") * powerGrade;
		return Integer.parseInt(itemPower[id]) + powerAddAll;
	}

	/**
	 * Inserts a new item that is unequipped, unlocked, marked new and at level 0, then returns its
	 * base power text. addQuery must be non-null. It follows the insert's closing ';' in the same
	 * transaction, so any extra statement it holds runs together with the insert.
	 */
	public String insertItem(JsonValue item, String[] opType, String[] opData, String addQuery) throws Exception {
		StringBuffer q = new StringBuffer();
		q.append("insert into item (itemId,level,itemType,powerGrade,powerTot,heroId,op1,op1Data,op2,op2Data,op3,op3Data,isLock,isNew,orderSeq,transcendencePower) values(");
		q.append("'").append(EncryptUtils.getInstance().encryptAES(item.name)).append("'");
		q.append(",'").append(EncryptUtils.getInstance().encryptAES("0")).append("'"); //level
		// itemType stays plain, which lets getHeroInfo's join conditions compare it with 'A'.
		q.append(",'").append(item.getString("itemType")).append("'");

		//powerGrade는 0~3 중 랜덤
		String[] itemPower = item.getString("power").split(",");
		// MathUtils.random(0, 3) is inclusive at both ends, so the item's power list needs at
		// least four entries. The chosen index is stored encrypted as powerGrade, and its power as
		// the plain powerTot.
		int powerGrade = MathUtils.random(0, 3);
		String power = itemPower[powerGrade];
		q.append(",'").append(EncryptUtils.getInstance().encryptAES(Integer.toString(powerGrade))).append("'");
		q.append(",'").append(power).append("'"); //powerTot
		q.append(",''"); //heroId
		// Each opType entry and its opData entry are encrypted as a pair. The statement names
		// exactly three option pairs, so a non-null opType must hold three entries, with opData at
		// least as long.
		if (opType != null) {
			for (int i = 0; i < opType.length; i++) {
				if (opType[0].length() > 0) {
					q.append(",'").append(EncryptUtils.getInstance().encryptAES(opType[i])).append("'");
					q.append(",'").append(EncryptUtils.getInstance().encryptAES(opData[i])).append("'");
				} else {
					q.append(",''");
					q.append(",''");
				}
			}
		} else {
			// With no options, the six option columns get empty text.
			q.append(",''");
			q.append(",''");
			q.append(",''");
			q.append(",''");
			q.append(",''");
			q.append(",''");
		}
		// isLock and isNew are plain flags: new items start unlocked and marked new.
		q.append(",'").append("N").append("'"); //isLock
		q.append(",'").append("Y").append("'"); //isNew
		q.append(",'").append(item.getString("orderSeq")).append("'");
		q.append(",''"); //transcendencePower
		q.append(");");
		if (addQuery.length() > 0) q.append(addQuery);
		updateTranDataInfo(q.toString());
		return power;
	}

	/**
	 * Looks the definition up by id and inserts it with no extra statement. An unknown itemId
	 * gives a null definition and the insert fails.
	 */
	public void insertItem(String itemId, String[] opType, String[] opData) throws Exception {
		insertItem(itemJson.get(itemId), opType, opData, "");
	}

	/**
	 * Selects one hero joined with its non-accessory item (alias b) and its accessory (alias c,
	 * columns suffixed with 2). Left joins keep heroes with nothing equipped, with null item
	 * columns. A hero with more than one item of a kind yields one row per combination. heroId is
	 * the encrypted id.
	 */
	public DatabaseCursor getHeroInfo(String heroId) throws Exception {
		sqlBuf.setLength(0);
		sqlBuf.append("SELECT ")
				.append("a.id,a.name,a.level,a.isCall,a.position,a.position2,a.position3,a.isDungeon,a.grade,a.gradeExp,a.reinforce,a.skill1,a.skill2,a.skill3,a.skill4,a.skill5,a.wakeSkill,a.sortData,a.monsterKill,a.achievementReward,a.prestigeSkill1,a.prestigeSkill2,a.prestigeSkill3,a.prestigeSkill4,a.prestige,a.prestigePoint, b.itemId, b.level as itemLevel, b.powerGrade ,b.op1,b.op1Data,b.op2,b.op2Data,b.op3,b.op3Data,b.transcendencePower,b.tsOp1,b.tsOp2,b.tsOp3 ")
				.append(", c.itemId as itemId2, c.level as itemLevel2, c.powerGrade as powerGrade2,c.op1 as op12,c.op1Data as op1Data2,c.op2 as op22,c.op2Data as op2Data2,c.op3 as op32,c.op3Data as op3Data2,c.transcendencePower as transcendencePower2,c.tsOp1 as tsOp12,c.tsOp2 as tsOp22,c.tsOp3 as tsOp32 ")
				.append(" from hero a left join item b on a.id = b.heroId and b.itemType != 'A' ")
				.append(" left join item c on a.id = c.heroId and c.itemType = 'A' ").append("  where a.id = '")
				.append(heroId).append("'");
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * Runs the filtered form with no cursor.
	 */
	public DatabaseCursor getHeroInfo(HashMap<String, String> where, String etc) throws Exception {
		return getHeroInfo(null, where, etc);
	}

	/**
	 * The cursor argument is not used. Each where entry is appended as key, a space, then value,
	 * the first after WHERE and the rest after AND, for example key "a.isCall" with value "= 'x'".
	 * HashMap order decides the sequence, and etc is appended raw.
	 */
	public DatabaseCursor getHeroInfo(DatabaseCursor cursor, HashMap<String, String> where, String etc) throws Exception {
		// Guards against a null shared buffer before resetting it.
		if (sqlBuf == null) sqlBuf = new StringBuffer();
		sqlBuf.setLength(0);
		sqlBuf.append("SELECT ")
				.append("a.id,a.name,a.level,a.isCall,a.position,a.position2,a.position3,a.isDungeon,a.grade,a.gradeExp,a.reinforce,a.skill1,a.skill2,a.skill3,a.skill4,a.skill5,a.wakeSkill,a.sortData,a.monsterKill,a.achievementReward,a.prestigeSkill1,a.prestigeSkill2,a.prestigeSkill3,a.prestigeSkill4,a.prestige,a.prestigePoint, b.itemId, b.level as itemLevel, b.powerGrade ,b.op1,b.op1Data,b.op2,b.op2Data,b.op3,b.op3Data,b.transcendencePower,b.tsOp1,b.tsOp2,b.tsOp3 ");
		sqlBuf.append(", c.itemId as itemId2, c.level as itemLevel2, c.powerGrade as powerGrade2,c.op1 as op12,c.op1Data as op1Data2,c.op2 as op22,c.op2Data as op2Data2,c.op3 as op32,c.op3Data as op3Data2,c.transcendencePower as transcendencePower2,c.tsOp1 as tsOp12,c.tsOp2 as tsOp22,c.tsOp3 as tsOp32  ");
		sqlBuf.append(" from hero a left join item b on a.id = b.heroId and b.itemType != 'A' ");
		sqlBuf.append(" left join item c on a.id = c.heroId and c.itemType = 'A' ");
		if (where != null) {
			int i = 0;
			for (String key : where.keySet()) {
				sqlBuf.append(i == 0 ? " WHERE " : " AND ").append(key).append(" ").append(where.get(key));
				i++;
			}
		}
		if (etc != null) sqlBuf.append(etc);
		return dbHandler.rawQuery(sqlBuf.toString());
	}

	/**
	 * Single-column hero update. column, value and id are inserted verbatim, so the id is the
	 * encrypted one.
	 */
	public void updateHeroUpdate(String column, String value, String id) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update hero set ").append(column).append("='").append(value).append("' ").append("where id='").append(id).append("'");
		dbHandler.execSQL(sql.toString());
	}

	/**
	 * Two-column form with the same verbatim rules.
	 */
	public void updateHeroUpdate(String q1, String v1, String q2, String v2, String id) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("update hero ").append(" set ").append(q1).append("='").append(v1).append("',").append(q2).append("='").append(v2)
				.append("' where id='").append(id).append("'");
		dbHandler.execSQL(sql.toString());
	}

	/**
	 * Three-column form with the same verbatim rules.
	 */
	public void updateHeroUpdate(String q1, String v1, String q2, String v2, String q3, String v3, String id) throws Exception {
		String sql = "update hero set " + q1 + "= '" + v1 + "' ," + q2 + "= '" + v2 + "' ," + q3 + "= '" + v3 + "' where id = '" + id + "'";
		dbHandler.execSQL(sql);
	}

	/**
	 * Four-column form with the same verbatim rules.
	 */
	public void updateHeroUpdate(String q1, String v1, String q2, String v2, String q3, String v3, String q4, String v4, String id) throws Exception {
		String sql = "update hero set " + q1 + "= '" + v1 + "' ," + q2 + "= '" + v2 + "' ," + q3 + "= '" + v3 + "'," + q4 + "= '" + v4 + "' where id = '" + id + "'";
		dbHandler.execSQL(sql);
	}

	/**
	 * Five-column form with the same verbatim rules.
	 */
	public void updateHeroUpdate(String q1, String v1, String q2, String v2, String q3, String v3, String q4, String v4, String q5, String v5, String id)
			throws Exception {
		String sql = "update hero set " + q1 + "= '" + v1 + "' ," + q2 + "= '" + v2 + "' ," + q3 + "= '" + v3 + "'," + q4 + "= '" + v4 + "'," + q5 + "= '" + v5
				+ "' where id = '" + id + "'";
		dbHandler.execSQL(sql);
	}

	/**
	 * Runs the update and addQuery as one transactional script. A further statement in addQuery
	 * must begin with ';'.
	 */
	public void updateHeroUpdate(String column, String value, String id, String addQuery) throws Exception {
		String sql = "update hero set " + column + "= '" + value + "' where id = '" + id + "' ";
		if (addQuery != null) sql = sql + addQuery;
		dbHandler.TransactionalExecSQL(sql, ";");
	}

	/**
	 * Sets skill1 to skill5 of the given hero to encrypted 0 in one update, whatever heroType is.
	 */
	public void updateHeroSkillPointInit(String id, char heroType) throws Exception {
		String zero = encryptUtils.encryptAES("0");
		StringBuilder q = new StringBuilder();
		q.append("update hero set skill5='").append(zero).append("'");
		if (heroType == 'T') {
			q.append(" ,skill1='").append(zero).append("'");
			q.append(" ,skill2='").append(zero).append("'");
		} else {
			q.append(" ,skill1='").append(zero).append("'");
			q.append(" ,skill2='").append(zero).append("'");
		}
		q.append(" ,skill3='").append(zero).append("'");
		q.append(" ,skill4='").append(zero).append("'");
		q.append(" where id ='").append(id).append("'");
		dbHandler.execSQL(q.toString());
	}

	/**
	 * Returns the text of sqlite_version(); when several rows come back the last one wins.
	 */
	public String getSqliteVersion() {
		String version = "";
		DatabaseCursor c;
		try {
			c = dbHandler.rawQuery("select sqlite_version() ");
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}
		while (c.next()) {
			version = String.valueOf(c.getString(0));
		}
		return version;
	}

	/**
	 * Returns the whole hero table loaded in init.
	 */
	public JsonValue getHeroJson() {
		return heroJson;
	}

	/**
	 * A missing id gives null, as JsonValue.get does.
	 */
	public JsonValue getHeroJson(String id) {
		return heroJson.get(id);
	}

	public JsonValue getHeroLevelTbl() {
		return heroLevelTbl;
	}

	/**
	 * This and the following getters return subtrees of otherLevelTbl by key, or null when the key
	 * is absent.
	 */
	public JsonValue getCastleJson() {
		return otherLevelTbl.get("castle");
	}

	public JsonValue getMagicJson() {
		return otherLevelTbl.get("magic");
	}

	public JsonValue getOccupyJson() {
		return otherLevelTbl.get("occupy");
	}

	public JsonValue getInfiniteJson() {
		return otherLevelTbl.get("infinite");
	}

	public JsonValue getInfiniteRewardJson() {
		return otherLevelTbl.get("infiniteReward");
	}

	public JsonValue getDefenceJson() {
		return defenceJson;
	}

	public JsonValue getMonsterInfoJson() {
		return monsterInfoJson;
	}

	public JsonValue getOtherLevelTbl() {
		return otherLevelTbl;
	}

	public JsonValue getQuest() {
		return questJson;
	}

	public JsonValue getItem() {
		return itemJson;
	}

	public JsonValue getItemOption() {
		return otherLevelTbl.get("itemOption");
	}

	/**
	 * Builds a new BeanActor from heroJson[id] plus a level bonus from heroLevelTbl[level]. id and
	 * level must both exist in the tables.
	 */
	public BeanActor getHeroInfoBean(String id, int level) {
		JsonValue v = heroJson.get(id);
		BeanActor actor = new BeanActor();
		actor.power = v.getInt("power");
		actor.speed = v.getFloat("speed");
		actor.critical = v.getFloat("critical");
		actor.criticalPower = v.getInt("criticalPower");
		actor.powerPer = 0;
		actor.duration = v.getFloat("duration");
		actor.moveDuration = v.getFloat("moveDuration");
		actor.attackDuration = v.getFloat("attackDuration");
		actor.attackCooldownTime = v.getFloat("attackCooldownTime");
		actor.attackAutoCooldownTime = v.getFloat("attackAutoCooldownTime");
		actor.attackType = v.getChar("attackType");
		actor.heroType = v.getChar("heroType");
		actor.itemType = v.getString("itemType");
		actor.skillMp = 0;
		actor.masterSkillCooldownTime = v.getFloat("masterSkillCooldownTime");
		actor.attackRange = v.getInt("attackRange");
		// The bonus column depends on type: totPower2 for T, P and B, totPower3 for M, totPower
		// otherwise. Example: base power 50 and totPower 120 at that level give 170 for a type H
		// hero.
		if (actor.heroType == 'T' || actor.heroType == 'P' || actor.heroType == 'B') {
			actor.power += heroLevelTbl.get(Integer.toString(level)).getInt("totPower2");
		} else if (actor.heroType == 'M') {
			actor.power += heroLevelTbl.get(Integer.toString(level)).getInt("totPower3");
		} else {
			actor.power += heroLevelTbl.get(Integer.toString(level)).getInt("totPower");
		}
		// basePower keeps the level-adjusted power before any later changes to power.
		actor.basePower = actor.power;
		return actor;
	}

	/**
	 * Returns the last level saved for a raid type. When nothing positive is saved, "occupy" gives
	 * 0 and every other type gives 1.
	 */
	public int getRaidLastData(String type) {
		int level = prefs.getInteger("raid_" + type);
		if (type.equals("occupy")) {
			if (level <= 0) level = 0;
		} else if (level <= 0) {
			level = 1;
		}
		return level;
	}

	/**
	 * Saved per type under "raid_"+type and flushed at once.
	 */
	public void setRaidLastData(String type, int level) {
		prefs.putInteger("raid_" + type, level);
		prefs.flush();
	}

	/**
	 * Saved per type under "target_"+type; null reads as empty text.
	 */
	public String getTargetLastData(String type) {
		String target = prefs.getString("target_" + type);
		return target == null ? "" : target;
	}

	public void setTargetLastData(String type, String target) {
		prefs.putString("target_" + type, target);
		prefs.flush();
	}

	/**
	 * The first call returns "N" and stores "Y", so every later call returns "Y".
	 */
	public String getReview() {
		String review = prefs.getString("review");
		if (!"Y".equals(review)) {
			prefs.putString("review", "Y");
			prefs.flush();
			review = "N";
		}
		return review;
	}

	/**
	 * Empty text becomes "position"; any other saved value is returned as is.
	 */
	public String getBatch() {
		String batch = prefs.getString("batch");
		return batch != null && batch.length() == 0 ? "position" : batch;
	}

	public void setBatch(String batch) {
		prefs.putString("batch", batch);
		prefs.flush();
	}

	/**
	 * Values of 0 or below become group 1.
	 */
	public int getButtonGroup(String key) {
		int group = prefs.getInteger(key);
		return group <= 0 ? 1 : group;
	}

	public void setButtonGroup(String key, int group) {
		prefs.putInteger(key, group);
		prefs.flush();
	}

	/**
	 * Returns false before init has loaded preferences, and for options never set.
	 */
	public boolean getOption(String key) {
		if (prefs != null) return prefs.getBoolean("option_" + key, false);
		return false;
	}

	public void setOption(String key, boolean value) {
		prefs.putBoolean("option_" + key, value);
		prefs.flush();
	}

	/**
	 * Preference timestamp, 0 when never saved.
	 */
	public Long getSaveDataTime() {
		return prefs.getLong("saveDataTime");
	}

	public void setSaveDataTime(long time) {
		prefs.putLong("saveDataTime", time);
		prefs.flush();
	}

	/**
	 * Stored per type under "adsBuffTime"+type; 0 when never saved.
	 */
	public Long getAdsBuffTime(String type) {
		return prefs.getLong("adsBuffTime" + type);
	}

	public void setAdsBuffTime(String type, long time) {
		prefs.putLong("adsBuffTime" + type, time);
		prefs.flush();
	}

	/**
	 * A null saved language reads as empty text.
	 */
	public String getLanguage() {
		return prefs.getString("language") == null ? "" : prefs.getString("language");
	}

	public void setLanguage(String language) {
		prefs.putString("language", language);
		prefs.flush();
	}

	/**
	 * A null saved token reads as empty text.
	 */
	public String getToken() {
		return prefs.getString("token") == null ? "" : prefs.getString("token");
	}

	public void setToken(String token) {
		prefs.putString("token", token);
		prefs.flush();
	}

	public long getChatTime() {
		return prefs.getLong("chatTime");
	}

	public void setChatTime(long time) {
		prefs.putLong("chatTime", time);
		prefs.flush();
	}

	/**
	 * init writes 30 on a first launch; otherwise 0 when never saved.
	 */
	public int getChatCnt() {
		return prefs.getInteger("chatCnt");
	}

	public void setChatCnt(int cnt) {
		prefs.putInteger("chatCnt", cnt);
		prefs.flush();
	}

	public long getAdsTime() {
		return prefs.getLong("adsTime");
	}

	/**
	 * Stamps the ads time. With an empty type the reward code is drawn uniformly from the five in
	 * adsRewardTypeArr; any non-empty type stores "G".
	 */
	public void setAdsTime(long time, String type) {
		prefs.putLong("adsTime", time);
		String rewardType;
		// MathUtils.random(0, n) is inclusive, so length - 1 covers every index of the array.
		if (type.length() == 0) rewardType = adsRewardTypeArr[MathUtils.random(0, adsRewardTypeArr.length - 1)];
		else rewardType = "G";
		prefs.putString("adsRewardType", rewardType);
		prefs.flush();
	}

	public String getAdsRewardType() {
		return prefs.getString("adsRewardType");
	}

	/**
	 * Weapon type letters used when building ids in getRandomItem.
	 */
	String[] weaponTypes = new String[] {"B", "M", "D", "E", "S", "P", "K"};

	/**
	 * With a grade table, grades 'R' and 'X' pick a letter from one of its 100 slots and build an
	 * item id. Other grades draw uniformly from the grade lists, and an unknown grade falls back
	 * to the N list. A built id missing from itemJson gives null.
	 */
	public JsonValue getRandomItem(char[] getItem, char rndType, char rndGrade) {
		if (rndGrade == 'R' && getItem != null) {
			// MathUtils.random(0, 99) is inclusive, so all 100 slots of the table can be chosen.
			char rndTypeZ = getItem[MathUtils.random(0, 99)];
			String itemId = "";
			// Weapons build "item"+type+"_"+grade, for example "itemB_R". Any other rndType builds
			// an accessory "itemA_"+grade+"R" or "A", for example "itemA_UR".
			if (rndType == 'I') itemId = "item" + weaponTypes[MathUtils.random(0, weaponTypes.length - 1)] + "_" + rndTypeZ;
			else itemId = "itemA_" + rndTypeZ + accessoryTypes[MathUtils.random(0, accessoryTypes.length - 1)];

			return itemJson.get(itemId);
		} else if (rndGrade == 'X' && getItem != null) {
			char rndTypeZ = getItem[MathUtils.random(0, 99)];
			String itemId = "";
			itemId = "item" + weaponTypes[MathUtils.random(0, weaponTypes.length - 1)] + "_" + rndTypeZ;
			return itemJson.get(itemId);
		} else {
			//아이템 등급별 뽑기
			if (rndGrade == 'N') {
				// nextInt(size) throws on an empty list, so each grade list drawn from must hold
				// at least one item.
				int sz = itemN.size;
				return itemN.get(MathUtils.random.nextInt(sz));
			} else if (rndGrade == 'M') {
				int sz = itemM.size;
				return itemM.get(MathUtils.random.nextInt(sz));
			} else if (rndGrade == 'R') {
				int sz = itemR.size;
				return itemR.get(MathUtils.random.nextInt(sz));
			} else if (rndGrade == 'U') {
				int sz = itemU.size;
				return itemU.get(MathUtils.random.nextInt(sz));
			} else if (rndGrade == 'L') {
				int sz = itemL.size;
				return itemL.get(MathUtils.random.nextInt(sz));
			}
			// Grades with no list of their own are drawn from the N list.
			int sz = itemN.size;
			return itemN.get(MathUtils.random.nextInt(sz));
		}
	}

	//상점
	public JsonValue getShopRandomItem(char rndType, char rndGrade) {
		// Builds the 100-slot grade table for shop draws. For grade 'R' with type 'A' or 'I' it
		// holds 70 M, 25 R, 4 U and 1 L, meaning 70%, 25%, 4% and 1% odds. For 'X' it holds 95 M
		// and 5 R. Other grades leave it null, so getRandomItem draws from the grade lists.
		char[] getItem = null;
		if (rndGrade == 'R') {
			getItem = new char[100];
			if (rndType == 'A') {
				for (int i = 0; i < getItem.length; i++) {
					if (i < 70) {
						getItem[i] = 'M';
					} else if (i < 95) {
						getItem[i] = 'R';
					} else if (i < 99) {
						getItem[i] = 'U';
					} else {
						getItem[i] = 'L';
					}
				}
			} else if (rndType == 'I') {
				for (int i = 0; i < getItem.length; i++) {
					if (i < 70) {
						getItem[i] = 'M';
					} else if (i < 95) {
						getItem[i] = 'R';
					} else if (i < 99) {
						getItem[i] = 'U';
					} else {
						getItem[i] = 'L';
					}
				}
			}
		} else if (rndGrade == 'X') {
			getItem = new char[100];
			for (int i = 0; i < getItem.length; i++) {
				if (i < 95) {
					getItem[i] = 'M';
				} else {
					getItem[i] = 'R';
				}
			}
		}

		// The table, type and grade go unchanged to getRandomItem, which builds the item id.
		return getRandomItem(getItem, rndType, rndGrade);
	}

	/**
	 * Suffix letters for accessory ids.
	 */
	String[] accessoryTypes = new String[] {"R", "A"};

	/**
	 * score is divided by 10 and passed to GameUtils.getPercentageFloat: a true result gives grade
	 * M, a false one gives N. The id is "itemA_"+grade plus a random R or A suffix, for example
	 * "itemA_MA". Both stage branches compute the grade the same way.
	 */
	public JsonValue getAccessoryRandomItem(int stage, float score) {
		float fScore = score / 10;
		char rndGrade;
		if (stage == 1) {
			rndGrade = GameUtils.getPercentageFloat(fScore) ? 'M' : 'N';
		} else {
			rndGrade = GameUtils.getPercentageFloat(fScore) ? 'M' : 'N';
		}
		String itemId = "itemA_" + rndGrade + accessoryTypes[MathUtils.random(0, accessoryTypes.length - 1)];
		return itemJson.get(itemId);
	}

	//점령전 아이템
	public JsonValue getRaidRandomItem(int stage, float score) {
		// Same M-or-N decision as getAccessoryRandomItem; for example a score of 35 passes 3.5.
		// The item is then drawn uniformly from itemM or itemN.
		float fScore = score / 10;
		char rndGrade = GameUtils.getPercentageFloat(fScore) ? 'M' : 'N';
		if (rndGrade == 'N') {
			int sz = itemN.size;
			return itemN.get(MathUtils.random.nextInt(sz));
		} else if (rndGrade == 'M') {
			int sz = itemM.size;
			return itemM.get(MathUtils.random.nextInt(sz));
		} else if (rndGrade == 'R') {
			int sz = itemR.size;
			return itemR.get(MathUtils.random.nextInt(sz));
		} else {
			int sz = itemN.size;
			return itemN.get(MathUtils.random.nextInt(sz));
		}
	}

	//hero
	private Array<JsonValue> cardBase;
	/**
	 * Hero pools built on the first getRandomHero call and reused afterwards.
	 */
	private Array<JsonValue> cardBaseHero;
	private Array<JsonValue> cardTower;
	private Array<JsonValue> cardRare;
	private Array<JsonValue> cardAll;

	/**
	 * Returns a random hero definition for a (type, grade) request. Pools are built once, from
	 * heroes with isShow true that are not type M.
	 */
	public JsonValue getRandomHero(char type, char grade) {
		if (cardBaseHero == null || cardTower == null) {
			cardBase = new Array<JsonValue>();
			cardBaseHero = new Array<JsonValue>();
			cardTower = new Array<JsonValue>();
			cardRare = new Array<JsonValue>();
			cardAll = new Array<JsonValue>();

			for (JsonValue v: heroJson) {
				if (!v.getBoolean("isShow")) continue;
				if (v.getChar("heroType") == 'M') continue;

				char gradeType = v.getChar("gradeType");

				// Type H heroes with gradeType A go to the hero pool, other gradeType A heroes to
				// the tower pool, and both go into cardBase. gradeType B heroes form cardRare.
				if (v.getChar("heroType") == 'H' && gradeType == 'A') {
					cardBaseHero.add(v);
					cardBase.add(v);
				} else if (gradeType == 'A') {
					cardTower.add(v);
					cardBase.add(v);
				}
				// Every eligible hero joins cardAll, whatever its gradeType.
				if (gradeType == 'B') cardRare.add(v);
				cardAll.add(v);
			}
		}
		// The supported pairs are (H, A), (T, A), (A, B) and (A, A). Any other pair draws from
		// cardAll. Array.random returns null when the chosen pool is empty.
		if (type == 'H' && grade == 'A') return cardBaseHero.random();
		else if (type == 'T' && grade == 'A') return cardTower.random();
		else if (type == 'A' && grade == 'B') return cardRare.random();
		else if (type == 'A' && grade == 'A') return cardBase.random();
		return cardAll.random();
	}

	/**
	 * Stores the sku of a pending purchase in preferences; failures are ignored.
	 */
	public void setSku(String sku) {
		try {
			prefs.putString("buySku", sku);
			prefs.flush();
		} catch (Exception e) {

		}
	}

	/**
	 * A failure to read the sku gives empty text.
	 */
	public String getSku() {
		String sku = "";
		try {
			sku = prefs.getString("buySku");
		} catch (Exception e) {

		}
		return sku;
	}

	/**
	 * Removes the pending sku and flushes; failures are ignored.
	 */
	public void removeSku() {
		try {
			prefs.remove("buySku");
			prefs.flush();

		} catch (Exception e) {

		}
	}

	/**
	 * Creates a purchase payload from a random 281-bit number in base 13, prefixed with "defence_"
	 * and encrypted. It is stored in preferences under the Base64 form of id, cached under id
	 * itself, and returned.
	 */
	public String getShopPayload(String id) {
		String uuid = new BigInteger(281, new SecureRandom()).toString(13);
		String payload = "";
		try {
			// If encryption fails, the payload stays empty text and that empty value is still
			// stored and returned.
			payload = dataSecurity("defence_" + uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//페이로드 저장
		prefs.putString(Base64Coder.encodeString(id), payload);
		prefs.flush();

		// checkShopShopPayload compares against this cached copy only.
		dataMap.put(id, payload);

		return payload;
	}

	/**
	 * Removes the cached and saved payload only when a cached one exists.
	 */
	public void removeShopPayload(String id) {
		if (dataMap.get(id) != null) {
			dataMap.remove(id);
			prefs.remove(Base64Coder.encodeString(id));
			prefs.flush();
		}
	}

	/**
	 * True only when dataMap exists and the cached payload for id equals the given payload
	 * exactly.
	 */
	public boolean checkShopShopPayload(String id, String payload) {
		if (dataMap != null) {
			return dataMap.get(id) != null && dataMap.get(id).equals(payload);
		}
		return false;
	}

	/**
	 * Applies the grants for a completed purchase by productId, refreshes the matching labels, and
	 * adds the product's amount to buyShop. Within each grant the steps run in order, so an
	 * exception skips the steps after it. Only packages other than jewel products and package1 are
	 * then recorded in the shop table.
	 */
	public void onConsumeResponse(String productId) {
		//재화충전
		if (productId.startsWith("jewel")) {
			// Jewel products grant jewel and add bp to buyShop. An unlisted jewel id grants 1000
			// jewel with bp 0.
			int jewel = 0;
			int bp = 0; //buyShop
			if (productId.equals("jewel1")) {
				jewel = 2000;
				bp = 1100;
			} else if (productId.equals("jewel2")) {
				jewel = 6000;
				bp = 3300;
			} else if (productId.equals("jewel3")) {
				jewel = 10000;
				bp = 5500;
			} else if (productId.equals("jewel4")) {
				jewel = 20000;
				bp = 11000;
			} else if (productId.equals("jewel5")) {
				jewel = 60000;
				bp = 33000;
			} else if (productId.equals("jewel6")) {
				jewel = 100000;
				bp = 55000;
			} else {
				jewel = 1000;
			}
			// Jewel products and package1 sit outside the recording block at the end, so no shop
			// row is written for them.
			try {
				dataManager.setJewel(true, jewel);
				TextManager.getInstance().refreshLabelJewel();
				getInstance().setBuyShop(bp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (productId.equals("package1")) {
			// package1 grants 2000 stone and adds 3300 to buyShop.
			try {
				dataManager.setStone(true, 2000);
				TextManager.getInstance().refreshLabelStone();
				getInstance().setBuyShop(3300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//패키지 지급
			if (productId.equals("package2") || productId.equals("package3") || productId.equals("package10") || productId.equals("package14")) {
				// Packages 2, 3, 10 and 14 grant gold plus four other currencies. package10 keeps
				// the declared defaults: 15000000 gold, 1500 of each other currency and bp 0.
				int gold = 15000000;
				int stone = 1500;
				int stone2 = 1500;
				int stone3 = 1500;
				int jewel = 1500;
				int bp = 0;
				if (productId.equals("package2")) {
					gold = 50000000;
					stone = 10000;
					stone2 = 10000;
					stone3 = 10000;
					jewel = 10000;
					bp = 11000;
				} else if (productId.equals("package3")) {
					gold = 150000000;
					stone = 30000;
					stone2 = 30000;
					stone3 = 30000;
					jewel = 30000;
					bp = 33000;
				} else if (productId.equals("package14")) {
					gold = 250000000;
					stone = 50000;
					stone2 = 50000;
					stone3 = 50000;
					jewel = 50000;
					bp = 55000;
				}
				// Each currency is written through its own setter. If one throws, the later grants
				// and label refreshes are skipped.
				try {
					dataManager.setGold(true, gold);
					dataManager.setJewel(true, jewel);
					dataManager.setStone(true, stone);
					dataManager.setInfiniteStone(true, stone2);
					dataManager.setOccupyStone(true, stone3);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					TextManager.getInstance().refreshLabelStone();
					TextManager.getInstance().refreshLabelInfiniteStone();
					TextManager.getInstance().refreshLabelOccupyStone();
					getInstance().setBuyShop(bp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package4")) {
				// package4 and package5 only set their in-memory flags here; the shop row written
				// below restores them on the next start.
				dataManager.setDoubleAttendance();
				getInstance().setBuyShop(5500);
			} else if (productId.equals("package5")) {
				dataManager.setShowAds();
				getInstance().setBuyShop(11000);
			} else if (productId.equals("package29")) {
				// package29 and package15 set the same flag, and package30 and package26 share the
				// other, with different gold and jewel amounts.
				dataManager.setGrowPackage();
				int attendance = 10000000;
				int jewel = 10000;
				try {
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(22000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package30")) {
				dataManager.setGrowPackage2();
				int attendance = 50000000;
				int jewel = 25000;
				try {
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(55000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package15")) {
				dataManager.setGrowPackage();
				int attendance = 300000;
				int jewel = 600;
				try {
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(22000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package26")) {
				dataManager.setGrowPackage2();
				int attendance = 800000;
				int jewel = 1400;
				try {
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(55000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package25") || productId.equals("package6") || productId.equals("package7") || productId.equals("package8")) {
				// Jewel-only packages: package25 keeps the defaults of 30000 jewel and 11000 added
				// to buyShop.
				int bp = 11000;
				int jewel = 30000;
				if (productId.equals("package6")) {
					bp = 22000;
					jewel = 60000;
				} else if (productId.equals("package7")) {
					bp = 55000;
					jewel = 75000;
				} else if (productId.equals("package8")) {
					bp = 88000;
					jewel = 64000;
				}
				try {
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(bp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package9")) { //데일리
				// package9 grants 5000 jewel now; its start time is recorded in the final block.
				try {
					dataManager.setJewel(true, 5000);
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(5500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package27")) {
				// package27 grants four currencies and refreshes every label through refreshAll.
				// Its buyShop amount is added in the next try, after the hero grant.
				dataManager.setEventPackage();
				try {
					dataManager.setGold(true, 50000000);
					dataManager.setJewel(true, 10000);
					dataManager.setStone(true, 10000);
					dataManager.setOccupyStone(true, 1000);
					TextManager.getInstance().refreshAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A random hero from the rare pool gets 100 gradeExp and is published through
				// GameUtils.packageId. The pool must not be empty, or reading name fails.
				String heroName = getInstance().getRandomHero('A', 'B').name;
				try {
					DatabaseCursor c = getInstance().getDataInfo("hero", "gradeExp", "id" + "='" + GameUtils.encryptHeroId.get(heroName) + "'");
					if (c.next()) {
						String exp = encryptUtils.decryptAES(c.getString("gradeExp"));
						int curExp = Integer.parseInt(exp) + 100;
						String sql2 = dataSecurity(Integer.toString(curExp));
						getInstance().updateHeroUpdate("gradeExp", sql2, GameUtils.encryptHeroId.get(heroName));
						GameUtils.packageId = heroName;
					}
					getInstance().setBuyShop(5500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package12") || productId.equals("package13") || productId.equals("package16") || productId.equals("package28")) {
				// package16 keeps the defaults: 5000 jewel, 10000 infiniteStone and bp 0.
				int jewel = 5000;
				int infiniteStone = 10000;
				int bp = 0;
				if (productId.equals("package28")) {
					jewel = 10000;
					infiniteStone = 15000;
					bp = 11000;
				} else if (productId.equals("package12")) {
					jewel = 30000;
					infiniteStone = 45000;
					bp = 33000;
				} else if (productId.equals("package13")) {
					jewel = 25000;
					infiniteStone = 50000;
					bp = 55000;
				}
				try {
					dataManager.setJewel(true, jewel);
					dataManager.setInfiniteStone(true, infiniteStone);
					getInstance().setBuyShop(bp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				TextManager.getInstance().refreshLabelJewel();
				TextManager.getInstance().refreshLabelInfiniteStone();
			} else if (productId.equals("package17") || productId.equals("package18") || productId.equals("package19")) {
				// Treasure packages add the same amount to every treasure counter, then grant
				// jewel.
				int jewel = 5000;
				int treasure = 500;
				int bp = 0;
				if (productId.equals("package17")) {
					jewel = 10000;
					treasure = 1000;
					bp = 11000;
				} else if (productId.equals("package18")) {
					jewel = 30000;
					treasure = 3000;
					bp = 33000;
				} else if (productId.equals("package19")) {
					jewel = 25000;
					treasure = 2500;
					bp = 55000;
				}
				try {
					StringBuffer sql = new StringBuffer();
					DatabaseCursor cursor = getInstance().listDataInfo("treasureItem", "id,cnt");
					while (cursor.next()) {
						String id = cursor.getString("id");
						// Row ids are reused exactly as stored; only the count is decrypted,
						// increased and re-encrypted.
						int cnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("cnt"))) + treasure;
						sql.append("update treasureItem set cnt='");
						sql.append(EncryptUtils.getInstance().encryptAES(Integer.toString(cnt)));
						sql.append("'").append(" where id='");
						sql.append(id);
						sql.append("';");
					}
					// All counter updates run as one transactional script before the jewel grant.
					getInstance().updateTranDataInfo(sql.toString());

					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(bp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package22")) { //Rewardad
				dataManager.setBuyRewardAds();
				int attendance = 10000;
				try {
					dataManager.setJewel(true, attendance);
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(11000);
				} catch (Exception e) {
				}
			} else if (productId.equals("package23")) {
				int stone = 9000;
				// package23 uses the hero chosen earlier through setChoiceHeroPackage, adds 300
				// gradeExp, and grants the amount held in stone as jewel.
				String choicehero = getInstance().getChoiceHeroPackage();
				try {
					DatabaseCursor c = getInstance().getDataInfo("hero", "grade,gradeExp", "id" + "='" + GameUtils.encryptHeroId.get(choicehero) + "'");
					if (c.next()) {
						encryptUtils.decryptAES(c.getString("grade"));
						String exp = encryptUtils.decryptAES(c.getString("gradeExp"));
						int curExp = Integer.parseInt(exp) + 300;
						String sql2 = dataSecurity(Integer.toString(curExp));
						getInstance().updateHeroUpdate("gradeExp", sql2, GameUtils.encryptHeroId.get(choicehero));
						GameUtils.packageId = choicehero;
					}
					dataManager.setJewel(true, stone);
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(33000);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The choice is cleared whether or not the grant succeeded.
				getInstance().setChoiceHeroPackage("");
			} else if (productId.equals("package20")) {
				// package20 adds 70 gradeExp to each of ten fixed heroes that has a row, then
				// grants gold and jewel.
				String[] heros = new String[] {"darkMage", "fireMage", "swordsman", "buffMage", "warlord", "knight", "magic2", "ballista", "tesla1", "pet1"};
				int stone = 70;
				try {
					for (int i = 0; i < heros.length; i++) {
						String heroid = GameUtils.encryptHeroId.get(heros[i]);
						DatabaseCursor c = getInstance().getDataInfo("hero", "gradeExp", "id" + "='" + heroid + "'");
						if (c.next()) {
							String exp = encryptUtils.decryptAES(c.getString("gradeExp"));
							int curExp = Integer.parseInt(exp) + stone;
							String sql2 = dataSecurity(Integer.toString(curExp));
							getInstance().updateHeroUpdate("gradeExp", sql2, heroid);
						}
					}

					int attendance = 50000000;
					int jewel = 10000;
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(11000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package24")) {
				// package24 adds 210 gradeExp to each of its ten fixed heroes, then grants gold
				// and jewel.
				String[] heros = new String[] {"darkMage", "fireMage", "swordsman", "buffMage", "warlord", "knight", "magic1", "magma", "tesla3", "pet1"};
				int stone = 210;
				try {
					for (int i = 0; i < heros.length; i++) {
						String heroid = GameUtils.encryptHeroId.get(heros[i]);
						DatabaseCursor c = getInstance().getDataInfo("hero", "gradeExp", "id" + "='" + heroid + "'");
						if (c.next()) {
							String exp = encryptUtils.decryptAES(c.getString("gradeExp"));
							int curExp = Integer.parseInt(exp) + stone;
							String sql2 = dataSecurity(Integer.toString(curExp));
							getInstance().updateHeroUpdate("gradeExp", sql2, heroid);
						}
					}

					int attendance = 150000000;
					int jewel = 30000;
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(33000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package21")) {
				try {
					// package21 adds 200 to occupyPassCnt.
					int attendance = getInstance().getOccupyPassCnt() + 200;
					dataManager.setOccupyPassCnt(attendance);
					getInstance().setBuyShop(3300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package32")) {
				// package32 summons each comma-separated entry of GameUtils.eventPackageData as an
				// item, then two each of itemA_LR and itemA_LA.
				String[] str = GameUtils.eventPackageData.split(",");
				try {
					for (int i = 0; i < str.length; i++) {
						GameUtils.itemSummon(null, null, 'S', 'L', str[i], "");
					}
					GameUtils.itemSummon(null, null, 'S', 'L', "itemA_LR", "");
					GameUtils.itemSummon(null, null, 'S', 'L', "itemA_LA", "");
					GameUtils.itemSummon(null, null, 'S', 'L', "itemA_LR", "");
					GameUtils.itemSummon(null, null, 'S', 'L', "itemA_LA", "");
					int attendance = 150000000;
					int jewel = 30000;
					int stone = 10000;
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					dataManager.setStone(true, stone);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					TextManager.getInstance().refreshLabelStone();
					getInstance().setBuyShop(33000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package31")) {

				try {
					// package31 runs GameUtils.eventPackageData itself as a SQL script, and grants
					// only when that text is non-empty.
					if (GameUtils.eventPackageData != null && GameUtils.eventPackageData.length() > 0) {
						getInstance().updateTranDataInfo(GameUtils.eventPackageData);
						int attendance = 50000000;
						int jewel = 10000;
						dataManager.setGold(true, attendance);
						dataManager.setJewel(true, jewel);
						TextManager.getInstance().refreshLabelGold();
						TextManager.getInstance().refreshLabelJewel();
						getInstance().setBuyShop(11000);
						QuestManager.getInstance().relicInit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (productId.equals("package33")) {
				// package33 treats GameUtils.eventPackageData as hero names and adds 120 gradeExp
				// to each hero found.
				String[] str = GameUtils.eventPackageData.split(",");
				try {
					for (int i = 0; i < str.length; i++) {
						String heroid = GameUtils.encryptHeroId.get(str[i]);
						DatabaseCursor c = getInstance().getDataInfo("hero", "gradeExp", "id" + "='" + heroid + "'");
						if (c.next()) {
							String exp = encryptUtils.decryptAES(c.getString("gradeExp"));
							int curExp = Integer.parseInt(exp) + 120;
							String sql2 = dataSecurity(Integer.toString(curExp));
							getInstance().updateHeroUpdate("gradeExp", sql2, heroid);
						}
					}
					int attendance = 150000000;
					int jewel = 30000;
					dataManager.setGold(true, attendance);
					dataManager.setJewel(true, jewel);
					TextManager.getInstance().refreshLabelGold();
					TextManager.getInstance().refreshLabelJewel();
					getInstance().setBuyShop(33000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			//마지막으로 상점 리스트 저장
			try {
				// Timed packages need a purchase date. With server time known, the row is inserted
				// and the cache set at once; otherwise a background thread fetches the server time
				// first.
				if (productId.equals("package9") || productId.equals("package17") || productId.equals("package23")) {
					// This path stores GameUtils.serverTime as given, both in the shop row and in
					// the cache.
					if (GameUtils.serverTime != null) {
						try {
							StringBuffer sql = new StringBuffer();
							sql.append("insert into shop (id,buyDate) values('").append(EncryptUtils.getInstance().encryptAES(productId)).append("','")
									.append(GameUtils.serverTime).append("')");
							getInstance().updateDataInfo(sql.toString());

							if (productId.equals("package9")) getInstance().setBuffPackage(GameUtils.serverTime);
							else if (productId.equals("package17")) getInstance().setHeroPackage(productId, GameUtils.serverTime);
							else if (productId.equals("package23")) getInstance().setHeroPackage(productId, GameUtils.serverTime);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						//서버시간을 받아온 뒤 저장
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the calling thread, so the shop row and cached start
								// time appear only after the server time arrives. Failures are
								// printed.
								try {
									long millis = GameUtils.commonHelper.getServerTime();
									String strMillis = EncryptUtils.getInstance().encryptAES(Long.toString(millis));

									StringBuffer sql = new StringBuffer();
									sql.append("insert into shop (id,buyDate) values('").append(EncryptUtils.getInstance().encryptAES(productId)).append("','")
											.append(strMillis).append("')");
									DataManager.getInstance().updateDataInfo(sql.toString());

									if (productId.equals("package9")) DataManager.getInstance().setBuffPackage(strMillis);
									else if (productId.equals("package17")) getInstance().setHeroPackage(productId, strMillis);
									else if (productId.equals("package23")) getInstance().setHeroPackage(productId, strMillis);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				} else {
					// Other packages are recorded with the encrypted local millis. dataInit turns
					// these rows back into "shop_" flags on the next start.
					StringBuffer sql = new StringBuffer();
					sql.append("insert into shop (id,buyDate) values('").append(EncryptUtils.getInstance().encryptAES(productId)).append("','")
							.append(EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()))).append("')");
					dataManager.updateDataInfo(sql.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports the version the save had at launch, or 0 after a fresh install.
	 */
	public int getCurrentDbVersion() {
		return currentDbVersion;
	}

}

/*
 * Keeps the game's persistent state in three stores: seven static data tables read from assets, a
 * local SQL database whose single master row is mirrored into an in-memory map, and a preferences
 * store for options, timers and counters. init must run first. It reads the tables, creates the
 * schema, lets loadDatabase seed a new save or upgrade an old one and fill the cache and item
 * pools, and only then opens preferences. Most master-column setters encode the value, run an
 * update and put the same string into the map, so getters decode from the map without a query.
 * buyPackage grants shop rewards through the add methods and records each purchase in the shop
 * table.
 */
package game.audio;

import app.core.CryptoHelper;
import app.core.UiHelper;
import core2.Preferences;
import core2.Time;
import db.Database;
import db.DatabaseOpener;
import db.QueryException;
import db.QueryResult;
import game.hero.skill.Hero;
import game.hero.skill.SkillActorState;
import ui.AppContext;
import util.MathUtil;
import util2.Clock;
import util2.DataNode;
import util2.ObjectList;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Singleton with one instance created eagerly at class load and returned by getInstance. The
 * public constructor only builds empty pools and lookup arrays, so the cipher, tables, database
 * and preferences stay null until init has run.
 */
public class SaveData {
   private static SaveData instance = new SaveData();
   /**
    * Cache of the master row keyed by column name, holding values in their stored form, mostly
    * cipher-encoded strings. loadDatabase fills it and each setter keeps it in step with the
    * database. It also holds keys that are not master columns, such as shop_<id>, begin_<id>,
    * begin2_<id> and choiceHero.
    */
   private Map<String, String> values;
   /**
    * Preferences for options, tokens, chat and ad timers and raid counters. It stays null until
    * init opens it after the database load, which is why isOptionOn checks it for null.
    */
   private Preferences prefs;
   private Database db;
   /**
    * Assigned CryptoHelper.getInstance() in init; several methods call the field and others call
    * getInstance() directly, both reaching the same helper.
    */
   private CryptoHelper cipher;
   /**
    * Hero rows keyed by hero id; appendHeroInsert, buildCombatStats and pickHeroByGrade read
    * fields such as heroType, gradeType and isShow from them.
    */
   private DataNode heroTable;
   /**
    * Keyed by the level number as a string, for example "1000"; buildCombatStats reads totPower
    * columns and upgradeSchema reads gold from it.
    */
   private DataNode heroLevelTable;
   /**
    * Holds the raidTbl and infinite subtrees that loadDatabase turns into raid and round rows.
    */
   private DataNode stageTable;
   private DataNode monsterTable;
   /**
    * Container for the occupy, infinite, infiniteReward, itemOption, magic and castle subtrees
    * returned by the getters below.
    */
   private DataNode miscTable;
   /**
    * Its treasureItem subtree supplies the ids seeded into the treasureItem table for a new save.
    */
   private DataNode questTable;
   /**
    * Item rows keyed by item id such as itemB_M or itemA_MR; pickItemFromTable, pickArmoryItem and
    * computeHeroPower look keys up here.
    */
   private DataNode itemTable;
   /**
    * The five hero pools are built together on the first call to pickHeroByGrade and then reused
    * for the life of the instance.
    */
   private ObjectList<DataNode> combinedAPool;
   private ObjectList<DataNode> heroAPool;
   private ObjectList<DataNode> gradeAPool;
   private ObjectList<DataNode> gradeBPool;
   private ObjectList<DataNode> allShowPool;
   /**
    * Version decoded from an existing master row. It stays 0 for a new save, and upgradeSchema
    * gates each of its blocks on it.
    */
   private int dbVersion = 0;
   /**
    * Same column list that queryHeroWith and queryHeroDetail spell out inline for the hero alias
    * a.
    */
   private final String heroColumns;
   /**
    * The five grade pools are filled by loadDatabase from every item whose itemType is not 'A',
    * split by itemGrade N, M, R, U or L. An item with any other grade is placed in none of them.
    */
   public ObjectList<DataNode> gradeNPool;
   public ObjectList<DataNode> gradeMPool;
   public ObjectList<DataNode> gradeRPool;
   public ObjectList<DataNode> gradeUPool;
   public ObjectList<DataNode> gradeLPool;
   /**
    * Scratch buffer shared by queryHero, queryById, queryHeroWith, queryHeroDetail, queryFrom and
    * queryWithWhere. Each clears it first, so its SQL text must reach the database before another
    * of these calls starts.
    */
   StringBuffer sqlBuffer;
   /**
    * setAdsTime picks one of these letters at random when no preferred type is given.
    */
   String[] adsRewardTypes;
   /**
    * Letters used to build regular item keys of the form item<letter>_<grade>, for example
    * itemD_R.
    */
   String[] itemLetters;
   /**
    * Suffixes used to build armory keys of the form itemA_<grade><suffix>, for example itemA_MA.
    */
   String[] itemAGrades;
   /**
    * Reset to empty at the start of every buyPackage call.
    */
   public String purchaseMessage;

   public SaveData() {
      this.heroColumns = "a.id,a.name,a.level,a.isCall,a.position,a.position2,a.position3,a.isDungeon,a.grade,a.gradeExp,a.reinforce,a.skill1,a.skill2,a.skill3,a.skill4,a.skill5,a.wakeSkill,a.sortData,a.monsterKill,a.achievementReward,a.prestigeSkill1,a.prestigeSkill2,a.prestigeSkill3,a.prestigeSkill4,a.prestige,a.prestigePoint";
      this.gradeNPool = new ObjectList();
      this.gradeMPool = new ObjectList();
      this.gradeRPool = new ObjectList();
      this.gradeUPool = new ObjectList();
      this.gradeLPool = new ObjectList();
      this.sqlBuffer = new StringBuffer();
      this.adsRewardTypes = new String[]{"G", "S", "J", "T", "H"};
      this.itemLetters = new String[]{"B", "M", "D", "E", "S", "P", "K"};
      this.itemAGrades = new String[]{"R", "A"};
      this.purchaseMessage = "";
   }

   /**
    * Turns a String, Integer, Float, Boolean or Long into text and passes it through the cipher.
    * Any other type, including null, becomes the empty string before encoding. Example: Integer 71
    * becomes "71" and is then encoded.
    */
   private String encodeValue(Object value) throws BadPaddingException, IllegalBlockSizeException {
      String strValue = "";
      if (value instanceof String) {
         strValue = (String)value;
      } else if (value instanceof Integer) {
         strValue = Integer.toString((Integer)value);
      } else if (value instanceof Float) {
         strValue = Float.toString((Float)value);
      } else if (value instanceof Boolean) {
         strValue = String.valueOf(value);
      } else if (value instanceof Long) {
         strValue = Long.toString((Long)value);
      }

      return this.cipher.encrypt(strValue);
   }

   /**
    * Returns the instance created at class load; no lazy creation and no locking.
    */
   public static SaveData getInstance() {
      return instance;
   }

   /**
    * If decoding fails, the stack trace is printed and the default "0" is parsed, giving 0. The
    * parse sits outside the try, so a decoded value that is not a number still throws
    * NumberFormatException to the caller.
    */
   public int getCurrentStone() {
      String currentStone = "0";

      try {
         currentStone = this.cipher.decrypt(this.values.get("currentStone"));
      } catch (Exception e) {
         e.printStackTrace();
      }

      return Integer.parseInt(currentStone);
   }

   /**
    * Decodes the cached occupyCntTime. A missing key, decode failure or non-numeric value all
    * yield 0 silently.
    */
   public long getOccupyCntTime() {
      long t = 0L;

      try {
         t = Long.parseLong(this.cipher.decrypt(this.values.get("occupyCntTime")));
      } catch (Exception e) {
      }

      return t;
   }

   /**
    * Grants the rewards for one product id and records the purchase. It is synchronized, so
    * purchases made through this method run one at a time. Each branch adds currencies through the
    * add methods, which persist and cache, refreshes the matching HUD labels and adds the price to
    * the buyShop total. Ids starting with jewel and package1 return after their own branch. Every
    * other id, including unknown ones, reaches the shop-table insert at the end.
    */
   public synchronized void buyPackage(String str) {
      this.purchaseMessage = "";
      // Any id starting with jewel is handled here. Names outside jewel1 to jewel6 fall to the
      // last else and grant 1000 jewels with a recorded price of 0.
      if (str.startsWith("jewel")) {
         // These starting values are overwritten by every branch of the chain below.
         int jewelAmount = 10000;
         int shopPrice = 3300;

         try {
            if (str.equals("jewel1")) {
               shopPrice = 1100;
               jewelAmount = 2000;
            } else if (str.equals("jewel2")) {
               shopPrice = 3300;
               jewelAmount = 6000;
            } else if (str.equals("jewel3")) {
               shopPrice = 5500;
               jewelAmount = 10000;
            } else if (str.equals("jewel4")) {
               shopPrice = 11000;
               jewelAmount = 20000;
            } else if (str.equals("jewel5")) {
               shopPrice = 33000;
               jewelAmount = 60000;
            } else if (str.equals("jewel6")) {
               shopPrice = 55000;
               jewelAmount = 100000;
            } else {
               shopPrice = 0;
               jewelAmount = 1000;
            }

            // instance and getInstance() are the same object; both spellings appear throughout
            // this method.
            instance.addJewel(true, jewelAmount);
            HudLabels.getInstance().refreshJewel();
            getInstance().addBuyShop(shopPrice);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else if (str.equals("package1")) {
         try {
            instance.addStone(true, 2000);
            HudLabels.getInstance().refreshKey();
            getInstance().addBuyShop(3300);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         // Four multi-currency bundles that share one grant sequence and differ only in amounts.
         if (str.equals("package2")
            || str.equals("package3")
            || str.equals("package10")
            || str.equals("package14")) {
            // These defaults remain only for package10: 1500 of each stone and jewels, 15,000,000
            // gold, and a recorded price of 0.
            int stone = 1500;
            int infiniteStone = 1500;
            int occupyStone = 1500;
            int jewel1 = 1500;
            int gold = 15000000;
            int buyShopPrice = 0;
            if (str.equals("package2")) {
               jewel1 = 10000;
               stone = 10000;
               infiniteStone = 10000;
               occupyStone = 10000;
               gold = 50000000;
               buyShopPrice = 11000;
            } else if (str.equals("package3")) {
               jewel1 = 30000;
               stone = 30000;
               infiniteStone = 30000;
               occupyStone = 30000;
               gold = 150000000;
               buyShopPrice = 33000;
            } else if (str.equals("package14")) {
               jewel1 = 50000;
               stone = 50000;
               infiniteStone = 50000;
               occupyStone = 50000;
               gold = 250000000;
               buyShopPrice = 55000;
            }

            try {
               // Gold, jewels and three stone balances are each written by a separate update. An
               // exception part-way leaves the earlier grants saved and skips the price.
               instance.addGold(true, gold);
               instance.addJewel(true, jewel1);
               instance.addStone(true, stone);
               instance.addInfiniteStone(true, infiniteStone);
               instance.addOccupyStone(true, occupyStone);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               HudLabels.getInstance().refreshKey();
               HudLabels.getInstance().refreshRank();
               HudLabels.getInstance().refreshScore();
               getInstance().addBuyShop(buyShopPrice);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package4")) {
            // Package4 and package5 set only the in-memory flag and the price here. The lasting
            // record is the shop row inserted below, which loadDatabase reads back as
            // shop_package4 or shop_package5 = "Y".
            instance.markPackage4Bought();
            getInstance().addBuyShop(5500);
         } else if (str.equals("package5")) {
            instance.markPackage5Bought();
            getInstance().addBuyShop(11000);
         } else if (str.equals("package15")) {
            // Grants 300,000 gold and 600 jewels at a recorded price of 22000 after setting its
            // in-memory flag.
            instance.markPackage29Bought();

            try {
               instance.addGold(true, 300000);
               instance.addJewel(true, 600);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(22000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package26")) {
            // Grants 800,000 gold and 1400 jewels at a recorded price of 55000.
            instance.markPackage30Bought();

            try {
               instance.addGold(true, 800000);
               instance.addJewel(true, 1400);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(55000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package29")) {
            // Grants 10,000,000 gold and 10,000 jewels at a recorded price of 22000.
            instance.markPackage29Bought();

            try {
               instance.addGold(true, 10000000);
               instance.addJewel(true, 10000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(22000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package30")) {
            // Grants 50,000,000 gold and 25,000 jewels at a recorded price of 55000.
            instance.markPackage30Bought();

            try {
               instance.addGold(true, 50000000);
               instance.addJewel(true, 25000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(55000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package25") || str.equals("package6") || str.equals("package7") || str.equals("package8")) {
            int jewel1 = 0;
            int shopPrice = 0;
            if (str.equals("package25")) {
               jewel1 = 30000;
               shopPrice = 11000;
            } else if (str.equals("package6")) {
               jewel1 = 60000;
               shopPrice = 22000;
            } else if (str.equals("package7")) {
               jewel1 = 75000;
               shopPrice = 55000;
            } else if (str.equals("package8")) {
               jewel1 = 64000;
               shopPrice = 88000;
            }

            try {
               instance.addJewel(true, jewel1);
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(shopPrice);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package9")) {
            // Grants 5000 jewels at price 5500. Its shop row gets the server time rather than the
            // local clock, see below.
            try {
               instance.addJewel(true, 5000);
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(5500);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package27")) {
            // Sets its flag, grants gold, jewels, stones and occupy stones and refreshes every HUD
            // label, then gives one random hero 100 grade experience.
            instance.markPackage27Bought();

            try {
               instance.addGold(true, 50000000);
               instance.addJewel(true, 20000);
               instance.addStone(true, 20000);
               instance.addOccupyStone(true, 2000);
               HudLabels.getInstance().refreshAll();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The 'A','B' pair selects gradeBPool in pickHeroByGrade, so the bonus goes to a
            // random shown grade-B hero.
            DataNode pickedHero = getInstance().pickHeroByGrade('A', 'B');
            String heroKey = pickedHero.id;

            try {
               // Hero rows are keyed by encoded id; encryptedHeroIds, filled by loadDatabase, maps
               // the plain hero id to that key.
               QueryResult rs = getInstance().queryHero("hero", "gradeExp", "id='" + (String)UiHelper.encryptedHeroIds.get(heroKey) + "'");
               if (rs.next()) {
                  // Stored gradeExp is encoded text, so it is decoded, raised by 100 and encoded
                  // again. Example: stored 40 becomes 140.
                  int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + 100;
                  String encGradeExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                  getInstance().updateHeroField("gradeExp", encGradeExp, (String)UiHelper.encryptedHeroIds.get(heroKey));
                  // Records which hero gained grade experience, for the UI to pick up.
                  UiHelper.lastGradeUpHero = heroKey;
               }

               // The price is added only if the grade step above did not throw; a missing hero row
               // still reaches this line.
               getInstance().addBuyShop(5500);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package23")) {
            // The hero was chosen earlier and kept only in the in-memory choiceHero entry. It is
            // cleared after this branch whether or not the grant succeeded.
            String heroIdx = getInstance().getChoiceHero();

            try {
               QueryResult rs = getInstance().queryHero("hero", "grade,gradeExp", "id='" + (String)UiHelper.encryptedHeroIds.get(heroIdx) + "'");
               if (rs.next()) {
                  CryptoHelper.getInstance().decrypt(rs.getString("grade"));
                  // Adds 300 grade experience to the chosen hero, for example 40 becomes 340, then
                  // grants 9000 jewels at price 33000.
                  int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + 300;
                  String encGradeExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                  getInstance().updateHeroField("gradeExp", encGradeExp, (String)UiHelper.encryptedHeroIds.get(heroIdx));
                  UiHelper.lastGradeUpHero = heroIdx;
               }

               instance.addJewel(true, 9000);
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(33000);
            } catch (Exception e) {
               e.printStackTrace();
            }

            getInstance().setChoiceHero("");
         } else if (str.equals("package20")) {
            // Ten fixed hero ids each get 70 grade experience. Ids with no hero row are skipped
            // without error, and the gold, jewel and price grants follow the loop.
            String[] heroKeys = new String[]{
               "darkMage", "fireMage", "swordsman", "buffMage", "warlord", "knight", "magic2", "ballista", "tesla1", "pet1"
            };

            try {
               for (int i = 0; i < 10; i++) {
                  String encHeroId = UiHelper.encryptedHeroIds.get(heroKeys[i]);
                  QueryResult rs = getInstance().queryHero("hero", "gradeExp", "id='" + encHeroId + "'");
                  if (rs.next()) {
                     int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + 70;
                     String encGradeExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                     getInstance().updateHeroField("gradeExp", encGradeExp, encHeroId);
                  }
               }

               instance.addGold(true, 50000000);
               instance.addJewel(true, 10000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(11000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package24")) {
            // Same pattern as package20 with a different hero list and 210 grade experience each,
            // then 150,000,000 gold, 30,000 jewels and price 33000.
            String[] heroKeys = new String[]{"darkMage", "fireMage", "swordsman", "buffMage", "warlord", "knight", "magic1", "magma", "tesla3", "pet1"};

            try {
               for (int i = 0; i < 10; i++) {
                  String encHeroId = UiHelper.encryptedHeroIds.get(heroKeys[i]);
                  QueryResult rs = getInstance().queryHero("hero", "gradeExp", "id='" + encHeroId + "'");
                  if (rs.next()) {
                     int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + 210;
                     String encGradeExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                     getInstance().updateHeroField("gradeExp", encGradeExp, encHeroId);
                  }
               }

               instance.addGold(true, 150000000);
               instance.addJewel(true, 30000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(33000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package21")) {
            try {
               // Adds 200 occupy passes to the current count, for example 5 becomes 205, at price
               // 3300.
               int passCnt = getInstance().getOccupyPassCnt();
               passCnt += 200;
               instance.setOccupyPassCnt(passCnt);
               getInstance().addBuyShop(3300);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package22")) {
            instance.markPackage22Bought();

            // Any failure in this grant is swallowed without a trace.
            try {
               instance.addJewel(true, 10000);
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(11000);
            } catch (Exception e) {
            }
         } else if (str.equals("package12") || str.equals("package13") || str.equals("package16") || str.equals("package28")) {
            // In this group only package16 reaches the final else: 10,000 infinite stones, 5000
            // jewels and a price of 0.
            int jewelAmount = 10000;
            int infiniteStone;
            int shopPrice;
            if (str.equals("package28")) {
               infiniteStone = 15000;
               shopPrice = 11000;
            } else if (str.equals("package12")) {
               infiniteStone = 45000;
               jewelAmount = 30000;
               shopPrice = 33000;
            } else if (str.equals("package13")) {
               shopPrice = 55000;
               infiniteStone = 50000;
               jewelAmount = 25000;
            } else {
               infiniteStone = 10000;
               shopPrice = 0;
               jewelAmount = 5000;
            }

            try {
               instance.addJewel(true, jewelAmount);
               instance.addInfiniteStone(true, infiniteStone);
               getInstance().addBuyShop(shopPrice);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // These refreshes sit outside the try, so they run even when a grant failed.
            HudLabels.getInstance().refreshJewel();
            HudLabels.getInstance().refreshRank();
         } else if (str.equals("package17") || str.equals("package18") || str.equals("package19")) {
            // Each of these packages adds treasureAdd to the count of every treasure item, plus
            // jewels. Example: package18 adds 3000 to each item and 30,000 jewels at price 33000.
            int jewelAmount = 10000;
            int treasureAdd;
            int shopPrice;
            if (str.equals("package17")) {
               shopPrice = 11000;
               treasureAdd = 1000;
            } else if (str.equals("package18")) {
               treasureAdd = 3000;
               jewelAmount = 30000;
               shopPrice = 33000;
            } else if (str.equals("package19")) {
               treasureAdd = 2500;
               shopPrice = 55000;
               jewelAmount = 25000;
            } else {
               treasureAdd = 500;
               jewelAmount = 5000;
               shopPrice = 0;
            }

            try {
               StringBuffer sql = new StringBuffer();
               // Reads every treasure row, decodes its count, adds the bonus, and queues one
               // update per row into a single batch.
               QueryResult rs = getInstance().queryAll("treasureItem", "id,cnt");

               while (rs.next()) {
                  String id = rs.getString("id");
                  int cnt = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("cnt"))) + treasureAdd;
                  sql.append("update treasureItem set cnt='");
                  sql.append(CryptoHelper.getInstance().encrypt(Integer.toString(cnt)));
                  sql.append("'");
                  sql.append(" where id='");
                  // The row id is used as read, still in stored form, so it matches the row
                  // without re-encoding.
                  sql.append(id);
                  sql.append("';");
               }

               // The batch runs before the jewel grant, so a batch failure skips the jewels and
               // the price as well.
               getInstance().execBatchSql(sql.toString());
               instance.addJewel(true, jewelAmount);
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(shopPrice);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package33")) {
            // packageData is a comma-separated list of hero ids set elsewhere. Each listed hero
            // gets 120 grade experience, then the fixed currency grant follows.
            String[] heroKeys = UiHelper.packageData.split(",");

            try {
               for (int i = 0; i < heroKeys.length; i++) {
                  String encHeroId = UiHelper.encryptedHeroIds.get(heroKeys[i]);
                  QueryResult rs = getInstance().queryHero("hero", "gradeExp", "id='" + encHeroId + "'");
                  if (rs.next()) {
                     int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("gradeExp"))) + 120;
                     String encGradeExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                     getInstance().updateHeroField("gradeExp", encGradeExp, encHeroId);
                  }
               }

               instance.addGold(true, 150000000);
               instance.addJewel(true, 30000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               getInstance().addBuyShop(33000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package32")) {
            // packageData lists item keys here. Each key is given through UiHelper.giveItem,
            // followed by four fixed armory items, currencies and price 33000.
            String[] itemKeys = UiHelper.packageData.split(",");

            try {
               for (int i = 0; i < itemKeys.length; i++) {
                  UiHelper.giveItem(null, null, 'S', 'L', itemKeys[i], "");
               }

               UiHelper.giveItem(null, null, 'S', 'L', "itemA_LR", "");
               UiHelper.giveItem(null, null, 'S', 'L', "itemA_LA", "");
               UiHelper.giveItem(null, null, 'S', 'L', "itemA_LR", "");
               UiHelper.giveItem(null, null, 'S', 'L', "itemA_LA", "");
               instance.addGold(true, 150000000);
               instance.addJewel(true, 30000);
               instance.addStone(true, 10000);
               HudLabels.getInstance().refreshGold();
               HudLabels.getInstance().refreshJewel();
               HudLabels.getInstance().refreshKey();
               getInstance().addBuyShop(33000);
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (str.equals("package31")) {
            try {
               // For this package packageData holds SQL statements, run as one batch split on ';'.
               // When it is null or empty nothing is granted and no price is added, but the shop
               // row below is still inserted.
               String packageSql = UiHelper.packageData;
               if (packageSql != null && packageSql.length() > 0) {
                  getInstance().execBatchSql(UiHelper.packageData);
                  instance.addGold(true, 50000000);
                  instance.addJewel(true, 10000);
                  HudLabels.getInstance().refreshGold();
                  HudLabels.getInstance().refreshJewel();
                  getInstance().addBuyShop(11000);
                  // Castle levels are refreshed because the batch may have changed castle data.
                  QuestState.getInstance().refreshCastleLevels();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // Packages 9, 17 and 23 record the server time as their buy date.
         try {
            // For every id other than these three, the buy date is the local clock, encoded. The
            // three use the already-encoded server time when UiHelper has one and also update
            // their cache entry, so the value is inserted as is without another encoding.
            if (!str.equals("package9") && !str.equals("package17") && !str.equals("package23")) {
               StringBuffer sql = new StringBuffer();
               sql.append("insert into shop (id,buyDate) values('");
               sql.append(CryptoHelper.getInstance().encrypt(str));
               sql.append("','");
               long now = Clock.nowMillis();
               sql.append(CryptoHelper.getInstance().encrypt(Long.toString(now)));
               sql.append("')");
               instance.execSql(sql.toString());
            } else if (UiHelper.encryptedServerTime != null) {
               try {
                  StringBuffer sql = new StringBuffer();
                  sql.append("insert into shop (id,buyDate) values('");
                  sql.append(CryptoHelper.getInstance().encrypt(str));
                  sql.append("','");
                  String buyDate = UiHelper.encryptedServerTime;
                  sql.append(buyDate);
                  sql.append("')");
                  getInstance().execSql(sql.toString());
                  if (str.equals("package9")) {
                     getInstance().setShopPackage9(UiHelper.encryptedServerTime);
                  } else if (str.equals("package17")) {
                     getInstance().setShopValue(str, UiHelper.encryptedServerTime);
                  } else if (str.equals("package23")) {
                     getInstance().setShopValue(str, UiHelper.encryptedServerTime);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               // With no server time known, a background thread reads UiHelper.user.now() and then
               // writes the row and cache entry. These writes happen after buyPackage has returned
               // and outside its lock. Errors there are only printed.
               new Thread(new Runnable() {
                  @Override
                  public void run() {
                     try {
                        long now = UiHelper.user.now();
                        String encoded = CryptoHelper.getInstance().encrypt(Long.toString(now));
                        StringBuffer sql = new StringBuffer();
                        sql.append("insert into shop (id,buyDate) values('");
                        sql.append(CryptoHelper.getInstance().encrypt(str));
                        sql.append("','");
                        sql.append(encoded);
                        sql.append("')");
                        SaveData.getInstance().execSql(sql.toString());
                        if (str.equals("package9")) {
                           SaveData.getInstance().setShopPackage9(encoded);
                        } else if (str.equals("package17")) {
                           SaveData.getInstance().setShopValue(str, encoded);
                        } else if (str.equals("package23")) {
                           SaveData.getInstance().setShopValue(str, encoded);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               })
                  .start();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same write pattern as the other master setters: encode, update the single master row with no
    * where clause, then cache the same encoded text.
    */
   public void setItemTime(long t) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(t));
      this.db.execute("update master set itemTime = '" + encTime + "'");
      this.values.put("itemTime", encTime);
   }

   /**
    * A save without this cache entry reports "0"; a decode failure propagates.
    */
   public String getDailyRewardDate() throws BadPaddingException, IllegalBlockSizeException {
      return this.values.get("dailyRewardDate") != null ? this.cipher.decrypt(this.values.get("dailyRewardDate")) : "0";
   }

   /**
    * Subtree of miscTable, not a database table.
    */
   public DataNode getOccupyTable() {
      return this.miscTable.get("occupy");
   }

   /**
    * Removes the entry from the cache only; the database is not touched.
    */
   public void removeValue(String key) {
      this.values.remove(key);
   }

   /**
    * Decodes the cached balance, adds or subtracts, floors at zero, then writes the database and
    * the cache and returns the new balance. Example: 500 jewels with add=false and amount 800
    * gives -300, stored as 0. A decode or parse failure propagates before anything is written.
    */
   public long addJewel(boolean add, int amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long jewel = Long.parseLong(this.cipher.decrypt(this.values.get("jewel")));
      if (add) {
         jewel += amount;
      } else {
         jewel -= amount;
      }

      if (jewel < 0L) {
         jewel = 0L;
      }

      String encVal = this.encodeValue(Long.toString(jewel));
      this.db.execute("update master set jewel = '" + encVal + "'");
      this.values.put("jewel", encVal);
      return jewel;
   }

   /**
    * This column is stored as plain text, not encoded, unlike most master columns.
    */
   public int getDailyRewardPlayTime() {
      return this.values.get("dailyRewardPlayTime") != null ? Integer.parseInt(this.values.get("dailyRewardPlayTime")) : 0;
   }

   /**
    * Any failure, including a missing entry on an old save, yields 0.
    */
   public int getOccupyPassCnt() {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("occupyPassCnt")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Errors from the preferences store are ignored.
    */
   public void clearBuySku() {
      try {
         this.prefs.remove("buySku");
         this.prefs.flush();
      } catch (Exception e) {
      }
   }

   public void setLanguage(String language) {
      this.prefs.putString("language", language);
      this.prefs.flush();
   }

   /**
    * A missing entry or a decode failure gives "0"; failures print a trace.
    */
   public String getDailyRewardType() {
      if (this.values.get("dailyRewardType") != null) {
         try {
            return this.cipher.decrypt(this.values.get("dailyRewardType"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return "0";
   }

   /**
    * Raid rows are keyed by the encoded text occupy_<level>, for example occupy_3. With no row, or
    * on any error, the result is 0.
    */
   public long getOccupyClearTime(int level) {
      try {
         String id = CryptoHelper.getInstance().encrypt("occupy_" + level);
         QueryResult rs = getInstance().queryHero("raid", "clearTime", "id='" + id + "'");
         if (rs.next()) {
            return Long.parseLong(this.cipher.decrypt(rs.getString("clearTime")));
         }
      } catch (Exception e) {
      }

      return 0L;
   }

   /**
    * Keyed per reward type, for example adsBuffTimeG; read back by getAdsBuffTime.
    */
   public void setAdsBuffTime(String rewardType, long value) {
      this.prefs.putLong("adsBuffTime" + rewardType, value);
      this.prefs.flush();
   }

   public void setLastOrdealRound(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set lastOrdealRound = '" + encVal + "'");
      this.values.put("lastOrdealRound", encVal);
   }

   /**
    * Builds SELECT <cols> from <table> where <fromWhat>. fromWhat is inserted verbatim, so callers
    * supply the comparison and quotes, for example "id='<encoded id>'". Null columns select every
    * column.
    */
   public QueryResult queryHero(String table, String whichRow, String fromWhat) throws QueryException {
      this.sqlBuffer.setLength(0);
      if (whichRow == null) {
         whichRow = " * ";
      }

      this.sqlBuffer.append("SELECT ").append(whichRow).append(" from ").append(table);
      this.sqlBuffer.append(" where ").append(fromWhat);
      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Unlike getDailyRewardDate there is no null default; a missing or bad value throws.
    */
   public String getOccupyRewardDate() throws BadPaddingException, IllegalBlockSizeException {
      return this.cipher.decrypt(this.values.get("occupyRewardDate"));
   }

   /**
    * Stores the ad time, then the reward type: "G" when a preferred type is given, or a random
    * letter from adsRewardTypes when prefType is empty. Both are flushed together.
    */
   public void setAdsTime(long value, String prefType) {
      this.prefs.putLong("adsTime", value);
      String rewardType = "G";
      if (prefType.length() == 0) {
         rewardType = this.adsRewardTypes[MathUtil.randomInt(0, this.adsRewardTypes.length - 1)];
      }

      this.prefs.putString("adsRewardType", rewardType);
      this.prefs.flush();
   }

   /**
    * Same encode, update and cache pattern as the other master setters.
    */
   public void setLuckyCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set luckyCnt = '" + encVal + "'");
      this.values.put("luckyCnt", encVal);
   }

   /**
    * Selects columns from the row whose id equals userId; the id is quoted but otherwise used as
    * given.
    */
   public QueryResult queryById(String table, String whichRow, String userId) throws QueryException {
      this.sqlBuffer.setLength(0);
      this.sqlBuffer.append("SELECT ").append(whichRow).append(" from ").append(table).append(" where id='").append(userId).append("'");
      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Any failure yields 0.
    */
   public int getOccupyScore() {
      int score = 0;

      try {
         score = Integer.parseInt(this.cipher.decrypt(this.values.get("occupyScore")));
      } catch (Exception e) {
      }

      return score;
   }

   /**
    * Attendance is stored as "<count>:<time>". The count goes up by one and wraps after 15.
    * Example: "15:..." becomes "1:<value>", and an unset value read as "0:0" becomes "1:<value>".
    */
   public void setAttendance(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String attendance = this.getAttendance();
      String[] back = attendance.split(":");
      int plus = Integer.parseInt(back[0]);
      plus++;
      int curPlus = plus > 15 ? 1 : plus;
      String encVal = this.cipher.encrypt(curPlus + ":" + Long.toString(value));
      this.db.execute("update master set attendance = '" + encVal + "'");
      this.values.put("attendance", encVal);
   }

   /**
    * Same pattern as setLuckyCnt for the initial lucky count.
    */
   public void setLuckyInitCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set luckyInitCnt = '" + encVal + "'");
      this.values.put("luckyInitCnt", encVal);
   }

   public DataNode getStageTable() {
      return this.stageTable;
   }

   /**
    * Returns the decoded occupy stone balance. With flag set it adds grouping separators, for
    * example 1234567 becomes "1,234,567". If decoding fails the result is "0"; if only the number
    * parse fails, the unformatted decoded text is returned.
    */
   public String getOccupyStoneText(boolean flag) {
      String text = "0";

      try {
         text = this.cipher.decrypt(this.values.get("occupyStone"));
         if (flag) {
            text = String.format(Locale.KOREA, "%,d", Long.parseLong(text));
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * Same encode, update and cache pattern for the bar timer.
    */
   public void setBarTime(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Long.toString(value));
      this.db.execute("update master set barTime = '" + encVal + "'");
      this.values.put("barTime", encVal);
   }

   public void setLuckyTime(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Long.toString(value));
      this.db.execute("update master set luckyTime = '" + encVal + "'");
      this.values.put("luckyTime", encVal);
   }

   /**
    * Any failure yields 0; resetDefenceWave sets this to 1.
    */
   public int getDefenceLastClearWave() {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("defenceLastClearWave")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Option keys are stored with the prefix option_, for example option_sound. Before init opens
    * the preferences, every option reads false.
    */
   public boolean isOptionOn(String key) {
      return this.prefs != null ? this.prefs.getBoolean("option_" + key, false) : false;
   }

   /**
    * Stored in preferences and read back by getBatch, which maps an empty value to "position".
    */
   public void setBatch(String val) {
      this.prefs.putString("batch", val);
      this.prefs.flush();
   }

   /**
    * Same encode, update and cache pattern for the boss count.
    */
   public void setBossCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set bossCnt = '" + encVal + "'");
      this.values.put("bossCnt", encVal);
   }

   public void setOccupyClearLevel(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set occupyClearLevel = '" + encVal + "'");
      this.values.put("occupyClearLevel", encVal);
   }

   /**
    * Any failure yields 0.
    */
   public int getDungeonMonsterLevel() {
      int level = 0;

      try {
         level = Integer.parseInt(this.cipher.decrypt(this.values.get("dungeonMonsterLevel")));
      } catch (Exception e) {
      }

      return level;
   }

   /**
    * Any failure yields 0; resetOrdeal sets this to 10.
    */
   public int getOrdealCnt() {
      int cnt = 0;

      try {
         cnt = Integer.parseInt(this.cipher.decrypt(this.values.get("ordealCnt")));
      } catch (Exception e) {
      }

      return cnt;
   }

   /**
    * Same encode, update and cache pattern for the occupy count.
    */
   public void setOccupyCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set occupyCnt = '" + encVal + "'");
      this.values.put("occupyCnt", encVal);
   }

   /**
    * Maps level, type, time and finish to the four dungeonPlay columns and decodes the chosen one.
    * Any other key, or a decode failure, gives "0".
    */
   public String getDungeonPlayField(String key) {
      try {
         if (key.equals("level")) {
            return this.cipher.decrypt(this.values.get("dungeonPlayLevel"));
         }

         if (key.equals("type")) {
            return this.cipher.decrypt(this.values.get("dungeonPlayTimeType"));
         }

         if (key.equals("time")) {
            return this.cipher.decrypt(this.values.get("dungeonPlayTime"));
         }

         if (key.equals("finish")) {
            return this.cipher.decrypt(this.values.get("dungeonPlayFinish"));
         }
      } catch (Exception e) {
      }

      return "0";
   }

   /**
    * Defaults to round 1 rather than 0 when the value is missing or unreadable.
    */
   public int getOrdealRound() {
      int round = 1;

      try {
         round = Integer.parseInt(this.cipher.decrypt(this.values.get("ordealRound")));
      } catch (Exception e) {
      }

      return round;
   }

   /**
    * Works only when a server time is known; otherwise returns 0 and writes nothing. 'D' stores a
    * day-normalized server time as bossTime and clears bossRewardDate to an unencoded empty
    * string. 'O' stores the week-start date as yyyyMMdd text, the current server time as
    * occupyCntTime and a score of 0. Any other type returns 0 without writes.
    */
   public long resetRewardDate(char type) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long startTime = 0L;
      if (UiHelper.encryptedServerTime != null) {
         if (type == 'D') {
            startTime = UiHelper.normalizeTimestamp(UiHelper.getElapsedServerTime(), "yyyy-MM-dd");
            String encTime = this.cipher.encrypt(Long.toString(startTime));
            String sql = "update master set bossRewardDate = '' , bossTime = '" + encTime + "'";
            this.db.execute(sql);
            this.values.put("bossRewardDate", "");
            this.values.put("bossTime", encTime);
         } else if (type == 'O') {
            startTime = UiHelper.getElapsedServerTime();
            Calendar cal = UiHelper.getWeekStart(startTime);
            long resetTime = cal.getTimeInMillis();
            String weekStart = UiHelper.formatDate(resetTime, "yyyyMMdd");
            String encWeekStart = this.cipher.encrypt(weekStart);
            String encTime = this.cipher.encrypt(Long.toString(startTime));
            String encScore = this.cipher.encrypt("0");
            String sql = "update master set occupyRewardDate = '" + encWeekStart + "' , occupyCntTime = '" + encTime + "' , occupyScore = '" + encScore + "' ";
            this.db.execute(sql);
            this.values.put("occupyRewardDate", encWeekStart);
            this.values.put("occupyCntTime", encTime);
            this.values.put("occupyScore", encScore);
         }

         return startTime;
      } else {
         return 0L;
      }
   }

   /**
    * Updates both occupy fields in one statement so the time and count never diverge in the
    * database.
    */
   public void setOccupyCntAndTime(long value, int cnt) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(value));
      String encCnt = this.cipher.encrypt(Integer.toString(cnt));
      this.db.execute("update master set occupyCntTime = '" + encTime + "', occupyCnt ='" + encCnt + "' ");
      this.values.put("occupyCntTime", encTime);
      this.values.put("occupyCnt", encCnt);
   }

   /**
    * Any failure yields 0.
    */
   public int getEventItemCnt() {
      int cnt = 0;

      try {
         cnt = Integer.parseInt(this.cipher.decrypt(this.values.get("eventItemCnt")));
      } catch (Exception e) {
      }

      return cnt;
   }

   /**
    * Any failure yields 0.
    */
   public long getOrdealTime() {
      long t = 0L;

      try {
         t = Long.parseLong(this.cipher.decrypt(this.values.get("ordealTime")));
      } catch (Exception e) {
      }

      return t;
   }

   public void setBossRewardDate(String value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(value);
      this.db.execute("update master set bossRewardDate = '" + encVal + "'");
      this.values.put("bossRewardDate", encVal);
   }

   /**
    * Resets the occupy season to score 0, count 5 and time 0, the same values a new save starts
    * with.
    */
   public void resetOccupy() throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encZero = this.cipher.encrypt("0");
      String encFive = this.cipher.encrypt("5");
      this.db.execute("update master set occupyScore ='" + encZero + "', occupyCnt='" + encFive + "', occupyCntTime='" + encZero + "' ");
      this.values.put("occupyScore", encZero);
      this.values.put("occupyCntTime", encZero);
      this.values.put("occupyCnt", encFive);
   }

   /**
    * eventShopTime is stored as plain milliseconds, so it is parsed without decoding; failures
    * give 0.
    */
   public long getEventShopTime() {
      long t = 0L;

      try {
         t = Long.parseLong(this.values.get("eventShopTime"));
      } catch (Exception e) {
      }

      return t;
   }

   public DataNode getMiscTable() {
      return this.miscTable;
   }

   /**
    * Same encode, update and cache pattern for the boss round.
    */
   public void setBossRound(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set bossRound = '" + encVal + "'");
      this.values.put("bossRound", encVal);
   }

   /**
    * buyPackage's package21 branch reads this count, adds 200 and writes it back through here.
    */
   public void setOccupyPassCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set occupyPassCnt = '" + encVal + "'");
      this.values.put("occupyPassCnt", encVal);
   }

   /**
    * No default: a missing or unreadable value throws to the caller.
    */
   public int getExpeditionRound() throws BadPaddingException, IllegalBlockSizeException {
      return Integer.parseInt(this.cipher.decrypt(this.values.get("expeditionRound")));
   }

   public DataNode getQuestTable() {
      return this.questTable;
   }

   /**
    * Score is stored as a long.
    */
   public void setBossScore(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Long.toString(value));
      this.db.execute("update master set bossScore = '" + encVal + "'");
      this.values.put("bossScore", encVal);
   }

   /**
    * Stores a clear time for occupy level <level>. It updates the existing raid row, or inserts
    * one with lastClearLevel '100', the marker updateRaidClearTime later uses to find these rows.
    */
   public void saveRaidClearTime(int level, long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Long.toString(value));
      String id = CryptoHelper.getInstance().encrypt("occupy_" + level);
      StringBuffer sql = new StringBuffer();
      QueryResult hasRow = getInstance().queryHero("raid", "clearTime", "id='" + id + "'");
      if (hasRow.next()) {
         sql.append("update raid set clearTime ='");
         sql.append(encVal);
         sql.append("' where id='");
         sql.append(id);
         sql.append("';");
      } else {
         sql.append("insert into raid (id,clearTime,lastClearLevel) values(");
         sql.append("'");
         sql.append(id);
         sql.append("'");
         sql.append(",'");
         sql.append(encVal);
         sql.append("'");
         sql.append(",'100'");
         sql.append("); ");
      }

      this.db.execute(sql.toString());
   }

   public String getExpeditionType() throws BadPaddingException, IllegalBlockSizeException {
      return this.cipher.decrypt(this.values.get("expeditionType"));
   }

   /**
    * Occupy counts are floored at 0 and all other raid counts at 1. Example: a non-positive stored
    * count reads as 0 for occupy and as 1 for any other key.
    */
   public int getRaidCount(String key) {
      int count = this.prefs.getInt("raid_" + key);
      if (key.equals("occupy")) {
         if (count <= 0) {
            count = 0;
         }
      } else if (count <= 0) {
         count = 1;
      }

      return count;
   }

   /**
    * Starts a new boss period: time set to value, round 1, score 0, count 10, all in one update,
    * then the stored token is cleared.
    */
   public void resetBoss(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(value));
      String encRound = this.cipher.encrypt("1");
      String encScore = this.cipher.encrypt("0");
      String encCnt = this.cipher.encrypt("10");
      this.db
         .execute(
            "update master set bossTime = '"
               + encTime
               + "' , bossRound='"
               + encRound
               + "', bossScore ='"
               + encScore
               + "', bossCnt='"
               + encCnt
               + "' "
         );
      this.values.put("bossTime", encTime);
      this.values.put("bossRound", encRound);
      this.values.put("bossScore", encScore);
      this.values.put("bossCnt", encCnt);
      this.setToken("");
   }

   /**
    * Sets the clear time of every raid row whose lastClearLevel is '100', the rows
    * saveRaidClearTime inserts. Errors are printed, not thrown.
    */
   public void updateRaidClearTime(int value) {
      try {
         String encVal = this.cipher.encrypt(Integer.toString(value));
         StringBuffer sql = new StringBuffer();
         sql.append("update raid set clearTime ='").append(encVal).append("' where lastClearLevel='100';");
         this.db.execute(sql.toString());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Any failure gives the empty string.
    */
   public String getFirstDate() {
      String value = "";

      try {
         value = this.cipher.decrypt(this.values.get("firstDate"));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Draws from the item grade pools, not from heroes. rollChance(infiniteGradeRate / 10) picks
    * the 'M' pool (char code 77) on success and the 'N' pool (78) otherwise. Example: a rate of 30
    * passes 3.0 to rollChance.
    */
   public DataNode pickRandomHero(int step, float infiniteGradeRate) {
      int grade;
      if (UiHelper.rollChance(infiniteGradeRate / 10.0F)) {
         grade = 77;
      } else {
         grade = 78;
      }

      if (grade == 78) {
         return this.gradeNPool.get(MathUtil.random.nextInt(this.gradeNPool.size));
      } else if (grade == 77) {
         return this.gradeMPool.get(MathUtil.random.nextInt(this.gradeMPool.size));
      } else {
         return grade == 82
            ? this.gradeRPool.get(MathUtil.random.nextInt(this.gradeRPool.size))
            : this.gradeNPool.get(MathUtil.random.nextInt(this.gradeNPool.size));
      }
   }

   /**
    * Cache only. The value is the encoded buy date, which getShopPackage9 decodes.
    */
   public void setShopPackage9(String buyDate) {
      this.values.put("shop_package9", buyDate);
   }

   /**
    * Same encode, update and cache pattern; resetRewardDate also writes this column.
    */
   public void setOccupyRewardDate(String value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(value);
      this.db.execute("update master set occupyRewardDate = '" + encVal + "'");
      this.values.put("occupyRewardDate", encVal);
   }

   /**
    * Same decoding and grouping rules as getOccupyStoneText, applied to the gold balance.
    */
   public String getGoldText(boolean flag) {
      String text = "0";

      try {
         text = this.cipher.decrypt(this.values.get("gold"));
         if (flag) {
            text = String.format(Locale.KOREA, "%,d", Long.parseLong(text));
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * On first use it builds five pools from every shown hero whose heroType is not 'M'. Grade-A
    * heroes of type 'H' go to heroAPool, other grade-A heroes go to gradeAPool, both also go to
    * combinedAPool, grade-B heroes go to gradeBPool, and all of them go to allShowPool. The pair
    * then selects a pool: H/A, T/A, A/B or A/A, and any other pair draws from allShowPool.
    */
   public DataNode pickHeroByGrade(char sorting, char sortingOption) {
      if (this.heroAPool == null || this.gradeAPool == null) {
         this.combinedAPool = new ObjectList();
         this.heroAPool = new ObjectList();
         this.gradeAPool = new ObjectList();
         this.gradeBPool = new ObjectList();
         this.allShowPool = new ObjectList();
         DataNode.JsonIterator heroIterator = this.heroTable.iterator();

         while (heroIterator.hasNext()) {
            DataNode hero = heroIterator.next();
            if (hero.getBoolean("isShow") && hero.getChar("heroType") != 'M') {
               char gradeType = hero.getChar("gradeType");
               if (hero.getChar("heroType") == 'H' && gradeType == 'A') {
                  this.heroAPool.add(hero);
                  this.combinedAPool.add(hero);
               } else if (gradeType == 'A') {
                  this.gradeAPool.add(hero);
                  this.combinedAPool.add(hero);
               }

               if (gradeType == 'B') {
                  this.gradeBPool.add(hero);
               }

               this.allShowPool.add(hero);
            }
         }
      }

      if (sorting == 'H' && sortingOption == 'A') {
         return this.heroAPool.random();
      } else if (sorting == 'T' && sortingOption == 'A') {
         return this.gradeAPool.random();
      } else if (sorting == 'A' && sortingOption == 'B') {
         return this.gradeBPool.random();
      } else {
         return sorting == 'A' && sortingOption == 'A' ? this.combinedAPool.random() : this.allShowPool.random();
      }
   }

   /**
    * Writes an arbitrary preference key as an int and flushes at once.
    */
   public void setRawInt(String key, int value) {
      this.prefs.putInt(key, value);
      this.prefs.flush();
   }

   public void setOccupyScore(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set occupyScore = '" + encVal + "'");
      this.values.put("occupyScore", encVal);
   }

   /**
    * A missing or unreadable value reads as 50, the starting value for a new save.
    */
   public int getGrowWaveReward() {
      int value = 50;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("growWaveReward")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * For rate 'R' or 'X' with a table, it draws a grade letter as subProbs[index 0..99], so
    * subProbs needs at least 100 entries. Type 'I' builds item<letter>_<grade>; any other type
    * under 'R' builds itemA_<grade><R|A>. 'X' always builds a regular item key. Example: index 80
    * of rollItemGrade's 'R' table is 'R', and with letter D the key is itemD_R. Without a table,
    * 'R' draws straight from gradeRPool.
    */
   public DataNode pickItemFromTable(char[] subProbs, char type, char rate) {
      if (rate == 'R' && subProbs != null) {
         int randValue = MathUtil.randomInt(0, 99);
         char damage = subProbs[randValue];
         String key;
         if (type == 'I') {
            randValue = MathUtil.randomInt(0, this.itemLetters.length - 1);
            key = "item" + this.itemLetters[randValue] + "_" + damage;
         } else {
            randValue = MathUtil.randomInt(0, this.itemAGrades.length - 1);
            key = "itemA_" + damage + this.itemAGrades[randValue];
         }

         return this.itemTable.get(key);
      } else if (rate == 'X' && subProbs != null) {
         int randValue = MathUtil.randomInt(0, 99);
         char damage = subProbs[randValue];
         randValue = MathUtil.randomInt(0, this.itemLetters.length - 1);
         String keyx = "item" + this.itemLetters[randValue] + "_" + damage;
         return this.itemTable.get(keyx);
      } else if (rate == 'N') {
         // Plain grade letters draw from the matching pool; an unrecognised rate falls back to the
         // N pool.
         return this.gradeNPool.get(MathUtil.random.nextInt(this.gradeNPool.size));
      } else if (rate == 'M') {
         return this.gradeMPool.get(MathUtil.random.nextInt(this.gradeMPool.size));
      } else if (rate == 'R') {
         return this.gradeRPool.get(MathUtil.random.nextInt(this.gradeRPool.size));
      } else if (rate == 'U') {
         return this.gradeUPool.get(MathUtil.random.nextInt(this.gradeUPool.size));
      } else {
         return rate == 'L'
            ? this.gradeLPool.get(MathUtil.random.nextInt(this.gradeLPool.size))
            : this.gradeNPool.get(MathUtil.random.nextInt(this.gradeNPool.size));
      }
   }

   /**
    * The flag lives only in the cache; its lasting record is the shop row buyPackage inserts.
    */
   public void markPackage22Bought() {
      this.values.put("shop_package22", "Y");
   }

   /**
    * Same read, adjust, floor at zero, persist and cache sequence as addJewel, applied to occupy
    * stones.
    */
   public long addOccupyStone(boolean add, int amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long stone = Long.parseLong(this.cipher.decrypt(this.values.get("occupyStone")));
      if (add) {
         stone += amount;
      } else {
         stone -= amount;
      }

      if (stone < 0L) {
         stone = 0L;
      }

      String encVal = this.encodeValue(Long.toString(stone));
      this.db.execute("update master set occupyStone = '" + encVal + "'");
      this.values.put("occupyStone", encVal);
      return stone;
   }

   /**
    * Joins each hero (alias a) with its non-armory item (b, itemType not 'A') and its armory item
    * (c, itemType 'A'), renaming c's columns with a 2 suffix. Each attrs entry is appended as
    * "<key> <value>" after WHERE or AND, so the value carries the operator, for example "= 'x'".
    * HashMap order decides the condition order. whereStr is appended last, verbatim.
    */
   public QueryResult queryHeroWith(QueryResult cursor, HashMap<String, String> attrs, String whereStr) throws QueryException {
      if (this.sqlBuffer == null) {
         this.sqlBuffer = new StringBuffer();
      }

      int i = 0;
      this.sqlBuffer.setLength(0);
      this.sqlBuffer
         .append("SELECT ")
         .append(
            "a.id,a.name,a.level,a.isCall,a.position,a.position2,a.position3,a.isDungeon,a.grade,a.gradeExp,a.reinforce,a.skill1,a.skill2,a.skill3,a.skill4,a.skill5,a.wakeSkill,a.sortData,a.monsterKill,a.achievementReward,a.prestigeSkill1,a.prestigeSkill2,a.prestigeSkill3,a.prestigeSkill4,a.prestige,a.prestigePoint, b.itemId, b.level as itemLevel, b.powerGrade ,b.op1,b.op1Data,b.op2,b.op2Data,b.op3,b.op3Data,b.transcendencePower,b.tsOp1,b.tsOp2,b.tsOp3 "
         );
      this.sqlBuffer
         .append(
            ", c.itemId as itemId2, c.level as itemLevel2, c.powerGrade as powerGrade2,c.op1 as op12,c.op1Data as op1Data2,c.op2 as op22,c.op2Data as op2Data2,c.op3 as op32,c.op3Data as op3Data2,c.transcendencePower as transcendencePower2,c.tsOp1 as tsOp12,c.tsOp2 as tsOp22,c.tsOp3 as tsOp32  "
         );
      this.sqlBuffer.append(" from hero a left join item b on a.id = b.heroId and b.itemType != 'A' ");
      this.sqlBuffer.append(" left join item c on a.id = c.heroId and c.itemType = 'A' ");
      if (attrs != null) {
         for (String key : attrs.keySet()) {
            this.sqlBuffer.append(i == 0 ? " WHERE " : " AND ").append(key).append(" ").append(attrs.get(key));
            i++;
         }
      }

      if (whereStr != null) {
         this.sqlBuffer.append(whereStr);
      }

      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Written by setRealDungeonTimeNow.
    */
   public long getRealDungeonPlayTime() {
      return this.prefs.getLong("realDungeonPlayTime");
   }

   /**
    * buyShop is a plain-text running total of purchase prices. Example: 3300 plus 11000 gives
    * 14300. Any failure, including a missing entry, is ignored and leaves the total unchanged.
    */
   public void addBuyShop(int add) {
      try {
         String cnt = values.get("buyShop");
         int curCnt = Integer.parseInt(cnt);
         curCnt += add;
         cnt = Integer.toString(curCnt);
         db.execute("update master set buyShop = '" + cnt + "'");
         values.put("buyShop", cnt);
      } catch (Exception e) {
      }
   }

   public void setOption(String key, boolean boolValue) {
      this.prefs.putBoolean("option_" + key, boolValue);
      this.prefs.flush();
   }

   /**
    * Same joined column set as queryHeroWith, limited to one hero by its stored id.
    */
   public QueryResult queryHeroDetail(String userId) throws QueryException {
      this.sqlBuffer.setLength(0);
      this.sqlBuffer
         .append("SELECT ")
         .append("a.id,a.name,a.level,a.isCall,a.position,a.position2,a.position3,a.isDungeon,a.grade,a.gradeExp,a.reinforce,a.skill1,a.skill2,a.skill3,a.skill4,a.skill5,a.wakeSkill,a.sortData,a.monsterKill,a.achievementReward,a.prestigeSkill1,a.prestigeSkill2,a.prestigeSkill3,a.prestigeSkill4,a.prestige,a.prestigePoint")
         .append(
            ", b.itemId, b.level as itemLevel, b.powerGrade ,b.op1,b.op1Data,b.op2,b.op2Data,b.op3,b.op3Data,b.transcendencePower,b.tsOp1,b.tsOp2,b.tsOp3 "
         )
         .append(
            ", c.itemId as itemId2, c.level as itemLevel2, c.powerGrade as powerGrade2,c.op1 as op12,c.op1Data as op1Data2,c.op2 as op22,c.op2Data as op2Data2,c.op3 as op32,c.op3Data as op3Data2,c.transcendencePower as transcendencePower2,c.tsOp1 as tsOp12,c.tsOp2 as tsOp22,c.tsOp3 as tsOp32 "
         )
         .append(" from hero a left join item b on a.id = b.heroId and b.itemType != 'A' ")
         .append(" left join item c on a.id = c.heroId and c.itemType = 'A' ")
         .append("  where a.id = '")
         .append(userId)
         .append("'");
      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Any failure yields 0.
    */
   public long getRelicTime() {
      long result = 0L;

      try {
         result = Long.parseLong(this.cipher.decrypt(this.values.get("relicTime")));
      } catch (Exception e) {
      }

      return result;
   }

   public void setChatCnt(int cnt) {
      this.prefs.putInt("chatCnt", cnt);
      this.prefs.flush();
   }

   /**
    * Same encode, update and cache pattern as the other ordeal setters.
    */
   public void setOrdealCnt(int cnt) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encCnt = this.cipher.encrypt(Integer.toString(cnt));
      this.db.execute("update master set ordealCnt = '" + encCnt + "'");
      this.values.put("ordealCnt", encCnt);
   }

   /**
    * Delegates with no cursor, so the result depends only on attrs and whereStr.
    */
   public QueryResult queryHeroFiltered(HashMap<String, String> attrs, String whereStr) throws QueryException {
      return this.queryHeroWith(null, attrs, whereStr);
   }

   /**
    * Returns "N" on the first call and records "Y", then returns "Y" on every later call.
    */
   public String checkReview() {
      String isReview = this.prefs.getString("review");
      if (!"Y".equals(isReview)) {
         this.prefs.putString("review", "Y");
         this.prefs.flush();
         isReview = "N";
      }

      return isReview;
   }

   public void setChatTime(long time) {
      this.prefs.putLong("chatTime", time);
      this.prefs.flush();
   }

   /**
    * Starts a new ordeal period: time set to value, round 1, count 10, and deletes every raid row
    * with lastClearLevel '99', the markers markOrdealRound inserts. It runs as one batch split on
    * ';' and updates the cache only after the batch succeeds.
    */
   public void resetOrdeal(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(value));
      String encRound = this.cipher.encrypt("1");
      String encCnt = this.cipher.encrypt("10");
      StringBuffer sql = new StringBuffer();
      sql.append("update master set ordealTime = '").append(encTime).append("'");
      sql.append(", ordealRound = '").append(encRound).append("'");
      sql.append(", ordealCnt = '").append(encCnt).append("';");
      sql.append("delete from raid where lastClearLevel='99';");
      this.db.executeBatch(sql.toString(), ";");
      this.values.put("ordealTime", encTime);
      this.values.put("ordealRound", encRound);
      this.values.put("ordealCnt", encCnt);
   }

   /**
    * Copies base combat values from the hero row, then adds level power from the heroLevelTable
    * row for heroLevel. Types T, P and B use totPower2, type M uses totPower3, and all others use
    * totPower. Example: power 100 and totPower 40 at that level give 140. basePower keeps that
    * sum.
    */
   public SkillActorState buildCombatStats(String heroId, int heroLevel) {
      DataNode heroNode = this.heroTable.get(heroId);
      SkillActorState stats = new SkillActorState();
      stats.power = heroNode.getInt("power");
      stats.speed = heroNode.getFloat("speed");
      stats.critical = heroNode.getFloat("critical");
      stats.criticalPower = heroNode.getInt("criticalPower");
      stats.bonusPower = 0;
      stats.duration = heroNode.getFloat("duration");
      stats.moveDuration = heroNode.getFloat("moveDuration");
      stats.attackDuration = heroNode.getFloat("attackDuration");
      stats.attackCooldownTime = heroNode.getFloat("attackCooldownTime");
      stats.attackAutoCooldownTime = heroNode.getFloat("attackAutoCooldownTime");
      stats.attackType = heroNode.getChar("attackType");
      stats.heroType = heroNode.getChar("heroType");
      stats.itemType = heroNode.getString("itemType");
      stats.masterSkillTime = 0;
      stats.masterSkillCooldownTime = heroNode.getFloat("masterSkillCooldownTime");
      stats.attackRange = heroNode.getInt("attackRange");
      if (stats.heroType == 'T'
         || stats.heroType == 'P'
         || stats.heroType == 'B') {
         stats.power += (long)this.heroLevelTable.get(Integer.toString(heroLevel)).getInt("totPower2");
      } else if (stats.heroType == 'M') {
         stats.power += (long)this.heroLevelTable.get(Integer.toString(heroLevel)).getInt("totPower3");
      } else {
         stats.power += (long)this.heroLevelTable.get(Integer.toString(heroLevel)).getInt("totPower");
      }

      stats.basePower = stats.power;
      return stats;
   }

   /**
    * Read from preferences; written by setSaveDataTime.
    */
   public Long getSaveDataTime() {
      return this.prefs.getLong("saveDataTime");
   }

   /**
    * Cache only. buyPackage's package23 branch reads it and then clears it to "".
    */
   public void setChoiceHero(String choiceHero) {
      this.values.put("choiceHero", choiceHero);
   }

   /**
    * data is written as given, not encoded here; failures are ignored.
    */
   public void updateQuestData(String questType, String data) {
      String sql = "update quest set data = '" + data + "' where questType ='" + questType + "' ";

      try {
         this.db.execute(sql);
      } catch (Exception e) {
      }
   }

   public DataNode getHeroTable() {
      return this.heroTable;
   }

   /**
    * For grade 'R' with type 'A' or 'I' it builds a 100-slot table with 70 M, 25 R, 4 U and 1 L,
    * giving 70/25/4/1 percent odds when a slot is drawn uniformly. 'X' uses 95 M and 5 R. Any
    * other grade passes no table, so pickItemFromTable draws from the pool named by the grade.
    */
   public DataNode rollItemGrade(char type, char grade) {
      if (grade == 'R') {
         char[] probs = new char[100];
         int i;
         if (type == 'A') {
            for (i = 0; i < 100; i++) {
               if (i < 70) {
                  probs[i] = 'M';
               } else if (i < 95) {
                  probs[i] = 'R';
               } else if (i < 99) {
                  probs[i] = 'U';
               } else {
                  probs[i] = 'L';
               }
            }
         } else if (type == 'I') {
            for (i = 0; i < 100; i++) {
               if (i < 70) {
                  probs[i] = 'M';
               } else if (i < 95) {
                  probs[i] = 'R';
               } else if (i < 99) {
                  probs[i] = 'U';
               } else {
                  probs[i] = 'L';
               }
            }
         }

         return this.pickItemFromTable(probs, type, grade);
      } else if (grade == 'X') {
         char[] probs = new char[100];

         for (int i = 0; i < 100; i++) {
            if (i < 95) {
               probs[i] = 'M';
            } else {
               probs[i] = 'R';
            }
         }

         return this.pickItemFromTable(probs, type, grade);
      } else {
         return this.pickItemFromTable(null, type, grade);
      }
   }

   /**
    * Decodes currentStone, applies the change and clamps the result to 0..maxVal. Example: 95 plus
    * 10 with maxVal 100 stores 100. extraSql is appended after the update and the whole text is
    * run as a batch split on ';', so extraSql must begin with a ';'. The stone add time is then
    * set to now.
    */
   public void changeStone(boolean isPlus, int amount, int maxVal, String extraSql) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long cur = Long.parseLong(this.cipher.decrypt(this.values.get("currentStone")));
      if (isPlus) {
         cur += amount;
      } else {
         cur -= amount;
      }

      if (cur < 0L) {
         cur = 0L;
      }

      if (cur > maxVal) {
         cur = maxVal;
      }

      String encVal = this.encodeValue(Long.toString(cur));
      String sql = "update master set currentStone = '" + encVal + "' ";
      if (extraSql != null) {
         sql = sql + extraSql;
         this.db.executeBatch(sql, ";");
      } else {
         this.db.execute(sql);
      }

      this.values.put("currentStone", encVal);
      this.setStoneAddTimeNow();
   }

   /**
    * Keys are prefixed with raid_, matching getRaidCount.
    */
   public void setRaidCount(String key, int count) {
      this.prefs.putInt("raid_" + key, count);
      this.prefs.flush();
   }

   public DataNode getHeroById(String heroId) {
      return this.heroTable.get(heroId);
   }

   /**
    * Errors from preferences give the empty string.
    */
   public String getBuySku() {
      String result = "";

      try {
         result = this.prefs.getString("buySku");
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Same encode, update and cache pattern for the daily reward date.
    */
   public void setDailyRewardDate(String date) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(date);
      this.db.execute("update master set dailyRewardDate = '" + encVal + "'");
      this.values.put("dailyRewardDate", encVal);
   }

   /**
    * Stores the local clock, read back by getRealDungeonPlayTime.
    */
   public void setRealDungeonTimeNow() {
      this.prefs.putLong("realDungeonPlayTime", Clock.nowMillis());
      this.prefs.flush();
   }

   public DataNode getHeroLevelTable() {
      return this.heroLevelTable;
   }

   /**
    * Same decoding and grouping rules as getGoldText, applied to the stone balance.
    */
   public String getStoneText(boolean flag) {
      String text = "0";

      try {
         text = this.cipher.decrypt(this.values.get("stone"));
         if (flag) {
            text = String.format(Locale.KOREA, "%,d", Long.parseLong(text));
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * Stored unencoded, matching getDailyRewardPlayTime's plain parse. Failures are printed and
    * leave the cache unchanged.
    */
   public void setDailyRewardPlayTime(int playTime) {
      String encVal = Integer.toString(playTime);

      try {
         this.db.execute("update master set dailyRewardPlayTime = '" + encVal + "'");
         this.values.put("dailyRewardPlayTime", encVal);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same encode, update and cache pattern for the relic timer.
    */
   public void setRelicTime(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(value));
      StringBuffer sql = new StringBuffer();
      sql.append("update master set relicTime = '").append(encTime).append("' ;");
      this.db.execute(sql.toString());
      this.values.put("relicTime", encTime);
   }

   /**
    * Decodes the cached shop_<key> entry. A missing entry or decode failure gives "".
    */
   public String getShopValue(String key) {
      if (this.values.get("shop_" + key) != null) {
         try {
            return this.cipher.decrypt(this.values.get("shop_" + key));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return "";
   }

   /**
    * Set by setStoneAddTimeNow, which changeStone calls after each change.
    */
   public long getStoneAddTime() {
      return this.prefs.getLong("stoneAddTime");
   }

   /**
    * Same encode, update and cache pattern for the daily reward type.
    */
   public void setDailyRewardType(String value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(value);
      this.db.execute("update master set dailyRewardType = '" + encVal + "'");
      this.values.put("dailyRewardType", encVal);
   }

   public void setSaveDataTime(long time) {
      this.prefs.putLong("saveDataTime", time);
      this.prefs.flush();
   }

   /**
    * No default: a missing or unreadable value throws.
    */
   public long getIdleTime() throws BadPaddingException, IllegalBlockSizeException {
      return Long.parseLong(this.cipher.decrypt(this.values.get("idleTime")));
   }

   /**
    * Keys are prefixed with target_; a missing value reads as "".
    */
   public String getTargetValue(String key) {
      String value = this.prefs.getString("target_" + key);
      return value == null ? "" : value;
   }

   /**
    * Decodes the wave, adds one and stores it, for example 7 becomes 8. Any failure leaves the
    * wave unchanged without notice.
    */
   public void incrementDefenceWave() {
      try {
         String encVal = this.encodeValue(Integer.toString(Integer.parseInt(this.cipher.decrypt(this.values.get("defenceLastClearWave"))) + 1));
         this.db.execute("update master set defenceLastClearWave = '" + encVal + "'");
         this.values.put("defenceLastClearWave", encVal);
      } catch (Exception e) {
      }
   }

   /**
    * Cache flag only; isPackage5NotBought reads it.
    */
   public void markPackage5Bought() {
      this.values.put("shop_package5", "Y");
   }

   /**
    * Seeds a new save or upgrades an existing one, then loads the caches. It needs the tables and
    * the open database from init. Without a master row, one batch inserts the master row and the
    * initial rows of every other table. With one, it decodes dbVersion and upgrades when that is
    * below the current version. Both paths then fill the values cache, the shop flags, the hero id
    * maps and the item grade pools.
    */
   public void loadDatabase() throws QueryException, BadPaddingException, IllegalBlockSizeException {
      QueryResult rs = this.db.query("SELECT dbVersion FROM master");
      boolean hasMaster = rs.next();
      // Current schema version, written into new saves and stored after an upgrade.
      Integer ver = 71;
      Integer zero = 0;
      if (!hasMaster) {
         StringBuilder builder = new StringBuilder();
         // The insert has no column list, so each value lands by position in createSchema's master
         // column order. A new save therefore starts with, for example, currentStone 3, itemMaxCnt
         // 20, infiniteCnt 8, bossCnt 10, occupyCnt 5 and growWaveReward 50. Adding a column means
         // adding a value at the same position.
         builder.append("insert into master values ( ");
         builder.append("'");
         builder.append(this.encodeValue("master"));
         builder.append("'");
         builder.append(",''");
         builder.append(",''");
         builder.append(",'");
         builder.append(this.encodeValue(ver));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue(Long.valueOf(Clock.nowMillis())));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("8"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("2"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0:0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("3"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("20"));
         builder.append("'");
         builder.append(",'");
         // tutorial is the one column here written as a plain 0 rather than encoded.
         builder.append("0");
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("10"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue(""));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue(""));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("N"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue(""));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("10"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue(""));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("5"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("10"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(0);
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(Clock.nowMillis());
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("50"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("N"));
         builder.append("'");
         builder.append(",'");
         builder.append(0);
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0:0"));
         builder.append("'");
         builder.append("); ");
         // Only heroes flagged isShow get a hero row in a new save.
         DataNode.JsonIterator heroIterator = this.heroTable.iterator();

         while (heroIterator.hasNext()) {
            DataNode hero = heroIterator.next();
            if (!hero.getBoolean("isShow")) {
               continue;
            }

            this.appendHeroInsert(hero, builder);
         }

         builder.append("insert into dwarf (id,lastTime) values(");
         builder.append("'");
         builder.append(this.encodeValue("dwarf1"));
         builder.append("'");
         builder.append(",'");
         builder.append(0);
         builder.append("'");
         builder.append("); ");
         // One quest row per quest type, each with data and finishData encoded "0".
         String[] questTypes = new String[]{"Q", "M", "D", "R", "E", "J", "I", "T", "G", "A"};

         for (int i = 0; i < 10; i++) {
            builder.append("insert into quest (questType, data, finishData) values(");
            builder.append("'");
            builder.append(questTypes[i]);
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue("0"));
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue("0"));
            builder.append("'");
            builder.append("); ");
         }

         DataNode.JsonIterator treasureIterator = this.questTable.get("treasureItem").iterator();

         while (treasureIterator.hasNext()) {
            DataNode treasure = treasureIterator.next();
            builder.append("insert into treasureItem (id,cnt) values(");
            builder.append("'");
            builder.append(this.encodeValue(treasure.id));
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue(zero));
            builder.append("'");
            builder.append("); ");
         }

         // The four bar slots take their heroes from UiHelper's default list, which must hold at
         // least four ids.
         String[] slotHeroes = UiHelper.getDefaultSlotHeroes();
         String[] slotIds = new String[]{"slot1", "slot2", "slot3", "slot4"};

         for (int i = 0; i < 4; i++) {
            builder.append("insert into barSlot (id,heroId,buyCnt) values(");
            builder.append("'");
            builder.append(this.encodeValue(slotIds[i]));
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue(slotHeroes[i]));
            builder.append("'");
            builder.append(",'");
            builder.append(0);
            builder.append("'");
            builder.append("); ");
         }

         // Two item slots start with no hero.
         String[] itemSlotIds = new String[]{"itemSlot1", "itemSlot2"};

         for (int i = 0; i < 2; i++) {
            builder.append("insert into barSlot (id,heroId,buyCnt) values(");
            builder.append("'");
            builder.append(this.encodeValue(itemSlotIds[i]));
            builder.append("'");
            builder.append(",''");
            builder.append(",'");
            builder.append(0);
            builder.append("'");
            builder.append("); ");
         }

         // Every raid entry in the stage table gets a row with clear time 0 and lastClearLevel 0.
         DataNode.JsonIterator raidIterator = this.stageTable.get("raidTbl").iterator();

         while (raidIterator.hasNext()) {
            DataNode raid = raidIterator.next();
            builder.append("insert into raid (id,clearTime,lastClearLevel) values(");
            builder.append("'");
            builder.append(this.encodeValue(raid.id));
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue(zero));
            builder.append("'");
            builder.append(",'");
            builder.append(0);
            builder.append("'");
            builder.append("); ");
         }

         // Every infinite round starts with an encoded score of 0.
         DataNode.JsonIterator roundIterator = this.stageTable.get("infinite").iterator();

         while (roundIterator.hasNext()) {
            DataNode round = roundIterator.next();
            builder.append("insert into round (id,score) values(");
            builder.append("'");
            builder.append(this.encodeValue(round.id));
            builder.append("'");
            builder.append(",'");
            builder.append(this.encodeValue(zero));
            builder.append("');");
         }

         // All seed statements run as one batch split on ';'.
         this.db.executeBatch(builder.toString(), ";");
      } else {
         // The stored version is decoded; upgrade work happens only when it is below ver.
         this.dbVersion = Integer.parseInt(this.cipher.decrypt(rs.getString("dbVersion")));
         if (ver > this.dbVersion) {
            StringBuilder upgradeSql = new StringBuilder();
            // upgradeSchema appends the steps for versions up to 31; later version steps are
            // appended below into the same buffer.
            this.upgradeSchema(upgradeSql);
            if (dbVersion <= 42) {
               upgradeSql.append("update master set lastOrdealRound='");
               upgradeSql.append(this.encodeValue("0"));
               upgradeSql.append("'; ");
            }

            if (dbVersion <= 44) {
               // Each column step first checks the table's stored CREATE text in sqlite_master, so
               // the column is added only if it is not already there.
               String sql = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%weekReward%'; ";
               if (!this.db.query(sql).next()) {
                  upgradeSql.append("alter table master add weekReward text;");
                  upgradeSql.append("update master set weekReward='");
                  upgradeSql.append(this.encodeValue("0:0"));
                  upgradeSql.append("';");
               }
            }

            if (dbVersion <= 48) {
               String heroId = encodeValue("axeKnight");
               // Adds the axeKnight hero only if its encoded id has no row.
               if (!this.db.query("SELECT id FROM hero where id ='" + heroId + "';").next()) {
                  getInstance().appendHeroInsert(this.heroTable.get("axeKnight"), upgradeSql);
               }
            }

            if (dbVersion <= 53) {
               String sqlx = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyInitCnt%'; ";
               if (!this.db.query(sqlx).next()) {
                  upgradeSql.append("alter table master add luckyInitCnt text;");
                  upgradeSql.append("update master set luckyInitCnt='");
                  upgradeSql.append(this.encodeValue("0"));
                  upgradeSql.append("';");
               }
            }

            if (dbVersion <= 67) {
               // Adds any infinite round from the stage table that has no row yet, with score 0.
               DataNode.JsonIterator roundIterator = this.stageTable.get("infinite").iterator();

               while (roundIterator.hasNext()) {
                  DataNode round = roundIterator.next();
                  String roundId = round.id;
                  if (!this.db.query("SELECT id FROM round where id ='" + this.encodeValue(roundId) + "';").next()) {
                     upgradeSql.append("insert into round (id,score) values(");
                     upgradeSql.append("'");
                     upgradeSql.append(this.encodeValue(round.id));
                     upgradeSql.append("'");
                     upgradeSql.append(",'");
                     upgradeSql.append(this.encodeValue(zero));
                     upgradeSql.append("');");
                  }
               }
            }

            // Resets the event item count and event shop time and removes one stored shop id.
            if (dbVersion <= 69) {
               upgradeSql.append("update master set eventItemCnt='");
               upgradeSql.append(this.encodeValue("0"));
               upgradeSql.append("'; ");
               upgradeSql.append("delete from shop where id in('WeQ84+el8SeJMgZUGCmjNQ==');");
               upgradeSql.append("update master set eventShopTime='");
               upgradeSql.append(Clock.nowMillis());
               upgradeSql.append("';");
            }

            if (dbVersion <= 70) {
               // Deletes shop rows with these exact stored ids.
               upgradeSql.append("delete from shop where id in('Ox110DdYRQFnvd4VaRTiig==','QncXXRnBQvzTAo1Nh/NIbA==');");
               upgradeSql.append("delete from shop where id in('GDy58QrEJrJ1aEJ4O1MQJg==','MakPKyjsK89Xbcd3Mm0VpQ==','mVDGwKwMx/mUAYoVgG/rXA==');");
            }

            // The version is updated in the same batch as the steps before it. A batch failure is
            // printed, not thrown, and loading continues with the caches.
            upgradeSql.append("update master set dbVersion='");
            upgradeSql.append(this.encodeValue(ver));
            upgradeSql.append("'; ");
            if (upgradeSql.length() > 0) {
               UiHelper.log("upgrade Sql=>" + upgradeSql.toString());

               try {
                  this.db.executeBatch(upgradeSql.toString(), ";");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      // Every master column is cached under its own name in stored form; decoding happens in the
      // getters.
      QueryResult rsx = this.db.query("SELECT * FROM master ");
      if (rsx.next()) {
         String[] cols = rsx.getColumnNames();

         for (int i = 0; i < cols.length; i++) {
            this.values.put(cols[i], rsx.getValue(i));
         }
      }

      // Shop ids are decoded. Flag-only packages cache shop_<id> = "Y". Packages 9, 17 and 23
      // cache their stored buy date under shop_<id>. Ids starting with begin or grow are cached
      // under the id itself as "Y", which is the key isBegin and isBegin2 look up. All other ids
      // are not cached.
      rsx = this.db.query("SELECT id,buyDate FROM shop ");

      while (rsx.next()) {
         String shopId = CryptoHelper.getInstance().decrypt(rsx.getString("id"));
         if (!shopId.equals("package4")
            && !shopId.equals("package5")
            && !shopId.equals("package15")
            && !shopId.equals("package22")
            && !shopId.equals("package26")
            && !shopId.equals("package27")
            && !shopId.equals("package29")
            && !shopId.equals("package30")
            && !shopId.equals("package31")
            && !shopId.equals("package32")
            && !shopId.equals("package33")) {
            if (!shopId.equals("package9") && !shopId.equals("package17") && !shopId.equals("package23")) {
               if (shopId.startsWith("begin")) {
                  this.values.put(shopId, "Y");
               } else if (shopId.startsWith("grow")) {
                  this.values.put(shopId, "Y");
               }
            } else {
               String buyDate = rsx.getString("buyDate");
               this.values.put("shop_" + shopId, buyDate);
            }
         } else {
            this.values.put("shop_" + shopId, "Y");
         }
      }

      // Every hero in the table, shown or not, gets both directions of the plain-to-encoded id
      // mapping that buyPackage uses to address hero rows.
      DataNode.JsonIterator heroIterator = this.heroTable.iterator();

      while (heroIterator.hasNext()) {
         DataNode hero = heroIterator.next();
         String encHeroId = this.encodeValue(hero.id);
         UiHelper.encryptedHeroIds.put(hero.id, encHeroId);
         UiHelper.heroIdsByEncrypted.put(encHeroId, hero.id);
      }

      // Pools are appended to, not cleared, so each call of loadDatabase adds the items again.
      DataNode.JsonIterator itemIterator = this.itemTable.iterator();

      while (itemIterator.hasNext()) {
         DataNode item = itemIterator.next();
         if (item.getChar("itemType") == 'A') {
            continue;
         }

         if (item.getChar("itemGrade") == 'N') {
            this.gradeNPool.add(item);
         } else if (item.getChar("itemGrade") == 'M') {
            this.gradeMPool.add(item);
         } else if (item.getChar("itemGrade") == 'R') {
            this.gradeRPool.add(item);
         } else if (item.getChar("itemGrade") == 'U') {
            this.gradeUPool.add(item);
         } else if (item.getChar("itemGrade") == 'L') {
            this.gradeLPool.add(item);
         }
      }
   }

   /**
    * Failures print a trace and give 0.
    */
   public int getInfiniteCnt() {
      try {
         int cnt = Integer.parseInt(cipher.decrypt(values.get("infiniteCnt")));
         return cnt;
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * A missing token reads as "".
    */
   public String getToken() {
      return this.prefs.getString("token") == null ? "" : this.prefs.getString("token");
   }

   /**
    * Sets the last cleared wave back to 1; failures are ignored.
    */
   public void resetDefenceWave() {
      try {
         String encVal = this.encodeValue("1");
         this.db.execute("update master set defenceLastClearWave = '" + encVal + "'");
         this.values.put("defenceLastClearWave", encVal);
      } catch (Exception e) {
      }
   }

   /**
    * Errors from preferences are ignored; clearBuySku removes the same key.
    */
   public void setBuySku(String value) {
      try {
         this.prefs.putString("buySku", value);
         this.prefs.flush();
      } catch (Exception e) {
      }
   }

   /**
    * Failures print a trace and give 0.
    */
   public int getInfiniteInitCnt() {
      try {
         int cnt = Integer.parseInt(cipher.decrypt(values.get("infiniteInitCnt")));
         return cnt;
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * Reads any cached master column as an encoded int; failures give 0.
    */
   public int getIntValue(String key) {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get(key)));
      } catch (Exception e) {
      }

      return value;
   }

   public void markPackage4Bought() {
      this.values.put("shop_package4", "Y");
   }

   /**
    * Same read, adjust, floor at zero, persist and cache sequence as addJewel, for the stone
    * balance.
    */
   public long addStone(boolean add, int amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long stone = Long.parseLong(this.cipher.decrypt(this.values.get("stone")));
      if (add) {
         stone += amount;
      } else {
         stone -= amount;
      }

      if (stone < 0L) {
         stone = 0L;
      }

      String encVal = this.encodeValue(Long.toString(stone));
      this.db.execute("update master set stone = '" + encVal + "'");
      this.values.put("stone", encVal);
      return stone;
   }

   /**
    * Drops the reference even if close throws, so later database calls find db null.
    */
   public void close() {
      if (this.db != null) {
         try {
            this.db.close();
         } catch (QueryException e) {
         }

         this.db = null;
      }
   }

   public DataNode getInfiniteTable() {
      return this.miscTable.get("infinite");
   }

   /**
    * tutorial is stored unencoded, so it is parsed directly; a missing value throws.
    */
   public int getTutorial() {
      return Integer.parseInt(this.values.get("tutorial"));
   }

   /**
    * Joins the heroes' string forms with commas, for example "a,b,c", into the dungeonHero
    * preference. isDungeonHero searches that text for a hero id.
    */
   public void saveDungeonHeroes(Hero[] heros) {
      String heroVal = "";

      for (int i = 0; i < heros.length; i++) {
         if (i == 0) {
            heroVal = heroVal + heros[i];
         } else {
            heroVal = heroVal + "," + heros[i];
         }
      }

      this.prefs.putString("dungeonHero", heroVal);
      this.prefs.flush();
   }

   /**
    * Stores the local clock; changeStone calls this after every stone change.
    */
   public void setStoneAddTimeNow() {
      this.prefs.putLong("stoneAddTime", Clock.nowMillis());
      this.prefs.flush();
   }

   /**
    * Builds the CREATE TABLE IF NOT EXISTS text for every table and opens the database file db.db3
    * through DatabaseOpener with it. The upgrade text passed is empty. create and load are then
    * called on the result. The master column order here is the order loadDatabase's positional
    * insert must follow.
    */
   public void createSchema(AppContext appContext, String version) throws QueryException {
      StringBuilder sqlBuffer = new StringBuilder();
      sqlBuffer
         .append(
            "create table if not exists master (id text PRIMARY KEY, userId text,userNm text, dbVersion text , firstDate text, gold text, jewel text, stone text, infiniteStone text, infiniteScore text, infiniteTime text, infiniteCnt text, infiniteInitCnt text"
         )
         .append(
            ", defenceLastClearWave text, attendance text, mainQuestGroup text, mainQuest text, currentStone text, barTime text,itemMaxCnt text, tutorial integer"
         )
         .append(", bossTime text, bossRound text, bossScore text, bossCnt text, bossRewardDate text ")
         .append(", touchBoxA text, touchBoxB text, touchBoxC text, touchBoxD text, touchBoxE text")
         .append(", dungeonMonsterLevel text, dungeonPlayLevel text, dungeonPlayTimeType text, dungeonPlayTime text, dungeonPlayFinish text, couponUserId text ")
         .append(", ordealTime text, ordealCnt text, ordealRound text, lastOrdealRound text ")
         .append(
            ", occupyStone text, occupyRewardDate text, occupyScore text,occupyCntTime text, occupyCnt text, occupyPassCnt text, occupyClearLevel text "
         )
         .append(", dailyRewardDate text, dailyRewardType text, dailyRewardPlayTime integer  ")
         .append(", itemTime text, eventShopTime integer, eventItemCnt text, idleTime text , growWaveReward text ")
         .append(", luckyTime text, luckyCnt text, luckyInitCnt text, relicTime text, expeditionRound text, expeditionType text, buyShop integer")
         .append(", weekReward text")
         .append(" ); ");
      sqlBuffer
         .append(
            "create table if not exists hero (id text PRIMARY KEY, name text, level text, position text,position2 text,position3 text,isDungeon text,sortData integer, isCall text, grade text, gradeExp text,reinforce text, skill1 text, skill2 text, skill3 text, skill4 text, skill5 text, wakeSkill text, monsterKill text,achievementReward text,prestigeSkill1 text,prestigeSkill2 text,prestigeSkill3 text,prestigeSkill4 text,prestige text,prestigePoint text); "
         );
      sqlBuffer.append("create table if not exists dwarf (id text PRIMARY KEY, lastTime integer ); ");
      sqlBuffer.append("create table if not exists castle (id text PRIMARY KEY, level text ); ");
      sqlBuffer.append("create table if not exists barSlot (id text PRIMARY KEY, heroId text, buyCnt integer); ");
      sqlBuffer.append("create table if not exists quest ( questType text PRIMARY KEY, data text ,finishData text ); ");
      sqlBuffer.append("create table if not exists questGrow ( id text PRIMARY KEY, isReward text ); ");
      sqlBuffer.append("create table if not exists coupon ( rewardCode text PRIMARY KEY ); ");
      sqlBuffer.append("create table if not exists raid ( id text PRIMARY KEY, clearTime text, lastClearLevel integer ); ");
      sqlBuffer.append("create table if not exists raidExp ( id text PRIMARY KEY, exp text); ");
      sqlBuffer
         .append(
            "create table if not exists item ( id integer PRIMARY KEY AUTOINCREMENT, itemId text ,itemType text, level text, powerGrade text, powerTot integer, heroId text, op1 text, op1Data text, op2 text, op2Data text, op3 text, op3Data text, isLock text, isNew text, orderSeq integer, transcendencePower text , tsOp1 text, tsOp2 text, tsOp3 text ); "
         );
      sqlBuffer.append("create table if not exists treasureItem ( id text PRIMARY KEY, cnt text ); ");
      sqlBuffer.append("create table if not exists treasure ( id text PRIMARY KEY, level text ); ");
      sqlBuffer.append("create table if not exists round ( id text PRIMARY KEY, score text, clearTime integer ); ");
      sqlBuffer.append("create table if not exists shop ( id text PRIMARY KEY, buyDate text ); ");
      StringBuilder upgradeBuffer = new StringBuilder();
      this.db = DatabaseOpener.open(appContext, version, "db.db3", 1, sqlBuffer.toString(), upgradeBuffer.toString());
      this.db.create();
      this.db.load();
   }

   /**
    * Subtree of miscTable.
    */
   public DataNode getInfiniteRewardTable() {
      return this.miscTable.get("infiniteReward");
   }

   /**
    * Failures print a trace and give "".
    */
   public String getUserId() {
      try {
         return this.cipher.decrypt(this.values.get("userId"));
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * The level is passed as text and encoded as given.
    */
   public void setDungeonMonsterLevel(String level) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(level);
      this.db.execute("update master set dungeonMonsterLevel = '" + encVal + "'");
      this.values.put("dungeonMonsterLevel", encVal);
   }

   /**
    * Stored under target_<key>, read by getTargetValue.
    */
   public void setTargetValue(String key, String value) {
      this.prefs.putString("target_" + key, value);
      this.prefs.flush();
   }

   /**
    * Removes the package9 purchase from the cache and deletes its shop row by encoded id; errors
    * are printed.
    */
   public void removePackage9() {
      try {
         this.removeValue("shop_package9");
         StringBuffer sql = new StringBuffer();
         sql.append("delete from shop where id ='");
         sql.append(CryptoHelper.getInstance().encrypt("package9"));
         sql.append("'");
         getInstance().execSql(sql.toString());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Failures give 0 without a trace.
    */
   public long getInfiniteScore() {
      try {
         long score = Long.parseLong(cipher.decrypt(values.get("infiniteScore")));
         return score;
      } catch (Exception e) {
         return 0L;
      }
   }

   /**
    * Failures print a trace and give "".
    */
   public String getUserNm() {
      try {
         return this.cipher.decrypt(this.values.get("userNm"));
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Level and type are encoded and the finish flag is set to encoded "N". time is written to the
    * database and the cache as given, without encoding.
    */
   public void setDungeonPlay(String level, String type, String time) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encType = this.cipher.encrypt(level);
      String encValue2 = this.cipher.encrypt(type);
      String encValue3 = this.cipher.encrypt("N");
      this.db
         .execute(
            "update master set dungeonPlayLevel = '"
               + encType
               + "' ,dungeonPlayTimeType = '"
               + encValue2
               + "', dungeonPlayTime = '"
               + time
               + "', dungeonPlayFinish = '"
               + encValue3
               + "' "
         );
      this.values.put("dungeonPlayLevel", encType);
      this.values.put("dungeonPlayTimeType", encValue2);
      this.values.put("dungeonPlayTime", time);
      this.values.put("dungeonPlayFinish", encValue3);
   }

   /**
    * An empty value is what resetBoss writes to clear the token.
    */
   public void setToken(String value) {
      this.prefs.putString("token", value);
      this.prefs.flush();
   }

   /**
    * Same as removePackage9 for any key: removes shop_<key> from the cache and deletes the row
    * whose id is the encoded key.
    */
   public void removeShop(String key) {
      try {
         this.removeValue("shop_" + key);
         StringBuffer sql = new StringBuffer();
         sql.append("delete from shop where id ='");
         sql.append(CryptoHelper.getInstance().encrypt(key));
         sql.append("'");
         getInstance().execSql(sql.toString());
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same decoding and grouping rules as getGoldText, for infinite stones.
    */
   public String getInfiniteStoneText(boolean flag) {
      String text = "0";

      try {
         text = this.cipher.decrypt(this.values.get("infiniteStone"));
         if (flag) {
            text = String.format(Locale.KOREA, "%,d", Long.parseLong(text));
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * An unset value reads as "0:0", the same initial value a new save gets.
    */
   public String getWeekReward() throws BadPaddingException, IllegalBlockSizeException {
      return this.values.get("weekReward") != null ? this.cipher.decrypt(this.values.get("weekReward")) : "0:0";
   }

   /**
    * "Y" sets only the finish flag. Any other value sets it to "N" and also clears the play time
    * to an encoded empty string.
    */
   public void setDungeonPlayFinish(String value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      if (value.equals("Y")) {
         String encVal = this.cipher.encrypt("Y");
         this.db.execute("update master set dungeonPlayFinish = '" + encVal + "'");
         this.values.put("dungeonPlayFinish", encVal);
      } else {
         String encVal = this.cipher.encrypt("N");
         String encTime = this.cipher.encrypt("");
         this.db.execute("update master set dungeonPlayFinish = '" + encVal + "', dungeonPlayTime = '" + encTime + "'");
         this.values.put("dungeonPlayFinish", encVal);
         this.values.put("dungeonPlayTime", encTime);
      }
   }

   /**
    * The column name is inserted as given, so it must be an existing master column; the cache key
    * matches it.
    */
   public void setMasterInt(String column, int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set " + column + " = '" + encVal + "'");
      this.values.put(column, encVal);
   }

   /**
    * Marks a round as cleared. ordealRound is set to round + 1 and a raid row with id
    * ordeal<round> and lastClearLevel '99' is replaced, by delete then insert, for resetOrdeal to
    * remove later. Example: round 3 stores ordealRound 4 and raid id ordeal3. The cache updates
    * after the batch runs.
    */
   public void markOrdealRound(int round) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      round++;
      String id = CryptoHelper.getInstance().encrypt("ordeal" + (round - 1));
      StringBuffer sql = new StringBuffer();
      sql.append("update master set ordealRound = '");
      sql.append(this.encodeValue(round));
      sql.append("';");
      QueryResult hasRow = getInstance().queryHero("raid", "id", "id='" + id + "'");
      if (hasRow.next()) {
         sql.append("delete from raid where id='");
         sql.append(id);
         sql.append("';");
      }

      sql.append("insert into raid (id,clearTime,lastClearLevel) values(")
         .append("'")
         .append(id)
         .append("'")
         .append(",''")
         .append(",'99'")
         .append("); ");
      this.db.executeBatch(sql.toString(), ";");
      String encValue = this.cipher.encrypt(Integer.toString(round));
      this.values.put("ordealRound", encValue);
   }

   /**
    * No default: a missing or unreadable value throws.
    */
   public long getInfiniteTime() throws BadPaddingException, IllegalBlockSizeException {
      return Long.parseLong(this.cipher.decrypt(this.values.get("infiniteTime")));
   }

   /**
    * Order matters: the tables must load before loadDatabase, which seeds rows from them, and
    * createSchema must open the database before it. Preferences are opened last, so
    * preference-backed getters must not be called during this sequence.
    */
   public void init(AppContext appContext, String version) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      this.cipher = CryptoHelper.getInstance();
      this.values = new HashMap();
      this.heroTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/hr").stream());
      this.heroLevelTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/hl").stream());
      this.stageTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/df").stream());
      this.monsterTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/ms").stream());
      this.miscTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/ol").stream());
      this.questTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/qt").stream());
      this.itemTable = CryptoHelper.getInstance().readEncryptedJson(Time.assets.open("data/it").stream());
      this.createSchema(appContext, version);
      this.loadDatabase();
      this.prefs = Time.prefsFactory.open("defenceHeroPreferences");
      // An empty preferences store means first launch; default options, ad and chat values are
      // written once.
      if (this.prefs.get().size() == 0) {
         this.prefs.putBoolean("option_sound", true);
         this.prefs.putBoolean("option_music", true);
         this.prefs.putBoolean("option_damage", true);
         this.prefs.putBoolean("option_effect", true);
         this.prefs.putBoolean("option_defence", false);
         this.prefs.putBoolean("option_alarm1", false);
         this.prefs.putBoolean("option_alarm2", false);
         this.prefs.putBoolean("option_defence1", false);
         this.prefs.putBoolean("option_defence2", false);
         this.prefs.putLong("adsTime", 0L);
         this.prefs.putString("adsRewardType", "G");
         this.prefs.putLong("chatTime", 0L);
         this.prefs.putInt("chatCnt", 30);
         this.prefs.flush();
      }
   }

   /**
    * Encodes the time and writes it. When the encoded result is empty, the finish flag is also set
    * to encoded "N" in the same update.
    */
   public void setDungeonPlayTime(String time) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(time);
      if (encTime.equals("")) {
         String encFinish = this.cipher.encrypt("N");
         this.db.execute("update master set dungeonPlayTime = '" + encTime + "', dungeonPlayFinish = '" + encFinish + "' ");
         this.values.put("dungeonPlayFinish", encFinish);
      } else {
         this.db.execute("update master set dungeonPlayTime = '" + encTime + "'");
      }

      this.values.put("dungeonPlayTime", encTime);
   }

   /**
    * Writes the id and name together, both encoded.
    */
   public void setUser(String id, String name) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encId = this.cipher.encrypt(id);
      String encName = this.cipher.encrypt(name);
      this.db.execute("update master set userId = '" + encId + "' , userNm = '" + encName + "'");
      this.values.put("userId", encId);
      this.values.put("userNm", encName);
   }

   /**
    * Builds an armory key from a chance roll and a random suffix. Success on
    * rollChance(infiniteGradeRate / 10) gives grade 'M', failure gives 'N'. Example: success with
    * suffix index 1 gives itemA_MA.
    */
   public DataNode pickArmoryItem(int pickType, float infiniteGradeRate) {
      float percent = infiniteGradeRate / 10.0F;
      int grade = (pickType == 1 ? UiHelper.rollChance(percent) : UiHelper.rollChance(percent)) ? 77 : 78;
      int randValue = MathUtil.randomInt(0, this.itemAGrades.length - 1);
      String key = "itemA_" + (char)grade + this.itemAGrades[randValue];
      return this.itemTable.get(key);
   }

   /**
    * Sets level, grade and gradeExp of every hero row to encoded "1"; failures are ignored.
    */
   public void resetHeroStats() {
      StringBuffer sql = new StringBuffer();

      try {
         sql.append("update hero set level = '")
            .append(this.encodeValue("1"))
            .append("'")
            .append(", grade = '")
            .append(this.encodeValue("1"))
            .append("'")
            .append(", gradeExp = '")
            .append(this.encodeValue("1"))
            .append("'");
         this.db.execute(sql.toString());
      } catch (Exception e) {
      }
   }

   /**
    * Same encode, update and cache pattern for the event item count.
    */
   public void setEventItemCnt(int eventItemCnt) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(eventItemCnt));
      this.db.execute("update master set eventItemCnt = '" + encVal + "'");
      this.values.put("eventItemCnt", encVal);
   }

   /**
    * Updates only the name, unlike setUser, which writes the id too.
    */
   public void setUserNm(String userNm) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(userNm);
      this.db.execute("update master set userNm = '" + encVal + "'");
      this.values.put("userNm", encVal);
   }

   /**
    * Keyed per reward type, matching setAdsBuffTime.
    */
   public Long getAdsBuffTime(String key) {
      return this.prefs.getLong("adsBuffTime" + key);
   }

   public DataNode getItemTable() {
      return this.itemTable;
   }

   /**
    * Appends one hero insert to builder with an explicit column list. heroType 'M' starts at level
    * 0 and all others at 1. Only bow gets positions 0,0,0; others get empty positions. bow,
    * archer, knight and wizard start called (isCall Y) at grade 1, all others at grade 0. sortData
    * is 1 and isDungeon is a plain N. heroType T, B, P or M start with skill2 0, others with
    * skill2 1. achievementReward holds twelve N flags.
    */
   public StringBuilder appendHeroInsert(DataNode heroRow, StringBuilder builder) throws BadPaddingException, IllegalBlockSizeException {
      builder.append("insert into hero (id,name,level,position,position2,position3,sortData,isCall,isDungeon,grade,gradeExp,reinforce,skill1,skill2,skill3,skill4,skill5,wakeSkill,monsterKill,achievementReward,prestigeSkill1,prestigeSkill2,prestigeSkill3,prestigeSkill4,prestige,prestigePoint) values(");
      builder.append("'");
      builder.append(this.encodeValue(heroRow.id));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue(heroRow.getString("name")));
      builder.append("'");
      // Level column: 0 for heroType M, 1 otherwise.
      if (heroRow.getChar("heroType") == 'M') {
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
      } else {
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
      }

      if (heroRow.id.equals("bow")) {
         builder.append(",'");
         builder.append(0);
         builder.append("'");
         builder.append(",'");
         builder.append(0);
         builder.append("'");
         builder.append(",'");
         builder.append(0);
         builder.append("'");
      } else {
         builder.append(",''");
         builder.append(",''");
         builder.append(",''");
      }

      // Sets sortData, isCall, isDungeon and grade in that order.
      if (heroRow.id.equals("bow")
         || heroRow.id.equals("archer")
         || heroRow.id.equals("knight")
         || heroRow.id.equals("wizard")) {
         builder.append(",'");
         builder.append(1);
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("Y"));
         builder.append("'");
         builder.append(",'");
         builder.append("N");
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
      } else {
         builder.append(",'");
         builder.append(1);
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("N"));
         builder.append("'");
         builder.append(",'");
         builder.append("N");
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
      }

      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      // These two values fill skill1 and skill2.
      if (heroRow.getChar("heroType") == 'T'
         || heroRow.getChar("heroType") == 'B'
         || heroRow.getChar("heroType") == 'P'
         || heroRow.getChar("heroType") == 'M') {
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
      } else {
         builder.append(",'");
         builder.append(this.encodeValue("0"));
         builder.append("'");
         builder.append(",'");
         builder.append(this.encodeValue("1"));
         builder.append("'");
      }

      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      // achievementReward: twelve comma-separated N flags, one per achievement.
      builder.append(this.encodeValue("N,N,N,N,N,N,N,N,N,N,N,N"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append(",'");
      builder.append(this.encodeValue("0"));
      builder.append("'");
      builder.append("); ");
      return builder;
   }

   public void markPackage27Bought() {
      this.values.put("shop_package27", "Y");
   }

   /**
    * Stored as "<count>:<time>"; the count goes up by one without wrapping, for example "2:..."
    * becomes "3:<value>".
    */
   public void setWeekReward(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String week = this.getWeekReward();
      String[] back = week.split(":");
      int plus = Integer.parseInt(back[0]);
      plus++;
      String encVal = this.cipher.encrypt(plus + ":" + Long.toString(value));
      this.db.execute("update master set weekReward = '" + encVal + "'");
      this.values.put("weekReward", encVal);
   }

   public String getAdsRewardType() {
      return this.prefs.getString("adsRewardType");
   }

   /**
    * Returns the total row count of the item table, or 0 on error.
    */
   public int countItems() {
      int result = 0;

      try {
         QueryResult list = this.db.query("SELECT count(*) as cnt FROM item");
         if (list.next()) {
            result = list.getInt(0);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Inserts a new item at level 0 for no hero, marked unlocked and new. It draws an index 0..3
    * from the item's comma-separated power list, stores that index encoded as powerGrade and the
    * chosen power as powerTot, and returns the power. Example: "10,20,30,40" with index 2 stores
    * powerGrade "2" and powerTot 30 and returns "30". copyItemIds must hold three entries to fill
    * the three option pairs. extraSql must be non-null and, if non-empty, is run in the same
    * batch.
    */
   public String insertItem(DataNode item, String[] copyItemIds, String[] copyItemLevels, String extraSql) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      StringBuffer powerGrade = new StringBuffer();
      powerGrade.append("insert into item (itemId,level,itemType,powerGrade,powerTot,heroId,op1,op1Data,op2,op2Data,op3,op3Data,isLock,isNew,orderSeq,transcendencePower) values(");
      powerGrade.append("'");
      powerGrade.append(CryptoHelper.getInstance().encrypt(item.id));
      powerGrade.append("'");
      powerGrade.append(",'");
      powerGrade.append(CryptoHelper.getInstance().encrypt("0"));
      powerGrade.append("'");
      powerGrade.append(",'");
      powerGrade.append(item.getString("itemType"));
      powerGrade.append("'");
      String[] powers = item.getString("power").split(",");
      int randValue = MathUtil.randomInt(0, 3);
      String reValue = powers[randValue];
      powerGrade.append(",'");
      powerGrade.append(CryptoHelper.getInstance().encrypt(Integer.toString(randValue)));
      powerGrade.append("'");
      powerGrade.append(",'");
      powerGrade.append(reValue);
      powerGrade.append("'");
      powerGrade.append(",''");
      // With copy ids each option pair gets the encoded id and level; when the first id is empty
      // every pair is left blank.
      if (copyItemIds != null) {
         for (int i = 0; i < copyItemIds.length; i++) {
            if (copyItemIds[0].length() > 0) {
               powerGrade.append(",'");
               powerGrade.append(CryptoHelper.getInstance().encrypt(copyItemIds[i]));
               powerGrade.append("'");
               powerGrade.append(",'");
               powerGrade.append(CryptoHelper.getInstance().encrypt(copyItemLevels[i]));
               powerGrade.append("'");
            } else {
               powerGrade.append(",''");
               powerGrade.append(",''");
            }
         }
      } else {
         powerGrade.append(",''");
         powerGrade.append(",''");
         powerGrade.append(",''");
         powerGrade.append(",''");
         powerGrade.append(",''");
         powerGrade.append(",''");
      }

      powerGrade.append(",'");
      powerGrade.append("N");
      powerGrade.append("'");
      powerGrade.append(",'");
      powerGrade.append("Y");
      powerGrade.append("'");
      powerGrade.append(",'");
      powerGrade.append(item.getString("orderSeq"));
      powerGrade.append("'");
      powerGrade.append(",''");
      powerGrade.append(");");
      if (extraSql.length() > 0) {
         powerGrade.append(extraSql);
      }

      this.execBatchSql(powerGrade.toString());
      return reValue;
   }

   /**
    * Same encode, update and cache pattern for the expedition round.
    */
   public void setExpeditionRound(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set expeditionRound = '" + encVal + "'");
      this.values.put("expeditionRound", encVal);
   }

   /**
    * Runs one statement as given; failures propagate.
    */
   public void execSql(String sql) throws QueryException {
      this.db.execute(sql);
   }

   public long getAdsTime() {
      return this.prefs.getLong("adsTime");
   }

   /**
    * Decode failures print a trace and fall back to 20, the starting capacity.
    */
   public int getItemMaxCnt() {
      String cnt = "20";

      try {
         cnt = this.cipher.decrypt(this.values.get("itemMaxCnt"));
      } catch (Exception e) {
         e.printStackTrace();
      }

      return Integer.parseInt(cnt);
   }

   /**
    * True once the flag exists in the cache, whatever its value.
    */
   public boolean isPackage22Bought() {
      return this.values.get("shop_package22") != null;
   }

   public void setExpeditionType(String value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(value);
      this.db.execute("update master set expeditionType = '" + encVal + "'");
      this.values.put("expeditionType", encVal);
   }

   /**
    * Builds update <table> set <column>='<val>' where id='<whereStr>'; every argument is inserted
    * as given, so values must already be in stored form.
    */
   public void updateWhere(String table, String column, String val, String whereStr) throws QueryException {
      StringBuffer path = new StringBuffer();
      path.append("update ").append(table).append(" set ").append(column).append("=").append("'").append(val).append("' ");
      path.append("where id").append("=").append("'").append(whereStr).append("'");
      this.db.execute(path.toString());
   }

   /**
    * An unset value reads as "0:0".
    */
   public String getAttendance() throws BadPaddingException, IllegalBlockSizeException {
      return this.values.get("attendance") != null ? this.cipher.decrypt(this.values.get("attendance")) : "0:0";
   }

   public DataNode getItemOptionTable() {
      return this.miscTable.get("itemOption");
   }

   public boolean isPackage4Bought() {
      return this.values.get("shop_package4") != null;
   }

   /**
    * Same sequence as addJewel but the amount is a long.
    */
   public long addGold(boolean add, long amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long gold = Long.parseLong(this.cipher.decrypt(this.values.get("gold")));
      if (add) {
         gold += amount;
      } else {
         gold -= amount;
      }

      if (gold < 0L) {
         gold = 0L;
      }

      String encVal = this.encodeValue(Long.toString(gold));
      this.db.execute("update master set gold = '" + encVal + "'");
      this.values.put("gold", encVal);
      return gold;
   }

   /**
    * Same as updateWhere but sets two columns in one statement.
    */
   public void updateTwoColumns(String table, String column1, String value1, String column2, String value2, String whereStr) throws QueryException {
      StringBuffer path = new StringBuffer();
      path.append("update ").append(table).append(" set ").append(column1).append("=").append("'").append(value1).append("',");
      path.append(column2).append("=").append("'").append(value2).append("'");
      path.append(" where id").append("=").append("'").append(whereStr).append("'");
      this.db.execute(path.toString());
   }

   /**
    * No default: a missing or unreadable value throws.
    */
   public long getBarTime() throws BadPaddingException, IllegalBlockSizeException {
      return Long.parseLong(this.cipher.decrypt(this.values.get("barTime")));
   }

   /**
    * Computes an item's power: the entry at index grade in its power list plus powerAdd times the
    * level, with the level capped at 10. Example: "10,20,30,40", grade 1, powerAdd 5 and level 12
    * give 20 + 5*10 = 70.
    */
   public int computeHeroPower(String itemId, int level, int grade) {
      DataNode item = this.itemTable.get(itemId);
      String[] powers = item.getString("power").split(",");
      int cappedLevel = level >= 10 ? 10 : level;
      int bonus = item.getInt("powerAdd") * cappedLevel;
      return Integer.parseInt(powers[grade]) + bonus;
   }

   /**
    * Searches the comma-joined dungeonHero text for heroId; an empty list means false.
    */
   public boolean isDungeonHero(String heroId) {
      String heros = this.prefs.getString("dungeonHero", "");
      return !"".equals(heros) && heros.indexOf(heroId) > -1;
   }

   /**
    * Inserts a shop row whose id is the encoded begin_<packageId>, and caches the plain key so
    * isBegin sees it now. loadDatabase restores the same key as "Y" on the next start.
    */
   public void beginPurchase(String packageId) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String key = "begin_" + packageId;
      String encKey = this.cipher.encrypt(key);
      String encVal = this.cipher.encrypt("Y");
      this.db.execute("insert into shop (id,buyDate) values('" + encKey + "','" + encVal + "') ");
      this.values.put(key, encVal);
   }

   /**
    * Updates one hero column by stored id; column, value and id are inserted as given.
    */
   public void updateHeroField(String column, String value, String id) throws QueryException {
      StringBuffer path = new StringBuffer();
      path.append("update hero set ").append(column).append("=").append("'").append(value).append("' ");
      path.append("where id").append("=").append("'").append(id).append("'");
      this.db.execute(path.toString());
   }

   /**
    * An empty stored value reads as "position"; null is returned unchanged.
    */
   public String getBatch() {
      String batch = this.prefs.getString("batch");
      return batch != null && batch.length() == 0 ? "position" : batch;
   }

   public long getItemTime() throws BadPaddingException, IllegalBlockSizeException {
      return Long.parseLong(this.cipher.decrypt(this.values.get("itemTime")));
   }

   public boolean isPackage27Bought() {
      return this.values.get("shop_package27") != null;
   }

   /**
    * Same as beginPurchase with the begin2_ prefix, which loadDatabase also restores because it
    * starts with begin.
    */
   public void beginPurchase2(String packageId) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String key = "begin2_" + packageId;
      String encKey = this.cipher.encrypt(key);
      String encVal = this.cipher.encrypt("Y");
      this.db.execute("insert into shop (id,buyDate) values('" + encKey + "','" + encVal + "') ");
      this.values.put(key, encVal);
   }

   /**
    * Updates one hero column, then appends extraSql and runs the text as a batch split on ';', so
    * extraSql should start with ';'.
    */
   public void updateHeroAndExec(String column, String val, String id, String extraSql) throws QueryException {
      String sql = "update hero set " + column + "= '" + val + "' where id = '" + id + "' ";
      if (extraSql != null) {
         sql = sql + extraSql;
      }

      this.db.executeBatch(sql, ";");
   }

   /**
    * Defaults to 1 when missing or unreadable.
    */
   public int getBossCnt() {
      int value = 1;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("bossCnt")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Same decoding and grouping rules as getGoldText, for jewels.
    */
   public String getJewelText(boolean flag) {
      String text = "0";

      try {
         text = this.cipher.decrypt(this.values.get("jewel"));
         if (flag) {
            text = String.format(Locale.KOREA, "%,d", Long.parseLong(text));
         }
      } catch (Exception e) {
      }

      return text;
   }

   /**
    * True once begin_<packageId> is cached, either from beginPurchase or from a shop row at load.
    */
   public boolean isBegin(String packageId) {
      return this.values.get("begin_" + packageId) != null;
   }

   public void markPackage29Bought() {
      this.values.put("shop_package29", "Y");
   }

   /**
    * Two-column hero update by stored id; the same rule of already-stored values applies.
    */
   public void updateHeroTwo(String column1, String value1, String column2, String value2, String whereStr) throws QueryException {
      StringBuffer path = new StringBuffer();
      path.append("update hero ").append(" set ").append(column1).append("=").append("'").append(value1).append("',");
      path.append(column2).append("=").append("'").append(value2).append("'");
      path.append(" where id").append("=").append("'").append(whereStr).append("'");
      this.db.execute(path.toString());
   }

   /**
    * No default: a missing or unreadable value throws. resetRewardDate may store an empty
    * unencoded string here.
    */
   public String getBossRewardDate() throws BadPaddingException, IllegalBlockSizeException {
      return this.cipher.decrypt(this.values.get("bossRewardDate"));
   }

   public String getLanguage() {
      return this.prefs.getString("language") == null ? "" : this.prefs.getString("language");
   }

   public boolean isBegin2(String packageId) {
      return this.values.get("begin2_" + packageId) != null;
   }

   public void markPackage30Bought() {
      this.values.put("shop_package30", "Y");
   }

   /**
    * Three-column hero update in one statement; all values are inserted as given.
    */
   public void updateHeroThree(String column1, String val1, String column2, String val2, String column3, String val3, String id) throws QueryException {
      String sql = "update hero set " + column1 + "= '" + val1 + "' ," + column2 + "= '" + val2 + "' ," + column3 + "= '" + val3 + "' where id = '" + id + "'";
      this.db.execute(sql);
   }

   /**
    * Defaults to 1 when missing or unreadable.
    */
   public int getBossRound() {
      int value = 1;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("bossRound")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Any failure yields 0.
    */
   public int getLastOrdealRound() {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("lastOrdealRound")));
      } catch (Exception e) {
      }

      return value;
   }

   public boolean isPackage29Bought() {
      return this.values.get("shop_package29") != null;
   }

   /**
    * Same encode, update and cache pattern for growWaveReward.
    */
   public void setGrowWaveReward(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set growWaveReward = '" + encVal + "'");
      this.values.put("growWaveReward", encVal);
   }

   /**
    * Runs several ';'-separated statements through the database batch call.
    */
   public void execBatchSql(String sql) throws QueryException {
      this.db.executeBatch(sql, ";");
   }

   /**
    * Any failure yields 0.
    */
   public long getBossScore() {
      long t = 0L;

      try {
         t = Long.parseLong(this.cipher.decrypt(this.values.get("bossScore")));
      } catch (Exception e) {
      }

      return t;
   }

   /**
    * A missing entry gives 0 without a trace; a decode or parse failure prints one and also gives
    * 0.
    */
   public int getLuckyCnt() {
      try {
         if (this.values.get("luckyCnt") != null) {
            int cnt = Integer.parseInt(this.cipher.decrypt(this.values.get("luckyCnt")));
            return cnt;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   public boolean isPackage30Bought() {
      return this.values.get("shop_package30") != null;
   }

   /**
    * Cache only. buyPackage stores the encoded buy date of packages 17 and 23 here.
    */
   public void setShopValue(String key, String value) {
      this.values.put("shop_" + key, value);
   }

   // Each block adds what saves from older database versions are missing.
   public void upgradeSchema(StringBuilder sql) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      // Only appends SQL to sql, with no writes of its own; loadDatabase runs the result. The
      // existence checks are read queries that run now, against the database as it was before any
      // of the appended steps.
      String check;
      // Hero steps insert a hero only if its encoded id has no row, so a save that already has it
      // is left alone.
      if (this.dbVersion <= 3) {
         check = this.encodeValue("pet4");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("pet4"), sql);
         }
      }

      if (this.dbVersion <= 4) {
         // Column steps look for the column name in the table's stored CREATE text in
         // sqlite_master before adding it and giving existing rows a starting value.
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealTime%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add ordealTime text;");
            sql.append("update master set ordealTime='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }

         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealCnt%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add ordealCnt text;");
            sql.append("update master set ordealCnt='");
            sql.append(this.encodeValue("10"));
            sql.append("';");
         }

         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%ordealRound%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add ordealRound text;");
            sql.append("update master set ordealRound='");
            sql.append(this.encodeValue("1"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 5) {
         check = this.encodeValue("pirate");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("pirate"), sql);
         }
      }

      if (this.dbVersion <= 6) {
         check = this.encodeValue("tesla3");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("tesla3"), sql);
         }
      }

      if (this.dbVersion <= 7) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%occupyStone%'; ";
         // Only occupyStone is checked; when it is absent all seven occupy columns are added
         // together, with occupyCnt 5 and occupyPassCnt 10.
         if (!this.db.query(check).next()) {
            sql.append("alter table master add occupyStone text;");
            sql.append("alter table master add occupyRewardDate text;");
            sql.append("alter table master add occupyScore text;");
            sql.append("alter table master add occupyCnt text;");
            sql.append("alter table master add occupyCntTime text;");
            sql.append("alter table master add occupyPassCnt text;");
            sql.append("alter table master add occupyClearLevel text;");
            sql.append("update master set occupyStone='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",occupyRewardDate='");
            sql.append(this.encodeValue(""));
            sql.append("'");
            sql.append(",occupyScore='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",occupyCnt='");
            sql.append(this.encodeValue("5"));
            sql.append("'");
            sql.append(",occupyCntTime='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",occupyPassCnt='");
            sql.append(this.encodeValue("10"));
            sql.append("'");
            sql.append(",occupyClearLevel='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 8) {
         check = this.encodeValue("hunter");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("hunter"), sql);
         }
      }

      if (this.dbVersion <= 9) {
         // The check looks for "prestige"; when it is absent six prestige columns are added to
         // hero and set to encoded "0".
         check = "SELECT sql FROM sqlite_master WHERE name='hero' AND sql LIKE '%prestige%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table hero add prestigeSkill1 text;");
            sql.append("alter table hero add prestigeSkill2 text;");
            sql.append("alter table hero add prestigeSkill3 text;");
            sql.append("alter table hero add prestigeSkill4 text;");
            sql.append("alter table hero add prestige text;");
            sql.append("alter table hero add prestigePoint text;");
            sql.append("update hero set prestigeSkill1='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",prestigeSkill2='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",prestigeSkill3='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",prestigeSkill4='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",prestige='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            sql.append(",prestigePoint='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 13) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%dailyRewardDate%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add dailyRewardDate text;");
            sql.append("alter table master add dailyRewardType text;");
            sql.append("alter table master add dailyRewardPlayTime integer;");
            sql.append("update master set dailyRewardDate='");
            sql.append(this.encodeValue("0"));
            sql.append("'");
            // dailyRewardPlayTime is set as plain '0', matching its unencoded use elsewhere.
            sql.append(",dailyRewardPlayTime='0' ");
            sql.append(",dailyRewardType='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 14) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%itemTime%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add itemTime text;");
            sql.append("update master set itemTime='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
            // Adds the two item bar slots alongside the itemTime column, matching what a new save
            // gets.
            String[] itemSlotIds = new String[]{"itemSlot1", "itemSlot2"};

            for (int i = 0; i < 2; i++) {
               sql.append("insert into barSlot (id,heroId,buyCnt) values(");
               sql.append("'");
               sql.append(this.encodeValue(itemSlotIds[i]));
               sql.append("'");
               sql.append(",''");
               sql.append(",'");
               sql.append(0);
               sql.append("'");
               sql.append("); ");
            }
         }
      }

      if (this.dbVersion <= 15) {
         check = "SELECT sql FROM sqlite_master WHERE name='item' AND sql LIKE '%tsOp1%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table item add tsOp1 text;");
            sql.append("alter table item add tsOp2 text;");
            sql.append("alter table item add tsOp3 text;");
         }
      }

      if (this.dbVersion <= 16) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%eventItemCnt%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add eventItemCnt text;");
            sql.append("alter table master add eventShopTime integer;");
            sql.append("update master set eventItemCnt='");
            sql.append(this.encodeValue("0"));
            sql.append("' ");
            sql.append(",eventShopTime='");
            // eventShopTime is a plain millisecond value, not encoded.
            sql.append(Clock.nowMillis());
            sql.append("';");
         }
      }

      if (this.dbVersion <= 17) {
         check = "SELECT sql FROM sqlite_master WHERE name='hero' AND sql LIKE '%wakeSkill%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table hero add wakeSkill text;");
            sql.append("update hero set wakeSkill='");
            sql.append(this.encodeValue("0"));
            sql.append("' ;");
         }
      }

      if (this.dbVersion <= 18) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%idleTime%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add idleTime text;");
            sql.append("update master set idleTime='");
            sql.append(this.encodeValue("0"));
            sql.append("' ;");
         }
      }

      if (this.dbVersion <= 19) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%growWaveReward%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add growWaveReward text;");
            sql.append("update master set growWaveReward='");
            sql.append(this.encodeValue("50"));
            sql.append("' ;");
         }
      }

      if (this.dbVersion <= 22) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%lastOrdealRound%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add lastOrdealRound text;");
            sql.append("update master set lastOrdealRound='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 25) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyTime%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add luckyTime text;");
            sql.append("update master set luckyTime='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }

         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%luckyCnt%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add luckyCnt text;");
            sql.append("update master set luckyCnt='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 26) {
         check = this.encodeValue("warlord");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("warlord"), sql);
         }

         // Heroes above level 1000 are set back to 1000; their prestige and levels are refunded as treasure points and gold.
         int[] prestigeCostsH = new int[]{0, 50, 150, 300, 510, 780, 1110, 1510, 1980, 2520, 3140};
         int[] prestigeCostsP = new int[]{0, 30, 90, 180, 310, 480, 690, 950, 1260, 1620, 2040};
         long[] prestigeCostsG = new long[]{
            0L, 50000000L, 150000000L, 300000000L, 500000000L, 750000000L, 1050000000L, 1400000000L, 1800000000L, 2250000000L, 2750000000L
         };
         // For each hero above level 1000 it adds the prestige cost for its prestige level from
         // the table for its type. Type H counts toward the hero points, T or B toward the tower
         // points and P toward the pet points, and every counted cost also goes into totalPoint.
         // The gold table adds prestige gold for every type. Each level row from 1000 up to lv - 1
         // adds its gold. Example: type H, prestige 2, level 1003 adds 150 points and 150,000,000
         // gold plus the gold of rows 1000, 1001 and 1002.
         QueryResult rs = this.db.query("SELECT id,level,prestige FROM hero ;");
         int heroPoint1 = 0;
         int heroPoint2 = 0;
         int totalPoint = 0;
         int towerPoint1 = 0;
         int towerPoint2 = 0;
         int petPoint1 = 0;
         int petPoint2 = 0;
         long totalGold = 0L;

         while (rs.next()) {
            String heroKey = CryptoHelper.getInstance().decrypt(rs.getString("id"));
            int lv = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("level")));
            if (lv > 1000) {
               int prestigeV = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("prestige")));
               if (prestigeV < 0) {
                  prestigeV = 0;
               }

               char heroType = this.heroTable.get(heroKey).getChar("heroType");
               int prestigeCost;
               if (heroType == 'H') {
                  prestigeCost = prestigeCostsH[prestigeV];
                  heroPoint1 += prestigeCost;
                  heroPoint2 += prestigeCost;
                  totalPoint += prestigeCost;
               } else if (heroType == 'T' || heroType == 'B') {
                  prestigeCost = prestigeCostsP[prestigeV];
                  towerPoint1 += prestigeCost;
                  towerPoint2 += prestigeCost;
                  totalPoint += prestigeCost;
               } else if (heroType == 'P') {
                  prestigeCost = prestigeCostsP[prestigeV];
                  petPoint1 += prestigeCost;
                  petPoint2 += prestigeCost;
                  totalPoint += prestigeCost;
               }

               totalGold += prestigeCostsG[prestigeV];
               DataNode.JsonIterator levelIterator = this.heroLevelTable.iterator();

               // Relies on the level table iterating in ascending order: it stops at the first row
               // at or above lv.
               while (levelIterator.hasNext()) {
                  DataNode levelRow = levelIterator.next();
                  int requireLevel = Integer.parseInt(levelRow.id);
                  if (requireLevel >= 1000) {
                     requireLevel = Integer.parseInt(levelRow.id);
                     if (requireLevel < lv) {
                        UiHelper.log("gold=" + levelRow.getInt("gold"));
                        totalGold += levelRow.getInt("gold");
                     } else {
                        break;
                     }
                  }
               }

               // Sets this hero's level back to 1000 in the appended SQL.
               sql.append("update hero set level='" + CryptoHelper.getInstance().encrypt("1000") + "'");
               sql.append(" where id ='" + CryptoHelper.getInstance().encrypt(heroKey) + "';");
            }
         }

         // Runs only when some gold was gathered. Treasure items I01 to I07 receive the tower,
         // pet, hero and total points. Every hero's prestige fields are set to one fixed stored
         // value, and the gold is added to the master balance.
         if (totalGold > 0L) {
            rs = this.db.query("SELECT id,cnt FROM treasureItem ;");

            while (rs.next()) {
               String treasureId = CryptoHelper.getInstance().decrypt(rs.getString("id"));
               int cnt = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("cnt")));
               if (treasureId.equals("I01")) {
                  cnt += towerPoint1;
               } else if (treasureId.equals("I02")) {
                  cnt += towerPoint2;
               } else if (treasureId.equals("I03")) {
                  cnt += petPoint1;
               } else if (treasureId.equals("I04")) {
                  cnt += petPoint2;
               } else if (treasureId.equals("I05")) {
                  cnt += heroPoint1;
               } else if (treasureId.equals("I06")) {
                  cnt += heroPoint2;
               } else if (treasureId.equals("I07")) {
                  cnt += totalPoint;
               }

               sql.append("update treasureItem set cnt='");
               sql.append(CryptoHelper.getInstance().encrypt(Integer.toString(cnt)));
               sql.append("'");
               sql.append(" where id='");
               sql.append(CryptoHelper.getInstance().encrypt(treasureId));
               sql.append("';");
            }

            // The same stored literal is written to all six prestige fields of every hero.
            sql.append("update hero set prestigePoint='UV/cPnuG1UGqIuhAPB315Q=='");
            sql.append(",prestige='UV/cPnuG1UGqIuhAPB315Q=='");
            sql.append(",prestigeSkill1='UV/cPnuG1UGqIuhAPB315Q=='");
            sql.append(",prestigeSkill2='UV/cPnuG1UGqIuhAPB315Q=='");
            sql.append(",prestigeSkill3='UV/cPnuG1UGqIuhAPB315Q=='");
            sql.append(",prestigeSkill4='UV/cPnuG1UGqIuhAPB315Q==' ; ");
            rs = this.db.query("SELECT gold FROM master;");
            if (rs.next()) {
               long gold = Long.parseLong(CryptoHelper.getInstance().decrypt(rs.getString("gold")));
               gold += totalGold;
               sql.append("update master set gold='");
               sql.append(this.encodeValue(gold));
               sql.append("'; ");
            }
         }
      }

      if (this.dbVersion <= 28) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%relicTime%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add relicTime text;");
            sql.append("update master set relicTime='");
            sql.append(this.encodeValue("0"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 29) {
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%expeditionRound%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add expeditionRound text;");
            sql.append("update master set expeditionRound='");
            sql.append(this.encodeValue("1"));
            sql.append("';");
         }

         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%expeditionType%';";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add expeditionType text;");
            sql.append("update master set expeditionType='");
            sql.append(this.encodeValue("N"));
            sql.append("';");
         }
      }

      if (this.dbVersion <= 30) {
         // buyShop is seeded as a plain 0, matching addBuyShop's unencoded arithmetic.
         check = "SELECT sql FROM sqlite_master WHERE name='master' AND sql LIKE '%buyShop%'; ";
         if (!this.db.query(check).next()) {
            sql.append("alter table master add buyShop text;");
            sql.append("update master set buyShop='");
            sql.append(0);
            sql.append("';");
         }
      }

      if (this.dbVersion <= 31) {
         // Adds each of the three magic scroll heroes that has no row yet.
         check = this.encodeValue("magicScroll1");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("magicScroll1"), sql);
         }

         check = this.encodeValue("magicScroll2");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("magicScroll2"), sql);
         }

         check = this.encodeValue("magicScroll3");
         if (!this.db.query("SELECT id FROM hero where id ='" + check + "';").next()) {
            getInstance().appendHeroInsert(this.heroTable.get("magicScroll3"), sql);
         }
      }
   }

   /**
    * Any failure yields 0.
    */
   public long getBossTime() {
      long t = 0L;

      try {
         t = Long.parseLong(this.cipher.decrypt(this.values.get("bossTime")));
      } catch (Exception e) {
      }

      return t;
   }

   /**
    * Same rules as getLuckyCnt for the initial lucky count.
    */
   public int getLuckyInitCnt() {
      try {
         if (this.values.get("luckyInitCnt") != null) {
            int cnt = Integer.parseInt(this.cipher.decrypt(this.values.get("luckyInitCnt")));
            return cnt;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   /**
    * True while no package5 flag is cached.
    */
   public boolean isPackage5NotBought() {
      return this.values.get("shop_package5") == null;
   }

   /**
    * Same encode, update and cache pattern for the idle timer.
    */
   public void setIdleTime(long value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Long.toString(value));
      this.db.execute("update master set idleTime = '" + encVal + "'");
      this.values.put("idleTime", encVal);
   }

   /**
    * Decodes the cached package9 buy date; a missing entry or decode failure gives "".
    */
   public String getShopPackage9() {
      if (this.values.get("shop_package9") != null) {
         try {
            return this.cipher.decrypt(this.values.get("shop_package9"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return "";
   }

   /**
    * Only a missing entry gives 0; a decode or parse failure throws.
    */
   public long getLuckyTime() throws BadPaddingException, IllegalBlockSizeException {
      return this.values.get("luckyTime") != null ? Long.parseLong(this.cipher.decrypt(this.values.get("luckyTime"))) : 0L;
   }

   /**
    * A new save stores an empty userId, so this is false until setUser writes one.
    */
   public boolean hasUserId() {
      return this.values.get("userId").length() > 0;
   }

   /**
    * Same encode, update and cache pattern for the infinite count.
    */
   public void setInfiniteCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set infiniteCnt = '" + encVal + "'");
      this.values.put("infiniteCnt", encVal);
   }

   /**
    * Reads any int preference and treats a non-positive value as 1.
    */
   public int getBoundedCount(String key) {
      int count = this.prefs.getInt(key);
      return count <= 0 ? 1 : count;
   }

   public DataNode getMagicTable() {
      return this.miscTable.get("magic");
   }

   /**
    * Selects the given columns from every row of the table, with no condition.
    */
   public QueryResult queryAll(String tableName, String whichRow) throws QueryException {
      return this.queryFrom(tableName, whichRow, null);
   }

   /**
    * Same encode, update and cache pattern for the initial infinite count.
    */
   public void setInfiniteInitCnt(int value) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.cipher.encrypt(Integer.toString(value));
      this.db.execute("update master set infiniteInitCnt = '" + encVal + "'");
      this.values.put("infiniteInitCnt", encVal);
   }

   /**
    * buyShop is plain text; failures give 0.
    */
   public int getBuyShop() {
      int value = 0;

      try {
         value = Integer.parseInt(this.values.get("buyShop"));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * Any failure yields 0.
    */
   public int getMainQuest() {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("mainQuest")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * fromWhat is appended directly after the table name with no " where ", so the caller supplies
    * the keyword and a leading space.
    */
   public QueryResult queryFrom(String tableName, String whichRow, String fromWhat) throws QueryException {
      this.sqlBuffer.setLength(0);
      if (whichRow == null) {
         whichRow = " * ";
      }

      this.sqlBuffer.append("SELECT ").append(whichRow).append(" from ").append(tableName);
      if (fromWhat != null) {
         this.sqlBuffer.append(fromWhat);
      }

      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Starts a new infinite period: time set to t, count 8 and initial count 2, the same counts a
    * new save starts with.
    */
   public void resetInfinite(long t) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      StringBuffer sql = new StringBuffer();
      String encTime = this.cipher.encrypt(Long.toString(t));
      String encCnt = this.cipher.encrypt("8");
      String encInitCnt = this.cipher.encrypt("2");
      sql.append("update master set infiniteTime ='")
         .append(encTime)
         .append("'")
         .append(" ,infiniteCnt ='")
         .append(encCnt)
         .append("'")
         .append(" ,infiniteInitCnt ='")
         .append(encInitCnt)
         .append("'");
      this.db.execute(sql.toString());
      this.values.put("infiniteTime", encTime);
      this.values.put("infiniteCnt", encCnt);
      this.values.put("infiniteInitCnt", encInitCnt);
   }

   public DataNode getCastleTable() {
      return this.miscTable.get("castle");
   }

   /**
    * Any failure yields "0".
    */
   public String getMainQuestGroup() {
      String value = "0";

      try {
         value = this.cipher.decrypt(this.values.get("mainQuestGroup"));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * The where clause is added only for a non-empty whereStr. orderBy is appended verbatim, so it
    * must carry its own leading space and ORDER BY keyword.
    */
   public QueryResult queryWithWhere(String tableName, String whichRow, String whereStr, String orderBy) throws QueryException {
      this.sqlBuffer.setLength(0);
      if (whichRow == null) {
         whichRow = " * ";
      }

      this.sqlBuffer.append("SELECT ").append(whichRow).append(" from ").append(tableName);
      if (whereStr != null && whereStr.length() > 0) {
         this.sqlBuffer.append(" where ").append(whereStr);
      }

      if (orderBy != null) {
         this.sqlBuffer.append(orderBy);
      }

      return this.db.query(this.sqlBuffer.toString());
   }

   /**
    * Cache only: nothing is written to the database here.
    */
   public void setInfiniteScore(String score) {
      try {
         this.values.put("infiniteScore", score);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public int getChatCnt() {
      return this.prefs.getInt("chatCnt");
   }

   public DataNode getMonsterTable() {
      return this.monsterTable;
   }

   /**
    * Stores the main quest number, and the group when setGroup is set, then writes the quest data
    * for type 'Q'. Both statements run as one batch split on ';'. The cache updates only after the
    * batch succeeds. Returns quest unchanged.
    */
   public int setMainQuest(boolean setGroup, String groupName, String data, int quest) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encVal = this.encodeValue(Integer.toString(quest));
      String encValGroup = this.encodeValue(groupName);
      StringBuffer sql = new StringBuffer();
      sql.append("update master set mainQuest = '");
      sql.append(encVal);
      sql.append("'");
      if (setGroup) {
         sql.append(" , mainQuestGroup = '");
         sql.append(encValGroup);
         sql.append("' ");
      }

      sql.append("; update quest set data='").append(data).append("' where questType = 'Q'");
      this.db.executeBatch(sql.toString(), ";");
      this.values.put("mainQuest", encVal);
      if (setGroup) {
         this.values.put("mainQuestGroup", encValGroup);
      }

      return quest;
   }

   /**
    * Same read, adjust, floor at zero, persist and cache sequence as addJewel, for infinite
    * stones.
    */
   public long addInfiniteStone(boolean add, int amount) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      long stone = Long.parseLong(this.cipher.decrypt(this.values.get("infiniteStone")));
      if (add) {
         stone += amount;
      } else {
         stone -= amount;
      }

      if (stone < 0L) {
         stone = 0L;
      }

      String encVal = this.encodeValue(Long.toString(stone));
      this.db.execute("update master set infiniteStone = '" + encVal + "'");
      this.values.put("infiniteStone", encVal);
      return stone;
   }

   public long getChatTime() {
      return this.prefs.getLong("chatTime");
   }

   /**
    * Any failure yields 0.
    */
   public int getOccupyClearLevel() {
      int level = 0;

      try {
         level = Integer.parseInt(this.cipher.decrypt(this.values.get("occupyClearLevel")));
      } catch (Exception e) {
      }

      return level;
   }

   /**
    * questData is written as given into the finishData column of the quest type's row.
    */
   public void updateQuestFinish(String questType, String questData) throws QueryException {
      String path = "update quest set finishData='" + questData + "' where questType = '" + questType + "' ";
      this.db.execute(path);
   }

   /**
    * Same encode, update and cache pattern for the infinite timer.
    */
   public void setInfiniteTime(long t) throws QueryException, BadPaddingException, IllegalBlockSizeException {
      String encTime = this.cipher.encrypt(Long.toString(t));
      this.db.execute("update master set infiniteTime = '" + encTime + "'");
      this.values.put("infiniteTime", encTime);
   }

   /**
    * Returns null until setChoiceHero has been called in this run.
    */
   public String getChoiceHero() {
      return this.values.get("choiceHero");
   }

   /**
    * Any failure yields 0.
    */
   public int getOccupyCnt() {
      int value = 0;

      try {
         value = Integer.parseInt(this.cipher.decrypt(this.values.get("occupyCnt")));
      } catch (Exception e) {
      }

      return value;
   }

   /**
    * tutorial is stored unencoded. The cache is updated even when the database update failed.
    */
   public void setTutorial(int tutorial) {
      try {
         this.db.execute("update master set tutorial = '" + tutorial + "'");
      } catch (QueryException e) {
         e.printStackTrace();
      }

      this.values.put("tutorial", Integer.toString(tutorial));
   }

   /**
    * Raises the item capacity by 10, for example 20 becomes 30. It writes the database and cache
    * and returns the new capacity.
    */
   public int increaseItemMax() throws QueryException, BadPaddingException, IllegalBlockSizeException {
      int max = getItemMaxCnt();
      max += 10;
      String encMax = this.encodeValue(max);
      this.db.execute("update master set itemMaxCnt = '" + encMax + "'");
      this.values.put("itemMaxCnt", encMax);
      return max;
   }
}

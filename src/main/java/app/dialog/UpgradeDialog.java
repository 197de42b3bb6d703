/*
 * Builds a scrollable list of upgrade rows, one per child of the "dwarfTbl" node in SaveData's
 * misc table. Each row shows its current level, current and next values, and a cost button. Levels
 * live in the "castle" table, where ids and levels are stored encrypted through CryptoHelper.
 * onBuild reads each stored level and records it in the levels map. A button press re-reads the
 * level, checks the maximum and the balance, and applies the cost. It then writes SQL, tells the
 * DwarfProgressActor listener and redraws the row. onRefresh then enables or disables every button
 * by affordability, using the levels map filled by onBuild and the handlers.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.HashMap;
import java.util.Locale;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.DwarfProgressActor;
import app.effect2.MessageBanner;
import app.game.unit.DwarfActor;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

public class UpgradeDialog extends BaseDialog {
    /**
     * One button per row, in row order. Each button's name carries its item id for onRefresh.
     */
    private ObjectList<ImageButton> buttons;
    /**
     * Maps each item id to its current level, with 0 meaning no castle row yet. onBuild and the
     * click handlers write it, and onRefresh reads it.
     */
    private HashMap<String, Integer> levels = new HashMap<>();
    /**
     * Told about level changes and new dwarves after a successful purchase, so the game side
     * follows the database.
     */
    private DwarfProgressActor listener = null;
    /**
     * Each child is one upgradable item, keyed by id, with maxlevel, buyType, levelTbl, img, name,
     * defaultData and defaultBuy fields.
     */
    private DataNode dwarfTable = null;
    /**
     * The button that opened this dialog. hide unchecks it so its toggle state matches the dialog
     * being closed.
     */
    private ImageButton levelButton;

    public UpgradeDialog(String title, WindowStyle style, ImageButton levelButton, DwarfProgressActor listener) {
        super(title, style);
        getTitleTable().padTop(89);
        getTitleLabel().setAlignment(1);
        this.levelButton = levelButton;
        this.listener = listener;
        this.buttons = new ObjectList<>();

        this.dwarfTable = SaveData.getInstance()
                .getMiscTable()
                .child("dwarfTbl");

        addCloseButton(550, -55);
        // Non-modal, so input outside the dialog still reaches other actors while it is open.
        setModal(false);
        setMovable(false);
        setResizable(false);
    }

    @Override
    public void onBuild() {
        super.onBuild();

        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Contents_board2")));
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        Table parent = new Table();
        ScrollPane scroller = new ScrollPane(parent, new ScrollPane.ScrollPaneStyle());

        // Any exception while building is printed and ends the loop. Rows already added stay in
        // the list.
        try {
            DataNode.JsonIterator upgradeIter = dwarfTable.iterator();
            while (upgradeIter.hasNext()) {
                DataNode item = upgradeIter.next();
                String id = item.key;
                DataNode levelTbl = item.child("levelTbl");

                int maxLv = item.getInt("maxlevel");
                // The item id is encrypted before it is put into the query, matching how ids are
                // stored in the castle table.
                QueryResult rs = SaveData.getInstance()
                        .queryHero("castle", "level", "id='" + CryptoHelper.getInstance().encrypt(id) + "'");
                int level = 0;
                String currentData = "";
                String nextData = "";
                int buy = 0;
                boolean isLoad = false;

                // Example with maxlevel 5 and stored level 3: the current value comes from
                // levelTbl "3", the next from levelTbl "4", and the cost from levelTbl "3".
                if (rs.next()) {
                    level = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("level")));
                    currentData = levelTbl.child(Integer.toString(level)).getString("data");

                    int next = level + 1;

                    // At the top level there is no next entry, so the next value repeats the
                    // current one.
                    if (next > maxLv) {
                        nextData = levelTbl.child(Integer.toString(level)).getString("data");
                    } else {
                        nextData = levelTbl.child(Integer.toString(next)).getString("data");
                    }

                    buy = levelTbl.child(Integer.toString(level)).getInt("buy");
                    isLoad = true;
                } else {
                    // Never bought: the default value and cost are shown, and the next value is
                    // level 1's data. level stays 0, so the level label is blank.
                    currentData = item.getString("defaultData");
                    nextData = levelTbl.child("1").getString("data");
                    buy = item.getInt("defaultBuy");
                }

                char buyType = item.getChar("buyType");
                Table group = new Table();

                group.setName("tbl_" + id);
                group.setBackground(drawable);
                group.left();

                Image image = new Image(UiHelper.getAtlas("gui").findRegion("figure_of_putting_on"));
                group.add(image).width(100).height(100).padLeft(15);

                // dwarf02 and dwarf03 show an animated DwarfActor instead of a static icon, and
                // dwarf03 also gets a timer icon. Other items use their img region.
                if (id.equals("dwarf02") || id.equals("dwarf03")) {
                    DwarfActor actor = new DwarfActor();
                    actor.setBasePosition(15, 30);
                    group.addActor(actor);

                    if (id.equals("dwarf03")) {
                        Image timer = new Image(UiHelper.getAtlas("icon").findRegion("timer"));
                        timer.setPosition(82, 75);
                        group.addActor(timer);
                    }
                } else {
                    image = new Image(UiHelper.getAtlas("icon").findRegion(item.getString("img")));
                    image.setPosition(25, 20);
                    group.addActor(image);
                }

                Label levelLabel = new Label("Lv " + level, UiHelper.getValueLabelStyle());

                if (!isLoad)
                    levelLabel.setText("");

                levelLabel.setWidth(100);
                // Alignment 1 is libGDX Align.center, used by every centred label in this row.
                levelLabel.setAlignment(1);
                levelLabel.setPosition(15, 20);
                group.addActor(levelLabel);

                image = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
                image.setWidth(210);
                image.setHeight(34);
                image.setPosition(140, 75);
                group.addActor(image);

                Label label = new Label(UiHelper.getBundle().get(item.getString("name")), UiHelper.getTipLabelStyle());
                label.setWidth(210);
                label.setAlignment(1);
                label.setPosition(140, 81);
                group.addActor(label);

                Label currentDataLabel = new Label(currentData, UiHelper.getValueLabelStyle());
                currentDataLabel.setColor(Color.GOLDENROD);
                currentDataLabel.setWidth(90);
                currentDataLabel.setAlignment(1);
                currentDataLabel.setPosition(140, 30);

                image = new Image(UiHelper.getAtlas("gui").findRegion("dropbox_A_arrow_right"));
                image.setBounds(235, 30, 20, 20);

                Label nextDataLabel = new Label(nextData, UiHelper.getValueLabelStyle());
                nextDataLabel.setColor(Color.GOLD);
                nextDataLabel.setWidth(90);
                nextDataLabel.setPosition(260, 30);
                nextDataLabel.setAlignment(1);

                group.addActor(currentDataLabel);
                group.addActor(image);
                group.addActor(nextDataLabel);

                // These finals are captured by the click handler, which runs long after this loop
                // pass has ended.
                final ImageButton button = new ImageButton(buttonStyle);
                final String key = id;
                final int maxLevel = maxLv;
                // This local shadows the levels map field. Inside the handler, levels means the
                // level table, and the map is reached through UpgradeDialog.this.levels.
                final DataNode levels = levelTbl;

                button.setName("btn_" + id);
                this.levels.put(id, level);
                button.setBounds(380, 10, 160, 110);
                this.buttons.add(button);
                group.addActor(button);

                Label levelUpLabel = new Label(UiHelper.getBundle().get("other.levelup"), UiHelper.getCaptionLabelStyle());
                levelUpLabel.setPosition(0, 70);
                levelUpLabel.setWidth(160);
                levelUpLabel.setAlignment(1);
                button.addActor(levelUpLabel);

                Label buyLabel = new Label("", UiHelper.getSubLabelStyle());
                buyLabel.setBounds(30, 23, 130, 30);
                buyLabel.setAlignment(1);
                button.addActor(buyLabel);

                // 'G' means gold. Any other buyType char shows the jewel icon here and is charged
                // in jewels on click.
                if (buyType == 'G') {
                    image = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
                } else {
                    image = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
                }

                image.setPosition(7, 23);
                button.addActor(image);

                // At or above maxlevel the button shows "MAX" and the level-up caption is cleared.
                // onRefresh then keeps the button disabled.
                if (level >= item.getInt("maxlevel")) {
                    buyLabel.setText("MAX");
                    levelUpLabel.setText("");
                } else {
                    // Locale.KOREA with %,d groups thousands with commas, so 12500 shows as
                    // "12,500".
                    buyLabel.setText(String.format(Locale.KOREA, "%,d", buy));
                }

                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ImageButton btn = (ImageButton) actor;

                        try {
                            // Both balances are parsed from SaveData's text form on each press, so
                            // a non-numeric text throws into the catch below.
                            long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                            long jewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
                            String id = CryptoHelper.getInstance().encrypt(key);

                            // The level is re-read from the database instead of the map, so the
                            // cost and the maximum check follow the stored value.
                            QueryResult rs = SaveData.getInstance().queryHero("castle", "level", "id='" +
                                    id + "'");
                            // This stays 1 when no castle row exists, which is the level recorded
                            // after a first purchase.
                            int level = 1;
                            int buy = 0;

                            if (rs.next()) {
                                level = Integer.parseInt(CryptoHelper.getInstance().decrypt(rs.getString("level")));
                                level++;

                                // A stored level already at maxlevel becomes max + 1 here, so the
                                // press is refused with "error.error01".
                                if (level > maxLevel) {
                                    MessageBanner banner = Pools.obtain(MessageBanner.class);
                                    banner.showQuick(UiHelper.getBundle().get("error.error01"));
                                    getStage().addActor(banner);
                                    UiHelper.sceneActors.free(banner);
                                    return;
                                }

                                // The cost is the current level's buy. Example: stored level 2
                                // becomes 3, and the cost is levelTbl "2".buy.
                                buy = levels.child(Integer.toString(level - 1)).getInt("buy");

                                if (buyType == 'G') {
                                    if (buy > gold) {
                                        MessageBanner banner = Pools.obtain(MessageBanner.class);
                                        banner.showQuick(UiHelper.getBundle().get("error.gold"));
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.free(banner);
                                        return;
                                    }

                                    // The cost goes through SaveData's addGold with the false flag
                                    // only after the balance check passes. The HUD gold label is
                                    // then refreshed.
                                    SaveData.getInstance().addGold(false, (long) buy);
                                    HudLabels.getInstance().refreshGold();
                                } else {
                                    if (buy > jewel) {
                                        MessageBanner banner = Pools.obtain(MessageBanner.class);
                                        banner.showQuick(UiHelper.getBundle().get("error.jewel"));
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.free(banner);
                                        return;
                                    }

                                    SaveData.getInstance().addJewel(false, buy);
                                    HudLabels.getInstance().refreshJewel();
                                }

                                // 성에 추가 정보를 등록한다.
                                StringBuilder builder = new StringBuilder();
                                // The new level is encrypted like every stored level, and the
                                // statement ends with ';' so a second statement can follow in one
                                // batch.
                                builder.append("update castle set ");
                                builder.append("level='");
                                builder.append(CryptoHelper.getInstance().encrypt(Integer.toString(level)));
                                builder.append("'");
                                builder.append(" where id= '");
                                builder.append(id);
                                builder.append("' ;");

                                // Upgrading dwarf02 also inserts a dwarf row named by the new
                                // level's name entry, with lastTime '0'. Both statements go
                                // through execBatchSql, then the listener adds the dwarf and
                                // restores its time.
                                if (key.equals("dwarf02")) {
                                    String name = levels.child(Integer.toString(level)).getString("name");

                                    builder.append("insert into dwarf (id,lastTime) values(");
                                    builder.append("'");
                                    builder.append(CryptoHelper.getInstance().encrypt(name));
                                    builder.append("'");
                                    builder.append(",'");
                                    builder.append(0);
                                    builder.append("'");
                                    builder.append("); ");

                                    SaveData.getInstance().execBatchSql(builder.toString());

                                    if (listener != null) {
                                        listener.addDwarf(name, "0");
                                        listener.restoreTime();
                                    }
                                } else {
                                    // Other items need only the single update. The listener
                                    // receives the new level.
                                    SaveData.getInstance().execSql(builder.toString());

                                    if (listener != null) {
                                        listener.setLevel(key, level);
                                    }
                                }
                            } else {
                                // First purchase: the cost is defaultBuy. A castle row is inserted
                                // with level "1", encrypted.
                                buy = item.getInt("defaultBuy");

                                if (buyType == 'G') {
                                    if (buy > gold) {
                                        MessageBanner banner = Pools.obtain(MessageBanner.class);
                                        banner.showQuick(UiHelper.getBundle().get("error.gold"));
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.free(banner);
                                        return;
                                    }

                                    SaveData.getInstance().addGold(false, (long) buy);
                                    HudLabels.getInstance().refreshGold();
                                } else {
                                    if (buy > jewel) {
                                        MessageBanner banner = Pools.obtain(MessageBanner.class);
                                        banner.showQuick(UiHelper.getBundle().get("error.jewel"));
                                        getStage().addActor(banner);
                                        UiHelper.sceneActors.free(banner);
                                        return;
                                    }

                                    SaveData.getInstance().addJewel(false, buy);
                                    HudLabels.getInstance().refreshJewel();
                                }

                                // 성에 추가 정보를 등록한다.
                                StringBuilder builder = new StringBuilder();
                                builder.append("insert into castle (id,level) values(");
                                builder.append("'");
                                builder.append(CryptoHelper.getInstance().encrypt(key));
                                builder.append("'");
                                builder.append(",'");
                                builder.append(CryptoHelper.getInstance().encrypt("1"));
                                builder.append("'");
                                builder.append("); ");

                                // Buying dwarf02 for the first time also inserts a dwarf row with
                                // the fixed name "dwarf2", encrypted.
                                if (key.equals("dwarf02")) {
                                    String name = CryptoHelper.getInstance().encrypt("dwarf2");
                                    builder.append("insert into dwarf (id,lastTime) values(");
                                    builder.append("'");
                                    builder.append(name);
                                    builder.append("'");
                                    builder.append(",'");
                                    builder.append(0);
                                    builder.append("'");
                                    builder.append(") ");

                                    SaveData.getInstance().execBatchSql(builder.toString());
                                    listener.addDwarf("dwarf2", "0");
                                    listener.restoreTime();
                                } else {
                                    SaveData.getInstance().execSql(builder.toString());

                                    listener.setLevel(key, 1);
                                }
                            }

                            // The map and the row labels are brought up to date without rebuilding
                            // the dialog, so onRefresh sees the new level.
                            UpgradeDialog.this.levels.put(key, level);
                            levelLabel.setText("Lv " + level);

                            // Example with maxlevel 5 reaching level 5: the next value repeats the
                            // current one and the cost is 0, which the check below replaces with
                            // "MAX".
                            String currentData = levels.child(Integer.toString(level)).getString("data");
                            String nextData = currentData;
                            buy = 0;

                            if (level < maxLevel) {
                                nextData = levels.child(Integer.toString(level + 1)).getString("data");
                                buy = levels.child(Integer.toString(level)).getInt("buy");
                            }

                            currentDataLabel.setText(currentData);

                            nextDataLabel.setText(nextData);

                            buyLabel.setText(String.format(Locale.KOREA, "%,d", buy));

                            if (level >= maxLevel) {
                                buyLabel.setText("MAX");
                            }

                            SoundManager.getInstance().playSoundIfIdle("click1");
                            // Re-evaluates every button, since the cost just spent may leave other
                            // rows unaffordable.
                            onRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Each row is a fixed 565 by 130 cell stacked vertically inside the scroll pane.
                parent.add(group).width(565).height(130).padBottom(2).row();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scroller is 570 by 430, and align 2 is libGDX Align.top, pinning the content to the
        // top of the table.
        getContentTable().add(scroller).width(570).height(430).padTop(60);
        getContentTable().align(2);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
        long jewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
        CryptoHelper.getInstance();

        try {
            for (int i = 0; i < buttons.size; i++) {
                ImageButton button = buttons.get(i);
                // The item id is recovered by stripping the "btn_" prefix set in onBuild. It keys
                // both dwarfTable and the levels map.
                String id = button.getName().replace("btn_", "");
                DataNode item = dwarfTable.child(id);
                DataNode levelTbl = item.child("levelTbl");
                int level = levels.get(id);
                boolean isLoad = true;

                // Level 0 means never bought, so the cost is defaultBuy instead of a levelTbl
                // entry.
                if (level <= 0) {
                    isLoad = false;
                }

                if (level < item.getInt("maxlevel")) {
                    char buyType = item.getChar("buyType");
                    int buy = 0;

                    if (isLoad) {
                        buy = levelTbl.child(Integer.toString(level)).getInt("buy");
                    } else {
                        buy = item.getInt("defaultBuy");
                    }

                    // Here 'J' means jewels and every other buyType is compared against gold. The
                    // button is disabled only when the cost exceeds the balance, so an exact
                    // balance is enough.
                    if (buyType == 'J') {
                        if (buy > jewel) {
                            button.setDisabled(true);
                        } else {
                            button.setDisabled(false);
                        }
                    } else {
                        if (buy > gold) {
                            button.setDisabled(true);
                        } else {
                            button.setDisabled(false);
                        }
                    }
                } else {
                    // Rows at maxlevel stay disabled whatever the balance is.
                    if (!button.isDisabled()) {
                        button.setDisabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        levelButton.setChecked(false);
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // The click sound plays before the dialog is shown, on every show call.
        SoundManager.getInstance().playUiClick();
        return super.show(stage, action);
    }
}

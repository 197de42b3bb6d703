/*
 * Keeps a stone counter, shown as a progress bar, that fills over time as dwarf actors build up
 * seconds. setup reads the capacity and interval for the current castle level, builds the bar and
 * six waypoints, and creates a DwarfActor for each saved dwarf row. restoreTime gets a server
 * time, either from the cached encrypted stamps or from a background fetch, and passes it to
 * applyElapsed, which turns each dwarf's time since its lastTime into whole stones. A click
 * collects the stones after a fresh server-time fetch and flies the icon away. setup must run
 * before any other method that touches progressBar, dwarfs or group.
 */
package app.effect2;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.dialog.MessageDialog;
import app.game.unit.DwarfActor;
import app.monster2.MainScreen;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import core2.Time;
import ui.AppContext;
import util.Vec2;
import util2.Clock;
import util2.DataNode;
import util2.ObjectList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.LinkedHashMap;

public class DwarfProgressActor extends Actor {


    /**
     * Used only by draw, to switch to MainScreen after the idle reset.
     */
    AppContext screen;
    /**
     * Advanced in draw only while a server time is cached and pending is zero or below; boostDwarf
     * sets it back to zero.
     */
    public float elapsed = 0; // seconds since last grant
    Image icon;
    // Anchor passed to each dwarf
    float anchorX = 0f, anchorY = 0f;
    public ProgressBar progressBar;
    /**
     * Replaced by setup from the dwarf03 config entry and later by setLevel; each dwarf gets the
     * value current at its creation.
     */
    private float interval = 90f; // seconds per +1 stone
    private Label timeLabel;
    /**
     * Six waypoints in insertion order, each mapped to an empty string; the same map is handed to
     * every dwarf.
     */
    private LinkedHashMap<Vec2, String> points;
    ObjectList<DwarfActor> dwarfs;
    private DataNode config = null;

    Group group;
    /**
     * Blocks a second collect while one is waiting for the server; it is cleared only on the
     * application loop.
     */
    boolean busy = false;
    /**
     * This class only ever increments it (on boosts, elapsed applications, collects and the idle
     * reset); draw's idle check runs only while it is zero or below.
     */
    public int pending = 0;
    /**
     * A single reusable move to a point near the top centre of the design area, lasting 0.7
     * seconds, used to fly the icon after a collect.
     */
    MoveToAction moveAction;

    public DwarfProgressActor(AppContext screen) {
        super();
        this.screen = screen;
        timeLabel = new Label("", UiHelper.getSubLabelStyle());
        timeLabel.setAlignment(Align.center);
        timeLabel.setWidth(140);
        icon = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
        moveAction = new MoveToAction();
        moveAction.setPosition(AssetLoader.designWidth / 2 + 102, AssetLoader.designHeight - 48);
        moveAction.setDuration(0.7f);
        // setup iterates this table and setLevel looks up its children by dwarf key.
        config = SaveData.getInstance().getMiscTable().child("dwarfTbl");
    }

    /**
     * Needs setup to have assigned group, dwarfs and points first; the dwarf gets the current
     * anchor, the shared waypoints, this actor as owner, its saved lastTime and the current
     * interval.
     */
    public void addDwarf(String dwarfId, String lastTime) {
        DwarfActor dwarf = new DwarfActor();
        dwarf.init(anchorX, anchorY, dwarfId, points, this, lastTime, interval);
        dwarfs.add(dwarf);
        group.addActor(dwarf);
    }

    /**
     * Grants one stone at once when the bar is not full and returns true; a full bar returns false
     * and changes nothing. If changeStone throws, pending and elapsed are already changed but the
     * bar and label keep their old value, and true is still returned.
     */
    public boolean boostDwarf(String id, long lastTime) {
        if (progressBar.getValue() < progressBar.getMaxValue()) {
            try {
                pending++;
                // Restarting elapsed postpones draw's idle reset.
                elapsed = 0;

                // This update of the boosted dwarf's lastTime is handed to changeStone together
                // with the stone change.
                String remoteSql = ";update dwarf set lastTime="+lastTime+" where id = '" + id + "'";
                SaveData.getInstance().changeStone(true, 1, (int) progressBar.getMaxValue(), remoteSql);
                progressBar.setValue(progressBar.getValue() + 1);
                updateLabel();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * With cached stamps, the current server time is estimated as the cached server time plus the
     * local time passed since caching; e.g. a server stamp of 1,000,000, a local stamp of 400 and
     * a clock now at 1,400 give applyElapsed(1,001,000).
     */
    public void restoreTime() {
        if (UiHelper.serverTimeToken != null) {
            // Load server time
            try {
                long VALID_TIME = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.serverTimeToken));
                // Load local time
                long prevAppTime = Long.parseLong(CryptoHelper.getInstance().decrypt(UiHelper.localTimeToken));
                // Stamps that are zero or below, or whose yyyyMMdd form does not start with "20",
                // are ignored, so the bar stays hidden.
                if (VALID_TIME > 0 && UiHelper.formatDate(VALID_TIME, "yyyyMMdd").startsWith("20")) {
                    applyElapsed(VALID_TIME + (Clock.now() - prevAppTime));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {

            // Without cached stamps the server is asked only for a logged-in user. The request
            // runs on a separate thread, and its result is posted back so the tokens and
            // applyElapsed are updated on the application loop.
            if (UiHelper.user.isLoggedIn()) {
                Thread s = new Thread(new Runnable() {
                    public void run() {
                        try {
                            final long VALID_TIME = UiHelper.user.getServerTime();

                            Time.app.postRunnable(new Runnable() {
                                public void run() {
                                    if (UiHelper.isValidTimestamp(VALID_TIME)) {
                                        try {
                                            // Caching both stamps lets later calls take the first
                                            // branch without another request; a failed fetch
                                            // leaves them null, so the next call will fetch again.
                                            UiHelper.serverTimeToken = CryptoHelper.getInstance()
                                                    .encrypt(Long.toString(VALID_TIME));
                                            UiHelper.localTimeToken = CryptoHelper.getInstance()
                                                    .encrypt(Long.toString(Clock.now()));
                                            applyElapsed(VALID_TIME);
                                        } catch (Exception e3) {
                                            e3.printStackTrace();
                                        }

                                    }
                                }
                            });
                        } catch (Exception e2) {
                        }
                    }
                });
                s.start();
            }

        }

    }

    /**
     * Both getters truncate the bar's float values to int.
     */
    public int getProgress() {
        return (int) progressBar.getValue();
    }

    public int getMaxProgress() {
        return (int) progressBar.getMaxValue();
    }

    /**
     * (x, y) places the bar, (ax, ay) is the anchor for each dwarf, and (x1, y1) and (x2, y2) are
     * the two origins the waypoints are built from. Capacity falls back to 5 when no dwarf01 entry
     * is read.
     */
    public void setup(float x, float y, float ax, float ay, float x1, float y1, float x2, float y2,
            ObjectList<DwarfActor> dwarfs, Group group) {
        this.dwarfs = dwarfs;
        int maxValue = 5;

        int currentStone = SaveData.getInstance().getCurrentStone();
        this.group = group;
        // Store the anchor passed to each dwarf
        this.anchorX = ax;
        this.anchorY = ay;

        busy = false;

        // For each config entry, a castle row whose id is the encrypted key means the key's
        // levelTbl entry for that level is used; without one, defaultData is used. Only dwarf01
        // (capacity) and dwarf03 (interval) have an effect. An exception stops the loop but keeps
        // the values already read.
        try {
            DataNode.JsonIterator dwarfIter = config.iterator();
            while (dwarfIter.hasNext()) {
                DataNode node = dwarfIter.next();
                String key = node.key;
                QueryResult result = null;
                boolean isCastle = false;
                String level = "1";
                // Determine level
                result = SaveData.getInstance().queryHero("castle", "level",
                        "id='" + CryptoHelper.getInstance().encrypt(key) + "'");
                if (result.next()) {
                    level = CryptoHelper.getInstance().decrypt(result.getString("level"));
                    isCastle = true;
                }

                if (isCastle) {
                    DataNode levelTbl = node.child("levelTbl");
                    if (key.equals("dwarf01")) {
                        maxValue = levelTbl.child(level).getInt("data");
                    } else if (key.equals("dwarf03")) {
                        interval = levelTbl.child(level).getFloat("data");
                    }
                } else {
                    if (key.equals("dwarf01")) {
                        maxValue = node.getInt("defaultData");
                    } else if (key.equalsIgnoreCase("dwarf03")) {
                        interval = node.getFloat("defaultData");

                    }
                }

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Color col = new Color();
        col.set(0.3f, 0.3f, 0.8f, 1f);
        ProgressBar.ProgressBarStyle pbs = new ProgressBar.ProgressBarStyle();
        pbs.background = UiHelper.createSolidDrawable(0, 22, Color.BLACK);
        pbs.background.setRightWidth(1);
        pbs.knobBefore = UiHelper.createSolidDrawable(70, 20, col);
        pbs.knob = UiHelper.createSolidDrawable(0, 22, Color.BLACK);
        // Range 0 to maxValue in steps of 1; setValue clamps, so a saved count above capacity
        // shows as full.
        progressBar = new ProgressBar(0, maxValue, 1, false, pbs);
        progressBar.setBounds(x, y, 140, 22);
        progressBar.setValue(currentStone);

        timeLabel.setPosition(x, y + 10);
        icon.setPosition(x - 30, y - 4);
        icon.setTouchable(Touchable.disabled);
        updateLabel();
        // The bounds enclose the icon, bar and label (40 left and 30 below the bar, 190 by 80), so
        // a click anywhere on them hits this actor.
        this.setBounds(x - 40, y - 30, 190, 80);

        points = new LinkedHashMap<Vec2, String>();
        ObjectList<Vec2> vecs = new ObjectList<Vec2>();
        // Each origin gives two points 75 to the right, at +5 and +95 in height, plus a middle
        // point at (+90, +50); e.g. x1=100, y1=200 gives (175, 295), (175, 205) and (190, 250).
        for (int i = 0; i < 6; i++) {
            Vec2 v = new Vec2();
            if (i == 0) {
                v.set(x1 + 75, y1 + 95);
            } else if (i == 1) {
                v.set(x1 + 75, y1 + 5);
            } else if (i == 2) {
                v.set(x2 + 75, y2 + 5);
            } else if (i == 3) {
                v.set(x2 + 75, y2 + 95);
            } else if (i == 4) {
                v.set(x1 + 90, y1 + 50);
            } else if (i == 5) {
                v.set(x2 + 90, y2 + 50);
            }
            vecs.add(v);
        }
        vecs.trim();
        for (int i = 0; i < vecs.size; i++) {

            points.put(vecs.get(i), "");
        }

        CryptoHelper crypto = CryptoHelper.getInstance();
        String dwarfId = "";
        String lastTime = "";
        try {
            QueryResult result = SaveData.getInstance().queryAll("dwarf", null);

            while (result.next()) {
                dwarfId = crypto.decrypt(result.getString("id"));
                lastTime = result.getString("lastTime");
                // Reset timestamps that do not look like a valid date.
                if (lastTime != null && !lastTime.equals("0")) {
                    String rtDate = UiHelper.formatDate(Long.parseLong(lastTime), "yyyyMMdd");
                    if (!rtDate.startsWith("20")) {
                        lastTime = "0";
                    }
                }

                addDwarf(dwarfId, lastTime);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Stays hidden until applyElapsed receives a positive server time.
        setVisible(false);
        this.addListener(new ClickListener() {
            public void clicked(InputEvent event, float eventX, float eventY) {
                // A collect starts only with at least one stone and none already in progress. It
                // shows a wait dialog and fetches the server time text off the application loop.
                if (progressBar.getValue() > 0 && (!busy)) {

                    busy = true;

                    final MessageDialog msgDg = UiHelper.getMessageDialog();
                    msgDg.showMessage(UiHelper.localize("other.wait"));
                    getStage().addActor(msgDg);
                    Thread s = new Thread(new Runnable() {
                        public void run() {
                            try {
                                final String serverText = UiHelper.user.getServerTimeText();

                                Time.app.postRunnable(new Runnable() {
                                    public void run() {
                                        try {
                                            MessageDialog dialog = UiHelper.messageDialog;
                                            if (dialog != null)
                                                dialog.hide();

                                            busy = false;

                                            // With no server text nothing is collected; busy is
                                            // already cleared, so the player can click again.
                                            if (serverText != null) {
                                                UiHelper.loadServerTime(serverText);
                                                long VALID_TIME = Long.parseLong(serverText);
                                                pending++;
                                                UiHelper.serverTimeToken = CryptoHelper.getInstance()
                                                        .encrypt(Long.toString(VALID_TIME));
                                                UiHelper.localTimeToken = CryptoHelper.getInstance()
                                                        .encrypt(Long.toString(Clock.now()));
                                                // The amount collected is capped at the capacity.
                                                int tmpCurStone = (int) progressBar.getValue();
                                                if (tmpCurStone > progressBar.getMaxValue()) {
                                                    tmpCurStone = (int) progressBar.getMaxValue();
                                                }
                                                SoundManager.getInstance().playSoundNow("click2");
                                                // A full bar had stopped the dwarfs from accruing,
                                                // so every dwarf's clock restarts at the server
                                                // time, both in the database and on each actor.
                                                if (progressBar.getValue() >= progressBar.getMaxValue()) {
                                                    SaveData.getInstance()
                                                            .execSql("update dwarf set lastTime=" + VALID_TIME + " ");
                                                    for (int i = 0; i < dwarfs.size; i++) {
                                                        dwarfs.get(i).markBoosted(VALID_TIME);
                                                    }
                                                }
                                                // Brings the bar down to zero, or to the part above
                                                // capacity if the value exceeded it.
                                                progressBar.setValue(progressBar.getValue() - tmpCurStone);

                                                // The bar change is saved with no extra SQL, the
                                                // same amount is passed to addStone, and quest
                                                // counter 'D' advances by it.
                                                SaveData.getInstance().changeStone(false, tmpCurStone,
                                                        (int) progressBar.getMaxValue(), null);

                                                SaveData.getInstance().addStone(true, tmpCurStone);
                                                updateLabel();

                                                QuestState.getInstance().addQuestValue('D', tmpCurStone);
                                                // Every dwarf's lastTime is set to the server time
                                                // whether or not the bar was full.
                                                for (int i = 0; i < dwarfs.size; i++) {
                                                    dwarfs.get(i).lastTime = VALID_TIME;
                                                }

                                                // The icon is added to the stage to play the flight;
                                                // when it ends, the HUD is refreshed and the icon
                                                // goes back beside the bar.
                                                getStage().addActor(icon);
                                                final float x0 = x;
                                                final float y0 = y;

                                                icon.addAction(Actions.sequence(moveAction, Actions.run(new Runnable() {
                                                    public void run() {
                                                        HudLabels.getInstance().refreshKey();
                                                        icon.setPosition(x0 - 30, y0 - 4);
                                                    }
                                                })));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            busy = false;
                                        }
                                    }
                                });
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                // A failed fetch hides the wait dialog and clears busy on the
                                // application loop.
                                Time.app.postRunnable(new Runnable() {
                                    public void run() {
                                        msgDg.hide();
                                        busy = false;
                                    }
                                });
                            }
                        }
                    });
                    s.start();

                }

            }

        });
    }

    /**
     * Shows whole numbers, e.g. a value of 3 with capacity 5 reads "3 / 5".
     */
    public void updateLabel() {
        if (timeLabel != null) {
            timeLabel.setText((int) progressBar.getValue() + " / " + (int) progressBar.getMaxValue());
        }
    }

    /*
     * ---------------------------------------------------------------------------------- Applying elapsed time ----------------------------------------------------------------------------------
     */
    public void applyElapsed(long VALID_TIME) {
        // A zero or negative time is ignored, and the bar stays hidden.
        if (VALID_TIME <= 0) {
            return;
        }
        setVisible(true);
        pending++;
        // If elapsed >= interval, process it continuous.

        int dwarfAmount = 0;

        for (int i = 0; i < dwarfs.size; i++) {
            DwarfActor dwarf = dwarfs.get(i);

            // Once the bar is full, the remaining dwarfs are skipped and keep their old lastTime.
            if (progressBar.getValue() < progressBar.getMaxValue()) {

                long lastTime = dwarf.getLastTime();

                // A dwarf with no saved time starts counting from the server time with nothing
                // carried over.
                if (lastTime <= 0) {
                    dwarf.update(VALID_TIME, 0);
                } else {
                    // If (current time - last time >= interval) --> add += (remainer)
                    // Then add to total.
                    float elapsedSec = (VALID_TIME > lastTime) ? (VALID_TIME - lastTime) / 1000 : 0;

                    // Elapsed time equal to or below the interval grants nothing; it is added to
                    // the dwarf as partial progress and its lastTime moves forward.
                    if (elapsedSec > interval) {
                        int amount = (int) (elapsedSec / interval);
                        dwarfAmount += amount;
                        float remainedSec = elapsedSec % interval;
                        // Clamp at the maximum; the dwarf then restarts without remainder.
                        int dwarfMoney = (int) progressBar.getValue() + amount;
                        if (dwarfMoney > progressBar.getMaxValue()) {
                            dwarfMoney = (int) progressBar.getMaxValue();
                            dwarf.update(VALID_TIME, 0);
                        } else {

                            dwarf.update(VALID_TIME, remainedSec);
                        }
                        progressBar.setValue(dwarfMoney);

                    } else {
                        dwarf.addElapsed(elapsedSec);
                        dwarf.lastTime = VALID_TIME;
                    }

                }
            }
        }

        // * Update database immediately.
        if (dwarfAmount > 0) {
            try {
                SaveData.getInstance().changeStone(true, dwarfAmount, (int) progressBar.getMaxValue(), null);
                updateLabel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unknown keys and keys without a levelTbl are ignored. For dwarf01 the level sets the
     * capacity, and setRange clamps the current value to it. For dwarf03 it sets the interval here
     * and on each existing dwarf.
     */
    public void setLevel(String hero, int level) {

        DataNode node = config.child(hero);
        if (node == null) {
            return;
        }
        DataNode levelTbl = node.child("levelTbl");
        if (levelTbl == null) {
            return;
        }
        if (hero.equals("dwarf01")) {
            int maxMoney = levelTbl.child(Integer.toString(level)).getInt("data");
            if (progressBar != null) {
                progressBar.setRange(0, maxMoney);
            }

            updateLabel();
        } else if (hero.equalsIgnoreCase("dwarf03")) {
            float d = levelTbl.child(Integer.toString(level)).getFloat("data");
            this.interval = d;
            for (int i = 0; i < dwarfs.size; i++) {
                dwarfs.get(i).setInterval(d);
            }
        }

    }

    /*
     * ---------------------------------------------------------------------------------- Drawing ----------------------------------------------------------------------------------
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The bar, icon and label are not children, so they are drawn here by hand.
        super.draw(batch, parentAlpha);

        progressBar.draw(batch, parentAlpha);
        icon.draw(batch, parentAlpha);
        timeLabel.draw(batch, parentAlpha);

        if (UiHelper.serverTimeToken != null) {
            // The short-circuit advances elapsed only while pending is zero or below. With
            // interval 90, an empty bar after 100 idle seconds resets every dwarf's lastTime to
            // '0' and reloads MainScreen with 'H'; the pending++ stops it from firing again.
            if (pending <= 0 && (elapsed += Time.DeltaTimer.getDelta()) >= interval + 10) {
                if (pending <= 0) {
                    if (progressBar.getValue() <= 0) {
                        pending++;
                        try {
                            SaveData.getInstance().execSql("update dwarf set lastTime = '0'");
                            screen.setScreen(new MainScreen(screen, 'H'));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}

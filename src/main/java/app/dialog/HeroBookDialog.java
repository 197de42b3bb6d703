/*
 * Lists the visible heroes as a scrollable grid of cards, five per row, and each card shows a
 * name, a portrait, grade stars and a grade-exp bar. The constructor only builds the title, the
 * close button and the styles the cards share. onBuild reads the hero table from SaveData, merges
 * in the decrypted per-hero rows, inserts default rows for heroes that have none, and lays out the
 * cards. A card click hides this dialog and opens the hero detail through UiHelper.showHeroDetail.
 * refreshHero later updates one card through the actor names set in onBuild, so it only works
 * after onBuild has run.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

import app.core.CryptoHelper;
import app.core.UiHelper;
import widget.LevelSlider;
import db.QueryResult;
import game.audio.SaveData;
import game.audio.SoundManager;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;

public class HeroBookDialog extends BaseDialog {
    /**
     * Grid of hero cards; it is also the area where clicks do not close the dialog.
     */
    Table heroTable;
    public ScrollPane heroScroll;
    private DataNode heroList;
    /**
     * Every listed hero id, each with a comma in front (",a,b"); this list is passed on to the
     * detail view.
     */
    String heroIds = "";
    /**
     * Ids of heroes shown with the grey portrait, each followed by a comma; refreshHero removes an
     * id when it swaps in the colour portrait.
     */
    String lockedIds = "";
    /**
     * Registry that holds this dialog under "heroBookDialog"; refreshHero sets that entry to null
     * when it closes the dialog.
     */
    private DialogRegistry<String, BaseDialog> dialogManager;
    /**
     * These styles and the panel background are shared by every card built in onBuild, so they are
     * made once here.
     */
    ProgressBar.ProgressBarStyle barStyle;
    ImageButton.ImageButtonStyle buttonStyle;
    TextureRegionDrawable panelBackground;
    /**
     * Collects the per-hero buttons named "btn_<id>" that onBuild makes.
     */
    private ObjectList<ImageButton> heroButtons;
    /**
     * Per-grade rows from the evolve table; the "gradeMax" of a grade is the full length of the
     * exp bar.
     */
    private DataNode evolveData;

    public HeroBookDialog(String title, WindowStyle windowStyle, DialogRegistry<String, BaseDialog> dialogManager) {
        super(title, windowStyle);
        this.dialogManager = dialogManager;

        Actor titleBg = new Image(UiHelper.getAtlas("gui").findRegion("TTL_ribbon_black"));
        titleBg.setBounds(290f, -32f, 240f, 60f);

        Label label = new Label(UiHelper.getBundle().get("other.heroBook"), UiHelper.getHintLabelStyle());
        label.setAlignment(Align.center);
        label.setBounds(290f, -32f, 240f, 60f);

        getTitleTable().addActor(titleBg);
        getTitleTable().addActor(label);

        addCloseButton(769f, -30f);

        setModal(true);
        setMovable(false);
        setResizable(false);

        heroList = SaveData.getInstance().getHeroTable();
        heroButtons = new ObjectList<>();

        // This single drawable is the background of every card.
        panelBackground = new TextureRegionDrawable(new TextureRegion(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_List_Board"))));

        Color levelColor = new Color(0.1f, 0.85f, 0.1f, 0.75f);
        barStyle = new ProgressBar.ProgressBarStyle();
        // Green fill for the exp bar, 18 units high; a minimum width of 0 lets the fill shrink to
        // nothing at 0 exp.
        barStyle.knobBefore = UiHelper.createSolidDrawable(120, 18, levelColor);
        barStyle.knobBefore.setMinHeight(18f);
        barStyle.knobBefore.setMinWidth(0f);

        buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        buttonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buttonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
    }

    @Override
    public void onBuild() {
        // evolveData and the named card actors exist only after this method, and refreshHero
        // depends on both.
        super.onBuild();

        heroTable = new Table();
        evolveData = SaveData.getInstance().getMiscTable().get("evolveTbl").get("evolve");

        CryptoHelper helper = CryptoHelper.getInstance();
        try {
            // Maps a hero name to its decrypted "isCall-grade-gradeExp" string, for example
            // "Y-3-40" for a called hero at grade 3 with 40 exp; each row id is turned into that
            // name through UiHelper.heroNamesById.
            HashMap<String, String> heroInfo = new HashMap<>();

            QueryResult result = SaveData.getInstance().queryHeroDetail(null, null, null);
            while (result.next()) {
                heroInfo.put((String)UiHelper.heroNamesById.get(result.getString("id")),
                        helper.decrypt(result.getString("isCall")) + "-"
                                + helper.decrypt(result.getString("grade")) + "-"
                                + helper.decrypt(result.getString("gradeExp"))
                );
            }

            DataNode.JsonIterator ji = heroList.iterator();
            int i=0;
            while (ji.hasNext()) {
                DataNode next = ji.next();

                char heroType = next.getChar("heroType");
                // Only heroes flagged isShow whose heroType is not 'M' get a card.
                if (next.getBoolean("isShow") && heroType != 'M') {
                    String heroId = next.name;
                    // A hero with no stored row gets one inserted and defaults to "N-1-0": not
                    // called, grade 1, 0 exp. If the insert throws, the error is only printed.
                    if (heroInfo.get(heroId) == null) {
                        try {
                            StringBuilder sb = new StringBuilder();
                            SaveData.getInstance().appendHeroInsert(next, sb);
                            SaveData.getInstance().execSql(sb.toString());

                            heroInfo.put(heroId, "N-1-0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    String heroStr = heroInfo.get(heroId);

                    // Splits on the hyphen, so none of the three decrypted values may contain one.
                    String[] heroInfos = heroStr.split("\\-");
                    heroIds += ","+heroId;

                    // Only "Y" counts as called; any other first part shows the grey portrait
                    // below.
                    boolean heroIsCall = heroInfos[0].equals("Y");
                    int heroGrade = Integer.parseInt(heroInfos[1]);
                    int heroGradeExp = Integer.parseInt(heroInfos[2]);
                    // The bar's maximum comes from the current grade's row, so the length of a
                    // card's bar changes with the grade.
                    int heroGradeExpMax = evolveData.get(Integer.toString(heroGrade)).getInt("gradeMax");
                    char heroGradeType = next.getChar("gradeType");

                    Table outerTbl = new Table();
                    // refreshHero finds a card's parts by these names (tbl_, img_, starTbl_, bar_
                    // and barTxt_ followed by the hero id), so renaming any of them breaks the
                    // refresh.
                    outerTbl.setName("tbl_"+heroId);

                    Table heroTbl = new Table();
                    heroTbl.setBackground(panelBackground);

                    Actor heroNameBg = new Image(UiHelper.getAtlas("gui").findRegion("Coupon_window"));
                    heroNameBg.setWidth(130f);
                    heroNameBg.setHeight(34f);
                    heroNameBg.setPosition(10f, 6f+154f);
                    heroTbl.addActor(heroNameBg);

                    Label heroNameLabel = new Label(UiHelper.getBundle().get("hero."+heroId), UiHelper.getTipLabelStyle());
                    heroNameLabel.setPosition(10f, 7f+160f);
                    heroNameLabel.setWidth(130f);
                    heroNameLabel.setAlignment(Align.center);
                    // Names of grade type 'A' are white and all others sky blue; the same type
                    // also picks the heroPanel region.
                    if (heroGradeType == 'A') {
                        heroNameLabel.setColor(Color.WHITE);
                    } else {
                        heroNameLabel.setColor(Color.SKY);
                    }
                    heroTbl.addActor(heroNameLabel);

                    TextureRegionDrawable drawable = new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("heroPanel"+heroGradeType));
                    ImageButton heroBtn = new ImageButton(drawable);
                    heroBtn.setName("heroPanel_"+heroId);
                    heroBtn.setBounds(15f, 40f, 120f, 120f);

                    heroBtn.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            SoundManager.getInstance().playUiClick();
                            // The book hides itself before opening the detail view and passes the
                            // full id list and the stage it is on.
                            setVisible(false);
                            UiHelper.showHeroDetail(heroId, dialogManager, getStage(), heroIds, '1', 'A');
                        }
                    });

                    heroTbl.addActor(heroBtn);

                    Actor heroImage;
                    if (heroIsCall) {
                        heroImage = new Image(UiHelper.getAtlas("icon").findRegion("panel_"+heroId));
                    } else {
                        heroImage = new Image(UiHelper.getAtlas("icon").findRegion("gpanel_"+heroId));
                        lockedIds += heroId+",";
                    }
                    heroImage.setName("img_"+heroId);
                    heroImage.setPosition(5f, 5f);
                    heroBtn.addActor(heroImage);

                    Table starTbl = new Table();
                    starTbl.setName("starTbl_"+heroId);
                    starTbl.setWidth(150f);
                    starTbl.setHeight(35f);
                    starTbl.align(Align.center);
                    starTbl.setPosition(0f, 40f);
                    heroTbl.addActor(UiHelper.addStarImages(starTbl, heroGrade));

                    LevelSlider barImage = new LevelSlider(0, heroGradeExpMax, 1, false, barStyle);
                    barImage.setName("bar_"+heroId);
                    barImage.setBounds(15f, 10f, 120f, 20f);
                    barImage.leftButton = false;
                    barImage.setValue(heroGradeExp);
                    heroTbl.addActor(barImage);

                    Label level = new Label(heroGradeExp + " / " + heroGradeExpMax, UiHelper.getValueLabelStyle());
                    level.setName("barTxt_"+heroId);
                    level.setAlignment(Align.center);
                    level.setBounds(15f, 10f, 120f, 20f);
                    heroTbl.addActor(level);

                    outerTbl.add(heroTbl).width(150f).height(200f).padBottom(2f);
                    outerTbl.row();

                    ImageButton tmpBtn = new ImageButton(buttonStyle);
                    tmpBtn.setName("btn_"+heroId);
                    heroButtons.add(tmpBtn);

                    // Cards 1 to 4 of a row get right padding; the fifth ends the row and resets
                    // the counter to 0, so rows break after cards 5, 10, 15 and so on.
                    i++;
                    if (i < 5) {
                        heroTable.add(outerTbl).padBottom(10f).padRight(5f);
                    } else {
                        heroTable.add(outerTbl).padBottom(10f).row();
                        i = 0;
                    }
                }
            }

            // The grid scrolls inside an 800 by 420 area below the title.
            heroScroll = new ScrollPane(heroTable, new ScrollPane.ScrollPaneStyle());
            getContentTable().add(heroScroll).width(800f).height(420f).padTop(15f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count, so clicks on a card or a
                // button never reach this check; such a click inside heroTable's bounds is also
                // ignored, and any other click closes the dialog.
                if (event.getTarget() instanceof HeroBookDialog) {
                    if (x > heroTable.getX() && x <= heroTable.getX() + heroTable.getWidth() &&
                            y > heroTable.getY() && y <= heroTable.getY() + heroTable.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Re-reads one hero's stored row and updates that hero's card in place.
     */
    public void refreshHero(String heroId) {
        Table tbl = findActor("tbl_"+heroId);
        if (tbl != null) {
            try {
                LevelSlider levelBar = tbl.findActor("bar_"+heroId);
                Label levelBarTxt = tbl.findActor("barTxt_"+heroId);
                Table starTbl = tbl.findActor("starTbl_"+heroId);
                Image image = tbl.findActor("img_"+heroId);

                // The row is found by the id mapped from the hero name through
                // UiHelper.heroIdsByName, the reverse of the lookup in onBuild.
                QueryResult heroDetail = SaveData.getInstance().queryById(UiHelper.heroIdsByName.get(heroId));
                if (heroDetail.next()) {
                    int heroGrade = Integer.parseInt(CryptoHelper.getInstance().decrypt(heroDetail.getString("grade")));
                    int heroGradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(heroDetail.getString("gradeExp")));
                    int heroGradeExpMax = evolveData.get(Integer.toString(heroGrade)).getInt("gradeMax");

                    // A hero still listed as locked gets the colour portrait once, and removing
                    // its id from lockedIds keeps later refreshes from swapping it again.
                    if (lockedIds.indexOf(heroId) > -1) {
                        lockedIds = lockedIds.replace(heroId, "");

                        TextureRegionDrawable colorImageDrawable = new TextureRegionDrawable(UiHelper.getAtlas("icon").findRegion("panel_" + heroId));
                        image.setDrawable(colorImageDrawable);
                    }

                    // The range is set before the value, so the exp is placed against the new
                    // grade's maximum.
                    levelBar.setRange(0, heroGradeExpMax);
                    levelBar.setValue(heroGradeExp);
                    levelBarTxt.setText(heroGradeExp+" / "+heroGradeExpMax);

                    // The old stars are cleared first so that the new grade's stars replace them
                    // rather than add to them.
                    starTbl.clear();
                    UiHelper.addStarImages(starTbl, heroGrade);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, and also when no card carries this id, the dialog closes and its
                // registry entry is cleared.
                hide(null);
                dialogManager.put("heroBookDialog", null);
            }
        } else {
            hide(null);
            dialogManager.put("heroBookDialog", null);
        }
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // Every show plays the UI click before the dialog appears.
        SoundManager.getInstance().playUiClick();
        return super.show(stage, action);
    }
}

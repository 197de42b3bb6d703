/*
 * Shows a dungeon setup panel: a scrolling row of monster buttons, a three-tab duration choice and
 * a table of estimated rewards for a set of heroes. The current monster choice is held in the name
 * of the shared check-mark image ("monsterheck_<key>"), and the heroes are held in the monsters
 * field. Monster clicks and tab changes both recompute the rewards from these two. So
 * refreshRewards must first be given a hero array before the user interacts. The play button
 * fetches server time on a worker thread, then on the render thread records the run in SaveData,
 * flags the heroes, updates the panel and hides the dialog.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import core2.AppContext;
import game.audio.DungeonPanel;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util2.DataNode;
import util2.ObjectPools;

/**
 * Builds its whole layout in the constructor; only the reward values change afterwards.
 */
public class DungeonDialog extends BaseDialog
{
    //region fields
    private Hero[] monsters;

    /**
     * Child nodes are keyed by a numeric level string and carry "monster" (an atlas region name),
     * "hp", "gold" and an optional "kill".
     */
    private DataNode monsterData;

    /**
     * Acts as both the visible check mark and the selection record; an empty name means nothing is
     * selected, and readers then fall back to key "0".
     */
    private Image selectedImage = null;

    /**
     * Receives the run's end time and is told to update its state once a run is saved.
     */
    DungeonPanel player;
    Table panel;
    ScrollPane scrollPane;
    /**
     * Exactly one tab is checked; its index picks the cooldownSeconds entry and multiplies the
     * kill count.
     */
    ButtonGroup timeGroup;

    Label hpLabel;
    Label goldLabel;
    Label lootLabel;
    Label lootMaxLabel;
    Label killLabel;
    //endregion


    //region constructor
    public DungeonDialog(String title, WindowStyle dialogStyle, DungeonPanel player, DataNode monsterData)
    {
        super(title, dialogStyle);
        // Places the close button relative to the dialog.
        this.addCloseButton(447f, -95f);

        this.player = player;

        this.monsterData = monsterData;

        this.selectedImage = new Image(UiHelper.getAtlas("icon").getRegion("Check-Orange"));
        // An empty name makes the reward lookup fall back to monster "0" until a saved or clicked
        // selection renames it.
        this.selectedImage.setName("");

        this.panel = new Table();
        // These bounds are also what the outside-click listener below tests against.
        this.panel.setBounds(50, 50, 400, 480);
        this.panel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("UI_board_wood2"))));
        this.getContentTable().addActor(this.panel);

        // Used only for the play button further down.
        ImageButton.ImageButtonStyle monsterStyle = new ImageButton.ImageButtonStyle();
        monsterStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("textBtn")));
        monsterStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("textBtn_down")));
        monsterStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("textBtn_disabled")));

        //region 몬스터이미지
        Table scrollTable = new Table();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle();
        this.scrollPane = new ScrollPane(scrollTable, scrollStyle);
        this.scrollPane.setBounds(25, 350, 350, 80);
        this.panel.addActor(this.scrollPane);

        // Highest unlocked monster level, and the level chosen in the last saved run.
        int level = SaveData.getInstance().getDungeonMonsterLevel();
        String selectLevel = SaveData.getInstance().getDungeonPlayField("level");
        DataNode.NodeIterator iterator = this.monsterData.iterator();
        while (iterator.hasNext())
        {
            final DataNode node = iterator.next();
            final String key = node.name;
            final String monster = node.getString("monster");

            ImageButton monsterBtn;
            // Keys must parse as integers or construction throws. For example, with level 3, keys
            // "1" to "3" get a monster picture and "4" gets a bare button.
            if (level >= Integer.parseInt(key))
            {
                monsterBtn = new ImageButton(new TextureRegionDrawable(UiHelper.getAtlas("icon").getRegion("BTN_with-Border_Normal1")));
                this.addMonsterImage(monsterBtn, key, monster);
                // The saved selection is only marked if it is still unlocked; otherwise the check
                // mark stays unnamed.
                if (node.name.equals(selectLevel))
                {
                    this.selectedImage.setName("monsterheck_" + key);
                    this.selectedImage.setPosition(20f, 20f);
                    monsterBtn.addActor(this.selectedImage);
                }
            }
            else
            {
                // Locked buttons get no "monsterImg_" child, which is what the click handler
                // checks to ignore them.
                monsterBtn = new ImageButton(new TextureRegionDrawable(UiHelper.getAtlas("icon").getRegion("BTN_with-Border_Normal1")));
            }
            monsterBtn.setName("monsterBtn_" + key);
            monsterBtn.addListener(new ClickListener()
            {
                public void clicked(InputEvent event, float x, float y)
                {
                    // Looks the button up by name, so this works for any key, without capturing
                    // the button itself.
                    ImageButton btn = findActor("monsterBtn_" + key);
                    if (null == btn) return;
                    if (null == btn.findActor("monsterImg_" + key)) return;
                    // Adding to another button moves the single check mark off the previous one,
                    // since a scene2d actor has one parent.
                    btn.addActor(selectedImage);
                    selectedImage.setName("monsterheck_" + key);

                    // Recomputes with the heroes last passed to refreshRewards.
                    refreshRewards(monsters);
                }
            });
            // Fixed 80x80 cells laid out in one row, so the row scrolls horizontally once it is
            // wider than the 350-wide pane.
            scrollTable.add(monsterBtn).width(80f).height(80f).padRight(10f);
        }
        //endregion

        //region tab
        ImageTextButton.ImageTextButtonStyle timeBtnStyle = new ImageTextButton.ImageTextButtonStyle();
        timeBtnStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("TITLE_tab1")));
        timeBtnStyle.checked = timeBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").getRegion("TITLE_tab2")));
        timeBtnStyle.font = AssetLoader.defaultFont;

        ImageTextButton timeBtn1 = new ImageTextButton(UiHelper.getBundle().format("other.dungeon.time1"), timeBtnStyle);
        ImageTextButton timeBtn2 = new ImageTextButton(UiHelper.getBundle().format("other.dungeon.time2"), timeBtnStyle);
        ImageTextButton timeBtn3 = new ImageTextButton(UiHelper.getBundle().format("other.dungeon.time3"), timeBtnStyle);

        this.timeGroup = new ButtonGroup();
        // With a minimum of one, adding the first button checks it, so timeBtn1 (index 0) is the
        // default.
        this.timeGroup.setMinCheckCount(1);
        this.timeGroup.setMaxCheckCount(1);
        this.timeGroup.add(timeBtn1);
        this.timeGroup.add(timeBtn2);
        this.timeGroup.add(timeBtn3);

        ChangeListener timeBtnListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                ImageTextButton btn = (ImageTextButton)actor;
                // Switching tabs fires a change on both the unchecked and the newly checked
                // button; only the checked one triggers a refresh.
                if (!btn.isChecked()) return;

                SoundManager.getInstance().playUiClick();
                refreshRewards(monsters);
            }
        };
        // Attached after the group was filled, so the default check on timeBtn1 does not call
        // refreshRewards before any heroes are set.
        timeBtn1.addListener(timeBtnListener);
        timeBtn2.addListener(timeBtnListener);
        timeBtn3.addListener(timeBtnListener);

        Table tabTable = new Table();
        tabTable.setBounds(0, 290, 400, 50);
        tabTable.add(timeBtn1).padRight(3);
        tabTable.add(timeBtn2).padRight(3);
        tabTable.add(timeBtn3);
        this.panel.addActor(tabTable);
        //endregion

        //region status
        Table table = new Table().left();
        table.setBounds(0, 137, 400, 110);
        Label hpLabel = new Label(UiHelper.localize("other.dungeon06"), UiHelper.getCaptionLabelStyle());
        Image hpIcon = new Image(UiHelper.getAtlas("icon").getRegion("Color_ICON_Heart"));
        this.hpLabel = new Label("0", UiHelper.getValueLabelStyle());
        table.add(hpLabel).width(125f).padLeft(20f).padRight(5f).padBottom(8f);
        table.add(hpIcon).width(30f).height(30f).padRight(10f).padBottom(8f);
        table.add(this.hpLabel).width(100f).padBottom(8f);
        table.row();

        Label goldLabel = new Label(UiHelper.localize("other.dungeon07"), UiHelper.getCaptionLabelStyle());
        Image goldIcon = new Image(UiHelper.getAtlas("icon").getRegion("icon_gold"));
        this.goldLabel = new Label("0", UiHelper.getValueLabelStyle());
        table.add(goldLabel).width(125f).padLeft(20f).padRight(5f).padBottom(8f);
        table.add(goldIcon).width(30f).height(30f).padRight(10f).padBottom(8f);
        table.add(this.goldLabel).width(100f).padBottom(8f);
        table.row();

        Label lootLabel = new Label(UiHelper.localize("other.dungeon02"), UiHelper.getCaptionLabelStyle());
        Image lootIcon = new Image(UiHelper.getAtlas("icon").getRegion("icon_gold"));
        this.lootLabel = new Label("0", UiHelper.getValueLabelStyle());
        table.add(lootLabel).width(125f).padLeft(20f).padRight(5f).padBottom(8f);
        table.add(lootIcon).width(30f).height(30f).padRight(10f).padBottom(8f);
        table.add(this.lootLabel).width(100f).padBottom(8f);
        table.row();

        Label lootMaxLabel = new Label(UiHelper.localize("other.dungeon03"), UiHelper.getCaptionLabelStyle());
        Image lootMaxIcon = new Image(UiHelper.getAtlas("icon").getRegion("icon_gold"));
        this.lootMaxLabel = new Label("0", UiHelper.getValueLabelStyle());
        table.add(lootMaxLabel).width(125f).padLeft(20f).padRight(5f).padBottom(8f);
        table.add(lootMaxIcon).width(30f).height(30f).padRight(10f).padBottom(8f);
        table.add(this.lootMaxLabel).width(100f).padBottom(8f);
        table.row();

        Label killLabel = new Label(UiHelper.localize("other.dungeon08"), UiHelper.getCaptionLabelStyle());
        Image killIcon = new Image(UiHelper.getAtlas("gui").getRegion("skull_s"));
        this.killLabel = new Label("0", UiHelper.getValueLabelStyle());
        table.add(killLabel).width(125f).padLeft(20f).padRight(7f);
        table.add(killIcon).width(26f).height(30f).padRight(12f);
        table.add(this.killLabel).width(100f);

        this.panel.addActor(table);
        //endregion


        ImageButton playBtn = new ImageButton(monsterStyle);
        playBtn.setBounds(140, 30, 120, 50);
        this.panel.addActor(playBtn);

        Actor playBtnGuide = new Image(UiHelper.getAtlas("icon").getRegion("Color_ICON_Sword"));
        playBtnGuide.setPosition(5, 8);
        playBtn.addActor(playBtnGuide);

        Label playBtnLabel = new Label(UiHelper.localize("other.dungeon04"), UiHelper.getCaptionLabelStyle());
        playBtnLabel.setBounds(40, 0, 70, 50);
        playBtnLabel.setAlignment(Align.center);
        playBtn.addActor(playBtnLabel);

        playBtn.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                SoundManager.getInstance().playUiClick();
                // Offline players get a short banner instead of a request.
                if (UiHelper.user.isConnected())
                {
                    // A wait message covers the dialog while the server time is fetched.
                    MessageDialog dialog = UiHelper.getMessageDialog();
                    dialog.showMessage(UiHelper.localize("other.wait"));
                    DungeonDialog.this.getStage().addActor(dialog);
                    // Runs the blocking server request off the render thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The returned string is both loaded as server time and, below,
                                // parsed as the run's end time.
                                final String result = UiHelper.user.requestServerTime();
                                UiHelper.loadServerTime(result);

                                // back to the render thread for the UI and save updates
                                AppContext.app.postRunnable(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        MessageDialog messageDialog = UiHelper.messageDialog;
                                        // Dismisses the shared message dialog whether or not the
                                        // result can be used.
                                        if (null != messageDialog) messageDialog.dismiss();

                                        try
                                        {
                                            // With no result nothing is saved and the dialog stays
                                            // open.
                                            if (null == result) return;

                                            // A non-numeric result throws here and is only
                                            // printed, leaving save data unchanged.
                                            long endTime = Long.parseLong(result);

                                            String monster = selectedImage.getName().replaceAll("monsterheck_", "");
                                            // Same selection decoding as refreshRewards, so the
                                            // saved monster matches the displayed estimate.
                                            if (monster.length() == 0) monster = "0";

                                            int timeIndex = timeGroup.getCheckedIndex();
                                            int time = UiHelper.cooldownSeconds[timeIndex];
                                            // The end time is stored encrypted; the panel gets the
                                            // plain value below.
                                            String sEndtime = CryptoHelper.getInstance().encrypt(Long.toString(endTime));

                                            for (int i = 0; i < monsters.length; i++)
                                            {
                                                Hero hero = (Hero)monsters[i];
                                                // Each non-null hero is flagged using the pending
                                                // value stored under its name.
                                                if (null != hero) SaveData.getInstance().updateHeroField("isDungeon", "Y", UiHelper.pendingValues.get(hero.getName()));
                                            }

                                            // The selected key, the tab index as text and the
                                            // encrypted end time are stored together, then the
                                            // panel is refreshed and the dialog closed.
                                            SaveData.getInstance().setDungeonPlay(monster, Integer.toString(timeIndex), sEndtime);
                                            SaveData.getInstance().setRealDungeonTimeNow();
                                            player.endTime = endTime;
                                            player.updateState();
                                            hide(null);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // On a failed request the wait message is still removed, on the
                                // render thread.
                                AppContext.app.postRunnable(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        MessageDialog messageDialog = UiHelper.messageDialog;
                                        if (null != messageDialog) messageDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }).start();
                }
                else
                {
                    // The banner comes from a pool and is registered in sceneActors alongside
                    // being added to the stage.
                    MessageBanner banner = ObjectPools.obtain(MessageBanner.class);
                    banner.showQuick(UiHelper.getBundle().format("error.connection"));
                    DungeonDialog.this.getStage().addActor(banner);
                    UiHelper.sceneActors.add(banner);
                }
            }
        });

        this.addListener(new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                // Only clicks whose target is the dialog itself count, not clicks on its child
                // widgets.
                if (event.getTarget() instanceof DungeonDialog)
                {
                    // Clicks within the panel's stored x, y, width and height are ignored. With
                    // the panel at (50, 50) and size 400x480, a click at (30, 100) fails the x
                    // test, so the dialog hides.
                    if (x > panel.getX() && x <= (panel.getX() + panel.getWidth()) && y > panel.getY() && y <= (panel.getY() + panel.getHeight()))
                    {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }
    //endregion


    //region heroSelect
    public void refreshRewards(Hero[] heros)
    {
        // Stores the heroes so later clicks and tab changes, and the play action, reuse this
        // array.
        this.monsters = heros;

        int hero_atk = 0;
        for(int i = 0; i < this.monsters.length; i++)
        {
            if(null == this.monsters[i]) continue;
            hero_atk += this.monsters[i].attack;
        }

        // Falls back to key "0" when no monster has been selected.
        String monster = this.selectedImage.getName().replaceAll("monsterheck_", "");
        if (monster.length() == 0) monster = "0";

        DataNode node = this.monsterData.get(monster);
        // hp must be nonzero because both loot values divide by it.
        int hp = node.getInt("hp");
        int gold = node.getInt("gold");

        int timeIndex = this.timeGroup.getCheckedIndex();
        // The kill base defaults to 100 and scales with the tab. For example, base 100 on the
        // third tab (index 2) gives 300.
        int kill = node.getInt("kill", 100) * (timeIndex + 1);

        int time = UiHelper.cooldownSeconds[timeIndex];
        // Damage is capped at the monster's hp, so a strong party earns at most the maximum loot.
        int damage = hero_atk > hp ? hp : hero_atk;
        // Integer math, left to right. With time 3600, hp 1000, gold 5 and attack 400: 3600/3 =
        // 1200, 1200*400/1000 = 480, and 480*5 = 2400. The maximum from the next line is 1200*5 =
        // 6000.
        int realGold = ((time / 3) * damage / hp) * gold;
        int maxGold = ((time / 3) * hp / hp) * gold;

        // Formats with grouping commas, so 2400 shows as "2,400".
        this.hpLabel.setText(String.format(Locale.KOREA,"%,d", hp));
        this.goldLabel.setText(String.format(Locale.KOREA,"%,d", gold));
        this.lootLabel.setText(String.format(Locale.KOREA,"%,d", realGold));
        this.lootMaxLabel.setText(String.format(Locale.KOREA,"%,d", maxGold));
        this.killLabel.setText(String.format(Locale.KOREA,"%,d", kill));
    }

    /**
     * Puts the monster's picture on an unlocked button; the "monsterImg_" name is what marks the
     * button as selectable.
     */
    public void addMonsterImage(ImageButton monsterBtn, String key, String monster)
    {
        ImageButton btn = monsterBtn;
        // With a null button it looks one up by its "monsterBtn_" name, and it does nothing if
        // none is found.
        if (null == btn) btn = this.findActor("monsterBtn_" + key);
        if (null != btn)
        {
            Image image = new Image(UiHelper.getAtlas("treasure").getRegion(monster));
            image.setName("monsterImg_" + key);
            // A 55x55 picture offset by 12.5 sits centred in the 80x80 button cell.
            image.setBounds(12.5f, 12.5f, 55f, 55f);
            btn.addActor(image);
        }
    }
    //endregion


    //region super
    @Override
    public Dialog show(Stage stage, Action action)
    {
        // Layout exists only after the base show, so the scroll target is looked up afterwards.
        Dialog dialog = super.show(stage, action);
        Actor select = this.findActor("monsterBtn_" + SaveData.getInstance().getDungeonPlayField("level"));
        // Scrolls so the button of the last saved run is in view; nothing moves if that level has
        // no button.
        if (null != select) this.scrollPane.scrollTo(select.getX(), 0, this.scrollPane.getScrollWidth(), this.scrollPane.getScrollHeight());
        return dialog;
    }
    //endregion
}

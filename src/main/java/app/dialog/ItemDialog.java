/*
 * Shows a modal detail panel for one ItemSlotActor: its grade frame, icon, enhancement level,
 * name, grade, total level and up to three option lines, with controls to lock, sell, reinforce,
 * synthesize, reroll options, and equip or unequip. setItem fills the item, itemData and heroKey
 * fields, and the listeners built in the constructor read them, so setItem must run before the
 * user can act. Each action writes to the item table through SaveData SQL strings, mirrors the
 * change on the ItemSlotActor and the shared items map, and then asks heroPanel and the
 * "heroDialog" registry entry to redraw. Reinforce and synthesis hide this panel and open child
 * windows that are created on first use. Those windows share one overlay style.
 */
package app.dialog;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.ItemSlotActor;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import game.audio.Completable;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;
import util2.ObjectList;
import util2.Pools;

import java.util.LinkedHashMap;
import java.util.Locale;

public class ItemDialog extends BaseDialog{
    public HeroUpgradeDialog heroPanel;
    /**
     * Name of the last refresh button pressed ("op1", "op2" or "op3"). The confirmation listener
     * reads it later, so the reroll applies to the button pressed before the confirmation
     * appeared.
     */
    String selectedOption = "op1";
    /**
     * Slot currently displayed. It stays null until setItem runs. Only the lock listener checks
     * for null; the other listeners dereference it directly.
     */
    private ItemSlotActor item;
    /**
     * Key of the hero whose panel opened this dialog. It selects the hero record for equip checks
     * and the hero panel to redraw.
     */
    public String heroKey;
    Image gradeFrame, itemIcon;
    Label enhanceLabel, levelLabel, nameLabel, gradeLabel, priceLabel;
    Image rerollIcon;
    Label option1Label, option2Label, option3Label;
    ImageButton refreshButton1, refreshButton2, refreshButton3;
    public ReinforceWindow reinforceDialog;
    public ItemSynthesisDialog synthesisDialog;
    public OptionDialog rerollDialog;
    private Window.WindowStyle overlayStyle;
    /**
     * Item definitions keyed by itemName. This is fetched once, when the dialog is constructed.
     */
    private DataNode dataTable = SaveData.getInstance().getItemTable();
    /**
     * Definition node of the current item, taken from dataTable in setItem. Its "maxLevel" entry
     * bounds reinforcement.
     */
    private DataNode itemData;
    /**
     * A single Color instance that setItem overwrites with set() on each call and then applies to
     * gradeLabel.
     */
    Color gradeColor = new Color();
    private ImageButton lockButton;
    private ImageTextButton saleButton;
    public ImageTextButton reinforceButton;

    /**
     * Registry of open dialogs. This class only looks up the "heroDialog" entry in it.
     */
    private DialogRegistry<String, BaseDialog> dialogs;

    public ImageTextButton synthesisButton;

    private ImageTextButton equipButton;
    /**
     * Shared map from item id (displayName) to slot. Selling removes an entry, the equip listener
     * scans it to clear the previous holder, and synthesis receives the whole map.
     */
    private LinkedHashMap<String, ItemSlotActor> items;

    /**
     * Builds the whole layout once; later items only change texts, drawables, colours and enabled
     * states. Children of contentTable are placed at absolute pixel positions rather than in table
     * cells.
     */
    public ItemDialog(String title,
                      Window.WindowStyle windowStyle,
                      HeroUpgradeDialog heroPanel,
                      final LinkedHashMap<String, ItemSlotActor> items,
                      DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);
        this.heroPanel = heroPanel;
        this.items = items;
        this.dialogs = dialogs;

        setMovable(false);
        setModal(true);
        setResizable(false);

        getContentTable().center();
        Table contentWrapper = new Table();
        contentWrapper.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_board"))));
        contentWrapper.center();

        final Table contentTable = new Table();
        gradeFrame = new Image();
        // Both images start with an empty name. setItem later stores the current grade and item
        // name on them.
        gradeFrame.setName("");
        gradeFrame.setBounds(30, 245, 100, 100);
        contentTable.addActor(gradeFrame);

        itemIcon = new Image();
        itemIcon.setName("");
        itemIcon.setBounds(40, 255, 80, 80);
        contentTable.addActor(itemIcon);

        enhanceLabel = new Label("", UiHelper.getValueLabelStyle());
        enhanceLabel.setPosition(42, 330);
        contentTable.addActor(enhanceLabel);

        levelLabel = new Label("", UiHelper.getValueLabelStyle());
        // Leaves room at the lower right of the 80x80 icon for the "+N" level text.
        levelLabel.setPosition(+90, 265);
        contentTable.addActor(levelLabel);

        nameLabel = new Label("", UiHelper.getHintLabelStyle());
        nameLabel.setPosition(145, 330);
        contentTable.addActor(nameLabel);

        gradeLabel = new Label("", UiHelper.getCaptionLabelStyle());
        gradeLabel.setPosition(145, 300);
        contentTable.addActor(gradeLabel);

        priceLabel = new Label("", UiHelper.getHeaderLabelStyle());
        priceLabel.setPosition(146, 260);
        contentTable.addActor(priceLabel);

        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_unlock")));
        imageButtonStyle.checked = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_lock")));
        lockButton = new ImageButton(imageButtonStyle);
        lockButton.setPosition(375, 238);
        contentTable.addActor(lockButton);

        // The checked state maps to "Y" (locked) or "N". The sale button is disabled while the
        // item is locked. The database is written before item.locked is updated. If execSql
        // throws, item.locked keeps its old value even though the button and sale state have
        // already switched.
        lockButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton) actor;
                if (item != null) {
                    String lockValue;
                    if (button.isChecked()) {
                        saleButton.setDisabled(true);
                        lockValue = "Y";
                    }
                    else {
                        saleButton.setDisabled(false);
                        lockValue = "N";
                    }
                    // The row is matched on item.displayName, which serves as the item id
                    // throughout this class.
                    StringBuffer sql = new StringBuffer()
                            .append("update item set isLock='").append(lockValue).append("'")
                            .append(" where id = '").append(item.displayName).append("' ");
                    try {
                        SaveData.getInstance().execSql(sql.toString());
                        item.locked = lockValue.equals("Y");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        Image optionPanelLabel = new Image(UiHelper.getAtlas("gui").findRegion("options"));
        optionPanelLabel.setPosition(30, 183);
        contentTable.addActor(optionPanelLabel);

        rerollIcon = new Image(UiHelper.getAtlas("icon").findRegion("Color_ICON_Axe"));
        rerollIcon.setPosition(370, 180);
        contentTable.addActor(rerollIcon);
        // Opens the special option window only for grade 'L' items above +10. For example, an 'L'
        // item at +10, or any other grade at any level, gets the "error.tsOption" banner instead.
        rerollIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // The enhancement level is stored as encrypted text and must be decrypted,
                    // then parsed, before it can be compared.
                    int enhanceLevel = Integer.parseInt((String) CryptoHelper.getInstance().decrypt(item.itemLevelText));
                    if (item.grade != 'L' || enhanceLevel <= 10) {
                        MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                        messageBanner.showMessage(UiHelper.getBundle().get("error.tsOption"), 3);
                        getStage().addActor(messageBanner);
                        // Banners go into sceneActors so that hide can return them to the pool and
                        // remove them from the stage.
                        ObjectList<Actor> actors = UiHelper.sceneActors;
                        if (actors != null) {
                            actors.add(messageBanner);
                        }
                        return;
                    }
                    // Created on the first valid click and reused afterwards. Each later click
                    // only hands it the current item.
                    if (rerollDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
                        windowStyle.background = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_wood")));
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        rerollDialog = new OptionDialog("", windowStyle, ItemDialog.this);
                    }
                    rerollDialog.setItem(item);
                    rerollDialog.show(getStage(), null);
                    // The bounds are set after show so they override its placement. Subtracting
                    // half of 380 and half of 430 centres the window on the design resolution.
                    rerollDialog.setBounds(AssetLoader.designWidth / 2 - 190, AssetLoader.designHeight / 2 - 215, 380, 430);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        option1Label = new Label("", UiHelper.getCaptionLabelStyle());
        option1Label.setPosition(60, 145);
        contentTable.addActor(option1Label);

        option2Label = new Label("", UiHelper.getCaptionLabelStyle());
        option2Label.setPosition(60, 110);
        contentTable.addActor(option2Label);

        option3Label = new Label("", UiHelper.getCaptionLabelStyle());
        option3Label.setPosition(60, 75);
        contentTable.addActor(option3Label);

        ImageButton.ImageButtonStyle refreshButtonStyle = new ImageButton.ImageButtonStyle();
        refreshButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Refresh_Yellow")));
        refreshButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("icon").findRegion("Simple_ICON_Refresh_Gray")));
        refreshButton1 = new ImageButton(refreshButtonStyle);
        refreshButton1.setName("op1");
        refreshButton1.setPosition(30, 134);
        contentTable.addActor(refreshButton1);

        refreshButton2 = new ImageButton(refreshButtonStyle);
        refreshButton2.setName("op2");
        refreshButton2.setPosition(30, 99);
        contentTable.addActor(refreshButton2);

        refreshButton3 = new ImageButton(refreshButtonStyle);
        refreshButton3.setName("op3");
        refreshButton3.setPosition(30, 64);
        contentTable.addActor(refreshButton3);

        // Runs only after the user accepts the cost dialog. It closes that dialog, rerolls the
        // slot named by selectedOption, and shows the resulting option text as a banner.
        final ChangeListener rerollListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    SoundManager.getInstance().playSoundIfIdle("coin");
                    UiHelper.resultDialog.hide(null);
                    String result = rerollOption(selectedOption);
                    MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                    messageBanner.showMessage(result, 3);
                    getStage().addActor(messageBanner);
                    UiHelper.sceneActors.add(messageBanner);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Each refresh button's name equals its option key. The confirmation shows that slot's
        // current text plus "confirm.msg20", with the grade-based price from getRerollCost.
        ChangeListener imageButtonListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ImageButton button = (ImageButton) actor;
                selectedOption = button.getName();
                // Buttons with no name (empty string) do nothing, so only the three named refresh
                // buttons open the confirmation.
                if (!selectedOption.equals("")) {
                    String label = "";
                    if (selectedOption.equals("op1")) {
                        label = option1Label.getText().toString();
                    }
                    else if (selectedOption.equals("op2")) {
                        label = option2Label.getText().toString();
                    }
                    else if (selectedOption.equals("op3")) {
                        label = option3Label.getText().toString();
                    }
                    String msg = label + "\n" + UiHelper.getBundle().get("confirm.msg20");
                    UiHelper.showResultDialog(getStage(), 'I', rerollListener, "J", getRerollCost(), msg);
                }
            }
        };
        refreshButton1.addListener(imageButtonListener);
        refreshButton2.addListener(imageButtonListener);
        refreshButton3.addListener(imageButtonListener);

        contentWrapper.add(contentTable).width(450).height(400).center();
        contentWrapper.row().padBottom(10);

        Table buttonTable = new Table();
        buttonTable.right();

        ImageTextButton.ImageTextButtonStyle textButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        textButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        textButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        textButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        // Korean uses the 18px font and narrower buttons further down. Any other language uses the
        // 16px font with 130-wide buttons.
        if (SaveData.getInstance().getLanguage().equals("ko")) {
            textButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont18Path, BitmapFont.class);
        }
        else {
            textButtonStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont16Path, BitmapFont.class);
        }

        // Confirmed sale: credits stones equal to the decrypted typeText, drops the item from the
        // shared map and the database, and refreshes the HUD. It then rebuilds the hero panel's
        // item list before closing the confirmation and this dialog.
        final ChangeListener saleListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    SoundManager.getInstance().playSoundIfIdle("coin");
                    SaveData.getInstance().addStone(true, Integer.parseInt(CryptoHelper.getInstance().decrypt(item.typeText)));
                    StringBuffer sql = new StringBuffer()
                            .append("delete from item")
                            .append(" where id = '").append(item.displayName).append("' ");
                    // The map entry is removed before the SQL runs. If execSql throws, the item is
                    // already gone from the in-memory list.
                    items.remove(item.displayName);
                    SaveData.getInstance().execSql(sql.toString());
                    HudLabels.getInstance().refreshScore();
                    HeroUpgradeDialog panel = ItemDialog.this.heroPanel;
                    if (panel != null) {
                        DataNode heroNode = panel.heroNode;
                        // Rebuilds the list for the hero's own itemType, so the sold item
                        // disappears from the panel that is still open.
                        panel.buildItemPanel(heroNode.key, heroNode.getChar("itemType"), true);
                    }
                    UiHelper.resultDialog.hide(null);
                    ItemDialog.this.hide(null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        saleButton = new ImageTextButton(UiHelper.getBundle().get("other.sale"), textButtonStyle);
        saleButton.getLabel().setAlignment(Align.center);
        // Even if the button is enabled, a locked item never reaches the confirmation. The price
        // shown is the same decrypted typeText that saleListener credits.
        saleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!item.locked) {
                    try {
                        UiHelper.showResultDialog(getStage(), 'S', saleListener, "S", CryptoHelper.getInstance().decrypt(item.typeText), UiHelper.getBundle().get("confirm.msg06"));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        reinforceButton = new ImageTextButton(UiHelper.getBundle().get("other.reinforce"), textButtonStyle);
        reinforceButton.getLabel().setAlignment(Align.center);
        // Opens reinforcement only while the level is at most maxLevel. setItem already disables
        // the button from maxLevel upward.
        reinforceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    int maxEnhanceLevel = itemData.getInt("maxLevel");
                    int enhanceLevel = Integer.parseInt((String) CryptoHelper.getInstance().decrypt(item.itemLevelText));
                    if (enhanceLevel <= maxEnhanceLevel) {
                        openReinforce();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        synthesisButton = new ImageTextButton("", textButtonStyle);
        synthesisButton.getLabel().setAlignment(Align.center);
        // Items below +10 cannot be synthesized and get an error banner whose text depends on
        // whether the grade is 'L'. From +10 on, grade 'L' opens synthesis in mode 'T' and every
        // other grade in mode 'S'.
        synthesisButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // If decryption or parsing fails, the level stays 0 and the below-10 error path is
                // taken.
                int enhanceLevel = 0;
                try {
                    enhanceLevel = Integer.parseInt((String) CryptoHelper.getInstance().decrypt(item.itemLevelText));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (enhanceLevel < 10) {
                    if (item.grade == 'L') {
                        MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                        messageBanner.showMessage(UiHelper.getBundle().get("error.transcendence"), 3);
                        getStage().addActor(messageBanner);
                        UiHelper.sceneActors.add(messageBanner);
                    }
                    else {
                        MessageBanner messageBanner = Pools.obtain(MessageBanner.class);
                        messageBanner.showMessage(UiHelper.getBundle().get("error.synthesis"), 3);
                        getStage().addActor(messageBanner);
                        UiHelper.sceneActors.add(messageBanner);
                    }
                    return;
                }

                if (item.grade == 'L') {
                    openSynthesis('T');
                }
                else {
                    openSynthesis('S');
                }
            }
        });

        if (SaveData.getInstance().getLanguage().equals("ko")) {
            buttonTable.add(synthesisButton).width(100).height(60).padRight(5).center();
            buttonTable.add(reinforceButton).width(100).height(60).padRight(5).center();
            // The extra right padding on the last button keeps the row off the board's right edge.
            buttonTable.add(saleButton).width(100).height(60).padRight(25).center();
        }
        else {
            buttonTable.add(synthesisButton).width(130).height(60).padRight(5).center();
            buttonTable.add(reinforceButton).width(130).height(60).padRight(5).center();
            buttonTable.add(saleButton).width(130).height(60).padRight(25).center();
        }
        contentWrapper.add(buttonTable).width(450).height(80).center();

        getContentTable().add(contentWrapper).width(450).height(500).center();
        getContentTable().row().padBottom(10);

        equipButton = new ImageTextButton("", textButtonStyle);
        equipButton.getLabel().setAlignment(Align.center);
        // Toggles equipment. An item that already has a holder (hasExtra) is unequipped. Otherwise
        // it is equipped to heroKey, but only when its rank matches the hero's itemType, or when
        // its rank is 'A' and the hero's heroType is 'H'. A mismatch writes nothing, but the
        // dialog still closes and refreshes.
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSoundIfIdle("item_equip");
                StringBuffer sql = new StringBuffer();
                final DataNode heroData = SaveData.getInstance().getHeroById(heroKey);
                boolean unequip = false;
                String unEquipKey = "";
                try {
                    // Unequip path: the item's heroId is cleared in the database and on the slot.
                    // The former holder's key is looked up through savedValues by extraText, so
                    // that hero's view can be refreshed.
                    if (item.hasExtra) {
                        sql.append("update item set heroId").append("=''")
                                .append(" where id = '").append(item.displayName).append("' ");
                        unEquipKey = UiHelper.savedValues.get(item.extraText);
                        item.setHeroId("");
                        HeroUpgradeDialog panel = ItemDialog.this.heroPanel;
                        if (panel != null) {
                            ItemSlotActor singleSlot = panel.singleSlot;
                            ItemSlotActor pairSlot = panel.pairSlot;
                            // Resets whichever hero-panel slot shows this item: '1' for
                            // singleSlot, '2' for pairSlot.
                            if (item.displayName.equals(singleSlot.displayName)) {
                                singleSlot.reset('1');
                            }
                            else if (item.displayName.equals(pairSlot.displayName)) {
                                pairSlot.reset('2');
                            }
                        }
                        SaveData.getInstance().execSql(sql.toString());
                        unequip = true;
                    }
                    else {
                        char itemType = heroData.getChar("itemType");
                        // Two categories exist: rank 'A' and everything else. Each hero holds at
                        // most one item of each category, so the first statement frees whatever
                        // the hero currently holds in the same category.
                        if (item.rank == itemType || (item.rank == 'A' && heroData.getChar("heroType") == 'H')) {
                            if (item.rank == 'A') {
                                sql.append("update item set heroId").append("=''");
                                // pendingValues maps the hero key to the id stored in the item
                                // table's heroId column. That id is used for both clearing and
                                // assigning.
                                sql.append(" where heroId = '").append(UiHelper.pendingValues.get(heroKey)).append("' and itemType = 'A'; ");
                            }
                            else {
                                sql.append("update item set heroId").append("=''");
                                sql.append(" where heroId = '").append(UiHelper.pendingValues.get(heroKey)).append("' and itemType != 'A'; ");
                            }

                            // Mirrors the clearing SQL in memory. Only the first slot of the same
                            // category held by this hero is detached; the loop stops there.
                            for (ItemSlotActor itemSlot : items.values()) {
                                if (heroKey.equals(UiHelper.savedValues.get(itemSlot.extraText)) && itemSlot.rank == 'A' && item.rank == 'A') {
                                    itemSlot.setHeroId("");
                                    break;
                                }
                                else if (heroKey.equals(UiHelper.savedValues.get(itemSlot.extraText)) && itemSlot.rank != 'A' && item.rank != 'A') {
                                    itemSlot.setHeroId("");
                                    break;
                                }
                            }

                            item.setHeroId(UiHelper.pendingValues.get(heroKey));
                            sql.append("update item set heroId").append("='").append(UiHelper.pendingValues.get(heroKey)).append("'")
                                    .append(" where id = '").append(item.displayName).append("' ");

                            // The clear and assign statements are joined with ';' and sent in one
                            // batch. The hero therefore never holds two items of the same
                            // category.
                            SaveData.getInstance().execBatchSql(sql.toString());
                        }
                    }
                    // Reached on every path that did not throw, including the rank mismatch case,
                    // so the dialog closes before the hero views are redrawn.
                    ItemDialog.this.hide(null);

                    // After an unequip, the hero that lost the item is redrawn. After an equip,
                    // the current hero is redrawn.
                    if (unequip) {
                        refreshAfterChange('H', unEquipKey);
                    }
                    else {
                        refreshAfterChange('H', heroKey);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getContentTable().add(equipButton).width(180).height(70).center();

        Image closeIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_close1"));
        closeIcon.setBounds(520, 510, 50, 50);
        closeIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ItemDialog.this.hide(null);
            }
        });
        getContentTable().addActor(closeIcon);

        // 콘텐츠 영역 밖을 탭하면 닫힘.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks that land on the window itself, not on one of its children, are
                // considered here.
                if (event.getTarget() instanceof ItemDialog) {
                    // A click inside the content table's rectangle keeps the dialog open. The left
                    // and bottom edges count as outside.
                    if (x > getContentTable().getX() && x <= getContentTable().getX() + getContentTable().getWidth() &&
                            y > getContentTable().getY() && y <= getContentTable().getY() + getContentTable().getHeight()) {
                        return;
                    }
                    ItemDialog.this.hide(null);
                }
            }
        });
    }

    /**
     * Does nothing when no registry was supplied or no "heroDialog" is registered.
     */
    public void refreshHeroDialog() {
        if (dialogs != null && dialogs.get("heroDialog") != null) {
            HeroDialog heroDialog = (HeroDialog) dialogs.get("heroDialog");
            heroDialog.onRefresh();
        }
    }

    /**
     * Called after this dialog or a child window changes the item. Type 'I' re-reads the
     * enhancement level into this label and into the matching slot in the shared map, and
     * reformats the total level. For example, 12345 becomes "12,345". Any non-empty heroKey then
     * redraws that hero's panel and the hero dialog's item panel. heroKey must not be null,
     * because equals is called on it.
     */
    public void refreshAfterChange(char type, String heroKey) {
        if (type == 'I') {
            try {
                levelLabel.setText("+" + CryptoHelper.getInstance().decrypt(item.itemLevelText));
                items.get(item.displayName).levelLabel.setText("+" + CryptoHelper.getInstance().decrypt(item.itemLevelText));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // This line sits outside the try block, so the total level is updated even if
            // decryption failed.
            priceLabel.setText(String.format(Locale.KOREA, "%,d", item.totalLevel()));

        }
        if (heroPanel != null && !heroKey.equals("")) {
            heroPanel.showHero(heroKey, heroPanel.currentTab, heroPanel.selectedHeroKey, 'I');

            DialogRegistry<String, BaseDialog> dialogs = heroPanel.dialogRegistry;
            if (dialogs != null) {
                HeroDialog heroDialog = (HeroDialog) dialogs.get("heroDialog");
                if (heroDialog != null) {
                    // Passes the hero panel's current gold text along, so the hero dialog shows
                    // the same value.
                    heroDialog.updateItemPanel(heroKey, item, heroPanel.goldValueLabel.getText() + "");
                }
            }
        }
        // Runs after updateItemPanel, so the hero dialog's full refresh always comes last.
        refreshHeroDialog();
    }

    /**
     * Loads one item into the panel and recomputes every label, colour, visibility and enabled
     * state from it and from the hero's record. It must run before the dialog is shown.
     */
    public void setItem(final String heroKey, final ItemSlotActor item) {
        // The base build step runs first, before any widget is filled.
        super.onBuild();
        this.heroKey = heroKey;
        this.item = item;
        // Looks up the definition by itemName. Its "maxLevel" is required below, so the item name
        // must exist in the table.
        this.itemData = dataTable.getChild(item.itemName);
        if (!gradeFrame.getName().equals(this.item.grade)) {
            gradeFrame.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item" + this.item.grade)));
        }
        gradeFrame.setName(String.valueOf(this.item.grade));

        // The item name stored on the image decides whether the drawable is replaced. Showing the
        // same kind of item again keeps the current one.
        if (!itemIcon.getName().equals(this.item.itemName)) {
            itemIcon.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(this.item.itemName)));
        }
        itemIcon.setName(this.item.itemName);

        if (item.hasExtra) {
            enhanceLabel.setText("E");
        }
        else {
            enhanceLabel.setText("");
        }
        // A failed decryption or parse leaves the level at 0. The panel then shows "+0" and hides
        // option bonuses.
        int enhanceLevel = 0;
        try {
            enhanceLevel = Integer.parseInt((String) CryptoHelper.getInstance().decrypt(this.item.itemLevelText));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        levelLabel.setText("+" + enhanceLevel);
        // Above +10, the level is drawn in red. The same threshold decides whether option bonuses
        // appear below.
        if (enhanceLevel > 10) {
            levelLabel.setColor(Color.RED);
        }
        else {
            levelLabel.setColor(Color.WHITE);
        }
        // The synthesis button is reset for every item, because a previous 'L' item may have
        // renamed or disabled it.
        synthesisButton.setText(UiHelper.localize("other.synthesis"));
        synthesisButton.setDisabled(false);

        if (this.item.grade == 'N') {
            this.gradeColor.set(Color.WHITE);
        }
        else if (this.item.grade == 'M') {
            this.gradeColor.set(0.2f, 0.35f, 1.0f, 1.0f);
        }
        else if (this.item.grade == 'R') {
            this.gradeColor.set(Color.PURPLE);
        }
        else if (this.item.grade == 'U') {
            this.gradeColor.set(Color.GOLDENROD);
        }
        else if (this.item.grade == 'L') {
            this.gradeColor.set(Color.CORAL);
            synthesisButton.setText(UiHelper.localize("other.transcendence"));
            // Grade 'L' items at +25 or higher cannot be transcended, so the button is disabled.
            if (enhanceLevel >= 25) {
                synthesisButton.setDisabled(true);
            }
        }
        nameLabel.setText(UiHelper.localize("item." + this.item.itemName));
        gradeLabel.setText(UiHelper.getBundle().get("item.grade" + this.item.grade));
        gradeLabel.setColor(this.gradeColor);
        priceLabel.setText(String.format(Locale.KOREA, "%,d", item.totalLevel()));
        // Only tiers 0 to 3 set a colour. Any other tier keeps the colour from the previously
        // shown item.
        if (item.tier == 0) {
            priceLabel.setColor(Color.WHITE);
        }
        else if (item.tier == 1) {
            priceLabel.setColor(Color.CHARTREUSE);
        }
        else if (item.tier == 2) {
            priceLabel.setColor(Color.CYAN);
        }
        else if (item.tier == 3) {
            priceLabel.setColor(Color.SCARLET);
        }

        // All three lines are cleared first, so slots with an empty key show nothing left over
        // from the last item.
        option1Label.setText("");
        option2Label.setText("");
        option3Label.setText("");

        // An empty option key hides that slot's refresh button. Otherwise the bundle text
        // "item.option<key>" is formatted with the value. Above +10, a non-empty bonus is
        // appended, as in "12" plus "(+3)" for a bonus of 3.
        if (item.option1Key.length() > 0) {
            String bonusStr = "";
            if (enhanceLevel > 10 && item.option1Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option1Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option1Key, bonusVal) + ")";
            }
            option1Label.setText(UiHelper.getBundle().format("item.option" + item.option1Key, item.option1Value + bonusStr));
            refreshButton1.setVisible(true);
        }
        else {
            refreshButton1.setVisible(false);
        }
        if (item.option2Key.length() > 0) {
            String bonusStr = "";
            if (enhanceLevel > 10 && item.option2Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option2Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option2Key, bonusVal) + ")";
            }
            option2Label.setText(UiHelper.getBundle().format("item.option" + item.option2Key, item.option2Value + bonusStr));
            refreshButton2.setVisible(true);
        }
        else {
            refreshButton2.setVisible(false);
        }
        if (item.option3Key.length() > 0) {
            String bonusStr = "";
            if (enhanceLevel > 10 && item.option3Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option3Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option3Key, bonusVal) + ")";
            }
            option3Label.setText(UiHelper.getBundle().format("item.option" + item.option3Key, item.option3Value + bonusStr));
            refreshButton3.setVisible(true);
        }
        else {
            refreshButton3.setVisible(false);
        }


        // A locked item cannot be sold. An equipped item (hasExtra) cannot be sold either,
        // whatever its lock state.
        if (item.locked) {
            lockButton.setChecked(true);
            saleButton.setDisabled(true);
        }
        else {
            lockButton.setChecked(false);
            saleButton.setDisabled(false);
        }
        if (item.hasExtra) {
            saleButton.setDisabled(true);
        }
        reinforceButton.setVisible(true);
        // The reinforce button is disabled once the level reaches the definition's maxLevel.
        if (enhanceLevel >= itemData.getInt("maxLevel")) {
            reinforceButton.setDisabled(true);
        }
        else {
            reinforceButton.setDisabled(false);
        }


        final DataNode heroData = SaveData.getInstance().getHeroById(heroKey);
        char itemType = heroData.getChar("itemType");

        // Matching rank, or rank 'A', enables equipping ("equip1"), or unequipping ("equip2") when
        // the item is already held. A mismatched item can still be unequipped, but not equipped.
        // The heroType 'H' condition for rank 'A' is checked only in the equip listener.
        if (item.rank == itemType || item.rank == 'A') {
            equipButton.setDisabled(false);
            if (item.hasExtra) {
                equipButton.setText(UiHelper.getBundle().get("equip2"));
            }
            else {
                equipButton.setText(UiHelper.getBundle().get("equip1"));
            }
        }
        else {
            if (item.hasExtra) {
                equipButton.setDisabled(false);
                equipButton.setText(UiHelper.getBundle().get("equip2"));
            }
            else {
                equipButton.setText(UiHelper.getBundle().get("equip1"));
                equipButton.setDisabled(true);
            }
        }
    }

    /**
     * Replaces one option slot with a random option allowed for the item's grade, stores it,
     * charges the reroll cost in jewels, and updates the label. It returns the new option's
     * localized text, or an empty string if writing failed.
     */
    public String rerollOption(String optionKey) {
        String localizedMsg = "";
        String optionId = "";
        String optionValue = "";
        ObjectList<DataNode> filteredList = new ObjectList<DataNode>();
        filteredList.clear();
        // The option table is grouped by grade letter. Each child's key is an option id and its
        // value is a "min-max" range.
        DataNode optionList = SaveData.getInstance().getItemOptionTable().getChild(String.valueOf(item.grade));
        for (DataNode optionNode : optionList) {

            String key = optionNode.key;
            // Keys held by the other two slots are skipped so that an item never carries the same
            // option twice. The slot's own current key stays eligible, so a reroll can return the
            // same option.
            if (optionKey.equals("op1")) {
                if (item.option2Key.equals(key) || item.option3Key.equals(key)) {
                    continue;
                }
            }
            else if (optionKey.equals("op2")) {
                if (item.option1Key.equals(key) || item.option3Key.equals(key)) {
                    continue;
                }
            }
            else if (optionKey.equals("op3")) {
                if (item.option1Key.equals(key) || item.option2Key.equals(key)) {
                    continue;
                }
            }
            filteredList.add(optionNode);
        }
        // Shuffling and then taking index 0 picks one eligible option uniformly.
        filteredList.shuffle();
        DataNode selectedNode = filteredList.get(0);
        String selectedKey = selectedNode.key;
        String selectedRange = selectedNode.getValue();
        // The range is split on '-'. For example, "5-10" gives bounds 5 and 10.
        String[] rangeArray = selectedRange.split("-");
        String selectedValue = "";
        // Options "C" and "W" get a float value formatted with one decimal. Every other option
        // gets an integer drawn between the two bounds.
        if (selectedKey.equals("C") || selectedKey.equals("W")) {
            selectedValue = String.format(Locale.KOREA, "%.1f", MathUtil.randomFloat(Float.parseFloat(rangeArray[0]), Float.parseFloat(rangeArray[1])));
        }
        else {
            selectedValue = Integer.toString(MathUtil.randomInt(Integer.parseInt(rangeArray[0]), Integer.parseInt(rangeArray[1])));
        }
        optionId = selectedKey;
        optionValue = selectedValue;
        try {
            // Updates three columns for the slot: opN with the encrypted option id, opNData with
            // the encrypted value, and tsopN cleared to an empty string.
            StringBuffer sql = new StringBuffer()
                    .append("update item set ").append(optionKey).append(" = '").append(CryptoHelper.getInstance().encrypt(optionId)).append("', ")
                    .append(optionKey).append("Data ='").append(CryptoHelper.getInstance().encrypt(optionValue)).append("', ")
                    .append("ts").append(optionKey).append(" = ''")
                    .append(" where id ='").append(item.displayName).append("'");

            SaveData.getInstance().execSql(sql.toString());

            // Jewels are deducted only after the SQL succeeded. The amount is the same grade-based
            // cost that the confirmation dialog showed.
            String costStone = getRerollCost();
            SaveData.getInstance().addJewel(false, Integer.parseInt(costStone));
            HudLabels.getInstance().refreshJewel();
            // The in-memory slot is updated to match and its bonus is cleared, so the new label
            // shows no "(+...)" part.
            if (optionKey.equals("op1")) {
                item.option1Key = optionId;
                item.option1Value = selectedValue;
                item.option1Bonus = "";
                localizedMsg = UiHelper.getBundle().format("item.option" + item.option1Key, item.option1Value);
                option1Label.setText(localizedMsg);
            }
            else if (optionKey.equals("op2")) {
                item.option2Key = optionId;
                item.option2Value = optionValue;
                item.option2Bonus = "";
                localizedMsg = UiHelper.getBundle().format("item.option" + item.option2Key, item.option2Value);
                option2Label.setText(localizedMsg);
            }
            else if (optionKey.equals("op3")) {
                item.option3Key = optionId;
                item.option3Value = optionValue;
                item.option3Bonus = "";
                localizedMsg = UiHelper.getBundle().format("item.option" + item.option3Key, item.option3Value);
                option3Label.setText(localizedMsg);
            }
            // If the item is equipped (savedValues holds a hero id for its extraText), that hero's
            // panel is redrawn with the new stats.
            if (heroPanel != null) {
                String heroId = UiHelper.savedValues.get(item.extraText);
                if (heroId != null && !heroId.equals("")) {
                    heroPanel.showHero(heroId, heroPanel.currentTab, heroPanel.selectedHeroKey, 'I');
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return localizedMsg;
    }

    /**
     * The reroll price depends on grade: 'M' 10, 'R' 30, 'U' 100, 'L' 300. Any other grade, 'N'
     * included, falls back to 100. The value is returned as text because both the confirmation
     * dialog and addJewel take it that way.
     */
    public String getRerollCost() {
        String cost = "100";
        if (item.grade == 'M') {
            cost = "10";
        }
        else if (item.grade == 'R') {
            cost = "30";
        }
        else if (item.grade == 'U') {
            cost = "100";
        }
        else if (item.grade == 'L') {
            cost = "300";
        }
        return cost;
    }

    /**
     * Builds the shared window style for the child windows once. Its stage background is a single
     * pixel of 65% black, stretched behind the window.
     */
    public void ensureOverlay() {
        if (overlayStyle == null) {
            overlayStyle = new Window.WindowStyle();
            overlayStyle.titleFont = AssetLoader.assets.get(AssetLoader.koreanFont22Path, BitmapFont.class);
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(0, 0, 0, 0.65f);
            pixmap.drawPixel(0, 0);
            overlayStyle.stageBackground = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
            // The pixmap can be disposed once the Texture has been created from it. The texture
            // itself stays referenced by the style.
            pixmap.dispose();
        }
    }

    /**
     * Hides this panel (without closing it) while the reinforce window is open. The child receives
     * this dialog so it can call back when the item changes. The 600x600 window is centred on the
     * design resolution.
     */
    public void openReinforce() {
        ensureOverlay();
        if (reinforceDialog == null) {
            reinforceDialog = new ReinforceWindow("", overlayStyle, this);
        }
        setVisible(false);
        reinforceDialog.setItem(item, itemData);
        reinforceDialog.show(getStage(), null);
        reinforceDialog.setBounds(AssetLoader.designWidth / 2 - 300, AssetLoader.designHeight / 2 - 300, 600, 600);
    }

    /**
     * Same pattern as openReinforce. The synthesis window receives the shared items map, so it can
     * choose material items, along with mode 'T' or 'S'. The 910x550 window is centred.
     */
    public void openSynthesis(char synthesisType) {
        ensureOverlay();
        if (synthesisDialog == null) {
            synthesisDialog = new ItemSynthesisDialog("", overlayStyle, this);
        }
        setVisible(false);
        synthesisDialog.showItem(item, items, synthesisType);
        synthesisDialog.show(getStage(), null);
        synthesisDialog.setBounds(AssetLoader.designWidth / 2 - 455, AssetLoader.designHeight / 2 - 275, 910, 550);
    }

    /**
     * Redraws the hero's panel when a non-empty heroId is given, then rewrites the option lines.
     * Unlike setItem, bonuses are appended regardless of level. Slots with an empty key are left
     * as they are rather than cleared.
     */
    public void refreshOptionLabels(String heroId) {
        if (heroPanel != null && heroId != null && !heroId.equals("")) {
            heroPanel.showHero(heroId, heroPanel.currentTab, heroPanel.selectedHeroKey, 'I');
        }
        if (item.option1Key.length() > 0) {
            String bonusStr = "";
            if (item.option1Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option1Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option1Key, bonusVal) + ")";
            }
            option1Label.setText(UiHelper.getBundle().format("item.option" + item.option1Key, item.option1Value + bonusStr));
        }
        if (item.option2Key.length() > 0) {
            String bonusStr = "";
            if (item.option2Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option2Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option2Key, bonusVal) + ")";
            }
            option2Label.setText(UiHelper.getBundle().format("item.option" + item.option2Key, item.option2Value + bonusStr));
        }
        if (item.option3Key.length() > 0) {
            String bonusStr = "";
            if (item.option3Bonus.length() > 0) {
                int bonusVal = Integer.parseInt(item.option3Bonus);
                bonusStr = "(+" + UiHelper.formatStatValue(item.option3Key, bonusVal) + ")";
            }
            option3Label.setText(UiHelper.getBundle().format("item.option" + item.option3Key, item.option3Value + bonusStr));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /** 닫힐 때 sceneActors 를 풀에 반환하고 스테이지에서 제거. */
    @Override
    public void hide(Action action) {
        // Walks backwards so that removeIndex does not shift entries not yet visited. Every entry
        // must implement Completable, or the cast throws before the dialog closes.
        ObjectList<Actor> actors = UiHelper.sceneActors;
        if (actors != null) {
            for (int i = actors.size - 1; i >= 0; i--) {
                Completable completable = (Completable) UiHelper.sceneActors.get(i);
                Pools.free((Object) completable);
                if (completable instanceof Actor) {
                    ((Actor) completable).remove();
                }
                UiHelper.sceneActors.removeIndex(i);
            }
        }
        // The base hide runs only after every banner has been freed and detached, on every close
        // path.
        super.hide(action);
    }

}

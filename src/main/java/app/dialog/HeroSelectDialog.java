/*
 * Builds a modal shop dialog in which the player picks heroes or items for a bundle package, or
 * views a list of treasures, and then buys it. showPackage switches among three boards by package
 * id and resets the shared comma-separated selectedIds string. Each board is built the first time
 * it is needed. Clicks on board buttons append ids through addHeroToSelection or
 * addItemToSelection, which also draw the pick in a selection bar. The buy button checks the pick
 * count for the package, opens the shared message dialog and records the purchase, and that
 * dialog's callback then marks the package bought in the linked ShopDialog. showPackage must run
 * before a buy, because the buy handler reads currentPackage.
 */
package app.dialog;

import app.core.UiHelper;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import utils.Clock;
import utils.DataNode;
import utils.DialogRegistry;
import utils.Pools;

public class HeroSelectDialog extends BaseDialog {

    /**
     * Both shop and dialogs may be null, and the purchase callback checks each before use. The
     * ribbon image and the title label share the same bounds, so the label text is centered over
     * the ribbon; the negative y places both below the title table's origin.
     */
    public HeroSelectDialog(String title, Window.WindowStyle windowStyle,
                            ShopDialog shop, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);

        shopDialog = shop;
        dialogMap = dialogs;
        setModal(true);
        setMovable(false);
        setResizable(false);

        Actor p2 = new Image(UiHelper.getAtlas("gui").findRegion("TTL_ribbon_black"));
        p2.setBounds(170, -100, 360, 60);

        titleLabel = new Label(UiHelper.getBundle().get("shop.occupy1"),
                UiHelper.getHintLabelStyle());
        titleLabel.setAlignment(Align.center);
        titleLabel.setBounds(170, -100, 360, 60);

        getTitleTable().addActor(p2);
        getTitleTable().addActor(titleLabel);

        ImageButton.ImageButtonStyle iBS = new ImageButton.ImageButtonStyle();
        iBS.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
        iBS.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        buyButton = new ImageButton(iBS);
        buyButton.setBounds(280, 20, 140, 60);

        buyLabel = new Label(UiHelper.localize("other.buy"), UiHelper.getBoldLabelStyle());
        buyLabel.setBounds(0, 0, 140, 60);
        buyLabel.setAlignment(Align.center);
        buyButton.addActor(buyLabel);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final ImageButton pressed = (ImageButton) actor;
                // The selection is copied into UiHelper.pendingMessage before any check, so it is
                // set even when the buy is then refused.
                UiHelper.pendingMessage = selectedIds;
                // An empty selection is refused with the no-selection banner. The banner is
                // obtained from a pool, added to the stage and also tracked in
                // UiHelper.sceneActors.
                if (UiHelper.pendingMessage.length() == 0) {
                    MessageBanner canceled = Pools.obtain(MessageBanner.class);
                    canceled.showQuick(UiHelper.getBundle().get("error.select.no"));
                    getStage().addActor(canceled);
                    UiHelper.sceneActors.add(canceled);
                    return;
                }
                // Picks are counted by splitting on commas, so "h1,h2,h3" gives 3. A repeated id
                // counts again, because the same id can be appended twice.
                int length = UiHelper.pendingMessage.split(",").length;
                // The hero package needs exactly 5 picks and the item package exactly 6. Any other
                // package passes with any non-empty selection.
                if (currentPackage.equals("package33")&&length!=5){
                    MessageBanner canceled = Pools.obtain(MessageBanner.class);
                    canceled.showQuick(UiHelper.getBundle().get("error.select.no"));
                    getStage().addActor(canceled);
                    UiHelper.sceneActors.add(canceled);
                    return;
                }
                if (currentPackage.equals("package32")&&length!=6){
                    MessageBanner canceled = Pools.obtain(MessageBanner.class);
                    canceled.showQuick(UiHelper.getBundle().get("error.select.no"));
                    getStage().addActor(canceled);
                    UiHelper.sceneActors.add(canceled);
                    return;
                }

                // The shared message dialog is paused and given its callback before it is shown.
                // recordPurchase is called right after show, so the callback code below runs only
                // when the message dialog invokes it.
                final MessageDialog dialog = UiHelper.getMessageDialog();
                dialog.paused = true;
                dialog.callback = new MessageDialog.Callback() {
                    @Override
                    public void onConfirm(String label) {}

                    @Override
                    public void onCancel(String label) {
                        // Disables this dialog's buy button and stores the current Clock time
                        // under the package id in the shop's purchasedItems. It then disables the
                        // shop's matching button, found by the name "btn_" plus the package id.
                        pressed.setDisabled(true);
                        if(shopDialog!=null){
                            shopDialog.purchasedItems.put(currentPackage, "" + Clock.now());
                            ImageButton b = (ImageButton) shopDialog.findActor("btn_"+currentPackage);
                            if(b!=null) {
                                b.setDisabled(true);
                            }
                        }
                        // Any hero book or hero detail dialog found in the registry is closed.
                        if(dialogMap!=null && dialogMap.find("heroBookDialog")!=null)
                            dialogMap.close("heroBookDialog");
                        if(dialogMap!=null && dialogMap.find("heroDetailDialog")!=null)
                            dialogMap.close("heroDetailDialog");
                        // Only the hero package turns UiHelper.autoSaveEnabled on.
                        if (currentPackage.equals("package33")) {
                            UiHelper.autoSaveEnabled = true;
                        }
                        // When there is a shop, the shop hides its bonus dialog; when there is
                        // none, this dialog hides itself.
                        if(shopDialog!=null){
                            shopDialog.hideBonusDialog();
                        }else
                            hide(null);
                    }
                };
                dialog.show(getStage(), null);
                UiHelper.user.recordPurchase(currentPackage);
        }});
        

        getContentTable().addActor(buyButton);

        addCloseButton(645, -160);
    }

    /**
     * Holds the id from the last showPackage call. It starts empty, so the package-specific count
     * checks match nothing until showPackage has run.
     */
    private String currentPackage="";
    /**
     * heroBoard stays null until the first buildHeroBoard call, and that null is how the method
     * knows it must build the board.
     */
    Table heroBoard=null, selectionBar;
    /**
     * Comma-separated ids of the current picks. The hero and item boards share it, and showPackage
     * clears it.
     */
    String selectedIds="";
     DataNode heroList=null;
    Label buyLabel;

    private ShopDialog shopDialog;
    private DialogRegistry<String, BaseDialog> dialogMap;
    private Label titleLabel;
    private ImageButton buyButton;

    /**
     * Builds the hero board only on the first call and reuses it afterwards. Every call empties
     * the selection bar so that it matches the cleared selectedIds.
     */
    public void buildHeroBoard(){
        if(heroBoard==null) {
            heroList =  SaveData.getInstance().getHeroTable();
            heroBoard = new Table();
            heroBoard.setBounds(50, 90, 600, 400);
            heroBoard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));
           
            Table bt = new Table();
           
            ScrollPane.ScrollPaneStyle spStyle = new ScrollPane.ScrollPaneStyle();
            ScrollPane scrollPane = new ScrollPane(bt,spStyle);
            scrollPane.setBounds(0, 165,600, 190);
            heroBoard.addActor(scrollPane);

            DataNode.JsonIterator itr = heroList.iterator();
            int i=0;
            while(itr.hasNext()) {
                DataNode node = itr.next();

                // Only entries that carry an isShow key and have gradeType 'B' get a button. i
                // counts only those entries, so row breaks follow the shown heroes rather than
                // their position in the list.
                if(!node.has("isShow"))
                    continue;

                final char grade = node.getChar("gradeType");
                if (grade != 'B') continue;
                final String heroId = node.id;
                final char heroType = node.getChar("heroType");

                ImageButton btn = new ImageButton(new TextureRegionDrawable(UiHelper.getAtlas("gui").findRegion("heroPanelB")));
                btn.setName("heroBtn_" + heroId);

                //heroImage
                Actor hImg2 = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + heroId));
                // Types 'T' and 'B' get an 80 pixel image inset by 5; every other type fills 90
                // pixels.
                if (heroType == 'T' || heroType == 'B')
                    hImg2.setBounds(5, 10, 80, 80);
                else
                    hImg2.setBounds(0,10,90,90);

                btn.addActor(hImg2);

                bt.add(btn).width(90).height(90).padRight(5).padBottom(7);
                btn.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playUiClickAlt();
                        // Each listener captures its own final heroId and heroType.
                        addHeroToSelection(heroId,heroType);
                    }
                });
                // Breaks the row after the 6th and 12th shown heroes (i is 5 and then 11). The
                // first two rows hold 6 each, and every later hero stays on the third row.
                if(i==5 || i==11)
                   bt.row();

                i++;
            }

            Actor p2 = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
            p2.setBounds(40, 150, 520, 8);
            heroBoard.addActor(p2);

            selectionBar = new Table();
            selectionBar.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE4th_grade"))));
            selectionBar.setBounds(20, 35, 560, 110);
            heroBoard.addActor(selectionBar);

            getContentTable().addActor(heroBoard);
        }

        selectionBar.clear();
    }

    /**
     * Resets the selection and re-enables the buy button, then shows one board and hides the
     * others. package33 shows heroes, package32 shows items, and package31 shows the treasures
     * named in idsStr with the buy button hidden. Any other id changes only the title and leaves
     * board visibility as it was.
     */
    public void showPackage(String pkgId,String idsStr){
        selectedIds="";
        buyButton.setDisabled(false);

        currentPackage = pkgId;
        if(currentPackage.equals("package33")){
            if(itemBoard!=null)
                itemBoard.setVisible(false);
            if(treasureBoard!=null)
                treasureBoard.setVisible(false);
            buildHeroBoard();
            heroBoard.setVisible(true);
            buyButton.setVisible(true);
        }else if(currentPackage.equals("package32")){
            if(heroBoard!=null)
                heroBoard.setVisible(false);
            if(treasureBoard!=null)
                treasureBoard.setVisible(false);
            buildItemBoard();
            itemBoard.setVisible(true);
            buyButton.setVisible(true);
        }else if(currentPackage.equals("package31")){
            if(itemBoard!=null)
                itemBoard.setVisible(false);
            if(heroBoard!=null)
                heroBoard.setVisible(false);

            buildTreasureBoard(idsStr);
            treasureBoard.setVisible(true);
            buyButton.setVisible(false);

        }

        // The title always comes from the localized key "shop." plus the package id, whatever
        // branch ran.
        titleLabel.setText(UiHelper.localize("shop."+pkgId));
    }

    Table itemBoard,itemSelectionBar, treasureBoard;
    /**
     * Builds the item board once, with seven fixed item buttons, and reuses it later. Every call
     * empties itemSelectionBar.
     */
    public void buildItemBoard(){
        if(itemBoard==null) {
            itemBoard = new Table();
            itemBoard.setBounds(50, 90, 600, 400);
            itemBoard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));

            final String[] names = {"itemB_L","itemM_L","itemS_L","itemD_L","itemE_L","itemP_L","itemK_L"};
            Table bt = new Table();
            bt.setBounds(0, 165, 600, 190);
            for(int i=0;i<names.length;i++){
                final String itemId = names[i];
                ImageButton btn = new ImageButton(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("itemL")));
                btn.setName("itemBtn"+itemId);

                //Image
                Actor hImg2 = new Image(UiHelper.getAtlas("item").findRegion(itemId));
                hImg2.setBounds(10,10,80,80);

                btn.addActor(hImg2);

                bt.add(btn).width(100).height(100).padRight(5).padBottom(5);
                btn.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playUiClickAlt();
                        addItemToSelection(itemId);
                    }
                });
                // The row break after the 4th button (i is 3) puts 4 items on the first row and 3
                // on the second.
                if(i==3)
                    bt.row();
            }
            itemBoard.addActor(bt);

            //구분선, Dot
            Actor p2 = new Image(UiHelper.getAtlas("gui").findRegion("dotted_line"));
            p2.setBounds(40, 148, 520, 8);
            itemBoard.addActor(p2);

            itemSelectionBar = new Table();
            itemSelectionBar.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("TITLE4th_grade"))));
            itemSelectionBar.setBounds(20, 35, 560, 110);
            itemBoard.addActor(itemSelectionBar);

            getContentTable().addActor(itemBoard);
        }
        itemSelectionBar.clear();
    }

    /**
     * Plays the sound if idle, then creates the treasure board once. The board is cleared and
     * refilled on every later call, because the ids shown come from the items argument.
     */
    public void buildTreasureBoard(String items){
        SoundManager.getInstance().playSoundIfIdle("orchestra");

        DataNode relicList = QuestState.getInstance().getRelicNode();
        if(treasureBoard==null) {
            treasureBoard = new Table();
            treasureBoard.setBounds(50, 90, 600, 400);
            treasureBoard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));

            getContentTable().addActor(treasureBoard);
        }else
            treasureBoard.clear();

        // items is comma-separated, and each id is looked up as a child of the relic node to read
        // its grade, which is shown in the grade's color.
        String[] names = items.split(",");
        
        Table t1 = new Table();
        ScrollPane.ScrollPaneStyle spStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane scrollPane = new ScrollPane(t1,spStyle);
        scrollPane.setBounds(0, 25, 600, 350);
        treasureBoard.addActor(scrollPane);
                
        for(int i=0;i<names.length;i++) {
            final String itemId = names[i];
            String grade = relicList.getChild(itemId).getString("grade");

            Table t = new Table();
            t.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("heroPanel_A"))));

            Actor itemImg = new Image(UiHelper.getAtlas("treasure").findRegion(itemId));
            itemImg.setBounds(15,15,80,80);

            Label typeLabel = new Label(grade, UiHelper.getHeaderLabelStyle());
            typeLabel.setColor(QuestState.getInstance().getGradeColor(grade));
            typeLabel.setBounds(15,5,80,20);
            typeLabel.setAlignment(Align.center);

            t.addActor(itemImg);
            t.addActor(typeLabel);
            
            // Ends a row after every 5th tile: when i is 4, 9 or 14 the row closes, so tiles sit 5
            // to a row.
            if ((i+1)%5 == 0) {
                t1.add(t).width(110).height(110).padBottom(5).row();
            } else {
                t1.add(t).width(110).height(110).padRight(5).padBottom(5);
            }
        }
    }

    /**
     * Refuses a new hero once 5 are already picked (len above 4), so at most 5 ids are held.
     * Otherwise it appends the id and adds the portrait, with a fixed "120" text label, to the
     * selection bar. The same hero may be added more than once.
     */
    public void addHeroToSelection(String heroId,char heroType){
        if(this.selectedIds.length()>0) {
            int len = this.selectedIds.split(",").length;
            if(len>4){
                MessageBanner canceled = Pools.obtain(MessageBanner.class);
                canceled.showQuick(UiHelper.getBundle().get("error.select"));
                getStage().addActor(canceled);
                UiHelper.sceneActors.add(canceled);
                return;
            }
            selectedIds += ","+heroId;
        }else
            selectedIds = heroId;

        Group group2 = new Table();
        Actor hImg2 = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + heroId));
        if(heroType=='T' || heroType=='B')
            hImg2.setBounds(5, 5, 80, 80);
        else
            hImg2.setBounds(0, 5, 90, 90);

        group2.addActor(hImg2);

        //cost font style
        Label costLabel = new Label("120", UiHelper.getSubLabelStyle());
        costLabel.setAlignment(Align.center);
        costLabel.setBounds(0, 5, 90, 20);
        group2.addActor(costLabel);

        selectionBar.add(group2).width(90).height(90);
    }

    /**
     * Follows the same flow as addHeroToSelection but holds up to 6 ids, refusing when len is
     * above 5. Only the item image goes into itemSelectionBar.
     */
    public void addItemToSelection(String itemId) {
        if(this.selectedIds.length()>0) {
            int len = this.selectedIds.split(",").length;
            if(len>5){
                MessageBanner canceled = Pools.obtain(MessageBanner.class);
                canceled.showQuick(UiHelper.getBundle().get("error.select"));
                getStage().addActor(canceled);
                UiHelper.sceneActors.add(canceled);
                return;
            }
            selectedIds += ","+itemId;
        }else
            selectedIds = itemId;

        Image hImg2 = new Image(UiHelper.getAtlas("item").findRegion(itemId));
        itemSelectionBar.add(hImg2).width(60).height(60).padRight(15);
    }
}

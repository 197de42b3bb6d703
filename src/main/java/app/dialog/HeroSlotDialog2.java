/*
 * Builds a modal dialog that shows four hero slots read from the "barSlot" table. Each slot has an
 * animated hero, a 0–5 purchase-count bar and a buy button priced from goldCosts or jewelCosts by
 * the slot's current count. onBuild creates the widgets and a purchase handler per slot, and
 * onRefresh enables or disables each button against the player's gold or jewels. reload ties both
 * to a six-hour cycle whose countdown draw advances once per second, measured against an estimated
 * server time set by loadStartTime. When a period has passed, or a paid refresh is confirmed,
 * reload writes new heroes into all four slots and rebuilds the layout; show refuses to open until
 * a server time token exists.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import core2.Time;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.hero.skill.Hero;
import util2.Clock;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;
import widget.LevelSlider;

public class HeroSlotDialog2 extends BaseDialog {

    private Table slotTable = new Table();
    /**
     * Price tables indexed by a slot's current buyCnt: 'A'-grade heroes use goldCosts and every
     * other grade uses jewelCosts. With five purchases allowed, indices 0–4 are charged, and index
     * 5 is read only as the "next" price shown after the fifth purchase, which is why it repeats
     * index 4.
     */
    final int[] goldCosts={5000, 10000, 30000, 50000, 100000, 100000};
    final int[] jewelCosts = {10, 15, 20, 25, 30, 30};
    /**
     * startTime holds the estimated current server time in milliseconds and is advanced by draw;
     * savedTime is the stored start of the current refresh period. Their difference divided by
     * 1000 is the number of seconds elapsed in the period.
     */
    private long startTime=0, savedTime=0;
    /**
     * Sums frame deltas in draw so the countdown label changes once per accumulated second.
     */
    private float tickAccumulator = 0f;
    // slot refresh cycle in seconds (6 hours)
    private final int durationSeconds = 21600;
    private ImageButton openButton;
    /**
     * Holds every buy button created by onBuild, in slot order. onRefresh walks this list, so it
     * must be cleared whenever the slots are rebuilt.
     */
    private ObjectList<ImageButton> buttonList;
    TextureRegionDrawable panelBackground;
    ProgressBar.ProgressBarStyle progressStyle;
    ImageButton.ImageButtonStyle buyButtonStyle;
    private Label timerLabel;


    public HeroSlotDialog2(String title, Window.WindowStyle style, ImageButton openButton){
        super(title,style);
        Actor timerBackground = new Image(UiHelper.getAtlas("gui").I("Title_bg"));
        timerBackground.setBounds(240, -63, 220, 60);
        Label autoHarvestLabel = new Label(UiHelper.getBundle().f("other.bar"), UiHelper.getHintLabelStyle());
        autoHarvestLabel.setBounds(240, -63, 220, 45);
        autoHarvestLabel.setAlignment(Align.center);
        this.getTitleTable().addActor(timerBackground);
        this.getTitleTable().addActor(autoHarvestLabel);
        this.addCloseButton(650, -50);
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);
        this.openButton = openButton;
        buttonList = new ObjectList<ImageButton>();
        // One drawable shared as the background of every slot panel built in onBuild.
        panelBackground = new TextureRegionDrawable(new TextureRegion(new TextureRegion(UiHelper.getAtlas("gui").I("Item_List_Board"))));
        Color progressColor = new Color(0.1f,0.85f,0.1f,0.75f);
        this.progressStyle =new ProgressBar.ProgressBarStyle();
        // The bar fill is a solid green drawable, and a zero minimum width lets the fill shrink
        // fully at value 0.
        this.progressStyle.knobBefore = UiHelper.createSolidDrawable(110, 18, progressColor);
        this.progressStyle.knobBefore.setMinHeight(18f);
        this.progressStyle.knobBefore.setMinWidth(0f);
        this.buyButtonStyle = new ImageButton.ImageButtonStyle();
        this.buyButtonStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn")));
        this.buyButtonStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_down")));
        this.buyButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").I("textBtn_disabled")));
        Image timerIcon = new Image(UiHelper.getAtlas("icon").I("timer"));
        timerIcon.setPosition(40,-65);
        this.getTitleTable().addActor(timerIcon);
        this.timerLabel = new Label("", UiHelper.getValueLabelStyle());
        this.timerLabel.setPosition(75, -50);
        this.getTitleTable().addActor(this.timerLabel);
        // Runs only when the confirmation opened by the refresh icon is accepted. It calls
        // addJewel with false and 150, the same form the buy handler uses to charge a price,
        // updates the HUD, closes the shared result dialog and calls reload(true) to reroll all
        // four slots. Errors are only printed.
        final ChangeListener purchaseListener = new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    SaveData.getInstance().addJewel(false, 150);
                    HudLabels.getInstance().refreshJewel();
                    UiHelper.resultDialog.hide(null);
                    reload(true);
                }catch(Exception e){ e.printStackTrace(); }
            }
        };
        Image refreshButton = new Image(UiHelper.getAtlas("icon").I("ROUND_BTN_Refresh"));
        refreshButton.setPosition(156,-65);
        refreshButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                SoundManager.getInstance().playUiClick();
                // Passes purchaseListener so that the charge and reroll happen only after the
                // player confirms; the click itself changes nothing.
                UiHelper.showResultDialog(getStage(), 'B', purchaseListener, "J", "150", UiHelper.getBundle().f("confirm.msg04"));
            }
        });
        this.getTitleTable().addActor(refreshButton);
        // Closes the dialog when a click targets the dialog actor itself outside the content
        // table's bounds. Clicks whose target is a child widget fail the instanceof check and are
        // ignored.
        this.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                if(event.getTarget() instanceof HeroSlotDialog2){
                    // The coordinates are in the dialog's local space, the same space as the
                    // content table's position, so this is a plain rectangle test; a click exactly
                    // on the left or bottom edge counts as outside.
                    if(x>getContentTable().getX() && x<=(getContentTable().getX()+getContentTable().getWidth()) &&
                       y>getContentTable().getY() && y<=(getContentTable().getY()+getContentTable().getHeight())){
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    @Override
    public void onBuild(){
        super.onBuild();
        Table rowTable = new Table();
        final CryptoHelper crypto = CryptoHelper.getInstance();
        try{
            // The slot ids are stored encrypted, so the IN filter compares against the encrypted
            // forms of "slot1" to "slot4" rather than the plain names.
            StringBuffer where = new StringBuffer();
            where.append("id in(").append("'").append(crypto.encrypt("slot1")).append("'");
            where.append(",'").append(crypto.encrypt("slot2")).append("'");
            where.append(",'").append(crypto.encrypt("slot3")).append("'");
            where.append(",'").append(crypto.encrypt("slot4")).append("')");
            // The ORDER BY maps three fixed stored id values to positions 0–2 and everything else
            // to 3. This fixes the row order, and so which slot gets panel_0 to panel_3 and which
            // cell ends the row.
            QueryResult result = SaveData.getInstance().queryWithWhere("barSlot", "id,heroId,buyCnt",
                    where.toString()," order by case when id = '2GFi7Bi7wdMuRwDKT0A3bA==' then 0 when id = '3juWXOZ6KvYNff0ww7CzIA==' then 1 when id = 'j1KB0pisX78b2FdlexjD7A==' then 2 else 3 end asc ");
            int rowIndex = 0, colIndex = 0;
            while(result.next()){
                final String slotId = result.getString("id");
                // The stored heroId is used as a key into UiHelper.savedValues to get the id used
                // for the hero lookup, the bundle text and the animations.
                String heroId = UiHelper.savedValues.get(result.getString("heroId"));
                // slotKey is the row's position, not the slot id; the buy handler uses it to find
                // this panel by name when it adds the level-up effect.
                final String slotKey = Integer.toString(rowIndex);
                // buyCnt indexes the cost arrays directly, so a stored value outside 0–5 throws.
                // The outer catch then ends the loop and leaves the earlier cells in place.
                final int buyCnt = Integer.parseInt(result.getString("buyCnt"));
                DataNode heroNode = SaveData.getInstance().getHeroById(heroId);
                final char gradeType = heroNode.getChar("gradeType");
                final char heroType = heroNode.getChar("heroType");
                Table cellTable = new Table();
                Table panel = new Table();
                panel.setName("panel_"+slotKey);
                panel.setBackground(panelBackground);
                Image paperImage = new Image(UiHelper.getAtlas("gui").I("Coupon_window"));
                paperImage.setWidth(130f);
                paperImage.setHeight(34f);
                paperImage.setPosition(10,160);
                panel.addActor(paperImage);
                Label nameLabel = new Label(UiHelper.getBundle().f("hero."+heroId), UiHelper.getTipLabelStyle());
                nameLabel.setPosition(10,167);
                nameLabel.setWidth(130f);
                nameLabel.setAlignment(Align.center);
                panel.addActor(nameLabel);
                Image panelImage = new Image(UiHelper.getAtlas("gui").I("heroPanel"+gradeType));
                panelImage.setBounds(15,40,120,120);
                panel.addActor(panelImage);
                Hero sprite = new Hero();
                // Idle animation offsets and sprite sizes are set per hero type 'B', 'T' or any
                // other, and within those per specific id. Heroes that match no id get the default
                // offsets of their branch.
                if(heroType=='B'){
                    sprite.loadIdleAnimation(60f,63f,heroId);
                    sprite.setWidth(106f);
                    sprite.setHeight(102f);
                }else if(heroType=='T'){
                    if(heroId.equals("ballista")){
                        sprite.loadIdleAnimation(55f,50f,heroId);
                    }else if(heroId.startsWith("tesla")){
                        if(heroId.equals("tesla0")){
                            sprite.loadIdleAnimation(42f,50f,heroId);
                            sprite.setWidth(60f);
                            sprite.setHeight(90f);
                        }else if(heroId.equals("tesla3")){
                            sprite.loadIdleAnimation(45f,45f,heroId);
                            sprite.setWidth(60f);
                            sprite.setHeight(100f);
                        }else {
                            sprite.loadIdleAnimation(58f,50f,heroId);
                            sprite.setWidth(35f);
                            sprite.setHeight(85f);
                        }
                    }else if(heroId.equals("magic1")){
                        sprite.loadIdleAnimation(51f,40f,heroId);
                    }else if(heroId.equals("magic2")){
                        sprite.loadIdleAnimation(49f,55f,heroId);
                    }else {
                        sprite.loadIdleAnimation(47f,50f,heroId);
                    }

                }else{
                    if(heroId.equals("pet4")){
                        sprite.bigSprite = true;
                        sprite.loadIdleAnimation(69f,36f,heroId);
                    }else{
                        sprite.loadIdleAnimation(45f,40f,heroId);
                    }
                }
                panel.addActor(sprite);
                // The range 0–5 with step 1 matches the five purchases allowed per slot, and the
                // label drawn over it reads, for example, "3 / 5".
                final LevelSlider gradeSlider= new LevelSlider(0,5,1,false, this.progressStyle);
                gradeSlider.setBounds(15,10,120,20);
                gradeSlider.setValue(buyCnt);
                panel.addActor(gradeSlider);
                final Label gradeLabel = new Label((int)gradeSlider.getValue()+" / "+(int)gradeSlider.getMaxValue(), UiHelper.getValueLabelStyle());
                gradeLabel.setAlignment(Align.center);
                gradeLabel.setBounds(15,10,120,20);
                panel.addActor(gradeLabel);
                cellTable.add(panel).width(150).height(200).padBottom(2);
                cellTable.row();
                ImageButton buyBtn = new ImageButton(this.buyButtonStyle);
                // The button name carries the slot id so that onRefresh can recover it by
                // stripping "btn_".
                buyBtn.setName("btn_"+slotId);
                this.buttonList.add(buyBtn);
                Image costIcon;
                if(gradeType=='A'){
                    costIcon = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
                }else{
                    costIcon = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
                }
                costIcon.setPosition(7,16);
                buyBtn.addActor(costIcon);
                // Shows the price of the next purchase. For example, an 'A'-grade slot with buyCnt
                // 2 shows goldCosts[2], 30,000, formatted with grouping separators.
                int costText = 0;
                if(gradeType=='A'){
                    costText = goldCosts[buyCnt];
                }else{
                    costText = jewelCosts[buyCnt];
                }
                final Label costLabel = new Label(String.format(Locale.KOREA, "%,d",costText), UiHelper.getSubLabelStyle());
                costLabel.setBounds(40,16,80,30);
                costLabel.setAlignment(Align.center);
                buyBtn.addActor(costLabel);
                cellTable.add(buyBtn).width(140).height(60);
                // Handles a purchase by re-reading buyCnt and heroId from the database instead of
                // using the values captured at build time, so repeated clicks see the updated
                // count. gradeType, slotKey and the widgets are still the ones captured when the
                // cell was built.
                buyBtn.addListener(new ChangeListener(){
                    @Override
                    public void changed(ChangeEvent event, final Actor actor){
                        ImageButton button = (ImageButton)actor;
                        try{
                            // The balances are read as text and parsed; a non-numeric value
                            // throws, and the catch below drops the purchase.
                            long jewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
                            long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
                            QueryResult result = SaveData.getInstance().queryHero("barSlot", "buyCnt,heroId", "id='"+slotId+"'");
                            if(result.next()){
                                String heroId = result.getString("heroId");
                                int buyCnt = Integer.parseInt(result.getString("buyCnt"));
                                QueryResult expResult = SaveData.getInstance().queryHero("hero", "gradeExp", "id='"+heroId+"'");
                                int gradeExp = 0, needCost=0, nextCost=0;
                                if(expResult.next()){
                                    // A slot already at five purchases only has its button
                                    // disabled; nothing is charged or written.
                                    if(buyCnt>=5){
                                        ((ImageButton)actor).setDisabled(true);
                                        return;
                                    }
                                    gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(expResult.getString("gradeExp")));
                                    // The count is incremented first, then index buyCnt-1 is
                                    // charged and index buyCnt is read as the next price. For
                                    // example, a gold slot at 2 becomes 3, charges goldCosts[2]
                                    // (30,000) and shows goldCosts[3] (50,000). After the fifth
                                    // purchase the next index is 5, which the arrays still cover.
                                    buyCnt++;
                                    if(gradeType=='A'){
                                        needCost = goldCosts[buyCnt-1];
                                        nextCost = goldCosts[buyCnt];
                                        // On insufficient funds the button is disabled and a
                                        // pooled banner is shown; the database and the counters
                                        // stay unchanged.
                                        if(needCost>gold){
                                            button.setDisabled(true);
                                            MessageBanner banner = Pools.obtain(MessageBanner.class);
                                            banner.showQuick(UiHelper.getBundle().f("error.gold"));
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);
                                            return;
                                        }else{
                                            // addGold with false is the call used here to take the
                                            // price from the player.
                                            SaveData.getInstance().addGold(false, needCost);
                                            HudLabels.getInstance().refreshGold();
                                        }
                                    }else{
                                        needCost = jewelCosts[buyCnt-1];
                                        nextCost = jewelCosts[buyCnt];
                                        if(needCost>jewel){
                                            button.setDisabled(true);
                                            MessageBanner banner = Pools.obtain(MessageBanner.class);
                                            banner.showQuick(UiHelper.getBundle().f("error.jewel"));
                                            getStage().addActor(banner);
                                            UiHelper.sceneActors.add(banner);
                                            return;
                                        }else{
                                            SaveData.getInstance().addJewel(false, needCost);
                                            HudLabels.getInstance().refreshJewel();
                                        }
                                    }
                                    QuestState.getInstance().addQuestValue('B', 1L);
                                    SoundManager.getInstance().playSoundIfIdle("click3");
                                    // The pooled level-up effect is attached to the panel that
                                    // onBuild named with slotKey; findActor searches this dialog's
                                    // descendants.
                                    LevelUpEffect effect = Pools.obtain(LevelUpEffect.class);
                                    effect.start(8, 10, '2');
                                    ((Table)findActor("panel_"+slotKey)).addActor(effect);
                                    UiHelper.sceneActors.add(effect);
                                    // Each purchase adds one to the hero's encrypted gradeExp. The
                                    // hero's experience and the slot's buyCnt are written in a
                                    // single call, with the slot update passed as a trailing SQL
                                    // statement that begins with ";".
                                    gradeExp++;
                                    String encExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                                    StringBuffer buff = new StringBuffer();
                                    buff.append(";update barSlot set buyCnt='").append(buyCnt).append("'");
                                    buff.append(" where id='").append(slotId).append("'");
                                    SaveData.getInstance().updateHeroAndExec("gradeExp", encExp, heroId, buff.toString());
                                    // Updates the bar, its "n / 5" label and the price label in
                                    // place, without rebuilding the cell.
                                    gradeSlider.setValue(buyCnt);
                                    gradeLabel.setText((int)gradeSlider.getValue()+" / "+(int)gradeSlider.getMaxValue());
                                    costLabel.setText(String.format(Locale.KOREA, "%,d", nextCost));
                                    if(buyCnt>5){
                                        ((ImageButton)actor).setDisabled(true);
                                    }
                                    // onRefresh re-checks every button. This is what disables this
                                    // one once its count reaches 5, and it also re-enables or
                                    // disables the other slots against the reduced balance.
                                    onRefresh();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // The first three cells of the single row get 10 pixels of right padding and any
                // later cell gets none, so no gap follows the fourth cell.
                if(colIndex<3){
                    rowTable.add(cellTable).padRight(10);
                }else{
                    rowTable.add(cellTable);
                }
                rowIndex++;
                colIndex++;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs even after a failed query, so the dialog keeps its size with fewer cells or none.
        this.slotTable.add(rowTable).width(650).height(320);
        this.getContentTable().add(this.slotTable).width(650).height(380).padTop(50);
    }

    @Override
    public void onRefresh() {
        // Both balances are read once before the loop, so every button is checked against the same
        // amounts.
        long gold = Long.parseLong(SaveData.getInstance().getGoldText(false));
        long jewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
        CryptoHelper.getInstance();
        int cost=0;
        try{
            for(int i=0; i<this.buttonList.size; i++){
                ImageButton button = this.buttonList.get(i);
                // Each button's slot id comes from the name set in onBuild. The row is re-read so
                // that the decision uses the current buyCnt.
                final String slotId = button.getName().replace("btn_","");
                QueryResult result = SaveData.getInstance().queryHero("barSlot", "buyCnt,heroId", "id='"+slotId+"'");
                if(result.next()){
                    final String heroId = UiHelper.savedValues.get(result.getString("heroId"));
                    final DataNode heroNode = SaveData.getInstance().getHeroById(heroId);
                    final char gradeType = heroNode.getChar("gradeType");
                    int buyCnt = Integer.parseInt(result.getString("buyCnt"));
                    // A slot at five purchases stays disabled. Otherwise the button is enabled
                    // exactly when the next price does not exceed the matching balance; for
                    // example, jewelCosts[1] is 15, so 14 jewels disable the button.
                    if(buyCnt>=5){
                        button.setDisabled(true);
                    }else{
                        if(gradeType=='A'){
                            cost = this.goldCosts[buyCnt];
                        }else{
                            cost = this.jewelCosts[buyCnt];
                        }
                        if(gradeType=='A'){
                            if(cost>gold){
                                button.setDisabled(true);
                            }else{
                                button.setDisabled(false);
                            }
                        }else{
                            if(cost>jewel){
                                button.setDisabled(true);
                            }else{
                                button.setDisabled(false);
                            }
                        }
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With bought false, it recomputes the cycle from server time, updates the countdown, and
     * builds the slots only if they are not yet built; if the period has ended, it switches to the
     * bought path. With bought true, it assigns new heroes to all four slots, resets their counts
     * to 0 and rebuilds. onRefresh runs last in both cases.
     */
    public void reload(boolean bought){
        try{
            if(!bought){
                this.loadStartTime();
                if(this.startTime>0){
                    // The first time no period start is stored, the period start is set to the
                    // current server time normalized with the "yyyy-MM-dd HH" pattern, and that
                    // value is saved.
                    savedTime = SaveData.getInstance().getBarTime();
                    if(savedTime<=0){
                        savedTime = UiHelper.normalizeTimestamp(this.startTime, "yyyy-MM-dd HH");
                        SaveData.getInstance().setBarTime(savedTime);
                    }
                    // remain holds the seconds elapsed since the period start; for example, a
                    // difference of 7,200,000 ms gives 7,200.
                    long remain = ((this.startTime-this.savedTime)/1000l);
                    // Once a full period has passed, the stored start is re-read and checked
                    // again. If the period is still over, a new one starts at the normalized
                    // current time and the slots are rerolled as if bought.
                    if(remain>=this.durationSeconds){
                        this.savedTime = SaveData.getInstance().getBarTime();
                        if(((this.startTime-this.savedTime)/1000l)>=this.durationSeconds){
                            this.savedTime = UiHelper.normalizeTimestamp(this.startTime, "yyyy-MM-dd HH");
                            SaveData.getInstance().setBarTime(this.savedTime);
                            bought=true;
                        }
                    }
                    // The countdown shows the seconds left: 21,600 minus 7,200 gives 14,400, shown
                    // as "04:00:00". Each part below 10 gets a leading zero.
                    long gapTime = this.durationSeconds-remain;
                    long showHour = (gapTime / 3600l);
                    long showMin = ((gapTime % 3600l) / 60l);
                    long showSec = ((gapTime % 3600l) % 60l);
                    String hText = Long.toString(showHour);
                    String mText = Long.toString(showMin);
                    String sText = Long.toString(showSec);
                    String showText = (showHour<10? "0"+showHour : hText) + ":" + (showMin<10? "0"+showMin : mText) + ":" + (showSec<10? "0"+showSec : sText);
                    this.timerLabel.setText(showText);
                }
            }
            if(bought){
                // Hero ids come from the first four names returned by UiHelper.getSkillNames,
                // mapped through pendingValues, and slot i gets entry i. An array shorter than
                // four throws before anything is written.
                final String[] heroIds = UiHelper.getSkillNames();
                final String[] slots = new String[]{"slot1", "slot2", "slot3", "slot4"};
                final StringBuilder SB = new StringBuilder();
                for(int i=0; i<4; i++){
                    String heroId = UiHelper.pendingValues.get(heroIds[i]);
                    String id = CryptoHelper.getInstance().encrypt(slots[i]);
                    SB.append("update barSlot set heroId='").append(heroId).append("'")
                      .append(" ,buyCnt='0'")
                      .append(" where id='").append(id).append("' ;");
                }
                // All four updates run as one batch string, each statement ending with ";".
                SaveData.getInstance().execBatchSql(SB.toString());
                // The tables and buttonList are cleared before onBuild so that onRefresh does not
                // walk buttons that are no longer shown.
                this.slotTable.clear();
                this.getContentTable().clear();
                this.buttonList.clear();
                this.onBuild();
            }else{
                // Without a reroll the existing cells are kept, and they are built only if the
                // slot table is empty, as on the first open.
                if(this.slotTable.getChildren().size==0){
                    this.onBuild();
                }
            }
            this.onRefresh();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // Server time advanced by the local clock time passed since it was stored.
     public void loadStartTime() throws BadPaddingException, IllegalBlockSizeException {
        // Both tokens decrypt to longs. The estimate is the stored server time plus the local time
        // elapsed since it was stored; for example, a server time of 1,000,000 stored when
        // Clock.now() was 400,000 gives 1,060,000 when Clock.now() reads 460,000. A stored server
        // time of 0 or less is kept as is, which stops the countdown.
        CryptoHelper crypto = CryptoHelper.getInstance();
        long savedTimeDiff = Long.parseLong(crypto.decrypt(UiHelper.localTimeToken));
        long savedServerTime = Long.parseLong(crypto.decrypt(UiHelper.serverTimeToken));
        this.startTime = savedServerTime;
        if(this.startTime>0){
            this.startTime = this.startTime + Clock.now() - savedTimeDiff;
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
        // Nothing ticks until a server time token exists, although the dialog itself still draws.
        if(UiHelper.serverTimeToken==null) return;
        if(this.startTime > 0){
            // The accumulator is reset to 0 rather than reduced by 1, so leftover fractions are
            // dropped and each tick adds exactly 1000 ms to startTime.
            this.tickAccumulator += Time.DeltaTimer.getDeltaTime();
            if (this.tickAccumulator >= 1.0f) {
                this.tickAccumulator = 0f;
                this.startTime += 1000;
                long remain = ((this.startTime-this.savedTime)/1000l);
                // An elapsed time strictly greater than the period closes the dialog; on the next
                // open, reload's >= check starts the new period.
                if(remain>this.durationSeconds){
                    hide(null);
                    return;
                }
                // Despite its name, this holds the seconds left, formatted as in reload; for
                // example, 3,725 becomes "01:02:05".
                long elapsedTime = this.durationSeconds - remain;
                long showHour = (elapsedTime / 3600l);
                long showMin = ((elapsedTime % 3600l) / 60l);
                long showSec = ((elapsedTime % 3600l) % 60l);
                String hText = Long.toString(showHour);
                String mText = Long.toString(showMin);
                String sText = Long.toString(showSec);
                String showText = (showHour<10? "0"+showHour : hText) + ":" + (showMin<10? "0"+showMin : mText) + ":" + (showSec<10? "0"+showSec : sText);
                this.timerLabel.setText(showText);
            }
        }
    }

    @Override
    public void hide(Action action){
        super.hide(action);
        // Unchecks the toggle that opened this dialog, so closing by any route (close button,
        // outside click or expiry) keeps the toggle in sync.
        this.openButton.setChecked(false);
    }

    @Override
    public Dialog show(Stage stage, Action action){
        SoundManager.getInstance().playUiClick();
        // Without a server time the dialog does not open: it requests the time, shows a connection
        // banner on the main group and returns null instead of a Dialog.
        if(UiHelper.serverTimeToken==null){
            UiHelper.fetchServerTime();
            MessageBanner banner = Pools.obtain(MessageBanner.class);
            banner.showQuick(UiHelper.getBundle().f("error.connection"));
            UiHelper.mainGroup.addActor(banner);
            UiHelper.sceneActors.add(banner);
            return null;
        }
        this.reload(false);
        // Setting the accumulator to 1 makes the first draw tick at once, which refreshes the
        // label and advances startTime by one second.
        this.tickAccumulator = 1.0f;
        return super.show(stage, action);
    }
}

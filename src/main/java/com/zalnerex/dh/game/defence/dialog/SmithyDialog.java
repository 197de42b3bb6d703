/*
 * Runs a smithy shop window that offers two item slots, the first priced in stone and the second
 * in jewels, restocked on a fixed cycle of server time. refresh calls changeItemSlot, which works
 * out from the stored slot time and the current server time whether to roll new items, writes them
 * to the barSlot table and rebuilds the cards through init(). Each card's buy button checks the
 * row again at click time, charges the matching currency and hands the item on to
 * GameUtils.itemSummon. draw counts down to the next restock on the timer label and closes the
 * dialog once the cycle has run out, and hide unchecks the panel button passed in at construction.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.TextManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Locale;

public class SmithyDialog extends WindowDialog{
    private Label time;

    /**
     * Kept only so it can be passed to GameUtils.itemSummon when a purchase is made.
     */
    public ObjectMap<String, WindowDialog> mapDialog=new ObjectMap<>();
    /**
     * Both values are in milliseconds: serverTime is the estimated current server clock and
     * itemTime is when the current stock was rolled; a zero value turns off the countdown in draw.
     */
    private long serverTime=0, itemTime=0;
    /**
     * Seconds gathered from frame deltas, so the countdown updates about once per second instead
     * of every frame.
     */
    private float checkTime = 0f;
    /**
     * Restock period in seconds: 21600 / 3600 = 6 hours between rolls.
     */
    private final int changeCycle= 21600;
    TextureRegionDrawable tblBg;
    ImageButton.ImageButtonStyle levelUpBtnSytle;
    Table mainTbl;
    /**
     * Toggle that opened this dialog; hide unchecks it so it matches the dialog's closed state.
     */
    private ImageButton selectPanelBtn;

    /**
     * Builds only the fixed frame, title and timer; the item cards are added later by init or
     * changeItemSlot, so a new dialog starts with an empty mainTbl.
     */
    public SmithyDialog(String title, Window.WindowStyle style,ImageButton selectPanelBtn) {
        super(title, style);
        this.selectPanelBtn=selectPanelBtn;
        setModal(true);
        setMovable(false);
        setResizable(false);
        exitBtn(550,-50);

        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
        titleBg.setBounds(186, -63, 232, 60);

        Label descriptionLabel = new Label(GameUtils.getLocale().get("other.smithy"), GameUtils.getLabelStyleDefaultTextKo3());
        descriptionLabel.setBounds(186,-63, 232, 45);
        descriptionLabel.setAlignment(Align.center);


        getTitleTable().addActor(titleBg);
        getTitleTable().addActor(descriptionLabel);

        // Card background and button style are made once here and shared by every card built in
        // both init overloads.
        tblBg=new TextureRegionDrawable(new TextureRegion(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board"))));
        levelUpBtnSytle = new ImageButton.ImageButtonStyle();
        levelUpBtnSytle.up =  new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        levelUpBtnSytle.down =  new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        levelUpBtnSytle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        mainTbl= new Table();
        mainTbl.setBackground(new TextureRegionDrawable(new TextureRegion(new TextureRegion(GameUtils.getAtlas("gui").findRegion("smithy")))));
        mainTbl.setBounds(30,20,540,360);

        // The timer icon and label are added after mainTbl so they are drawn on top of the board
        // at the same corner.
        getContentTable().addActor(mainTbl);
        // 타이머
        Image timeBg= new Image(GameUtils.getAtlas("icon").findRegion("timer"));
        timeBg.setPosition(40,350);
        getContentTable().addActor(timeBg);
        time = new Label("", GameUtils.getLabelStyleNum2());
        time.setBounds(40,350,150,27);
        time.setAlignment(Align.center);
        getContentTable().addActor(time);

    }

    @Override
    public void init(){
        final Table table = new Table();
        EncryptUtils enc= EncryptUtils.getInstance();
        try {
            String query="id in(";
            int cnt=0;
            // Stored ids are encrypted, so the plain slot names are encrypted before they go into
            // the IN clause; cnt stays 0, giving itemSlot1 and itemSlot2.
            query +="'"+enc.encryptAES("itemSlot"+(cnt+1))+"'";
            query+=",'"+enc.encryptAES("itemSlot"+(cnt+2))+"')";
            // The heroId column holds the encrypted item id, read back here as itemId and
            // decrypted below.
            DatabaseCursor cursor = DataManager.getInstance().listDataInfo("barSlot", "id,heroId as itemId,buyCnt",query, null);
            int gridCount=0;
            while (cursor.next()) {
               final String slotId =cursor.getString("id");
               final String itemId = EncryptUtils.getInstance().decryptAES(cursor.getString("itemId"));
               int buyCnt=  Integer.parseInt(cursor.getString("buyCnt"));
               // Item definitions are keyed by the decrypted id; their itemGrade picks the frame
               // region and the price.
               JsonValue jsonObject= DataManager.getInstance().getItem().get(itemId);
                char itemGrade =  jsonObject.getChar("itemGrade");
                Table tbl= new Table();
                tbl.setBackground(tblBg);
                Image heroSelectName = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
                heroSelectName.setBounds(10,195,190,32);
                tbl.addActor(heroSelectName);

                Label heroName = new Label(GameUtils.getLocaleStr("item."+jsonObject.name), GameUtils.getLabelStyleDefaultTextKo4());
                heroName.setBounds(10,195,190,32);
                heroName.setAlignment(Align.center);
                tbl.addActor(heroName);

                Image itemBg = new Image(GameUtils.getAtlas("item").findRegion("item"+itemGrade));
                itemBg.setBounds(55,80,100,100);
                tbl.addActor(itemBg);
                final Image item = new Image(GameUtils.getAtlas("item").findRegion(itemId));
                item.setName("");
                item.setBounds(65,90,80,80);
                tbl.addActor(item);
                Image pIcon=null;
                String itemType="";
                // Currency follows row order, not the slot id: the first row returned is paid in
                // stone (S) and every later row in jewels (J).
                if(gridCount==0) {
                    pIcon = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
                    pIcon.setName("stone");
                    itemType="S";
                }else{
                    pIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                    pIcon.setName("jewel");
                    itemType="J";
                }
                pIcon.setPosition(7,16);


                // Price label uses grouped digits, e.g. jewel grade R gives 500, stone grade R
                // gives "2,000".
                Label levelUpLabel = new Label(String.format(Locale.KOREA, "%,d", getBuyData(itemType, itemGrade)), GameUtils.getLabelStyleNum1());
                levelUpLabel.setBounds(42,20,80,20);
                levelUpLabel.setAlignment(Align.center);
                ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
                // A slot can be bought only while its buyCnt is zero or less; once set to 1 the
                // button is built disabled.
                if(buyCnt <= 0){
                    levelUpBtn.setDisabled(false);
                }else{
                    levelUpBtn.setDisabled(true);
                }
                // The currency letter is stored in the button name so the listener can read it
                // back without capturing itemType.
                levelUpBtn.setName("buyBtn_"+itemType);
                levelUpBtn.setBounds(30,10,150,60);
                levelUpBtn.addActor(levelUpLabel);
                levelUpBtn.addActor(pIcon);
                tbl.addActor(levelUpBtn);
                levelUpBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent changeEvent, Actor actor) {
                        ImageButton btn = (ImageButton) actor;
                        try {
                            // Reads the slot row again at click time, so a purchase already
                            // recorded since the card was built is refused and the button
                            // disabled.
                            DatabaseCursor cursor = DataManager.getInstance().getDataInfo( "barSlot", "buyCnt,heroId as itemId", "id='"+slotId+"'");
                            if(cursor.next()) {
                                String curItemId = EncryptUtils.getInstance().decryptAES(cursor.getString("itemId"));
                                int buyCnt=  Integer.parseInt(cursor.getString("buyCnt"));
                                if(buyCnt <1) {
                                    JsonValue jsonObject = DataManager.getInstance().getItem().get(curItemId);
                                    char itemGrade =  jsonObject.getChar("itemGrade");
                                    // Turns "buyBtn_J" back into "J"; anything other than J is
                                    // charged in stone.
                                    String type = btn.getName().replaceAll("buyBtn_","");
                                    int buyPrice = getBuyData(type, itemGrade);
                                    if(type.equals("J")){
                                        // Balance is read as a string and parsed as long; if the
                                        // price is higher, a pooled toast is shown and the button
                                        // stays enabled so the player can try again.
                                        if(buyPrice > Long.parseLong(DataManager.getInstance().getJewel(false))){
                                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                            toastMessage.init(GameUtils.getLocale().get("error.jewel"));
                                            getStage().addActor(toastMessage);
                                            // Toasts are taken from Pools and recorded in
                                            // GameUtils.poolArray alongside being put on the
                                            // stage.
                                            GameUtils.poolArray.add(toastMessage);
                                            return;
                                        }
                                        // The price is passed to setJewel only after the balance
                                        // check, then the on-screen jewel label is refreshed.
                                        DataManager.getInstance().setJewel(false, buyPrice);
                                        TextManager.getInstance().refreshLabelJewel();
                                    }else{
                                        if(buyPrice > Long.parseLong(DataManager.getInstance().getStone(false))){
                                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                                            toastMessage.init(GameUtils.getLocale().get("error.stone"));
                                            getStage().addActor(toastMessage);
                                            GameUtils.poolArray.add(toastMessage);
                                            return;
                                        }
                                        DataManager.getInstance().setStone(false,buyPrice);
                                        TextManager.getInstance().refreshLabelStone();
                                    }
                                    String updatePlus="";
                                    // Statement that marks this slot as bought; it is handed to
                                    // itemSummon together with the item rather than run here.
                                    updatePlus= "update barSlot set buyCnt='1' where id='"+slotId+"'";
                                    GameUtils.itemSummon(mapDialog, getStage(),'I', 'I', curItemId, updatePlus);
                                    btn.setDisabled(true);
                                }else{
                                    btn.setDisabled(true);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }});


                // Each card takes 210x240 with 10 pixels of right padding, so both sit side by
                // side in one row.
                table.add(tbl).width(210).height(240).padRight(10);
                gridCount++;
            }
            mainTbl.add(table).padTop(20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds display-only cards for the given item ids with every buy button disabled; pricing and
     * currency follow array position in the same way as init().
     */
    public void init(String[] itemid){
        // With no items, the stored slot time is reset to 0, so the next changeItemSlot rolls new
        // stock, and the dialog closes; exceptions here are ignored.
        if(itemid == null || itemid.length == 0) {
            try {
                DataManager.getInstance().setItemTime(0);
                hide(null);
            }catch (Exception e){
            }
            return;
        }

        Table table = new Table();
        JsonValue jsonObject=null;
        for(int i=0;i<itemid.length;i++) {
            final String itemId = itemid[i];
            jsonObject = DataManager.getInstance().getItem().get(itemId);
            char itemGrade =  jsonObject.getChar("itemGrade");
            Table tbl= new Table();
            tbl.setBackground(tblBg);
            Image heroSelectName = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
            heroSelectName.setBounds(10,195,190,32);
            tbl.addActor(heroSelectName);
            Label heroName = new Label(GameUtils.getLocaleStr("item."+jsonObject.name), GameUtils.getLabelStyleDefaultTextKo4());
            heroName.setBounds(10,195,190,32);
            heroName.setAlignment(Align.center);
            tbl.addActor(heroName);

            Image itemBg = new Image(GameUtils.getAtlas("item").findRegion("item"+itemGrade));
            itemBg.setBounds(55,80,100,100);
            tbl.addActor(itemBg);
            final Image item = new Image(GameUtils.getAtlas("item").findRegion(itemId));
            item.setName("");
            item.setBounds(65,90,80,80);
            tbl.addActor(item);
            Image pIcon=null;
            String itemType="";
            if(i==0) {
                itemType = "S";
                pIcon = new Image(GameUtils.getAtlas("icon").findRegion("stone"));
                pIcon.setName("stone");
            }else{
                itemType = "J";
                pIcon = new Image(GameUtils.getAtlas("icon").findRegion("icon_jewel"));
                pIcon.setName("jewel");
            }
            pIcon.setPosition(7,16);


            Label levelUpLabel = new Label(String.format(Locale.KOREA, "%,d", getBuyData(itemType,itemGrade)), GameUtils.getLabelStyleNum1());
            levelUpLabel.setBounds(42,20,80,20);
            levelUpLabel.setAlignment(Align.center);
            ImageButton levelUpBtn = new ImageButton(levelUpBtnSytle);
            levelUpBtn.setDisabled(true);
            levelUpBtn.setName("buyBtn_"+itemType);
            levelUpBtn.setBounds(30,10,150,60);
            levelUpBtn.addActor(levelUpLabel);
            levelUpBtn.addActor(pIcon);
            tbl.addActor(levelUpBtn);
            levelUpBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    ImageButton btn = (ImageButton) actor;
                }});
            table.add(tbl).width(210).height(240).padRight(10);
        }
        mainTbl.add(table).padTop(20);
    }

    /**
     * Decides whether to roll new stock: always when no slot time is stored, when at least
     * changeCycle seconds have passed since it, or when option is true. Otherwise it only builds
     * the cards if mainTbl is empty. Example: stock rolled at 10,000,000 ms and server time
     * 31,700,000 ms gives 21,700 s, which is at least 21,600, so a new roll happens.
     */
    public void changeItemSlot(boolean option){
        try {
            // Must come first so serverTime is current before the elapsed time is measured.
            serverTimeRefresh();
            boolean isReroll = true;
            itemTime = DataManager.getInstance().getItemTime();
            if(itemTime ==0){
                // The new stock time comes from the server time converted with the "yyyy-MM-dd HH"
                // pattern, and it is saved before the roll.
                itemTime = GameUtils.getServerTimeConvert(serverTime, "yyyy-MM-dd HH");
                DataManager.getInstance().setItemTime(itemTime);
            }else {
                long sec = (serverTime - itemTime) / 1000;
                if (sec >= changeCycle) {
                    itemTime = GameUtils.getServerTimeConvert(serverTime, "yyyy-MM-dd HH");
                    DataManager.getInstance().setItemTime(itemTime);
                }else{
                    isReroll =option;
                }
            }
            //리스트 초기화..
            if(isReroll) {
               // Two item names are paired with the two slot ids by index; both values are
               // encrypted in the same way init() expects to read them.
               String[] itemArr = changeRandomItemSlot();
               String[] gridId = new String[]{"itemSlot1","itemSlot2"};

               StringBuilder tran=new StringBuilder();
                for(int i = 0; i< gridId.length ;i++){
                    String itemid =EncryptUtils.getInstance().encryptAES(itemArr[i]);
                    String id =EncryptUtils.getInstance().encryptAES(gridId[i]);
                    // Each statement stores the new item and resets buyCnt to 0, so both buttons
                    // become buyable again; all updates go through one updateTranDataInfo call.
                    tran.append("update barSlot set heroId='"+itemid+"'");
                    tran.append(" ,buyCnt='0'");
                    tran.append(" where id='"+id+"' ;");
                }
                DataManager.getInstance().updateTranDataInfo(tran.toString());
                // The old cards are removed before init() adds new ones, otherwise two rows would
                // stack up.
                mainTbl.clear();
                init();
            }else{
                if(mainTbl.getChildren().size==0) init();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks one item for each slot by checking grade chances from the rarest down. The stone slot
     * tries R, then M, and falls back to N. The jewel slot tries U, R and M before falling back to
     * N. If either lookup returns null, the result is a two-element array of nulls.
     */
    public static String[] changeRandomItemSlot(){
        JsonValue jsonObject= null, json2=null;

        if(GameUtils.getPercentageFloat(0.5f)){
            jsonObject= DataManager.getInstance().getRandomItem(null, 'I', 'R');
        }else if(GameUtils.getPercentageFloat(3f)){
            jsonObject= DataManager.getInstance().getRandomItem(null, 'I', 'M');
        }else{
            jsonObject= DataManager.getInstance().getRandomItem(null, 'I', 'N');
        }

        if(GameUtils.getPercentageFloat(1.5f)){
            json2= DataManager.getInstance().getRandomItem(null, 'I', 'U');
        }else if(GameUtils.getPercentageFloat(3f)){
            json2= DataManager.getInstance().getRandomItem(null, 'I', 'R');
        }else if(GameUtils.getPercentageFloat(6f)){
            json2= DataManager.getInstance().getRandomItem(null, 'I', 'M');
        } else{
            json2= DataManager.getInstance().getRandomItem(null, 'I', 'N');
        }

        String[] rtnData = new String[2];
        if(jsonObject!=null && json2!=null) {
            GameUtils.Log(jsonObject.name);
            GameUtils.Log(json2.name);
            rtnData = new String[]{jsonObject.name, json2.name};
        }
        return rtnData;
    }

    /**
     * Maps currency and grade to a price. Stone: R 2000, M 500, any other grade 125. Jewel: U
     * 2000, R 500, M 125, any other grade 20. For example, stone with grade U falls to the default
     * and gives 125.
     */
    public int getBuyData(String type, char itemGrade){

        if(type.equals("S")) {
            switch (itemGrade) {
                case 'R': return 2000;
                case 'M': return 500;
                default: return 125;
            }
        }else{
            switch (itemGrade) {
                case 'U': return 2000;
                case 'R': return 500;
                case 'M': return 125;
                default: return 20;
            }
        }
    }

    /**
     * Estimates the current server time as the decrypted server time plus the local milliseconds
     * since the decrypted start time. Setting checkTime to 1 makes the next draw update the label
     * straight away.
     */
    public void serverTimeRefresh() throws  Exception{
        long beginTime =  Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.beginServerTime));
        serverTime =  Long.parseLong(EncryptUtils.getInstance().decryptAES(GameUtils.serverTime));
        // A zero or negative decoded server time is left unchanged, which keeps the countdown in
        // draw turned off.
        if(serverTime > 0) this.serverTime = serverTime + TimeUtils.millis() - beginTime;
        this.checkTime = 1;
    }

    @Override
    public void refresh(){
        // Passes false, so opening or refreshing rolls new stock only when the cycle has expired
        // or no time is stored.
        changeItemSlot(false);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The countdown advances serverTime by 1000 ms for each full second of frame time, instead
        // of reading the clock again.
        if(itemTime > 0 && serverTime > 0){
            checkTime+= Gdx.graphics.getDeltaTime();
            if(checkTime >= 1){
                checkTime = 0;
                serverTime +=1000;
                long sec = (serverTime - itemTime)/1000;
                // Once the elapsed time goes past the cycle the dialog closes; the next refresh
                // then rolls new stock.
                if(sec > changeCycle){
                    hide(null);
                    return;
                }
                // Example: 3,725 s elapsed leaves 17,875 s, giving h=4, m=3475/60=57,
                // s=3475%60=55, shown as "04:57:55".
                long leftSec = changeCycle - sec;
                long h, m, s = 0;

                h = (leftSec / 3600);
                m = (leftSec % 3600) / 60;
                s = (leftSec % 3600) % 60;
                String strh,strm,strs;
                strh = Long.toString(h);
                strm = Long.toString(m);
                strs = Long.toString(s);

                // Each part is padded to two digits; hours are not limited to 24, but the cycle
                // keeps them at 6 or less.
                String leftTime = (h<10 ? "0"+strh : strh)+":"+(m<10 ? "0"+strm : strm)+":"+(s<10 ? "0"+strs : strs);
                time.setText(leftTime);
            }
        }
    }
    @Override
    public void hide(Action action) {
        super.hide(action);

        selectPanelBtn.setChecked(false);
    }
}

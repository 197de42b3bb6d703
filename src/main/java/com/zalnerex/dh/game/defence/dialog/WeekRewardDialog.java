/*
 * Shows a seven-day reward list in a modal window and hands out one reward per claim, with at most
 * one claim per day. init builds one row per entry of three parallel arrays: a day label, an icon,
 * an amount label and a button named by its index. Every button starts disabled, and refresh
 * enables only the one that matches the stored claim count. The stored week-reward string
 * "count:time" from DataManager is read by init, by refresh and by each button listener. A claim
 * checks that string again, records the claim through setWeekReward with the server time, then
 * grants gold, jewels, hero grade experience or an item according to the reward type.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class WeekRewardDialog extends WindowDialog{

    /**
     * Created on the first gold or jewel claim and reused for later ones.
     */
    public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
    /**
     * The map is kept so that dialogs opened from here can look up other dialogs and share them.
     */
    public WeekRewardDialog(String title, WindowStyle windowStyle, ObjectMap<String, WindowDialog> dialogMap) {
        super(title, windowStyle);
        this.mapDialog = dialogMap;
        setModal(true);
        setMovable(false);
        setResizable(false);
    }
    Table scrollTbl;
    /**
     * Icon region names per day, where index 0 is day 1. The three arrays must keep the same
     * length and order.
     */
    final String[] eventItemArr = {
            "shopJewel3",
            "boxGold",
            "shopJewel3",
            "boxHero2",
            "shopJewel3",
            "boxItem1",
            "boxItem2"
    };
    /**
     * Amounts shown as label text. Commas are stripped before an amount goes into reward JSON, and
     * the hero entry is parsed as an integer, so that entry must contain no commas.
     */
    final String[] eventItemRewardArr = {
            "1000",
            "10,000,000",
            "1,000",
            "30",
            "1000",
            "1",
            "1"
    };
    final String[] eventItemRewardType = {
            "J",
            "G",
            "J",
            "H",
            "J",
            "I",
            "A"
    };

    /**
     * Shared by every gold or jewel claim; its length is reset to zero before each new string is
     * built.
     */
    StringBuffer jsonBuf = new StringBuffer();
    JsonReader json = new JsonReader();

    ObjectMap<String, WindowDialog> mapDialog;
    @Override
    public void init() {
        super.init();

        ImageTextButton.ImageTextButtonStyle imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyle.font = Assets.manager.get(Assets.font_05, BitmapFont.class);
        imageTextButtonStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        imageTextButtonStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        imageTextButtonStyle.disabled = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

        TextureRegionDrawable background1 = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("Contents_board2")));
        Table tblContent = new Table();

        tblContent.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood"))));
        tblContent.setBounds(0, 20, 460, 500);

        // Number of days already claimed, taken from the part before the colon in the stored
        // string. Any parse failure counts as zero claimed.
        int dayCount;

        scrollTbl = new Table().top().padTop(2);
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane scrollPane = new ScrollPane(scrollTbl, scrollPaneStyle);
        scrollPane.setBounds(0, 25, 460, 450);


        try{
            dayCount = Integer.parseInt(DataManager.getInstance().getWeekReward().split(":")[0]);
        }catch (Exception e){
            e.printStackTrace();
            dayCount = 0;
        }

        for(int idx = 0; idx < eventItemArr.length; idx ++){
            final String itemName = eventItemArr[idx];
            final String itemReward = eventItemRewardArr[idx];
            // The button is named by the index, not the day number, so refresh can find it
            // directly from the claim count.
            final String itemRewardStr = Integer.toString(idx);
            final String rewardType = eventItemRewardType[idx];

            Table item = new Table();
            item.setBackground(background1);

            // Shows idx + 1, so the first row reads as day 1.
            Label label = new Label((idx + 1)+ GameUtils.getLocale().get("other.day"), GameUtils.getLabelStyleDefaultTextKo());
            label.setAlignment(Align.center);
            label.setColor(Color.GOLD);
            label.setBounds(20, 35, 50, 50);
            item.addActor(label);

            Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion(itemName));
            Label itemCount = null;
            // Jewel, gold and package icons show the raw amount in the number style. The other
            // icons show a localized description instead, and an icon name that none of the checks
            // match leaves the label empty.
            if(itemName.equals("shopJewel3")){
                itemImg.setPosition(145, 30);
                itemCount = new Label(itemReward, GameUtils.getLabelStyleNum1());
            }else if(itemName.equals("boxGold")){
                itemImg.setPosition(145, 30);
                itemCount = new Label(itemReward, GameUtils.getLabelStyleNum1());
            }else if(itemName.equals("package1")){
                itemImg.setPosition(145, 30);
                itemCount = new Label(itemReward, GameUtils.getLabelStyleNum1());
            }else{
                itemCount = new Label("", GameUtils.getLabelStyleDefaultTextKo2());

                if(itemName.equals("boxItem1")){
                    itemCount.setText(GameUtils.getLocaleStr("item.gradeL") + " " + GameUtils.getLocaleStr("label.t010") + " X 1");
                    itemCount.setColor(Color.CORAL);
                } else if(itemName.equals("boxItem2")){
                    itemCount.setText(GameUtils.getLocaleStr("item.gradeU") + " " + GameUtils.getLocaleStr("label.t009") + " X 1");
                    itemCount.setColor(Color.GOLDENROD);
                } else if(itemName.equals("boxHero2")) {
                    itemCount.setText(GameUtils.getLocaleStr("shop.boxHero3")+ " X " + itemReward);
                    itemCount.setColor(Color.SKY);
                }
                itemImg.setPosition(145, 30);
            }
            item.addActor(itemImg);

            itemCount.setAlignment(Align.center);
            itemCount.setBounds(140, 10, 80, 20);
            item.addActor(itemCount);

            ImageTextButton rewardBtn = new ImageTextButton("", imageTextButtonStyle);
            // Rows before the claimed count show the acquired text and the rest show the reward
            // text. This only sets the label and enables nothing.
            if(idx < dayCount){
                rewardBtn.setText(GameUtils.getLocaleStr("other.acquire"));
            }else{
                rewardBtn.setText(GameUtils.getLocaleStr("other.reward"));
            }

            rewardBtn.setName("rewardBtn_" + itemRewardStr);
            // All buttons start disabled; refresh enables the one day that may be claimed now.
            rewardBtn.setDisabled(true);
            rewardBtn.setBounds(300, 15, 120, 90);
            item.addActor(rewardBtn);

            rewardBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    ImageTextButton btn = (ImageTextButton)actor;
                    // A value of zero means the server time is unavailable, and the check below
                    // refuses the claim.
                    long serverTime = GameUtils.getRealServerTime();
                    try{
                        // Read again at click time instead of reusing dayCount, because claims
                        // made earlier in this session may have changed it.
                        String[] weekRewardData = DataManager.getInstance().getWeekReward().split(":"); //weekCount:time
                        int weekCount = Integer.parseInt(weekRewardData[0]);
                        // Seven claims complete the week, so a count of 7 or more refuses any
                        // further claim.
                        if(weekCount >= 7 || serverTime == 0) {
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);

                            if(toastMessage != null) {
                                toastMessage.init(GameUtils.getLocale().get("error.again"), 3);
                                getStage().addActor(toastMessage);
                                GameUtils.poolArray.add(toastMessage);
                            }
                            return;
                        }else if(weekCount > 0){
                            long lastRecivedTime = GameUtils.getServerTimeConvert(Long.parseLong(weekRewardData[1]), null);

                            // The difference is in milliseconds and is divided down to seconds.
                            // For example, a last claim 20 hours ago gives 72000 seconds, which is
                            // under 86400, so the claim is refused.
                            if((serverTime - lastRecivedTime) / 1000 < 24 * 60 * 60){
                                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);

                                if(toastMessage != null) {
                                    toastMessage.init(GameUtils.getLocale().get("error.again"), 3);
                                    getStage().addActor(toastMessage);
                                    GameUtils.poolArray.add(toastMessage);
                                }
                                return;
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}


                    // The button is disabled and relabeled before the grant so a second tap cannot
                    // start another one. Only the full-inventory branch below restores it.
                    btn.setDisabled(true);
                    btn.setText(GameUtils.getLocaleStr("other.acquire"));
                    if(rewardType.equals("G") || rewardType.equals("J") || rewardType.equals("S")){

                        if(infiniteRewardAgainDialog == null) {
                            WindowStyle windowStyle = new WindowStyle();
                            windowStyle.titleFont = Assets.manager.get(Assets.font_06, BitmapFont.class);
                            windowStyle.stageBackground = GameUtils.stageBackGround();
                            infiniteRewardAgainDialog = new InfiniteRewardAgainDialog("", windowStyle, mapDialog);
                        }

                        jsonBuf.setLength(0);
                        // For a jewel day this builds {"name" : localized reward word, "reward" :
                        // [{"type" : "J", "reward" : "1000"}]}. For gold, "10,000,000" becomes
                        // "10000000".
                        jsonBuf.append("{ \"name\" : ").append("\"").append(GameUtils.getLocaleStr("other.reward")).append("\", \"reward\" : [ ");
                        jsonBuf.append("{\"type\" : \"").append(rewardType).append("\", \"reward\" : \"")
                                .append(itemReward.replaceAll(",","")).append("\" } ");
                        jsonBuf.append(" ] }");

                        try{
                            //인피니티 재도전 오픈 전 지급 처리
                            DataManager.getInstance().setWeekReward(serverTime);

                            // The claim is stored before parsing and showing, so an exception here
                            // still leaves the day recorded.
                            JsonValue jsonValue = json.parse(jsonBuf.toString());
                            infiniteRewardAgainDialog.init('O', jsonValue,0,0,0);
                            infiniteRewardAgainDialog.show(getStage(), null);
                            // Gives the reward dialog a 500 by 340 size, centered on the screen.
                            infiniteRewardAgainDialog.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT / 2 - 170, 500, 340);
                        }catch (Exception e){e.printStackTrace();}

                    }
                    else if(rewardType.equals("H")){
                        // The amount, 30 for the hero entry, is the grade experience added to one
                        // random hero.
                        int itemCount = Integer.parseInt(itemReward);
                        JsonValue herData = DataManager.getInstance().getRandomHero('A', 'B');
                        String herName = herData.name;

                        try{
                            // Looks up the chosen hero's row by its encrypted id. If no row is
                            // found, nothing is granted and no claim is recorded.
                            DatabaseCursor cursor = DataManager.getInstance().getDataInfo("hero", "grade,gradeExp,reinforce", "id='" + GameUtils.encryptHeroId.get(herName) + "'");
                            if (cursor.next()) {
                                // gradeExp is stored encrypted, so it is decrypted, increased by
                                // the amount and encrypted again before the update.
                                int gradeExp = (Integer.parseInt(EncryptUtils.getInstance().decryptAES(cursor.getString("gradeExp"))) + itemCount);
                                String gradeExpStr = EncryptUtils.getInstance().encryptAES(Integer.toString(gradeExp));

                                DataManager.getInstance().setWeekReward(serverTime);
                                DataManager.getInstance().updateHeroUpdate("gradeExp", gradeExpStr, GameUtils.encryptHeroId.get(herName));

                                ItemSummonDialog box = GameUtils.getItemSummonDialog(mapDialog);
                                box.init(herData, itemCount, "boxHero1");
                                box.show(getStage(), null);
                                box.setBounds(Assets.WIDTH / 2 - 300, 0, 600, 700);

                                // Flags the hero book for refresh, and refreshes it now if it is
                                // present in the dialog map.
                                GameUtils.isHeroBookRefresh = true;
                                HeroBookDialog heroBookDialog = (HeroBookDialog)mapDialog.get("heroBookDialog");
                                if(heroBookDialog != null) heroBookDialog.heroRefresh(herName);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    else if(rewardType.equals("I") || rewardType.equals("A")){//아이템 상자
                        // Refuses the claim when the inventory is full. The button, already
                        // disabled and relabeled, is restored so the day can be claimed later.
                        if(DataManager.getInstance().getItemCnt() >= DataManager.getInstance().getItemMaxCnt()){
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);

                            toastMessage.init(GameUtils.getLocale().get("error.itemMax"), 3);
                            getStage().addActor(toastMessage);
                            GameUtils.poolArray.add(toastMessage);
                            btn.setDisabled(false);
                            btn.setText(GameUtils.getLocaleStr("other.reward"));
                            return;
                        }

                        String itemName;
                        if(rewardType.equals("I")) {
                            itemName = DataManager.getInstance().getRandomItem(null, 'I', 'L').name;
                        }else{ //무작위 영웅장비 지급
                            itemName = MathUtils.randomBoolean() ? "itemA_UA" : "itemA_UR";
                        }

                        try{
                            // The claim is recorded before summoning, in the same order as the
                            // other reward types.
                            DataManager.getInstance().setWeekReward(serverTime);
                            GameUtils.itemSummon(mapDialog, getStage(), 'I', 'U', itemName, "");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Refreshes the item list in the hero detail dialog when that dialog
                        // exists and its item table has been built, so the new item appears there.
                        if(mapDialog.get("heroDetailDialog") != null){
                            HeroDetailDialog hdd = (HeroDetailDialog)mapDialog.get("heroDetailDialog");
                            if(hdd.itemMainTbl != null){ try{ hdd.itemAllRefresh('A'); }catch (Exception e){} }
                        }
                    }
                }
            });

            scrollTbl.add(item).width(440).height(120).padBottom(2).row();
        }

        tblContent.addActor(scrollPane);
        getContentTable().addActor(tblContent);

        Image title = new Image(GameUtils.getAtlas("gui").findRegion("TITLE_RIBBON_yellow"));
        title.setBounds(75, 510, 300, 70);
        Label titleName = new Label(GameUtils.getLocale().get("other.weekReward"), GameUtils.getLabelStyleDefaultTextKo());
        titleName.setBounds(75, 510, 300, 65);
        titleName.setAlignment(Align.center);
        getContentTable().addActor(title);
        getContentTable().addActor(titleName);
        exitBtn(410, -75);

    }

    /**
     * Enables the one button that may be claimed now. It relies on init having already filled
     * scrollTbl with named buttons.
     */
    @Override
    public void refresh() {
        try{
            String[] weekRewardData = DataManager.getInstance().getWeekReward().split(":"); //weekCount:time
            int weekCount = Integer.parseInt(weekRewardData[0]);
            long lastRecivedTime = GameUtils.getServerTimeConvert(Long.parseLong(weekRewardData[1]), null);

            boolean isRewardPossible = false;

            // A claim count of zero or a last-claim time of zero means nothing has been claimed
            // yet, so the next day opens at once.
            if(lastRecivedTime == 0 || weekCount == 0) isRewardPossible = true;
            else {
                long serverTime = GameUtils.getRealServerTime();
                // Without a server time the day stays locked.
                if(serverTime > 0){
                    // Elapsed time is compared in seconds and must be strictly more than one day.
                    if((serverTime - lastRecivedTime) / 1000 > 24 * 60 * 60){
                        isRewardPossible = true;
                    }
                }
            }

            if(isRewardPossible) {
                // Only the button whose index equals the claim count is enabled, which is the next
                // unclaimed day. For example, a count of 2 enables rewardBtn_2, the third row. A
                // count of 7 or more matches no index and enables nothing.
                for (int idx = 0; idx < 7; idx++) {
                    if (weekCount == idx) {
                        ImageTextButton rewardBtn = scrollTbl.findActor("rewardBtn_" + weekCount);
                        if (rewardBtn != null) rewardBtn.setDisabled(false);
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

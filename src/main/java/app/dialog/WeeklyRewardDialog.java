/*
 * Seven-day reward dialog with one row per day, each row holding a claim button; onBuild builds
 * the rows once and onRefresh decides which button is enabled. Progress comes from
 * SaveData.getWeekReward as "count:time", where count is the number of days claimed and time is
 * the last claim. onBuild labels the rows below count as acquired and leaves every button
 * disabled. onRefresh enables only the button at index count, once more than a day has passed
 * since the last claim. A click rechecks the same limits, records the claim with setWeekReward,
 * and then grants jewels or gold through a RewardDialog, hero grade experience, or an item.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.n_2;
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
import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.MessageBanner;
import db.QueryResult;
import game.audio.SaveData;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;

public class WeeklyRewardDialog extends BaseDialog {
    Table rewardTable;
    /**
     * Parallel arrays indexed by day 0 to 6: the atlas icon name, the displayed amount, and the
     * grade that picks the grant path in the click handler. Their length of seven matches the
     * seven-day limits used in the click handler and in onRefresh.
     */
    final String[] rewardTypes = {"shopJewel3", "boxGold", "shopJewel3", "boxHero2", "shopJewel3", "boxItem1", "boxItem2"};
    final String[] rewardAmounts = {"1000", "10,000,000", "1,000", "30", "1000", "1", "1"};
    final String[] rewardGrades = {"J", "G", "J", "H", "J", "I", "A"};
    /**
     * JSON buffer for the jewel and gold reward description, shared across clicks and cleared
     * before each build.
     */
    StringBuffer rewardJson = new StringBuffer();
    J0.t_2 jsonParser = new J0.t_2();
    /**
     * Created on the first jewel or gold claim and reused for every later one.
     */
    public RewardDialog otherRewardDialog;

    public WeeklyRewardDialog(String title, WindowStyle windowStyle, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);
        this.dialogs = dialogs;
        this.setModal(true);
        this.setMovable(false);
        this.setResizable(false);
    }

    /**
     * Passed on to the reward, detail and item dialogs, and used to look up open hero dialogs by
     * name.
     */
    DialogRegistry<String, BaseDialog> dialogs;

    /**
     * Must run before onRefresh, which looks up buttons inside rewardTable by name.
     */
    @Override
    public void onBuild() {
        super.onBuild();

        ImageTextButton.ImageTextButtonStyle btnStyle = new ImageTextButton.ImageTextButtonStyle();
        btnStyle.font = AssetLoader.assets.R(AssetLoader.koreanFont18Path, BitmapFont.class);
        btnStyle.up = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn")));
        btnStyle.down = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_down")));
        btnStyle.disabled = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("textBtn_disabled")));
        TextureRegionDrawable bgTr = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("Contents_board2")));

        Table box = new Table();
        box.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("UI_board_wood"))));
        box.setBounds(0, 20, 460, 500);

        rewardTable = new Table().top().padTop(2);
        ScrollPane scrollPane = new ScrollPane(rewardTable, new ScrollPane.ScrollPaneStyle());
        // The pane is 450 high while the seven rows take 7 × 122 = 854, so the list scrolls inside
        // the wood board.
        scrollPane.setBounds(0, 25, 460, 450);
        int rewardCnt = 0;
        try {
            // Takes the claimed count from the "count:time" save string. For "4:..." the rows for
            // days 1 to 4 read as acquired. If the string is missing or unparsable, the count
            // stays 0 and every row reads as unclaimed.
            rewardCnt = Integer.parseInt(SaveData.getInstance().getWeekReward().split(":")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i = 0; i<rewardTypes.length; i++){
            String type = rewardTypes[i];
            String name = rewardAmounts[i];
            String itemKey = Integer.toString(i);
            String grade = rewardGrades[i];
            Table item = new Table();
            item.setBackground(bgTr);
            // The day label counts from 1, so index i shows day i+1.
            Label slotLabel = new Label((i+1)+UiHelper.getBundle().f("other.day"), UiHelper.getTitleLabelStyle());
            slotLabel.setAlignment(Align.center);
            slotLabel.setColor(Color.GOLD);
            slotLabel.setBounds(20, 35,50, 50);
            item.addActor(slotLabel);
            Image img = new Image(UiHelper.getAtlas("icon").I(type));
            Label rewardName;
            if(type.equals("shopJewel3")){
                img.setPosition(145, 30);
                rewardName = new Label(name, UiHelper.getValueLabelStyle());
            }else if(type.equals("boxGold")){
                img.setPosition(145, 30);
                rewardName = new Label(name, UiHelper.getValueLabelStyle());
            }else if(type.equals("package1")){
                img.setPosition(145, 30);
                rewardName = new Label(name, UiHelper.getValueLabelStyle());
            }else {
                // Box rewards show a localized description instead of the raw amount; boxHero2
                // appends its amount, so "30" ends as "... X 30".
                rewardName = new Label("", UiHelper.getTextLabelStyle());
                if (type.equals("boxItem1")) {
                    rewardName.setText(UiHelper.getText("item.gradeL") + " " + UiHelper.getText("label.t010") + " X 1");
                    rewardName.setColor(Color.CORAL);
                }else if(type.equals("boxItem2")){
                    rewardName.setText(UiHelper.getText("item.gradeU") + " " + UiHelper.getText("label.t009") + " X 1");
                    rewardName.setColor(Color.GOLDENROD);
                }else if(type.equals("boxHero2")){
                    rewardName.setText(UiHelper.getText("shop.boxHero3") + " X " + name);
                    rewardName.setColor(Color.SKY);
                }
                img.setPosition(145, 30);
            }
            item.addActor(img);
            rewardName.setAlignment(Align.center);
            rewardName.setBounds(140, 10,80, 20);
            item.addActor(rewardName);

            ImageTextButton questBtn = new ImageTextButton("", btnStyle);
            if (i < rewardCnt)
                questBtn.setText(UiHelper.getText("other.acquire"));
            else {
                questBtn.setText(UiHelper.getText("other.reward"));
            }
            // The name rewardBtn_i is how onRefresh finds this button.
            questBtn.setName("rewardBtn_" + itemKey);
            // Every button starts disabled; only onRefresh enables one, and a claim disables it
            // again.
            questBtn.setDisabled(true);
            questBtn.setBounds(300, 15, 120, 90);
            item.addActor(questBtn);

            // The handler grants this row's reward through the captured grade and name; the saved
            // count only gates whether the claim may proceed.
            questBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // now is read once and used both for the time check and as the saved claim
                    // time.
                    long now = UiHelper.getCurrentTime();
                    ImageTextButton btn = (ImageTextButton) actor;
                    try {
                        String[] weekReward = SaveData.getInstance().getWeekReward().split(":");
                        int rewardCnt = Integer.parseInt(weekReward[0]);
                        // All seven days claimed, or no valid current time
                        if (rewardCnt >= 7 || now == 0) {
                            MessageBanner messageBanner = J0.I_2.e(MessageBanner.class);
                            if (messageBanner != null) {
                                messageBanner.setMessage(UiHelper.getBundle().f("error.again"), 3);
                                getStage().addActor(messageBanner);
                                UiHelper.messageQueue.f(messageBanner);
                            }
                            return;
                        }else if (rewardCnt>0 && (now - UiHelper.convertTime(Long.parseLong(weekReward[1]), null)) / 1000 < 86400) {
                            MessageBanner messageBanner = J0.I_2.e(MessageBanner.class);
                            if (messageBanner != null) {
                                messageBanner.setMessage(UiHelper.getBundle().f("error.again"), 3);
                                getStage().addActor(messageBanner);
                                UiHelper.messageQueue.f(messageBanner);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The button is disabled and relabeled as acquired before any grant path runs.
                    btn.setDisabled(true);
                    btn.setText(UiHelper.getText("other.acquire"));
                    if(grade.equals("S") || grade.equals("G") || grade.equals("J")) {
                        if(otherRewardDialog == null) {
                            Window.WindowStyle windowStyle = new Window.WindowStyle();
                            windowStyle.titleFont = AssetLoader.assets.R(AssetLoader.koreanFont22Path, BitmapFont.class);
                            windowStyle.stageBackground =UiHelper.getDimBackground();
                            otherRewardDialog = new RewardDialog("", windowStyle, dialogs);
                        }
                        // For day 2 (grade G, amount "10,000,000") this builds {"name":
                        // <other.reward text>, "reward": [{"type": "G", "reward": "10000000"}]},
                        // with the commas stripped from the amount.
                        rewardJson.setLength(0);
                        rewardJson.append("{ \"name\" : ").append("\"").append(UiHelper.getText("other.reward")).append("\", \"reward\" : [ ");
                        rewardJson.append("{\"type\" : \"").append(grade).append("\", \"reward\" : \"").append(name.replaceAll(",", "")).append("\" } ");
                        rewardJson.append(" ] }");
                        try {
                            // The claim is recorded with now before the JSON is parsed and the
                            // reward dialog is shown.
                            SaveData.getInstance().setWeekReward(now);
                            DataNode node = jsonParser.q(rewardJson.toString());
                            otherRewardDialog.setReward('O', node, 0, 0, 0);
                            otherRewardDialog.show(getStage(), null);
                            // The bounds are set after show, centering a 500 by 340 dialog on the
                            // design size.
                            otherRewardDialog.setBounds(AssetLoader.designWidth / 2 - 250, AssetLoader.designHeight / 2 - 170, 500, 340);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(grade.equals("H")) {
                        // For a hero reward the amount, for example 30, is added to the gradeExp
                        // of a hero chosen by pickHeroByGrade('A', 'B').
                        int rewardCnt = Integer.parseInt(name);
                        DataNode heroNode = SaveData.getInstance().pickHeroByGrade('A', 'B');
                        String itemKey2 = heroNode.k;
                        try {
                            QueryResult result = SaveData.getInstance().queryHero("hero", "grade,gradeExp,reinforce", "id='" + UiHelper.heroIds.get(itemKey2) + "'");
                            if (result.next()) {
                                // gradeExp is stored encrypted, so it is decrypted, parsed,
                                // increased and encrypted again; a stored 120 with an amount of 30
                                // becomes the encryption of "150".
                                int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(result.getString("gradeExp")));
                                gradeExp += rewardCnt;
                                String recipe = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));

                                // The claim is saved only when the hero row exists; with no row
                                // nothing is granted and the button stays disabled.
                                SaveData.getInstance().setWeekReward(now);

                                SaveData.getInstance().updateHeroField("gradeExp",  recipe, UiHelper.heroIds.get(itemKey2));
                                DetailDialog detailDialog = UiHelper.getDetailDialog(dialogs);
                                detailDialog.setHero(heroNode, rewardCnt, "boxHero1");
                                detailDialog.show(getStage(), null);
                                detailDialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
                                UiHelper.heroDataChanged = true;
                                // The hero book dialog, if it is registered, refreshes this hero's
                                // entry.
                                HeroBookDialog d = (HeroBookDialog) dialogs.l("heroBookDialog");
                                if (d != null) {
                                    d.refreshHero(itemKey2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(grade.equals("I") || grade.equals("A")) {
                        // An item reward stops with the itemMax banner once the item count reaches
                        // getItemMaxCnt, and nothing is saved in that case.
                        if (SaveData.getInstance().countItems() >= SaveData.getInstance().getItemMaxCnt()) {
                            MessageBanner messageBanner = J0.I_2.e(MessageBanner.class);
                            messageBanner.setMessage(UiHelper.getBundle().f("error.itemMax"), 3);
                            getStage().addActor(messageBanner);
                            UiHelper.messageQueue.f(messageBanner);
                            return;
                        }
                        String itemKey2 = "";
                        if(grade.equals("I"))
                            itemKey2 = SaveData.getInstance().pickItemFromTable(null, 'I', 'L').k;
                        else if(grade.equals("A")){
                            // Grade A picks between two fixed item keys using
                            // MathUtil.randomBoolean.
                            if(!MathUtil.randomBoolean())
                                itemKey2 = "itemA_UA";
                            else
                                itemKey2 = "itemA_UR";
                        }
                        try {
                            SaveData.getInstance().setWeekReward(now);
                            // giveItem gets 'I' and 'U' for both grades, so the key chosen above
                            // decides which item is granted.
                            UiHelper.giveItem(dialogs, getStage(), 'I', 'U', itemKey2, "");
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An open hero detail dialog with a current hero is refreshed with 'A',
                        // and any exception from that refresh is ignored.
                        if(dialogs.l("heroDetailDialog") != null) {
                            HeroDetailDialog d = (HeroDetailDialog)dialogs.l("heroDetailDialog");
                            if(d.currentHero != null){
                                try {
                                    d.refresh('A');
                                }catch (Exception e){
                                }
                            }
                        }
                    }
                }
            });
            // Each row is 440 wide and 120 high, with 2 of padding below it.
            rewardTable.add(item).width(440).height(120).padBottom(2).row();
        }
        box.addActor(scrollPane);
        getContentTable().addActor(box);

        Image title = new Image (UiHelper.getAtlas("gui").I("TITLE_RIBBON_yellow"));
        title.setBounds(75, 510, 300, 70);
        Label titleText = new Label(UiHelper.getBundle().f("other.weekReward"), UiHelper.getTitleLabelStyle());
        titleText.setBounds(75, 510, 300, 65);
        titleText.setAlignment(Align.center);
        getContentTable().addActor(title);
        getContentTable().addActor(titleText);

        // The close icon goes on the title table at 410, -75.
        addCloseButton(410, -75);
    }

    /**
     * Enables at most one button, the one at index count, and only when no claim has been made yet
     * or more than a day has passed since the last one. Any parse failure is printed and leaves
     * every button as it was.
     */
    @Override
    public void onRefresh() {
        try {
            String[] weekReward = SaveData.getInstance().getWeekReward().split(":");
            int rewardCnt = Integer.parseInt(weekReward[0]);
            long nextTime = UiHelper.convertTime(Long.parseLong(weekReward[1]), null);
            // After a claim, wait a full day before enabling the next button
            if (nextTime != 0 && rewardCnt != 0) {
                long now = UiHelper.getCurrentTime();
                // Example: a gap of 86,400,000 ms is exactly 86,400 s and still returns, while one
                // more second enables the next button. A current time of zero or less also
                // returns.
                if (now <= 0 || (now - nextTime) / 1000 <= 86400) {
                    return;
                }
            }
            // Only rewardDay == count matches, so counts 0 to 6 enable rewardBtn_0 to rewardBtn_6
            // and a count of 7 or more enables none.
            for (int rewardDay = 0; rewardDay < 7; rewardDay++) {
                if (rewardCnt != rewardDay) { continue; }

                ImageTextButton btn = (ImageTextButton) rewardTable.findActor("rewardBtn_" + rewardCnt);
                if(btn != null)
                    btn.setDisabled(false);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lays out a modal shop in which each of five offers is bought with event items, and grants the
 * reward when its button is pressed. onBuild places the title, the player's event-item count and
 * one card per index of the three parallel arrays, plus a button that opens the play dialog. Each
 * card's listener checks the balance, and the item capacity for the item box, before writing the
 * reduced balance to SaveData and granting the reward by id. onRefresh toggles the move button and
 * reloads the count, and it uses moveButton and stoneLabel, which only onBuild assigns.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import app.core.AssetLoader;
import game.audio.HudLabels;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.db.QueryResult;
import ui.AppContext;
import util2.DataNode;
import util2.DialogRegistry;
import util2.Pools;

// 이벤트 상점
public class EventShopDialog extends BaseDialog {
    /**
     * These arrays are parallel: index i gives the offer id, its displayed quantity and its price
     * in event items. The build loop runs to boxIds.length, so the other two must be at least as
     * long. The id is also the icon's atlas region and the buy button's actor name.
     */
    final String[] boxIds    = { "boxHero1", "boxHero2", "boxItem1", "boxGold", "shopJewel1"};
    /**
     * Display quantities, each parsed with Integer.parseInt when the card is built, so every entry
     * must fit in an int. The gold and jewel grants in the listener use their own literal amounts.
     */
    final String[] boxCounts = { "5", "5", "1", "5000000", "200" };
    /**
     * Prices are parsed only when a button is pressed; a non-numeric price throws inside the
     * listener's try and is printed, and nothing is spent.
     */
    final String[] boxPrices = { "40","80", "60", "20", "100" };

    /**
     * Used to look up other open dialogs by key ("heroBookDialog", "heroDetailDialog") and passed
     * on to the summon and play-dialog helpers.
     */
    private DialogRegistry<String, BaseDialog> dialogs;
    AppContext           owner;
    Label                stoneLabel;
    Label                moveLabel;
    ImageButton          moveButton;
    /**
     * Keeps the app context for the move button and the registry for the reward dialogs; the
     * dialog is modal and fixed in place.
     */
    public EventShopDialog(String title, Window.WindowStyle windowStyle, AppContext owner, DialogRegistry<String, BaseDialog> dialogs) {
        super(title, windowStyle);
        this.owner = owner;
        this.dialogs = dialogs;

        setModal(true);
        setMovable(false);
        setResizable(false);

        //BaseDialog Function
        addCloseButton(710,  -55);
    }

    @Override
    public void onBuild() {
        // The base build runs first, then this method adds its actors to the content table.
        super.onBuild();

        //버튼 스타일
        ImageButton.ImageButtonStyle textBtnStyle = new ImageButton.ImageButtonStyle();
        // One style object is shared by all five buy buttons and the move button; its disabled
        // drawable is what shows when onRefresh disables the move button.
        textBtnStyle.up   = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn"))) ;
        textBtnStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
        textBtnStyle.disabled = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));

        //제목
        Image titleBg = new Image(UiHelper.getAtlas("gui").findRegion("Title_bg"));
        // Actors added with addActor are not laid out by the content table, so these bounds are
        // absolute positions inside it.
        titleBg.setBounds(270, 350, 220, 60);
        Label titleLabel = new Label(UiHelper.localize("other.event.shop"), UiHelper.getHintLabelStyle());
        titleLabel.setBounds(270, 350, 220, 45);
        titleLabel.setAlignment(Align.center);
        getContentTable().addActor(titleBg);
        getContentTable().addActor(titleLabel);

        // 내가 보유한 이벤트 아이템 개수
        Image gradeTitle = new Image(UiHelper.getAtlas("gui").findRegion("TITLE4th_grade"));
        gradeTitle.setBounds(55, 295, 120, 45);
        getContentTable().addActor(gradeTitle);

        Image stoneIcon = new Image(UiHelper.getAtlas("icon").findRegion("eventItem"));
        stoneIcon.setBounds(60, 302, 30 , 30);

        // Starts empty; onRefresh or a purchase fills in the SaveData count.
        stoneLabel = new Label("", UiHelper.getSubLabelStyle());
        stoneLabel.setBounds(90, 302, 50, 30);
        stoneLabel.setAlignment(Align.center);

        getContentTable().addActor(stoneIcon);
        getContentTable().addActor(stoneLabel);

        //이벤트 기간
        Label contentLabel = new Label("2024-12-16~2024-12-25", UiHelper.getSubLabelStyle());
        contentLabel.setBounds(230, 310, 300, 20);
        contentLabel.setAlignment(Align.center);

        getContentTable().addActor(contentLabel);

        //**버튼 추가
        Table table = new Table();
        // Unlike the loose actors above, the cards go into this table's cells, and since row() is
        // never called all five sit in one row.
        table.setBounds(10, 80, 740, 240);

        for(int i = 0; i< boxIds.length; i++) {
            // Final copies so the listener created in this iteration keeps this card's id, price
            // and quantity.
            final String id = boxIds[i];
            final String amount = boxPrices[i];
            final String count = boxCounts[i];

            Table item = new Table();
            item.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Item_List_Board"))));

            Image iconBg = new Image(UiHelper.getAtlas("gui").findRegion("ICON_colored_bg"));
            iconBg.setBounds(5, 65, 110, 110);
            item.addActor(iconBg);

            Image icon = new Image(UiHelper.getAtlas("icon").findRegion(id));
            // The jewel icon gets a slightly different offset from the other icons.
            if (id.equals("shopJewel1")) {
                icon.setPosition(22, 85);
            } else {
                icon.setPosition(20, 75);
            }
            item.addActor(icon);

            // Formats the quantity with thousands separators; for "5000000" the label reads "X
            // 5,000,000".
            Label nameLabel = new Label("X "+String.format(Locale.KOREA,"%,d", Integer.parseInt(count)), UiHelper.getValueLabelStyle());
            nameLabel.setBounds(5, 48, 110, 20);
            nameLabel.setAlignment(Align.center);
            item.addActor(nameLabel);

            //구매 버튼

            ImageButton boxBtn = new ImageButton(textBtnStyle);
            // The name lets findActor locate this button later and attach the rising effect to it.
            boxBtn.setName(id);
            boxBtn.setBounds(5, 0, 110, 50);

            Image box = new Image(UiHelper.getAtlas("icon").findRegion("eventItem"));
            box.setBounds(5, 12, 30, 30);

            Label cntLabel = new Label(amount,UiHelper.getValueLabelStyle());
            cntLabel.setBounds(40, 10, 55, 30);
            cntLabel.setAlignment(Align.center);

            boxBtn.addActor(box);
            boxBtn.addActor(cntLabel);

            item.addActor(boxBtn);

            // Each card gets a fixed 120 by 180 cell with 10 of right padding.
            table.add(item).width(120).height(180).padRight(10);

            //버튼 이벤트 추가
            boxBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Any exception during a purchase is caught and printed here, so it never
                    // leaves the listener.
                    try {
                        //보유량 체크
                        int myStoneCnt = SaveData.getInstance().getEventItemCnt();
                        // Example: with a price of 40 and 30 items held, 40 > 30, so the error
                        // banner shows and nothing is spent.
                        int myStoneUseCnt = Integer.parseInt(amount);
                        if (myStoneUseCnt > myStoneCnt) {
                            MessageBanner banner = Pools.obtain(MessageBanner.class);
                            banner.showMessage(UiHelper.getBundle().get("error.treasureCnt"), 3f);
                            getStage().addActor(banner);
                            // The banner is always put on the stage, and is also registered in
                            // sceneActors when that list exists.
                            if (UiHelper.sceneActors != null) {
                                UiHelper.sceneActors.add(banner);
                            }
                            return;
                        }

                        //아이템 상자가 최대인지 확인.
                        if(id.equals("boxItem1")) {
                            int itemCnt = SaveData.getInstance().countItems();
                            int maxItemCnt = SaveData.getInstance().getItemMaxCnt();
                            if (itemCnt >= maxItemCnt) {
                                MessageBanner banner = Pools.obtain(MessageBanner.class);
                                banner.showMessage(UiHelper.getBundle().get("error.itemMax"), 3f);
                                getStage().addActor(banner);
                                if (UiHelper.sceneActors != null) {
                                    UiHelper.sceneActors.add(banner);
                                }
                                return;
                            }
                        }

                        //이벤트 아이템 소모
                        myStoneCnt -= myStoneUseCnt;
                        if(myStoneCnt <= 0) {
                            myStoneCnt = 0;
                        }
                        SaveData.getInstance().setEventItemCnt(myStoneCnt);
                        //보유량 갱신
                        stoneLabel.setText(SaveData.getInstance().getEventItemCnt());

                        if (id.equals("boxHero1") || id.equals("boxHero2")) {
                            // Cast to char at the call, 65 is 'A' and 66 is 'B'; this character is
                            // the second grade argument, after the fixed 'A'.
                            int keyCode = 65;
                            if(id.equals("boxHero2")) {
                                keyCode = 66;
                            }

                            DataNode randomHero = SaveData.getInstance().pickHeroByGrade('A', (char)keyCode);

                            String heroKey = randomHero.name;
                            // pendingValues maps the picked node's name to the hero id that is
                            // used in the query and the update.
                            String heroId = UiHelper.pendingValues.get(heroKey);

                            //영웅 등급 경험치 추가
                            QueryResult set = SaveData.getInstance().queryHero("hero", "grade,gradeExp", "id='" + heroId + "'");
                            if (set.next()) {
                                CryptoHelper.getInstance().decrypt(set.getString("grade"));
                                // Example: a stored "12" is decrypted, parsed, raised by 5 to 17,
                                // encrypted again and written back for the same hero id.
                                String upgExp = CryptoHelper.getInstance().decrypt(set.getString("gradeExp"));
                                int upgExpVal = Integer.parseInt(upgExp);
                                upgExpVal += 5;
                                upgExp = CryptoHelper.getInstance().encrypt(Integer.toString(upgExpVal));
                                SaveData.getInstance().updateHeroField("gradeExp", upgExp, UiHelper.pendingValues.get(heroKey));
                                //Hero Select & Show Hero Info Dialog
                                if (dialogs != null) {
                                    // The summon dialog is shown first and then given a 600-wide
                                    // box, so it is centred at designWidth / 2 - 300.
                                    DetailDialog summonDialog = UiHelper.getItemSummonDialog(dialogs);
                                    summonDialog.showHero(randomHero, 5, id);
                                    summonDialog.show(getStage(), null);
                                    summonDialog.setBounds(AssetLoader.designWidth / 2 - 300, 0, 600, 700);
                                }
                                // If the hero book dialog is registered, it also selects the new
                                // hero.
                                HeroBookDialog it = (HeroBookDialog) dialogs.get("heroBookDialog");
                                if (it != null) {
                                    it.selectHero(heroKey);
                                }
                            }
                            // Hero purchases end here, so the item, gold and jewel branches below
                            // only run for the other ids.
                            return;
                        }

                        //아이템
                        if (id.equals("boxItem1")) {
                            // Rolls a random item and hands its name to the shared summon-result
                            // display.
                            DataNode randomItem = SaveData.getInstance().rollItemGrade('I', 'M');
                            UiHelper.showSummonResult(dialogs, getStage(), 'I', 'N', randomItem.name, "");
                            //장비 리로딩
                            if (dialogs.get("heroDetailDialog") != null) {
                                HeroUpgradeDialog heroUpgradeDialog = (HeroUpgradeDialog) dialogs.get("heroDetailDialog");
                                // When the detail dialog exists but its item panel was never
                                // built, the listener stops here without reloading.
                                if (heroUpgradeDialog.itemPanel == null) return;
                                try {
                                    heroUpgradeDialog.reloadItems('A');
                                } catch (Exception e) {
                                }
                            }
                        } else if (id.equals("boxGold")) {
                            // The gold is added through SaveData and the HUD label is then redrawn
                            // from it.
                            SaveData.getInstance().addGold(true,5000000L);
                            HudLabels.getInstance().refreshGold();
                            SoundManager.getInstance().playSoundIfIdle("click3");

                            //아이콘 상승 이펙트
                            LevelUpEffect levelUpEffect = Pools.obtain(LevelUpEffect.class);
                            levelUpEffect.start(-12, 10, '2');
                            // findActor searches this dialog's children for the name set on the
                            // buy button; ImageButton is a Table subclass, so the cast holds and
                            // the effect rises from that button.
                            Table item = (Table)findActor("boxGold");
                            item.addActor(levelUpEffect);
                            UiHelper.sceneActors.add(levelUpEffect);
                        }else if (id.equals("shopJewel1")) {
                            SaveData.getInstance().addJewel(true,200);
                            HudLabels.getInstance().refreshJewel();
                            SoundManager.getInstance().playSoundIfIdle("click3");

                            //아이콘 상승 이펙트
                            LevelUpEffect levelUpEffect = Pools.obtain(LevelUpEffect.class);
                            levelUpEffect.start(-12, 10, '2');
                            Table item = (Table)findActor("shopJewel1");
                            item.addActor(levelUpEffect);
                            UiHelper.sceneActors.add(levelUpEffect);
                        }


                    }catch(Exception e) {
                      e.printStackTrace();
                    }

                }
            });

        }

        getContentTable().addActor(table);

        //이동버튼
        moveButton = new ImageButton(textBtnStyle);
        moveButton.setBounds(310, 30, 140, 60);
        moveButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Opens the play dialog on the same stage, then hides this one.
                UiHelper.showPlayDialog(owner, getStage(),dialogs,0);
                hide(null);
            }
        });
        moveLabel = new Label(UiHelper.localize("other.moveWave"), UiHelper.getCaptionLabelStyle());
        moveLabel.setBounds(0, 0, 140, 60);
        moveLabel.setAlignment(Align.center);
        moveButton.addActor(moveLabel);

        getContentTable().addActor(moveButton);
    }

    @Override
    public void onRefresh() {
        // Runs after the base refresh. It needs onBuild to have run first, because moveButton and
        // stoneLabel are created there.
        super.onRefresh();
        // 이동 버튼 활성화 상태 갱신
        if(UiHelper.isDecemberEvent()) {
            moveButton.setDisabled(false);
        }else {
            moveButton.setDisabled(true);
        }
        //보유한 상자 재화 로딩
        stoneLabel.setText(SaveData.getInstance().getEventItemCnt());
    }
}

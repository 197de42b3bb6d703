/*
 * Shows a modal dialog where the player picks the contents of an event package before buying it,
 * or views a list of relics. init(shopKey, data) resets the selection and shows one of three
 * panels: a hero picker for package33, an item picker for package32, or a relic grid for
 * package31, where the buy button is hidden. Clicking a hero or item appends its id to the
 * comma-separated choiceData string and adds its icon to the selection strip. The buy button
 * checks the pick count, shows the progress bar dialog and calls commonHelper.buy. The progress
 * callback's finish disables the buttons, stamps the purchase time, drops cached book dialogs and
 * closes the window.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

// 패키지 구매 항목 고르기
public class ShopEventDialog extends WindowDialog {

    ////////////////////////////////////////////////////////////////////////
    // 공통

    private String shopKey = "";

    ////////////////////////////////////////////////////////////////////////
    // 상점 Dialog
    private ShopDialog shopDialog;
    /**
     * Shared cache of other dialogs by name; after a purchase the hero book and hero detail
     * entries are removed from it.
     */
    private ObjectMap<String, WindowDialog> mapDialog;

    ////////////////////////////////////////////////////////////////////////
    // Main UI
    private Label titleLabel;
    private ImageButton shopBtn;

    // 영웅 선택
    Table mainHeroTbl = null;
    /**
     * Strip under the dotted line that shows an icon for each picked hero, in click order.
     */
    Table selectHeroTbl;
    /**
     * Picked ids joined by commas, in click order, with no leading or trailing comma, so
     * split(",") gives the pick count. Empty means nothing is picked yet. Neither setter checks
     * for duplicates, so the same id can be appended more than once.
     */
    String choiceData = "";
    /**
     * Loaded from DataManager only on the first heroInit call and reused after that.
     */
    JsonValue heroJson = null;
    // 아이템 선택
    Table mainItemTbl = null;
    Table selectItemTbl;
    // 유물 보기
    Table mainRelicTbl = null;

    // 구매 버튼 텍스트
    Label levelupBuyTxt;

    /**
     * Builds the title ribbon, the buy button and the exit button once. The three selection panels
     * are built lazily by init.
     */
    public ShopEventDialog(String title, Window.WindowStyle windowStyle, ShopDialog shopDialog, ObjectMap<String, WindowDialog> mapDialog) {
        super(title, windowStyle);
        this.shopDialog = shopDialog;
        this.mapDialog = mapDialog;
        setModal(true);
        setMovable(false);
        setResizable(false);

        // Main
        Image titleImg = new Image(GameUtils.getAtlas("gui").findRegion("TTL_ribbon_black"));
        // The ribbon image and the title label share the same bounds, so the text sits centred on
        // the ribbon.
        titleImg.setBounds(170, -100, 360, 60);
        titleLabel = new Label(GameUtils.getLocale().get("shop.occupy1"), GameUtils.getLabelStyleDefaultTextKo3());
        titleLabel.setAlignment(Align.center);
        titleLabel.setBounds(170, -100, 360, 60);
        getTitleTable().addActor(titleImg);
        getTitleTable().addActor(titleLabel);

        // 구매 버튼
        ImageButton.ImageButtonStyle ibStyle = new ImageButton.ImageButtonStyle();
        ibStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
        ibStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));
        shopBtn = new ImageButton(ibStyle);
        shopBtn.setBounds(280, 20, 140, 60);
        levelupBuyTxt = new Label(GameUtils.getLocaleStr("other.buy"), GameUtils.getLabelStyleDefaultTextKo());
        levelupBuyTxt.setBounds(0, 0, 140, 60);
        levelupBuyTxt.setAlignment(Align.center);
        shopBtn.addActor(levelupBuyTxt);
        shopBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The button is kept in a final local so the purchase callback can disable it
                // later.
                final ImageButton buyBtn = (ImageButton) actor;
                // Copied before validation, so a rejected selection still stays in
                // eventPackageData.
                GameUtils.eventPackageData = choiceData;
                if (GameUtils.eventPackageData.length() == 0) {
                    ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                    toastMessage.init(GameUtils.getLocale().get("error.select.no"));
                    getStage().addActor(toastMessage);
                    GameUtils.poolArray.add(toastMessage);
                } else {
                    // Counts the picks, for example "h1,h2,h3" gives 3. package33 needs exactly
                    // five heroes and package32 exactly six items. Any other key skips the count
                    // check.
                    int length = GameUtils.eventPackageData.split(",").length;
                    if (shopKey.equals("package33") && length != 5) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.select.no"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    } else if (shopKey.equals("package32") && length != 6) {
                        ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                        toastMessage.init(GameUtils.getLocale().get("error.select.no"));
                        getStage().addActor(toastMessage);
                        GameUtils.poolArray.add(toastMessage);
                        return;
                    }
                    final ProgressBarDialog progressBarDialog = GameUtils.getProgressBarDialog();
                    progressBarDialog.isHide = true;
                    // The callback is set before the dialog is shown and buy is called, so the
                    // result of the purchase always reaches this handler.
                    progressBarDialog.callback = new ProgressBarDialog.Callback() {
                        @Override
                        public void finish(String point) {
                            // BTN 설정
                            buyBtn.setDisabled(true);

                            // 메인 버튼 설정
                            if (shopDialog != null) {
                                // Records the purchase time in milliseconds, as a string, under
                                // the package key in the shop dialog's map.
                                shopDialog.shopMap.put(shopKey, "" + TimeUtils.millis());
                                // The main shop's button for this package is found by the name
                                // "btn_" plus the key and is disabled so it can't be bought twice
                                // from there.
                                ImageButton mainBtn = shopDialog.findActor("btn_" + shopKey);
                                if (mainBtn != null) {
                                    mainBtn.setDisabled(true);
                                }
                            }

                            // 도감 새로고침 처리
                            if (mapDialog != null) {
                                // 새로 고침 필요한 항목 처리
                                if (mapDialog.get("heroBookDialog") != null) {
                                    // Removing the cached dialogs makes them be built again with
                                    // the new heroes the next time they are opened.
                                    mapDialog.remove("heroBookDialog");
                                }
                                if (mapDialog.get("heroDetailDialog") != null) {
                                    mapDialog.remove("heroDetailDialog");
                                }
                            }
                            if (shopKey.equals("package33")) {
                                // Only the hero package asks for the hero book to be refreshed.
                                GameUtils.isHeroBookRefresh = true;
                            }

                            // 상점 다이얼로그 처리
                            if (shopDialog != null) {
                                // When the dialog was opened from the shop, the shop handles the
                                // closing. Otherwise this dialog hides itself.
                                shopDialog.shopDialogHide();
                            } else {
                                hide(null);
                            }
                        }

                        // Does nothing on failure, so the buy button stays enabled and choiceData
                        // is kept for another try.
                        @Override
                        public void faild(String message) {

                        }
                    };
                    // The progress dialog is put on the stage before the purchase request starts.
                    progressBarDialog.show(getStage(), null);
                    GameUtils.commonHelper.buy(shopKey);
                }
            }
        });
        getContentTable().addActor(shopBtn);

        // Adds the close button at a fixed offset outside the content area.
        exitBtn(645, -160);
    }

    /**
     * Builds the hero panel only on the first call. Later calls only empty the selection strip,
     * because init has already reset choiceData.
     */
    public void heroInit() {
        if (mainHeroTbl == null) {
            heroJson = DataManager.getInstance().getHeroJson();
            mainHeroTbl = new Table();
            mainHeroTbl.setBounds(50, 90, 600, 400);
            mainHeroTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));

            // 영웅 리스트 생성
            Table listTbl = new Table();
            ScrollPane.ScrollPaneStyle listPaneStyle = new ScrollPane.ScrollPaneStyle();
            ScrollPane listPane = new ScrollPane(listTbl, listPaneStyle);
            listPane.setBounds(0, 165, 600, 190);
            mainHeroTbl.addActor(listPane);
            JsonValue.JsonIterator iterator = heroJson.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                JsonValue jsonData = iterator.next();
                // Lists only heroes marked isShow whose gradeType is 'B'.
                if (!jsonData.getBoolean("isShow") || jsonData.getChar("gradeType") != 'B') {
                    continue;
                }
                final String heroId = jsonData.name;
                final char heroType = jsonData.getChar("heroType");
                ImageButton heroBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("heroPanelB")));
                heroBtn.setName("heroBtn_" + heroId);
                Image heroImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
                // Type 'T' and 'B' heroes use a smaller 80px icon, inset by 5. Other heroes fill
                // the 90px panel.
                if (heroType == 'T' || heroType == 'B') {
                    heroImg.setBounds(5, 10, 80, 80);
                } else {
                    heroImg.setBounds(0, 10, 90, 90);
                }
                heroBtn.addActor(heroImg);
                listTbl.add(heroBtn).width(90).height(90).padRight(5).padBottom(7);
                heroBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playSoundUiClick2();
                        setHero(heroId, heroType);
                    }
                });
                // index counts only the heroes that are listed, so rows break after the 6th and
                // 12th buttons. For example, 14 heroes are laid out 6, 6, 2.
                if (index == 5 || index == 11) {
                    listTbl.row();
                }
                index++;
            }

            Image lineImg = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
            lineImg.setBounds(40, 150, 520, 8);
            mainHeroTbl.addActor(lineImg);

            // 선택된 영웅
            selectHeroTbl = new Table();
            selectHeroTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"))));
            selectHeroTbl.setBounds(20, 35, 560, 110);
            mainHeroTbl.addActor(selectHeroTbl);

            getContentTable().addActor(mainHeroTbl);
        }

        // selectHeroTbl always exists here, because the block above creates it on the first call.
        selectHeroTbl.clear();
    }

    /**
     * Appends a hero to choiceData and adds its icon to the strip. The icon and the id are added
     * only when the limit check passes.
     */
    public void setHero(String heroId, char heroType) {
        if (choiceData.length() > 0) {
            int length = choiceData.split(",").length;
            // A sixth pick is refused. With "a,b,c,d,e" the length is 5, which is more than 4, so
            // a toast is shown and nothing is added. This matches the five heroes the buy button
            // requires.
            if (length > 4) {
                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                toastMessage.init(GameUtils.getLocale().get("error.select"));
                getStage().addActor(toastMessage);
                GameUtils.poolArray.add(toastMessage);
                return;
            }
            choiceData += "," + heroId;
        } else {
            choiceData = heroId;
        }

        Table heroTbl = new Table();
        Image heroImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + heroId));
        if (heroType == 'T' || heroType == 'B') {
            heroImg.setBounds(5, 5, 80, 80);
        } else {
            heroImg.setBounds(0, 5, 90, 90);
        }
        heroTbl.addActor(heroImg);

        // Every picked hero shows the same fixed level text "120".
        Label levelLabel = new Label("120", GameUtils.getLabelStyleNum1());
        levelLabel.setAlignment(Align.center);
        levelLabel.setBounds(0, 5, 90, 20);
        heroTbl.addActor(levelLabel);

        selectHeroTbl.add(heroTbl).width(90).height(90);
    }

    /**
     * Builds the item panel on the first call in the same way as heroInit. Later calls only empty
     * the item strip.
     */
    public void itemInit() {
        if (mainItemTbl == null) {
            mainItemTbl = new Table();
            mainItemTbl.setBounds(50, 90, 600, 400);
            mainItemTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));

            // 아이템 리스트 데이터 생성
            final String[] list = {"itemB_L", "itemM_L", "itemS_L", "itemD_L", "itemE_L", "itemP_L", "itemK_L"};
            // The seven item ids are fixed in code rather than read from data, and each id names
            // both the atlas region and the value stored in choiceData.
            Table listTbl = new Table();
            listTbl.setBounds(0, 165, 600, 190);
            mainItemTbl.addActor(listTbl);
            for (int i = 0; i < list.length; i++) {
                final String itemId = list[i];
                ImageButton itemBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("item").findRegion("itemL")));
                itemBtn.setName("itemBtn" + itemId);
                Image itemImg = new Image(GameUtils.getAtlas("item").findRegion(itemId));
                itemImg.setBounds(10, 10, 80, 80);
                itemBtn.addActor(itemImg);
                listTbl.add(itemBtn).width(100).height(100).padRight(5).padBottom(5);
                itemBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        SoundManager.getInstance().playSoundUiClick2();
                        setItem(itemId);
                    }
                });
                // Breaks the row after the fourth button, so the seven items are laid out four on
                // the first row and three on the second.
                if (i == 3) {
                    listTbl.row();
                }
            }

            Image lineImg = new Image(GameUtils.getAtlas("gui").findRegion("dotted_line"));
            lineImg.setBounds(40, 148, 520, 8);
            mainItemTbl.addActor(lineImg);

            // 선택된 아이템
            selectItemTbl = new Table();
            selectItemTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("TITLE4th_grade"))));
            selectItemTbl.setBounds(20, 35, 560, 110);
            mainItemTbl.addActor(selectItemTbl);


            getContentTable().addActor(mainItemTbl);
        }
        selectItemTbl.clear();
    }

    /**
     * Appends an item to choiceData and shows its 60px icon in the strip.
     */
    public void setItem(String itemId) {
        if (choiceData.length() > 0) {
            int length = choiceData.split(",").length;
            // A seventh pick is refused, because six picks give a length of 6, which is more than
            // 5. This matches the six items the buy button requires.
            if (length > 5) {
                ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                toastMessage.init(GameUtils.getLocale().get("error.select"));
                getStage().addActor(toastMessage);
                GameUtils.poolArray.add(toastMessage);
                return;
            }
            choiceData += "," + itemId;
        } else {
            choiceData = itemId;
        }

        Image itemImg = new Image(GameUtils.getAtlas("item").findRegion(itemId));
        // Icons are only ever added here. The strip is emptied only by itemInit, called from init.
        selectItemTbl.add(itemImg).width(60).height(60).padRight(15);
    }

    /**
     * Shows the relics named in data, a comma-separated list of relic keys. Unlike the other
     * panels, this one is cleared and rebuilt on every call, and each call plays the orchestra
     * sound.
     */
    public void relicInit(String data) {
        SoundManager.getInstance().playSound("orchestra");

        JsonValue relicJson = QuestManager.getInstance().getRelicJson();
        if (mainRelicTbl == null) {
            mainRelicTbl = new Table();
            mainRelicTbl.setBounds(50, 90, 600, 400);
            mainRelicTbl.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("STATUS_UI_BOARD"))));
            getContentTable().addActor(mainRelicTbl);
        } else {
            mainRelicTbl.clear();
        }

        String[] list = data.split(",");
        Table relicListTbl = new Table();
        ScrollPane.ScrollPaneStyle listPaneStyle = new ScrollPane.ScrollPaneStyle();
        ScrollPane listPane = new ScrollPane(relicListTbl, listPaneStyle);
        listPane.setBounds(0, 25, 600, 350);
        mainRelicTbl.addActor(listPane);
        for (int i = 0; i < list.length; i++) {
            String key = list[i];
            // Every key in data must be present in the relic JSON, because its grade is read
            // without a null check.
            String grade = relicJson.get(key).getString("grade");

            Table temp = new Table();
            temp.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("heroPanel_A"))));

            // The grade label is drawn over the bottom of the relic image and coloured by
            // QuestManager for that grade.
            Image img = new Image(GameUtils.getAtlas("treasure").findRegion(key));
            img.setBounds(15, 15, 80, 80);
            Label gradeLabel = new Label(grade, GameUtils.getLabelStyleNum3());
            gradeLabel.setColor(QuestManager.getInstance().getGradeColor(grade));
            gradeLabel.setBounds(15, 5, 80, 20);
            gradeLabel.setAlignment(Align.center);
            temp.addActor(img);
            temp.addActor(gradeLabel);
            // Every fifth relic (i = 4, 9, ...) ends a row and gets no right padding, which gives
            // five relics per row.
            if ((i + 1) % 5 == 0) {
                relicListTbl.add(temp).width(110).height(110).padBottom(5).row();
            } else {
                relicListTbl.add(temp).width(110).height(110).padRight(5).padBottom(5);
            }
        }
    }

    /**
     * Must be called before each showing. It clears choiceData and switches the dialog to the
     * given package. Keys other than the three handled ones change only the title and leave the
     * panels and the buy button as they were.
     */
    public void init(String shopKey, String data) {
        // 변수 초기화
        choiceData = "";
        this.shopKey = shopKey;

        // 구매 대상에 맞춰 설정
        if (shopKey.equals("package33")) {
            if (mainItemTbl != null) {
                mainItemTbl.setVisible(false);
            }
            if (mainRelicTbl != null) {
                mainRelicTbl.setVisible(false);
            }

            heroInit();
            // heroInit always creates mainHeroTbl when it is missing, so it is not null here.
            mainHeroTbl.setVisible(true);
            shopBtn.setVisible(true);
        } else if (shopKey.equals("package32")) {
            if (mainHeroTbl != null) {
                mainHeroTbl.setVisible(false);
            }
            if (mainRelicTbl != null) {
                mainRelicTbl.setVisible(false);
            }

            itemInit();
            // itemInit always creates mainItemTbl when it is missing, so it is not null here.
            mainItemTbl.setVisible(true);
            shopBtn.setVisible(true);
        } else if (shopKey.equals("package31")) {
            if (mainItemTbl != null) {
                mainItemTbl.setVisible(false);
            }
            if (mainHeroTbl != null) {
                mainHeroTbl.setVisible(false);
            }

            relicInit(data);
            mainRelicTbl.setVisible(true);
            // The relic view is only for looking, so the buy button is hidden and choiceData stays
            // empty.
            shopBtn.setVisible(false);
        }

        // The title is the locale string "shop." followed by the package key.
        titleLabel.setText(GameUtils.getLocaleStr("shop." + shopKey));
    }
}

/*
 * Lets the player spend points on the three option slots of an item, each slot holding at most 5
 * points. The constructor builds three rows whose actors are named with the suffixes _1 to _3, so
 * init can look them up by name. init(ItemActor) must run before any click: it binds the item,
 * fills the labels, bars and preview texts, and computes the points still available. A plus click
 * stores the button's name in key, then opens the shared confirm dialog or shows a toast.
 * Confirming runs the save listener, which writes the new count encrypted through DataManager,
 * updates the item actor, refreshes the info dialog and calls init again.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.effect.other.ItemActor;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ItemOptionDialog extends WindowDialog {

    /**
     * The item being edited; it is set by init and read by both listeners.
     */
    private ItemActor itemActor;
    Table mainTbl;
    ItemInfoDialog itemInfoDialog;
    /**
     * The points still available, recomputed on each init; a plus click opens the confirm dialog
     * only while this is above 0.
     */
    private int totOpCnt = 0;
    /**
     * The name of the plus button clicked last; the save listener picks the slot from it, and init
     * clears it so that a late confirmation matches no branch and does nothing.
     */
    String key = "";
    Label opCntLabel;

    public ItemOptionDialog(String title, Window.WindowStyle style, ItemInfoDialog itemInfoDialog) {
        super(title, style);
        this.itemInfoDialog = itemInfoDialog;
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        // Gray fill with a minimum width of 0, so a bar at value 0 draws no fill; the minimum
        // height is 29.5.
        progressBarStyle.knobBefore = GameUtils.getColoredDrawable(200, 32, Color.GRAY);
        progressBarStyle.knobBefore.setMinHeight(29.5f);
        progressBarStyle.knobBefore.setMinWidth(0);

        exitBtn(330, -50);

        final Image titlebg = new Image(GameUtils.getAtlas("gui").findRegion("Title_bg"));
        titlebg.setBounds(80, 350, 220, 75);
        getContentTable().addActor(titlebg);

        Label label = new Label(GameUtils.getLocaleStr("other.optionUp"), GameUtils.getLabelStyleDefaultTextKo2());
        label.setBounds(titlebg.getX(), titlebg.getY(), 220, titlebg.getHeight() - 20);
        label.setAlignment(Align.center);
        getContentTable().addActor(label);

        final Image nLevelBgImg = new Image(GameUtils.getAtlas("gui").findRegion("STATUS_BAR-mini_bg"));
        nLevelBgImg.setBounds(260, 295, 100, 40);
        getContentTable().addActor(nLevelBgImg);

        final Image levelImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Axe"));
        levelImg.setBounds(nLevelBgImg.getX() + 10, nLevelBgImg.getY() + 5, 30, 30);
        getContentTable().addActor(levelImg);

        opCntLabel = new Label("0", GameUtils.getLabelStyleNum1());
        opCntLabel.setBounds(levelImg.getX() + 50, levelImg.getY(), 50, 30);
        opCntLabel.setAlignment(Align.left);
        getContentTable().addActor(opCntLabel);

        mainTbl = new Table();
        mainTbl.setBounds(10, 5, 360, 320);

        // Runs when the shared confirm dialog is accepted; the slot comes from key, which the
        // click listener set.
        ChangeListener saveBtnOkListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    String op = "";
                    String tsOp = "";
                    String dbCol = "";
                    // key decides which option code, which stored point string and which database
                    // column the save uses.
                    if (key.equals("addBtn_1")) {
                        op = itemActor.op1;
                        tsOp = itemActor.tsOp1;
                        dbCol = "tsOp1";
                    } else if (key.equals("addBtn_2")) {
                        op = itemActor.op3;
                        tsOp = itemActor.tsOp2;
                        dbCol = "tsOp2";
                    } else if (key.equals("addBtn_3")) {
                        op = itemActor.op2;
                        tsOp = itemActor.tsOp3;
                        dbCol = "tsOp3";
                    }
                    // An empty option code means the slot has no option, so nothing is saved.
                    if (op.length() > 0) {
                        int tsPnt = 0;
                        if (tsOp.length() > 0) tsPnt = Integer.parseInt(tsOp);
                        // A slot already at 5 is left alone, so the stored count never goes above
                        // 5.
                        if (tsPnt < 5) {
                            SoundManager.getInstance().playSound("click3");
                            tsPnt++;
                            if (tsPnt > 5) tsPnt = 5;

                            StringBuffer sb = new StringBuffer();
                            // The new count is stored AES-encrypted, as a decimal string, in the
                            // chosen column of the row with this item's id.
                            sb.append("update item set ").append(dbCol).append(" = '").append(EncryptUtils.getInstance().encryptAES(Integer.toString(tsPnt))).append("'").append(" where id = '").append(itemActor.id).append("' ");
                            DataManager.getInstance().updateDataInfo(sb.toString());


                            // The in-memory copy stays plain decimal text, which is the form init
                            // parses.
                            if (key.equals("addBtn_1")) {
                                itemActor.tsOp1 = Integer.toString(tsPnt);
                            } else if (key.equals("addBtn_2")) {
                                itemActor.tsOp2 = Integer.toString(tsPnt);
                            } else if (key.equals("addBtn_3")) {
                                itemActor.tsOp3 = Integer.toString(tsPnt);
                            }

                            // The info dialog is refreshed only while it is on a stage, using the
                            // hero id looked up through GameUtils.decryptHeroId.
                            if (itemInfoDialog != null && itemInfoDialog.getStage() != null) {
                                String heroId = GameUtils.decryptHeroId.get(itemActor.itemHeroId);
                                itemInfoDialog.tsOpRefresh(heroId);
                            }

                            // init reads the new counts and recomputes totOpCnt before the confirm
                            // dialog is closed.
                            init(itemActor);
                            GameUtils.commonOkDialog.hide(null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a non-numeric point string, is only printed, and the
                    // dialog keeps its current state.
                    e.printStackTrace();
                }
            }
        };

        // Builds three identical rows; the name suffix i + 1 gives 1 to 3, which matches the names
        // that init and the listeners use.
        for (int i = 0; i < 3; i++) {
            final Table table = new Table();
            Label optionLabel = new Label("", GameUtils.getLabelStyleDefaultTextKo2());
            optionLabel.setName("opTitle_" + (i + 1));
            optionLabel.setBounds(25, 55, 260, 20);
            optionLabel.setAlignment(Align.left);
            table.addActor(optionLabel);

            final CommonBar commonBar = new CommonBar(0, 5, 1f, false, progressBarStyle);
            commonBar.setName("commonBar_" + (i + 1));
            commonBar.setBounds(25, 10.5f, 260, 36);

            table.addActor(commonBar);

            optionLabel = new Label("0 / 5", GameUtils.getLabelStyleNum2());
            optionLabel.setName("opbarText_" + (i + 1));
            optionLabel.setAlignment(Align.center);
            optionLabel.setBounds(25, 10.5f, 260, 34);
            // The text label has nearly the same bounds as the bar, so the text is drawn over it.
            table.addActor(optionLabel);

            final Image plusBtn = new Image(GameUtils.getAtlas("icon").findRegion("PLUS_BTN_beige"));
            plusBtn.setName("addBtn_" + (i + 1));
            // The button sits right of the bar, at x = 25 + 260 + 10 = 295.
            plusBtn.setPosition(commonBar.getX() + commonBar.getWidth() + 10, 10);
            table.addActor(plusBtn);
            plusBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener is on the plus image, so the target is that image, and its name
                    // becomes the key.
                    Actor target = event.getTarget();
                    key = target.getName();

                    String op = "";
                    String tsOp = "";
                    if (key.equals("addBtn_1")) {
                        op = itemActor.op1;
                        tsOp = itemActor.tsOp1;

                    } else if (key.equals("addBtn_2")) {
                        op = itemActor.op3;
                        tsOp = itemActor.tsOp2;

                    } else if (key.equals("addBtn_3")) {
                        op = itemActor.op2;
                        tsOp = itemActor.tsOp3;
                    }

                    if (op.length() > 0) {
                        int tsPnt = 0;
                        if (tsOp.length() > 0) tsPnt = Integer.parseInt(tsOp);
                        // The confirm dialog also opens at exactly 5 points; the save listener
                        // then does nothing, because it requires fewer than 5.
                        if (tsPnt <= 5 && totOpCnt > 0) {
                            GameUtils.showCommonOkDialog(getStage(), 'R', saveBtnOkListener, "", "", GameUtils.getLocale().get("confirm.msg18"));
                        } else {
                            // The toast comes from the pool, is added to the stage, and is
                            // recorded in GameUtils.poolArray when that array exists.
                            ToastMessage toastMessage = Pools.obtain(ToastMessage.class);
                            toastMessage.init(GameUtils.getLocale().get("error.opPoiont"), 2.5f);
                            getStage().addActor(toastMessage);
                            if (GameUtils.poolArray != null) {
                                GameUtils.poolArray.add(toastMessage);
                            }
                        }
                    }
                }
            });

            // Each row is 360×90 with 4 px below it; three rows fill most of the 320 px table.
            mainTbl.add(table).width(360).height(90).padBottom(4).row();
        }
        getContentTable().addActor(mainTbl);
    }

    /**
     * Rebinds the dialog to an item and redraws every slot from its fields; both click paths
     * depend on this having run.
     */
    public void init(ItemActor itemActor) {
        this.itemActor = itemActor;
        key = "";
        int tOp1Pnt;
        int tOp2Pnt;
        int tOp3Pnt;
        try {
            Label optionLabel1 = mainTbl.findActor("opTitle_1");
            Label optionLabel2 = mainTbl.findActor("opTitle_2");
            Label optionLabel3 = mainTbl.findActor("opTitle_3");
            // The title text comes from the locale key "item.option" plus the option code,
            // formatted with that slot's data.
            optionLabel1.setText(GameUtils.getLocale().format("item.option" + this.itemActor.op1, this.itemActor.op1Data));
            optionLabel2.setText(GameUtils.getLocale().format("item.option" + this.itemActor.op2, this.itemActor.op2Data));
            optionLabel3.setText(GameUtils.getLocale().format("item.option" + this.itemActor.op3, this.itemActor.op3Data));

            CommonBar commonBar_1 = mainTbl.findActor("commonBar_1");
            CommonBar commonBar_2 = mainTbl.findActor("commonBar_2");
            CommonBar commonBar_3 = mainTbl.findActor("commonBar_3");

            Label opbarText_1 = mainTbl.findActor("opbarText_1");
            Label opbarText_2 = mainTbl.findActor("opbarText_2");
            Label opbarText_3 = mainTbl.findActor("opbarText_3");

            tOp1Pnt = 0;
            tOp2Pnt = 0;
            tOp3Pnt = 0;

            // An empty point string counts as 0 points.
            if (this.itemActor.tsOp1.length() > 0) tOp1Pnt = Integer.parseInt(this.itemActor.tsOp1);
            if (this.itemActor.tsOp2.length() > 0) tOp2Pnt = Integer.parseInt(this.itemActor.tsOp2);
            if (this.itemActor.tsOp3.length() > 0) tOp3Pnt = Integer.parseInt(this.itemActor.tsOp3);

            commonBar_1.setValue(tOp1Pnt);
            commonBar_2.setValue(tOp2Pnt);
            commonBar_3.setValue(tOp3Pnt);

            String opText = "";
            // Below 5 the text previews the current and next value; for example, at 2 points it
            // shows the value for 2, then " -> ", then the value for 3. At 0 the current value is
            // shown as "0". At 5 only the final value is shown. The unit is "s" for option "W" and
            // "%" for any other option.
            if (tOp1Pnt < 5) {
                String cOpData1 = "0";

                if(tOp1Pnt != 0) cOpData1 = GameUtils.itemTsOpSet(this.itemActor.op1, tOp1Pnt);

                String cOpData2 = GameUtils.itemTsOpSet(this.itemActor.op1, tOp1Pnt + 1);
                opText = cOpData1 + (this.itemActor.op1.equals("W") ? "s" : "%") + " -> " + cOpData2 + (this.itemActor.op1.equals("W") ? "s" : "%");
            } else {
                opText = GameUtils.itemTsOpSet(this.itemActor.op1, tOp1Pnt) + (this.itemActor.op1.equals("W") ? "s" : "%");
            }
            opbarText_1.setText(opText);

            opText = "";
            if (tOp2Pnt < 5) {
                String cOpData1 = "0";

                if(tOp2Pnt != 0) cOpData1 = GameUtils.itemTsOpSet(this.itemActor.op2, tOp2Pnt);

                String cOpData2 = GameUtils.itemTsOpSet(this.itemActor.op2, tOp2Pnt + 1);
                opText = cOpData1 + (this.itemActor.op2.equals("W") ? "s" : "%") + " -> " + cOpData2 + (this.itemActor.op2.equals("W") ? "s" : "%");
            } else {
                opText = GameUtils.itemTsOpSet(this.itemActor.op2, tOp2Pnt) + (this.itemActor.op2.equals("W") ? "s" : "%");
            }
            opbarText_2.setText(opText);

            opText = "";
            if (tOp3Pnt < 5) {
                String cOpData1 = "0";

                if(tOp3Pnt != 0) cOpData1 = GameUtils.itemTsOpSet(this.itemActor.op3, tOp3Pnt);
                String cOpData2 = GameUtils.itemTsOpSet(this.itemActor.op3, tOp3Pnt + 1);
                opText = cOpData1 + (this.itemActor.op3.equals("W") ? "s" : "%") + " -> " + cOpData2 + (this.itemActor.op3.equals("W") ? "s" : "%");
            } else {
                opText = GameUtils.itemTsOpSet(this.itemActor.op3, tOp3Pnt) + (this.itemActor.op3.equals("W") ? "s" : "%");
            }
            opbarText_3.setText(opText);

            // points available: item level minus 10, minus points already spent
            totOpCnt = Integer.parseInt(EncryptUtils.getInstance().decryptAES(this.itemActor.level)) - 10 - (tOp1Pnt + tOp2Pnt + tOp3Pnt);
            opCntLabel.setText(totOpCnt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds one equipment item's data and draws it either as an inventory cell or as a hero's
 * equipment slot. The one-argument constructor makes a slot, which shows an empty weapon or armour
 * panel until isEquip is set. The no-argument constructor makes an inventory cell. Init fills
 * every field and builds or reuses the textures and labels that draw reads, so it has to run
 * before the first draw of a cell or an equipped slot. Level and transcendence power are stored
 * encrypted and are decoded through EncryptUtils whenever the level label or the total power is
 * needed.
 */
package com.zalnerex.dh.game.defence.effect.other;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 아이템 액터
 */
public class ItemActor extends Actor {

    /**
     * Instance id, separate from itemId. The itemId also names the icon region in the item atlas.
     */
    public String id;
    /***** ITEM *****/
    public String itemId;
    /**
     * Kept encrypted; reinforceRefresh decrypts it to an integer for the level label.
     */
    public String level;

    public int power;
    public int powerGrade = 0;

    // 초월 파워
    public String transcendencePower = "";

    // 초월 옵션
    public String tsOp1 = "";
    public String tsOp2 = "";
    public String tsOp3 = "";
    // 옵션
    public String op1 = "";
    public String op2 = "";
    public String op3 = "";
    public String op1Data = "";
    public String op2Data = "";
    public String op3Data = "";
    public String itemSaleGold;
    public boolean isEquip = false;     // 착용여부(영웅 정보에서 착용중인 아이템)
    /**
     * When set, an inventory cell outside check view draws an up arrow that bobs between effectY
     * 72.5 and 76.5.
     */
    public boolean isPowerCompareUp = false;
    private boolean isUp = false;

    /**
     * Vertical offset of that arrow, which init resets to 75.
     */
    private float effectY = 75f;

    /***** 등급별 정보 *****/
    public char itemGrade = 'N';
    public char itemType = 'B';               // 기본형
    public boolean isCheckedView = false;
    public boolean isChecked = false;
    public String itemHeroId;           // 장착된 영웅ID
    TextureRegion itemLockImg;
    TextureRegion itemPowerUpImg;
    TextureRegion itemCheckBoxY;
    TextureRegion itemCheckBoxN;
    Label equipLabel;
    Label newLabel;
    public Label itemLevel;
    public boolean isLock;
    public boolean isNew;       // 획득시 new가 진행된다.(new 라벨표시)
    /***** 영웅정보 캐릭터 장비 화면 구성 *****/
    public char equipType = '1';                    //  1: 무기, 2: 방어구
    TextureRegion itemPanel1;
    TextureRegion itemPanel2;
    /**
     * True for slot actors. It chooses the slot layout in draw and makes init skip the check
     * boxes, the equip label and the arrow.
     */
    public boolean isHeroDetailEquip = false;
    public TextureRegion itemImg;
    TextureRegion itemPanel;
    ImageButton imgBtn;

    public ItemActor() {
    }

    /**
     * Only the panel matching equipType is loaded: '1' leaves itemPanel2 null, and any other value
     * leaves itemPanel1 null. Draw picks a panel by the same test.
     */
    public ItemActor(char equipType) {
        this.equipType = equipType;
        this.isHeroDetailEquip = true;
        if (equipType == '1') {
            this.itemPanel1 = new TextureRegion(GameUtils.getAtlas("item").findRegion("itemPanelA")); // 아이템 판넬 A:무기
        } else {
            this.itemPanel2 = new TextureRegion(GameUtils.getAtlas("item").findRegion("itemPanelB")); // 아이템 판넬 B:방어구
        }
        this.id = "";
    }

    /**
     * Empties a slot without touching its textures or labels. With isEquip false, draw then shows
     * only the empty panel chosen by the equipType passed here.
     */
    public void heroDetailClear(char equipType) {
        this.equipType = equipType;

        this.id = "";               // 서버 아이디
        this.itemId = "";           // 아이템 아이디(종류)
        this.level = "0";           // 레벨
        this.power = 0;             // 파워
        this.transcendencePower = "";    // 초월 파워

        this.tsOp1 = "";
        this.tsOp2 = "";
        this.tsOp3 = "";
        this.op1 = "";              // 장비 옵션1(암호화)
        this.op2 = "";              // 장비 옵션2(암호화)
        this.op3 = "";              // 장비 옵션3(암호화)
        this.op1Data = "";          // 장비 옵션1 수치
        this.op2Data = "";          // 장비 옵션2 수치
        this.op3Data = "";          // 장비 옵션3 수치
        this.itemHeroId = "";       // 장비 장착 영웅KEY
        this.isEquip = false;       // 장비 장착여부
        this.isLock = false;        // 장비 잠금
        this.isNew = false;         // 장비 신규 아이템 라벨 !!! 신규 장비표시 라벨을 false 시킨다
        this.isHeroDetailEquip = true;
    }


    public void init(String id, String itemId, String level, int power, int powerGrade,
                     String itemSaleGold, char itemGrade, char itemType, String itemHeroId,
                     boolean lock, boolean isNew, String op1, String op1Data,
                     String op2, String op2Data, String op3, String op3Data,
                     String transcendencePower, String tsOp1, String tsOp2, String tsOp3) {
        this.id = id;
        this.itemId = itemId;
        this.level = level;
        this.power = power;
        this.transcendencePower = transcendencePower;
        this.powerGrade = powerGrade;
        this.itemSaleGold = itemSaleGold;
        this.itemGrade = itemGrade;
        this.itemType = itemType;
        this.itemHeroId = itemHeroId;
        // itemHeroId must be non-null; any non-empty value marks the item as equipped, the same
        // rule setEquip uses.
        if (itemHeroId.length() > 0) {
            isEquip = true;
        } else {
            isEquip = false;
        }
        this.isLock = lock;
        this.isNew = isNew;
        this.op1 = op1;
        this.op2 = op2;
        this.op3 = op3;
        this.op1Data = op1Data;
        this.op2Data = op2Data;
        this.op3Data = op3Data;

        this.tsOp1 = tsOp1;
        this.tsOp2 = tsOp2;
        this.tsOp3 = tsOp3;
        // Existing regions are re-pointed rather than reallocated, so a reused actor keeps its
        // TextureRegion objects. The panel's name is "item" plus the grade char, so grade 'N'
        // looks up itemN.
        if (this.itemPanel == null) {
            this.itemPanel = new TextureRegion(GameUtils.getAtlas("item").findRegion("item" + itemGrade)); // 아이템 판넬
        } else {
            this.itemPanel.setRegion(GameUtils.getAtlas("item").findRegion("item" + itemGrade));
        }
        if (this.itemImg == null) {
            this.itemImg = new TextureRegion(GameUtils.getAtlas("item").findRegion(this.itemId)); // 아이템 아이콘
        } else {
            this.itemImg.setRegion(GameUtils.getAtlas("item").findRegion(this.itemId));
        }
        // The label must exist before reinforceRefresh, which writes into it.
        if (itemLevel == null) {
            itemLevel = new Label("", GameUtils.getLabelStyleNum2());
        }
        reinforceRefresh();

        // Only inventory cells need these. equipLabel is rebuilt on every call; the check boxes
        // and arrow are built only when absent.
        if (!this.isHeroDetailEquip) {
            this.equipLabel = new Label("E", GameUtils.getLabelStyleNum2());
            if (this.itemCheckBoxY == null) {
                this.itemCheckBoxY = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_box_downS")); // 아이템 체크버튼 Y
                this.itemCheckBoxN = new TextureRegion(GameUtils.getAtlas("icon").findRegion("Check_boxS")); // 아이템 체크버튼 N
            }
            if (itemPowerUpImg == null) {
                this.itemPowerUpImg = new TextureRegion(GameUtils.getAtlas("icon").findRegion("arrowUp")); // 아이템 파워증가 UP 화살표
            }
        }
        // newLabel is created only for new items and kept afterwards. Draw also checks isNew, so
        // the label hides once isNew turns false.
        if (this.isNew) {
            this.newLabel = new Label("N", GameUtils.getLabelStyleNum2());
            newLabel.setColor(Color.YELLOW);
        }
        effectY = 75f;
    }


    /**
     * 강화 리프레쉬
     */
    public void reinforceRefresh() {
        try {
            // A level that decodes to 12 shows "+12" in red; 10 or lower shows in white. If
            // decryption or parsing fails, the stack trace is printed and the label keeps its
            // previous text and colour.
            int itemLevel = Integer.parseInt(EncryptUtils.getInstance().decryptAES(level));
            this.itemLevel.setText("+" + itemLevel);
            if (itemLevel > 10) {
                this.itemLevel.setColor(Color.RED);
            } else {
                this.itemLevel.setColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * heroKey must be non-null; an empty key unequips the item.
     */
    public void setEquip(String heroKey) {
        if (heroKey.length() > 0) {
            this.itemHeroId = heroKey;
            this.isEquip = true;
        } else {
            this.itemHeroId = "";
            this.isEquip = false;
        }
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);

        // A slot draws its icon and level only when equipped. An inventory cell always draws its
        // panel, icon and level, plus overlays that depend on the view mode.
        if (this.isHeroDetailEquip) {
            if (isEquip) { // 장착한 슬롯
                batch.draw(this.itemPanel, getX(), getY());
                batch.draw(this.itemImg, getX() + 10, getY() + 10);
                itemLevel.setPosition(getX() + 60, getY() + 20);
                itemLevel.draw(batch, delta);
            } else { // 비어있는 슬롯
                if (equipType == '1') {
                    batch.draw(this.itemPanel1, getX(), getY());
                } else {
                    batch.draw(this.itemPanel2, getX(), getY());
                }
            }
        } else {
            batch.draw(this.itemPanel, getX(), getY());
            batch.draw(this.itemImg, getX() + 10, getY() + 10);

            // In check view the other marks are replaced. Only unequipped, unlocked items show a
            // box, and the equip, lock, new and arrow marks are hidden.
            if (isCheckedView) {
                if (!isEquip && !isLock) { // 미장착이면서 잠금 해제 상태
                    if (isChecked) {
                        batch.draw(itemCheckBoxY, getX() + 67, getY() + 64);
                    } else {
                        batch.draw(itemCheckBoxN, getX() + 67, getY() + 64);
                    }
                }
            } else {
                if (isEquip) {
                    equipLabel.setPosition(getX() + 12, getY() + 75);
                    equipLabel.draw(batch, delta);
                }
                if (isLock) {
                    // The lock icon is loaded the first time a locked item is drawn and is kept
                    // afterwards.
                    if (this.itemLockImg == null) {
                        this.itemLockImg = new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lockS")); // 아이템 잠금 이미지
                    }
                    batch.draw(itemLockImg, getX() + 37.5f, getY() + 72);
                }
                if (isNew && newLabel != null) {
                    newLabel.setPosition(getX() + 12, getY() + 12);
                    newLabel.draw(batch, delta);
                }
                if (isPowerCompareUp) {
                    // The arrow moves 0.085 per draw, not per second, so its speed follows the
                    // frame rate. One 4-pixel sweep takes about 48 draws.
                    if (isUp) {
                        effectY += 0.085f;
                        if (effectY >= 76.5f) {
                            isUp = false;
                        }
                    } else {
                        effectY -= 0.085f;
                        if (effectY <= 72.5f) {
                            isUp = true;
                        }
                    }
                    batch.draw(itemPowerUpImg, getX() + 70, getY() + effectY);
                }
            }
            // The level label is drawn last so it sits over the panel and icon.
            itemLevel.setPosition(getX() + 60, getY() + 20);
            itemLevel.draw(batch, delta);
        }
    }

    /**
     * 아이템 총파워
     *
     * @return
     */
    public int getTotPower() {
        // Adds base power to decrypted transcendence power; for example, 500 plus a value decoding
        // to 120 gives 620.
        return power + getTranscendencePower();
    }

    /**
     * 아이템 초월 파워
     *
     * @return 초월 파워
     */
    public int getTranscendencePower() {
        // Null or empty yields 0. Any decryption or parse failure also yields 0, after its stack
        // trace is printed.
        if (transcendencePower == null || transcendencePower.equals("")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(EncryptUtils.getInstance().decryptAES(transcendencePower));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}

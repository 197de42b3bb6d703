/*
 * Claims every unclaimed raid ordeal reward in one pass and shows the results as a grid of cards
 * over a rotating glow. The constructor walks the ordeal rounds and marks each unclaimed one with
 * "Y" in the raid table. It also disables that round's rank button in the passed scroll pane and
 * collects the configured reward into an ordered map. Item, armory, hero and treasure rewards stay
 * as separate entries, while any other type is summed under its letter. Each entry then becomes a
 * card and its reward is applied through SaveData, QuestState or a hero's grade experience.
 * Related dialogs and the HUD are refreshed, and draw spins the glow every frame.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import core2.Time;
import db.QueryResult;
import game.audio.HudLabels;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import util.MathUtil;
import util2.DataNode;
import util2.DialogRegistry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class RaidRewardDialog extends BaseDialog {
    /**
     * Looked up by name to refresh "heroBookDialog" and "heroDetailDialog" and to drop
     * "treasureDialog" after rewards change.
     */
    DialogRegistry<String, BaseDialog> dialogs;
    DataNode gameConfig;
    /**
     * The caller's ranking list. A rank button named "rankBtn_" plus the round number is disabled
     * and relabelled when that round is claimed here.
     */
    ScrollPane scrollPane;
    Image glowImage;
    Table boardTable;
    float elapsedTime = 0f;
    /**
     * In degrees. It drops by 0.5 on every drawn frame, so the glow turns clockwise at a
     * frame-rate-bound speed: at 60 frames a second that is 30 degrees a second, one full turn
     * every 12 seconds.
     */
    float rotation    = 0f;

    /**
     * 레이드 보상 결과 다이얼로그 생성자.
     *
     * @param title        다이얼로그 제목
     * @param windowStyle  윈도우 스타일
     * @param dialogs      다이얼로그 레지스트리
     * @param gameConfig   게임 설정 노드
     * @param scrollPane   레이드 보상 스크롤 패널
     */
    public RaidRewardDialog(String title, Window.WindowStyle windowStyle,
                            DialogRegistry<String, BaseDialog> dialogs, DataNode gameConfig, ScrollPane scrollPane) {
        super(title, windowStyle);

        this.dialogs = dialogs;
        this.gameConfig = gameConfig;
        this.scrollPane = scrollPane;

        SoundManager.getInstance().playSoundIfIdle("orchestra");

        // Glow 이펙트 초기화
        glowImage = new Image(UiHelper.getAtlas("gui").findRegion("glow_light_effect"));
        // Subtracting half the glow's 550-pixel size from the design centre puts the glow's centre
        // on the screen centre.
        glowImage.setBounds(AssetLoader.designWidth/2 - 275, AssetLoader.designHeight/2 - 275, 550, 550);
        // With the origin at the centre, setRotation in draw spins the glow in place instead of
        // around its lower-left corner.
        glowImage.setOrigin(Align.center);

        // 레이드 보상 보드 테이블 생성
        boardTable = new Table();
        boardTable.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("UI_board_Medium_board"))));
        boardTable.setBounds(50, 100, 450, 300);

        Table contentTable = new Table();
        // An empty ScrollPaneStyle gives the list no background or scroll bars, so only the board
        // texture shows behind the cards.
        ScrollPane contentScrollPane = new ScrollPane(contentTable, new ScrollPane.ScrollPaneStyle());
        contentScrollPane.setBounds(5, 25, 440, 250);

        boardTable.addActor(contentScrollPane);

        // Insertion order is kept, so cards appear in the order rounds were claimed. A summed type
        // keeps the slot of its first round.
        LinkedHashMap<String, Integer> rewards = new LinkedHashMap<>();

        int ordealCount = SaveData.getInstance().getLastOrdealRound();

        try {
            int i = 0;
            int itemIndex = 0;
            int armoryIndex = 0;
            int heroIndex = 0;
            int treasureIndex = 0;
            // i is incremented before the round string is built, so the first round looked up is
            // "1". With a last round of 2, the loop looks up rounds 1, 2 and 3.
            while (i <= ordealCount) {                // 모든 미획득 보상을 수집하고 중복 보상 합산
                String nth = Integer.toString(++i);
                // Round ids are stored encrypted, so the query compares against the encrypted
                // "ordeal" plus round-number string, not the plain text.
                String ordealKey = CryptoHelper.getInstance().encrypt("ordeal" + nth);
                QueryResult qr = SaveData.getInstance().queryHero("raid", "clearTime", "id='" + ordealKey + "'");
                // Only an existing row with an empty clearTime counts as unclaimed. A missing row
                // or any other value skips the round.
                if (qr.next() && qr.getString("clearTime").equals("")) {
                    ImageTextButton btn = (ImageTextButton)scrollPane.findActor("rankBtn_" + nth);
                    if (btn != null) {
                        btn.setDisabled(true);
                        btn.setText(UiHelper.localize("other.acquire"));
                    }

                    // The round is marked as claimed as soon as it is found, before its reward is
                    // read or any card is built.
                    SaveData.getInstance().updateWhere("raid", "clearTime", "Y", ordealKey);

                    DataNode root = gameConfig.get("reward");
                    DataNode dataNode = root.get(nth);
                    // A round with no entry under the config's "reward" node is still marked
                    // claimed but adds nothing.
                    if (dataNode != null) {
                        String rewardKey = dataNode.getString("type");
                        // Item, armory, hero and treasure rewards get a per-type index suffix so
                        // each claim stays a separate card; two item rounds give "I0" and "I1".
                        // Item and armory store the "per" value, while hero and treasure store the
                        // "reward" amount.
                        if (rewardKey.equals("I")) {
                            rewards.put(rewardKey + itemIndex, dataNode.getInt("per"));
                            itemIndex++;
                            continue;
                        }
                        if (rewardKey.equals("A")) {
                            rewards.put(rewardKey + armoryIndex, dataNode.getInt("per"));
                            armoryIndex++;
                            continue;
                        }
                        if (rewardKey.equals("H")) {
                            rewards.put(rewardKey + heroIndex, dataNode.getInt("reward"));
                            heroIndex++;
                            continue;
                        }
                        if (rewardKey.equals("T")) {
                            rewards.put(rewardKey + treasureIndex, dataNode.getInt("reward"));
                            treasureIndex++;
                            continue;
                        }
                        // Any other type letter is summed into one entry: a round giving "G" 100
                        // and another giving "G" 250 produce a single "G" of 350.
                        int rewardValue = dataNode.getInt("reward");
                        if (rewards.get(rewardKey) != null) {
                            rewards.put(rewardKey, rewards.get(rewardKey) + rewardValue);
                        } else {
                            rewards.put(rewardKey, rewardValue);
                        }
                    }
                }
            }

            Iterator<String> it = rewards.keySet().iterator();

            int cardIndex = 1;
            boolean treasureAdded = false;
            boolean itemAdded = false;            // 각 보상 타입별로 보상 카드 UI를 생성
            while (it.hasNext()) {
                Table itemCard = new Table();
                String key = it.next();
                Integer rewardValue = rewards.get(key);
                String rewardValue2 = key;
                if (rewardValue2.startsWith("I")) {
                    // The stored "per" value is passed with 1 to pickRandomHero. A null result
                    // leaves this card without background or icon, but it is still placed in the
                    // grid below.
                    DataNode itemNode = SaveData.getInstance().pickRandomHero(1, rewardValue);
                    if (itemNode != null) {            // 아이템 보상: 등급별 배경과 아이템 아이콘을 표시
                        itemCard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("item").findRegion("item" + itemNode.getValue("itemGrade")))));
                        Image itemIcon = new Image(UiHelper.getAtlas("item").findRegion(itemNode.name));
                        itemIcon.setBounds(10, 5, 70, 70);
                        itemCard.addActor(itemIcon);
                        UiHelper.showSummonResult(null, getStage(), 'I', 'M', itemNode.name, "");
                        itemAdded = true;
                    }
                } else if (rewardValue2.startsWith("A")) {
                    DataNode itemNode = SaveData.getInstance().pickArmoryItem(1, rewardValue);
                    if (itemNode != null) {            // 장비 보상: 등급별 배경과 장비 아이콘을 표시
                        itemCard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("item").findRegion("item" + itemNode.getValue("itemGrade")))));
                        Image itemIcon = new Image(UiHelper.getAtlas("item").findRegion(itemNode.name));
                        itemIcon.setBounds(10, 5, 70, 70);
                        itemCard.addActor(itemIcon);
                        UiHelper.showSummonResult(null, getStage(), 'I', 'M', itemNode.name, "");
                        itemAdded = true;
                    }
                } else if (rewardValue2.startsWith("H")) {
                    // Hero cards ignore the key's index and pick one hero through
                    // pickHeroByGrade('A', 'B'). Its panel background comes from that hero's
                    // gradeType.
                    DataNode gradeNode = SaveData.getInstance().pickHeroByGrade('A', 'B');
                    if (gradeNode != null) {            // 영웅 보상: 등급별 배경과 영웅 초상화를 표시하고 등급 경험치를 추가
                        itemCard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("heroPanel_" + gradeNode.getValue("gradeType")))));

                        String heroKey = gradeNode.name;
                        Image heroPortrait = new Image(UiHelper.getAtlas("icon").findRegion("panel_" + heroKey));
                        heroPortrait.setBounds(5, 5, 80, 80);
                        itemCard.addActor(heroPortrait);

                        // "%,d" with Locale.KOREA groups thousands with commas, so 12500 shows as
                        // "12,500".
                        Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", rewardValue), UiHelper.getValueLabelStyle());
                        rewardLabel.setBounds(0, 0, 90, 20);
                        rewardLabel.setAlignment(1);
                        itemCard.addActor(rewardLabel);
                        // The hero row is found through UiHelper.pendingValues keyed by the picked
                        // hero's name. gradeExp is stored encrypted, so it is decrypted, increased
                        // by the reward, encrypted again and written back.
                        QueryResult qr = SaveData.getInstance().queryHero("hero", "grade,gradeExp", "id='" + (String)UiHelper.pendingValues.get(heroKey) + "'");
                        if (qr.next()) {
                            CryptoHelper.getInstance().decrypt(qr.getString("grade"));
                            int gradeExp = Integer.parseInt(CryptoHelper.getInstance().decrypt(qr.getString("gradeExp"))) + rewardValue;
                            String encExp = CryptoHelper.getInstance().encrypt(Integer.toString(gradeExp));
                            SaveData.getInstance().updateHeroField("gradeExp", encExp, (String)UiHelper.pendingValues.get(heroKey));
                        }

                        // If a hero book dialog is registered, it redraws this hero so the new
                        // experience is visible there.
                        TokenHeroBook heroBook = (TokenHeroBook)dialogs.get("heroBookDialog");
                        if (heroBook != null) {
                            heroBook.refreshHero(heroKey);
                        }
                    }
                } else {            // 재화/토큰 보상: 통화 또는 토큰 아이콘과 수량을 표시
                    // Currency cards: J, G, S, F and P each map to one icon and one SaveData add
                    // call. A key starting with T adds a random treasure code built from
                    // MathUtil.randomRange(1, 8) to QuestState. Any other key gets no icon and no
                    // label, leaving a blank card.
                    itemCard.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("Menu_3_empty"))));
                    Image rewardIcon = null;
                    if (rewardValue2.equals("J") == false) {
                        if (rewardValue2.equals("G") == false) {
                            if (rewardValue2.equals("S") == false) {
                                if (rewardValue2.equals("F") == false) {
                                    if (rewardValue2.equals("P") == false) {
                                        if (rewardValue2.startsWith("T") == true) {
                                            String itemCode = "I0" + MathUtil.randomRange(1, 8);
                                            rewardIcon = new Image(UiHelper.getAtlas("treasure").findRegion(itemCode));
                                            rewardIcon.setSize(30, 30);
                                            QuestState.getInstance().addTreasureItem(itemCode, rewardValue);
                                            treasureAdded = true;
                                        }
                                    } else { //occupy
                                        rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("occupyStone"));
                                        SaveData.getInstance().addOccupyStone(true, rewardValue);
                                    }
                                } else { // 무한의 돌
                                    rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_infiniteStone"));
                                    SaveData.getInstance().addInfiniteStone(true, rewardValue);
                                }
                            } else {
                                rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("stone"));
                                SaveData.getInstance().addStone(true, rewardValue);
                            }
                        } else { // 골드
                            rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
                            SaveData.getInstance().addGold(true, rewardValue);
                        }
                    } else { // 보석
                        rewardIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
                        SaveData.getInstance().addJewel(true, rewardValue);
                    }

                    // The amount label is added only when an icon was chosen, so both show up
                    // together or not at all.
                    if (rewardIcon != null) {
                        rewardIcon.setPosition(30, 40);
                        itemCard.addActor(rewardIcon);
                        Label rewardLabel = new Label(String.format(Locale.KOREA, "%,d", rewardValue), UiHelper.getValueLabelStyle());
                        rewardLabel.setBounds(0, 5, 90, 20);
                        rewardLabel.setAlignment(1);
                        if (rewardValue2.equals("G")) {
                            // Gold amounts are drawn at 92 percent scale, while every other
                            // currency keeps full size.
                            rewardLabel.setFontScale(0.92f);
                        }
                        itemCard.addActor(rewardLabel);
                    }
                }            // 4열 그리드로 보상 카드를 배치
                // cardIndex starts at 1, so every fourth card ends a row. Cards 1 to 3 get 7
                // pixels of right padding and card 4 calls row(), giving four 90x80 cards per
                // line.
                if (cardIndex % 4 == 0) {
                    contentTable.add(itemCard).width(90).height(80).row();
                } else {
                    contentTable.add(itemCard).width(90).height(80).padRight(7);
                }
                ++cardIndex;
            }            // 재화 라벨 갱신
            // Called once after all currency adds rather than after each one.
            HudLabels.getInstance().refresh();            // 아이템 또는 보물 획득에 따른 다이얼로그 갱신
            // itemAdded is set only when an item or armory card was filled. The detail dialog
            // reloads only if its itemPanel exists, and any error from that reload is silently
            // dropped.
            if (itemAdded && dialogs.get("heroDetailDialog") != null) {
                HeroDetailDialog heroDetailDialog = (HeroDetailDialog)dialogs.get("heroDetailDialog");
                if (heroDetailDialog.itemPanel != null) {
                    try {
                        heroDetailDialog.reloadItems('A');
                    }
                    catch (Exception e) {
                    }
                }
            }

            // After a treasure reward, a registered treasure dialog is removed from the registry
            // rather than updated.
            if (treasureAdded && this.dialogs.get("treasureDialog") != null) {
                TreasureUpgradeDialog treasureDialog = (TreasureUpgradeDialog)this.dialogs.get("treasureDialog");
                if (treasureDialog != null) {
                    this.dialogs.remove("treasureDialog");
                }
            }
        }
        catch (Exception e) {
            // An exception stops any remaining rounds and cards. The board below is still added
            // with whatever cards were built before it.
            e.printStackTrace();
        }

        getContentTable().addActor(boardTable);

        layoutContent(495, -140);
    }

    /**
     * 매 프레임 glow 이펙트 회전 애니메이션과 다이얼로그 렌더링.
     *
     * @param batch   스프라이트 배치
     * @param parentAlpha 부모 알파값
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Each frame lowers the rotation and draws the glow before super.draw, so the glow sits
        // behind the dialog's own background and board.
        elapsedTime += Time.DeltaTimer.getDelta();
        rotation -= 0.5f;
        glowImage.setRotation(rotation);
        glowImage.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }
}

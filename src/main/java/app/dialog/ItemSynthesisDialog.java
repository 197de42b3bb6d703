/*
 * Combines inventory items in one of two modes chosen by showItem. In synthesis mode (any mode
 * other than 'T') the selected item and four same-grade materials are consumed for gold and a
 * result item keyed by itemIcon. In transcendence mode ('T') one material and gold plus jewels
 * raise the selected item's encrypted level by one. showItem must run before the synth button is
 * pressed, because it sets selectedItem, itemMap, mode, itemIcon and itemTemplate and rebuilds the
 * material list. Each slot image stores the picked item's id in its actor name, with "" meaning
 * empty. After a successful press, draw plays the effect, hands control back to the parent panel
 * and hides the dialog.
 */
package app.dialog;

import static app.core.AssetLoader.designHeight;
import static app.core.AssetLoader.designWidth;

import app.core.AssetLoader;
import app.core.CryptoHelper;
import app.core.UiHelper;
import app.effect2.ItemSlotActor;
import app.effect2.LevelUpEffect;
import app.effect2.MessageBanner;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import core2.Time;
import game.audio.QuestState;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.HudLabels;
import util2.DataNode;
import util2.ObjectList;
import util2.Pools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ItemSynthesisDialog extends BaseDialog {

	/**
	 * Transcendence cap: the synth button does nothing once the decrypted level is 25 or more,
	 * while showItem only closes the dialog for levels above 25, so a +25 item still opens with a
	 * +26 target but cannot be raised.
	 */
	private final int maxLevel = 25;

	private Table leftPanel;

	/**
	 * The jewel icon and cost label are created lazily in showItem's 'T' branch, together with
	 * valueLabel, valueArrow, bonusLabel and resultLabel, and stay null until the first
	 * transcendence display.
	 */
	Image jewelIcon;
	Label jewelCostLabel;

	private Label valueLabel; // 기존수치
	private Label bonusLabel; // 초월보너스수치
	private Image valueArrow;  
	/**
	 * Owning item panel: refreshHeroDialog runs after each synthesis, it is hidden when the effect
	 * ends, and hide makes it visible again while it is still on a stage.
	 */
	private ItemDialog parentPanel;
	/**
	 * The caller's map, keyed by the displayName ids that the slot names store; consumed items are
	 * removed from it directly so the caller's view stays in step with the database batch.
	 */
	private LinkedHashMap<String, ItemSlotActor> itemMap;
	/**
	 * Item table row for itemIcon; its itemGrade value picks the frame drawn around the result
	 * slot and the center image.
	 */
	private DataNode itemTemplate;
	private ItemSlotActor selectedItem;
	/**
	 * titleLabel, centerImage and centerInnerImage are never added to a parent; draw renders them
	 * by hand only while the effect runs.
	 */
	Label titleLabel;
	Image centerImage;
	Image centerInnerImage;
	Image gradeSlot;
	/**
	 * Its name holds the selected item's displayName, and the synth button requires that name to
	 * be non-empty.
	 */
	Image gradeSlotItem;
	/**
	 * In 'T' mode it shows the current level, "+10" is only the starting text; it turns red above
	 * +10 and is reset to white in synthesis mode.
	 */
	Label	plusTenLabel;
	/**
	 * Created in showItem's 'T' branch only, so draw checks it for null before using it.
	 */
	Label	resultLabel;
	Image resultSlot;
	Image resultSlotItem;
	private Label plusZeroLabel;
	private Image plusButton1;
	
	Table costRow;
	Label costLabel;

	private Image plusButton2;

	/**
	 * Grade of the selected item, copied in showItem; in synthesis mode it alone picks the gold
	 * cost through gradeCost.
	 */
	private char baseGrade='A';
	/**
	 * Each materialSlotN frame is paired with a materialSlotNItem image whose name is the picked
	 * item's displayName or "" when empty; the list click listener fills them in order 1 to 4.
	 */
	Image materialSlot1;
	Image materialSlot1Item;
	Image materialSlot2;
	Image materialSlot2Item;
	Image materialSlot3;
	Image materialSlot3Item;
	Image materialSlot4;
	Image materialSlot4Item;
	private Label errorLabel;
	Table listTable;
	private ImageTextButton cancelButton;
	private ImageTextButton synthButton;
	/**
	 * While true, draw hides the dialog body and plays the effect; the synth button sets it and
	 * draw clears it once the effect is over.
	 */
	public boolean running = false;
	/**
	 * Twelve-frame effect at 0.08 s a frame, so isAnimationFinished turns true once elapsed
	 * reaches 0.96 s.
	 */
	Animation<TextureRegion> effectAnimation;
	private float elapsed=0;
	/**
	 * Time since the animation ended; draw closes everything once it reaches 1.5 s.
	 */
	private float effectTime=0;
	/**
	 * Ensures the sound swap and LevelUpEffect fire only on the first frame after the animation
	 * ends.
	 */
	private boolean effectStarted = false;
	/**
	 * 'T' selects transcendence; any other value takes the synthesis branches.
	 */
	private char mode = 'S';
	/**
	 * Power added by the current transcendence step, shown as "+N" by resultLabel.
	 */
	private int gainedPower = 0;
	/**
	 * Atlas and item table key of the result: the item's own name in 'T' mode, otherwise derived
	 * from grade and rank in showItem.
	 */
	private String itemIcon = "";

	/**
	 * Builds two 455x500 panels side by side: the left one holds the grade, result and material
	 * slots with the cost row, and the right one holds the candidate list and the cancel and synth
	 * buttons. It also loads the effect animation.
	 */
	public ItemSynthesisDialog(String title, Window.WindowStyle windowStyle, ItemDialog parentPanel) {
    super(title, windowStyle);
    
    this.parentPanel = parentPanel;

    Table lp = new Table();

    leftPanel = new Table();
    leftPanel.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_board"))));
    Table rp = new Table();
    rp.setBackground(new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("item_board2"))));

    // Centered on the design resolution; showItem resets these bounds because draw moves them
    // upward during each effect.
    centerImage = new Image();
    centerImage.setName("");
    centerImage.setBounds(designWidth/2-50, designHeight/2-50, 100, 100);
    
    centerInnerImage = new Image();
    centerInnerImage.setName("");
    centerInnerImage.setBounds(designWidth/2-40, designHeight/2-40, 80, 80);
    
    titleLabel = new Label("", UiHelper.getBoldLabelStyle());
    titleLabel.setBounds(designWidth/2-50, designHeight/2-48, 100, 20);
    titleLabel.setAlignment(Align.center);

    gradeSlot = new Image();
    gradeSlot.setName("");
    gradeSlot.setBounds(80, 320, 100, 100);
    leftPanel.addActor(gradeSlot);

    gradeSlotItem = new Image();
    gradeSlotItem.setName("");
    gradeSlotItem.setBounds(90, 330, 80, 80);
    leftPanel.addActor(gradeSlotItem);

    plusTenLabel = new Label("+10", UiHelper.getValueLabelStyle());
    plusTenLabel.setPosition(140, 330);
    leftPanel.addActor(plusTenLabel);

    Actor arrow = new Image(UiHelper.getAtlas("icon").findRegion("arrow"));
    arrow.setPosition(215, 350);
    leftPanel.addActor(arrow);
        
    resultSlot = new Image();
    resultSlot.setName("");
    resultSlot.setBounds(275, 320, 100, 100);
    leftPanel.addActor(resultSlot);

    resultSlotItem = new Image();
    resultSlotItem.setName("");
    resultSlotItem.setBounds(285, 330, 80, 80);
    leftPanel.addActor(resultSlotItem);

    plusZeroLabel = new Label("+0", UiHelper.getValueLabelStyle());
    plusZeroLabel.setPosition(335, 330);
    leftPanel.addActor(plusZeroLabel);

    plusButton1 = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));
    plusButton1.setPosition(205, 270);
    leftPanel.addActor(plusButton1);

    // Gold icon with the cost text; showItem moves the row to y 215 in 'T' mode and back to 225
    // otherwise.
    costRow = new Table();
    Image goldIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_gold"));
    costLabel = new Label("", UiHelper.getValueLabelStyle());
    costLabel.setAlignment(Align.left);
    costRow.add(goldIcon).padRight(5);
    costRow.add(costLabel).width(100);
    costRow.setBounds(20, 225, 420, 30);
    leftPanel.addActor(costRow);
    
    plusButton2 = new Image(UiHelper.getAtlas("icon").findRegion("PLUS_BTN_beige"));
    plusButton2.setPosition(205, 170);
    leftPanel.addActor(plusButton2);

    materialSlot1 = new Image(UiHelper.getAtlas("item").findRegion("itemPanelA"));
    materialSlot1.setName("");
    materialSlot1.setBounds(20, 50, 100, 100);
    leftPanel.addActor(materialSlot1);
    
    materialSlot1Item = new Image();
    materialSlot1Item.setName("");
    materialSlot1Item.setBounds(30, 60, 80, 80);
    leftPanel.addActor(materialSlot1Item);
    
    materialSlot2 = new Image(UiHelper.getAtlas("item").findRegion("itemPanelA"));
    materialSlot2.setName("");
    materialSlot2.setBounds(125, 50, 100, 100);
    leftPanel.addActor(materialSlot2);
    
    materialSlot2Item = new Image();
    materialSlot2Item.setName("");
    materialSlot2Item.setBounds(135, 60, 80, 80);
    leftPanel.addActor(materialSlot2Item);
    
    materialSlot3 = new Image(UiHelper.getAtlas("item").findRegion("itemPanelA"));
    materialSlot3.setName("");
    materialSlot3.setBounds(230, 50, 100, 100);
    leftPanel.addActor(materialSlot3);
    
    materialSlot3Item = new Image();
    materialSlot3Item.setName("");
    materialSlot3Item.setBounds(240, 60, 80, 80);
    leftPanel.addActor(materialSlot3Item);
    
    materialSlot4 = new Image(UiHelper.getAtlas("item").findRegion("itemPanelA"));
    materialSlot4.setName("");
    materialSlot4.setBounds(335, 50, 100, 100);
    leftPanel.addActor(materialSlot4);
    
    materialSlot4Item = new Image();
    materialSlot4Item.setName("");
    materialSlot4Item.setBounds(345, 60, 80, 80);
    leftPanel.addActor(materialSlot4Item);

    // A 60% black layer added before the scroll pane, so it darkens the list area behind the
    // candidates.
    Color dimColor = new Color(0, 0, 0, 0.6f);

    Table dimLayer = new Table();
    dimLayer.setBackground(UiHelper.createSolidDrawable(415, 335, dimColor));
    dimLayer.setBounds(20, 80, 415, 335);
    rp.addActor(dimLayer);

    Actor errorIcon = new Image(UiHelper.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
    errorIcon.setPosition(22, 418);
    rp.addActor(errorIcon);


    errorLabel = new Label(UiHelper.getBundle().get("error.itemSelect"), UiHelper.getCaptionLabelStyle());
    errorLabel.setPosition(60, 423);
    errorLabel.setColor(UiHelper.createGrayColor());
    rp.addActor(errorLabel);
    
    listTable = new Table();
    listTable.top().left();

    ScrollPane scrollPane = new ScrollPane(listTable);
    scrollPane.setBounds(20, 80, 415, 330);
    rp.addActor(scrollPane);

    ImageTextButton.ImageTextButtonStyle menuStyle = new ImageTextButton.ImageTextButtonStyle();
    menuStyle.up = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn")));
    menuStyle.down = new TextureRegionDrawable(new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_down")));
    menuStyle.disabled = new TextureRegionDrawable(
      new TextureRegion(UiHelper.getAtlas("gui").findRegion("textBtn_disabled")));
    // Korean uses AssetLoader.defaultFont and every other language uses the 16 px font; buttons
    // are also made wider for non-Korean text.
    if(SaveData.getInstance().getLanguage().equals("ko")) {
      menuStyle.font = AssetLoader.defaultFont;
    }else {
      menuStyle.font = AssetLoader.assets.get(AssetLoader.koreanFont16Path, BitmapFont.class);
    }

	cancelButton = new ImageTextButton(UiHelper.getBundle().get("other.cancel"), menuStyle);
	cancelButton.getLabel().setAlignment(Align.center);
	if(SaveData.getInstance().getLanguage().equals("ko")) {
      cancelButton.setBounds(230, 20, 100, 60);
	}else {
      cancelButton.setBounds(190, 20, 120, 60);
	}
	cancelButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent inputEvent, Actor actor) {
			// hide also empties the material slots, so cancelling drops any picks.
			hide(null);
		}
	});
	rp.addActor(cancelButton);

	synthButton = new ImageTextButton("", menuStyle);
	synthButton.getLabel().setAlignment(Align.center);
	if(SaveData.getInstance().getLanguage().equals("ko")) {
		synthButton.setBounds(333, 20, 100, 60);
	}else {
		synthButton.setBounds(313, 20, 120, 60);
	}
	synthButton.addListener(new ChangeListener() {
		@Override
		public void changed (ChangeEvent event, Actor actor) {
			// Transcendence needs the selected item, one material and a selected grade of 'L'; any
			// other case shows the transcendence selection error banner.
			if(mode == 'T') {
				if(gradeSlotItem.getName().length()>0 && materialSlot1Item.getName().length()>0 && selectedItem.grade == 'L') {
					try {
						// Levels are stored encrypted; any decrypt, parse or database failure in
						// this block is caught and only printed.
						int level = Integer.parseInt(CryptoHelper.getInstance().decrypt(selectedItem.itemLevelText));
						if(level >= maxLevel) {
							return;
						}
						int cost = levelGoldCost(level);
						int jewelCost = levelStoneCost(level);
						// Balances are read as text and parsed as long; if either is short the
						// press is ignored. showItem normally disables the button in that case
						// already.
						long savedGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
						long savedJewel = Long.parseLong(SaveData.getInstance().getJewelText(false));
						if(savedGold < cost || savedJewel < jewelCost) {
							return;
						}

						// Resets animation state so draw starts the effect from frame zero on the
						// next frame.
						running = true;
						effectStarted = false; // 애니메이션 시작 전이므로 false로 초기화
						elapsed = 0; // 애니메이션 재생 시간 초기화
						effectTime = 0; // 이펙트 지속 시간 초기화

						// Both variables receive the gain for the current level, e.g. level 12
						// gives 350 and resultLabel shows "+350".
						int parsedLevel = gainedPower = levelPowerGain(level);
						resultLabel.setText("+"+gainedPower);
						resultLabel.setPosition(designWidth/2 - 50, designHeight/2 - 48);

						// Costs are passed to SaveData with a false flag and the HUD counters are
						// redrawn.
						SaveData.getInstance().addGold(false, cost);
						SaveData.getInstance().addJewel(false, jewelCost);
						HudLabels.getInstance().refreshGold();
						HudLabels.getInstance().refreshJewel();

						// Example: level 12 becomes 13, parsedLevel becomes 350 plus
						// selectedItem.totalLevel(), and power adds computeHeroPower for the new
						// level 13.
						level+=1;
						parsedLevel+=selectedItem.totalLevel();
						int power = parsedLevel+SaveData.getInstance().computeHeroPower(selectedItem.itemName,level,selectedItem.star);
						      
						// Level and transcendence value are stored encrypted, while powerTot is
						// written as plain text.
						String encryptedLevel = CryptoHelper.getInstance().encrypt(Integer.toString(level));
						String encryptedPower = CryptoHelper.getInstance().encrypt(Integer.toString(parsedLevel));

						// One batch deletes the material row and updates the selected item's row,
						// both addressed by displayName id.
						StringBuffer sql = new StringBuffer();
						sql.append("delete from item where id = '"+materialSlot1Item.getName()+"';");
						sql.append("update item set level='"+encryptedLevel+"'");
						sql.append(",powerTot='"+(power)+"'");
						sql.append(",transcendencePower='"+encryptedPower+"'");
						sql.append(" where id = '"+selectedItem.displayName+"' ");

						SaveData.getInstance().execBatchSql(sql.toString());
						
						// Mirrors the batch in memory: the material leaves the map and its slot,
						// and the selected item gets the new encrypted level, power and
						// transcendence text before the parent refreshes.
						itemMap.remove(materialSlot1Item.getName());
						materialSlot1Item.setName("");
						materialSlot1Item.setDrawable(null);
						selectedItem.itemLevelText = encryptedLevel;
						selectedItem.level = power;
						selectedItem.requirementText = encryptedPower;
						   
						parentPanel.refreshHeroDialog();
						
						// Loads the result frame and icon that draw floats up once the animation
						// has finished.
						centerImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item"+itemTemplate.get("itemGrade"))));
						centerInnerImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(itemIcon)));

						SoundManager.getInstance().playSoundIfIdle("itemEffect");
					}catch(Exception e) {
						e.printStackTrace();
					}
				}else {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.transcendenceSelect"));
					getStage().addActor(banner);
					UiHelper.sceneActors.free(banner);
				}
			}else {
				// Synthesis needs the selected item plus all four material slots filled.
				if(gradeSlotItem.getName().length()>0 && materialSlot1Item.getName().length()>0 && materialSlot2Item.getName().length()>0
						&& materialSlot3Item.getName().length()>0 && materialSlot4Item.getName().length()>0) {
					int cost = gradeCost(baseGrade);
					long savedGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
					if(savedGold < cost) {
						return;
					}

					running = true;
					effectStarted = false; // 애니메이션 시작 전이므로 false로 초기화
					elapsed = 0; // 애니메이션 재생 시간 초기화
					effectTime = 0; // 이펙트 지속 시간 초기화

					// Quoted id list of the selected item and the four materials, e.g.
					// 'a','b','c','d','e'. The resulting delete statement is handed to
					// showSummonResult with itemIcon rather than executed here.
					StringBuffer sb = new StringBuffer();
					sb.append("'"+gradeSlotItem.getName()+"'");
					sb.append(","+"'"+materialSlot1Item.getName()+"'");
					sb.append(","+"'"+materialSlot2Item.getName()+"'");
					sb.append(","+"'"+materialSlot3Item.getName()+"'");
					sb.append(","+"'"+materialSlot4Item.getName()+"'");

					StringBuffer sql = new StringBuffer();
					sql.append("delete from item where id in("+sb.toString()+")");
					
					try {
						// All five ids leave the caller's map, but only the four material slots
						// are cleared; gradeSlotItem keeps the selected id.
						itemMap.remove(materialSlot1Item.getName());
						itemMap.remove(materialSlot2Item.getName());
						itemMap.remove(materialSlot3Item.getName());
						itemMap.remove(materialSlot4Item.getName());
						itemMap.remove(gradeSlotItem.getName());

						materialSlot1Item.setName("");
						materialSlot2Item.setName("");
						materialSlot3Item.setName("");
						materialSlot4Item.setName("");
						materialSlot1Item.setDrawable(null);
						materialSlot2Item.setDrawable(null);
						materialSlot3Item.setDrawable(null);
						materialSlot4Item.setDrawable(null);
						   
						SaveData.getInstance().addGold(false, cost);
						HudLabels.getInstance().refreshGold();
						
						UiHelper.showSummonResult(null,null,'G','N',itemIcon,sql.toString());
						parentPanel.refreshHeroDialog();
					}catch(Exception e) {
						e.printStackTrace();
					}
					// Sits outside the try block, so the quest counter advances by one even if the
					// steps above threw.
					QuestState.getInstance().addQuestValue('J', 1L);
					   
					centerImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item"+itemTemplate.get("itemGrade"))));
					centerInnerImage.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(itemIcon)));
					   
					SoundManager.getInstance().playSoundIfIdle("itemEffect");
				}else {
					MessageBanner banner = Pools.obtain(MessageBanner.class);
					banner.showQuick(UiHelper.getBundle().get("error.itemSelect"));
					getStage().addActor(banner);
					UiHelper.sceneActors.free(banner);
				}
			}
		}
	});
	rp.addActor(synthButton);

	lp.add(leftPanel).width(455).height(500);
	lp.add(rp).width(455).height(500);

	getContentTable().add(lp).width(900).height(500).center();

    // The sheet is cut into 4 columns by 3 rows and copied row by row, giving frames 0 to 11 in
    // reading order.
    TextureRegion[] sprites = new TextureRegion[12];
    Texture texture = AssetLoader.assets.get("image/effect/other/itemSynthesis.png",Texture.class);
    TextureRegion[][] tmp = TextureRegion.split(texture, texture.getWidth() / 4,texture.getHeight() / 3);
    int index = 0;
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 4; j++) {
        sprites[index++] = tmp[i][j];
      }
    }
    effectAnimation = new Animation<TextureRegion>(0.08f, sprites);
	}
	
	/**
	 * Gold for synthesis by base grade: U 500,000, R 100,000, M 30,000, and 5,000 for any other
	 * grade, N included.
	 */
	public int gradeCost(char grade) {
		int cost = 5000;
		if(grade == 'U') {
			cost = 500000;
		}else if(grade == 'R') {
			cost = 100000;
		}else if(grade == 'M') {
			cost = 30000;
		}
		return cost;
	}
	
	/**
	 * Gold for one transcendence step from the current level, e.g. 10 costs 10,000,000, 17 costs
	 * 200,000,000, and 25 or more costs 1,000,000,000, which still fits in an int.
	 */
	public int levelGoldCost(int level) {
		int cost;
		if(level <= 10) { // +0~+10
	        cost = 10000000;
	    } else if(level == 11) { // +11
	        cost = 20000000;
	    } else if(level == 12) { // +12
	        cost = 40000000;
	    } else if(level == 13) { // +13
	        cost = 60000000;
	    } else if(level == 14) { // +14
	        cost = 80000000;
	    } else if(level == 15) { // +15
	        cost = 100000000;
	    } else if(level == 16) { // +16
	        cost = 150000000;
	    } else if(level == 17) { // +17
	        cost = 200000000;
	    } else if(level == 18) { // +18
	        cost = 300000000;
	    } else if(level == 19) { // +19
	        cost = 400000000;
	    } else if(level == 20) { // +20
	        cost = 500000000;
	    } else if(level == 21) { // +21
	        cost = 600000000;
	    } else if(level == 22) { // +22
	        cost = 700000000;
	    } else if(level == 23) { // +23
	        cost = 800000000;
	    } else if(level == 24) { // +24
	        cost = 900000000;
	    } else { // +25 이상의 경우
	        cost = 1000000000;
	    }
		return cost;
	}
	
	/**
	 * Jewels for one step: 200 up to +10, then 50 more per level, e.g. 11 is 250 and 24 is 900,
	 * with 950 from +25.
	 */
	public int levelStoneCost(int level) {
		int cost;
		if(level <= 10) { // +0~+10
	        cost = 200;
	    } else if(level == 11) { // +11
	        cost = 250;
	    } else if(level == 12) { // +12
	        cost = 300;
	    } else if(level == 13) { // +13
	        cost = 350;
	    } else if(level == 14) { // +14
	        cost = 400;
	    } else if(level == 15) { // +15
	        cost = 450;
	    } else if(level == 16) { // +16
	        cost = 500;
	    } else if(level == 17) { // +17
	        cost = 550;
	    } else if(level == 18) { // +18
	        cost = 600;
	    } else if(level == 19) { // +19
	        cost = 650;
	    } else if(level == 20) { // +20
	        cost = 700;
	    } else if(level == 21) { // +21
	        cost = 750;
	    } else if(level == 22) { // +22
	        cost = 800;
	    } else if(level == 23) { // +23
	        cost = 850;
	    } else if(level == 24) { // +24
	        cost = 900;
	    } else { // +25 이상의 경우
	        cost = 950;
	    }
		return cost;
	}
	
	/**
	 * Power added by one step: 300 through +11, then 50 more every two levels, e.g. 12 and 13 give
	 * 350, and 24 or more gives 650.
	 */
	public int levelPowerGain(int level) {
		int parsedLevel;
		if(level <= 10) { // +0~+10
			parsedLevel = 300;
	    } else if(level == 11) { // +11
	    	parsedLevel = 300;
	    } else if(level == 12) { // +12
	    	parsedLevel = 350;
	    } else if(level == 13) { // +13
	    	parsedLevel = 350;
	    } else if(level == 14) { // +14
	    	parsedLevel = 400;
	    } else if(level == 15) { // +15
	    	parsedLevel = 400;
	    } else if(level == 16) { // +16
	    	parsedLevel = 450;
	    } else if(level == 17) { // +17
	    	parsedLevel = 450;
	    } else if(level == 18) { // +18
	    	parsedLevel = 500;
	    } else if(level == 19) { // +19
	    	parsedLevel = 500;
	    } else if(level == 20) { // +20
	    	parsedLevel = 550;
	    } else if(level == 21) { // +21
	    	parsedLevel = 550;
	    } else if(level == 22) { // +22
	    	parsedLevel = 600;
	    } else if(level == 23) { // +23
	    	parsedLevel = 600;
	    } else if(level == 24) { // +24
	    	parsedLevel = 650;
	    } else { // +25 이상의 경우
	    	parsedLevel = 650;
	    }
		return parsedLevel;
		
	}
	 
	/**
	 * Runs in three phases while running: animation frames, then a one-time finish burst with the
	 * floating result, then teardown after 1.5 s.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		if(running) {
			elapsed += Time.DeltaTimer.getDelta();
			
			// The dialog body stays hidden every frame of the effect and is shown again in the
			// else branch once running is false.
			getContentTable().setVisible(false);
			
			// Until 0.96 s the current key frame is drawn at 400x400 around the screen center.
			if(effectAnimation.isAnimationFinished(elapsed)) {
				if(!effectStarted) {
					effectStarted = true;
					SoundManager.getInstance().stopSound("itemEffect");
					SoundManager.getInstance().playSoundIfIdle("click3");

					LevelUpEffect lue = Pools.obtain(LevelUpEffect.class);
					lue.start(designWidth/2 - 65, designHeight/2 - 70, '2' );
					getStage().addActor(lue);
					UiHelper.sceneActors.free(lue);
				}
				
				// effectTime only grows after the animation ends, so the whole effect lasts about
				// 0.96 s plus 1.5 s.
				effectTime+=Time.DeltaTimer.getDelta();
				centerImage.draw(batch, parentAlpha);
				centerInnerImage.draw(batch, parentAlpha);
				// The center images start 50 below center and rise one unit per drawn frame until
				// y reaches center minus 10, i.e. 40 frames; only then is the "+gain" label (in
				// 'T' mode) or the item name drawn.
				if(centerImage.getY() >= designHeight/2 - 10) {
					if(resultLabel != null && mode == 'T') {
						resultLabel.draw(batch, parentAlpha);
					}else {
						titleLabel.draw(batch, parentAlpha);
					}
				}else {
					centerImage.setY(centerImage.getY() + 1);
					centerInnerImage.setY(centerInnerImage.getY() + 1);
				}
				
				// Teardown: reloads the hero panel's items, refreshes the parent, hides the parent
				// and then this dialog.
				if(effectTime >= 1.5f) {
					running = false;
					if(parentPanel != null && parentPanel.getStage() != null){
						HeroUpgradeDialog heroPanel = parentPanel.heroPanel;
						if(heroPanel != null) { 
							try { 
								heroPanel.reloadItems('S'); 
							
								// For an item with an extra, the value saved under its extraText
								// is passed on; in synthesis mode the item is reset with '1'
								// first. Any failure here is printed and teardown still continues.
								if(selectedItem.hasExtra) {
									String cost = UiHelper.savedValues.get(selectedItem.extraText);
									if(mode != 'T') {
										selectedItem.reset('1');	
									}
									parentPanel.refreshAfterChange('H',cost);
								}else {
									parentPanel.refreshAfterChange('H',"");
								}
							} catch (Exception e) { 
								e.printStackTrace(); 
							} 
						}
						   
						parentPanel.setVisible(true);
						parentPanel.hide(null);
					}
					hide(null);
				}
			}else {
				// The 400x400 frame is drawn centered by offsetting its corner by half its size.
				batch.draw(effectAnimation.getKeyFrame(elapsed), designWidth/2 - 200, designHeight/2 - 200, 400, 400);
			}
		}else {
			getContentTable().setVisible(true);
		}
		
	}
               
	/**
	 * Must be called before each display: stores the item, map and mode, lays out the panel for
	 * that mode, computes costs and the result key, and rebuilds the candidate list.
	 */
	public void showItem(ItemSlotActor item, LinkedHashMap<String,ItemSlotActor> im, char m) {
		selectedItem = item;
		itemMap = im;
		mode = m;
		itemIcon = "";
		baseGrade = item.grade;
		
		// Transcendence layout uses a single material slot moved to x 175 and hides the two plus
		// icons and slots 2 to 4.
		if(mode == 'T') {
			itemIcon = item.itemName;
			synthButton.setText(UiHelper.localize("other.transcendence"));
			errorLabel.setText(UiHelper.localize("error.transcendenceSelect"));
			costRow.setPosition(20,215);
			plusButton1.setVisible(false);
			plusButton2.setVisible(false);
			materialSlot1.setX(175);
			materialSlot1Item.setX(185);
			materialSlot2.setVisible(false);
			materialSlot2Item.setVisible(false);
			materialSlot3.setVisible(false);
			materialSlot3Item.setVisible(false);
			materialSlot4.setVisible(false);
			materialSlot4Item.setVisible(false);
			
			try {
				// If the level cannot be decrypted or parsed, the catch below closes the dialog; a
				// level above maxLevel also closes it.
				int level = Integer.parseInt(CryptoHelper.getInstance().decrypt(selectedItem.itemLevelText));
				if(level > maxLevel) {
					hide(null);
					return;
				}
				plusTenLabel.setText("+"+level);
				if(level > 10) {
					plusTenLabel.setColor(Color.RED);	
				}
				plusZeroLabel.setText("+"+(level+1));
				plusZeroLabel.setColor(Color.RED);	
				  
				// Checking valueLabel alone is enough because all lazily created widgets are built
				// together in this block.
				if(valueLabel == null) {
					jewelIcon = new Image(UiHelper.getAtlas("icon").findRegion("icon_jewel"));
					jewelIcon.setPosition(165, 170);
					
					jewelCostLabel = new Label("", UiHelper.getValueLabelStyle());
					jewelCostLabel.setAlignment(Align.left);
					jewelCostLabel.setBounds(200, 170, 420, 30);
					
					leftPanel.addActor(jewelIcon);
					leftPanel.addActor(jewelCostLabel);
					
					resultLabel = new Label("", UiHelper.getHeaderLabelStyle());
					resultLabel.setBounds(designWidth/2-50, designHeight/2-48, 100, 20);
					resultLabel.setAlignment(Align.center);
					
					valueLabel = new Label("", UiHelper.getHeaderLabelStyle());
					valueLabel.setAlignment(Align.center);
					valueLabel.setBounds(90, 265, 120, 30);
					leftPanel.addActor(valueLabel);

					valueArrow = new Image(UiHelper.getAtlas("icon").findRegion("arrowS"));
					valueArrow.setPosition(222.5f, 272.5f);
					leftPanel.addActor(valueArrow);

					   
					bonusLabel = new Label("", UiHelper.getHeaderLabelStyle());
					bonusLabel.setAlignment(Align.center);
					bonusLabel.setBounds(245, 265, 120, 30);
					leftPanel.addActor(bonusLabel);    
				}
				jewelIcon.setVisible(true);
				jewelCostLabel.setVisible(true);
				valueLabel.setVisible(true);
				int star = selectedItem.star;
				
				// Stars 0 to 3 each have a color; any other value keeps the previous color.
				if(star == 0) {
					valueLabel.setColor(Color.WHITE);
				} else if(star == 1) {
					valueLabel.setColor(Color.CHARTREUSE);
				} else if(star == 2) {
					valueLabel.setColor(Color.CYAN);
				} else if(star == 3) {
					valueLabel.setColor(Color.SCARLET);
				}
				   
				valueArrow.setVisible(true);
				bonusLabel.setVisible(true);
				// Locale.KOREA "%,d" adds comma grouping, e.g. 10000000 is shown as "10,000,000".
				valueLabel.setText(String.format(Locale.KOREA, "%,d", item.currentPower()));
				bonusLabel.setText("+"+levelPowerGain(level));
				   
				int cost = levelGoldCost(level);
				costLabel.setText(String.format(Locale.KOREA, "%,d", cost));
				
				int jewelCost = levelStoneCost(level);
				jewelCostLabel.setText(String.format(Locale.KOREA, "%,d", jewelCost));
				
				long savedGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
				long jewelTot = Long.parseLong(SaveData.getInstance().getJewelText(false));
				// The button is enabled only when both gold and jewels cover the step.
				if(savedGold < cost || jewelTot < jewelCost) {
				    synthButton.setDisabled(true);
				}else {
					synthButton.setDisabled(false);
				}
			}catch(Exception e) {
				hide(null);
			}
			
		}else {
			// Restores the four-slot synthesis layout and hides the transcendence-only widgets if
			// they exist.
			synthButton.setText(UiHelper.getBundle().get("other.synthesis"));
			errorLabel.setText(UiHelper.localize("error.itemSelect"));
			plusTenLabel.setColor(Color.WHITE);
			plusZeroLabel.setText("+"+0);
			plusZeroLabel.setColor(Color.WHITE);	
			costRow.setPosition(20,225);
			plusButton1.setVisible(true);
			plusButton2.setVisible(true);
			if(valueLabel != null) {
				valueLabel.setVisible(false);
				valueArrow.setVisible(false);
				bonusLabel.setVisible(false);
				jewelIcon.setVisible(false);
				jewelCostLabel.setVisible(false);
			}
			materialSlot1.setX(20);
			materialSlot1Item.setX(20);
			materialSlot1Item.setX(30);
			materialSlot2.setVisible(true);
			materialSlot2Item.setVisible(true);
			materialSlot3.setVisible(true);
			materialSlot3Item.setVisible(true);
			materialSlot4.setVisible(true);
			materialSlot4Item.setVisible(true);
			   
			int cost = gradeCost(baseGrade);
			costLabel.setText(String.format(Locale.KOREA, "%,d", cost));
			long savedGold = Long.parseLong(SaveData.getInstance().getGoldText(false));
			if(savedGold < cost) {
				synthButton.setDisabled(true);
			}else {
				synthButton.setDisabled(false);
			}

			// 클릭한 아이템의 등급
			ObjectList totalList = null;
			// For a rank other than 'A', the result is the first node in the grade's list whose
			// itemType equals the item's rank; if none matches, itemIcon stays "".
			if (item.rank != 'A') {
				if(item.grade == 'N') {
					totalList = SaveData.getInstance().itemsGradeN;
				}else if(item.grade == 'M') {
					totalList = SaveData.getInstance().itemsGradeM;
				}else if(item.grade == 'R') {
					totalList = SaveData.getInstance().itemsGradeR;
				}else if(item.grade == 'U') {
					totalList = SaveData.getInstance().itemsGradeU;
				}
				for (int i = 0; i < totalList.size; i++) {
					DataNode node = (DataNode)totalList.get(i);
					if (node.get("itemType")==item.rank) {
						itemIcon = node.key;
						break;
					}
				}
			} else {
				// For rank 'A', the result key comes from a fixed table keyed by grade and whether
				// the item name ends in "R".
				if (item.itemName.endsWith("R")) {
					if (item.grade == 'N') {
						itemIcon = "itemA_MR";
					} else if (item.grade == 'M') {
						itemIcon = "itemA_RR";
					} else if (item.grade == 'R') {
						itemIcon = "itemA_UR";
					} else if (item.grade == 'U') {
						itemIcon = "itemA_LR";
					}
				} else {
					if (item.grade == 'N') {
						itemIcon = "itemA_MA";
					} else if (item.grade == 'M') {
						itemIcon = "itemA_RA";
					} else if (item.grade == 'R') {
						itemIcon = "itemA_UA";
					} else if (item.grade == 'U') {
						itemIcon = "itemA_LA";
					}
				}
			}
		}

		// Looked up after both branches, so itemTemplate always matches the itemIcon chosen above.
		itemTemplate = SaveData.getInstance().getItemTable().findByKey(itemIcon);
		   
		// Reset every time because draw moved the center images up during the previous effect.
		titleLabel.setText(UiHelper.localize("item."+itemIcon));
		titleLabel.setPosition(designWidth/2-50, designHeight/2-48);
		centerImage.setBounds(designWidth/2-50, designHeight/2-50, 100, 100);
		centerInnerImage.setBounds(designWidth/2-40, designHeight/2-40, 80, 80);
		
		// Frames come from item.grade for the source and from the template's itemGrade for the
		// result; the slot names then hold the grade as a string.
		if(!resultSlot.getName().equals(item.grade)) {
			gradeSlot.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item"+item.grade)));
		}
		gradeSlot.setName(String.valueOf(item.grade));
		
		if(!gradeSlot.getName().equals(item.grade)) {
			gradeSlot.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item"+item.grade)));
			resultSlot.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion("item"+itemTemplate.get("itemGrade"))));
		}
		gradeSlot.setName(String.valueOf(item.grade));
		resultSlot.setName(gradeSlot.getName());
		   
		if(!gradeSlotItem.getName().equals(item.displayName)) {
			gradeSlotItem.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(item.itemName)));
		}
		// Setting this name is what lets the synth button's non-empty check pass.
		gradeSlotItem.setName(item.displayName);
		   
		if(!resultSlotItem.getName().equals(itemIcon)) {
			resultSlotItem.setDrawable(new TextureRegionDrawable(UiHelper.getAtlas("item").findRegion(itemIcon)));
		}
		resultSlotItem.setName(itemIcon);
		
		// The list is rebuilt on every call and all candidates share one listener, so picked flags
		// start out false each time.
		listTable.clear();
		ClickListener cl = new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				SoundManager.getInstance().stopAllSounds();
				// An unpicked candidate goes into the first empty slot (slot 1 only in 'T' mode);
				// if the slots are full, a banner shows and the candidate stays unpicked. A picked
				// candidate is removed from whichever slot holds its id.
				ItemSlotActor target = (ItemSlotActor)event.getTarget();
				if(!target.picked) {
					if(mode == 'T') {
						if(materialSlot1Item.getName().equals("")) {
							materialSlot1Item.setName(target.displayName);
							materialSlot1Item.setDrawable(new TextureRegionDrawable(target.iconImage));
						}else {
							MessageBanner banner = Pools.obtain(MessageBanner.class);
							banner.showQuick(UiHelper.getBundle().get("error.select"));
							getStage().addActor(banner);
							UiHelper.sceneActors.free(banner);
							return;
						}
					}else {
						if(materialSlot1Item.getName().equals("")) {
							materialSlot1Item.setName(target.displayName);
							materialSlot1Item.setDrawable(new TextureRegionDrawable(target.iconImage));
						}else if(materialSlot2Item.getName().equals("")) {
							materialSlot2Item.setName(target.displayName);
							materialSlot2Item.setDrawable(new TextureRegionDrawable(target.iconImage));
						}else if(materialSlot3Item.getName().equals("")) {
							materialSlot3Item.setName(target.displayName);
							materialSlot3Item.setDrawable(new TextureRegionDrawable(target.iconImage));
						}else if(materialSlot4Item.getName().equals("")) {
							materialSlot4Item.setName(target.displayName);
							materialSlot4Item.setDrawable(new TextureRegionDrawable(target.iconImage));
						}else {
							MessageBanner banner = Pools.obtain(MessageBanner.class);
							banner.showQuick(UiHelper.getBundle().get("error.select"));
							getStage().addActor(banner);
							UiHelper.sceneActors.free(banner);
							return;
						}
					}
					// Marked only after a slot was filled, because the full-slot paths return
					// before this line.
					target.picked = true;
				}else { // picked된 아이템
					if(materialSlot1Item.getName().equals(target.displayName)) {
						materialSlot1Item.setName("");
						materialSlot1Item.setDrawable(null);
					}else if(materialSlot2Item.getName().equals(target.displayName)) {
						materialSlot2Item.setName("");
						materialSlot2Item.setDrawable(null);
					}else if(materialSlot3Item.getName().equals(target.displayName)) {
						materialSlot3Item.setName("");
						materialSlot3Item.setDrawable(null);
					}else if(materialSlot4Item.getName().equals(target.displayName)) {
						materialSlot4Item.setName("");
						materialSlot4Item.setDrawable(null);
					}
					target.picked = false;
				}
			}
		};

		   
		Iterator<ItemSlotActor> iterator = itemMap.values().iterator();
		int i=0;
		try {
			while (iterator.hasNext()) {
				ItemSlotActor next = iterator.next();
				// Candidates must differ from the selected item's displayName by reference, have
				// no extra, be unlocked and share its grade; the rank rule then requires both to
				// be 'A' or both to be other than 'A'.
				if(next.displayName != item.displayName && !next.hasExtra && !next.locked
						&& next.grade == item.grade) {
					if( (item.rank == 'A' && item.rank == next.rank) || (item.rank != 'A' && next.rank != 'A')) {
						// A fresh copy with only id, name, level text, grade and rank; its
						// displayName is what the slot names and itemMap.remove later use.
						ItemSlotActor actor = new ItemSlotActor();
						actor.apply(next.displayName, next.itemName, next.itemLevelText, 0, 0, "", next.grade, next.rank, "", false, false, "", "", "", "", "", "", "", "", "", "");
						actor.selected = true;
						actor.addListener(cl);
						listTable.add(actor).width(100).height(100).padRight(2);
						i++;
						// Starts a new row after every fourth candidate, giving a four-column grid
						// of 100x100 cells.
						if(i%4==0) {
							listTable.row().padBottom(2);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
   }
   
   /**
    * Every close path, cancel and end of effect alike, comes through here, so the material slots
    * always start empty on the next showItem; the grade and result slots keep their names.
    */
   @Override
   public void hide(Action action) {
	   super.hide(action);
	   materialSlot1Item.setName("");
	   materialSlot2Item.setName("");
	   materialSlot3Item.setName("");
	   materialSlot4Item.setName("");
	   materialSlot1Item.setDrawable(null);
	   materialSlot2Item.setDrawable(null);
	   materialSlot3Item.setDrawable(null);
	   materialSlot4Item.setDrawable(null);

	   if(parentPanel != null && parentPanel.getStage() != null){
		   parentPanel.setVisible(true);
	   }
   }
}

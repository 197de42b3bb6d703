/*
 * Holds the data for one item entry and draws it in one of two modes: a slot icon with frame,
 * level, check box, lock, new mark and bobbing arrow, or a plain panel. Callers fill the public
 * fields through apply or clear them through reset, and draw reads only that state. The level text
 * and requirement text pass through CryptoHelper decrypt before parsing, so a value that fails to
 * decrypt or parse is logged and treated as absent. Slot mode needs apply to run before the first
 * draw, since the frame, icon and level label exist only after it.
 */
package app.effect2;

import app.core.CryptoHelper;
import app.core.UiHelper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ItemSlotActor extends Actor {
	// 상태 정보
	public boolean selected;
	/**
	 * '1' selects panelA when drawing as a panel, and any other character selects panelB.
	 */
	public char slotType;
	public int level;
	public int maxLevel;
	public char grade = 'N';
	public char rank = 'B';

	public boolean hasExtra;     // extraText가 있는지
	public boolean locked;
	public boolean hasNew;
	public boolean arrowVisible;



	// 텍스트 정보
	public String itemName;
	public String itemLevelText;
	public String typeText;
	public String extraText;
	public String statText = "";
	public String nextText = "";
	public String effectText = "";
	public String costText = "";
	public String bonusText = "";
	public String unitText = "";
	public String requirementText = "";

	public String detail = "";
	public String subtitle = "";
	public String description = "";

	public String displayName;

	// 그림(이미지)들
	TextureRegion frameImage;
	public TextureRegion iconImage;
	TextureRegion lockImage;
	TextureRegion arrowImage;
	TextureRegion panelA;
	TextureRegion panelB;
	TextureRegion checkBoxDown;
	TextureRegion checkBox;

	// 라벨
	public Label valueLabel;
	Label checkLabel;
	Label newLabel;

	// 기타 렌더링용
	private float arrowY = 75f;
	/**
	 * arrowY is the arrow's height offset, bounced between 72.5 and 76.5 in draw. arrowRising
	 * holds the current direction.
	 */
	private boolean arrowRising = false;
	public boolean checkPressed;
	public boolean isPanel;   // true일 경우 패널

	/** 생성자: 기본 => 슬롯(아이콘형) */
	public ItemSlotActor() {
		this.slotType = '1';
		this.isPanel = false;
	}

	/** 생성자: 패널(A or B) */
	public ItemSlotActor(char panelType) {
		// Only the panel image that matches panelType is loaded, so the other stays null. reset
		// loads it later if the type changes.
		this.slotType = panelType;
		this.isPanel = true;

		// 패널 이미지 로드
		if (slotType == '1') {
			panelA = new TextureRegion(UiHelper.getAtlas("item").findRegion("itemPanelA"));
		} else {
			panelB = new TextureRegion(UiHelper.getAtlas("item").findRegion("itemPanelB"));
		}
		this.displayName = "";
	}

	/**
	 * Returns the decrypted requirement as an int. It returns 0 when the text is null or empty, or
	 * when it fails to decrypt or parse.
	 */
	public int requiredLevel(){
		if(requirementText!=null && !requirementText.equals("")) {
			try {
				return Integer.parseInt(CryptoHelper.getInstance().decrypt(requirementText));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Blanks every text field and flag and forces panel mode. The panel image for the new type is
	 * loaded only if it is not yet held. selected, maxLevel, grade, rank, typeText and the images
	 * set by apply are left unchanged.
	 */
	public void reset( char slotType) {
		// 기본 설정
		this.slotType           = slotType;
		this.displayName       = "";
		this.itemName = "";
		this.itemLevelText     = "0";
		this.level = 0;
		this.requirementText      = "";
		this.detail      ="";
		this.subtitle      ="";
		this.description      = "";
		this.statText          = "";
		this.effectText        = "";
		this.bonusText         = "";
		this.nextText          = "";
		this.costText          = "";
		this.unitText          = "";
		this.extraText         = "";
		this.hasExtra          = false;
		this.locked            = false;
		this.hasNew            = false;
		this.isPanel           = true;

		// 패널 이미지 로드(없을 때만)
		if (slotType == '1') {
			if (panelA == null) {
				panelA = new TextureRegion(UiHelper.getAtlas("item").findRegion("itemPanelA"));
			}
		} else if (panelB == null) {
			panelB = new TextureRegion(UiHelper.getAtlas("item").findRegion("itemPanelB"));
		}
	}
	/** 아이템 정보 설정 및 이미지/라벨 초기화 */
	public void apply(String name,
								 String itemName,
								 String levelText,
								 int level,
								 int maxLevel,
								 String typeText,
								 char grade,
								 char rank,
								 String extraText,
								 boolean locked,
								 boolean hasNew,
								 String statText,
								 String nextText,
								 String effectText,
								 String costText,
								 String bonusText,
								 String unitText,
								 String requirementText,
								 String detail,
								 String subtitle,
								 String description) {

		// extraText must not be null, since hasExtra is derived from its length.
		this.displayName       = name;
		this.itemName = itemName;
		this.itemLevelText     = levelText;
		this.level = level;
		this.requirementText = requirementText;
		this.maxLevel = maxLevel;
		this.typeText = typeText;
		this.grade = grade;
		this.rank = rank;
		this.extraText         = extraText;
		this.hasExtra          = (extraText.length() > 0);
		this.locked            = locked;
		this.hasNew            = hasNew;

		this.statText          = statText;
		this.effectText        = effectText;
		this.bonusText         = bonusText;
		this.nextText          = nextText;
		this.costText          = costText;
		this.unitText          = unitText;

		this.detail      =detail;
		this.subtitle      =subtitle;
		this.description      = description;

		// 1) 등급(프레임)
		if (frameImage == null) {
			// After the first apply, the existing TextureRegion objects are re-pointed with
			// setRegion rather than allocated again.
			frameImage = new TextureRegion(UiHelper.getAtlas("item").findRegion("item" + grade));
		} else {
			frameImage.setRegion(UiHelper.getAtlas("item").findRegion("item" + grade));
		}

		// 2) 아이콘
		if (iconImage == null) {
			iconImage = new TextureRegion(UiHelper.getAtlas("item").findRegion(itemName));
		} else {
			iconImage.setRegion(UiHelper.getAtlas("item").findRegion(itemName));
		}

		// 3) 레벨 등 표시용 라벨
		if (valueLabel == null) {
			valueLabel = new Label("", UiHelper.getValueLabelStyle());
		}
		updateLevelLabel();

		// 4) 슬롯형(아이콘) => 잠금/선택 등 기타 요소
		if (!isPanel) {
			// isPanel here is whatever the constructor or reset set; reset always forces panel
			// mode.
			checkLabel = new Label("E", UiHelper.getValueLabelStyle());

			if (checkBoxDown == null) {
				checkBoxDown = new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_box_downS"));
				checkBox = new TextureRegion(UiHelper.getAtlas("icon").findRegion("Check_boxS"));
			}

			if (arrowImage == null) {
				arrowImage = new TextureRegion(UiHelper.getAtlas("icon").findRegion("arrowUp"));
			}
		}

		// 5) new 라벨
		if (hasNew) {
			// newLabel is created only when hasNew is true. draw checks it for null, because a
			// slot that was never applied with the new flag has no label.
			newLabel = new Label("N", UiHelper.getValueLabelStyle());
			newLabel.setColor(Color.YELLOW);
		}

		// 6) arrowY 초기화
		this.arrowY = 75f;
	}

	/** 레벨 표기할 때(“+0”, “+10” 등)을 Decrypt 후 표시 */
	public void updateLevelLabel() {
		// The level text is decrypted and parsed. A decrypted 11 shows "+11" in red, while 10
		// shows "+10" in white. On failure, the label keeps its previous text and colour.
		try {
			int realLevel = Integer.parseInt(CryptoHelper
				.getInstance()
				.decrypt(itemLevelText));
			valueLabel.setText("+" + realLevel);
			if (realLevel > 10) {
				valueLabel.setColor(Color.RED);
			} else {
				valueLabel.setColor(Color.WHITE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** extraText가 새로 생겼을 때도 대응 */
	public void setExtraText(String newText) {
		// newText must not be null. An empty string clears both the extra text and the flag.
		if (newText.length() > 0) {
			this.extraText = newText;
			this.hasExtra = true;
		} else {
			this.extraText = "";
			this.hasExtra = false;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// --- 패널형 => 단순 출력
		if (isPanel) {
			// A panel with extra text draws a frame, icon and level the way a slot does, which
			// requires apply to have run. Without extra text it draws only its panel image.
			if (hasExtra) {
				// 배경/아이콘/레벨
				batch.draw(frameImage, this.getX(), this.getY());
				batch.draw(iconImage, getX() + 10f, getY() + 10f);
				valueLabel.setPosition(getX() + 60f, getY() + 20f);
				valueLabel.draw(batch, parentAlpha);
			} else if (slotType == '1') {
				batch.draw(panelA, this.getX(), this.getY());
			} else {
				batch.draw(panelB, this.getX(), this.getY());
			}
			// 여기서 끝냄(패널은 선택/잠금/화살표 등 없음)
			return;
		}

		// --- 슬롯(아이콘형)의 경우
		// 1) 배경/아이콘(항상)
		batch.draw(frameImage, this.getX(), this.getY());
		batch.draw(iconImage, getX() + 10f, getY() + 10f);

		// A selected slot shows only the check box, and only when it has no extra text and is
		// unlocked. The E mark, lock, new label and arrow appear only when the slot is not
		// selected.
		if(selected) {
			if(!hasExtra && !locked) {
				if (checkPressed) {
					batch.draw(checkBoxDown, getX() + 67f, getY() + 64f);
				} else {
					batch.draw(checkBox, getX() + 67f, getY() + 64f);
				}
			}
		} else {
			// - extraText 표시, 잠금, new, 화살표
			if (hasExtra) {
				// extraText가 있으면 "E" 표시
				checkLabel.setPosition(getX() + 12f, getY() + 75f);
				checkLabel.draw(batch, parentAlpha);
			}

			// locking
			if (locked) {
				// The lock image is loaded lazily on the first draw of a locked slot and kept
				// afterwards.
				if (lockImage == null) {
					lockImage = new TextureRegion(UiHelper.getAtlas("icon").findRegion("item_lockS"));
				}
				batch.draw(lockImage, getX() + 37.5f, getY() + 72f);
			}

			if (hasNew && newLabel != null) {
				newLabel.setPosition(getX() + 12f, getY()+12f);
				newLabel.draw(batch, parentAlpha);
			}

			// The arrow moves 0.085 per draw call, not per second. One 4-unit sweep between 72.5
			// and 76.5 therefore takes about 48 draws, and its speed depends on the frame rate.
			if (arrowVisible) {
				// 화살표 상하 움직임
				if (arrowRising) {
					arrowY += 0.085f;
					if (arrowY >= 76.5f) {
						arrowRising = false;
					}
				} else {
					arrowY -= 0.085f;
					if (arrowY <= 72.5f) {
						arrowRising = true;
					}
				}
				batch.draw(arrowImage, getX() + 70f, getY() + arrowY);
			}
		}

		// 레벨 라벨(항상)
		valueLabel.setPosition(getX() + 60f, getY() + 20f);
		valueLabel.draw(batch, parentAlpha);
	}

	/**
	 * Adds the decrypted requirement to level. For example, level 3 with a requirement that
	 * decrypts to 5 gives 8.
	 */
	public int totalLevel() {
		return this.level+ requiredLevel();
	}
}

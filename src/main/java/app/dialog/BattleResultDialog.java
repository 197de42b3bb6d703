/*
 * Builds a post-battle results window from static totals held in UiHelper: an optional summary
 * row, a grid of icon-and-number tiles, and a scrolling list of per-unit damage entries ranked
 * from highest to lowest. The constructor prepares the number format and the close icon, and
 * onBuild reads the UiHelper values and lays out every widget. sortKeysByValue orders the keys of
 * UiHelper.longTotals, and each entry's share is its value over the sum of all values. Closing
 * unchecks whichever button in the given group is checked, so the control that opened the dialog
 * is released.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.n_2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.core.UiHelper;
import widget.LevelSlider;
import game.audio.SaveData;
import game.audio.SoundManager;
import game.audio.TouchTooltip;
import game.hero.skill.Hero;
import util2.DataNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BattleResultDialog extends BaseDialog {

	/**
	 * Pattern "0.#" keeps at most one decimal and drops a trailing zero, so 25.0 prints as "25"
	 * and 33.333 as "33.3".
	 */
	DecimalFormat percentFormat = null;

	/**
	 * 전투결과
	 */
	public BattleResultDialog(String title, WindowStyle windowStyle, final ButtonGroup<ImageButton> group) {
		super(title, windowStyle);

		//퍼센트는 소수점 한 자리까지 표시한다.
		percentFormat = new DecimalFormat("0.#");

		setupWindow();

		Image closeButton = new Image(UiHelper.getAtlas("icon").I("icon_close1"));
		closeButton.setBounds(550, -55, 50, 50);
		// Before hiding, the group's checked button is unchecked so it does not stay toggled while
		// the dialog is gone; when nothing is checked, getChecked returns null and nothing
		// changes.
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playUiClick();
				ImageButton button = group.getChecked();
				if (button != null && button.isChecked()) {
					button.setChecked(false);
				}
				hide(null);
			}
		});
		// Added as a loose actor on the title table, so these bounds are in its local coordinates
		// and bypass its cell layout.
		getTitleTable().addActor(closeButton);
	}

	@Override
	public void onBuild() {
		super.onBuild();
		Image image;
		Label label, laE;

		Table wTable = new Table().top();
		Drawable panBack = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("Price_entry_bg")));

		// pTable has four columns: the optional summary spans all four, the first tile row holds
		// combo, wave and a timer tile spanning two, and the second row holds four tiles.
		Table pTable = new Table();
		//결과 요약 행은 값이 있을 때만 추가한다.
		if (UiHelper.attackLevel > 0) {
			// Built only when attackLevel is above zero; the same test later picks the taller
			// 150-high top area, since this row adds 55 plus 5 of padding.
			Table table = new Table();
			table.setBackground(new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("dropbox_C-board"))));
			label = new Label(UiHelper.localize("other.defence.result1"), UiHelper.getCaptionLabelStyle());
			label.setAlignment(Align.center);
			// %,d with Locale.KOREA groups thousands with commas, so 12345 shows as "12,345".
			laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.attackLevel), UiHelper.getSubLabelStyle());
			laE.setAlignment(Align.center);
			Label label2 = new Label(UiHelper.localize("other.defence.result2"), UiHelper.getCaptionLabelStyle());
			label2.setAlignment(Align.center);
			Label laE2 = new Label(String.format(Locale.KOREA, "%,d", UiHelper.defenseLevel), UiHelper.getSubLabelStyle());
			laE2.setAlignment(Align.center);
			Label label3 = new Label(UiHelper.localize("other.defence.result3"), UiHelper.getCaptionLabelStyle());
			label3.setAlignment(Align.center);
			Label laE3 = new Label(Integer.toString(UiHelper.speedLevel), UiHelper.getSubLabelStyle());
			laE3.setAlignment(Align.center);
			table.add(label).width(90).padRight(4);
			table.add(laE).width(100).padRight(4);
			table.add(label2).width(90).padRight(4);
			table.add(laE2).width(70).padRight(4);
			table.add(label3).width(90).padRight(4);
			table.add(laE3).width(70);
			pTable.add(table).width(540).height(55).padTop(1).padBottom(4).colspan(4);
			pTable.row();
		}
		//항목별로 아이콘 넣어놓고, 수를 적는다.
		//콤보
		Table ffTable = new Table();
		// Each tile places its icon and number as loose actors at fixed coordinates over a shared
		// background drawable instead of using cells.
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("gui").I("skull_s"));
		image.setBounds(10, 5, 30, 34);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.combo), UiHelper.getSubLabelStyle());
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(150).padBottom(3).padRight(10);
		//레벨수
		ffTable = new Table();
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("icon").I("icon_dwarf"));
		image.setPosition(6,2);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.wave), UiHelper.getSubLabelStyle());
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(115).padRight(10).padBottom(3);
		//플레이 시간
		ffTable = new Table();
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("icon").I("timer"));
		image.setPosition(15,8);
		ffTable.addActor(image);

		StringBuffer stringBuffer = new StringBuffer();
		// Elapsed time is startTime minus lastSaveTime in milliseconds and is shown only when
		// lastSaveTime is set and earlier than startTime; otherwise the tile reads 00:00:00.
		if (UiHelper.lastSaveTime > 0 && UiHelper.startTime > UiHelper.lastSaveTime) {
			//밀리초에서 시분초로 변환한다.
			long seconds = (UiHelper.startTime - UiHelper.lastSaveTime) / 1000;
			// Example: a 3,725,000 ms gap is 3725 s, giving 1 hour with 125 s left, then 2 minutes
			// and 5 seconds, each passed through UiHelper.padLeft with width 2.
			long hours = seconds / (60 * 60);
			if (hours == 0) hours = 0;
			seconds = seconds % (60 * 60);
			long minutes = seconds / 60;
			if (minutes == 0) minutes = 0;
			seconds = seconds % (60);
			stringBuffer.append(UiHelper.padLeft(Integer.toString((int) hours), 2));
			stringBuffer.append(":");
			stringBuffer.append(UiHelper.padLeft(Integer.toString((int) minutes), 2));
			stringBuffer.append(":");
			stringBuffer.append(UiHelper.padLeft(Integer.toString((int)seconds), 2));
		} else {
			stringBuffer.append("00:00:00");
		}
		label = new Label(stringBuffer.toString(), UiHelper.getSubLabelStyle());
		label.setWidth(115);
		label.setAlignment(Align.center);
		label.setPosition(50, 11);
		ffTable.addActor(label);

		// The timer tile spans two columns so this first row fills the same four columns as the
		// rows around it.
		pTable.add(ffTable).width(200).colspan(2).padBottom(3);
		//첫 줄을 끊는다.
		pTable.row();

		//골드
		ffTable = new Table();
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("icon").I("icon_gold"));
		image.setPosition(8, 5);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.goldCount), UiHelper.getSubLabelStyle());
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(180).padRight(5);
		//젬
		ffTable = new Table();
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("icon").I("icon_jewel"));
		image.setPosition(8,5);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.level), UiHelper.getSubLabelStyle());
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(100).padRight(5);
		//젬스톤
		ffTable = new Table();
		ffTable.setBackground(panBack);
		image = new Image(UiHelper.getAtlas("icon").I("stone"));
		image.setPosition(8, 5);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.gemCount), UiHelper.getSubLabelStyle());
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(100).padRight(15);
		// 보석상자를 누르고 있는 동안 툴팁을 보여준다.
		final TouchTooltip tooltip = new TouchTooltip(203, 2);
		tooltip.setVisible(false);

		ffTable = new Table();
		ffTable.setBackground(panBack);
		// Only the tile itself takes touches: its icon and count are set untouchable below so hits
		// fall through to this table.
		ffTable.setTouchable(Touchable.enabled);

		image = new Image(UiHelper.getAtlas("icon").I("icon_treasure"));
		image.setTouchable(Touchable.disabled);
		image.setBounds(8, 7, 35, 30);
		ffTable.addActor(image);

		laE = new Label(String.format(Locale.KOREA, "%,d", UiHelper.totalCount()), UiHelper.getSubLabelStyle());
		laE.setTouchable(Touchable.disabled);
		laE.setPosition(50, 10);
		ffTable.addActor(laE);
		pTable.add(ffTable).width(100);
		// touchDown must return true for scene2d to deliver the matching touchUp, which hides the
		// tooltip again, so it is visible only while the tile is held.
		ffTable.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				tooltip.setVisible(true);
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				tooltip.setVisible(false);
			}
		});
		pTable.addActor(tooltip);

		//각각의 값을 가져다가 표시를 할 것.
		if (UiHelper.longTotals == null || UiHelper.longTotals.size() <= 0) {
			// With no damage totals at all, a centred hint takes the place of the ranking list.
			label = new Label(UiHelper.localize("label.t030"), UiHelper.getHintLabelStyle());
			label.setWidth(600);
			label.setAlignment(Align.center);
			wTable.add(label).width(565).height(220);
		} else {
			//각각의 캐릭터 그림들을 넣고, 언급을 해주어야 겠네.
			Color yellow = new Color();
			// Despite the variable name, this is a dark red (0.75, 0, 0) used as the filled part
			// of every bar.
			yellow.set(0.75f, 0f, 0f, 1f);
			//프로그래스바 스타일을 제작해 놓고, 값을 설정해 주는 방법으로 하자.
			ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
			// One style object is shared by every bar: black background and knob drawables with a
			// 240-wide filled part.
			style.background = UiHelper.createSolidDrawable(0, 30, Color.BLACK);
			style.knobBefore = UiHelper.createSolidDrawable(240, 27, yellow);
			style.knob = UiHelper.createSolidDrawable(0, 30, Color.BLACK);
			//요 순서대로.. 게이지바가 그려지도록 한다. 가장 많이 쏜사람부터...
			//전체 데미지를 산출하고, 각각의 값을 비율로 변환하도록 하자.			
			long totalCount = 0;
			// The sum includes every key, the "castle" entry too, so shares of the listed units
			// are taken over the whole total and may add up to less than 100.
			for (Long l : UiHelper.longTotals.values()) {
				totalCount = totalCount + l;
			}
			
			Drawable rank1Back = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TITLE1st_grade")));
			Drawable rank2Back = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TITLE2nd_grade")));
			Drawable rank3Back = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TITLE3rd_grade")));
			Drawable rank4Back = new TextureRegionDrawable(new n_2(UiHelper.getAtlas("gui").I("TITLE4th_grade")));
			// Each listed key is looked up as a row of this table for its attack and hero type, so
			// every key other than "castle" needs a row there.
			DataNode heroData = SaveData.getInstance().getHeroTable();
			// rank counts only entries actually added, because the "castle" key is skipped before
			// rank is incremented.
			int rank = 1;
			for (String key : (List<String>) sortKeysByValue(UiHelper.longTotals)) {
				//castle키는 스킵한다.
				if (key.equals("castle")) continue;
				
				char attackType = heroData.getRow(key).getChar("attackType");
				char heroType = heroData.getRow(key).getChar("heroType");
				heroData.getRow(key).getChar("gradeType");
				long value = UiHelper.longTotals.get(key).longValue();
				// 테이블 하나
				Table cTable = new Table();
				// Ranks 1 to 3 get their own backgrounds; every rank from 4 on shares the fourth.
				if (rank == 1) {
					cTable.setBackground(rank1Back);
					
				} else if (rank == 2) {
					cTable.setBackground(rank2Back);
				} else if (rank == 3) {
					cTable.setBackground(rank3Back);
				} else {
					cTable.setBackground(rank4Back);
				}				
				
				cTable.left();
				
				// The top three show the images rank1 to rank3, each at its own x; later ranks
				// show rankEtc with the rank number drawn on it in black.
				if (rank < 4) {
					image = new Image(UiHelper.getAtlas("gui").I("rank" + rank));
					if (rank == 1) {
						image.setPosition(24, 28);
					} else if (rank == 2) {
						image.setPosition(22, 28);
					} else {
						image.setPosition(28, 28);
					}
				
					cTable.addActor(image);
				}
				else {
					image = new Image(UiHelper.getAtlas("gui").I("rankEtc"));
					image.setPosition(26, 28);
					cTable.addActor(image);
				
					
					
					Label etcLabel = new Label("" + rank, UiHelper.getHintLabelStyle());
					etcLabel.setColor(Color.BLACK);
					// Two-digit ranks start at x 54 rather than 59.5, leaving room for the second
					// digit.
					if (rank >= 10) {
						etcLabel.setPosition(54, 56);
					} else {
						etcLabel.setPosition(59.5f, 56);
					}
					
					cTable.addActor(etcLabel);
				}
				

				// Types B, T and M show a static panel_<key> icon, M sized 50 by 50 higher up and
				// keys starting with tesla 3 higher than the rest; any other type gets an animated
				// Hero with its idle animation, pet4 using the big sprite at another offset.
				if (heroType == 'B' || heroType == 'T' || heroType == 'M') {
					String panelKey = "panel_" + key;
					image = new Image(UiHelper.getAtlas("icon").I(panelKey));
					if (heroType == 'M') {
						image.setBounds(155, 45, 50, 50);
					}else if(key.startsWith("tesla")){
						image.setPosition(128, 13);
					} else {
						image.setPosition(128, 10);
					}
					cTable.addActor(image);
				} else {
					Hero hero = new Hero();
					if(key.equals("pet4")){
						hero.bigSprite = true;
						hero.loadIdleAnimation(176, 10, key);
					}else {
						hero.loadIdleAnimation(152, 14, key);
					}
					
					cTable.addActor(hero);
				}
				
				float percent = 0.0f;
				// Guards against a zero total, as when every value is zero; example: 250 of 1000
				// gives 25.0, printed as "25%".
				if (totalCount > 0) {
					percent = (float) ((double) value / (double) totalCount * 100.0);
				}
				
				String valueStr = percentFormat.format(percent);
				// The bar runs 0 to 100 in steps of 1 and animates to its value over one second;
				// the percentage label below gets the same bounds so it sits over the bar.
				LevelSlider slider = new LevelSlider(0, 100, 1, false, style);
				slider.setAnimateDuration(1.0f);
				slider.setValue(percent);
				slider.setBounds(265, 30, 240, 30);
				
				image = new Image(UiHelper.getAtlas("icon").I("attack" + attackType));
				image.setPosition(263, 70);
				cTable.addActor(image);
				
				label = new Label("", UiHelper.getSubLabelStyle());
				label.setText(valueStr + "%");
				label.setBounds(265, 30, 240, 30);
				label.setAlignment(Align.center);
								
				// The raw value, comma grouped, sits to the right of the attack type icon.
				laE = new Label(String.format(Locale.KOREA, "%,d", value), UiHelper.getSubLabelStyle());
				laE.setBounds(305, 70, 100, 30);
				cTable.addActor(slider);
				cTable.addActor(label);
				cTable.addActor(laE);
				// Each entry is its own 565 by 140 row in the scrolling table.
				wTable.add(cTable).width(565).height(140).row();
				rank++;
			}
		}

		// An empty style gives the scroll pane no background or scroll bar drawables.
		ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
		ScrollPane pScroll = new ScrollPane(wTable, style);

		//테이블을 추가하자.
		if (UiHelper.attackLevel > 0) {
			// Both layouts total 540 in height: with the summary row the top area grows by 60 and
			// the list shrinks by the same.
			getContentTable().add(pTable).width(610).height(150).padTop(50).align(Align.top).row();
			getContentTable().add(pScroll).width(610).height(390).align(Align.top);
		} else {
			getContentTable().add(pTable).width(610).height(90).padTop(50).align(Align.top).row();
			getContentTable().add(pScroll).width(610).height(450).align(Align.top);
		}
	}

	/**
	 * Returns the map's keys ordered by descending value; the values must be Comparable with each
	 * other. Collections.sort is stable, so equal values keep the key set's order. Example: {a=5,
	 * b=9, c=5} yields b first, then a and c in key set order.
	 */
	public List sortKeysByValue(final Map map) {
		List<String> keys = new ArrayList<String>();
		keys.addAll(map.keySet());

		// 값이 큰 순서대로 정렬한다.
		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object s1, Object s2) {
				Object tmp1 = map.get(s1);
				Comparable tmp2 = (Comparable) map.get(s2);

				// Comparing the second value to the first reverses natural order, putting the
				// largest first.
				return tmp2.compareTo(tmp1);
			}
		};

		Collections.sort(keys, comparator);
		return keys;
	}

	@Override
	public Dialog show(Stage stage, Action action) {
		// Plays the UI click sound on every show before the base dialog shows itself.
		SoundManager.getInstance().playUiClick();
		return super.show(stage, action);
	}
}

/*
 * Builds a modal, scrollable grid of hero cards, one per displayable hero. Each card shows the
 * hero's grade as stars and its experience toward the next grade. The constructor sets up the
 * title ribbon and the styles that all cards share. init() reads the saved hero rows and decrypts
 * their isCall, grade and gradeExp columns, inserts a default row for any hero in the hero JSON
 * that has no saved row, then lays the cards out five to a row. Every card widget is named after
 * its hero id, so heroRefresh(id) can find that card's bar, label, stars and image again and
 * reload them from the database. If the card is missing or the reload fails, the dialog hides
 * itself and clears its entry in the shared dialog map.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.manager.bar.CommonBar;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.HashMap;
import java.util.Map;

public class HeroBookDialog extends WindowDialog {

	/**
	 * Dialogs shared with the caller, keyed by name. This instance is passed on to showHeroDetail,
	 * and heroRefresh sets the "heroBookDialog" entry to null when it closes itself.
	 */
	private ObjectMap<String, WindowDialog> mapDialog;

	private JsonValue heroJson;

	private JsonValue evolveJson;

	public ScrollPane scrollPaneHero;

	/**
	 * Each shown hero id, prefixed by a comma, in card order. After two cards it looks like
	 * ",a,b". Every card passes the whole string to showHeroDetail.
	 */
	String heros = "";

	private Array<ImageButton> buyBtnArray;

	TextureRegionDrawable tblBg;
	ProgressBar.ProgressBarStyle progressBarStyle;
	ImageButton.ImageButtonStyle levelUpBtnSytle;

	/**
	 * Ids of heroes drawn with the greyed "gpanel_" image, each followed by a comma. heroRefresh
	 * removes an id from here when it swaps that card to the normal image.
	 */
	String isNotHero = "";

	public HeroBookDialog(String title, WindowStyle windowStyle, ObjectMap<String, WindowDialog> mapDialog) {
		super(title, windowStyle);

		this.mapDialog = mapDialog;

		Image image = new Image(GameUtils.getAtlas("gui").findRegion("TTL_ribbon_black"));
		image.setBounds(290, -32, 240, 60);

		Label titleLab = new Label(GameUtils.getLocale().get("other.heroBook"),
				GameUtils.getLabelStyleDefaultTextKo3());
		titleLab.setAlignment(1);

		titleLab.setBounds(290, -32, 240, 60);

		getTitleTable().addActor(image);
		getTitleTable().addActor(titleLab);
		exitBtn(769, -30);

		setModal(true);
		setMovable(false);
		setResizable(false);

		heroJson = DataManager.getInstance().getHeroJson();

		buyBtnArray = new Array<ImageButton>();

		// One background drawable reused by every hero card.
		tblBg = new TextureRegionDrawable(new TextureRegion((new TextureRegion(GameUtils.getAtlas("gui").findRegion("Item_List_Board")))));

		Color color = new Color(0.10f, 0.85f, 0.10f, 0.75f);
		progressBarStyle = new ProgressBar.ProgressBarStyle();
		// Semi-transparent green fill drawn left of the knob, so the bar fills in proportion to
		// gradeExp.
		progressBarStyle.knobBefore = GameUtils.getColoredDrawable(120, 18, color);

		progressBarStyle.knobBefore.setMinHeight(18f);
		// A zero minimum width lets the fill shrink to nothing when gradeExp is 0.
		progressBarStyle.knobBefore.setMinWidth(0);

		levelUpBtnSytle = new ImageButton.ImageButtonStyle();
		levelUpBtnSytle.up = new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn")));
		levelUpBtnSytle.down = new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_down")));

		levelUpBtnSytle.disabled = new TextureRegionDrawable(
				new TextureRegion(GameUtils.getAtlas("gui").findRegion("textBtn_disabled")));

	}

	@Override
	public void init() {
		super.init();

		Table tbl = new Table();

		// Keyed by grade as a string. Each entry's gradeMax is the experience needed to complete
		// that grade, and it becomes the bar's upper bound.
		evolveJson = DataManager.getInstance().getOtherLevelTbl().get("evolveTbl").get("evolve");

		DatabaseCursor curser = null;
		EncryptUtils encryptUtils = EncryptUtils.getInstance();

		try {

			// hero id -> "isCall-grade-gradeExp"
			Map<String, String> map = new HashMap<>();

			curser = DataManager.getInstance().getHeroInfo(null, null, null);

			while (curser.next()) {
				// The stored id is mapped back through decryptHeroId to the id used as the key in
				// the hero JSON.
				String id = curser.getString("id");
				map.put(GameUtils.decryptHeroId.get(id), encryptUtils.decryptAES(curser.getString("isCall")) + "-"
						+ encryptUtils.decryptAES(curser.getString("grade")) + "-"
						+ encryptUtils.decryptAES(curser.getString("gradeExp")));
			}

			JsonValue.JsonIterator iter = heroJson.iterator();

			int cnt = 0;
			while (iter.hasNext()) {

				JsonValue json = iter.next();

				char heroType = json.getChar("heroType");

				// Hidden heroes and heroType 'M' get no card and are left out of heros.
				if (!json.getBoolean("isShow"))
					continue;

				if (heroType == 'M')
					continue;

				String id = json.name;

				// The hero has no saved row yet, so a default row is inserted and the hero is
				// treated as "N-1-0": not called, grade 1, 0 experience.
				if (map.get(id) == null) {
					try {
						StringBuilder query = new StringBuilder();
						DataManager.getInstance().insertHeroSql(json, query);
						DataManager.getInstance().updateDataInfo(query.toString());

						map.put(id, "N-1-0");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// For example, "Y-3-40" gives isCall true, grade 3, gradeExp 40, and maxexp is the
				// gradeMax of evolve entry "3".
				String[] attackArr = map.get(id).split("\\-");

				heros += "," + id;

				Boolean isCall = attackArr[0].equals("Y");
				int grade = Integer.parseInt(attackArr[1]);
				int gradeExp = Integer.parseInt(attackArr[2]);
				int maxexp = evolveJson.get(Integer.toString(grade)).getInt("gradeMax");

				char gradeType = json.getChar("gradeType");

				Table btnsTbl = new Table();
				// Named so that heroRefresh can find this card with findActor("tbl_" + id).
				btnsTbl.setName("tbl_" + id);

				Table table = new Table();

				table.setBackground(tblBg);

				Image img = new Image(GameUtils.getAtlas("gui").findRegion("Coupon_window"));
				img.setWidth(130);
				img.setHeight(34);
				img.setPosition(10, 160);
				table.addActor(img);

				Label nameLabel = new Label(GameUtils.getLocale().get("hero." + id), GameUtils.getLabelStyleDefaultTextKo4());
				nameLabel.setPosition(10, 167);
				nameLabel.setWidth(130);
				nameLabel.setAlignment(1);

				// Grade type 'A' names are white and every other grade type is sky blue. The same
				// letter also picks the panel region, for example "heroPanelA".
				if (gradeType == 'A') {
					nameLabel.setColor(Color.WHITE);
				} else {
					nameLabel.setColor(Color.SKY);
				}

				table.addActor(nameLabel);

				ImageButton iconBtn = new ImageButton(new TextureRegionDrawable(
						GameUtils.getAtlas("gui").findRegion("heroPanel" + gradeType)));
				iconBtn.setName("heroPanel_" + id);
				iconBtn.setBounds(15, 40, 120, 120);

				iconBtn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						SoundManager.getInstance().playSoundUiClick();
						// The book is only hidden, not removed, while the hero detail view is
						// open.
						setVisible(false);

						GameUtils.showHeroDetail(id, mapDialog, getStage(), heros, '1', 'A');
					}
				});
				table.addActor(iconBtn);

				Image heroImg;
				// Heroes that have been called use the "panel_" image. All others get the greyed
				// "gpanel_" image and are recorded in isNotHero.
				if (isCall) {
					heroImg = new Image(GameUtils.getAtlas("icon").findRegion("panel_" + id));
				} else {
					heroImg = new Image(GameUtils.getAtlas("icon").findRegion("gpanel_" + id));

					isNotHero += id + ",";
				}
				heroImg.setName("img_" + id);
				heroImg.setPosition(5, 5);

				iconBtn.addActor(heroImg);

				Table starTbl = new Table();
				starTbl.setName("starTbl_" + id);
				starTbl.setWidth(150);
				starTbl.setHeight(35);
				starTbl.align(Align.center);
				starTbl.setPosition(0, 40);

				// Stars for the current grade. The table is named so heroRefresh can clear and
				// refill it.
				table.addActor(GameUtils.getHroStar(starTbl, grade));

				// Range 0 to maxexp in steps of 1. isEffect is turned off, so the starting value
				// is set directly.
				CommonBar progress = new CommonBar(0f, maxexp, 1f, false, progressBarStyle);
				progress.setName("bar_" + id);
				progress.setBounds(15, 10, 120, 20);
				progress.isEffect = false;
				progress.setValue(gradeExp);

				table.addActor(progress);

				// Shares the bar's bounds so the text sits on top of it, for example "40 / 100".
				Label progressLabel = new Label(gradeExp + " / " + maxexp, GameUtils.getLabelStyleNum2());
				progressLabel.setName("barTxt_" + id);
				progressLabel.setAlignment(1);

				progressLabel.setBounds(15, 10, 120, 20);

				table.addActor(progressLabel);

				btnsTbl.add(table).width(150).height(200).padBottom(2);
				btnsTbl.row();

				ImageButton Btn = new ImageButton(levelUpBtnSytle);
				Btn.setName("btn_" + id);

				buyBtnArray.add(Btn);

				// cnt counts cards in the current row. Cards 1 to 4 get right padding. The fifth
				// card ends the row and resets the count, so the grid is five wide.
				cnt++;

				if (cnt < 5) {
					tbl.add(btnsTbl).padBottom(10).padRight(5);
				} else {
					tbl.add(btnsTbl).padBottom(10).row();
					cnt = 0;
				}
			}

			// A default ScrollPaneStyle has no background drawables, so only the cards are drawn.
			scrollPaneHero = new ScrollPane(tbl, new ScrollPane.ScrollPaneStyle());

			getContentTable().add(scrollPaneHero).width(800).height(420).padTop(15);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void itemRefresh() {
	}

	/**
	 * Reloads one hero card from its saved row after its grade or experience changes.
	 */
	public void heroRefresh(String id) {
		Table heroTbl = findActor("tbl_" + id);

		if (heroTbl != null) {

			try {
				CommonBar bar = heroTbl.findActor("bar_" + id);
				Label lb = heroTbl.findActor("barTxt_" + id);
				Table starTblCount = heroTbl.findActor("starTbl_" + id);

				Image heroImg = heroTbl.findActor("img_" + id);

				// The row is looked up by the encrypted form of the id.
				DatabaseCursor curser = DataManager.getInstance().getHeroInfo(GameUtils.encryptHeroId.get(id));
				if (curser.next()) {
					int grade = Integer
							.parseInt(EncryptUtils.getInstance().decryptAES(curser.getString("grade")));
					int gradeExp = Integer
							.parseInt(EncryptUtils.getInstance().decryptAES(curser.getString("gradeExp")));
					int maxexp = evolveJson.get(Integer.toString(grade)).getInt("gradeMax");

					// The hero's image is still greyed, so it is switched to the normal "panel_"
					// image and the id is removed from isNotHero.
					if (isNotHero.indexOf(id) > -1) {
						isNotHero = isNotHero.replace(id, "");
						heroImg.setDrawable(
								new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("panel_" + id)));
					}

					// The range is set before the value because a new grade can change gradeMax.
					// Without this, the value would be clamped to the old maximum.
					bar.setRange(0, maxexp);
					bar.setValue(gradeExp);
					lb.setText(gradeExp + " / " + maxexp);

					// The old stars are cleared first so that the new grade does not add stars
					// next to the previous ones.
					starTblCount.clear();
					GameUtils.getHroStar(starTblCount, grade);

				}

			} catch (Exception e) {
				// If the reload fails or the card is missing, the book closes itself and the
				// shared map no longer holds this instance.
				e.printStackTrace();
				this.hide(null);
				mapDialog.put("heroBookDialog", null);
			}
		} else {
			this.hide(null);
			mapDialog.put("heroBookDialog", null);
		}

	}

	@Override
	public void refresh() {

	}

	/**
	 * Plays the UI click on every opening before the usual show.
	 */
	@Override
	public Dialog show(Stage stage, Action action) {
		SoundManager.getInstance().playSoundUiClick();

		return super.show(stage, action);
	}

}

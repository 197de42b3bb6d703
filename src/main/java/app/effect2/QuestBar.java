/*
 * Shows the current main quest as a two-row table: a title built from the quest type, and a
 * progress line. refresh reads the quest node and goal from QuestState and must run before draw
 * shows anything, since draw polls only while a quest is set. Each poll reads the "Q" value and
 * marks the quest finished once it reaches the goal. It then unchecks the linked button and writes
 * either the finish text or "value / goal". Type 'W' shows no counter until finished.
 */
package app.effect2;

import J0.u_2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.CryptoHelper;
import app.core.UiHelper;
import game.audio.QuestState;
import game.audio.SaveData;

public class QuestBar extends Table {

	public QuestBar() {
		// Korean text uses a narrower bar, 240 wide instead of 260.
		boolean isKorean = SaveData.getInstance().getLanguage().equals("ko");

		int width = isKorean ? 240 : 260;

		r0.j_2 pixmap = new r0.j_2(1, 1, r0.j_2.c_2.RGBA8888);
		// A 1x1 translucent black at alpha 0.15 is stretched over the bar as its background; the
		// pixmap is disposed once wrapped.
		pixmap.setColor(0.f, 0.f, 0.f, 0.15f); 
		pixmap.v(0, 0);

		TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(new r0.l_2(pixmap)));
		pixmap.dispose();

		setWidth(width);
		setHeight(50);

		setBackground(background);

		titleLabel = new Label("", UiHelper.getCaptionLabelStyle());
		titleLabel.setColor(Color.CHARTREUSE);
		titleLabel.setWidth(width);
		// 16 is right alignment in libGDX's Align constants.
		titleLabel.setAlignment(16);
		titleLabel.setPosition(-5.f, 25.f);

		progressLabel = new Label("", UiHelper.getCaptionLabelStyle());
		progressLabel.setWidth(width);
		progressLabel.setAlignment(16);
		progressLabel.setPosition(-5.f, 2.f);

		add(titleLabel).padTop(2.f).padBottom(7.f).row();
		add(progressLabel).padBottom(2.f);
	}

	ImageButton button;

	public void setButton(ImageButton button) {
		this.button = button;
	}

	private float timer = 0;
	private Label titleLabel = null;
	private Label progressLabel = null;
	/**
	 * Field initializers run before the constructor body, so these bundle strings exist before
	 * refresh uses them.
	 */
	private String finishText = UiHelper.getBundle().f("other.finish");

	private u_2 quest = null;
	private String questPrefix = "[" + UiHelper.getBundle().f("other.questMain") + "] ";
	private int target = 0;
	private boolean finished = false;
	private boolean visible = true;
	private float fadeTimer = 0;
	private char questType = 'W';
	private Image icon = null;
 
	Color tint = null;
	public boolean active = true;
	InputEvent lastEvent = null;
	private CryptoHelper manager = CryptoHelper.getInstance();

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);

		if (quest != null) {
			timer += i0.i_2.a.t().a();
			if (timer >= 1) {
				timer = 0;

				try {
					long val = QuestState.getInstance().getQuestValue("Q");

					// Once set, finished stays true until refresh; the button is unchecked only if
					// it was checked.
					if (val >= target) {
						finished = true;
						if (button != null && button.isChecked())
							button.setChecked(false);
					}
					if (finished) {
						progressLabel.setText(finishText);
					} else if (questType != 'W') {
						progressLabel.setText(val + " / " + target);
					} 

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void refresh() {
		finished = false;

		// A null node makes the bar inactive and leaves quest null, so draw stops polling;
		// finished is cleared in both cases.
		quest = QuestState.getInstance().getQuestNode();

		if (quest != null) {
			active = true;

			questType = quest.D("questType");
			target = QuestState.getInstance().getQuestGoal();

			// 'W' titles include the goal count; other types use only the localized type name,
			// with 'D' shrunk to 0.9 font scale outside Korean.
			if (questType == 'W') {
				this.titleLabel.setText(questPrefix + target + " " + UiHelper.localize("quest." + questType));
				if (!SaveData.getInstance().getLanguage().equals("ko"))
					this.titleLabel.setScale(1.f);
			} else {

				if (!SaveData.getInstance().getLanguage().equals("ko")) {
					if (questType == 'D')
						this.titleLabel.setFontScale(.9f);
					else
						this.titleLabel.setScale(1.f);

					this.titleLabel.setText(questPrefix + UiHelper.localize("quest." + questType));
				} else {
					this.titleLabel.setText(questPrefix + UiHelper.localize("quest." + questType));
				}
			}

			// Setting timer to 1 makes the next draw poll immediately instead of waiting a full
			// period.
			timer = 1;

			if (questType == 'W') {
				// A 'W' quest's progress label starts blank, and draw writes to it only once the
				// quest is finished.
				this.progressLabel.setText("");
			}

			lastEvent = new InputEvent();
		} else {
			active = false;
		}
	}
}

/*
 * Keeps one shared set of HUD text labels whose text comes from SaveData. Each getter creates its
 * label on the first call, using the sub-label style, and returns that same label afterwards. The
 * refresh methods rewrite the text of labels that already exist and skip any that were never
 * created. clearLabels forgets all of them, so the next getter call builds new ones. setGold
 * writes a formatted number straight into the gold label instead of reading SaveData.
 */
package game.audio;

import app.core.UiHelper;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Locale;

public class HudLabels {

	/**
	 * Set by the first getInstance call; nothing in this class resets it.
	 */
	public static HudLabels  instance = null;

	/**
	 * Each label field stays null until its getter runs, and every refresh method checks for null
	 * before using the field.
	 */
	private Label goldLabel;
	private Label jewelLabel;
	private Label scoreLabel;
	private Label rankLabel;
	private Label keyLabel;
	private Label levelLabel;
	
	public static HudLabels getInstance() {
		if(instance == null) {
			instance = new HudLabels();
		}
		return instance;
	}
	
	public Label getGoldLabel() {
		if (goldLabel == null) {
			goldLabel = new Label(SaveData.getInstance().getGoldText(true), UiHelper.getSubLabelStyle());
		}
		return goldLabel;
	}
	
	public Label getKeyLabel() {
		if (levelLabel == null) {
			levelLabel = new Label(SaveData.getInstance().getInfiniteStoneText(true), UiHelper.getSubLabelStyle());
		}
		return levelLabel;
	}
	
	public Label getLevelLabel() {
		if (rankLabel == null) {
			rankLabel = new Label(SaveData.getInstance().getInfiniteStoneText(true), UiHelper.getSubLabelStyle());
		}
		return rankLabel;
	}
	
	public Label getJewelLabel() {
		if (jewelLabel == null) {
			jewelLabel = new Label(SaveData.getInstance().getJewelText(true), UiHelper.getSubLabelStyle());
		}
		return jewelLabel;
	}
	
	public Label getScoreLabel() {
		if (scoreLabel == null) {
			scoreLabel = new Label(SaveData.getInstance().getOccupyStoneText(true), UiHelper.getSubLabelStyle());
		}
		return scoreLabel;
	}
	
	public Label getRankLabel() {
		if (keyLabel == null) {
			keyLabel = new Label(SaveData.getInstance().getStoneText(true), UiHelper.getSubLabelStyle());
		}
		return keyLabel;
	}
	
	/**
	 * Drops the references only. Labels already placed on a stage stay there but are no longer
	 * updated by refresh, and the next getter call creates a fresh label.
	 */
	public void clearLabels() {
	    goldLabel = null;
	    jewelLabel = null;
	    keyLabel = null;
	    levelLabel = null;
	    rankLabel = null;
	    scoreLabel = null;
	}
	
	public void refresh() {
	    refreshGold();
	    refreshJewel();
	    
	    refreshKey();
	    refreshRank();
	    refreshScore();
	}
	
	public void refreshGold() {
	    if(goldLabel != null)
	        goldLabel.setText(SaveData.getInstance().getGoldText(true));
	}
	
	
    /**
     * Needs goldLabel to exist already (getGoldLabel called first), or this throws
     * NullPointerException. Korean number formatting with %,d groups thousands with commas, so
     * 1234567 shows as "1,234,567".
     */
    public void setGold(long gold) {
        goldLabel.setText(String.format(Locale.KOREA, "%,d", gold));
    }
	
	/**
	 * Sets both levelLabel and rankLabel from the same infinite-stone text.
	 */
	public void refreshRank() {
	    if(levelLabel != null)
		    levelLabel.setText(SaveData.getInstance().getInfiniteStoneText(true));
	    if(rankLabel != null)
	        rankLabel.setText(SaveData.getInstance().getInfiniteStoneText(true));
	}
	
	public void refreshJewel() {
	    if(jewelLabel != null)
	        jewelLabel.setText(SaveData.getInstance().getJewelText(true));
	}
	
	public void refreshScore() {
	    if(scoreLabel != null)
	        scoreLabel.setText(SaveData.getInstance().getOccupyStoneText(true));
	}
	
	public void refreshKey() {
	    if(keyLabel != null)
	        keyLabel.setText(SaveData.getInstance().getStoneText(true));
	}
	
}

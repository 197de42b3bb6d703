/*
 * Runs on the render thread after SubmitTask posts it, and applies the server's reply to a rank
 * reward claim directly to OccupyDialog's fields. A reply of "false" shows a reward error, clears
 * the saved reward date, removes the exclamation icon and closes the dialog. "version" and "check"
 * only show a message. Any other non-empty reply is read as "range,level": it resets the occupy
 * state, lowers the clear level by one and maps the level to a rank tier, whose name and reward
 * are shown in a lazily created RewardDialog. A null or empty reply takes the retry path.
 */
package app.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import app.core.AssetLoader;
import app.core.UiHelper;
import game.audio.SaveData;
import util2.DataNode;
import util2.JsonReader;

class ResultHandler implements Runnable {
    final SubmitTask submitTask;
    final String response;

    ResultHandler(SubmitTask submitTask, String str) {
        this.submitTask = submitTask;
        response = str;
    }

    @Override
    public void run() {
        // A null or empty response falls through to the retry path at the end of run.
        if (response != null && response.length() > 0) {
            // Re-enables the rank button for every non-empty reply, whatever the outcome.
            submitTask.dialog.rankButton.setDisabled(false);
            if (response.equals("false")) {
                UiHelper.messageDialog.showMessage(UiHelper.getMessages().get("error.reward"));
                // If any cleanup step throws, for example because the icon is already null, the
                // stack trace is printed and the remaining steps are skipped.
                try {
                    SaveData.getInstance().setOccupyRewardDate("");
                    submitTask.dialog.exclamationIcon.remove();
                    submitTask.dialog.exclamationIcon = null;
                    submitTask.dialog.rankLabel.setText(UiHelper.localize("other.rankShow"));
                    submitTask.dialog.hide(null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else if (response.equals("version")) {
                UiHelper.messageDialog.showMessage(UiHelper.getMessages().get("error.version"));
            } else if (response.equals("check")) {
                UiHelper.messageDialog.showMessage(UiHelper.getMessages().get("error.serverCheck"));
            } else {
                if (UiHelper.messageDialog != null) {
                    UiHelper.messageDialog.hide(null);
                }
                try {
                    // The saved state changes before the reply is parsed. If parsing fails later,
                    // these changes remain but no reward is shown.
                    SaveData.getInstance().setOccupyRewardDate(submitTask.rewardDate);
                    SaveData.getInstance().resetOccupy();
                    // 50 * 1800 evaluates to 90000.
                    SaveData.getInstance().updateRaidClearTime(50 * 1800);
                    submitTask.dialog.countLabel.setText("( 5 / 5 )");
                    submitTask.dialog.timerBase = 0L;
                    submitTask.dialog.remainingCount = 5;
                    // The clear level drops by one with a floor of 0: level 3 becomes 2, and level
                    // 1 or 0 becomes 0. The new level, as a string, is the key used to look up the
                    // score and reward in levelConfig.
                    int pos = SaveData.getInstance().getOccupyClearLevel() - 1;
                    if (pos <= 0) {
                        pos = 0;
                    }
                    SaveData.getInstance().setOccupyClearLevel(pos);
                    submitTask.dialog.levelSlider.setValue(pos);
                    submitTask.dialog.levelLabel.setText("Lv " + pos);
                    submitTask.dialog.scoreLabel.setText(submitTask.dialog.levelConfig.get(Integer.toString(pos)).getString("score"));
                    submitTask.dialog.rewardLabel.setText(submitTask.dialog.levelConfig.get(Integer.toString(pos)).getString("reward"));
                    // Created once with the dialog map and reused on later claims.
                    if (submitTask.dialog.resultDialog == null) {
                        Window.WindowStyle windowStyle = new Window.WindowStyle();
                        windowStyle.titleFont = AssetLoader.assets.get(AssetLoader.FONT_02_PATH, BitmapFont.class);
                        windowStyle.stageBackground = UiHelper.getBlackDrawable();
                        submitTask.dialog.resultDialog = new RewardDialog("", windowStyle, submitTask.dialog.dialogMap);
                    }
                    // Expects two comma-separated integers, such as "200,75" for range 200 and
                    // level 75. A reply with fewer parts or non-numeric text throws, and the catch
                    // below reports it.
                    String[] sp = response.split(",");
                    int range = Integer.parseInt(sp[0]);
                    int level = Integer.parseInt(sp[1]);
                    // Levels 1 to 40 map to tiers 0 to 8. Levels 41 to 50, and zero or negative
                    // levels, keep tier 9.
                    int rankModeIdx = 9;
                    if (level <= 50) {
                        if (level == 1) {
                            rankModeIdx = 0;
                        } else if (level == 2) {
                            rankModeIdx = 1;
                        } else if (level == 3) {
                            rankModeIdx = 2;
                        } else if (level >= 4 && level <= 6) {
                            rankModeIdx = 3;
                        } else if (level >= 7 && level <= 10) {
                            rankModeIdx = 4;
                        } else if (level >= 11 && level <= 15) {
                            rankModeIdx = 5;
                        } else if (level >= 16 && level <= 20) {
                            rankModeIdx = 6;
                        } else if (level >= 21 && level <= 30) {
                            rankModeIdx = 7;
                        } else if (level >= 31 && level <= 40) {
                            rankModeIdx = 8;
                        }
                    } else {
                        // Above level 50 the tier depends on (level − 50) as a truncated
                        // percentage of range. With range 200, level 60 gives 5 (tier 10) and
                        // level 70 gives 10 (tier 11). Percentages above 50 give tier 15. A range
                        // of 0 makes the float division infinite, which casts to Integer.MAX_VALUE
                        // and also gives tier 15.
                        int buf = (int) ((((float) (level - 50)) / ((float) range)) * 100.0f);
                        if (buf >= 0 && buf <= 5) {
                            rankModeIdx = 10;
                        } else if (buf >= 6 && buf <= 10) {
                            rankModeIdx = 11;
                        } else if (buf >= 11 && buf <= 20) {
                            rankModeIdx = 12;
                        } else if (buf >= 21 && buf <= 30) {
                            rankModeIdx = 13;
                        } else if (buf >= 31 && buf <= 50) {
                            rankModeIdx = 14;
                        } else {
                            rankModeIdx = 15;
                        }
                    }
                    // The names and rewards are parallel arrays indexed by tier, so each needs at
                    // least 16 entries for tier 15.
                    String name = UiHelper.getRankNames()[rankModeIdx];
                    String reward = UiHelper.getRankRewards()[rankModeIdx];
                    StringBuffer buf2 = new StringBuffer();
                    // Builds { "name" : "<name>", "reward" : [ {"type" : "P", "reward" :
                    // "<reward>" } ] }. sb is the same buffer as buf2 because append returns the
                    // buffer itself.
                    buf2.append("{ \"name\" : ").append("\"").append(name).append("\", \"reward\" : [ ");
                    StringBuffer sb = buf2.append("{\"type\" : \"").append("P\", \"reward\" : \"").append(reward).append("\"").append(" } ");
                    sb.append(" ] }");
                    DataNode jsonNode = new JsonReader().parse(buf2.toString());
                    submitTask.dialog.resultDialog.showReward('C', jsonNode, 0, 0, 0);
                    submitTask.dialog.resultDialog.show(submitTask.dialog.getStage(), null);
                    // Set after show so it replaces the position show applies; the dialog is
                    // 500×340, centred on the design size.
                    submitTask.dialog.resultDialog.setBounds((float) ((AssetLoader.designWidth / 2) - 250), (float) ((AssetLoader.designHeight / 2) - 170), 500.0f, 340.0f);
                    // Removing the icon and resetting the label marks the claim as done in the
                    // open dialog.
                    submitTask.dialog.exclamationIcon.remove();
                    submitTask.dialog.exclamationIcon = null;
                    submitTask.dialog.rankLabel.setText(UiHelper.localize("other.rankShow"));
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                }
            }
        } else {
            // If the icon is already gone or detached from the stage, the player is asked to try
            // again.
            if (submitTask.dialog.exclamationIcon == null || submitTask.dialog.exclamationIcon.getStage() == null) {
                UiHelper.messageDialog.showMessage(UiHelper.getMessages().get("error.again"));
            } else {
                try {
                    // The dialog closes and the saved date is cleared only when the payload is
                    // non-empty, differs from rewardDate, and rewardDate is not "0". Exceptions
                    // here are silently dropped.
                    if (!submitTask.payload.equals("") && !submitTask.payload.equals(submitTask.rewardDate) && !submitTask.rewardDate.equals("0")) {
                        SaveData.getInstance().setOccupyRewardDate("");
                        submitTask.dialog.exclamationIcon.remove();
                        submitTask.dialog.exclamationIcon = null;
                        submitTask.dialog.rankLabel.setText(UiHelper.localize("other.rankShow"));
                        submitTask.dialog.hide(null);
                    }
                } catch (Exception th) {
                }
            }
            // Re-enables the rank button on both retry outcomes.
            submitTask.dialog.rankButton.setDisabled(false);
        }
    }
}

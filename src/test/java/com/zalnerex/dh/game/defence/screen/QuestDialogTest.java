package com.zalnerex.dh.game.defence.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.GdxTestApp;
import com.zalnerex.dh.game.defence.dialog.QuestDialog;
import com.zalnerex.dh.game.defence.effect.other.QuestActor;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.QuestManager;
import com.zalnerex.dh.game.defence.sql.DatabaseCursor;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class QuestDialogTest {

	/** A MainScreen without the network's auto dialogs, its quest icon tapped: the QuestDialog it opens. */
	private static QuestDialog openQuests(GdxGame game) {
		// A new MainScreen on each call, so the dialog is rebuilt from the quest data as it is
		// now; the test reopens it after every data change.
		game.setScreen(new MainScreen(game, 'L'));
		MainScreen main = (MainScreen) game.getScreen();
		GdxTestApp.tap(GdxTestApp.find(main.stage, QuestActor.class));
		QuestDialog dialog = (QuestDialog) main.mapDialog.get("questDialog");
		assertSame(main.stage, dialog.getStage());
		return dialog;
	}

	/** Main tab: an incomplete quest's claim button is disabled; once complete, the group's third quest pays its
	 *  gold and the group's jewels and moves on to the next group. Daily tab: holding a completed quest's button
	 *  pays its jewels for every finished batch, then an incomplete one pays nothing. */
	@Test
	public void completedMainAndDailyQuestsPayTheirRewardsAndTheGroupReward() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.network = false; // MainScreen shows no attendance or idle reward over the dialog

		GdxTestApp.run(() -> {
			try {
				DataManager data = DataManager.getInstance();
				QuestManager quests = QuestManager.getInstance();
				data.nextTutorial(14); // past the tutorials that closing the dialog moves on
				quests.setRelicLevel("RS05", 0); // no relic doubling of the rewards
				quests.setRelicLevel("RS06", 0);
				// group "2": its third quest (1 skill level-up, 1500 gold), then the group's 150 jewels
				quests.testTutorial("2", "0", 2);
				JsonValue group = data.getQuest().get("main").get("2");
				JsonValue quest = group.get("quest").get(2);
				// Guards that quest 2 of the group is the skill quest that setQuestData('S', 1)
				// completes.
				assertEquals('S', quest.getChar("questType"));

				QuestDialog dialog = openQuests(game);
				ImageButton claim = dialog.findActor("btn_Q");
				// Balances are read while the claim is still refused, so any change comes from the
				// claim tap alone.
				long gold = GdxTestApp.gold(), jewel = GdxTestApp.jewel();
				assertTrue(claim.isDisabled());

				quests.setQuestData('S', 1); // the skill level-up is done
				dialog = openQuests(game);
				claim = dialog.findActor("btn_Q");
				assertFalse(claim.isDisabled());
				// Read before the tap, because claiming moves the player on to the next group.
				long reward = quests.getMainQuestReward();
				GdxTestApp.tap(claim);
				assertEquals(gold + reward, GdxTestApp.gold());
				assertEquals(jewel + group.getInt("reward"), GdxTestApp.jewel());
				// The key is spelled "nextGrup" in the quest data.
				assertEquals(group.getString("nextGrup"), data.getMainQuestGroup());
				// The new group starts again at its first quest.
				assertEquals(0, data.getMainQuest());

				// daily "synthesize items": 10 jewels per 5 syntheses
				JsonValue daily = data.getQuest().get("sub").get("J");
				// Exactly one batch of progress. The batches below also count progress left from
				// earlier, less what is already paid.
				quests.setQuestData('J', daily.getInt("data"));
				// Integer division drops a part batch, e.g. (12 - 0) / 5 = 2 batches.
				long batches = (quests.getQuestMap("J") - quests.getQuestFinishMap("J")) / daily.getInt("data");
				dialog = openQuests(game);
				ImageButton dailyClaim = dialog.findActor("btn_J");
				assertFalse(dailyClaim.isDisabled());
				jewel = GdxTestApp.jewel();
				hold(dialog, dailyClaim);
				assertEquals(jewel + batches * daily.getInt("reward"), GdxTestApp.jewel());
				// Once every batch is paid the button is disabled, and a second hold pays nothing.
				assertTrue(dailyClaim.isDisabled());
				hold(dialog, dailyClaim);
				assertEquals(jewel + batches * daily.getInt("reward"), GdxTestApp.jewel());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** A press held on a daily quest's button while the dialog acts (it claims every 0.15 s), then released. */
	private static void hold(QuestDialog dialog, ImageButton button) {
		// The events are fired at the button directly rather than through the stage's input. 100
		// acts of 0.15 s keep the press down for 15 s of dialog time.
		InputEvent e = new InputEvent();
		e.setType(InputEvent.Type.touchDown);
		e.setStage(dialog.getStage());
		button.fire(e);
		for (int i = 0; i < 100; i++) dialog.act(0.15f);
		e = new InputEvent();
		e.setType(InputEvent.Type.touchUp);
		e.setStage(dialog.getStage());
		button.fire(e);
	}

	/** The ids recorded in questGrow: the wave-achievement rows already claimed. */
	private static Set<String> claimedRows() throws Exception {
		Set<String> ids = new HashSet<>();
		DatabaseCursor c = DataManager.getInstance().listDataInfo("questGrow", "id");
		while (c.next()) ids.add(EncryptUtils.getInstance().decryptAES(c.getString("id")));
		return ids;
	}

	/** The claim button of a wave-achievement row ("tbl_" + wave), or null when the dialog does not list it. */
	private static ImageButton rowButton(QuestDialog dialog, String key) {
		// A row the dialog does not list returns null, which tells an already-stored row apart
		// from one still offered.
		Table row = dialog.findActor("tbl_" + key);
		if (row == null) return null;
		for (Actor a : row.getChildren()) {
			if (a instanceof ImageButton) return (ImageButton) a;
		}
		return null;
	}

	/** Achievements tab: an item row refused for a full bag is claimed in the same dialog once there is room. */
	@Test
	public void anItemRowRefusedForAFullBagIsClaimedOnceThereIsRoom() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.network = false; // MainScreen shows no attendance or idle reward over the dialog

		GdxTestApp.run(() -> {
			try {
				DataManager data = DataManager.getInstance();
				data.nextTutorial(14);
				String itemRow = null;
				Set<String> claimed = claimedRows();
				// The first unclaimed item-reward row, in growSub order.
				for (JsonValue row : data.getQuest().get("growSub")) {
					if (itemRow == null && row.getChar("rewardType") == 'I' && !claimed.contains(row.name)) itemRow = row.name;
				}
				assertNotNull(itemRow);
				int wave = data.getQuest().get("growSub").get(itemRow).getInt("wave");
				while (data.getDefenceLastClearWave() < wave) data.setDefenceLastClearWave();
				String anyItem = data.getItem().child.name;
				while (data.getItemCnt() < data.getItemMaxCnt()) data.insertItem(anyItem, null, null);

				QuestDialog dialog = openQuests(game);
				ImageButton claim = rowButton(dialog, itemRow);
				assertFalse(claim.isDisabled());
				GdxTestApp.tap(claim); // the bag is full
				// A refused claim stores nothing, so the same button can be tapped again below.
				assertFalse(claimedRows().contains(itemRow));

				data.setItemMaxCnt(); // room in the bag
				int items = data.getItemCnt();
				// The same dialog and button as the refused claim; nothing was reopened.
				GdxTestApp.tap(claim);
				assertEquals(items + 1, data.getItemCnt());
				assertTrue(claimedRows().contains(itemRow));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Achievements tab: with the last cleared wave past them, the jewel row pays its jewels and the item row a
	 *  Unique item, each once, and both are stored in questGrow so a new dialog no longer lists them. With the bag
	 *  full the item row grants nothing and stays claimable. */
	@Test
	public void waveAchievementJewelAndItemRowsPayOnceAndAreStored() throws Exception {
		GdxTestApp.TestHelper helper = new GdxTestApp.TestHelper();
		GdxGame game = GdxTestApp.startGame(helper);
		helper.network = false; // MainScreen shows no attendance or idle reward over the dialog

		GdxTestApp.run(() -> {
			try {
				DataManager data = DataManager.getInstance();
				data.nextTutorial(14);
				String itemRow = null, jewelRow = null;
				int wave = 0;
				Set<String> claimed = claimedRows();
				for (JsonValue row : data.getQuest().get("growSub")) {
					if (claimed.contains(row.name)) continue;
					char type = row.getChar("rewardType");
					if (itemRow == null && type == 'I') itemRow = row.name;
					else if (jewelRow == null && type == 'J') jewelRow = row.name;
					else continue;
					// Keeps the higher wave of the two chosen rows, so one raise unlocks both.
					// Rows of other types take the continue above and are never counted.
					wave = Math.max(wave, row.getInt("wave"));
				}
				assertNotNull(itemRow);
				assertNotNull(jewelRow);
				while (data.getDefenceLastClearWave() < wave) data.setDefenceLastClearWave();

				QuestDialog dialog = openQuests(game);
				ImageButton jewelClaim = rowButton(dialog, jewelRow);
				assertFalse(jewelClaim.isDisabled());
				long jewel = GdxTestApp.jewel();
				// A fired ChangeEvent reaches the listener even if the button is disabled. The
				// second fire therefore tests the dialog's own once-only check.
				jewelClaim.fire(new ChangeListener.ChangeEvent());
				assertEquals(jewel + data.getQuest().get("growSub").get(jewelRow).getInt("rewardData"), GdxTestApp.jewel());
				assertTrue(claimedRows().contains(jewelRow));
				jewelClaim.fire(new ChangeListener.ChangeEvent()); // a second claim
				assertEquals(jewel + data.getQuest().get("growSub").get(jewelRow).getInt("rewardData"), GdxTestApp.jewel());

				// a full bag: nothing granted, nothing stored
				String anyItem = data.getItem().child.name;
				while (data.getItemCnt() < data.getItemMaxCnt()) data.insertItem(anyItem, null, null);
				int items = data.getItemCnt();
				rowButton(dialog, itemRow).fire(new ChangeListener.ChangeEvent());
				assertEquals(items, data.getItemCnt());
				assertFalse(claimedRows().contains(itemRow));

				data.setItemMaxCnt(); // room in the bag; the row is claimable in a new dialog
				dialog = openQuests(game);
				// Rows stored in questGrow are no longer listed, so rowButton finds nothing.
				assertNull(rowButton(dialog, jewelRow));
				ImageButton itemClaim = rowButton(dialog, itemRow);
				assertFalse(itemClaim.isDisabled());
				itemClaim.fire(new ChangeListener.ChangeEvent());
				assertEquals(items + 1, data.getItemCnt());
				assertTrue(claimedRows().contains(itemRow));
				itemClaim.fire(new ChangeListener.ChangeEvent());
				assertEquals(items + 1, data.getItemCnt());

				dialog = openQuests(game);
				assertNull(rowButton(dialog, itemRow));
				assertNull(rowButton(dialog, jewelRow));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}

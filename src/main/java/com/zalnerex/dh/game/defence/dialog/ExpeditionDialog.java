/*
 * Shows the expedition map for the current difficulty, with one flag per round: completed rounds
 * are disabled, the current round carries its number, and once the best defence wave passes 300
 * the flags open an ExpeditionInfoDialog. The constructor queues the expedition atlas. Each frame,
 * draw advances loading until the atlas is ready, then calls init exactly once, so the content
 * appears only after loading. The info dialog is created on the first flag tap and reused after
 * that.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class ExpeditionDialog extends WindowDialog
{
	/**
	 * Created by the flag listener on first use, then re-initialised with the tapped round on each
	 * later tap.
	 */
	public ExpeditionInfoDialog expeditionInfoDialog;			//원정 정보 팝업
	
	JsonValue expeditionJson = null;							//원정 경로 정보
	/**
	 * Set before init runs, so draw builds the content only once.
	 */
	boolean isLoad = false;
	
	GdxGame gdxGame;
	ObjectMap<String, WindowDialog> mapDialog;
	
	public ExpeditionDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog)
	{
		super(title, windowStyle);
		this.gdxGame = gdxGame;
		this.mapDialog = mapDialog;
		setModal(true);
		setMovable(false);
		setResizable(false);
		
		
		// Flag positions come from expeditionTbl, keyed first by difficulty letter and then by
		// round number.
		expeditionJson = DataManager.getInstance().getDefenceJson().get("expeditionTbl");
		
		Assets.manager.load("image/bg/expedition.atlas", TextureAtlas.class);

	}

	@Override
	public void init()
	{
		TextureAtlas atlas = Assets.manager.get("image/bg/expedition.atlas", TextureAtlas.class);
		int stageBestWave = DataManager.getInstance().getDefenceLastClearWave();
		Table table = new Table();
		table.setBounds(0, 0, 1240, 700);
		
		// The two map images sit in one table row, so the map is wider than the 1240-wide scroll
		// pane that shows it.
		Image bg01 = new Image(new TextureRegion(atlas.findRegion("LvlMap1")));
		Image bg02 = new Image(new TextureRegion(atlas.findRegion("LvlMap2")));
		table.add(bg01).width(1240).height(700);
		table.add(bg02).width(1240).height(700);
		
		Image explanation_img = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark_yellow"));
		explanation_img.setPosition(10, 10);
		table.addActor(explanation_img);
		
		Label explanation_lbl = new Label(GameUtils.getLocaleStr("other.expedition.help"), GameUtils.getLabelStyleDefaultTextKo2());
		explanation_lbl.setBounds(50, 10, 200, 30);
		explanation_lbl.setAlignment(Align.left);
		explanation_lbl.setColor(Color.WHITE);
		table.addActor(explanation_lbl);
		
		final ChangeListener flagClickListener = new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// Flags are named with their round number; an actor with no name is ignored.
				if (actor == null || actor.getName() == null)
					return;
				
				//원정 준비 창
				if (expeditionInfoDialog == null)
				{
					Window.WindowStyle wStyle = new Window.WindowStyle();
					wStyle.titleFont = Assets.defaultFont;
					wStyle.background = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_Medium_board")));
					wStyle.stageBackground = GameUtils.stageBackGround();
					expeditionInfoDialog = new ExpeditionInfoDialog("", wStyle, gdxGame, expeditionJson);
				}
				
				expeditionInfoDialog.init(actor.getName());
				expeditionInfoDialog.show(getStage(), null);
				// Bounds are set after show so that the 350x300 box is centred on the screen.
				expeditionInfoDialog.setBounds(Assets.WIDTH / 2 - 175, Assets.HEIGHT / 2 - 150, 350, 300);
			}
		};
		
		try
		{
			int waveNumber = DataManager.getInstance().getExpeditionRound();
			
			String waveType = DataManager.getInstance().getExpeditionType();
			
			//좌측 난이도 메뉴셋팅
			//NORMAL
			Image img = new Image(GameUtils.getAtlas("gui").findRegion((waveType.equals("N")) ? "BrownBoxSelect" : "BlackBG_Box"));
			img.setPosition(10, 640);
			table.addActor(img);
			Label lbl = new Label("Normal", GameUtils.getLabelStyleNum1());
			lbl.setBounds(10, 640, 200, 50);
			lbl.setAlignment(Align.center);
			table.addActor(img);
			table.addActor(lbl);
			
			//HARD
			img = new Image(GameUtils.getAtlas("gui").findRegion((waveType.equals("H")) ? "BrownBoxSelect" : "BlackBG_Box"));
			img.setPosition(10, 592);
			lbl = new Label("Hard", GameUtils.getLabelStyleNum1());
			lbl.setBounds(10, 592, 200, 50);
			lbl.setAlignment(Align.center);
			table.addActor(img);
			table.addActor(lbl);
			
			//HELL
			img = new Image(GameUtils.getAtlas("gui").findRegion((waveType.equals("E")) ? "BrownBoxSelect" : "BlackBG_Box"));
			img.setPosition(10, 544);
			lbl = new Label("Hell", GameUtils.getLabelStyleNum1());
			lbl.setBounds(10, 544, 200, 50);
			lbl.setAlignment(Align.center);
			table.addActor(img);
			table.addActor(lbl);
			
			//MASTER
			img = new Image(GameUtils.getAtlas("gui").findRegion((waveType.equals("M") || waveType.equals("D")) ? "BrownBoxSelect" : "BlackBG_Box"));
			img.setPosition(10, 496);
			lbl = new Label("Master", GameUtils.getLabelStyleNum1());
			lbl.setBounds(10, 496, 200, 50);
			lbl.setAlignment(Align.center);
			table.addActor(img);
			table.addActor(lbl);
			
			Label roundLabel = new Label("", GameUtils.getLabelStyleNum2());
			roundLabel.setSize(53, 15);
			roundLabel.setAlignment(Align.center);
			
			// Type D uses the Master map and treats round 46 as the current round.
			if(waveType.equals("D")) {
				waveType = "M";
				waveNumber = 46;
			}
			
			JsonValue.JsonIterator iterator = expeditionJson.get(waveType).iterator();
			while (iterator.hasNext())
			{
				JsonValue next = iterator.next();
				
				String name = next.name;
				int round = Integer.parseInt(name);
				
				float fx = next.getFloat("x");
				float fy = next.getFloat("y");
				
				String state = "";
				// E.g. with current round 5: round 3 gets FlagBoss and is disabled, round 5 gets
				// Flag_Available with its number label, and round 7 gets Flag_Locked.
				if (round == waveNumber)					//현재 라운드 진행중
					state = "Flag_Available";
				else if (round < waveNumber)				//완료된 라운드
					state = "FlagBoss";
				else										//도달 하지않은 라운드
					state = "Flag_Locked";
				
				ImageButton btn = new ImageButton(new TextureRegionDrawable(new TextureRegion(atlas.findRegion(state))));
				btn.setName(name);
				btn.setPosition(fx, fy);
				table.addActor(btn);
				
				if (round == waveNumber)
				{
					// Flags respond to taps only when the best defence wave is above 300.
					if (stageBestWave > 300)
						btn.addListener(flagClickListener);
					// A single shared label is attached to the current flag, offset 40 units up
					// from the button's origin.
					roundLabel.setPosition(0, 40);
					roundLabel.setText(name);
					btn.addActor(roundLabel);
				}
				else if (round < waveNumber)
					btn.setDisabled(true);
				else
				{
					if (stageBestWave > 300)
						btn.addListener(flagClickListener);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		ScrollPane.ScrollPaneStyle sps = new ScrollPane.ScrollPaneStyle();
		ScrollPane scroll = new ScrollPane(table, sps);
		scroll.setBounds(0, 0, 1240, 700);
		getContentTable().addActor(scroll);
		// At 300 or below, a strip showing WAVE 300 CLEAR covers the middle of the map to state
		// the requirement.
		if (stageBestWave <= 300) {
			Image blockImg = new Image(GameUtils.stageBackGround());
			blockImg.setBounds(0, 300, 1240, 100);
			getContentTable().addActor(blockImg);
			
			Label lbl = new Label("WAVE 300 CLEAR", GameUtils.getLabelStyleDamageNum());
			lbl.setBounds(0, 300, 1240, 100);
			lbl.setAlignment(Align.center);
			getContentTable().addActor(lbl);
		}
		
		Image closebutton = new Image(GameUtils.getAtlas("icon").findRegion("icon_close1"));
		closebutton.setBounds(1185, 635, 50, 50);
		// Plays the click sound and hides the dialog rather than removing it.
		closebutton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				SoundManager.getInstance().playSoundUiClick();
				hide(null);
			}
		});
		getContentTable().addActor(closebutton);
	}

	/**
	 * Until loading finishes, each frame advances the asset manager; update returns true once the
	 * queue is empty, and init runs only if the atlas is then reported as loaded.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		if (!isLoad)
		{
			if (Assets.manager.update())
			{
				if (Assets.manager.isLoaded("image/bg/expedition.atlas"))
				{
					isLoad = true;
					init();
				}
			}
		}
	}
	
}

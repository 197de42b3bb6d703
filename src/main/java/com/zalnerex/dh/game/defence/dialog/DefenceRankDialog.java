/*
 * Plays a sound and opens this fixed, modal window only when a server time is already known.
 * Otherwise it shows a connection-error toast, starts a server-time fetch and returns without
 * showing, so a later show call can succeed once the time is set. The constructor places the exit
 * button and sets the window flags, and draw only delegates to the parent.
 */
package com.zalnerex.dh.game.defence.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.effect.other.ToastMessage;
import com.zalnerex.dh.game.defence.manager.SoundManager;
import com.zalnerex.dh.game.defence.utils.GameUtils;

public class DefenceRankDialog extends WindowDialog
{
	public InfiniteRewardAgainDialog infiniteRewardAgainDialog;
	private GdxGame gdxGame;
	/**
	 * Shared name-to-dialog map handed in by the creator and stored without change.
	 */
	ObjectMap<String, WindowDialog> mapDialog;
	
	public DefenceRankDialog(String title, Window.WindowStyle windowStyle, GdxGame gdxGame, ObjectMap<String, WindowDialog> mapDialog)
	{
		super(title, windowStyle);
		
		this.gdxGame = gdxGame;
		this.mapDialog = mapDialog;
		
		exitBtn(775, -75);
		
		setModal(true);		// 모달 true : 선택 후 선택한 대상만 클릭 설정
		setMovable(false);	// 팝업창 이동
		setResizable(false);
	}

	@Override
	public void init()
	{
		Table content = new Table();
		content.setBackground(new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("gui").findRegion("UI_board_wood2"))));
		content.setBounds(50, 75, 730, 420);
	}
	
	@Override
	public Dialog show(Stage stage, Action action)
	{
		// Plays before the server-time check, so a refused open still makes the sound.
		SoundManager.getInstance().playSound("battle");
		
		// 시간 설정
		if(GameUtils.serverTime == null)
		{
			// 인터넷이 되지 않는다고 메시지 표시
			ToastMessage effToast = Pools.obtain(ToastMessage.class);
			effToast.init(GameUtils.getLocale().get("error.connection"));
			GameUtils.effectStage.addActor(effToast);
			// The pooled toast is also registered in GameUtils.poolArray besides being added to
			// the effect stage.
			GameUtils.poolArray.add(effToast);
			
			// 서버 시간 세팅
			GameUtils.getServieTime();
			
			// Callers get null here and must not chain on the result; nothing is added to the
			// stage.
			return null;
		}
		
		return super.show(stage, action);
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
	}
}

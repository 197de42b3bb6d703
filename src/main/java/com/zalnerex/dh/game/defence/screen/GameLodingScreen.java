/*
 * Shows a loading screen that queues the assets a chosen game mode needs, draws a progress bar
 * with a percentage label and a running figure, and then switches to that mode's screen. The mode
 * is a single char. A constructor queues textures on the shared Assets.manager for that mode, and
 * some sets are guarded by an isLoaded check on one marker asset. Both constructors then build the
 * same bar, label and walk animation. Each render call lets the manager load for a short time
 * slice and copies its progress into percent and calc. Once loading is done and calc has reached
 * 100, render picks the next screen and passes along bossInfo and wave. Occupy mode also needs a
 * positive serverTime, which is fetched in the constructor or fetched again in render.
 */
package com.zalnerex.dh.game.defence.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.GdxGame;
import com.zalnerex.dh.game.defence.manager.DataManager;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.EncryptUtils;
import com.zalnerex.dh.game.defence.utils.GameUtils;

/**
 * 다음 화면으로 넘어가기 전에 리소스 로딩을 한다.
 * */
public class GameLodingScreen extends ScreenAdapter{
	
	/**
	 * 다음에 플레이할 게임 모드.
	 * */
	private char beforePlayMode = 'B';
	
	/**
	 * 로딩 업데이트 주기.
	 * */
	private int loadUpdateTime = 10;
	
	/**
	 * Passed unchanged to the boss, ordeal and occupy screens. It stays null when the first
	 * constructor is used.
	 */
	private JsonValue bossInfo = null;
	
	/**
	 * Passed on to the next screen. It stays 0 when the first constructor is used.
	 */
	private int wave = 0;
	
	/**
	 * 로딩 진행. 비율.
	 * */
	private float percent,calc;
	
	/**
	 * Shows calc truncated to an int with a " %" suffix, such as "40 %".
	 */
	private Label percentText;
	/**
	 * Fill image whose width is rescaled each frame from 0 to 500 as progress goes from 0 to 1.
	 */
	private Image lodingBar;
	
	/**
	 * Server clock in milliseconds for occupy mode. A value of 0 or below means it is not known
	 * yet, and render then tries again or falls back to the main screen.
	 */
	private long serverTime = 0;
	
	/**
	 * Queues only the four heavy orc sets, whatever the mode. bossInfo stays null and wave stays
	 * 0, so the next screen gets those defaults.
	 */
	public GameLodingScreen(GdxGame game,char beforePlayMode) {
		super(game);
		
		this.beforePlayMode = beforePlayMode;
		
		Assets.manager.load("image/monster/orcs/heavy1/idle.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy1/walk.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy1/attack1.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy1/die.atlas",TextureAtlas.class);
		
		Assets.manager.load("image/monster/orcs/heavy2/idle.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy2/walk.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy2/attack1.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy2/die.atlas",TextureAtlas.class);
		
		Assets.manager.load("image/monster/orcs/heavy3/idle.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy3/walk.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy3/attack1.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy3/die.atlas",TextureAtlas.class);
		
		Assets.manager.load("image/monster/orcs/heavy4/idle.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy4/walk.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy4/attack1.atlas",TextureAtlas.class);
		Assets.manager.load("image/monster/orcs/heavy4/die.atlas",TextureAtlas.class);
		
		/// 공통 이미지.
		lodingBar = new Image(new Texture(Gdx.files.internal("image/gui/loding.png")));
		// Starts at zero width; render widens it. The background below sits 4 px further left and
		// is 508 px wide, so the 500 px fill range keeps a 4 px margin on both sides.
		lodingBar.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT/2-10, 0f, 43);
		stage.addActor(lodingBar);
		
		Image bar = new Image(new Texture(Gdx.files.internal("image/gui/loding-bg.png")));
		bar .setBounds(Assets.WIDTH / 2 - 254, Assets.HEIGHT/2-15,508,52);
		stage.addActor(bar );
		
		percentText = new Label("",GameUtils.getLabelStyleDefaultTextKo());
		percentText.setPosition(Assets.WIDTH/2-16, Assets.HEIGHT/2+7.5f);
		stage.addActor(percentText);
		
		// AssetManager.get throws if this atlas is not already loaded, so it must be loaded before
		// this screen is built. Regions "Run1" to "Run8" become an 8-frame loop of 0.15 s per
		// frame, which is 1.2 s per cycle.
		TextureAtlas runAtlas = Assets.manager.get("image/hero/darkMage/walk.atlas", TextureAtlas.class);
		TextureRegion[] runRegion = new TextureRegion[8];
	    for(int i=0;i<runRegion.length ; ++i) runRegion[i] = runAtlas.findRegion("Run" + (i + 1) );
	    walkAnim = new Animation<>(0.15F, runRegion);
	}
	
	/**
	 * Queues assets by mode: 'B' for the dragon boss, 'O' for the orc sets, 'P' for the skull sets
	 * plus a server time lookup, and 'E' for the expedition sets. 'T' queues nothing and still
	 * reaches its screen once the manager reports done.
	 */
	public GameLodingScreen(GdxGame game,char beforePlayMode,JsonValue bossInfo,int wave) {
		super(game);
		
		this.wave = wave;
		this.beforePlayMode = beforePlayMode;
		this.bossInfo = bossInfo;
		
		// The dragon death effect acts as the marker for the whole dragon set, shield texture
		// included. If it is loaded, nothing for this mode is queued.
		if(beforePlayMode=='B')
		{
			if(!Assets.manager.isLoaded("image/effect/monster/dragonDie.atlas"))
			{
				Assets.manager.load("image/monster/boss/dragonBoss/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/boss/dragonBoss/attack.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/effect/monster/dragonSkill1.atlas",TextureAtlas.class);
				Assets.manager.load("image/effect/monster/dragonSkill2.atlas",TextureAtlas.class);
				Assets.manager.load("image/effect/monster/dragonSkill3.atlas",TextureAtlas.class);
				Assets.manager.load("image/effect/monster/dragonDie.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/effect/monster/sheild.png",Texture.class);
			}
		}
		else if(beforePlayMode=='O')
		{
			// The orcs6 death atlas acts as the marker for the orcs and heavy sets. If it is
			// already loaded, nothing is queued. The readiness check in render tests the same
			// atlas.
			if(!Assets.manager.isLoaded("image/monster/orcs/orcs6/die.atlas"))
			{
				Assets.manager.load("image/monster/orcs/orcs1/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs1/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs1/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs1/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/orcs2/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs2/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs2/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs2/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/orcs3/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs3/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs3/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs3/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/orcs4/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs4/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs4/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs4/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/orcs5/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs5/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs5/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs5/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/orcs6/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs6/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs6/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/orcs6/die.atlas",TextureAtlas.class);
				
				
				Assets.manager.load("image/monster/orcs/heavy1/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy1/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy1/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy1/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/heavy2/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy2/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy2/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy2/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/heavy3/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy3/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy3/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy3/die.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/orcs/heavy4/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy4/walk.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy4/attack1.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/orcs/heavy4/die.atlas",TextureAtlas.class);
			}
		}
		else if(beforePlayMode=='P')
		{
			//점령전을 하려면 입장 가능한 시간과 금일 입장횟수를 체크해본다.
			long cntTime = DataManager.getInstance().getOccupyCntTime();
			int occupyPassCnt = DataManager.getInstance().getOccupyPassCnt();
			// A synchronous lookup is used only when the stored occupy time is positive and the
			// pass count is below 5. Otherwise the time is fetched in a posted runnable.
			if(cntTime>0 && occupyPassCnt<5)
			{
				serverTime = GameUtils.getRealServerTime();
			}
			else
			{
				//서버시간을 가져온다. 시작하기 위해서..
				Gdx.app.postRunnable(new Runnable() 
				{
					@Override
					public void run() {
						try
						{
							// postRunnable runs this on the render thread before a later frame, so
							// serverTime is written on the same thread that reads it in render. If
							// the call throws, the empty catch leaves serverTime at 0.
							long millisecond = GameUtils.commonHelper.getServerTime();
							
							// Stores the server time together with the local clock at the moment
							// of the fetch, both as encrypted strings in GameUtils statics, for
							// other code to read.
							GameUtils.serverTime = EncryptUtils.getInstance().encryptAES(Long.toString(millisecond));
							GameUtils.beginServerTime = EncryptUtils.getInstance().encryptAES(Long.toString(TimeUtils.millis()));
							
							serverTime = millisecond;
						}
						catch(Exception e) 
						{
						}
					}
				});
			}
			
			// These loads have no guard. Calling AssetManager.load for an asset that is already
			// loaded adds a reference rather than loading it again.
			Assets.manager.load("image/monster/skulls/skull1/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull1/attack2.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull1/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull1/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull1/walk.atlas",TextureAtlas.class);
			// Only this skull1 texture is guarded. The other skull1 assets above and below are
			// queued every time.
			if(!Assets.manager.isLoaded("image/monster/skulls/skull1/skull1Skill.png")){
				Assets.manager.load("image/monster/skulls/skull1/skull1Skill.png",Texture.class);
			}
			Assets.manager.load("image/monster/skulls/skull1/skull1skill2.png",Texture.class);
			
			
			Assets.manager.load("image/monster/skulls/skull2/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull2/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull2/walk.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull2/skull2Skill.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull2/skull2Skill2.atlas",TextureAtlas.class);
			
			
			Assets.manager.load("image/monster/skulls/skull3/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull3/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull3/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull3/walk.atlas",TextureAtlas.class);
			
			
			// skull4 attack acts as the marker for the whole skull4 set and its arrow texture.
			// Expedition mode uses the same marker.
			if(!Assets.manager.isLoaded("image/monster/skulls/skull4/attack.atlas")){
				Assets.manager.load("image/monster/skulls/skull4/attack.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/die.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/walk.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/skulls/skull4/Arrow.png",Texture.class);
			}
			
			Assets.manager.load("image/monster/skulls/skull5/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull5/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull5/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull5/walk.atlas",TextureAtlas.class);
			
			
			Assets.manager.load("image/monster/skulls/skull6/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull6/attack2.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull6/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull6/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull6/walk.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull6/Bomb.png",Texture.class);

			
			Assets.manager.load("image/monster/skulls/skull7/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull7/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull7/walk.atlas",TextureAtlas.class);
			
			
			Assets.manager.load("image/monster/skulls/skull8/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull8/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull8/walk.atlas",TextureAtlas.class);
			
			
			
			Assets.manager.load("image/monster/skulls/skull9/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull9/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull9/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull9/walk.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull9/Stone.png",Texture.class);
			
			
			
			Assets.manager.load("image/monster/skulls/skull10/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull10/idle.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull10/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull10/walk.atlas",TextureAtlas.class);
			
			Assets.manager.load("image/monster/skulls/skull11/attack.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull11/die.atlas",TextureAtlas.class);
			Assets.manager.load("image/monster/skulls/skull11/walk.atlas",TextureAtlas.class);
			
			if(!Assets.manager.isLoaded("image/monster/skulls/skull11/Spear.png")){
				Assets.manager.load("image/monster/skulls/skull11/Spear.png",Texture.class);
			}
		}
		else if(beforePlayMode=='E')
		{
			Assets.manager.load("image/bg/mg.atlas",TextureAtlas.class);
			
			// In this mode the marker also covers the skull1 skill and skull11 spear textures.
			// Occupy mode guards those two separately.
			if(!Assets.manager.isLoaded("image/monster/skulls/skull4/attack.atlas")){
				Assets.manager.load("image/monster/skulls/skull4/attack.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/die.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/idle.atlas",TextureAtlas.class);
				Assets.manager.load("image/monster/skulls/skull4/walk.atlas",TextureAtlas.class);
				
				Assets.manager.load("image/monster/skulls/skull4/Arrow.png",Texture.class);
				Assets.manager.load("image/monster/skulls/skull1/skull1Skill.png",Texture.class);
				
				Assets.manager.load("image/monster/skulls/skull11/Spear.png",Texture.class);
			}
		}
		
		/// 공통 이미지.
		lodingBar = new Image(new Texture(Gdx.files.internal("image/gui/loding.png")));
		lodingBar.setBounds(Assets.WIDTH / 2 - 250, Assets.HEIGHT/2-10, 0f, 43);
		stage.addActor(lodingBar);
		
		Image bar = new Image(new Texture(Gdx.files.internal("image/gui/loding-bg.png")));
		bar .setBounds(Assets.WIDTH / 2 - 254, Assets.HEIGHT/2-15,508,52);
		stage.addActor(bar );
		
		percentText = new Label("",GameUtils.getLabelStyleDefaultTextKo());
		percentText.setPosition(Assets.WIDTH/2-16, Assets.HEIGHT/2+7.5f);
		stage.addActor(percentText);
		
		TextureAtlas runAtlas = Assets.manager.get("image/hero/darkMage/walk.atlas", TextureAtlas.class);
		TextureRegion[] runRegion = new TextureRegion[8];
	    for(int i=0;i<runRegion.length ; ++i) runRegion[i] = runAtlas.findRegion("Run" + (i + 1) );
	    walkAnim = new Animation<>(0.15F, runRegion);
	}

	@Override
	public void render(float delta) 
	{
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Resets the camera to the inherited base position every frame before its matrix is handed
		// to the batch.
		camera.position.x = cmeraBaseX;
		camera.position.y = cmeraBaseY;
		gdxGame.batch.setProjectionMatrix(camera.combined);
		camera.update();
		
		// update blocks for up to loadUpdateTime ms and returns true once the queue is empty. calc
		// is still the value from the previous frame, so the switch happens at least one frame
		// after progress first reaches 1, once the label has shown "100 %".
		if(Assets.manager.update(loadUpdateTime) && calc>=100) 
		{
			if(beforePlayMode=='O')
			{
				// Both death atlases must be loaded, even when the constructor skipped queuing
				// because the orcs6 marker was already present. Until then each frame lands here,
				// does nothing, and does not draw the walker.
				if(Assets.manager.isLoaded("image/monster/orcs/orcs6/die.atlas") && 
					Assets.manager.isLoaded("image/monster/orcs/heavy4/die.atlas"))
				{
					gdxGame.setScreen(new OrdealScreen(gdxGame,bossInfo,wave));
				}
			}
			else if(beforePlayMode=='B')
			{
				gdxGame.setScreen(new BossScreen(gdxGame,bossInfo,wave));
			}
			else if(beforePlayMode=='P')
			{
				// A positive value comes either from the constructor's synchronous lookup or from
				// the posted runnable.
				if(serverTime>0)
				{
					gdxGame.setScreen(new OccupyScreen(gdxGame,bossInfo,wave,serverTime));
				}
				else
				{
					// Tries the server time once more. If it is still 0 or below, the player is
					// sent back to the main screen in 'P' mode instead of entering the occupy
					// screen.
					serverTime = GameUtils.getRealServerTime();
						
					if(serverTime<=0)
					{
						gdxGame.setScreen(new MainScreen(gdxGame,'P'));
					}
					else
					{
						gdxGame.setScreen(new OccupyScreen(gdxGame,bossInfo,wave,serverTime));
					}
				}
			}
			else if(beforePlayMode=='E')
			{
				gdxGame.setScreen(new ExpeditionScreen(gdxGame,wave));
			}
			else if(beforePlayMode=='T')
			{
				gdxGame.setScreen(new TestScreen(gdxGame));
			}
		}
		else if(walkAnim!=null)
		{
			gdxGame.batch.begin();
			// The walker follows the fill edge. At percent 0.4 the fill ends at WIDTH/2 - 250 +
			// 200 = WIDTH/2 - 50, and x = WIDTH/2 - 300 + 200 = WIDTH/2 - 100. The 90 px frame
			// therefore spans from 50 px before the edge to 40 px past it.
			x = Assets.WIDTH / 2 - 300 + (percent*500);
			// The y position HEIGHT/2 + 42 places the frame just above the background bar, whose
			// top is at HEIGHT/2 - 15 + 52 = HEIGHT/2 + 37.
			gdxGame.batch.draw(walkAnim.getKeyFrame(animationTime, true), x, Assets.HEIGHT/2+42, 90, 86);
			// animationTime is only advanced on frames where the walker is drawn, so the loop
			// pauses while the screen waits on the switch branch.
			animationTime += Gdx.graphics.getDeltaTime();
			gdxGame.batch.end();
		}
		
		// With alpha 1, linear interpolation returns the target exactly (percent + (progress -
		// percent) * 1), so percent simply equals the manager's progress in the range 0 to 1.
		percent = Interpolation.linear.apply(percent, Assets.manager.getProgress(), 1);
		// Reduces to percent * 500. For example, progress 0.4 gives a width of 200.
		lodingBar.setWidth(500f - (500 - (percent*500)));
		lodingBar.invalidate();
		
		// Reduces to percent * 100, so a progress of 0.4 gives 40. The int cast on the next line
		// truncates, so 0.995 shows "99 %" and only a full 1.0 shows "100 %".
		calc = 100f - (100-(percent*100f));
		percentText.setText((int)calc+" %");
		
		// Stage actors are updated and drawn after the walker batch has ended, so the bar and
		// label are drawn on top of anything the walker overlaps.
		stage.act(delta);
		
		stage.draw();
	}
	
	/**
	 * Starts at the walker position for 0 % progress. It is recomputed on every frame where the
	 * walker is drawn.
	 */
	float x = Assets.WIDTH / 2 - 300;
	/**
	 * Seconds of walk animation played so far. It is used with looping, so it grows without being
	 * reset.
	 */
	float animationTime;
	
	/**
	 * Built by both constructors. render checks it for null before drawing.
	 */
	public Animation<TextureRegion> walkAnim;
}

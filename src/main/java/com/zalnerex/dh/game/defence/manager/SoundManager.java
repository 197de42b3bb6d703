/*
 * Loads the game's short effects and background tracks from the asset manager into two name-keyed
 * maps, then plays them under the global sound and music switches in GameUtils. Short effects take
 * one of three routes: queued into a SoundPoolThread that plays them from a background daemon
 * thread in batches about every 150 ms, played at once on the caller's thread, or held back by a
 * shared time stamp. Looping music is exclusive, so starting a looped track stops every other
 * playing one. The single instance must be created only after Assets.manager has finished loading
 * every file listed in init, because each lookup there needs the asset already loaded.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.zalnerex.dh.game.defence.utils.Assets;
import com.zalnerex.dh.game.defence.utils.GameUtils;

import java.util.Iterator;

public class SoundManager {
	/**
	 * Filled lazily by getInstance without locking, so the first call should come from one thread.
	 */
	public static SoundManager soundManager = null;
	private ObjectMap<String, Sound> sounds = null;
	private ObjectMap<String, Music> musics = null;
	/**
	 * Time stamp in milliseconds shared by every playDelay call whatever the sound name, so one
	 * delayed sound holds back all others for the delay length.
	 */
	long lastPlayed;

	SoundPoolThread soundPoolThread;
	/**
	 * Three beans, each with a 700 ms delay; playSound checks their playing flags before it plays,
	 * and they are not handed to the pool thread.
	 */
	Array<SoundPoolBean> monsterHitSound;

	public static SoundManager getInstance() {
		if (soundManager == null) {
			soundManager = new SoundManager();
		}
		return soundManager;
	}

	SoundManager() {
		soundPoolThread = null;
		monsterHitSound = new Array<SoundPoolBean>();

		// The option flags are copied into GameUtils before init so the pool thread started there
		// sees the saved settings from its first loop.
		GameUtils.isSound = DataManager.getInstance().getOption("sound");
		GameUtils.isMusic = DataManager.getInstance().getOption("music");

		init();
	}

	private void init() {
		sounds = new ObjectMap<String, Sound>();
		musics = new ObjectMap<String, Music>();

		// Keys are the names callers pass to the play and stop methods and are separate from the
		// file paths, so a key can differ from its file name, as gameOver maps to GameOverv1.
		sounds.put("uiClick", Assets.manager.get("sound/ui_click.mp3", Sound.class));
		sounds.put("uiClick2", Assets.manager.get("sound/ui_click2.mp3", Sound.class));

		sounds.put("battle", Assets.manager.get("sound/battle.mp3", Sound.class));
		sounds.put("click1", Assets.manager.get("sound/click1.mp3", Sound.class));
		sounds.put("click2", Assets.manager.get("sound/click2.mp3", Sound.class));
		sounds.put("click3", Assets.manager.get("sound/click3.mp3", Sound.class));
		sounds.put("click4", Assets.manager.get("sound/click4.mp3", Sound.class));

		sounds.put("snare", Assets.manager.get("sound/snare.mp3", Sound.class));
		sounds.put("glassbell", Assets.manager.get("sound/glassbell.mp3", Sound.class));
		sounds.put("orchestra", Assets.manager.get("sound/orchestra.mp3", Sound.class));
		sounds.put("gameOver", Assets.manager.get("sound/GameOverv1.mp3", Sound.class));
		sounds.put("boss_alarms1", Assets.manager.get("sound/boss_alarms1.mp3", Sound.class));

		sounds.put("touchSkill", Assets.manager.get("sound/touchSkill.mp3", Sound.class));
		sounds.put("coin", Assets.manager.get("sound/coin.mp3", Sound.class));
		sounds.put("fail", Assets.manager.get("sound/fail.mp3", Sound.class));
		sounds.put("item_equip", Assets.manager.get("sound/item_equip.mp3", Sound.class));
		sounds.put("itemEffect", Assets.manager.get("sound/itemEffect.mp3", Sound.class));

		sounds.put("clash01", Assets.manager.get("sound/clash01.mp3", Sound.class));
		sounds.put("clash02", Assets.manager.get("sound/clash02.mp3", Sound.class));
		sounds.put("UI_Electric_07", Assets.manager.get("sound/UI_Electric_07.mp3", Sound.class));

		sounds.put("buff1", Assets.manager.get("sound/buff1.mp3", Sound.class));
		sounds.put("buff2", Assets.manager.get("sound/buff2.mp3", Sound.class));

		// 스킬 타격
		sounds.put("arrow", Assets.manager.get("sound/arrow.mp3", Sound.class));
		sounds.put("launch1", Assets.manager.get("sound/launch1.mp3", Sound.class));
		sounds.put("launch2", Assets.manager.get("sound/launch2.mp3", Sound.class));
		sounds.put("launch3", Assets.manager.get("sound/launch3.mp3", Sound.class));
		sounds.put("launch4", Assets.manager.get("sound/launch4.mp3", Sound.class));
		sounds.put("launch5", Assets.manager.get("sound/launch5.mp3", Sound.class));
		sounds.put("launch6", Assets.manager.get("sound/launch6.mp3", Sound.class));
		sounds.put("launch7", Assets.manager.get("sound/launch7.mp3", Sound.class));
		sounds.put("launch8", Assets.manager.get("sound/launch8.mp3", Sound.class));
		sounds.put("launch9", Assets.manager.get("sound/launch9.mp3", Sound.class));
		sounds.put("launch10", Assets.manager.get("sound/launch10.mp3", Sound.class));
		sounds.put("launch11", Assets.manager.get("sound/launch11.mp3", Sound.class));
		sounds.put("launch12", Assets.manager.get("sound/launch12.mp3", Sound.class));

		sounds.put("eagle", Assets.manager.get("sound/eagle.mp3", Sound.class));
		sounds.put("blood", Assets.manager.get("sound/blood.mp3", Sound.class));
		sounds.put("airship", Assets.manager.get("sound/airship.mp3", Sound.class));
		sounds.put("magic2", Assets.manager.get("sound/magic2.mp3", Sound.class));
		sounds.put("spell", Assets.manager.get("sound/spell.mp3", Sound.class));

		// 불/바람/번개 스킬
		sounds.put("windSkill", Assets.manager.get("sound/windSkill.mp3", Sound.class));

		// 일반 타격
		sounds.put("hit37", Assets.manager.get("sound/hit37.mp3", Sound.class));
		sounds.put("hit14", Assets.manager.get("sound/hit14.mp3", Sound.class));
		sounds.put("monsterHit", Assets.manager.get("sound/monsterHit.mp3", Sound.class));

		// 얼음공격
		sounds.put("ice", Assets.manager.get("sound/ice.mp3", Sound.class));
		sounds.put("iceSkill", Assets.manager.get("sound/iceSkill.mp3", Sound.class));
		sounds.put("freeze", Assets.manager.get("sound/freeze.mp3", Sound.class));

		// 폭발
		sounds.put("explosion1", Assets.manager.get("sound/explosion1.mp3", Sound.class));
		sounds.put("explosion2", Assets.manager.get("sound/explosion2.mp3", Sound.class));
		sounds.put("explosion3", Assets.manager.get("sound/explosion3.mp3", Sound.class));
		sounds.put("explosion4", Assets.manager.get("sound/explosion4.mp3", Sound.class));

		// 부서짐
		sounds.put("die1", Assets.manager.get("sound/die1.mp3", Sound.class));
		sounds.put("die2", Assets.manager.get("sound/die2.mp3", Sound.class));
		sounds.put("die3", Assets.manager.get("sound/die3.mp3", Sound.class));
		sounds.put("die4", Assets.manager.get("sound/die4.mp3", Sound.class));
		sounds.put("die5", Assets.manager.get("sound/die5.mp3", Sound.class));

		// 드래곤,살루아
		sounds.put("dragon1", Assets.manager.get("sound/dragon1.mp3", Sound.class));
		sounds.put("dragon2", Assets.manager.get("sound/dragon2.mp3", Sound.class));
		sounds.put("dragon3", Assets.manager.get("sound/dragon3.mp3", Sound.class));
		sounds.put("dragon4", Assets.manager.get("sound/dragon4.mp3", Sound.class));
		sounds.put("dragon5", Assets.manager.get("sound/dragon5.mp3", Sound.class));

		// Music keys name the track's role (main screen, two defence stages, boss) rather than the
		// file, and playMusic compares against these keys.
		musics.put("main", Assets.manager.get("music/main.mp3", Music.class));
		musics.put("defence1", Assets.manager.get("music/ChasingVillainsLooping.mp3", Music.class));
		musics.put("defence2", Assets.manager.get("music/adventure.mp3", Music.class));
		musics.put("boss", Assets.manager.get("music/RPG-Battle-Climax.mp3", Music.class));

		// 사운드 풀 재생 스레드
		soundPoolThread = new SoundPoolThread(5, 700);
		soundPoolThread.setDaemon(true);
		soundPoolThread.start();

		for (int i = 0; i < 3; i++) {
			SoundPoolBean bean = new SoundPoolBean(700);
			monsterHitSound.add(bean);

		}
	}

	public void playSoundPoolPass(String soundPath) {
		playSoundPoolPass(soundPath, 1.0f);
	}

	/**
	 * Queues the sound in the pool thread and returns at once. Nothing is queued when sound is
	 * off, the game is idle or the name is unknown, and the pool itself drops the request when no
	 * slot is both free and ready. control is the volume passed to Sound.play.
	 */
	public void playSoundPoolPass(String soundPath, float control) {
		if (GameUtils.isSound) {
			if (!GameUtils.isIdle) {
				if (sounds.get(soundPath) == null) {

				} else
					soundPoolThread.playSound(sounds.get(soundPath), control);
			}
		}
	}

	/**
	 * Makes the same checks as playSoundPoolPass but uses the pool's pass variant, which falls
	 * back to the pool's extra slot when every regular slot is busy; a newer request can replace
	 * one still pending there.
	 */
	public void playMasterSkillSound(String soundPath, float control) {
		if (GameUtils.isSound) {
			if (!GameUtils.isIdle) {
				if (sounds.get(soundPath) == null) {

				} else
					soundPoolThread.playSoundPass(sounds.get(soundPath), control);
			}
		}
	}

	public void playMasterSkillSound(String soundPath) {
		playMasterSkillSound(soundPath, 1.0f);
	}

	public void playSound(String soundPath) {
		playSound(soundPath, 1.0f);
	}

	/**
	 * Plays on the calling thread, without the pool's delay, as soon as any monsterHitSound bean
	 * reports not playing. At most one play happens per call, and nothing plays when that array is
	 * empty or every bean is marked playing. The name must exist in the map.
	 */
	public void playSound(String soundPath, float control) {
		if (GameUtils.isSound) {
			for (int i = 0; i < monsterHitSound.size; i++) {
				if (!monsterHitSound.get(i).isPlay()) {
					sounds.get(soundPath).play(control);
					return;
				}

			}
		}
	}

	/**
	 * Stops every playing instance of that one effect; unknown names are ignored and any exception
	 * from the audio backend is swallowed.
	 */
	public void stopSound(String soundPath) {

		Sound sound = sounds.get(soundPath);
		if (sound != null) {
			try {
				sound.stop();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Fixed volumes are 0.35 for the first click and 0.7 for the second; both bypass the pool and
	 * the idle check.
	 */
	public void playSoundUiClick() {
		if (GameUtils.isSound) {
			sounds.get("uiClick").play(0.35f);
		}
	}

	public void playSoundUiClick2() {
		if (GameUtils.isSound) {
			sounds.get("uiClick2").play(0.7f);
		}
	}

	public void playMonsterHitSound(String soundPath, final float control) {
		playSoundPoolPass(soundPath, control);
	}

	/**
	 * Plays only if more than delayLength ms have passed since the last time the check passed. For
	 * example, with delayLength 700 and a previous play at 0, a call at 1000 ms plays and stamps
	 * 1000, a call at 1500 is skipped, and one at 1701 plays. The stamp is updated even when sound
	 * is off.
	 */
	public void playDelay(String soundPath, float control, long delayLength) {
		if (TimeUtils.millis() - lastPlayed > delayLength) {
			lastPlayed = TimeUtils.millis();
			playSound(soundPath, control);
		}
	}

	public void playMusic(String musicPath, boolean isLoop) {
		playMusic(musicPath, isLoop, 1.0f);
	}

	/**
	 * With isLoop true, every other playing track is stopped first, even if musicPath is unknown;
	 * the target then starts only when it is not already playing and music is enabled, so repeated
	 * calls do not restart it. With isLoop false the call plays nothing and instead stops the
	 * target if it is set to loop.
	 */
	public void playMusic(String musicPath, boolean isLoop, float control) {
		if (isLoop) {
			Iterator<String> iterator = musics.keys().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!key.equals(musicPath)) {
					Music music = musics.get(key);
					if (music.isPlaying()) {
						music.stop();
					}
				}
			}
		}

		Music music = musics.get(musicPath);
		if (music == null) {
			return;
		}

		if (isLoop) {
			if (!music.isPlaying() && GameUtils.isMusic) {
				music.setLooping(true);
				music.setVolume(control);
				music.play();
			}
		} else {
			if (music.isLooping()) {
				music.stop();
			}
		}
	}

	/**
	 * Stops all tracks without changing the music option, so a later playMusic call can start
	 * music again.
	 */
	public void stopMusic() {
		for (Music music : musics.values()) {
			if (music.isPlaying()) {
				music.stop();
			}
		}
	}

	/**
	 * The whole loop runs inside one try, so an exception from one sound leaves the later sounds
	 * in the map unstopped.
	 */
	public void stopSound() {
		try {
			for (Sound sound : sounds.values()) {
				sound.stop();
			}
		} catch (Exception e) {

		}
	}

}

/*
 * Single shared entry point for sound effects and music. The constructor copies the sound and
 * music option flags from SaveData into UiHelper, and loadAll registers assets taken from
 * AssetLoader.assets under short names. loadAll also starts a daemon SoundThread with five slots
 * and creates three local slots. Queued methods hand the sound to that thread, which plays it on
 * its next pass and may drop it under rate limiting. playSoundIfIdle, playSoundIfIdleAt and the UI
 * click methods play directly on the calling thread. Music has its own path: a looping request
 * stops the other tracks and starts the named one, and a non-looping request only stops the named
 * track.
 */
package game.audio;

import app.core.AssetLoader;
import app.core.UiHelper;
import media.MusicAsset;
import media.SoundAsset;
import util2.DialogRegistry;
import util2.ObjectList;

public class SoundManager {

	public static SoundManager instance = null;

	/**
	 * Short names used by callers, for example "click1" for sound/click1.mp3 and "boss" for the
	 * battle-climax track.
	 */
	private DialogRegistry<String, SoundAsset> sounds = null;
	private DialogRegistry<String, MusicAsset> musics = null;
	/**
	 * Created and started in loadAll, then shared by every queued play call.
	 */
	SoundThread soundThread = null; // 사운드 관리
	// 풀링
	ObjectList<SoundSlot> slots = new ObjectList<>();

	SoundManager() {
	    // The flags are read only once, here. Later changes must be made on UiHelper, which is
	    // what every play method checks.
	    UiHelper.soundEnabled =SaveData.getInstance().isOptionOn("sound");
	    UiHelper.musicEnabled =SaveData.getInstance().isOptionOn("music"); 

		loadAll();
	}

	/**
	 * The first call loads everything, so each listed path must already be available from
	 * AssetLoader.assets by then.
	 */
	public static SoundManager getInstance() {
		if (instance == null) instance = new SoundManager();

		return instance;
	}

	private void loadAll() {
		sounds = new DialogRegistry<>();
		musics = new DialogRegistry<>();

		// SOUND
		sounds.put("uiClick", AssetLoader.assets.get("sound/ui_click.mp3", SoundAsset.class));
		sounds.put("uiClick2", AssetLoader.assets.get("sound/ui_click2.mp3", SoundAsset.class));

		sounds.put("battle", AssetLoader.assets.get("sound/battle.mp3", SoundAsset.class));
		
		sounds.put("click1", AssetLoader.assets.get("sound/click1.mp3", SoundAsset.class));
		sounds.put("click2", AssetLoader.assets.get("sound/click2.mp3", SoundAsset.class));
		sounds.put("click3", AssetLoader.assets.get("sound/click3.mp3", SoundAsset.class));
		sounds.put("click4", AssetLoader.assets.get("sound/click4.mp3", SoundAsset.class));

		sounds.put("snare", AssetLoader.assets.get("sound/snare.mp3", SoundAsset.class));
		sounds.put("glassbell", AssetLoader.assets.get("sound/glassbell.mp3", SoundAsset.class));
		sounds.put("orchestra", AssetLoader.assets.get("sound/orchestra.mp3", SoundAsset.class));

		sounds.put("gameOver", AssetLoader.assets.get("sound/GameOverv1.mp3", SoundAsset.class));
		sounds.put("boss_alarms1", AssetLoader.assets.get("sound/boss_alarms1.mp3", SoundAsset.class));

		sounds.put("touchSkill", AssetLoader.assets.get("sound/touchSkill.mp3", SoundAsset.class));
		
		sounds.put("coin", AssetLoader.assets.get("sound/coin.mp3", SoundAsset.class));
		sounds.put("fail", AssetLoader.assets.get("sound/fail.mp3", SoundAsset.class));
		sounds.put("item_equip", AssetLoader.assets.get("sound/item_equip.mp3", SoundAsset.class));

		sounds.put("itemEffect", AssetLoader.assets.get("sound/itemEffect.mp3", SoundAsset.class));
		
		sounds.put("clash01", AssetLoader.assets.get("sound/clash01.mp3", SoundAsset.class));
		sounds.put("clash02", AssetLoader.assets.get("sound/clash02.mp3", SoundAsset.class));
		sounds.put("UI_Electric_07", AssetLoader.assets.get("sound/UI_Electric_07.mp3", SoundAsset.class));
		
		sounds.put("buff1", AssetLoader.assets.get("sound/buff1.mp3", SoundAsset.class));
		sounds.put("buff2", AssetLoader.assets.get("sound/buff2.mp3", SoundAsset.class));
		sounds.put("arrow", AssetLoader.assets.get("sound/arrow.mp3", SoundAsset.class));
		
		sounds.put("launch1", AssetLoader.assets.get("sound/launch1.mp3", SoundAsset.class));
		sounds.put("launch2", AssetLoader.assets.get("sound/launch2.mp3", SoundAsset.class));
		sounds.put("launch3", AssetLoader.assets.get("sound/launch3.mp3", SoundAsset.class));
		sounds.put("launch4", AssetLoader.assets.get("sound/launch4.mp3", SoundAsset.class));
		sounds.put("launch5", AssetLoader.assets.get("sound/launch5.mp3", SoundAsset.class));
		sounds.put("launch6", AssetLoader.assets.get("sound/launch6.mp3", SoundAsset.class));
		sounds.put("launch7", AssetLoader.assets.get("sound/launch7.mp3", SoundAsset.class));
		sounds.put("launch8", AssetLoader.assets.get("sound/launch8.mp3", SoundAsset.class));
		sounds.put("launch9", AssetLoader.assets.get("sound/launch9.mp3", SoundAsset.class));
		sounds.put("launch10", AssetLoader.assets.get("sound/launch10.mp3", SoundAsset.class));
		sounds.put("launch11", AssetLoader.assets.get("sound/launch11.mp3", SoundAsset.class));
		sounds.put("launch12", AssetLoader.assets.get("sound/launch12.mp3", SoundAsset.class));
		
		sounds.put("eagle", AssetLoader.assets.get("sound/eagle.mp3", SoundAsset.class));
		sounds.put("blood", AssetLoader.assets.get("sound/blood.mp3", SoundAsset.class));
		sounds.put("airship", AssetLoader.assets.get("sound/airship.mp3", SoundAsset.class));
		sounds.put("magic2", AssetLoader.assets.get("sound/magic2.mp3", SoundAsset.class));
		
		sounds.put("spell", AssetLoader.assets.get("sound/spell.mp3", SoundAsset.class));
		sounds.put("windSkill", AssetLoader.assets.get("sound/windSkill.mp3", SoundAsset.class));

		sounds.put("hit37", AssetLoader.assets.get("sound/hit37.mp3", SoundAsset.class));
		sounds.put("hit14", AssetLoader.assets.get("sound/hit14.mp3", SoundAsset.class));
		sounds.put("monsterHit", AssetLoader.assets.get("sound/monsterHit.mp3", SoundAsset.class));

		sounds.put("ice", AssetLoader.assets.get("sound/ice.mp3", SoundAsset.class));
		sounds.put("iceSkill", AssetLoader.assets.get("sound/iceSkill.mp3", SoundAsset.class));
		sounds.put("freeze", AssetLoader.assets.get("sound/freeze.mp3", SoundAsset.class));
		
		sounds.put("explosion1", AssetLoader.assets.get("sound/explosion1.mp3", SoundAsset.class));
		sounds.put("explosion2", AssetLoader.assets.get("sound/explosion2.mp3", SoundAsset.class));
		sounds.put("explosion3", AssetLoader.assets.get("sound/explosion3.mp3", SoundAsset.class));
		sounds.put("explosion4", AssetLoader.assets.get("sound/explosion4.mp3", SoundAsset.class));
		
		sounds.put("die1", AssetLoader.assets.get("sound/die1.mp3", SoundAsset.class));
		sounds.put("die2", AssetLoader.assets.get("sound/die2.mp3", SoundAsset.class));
		sounds.put("die3", AssetLoader.assets.get("sound/die3.mp3", SoundAsset.class));
		sounds.put("die4", AssetLoader.assets.get("sound/die4.mp3", SoundAsset.class));
		sounds.put("die5", AssetLoader.assets.get("sound/die5.mp3", SoundAsset.class));
		
		sounds.put("dragon1", AssetLoader.assets.get("sound/dragon1.mp3", SoundAsset.class));
		sounds.put("dragon2", AssetLoader.assets.get("sound/dragon2.mp3", SoundAsset.class));
		sounds.put("dragon3", AssetLoader.assets.get("sound/dragon3.mp3", SoundAsset.class));
		sounds.put("dragon4", AssetLoader.assets.get("sound/dragon4.mp3", SoundAsset.class));
		sounds.put("dragon5", AssetLoader.assets.get("sound/dragon5.mp3", SoundAsset.class));

		
		
		// MUSIC
		musics.put("main", AssetLoader.assets.get("music/main.mp3", MusicAsset.class));
		musics.put("defence1", AssetLoader.assets.get("music/ChasingVillainsLooping.mp3", MusicAsset.class));
		musics.put("defence2", AssetLoader.assets.get("music/adventure.mp3", MusicAsset.class));
		musics.put("boss", AssetLoader.assets.get("music/RPG-Battle-Climax.mp3", MusicAsset.class));

		// Sound Thread 생성 및 실행
		soundThread = new SoundThread(5, 700);
		// A daemon thread does not keep the JVM running when the application exits.
		soundThread.setDaemon(true);
		soundThread.start();

		for (int i = 0; i < 3; i++) {
			SoundSlot slot = new SoundSlot(700);
			slots.add(slot);
		}
	}

	public void playSound(String name) {
		playSoundQueued(name, 1.0f);
	} // playSound

	/**
	 * Uses enqueueWithFallback. When none of the five slots is both ready and free, the sound goes
	 * to the thread's single extra slot and replaces anything still waiting there.
	 */
	public void playSoundQueued(String name, float v) {
		// Sound is also muted while UiHelper.isIdle is set, matching the check in
		// SoundThread.run.
		if (!UiHelper.soundEnabled || UiHelper.isIdle) return;
		// Unknown names are dropped without error.
		if (sounds.get(name) == null) return;

		soundThread.enqueueWithFallback(sounds.get(name), v);
	} // playSoundQueued
	
	public void playSoundNowScaled(String name, float vol) {
	    playSoundNowAt(name, vol);
	}

	public void playMusic(String name, boolean loop) {
		playMusicWithVolume(name, loop, 1.0f);
	} // playMusic

	/**
	 * With loop true, every other playing track is stopped first, even when music is disabled. The
	 * named track then starts only if it is not already playing, so repeating a call does not
	 * restart it. With loop false the named track is stopped, not played once. Example:
	 * playMusic("boss", true) while "main" plays stops "main" and loops "boss" at volume 1.0.
	 */
	public void playMusicWithVolume(String name, boolean loop, float volume) {
		if (loop) {
			for (String s : musics.keys()) {
				if (!s.equals(name)) {
					MusicAsset ma = musics.get(s);
					if (ma.isPlaying()) {
						ma.stop();
					}
				}
			}
		}

		MusicAsset asset = musics.get(name);
		if (asset == null) return;

		if (loop) {
			if (!asset.isPlaying() && UiHelper.musicEnabled) {
				asset.setLooping(true);
				asset.setVolume(volume);
				asset.play();
			}
		} else {
			if (asset.isActive()) {
				asset.stop();
			}
		}
	} // playMusicWithVolume

	public void playSoundIfIdle(String name) { // 기본 볼륨 1.0
		playSoundIfIdleAt(name, 1.0f);
	}

	/**
	 * Plays directly at most once, if any of the three local slots is not pending; the slot itself
	 * is not used for playback. There is no check for an unknown name here, so the name must be
	 * registered.
	 */
	public void playSoundIfIdleAt(String name, float volume) { // 볼륨 지정형
		if (!UiHelper.soundEnabled) return;

		for (int i = 0; i < slots.size; i++) {
			if (slots.get(i).isPending() == false) {
				((SoundAsset) sounds.get(name)).play(volume);
				break;
			}
		}
	} // playSoundIfIdleAt

	public void playSoundNow(String name) {
		playSoundNowAt(name, 1.0f);
	}

	/**
	 * Uses enqueue without a fallback. Six calls within 700 fill the five slots one each, and the
	 * sixth sound is dropped.
	 */
	public void playSoundNowAt(String name, float vol01) {
		if (!UiHelper.soundEnabled || UiHelper.isIdle) return;

		if (sounds.get(name) == null) return;

		soundThread.enqueue(sounds.get(name), vol01);
	}

	/**
	 * Plays directly at a fixed volume of 0.35, skipping the thread and the isIdle check.
	 */
	public void playUiClick() {
		if (!UiHelper.soundEnabled) return;
		((SoundAsset) sounds.get("uiClick")).play(0.35f);
	}

	public void playUiClickAlt() {
		if (!UiHelper.soundEnabled) return;
		((SoundAsset) sounds.get("uiClick2")).play(0.7f);
	}

	public void stopAllMusic() {
		for (MusicAsset m : musics.values()) {
			if (m.isPlaying()) m.stop();
		}
	}

	/**
	 * An exception ends the loop, so the sounds after the one that threw are not stopped.
	 */
	public void stopAllSounds() {
		try {

			for (SoundAsset s : sounds.values()) {
				s.stop();
			}

		} catch (Exception e) {}
	}

	/**
	 * Unknown names are ignored, and any exception from stop is swallowed.
	 */
	public void stopSound(String name) {
		SoundAsset s = sounds.get(name);
		if (s != null) {
			try {
				s.stop();
			} catch (Exception e) {}
		}
	}

}

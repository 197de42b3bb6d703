/*
 * Holds one sound and its volume waiting to play. schedule marks the slot pending, fire plays the
 * sound and clears the flag, and isReady limits how often the slot can be reused to once per
 * interval.
 */
package game.audio;

import media.SoundAsset;
import util2.Clock;

class SoundSlot {

	SoundAsset sound;
	long lastPlayed = 0;
	float volume = 1.0f;
	long interval;
	boolean pending;

	SoundSlot(long interval) {
		this.interval = interval;
		pending = false;
	}

	public void schedule(SoundAsset sound, float volume) {
		this.sound = sound;
		this.volume = volume;
		pending = true;
	}

	public boolean isPending() {
		return pending;
	}

	/**
	 * Each true result restarts the interval, so calling this changes the slot's state.
	 */
	public boolean isReady() {
		if (Clock.millis() - lastPlayed > interval) {
			lastPlayed = Clock.millis();
			return true;
		}
		return false;
	}

	public void fire() {
		if (this.sound != null) this.sound.play(this.volume);
		pending = false;
	}

}

/*
 * Background loop that plays sounds placed into a fixed set of slots. Both enqueue methods pick
 * the first slot that is both ready and not pending. When there is no such slot, enqueue drops the
 * sound and enqueueWithFallback overwrites the single extra slot. Each pass of run fires all
 * pending slots and then sleeps 150. While sound is off or UiHelper.isIdle is set, it sleeps 1000
 * instead, and scheduled sounds stay pending until playback resumes.
 */
package game.audio;

import app.core.UiHelper;
import media.SoundAsset;
import util2.ObjectList;

class SoundThread extends Thread {

	private boolean running = true;
	ObjectList<SoundSlot> slots = new ObjectList<>(); // 사운드 슬롯
	/**
	 * Holds only the latest fallback sound, because each fallback call overwrites it.
	 */
	SoundSlot extraSlot = null; // 추가 슬롯

	// 생성자
	SoundThread(int amount, long interval) {
		boolean isOk = true;

		running = isOk;

		for (int i = 0; i < amount; i++) {
			SoundSlot o = new SoundSlot(interval);
			slots.add(o);
		}

		this.extraSlot = new SoundSlot(interval);
	} // SoundThread

	public void enqueue(SoundAsset sound, float volume) {
		int n = -1;

		for (int i = 0; i < slots.size; i++) {
			// isReady runs first, so it restarts a slot's timer even when that slot then turns out
			// to be pending.
			if (slots.get(i).isReady() && !slots.get(i).isPending()) {
				n = i;
				break;
			}
		}

		if (n >= 0) {
			SoundSlot node = slots.get(n);
			node.schedule(sound, volume);
		}
	} // enqueue

	public void enqueueWithFallback(SoundAsset sound, float volume) {
		int n = -1;
		for (int i = 0; i < slots.size; i++) {
			if (slots.get(i).isReady() && !slots.get(i).isPending()) {
				n = i;
				break;
			}
		}

		if (n == -1) { // 모든 슬롯이 사용중인 경우 extraSlot 사용
			extraSlot.schedule(sound, volume);
			return;
		}

		if (n >= 0) {
			SoundSlot node = slots.get(n);
			node.schedule(sound, volume);
		}
	} // enqueueWithFallback

	@Override
	public void run() {
		try {
			while (running) {
				if (!UiHelper.soundEnabled || UiHelper.isIdle) {
					sleep(1000);
					continue;
				}

				for (int i = 0; i < slots.size; i++) {
					if (slots.get(i).isPending()) slots.get(i).fire();
				}

				if (extraSlot.isPending()) extraSlot.fire();

				sleep(150);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	} // run

}

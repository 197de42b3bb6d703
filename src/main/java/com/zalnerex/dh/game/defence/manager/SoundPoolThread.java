/*
 * Plays queued effects in the background. The producer methods store a sound in the first pooled
 * bean that is both ready and idle, and run plays each pending bean about every 150 ms while sound
 * is on and the game is not idle, otherwise checking once a second. Pending sounds stay queued
 * while playback is paused.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.zalnerex.dh.game.defence.utils.GameUtils;

class SoundPoolThread extends Thread {
    private boolean flag = true;
    Array<SoundPoolBean> soundPoolArr = new Array<>();
    /**
     * Overflow slot used only by playSoundPass; a second overflow request before the next pass of
     * run replaces the first.
     */
    SoundPoolBean otherSound = null;

    SoundPoolThread(int poolCount, long delay) {
        flag = true;
        for (int i = 0; i < poolCount; i++) {
            SoundPoolBean bean = new SoundPoolBean(delay);
            soundPoolArr.add(bean);
        }

        otherSound = new SoundPoolBean(delay);
    }

    /**
     * isReady is checked before isPlay, so a ready bean that is still pending has its time stamp
     * reset even though it is skipped. When no bean passes both checks, the sound is dropped.
     */
    public void playSound(Sound sound, float control) {
        for (int i = 0; i < soundPoolArr.size; i++) {
            if (soundPoolArr.get(i).isReady()) {
                if (!soundPoolArr.get(i).isPlay()) {
                    soundPoolArr.get(i).addSound(sound, control);
                    break;
                }
            }
        }
    }

    public void playSoundPass(Sound sound, float control) {
        boolean isPlay = false;
        for (int i = 0; i < soundPoolArr.size; i++) {
            if (soundPoolArr.get(i).isReady()) {
                if (!soundPoolArr.get(i).isPlay()) {
                    soundPoolArr.get(i).addSound(sound, control);
                    isPlay = true;
                    break;
                }
            }
        }

        if (!isPlay) {
            otherSound.addSound(sound, control);
        }
    }

    @Override
    public void run() {
        try {
            while (this.flag) {
                if (GameUtils.isSound) {
                    if (!GameUtils.isIdle) {
                        for (int i = 0; i < soundPoolArr.size; i++) {
                            if (soundPoolArr.get(i).isPlay()) {
                                soundPoolArr.get(i).playSound();
                            }
                        }

                        if (this.otherSound.isPlay()) {
                            otherSound.playSound();
                        }

                        Thread.sleep(150);
                        continue;
                    }
                }
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

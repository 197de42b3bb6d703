/*
 * One slot of the sound pool: addSound marks a sound as pending, playSound plays it and clears the
 * mark, and isReady is a time check.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;

class SoundPoolBean {
    long lastPlayed = 0;
    long delay = 0;
    float control = 1;
    Sound sound;
    boolean isPlay = false;

    SoundPoolBean(long delay) {
        this.delay = delay;
        this.isPlay = false;
    }

    /**
     * True when more than delay ms have passed since the last true result, and stamps the time
     * when it is; because lastPlayed starts at 0, the first call passes.
     */
    public boolean isReady() {
        if (TimeUtils.millis() - lastPlayed > delay) {
            lastPlayed = TimeUtils.millis();
            return true;
        }
        return false;
    }

    public boolean isPlay() {
        return this.isPlay;
    }

    public void addSound(Sound sound, float control) {
        this.sound = sound;
        this.control = control;
        this.isPlay = true;
    }

    public void playSound() {
        if (this.sound != null) this.sound.play(this.control);
        this.isPlay = false;
    }
}

/*
 * Rate-limits an event: isPlay returns true only when more than delay milliseconds have passed
 * since it last returned true.
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.utils.TimeUtils;

class SoundMonsterHitBean {
    long lastPlayed = 0;
    long delay = 0;

    SoundMonsterHitBean(long delay) {
        this.delay = delay;
    }

    public boolean isPlay() {

        // Strict comparison: a call exactly delay ms after the last success still returns false.
        if (TimeUtils.millis() - lastPlayed > delay) {
            lastPlayed = TimeUtils.millis();
            return true;
        }

        return false;

    }

}

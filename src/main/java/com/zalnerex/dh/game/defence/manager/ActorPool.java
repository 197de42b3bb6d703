package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.utils.Pool;

/**
 * Interface for poolable objects
 */
public interface ActorPool extends Pool.Poolable {

    /**
     * Check if the object is complete
     * @return true if object is complete
     */
    boolean isComplete();
}

package game.audio;

import J0.ObjectPool;

/**
 * Interface for poolable objects
 */
public interface Completable extends ObjectPool.Poolable {

    /**
     * Check if the object is complete
     * @return true if object is complete
     */
    boolean isComplete();
}

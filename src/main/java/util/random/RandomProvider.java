/*
 * Gives random numbers from the calling thread's own ThreadLocalRandom, fetched on every
 * getDelegate call, so threads share no generator state.
 */
package util.random;

import randomsource.DelegatingRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomProvider extends DelegatingRandom {
    @Override
    public Random getDelegate() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return random;
    }
}

package work;

import androidx.work.ListenableWorker;

import model.WorkSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Id, spec and tags are fixed when the builder builds and are exposed without copying.
 */
public abstract class WorkRequest {

    private UUID mId;
    private WorkSpec mWorkSpec;
    private Set<String> mTags;

    protected WorkRequest(UUID id, WorkSpec workSpec, Set<String> tags) {
        mId = id;
        mWorkSpec = workSpec;
        mTags = tags;
    }

    /**
     * Provides the unique ID of this unit of work.
     *
     * @return The string form of the work's {@link UUID}
     */
    public String getStringId() {
        return mId.toString();
    }

    /**
     * Gets the tags for this work.
     *
     * @return A {@link Set} containing all tags for this work
     */
    public Set<String> getTags() {
        return mTags;
    }

    /**
     * Gets the underlying {@link WorkSpec} for this unit of work.
     *
     * @return The {@link WorkSpec} for this unit of work
     */
    public WorkSpec getWorkSpec() {
        return mWorkSpec;
    }

    /**
     * A builder for {@link WorkRequest}s.
     *
     * @param <B> The concrete Builder type
     * @param <W> The concrete {@link WorkRequest} type
     */
    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        UUID mId;
        WorkSpec mWorkSpec;
        Set<String> mTags;
        boolean a = false;
        Class<? extends ListenableWorker> mWorkerClass;

        /**
         * The worker class name is both the spec's worker name and a default tag, so every request
         * can be found by its class.
         */
        Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
            mId = UUID.randomUUID();
            mWorkSpec = new WorkSpec(mId.toString(), workerClass.getName());
            mTags = new HashSet<>();
            addTag(workerClass.getName());
        }

        abstract B self();

        /**
         * Adds a tag to the {@link WorkRequest}.
         *
         * @param tag A tag for the WorkRequest
         * @return The current {@link Builder}
         */
        public final B addTag(String tag) {
            mTags.add(tag);
            return self();
        }

        /**
         * Adds {@link Constraints} to the {@link WorkRequest}.
         *
         * @param constraints {@link Constraints} for the enqueued work
         * @return The current {@link Builder}
         */
        public final B setConstraints(Constraints constraints) {
            mWorkSpec.constraints = constraints;
            return self();
        }

        /**
         * Sets the given {@link androidx.work.b_2} on the underlying {@link WorkSpec}.
         *
         * @param value The value to store in the work spec
         * @return The current {@link Builder}
         */
        public final B f(androidx.work.b_2 value) {
            mWorkSpec.e = value;
            return self();
        }

        /**
         * Builds a {@link WorkRequest} based on this {@link Builder}.
         *
         * @return A new {@link WorkRequest}
         */
        public final W build() {
            // The request is created before the expedited check, so a failing build has still
            // called createRequest with the current spec.
            W returnValue = createRequest();

            Constraints constraints = mWorkSpec.constraints;
            // Only network and storage constraints may be combined with expedited work; the four
            // flags checked here count as unsupported.
            boolean hasUnsupportedConstraints = constraints.e() || constraints.f() || constraints.g() || constraints.h();
            if (mWorkSpec.expedited && hasUnsupportedConstraints) {
                throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
            }

            // Create a new id and a new WorkSpec so this WorkRequest.Builder can be used multiple
            // times to build multiple WorkRequest objects.

            mId = UUID.randomUUID();
            // The copy keeps every setting but gets the new id below, so later builder calls never
            // change a request already built.
            mWorkSpec = new WorkSpec(mWorkSpec);

            mWorkSpec.id = mId.toString();

            return returnValue;
        }

        // Creates a non-null instance of the WorkRequest given current configuration.
        abstract W createRequest();
    }
}

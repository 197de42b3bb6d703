/*
 * Ties a SavedStateRegistry to an owner's lifecycle. create goes through the Companion, rejects a
 * null owner and builds a controller holding a fresh registry. performAttach runs only while the
 * lifecycle is INITIALIZED: it registers a Recreator observer, attaches the registry and marks the
 * controller attached. performRestore attaches first if needed and refuses to run once the owner
 * is at least STARTED; performSave hands the output bundle to the registry.
 */
package savedstate;

import runtime.DefaultConstructorMarker;
import runtime.Preconditions;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateRegistryController {
    public static final Companion Companion = new Companion(null);
    private final SavedStateRegistryOwner owner;
    private final SavedStateRegistry savedStateRegistry;
    /**
     * Set by performAttach, and read by performRestore to attach on demand; a restore without an
     * earlier attach therefore works only while the lifecycle is still INITIALIZED.
     */
    private boolean restored;

    /**
     * Forwarding constructor through which Companion.create reaches the private one; the marker
     * argument is ignored.
     */
    public /* synthetic */ SavedStateRegistryController(SavedStateRegistryOwner savedStateRegistryOwner, DefaultConstructorMarker defaultConstructorMarker) {
        this(savedStateRegistryOwner);
    }

    private SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public static final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
        return Companion.create(owner);
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(this.owner));
        this.savedStateRegistry.performAttach(lifecycle);
        this.restored = true;
    }

    public final void performRestore(Bundle bundle) {
        if (!this.restored) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
        }
        this.savedStateRegistry.performRestore(bundle);
    }

    public final void performSave(Bundle outBundle) {
        Preconditions.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final SavedStateRegistryController create(SavedStateRegistryOwner owner) {
            Preconditions.checkNotNullParameter(owner, "owner");
            return new SavedStateRegistryController(owner, null);
        }
    }
}

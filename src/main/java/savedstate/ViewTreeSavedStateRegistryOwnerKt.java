/*
 * Stores the owner as a tag on the view under ViewTreeIds.viewTreeOwnerTagId; the view must be
 * non-null, but the owner is not checked.
 */
package savedstate;

import runtime.Preconditions;

import android.view.View;

public final class ViewTreeSavedStateRegistryOwnerKt {
    public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateRegistryOwner savedStateRegistryOwner) {
        Preconditions.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTreeIds.viewTreeOwnerTagId, savedStateRegistryOwner);
    }
}

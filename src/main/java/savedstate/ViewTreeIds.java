/*
 * Holds the resource id used as the view-tag key for the owner.
 */
package savedstate;

public final class ViewTreeIds {

    public static int viewTreeOwnerTagId = R.id.view_tree_saved_state_registry_owner;
}

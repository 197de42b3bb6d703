/*
 * Abstract Android Drawable subclass that adds no members of its own.
 */
package drawing;

import android.graphics.drawable.Drawable;

abstract class DrawableBase extends Drawable
{
}

/*
 * Drawable that renders nothing, ignores alpha and color filters, and reports translucent opacity.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public class DrawableStub extends DrawableBase
{
	@Override
	public void draw(Canvas canvas)
	{
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}

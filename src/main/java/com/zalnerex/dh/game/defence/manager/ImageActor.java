/*
 * Shows a TextureRegion as an Image inside an actor whose bounds are widened by padding on every
 * side, so the icon keeps the given (x, y) and size while the actor's area is larger. With padding
 * 4 and a 32x32 region at (100, 100), the bounds are (96, 96, 40, 40).
 */
package com.zalnerex.dh.game.defence.manager;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ImageActor extends Actor {

	Image icon = null;
	private int padding = 0;
	
	public ImageActor(TextureRegion region, int padding, int x, int y) {
		icon = new Image(region);
		this.padding = padding;
		setBounds(
				x - this.padding, 
				y - this.padding, 
				region.getRegionWidth() + (this.padding * 2), 
				region.getRegionHeight() + (this.padding * 2));
	}
	
	public ImageActor(TextureRegion region, int padding, int x, int y, int width, int height) {
		icon = new Image(region);
		icon.setWidth(width);
		icon.setHeight(height);
		this.padding = padding;
		setBounds(
				x - this.padding, 
				y - this.padding, 
				width + (this.padding * 2), 
				height + (this.padding * 2));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The icon is placed again on every draw, so moving the actor also moves the icon, padding
		// pixels in from the actor's corner.
		icon.setPosition(getX()+padding, getY()+padding);
		icon.draw(batch, parentAlpha);
	}
	
}

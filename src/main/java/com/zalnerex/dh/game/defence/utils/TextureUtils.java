/*
 * Desktop tool that packs one category of source images into a texture atlas with libGDX
 * TexturePacker and then exits.
 */
package com.zalnerex.dh.game.defence.utils;

import com.badlogic.gdx.tools.texturepacker.TexturePacker;

import java.io.File;

public class TextureUtils {
	public static void main(String[] args) {

		String category[] = new String[] {  "gui", "icon", "weapon", "effect", "otherEffect", "hero_pack", "item", "treasure", "monster_pack", "hit", "map_pack", "item_pack"};
		// Index into category: 7 selects "treasure", so images are read from
		// desktop/docs/textures/treasure under the working directory's parent and written to
		// android/assets/image/treasure.
		int modular = 7;
			String path = category[modular];
			String dir = System.getProperty("user.dir");
	    	String dst = new String("");

			File file = new File(dir);
			dir = file.getParent()+"/desktop/docs/textures/"+path;

			TexturePacker.Settings settings = new TexturePacker.Settings();

			// The listed categories write into the Android assets; all others write the atlas back
			// into their source folder.
			if (path.equals("gui") || path.equals("icon") || path.equals("item") || path.equals("treasure")) {
		    	dst = file.getParent()+"/android/assets/image/"+path;
			} else if (path.equals("weapon") || path.equals("hit")) {
		    	dst = file.getParent()+"/android/assets/image/"+path;
			} else {
		    	dst = dir;
			}

			// Categories not listed here, treasure among them, keep TexturePacker's default page
			// size limits.
			if (path.equals("hit")) {
			    settings.maxWidth = 4096;
			    settings.maxHeight = 4096;
			} else if (path.equals("effect")) {
			    settings.maxWidth = 2048;
			    settings.maxHeight = 1024;
			} else if (path.equals("icon") || path.equals("hero_pack")) {
			    settings.maxWidth = 2048;
			    settings.maxHeight = 2048;
			} else if (path.equals("gui")) {
			    settings.maxWidth = 2048;
			    settings.maxHeight = 1024;
			}

			System.out.println(dir);
			// The last argument names the output pack file after the category.
			TexturePacker.process(settings, dir, dst, path);
			System.out.println("success");
			System.exit(0);
	}
}

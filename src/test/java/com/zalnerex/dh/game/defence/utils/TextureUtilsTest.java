/*
 * Runs TextureUtils' main in a separate JVM with the test's classpath, using a new "work" folder
 * inside a temporary folder as its working folder. Before that it writes two small PNGs under
 * desktop/docs/textures/treasure beside that folder. It then reads the atlas written under
 * android/assets/image/treasure and checks that both image names are listed. The process's
 * combined output goes to a log file that serves as the assertion message.
 */
package com.zalnerex.dh.game.defence.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextureUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The packer, started as the README does in its own JVM from a new working folder, packs both images of
	 *  desktop/docs/textures/treasure beside that folder into android/assets/image/treasure/treasure.atlas. */
	@Test
	public void thePackerPacksTheTreasureImagesIntoTheAtlas() throws Exception {
		// Built against the temporary root, the parent of the working folder, since the packer
		// finds its input from there.
		File images = new File(folder.getRoot(), "desktop/docs/textures/treasure");
		assertTrue(images.mkdirs());
		// Two sizes, 8 x 8 and 8 x 16, so the packer has two distinct regions to place.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(images, "ruby.png"));
		ImageIO.write(new BufferedImage(8, 16, BufferedImage.TYPE_INT_RGB), "png", new File(images, "crown.png"));
		File log = new File(folder.getRoot(), "packer.log");
		Process packer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), TextureUtils.class.getName())
				.directory(folder.newFolder("work")).redirectErrorStream(true).redirectOutput(log).start();
		// Waits at most 120 seconds. destroyForcibly then kills a packer that hung and does
		// nothing to one that has already ended.
		boolean ended = packer.waitFor(120, TimeUnit.SECONDS);
		packer.destroyForcibly();
		assertTrue("the packer did not end", ended);
		String output = new String(Files.readAllBytes(log.toPath()));
		// The packer's log is the message, so a non-zero exit shows its output.
		assertEquals(output, 0, packer.exitValue());
		List<String> atlas = Files.readAllLines(new File(folder.getRoot(), "android/assets/image/treasure/treasure.atlas").toPath());
		// containsAll compares whole lines, so each image name must stand alone as a line of the
		// atlas.
		assertTrue(output + atlas, atlas.containsAll(Arrays.asList("ruby", "crown")));
	}
}

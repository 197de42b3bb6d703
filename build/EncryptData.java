import com.zalnerex.dh.game.defence.utils.EncryptUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Build step (pom.xml, process-classes): encrypts each plain JSON source in args[0] (src/main/data/xx.json)
 * with the game's own EncryptUtils into args[1]/xx (target/classes/data/xx), the file DataManager.init reads
 * through EncryptUtils.decryptFile. The key is the one EncryptUtils.main uses and GdxGame hands to setP.
 */
public class EncryptData {
	public static void main(String[] args) throws Exception {
		File src = new File(args[0]);
		File dst = new File(args[1]);
		dst.mkdirs();
		EncryptUtils eu = EncryptUtils.getInstance();
		// This key must match the one GdxGame.create sets, or the game cannot decrypt these files.
		eu.setP("changeme_key_16b");
		File[] files = src.listFiles((d, n) -> n.endsWith(".json"));
		if (files == null || files.length == 0) throw new IllegalStateException("no data sources in " + src);
		for (File f : files) {
			// The listFiles filter guarantees the suffix, so dropping five characters turns
			// "monster.json" into "monster".
			File out = new File(dst, f.getName().substring(0, f.getName().length() - ".json".length()));
			eu.encryptFile(new FileInputStream(f), new FileOutputStream(out)); // closes both streams
			System.out.println("data: " + f.getName() + " -> " + out);
		}
	}
}

/*
 * Stand-in for the hydra library, which no registry serves: only what the game calls.
 */
package hydra.util;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Loads images and text files from a directory, or from the same path on the class path where
 * the directory holds no such file.
 */
public class LoadManager {

    /** Returns null where the image is missing. */
    public static Image loadImage(String dir, String name) {
        try {
            URL url = find(dir, name);
            return url == null ? null : ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    /** Returns null where the file is missing. */
    public static BufferedReader createReader(String dir, String name) {
        try {
            URL url = find(dir, name);
            return url == null ? null
                    : new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    private static URL find(String dir, String name) throws IOException {
        File file = new File(dir, name);
        if (file.isFile())
            return file.toURI().toURL();
        String path = (dir + "/" + name).replace(File.separatorChar, '/').replaceFirst("^/+", "");
        return LoadManager.class.getClassLoader().getResource(path);
    }
}

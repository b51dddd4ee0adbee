/*
 * Creates small thumbnails that represent song folders in a report. For each distinct parent
 * folder of the songs, and every ancestor above it, it looks for a cover image in that folder. It
 * writes a copy under the report images folder, named by the MD5 hex of the folder's absolute
 * path, shrinking images taller than 200 pixels. The existence check skips folders whose thumbnail
 * has already been written.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class FolderImageGenerator {

    public static void generateFolderImagesForSongs(List<Song> songs) {
        Set<Path> folders = new HashSet<Path>();

        for(Song song:songs)
        {
            Path folder = Paths.get(song.getFilename()).getParent();
            if(folder != null) {
                folders.add(folder);
            }
        }

        // The walk climbs until a path has no name elements. For /music/a/b it handles /music/a/b,
        // /music/a and /music, but not the root. A relative path stops at its first element.
        for(Path folder:folders) {
            if (folder.getNameCount() > 0) {
                do {
                    generateFolderImage(folder);
                } while ((folder = folder.getParent()) != null && folder.getNameCount() > 0);
            }
        }
    }

    /**
     * Generate small image, which will be used to represent the folder in the report
     *
     * @param folder
     */
    private static File generateFolderImage(Path folder)
    {
        File reportImage = new File(Platform.getPlatformReportImagesFolder(), convertPathToName(folder) + ".jpg");
        try {
            // An existing thumbnail is reused as is. If the folder has no candidate image, or
            // ImageIO cannot decode it, nothing is written, yet the path is still returned.
            if (!Files.exists(reportImage.toPath())) {
                Path origFolderImage = findFolderImage(folder);
                if (origFolderImage != null) {
                    BufferedImage bi = ImageIO.read(origFolderImage.toFile());
                    if (bi != null) {
                        // A 600-pixel-tall cover is resized with target 200 and written as JPEG. A
                        // 150-pixel one is copied byte for byte, in its original format, under the
                        // .jpg name.
                        if (bi.getHeight() > 200) {
                            BufferedImage resizedImage = ArtworkHelper.resizeUsingImageIO(bi, 200);
                            ImageIO.write(resizedImage, "JPG".toLowerCase(), reportImage);
                        }
                        //We can just use the image folder as is
                        else {
                            FileUtils.copyFile(origFolderImage.toFile(), reportImage);
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        return reportImage;
    }

    /**
     * Find an image in the Folder that we can use as image for the folder
     *
     * @param folder
     * @return
     */
    private static Path findFolderImage(Path folder)
    {
        Path fileName;

        // Lookup order is the user's configured artwork filename, then folder.png, then folder.jpg, then cover.jpg.
        // Returns null if none of them exist.
        if(UserPreferences.getInstance() != null) {
            // This lookup is skipped when no preferences instance exists, leaving only the fixed
            // names.
            fileName = folder.resolve(UserPreferences.getInstance().getSaveArtworkFilename());
            if (Files.exists(fileName)) {
                return fileName;
            }
        }
        fileName = folder.resolve("folder.png");
        if (Files.exists(fileName)) {
            return fileName;
        }
        fileName = folder.resolve("folder.jpg");
        if (Files.exists(fileName)) {
            return fileName;
        }
        fileName = folder.resolve("cover.jpg");
        if (Files.exists(fileName)) {
            return fileName;
        }
        return null;

    }

    /**
     *  Convert full folder path into name that we can use as filename
     *
     */
    public static String convertPathToName(Path folder)
    {
        // Hashing gives a 32-character lowercase hex name that is stable for the same absolute
        // path. The string's bytes use the platform default charset.
        String full = folder.toAbsolutePath().toString();
        String name = md5(full);
        return name;
    }

    private static String md5(String s)
    {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the byte -1 into 255, printed as "ff", and "%02x" pads
                // 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }
}

package com.bravaza.songkong.analyse.analyser;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class FolderImageGenerator {
    public static void generateFolderImagesForSongs(List<Song> songs)
    {
        //Get all distinct folders for the songs
        Set<Path> folders = new HashSet<>();
        for(Song song : songs)
        {
            // A filename with no directory part has a null parent and is skipped.
            Path folder = Paths.get(song.getFilename()).getParent();
            if(folder!=null)
            {
                folders.add(folder);
            }
        }

        //Generate an image for each folder and every parent folder above it
        for(Path folder : folders)
        {
            //Check not root folder
            if(folder.getNameCount() > 0)
            {
                // Walks up to, but not including, the root. A shared ancestor is visited once per
                // child folder, and the existence check in generateFolderImage makes repeat visits
                // do nothing.
                do
                {
                    generateFolderImage(folder);
                }
                while( (folder = folder.getParent()) != null && folder.getNameCount()>0);
            }
        }
    }


    private static File generateFolderImage(Path folder)
    {
        // Example: "/music/abba" becomes "_music_abba.jpg"; on Windows "C:\music" becomes
        // "C__music.jpg".
        File reportImage = new File(Platform.getPlatformReportImagesFolder(), convertPathToName((folder))+".jpg");

        try
        {
            // An existing report image is never regenerated, even if the folder artwork has
            // changed since.
            if (!Files.exists(reportImage.toPath()))
            {
                //Look for folderImage
                Path origFolderImage = findFolderImage(folder);
                if(origFolderImage!=null)
                {
                    BufferedImage bi = ImageIO.read(origFolderImage.toFile());
                    // ImageIO.read gives null when no installed reader handles the file, and then
                    // nothing is written.
                    if(bi!=null)
                    {
                        //Only resize if larger than 200 pixels high, otherwise just copy the original
                        if(bi.getHeight()>200)
                        {
                            BufferedImage resizedImage = ArtworkHelper.resizeUsingImageIO(bi, 200);
                            ImageIO.write(resizedImage, "JPG".toLowerCase(), reportImage);
                        }
                        else
                        {
                            FileUtils.copyFile(origFolderImage.toFile(),reportImage);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are only logged, so the returned file may not exist.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return reportImage;
    }

    /**
     * Look for folder image
     *
     * @param folder
     * @return
     */
    private static Path findFolderImage(Path folder)
    {
        // The first existing file wins: the configured artwork filename, then folder.jpg,
        // folder.png, cover.jpg. Returns null if none exists.
        Path fileName = folder.resolve(UserPreferences.getInstance().getSaveArtworkFilename());
        if(Files.exists(fileName))
        {
            return fileName;
        }
        fileName = folder.resolve("folder.jpg");
        if(Files.exists(fileName))
        {
            return fileName;
        }
        fileName = folder.resolve("folder.png");
        if(Files.exists(fileName))
        {
            return fileName;
        }
        fileName = folder.resolve("cover.jpg");
        if(Files.exists(fileName))
        {
            return fileName;
        }
        return null;
    }

    /**
     * If the path has drive for example on windows the resolved path contains a colon, which is not a valid
     * character in a filename, so replace with underscore
     *
     * @param folder
     * @return
     */
    public static String convertPathToName(Path folder)
    {
        return folder.toString().replace(":","_").replace(File.separator,"_");
    }

}

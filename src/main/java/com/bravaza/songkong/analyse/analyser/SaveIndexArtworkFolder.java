/*
 * Saves the original, non-resized cover image data into a shared artwork folder chosen in user
 * preferences. setIndexArtworkPath must run first: it resolves that folder, creating it if needed,
 * and sets indexArtworkPath only on success. saveImageToIndexArtworkFolder does nothing while the
 * path is still null or the run is a preview, and it never overwrites an existing file.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

/**
 * Save images to the index artwork folder/allArtistArtwork
 */
public class SaveIndexArtworkFolder
{
    //Where to save non-resized images to
    private Path indexArtworkPath;

    /**
     * When the preference is off or the folder cannot be created, indexArtworkPath keeps its
     * earlier value (null if never set), and a null path makes every later save a no-op.
     */
    public void setIndexArtworkPath()
    {
        if (UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder())
        {
            String folder = UserPreferences.getInstance().getAllArtistArtworkFolder();
            Path folderPath = Paths.get(folder);
            if (Files.exists(folderPath))
            {
                indexArtworkPath = folderPath;
            }
            else
            {
                try
                {
                    // createDirectory makes only the last folder level, so a missing parent folder
                    // throws here and ends in the catch with a user-visible error.
                    Files.createDirectory(folderPath);
                    indexArtworkPath = folderPath;
                }
                catch (IOException ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    Errors.addError("Unable to create shared All Artist Artwork folder:" + folderPath.toString());
                }
            }
        }
    }

    /**
     * Save image to indexArtworkPath
     *
     * @param image the image to save
     * @param name  the file to save as
     */
    public void saveImageToIndexArtworkFolder(CoverImage image, String name)
    {
        if (indexArtworkPath != null)
        {
            if(!FixSongsController.isPreview())
            {
                // The file extension comes from the image's mime type, which
                // SongSaveArtworkFilesystem looks up together with the target folder.
                String imageFormat = SongSaveArtworkFilesystem.getImageType(SongSaveArtworkFilesystem.getMimeType(image), indexArtworkPath.toFile());
                // The same name and format always give the same file, so a second image saved
                // under that name finds the file already present and is skipped.
                File file = new File(indexArtworkPath.toString(), FileNameFormatter.removeInvalidChars(name) + "." + imageFormat);
                if (!file.exists())
                {
                    writeNewArtworkFile(image, file);
                }
            }
        }

    }

    /**
     * Write non-resized file
     */
    private boolean writeNewArtworkFile(CoverImage coverImage, File imageLocation)
    {
        // This writes the full getImageData bytes, not the resized data that goes into tags.
        // Out-of-memory errors are caught as well, so a very large image is logged and reported as
        // false instead of propagating.
        try (FileOutputStream fos = new FileOutputStream(imageLocation))
        {
            fos.write(coverImage.getImageData());
            fos.close();
            return true;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to save artwork to file for " + imageLocation, ioe);
            return false;
        }
        catch (OutOfMemoryError ome)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for (1)" + imageLocation, ome);
            return false;
        }
    }
}

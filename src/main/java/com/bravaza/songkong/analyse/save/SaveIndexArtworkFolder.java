package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.preferences.UserOption;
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
 * Save artwork to a single shared folder, independent of the folder of the songs using it.
 */
public class SaveIndexArtworkFolder {

    /**
     * Stays null when the shared-folder option is off or the folder couldn't be created. While it
     * is null, nothing is saved.
     */
    private Path indexArtworkPath;

    public void setIndexArtworkPath()
    {
        //Write all artwork to single folder
        if ((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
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
                    // createDirectory makes only the last folder. If the parent is missing, the
                    // call fails and the shared folder is left unset.
                    Files.createDirectory(folderPath);
                    indexArtworkPath = folderPath;
                }
                catch (IOException ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(),ioe);
                    Errors.addError("Unable to create shared All Artist Artwork folder:" + folderPath.toString());
                }
            }
        }
    }

    /**
     * Save Cover to a seperate folder, unless it has already been saved there or we are only previewing
     *
     * @param name used as the base of the artwork filename
     *
     */
    public void saveImageToIndexArtworkFolder(CoverImage image,String name) {

        // Preview runs never write artwork to disk.
        if (indexArtworkPath == null || FixSongsController.isPreview()) {
            return;
        }

        // The file extension is derived from the image's MIME type.
        String imageFormat = SongSaveArtworkFilesystem.getImageType(SongSaveArtworkFilesystem.getMimeType(image), indexArtworkPath.toFile());


        // Invalid filename characters are stripped from the name, so different names can map to
        // one file. An existing file is never overwritten, so the first image saved under a name
        // is kept.
        File file = new File(indexArtworkPath.toString(), FileNameFormatter.removeInvalidChars(name) + "." + imageFormat);
        if(!file.exists())
        {
            writeNewArtworkFile(image,file);
        }

    }

    /**
     * Returns true only once all the image data has been written. Failures are reported and return
     * false instead of propagating.
     */
    private boolean writeNewArtworkFile(CoverImage coverImage,File imageLocation)
    {
        try (FileOutputStream fos = new FileOutputStream(imageLocation))
        {
            fos.write(coverImage.getImageData());
            fos.close();
            return true;
        }
        catch(IOException ioe)
        {
            Errors.addWarning("Unable to save artwork to file for " + imageLocation + ":" + ioe.getMessage());
            MainWindow.logger.log(Level.SEVERE,"Unable to save artwork to file for " + imageLocation,ioe);
        }
        //In Theory we could have an out of memory error when storing image data
        catch(OutOfMemoryError ome)
        {
            Errors.addError("Unable to save cover art to file for (1)" + imageLocation + ":" + ome.getMessage());
            MainWindow.logger.log(Level.SEVERE,"Unable to save cover art to file for (1)" + imageLocation,ome);
        }
        return false;
    }


}

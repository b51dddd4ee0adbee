package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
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

public class SaveAllArtistArtworkToFolder {
    private Path allArtistPath;

    /**
     * Set All Artist Path from Preferences
     *
     */
    public void setAllArtistPath() {
        // Does nothing when the preference is off, so any folder set by an earlier call is kept.
        if (UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder()) {
            String folder = UserPreferences.getInstance().getAllArtistArtworkFolder();
            Path folderPath = Paths.get(folder);
            if (Files.exists(folderPath)) {
                this.allArtistPath = folderPath;
            } else {
                // Files.createDirectory makes only the last folder, so this fails when the parent
                // is missing. On failure allArtistPath keeps its old value, null if never set, and
                // no artwork is saved.
                try {
                    Files.createDirectory(folderPath);
                    allArtistPath = folderPath;
                } catch (IOException ioe) {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    Errors.addError("Unable to create shared All Artist Artwork folder:" + folderPath.toString());
                }
            }
        }
    }

    /**
     * Save the given artist artwork to the shared All Artist Artwork folder, unless a file of that name
     * already exists or this is a preview.
     *
     * @param coverImage Artwork of Artist
     * @param name       artist name
     */
    public void saveAllArtistArtworkToFs(CoverImage coverImage, String name) {
        // A null allArtistPath (feature off or folder not created) or a preview run writes
        // nothing.
        if (allArtistPath != null && !FixSongsController.isPreview()) {
            String imageFormat = SongSaveArtworkFilesystem.getImageType(SongSaveArtworkFilesystem.getMimeType(coverImage), allArtistPath.toFile());
            // The file is named after the artist with invalid characters removed, with an
            // extension taken from the image type.
            File file = new File(allArtistPath.toString(), FileNameFormatter.removeInvalidChars(name) + "." + imageFormat);
            // An artwork file that already exists is left as it is.
            if (!file.exists()) {
                writeNewArtworkFile(coverImage, file);
            }
        }
    }

    /**
     * Write new Artwork to file, overwriting any existing file of the same name.
     */
    private boolean writeNewArtworkFile(CoverImage coverImage, File imageLocation) {
        // Returns false on a write failure or memory failure, logging it rather than throwing.
        try (FileOutputStream fos = new FileOutputStream(imageLocation)) {
            fos.write(coverImage.getImageData());
            fos.close();
            return true;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Unable to save artwork to file for " + imageLocation, ioe);
            return false;
        }
        catch(OutOfMemoryError ome){
            //Can be out of memory if trying to write bad image
            MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for (1)" + imageLocation, ome);
            return false;
        }
    }

}

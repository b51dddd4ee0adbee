package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

public class SongSaveArtworkFilesystem
{

    /**
     * Used as the file extension when no image format can be found, so the file is still written,
     * named e.g. "folder.none".
     */
    public static final String IMAGE_FORMAT_NONE = "none";

    /**
     * The entire song that contains all fields
     */
    private Song song;

    /**
     * The song supplies the cover arts, the folder to write into and the album details used for
     * the parent-folder match.
     */
    public SongSaveArtworkFilesystem(Song song)
    {
        this.song = song;
    }

    // If FSArtwork option is set to save artwork to the filesystem only if the image file does not exist, then
    // artwork is only saved if the image does not exist. If the image does exist the filesystem image is NOT replaced.
    private void saveNoOverwrite(final Session session, Path imageDir, final String filename, final String dataKey)
    {

        //If filename.jpg already exists we do nothing, even if the file for the actual image type
        //does not exist
        if (UserPreferences.getInstance().getFsArtwork() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal()
                || UserPreferences.getInstance().getFsBackCover() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
        {
            // Only a ".jpg" file is checked here, so an existing filename.jpg stops the save even
            // when the image would be written as png.
            Path imageFile = Paths.get(imageDir.toString(), filename + ".jpg");
            //Artwork Image file not already present
            if (!Files.exists(imageFile))
            {
                //Get from database
                CoverImage artworkImage = ImageCache.findImageByDataKey(session, dataKey);

                // Determine correct image type
                Path file = Paths.get(filename + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                // The real extension comes from the image's mime type, so this path may differ
                // from the .jpg checked above.
                imageFile = Paths.get(imageDir.toString(), file.toString());

                //Write to file
                if (!Files.exists(imageFile))
                {
                    writeNewArtworkFile(artworkImage, imageFile.toFile());
                }

                //Parent folder
                if (imageDir.getParent() != null)
                {
                    //Check if the parent folder has the same name as the album
                    imageDir = imageDir.getParent();
                    // The same image is also copied one folder up, but only for multi-disc albums
                    // whose parent folder name scores as the album.
                    if (isFolderNameMatchesAlbum(imageDir.toFile(), song))
                    {
                        //Parent folder and not already present
                        imageFile = Paths.get(imageDir.toString(), file.toString());
                        // The parent copy is never replaced in this mode, even when the disc
                        // folder copy was just written.
                        if (!Files.exists(imageFile))
                        {
                            writeNewArtworkFile(artworkImage, imageFile.toFile());
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the image whether or not a file is already there; an existing file is replaced only
     * if it is writable.
     */
    private void saveOverwrite(final Session session, Path imageDir, final String filename, final String dataKey)
    {
        //Get from database
        CoverImage artworkImage = ImageCache.findImageByDataKey(session, dataKey);

        // Determine correct image type
        Path file = Paths.get(filename + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
        Path imageFile = Paths.get(imageDir.toString(), file.toString());
        //Exists so Replace
        if (Files.exists(imageFile))
        {
            writeReplaceArtworkFile(artworkImage, imageFile.toFile());
        }
        else
        {
            //We save it
            writeNewArtworkFile(artworkImage, imageFile.toFile());
        }

        //Parent folder
        if (imageDir.getParent() != null)
        {
            //Check if the parent folder has the same name as the album
            imageDir = imageDir.getParent();
            if (isFolderNameMatchesAlbum(imageDir.toFile(), song))
            {
                imageFile = Paths.get(imageDir.toString(), file.toString());

                //Exists so Replace
                if (Files.exists(imageFile))
                {
                    writeReplaceArtworkFile(artworkImage, imageFile.toFile());
                }
                else
                {
                    writeNewArtworkFile(artworkImage, imageFile.toFile());
                }
            }
        }
    }

    /**
     * Save front and back cover artwork to the album folder, and to its parent folder if that folder's name
     * matches the album.
     *
     * @param session
     */
    public void saveFrontAndBackCoverAlbumArtworkToFilesystem(final Session session)
    {
        //User wants front or back cover
        if (UserPreferences.getInstance().isFindFrontCoverart() || UserPreferences.getInstance().isFindBackCoverart())
        {

            // The loop does not break, so if a song has several front or back covers the last one
            // listed is saved.
            CoverArt frontCover = null;
            CoverArt backCover = null;

            //Find the mostly likely candidates for front and back cover
            for (CoverArt coverArt : song.getCoverArts())
            {
                //User wants front covers
                if (UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    if ((coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType()))
                    {
                        frontCover = coverArt;
                    }
                }
                //User wants back covers
                if (UserPreferences.getInstance().getFsBackCover() != SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    if ((coverArt.getImageType() == PictureTypeLabel.BACK_COVER.getType()))
                    {
                        backCover = coverArt;
                    }
                }
            }

            //There is a front or back cover that we may want to save
            if (frontCover != null || backCover != null)
            {
                //Write file to the filesystem
                File songFile = new File(song.getFilename());
                // Both the song file and its folder must exist on disk, otherwise nothing is
                // written.
                if (songFile.exists() && songFile.getParentFile() != null && songFile.getParentFile().exists())
                {
                    Path imageDir = songFile.getParentFile().toPath();

                    //Dont process same folder multiple times
                    if (SongSaver.artworkToFsSet.add(imageDir.toString()))
                    {
                        // The folder set is shared with the album-artist save, so only the first
                        // song seen in a folder writes its artwork there.
                        if (frontCover != null)
                        {
                            // Any FsArtwork value other than the two YES options writes no front
                            // cover.
                            if (UserPreferences.getInstance().getFsArtwork() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                            {
                                saveNoOverwrite(session, imageDir, UserPreferences.getInstance().getSaveArtworkFilename(), frontCover.getDataKey());
                            }
                            else if (UserPreferences.getInstance().getFsArtwork() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                            {
                                saveOverwrite(session, imageDir, UserPreferences.getInstance().getSaveArtworkFilename(), frontCover.getDataKey());
                            }
                        }
                        if (backCover != null)
                        {
                            if (UserPreferences.getInstance().getFsBackCover() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                            {
                                saveNoOverwrite(session, imageDir, UserPreferences.getInstance().getSaveBackCoverFilename(), backCover.getDataKey());
                            }
                            else if (UserPreferences.getInstance().getFsBackCover() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                            {
                                saveOverwrite(session, imageDir, UserPreferences.getInstance().getSaveBackCoverFilename(), backCover.getDataKey());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Save the album-artist artwork to the file-system as a single file in the album-artist folder only
     *
     * @param session
     */
    public void saveAlbumArtistArtworkToFilesystem(final Session session)
    {
        //User wants album-artist artwork
        if (UserPreferences.getInstance().getFsArtistArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal())
        {
            CoverArt albumArtistArtwork = null;
            for (CoverArt coverArt : song.getCoverArts())
            {

                // The first album-artist image is used; any later ones are ignored.
                if ((coverArt.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType()))
                {
                    albumArtistArtwork = coverArt;
                    break;
                }
            }
            //There is an album-artist artwork that we may want to save
            if (albumArtistArtwork != null)
            {
                //Write file to the filesystem
                File songFile = new File(song.getFilename());
                // Needs a grandparent folder, because album-artist artwork goes two levels above
                // the song.
                if (songFile.exists() && songFile.getParentFile() != null && songFile.getParentFile().exists()
                        && songFile.getParentFile().getParentFile() != null && songFile.getParentFile().getParentFile().exists())
                {
                    // E.g. /music/Artist/Album/track.mp3 gives /music/Artist.
                    Path imageDir = songFile.getParentFile().getParentFile().toPath();

                    //Dont process same folder multiple times
                    if (SongSaver.artworkToFsSet.add(imageDir.toString()))
                    {

                        // Album-artist artwork uses the front cover filename setting, not a
                        // separate name.
                        if (UserPreferences.getInstance().getFsArtistArtwork() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                        {
                            //Default jpg image file
                            Path imageFile = Paths.get(imageDir.toString(), UserPreferences.getInstance().getSaveArtworkFilename() + ".jpg");

                            //Album Artist Artwork Image file not already present
                            if (!Files.exists(imageFile))
                            {
                                //Get from database
                                CoverImage artworkImage = ImageCache.findImageByDataKey(session, albumArtistArtwork.getDataKey());

                                // Determine correct image type
                                Path file = Paths.get(UserPreferences.getInstance().getSaveArtworkFilename() + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                                // Checked again because the real extension may not be jpg, and a
                                // file with that extension may already exist.
                                imageFile = Paths.get(imageDir.toString(), file.toString());

                                //Write
                                if (!Files.exists(imageFile))
                                {
                                    writeNewArtworkFile(artworkImage, imageFile.toFile());
                                }
                            }
                        }
                        else if (UserPreferences.getInstance().getFsArtistArtwork() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                        {

                            //Get from database
                            CoverImage artworkImage = ImageCache.findImageByDataKey(session, albumArtistArtwork.getDataKey());

                            // Determine correct image type
                            Path file = Paths.get(UserPreferences.getInstance().getSaveArtworkFilename() + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                            Path imageFile = Paths.get(imageDir.toString(), file.toString());

                            //Exists so Replace
                            if (Files.exists(imageFile))
                            {
                                writeReplaceArtworkFile(artworkImage, imageFile.toFile());
                            }
                            else
                            {
                                writeNewArtworkFile(artworkImage, imageFile.toFile());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Write a new artwork file
     *
     * @param coverImage
     * @param imageLocation
     * @return
     */
    private boolean writeNewArtworkFile(final CoverImage coverImage, File imageLocation)
    {
        // The outer try also catches OutOfMemoryError from loading or writing large image data;
        // every failure is logged, recorded and returns false.
        try
        {
            try (FileOutputStream fos = new FileOutputStream(imageLocation))
            {
                fos.write(coverImage.getImageData());
                fos.close();
                return true;
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for " + song.getFilename() + ":" + ioe.getMessage(), ioe);
                Errors.addError(InfoMessage.MSG_COVER_ART.getMsg(song.getFilename(), ioe.getMessage()));
                return false;
            }
        }
        catch (OutOfMemoryError ome)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for (1)" + song.getFilename() + ":" + ome.getMessage(), ome);
            Errors.addError(InfoMessage.MSG_COVER_ART.getMsg(song.getFilename(), ome.getMessage()));
            return false;
        }
    }

    /**
     * Replace an existing artwork file
     *
     * @param coverImage
     * @param imageLocation
     * @return
     */
    private boolean writeReplaceArtworkFile(final CoverImage coverImage, File imageLocation)
    {
        //Check we have write access
        if (Files.isWritable(imageLocation.toPath()))
        {
            // Opening the stream truncates the existing file before the new bytes are written.
            try (FileOutputStream fos = new FileOutputStream(imageLocation))
            {
                fos.write(coverImage.getImageData());
                fos.close();
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to replace cover art to file for " + song.getFilename() + ":" + ioe.getMessage(), ioe);
                Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE.getMsg(song.getFilename(), ioe.getMessage()));
                return false;
            }
            catch (OutOfMemoryError ome)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to replace cover art to file for (1)" + song.getFilename() + ":" + ome.getMessage(), ome);
                Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE.getMsg(song.getFilename(), ome.getMessage()));
                return false;
            }


            //Make file readable by other users (UNIX)
            if (SongKong.songKong.config.isN1())
            {
                // Only when config.isN1() is set; others-read permission is added to the current
                // POSIX permissions.
                try
                {
                    Set<PosixFilePermission> pos = Files.getPosixFilePermissions(imageLocation.toPath(), LinkOption.NOFOLLOW_LINKS);
                    pos.add(PosixFilePermission.OTHERS_READ);
                    Files.setPosixFilePermissions(imageLocation.toPath(), pos);
                }
                catch (IOException ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                }
            }
            // Returns true once the bytes are written, even if the permission change failed.
            return true;
        }

        else
        {
            // A file that is not writable is left untouched and reported as an error.
            MainWindow.logger.log(Level.SEVERE, "Do not have permission to replace cover art file" + imageLocation);
            Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE_NO_PERMISSIONS.getMsg(imageLocation));
            return false;
        }


    }


    /**
     * Check whether the folder name is the same (or close) as the album title.
     * <p/>
     * This is only checked if the album is a multidisc album
     *
     * @param imageDir
     * @param song
     * @return
     */
    private boolean isFolderNameMatchesAlbum(File imageDir, Song song)
    {
        // A folder name must score strictly above 0.6 against the album to count as a match.
        final double minScoreForExistingDiscRelease = 0.6f;

        //We have multiple discs
        if (Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.DISC_TOTAL)) == false && song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL) > 1)
        {
            //Lets see if it's very similar to the album (at least on this song)
            if (
                    Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)) > minScoreForExistingDiscRelease
                    )
            {
                return true;
            }

            //Let's see if it's similar to the title of the song's release
            Release release = MusicBrainzReleaseCache.getInstanceOf().get(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID));
            // If the song's album tag does not match, the cached MusicBrainz release title is
            // tried instead.
            if (release!=null && Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), release.getTitle()) > minScoreForExistingDiscRelease)
            {
                return true;
            }
        }
        else
        //Disc total not known, so use the number of media on the release instead
        if (song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL)==null)
        {

            Release release = MusicBrainzReleaseCache.getInstanceOf().get(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID));
            //Use release if possible
            if(release!=null)
            {
                // The release counts as multi-disc when it lists more than one medium.
                if(release.getMediumList().getMedium().size() > 1)
                {
                    //Let's see if it's very similar to the release title
                    return Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), release.getTitle()) > minScoreForExistingDiscRelease;

                }
            }
        }
        return false;
    }


    /**
     * Prefers the stored mime type and only falls back to reading the image data's signature; the
     * result may still be null.
     */
    public static String getMimeType(CoverImage coverImage)
    {
        // Determine mime type (using mimetype field if it exists as otherwise we have to work it out from the headers)
        String mimeType = coverImage.getMimeType();
        if (mimeType == null)
        {
            mimeType = ImageFormats.getMimeTypeForBinarySignature(coverImage.getImageData());
        }
        return mimeType;
    }

    /**
     * Returns a lower-case extension for the mime type, or IMAGE_FORMAT_NONE when none is found;
     * imageDir is only used in the error messages.
     */
    public static String getImageType(String mimeType, File imageDir)
    {
        String imageFormat;
        if (mimeType != null)
        {
            imageFormat = ImageFormats.getFormatForMimeType(mimeType);
            if (imageFormat != null)
            {
                imageFormat = imageFormat.toLowerCase();
            }
            else
            {
                // The value is also accepted if it is itself a known format name rather than a
                // mime type, and is then used as the extension.
                if (ImageFormats.getMimeTypeForFormat(mimeType) != null)
                {
                    imageFormat = mimeType.toLowerCase();
                }
                else
                {
                    String msg = InfoMessage.MSG_IMAGE_NO_FORMAT.getMsg(mimeType, imageDir.getPath(), UserPreferences.getInstance().getSaveArtworkFilename());
                    MainWindow.logger.warning(msg);
                    Errors.addError(msg);
                    imageFormat = IMAGE_FORMAT_NONE;
                }
            }
        }
        else
        {
            String msg = InfoMessage.MSG_IMAGE_NO_MIMETYPE.getMsg(imageDir.getPath(), UserPreferences.getInstance().getSaveArtworkFilename());
            MainWindow.logger.warning(msg);
            Errors.addError(msg);
            imageFormat = IMAGE_FORMAT_NONE;
        }
        return imageFormat;
    }
}

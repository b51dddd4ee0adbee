package com.bravaza.songkong.analyse.save;

import com.google.common.base.Strings;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.preferences.UserOption;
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

/**
 * Contains code for saving artwork to filesystem
 */
@SuppressWarnings("ALL")
public class SongSaveArtworkFilesystem
{
    public static final String IMAGE_FORMAT_NONE = "none";
    
    private Song song;

    public SongSaveArtworkFilesystem(Song song)
    {
        this.song= song;
    }


    /**
     * Write coverImage to filesystem if no file with that name already exists
     *
     * @param session
     * @param imageDir
     * @param filename
     * @param dataKey
     */
    private void saveNoOverwrite(Session session, Path imageDir,String filename,String dataKey)
    {
        // Does nothing unless the front or back cover option is YES_NO_OVERWRITE; each caller has
        // already checked its own option.
        if (UserPreferences.getInstance().getFsArtwork()== SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal()
                || UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
        {
            //Which file to use when checking if exist
            Path imageFile = Paths.get(imageDir.toString(), filename + ".jpg");
            // This first test only looks at the .jpg name; the name with the real extension is
            // checked again once the image has been fetched.
            if (!Files.exists(imageFile))
            {
                // The image is fetched only after the existence check, so there is no cache lookup
                // when the file is already there.
                CoverImage artworkImage = ImageCache.findImageByDataKey(session, dataKey);

                //Use correct filetype when saving
                Path file = Paths.get(filename + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                // The extension comes from the image mime type, and is "none" when it cannot be
                // worked out, giving names such as folder.none.
                imageFile = Paths.get(imageDir.toString(), file.toString());

                //Don't save if file already exits;
                if (Files.exists(imageFile))
                {
                    return;
                }
                writeNewArtworkFile(artworkImage, imageFile.toFile());

                //Also write to parent folder if its the same album
                if (imageDir.getParent()!=null)
                {
                    // The parent folder is only considered when the disc folder file was written.
                    // It is used only for a multi-disc release whose folder name matches the
                    // album, and it keeps the real extension rather than .jpg.
                    imageDir = imageDir.getParent();
                    //Do the names match album name
                    if (isFolderNameMatchesAlbum(imageDir.toFile(), song))
                    {
                        //Which file to use when checking if exist
                        imageFile = Paths.get(imageDir.toString(), file.toString());
                        //Don't save if file already exits;
                        if (!Files.exists(imageFile))
                        {
                            writeNewArtworkFile(artworkImage, imageFile.toFile());
                        }
                    }
                }
            }
        }
    }

    private void saveOverwrite(Session session, Path imageDir,String filename,String dataKey)
    {
        // There is no preference check here, so callers must already have chosen the overwrite
        // mode.
        CoverImage artworkImage = ImageCache.findImageByDataKey(session, dataKey);
        //Use correct filetype when saving
        Path file = Paths.get(filename + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
        Path imageFile = Paths.get(imageDir.toString(), file.toString());

        // An existing file goes through the replace path, which requires the file to be writable
        // and may widen its permissions.
        if (Files.exists(imageFile))
        {
            writeReplaceArtworkFile(artworkImage, imageFile.toFile());
        }
        else
        {
            writeNewArtworkFile(artworkImage, imageFile.toFile());
        }

        //Also write to parent folder if its the same album
        if (imageDir.getParent()!=null)
        {
            imageDir = imageDir.getParent();
            //Do the names match album name
            if (isFolderNameMatchesAlbum(imageDir.toFile(), song))
            {
                //Which file to use when checking if exist
                imageFile = Paths.get(imageDir.toString(), file.toString());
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
     * Save front and back cover artwork to filesystem
     *
     * @param session
     */
    public void saveFrontAndBackCoverAlbumArtworkToFilesystem(Session session)
    {
        // One of the find-cover options must be on. Without that, nothing is saved, even if the
        // filesystem options are set.
        if (UserPreferences.getInstance() != null && ((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue() || (Boolean) UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue()))
        {
            CoverArt frontCover = null;
            CoverArt backCover = null;
            // The loop has no break, so when a song has several covers of one type, the last one
            // wins.
            for (CoverArt coverArt : song.getCoverArts())
            {

                //Front cover
                if (UserPreferences.getInstance().getFsArtwork()!= SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    if (coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        frontCover = coverArt;
                    }
                }
                if (UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue()!= SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    if (coverArt.getImageType() == PictureTypeLabel.BACK_COVER.getType())
                    {
                        backCover = coverArt;
                    }
                }
            }

            //If we have selected to save either
            if (frontCover != null || backCover!=null)
            {
                File songFile = new File(song.getFilename());
                if (songFile.exists() && songFile.getParentFile() != null && songFile.getParentFile().exists())
                {
                    Path imageDir = songFile.getParentFile().toPath();
                    // Set.add returns false when this folder is already recorded, so artwork is
                    // written only for the first song of a folder that reaches here. Both covers
                    // are decided by that one song, and the album artist code records folders in
                    // the same set.
                    if (SongSaver.artworkToFsSet.add(imageDir.toString()))
                    {
                        if (frontCover!=null)
                        {
                            if (UserPreferences.getInstance().getFsArtwork() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                            {
                               // The front cover uses the general artwork filename, while the back
                               // cover uses its own filename option.
                               saveNoOverwrite(session,imageDir,UserPreferences.getInstance().getSaveArtworkFilename(),frontCover.getDataKey());
                            }
                            else if (UserPreferences.getInstance().getFsArtwork() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                            {
                                saveOverwrite(session,imageDir,UserPreferences.getInstance().getSaveArtworkFilename(),frontCover.getDataKey());
                            }
                        }

                        if (backCover!=null)
                        {
                            if (UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                            {
                                saveNoOverwrite(session,imageDir,UserOption.SAVE_BACK_COVER_FILENAME.getTextValue(),backCover.getDataKey());
                            }
                            else if (UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                            {
                                saveOverwrite(session,imageDir,UserOption.SAVE_BACK_COVER_FILENAME.getTextValue(),backCover.getDataKey());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Save Album Artist artwork to filesystem<br>
     *
     * @param session
     */
    public void saveAlbumArtistArtworkToFilesystem(Session session)
    {
        // This option gates whether artist artwork is looked for, and also sets the write mode
        // further down.
        if (UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue() != (SaveArtworkToFilesystemOptions.NO.ordinal()))
        {
            CoverArt albumArtistArtwork = null;
            for (CoverArt coverArt : song.getCoverArts())
            {
                if (coverArt.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    albumArtistArtwork = coverArt;
                    // Stops at the first album artist image.
                    break;
                }          
            }

            if (albumArtistArtwork!=null)
            {
                File songFile = new File(song.getFilename());
                if (songFile.exists() && songFile.getParentFile() != null && songFile.getParentFile().exists() && songFile.getParentFile().getParentFile()!=null && songFile.getParentFile().getParentFile().exists())
                {
                    // Artist artwork goes two levels up from the song, e.g.
                    // /Music/Artist/Album/track.mp3 saves into /Music/Artist.
                    Path imageDir = songFile.getParentFile().getParentFile().toPath();
                    if (SongSaver.artworkToFsSet.add(imageDir.toString()))
                    {
                        // The artist artwork option chooses the write mode.
                        if (UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue() == SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal())
                        {
                            //Which file to use when checking if exist
                            Path imageFile = Paths.get(imageDir.toString(), UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getTextValue() + ".jpg");
                            if (!Files.exists(imageFile))
                            {
                                CoverImage artworkImage = ImageCache.findImageByDataKey(session, albumArtistArtwork.getDataKey());

                                //Use correct filetype when saving
                                Path file = Paths.get(UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getTextValue() + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                                imageFile = Paths.get(imageDir.toString(), file.toString());

                                //Don't save if file already exits;
                                if (!Files.exists(imageFile))
                                {
                                    writeNewArtworkFile(artworkImage, imageFile.toFile());
                                }
                            }
                        }
                        else if (UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue() == SaveArtworkToFilesystemOptions.YES_OVERWRITE.ordinal())
                        {
                            CoverImage artworkImage = ImageCache.findImageByDataKey(session, albumArtistArtwork.getDataKey());
                            //Use correct filetype when saving
                            Path file = Paths.get(UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getTextValue() + "." + getImageType(getMimeType(artworkImage), imageDir.toFile()));
                            Path imageFile = Paths.get(imageDir.toString(), file.toString());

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
     * Write new file to filesystem
     *
     * @param coverImage
     * @param imageLocation
     */
    private boolean writeNewArtworkFile(CoverImage coverImage, File imageLocation)
    {
        // Opening the stream creates the file or truncates an existing one. The resized image data
        // is what gets written, not the original.
        try (FileOutputStream fos = new FileOutputStream(imageLocation)) {
            fos.write(coverImage.getResizedImageData());
            fos.close();
            return true;
        } catch (IOException ioe) {
            // Failures are logged and added to Errors rather than thrown, and the method returns
            // false.
            MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for " +  song.getFilename() + ":" + Strings.nullToEmpty(ioe.getMessage()), ioe);
            Errors.addError(InfoMessage.MSG_COVER_ART.getMsg(song.getFilename(), ioe.getMessage()));
            return false;
        } catch (OutOfMemoryError ome) {
            MainWindow.logger.log(Level.SEVERE, "Unable to save cover art to file for (1)" + song.getFilename() + ":" + Strings.nullToEmpty(ome.getMessage()), ome);
            Errors.addError(InfoMessage.MSG_COVER_ART.getMsg(song.getFilename(), ome.getMessage()));
            return false;
        }
    }

    /**
     * Overwrite file
     *
     * @param coverImage
     * @param imageLocation
     */
    private boolean writeReplaceArtworkFile(CoverImage coverImage, File imageLocation)
    {
        // A file that is not writable, or that has gone, is reported as a permission error and
        // left untouched.
        if (Files.isWritable(imageLocation.toPath()))
        {
            try (FileOutputStream fos = new FileOutputStream(imageLocation))
            {
                fos.write(coverImage.getResizedImageData());
                fos.close();
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to replace cover art to file for " + song.getFilename() + ":" + Strings.nullToEmpty(ioe.getMessage()), ioe);
                Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE.getMsg(song.getFilename(), ioe.getMessage()));
                return false;
            }
            catch (OutOfMemoryError ome)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to replace cover art to file for (1)" + song.getFilename() + ":" + Strings.nullToEmpty(ome.getMessage()), ome);
                Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE.getMsg(song.getFilename(), ome.getMessage()));
                return false;
            }

            // Only replaced files get the extra read permission; newly written files are not
            // changed here.
            if (SongKong.songKong.config.isN1())
            {
                try
                {
                    Set<PosixFilePermission> pos = Files.getPosixFilePermissions(imageLocation.toPath(), LinkOption.NOFOLLOW_LINKS);
                    pos.add(PosixFilePermission.OTHERS_READ);
                    Files.setPosixFilePermissions(imageLocation.toPath(), pos);
                }
                catch (IOException ioe)
                {
                    // A permission failure is only logged, and the method still returns true
                    // because the image was written.
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                }
            }
            return true;
        }
        else
        {
            MainWindow.logger.log(Level.SEVERE, "Do not have permission to replace cover art file" + imageLocation);
            Errors.addError(InfoMessage.MSG_COVER_ART_REPLACE_NO_PERMISSIONS.getMsg(imageLocation));
            return false;
        }

    }


    /**
     * This method is used when write artwork to the filesystem to see if a folder matches the current album. Only
     * done for multi-disc releases, comparing against the album name or the MusicBrainz release title.
     *
     * @param imageDir folder to check
     * @param song
     *
     * @return true if the imageFolder name matches the album name
     */
    private boolean isFolderNameMatchesAlbum(File imageDir, Song song)
    {
        //Check first if multiDisc
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.DISC_TOTAL)) && song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL) > 1)
        {
            //Check album name, should be same for all discs in the release.

            if (Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)) > 0.6f)
            {
                // The similarity threshold is 0.6; the album tag is tried first because it should
                // be the same on every disc.
                return true;
            }

            //Then check MB title
            Release release = MusicBrainzReleaseCache.getInstanceOf().get(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID));
            // Falls back to the MusicBrainz release title when the folder does not resemble the
            // album tag.
            if (release != null && Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), release.getTitle()) > 0.6f)
            {
                    return true;
            }
        }
        else if (song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL) == null)
        {
            //No disc total, so use the MusicBrainz release to check if multiDisc
            Release release = MusicBrainzReleaseCache.getInstanceOf().get(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID));
            // With no disc total, the release counts as multi-disc only when MusicBrainz lists
            // more than one medium.
            if (release != null && release.getMediumList().getMedium().size() > 1)
            {
                return Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), imageDir.getName(), release.getTitle()) > 0.6f;
            }
        }

        // A single-disc release, including one with disc total 1, never matches.
        return false;
    }

    /**
     * Get the mimeType for this coverimage
     *
     * @param coverImage
     * @return
     */
    public static String getMimeType(CoverImage coverImage)
    {
        String mimeType = coverImage.getMimeType();
        //If no mimeType set, work it out from the image data
        if (mimeType == null)
        {
            // When no mime type is stored, it is sniffed from the original image data, while the
            // file written uses the resized data.
            mimeType = ImageFormats.getMimeTypeForBinarySignature(coverImage.getImageData());
        }
        return mimeType;
    }

    /**
     * Use to get suitable file extension to use for the image to be saved as much match the mimeType otherwise wont be readable
     *
     * @param mimeType
     * @param imageDir used for logging
     * @return the image file format (in lowercase) or none if cant find one
     */
    public static String getImageType(String mimeType, File imageDir)
    {
        String imageFormat;
        if (mimeType != null)
        {
            // Maps a mime type to a format name, e.g. "image/png" becomes "png".
            imageFormat = ImageFormats.getFormatForMimeType(mimeType);
            if (imageFormat != null)
            {
                imageFormat = imageFormat.toLowerCase();
            }
            else
            {
                // Accepts a format name stored in place of a mime type, e.g. "PNG" becomes "png".
                if (ImageFormats.getMimeTypeForFormat(mimeType) != null)
                {
                    //Someone has entered illegal format instead of mimetype but don't want to block them from using the
                    //correct artwork format on their system
                    imageFormat = mimeType.toLowerCase();
                }
                else

                {
                    // The message always names the front cover filename, even when the back cover
                    // or artist image is being saved.
                    String msg = InfoMessage.MSG_IMAGE_NO_FORMAT.getMsg(mimeType, imageDir.getPath(), UserPreferences.getInstance().getSaveArtworkFilename());
                    MainWindow.logger.warning(msg);
                    Errors.addError(msg);
                    // The caller still writes the file, using "none" as its extension.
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

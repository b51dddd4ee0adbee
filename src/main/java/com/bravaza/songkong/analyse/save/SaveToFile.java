/*
 * Copies a song's metadata into a jaudiotagger Tag: text fields through the
 * SongFieldKey-to-FieldKey map, cover art taken from resized images or from artwork already in the
 * tag, and for MP3 files a separate ID3v1 tag. For each mapped key the tag field is deleted and
 * then refilled with the song's non-blank values, so the song's values replace what the tag held
 * rather than adding to it. The Song text saver ends by calling the ID3v1 update. The artwork
 * saver calls saveImagesForReport, which writes each cover's thumbnail once to the report images
 * folder and uses the shared SongSaver.artworkToReportSet to skip repeats. A second text saver
 * does the same for a SongPreview, without the grouping case or the ID3v1 step.
 */
package com.bravaza.songkong.analyse.save;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.wav.WavInfoTag;

/**
 * Holder of static save helpers with no fields, so calls share no state here apart from
 * SongSaver.artworkToReportSet.
 */
public class SaveToFile
{
    /**
     * Update tag with the text field values of the song, then update the ID3v1 tag of mp3 files
     *
     * @param audioFile
     * @param song
     * @param tag
     * @throws FieldDataInvalidException
     */
    public static void saveTextFieldsToAudioFileTag(AudioFile audioFile, Song song, Tag tag) throws FieldDataInvalidException
    {
        // Each map entry gets its own try, so an invalid value for one key is logged and the loop
        // goes on to the next key instead of aborting the whole save.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            try
            {
                FieldKey next = entry.getValue();

                //Do we support saving this field?
                if(     (TagOptionSingleton.getInstance().getWavOptions() == WavOptions.READ_INFO_ONLY)
                        &&  (TagOptionSingleton.getInstance().getWavSaveOptions() == WavSaveOptions.SAVE_ACTIVE)
                        &&  (song.getFilename().toLowerCase().endsWith(".wav") && !WavInfoTag.getSupportedKeys().contains(next)))
                {
                    // When WAV files are read as INFO only and saving writes the active tag, a
                    // .wav song's keys that WavInfoTag cannot hold are skipped with a warning.
                    // Their existing tag field is left untouched, because deleteField is never
                    // reached.
                    MainWindow.logger.warning(song.getRecNo()+":"+song.getFilename()+":"+"Skipping:" + next);
                }
                else
                {
                    // For ID3 songs the involved-people values are first passed through
                    // InvolvedPeopleHelper.extractId3Pairs, and the strings it returns are written
                    // instead of the raw field values.
                    if (entry.getKey() == SongFieldKey.INVOLVED_PEOPLE && song.isId3())
                    {
                        List<String> pairs = InvolvedPeopleHelper.extractId3Pairs(song.getFieldValues(entry.getKey()));
                        // Deleting first makes the following adds replace the old values. Without
                        // it addField would append to whatever the tag already held.
                        tag.deleteField(entry.getValue());
                        for (String val : pairs)
                        {
                            if (!val.trim().isEmpty())  // Only save non-empty values
                            {
                                SongKong.logger.info(song.getRecNo()+":"+"Saving InvolvedPeople:" + entry.getKey() + ":" + val);
                                tag.addField(next, val);
                            }
                        }
                    }
                    else if (entry.getKey() == SongFieldKey.GROUPING && song.isId3() && GeneralPreferences.getInstance().isUseId3AppleMusicGrouping())
                    {
                        // With the Apple Music grouping preference on, ID3 grouping values go to
                        // FieldKey.ITUNES_GROUPING instead of the mapped field. The mapped field
                        // itself is neither cleared nor written in this branch.
                        List<String> values = song.getFieldValues(entry.getKey());

                        // Only ITUNES_GROUPING is cleared, so after the loop it holds exactly the
                        // song's current non-blank grouping values.
                        tag.deleteField(FieldKey.ITUNES_GROUPING);
                        for (String val : values)
                        {
                            if (!val.trim().isEmpty())  // Only save non-empty values
                            {
                                SongKong.logger.info("SaveValue:" + entry.getKey() +":"+val);
                                tag.addField(FieldKey.ITUNES_GROUPING,val);
                            }
                        }
                    }
                    else
                    {
                        List<String> values = song.getFieldValues(entry.getKey());

                        tag.deleteField(entry.getValue());
                        for (String val : values)
                        {
                            // Blank values are dropped. Values ["Rock", "  "] write only "Rock",
                            // and a list holding only blanks leaves the field deleted.
                            if (!val.trim().isEmpty())  // Only save non-empty values
                            {
                                SongKong.logger.info("SaveValue:" + entry.getKey() +":"+val);
                                tag.addField(next, val);
                            }
                        }
                    }
                }
            }
            catch (FieldDataInvalidException idie)
            {
                // The key is logged once and then each of its values, so the offending value can
                // be found. The tag field may already have been deleted or partly refilled before
                // the failure.
                SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey(), idie);
                List<String> values = song.getFieldValues(entry.getKey());
                for (String val : values)
                {
                    SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey() +":"+val+":",idie);
                }
            }
        }

        //Update ID3v1Tag separately
        saveToID3v1Tag(audioFile,song);
    }

    /**
     * Save ID3v1 tag of mp3 files
     *
     * @param audioFile
     * @param song
     */
    private static void saveToID3v1Tag(AudioFile audioFile, Song song)
    {
        // Only MP3 files have an ID3v1 tag to update; every other format returns without change.
        if (audioFile instanceof MP3File)
        {
            MP3File mp3File = (MP3File) audioFile;
            if (!mp3File.hasID3v1Tag())
            {
                // A missing ID3v1 tag is created as ID3v1.1 so the setField calls below have a
                // target, and so the track number can be stored.
                mp3File.setID3v1Tag(new ID3v11Tag());
            }

            try
            {
                // ID3v1 holds one value per field, so only the first value (or an empty string) is
                // written. If any setField throws, the remaining fields in this block are skipped,
                // but the track step below still runs in its own try.
                mp3File.getID3v1Tag().setField(FieldKey.ARTIST, song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST));
                mp3File.getID3v1Tag().setField(FieldKey.ALBUM, song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM));
                mp3File.getID3v1Tag().setField(FieldKey.TITLE, song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE));
                mp3File.getID3v1Tag().setField(FieldKey.GENRE, song.getFirstFieldValueOrEmptyString(SongFieldKey.GENRE));
                mp3File.getID3v1Tag().setField(FieldKey.YEAR, song.getFirstFieldValueOrEmptyString(SongFieldKey.YEAR));
                mp3File.getID3v1Tag().setField(FieldKey.COMMENT, song.getFirstFieldValueOrEmptyString(SongFieldKey.COMMENT));
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }

            //Set Track
            try
            {
                //ID3v1.1
                if (mp3File.getID3v1Tag() instanceof ID3v11Tag)
                {
                    // Only ID3v1.1 has a track slot. parseInt turns "07" into "7", while an empty
                    // or non-numeric track such as "3/12" throws NumberFormatException, which is
                    // logged and leaves the track unchanged.
                    String trackNo = String.valueOf(Integer.parseInt(song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK)));
                    mp3File.getID3v1Tag().setField(FieldKey.TRACK, trackNo);
                }
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Update tag with new artwork
     *
     * @param tag
     * @throws FieldDataInvalidException
     */
    public static void saveArtworkToAudioFileTag(Session session, Song song, Tag tag, Map<String, CoverImage> coverImageMap) throws FieldDataInvalidException
    {
        // Collects the artwork to write, in the order of the song's cover arts.
        List<Artwork> artworkList = new ArrayList<Artwork>();
        if (song.getCoverArts().size() > 0)
        {
            for (CoverArt coverArt : song.getCoverArts())
            {
                Artwork artwork = ArtworkFactory.getNew();

                // Cover images are looked up by the cover art's data key. A cover art with no
                // entry in the map contributes nothing.
                CoverImage coverImage = coverImageMap.get(coverArt.getDataKey());
                if (coverImage != null)
                {
                    // Matching processed and resized keys mean the resized image is the one to
                    // embed, so new artwork is built from it and its thumbnail is queued for the
                    // report. Objects.equals also counts two null keys as a match.
                    if (Objects.equals(coverArt.getProcessedDataKey(), coverImage.getResizedDataKey()  ))
                    {
                        loadArtworkFromResizedCoverArt(artwork, coverArt, coverImage);
                        artworkList.add(artwork);
                        saveImagesForReport(coverImage);
                    }
                    else
                    {
                        //Try and find existing artwork that matches, either by checksum or by type
                        Artwork existing = findExistingArtworkInTag(tag, coverArt);
                        // With no matching embedded image this cover art is dropped from the
                        // result.
                        if (existing != null)
                        {
                            artworkList.add(existing);
                        }

                    }
                }
            }

            //Update
            if (artworkList.size() > 0)
            {
                // Tag artwork is replaced only if something was collected. If the song has cover
                // arts but none resolved, the tag's current artwork is kept rather than cleared.
                tag.deleteField(FieldKey.COVER_ART);
                for (Artwork next : artworkList)
                {
                    tag.addField(next);
                }
            }

        }
        //Remove Images
        else
        {
            // A song with no cover arts has all artwork removed from the tag.
            tag.deleteField(FieldKey.COVER_ART);
        }
    }

    /**
     * Find artwork already in the tag that matches the cover art
     *
     * @param tag
     * @param coverArt
     * @return matching artwork, or null if none found
     */
    public static Artwork findExistingArtworkInTag(Tag tag, CoverArt coverArt)
    {
        //Check whether we have an exact match using checksum
        for (Artwork next : tag.getArtworkList())
        {
            // Embedded bytes are keyed with the same CoverImage.createKeyFromData used for the
            // processed key, so an identical image gives equal strings. The whole list is searched
            // for this exact match before any type match is tried.
            String checksum = CoverImage.createKeyFromData(next.getBinaryData());
            if (checksum.equals(coverArt.getProcessedDataKey()))
            {
                return next;
            }
        }

        //Otherwise match by picture type
        for (Artwork next : tag.getArtworkList())
        {
            // Fallback returns the first embedded image of the same picture type, for example an
            // older front cover standing in for a new front cover.
            if (next.getPictureType() == coverArt.getImageType())
            {
                return next;
            }
        }

        //No image found to match
        return null;
    }


    /**
     * Load artwork from the resized cover image
     *
     * @param artwork
     * @param coverArt
     * @param coverImage
     */
    public static void loadArtworkFromResizedCoverArt(Artwork artwork, CoverArt coverArt, CoverImage coverImage)
    {
        artwork.setBinaryData(coverImage.getResizedImageData());
        // The MIME type is detected from the image bytes' signature instead of being taken from
        // the cover art.
        artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(coverImage.getResizedImageData()));
        artwork.setHeight(coverImage.getResizedHeight());
        artwork.setWidth(coverImage.getResizedWidth());
        artwork.setPictureType(coverArt.getImageType());
        // A missing description defaults to the front-cover label whatever the picture type is.
        if (coverArt.getDescription() != null)
        {
            artwork.setDescription(coverArt.getDescription());
        }
        else
        {
            artwork.setDescription(PictureTypeLabel.FRONT_COVER.getMsg());

        }
    }

    /**
     * Write artwork thumbnail so it can be viewed by the report
     */
    public static void saveImagesForReport(CoverImage coverImage)
    {
        // Set.add returns false when the key is already present, so each data key is written at
        // most once while the shared set holds it. The key is added before writing, so a failed
        // write is not retried.
        if (SongSaver.artworkToReportSet.add(coverImage.getDataKey()))
        {
            FileOutputStream fos = null;
            FileOutputStream tfos = null;
            try
            {
                if (coverImage != null)
                {
                    File imageDir =  Platform.getPlatformReportImagesFolder();
                    if (!imageDir.exists())
                    {
                        // mkdir creates only the last directory level, so the folder's parent must
                        // already exist.
                        imageDir.mkdir();
                    }

                    // The thumbnail is named after the data key with a .jpg extension. An existing
                    // file is kept and never overwritten.
                    File imageThumbnailLocation = new File(imageDir, coverImage.getDataKey() + "." + "JPG".toLowerCase());
                    if (!imageThumbnailLocation.exists())   //Thumbnail doesnt already exist
                    {
                        //Save Thumbnail
                        tfos = new FileOutputStream(imageThumbnailLocation);
                        tfos.write(coverImage.getThumbnailData());
                    }
                }
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to writes images for reportFile:" + Strings.nullToEmpty(ioe.getMessage()), ioe);
            }
            finally
            {
                // Streams are closed in finally so the file handle is released even when the write
                // throws.
                try
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                    if (tfos != null)
                    {
                        tfos.close();
                    }
                }
                catch (IOException ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, "Unable to close image writers for reportFile:" + Strings.nullToEmpty(ioe.getMessage()), ioe);
                }
            }
        }
    }

    /**
     * Update tag with the text field values of the song preview
     *
     * @param song
     * @param tag
     * @throws FieldDataInvalidException
     */
    public static void saveTextFieldsToAudioFileTag(SongPreview song, Tag tag) throws FieldDataInvalidException
    {
        // Applies the same WAV skip, involved-people handling and delete-then-add rules as the
        // Song version. Grouping always goes to its mapped field here, and no ID3v1 tag is touched
        // because no AudioFile is given.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            try
            {
                FieldKey next = entry.getValue();

                //Do we support saving this field?
                if(     (TagOptionSingleton.getInstance().getWavOptions() == WavOptions.READ_INFO_ONLY)
                        &&  (TagOptionSingleton.getInstance().getWavSaveOptions() == WavSaveOptions.SAVE_ACTIVE)
                        &&  (song.getFilename().toLowerCase().endsWith(".wav") && !WavInfoTag.getSupportedKeys().contains(next)))
                {
                    MainWindow.logger.warning(song.getRecNo()+":"+song.getFilename()+":"+"Skipping:" + next);
                }
                else
                {
                    if (entry.getKey() == SongFieldKey.INVOLVED_PEOPLE && song.isId3())
                    {
                        List<String> pairs = InvolvedPeopleHelper.extractId3Pairs(song.getFieldValues(entry.getKey()));
                        tag.deleteField(entry.getValue());
                        for (String val : pairs)
                        {
                            if (!val.trim().isEmpty())  // Only save non-empty values
                            {
                                SongKong.logger.info(song.getRecNo()+":"+"Saving InvolvedPeople:" + entry.getKey() + ":" + val);
                                tag.addField(next, val);
                            }
                        }
                    }
                    else
                    {
                        List<String> values = song.getFieldValues(entry.getKey());

                        tag.deleteField(entry.getValue());
                        for (String val : values)
                        {
                            if (!val.trim().isEmpty())  // Only save non-empty values
                            {
                                SongKong.logger.info("SaveValue:" + entry.getKey() +":"+val);
                                tag.addField(next, val);
                            }
                        }
                    }
                }
            }
            catch (FieldDataInvalidException idie)
            {
                // Same per-key logging as the Song version, so one bad value does not stop the
                // other fields being saved.
                SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey(), idie);
                List<String> values = song.getFieldValues(entry.getKey());
                for (String val : values)
                {
                    SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey() +":"+val+":",idie);
                }
            }
        }
    }
}

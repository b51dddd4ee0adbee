/*
 * Copies a Song's metadata into a jaudiotagger Tag. Text fields follow the SongFieldKey to
 * FieldKey map, and cover art replaces every COVER_ART field with resized images taken from a
 * preloaded map keyed by data key. Each image placed in a tag also has its thumbnail written once
 * to the report images folder, with SongSaver.artworkToReportSet preventing repeats. These methods
 * change only the Tag object and never write it to disk themselves.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.general.SongKongInvolvedPeopleHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.wav.WavInfoTag;

/**
 * Used to save metadata from song model back to audiofiles
 */
public class SaveToFile
{
    /**
     * Save text fields only to file
     */
    public static void saveTextFieldsToAudioFileTag(Song song, Tag tag) throws FieldDataInvalidException
    {
        // Each mapped key is handled on its own, so an invalid value for one field is logged in
        // the catch and the loop moves on to the next key.
        for (Map.Entry<SongFieldKey, org.jaudiotagger.tag.FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            try
            {
                FieldKey next = entry.getValue();
                //When only the INFO chunk of a wav file is read and saved, don't write fields
                //the INFO tag does not support
                if ((TagOptionSingleton.getInstance().getWavOptions() == WavOptions.READ_INFO_ONLY) &&
                        (TagOptionSingleton.getInstance().getWavSaveOptions() == WavSaveOptions.SAVE_ACTIVE) &&
                        (song.getFilename().toLowerCase().endsWith(".wav") && !WavInfoTag.getSupportedKeys().contains(next)))
                {
                    // Skipped fields are not deleted either, so the tag keeps whatever value it
                    // already held for them.
                    MainWindow.logger.warning(song.getRecNo() + ":" + song.getFilename() + ":Skipping:" + next);
                }
                else
                {
                    // For ID3 files the involved-people values are rebuilt into pairs by
                    // SongKongInvolvedPeopleHelper before saving, and blank pairs are dropped.
                    if (entry.getKey() == SongFieldKey.INVOLVED_PEOPLE && song.isId3())
                    {
                        final List<String> pairs = SongKongInvolvedPeopleHelper.extractPairs(song.getFieldValues(entry.getKey()));
                        // Deleting before adding replaces the old values instead of appending to
                        // them; if the song has no non-blank values, the field ends up removed.
                        tag.deleteField(entry.getValue());
                        for (final String val : pairs)
                        {
                            if (!val.trim().isEmpty())
                            {
                                SongKong.logger.info(song.getRecNo() + ":Saving InvolvedPeople:" + entry.getKey() + ":" + val);
                                tag.addField(next, val);
                            }
                        }
                    }
                    //Dont save Comment for MP3
                    else if(entry.getKey() == SongFieldKey.COMMENT && song.isId3())
                    {
                        // continue skips deleteField as well, so an ID3 comment already in the tag
                        // is left as it was.
                        continue;
                    }
                    else
                    {
                        // Whitespace-only values are dropped: for values ["Rock", " "] only "Rock"
                        // is added, and an empty list simply clears the field.
                        final List<String> values = song.getFieldValues(entry.getKey());
                        tag.deleteField(entry.getValue());
                        for (final String val : values)
                        {
                            if (!val.trim().isEmpty())
                            {
                                SongKong.logger.info("SaveValue:" + entry.getKey() + ":" + val);
                                tag.addField(next, val);
                            }
                        }
                    }
                }
            }
            catch (FieldDataInvalidException idie)
            {
                // If addField throws after deleteField has run, the tag keeps only the values for
                // this key that were added before the failure.
                SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey(), idie);
                final List<String> values = song.getFieldValues(entry.getKey());
                for (final String val : values)
                {
                    SongKong.logger.log(Level.SEVERE, "Unable to SaveValue For:" + entry.getKey() + ":" + val + ":", idie);
                }

            }
        }

    }

    /**
     * Save artwork
     *
     * @param song    the song to extract artwork for
     * @param tag     the tag to save the changes to
     */
    public static void saveArtworkToAudioFileTag(Session session, Song song, Tag tag, Map<String, CoverImage> coverImageMap) throws FieldDataInvalidException
    {
        // A song with no cover arts leaves the tag's existing artwork untouched; otherwise all
        // existing artwork is removed before the new images are added.
        if (song.getCoverArts().size() > 0)
        {
            tag.deleteField(FieldKey.COVER_ART);
            for (CoverArt coverart : song.getCoverArts())
            {
                Artwork artwork = ArtworkFactory.getNew();
                // A cover art whose data key is missing from the map is skipped, so the tag can
                // end up with fewer images than the song lists, or with none.
                CoverImage coverImage = coverImageMap.get(coverart.getDataKey());
                if (coverImage != null)
                {
                    loadArtworkFromResizedCoverArt(artwork, coverart, coverImage);
                    tag.addField(artwork);

                    //Write the thumbnail for the report
                    saveImagesForReport(coverImage);
                }
            }
        }
    }

    /**
     * Load CoverArt Artwork with the image data within the supplied coverimage
     */
    private static void loadArtworkFromResizedCoverArt(Artwork artwork, CoverArt coverArt, CoverImage coverImage)
    {
        // The tag gets the resized bytes and resized dimensions, so the height and width match the
        // data actually stored.
        artwork.setBinaryData(coverImage.getResizedImageData());
        //Mime type is derived only from the start of the image data
        artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(coverImage.getResizedImageData()));
        artwork.setHeight(coverImage.getResizedHeight());
        artwork.setWidth(coverImage.getResizedWidth());
        artwork.setPictureType(coverArt.getImageType());
        // The CoverArt's own description is kept whenever it has one.
        if (coverArt.getDescription() != null)
        {
            artwork.setDescription(coverArt.getDescription());
        }
        else
        {
            //TODO, should be dependent on picturetype
            artwork.setDescription(PictureTypeLabel.FRONT_COVER.getMsg());
        }
    }


    /**
     * Write thumbnail images so they can be used in the report.
     */
    public static void saveImagesForReport(CoverImage coverImage)
    {
        // Set.add returns false for a data key already present, so a thumbnail shared by many
        // songs is written at most once. The key is added before the write, so a failed write is
        // not retried for that key.
        if (SongSaver.artworkToReportSet.add(coverImage.getDataKey()))
        {
            FileOutputStream fos = null;
            FileOutputStream tfos = null;
            try
            {
                if (coverImage != null)
                {
                    // mkdir creates only the last folder level; if it fails, the FileOutputStream
                    // below throws and the error is logged.
                    File imageDir = Platform.getPlatformReportImagesFolder();
                    if (!imageDir.exists())
                    {
                        imageDir.mkdir();
                    }
                    // The file is named after the data key with a "jpg" extension whatever the
                    // thumbnail's format, e.g. key abc gives abc.jpg.
                    File imageThumbnailLocation = new File(imageDir, coverImage.getDataKey() + "." + "JPG".toLowerCase());
                    // A thumbnail left over from an earlier run is kept rather than rewritten.
                    if (!imageThumbnailLocation.exists())
                    {
                        tfos = new FileOutputStream(imageThumbnailLocation);
                        tfos.write(coverImage.getThumbnailData());
                    }
                }
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to writes images for reportFile:" + ioe.getMessage(), ioe);
            }
            finally
            {
                // Closing happens in finally so the stream is released even when the write throws.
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
                    MainWindow.logger.log(Level.SEVERE, "Unable to close image writers for reportFile:" + ioe.getMessage(), ioe);
                }
            }
        }
    }
}

/*
 * Applies the values submitted from the song edit form to stored songs, and turns an uploaded or
 * linked image into a cached cover image. saveUserChanges opens one transaction and loads the
 * songs for the given record numbers. For each song it visits every field of every tab in
 * EditSongsConfig and passes each to saveUserChangesToDatabase, which reads that field's form
 * value under a key built from the song's record number. When asked, it also saves MusicBrainz
 * match info, and saves Discogs match info only if every song has a Discogs release link.
 * updateArtwork stands apart: it turns a request body holding base64 data or an http URL into a
 * saved CoverImage and returns its key and size as a small JSON string.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.page.EditSongsPage;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import spark.QueryParamsMap;
import spark.Request;
import spark.Response;

public class SaveSongEditsHelper
{
    /**
     * The default branch of saveUserChangesToDatabase replaces each of these markers with a NUL
     * character before storing, so "A;;;B" is saved as "A\0B".
     */
    public static final String EDIT_MULTI_VALUE = ";;;";  //Separate multiple values for fields such as artist/composer etc
    /**
     * Suffix on a boolean field's parameter name; the field is changed only when the parameter
     * with this suffix is present and equals "true".
     */
    public static final String MODIFIED = "_modified";
    /**
     * Cover art form value that asks for front cover images to be removed, rather than naming a
     * cached image to add.
     */
    public static final String REMOVE_ARTWORK="__REMOVE_ARTWORK__";

    /**
     * Copies one field of one song from the form into the Song object only; saveUserChanges
     * commits the session afterwards. Cover art is read from "COVERART" plus the record number,
     * and every other field is read from EditSongsPage.makeUnderScore of the record number and the
     * field key name. The data type then decides how the raw string is stored.
     */
    private void saveUserChangesToDatabase(Session session, Song song, SongFieldName next, QueryParamsMap queryMap)
    {
        //Embedded Artwork
        if(next == SongFieldName.COVER_ART)
        {
            String coverartKey = queryMap.value("COVERART" + song.getRecNo());
            // A null or empty value means the cover art was left alone, so the song's artwork is
            // not touched.
            if (!Strings.isNullOrEmpty(coverartKey))
            {
                // Any failure while changing artwork is logged and swallowed, so the song's
                // remaining fields and the other songs are still processed.
                try
                {
                    if (REMOVE_ARTWORK.equals(coverartKey))
                    {


                        // The list is copied before filtering, so removeIf works on a new list
                        // that then replaces the song's list; only images of the front cover type
                        // are dropped, and other picture types stay.
                        List<CoverArt> coverArts = new ArrayList<>(song.getCoverArts());
                        coverArts.removeIf(coverArt -> coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType());
                        song.setCoverArts(coverArts);
                    } else
                    {
                        // The key is looked up as a CoverImage in the current session; if no image
                        // has that key, nothing changes and nothing is logged.
                        CoverImage ci = session.get(CoverImage.class, coverartKey);
                        if (ci != null)
                        {
                            ArtworkHelper.updateSongWithCoverArtworkFromUserEdit(song, ci);
                            // The found-artwork count and the progress refresh happen only when an
                            // image was actually applied to the song.
                            Counters.getFoundArtwork().incrementAndGet(song);
                            SongKong.refreshProgress(7);
                        }
                    }
                } catch (Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            //All other normal fields
        } else if(next == SongFieldName.FILENAME)
        {
            // The filename goes to setNewFilename instead of setField, and no multi-value
            // conversion is applied to it.
            song.setNewFilename(queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name())));
        }
        else if(next.getDataType() == SongFieldDataType.BOOLEAN)
        {
            String fieldName =  EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name());
            String modifiedField = fieldName + MODIFIED;
            // A browser sends no parameter for an unchecked checkbox, so the presence of fieldName
            // itself is the value: "1" if present, "0" if absent. The "_modified" flag keeps
            // untouched checkboxes from overwriting the stored value.
            if(queryMap.hasKey(modifiedField) && "true".equals(queryMap.value(modifiedField)))
            {
                song.setField(next.getSongFieldKey(),queryMap.hasKey(fieldName)?"1":"0");
            }
        }
        else if(next.getDataType() == SongFieldDataType.SMALL_NUMBER)
        {
            // Small numbers are stored exactly as submitted, without the multi-value conversion.
            String val = queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name()));
            song.setField(next.getSongFieldKey(), val);
        }
        else
        {
            // For example, an artist value "X;;;Y" is stored as "X\0Y".
            song.setField(next.getSongFieldKey(), queryMap.value(EditSongsPage.makeUnderScore(song.getRecNo(), next.getSongFieldKey().name())).replace(EDIT_MULTI_VALUE, "\0"));
        }

    }
    /**
     * Save user changes to database
     *
     * @param recNos
     * @param isSaveMatchInfo - if we should update match info as well
     */
    public void saveUserChanges(List<Integer> recNos, QueryParamsMap queryMap, boolean isSaveMatchInfo)
    {
        // Declared outside the try so that the catch block can roll back, and the finally block
        // can commit and close, the same session.
        Session session = null;

        try
        {
            session = HibernateUtil.beginTransaction();
            List<Song> songs = SongCache.getSongsFromDatabase(session, recNos);

            //Store details
            for (Song song : songs)
            {
                // Each song visits every field of every tab, so the number of calls is the number
                // of songs times the total number of mapped fields.
                for (String key : EditSongsConfig.getTabMapping().keySet())
                {
                    for (SongFieldName next : EditSongsConfig.getTabMapping().get(key))
                    {
                        saveUserChangesToDatabase(session, song, next, queryMap);
                    }
                }
            }

            //Save any new associations
            if(isSaveMatchInfo)
            {
                // MusicBrainz match info is saved whenever isSaveMatchInfo is set; Discogs match
                // info and its counts are saved only when isAllSongsHaveDiscogsLink holds.
                MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);
                if(isAllSongsHaveDiscogsLink(songs))
                {
                    MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                    MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<>(songs));
                }
            }
        }
        catch (HibernateException he)
        {
            // Only HibernateException is caught here; any other exception still runs the finally
            // block and then passes to the caller.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
        finally
        {
            // Runs both after success and after a rollback.
            SessionUtil.commitAndClose(session);
        }

    }

    /**
     * True only when every song has a non-empty Discogs release URL, and the loop stops at the
     * first song without one. For three songs where the second lacks the link, it returns false
     * without checking the third. For an empty list the loop never runs, so it returns true.
     */
    protected boolean isAllSongsHaveDiscogsLink(List<Song> songs)
    {
        boolean isDiscogs = true;
        for(Song next:songs)
        {
            isDiscogs = next.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length()>0;
            if(!isDiscogs)
            {
                break;
            }
        }
        return isDiscogs;
    }

    /**
     * Keeps logged request bodies short: a 5000-character base64 body is logged as its first 100
     * characters, and shorter bodies are logged whole.
     */
    private static String substring(String body)
    {
        if(body.length()>100)
        {
            return body.substring(0,100);
        }
        else
        {
            return body;
        }
    }

    /**
     * Returns JSON describing the saved image. It returns an empty string when the body is not
     * recognised, when the image cannot be fetched or converted, or when any exception is thrown.
     */
    public String updateArtwork(Request request, Response response)
    {
        byte[] imageData;
        try
        {
            String imageLocation = "";
            String body = request.body();
            MainWindow.logger.severe("Replace Artwork with New Artwork:" + substring(body));
            // A data URL such as "data:image/png;base64,..." is decoded from the text after the
            // first comma. The MIME decoder skips line breaks and other characters outside the
            // base64 alphabet instead of failing on them.
            if (body.contains(";base64"))
            {
                MainWindow.logger.severe("Decoding Image From base64:" + substring(body));
                imageData = Base64.getMimeDecoder().decode(body.substring(body.indexOf(',') + 1));
                //Remote
            } else if (body.startsWith("http"))
            {
                MainWindow.logger.severe("Decoding Image:" + body);
                imageData = RemoteArtworkLookup.getDirectImage(body);
            } else
            {
                MainWindow.logger.severe("Unrecognised Image Data:" + substring(body));
                return "";
            }
            if (imageData != null)
            {
                // Image bytes in an unsupported format may be rewritten here; a null result is
                // logged as "Unable To Decode Image".
                imageData = ArtworkHelper.rewriteByteDataIfFormatisNotTaggerFormatSupported(imageData);
                if (imageData != null)
                {
                    BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, body);
                    // The cache key is made from the image bytes, and the user's maximum artwork
                    // size option is passed along.
                    CoverImage coverImage = ImageCache.saveNewCoverImage(bi,
                            imageData,
                            "internet",
                            CoverImage.createKeyFromData(imageData),
                            200,
                            UserOption.ARTWORK_MAX_SIZE.getIntValue());

                    //Save the image for the report
                    SongCache.saveImagesForReport(coverImage, null);

                    // imageLocation stays empty whenever either null check fails, so those cases
                    // also return an empty string.
                    imageLocation = convertImageDetailsToJson(coverImage);
                } else
                {
                    MainWindow.logger.severe("Unable To Decode Image:" + body);
                }
            } else
            {
                MainWindow.logger.severe("Unable To Retrieve Image:" + body);
            }
            return imageLocation;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return "";
        }
    }

    /**
     * A cover image with key "abc" at 500 by 500 pixels gives {"path":"abc", "dim":"500 x 500"}.
     */
    private String convertImageDetailsToJson(CoverImage coverImage)
    {
        return String.format("{\"path\":\"%s\", \"dim\":\"%s\"}", coverImage.getDataKey(), coverImage.getWidth() + " x " + coverImage.getHeight());
    }
}

/*
 * Copies tag fields and cover art between Song and SongPreview objects in both directions, counts
 * the stored previews, loads previews by record number, and formats a timing summary for a report.
 * Both field copies skip binary keys and replace each remaining key's values wholesale, so
 * multi-valued fields end up matching the source exactly. Artwork is handled separately: a new
 * list of converted cover-art objects replaces the target's list. The count method opens and
 * closes its own Hibernate session, while the loader works inside the session the caller passes
 * in.
 */
package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtPreview;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFieldKeyType;
import com.bravaza.songlayer.SongPreview;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SongPreviewCache
{
    /**
     * Formatter formatter to construct messages used to user
     */
    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM d, yyyy, h:mm:ss a");

    /**
     * Update song preview fields and artwork from song
     *
     * @param songPreview
     * @param song
     */
    public static void updateNewSongPreviewFromSong(SongPreview songPreview, Song song)
    {
        songPreview.setRecNo(song.getRecNo());
        songPreview.setNewFilename(song.getNewFilename());
        for (SongFieldKey songFieldKey : SongFieldKey.values())
        {
            // Binary keys are not copied as fields; artwork reaches the preview only through the
            // cover-art copy at the end.
            if (songFieldKey.getType() != SongFieldKeyType.BINARY)
            {
                // Clearing first stops values already on the preview from surviving or being
                // appended to when the song holds several values for the key.
                songPreview.deleteField(songFieldKey);
                for(String next:song.getFieldValues(songFieldKey))
                {
                    songPreview.addField(songFieldKey,next);
                }
            }
        }
        // A null tag format on the song is stored on the preview as an empty string.
        songPreview.setTagFormat(Strings.nullToEmpty(song.getTagFormat()));
        updateSongPreviewArtworkFromSongArtwork(song, songPreview);
    }

    
    /**
     * Update songpreview artwork from song artwork
     * @param song
     * @param songPreview
     */
    private static void updateSongPreviewArtworkFromSongArtwork(Song song, SongPreview songPreview)
    {
        // The list is sized to the song's cover-art count, since exactly one preview is added per
        // cover art.
        List<CoverArtPreview> coverArtList = new ArrayList<>(song.getCoverArts().size());
        for (CoverArt origCoverArt : song.getCoverArts())
        {
            CoverArtPreview coverArt = new CoverArtPreview();
            coverArt.setImageType(origCoverArt.getImageType());
            coverArt.setDataKey(origCoverArt.getDataKey());

            //Truncate description if longer than 255 characters
            String description = origCoverArt.getDescription();
            // nullToEmpty lets a null description pass through unchanged instead of failing on
            // length(); a 300-character description is cut to its first 255 characters.
            if(Strings.nullToEmpty(description).length()>255)
            {
                description = description.substring(0,255);
            }
            coverArt.setDescription(description);

            coverArt.setWidth(origCoverArt.getWidth());
            coverArt.setHeight(origCoverArt.getHeight());
            coverArt.setProcessedDataKey(origCoverArt.getProcessedDataKey());
            coverArt.setFileSize(origCoverArt.getFileSize());
            coverArt.setMimeType(origCoverArt.getMimeType());
            coverArtList.add(coverArt);
        }
        // The preview's cover arts are replaced by the new list, not merged with what it held
        // before.
        songPreview.setCoverArts(coverArtList);
    }

    /**
     * Update Song fields with value in preview
     *
     * We copy the fields and artwork from SongPreview into Song
     * @param song
     */
    public static void updateSongFromSongPreview(Song song, SongPreview songPreview)
    {
        // Unlike the song-to-preview direction, this one also sets the original filename.
        song.setRecNo(songPreview.getRecNo());
        song.setFilename(songPreview.getFilename());
        song.setNewFilename(songPreview.getNewFilename());
        for (SongFieldKey songFieldKey : SongFieldKey.values())
        {
            // The FILENAME key is left out of the field copy, so the song's filename comes only
            // from setFilename above.
            if(!songFieldKey.equals(SongFieldKey.FILENAME))
            {
                if (songFieldKey.getType() != SongFieldKeyType.BINARY)
                {
                    //Because its possible to have multiple fields
                    song.deleteField(songFieldKey);
                    for(String next:songPreview.getFieldValues(songFieldKey))
                    {
                        song.addField(songFieldKey,next);
                    }
                }
            }
        }
        song.setTagFormat(Strings.nullToEmpty(songPreview.getTagFormat()));
        updateSongArtworkFromSongPreviewArtwork(song,songPreview);
    }

    /**
     * Update song artwork from songpreview artwork
     * @param song
     * @param songPreview
     */
    private static void updateSongArtworkFromSongPreviewArtwork(Song song, SongPreview songPreview)
    {
        List<CoverArt> coverArtList = new ArrayList<>(songPreview.getCoverArts().size());
        for (CoverArtPreview origCoverArt : songPreview.getCoverArts())
        {
            // Each preview cover art becomes a new CoverArt built by ArtworkHelper.
            CoverArt coverArt = ArtworkHelper.copyCoverArtToNewCoverArt(origCoverArt);
            coverArtList.add(coverArt);
        }
        song.setCoverArts(coverArtList);
    }

    /**
     * Return the total number of song previews
     *
     * @return song previews count
     */
    public static long countLastPreviewTask()
    {
        Session session = null;
        long count =0;
        try
        {
            session = HibernateUtil.beginTransaction();
            // Counts every row of the SongPreview table with native SQL and a 300-second timeout;
            // the result is cast to Number because the numeric type returned depends on the
            // database driver.
            count = ((Number) session.createSQLQuery("SELECT COUNT(*) FROM SongPreview").setTimeout(300).uniqueResult()).longValue();
            session.clear();
        }
        finally 
        {
            // Runs even when the query throws, so the session opened above is always handed back
            // to HibernateUtil.
            HibernateUtil.closeSession(session);
        }
        return count;
    }
    
    /**
     * Construct a summary message about the result of last task
     * 
     * @param previewReport
     * @return
     */
    public static String createApplyLastPreviewSummaryMessage(Report previewReport)
    {
        Duration duration = Duration.between(previewReport.getStart().toInstant(),previewReport.getEnd().toInstant());
        // Hours are not wrapped at 24, so a run of 3725 seconds prints as 1:02:05 and one of 26
        // hours prints as 26:00:00.
        String durationOutput = String.format("%d:%02d:%02d", duration.toHours(), duration.toMinutesPart(),duration.toSecondsPart());
        // Start and end are shown in the system default time zone with the month-day-year pattern
        // held in formatter.
        String msg =  String.format(InfoMessage.MSG_APPLY_PREVIEW_LAST_TASK_SUMMARY.getMsg(),
                previewReport.getName(),
                previewReport.getStart().toInstant().atZone(ZoneId.systemDefault()).format(formatter),
                previewReport.getEnd().toInstant().atZone(ZoneId.systemDefault()).format(formatter),
                durationOutput);
        return msg;
    }

    /**
     * Loads the previews whose recNo is in ids, ordered by recNo, with coverArts fetched in the
     * same join; DISTINCT_ROOT_ENTITY collapses the repeated rows that join produces for a preview
     * with several cover arts. On a Hibernate failure the session is rolled back, the error is
     * logged and handled, and null is returned, so callers must check for null. Any other
     * exception is logged and rethrown wrapped in a RuntimeException.
     */
    public static List<SongPreview> getSongPreviewsWithCoverArtFromDatabase(Session session, List<Integer> ids)
    {
        try
        {
            Criteria c = session.createCriteria(SongPreview.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .addOrder(Order.asc("recNo"))
                    .add(Restrictions.in("recNo",ids));
            List<SongPreview> songs = c.list();
            return songs;
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
}

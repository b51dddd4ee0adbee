package com.bravaza.songkong.ui.swingstartcontroller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.songsaver.MatchAlbumSongSaver;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumHelper;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Save changes to a match
 */
public class FinishMatchToOneAlbumTask {
    /**
     * The release that was selected by the user
     */
    private Score score;

    /**
     * Provides the controller that saves the songs
     */
    AbstractTaskDetail taskDetail;

    /**
     * Its first path becomes the parent folder of the song group.
     */
    protected FileMapping fileMapping;


    /**
     * Create
     */
    public FinishMatchToOneAlbumTask(FileMapping fileMapping, AbstractTaskDetail taskDetail, Score score) {
        this.fileMapping = fileMapping;
        this.taskDetail = taskDetail;
        this.score = score;
    }

    /**
     * Have all Discogs Links been set , use in lists
     */
    public static boolean isAllSongsHaveDiscogsLink(List<Song> songs) {
        // Starts true, so an empty list counts as all songs having a link.
        boolean isDiscogs = true;
        for(Song next:songs){
            // An empty field means no link. The loop stops at the first song without one.
            isDiscogs = next.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length()>0;
            if(!isDiscogs){
                break;
            }
        }
        return isDiscogs;
    }


    /**
     * Update cache with information from match
     */
    public static void updateMatchCounts(Score releaseScore,SongGroup songGroup) {
        // Stays null if beginTransaction fails.
        Session session = null;
        try {
            session = HibernateUtil.beginTransaction();
            // Checked inside the transaction, before any cache is written.
            AbstractModifySongsController.checkPreviewStatus();
            // Songs come from the score's song index to track index mapping. The list order
            // follows the map keys.
            Map<Song, Integer> songTracks = MatchAlbumHelper.getSongsTrackMappingFromSongIndexTrackIndexMapping(session,releaseScore);
            List<Song> songs = new ArrayList<Song>(songTracks.keySet());


            // Earlier messages are cleared, so the group carries only this success message.
            songGroup.getMessages().clear();
            // The count comes from the group's song ids, not from the mapped songs. The link goes
            // to the MusicBrainz release, and the release id is the link text.
            SongKongError successMsg = new SongKongError(
                String.format("Matched <b>%d</b> songs in <b>%s</b> folder to <a href='%s'>%s</a> with title <b>%s</b> by <b>%s</b>",
                    songGroup.getSongIds().size(),
                    songGroup.getParent(),
                    "http://musicbrainz.org/release/" + releaseScore.getRelease().getId(),
                    releaseScore.getRelease().getId(),
                releaseScore.getRelease().getTitle(),
                ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit()))
                );

            // Marks the message as a success, not as an error.
            successMsg.setSuccess(true);
            songGroup.addMessage(successMsg);

            //Add our match flagging the songs matched to release
            MatchedToMusicBrainzCache.saveMatchInfoForRelease( session, songs);

            //If all songs have a Discogs Release Link then marked match on discogs
            if (isAllSongsHaveDiscogsLink(songs)) {
                // Discogs match info is saved only when every song has a Discogs release link.
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);

                //Update progress and counts for the matched songs
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
            }
        } catch (HibernateException he) {
            // Only HibernateException is handled here. Any other exception reaches the caller
            // after the finally block.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,he.getMessage(),he);
        }
        finally {
            // Runs on both paths, including after a rollback.
            SessionUtil.commitAndClose(session);
        }
    }


    /**
     * Save changes and create a report
     *
     * @throws Exception
     */
    public String saveChangesAndCreateReport() throws Exception {
        // The group's parent is the first path of the mapping. iterator().next() throws if the
        // mapping has no paths.
        try {
            //Get songs from user selected release and place into SongGroup for use by SongSaver which saves at end of process
            SongGroup songGroup = new SongGroup(fileMapping.getPaths().iterator().next());
            // These song record numbers make up the group that the song saver writes.
            List<Integer> songIds = score.getMatchedSongRecNos();
            songGroup.addSongIds(songIds);

            //Update counts in cache
            updateMatchCounts(score,songGroup);

            //Run task to save the songs
            taskDetail.getController().start(fileMapping, new MatchAlbumSongSaver("cancel", songGroup),false);

            // Empty string is the SwingWorker result.
            return "";
        } catch (Throwable ex) {
            // Logged and rethrown to the caller.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }



}

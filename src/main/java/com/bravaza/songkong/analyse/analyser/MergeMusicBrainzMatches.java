package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.mb.exception.HitRateLimitException;
import com.bravaza.mb.exception.NetworkRetriesExceededException;
import com.bravaza.mb.release.ReleaseHelper;
import com.bravaza.songkong.analyse.musicbrainz.MatchPotentialMatches;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzPotentialMatches;
import com.bravaza.songkong.analyse.musicbrainz.PotentialMatchesOptions;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzReleaseScore;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReleaseCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.Release;

/**
 * Just used for merging existing folders against another folder that has matched to same release but may have more unique tracks.
 */
public class MergeMusicBrainzMatches extends MusicBrainzSongGroupMatcher
{
    /**
     * One worker pool, created when the class loads, is shared by every merge task.
     */
    private static AnalyserService analyserService = new AnalyserService("MergeFoldersMusicbrainz_Worker");

    //Manage the progress of this pipeline
    private static PipelineCount pipelineCount = new PipelineCount();


    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    /**
     * Reset counters
     */
    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }



    /**
     * Maps the recordingId of each missing track to the song group whose release contains it
     */
    private static ListMultimap<String, SongGroup> mapRecordingIdToSongGroup = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, SongGroup>create());

    /**
     * Maps the title of each missing track to the song group whose release contains it
     */
    private static ListMultimap<String, SongGroup> mapSongTitleToSongGroup = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, SongGroup>create());

    /**
     * Make available so can be reset
     *
     * @return
     */
    public static Multimap<String, SongGroup> getMapRecordingIdToSongGroup()
    {
        // Returns the field itself, not a copy, so clearing it resets the state every worker
        // reads.
        return mapRecordingIdToSongGroup;
    }

    /**
     * Make available so can be reset
     *
     * @return
     */
    public static Multimap<String, SongGroup> getMapTitleToSongGroup()
    {
        // Returns the field itself, not a copy, so clearing it resets the state every worker
        // reads.
        return mapSongTitleToSongGroup;
    }


    private Session session;

    public MergeMusicBrainzMatches(SongGroup songGroup)
    {
        super(songGroup);
        // Counted as queued when constructed. A task that later finds the stop flag set is never
        // counted as called or completed.
        pipelineCount.incQueuedCount();
    }

    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    /**
     * Main Entry Point
     *
     * @return
     */
    @Override
    public Boolean call()
    {
        SongKong.logger.info("MergeMusicBrainzMatches:start");
        // Stopped before any work: no session is opened and the call count is not raised.
        if (SongKong.isStopTask())
        {
            return false;
        }
        else
        {
            SongKong.checkIn();
            pipelineCount.incCallCount();
            try
            {
                // The session is held in a field because matchToMissingTracks and
                // processNewMatched commit it and call closeSession themselves when they hand
                // songs on.
                session = HibernateUtil.beginTransaction();
                List<Song> songs = songGroup.getSongs(session);
                // The group must hold at least one song. An empty list throws here, which is
                // rolled back and rethrown below.
                MainWindow.logger.severe("MergeMusicBrainzMatches:start:" + songGroup.getParent() + ":" + songs.get(0).getAlbum() + ":SongGroupSize:" + songGroup.getSongIds().size());

                //Try match to another folder that has been matched to correct release
                if(!matchToMissingTracks(songGroup, songs))
                {
                    //Add the tracks to the missing tracks array
                    addMissingSongsToList(songGroup, songs);
                }
                // Only counted as completed when no exception escaped, whether or not a merge
                // partner was found.
                pipelineCount.incCompletedCount();
                return true;
            }
            catch (HitRateLimitException hre)
            {
                // The rate-limit and network failures return false without a rollback, so the
                // finally block still commits whatever the session holds.
                ExceptionHandling.handleRateLimitExceeeded();
                return false;
            }
            catch (NetworkRetriesExceededException ne)
            {
                ExceptionHandling.handleMusicBrainzNetworkRetriesExceeeded(ne);
                return false;
            }
            catch (Exception e)
            {
                MainWindow.logger.log(Level.SEVERE, "Failed MergeMusicBrainzMatches:" + e.getMessage(), e);
                if (session != null && session.getTransaction() != null)
                {
                    session.getTransaction().rollback();
                }
                // call() declares no checked exceptions, so the failure is wrapped to reach the
                // Future unchecked.
                throw new RuntimeException(e);
            }
            finally
            {
                // The hand-off paths have already committed and called closeSession, so this block
                // only acts on a session that is still open.
                if (session != null && session.isOpen())
                {
                    if (session.getTransaction() != null && session.getTransaction().isActive())
                    {
                        session.getTransaction().commit();
                    }
                    HibernateUtil.closeSession(session);
                }
            }
        }
    }

    /**
     * For any tracks in the musicbrainz release that are not matched by the songs
     * add them to the missing tracks maps
     *
     * @param songGroup
     * @param songs
     */
    private void addMissingSongsToList(SongGroup songGroup, List<Song> songs)
    {
        // The first song's release id is taken as the release of the whole group.
        Release release = ReleaseCache.get(songs.get(0).getMusicbrainzReleaseId());
        //Check each track in the release
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {
            boolean isMatched = false;
            //Check Against each song that has been matched
            for (Song song : songs)
            {
                // A song with no recording id never matches, so its track stays counted as
                // missing.
                if (song.getMusicbrainzRecordingId() != null && track.getRecording() != null)
                {
                    if (song.getMusicbrainzRecordingId().equals(track.getRecording().getId()))
                    {
                        isMatched = true;
                        break;
                    }
                }
            }

            //Nothing has matched this with track
            if (!isMatched)
            {
                // Each missing track is keyed both by recording id and by title, so a later group
                // can find it by either one.
                mapRecordingIdToSongGroup.put(track.getRecording().getId(), songGroup);
                mapSongTitleToSongGroup.put(track.getRecording().getTitle(), songGroup);
                MainWindow.logger.info("AddingMissingTrack:" + release.getTitle() + ' ' + track.getRecording().getId() + ":" + track.getRecording().getTitle());
            }
        }
    }


    /**
     * Remove tracks matched by the songs from the missing tracks maps for both song groups
     *
     * @param songGroup1ReleaseId
     * @param songGroup2ReleaseId
     * @param sg1
     * @param sg2
     * @param songs
     */
    private void removeNoLongerMissingSongsToList(String songGroup1ReleaseId, String songGroup2ReleaseId, SongGroup sg1, SongGroup sg2, List<Song> songs)
    {
        // After scoring, the first merged song's release id is the release both groups now share.
        String newReleaseId = songs.get(0).getMusicbrainzReleaseId();
        Release release = ReleaseCache.get(newReleaseId);
        //Check each track in the release
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {
            for (Song song : songs)
            {
                if (song.getMusicbrainzRecordingId() != null && song.getMusicbrainzRecordingId().equals(track.getRecording().getId()))
                {
                    // Removes only the pair for sg1 or sg2. Other groups waiting for the same
                    // track keep their entries.
                    mapRecordingIdToSongGroup.remove(track.getRecording().getId(), sg1);
                    mapSongTitleToSongGroup.remove(track.getRecording().getTitle(), sg1);
                    mapRecordingIdToSongGroup.remove(track.getRecording().getId(), sg2);
                    mapSongTitleToSongGroup.remove(track.getRecording().getTitle(), sg2);
                    break;
                }
            }
        }

        //If the matched release id is different from what a song group was matched to, remove all remaining
        //entries for that song group from the multimaps
        if (!newReleaseId.equals(songGroup1ReleaseId))
        {
            Collection<Map.Entry<String, SongGroup>> entries = mapRecordingIdToSongGroup.entries();
            Iterator<Map.Entry<String, SongGroup>> i;
            synchronized (mapRecordingIdToSongGroup)
            {
                i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, SongGroup> next = i.next();
                    // Compared by identity, so only this exact SongGroup instance is purged and an
                    // equal but distinct one stays.
                    if (next.getValue() == sg1)
                    {
                        // Removing through the entries view also removes the pair from the multimap.
                        i.remove();
                    }
                }
            }

            entries = mapSongTitleToSongGroup.entries();
            synchronized (mapSongTitleToSongGroup)
            {
                i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, SongGroup> next = i.next();
                    if (next.getValue() == sg1)
                    {
                        i.remove();
                    }
                }
            }
        }

        if (!newReleaseId.equals(songGroup2ReleaseId))
        {
            Collection<Map.Entry<String, SongGroup>> entries = mapRecordingIdToSongGroup.entries();
            Iterator<Map.Entry<String, SongGroup>> i;
            synchronized (mapRecordingIdToSongGroup)
            {
                i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, SongGroup> next = i.next();
                    if (next.getValue() == sg2)
                    {
                        i.remove();
                    }
                }
            }

            entries = mapSongTitleToSongGroup.entries();
            synchronized (mapSongTitleToSongGroup)
            {
                i = entries.iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, SongGroup> next = i.next();
                    if (next.getValue() == sg2)
                    {
                        i.remove();
                    }
                }
            }
        }
    }


    /**
     * This attempts to match this song group songs to any of the missing tracks in mapRecordingIdToSongGroup.
     *
     * @param songGroup
     * @param songs
     * @return true if matched to another song group
     */
    private boolean matchToMissingTracks(SongGroup songGroup, List<Song> songs) throws Exception
    {
        //Holds all the other SongGroup that could match to this
        Multiset<SongGroup> matchingSongGroupsMultiset = HashMultiset.create();

        //Find all potential candidates, maps a potential Song Group to the number of tracks that will match
        for (Song song : songs)
        {
            // Recording id is tried first. Titles are used only when no group is waiting on that
            // id.
            if (!mapRecordingIdToSongGroup.get(song.getMusicbrainzRecordingId()).isEmpty())
            {
                MainWindow.logger.severe("Found unmatched recording:" + song.getMusicbrainzRecordingId() + ":" + song.getTitle());
                List<SongGroup> col = mapRecordingIdToSongGroup.get(song.getMusicbrainzRecordingId());
                synchronized (mapRecordingIdToSongGroup)
                {
                    for(SongGroup next:col)
                    {
                        // Each group gains one count for every song pointing at it. If 3 songs point
                        // to group A and 1 points to group B, A has count 3 and is tried before B.
                        matchingSongGroupsMultiset.add(next);
                    }
                }
            }
            //Fallback to trying to match using titles
            else if (!mapSongTitleToSongGroup.get(song.getTitle()).isEmpty())
            {
                MainWindow.logger.severe("Found unmatched recording::" + song.getTitle());
                List<SongGroup> col = mapSongTitleToSongGroup.get(song.getTitle());
                synchronized (mapSongTitleToSongGroup)
                {
                    for(SongGroup next:col)
                    {
                        matchingSongGroupsMultiset.add(next);
                    }
                }
            }
        }

        //Did we get a match
        boolean isMatched = false;

        if (matchingSongGroupsMultiset.size() > 0)
        {
            MainWindow.logger.severe("Merging Partners Found For" + songGroup.getParent().toFile().getName() );
            //What has highest count
            Multiset<SongGroup> sortedGroup = Multisets.copyHighestCountFirst(matchingSongGroupsMultiset);

            //Check them in order of highest count to lowest
            for (SongGroup nextSongGroup : sortedGroup.elementSet())
            {
                //Get songs for mergable folder
                List<Song> sg2Songs = nextSongGroup.getSongs(session);

                // Each group's release is read from its first song, so both song lists must be
                // non-empty.
                String songGroup1ReleaseId = songs.get(0).getMusicbrainzReleaseId();
                String songGroup2ReleaseId = sg2Songs.get(0).getMusicbrainzReleaseId();

                //Add both folders songs together
                List<Song> mergedSongs = new ArrayList<Song>();
                mergedSongs.addAll(songs);
                mergedSongs.addAll(sg2Songs);

                if (Strings.isNullOrEmpty(songGroup1ReleaseId) || Strings.isNullOrEmpty(songGroup2ReleaseId))
                {
                    continue;
                }

                //Same as the Folder has already matched
                if (songGroup1ReleaseId.equals(songGroup2ReleaseId))
                {
                    // Both groups already share a release: only their missing-track entries are
                    // cleared. No rematch is attempted, and the loop moves to the next candidate.
                    MainWindow.logger.severe("Merging " + songGroup.getParent() + " and " + nextSongGroup.getParent() + " have already merged to " + songGroup2ReleaseId);
                    //Remove these tracks from lists of those no longer missing
                    removeNoLongerMissingSongsToList(songGroup1ReleaseId, songGroup2ReleaseId, songGroup, nextSongGroup, songs);
                    continue;
                }

                // A group of 8 songs plus a group of 4 gives 12. The value is used only for
                // logging.
                int totalToMatch = nextSongGroup.getSongIds().size() + songGroup.getSongIds().size();
                MainWindow.logger.severe("Merging " + songGroup.getParent() + ":" + songGroup1ReleaseId + " - " + nextSongGroup.getParent() + ":" + songGroup2ReleaseId + ":" + totalToMatch);

                //Do Match
                Set<Release> releases = new HashSet<Release>();
                // Only the two groups' current releases are offered as candidates. No wider search
                // is made.
                releases.add(ReleaseCache.getOrAdd(songGroup1ReleaseId));
                releases.add(ReleaseCache.getOrAdd(songGroup2ReleaseId));

                MusicBrainzSongGroupStats stats = new MusicBrainzSongGroupStats();
                MusicBrainzPotentialMatches pm = new MusicBrainzPotentialMatches(mergedSongs);
                new MatchPotentialMatches().findMatchingReleases(pm, releases);

                pm.setOptions(EnumSet.noneOf(PotentialMatchesOptions.class));

                pm.orderReleasesByReleaseTitleMatch();

                // Caps the candidate list at 20 before full releases are fetched.
                pm.limitSkeletonReleases(20);
                pm.addFullReleasesForOptions();
                MusicBrainzReleaseScore score = scoreAndUpdateWithBestMatch(session, pm, mergedSongs, stats);
                // A null score means neither release was accepted, so the next candidate group is
                // tried.
                if (score != null)
                {
                    try
                    {
                        // Flushing now makes a version conflict appear inside this catch instead
                        // of at commit in call().
                        session.flush();
                    }
                    // Songs has already been updated by another process
                    // Retry using fresh version of songs against the same releases
                    catch (StaleObjectStateException sobe)
                    {
                        MainWindow.logger.severe("Merging songs that already been saved, retrying because stale object");
                        // Clearing drops the stale instances, so getSongs reloads the current
                        // rows.
                        session.clear();

                        songs = songGroup.getSongs(session);
                        sg2Songs = nextSongGroup.getSongs(session);
                        mergedSongs = new ArrayList<Song>();
                        mergedSongs.addAll(songs);
                        mergedSongs.addAll(sg2Songs);


                        stats = new MusicBrainzSongGroupStats();
                        pm = new MusicBrainzPotentialMatches(mergedSongs);
                        new MatchPotentialMatches().findMatchingReleases(pm, releases);

                        pm.setOptions(EnumSet.noneOf(PotentialMatchesOptions.class));

                        pm.orderReleasesByReleaseTitleMatch();
                        pm.limitSkeletonReleases(20);
                        pm.addFullReleasesForOptions();
                        // When the retry finds no acceptable release the next candidate is tried,
                        // and a second StaleObjectStateException propagates to call().
                        if (scoreAndUpdateWithBestMatch(session, pm, mergedSongs, stats) == null)
                        {
                            continue;
                        }
                    }
                    processNewMatched(songGroup1ReleaseId, songGroup2ReleaseId, songGroup, nextSongGroup, mergedSongs, stats, totalToMatch);
                    isMatched = true;
                    // Only the first candidate that scores is merged. The others keep their
                    // entries.
                    break;
                }

            }
        }
        //Submit songs to acoustID
        AcoustidSubmitter.submitSongsToAcoustId(session, songs);

        // With a merge, processNewMatched has already committed, closed and queued the songs.
        if(isMatched)
        {
            return true;
        }
        else
        {
            // Songs that all have a Discogs link go straight to saving. Otherwise they go to
            // Discogs search, but only when that search is enabled and the group has more than
            // three songs, so at least 4.
            if(isAllSongsHaveDiscogsLink(songs))
            {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                for (Integer songId : songGroup.getSongIds())
                {
                    SongSaver.getService().submit(new SongSaver(songId));
                }
            }
            else
            {
                //Dont have any information so search
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                if (UserPreferences.getInstance().isSearchDiscogs() && songGroup.getSongIds().size() > 3)
                {
                    DiscogsSongGroupMatcher.getService().submit(new DiscogsSongGroupMatcher(songGroup));
                }
                else
                {
                    for (Integer songId : songGroup.getSongIds())
                    {
                        SongSaver.getService().submit(new SongSaver(songId));
                    }
                }
            }
            // False makes call() record this group's unmatched tracks after the session is closed.
            // That step reads only ReleaseCache.
            return false;
        }
    }

    /**
     *
     * @param songGroup1ReleaseId first release id
     * @param songGroup2ReleaseId
     * @param sg1
     * @param sg2
     * @param songs
     * @param stats
     * @param totalToMatch
     */
    private void processNewMatched(String songGroup1ReleaseId, String songGroup2ReleaseId,
                                   SongGroup sg1, SongGroup sg2, List<Song> songs, MusicBrainzSongGroupStats stats, int totalToMatch)
    {
        // songGroup is this task's own group, the same as sg1 as passed in from
        // matchToMissingTracks.
        MainWindow.logger.severe("Matched " + songGroup.getParent().toFile().getName() + ":" + sg2.getParent().toFile().getName()+":"+totalToMatch+":"+stats.getNonMatchingTrackCount());
        try
        {
            // The save is retried once after clearing the session. A second stale failure
            // propagates.
            MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);
        }
        catch(StaleObjectStateException sose)
        {
            session.clear();
            MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);
        }

        //If songs match one of these then we know these are no longer missing
        removeNoLongerMissingSongsToList(songGroup1ReleaseId, songGroup2ReleaseId, sg1, sg2, songs);

        //These songs don't match any other songs so we need to add them to our list of missing tracks
        if(stats.getNonMatchingTrackCount()>0)
        {
            // Leftover tracks are recorded under sg1 only, checked against the merged songs of
            // both groups.
            addMissingSongsToList(sg1, songs);
        }

        // Only this task's song ids are submitted below. sg2's songs are not queued again here.
        if (!isAllSongsHaveDiscogsLink(songs))
        {

            //Commit save of music brainz information before we consider discogs lookup
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);

            if (UserPreferences.getInstance().isSearchDiscogs() && songGroup.getSongIds().size() > 3)
            {
                DiscogsSongGroupMatcher.getService().submit(new DiscogsSongGroupMatcher(songGroup));
            }
            else
            {
                for (Integer songId : songGroup.getSongIds())
                {
                    SongSaver.getService().submit(new SongSaver(songId));
                }
            }
        }
        else
        {
            //Update Match to Discogs Cache
            MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);

            // The commit follows the Discogs cache save, so both are written together.
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            //Submit songs for saving
            for (Integer songId : songGroup.getSongIds())
            {
                SongSaver.getService().submit(new SongSaver(songId));
            }

        }
        SongKong.refreshProgress(3);
        SongKong.refreshProgress(4);
    }
}

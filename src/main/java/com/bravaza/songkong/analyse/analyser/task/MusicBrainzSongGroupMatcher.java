/*
 * Runs as a Callable task that loads one group of songs in a Hibernate transaction, tries to match
 * them to a release, and then saves the matched songs or hands the rest on as new tasks. call()
 * opens the shared session field and runs doTask, which loads the songs and calls matchSongs. A
 * non-null score goes to processMatched; otherwise the group goes either to the multi-folder
 * Discogs/MusicBrainz routing or to the subclass's processUnmatched. Helper methods split groups
 * by duplicate keys, by release for single-artist or random folders, and submit each piece to
 * MainAnalyserService with this task as submitter. The session is committed and closed partway
 * through these paths, so later steps must not rely on it being open.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

/**
 * Lookup Songs in MusicBrainz
 */
public abstract class MusicBrainzSongGroupMatcher  extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {

    /**
     * Group of songs to be matched
     */
    public SongGroup songGroup;

    /**
     * Database session
     */
    protected Session session;

    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * Only stores the group; the session field stays unset until call() begins a transaction.
     */
    public MusicBrainzSongGroupMatcher(SongGroup songGroup) {
        this.songGroup = songGroup;
    }

    /**
     * Handles a SongGroup made up of more than one subfolder.
     *
     * If ActionIfSongAlreadyMatched is set to update and all songs are already matched to Discogs, an update task is
     * submitted for each matched group, otherwise the whole group is searched on Discogs if enabled, or each
     * non-empty subgroup is submitted separately.
     */
    protected void processMultiFolderGroupingInDiscogs(SongGroup songGroup, List<Song> songs) {
        //Use songgroup action for whole group from option in UI
        if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) {
            // When the group holding only songs without a Discogs match is empty and Discogs is in
            // use, every song is already matched, so nothing needs a new search.
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
            //If all songs are already matched then submit update task for each matched group
            if (unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0 && UserOption.IS_USE_DISCOGS.getBooleanValue()) {
                // Each matched Discogs release gets its own subgroup and its own update task,
                // rather than one task for the whole folder set.
                List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                for (SongGroup next : matchedGroup) {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            } else {
                // This branch makes the same choice as the non-update branch below: search all
                // subfolders on Discogs at once, or fall back to MusicBrainz per subfolder.
                if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                    //Do everything in one go on discogs
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsMultiFolderSongGroupMatcher(songGroup));
                } else {
                    // Empty subgroups are skipped, so no matcher task is created without songs.
                    for (SongGroup next : songGroup.getSubSongGroups()) {
                        if (next.getSongIds().size() > 0) {
                            MainWindow.logger.info("Submitting Sub Song Group To MusicBrainzSongGroupMatcher2a:" + next.getParent().toFile().getName() + ":" + next.getSongIds().size());
                            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher2(next));
                        }
                    }
                }
            }
        } else {
            if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                //Do everything in one go on discogs
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsMultiFolderSongGroupMatcher(songGroup));
            } else {
                for (SongGroup next : songGroup.getSubSongGroups()) {
                    if (next.getSongIds().size() > 0) {
                        MainWindow.logger.info("Submitting Sub Song Group To MusicBrainzSongGroupMatcher2a:" + next.getParent().toFile().getName() + ":" + next.getSongIds().size());
                        MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher2(next));
                    }
                }
            }
        }
    }

    /**
     * Combine key with duration band, record first instance in map, later instances in dups, songs without key in nokey
     *
     * @param songGroup
     * @param song
     * @param key
     * @param map
     * @param dups
     * @param nokey
     */
    protected void calcDups(SongGroup songGroup, Song song, String key, HashMap<String, Song> map, List<Song> dups, List<Song> nokey) {
        // An empty key means the song cannot be compared in this pass, so it goes to nokey and is
        // never treated as a duplicate.
        if (!key.isEmpty()) {
            String durationBands = "";
            try {
                // The key is extended by a duration band so that equal keys with clearly different
                // lengths are not duplicates. For example, a duration of "187" gives 187 / 10 = 18
                // and key "abc:18", and "182" lands in the same band, while "191" gives band 19.
                final int bandSize = 10;
                int duration = Integer.parseInt(song.getDuration());
                int quantizedDuration = duration / bandSize;
                durationBands = String.valueOf(quantizedDuration);
            } catch (NumberFormatException e) {
                //Do nothing duration has no band
            }
            key = key + ":" + durationBands;
            // The first song seen for a key is kept as the first instance, and each later song
            // with the same key goes to dups, so list order decides which copy stays.
            if (!map.containsKey(key)) {
                map.put(key, song);
            } else {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "Duplicate Key:RecNo:" + song.getRecNo() + ":Title:" + song.getTitle() + ":KeyDurationBand:" + key);
                dups.add(song);
            }
        } else {
            nokey.add(song);
        }
    }

    /**
     * Check songs objects just loaded from database for potential duplicates, by acoustid, by track number and title
     * and, if none found, by filename.
     *
     * @param songs
     */
    private void lookForDuplicates(SongGroup songGroup, List<Song> songs, HashMap<String, Song> map, List<Song> dups, List<Song> nokey) {
        //check acoustid
        MainWindow.logger.warning(songGroup.getKey() + ":Checking for Duplicates in " + songs.size() + " songs");
        // First pass: songs sharing an AcoustID fingerprint within the same duration band are
        // duplicates.
        MainWindow.logger.warning(songGroup.getShortKey() + "Check Duplicate AcoustIds");
        for (Song song : songs) {
            String fp = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            calcDups(songGroup, song, fp, map, dups, nokey);
        }

        //Only songs not already found to be duplicates are checked in the next step
        Set<Song> songsNotYetDups = new HashSet<>();
        // The second pass sees only first instances and keyless songs, while dups keeps the songs
        // already found in the first pass and gains more in the second.
        songsNotYetDups.addAll(map.values());
        songsNotYetDups.addAll(nokey);
        // Cleared so that, on return, map and nokey describe only the last pass; the caller treats
        // them as the non-duplicate songs.
        map.clear();
        nokey.clear();

        MainWindow.logger.warning(songGroup.getShortKey() + "Check Duplicate Track:Title");
        for (Song song : songsNotYetDups) {
            String trackNo = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);
            String trackName = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
            // Track number and title are joined without a separator, so track "3" and title
            // "Intro" give "3Intro" before the band is added.
            calcDups(songGroup, song, trackNo + trackName, map, dups, nokey);
        }
        // Filename checking runs only when neither earlier pass found a duplicate, and then it
        // covers every input song, not just the second pass's survivors.
        if (dups.size() == 0) {
            nokey.clear();
            map.clear();
            dups.clear();
            MainWindow.logger.warning(songGroup.getShortKey() + "Check Duplicate Filename");
            //Look for duplicate song files such as xxx.mp3 xxx(1).mp3 etc
            for (Song song : songs) {
                // Example: "Song(1).MP3" becomes "Song(1)" and then "song", and "Song.mp3" becomes
                // "song", so the two files count as duplicates when their durations share a band.
                String fileName = Paths.get(song.getFilename()).getFileName().toString();
                int startOfSuffix = fileName.lastIndexOf('.');
                String start = startOfSuffix >= 0 ? fileName.substring(0, startOfSuffix) : fileName;
                start = start.replaceAll("\\([0-9]+\\)$", "").toLowerCase();
                calcDups(songGroup, song, start, map, dups, nokey);
            }
        }
    }

    /**
     * Submit the SongGroups created because of duplicate records for matching
     *
     * @param songGroups
     */
    private void submitDuplicateSongGroups(List<SongGroup> songGroups) {
        // Returning early avoids building a match context and task with no groups.
        if (songGroups.isEmpty()) {
            return;
        }
        for (SongGroup nextSongGroup : songGroups) {
            MainWindow.userInfoLogger.severe("--" + nextSongGroup.getShortKey() + nextSongGroup.getSongIds().size() + ":AddSubGroupDueToDuplicates");
            MainWindow.logger.warning(nextSongGroup.getKey() + ":AddSubGroupDueToDuplicates");
        }
        // All split groups share one context and one MusicBrainzSongGroupMatcher3 task instead of
        // one task per group.
        DuplicateSongGroupMatchContext context = new DuplicateSongGroupMatchContext(songGroups);
        MusicBrainzSongGroupMatcher3 matcher = new MusicBrainzSongGroupMatcher3(context);
        MainWindow.logger.warning(context.getFirstSongGroup().getKey() + ":SubmitDuplicateSongGroups:GroupCount:" + songGroups.size());
        MainAnalyserService.getInstanceOf().submit(this, matcher);
    }

    /**
     * Try and split songs into distinct SubSongGroups if it contains duplicates
     *
     * @param songGroup
     * @param songs
     */
    protected boolean processFoldersContainingDuplicateSongs(SongGroup songGroup, List<Song> songs) {
        MainWindow.logger.info(songGroup.getKey() + ":start:" + songs.size());
        List<Song> remainingSongs = new ArrayList<>(songs);
        List<SongGroup> duplicateSongGroups = new ArrayList<>();
        boolean foundDuplicates = false;
        int iteration = 1;
        // Each round keeps first instances and keyless songs, and only the duplicates go on to the
        // next round. The first song handled in the last pass is never a duplicate, so each round
        // shrinks the list and the loop ends. Three copies of A plus B give the groups {A,B}, then
        // {A}, then {A}.
        while (!remainingSongs.isEmpty()) {
            HashMap<String, Song> keyToFirstInstance = new HashMap<>();
            List<Song> duplicateSongs = new ArrayList<>();
            List<Song> songsWithNoKey = new ArrayList<>();
            lookForDuplicates(songGroup, remainingSongs, keyToFirstInstance, duplicateSongs, songsWithNoKey);
            if (!duplicateSongs.isEmpty()) {
                foundDuplicates = true;
                String logMsg = String.format("%s: Iteration %d: Duplicates Found: %d, FirstInstance: %d, songsWithNoKey: %d",
                        songGroup.getShortKey(), iteration, duplicateSongs.size(), keyToFirstInstance.size(), songsWithNoKey.size());
                MainWindow.userInfoLogger.severe(logMsg);
                MainWindow.logger.warning(logMsg);
            }

            //Combine the songs that dont have a key with first instance of song and if foundDuplicates then
            //create a new songgroup with these.
            songsWithNoKey.addAll(keyToFirstInstance.values());
            // Once any round has found duplicates, every later round also makes a group, even a
            // round with no duplicates of its own. If the first round finds none, the loop ends
            // with nothing submitted.
            if(!songsWithNoKey.isEmpty() && foundDuplicates) {
                SongGroup songGroupWithoutDups = SongGroup.createSongGroupForSongs(songGroup, songsWithNoKey);
                duplicateSongGroups.add(songGroupWithoutDups);
            }
            remainingSongs = duplicateSongs;
            iteration++;
        }
        if (foundDuplicates) {
            //Sort to process largest first
            duplicateSongGroups.sort(Comparator.comparingInt((SongGroup sg) -> sg.getSongIds().size()).reversed());
            submitDuplicateSongGroups(duplicateSongGroups);
        }
        return foundDuplicates;
    }

    /**
     * Counts songs with a non-empty artist. An empty list gives 0 <= 0 and so returns true.
     */
    protected boolean isItunesSongsNowMatched(List<Song> songs) {
        int count = 0;
        for (Song song : songs) {
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                count++;
            }
        }
        // Half or more of the songs have an artist: with 5 songs, 3 are needed.
        if (songs.size() <= count * 2) {
            return true;
        }
        return false;
    }

    /**
     * Subclasses decide what happens to songs left without a match. Both doTask and processMatched
     * call this after the session has been committed and closed.
     */
    protected abstract void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats);

    /**
     * Returns false whenever IS_NO_RANDOM_FOLDERS is set, whatever the songs contain.
     */
    protected boolean isOneArtistMultipleReleasesFolder(SongGroup songGroup, List<Song> songs) {
        if (UserOption.IS_NO_RANDOM_FOLDERS.getBooleanValue()) {
            return false;
        }

        //One artist for every song and at least three albums
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        // All three conditions must hold: exactly one artist, no song without an artist, and at
        // least three distinct simplified albums. Two albums by one artist returns false.
        if (mg.getArtists().keySet().size() == 1 && mg.getSongsWithNoArtist().size() == 0 && mg.getSimplifiedAlbums().keySet().size() >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Random folders cant be matched to particular release
     *
     * @param songs
     * @return
     */
    protected boolean isRandomFolder(List<Song> songs) {
        return MetadataGatherer.isRandomFolder(songs);
    }

    /**
     * Each simplified album becomes its own MusicBrainzSongGroupMatcher4 task, and songs with no
     * release are gathered into one further task of the same kind; empty groups are skipped.
     */
    protected void submitArtistFolderAsOneGroupingPerRelease(SongGroup songGroup, List<Song> songs) {
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<Song> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist Basic Metadata Song Group:" + release);
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher4(sg));
            }
        }
        SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, new ArrayList<>(mg.getSongsWithNoRelease()));
        if (sg.getSongIds().size() > 0) {
            MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist No Metadata");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher4(sg));
        }
    }

    /**
     * Unlike the single-artist split, songs with no release are not grouped: each one becomes a
     * separate MusicBrainzSongMatcher task, while release groups go to MusicBrainzMetadataMatcher.
     */
    protected void submitRandomFolderAsOneGroupingPerRelease(SongGroup songGroup, List<Song> songs) {
        MainWindow.logger.warning("start:" + songGroup.getKey() + ":" + songs.size());
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        int count = 0;
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<Song> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                count += sg.getSongIds().size();
                MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Random Folder for Release:" + release);
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(sg));
            }
        }
        for (Song song : mg.getSongsWithNoRelease()) {
            SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, song.getRecNo());
            MainWindow.logger.warning(sg.getKey() + ":Submitting Single Song No Metadata:SongId:" + song.getRecNo());
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg));
        }
    }

    protected boolean processMatched(Score score, SongGroup songGroup, List<Song> songs,AnalysisStats stats) {
        // isSubmitSongs holds only when the results cover every track of the release, every song
        // of the group got a result, and the release is not a compilation. For example, a 12-track
        // release with 12 songs and 12 results gives true, but 11 songs gives false.
        boolean isSubmitSongs = score.getResults().keySet().size() == ReleaseHelper.countTracksInRelease(score.getRelease()) && songs.size() == score.getResults().keySet().size() && !CompilationHelper.isCompilation(score.getRelease());
        // The start step receives the open session, so it must run before the commit below; the
        // finish step runs after the session is closed.
        processFullMatchedReleaseStart(session, score.getMatchedSongs(), isSubmitSongs);

        // Subgroups are built from the songGroup field, not the parameter, although doTask passes
        // the same object.
        SongGroup matchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getMatchedSongs());
        SessionUtil.commitAndClose(session, songGroup);
        processFullMatchedReleaseFinish(matchedSongGroup, score.getMatchedSongs());

        // Songs the score left unmatched get their own subgroup and go through processUnmatched,
        // so a partial match still saves the matched part first.
        if (score.getUnmatchedSongs().size() > 0) {
            SongGroup unmatchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getUnmatchedSongs());
            processUnmatched(unmatchedSongGroup, score.getUnmatchedSongs(), stats);
        }
        return true;
    }

    protected boolean processMatchedByAlbunackDiscId(Score score, List<Song> songs, AnalysisStats stats) {
        // Uses the same full-release test as processMatched, but commits and closes through the
        // transaction and HibernateUtil directly rather than through SessionUtil.
        boolean isSubmitSongs = score.getResults().keySet().size() == ReleaseHelper.countTracksInRelease(score.getRelease()) && songs.size() == score.getResults().keySet().size() && !CompilationHelper.isCompilation(score.getRelease());
        processFullMatchedReleaseStart(session, score.getMatchedSongs(), isSubmitSongs);

        SongGroup matchedSongGroup = SongGroup.createSongGroupForSongs(songGroup, score.getMatchedSongs());
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);
        processFullMatchedReleaseFinish(matchedSongGroup, score.getMatchedSongs());

        if (score.getUnmatchedSongs().size() > 0) {
            SongGroup unmatchedSongGroup = SongGroup.createSongGroupForSongs(songGroup, score.getUnmatchedSongs());
            processUnmatched(unmatchedSongGroup, score.getUnmatchedSongs(), stats);
        }
        return true;
    }

    /**
     * Run Task
     *
     * @return
     * @throws Exception
     */
    protected boolean doTask() throws Exception {
        MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());
        // Songs are loaded with the session that call() opened, so doTask must only run from
        // call().
        List<Song> songs = songGroup.getSongs(session);
        //No songs could be loaded for this group, record as an error
        if (songs.size() == 0) {
            Errors.addError("Unable to retrieve songs from database for " + songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            Counters.getAlreadyMatched().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            return false;
        }

        AnalysisStats stats = new AnalysisStats();
        Score score = matchSongs(session, songGroup, songs, stats, true);
        // A non-null score always ends the task with true, even when only some songs matched and
        // the rest went to processUnmatched.
        if (score != null) {
            processMatched(score, songGroup, songs, stats);
            //Even if only a subGroup of the songs matched we should have saved them
            return true;
        }

        //If contains more than one subgroup , i.e different subfolders with different potential keys
        if (songGroup.getSubSongGroups().size() > 1) {
            SessionUtil.commitAndClose(session, songGroup);
            processMultiFolderGroupingInDiscogs(songGroup, songs);
            return true;
        } else {
            SessionUtil.commitAndClose(session, songGroup);
            processUnmatched(songGroup, songs, stats);
            return true;
        }
    }

    /**
     * Main run method
     */
    @Override
    public Boolean call() {
        try {
            // The session is assigned before doTask runs so that the helpers and every catch block
            // below can use it.
            session = HibernateUtil.beginTransaction();
            return doTask();
        } catch (NetworkRetriesExceededException ne) {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        } catch (com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne) {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        } catch (UnknownHostException une) {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            // An unknown host goes to the same handler as the search client's retry failure.
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        } catch (InterruptedException ie) {
            MainWindow.userInfoLogger.log(Level.SEVERE, "----MusicBrainzSongGroupMatcherInterrupted:" + Strings.nullToEmpty(ie.getMessage()), ie);
            MainWindow.logger.log(Level.SEVERE, "----MusicBrainzSongGroupMatcherInterrupted:" + Strings.nullToEmpty(ie.getMessage()), ie);

            // If isMatchSongsComplete is false when the task is interrupted, the group is handed
            // to FixOrWatchSongsSongSaver instead of being dropped.
            if (!isMatchSongsComplete) {
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return false;
        } catch (GenericJDBCException jde) {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.severe(jde.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + ":MusicBrainzSongGroupMatcher:" + Strings.nullToEmpty(jde.getMessage()), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ":MusicBrainzSongGroupMatcher:" + Strings.nullToEmpty(jde.getMessage()), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        } catch (HibernateException he) {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.severe(he.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + Strings.nullToEmpty(he.getMessage()), he);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + Strings.nullToEmpty(he.getMessage()), he);

            Errors.addError("Unable to match group to MusicBrainz:" + songGroup.getParent() + ":" + Strings.nullToEmpty(he.getMessage()), he);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        } catch (Exception e) {
            MainWindow.userInfoLogger.severe(e.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + e.getMessage(), e);

            Errors.addError("Unable to match group to MusicBrainz:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            // The rollback comes after logging and counting. As in the interrupt case, an
            // unfinished match passes the group to the song saver.
            SessionUtil.rollback(session);

            if (!isMatchSongsComplete) {
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return false;
        } catch (OutOfMemoryError ome) {
            MainWindow.userInfoLogger.severe(ome.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + ome.getMessage(), ome);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + ome.getMessage(), ome);

            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            if (!isMatchSongsComplete) {
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return false;
        } finally {
            // Runs after every path, including paths where doTask already committed and closed the
            // session and the catch blocks that rolled it back.
            SessionUtil.commitAndClose(session, songGroup);
        }
    }
}

package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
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
 * Either uses AcoustId or Musicbrainz metadata to lookup for match.
 */

public abstract  class MusicBrainzSongGroupMatcher extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {

    protected SongGroup songGroup;
    protected Session session;

    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * @param songGroup list of songs to be submitted to either acoustid of musicbrainz metadata search
     */
    public MusicBrainzSongGroupMatcher(SongGroup songGroup) {
        this.songGroup = songGroup;
    }

    protected void processMultiFolderGroupingInDiscogs(SongGroup songGroup, List<Song> songs) {
        //Not found, but has multiple folders, check Discogs
        SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
        // With Discogs use on and no song left unmatched to Discogs, each existing Discogs
        // grouping is updated rather than searched again.
        if ((unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0) && (UserPreferences.getInstance().isUseDiscogs())) {
            List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
            for (SongGroup next : matchedGroup) {

                MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
            }
        }
        else if (UserPreferences.getInstance().isSearchDiscogs()) {
            // Otherwise the whole multi-folder group is searched on Discogs. Failing that, each
            // non-empty sub folder group is retried on its own with MusicBrainzSongGroupMatcher2.
            MainAnalyserService.getInstanceOf().submit(this, new DiscogsMultiFolderSongGroupMatcher(songGroup));
        } else {
            for (SongGroup next : songGroup.getSubSongGroups()) {
                if (next.getSongIds().size() > 0) {
                    MainWindow.logger.info("Submitting Sub Song Group To MusicBrainzSongGroupMatcher2a:"+next.getParent().toFile().getName()+":"+next.getSongIds().size());
                    MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher2(next));
                }
            }
        }
    }

    /**
     * Calculate possible duplicates
     *
     * @param song
     * @param key
     * @param map
     * @param dups
     * @param nokey
     */
    protected void calcDups(Song song, String key, HashMap<String, Song> map, List<Song> dups, List<Song> nokey) {
        // An empty key cannot be compared, so the song goes to nokey rather than into the map.
        if (!key.isEmpty()) {
            //Blank or non numeric durations leave the duration band empty
            String durationBands = "";
            try {
                int duration = Integer.parseInt(song.getDuration());
                // Integer division puts durations into bands of ten: 245 and 249 both give "24",
                // so the key "abc" becomes "abc:24", while 239 gives "abc:23" and does not clash.
                int quantizedDuration = duration / 10;
                durationBands = String.valueOf(quantizedDuration);
            } catch (NumberFormatException ignore) {
                //do nothing
            }
            key += ":" + durationBands;

            // The first song seen for a key keeps the map slot and every later song with that key
            // goes to dups, so which copy counts as the original depends on iteration order.
            if (!map.containsKey(key)) {
                map.put(key, song);
            } else {
                MainWindow.userInfoLogger.warning("----Duplicate Key:" + song.getRecNo() + ":" + song.getTitle() + ":" + key);
                dups.add(song);
            }
        } else {
            nokey.add(song);
        }
    }

    /**
     * Try multiple ways to look for dups
     *
     * @param songGroup
     * @param songs
     * @param map
     * @param dups
     * @param nokey
     */
    private void lookForDuplicates(SongGroup songGroup, List<Song> songs, HashMap<String, Song> map, List<Song> dups, List<Song> nokey) {
        MainWindow.logger.warning(songGroup.getKey() + ":Checking for Duplicates in " + songs.size() + " songs");
        //look for duplicate AcoustIdFingerprints
        for (Song song : songs) {
            String fp = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            calcDups(song, fp, map, dups, nokey);
        }

        //of the songs not yet found to be duplicates, look for duplicate track numbers and titles
        Set<Song> songsNotYetDups = new HashSet<>();
        // Only songs not already marked by the fingerprint pass are rechecked, and songs in dups
        // stay there. The HashSet does not keep input order, so which copy keeps the map slot can
        // vary.
        songsNotYetDups.addAll(map.values());
        songsNotYetDups.addAll(nokey);
        map.clear();
        nokey.clear();
        for (Song song : songsNotYetDups) {
            String trackNo = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);
            String trackName = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
            calcDups(song,trackNo + trackName, map, dups, nokey);
        }

        //now look for duplicate file names with the files in same folder
        if (dups.size() == 0) {
            nokey.clear();
            map.clear();
            dups.clear();
            for (Song song : songs) {

                //Note: assume no unicode so use String toLowerCase() rather than UnicodeToolkit.toLowerCase()
                String fileName = Paths.get(song.getFilename()).getFileName().toString();
                int startOfSuffix = fileName.lastIndexOf('.');
                String start = fileName.substring(0, startOfSuffix);

                //Remove round braces and digits, so track names match if different group separated by ~(1)/~(2) etc
                //Ipod format e.g 31 Dont Play That Song.mp3
                start = start.replaceAll("\\([0-9]+\\)$","").toLowerCase();
                calcDups(song,start,map,dups,nokey);
            }
        }
    }

    /**
     * Create a new song group for the given songs and submit it for matching
     */
    private void submitSetOfSongsAsNewSongGroup(List<Song> songs) {
        // The new group is built from the given songs with this matcher's own group as its source,
        // not the group passed to the caller.
        SongGroup songGroupWithoutDups = SongGroup.createSongGroupForSongs(songGroup, songs);
        MainWindow.userInfoLogger.severe("--"+songGroupWithoutDups.getShortKey()+songGroupWithoutDups.getSongIds().size()+":SubmitNewSubGroupDueToDuplicates");
        MainWindow.logger.warning(songGroupWithoutDups.getKey()+":SubmitNewSubGroupDueToDuplicates");
        MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher3(songGroupWithoutDups));
    }

    /**
     * This checks for duplicates, either by duplicate fingerprints, duplicate track numbers and track names or duplicate file names
     * If we have duplicates, the songs are split into new song groups that are submitted separately
     *
     * @param songGroup
     * @param songs
     * @return true if duplicates were found
     */
    protected boolean processFoldersContainingDuplicateSongs(SongGroup songGroup, List<Song> songs) {
        MainWindow.logger.info(songGroup.getKey() + ":start:" + songs.size());

        HashMap<String, Song> map = new HashMap<>();
        List<Song> dups = new ArrayList<>();
        List<Song> nokey = new ArrayList<>();
        lookForDuplicates(songGroup, songs, map, dups, nokey);

        if (dups.size() > 0) {

            MainWindow.userInfoLogger.warning(songGroup.getKey()+":Dups Found:" + dups.size() + ":map:" + map.size() + ":nokey:" + nokey.size());
            MainWindow.logger.warning(songGroup.getKey()+":Dups Found:" + dups.size() + ":map:" + map.size() + ":nokey:" + nokey.size());

            //Submit non duplicates
            nokey.addAll(map.values());
            submitSetOfSongsAsNewSongGroup(nokey);

            //Check the duplicates again against each other
            List<Song> remainingSongs = new ArrayList<>();
            remainingSongs.addAll(dups);
            map.clear();
            dups.clear();
            nokey.clear();
            // Rechecking the duplicates against each other splits repeated copies. With copies A1,
            // A2 and A3, the first round keeps A1 and marks A2 and A3. This round keeps A2 and
            // marks A3, so each copy ends up in a different submitted group.
            lookForDuplicates(songGroup, remainingSongs, map, dups, nokey);
            nokey.addAll(map.values());
            submitSetOfSongsAsNewSongGroup(nokey);

            //Submit Duplicates (and hopefully no unmatchable songs)
            if (dups.size() > 0) {
                submitSetOfSongsAsNewSongGroup(dups);
            }
            return true;
        }
        return false;
    }

    /**
     * Essentially is the folder now mostly matched by itunes metadata
     * @param songs
     * @return
     */
    protected boolean isItunesSongsNowMatched(List<Song> songs) {
        int count = 0;
        for(Song song:songs) {
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST))) {
                count++;
            }
        }
        //Half or more of the songs have now been matched
        if (songs.size() <= count * 2) {
            return true;
        }
        return false;
    }

    /**
     * When a Song Group has not been matched
     *
     * @param songGroup
     * @param songs
     * @param stats
     */
    protected abstract void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats);

    /**
     * Has one Artist but with a number of different releases and its music files all seem to have tags.
     *
     * @param songGroup
     * @param songs
     * @return
     */
    protected boolean isOneArtistMultipleReleasesFolder(SongGroup songGroup, List<Song> songs) {
        // The NoRandomFolder preference turns this check off entirely.
        if (UserPreferences.getInstance().isNoRandomFolder()) {
            return false;
        }
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        //Low risk when we are submitting one metadata release at a time as likely to be only a few tracks
        if (mg.getArtists().keySet().size() == 1 && mg.getSimplifiedAlbums().keySet().size() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Folder contains a number of different releases, so either two or more artists, or one artist with several different albums
     * e.g
     * /import/John Denver.
     *
     * @param songs
     * @return
     */
    protected boolean isRandomFolder(List<Song> songs) {
        return MetadataGatherer.isRandomFolder(songs);
    }

    /**
     * Rather than treating this folder as a whole we create a new group independently for each of the releases in the folder
     * and one more group for the songs without a release
     *
     * @param songGroup
     * @param songs
     */
    protected void submitArtistFolderAsOneGroupingPerRelease(SongGroup songGroup, List<Song> songs) {
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        // Each simplified album gets its own MusicBrainzSongGroupMatcher4 task, and groups that
        // end up empty are not submitted.
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<Song> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":"+sg.getSongIds().size()+":" + "Submitting Single Artist Basic Metadata Song Group:" + release);
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher4(sg));
            }
        }
        //This has taken all the music releases and creates a group for each, what matches by tags and now those who dont via tags
        SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, new ArrayList<Song>(mg.getSongsWithNoRelease()));
        if (sg.getSongIds().size() > 0) {
            MainWindow.logger.warning(sg.getKey() +":"+sg.getSongIds().size()+":" +  "Submitting Single Artist No Metadata");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher4(sg));
        }
    }

    /**
     * Rather than treating this folder as a whole we create a new group independently for each of the releases in the folder
     * or if no release then the song on its own
     *
     * @param songGroup
     * @param songs
     */
    protected void submitRandomFolderAsOneGroupingPerRelease(SongGroup songGroup, List<Song> songs) {
        MainWindow.logger.warning("start:" + songGroup.getKey() +":"+songs.size());
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        int count = 0;
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<Song> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                count += sg.getSongIds().size();
                MainWindow.logger.warning(sg.getKey()+":"+sg.getSongIds().size()+":" +  "Submitting Random Folder for Release:" + release);
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(sg));
            }
        }
        //This has taken all the music releases and creates a group for each, what matches by tags and now those who dont via tags
        for (Song song : mg.getSongsWithNoRelease()) {
            SongGroup sg = SongGroup.createSongGroupForSongId(songGroup,song.getRecNo());
            MainWindow.logger.warning(sg.getKey()+":"+"Submitting Single Song No Metadata:SongId:"+song.getRecNo());
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg, song.getRecNo()));
        }
    }

    /**
     * Process the matched release, submit them to be saved in Database, also checks if all the songs in the group
     * have been matched and submits the group for saving if they have all been saved and no unmatched songs
     * to be considered
     *
     * @param score the scoring result
     * @param songGroup
     * @param songs list of songs in group
     * @param stats to track progress
     * @return
     */
    protected boolean processMatched(Score score, SongGroup songGroup, List<Song> songs, AnalysisStats stats) {

        // Songs are submitted for saving only when every track of the release was matched, the
        // group holds no extra songs and the release is not a compilation.
        boolean isSubmitSongs = score.getResults().keySet().size() == ReleaseHelper.countTracksInRelease(score.getRelease()) && songs.size() == score.getResults().keySet().size() && !CompilationHelper.isCompilation(score.getRelease());
        //Mark as matched and submitted for save
        processFullMatchedReleaseStart(session, score.getMatchedSongs(), isSubmitSongs);
        SongGroup matchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getMatchedSongs());
        // The session is committed and closed before processFullMatchedReleaseFinish and
        // processUnmatched submit further work.
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);//close now rather than wait
        processFullMatchedReleaseFinish(matchedSongGroup, score.getMatchedSongs());

        //Process unmatchedSongs
        if (score.getUnmatchedSongs().size() > 0) {
            SongGroup unmatchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getUnmatchedSongs());
            processUnmatched(unmatchedSongGroup, score.getUnmatchedSongs(), stats);
        }
        return true;

    }

    /**
     * Handle a release matched by Albunack disc id
     * @param score
     * @param songs
     * @param stats
     */
    protected boolean processMatchedByAlbunackDiscId(Score score, List<Song> songs, AnalysisStats stats) {

        boolean isSubmitSongs = score.getResults().keySet().size() == ReleaseHelper.countTracksInRelease(score.getRelease()) && songs.size() == score.getResults().keySet().size() && !CompilationHelper.isCompilation(score.getRelease());
        //Mark as matched
        processFullMatchedReleaseStart(session, score.getMatchedSongs(), isSubmitSongs);
        SongGroup matchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getMatchedSongs());
        // Same order as in processMatched: commit and close before finishing and before handing on
        // unmatched songs.
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);//close now rather than wait
        processFullMatchedReleaseFinish(matchedSongGroup, score.getMatchedSongs());

        //Process unmatchedSongs
        if (score.getUnmatchedSongs().size() > 0) {
            SongGroup unmatchedSongGroup = SongGroup.createSongGroupForSongs(this.songGroup, score.getUnmatchedSongs());
            processUnmatched(unmatchedSongGroup, score.getUnmatchedSongs(), stats);
        }
        return true;
    }

    /**
     * Try to match the song group, passing on anything unmatched for further processing
     *
     * @return true once the group has been handled
     * @throws Exception
     */
    protected boolean doTask() throws Exception {
        MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());

        //Retrieve all param groups of songs to be matched, handle any not found by adding to no match list
        List<Song> songs = songGroup.getSongs(session);
        // When none of the group's ids can be loaded, an error is recorded, the ids are counted as
        // already matched and they are handed to SongSaver.
        if (songs.size() == 0) {
            Errors.addError("Unable to retrieve songs from database for "+songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            Counters.getAlreadyMatched().getCounter().addAndGet(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds(), true, false));
            return true;
        }
        AnalysisStats stats = new AnalysisStats();
        Score score = matchSongs(session, songGroup, songs, stats, true);
        if (score != null) {
            //Match found for the group
            processMatched(score, songGroup, songs, stats);
            return true;
        }
        //Group spans multiple sub folders
        else if (songGroup.getSubSongGroups().size() > 1) {
            SessionUtil.commitAndClose(session, songGroup);
            processMultiFolderGroupingInDiscogs(songGroup, songs);
            return true;
        } else {
            SessionUtil.commitAndClose(session,songGroup);
            processUnmatched(songGroup, songs, stats);
            return true;
        }
    }

    @Override
    public Boolean call() {
        try {
            // doTask and matchSongs expect this session to already have an open transaction.
            session = HibernateUtil.beginTransaction();
            return doTask();
        } catch(NetworkRetriesExceededException ne) {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        } catch(com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne) {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        } catch(UnknownHostException une) {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        } catch (InterruptedException ie) {
            MainWindow.userInfoLogger.log(Level.SEVERE, "----MusicBrainzSongGroupMatcherInterrupted:" + ie.getMessage(), ie);
            MainWindow.logger.log(Level.SEVERE,"----MusicBrainzSongGroupMatcherInterrupted:" + ie.getMessage(), ie);
            //Save the songs if matching did not complete
            if(!isMatchSongsComplete) {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            return false;
        } catch (GenericJDBCException jde) {
            MainWindow.userInfoLogger.severe(jde.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + ":MusicBrainzSongGroupMatcher:" + jde.getMessage(), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + ":MusicBrainzSongGroupMatcher:" + jde.getMessage(), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        } catch (HibernateException he) {
            MainWindow.userInfoLogger.severe(he.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + he.getMessage(), he);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + he.getMessage(), he);
            Errors.addError("Unable to match group to MusicBrainz:" + songGroup.getParent() + ":" + he.getMessage(), he);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            SessionUtil.rollback(session);
            return false;
        } catch (Exception e) {
            MainWindow.userInfoLogger.severe(e.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + e.getMessage(), e);
            Errors.addError("Unable to match group to MusicBrainz:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            SessionUtil.rollback(session);
            //Save the songs if matching did not complete
            if(!isMatchSongsComplete) {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            return false;
        } catch (OutOfMemoryError ome) {
            MainWindow.userInfoLogger.severe(ome.getClass().getName());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + ome.getMessage(), ome);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzSongGroupMatcher:" + ome.getMessage(), ome);
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            //Save the songs if matching did not complete, so that they progress further on in the system
            if(!isMatchSongsComplete) {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            return false;
        } finally {
            // Runs on every exit, including after processMatched has already committed and closed
            // the session, and after the rollbacks in the catches above.
            SessionUtil.commitAndClose(session,songGroup);
        }
    }
}

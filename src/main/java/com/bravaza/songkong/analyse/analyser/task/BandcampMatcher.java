/*
 * Matches one group of songs to a Bandcamp album and then hands the group to the save stage.
 * call() opens a Hibernate transaction and loads the songs. It collects any Bandcamp artist and
 * album URLs already in the tags and passes them to matchUpdateOrIgnore, which ignores the group,
 * refreshes it from the stored URLs, or searches. A search finds candidate artist and release
 * names, fetches the artist's sitemap through BandcampSitemapFinder and compares the normalized
 * album slugs. When no artist fits, it tries compilation series names and record labels as site
 * names. The candidate album is scored, and the songs are updated only when the average track
 * score exceeds MIN_TRACK_LEVEL_SCORE.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.bandcamp.Album;
import com.bravaza.bandcamp.Artist;
import com.bravaza.bandcamp.BandcampAPI;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.BandcampSongSaver;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.bandcamp.BandCampUpdateSong;
import com.bravaza.songkong.analyse.bandcamp.BandcampScorer;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzValidation;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.GenericJDBCException;

/**
 * Bandcamp matcher, matches group to Bandcamp Album
 */
public class BandcampMatcher extends CancelableTask implements Callable<Boolean> {

    /**
     * scoreAlbumAndUpdateIfValid accepts an album only when the whole-number part of the average
     * track score is strictly greater than this value, so an average of exactly 35 is rejected.
     */
    public static final int MIN_TRACK_LEVEL_SCORE = 35;

    /**
     * Shared by every matcher instance. The constructor adds to the queued and file counts. call()
     * adds to the call count when it starts and to the completed count in its finally block. The
     * static getters therefore report progress across all groups together.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }
    public static int getPipelineCallCount(){return pipelineCount.getCallCount();}
    /**
     * Clears the counts for all instances at once. Matchers that are still queued or running keep
     * incrementing afterwards, so their completions land on the fresh totals.
     */
    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }
    public static int getPipelineFileCount() {return pipelineCount.getFileCount();}

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    /**
     * The group being matched. The constructor, call() and the savers submitted with it all read
     * this field.
     */
    public SongGroup songGroup;

    /** Hibernate session */
    protected Session session;
    /**
     * Set once a branch has committed and submitted the group to the saver. The general exception
     * handler reads it so that a group already handed on is not submitted a second time.
     */
    private boolean isMatchSongsComplete = false;

    /**
     * @param songGroup One or more songs in nested hierarchy with their own songgroups
     */
    public BandcampMatcher(SongGroup songGroup)
    {

        // Counting happens when the task is built, not when it runs, so the queued and file counts
        // include groups still waiting in the executor.
        this.songGroup = songGroup;
        //Update count of number of pipes currently allocated and number of files they represent
        pipelineCount.incQueuedCount();
        // The file count is the number of song ids in the group at construction time.
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * If the group is already matched to a Bandcamp artist and album it is ignored, updated or rematched depending
     * on the option set in {@link UserPreferences}, otherwise we search using the existing artist url, the existing
     * album url or the tags.
     *
     * @param songs
     * @param artistUrls
     * @param albumUrls
     */
    public void matchUpdateOrIgnore(List<Song> songs, Set<String> artistUrls, Set<String> albumUrls) throws Exception {
        BandcampMatch bandcampMatch;
        Artist artist;
        Album album;

        //Already matched to bandcamp
        if(artistUrls.size() > 0 && albumUrls.size() > 0)
        {
            // Only the first URL from each set is reported. The sets are HashSets, so when songs
            // carry different URLs the one shown is not fixed.
            Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_FOLDER_ALREADY_MATCHED.getMsg(), songGroup.getParent(), artistUrls.iterator().next(), albumUrls.iterator().next()));

            // The preference is stored as an int and compared with enum ordinals. A value that
            // equals none of the four handled ordinals leaves this branch without committing or
            // submitting, and isMatchSongsComplete stays false.
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.IGNORE.ordinal()) {
                MainWindow.logger.severe("Ignore:" + songGroup.getShortKey() + ":"+artistUrls.size()+":"+albumUrls.size());
                // In every branch the commit and close come before the hand-off to the saver.
                SessionUtil.commitAndClose(session, songGroup);
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            } else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) {
                MainWindow.logger.severe("Update:" + songGroup.getShortKey() + ":"+artistUrls.size()+":"+albumUrls.size());
                BandcampAPI bc = new BandcampAPI();
                BandcampAPI.setLogger(MainWindow.userInfoLogger);
                // UPDATE fetches the stored artist and album pages instead of searching. Only the
                // album is checked for null, so scoring can go ahead with a null artist.
                artist = bc.getArtist(artistUrls.iterator().next());
                album = bc.getAlbum(albumUrls.iterator().next());
                if (album != null) {
                    scoreAlbumAndUpdateIfValid(songGroup, songs, artist, album);
                } else {
                    Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_ALBUM_URL_DOES_NOT_EXIST.getMsg(), songGroup.getParent(), albumUrls.iterator().next()));
                }
                SessionUtil.commitAndClose(session, songGroup);
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            } else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH.ordinal()
                    || UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH_IF_PARTIAL.ordinal()) {
                MainWindow.logger.severe("Rematch:" + songGroup.getShortKey() + ":"+artistUrls.size()+":"+albumUrls.size());
                // REMATCH and REMATCH_IF_PARTIAL are handled the same way here: a full tag-based
                // search that ignores the stored URLs.
                bandcampMatch = searchForAlbum(songGroup, songs);
                if (bandcampMatch != null) {
                    scoreAlbumAndUpdateIfValid(songGroup, songs, bandcampMatch.getArtist(), bandcampMatch.getAlbum());
                } else {
                    //Couldnt Match
                    Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_FOLDER_NO_ALBUM_MATCH.getMsg(), songGroup.getParent()));
                }
                SessionUtil.commitAndClose(session, songGroup);
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            }

            //Already matched to Bandcamp Artist Page
        } else if(artistUrls.size() > 0)
        {
            MainWindow.logger.severe("Search by Artist:" + songGroup.getShortKey());
            Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_EXISTING_ARTIST_BUT_NO_ALBUM_URL.getMsg(), songGroup.getParent(), artistUrls.iterator().next()));
            //Get Artist Url
            BandcampAPI bc = new BandcampAPI();
            BandcampAPI.setLogger(MainWindow.userInfoLogger);
            // The fetched artist's name, not its URL, is what the following search passes on to
            // the sitemap lookup.
            artist = bc.getArtist(artistUrls.iterator().next());
            //Now Do a Full Search
            searchForAlbumWhenKnowArtistUrl(songGroup, songs, artist);
            SessionUtil.commitAndClose(session, songGroup);
            gotoNextTask(songs);
            isMatchSongsComplete = true;

            //Already matched to Bandcamp Album Page
        } else if(albumUrls.size()>0)
        {
            MainWindow.userInfoLogger.severe("Retrieve Bandcamp Album:" + songGroup.getShortKey());
            BandcampAPI bc = new BandcampAPI();
            BandcampAPI.setLogger(MainWindow.userInfoLogger);
            String url = albumUrls.iterator().next();
            album = bc.getAlbum(url);
            if(album==null)
            {
                Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_ALBUM_URL_DOES_NOT_EXIST.getMsg(), songGroup.getParent(), url));
            }
            else
            {
                Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_EXISTING_ALBUM_BUT_NO_ARTIST_URL.getMsg(), songGroup.getParent(), url));
                // With only an album URL the album is scored with a null artist, so the update
                // receives null and the messages show an empty artist name.
                scoreAlbumAndUpdateIfValid(songGroup, songs, null, album);
            }
            SessionUtil.commitAndClose(session, songGroup);
            gotoNextTask(songs);
            isMatchSongsComplete = true;

            //Now Do a Full Search using MusicBrainz Tags
        } else{
            MainWindow.userInfoLogger.severe("Search:" + songGroup.getShortKey());
            // No stored Bandcamp URLs, so candidates come from the tags, or from the filename when
            // the tags give no artist.
            bandcampMatch = searchForAlbum(songGroup, songs);
            if (bandcampMatch != null) {
                scoreAlbumAndUpdateIfValid(songGroup, songs, bandcampMatch.getArtist(), bandcampMatch.getAlbum());
            } else {
                //Couldnt Match
                Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_FOLDER_NO_ALBUM_MATCH.getMsg(), songGroup.getParent()));
            }
            SessionUtil.commitAndClose(session, songGroup);
            gotoNextTask(songs);
            isMatchSongsComplete = true;
        }
    }

    /**
     * Main Method
     */
    @Override
    public Boolean call()
    {
        try
        {
            // Returns before counting a call when a stop is requested or the group has no songs.
            // The finally block still runs, so the completed count and workDone are still
            // recorded.
            if(SongKong.isStopTask() || songGroup.getSongIds().size()==0)
            {
                return false;
            }
            SongKong.checkIn();

            pipelineCount.incCallCount();
            MainWindow.logger.warning("BandcampMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
            MainWindow.userInfoLogger.warning("BandcampMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            //Start Transaction
            session = HibernateUtil.beginTransaction();

            //Skip matching for artist and random folders
            if (songGroup.isArtistFolder() || songGroup.isRandomFolder() || songGroup.isRandomFolderNoMetadata())
            {
                // Artist and random folders are passed straight to saving without any Bandcamp
                // lookup.
                List<Song> songs = songGroup.getSongs(session);
                SessionUtil.commitAndClose(session, songGroup);
                gotoNextTask(songs);
                isMatchSongsComplete = true;
            }
            //Groups with nested folders are not matched
            else if(songGroup.getSubSongGroups().size()<=1)
            {
                // Only groups with at most one sub group are matched. Larger groups fall through
                // to return true and are not submitted to a saver from this method.
                List<Song> songs = songGroup.getSongs(session);

                //Holds the Bandcamp Artist Urls already present
                Set<String> artistUrls = new HashSet<>();
                //Holds the Bandcamp Album Urls already present
                Set<String> albumUrls = new HashSet<>();
                // Counts songs that have both a MusicBrainz track id and a release id, and
                // separately songs with a parsable Discogs release id.
                int musicbrainzCount = 0;
                int discogsCount = 0;

                //Look in the files to check what url or ids have already been set if any by the user
                for (Song song : songs)
                {
                    // Empty tag values are skipped so they don't count as existing URLs.
                    // Duplicates collapse in the sets, so ten songs with the same album URL give a
                    // set of size 1.
                    if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_ARTIST_SITE)))
                    {
                        artistUrls.add(song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_ARTIST_SITE));
                    }
                    if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE)))
                    {
                        albumUrls.add(song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE));
                    }
                    if(MusicBrainzValidation.hasMusicBrainzTrackId(song) && MusicBrainzValidation.hasMusicBrainzReleaseId(song))
                    {
                        musicbrainzCount ++;
                    }

                    //Count number that have a valid Discogs id (or url that contains a valid id)
                    String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                    // The Discogs field may hold either an id or a URL containing one; the song
                    // counts only when parseReleaseId yields a non-null id.
                    if (DiscogsUpdate.parseReleaseId(releaseOrMaster) != null)
                    {
                        discogsCount ++;
                    }
                }

                //Only attempt matching if not all songs have MusicBrainz and/or Discogs matches
                if(UserOption.IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED.getBooleanValue())
                {
                    // Matching is skipped only when every song is matched by a single service. For
                    // example, 10 songs with 10 MusicBrainz ids are skipped, but 9 MusicBrainz
                    // plus 1 Discogs equals 10 in neither count, so Bandcamp matching still runs.
                    if(musicbrainzCount == songs.size() || discogsCount == songs.size())
                    {
                        SessionUtil.commitAndClose(session, songGroup);
                        gotoNextTask(songs);
                        isMatchSongsComplete = true;
                    }
                    else
                    {
                        matchUpdateOrIgnore(songs, artistUrls, albumUrls);
                    }

                }
                //Just match to bandcamp
                else
                {
                    matchUpdateOrIgnore(songs, artistUrls, albumUrls);
                }

            }
            // True means the task ran to the end, not that a match was found.
            return true;
        }
        catch (StaleObjectStateException sose)
        {
            //Go to Save Phase instead
            MainWindow.logger.log(Level.SEVERE, "Cannot resubmit NaimMatcher because executor shutdown going to Save instead", sose);
            // On a stale-object conflict the group goes to FixOrWatchSongsSongSaver instead of the
            // BandcampSongSaver used elsewhere, and no rollback is done here.
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            return false;
        }
        catch (GenericJDBCException jde)
        {
            // Database errors roll back and leave the handling to ExceptionHandling. The group is
            // not submitted to a saver from this handler.
            SessionUtil.rollback(session);

            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "----BandcampAnalyser:" + e.getMessage(), e);

            //Roll back the changes
            SessionUtil.rollback(session);

            Errors.addError("Unable to match group to Bandcamp:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            // A group that already reached gotoNextTask before the failure is not submitted again.
            if ( !isMatchSongsComplete )
            {
                gotoSongSaver();
            }
            return false;
        }
        catch (OutOfMemoryError ome)
        {
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            //Update count of number of pipes currently allocated and number of files they represent
            pipelineCount.incCompletedCount();
            // Runs on every exit, including the early return and the paths after a rollback, so
            // commitAndClose is called again even when a branch has already committed and closed
            // the session.
            SessionUtil.commitAndClose(session, songGroup);
            // Reports this task as finished to MainAnalyserService whatever the outcome.
            MainAnalyserService.getInstanceOf().workDone(this);
        }

    }



    /**
     * Goto Save Phase
     */
    private void gotoSongSaver()
    {
        SongSaverAnalyserService.getInstanceOf().submit(this, new BandcampSongSaver(songGroup.getShortKey(), songGroup));
    }

    /**
     * Goto Save Phase
     */
    private void gotoNextTask(List<Song> songs)
    {
        // Used by each normal branch; the error path submits the same kind of saver through
        // gotoSongSaver.
        SongSaverAnalyserService.getInstanceOf().submit(this, new BandcampSongSaver(songGroup.getShortKey(), songGroup));
    }

    /**
     * Work out Album Name From Tag and Artist Name
     * <p>
     * We convert everything to Lower Case for case insensitive searching
     *
     * @param songGroup
     * @param songs
     * @return
     */
    public BandcampMatch searchForAlbum(SongGroup songGroup, List<Song> songs)
    {
        try
        {
            //Check Album Names now
            FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
            // The names are lower-cased and trimmed into new sets, so variants that differ only in
            // case or edge spaces collapse: "Blue Train " and "blue train" become one candidate.
            HashSet<String> releaseNamesCaseSensitive = findNames.queryForCandidateReleases(songGroup, songs, false, true);
            Set<String> releaseNames = new HashSet<>();
            for(String s:releaseNamesCaseSensitive)
            {
                releaseNames.add(s.toLowerCase().trim());
            }
            //Check Artist Names Next
            HashSet<String> artistNamesCaseSensitive = findNames.queryForCandidateArtists(songGroup, songs, false);
            Set<String> artistNames = new HashSet<>();
            for(String s: artistNamesCaseSensitive)
            {
                artistNames.add(s.toLowerCase().trim());
            }

            //If we could not find any artist names based on musicbrainz tags (or other text tags)
            //then look at the filename
            if(artistNames.size()==0)
            {
                // The filename fallback looks only at the first song. A name such as "Artist -
                // Album - 01 Song.flac" splits into exactly three parts, giving artist "Artist"
                // and release "Album". A name with more or fewer hyphens, such as one with a
                // hyphenated artist, gives no candidates. These parts are trimmed but not
                // lower-cased.
                Path path = Paths.get(songs.get(0).getFilename());
                String[] bandcampNaming = path.getFileName().toString().split("-");
                //Filename of form "Artist-Album-Song.ext", use the artist and album parts
                if(bandcampNaming.length==3)
                {
                    // The release names taken from the tags are discarded in favour of the album
                    // part of the filename.
                    artistNames.clear();
                    artistNames.add(bandcampNaming[0].trim());
                    releaseNames.clear();
                    releaseNames.add(bandcampNaming[1].trim());
                }
            }

            MainWindow.logger.severe(String.format("%sBandcamp Artists %d, Albums %d", songGroup.getShortKey(), artistNames.size(), releaseNames.size()));
            MainWindow.userInfoLogger.severe(String.format("%sBandcamp Artists %d, Albums %d", songGroup.getShortKey(), artistNames.size(), releaseNames.size()));

            //If its not a compilation, try and find the album using the artist name in combination with all possible album names
            for (String artist : artistNames )
            {
                //Handle Various Artists seperately
                if(!artist.toLowerCase().startsWith("various"))
                {
                    // Every artist and release pair is tried, and the first hit is returned. Two
                    // artists and three releases mean up to six sitemap lookups. HashSet order is
                    // not fixed, so when several pairs would match, the winner can vary.
                    for(String release : releaseNames)
                    {
                        MainWindow.userInfoLogger.severe(String.format("%sBandcamp Artist %s, Album %s", songGroup.getShortKey(), artist, release));
                        BandcampMatch bandcampMatch = searchForMatchingArtistAndAlbum(songGroup, songs, artist, release);
                        if(bandcampMatch != null)
                        {
                            return bandcampMatch;
                        }
                    }
                }
            }

            //Otherwise search for the album without using the artist, either as a compilation
            //or by using the record label
            boolean isCompilation = isCompilationAlbum(artistNames, songs);
            // Reached only when no artist and album pair matched, which includes the case where
            // every artist begins with "various".
            for(String release : releaseNames)
            {
                BandcampMatch bandcampMatch = searchForMatchingCompilationOrLabel(songGroup, songs, release, isCompilation);
                if(bandcampMatch != null)
                {
                    return bandcampMatch;
                }
            }
        }
        catch (Exception ex)
        {
            // The error is reported and null is returned, so the caller treats it like a failed
            // match and adds its no-match warning.
            Errors.addError(ex.getMessage(), ex);
            return null;
        }
        return null;
    }


    /**
     * Same as searchForAlbum except we already have the Bandcamp Artist so only the album candidates are searched.
     *
     * @param songGroup
     * @param songs
     * @param artist
     * @return
     */
    public boolean searchForAlbumWhenKnowArtistUrl(SongGroup songGroup, List<Song> songs, Artist artist)
    {
        try
        {
            //Check Album Names now
            FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
            // The release names are used as returned, not lower-cased. findArtistSitemap
            // normalizes both sides, so case does not affect the slug comparison.
            HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, false, true);

            for (String release : releaseNames)
            {
                MainWindow.userInfoLogger.severe(String.format("%sBandcamp Artist %s, Album %s", songGroup.getShortKey(), artist, release));
                // Each candidate is looked up by the artist's name, the same way as in the general
                // search.
                searchForMatchingArtistAndAlbum(songGroup, songs, artist.getName(), release);
            }
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
        }
        return true;

    }

    /**
     * Score the album and update the song with the bandcamp URl if the score is OK
     *
     * @param songGroup
     * @param songs
     * @param artist
     * @param album
     * @return
     */
    private Score scoreAlbumAndUpdateIfValid(SongGroup songGroup, List<Song> songs, Artist artist, Album album)
    {
        // An empty name stands in for a null artist so that the log and message formatting still
        // work.
        String artistName = "";
        if(artist!=null)
        {
            artistName = artist.getName();
        }

        MainWindow.userInfoLogger.severe(String.format("%sBandcamp Scoring Artist %s, Album %s", songGroup.getShortKey(),artistName, album.getTitle()));
        //Score Against All Songs From Group
        BandcampScorer bs = new BandcampScorer();
        // Scores all the songs of the group against the album as a whole.
        Score score = bs.calculateReleaseScore(songGroup, songs, album, false, new AnalysisStats(), this);
        // A null score is reported as a rejection because the songs could not be mapped to the
        // album's tracks.
        if(score!=null)
        {
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + score);
            // intValue drops any fraction, so an average of 35.9 becomes 35 and is rejected, while
            // 36.0 passes.
            if (score.getAverageTrackLevelScore().intValue() > MIN_TRACK_LEVEL_SCORE)
            {
                new BandCampUpdateSong().updateSongsFromBandcamp(songGroup, score, artist, album);
                // The first song's album tag stands for the whole group's album name in the
                // success message.
                Errors.addSuccess(String.format(InfoMessage.MSG_BANDCAMP_SUCCESS_ALBUM_MATCH.getMsg(), songGroup.getParent(), artistName, songs.get(0).getAlbum(), album.getTitle(), album.getAlbumUrl()));
                //Match Made!
                return score;
            }
            else
            {
                // The message reports the mode track score for the matching tracks, not the
                // average that was tested, so the figure shown can differ from the one compared.
                Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_ALBUM_REJECTED_SCORE_TOO_LOW.getMsg(), songGroup.getParent(),album.getTitle(), album.getAlbumUrl(), score.getModeTrackLevelScoreForMatchingTracks()));
            }
        }
        else
        {
            Errors.addWarning(String.format(InfoMessage.MSG_BANDCAMP_ALBUM_REJECTED_SCORE_NO_MAP.getMsg(), songGroup.getParent(),album.getTitle(), album.getAlbumUrl()));
        }
        return null;
    }


    /**
     * Equal ignoring case, diacritics and some special letters
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean nearlyEqual(String s1, String s2)
    {
        // A null s1 throws NullPointerException when equals is called on it. A null s2 with a
        // non-null s1 gives false.
        return normalize(s1).equals(normalize(s2));
    }

    /**
     * Removes the combining marks that NFD splits off, for example "é" becomes "e" plus an acute
     * mark, and the mark is dropped.
     */
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    /**
     * Removes each bracketed part together with the spaces before it. The match is non-greedy, so
     * "Album (Deluxe) [Remastered]" becomes "Album". Mixed pairs such as "(...]" also match.
     */
    private static final Pattern BRACKETS = Pattern.compile("\\s*[\\(\\[].*?[\\)\\]]");
    /**
     * Matches one trailing volume marker, case-insensitive, with an optional separator before it:
     * "Hits, Vol. 3" matches ", Vol. 3". It also covers "Part IV", "pt.2" and "Volume #12".
     */
    private static final Pattern COMPILATION_VOLUME_SUFFIX = Pattern.compile("(?i)\\s*[-–—,:]?\\s*(?:vol(?:ume)?\\.?|part|pt\\.?)\\s*(?:#\\s*)?(?:\\d+|[ivxlcdm]+)\\s*$");

    private static String normalize(String input)
    {
        if (input == null)
        {
            return null;
        }

        // These letters are not split into a base letter and a mark by NFD, so they are mapped by
        // hand. Capitals map straight to lower case: "Ø" would otherwise survive unchanged.
        input = input
                .replace("ø", "o")
                .replace("Ø", "o")
                .replace("æ", "ae")
                .replace("Æ", "ae")
                .replace("œ", "oe")
                .replace("Œ", "oe")
                .replace("ß", "ss")
                .replace("ł", "l")
                .replace("Ł", "l");

        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);

        // Remove diacritics
        normalized = DIACRITICS.matcher(normalized).replaceAll("");

        // Lower-casing here uses the default locale, unlike the Locale.ROOT used by the other
        // normalizers.
        return normalized.toLowerCase().trim();
    }
    /**
     * Unlike normalize, this version strips bracketed parts but does not map the special letters,
     * and it lower-cases with Locale.ROOT. A null input gives null.
     */
    public static String normalizeNoBrackets(String input)
    {
        if (input == null)
        {
            return null;
        }

        //We also want to strip the brackets
        input = BRACKETS.matcher(input).replaceAll("");

        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);

        // Remove diacritics
        normalized = DIACRITICS.matcher(normalized).replaceAll("");

        return normalized.toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Containment in either direction: "Blue" against "Blue Train (Remastered)" compares "blue"
     * with "blue train" and gives true. A value such as "(Live)" normalizes to an empty string,
     * which every string contains, so it matches anything. A null argument throws
     * NullPointerException.
     */
    public static boolean nearlyEqualNoBrackets(String a, String b)
    {

        // True if either normalized value contains the other
        return normalizeNoBrackets(a).contains(normalizeNoBrackets(b)) || normalizeNoBrackets(b).contains(normalizeNoBrackets(a));

    }

    /**
     * Handle compilations where there is only the album name to go on, we try and find a bandcamp site named after
     * the album series or after the record label of the songs.
     *
     * @param songGroup
     * @param songs
     * @param release
     * @param isCompilation
     * @return
     * @throws Exception
     */
    private BandcampMatch searchForMatchingCompilationOrLabel(SongGroup songGroup, List<Song> songs, String release, boolean isCompilation) throws Exception
    {
        // LinkedHashSet keeps insertion order and drops duplicates. The series name is tried
        // first, then the full release, then labels in song order.
        LinkedHashSet<String> siteNames = new LinkedHashSet<>();

        if (isCompilation)
        {
            //Try the series name without the volume suffix first
            String seriesName = removeCompilationVolumeSuffix(release);
            // For "hits vol. 2" this tries "hits" and then "hits vol. 2". With no volume suffix
            // both values are the same and the second add has no effect. A release made only of a
            // suffix, such as "vol. 3", gives an empty series name, which is skipped.
            if (!Strings.isNullOrEmpty(seriesName))
            {
                siteNames.add(seriesName);
            }
            if (!Strings.isNullOrEmpty(release))
            {
                siteNames.add(release.trim());
            }
        }

        for (Song song : songs)
        {
            // Labels are collected even when the album is not a compilation, so a release can
            // still be found through its label's site.
            addLabelSiteNames(siteNames, song.getFieldValueOrEmptyString(SongFieldKey.RECORD_LABEL));
        }


        for (String siteName : siteNames)
        {
            System.out.println(String.format("%sBandcamp fallback Site:%s, Album:%s", songGroup.getShortKey(), siteName, release));
            MainWindow.userInfoLogger.severe(String.format("%sBandcamp fallback Site:%s, Album:%s", songGroup.getShortKey(), siteName, release));

            // Passing false selects the compilation/label message, and the resulting match has a
            // null artist.
            BandcampMatch match = findArtistSitemap(songGroup, songs, siteName, release, false);
            if (match != null)
            {
                return match;
            }
        }

        return null;
    }

    private static void addLabelSiteNames(Set<String> siteNames, String value)
    {
        if (Strings.isNullOrEmpty(value))
        {
            return;
        }

        // ";;;" separates multiple label values. "Warp;;;Warp Records" yields "Warp", "Warp
        // Records" and "Warp Recordings". The second value is already present and already has a
        // suffix, so it adds nothing more.
        for (String next : value.split(";;;"))
        {
            String label = next.trim();

            if (!isUsefulBandcampSiteCandidate(label))
            {
                continue;
            }

            siteNames.add(label);

            // Also try the label with a Records or Recordings suffix
            String lower = label.toLowerCase(Locale.ROOT);
            // Labels that already end in a suffix are not extended, which avoids names like "X
            // Records Records".
            if (lower.endsWith(" records") || lower.endsWith(" recordings"))
            {
                continue;
            }

            siteNames.add(label + " Records");
            siteNames.add(label + " Recordings");
        }
    }
    private static boolean isCompilationAlbum(Set<String> artistNames, List<Song> songs)
    {
        for (String artist : artistNames)
        {
            // Names from the tags are already lower-case, but names from the filename are not, so
            // the name is lower-cased again here.
            if (artist != null && artist.toLowerCase(Locale.ROOT).startsWith("various"))
            {
                return true;
            }
        }

        for (Song song : songs)
        {
            String value = song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).trim();
            // One song flagged as a compilation with "1", "true" or "yes" (case-insensitive) is
            // enough.
            if (value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
            {
                return true;
            }
        }

        return false;
    }
    private static boolean isUsefulBandcampSiteCandidate(String value)
    {
        if (Strings.isNullOrEmpty(value))
        {
            return false;
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT);

        // Placeholder label values, compared after trimming and lower-casing, are not used as site
        // names.
        return !normalized.equals("unknown")
                && !normalized.equals("unknown label")
                && !normalized.equals("self-released")
                && !normalized.equals("self released")
                && !normalized.equals("independent");
    }

    private static String removeCompilationVolumeSuffix(String album)
    {
        if (album == null)
        {
            return null;
        }

        // The suffix pattern is anchored at the end, so only the last marker is removed: "Series
        // Vol. 2 Part 1" becomes "Series Vol. 2".
        return COMPILATION_VOLUME_SUFFIX.matcher(album).replaceFirst("").trim();
    }

    /**
     * Find an album matching the artistname and albumname, by finding the sitemap for the artist and then trying to match an album.
     * at the end we will have a bandcamp artist and album
     *
     * @param songGroup
     * @param songs
     * @param artist
     * @param album
     * @return
     */
    private BandcampMatch searchForMatchingArtistAndAlbum(SongGroup songGroup, List<Song> songs, String artist, String album) throws Exception
    {
        // findArtistSitemap adds the same message again with the names in bold.
        Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_ARTIST_ALBUM_SEARCH.getMsg(), songGroup.getParent(), artist, album));

        new BandcampAPI();
        BandcampAPI.setLogger(MainWindow.userInfoLogger);
        // Passing true makes createBandcampMatch also fetch the artist page from the album's host.
        return findArtistSitemap(songGroup, songs, artist, album, true);
    }

    private BandcampMatch createBandcampMatch(String url, boolean isAlbumArtist) throws Exception
    {
        BandcampAPI bc = new BandcampAPI();
        BandcampAPI.setLogger(MainWindow.userInfoLogger);
        // If the album page cannot be read, null is returned and findArtistSitemap moves on to the
        // next URL.
        Album matchedAlbum = bc.getAlbum(url);

        if (matchedAlbum != null)
        {
            Artist matchedArtist = null;

            if (isAlbumArtist)
            {
                URI uri = URI.create(url);
                // Keeps only the scheme and host of the album URL and drops the /album/ path, so
                // the artist page is taken to be the site root.
                String artistUrl = uri.getScheme() + "://" + uri.getHost();
                matchedArtist = bc.getArtist(artistUrl);
            }

            return new BandcampMatch(matchedArtist, matchedAlbum);
        }

        return null;
    }
    private BandcampMatch findArtistSitemap(SongGroup songGroup, List<Song> songs, String artist, String album, boolean isAlbumArtist) throws Exception
    {
        if (isAlbumArtist)
        {
            Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_ARTIST_ALBUM_SEARCH.getMsg(),
                    songGroup.getParent(), "<b>" + artist + "</b>", "<b>" + album + "</b>"));
        }
        else
        {
            Errors.addInfo(String.format(InfoMessage.MSG_BANDCAMP_ARTIST_COMPILATION_LABEL_SEARCH.getMsg(),
                    songGroup.getParent(), "<b>" + artist + "</b>", "<b>" + album + "</b>"));
        }

        // The sitemap is found by site or artist name. An empty Optional skips all three passes
        // and returns null.
        Optional<List<String>> result = BandcampSitemapFinder.findSitemap(artist);

        if (result.isPresent())
        {
            // Three passes run in a fixed order: exact slug, slug without a trailing numeric
            // suffix, then prefix. Each pass covers all URLs before the next starts, so an exact
            // match anywhere beats a looser match earlier in the list.
            String normalizedAlbum = normalizeBandcampName(album);

            // Exact slug match first.
            for (String url : result.get())
            {
                // Only album pages are considered; URLs without "/album/" are skipped.
                int albumPos = url.indexOf("/album/");
                if (albumPos == -1)
                {
                    continue;
                }

                MainWindow.userInfoLogger.severe("Bandcamp Checking Album Url:" + url);

                String slug = url.substring(albumPos + "/album/".length());
                // "Blue Train, Vol. 1" normalizes to "bluetrainvol1", as does the slug
                // "blue-train-vol-1", so they match.
                if (normalizeBandcampName(slug).equals(normalizedAlbum))
                {
                    BandcampMatch match = createBandcampMatch(url, isAlbumArtist);
                    // A URL whose page fetch yields no album does not stop the scan.
                    if (match != null)
                    {
                        return match;
                    }
                }
            }

            // Bandcamp prefix/suffix fallback: remove numeric suffixes only.
            for (String url : result.get())
            {
                int albumPos = url.indexOf("/album/");
                if (albumPos == -1)
                {
                    continue;
                }

                String slug = url.substring(albumPos + "/album/".length());
                // A slug of "blue-train-2" becomes "blue-train", which matches "Blue Train" here
                // although the exact pass compared "bluetrain2" and failed.
                String slugWithoutSuffix = removeBandcampNumericSuffix(slug);

                if (normalizeBandcampName(slugWithoutSuffix).equals(normalizedAlbum))
                {
                    BandcampMatch match = createBandcampMatch(url, isAlbumArtist);
                    if (match != null)
                    {
                        return match;
                    }
                }
            }

            // Controlled prefix fallback: only normalized slug starts with normalized album.
            // Do not use reverse contains.
            for (String url : result.get())
            {
                int albumPos = url.indexOf("/album/");
                if (albumPos == -1)
                {
                    continue;
                }

                String slug = url.substring(albumPos + "/album/".length());
                String normalizedSlug = normalizeBandcampName(slug);

                // The slug must start with the album and be strictly longer, so "bluetraindeluxe"
                // matches "bluetrain". An empty normalized album is excluded, because every slug
                // starts with the empty string.
                if (!normalizedAlbum.isEmpty() && normalizedSlug.startsWith(normalizedAlbum) && normalizedSlug.length() > normalizedAlbum.length())
                {
                    BandcampMatch match = createBandcampMatch(url, isAlbumArtist);
                    if (match != null)
                    {
                        return match;
                    }
                }
            }
        }

        return null;
    }
    private static String removeBandcampNumericSuffix(String slug)
    {
        // Only one trailing hyphen-and-digits group is removed: "album-2-3" becomes "album-2".
        return slug.replaceFirst("-\\d+$", "");
    }

    private static String normalizeBandcampName(String value)
    {
        if (value == null)
        {
            // Null maps to an empty string, so the comparisons in findArtistSitemap never see
            // null.
            return "";
        }

        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD);
        normalized = DIACRITICS.matcher(normalized).replaceAll("");
        normalized = normalized.toLowerCase(Locale.ROOT);

        // Whole words only, so "Volume 2" and the slug "vol-2" both reduce to "vol2", while
        // "volumes" is left unchanged.
        normalized = normalized.replaceAll("\\bvolume\\b", "vol");
        normalized = normalized.replaceAll("\\bpart\\b", "pt");

        // Keeps only ASCII lower-case letters and digits, dropping spaces, punctuation and any
        // non-Latin letters. A title written entirely in another script therefore normalizes to an
        // empty string.
        return normalized.replaceAll("[^a-z0-9]", "");
    }

}

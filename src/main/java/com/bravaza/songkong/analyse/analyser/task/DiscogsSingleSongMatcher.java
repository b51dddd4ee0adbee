package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.discogs.DiscogsFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.discogs.DiscogsScorer;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.MiniSongCache;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.ParseMetadataFromFilename;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.ReleaseScoreWeighting;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongAcoustIdTempCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

public class DiscogsSingleSongMatcher
{
    /**
     * Caps the number of releases requested by each search query.
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;

    /**
     * Base threshold for the truncated average track-level score. It is lowered when the song has
     * no track value.
     */
    protected static final int MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH = 40;

    //The current group
    private SongGroup songGroup;

    public DiscogsSingleSongMatcher(SongGroup songGroup)
    {
        this.songGroup = songGroup;
    }

    /**
     * Find candidates for for a single song
     * @param groupSession
     * @param songGroup
     * @param song
     * @param isAllowLongAlbums
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleasesForSingleSong(Session groupSession, SongGroup songGroup, Song song, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        //Exception Handling for user And Programmatic exit Req
        if(SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();

        List<Song> songs = new ArrayList<>();
        songs.add(song);
        List<Release> releases = new ArrayList<>();

        DiscogsSearchRelease dsr = new DiscogsSearchRelease();

        FindReleaseCandidateNames findNames = DiscogsFindReleaseCandidateNames.getInstance();
        // The single song is wrapped in a list because the name finders take a list of songs.
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true, false);
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);
        releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, false).getRelease();
        // Only when long albums are allowed and nothing was found, repeat the same query with the
        // final flag set to true.
        if (isAllowLongAlbums && releases.size() == 0)
        {
            releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, true).getRelease();
        }

        MainWindow.logger.warning("Release Matches for song found by Metadata:"+song.getFilename()+":"+releases.size());
        return releases;

    }

    /**
     * Curent song has metadata so use for fing releases to check but can only match to track that was
     * Stored in metadata not any of the other tracks on that release
     *
     * @param groupSession
     * @param song
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(Session groupSession, Song song, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        MainWindow.logger.info("queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong:start");
        //Exception Handling for user And Programmatic exit Req
        if(SongKong.isStopTask())
        {
            return new ArrayList<>();
        }
        SongKong.checkIn();

        List<Song> songs = new ArrayList<>();
        songs.add(song);
        List<Release> releases = new ArrayList<Release>();
        DiscogsSearchRelease dsr = new DiscogsSearchRelease();

        //Search using title,album and artist only looking at first disc first track
        String artist = MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(song.getArtist());
        // A present album adds the short album name to the search. An empty or null album searches
        // by track and artist only.
        if (!Strings.isNullOrEmpty(song.getAlbum()))
        {
            if(isAllowLongAlbums)
            {
                // Passing null in place of the two 1 values lifts the first disc, first track
                // restriction, so tracks anywhere on a long release can match.
                releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
            else
            {
                releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
        }
        else
        {
            if(isAllowLongAlbums)
            {
                // With no album, this first pass uses the full title, while every retry below uses
                // the short title.
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, song.getTitle(), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
            else
            {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, song.getTitle(), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
        }

        //If we found no releases and it is a featured Artist try using without featured artist
        if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist(artist))
        {
            String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist(artist);
            if (!Strings.isNullOrEmpty(song.getAlbum()))
            {
                if(isAllowLongAlbums)
                {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            }
            else
            {
                if(isAllowLongAlbums)
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            }
        }
        //Otherwise try without the alternative form of featured artist
        else if (releases.size() == 0 && MusicBrainzNameParser.isNameWithFeaturedArtist2(artist))
        {
            String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist2(artist);
            if (!Strings.isNullOrEmpty(song.getAlbum()))
            {
                if(isAllowLongAlbums)
                {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            }
            else
            {
                if(isAllowLongAlbums)
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                }
            }
        }
        else if (releases.size() == 0)
        {
            if(isAllowLongAlbums)
            {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), null, false, null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
            else
            {
                releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), 1, false, 1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
            }
            //If still nothing found ignore existing metadata and find by filename
            if(releases.size()==0)
            {
                // This uses the MusicBrainz name finder, not the Discogs one used in
                // queryForCandidateReleasesForSingleSong.
                FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
                HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true, false);
                HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);
                releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, isAllowLongAlbums).getRelease();
            }
        }
        MainWindow.logger.warning("Release Matches for song found by Metadata:"+song.getFilename()+":"+releases.size());
        return releases;
    }

    /**
     * Find any userlinked records for this acoustid.id
     *
     * TODO if contains song should allow caching api of one result
     * @param session
     * @param song
     * @return
     */
    private UserSubmittedAcoustidDatas findMetadatabyUserSubmittedAcoustId(Session session, Song song)
    {
        String acoustId = song.getAcoustidId();
        // An empty id skips the cache but still falls through to the lookup below.
        if(!Strings.isNullOrEmpty(acoustId))
        {
            UserSubmittedAcoustidDatas usads = AcoustIdUserSubmittedCache.getInstanceOf().get(acoustId);
            if(usads!=null)
            {
                return usads;
            }

        }
        //If not already in cache then we try and find it for this specific acoustId only
        //Real musicbrainz track id is stored in a user meta so we must use an complex query
        MainWindow.logger.warning(songGroup.getKey() + ":Searching for Acoustid User Submitted metadata");
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        AcoustId acoustIdLookup = new AcoustId();
        List<UserSubmittedAcoustidDatas> newUsads = acoustIdLookup.lookupRecordingsWithUsermetaThatMatchSongs(songGroup, songs,false);
        // An empty lookup result returns null and adds nothing to the cache.
        if(newUsads.size()>0)
        {
            // All results are cached, but only the first is returned to the caller.
            AcoustIdUserSubmittedCache.getInstanceOf().addToCache(newUsads);

            return newUsads.get(0);
        }
        return null;
    }

    /**
     * Match a single song to a Discogs release
     * @param groupSession
     * @param song
     */
    public Score matchSingleSongToRelease(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        //First try using existing file metadata
        Score score = matchSingleSongToReleaseUsingExistingFileMetadata(groupSession,song,stats, cancelableTask);
        //Didn't match so try using acoustid user supplied store
        if(score==null)
        {
            score = matchSingleSongToReleaseUsingAcoustidData(groupSession,song, stats, cancelableTask);
        }
        return score;
    }

    /**
     * Match to Discogs Release using artist + title, and if fails, tries using lucene
     * style search
     *
     * @param groupSession
     * @param song
     * @throws Exception
     */
    private Score matchSingleSongToReleaseUsingExistingFileMetadata(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey()+":Checking single song:"+ song.getTitle()+":"+song.getArtist());
        //Cache current state so we can revert it if match fails
        MiniSongCache mss = new MiniSongCache(song);
        // Only songs not yet matched are processed. Already matched songs always return null.
        if(song.getMatched() == 0)
        {
            List<Release> releaseList = null;

            //If archive has fingerprints and existing metadata to guide
            //Not checking for album as an album name would still be needed to use the folder metadata
            if(UserOption.IS_IGNORE_FOLDER_METADATA_SONG.getBooleanValue())
            {
                //Do nothing
            }
            //File has incomplete metadata
            else if(Strings.isNullOrEmpty(song.getArtist()) || Strings.isNullOrEmpty(song.getAlbum())  || Strings.isNullOrEmpty(song.getTitle()))
            {
                //Update Song from filename (and record we've already got these in cache)
                ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song, true);
                // Recorded so that revertSong() knows filename-derived values were written into
                // the song.
                mss.setUpdatedSongFromFilename(true);
            }

            //Nb File metadata left alone if exists
            if(!Strings.isNullOrEmpty(song.getArtist()) && !Strings.isNullOrEmpty(song.getTitle()))
            {
                releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
                //TODO only if String contains certain characters such as ( ) or 'Featuring'
            }
            else
            {
                releaseList = queryForCandidateReleasesForSingleSong(groupSession, songGroup, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
            }

            //No releases found so revert to original and exit out
            if (releaseList.size() == 0)
            {
                mss.revertSong();
                return null;
            }

            //Score each of the releases found using the data above
            Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, stats, cancelableTask, mss);
            return score;
        }
        return null;
    }

    /**
     * Score the releases best score found
     * @param session
     * @param releaseList
     * @param song
     * @param stats
     * @param cancelableTask
     * @param mss
     * @return
     */
    public Score scoreAndUpdateWithBestMatch(Session session, List<Release> releaseList, Song song, AnalysisStats stats, CancelableTask cancelableTask, MiniSongCache mss)
    {
        List<Song> songs = new ArrayList<>();
        songs.add(song);
        //Score these results
        Score releaseScore = DiscogsScorer.getInstance().calculateBestReleaseScoreForSingleSong(songGroup, song, new HashSet<Release>(releaseList), false, false, stats, null, cancelableTask);
        //TODO We only need to do this once, not on second pass through.
        mss.revertSong();
        if (releaseScore!=null)
        {
            MainWindow.logger.warning(songGroup.getKey()+":Best Release score is:"+releaseScore.getRelease().getId()+":"+ releaseScore.getRelease().getTitle()+":"+releaseScore);

            //Is it a good enough match though?
            if(releaseScore.getAverageTrackLevelScore().intValue() < calculateMininimumTrackScoreThreshold(song))
            {
                MainWindow.logger.warning(songGroup.getKey()+":Rejecting match because too low track score:"+ releaseScore.getAverageTrackLevelScore()+" for track on release:"+releaseScore.getRelease().getId()+":"+ releaseScore.getRelease().getTitle()+" required "+calculateMininimumTrackScoreThreshold(song));

                return null;
            }

            // Holds exactly one entry, the song and its scored value, as updateSongsFromRelease
            // expects a map of songs.
            Map<Song, Integer> songTracks = new LinkedHashMap<>();
            // Only one song was passed to the scorer, so the first result entry is taken as this
            // song's value. An empty result map would throw here.
            songTracks.put(song, releaseScore.getResults().entrySet().iterator().next().getValue());
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Discogs Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            //Now we have found the most suitable album we can write the songs
            DiscogsUpdate idl = new DiscogsUpdate(session);
            idl.updateSongsFromRelease(songTracks, releaseScore.getRelease());
            return releaseScore;
        }
        return null;
    }

    /**
     * Calculate minimum threshold for a single match
     *
     * @return
     */
    private int calculateMininimumTrackScoreThreshold(Song song)
    {
        int threshold = MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH;

        //If song has no track metadata might have retrieved the right album by not be able to selected the correct track
        //so reduce threshold to take this into account
        if(Strings.isNullOrEmpty(song.getTrack()))
        {
            threshold -= ReleaseScoreWeighting.getTrackNoScore();

        }
        return threshold;
    }


    /**
     * Match to Discogs Release using metadata from Acoustid user submitted data
     *
     * @param groupSession
     * @param song
     * @param stats
     * @param cancelableTask
     * @return
     * @throws Exception
     */
    private Score matchSingleSongToReleaseUsingAcoustidData(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey()+":Checking single song:"+ song.getTitle()+":"+song.getArtist());
        if(song.getMatched() == 0)
        {
            List<Release> releaseList = null;

            // The AcoustID path runs only when artist, album or title is missing. Songs with
            // complete tags always return null here.
            if(Strings.isNullOrEmpty(song.getArtist())  || Strings.isNullOrEmpty(song.getAlbum())  || Strings.isNullOrEmpty(song.getTitle()))
            {
                //Check if we have some already stored fro this acoustid
                UserSubmittedAcoustidDatas usads = findMetadatabyUserSubmittedAcoustId(groupSession,song);
                if(usads!=null)
                {
                    SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song,usads.getUsadList());
                    // Searching continues only when the temp cache reports it updated the song.
                    // Otherwise null is returned with no revert call.
                    if(satc.isUpdatedSongFromFilename())
                    {
                        if(!Strings.isNullOrEmpty(song.getArtist()) && !Strings.isNullOrEmpty(song.getTitle()))
                        {
                            releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
                        }
                        else
                        {
                            releaseList = queryForCandidateReleasesForSingleSong(groupSession, songGroup, song, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue());
                        }

                        //No releases found so revert to original and exit out
                        if (releaseList.size() == 0)
                        {
                            satc.revertSong();
                            return null;
                        }

                        //Score each of the releases found using the data above
                        Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, stats, cancelableTask, satc);
                        //If is no good match then revert back to original metadata
                        if(score==null)
                        {
                            satc.revertSong();
                        }
                        return score;
                     }
                }
            }
       }
        return null;

    }

}

package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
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
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Matches a single song of a group to a Discogs release. It tries the song's own or filename
 * metadata first, then AcoustId user submitted metadata.
 */
public class DiscogsSingleSongMatcher
{
    /**
     * Upper bound on releases returned by each metadata query.
     */
    public static final int MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA = 20;

    /**
     * Minimum average track level score for a match to be accepted; lowered when the song has no
     * track number.
     */
    protected static final int MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH = 40;

    private SongGroup songGroup;

    public DiscogsSingleSongMatcher(SongGroup songGroup)
    {
        this.songGroup=songGroup;
    }

    /**
     * Query for matching releases
     * @param groupSession
     * @param songGroup
     * @param song
     * @param isSearchUsingMetadata
     * @param isAllowLongAlbums
     * @return list of matching releases
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleasesForSingleSong(Session groupSession, SongGroup songGroup, Song song, boolean isSearchUsingMetadata, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        //Song save and progress
        if(SongKong.isStopTask())
        {
            // A stopped task returns an empty list before checkIn.
            return new ArrayList<Release>();
        }
        SongKong.checkIn();

        List<Song> songs = new ArrayList<Song>();
        // A one-song list, because the candidate name finders take lists of songs.
        songs.add(song);
        List<Release> releases = new ArrayList<Release>();

        DiscogsSearchRelease dsr = new DiscogsSearchRelease();
        // With isSearchUsingMetadata false no query runs, and the empty list is returned; callers
        // treat that as no candidates.
        if(isSearchUsingMetadata)
        {
            FindReleaseCandidateNames findNames = DiscogsFindReleaseCandidateNames.getInstance();
            HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true);
            HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);
            releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, false).getRelease();
            if (isAllowLongAlbums && releases.size()==0)
            {
                // Retried with the last flag set only when long albums are allowed and the first
                // query found nothing.
                releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1, true).getRelease();
            }
            MainWindow.logger.warning("Release Matches for song found by Metadata:" + song.getFilename() + ":" + releases.size());
        }
        return releases;
    }


    /**
     * Query for matching releases based on title/artist but override search whether searching for long albums based on tracks
     * @param groupSession
     * @param song
     * @param isSearchUsingMetadata
     * @param isAllowLongAlbums
     * @return list of matching releases
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(Session groupSession, Song song, boolean isSearchUsingMetadata, boolean isAllowLongAlbums) throws NetworkRetriesExceededException
    {
        MainWindow.logger.info("queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong:start");
        //Song save and progress
        if(SongKong.isStopTask())
        {
            return new ArrayList<Release>();
        }
        SongKong.checkIn();

        List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        List<Release> releases = new ArrayList<Release>();

        DiscogsSearchRelease dsr = new DiscogsSearchRelease();
        if(isSearchUsingMetadata)
        {
            String artist = MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(song.getArtist());
            if(!Strings.isNullOrEmpty(song.getAlbum()))
            {
              if(isAllowLongAlbums)
              {
                     // When long albums are allowed, the two numeric arguments are passed as null
                     // instead of 1.
                     releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
              }
              else
              {
                    releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artist, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
              }
            }
            else
            {
                if(isAllowLongAlbums)
                {
                     // The first no-album query uses the full title; every later query uses
                     // getShortTitle.
                     releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist,song.getTitle(),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist,song.getTitle(),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                }
            }

            //Still no results try again without the featured artist
            if(releases.size()==0 && MusicBrainzNameParser.isNameWithFeaturedArtist(artist))
            {
                // Only one branch of this chain runs. If the artist contains a featured artist,
                // the plain track and release/artist fallbacks below are skipped, even when this
                // retry also finds nothing.
                String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist(artist);
                if(!Strings.isNullOrEmpty(song.getAlbum()))
                {
                  if(isAllowLongAlbums)
                  {
                         releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                  }
                  else
                  {
                        releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                  }
                }
                else
                {
                    if(isAllowLongAlbums)
                    {
                         releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured,MusicBrainzNameParser.getShortTitle(song.getTitle()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                    }
                    else
                    {
                        releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured,MusicBrainzNameParser.getShortTitle(song.getTitle()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                    }
                }
            }
            else if(releases.size()==0 && MusicBrainzNameParser.isNameWithFeaturedArtist2(artist))
            {
                // Same retry as above, for names recognised by the second featured artist check.
                String artistWithoutFeatured = MusicBrainzNameParser.getNameWithoutFeaturedArtist2(artist);
                if(!Strings.isNullOrEmpty(song.getAlbum()))
                {
                  if(isAllowLongAlbums)
                  {
                         releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                  }
                  else
                  {
                        releases = dsr.queryByTrackAndArtistAndRelease(songGroup.getKey(), artistWithoutFeatured, MusicBrainzNameParser.getShortTitle(song.getTitle()), MusicBrainzNameParser.getShortAlbum(song.getAlbum()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true).getRelease();
                  }
                }
                else
                {
                    if(isAllowLongAlbums)
                    {
                         releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured,MusicBrainzNameParser.getShortTitle(song.getTitle()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                    }
                    else
                    {
                        releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artistWithoutFeatured,MusicBrainzNameParser.getShortTitle(song.getTitle()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                    }
                }
            }
            //Look up using tracks and artist
            else if(releases.size()==0)
            {
                // Reached only when nothing was found and the artist has no featured artist. The
                // album is dropped here even if the song has one.
                if(isAllowLongAlbums)
                {
                     releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist,MusicBrainzNameParser.getShortTitle(song.getTitle()),null,false,null, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                }
                else
                {
                    releases = dsr.queryByTrackAndArtist(songGroup.getKey(), artist,MusicBrainzNameParser.getShortTitle(song.getTitle()),1,false,1, DiscogsSingleSongMatcher.MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA,true).getRelease();
                }

                //If still no results search by Release and artist
                if(releases.size()==0)
                {
                    // Uses the MusicBrainz candidate name finder, whereas
                    // queryForCandidateReleasesForSingleSong uses the Discogs one.
                    FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
                    HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, true);
                    HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, true);
                    releases = dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAXIMUM_NO_OF_RELEASES_TO_RETRIEVE_BY_METADATA, true, 1,isAllowLongAlbums).getRelease();
                }
            }

            MainWindow.logger.warning("Release Matches for song found by Metadata:" + song.getFilename() + ":" + releases.size());
        }
        return releases;
    }



    /**
     * Lookup Acoustid database for user submitted metadata for this song
     * @param song
     * @return the user submitted data, or null if none found
     */
    private UserSubmittedAcoustidDatas findMetadatabyUserSubmittedAcoustId(Session session, Song song)
    {
        //Check if already looked up
        String acoustId = song.getAcoustidId();
        // Only songs with an AcoustId can be served from the cache; without one the lookup below
        // always runs.
        if (!Strings.isNullOrEmpty(acoustId))
        {
            UserSubmittedAcoustidDatas usads = AcoustIdUserSubmittedCache.getInstanceOf().get(acoustId);
            if (usads != null)
            {
                return usads;
            }
        }

        //Lookup usermeta data for acoust id
        MainWindow.logger.warning(songGroup.getKey() + ":Searching for Acoustid User Submitted metadata");
        List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        new AcoustId();
        List<UserSubmittedAcoustidDatas> newUsads = AcoustId.lookupRecordingsWithUsermetaThatMatchSongs(songGroup, songs, false);
        if (newUsads.size() > 0)
        {
            AcoustIdUserSubmittedCache.getInstanceOf().addToCache(newUsads);
            // Every result is cached, but only the first is returned.
            return newUsads.get(0);
        }
        return null;
    }

    /**
     * First check if can match release using existing file metadata, if cannot check if can find release using
     * data submitted to AcoustId database by other users
     *
     * @param groupSession
     * @param song
     * @param stats
     * @param cancelableTask
     * @return the Score that was applied to this track if it was scored else null
     */
    protected Score matchSingleSongToRelease(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        // The AcoustId route is tried whenever the metadata route gives no score, including when
        // the song is already matched.
        Score score = matchSingleSongToReleaseUsingExistingFileMetadata(groupSession,song,stats,cancelableTask);
        if(score==null)
        {
           score = matchSingleSongToReleaseUsingAcoustidData(groupSession,song,stats,cancelableTask);
        }
        return score;
    }


    /**
     * Match single song to a release using any existing metadata on the file.
     *
     * @param groupSession
     * @param stats
     * @param cancelableTask
     * @return the Score that was applied to this track if it was scored else null
     */
    private Score matchSingleSongToReleaseUsingExistingFileMetadata(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey() + ":Checking single song:" + song.getTitle() + ":" + song.getArtist());

            //Wrap in MiniSongCache so changes to the song can be reverted
            MiniSongCache mss = new MiniSongCache(song);

            //Song has not been matched
            if (song.getMatched() == 0)
            {
                List<Release> releaseList = null;

                //Missing metadata so try to get it from the filename
                if(!UserPreferences.getInstance().isIgnoreFileMetadataWhenSongMatching() &&
                        (Strings.isNullOrEmpty(song.getArtist()) || Strings.isNullOrEmpty(song.getAlbum()) || Strings.isNullOrEmpty(song.getTitle())))
                {
                    // Runs only if file metadata is not ignored and at least one of artist, album
                    // or title is empty. The song is changed in place, which is why mss is kept
                    // for reverting.
                    ParseMetadataFromFilename.parseSongArtistAlbumTitleDiscNoTrackNo(song,true);
                    mss.setUpdatedSongFromFilename(true);
                }
                //We have metadata on song so search for matching releases
                if (!Strings.isNullOrEmpty(song.getArtist()) && !Strings.isNullOrEmpty(song.getTitle()))
                {
                    // Album is not required here. Without artist or title, the release and artist
                    // candidate name search is used instead.
                    releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(),!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
                }
                else
                {
                    releaseList = queryForCandidateReleasesForSingleSong(groupSession,songGroup,song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(),!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
                }

                //No candidate releases
                if (releaseList.size() == 0)
                {
                    // Undo any values taken from the filename before giving up.
                    mss.revertSong();
                    return null;
                }

                Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList, song, stats, cancelableTask,mss);
                return score;
            }
        return null;
    }

    /**
     * Score the candidate releases against the song and update the song from the best release if good enough
     *
     * @param session
     * @param releaseList
     * @param song
     * @param stats
     * @param cancelableTask
     * @param mss
     * @return the best release score, or null if no acceptable match
     */
    public Score scoreAndUpdateWithBestMatch(Session session, List<Release> releaseList,  Song song,AnalysisStats stats, CancelableTask cancelableTask,MiniSongCache mss)
    {
        List<Song> songs = new ArrayList<Song>();
        songs.add(song);
        //Score the candidate list of releases in relation to the song
        Score releaseScore = DiscogsScorer.getInstance().calculateBestReleaseScoreForSingleSong(songGroup, song, new HashSet<Release>(releaseList), false, false, stats, null, cancelableTask);

        //We have something that matches, but we need to see if its a good enough match,
        mss.revertSong();
        // The song was reverted just before this check. Values parsed from the filename are undone
        // whether the match is accepted or rejected, although scoring has already used them.
        if (releaseScore != null)
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);

            //Check match is good enough based on the track level score
            if (releaseScore.getAverageTrackLevelScore().intValue() < calculateMininimumTrackScoreThreshold(song))
            {
                MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match because too low track score:" + releaseScore.getAverageTrackLevelScore() + " for track on release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + " required " + calculateMininimumTrackScoreThreshold(song));
                return null;
            }

            Map<Song, Integer> songTracks = new LinkedHashMap<Song, Integer>();
            // Only one song was scored, so the first entry of the results is taken as its value.
            // An empty results map would throw NoSuchElementException here.
            songTracks.put(song, releaseScore.getResults().entrySet().iterator().next().getValue());
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Discogs Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            DiscogsUpdate du = new DiscogsUpdate(session);
            du.updateSongsFromRelease(songTracks, releaseScore);

            return releaseScore;
        }
        return null;
    }


    private int calculateMininimumTrackScoreThreshold( Song song)
    {
        int threshold=MINIMUM_TRACK_SCORE_FOR_AUTO_MATCH;

        //If track not set there will be no track number score, so lower the threshold accordingly
        if(Strings.isNullOrEmpty(song.getTrack()))
        {
            // With no track number, the track number weight is taken off. For example, a weight of
            // 10 would lower the threshold from 40 to 30.
            threshold = threshold - ReleaseScoreWeighting.getTrackNoScore();
        }
        return threshold;
    }

    /**
     * Match single song to a release using any acoustid metadata submitted by other users.
     *
     * @param groupSession
     * @param stats
     * @param cancelableTask
     * @return the Score that was applied to this track if it was scored else null
     */
    private Score matchSingleSongToReleaseUsingAcoustidData(Session groupSession, Song song, AnalysisStats stats, CancelableTask cancelableTask) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey() + ":Checking single song:" + song.getTitle() + ":" + song.getArtist());

        // Songs already matched are left alone.
        if (song.getMatched() == 0)
        {
            List<Release> releaseList = null;

            // User submitted AcoustId data is only consulted when artist, album or title is
            // missing. A song with all three set always returns null from this method.
            if(Strings.isNullOrEmpty(song.getArtist()) || Strings.isNullOrEmpty(song.getAlbum()) || Strings.isNullOrEmpty(song.getTitle()) )
            {
                //Look for user submitted acoustid data
                UserSubmittedAcoustidDatas usads = findMetadatabyUserSubmittedAcoustId(groupSession, song);
                if (usads != null)
                {
                    SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song, usads.getUsadList());

                    // Releases are only queried if the AcoustId data changed the song; otherwise
                    // null is returned.
                    if (satc.isUpdatedSongFromFilename())
                    {
                        //We have metadata on song so search for matching releases
                        if (!Strings.isNullOrEmpty(song.getArtist()) && !Strings.isNullOrEmpty(song.getTitle()))
                        {
                            releaseList = queryForCandidateReleasesByArtistTitleAndReleaseForSingleSong(groupSession,song,!UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(), !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
                        }
                        else
                        {
                            releaseList = queryForCandidateReleasesForSingleSong(groupSession, songGroup, song, !UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching(),!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly());
                        }

                        //No candidate releases
                        if (releaseList.size() == 0)
                        {
                            satc.revertSong();
                            return null;
                        }

                        Score score = scoreAndUpdateWithBestMatch(groupSession, releaseList,  song, stats, cancelableTask,satc);
                        if(score==null)
                        {
                            // scoreAndUpdateWithBestMatch has already reverted satc, so this is a
                            // second revert of the same song.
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

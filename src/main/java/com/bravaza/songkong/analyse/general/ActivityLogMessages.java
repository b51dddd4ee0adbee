/*
 * Turns the outcome of matching a song group into entries in its activity log. Each static method
 * fills an InfoMessage template with the group's song count, its parent value and details of the
 * candidate release. It wraps the text in a SongKongError, flags it as success or info, and
 * appends it to the group's message list. The methods taking UnitiCore, Disc or CddbInfo, plus
 * logMusicBrainzMatch and logPreviouslyMatchedMusicBrainzMatch, clear the list first, so only the
 * accepted match remains. The rejection and Discogs methods append without clearing, so entries
 * pile up.
 */
package com.bravaza.songkong.analyse.general;

import com.bravaza.amgschema.Disc;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPairs;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.naim.CddbInfo;
import com.bravaza.songkong.analyse.naimuniticore.UnitiCore;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.InfoMessage;

public class ActivityLogMessages {


    /**
     * The title comes from the release in the JSON defaults, and the artist from the first entry
     * of the default artist array; an empty array makes the index throw before anything is logged.
     */
    public static void logNaimCoreMatch(SongGroup songGroup, UnitiCore json) {

        // Clearing first drops any rejection notes logged for earlier candidates, so this success
        // ends up as the group's only entry.
        songGroup.getMessages().clear();
        SongKongError s   = new SongKongError(String.format(InfoMessage.MSG_MATCHED_ALBUM.getMsg(), songGroup.getSongIds().size()
                                    , songGroup.getParent()
                                    ,json.getMeta().getDefaults().getRelease().getTitle()
                                    ,json.getMeta().getDefaults().getArtist()[0].getName()));
        // The success flag separates accepted matches from the info-flagged rejection entries
        // written by the methods below.
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Uses the same MSG_MATCHED_ALBUM template and argument order as the core match, filled from
     * the disc's title and artist name.
     */
    public static void logMatchedToAmgRelease(SongGroup songGroup, Disc disc) {

        songGroup.getMessages().clear();
        SongKongError s  =  new SongKongError(String.format(InfoMessage.MSG_MATCHED_ALBUM.getMsg(), songGroup.getSongIds().size()
                , songGroup.getParent()
                ,disc.getTitle()
                ,disc.getArtistName()));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Same template and argument order again, filled from the CDDB record's title and artist.
     */
    public static void logMatchedToCddbRelease(SongGroup songGroup, CddbInfo cddb) {

        songGroup.getMessages().clear();
        SongKongError  s =  new SongKongError(String.format(InfoMessage.MSG_MATCHED_ALBUM.getMsg(), songGroup.getSongIds().size()
                , songGroup.getParent()
                ,cddb.getTitle()
                ,cddb.getArtist()));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Template arguments in order: song count, parent, a release page link built from the release
     * id, the id itself, the title, the artist name flattened from the artist credit, and the
     * overall release score.
     */
    public static void logMusicBrainzMatch(SongGroup songGroup, Score releaseScore) {

        songGroup.getMessages().clear();
        SongKongError s =
                new SongKongError(String.format(InfoMessage.MSG_MATCHED_MUSICBRAINZ_ALBUM.getMsg()
                        , songGroup.getSongIds().size(), songGroup.getParent()
                        ,"https://musicbrainz.org/release/"+releaseScore.getRelease().getId()
                , releaseScore.getRelease().getId(),
                releaseScore.getRelease().getTitle(),
                ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit()),
                releaseScore.getScore()));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Appends without clearing, so each rejected candidate adds its own entry; the last template
     * value is the release's average track-level score.
     */
    public static void logRejectMusicBrainzMatchAverageTrackScore(SongGroup songGroup, Score releaseScore) {
        SongKongError s =
        new SongKongError(String.format(InfoMessage.MSG_REJECTED_ALBUM_AVERAGE_TRACK_SCORE.getMsg()
                , songGroup.getSongIds().size(), songGroup.getParent()
                ,"https://musicbrainz.org/release/"+releaseScore.getRelease().getId()
                ,releaseScore.getRelease().getId()
                ,releaseScore.getRelease().getTitle()
                ,ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())
                ,releaseScore.getAverageTrackLevelScore()));
        // Info rather than success marks the entry as a rejection note instead of a match.
        s.setInfo(true);
        songGroup.addMessage(s);
    }

    /**
     * The figure reported is the mode of the track-level scores over the tracks that matched.
     */
    public static void logRejectMusicBrainzMatchModeTrackScore(SongGroup songGroup, Score releaseScore) {
        SongKongError s =
                new SongKongError(String.format(InfoMessage.MSG_REJECTED_ALBUM_MEAN_TRACK_SCORE.getMsg()
                        , songGroup.getSongIds().size(), songGroup.getParent()
                        ,"https://musicbrainz.org/release/"+releaseScore.getRelease().getId()
                        ,releaseScore.getRelease().getId()
                        ,releaseScore.getRelease().getTitle()
                        ,ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())
                        ,releaseScore.getModeTrackLevelScoreForMatchingTracks()));
        s.setInfo(true);
        songGroup.addMessage(s);
    }

    /**
     * Puts the MusicBrainz recording title of the given track beside the title of the first
     * AcoustID pair; aps must hold at least one pair, otherwise get(0) throws.
     */
    public static void logRejectMusicBrainzFailedAcoustidMatch(
            SongGroup songGroup
            ,Score releaseScore
            ,Medium.TrackList.Track track
            ,AcoustIdPairs aps) {

        //Message is formatted and added to the song group
        SongKongError s = new SongKongError(String.format(InfoMessage.MSG_REJECTED_ALBUM_ACOUSTID_TITLE_SCORE.getMsg()
                , songGroup.getSongIds().size()
                , songGroup.getParent()
                ,"https://musicbrainz.org/release/"+releaseScore.getRelease().getId()
                ,releaseScore.getRelease().getId()
                ,releaseScore.getRelease().getTitle()
                ,ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())
                ,track.getRecording().getTitle()
                ,aps.getAcoustidPairs().get(0).getTitle()));
        s.setInfo(true);
        songGroup.addMessage(s);
    }

    /**
     * goodMatches and poorMatches are passed unchanged as the last two template arguments, in that
     * order.
     */
    public static void logRejectMusicBrainzTooManyPoorMetadataMatches(
            SongGroup songGroup
            , Score releaseScore
            , int goodMatches
            , int poorMatches ) {

        //Message is formatted and added to the song group
        SongKongError s = new SongKongError(String.format(InfoMessage.MSG_REJECTED_ALBUM_POOR_METADATA.getMsg()
                , songGroup.getSongIds().size(), songGroup.getParent()
                , "https://musicbrainz.org/release/" + releaseScore.getRelease().getId()
                , releaseScore.getRelease().getId()
                , releaseScore.getRelease().getTitle()
                , ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())
                , goodMatches
                , poorMatches));
        s.setInfo(true);
        songGroup.addMessage(s);
    }

    /**
     * The link uses the Discogs release path with the score's release id; the remaining arguments
     * follow the same order as logMusicBrainzMatch.
     */
    public static void logDiscogsMatch(SongGroup songGroup, Score releaseScore) {

        SongKongError s =
        new SongKongError(String.format(InfoMessage.MSG_MATCHED_MUSICBRAINZ_ALBUM.getMsg()
                , songGroup.getSongIds().size(),
                songGroup.getParent()
                ,"https://discogs.com/release/"+releaseScore.getRelease().getId()
                , releaseScore.getRelease().getId(),
                releaseScore.getRelease().getTitle(),
                ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit()),
                releaseScore.getScore()));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * The link and id come from discogsReleaseId, while the title and artist come from the score's
     * release, so the entry pairs the linked id with that release's details.
     */
    public static void logLinkedDiscogsMatch(SongGroup songGroup, Score releaseScore, String discogsReleaseId) {
        SongKongError s =
        new SongKongError(String.format(InfoMessage.MSG_UPDATED_DISCOGS_ALBUM.getMsg()
                , songGroup.getSongIds().size()
                , songGroup.getParent()
                ,"https://discogs.com/release/"+discogsReleaseId
                ,discogsReleaseId
                ,releaseScore.getRelease().getTitle()
                ,ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Takes a Release rather than a Score, so the template receives no score and no artist name,
     * only count, parent, link, id and title.
     */
    public static void logPreviouslyMatchedMusicBrainzMatch(SongGroup songGroup, Release release) {

        songGroup.getMessages().clear();
        SongKongError s =
                new SongKongError(String.format(InfoMessage.MSG_UPDATED_MUSICBRAINZ_ALBUM.getMsg()
                        ,songGroup.getSongIds().size()
                        ,songGroup.getParent()
                        ,"http://musicbrainz.org/release/"+release.getId()
                        , release.getId()
                        , release.getTitle()
                ));
        s.setSuccess(true);
        songGroup.addMessage(s);
    }

    /**
     * Only one song from the out-of-duration collection is reported; its title and duration each
     * come from next() on a fresh iterator, and an empty collection makes next() throw
     * NoSuchElementException.
     */
    public static void logRejectMusicBrainzBecauseSongOutOfDuration(SongGroup songGroup, Score releaseScore) {
        //Message is formatted and added to the song group
        SongKongError s = new SongKongError(String.format(InfoMessage.MSG_REJECTED_ALBUM_TRACK_DURATION.getMsg()
                        ,songGroup.getSongIds().size()
                        ,songGroup.getParent()
                        ,"https://musicbrainz.org/release/"+releaseScore.getRelease().getId()
                        ,releaseScore.getRelease().getId()
                        ,releaseScore.getRelease().getTitle()
                        ,ArtistCreditHelper.getArtistNameFromArtistCredit(releaseScore.getRelease().getArtistCredit())
                        ,( releaseScore.getSongsOutOfDuration().iterator().next()).getTitle()
                        ,(releaseScore.getSongsOutOfDuration().iterator().next()).getDuration()));
        s.setInfo(true);
        songGroup.addMessage(s);
    }

}

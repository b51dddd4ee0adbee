/*
 * Writes one line to the user-facing info logger for each song group matched to a release, naming
 * the source of the match, and raises the matching Counters tally for most group-level sources.
 * Every line starts with the group's getGCounter() value, then a source tag, the parent file name
 * and details of the release. The MusicBrainz and Discogs variants take these details from a
 * Score: matched-song count, track count of the release, title, id and artist-credit name. The
 * methods are static and keep no state of their own. The single-song methods and the "Linked"
 * methods only log and change no counter.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.amgschema.Disc;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.naim.CddbInfo;
import com.bravaza.songkong.analyse.naimuniticore.UnitiCore;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

/**
 * Logs matches for the User
 */
public class UserLogMatches
{
    /**
     * Logs a Cddb match as counter, tag, parent file name, title, disc id and artist; no counter
     * is changed.
     */
    public static void logMatchedToCddbRelease(SongGroup songGroup, CddbInfo cddb)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to Cddb:" + songGroup.getParent().getFileName() + ":" + cddb.getTitle() + ":" + cddb.getDiscId() + " by " + cddb.getArtist());
    }

    /**
     * Same layout as the Cddb line but with the Amg title, album id and artist name; no counter is
     * changed.
     */
    public static void logMatchedToAmgRelease(SongGroup songGroup,Disc disc)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to Amg:" + songGroup.getParent().getFileName() + ":" + disc.getTitle() + ":" + disc.getAlbumID() + " by " + disc.getArtistName());
    }

    /**
     * Reads title, album id and artist from the meta defaults; only the first artist in the array
     * is named, so the array must hold at least one entry or the call throws.
     */
    public static void logMatchedToUnitiCoreRelease(SongGroup songGroup,UnitiCore json)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to NaimUniti:" + songGroup.getParent().getFileName() + ":" +  json.getMeta().getDefaults().getRelease().getTitle() + ":" +  json.getMeta().getDefaults().getAlbumid() + " by " +  json.getMeta().getDefaults().getArtist()[0].getName());
    }

    public static void logMatchedByAlbunackDiscId(SongGroup songGroup, Score score)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to MB/AlbunackDiscId:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + score.getRelease().getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
        // The counter moves only after the log call has built its message, so an exception while
        // formatting leaves the tally unchanged.
        Counters.getGroupMatchedMusicBrainzByAlbunackDiscId().increment();
    }

    /**
     * Shared by the metadata, Albunack AcoustId and AcoustId match types, which differ only in the
     * tag and the counter they raise.
     */
    public static void logMatchedToMusicBrainzRelease(SongGroup songGroup, Score score,MatchType matchType)
    {
        StringBuilder sb = new StringBuilder();
        // Any other MatchType matches no branch, so no counter moves and the line starts straight
        // at the file name, without the group counter or a tag.
        if(matchType == MatchType.METADATA)
        {
            Counters.getGroupMatchedMusicBrainzByMetadata().increment();
            sb.append(songGroup.getGCounter()+ "Matched to MB/Metadata:") ;
        }
        else if(matchType ==MatchType.ALBUNACK_ACOUSTID_MATCH)
        {
            Counters.getGroupMatchedMusicBrainzByAlbunackAcoustId().increment();
            sb.append(songGroup.getGCounter()+ "Matched to MB/AlbunackAcoustId:");
        }
        else if(matchType ==MatchType.ACOUSTID)
        {
            Counters.getGroupMatchedMusicBrainzByAcoustId().increment();
            sb.append(songGroup.getGCounter()+ "Matched to MB/AcoustId:");
        }

        sb.append(songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + score.getRelease().getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
        MainWindow.userInfoLogger.severe(sb.toString());
    }

    /**
     * Logs one song matched to a MusicBrainz release; the matched count comes from the Score, and
     * no counter is changed.
     */
    public static void logMatchedSingleSongToMusicBrainzRelease(SongGroup songGroup, Score score)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched Song to MB:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + score.getRelease().getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
    }

    /**
     * Uses the given discogsReleaseId in place of the Score release's own id, and changes no
     * counter.
     */
    public static void logMatchedSingleSongToDiscogsRelease(SongGroup songGroup, Score score,String discogsReleaseId)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Linked Song to Discogs:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + discogsReleaseId + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
    }


    /**
     * Logs a Discogs metadata match and raises the Discogs-by-metadata tally once per call.
     */
    public static void logMatchedToDiscogsRelease(SongGroup songGroup, Score score)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to Discogs:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + score.getRelease().getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
        Counters.getGroupMatchedDiscogsByMetadata().increment();
    }

      /**
       * Same line as the Discogs metadata match but tagged Discogs/AlbunackDiscId, and it raises
       * the Albunack disc id tally instead.
       */
      public static void logMatchedToDiscogsReleaseByAlbunackDiscId(SongGroup songGroup, Score score)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Matched to Discogs/AlbunackDiscId:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + score.getRelease().getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
          Counters.getGroupMatchedDiscogsByAlbunackDiscId().increment();
    }


    /**
     * Shows the supplied Discogs release id in place of score.getRelease().getId(); nothing is
     * counted.
     */
    public static void logMatchedToLinkedDiscogsRelease(SongGroup songGroup, Score score, String discogsReleaseId)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Linked to Discogs:" + songGroup.getParent().getFileName() + ":" + score.getMatchedSongs().size() + " of " + ReleaseHelper.countTracksInRelease(score.getRelease()) + " to " + score.getRelease().getTitle() + ":" + discogsReleaseId + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
    }


}

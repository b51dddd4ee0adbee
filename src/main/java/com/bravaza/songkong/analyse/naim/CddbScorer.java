/*
 * Scores each song against each track of a parsed cddbinfo.txt file, reusing the matrix mapping of
 * NaimTrackScorer. calculateReleaseScore stores the file, uses its disc id or, when that is null
 * or empty, the song group's short key, then lets the base class call scoreTrack for each pair.
 */
package com.bravaza.songkong.analyse.naim;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.match.Score;
import com.bravaza.songlayer.Song;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Maps songs to the tracks of a cddbinfo.txt file
 */
public class CddbScorer extends NaimTrackScorer<CddbTrack>
{
    /**
     * Read by scoreTrack for the disc artist, so it must be set before scoring starts.
     */
    private CddbInfo cddb;

    /**
     * @return the mapping of songs to track positions, null if there is no reliable mapping
     */
    public Score calculateReleaseScore(SongGroup songGroup, List<Song> songs, CddbInfo cddb, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask)
    {
        this.cddb = cddb;
        String id = Strings.isNullOrEmpty(cddb.getDiscId()) ? songGroup.getShortKey() : cddb.getDiscId();
        return calculateReleaseScore(songGroup, songs, cddb.getTracks(), id, isAllowShortAlbums, stats, cancelableTask);
    }

    @Override
    protected int scoreTrack(Song song, CddbTrack track)
    {
        int score = Strings.isNullOrEmpty(track.getTitle()) ? 0 : calculateTitle(song, track.getTitle(), TITLE_WEIGHT);
        // A null or empty track artist falls back to the disc artist, which the parser takes from
        // ARTIST or the part of the title before " / ".
        score += calculateArtistCredit(song, Strings.isNullOrEmpty(track.getArtist()) ? cddb.getArtist() : track.getArtist(), ARTIST_WEIGHT);
        return score + calculateTrackNo(song, track.getTrackNo());
    }
}

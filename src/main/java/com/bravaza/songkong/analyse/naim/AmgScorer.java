/*
 * Scores each song against each track of an AllMusicGuide disc, reusing the matrix mapping of
 * NaimTrackScorer. The public calculateReleaseScore stores the disc and picks an id, then hands
 * the disc's tracks to the base class, which calls scoreTrack once for each real song and track
 * pair.
 */
package com.bravaza.songkong.analyse.naim;

import com.bravaza.amgschema.Disc;
import com.bravaza.amgschema.Track;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.match.Score;
import com.bravaza.songlayer.Song;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Maps songs to the tracks of an AllMusicGuide disc
 */
public class AmgScorer extends NaimTrackScorer<Track>
{
    /**
     * Set by calculateReleaseScore before any scoring and read by scoreTrack, so one instance must
     * not score two discs at once.
     */
    private Disc disc;

    /**
     * @return the mapping of songs to track positions, null if there is no reliable mapping
     */
    public Score calculateReleaseScore(SongGroup songGroup, List<Song> songs, Disc disc, boolean isAllowShortAlbums, AnalysisStats stats, CancelableTask cancelableTask)
    {
        this.disc = disc;
        String id = Strings.isNullOrEmpty(disc.getAlbumID()) ? songGroup.getShortKey() : disc.getAlbumID();
        return calculateReleaseScore(songGroup, songs, disc.getTracks().getTrack(), id, isAllowShortAlbums, stats, cancelableTask);
    }

    @Override
    protected int scoreTrack(Song song, Track track)
    {
        int score = Strings.isNullOrEmpty(track.getTitle()) ? 0 : calculateTitle(song, track.getTitle(), TITLE_WEIGHT);
        String artist = AmgHelper.getArtistCreditForTrack(track);
        // A track without its own artist credit is scored against the disc's artist name instead.
        score += calculateArtistCredit(song, artist == null ? disc.getArtistName() : artist, ARTIST_WEIGHT);
        return score + calculateTrackNo(song, track.getNumber());
    }
}

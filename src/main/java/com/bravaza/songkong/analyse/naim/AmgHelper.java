package com.bravaza.songkong.analyse.naim;

import com.bravaza.amgschema.Conductor;
import com.bravaza.amgschema.Credit;
import com.bravaza.amgschema.Performer;
import com.bravaza.amgschema.Track;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads artists from AllMusicGuide tracks
 */
public class AmgHelper
{
    private static final String SEPARATOR = ", ";

    /**
     * @return true if AllMusicGuide holds classical data (work, part, conductors) for the track
     */
    public static boolean isClassical(Track track)
    {
        return track.getClassicalTrackData() != null;
    }

    /**
     * @return the names of the track's performers
     */
    public static List<String> getArtistCreditForTrackAsList(Track track)
    {
        List<String> artists = new ArrayList<>();
        if (track.getPerformers() != null)
        {
            for (Performer next : track.getPerformers().getPerformer())
            {
                artists.add(next.getName());
            }
        }
        return artists;
    }

    /**
     * @return the track's performers joined by ", ", null if none
     */
    public static String getArtistCreditForTrack(Track track)
    {
        return join(getArtistCreditForTrackAsList(track));
    }

    /**
     * @return the names of the performers and then the conductors of a classical track
     */
    public static List<String> getClassicalArtistCreditForTrackAsList(Track track)
    {
        List<String> artists = getArtistCreditForTrackAsList(track);
        if (isClassical(track) && track.getClassicalTrackData().getConductors() != null)
        {
            for (Conductor next : track.getClassicalTrackData().getConductors().getConductor())
            {
                if (!artists.contains(next.getName()))
                {
                    artists.add(next.getName());
                }
            }
        }
        return artists;
    }

    /**
     * @return the performers and conductors of a classical track joined by ", ", null if none
     */
    public static String getClassicalArtistCreditForTrack(Track track)
    {
        return join(getClassicalArtistCreditForTrackAsList(track));
    }

    private static String join(List<String> artists)
    {
        return artists.isEmpty() ? null : String.join(SEPARATOR, artists);
    }

    /**
     * @return the disc credits of each performer of a classical track, which say what each played
     */
    public static List<Credit> getClassicalPerformersForTrackAsList(Song song, Track track, AmgArtistRelationships amgArtistRelations)
    {
        List<Credit> credits = new ArrayList<>();
        if (track.getPerformers() != null)
        {
            for (Performer next : track.getPerformers().getPerformer())
            {
                credits.addAll(amgArtistRelations.getCreditsForPerformer(next.getID()));
            }
        }
        return credits;
    }
}

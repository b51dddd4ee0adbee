/*
 * Adds Discogs-specific spellings of release and artist names to the candidate-name sets the base
 * class builds. The only instance is created lazily by getInstance behind a private constructor.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;

import java.util.HashSet;

public class DiscogsFindReleaseCandidateNames extends FindReleaseCandidateNames
{
    private static DiscogsFindReleaseCandidateNames instance;

    private DiscogsFindReleaseCandidateNames()
    {

    }



    @Override
    protected void addReleaseVariations(HashSet releaseNames, String release)
    {
        // Lower-cased once here, so the later toLowerCase calls return the same text.
        String releaseName=release.toLowerCase();

        //Replace &
        releaseNames.add(releaseName.replace(" & ", " and "));

        //Also include shortened title seperately so worst case we can search on that
        releaseNames.add(MusicBrainzNameParser.getShortAlbum(releaseName).replace(" & ", " and "));


        // The substring is removed wherever it occurs and the result is not trimmed, e.g. "Titanic
        // OST" adds "titanic ".
        if (releaseName.toLowerCase().contains("ost"))
        {
            releaseNames.add(releaseName.toLowerCase().replace("ost", ""));
        }
        if (releaseName.toLowerCase().contains("original sound track recording"))
        {
            releaseNames.add(releaseName.toLowerCase().replace("original sound track recording", ""));
        }

        // E.g. "greatest hits volume 2" also adds "greatest hits vol 2".
        if (releaseName.toLowerCase().contains("volume"))
        {
            releaseNames.add(releaseName.toLowerCase().replace("volume", "vol"));
        }
    }

    @Override
    protected void addArtistVariations(HashSet artistNames, String artistName)
    {
        //Strip join phrase data out
        artistNames.add(MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(artistName));
        // Short form of the name after its join phrases are removed.
        artistNames.add(MusicBrainzNameParser.getShortAlbum(MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(artistName)));
        // Adds a dotless form, e.g. "R.E.M." also adds "REM".
        if(artistName.contains("."))
        {
            artistNames.add(artistName.replace(".",""));
        }
    }




    public static DiscogsFindReleaseCandidateNames getInstance()
    {
        if (instance == null)
        {
            instance = new DiscogsFindReleaseCandidateNames();
        }
        return instance;
    }
}

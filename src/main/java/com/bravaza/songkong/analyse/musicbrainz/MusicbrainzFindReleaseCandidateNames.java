/*
 * Builds sets of name variants for release and artist names by overriding two hooks of
 * FindReleaseCandidateNames, and hands out one shared instance made on first request.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;

import java.util.HashSet;

public class MusicbrainzFindReleaseCandidateNames extends FindReleaseCandidateNames
{
    private static MusicbrainzFindReleaseCandidateNames instance;

    @Override
    protected void addReleaseVariations(HashSet releaseNames, String releaseName)
    {
        // Each release name gives up to two entries, the lowercased trimmed name and the trimmed
        // short album form; the set keeps one copy when they are equal.
        releaseNames.add(releaseName.toLowerCase().trim());
        releaseNames.add(MusicBrainzNameParser.getShortAlbum(releaseName).trim());
    }

    @Override
    protected void addArtistVariations(HashSet artistNames, String artistName)
    {
        artistNames.add(MusicBrainzNameParser.getArtistCreditWithoutJoinPhrases(artistName));
        // The two featured-artist tests run in order, so at most one stripped form is added beside
        // the credit without join phrases.
        if(MusicBrainzNameParser.isNameWithFeaturedArtist(artistName))
        {
            artistNames.add(MusicBrainzNameParser.getNameWithoutFeaturedArtist(artistName).trim());
        }
        else if(MusicBrainzNameParser.isNameWithFeaturedArtist2(artistName))
        {
            artistNames.add(MusicBrainzNameParser.getNameWithoutFeaturedArtist2(artistName).trim());
        }

    }

    public static MusicbrainzFindReleaseCandidateNames getInstance()
    {
        if(instance==null)
        {
            instance = new MusicbrainzFindReleaseCandidateNames();
        }
        return instance;
    }
}

/*
 * Builds and runs one lookup per entity kind, each with a fixed set of include options, and
 * returns the matching entity from the query result. Every method creates a fresh query object, so
 * the methods share no state and can be called in any order. Any MbException raised by
 * performQuery passes straight to the caller.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSArtistIncludeValue;
import com.bravaza.mb.lookup.MBWSRecordingIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseGroupIncludeValue;
import com.bravaza.mb.lookup.MBWSReleaseIncludeValue;
import com.bravaza.mb.query.GetArtistQuery;
import com.bravaza.mb.query.GetRecordingQuery;
import com.bravaza.mb.query.GetReleaseGroupQuery;
import com.bravaza.mb.query.GetReleaseQuery;
import com.bravaza.mb.query.MusicBrainzGetQuery;

import org.musicbrainz.mmd2.Artist;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.Release;
import org.musicbrainz.mmd2.ReleaseGroup;

/**
 * Perform a get query with a specific setup of include options on it
 *
 */
public class MusicBrainzGetQuerys
{


    /**
     * Get Album with tracks and full relation data
     *
     * @param mbId
     * @return Release
     * @throws MbException
     */
    public static Release getMusicBrainzAlbumByIdWithTracks(String mbId) throws MbException
    {
        // Release lookups take includes through setIncludeReleaseParam, and each call adds one
        // include value; this variant asks for fifteen, the wider of the two release include sets.
        MusicBrainzGetQuery q = new GetReleaseQuery(mbId);

        // Include options to require
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.MEDIA);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.URL_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.LABELS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.TRACKS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RELEASE_GROUPS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_CREDITS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.DISCS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.TAGS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ISRCS);
        // The recording, recording-level, work and label relation includes from here on are the
        // four that the lighter release lookup leaves out.
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RECORDING_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RECORDING_LEVEL_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.WORK_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RELEASE_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.LABEL_RELATIONS);

        // Only the release part of the query result is returned.
        return q.performQuery().getRelease();
    }

    /**
     * Get Album with these includes but less relation data
     *
     * @param mbId
     * @return Release
     * @throws MbException
     */
    public static Release getMusicBrainzAlbumByIdWithTracksButLessRelations(String mbId) throws MbException
    {
        // Same as the full release lookup minus recording relations, recording-level relations,
        // work relations and label relations, which leaves eleven includes; use the full lookup
        // when those relations are needed.
        MusicBrainzGetQuery q = new GetReleaseQuery(mbId);

        // Include options to require
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.MEDIA);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.URL_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.LABELS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.TRACKS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RELEASE_GROUPS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_RELATIONS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_CREDITS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.DISCS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.TAGS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.ISRCS);
        q.setIncludeReleaseParam(MBWSReleaseIncludeValue.RELEASE_RELATIONS);

        return q.performQuery().getRelease();
    }

    /**
     * Looks up an artist asking only for aliases and tags, so no relations are requested.
     */
    public static Artist getMusicBrainzArtistById(String mbId)
            throws MbException
    {
        MusicBrainzGetQuery q = new GetArtistQuery(mbId);
        q.setIncludeArtistParam(MBWSArtistIncludeValue.ALIASES);
        q.setIncludeArtistParam(MBWSArtistIncludeValue.TAGS);
        return q.performQuery().getArtist();
    }

    /**
     * Get Recording AND The Release that the track has meta data at that level. But not
     * the Release Group
     *
     * @param mbId
     * @return Recording
     * @throws MbException
     */
    public static Recording getMusicBrainzRecordingByIdWithAllData(String mbId)
            throws MbException
    {
        // Recording lookups use setIncludeTrackParam; this one asks for nine includes: artists,
        // releases and their media, relations to artists, releases, tracks and URLs, plus tags and
        // ISRCs.
        MusicBrainzGetQuery q = new GetRecordingQuery(mbId);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.ARTISTS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.RELEASES);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.ARTIST_RELATIONS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.RELEASE_RELATIONS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.TRACK_RELATIONS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.URL_RELATIONS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.TAGS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.ISRCS);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.MEDIA);

        return q.performQuery().getRecording();
    }

    /**
     * Get Recording with its Releases, media and artists. But not
     * the Release Group
     *
     * @param mbId
     * @return Recording
     * @throws MbException
     */
    public static Recording getMusicBrainzRecordingByIdWithRelease(String mbId)
            throws MbException
    {
        // A lighter recording lookup with only releases, media and artists; tags, ISRCs and
        // relations are requested only by getMusicBrainzRecordingByIdWithAllData.
        MusicBrainzGetQuery q = new GetRecordingQuery(mbId);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.RELEASES);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.MEDIA);
        q.setIncludeTrackParam(MBWSRecordingIncludeValue.ARTISTS);
        return q.performQuery().getRecording();
    }

    /**
     * Looks up a release group with its artists, releases and URL relations; unlike the release,
     * artist and full recording lookups, it does not request tags.
     */
    public static ReleaseGroup getMusicBrainzReleaseGroups(String mbId)
                        throws MbException
    {
        MusicBrainzGetQuery q = new GetReleaseGroupQuery(mbId);
        q.setIncludeReleaseGroupParam(MBWSReleaseGroupIncludeValue.ARTISTS);
        q.setIncludeReleaseGroupParam(MBWSReleaseGroupIncludeValue.RELEASES);
        q.setIncludeReleaseGroupParam(MBWSReleaseGroupIncludeValue.URL_RELS);

        // Only the release group part of the query result is returned.
        return q.performQuery().getReleaseGroup();
    }
}

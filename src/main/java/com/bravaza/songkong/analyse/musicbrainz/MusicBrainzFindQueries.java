/*
 * Searches the MusicBrainz web service for recordings by id and groups the releases found on each
 * recording. The query method builds one search from all ids and never returns null, falling back
 * to an empty list. The mapping method calls it once and turns the returned recordings into a map
 * from recording id to its releases.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.query.FindRecordingQuery;
import com.bravaza.mb.query.MBTermCreator;
import com.bravaza.mb.query.MusicBrainzServerQuery;
import com.bravaza.mb.queryfields.MBWSRecordingQueryFields;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.RecordingList;
import org.musicbrainz.mmd2.Release;

public class MusicBrainzFindQueries
{



    /**
     * @param recordingIds
     * @return map of recording id to set of releases for that recording
     * @throws com.bravaza.mb.exception.MbException
     */
    public static Map<String, Set<Release>> createListOfReleasesThatAreLinkedToViaAListOfRecordings(Set<String> recordingIds) throws MbException
    {
        // One search fetches all recordings at once; each returned recording id maps to a set of
        // its releases, empty when the recording carries no release list, and ids the search does
        // not return get no map entry.
        RecordingList recordingList = queryMusicBrainzForRecordingsByRecordingIds(recordingIds);
        Map<String, Set<Release>> recordingIdReleasesMap = new HashMap<String, Set<Release>>();
        for (Recording recording : recordingList.getRecording())
        {
            Set<Release> releases = new HashSet<Release>();
            if (recording.getReleaseList() != null)
            {
                releases.addAll(recording.getReleaseList().getRelease());
            }
            recordingIdReleasesMap.put(recording.getId(), releases);
        }
        return recordingIdReleasesMap;
    }

    /**
     * Builds the query text by appending one recording id term per id from MBTermCreator, then
     * returns the recording list from the response, or a new empty list from ObjectFactory when
     * the response has none, so callers can iterate without a null check.
     */
    public static RecordingList queryMusicBrainzForRecordingsByRecordingIds(Set<String> recordingIds) throws MbException
    {
        MusicBrainzServerQuery query = new FindRecordingQuery();

        StringBuilder queryValue = new StringBuilder();

        for(String recordingId:recordingIds)
        {
            queryValue.append(MBTermCreator.createTerm(MBWSRecordingQueryFields.RECORDINGID.getFieldname(), recordingId));
        }
        // Asks for at most 100 results in this single call, so with more ids than that some
        // recordings can be missing from the list.
        query.setParam(MBWSParams.LIMIT, "100");
        query.setParam(MBWSParams.QUERY, queryValue.toString());

        RecordingList list = query.performQuery().getRecordingList();
        if (list == null)
        {
            //No recording list returned so use an empty one
            return new ObjectFactory().createRecordingList();
        }
        else
        {
            return list;
        }
    }    
}

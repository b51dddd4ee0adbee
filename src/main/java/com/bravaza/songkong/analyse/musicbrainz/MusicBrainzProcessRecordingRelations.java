/*
 * Feeds a track's recording relations into the shared credits collector, handing only
 * artist-targeted relation lists to the artist relation processor, which files each relation under
 * song fields.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.RelationList;
import com.bravaza.songlayer.Song;

import java.util.List;

/**
 * Process a recording's relationships
 */
public class MusicBrainzProcessRecordingRelations
{
    public static void processRecordingRelations(Song song, Medium.TrackList.Track track, ArtistRelationshipsAndCredits cars)
    {
        // With no relation lists, or an empty list, nothing is added to cars.
        if (track.getRecording().getRelationList() != null && !track.getRecording().getRelationList().isEmpty())
        {
            List<RelationList> relationListList = track.getRecording().getRelationList();
            //Loop Through Each Relation List
            for (RelationList relationList : relationListList)
            {
                // Lists targeting anything other than artists are skipped.
                if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                {
                    // Each list gets a new processor, but all write into the same cars, so credits
                    // accumulate across lists.
                    new MusicBrainzProcessArtistRelations(cars).processArtistRelationList(relationList);
                }
            }
        }
    }
}

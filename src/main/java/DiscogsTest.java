/*
 * Loads one Discogs release through the cache and prints, for each track of its first medium, the
 * artist credits that count as performer roles. Artist relations on the release are gathered once,
 * then joined on each track with that track's recording artist relations. A relation counts as a
 * performer if its trimmed type is a known role, or if the part of the type before a '[' is.
 * Duplicates are then dropped in first-seen order before printing.
 */
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsPerformerRoles;
import com.bravaza.songkong.analyse.musicbrainz.RelationWrapper;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class DiscogsTest
{
    public static void main(String[] args) throws Exception
    {

        // The user agent is set before the cache lookup below.
        SongKong.setUserAgent();
        Release release = DiscogsReleaseCache.getInstanceOf().getOrAdd("12349198");

        //Performer credits on release
        List<Relation> performerOnRelease = new ArrayList<>();
        if(release.getRelationList() != null && !release.getRelationList().isEmpty())
        {
            for (RelationList next : release.getRelationList())
            {
                if (next.getTargetType().equals(RelationListType.ARTIST.getValue()))
                {
                    performerOnRelease.addAll(next.getRelation());
                }
            }
        }
        // This list starts with the release credits and is reset to them at the start of each
        // track, so each track's list holds only the release credits and its own credits.
        List<Relation> trackArtistRelations =new ArrayList<>();
        trackArtistRelations.addAll(performerOnRelease);


        // Only the first medium is read, so tracks on any other media are never printed.
        for(Medium.TrackList.Track track:release.getMediumList().getMedium().get(0).getTrackList().getDefTrack())
        {
            trackArtistRelations.clear();
            trackArtistRelations.addAll(performerOnRelease);
            List<RelationList> relationListList = track.getRecording().getRelationList();
            for (RelationList next : relationListList)
            {
                if (next.getTargetType().equals(RelationListType.ARTIST.getValue()))
                {
                    trackArtistRelations.addAll(next.getRelation());
                }
            }
            List<RelationWrapper> performers = new ArrayList<>();
            for(Relation r:trackArtistRelations)
            {
                // Trimming changes the shared Relation itself, so release relations stay trimmed
                // for every later track.
                r.setType(r.getType().trim());
                System.out.println(">>>" + r.getArtist().getName() + ":" + r.getType());
                if(DiscogsPerformerRoles.isRole(r.getType()))
                {
                    performers.add(new RelationWrapper(r));
                    continue;
                }
                else if(r.getType().contains("["))
                {
                    // For a type such as 'Guitar [Lead]', the text before the bracket is 'Guitar
                    // ', which is trimmed to 'Guitar' and then checked as a role.
                    String prefix = r.getType().substring(0,r.getType().indexOf('['));
                    if(DiscogsPerformerRoles.isRole(prefix.trim()))
                    {
                        performers.add(new RelationWrapper(r));
                    }
                }
            }

            // Passing through a LinkedHashSet drops wrappers that are equal by RelationWrapper's
            // own equality while keeping the order they were found in.
            performers = new ArrayList<>(new LinkedHashSet<>(performers));

            System.out.println(track.getPosition().intValue()+":" + track.getTitle());
            for(RelationWrapper r:performers)
            {
                System.out.println(r.getRelation().getArtist().getName() + ":" + r.getRelation().getType());
            }
        }
    }
}

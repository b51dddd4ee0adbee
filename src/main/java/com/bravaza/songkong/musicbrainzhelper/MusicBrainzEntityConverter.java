/*
 * Copies MusicBrainz web-service release objects into the program's own musicschema release model.
 * convertRelease is the entry point: it builds the release with ObjectFactory and walks the
 * release group, release events, labels, media, tracks and recordings. Along the way it runs most
 * names and titles through replaceChars and converts each artist credit with convertArtistCredit
 * and convertArtist, which first asks the shared MusicBrainzArtistCache. Release-group, track and
 * recording credits are kept only when isNotEqualArtistCredits finds they differ from the
 * release's own credit, so that credit must be set first. For recordings it also collects artist
 * relations and fills a work hierarchy, with populateParentWorks recursing upward and setWorkLevel
 * storing each level.
 */
package com.bravaza.songkong.musicbrainzhelper;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.CoverArtArchive;
import com.bravaza.musicschema.Label;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.ui.MainWindow;

import java.math.BigInteger;
import java.util.logging.Level;

import org.musicbrainz.mmd2.DefDirection;
import org.musicbrainz.mmd2.DefTrackData;
import org.musicbrainz.mmd2.LabelInfo;
import org.musicbrainz.mmd2.LabelInfoList;
import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.MediumList;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.Relation;
import org.musicbrainz.mmd2.ReleaseEvent;
import org.musicbrainz.mmd2.ReleaseEventList;
import org.musicbrainz.mmd2.ReleaseGroup;
import org.musicbrainz.mmd2.SecondaryTypeList;
import org.musicbrainz.mmd2.Work;

/**
 * Convert jmusicbrainz Xml Jaxb Objects to our own Formats
 */
public class MusicBrainzEntityConverter
{
    /**
     * Are two artist credits for some reason different
     * <p/>
     * Release credits and other artist credits are stored independently, but often the other
     * credits are the same as the release credits, so no point even storing them, thats the reason for this
     * method
     */
    private boolean isNotEqualArtistCredits(ArtistCredit ac1, ArtistCredit ac2)
    {
        // ac2 must be non-null, and a null ac1 differs from it. Only artist ids are compared, and a null id equals an
        // empty one. Names and join phrases are ignored. A position with no artist in ac1 matches
        // whatever ac2 has there.
        if (ac1 == null)
        {
            return true;
        }
        // Different lengths always count as different, so a release credited to A and a track
        // credited to A with B keeps the track's own credit.
        if (ac1.getNameCredit().size() != ac2.getNameCredit().size())
        {
            return true;
        }

        for (int i = 0; i < ac1.getNameCredit().size(); i++)
        {

            // Example: ac1 [X, Y] and ac2 [X, Z] differ by id at index 1 and return true, while
            // [X, Y] against [X, Y] with other names or join phrases returns false.
            if (ac1.getNameCredit().get(i).getArtist() != null)
            {
                Artist a1 = ac1.getNameCredit().get(i).getArtist();
                if (ac2.getNameCredit().get(i).getArtist() == null)
                {
                    return true;
                }
                Artist a2 = ac2.getNameCredit().get(i).getArtist();
                if (!(Strings.nullToEmpty(a1.getId()).equals(Strings.nullToEmpty(a2.getId()))))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Convert to our own format
     */
    private ArtistCredit convertArtistCredit(org.musicbrainz.mmd2.ArtistCredit mbArtistCredit)
    {
        // A new credit is built on each call, with one name credit per MusicBrainz name credit in
        // the same order; isNotEqualArtistCredits relies on this order because it compares by
        // position. The join phrase is copied as is, while the name goes through replaceChars.
        ObjectFactory of = new ObjectFactory();
        ArtistCredit ac = of.createArtistCredit();
        for (org.musicbrainz.mmd2.NameCredit mbNc : mbArtistCredit.getNameCredit())
        {
            NameCredit nc = of.createNameCredit();
            ac.getNameCredit().add(nc);
            nc.setName(replaceChars(mbNc.getName()));
            nc.setJoinphrase(mbNc.getJoinphrase());
            // A name credit without an artist keeps only its name and join phrase.
            if (mbNc.getArtist() != null)
            {
                nc.setArtist(convertArtist(mbNc.getArtist()));
            }
        }
        return ac;
    }

    /**
     * Convert to our own format
     */
    private Artist convertArtist(org.musicbrainz.mmd2.Artist mbArtist)
    {
        ObjectFactory of = new ObjectFactory();
        Artist artist = null;
        //Check if artist exists in artist cache, if does only want to store essential fields
        try
        {
            // mbArtist must be non-null, since its id is read straight away. A cache hit is
            // returned as the cache supplies it, and none of the fields below are copied from
            // mbArtist.
            artist = MusicBrainzArtistCache.getInstanceOf().getOrAdd(mbArtist.getId());
        }
        catch (NetworkRetriesExceededException nfe)
        {
            // Running out of network retries is logged and not rethrown, so conversion continues
            // with the fallback below.
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }

        if (artist == null)
        {
            //Not available from cache so build basic info from the MusicBrainz artist
            artist = of.createArtist();
            artist.setId(mbArtist.getId());
            artist.setName(replaceChars(mbArtist.getName()));
            // The sort name is stored only when it differs from the name, comparing the raw values
            // before replaceChars. For example, name Beatles with sort name Beatles, The stores
            // the sort name, but equal values leave it unset.
            if (mbArtist.getName() != null && mbArtist.getSortName() != null)
            {
                if (!(mbArtist.getName().equals(mbArtist.getSortName())))
                {
                    artist.setSortName(replaceChars(mbArtist.getSortName()));
                }
            }
        }
        return artist;
    }

    /**
     * This method will convert the MMD Release to our own Release
     */
    public Release convertRelease(org.musicbrainz.mmd2.Release mbRelease)
    {
        // Plain fields are copied first, and the release artist credit is set before any
        // release-group, track or recording credit is compared against it.
        ObjectFactory of = new ObjectFactory();
        Release release = of.createRelease();

        //Id
        release.setId(mbRelease.getId());

        //Title
        release.setTitle(replaceChars(mbRelease.getTitle()));

        release.setBarcode(mbRelease.getBarcode());

        //Status
        release.setStatus(mbRelease.getStatus());

        release.setDisambiguation(mbRelease.getDisambiguation());

        release.setAsin(mbRelease.getAsin());

        // Script and language are copied only when a text representation is present; otherwise
        // they stay unset.
        if (mbRelease.getTextRepresentation() != null)
        {
            release.setScript(mbRelease.getTextRepresentation().getScript());
            release.setLanguage(mbRelease.getTextRepresentation().getLanguage());
        }

        //Artist Credit
        if (mbRelease.getArtistCredit() != null)
        {
            release.setArtistCredit(convertArtistCredit(mbRelease.getArtistCredit()));
        }

        //Release Group
        if (mbRelease.getReleaseGroup() != null)
        {
            ReleaseGroup mbReleaseGroup = mbRelease.getReleaseGroup();
            com.bravaza.musicschema.ReleaseGroup releaseGroup = of.createReleaseGroup();
            release.setReleaseGroup(releaseGroup);
            releaseGroup.setId(mbReleaseGroup.getId());
            // The release-group title is copied without replaceChars, unlike the release title.
            releaseGroup.setTitle(mbReleaseGroup.getTitle());
            releaseGroup.setPrimaryType(mbReleaseGroup.getPrimaryType());
            if (mbReleaseGroup.getSecondaryTypeList() != null)
            {
                SecondaryTypeList mbsecondaryTypeList = mbReleaseGroup.getSecondaryTypeList();
                com.bravaza.musicschema.SecondaryTypeList secondaryTypeList = of.createSecondaryTypeList();
                releaseGroup.setSecondaryTypeList(secondaryTypeList);
                for (String secondaryType : mbsecondaryTypeList.getSecondaryType())
                {
                    secondaryTypeList.getSecondaryType().add(secondaryType);
                }
            }

            //group artist
            //only store artist credit specific to this release group if different from that already stored for this release.
            if (mbReleaseGroup.getArtistCredit() != null)
            {
                ArtistCredit rgArtistCredit = convertArtistCredit(mbReleaseGroup.getArtistCredit());

                // Compared with the release credit set above. If the release has no credit, the
                // group credit is always stored, because a null first argument counts as
                // different.
                if (isNotEqualArtistCredits(release.getArtistCredit(), rgArtistCredit))
                {
                    releaseGroup.setArtistCredit(rgArtistCredit);
                }

            }
        }

        //Release Event list
        if (mbRelease.getReleaseEventList() != null)
        {
            ReleaseEventList mbReList = mbRelease.getReleaseEventList();
            com.bravaza.musicschema.ReleaseEventList reList = of.createReleaseEventList();
            release.setReleaseEventList(reList);
            for (ReleaseEvent mbRe : mbReList.getReleaseEvent())
            {
                com.bravaza.musicschema.ReleaseEvent re = of.createReleaseEvent();
                // The date is copied only when present. The country is the first ISO 3166-1 code
                // of the area, so an area listing several codes yields only the first.
                if (mbRe.getDate() != null)
                {
                    re.setDate(mbRe.getDate());
                }
                if (mbRe.getArea() != null)
                {
                    if (mbRe.getArea().getIso31661CodeList().getIso31661Code() != null)
                    {
                        if (mbRe.getArea().getIso31661CodeList().getIso31661Code().size() > 0)
                        {
                            re.setCountry(mbRe.getArea().getIso31661CodeList().getIso31661Code().get(0));  //There can be multiple but we just want one
                        }
                    }
                }
                reList.getReleaseEvent().add(re);
            }
        }

        //Label Info List
        if (mbRelease.getLabelInfoList() != null)
        {
            LabelInfoList mblll = mbRelease.getLabelInfoList();
            com.bravaza.musicschema.LabelInfoList lll = of.createLabelInfoList();
            release.setLabelInfoList(lll);
            for (LabelInfo mbLi : mblll.getLabelInfo())
            {
                com.bravaza.musicschema.LabelInfo labelInfo = of.createLabelInfo();
                // Each label info is added even when it has no label, and then keeps only its
                // catalogue number.
                release.getLabelInfoList().getLabelInfo().add(labelInfo);
                labelInfo.setCatalogNumber(mbLi.getCatalogNumber());
                if (mbLi.getLabel() != null)
                {
                    Label label = of.createLabel();
                    label.setId(mbLi.getLabel().getId());
                    label.setName(replaceChars(mbLi.getLabel().getName()));
                    labelInfo.setLabel(label);
                }
            }
        }


        //Medium List
        if (mbRelease.getMediumList() != null)
        {
            MediumList mbMediumList = mbRelease.getMediumList();
            com.bravaza.musicschema.MediumList mediumList = of.createMediumList();
            release.setMediumList(mediumList);
            // Counts tracks over all media of the release, not per medium: two media of 10 and 12
            // tracks give a track count of 22.
            int trackCount = 0;
            for (Medium mbMedium : mbMediumList.getMedium())
            {
                com.bravaza.musicschema.Medium medium = of.createMedium();
                mediumList.getMedium().add(medium);
                medium.setFormat(mbMedium.getFormat());
                if (mbMedium.getTrackList() != null)
                {
                    com.bravaza.musicschema.Medium.TrackList trackList = of.createMediumTrackList();
                    medium.setTrackList(trackList);
                    for (DefTrackData mbTrack : mbMedium.getTrackList().getDefTrack())
                    {
                        com.bravaza.musicschema.Medium.TrackList.Track track = of.createMediumTrackListTrack();

                        //Track count
                        trackCount++;
                        trackList.getDefTrack().add(track);

                        //id
                        track.setId(mbTrack.getId());

                        //position
                        track.setPosition(mbTrack.getPosition());

                        //duration
                        if (mbTrack.getLength() != null)
                        {
                            // BigInteger divide truncates: a length of 215480 becomes 215, and any
                            // length under 1000 becomes 0.
                            track.setLength(mbTrack.getLength().divide(BigInteger.valueOf(1000)));
                        }
                        //title
                        track.setTitle(replaceChars(mbTrack.getTitle()));

                        //Track Artist
                        if (mbTrack.getArtistCredit() != null)
                        {
                            ArtistCredit trackArtistCredit = convertArtistCredit(mbTrack.getArtistCredit());
                            // A track credit equal to the release credit is dropped, leaving the
                            // track's credit unset.
                            if (isNotEqualArtistCredits(release.getArtistCredit(), trackArtistCredit))
                            {
                                track.setArtistCredit(trackArtistCredit);
                            }

                        }

                        //Recording
                        if (mbTrack.getRecording() != null)
                        {
                            Recording mbRecording = mbTrack.getRecording();
                            com.bravaza.musicschema.Recording recording = of.createRecording();
                            // The recording title goes through replaceChars, but the work names
                            // below are stored raw.
                            recording.setTitle(replaceChars(mbRecording.getTitle()));
                            recording.setId(mbRecording.getId());

                            track.setRecording(recording);

                            //Recording Artist
                            if (mbRecording.getArtistCredit() != null)
                            {
                                ArtistCredit recordingArtistCredit = convertArtistCredit(mbRecording.getArtistCredit());

                                if (isNotEqualArtistCredits(release.getArtistCredit(), recordingArtistCredit))
                                {
                                    recording.setArtistCredit(recordingArtistCredit);
                                }
                            }

                            //Store the association and relationship to an artist for the recording
                            //Artist Relations - This is the artist relations that this recording has are this
                            //recording has relation ship to
                            if (mbRecording.getRelationList() != null)
                            {
                                // One artist relation list per recording gathers both the
                                // recording's own artist relations and those of its level-1 work.
                                // It is attached only if it is non-empty at the end.
                                RelationList relationList = of.createRelationList();
                                relationList.setTargetType(RelationListType.ARTIST.getValue());

                                //List of lists, only artist and work relations are looked at
                                for (org.musicbrainz.mmd2.RelationList mbRecordingRelationList : mbRecording.getRelationList())
                                {
                                    if (mbRecordingRelationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                                    {

                                        //copy in the details of each artist relationship for this recording into this release object
                                        for (Relation mbArtistRelation : mbRecordingRelationList.getRelation())
                                        {
                                            com.bravaza.musicschema.Relation relation = of.createRelation();
                                            // The relation type is lower-cased. The artist type is
                                            // then set on whatever convertArtist returned, whether
                                            // that is a cache entry or a newly built artist.
                                            relation.setType(mbArtistRelation.getType().toLowerCase());
                                            Artist relationArtist = convertArtist(mbArtistRelation.getArtist());
                                            relationArtist.setType(mbArtistRelation.getArtist().getType());
                                            relation.setArtist(relationArtist);
                                            relationList.getRelation().add(relation);
                                        }
                                    }
                                    //Get work relations - We currently only support fetching Work hierarchy from other side of Performance relationship
                                    if (mbRecordingRelationList.getTargetType().equals(RelationListType.WORK.getValue()))
                                    {
                                        for (Relation mbRelationList : mbRecordingRelationList.getRelation())
                                        {
                                            // Only performance relations that carry a work set the
                                            // level-1 fields. If a recording has several, each
                                            // overwrites the one before, so the last one wins.
                                            if (mbRelationList.getType().equals("performance"))
                                            {
                                                if (mbRelationList.getWork() != null)
                                                {
                                                    //Level 1
                                                    Work mbMovement = mbRelationList.getWork();
                                                    recording.setWork1Id(mbMovement.getId());
                                                    recording.setWork1Name(mbMovement.getTitle());
                                                    recording.setWork1Type(mbMovement.getType());
                                                    if (mbMovement.getRelationList() != null)
                                                    {
                                                        //Artist relations for movement
                                                        for (org.musicbrainz.mmd2.RelationList mbMovementRelationList : mbMovement.getRelationList())
                                                        {
                                                            // The work's artist relations go into the same list
                                                            // as the recording's, with no marker of which they
                                                            // came from.
                                                            if (mbMovementRelationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                                                            {
                                                                for (Relation mbMovementArtistRelation : mbMovementRelationList.getRelation())
                                                                {
                                                                    com.bravaza.musicschema.Relation relation = of.createRelation();
                                                                    relation.setType(mbMovementArtistRelation.getType().toLowerCase());
                                                                    Artist relationArtist = convertArtist(mbMovementArtistRelation.getArtist());
                                                                    relationArtist.setType(mbMovementArtistRelation.getArtist().getType());
                                                                    relation.setArtist(relationArtist);
                                                                    relationList.getRelation().add(relation);
                                                                }
                                                            }
                                                        }
                                                        //Get higher hierarchies via the parts relationship
                                                        populateParentWorks(recording, mbMovement, 2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // An empty list is not attached, so a recording whose recording
                                // and work have no artist relations gets no relation list.
                                if(relationList.getRelation().size()>0)
                                {
                                    recording.getRelationList().add(relationList);
                                }
                            }
                        }
                    }
                }
            }
            // Set once, after all media, to the running total counted above.
            mediumList.setTrackCount(BigInteger.valueOf(trackCount));
        }

        //Cover Art Archive
        CoverArtArchive caa = of.createCoverArtArchive();
        // The artwork link is built from the release id for every release.
        caa.setArtwork(String.format("http://coverartarchive.org/release/%s/front", release.getId()));
        release.setCoverArtArchive(caa);
        return release;
    }

    /**
     * Populate the parents of the work
     */
    private static void populateParentWorks(com.bravaza.musicschema.Recording recording, Work work, int level)
    {
        // Ends the recursion at a missing work or a work with no relations.
        if(work == null || work.getRelationList() == null)
        {
            return;
        }

        for (org.musicbrainz.mmd2.RelationList rl : work.getRelationList() )
        {
            if (!RelationListType.WORK.getValue().equals(rl.getTargetType()))
            {
                continue;
            }

            for (Relation r : rl.getRelation())
            {
                // Only parts relations in the backward direction are followed; each gives a parent
                // of the current work. The parent's fields go to the given level, and the search
                // continues from the parent one level higher. Example: a movement at level 1, its
                // parent at 2, and that parent's parent at 3. Several parents at one level
                // overwrite each other.
                if ("parts".equals(r.getType()) && DefDirection.BACKWARD.equals(r.getDirection()))
                {
                    Work parent = r.getWork();
                    if(parent == null)
                    {
                        continue;
                    }
                    setWorkLevel(recording, parent, level);

                    populateParentWorks(recording, parent, level + 1);
                }
            }
        }
    }

    /**
     * Set work level
     */
    private static void setWorkLevel(com.bravaza.musicschema.Recording recording, Work work, int level)
    {
        // Levels 2 to 8 map to the recording's fixed work fields. Any other level matches no case
        // and stores nothing, though populateParentWorks still recurses past it.
        switch (level)
        {
            case 2:
            {
                recording.setWork2Id(work.getId());
                recording.setWork2Name(work.getTitle());
                recording.setWork2Type(work.getType());
                break;
            }
            case 3:
            {
                recording.setWork3Id(work.getId());
                recording.setWork3Name(work.getTitle());
                recording.setWork3Type(work.getType());
                break;
            }
            case 4:
            {
                recording.setWork4Id(work.getId());
                recording.setWork4Name(work.getTitle());
                recording.setWork4Type(work.getType());
                break;
            }
            case 5:
            {
                recording.setWork5Id(work.getId());
                recording.setWork5Name(work.getTitle());
                recording.setWork5Type(work.getType());
                break;
            }
            case 6:
            {
                recording.setWork6Id(work.getId());
                recording.setWork6Name(work.getTitle());
                recording.setWork6Type(work.getType());
                break;
            }
            case 7:
            {
                recording.setWork7Id(work.getId());
                recording.setWork7Name(work.getTitle());
                recording.setWork7Type(work.getType());
                break;
            }
            case 8:
            {
                recording.setWork8Id(work.getId());
                recording.setWork8Name(work.getTitle());
                recording.setWork8Type(work.getType());
                break;
            }
        }
    }

    /**
     * Normalises only dash variants to a hyphen, and curly single and double quotes and the double
     * prime to straight quotes; null passes through as null. Example: “Don’t Stop—Now” becomes
     * "Don't Stop-Now".
     */
    private String replaceChars(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace('‐', '-').replace('–', '-').replace('‒', '-').replace('—', '-').replace('−', '-').replace('’', '\'').replace('‘', '\'').replace('“', '"').replace('”', '"').replace('″', '"');
    }
}

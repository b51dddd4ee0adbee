package com.bravaza.songkong.musicbrainzhelper;

import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.mb.lookup.MBWSReleaseIncludeValue;
import com.bravaza.mb.query.FindReleaseQuery;
import com.bravaza.mb.query.GetReleaseQuery;
import com.bravaza.mb.query.GetWorkQuery;
import com.bravaza.songkong.analyse.classical.WorkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.musicbrainz.mmd2.DefDirection;
import org.musicbrainz.mmd2.DefTrackData;
import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.Metadata;
import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.Relation;
import org.musicbrainz.mmd2.RelationList;
import org.musicbrainz.mmd2.Release;
import org.musicbrainz.mmd2.Work;

/**
 * Retrieves Musicbrainz data using Get Queries over musicbrainz v2 webservice.
 *
 */
public class MusicBrainzGetQuerys
{
    /**
     * Return selected Release if were found otherwise null
     * <p/>
     * This API also fetches potentially multiple levels of work
     * above the top level work. The way that it does this is as follows :
     * <p/>
     * From each recording find the parent work, then for each level of work fetch its parent
     * work, and finally build a relationship between parent and child for each level.
     *
     * @param releaseId
     * @return the release, or null if not found
     * @throws MbException
     */
    public static Release getMusicBrainzAlbumByIdWithTracks(String releaseId) throws MbException
    {
        // The includes fetch recordings, their work relations and each work's own relations. The
        // parent-work scan below reads those work-level relations.
        GetReleaseQuery query = new GetReleaseQuery(releaseId);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.MEDIA);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.LABELS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.TRACKS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.RELEASE_GROUPS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_CREDITS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.ISRCS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTISTS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.ARTIST_RELATIONS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.RECORDING_RELATIONS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.RECORDING_LEVEL_RELATIONS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.WORK_RELATIONS);
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.WORK_LEVEL_RELATIONS);

        Metadata metadata = query.performQuery();
        Release mbRelease = metadata.getRelease();

        // A missing release skips the work lookups and null is returned. A found release is
        // changed in place by adding parent-work relations, at the cost of one extra work query
        // per distinct parent id per level.
        if (mbRelease != null)
        {
            findDeeperLevelWorksForRelease(mbRelease);
        }
        return mbRelease;
    }

    /**
     * Split out query into seperate words so that can use AND so only results containing all words are returned
     * Ignores words just containing colons, semicolons, commas or hyphens.
     *
     * @param query
     * @return the release terms wrapped in brackets
     */
    private static String split(String query)
    {
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces gives empty tokens for repeated spaces. These, and tokens
        // made only of the punctuation below, are dropped. Example: "Abbey Road: Live" gives
        // "(release:Abbey release:Road release:Live )".
        String[] releaseWords = query.split(" ");
        for (String next : releaseWords)
        {
            //Simplify terms by replacing punctuation with spaces
            next = next.replace(':', ' ');
            next = next.replace(';', ' ');
            next = next.replace(',', ' ');
            next = next.replace('-', ' ');
            next = next.trim();
            if (next.length() > 0)
            {
                sb.append("release:" + next + " ");
            }
        }
        // An empty or all-punctuation title still yields "()".
        sb.insert(0, "(");
        sb.append(")");
        return sb.toString();
    }

    /**
     * Search by artist and album name only
     * <p/>
     * Only return releases that havent already been checked
     *
     * @param albumArtist
     * @param albumTitle
     * @return a list of matching releases
     * @throws MbException
     */
    public static List<Release> findMusicBrainzAlbumByArtistAndAlbum(String albumArtist, String albumTitle, Set releasesPreviouslyCheckedIds) throws MbException
    {

        List<org.musicbrainz.mmd2.Release> fullReleases = new ArrayList<>();
        FindReleaseQuery query = new FindReleaseQuery();

        String splitAlbumName = split(albumTitle);
        // The artist is matched as one quoted phrase, while every title word is required through
        // AND.
        query.setParam(MBWSParams.QUERY,
                String.format("artist:\"%s\" AND %s", albumArtist.replace("\\", "\\\\").replace("\"", "\\\""), splitAlbumName)
        );
        Metadata metadata = query.performQuery();
        for (Release release : metadata.getReleaseList().getRelease())
        {
            // Releases whose id is already in releasesPreviouslyCheckedIds are dropped. The rest
            // keep the order the service returned.
            if (releasesPreviouslyCheckedIds.contains(release.getId())==false)
            {
                fullReleases.add(release);
            }
        }
        return fullReleases;
    }

    /**
     * Search by album name and track count
     * <p/>
     * We dont use quotes around release name, the name is split into separate release terms
     * <p/>
     * Only return releases that havent already been checked
     *
     * @param albumTitle
     * @param trackCount
     * @return a list of matching releases
     * @throws MbException
     */
    public static List<Release> findMusicBrainzAlbumByAlbumAndTrackCount(String albumTitle, int trackCount, Set releasesPreviouslyCheckedIds) throws MbException
    {

        List<org.musicbrainz.mmd2.Release> fullReleases = new ArrayList<>();
        FindReleaseQuery query = new FindReleaseQuery();

        String splitAlbumName = split(albumTitle);
        // Example: title "Blue Train" with 5 tracks gives "(release:Blue release:Train ) AND
        // tracks:5".
        query.setParam(MBWSParams.QUERY,
                String.format("%s AND tracks:%d", splitAlbumName, trackCount)
        );
        Metadata metadata = query.performQuery();
        for (Release release : metadata.getReleaseList().getRelease())
        {
            if (releasesPreviouslyCheckedIds.contains(release.getId())==false)
            {
                fullReleases.add(release);
            }
        }
        return fullReleases;
    }

    /**
     * Return Work with its work relationships filled in
     *
     * @param id
     * @return the work
     * @throws MbException
     */
    public static Work getMusicBrainzWork(String id) throws MbException
    {
        GetWorkQuery query = new GetWorkQuery(id);
        // Only work relations are requested because fetchWork reads nothing else from the fetched
        // work.
        query.setIncludeReleaseParam(MBWSReleaseIncludeValue.WORK_RELATIONS);
        Metadata metadata = query.performQuery();
        Work w = metadata.getWork();
        return w;
    }

    /**
     * For each Medium from each Track in the Release lookup the recording and get
     * the parent work, build up a tree of all the works depending on the number of levels.
     *
     * @param release
     * @throws MbException
     */
    private static void findDeeperLevelWorksForRelease(Release release) throws MbException
    {
        ObjectFactory of = new ObjectFactory();

        //Need this so can build up the tree structure
        Map<String, Relation> workIdMap = new HashMap<>();
        // workIdMap is keyed by the id of a fetched work and holds the relation chosen to its
        // parent. Level 2 holds parents of performed works, level 3 their parents, and so on up to
        // level 8.
        LevelWorks level2Works = new LevelWorks();
        LevelWorks level3Works = new LevelWorks();
        LevelWorks level4Works = new LevelWorks();
        LevelWorks level5Works = new LevelWorks();
        LevelWorks level6Works = new LevelWorks();
        LevelWorks level7Works = new LevelWorks();
        LevelWorks level8Works = new LevelWorks();

        // Missing media lists, track lists and recordings are skipped rather than failing.
        if (release.getMediumList() != null)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                if (medium.getTrackList() == null)
                {
                    continue;
                }
                for (DefTrackData track : medium.getTrackList().getDefTrack())
                {
                    if (track.getRecording() == null)
                    {
                        continue;
                    }
                    Recording recording = track.getRecording();
                    for (RelationList recordingRl : recording.getRelationList())
                    {
                        if (!RelationListType.WORK.getValue().equals(recordingRl.getTargetType()))
                        {
                            continue;
                        }

                        //Loop through the relations to find the performed works
                        for (Relation perf : recordingRl.getRelation())
                        {
                            // Only performance links from a recording to a work count; other work
                            // relation types are ignored.
                            if (!"performance".equals(perf.getType()))
                            {
                                continue;

                            }
                            if (perf.getWork() == null)
                            {
                                continue;
                            }


                            //Now we have the work find out if it has a parent
                            Work work = perf.getWork();
                            //Loop through relationlists on work looking for parent works
                            for (RelationList wl : work.getRelationList())
                            {
                                if (!RelationListType.WORK.getValue().equals(wl.getTargetType()))
                                {
                                    continue;
                                }
                                for (Relation r : wl.getRelation())
                                {
                                    // A parts relation read BACKWARD is treated as the linked work
                                    // containing this one, i.e. its parent. Every such parent is
                                    // collected at level 2, not just one.
                                    if ("parts".equals(r.getType()))
                                    {
                                        if (DefDirection.BACKWARD.equals(r.getDirection()))
                                        {
                                            //Ignore if theres no linked work
                                            if (r.getWork() == null)
                                            {
                                                continue;
                                            }

                                            Work level2 = r.getWork();
                                            // workIds drives the lookups, so a parent reached from
                                            // many tracks is fetched once. works keeps each Work
                                            // object so that all of them get linked later.
                                            level2Works.works.add(level2);
                                            level2Works.workIds.add(level2.getId());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //Now need to loop through each level trying to find parents using the workIds
        //from previous level
        fetchWorks(workIdMap, level2Works, level3Works);
        // Each pass queries the ids found by the previous pass. A level with no ids makes no
        // requests, so shallow hierarchies stop early. Level 8 works are collected but never
        // queried, so at most seven levels of parents are found.
        fetchWorks(workIdMap, level3Works, level4Works);
        fetchWorks(workIdMap, level4Works, level5Works);
        fetchWorks(workIdMap, level5Works, level6Works);
        fetchWorks(workIdMap, level6Works, level7Works);
        fetchWorks(workIdMap, level7Works, level8Works);

        //Now work backwards recreating the parent to child relationships
        attachChildWorksToParents(workIdMap, level7Works);
        attachChildWorksToParents(workIdMap, level6Works);
        attachChildWorksToParents(workIdMap, level5Works);
        attachChildWorksToParents(workIdMap, level4Works);
        attachChildWorksToParents(workIdMap, level3Works);
        attachChildWorksToParents(workIdMap, level2Works);
    }

    /**
     * Fetch the parents of the given works
     *
     * @param workIdMap
     * @param toProcess
     * @param toAdd
     * @throws MbException
     */
    private static void fetchWorks(Map<String, Relation> workIdMap, LevelWorks toProcess, LevelWorks toAdd) throws MbException
    {
        // One request is made per id, one after another. An MbException from any of them aborts
        // the whole walk and propagates out of getMusicBrainzAlbumByIdWithTracks.
        for (String workId : toProcess.workIds)
        {
            Work w = getMusicBrainzWork(workId);
            fetchWork(workIdMap, w, toAdd);
        }
    }

    /**
     * Fetch the parent work for this work, adding to workIdMap the relationship between the Work and the linked Work
     *
     * @param parent
     * @param childWorks
     */
    private static void fetchWork(Map<String, Relation> workIdMap, Work parent, LevelWorks childWorks)
    {
        // Here parent is the work just fetched. The works it is part of are its candidates, and
        // the chosen one joins the next level.
        List<Relation> acceptableRelation = new ArrayList<>();
        for (RelationList rl : parent.getRelationList())
        {
            if (!RelationListType.WORK.getValue().equals(rl.getTargetType()))
            {
                continue;
            }
            for (Relation r : rl.getRelation())
            {
                if ("parts".equals(r.getType()))
                {
                    if (DefDirection.BACKWARD.equals(r.getDirection()))
                    {
                        //Ignore if theres no linked work
                        if (r.getWork() == null)
                        {
                            continue;
                        }
                        acceptableRelation.add(r);
                    }
                }
            }
        }
        //Decide which of the acceptable relations to use, preferring one to an opera type work
        Relation chosenRelation = chooseBestRelation(acceptableRelation);
        if (chosenRelation != null)
        {
            Relation childRelation = chosenRelation;
            childWorks.works.add(childRelation.getWork());
            childWorks.workIds.add(childRelation.getWork().getId());
            // Only one relation per work id is kept; a later put for the same id replaces it.
            workIdMap.put(parent.getId(), chosenRelation);
        }
    }

    /**
     * Choose the best relation to use which at the moment is where the relation is to work of opera type
     *
     * @param acceptableRelation
     * @return chosen Relation
     */
    private static Relation chooseBestRelation(List<Relation> acceptableRelation)
    {
        //No Relationship at all
        if (acceptableRelation.isEmpty())
        {
            return null;
        }
        // An opera-type parent wins over any other; otherwise the first candidate in response
        // order is used. An empty list gives null, which ends the chain for that work.
        for (Relation relation : acceptableRelation)
        {
            if (WorkType.isOperaWorkFormat(relation.getWork().getType()))
            {
                return relation;
            }
        }
        //Just attach to first one, but really it would be useful to either pick one
        //or be flexible and set multiple if have multiple relationship
        return acceptableRelation.get(0);

    }

    /**
     * Attach works of one level to parents
     *
     * @param workIdMap maps work ids to the chosen relationship to their parent work
     * @param childWorks
     */
    private static void attachChildWorksToParents(Map<String, Relation> workIdMap, LevelWorks childWorks)
    {
        ObjectFactory of = new ObjectFactory();
        for (Work childWork : childWorks.works)
        {
            // Works with no entry are left unchanged, either because no parent was found or
            // because they were never queried.
            Relation rel = workIdMap.get(childWork.getId());
            if (rel == null)
            {
                continue;
            }
            // A new relation list holding only the chosen relation is appended, so the work's
            // existing relation lists are kept.
            RelationList rl = of.createRelationList();
            rl.setTargetType(RelationListType.WORK.getValue());
            rl.getRelation().add(rel);
            childWork.getRelationList().add(rl);
        }
    }

    /**
     * Works of one hierarchy level: works keeps the objects to be linked, workIds the distinct ids
     * to query next.
     */
    static class LevelWorks
    {
        Set<Work> works = new HashSet<>();
        Set<String> workIds = new HashSet<>();
    }
}

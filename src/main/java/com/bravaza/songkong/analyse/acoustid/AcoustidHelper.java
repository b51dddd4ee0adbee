package com.bravaza.songkong.analyse.acoustid;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.TreeMultimap;
import com.bravaza.acoustid.acoustidschema.Artist;
import com.bravaza.acoustid.acoustidschema.Artists;
import com.bravaza.acoustid.acoustidschema.Recording;
import com.bravaza.acoustid.acoustidschema.Recordings;
import com.bravaza.acoustid.acoustidschema.Releasegroup;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.acoustid.query.ArtistsHelper;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.comparator.AcoustidSkeletonComparator;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.match.simmetrics.EquivalentCharsSimplifier;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes raw Acoustid Objects
 */
public class AcoustidHelper
{

    /**
     * @param acoustIds
     * @param release
     * @return the number of tracks in the release that have at least one of the given acoustids
     */
    public static int countMatchingAcoustIdsInRelease(Set<String> acoustIds, Release release)
    {
        // Counts tracks, not acoustids: a track with several matching acoustids adds one, and
        // tracks with no acoustid list add nothing.
        int count = 0;
        List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
        for(Medium.TrackList.Track track : tracks)
        {
            if ((track.getRecording()).getAcoustidList() != null)
            {
                List<String> acoustIdsInTrack = (track.getRecording()).getAcoustidList().getAcoustid();
                for(String acoustId : acoustIdsInTrack)
                {
                    if (acoustIds.contains(acoustId))
                    {
                        count++;
                        // Stops a track with more than one matching acoustid from being counted
                        // twice.
                        break;
                    }
                }
            }
        }
        return count;
    }


    /**
     * Convert AcoustId object supplied from acoustid into our object
     *
     * @param result
     * @return acoustidpairs
     */
    public static AcoustIdPairs convertResultToAcoustIdPairs(Result result)
    {
        // The returned pairs list is never null; it is empty when the result has no recordings.
        AcoustIdPairs aps = new AcoustIdPairs();
        aps.setAcoustId(result.getId());
        List<AcoustIdPair> apList = new ArrayList<>();
        aps.setAcoustidPairs(apList);

        //Sometimes no results/recordings
        Recordings recordings = result.getRecordings();
        if (recordings != null)
        {
            for(Recording recording : recordings.getRecording())
            {
                AcoustIdPair ap = new AcoustIdPair();
                ap.setAcoustId(result.getId());
                // The pair is added before the id and title check, so a recording lacking either
                // still yields a pair holding only the acoustid.
                apList.add(ap);

                //Only populate the pair if the recording has both an id and a title
                if (!Strings.isNullOrEmpty(recording.getId()) && !Strings.isNullOrEmpty(recording.getTitle()))
                {
                    ap.setRecordingId(recording.getId());
                    if (recording.getDuration() != null)
                    {
                        ap.setDuration(recording.getDuration().intValue());
                    }
                    ap.setTitle(Apostrophier.replace(recording.getTitle()));
                    ap.setAcoustId(result.getId());
                    ap.setSources(recording.getSources().intValue());
                    if (recording.getArtists() != null)
                    {
                        ap.setArtist(ArtistsHelper.getArtistNameFromAcoustidArtists(recording.getArtists()));
                    }
                    if ( (recording.getReleasegroups() != null) && (recording.getReleasegroups().getReleasegroup().size() > 0) )
                    {
                        for (Releasegroup rg : recording.getReleasegroups().getReleasegroup())
                        {
                            // The compilation flag belongs to the release group, so every release
                            // in that group gets the same value.
                            boolean isCompilation = false;
                            if(rg.getSecondarytypes()!=null)
                            {
                                for(String type:(rg.getSecondarytypes().getSecondarytype()))
                                {
                                    if(type.equals("Compilation"))
                                    {
                                        isCompilation = true;
                                    }
                                }
                            }
                            if ( (rg.getReleases() != null) && (rg.getReleases().getRelease().size() > 0) )
                            {
                                for (com.bravaza.acoustid.acoustidschema.Release next : rg.getReleases().getRelease())
                                {
                                    ap.addRelease(new ReleaseIdType(next.getId(),isCompilation));
                                }
                            }

                        }
                    }
                }
            }
        }
        return aps;
    }

    /**
     * Retrieve acoustid entries either from cache or if not in cache from database
     *
     * @param songs
     */
    public static Map<String,Result> getMusicBrainzAcoustidResultsFromCacheOrDb(List<Song> songs)
    {
        //Map of results in songs, to be populated
        Map<String,Result> results = new LinkedHashMap<>();

        //What matches do we need to perform
        Set<String> acoustIdsToCheck = new HashSet<>();

        for (Song song : songs)
        {
            //Retrieve Acoustid
            String acoustId = song.getAcoustidId();

            if(!Strings.isNullOrEmpty(acoustId))
            {
                if(AcoustIdQuery.isPuidValidFormat(acoustId))
                {
                    Result acoustidResult = AcoustIdResultCache.getInstanceOf().get(acoustId);
                    if (acoustidResult != null)
                    {
                        results.put(acoustId, acoustidResult);
                    }
                    else
                    {
                        acoustIdsToCheck.add(acoustId);
                    }
                }
            }
        }

        // Only uncached ids go to the lookup. Ids the lookup returns nothing for are not cached,
        // so they are looked up again on the next call.
        if(acoustIdsToCheck.size()>0)
        {
            Map<String,Result> newlyRetrievedAcoustIdResults = AcoustId.lookupRecordingsForAcoustIds(acoustIdsToCheck);
            //Add any new results to cache
            if(newlyRetrievedAcoustIdResults.size()>0)
            {
                AcoustIdResultCache.getInstanceOf().addToCache(newlyRetrievedAcoustIdResults.values());
                // Cached results come first in iteration order, followed by newly retrieved ones.
                results.putAll(newlyRetrievedAcoustIdResults);
            }
        }
        return results;
    }

    /**
     * Retrieve acoustidresults from cache. If any not in cache retrieve from database
     *
     * @return map of song object with the matching acoustIrdResult
     */
    public static Map<Song,Result> getMusicBrainzSongAcoustidResultsFromCacheOrDb(List<Song> songs)
    {
        Map<Song,String> songAcoustidMap = new LinkedHashMap<>();

        //Map of results only unique by results convenient for cache query
        Map<String,Result> acoustidResults = new LinkedHashMap<>();

        //Map of results unique by song, not unique by acoustidresult(Note acoustid to be populated with nulls if nos results)
        Map<Song,Result> songResults = new LinkedHashMap<>();

        //What matches do we need to perform
        Set<String> acoustIdsToCheck = new HashSet<>();

        for (Song song : songs)
        {
            //Retrieve Acoustid
            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);

            if(!Strings.isNullOrEmpty(acoustId))
            {
                if(AcoustIdQuery.isPuidValidFormat(acoustId))
                {
                    songAcoustidMap.put(song,acoustId);
                    Result acoustidResult = AcoustIdResultCache.getInstanceOf().get(acoustId);
                    if (acoustidResult != null)
                    {
                        acoustidResults.put(acoustId, acoustidResult);
                    }
                    else
                    {
                        acoustIdsToCheck.add(acoustId);
                    }
                }
                else
                {
                    //new empty result
                    songResults.put(song,new Result());
                }
            }
            else
            {
                //new empty result
                songResults.put(song,new Result());
            }

        }

        if(acoustIdsToCheck.size()>0)
        {
            Map<String,Result> newlyRetrievedAcoustIdResults = AcoustId.lookupRecordingsForAcoustIds(acoustIdsToCheck);
            //Add any new results to cache
            if(newlyRetrievedAcoustIdResults.size()>0)
            {
                AcoustIdResultCache.getInstanceOf().addToCache(newlyRetrievedAcoustIdResults.values());
                acoustidResults.putAll(newlyRetrievedAcoustIdResults);
            }
        }

        //We now have all the results stored by their puid, but now map back to song
        for(Map.Entry<Song,String> entry:songAcoustidMap.entrySet())
        {
            //Will be null if no results for this puid
            songResults.put(entry.getKey(),acoustidResults.get(entry.getValue()));
        }
        return songResults;
    }

    /**
     * Builds one skeleton per release id and returns them sorted by AcoustidSkeletonComparator.
     */
    public static List<AcoustIdSkeleton> convertResultsToAcoustIdSkeletons(Map<String, Result> results, boolean isOnlyUseRecordingWithMostSources)
    {
        ListMultimap<String,AcoustIdSkeleton> releaseIdAcoustIdSkeletonMap = ArrayListMultimap.create();

        for (Map.Entry<String, Result> next : results.entrySet())
        {
            convertResultToAcoustIdSkeletons(releaseIdAcoustIdSkeletonMap, next.getKey(), next.getValue(), isOnlyUseRecordingWithMostSources);
        }

        List<AcoustIdSkeleton> ais = new ArrayList<>();
        // Multimap key order is not insertion order; the sort at the end sets the final order.
        for(String releaseId:releaseIdAcoustIdSkeletonMap.keySet())
        {
            //Get all AcoustidSkeletons for this Release
            List<AcoustIdSkeleton> skeletons = releaseIdAcoustIdSkeletonMap.get(releaseId);
            //Work with the first skeleton
            AcoustIdSkeleton primarySkeleton = skeletons.get(0);

            //More than one so we need combine them if there are
            //multiple acoustids pointing to the same releases
            if(skeletons.size()>1)
            {
                List<AcoustIdSkeleton> remainingSkeletons = skeletons.subList(1, skeletons.size());
                for (AcoustIdSkeleton next : remainingSkeletons)
                {
                    // Each skeleton is created with exactly one acoustid, so the first element is
                    // the only one to carry over.
                    primarySkeleton.addAcoustId(next.getAcoustIds().iterator().next());
                }
            }
            ais.add(primarySkeleton);
        }
        //Sorted so best possibilities are first
        Collections.sort(ais,new AcoustidSkeletonComparator());
        return ais;
    }

    /**
     *
     * @param releaseIdAcoustIdSkeletonMap
     * @param acoustId
     * @param result
     * @param isOnlyUseRecordingWithMostSources  if true ony use the mosr popular entries otherwise
     * also use recordings with the same name and a similar duration as the most popular recording
     */
    public static void convertResultToAcoustIdSkeletons(ListMultimap<String,AcoustIdSkeleton> releaseIdAcoustIdSkeletonMap, String acoustId, Result result
                                                        , boolean isOnlyUseRecordingWithMostSources)
    {
        // A result with no recordings adds nothing to the map.
        if (result.getRecordings()!=null && result.getRecordings().getRecording()!=null)
        {
            List<Recording> recordings = result.getRecordings().getRecording();

            //The simple way is to go once the most popular recordings
            if(isOnlyUseRecordingWithMostSources)
            {
                List<Recording> filteredRecordings = getRecordingsWithMostSources(recordings);

                for (Recording recording : filteredRecordings)
                {
                    if (recording.getReleasegroups() != null && recording.getReleasegroups().getReleasegroup()!=null)
                    {
                        List<Releasegroup> rgs = recording.getReleasegroups().getReleasegroup();
                        convertAcoustIdReleasesToSkeleton(acoustId,releaseIdAcoustIdSkeletonMap, recording.getSources().intValue(),rgs, recording.getArtists());
                    }
                }
            }
            //More involved - we need to risk additional matches if they are worth it to improve the quality of the match
            else
            {
                // This still requires the top recordings to agree on a title, because it builds on
                // getRecordingsWithMostSources. If they don't agree, nothing is added here either.
                List<Recording> filteredRecordings = getRecordingWithMostSourcesOrSameNameAsMostSources(recordings);
                for (Recording recording : filteredRecordings)
                {
                    if (recording.getReleasegroups() != null && recording.getReleasegroups().getReleasegroup()!=null)
                    {
                        List<Releasegroup> rgs = recording.getReleasegroups().getReleasegroup();
                        convertAcoustIdReleasesToSkeleton(acoustId,releaseIdAcoustIdSkeletonMap, recording.getSources().intValue(),rgs, recording.getArtists());
                    }
                }
            }
        }
    }

    /**
     * Returns the recordings with the most sources, but only if they all share the same title (ignoring case);
     * if the most popular recordings have titles that differ then we cant make a quality decision,
     * and so better to play safe and return nothing
     * TODO hould we adjust for scores of sources
     */
    private static List<Recording> getRecordingsWithMostSources(List<Recording> recordings)
    {
        List<Recording> filteredRecordings = new ArrayList<>();

        //Sort the recordings by the number of sources - highest at the end
        TreeMultimap<Integer,Recording> mapOfRecordingsSortedBySources = TreeMultimap.create(Ordering.natural(), Ordering.arbitrary());

        for(Recording next:recordings)
        {
            // Recordings without a title are left out before the top source count is chosen.
            if(next.getTitle() !=null)
            {
                mapOfRecordingsSortedBySources.put(next.getSources().intValue(),next);
            }
        }

        //All these match the puid but if we have multiple unique names with this number of sources we dont know which one to compare against
        //To get the real correct result
        if(mapOfRecordingsSortedBySources.size()>0)
        {
            // lastKey is the highest source count. For example, with counts 3, 7, 7 this gets both
            // recordings with 7.
            Set<Recording> recordingsWithHighestSources = mapOfRecordingsSortedBySources.get(mapOfRecordingsSortedBySources.asMap().lastKey());
            if(recordingsWithHighestSources.size()==1)
            {
                filteredRecordings.addAll(recordingsWithHighestSources);
            }
            else
            {
                Set<String> titles = new HashSet<>();
                for(Recording next:recordingsWithHighestSources)
                {
                    if(next.getTitle()!=null)
                    {
                        titles.add(next.getTitle().toLowerCase());
                    }
                }
                // Several top recordings are accepted only if their titles are equal ignoring
                // case. "Song" and "SONG" pass; "Song" and "Song (Live)" return an empty list.
                if(titles.size()==1)
                {
                    filteredRecordings.addAll(recordingsWithHighestSources);
                }
            }
        }
        return filteredRecordings;
    }

    /**
     * Returns all recordings that have the same simplified title and a similar duration as the
     * recording with the most sources, or nothing if there is no such recording
     */
    private static List<Recording> getRecordingWithMostSourcesOrSameNameAsMostSources(List<Recording> recordings)
    {

        EquivalentCharsSimplifier ecs = new EquivalentCharsSimplifier();
        List<Recording> filteredRecordings = new ArrayList<>();
        List<Recording> recordingsWithMostSources = getRecordingsWithMostSources(recordings);
        //first one will be the one with most sources, if this is not null then use this to compare against the rest
        if (recordingsWithMostSources.size()>0)
        {
            // Which top recording comes first is arbitrary. All have the same lowercase title, but
            // the duration used for comparison depends on which one is chosen.
            Recording recording = recordingsWithMostSources.get(0);
            if(recording.getTitle()!=null)
            {
                // This scans all recordings, not just the top ones. The top recording matches
                // itself, so it is always included.
                for(Recording next:recordings)
                {
                    // Titles are compared after lowercasing and simplifying equivalent characters,
                    // so small character differences don't stop a match.
                    if(next.getTitle()!=null && ecs.simplify(recording.getTitle().toLowerCase()).equals(ecs.simplify(next.getTitle().toLowerCase())))
                    {
                        if (isSimilarDuration(recording ,next))
                        {
                            filteredRecordings.add(next);
                        }
                    }
                }
            }
        }
        return filteredRecordings;
    }

    /**
     * Can we rely on them having the same duration (if it exists)
     *
     * @param recording1
     * @param recording2
     * @return
     */
    private static boolean isSimilarDuration(Recording recording1,Recording recording2)
    {
        if(recording1.getDuration()!=null && recording2.getDuration()!=null)
        {
            // Similar means the durations differ by at most 10. For example, 200 and 210 match,
            // but 200 and 211 do not.
            if(recording1.getDuration().subtract(recording2.getDuration()).abs().intValue()<=10)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        // A missing duration on either recording counts as similar and never excludes a match.
        return true;
    }

    /**
     * Convert Acoustid Releases into our own release objects
     *
     * @param acoustId
     * @param releaseIdAcoustIdSkeletonMap
     * @param numSources
     * @param acoustidReleaseGroups
     * @param recordingArtists used when the release group has no artists, may be null
     */private static void convertAcoustIdReleasesToSkeleton(String acoustId
                    , ListMultimap<String,AcoustIdSkeleton> releaseIdAcoustIdSkeletonMap
                    , int numSources
                    , List<Releasegroup> acoustidReleaseGroups
                       ,Artists recordingArtists )
    {
        for (Releasegroup nextReleaseGroup : acoustidReleaseGroups)
        {
            if (nextReleaseGroup.getReleases() == null)
            {
                continue;
            }
            for (com.bravaza.acoustid.acoustidschema.Release nextRelease : nextReleaseGroup.getReleases().getRelease())
            {
                // One skeleton is made per release, each holding a single acoustid; merging per
                // release happens in the caller.
                AcoustIdSkeleton ais = new AcoustIdSkeleton();
                ais.addAcoustId(acoustId);

                ais.setNumSources(numSources);
                ais.setReleaseId(nextRelease.getId());
                // The skeleton is put in the map before it is filled in. Later setters still apply
                // because the map holds the same object.
                releaseIdAcoustIdSkeletonMap.put(ais.getReleaseId(),ais);

                if(nextRelease.getTrackCount()!=null)
                {
                    ais.setTrackCount(nextRelease.getTrackCount().intValue());
                }

                //Artists
                List<String> artists = new ArrayList<String>();
                // Release group artists take priority. The recording's artists are used only when
                // the group has none, and the list is empty if neither has any.
                if(nextReleaseGroup.getArtists()!=null)
                {
                    for (Artist artist : nextReleaseGroup.getArtists().getArtist())
                    {
                        artists.add(artist.getName());
                    }
                }
                else
                {
                    if(recordingArtists!=null)
                    {
                        for (Artist artist : recordingArtists.getArtist())
                        {
                            artists.add(artist.getName());
                        }
                    }
                }
                ais.setArtistNames(artists);

                //Types
                if( (nextReleaseGroup.getSecondarytypes()!=null)
                        && (nextReleaseGroup.getSecondarytypes().getSecondarytype()!=null))
                {
                    // The list is shared with the release group and not copied, so adding to it
                    // changes the group's list too.
                    ais.setSecondaryTypes(nextReleaseGroup.getSecondarytypes().getSecondarytype());

                    //Set compilation flags
                    for(String secondaryType: ais.getSecondaryTypes())
                    {
                        if(secondaryType.equals("Compilation"))
                        {
                            ais.setCompilation(true);
                            // Only the first artist name decides between the VA and SA flags,
                            // because of the break. With no artists, the compilation flag is still
                            // set but neither of these is.
                            for(String artist: ais.getArtistNames())
                            {
                                if(artist.equals("Various Artists"))
                                {
                                    ais.setVaCompilation(true);
                                }
                                else
                                {
                                    ais.setSaCompilation(true);
                                }
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // An empty list, so getSecondaryTypes is never null once a skeleton has been
                    // built here.
                    ais.setSecondaryTypes(new ArrayList<String>());
                }
            }
        }
    }
}

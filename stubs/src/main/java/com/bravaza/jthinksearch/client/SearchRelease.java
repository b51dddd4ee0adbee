package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.jthinksearch.client.schema.ReleaseStatus;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in search client, no original: the release searches that the MusicBrainz and
 * the Discogs search share, over the releases of one source of the catalogue. Every search returns
 * the releases that match, best first, at most the number asked for.
 * <p>
 * Common parameters: {@code key} names the songs searched for, in the log; {@code isFuzzy} lets
 * names match that are alike rather than the same; {@code trackCount} with
 * {@code isAllowLongerReleases} asks for releases of exactly that many tracks, or of at least that
 * many; {@code minTrackCount} and {@code maxTrackCount} bound the track count, null for no bound.
 */
abstract class SearchRelease
{
    /**
     * @return the releases of the source, read afresh
     * @throws NetworkRetriesExceededException if they cannot be read
     */
    abstract List<Release> releases() throws NetworkRetriesExceededException;

    /**
     * @return the source the releases come from
     */
    abstract Source source();

    /**
     * Finds releases by release title and release artist.
     *
     * @param artistNames  artist names, any of which the release artist must match; none for any artist
     * @param releaseNames release titles, any of which the release must match
     */
    public ReleaseList queryByReleasesAndArtists(String key, Set<String> artistNames, Set<String> releaseNames, int maxResults,
                                                 boolean isFuzzy, int trackCount, boolean isAllowLongerReleases)
            throws NetworkRetriesExceededException
    {
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        double needed = isFuzzy ? Names.FUZZY : Names.EXACT;
        for (Release release : releases(trackCount, isAllowLongerReleases ? null : trackCount))
        {
            double titleScore = Names.best(releaseNames, Collections.singleton(release.getTitle()));
            double artistScore = artistNames.isEmpty() ? needed : Names.best(artistNames, Names.of(release.getArtistCredit()));
            if (titleScore >= needed && artistScore >= needed)
            {
                scores.put(release, titleScore + artistScore);
            }
        }
        return best(scores, maxResults);
    }

    /**
     * Finds releases whose title and artist share words with those asked for, for names that may
     * have words too many or too few.
     *
     * @param isAllWords true if every word of a name must be found, false if any word will do
     */
    public ReleaseList queryByReleasesAndArtists(String key, Set<String> artistNames, Set<String> releaseNames, int maxResults,
                                                 boolean isFuzzy, int minTrackCount, boolean isAllowLongerReleases,
                                                 int maxTrackCount, boolean isAllWords) throws NetworkRetriesExceededException
    {
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        for (Release release : releases(minTrackCount, isAllowLongerReleases ? null : maxTrackCount))
        {
            double titleScore = wordScore(releaseNames, Collections.singleton(release.getTitle()), isAllWords);
            double artistScore = artistNames.isEmpty() ? 1 : wordScore(artistNames, Names.of(release.getArtistCredit()), isAllWords);
            if (titleScore > 0 && artistScore > 0)
            {
                scores.put(release, titleScore + artistScore);
            }
        }
        return best(scores, maxResults);
    }

    /**
     * Finds releases by the titles of their tracks and the artist of the release or its tracks.
     *
     * @param trackTitles the titles of tracks, the more of which a release has the better
     * @param maxTrackHits the most matching tracks looked at, in catalogue order
     */
    public ReleaseList queryByTracksAndArtist(String key, String artistName, Set<String> trackTitles, int maxResults, boolean isFuzzy,
                                              int trackCount, boolean isAllowLongerReleases, int maxTrackHits)
            throws NetworkRetriesExceededException
    {
        return findByTracks(artistName, trackTitles, maxResults, isFuzzy, trackCount, isAllowLongerReleases, maxTrackHits);
    }

    /**
     * Finds releases by the titles of their tracks alone.
     *
     * @param maxTrackHits the most matching tracks looked at, in catalogue order, or null for all
     */
    public ReleaseList queryByTrackTitles(String key, Set<String> trackTitles, int maxResults, boolean isFuzzy, int trackCount,
                                          boolean isAllowLongerReleases, Integer maxTrackHits) throws NetworkRetriesExceededException
    {
        return findByTracks(null, trackTitles, maxResults, isFuzzy, trackCount, isAllowLongerReleases,
                maxTrackHits == null ? Integer.MAX_VALUE : maxTrackHits);
    }

    /**
     * Finds releases with a track of one title by one artist, on a release of one title.
     *
     * @param isOfficialOnly true for official releases only
     */
    public ReleaseList queryByTrackAndArtistAndRelease(String key, String artistName, String trackTitle, String releaseName,
                                                       Integer minTrackCount, boolean isOfficialOnly, Integer maxTrackCount,
                                                       int maxResults, boolean isFuzzy) throws NetworkRetriesExceededException
    {
        return findByTrack(artistName, trackTitle, releaseName, minTrackCount, isOfficialOnly, maxTrackCount, maxResults, isFuzzy);
    }

    /**
     * Finds releases with a track of one title by one artist.
     *
     * @param isOfficialOnly true for official releases only
     */
    public ReleaseList queryByTrackAndArtist(String key, String artistName, String trackTitle, Integer minTrackCount,
                                             boolean isOfficialOnly, Integer maxTrackCount, int maxResults, boolean isFuzzy)
            throws NetworkRetriesExceededException
    {
        return findByTrack(artistName, trackTitle, null, minTrackCount, isOfficialOnly, maxTrackCount, maxResults, isFuzzy);
    }

    /**
     * Finds releases with a medium whose track lengths give the disc id: each track's length in
     * seconds divided by four and rounded, joined by commas. Each length may be one step off.
     */
    public ReleaseList queryByAlbunackDisc4Id(String key, String discId) throws NetworkRetriesExceededException
    {
        String[] steps = discId.split(",");
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        for (Release release : releases(null, null))
        {
            for (Medium medium : release.getMediumList() == null ? new ArrayList<Medium>() : release.getMediumList().getMedium())
            {
                List<Medium.TrackList.Track> tracks = medium.getTrackList() == null ? new ArrayList<Medium.TrackList.Track>()
                        : medium.getTrackList().getDefTrack();
                if (tracks.size() == steps.length && stepsOff(tracks, steps) <= steps.length)
                {
                    scores.merge(release, 1.0 / (1 + stepsOff(tracks, steps)), Math::max);
                }
            }
        }
        return best(scores, Integer.MAX_VALUE);
    }

    /**
     * @return the sum of how many steps each track is off the disc id, or more than the number of
     * tracks if one is off by more than one
     */
    private static int stepsOff(List<Medium.TrackList.Track> tracks, String[] steps)
    {
        int off = 0;
        for (int i = 0; i < tracks.size(); i++)
        {
            long step = tracks.get(i).getLength() == null ? 0 : Math.round(tracks.get(i).getLength().intValue() / 4.0);
            long difference = Math.abs(step - Long.parseLong(steps[i].trim()));
            off += difference > 1 ? steps.length + 1 : (int) difference;
        }
        return off;
    }

    /**
     * @return the releases with a track count within the bounds, null for no bound
     */
    List<Release> releases(Integer minTrackCount, Integer maxTrackCount) throws NetworkRetriesExceededException
    {
        BravazaSearchServer.countQuery(source());
        List<Release> releases = new ArrayList<Release>();
        for (Release release : releases())
        {
            int count = ReleaseHelper.countTracksInRelease(release);
            if ((minTrackCount == null || count >= minTrackCount) && (maxTrackCount == null || count <= maxTrackCount))
            {
                releases.add(release);
            }
        }
        return releases;
    }

    /**
     * @return the releases with a score, best first, at most maxResults
     */
    static ReleaseList best(Map<Release, Double> scores, int maxResults)
    {
        List<Map.Entry<Release, Double>> entries = new ArrayList<Map.Entry<Release, Double>>(scores.entrySet());
        entries.sort(Comparator.comparing((Map.Entry<Release, Double> e) -> -e.getValue()).thenComparing(e -> e.getKey().getId()));
        ReleaseList list = new ReleaseList();
        for (Map.Entry<Release, Double> next : entries.subList(0, Math.min(Math.max(maxResults, 0), entries.size())))
        {
            list.getRelease().add(next.getKey());
        }
        return list;
    }

    private static double wordScore(Collection<String> asked, Collection<String> found, boolean isAllWords)
    {
        double best = 0;
        for (String a : asked)
        {
            for (String f : found)
            {
                double score = Names.wordScore(a, f);
                best = Math.max(best, isAllWords && score < 1 ? 0 : score);
            }
        }
        return best;
    }

    private ReleaseList findByTracks(String artistName, Set<String> trackTitles, int maxResults, boolean isFuzzy, int trackCount,
                                     boolean isAllowLongerReleases, int maxTrackHits) throws NetworkRetriesExceededException
    {
        double needed = isFuzzy ? Names.FUZZY : Names.EXACT;
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        int hits = 0;
        for (Release release : releases(trackCount, isAllowLongerReleases ? null : trackCount))
        {
            Set<String> found = new HashSet<String>();
            for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
            {
                for (String title : trackTitles)
                {
                    if (hits < maxTrackHits && !found.contains(title) && isTrackMatch(release, track, artistName, title, needed))
                    {
                        found.add(title);
                        hits++;
                    }
                }
            }
            if (!found.isEmpty())
            {
                scores.put(release, (double) found.size());
            }
        }
        return best(scores, maxResults);
    }

    private ReleaseList findByTrack(String artistName, String trackTitle, String releaseName, Integer minTrackCount,
                                    boolean isOfficialOnly, Integer maxTrackCount, int maxResults, boolean isFuzzy)
            throws NetworkRetriesExceededException
    {
        double needed = isFuzzy ? Names.FUZZY : Names.EXACT;
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        for (Release release : releases(minTrackCount, maxTrackCount))
        {
            double releaseScore = Strings.isNullOrEmpty(releaseName) ? needed : Names.score(releaseName, release.getTitle());
            if (releaseScore < needed || (isOfficialOnly && !ReleaseStatus.OFFICIAL.getName().equals(release.getStatus())))
            {
                continue;
            }
            for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
            {
                if (isTrackMatch(release, track, artistName, trackTitle, needed))
                {
                    scores.put(release, releaseScore + Names.score(trackTitle, ReleaseHelper.getTrackOrRecrdingTitle(track)));
                    break;
                }
            }
        }
        return best(scores, maxResults);
    }

    /**
     * @return true if the track has the title and, when an artist is given, the release, track or
     * recording has that artist
     */
    private static boolean isTrackMatch(Release release, Medium.TrackList.Track track, String artistName, String title, double needed)
    {
        String trackTitle = ReleaseHelper.getTrackOrRecrdingTitle(track);
        if (Math.max(Names.score(title, trackTitle), Names.score(MusicBrainzNameParser.getShortTitle(title),
                MusicBrainzNameParser.getShortTitle(trackTitle))) < needed)
        {
            return false;
        }
        if (Strings.isNullOrEmpty(artistName))
        {
            return true;
        }
        List<String> artists = Names.of(release.getArtistCredit());
        artists.addAll(Names.of(track.getArtistCredit()));
        if (track.getRecording() != null)
        {
            artists.addAll(Names.of(track.getRecording().getArtistCredit()));
        }
        return Names.best(Collections.singleton(artistName), artists) >= needed;
    }
}

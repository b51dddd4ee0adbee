package com.bravaza.acoustid.query;

import com.bravaza.acoustid.acoustidschema.Artist;
import com.bravaza.acoustid.acoustidschema.Artists;
import com.bravaza.acoustid.acoustidschema.Recording;
import com.bravaza.acoustid.acoustidschema.Recordings;
import com.bravaza.acoustid.acoustidschema.Release;
import com.bravaza.acoustid.acoustidschema.Releasegroup;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.exception.AcoustidException;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The data that the AcoustID stand-in answers from, in the catalogue directory (system property
 * {@code songkong.catalogue}, default {@code stubs/catalogue}):
 * <ul>
 * <li>{@code acoustid/fingerprints.txt}: one line per fingerprinted audio file, tab separated: AcoustID, MusicBrainz
 * recording id, number of sources, duration in seconds, compressed fingerprint as fpcalc prints it;</li>
 * <li>{@code acoustid/users.txt}: the user API keys the service knows, one a line;</li>
 * <li>the MusicBrainz release documents ({@code *.xml}) of the catalogue, for the title, length, artists and release
 * groups of each recording, as the AcoustID service takes them from MusicBrainz.</li>
 * </ul>
 * Lines starting with # are comments.
 */
final class AcoustIdCatalogue
{
    /**
     * Results whose fingerprint is less alike than this are not returned.
     */
    private static final double MIN_SCORE = 0.6;

    /**
     * Largest difference in seconds between the duration asked for and that of a fingerprint in the catalogue.
     */
    private static final int MAX_DURATION_DIFFERENCE = 7;

    private static final String MMD_NS = "http://musicbrainz.org/ns/mmd-2.0#";

    private static AcoustIdCatalogue loaded;

    private final File dir;
    private final List<Entry> entries = new ArrayList<>();
    private final Set<String> users = new HashSet<>();
    private final Map<String, RecordingInfo> recordings = new HashMap<>();
    private final Set<String> releaseIds = new HashSet<>();

    /**
     * @return the catalogue, read on first use and again whenever the catalogue location changes
     * @throws AcoustidException if it cannot be read
     */
    static synchronized AcoustIdCatalogue get() throws AcoustidException
    {
        File dir = new File(System.getProperty("songkong.catalogue", "stubs/catalogue"));
        if (loaded == null || !loaded.dir.equals(dir))
        {
            try
            {
                loaded = new AcoustIdCatalogue(dir);
            }
            catch (Exception ex)
            {
                throw new AcoustidException("Unable to read AcoustID catalogue " + dir + ":" + ex.getMessage(), ex);
            }
        }
        return loaded;
    }

    private AcoustIdCatalogue(File dir) throws Exception
    {
        this.dir = dir;
        for (String line : readLines(new File(dir, "acoustid/fingerprints.txt")))
        {
            String[] fields = line.split("\t");
            entries.add(new Entry(fields[0], fields[1], Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                    Chromaprint.decode(fields[4])));
        }
        users.addAll(readLines(new File(dir, "acoustid/users.txt")));

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
        for (File file : files == null ? new File[0] : files)
        {
            NodeList releases = builder.parse(file).getElementsByTagNameNS(MMD_NS, "release");
            for (int i = 0; i < releases.getLength(); i++)
            {
                readRelease((Element) releases.item(i));
            }
        }
    }

    private static List<String> readLines(File file) throws IOException
    {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            if (!line.isBlank() && !line.startsWith("#"))
            {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /**
     * Note the release against each of its recordings; releases listed without their media, or already read, are
     * skipped.
     */
    private void readRelease(Element release)
    {
        List<Element> tracks = new ArrayList<>();
        for (Element medium : children(child(release, "medium-list"), "medium"))
        {
            tracks.addAll(children(child(medium, "track-list"), "track"));
        }
        if (tracks.isEmpty() || !releaseIds.add(release.getAttribute("id")))
        {
            return;
        }
        ReleaseInfo info = new ReleaseInfo();
        info.id = release.getAttribute("id");
        info.trackCount = tracks.size();
        List<Credit> releaseCredit = credits(child(release, "artist-credit"));
        Element group = child(release, "release-group");
        if (group != null)
        {
            info.groupId = group.getAttribute("id");
            info.groupTitle = text(child(group, "title"));
            info.groupType = Strings.emptyToNull(group.getAttribute("type"));
            for (Element type : children(child(group, "secondary-type-list"), "secondary-type"))
            {
                info.secondaryTypes.add(text(type));
            }
            info.groupArtists = credits(child(group, "artist-credit"));
        }
        if (info.groupArtists.isEmpty())
        {
            info.groupArtists = releaseCredit;
        }

        for (Element track : tracks)
        {
            Element recording = child(track, "recording");
            if (recording == null)
            {
                continue;
            }
            RecordingInfo recordingInfo
                    = recordings.computeIfAbsent(recording.getAttribute("id"), id -> new RecordingInfo());
            recordingInfo.title = text(child(recording, "title"));
            String length = text(child(recording, "length"));
            if (length == null)
            {
                length = text(child(track, "length"));
            }
            if (length != null)
            {
                recordingInfo.duration = BigInteger.valueOf(Math.round(Long.parseLong(length) / 1000.0));
            }
            recordingInfo.artists = credits(child(recording, "artist-credit"));
            if (recordingInfo.artists.isEmpty())
            {
                recordingInfo.artists = credits(child(track, "artist-credit"));
            }
            if (recordingInfo.artists.isEmpty())
            {
                recordingInfo.artists = releaseCredit;
            }
            recordingInfo.releases.add(info);
        }
    }

    private static List<Credit> credits(Element artistCredit)
    {
        List<Credit> credits = new ArrayList<>();
        for (Element nameCredit : children(artistCredit, "name-credit"))
        {
            Element artist = child(nameCredit, "artist");
            String name = text(child(nameCredit, "name"));
            if (name == null && artist != null)
            {
                name = text(child(artist, "name"));
            }
            credits.add(new Credit(artist == null ? null : artist.getAttribute("id"), name,
                    Strings.emptyToNull(nameCredit.getAttribute("joinphrase"))));
        }
        return credits;
    }

    private static Element child(Element parent, String name)
    {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name)
    {
        List<Element> found = new ArrayList<>();
        if (parent != null)
        {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            {
                if (node instanceof Element && name.equals(node.getLocalName()))
                {
                    found.add((Element) node);
                }
            }
        }
        return found;
    }

    private static String text(Element element)
    {
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * @return true if the catalogue lists this user API key
     */
    boolean isUser(String apiKey)
    {
        return apiKey != null && users.contains(apiKey.trim());
    }

    /**
     * Find the AcoustIDs whose fingerprints are like the one given.
     *
     * @param fingerprint compressed fingerprint as fpcalc prints it
     * @param duration    length of the audio in seconds, or null if not known
     * @return one result per AcoustID that matches, best first; none if the fingerprint cannot be decoded
     */
    List<Result> lookup(String fingerprint, Integer duration)
    {
        int[] items;
        try
        {
            items = Chromaprint.decode(fingerprint);
        }
        catch (IllegalArgumentException ex)
        {
            return new ArrayList<>();
        }
        Map<String, Double> scores = new LinkedHashMap<>();
        for (Entry entry : entries)
        {
            if (duration != null && Math.abs(duration - entry.duration) > MAX_DURATION_DIFFERENCE)
            {
                continue;
            }
            double score = Chromaprint.similarity(items, entry.fingerprint);
            if (score >= MIN_SCORE)
            {
                scores.merge(entry.acoustId, score, Math::max);
            }
        }
        List<Result> results = new ArrayList<>();
        for (Map.Entry<String, Double> next : scores.entrySet())
        {
            results.add(createResult(next.getKey(), next.getValue().floatValue()));
        }
        results.sort(Comparator.comparing(Result::getScore).reversed());
        return results;
    }

    /**
     * @return the AcoustID with its recordings, or null if the catalogue does not hold it
     */
    Result find(String acoustId)
    {
        for (Entry entry : entries)
        {
            if (entry.acoustId.equalsIgnoreCase(acoustId))
            {
                return createResult(entry.acoustId, 1f);
            }
        }
        return null;
    }

    /**
     * Build a result with every recording linked to the AcoustID, the sources of a recording summed over its
     * fingerprints.
     */
    private Result createResult(String acoustId, float score)
    {
        Map<String, Integer> sources = new LinkedHashMap<>();
        for (Entry entry : entries)
        {
            if (entry.acoustId.equals(acoustId))
            {
                sources.merge(entry.recordingId, entry.sources, Integer::sum);
            }
        }
        Recordings recordingList = new Recordings();
        for (Map.Entry<String, Integer> next : sources.entrySet())
        {
            RecordingInfo info = recordings.get(next.getKey());
            if (info == null)
            {
                recordingList.getRecording().add(new Recording(next.getKey(), null, null, next.getValue()));
                continue;
            }
            Recording recording = new Recording(next.getKey(), info.title, info.duration, next.getValue());
            recording.setArtists(createArtists(info.artists));
            Map<String, Releasegroup> groups = new LinkedHashMap<>();
            for (ReleaseInfo release : info.releases)
            {
                Releasegroup group = groups.computeIfAbsent(release.groupId, id -> createReleasegroup(release));
                group.getReleases().getRelease().add(new Release(release.id, release.trackCount));
            }
            if (!groups.isEmpty())
            {
                recording.setReleasegroups(new Recording.Releasegroups());
                recording.getReleasegroups().getReleasegroup().addAll(groups.values());
            }
            recordingList.getRecording().add(recording);
        }
        Result result = new Result(acoustId, score);
        result.setRecordings(recordingList);
        return result;
    }

    private static Releasegroup createReleasegroup(ReleaseInfo release)
    {
        Releasegroup group = new Releasegroup(release.groupId, release.groupTitle, release.groupType);
        if (!release.secondaryTypes.isEmpty())
        {
            group.setSecondarytypes(new Releasegroup.Secondarytypes());
            group.getSecondarytypes().getSecondarytype().addAll(release.secondaryTypes);
        }
        group.setArtists(createArtists(release.groupArtists));
        return group;
    }

    private static Artists createArtists(List<Credit> credits)
    {
        if (credits.isEmpty())
        {
            return null;
        }
        Artists artists = new Artists();
        for (Credit credit : credits)
        {
            artists.getArtist().add(new Artist(credit.id, credit.name, credit.joinphrase));
        }
        return artists;
    }

    /**
     * One fingerprint of the catalogue.
     */
    private static final class Entry
    {
        final String acoustId;
        final String recordingId;
        final int sources;
        final int duration;
        final int[] fingerprint;

        Entry(String acoustId, String recordingId, int sources, int duration, int[] fingerprint)
        {
            this.acoustId = acoustId;
            this.recordingId = recordingId;
            this.sources = sources;
            this.duration = duration;
            this.fingerprint = fingerprint;
        }
    }

    /**
     * An artist of an artist credit.
     */
    private static final class Credit
    {
        final String id;
        final String name;
        final String joinphrase;

        Credit(String id, String name, String joinphrase)
        {
            this.id = id;
            this.name = name;
            this.joinphrase = joinphrase;
        }
    }

    /**
     * A release with its release group.
     */
    private static final class ReleaseInfo
    {
        String id;
        int trackCount;
        String groupId;
        String groupTitle;
        String groupType;
        final List<String> secondaryTypes = new ArrayList<>();
        List<Credit> groupArtists = new ArrayList<>();
    }

    /**
     * What the MusicBrainz documents say about a recording.
     */
    private static final class RecordingInfo
    {
        String title;
        BigInteger duration;
        List<Credit> artists = new ArrayList<>();
        final List<ReleaseInfo> releases = new ArrayList<>();
    }
}

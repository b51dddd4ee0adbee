package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.mb.catalogue.Catalogue;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in search client, no original: reads the catalogue (see {@link Catalogue}) into
 * the release schema, as the search service would hold it. Each call reads the files afresh, so
 * every query gets its own objects. On top of what the MusicBrainz documents say, a release gets
 * its total track count, each recording the AcoustIDs that {@code acoustid/fingerprints.txt} gives
 * it, the works it performs flattened into the recording's work levels, and the artist relations of
 * those works (such as the composer) added to its own. A cover image named by its path in the
 * catalogue becomes a file URL.
 */
final class CatalogueData
{
    private static final String ACOUSTIDS = "acoustid/fingerprints.txt";

    private static JAXBContext context;

    private CatalogueData()
    {
    }

    /**
     * @return the MusicBrainz releases of the catalogue, in file order
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    static List<Release> musicBrainzReleases() throws NetworkRetriesExceededException
    {
        try
        {
            Map<String, List<String>> acoustIds = readAcoustIds();
            List<Release> releases = new ArrayList<Release>();
            for (Path file : Catalogue.getDocuments("release"))
            {
                for (Release release : read(file, "release", Release.class))
                {
                    complete(release, acoustIds);
                    releases.add(release);
                }
            }
            return releases;
        }
        catch (IOException | JAXBException | RuntimeException e)
        {
            throw new NetworkRetriesExceededException("Unable to read the catalogue " + Catalogue.getFolder() + ":" + e.getMessage(), e);
        }
    }

    /**
     * @return the MusicBrainz artists of the catalogue: those of the artist documents, then every
     * other artist that a release credits or relates to, each once
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    static List<Artist> musicBrainzArtists() throws NetworkRetriesExceededException
    {
        Map<String, Artist> artists = new LinkedHashMap<String, Artist>();
        try
        {
            for (Path file : Catalogue.getDocuments("artist"))
            {
                for (Artist artist : read(file, "artist", Artist.class))
                {
                    artists.put(artist.getId(), artist);
                }
            }
        }
        catch (IOException | JAXBException | RuntimeException e)
        {
            throw new NetworkRetriesExceededException("Unable to read the catalogue " + Catalogue.getFolder() + ":" + e.getMessage(), e);
        }
        for (Release release : musicBrainzReleases())
        {
            addArtists(artists, release.getArtistCredit());
            addArtists(artists, release.getRelationList());
            for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
            {
                addArtists(artists, track.getArtistCredit());
                if (track.getRecording() != null)
                {
                    addArtists(artists, track.getRecording().getArtistCredit());
                    addArtists(artists, track.getRecording().getRelationList());
                }
            }
        }
        return new ArrayList<Artist>(artists.values());
    }

    private static void addArtists(Map<String, Artist> artists, ArtistCredit credit)
    {
        if (credit != null)
        {
            for (NameCredit next : credit.getNameCredit())
            {
                if (next.getArtist() != null && !artists.containsKey(next.getArtist().getId()))
                {
                    artists.put(next.getArtist().getId(), next.getArtist());
                }
            }
        }
    }

    private static void addArtists(Map<String, Artist> artists, List<RelationList> relationLists)
    {
        for (RelationList list : relationLists)
        {
            for (Relation next : list.getRelation())
            {
                if (next.getArtist() != null && !artists.containsKey(next.getArtist().getId()))
                {
                    artists.put(next.getArtist().getId(), next.getArtist());
                }
            }
        }
    }

    /**
     * Unmarshals the children of the document element of a ws/2 document that have one name.
     */
    private static <T> List<T> read(Path file, String name, Class<T> type) throws IOException, JAXBException
    {
        List<T> results = new ArrayList<T>();
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException(file + ":" + e.getMessage(), e);
        }
        Unmarshaller unmarshaller = unmarshaller();
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element && name.equals(child.getLocalName()))
            {
                results.add(unmarshaller.unmarshal(child, type).getValue());
            }
        }
        return results;
    }

    /**
     * @return an unmarshaller of the release schema; one is needed per thread
     */
    static synchronized Unmarshaller unmarshaller() throws JAXBException
    {
        if (context == null)
        {
            context = JAXBContext.newInstance("com.bravaza.musicschema");
        }
        return context.createUnmarshaller();
    }

    /**
     * @return the AcoustIDs of each recording id, from the first two columns of the fingerprint table
     */
    private static Map<String, List<String>> readAcoustIds() throws IOException
    {
        Map<String, List<String>> acoustIds = new HashMap<String, List<String>>();
        Path file = Catalogue.getFolder().resolve(ACOUSTIDS);
        if (Files.exists(file))
        {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
            {
                String[] columns = line.split("\t");
                if (!line.startsWith("#") && columns.length > 1)
                {
                    acoustIds.computeIfAbsent(columns[1], k -> new ArrayList<String>()).add(columns[0]);
                }
            }
        }
        return acoustIds;
    }

    /**
     * Adds what the search service holds beyond the MusicBrainz document.
     */
    private static void complete(Release release, Map<String, List<String>> acoustIds)
    {
        if (release.getMediumList() != null && release.getMediumList().getTrackCount() == null)
        {
            release.getMediumList().setTrackCount(BigInteger.valueOf(ReleaseHelper.countTracksInRelease(release)));
        }
        if (release.getCoverArtArchive() != null)
        {
            if ("true".equals(release.getCoverArtArchive().getArtwork()))
            {
                release.getCoverArtArchive().setArtwork(String.format("http://coverartarchive.org/release/%s/front", release.getId()));
            }
            else if (release.getCoverArtArchive().getArtwork() != null)
            {
                // an image of the catalogue, named relative to its folder
                release.getCoverArtArchive().setArtwork(Catalogue.getFolder().resolve(release.getCoverArtArchive().getArtwork()).toUri().toString());
            }
            else
            {
                release.setCoverArtArchive(null);
            }
        }
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {
            Recording recording = track.getRecording();
            if (recording == null)
            {
                continue;
            }
            if (acoustIds.containsKey(recording.getId()))
            {
                Recording.AcoustidList list = new Recording.AcoustidList();
                list.getAcoustid().addAll(acoustIds.get(recording.getId()));
                recording.setAcoustidList(list);
            }
            addWorks(recording);
        }
    }

    /**
     * Sets the work levels of a recording from its performance relations, and adds the artist
     * relations of the performed works to the recording's artist relations.
     */
    private static void addWorks(Recording recording)
    {
        RelationList artistRelations = null;
        List<Relation> workArtistRelations = new ArrayList<Relation>();
        for (RelationList list : recording.getRelationList())
        {
            if ("artist".equals(list.getTargetType()))
            {
                artistRelations = list;
            }
            else if ("work".equals(list.getTargetType()))
            {
                for (Relation relation : list.getRelation())
                {
                    Relation.Work work = relation.getWork();
                    if ("performance".equals(relation.getType()) && work != null)
                    {
                        setWorkLevel(recording, work, 1);
                        for (RelationList workList : work.getRelationList())
                        {
                            if ("artist".equals(workList.getTargetType()))
                            {
                                workArtistRelations.addAll(workList.getRelation());
                            }
                        }
                        addParentWorks(recording, work, 2);
                    }
                }
            }
        }
        if (!workArtistRelations.isEmpty())
        {
            if (artistRelations == null)
            {
                artistRelations = new RelationList();
                artistRelations.setTargetType("artist");
                recording.getRelationList().add(artistRelations);
            }
            artistRelations.getRelation().addAll(workArtistRelations);
        }
    }

    /**
     * Follows the backward parts relations of a work up to the works containing it, one level each.
     */
    private static void addParentWorks(Recording recording, Relation.Work work, int level)
    {
        for (RelationList list : work.getRelationList())
        {
            if ("work".equals(list.getTargetType()))
            {
                for (Relation relation : list.getRelation())
                {
                    if ("parts".equals(relation.getType()) && "backward".equals(relation.getDirection()) && relation.getWork() != null)
                    {
                        setWorkLevel(recording, relation.getWork(), level);
                        addParentWorks(recording, relation.getWork(), level + 1);
                    }
                }
            }
        }
    }

    private static void setWorkLevel(Recording recording, Relation.Work work, int level)
    {
        switch (level)
        {
            case 1:
                recording.setWork1Id(work.getId());
                recording.setWork1Name(work.getTitle());
                recording.setWork1Type(work.getType());
                break;
            case 2:
                recording.setWork2Id(work.getId());
                recording.setWork2Name(work.getTitle());
                recording.setWork2Type(work.getType());
                break;
            case 3:
                recording.setWork3Id(work.getId());
                recording.setWork3Name(work.getTitle());
                recording.setWork3Type(work.getType());
                break;
            case 4:
                recording.setWork4Id(work.getId());
                recording.setWork4Name(work.getTitle());
                recording.setWork4Type(work.getType());
                break;
            case 5:
                recording.setWork5Id(work.getId());
                recording.setWork5Name(work.getTitle());
                recording.setWork5Type(work.getType());
                break;
            case 6:
                recording.setWork6Id(work.getId());
                recording.setWork6Name(work.getTitle());
                recording.setWork6Type(work.getType());
                break;
            case 7:
                recording.setWork7Id(work.getId());
                recording.setWork7Name(work.getTitle());
                recording.setWork7Type(work.getType());
                break;
            case 8:
                recording.setWork8Id(work.getId());
                recording.setWork8Name(work.getTitle());
                recording.setWork8Type(work.getType());
                break;
            default:
                break;
        }
    }
}

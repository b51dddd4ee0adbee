package com.bravaza.mb.query;

import com.bravaza.mb.catalogue.Catalogue;
import com.bravaza.mb.exception.InvalidMusicBrainzQueryException;
import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.exception.NetworkException;
import com.bravaza.mb.release.ReleaseHelper;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.musicbrainz.mmd2.Artist;
import org.musicbrainz.mmd2.ArtistCredit;
import org.musicbrainz.mmd2.LabelInfo;
import org.musicbrainz.mmd2.Label;
import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.Metadata;
import org.musicbrainz.mmd2.NameCredit;
import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.Recording;
import org.musicbrainz.mmd2.Relation;
import org.musicbrainz.mmd2.RelationList;
import org.musicbrainz.mmd2.Release;
import org.musicbrainz.mmd2.ReleaseGroup;
import org.musicbrainz.mmd2.ReleaseList;
import org.musicbrainz.mmd2.Tag;
import org.musicbrainz.mmd2.TagList;
import org.musicbrainz.mmd2.Work;

/**
 * Stand-in helper, no original: the catalogue that the MusicBrainz stand-in queries answer from, in place of the
 * MusicBrainz server. It reads the catalogue's MusicBrainz XML documents once, indexes their releases, recordings,
 * release groups, artists and labels with Lucene under the MusicBrainz search field names, and answers searches in
 * the MusicBrainz search syntax and lookups by id. Every answer is read anew from the documents, so that callers may
 * change what they get.
 */
final class CatalogueIndex
{
    private static final Logger logger = Logger.getLogger(CatalogueIndex.class.getName());

    private static final Version VERSION = Version.LUCENE_4_10_4;

    /**
     * Index fields naming what a document is and its id.
     */
    private static final String KIND = "kind";
    private static final String ID = "id";

    /**
     * Search fields that hold ids, matched whole.
     */
    private static final List<String> ID_FIELDS = Arrays.asList("reid", "rid", "rgid", "arid", "laid");

    private static CatalogueIndex instance;

    private final JAXBContext context;

    private final List<byte[]> releaseDocuments = new ArrayList<>();

    private final Map<String, byte[]> artistDocuments = new HashMap<>();

    private final Analyzer analyzer;

    private final IndexSearcher searcher;

    private CatalogueIndex() throws IOException, JAXBException
    {
        context = JAXBContext.newInstance(ObjectFactory.class);
        Map<String, Artist> artists = new LinkedHashMap<>();
        for (Path file : Catalogue.getDocuments("artist"))
        {
            byte[] bytes = Files.readAllBytes(file);
            Artist artist = read(bytes).getArtist();
            artistDocuments.put(artist.getId(), bytes);
            artists.put(artist.getId(), artist);
        }
        for (Path file : Catalogue.getDocuments("release"))
        {
            releaseDocuments.add(Files.readAllBytes(file));
        }

        Map<String, Analyzer> idAnalyzers = new HashMap<>();
        for (String field : ID_FIELDS)
        {
            idAnalyzers.put(field, new KeywordAnalyzer());
        }
        analyzer = new PerFieldAnalyzerWrapper(new StandardAnalyzer(VERSION, CharArraySet.EMPTY_SET), idAnalyzers);
        Directory directory = new RAMDirectory();
        try (IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(VERSION, analyzer)))
        {
            Map<String, Document> groups = new LinkedHashMap<>();
            Map<String, Document> recordings = new LinkedHashMap<>();
            Map<String, Label> labels = new LinkedHashMap<>();
            for (byte[] bytes : releaseDocuments)
            {
                Release release = read(bytes).getRelease();
                collectArtists(release, artists);
                writer.addDocument(indexRelease(release, labels));
                indexGroup(release, groups);
                indexRecordings(release, recordings);
            }
            writer.addDocuments(groups.values());
            writer.addDocuments(recordings.values());
            for (Artist artist : artists.values())
            {
                writer.addDocument(indexArtist(artist));
            }
            for (Label label : labels.values())
            {
                Document document = document("label", label.getId());
                add(document, "laid", label.getId());
                add(document, "label", label.getName());
                add(document, "sortname", label.getSortName());
                writer.addDocument(document);
            }
        }
        searcher = new IndexSearcher(DirectoryReader.open(directory));
        logger.info("Catalogue " + Catalogue.getFolder() + ": " + releaseDocuments.size() + " releases, "
                + artists.size() + " artists");
    }

    /**
     * @return the catalogue, read at the first call
     * @throws MbException if the catalogue cannot be read
     */
    static synchronized CatalogueIndex getInstance() throws MbException
    {
        if (instance == null)
        {
            try
            {
                instance = new CatalogueIndex();
            }
            catch (IOException | JAXBException e)
            {
                throw new NetworkException("Unable to read the catalogue " + Catalogue.getFolder() + ": " + e);
            }
        }
        return instance;
    }

    /**
     * Searches one kind of entity.
     *
     * @param entity release, recording, release-group, artist or label
     * @param text   the query in the MusicBrainz search syntax
     * @param limit  how many results at most
     * @return a document with the list of results, best first
     * @throws MbException if the query is not valid
     */
    Metadata search(String entity, String text, int limit) throws MbException
    {
        BooleanQuery query = new BooleanQuery();
        try
        {
            QueryParser parser = new QueryParser(VERSION, entity.replace("-", ""), analyzer);
            query.add(parser.parse(text), BooleanClause.Occur.MUST);
        }
        catch (ParseException e)
        {
            throw new InvalidMusicBrainzQueryException("Invalid query: " + text);
        }
        query.add(new TermQuery(new Term(KIND, entity)), BooleanClause.Occur.MUST);
        List<String> ids = new ArrayList<>();
        try
        {
            for (ScoreDoc hit : searcher.search(query, Math.max(1, limit)).scoreDocs)
            {
                ids.add(searcher.doc(hit.doc).get(ID));
            }
        }
        catch (IOException ioe)
        {
            throw new NetworkException("Unable to search the catalogue: " + ioe.getMessage());
        }

        // The lists built here carry no count or offset and their entries no score, unlike
        // MusicBrainz search answers, which give both.
        ObjectFactory factory = new ObjectFactory();
        Metadata metadata = factory.createMetadata();
        switch (entity)
        {
            case "release":
                metadata.setReleaseList(factory.createReleaseList());
                ids.forEach(id -> metadata.getReleaseList().getRelease().add(findRelease(id)));
                break;
            case "recording":
                metadata.setRecordingList(factory.createRecordingList());
                ids.forEach(id -> metadata.getRecordingList().getRecording().add(findRecording(id)));
                break;
            case "release-group":
                metadata.setReleaseGroupList(factory.createReleaseGroupList());
                ids.forEach(id -> metadata.getReleaseGroupList().getReleaseGroup().add(findGroup(id)));
                break;
            case "artist":
                metadata.setArtistList(factory.createArtistList());
                ids.forEach(id -> metadata.getArtistList().getArtist().add(findArtist(id)));
                break;
            default:
                metadata.setLabelList(factory.createLabelList());
                ids.forEach(id -> metadata.getLabelList().getLabel().add(findLabel(id)));
                break;
        }
        return metadata;
    }

    /**
     * Looks up one entity by id.
     *
     * @param entity   release, recording, release-group, artist or work
     * @param id       its MusicBrainz id
     * @param includes the include values asked for: the entity comes without the parts not asked for
     * @return a document holding the entity, or none if not found
     */
    Metadata lookup(String entity, String id, Set<String> includes)
    {
        // An id that is not in the catalogue gives a document with no entity here, whereas the
        // MusicBrainz web service answers such a lookup with a not-found error.
        Metadata metadata = new ObjectFactory().createMetadata();
        switch (entity)
        {
            case "release":
                metadata.setRelease(findRelease(id));
                if (metadata.getRelease() != null)
                {
                    filterRelease(metadata.getRelease(), includes);
                }
                break;
            case "recording":
                metadata.setRecording(findRecording(id));
                if (metadata.getRecording() != null)
                {
                    filterRecording(metadata.getRecording(), includes);
                }
                break;
            case "release-group":
                metadata.setReleaseGroup(findGroup(id));
                ReleaseGroup group = metadata.getReleaseGroup();
                if (group != null)
                {
                    group.setReleaseList(includes.contains("releases") ? group.getReleaseList() : null);
                    group.setArtistCredit(includes.contains("artists") ? group.getArtistCredit() : null);
                    group.setTagList(includes.contains("tags") ? group.getTagList() : null);
                    keepRelations(group.getRelationList(), includes);
                }
                break;
            case "artist":
                metadata.setArtist(findArtist(id));
                Artist artist = metadata.getArtist();
                if (artist != null)
                {
                    artist.setAliasList(includes.contains("aliases") ? artist.getAliasList() : null);
                    artist.setTagList(includes.contains("tags") ? artist.getTagList() : null);
                }
                break;
            default:
                metadata.setWork(findWork(id));
                if (metadata.getWork() != null)
                {
                    keepRelations(metadata.getWork().getRelationList(), includes);
                }
                break;
        }
        return metadata;
    }

    /**
     * @param groupId a release group id
     * @return the releases of that release group
     */
    ReleaseList releasesOfGroup(String groupId)
    {
        ReleaseList releases = new ObjectFactory().createReleaseList();
        for (int i = 0; i < releaseDocuments.size(); i++)
        {
            Release release = release(i);
            if (release.getReleaseGroup() != null && release.getReleaseGroup().getId().equals(groupId))
            {
                releases.getRelease().add(release);
            }
        }
        return releases;
    }

    private Metadata read(byte[] document) throws JAXBException
    {
        return (Metadata) context.createUnmarshaller().unmarshal(new ByteArrayInputStream(document));
    }

    /**
     * @param index which release document
     * @return its release, read anew
     */
    private Release release(int index)
    {
        try
        {
            return read(releaseDocuments.get(index)).getRelease();
        }
        catch (JAXBException je)
        {
            // Each document was read once when the catalogue was loaded.
            throw new IllegalStateException(je);
        }
    }

    private Release findRelease(String id)
    {
        for (int i = 0; i < releaseDocuments.size(); i++)
        {
            Release release = release(i);
            if (release.getId().equals(id))
            {
                return release;
            }
        }
        return null;
    }

    /**
     * A recording as searches and lookups of recordings give it: with a release for each track it is on, each
     * release holding only that track's medium, whose track list holds only that track and its offset.
     */
    private Recording findRecording(String id)
    {
        Recording recording = null;
        ReleaseList appearances = new ObjectFactory().createReleaseList();
        for (int i = 0; i < releaseDocuments.size(); i++)
        {
            List<Medium> media = media(release(i));
            for (int m = 0; m < media.size(); m++)
            {
                List<Medium.TrackList.Track> tracks = media.get(m).getTrackList().getDefTrack();
                for (int t = 0; t < tracks.size(); t++)
                {
                    if (tracks.get(t).getRecording() != null && tracks.get(t).getRecording().getId().equals(id))
                    {
                        recording = recording == null ? tracks.get(t).getRecording() : recording;
                        appearances.getRelease().add(appearance(i, m, t));
                    }
                }
            }
        }
        if (recording != null)
        {
            recording.setReleaseList(appearances);
        }
        return recording;
    }

    private Release appearance(int index, int mediumIndex, int offset)
    {
        Release release = release(index);
        Medium medium = release.getMediumList().getMedium().get(mediumIndex);
        Medium.TrackList.Track track = medium.getTrackList().getDefTrack().get(offset);
        track.setRecording(null);
        Medium.TrackList trackList = new Medium.TrackList();
        trackList.setOffset(BigInteger.valueOf(offset));
        trackList.setCount(BigInteger.valueOf(medium.getTrackList().getDefTrack().size()));
        trackList.getDefTrack().add(track);
        medium.setTrackList(trackList);
        release.getMediumList().getMedium().retainAll(Collections.singleton(medium));
        return release;
    }

    private static List<Medium> media(Release release)
    {
        List<Medium> media = new ArrayList<>();
        if (release.getMediumList() != null)
        {
            for (Medium medium : release.getMediumList().getMedium())
            {
                if (medium.getTrackList() != null)
                {
                    media.add(medium);
                }
            }
        }
        return media;
    }

    /**
     * A release group with the list of its releases.
     */
    private ReleaseGroup findGroup(String id)
    {
        ReleaseList releases = releasesOfGroup(id);
        if (releases.getRelease().isEmpty())
        {
            return null;
        }
        // Read anew, so that the group is not the one its own releases hold.
        ReleaseGroup group = findRelease(releases.getRelease().get(0).getId()).getReleaseGroup();
        group.setReleaseList(releases);
        return group;
    }

    /**
     * An artist from its artist document, or else as the releases credit or relate it.
     */
    private Artist findArtist(String id)
    {
        try
        {
            if (artistDocuments.containsKey(id))
            {
                return read(artistDocuments.get(id)).getArtist();
            }
        }
        catch (JAXBException je)
        {
            throw new IllegalStateException(je);
        }
        Map<String, Artist> artists = new HashMap<>();
        for (int i = 0; i < releaseDocuments.size() && !artists.containsKey(id); i++)
        {
            collectArtists(release(i), artists);
        }
        return artists.get(id);
    }

    private Label findLabel(String id)
    {
        for (int i = 0; i < releaseDocuments.size(); i++)
        {
            Release release = release(i);
            if (release.getLabelInfoList() != null)
            {
                for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
                {
                    if (labelInfo.getLabel() != null && labelInfo.getLabel().getId().equals(id))
                    {
                        return labelInfo.getLabel();
                    }
                }
            }
        }
        return null;
    }

    /**
     * A work as the recordings relate it: where it occurs more than once, the occurrence with the most relations.
     */
    private Work findWork(String id)
    {
        Work work = null;
        for (int i = 0; i < releaseDocuments.size(); i++)
        {
            for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release(i)))
            {
                if (track.getRecording() != null)
                {
                    work = findWork(track.getRecording().getRelationList(), id, work);
                }
            }
        }
        return work;
    }

    private static Work findWork(List<RelationList> relationLists, String id, Work found)
    {
        for (RelationList relationList : relationLists)
        {
            for (Relation relation : relationList.getRelation())
            {
                Work work = relation.getWork();
                if (work != null)
                {
                    if (work.getId().equals(id)
                            && (found == null || work.getRelationList().size() > found.getRelationList().size()))
                    {
                        found = work;
                    }
                    found = findWork(work.getRelationList(), id, found);
                }
            }
        }
        return found;
    }

    /**
     * Leaves out of a release what the include values do not ask for.
     */
    private static void filterRelease(Release release, Set<String> includes)
    {
        keepRelations(release.getRelationList(), includes);
        if (!includes.contains("tags"))
        {
            release.setTagList(null);
        }
        if (!includes.contains("labels"))
        {
            release.setLabelInfoList(null);
        }
        if (!includes.contains("release-groups"))
        {
            release.setReleaseGroup(null);
        }
        if (!includes.contains("media") && !includes.contains("recordings"))
        {
            release.setMediumList(null);
            return;
        }
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {
            Recording recording = track.getRecording();
            if (!includes.contains("artist-credits"))
            {
                track.setArtistCredit(null);
                recording.setArtistCredit(null);
            }
            if (!includes.contains("tags"))
            {
                recording.setTagList(null);
            }
            if (!includes.contains("recording-level-rels"))
            {
                recording.getRelationList().clear();
            }
            keepRelations(recording.getRelationList(), includes);
            for (RelationList relationList : recording.getRelationList())
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getWork() != null && !includes.contains("work-level-rels"))
                    {
                        relation.getWork().getRelationList().clear();
                    }
                }
            }
        }
        if (!includes.contains("recordings"))
        {
            for (Medium medium : media(release))
            {
                medium.getTrackList().getDefTrack().clear();
            }
        }
    }

    /**
     * Leaves out of a recording what the include values do not ask for.
     */
    private static void filterRecording(Recording recording, Set<String> includes)
    {
        if (!includes.contains("releases"))
        {
            recording.setReleaseList(null);
        }
        else if (!includes.contains("media"))
        {
            recording.getReleaseList().getRelease().forEach(release -> release.setMediumList(null));
        }
        if (!includes.contains("artists"))
        {
            recording.setArtistCredit(null);
        }
        if (!includes.contains("tags"))
        {
            recording.setTagList(null);
        }
        keepRelations(recording.getRelationList(), includes);
    }

    /**
     * Keeps the relations to those kinds of entity that the include values ask for, such as artist-rels.
     */
    private static void keepRelations(List<RelationList> relationLists, Set<String> includes)
    {
        relationLists.removeIf(list -> !includes.contains(list.getTargetType().replace('_', '-') + "-rels"));
    }

    private static void collectArtists(Release release, Map<String, Artist> artists)
    {
        collectArtists(release.getArtistCredit(), artists);
        if (release.getReleaseGroup() != null)
        {
            collectArtists(release.getReleaseGroup().getArtistCredit(), artists);
        }
        collectArtists(release.getRelationList(), artists);
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {
            collectArtists(track.getArtistCredit(), artists);
            if (track.getRecording() != null)
            {
                collectArtists(track.getRecording().getArtistCredit(), artists);
                collectArtists(track.getRecording().getRelationList(), artists);
            }
        }
    }

    private static void collectArtists(ArtistCredit credit, Map<String, Artist> artists)
    {
        if (credit != null)
        {
            for (NameCredit nameCredit : credit.getNameCredit())
            {
                artists.putIfAbsent(nameCredit.getArtist().getId(), nameCredit.getArtist());
            }
        }
    }

    private static void collectArtists(List<RelationList> relationLists, Map<String, Artist> artists)
    {
        for (RelationList relationList : relationLists)
        {
            for (Relation relation : relationList.getRelation())
            {
                if (relation.getArtist() != null)
                {
                    artists.putIfAbsent(relation.getArtist().getId(), relation.getArtist());
                }
                if (relation.getWork() != null)
                {
                    collectArtists(relation.getWork().getRelationList(), artists);
                }
            }
        }
    }

    private static Document indexRelease(Release release, Map<String, Label> labels)
    {
        Document document = document("release", release.getId());
        add(document, "reid", release.getId());
        add(document, "release", release.getTitle());
        addCredit(document, release.getArtistCredit());
        add(document, "tracks", ReleaseHelper.countTracksInRelease(release));
        add(document, "barcode", release.getBarcode());
        add(document, "status", release.getStatus());
        add(document, "country", release.getCountry());
        add(document, "date", release.getDate());
        addGroupFields(document, release.getReleaseGroup());
        addTags(document, release.getTagList());
        if (release.getLabelInfoList() != null)
        {
            for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
            {
                add(document, "catno", labelInfo.getCatalogNumber());
                if (labelInfo.getLabel() != null)
                {
                    add(document, "label", labelInfo.getLabel().getName());
                    add(document, "laid", labelInfo.getLabel().getId());
                    labels.putIfAbsent(labelInfo.getLabel().getId(), labelInfo.getLabel());
                }
            }
        }
        for (Medium medium : media(release))
        {
            add(document, "format", medium.getFormat());
        }
        return document;
    }

    private static void indexGroup(Release release, Map<String, Document> groups)
    {
        ReleaseGroup group = release.getReleaseGroup();
        if (group == null)
        {
            return;
        }
        Document document = groups.get(group.getId());
        if (document == null)
        {
            document = document("release-group", group.getId());
            add(document, "releasegroup", group.getTitle());
            addCredit(document, group.getArtistCredit() != null ? group.getArtistCredit() : release.getArtistCredit());
            addGroupFields(document, group);
            addTags(document, group.getTagList());
            groups.put(group.getId(), document);
        }
        add(document, "release", release.getTitle());
        add(document, "reid", release.getId());
    }

    private static void indexRecordings(Release release, Map<String, Document> recordings)
    {
        for (Medium medium : media(release))
        {
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                Recording recording = track.getRecording();
                if (recording == null)
                {
                    continue;
                }
                Document document = recordings.get(recording.getId());
                if (document == null)
                {
                    document = document("recording", recording.getId());
                    add(document, "rid", recording.getId());
                    add(document, "recording", recording.getTitle());
                    addCredit(document, recording.getArtistCredit());
                    addTags(document, recording.getTagList());
                    recordings.put(recording.getId(), document);
                }
                if (!Strings.nullToEmpty(track.getTitle()).equals(recording.getTitle()))
                {
                    add(document, "recording", track.getTitle());
                }
                add(document, "release", release.getTitle());
                add(document, "reid", release.getId());
                add(document, "tnum", track.getPosition());
                add(document, "tracks", medium.getTrackList().getDefTrack().size());
                add(document, "position", medium.getPosition());
                add(document, "format", medium.getFormat());
                add(document, "status", release.getStatus());
                add(document, "country", release.getCountry());
                add(document, "date", release.getDate());
                addGroupFields(document, release.getReleaseGroup());
            }
        }
    }

    private static Document indexArtist(Artist artist)
    {
        Document document = document("artist", artist.getId());
        add(document, "arid", artist.getId());
        add(document, "artist", artist.getName());
        add(document, "sortname", artist.getSortName());
        add(document, "type", artist.getType());
        add(document, "country", artist.getCountry());
        if (artist.getAliasList() != null)
        {
            artist.getAliasList().getAlias().forEach(alias -> add(document, "alias", alias.getContent()));
        }
        addTags(document, artist.getTagList());
        return document;
    }

    private static void addGroupFields(Document document, ReleaseGroup group)
    {
        if (group != null)
        {
            add(document, "rgid", group.getId());
            add(document, "primarytype", group.getPrimaryType());
            if (group.getSecondaryTypeList() != null)
            {
                group.getSecondaryTypeList().getSecondaryType().forEach(type -> add(document, "secondarytype", type));
            }
        }
    }

    /**
     * Indexes an artist credit as the MusicBrainz search does: the whole credit as written under artist, and each
     * artist's name and id under artistname and arid.
     */
    private static void addCredit(Document document, ArtistCredit credit)
    {
        if (credit == null)
        {
            return;
        }
        StringBuilder credited = new StringBuilder();
        for (NameCredit nameCredit : credit.getNameCredit())
        {
            Artist artist = nameCredit.getArtist();
            credited.append(Strings.isNullOrEmpty(nameCredit.getName()) ? artist.getName() : nameCredit.getName());
            credited.append(Strings.nullToEmpty(nameCredit.getJoinphrase()));
            add(document, "artistname", artist.getName());
            add(document, "arid", artist.getId());
        }
        add(document, "artist", credited);
    }

    private static void addTags(Document document, TagList tags)
    {
        if (tags != null)
        {
            for (Tag tag : tags.getTag())
            {
                add(document, "tag", tag.getName());
            }
        }
    }

    private static Document document(String kind, String id)
    {
        Document document = new Document();
        document.add(new StringField(KIND, kind, Field.Store.NO));
        document.add(new StringField(ID, id, Field.Store.YES));
        return document;
    }

    private static void add(Document document, String field, Object value)
    {
        if (value == null)
        {
            return;
        }
        if (ID_FIELDS.contains(field))
        {
            document.add(new StringField(field, value.toString(), Field.Store.NO));
        }
        else
        {
            document.add(new TextField(field, value.toString(), Field.Store.NO));
        }
    }
}

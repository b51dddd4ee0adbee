/*
 * Builds Release and Artist objects from local Discogs JSON files rather than from any server:
 * releases() and artists() both call read(), which lists discogs/<kind>-*.json under the catalogue
 * folder in sorted path order and rereads the files on each call, with nothing cached. convert()
 * assembles a DOM release element in the ws/2 namespace through the add, text and array helpers,
 * where a missing or null JSON member becomes an empty string or array, and hands it to the
 * CatalogueData unmarshaller. artists() takes the artist files first, then the release credits,
 * keeping the first entry for each non-empty id.
 */
package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.mb.catalogue.Catalogue;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Release;
import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Part of the stand-in search client, no original: reads the Discogs releases of the catalogue
 * ({@code discogs/release-*.json}, each one release as the Discogs API gives it) into the release
 * schema, as the search service holds them. Each release is written as a ws/2 release element
 * and unmarshalled like the MusicBrainz ones: index tracks (those without a position) are left
 * out, positions such as 2-3 give the disc, credit roles become artist relations of every
 * recording, genres and styles are kept, and the artwork is that of the Discogs release.
 */
final class DiscogsReleases
{
    private static final String NS = "http://musicbrainz.org/ns/mmd-2.0#";
    private static final Pattern DISC_POSITION = Pattern.compile("^(?:cd|disc)?\\s*(\\d+)[-.](\\d+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern DURATION = Pattern.compile("^(?:(\\d+):)?(\\d+):(\\d+)$");
    private static final Map<String, String> ROLES = new HashMap<String, String>();
    private static final Set<String> INSTRUMENTS = new HashSet<String>(Arrays.asList("guitar", "bass", "drums", "piano",
            "keyboards", "violin", "viola", "cello", "double bass", "flute", "clarinet", "oboe", "bassoon", "horn", "trumpet",
            "trombone", "saxophone", "harp", "organ", "percussion", "synthesizer"));

    static
    {
        String[][] roles = {{"composed by", "composer"}, {"composer", "composer"}, {"written-by", "writer"}, {"lyrics by", "lyricist"},
                {"conductor", "conductor"}, {"orchestra", "orchestra"}, {"ensemble", "performer"}, {"performer", "performer"},
                {"producer", "producer"}, {"mixed by", "mix"}, {"mastered by", "mastering"}, {"engineer", "engineer"},
                {"recorded by", "recording"}, {"arranged by", "arranger"}, {"remix", "remixer"}, {"vocals", "vocal"}};
        for (String[] role : roles)
        {
            ROLES.put(role[0], role[1]);
        }
    }

    private DiscogsReleases()
    {
    }

    /**
     * @return the Discogs releases of the catalogue, none if it has no Discogs folder
     * @throws NetworkRetriesExceededException if they cannot be read
     */
    static List<Release> releases() throws NetworkRetriesExceededException
    {
        List<Release> releases = new ArrayList<Release>();
        for (JsonObject json : read("release"))
        {
            releases.add(convert(json));
        }
        return releases;
    }

    /**
     * @return the Discogs artists of the catalogue with an id: those of {@code discogs/artist-*.json},
     * then those the releases credit
     * @throws NetworkRetriesExceededException if they cannot be read
     */
    static List<Artist> artists() throws NetworkRetriesExceededException
    {
        Map<String, Artist> artists = new LinkedHashMap<String, Artist>();
        List<JsonObject> credits = read("artist");
        for (JsonObject release : read("release"))
        {
            for (String list : new String[] {"artists", "extraartists"})
            {
                for (JsonElement next : array(release, list))
                {
                    credits.add(next.getAsJsonObject());
                }
            }
        }
        for (JsonObject credit : credits)
        {
            String id = text(credit, "id");
            if (!id.isEmpty() && !artists.containsKey(id))
            {
                Artist artist = new Artist();
                artist.setId(id);
                artist.setName(text(credit, "name"));
                artists.put(id, artist);
            }
        }
        return new ArrayList<Artist>(artists.values());
    }

    private static List<JsonObject> read(String kind) throws NetworkRetriesExceededException
    {
        Path folder = Catalogue.getFolder().resolve("discogs");
        List<JsonObject> objects = new ArrayList<JsonObject>();
        if (!Files.isDirectory(folder))
        {
            return objects;
        }
        List<Path> files = new ArrayList<Path>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder, kind + "-*.json"))
        {
            stream.forEach(files::add);
            Collections.sort(files);
            for (Path file : files)
            {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8))
                {
                    objects.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        }
        catch (Exception e)
        {
            throw new NetworkRetriesExceededException("Unable to read the Discogs catalogue " + folder + ":" + e.getMessage(), e);
        }
        return objects;
    }

    private static Release convert(JsonObject json) throws NetworkRetriesExceededException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element release = doc.createElementNS(NS, "release");
            doc.appendChild(release);
            release.setAttribute("id", text(json, "id"));
            add(release, "title", text(json, "title"));
            addArtistCredit(release, array(json, "artists"));
            addReleaseGroup(release, json);
            add(release, "date", text(json, "released").replaceAll("(-00)+$", ""));
            add(release, "country", text(json, "country"));
            Element labels = add(release, "label-info-list", null);
            for (JsonElement next : array(json, "labels"))
            {
                Element labelInfo = add(labels, "label-info", null);
                add(labelInfo, "catalog-number", text(next.getAsJsonObject(), "catno"));
                add(add(labelInfo, "label", null), "name", text(next.getAsJsonObject(), "name"));
            }
            addMedia(release, json);
            addList(release, "genre-list", "genre", array(json, "genres"), true);
            addList(release, "style-list", "style", array(json, "styles"), false);
            Element artwork = add(release, "cover-art-archive", null);
            for (JsonElement next : array(json, "images"))
            {
                if ("primary".equals(text(next.getAsJsonObject(), "type")) && !text(next.getAsJsonObject(), "width").isEmpty())
                {
                    add(artwork, "front", text(next.getAsJsonObject(), "width"));
                }
            }
            add(artwork, "discogsid", text(json, "id"));
            return CatalogueData.unmarshaller().unmarshal(release, Release.class).getValue();
        }
        catch (Exception e)
        {
            throw new NetworkRetriesExceededException("Unable to convert Discogs release " + text(json, "id") + ":" + e.getMessage(), e);
        }
    }

    private static void addReleaseGroup(Element release, JsonObject json)
    {
        Element group = add(release, "release-group", null);
        group.setAttribute("id", text(json, "master_id"));
        add(group, "title", text(json, "title"));
        Set<String> descriptions = new HashSet<String>();
        for (JsonElement format : array(json, "formats"))
        {
            for (JsonElement next : array(format.getAsJsonObject(), "descriptions"))
            {
                descriptions.add(next.getAsString());
            }
        }
        for (String type : new String[] {"Album", "Single", "EP"})
        {
            if (descriptions.contains(type) || descriptions.contains(type.toUpperCase(Locale.ROOT)))
            {
                add(group, "primary-type", type);
                break;
            }
        }
        if (descriptions.contains("Compilation"))
        {
            add(add(group, "secondary-type-list", null), "secondary-type", "Compilation");
        }
    }

    private static void addMedia(Element release, JsonObject json)
    {
        JsonArray formats = array(json, "formats");
        String format = formats.size() > 0 ? text(formats.get(0).getAsJsonObject(), "name") : "";
        Map<String, Element> trackLists = new LinkedHashMap<String, Element>();
        Element media = add(release, "medium-list", null);
        for (JsonElement next : array(json, "tracklist"))
        {
            JsonObject track = next.getAsJsonObject();
            String position = text(track, "position");
            if (position.isEmpty() || "heading".equals(text(track, "type_")) || "index".equals(text(track, "type_")))
            {
                continue;
            }
            Matcher disc = DISC_POSITION.matcher(position);
            Element trackList = trackLists.computeIfAbsent(disc.matches() ? disc.group(1) : "1", k ->
            {
                Element medium = add(media, "medium", null);
                add(medium, "format", format);
                return add(medium, "track-list", null);
            });
            Element trackElement = add(trackList, "track", null);
            add(trackElement, "position", String.valueOf(trackList.getChildNodes().getLength()));
            add(trackElement, "title", text(track, "title"));
            Matcher duration = DURATION.matcher(text(track, "duration"));
            if (duration.matches())
            {
                long seconds = Long.parseLong(Strings.nullToEmpty(duration.group(1)).isEmpty() ? "0" : duration.group(1)) * 3600
                        + Long.parseLong(duration.group(2)) * 60 + Long.parseLong(duration.group(3));
                add(trackElement, "length", String.valueOf(seconds * 1000));
            }
            addArtistCredit(trackElement, array(track, "artists"));
            Element recording = add(trackElement, "recording", null);
            add(recording, "title", text(track, "title"));
            Element relations = add(recording, "relation-list", null);
            relations.setAttribute("target-type", "artist");
            addRelations(relations, array(json, "extraartists"));
            addRelations(relations, array(track, "extraartists"));
        }
        add(media, "track-count", String.valueOf(media.getElementsByTagNameNS(NS, "track").getLength()));
    }

    /**
     * Adds an artist relation for each role of each credit that has a relation type, the
     * instruments as instrument relations.
     */
    private static void addRelations(Element relations, JsonArray credits)
    {
        for (JsonElement next : credits)
        {
            JsonObject credit = next.getAsJsonObject();
            for (String role : text(credit, "role").split(",\\s*"))
            {
                String plain = role.replaceAll("\\s*\\[.*\\]", "").trim().toLowerCase(Locale.ROOT);
                String type = INSTRUMENTS.contains(plain) ? "instrument" : ROLES.get(plain);
                if (type != null)
                {
                    Element relation = add(relations, "relation", null);
                    relation.setAttribute("type", type);
                    if (type.equals("instrument"))
                    {
                        add(add(relation, "attribute-list", null), "attribute", plain);
                    }
                    addArtist(relation, credit);
                }
            }
        }
    }

    private static void addArtistCredit(Element parent, JsonArray artists)
    {
        if (artists.size() == 0)
        {
            return;
        }
        Element credit = add(parent, "artist-credit", null);
        for (JsonElement next : artists)
        {
            JsonObject artist = next.getAsJsonObject();
            Element nameCredit = add(credit, "name-credit", null);
            String join = text(artist, "join");
            if (!join.isEmpty())
            {
                nameCredit.setAttribute("joinphrase", join.equals(",") ? ", " : " " + join + " ");
            }
            if (!text(artist, "anv").isEmpty())
            {
                add(nameCredit, "name", text(artist, "anv"));
            }
            addArtist(nameCredit, artist);
        }
    }

    private static void addArtist(Element parent, JsonObject artist)
    {
        Element element = add(parent, "artist", null);
        if (!text(artist, "id").isEmpty())
        {
            element.setAttribute("id", text(artist, "id"));
        }
        add(element, "name", text(artist, "name"));
    }

    private static void addList(Element release, String listName, String name, JsonArray values, boolean isNamed)
    {
        Element list = add(release, listName, null);
        for (JsonElement next : values)
        {
            Element value = add(list, name, isNamed ? null : next.getAsString());
            if (isNamed)
            {
                add(value, "name", next.getAsString());
            }
        }
    }

    /**
     * Adds a child element, with text unless the text is null.
     */
    private static Element add(Element parent, String name, String text)
    {
        Element child = parent.getOwnerDocument().createElementNS(NS, name);
        if (text != null)
        {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    private static String text(JsonObject json, String name)
    {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject json, String name)
    {
        JsonElement value = json.get(name);
        return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
    }
}

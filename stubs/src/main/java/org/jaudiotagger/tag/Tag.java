package org.jaudiotagger.tag;

import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.tag.images.Artwork;

/**
 * Stand-in for the tag library's Tag: the metadata of one audio file, kept as an ordered list of
 * entries (frame id or comment name with its value) and the embedded artwork. By default a key is
 * stored under its ID3v2.4 frame id; the Vorbis comment tag overrides this. A value of a shared
 * "number/total" frame (track, disc, movement) is read and written as its own part.
 */
public abstract class Tag
{
    /**
     * One stored entry: a text value, or the raw payload of a frame this stand-in keeps unread.
     */
    protected record Entry(String id, String text, byte[] raw)
    {
    }

    protected final List<Entry> entries = new ArrayList<>();
    protected final List<Artwork> artwork = new ArrayList<>();

    /**
     * @return the frame id or comment name that holds the key in this format
     */
    protected String idOf(FieldKey key)
    {
        return key.id3;
    }

    /**
     * @return 0 or 1 for the number or total part of a shared "n/total" value, else -1
     */
    protected int partOf(FieldKey key)
    {
        return key.part;
    }

    /**
     * @return the Vorbis comment name of the key
     */
    protected static String vorbisName(FieldKey key)
    {
        return key.vorbis;
    }

    /**
     * @return the text values stored under the id, in order
     */
    protected List<String> values(String id)
    {
        List<String> values = new ArrayList<>();
        for (Entry e : entries)
        {
            if (e.text() != null && e.id().equalsIgnoreCase(id))
            {
                values.add(e.text());
            }
        }
        return values;
    }

    /**
     * Adds an entry: a text value, or with a null text the raw payload of a frame.
     */
    protected void put(String id, String text, byte[] raw)
    {
        entries.add(new Entry(id, text, raw));
    }

    /**
     * Removes every entry stored under the id.
     */
    protected void remove(String id)
    {
        entries.removeIf(e -> e.id().equalsIgnoreCase(id));
    }

    /**
     * @return true when the tag holds no value and no artwork
     */
    public boolean isEmpty()
    {
        return entries.isEmpty() && artwork.isEmpty();
    }

    /**
     * @return the first value of the field, or "" when it has none
     */
    public String getFirst(FieldKey key)
    {
        List<String> all = getAll(key);
        return all.isEmpty() ? "" : all.get(0);
    }

    /**
     * @return every value of the field, in the order stored
     */
    public List<String> getAll(FieldKey key)
    {
        int part = partOf(key);
        if (part < 0)
        {
            return values(idOf(key));
        }
        List<String> values = new ArrayList<>();
        for (String v : values(idOf(key)))
        {
            String[] parts = v.split("/", 2);
            if (part < parts.length && !parts[part].trim().isEmpty())
            {
                values.add(parts[part].trim());
            }
        }
        return values;
    }

    /**
     * @return true when the field has a value (for COVER_ART: when there is artwork)
     */
    public boolean hasField(FieldKey key)
    {
        return key == FieldKey.COVER_ART ? !artwork.isEmpty() : !getAll(key).isEmpty();
    }

    /**
     * Replaces all values of the field with the one value.
     */
    public void setField(FieldKey key, String value) throws FieldDataInvalidException
    {
        if (partOf(key) < 0)
        {
            deleteField(key);
        }
        addField(key, value);
    }

    /**
     * Adds a value to the field; a number or total part replaces the part instead.
     *
     * @throws FieldDataInvalidException when a number or total part is not a number
     */
    public void addField(FieldKey key, String value) throws FieldDataInvalidException
    {
        int part = partOf(key);
        if (part < 0)
        {
            put(idOf(key), value, null);
            return;
        }
        if (!value.trim().matches("\\d*"))
        {
            throw new FieldDataInvalidException("Value for " + key + " is not a number: " + value);
        }
        setPart(idOf(key), part, value.trim());
    }

    /**
     * Adds an image to the tag.
     */
    public void addField(Artwork image) throws FieldDataInvalidException
    {
        artwork.add(image);
    }

    /**
     * Removes every value of the field (for COVER_ART: all artwork).
     */
    public void deleteField(FieldKey key)
    {
        if (key == FieldKey.COVER_ART)
        {
            artwork.clear();
        }
        else if (partOf(key) >= 0)
        {
            setPart(idOf(key), partOf(key), "");
        }
        else
        {
            remove(idOf(key));
        }
    }

    /**
     * @return a copy of the list of embedded images
     */
    public List<Artwork> getArtworkList()
    {
        return new ArrayList<>(artwork);
    }

    private void setPart(String id, int part, String value)
    {
        List<String> old = values(id);
        String[] parts = {"", ""};
        if (!old.isEmpty())
        {
            String[] o = old.get(0).split("/", 2);
            parts[0] = o[0];
            parts[1] = o.length > 1 ? o[1] : "";
        }
        parts[part] = value.length() == 1 && TagOptionSingleton.getInstance().isPadNumbers() ? "0" + value : value;
        remove(id);
        String joined = parts[1].isEmpty() ? parts[0] : parts[0] + "/" + parts[1];
        if (!joined.isEmpty())
        {
            put(id, joined, null);
        }
    }
}

package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.db.SongFieldKeySongFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.SongChangeType;
import com.bravaza.songlayer.SongFieldKey;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Represents a single item of metadata that has changed, new value and old value
 */
public class MetadataChange implements Comparable<MetadataChange>, Serializable {
    /** Flags that only the order of the artwork images has changed, not their contents */
    public static final String ARTWORK_ORDER_CHANGED="ARTWORK_ORDER_CHANGED";

    /** The key for this tag */
    private SongFieldKey key;

    /** The type of operations */
    private SongChangeType type;

    /** The original value */
    private String origValue;

    /** The new value */
    private String newValue;

    /**
     * @return Songkey
     */
    public SongFieldKey getKey() {
        return key;
    }

    /**
     * Return the name of the key, if known in SongFieldName then returns the standard name else returns the
     * internal code that may have been used to write to the file.
     *
     * @return
     */
    public String getKeyName()
    {
        // Falls back to the key's own text when there is no standard name, which needs key to be
        // set.
        SongFieldName songFieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(key);
        if(songFieldName!=null)
            return songFieldName.getName();
        else
            return key.toString();
    }

    /**
     * Set SongKey
     *
     * @param key
     */
    public void setKey(SongFieldKey key) {
        this.key = key;
    }

    /**
     * @return SongChangeType
     */
    public SongChangeType getType() {
        return type;
    }

    /**
     * Set SongChangeType
     *
     * @param type
     */
    public void setType(SongChangeType type) {
        this.type = type;
    }

    public String getOrigValue() {
        return origValue;
    }

    /**
     * Set Old Raw Value
     *
     * @param origValue
     */
    public void setOrigValue(String origValue) {
        this.origValue = origValue;
    }

    public String getNewValue() {
        return newValue;
    }

    /**
     * Set New Raw Value
     *
     * @param newValue
     */
    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
   
    /**
     * Sort by Type then by Key
     *
     * @param other
     * @return
     */
    @Override
    public int compareTo(MetadataChange other) {
        // Orders by the enum declaration order of type, then by name with String ordering, which
        // is case-sensitive. For example, an EDIT on "Album" sorts before one on "artist". A null
        // type throws.
        Comparator<MetadataChange> naturalOrderComparator 
                = Comparator.comparing(MetadataChange::getType).thenComparing(MetadataChange::getKeyName);
        return naturalOrderComparator.compare(this,other);
    }
}

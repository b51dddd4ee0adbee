package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The fields for tabs
 */
public class EditSongsFields
{
    /**
     * A LinkedHashSet keeps insertion order and ignores duplicates. Subclasses fill it in their
     * constructors, and getFields() returns this same set.
     */
    protected Set<SongFieldName> fields = new LinkedHashSet<SongFieldName>();

    /**
     * @return the fields stored by this tab
     */
    public Set<SongFieldName> getFields()
    {
        return fields;
    }
}

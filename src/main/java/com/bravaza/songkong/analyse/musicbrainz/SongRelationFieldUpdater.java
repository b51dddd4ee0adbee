/*
 * Writes artist names taken from MusicBrainz relations into a song's fields, replacing the values
 * already there. Each updateField asks DoUpdate whether a field may change, given isSongOnlyMatch,
 * then deletes the old values and adds one value per distinct RelationWrapper through addField.
 * The five-argument form also drops relations whose first attribute is not allowed, can sort by
 * artist name, and fills a paired sort field with the artist's sort name.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Relation;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SongRelationFieldUpdater
{
    /**
     * Passed to every DoUpdate.doUpdateField call, so it decides along with the song which fields
     * may be overwritten.
     */
    private boolean isSongOnlyMatch;

    public SongRelationFieldUpdater(boolean isSongOnlyMatch)
    {
        this.isSongOnlyMatch = isSongOnlyMatch;
    }

    /**
     * The sort field gets the artist's sort name, or the display name again when the sort name is
     * null or empty, so every added name has a matching sort value.
     */
    private void addField(Song song, Relation relation, SongFieldKey fieldName, SongFieldKey sortFieldName)
    {
        Artist artist = relation.getArtist();
        song.addField(fieldName, ArtistCreditHelper.getCorrectArtistName(artist));
        if(artist.getSortName()!=null && artist.getSortName().length()>0)
        {
            song.addField(sortFieldName, artist.getSortName());
        }
        else
        {
            song.addField(sortFieldName, (ArtistCreditHelper.getCorrectArtistName(artist)));
        }
    }

    private void addField(Song song, Relation relation, SongFieldKey fieldName)
    {
        Artist artist = relation.getArtist();
        song.addField(fieldName, ArtistCreditHelper.getCorrectArtistName(artist));
    }

    /**
     * Update song with one of more of the relations
     *
     * @param song
     * @param relationsOrig
     * @param fieldName
     * @param sortFieldName
     * @param isSortByName
     */
    public void updateField(Song song, List<RelationWrapper> relationsOrig, SongFieldName fieldName, SongFieldName sortFieldName, boolean isSortByName)
    {
        //Work on a copy so the original list is not modified
        List<RelationWrapper> relations = new ArrayList<RelationWrapper>(relationsOrig);

        // With no sortFieldName, the sort field is never deleted or written.
        boolean isUpdateField = DoUpdate.doUpdateField(song, fieldName, isSongOnlyMatch);
        boolean isUpdateSortField = (sortFieldName == null)?false:DoUpdate.doUpdateField(song,sortFieldName, isSongOnlyMatch);

        Set<String> attrsAllowedSet = ArtistRelationAttr.getAllowedAttr();

        Iterator<RelationWrapper> i = relations.iterator();
        while (i.hasNext())
        {
            Relation relation = i.next().getRelation();
            // Relations without attributes are kept; otherwise only the first attribute is
            // checked, so a list of [x, y] where x is not allowed is removed even when y is
            // allowed.
            if (relation.getAttributeList() != null && relation.getAttributeList().getAttribute().size() > 0)
            {
                String attr = relation.getAttributeList().getAttribute().get(0);
                if (!attrsAllowedSet.contains(attr))
                {
                    i.remove();
                }
            }
        }

        // If every relation was filtered out, the song's existing values stay as they are rather
        // than being cleared.
        if (isUpdateField && relations.size() > 0)
        {
            song.deleteField(fieldName.getSongFieldKey());
            if(isUpdateSortField)
            {
                song.deleteField(sortFieldName.getSongFieldKey());
            }

            if(isSortByName)
            {
                relations = new ArrayList<RelationWrapper>(relations);
                relations.sort(new RelationWrapperArtistNameComparator());
            }

            // Removes duplicate wrappers, as judged by RelationWrapper's equals and hashCode,
            // while keeping the sorted or original order.
            Set<RelationWrapper> unique = new LinkedHashSet(relations);

            if(isUpdateSortField)
            {
                for(RelationWrapper next:unique)
                {
                    addField(song, next.getRelation(), fieldName.getSongFieldKey(), sortFieldName.getSongFieldKey());
                }
            }
            else
            {
                // When the sort field may not be updated it keeps its old values, so names and
                // sort names can get out of step.
                for(RelationWrapper next:unique)
                {
                    addField(song, next.getRelation(), fieldName.getSongFieldKey());
                }
            }
        }
    }

    /**
     * Update song with one of more of the relations
     *
     * @param song
     * @param relations
     * @param fieldName
     */
    public void updateField(Song song, List<RelationWrapper> relations, SongFieldName fieldName)
    {
        // Unlike the five-argument form, this does no attribute filtering, sorting or sort-field
        // update, and it only reads the caller's list.
        if (DoUpdate.doUpdateField(song, fieldName, isSongOnlyMatch) && relations.size() > 0)
        {
            song.deleteField(fieldName.getSongFieldKey());

            Set<RelationWrapper> unique = new LinkedHashSet(relations);
            for(RelationWrapper next:unique)
            {
                addField(song, next.getRelation(), fieldName.getSongFieldKey());
            }
        }
    }
}

package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.google.common.base.Strings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A person who performed on a recording, with their role written in the form ID3 files use and in the form other
 * formats use. Ordered by sort name (or name when there is no sort name), then by role.
 */
public class InvolvedPerson implements Comparable<InvolvedPerson>
{
    private String person;
    private String personSort;
    private String id3Format;
    private String flacFormat;

    public String getPerson()
    {
        return person;
    }

    public void setPerson(String person)
    {
        this.person = person;
    }

    public String getPersonSort()
    {
        return personSort;
    }

    public void setPersonSort(String personSort)
    {
        this.personSort = personSort;
    }

    public String getId3Format()
    {
        return id3Format;
    }

    public void setId3Format(String id3Format)
    {
        this.id3Format = id3Format;
    }

    public String getFlacFormat()
    {
        return flacFormat;
    }

    public void setFlacFormat(String flacFormat)
    {
        this.flacFormat = flacFormat;
    }

    private String getSortKey()
    {
        return Strings.isNullOrEmpty(personSort) ? Strings.nullToEmpty(person) : personSort;
    }

    @Override
    public int compareTo(InvolvedPerson other)
    {
        int result = getSortKey().compareToIgnoreCase(other.getSortKey());
        return result != 0 ? result : Strings.nullToEmpty(flacFormat).compareTo(Strings.nullToEmpty(other.flacFormat));
    }

    /**
     * Replace the performers of the song with these people, each in the form the song's file format uses, and set
     * the performer names and the involved people to match. People without a value for that form are left out.
     */
    public static void updateSongFromInvolvedPersons(Song song, List<InvolvedPerson> people)
    {
        Set<String> performers = new TreeSet<>();
        Set<String> names = new LinkedHashSet<>();
        for (InvolvedPerson next : people)
        {
            String formatted = song.isId3() ? next.getId3Format() : next.getFlacFormat();
            if (!Strings.isNullOrEmpty(formatted))
            {
                performers.add(formatted);
                names.add(next.getPerson());
            }
        }
        if (performers.isEmpty())
        {
            return;
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.PERFORMER, false))
        {
            song.deleteField(SongFieldKey.PERFORMER);
            for (String next : performers)
            {
                song.addField(SongFieldKey.PERFORMER, next);
            }
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.PERFORMER_NAME, false))
        {
            song.deleteField(SongFieldKey.PERFORMER_NAME);
            for (String next : names)
            {
                song.addField(SongFieldKey.PERFORMER_NAME, next);
            }
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.INVOLVED_PEOPLE, false))
        {
            song.deleteField(SongFieldKey.INVOLVED_PEOPLE);
            for (String next : performers)
            {
                song.addField(SongFieldKey.INVOLVED_PEOPLE, next);
            }
        }
    }
}

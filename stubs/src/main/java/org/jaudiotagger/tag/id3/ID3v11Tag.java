package org.jaudiotagger.tag.id3;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.util.List;

import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Stand-in for the tag library's ID3v1.1 tag: the 128 bytes at the end of an MP3 file holding
 * title, artist, album, year, comment, track number and an ID3v1 genre number.
 */
public class ID3v11Tag extends Tag
{
    /** The ID3v1 genres, by number. */
    static final List<String> GENRES = List.of("Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
            "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock",
            "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno",
            "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid",
            "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space",
            "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave",
            "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult",
            "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave",
            "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka",
            "Retro", "Musical", "Rock & Roll", "Hard Rock");

    private static final FieldKey[] KEYS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.YEAR, FieldKey.COMMENT};
    private static final int[] OFFSETS = {3, 33, 63, 93, 97};
    private static final int[] LENGTHS = {30, 30, 30, 4, 28};

    /**
     * @return the ID3v1 number of the genre, or -1 when it has none
     */
    static int genreIndex(String genre)
    {
        for (int i = 0; i < GENRES.size(); i++)
        {
            if (GENRES.get(i).equalsIgnoreCase(genre))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the tag from its 128 bytes.
     */
    public static ID3v11Tag read(byte[] b)
    {
        ID3v11Tag tag = new ID3v11Tag();
        boolean hasTrack = b[125] == 0 && b[126] != 0;
        for (int i = 0; i < KEYS.length; i++)
        {
            int length = i == 4 && !hasTrack ? 30 : LENGTHS[i];
            String value = new String(b, OFFSETS[i], length, ISO_8859_1).split("\0", 2)[0].trim();
            if (!value.isEmpty())
            {
                tag.put(tag.idOf(KEYS[i]), value, null);
            }
        }
        if (hasTrack)
        {
            tag.put(tag.idOf(FieldKey.TRACK), String.valueOf(b[126] & 0xFF), null);
        }
        // A genre byte of 80 or more gives no genre here, because this stub lists only the ID3v1
        // genres 0 to 79. The library's genre list goes on past 79 with the Winamp extension
        // genres.
        if ((b[127] & 0xFF) < GENRES.size())
        {
            tag.put(tag.idOf(FieldKey.GENRE), GENRES.get(b[127] & 0xFF), null);
        }
        return tag;
    }

    /**
     * @return the tag as its 128 bytes
     */
    public byte[] toBytes()
    {
        byte[] b = new byte[128];
        System.arraycopy("TAG".getBytes(ISO_8859_1), 0, b, 0, 3);
        for (int i = 0; i < KEYS.length; i++)
        {
            byte[] value = getFirst(KEYS[i]).getBytes(ISO_8859_1);
            System.arraycopy(value, 0, b, OFFSETS[i], Math.min(value.length, LENGTHS[i]));
        }
        String track = getFirst(FieldKey.TRACK);
        b[126] = (byte) (track.isEmpty() ? 0 : Math.min(255, Integer.parseInt(track)));
        int genre = genreIndex(getFirst(FieldKey.GENRE));
        b[127] = (byte) (genre < 0 ? 255 : genre);
        return b;
    }
}

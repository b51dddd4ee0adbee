package org.jaudiotagger.tag.vorbiscomment;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;

/**
 * Stand-in for the tag library's Vorbis comment tag: a vendor string and NAME=value comments, names
 * held in upper case. The album artist is read from ALBUMARTIST, else from the JRiver name
 * "ALBUM ARTIST", and written to one or both as the Vorbis album artist option says.
 */
public class VorbisCommentTag extends Tag
{
    private static final String JRIVER = VorbisCommentFieldKey.ALBUMARTIST_JRIVER.getFieldName();

    private String vendor = "";

    @Override
    protected String idOf(FieldKey key)
    {
        return vorbisName(key);
    }

    @Override
    protected int partOf(FieldKey key)
    {
        return -1;
    }

    /**
     * @return the first value of the comment, or "" when there is none
     */
    public String getFirst(VorbisCommentFieldKey key)
    {
        List<String> values = values(key.getFieldName());
        return values.isEmpty() ? "" : values.get(0);
    }

    @Override
    public List<String> getAll(FieldKey key)
    {
        List<String> values = super.getAll(key);
        return key == FieldKey.ALBUM_ARTIST && values.isEmpty() ? values(JRIVER) : values;
    }

    @Override
    public void addField(FieldKey key, String value) throws FieldDataInvalidException
    {
        VorbisAlbumArtistSaveOptions option = TagOptionSingleton.getInstance().getVorbisAlbumArtistSaveOptions();
        if (key != FieldKey.ALBUM_ARTIST || option != VorbisAlbumArtistSaveOptions.WRITE_JRIVER_ALBUMARTIST_AND_DELETE_ALBUMARTIST)
        {
            super.addField(key, value);
        }
        if (key == FieldKey.ALBUM_ARTIST && option != VorbisAlbumArtistSaveOptions.WRITE_ALBUMARTIST_AND_DELETE_JRIVER_ALBUMARTIST)
        {
            put(JRIVER, value, null);
        }
    }

    @Override
    public void deleteField(FieldKey key)
    {
        super.deleteField(key);
        if (key == FieldKey.ALBUM_ARTIST)
        {
            remove(JRIVER);
        }
    }

    /**
     * Reads the vendor and comments from the body of a comment packet or FLAC block.
     */
    protected void read(byte[] data)
    {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        vendor = string(b);
        for (int n = b.getInt(); n > 0; n--)
        {
            String comment = string(b);
            int eq = comment.indexOf('=');
            if (eq > 0)
            {
                put(comment.substring(0, eq).toUpperCase(Locale.ROOT), comment.substring(eq + 1), null);
            }
        }
    }

    private static String string(ByteBuffer b)
    {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return new String(s, UTF_8);
    }

    /**
     * @return the vendor and comments as the body of a FLAC block
     */
    protected byte[] toBytes()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeString(out, vendor);
        out.writeBytes(littleEndian(entries.size()));
        for (Entry e : entries)
        {
            writeString(out, e.id() + "=" + e.text());
        }
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String s)
    {
        byte[] b = s.getBytes(UTF_8);
        out.writeBytes(littleEndian(b.length));
        out.writeBytes(b);
    }

    private static byte[] littleEndian(int n)
    {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(n).array();
    }
}

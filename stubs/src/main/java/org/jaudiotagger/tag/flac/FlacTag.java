package org.jaudiotagger.tag.flac;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/**
 * Stand-in for the tag library's FLAC tag: the VORBIS_COMMENT block and the PICTURE blocks of a
 * FLAC file. Its comments are its own, so it is its own Vorbis comment tag.
 */
public class FlacTag extends VorbisCommentTag
{
    /** FLAC metadata block type of the Vorbis comments. */
    public static final int VORBIS_COMMENT = 4;
    /** FLAC metadata block type of an image. */
    public static final int PICTURE = 6;

    /**
     * @return this tag, which holds the Vorbis comments
     */
    public VorbisCommentTag getVorbisCommentTag()
    {
        return this;
    }

    /**
     * Reads a VORBIS_COMMENT or PICTURE block body.
     */
    public void readBlock(int type, byte[] data)
    {
        if (type == VORBIS_COMMENT)
        {
            read(data);
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        Artwork image = new Artwork();
        image.setPictureType(b.getInt());
        image.setMimeType(new String(bytes(b), ISO_8859_1));
        image.setDescription(new String(bytes(b), UTF_8));
        image.setWidth(b.getInt());
        image.setHeight(b.getInt());
        b.getLong();
        image.setBinaryData(bytes(b));
        artwork.add(image);
    }

    private static byte[] bytes(ByteBuffer b)
    {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        return s;
    }

    /**
     * @return the VORBIS_COMMENT block body then each PICTURE block body, each led by its type byte
     */
    public List<byte[]> toBlocks()
    {
        List<byte[]> blocks = new ArrayList<>();
        byte[] comments = toBytes();
        blocks.add(ByteBuffer.allocate(1 + comments.length).put((byte) VORBIS_COMMENT).put(comments).array());
        for (Artwork image : artwork)
        {
            byte[] mime = Objects.toString(image.getMimeType(), "").getBytes(ISO_8859_1);
            byte[] desc = Objects.toString(image.getDescription(), "").getBytes(UTF_8);
            byte[] data = image.getBinaryData();
            blocks.add(ByteBuffer.allocate(1 + 32 + mime.length + desc.length + data.length).put((byte) PICTURE)
                    .putInt(image.getPictureType() < 0 ? 3 : image.getPictureType()).putInt(mime.length).put(mime)
                    .putInt(desc.length).put(desc).putInt(image.getWidth()).putInt(image.getHeight()).putLong(0)
                    .putInt(data.length).put(data).array());
        }
        return blocks;
    }
}

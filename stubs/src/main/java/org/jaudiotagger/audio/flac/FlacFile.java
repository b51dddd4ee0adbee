/*
 * Parses a FLAC stream, skipping a leading ID3v2 tag, into an audio header from STREAMINFO and a
 * FlacTag from the VORBIS_COMMENT and PICTURE blocks; other blocks are kept raw and old padding is
 * dropped. On write, the blocks are laid out again with padding that fills the old space when it
 * fits (space 1000, needed 900 gives 96 padding bytes), else 4096 bytes, and audioStart moves to
 * the new end.
 */
package org.jaudiotagger.audio.flac;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

/**
 * Stand-in for the tag library's reading and writing of FLAC files: the audio header from the
 * STREAMINFO block, the tag from the VORBIS_COMMENT and PICTURE blocks. On commit the metadata
 * blocks are written again, in the space of the old ones (using their padding) when they fit,
 * else the audio is moved to make room. Other blocks are kept as they are.
 */
public class FlacFile extends AudioFile
{
    private static final int PADDING = 4096;

    private final List<byte[]> otherBlocks = new ArrayList<>();
    private long metadataStart;
    private long audioStart;

    /**
     * Reads the metadata blocks of the file.
     *
     * @throws CannotReadException when the file is not a FLAC stream
     */
    public FlacFile(File file) throws IOException, CannotReadException
    {
        super(file, "flac");
        FlacTag flacTag = new FlacTag();
        byte[] streamInfo = null;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
        {
            byte[] header = new byte[10];
            raf.readFully(header);
            String id = new String(header, 0, 4, ISO_8859_1);
            metadataStart = id.startsWith("ID3") ? 10 + AbstractID3v2Tag.int32(header, 6, true) + 4 : 4;
            raf.seek(metadataStart - 4);
            raf.readFully(header, 0, 4);
            if (!new String(header, 0, 4, ISO_8859_1).equals("fLaC"))
            {
                throw new CannotReadException(file.getPath() + " is not a FLAC file");
            }
            boolean last = false;
            while (!last)
            {
                int type = raf.read();
                last = (type & 0x80) != 0;
                type &= 0x7F;
                byte[] data = new byte[raf.read() << 16 | raf.read() << 8 | raf.read()];
                raf.readFully(data);
                if (type == FlacTag.VORBIS_COMMENT || type == FlacTag.PICTURE)
                {
                    flacTag.readBlock(type, data);
                }
                else if (type != 1)
                {
                    streamInfo = type == 0 ? data : streamInfo;
                    otherBlocks.add(block(type, data));
                }
            }
            audioStart = raf.getFilePointer();
        }
        if (streamInfo == null || streamInfo.length < 18)
        {
            throw new CannotReadException(file.getPath() + " has no FLAC STREAMINFO block");
        }
        tag = flacTag;
        byte[] s = streamInfo;
        int sampleRate = (s[10] & 0xFF) << 12 | (s[11] & 0xFF) << 4 | (s[12] & 0xFF) >> 4;
        int bits = ((s[12] & 1) << 4 | (s[13] & 0xFF) >> 4) + 1;
        long samples = (s[13] & 0x0FL) << 32 | (s[14] & 0xFFL) << 24 | (s[15] & 0xFF) << 16 | (s[16] & 0xFF) << 8 | (s[17] & 0xFF);
        double seconds = sampleRate > 0 ? samples / (double) sampleRate : 0;
        long bitRate = seconds > 0 ? Math.round((file.length() - audioStart) * 8 / seconds / 1000) : 0;
        audioHeader = new AudioHeader("FLAC", "FLAC " + bits + " bits", seconds, bitRate, sampleRate, bits, ((s[12] >> 1) & 7) + 1);
    }

    private static byte[] block(int type, byte[] data)
    {
        byte[] b = new byte[data.length + 1];
        b[0] = (byte) type;
        System.arraycopy(data, 0, b, 1, data.length);
        return b;
    }

    @Override
    protected Tag createDefaultTag()
    {
        return new FlacTag();
    }

    @Override
    protected void write() throws IOException
    {
        List<byte[]> blocks = new ArrayList<>(otherBlocks);
        blocks.addAll(((FlacTag) tag).toBlocks());
        long needed = 0;
        for (byte[] b : blocks)
        {
            needed += 3 + b.length;
        }
        long space = audioStart - metadataStart;
        if (needed != space)
        {
            blocks.add(block(1, new byte[(int) (needed + 4 <= space ? space - needed - 4 : PADDING)]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < blocks.size(); i++)
        {
            byte[] b = blocks.get(i);
            int length = b.length - 1;
            out.write(b[0] | (i == blocks.size() - 1 ? 0x80 : 0));
            out.write(length >> 16);
            out.write(length >> 8);
            out.write(length);
            out.write(b, 1, length);
        }
        replace(file, metadataStart, audioStart, out.toByteArray());
        audioStart = metadataStart + out.size();
    }
}

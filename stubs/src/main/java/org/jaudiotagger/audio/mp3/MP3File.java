package org.jaudiotagger.audio.mp3;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v11Tag;

/**
 * Stand-in for the tag library's MP3File: the ID3v2 tag at the start, the ID3v1 tag at the end, and
 * the audio header from the first MPEG frame (with its Xing, Info or VBRI header when there is one).
 * On commit the ID3v2 tag is written in the space of the old one when it fits, else the audio is
 * moved to make room.
 */
public class MP3File extends AudioFile
{
    private static final int[][] BIT_RATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private long audioStart;
    private ID3v11Tag id3v1Tag;
    private boolean id3v1OnDisk;

    /**
     * Reads the tags and audio header of the file.
     *
     * @throws InvalidAudioFrameException when no MPEG audio frame is found
     */
    public MP3File(File file) throws IOException, InvalidAudioFrameException
    {
        super(file, "mp3");
        try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
        {
            long length = raf.length();
            byte[] header = new byte[10];
            if (length >= 10)
            {
                raf.readFully(header);
            }
            if (new String(header, 0, 3, ISO_8859_1).equals("ID3"))
            {
                byte[] body = new byte[(int) Math.min(AbstractID3v2Tag.int32(header, 6, true), length - 10)];
                raf.readFully(body);
                tag = AbstractID3v2Tag.read(header, body);
                audioStart = 10 + body.length + ((header[5] & 0x10) != 0 ? 10 : 0);
            }
            long audioEnd = length;
            if (length >= 128 + audioStart)
            {
                byte[] v1 = new byte[128];
                raf.seek(length - 128);
                raf.readFully(v1);
                if (new String(v1, 0, 3, ISO_8859_1).equals("TAG"))
                {
                    id3v1Tag = ID3v11Tag.read(v1);
                    id3v1OnDisk = true;
                    audioEnd -= 128;
                }
            }
            for (int scan = 1 << 16; audioHeader == null; scan <<= 4)
            {
                byte[] audio = new byte[(int) Math.max(0, Math.min(audioEnd - audioStart, scan))];
                raf.seek(audioStart);
                raf.readFully(audio);
                audioHeader = readAudioHeader(audio, audioEnd - audioStart);
                if (audioHeader == null && (audio.length < scan || scan >= 1 << 20))
                {
                    throw new InvalidAudioFrameException("No MPEG audio frame found in " + file.getPath());
                }
            }
        }
    }

    /**
     * @return the header of the first MPEG frame in the bytes (followed by a like frame when the
     * bytes reach that far), or null when there is none
     */
    private static AudioHeader readAudioHeader(byte[] b, long audioBytes)
    {
        for (int i = 0; i + 4 <= b.length; i++)
        {
            int h = int32(b, i);
            int version = (h >>> 19) & 3;
            int layer = 4 - ((h >>> 17) & 3);
            int bitRateIndex = (h >>> 12) & 15;
            int sampleRateIndex = (h >>> 10) & 3;
            if ((h >>> 21) != 0x7FF || version == 1 || layer == 4 || bitRateIndex == 0 || bitRateIndex == 15 || sampleRateIndex == 3)
            {
                continue;
            }
            int kbps = BIT_RATES[version == 3 ? layer - 1 : layer == 1 ? 3 : 4][bitRateIndex];
            int sampleRate = SAMPLE_RATES[sampleRateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
            int samplesPerFrame = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
            int padding = (h >>> 9) & 1;
            int frameLength = layer == 1 ? (12000 * kbps / sampleRate + padding) * 4 : samplesPerFrame / 8 * 1000 * kbps / sampleRate + padding;
            if (i + frameLength + 4 <= b.length && (int32(b, i + frameLength) & 0xFFFE0C00) != (h & 0xFFFE0C00))
            {
                continue;
            }
            boolean mono = ((h >>> 6) & 3) == 3;
            int xing = i + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            long frames = 0;
            long bytes = audioBytes - i;
            String encoder = null;
            String tagId = xing + 8 <= b.length ? new String(b, xing, 4, ISO_8859_1) : "";
            if (tagId.equals("Xing") || tagId.equals("Info"))
            {
                int flags = int32(b, xing + 4);
                int pos = xing + 8;
                frames = (flags & 1) != 0 ? int32(b, pos) & 0xFFFFFFFFL : 0;
                pos += (flags & 1) != 0 ? 4 : 0;
                bytes = (flags & 2) != 0 ? int32(b, pos) & 0xFFFFFFFFL : bytes;
                pos += ((flags & 2) != 0 ? 4 : 0) + ((flags & 4) != 0 ? 100 : 0) + ((flags & 8) != 0 ? 4 : 0);
                encoder = pos + 9 <= b.length ? new String(b, pos, 9, ISO_8859_1).trim() : null;
            }
            else if (i + 54 <= b.length && new String(b, i + 36, 4, ISO_8859_1).equals("VBRI"))
            {
                bytes = int32(b, i + 46) & 0xFFFFFFFFL;
                frames = int32(b, i + 50) & 0xFFFFFFFFL;
            }
            double seconds = frames > 0 ? frames * (double) samplesPerFrame / sampleRate : bytes * 8.0 / (kbps * 1000);
            long bitRate = frames > 0 && seconds > 0 ? Math.round(bytes * 8 / seconds / 1000) : kbps;
            String format = "MPEG-" + (version == 3 ? "1" : version == 2 ? "2" : "2.5") + " Layer " + layer;
            boolean named = encoder != null && encoder.matches("\\p{Alpha}[\\p{Graph} ]*");
            return new AudioHeader(format, named ? encoder : format, seconds, bitRate, sampleRate, 16, mono ? 1 : 2);
        }
        return null;
    }

    private static int int32(byte[] b, int pos)
    {
        return pos + 4 > b.length ? 0 : (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
    }

    /**
     * @return the ID3v2 tag, or null when the file has none
     */
    public AbstractID3v2Tag getID3v2Tag()
    {
        return (AbstractID3v2Tag) tag;
    }

    /**
     * @return whether the file has an ID3v1 tag (or one has been set)
     */
    public boolean hasID3v1Tag()
    {
        return id3v1Tag != null;
    }

    /**
     * @return the ID3v1 tag, or null
     */
    public ID3v11Tag getID3v1Tag()
    {
        return id3v1Tag;
    }

    /**
     * @param id3v1Tag the ID3v1 tag to write on commit
     */
    public void setID3v1Tag(ID3v11Tag id3v1Tag)
    {
        this.id3v1Tag = id3v1Tag;
    }

    @Override
    protected Tag createDefaultTag()
    {
        return AbstractID3v2Tag.create(TagOptionSingleton.getInstance().getID3V2Version());
    }

    @Override
    protected Tag convert(Tag tag)
    {
        return AbstractID3v2Tag.convert((AbstractID3v2Tag) tag, TagOptionSingleton.getInstance().getID3V2Version());
    }

    @Override
    protected void write() throws IOException
    {
        long length = file.length();
        replace(file, id3v1OnDisk ? length - 128 : length, length, id3v1Tag != null ? id3v1Tag.toBytes() : new byte[0]);
        id3v1OnDisk = id3v1Tag != null;
        byte[] id3v2 = tag == null || tag.isEmpty() ? new byte[0] : getID3v2Tag().toBytes(audioStart);
        replace(file, 0, audioStart, id3v2);
        audioStart = id3v2.length;
    }
}

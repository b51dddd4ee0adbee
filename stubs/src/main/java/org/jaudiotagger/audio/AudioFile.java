package org.jaudiotagger.audio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.Tag;

/**
 * Stand-in for the tag library's AudioFile: a file read by AudioFileIO with its tag and audio
 * header. The subclass of each format writes the tag back into the file on commit.
 */
public abstract class AudioFile
{
    protected final File file;
    protected Tag tag;
    protected AudioHeader audioHeader;
    private final String ext;

    protected AudioFile(File file, String ext)
    {
        this.file = file;
        this.ext = ext;
    }

    /**
     * @return the file
     */
    public File getFile()
    {
        return file;
    }

    /**
     * @return the file extension without the dot, such as "mp3"
     */
    public String getExt()
    {
        return ext;
    }

    /**
     * @return the tag, or null when the file has none
     */
    public Tag getTag()
    {
        return tag;
    }

    /**
     * @return the length, bit rate, sample rate, channels and format read from the audio itself
     */
    public AudioHeader getAudioHeader()
    {
        return audioHeader;
    }

    /**
     * Writes the tag (with its changes) into the file.
     *
     * @throws CannotWriteException when the file cannot be written
     */
    public void commit() throws CannotWriteException
    {
        try
        {
            write();
        }
        catch (IOException ex)
        {
            throw new CannotWriteException("Unable to write tag to " + file.getPath() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes the tag into the file.
     */
    protected abstract void write() throws IOException;

    /**
     * @return a new empty tag of the kind the format writes
     */
    protected abstract Tag createDefaultTag();

    /**
     * @return the tag in the kind the format now writes (itself when it already is)
     */
    protected Tag convert(Tag tag)
    {
        return tag;
    }

    /**
     * @return the tag, or a new default one that is not set on the file
     */
    public Tag getTagOrCreateDefault()
    {
        return tag != null ? tag : createDefaultTag();
    }

    /**
     * @return the tag, or a new default one that becomes the file's tag
     */
    public Tag getTagOrCreateAndSetDefault()
    {
        tag = getTagOrCreateDefault();
        return tag;
    }

    /**
     * @return the tag converted to the version to write, or a new default one, not set on the file
     */
    public Tag getTagAndConvertOrCreateDefault()
    {
        return tag != null ? convert(tag) : createDefaultTag();
    }

    /**
     * @return the tag converted to the version to write, or a new default one, set on the file
     */
    public Tag getTagAndConvertOrCreateAndSetDefault()
    {
        tag = getTagAndConvertOrCreateDefault();
        return tag;
    }

    /**
     * Replaces the bytes from start to end of the file with the data, moving what follows.
     */
    protected static void replace(File file, long start, long end, byte[] data) throws IOException
    {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
        {
            long length = raf.length();
            long shift = data.length - (end - start);
            byte[] buffer = new byte[1 << 16];
            if (shift > 0)
            {
                for (long pos = length; pos > end; )
                {
                    int n = (int) Math.min(buffer.length, pos - end);
                    pos -= n;
                    raf.seek(pos);
                    raf.readFully(buffer, 0, n);
                    raf.seek(pos + shift);
                    raf.write(buffer, 0, n);
                }
            }
            else if (shift < 0)
            {
                for (long pos = end; pos < length; pos += buffer.length)
                {
                    int n = (int) Math.min(buffer.length, length - pos);
                    raf.seek(pos);
                    raf.readFully(buffer, 0, n);
                    raf.seek(pos + shift);
                    raf.write(buffer, 0, n);
                }
                raf.setLength(length + shift);
            }
            raf.seek(start);
            raf.write(data);
        }
    }
}

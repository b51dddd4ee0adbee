package org.jaudiotagger.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.NoReadPermissionsException;
import org.jaudiotagger.audio.flac.FlacFile;
import org.jaudiotagger.audio.mp3.MP3File;

/**
 * Stand-in for the tag library's reader: opens MP3 and FLAC files by their extension.
 */
public final class AudioFileIO
{
    private AudioFileIO()
    {
    }

    /**
     * Reads the tag and audio header of the file.
     *
     * @throws FileNotFoundException       when the file does not exist
     * @throws NoReadPermissionsException  when the file may not be read
     * @throws CannotReadException         when the file is not an MP3 or FLAC file
     * @throws InvalidAudioFrameException  when an MP3 file holds no MPEG audio frame
     */
    public static AudioFile read(File file) throws CannotReadException, IOException, InvalidAudioFrameException
    {
        if (!file.exists())
        {
            throw new FileNotFoundException(file.getPath() + " does not exist");
        }
        if (!file.canRead())
        {
            throw new NoReadPermissionsException("No permission to read " + file.getPath());
        }
        String name = file.getName();
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))
        {
            case "mp3":
                return new MP3File(file);
            case "flac":
                return new FlacFile(file);
            default:
                throw new CannotReadException("Unsupported audio format: " + file.getPath());
        }
    }
}

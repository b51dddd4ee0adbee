package com.bravaza.songkong.analyse.general;

import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

/**
 * Is this a HDTrack
 */
public class HighDefinition
{
    /**
     * Anything with 24 or more bits per sample counts as HD; 16-bit does not.
     */
    public static final int HD_BITS_PER_SAMPLE = 24;

    public static final String ALBUM_HD = " [HD]";

    public static final String ALBUM_MIXED = " [MIXED]";

    /**
     * Return true if this track is a HDTrack
     *
     * @param song
     * @return
     */
    public static boolean isHD(Song song)
    {
        // isDsf alone is enough for HD, whatever the bit depth.
        return (Integer.valueOf(song.getAudioBitsPerSample()) >= HD_BITS_PER_SAMPLE) || song.isDsf();
    }

    /**
     * Return true if this track is a HDTrack
     *
     * @param songFile
     * @return
     */
    public static boolean isHD(SongFile songFile)
    {
        return (Integer.valueOf(songFile.getAudioBitsPerSample()) >= HD_BITS_PER_SAMPLE) || songFile.isDsf();
    }
}

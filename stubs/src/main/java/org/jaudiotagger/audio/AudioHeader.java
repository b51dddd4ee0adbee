package org.jaudiotagger.audio;

/**
 * Stand-in for the tag library's AudioHeader: what the audio stream of a file says about itself.
 */
public class AudioHeader
{
    private final String format;
    private final String encodingType;
    private final double seconds;
    private final long bitRate;
    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;

    /**
     * @param format        the format, such as "MPEG-1 Layer 3" or "FLAC"
     * @param encodingType  the encoder or encoding, such as "LAME3.100" or "FLAC 16 bits"
     * @param seconds       the length in seconds
     * @param bitRate       the bit rate in kbps
     * @param sampleRate    the sample rate in Hz
     * @param bitsPerSample the bits per sample
     * @param channels      the number of channels
     */
    public AudioHeader(String format, String encodingType, double seconds, long bitRate, int sampleRate, int bitsPerSample, int channels)
    {
        this.format = format;
        this.encodingType = encodingType;
        this.seconds = seconds;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    /**
     * @return the length in whole seconds
     */
    public int getTrackLength()
    {
        return (int) Math.round(seconds);
    }

    /**
     * @return the length in seconds
     */
    public double getPreciseTrackLength()
    {
        return seconds;
    }

    /**
     * @return the bit rate in kbps
     */
    public long getBitRateAsNumber()
    {
        return bitRate;
    }

    /**
     * @return the bits per sample
     */
    public int getBitsPerSample()
    {
        return bitsPerSample;
    }

    /**
     * @return the sample rate in Hz, such as "44100"
     */
    public String getSampleRate()
    {
        return String.valueOf(sampleRate);
    }

    /**
     * @return the format, such as "MPEG-1 Layer 3" or "FLAC"
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @return the encoder or encoding, such as "LAME3.100" or "FLAC 16 bits"
     */
    public String getEncodingType()
    {
        return encodingType;
    }

    /**
     * @return the number of channels, such as "2"
     */
    public String getChannels()
    {
        return String.valueOf(channels);
    }
}

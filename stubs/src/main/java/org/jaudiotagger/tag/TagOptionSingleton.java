package org.jaudiotagger.tag;

import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.Set;

import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.audio.wav.WavSaveOrder;
import org.jaudiotagger.tag.reference.ID3V2Version;
import org.jaudiotagger.tag.vorbiscomment.VorbisAlbumArtistSaveOptions;

/**
 * Stand-in for the tag library's process-wide options: the ID3v2 version of new and converted tags,
 * the charset that overrides ISO-8859-1 text when ID3 frames are read, number padding, genre
 * writing and the Vorbis album artist rule. The WAV options and the iTunes artwork flag are only
 * kept, since this stand-in reads no WAV files.
 */
public final class TagOptionSingleton
{
    private static final TagOptionSingleton INSTANCE = new TagOptionSingleton();

    private ID3V2Version id3v2Version;
    private Charset overrideCharset;
    private boolean overrideCharsetForId3;
    private boolean overrideCharsetForInfo;
    private final Set<FieldKey> overrideCharsetFields = EnumSet.noneOf(FieldKey.class);
    private boolean padNumbers;
    private boolean apicDescriptionITunesCompatible;
    private boolean writeMp3GenresAsText;
    private boolean writeWavForTwonky;
    private WavOptions wavOptions;
    private WavSaveOptions wavSaveOptions;
    private WavSaveOrder wavSaveOrder;
    private VorbisAlbumArtistSaveOptions vorbisAlbumArtistSaveOptions;

    private TagOptionSingleton()
    {
        setToDefault();
    }

    /**
     * @return the one instance
     */
    public static TagOptionSingleton getInstance()
    {
        return INSTANCE;
    }

    /**
     * Puts every option back to its default.
     */
    public void setToDefault()
    {
        id3v2Version = ID3V2Version.ID3_V23;
        overrideCharset = null;
        overrideCharsetForId3 = false;
        overrideCharsetForInfo = false;
        overrideCharsetFields.clear();
        padNumbers = false;
        apicDescriptionITunesCompatible = false;
        writeMp3GenresAsText = true;
        writeWavForTwonky = false;
        wavOptions = WavOptions.READ_ID3_ONLY_AND_SYNC;
        wavSaveOptions = WavSaveOptions.SAVE_BOTH_AND_SYNC;
        wavSaveOrder = WavSaveOrder.ID3_THEN_INFO;
        vorbisAlbumArtistSaveOptions = VorbisAlbumArtistSaveOptions.WRITE_ALBUMARTIST_AND_DELETE_JRIVER_ALBUMARTIST;
    }

    /**
     * @return the ID3v2 version of new and converted tags
     */
    public ID3V2Version getID3V2Version()
    {
        return id3v2Version;
    }

    /**
     * @param version the ID3v2 version of new and converted tags
     */
    public void setID3V2Version(ID3V2Version version)
    {
        this.id3v2Version = version;
    }

    /**
     * @param charset charset for ISO-8859-1 text of ID3 frames, or null for none
     */
    public void setOverrideCharset(Charset charset)
    {
        this.overrideCharset = charset;
    }

    /**
     * @param override whether the override charset applies to ID3 frames
     */
    public void setOverrideCharsetForId3(boolean override)
    {
        this.overrideCharsetForId3 = override;
    }

    /**
     * @param override whether the override charset applies to WAV INFO chunks
     */
    public void setOverrideCharsetForInfo(boolean override)
    {
        this.overrideCharsetForInfo = override;
    }

    /**
     * Limits the override charset to the fields added here (all fields while none is added).
     */
    public void addOverrideCharsetFields(FieldKey key)
    {
        overrideCharsetFields.add(key);
    }

    /**
     * @return the charset to read ISO-8859-1 text of the ID3 frame with this id, or null for none
     */
    public Charset getOverrideCharsetForId3(String frameId)
    {
        if (overrideCharset == null || !overrideCharsetForId3)
        {
            return null;
        }
        for (FieldKey key : overrideCharsetFields)
        {
            if (key.id3.equalsIgnoreCase(frameId))
            {
                return overrideCharset;
            }
        }
        return overrideCharsetFields.isEmpty() ? overrideCharset : null;
    }

    /**
     * @param padNumbers whether a one digit track or disc number is written with a leading zero
     */
    public void setPadNumbers(boolean padNumbers)
    {
        this.padNumbers = padNumbers;
    }

    /**
     * @return whether a one digit track or disc number is written with a leading zero
     */
    public boolean isPadNumbers()
    {
        return padNumbers;
    }

    /**
     * @param compatible whether artwork descriptions are kept iTunes compatible
     */
    public void setAPICDescriptionITunesCompatible(boolean compatible)
    {
        this.apicDescriptionITunesCompatible = compatible;
    }

    /**
     * @param asText whether MP3 genres are written as text rather than as ID3v1 genre numbers
     */
    public void setWriteMp3GenresAsText(boolean asText)
    {
        this.writeMp3GenresAsText = asText;
    }

    /**
     * @return whether MP3 genres are written as text rather than as ID3v1 genre numbers
     */
    public boolean isWriteMp3GenresAsText()
    {
        return writeMp3GenresAsText;
    }

    /**
     * @param twonky whether WAV files are written for Twonky
     */
    public void setWriteWavForTwonky(boolean twonky)
    {
        this.writeWavForTwonky = twonky;
    }

    /**
     * @return which WAV tags are read
     */
    public WavOptions getWavOptions()
    {
        return wavOptions;
    }

    /**
     * @param wavOptions which WAV tags are read
     */
    public void setWavOptions(WavOptions wavOptions)
    {
        this.wavOptions = wavOptions;
    }

    /**
     * @return which WAV tags are saved
     */
    public WavSaveOptions getWavSaveOptions()
    {
        return wavSaveOptions;
    }

    /**
     * @param wavSaveOptions which WAV tags are saved
     */
    public void setWavSaveOptions(WavSaveOptions wavSaveOptions)
    {
        this.wavSaveOptions = wavSaveOptions;
    }

    /**
     * @param wavSaveOrder the order WAV tags are saved in
     */
    public void setWavSaveOrder(WavSaveOrder wavSaveOrder)
    {
        this.wavSaveOrder = wavSaveOrder;
    }

    /**
     * @return which Vorbis album artist fields are written
     */
    public VorbisAlbumArtistSaveOptions getVorbisAlbumArtistSaveOptions()
    {
        return vorbisAlbumArtistSaveOptions;
    }

    /**
     * @param options which Vorbis album artist fields are written
     */
    public void setVorbisAlbumArtistSaveOptions(VorbisAlbumArtistSaveOptions options)
    {
        this.vorbisAlbumArtistSaveOptions = options;
    }
}

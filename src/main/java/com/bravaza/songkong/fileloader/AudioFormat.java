/*
 * Lists the audio formats handled here, each with a lowercase file suffix, an ID3 flag and a
 * lossless flag. A static map filled from values() turns file names or suffixes back into a
 * constant. Lookups lowercase the suffix, and an unknown suffix yields null rather than NONE, so
 * isValidFileType and isBrowserSupportsFormat treat null as unsupported. The is...Encoder methods
 * group constants by container family.
 */
package com.bravaza.songkong.fileloader;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFile;

/**
 * All the different types of file (supported by JAudioTagger)
 */
public enum AudioFormat
{
    NONE(""           ,false,false),
    DSF("dsf"         ,true,true),
    MP3("mp3"         ,true,false),
    OGG("ogg"         ,false,false),
    FLAC("flac"       ,false,true),
    M4A("m4a"         ,false,false),
    MP4("mp4"         ,false,false),
    M4P("m4p"         ,false,false),
    WMA("wma"         ,false,false),
    M4B("m4b"         ,false,false),
    AIF("aif"         ,true,true),
    AIFF("aiff"       ,true,true),
    AIFC("aifc"       ,true,true),
    WAV("wav"         ,true,true),;

    private  String fileSuffix;
    private  boolean isSupportsID3;
    private boolean isLossless;
    /**
     * Keyed by suffix, including the empty suffix of NONE; filled once in the static block below.
     */
    private static final HashMap<String, AudioFormat> reverseMap = new HashMap<String, AudioFormat>();

    static
    {
        for (AudioFormat audioFormat : AudioFormat.values())
        {
            reverseMap.put(audioFormat.getFileSuffix(), audioFormat);
        }
    }

    AudioFormat(String fileSuffix,boolean isSupportsID3,boolean isLossless)
    {
        this.fileSuffix=fileSuffix;
        this.isSupportsID3=isSupportsID3;
        this.isLossless=isLossless;
    }

    public String getFileSuffix()
    {
        return fileSuffix;
    }

    public static boolean isValidFileType(File file)
    {
        String filename = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is looked up, so a file named just
        // "wav" maps to WAV. A trailing dot gives the empty suffix, which maps to NONE and is
        // rejected.
        int index = filename.lastIndexOf('.');
        String fileSuffix = filename.substring(index + 1);
        AudioFormat af = getFormatForSuffix(fileSuffix);
        return af != null && af != AudioFormat.NONE;
    }

    public boolean isSupportsID3()
    {
        return isSupportsID3;
    }

    //Web player supported formats
    public static boolean isBrowserSupportsFormat(File file)
    {
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        String fileSuffix = filename.substring(index + 1);
        AudioFormat af = getFormatForSuffix(fileSuffix);
        if(af==AudioFormat.MP3 || af==AudioFormat.WAV || af==AudioFormat.OGG
         || af ==AudioFormat.MP4 || af ==AudioFormat.M4A || af ==AudioFormat.FLAC )
            return true;
        return false;
    }

    /**
     * Only M4P is excluded; any other value, including NONE and null, returns true.
     */
    public static boolean isSupportsFingerprinting(AudioFormat af)
    {
        if(af==AudioFormat.M4P)
        {
            return false;
        }
        return true;
    }

    public static AudioFormat getFormatForSuffix(String suffix)
    {
        return reverseMap.get(suffix.toLowerCase(Locale.UK));
    }


    public static AudioFormat getAudioFormatForFile(File file)
    {
        return getAudioFormatForFilename(file.getName());
    }

    /**
     * Unlike getFormatForSuffix, a name with no dot gives NONE instead of null. "Track.FLAC" is
     * lowercased and cut after the last dot to "flac", giving FLAC, while "notes.txt" gives null.
     */
    public static AudioFormat getAudioFormatForFilename(String filename)
    {
        if(!filename.contains("."))
        {
            return AudioFormat.NONE;
        }
        return getFormatForSuffix(filename.toLowerCase().substring(filename.toLowerCase().lastIndexOf(".")+1));
    }

    public static AudioFormat getAudioFormatForAudioFile(AudioFile af)
    {
        return getFormatForSuffix(af.getExt());
    }

    public boolean isOggEncoder()
    {
        return this == OGG;
    }

    public boolean isMp3Encoder()
    {
        return this == MP3;
    }

    public boolean isFlacEncoder()
    {
        return this == FLAC;
    }

    public boolean isWmaEncoder()
    {
        return this == WMA;
    }

    public boolean isWavEncoder()
    {
        return this == WAV;
    }

    public boolean isAifEncoder()
    {
        return this == AIF || this ==AIFC || this ==AIFF;
    }

    /**
     * All four MP4-family suffixes count as MP4 encoders.
     */
    public boolean isMp4Encoder()
    {
        return this == MP4 || this == M4A || this == M4P || this == M4B;
    }

    public boolean isLossless()
    {
        return isLossless;
    }

    public boolean isDsfEncoder()
    {
        return this == DSF;
    }

    public static void main(String[] args)
    {
        System.out.println(getFormatForSuffix("fred."));
    }
}

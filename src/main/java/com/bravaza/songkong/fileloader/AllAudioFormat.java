package com.bravaza.songkong.fileloader;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * All the different types of file (supported by JAudioTagger)
 *
 * This class is used for displaying all formats that SongKong may find in the users collection,
 * it includes those where SongKong can only make other kinds of modifications such as renaming/tidy etc
 * for doing more than this refer to AudioFormat
 */
public enum AllAudioFormat
{
    NONE(""),
    DSF("dsf"),
    MP3("mp3"),
    OGG("ogg"),
    FLAC("flac"),
    M4A("m4a"),
    MP4("mp4"),
    M4P("m4p"),
    WMA("wma"),
    M4B("m4b"),
    AIF("aif"),
    AIFF("aiff"),
    AIFC("aifc"),
    WAV("wav"),
    APE("ape"),
    AAC("aac"),
    AA("aa"),
    AU("au"),
    MPC("mpc"),
    OGA("oga"),
    OPUS("opus"),
    RA("ra"),
    TTA("tta"),
    WV("wv");

    private  String fileSuffix;
    private static final HashMap<String, AllAudioFormat> reverseMap = new HashMap<String, AllAudioFormat>();
    static
    {
        // Keys are the lowercase suffixes, so lookups must lowercase first. NONE is stored under
        // the empty suffix.
        for (AllAudioFormat audioFormat : AllAudioFormat.values())
        {
            reverseMap.put(audioFormat.getFileSuffix(), audioFormat);
        }
    }

    private AllAudioFormat(String fileSuffix)
    {
        this.fileSuffix=fileSuffix;
    }

    public String getFileSuffix()
    {
        return fileSuffix;
    }

    /**
     * lastIndexOf gives -1 when there is no dot, so the whole file name is then looked up as the
     * suffix.
     */
    public static boolean isValidFileType(File file)
    {
        String filename = file.getName();
        int index = filename.lastIndexOf('.');
        String fileSuffix = filename.substring(index + 1);
        AllAudioFormat af = getFormatForSuffix(fileSuffix);
        return af != null && af != AllAudioFormat.NONE;
    }

    /**
     * Case-insensitive lookup using UK locale lowercasing. Returns null for an unknown suffix and
     * throws on a null one.
     */
    public static AllAudioFormat getFormatForSuffix(String suffix)
    {
        return reverseMap.get(suffix.toLowerCase(Locale.UK));
    }


    public static void main(String[] args)
    {
        System.out.println(getFormatForSuffix("fred."));
    }
}

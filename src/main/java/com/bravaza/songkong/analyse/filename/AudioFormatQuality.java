package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.UserPreferences;

import java.util.EnumMap;
import java.util.LinkedHashSet;

/**
 * Maintains the user defined list of AudioFormats order by their quality, we associate
 * a number with value with this list so that we can use it to compare one audio file quality
 * with another.
 */
public class AudioFormatQuality
{
    /**
     * Single shared instance
     */
    private static AudioFormatQuality afq;

    private EnumMap<AudioFormat, Integer> afqm = new EnumMap(AudioFormat.class);  //Map to hold qualities

    private LinkedHashSet<AudioFormat> orderedSet = new LinkedHashSet<AudioFormat>();

    /**
     * Get Instance
     *
     * @return  the instance of AudioFormatQuality
     */
    public static AudioFormatQuality getInstanceOf()
    {
        if (afq == null)
        {
            afq = new AudioFormatQuality();
        }
        return afq;
    }

    /**
     * Create object
     */
    private AudioFormatQuality()
    {
        init();
    }

    /**
     * Create Map
     */
    public void init()
    {
        //Needed if user changes order
        afqm.clear();
        orderedSet.clear();

        int max = AudioFormat.values().length;
        for(int count=0; count<max; count++)
        {
            String fmt = UserPreferences.getInstance().getDeletePreferredAudioFormat(count);
            if(fmt==null)
            {
                // Reading stops at the first unset position, so entries after a gap are never
                // loaded.
                break;
            }

            AudioFormat af = AudioFormat.getFormatForSuffix(fmt);

            // Earlier positions in the preference list get higher numbers, so a higher value means
            // a more preferred format. With five formats, the first listed gets 5 and the third
            // gets 3.
            afqm.put(af, max-count);
            // If a format is listed twice, the map keeps the later, lower value, while the set
            // keeps the first position.
            orderedSet.add(af);

        }
    }

    /**
     * Return quality
     *
     * @param af
     * @return
     */
    public int getQuality(AudioFormat af)
    {
        // A format missing from the preference list has no entry, so unboxing the null throws
        // NullPointerException.
        return afqm.get(af);
    }

    public LinkedHashSet<AudioFormat> getOrderedSet()
    {
        return orderedSet;
    }
}

package com.bravaza.songkong.analyse.classical;

import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Check a Conductor to see whether it is classical
 *
 * Known classical conductors are loaded from a properties file keyed by MusicBrainz artist id,
 * with the artist name as the value.
 */
public class ClassicalConductorMatcher
{
    public static String CLASSICAL_CONDUCTORS_FILENAME  = "classical_conductors.txt";
    
    /**
     * Resolved once, when the class loads, against the platform preferences folder.
     */
    public static File file = new File(Platform.getPlatformPreferencesFolder(),CLASSICAL_CONDUCTORS_FILENAME);

    private static Properties classicalConductors;

    /**
     * Lowercased artist names from the file, filled by init and used only by isNameMatch.
     */
    private static Set<String>   classicalConductorsLowercase = new HashSet<String>();


    /**
     * Loads the file as UTF-8 properties, with the MusicBrainz artist id as key and the artist
     * name as value. A missing or unreadable file becomes a RuntimeException naming the path.
     */
    private static void init()
{

    try
    {
        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(file))
        {
            props.load(new InputStreamReader(fis, "UTF8"));
        }
        classicalConductors = props;
        for(Iterator it = classicalConductors.entrySet().iterator();it.hasNext();)
        {
             Map.Entry<Object,Object> next= (Map.Entry<Object,Object>)it.next();
             classicalConductorsLowercase.add(((String)(next.getValue())).toLowerCase());
        }
    }
    catch(FileNotFoundException fnfe)
    {
        throw new RuntimeException("Missing file:"+file);
    }
    catch(IOException ioe)
    {
        throw new RuntimeException("Error accessing file:"+file);
    }
}

    /**
     * Is this a classical conductor
     *
     * @param   ac
     * @return
     */
    public static boolean isMatch(ArtistCredit ac)
    {
       // The file is read on the first call to any lookup, not when the class loads.
       if(classicalConductors== null)
       {
           init();
       }

        /*
        if classical there can only be one
         */
        if(ac==null)
        {
            return false;
        }

        // Only a single-artist credit can count as a conductor, so more than one name credit
        // always gives false.
        if(ac.getNameCredit().size()>1)
        {
            return false;
        }

        // The id is compared as given, without the lowercasing that isMatch(String) does.
        if(classicalConductors.containsKey(ac.getNameCredit().get(0).getArtist().getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical Conductor
     *
     * @param   nc artist to check
     * @return  true if is a match
     */
    public static boolean isMatch(NameCredit nc)
    {
       if(classicalConductors== null)
       {
           init();
       }

        if(classicalConductors.containsKey(nc.getArtist().getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical conductor
     *
     * @param   name
     * @return
     */
    public static boolean isNameMatch(String name)
    {
       if(classicalConductors== null)
       {
           init();
       }

        // Both sides are lowercased, so case is ignored but the rest of the name must match
        // exactly.
        if(classicalConductorsLowercase.contains(name.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical conductor
     *
     * @param   id  musicbrainz conductor id
     * @return  true if is match
     */
    public static boolean isMatch(String id)
    {
       if(classicalConductors== null)
       {
           init();
       }

        // The id is lowercased before lookup, so only lowercase keys in the file can match here.
        if(classicalConductors.containsKey(id.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }


    /**
     *
     * @param args
     */
    public static void main(String[] args)
    {
       System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
       System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b08"));
       System.out.println(isNameMatch("Alfred Reed"));
       System.out.println(classicalConductors.size());
    }
}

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
 * Check a Musician to see whether it is classical
 *
 * Known classical musicians are loaded from a properties file keyed by MusicBrainz artist id,
 * with the artist name as the value.
 */
public class ClassicalPersonMatcher
{
    public static String CLASSICAL_PEOPLE_FILENAME = "classical_people.txt";
    
    /**
     * Resolved once, when the class loads, against the platform preferences folder.
     */
    public static File file = new File(Platform.getPlatformPreferencesFolder(), CLASSICAL_PEOPLE_FILENAME);

    private static Properties classicalPeople;

    private static Set<String>   classicalPeopleLowercase = new HashSet<String>();

    /**
     * Loads the file as UTF-8 properties, with the MusicBrainz artist id as key and the artist
     * name as value, and collects the lowercased names. A missing or unreadable file becomes a
     * RuntimeException naming the path.
     */
    private static void init()
    {
        try
        {
            Properties loaded = new Properties();
            try(FileInputStream fis = new FileInputStream(file); InputStreamReader reader = new InputStreamReader(fis, "UTF8"))
            {
                loaded.load(reader);
            }
            classicalPeople = loaded;
            for(Iterator it = classicalPeople.entrySet().iterator();it.hasNext();)
            {
                 Map.Entry<Object,Object> next= (Map.Entry<Object,Object>)it.next();
                 classicalPeopleLowercase.add(((String)(next.getValue())).toLowerCase());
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
     * Is this a classical musician
     *
     * @param ac
     * @return
     */
    public static boolean isMatch(ArtistCredit ac)
    {
       // The file is read on the first call to any lookup, not when the class loads.
       if(classicalPeople == null)
       {
           init();
       }

       if(ac==null)
       {
           return false;
       }

       // Any one credited artist makes the whole credit a match, unlike the conductor check, which
       // allows only a single credit.
       for(NameCredit nc : ac.getNameCredit())
       {
            // The id is compared as given, without lowercasing.
            if(classicalPeople.containsKey(nc.getArtist().getId()))
            {
                return true;
            }
       }
       return false;
    }

    /**
     * Is this a classical musician
     *
     * @param   nc artist to check
     * @return  true if is a match
     */
    public static boolean isMatch(NameCredit nc)
    {
       if(classicalPeople == null)
       {
           init();
       }

        if(classicalPeople.containsKey(nc.getArtist().getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical musician
     *
     * @param   name
     * @return
     */
    public static boolean isNameMatch(String name)
    {
       if(classicalPeople == null)
       {
           init();
       }

        // Both sides are lowercased, so case is ignored but the rest of the name must match
        // exactly.
        if(classicalPeopleLowercase.contains(name.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    /**
     * Is this a classical musician
     *
     * @param   name musicbrainz artist id
     * @return  true if is match
     */
    public static boolean isMatch(String name)
    {
       if(classicalPeople == null)
       {
           init();
       }

        // Lowercased before lookup, so only lowercase keys in the file can match.
        if(classicalPeople.containsKey(name.toLowerCase(Locale.UK)))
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
       System.out.println(isMatch("7a862698-d07d-4fe1-8852-a964ec777948"));
       System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
       System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b08"));
       System.out.println(isNameMatch("Alfred Reed"));
       System.out.println(isNameMatch("Alfred Reedy"));
       System.out.println(classicalPeople.size());
    }
}

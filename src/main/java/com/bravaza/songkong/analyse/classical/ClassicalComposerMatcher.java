/*
 * Recognises classical composers from a properties file in the preferences folder whose keys are
 * artist ids and whose values are composer names. The file is loaded once, on the first call to
 * any lookup, and from it two further indexes are built: a set of lowercased full names and a
 * multimap from last name to artist ids. Lookups then test an id against the keys, a full name
 * against the set, or a last name against the multimap.
 */
package com.bravaza.songkong.analyse.classical;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ClassicalComposerMatcher
{
    public static String CLASSICAL_COMPOSERS_FILENAME = "classical_composers.txt";
    public static File   file                         = new File(Platform.getPlatformPreferencesFolder(), CLASSICAL_COMPOSERS_FILENAME);
    /**
     * Volatile and assigned only after both indexes are filled, so a thread that sees it non-null
     * also sees the finished indexes; the null check in each lookup relies on this.
     */
    private static volatile Properties classicalComposers;
    private static Set<String> classicalComposersLowercase = new HashSet<String>();
    private static Multimap<String,String> composersLastNamesIds = HashMultimap.create();

    /**
     * Synchronized with a second null check so that threads racing on the first lookup load the
     * file only once.
     */
    private static synchronized void init()
    {
        if(classicalComposers != null)
        {
            return;
        }
        try(FileInputStream fis = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(fis, "UTF8"))
        {
            Properties composers = new Properties();
            composers.load(reader);
            for(Map.Entry<Object, Object> next:composers.entrySet())
            {
                // One last name can map to several ids, so a HashMultimap keeps all of them;
                // values are cast to String, which holds for entries read by Properties.load.
                composersLastNamesIds.put(ComposerInTitleChecker.getLastNameFromName((String)next.getValue()), (String) next.getKey());
                classicalComposersLowercase.add(((String)next.getValue()).toLowerCase());
            }
            classicalComposers = composers;
        }
        catch(FileNotFoundException fnfe)
        {
            throw new RuntimeException("Missing file:" + file);
        }
        catch(IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:" + file);
        }
    }

    /**
     * Is Artist a composer
     */
    public static boolean isMatch(ArtistCredit ac)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        if(ac == null)
        {
            return false;
        }

        //Normally 1, but could be >1 if individual collaborating with each other
        if(ac.getNameCredit().size() > 1)
        {
            return false;
        }

        // Only the single name credit's artist id is checked; the list must not be empty, since
        // get(0) is taken without a size check.
        if(classicalComposers.containsKey(ac.getNameCredit().get(0).getArtist().getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is Artist a composer
     */
    public static boolean isMatch(NameCredit nc)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        if(classicalComposers.containsKey(nc.getArtist().getId()))
        {
            return true;
        }
        return false;
    }

    /**
     * Is classical composer by full name (lowercase)
     */
    public static boolean isNameMatch(String name)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        if(classicalComposersLowercase.contains(name.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    public static boolean isLastNameMatch(String name)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        if(composersLastNamesIds.containsKey(name.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    public static Collection<String> getLastNameMatches(String name)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        // Guava's HashMultimap returns an empty view, not null, for an unknown last name; the view
        // is live, so changing it changes the index.
        return composersLastNamesIds.get(name.toLowerCase(Locale.UK));

    }

    /**
     * Is composer of supplied id
     */
    public static boolean isMatch(String name)
    {
        if(classicalComposers == null)
        {
            ClassicalComposerMatcher.init();
        }

        // The id is lowercased before lookup, so a file key can match only if it is stored in
        // lowercase.
        if(classicalComposers.containsKey(name.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    public static void main(String args[])
    {
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b08"));


        System.out.println(isLastNameMatch("Beethoven"));
        System.out.println(isNameMatch("Gustav Holst"));
        System.out.println(isNameMatch("William Sterndale Bennett"));
        System.out.println(classicalComposers.size());
    }
}

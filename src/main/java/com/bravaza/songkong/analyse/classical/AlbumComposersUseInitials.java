/*
 * Answers whether an artist id appears as a key in a properties file read from the preferences
 * folder. The file is read lazily into a static Properties object on the first lookup and kept for
 * the life of the class; later lookups only query it.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

/**
 * Artist ids of composers that use initials, loaded from the preferences folder
 *
 */
public class AlbumComposersUseInitials
{
    public static String ALBUM_COMPOSERS_USE_INITIALS = "album_composers_use_initials.txt";
    public static File   file = new File(Platform.getPlatformPreferencesFolder(), ALBUM_COMPOSERS_USE_INITIALS);
    private static Properties notClassical;

    private static void init()
    {
        try
        {
            Properties loaded = new Properties();
            // The file is decoded as UTF-8 and the reader is closed even when loading fails; the
            // field is set only after a full load.
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF8"))
            {
                loaded.load(reader);
            }
            notClassical = loaded;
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
     * Is artist id listed in the file
     */
    public static boolean isMatch(String artistId)
    {
        if(notClassical == null)
        {
            AlbumComposersUseInitials.init();
        }

        // The id is lowercased with the UK locale before lookup, so only keys written in lowercase
        // in the file can match.
        if(notClassical.containsKey(artistId.toLowerCase(Locale.UK)))
        {
            return true;
        }
        return false;
    }

    public static void main(String args[])
    {
        System.out.println(isMatch("9a4929eb-6ec5-4a9c-8242-2377035fe05d"));
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
        System.out.println(notClassical.size());
    }
}

/*
 * Answers whether a release group id appears in a properties file in the platform preferences
 * folder. The file is loaded on the first lookup and kept in a static field for later calls. A
 * missing or unreadable file surfaces as a RuntimeException from the lookup.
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

public class NotClassicalReleaseGroupMatcher {
    public static String NOT_CLASSICAL = "not_classical_release_group.txt";
    public static File file = new File(Platform.getPlatformPreferencesFolder(),NOT_CLASSICAL);

    private static Properties notClassical;

    /**
     * The static field is assigned only after the load succeeds, so a failed load leaves it null
     * and the next lookup tries reading the file again.
     */
    private static void init(){
         try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file),"UTF8")) {
             Properties loaded = new Properties();
             loaded.load(reader);
             notClassical = loaded;
         } catch (FileNotFoundException fnfe) {
             throw new RuntimeException("Missing file:"+file);
         } catch (IOException fnfe) {
             throw new RuntimeException("Error accessing file:"+file);
         }
     }

    public static boolean isMatch(String releaseGroupId) {

        if(notClassical==null) {
            init();
        }

        // Only property keys are checked, and the id is lower-cased first, so a key with
        // upper-case letters in the file can never match.
        if(notClassical.containsKey(releaseGroupId.toLowerCase(Locale.UK))) {
            return true;
        }

        return false;
    }


    public static void main(String[] args) {
        System.out.println(isMatch("9a4929eb-6ec5-4a9c-8242-2377035fe05d"));
        System.out.println(isMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
        System.out.println(notClassical.size());


    }
}

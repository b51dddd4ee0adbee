/*
 * Checks a release against a properties file in the platform preferences folder, either by id (the
 * property keys) or by name (the property values, compared case-insensitively). The file is read
 * on the first use of either check. It is then held in static fields shared by both checks, so
 * later calls do no file access.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A list of release that are not classical but would otherwise match using classical algorythms
 */
public class NotClassicalReleaseMatcher {
    public static String NOT_CLASSICAL = "not_classical_release.txt";
    public static File file = new File(Platform.getPlatformPreferencesFolder(),NOT_CLASSICAL);

    private static Properties notClassical;
    /**
     * Lower-cased copies of every property value, filled by init so that name lookups are a single
     * set probe rather than a scan of the properties.
     */
    private static Set<String> notClassicalReleaseLowercase = new HashSet<>();

    private static void init(){
         try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file),"UTF8")) {
             Properties loaded = new Properties();
             loaded.load(reader);
             // The cast holds because Properties.load only ever stores String keys and values.
             for (Map.Entry<Object, Object> next : loaded.entrySet()) {
                 notClassicalReleaseLowercase.add(((String) next.getValue()).toLowerCase());
             }
             // Assigned last, after the lower-case set is filled, so a non-null field means both
             // structures are ready for use.
             notClassical = loaded;
         } catch (FileNotFoundException fnfe) {
             throw new RuntimeException("Missing file:"+file);
         } catch (IOException fnfe) {
             throw new RuntimeException("Error accessing file:"+file);
         }
     }

    public static boolean isIdMatch(String releaseId) {

        if(notClassical==null) {
            init();
        }

        // The id is lower-cased before the key lookup, so an upper-case id such as "ABC-1" matches
        // a stored key "abc-1".
        if(notClassical.containsKey(releaseId.toLowerCase(Locale.UK))) {
            return true;
        }

        return false;
    }

    public static boolean isNameMatch(String name) {

        if(notClassical==null) {
            init();
        }

        // The whole name must equal a stored value apart from case; a title that only contains a
        // listed name does not match.
        if(notClassicalReleaseLowercase.contains(name.toLowerCase(Locale.UK))) {
            return true;
        }

        return false;
    }


    public static void main(String[] args) {
        System.out.println(isIdMatch("882bcb9c-0b1f-42f1-9a01-3e74cdec6d46"));
        System.out.println(isIdMatch("aad3af83-5b59-4b86-a569-1a8409149b09"));
        System.out.println(isNameMatch("For the Good Times: A Tribute to Ray Price"));
        System.out.println(notClassical.size());
    }
}

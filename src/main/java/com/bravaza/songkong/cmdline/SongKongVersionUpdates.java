/*
 * Applies one-off upgrade steps to stored preferences: most methods add default filename masks,
 * JavaScript helper functions or scripts, some rewrite single settings, and one moves a macOS
 * preferences folder. List-valued preferences are mostly updated by reading every entry into
 * JavascriptFunction or FilenameMask objects, adding or replacing entries, sorting, clearing the
 * store and writing the list back from index zero; the getFunctions/readdFunctions and
 * getScripts/readdScripts pairs wrap that cycle. The earlier steps work on UserPreferences, and
 * moveFileAndJavascriptMasksToRenamePreferences copies its functions and masks into
 * RenameMaskPreferences, which insertBefore1123 and later steps read, so it has to run before them
 * for them to see earlier entries. Apart from the addCompilations() test in insertBefore1123, no
 * method checks whether its entries already exist, so running an appending method twice stores its
 * entries twice.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * New releases often require new preferences or existing preferences to be restructured, these updates do that programatically
 */
public class SongKongVersionUpdates {
    /**
     * Reading the mask count first and writing at that index places the new mask after the
     * existing ones, which occupy indices 0 to count-1 as the loop in
     * moveFileAndJavascriptMasksToRenamePreferences reads them; with 12 stored masks the new one
     * lands at index 12.
     */
    public static void insertChangesMadeFor1026() {
        int nextAvailableIndex = UserPreferences.getInstance().getFileNameMaskCount();

        // Each mask string is a name, a colon, then the mask expression; the text before the colon
        // is what FilenameMask.getName() returns, which is how insertBefore1123 later finds the
        // iTunes mask by name.
        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex,
                "[ Plex Music Scanner ] AlbumArtist/Album/Track - Title:ifnotempty(albumartist,'/')\n"
                + "+ ifnotempty(album,'/')\n"
                + "+ ifnotempty(pad(track,2),' - ')\n"
                + "+ title"
        );
    }

    ;

    public static void insertChangesMadeFor1029() {
        // The count is read once, so the six masks below go to consecutive indices count through
        // count+5, each offset accounting for the masks written before it.
        int nextAvailableIndex = UserPreferences.getInstance().getFileNameMaskCount();

        // This name has to stay exactly as written, because insertBefore1123 matches it character
        // for character, including the bracketed prefix and spacing, to replace this mask's
        // expression.
        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex,
                "[ iTunes ] AlbumArtist/Album/Artist - Album - Track - Title:ifnotempty2(albumartist,'Unknown Artist','/')\n"
                        + "+ ifnotempty2(album,'Unknown Album','/')\n"
                        + "+ ifnotempty(artist, ' - ')\n"
                        + "+ ifnotempty(album, ' - ')\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );
        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 1,
                "AlbumArtistorArtist/Album/DiscIfMultiDisc/AlbumArtistorArtist - Album - Track - Title:ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty2(albumartist,artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 2,
                "AlbumArtistorArtist/Album/DiscIfMultiDisc/Artist - Album - Track - Title:ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 3,
                "AlbumArtistorArtist/Album/DiscIfMultiDisc/Disc - Track - Title:ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(pad(discno,2),' - ')\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 4,
                "AlbumArtistorArtist/Album/DiscIfMultiDisc/Track - Title:ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 5,
                "AlbumArtistorVariousArtist/Album/DiscIfMultiDisc/Artist - Album - DiscNo TrackNo - Title:ifnotempty2(albumartist,\"Various Artists\",'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifnotempty(pad(discno,2),' ')\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

    }

    ;

    public static void insertChangesMadeFor1055() {
        // Three masks go to indices count, count+1 and count+2; no check is made for masks that
        // already have the same names.
        int nextAvailableIndex = UserPreferences.getInstance().getFileNameMaskCount();

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex,
                "Artist/Artist - Title:ifnotempty(artist,'/')\n" + "+ifnotempty(artist,' - ')\n" + "+title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 1,
                "Artist/Title:ifnotempty(artist,'/')\n" + "+ title\n"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 2,
                "Artist/Album/TrackNo - Artist - Title :ifnotempty(artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ifnotempty(pad(trackno,2),' - ')\n"
                        + "+ ifnotempty(artist,' - ')\n"
                        + " + title"
        );
    }


    public static void insertChangesMadeFor1077() {
        // The stored integer is compared with the front-cover picture type value and, only when
        // equal, replaced by the ordinal of IF_EMPTY, so it is afterwards read as a
        // ReplaceCoverArtFieldOptions position; any other value is left as it is. Because an
        // ordinal is stored, the result depends on the declaration order of that enum.
        if (UserPreferences.getInstance().getEmbedArtwork() == PictureTypeLabel.FRONT_COVER.getType()) {
            UserPreferences.getInstance().setEmbedArtwork(ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal());
        }
    }

    ;

    /**
     * Writes slot 6 of the preferred deletion criteria directly, replacing any value already
     * there; the criterion is stored as the enum constant's name, so the stored string depends on
     * that constant's spelling.
     */
    public static void insertChangesMadeFor1083() {
        //Add bit depth
        UserPreferences.getInstance().setPreferredDeletionCriteria(6, DeletionCriteria.BIT_DEPTH.name());
    }

    ;

    /**
     * Sets the value to false unconditionally, so a user's earlier choice to create fingerprints
     * is replaced too.
     */
    public static void insertChangesMadeFor1086() {
        //Turn off fingerprint creation by default
        UserOption.IS_CREATE_FINGERPRINTS.getUserPref().setValue(false);
    }

    ;

    public static void insertChangesMadeFor1095() {
        //Add some new functions to help put tracks into different sub folders
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        // Copies every stored function into a list so they can be sorted together with the new
        // ones; nothing is written until after this loop, so its bound stays constant while it
        // runs.
        for (int i = 0; i < UserPreferences.getInstance().getJavascriptFunctions().size(); i++) {
            functions.add(new JavascriptFunction(UserPreferences.getInstance().getJavascriptFunctions(i)));
        }

        // Each function string is the call signature, a colon, then the JavaScript source; the
        // signature is what getName() returns, which insertBefore1123 relies on when it looks for
        // addCompilation(). Existing functions with these names are not removed first.
        functions.add(new JavascriptFunction("addCompilation():function addCompilation()\n"
                + "{\n"
                + "  return iscompilation =='true' ? 'Compilation/' : '';\n"
                + "}"));

        functions.add(new JavascriptFunction("addGreatestHits():function addGreatestHits()\n"
                + "{\n"
                + "  return isgreatesthits =='1' ? 'GreatestHits/' : '';\n"
                + "}"));

        functions.add(new JavascriptFunction("addHD():function addHD()\n"
                + "{\n"
                + "  return ishd =='1' ? 'HD/' : '';\n"
                + "}"));

        Collections.sort(functions);
        // Sorting uses JavascriptFunction's natural ordering; the store is then cleared so that
        // rewriting from index 0 leaves the entries in exactly the sorted order, with no old entry
        // left at a shifted index.
        UserPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for (JavascriptFunction next : functions) {

            UserPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }

        //Default masks
        int nextAvailableIndex = UserPreferences.getInstance().getFileNameMaskCount();

        // The function rewrite above touches only functions, so the mask count still gives the
        // first free mask index. Each of these four masks begins with addHD(), the function added
        // above in the same store.
        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex,
                "HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/AlbumArtistorArtist - Album - Track - Title:addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty2(albumartist,artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );
        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 1,
                "HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Artist - Album - Track - Title:addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 2,
                "HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Disc - Track - Title:addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(pad(discno,2),' - ')\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        UserPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 3,
                "HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Track - Title:addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );


    }

    ;

    /**
     * Functions and masks are both copied in sorted order into RenameMaskPreferences;
     * UserPreferences itself is read but left unchanged.
     */
    public static void moveFileAndJavascriptMasksToRenamePreferences() {
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        for (int i = 0; i < UserPreferences.getInstance().getJavascriptFunctions().size(); i++) {
            functions.add(new JavascriptFunction(UserPreferences.getInstance().getJavascriptFunctions(i)));
        }

        Collections.sort(functions);
        // Clearing the target first means a repeated run replaces its lists rather than appending
        // a second copy of every entry.
        RenameMaskPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for (JavascriptFunction next : functions) {

            RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }

        // Masks are read by index 0 to count-1, parsed and sorted by FilenameMask's natural
        // ordering before being written from index 0, so a mask's index after the copy may differ
        // from its index in UserPreferences.
        List<FilenameMask> masks = new ArrayList<>();
        for (int i = 0; i < UserPreferences.getInstance().getFileNameMaskCount(); i++)
        {
            masks.add(new FilenameMask(UserPreferences.getInstance().getFilenameMasks(i)));
        }
        Collections.sort(masks);
        RenameMaskPreferences.getInstance().clearFilenameMasks();
        count = 0;
        for (FilenameMask next : masks)
        {

            RenameMaskPreferences.getInstance().setFilenameMasks(count, next.toPreference());
            count++;
        }

    }

    public static void fixMacOSPreferencesMoved()
    {
        System.out.println("fixMacOSPreferencesMoved");
        // On any other platform the method only prints its start and Finish trace lines.
        if(Platform.isOSX())
        {
            System.out.println("fixMacOSPreferencesMoved:OSX");
            // Only the entries inside the old folder are moved: directories through
            // copyDirectoryToDirectory, which recreates each as a same-named subfolder of the new
            // folder, and plain files through copyFileToDirectory.
            File newPrefsFolder = new File(System.getProperty("user.home")+"/Library/Preferences/");
            File oldPrefsFolder = new File(System.getProperty("user.home")+"/Library/ServerPreferences/");
            try
            {
                if(oldPrefsFolder.exists())
                {
                    System.out.println("oldPrefsExists");
                    for (File srcFile : oldPrefsFolder.listFiles()) {
                        if (srcFile.isDirectory()) {
                            System.out.println("copyDir");
                            FileUtils.copyDirectoryToDirectory(srcFile, newPrefsFolder);
                        } else {
                            System.out.println("copyFile");
                            FileUtils.copyFileToDirectory(srcFile, newPrefsFolder);
                        }
                    }
                    System.out.println("DeleteFolder");
                    // The old folder is deleted only after every entry has been copied; an
                    // IOException from any copy jumps to the catch, so the old folder is kept and
                    // the entries copied so far exist in both places.
                    FileUtils.deleteDirectory(oldPrefsFolder);
                }
            }
            catch(IOException ex)
            {
                // Failures are only printed; the method still prints Finish and returns normally,
                // so the caller cannot tell whether the move completed.
                System.out.println(ex.getMessage());
            }
        }
        System.out.println("Finish");
    }

    public static void insertBefore1123() {
        //Changes made to compilation script function
        List<JavascriptFunction> functions = new ArrayList<>();
        // Set when any stored function is named addCompilations(), so the add after the loop
        // happens only when none exists and a repeated run does not duplicate that one function.
        boolean addCompilationsAlreadyExists = false;
        for (int i = 0; i < RenameMaskPreferences.getInstance().getJavascriptFunctionsCount(); i++) {

            String fnc = RenameMaskPreferences.getInstance().getJavascriptFunctions(i);
            JavascriptFunction function = new JavascriptFunction(fnc);
            // A stored addCompilation() is dropped and replaced by a version that tests
            // iscompilation against '1', so its previous body, including any edits, is lost; every
            // other function is kept as parsed.
            if(function.getName().equals("addCompilation()"))
            {
                System.out.println("ModifyingFunction:"+i+":"+function.getName());
                functions.add(new JavascriptFunction("addCompilation():function addCompilation()\n"
                        + "{\n"
                        + "  return iscompilation =='1' ? 'Compilation/' : '';\n"  //changed1==true to ==1
                        + "}"));
            }
            else
            {
                functions.add(function);
            }
            if(function.getName().equals("addCompilations()"))
            {
                addCompilationsAlreadyExists = true;
            }
        }

        //Only add addCompilations if it does not already exist
        if(!addCompilationsAlreadyExists)
        {
            functions.add(new JavascriptFunction("addCompilations():function addCompilations()\n"
                    + "{\n"
                    + "  return iscompilation =='1' ? 'Compilations/' : '';\n"
                    + "}"));
        }

        System.out.println("Adding addClassical() Javascript functions");
        // These five functions are added without a name check, unlike addCompilations(), so
        // existing functions with the same names stay alongside the new ones.
        functions.add(new JavascriptFunction("addClassical():function addClassical()\n"
                + "{\n"
                + " return isclassical =='1' ? 'Classical/' : 'PopRock/';\n"
                + "}"));
        functions.add(new JavascriptFunction("addClassicalOnly():function addClassicalOnly()\n"
                + "{\n"
                + " return isclassical =='1' ? 'Classical/' : '';\n"
                + "}"));

        System.out.println("Adding toTitleCase() Javascript functions");
        functions.add(new JavascriptFunction("toTitleCase(str):function toTitleCase(str) {\n"
                + "  return str.replace(\n"
                + "    /\\w\\S*/g,\n"
                + "    function(txt) {\n"
                + "      return txt.charAt(0).toUpperCase() + txt.substr(1).toLowerCase();\n"
                + "    }\n"
                + "  );\n"
                + "}"));
        functions.add(new JavascriptFunction("toLowerCase(str):function toLowerCase(str) {\n"
                + "  return str.toLowerCase()\n"
                + "}"));

        functions.add(new JavascriptFunction("toUpperCase(str):function toUpperCase(str) {\n"
                + "  return str.toUpperCase()\n"
                + "}"));

        Collections.sort(functions);
        // Same clear-and-rewrite cycle as in insertChangesMadeFor1095, applied to
        // RenameMaskPreferences.
        RenameMaskPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for (JavascriptFunction next : functions) {
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }

        //Go through masks, update the iTunes mask and switch masks using year to albumyear
        for (int i = 0; i < RenameMaskPreferences.getInstance().getFileNameMaskCount(); i++) {

            // Masks are changed in place at their own index i; the loop writes no new indices, so
            // the count it compares against stays fixed.
            String mk = RenameMaskPreferences.getInstance().getFilenameMasks(i);
            FilenameMask mask = new FilenameMask(mk);
            // Because this branch and the year branch form an if/else, the iTunes mask gets only
            // the full replacement below and never also the year substitution.
            if(mask.getName().equals("[ iTunes ] AlbumArtist/Album/Artist - Album - Track - Title"))
            {
                //Put compilations into their own folder and limit album and title to 40 chars
                System.out.println("Modifying iTunes Mask:"+mask.getName());
                RenameMaskPreferences.getInstance().setFilenameMasks(i,
                "[ iTunes ] AlbumArtist/Album/Artist - Album - Track - Title:ifnotempty2(addCompilations(), ifnotempty2(albumartist,artist,'/'), '')\n"
                + "+ ifnotempty(substring(album,40),'/')\n"
                + "+ ifmultidisc(ifnotempty(pad(discno,2),'-')) \n"
                + "+ ifnotempty(pad(trackno,2),' ') \n"
                + "+ substring(title,40)\n");
            }
            else if (mask.getMask().contains("year"))
            {
                //We need to update mask default script fields so they no longer include year but albumyear
                System.out.println("Modifying year mask:"+mask.getName());
                // replaceAll treats 'year' as a pattern matching the literal text anywhere,
                // including inside longer words: ifnotempty(year,'/') becomes
                // ifnotempty(albumyear,'/'). A mask already holding albumyear also contains year,
                // so a second pass would turn it into albumalbumyear.
                mask.setMask(mask.getMask().replaceAll("year","albumyear"));
                RenameMaskPreferences.getInstance().setFilenameMasks(i,mask.toPreference());
            }
        }

        //Default masks
        int nextAvailableIndex = RenameMaskPreferences.getInstance().getFileNameMaskCount();

        System.out.println("Adding IsClassical Masks");
        // The count is read after the in-place edits above, so the four IsClassical masks go after
        // every existing mask. They call addClassical(), added above, and addHD(), which
        // insertChangesMadeFor1095 put in UserPreferences and which reaches this store only
        // through moveFileAndJavascriptMasksToRenamePreferences.
        RenameMaskPreferences.getInstance().setFilenameMasks(nextAvailableIndex,
            "IsClassical/HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/AlbumArtistorArtist - Album - Track - Title:addClassical()\n"
            + "+ addHD()\n"
            + "+ ifnotempty2(albumartist,artist,'/')\n"
            + "+ ifnotempty(album,'/')\n"
            + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
            + "+ ifnotempty2(albumartist,artist,' - ')\n"
            + "+ ifnotempty(album,' - ')\n"
            + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
            + "+ ifnotempty(pad(track,2),' - ')\n"
            + "+ title"
        );
        RenameMaskPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 1,
                "IsClassical/HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Artist - Album - Track - Title:addClassical()\n"
                        + "+ addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(artist,' - ')\n"
                        + "+ ifnotempty(album,' - ')\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        RenameMaskPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 2,
                "IsClassical/HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Disc - Track - Title:addClassical()\n"
                        + "+ addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifnotempty(pad(discno,2),' - ')\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );

        RenameMaskPreferences.getInstance().setFilenameMasks(nextAvailableIndex + 3,
                "IsClassical/HD/AlbumArtistorArtist/Album/DiscIfMultiDisc/Track - Title:addClassical()\n"
                        + "+ addHD()\n"
                        + "+ ifnotempty2(albumartist,artist,'/')\n"
                        + "+ ifnotempty(album,'/')\n"
                        + "+ ifmultidisc('Disc ' + ifnotempty(pad(discno,2),'/'))\n"
                        + "+ ifmultidisc(ifnotempty(pad(discno,2),' - '))\n"
                        + "+ ifnotempty(pad(track,2),' - ')\n"
                        + "+ title"
        );


        //Append default preferred deletion criteria 7 to every profile properties file
        System.out.println("Adding PreferredDeletionCriteria");
        try
        {
            // This change edits files directly rather than going through a preferences object:
            // every songkong*.properties file in the platform preferences folder gets the line
            // appended, with no check for an existing key, so a second run appends it again.
            Path profilesFolder = Platform.getPlatformPreferencesFolder().toPath();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(profilesFolder, "songkong*.properties")) {
                for (Path path : stream) {
                    // The leading newline keeps the new key off the end of a last line that has no
                    // trailing newline. An IOException on any file leaves the loop, so the files
                    // after it are not changed.
                    Files.writeString(path, "\npreferredDeletionCriteria7=COMPILATION_ALBUM\n", StandardOpenOption.APPEND);
                }
            }
        } catch (IOException ex) {
            System.out.println(ex);
        }
    }

    /**
     * Parses every stored RenameMaskPreferences function into a new mutable list; callers add to
     * it, sort it and hand it to readdFunctions.
     */
    private static List<JavascriptFunction> getFunctions()
    {
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        for (int i = 0; i < RenameMaskPreferences.getInstance().getJavascriptFunctionsCount(); i++) {

            String fnc = RenameMaskPreferences.getInstance().getJavascriptFunctions(i);
            JavascriptFunction function = new JavascriptFunction(fnc);
            functions.add(function);
        }
        return functions;
    }
    /**
     * Clears the stored functions and writes the list back from index 0 in list order, so the
     * caller's sort becomes the stored order and no entry remains beyond the list's length.
     */
    private static void readdFunctions(List<JavascriptFunction> functions)
    {
        RenameMaskPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for (JavascriptFunction next : functions) {
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }
    }

    public static void insertBefore1175() {
        List<JavascriptFunction> functions = getFunctions();

        System.out.println("Adding indexValue() Javascript functions");
        // indexValue returns the element at index, or an empty string when index is past the end:
        // for ['a','b'], index 1 gives 'b' and index 2 gives ''.
        functions.add(new JavascriptFunction("indexValue(indexedScriptField, index):function indexValue(indexedScriptField, index)\n"
                + "{\n"
                + "    if(indexedScriptField.length > index)\n"
                + "    {\n"
                + "         return indexedScriptField[index];\n"
                + "    }\n"
                + "    return '';\n"
                + "}"));
        Collections.sort(functions);
        readdFunctions(functions);
    }

    /**
     * Scripts are parsed with FilenameMask, so they use the same name, colon, body layout as
     * masks; the list is mutable so callers can add to it before readdScripts writes it back.
     */
    private static List<FilenameMask> getScripts()
    {
        List<FilenameMask> scripts = new ArrayList<FilenameMask>();
        for (int i = 0; i < ScripterPreferences.getInstance().getScriptsCount(); i++) {

            String script = ScripterPreferences.getInstance().getScripts(i);
            scripts.add(new FilenameMask(script));
        }
        return scripts;
    }
    /**
     * Same clear-and-rewrite cycle as readdFunctions, applied to ScripterPreferences scripts.
     */
    private static void readdScripts(List<FilenameMask> scripts)
    {
        ScripterPreferences.getInstance().clearScripts();
        int count = 0;
        for (FilenameMask next : scripts) {
            ScripterPreferences.getInstance().setScripts(count, next.toPreference());
            count++;
        }
    }

    public static void insertBefore1176() {
        List<JavascriptFunction> functions = getFunctions();

        System.out.println("Adding unpad() Javascript function");
        // unpad strips every leading zero: '03' becomes '3', '10' is unchanged, and '00' becomes
        // an empty string.
        functions.add(new JavascriptFunction("unpad(value):function unpad(value)\n"
                + "{\n"
                + "      return value.replace(/^0+/, '');\n"
                + "}"));
        Collections.sort(functions);
        readdFunctions(functions);

        List<FilenameMask> scripts = getScripts();
        System.out.println("Adding Remove DiscNo Padding script");
        // The script assigns unpad(discno) back to discno, so it calls the function added just
        // above; the functions are written first, so both are stored once this method returns.
        scripts.add(new FilenameMask("Remove Discno Padding:discno=unpad(discno);"));
        Collections.sort(scripts);
        readdScripts(scripts);
    }

    public static void insertBefore1178()
    {


        List<FilenameMask> scripts = getScripts();
        System.out.println("Adding Set Classical Genre");
        // The script sets genre to Classical only when isclassical is '1' and genre is empty, so
        // an existing genre is never overwritten.
        scripts.add(new FilenameMask("Set Classical Genre:if(isclassical=='1')\n"
                + "{\n"
                + "   if(genre=='')\n"
                + "   {\n"
                + "      genre='Classical'\n"
                + "   }\n" + "};"));
        Collections.sort(scripts);
        readdScripts(scripts);

    }


    public static void insertBefore1189()
    {
        List<FilenameMask> scripts = getScripts();
        System.out.println("Make Composer Single Value");
        // makeSingleValue joins the values with '; ' only when there is more than one, then drops
        // the final two characters: ['A','B'] builds 'A; B; ' and returns 'A; B'. With zero or one
        // value the single value is returned unchanged. The script applies it to composer and
        // composersort using their _index arrays.
        scripts.add(new FilenameMask("Make Composer Single Value:function makeSingleValue(singleValue, multiValue)\n"
                + "{\n"
                + "  var tmpSingleValue='';\n"
                + "  if(multiValue.length>1)\n"
                + "  {\n"
                + "     for (var index = 0; index < multiValue.length; index++) \n"
                + "     {\n"
                + "        tmpSingleValue+=multiValue[index] + '; ';\n"
                + "     } \n"
                + "     if(tmpSingleValue.length>0)\n"
                + "     {\n"
                + "        tmpSingleValue=tmpSingleValue.substring(0, tmpSingleValue.length-2);\n"
                + "     }\n"
                + "     return tmpSingleValue;\n"
                + "   }\n"
                + "   return singleValue;\n"
                + "}\n"
                + "composer=makeSingleValue(composer,composer_index);\n"
                + "composersort=makeSingleValue(composersort,composersort_index);"));
        Collections.sort(scripts);
        readdScripts(scripts);
    }
};

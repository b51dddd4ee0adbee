/*
 * Picks the folders a manual edit should open from a user's folder selection, keeping together the
 * disc folders of a multi-disc album. Several selected folders are used together only when they
 * share a parent and each name gives a distinct disc number. Otherwise the first selected folder
 * is checked for two or more disc subfolders. Disc numbers come from names like CD1 or Disc 02
 * through one regex, and each multi-disc result is sorted by that number. In any other case the
 * first selected folder is used alone.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EditSongsFolderHelper
{
    /**
     * Matches common disc folder names such as:
     * CD1, CD01, Disc 1, Disk-01.
     */
    private static final Pattern DISC_FOLDER_PATTERN =
            Pattern.compile("(?i)^(?:cd|disc|disk)[\\s._-]*0*(\\d+).*");

    private EditSongsFolderHelper()
    {
    }

    public static List<Path> getFoldersForEdit(Collection<Path> selectedFolders)
    {
        // A null or empty selection yields an empty list, not a fallback folder.
        if (selectedFolders == null || selectedFolders.isEmpty())
        {
            return Collections.emptyList();
        }
        // Copied into a list so a first element can be taken. For an unordered collection, which
        // folder counts as first depends on its iteration order.
        final List<Path> folders = new ArrayList<>(selectedFolders);
        if (folders.size() > 1)
        {
            final List<Path> multiDiscFolders = getSelectedMultiDiscFolders(folders);
            if (multiDiscFolders.size() > 1)
            {
                MainWindow.logger.config(
                        "Manual Edit:Treating " + multiDiscFolders.size() + " selected folders as discs of same album");
                return multiDiscFolders;
            }
        }
        // Reached with one selected folder or when the selection is not a valid disc set. Only the
        // first folder is considered from here on.
        final Path selectedFolder = folders.get(0);
        final List<Path> childDiscFolders = getDiscFolders(selectedFolder);
        if (childDiscFolders.size() > 1)
        {
            MainWindow.logger.config(
                    "Manual Edit:Selected folder contains " + childDiscFolders.size() + " disc folders:" + selectedFolder);
            return childDiscFolders;
        }
        // E.g. an album folder holding only CD1 is returned itself, since one disc folder does not
        // make a multi-disc album.
        return Collections.singletonList(selectedFolder);
    }

    /**
     * Allow manual edit to be performed on all selected folders, but only if
     * they are treated as folders on the same level/album.
     */
    private static List<Path> getSelectedMultiDiscFolders(final List<Path> folders)
    {
        if (folders == null || folders.size() < 2)
        {
            return Collections.emptyList();
        }
        // The first folder's parent is the reference for all the others. A root path has no
        // parent, so grouping is refused.
        final Path parent = folders.get(0).getParent();
        if (parent == null)
        {
            return Collections.emptyList();
        }
        final Set<Integer> discNumbers = new HashSet<>();
        for (Path folder : folders)
        {
            if (!parent.equals(folder.getParent()))
            {
                MainWindow.logger.config("Manual Edit:Selected folders do not have same parent:" + folder);
                return Collections.emptyList();
            }
            Integer discNumber = getDiscNumber(folder);
            if (discNumber == null)
            {
                MainWindow.logger.config("Manual Edit:Selected folder does not look like a disc folder:" + folder);
                return Collections.emptyList();
            }
            // Set.add returns false on a repeat, e.g. CD1 and Disc 01 both give 1, so the whole
            // selection is rejected.
            if (!discNumbers.add(discNumber))
            {
                MainWindow.logger.config("Manual Edit:Duplicate disc number:" + discNumber);
                return Collections.emptyList();
            }
        }
        final List<Path> result = new ArrayList<>(folders);
        // Sorts by disc number, not by name, so CD10 comes after CD2. Every number is known to be
        // non-null at this point.
        result.sort(Comparator.comparingInt(EditSongsFolderHelper::getDiscNumber));
        return result;
    }

    private static List<Path> getDiscFolders(final Path albumFolder)
    {
        // A missing path or a path that is not a directory gives no disc folders.
        if (albumFolder == null || !Files.isDirectory(albumFolder))
        {
            return Collections.emptyList();
        }
        // Try-with-resources closes the directory stream, which Files.list needs.
        try (Stream<Path> stream = Files.list(albumFolder))
        {
            // Keeps only immediate subdirectories whose names give a positive disc number. Files
            // and other folders are ignored.
            final List<Path> discFolders = stream
                    .filter(folder -> Files.isDirectory(folder))
                    .filter(folder -> getDiscNumber(folder) != null)
                    .collect(Collectors.toList());
            if (discFolders.size() < 2)
            {
                return Collections.emptyList();
            }
            final Set<Integer> discNumbers = new HashSet<>();
            for (Path folder : discFolders)
            {
                Integer discNumber = getDiscNumber(folder);
                // A duplicate number makes the album ambiguous, so no folders are returned rather
                // than one being dropped.
                if (!discNumbers.add(discNumber))
                {
                    MainWindow.logger.config("Manual Edit:Duplicate disc number within album folder:" + discNumber);
                    return Collections.emptyList();
                }
            }
            discFolders.sort(Comparator.comparingInt(EditSongsFolderHelper::getDiscNumber));
            return discFolders;
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.WARNING,
                    "Unable to check for multi-disc folders:" + albumFolder, ioe);
            return Collections.emptyList();
        }
    }

    /**
     * Returns the positive disc number found in the folder name, or null if there is none.
     */
    private static Integer getDiscNumber(Path folder)
    {
        if (folder == null || folder.getFileName() == null)
        {
            return null;
        }
        // The name is trimmed so that leading spaces do not defeat the anchored pattern.
        final Matcher matcher =
                DISC_FOLDER_PATTERN.matcher(folder.getFileName().toString().trim());
        if (!matcher.matches())
        {
            return null;
        }
        try
        {
            // A digit run too long for an int throws and counts as no disc. Zero, e.g. CD0, is
            // also rejected.
            int discNumber = Integer.parseInt(matcher.group(1));
            return discNumber > 0 ? discNumber : null;
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }
}

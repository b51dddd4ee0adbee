/*
 * Works out a new filename for every song to be saved, group by group, then settles clashes
 * between names and between folders. Songs are first put into logical groups: one group when they
 * all share a single MusicBrainz release, or failing that a single Discogs release, otherwise one
 * group per album folder, where a disc folder counts as part of its parent. Each group gets names
 * from FileRenamer for its group number, then duplicate names inside the group are numbered, then
 * folders are cut down when a name passes the length limit. When album folders are renamed, groups
 * that land on a folder already claimed are bumped to the next group number and rebuilt.
 */
package com.bravaza.songkong.analyse.rename;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.ParseInt;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SongRenamePlan assigns new filenames to songs
 */
public class SongRenamePlan
{
    /**
     * Set NewFilename for all songs in organising window
     */
    public void setNewFilenameForSongs(List<SongSaveWrapper> songSaveWrappers)
    {
        // First Build list of Logical Groups (Folder, GroupNo, List of Songs)
        List<LogicalGroup> groups = buildLogicalGroups(songSaveWrappers);
        // Groups are handled in list order, and each gets all its names before any folder clash
        // check.
        for(LogicalGroup group : groups)
        {
            MainWindow.logger.severe("ProcessingGroup:" + group.getFolder() + ":" + group.getSongs().size() + ":" + group.getPreferredGroupNo());
            processLogicalGroup(group);
        }
        // The folder clash pass must come after every group is processed, because it reads each
        // group's target folder from the new filenames already set.
        boolean isShouldRenameAlbumFolders = shouldRenameAlbumFolders();
        if(isShouldRenameAlbumFolders)
        {
            resolveFolderClashesIfAny(groups);
        }
        //DEBUG
        for(SongSaveWrapper sw: songSaveWrappers)
        {
            // Only logs songs whose name actually changes; it sets nothing.
            if(FileRenamer.isFilenameChanged(sw.getSong()))
            {
                MainWindow.logger.severe("Setting New Filename From:" + sw.getSong().getFilename() + ":To:" + sw.getSong().getNewFilename());
            }
        }
    }

    /**
     * Needs a non-empty group, since the length limit is taken from the first song's current
     * filename.
     */
    private void processLogicalGroup(LogicalGroup group)
    {


        int groupNo = group.getPreferredGroupNo();

        // ---- Step 1: Build per-song filenames ----
        setNewFilenameForSongsInGrouping(group.getSongs(),groupNo);

        // ---- Step 2: Fix internal clashes ----
        resolveInternalClashes(group.getSongs());

        // ---- Step 3: Filename Too Long Handling ----
        int maxFilenameLength = 0;
        // Only the longest new name counts, so one cut size is worked out for the whole group.
        for (SongSaveWrapper sw : group.getSongs())
        {
            if (sw.getSong().getNewFilename().length() > maxFilenameLength)
            {
                maxFilenameLength = sw.getSong().getNewFilename().length();
            }
        }
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(group.getSongs().get(0).getSong().getFilename());
        if(maxFilenameLength>totalLengthLimit)
        {
            // For example, a longest name of 270 characters against a limit of 250 asks for 20
            // characters to be freed from the folders.
            int extraSpaceRequired = maxFilenameLength - totalLengthLimit;
            shortenParentFolder(group,extraSpaceRequired);
        }
    }

    /**
     * Cuts a folder name by the requested amount but never below 10 characters, and leaves a name
     * of 10 or fewer untouched. With extra 5, a 30-character name becomes 25 and a 12-character
     * name becomes 10; trailing spaces or dots left after the cut are then trimmed too.
     */
    private String shortenBy(String name, int extraSpaceRequired) {
        int minLen = 10;

        int len = name.length();
        String shortened;

        if (len > extraSpaceRequired + minLen) {
            shortened = name.substring(0, len - extraSpaceRequired);
        } else if (len > minLen) {
            shortened = name.substring(0, minLen);
        } else {
            shortened = name;
        }
        shortened =  sanitizeFolderName(shortened);
        return shortened;
    }

    /**
     * Windows does not allow a folder name ending in a space or dot, so any such trailing
     * characters are removed one at a time; a name made only of them becomes empty.
     */
    private String sanitizeFolderName(String name) {
        // Trim trailing spaces and dots
        while (name.endsWith(" ") || name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }

        return name;
    }

    /**
     * Every song in the group gets the same cut size, and each song's path is rebuilt on its own;
     * a song with a bare filename is left alone.
     */
    private void shortenParentFolder(LogicalGroup group, int spaceRequired)
    {
        for (SongSaveWrapper sw : group.getSongs())
        {
            Path path = Path.of(sw.getSong().getNewFilename());

            // Prevent null when no parent
            if (path.getParent() == null) continue;

            // Split path into component folders
            List<String> folders = new ArrayList<>();
            // Iterating a Path yields only its name elements, without the root.
            for (Path p : path.getParent()) folders.add(p.toString());

            int remainingSpaceToFree = spaceRequired;
            String groupSuffix = FileRenamer.addCount(group.getPreferredGroupNo());

            // Shorten from the last folder backward
            for (int i = folders.size() - 1; i >= 0 && remainingSpaceToFree > 0; i--)
            {
                String folderName = folders.get(i);
                // The group number is kept, so that shortening cannot give a bumped group the
                // folder it was bumped away from.
                String newFolderName = group.getPreferredGroupNo() > 0 && folderName.endsWith(groupSuffix)
                        ? shortenBy(folderName.substring(0, folderName.length() - groupSuffix.length()), remainingSpaceToFree) + groupSuffix
                        : shortenBy(folderName, remainingSpaceToFree);

                // Counts what was actually removed, including trimmed spaces and dots, so a folder
                // already at 10 characters frees nothing and the loop moves to its parent.
                int shortenBy = folderName.length() - newFolderName.length();
                remainingSpaceToFree -= shortenBy;

                folders.set(i, newFolderName);
            }

            // Rebuild path safely (OS independent)
            Path newParent = path.getRoot();
            for (String f : folders)
            {
                newParent = newParent.resolve(f);
            }
            Path newPath = newParent.resolve(path.getFileName());
            String msg = String.format("Shortened Path from %s to %s",sw.getSong().getNewFilename(),newPath.toAbsolutePath());
            Errors.addInfo(msg);
            MainWindow.logger.severe(msg);
            sw.getSong().setNewFilename(newPath.toAbsolutePath().toString());
        }
    }

    /**
     * Names come from FileRenamer with the group's number, so every song in a group shares the
     * same number and its folder.
     */
    private void setNewFilenameForSongsInGrouping(List<SongSaveWrapper> songs, int groupNo)
    {
        // Calculate Album Level Filenames
        for(SongSaveWrapper sw : songs)
        {
            FileRenamer.setNewFilename(sw.getSong(),groupNo);
        }
    }

    /**
     * Splits a name into a base, an optional " (n)" copy number just before the extension, and an
     * optional extension; "Song (2).mp3" gives "Song", 2 and ".mp3", while "Song.mp3" gives
     * "Song", no number and ".mp3".
     */
    private static final Pattern SUFFIX =
            Pattern.compile("^(.*?)(?: \\((\\d+)\\))?(\\.[^.]+)?$");

    /**
     * Holds the three parts produced by splitName.
     */
    private static class NameParts
    {
        final String base;
        final int suffix; // 0 = none
        final String ext;

        NameParts(String base, int suffix, String ext)
        {
            this.base = base;
            this.suffix = suffix;
            this.ext = ext;
        }
    }

    private NameParts splitName(String filename)
    {
        Matcher m = SUFFIX.matcher(filename);
        // A name the pattern does not match is kept whole, with no number and no extension.
        if (!m.matches())
        {
            return new NameParts(filename, 0, "");
        }

        String base = m.group(1);
        int suffix = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
        String ext = m.group(3) != null ? m.group(3) : "";

        return new NameParts(base, suffix, ext);
    }


    /**
     * Puts " (n)" before the last dot, so "Track.mp3" with 2 becomes "Track (2).mp3"; with no dot
     * it is added at the end.
     */
    private String addSuffix(String filename,int number)
    {
        int dot = filename.lastIndexOf('.');
        if (dot == -1)
        {
            return filename + " ("+ number +")";
        }
        String base = filename.substring(0,dot);
        String ext = filename.substring(dot);
        return base + " ("+ number +")" + ext;
    }


    /**
     * The first song to claim a name keeps it, later ones get " (1)", " (2)" and so on in list
     * order. Three songs all named "a.mp3" become "a.mp3", "a (1).mp3" and "a (2).mp3".
     */
    private void resolveInternalClashes(List<SongSaveWrapper> songs)
    {
        Map<String, Integer> usedCounts = new HashMap<>();

        for(SongSaveWrapper sw : songs)
        {
            String newName = sw.getSong().getNewFilename();
            // Windows file systems ignore case, so there names that differ only in case are
            // treated as the same.
            String key = Platform.isWindows() ? newName.toLowerCase(Locale.ROOT) : newName;


            // The count kept for a name is the next number to try, not how many songs hold it.
            int count = usedCounts.getOrDefault(key,0);
            if (count == 0)
            {
                usedCounts.put(key,1);
                continue;
            }

            String suffixed = addSuffix(newName,count);
            String suffixedKey = Platform.isWindows() ? suffixed.toLowerCase(Locale.ROOT) : suffixed;
            // Skips numbers already taken, for example when another song's name was already "a
            // (1).mp3".
            while (usedCounts.containsKey(suffixedKey))
            {
                count++;
                suffixed = addSuffix(newName,count);
                suffixedKey = Platform.isWindows() ? suffixed.toLowerCase(Locale.ROOT) : suffixed;
            }

            //DEBUG
            if(FileRenamer.isFilenameChanged(sw.getSong()))
            {
                if (!sw.getSong().getFilename().equalsIgnoreCase(suffixed))
                {
                    MainWindow.logger.severe("Query Plan Clash Setting New Filename From:" + Path.of(sw.getSong().getFilename()) + ":Interim:" + Path.of(sw.getSong().getNewFilename()) + ":To:" + Path.of(suffixed));
                }
            }
            sw.getSong().setNewFilename(suffixed);
            // Moving the base name's count past the number used means the next duplicate starts
            // after it, and recording the numbered name stops a later song from taking it.
            usedCounts.put(key, count + 1);
            usedCounts.put(suffixedKey, 1);

        }
    }

    /**
     * Matches only when every song has the same MusicBrainz release id and every song has its own
     * distinct track id; an empty list never matches. The group takes the first song's folder and
     * starts at group number 0.
     */
    private LogicalGroup singleMbMatch(List<SongSaveWrapper> songSaveWrappers)
    {
        Multiset<String> mbReleases = HashMultiset.create();
        Multiset<String> mbTrackIds = HashMultiset.create();
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            String rel = sw.getSong().getMusicbrainzReleaseId();
            if(rel!=null && !rel.isEmpty())
            {
                mbReleases.add(rel);
            }
            String trackRel = sw.getSong().getMusicbrainzReleaseTrackId();
            if(trackRel!=null && !trackRel.isEmpty())
            {
                mbTrackIds.add(trackRel);
            }
        }
        // Songs without a track id lower the distinct count, so this also requires every song to
        // have one.
        if(mbReleases.elementSet().size() == 1 && mbReleases.size() == songSaveWrappers.size() && mbTrackIds.elementSet().size()==songSaveWrappers.size())
        {
            // All songs with the same mbreleaser id, and all have different tracks
            Path path = Paths.get(songSaveWrappers.get(0).getSong().getFilename());
            return new LogicalGroup(path.getParent(),0,songSaveWrappers);
        }
        return null;
    }

    /**
     * Tried only when no song has a MusicBrainz release id; all songs must share one Discogs
     * release and have distinct, non-empty track numbers.
     */
    private LogicalGroup singleDiscogsMatch(List<SongSaveWrapper> songSaveWrappers)
    {
        Multiset<String> mbReleases = HashMultiset.create();
        Multiset<String> discogsReleases = HashMultiset.create();
        Multiset<String> discogsTrackNos = HashMultiset.create();
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            String rel = sw.getSong().getMusicbrainzReleaseId();
            if(rel!=null && !rel.isEmpty())
            {
                mbReleases.add(rel);
            }
            String discogsIds = sw.getSong().getUrlDiscogsReleaseSite();
            if(discogsIds!=null && !discogsIds.isEmpty())
            {
                discogsReleases.add(discogsIds);
            }
            String trackNo = sw.getSong().getTrack();
            if(trackNo!=null && !trackNo.isEmpty())
            {
                discogsTrackNos.add(trackNo);
            }
        }
        if(mbReleases.elementSet().size() == 0 && discogsReleases.elementSet().size() == 1 &&
                discogsReleases.size() == songSaveWrappers.size() && discogsTrackNos.elementSet().size()==songSaveWrappers.size())
        {
            // All songs with the same discogs release id, and all have different tracks
            Path path = Paths.get(songSaveWrappers.get(0).getSong().getFilename());
            return new LogicalGroup(path.getParent(),0,songSaveWrappers);
        }
        return null;
    }

    /**
     * The whole name must match, ignoring case, so "CD 2", "disc1" and "Disk 03" count while "Disc
     * 1 of 2" does not.
     */
    private boolean isDiscFolder(String name)
    {
        String n = name.toLowerCase(Locale.ROOT);
        return n.matches("(disc|cd|disk)\\s*\\d+");
    }

    //Given the filename will return the Album level folder
    private Path findAlbumFolder(Path filePath)
    {
        Path parent = filePath.getParent();
        if(parent == null)
        {
            return null;
        }

        String folderName = parent.getFileName().toString();
        if(isDiscFolder(folderName))
        {
            Path grandparent = parent.getParent();
            if(grandparent == null)
            {
                return null;
            }
            else
            {
                return grandparent;
            }
        }
        return parent;
    }


    /**
     * If all files in the logical group are from the same actual folder then we set the preferred group no to
     * be the same as that of the album folder.
     */
    private void setPreferredGroupNoIfLogicalGroupIsSingleFolder(LogicalGroup lg,List<SongSaveWrapper> songSaveWrappers)
    {
        // Songs whose album folder cannot be found are ignored here, so they do not stop the
        // single folder case.
        Map<Path, List<SongSaveWrapper>> byFolder = new TreeMap<>();
        for (SongSaveWrapper sw : songSaveWrappers)
        {
            Path path  = findAlbumFolder(Paths.get(sw.getSong().getFilename()));
            if(path!=null)
            {
                byFolder.computeIfAbsent(path, p -> new ArrayList<>()).add(sw);
            }
        }
        // With songs spread over several album folders the group number stays as it was set when
        // the group was made.
        if(byFolder.size()==1)
        {
            Path folder = byFolder.keySet().iterator().next();
            String folderName = folder.getFileName().toString();
            int groupNo = extractGroupNo(folderName);
            lg.setPreferredGroupNo(groupNo);
        }

    }

    /**
     * Build logical groups and determine preferred group no
     *
     * Groups are created in a semantic aware way so we know they point to etither the same album of different albums,
     * disc folders are skipped as we are interested in the album folders.
     *
     * The group no is determined separately but where possible we choose the the group no for the
     * group that corresponds to the album folder the songs are in.
     */
    private List<LogicalGroup> buildLogicalGroups(List<SongSaveWrapper> songSaveWrappers)
    {
        // A TreeMap sorts folders by path, so groups are made and later claim folders in a fixed
        // order.
        Map<Path, List<SongSaveWrapper>> byFolder = new TreeMap<>();
        List<LogicalGroup> groups = new ArrayList<>();
        LogicalGroup lg = singleMbMatch(songSaveWrappers);
        if(lg!=null)
        {
            // No need to check further as this method checks all songs in the set
            setPreferredGroupNoIfLogicalGroupIsSingleFolder(lg,songSaveWrappers);
            groups.add(lg);
            return groups;
        }
        lg = singleDiscogsMatch(songSaveWrappers);
        if(lg!=null)
        {
            // No need to check further as this method checks all songs in the set
            setPreferredGroupNoIfLogicalGroupIsSingleFolder(lg,songSaveWrappers);
            groups.add(lg);
            return groups;
        }
        // No MB or Discogs match, organise by folders
        for(SongSaveWrapper sw : songSaveWrappers)
        {
            Path path = findAlbumFolder(Paths.get(sw.getSong().getFilename()));
            if(path!=null)
            {
                byFolder.computeIfAbsent(path, p -> new ArrayList<>()).add(sw);
            }
        }
        // create logical group per folder with appropriate group no
        for(Map.Entry<Path,List<SongSaveWrapper>> e :byFolder.entrySet())
        {
            Path folder = e.getKey();
            String folderName = folder.getFileName().toString();
            int groupNo = extractGroupNo(folderName);
            groups.add(new LogicalGroup(folder,groupNo,e.getValue()));
        }
        return groups;
    }

    /**
     * Copy numbers above this are not read as group numbers.
     */
    private static final int MAX_COPY_GROUP_NO = 10;

    /**
     * Reads the copy number from a folder name using FileRenamer.dupFolder; a name that does not
     * match, or a number above 10, gives 0. The number comes from ParseInt.parseIntOrZero.
     */
    private int extractGroupNo(String folderName)
    {
        Matcher m = FileRenamer.dupFolder.matcher(folderName);
        if(!m.matches())
        {
            // No copy #'s present
            return 0;
        }
        int groupNo = ParseInt.parseIntOrZero(m.group(1));
        if(groupNo<=MAX_COPY_GROUP_NO)
        {
            return groupNo;
        }
        return 0;
    }

    /**
     * True only when SongSaver.isAlbumMask is set and the user has not chosen to rename files
     * only.
     */
    private boolean shouldRenameAlbumFolders()
    {
        return SongSaver.isAlbumMask && !UserPreferences.getInstance().isRenameFileOnly();
    }

    /**
     * Needs a non-empty group, and takes the folder from the first song's new name.
     */
    private Path getTargetFolder(LogicalGroup group)
    {
        SongSaveWrapper sw = group.getSongs().get(0);
        return Paths.get(sw.getSong().getNewFilename()).getParent();
    }

    /**
     * Groups claim folders in list order, so an earlier group keeps its folder and a later one
     * with the same target is bumped. Each bump raises the group number by one, rebuilds all of
     * that group's names and checks again; after 100 tries an IllegalStateException is thrown.
     */
    private void resolveFolderClashesIfAny(List<LogicalGroup> groups)
    {
        Map<Path, LogicalGroup> usedFolders = new HashMap<>();
        for (LogicalGroup group : groups)
        {
            int groupNo = group.getPreferredGroupNo();

            int attempt = 0;
            while (true)
            {
                if (++attempt > 100)
                {
                    throw new IllegalStateException("Unable to resolve folder clash for group: " + group.getFolder());
                }
                Path folder = getTargetFolder(group);
                LogicalGroup existing = usedFolders.get(folder);
                if(existing==null)
                {
                    // No clash
                    usedFolders.put(folder,group);
                    // Keeps the number the group ended with, whether or not it was bumped.
                    group.setPreferredGroupNo(groupNo);
                    break;
                }
                else
                {
                    groupNo++;
                    group.setPreferredGroupNo(groupNo);
                    //Debug
                    String msg = String.format("FolderName Clash Bump Group No to %d",groupNo);
                    Errors.addInfo(msg);
                    MainWindow.logger.severe(msg);
                    // Rebuilding names with the new number can create fresh duplicates inside the
                    // group, or overlong paths, so they are resolved again.
                    processLogicalGroup(group);
                }
            }
        }
    }
    
    /**
     * If any new filename is too long to save, warn and revert all songs to their original filename
     *
     * @return true if cannot shorten sufficiently
     */
    public static boolean isUnableToShortenFilenameSufficiently(List<Song> songs)
    {
        // Needs a non-empty list, as the limit comes from the first song's filename and is used
        // for every song.
        SongKongError warning = new SongKongError();
        int totalLengthLimit = FileRenamer.getMaxFileLengthAllowed(songs.get(0).getFilename());
        boolean isTooLong = false;
        for(Song song: songs)
        {
            // Songs whose name is not changing are skipped, even if that name is already over the
            // limit.
            if (!song.getFilename().equals(song.getNewFilename()))
            {
                if (song.getNewFilename().length() > totalLengthLimit)
                {
                    warning.getMsgs().add(InfoMessage.MSG_NEW_FILENAME_TOO_LONG.getMsg(song.getNewFilename(), song.getFilename(), song.getNewFilename().length()));
                    isTooLong = true;
                }
            }
        }
        if(isTooLong)
        {
            // Putting this at index 0 makes the general message come before the list of names that
            // are too long.
            warning.getMsgs().add(0,InfoMessage.MSG_UNABLE_TO_RENAME.getMsg());
            Errors.addWarning(warning);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            // All songs go back to their current filenames, not only the ones that are too long,
            // so none of them is renamed.
            for (Song song : songs)
            {
                song.setNewFilename(song.getFilename());
            }
            return true;
        }
        else
        {
           return false;
        }

    }

}

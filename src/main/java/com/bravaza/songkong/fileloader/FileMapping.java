package com.bravaza.songkong.fileloader;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.bravaza.songkong.action.OpenRecentAction;
import com.bravaza.songkong.analyse.filename.BaseFolderGuesser;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.AbstractMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;

/**
 *  The set of folders selected by the user in the initial selection dialog, this list is then processed by
 * {@link BaseFolderGuesser} which identifies the Base Folder for each of these folders and from this the list of
 * Tracks to process is obtained .
 *
 */
public class FileMapping {
    public static final String INVALID_TOP_LEVEL_UNC_SHARENAME_MSG = "UNC path is missing sharename";
    private boolean isAllowNonExistentFiles = false;

    /**
     * Existing folders map to themselves and existing regular files map under their parent folder.
     * A path that exists but is neither is skipped without a message. Missing paths are only added
     * when isAllowNonExistentFiles is set.
     */
    private void addPath(Path path) {
        if (Files.exists(path)) {
            MainWindow.userInfoLogger.severe("Adding:" + path);
            if (Files.isDirectory(path)) {
                addPath(path, path);
            } else if (Files.isRegularFile(path)) {
                addPath(path, path.getParent());
            }
        } else {
            if (isAllowNonExistentFiles) {
                MainWindow.userInfoLogger.severe("AddingNonExistent:" + path);
                //If contains . probably treat as file
                if (path.getFileName() != null && path.getFileName().toString().contains(".")) {
                    addPath(path, path.getParent());
                } else {
                    addPath(path, path);
                }
            } else {
                // Files.exists said no but File.exists says yes, so the path is counted as an
                // error rather than just warned about.
                if (path.toFile().exists()) {
                    Errors.addErrorWithoutStackTrace("Do not have permissions to check permissions of:" + path);
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                } else {
                    MainWindow.logger.warning(path + " Does not seem to exist");
                }
            }
        }
    }

    /**
     * Map a list of existing paths retrieved from a string, each path should be wrapped in quotes to support strings
     * containing spaces, if unquoted we treat whole string as a single path
     */
    public FileMapping(String text, boolean isAllowNonExistentFiles) {
        // Must be set before any addPath call, because addPath reads it.
        this.isAllowNonExistentFiles = isAllowNonExistentFiles;
        //Regex to extract all files
        if (text.contains("\"")) {
            // Each quoted run is one path and text outside quotes is ignored. For example, "/a b"
            // "/c" yields /a b and /c. Empty quotes do not match.
            Pattern p = Pattern.compile("\"([^\"]++)\"");
            Matcher matcher = p.matcher(text);
            while (matcher.find()) {
                String nextPath = matcher.group(1);
                Path path=Paths.get(nextPath);
                addPath(path);
            }
        } else {
            // Without quotes the whole text is one path, spaces included.
            Path path=Paths.get(text);
            addPath(path);
        }
    }

    /**
     * Map a single existing path
     */
    public FileMapping(Path path) {
        // isAllowNonExistentFiles stays false, so a missing path is only logged.
        addPath(path);
    }

    /**
     * Map a list of existing files
     */
    public FileMapping(List<File> files) {
        for (File file:files) {
            addPath(file.toPath());
        }
    }

    /**
     * Map a set of paths, they may not exist
     */
    public FileMapping(List<Path> paths, boolean isAllowNonExistentFiles) {
        this.isAllowNonExistentFiles = isAllowNonExistentFiles;
        for (Path path:paths) {
            addPath(path);
        }
    }

    //Distinct Folder mapped to path , which may be same Folder or may be an individual file of that Folder
    //Once we guess the base folder we will populate some of this mapping so that we know that folder an individual
    //file is related to.
    private LinkedListMultimap<Path, Path> folderToPathMap = LinkedListMultimap.create();


    //The path mapped to the base folder
    private Map<Path, Path> pathToBaseMap = new LinkedHashMap<>();

    //The base folder mapped to the  paths within this folder
    private ListMultimap<Path, Path> baseToPathMap = ArrayListMultimap.create();

    /**
     * @param path - will be within folder
     * @param folder
     */
    private void addPath(
            Path path,
            Path folder) {
        MainWindow.userInfoLogger.severe("path:" + folder + ":pathAbsolute:" + folder.toAbsolutePath() + ":" + path.toAbsolutePath());
        // Both sides are stored absolute, so lookups on these maps need absolute paths. The same
        // path added twice is kept twice.
        folderToPathMap.put(folder.toAbsolutePath(), path.toAbsolutePath());
    }

    /**
     * Distinct list of Folders
     *
     * will need to group into base folder later
     */
    public Set<Path> getDistinctFolders() {
        // This is a live view. Removing through its iterator drops the folder together with all
        // its paths, which configureBaseFolders relies on.
        return folderToPathMap.keySet();
    }

    /**
     * Mapping of Folders to Paths within that Folder
     */
    public ListMultimap<Path, Path> getFolderToPathMapping() {
        return folderToPathMap;
    }

    public Map<Path, Path> getPathToBaseMapping() {
        return pathToBaseMap;
    }

    public ListMultimap<Path, Path> getBaseToPathMapping() {
        return baseToPathMap;
    }


    public Set<Path> getPaths() {
        return pathToBaseMap.keySet();
    }
    public Set<Path> getBases() {
        return baseToPathMap.keySet();
    }


    public void setBaseFolder(Path folder, Path baseFolder) {
        // An unknown folder gives an empty list, so nothing is recorded. Calling this twice for a
        // folder overwrites pathToBaseMap but appends duplicates to baseToPathMap.
        List<Path> paths = folderToPathMap.get(folder);
        MainWindow.userInfoLogger.severe("Setting base folder for:" + folder + ":" + paths.size());
        for (Path next : paths) {
            MainWindow.userInfoLogger.severe(next + ":ToBase:" + baseFolder);
            pathToBaseMap.put(next, baseFolder);
            baseToPathMap.put(baseFolder, next);
        }
    }

    /**
     * Determine base folder for all the distinct Folders and record the Base Folder for each of the Paths of the
     * distinct Folders.
     *
     * @param isRemoveFoldersWithNoSongs
     */
    public void configureBaseFolders(boolean isRemoveFoldersWithNoSongs) {
        MainWindow.userInfoLogger.warning("CheckingFolder:isRemoveFoldersWithNoSongs" + isRemoveFoldersWithNoSongs);
        Iterator<Path> i = getDistinctFolders().iterator();
        while (i.hasNext()) {
            Path path = i.next();
            MainWindow.userInfoLogger.warning("CheckingFolder:" + path);
            // The split is the number of leading name elements that form the base folder. For
            // /Music/Rock/Album (3 names), 1 gives /Music, 0 or less gives the root, and 3 or more
            // gives the folder itself.
            Integer baseFolderSplit = BaseFolderGuesser.guessBaseFolderSubFolderSplit(path);
            if (baseFolderSplit != null) {
                MainWindow.userInfoLogger.warning("Path LengthNameCountIs:" + path.getNameCount() + ":BaseFolderSplit:" + baseFolderSplit);
                if (baseFolderSplit <= 0) {
                    // Keys were stored absolute, so getRoot is not null here.
                    String baseFolderPath = path.getRoot().toString();
                    setBaseFolder(path, Paths.get(baseFolderPath));
                } else if (baseFolderSplit < path.getNameCount()) {
                    // subpath leaves out the root, so it is prepended: "/" + "Music/Rock" gives
                    // /Music/Rock.
                    String baseFolderPath = path.getRoot().toString() + path.subpath(0, baseFolderSplit).toString();
                    setBaseFolder(path, Paths.get(baseFolderPath));
                } else {
                    setBaseFolder(path, path);
                }
            } else {
                MainWindow.userInfoLogger.warning("Path LengthNameCountIs:" + path.getNameCount() + ":" +  "NoFilesFoundToDetermineBaseFolder");
                if(isRemoveFoldersWithNoSongs) {
                    MainWindow.userInfoLogger.warning("Removing Folder With No Songs:" + path);
                    // Removing through the iterator avoids a concurrent modification. Afterwards
                    // getBaseFolderForDistinctFolder cannot be used for this folder.
                    i.remove();
                } else {
                    setBaseFolder(path, path);
                }
            }
        }
    }

    /**
     * Get the BaseFolder used by a any query of a distinct folder
     *
     * @param distinctFolder
     * @return
     */
    public Path getBaseFolderForDistinctFolder(Path distinctFolder) {
        // Throws IndexOutOfBoundsException for a folder not in the mapping. Returns null if
        // configureBaseFolders has not yet set its base.
        Path path = folderToPathMap.get(distinctFolder).get(0);
        return pathToBaseMap.get(path);
    }

    /**
     * Returns the base folder used by the folder that contains the file, including the file itself, with is passed
     * as a string
     *
     * @param filename
     * @return
     */
    public Path getBaseFolderForPath(String filename) {

        Path filePath = Paths.get(filename);
        if (filePath == null) {
            MainWindow.logger.log(Level.SEVERE, "No Path found:" + filePath);
            return null;
        }
        // The first matching key in insertion order wins. startsWith compares whole name elements,
        // so /Music/Rock does not match /Music/RockAndRoll. Keys are absolute, so a relative
        // filename never matches.
        for (Path next : pathToBaseMap.keySet()) {
            MainWindow.logger.config("Checking:" + next);
            if (filePath.startsWith(next)) {
                MainWindow.logger.config("FoundBase:" + next);
                return pathToBaseMap.get(next);
            }
        }
        return null;
    }

    /**
     * Extract file name, this could be a single file or multiple files
     *
     * @param text
     * @return true if have selected at least one valid folder
     */
    public static boolean decodeFileSelection( String text, boolean isAllowSomeNonExistentFiles, boolean isMustBeAtLeastOneValidFolder, boolean isFolderMustHaveValidMusicFiles, int musicFileSearchDepth) {
        //Extract filenames if user has chosen multiple files (spaces seperated by quotes)
        if (text.contains("\"")) {
            //Regex to extract all files
            Pattern p = Pattern.compile("\"([^\"]++)\"");
            // Quoted selection: the music-file check and the audio-type check apply only to the
            // single-path branch below.
            Matcher matcher = p.matcher(text);
            int folderExistsCount=0;
            int excludedFolderCount=0;
            while (matcher.find()) {
                String nextPath = matcher.group(1);
                File file = new File(nextPath);
                // Unless missing paths are allowed, the first missing entry aborts the whole
                // selection after showing a dialog.
                if (!isAllowSomeNonExistentFiles && !file.exists()) {
                    MainWindow.logger.severe("FileDoesNotSeemToExist:"+file.getPath()+":"+file.exists()+":"+Files.exists(file.toPath()));
                    if (file.getName().contains(".")) {
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FILE_NOT_EXIST.getMsg(file));
                    } else {
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NOT_EXIST.getMsg(file));
                    }
                    return false;
                } else if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(file.toPath())) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), file);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    excludedFolderCount ++;
                } else {
                    // Excluded entries are handled before this point, so an excluded folder that
                    // exists never counts toward folderExistsCount.
                    if(file.exists()) {
                        folderExistsCount++;
                        if(file.isDirectory()) {
                            OpenRecentAction.getInstance().addToRecentList(file);
                        }
                    }
                }
            }
            // If isMustBeAtLeastOneValidFolder is false, a selection where nothing exists still
            // returns true.
            if(folderExistsCount == 0 && isMustBeAtLeastOneValidFolder) {
                if(excludedFolderCount > 0) {
                    AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_WARNING_ALL_EXCLUDED_FOLDERS.getMsg());
                } else {
                    AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_NO_FOLDERS_EXIST.getMsg());
                }
                return false;
            }

        }
        //Only a single filename
        else {
            File file = new File(text);
            // On Windows, NIO rejects a UNC path with no sharename. Any other InvalidPathException
            // is ignored and checking continues with File.
            if(Platform.isWindows()) {
                try {
                    FileSystems.getDefault().getPath(text);
                } catch (java.nio.file.InvalidPathException ex) {
                    if (ex.getMessage().contains(INVALID_TOP_LEVEL_UNC_SHARENAME_MSG)) {
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_INVALID_TOP_LEVELSHARE.getMsg(text));
                        return false;
                    }
                }
            }
            // Exclusion is checked before existence, so an excluded missing path reports
            // exclusion.
            if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(file.toPath())) {
                String msg = String.format(InfoMessage.MSG_WARNING_EXCLUDED_FOLDER.getMsg(), file);
                MainWindow.userInfoLogger.warning(msg);
                AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame,msg );
                return false;
            }

            // If isMustBeAtLeastOneValidFolder is false, a missing path falls through, matches
            // neither check below, and returns true.
            if (!file.exists() && isMustBeAtLeastOneValidFolder) {
                    MainWindow.logger.severe("FileDoesNotSeemToExist:"+text);
                    if (file.getName().contains(".")) {
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FILE_NOT_EXIST.getMsg(file));
                    } else {
                        MainWindow.logger.severe("FolderNotExist:"+text);
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NOT_EXIST.getMsg(file));
                    }
                    return false;
            } else {
                if (file.exists() && file.isDirectory()) {
                    try {
                        //User has selected a folder thats a valid folder, lets add to recent list and store for next time
                        //Optionally we also check that there are some songs within the search depth
                        if(isFolderMustHaveValidMusicFiles) {
                            // Symlinks are not followed. Depth 1 covers files directly in the
                            // folder, and depth 0 visits only the folder itself.
                            BaseFolderGuesser.FindFile ff = new BaseFolderGuesser.FindFile("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
                            Files.walkFileTree(file.toPath(), EnumSet.noneOf(FileVisitOption.class), musicFileSearchDepth, ff);
                            Path songFile = ff.getFilepath();
                            if (songFile == null) {
                                AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_NO_SONGS_IN_FOLDER.getMsg());
                                return false;

                            }
                        }
                        // Reached only after the optional music check passes.
                        OpenRecentAction.getInstance().addToRecentList(file);
                    } catch (IOException e) {
                        // A folder that cannot be searched in full is still accepted.
                        MainWindow.logger.log(Level.SEVERE, "Unable to search folder:" + file, e);
                        OpenRecentAction.getInstance().addToRecentList(file);
                    }
                }

                // A single selected file must be a supported audio type.
                if (file.isFile()) {
                    if (!AudioFormat.isValidFileType(file)) {
                        AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NOT_SUPPORTED_AUDIO.getMsg(file));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Encoding: one file is written unquoted, several are each quoted and separated by a space.
     * For example, /a b and /c give "/a b" "/c". This is the format decodeFileSelection and
     * FileMapping(String, boolean) parse.
     */
    public static void encodeFileSelection(JFileChooser chooser) {
        int fileCount = chooser.getSelectedFiles().length;
        StringBuilder sb = new StringBuilder();
        if (fileCount == 1) {
            sb.append(chooser.getSelectedFiles()[0]);
        } else {
            for (int i = 0; i < fileCount - 1; i++) {
                sb.append("\"").append(chooser.getSelectedFiles()[i]).append("\" ");
            }
            sb.append("\"").append(chooser.getSelectedFiles()[fileCount - 1]).append("\"");
        }
        SongKong.mainWindow.getFolderField().setText(sb.toString());
    }

    public static void encodeFileSelection(FileDialog chooser) {
        int fileCount = chooser.getFiles().length;
        StringBuilder sb = new StringBuilder();
        // No selection leaves the folder field unchanged.
        if(fileCount == 0) {
            return;
        }
        if (fileCount == 1) {
            sb.append(chooser.getFiles()[0]);
        } else {
            for (int i = 0; i < fileCount - 1; i++) {
                sb.append("\"").append(chooser.getFiles()[i]).append("\" ");
            }
            sb.append("\"").append(chooser.getFiles()[fileCount - 1]).append("\"");
        }
        SongKong.mainWindow.getFolderField().setText(sb.toString());
    }

    public static String encodeFileSelection(List<File> folderList) {
        int fileCount = folderList.size();
        StringBuilder sb = new StringBuilder();
        // An empty list encodes as an empty string.
        if(fileCount == 0) {

            return sb.toString();
        }
        if (fileCount == 1) {
            sb.append(folderList.get(0));
        } else {
            for (int i = 0; i < fileCount - 1; i++) {
                sb.append("\"").append(folderList.get(i)).append("\" ");
            }
            sb.append("\"").append(folderList.get(fileCount - 1)).append("\"");
        }
        return sb.toString();
    }

    /**
     * Used when selecting with Filechooser whether a multiselect or single select, this is used to setup the initial
     * Folder to open, we need to do this because the folderField may contain multiple selection so we need to extract
     * a valid folder.
     * @param text
     * @return
     */
    public static String decodeFileSelectionForInitOpenFolder(String text) {
        if (text.contains("\"")) {
            //Regex to extract all files
            Pattern p = Pattern.compile("\"([^\"]++)\"");
            Matcher matcher = p.matcher(text);
            if (matcher.find()) {
                // Only the first quoted path is used to open the chooser.
                return matcher.group(1);
            }
            // Quotes with no match, such as "", return the text unchanged.
            return text;
        }
        return text;
    }

    /**
     * Check folder passed is valid for Match Album operation
     *
     * @param folderPath
     * @return null if valid, otherwise an error message for presentation to the user
     */
    public static String matchAlbumFileSelection(String folderPath) {
        // Checks run in this order: UNC sharename, existence, audio type, exclusion, album
        // structure. Returns null on success and adds the selected path, not the resolved folder,
        // to the recent list.
        File file = new File(folderPath);

        if (Platform.isWindows()) {
            try {
                FileSystems.getDefault().getPath(folderPath);
            } catch (java.nio.file.InvalidPathException ex) {
                if (ex.getMessage().contains(INVALID_TOP_LEVEL_UNC_SHARENAME_MSG)) {
                    return InfoMessage.MSG_INVALID_TOP_LEVELSHARE.getMsg(folderPath);
                }
            }
        }

        if (!file.exists()) {
            if (file.getName().contains(".")) {
                return InfoMessage.MSG_FILE_NOT_EXIST.getMsg(file);
            } else {
                return InfoMessage.MSG_FOLDER_NOT_EXIST.getMsg(file);
            }
        }

        if (file.isFile()) {
            if (!AudioFormat.isValidFileType(file)) {
                return InfoMessage.MSG_FOLDER_NOT_SUPPORTED_AUDIO.getMsg(file);
            }
        }
        if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(file.toPath())) {
            return String.format(InfoMessage.MSG_WARNING_EXCLUDED_FOLDER.getMsg(), file);
        }
        AlbumFolderResult result = resolveSingleAlbumFolder(file.toPath());
        if (result.isFound()) {
            OpenRecentAction.getInstance().addToRecentList(file);
            return null;
        } else if (result.getStatus() == AlbumFolderStatus.NO_MUSIC) {
            return InfoMessage.MSG_NO_SONGS_IN_FOLDER.getMsg();
        } else if (result.getStatus() == AlbumFolderStatus.MULTIPLE_ALBUMS) {
            return String.format(TextLabel.MATCH_MULTIPLE_ALBUMS.getMsg(), folderPath);
        }
        return "Unexpected error";
    }

    /** Recursively resolve the single album folder to match, skipping recycle bin subfolders. Rules:
     * - Files at this level and no music in subfolders: this is the album folder.
     * - Files at this level and music subfolders considered as one group: this is the album folder.
     * - Files at this level and other music subfolders: multiple albums.
     * - Only music subfolders, one: recurse into it.
     * - Only music subfolders, multiple all disc-style: this is the album folder.
     * - Only music subfolders, multiple non-disc: multiple albums.
     * - No music anywhere: no music.
     *
     * @param folder the folder to resolve
     * @return AlbumFolderResult with the single album folder, or a status explaining failure
     */
    public static AlbumFolderResult resolveSingleAlbumFolder(Path folder) {
        // Only audio directly in this folder counts. Recycle bin subfolders are dropped before the
        // music checks.
        List<Path> files = FileFilters.getAudioFilesInFolder(folder);
        List<Path> childFolders = FileFilters.getFoldersInFolder(folder).stream()
                .filter(p -> !RecycleBinFolderNames.isMatch(p.toFile().getName()))
                .collect(Collectors.toList());

        List<Path> childrenContainingMusic = new ArrayList<>();
        for (Path child : childFolders) {
            // A full recursive walk for each child, so the cost grows with the whole tree.
            if (containsMusicRecursively(child)) {
                childrenContainingMusic.add(child);
            }
        }

        if (!files.isEmpty()) {
            if (childrenContainingMusic.isEmpty()) {
                return AlbumFolderResult.found(folder);
            }
            // Files at this level plus subfolder(s): accept if considered as one group (simple hierarchy; disc-style or not)
            if (LoadFolderHelper.isConsiderAsOneGroup(childrenContainingMusic)) {
                return AlbumFolderResult.found(folder);
            }
            return AlbumFolderResult.multipleAlbums();
        }

        // No files at this level
        if (childrenContainingMusic.isEmpty()) {
            return AlbumFolderResult.noMusic();
        }
        if (childrenContainingMusic.size() == 1) {
            // Chains of single music subfolders are followed down, so the result may be deeper
            // than the selected folder.
            return resolveSingleAlbumFolder(childrenContainingMusic.get(0));
        }
        // Multiple subfolders with music: accept if they are disc-style
        if (areDiscFolders(childrenContainingMusic)) {
            return AlbumFolderResult.found(folder);
        }
        return AlbumFolderResult.multipleAlbums();
    }

    /** Check whether the folder or any of its descendants contain audio files */
    public static boolean containsMusicRecursively(Path folder) {
        try {
            BaseFolderGuesser.FindFile ff = new BaseFolderGuesser.FindFile("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
            // No depth limit and symlinks are not followed. An IOException counts as no music.
            Files.walkFileTree(folder, ff);
            return ff.getFilepath() != null;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Unable to search folder:" + folder, ioe);
            return false;
        }
    }

    /** Check whether every folder in the list looks like a disc subfolder */
    private static boolean areDiscFolders(List<Path> folders) {
        // Fewer than two folders never form a disc set.
        if (folders.size() < 2) {
            return false;
        }
        for (Path folder : folders) {
            // The name is trimmed and lowercased before matching.
            String name = folder.getFileName().toString().trim().toLowerCase();
            if (!MultiDiscFolderNames.isMatchToAfolderNameThatsIncludesDiscInformation(name)) {
                return false;
            }
        }
        return true;
    }
}

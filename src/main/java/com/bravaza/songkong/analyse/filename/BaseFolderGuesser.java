/*
 * Estimates how many leading folders of an analysed music folder form the base folder, with the
 * remaining folders treated as subfolders. guessBaseFolderSubFolderSplit walks the folder with
 * FindFile, which stops at the first file that has an audio suffix and that jaudiotagger can read.
 * That file's tag then drives calculateBaseFolderSubFolderSplit. Depending on what the tag holds,
 * it tries artist-related fields, the album and a folder named music. Each helper returns a count
 * of name elements from the start of the analysed path. When nothing matches, the result falls
 * back to a count taken from the path's length.
 */
package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Guesses where the base folder boundary is given that this will vary dependent on OS and users folder structure
 */
public class BaseFolderGuesser {
    //Audio file suffixes searched for
    public static final String FILE_SUFFIX_SEARCH_PATTERN = "^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$";


    /**
     * Finds the first readable audio file under a folder
     */
    public static class FindFile extends SimpleFileVisitor<Path> {
        /**
         * Compiled once from the constructor's regex and matched against each lower-cased file
         * name as a whole.
         */
        private Pattern pattern;
        /**
         * Stays null until a readable audio file is found; once it is set the walk is terminated,
         * so it holds the first match in walk order.
         */
        private Path filepath;

        /**
         * Initialise pattern
         *
         * @param regexp match file agnst this
         */
        public FindFile(String regexp) {
            pattern = Pattern.compile(regexp);
        }


        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            // Each of these folders is skipped with its whole subtree. The /proc and /dev checks
            // compare the full path, the .tar check is a case-insensitive suffix test on the full
            // path, and the others compare only the last name.
            if (dir.toFile().getName().equals(".AppleDouble")) {
                return FileVisitResult.SKIP_SUBTREE;
            } else if (dir.toString().equals("/proc")) {
                return FileVisitResult.SKIP_SUBTREE;
            } else if (dir.toString().equals("/dev")) {
                return FileVisitResult.SKIP_SUBTREE;
            } else if (dir.toFile().getName().equals(".Anas.bak")) {
                return FileVisitResult.SKIP_SUBTREE;
            } else if (dir.toString().toLowerCase().endsWith(".tar")) {
                return FileVisitResult.SKIP_SUBTREE;
            }
            //Skip recycle bins
            else if (RecycleBinFolderNames.isMatch(dir.toFile().getName())) {
                MainWindow.logger.log(Level.SEVERE, "Ignoring " + dir.toString());
                return FileVisitResult.SKIP_SUBTREE;
            }
            return super.preVisitDirectory(dir, attrs);

        }

        /**
         * We want to stop at the first readable audio file found
         */
        @Override
        public FileVisitResult visitFile(Path aFile, BasicFileAttributes aAttrs) {
            //Paths without a file name, such as a root
            if (aFile.getFileName() == null) {
                return FileVisitResult.CONTINUE;
            }

            String name = aFile.getFileName().toString();

            // The name is lower-cased with a fixed locale, so matching does not depend on the
            // default locale. The suffix regex must match the whole name: song.FLAC passes, but
            // song.flac.bak does not.
            if (pattern.matcher(name.toLowerCase(Locale.UK)).matches()) {
                MainWindow.logger.warning("BaseFolderGuesser checking:" + name);

                try {
                    // Only a successful read counts, and TERMINATE ends the entire walk, so no
                    // later file is visited.
                    AudioFileIO.read(aFile.toFile());
                    filepath = aFile;
                    return FileVisitResult.TERMINATE;
                } catch (Exception ex) {
                    //Unable to read file do no worry just continue with next file.
                    MainWindow.logger.log(Level.SEVERE, "BaseFolderGuesser unable to read:" + name + " because " + ex.getMessage(), ex);
                    // A file that cannot be read is logged, and the walk goes on to the next
                    // candidate.
                    return FileVisitResult.CONTINUE;
                }
            }
            return FileVisitResult.CONTINUE;
        }

        public Path getFilepath() {
            return filepath;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException io) {
            // Overriding this stops an unopenable entry from aborting the walk, since the default
            // visitor rethrows the exception; the walk carries on with the remaining entries.
            return FileVisitResult.SKIP_SUBTREE;
        }
    }


    /**
     * Find derived BaseFolder by matching some Metadata with the file path
     *
     * @param path being analysed
     * @return index up to but not including base folder
     */
    public static Integer guessBaseFolderSubFolderSplit(Path path) {
        // Stays null if the walk finds a file but the second read throws, so
        // calculateBaseFolderSubFolderSplit then takes its no-tag branch.
        Tag tag = null;
        Path songFile = null;
        try {
            FindFile ff = new FindFile(FILE_SUFFIX_SEARCH_PATTERN);
            MainWindow.logger.warning("FileWalkTree:Start:"+path);
            Files.walkFileTree(path, ff);
            MainWindow.logger.warning("FileWalkTree:End");
            songFile = ff.getFilepath();
            if (songFile != null) {
                // The file is read a second time because the visitor keeps only its path, not the
                // parsed tag.
                AudioFile audioFile = AudioFileIO.read(songFile.toAbsolutePath().toFile());
                tag = audioFile.getTag();
            }
        } catch(AccessDeniedException ade)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to get access for deriving base folder:" + ade.getMessage(), ade);
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, "Unable to find file for deriving base folder:" + e.getMessage(), e);
        }

        // Null means no readable audio file was found, including when the walk threw before
        // reaching one.
        if (songFile == null) {
            return null;
        }
        return calculateBaseFolderSubFolderSplit(songFile, path, tag);
    }

    /**
     * We need to match metadata with the folder structure
     */
    private static Integer findMetadataMatch(String origMetadata, Path path, Tag tag) {
        // Returns the index of the first path element matching any comma- or semicolon-separated
        // part, which equals the number of elements before it. Parts are tried in order and are
        // not trimmed, so the space after a comma stays in the searched text.
        if (origMetadata.length() == 0) {
            return null;
        }

        String[] metadataParts = origMetadata.split("[,;]");
        MainWindow.logger.log(Level.SEVERE, "Split:" + origMetadata + ":" + metadataParts.length);
        for (String next : metadataParts) {
            int count = 0;
            for (int i = 0; i < path.getNameCount(); i++) {
                Path pathElement = path.getName(i);
                MainWindow.logger.log(Level.SEVERE, "Metadata PathElement Checking:" + next + ":" + pathElement.toString());
                //Could be special case where first letter of artist is being used to group folders
                if (pathElement.toString().length() == 1 && pathElement.toString().toLowerCase().matches("[a-z]")) {
                    if (i < path.getNameCount() - 1) {
                        if (path.getName(i + 1).toString().toLowerCase().contains(next.toLowerCase())) {
                            return count;
                        }
                    }
                }
                // The part goes through SubFolderFormatter.removeInvalidChars and is then compared
                // as a case-insensitive substring, so a part Beat would also match a folder
                // Beatles.
                if (pathElement.toString().toLowerCase().contains(SubFolderFormatter.removeInvalidChars(next).toLowerCase())) {
                    return count;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Find match and returns number of folders in path
     */
    private static Integer calculateBaseFolderSubFolderSplit(Path songFile, Path path, Tag tag) {
        // Every branch returns a count of elements to keep as the base. When no usable artist
        // exists the final fallback is getNameCount() - 1, but when an artist is present and
        // nothing matches it is the full count.
        if (tag != null) {
            String origArtist = tag.getFirst(FieldKey.ARTIST);
            if (origArtist.isEmpty()) {
                Integer result = findAlbumMetadataMatch(path, tag);
                if (result != null) {
                    return result;
                }
                result = findMusicFolder(path);
                if (result != null) {
                    return result;
                }
                return path.getNameCount() - 1;
            } else {
                boolean isArtistWithForwardSlash = false;
                // Slashes become hyphens for the folder comparisons, and the original value is
                // kept for the raw path search further down.
                String artist = origArtist.replace("/", "-");
                if (origArtist.contains("/")) {
                    isArtistWithForwardSlash = true;
                }

                Integer result = findMetadataMatch(artist, path, tag);
                if (result != null) {
                    return result;
                }

                // Album artist, conductor, performer and composer are tried in that order, each
                // only if the tag has the field, and the first match wins.
                if (tag.hasField(FieldKey.ALBUM_ARTIST)) {
                    result = findMetadataMatch(tag.getFirst(FieldKey.ALBUM_ARTIST), path, tag);
                    if (result != null) {
                        return result;
                    }
                }
                if (tag.hasField(FieldKey.CONDUCTOR)) {
                    result = findMetadataMatch(tag.getFirst(FieldKey.CONDUCTOR), path, tag);
                    if (result != null) {
                        return result;
                    }
                }
                if (tag.hasField(FieldKey.PERFORMER)) {
                    result = findMetadataMatch(tag.getFirst(FieldKey.PERFORMER), path, tag);
                    if (result != null) {
                        return result;
                    }
                }
                if (tag.hasField(FieldKey.COMPOSER)) {
                    result = findMetadataMatch(tag.getFirst(FieldKey.COMPOSER), path, tag);
                    if (result != null) {
                        return result;
                    }
                }

                //As artist contains a forward slash we now have to search manually
                if (isArtistWithForwardSlash) {
                    Pattern pattern;
                    if (Platform.isOSXOrUnix()) {
                        pattern = Pattern.compile(Pattern.quote(origArtist.toLowerCase()));
                    } else {
                        pattern = Pattern.compile(Pattern.quote(origArtist.toLowerCase().replace("/", "\\")));
                    }
                    // This search runs on the song file's full path, not on the analysed folder.
                    // Example: /music/ac/dc/x.mp3 with artist AC/DC matches at offset 7; the
                    // prefix /music/ splits into an empty string and music, length 2, so the
                    // result is 1. On Windows the drive part takes the place of that leading empty
                    // string.
                    Matcher m = pattern.matcher(songFile.toString().toLowerCase());
                    if (m.find()) {
                        int artistMatchedStart = m.start();
                        if (Platform.isOSXOrUnix()) {
                            return songFile.toString().toLowerCase().substring(0, artistMatchedStart).split("/").length - 1;
                        } else {
                            return songFile.toString().toLowerCase().substring(0, artistMatchedStart).split("\\\\").length - 1;
                        }
                    }
                }
                result = findAlbumMetadataMatch(path, tag);
                if (result != null) {
                    return result;
                }
                // With nothing matched, the whole analysed folder is treated as the base.
                return path.getNameCount();
            }
        } else {
            Integer result = findMusicFolder(path);
            if (result != null) {
                return result;
            }
            return path.getNameCount() - 1;
        }
    }

    //Find a Folder with same path as Album
    private static Integer findAlbumMetadataMatch(Path path, Tag tag) {
        // Returns the index of the folder before the first one containing the album, so both the
        // album folder and the one above it fall into the subfolder part. For example,
        // music/Beatles/Abbey Road with album Abbey Road gives 1; a match on the first element
        // gives 0.
        String album = tag.getFirst(FieldKey.ALBUM);
        if (album.isEmpty()) {
            return null;
        }
        int count = 0;
        for (int i = 0; i < path.getNameCount(); i++) {
            Path pathElement = path.getName(i);
            MainWindow.logger.log(Level.SEVERE, "Album PathElement Checking:" + pathElement.toString() + ":album:" + album);
            if (pathElement.toString().toLowerCase().contains(SubFolderFormatter.removeInvalidChars(album).toLowerCase())) {
                if(count>0)
                {
                    //Use the preceding folder
                    return count-1;
                }
                else
                {
                    return count;
                }
            }
            count++;
        }
        return null;
    }

    /**
     * Find a music folder in path
     */
    private static Integer findMusicFolder(Path path) {
        // Returns one past the first element named music, ignoring case and surrounding spaces, so
        // that folder stays in the base. For example, data/Music/Beatles gives 2.
        for (int i = 0; i < path.getNameCount(); i++) {
            Path pathElement = path.getName(i);
            if (pathElement.toString().toLowerCase().trim().equals("music")) {
                return i+1;
            }
        }
        return null;
    }
}

package com.bravaza.songkong.fileloader;

import java.io.File;

/**
 * Bundles one file with its scan folder, its base folder level and the number of files in that
 * scan folder. The scan folder and the count cannot change after construction.
 */
public class FileToLoad {
    private File scanDir;
    private int baseDirLevel;
    private File file;

    private int count;

    /**
     * Creates an object that encapsulates a file to be checked, the scanDir, and how many files this scanDir
     * contains
     *
     * @param file the file to check
     * @param baseDirLevel the Base Folder level
     * @param count how many files are in the ScanDir
     * @param scanDir th ScanDir
     */
    public FileToLoad(File file, int baseDirLevel, int count, File scanDir) {
        this.file = file;
        this.baseDirLevel = baseDirLevel;
        this.count = count;
        this.scanDir = scanDir;
    }

    public File getScanDir() {return scanDir;}

    public int getBaseDirLevel() {
        return baseDirLevel;
    }

    public void setBaseDirLevel(int baseDirLevel) {
        this.baseDirLevel = baseDirLevel;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getCount() {
        return (count);
    }
}

/*
 * Holds one song's current filename and original name with a record number, plus a delete flag
 * that only the deletion constructor sets; toString shows just the flag and the filename.
 */
package com.bravaza.songkong.ituneshelper;

public class ITunesSong {
    private String filename;
    private String originalName;

    private Integer recNo ;

    /**
     * Stays false for songs built with the three-argument constructor, and no setter changes it.
     */
    private boolean isDelete=false;

    /**
     * ctor
     * @param originalName
     * @param filename
     * @param recNo
     */
    public ITunesSong(String originalName, String filename, Integer recNo) {
        this.originalName = originalName;
        this.filename = filename;
        this.recNo = recNo ;
    }

    /**
     * Used when deleting songs, original name and filename are the same
     * @param filename
     * @param recNo
     * @param isDelete
     */
    public ITunesSong(String filename, Integer recNo, boolean isDelete) {
        // Both names start as the same path, so getOriginalName and getFilename agree until a
        // setter changes one of them.
        this.originalName = filename;
        this.filename = filename;
        this.recNo = recNo ;
        this.isDelete = isDelete ;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }


    public Integer getRecNo() {
        return recNo;
    }


    public boolean isDelete() {
        return isDelete;
    }


    public String toString() {
        return ":isDelete:" + isDelete + ":filename:" + filename;
    }
}

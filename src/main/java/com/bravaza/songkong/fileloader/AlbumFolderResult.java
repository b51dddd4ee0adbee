/*
 * Immutable outcome of a search for a single album folder: a status plus the folder path.
 * Instances come only from the three static factories, so a path is present only with FOUND.
 * Callers check isFound or getStatus before reading getAlbumFolder.
 */
package com.bravaza.songkong.fileloader;

import java.nio.file.Path;

public class AlbumFolderResult
{
    private final AlbumFolderStatus status;
    private final Path albumFolder;

    private AlbumFolderResult(AlbumFolderStatus status, Path albumFolder)
    {
        this.status       = status;
        this.albumFolder  = albumFolder;
    }

    public static AlbumFolderResult found(Path albumFolder)
    {
        return new AlbumFolderResult(AlbumFolderStatus.FOUND, albumFolder);
    }

    public static AlbumFolderResult noMusic()
    {
        return new AlbumFolderResult(AlbumFolderStatus.NO_MUSIC, null);
    }

    public static AlbumFolderResult multipleAlbums()
    {
        return new AlbumFolderResult(AlbumFolderStatus.MULTIPLE_ALBUMS, null);
    }

    public AlbumFolderStatus getStatus()
    {
        return status;
    }

    /**
     * Null for NO_MUSIC and MULTIPLE_ALBUMS results.
     */
    public Path getAlbumFolder()
    {
        return albumFolder;
    }

    public boolean isFound()
    {
        return status == AlbumFolderStatus.FOUND;
    }
}

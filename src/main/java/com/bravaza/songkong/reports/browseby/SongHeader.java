/*
 * Groups a j2html row tag with separate references to its albumArtist, album, mb and discogs cell
 * tags, so callers can reach those cells after the header is built. Only the row can be replaced
 * later; the four cells are fixed when the object is constructed.
 */
package com.bravaza.songkong.reports.browseby;

import j2html.tags.ContainerTag;

public class SongHeader {
    private ContainerTag row;
    private ContainerTag albumArtistCell;
    private ContainerTag albumCell;
    private ContainerTag mbCell;
    private ContainerTag discogsCell;

    public SongHeader(ContainerTag row, ContainerTag albumArtistCell, ContainerTag albumCell, ContainerTag mbCell, ContainerTag discogsCell) {
        this.row = row;
        this.albumArtistCell = albumArtistCell;
        this.albumCell = albumCell;
        this.mbCell = mbCell;
        this.discogsCell = discogsCell;
    }

    public ContainerTag getRow() {
        return row;
    }

    /**
     * Replaces only the row. The cell getters still return the tags given to the constructor.
     */
    public void setRow(ContainerTag row) {
        this.row = row;
    }

    public ContainerTag getAlbumArtistCell() {
        return albumArtistCell;
    }

    public ContainerTag getAlbumCell() {
        return albumCell;
    }

    public ContainerTag getMbCell() {
        return mbCell;
    }

    public ContainerTag getDiscogsCell() {
        return discogsCell;
    }
}

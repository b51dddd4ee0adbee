// Browse by artist report: the filters and the search show the matching artists, or albums of an artist
function browseByArtistAlbumArtistPageFilter()
{
    skTileFilter();
}

function browseByArtistAlbumAlbumPageFilter()
{
    skTileFilter();
}

// Browse by album report: the filters and the search show the matching albums
function browseByAlbumFilter()
{
    skTileFilter();
}

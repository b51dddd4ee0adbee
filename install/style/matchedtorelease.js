// Matched to release report: the filter and the search show the matching releases
function browseByCompleteAlbumFilter()
{
    skTileFilter();
}

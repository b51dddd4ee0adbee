// Browse by folder report: the filters and the search show the matching folders
function browseByFolderPageFilter()
{
    skTileFilter();
}

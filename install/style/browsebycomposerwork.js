// Browse by composer report: the filters and the search show the matching composers, or works of a composer
function browseByComposerWorkPageFilter()
{
    skTileFilter();
}

function browseByWorkPageFilter()
{
    skTileFilter();
}

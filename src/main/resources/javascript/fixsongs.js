// Fix songs options (also the watch folder and match album pages): options that follow a checkbox

function skFollow(checkboxId, ids, thenFire)
{
    var on = document.getElementById(checkboxId).checked;
    ids.forEach(function (id) { skSetEnabled(id, on); });
    thenFire.forEach(skFire);
}

function albumbackartwork()
{
    skFollow('isFindBackCover', ['embedBackCover', 'fsBackCover', 'saveBackCoverFilename'], ['fsBackCover']);
}

function artistartwork()
{
    skFollow('isAddArtistArtwork', ['maxArtistImageSize', 'minArtistImageSize', 'artistArtwork', 'fsArtistArtwork',
        'saveAlbumArtistArtworkFilename', 'isSaveAllArtistArtworkFolder', 'allArtistArtworkFolder'],
        ['fsArtistArtwork', 'isSaveAllArtistArtworkFolder']);
}

function classical()
{
    skFollow('isApplyClassical', ['isAddComposerToAlbumTitle', 'isRemoveClassicalAlbumArtist', 'saveOperaFormat',
        'classicalTrackArtist', 'classicalFieldsNeverModify', 'classicalFieldsModifyIfEmpty', 'isAddComposerToMinimWork',
        'isAddComposerToMinimGroup', 'isAlwaysUseArtistType', 'movementToTitle', 'workToGroup'], []);
}

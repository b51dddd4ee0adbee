// Match album results: the details dialog loads the release of the row whose button opened it
document.getElementById('viewdetailsmodal') && document.getElementById('viewdetailsmodal').addEventListener('show.bs.modal', function (e)
{
    var placeholder = document.getElementById('release_placeholder');
    var index = e.relatedTarget ? e.relatedTarget.getAttribute('data-releaseindex') : '0';
    placeholder.innerHTML = '';
    fetch('/matchalbum_find.get_release_details?release_index=' + index)
        .then(function (response) { return response.text(); })
        .then(function (html) { placeholder.innerHTML = html; });
});

// Release details of the matched to release report: the tracks no song matched can be hidden
function toggleMissingSongsFilter()
{
    var show = document.getElementById('showMissingSongs').checked;
    document.querySelectorAll('.missingrow').forEach(function (row) { row.style.display = show ? '' : 'none'; });
}

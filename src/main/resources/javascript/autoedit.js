// Auto edit options: the word lists of the capitaliser are edited in a dialog, one word a line, and
// posted in <pref>Hidden as a comma separated list shown as badges in <pref>Span

function skWordsSave(pref)
{
    var words = document.getElementById(pref).value.split(/[\n,]/).map(function (w) { return w.trim(); }).filter(Boolean);
    document.getElementById(pref + 'Hidden').value = words.join(',');
    skBadges(pref + 'Span', words);
}

function capitalizerLowercaseSave()
{
    skWordsSave('capitalizerLowercase');
}

function capitalizerUppercaseSave()
{
    skWordsSave('capitalizerUppercase');
}

function capitalizerKeepSave()
{
    skWordsSave('capitalizerKeep');
}

document.addEventListener('show.bs.modal', function (e)
{
    var pref = e.target.id.replace(/Modal$/, '');
    var words = document.getElementById(pref);
    var hidden = document.getElementById(pref + 'Hidden');
    if (words && hidden && words.tagName === 'TEXTAREA')
    {
        words.value = hidden.value.split(',').filter(Boolean).join('\n');
    }
});

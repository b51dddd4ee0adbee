// Rename files options: examples of the chosen masks, and moving folders between base and sub folder

function updateRenameFilesExamples(maskId, examplesId)
{
    skPost('/renamefiles.example_mask', document.getElementById(maskId).value).then(function (text)
    {
        var html = text.indexOf('<') >= 0 ? text.substring(text.indexOf('<')) : skAnswer(text).msg;
        document.getElementById(examplesId).innerHTML = html;
    });
}

// Moves the last folder of base folder i to the front of its sub folder
function shift_left(separator, i)
{
    var base = document.getElementById('basefolder' + i);
    var sub = document.getElementById('subfolder' + i);
    var cut = base.value.lastIndexOf(separator);
    if (cut > 0)
    {
        var last = base.value.substring(cut + 1);
        base.value = base.value.substring(0, cut);
        sub.value = sub.value ? last + separator + sub.value : last;
    }
}

// Moves the first folder of sub folder i to the end of its base folder
function shift_right(separator, i)
{
    var base = document.getElementById('basefolder' + i);
    var sub = document.getElementById('subfolder' + i);
    if (sub.value)
    {
        var cut = sub.value.indexOf(separator);
        var first = cut < 0 ? sub.value : sub.value.substring(0, cut);
        sub.value = cut < 0 ? '' : sub.value.substring(cut + 1);
        base.value = base.value.replace(new RegExp('\\' + separator + '$'), '') + separator + first;
    }
}

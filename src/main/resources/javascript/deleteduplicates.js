// Delete duplicates options

// The list of files that may go with a folder is used only when folders may be deleted
function standard()
{
    skSetEnabled('deleteFiles', document.getElementById('isDuplicatesDeleteFolders').checked);
}

// An ordered list: click an entry, move it with the up and down buttons. The order is posted as the
// field the entries are named by, its values joined by ';'.
function orderInput(list, up, down, state)
{
    var name = list.querySelector('input').name;
    list.querySelectorAll('input').forEach(function (input) { input.removeAttribute('name'); });
    state.name = name;
    list.addEventListener('click', function (e)
    {
        var item = e.target.closest('li');
        list.querySelectorAll('li').forEach(function (li) { li.classList.toggle('active', li === item); });
    });
    function move(isUp)
    {
        var item = list.querySelector('li.active');
        if (item && isUp && item.previousElementSibling)
        {
            list.insertBefore(item, item.previousElementSibling);
        }
        else if (item && !isUp && item.nextElementSibling)
        {
            list.insertBefore(item.nextElementSibling, item);
        }
        orderInputChanged(list, state);
    }
    up.addEventListener('click', function () { move(true); });
    down.addEventListener('click', function () { move(false); });
    orderInputChanged(list, state);
}

function orderInputChanged(list, state)
{
    state.value = Array.from(list.querySelectorAll('li')).map(function (li) { return li.getAttribute('data-value'); }).join(';');
}

// Matching on metadata alone can find songs that are not the same recording: ask before starting.
// The values are the ordinals of the metadata only Duplicateif options.
function checkMetadataOnlyMatch(form, msg)
{
    var submitter = window.event && window.event.submitter;
    var rule = document.getElementById('duplicateIf');
    if ((submitter && submitter.name === 'cancel') || !rule || ['1', '7', '8', '13', '14'].indexOf(rule.value) < 0)
    {
        return true;
    }
    return window.confirm(msg);
}

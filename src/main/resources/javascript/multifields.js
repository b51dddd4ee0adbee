// Options holding a list of names: the hidden field <pref>Hidden posts the names, comma separated; the
// badges <pref>Span (page) and <pref>ModalSpan (dialog) show them; the checkboxes <pref>CheckList
// of the dialog <pref>Modal choose them. The checkbox ids are the names.

// Several dialogs list the same names: give each checkbox an id of its own so its label ticks it
document.addEventListener('DOMContentLoaded', function ()
{
    document.querySelectorAll('[id$=CheckList] input[type=checkbox]').forEach(function (box)
    {
        var label = box.parentNode.querySelector('label');
        box.setAttribute('data-name', box.id);
        box.id = box.closest('[id$=CheckList]').id + '_' + box.id;
        if (label)
        {
            label.htmlFor = box.id;
        }
    });
});

function skMultiBoxes(pref)
{
    return Array.from(document.querySelectorAll('#' + pref + 'CheckList input[type=checkbox]'));
}

function skBadges(id, names)
{
    var el = document.getElementById(id);
    if (!el)
    {
        return;
    }
    el.innerHTML = '';
    names.forEach(function (name)
    {
        var badge = document.createElement('span');
        badge.className = 'badge text-bg-warning ms-1';
        badge.textContent = name;
        el.appendChild(badge);
    });
}

function skChecked(pref)
{
    return skMultiBoxes(pref).filter(function (box) { return box.checked; });
}

function fieldCheckboxChanged(pref)
{
    skBadges(pref + 'ModalSpan', skChecked(pref).map(function (box) { return box.value; }));
}

function modalFieldsSelect(pref)
{
    skMultiBoxes(pref).forEach(function (box) { box.checked = true; });
    fieldCheckboxChanged(pref);
}

function modalFieldsDeselect(pref)
{
    skMultiBoxes(pref).forEach(function (box) { box.checked = false; });
    fieldCheckboxChanged(pref);
}

function saveList(pref)
{
    var checked = skChecked(pref);
    document.getElementById(pref + 'Hidden').value = checked.map(function (box) { return box.getAttribute('data-name') || box.id; }).join(',');
    skBadges(pref + 'Span', checked.map(function (box) { return box.value; }));
    fieldCheckboxChanged(pref);
}

// Shows the names of the hidden field again, after it was reset or a dialog was cancelled
function skMultiRender(pref)
{
    var hidden = document.getElementById(pref + 'Hidden');
    var boxes = skMultiBoxes(pref);
    if (!hidden || boxes.length === 0)
    {
        return;
    }
    var names = hidden.value.split(',');
    boxes.forEach(function (box) { box.checked = names.indexOf(box.getAttribute('data-name') || box.id) >= 0; });
    skBadges(pref + 'Span', skChecked(pref).map(function (box) { return box.value; }));
    fieldCheckboxChanged(pref);
}

document.addEventListener('show.bs.modal', function (e)
{
    if (/Modal$/.test(e.target.id))
    {
        skMultiRender(e.target.id.substring(0, e.target.id.length - 5));
    }
});

// Edit songs (and the edit step of match album): copying values between songs, a menu of column tools
// (right click on a field), a larger editor for text values (double click), and the artwork tab

var skClipboard = '';
var skArtwork = null;

function skRows(divId)
{
    return Array.from(document.querySelectorAll('#' + divId + ' tr[id^="' + divId + '"]'));
}

function skFields(row)
{
    return Array.from(row.querySelectorAll('input')).filter(function (input) { return input.type !== 'hidden' && !input.readOnly; });
}

// Sets a field; a changed checkbox is flagged in its <id>_modified field, as the server expects
function skSetField(input, value)
{
    if (input.type === 'checkbox')
    {
        input.checked = value === true || value === 'true';
        var modified = document.getElementById(input.id + '_modified');
        if (modified)
        {
            modified.value = 'true';
        }
    }
    else
    {
        input.value = value;
    }
}

function skFieldValue(input)
{
    return input.type === 'checkbox' ? input.checked : input.value;
}

// Copies every field of the first song to the other songs of the tab
function copyRow(divId)
{
    var rows = skRows(divId);
    var first = rows.length > 0 ? skFields(rows[0]) : [];
    rows.slice(1).forEach(function (row)
    {
        skFields(row).forEach(function (input, i)
        {
            if (first[i])
            {
                skSetField(input, skFieldValue(first[i]));
            }
        });
    });
}

// A number out of range: show the message and the tab of the field, so the browser can point at it
function invalidData(event, msg)
{
    var pane = event.target.closest('.tab-pane');
    var tab = pane ? document.querySelector('[data-bs-target="#' + pane.id + '"]') : null;
    if (tab)
    {
        bootstrap.Tab.getOrCreateInstance(tab).show();
    }
    skAlert('Alerts', msg);
}

document.addEventListener('change', function (e)
{
    if (e.target.type === 'checkbox' && document.getElementById(e.target.id + '_modified'))
    {
        document.getElementById(e.target.id + '_modified').value = 'true';
    }
});

// The fields of the column of a field, one per song of its tab
function skColumn(input)
{
    var pane = input.closest('.tab-pane');
    var index = input.closest('td').cellIndex;
    return skRows(pane.id).map(function (row) { return row.cells[index].querySelector('input'); })
        .filter(function (field) { return field && field.type !== 'hidden' && !field.readOnly; });
}

function skLabel(id)
{
    return document.getElementById(id).textContent;
}

function skPad(value, width)
{
    var digits = String(value).replace(/^0+(?=\d)/, '');
    while (digits.length > 0 && digits.length < width)
    {
        digits = '0' + digits;
    }
    return digits;
}

var skMenuActions = {
    editSongsMenuCopy: function (input) { skClipboard = input.value; },
    editSongsMenuPaste: function (input) { input.value = skClipboard; },
    editSongsMenuDelete: function (input) { input.value = ''; },
    editSongsMenuCopyRow1: function (input)
    {
        var column = skColumn(input);
        column.forEach(function (field) { skSetField(field, skFieldValue(column[0])); });
    },
    editSongsMenuClearColumn: function (input) { skColumn(input).forEach(function (field) { field.value = ''; }); },
    editSongsMenuFindAndReplace: function (input)
    {
        var find = window.prompt(skLabel('editSongsFind'));
        if (find)
        {
            var replace = window.prompt(skLabel('editSongsReplaceWith'), '') || '';
            skColumn(input).forEach(function (field) { field.value = field.value.split(find).join(replace); });
        }
    },
    editSongsMenuSetSequence: function (input)
    {
        var first = parseInt(window.prompt(skLabel('editSongsFirstNumber'), '1'), 10);
        if (!isNaN(first))
        {
            skColumn(input).forEach(function (field, i) { field.value = first + i; });
        }
    },
    editSongsColumnPaddingNone: function (input) { skColumn(input).forEach(function (field) { field.value = skPad(field.value, 1); }); },
    editSongsColumnPaddingOne: function (input) { skColumn(input).forEach(function (field) { field.value = skPad(field.value, 2); }); },
    editSongsColumnPaddingTwo: function (input) { skColumn(input).forEach(function (field) { field.value = skPad(field.value, 3); }); },
    editSongsColumnPaddingThree: function (input) { skColumn(input).forEach(function (field) { field.value = skPad(field.value, 4); }); }
};

document.addEventListener('contextmenu', function (e)
{
    var input = e.target;
    if (input.tagName !== 'INPUT' || !input.closest('.tab-pane tr[id]') || input.readOnly || input.type === 'checkbox')
    {
        return;
    }
    e.preventDefault();
    var menu = document.getElementById('editSongsMenu') || document.createElement('div');
    menu.id = 'editSongsMenu';
    menu.className = 'dropdown-menu show editsongs-menu';
    menu.innerHTML = '';
    Object.keys(skMenuActions).forEach(function (id)
    {
        var item = document.createElement('button');
        item.type = 'button';
        item.className = 'dropdown-item';
        item.textContent = id.indexOf('Padding') > 0 ? skLabel('editSongsColumnPadding') + ': ' + skLabel(id) : skLabel(id);
        item.addEventListener('click', function () { menu.remove(); skMenuActions[id](input); });
        menu.appendChild(item);
    });
    menu.style.left = e.pageX + 'px';
    menu.style.top = e.pageY + 'px';
    document.body.appendChild(menu);
});

document.addEventListener('click', function (e)
{
    var menu = document.getElementById('editSongsMenu');
    if (menu && !menu.contains(e.target))
    {
        menu.remove();
    }
});

// Long or multiple values: edited one value a line, stored separated by ;;;
document.addEventListener('dblclick', function (e)
{
    var input = e.target;
    if (!input.classList.contains('editSongsTextField') || !document.getElementById('editSongsTextEditor'))
    {
        return;
    }
    var editor = bootstrap.Modal.getOrCreateInstance(document.getElementById('editSongsTextEditor'));
    var text = document.getElementById('editSongsTextEditorValue');
    document.getElementById('editSongsTextEditorTitle').textContent = input.getAttribute('data-fieldname');
    text.value = input.value.split(';;;').join('\n');
    document.getElementById('editSongsTextEditorOk').onclick = function ()
    {
        input.value = text.value.split('\n').join(';;;');
        editor.hide();
    };
    document.getElementById('editSongsTextEditorCancel').onclick = function () { editor.hide(); };
    editor.show();
});

// Artwork tab: a new image (file, dropped file or address) is sent to the server, which keeps it and
// answers with its key; the ticked songs then get that key in their COVERART field
function skArtworkRoute()
{
    return document.getElementById('Start').getAttribute('action').replace(/\.fix$/, '') + '.update_artwork';
}

function skArtworkAnswer(text)
{
    if (text)
    {
        skArtwork = JSON.parse(text);
        document.getElementById('res').src = 'images/' + skArtwork.path + '.jpg';
        document.getElementById('resCaption').textContent = skArtwork.dim;
    }
}

function uploadImageFile(files)
{
    if (files && files.length > 0)
    {
        var reader = new FileReader();
        reader.onload = function () { skPost(skArtworkRoute(), reader.result).then(skArtworkAnswer); };
        reader.readAsDataURL(files[0]);
    }
}

function uploadUrl()
{
    skPost(skArtworkRoute(), document.getElementById('paste_artwork_url').value.trim()).then(skArtworkAnswer);
}

function skTickedArtworkRows(action)
{
    document.querySelectorAll('#ARTWORK_TABLE tr').forEach(function (row)
    {
        var ticked = row.querySelector('input[type=checkbox]');
        var key = row.querySelector('input[name^=COVERART]');
        if (ticked && ticked.checked && key)
        {
            action(row, key);
        }
    });
}

function skShowArtwork(row, src, caption)
{
    var img = row.querySelector('img');
    var label = row.querySelector('.imglabel');
    if (img)
    {
        img.src = src;
    }
    if (label)
    {
        label.textContent = caption;
    }
}

function sendData()
{
    if (skArtwork)
    {
        skTickedArtworkRows(function (row, key)
        {
            key.value = skArtwork.path;
            skShowArtwork(row, 'images/' + skArtwork.path + '.jpg', skArtwork.dim);
        });
    }
}

function removeArtwork()
{
    skTickedArtworkRows(function (row, key)
    {
        key.value = '__REMOVE_ARTWORK__';
        skShowArtwork(row, 'style/images/empty.jpg', '');
    });
}

function skTickAll(tableId, ticked)
{
    document.querySelectorAll('#' + tableId + ' input[type=checkbox]').forEach(function (box) { box.checked = ticked; });
}

function selectAll(tableId)
{
    skTickAll(tableId, true);
}

function unselectAll(tableId)
{
    skTickAll(tableId, false);
}

document.addEventListener('DOMContentLoaded', function ()
{
    var drop = document.getElementById('dropzone');
    if (drop)
    {
        drop.addEventListener('dragover', function (e) { e.preventDefault(); });
        drop.addEventListener('drop', function (e)
        {
            e.preventDefault();
            uploadImageFile(e.dataTransfer.files);
        });
    }
});

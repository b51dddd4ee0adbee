// Preferences page: rename masks, javascript functions and scripts are edited in dialogs and saved at
// once through the /preferences routes; so are the lists kept in files and the example song data.
// The buttons in the form have no type, skStop (scripter.js) keeps them from submitting it.

var skEdit = {};

function skOption(listId)
{
    var list = document.getElementById(listId);
    return list.selectedIndex >= 0 ? list.options[list.selectedIndex] : null;
}

function skModal(id)
{
    return bootstrap.Modal.getOrCreateInstance(document.getElementById(id));
}

// Opens the dialog of a list entry: kind is mask, script or function; isEdit keeps the old name
function skOpen(kind, isEdit, isClone)
{
    skStop();
    var ids = {mask: ['renameMaskList', 'maskName', 'mask', 'editMaskModal'],
               script: ['scriptList', 'scriptName', 'script', 'editScriptModal'],
               function: ['javascriptFunctionList', null, 'functionText', 'editFunctionModal']}[kind];
    var option = skOption(ids[0]);
    if ((isEdit || isClone) && !option)
    {
        return;
    }
    skEdit = {kind: kind, oldName: isEdit ? option.text : null};
    if (ids[1])
    {
        document.getElementById(ids[1]).value = option && (isEdit || isClone) ? option.text + (isClone ? ' 2' : '') : '';
    }
    document.getElementById(ids[2]).value = option && (isEdit || isClone) ? option.value : '';
    skAlert(ids[3] + 'Alerts', '');
    skModal(ids[3]).show();
    skExample(kind);
}

// Answer of a save: on success the list shows the new entry and the dialog closes
function skSaved(text, listId, modalId, name, value)
{
    var answer = skAnswer(text);
    if (!answer.ok)
    {
        skAlert(modalId + 'Alerts', answer.msg);
        return;
    }
    var option = skEdit.oldName !== null ? Array.from(document.getElementById(listId).options).find(function (o) { return o.text === skEdit.oldName; }) : null;
    if (!option)
    {
        option = document.createElement('option');
        document.getElementById(listId).appendChild(option);
    }
    option.text = name || answer.msg;
    option.value = value;
    option.selected = true;
    skModal(modalId).hide();
}

function skDelete(listId, route)
{
    skStop();
    var option = skOption(listId);
    if (option)
    {
        skPost(route, option.text).then(function (text)
        {
            var answer = skAnswer(text);
            skAlert('messages', answer.ok ? '' : answer.msg);
            if (answer.ok)
            {
                option.remove();
            }
        });
    }
}

function skSaveNamed(kind, route)
{
    var ids = kind === 'mask' ? ['renameMaskList', 'maskName', 'mask', 'editMaskModal'] : ['scriptList', 'scriptName', 'script', 'editScriptModal'];
    var name = document.getElementById(ids[1]).value;
    var value = document.getElementById(ids[2]).value;
    var body = (skEdit.oldName !== null ? skEdit.oldName + ':' : '') + name + ':' + value;
    skPost(route + (skEdit.oldName !== null ? '.edit_' : '.add_') + (kind === 'mask' ? 'rename_mask' : 'script'), body)
        .then(function (text) { skSaved(text, ids[0], ids[3], name, value); });
}

function editRenameMask() { skOpen('mask', true, false); }
function addRenameMask() { skOpen('mask', false, false); }
function cloneRenameMask() { skOpen('mask', false, true); }
function deleteRenameMask() { skDelete('renameMaskList', '/preferences.delete_rename_mask'); }
function saveRenameMask() { skSaveNamed('mask', '/preferences'); }

function editScript() { skOpen('script', true, false); }
function addScript() { skOpen('script', false, false); }
function cloneScript() { skOpen('script', false, true); }
function deleteScript() { skDelete('scriptList', '/preferences.delete_script'); }
function saveScript() { skSaveNamed('script', '/preferences'); }

function editFunction() { skOpen('function', true, false); }
function addFunction() { skOpen('function', false, false); }
function deleteJavascriptFunction() { skDelete('javascriptFunctionList', '/preferences.delete_function'); }

function saveFunction()
{
    var text = document.getElementById('functionText').value;
    var isEdit = skEdit.oldName !== null;
    skPost(isEdit ? '/preferences.edit_function' : '/preferences.add_function', (isEdit ? skEdit.oldName + ':' : '') + text)
        .then(function (answer) { skSaved(answer, 'javascriptFunctionList', 'editFunctionModal', null, text); });
}

// The results of the mask or script on the example songs, shown below it in its dialog
function skExample(kind)
{
    if (kind === 'mask')
    {
        skPost('/preferences.example_mask', document.getElementById('mask').value).then(function (text)
        {
            var html = text.indexOf('<') >= 0 ? text.substring(text.indexOf('<')) : skAnswer(text).msg;
            document.getElementById('editMaskModalexample').innerHTML = html;
        });
    }
    else if (kind === 'script')
    {
        skValidateScript(document.getElementById('script').value, 'editScriptModalexample');
    }
}

// Masks are expressions: parts are joined with +
function skAddToMask(maskId, part)
{
    skStop();
    var mask = document.getElementById(maskId);
    skInsert(maskId, mask.value.trim().length > 0 && !/\+\s*$/.test(mask.value) ? ' + ' + part : part);
    skExample('mask');
}

function addSimpleToMask(modalId, listId, maskId) { skAddToMask(maskId, skScriptVar(listId)); }
function addFirstValueToMask(optionId, listId, maskId) { skAddToMask(maskId, skScriptVar(listId) + '_index[0]'); }
function addSecondValueToMask(optionId, listId, maskId) { skAddToMask(maskId, skScriptVar(listId) + '_index[1]'); }
function addFolderSeparatorToMask(modalId, maskId) { skAddToMask(maskId, "'/'"); }

function addFunctionToMask(modalId, listId, maskId)
{
    var option = skOption(listId);
    if (option)
    {
        skAddToMask(maskId, option.text);
    }
}

function checkAcoustIdUserKey()
{
    skStop();
    skPost('/preferences.check_acoustid_user_key', document.getElementById('acoustidUserKey').value).then(function (text)
    {
        skAlert('messages', text.substring(text.indexOf(':') + 1), text.charAt(0) === '0' ? 'success' : 'danger');
    });
}

// Lists kept in files: the dialog of a file loads it when shown and saves it on Save
function saveFileContents(id, filename)
{
    skPost('/preferences.save_file_contents', filename + ':' + document.getElementById(id).value).then(function (text)
    {
        var answer = skAnswer(text);
        if (answer.ok)
        {
            skModal(id + 'Modal').hide();
        }
        else
        {
            skAlert(id + 'ModalAlerts', answer.msg);
        }
    });
}

// Example song data: the fields of the chosen example (held as the option's value) are edited below it
function skShowExampleFields()
{
    var option = skOption('exampleSongDataList');
    document.getElementById('exampleSongDataListFields').innerHTML = option ? option.value : '';
}

function saveExampleSongData()
{
    skStop();
    var option = skOption('exampleSongDataList');
    if (!option)
    {
        return;
    }
    var rows = Array.from(document.querySelectorAll('#exampleSongDataListFields .songdata')).map(function (input)
    {
        return input.name + '::::' + input.value;
    });
    skPost('/preferences.example_song_data', option.text + '>>>>' + rows.join(';;;;')).then(function (text)
    {
        var answer = skAnswer(text);
        if (!answer.ok)
        {
            skAlert('messages', answer.msg);
            return;
        }
        var list = document.getElementById('exampleSongDataList');
        var index = list.selectedIndex;
        list.innerHTML = new DOMParser().parseFromString(answer.msg, 'text/html').querySelector('select').innerHTML;
        list.selectedIndex = index;
        skShowExampleFields();
    });
}

document.addEventListener('DOMContentLoaded', function ()
{
    var examples = document.getElementById('exampleSongDataList');
    if (examples)
    {
        examples.addEventListener('change', skShowExampleFields);
        skShowExampleFields();
    }
    ['mask', 'script'].forEach(function (id)
    {
        var area = document.getElementById(id);
        if (area)
        {
            area.addEventListener('input', function () { skExample(id); });
        }
    });
    document.addEventListener('show.bs.modal', function (e)
    {
        var filename = e.target.getAttribute('data-filename');
        if (filename)
        {
            var route = e.target.getAttribute('data-log') === 'true' ? '/preferences.get_logfile_contents' : '/preferences.get_file_contents';
            skPost(route, filename).then(function (text) { document.getElementById(e.target.id.replace(/Modal$/, '')).value = text; });
        }
    });
});

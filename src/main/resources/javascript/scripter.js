// Script editing (scripter page and the script dialog of the preferences): fields and functions are
// inserted at the cursor of the script. The buttons sit in forms without a type, so they must not submit.

function skStop()
{
    if (window.event)
    {
        window.event.preventDefault();
    }
}

function skInsert(textId, text)
{
    var area = document.getElementById(textId);
    var start = area.selectionStart;
    area.value = area.value.substring(0, start) + text + area.value.substring(area.selectionEnd);
    area.selectionStart = area.selectionEnd = start + text.length;
    area.focus();
}

// Options of a field list are "variable:isMultiValue"
function skScriptVar(listId)
{
    return document.getElementById(listId).value.split(':')[0];
}

// The first and second value buttons only apply to fields that hold several values
function enableDisableScriptFieldButtons(modalId, listId, firstId, secondId)
{
    var multi = document.getElementById(listId).value.split(':')[1] === 'true';
    [firstId, secondId].forEach(function (id)
    {
        var button = document.getElementById(id);
        if (button)
        {
            button.disabled = !multi;
        }
    });
}

function addSimpleToScript(modalId, listId, scriptId)
{
    skStop();
    skInsert(scriptId, skScriptVar(listId));
}

function addFirstValueToScript(optionId, listId, scriptId)
{
    skStop();
    skInsert(scriptId, skScriptVar(listId) + '_index[0]');
}

function addSecondValueToScript(optionId, listId, scriptId)
{
    skStop();
    skInsert(scriptId, skScriptVar(listId) + '_index[1]');
}

function addFunctionToScript(modalId, listId, scriptId)
{
    skStop();
    var list = document.getElementById(listId);
    if (list.selectedIndex >= 0)
    {
        skInsert(scriptId, list.options[list.selectedIndex].text);
    }
}

// Adds the chosen script (its text is the option value) to the end of the overall script
function addScriptToOverallScript(modalId, listId, scriptId)
{
    skStop();
    var area = document.getElementById(scriptId);
    var script = document.getElementById(listId).value;
    area.value = area.value ? area.value + '\n' + script : script;
}

// Runs a script against the example songs and shows the fields it would change
function skValidateScript(script, exampleId)
{
    skPost('/preferences.example_script', script).then(function (text)
    {
        var html = text.indexOf('<') >= 0 ? text.substring(text.indexOf('<')) : skAnswer(text).msg;
        document.getElementById(exampleId).innerHTML = html;
    });
}

function validateOverallScript(modalId, listId, scriptId)
{
    skStop();
    skValidateScript(document.getElementById(scriptId).value, modalId + 'example');
}

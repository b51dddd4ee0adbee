// Profile page of a task: switches, deletes, renames and clones the profiles of the task whose route
// root is given (the server finds the task from this page's address)
function skProfile()
{
    return document.getElementById('profiles').value;
}

// Shows the answer of the server; reloads the page when the list of profiles changed
function skProfileAnswer(text, alertsId, reload)
{
    var answer = skAnswer(text);
    if (!answer.ok)
    {
        skAlert(alertsId, answer.msg);
    }
    else if (reload)
    {
        window.location.reload();
    }
    return answer;
}

function selectProfile(root)
{
    if (!document.getElementById('profiles'))
    {
        return;
    }
    skPost(root + '.select_profile', skProfile()).then(function (text)
    {
        var answer = skProfileAnswer(text, 'messages', false);
        var preview = document.getElementById('preview');
        if (answer.ok && preview && !preview.disabled)
        {
            preview.checked = answer.msg === 'true';
        }
    });
}

function deleteProfile(root)
{
    skPost(root + '.delete_profile', skProfile()).then(function (text) { skProfileAnswer(text, 'messages', true); });
}

function renameProfile(root)
{
    var name = document.getElementById('rename_profile').value;
    skPost(root + '.rename_profile', skProfile() + '\u0000' + name).then(function (text) { skProfileAnswer(text, 'renameprofilemodalAlerts', true); });
}

function cloneProfile(root)
{
    var name = document.getElementById('clone_profile').value;
    skPost(root + '.clone_profile', skProfile() + '\u0000' + name).then(function (text) { skProfileAnswer(text, 'cloneprofilemodalAlerts', true); });
}

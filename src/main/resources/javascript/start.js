// Start page: folder tree, task links of the menu, licence agreement and the Melco licence dialog
document.addEventListener('DOMContentLoaded', function ()
{
    var folder = document.getElementById('folder');
    skFolderTree('#jstree', true, function (paths)
    {
        if (paths.length > 0)
        {
            folder.value = paths.length === 1 ? paths[0] : '"' + paths.join('" "') + '"';
        }
    });
    // The menu links start a task like the buttons: the form is posted with the task as a field
    document.querySelectorAll('a.dropdown-item[data-name]').forEach(function (link)
    {
        link.addEventListener('click', function (e)
        {
            e.preventDefault();
            var form = document.getElementById('form_id');
            var task = document.createElement('input');
            task.type = 'hidden';
            task.name = link.getAttribute('data-name');
            task.value = link.textContent;
            form.appendChild(task);
            form.submit();
        });
    });
});

function folderViewChanged()
{
    var only = document.getElementById('onlyShowMusicFolder').checked;
    fetch('/folderviewchanged?onlyShowMusicFolder=' + only).then(function () { $('#jstree').jstree(true).refresh(); });
}

function skHideModal(id)
{
    bootstrap.Modal.getOrCreateInstance(document.getElementById(id)).hide();
}

function eulaAccept()
{
    skPost('/start.eulaaccept').then(function () { skHideModal('eula'); });
}

function eulaReject()
{
    skPost('/start.eulareject').then(function () { window.location.href = '/index.html'; });
}

function log()
{
    skPost('/license.log_melco');
}

function getMelcoLiteLicense()
{
    skPost('/license.get_melco_license', document.getElementById('licenseEmailEntry').value).then(function (text)
    {
        var answer = skAnswer(text);
        skAlert('requestLicenseMessages', answer.msg, answer.ok ? 'success' : 'danger');
    });
}

function verify()
{
    var body = ['licenseEmail', 'licenseKey1', 'licenseKey2'].map(function (id) { return document.getElementById(id).value; }).join(':');
    skPost('/license.process_melco', body).then(function (text)
    {
        var answer = skAnswer(text);
        skAlert('verifyLicenseMessages', answer.msg, answer.ok ? 'success' : 'danger');
        document.getElementById('button_continue_id').disabled = !answer.ok;
    });
}

function verified()
{
    skHideModal('licenseId');
    window.location.href = '/?' + Date.now();
}

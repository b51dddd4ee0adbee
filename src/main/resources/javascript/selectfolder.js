// Folder dialog (#folderModal): the button that opens it names, in data-target-field, the field that
// gets the chosen folder. A subfolder of the chosen folder can be created first.
document.addEventListener('DOMContentLoaded', function ()
{
    var modal = document.getElementById('folderModal');
    var path = document.getElementById('selectedFolderPath');
    var target = null;
    if (!modal)
    {
        return;
    }
    modal.addEventListener('show.bs.modal', function (e)
    {
        target = e.relatedTarget ? document.getElementById(e.relatedTarget.getAttribute('data-target-field')) : null;
        path.value = target ? target.value : '';
        if (!$('#folderTree').jstree(true))
        {
            skFolderTree('#folderTree', false, function (paths)
            {
                if (paths.length > 0)
                {
                    path.value = paths[0];
                }
            });
        }
    });
    document.getElementById('folderSelectButton').addEventListener('click', function ()
    {
        if (target)
        {
            target.value = path.value;
        }
        bootstrap.Modal.getOrCreateInstance(modal).hide();
    });
    document.getElementById('createFolderButton').addEventListener('click', function ()
    {
        var name = document.getElementById('newFolderName');
        fetch('/foldercreate', {method: 'POST', body: new URLSearchParams({parent: path.value, name: name.value})})
            .then(function (response)
            {
                return response.text().then(function (text)
                {
                    if (!response.ok)
                    {
                        window.alert(text);
                        return;
                    }
                    var tree = $('#folderTree').jstree(true);
                    var parent = tree.get_node(path.value);
                    path.value = text;
                    name.value = '';
                    if (parent)
                    {
                        tree.refresh_node(parent);
                    }
                });
            });
    });
});

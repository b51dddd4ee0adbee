// Song changes by folder: the nested folder list (#songchanges) is shown as a tree; a folder with
// changes opens its page in a new tab
$(function ()
{
    var folders = $('#songchanges');
    folders.jstree({core: {themes: {icons: true}}}).on('select_node.jstree', function (e, data)
    {
        var href = data.node.a_attr.href;
        if (href && href !== '#')
        {
            window.open(href, '_blank');
        }
    });
    folders.show();
});

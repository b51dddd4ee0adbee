// Song details report page: the copy buttons put a folder name on the clipboard
function copyText(text)
{
    if (navigator.clipboard && window.isSecureContext)
    {
        navigator.clipboard.writeText(text);
        return;
    }
    var area = document.createElement('textarea');
    area.value = text;
    document.body.appendChild(area);
    area.select();
    document.execCommand('copy');
    area.remove();
}

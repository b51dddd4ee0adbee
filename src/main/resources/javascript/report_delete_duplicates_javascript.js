// Delete duplicates report: songs are played one at a time
document.addEventListener('play', function (e)
{
    document.querySelectorAll('audio').forEach(function (audio)
    {
        if (audio !== e.target)
        {
            audio.pause();
        }
    });
}, true);

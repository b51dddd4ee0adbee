// Progress pages: every second asks the task for its counters, until it answers with the page to go to
function startProgressPolling(root)
{
    function poll()
    {
        fetch(root + '.update_progress?' + Date.now())
            .then(function (response) { return response.text(); })
            .then(function (text)
            {
                text = text.trim();
                if (text.length > 0 && text.charAt(0) !== '<')
                {
                    window.location.href = text;
                    return;
                }
                // Counters, then :PAUSED or :CONTINUE, then maybe :<error alert>
                var state = /:(PAUSED|CONTINUE)(:[\s\S]*)?$/.exec(text);
                if (text.length > 0)
                {
                    document.getElementById('progressbars').innerHTML = state ? text.substring(0, state.index) : text;
                }
                if (state)
                {
                    var paused = state[1] === 'PAUSED';
                    var pause = document.getElementById('pause_id');
                    var cont = document.getElementById('continue_id');
                    if (pause && cont)
                    {
                        pause.style.display = paused ? 'none' : '';
                        cont.style.display = paused ? '' : 'none';
                    }
                    var messages = document.getElementById('messages');
                    if (state[2] && messages)
                    {
                        messages.innerHTML = state[2].substring(1);
                    }
                }
                setTimeout(poll, 1000);
            })
            .catch(function () { setTimeout(poll, 3000); });
    }
    setTimeout(poll, 1000);
}

// Functions shared by the web pages and the reports. Loaded in the head before jQuery and Bootstrap,
// so these only use them when called.

// Posts text to a route of the web server and gives back the answer as text
function skPost(url, body)
{
    return fetch(url, {method: 'POST', body: body === undefined ? '' : body})
        .then(function (response) { return response.text(); });
}

// Shows an alert of the given kind (danger, success, warning, info) in the element with the id
function skAlert(id, msg, kind)
{
    var el = document.getElementById(id);
    if (el)
    {
        el.innerHTML = msg ? '<div class="alert alert-' + (kind || 'danger') + '" role="alert">' + msg + '</div>' : '';
    }
}

// Splits an "ok:text" or "error:text" answer of the server
function skAnswer(text)
{
    var i = text.indexOf(':');
    return {ok: (i < 0 ? text : text.substring(0, i)) === 'ok', msg: i < 0 ? '' : text.substring(i + 1)};
}

function clearAllAlerts()
{
    document.querySelectorAll('[id=messages],[id=Alerts],[id$=Alerts]').forEach(function (el) { el.innerHTML = ''; });
}

// Enables or disables an option with all the parts its page builds around it: the field, its hidden
// value, its button, label, wrapper and badges
function skSetEnabled(id, on)
{
    ['', 'Hidden', 'Button', 'label', 'Label', 'control', 'form', 'Span'].forEach(function (suffix)
    {
        var el = document.getElementById(id + suffix);
        if (!el)
        {
            return;
        }
        var parts = /^(INPUT|SELECT|TEXTAREA|BUTTON)$/.test(el.tagName) ? [el] : [el].concat(Array.from(el.querySelectorAll('input,select,textarea,button')));
        parts.forEach(function (part) { part.disabled = !on; });
        if (on)
        {
            el.removeAttribute('disabled');
        }
        else
        {
            el.setAttribute('disabled', 'disabled');
        }
        if (el.tagName === 'LABEL')
        {
            el.classList.toggle('text-body-secondary', !on);
        }
    });
}

// Runs the change handler of a field again, so the fields that depend on it follow
function skFire(id)
{
    var el = document.getElementById(id);
    if (el)
    {
        el.dispatchEvent(new Event('change'));
    }
}

// The field is usable only while the checkbox is ticked and usable itself
function cbDisableInput(checkboxId, fieldId)
{
    var cb = document.getElementById(checkboxId);
    skSetEnabled(fieldId, !!cb && cb.checked && !cb.disabled);
}

// The field is usable unless the combo is unusable or set to the given value
function disableInput(comboId, fieldId, offValue)
{
    var combo = document.getElementById(comboId);
    skSetEnabled(fieldId, !!combo && !combo.disabled && String(combo.value) !== String(offValue));
}

// Front cover options follow the find front cover checkbox
function albumartwork()
{
    var on = document.getElementById('isFindFrontCoverart').checked;
    ['embedArtwork', 'fsArtwork', 'saveArtworkFilename'].forEach(function (id) { skSetEnabled(id, on); });
    skFire('fsArtwork');
}

// Shows the chosen options of a multiple select as badges in the target element
function getSelectValues(select, target)
{
    target.innerHTML = '';
    Array.from(select.selectedOptions).forEach(function (option)
    {
        var badge = document.createElement('span');
        badge.className = 'badge text-bg-warning ms-1';
        badge.textContent = option.text;
        target.appendChild(badge);
    });
}

// Orders the list of an order input (see orderInput) as the comma separated values say
function skOrder(state, values)
{
    var list = document.getElementById(state.getAttribute('data-order-list'));
    values.split(',').forEach(function (value)
    {
        var item = list.querySelector('li[data-value="' + value + '"]');
        if (item)
        {
            list.appendChild(item);
        }
    });
    if (typeof orderInputChanged === 'function')
    {
        orderInputChanged(list, state);
    }
}

// After values were set by script, runs their handlers so that dependent fields follow
function skRefresh(div)
{
    div.querySelectorAll('input[type=checkbox],select').forEach(function (el) { el.dispatchEvent(new Event('change')); });
    div.querySelectorAll('input[id$=Hidden]').forEach(function (el)
    {
        if (typeof skMultiRender === 'function')
        {
            skMultiRender(el.id.substring(0, el.id.length - 6));
        }
    });
}

// Sets every option of a tab back to the value the program ships with
function restoreDefaults(divId)
{
    var div = document.getElementById(divId);
    div.querySelectorAll('[data-factory-value],[data-factory-checked]').forEach(function (el)
    {
        var value = el.getAttribute('data-factory-value');
        if (el.hasAttribute('data-factory-checked'))
        {
            el.checked = el.getAttribute('data-factory-checked') === 'true';
        }
        else if (el.hasAttribute('data-order-list'))
        {
            skOrder(el, value);
        }
        else if (el.multiple)
        {
            Array.from(el.options).forEach(function (option) { option.selected = value.split(',').indexOf(option.value) >= 0; });
        }
        else
        {
            el.value = value;
        }
    });
    skRefresh(div);
}

// Sets every option of a tab back to the value it had when the page was loaded
function resetOptions(divId)
{
    var div = document.getElementById(divId);
    div.querySelectorAll('input,select,textarea').forEach(function (el)
    {
        if (el.type === 'checkbox' || el.type === 'radio')
        {
            el.checked = el.defaultChecked;
        }
        else if (el.tagName === 'SELECT')
        {
            Array.from(el.options).forEach(function (option) { option.selected = option.defaultSelected; });
        }
        else if (el.hasAttribute('data-order-list'))
        {
            skOrder(el, el.getAttribute('data-loaded-value'));
        }
        else if (!/^(submit|button|file)$/.test(el.type))
        {
            el.value = el.defaultValue;
        }
    });
    skRefresh(div);
}

// Shows or hides the help text of every option; the choice is kept when the form is submitted
function showHelp()
{
    var buttons = document.getElementsByName('help');
    var show = buttons.length > 0 && buttons[0].value !== 'true';
    document.getElementsByName('helpfield').forEach(function (el) { el.style.display = show ? 'block' : 'none'; });
    buttons.forEach(function (button)
    {
        button.value = String(show);
        button.textContent = button.getAttribute(show ? 'data-hidehelp' : 'data-showhelp');
    });
    document.getElementsByName('SHOW_HELP_ENABLED').forEach(function (input) { input.value = String(show); });
}

// Reports: the selectors each filter value keeps, in value order from "2" ("1" keeps all)
var SK_TILE_FILTERS = {
    selectAlbumMatchFilter: ['.no_album_match,.incomplete', '.album_match,.complete', '.album_split_match', '.album_partial_match'],
    selectMusicBrainzAlbumMatchFilter: ['.no_musicbrainz_match', '.musicbrainz_match', '.musicbrainz_split_match', '.musicbrainz_partial_match'],
    selectDiscogsAlbumMatchFilter: ['.no_discogs_match', '.discogs_match', '.discogs_split_match', '.discogs_partial_match'],
    selectBandcampAlbumMatchFilter: ['.no_bandcamp_match', '.bandcamp_match', '.bandcamp_split_match', '.bandcamp_partial_match'],
    selectUpdatedFilter: ['.modified', '.not_modified'],
    selectCoverArtFilter: ['.noimage,.noalbumimage', '.image,.albumimage'],
    selectArtistArtworkFilter: ['.noartistimage', '.artistimage'],
    selectComposerArtworkFilter: ['.noalbumimage,.noartistimage', '.albumimage,.artistimage']
};

// Shows the tiles that pass every filter and the search text, and counts them
function skTileFilter()
{
    var search = document.getElementById('search');
    var text = search ? search.value.toLowerCase() : '';
    var tiles = 0;
    var files = 0;
    document.querySelectorAll('.tile').forEach(function (tile)
    {
        var show = tile.textContent.toLowerCase().indexOf(text) >= 0;
        Object.keys(SK_TILE_FILTERS).forEach(function (id)
        {
            var select = document.getElementById(id);
            var wanted = select ? SK_TILE_FILTERS[id][Number(select.value) - 2] : null;
            if (wanted && !tile.matches(wanted))
            {
                show = false;
            }
        });
        tile.style.display = show ? '' : 'none';
        if (show)
        {
            tiles++;
            files += Number(tile.getAttribute('filecount')) || 0;
        }
    });
    document.querySelectorAll('[class^="visible-"]').forEach(function (span)
    {
        span.textContent = span.className === 'visible-file-count' ? files : tiles;
    });
}

// Shows or hides the badges of the tiles
function toggleLabelsFilter()
{
    var show = document.getElementById('showLabels').checked;
    document.querySelectorAll('.tile .badge').forEach(function (badge) { badge.style.display = show ? '' : 'none'; });
}

// Run when a report page loads: applies the filters the browser kept from an earlier visit
function checkFilter()
{
    if (document.querySelector('.tile'))
    {
        skTileFilter();
    }
    if (document.getElementById('showLabels'))
    {
        toggleLabelsFilter();
    }
    if (document.getElementById('showMissingSongs') && typeof toggleMissingSongsFilter === 'function')
    {
        toggleMissingSongsFilter();
    }
}

// Builds a jstree of the server's folders in the element; onSelect gets the ids (paths) of the
// selected folders. Folders below the first level are fetched when opened.
function skFolderTree(selector, multiple, onSelect)
{
    return $(selector).jstree({core: {multiple: multiple, check_callback: true, data: function (node, callback)
    {
        var tree = this;
        var root = node.id === '#';
        fetch(root ? '/foldertree?id=%23' : '/foldertreesub?id=' + encodeURIComponent(node.id))
            .then(function (response) { return response.json(); })
            .then(function (data)
            {
                var children = data.children === true ? [] : (data.children || []);
                callback.call(tree, root ? (data.id === '#' ? children : data) : children);
            });
    }}}).on('changed.jstree', function (e, data) { onSelect(data.selected); });
}

package com.bravaza.songkong.server.page;

public class JavascriptFunctionCall
{
    //Force a field, so that if the forced field is not ticked then the field cannot be ticked
    public final static String DISABLE_INPUT = "disableInput('%s', '%s', %s);";
    public final static String CB_DISABLE_INPUT = "cbDisableInput('%s', '%s');";
    public final static String ORDERINPUT = "orderInput(document.querySelector('.%slist'),document.getElementById('%sup'),document.getElementById('%sdown'),document.getElementById('%sOrder'));";
    //Page specific JS functions
    public final static String RETURN_PAGE = "const urlParams = new URLSearchParams(window.location.search);const mode = urlParams.get('init');if(mode==='0' || mode==='1') { localStorage.setItem('mode', mode)};if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';";
    public final static String RETURN_OTHER_PAGE = "if (localStorage.getItem('mode') === '1') document.getElementById('return').style.visibility='hidden';";

}

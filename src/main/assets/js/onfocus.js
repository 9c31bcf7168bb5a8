// Shows the soft keyboard when a text field of the page takes focus, and hides it when it leaves.
(function () {
    function isText(el) {
        return el && (el.tagName === 'TEXTAREA' || (el.tagName === 'INPUT' && !/^(button|submit|checkbox|radio|hidden)$/i.test(el.type)));
    }
    document.addEventListener('focusin', function (e) {
        if (isText(e.target) && window.Android) { Android.showSoftKeyboard(''); }
    });
    document.addEventListener('focusout', function (e) {
        if (isText(e.target) && window.Android) { Android.hideSoftKeyboard(''); }
    });
})();

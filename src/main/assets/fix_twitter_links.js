function() {
    var fix = function() {
        if (android.isClosed()) return;
        var links = document.getElementsByTagName('a');
        for (var i = 0; i < links.length; i++) {
            if (links[i].getAttribute('data-fixed')) continue;
            links[i].setAttribute('data-fixed', '1');
            links[i].onclick = function(e) {
                android.log('open ' + this.href);
                android.launch(this.href);
                return false;
            };
        }
        setTimeout(fix, 1000);
    };
    fix();
}

function() {
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].onclick = function(e) {
            if (window.android && this.href) { android.launch(this.href); return false; }
            return true;
        };
    }
    var images = document.getElementsByTagName('img');
    for (var j = 0; j < images.length; j++) { images[j].style.width = '100%'; images[j].style.height = 'auto'; }
}

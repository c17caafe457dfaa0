function() {
    var frames = document.getElementsByTagName('iframe');
    for (var i = 0; i < frames.length; i++) {
        if (frames[i].src.indexOf('youtube.com') >= 0) { frames[i].style.width = '100%'; frames[i].removeAttribute('height'); }
    }
}

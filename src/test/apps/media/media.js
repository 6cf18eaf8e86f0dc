var song = kony.media.createFromUri("/sdcard/song.mp3");
song.setCallbacks({onProgressCallBack: null, onMediaFailed: null,
    onMediaCompleted: function () { kony.print("completed, playing " + song.isPlaying); }});
try {
    kony.media.createFromFile("song.mp3");
} catch (e) {
    kony.print("createFromFile " + e.errorCode);
}

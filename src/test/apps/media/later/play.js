song.volume = 1.5;
song.play(1);
kony.print("duration " + song.duration + " playing " + song.isPlaying + " volume " + song.volume);
try {
    song.seek();
} catch (e) {
    kony.print("seek " + e.message);
}

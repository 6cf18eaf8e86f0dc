var rec = kony.media.record(new kony.io.File("target/voice.wav"), {
    onSuccess: function (file) { kony.print("recorded"); },
    onFailure: function (msg) { kony.print("record failed " + msg); }});
rec.startRecording();
rec.stopRecording();
rec.releaseMedia();
try {
    kony.media.record(new kony.io.File("target/voice.wav"), {onSuccess: "no function"});
} catch (e) {
    kony.print("record " + e.errorCode);
}

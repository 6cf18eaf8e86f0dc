function attempt(label, call) {
    try {
        call();
        kony.print(label + " returned");
    } catch (e) {
        kony.print(label + " " + e.errorCode);
    }
}
var dir = kony.io.FileSystem.getDataDirectoryPath();
new kony.io.File(dir + "/m.tflite").write("not a model");
new kony.io.File(dir + "/l.txt").write("a");
attempt("getFile", function () { kony.io.FileSystem.getFile(12); });
attempt("parseFromString", function () { new kony.net.DOMParser().parseFromString(); });
attempt("classifier", function () {
    new kony.ml.ImageClassifier({modelPath: dir + "/m.tflite", modelPathSource: 3, labelPath: dir + "/l.txt",
        labelPathSource: 3, onSuccess: function () {}, onFailure: function () {}});
});
kony.print("after");

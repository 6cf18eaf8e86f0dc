function attempt(label, config) {
    try {
        if (config === undefined) {
            new kony.ml.ImageClassifier();
        } else {
            new kony.ml.ImageClassifier(config);
        }
        kony.print(label + " made");
    } catch (e) {
        kony.print(label + " " + e.errorCode + " " + e.message);
    }
}
var done = function () {};
attempt("none");
attempt("config", "colour_model");
attempt("modelPath", {modelPath: 5, labelPath: "colour_labels", onSuccess: done, onFailure: done});
attempt("onSuccess", {modelPath: "colour_model", labelPath: "colour_labels", onSuccess: "done", onFailure: done});
attempt("model", {modelPath: "no_model", labelPath: "colour_labels", onSuccess: done, onFailure: done});

kony.reactNative.setCallback(function (id, args) {
    kony.print("from react native " + id + " " + args.question);
    kony.reactNative.sendResult(id, {answer: 42, words: ["a", "b"]});
});
try {
    kony.reactNative.sendResult("x");
} catch (e) {
    kony.print("error " + e.errorCode);
}

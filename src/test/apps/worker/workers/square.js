var count = 0;
onmessage = function (e) {
    if (e.data.stop) {
        postMessage({done: true, count: count});
        close();
        return;
    }
    count++;
    postMessage({square: e.data.n * e.data.n});
};
self.addEventListener("message", function (e) {
    if (e.data.n == 4) {
        throw new Error("four");
    }
});

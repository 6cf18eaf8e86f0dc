lbl.applyAnimation({"0": {height: 10}, "100": {height: 50}}, {duration: 300, iterationCount: 2, fillMode: 0}, {
    animationStart: function () { kony.print("start"); },
    animationIterationEnd: function () { kony.print("iteration"); },
    animationEnd: function () { kony.print("end"); }
});

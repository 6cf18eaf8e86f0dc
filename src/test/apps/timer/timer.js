var ticks = 0;
kony.timer.schedule("tick", function () {
    ticks++;
    kony.print("tick " + ticks);
    if (ticks == 3) {
        kony.timer.cancel("tick");
        kony.timer.schedule("once", function () { kony.print("first"); }, 0.05, false);
        kony.timer.setCallBack("once", function () { kony.print("once"); kony.print("done"); });
    }
}, 0.02, true);
kony.timer.schedule("never", function () { kony.print("never"); }, 0.01, false);
kony.timer.cancel("never");
try { kony.timer.schedule("x"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.timer.schedule("x", "f", 1, false); } catch (e) { kony.print("caught " + e.errorCode); }

kony.store.setItem("b", {n: 1, list: ["x", true]});
kony.store.setItem("a", "text");
kony.store.setItem("gone", 5);
kony.store.removeItem("gone");
kony.print("store " + kony.store.length() + " " + kony.store.key(0) + " " + kony.store.key(1) + " "
    + JSON.stringify(kony.store.getItem("b")) + " " + kony.store.getItem("gone"));
try { kony.store.setItem("only key"); } catch (e) { kony.print("setItem " + e.errorCode); }
try { kony.store.getItem(3); } catch (e) { kony.print("getItem " + e.errorCode); }
kony.store.setItem("ids", {7: "seven"});
kony.print("ids " + kony.store.getItem("ids")[7]);

kony.print("set " + kony.forcetouch.setQuickActionItems([{id: "search", title: "Search", subtitle: "Find"},
    {id: "new", title: "New", rank: 1}]));
kony.print("ids " + kony.forcetouch.getQuickActionItems().sort().join(","));
kony.forcetouch.removeQuickActionItems(["new"]);
kony.print("left " + kony.forcetouch.getQuickActionItems().join(","));
try { kony.forcetouch.setQuickActionItems([{id: "x"}]); } catch (e) { kony.print("caught " + e.errorCode); }

kony.application.openURLAsync({url: "https://example.test/async", callback: function(r) { kony.print("async " + r); }});

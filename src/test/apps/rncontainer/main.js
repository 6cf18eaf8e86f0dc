kony.reactNative.setCallback(function (id, args) {
    kony.print("from react native " + id + " " + args.question);
    kony.reactNative.sendResult(id, {answer: 42});
});
var frm = new kony.ui.Form2({id: "frm"}, {}, {});
var rn = new kony.ui.ReactNativeContainer({id: "rn", reactNativeAppID: "demo", width: "100%", height: "200dp"}, {},
    {nativeModulePackages: ["com.example.NoSuchPackage"]});
frm.add(rn);
frm.show();
try { new kony.ui.ReactNativeContainer("rn"); } catch (e) { kony.print("error " + e.errorCode); }

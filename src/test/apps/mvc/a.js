var mvc = _kony.mvc;
var first = new kony.ui.Form2({id: "first"}, {}, {});
var second = new kony.ui.Form2({id: "second"}, {}, {});
mvc.showForm(first);
mvc.showForm(second);
mvc.destroyForm(first);
kony.print("shown " + kony.ui.form.getCurrentForm().id);
var bar = new kony.ui.FlexContainer({id: "bar", height: "40dp"}, {}, {});
kony.print("appLevel " + mvc.setAppLevelWidget({type: 1, container: bar}) + " "
    + mvc.setAppLevelWidget({type: 1, container: "bar"}) + " " + mvc.setAppLevelWidget() + " "
    + mvc.setAppLevelWidget("bar"));
try {
    mvc.setAppLevelWidget({type: 0, container: "bar"});
} catch (e) {
    kony.print("caught " + e.errorCode);
}

var doc = new kony.net.DOMParser().parseFromString("<shop id='7'><item>tea</item><item>milk</item><!--c--></shop>", "text/xml");
var root = doc.documentElement;
var items = root.getElementsByTagName("item");
kony.print(root.nodeName + " " + root.attributes.id + " " + items.length + " " + items[1].textContent + " "
    + root.firstElementChild.nextElementSibling.textContent + " " + items[0].parentNode.nodeName + " "
    + root.childNodes.length + " " + doc.getElementsByTagName("item").length);
try { new kony.net.DOMParser().parseFromString("<a><b></a>", "text/xml"); } catch (e) { kony.print("bad " + e.errorCode); }
try { new kony.net.DOMParser().parseFromString("<!DOCTYPE a [<!ENTITY x SYSTEM 'file:///etc/passwd'>]><a>&x;</a>", "text/xml"); } catch (e) { kony.print("doctype " + e.errorCode); }
var list = new kony.net.DOMParser().parseFromString("<l> <!--x--> <a/> text <b/> </l>", "text/xml").documentElement;
kony.print("elements " + list.firstElementChild.nodeName + " " + list.firstElementChild.nextElementSibling.nodeName + " "
    + list.firstElementChild.nextElementSibling.nextElementSibling);

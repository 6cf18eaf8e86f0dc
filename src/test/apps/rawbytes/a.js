var rb = kony.convertToRawBytes("aGVsbG8=");
kony.print("text " + rb.readAsText() + " " + rb.text + " type " + rb.getContentType() + " base64 " + kony.convertToBase64(rb));
var chars = kony.convertRawBytes(rb, 1007);
kony.print("chars " + chars.getContentType() + " " + chars.readAsText() + " back " + kony.convertRawBytes(chars, 1005).getContentType());
var copy = rb.clone();
rb.clear();
kony.print("clone " + copy.readAsText() + " cleared " + rb.getContentType() + " " + rb.readAsText());
var dir = kony.io.FileSystem.getDataDirectoryPath();
var f = new kony.io.File(dir + "/a.txt");
f.write("file text");
var fromFile = f.read();
kony.print("file " + fromFile.getContentType() + " " + fromFile.getResourcePath().endsWith("/a.txt") + " "
    + kony.convertToBase64(fromFile) + " " + copy.getResourcePath());
try { kony.convertToBase64("not raw bytes"); } catch (e) { kony.print("base64 " + e.errorCode); }
try { kony.convertRawBytes(copy, 3); } catch (e) { kony.print("convert " + e.errorCode); }

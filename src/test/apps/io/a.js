var fs = kony.io.FileSystem, dir = fs.getDataDirectoryPath();
var f = fs.getFile(dir + "/notes.txt");
kony.print("create " + f.createFile() + " " + f.exists() + " " + f.isFile() + " " + f.name);
f.write("hello ");
f.write("world", true);
kony.print("read " + f.read().readAsText() + " size " + f.size);
kony.print("self " + (f.copyTo(dir) == null) + " " + f.read().readAsText());
var d = new kony.io.File(dir + "/sub");
d.createDirectory();
kony.print("copy " + f.copyTo(dir + "/sub", "copy.txt").read().readAsText() + " list " + d.getFilesList().length + " " + d.getFilesList()[0].name);
kony.print("rename " + f.rename("renamed.txt") + " " + f.name + " move " + f.moveTo(dir + "/sub").fullPath.endsWith("/sub/renamed.txt"));
try { d.remove(); } catch (e) { kony.print("remove " + e.errorCode); }
d.remove(true);
kony.print("removed " + d.exists() + " cache " + (fs.getCacheDirectoryPath().indexOf("cache") >= 0));
kony.io.unzip(dir + "/pack.zip", dir);
kony.print("unzip " + fs.getFile(dir + "/pack/inner.txt").read().readAsText());
try { kony.io.unzip(dir + "/pack.zip", dir + "/missing"); } catch (e) { kony.print("unzip " + e.errorCode + " " + e.message); }
try { kony.io.unzip(dir + "/pack.zip"); } catch (e) { kony.print("unzip " + e.errorCode); }
try { fs.getFile(); } catch (e) { kony.print("getFile " + e.errorCode); }
try { fs.getExternalFilesDir(5); } catch (e) { kony.print("externalFilesDir " + e.errorCode); }

var img = kony.ui.imagingAPI.createImage("sample_picture.png");
kony.print("image " + img.getImageWidth() + "x" + img.getImageHeight());
img.cropToRect([2, 1, 4, 2]);
img.scale(2);
img.rotate(90);
kony.print("turned " + img.getImageWidth() + "x" + img.getImageHeight());
var copy = kony.ui.imagingAPI.createImage(img.getImageAsRawBytes(0));
var tiles = kony.ui.imagingAPI.cropImageInTiles(copy, 2, 2);
kony.print("tiles " + tiles.length + " of " + tiles[3].getImageWidth() + "x" + tiles[3].getImageHeight());
try {
    img.rotate("left");
} catch (e) {
    kony.print("rotate " + e.errorCode);
}
try {
    kony.ui.imagingAPI.createImage(5);
} catch (e) {
    kony.print("createImage " + e.errorCode);
}

var pic = kony.ui.imagingAPI.createImage("sample_picture.png");
var filter = kony.filter.createFilter();
var results = {};
[[1000, {inputBrightness: 0.2}], [1001, {inputRadius: 1}], [1002, {inputRadius: 2}],
    [1007, {inputMinComponents: [0, 0, 0.1, 0], inputMaxComponents: [0.5, 1, 1, 1]}]].forEach(function (f) {
    var params = f[1];
    params.filterName = f[0];
    params.inputImage = pic;
    filter.applyFilter(params);
    results[f[0]] = filter.getOutputImage();
});
kony.print("blurred " + results[1002].getImageWidth() + "x" + results[1002].getImageHeight());
[{filterName: 1002, inputImage: pic, inputRadius: 30}, {filterName: 1000, inputBrightness: 1},
    {filterName: 1050, inputImage: pic}].forEach(function (params) {
    try {
        filter.applyFilter(params);
    } catch (e) {
        kony.print("error " + e.errorCode + " " + e.message);
    }
});
kony.print("after an error " + filter.getOutputImage());

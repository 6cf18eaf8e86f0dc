function release(raw) {
    kony.camera.releaseRawBytes(null);
    kony.camera.releaseRawBytes(raw);
    kony.print("released");
}

var c = kony.crypto;
kony.print("hash " + c.createHash("sha256", "abc") + " " + c.createHash("md5", kony.convertToRawBytes("YWJj")));
kony.print("hmac " + c.createHMacHash("sha1", "key", "The quick brown fox jumps over the lazy dog"));
kony.print("pbkdf2 " + c.createPBKDF2Key("sha256", "password", "salt", 1000, 256));
var k = c.newKey("passphrase", 128, {passphrasetext: ["pass", "word"], subalgo: "aes", passphrasehashalgo: "sha256"});
var fixed = c.encrypt("aes", k, "attack at dawn", {mode: "cbc", initializationvector: "0123456789abcdef"});
kony.print("aes " + kony.convertToBase64(fixed) + " " + c.decrypt("aes", k, fixed, {initializationvector: "0123456789abcdef"}));
var id = c.saveKey("k1", c.newKey("tripledes", 192));
var t = c.readKey(id);
var p = c.newKey("passphrase", 112, {passphrasetext: "pw", subalgo: "tripledes"});
kony.print("3des " + c.decrypt("tripledes", t, c.encrypt("tripledes", t, "x")) + " "
    + c.decrypt("tripledes", p, c.encrypt("tripledes", p, "z")) + " gcm "
    + c.decrypt("aes", k, c.encrypt("aes", k, "y", {mode: "gcm"}), {mode: "gcm"}));
c.deleteKey(id);
try { c.readKey(id); } catch (e) { kony.print("deleted " + e.errorCode); }
c.generateAsymmetricKeyPair("pair", {keySize: 1024});
var sealed = c.encrypt("rsa", c.retrievePublicKey(c.retrieveAsymmetricPublicKey("pair")), "to the pair");
kony.print("rsa " + c.asymmetricDecrypt("pair", sealed) + " " + c.asymmetricDecrypt("pair", c.asymmetricEncrypt("pair", "round")));
kony.print("random " + c.generateSecureRandom(16, "hex").length + " " + c.generateSecureRandom(4).getContentType());
try { c.createHash("sha3", "x"); } catch (e) { kony.print("algo " + e.errorCode); }
try { c.createHMacHash("sha1", "key"); } catch (e) { kony.print("missing " + e.errorCode); }
try { c.newKey("aes", "128"); } catch (e) { kony.print("type " + e.errorCode); }
var other = c.newKey("passphrase", 128, {passphrasetext: "other"});
try { c.decrypt("aes", other, fixed, {initializationvector: "0123456789abcdef"}); } catch (e) { kony.print("wrong key " + e.errorCode); }

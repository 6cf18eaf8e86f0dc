kony.print("types " + [kony.type("a"), kony.type(1), kony.type(true), kony.type({}), kony.type([]),
    kony.type(function () {}), kony.type(null)].join(","));
try {
    kony.os.toNumber();
} catch (e) {
    kony.print("caught " + e.errorCode + " " + e.message);
}
kony.print("number " + kony.os.toNumber("12.5"));
kony.os.toCurrency("not a number");
kony.print("not reached");

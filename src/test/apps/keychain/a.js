kony.print("save " + keychain.save({identifier: "token", securedata: "s3cret"}) + " "
    + JSON.stringify(keychain.retrieve({identifier: "token"})) + " remove " + keychain.remove({identifier: "token"})
    + " " + keychain.remove({identifier: "token"}) + " " + JSON.stringify(keychain.retrieve({identifier: "token"})));
kony.print("invalid " + keychain.save({identifier: "x"}) + " " + keychain.retrieve("x") + " " + keychain.remove()
    + " long " + keychain.save({identifier: "x", securedata: new Array(247).join("a")}));

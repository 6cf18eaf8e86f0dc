kony.push.setCallbacks({
  onsuccessfulregistration: function (token) { kony.print("registered " + token.length); },
  onfailureregistration: function (e) { kony.print("failed " + e.errorcode); },
  onlinenotification: function (msg) { kony.print("online " + msg.content); },
  offlinenotification: function (msg) { kony.print("offline " + msg.content); }
});
try { kony.push.register(); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.push.register({}); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.push.setCallbacks({onlinenotification: 5}); } catch (e) { kony.print("caught " + e.errorCode); }
kony.push.register({senderid: "1234"});

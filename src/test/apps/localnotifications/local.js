kony.localnotifications.setCallbacks({
  onlinenotification: function (n) { kony.print("online " + n.notificationId); },
  offlinenotification: function (n) { kony.print("offline " + n.notificationId); }
});
kony.localnotifications.create({id: "n1", title: "Reminder", message: "Stand up",
  dateTime: {date: "01/01/2099 10:00:00", format: "dd/MM/yyyy HH:mm:ss"}, pspConfig: {priority: 1}});
try { kony.localnotifications.create({id: "n1", title: "Again", message: "x"}); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.localnotifications.create({id: "n2", title: "Bad", message: "x", dateTime: {date: "soon", format: "dd/MM/yyyy"}}); } catch (e) { kony.print("caught " + e.errorCode); }
var list = kony.localnotifications.getNotifications();
kony.print("stored " + list.length + " " + list[0].title + " " + list[0].dateTime.date);

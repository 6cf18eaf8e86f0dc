var reply = kony.notificationsettings.createAction({id: "accept", label: "Accept", pspConfig: {image: "ok.png"}});
var decline = kony.notificationsettings.createAction({id: "decline", label: "Decline"});
var category = kony.notificationsettings.createCategory({categoryId: "invite", actions: [reply, decline]});
kony.print(reply.actionId + " " + category.categoryId);
kony.notificationsettings.registerCategory({categories: [category]});
kony.notificationsettings.setProperties({categoryId: "invite", properties: {priority: 2}});
kony.notificationsettings.setShowBadge("localNotification", false);
try { kony.notificationsettings.createAction({id: "x"}); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.notificationsettings.setShowBadge("email", true); } catch (e) { kony.print("caught " + e.errorCode); }

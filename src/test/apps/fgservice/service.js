var serviceConfig = {title: "Tracking", body: "Trip in progress", autoHideNotificationInForeground: false,
  actions: [{actionText: "Stop", actionCallback: function () { kony.print("stop pressed"); }}]};
kony.print("config ready");

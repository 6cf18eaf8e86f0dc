kony.location.clearAllGeofences();

try { kony.phone.retrieveSMS("cb"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.phone.clearSMSListeners("retriever"); } catch (e) { kony.print("caught " + e.errorCode); }
try { kony.phone.retrieveSMS(onSms, {SMSListenerType: 24}); } catch (e) { kony.print("caught " + e.errorCode); }
kony.phone.retrieveSMS(onSms);

kony.phone.retrieveSMS(onSms);

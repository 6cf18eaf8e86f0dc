function onSms(result) {
  kony.print("sms " + result.status.code + " " + result.status.message + (result.SMS ? " " + result.SMS.OTP : ""));
}

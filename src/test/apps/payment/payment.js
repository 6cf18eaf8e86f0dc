var order = {merchantInfo: {merchantName: "example", merchantID: "m-1"},
  paymentSummary: {currencyCode: "USD", priceDetails: {price: 10.5, priceStatus: 13}}};
function paid(data) { kony.print("paid " + data.transactionID + " " + data.paymentToken + " " + data.selectedCardInfo.cardNetwork); }
function failed(code) { kony.print("payment error " + code); }
try { payment.canWeMakePayment(); } catch (e) { kony.print("caught " + e.errorCode); }
payment.canWeMakePayment(function (ready) { kony.print("ready " + ready); });
payment.getPaymentData({merchantInfo: order.merchantInfo, paymentSummary: {priceDetails: {price: 1}}}, paid, failed);

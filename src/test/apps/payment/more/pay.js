payment.getPaymentData(order, paid, failed);

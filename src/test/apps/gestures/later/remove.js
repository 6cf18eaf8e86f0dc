box.removeGestureRecognizer(tapId);
kony.print("removed");

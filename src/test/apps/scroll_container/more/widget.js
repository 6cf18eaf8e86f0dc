sc.scrollToWidget(sc.item6);

sc.scrollToEnd();

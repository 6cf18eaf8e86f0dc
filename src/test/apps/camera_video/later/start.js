cam.startVideoCapture();

cam.stopVideoCapture();

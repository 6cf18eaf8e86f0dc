/*
 * Declares a contract for controlling an object's lifecycle and querying four boolean aspects of
 * its current status.
 */
package app.ui;

public interface StateHandler {
    
    public void start();
    
    
    public void stop();
    
    
    public void pause();
    
    
    public void reset();
    
    
    public boolean isActive();
    
    
    public boolean isVisible();
    
    
    public boolean isEnabled();
    
    
    public boolean isBusy();
    
    
    public void release();
}

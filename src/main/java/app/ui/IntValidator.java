/*
 * Offers one static check of whether an int equals zero.
 */
package app.ui;

public class IntValidator {
    
    public static boolean isZero(int i){
        return (i==0);
    }
}

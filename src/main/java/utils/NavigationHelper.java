/*
 * Declares the callback LocationHelper calls when the user answers not now to the
 * location-settings prompt.
 */
package utils;

public class NavigationHelper {

    public interface NavigationCallback {
        void onCancel();
    }
}

// Stand-in for a library click handler that the code shrinker merged into the app: only
// app.ui.BottomNavClickListener (its mode 3) calls it, and nothing in the app creates one.
package app.input;

public interface InputClickHandler {
    void handleClick();
}

package navigation;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity that every screen of the app stands on: BaseNavigationActivity (through the keypad
 * screen, ui.KeypadActivity) and the screens without a navigation drawer. It adds nothing to
 * AppCompatActivity; the app's screens share it so that one type stands for all of them.
 */
public class BaseActivity extends AppCompatActivity {
}

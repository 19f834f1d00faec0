/*
 * Checks under Robolectric that the menu, shown inside a live activity, puts one button per
 * builder on a layer over the content frame. It also checks that clicking a button reports that
 * button's index to the listener and closes the menu.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import menubutton.ButtonPlacement;
import menubutton.TextInsideButton;

@RunWith(RobolectricTestRunner.class)
public class CircularMenuViewTest {

    /** The screen's action menu opens with a button for each action, and a tapped button runs its action. */
    @Test
    public void tappedButtonReportsItsIndexAndCloses() {
        // setup() runs the activity through create, start and resume, so its content frame exists
        // to hold the menu.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        CircularMenuView menu = new CircularMenuView(activity);
        content.addView(menu);
        List<Integer> clicked = new ArrayList<>();
        // Each reported index is appended, so the later equality check also proves the listener
        // fired exactly once.
        menu.setOnBoomListener(clicked::add);
        menu.setButtonPlaceEnum(ButtonPlacement.SC_3_1);
        for (int i = 0; i < 3; i++) {
            menu.buttonList.add(new TextInsideButton.Builder());
            menu.rebuild();
        }

        menu.show(true);
        assertTrue(menu.isOpen());
        // The layer is taken as the content frame's last child, so nothing may be added to that
        // frame after show.
        ViewGroup layer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(3, layer.getChildCount());

        menu.buttonList.get(1).getButton().performClick();
        assertEquals(List.of(1), clicked);
        assertFalse(menu.isOpen());
    }
}

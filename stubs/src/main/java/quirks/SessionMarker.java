package quirks;

import y.e1_2;

/**
 * Stand-in for one of the camera library's device quirks (the code names it quirks.SessionMarker): its
 * presence in a quirk list is what the camera code checks.
 */
public class SessionMarker implements e1_2 {
}

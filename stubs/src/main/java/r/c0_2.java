package r;

import y.e1_2;

/**
 * Stand-in for one of the camera library's device quirks (the shrinker named it r.c0_2).
 */
public class c0_2 implements e1_2 {
}

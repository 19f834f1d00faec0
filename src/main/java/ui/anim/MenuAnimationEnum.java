package ui.anim;

/**
 * How the circular menu's buttons come out when it opens. PARABOLA_1, the one the app uses: they
 * grow from nothing at their places while the menu fades in.
 */
public enum MenuAnimationEnum {
    PARABOLA_1
}

/*
 * Substitutes configurable colors for a fixed set of color resources: getColor looks up the entry
 * name and, for names in its switch, parses the color string held in the SyncState singleton when
 * that string is non-empty. Empty strings give the wrapped Resources' own color, and an
 * unparseable string is logged and replaced by a fallback resource color. Every other resource is
 * resolved by the superclass, built from the same assets, metrics and configuration.
 */
package app.util;

import app.logging.AppLogger;
import android.content.res.Resources;
import android.graphics.Color;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Resources wrapper that replaces certain named colors with the configured theme colors when they are set.
 */
public final class ThemedResources extends Resources {

    public final Resources baseResources;

    public ThemedResources(Resources baseResources) {
        // Sharing the base's assets, display metrics and configuration lets lookups that are not
        // overridden resolve from the same data as the base.
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        this.baseResources = baseResources;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        // Routes through the two-argument overload with no theme so both overloads apply the same
        // overrides.
        return this.getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        // Matching is by entry name only, whatever package the id belongs to; an id with no
        // resource makes this throw NotFoundException to the caller.
        String resourceName = getResourceEntryName(id);
        switch (resourceName) {
            case "num_keyPad_clr":
                return SyncState.getInstance().keypadColor.isEmpty() ? this.baseResources.getColor(R.color.blacklight) : parseColorOrDefault(SyncState.getInstance().keypadColor, R.color.blacklight);
            case "NeutralBtnColor":
                // neutralButtonColor takes priority. After it comes themeBackgroundColor, then the base
                // ul_theme_background.
                if (!SyncState.getInstance().neutralButtonColor.isEmpty()) {
                    return parseColorOrDefault(SyncState.getInstance().neutralButtonColor, R.color.NeutralBtnColor);
                }
                return SyncState.getInstance().themeBackgroundColor.isEmpty() ? this.baseResources.getColor(R.color.ul_theme_background) : parseColorOrDefault(SyncState.getInstance().themeBackgroundColor, R.color.ul_theme_background);
            case "btn_bg_footer":
                // For the footer button the statusMessage string is tried first as a color; if it
                // is empty, themeBackgroundColor is used, falling back to ul_theme_background when
                // that fails to parse but to clr_bootm_navtext when it is empty.
                if (!SyncState.getInstance().statusMessage.isEmpty()) {
                    return parseColorOrDefault(SyncState.getInstance().statusMessage, R.color.clr_bootm_navtext);
                }
                return SyncState.getInstance().themeBackgroundColor.isEmpty() ? this.baseResources.getColor(R.color.clr_bootm_navtext) : parseColorOrDefault(SyncState.getInstance().themeBackgroundColor, R.color.ul_theme_background);
            case "ToolbarFgColor":
                return SyncState.getInstance().toolbarForegroundColor.isEmpty() ? this.baseResources.getColor(R.color.ToolbarFgColor) : parseColorOrDefault(SyncState.getInstance().toolbarForegroundColor, R.color.ToolbarFgColor);
            case "FooterFgColor":
                return SyncState.getInstance().footerForegroundColor.isEmpty() ? this.baseResources.getColor(R.color.FooterFgColor) : parseColorOrDefault(SyncState.getInstance().footerForegroundColor, R.color.FooterFgColor);
            case "HighlightFgColor":
                return SyncState.getInstance().highlightForegroundColor.isEmpty() ? this.baseResources.getColor(R.color.HighlightFgColor) : parseColorOrDefault(SyncState.getInstance().highlightForegroundColor, R.color.HighlightFgColor);
            case "HighlightBgColor":
                return SyncState.getInstance().highlightBackgroundColor.isEmpty() ? this.baseResources.getColor(R.color.HighlightBgColor) : parseColorOrDefault(SyncState.getInstance().highlightBackgroundColor, R.color.HighlightBgColor);
            case "ul_theme_background":
                return SyncState.getInstance().themeBackgroundColor.isEmpty() ? this.baseResources.getColor(R.color.ul_theme_background) : parseColorOrDefault(SyncState.getInstance().themeBackgroundColor, R.color.ul_theme_background);
        }
        // Colors outside the switch honor the theme argument; the overridden ones ignore it.
        return super.getColor(id, theme);
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB, so "#FF0000" yields 0xFFFF0000;
     * anything it rejects throws, and the default is then read from baseResources rather than this
     * wrapper, so the fallback never re-enters the switch.
     */
    public int parseColorOrDefault(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception ex) {
            AppLogger.logException("setColorToItem", ex, "AppResources", true);
            return this.baseResources.getColor(defaultColor);
        }
    }
}

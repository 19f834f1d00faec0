/*
 * Mutable holder of one list row's view and display state. Its values are filled through one-line
 * setters that store the argument unchanged, with no checks. Strings start null and numbers 0
 * until set, so readers must handle unset values. The trailing members, showZero and the
 * form-field group, have no setters and are assigned directly.
 */
package app.model2;

import android.view.View;

public final class ListRowHolder {

    /**
     * The row's view; holding it here keeps that view reachable for as long as the holder is
     * referenced.
     */
    public View container;
    public int visibility;
    public String key;
    public String tooltip;
    public int position;
    public int count;
    public String extraText;
    public String caption;
    public String subtitle;
    public String headerText;
    public boolean selected;
    public String valueText;
    public String imageUrl;
    public String labelText;
    public String footerText;
    public String accessibilityText;
    public String placeholderText;
    public int spanCount;
    public int badgeCount;
    /** "1" shows an empty computed value as 0 (no field column fills it yet). */
    public String showZero;

    public void setHeaderText(String s) {
        this.headerText = s;
    }

    public void setSelected(boolean s) {
        this.selected = s;
    }

    public void setImageUrl(String s) {
        this.imageUrl = s;
    }

    public void setFooterText(String text) {
        this.footerText = text;
    }

    public void setBadgeCount(int v) {
        this.badgeCount = v;
    }

    public void setPlaceholderText(String text) {
        this.placeholderText = text;
    }

    public void setSpanCount(int v) {
        this.spanCount = v;
    }

    public void setSubtitle(String s) {
        this.subtitle = s;
    }

    public void setExtraText(String s) {
        this.extraText = s;
    }

    public void setValueText(String s) {
        this.valueText = s;
    }

    public void setCaption(String s) {
        this.caption = s;
    }

    public void setLabelText(String s) {
        this.labelText = s;
    }

    /**
     * Stores the int as given; no range check against the View visibility constants is made here.
     */
    public void setVisibility(int v) {
        this.visibility = v;
    }

    public void setPosition(int v) {
        this.position = v;
    }

    public void setKey(String s) {
        this.key = s;
    }

    public void setContainer(View v) {
        this.container = v;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setAccessibilityText(String label) {
        this.accessibilityText = label;
    }

    /* A field of a customised form: its id, control type and the view that holds its value. */
    public String fieldId;
    public int controlType;
    public String displayText;
    /**
     * Independent of container: setContainer never touches this field, so the two can refer to
     * different views.
     */
    public android.view.View view;
}

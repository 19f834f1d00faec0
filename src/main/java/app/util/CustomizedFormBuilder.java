/*
 * Turns customization field rows from the customer repository into a form of Android views and a
 * matching list of ListRowHolder entries. A load method sets the report type and route state, then
 * loadFields walks the cursor, maps each row to a CustomizationField, drops some rows by settings,
 * and hands the rest to createCustomizedView in cursor order. That method groups views by row
 * index, column depth and layout number, using the builder's currentRow, subLayout and last-seen
 * counters, so records must arrive in the order the form should appear. formatValue later converts
 * stored values for display using a holder's key.
 */
package app.util;

import app.sales.CustomerState;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.ListRowHolder;
import app.model2.CustomizationField;
import app.model2.TableData;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.RouteSettings;
import app.sales.SessionLoader;

import java.util.ArrayList;

/**
 * The public fields are the builder's working state: the layout counters and fieldCount carry over
 * between load calls on one instance, while fields is replaced on each loadFields call.
 */
public final class CustomizedFormBuilder {
    public final Context appContext;
    /**
     * Horizontal row that receives sub layouts and one vertical separator per field; a new one is
     * created only when a depth-1 record follows a different depth, so later columns of the same
     * row reuse it.
     */
    public LinearLayout currentRow = null;
    /**
     * lastLayoutNumber remembers the previous record's index, and a change inserts a horizontal
     * border, but no border is added while it is still 0, so the first row gets none;
     * lastRowNumber remembers the previous depth and is reset to 0 on each index change.
     */
    public int lastLayoutNumber = 0, lastRowNumber = 0;
    /**
     * Container for label and value views; records with total 1 start a new one, and any other
     * record adds its views to the last one created.
     */
    public LinearLayout subLayout = null;
    /**
     * Counts built fields and is not reset anywhere here, so once any field was built it stays
     * positive across later loads and keeps the closing border in loadFields.
     */
    public int fieldCount = 0;
    /**
     * Compared against DAILY_SALES_REPORT for gray borders, blue sub layout borders and default
     * padding; when set and viewType is 10, the shadowed border style is used instead.
     */
    public String reportType;
    /**
     * Replaced with a new list at the start of loadFields; createCustomizedView appends one holder
     * per built field and uses the current size as the value view's row tag.
     */
    public ArrayList<ListRowHolder> fields;
    /**
     * routeId and routeMode are passed unchanged to getCustomizationFields; loadDailySalesReport
     * forces routeMode to false.
     */
    public int routeId = 0;
    public boolean routeMode = true;
    /**
     * Copied from loadFields' IS_DAILY_SALE argument; when true and neither report-specific style
     * applies, new sub layouts get the border_blue background.
     */
    public boolean IS_PROFILE = false;
    /**
     * View type used by loadCustomizedData and loadRouteCustomizedData; values 3, 4 and 5 wrap
     * non-text fields in TextInputLayouts, 2 gives labels their value's params, and 10 selects the
     * shadowed report style.
     */
    public int mode = 0;

    public CustomizedFormBuilder(Context ctx) {
        this.appContext = ctx;
    }

    public CustomizedFormBuilder(Context ctx, int mode) {
        this.appContext = ctx;
        this.mode = mode;
    }

    // Returns "," for 1, " " for any other number, and the input itself if it is not a number
    public static String getSeparator(String val) {
        // Because con starts as the input and the parse exception is swallowed, a null input also
        // comes back as null.
        String con = val;
        try {
            int i = Integer.parseInt(val);
            if (i != 0 && i == 1) {
                con = ",";
            } else {
                con = " ";
            }
        } catch (Exception e) {
        }
        return con;
    }

    public static void setInputType(EditText edt, int fieldFormat) {
        // Only formats 1, 2 and 3 change the keyboard; any other value keeps the input type set by
        // the inflated layout. loadFields takes the format from the FieldInputType column.
        switch (fieldFormat) {
            case 1:
                edt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 3:
                edt.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one field from a record: picks or creates its row and sub layout, adds a separator, a
     * label (a TextView or, for non-text fields in view types 3 to 5, a TextInputLayout hint) and
     * a value view chosen by getSize, then appends a ListRowHolder to fields. On any exception,
     * views already added stay in place and no holder is added.
     */
    public final void createCustomizedView(Context appContext, CustomizationField record,
                                           LinearLayout addTo, int viewType) {
        View newView = null;
        View parentView = null;
        TextView leftView = null;
        TextInputLayout bottomView = null;

        // Density converts the record's positive layout height from dp to pixels, for example 40
        // at density 2.0 becomes 80.
        float scale = this.appContext.getResources().getDisplayMetrics().density;
        // Default filter for value views without a maximum length; lengths above 0 use
        // setEditTextMaxLength or setTextViewMaxLength instead.
        InputFilter filter = CommonUtils.specialCharFilter;
        // Margins stay 0 unless a field type sets them, and all-zero margins are not applied
        // below.
        int margin_left = 0, margin_top = 0, margin_right = 0, margin_bottom = 0;

        try {
            // When the local return menu setting is 0, records whose value type is the string 57
            // are skipped before any state changes, so they add neither views nor a holder.
            if (SessionLoader.getEnabledlocalReturnMenu() == 0 && (record.getText().equals(String.valueOf(57)))) {
                return;
            }
            if (lastLayoutNumber > 0 && lastLayoutNumber != record.getIndex()) {
                // Resetting the depth lets a depth-1 record of the new row open a new currentRow,
                // even when the previous row ended at depth 1.
                lastRowNumber = 0;
                LinearLayout.LayoutParams lp;
                LayoutInflater inflater2 = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                LinearLayout l = (LinearLayout) inflater2.inflate(R.layout.horizontal_border_customized, addTo, false);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) this.appContext.getResources().getDimension(R.dimen.horizontal_border_height));
                l.setLayoutParams(lp);

                // The border turns gray only for viewType 10 with a report type set, or for the
                // daily sales report; otherwise it keeps the inflated layout's background.
                if (reportType != null && viewType == 10)
                    l.setBackgroundColor(appContext.getResources().getColor(R.color.graylight));

                else if (reportType != null && reportType.equals("DAILY_SALES_REPORT"))
                    l.setBackgroundColor(appContext.getResources().getColor(R.color.graylight));
                addTo.addView(l);
            }
            LayoutInflater inflater;
            lastLayoutNumber = record.getIndex();

            // A new horizontal row starts only for depth 1 following a different depth; a depth-1
            // record right after another depth-1 record with the same index reuses the current
            // row.
            if (lastRowNumber != record.getDepth() && record.getDepth() == 1) {
                inflater = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                this.currentRow = (LinearLayout) inflater
                        .inflate(R.layout.linearlayout_customized, null);
                LinearLayout.LayoutParams rLb;
                // Height -4 marks wrap-content rows, which also get the search-box minimum height;
                // both branches build the same wrap-content params.
                if (record.getHeight() == -4) {
                    rLb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.currentRow.setMinimumHeight((int) this.appContext.getResources().getDimension(R.dimen.xs_search_box_ht_L65_M_45));
                } else {
                    rLb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                }
                // Weight sums below 1, including 0, are raised to 1, so child weights always have
                // a positive sum to divide.
                this.currentRow.setWeightSum(record.getRatio() < 1f ? 1 : record.getRatio());

                this.currentRow.setLayoutParams(rLb);
                addTo.addView(this.currentRow);
            }
            lastRowNumber = record.getDepth();

            // Only records with total 1 create a new sub layout; others add their label and value
            // to the previous subLayout.
            if (record.getTotal() == 1) {
                inflater = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.subLayout = (LinearLayout) inflater.inflate(
                        R.layout.sublinearlayout_customized, null);
                // Input-style view types drop the inflated background of the sub layout.
                if (viewType == 3 || viewType == 4 || viewType == 5){
                    this.subLayout.setBackgroundResource(0);
                }
                // A positive layout weight gives width 0 so the weight sizes the column; otherwise
                // LayoutWidth becomes a fixed width with weight 0. For example weight 0.5 gives
                // params (0, h, 0.5), while width 200 with weight 0 gives (200, h, 0).
                int weight = record.getSpeed() > 0 ? 0 : record.getPhase();

                // The record's height is overwritten with the converted pixel value, or with
                // WRAP_CONTENT for -4; 0 and other negative values pass straight into the layout
                // params.
                if (record.getHeight() > 0) {
                    record.setHeight((int) (record.getHeight() * scale));
                } else if (record.getHeight() == -4) {
                    record.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                LinearLayout.LayoutParams sLb = new LinearLayout.LayoutParams(weight, record.getHeight(), record.getSpeed());
                this.subLayout.setLayoutParams(sLb);
                // Style precedence is viewType 10 report style first, then the daily sales report,
                // then plain params for non-profile forms, then a blue border for profile forms;
                // the second setBackgroundResource call replaces the first.
                if (reportType != null && viewType == 10) {
                    LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(weight, ViewGroup.LayoutParams.MATCH_PARENT, record.getSpeed());
                    subLayout.setLayoutParams(lb);
                    subLayout.setBackgroundResource(R.drawable.border_blue);
                    subLayout.setBackgroundResource(R.drawable.border_blue_with_shadow);

                } else if (reportType != null && reportType.equals("DAILY_SALES_REPORT")) {
                    this.currentRow.setBackgroundColor(this.appContext.getResources().getColor(R.color.graylight));
                    this.subLayout.setBackgroundResource(R.drawable.border_blue);
                } else if (!IS_PROFILE) {
                    sLb = new LinearLayout.LayoutParams(weight, record.getHeight(), record.getSpeed());
                    this.subLayout.setLayoutParams(sLb);
                } else {
                    this.subLayout.setBackgroundResource(R.drawable.border_blue);
                }
                // Every new sub layout also paints its row gray, whichever branch ran above.
                this.currentRow.setBackgroundColor(this.appContext.getResources().getColor(R.color.graylight));
                // Orientation 1 stacks label above value; any other value places them side by
                // side.
                this.subLayout.setOrientation(record.getStopCount() == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                // Explicit padding wins when any side is non-zero; the daily sales default of 20,
                // 20, 0, 20 applies only when all four are 0.
                if (!(record.getAlpha() == 0 && record.getBeta() == 0 && record.getGamma() == 0 && record.getDelta() == 0)) {
                    this.subLayout.setPadding(record.getAlpha(), record.getBeta(), record.getGamma(),
                            record.getDelta());
                } else if (reportType != null && reportType.equals("DAILY_SALES_REPORT")) {
                    this.subLayout.setPadding(20, 20, 0, 20);
                }
                // A non-empty background color string goes through Color.parseColor; a string it
                // rejects throws, and the field stops at the catch below.
                if (record.getRegion() != null && !record.getRegion().equals(""))
                    this.subLayout.setBackgroundColor(Color.parseColor(record.getRegion()));
                // When a background remains, it is read as a LayerDrawable and its gradientDrawble
                // layer is tinted with the theme background color.
                if (this.subLayout.getBackground() != null) {
                    LayerDrawable baseLayer = (LayerDrawable) this.subLayout.getBackground().getCurrent();
                    GradientDrawable gradientDrawable = (GradientDrawable) (baseLayer.findDrawableByLayerId(R.id.gradientDrawble)).getCurrent();
                    gradientDrawable.setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background));
                }
                subLayout.setMinimumHeight((int) this.appContext.getResources().getDimension(R.dimen.xs_search_box_ht_L65_M_45));
                this.currentRow.addView(this.subLayout);
            }

            /* Vertical Separator */
            LayoutInflater inflater2 = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each field adds one vertical separator to the current row, even when it shares a sub
            // layout with the previous field.
            parentView = inflater2.inflate(R.layout.vertical_separator_customized, this.currentRow, false);
            this.currentRow.addView(parentView);
            // Red asterisk that marks mandatory labels.
            SpannableString spannableString = new SpannableString("*");
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            /* TextInputLayout or TextView label */
            if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {

                LayoutInflater myinflater = LayoutInflater.from(this.appContext);
                parentView = myinflater.inflate(R.layout.custom_et_layout,null);
                bottomView = parentView.findViewById(R.id.userIDTextInputLayout);

            } else {
                inflater2 = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                leftView = (TextView) inflater2.inflate(R.layout.txtview_lb_customized, null);
            }
            // Mandatory labels are bold
            if (record.isActive() && viewType != 3 && viewType != 4 && viewType != 5) {
                leftView.setTypeface(null, Typeface.BOLD);

            }
            // The TextInputLayout keeps its inflated params; only the TextView label is set to
            // wrap content.
            if ((record.getSize()!=0) &&(viewType == 3 || viewType == 4 || viewType == 5)) {

            }
            else {
                leftView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            //set the label text and the error message for the current language
            {
                // When CustomerState.labelLanguage is set and differs, ignoring case, from the LblText_English
                // string, the alternate label and error message are shown; otherwise the primary
                // ones are used. An empty alternate falls back to the primary value.
                String textL = record.getName();
                String typeL = record.getTag();
                if (typeL == null || typeL.equals("")) {
                    typeL = record.getName();
                }
                String typeX = record.getMode();
                String textX = record.getNote();
                if (textX == null || textX.equals("")) {
                    textX = record.getMode();
                }
                if (CustomerState.labelLanguage!=null && CustomerState.labelLanguage.length()!= 0 && !CustomerState.labelLanguage.equalsIgnoreCase(this.appContext.getString(R.string.LblText_English))) {
                    if (typeL != null && !typeL.equals("")) {
                        if (!record.isActive()) {
                            if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {
                                bottomView.setHint(typeL);
                            }
                            else {
                                leftView.setText(typeL);
                            }
                        } else {
                            // Concatenating into a String keeps the asterisk in the hint but drops
                            // its red color; the TextView path appends the span and keeps it.
                            if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {
                                String tempString = typeL + spannableString;
                                bottomView.setHint(tempString);
                            }
                            else {
                                leftView.setText(typeL);
                                leftView.append(spannableString);
                            }
                        }
                    }
                } else {
                    // A null or empty label leaves the label view without text; only mandatory
                    // records get the asterisk.
                    if (textL != null && !textL.equals("")) {
                        if (!record.isActive()) {
                            if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {
                                bottomView.setHint(textL);
                            }
                            else {
                                leftView.setText(textL);
                            }
                        } else {
                            if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {
                                // The primary-language hint puts a tab before the asterisk, unlike
                                // the alternate-language hint above.
                                String tempString = textL + "\t" + spannableString;
                                bottomView.setHint(tempString);
                            }
                            else {
                                leftView.setText(textL);
                                leftView.append(spannableString);
                            }
                        }
                    }
                }

                // The chosen error message is written back into the record, so the holder's footer
                // text below carries the message for the active language.
                if (CustomerState.labelLanguage!=null && CustomerState.labelLanguage.length()!= 0 && !CustomerState.labelLanguage.equalsIgnoreCase(this.appContext.getString(R.string.LblText_English))) {
                    if (textX != null && !textX.equals(""))
                        record.setMode(textX);
                } else {
                    if (typeX != null && !typeX.equals(""))
                        record.setMode(typeX);
                }

            }

            //set the style
            if (record.getCapacity() != 0  && viewType != 3 && viewType != 4 && viewType != 5) {
                leftView.setTypeface(null, record.getCapacity());
            }
            if (record.getOwner() != null && !record.getOwner().equals("") && viewType != 3 && viewType != 4 && viewType != 5) {
                leftView.setTextColor(Color.parseColor(record.getOwner()));

            }
            // FieldWidth from the cursor; -3 means match parent for input views and wrap content
            // for text views.
            int textViewWidth = record.getLimit();

            // The field type decides which value view is created
            switch (record.getSize()) {
                case 2:
                    if (viewType == 3 || viewType == 4 || viewType == 5) {
                        // Inside a TextInputLayout the edit view gets no margins and no fixed
                        // width.
                        newView = inflater2.inflate(R.layout.text_input_view_stub, null);
                        margin_top = 0;
                        margin_left = 0;
                        margin_bottom = 0;
                        margin_right = 0;
                    }
                    else {
                        newView = inflater2.inflate(R.layout.edittext_customized, null);
                        newView.setPadding(12, 0, 12, 0);
                        textViewWidth = textViewWidth == -3 ? ViewGroup.LayoutParams.MATCH_PARENT : textViewWidth;
                        margin_left = 15;
                        margin_right = 15;
                        margin_top = 10;
                        margin_bottom = 10;
                    }

                    ((EditText)newView).setText(record.getComment());
                    if (record.getZone() != null && !record.getZone().equals(""))
                        ((EditText) newView).setTextColor(Color.parseColor(record.getZone()));
                    if (record.getPriority() != 0)
                        ((EditText) newView).setTypeface(null, record.getPriority());
                    // FieldInputType picks the keyboard through setInputType.
                    setInputType((EditText) newView, record.getVersion());
                    // Edit, spinner and button fields replace FieldHeight with the standard form
                    // view height; only text views keep the height from the cursor.
                    record.setOffset((int) this.appContext.getResources().getDimension(R.dimen.form_view_height));

                    // FieldValueLength above 0 caps the input length; both paths keep the
                    // special-character filter.
                    if (record.getRank() > 0) {
                        setEditTextMaxLength((EditText) newView, record.getRank());
                    } else {
                        ((EditText)newView).setFilters(new InputFilter[]{filter});
                    }
                    if (viewType == 3 || viewType == 4 || viewType == 5) {
                        // The edit view goes into the TextInputLayout, which is added to the sub
                        // layout further down.
                        bottomView.addView(newView);
                    }

                    break;
                case 3:
                case 5:
                    // In input-style forms these types inflate et_spinner_layout and treat it as
                    // an EditText inside the TextInputLayout; elsewhere btn_spn_customized is
                    // treated as a Button with the standard height and margins.
                    if (viewType == 3 || viewType == 4 || viewType == 5) {
                        newView = inflater2.inflate(R.layout.et_spinner_layout, null);
                        if (record.getZone() != null && !record.getZone().equals(""))
                            ((EditText) newView).setTextColor(Color.parseColor(record.getZone()));
                        if (record.getPriority() != 0)
                            ((EditText) newView).setTypeface(null, record.getPriority());

                        bottomView.addView(newView);
                    }

                    else {
                        newView = inflater2.inflate(R.layout.btn_spn_customized, null);
                        textViewWidth = textViewWidth == -3 ? ViewGroup.LayoutParams.MATCH_PARENT : textViewWidth;
                        newView.setPadding(12, 0, 12, 0);
                        record.setOffset((int) this.appContext.getResources().getDimension(R.dimen.form_view_height));
                        if (record.getZone() != null && !record.getZone().equals(""))
                            ((Button) newView).setTextColor(Color.parseColor(record.getZone()));
                        if (record.getPriority() != 0)
                            ((Button) newView).setTypeface(null, record.getPriority());

                        margin_left = 15;
                        margin_right = 15;
                        margin_top = 10;
                        margin_bottom = 10;
                    }
                    break;
                case 4:
                    // Type 4 always uses the button layout with the label as hint; its margins
                    // only take effect outside view types 3 to 5, because wrapped views skip the
                    // params step below.
                    newView = inflater2.inflate(R.layout.btn_spn_customized, null);
                    if (record.getZone() != null && !record.getZone().equals(""))
                        ((Button) newView).setTextColor(Color.parseColor(record.getZone()));
                    if (record.getPriority() != 0)
                        ((Button) newView).setTypeface(null, record.getPriority());
                    ((Button) newView).setHint(record.getName());
                    if (viewType == 3 || viewType == 4 || viewType == 5) {
                        bottomView.addView(newView);
                    }
                    textViewWidth = textViewWidth == -3 ? ViewGroup.LayoutParams.MATCH_PARENT : textViewWidth;
                    record.setOffset((int) this.appContext.getResources().getDimension(R.dimen.form_view_height));
                    newView.setPadding(12, 0, 12, 0);

                    margin_left = 15;
                    margin_right = 15;
                    margin_top = 10;
                    margin_bottom = 10;
                    break;
                case 0:
                case 6:
                    // Read-only value showing FieldValue at 14sp; after the zone and style
                    // settings, the value type decides the final color, TOTAL_SALES_AMOUNT getting
                    // the theme background color and everything else NG_Default.
                    newView = inflater2.inflate(R.layout.textview_customized, null);
                    ((TextView) newView).setText(record.getComment());
                    ((TextView) newView).setTypeface(Typeface.DEFAULT);
                    float fontSize = 14;
                    ((TextView) newView).setTextSize(fontSize);
                    if (record.getZone() != null && !record.getZone().equals(""))
                        ((TextView) newView).setTextColor(Color.parseColor(record.getZone()));
                    if (record.getPriority() != 0)
                        ((TextView) newView).setTypeface(null, record.getPriority());

                    if (record.getRank() > 0) {
                        setTextViewMaxLength((TextView) newView, record.getRank());
                    } else {
                        ((TextView)newView).setFilters(new InputFilter[]{filter});
                    }
                    if (record.getText().equalsIgnoreCase("TOTAL_SALES_AMOUNT"))
                        ((TextView) newView).setTextColor(this.appContext.getResources().getColor(R.color.ul_theme_background));
                    else
                        ((TextView) newView).setTextColor(this.appContext.getResources().getColor(R.color.NG_Default));

                    // Text views wrap to their content when the width is -3.
                    if (textViewWidth == -3)
                        textViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

                    break;
                default:
                    break;
            }

            /* Set layout params on the value view */
            LinearLayout.LayoutParams params = null;
            // Wrapped inputs keep their own params; every other value view gets width 0 with
            // FieldWeight as weight when that is above 0, else textViewWidth, with the record's
            // offset as height. For example weight 1.5 and offset 48 give (0, 48, 1.5).
            if ((record.getSize()!=0) &&(viewType == 3 || viewType == 4 || viewType == 5)) {

            }
            else {
                if (record.getDistance() > 0)
                    params = new LinearLayout.LayoutParams(0, record.getOffset(), record.getDistance());
                else
                    params = new LinearLayout.LayoutParams(textViewWidth, record.getOffset());

                // Margins are applied only if a field type set at least one of them.
                if (margin_left != 0 || margin_right != 0 || margin_top != 0
                        || margin_bottom != 0)
                    params.setMargins(margin_left, margin_top, margin_right,
                            margin_bottom);

            }
            if (newView != null) {
                if ((record.getSize()!=0) && (viewType == 3 || viewType == 4 || viewType == 5)) {

                }
                else {
                    newView.setLayoutParams(params);
                }

                // View type 2 gives the label the same params object as its value view.
                if (viewType == 2)
                    leftView.setLayoutParams(params);

                // The tag stores fields.size() before this field's holder is appended, which is
                // the index the holder will get, for example 3 for the fourth field.
                TableData data = new TableData();
                data.setRowCount(fields.size());
                newView.setTag(data);

            }

            // The TextView label is added only when the record's text label flag is 1; a hint
            // label travels inside bottomView instead.
            if (record.getTextLabelFlag() == 1 && (record.getSize() == 0 || (viewType != 3 && viewType != 4 && viewType != 5))) {
                this.subLayout.addView(leftView);
            }

            // In view types 3 to 5 a non-text field contributes its TextInputLayout, while a text
            // field adds its TextView directly.
            if (viewType == 3 || viewType == 4 || viewType == 5) {

                if (record.getSize() != 0) {
                    this.subLayout.addView(bottomView);
                }
                else {
                    this.subLayout.addView(newView);
                }
            }
            else {
                // Text values are marked selected before being added; other types add newView as
                // is.
                if (record.getSize()==0) {
                    ((TextView) newView).setSelected(true);
                }
                this.subLayout.addView(newView);
            }

            // The holder copies the record after label and error-message selection, so its footer
            // text reflects the chosen language; its key holds the value-format string that
            // formatValue reads.
            ListRowHolder customizationField = new ListRowHolder();
            customizationField.setCaption(record.getKey());
            customizationField.setPosition(record.getSize());
            customizationField.setContainer(newView);
            customizationField.setExtraText(record.getComment());
            customizationField.setSubtitle(record.getName());
            customizationField.setFooterText(record.getMode());
            customizationField.setSpanCount(record.getVersion());
            customizationField.setHeaderText(record.getPrefix());
            customizationField.setImageUrl(record.getSuffix());
            customizationField.setTooltip(record.getText());
            customizationField.setKey(record.getHint());
            customizationField.setLabelText(record.getLabel());
            // Selected mirrors the mandatory flag, and visibility holds the maximum value length.
            customizationField.setSelected(record.isActive());
            customizationField.setValueText(record.getTag());

            customizationField.setCount(record.getSequence());
            customizationField.setVisibility(record.getRank());
            customizationField.setPlaceholderText(record.getCode());
            customizationField.setBadgeCount(record.getLevel());

            customizationField.setAccessibilityText(record.getTitle());

            fields.add(customizationField);

        } catch (Exception ex) {
            // Logged failures leave any views already added in place but add no holder for this
            // record.
            AppLogger.logError("createCustomizedView", ex, this.appContext.getClass().getName());
        }
    }

    /**
     * Converts a raw stored value for display using the holder's key: a key containing colons is a
     * comma-separated list of code:label pairs, a numeric key 1 formats the value as a number, and
     * anything else returns the value unchanged.
     */
    public final String formatValue(ListRowHolder record, String data) {
        String value = data;
        try {
            String key = record.key;
            // An empty value or key returns data as given; a null value or key throws here, and
            // the outer catch returns data unchanged.
            if (value.equals("") || key.equals("")) {
                return data;
            }
            if (key.contains(":")) {
                // Matching ignores case and the first matching pair wins; for key
                // "A:Active,I:Inactive", "i" becomes "Inactive" and "X" stays "X".
                String elems[] = key.split(",");
                String codeVal;
                for (String elem : elems) {
                    codeVal = elem;
                    String codeEntry[] = codeVal.split(":");

                    // A matching pair with no colon has no second element; the resulting exception
                    // is caught below and the value comes back unchanged.
                    if (value.equalsIgnoreCase(codeEntry[0])) {
                        value = codeEntry[1];
                        return value;
                    }
                }
            } else {
                try {
                    // Only format 1 changes the value, rounding to AppConfig.fieldValueDecimals; a
                    // non-numeric key or value is logged and the value is returned as is.
                    int format = Integer.parseInt(key);
                    if (format == 1 && value.length() > 0) {
                        value = CommonUtils.formatNumber(Double.parseDouble(value), AppConfig.fieldValueDecimals);
                    }
                } catch (Exception e) {
                    AppLogger.logException("formatFieldValue", e, this.appContext.getClass().getName(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Uses whatever route state the builder already holds (0 and true unless set earlier) and the
     * constructor's mode as view type.
     */
    public final ArrayList loadCustomizedData(Context context, LinearLayout layout, String reportType) {
        this.reportType = reportType;
        ArrayList<ListRowHolder> fields = this.loadFields(context, layout, reportType, this.mode, false, 0);
        return fields;
    }

    /**
     * Stores the route filter for this and later loads, then builds the form the same way as
     * loadCustomizedData.
     */
    public final ArrayList loadRouteCustomizedData(Context context, LinearLayout layout, String reportType, int routeId, boolean routeMode) {
        try {
            this.reportType = reportType;
            this.routeId = routeId;
            this.routeMode = routeMode;
        } catch (Exception e) {
            AppLogger.logException("loadRouteCustomizedData", e, this.appContext.getClass().getName(), true);
        }
        ArrayList<ListRowHolder> fields = this.loadFields(context, layout, reportType, this.mode, false, 0);
        return fields;
    }

    /**
     * Queries the customization rows, builds each kept field through createCustomizedView with
     * type as viewType, and returns the holders; on any failure the list built so far is returned
     * and the cursor is still closed.
     */
    public final ArrayList loadFields(Context context, LinearLayout layout, String reportType, int type, boolean IS_DAILY_SALE, int shortOrder) {
        Cursor cursor = null;
        try {
            // A fresh list per call; the layout counters are not reset, so a second load on the
            // same builder compares its first row against the last row of the previous load and
            // can start with a border.
            fields = new ArrayList<>();
            IS_PROFILE = IS_DAILY_SALE;
            // Repository created with argument 2 and asked for this report's fields for the
            // current route, with shortOrder passed through.
            CustomerRepository customerRepository = new CustomerRepository(2);
            cursor = customerRepository.getCustomizationFields(reportType, this.routeId, this.routeMode, shortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CustomizationField fieldInfo = new CustomizationField();
                    // getColumnIndexOrThrow makes any missing column end the whole load, except
                    // for the two columns read in the try block below.
                    fieldInfo.region = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldBackgroundColor"));
                    fieldInfo.depth = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldColumnNumber"));
                    fieldInfo.offset = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldHeight"));
                    fieldInfo.name = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldLabel"));
                    fieldInfo.owner = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldLabelTextColor"));
                    fieldInfo.capacity = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldLabelTextStyle"));
                    fieldInfo.total = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldLayoutNumber"));

                    String fieldMargin = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldMargin"));

                    CustomizationField.validateNumbers(fieldMargin);
                    fieldInfo.key = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldCode"));
                    fieldInfo.index = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldRowNumber"));
                    fieldInfo.zone = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldTextColor"));
                    fieldInfo.priority = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldTextStyle"));
                    fieldInfo.size = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldType"));
                    fieldInfo.distance = cursor.getFloat(
                            cursor.getColumnIndexOrThrow("FieldWeight"));
                    fieldInfo.limit = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldWidth"));
                    fieldInfo.width = cursor.getInt(
                            cursor.getColumnIndexOrThrow("HasTextLabel"));
                    // Any non-zero IsMandatory value marks the field mandatory.
                    fieldInfo.active = cursor.getInt(
                            cursor.getColumnIndexOrThrow("IsMandatory")) == 0 ? false : true;
                    fieldInfo.height = cursor.getInt(
                            cursor.getColumnIndexOrThrow("LayoutHeight"));
                    fieldInfo.speed = cursor.getFloat(
                            cursor.getColumnIndexOrThrow("LayoutWeight"));
                    fieldInfo.phase = cursor.getInt(
                            cursor.getColumnIndexOrThrow("LayoutWidth"));
                    fieldInfo.comment = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldValue"));
                    fieldInfo.mode = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldErrorMessage"));
                    fieldInfo.version = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldInputType"));
                    fieldInfo.prefix = cursor.getString(
                            cursor.getColumnIndexOrThrow("DBFieldName"));
                    fieldInfo.suffix = cursor.getString(
                            cursor.getColumnIndexOrThrow("DBFieldTableName"));
                    fieldInfo.text = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldValueType"));
                    fieldInfo.hint = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldValueFormat"));
                    fieldInfo.ratio = cursor.getFloat(
                            cursor.getColumnIndexOrThrow("LayoutWeightSum"));
                    fieldInfo.stopCount = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldLayoutOrientation"));
                    fieldInfo.label = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldSeparator"));
                    fieldInfo.parseFields(cursor.getString(
                            cursor.getColumnIndexOrThrow("LayoutPadding")));
                    fieldInfo.tag = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldLabelA"));
                    fieldInfo.note = cursor.getString(
                            cursor.getColumnIndexOrThrow("FieldErrorMessageA"));
                    fieldInfo.rank = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldValueLength"));
                    // FieldValueMinLength and the second read of FieldCode are optional: if a
                    // column is missing the error is logged, the fields keep their defaults and
                    // the row is still built.
                    try{
                        fieldInfo.sequence = cursor.getInt(
                                cursor.getColumnIndexOrThrow("FieldValueMinLength"));
                        fieldInfo.code = cursor.getString(
                                cursor.getColumnIndexOrThrow("FieldCode"));
                    }
                    catch (Exception e) {
                        AppLogger.logException("FieldValueMinLength", e, this.appContext.getClass().getName(), true);
                    }

                    fieldInfo.level = cursor.getInt(
                            cursor.getColumnIndexOrThrow("FieldCase"));
                    fieldInfo.title = cursor.getString(
                            cursor.getColumnIndexOrThrow("MandatoryParentFieldCode"));
                    // Rows are skipped when the key is RtCustomerWallet and
                    // RouteSettings.enabled360 is 0, or when extended fields are disabled and the
                    // value type is the string 58; skipped rows add no view and are not counted.
                    int skipMapping = 0;
                    if (!(!fieldInfo.key.equals("RtCustomerWallet") || (fieldInfo.key.equals("RtCustomerWallet") && RouteSettings.enabled360 != 0))) {
                        skipMapping++;
                    } else if (!(SyncState.getInstance().extendedFieldsEnabled == true || !fieldInfo.text.equals(String.valueOf(58)))) {
                        skipMapping++;
                    }
                    if (skipMapping == 0) {
                        createCustomizedView(context, fieldInfo, layout, type);
                        fieldCount++;
                    }

                } while (cursor.moveToNext());

                // A closing border follows the last row when a layout was given and fieldCount is
                // positive.
                if (layout != null && fieldCount > 0) {
                    LinearLayout.LayoutParams lp;
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    LinearLayout lr = (LinearLayout) inflater.inflate(R.layout.horizontal_border_customized, layout, false);
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) this.appContext.getResources().getDimension(R.dimen.horizontal_border_height));
                    lr.setLayoutParams(lp);
                    layout.addView(lr);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadCustomerProfileCustomizedData", ex, this.appContext.getClass().getName(), true);
        } finally {
            // The cursor is closed on both success and failure.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Returns the list even when it is empty or only partly built.
        return fields;
    }

    /**
     * Builds the daily sales report form with route mode off, view type 2 so labels share their
     * values' params, the profile flag on, and shortOderBy passed through to the query.
     */
    public final ArrayList loadDailySalesReport(FragmentActivity activity, LinearLayout layout, int shortOderBy, int routeId) {

        try {
            this.routeId = routeId;
            this.routeMode = false;
            this.reportType = "DAILY_SALES_REPORT";
        } catch (Exception ex) {
            AppLogger.logException("loadRouteCustomizedData", ex, this.appContext.getClass().getName(), true);
        }
        return this.loadFields(activity, layout, "DAILY_SALES_REPORT", 2, true, shortOderBy);
    }

    /**
     * Replaces any existing filters with a length cap plus the special-character filter; with
     * length 10, input beyond the tenth character is rejected.
     */
    public final void setEditTextMaxLength(EditText editText, int length) {

        try {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length), CommonUtils.specialCharFilter});
        } catch (Exception e) {
            AppLogger.logException("setEditTextMaxLength", e, this.appContext.getClass().getName(), true);
        }
    }

    /**
     * Applies the same filter pair as setEditTextMaxLength to read-only text views.
     */
    public final void setTextViewMaxLength(TextView textView, int length) {
        try {
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length), CommonUtils.specialCharFilter});
        } catch (Exception e) {
            AppLogger.logException("setTextViewMaxLength", e, this.appContext.getClass().getName(), true);
        }
    }

}

/*
 * Shows a note-editing popup limited to 100 characters whose text round-trips through the static
 * ApprovalRepository.noteText. onCreate seeds the editor from noteText and keeps commentText and a
 * remaining-characters counter in step with each edit. Only the Done button writes commentText
 * back to noteText before dismissing, so closing the dialog any other way leaves the stored note
 * unchanged.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.approval.ApprovalRepository;
import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.util.CommonUtils;

public final class CommentDialog extends Dialog {

    /**
     * The character counter updates on each edit only while this holds an empty value.
     */
    public final String placeholder = "";
    public final Context context;
    public final boolean showReturnNote;
    public String title;
    public String commentText = "";
    public CommentDialog(Context context){
        super(context);
        this.context =context;
        // This is the only constructor, so the title always resolves to the return-note string.
        this.showReturnNote=true;

    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.setContentView(R.layout.comment_popup);

        try {
            TextView tvSubTitle = findViewById(R.id.tvTitle);
            LinearLayout llTitle = findViewById(R.id.lltitle);
            EditText etReturnNote = findViewById(R.id.etCommentText);
            Button btnDone = findViewById(R.id.btnDone);

            if (showReturnNote)
                title = context.getResources().getString(R.string.TitleText_Return_Note);
            if (showReturnNote){
                title = context.getResources().getString(R.string.TitleText_Return_Note);
            }else{
                title = context.getResources().getString(R.string.TitleText_Comment);
            }

            // A stored note from an earlier Done is preloaded; a null or empty one leaves
            // commentText as "".
            if (ApprovalRepository.noteText != null
                    && !ApprovalRepository.noteText.isEmpty()) {
                commentText = ApprovalRepository.noteText;
            }

            tvSubTitle.setText(title);

            // The 100-character cap here matches the 100 used in the counter text below.
            etReturnNote.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            etReturnNote.requestFocus();
            etReturnNote.setText(commentText);

            findViewById(R.id.tvRemainChr).setVisibility(View.VISIBLE);
            // For example, a preloaded 30-character note shows "70/100". With no preloaded note,
            // the counter keeps the layout's text until the first edit.
            if (commentText != null && commentText.length() > 0) {
                ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - commentText.length()) + "/100");
            }

            etReturnNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // The stored text is filtered by removeInvalidChars, but the counter below
                    // counts the raw editable. The counter can therefore show fewer remaining
                    // characters than the saved text uses.
                    commentText = CommonUtils.removeInvalidChars(editable.toString());


                    if (placeholder.isEmpty()) {
                        ((TextView) findViewById(R.id.tvRemainChr)).setText((100 - editable.length()) + "/100");
                    }
                }
            });

            findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Writing the shared static is how the note reaches ApprovalRepository;
                        // nothing else is returned to the caller.
                        ApprovalRepository.noteText = commentText;
                        dismiss();
                    } catch (Exception e) {
                        ErrorReporter.reportException(context, "onClick Done: ",
                                e, true);
                    }
                }
            });

            // The title bar and Done button take the theme colour from
            // BaseNavigationActivity.themedResources.
            llTitle.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            btnDone.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception e) {
            AppLogger.logException("Dialog onCreate: ", e,
                    CommentDialog.class.getSimpleName(), true);
        }
    }
}

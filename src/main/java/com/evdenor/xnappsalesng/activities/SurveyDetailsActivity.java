/*
 * Shows one survey's questions in a list and takes the user through them one at a time, opening an
 * answer screen, the header-question screen, image capture or a barcode scan depending on each
 * question's type. onCreate builds the list from PromoAdapterContext, and a row click goes to
 * onListItemClick, which starts the screen for that question. onActivityResult takes the updated
 * question list back, works out header answers from their sub-questions, and moves on to the
 * NEXT_POSITION it was given. The questions list, questionIndex and the inherited flags
 * isSaveEnabled, isReviewMode, isCaptureRunning and isListLoaded are shared state: they decide
 * which result branch runs and whether saving or leaving is allowed. Saving checks ranges first,
 * then mandatory answers, then stores responses according to the callingClass extra.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import data.PromoAdapterContext;

import app.db.TaskQueryHelper;
import app.model2.ItemDetail;
import app.promotion.RouteRepository;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.ui.listeners.ImageTaskFragment;
import app.ui.listeners.SurveyItemClickListener;
import app.ui2.SurveyAdapter;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;
import app.util.ListDividerDecoration;
import app.util.SyncState;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import app.callbacks.ImageTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and writes the inherited questions, questionIndex, questionsBySection, questionNo,
 * subQuestionNo and mode flags of SurveyDetailsActivity2, and calls its captureImage helper;
 * onCaptureRequested is the ImageTaskListener callback.
 */
public class SurveyDetailsActivity extends SurveyDetailsActivity2 implements ImageTaskListener {

    public static final int INITIAL_POSITION = 0;

    /**
     * Adds up the first answer score of each scored question, in saveResponse, for type-5 prospect
     * surveys; a total of zero or more counts as recommended.
     */
    public float totalScore = 0;
    public SurveyItemClickListener eventHandler;
    /**
     * Set when a type-9 header question is opened.
     */
    public boolean isHeaderSurvey = false;
    /**
     * Index of the last header question whose answer was worked out again; a result whose
     * NEXT_POSITION falls below it opens no further question.
     */
    public int headerPosition = 0;
    /**
     * Position sent back in NEXT_POSITION; when a result is cancelled it falls back to
     * previousPosition.
     */
    public int nextPosition = 0;
    /**
     * Starts at -1 and is kept one below the last nextPosition, so a cancel steps back one
     * question.
     */
    public int previousPosition = -1;

    public RecyclerView recyclerView;
    public SurveyAdapter adapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_survey_details;
    }

    @Override
    public final void onCaptureRequested(int requestId, int which) {
        // Only request id 1 starts a new capture, for the item index passed as which; a failure is
        // logged and not rethrown.
        if (requestId == 1) {
            try {
                captureImage(this, which);
            } catch (Exception e) {
                AppLogger.logException("doOkClick", e, "SurveyDetails",true);
            }
        }
    }

    /**
     * One stored answer option of a question, filled by loadSurveyAnswers; weightage drives both
     * the sort order and the choice of a header answer.
     */
    public static final class SurveyAnswer implements Comparable {
        public int answerId;
        public String title = "";
        public int answerType;
        public float score;
        public int weightage;

        // Sorts by weightage, highest first
        @Override
        public final int compareTo(Object other) {
            int weightage = ((SurveyAnswer) other).weightage;
            // Subtraction gives descending order: this weightage 5 against other 10 returns 5, so
            // this answer sorts after the heavier one.
            return weightage - this.weightage;
        }
    }

    public final void initViews() {
        try {
            // Edit mode marks the list as loaded and a capture as done, so
            // checkAllMandatorySurveyCompleted can finish and saveResponse gets past the
            // Prospect/PerfectStore capture check without a new photo.
            if (getIntent().getBooleanExtra("EditSurvey",false)) {
                AppLogger.trace("getSurveyResponse : editing survey  ", "SurveyDetails", 2, "TRACE",false);
                isCaptureRunning = true;
                isListLoaded = true;
            }

            // Vertical list with grey dividers; it must exist before loadSurveyQuestions attaches
            // the adapter.
            recyclerView = findViewById(R.id.rvSurveyQuestions);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL,false));
            recyclerView.addItemDecoration(new ListDividerDecoration(this, getResources().getDrawable(R.drawable.divider_grey)));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e,"SurveyDetails",true);
        }
    }

    private void setEventHandlers() {
        try {
            // Created before loadSurveyQuestions because the adapter receives this listener for
            // row clicks.
            eventHandler = new SurveyItemClickListener(this);
        } catch (Exception e) {
            AppLogger.logException("setEventHandlers", e, "SurveyDetails", true);
        }
    }

    public final void loadSurveyQuestions(int position) {
        try {
            AppLogger.trace("loadSurveyQuestions ", "SurveyDetails", 2, "TRACE",false);
            int surveyType = getIntent().getIntExtra("surveyType", 0);
            if(isHeaderSurvey){
                questions = PromoAdapterContext.getSurveyQuestions(getIntent().getIntExtra("surveyId", 0),0,isListLoaded);
            }else{
                questions = PromoAdapterContext.getSurveyQuestions(getIntent().getIntExtra("surveyId", 0),0,isListLoaded);
            }
            questions = PromoAdapterContext.getSurveyQuestions(getIntent().getIntExtra("surveyId", 0),0,isListLoaded);
            // The adapter shares this list; onActivityResult later swaps in the updated copy
            // through adapter.questions and refreshes it.
            adapter = new SurveyAdapter(questions, eventHandler);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            AppLogger.logException("loadSurveyQuestions", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Opens the input for the question at position. Request codes are 1 for types 2, 3 and 5, 2
     * for type 6, 3 for types 4 and 9, and 4 for types 1 and 10; onActivityResult does not tell
     * these codes apart. isFromImage stops image, barcode, header and type-10 questions from
     * opening by themselves when they are reached by stepping. isHeaderPosition means a header
     * answer was just worked out and list is the current question list.
     */
    public final void onListItemClick(int position, ArrayList<ItemDetail> list, boolean isFromImage, boolean isHeaderPosition) {
        try {
            AppLogger.trace(" listItemClick : " + position, "SurveyDetails", 2, "TRACE",false);
            // Cleared on every click so the next result is read as an answer-screen result; only
            // the barcode case sets it back to true.
            isSaveEnabled = false;
            questionIndex = position;
            if (isHeaderPosition) {
                //header position
                if (list.get(position-1).hasLinkedItems) {
                    for (int i = 0; i < questions.size(); i++) {
                        if (questions.get(i).questionId == list.get(position-1).refId) {
                            position = i + 1;
                            questionIndex = position;
                            ArrayList<String> answers = new ArrayList<>();
                            answers.add("yes");
                            questions.get(i).responses = answers;
                            break;
                        }
                    }
                }
            } else {
                // Shallow copy: the list is new, but the ItemDetail objects are shared with list.
                questions = (ArrayList<ItemDetail>) list.clone();
            }

            refreshBranchQuestionEnabled(questions, false);

            // A position past the end opens nothing; with 5 questions, position 5 returns here,
            // and this is how stepping past the last question ends.
            if(! (questions.size()>=position+1 )){
                return;
            }
            // questionIndex equals position here, including after the linked-item jump.
            ItemDetail itemDetail = questions.get(questionIndex);

            // In review mode (a back press on the answer screen) nothing is opened; the else
            // branch clears the mode.
            if (!isReviewMode && questions.size() >= position + 1) {
                // A mandatory choice question opens only when the previous question's first
                // response equals its ruleValue, ignoring case; otherwise a toast is shown.
                if(itemDetail.mandatory==1 && itemDetail.hasChoices){
                    if(questions.get(position-1).responses == null || !questions.get(position-1).responses.get(0).equalsIgnoreCase(itemDetail.ruleValue)) {
                        Toast.makeText(SurveyDetailsActivity.this, getString(R.string.Msg_CompleteMandatotyQuestionRule), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                AppLogger.trace("listItemClick : " + questions.get(position).title, "SurveyDetails", 2, "TRACE",false);
                ArrayList<String> answers;
                // A choice question needs a first response that is neither null nor the text
                // "null" before it can be opened.
                if(itemDetail.hasChoices){
                    answers = itemDetail.responses;
                    if(answers==null || answers.get(0) == null || answers.get(0).equalsIgnoreCase("null") || !(itemDetail.hasChoices))
                    return;
                }
                // Where it is sent, QuestionNumber is 1-based (position + 1).
                switch (itemDetail.questionType) {
                    case 1:
                        AppLogger.trace("listItemClick SURVEY_QZNTYPE_CHOICE questiontype: "+itemDetail.questionType,"SurveyDetails", 2, "TRACE",false);
                        // Stays -1 when the question has no stored answers, because get(0) on an
                        // empty list throws and the catch below handles it.
                        int answerType = -1;
                        try {
                            answerType = loadSurveyAnswers(itemDetail.questionId).get(0).answerType;
                            AppLogger.trace("listItemClick answerType: "+answerType, "SurveyDetails", 2, "TRACE",false);
                        } catch (Exception e) {
                            AppLogger.logException("loadSurveyAnswer", e, "SurveyDetails", true);
                        }
                        Intent intent = new Intent(this, SurveyAnswerActivity.class);
                        intent.putExtra("SurveyID", getIntent().getIntExtra("surveyId", 0));
                        intent.putExtra("QuestionNumber", position + 1);
                        intent.putExtra("finalAnswerType", answerType);
                        intent.putExtra("SurveyData", questions);
                        startActivityForResult(intent, 4);
                        break;
                    case 2:
                    case 5:
                    case 3:
                        AppLogger.trace("listItemClick NUMERICTEXT OR ALPHANUMERICTEXT OR RANGENUMERICTEXT - question type " + itemDetail.questionType, "SurveyDetails", 2, "TRACE",false);
                        // The answer screen is pre-filled with the existing first response only
                        // for questions without choices; otherwise an empty string is sent.
                        String strArrayResp = "";
                        if (! itemDetail.hasChoices && itemDetail.responses != null) {
                            strArrayResp = itemDetail.responses.get(0);
                        }
                        AppLogger.trace("listItemClick strArrayResp: " + strArrayResp, "SurveyDetails", 2, "TRACE",false);
                        Intent startQuestionAnswerIntent = new Intent(this, SurveyAnswerActivity.class);
                        startQuestionAnswerIntent.putExtra("QuestionNumber", position + 1);
                        startQuestionAnswerIntent.putExtra("arrResponseItem",strArrayResp);
                        startQuestionAnswerIntent.putExtra("SurveyData", questions);
                        startActivityForResult(startQuestionAnswerIntent, 1);

                        break;
                    case 8:
                        AppLogger.trace("listItemClick Image Capture -question type " + itemDetail.questionType, "SurveyDetails", 2, "TRACE",false);
                        if (isFromImage) {
                            return;
                        }

                        // The 2 is the request code that onRequestPermissionsResult checks; once
                        // the camera is granted, it starts the capture for questionIndex.
                        String[] permissions = {Manifest.permission.CAMERA};
                        if (!CommonUtils.arePermissionsGranted(this, permissions, 2)) {
                            return;
                        }
                        // If an image path is already stored, ImageTaskFragment opens with that
                        // file, image type 1 and the question index instead of a new capture.
                        if(questions.get(questionIndex).responses!=null && !questions.get(questionIndex).responses.get(0).isEmpty()) {

                            ArrayList<String> filearray = questions.get(questionIndex).responses;
                            String filepath = filearray.get(0);
                            int mainposition=questionIndex;
                            ImageTaskFragment imageTaskFrag = new ImageTaskFragment();
                            try {
                                Bundle args = new Bundle();
                                args.putString("com.evdenor.xnappsales.intentdata.imagecaptured",filepath);
                                args.putInt("com.evdenor.xnappsales.intentdata.imageType",1);
                                args.putInt("com.evdenor.xnappsales.intentdata.mainposition",mainposition);
                                imageTaskFrag.setArguments(args);
                            } catch (Exception e) {
                                AppLogger.logException("ImageTaskFrag - newInstance", e, "ImageTaskFrag", true);
                            }
                            imageTaskFrag.show(getSupportFragmentManager(), null);
                            return;
                        }
                        // No image yet, so capture for this position; the file is picked up in
                        // onActivityResult under request code 100.
                        captureImage(this, position);
                        break;
                    case 6:
                        AppLogger.trace("listItemClick SURVEY_QZNTYPE_PICKLIST question type " + itemDetail.questionType, "SurveyDetails", 2, "TRACE",false);
                        intent = new Intent(this, SurveyAnswerActivity.class);
                        intent.putExtra("QuestionNumber", position + 1);
                        intent.putExtra("SurveyData", questions);
                        intent.putExtra("SurveyID", getIntent().getIntExtra("surveyId", 0));
                        startActivityForResult(intent, 2);
                        break;
                    case 10:
                        if (isFromImage) {
                            return;
                        }
                        intent = new Intent(this, SurveyAnswerActivity.class);
                        intent.putExtra("SurveyID", getIntent().getIntExtra("surveyId", 0));
                        intent.putExtra("QuestionNumber", position + 1);
                        intent.putExtra("SurveyData", questions);
                        startActivityForResult(intent, 4);
                        break;
                    case 4:
                        intent = new Intent(this, SurveyAnswerActivity.class);
                        intent.putExtra("QuestionNumber", position + 1);
                        intent.putExtra("SurveyData", questions);
                        intent.putExtra("SurveyID", getIntent().getIntExtra("surveyId", 0));
                        startActivityForResult(intent, 3);
                        break;
                    case 7:
                        AppLogger.trace("listItemClick SURVEY_QZNTYPE_BARCODE -question type " + itemDetail.questionType, "SurveyDetails", 2, "TRACE",false);
                        if (isFromImage) {
                            return;
                        }
                        // Sends the next onActivityResult to the barcode branch; the next
                        // onListItemClick clears it again.
                        isSaveEnabled = true;
                        SyncState.reset();
                        // Launch the barcode scanner; the result arrives in onActivityResult
                        try {
                            AppLogger.trace("Scan Selected", "BarcodeNavigation", 1, "NAV", false);
                            IntentIntegrator scanner = new IntentIntegrator(this);
                            // A null format collection sets no format limit.
                            scanner.setDesiredBarcodeFormats((java.util.Collection<String>) null);
                            scanner.addExtra("SCAN_CAMERA_ID", 0);
                            scanner.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                            scanner.addExtra("BEEP_ENABLED", Boolean.FALSE);
                            scanner.addExtra("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
                            scanner.initiateScan();
                        } catch (Exception e) {
                            AppLogger.logException("getScannedResult", e, "BarcodeNavigation", true);
                        }
                        break;
                    case 9:
                        // Set before the isFromImage check, so reaching a header question by
                        // stepping still marks a header survey.
                        isHeaderSurvey=true;
                        if (isFromImage) {
                            return;
                        }
                        // Request code 3 is shared with type 4 questions.
                        intent = new Intent(this, SurveyHeaderQuestionActivity.class);
                        intent.putExtra("QuestionNumber", position + 1);
                        intent.putExtra("SurveyData", questions);
                        intent.putExtra("SurveyID", getIntent().getIntExtra("surveyId", 0));
                        // ParentID is this header question's id; the result comes back with its
                        // sub-questions in the SurveyList extra.
                        intent.putExtra("ParentID", list.get(position).questionId);
                        // EditSurvey is true when the first response is non-empty and false when
                        // there are no responses; a present but empty first response sends no
                        // EditSurvey extra.
                        if(itemDetail.responses!=null) {
                            if(!itemDetail.responses.get(0).isEmpty()){
                                intent.putExtra("EditSurvey",true);
                            }
                        }else{
                            intent.putExtra("EditSurvey",false);
                        }
                        startActivityForResult(intent, 3);
                        break;
                }
            } else {
                AppLogger.trace(" arrayListSurveyData.size() < position + 1 : " + (questions.size() < position + 1), "SurveyDetails", 2, "TRACE",false);
                // Reached only in review mode, because the size check above already returned for
                // short lists; clearing the flag lets the next step open normally.
                isReviewMode = false;
            }
        } catch (Exception e) {
            AppLogger.logException("listItemClick", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * isCancel true (back press) leaves after a mandatory check; false (Done menu) saves. With
     * setCancelable(false), Back and outside touches don't close the dialog.
     */
    public final void showExitConfirmDialog(boolean isCancel) {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.Msg_Prompt));
        final String message;
        if (isCancel) {
            message = getString(R.string.Msg_DoUWantGoBack);
        } else {
            message = getString(R.string.Msg_ConfirmSurveyResponse);
        }
        builder1.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.LblText_Yes),
                        new DebouncedDialogClickListener() {
                            @Override
                            public void handleClick(DialogInterface dialog, int id) {
                                AppLogger.trace("Yes clicked", getClass().getSimpleName(), 3, "NAV", false);
                                if (isCancel) {
                                    checkAllMandatorySurveyCompleted();
                                } else {
                                    saveResponse();
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.LblText_No), new DismissOnClickListener()
                );
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Blocks leaving while any mandatory question has no response. If mandatory questions were
     * answered but the list was not loaded for editing, it asks the user to save first; otherwise
     * it finishes with RESULT_OK. For example, one answered mandatory question with isListLoaded
     * false gives the save toast, and a survey with no mandatory questions finishes at once.
     */
    void checkAllMandatorySurveyCompleted() {
        try {
            AppLogger.trace("checkAllMandatorySurveyCompleted ", "SurveyList", 2, "TRACE",false);

            boolean isMandatoryReq = false;
            boolean isCompleted = false;

            // Stops at the first unanswered mandatory question; isCompleted only records that an
            // answered mandatory question came before it.
            for (int k = 0; k < questions.size(); k++) {
                if(((questions.get(k).responses==null)
                    || (questions.get(k).responses!=null && questions.get(k).responses.isEmpty())) && questions.get(k).mandatory==1){
                    isMandatoryReq = true;
                    break;
                }
                if(questions.get(k).mandatory==1){
                    isCompleted = true;
                }
            }

            if(isMandatoryReq){
                Toast.makeText(this,getString(R.string.Msg_mandatory_surveys),Toast.LENGTH_SHORT).show();
            }else if(isCompleted && !isListLoaded ){
                Toast.makeText(this,getString(R.string.Msg_mandatory_surveys_save),Toast.LENGTH_SHORT).show();
            }
            else{
                setResult(RESULT_OK);
                finish();
            }

        }catch (Exception e){
            AppLogger.logException("checkAllMandatorySurveyCompleted", e, "SurveyDetails", true);
        }
    }

    /**
     * Returns an empty string when every mandatory question is answered; otherwise it returns
     * lines such as "1. <title>" and "2. <title>" followed by Msg_Survey_Mandatory.
     */
    public final String validateMandatoryAnswers(ArrayList<ItemDetail> questionItems) {
        AppLogger.trace("validateMandatoryAnswers ", "SurveyDetails", 2, "TRACE",false);
        String message = "";
        try {
            ItemDetail itemDetail;
            ArrayList<String> answers;
            boolean isQuestionAttempted;
            int i = 0;
            int j = 1;
            while (i < questionItems.size()) {
                itemDetail = questionItems.get(i);
                answers = itemDetail.responses;
                // A response list counts as unanswered if any entry is null or empty, even when
                // other entries are filled.
                if (!(answers == null || answers.size() == 0)) {
                    isQuestionAttempted = true;
                    for (int k = 0; k < itemDetail.responses.size(); k++) {
                        if (itemDetail.responses.get(k) == null || itemDetail.responses.get(k).length() == 0) {
                            isQuestionAttempted = false;
                        }
                    }
                    if (!isQuestionAttempted && itemDetail.mandatory == 1) {
                        message = message + j + ". " + itemDetail.title + "\n";
                        // j numbers only the listed questions, so they are shown 1, 2, 3 whatever
                        // their positions in the survey.
                        j++;
                    }
                } else if (itemDetail.mandatory == 1) {
                    message = message + j + ". " + itemDetail.title + "\n";
                    j++;
                }
                i++;
            }
            if (message.length() > 0) {
                message = message + getString(R.string.Msg_Survey_Mandatory);
            }
        } catch (Exception e) {
            AppLogger.logException("validateMandatoryAnswers", e, getClass().getSimpleName(), true);
        }
        return message;
    }

    /**
     * Checks only range-numeric questions (type 3); returns the message for the first integer
     * response out of range, or an empty string.
     */
    public final String validateMinMax(ArrayList<ItemDetail> questionItems) {
        int i = 0;
        AppLogger.trace("validateMinMax ", "SurveyDetails", 2, "TRACE",false);
        try {
            while (i < questionItems.size()) {
                ItemDetail itemDetail = questionItems.get(i);
                if (itemDetail.questionType == 3 && itemDetail.responses != null) {
                    for (String response : itemDetail.responses) {
                        int value;
                        try {
                            // Responses that are not integers, such as "4.5" or blank, are skipped
                            // rather than reported.
                            value = Integer.valueOf(response).intValue();
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        // Equal min and max turn the check off; min 1 and max 10 reject 12 but
                        // accept 10.
                        if (itemDetail.minValue != itemDetail.maxValue && (value < itemDetail.minValue || value > itemDetail.maxValue)) {
                            return getString(R.string.Msg_AnswerFor) + ": " + itemDetail.questionLabel + " " + getString(R.string.Msg_ValueInbetween) + " " + itemDetail.minValue + " " + getString(R.string.Msg_And) + " " + itemDetail.maxValue;
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            AppLogger.logException("validateMinMax",e,getClass().getSimpleName(),true);
            return "";
        }
        return "";
    }

    /**
     * Alert with a single OK button that cancels the dialog and leaves the screen open.
     */
    public final void showValidationDialog(String message) {
        AppLogger.trace("showSurveyValidationDialog ", "SurveyDetails", 2, "TRACE",false);
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(message)
                .setPositiveButton(getString(R.string.Msg_Ok), new CancelOnClickListener())
                .show();
    }

    /**
     * Validation runs in a fixed order, range errors first and then mandatory answers, and nothing
     * is saved unless both messages are empty. Prospect and PerfectStore surveys also need
     * isCaptureRunning, which a successful capture result or edit mode sets.
     */
    public final void saveResponse() {
        try {
            AppLogger.trace("btnSaveResponse ", "SurveyDetails", 2, "TRACE",false);
            String validateMinMax = validateMinMax(questions);
            String alertMessage;
            // An empty range message means the mandatory check comes next; the same variable then
            // holds that message.
            if (validateMinMax == null || validateMinMax.length() <= 0) {
                validateMinMax = validateMandatoryAnswers(questions);
                if (validateMinMax != null && validateMinMax.length() > 0) {
                    showValidationDialog(validateMinMax);
                    return;
                } else if (getIntent().getStringExtra("callingClass") != null && getIntent().getStringExtra("callingClass").equals("Prospect") ) {
                    // Without a capture or edit mode, saving stops with an alert.
                    if (!isCaptureRunning){
                        alertMessage = getString(R.string.Msg_Survey_Alert);
                        showValidationDialog(alertMessage);
                        isCaptureRunning = false;
                        return;
                    }
                    TaskQueryHelper taskQueryHelper = new TaskQueryHelper(this);
                    TaskQueryHelper.loadTaskListIndex();
                    // Prospect responses are stored under the prospectId extra; other callers pass
                    // an empty id.
                    PromoAdapterContext.saveSurveyResponses(questions, getIntent().getStringExtra("prospectId")
                            , getIntent().getIntExtra("surveyId",0)
                            , this);
                    // Type-5 prospect surveys add the first score of each scored question; scores
                    // "2.5" and "-4" give -1.5, which is not recommended, while a total of exactly
                    // 0 counts as recommended.
                    if(getIntent().getIntExtra("surveyType",0)== 5){

                        for(int j=0;j<questions.size();j++) {
                            if(questions.get(j).answerScores != null && questions.get(j).answerScores.size()>0) {
                                totalScore =totalScore+ Float.valueOf(questions.get(j).answerScores.get(0));
                                AppLogger.trace("btnSaveResponse: "+totalScore, "SurveyDetails", 2, "TRACE",false);
                            }
                        }
                        String strResult;
                        if(totalScore>=0.0F){
                            strResult = getString(R.string.Msg_ProspectRecommended);
                        }else {
                            strResult = getString(R.string.Msg_ProspectNotRecommended);
                        }

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SurveyDetailsActivity.this);
                        alertDialog.setMessage(strResult)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                        alertDialog.create().show();

                        // Returns so the screen finishes only from the dialog's OK button and not
                        // at the shared finish below.
                        return;
                    }

                } else if(getIntent().getStringExtra("callingClass") != null && getIntent().getStringExtra("callingClass").equals("PerfectStore") ) {
                    if (!isCaptureRunning) {
                        alertMessage = getString(R.string.Msg_Survey_AlertPerfectStore);
                        showValidationDialog(alertMessage);
                        isCaptureRunning = false;
                        return;
                    }
                    // PerfectStore saves before the task index reload; the Prospect branch reloads
                    // first.
                    PromoAdapterContext.saveSurveyResponses(questions, "", getIntent().getIntExtra("surveyId", 0)
                            , this);
                    TaskQueryHelper taskQueryHelper = new TaskQueryHelper(this);
                    TaskQueryHelper.loadTaskListIndex();

                } else {

                    PromoAdapterContext.saveSurveyResponses(questions, "", getIntent().getIntExtra("surveyId", 0)
                            , this);
                    TaskQueryHelper taskQueryHelper = new TaskQueryHelper(this);
                    TaskQueryHelper.loadTaskListIndex();

                }
                // Reached after saving by Prospect surveys of other types, by PerfectStore and by
                // all other callers.
                setResult(RESULT_OK);
                finish();
                return;
            }
            // A non-empty range message is shown and nothing is saved.
            showValidationDialog(validateMinMax);
        } catch (Exception e) {
            AppLogger.logException("btnSaveResponse",e,getClass().getSimpleName(),true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // 27 is the menu id passed to setActionBar in onCreate and asks for confirmation to save;
        // other ids go to the superclass.
        if(itemId == 27) {
            AppLogger.trace("Done::Clicked ",  "SurveyDetails",2,"TRACE",false);
            showExitConfirmDialog(false);
        } else
            super.onToolbarMenuItemSelected(itemId);
    }

    /**
     * Has three branches. Request 100 with RESULT_OK stores a captured image. Otherwise,
     * isSaveEnabled false means an answer or header screen returned, and true means a barcode scan
     * returned. Every branch ends by pushing questions to the adapter.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ArrayList<String> answers;
            int i;
            if (requestCode == 100 && resultCode == RESULT_OK) {
                AppLogger.trace("onActivityResults- Camera Request ",  "SurveyDetails",2,"TRACE",false);
                // Marks a capture as done, which saveResponse needs for Prospect and PerfectStore
                // surveys.
                isCaptureRunning = true;
                File dirToGetImage = getExternalFilesDir("/SURVEY/");
                if (!dirToGetImage.exists()) {
                    dirToGetImage.mkdir();
                }
                // The name follows routeKey_visitKey_customerId_questionNo_subQuestionNo.jpg; for
                // Prospect callers the prospectId extra takes the customer id's place.
                String imgName = RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + questionNo + "_" + subQuestionNo + ".jpg";
                if (getIntent().getStringExtra("callingClass") != null && getIntent().getStringExtra("callingClass").equals("Prospect") ) {
                    imgName = RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + getIntent().getStringExtra("prospectId") + "_" + questionNo + "_" + subQuestionNo + ".jpg";
                }
                File dirImage = new File(dirToGetImage.getPath(), imgName);
                // The response is set only if the file exists, so a capture that wrote nothing
                // keeps the previous response.
                if (dirImage.exists()) {
                    String filename = dirToGetImage.getPath() + "/" + imgName;
                    answers = new ArrayList<>();
                    answers.add(filename);
                    questions.get(questionIndex).responses = answers;
                }

            } else if(!isSaveEnabled) {
                AppLogger.trace("onActivityResults- next position ",  "SurveyDetails",2,"TRACE",false);

                if (resultCode == RESULT_OK) {
                    AppLogger.trace("onActivity result ok : " , getClass().getSimpleName(), 3, "TRACE",false);

                    // NEXT_POSITION defaults to 0 when the extra is missing.
                    nextPosition = data.getIntExtra("NEXT_POSITION",0);
                    // isBackPressed turns on review mode, so the step below opens no question.
                    if(data.getExtras()!=null && data.getExtras().getBoolean("isBackPressed")){
                        isReviewMode=data.getExtras().getBoolean("isBackPressed");  //back pressed
                    }
                    AppLogger.trace("onActivity result ok, currPosition: " + nextPosition, getClass().getSimpleName(), 3, "TRACE",false);
                } else if (resultCode == RESULT_CANCELED) {
                   // A cancelled screen steps back to the previous position.
                   nextPosition = previousPosition;  //cancelled
                    AppLogger.trace("onActivity result cancelled : " , getClass().getSimpleName(), 3, "TRACE",false);

                }

                // Kept one below the current position so the next cancel returns there.
                previousPosition = nextPosition -1;

                // The returned screen sends back the whole question list in SurveyDatas, and a
                // shallow copy replaces the local list.
                questions = (ArrayList<ItemDetail>) ((ArrayList<ItemDetail>) data.getSerializableExtra("SurveyDatas")).clone();
                AppLogger.trace("onActivity result" + ", currPosition : " + nextPosition, getClass().getSimpleName(), 3,"TRACE",false);

                // Stepping past the end saves: with 5 questions, nextPosition 6 calls
                // saveResponse, while 5 goes to onListItemClick, which opens nothing.
                if (nextPosition > questions.size()) {
                    saveResponse();
                } else if (nextPosition >= headerPosition) {
                    boolean isHeaderQuestion = false;

                    // A header result: its sub-questions come in SurveyList, and the header is the
                    // question at nextPosition - 1.
                    if (data.getExtras() != null && data.getExtras().getBoolean("isHeader")) {
                        isHeaderQuestion = data.getExtras().getBoolean("isHeader");

                        ArrayList<ItemDetail> arrayListSurveyQuestions = (ArrayList<ItemDetail>) data.getSerializableExtra("SurveyList");
                        ArrayList<String> array = new ArrayList<>();
                        ArrayList<String> answerIdList = new ArrayList<>();
                        ArrayList<String> scoreList = new ArrayList<>();

                        // Keep the answered sub-questions of this header question
                        questionsBySection.put(questions.get(nextPosition - 1).questionId,arrayListSurveyQuestions);

                        // The header's previous answer, ids and scores are cleared before they are
                        // worked out again from its sub-questions.
                        headerPosition = nextPosition-1;
                        questions.get(headerPosition).responses = null;
                        questions.get(headerPosition).answerIds = null;
                        questions.get(headerPosition).answerScores = null;


                        boolean isAnyOneSelected=false;
                        int totalWeightage=0;

                        // The header's answer options, sorted heaviest first for the threshold
                        // pick below.
                        ArrayList<SurveyAnswer> arrayListHeaderAnswers = loadSurveyAnswers(questions.get(headerPosition).questionId);
                        Collections.sort(arrayListHeaderAnswers);

                        // Adds the weightage of each sub-question answer whose title equals that
                        // sub-question's first response; only sub-questions whose refId is this
                        // header's questionId count. For example, answers weighted 3 and 4 give
                        // totalWeightage 7.
                        for(i=0;i<arrayListSurveyQuestions.size();i++){
                            if(questions.get(headerPosition).questionId==arrayListSurveyQuestions.get(i).refId){
                                ArrayList<SurveyAnswer> subQuestionAnswers = loadSurveyAnswers(arrayListSurveyQuestions.get(i).questionId);
                                for(int l=0;l<subQuestionAnswers.size();l++) {
                                    if(arrayListSurveyQuestions.get(i).responses !=null && !arrayListSurveyQuestions.get(i).responses.get(0).equalsIgnoreCase("null")) {
                                        if (arrayListSurveyQuestions.get(i).responses.get(0).equals(subQuestionAnswers.get(l).title)) {
                                            totalWeightage += subQuestionAnswers.get(l).weightage;
                                            isAnyOneSelected = true;
                                        }
                                    }
                                }
                            }
                        }

                        // With no answer options, the header gets "Yes" when totalWeightage
                        // reaches passingScore and "No" otherwise; 7 against a passing score of 5
                        // gives "Yes".
                        if(arrayListHeaderAnswers.size()<=0){
                            questions.get(headerPosition).responses = null;
                            String strAns="No";
                            if(totalWeightage>=questions.get(headerPosition).passingScore){
                                strAns = "Yes";
                            }
                            array.add(strAns);
                            questions.get(headerPosition).responses = array;

                            for (int l = 0; l < arrayListHeaderAnswers.size(); l++) {
                                 if(arrayListHeaderAnswers.get(l).title.equals(strAns)) {
                                            answerIdList.add(String.valueOf(arrayListHeaderAnswers.get(l).answerId));
                                            questions.get(headerPosition).answerIds = answerIdList;
                                            scoreList.add(String.valueOf(arrayListHeaderAnswers.get(l).score));
                                 }
                            }
                        }else {

                            // If no sub-question answer matched, the header keeps no response.
                            // With weightages 10, 5 and 0, a total of 7 fails 10 and takes the
                            // answer weighted 5, storing its title, id and score.
                            if (isAnyOneSelected) {
                                // Answers are sorted by weightage, highest first: take the first one reached
                                for (int l = 0; l < arrayListHeaderAnswers.size(); l++) {
                                    if (totalWeightage >= arrayListHeaderAnswers.get(l).weightage) {
                                        questions.get(headerPosition).responses = null;
                                        questions.get(headerPosition).answerIds = null;
                                        questions.get(headerPosition).answerScores = null;

                                        array.add(arrayListHeaderAnswers.get(l).title);
                                        questions.get(headerPosition).responses = array;
                                        answerIdList.add(String.valueOf(arrayListHeaderAnswers.get(l).answerId));
                                        questions.get(headerPosition).answerIds = answerIdList;
                                        scoreList.add(String.valueOf(arrayListHeaderAnswers.get(l).score));
                                        questions.get(headerPosition).answerScores = scoreList;
                                        break;
                                    }
                                }
                            }
                        }

                        // Stepping goes on with the next question in header mode, so the
                        // linked-item jump can apply. An image question (type 8) gets isFromImage
                        // true, so the camera doesn't open by itself.
                        if (nextPosition < questions.size() && questions.get(nextPosition).questionType == 8) {
                            onListItemClick(nextPosition, questions, true, true);
                        }else{
                            onListItemClick(nextPosition, questions, false, true);
                        }
                    } else if (nextPosition < questions.size() && questions.get(nextPosition).questionType == 8) {
                        onListItemClick(nextPosition, questions, true, false);
                    } else {
                        onListItemClick(nextPosition, questions, false, false);
                    }
                }
            } else {
                AppLogger.trace("onActivityResults- isBarcodeScanned ",  "SurveyDetails",2,"TRACE",false);
                // Stores the scanned text as the current question's only response; null contents
                // (no scan) leave the response unchanged.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult.getContents() != null) {
                    System.out.println("here is barcode result : " + scanResult.getContents());
                    answers = new ArrayList<>();
                    answers.add(scanResult.getContents());
                    questions.get(questionIndex).responses = answers;
                }
            }
            // Runs after every branch so the list shows the latest responses.
            adapter.questions=questions;
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            AppLogger.logException("onActivityResult",e,getClass().getSimpleName(),true);
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            AppLogger.trace("onBackPressed ", "SurveyDetails", 2, "TRACE",false);
            // Back goes through the confirm dialog; Yes then checks mandatory answers before
            // finishing.
            showExitConfirmDialog(true);
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "SurveyDetails", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ",  "SurveyDetails",2,"TRACE",false);
            // Sets the title from resources and toolbar menu id 27, which
            // onToolbarMenuItemSelected handles.
            setActionBar(null,getResources().getString(R.string.LblText_Survey),0, 27);
            AppPreferences.writeStringPreference("current_screen", "SurveyDetails");
            // initViews runs first, then setEventHandlers, then loadSurveyQuestions, because the
            // list needs its RecyclerView and the adapter needs the click listener.
            initViews();
            setEventHandlers();
            loadSurveyQuestions(0);
        } catch (Exception e) {
            AppLogger.logException("onCreate",e,"SurveyDetails",true);
        }
    }
    /**
     * Reads the answer options of one question in the current survey from a cursor; AnswerID and
     * AnswerType come as text and are parsed. A missing or empty cursor gives an empty list, a
     * failure partway through returns the rows read so far, and the cursor is closed in finally.
     */
    public final ArrayList<SurveyAnswer> loadSurveyAnswers(int questionId) {
        Cursor answerCursor = null;
        ArrayList<SurveyAnswer> arrayListAnswers = new ArrayList<>();

        try {
            answerCursor = PromoAdapterContext.getSurveyAnswers(questionId,getIntent().getIntExtra("surveyId", 0));
            if (answerCursor != null && answerCursor.moveToFirst()) {
                do {
                    SurveyAnswer answerItem = new SurveyAnswer();
                    answerItem.answerId = Integer.valueOf(answerCursor.getString(answerCursor.getColumnIndex("AnswerID")));
                    answerItem.title = answerCursor.getString(answerCursor.getColumnIndex("AnswerTitle"));
                    answerItem.answerType = Integer.valueOf(answerCursor.getString(answerCursor.getColumnIndex("AnswerType")));
                    answerItem.score = answerCursor.getFloat(answerCursor.getColumnIndex("AnswerScore"));
                    answerItem.weightage = answerCursor.getInt(answerCursor.getColumnIndex("AnswerWeightage"));
                    arrayListAnswers.add(answerItem);
                } while (answerCursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("loadSurveyAnswer", e, getClass().getSimpleName(), true);
        } finally {
            if (answerCursor != null && !answerCursor.isClosed()) {
                answerCursor.close();
            }
            AppLogger.trace("loadSurveyAnswer - Count - " + arrayListAnswers.size(), "SurveyDetails", 2, "TRACE",false);

        }
        return arrayListAnswers;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Request code 2 matches the camera permission check in onListItemClick; once the
            // permission is granted, the capture starts for questionIndex.
            if (grantResults.length > 0 && requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage(this, questionIndex);
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, getClass().getName(),true);
        }
    }
}

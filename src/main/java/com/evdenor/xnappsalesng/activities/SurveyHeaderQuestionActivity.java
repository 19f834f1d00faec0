/*
 * Shows the questions under one parent of a survey and sends each tapped question to the answer
 * screen, camera or barcode scanner that its type calls for. onCreate reads the extras in
 * initViews, creates the click listener, then loads the questions for the "ParentID" extra into
 * the adapter; taps come back through onListItemClick. Every result returns through
 * onActivityResult, which writes responses into the inherited `questions` list and refreshes the
 * adapter. The isSaveEnabled flag tells a scanner result apart from an answer-screen result. The
 * save menu action checks mandatory answers, saves, and hands both lists back to the caller.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import data.PromoAdapterContext;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.ItemDetail;

import app.promotion.RouteRepository;

import app.sales.CustomerRepository;
import app.sales.VisitSession;

import app.ui.listeners.SurveyQuestionClickListener;

import app.ui2.SurveyAdapter;

import app.util.CommonUtils;
import app.util.ListDividerDecoration;
import app.util.SyncState;

import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;

/**
 * Displays questions for the selected Survey and allows user to select a 
 * particular question from the list to answer.
 */

public class SurveyHeaderQuestionActivity extends SurveyDetailsActivity2 {
    /**
     * Index of the first entry in a question's response list, the only entry read when comparing
     * or showing an answer.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Rebuilt on every load and repointed at the current `questions` list after each activity
     * result.
     */
    public SurveyAdapter questionAdapter;
    public RecyclerView questionRecyclerView;
    /**
     * Must exist before loadSurveyQuestions runs, because the adapter receives it when it is
     * built.
     */
    public SurveyQuestionClickListener questionController;
    public int surveyId;
    /**
     * The list the caller passed under "SurveyData". It is kept apart from `questions`, is used
     * for branch enabling and is returned unchanged as "SurveyDatas" on save.
     */
    public ArrayList<ItemDetail> surveyData;

    /**
     * Get the layout activity_survey_header_question.xml resource id
     * @return resource id of activity_survey_header_question.xml
     */
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_survey_header_question;
    }

    /**
     * Initializes the class level variables
     */
    public final void initViews() {
        try {
            // When editing a saved survey, both inherited flags are set. isListLoaded is later
            // passed to getSurveyQuestions and changes how the questions are fetched.
            boolean isEditSurvey = getIntent().getBooleanExtra("EditSurvey", false);
            surveyId = getIntent().getIntExtra("SurveyID", 0);
            surveyData = (ArrayList<ItemDetail>) getIntent().getSerializableExtra("SurveyData");

            if(isEditSurvey){
                AppLogger.trace("getSurveyResponse : editing survey  ", "SurveyDetails", 2, "TRACE", false);
                isCaptureRunning = true;
                isListLoaded = true;
            }

            // The layout manager and divider are set here, before loadSurveyQuestions attaches an
            // adapter to this view.
            questionRecyclerView = findViewById(R.id.rvSurveyQuestions);
            questionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            Drawable divider = getResources().getDrawable(R.drawable.divider_grey);
            // Add divider to the recyclerview
            questionRecyclerView.addItemDecoration(new ListDividerDecoration(this, divider));
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "SurveyDetails",  true);
        }
    }

    /**
     * Opens the answer screen that fits the type of the selected question
     * @param questionIndex - position of the selected question
     * @param isFromSubActivities - true when called after returning from an answer screen
     */
    public final void onListItemClick(int questionIndex, boolean isFromSubActivities) {
        try {
            AppLogger.trace("SurveyHeaderQuestionActivity listItemClick : " + questionIndex, "SurveyDetails", 2, "TRACE", false);
            // Cleared on every tap so that onActivityResult treats the next result as coming from
            // an answer screen. Only the barcode case sets it back to true, which sends the
            // scanner result to the parsing branch.
            isSaveEnabled = false;
            this.questionIndex = questionIndex;
            refreshBranchQuestionEnabled(surveyData, true);
            ItemDetail pack = questions.get(this.questionIndex);

            // A set review flag, raised when the user backed out of an answer screen, uses up this
            // one tap. The flag is cleared and no screen opens, so the next tap proceeds.
            if (isReviewMode || questions.size() < questionIndex + 1) {
                AppLogger.trace("SurveyHeaderQuestionActivity arrayListSurveyData.size() < position + 1 : " + (questions.size() < questionIndex + 1), "SurveyDetails", 2, "TRACE", false);
                isReviewMode = false;
                return;
            } else if (pack.mandatory == 1 && pack.isHeader) {
                int prevQuestion = 0;
                // At index 0 there is no earlier question, so the header is compared against its
                // own response.
                if (questionIndex > 0) prevQuestion = questionIndex - 1;
                else prevQuestion = questionIndex;


                if (questions.get(prevQuestion).responses == null || !questions.get(prevQuestion).responses.get(DEFAULT_INDEX).equalsIgnoreCase(pack.requiredAnswer)) {
                    Toast.makeText(this, getString(R.string.Msg_CompleteMandatotyQuestionRule), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            AppLogger.trace("listItemClick : " + questions.get(this.questionIndex).title, "SurveyDetails", 2, "TRACE", false);
            ArrayList<String> strArrayResp;

            // a header question is opened only when it already has a response
            if (pack.isHeader) {
                // A header whose first response is missing or is the literal text "null" is not
                // opened.
                ArrayList<String> headerResponses = pack.responses;
                if (headerResponses == null || headerResponses.get(DEFAULT_INDEX) == null || pack.responses.get(DEFAULT_INDEX).equalsIgnoreCase("null") || !pack.isHeader) {
                    return;
                }
            }

            // Each type opens its screen under its own request code: type 1 and type 10 use 4,
            // types 2, 3 and 5 use 1, type 6 uses 2 and type 4 uses 3. Types 7, 8 and 10 do
            // nothing when re-entered from onActivityResult.
            switch (pack.questionType) {
                case 1:
                    AppLogger.trace("listItemClick questiontype: " + questions.get(this.questionIndex).questionType, "SurveyDetails", 2, "TRACE", false);
                    int answerType = -1;
                    try{
                        AppLogger.trace("listItemClick answerType: " + answerType, "SurveyDetails", 2, "TRACE", false);
                    }catch (Exception e) {
                        AppLogger.logException("loadSurveyAnswer", e, "SurveyDetails", true);
                    }

                    Intent intent = new Intent(SurveyHeaderQuestionActivity.this, SurveyAnswerActivity.class);
                    intent.putExtra("SurveyID", surveyId);
                    intent.putExtra("QuestionNumber", (questionIndex + 1));
                    intent.putExtra("SurveyData", questions);
                    startActivityForResult(intent, 4);
                    break;
                case 2:
                case 5:
                case 3:
                    // For a non-header question with answers, its first answer is passed to the
                    // answer screen as "arrResponseItem"; otherwise an empty string is passed.
                    // Unlike the other cases, this one sends no SurveyID.
                    strArrayResp = null;
                    String strResp="";
                    if (!pack.isHeader && pack.responses != null) {
                        strArrayResp = pack.responses;
                        strResp=strArrayResp.get(0);
                    }
                    AppLogger.trace("listItemClick strArrayResp: " +strResp, "SurveyDetails", 2, "TRACE", false);
                    Intent answerActivityIntent = new Intent(SurveyHeaderQuestionActivity.this, SurveyAnswerActivity.class);
                    answerActivityIntent.putExtra("QuestionNumber", (questionIndex + 1));
                    answerActivityIntent.putExtra("arrResponseItem",strResp);
                    answerActivityIntent.putExtra("SurveyData", questions);

                    startActivityForResult(answerActivityIntent, 1);
                    break;
                case 6:
                    AppLogger.trace("listItemClick question type " + questions.get(this.questionIndex).questionType, "SurveyDetails", 2, "TRACE", false);
                    intent = new Intent(SurveyHeaderQuestionActivity.this, SurveyAnswerActivity.class);
                    intent.putExtra("QuestionNumber", questionIndex + 1);
                    intent.putExtra("SurveyData", questions);
                    intent.putExtra("SurveyID", surveyId);

                    startActivityForResult(intent, 2);
                    break;
                case 4:
                    intent = new Intent(SurveyHeaderQuestionActivity.this, SurveyAnswerActivity.class);
                    intent.putExtra("QuestionNumber", questionIndex + 1);
                    intent.putExtra("SurveyData", questions);
                    intent.putExtra("SurveyID", surveyId);

                    startActivityForResult(intent, 3);
                    break;
                case 7:
                    // The scanner is started only on a real tap, so chaining to the next question
                    // never launches the camera by itself.
                    if (!isFromSubActivities) {
                        isSaveEnabled = true;
                        SyncState.reset();
                        try {
                            AppLogger.trace("Scan Selected", "BarcodeNavigation", 1, "NAV", false);
                            IntentIntegrator parser = new IntentIntegrator(this);
                            // With a null format collection the scan is not limited to particular
                            // barcode formats.
                            parser.setDesiredBarcodeFormats((java.util.Collection<String>) null);
                            parser.addExtra("SCAN_CAMERA_ID", 0);
                            parser.addExtra("SCAN_ORIENTATION_LOCKED", false);
                            parser.addExtra("BEEP_ENABLED", false);
                            parser.addExtra("BARCODE_IMAGE_ENABLED", true);
                            parser.initiateScan();
                        } catch (Exception exception) {
                            AppLogger.logException("getScannedResult", exception, "BarcodeNavigation", true);
                        }
                    }
                    break;
                case 8:
                    AppLogger.trace("listItemClick question type " + questions.get(this.questionIndex).questionType, "SurveyDetails", 2, "TRACE", false);
                    if(!isFromSubActivities) {
                        String[] permissions = new String[]{android.Manifest.permission.CAMERA};
                        // With request code 2: if permission is already granted, the image is
                        // captured now; otherwise onRequestPermissionsResult captures it once the
                        // user grants access.
                        if (CommonUtils.arePermissionsGranted(this, permissions, 2)) {
                            captureImage(this, questionIndex);
                        }
                    }
                    break;
                case 10:
                    if(!isFromSubActivities) {
                        intent = new Intent(SurveyHeaderQuestionActivity.this, SurveyAnswerActivity.class);
                        // Reads the same "SurveyID" extra that initViews stored in surveyId.
                        intent.putExtra("SurveyID", getIntent().getIntExtra("SurveyID", 0));
                        intent.putExtra("QuestionNumber", (questionIndex + 1));
                        intent.putExtra("SurveyData", questions);

                        startActivityForResult(intent, 4);
                    }
                    break;
            }

        } catch (Exception e) {
            AppLogger.logException("listItemClick", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * To load the survey questions based on parent
     * @param parentID - parent Id
     */
    public final void loadSurveyQuestions(int parentID) {
        try {
            AppLogger.trace("loadSurveyQuestions ", "SurveyDetails", 2, "TRACE", false);
            int surveyType = getIntent().getIntExtra("surveyType", 0);

            // Replaces the inherited `questions` list. surveyId and isListLoaded must already be
            // set by initViews.
            questions = PromoAdapterContext.getSurveyQuestions(surveyId, parentID, isListLoaded);
            questionAdapter = new SurveyAdapter(questions, questionController);
            questionRecyclerView.setAdapter(questionAdapter);

        } catch (Exception e) {
            AppLogger.logException("loadSurveyQuestions", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Saves the survey responses when the save action is selected
     * @param itemId - Menu item id
     */
    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Id 27 is the menu action that onCreate registers through setActionBar.
        switch (itemId) {
            case 27:
                String strMsg = "There are No Questions to Answer";
                if (questions.size() > 0) {
                    AppLogger.trace("fabDone::Clicked ", "SurveyAnswer", 2, "TRACE", false);
                    AppLogger.trace("fabDone::Clicked : mandatory question " + questions.get(questionIndex).mandatory, "SurveyAnswer", 2, "TRACE", false);
                    AppLogger.trace("fabDone::Clicked : survey response " + questions.get(questionIndex).responses, "SurveyAnswer", 2, "TRACE", false);

                    // Header rows are skipped. A mandatory question fails when its response list
                    // is null or empty, or when any entry is null or zero length. Non-mandatory
                    // questions never fail. For example, a mandatory question with responses ["A",
                    // ""] blocks saving.
                    boolean isAllQuestionAnswered = true;

                    for(ItemDetail item : questions){
                        if(item.isHeader) continue;

                        if(item.responses == null || item.responses.size() == 0){
                            if(item.mandatory == 1) isAllQuestionAnswered = false;
                        }else{
                            boolean isResponseAvailable = true;
                            for(int i=0;i<item.responses.size();i++){
                                if(item.responses.get(i) == null || item.responses.get(i).length() == 0) isResponseAvailable = false;
                            }

                            if(!isResponseAvailable && item.mandatory == 1) isAllQuestionAnswered = false;
                        }
                    }

                    if (isAllQuestionAnswered) {
                        try {
                            int questionType = questions.get(questionIndex).questionType;
                            questions.get(questionIndex).isAnswered = true;

                            // Only the question at questionIndex is marked answered before the
                            // whole list is saved.
                            PromoAdapterContext.saveSurveyResponses(questions,"",surveyId,this);

                            Intent result = new Intent();
                            // Passes back the question number this screen was opened with (0 if
                            // the extra is absent), so the caller can continue from that position.
                            result.putExtra("NEXT_POSITION", getIntent().getIntExtra("QuestionNumber",0));
                            result.putExtra("isHeader",true);
                            result.putExtra("SurveyDatas", surveyData);
                            result.putExtra("SurveyList", questions);
                            setResult(RESULT_OK, result);
                            finish();
                            return;
                        } catch (Exception e) {
                            AppLogger.logException("btnSaveResponse", e, getClass().getSimpleName(), true);
                            return;
                        }
                    } else {
                        strMsg = getString(R.string.Msg_CompleteMandatotyQuestion);
                    }
                }

                Toast.makeText(SurveyHeaderQuestionActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onToolbarMenuItemSelected(itemId);
                break;
        }
    }

    /**
     * To handle all activities after the requested activity has been completed
     * @param requestCode - For the activity requested
     * @param resultCode - To handle the result of the activity
     * @param data - Data received from the requested activity
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first. The branches below then fill in responses for the
        // current questionIndex.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            String imagePath = "";
            File storageDirectory;
            // Request code 100 is treated as the image-capture result. The answer is recorded only
            // if the expected file exists in the app's external "SURVEY" folder.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                ArrayList<String> responses;
                isCaptureRunning = true;
                storageDirectory = getExternalFilesDir("/SURVEY/");

                if(!storageDirectory.exists()){
                    storageDirectory.mkdir();
                }

                // The file name joins route, visit, customer, question and sub-question
                // identifiers. For route "R1", visit "V2", customer 5, question 3 and sub-question
                // 0, the name is "R1_V2_5_3_0.jpg". Prospect visits use the "prospectId" extra in
                // place of the customer id.
                String fname =  RouteRepository.routeKey + "_" + VisitSession.visitKey + "_" + CustomerRepository.customerId + "_" + questionNo + "_" + subQuestionNo + ".jpg";
                if(getIntent().getStringExtra("callingClass")!=null && getIntent().getStringExtra("callingClass").equals("Prospect")){
                    fname =  RouteRepository.routeKey + "_" + VisitSession.visitKey + "_" + getIntent().getStringExtra("prospectId") + "_" + questionNo + "_" + subQuestionNo + ".jpg";
                }
                File file = new File(storageDirectory.getPath(), fname);
                boolean isFileExists = file.exists();

                if(isFileExists){
                    imagePath = storageDirectory.getPath() + "/" + fname;
                    responses = new ArrayList<>();
                    responses.add(imagePath);
                    questions.get(questionIndex).responses = responses;
                }
            } else if (!isSaveEnabled) {
                AppLogger.trace("onActivityResults- next position ","SurveyDetails", 2, "TRACE", false);
                if(data.getExtras()!=null && data.getExtras().getBoolean("isBackPressed")){
                    isReviewMode = data.getExtras().getBoolean("isBackPressed");
                }
                questions = (ArrayList<ItemDetail>) data.getSerializableExtra("SurveyDatas");

                if(data.getExtras().getInt("NEXT_POSITION") < questions.size()) {
                    // Passing true keeps the scanner, camera and type-10 screen from launching
                    // again during the chaining.
                    onListItemClick(data.getExtras().getInt("NEXT_POSITION"),true);
                }
            }else{
                // The remaining case is a scanner return. A non-null scanned text becomes the
                // question's single response, and a cancelled scan leaves the response unchanged.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult.getContents() != null) {
                    System.out.println("here is barcode result : " + scanResult.getContents());

                    ArrayList<String> responses = new ArrayList<>();
                    responses.add(scanResult.getContents());

                    questions.get(questionIndex).responses = responses;
                }
            }

            // Runs after every branch, so the list always shows the latest `questions`, including
            // a list replaced by an answer screen.
            questionAdapter.questions = questions;
            questionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logException("onActivityResult", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Invoked when the activity is created
     * @param savedInstanceState - The data most recently supplied in onSaveInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "SurveyDetails", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblText_Survey),
                    0, 27);

            // The order matters: views and extras come first, then the listener, then the data
            // load, because each step uses what the one before it set up.
            initViews();

            try{
                questionController = new SurveyQuestionClickListener(this);
            }catch (Exception e){
                AppLogger.logException("setEventHandlers", e, "SurveyDetails", true);
            }

            // With no "ParentID" extra, parent 0 is loaded.
            loadSurveyQuestions(getIntent().getIntExtra("ParentID", 0));
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onCreate", e, "SurveyDetails", true);
        }
    }

    /**
     * To get user response for the permission checked
     * @param requestCode - Code to identify the permission which is checked
     * @param permissions - List of permission checked
     * @param grantResults - Give result for the requested permissions
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one used by the type-8 camera check, and only the first grant
        // result is looked at before capturing for the current question.
        try {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0) && (requestCode == 2)) {
                // The permission is granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage(this, questionIndex);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onRequestPermissionsResult", e, this.getClass().getName(), true);
        }
    }
}

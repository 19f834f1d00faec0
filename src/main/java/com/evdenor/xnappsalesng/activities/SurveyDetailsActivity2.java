/*
 * Decides which survey questions are shown from the answers given to their parent questions, and
 * starts a camera capture whose image file is named after the current route, visit, customer or
 * prospect, and question. refreshBranchQuestionEnabled rebuilds the shared visibleQuestions list,
 * then checks each question that names a parent, hiding it first and unhiding it only when its
 * rule holds. It hands multi-parent rules to isBarBranchEnabled, isOrBranchEnabled and
 * isAndBranchEnabled, which use checkAnswersWithOr and matchesAllAnswers to compare answer sets.
 * Every branch method reads visibleQuestions, so each depends on refreshBranchQuestionEnabled
 * having filled it first. On the capture side, captureImage builds either a content Uri or a plain
 * file path through two naming methods that produce the same file name for the same question.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.model2.ItemDetail;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.VisitSession;
import app.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class SurveyDetailsActivity2 extends BaseNavigationActivity {
    /**
     * Questions indexed by the cameraValue passed to the capture methods;
     * refreshBranchQuestionEnabled also appends them to visibleQuestions when isSection is true.
     */
    public ArrayList<ItemDetail> questions;
    /**
     * questionNo and subQuestionNo are overwritten by each call to getCaptureImageOutputUri or
     * getOutputDirectory with the numbers of the question being photographed.
     */
    public int questionNo, subQuestionNo, questionIndex;
    /**
     * Static, so every instance of the class shares it; each refresh appends all of its lists to
     * visibleQuestions in the map's insertion order.
     */
    public final static LinkedHashMap<Integer,List<ItemDetail>> questionsBySection= new LinkedHashMap<>();

    public boolean isCaptureRunning = false;
    public boolean isListLoaded = false;

    public boolean isSaveEnabled = false;

    public boolean isReviewMode = false;
    /**
     * Raw list of ItemDetail that every branch check searches by questionId; it is final, so a
     * refresh clears and refills it in place rather than replacing it.
     */
    public final ArrayList visibleQuestions = new ArrayList();

    public SurveyDetailsActivity2() {
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    /**
     * Launches the camera for the question at index cameraValue in questions; any exception is
     * logged and nothing is launched.
     */
    public final void captureImage(Context activity, int cameraValue){
        try{

            AppLogger.trace("captureImage", getClass().getSimpleName(), 3, "TRACE", false);
            Intent intent;
            // With cameraMode 0 the system camera app writes straight to a FileProvider Uri; any
            // other value opens CameraXActivity and passes it a plain file path instead.
            if (AppConfig.cameraMode==0) {
                intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = getCaptureImageOutputUri(cameraValue);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The external camera app can only use the content Uri from
                // getCaptureImageOutputUri if it is granted access to it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(SurveyDetailsActivity2.this,CameraXActivity.class);
                // getOutputDirectory builds the same file name as getCaptureImageOutputUri, so
                // both camera paths write to the same image for a given question.
                intent.putExtra("imageFilePath", getOutputDirectory(cameraValue).getPath());
            }
            // Both paths start the activity with request code 100, so the result comes back under
            // that code whichever camera is used.
            if(activity instanceof SurveyHeaderQuestionActivity){
                startActivityForResult(intent, 100);
            }else{
                startActivityForResult(intent, 100);
            }
        }catch (Exception e) {
            AppLogger.logException("captureImage", e, getClass().getSimpleName(), true);
        }
    }

    /** Checks the "~"-joined parent questions of the item; enables it and returns true when the branch condition holds. */
    public final boolean isAndBranchEnabled(ItemDetail item,String qParentId){

        // Stays false unless every check below passes; an exception also leaves it false.
        boolean isOkay = false ;
        AppLogger.trace("getANDBranchQuestionEnabled ", "SurveyDetails", 2, "TRACE", false);

        try{

            // splitANDAnswer holds the parent question ids. splitANDAns holds the expected
            // answers, matched to those parents by position.
            String[] splitANDAnswer = CommonUtils.splitData(qParentId,"~");
            String[] splitANDAns = new String[splitANDAnswer.length];
            boolean[] arrFinal = new boolean[splitANDAnswer.length];

            // A "|"-separated parentAnswerId gives one expected answer per parent. A null value,
            // or a lone "|", means no expected answers. Any other value fills only slot 0 and
            // leaves the remaining slots null.
            if(item.parentAnswerId!=null && (item.parentAnswerId.contains("|") && item.parentAnswerId.length() > 1)){
                splitANDAns = CommonUtils.splitData(item.parentAnswerId,"|");

            }else if(item.parentAnswerId==null)
                splitANDAns = null;
            else if(item.parentAnswerId.contains("|") && item.parentAnswerId.length()==1)
                splitANDAns = null;
            else
                splitANDAns[0] =  item.parentAnswerId;

            // arrFinal[j] records whether parent j satisfies its own condition. It is only read
            // later when parentAnswerId uses "|".
            for(int j=0; j<splitANDAnswer.length; j++){

                for(int i=0; i<visibleQuestions.size(); i++){

                    // When parent j has no expected answer, the parent counts as satisfied as soon
                    // as it holds any non-empty answer id.
                    if(splitANDAnswer[j].equals(((ItemDetail)visibleQuestions.get(i)).questionId) && (splitANDAns == null || splitANDAns[j] == null || splitANDAns[j].equals(""))){
                        if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                            for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                if(rowid!= null && !rowid.equals("")){
                                    arrFinal[j] = true;
                                    break;
                                }
                            }

                        }
                        break;
                    }
                }
                // When parent j has an expected answer, that answer is checked against the
                // parent's answer ids. The first visible question with that id decides the result.
                if(splitANDAns !=null){
                    for(int i=0; i<visibleQuestions.size(); i++){

                        if(splitANDAnswer[j].equals(((ItemDetail)visibleQuestions.get(i)).questionId) && splitANDAns[j]!=null && !splitANDAns[j].equals("")){
                            // An expected answer containing "^" passes if any of its parts was
                            // given. One containing "~" passes only if all of its parts were
                            // given. Otherwise the answer must match one given id, ignoring case.
                            if(splitANDAns[j].contains("^"))
                            {   if (checkAnswersWithOr(splitANDAns[j], ((ItemDetail)visibleQuestions.get(i)).answerIds))
                                arrFinal[j] = true;
                                break;}

                            else if(splitANDAns[j].contains("~"))
                            {   if (matchesAllAnswers(splitANDAns[j], ((ItemDetail)visibleQuestions.get(i)).answerIds))
                                arrFinal[j] = true;
                                break;}
                            else {
                                if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                                    for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                        String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                        if(rowid!= null && rowid.length()>0 && rowid.equalsIgnoreCase(splitANDAns[j])){
                                            arrFinal[j] = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // With a "|" list, every parent must pass its own check. For example, qParentId
            // "10~11" with parentAnswerId "A1|A2^A3" needs A1 on question 10, and A2 or A3 on
            // question 11.
            if(item.parentAnswerId.contains("|") && item.parentAnswerId.length() > 1){
                for(int i=0;i<arrFinal.length;i++){
                    if(!arrFinal[i])
                        return false;
                }
            }else{
                // Without "|", arrFinal is ignored, and each parent only has to hold some
                // non-empty answer. So "10~11" with "A1" is enabled once questions 10 and 11 are
                // both answered, whatever those answers are.
                for(int j=0; j<splitANDAnswer.length; j++){
                boolean isFound = false;
                for(int i=0; i< visibleQuestions.size();i++){
                    if(splitANDAnswer[j].equals(((ItemDetail)visibleQuestions.get(i)).questionId)){
                        if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                            for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                if(rowid!= null && !rowid.equals(""))
                                {
                                    isFound = true;
                                    break ;
                                }
                            }
                        }
                        break;
                    }
                }
                if(!isFound)
                    return false;
                }
            }
            // Unhiding happens here and nowhere else in this method, so a false return leaves
            // item.isHidden unchanged.
            item.isHidden = false;
            isOkay = true ;

        } catch (Exception e) {
            AppLogger.logException("getANDBranchQuestionEnabled", e, getClass().getSimpleName(), true);
        }
        return isOkay ;
    }

    public final void checkAnswersWithAnd(String parentAns, ArrayList checkBranchAnsList){

        AppLogger.trace("getAnswersWithAND ", "SurveyDetails", 2, "TRACE", false);

        try{

            String[] splitANDAns = CommonUtils.splitData(parentAns,"~");
            boolean[] arrFinal = new boolean[splitANDAns.length];

            for(int j=0; j<splitANDAns.length; j++){

                if(checkBranchAnsList!=null){

                    for(int k =0; k< checkBranchAnsList.size();k++){

                        String rowid = ((String) checkBranchAnsList.get(k));
                        if(rowid!= null && rowid.length()>0 && splitANDAns[j].equalsIgnoreCase(rowid)){
                            arrFinal[j] = true;
                            break;
                        }
                    }
                }

            }

            for(int j=0; j<arrFinal.length; j++)

            {

                if(!arrFinal[j]) break;

            }

        } catch (Exception e) {
            AppLogger.logException("getAnswersWithAND", e, getClass().getSimpleName(), true);
        }

    }

    /**
     * Returns true only when every "~"-separated part matches some non-empty entry in answers,
     * ignoring case. For example, "A~B" against [a, b, c] gives true, but against [a] gives false.
     * A null list gives false.
     */
    private boolean matchesAllAnswers(String parentAns, ArrayList<String> answers) {
        if (answers == null) return false;
        String[] parts = CommonUtils.splitData(parentAns, "~");
        for (String part : parts) {
            boolean found = false;
            for (String rowid : answers) {
                // Null and empty answer ids never match, so an answer list holding only blanks
                // fails every part.
                if (rowid != null && rowid.length() > 0 && part.equalsIgnoreCase(rowid)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /****************************** getAnswersWithAND End*****************************/

    /****************************** getAnswersWithOR Start*****************************/

    public final boolean checkAnswersWithOr(String parentAns, ArrayList<String> checkBranchAnsList){

        AppLogger.trace("getAnswersWithOR ", "SurveyDetails", 2, "TRACE", false);

        try{

            // Each "^"-separated part is looked up among the non-empty answer ids, ignoring case.
            // For example, "A^B" against [b] gives true. A null list or no match gives false.
            String[] splitANDAns = CommonUtils.splitData(parentAns,"^");
            boolean[] arrFinal = new boolean[splitANDAns.length];


            for(int j=0; j<splitANDAns.length; j++){

                if(checkBranchAnsList!=null){

                    for(int k =0; k< checkBranchAnsList.size();k++){

                        String rowid = checkBranchAnsList.get(k);
                        if(rowid!= null && rowid.length()>0 && splitANDAns[j].equalsIgnoreCase(rowid)){
                            arrFinal[j] = true;
                            break;
                        }
                    }
                }
                // The first part that matches is enough, so the scan stops there and the remaining
                // slots stay false.
                if(arrFinal[j]) break;

            }

            for(int j=0; j<arrFinal.length; j++) if(arrFinal[j]) return true ;

        } catch (Exception e) {
            AppLogger.logException("getAnswersWithOR", e, getClass().getSimpleName(), true);
        }

        return false ;
    }

    /****************************** getAnswersWithOR End*****************************/


    /** Evaluates a "|"-separated parent list whose parts are joined by a "~" or "^" condition. */
    public final boolean isBarBranchEnabled(ItemDetail item){
        AppLogger.trace("getBarBranchQuestionEnabled ", "SurveyDetails", 2, "TRACE", false);
        // Every "~" or "^" separator part overwrites this value, so if the two are mixed, the
        // separator that comes last decides how the parts combine.
        String condition = "";

        boolean []eachQuestion;
        try{
            // For example, parentQuestionId "12|^|15" yields parts 12, ^ and 15. The separator
            // parts set the condition, and the other parts each fill one slot of eachQuestion.
            String[] qParentIdList = CommonUtils.splitData(item.parentQuestionId, "|");
            eachQuestion = new boolean[qParentIdList.length];
            for(int i=0;i<qParentIdList.length;i++){
                // A part longer than one character is a rule part. One-character parts other than
                // "~" or "^" are skipped, and their slots stay false.
                if(qParentIdList[i].length()>1 && !qParentIdList[i].equals("~") && !qParentIdList[i].equals("^")){
                    if(qParentIdList[i].contains("^"))
                        eachQuestion[i] = isOrBranchEnabled(item,qParentIdList[i]);
                    else if(qParentIdList[i].contains("~"))
                        eachQuestion[i]=isAndBranchEnabled(item,qParentIdList[i]);
                    else{
                        // A plain parent id sets this part's slot in eachQuestion when that
                        // parent holds exactly item.parentAnswerId.
                        for (int k = 0; k < visibleQuestions.size(); k++) {
							if (qParentIdList[i].equals(((ItemDetail) visibleQuestions.get(k)).questionId)) {
								if(((ItemDetail)visibleQuestions.get(k)).answerIds!=null){
									for(int k1 =0; k1< ((ItemDetail)visibleQuestions.get(k)).answerIds.size();k1++){
										String rowid = ((ItemDetail)visibleQuestions.get(k)).answerIds.get(k1);
										if(rowid!= null && rowid.length()>0 && rowid.equals(item.parentAnswerId)){
											eachQuestion[i] = true;
											break ;
										}
									}
								}
								break ;
							}
						}




                    }
                }else if(qParentIdList[i].length()==1 && qParentIdList[i].equals("~"))
                    condition = "~";
                else if(qParentIdList[i].length()==1 && qParentIdList[i].equals("^"))
                    condition = "^";
            }
            // The nested And/Or checks above can unhide the item for a single part, so the item is
            // hidden again here and only the combined condition below decides.
            item.isHidden = true;

            // "~" needs every parent part's slot true and "^" needs at least one. With no rule
            // part the method returns false.
            if(condition.equals("~")){
                boolean isEnabled = true ;
                for(int i=0;i<eachQuestion.length;i++){
                    // Separator slots are always false, so the length check stops them from
                    // failing the "~" condition. For example, with "12|~|15", only the slots for
                    // 12 and 15 count.
                    if(!eachQuestion[i] && qParentIdList[i].length()>1){
                        isEnabled = false ;
                        break ;
                    }
                }
                if(!isEnabled)
                    return false ;
            }else if(condition.equals("^")){
                boolean isEnabled = false ;
                for(int i=0;i<eachQuestion.length;i++){
                    if(eachQuestion[i]){
                        isEnabled = true ;
                        break ;
                    }

                }
                if(!isEnabled)
                    return false ;
            }else
                return false ;

            // The item is only unhidden once the combined condition holds. An exception leaves it
            // hidden and returns false.
            item.isHidden = false;
            return true;
        }catch (Exception e) {
            AppLogger.logException("getBarBranchQuestionEnabled", e, getClass().getSimpleName(), true);
        }	return false ;
    }


    /** Rebuilds the visible question list and updates which branch questions are enabled. */
    public final void refreshBranchQuestionEnabled(ArrayList arrList,boolean isSection) {
        try {
            AppLogger.trace("getBranchQuestionEnabled ", "SurveyDetails", 2, "TRACE", false);

            // visibleQuestions is arrList, then questions (when isSection is true), then every
            // section list. Lookups take the first question with a matching id, so questions
            // earlier in this list win when an id appears more than once.
            visibleQuestions.clear();
            visibleQuestions.addAll(arrList);
            if(isSection){
                visibleQuestions.addAll(questions);
            }
            Collection<List<ItemDetail>> values = questionsBySection.values();
            for(List<ItemDetail> list: values){
                visibleQuestions.addAll(list);
            }

            // Items are processed in list order, and a failed check clears answerIds. A child
            // after its parent therefore sees that parent's answers as already updated in this
            // pass, while a child before its parent sees the old ones.
            for (int i = 0; i < visibleQuestions.size(); i++){
                ItemDetail item = (ItemDetail)visibleQuestions.get(i);

                if(item.parentQuestionId!=null && item.parentQuestionId.length()>0){
                    // Every question with a parent starts the pass hidden. Questions without a
                    // parent keep whatever isHidden value they already had.
                    item.isHidden = true;

                    if(item.parentAnswerId!=null && item.parentAnswerId.length()>0){
                        // The shape of parentQuestionId picks the rule, checked in this order: "|"
                        // first, then "^", then "~". A failed rule clears the item's answerIds.
                        if(item.parentQuestionId.contains("|")){
                            if(isBarBranchEnabled(item)){

                            }else{
                                item.answerIds = null;
                            }
                        }else if(item.parentQuestionId.contains("^")){

                            if(isOrBranchEnabled(item,item.parentQuestionId)){

                            }else{
                                item.answerIds = null;
                            }
                        }
                        else if(item.parentQuestionId.contains("~")){
                            if(isAndBranchEnabled(item,item.parentQuestionId)){

                            }else{
                                item.answerIds = null;
                            }
                        }else{

                            // With a single parent, the shape of parentAnswerId picks the test:
                            // "^" means any listed answer, "~" means all of them, and anything
                            // else means one exact answer. If the parent id is not among the
                            // visible questions, the item stays hidden and keeps its answers.
                            if(item.parentAnswerId.contains("^")){

                                for (int k = 0; k < visibleQuestions.size(); k++) {
                                    if (item.parentQuestionId.equals(((ItemDetail) visibleQuestions.get(k)).questionId)) {
                                        if (checkAnswersWithOr(item.parentAnswerId, ((ItemDetail) visibleQuestions.get(k)).answerIds)) {
                                            item.isHidden = false;
                                        } else {
                                            item.answerIds = null;
                                        }
                                        break;
                                    }
                                }
                            }else if(item.parentAnswerId.contains("~")){
                                for (int k = 0; k < visibleQuestions.size(); k++) {
                                    if (item.parentQuestionId.equals(((ItemDetail) visibleQuestions.get(k)).questionId)) {
                                        if (matchesAllAnswers(item.parentAnswerId, ((ItemDetail) visibleQuestions.get(k)).answerIds)) {
                                            item.isHidden = false;
                                        } else {
                                            item.answerIds = null;
                                        }
                                        break;
                                    }
                                }
                            }else{
                                for (int k = 0; k < visibleQuestions.size(); k++) {
                                    if (item.parentQuestionId.equals(((ItemDetail) visibleQuestions.get(k)).questionId)) {

                                        if(((ItemDetail)visibleQuestions.get(k)).answerIds!=null && item.parentAnswerId.length()>0){

                                            for(int k1 =0; k1< ((ItemDetail)visibleQuestions.get(k)).answerIds.size();k1++){
                                                String rowid = ((ItemDetail)visibleQuestions.get(k)).answerIds.get(k1);
                                                // This exact match is case-sensitive, unlike the "^"
                                                // and "~" tests and the multi-parent checks, which
                                                // ignore case.
                                                if(rowid!= null && rowid.length()>0 && rowid.equals(item.parentAnswerId)){
                                                    item.isHidden = false;
                                                    break ;
                                                }
                                            }
                                            if(item.isHidden)
                                                item.answerIds = null;
                                        }else{
                                            item.answerIds = null;
                                        }
                                        break ;
                                    }
                                }
                            }
                        }
                    }else {
                        // With no parentAnswerId, the first visible question with the parent's id
                        // unhides the item when it holds a non-empty answer id.
                        for (int k = 0; k < visibleQuestions.size(); k++) {
                            if (item.parentQuestionId.equals(((ItemDetail) visibleQuestions.get(k)).questionId)) {

                                if (((ItemDetail) visibleQuestions.get(k)).answerIds != null) {
                                    for (int k1 = 0; k1 < ((ItemDetail) visibleQuestions.get(k)).answerIds.size(); k1++) {
                                        final String rowid = ((ItemDetail) visibleQuestions.get(k)).answerIds.get(k1);
                                        if (rowid == null || rowid.equals("")) {
                                            item.answerIds = null;
                                            continue;
                                        }
                                        item.isHidden = false;
                                        break;
                                    }
                                } else {
                                    // A parent whose answerIds list is null also leaves the item
                                    // shown.
                                    item.isHidden = false;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getBranchQuestionEnabled", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Builds the content Uri of the survey image file for the given question.
     */
    public final Uri getCaptureImageOutputUri(int cameraValue) {
        Uri outputFileUri = null;
        try {
            // cameraValue is a position in questions, not a question number; the numbers are read
            // from the question at that position.
            questionNo = questions.get(cameraValue).questionNo;
            subQuestionNo = questions.get(cameraValue).subQuestionNo;
            String separator = "_";
            // For example, route key R1, visit key V9, customer C5, question 3 and sub-question 2
            // give R1_V9_C5_3_2.jpg. A later capture for the same question targets the same file.
            String filename = RouteRepository.routeKey + separator + VisitSession.visitKey + separator + CustomerRepository.customerId + separator
                    +  questionNo + separator + subQuestionNo + ".jpg";
            // When the callingClass extra is "Prospect", the prospectId extra takes the place of
            // the customer id in the name.
            if(getIntent().getStringExtra("callingClass")!=null&&getIntent().getStringExtra("callingClass").equals("Prospect")){
                filename = RouteRepository.routeKey + separator + VisitSession.visitKey + separator + getIntent().getStringExtra("prospectId") + separator
                        +  questionNo + separator + subQuestionNo + ".jpg";
            }
            AppLogger.trace("getCaptureImageOutputUri -captureImage filename" + filename, getClass().getSimpleName(), 3, "TRACE", false);
            // The SURVEY folder lives in the app's external files area and is created if it is
            // missing.
            File fileDir = getExternalFilesDir("/SURVEY/");
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            // FileProvider only returns a Uri when a provider with the package name plus
            // ".provider" as its authority is declared and covers this folder.
            outputFileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(fileDir.getPath(), filename));
            AppLogger.trace("captureImage File Uri" + outputFileUri, getClass().getSimpleName(), 3, "TRACE", false);
        } catch (Exception e) {
            AppLogger.logException("getCaptureImageOutputUri", e, getClass().getSimpleName(), true);
        }
        // Stays null if any step above throws, and the exception is logged.
        return outputFileUri;
    }

    /** Checks the "^"-joined parent questions of the item; enables it and returns true when the branch condition holds. */
    public final boolean isOrBranchEnabled(ItemDetail item,String qParentId){

        // Like isAndBranchEnabled, this stays false unless the checks below pass, and an exception
        // also leaves it false.
        boolean isOkay = false ;
        AppLogger.trace("getORBranchQuestionEnabled ", "SurveyDetails", 2, "TRACE", false);

        try{


            // The parents are split on "^" here. The expected answers are then built and checked
            // slot by slot in the same way as in isAndBranchEnabled.
            String[] splitORAnswer = CommonUtils.splitData(qParentId,"^");
            String[] splitORAns = new String[splitORAnswer.length];
            boolean[] arrFinal = new boolean[splitORAnswer.length];

            if(item.parentAnswerId!=null && (item.parentAnswerId.contains("|") && item.parentAnswerId.length() > 1)){
                splitORAns = CommonUtils.splitData(item.parentAnswerId,"|");

            }else if(item.parentAnswerId==null)
                splitORAns = null;
            else if(item.parentAnswerId.contains("|") && item.parentAnswerId.length()==1)
                splitORAns = null;
            else
                splitORAns[0] =  item.parentAnswerId;

            for(int j=0; j<splitORAnswer.length; j++){

                for(int i=0; i<visibleQuestions.size(); i++){

                    if(splitORAnswer[j].equals(((ItemDetail)visibleQuestions.get(i)).questionId) && (splitORAns == null || splitORAns[j] == null || splitORAns[j].equals(""))){
                        if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                            for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                if(rowid!= null && !rowid.equals("")){
                                    arrFinal[j] = true;
                                    break ;
                                }
                            }
                        }
                        break;
                    }
                }
                if(splitORAns !=null){
                    for(int i=0; i<visibleQuestions.size(); i++){

                        if(splitORAnswer[j].equals(((ItemDetail)visibleQuestions.get(i)).questionId) && splitORAns[j]!=null && !splitORAns[j].equals("")){
                            if(splitORAns[j].contains("^"))
                            { if (checkAnswersWithOr(splitORAns[j], ((ItemDetail)visibleQuestions.get(i)).answerIds))
                                arrFinal[j] = true;
                                break;}

                            else if(splitORAns[j].contains("~"))
                            { if (matchesAllAnswers(splitORAns[j], ((ItemDetail)visibleQuestions.get(i)).answerIds))
                                arrFinal[j] = true;
                                break;}
                            else {
                                if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                                    for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                        String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                        if(rowid!= null && rowid.length()>0 && rowid.equalsIgnoreCase(splitORAns[j])){
                                            arrFinal[j] = true;
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // With a "|" list, one parent passing its own check is enough. For example, "10^11"
            // with "A1|A2" is enabled when question 10 holds A1 or question 11 holds A2.
            if(item.parentAnswerId.contains("|") && item.parentAnswerId.length() > 1){
                boolean isAnyEnabled = false;
                for(int i=0;i<arrFinal.length;i++){
                    if(arrFinal[i]){
                        isAnyEnabled = true;
                        break;
                    }
                }
                if(!isAnyEnabled)
                    return false ;
            }else{
                // Without "|", one of the split parent ids holding any answer is enough, as
                // isAndBranchEnabled asks it of each of them.
                boolean isFound = false;
                for(int i=0; i< visibleQuestions.size();i++){
                    if(Arrays.asList(splitORAnswer).contains(String.valueOf(((ItemDetail)visibleQuestions.get(i)).questionId))){
                        if(((ItemDetail)visibleQuestions.get(i)).answerIds!=null){

                            for(int k =0; k< ((ItemDetail)visibleQuestions.get(i)).answerIds.size();k++){

                                String rowid = ((ItemDetail)visibleQuestions.get(i)).answerIds.get(k);
                                if(rowid!= null && !rowid.equals(""))
                                {
                                    isFound = true;
                                    break ;
                                }
                            }
                        }
                        if(isFound) break;
                    }
                }
                if(!isFound)
                    return false;
            }
            // Unhiding only happens on success, so a false return leaves item.isHidden as it was.
            item.isHidden = false;
            isOkay = true ;

        }catch (Exception  e) {
            AppLogger.logException("getORBranchQuestionEnabled", e, getClass().getSimpleName(), true);
        }
        return isOkay ;
    }

    /** Returns the survey image file for the given question. */
    public final File getOutputDirectory(int cameraValue) {
        try {
            AppLogger.trace("getOutputDirectory", getClass().getSimpleName(), 3, "TRACE", false);
            // Same side effect as getCaptureImageOutputUri: the question at index cameraValue sets
            // questionNo and subQuestionNo.
            questionNo = questions.get(cameraValue).questionNo;
            subQuestionNo = questions.get(cameraValue).subQuestionNo;
            File mediaDir = getExternalFilesDir("/SURVEY/");
            // mkdirs also creates any missing parent folders of SURVEY.
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }
            String separator = "_";
            // This name must stay the same as the one in getCaptureImageOutputUri, so that
            // CameraXActivity and the system camera write to the same file; the Prospect rule
            // below also matches.
            String imgFileName = RouteRepository.routeKey + separator + VisitSession.visitKey + separator + CustomerRepository.customerId + separator +  questionNo + separator + subQuestionNo + ".jpg";
            if(getIntent().getStringExtra("callingClass")!=null&&getIntent().getStringExtra("callingClass").equals("Prospect")){
                imgFileName = RouteRepository.routeKey + separator + VisitSession.visitKey + separator + getIntent().getStringExtra("prospectId") + separator +  questionNo + separator + subQuestionNo + ".jpg";

            }
            return new File(mediaDir.getPath(), imgFileName);

        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory", e, getClass().getSimpleName(), true);
        }
        // Returned only when an exception was logged above; captureImage then hands getPath a null
        // value, which its own catch handles.
        return  null;
    }

}

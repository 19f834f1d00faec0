/*
 * Shows one survey question taken from the launching Intent and records the user's answer into
 * that question's ItemDetail inside the passed question list. The question type picks the input: a
 * text field checked on each edit, a date picker, a single-choice radio list, a checkbox list for
 * multiple selection, or a radio list of whole numbers in a range. Text edits and list clicks
 * write answers at once, while multiple-selection picks stay in selectedChoices until saveResponse
 * turns them into responses. The done menu item checks for an answer and saves it. Back either
 * asks whether to save or returns the list with RESULT_CANCELED.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsalesng.activities.SurveyDetailsActivity.SurveyAnswer;
import com.evdenor.xnappsalesng.khz.R;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

import data.PromoAdapterContext;

import app.model2.ItemDetail;

import app.ui.listeners.SurveyDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;

public class SurveyAnswerActivity extends BaseNavigationActivity{

	/**
	 * Question list deserialized from the "SurveyData" extra; the same list object is sent back
	 * under "SurveyDatas" after this question's fields are changed.
	 */
	public ArrayList<ItemDetail> questions;
	/**
	 * 1-based question number from the Intent; questionIndex is always this minus one and indexes
	 * questions.
	 */
	public int questionNumber;
	public int questionIndex;
	public int surveyId;
	/**
	 * Stays -1 until initVariables reads the current question's type, so saveResponse changes no
	 * answer fields before then.
	 */
	public int questionType = -1;
	public EditText numericEditText;
	public LinearLayout remarksLayout;
	public EditText remarkEditText;
    
	
	public String [] pickListItems;
	public ListView pickListView;
	public ArrayList<String> pickListLabels;
	public ArrayList<Integer> pickListIds;
	public ArrayList<Float> pickListScores;

    /**
     * Rebuilt by the text field's watcher on each edit; holds at most one entry, the accepted
     * text.
     */
    public ArrayList<String> textAnswers;
    
    /**
     * Set only by showMultipleChoiceDialog, one flag per answer option; saveResponse uses its
     * length to tell that the options list was built.
     */
    public boolean[] checkedStates;

	public int numericInputTypeValue = 0;
	public String numericAnswer;

	/**
	 * 1 means multiple selection; saveResponse treats any value other than 0 as multiple selection
	 * for choice questions.
	 */
	public int finalAnswerType = 0;
	/**
	 * Answers currently ticked in the checkbox list; the same list object is given to
	 * CheckboxAnswerAdapter so rows see changes as they happen.
	 */
	public ArrayList<SurveyAnswer> selectedChoices;
	
	/**
	 * Becomes true only when the user confirms saving from the back prompt, and is returned as
	 * "isBackPressed".
	 */
	public boolean backPressed = false;
	
	/**
	 * Shared by the single-choice and range lists so their click handlers can move the selection
	 * and redraw.
	 */
	public RadioAnswerAdapter pickListAdapter;
	
	@Override
	public final int getContentLayoutId() {
		return R.layout.activity_survey_answer;
	}
	
	 
	 /**
	  * Reads the question from the Intent, fills the title and number, and shows the section for
	  * its type. Types 2, 5 and 3 use the text field, 10 the date field, 1 a choice list, 6 a pick
	  * list and 4 a range list. Each list branch sets surveyId before loading answers, since
	  * loadSurveyAnswers queries by it. Any exception, such as a missing "QuestionNumber" that
	  * makes the index -1, is logged and stops the rest of the setup.
	  */
	 public final void initVariables()
	 {
		try {
			Intent intent = getIntent();
			int index = SurveyDetailsActivity.INITIAL_POSITION;
			questionNumber = intent.getIntExtra("QuestionNumber", 0);
			// Converts the 1-based number to a list index, e.g. QuestionNumber 3 reads
			// questions.get(2).
			questionIndex = questionNumber-1;
			questions = (ArrayList<ItemDetail>) getIntent().getSerializableExtra("SurveyData");
        	
			
        	questionType = questions.get(questionIndex).questionType;
			
	        // numeric, alphanumeric or range numeric text
	        if(questionType == 2 || questionType == 5 || questionType == 3)
	        {
	        	AppLogger.trace(" initVariables: "+ questionType,"SurveyAnswer",2,"TRACE", false);
	        	
	        	findViewById(R.id.llSNumericText).setVisibility(View.VISIBLE);

	        	numericInputTypeValue = questions.get(questionIndex).numericInputType;
	        	// Prefills the field with the earlier answer passed as "arrResponseItem".
	        	numericAnswer = getIntent().getStringExtra("arrResponseItem");
	        	
	    		((TextView)findViewById(R.id.tvQTitle)).setText(questions.get(questionIndex).title);
	    		((TextView)findViewById(R.id.tvQNumber)).setText(questionNumber+".");
	    		numericEditText = ((EditText)findViewById(R.id.edtNumericText));
	    		numericEditText.setText(numericAnswer);
	    		
	    		// A numericInputType of 1 allows decimals for any of the three text types.
	    		// Otherwise type 2 takes whole digits, type 5 takes free multi-line text and type
	    		// 3 keeps the layout's input type.
	    		if(numericInputTypeValue == 1)
	        		numericEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 	        		
	        	else {
	    
	        		if(questionType==2)
	        			numericEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	            	else if(questionType==5) {
	            		numericEditText.setInputType(InputType.TYPE_CLASS_TEXT);
	            		numericEditText.setSingleLine(false);
	            	}
	        	}
		
				// Bounds are copied into finals so the watcher below can read them.
				final int min = questions.get(questionIndex).minValue;
				final int max = questions.get(questionIndex).maxValue;
	        	
				numericEditText.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Runs after every change and rebuilds the answer from scratch, so
						// clearing the field leaves the question unanswered.
						ItemDetail question = questions.get(questionIndex);
						textAnswers = new ArrayList<String>();
						if(numericEditText.getText().toString().trim().length()>0) {
							// range numeric text must stay within the question's bounds
							if(questionType==3){

								// Trace with min 1 and max 10: "12" is over max, so a toast shows,
								// the field is cleared and the watcher runs again on empty text,
								// leaving responses null. "5" is kept. "0" is below min and is not
								// added. Non-numeric text becomes NaN, which fails both
								// comparisons and is dropped.
								double value;
								try {
									value = Double.parseDouble(numericEditText.getText().toString());
								} catch (NumberFormatException e) {
									value = Double.NaN;
								}
								if(value > max) {

									Toast.makeText(SurveyAnswerActivity.this,"Range should be between "+min+ " - "+max,Toast.LENGTH_SHORT).show();
									numericEditText.setText("");
									return;
								}
								if(value >= min)
									textAnswers.add(numericEditText.getText().toString());
								

							} else {
								textAnswers.add(numericEditText.getText().toString());
							}
			
						} 
						// Stores null instead of an empty list, because the done and back handlers
						// test responses for null to decide whether the question is answered.
						question.responses = textAnswers.size()==0?null:textAnswers;

					}
				});
	        	    			
			}
			else if (questionType==10) //DATE TYPE
			{
					// Reuses the text field for the date. It is not focusable, so a tap opens the
					// picker instead of the keyboard.
					findViewById(R.id.llSNumericText).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tvQTitle)).setText(questions.get(questionIndex).title);
					((TextView)findViewById(R.id.tvQNumber)).setText(questionNumber+".");
					surveyId = getIntent().getIntExtra("SurveyID", 0);

					numericEditText = ((EditText)findViewById(R.id.edtNumericText));
					numericEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					numericEditText.setFocusable(false);
					if(questions.get(questionIndex).responses!=null) {
						// Answers are stored as yyyy-MM-dd but shown to the user as dd-MM-yyyy.
						String strSurveyDt = CommonUtils.convertDateFormat(questions.get(questionIndex).responses.get(0), "yyyy-MM-dd", "dd-MM-yyyy");
						numericEditText.setText(strSurveyDt);
					} else
						numericEditText.setHint("Select Date");

					// The picker opens as soon as a date question appears; later taps on the field
					// open it again.
					showDatePicker();
					numericEditText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDatePicker();
						}
					});
			}
	        else if(questionType==1) // choice
	        {
	        	AppLogger.trace(" initVariables: SURVEY_QZNTYPE_CHOICE "+ questionType,"SurveyAnswer",2,"TRACE", false);
	        	
	        	findViewById(R.id.llSNumericText).setVisibility(View.GONE);
	        	findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);
	        
	       
	        	((TextView)findViewById(R.id.tvQTitle)).setText(questions.get(questionIndex).title);
	    		((TextView)findViewById(R.id.tvQNumber)).setText(questionNumber+".");
			    pickListView = ((ListView)findViewById(R.id.lvPickList));
			    surveyId = getIntent().getIntExtra("SurveyID", 0);
			    
			    // Comes from the caller rather than from the question and decides between the
			    // checkbox list and the radio list.
			    finalAnswerType = getIntent().getIntExtra("finalAnswerType", 0);
			    
			    // 1 = multiple selection
			    if(finalAnswerType == 1)
			    {
				    AppLogger.trace(" finalAnswerType == 1 ","SurveyAnswer",2,"TRACE", false);
			    	// Fills pickListView with checkbox rows instead of radio rows.
			    	showMultipleChoiceDialog(questionIndex,questions);
			    }
			    else
			    {
				    AppLogger.trace(" finalAnswerType ==  "+ finalAnswerType,"SurveyAnswer",2,"TRACE", false);
			    	loadPickListItems(questionIndex);
			    }   			
	        }
	        else if(questionType==6) // pick list
	        {
			    AppLogger.trace(" initVariables: SURVEY_QZNTYPE_PICKLIST "+questionType,"SurveyAnswer",2,"TRACE", false);
	        	findViewById(R.id.llSNumericText).setVisibility(View.GONE);
	        	findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);
			    pickListView = ((ListView)findViewById(R.id.lvPickList));
	        	
	        	((TextView)findViewById(R.id.tvQTitle)).setText(questions.get(questionIndex).title);
	    		((TextView)findViewById(R.id.tvQNumber)).setText(questionNumber+".");
			    surveyId = getIntent().getIntExtra("SurveyID", 0);
			    
			    // Pick lists load their options from stored answers, the same way as single
			    // choice.
			    loadPickListItems(questionIndex);
	        }
	        else if(questionType==4){ // range drop-down
	        	AppLogger.trace(" initVariables: SURVEY_QZNTYPE_RANGEDROPDOWN "+ questionType,"SurveyAnswer",2,"TRACE", false);
	        	findViewById(R.id.llSNumericText).setVisibility(View.GONE);
	        	findViewById(R.id.llSPickList).setVisibility(View.VISIBLE);
	        	
	        	((TextView)findViewById(R.id.tvQTitle)).setText(questions.get(questionIndex).title);
	    		((TextView)findViewById(R.id.tvQNumber)).setText(questionNumber+".");
			    pickListView = ((ListView)findViewById(R.id.lvPickList));
			    surveyId = getIntent().getIntExtra("SurveyID", 0);
	        	// Range lists build their options from the question's min and max instead of
	        	// stored answers.
	        	loadRangePickListItems(questionIndex);
	        }
	          
	        //initialize remarks
			remarksLayout = findViewById(R.id.linRemarks);
			remarkEditText = findViewById(R.id.editTextRemark);
			remarkEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				}

				// Saves the remark on each edit, cut to 500 characters, e.g. 620 typed characters
				// keep the first 500.
				@Override
				public void afterTextChanged(Editable editable) {
					//500 is the max character length of each survey remarks table column
					questions.get(questionIndex).remark = editable.toString().substring(0, Math.min(editable.toString().length(), 500)); //store edited remarks
				}
			});
			// A remarksEnabled of 1 shows the box and restores the stored remark. The watcher is
			// already attached, so restoring it writes the same text back.
			if(questions.get(questionIndex).remarksEnabled == 1){
				remarksLayout.setVisibility(View.VISIBLE);
				remarkEditText.setText(questions.get(questionIndex).remark != null && questions.get(questionIndex).remark.length() > 0 && questions.get(questionIndex).remark != null? questions.get(questionIndex).remark : "");
			} else {
				remarksLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			AppLogger.logException("initVariables", e, "SurveyAnswer", true);
		}
	 }
	 
	 /**
	  * Builds the toolbar and calls initVariables. That method catches its own exceptions, so here
	  * only a missing string resource is caught.
	  */
	 @Override
	 public final void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		try {
		    
			AppLogger.trace("onCreate ","SurveyAnswer",2,"TRACE", false);
			// 27 is the done menu item
			setActionBar(null, getResources().getString(R.string.LblText_Survey),0, 27);
			AppPreferences.writeStringPreference("current_screen", "SurveyAnswer");
			
			initVariables();
		
		} catch (Resources.NotFoundException e) {
			AppLogger.logException("onCreate", e, "SurveyAnswer", true);
		}
	 }
	
	
	 /**
	  * Shows a single-choice radio list of the question's stored answers. pickListLabels,
	  * pickListIds and pickListScores are parallel lists filled in cursor order, so a clicked
	  * position indexes all three.
	  */
	 public final void loadPickListItems(int questionIndex)
	 {
		try {
			AppLogger.trace("loadPickListItems ","SurveyAnswer",2,"TRACE", false);
			ArrayList<SurveyAnswer> answerList = loadSurveyAnswers(questions.get(questionIndex).questionId);
			pickListLabels = new ArrayList<String>();
			pickListIds = new ArrayList<Integer>();
			pickListScores = new ArrayList<Float>();
			
			for(SurveyAnswer surveyAnswer : answerList)
			{
				pickListIds.add(surveyAnswer.answerId);
				pickListLabels.add(surveyAnswer.title);
				pickListScores.add(surveyAnswer.score);
			}
			pickListItems = new String[pickListLabels.size()];
			pickListItems = (String[]) pickListLabels.toArray(pickListItems);
			
			// Preselects the row whose label matches the first stored response; an empty string
			// preselects nothing.
			pickListAdapter = new RadioAnswerAdapter(this,pickListItems,questions.get(questionIndex).responses!=null?questions.get(questionIndex).responses.get(0):""); 			
			
			pickListView.setAdapter(pickListAdapter);
			pickListView.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each click replaces the answer with one-element lists holding the row's
					// label, id and score, so only one option is ever kept.
					if(view != null){
						RadioButton rb = view.findViewById(R.id.radioBtn);
						rb.setChecked(!rb.isChecked());
					}
							
					ArrayList<String> answers = new ArrayList<String>();
					answers.add(pickListLabels.get(position));
					questions.get(questionIndex).responses = answers;
					
					//set survey answer ID and score
					ArrayList<String> answerIDs = new ArrayList<String>();
					answerIDs.add(String.valueOf(pickListIds.get(position)));
					questions.get(questionIndex).answerIds = answerIDs;
					
					ArrayList<String> scores = new ArrayList<String>();
					scores.add(String.valueOf(pickListScores.get(position)));
					questions.get(questionIndex).answerScores = scores;
					
					// Moves the adapter's selection to the clicked row and redraws, so the old
					// row's radio button is cleared.
					pickListAdapter.selectedPosition = position;
					pickListAdapter.selectedValue = questions.get(questionIndex).responses!=null?questions.get(questionIndex).responses.get(0):"";
					pickListAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			AppLogger.logException("getPickList", e, getClass().getSimpleName(), true);
		}			
		
	 }
	 
	 /**
	  * Builds radio options for each whole number from minValue to maxValue inclusive, e.g. 1 to 5
	  * gives "1" to "5"; if min is above max the list is empty.
	  */
	 public final void loadRangePickListItems(int questionIndex){
		 try{
			 AppLogger.trace("loadRangePickListItems ","SurveyAnswer",2,"TRACE", false);
			 int min, max;
			 min = questions.get(questionIndex).minValue;
			 max = questions.get(questionIndex).maxValue;
			 final ArrayList<String> values = new ArrayList();
			 for(int i=min;i<=max;i++){
				 values.add(String.valueOf(i));
			 }
    		
			 pickListItems = new String[values.size()];       		
			 pickListItems = values.toArray(pickListItems);
			 pickListAdapter = new RadioAnswerAdapter(this,pickListItems,questions.get(questionIndex).responses!=null?questions.get(questionIndex).responses.get(0):""); 			
		
			 pickListView.setAdapter(pickListAdapter);
			 pickListView.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(view != null){
						RadioButton rb = view.findViewById(R.id.radioBtn);
						rb.setChecked(!rb.isChecked());
					}
					
					// Only the label is stored for ranges; answerIds and answerScores are not
					// changed.
					ArrayList<String> answers = new ArrayList<String>();
					answers.add(values.get(position));
					AppLogger.trace("loadRangePickListItems  - onItemClick - "+values.get(position), "SurveyAnswer",2,"TRACE", false);
					questions.get(questionIndex).responses = answers;
					
					SurveyAnswerActivity.this.pickListAdapter.selectedPosition = position;
					SurveyAnswerActivity.this.pickListAdapter.selectedValue = questions.get(questionIndex).responses!=null?questions.get(questionIndex).responses.get(0):"";
					SurveyAnswerActivity.this.pickListAdapter.notifyDataSetChanged();
				}
			});
		 		
		 }catch(Exception ex){
			 AppLogger.logException("getPickList", ex, getClass().getSimpleName(), true);
		 }
	 }
	 
	 /**
	  * Reads the answer options for a question in this survey into SurveyAnswer objects. Returns
	  * an empty list when the cursor is null or has no rows. A failure, such as an AnswerID that
	  * is not an integer, is logged and the rows read so far are returned.
	  */
	 public final ArrayList<SurveyAnswer> loadSurveyAnswers(int questionId)
	 {
		 ArrayList<SurveyAnswer> answerList = new ArrayList<SurveyAnswer>();
		 
		 try {
			 
			 AppLogger.trace("loadSurveyAnswer ","SurveyAnswer",2,"TRACE", false);
			 
			 Cursor answersCursor = PromoAdapterContext.getSurveyAnswers(questionId,surveyId);
			 
	     	 if(answersCursor != null)
	     	 {
	     		 if (answersCursor.moveToFirst()) {
	     			 do {
		            	SurveyAnswer answer = new SurveyAnswer();
		            	
		            	// AnswerID and AnswerType are read as strings and parsed, while score and
		            	// weightage use the cursor's typed getters.
		            	answer.answerId = Integer.valueOf(answersCursor.getString(answersCursor.getColumnIndex("AnswerID")))	;
						answer.title =  answersCursor.getString(answersCursor.getColumnIndex("AnswerTitle"));
						answer.answerType =  Integer.valueOf(answersCursor.getString(answersCursor.getColumnIndex("AnswerType")));
						answer.score = answersCursor.getFloat(answersCursor.getColumnIndex("AnswerScore"));
						answer.weightage = answersCursor.getInt(answersCursor.getColumnIndex("AnswerWeightage"));
						answerList.add(answer);
	     			 } while (answersCursor.moveToNext());
	     		 }
	     		 answersCursor.close();
	         }
	     	
		 } catch (Exception e) {
			AppLogger.logException("loadSurveyAnswer",e,getClass().getSimpleName(),true);
		 }
     	  		 	
		return answerList;
	 }
	 
	 /**
	  * Shows the options as checkboxes inside pickListView. It ticks those whose title exactly
	  * equals one of the stored responses and seeds selectedChoices with them. The adapter draws
	  * from selectedChoices, and the click handler below updates that same list.
	  */
	 public final void showMultipleChoiceDialog(int questionIndex,ArrayList<ItemDetail> questions)
	 {
		 try {
			
			AppLogger.trace("getMultipleChoiceDialog ","SurveyAnswer",2,"TRACE", false);
			final ArrayList<SurveyAnswer> answerList = loadSurveyAnswers(questions.get(questionIndex).questionId);
		
	        String[] strEntries = new String[answerList.size()];
	        
	        
	        for(int i=0; i < answerList.size(); i++)
	    	{
	    		strEntries[i] = answerList.get(i).title;
	    	}
	        
			checkedStates = new boolean[strEntries.length];
			selectedChoices = new ArrayList<SurveyAnswer>();
			
			
			// For each option it scans the stored responses and stops at the first exact title
			// match, so each option is added to selectedChoices at most once.
			for(int i = 0;i<checkedStates.length;i++)
			{
				if(questions.get(questionIndex).responses != null)
				{
					for(int j = 0;j < questions.get(questionIndex).responses.size();j++)
					{
						if(questions.get(questionIndex).responses.get(j) != null && questions.get(questionIndex).responses.get(j).equals(strEntries[i]))
						{
							checkedStates[i] = true;
							selectedChoices.add(answerList.get(i));
							break; 
						}
					}
				}
			}
		
			CheckboxAnswerAdapter cbAnswerAdapter = new CheckboxAnswerAdapter(this, selectedChoices, answerList);
			pickListView.setAdapter(cbAnswerAdapter); 
			pickListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppLogger.trace("getMultipleChoiceDialog lvPickList clciked ==  " +answerList.get(position),"SurveyAnswer",2,"TRACE", false);
					// Flips the tapped row's checkbox and then brings selectedChoices in line with
					// the new state: any existing entry is removed first, then it is added back
					// only if checked.
					if(view != null){
						CheckBox rb = view.findViewById(R.id.cbSelection);
						rb.setChecked(!rb.isChecked());
					
						for(int i=0;i<selectedChoices.size();i++) {
							if(selectedChoices.get(i).equals(answerList.get(position))) {
								//if containing, remove it to avoid duplication.
								selectedChoices.remove(i);
								break;
							}
						}
						//if checked, add to selected choices
						if(rb.isChecked()){
							selectedChoices.add(answerList.get(position));
						} else { //if not checked, remove.
							selectedChoices.remove(answerList.get(position));
						}
					}
				}
			});
		 } catch (Exception e) {
			 AppLogger.logException("getMultipleChoiceDialog", e,this.getClass().getSimpleName(),true);
		}		
	 }
	 
	 /**
	  * Opens the system date dialog at the stored answer, or at today if there is none.
	  * SurveyDateSetListener is given this activity to handle the chosen date.
	  */
	 public final void showDatePicker(){
		 try {
			 int day,month,year;
			 String answer = questions.get(questionIndex).responses!=null?questions.get(questionIndex).responses.get(0):"";
			 // stored answer is in yyyy-MM-dd form
			 if(!answer.equals(""))
			 {
				 // Splits the stored yyyy-MM-dd string by position: characters 0-3 are the year,
				 // 5-6 the month and 8 onward the day. The month is reduced by one because
				 // DatePickerDialog counts months from 0.
				 year = Integer.valueOf(answer.substring(0,4));
				 month = Integer.valueOf(answer.substring(5,7))-1;
				 day = Integer.valueOf(answer.substring(8));
			 } else {
				 final Calendar c = Calendar.getInstance();
				 day = c.get(Calendar.DAY_OF_MONTH);
				 month = c.get(Calendar.MONTH);
				 year = c.get(Calendar.YEAR);
			 }
			 //Use Android defined DatePickerDialog.
			 final DatePickerDialog dlgDatePicker = new DatePickerDialog(this, new SurveyDateSetListener(this), year, month, day);
			 dlgDatePicker.show();
		} catch (Exception e) {
			AppLogger.logException("getDatePicker", e,this.getClass().getSimpleName(),true);
		} 
	 }
	 
	/**
	 * Handles the done item with id 27; other ids go to the base class.
	 */
	@Override
	public final void onToolbarMenuItemSelected(int itemId) {
		try {
			int menuID = itemId;
			switch(menuID) 
			{
					//done
				case 27: 
					AppLogger.trace("MENU_ITEM_DONE: mandatory question "+ questions.get(questionIndex).mandatory,"SurveyAnswer",2,"TRACE", false);
					AppLogger.trace("MENU_ITEM_DONE : survey response "+ questions.get(questionIndex).responses,"SurveyAnswer",2,"TRACE", false);					
					// Saving is blocked in two cases: a mandatory multiple-selection question with
					// nothing ticked, or any other question whose responses are null, whether
					// mandatory or not. A blank optional text question therefore also shows the
					// toast.
					if((questions.get(questionIndex).mandatory == 1 && finalAnswerType == 1 
							&& (selectedChoices == null || selectedChoices.size() == 0))
							|| (finalAnswerType != 1 && questions.get(questionIndex).responses == null)) {
						
						Toast.makeText(this, getString(R.string.Msg_CompleteMandatotyQuestion), Toast.LENGTH_SHORT).show();
						
						return; //don't update survey response.
					} 
					saveResponse(); 
					break;
					
				default:		
						super.onToolbarMenuItemSelected(menuID);		
			}
		} catch (Exception e) {
			AppLogger.logException("onToolBarMenuItemSelected", e, getClass().getSimpleName(),true);
		}
	}

	/**
	 * If an answer exists the user is asked whether to save. Otherwise the answer fields are
	 * cleared and the list is returned with RESULT_CANCELED.
	 */
	@Override
	public final void onBackPressed() {
		try {
			AppLogger.trace("onBackPressed ","SurveyAnswer",2,"TRACE", false);
			if(questions.get(questionIndex).responses!=null) {
				showSaveResponseAlert();
			} else {
				questions.get(questionIndex).responses=null;
				questions.get(questionIndex).answerIds=null;
				questions.get(questionIndex).answerScores=null;
				
				Intent intent = new Intent();
				// NEXT_POSITION is questionNumber, which equals the index of the following
				// question.
				final int nextPos = questionNumber;

				intent.putExtra("NEXT_POSITION",nextPos);
				intent.putExtra("SurveyDatas", questions);
	        	setResult(RESULT_CANCELED,intent);
	        	finish();
			}
		} catch (Exception e) {
			AppLogger.logException("onBackPressed", e, "SurveyAnswer", true);
		}
	}

	/**
	 * Repeats the back handling for the back key and returns true so the key is consumed; every
	 * other key returns false.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    try {
			switch (keyCode) { 
				case KeyEvent.KEYCODE_BACK:
					 
					if(questions.get(questionIndex).responses!=null)
					{
						showSaveResponseAlert();
					} else {
						questions.get(questionIndex).responses=null;
						questions.get(questionIndex).answerIds=null;
						questions.get(questionIndex).answerScores=null;
						
						Intent intent = new Intent();
						final int nextPos = questionNumber;
						
						intent.putExtra("NEXT_POSITION",nextPos);
						intent.putExtra("SurveyDatas", questions);			
						
			        	setResult(RESULT_CANCELED,intent);
			        	finish();
					}
					handled = true;
					break; 
			} 
			return handled;
		} catch (Exception e) {
			AppLogger.logException("onKeyDown", e, getClass().getSimpleName(), true);
		}
		return handled;
	}
	
	
	/**
	 * Copies the pending answer into the question and returns the whole list with RESULT_OK, then
	 * closes. For multiple selection it turns selectedChoices into parallel lists of titles, ids
	 * and scores.
	 */
	public final void saveResponse()
	{
		try {			
			AppLogger.trace("btnSaveResponse ","SurveyAnswer",2,"TRACE", false);
			
			if(questionType == 1)
			{
				AppLogger.trace("btnSaveResponse - SURVEY_QZNTYPE_CHOICE ","SurveyAnswer",2,"TRACE", false);
				if(finalAnswerType == 0)
				{
					//Pick List(radio)
					if(textAnswers!=null && textAnswers.size()>0) 
					{
						questions.get(questionIndex).responses=textAnswers;
					}
			    } else {
					
					ArrayList<String> answerTitles = new ArrayList<String>();
					ArrayList<String> answerIDs = new ArrayList<String>();
					ArrayList<String> scores = new ArrayList<String>();
					
					if(selectedChoices!=null)
					{
						for(int count = 0;count < selectedChoices.size();count++)
						{
							answerTitles.add(selectedChoices.get(count).title);
							answerIDs.add(String.valueOf(selectedChoices.get(count).answerId));
							scores.add(String.valueOf(selectedChoices.get(count).score));
						}
					}
					
					// Writes the lists whenever the options list was built, even with nothing
					// ticked. Example: 3 options and none ticked store empty lists instead of
					// null.
					if(answerTitles.size() > 0 || (checkedStates != null && checkedStates.length > 0))
					{
						questions.get(questionIndex).responses=answerTitles;
						questions.get(questionIndex).answerIds=answerIDs;
						questions.get(questionIndex).answerScores=scores;
					}
			    }
				
			} else if(questionType == 2 || questionType == 5 || questionType == 3) {
				AppLogger.trace("btnSaveResponse - NUMERICTEXT  OR ALPHANUMERICTEXT OR RANGENUMERICTEXT","SurveyAnswer",2,"TRACE", false);
	    		//Numeric or Alphanumeric or Range Numeric 
				if(textAnswers!=null && textAnswers.size()>0) 
				{
					questions.get(questionIndex).responses = textAnswers;
				}
			}

			// The caller receives the next position, a header flag of false, whether the save came
			// from the back prompt, and the updated list.
			Intent intent = new Intent();
			final int nextPos = questionNumber;
	    	
			intent.putExtra("NEXT_POSITION",nextPos);
	    	intent.putExtra("isHeader", false);
	    	intent.putExtra("isBackPressed", backPressed);
	    	intent.putExtra("SurveyDatas", questions);
	    	
	    	setResult(RESULT_OK,intent);
	    	finish();
		} catch (Exception e) {
			AppLogger.logException("btnSaveResponse", e, getClass().getSimpleName(),true);
		}
	}


	/**
	 * Non-cancelable prompt shown when leaving an answered question. Yes marks backPressed and
	 * saves with RESULT_OK. No only finishes without calling setResult, so the caller gets the
	 * default result.
	 */
	public final void showSaveResponseAlert(){
		try {
			//prompt to save or not
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Msg_Prompt));
			builder
					.setMessage(getString(R.string.Msg_ConfirmSurveyResponse))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Msg_Yes),
							new DebouncedDialogClickListener() {
								@Override
								public final void handleClick(DialogInterface dialog, int id) {
									AppLogger.trace("Yes clicked", getClass().getSimpleName(),3,"NAV", false);
									backPressed = true;
									saveResponse();
									dialog.dismiss();

								}
							})
					.setNegativeButton(getString(R.string.Msg_No),
							new DebouncedDialogClickListener() {
								@Override
								public final void handleClick(DialogInterface dialog, int id) {
									AppLogger.trace("No clicked", getClass().getSimpleName() ,3,"NAV", false);
									dialog.dismiss();

									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();	
		} catch (Exception e) {
			AppLogger.logException("saveResponseAlert", e,"SurveyAnswer",true);
		}

	}
	
	/**
	 * Draws multiple-selection rows from the shared row layout, hiding the radio part and showing
	 * the checkbox. checkedEntries is read only here; the activity's click handler changes it.
	 */
	public final class CheckboxAnswerAdapter extends BaseAdapter {
		 
		public final ArrayList<SurveyAnswer> entries;
		public final ArrayList<SurveyAnswer> checkedEntries;//for read only
		public final Context context;
	 
		public CheckboxAnswerAdapter(Context context,ArrayList<SurveyAnswer> checkedEntries, ArrayList<SurveyAnswer> entries) {
			this.context = context;
			this.checkedEntries = checkedEntries;
			this.entries = entries;
	 
		}
	 
		
		@Override
		public final int getCount() {
			return entries.size();
		}

		/**
		 * Returns no item and id 0; click handlers look up answers by position instead.
		 */
		@Override
		public final Object getItem(int position) {

			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View view, ViewGroup viewGroup) {
			try {
				CheckboxViewHolder holder;
				
				if (view == null) {
					holder = new CheckboxViewHolder();
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.survey_cblist_row, null);
					
					RadioButton radioButton = ((RadioButton)view.findViewById(R.id.radioBtn));
				
					holder.radioContainer = (LinearLayout)view.findViewById(R.id.llRadioBtn); 
					holder.checkBox = (CheckBox)view.findViewById(R.id.cbSelection);
					
					TextView tvSelectTxt = ((TextView)view.findViewById(R.id.tvSelectTxt));
					
					view.setTag(holder);
				} else {
					holder = (CheckboxViewHolder) view.getTag();
				}
				// Views whose tag is not a holder are returned unchanged.
				if(holder==null)
					return view;
				
				holder.radioContainer.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setText(entries.get(position).title);
				
				// A row is ticked when any selected entry has the same title, ignoring case.
				for (SurveyAnswer entry : checkedEntries) {
					if (entry.title.equalsIgnoreCase(entries.get(position).title)) {
						holder.checkBox.setChecked(true);
						break;
					} else {
						holder.checkBox.setChecked(false);
					}
				}
				
			} catch (Exception e) {
				AppLogger.logException("getView", e,CheckboxAnswerAdapter.class.getSimpleName(),true);
			}
			
			return view;
		}	 
		public final class CheckboxViewHolder {
			public LinearLayout radioContainer;
			public CheckBox checkBox;
		}
	}
	
	/**
	 * Draws single-choice rows from the shared row layout, hiding the checkbox part. Both the
	 * stored-answer list and the range list use it.
	 */
	public final class RadioAnswerAdapter extends BaseAdapter {
		public final Context context;
		public final String[] items;
		/**
		 * -1 means no row was clicked yet; click handlers set this and selectedValue to the same
		 * row.
		 */
		public int selectedPosition = -1;
		public String selectedValue;

		public RadioAnswerAdapter(Context context, String[] items, String selectedValue) {
			this.context = context;
			this.items = items;
			this.selectedValue = selectedValue;
		}
		
		@Override
		public final int getCount() {
			return items.length;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {			
			try {
				RadioViewHolder holder;

				if (convertView == null) {
					holder = new RadioViewHolder();
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.survey_cblist_row, null);
					RadioButton radioButton = ((RadioButton)convertView.findViewById(R.id.radioBtn));
					
					holder.radioButton = radioButton;
					holder.radioContainer = (LinearLayout)convertView.findViewById(R.id.llRadioBtn);
					holder.checkBox	= (CheckBox)convertView.findViewById(R.id.cbSelection);
						
					TextView tvSelectTxt = ((TextView)convertView.findViewById(R.id.tvSelectTxt));
					holder.textView = tvSelectTxt;
					
					convertView.setTag(holder);
				} else {
					holder = (RadioViewHolder) convertView.getTag();
				}
				if(holder==null)
					return convertView;
				
				if (selectedPosition == position) {	
					holder.radioButton.setChecked(true);		
				} else {
					holder.radioButton.setChecked(false);
				}
				
				// Compares trimmed labels ignoring case. This check runs last, so the radio
				// button's state follows selectedValue.
				if (selectedValue != null && selectedValue.trim().equalsIgnoreCase(items[position].trim())) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
				
				holder.checkBox.setVisibility(View.GONE);				
				holder.radioContainer.setVisibility(View.VISIBLE);				
				holder.textView.setText(items[position]);
				
			} catch (Exception e) {
				AppLogger.logException("getView", e, RadioAnswerAdapter.class.getSimpleName(), true);
			}		
			
			return convertView;
		}
		
		/**
		 * Holds the row's views so recycled rows skip the lookups.
		 */
		public final class RadioViewHolder {
			public RadioButton radioButton;
			public TextView textView;
			public LinearLayout radioContainer;
			public CheckBox checkBox;
		}
		
	}
}

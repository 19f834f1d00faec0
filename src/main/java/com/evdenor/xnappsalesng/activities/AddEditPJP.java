/*
 * Lets the user build a journey-plan change request for one date by picking beats in a dialog,
 * then ticking the sub stockists those beats load, and saves it through RouteRepository. onCreate
 * calls initializeViews, which reads the date and any existing request from the intent, wires the
 * views and prepares editedPjp; for a new or rejected request it then calls loadBeats. The beat
 * selection, the subStockistList shared with SubStockistAdapter, and the distance field feed
 * validate and then save, which the toolbar done item triggers. Requests in any status other than
 * rejected (3) are shown read-only.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.model2.CalendarEvent;
import app.model2.SessionInfo;
import app.promotion.RouteRepository;
import app.ui2.DropDownAdapter;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import app.ui.listeners.PjpBeatToggleListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * AddEditPJP/ Edit PJP- Sub Stockist Selection screen
 * shows the list of sub stockist matching with the selected beat in AddPJP & PJP screen.
 */
public class AddEditPJP extends BaseNavigationActivity
{
	public TextView beatTextView,subStockistTitle;
	public ListView subStockistListView;
	public EditText distanceEditText;
	public int seqDay,seqWeek;
	/**
	 * Shared with SubStockistAdapter as the same list instance, so clearing or refilling it here
	 * followed by notifyDataSetChanged is what refreshes the rows.
	 */
	public final ArrayList<SessionInfo> subStockistList = new ArrayList<SessionInfo>();
	public ArrayList<SessionInfo> beatList;
	/**
	 * For a rejected request editedPjp is set to the same object as pjpRequest, so writes to one
	 * are seen through the other.
	 */
	public CalendarEvent editedPjp,pjpRequest;
	public String pjpDate;

	public SubStockistAdapter subStockistAdapter;

	public RecyclerView beatListView;
	public DropDownAdapter beatListAdapter;
	public Dialog beatDialog;
	public static final int DEFAULT_INDEX = 0;

	public PjpBeatToggleListener beatItemListener;

	public LinearLayoutManager beatLayoutManager;
	/**
	 * Initializes member field and binders to layout views and to their events.
	 */
	public final void initializeViews()
	{
		try{
			// The date arrives as yyyy-MM-dd; it is reformatted for the header and reused later
			// for the week/day lookup and the editedPjp dates.
			this.pjpDate = this.getIntent().getStringExtra("com.evdenor.xnappsalesng.intentdata.pJPDate");
			this.pjpRequest = this.getIntent().getParcelableExtra("com.evdenor.xnappsalesng.intentdata.pJpRequest");
			TextView headerDateView = (TextView) this.findViewById(R.id.tv_PJPDate);
			headerDateView.setText(CommonUtils.convertDateFormat(this.pjpDate,
																"yyyy-MM-dd",
																"dd MMMM yyyy"));
			subStockistListView = (ListView) this.findViewById(R.id.lvSubStockist);
			distanceEditText 	= (EditText) this.findViewById(R.id.et_distance);
			beatList		    = new ArrayList<>();
			beatTextView 	    = (TextView) this.findViewById(R.id.spinnerBeat);
			subStockistTitle=(TextView)findViewById(R.id.tvSubStockistTitle);
			beatDialog=new Dialog(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			// The dropdown layout is inflated without a parent because it becomes the content of
			// beatDialog rather than part of the activity layout.
			View view = inflater.inflate(R.layout.custom_spinner_dropdown_item, null);
			beatListView    = view.findViewById(R.id.rvSpinnerBeatList);
			View selectImage=view.findViewById(R.id.IvSettingsSpinner);
			// The dialog's confirm image turns the ticked beats into comma-joined names for the
			// text view and comma-joined ids for the query, e.g. ticked beats A (id 7) and B (id
			// 9) give "A,B" and "7,9".
			selectImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String selectedBeat = "";
						String ids = "";
						if (beatList != null) {
							for (SessionInfo beat : beatList) {
								if (beat.enabled) {
									selectedBeat += beat.token + ",";
									ids += beat.id + ",";
								}
							}
							// The trailing comma left by the loop is cut at its last index; with
							// no beat ticked the sub stockist list is emptied instead of queried,
							// and the empty list then fails validation.
							if (selectedBeat.length() > 0) {
								selectedBeat = selectedBeat.substring(0, selectedBeat.lastIndexOf(","));
								ids = ids.substring(0, ids.lastIndexOf(","));
								loadSubStockists(ids);
							}else{
								subStockistList.clear();
							}
						}
						AppLogger.trace("Selected beatName:" + selectedBeat, "AddNewPJPActivity", 2, "TRACE", false);
						// Selecting beats clears earlier validation errors on both the beat field
						// and the sub stockist title.
						beatTextView.setError(null);
						subStockistTitle.setError(null);
						beatTextView.setText(selectedBeat);
						subStockistAdapter.notifyDataSetChanged();
					}catch (Exception ex){
						AppLogger.logException("updateBeatTextView", ex, "AddNewPJPActivity", true);
					}
					beatDialog.dismiss();
				}
			});
			beatDialog.setContentView(view);
			beatDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			ColorDrawable transparentBackground = new ColorDrawable(Color.TRANSPARENT);
			// Insets of 30 on the sides and 150 on top and bottom leave a transparent margin
			// around the full-screen dialog window.
			InsetDrawable insetDrawable = new InsetDrawable(transparentBackground, 30, 150, 30, 150);
			beatDialog.getWindow().setBackgroundDrawable(insetDrawable);
			beatTextView.setOnClickListener(new DebouncedViewClickListener() {
				@Override
				public void handleClick(View v) {
					beatDialog.show();
					// The adapter is refreshed each time the dialog opens so its rows show the
					// current enabled flags of beatList.
					beatListAdapter.notifyDataSetChanged();
				}
			});
			// The adapter must exist before any loadSubStockists call, because that method calls
			// notifyDataSetChanged on it.
			this.subStockistAdapter = new SubStockistAdapter(this, subStockistList);
			subStockistListView.setAdapter(subStockistAdapter);
			subStockistListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					AppLogger.trace("getMultipleChoiceDialog lvPickList clciked ==  "+subStockistList.get(position), "SurveyAnswer", 2, "TRACE", false);
					// Rows can be toggled only while editing is allowed: a new request, or one in
					// status 3 (Rejected in the status switch below).
					if((view != null) && ((pjpRequest == null) || (pjpRequest != null && pjpRequest.status == 3)))
					{
						subStockistList.get(position).enabled = !(subStockistList.get(position).enabled);
						subStockistTitle.setError(null);
						subStockistAdapter.notifyDataSetChanged();
					}
				}
			});
			// A new request stays editable, shows Pending, and builds editedPjp from the date; the
			// week and day sequence come from RouteRepository.getWeekDay.
			if (this.pjpRequest == null)
			{
				beatTextView.setEnabled(true);
				beatTextView.setClickable(true);
				subStockistListView.setClickable(true);
				distanceEditText.setEnabled(true);

				TextView statusView = (TextView) findViewById(R.id.tv_Status);
				statusView.setText(getString(R.string.LblText_CustomerStatus) + " Pending");
				RouteRepository routeContext = new RouteRepository(this, 4);
				HashMap<String,Integer> data = routeContext.getWeekDay(this.pjpDate);
				// Unboxing these Integer values throws if a key is absent; the outer catch then
				// logs it and initialization stops here.
				this.seqDay		= data.get("SeqDay");
				this.seqWeek	= data.get("SeqWeek");

				this.editedPjp = new CalendarEvent();
				this.editedPjp.calenderDate = CommonUtils.convertDateFormat(this.pjpDate,
																	    "yyyy-MM-dd",
																		"yyyy-MM-dd HH:mm:ss");
				this.editedPjp.jpMonth = CommonUtils.convertDateFormat(this.pjpDate,
						"yyyy-MM-dd",
						"MM/yyyy");
				this.editedPjp.requestDate = CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss");
				this.editedPjp.seqDay = this.seqDay;
				this.editedPjp.seqWeek = this.seqWeek;
				return;
			}
			// An existing request supplies its own week and day sequence instead of looking them
			// up.
			this.seqDay = this.pjpRequest.seqDay;
			this.seqWeek = this.pjpRequest.seqWeek;
			TextView statusView = (TextView) findViewById(R.id.tv_Status);
			String statusLabel = getString(R.string.LblText_CustomerStatus) + " ";
			String statusText;
			try
			{
				switch (this.pjpRequest.status)
				{
					case 0:
						statusText = "Pending";
						break;
					case 1:
						statusText = "Submitted";
						break;
					case 2:
						statusText = "Approved";
						break;
					case 3:
						statusText = "Rejected";
						break;
					case 4:
						statusText = "Resubmitted";
						break;
					default:
						statusText = "";
						break;
				}
			}
			catch (Exception ex)
			{
				AppLogger.logException("getPJPStatusText", ex, "CommonMethods", true);
				statusText = "";
			}
			statusView.setText(statusLabel + statusText);
			this.beatTextView.setText(String.valueOf(this.pjpRequest.beatNames));
			this.distanceEditText.setText(String.valueOf(this.pjpRequest.distance));
			// An empty argument makes loadSubStockists read the stockists saved with this request
			// rather than those of the template beats.
			loadSubStockists("");
			// A rejected request is edited in place, so the controls stay enabled; every other
			// status locks the beat, list and distance inputs.
			if (this.pjpRequest.status == 3)
			{
				this.editedPjp = this.pjpRequest;
				return;
			}
			this.beatTextView.setEnabled(false);
			this.beatTextView.setClickable(false);
			this.subStockistListView.setClickable(false);
			this.distanceEditText.setEnabled(false);
		}
		catch(Exception ex)
		{
			AppLogger.logException("initialize", ex, "AddNewPJPActivity", true);
		}
	}
	/**
	 * Supplies the layout that the base activity inflates.
	 */
	@Override
	public final int getContentLayoutId()
	{
		return R.layout.activity_add_edit_pjp;
	}
	/**
	 * load data required for rendering beats list
	 */
	public final void loadBeats()
	{
		String beatNames = "";
		String beatIds   = "";
		ArrayList<SessionInfo> routes = new ArrayList<>();
		Cursor dataCursor = null;
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		try {
			// Groups the template by beat, concatenating the week and day sequences each beat is
			// planned on, so one row per beat carries all its planned slots.
			String sqlQuery = "SELECT DISTINCT JP.BeatID AS BeatID, JP.BeatCode AS BeatCode, JP.BeatName AS BeatName,JP.JourneyPlanNumber AS JourneyPlanNumber, JP.LocationID ,JP.LocationCode, JP.LocationName, GROUP_CONCAT(JP.SequenceWeek) AS SequenceWeek ,GROUP_CONCAT(JP.SequenceDay) AS SequenceDay FROM xnJPTemplate AS JP GROUP BY  BeatID ORDER BY JP.SequenceNumber, JP.BeatName ";

			dataCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(sqlQuery,params);
			if (dataCursor != null && dataCursor.moveToFirst())
			{
				do {
					SessionInfo session = new SessionInfo();
					session.id = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("BeatID"));
					session.token = dataCursor.getString(dataCursor.getColumnIndexOrThrow("BeatName"));
					// For a rejected request with saved beat names, a beat is ticked when its name
					// is in that comma-split list; its id is not gathered, so the sub stockists
					// stay those loaded from the request.
					if(this.pjpRequest != null && this.pjpRequest.status == 3 && !this.pjpRequest.beatNames.isEmpty())
					{
						session.enabled = Arrays.asList(this.pjpRequest.beatNames.split(",")).contains(session.token);
					}
					// otherwise preselect the beats planned for this week and day
					else if ((dataCursor.getString(dataCursor.getColumnIndexOrThrow("SequenceWeek")).contains(String.valueOf(this.seqWeek))) && (dataCursor.getString(dataCursor.getColumnIndexOrThrow("SequenceDay")).contains(String.valueOf(this.seqDay))))
					{
						// Example: seqWeek 2 and seqDay 5 with SequenceWeek "2,4" and SequenceDay
						// "5" pass both text checks, so the beat is preselected and its name and
						// id are collected.
						session.enabled = true;
						beatNames += session.token + ",";
						beatIds += session.id + ",";
					}
					else
					{
						session.enabled = false;
					}
					beatList.add(session);
				} while (dataCursor.moveToNext());
			}
			// The dropdown adapter is built only after beatList is filled, and the beat text and
			// sub stockist load happen only when at least one beat was preselected.
			setupBeatList();
			if(beatIds.length() > 0)
			{
				beatNames = beatNames.substring(0,beatNames.lastIndexOf(","));
				beatTextView.setText(beatNames);
				beatIds = beatIds.substring(0,beatIds.lastIndexOf(","));
				loadSubStockists(beatIds);
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("loadBeatSelectionData", ex, this.getClass().getSimpleName(), true);
		}
		finally
		{
			// The cursor is closed in finally so it is released even when reading a row throws.
			if (dataCursor != null && (!dataCursor.isClosed()))
			{
				dataCursor.close();
			}
		}
	}
	/**
	 * loads all sub stockists
	 *
	 * @param beatIds: beats of which sub stockists are required; when empty, those of the current request are loaded
     */
	public final void loadSubStockists(String beatIds)
	{
		Cursor dataCursor = null;
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// The list is cleared first so each call replaces, rather than appends to, the stockists
		// shown.
		this.subStockistList.clear();
		try {
			String query;
			if(beatIds != null && !beatIds.isEmpty())
			{
				// The key names the ?BeatIds placeholder of the query, filled with the
				// comma-joined ids built by the callers, e.g. "7,9".
				params.put("\\?BeatIds",beatIds);
				query = "SELECT DISTINCT JP.BeatID AS BeatID, JP.TenantID , JP.JourneyPlanNumber AS JourneyPlanNumber, JP.LocationID ,JP.LocationName  FROM xnJPTemplate AS JP WHERE JP.BeatID IN (?BeatIds) GROUP BY JP.LocationID ORDER BY JP.SequenceNumber, JP.LocationName ";
			}
			else
			{
				// This branch reads pjpRequest, so it runs only for an existing request; for a new
				// one callers pass non-empty beat ids.
				params.put("\\?JPSubmitID",String.valueOf(this.pjpRequest.submitId));
				params.put("\\?RouteKey",String.valueOf(this.pjpRequest.routeKey));
				query = "SELECT DISTINCT JPRD.BeatID AS BeatID,JPRD.TenantID ,JP.JourneyPlanNumber AS JourneyPlanNumber, JPRD.LocationID ,JPT.LocationName FROM RtJPChangeRequest AS JP  INNER JOIN RtJPChangeRequestDetails AS JPRD  ON JP.JPSubmitID = JPRD.JPSubmitID AND JPRD.RouteKey = JP.RouteKey  LEFT JOIN xnJPTemplate AS JPT  ON JPRD.LocationID = JPT.LocationID   WHERE JP.JPSubmitID = ?JPSubmitID AND JP.RouteKey = ?RouteKey AND JPRD.IsActive = 1 GROUP BY JPT.LocationID ORDER BY JPRD.SequenceNumber,JPT.LocationName ";
			}
			dataCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query,params);
			if (dataCursor != null && dataCursor.moveToFirst())
			{
				do
				{
					SessionInfo subStockist = new SessionInfo();
					// SessionInfo fields are reused for stockist data: rating holds the location
					// id, userName its name, level the journey plan number and count the tenant
					// id.
					subStockist.id = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("BeatID"));
					subStockist.rating = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("LocationID"));
					subStockist.userName = dataCursor.getString(dataCursor.getColumnIndexOrThrow("LocationName"));
					subStockist.level = dataCursor.getInt(dataCursor.getColumnIndexOrThrow("JourneyPlanNumber"));
					subStockist.count=dataCursor.getInt(dataCursor.getColumnIndexOrThrow("TenantID"));
					// Each loaded stockist starts ticked, so the user unticks the ones to leave
					// out.
					subStockist.enabled = true;
					this.subStockistList.add(subStockist);
				} while (dataCursor.moveToNext());
			}
			this.subStockistAdapter.notifyDataSetChanged();
		}
		catch (Exception ex)
		{
			AppLogger.logException("loadBeatSelectionData", ex, this.getClass().getSimpleName(), true);
		}
		finally
		{
			if (dataCursor != null && (!dataCursor.isClosed()))
			{
				dataCursor.close();
			}
		}
	}
	/**
	 * saves the selected sub stockists against their respective jp's
	 */
	public final void save()
	{
		try{
			// Only a new or rejected request is saved; any other status just closes the screen
			// with RESULT_CANCELED.
			if((this.pjpRequest == null || this.pjpRequest.status== 3))
			{
				if (validate())
				{
					// Status becomes 1 (Submitted) for a new request or 4 (Resubmitted) for a
					// rejected one; because editedPjp is pjpRequest in the rejected case, this
					// also changes pjpRequest.status.
					this.editedPjp.status = (this.pjpRequest == null) ? 1 : 4;
					// Parsing cannot fail here because validate has already rejected empty and
					// non-numeric distances.
					this.editedPjp.distance = Double.parseDouble(this.distanceEditText.getText().toString());
					RouteRepository routeContext = new RouteRepository(this, 4);
					if(!routeContext.insertJourneyPlan(this.editedPjp,this.subStockistList))
					{
						Toast.makeText(this, getResources().getString(R.string.Msg_ErrorOccurred), Toast.LENGTH_LONG).show();
						// A rejected request goes back to status 3, so a retry is saved again.
						if (this.pjpRequest != null)
						{
							this.pjpRequest.status = 3;
						}
						return;
					}
					setResult(RESULT_OK);
				}
				else
				{
					// On failed validation the screen stays open so the user can correct the
					// marked fields.
					return;
				}
			}
			else
			{
				setResult(RESULT_CANCELED);
			}
			this.finish();
		}
		catch(Exception ex)
		{
			AppLogger.logException("save", ex, this.getClass().getSimpleName(), true);
		}
	}
	/**
	 * intitalizes and binds events to custom list of beats(DropDown) itme listener
     */
	public final void setupBeatList()
	{
		try
		{
			try
			{
				// A failure building the listener is logged on its own so the adapter is still
				// attached, with a null listener.
				beatItemListener = new PjpBeatToggleListener(this);
			}
			catch (Exception ex)
			{
				AppLogger.logException("setEventHandlers", ex, "AddNewPJPActivity", true);
			}
			// The adapter wraps beatList itself, so the enabled flags that loadBeats and the
			// dialog read are the same objects shown in the rows.
			beatListAdapter = new DropDownAdapter(beatList, beatItemListener);
			beatLayoutManager = new LinearLayoutManager(this);
			beatLayoutManager.setOrientation(RecyclerView.VERTICAL);
			beatListView.setLayoutManager(beatLayoutManager);
			beatListView.setAdapter(beatListAdapter);
		}
		catch (Exception ex)
		{
			AppLogger.logException("setAdapter", ex, "AddNewPJPActivity", true);
		}
	}
	/**
	 * validates the mandatory fields
	 *
	 * @return true when validation is successful false otherwise
     */
	public final boolean validate()
	{
		// All three checks run so every missing field is marked at once; the distance field,
		// checked later, takes focus over the beat field.
		View focusView = null;
		boolean isValid = true;
		try
		{
			// Check if Beat is selected or not
			if (TextUtils.isEmpty(this.beatTextView.getText().toString()))
			{
				this.beatTextView.setError(this.getString(R.string.LblText_errorBeatRequired));
				focusView = this.beatTextView;
				isValid = false;
			}
			// Check if distance is added or not
			if (TextUtils.isEmpty(this.distanceEditText.getText().toString()) ||
					(parseDistance(this.distanceEditText.getText().toString()) <= 0))
			{
				// Empty, zero, negative and non-numeric distances are all rejected.
				this.distanceEditText.setError(this.getString(R.string.LblText_errorRequired));
				focusView = this.distanceEditText;
				isValid = false;
			}
			// Check if Sub Stockist is selected or not
			if (this.subStockistList != null && this.subStockistList.size()>0)
			{
				boolean hasEnabledBeat = false;
				for (SessionInfo subStockist : this.subStockistList)
				{
					if (subStockist.enabled)
					{
						// The first ticked stockist's journey plan number becomes the request's
						// journeyPlanNumber, which save then stores.
						this.editedPjp.journeyPlanNumber = subStockist.level;
						hasEnabledBeat = true;
						break;
					}
				}
				if (!hasEnabledBeat)
				{
					isValid = false;
					subStockistTitle.setError(this.getString(R.string.LblText_errorSubStockistRequired));
					Toast.makeText(this, getResources().getString(R.string.LblText_errorSubStockistRequired), Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// An empty list, e.g. after unticking all beats, counts the same as no stockist
				// ticked.
				isValid=false;
				subStockistTitle.setError(this.getString(R.string.LblText_errorSubStockistRequired));
				Toast.makeText(this, getResources().getString(R.string.LblText_errorSubStockistRequired), Toast.LENGTH_LONG).show();
			}
			if (!isValid && focusView != null)
			{
				focusView.requestFocus();
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("validate", ex, this.getClass().getSimpleName(), true);
		}
		return isValid;
	}
	/**
	 * parses the distance text, returning 0 when it is not a number
	 */
	private double parseDistance(String text)
	{
		try
		{
			// Example: "12.5" returns 12.5 and passes validation, while "abc" returns 0 and is
			// rejected as not greater than zero.
			return Double.parseDouble(text);
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}
	/**
	 * Adapter for binding list of Sub stockist data to its respective view
     */
	public final class SubStockistAdapter extends BaseAdapter
	{
		public final ArrayList<SessionInfo> items;
		public final Context context;

		public SubStockistAdapter(Context context, ArrayList<SessionInfo>items )
		{
			this.context	= context;
			this.items		= items;
		}
		@Override
		public final int getCount()
		{
			// The count follows the shared subStockistList, so rows appear or vanish as the
			// activity refills it.
			return this.items.size();
		}
		@Override
		public final Object getItem(int position)
		{
			return null;
		}
		@Override
		public final long getItemId(int position)
		{
			return 0;
		}
		@Override
		public final View getView(int position, View view, ViewGroup parent)
		{
			RowViewHolder row;
			try
			{
				// A new row view is inflated only when none is recycled; the holder kept in the
				// view tag avoids repeated findViewById calls.
				if(view == null)
				{
					row = new RowViewHolder();
					LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.survey_cblist_row, null);
					RadioButton radioBtn = (RadioButton) view.findViewById(R.id.radioBtn);
					row.radioContainer = (LinearLayout) view.findViewById(R.id.llRadioBtn);
					row.checkBox = (CheckBox) view.findViewById(R.id.cbSelection);
					TextView textView = (TextView) view.findViewById(R.id.tvSelectTxt);
					view.setTag(row);
				}
				else
				{
					row = (RowViewHolder) view.getTag();
				}
				if(row != null)
				{
					// The shared row layout offers both a radio group and a checkbox; this list
					// always uses the checkbox.
					row.radioContainer.setVisibility(View.GONE);
					row.checkBox.setVisibility(View.VISIBLE);
					row.checkBox.setText(this.items.get(position).userName);
					// The checkbox mirrors the enabled flag; toggling happens in the list's item
					// click handler, which flips the flag and refreshes.
					row.checkBox.setChecked(this.items.get(position).enabled);
				}
			}
			catch(Exception ex)
			{
				AppLogger.logException("getView", ex, SubStockistAdapter.class.getSimpleName(), true);
			}
			return view;
		}
		/**
		 * a class used to bind list of checkbox with the adapter
         */
		public final class RowViewHolder
		{
			public LinearLayout radioContainer;
			public CheckBox checkBox;
		}
	}
	/**
	 * handle toolbar menu events
	 * done -will persist the selected state of JPs
	 */
	@Override
	public final void onToolbarMenuItemSelected(int itemID)
	{
		try
		{
			switch (itemID)
			{
				// 27 is the same item id passed to setActionBar in onCreate, so this case is the
				// done action that saves.
				case 27:
					AppLogger.trace("eventHandler::Done::Clicked ", "AddNewPJPActivity", 2, "TRACE", false);
					save();
					break;
				default:
					super.onToolbarMenuItemSelected(itemID);
					break;
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("onToolBarMenuItemSelected", ex, this.getClass().getSimpleName(), true);
		}
	}
	/**
	 * adds the actionbar by calling the super class and intializes the member fields(controls),
	 * loads the Beats for a new or rejected request
     */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			AppLogger.trace("onCreate ", "AddNewPJPActivity", 2, "TRACE", false);
			this.setActionBar(null,this.getResources().getString(R.string.LblAdd_new_PJP),1,27);
			// initializeViews must run first: loadBeats needs beatList, seqDay, seqWeek, the
			// dropdown view and the sub stockist adapter it creates.
			this.initializeViews();
			// Beats are loaded only when they can be changed; other requests show the beat names
			// and stockists stored with them.
			if(this.pjpRequest == null || this.pjpRequest.status== 3)
			{
				this.loadBeats();
			}
		}
		catch (Exception ex)
		{
			AppLogger.logException("onCreate", ex, "AddNewPJPActivity", true);
		}
	}
}

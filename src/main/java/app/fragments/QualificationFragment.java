/*
 * Shows the qualification rules of one promotion in an expandable list, inside a screen whose
 * static fields supply the selected promotion and its quantities. onCreateView inflates the
 * layout, and initViews creates the shared items list and copies the plan number and quantities
 * from those static fields. loadPromotionQualificationData then reads product-group rows for that
 * promotion and turns them into category, hierarchy or item groups with their children. The inner
 * adapter reads the same items list live for every group and child. refreshViews later refills
 * items from a slab query scaled by achieved over target quantity, then notifies the adapter.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.logging.AppLogger;
import app.model2.PromotionItem;
import app.sales.PromotionRepository;
import ui.ExpandableAdapterBase;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.QPSAchievementActivity;
import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * All state sits in public fields that the inner adapter and the loaders share. items is created
 * once in initViews and is then only cleared and refilled, so the adapter always reads the current
 * list.
 */
public class QualificationFragment extends Fragment {

	//Fields
	public ArrayList<PromotionItem> items; 
	/**
	 * Created at the end of loadPromotionQualificationData; refreshViews calls it, so it stays
	 * null if that load failed before reaching the adapter.
	 */
	public QualificationAdapter adapter;
	public ExpandableListView listView;
	public View rootView;
	/**
	 * Plan number and quantities are copied from static fields of QPSAchievementDetailsActivity;
	 * loadQualificationForSlab reads these copies, not the static fields.
	 */
	public int promoPlanNumber;
	public int achievedQty;
	public int targetQty;
	/**
	 * -1 means no group is expanded. The starting -2 also differs from -1, so the first click goes
	 * through collapseGroup(-2) before expanding the clicked group.
	 */
	public int expandedGroup = -2;

	//Methods
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Any failure is logged and rootView is still returned, which is null if inflation itself
		// failed.
		try
		{
			AppLogger.trace("onCreateView", "QPSAchievementList", 2, "TRACE", false);
			
			// attachToRoot is false because the fragment framework attaches the returned view to
			// the container itself.
			rootView = inflater.inflate(R.layout.fragment_promotion_details_qualification, container, false);
			
			// initViews must run first: it creates items and finds listView, and the loader uses
			// both.
			initViews();
			loadPromotionQualificationData();
			
		}
		catch(Exception ex)
		{
			AppLogger.logException("onCreateView", ex, "QPSAchievementList", true);
		}
		
		return rootView;
	}

	/**
	 * Takes a snapshot of the static values but does not reset them; refreshViews does that.
	 */
	public final void initViews()
	{
		try
		{
			AppLogger.trace("onCreateView", "QPSAchievementList", 2, "TRACE", false);
			
			items = new ArrayList<PromotionItem>();
			listView = (ExpandableListView) rootView.findViewById(R.id.listView_promotionQualification);
			promoPlanNumber = QPSAchievementDetailsActivity.promoPlanNo;
			achievedQty = QPSAchievementDetailsActivity.achievedQty;
			targetQty = QPSAchievementDetailsActivity.targetQty;
		}
		catch(Exception ex)
		{
			AppLogger.logException("onCreateView", ex, "QPSAchievementList", true);
		}
	}

	/**
	 * Builds the child rows of one category group. It returns an empty list when the cursor is
	 * null or any step throws, and each child gets an empty quantity.
	 */
	public final ArrayList<PromotionItem> loadCategoryQualificationItems(int categoryNumber) 
	{
		ArrayList<PromotionItem> categoryItems = new ArrayList<PromotionItem>();

		try
		{
			AppLogger.trace("loadCategoryQualificationItems", "QPSAchievementList", 2, "TRACE", false);
			
			// In any other language the alternate description column is preferred and the plain
			// one is the fallback.
			String language = AppPreferences.language;
			String descFieldA = "ItemDescriptionA";
			String descFieldB = "ItemDescription";
			
			// Without a language or in English the plain description is read first
			if(language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				descFieldA = "ItemDescription";
				descFieldB = "ItemDescriptionA";
			}

			Cursor cursor;

			PromotionRepository promotionRep = new PromotionRepository(0);

			// A quota code takes precedence; the plan number is used only when the code is
			// empty.
			if(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode!=null && QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode.length() != 0)
				cursor = promotionRep.getCategoryQualificationProductGroup(0, categoryNumber, QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode);
			else
				cursor = promotionRep.getCategoryQualificationProductGroup(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber, categoryNumber, "");

			// A null cursor leaves categoryItems empty; an empty cursor fails moveToFirst and is
			// only closed.
			if (cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						PromotionItem promoItem = new PromotionItem();

						// The fallback is per row: a null or empty value in the preferred column
						// is replaced by the other column's value for that row only.
						String itemDesc = cursor.getString(cursor.getColumnIndex(descFieldA));
						if(itemDesc == null || itemDesc.length() == 0)
							itemDesc = cursor.getString(cursor.getColumnIndex(descFieldB));

						promoItem.code = cursor.getString(cursor.getColumnIndex("ItemCode"));
						promoItem.description = itemDesc;
						promoItem.quantity = "";

						categoryItems.add(promoItem);

					}while (cursor.moveToNext());
				}

				cursor.close();
			}

		}catch (Exception ex){

			AppLogger.logException("loadCategoryQualificationItems", ex, this.getClass().getSimpleName(), true);
		}
		return categoryItems;
	}

	/**
	 * Builds the top-level groups from the promotion's product-group rows, attaches children,
	 * adapts the header for hierarchy groups and installs the adapter.
	 */
	public final void loadPromotionQualificationData() 
	{
		try
		{
			AppLogger.trace("loadPromotionQualificationData", "QPSAchievementList", 2, "TRACE", false);

			// Keeps at most one group expanded at a time
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
			{
				// Trace: with expandedGroup -1, clicking 2 expands 2 and stores 2; clicking 2
				// again collapses it and stores -1; clicking 3 while 2 is open collapses 2,
				// expands 3 and stores 3.
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
				{
					if (expandedGroup != -1) 
						listView.collapseGroup(expandedGroup);
					
					if (expandedGroup != groupPosition) 
					{
						listView.expandGroup(groupPosition);
						expandedGroup = groupPosition;                  
					} 
					else
						expandedGroup = -1;
				
					// Returning true consumes the click, so the list does not also run its own
					// toggle and undo the expand or collapse done here.
					return true;
				}

			});

			Cursor cursor;

			PromotionRepository promotionRep = new PromotionRepository(0);

			// Same precedence as the category query: a non-empty quota code selects rows by code,
			// otherwise by plan number.
			if(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode!=null && QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode.length() != 0)
				cursor = promotionRep.getPromoProductGroupByQuotaCode(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionQuotaCode, true);
			else
				cursor = promotionRep.getPromoProductGroup(QPSAchievementActivity.promoList.get(QPSAchievementDetailsActivity.promoIndex).promotionPlanNumber, true);
			
			
			String language = AppPreferences.language;
			String descFieldA = "ItemDescriptionA";
			String descFieldB = "ItemDescription";

			if(language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				descFieldA = "ItemDescription";
				descFieldB = "ItemDescriptionA";
			}


			// Hierarchy names follow the same language rule as item descriptions.
			String hrnameFieldA = "HierarchyNameA";
			String hrnameFieldB = "HierarchyName";

			if(language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				hrnameFieldA = "HierarchyName";
				hrnameFieldB = "HierarchyNameA";
			}

			// Hierarchy codes already added as groups, so a code appearing on several rows yields
			// one group, built from its first row.
			ArrayList<String> hchCodes = new ArrayList<String>();

			if (cursor != null)
			{
				// Set once any row carries a category; after that no hierarchy children are
				// collected, even for hierarchy groups.
				boolean mayHaveCategories = false;
				
				if (cursor.moveToFirst()) 
				{
					do 
					{
						PromotionItem promoItem = new PromotionItem();

						String hrcode = cursor.getString(cursor.getColumnIndex("ProductHierarchyCode"));
						int categoryNumber = cursor.getInt(cursor.getColumnIndex("ProductCategoryNumber"));
						String promoQty = cursor.getString(cursor.getColumnIndex("Quantity"));
						String promoUOM = cursor.getString(cursor.getColumnIndex("UnitsOfMeasure"));
						int groupNumber = cursor.getInt(cursor.getColumnIndex("GroupNumber"));

						
						promoItem.unitOfMeasure = promoUOM;
						promoItem.groupNumber = groupNumber;
						promoItem.quantity = promoQty;
						
						// A quantity of zero marks the row as OR, any other value as AND; for
						// example "0" gives OR and "12" gives AND. The adapter colours separators
						// by this.
						if(CommonUtils.stringToInt(promoQty) == 0)
							promoItem.condition = "OR";
						else
							promoItem.condition = "AND";
						
						// A positive category number makes the row a category group whose children
						// come from a separate query per category.
						if(categoryNumber > 0)
						{
							mayHaveCategories = true;
							String categoryDesc = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
							String categoryCode = cursor.getString(cursor.getColumnIndex("CategoryCode"));
							
							promoItem.code = categoryCode;
							promoItem.description = categoryDesc;
							
							ArrayList<PromotionItem> categoryItems = loadCategoryQualificationItems(categoryNumber);
							promoItem.childItems = categoryItems;
							
							items.add(promoItem);
						}
						else
						{
							// A hierarchy group gets an empty code, which makes the adapter hide
							// the code column and widen the description.
							if (hrcode != null && hrcode.length() > 0) 
							{
								//Hierarchy attached to Promotion item
								String hrname = cursor.getString(cursor.getColumnIndex(hrnameFieldA));
								if(hrname == null || hrname.length() == 0)
									hrname = cursor.getString(cursor.getColumnIndex(hrnameFieldB));


								promoItem.code = "";
								promoItem.description = hrname;
								promoItem.hierarchyCode = hrcode;


								// Later rows with the same code are dropped, so only the first
								// row's quantity, unit and condition are kept.
								if (!hchCodes.contains(hrcode))
								{
									hchCodes.add(hrcode);

									items.add(promoItem);
								}       
							} 
							else 
							{
								// Rows with neither category nor hierarchy become plain item
								// groups; their empty hierarchyCode matters in the child pass
								// below.
								String itemDesc = cursor.getString(cursor.getColumnIndex(descFieldA));
								if(itemDesc == null || itemDesc.length() == 0)
									itemDesc = cursor.getString(cursor.getColumnIndex(descFieldB));

								promoItem.code = cursor.getString(cursor.getColumnIndex("ItemCode"));
								promoItem.description = itemDesc;
								promoItem.hierarchyCode = "";

								items.add(promoItem);
							}   
						}

					}while (cursor.moveToNext());
				}
				
				// Children are gathered by rescanning the same cursor, so this must happen before
				// the cursor is closed below.
				if(!mayHaveCategories)
				{
					ArrayList<String> hrcds = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++)
					{
						PromotionItem pitem = items.get(i);
						String hierarchyCode = pitem.hierarchyCode;

						// hrcds makes each code scanned once. Item rows carry "", and a scan for
						// "" returns no children, because rows with an empty code are skipped and
						// the first non-empty one ends the scan.
						if(hierarchyCode != null && !hrcds.contains(hierarchyCode))
						{
							ArrayList<PromotionItem> promoItems = loadPromotionQualificationItems(hierarchyCode, cursor, hrcds);
							pitem.childItems = promoItems;
							hrcds.add(hierarchyCode);
							
							items.set(i, pitem);
						}
					}   
				}

				cursor.close();
				
				// When any hierarchy group exists, the second header is relabelled and widened
				// with the 5.8 weight the adapter uses for code-less rows, and the first header
				// and its image are hidden.
				if(hchCodes.size() > 0)
				{
					TextView textSchemeItemDesc = (TextView)rootView.findViewById(R.id.lstTitleText2);
					textSchemeItemDesc.setText(getString(R.string.LblText_HierarchyName));

					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,(float) 5.8);
					rootView.findViewById(R.id.lstTitleText2).setLayoutParams(param);
					rootView.findViewById(R.id.imageView1).setVisibility(View.GONE);
					rootView.findViewById(R.id.lstTitleText1).setVisibility(View.GONE);
				}

				// The constructor ignores the count; getGroupCount reads items.size() each time
				// instead.
				adapter = new QualificationAdapter(items.size());

				listView.setAdapter(adapter);
			}

		}
		catch(Exception ex)
		{
			AppLogger.logException("loadPromotionQualificationData", ex, this.getClass().getSimpleName(), true);
		}

	}

	/**
	 * Collects items of one hierarchy code from the shared cursor, starting again at its first
	 * row. Rows with an empty code or a code in hrcds are skipped. The first other unvisited code
	 * stops the scan, so rows of a code must be contiguous. Example: codes A,A,B,B give both A
	 * rows for A; for B, with hrcds [A], the A rows are skipped and both B rows collected.
	 */
	public final ArrayList<PromotionItem> loadPromotionQualificationItems(String hierarchyCode, Cursor cursor, ArrayList<String> hrcds) 
	{
		ArrayList<PromotionItem> promoItems = new ArrayList<PromotionItem>();

		try
		{
			AppLogger.trace("loadPromotionQualificationItems", "QPSAchievementList", 2, "TRACE", false);
			
			String language = AppPreferences.language;
			String descFieldA = "ItemDescriptionA";
			String descFieldB = "ItemDescription";

			if(language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				descFieldA = "ItemDescription";
				descFieldB = "ItemDescriptionA";
			}

			PromotionItem pti;

			if (cursor.moveToFirst()) 
			{
				do 
				{
					pti = new PromotionItem();

					// The cursor's position is moved and left wherever the scan stopped; the
					// caller keeps ownership and closes it.
					String hcd = cursor.getString(cursor.getColumnIndex("ProductHierarchyCode"));

					if (hcd != null && hcd.length() > 0 && !hrcds.contains(hcd))
					{
						if (hierarchyCode.equals(hcd)) 
						{
							String itemDesc = cursor.getString(cursor.getColumnIndex(descFieldA));
							if(itemDesc == null || itemDesc.length() == 0)
								itemDesc = cursor.getString(cursor.getColumnIndex(descFieldB));

							pti.code = cursor.getString(cursor.getColumnIndex("ItemCode"));
							pti.description = itemDesc;
							pti.quantity = "";
							pti.hierarchyCode = hcd;

							promoItems.add(pti);

						} 
						else 
							break;
					}
				}while (cursor.moveToNext());
			}

		}catch (Exception ex){

			AppLogger.logException("loadPromotionQualificationItems", ex, this.getClass().getSimpleName(), true);
		}
		return promoItems;
	}

	/**
	 * Replaces every group with the plan's qualification products read by a direct query, scaling
	 * AND quantities by achievement. No child lists are set on these rows.
	 */
	public final void loadQualificationForSlab()
	{
		try
		{
			AppLogger.trace("loadQualificationForSlab", "QPSAchievementList", 2, "TRACE", false);
			
			// Clearing first means a failed query leaves the list empty rather than holding the
			// previous rows.
			items.clear();

			// The shared SyncState supplies both the hierarchy flag and the database adapter.
			SyncState state= SyncState.getInstance();
			int planNumber = this.promoPlanNumber;
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

			Cursor cursor;
			try
			{
				// The placeholder ?PromoPlanNumber is replaced by the parameter value
				params.put("\\?PromoPlanNumber", String.valueOf(planNumber));

				// Selects products in the qualification groups of the plan. Column order matters:
				// ItemCode, UnitsOfMeasure and Quantity are later read by positions 2, 5 and 6.
				String selectQuery = "SELECT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)";
				// With hierarchy promotions enabled, a UNION adds base-unit products (IsBUOM 1,
				// ItemTypeCode 1) whose HierarchyCode begins with the group's
				// ProductHierarchyCode; for example group code "01" matches product code "0102".
				// UNION also removes duplicate rows.
				if(state.hierarchyPromotionEnabled)
					selectQuery = "SELECT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription,P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON PG.ItemNumber = P.ItemNumber WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber) UNION SELECT PG.GroupNumber AS GroupNumber, P.ItemNumber AS ItemNumber, P.ItemCode AS ItemCode, P.ItemDescription AS ItemDescription, P.ItemDescriptionA AS ItemDescriptionA, P.UnitsOfMeasure AS UnitsOfMeasure, PG.Quantity AS Quantity FROM RtProductGroup AS PG INNER JOIN RtProduct AS P ON (PG.ProductHierarchyCode = SUBSTR(P.HierarchyCode, 1, LENGTH(PG.ProductHierarchyCode)) AND P.IsBUOM = 1 AND ItemTypeCode = 1)  WHERE PG.GroupNumber IN (SELECT QualificationGroup FROM RtPromotionControl WHERE PromotionPlanNumber = ?PromoPlanNumber)";

				// Both query texts are non-empty, so the database call is always made.
				if(!selectQuery.equals(""))
					cursor = state.getDbAdapter().getRecordsWithParams(selectQuery, params);
				else
					cursor = null;
			}
			catch(Exception ex)
			{
				// A failed query is logged and leaves cursor null, so items stays empty.
				AppLogger.logException("getPromotionQualificationForSlab", ex, PromotionRepository.class.getSimpleName(), true);
				cursor = null;
			}
			finally
			{
				// The map is emptied in the finally block whether or not the query succeeded.
				params.clear();
			}
			
			String language = AppPreferences.language;
			String descFieldA = "ItemDescriptionA";
			String descFieldB = "ItemDescription";

			if(language == null || language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
			{
				descFieldA = "ItemDescription";
				descFieldB = "ItemDescriptionA";
			}

			if (cursor != null)
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						PromotionItem promoItem = new PromotionItem();

						String itemDesc = cursor.getString(cursor.getColumnIndex(descFieldA));
						if(itemDesc == null || itemDesc.length() == 0)
							itemDesc = cursor.getString(cursor.getColumnIndex(descFieldB));

						String itemCode = cursor.getString(2);
						String promoQty = cursor.getString(6);
						String promoUOM = cursor.getString(5);
						
						if(CommonUtils.stringToInt(promoQty) == 0)
							promoItem.condition = "OR";
						else
						{
							promoItem.condition = "AND";
							
							// Only AND rows are scaled, and only when achieved exceeds target.
							// Example: achieved 150, target 100, quantity "4" gives 1.5 × 4 = 6.0,
							// shown as "6"; 7.5 would be truncated to "7".
							if(this.achievedQty > this.targetQty)
							{
								double dblQPSQty = (((double)this.achievedQty / (double)this.targetQty) * CommonUtils.stringToDouble(promoQty));
								promoQty = String.valueOf((int) dblQPSQty);
							}
						}
							
						
						promoItem.code = itemCode;
						promoItem.description = itemDesc;
						promoItem.quantity = promoQty;
						promoItem.unitOfMeasure = promoUOM;
						// The group number is read by name; the adapter compares it with the
						// previous row to choose the grey separator.
						promoItem.groupNumber = cursor.getInt(cursor.getColumnIndex("GroupNumber"));
						
						
						items.add(promoItem);
					}while (cursor.moveToNext());
				}

				cursor.close();
			}

		}
		catch(Exception ex)
		{
			AppLogger.logException("loadQualificationForSlab", ex, this.getClass().getSimpleName(), true);
		}
	}

	/**
	 * Caches a row's views in the row's tag so recycled rows skip the lookups. Child rows fill
	 * only code, description, quantity and row layout, leaving unitView and separatorLayout null.
	 */
	public final class ViewHolder
	{
		public TextView codeView;
		public TextView descriptionView;
		public TextView quantityView;
		public TextView unitView;
		public LinearLayout row1Layout;
		public LinearLayout separatorLayout;
	}

	/**
	 * Each getter indexes the live items list, so changes to it appear after notifyDataSetChanged.
	 */
	public final class QualificationAdapter extends ExpandableAdapterBase
	{
		public QualificationAdapter(int count)
		{
		}

		@Override
		public final int getGroupCount() 
		{   
			return items.size();
		}

		/**
		 * A group whose childItems is null throws here; the exception is logged and 0 is reported,
		 * so the group shows no children.
		 */
		@Override
		public final int getChildrenCount(int groupPosition) 
		{   
			int childCount = 0;
			try
			{
				childCount = items.get(groupPosition).childItems.size();
			}
			catch(Exception ex)
			{
				AppLogger.logException("getChildrenCount", ex, "QPSAchievementList", true);
			}

			return childCount;
		}

		@Override
		public final View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			try
			{
				AppLogger.trace("getGroupView", "QPSAchievementList", 2, "TRACE", false);
				
				ViewHolder itemHolder;

				PromotionItem item = items.get(groupPosition);

				// The description's original layout params are kept in its tag, so a recycled row
				// can get them back after a code-less row replaced them.
				if (convertView == null) 
				{
					itemHolder = new ViewHolder();

					LayoutInflater inflater = (LayoutInflater) QualificationFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.qualification_listview, null);
					itemHolder.codeView = (TextView)convertView.findViewById(R.id.tvCode);
					itemHolder.descriptionView = (TextView)convertView.findViewById(R.id.tvDesc);
					itemHolder.descriptionView.setTag(itemHolder.descriptionView.getLayoutParams());
					itemHolder.quantityView = (TextView)convertView.findViewById(R.id.tvQty);
					itemHolder.unitView = (TextView)convertView.findViewById(R.id.tvUOM);
					itemHolder.row1Layout = (LinearLayout)convertView.findViewById(R.id.lstRow1);
					itemHolder.separatorLayout = (LinearLayout)convertView.findViewById(R.id.linPromoSeparator);

					convertView.setTag(itemHolder);
				} 
				else 
					itemHolder = (ViewHolder) convertView.getTag();

				if (itemHolder != null)
				{
					// Rows with a code restore the saved params and show the code; code-less rows
					// hide it and give the description the wider 5.8 weight.
					if(item.code.length() > 0)
					{
						if(itemHolder.descriptionView.getTag() instanceof ViewGroup.LayoutParams)
							itemHolder.descriptionView.setLayoutParams((ViewGroup.LayoutParams) itemHolder.descriptionView.getTag());
						itemHolder.codeView.setVisibility(View.VISIBLE);
					}
					else
					{
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,(float) 5.8);
						itemHolder.descriptionView.setLayoutParams(param);
						itemHolder.codeView.setVisibility(View.GONE);
					}
						
					itemHolder.codeView.setText(item.code);
					itemHolder.descriptionView.setText(item.description);
					itemHolder.quantityView.setText(item.quantity);
					itemHolder.unitView.setText(item.unitOfMeasure);
				}

				//Set Background
				if (groupPosition == -1) 
				{
					if((QualificationFragment.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_dullgreen_large);
					else
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_dullgreen);
				}
				else 
				{
					if((QualificationFragment.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_large);
					else
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow);
				}

				// Separator colour: blue for OR, red for AND, grey between different groups
				itemHolder.separatorLayout.setVisibility(View.VISIBLE);
				// The first row uses the plain separator colour. For later rows, a change of
				// groupNumber overrides blue or red with grey; for example, a row in group 3 after
				// one in group 2 gets grey.
				if(groupPosition > 0)
				{
					if(item.condition.equals("OR"))
						itemHolder.separatorLayout.setBackgroundColor(Color.BLUE);
					else
						itemHolder.separatorLayout.setBackgroundColor(Color.RED);
					
					
					if(item.groupNumber != items.get(groupPosition-1).groupNumber)
						itemHolder.separatorLayout.setBackgroundColor(Color.parseColor("#696969"));
				}
				else
					itemHolder.separatorLayout.setBackgroundColor(QualificationFragment.this.getResources().getColor(R.color.color_lin_seperator));

				//Set padding of layout
				if (itemHolder.row1Layout != null)
				{
					// This background is set last, so it is the one row1Layout keeps; padding is
					// larger on large screens.
					if((QualificationFragment.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
					{
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1_large);
						itemHolder.row1Layout.setPadding(0, 25, 0, 25);
					}
					else
					{
						itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_row1);
						itemHolder.row1Layout.setPadding(0, 15, 0, 15);
					}
				}
			}
			catch(Exception ex)
			{
				AppLogger.logException("getGroupView", ex, QualificationAdapter.class.getSimpleName(), true);
			}

			return convertView;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			try
			{
				AppLogger.trace("getChildView", "QPSAchievementList", 2, "TRACE", false);
				
				ViewHolder itemHolder;

				// Child rows come from the group's childItems, which category or hierarchy loading
				// filled.
				ArrayList<PromotionItem> categoryItems = items.get(groupPosition).childItems;

				if (convertView == null) 
				{
					itemHolder = new ViewHolder();

					LayoutInflater inflater = (LayoutInflater) QualificationFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.qualification_listview, null);
					itemHolder.codeView = (TextView)convertView.findViewById(R.id.tvCode);
					itemHolder.descriptionView = (TextView)convertView.findViewById(R.id.tvDesc);
					itemHolder.quantityView = (TextView)convertView.findViewById(R.id.tvQty);
					itemHolder.row1Layout = (LinearLayout)convertView.findViewById(R.id.lstRow1);

					convertView.setTag(itemHolder);
				} 
				else 
					itemHolder = (ViewHolder) convertView.getTag();

				if (itemHolder != null)
				{
					itemHolder.codeView.setText(categoryItems.get(childPosition).code);
					itemHolder.descriptionView.setText(categoryItems.get(childPosition).description);
					itemHolder.quantityView.setText(categoryItems.get(childPosition).quantity);

					//Set padding of layout
					if (itemHolder.row1Layout != null)
					{
						if((QualificationFragment.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
						{
							itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1_large);
							itemHolder.row1Layout.setPadding(0, 25, 0, 25);
						}
						else
						{
							itemHolder.row1Layout.setBackgroundResource(R.drawable.lstrow_main_expanded_row1);
							itemHolder.row1Layout.setPadding(0, 15, 0, 15);
						}
					}
				}
			}
			catch(Exception ex)
			{
				AppLogger.logException("getChildView", ex, QualificationAdapter.class.getSimpleName(), true);
			}

			return convertView;
		}
	}

	/**
	 * Copies the static values, then zeroes them so each value is used once; a later call without
	 * new values queries plan 0 with zero quantities.
	 */
	public final void refreshViews() 
	{
		try
		{
			AppLogger.trace("refreshViews", "QPSAchievementList", 2, "TRACE", false);
			
			promoPlanNumber = QPSAchievementDetailsActivity.promoPlanNo;
			achievedQty = QPSAchievementDetailsActivity.achievedQty;
			targetQty = QPSAchievementDetailsActivity.targetQty;
			
			QPSAchievementDetailsActivity.promoPlanNo = 0;
			QPSAchievementDetailsActivity.achievedQty = 0;
			QPSAchievementDetailsActivity.targetQty = 0;

			// The fields must be copied before this call because loadQualificationForSlab reads
			// them, not the static ones.
			loadQualificationForSlab();

			// The adapter reads items directly, so notifying it is enough to show the new rows.
			adapter.notifyDataSetChanged();
		}
		catch(Exception ex)
		{
			AppLogger.logException("refreshViews", ex, "QPSAchievementList", true);
		}
	}

}

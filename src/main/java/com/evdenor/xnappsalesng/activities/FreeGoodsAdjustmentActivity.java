/*
 * Lets the user split each free-goods promotion's required quantity across that promotion's
 * eligible items, one promotion at a time, and writes the result back into the shared promotion
 * calculation. onCreate groups the static PromotionCalculation.freeGoods entries into promotions
 * by plan sequence, loads each promotion group's items from the database, and shows the first
 * group in a horizontal list. Quantities are typed on an on-screen digit keypad into the
 * highlighted row, and each row's text watcher copies the value into the item objects and
 * refreshes the remaining-quantity footer. The footer button either moves to the next promotion
 * or, on the last one, runs saveQty. saveQty checks every group's total, copies balances into
 * PromotionCalculation.freeGoods, passes one PromotionRecord per adjusted item to
 * freeGoodsPromotion, and finishes with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.features.DatabaseQuery;
import app.model2.CartLine;
import app.model2.FreeGoodsItem;
import app.model2.PromotionRecord;
import app.promotion.PromotionCalculation;
import app.settings.UnitMeasureUtils;
import app.util.AppPreferences;
import app.util.CommonUtils;

import app.view.ViewInflater;

import java.util.ArrayList;

import app.image.ImageOptionsBase;
import app.imaging.ImageOptions;

import imagekeys.TimestampSignature;

/**
 * State is kept in public fields that the inner adapter and its text watchers read and write
 * directly, so the lists below are shared by the activity, the rows and the keypad handlers.
 */
public class FreeGoodsAdjustmentActivity extends BaseNavigationActivity implements View.OnClickListener {

    //Declarations
    public ImageView promoImage,previousImage;
    public TextView promoDescription, promoDate,freeGoodQty,freeGoodQtyText;
    public Button nextButton;
    public RecyclerView promoDetailsList;
    /**
     * The promotions entry now on screen: its slot picks the rows shown, its distance is the total
     * that must be entered, and its comment is shown as each row's unit.
     */
    public FreeGoodsItem currentPromotion;
    public FreeGoodAdjustmentAdapter adapter;
    /**
     * groupNumbers, promoIds and promotions are filled together in loadFreeGoodPromotions, so the
     * same index refers to the same promotion in all three.
     */
    public final ArrayList<Integer> groupNumbers = new ArrayList<>();
    public final ArrayList<Integer> promoIds = new ArrayList<Integer>();
    public final ArrayList<FreeGoodsItem> promotions = new ArrayList<FreeGoodsItem>();
    /**
     * Stays -1 until loadNextPromotion first increments it to 0.
     */
    public int promotionIndex = -1;
    /**
     * One entry per database row across every promotion group; balance holds the quantity the user
     * entered, starting at 0.
     */
    public final ArrayList<FreeGoodsItem> allFreeGoodItems = new ArrayList<FreeGoodsItem>();
    /**
     * Holds the same objects as allFreeGoodItems for the current group only; it is final and
     * refilled in place because the adapter reads it for its count and rows.
     */
    public final ArrayList<FreeGoodsItem> selectedItems = new ArrayList<FreeGoodsItem>();

    public LinearLayout keypadLayout;
    /**
     * Filled in the order 1 to 9 then 0; addText takes the digit from each button's tag, not from
     * its index.
     */
    public final Button[] keypadButtons = new Button[10];
    public Button doneButton;
    /** The shared keypad's backspace key (an ImageButton in keypad_sales). */
    public View backspaceButton;
    /**
     * The quantity field of the highlighted row, assigned only in onBindViewHolder; while it is
     * null, deleteLastDigit and addText end in a logged exception.
     */
    public EditText focusedEditText;
    /**
     * Compared with each bound position to decide which row is highlighted; disableKeyboard resets
     * it to -1, meaning no row.
     */
    public int selectedPosition = -1;
    /**
     * Set when a row is bound as selected, so the first keypad digit clears the field and replaces
     * the old value instead of appending to it.
     */
    public boolean pendingReplace;
    public boolean hasEnteredQty;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_freegoods_adjustment;
    }

   //navigate to logic
    public void GotoPrevious(View v){
        try{
            // At index 0 nothing happens, so this path never moves the index below the first
            // promotion.
            if(promotionIndex != 0){
                AppLogger.trace("GotoPrevious -> loadPreviousPromotion:","FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                loadPreviousPromotion();
            }

        }
        catch (Exception e){
            AppLogger.logException("GotoPrevious",e, "FreeGoodsAdjustmentActivity",true);
        }
    }


   //save and update tally logic and trigger
    public final void saveQty(){
       try {
           AppLogger.trace("saveQty ", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
           // Validation stops at the first failing item; every item in every group must have a
           // balance of at least its rate, and each group's total must equal that item's weight.
           boolean isValid = true;
           double totalSelectedQty = 0;
           for (FreeGoodsItem item : this.allFreeGoodItems) {
               if (item.balance < item.rate) {
                   isValid = false;
                   AppLogger.trace(getString(R.string.Msg_FreeGoodsItemQty_1), "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                   Toast.makeText(this, getString(R.string.Msg_FreeGoodsItemQty_1), Toast.LENGTH_SHORT).show();
                   break;
               }
               // Computed once per item, so a group with three rows checks the same group total
               // three times and adds it three times to totalSelectedQty, which is only tested for
               // being above 0.
               double qty = getTotalEnteredFreeQtyForSaveQty(item.slot);
               totalSelectedQty += qty;
               // The group total must equal weight exactly; for example, with weight 6, entries of
               // 4 and 3 give 7 and stop here, while 2 and 3 give 5 and fall to the next check,
               // whose message includes 6.
               if (qty > item.weight) {
                   isValid = false;
                   //show error
                   AppLogger.trace(getString(R.string.Msg_FreeGoodsItemQty_3), "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                   Toast.makeText(this, getString(R.string.Msg_FreeGoodsItemQty_3), Toast.LENGTH_SHORT).show();
                   break;
               }
               if (qty < item.weight) {
                   AppLogger.trace(getString(R.string.Msg_FreeGoodsItemQty_1) + " " + item.weight + " " + getString(R.string.Msg_FreeGoodsItemQty_2), "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                   Toast.makeText(this, getString(R.string.Msg_FreeGoodsItemQty_1) + " " + item.weight + " " + getString(R.string.Msg_FreeGoodsItemQty_2), Toast.LENGTH_SHORT).show();
                   isValid = false;
                   break;
               }
           }
           // Saving needs both a clean pass and some quantity; when the loop stops before adding
           // any quantity, totalSelectedQty stays 0 and the enter-quantity message is shown
           // instead of the list being redrawn.
           if (isValid && totalSelectedQty > 0) {
               // Copies each entered balance onto the matching shared entry by item code (label)
               // and plan sequence; this must run before freeGoodAdjustment, which only picks
               // shared entries whose balance is above 0.
               for (FreeGoodsItem freeItem : PromotionCalculation.freeGoods) {
                   for (FreeGoodsItem positionItem : this.allFreeGoodItems) {
                       if (freeItem.label.equals(positionItem.label) && freeItem.sequence == positionItem.sequence) {
                           freeItem.balance = positionItem.balance;
                           AppLogger.trace("saved free item: " + freeItem.unit + " Qty:" + positionItem.balance, "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                           break;
                       }
                   }
               }
               AppLogger.trace("saveQty ->  calling freeGoodAdjustment ", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
               freeGoodAdjustment();
               Toast.makeText(this, getString(R.string.LblText_Done), Toast.LENGTH_SHORT).show();
               // The caller receives RESULT_OK only on this path; every failure keeps the screen
               // open.
               setResult(RESULT_OK);
               finish();
           } else {
               if (totalSelectedQty == 0) {
                   Toast.makeText(this, getString(R.string.TextMsg_EnterFreeGoodQty), Toast.LENGTH_SHORT).show();
               } else {
                   // Redraws rows and footer so the current promotion's values are shown again
                   // after the check.
                   adapter.notifyDataSetChanged();
                   setFooter();
               }
           }
       }
       catch (Exception ex){
           AppLogger.logException("saveQty",ex, "FreeGoodsAdjustmentActivity",true);
       }
    }

    /**
     * For each item with a positive balance, finds the shared freeGoods entry with the same item
     * number (duration) and sequence, then the first offer with that item number and group, and
     * hands both to PromotionCalculation.freeGoodsPromotion together with a new PromotionRecord.
     */
    public final void freeGoodAdjustment()
    {
        // A single try covers the whole loop, so an exception in any call is logged and skips
        // every item after it.
        try {
            // One PromotionCalculation instance serves every adjusted item in this pass.
            PromotionCalculation pc = new PromotionCalculation(FreeGoodsAdjustmentActivity.this);


            for(FreeGoodsItem promo : allFreeGoodItems)
            {
                // Items left at 0 produce no record.
                if(promo.balance > 0)
                {
                    FreeGoodsItem fgAdjItem = null;
                    for(FreeGoodsItem fg : PromotionCalculation.freeGoods)
                    {
                        // fg.balance > 0 relies on saveQty having copied the entered balances into
                        // PromotionCalculation.freeGoods first; without that copy no entry would
                        // match.
                        if(fg.duration == promo.duration && fg.balance > 0 && fg.sequence == promo.sequence)
                        {
                            fgAdjItem = fg;
                            break;
                        }
                    }

                    if(fgAdjItem != null)
                    {
                        //qty changed by user
                        for(CartLine po : PromotionCalculation.allOffers)
                        {
                            // Only the first offer whose itemNumber and groupNumber match is
                            // passed on, and each adjusted item produces one PromotionRecord carrying
                            // the entered quantity as actualPromoQuantity.
                            if(po.itemNumber == fgAdjItem.duration && po.groupNumber == fgAdjItem.slot)
                            {
                                PromotionRecord si = new PromotionRecord();
                                // A new record is marked with id -1 and mode 0, and the rest of
                                // its fields are copied from the matched free-goods entry.
                                si.id = -1;
                                si.promotionPlanNumber = fgAdjItem.sequence;
                                si.promotionTypeCode = 4; //Free good
                                si.count = fgAdjItem.count;
                                si.note = fgAdjItem.note;
                                si.promotionCode = fgAdjItem.code;
                                si.qualification = fgAdjItem.title;
                                si.promotionDescription = fgAdjItem.subtitle;
                                si.mode = 0;
                                si.level = fgAdjItem.level;
                                si.label = fgAdjItem.label;
                                si.actualPromoQuantity = fgAdjItem.balance; //manual free good qty
                                pc.freeGoodsPromotion(UnitMeasureUtils.sequence, 1, po, fgAdjItem.balance, si);
                                break;
                            }
                        }
                    }

                }
            }

        }catch (Exception ex){
            AppLogger.logException("freeGoodAdjustment",ex,"FreeGoodsAdjustmentActivity",true);
        }
    }


// set foot qty logic
    public final void setFooter()
    {
        try {
            AppLogger.trace("setFooter ", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
            // Remaining quantity is the promotion's distance minus the current rows' total; for
            // example, distance 10 with 4 entered shows 6 left and "4/10", with both values
            // truncated to int.
            double actualVal =  currentPromotion.distance - getTotalEnteredFreeQty();
            freeGoodQtyText.setText(getResources().getString(R.string.Msg_freegood_left, (int) actualVal));
            freeGoodQty.setText(((int) getTotalEnteredFreeQty()) + "/" + ((int) currentPromotion.distance));
        }
        catch (Exception ex){
            AppLogger.logException("setFooter",ex,"FreeGoodsAdjustmentActivity",true);
            // Returns early so the button text is left unchanged when the quantities could not be
            // shown.
            return;
        }
        try {
            // The button text doubles as state: the next-button handler compares it with the
            // proceed label to choose between saveQty and loadNextPromotion.
            if (promotions.size() == 1) {
                nextButton.setText(getString(R.string.LblText_proceed_to_shoppingcart));
                previousImage.setVisibility(View.INVISIBLE);
            } else if (promotions.size() - 1 == promotionIndex) {
                nextButton.setText(getString(R.string.LblText_proceed_to_shoppingcart));
            } else {
                nextButton.setText(getString(R.string.LblText_goto_next_promotion));
            }
        }
        catch (Exception ex){
            AppLogger.logException("setFooter",ex, "FreeGoodsAdjustmentActivity",true);
        }

    }


    /**
     * Sums balances of the current group's rows only, which is what the footer shows.
     */
    public final double getTotalEnteredFreeQty()
    {
        double total = 0;
        try {
            for (int position = 0; position < selectedItems.size(); position++) {
                total += selectedItems.get(position).balance;
            }
            AppLogger.trace("getTotalEnteredFreeQty: "+ total,"FreeGoodsAdjustmentActivity", 2, "TRACE", false);
        }
        catch (Exception ex){
            AppLogger.logException("getTotalEnteredFreeQty",ex,"FreeGoodsAdjustmentActivity",true);
        }
        return total;
    }

    /**
     * Sums the balances of all loaded items whose slot equals groupNumber, for the group-by-group
     * check in saveQty.
     */
    public final double getTotalEnteredFreeQtyForSaveQty(Integer groupNumber)
    {
        double total = 0;
        ArrayList<FreeGoodsItem> groupItems = new ArrayList<FreeGoodsItem>();
        try {

            // A list of its own, so the rows that the adapter shows (selectedItems) stay the
            // current promotion's while saveQty checks every group; saveQty redraws the list and
            // footer afterwards.
            groupItems.clear();
            for (FreeGoodsItem item : allFreeGoodItems) {
                if (item.slot == groupNumber)
                    groupItems.add(item);
            }
            for (int position = 0; position < groupItems.size(); position++) {
                total += groupItems.get(position).balance;
            }
            AppLogger.trace("getTotalEnteredFreeQty: "+ total,"FreeGoodsAdjustmentActivity", 2, "TRACE", false);
        }
        catch (Exception ex){
            AppLogger.logException("getTotalEnteredFreeQtyForSaveQty",ex,"FreeGoodsAdjustmentActivity",true);
        }
        return total;
    }

    public final void initializeViews()
    {
        try {
            promoImage = (ImageView) findViewById(R.id.imgPromoDesc);
            promoDate = (TextView) findViewById(R.id.tvPromoDate);
            promoDescription = (TextView) findViewById(R.id.tvPromDescription);
            freeGoodQty = (TextView) findViewById(R.id.tvFreeGoodQty);
            freeGoodQtyText = (TextView) findViewById(R.id.tvFreeGoodQtyText);
            nextButton = (Button) findViewById(R.id.btnNextPromtion);
            previousImage = (ImageView) findViewById(R.id.ivGoToPrevious);
            promoDetailsList = (RecyclerView) findViewById(R.id.rv_promoDetails);
            // Stays null until loadNextPromotion picks the first promotion.
            currentPromotion = null;
        }
        catch (Exception ex)
        {
            AppLogger.logException("initialize",ex, "FreeGoodsAdjustmentActivity",true);
        }
    }

    public final void initializeCustomKeyboard()
    {
        try {
            //Hide soft keyboard
            View view = this.getCurrentFocus();
            // Hides the system soft keyboard so quantities come only from the on-screen keypad.
            if(view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            keypadLayout = (LinearLayout) findViewById(R.id.linKeypad);
            keypadButtons[0] = (Button) findViewById(R.id.btnKeyPad1);
            keypadButtons[1] = (Button) findViewById(R.id.btnKeyPad2);
            keypadButtons[2] = (Button) findViewById(R.id.btnKeyPad3);
            keypadButtons[3] = (Button) findViewById(R.id.btnKeyPad4);
            keypadButtons[4] = (Button) findViewById(R.id.btnKeyPad5);
            keypadButtons[5] = (Button) findViewById(R.id.btnKeyPad6);
            keypadButtons[6] = (Button) findViewById(R.id.btnKeyPad7);
            keypadButtons[7] = (Button) findViewById(R.id.btnKeyPad8);
            keypadButtons[8] = (Button) findViewById(R.id.btnKeyPad9);
            keypadButtons[9] = (Button) findViewById(R.id.btnKeyPad0);
            doneButton = (Button) findViewById(R.id.btnKeyDone);
            backspaceButton = findViewById(R.id.btnKeyPadBackSpace);

            // All ten digit keys, done and backspace share this activity's onClick.
            for (Button button : keypadButtons) {
                button.setOnClickListener(this);
            }
            doneButton.setOnClickListener(this);
            backspaceButton.setOnClickListener(this);

            View nextBtn = findViewById(R.id.btnNextPromtion);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Clearing dbName here means the quota alert in loadNextPromotion fires
                        // only when dbHost is non-empty after this click.
                        sessionState.dbName = "";
                        // On the last promotion the button reads the proceed label set by
                        // setFooter, so this click saves instead of advancing.
                        if(nextButton.getText().equals(getString(R.string.LblText_proceed_to_shoppingcart))){
                            AppLogger.trace("GotoNext -> saveQty:","FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                           saveQty();
                        }
                        else {
                            // Hides the keypad and clears the highlighted row before the list is
                            // rebuilt for the next promotion.
                            disableKeyboard();
                            AppLogger.trace("GotoNext -> loadNextPromotion:","FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                            loadNextPromotion();
                        }
                    }
                    catch (Exception e){
                        AppLogger.logException("GotoNext",e, "FreeGoodsAdjustmentActivity",true);
                    }
                }
            });
        }
        catch (Exception ex){
            AppLogger.logException("initializeCustomKeyboard",ex, "FreeGoodsAdjustmentActivity",true);
        }
    }

   //load logic
    public final void loadSelectedFreeGoodAssignmentItems()
    {
       try {
           ArrayList<FreeGoodsItem> items = selectedItems;
           // Refilled in place, since selectedItems is final and the adapter reads this same list.
           items.clear();
           for (FreeGoodsItem item : allFreeGoodItems) {
               if (item.slot == currentPromotion.slot)
                   items.add(item);
           }
           AppLogger.trace("loadSelectedFreeGoodAssignmentItems list size:" + items.size(), "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
           // One span with orientation 0, which is StaggeredGridLayoutManager.HORIZONTAL, so rows
           // scroll sideways.
           StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 0);
           promoDetailsList.setLayoutManager(layoutManager);

           // A fresh adapter is attached on each promotion change, so every row is bound again
           // from selectedItems.
           adapter = new FreeGoodAdjustmentAdapter(this);
           promoDetailsList.setAdapter(adapter);
       }
       catch (Exception ex){
           AppLogger.logException("loadselectedFreeGoodAssignmentItems",ex, "FreeGoodsAdjustmentActivity",true);
       }
    }

    public final void loadAllFreeGoodAssignmentItems()
    {
        Cursor cursor = null;

        try
        {
        // Runs one query per group number, in the order loadFreeGoodPromotions added them.
        for(Integer group : groupNumbers) {
            cursor = DatabaseQuery.getFreeGoodItems(group, false);

                AppLogger.trace("loadAllFreeGoodAssignmentItems count:"+cursor.getCount(),"FreeGoodsAdjustmentActivity", 2, "TRACE", false);
                if (cursor.moveToFirst() == true) {
                    FreeGoodsItem promotion = null;
                    do {
                        promotion = null;
                        // Rows whose group matches no loaded promotion are skipped, since
                        // promotion stays null.
                        for (FreeGoodsItem q : promotions) {
                            if (q.slot == group) {
                                promotion = q;
                                break;
                            }
                        }
                        if (promotion != null)
                        {
                            FreeGoodsItem item = new FreeGoodsItem();
                            // getColumnIndexOrThrow throws IllegalArgumentException when a column
                            // is missing; the catch below then stops loading this and every later
                            // group.
                            item.label = cursor.getString(cursor.getColumnIndexOrThrow("ItemCode"));
                            // Rate, weight and sequence come from the promotion, not the row, so
                            // every item in a group shares the same minimum and required total.
                            item.balance = 0.0;
                            item.rate = promotion.rate;
                            // Integer.valueOf throws NumberFormatException on non-numeric text,
                            // which ends loading the same way as a missing column.
                            item.duration = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ItemNumber")));
                            item.weight = promotion.distance;
                            cursor.getInt(cursor.getColumnIndexOrThrow("Numerator"));
                            cursor.getInt(cursor.getColumnIndexOrThrow("Denominator"));
                            Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ItemTypeCode")));

                            item.sequence = promotion.sequence;
                            // Image URL and modified time feed the row image load in
                            // onBindViewHolder; either one being null or empty shows the
                            // placeholder instead.
                            item.origin = cursor.getString(cursor.getColumnIndexOrThrow("Thumbnail_ProductImageURL"));
                            item.destination = cursor.getString(cursor.getColumnIndexOrThrow("ModifiedDateTime"));
                            item.slot = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("GroupNumber")));

                            // localized columns unless the language is unset or English
                            String descriptionColumn = "ItemDescriptionA";
                            String uomColumn = "FriendlyUOMA";

                            if(AppPreferences.language==null ||
                                    AppPreferences.language.length()==0 ||
                                    AppPreferences.language.equalsIgnoreCase("English")) {
                                descriptionColumn = "ItemDescription";
                                uomColumn = "FriendlyUOM";
                            }

                            item.comment = cursor.getString(cursor.getColumnIndexOrThrow(uomColumn));
                            item.unit =cursor.getString(cursor.getColumnIndexOrThrow(descriptionColumn));
                            cursor.getString(cursor.getColumnIndexOrThrow("PackSize"));
                            // Qty and SOQuantity become tax and threshold, from which the adapter
                            // derives the stock shown on each row.
                            item.tax = cursor.getDouble(cursor.getColumnIndexOrThrow("Qty"));
                            item.threshold = cursor.getDouble(cursor.getColumnIndexOrThrow("SOQuantity"));
                            allFreeGoodItems.add(item);
                        }

                    } while (cursor.moveToNext() == true);
                }

            }
        }  catch (Exception ex){
            AppLogger.logException("loadAllFreeGoodAssignmentItems",ex, "FreeGoodsAdjustmentActivity",true);
        }finally {
            // Closes the cursor still held in cursor when loading ends, whether normally or
            // through an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public final void loadFreeGoodPromotions()
    {
        try {
            // Keeps the first freeGoods entry for each plan sequence; for example, entries with
            // sequences 7, 7 and 9 yield two promotions, the first 7 entry and the 9 entry.
            for (FreeGoodsItem item : PromotionCalculation.freeGoods) {
                if (promoIds.contains(item.sequence) == false) {
                    promoIds.add(item.sequence);
                    groupNumbers.add(item.slot);
                    promotions.add(item);
                }
            }
            AppLogger.trace("loadFreeGoodPromotions FreeGoodPromotions:" + promotions.size(), "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
        }
        catch (Exception ex)
        {
            AppLogger.logException("loadFreeGoodPromotions",ex, "FreeGoodsAdjustmentActivity",true);
        }
    }


    public final void loadNextPromotion()
    {
      try {
          AppLogger.trace("loadNextPromotion ", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
          // Past the last promotion the index still grows, but currentPromotion keeps its previous
          // value and that group's rows are loaded again.
          promotionIndex++;
          if (promotionIndex < promotions.size()) {
              currentPromotion = promotions.get(promotionIndex);
              promoImage.setVisibility(View.GONE);
              // The status field holds a "yyyy-MM-dd HH:mm:ss" timestamp and is shown as "dd MMM
              // yyyy".
              promoDate.setText(CommonUtils.convertDateFormat(currentPromotion.status, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
              promoDescription.setText(currentPromotion.subtitle);
          }
          loadSelectedFreeGoodAssignmentItems();
          // The quota alert is shown when either session value is non-empty.
          if (!this.sessionState.dbName.isEmpty() || !this.sessionState.dbHost.isEmpty()) {
              AppLogger.trace(" calling displayQuotaAlert ", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
              CommonUtils.displayQuotaAlert(this, this.sessionState.dbName, this.sessionState.dbHost, null);
          }
          setFooter();
      }
      catch (Exception ex)
      {
          AppLogger.logException("loadNextPromotion",ex, "FreeGoodsAdjustmentActivity",true);
      }
    }
    public final void loadPreviousPromotion()
    {
        try {
            // The -1 check keeps a step back from the first promotion from reading outside the
            // list.
            promotionIndex--;
            AppLogger.trace("loadPreviousPromotion index:" + promotionIndex, "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
            if (promotionIndex != -1 && promotionIndex < promotions.size()) {
                currentPromotion = promotions.get(promotionIndex);
                // Going back shows the placeholder drawable instead of a promotion image.
                promoImage.setImageDrawable(getResources().getDrawable(R.drawable.category_default));
                promoDate.setText(CommonUtils.convertDateFormat(currentPromotion.status, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
                promoDescription.setText(currentPromotion.subtitle);
            }
            loadSelectedFreeGoodAssignmentItems();
            setFooter();
        }
        catch (Exception ex)
        {
            AppLogger.logException("loadPreviousPromotion",ex,"FreeGoodsAdjustmentActivity",true);
        }
    }

    /**
     * Binds the current group's rows from selectedItems; each row has an image, description, unit,
     * item code, stock and an editable quantity written back through its own text watcher.
     */
    public final class FreeGoodAdjustmentAdapter extends RecyclerView.Adapter {
        public final FreeGoodsAdjustmentActivity activity = FreeGoodsAdjustmentActivity.this;

        public final Context context;
        public boolean suppressWatcher = false;
        public FreeGoodAdjustmentAdapter(Context context)
        {
           this.context = context;
        }

        @Override
        public final int getItemCount() {
            // Reads the activity's selectedItems, so a notifyDataSetChanged after it is refilled
            // is enough to redraw.
            return selectedItems == null ? 0 : selectedItems.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FreeGoodViewHolder viewHolder= (FreeGoodViewHolder) holder;
            try {
                // Holders are recycled, so the watcher's position is reset on every bind to keep
                // typed quantities going to the row now shown.
                viewHolder.watcher.position = viewHolder.getAdapterPosition();
                final FreeGoodsItem item = selectedItems.get(viewHolder.getAdapterPosition());

                viewHolder.promoDescription.setText(item.unit);
                viewHolder.unitText.setText(currentPromotion.comment);

                try {
                    // Blocks the watcher while the field is filled from the model, so binding does
                    // not write back into balance or call setFooter.
                    suppressWatcher = true;
                    // Zero or negative balances show an empty field; others show the truncated
                    // integer, for example 3.0 as "3".
                    if (item.balance <= 0) {
                        viewHolder.quantityInput.setText("");
                    } else {
                        viewHolder.quantityInput.setText(String.valueOf((int) item.balance));
                    }
                    suppressWatcher = false;
                }catch (Exception ex){
                    AppLogger.logException("onBindViewHolder",ex, "FreeGoodAdjustmentAdapter",true);
                    return;
                }
                try {
                    if ((item.origin != null && !item.origin.equalsIgnoreCase("")) && (item.destination != null && !item.destination.equalsIgnoreCase(""))) {
                        //Setting image to ImageView
                        ImageOptionsBase<ImageOptions> imageOptions = new ImageOptions();
                        imageOptions.placeholder(R.drawable.category_default);
                        // The row's ModifiedDateTime string is passed as the load's signature for
                        // Glide's cache.
                        imageOptions.signature(new TimestampSignature(item.destination));
                        //using Glide to handle image
                        com.bumptech.glide.Glide.with(FreeGoodsAdjustmentActivity.this).load(item.origin).apply(imageOptions).into(viewHolder.promoImage);

                    } else {
                        //loading placeholder image
                        viewHolder.promoImage.setImageDrawable(context.getResources().getDrawable(R.drawable.category_default));

                    }

                    // The highlighted row gets the orange tint and becomes the keypad target; the
                    // keypad is shown if it was hidden.
                    if (selectedPosition == position) {
                        viewHolder.quantityInput.getBackground().setColorFilter(context.getResources().getColor(R.color.bg_orange), PorterDuff.Mode.SRC_IN);

                        // route keypad input to this field and show the keypad
                        try {
                            focusedEditText = viewHolder.quantityInput;
                            pendingReplace = true;
                            if(keypadLayout.getVisibility() == View.GONE) {
                                keypadLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            AppLogger.logException("enableKeyboard", ex, "FreeGoodsAdjustmentActivity",true);
                        }
                    } else
                        viewHolder.quantityInput.getBackground().setColorFilter(context.getResources().getColor(R.color.theme_background), PorterDuff.Mode.SRC_IN);

                    // The click listener is rebuilt on each bind with this bind's position.
                    viewHolder.quantityInput.setOnClickListener(new FreeGoodsSelectListener(this, position));
                    viewHolder.itemCodeText.setText(item.label);
                }catch (Exception ex){
                    AppLogger.logException("onBindViewHolder",ex, "FreeGoodAdjustmentAdapter",true);
                    return;
                }

                try {
                    // In stock mode 2 the stock shown is Qty minus SOQuantity, for example 20 - 5
                    // = 15; otherwise it is Qty alone.
                    boolean isPhysicalStock = AppConfig.stockMode == 2;
                    double stock = isPhysicalStock ? item.tax - item.threshold : item.tax;
                    viewHolder.stockText.setText(UnitMeasureUtils.getAutoUomByItemCode(this.context, item.label, stock));
                }catch (Exception ex){
                    AppLogger.logException("onBindViewHolder",ex, "FreeGoodAdjustmentAdapter",true);
                }
           }
           catch (Exception ex)
           {
               AppLogger.logException("onBindViewHolder",ex, "FreeGoodAdjustmentAdapter",true);
           }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // infalte the item Layout
            View view = ViewInflater.inflate(parent, R.layout.horizontal_recycler_row_freegoodadjustment, parent, false);
            // Each holder gets its own watcher, so rows do not share a position.
            return new FreeGoodAdjustmentAdapter.FreeGoodViewHolder(view, new QuantityTextWatcher());
        }


        public final class FreeGoodViewHolder extends RecyclerView.ViewHolder
        {
            public EditText quantityInput;
            public QuantityTextWatcher watcher;
            public TextView promoDescription,unitText;
            public TextView itemCodeText,stockText;
            public ImageView promoImage;
            public FreeGoodViewHolder(View itemView,
                               FreeGoodAdjustmentAdapter.QuantityTextWatcher watcher) {
                super(itemView);
                try {
                    this.quantityInput = itemView.findViewById(R.id.edtqty);
                    this.watcher = watcher;
                    // Attached once for the holder's lifetime; only its position changes on
                    // rebinding.
                    quantityInput.addTextChangedListener(this.watcher);
                    promoImage = (ImageView) itemView.findViewById(R.id.iv_freegoodpromotion);
                    promoDescription = (TextView) itemView.findViewById(R.id.tv_freegood_promo_desc);
                    unitText = (TextView) itemView.findViewById(R.id.tvUnit);
                    LinearLayout llItemEnter = itemView.findViewById(R.id.llItemEnter);
                    itemCodeText = (TextView) itemView.findViewById(R.id.tvItemCode);
                    stockText = (TextView) itemView.findViewById(R.id.tv_freegood_stock);
                }
                catch (Exception ex)
                {
                    AppLogger.logException("ViewHolder",ex, "FreeGoodAdjustmentAdapter",true);
                }

            }
        }

        public final class QuantityTextWatcher implements TextWatcher {
            /**
             * Stays -1 until the first bind, and edits are ignored while it does.
             */
            public int position = -1;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    if (!suppressWatcher) {
                        if (position != -1) {
                            // An empty field counts as 0; keypad input holds digits only, so
                            // parsing gets whole numbers of up to five digits.
                            double value = charSequence.toString().equals("") ? 0 : Double.valueOf(charSequence.toString());
                            selectedItems.get(position).balance = value;

                            // Copies the value onto every loaded item with the same item number
                            // (duration) and plan sequence, which includes the row's own object
                            // since selectedItems shares instances with allFreeGoodItems.
                            for (FreeGoodsItem item : allFreeGoodItems) {
                                if (item.duration == selectedItems.get(position).duration && item.sequence == selectedItems.get(position).sequence) {
                                    item.balance = value;
                                }
                            }
                            // Refreshes the remaining count after every keystroke.
                            setFooter();
                        }
                    }
                }catch (Exception ex)
                {
                    AppLogger.logException("CustomEditTextListener - onTextChanged",ex, "FreeGoodsAdjustmentActivity",true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        }
    }


    //key pad logic

    public final void disableKeyboard() {
        try {
            // Clears the highlight and redraws rows, so no field stays tied to the keypad.
            FreeGoodsAdjustmentActivity.this.selectedPosition = -1;
            hasEnteredQty = false;
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Works in two steps: if the keypad is showing it is only hidden; if already hidden,
            // the current rows are checked and a reminder is shown when none has a quantity above
            // 0.
            if(keypadLayout.getVisibility() == View.VISIBLE) {
                keypadLayout.setVisibility(View.GONE);
            } else {
                for(FreeGoodsItem item : selectedItems) {
                    if(item.balance > 0) {
                        hasEnteredQty = true;
                    }
                }
                if(hasEnteredQty == false)
                    Toast.makeText(this, getString(R.string.TextMsg_EnterFreeGoodQty), Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex) {
            AppLogger.logException("disableKeyboard", ex, "FreeGoodsAdjustmentActivity",true);
        }
    }
    @Override
    public void onClick(View view) {
        try {
            // Done closes the keypad, backspace deletes one character, and every other registered
            // view is treated as a digit key.
            if(view == doneButton || view == backspaceButton) {
                if(view == doneButton) {
                    disableKeyboard();
                }
                else if(view == backspaceButton) {
                    deleteLastDigit();
                }
            }
            else {
                addText(view);
            }
        }catch (Exception ex) {
            AppLogger.logException("onClick", ex, "FreeGoodsAdjustmentActivity",true);
        }
    }

    public final void deleteLastDigit() {
        try {
            // Clears the field and appends all but the last character, so the cursor ends at the
            // end; for example "120" becomes "12", and the watcher sees "" then "12".
            CharSequence charSequence = focusedEditText.getText();
            if(charSequence != null && charSequence.length() > 0) {
                focusedEditText.setText("");
                focusedEditText.append(charSequence.subSequence(0, charSequence.length() - 1));
            }
            AppLogger.trace("isBack","FreeGoodsAdjustmentActivity", 2, "TRACE", false);
        }
        catch (Exception ex) {
            AppLogger.logException("isBack",ex,"FreeGoodsAdjustmentActivity",true);
        }
    }

    public final void addText(View view) {
        try {
            AppLogger.trace("addText", "FreeGoodsAdjustmentActivity", 2, "TRACE", false);
            // When the keypad is hidden, the first key press only shows it and enters nothing.
            if(keypadLayout.getVisibility() == View.GONE) {
                keypadLayout.setVisibility(View.VISIBLE);
            } else {
                // Clears once after a row is selected, so typing replaces the old value.
                if(pendingReplace) {
                    focusedEditText.setText("");
                    pendingReplace = false;
                }
                String text = (String) view.getTag();

                // Views without a tag add nothing.
                if(text == null) return;

                int enteredLength = focusedEditText.getText().length();
                int maxLength = 5; //TextMsg_QtyEnter
                // Caps input at five digits, for example "12345" accepts no more and shows the
                // limit message, so the largest quantity is 99999.
                if(enteredLength < maxLength) {
                    focusedEditText.append(text);
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.TextMsg_QtyEnter), Toast.LENGTH_SHORT).show();
                }
            }
        } catch(Exception ex) {
            AppLogger.logException("addText",ex,"FreeGoodsAdjustmentActivity",true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        // Initialization order matters: views and keypad come first, promotions must be grouped
        // before items are loaded because items take rate, weight and sequence from them, and
        // loadNextPromotion then moves the index from -1 to 0.
        super.onCreate(savedInstanceState);
        try {

            AppLogger.trace("onCreate","FreeGoodsAdjustmentActivity", 2, "NAV", false);
            AppLogger.trace(CommonUtils.getDeviceRamDetails(this) + " -onCreate", "FreeGoodsAdjustmentActivity", 1, "NAV", false);
            setActionBar(null, getResources().getString(R.string.freegoodadjustment_promotion_header), 0, 0);

            findViewById(R.id.llbottom).setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));

            initializeViews();

            initializeCustomKeyboard();

            promotionIndex = -1;
            loadFreeGoodPromotions();
            loadAllFreeGoodAssignmentItems();
            loadNextPromotion();

            activityInstanceAction = "com.evdenor.xnappselfie.intentaction.previnstance.FreeGoodsAdjustmentActivity";
            screenName = String.valueOf(System.currentTimeMillis());

            if (!this.sessionState.dbName.isEmpty() || !this.sessionState.dbHost.isEmpty()) {
                CommonUtils.displayQuotaAlert(this, this.sessionState.dbName, this.sessionState.dbHost, null);
            }

            registerInstanceReceiver("FreeGoodsAdjustmentActivity");
        }
        catch (Exception ex)
        {
            AppLogger.logException("onCreate",ex,"FreeGoodsAdjustmentActivity",true);
        }
    }


    @Override
    public final void onBackPressed() {
        try {
            disableKeyboard();
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, "FreeGoodsAdjustmentActivity",true);
        }

    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        AppLogger.trace("onDestroy","FreeGoodsAdjustmentActivity", 2, "NAV", false);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // For the back key, disableKeyboard runs and false is returned without calling super;
            // other keys go to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                disableKeyboard();
                return false;
            }
        }catch (Exception ex)
        {
            AppLogger.logException("onKeyDown",ex,"FreeGoodsAdjustmentActivity",true);
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}

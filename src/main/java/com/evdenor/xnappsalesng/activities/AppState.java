package com.evdenor.xnappsalesng.activities;

import java.util.ArrayList;

import app.customer.CustomerInfo;
import app.model2.NormDefinition;
import app.model2.CartLine;
import app.model2.CustomerRecord;
import app.model2.TransactionItem;

/**
 * What the screens share while the app runs: the customer and the cart being worked on, the
 * day's state, the server addresses and the theme colours of the login.
 */
public final class AppState {

    /** The customer being visited. */
    public static CustomerRecord visitedCustomer = new CustomerRecord();
    /** The return lines being taken. */
    public static ArrayList<TransactionItem> returnProductList = new ArrayList<>();
    /** The lines a promotion was applied to. */
    public static ArrayList<CartLine> cartItems = new ArrayList<>();
    /** The coverage indicators the customer's products show. */
    public static ArrayList<NormDefinition> coverageIndicators = new ArrayList<>();
    /** The document type the transaction list shows. */
    public static int sessionTexts;
    public static String appFolderPath = "";
    public static String screenTitle = "";
    public static boolean supervisorMode;
    public static String baseUrl = "";
    public static String serverUrl = "";
    public static int principleNumber;
    public static int tenantId;
    /** 0 before the day is started, 1 while it runs, 2 once it is ended. */
    public static int dayStatus;
    public static boolean appMasterUpdated;
    /** The joint visitors chosen (their keys, comma separated). */
    public static String selectjointVisits = "";
    public static boolean isTaskRunning;
    public static boolean isNewCustomerMode;
    public static int themeColor;
    public static int primaryColor;
    public static int onPrimaryColor;
    /** The customer selected for the visit. */
    public static CustomerInfo selectedCustomer = new CustomerInfo();
    /** True while a field activity (not a customer visit) is being done. */
    public static boolean isFieldActivity;
    /** True until the first upload after a visit has gone out. */
    public static boolean isFirstTransmitAfterVisit;
    /** The refresh the sync asked for, "" when none. */
    public static String syncRefreshInfo = "";
    /** True while the tenant and location of tenantLocationId are still to be loaded. */
    public static boolean tenantLoadPending;
    public static int tenantLocationId;
    /** Set when a screen must reload its data on its next start. */
    public static boolean refreshRequired;

    private AppState() {
    }

    public static void setRefreshRequired(boolean required) {
        refreshRequired = required;
    }
}

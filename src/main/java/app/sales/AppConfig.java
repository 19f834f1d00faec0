/*
 * Keeps the app's configuration in static fields, most of them named paramNNN after the
 * ParameterID whose database row fills them, so every caller in the process reads one shared set
 * of values. The Context constructor resets those fields to their defaults. loadLocationParameters
 * then picks one of three parameter queries and walks the rows through a switch on ParameterID
 * that assigns each value to its field. It also writes language and theme choices into the
 * "AppConfig" shared preferences and finally copies the broker parameters into the rabbit* fields.
 * loadBaseCurrencyCode and loadBaseCurrencySymbol fill the currency fields through the same
 * DbCommon handle, and static getters return the fields, a few with derived results. Constructing
 * with a Context wipes whatever was loaded, so construction has to come before loading.
 */
package app.sales;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Map;

import app.filter.QueryFilter;
import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.time.TimeSettings;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.db2.DbCommon;

/**
 * All settings are static, so a value written through one instance or caller is what every other
 * reads; an instance adds only the dbCommon handle that its query methods use. Of the fields
 * declared after loadBaseCurrencySymbol, this class assigns only the six rabbit* ones, which
 * loadLocationParameters sets at its end.
 */
public final class AppConfig {

    /**
     * Each paramNNN field takes the value of the row with ParameterID NNN in
     * loadLocationParameters, read with the cursor accessor that matches the field's type:
     * getString for String fields, getInt for int fields, getDouble for fields such as param13 or
     * param625, and getFloat for param530. When the result has no row for a field's ID, the field
     * keeps the value the constructor gave it, or the value from an earlier load.
     */
    public static String param83;
    public static int param584;
    public static int param509;
    public static int param728;
    public static int param799;
    public static String param84;
    public static int param585;
    public static int param510;
    public static int param692;
    public static int param800;
    public static String param85;
    public static int param591;
    public static int param512;
    public static String param718;
    public static int param805;
    public static String param86;
    public static int param543;
    public static int param513;
    public static int param723;
    public static int param808;
    public static String param87;
    public static int param622;
    public static int param515;
    public static int param722;
    public static String param812;
    public static String param88;
    public static String param1045;
    public static int param516;
    public static int param724;
    public static int param817;
    public static String param89;
    public static String param1046;
    public static int param517;
    public static String param713;
    public static int param818;
    public static String param91;
    public static int param645;
    public static int param518;
    public static int param721;
    public static int param815;
    public static String param92;
    public static String settingI0;
    public static int param519;
    public static int param716;
    public static int param816;
    public static String param93;
    public static String settingJ0;
    public static int param521;
    public static String param717;
    public static int param821;
    public static String param94;
    public static String settingK0;
    public static int param524;
    public static int param719;
    /**
     * param1084, param1085 and param1086 get "" at class load and the constructor does not reset
     * them. They read "" until a row for their ID arrives, and afterwards keep the last loaded
     * value across later constructions. Cases 1084 to 1086 read them with getColumnIndexOrThrow.
     */
    public static String param1084 = "";
    public static String param95;
    public static int settingL0;
    public static int param525;
    public static int param739;
    public static String param1085 = "";
    public static String param96;
    public static int param593;
    public static int param526;
    public static int param738;
    public static String param1086 = "";
    public static String param97;
    public static int param600;
    public static int param527;
    public static String param736;
    public static int param822;
    public static String param98;
    public static int param598;
    public static int param528;
    public static String param745;
    public static int param830;
    public static String param99;
    public static int param604;
    public static float param530;
    public static String param742;
    public static double param835;
    public static String settingQ;
    public static int param611;
    public static int param531;
    public static String param743;
    public static int param839;
    /**
     * Null until loadBaseCurrencyCode finds a currency row. No constructor resets it, and a query
     * that returns no row leaves the earlier code in place.
     */
    public static String baseCurrencyCode;
    public static int param614;
    public static int param533;
    public static int param746;
    public static int param837;
    /**
     * Starts as "", and loadBaseCurrencySymbol stores "" in place of a null symbol.
     */
    public static String baseCurrencySymbol = "";

    /**
     * The S3 uploads' account, region and buckets (app.features.CloudGateway). Nothing loads them:
     * their defaults make a client that an S3 server which checks no signature (stubs/s3) accepts.
     */
    public static String awsAccessKey = "";
    public static String awsSecretKey = "";
    public static String s3Region = "";
    public static String imageBucket = "images";
    public static String fileBucket = "files";
    /** Another S3 server for the uploads (its base URL), such as one on this machine; empty means Amazon. */
    public static String s3Endpoint = "";
    public static int param613;
    public static int param508;
    public static int param758;
    public static int param838;
    public static int param540;
    public static int param612;
    public static int param624;
    public static int param703;
    public static String param795;
    public static String param539;
    public static int param615;
    public static double param625;
    public static String param701;
    public static String param796;
    /**
     * 50.0 from class load until a row with ID 1029 arrives, read through getDouble. The
     * constructor leaves it alone, so the value survives a later construction.
     */
    public static double param1029 = 50.0;
    public static int param617;
    public static double param626;
    public static String param759;
    public static int param794;
    /**
     * Case 1028 stores the row's integer as it is, with no scaling, unlike the millisecond fields
     * further down. 20 is its value before any such row, and the constructor does not reset it.
     */
    public static int param1028 = 20;
    public static int param618;
    public static double param630;
    public static int param762;
    public static String param806;
    /**
     * Like param1028, case 1030 takes it unscaled and the constructor does not reset it; 1800
     * holds until a row sets it.
     */
    public static int param1030 = 1800;
    public static int param623;
    public static int param631;
    public static int param764;
    public static int param814;
    public static int param542;
    public static int param621;
    public static int param632;
    public static int param769;
    public static int param825;
    public static int param544;
    public static int param619;
    public static int param649;
    public static String param1072;
    public static int param826;
    public static int param545;
    public static int param561;
    public static int param635;
    /**
     * Milliseconds: case 1079 multiplies the stored seconds by 1000, so the initial 120000 equals
     * a stored 120. The constructor does not reset it.
     */
    public static int param1079 = 120000;
    public static int param827;
    public static int param753;
    public static String param1033;
    public static int param536;
    public static int param638;
    /**
     * Milliseconds from stored minutes (times 60000); the initial 600000 is what a stored 10
     * gives.
     */
    public static int param1077 = 600000;
    public static int param828;
    public static int param750;
    public static String param1034;
    public static int param698;
    public static int param651;
    /**
     * Milliseconds from stored seconds, with the floor of 30 s applied in case 1075. 120000 is
     * both the initial value and the value that floor substitutes.
     */
    public static int param1075 = 120000;
    public static int param824;
    public static int settingD;
    public static String param1035;
    public static int param51;
    public static int param653;
    /**
     * Milliseconds from stored minutes; the initial 7200000 matches a stored 120.
     */
    public static int param1078 = 7200000;
    public static int param832;
    public static String settingE;
    public static int param1036;
    public static int param52;
    /**
     * A long read through getLong in case 655; the constructor sets it to 500.
     */
    public static long param655;
    /**
     * Milliseconds from stored minutes; 900000 matches a stored 15.
     */
    public static int param1080 = 900000;
    public static int param831;
    public static int settingF;
    public static String param1037;
    public static int param53;
    public static String param658;
    /**
     * Milliseconds from stored minutes; 300000 matches a stored 5.
     */
    public static int param1081 = 300000;
    public static int param840;
    public static String settingG;
    public static String param1038;
    public static int param54;
    public static int param751;
    /**
     * Milliseconds from stored minutes. 43200000 (720 minutes) is both the initial value and what
     * case 1076 substitutes for a product of 0 or less.
     */
    public static int param1076 = 43200000;
    public static int param841;
    public static String settingH;
    public static String param547;
    public static int param55;
    public static String settingH2;
    /**
     * Milliseconds from stored minutes; 900000 matches a stored 15, the same as param1080.
     */
    public static int param1082 = 900000;
    public static int param845;
    public static String settingI;
    public static int param548;
    public static int param58;
    public static float param657;
    /**
     * Case 1083 takes it unscaled; it is 1 until then, and the constructor does not reset it.
     */
    public static int param1083 = 1;
    public static String param1087;
    public static String settingJ;
    public static int param549;
    public static int param60;
    public static int param679;
    /**
     * Set to 1 at class load only. The constructor does not reset it, so after a load it keeps the
     * last row value for ID 775.
     */
    public static int param775 = 1;
    public static String param1088;
    public static String settingK;
    public static int param550;
    public static String param1003;
    public static int param699;
    public static int param773;
    public static String param1089;
    public static String settingL;
    public static int param551;
    public static String param1004;
    public static int param669;
    public static int param774;
    public static String param1095;
    public static String settingM;
    public static int param553;
    public static String param1007;
    public static int param706;
    public static int param776;
    public static String param1091;
    public static String settingN;
    public static String param555;
    public static String param1008;
    public static int param1065;
    public static int param754;
    public static String param1092;
    public static int param1;
    public static int param557;
    public static String param1010;
    public static String param1066;
    public static int param777;
    public static String param1093;
    public static int param2;
    public static int param559;
    public static int param1011;
    public static String param1067;
    public static int param770;
    public static int param849;
    public static int param3;
    public static int param558;
    public static String param1012;
    public static String param1068;
    public static int param778;
    public static String param4;
    public static int param562;
    public static String param1013;
    public static int param678;
    public static int param771;
    public static int param12;
    public static int param563;
    public static String param1014;
    public static int param697;
    public static int param782;
    public static double param13;
    public static int param568;
    public static int param1019;
    public static int param694;
    public static int param783;
    public static int param18;
    /**
     * Denomination strings, in the order getDenominations returns them. The constructor sets
     * twelve values, and case 1039 replaces the whole array with the split parameter string. The
     * array is null until a Context constructor runs, and getDenominations reads its length before
     * its try block, so that method needs the array set first.
     */
    public static String[] denominations;
    public static String param1021;
    public static int param712;
    public static int param784;
    public static int param20;
    public static int param572;
    public static long param1025;
    public static int param664;
    public static int param787;
    public static int param46;
    public static int param575;
    public static String param1026;
    public static String param702;
    public static int param671;
    public static int param47;
    public static int param579;
    public static String param502;
    public static int param700;
    public static int param793;
    public static String param81;
    public static int param576;
    public static long param506;
    public static int param677;
    public static int param797;
    public static String param82;
    public static int param590;
    public static int param507;
    public static String param663;
    public static int param798;
    /**
     * The database access shared by the instance methods, set by the Context constructor and again
     * at the start of loadLocationParameters. With the no-arg constructor it stays null until a
     * load. Until then readExchangeRate, hasRouteTypeParameters and the currency loaders fail
     * inside their try blocks and only log.
     */
    public DbCommon dbCommon;

    /**
     * Touches no field, so the static values stay as they are. Call loadLocationParameters on this
     * instance before the other instance methods, since it is the one that sets dbCommon.
     */
    public AppConfig() {}

    /**
     * Resets the shared static parameter fields to defaults for the whole process, so creating an
     * instance after a load discards the loaded values until loadLocationParameters runs again.
     * Some fields are not touched here: those with their own initializers (such as param1028 to
     * param1030, param1075 to param1083, param775 and param1084 to param1086), the currency
     * fields, and every field declared after loadBaseCurrencySymbol.
     */
    public AppConfig(Context context) {
        // Taken first so the instance can run queries even if no load follows.
        dbCommon = DbCommon.getInstance();
        // No case in loadLocationParameters assigns the setting* fields, so the values set here
        // are the ones callers see until code elsewhere writes them.
        settingD = 0;
        settingE = "";
        settingF = 0;
        settingG = "";
        settingH = "";
        settingI = "";
        settingJ = "";
        settingK = "";
        settingL = "";
        settingM = "";
        settingN = "";
        param536 = 0;
        param1 = 0;
        param2 = 0;
        param3 = 0;
        // A string default used when no row has ID 4. Case 4 replaces it with the row's string as
        // stored, without parsing it.
        param4 = "1900-01-01";
        param12 = 0;
        param13 = 0.0;
        param18 = 0;
        param20 = 0;
        param46 = 0;
        param47 = 0;
        param81 = "";
        param82 = "";
        param83 = "";
        param84 = "";
        param85 = "";
        param86 = "";
        param87 = "";
        param88 = "";
        param89 = "";
        param91 = "";
        param92 = "";
        param93 = "";
        param94 = "";
        param95 = "";
        param96 = "";
        param97 = "";
        param98 = "";
        param99 = "";
        settingQ = "";
        param539 = "";
        // Most defaults here are 0 or "", but some are not, such as param540 1, param576 4,
        // param679 30, param826 and param827 365, and param840 1440. Each of these holds whenever
        // the loaded rows lack that ID.
        param540 = 1;
        param542 = 0;
        param544 = 0;
        param1033 = "";
        param1034 = "";
        param1035 = "";
        param1036 = 0;
        param1037 = "";
        param1038 = "";
        param545 = 0;
        param547 = "";
        param548 = 0;
        param549 = 0;
        param550 = 0;
        param551 = 0;
        param553 = 0;
        param555 = "";
        param557 = 0;
        param559 = 0;
        param558 = 0;
        param562 = 0;
        param563 = 0;
        param568 = 1;
        // The same twelve values, in descending order, that getDenominations falls back to when
        // parsing fails, so a failed parse and an untouched default give the same table.
        denominations = new String[]{"2000", "1000", "500", "200", "100", "50", "20", "10", "5", "1", "0.50", "0.25"};
        param572 = 0;
        param575 = 0;
        param579 = 0;
        param576 = 4;
        param590 = 0;
        param584 = 0;
        param585 = 0;
        param591 = 1;
        param543 = 0;
        settingI0 = "";
        settingJ0 = "";
        param593 = 0;
        param600 = 0;
        param598 = 0;
        param604 = 0;
        param611 = 0;
        param614 = 0;
        param613 = 0;
        param612 = 0;
        param615 = 0;
        param617 = 0;
        param618 = 0;
        param623 = 0;
        param621 = 0;
        param619 = 0;
        // param53 starts at 1 here, and getParam53 also turns a loaded 0 into 1.
        param51 = 1;
        param52 = 2;
        param53 = 1;
        param54 = 2;
        param55 = 0;
        param58 = 0;
        param60 = 0;
        param1003 = "";
        param1004 = "";
        // These six broker defaults reach the rabbit* fields only through the copy at the end of
        // loadLocationParameters. Before a load runs that copy, the rabbit* fields hold their own
        // initializers ("" and port 0), not these values.
        param1007 = "xnapproute";
        param1008 = "exchxnapp";
        param1010 = "ws.telemetry.example";
        // 5672 is the standard AMQP port, which becomes rabbitPort when no row has ID 1011.
        param1011 = 5672;
        param1012 = "position";
        param1013 = "xnapproute";
        param1014 = "CHANGE_ME";
        param1019 = 7;
        param1021 = AppConstants.DEFAULT_PARAM_1021;
        // A long, but case 1025 reads it through getInt, so loaded values stay within int range;
        // 1500 holds until then.
        param1025 = 1500L;
        param1026 = "UK";
        param502 = "";
        param506 = 300L;
        param507 = 0;
        param509 = 0;
        param510 = 0;
        param512 = 0;
        param513 = 1;
        param515 = 0;
        param516 = 0;
        param517 = 1;
        param518 = 0;
        param519 = 0;
        param521 = 0;
        param524 = 0;
        param525 = 0;
        param526 = 0;
        param527 = 0;
        param528 = 0;
        param530 = 0.0F;
        param531 = 0;
        param533 = 1;
        param508 = 1;
        param624 = 0;
        param625 = 0.0;
        param626 = 0.0;
        param630 = 0.0;
        param631 = 0;
        param632 = 0;
        param635 = 0;
        settingL0 = 0;
        settingK0 = "";
        param638 = 0;
        param622 = 0;
        param1045 = "";
        param1046 = "";
        param645 = 0;
        param651 = 0;
        param653 = 0;
        param649 = 0;
        param655 = 500L;
        param658 = "";
        param751 = 0;
        settingH2 = "";
        param657 = 0.0F;
        param679 = 30;
        param699 = 0;
        param669 = 0;
        param706 = 0;
        param1065 = 0;
        param1066 = "";
        param1067 = "";
        param1068 = "";
        param678 = 0;
        param697 = 0;
        param561 = 0;
        param698 = 1;
        param694 = 0;
        param712 = 0;
        param664 = 0;
        param700 = 0;
        param702 = "";
        param677 = 0;
        param663 = "";
        param728 = 0;
        param692 = 0;
        param718 = "";
        param721 = 0;
        param723 = 0;
        param722 = 0;
        param724 = 0;
        param716 = 0;
        param717 = "";
        param713 = "";
        param739 = 0;
        param738 = 0;
        param736 = "";
        param745 = "";
        param746 = 1;
        param750 = 0;
        param753 = 0;
        param758 = 0;
        param701 = "";
        param703 = 0;
        param759 = "";
        param762 = 0;
        param764 = 0;
        param1072 = "";
        param773 = 0;
        param769 = 0;
        param754 = 0;
        param776 = 0;
        param770 = 0;
        param778 = 0;
        param771 = 0;
        param782 = 0;
        param783 = 0;
        param784 = 0;
        param787 = 0;
        param671 = 0;
        param793 = 1;
        param797 = 0;
        param798 = 500;
        param799 = 2;
        param800 = 150;
        param795 = "";
        param796 = "";
        param794 = 0;
        param805 = 0;
        param806 = "";
        param808 = 0;
        param812 = "";
        param814 = 0;
        param817 = 0;
        param818 = 0;
        param815 = 0;
        param816 = 0;
        param821 = 0;
        param824 = 0;
        param822 = 1;
        param825 = 0;
        param826 = 365;
        param827 = 365;
        param828 = 0;
        param830 = 1;
        param832 = 1;
        param831 = 0;
        param835 = 0.0;
        param838 = 0;
        param840 = 1440;
        param839 = 1;
        param837 = 0;
        param841 = 0;
        param845 = 0;
        param1087 = "";
        param1088 = "";
        param1089 = "";
        param1095 = "";
        param1091 = "";
        param1092 = "";
        param1093 = "";
        param849 = 0;
    }

    public static int getParam794() {
        return param794;
    }

    public static int getParam613() {
        return param613;
    }

    public static int getParam698() {
        return param698;
    }

    public static int getParam512() {
        return param512;
    }

    public static int getParam805() {
        return param805;
    }

    public static int getParam551() {
        return param551;
    }

    public static int getParam545() {
        return param545;
    }

    public static int getParam1() {
        return param1;
    }

    public static float getParam530() {
        return param530;
    }

    public static String getParam1068() {
        return param1068;
    }

    public static int getParam849() {
        return param849;
    }

    public static int getParam521() {
        return param521;
    }

    public static int getParam815() {
        return param815;
    }

    public static int getParam783() {
        return param783;
    }

    public static int getParam784() {
        return param784;
    }

    public static int getParam706() {
        return param706;
    }

    public static int getParam679() {
        return param679;
    }

    public static String getParam539() {
        return param539;
    }

    /**
     * Returns one of the parameters 81 to 89; index 1 selects 81, index 9 selects 89.
     */
    public static String getParam81To89(int index) {
        switch (index) {
            case 1:
                return param81;
            case 2:
                return param82;
            case 3:
                return param83;
            case 4:
                return param84;
            case 5:
                return param85;
            case 6:
                return param86;
            case 7:
                return param87;
            case 8:
                return param88;
            case 9:
                return param89;
            // Any index outside 1 to 9, such as 0, 10 or a negative number, lands here, so it
            // yields the same string as index 1.
            default:
                return param81;
        }
    }

    /**
     * Returns param53 with 0 mapped to 1: a loaded 0 gives 1, a loaded 3 gives 3, and a negative
     * value passes through unchanged.
     */
    public static int getParam53() {
        int value = param53;
        return value == 0 ? 1 : value;
    }

    public static int getParam54() {
        return param54;
    }

    public static int getParam46() {
        return param46;
    }

    public static int getParam751() {
        return param751;
    }

    public static int getParam517() {
        return param517;
    }

    public static int getParam787() {
        return param787;
    }

    public static int getParam524() {
        return param524;
    }

    public static int getParam677() {
        return param677;
    }

    public static String getParam745() {
        return param745;
    }

    public static int getParam508() {
        return param508;
    }

    public static int getParam585() {
        return param585;
    }

    public static String getParam502() {
        return param502;
    }

    public static int getParam664() {
        return param664;
    }

    public static String getParam759() {
        return param759;
    }

    /**
     * Returns one of the parameters 91 to 99; index 1 selects 91, index 9 selects 99.
     */
    public static String getParam91To99(int index) {
        switch (index) {
            case 1:
                return param91;
            case 2:
                return param92;
            case 3:
                return param93;
            case 4:
                return param94;
            case 5:
                return param95;
            case 6:
                return param96;
            case 7:
                return param97;
            case 8:
                return param98;
            case 9:
                return param99;
            // As in getParam81To89, an index outside 1 to 9, such as 0 or 10, yields param91.
            default:
                return param91;
        }
    }

    /**
     * param618 equal to 1 selects "." and any other value, including the constructor's 0, selects
     * "/", so the same three-part quantity reads "2.5.0" or "2/5/0".
     */
    public static String getSeparator() {
        return param618 == 1 ? "." : "/";
    }

    public static int getParam782() {
        return param782;
    }

    public static int getParam776() {
        return param776;
    }

    public static int getParam51() {
        return param51;
    }

    public static int getParam839() {
        return param839;
    }

    public static int getParam52() {
        return param52;
    }

    public static int getParam739() {
        return param739;
    }

    public static int getParam47() {
        return param47;
    }

    public static int getParam797() {
        return param797;
    }

    public static String getParam1066() {
        return param1066;
    }

    public static int getParam703() {
        return param703;
    }

    public static int getParam18() {
        return param18;
    }

    public static int getParam746() {
        return param746;
    }

    public static String getParam555() {
        return param555;
    }

    public static int getParam825() {
        return param825;
    }

    public static String getParam1067() {
        return param1067;
    }

    public static int getParam553() {
        return param553;
    }

    /**
     * Builds the denomination values. When param502 equals AppConstants.LARGE_DENOMINATION_CODE it
     * uses a fixed eleven-value table. Otherwise it parses each denominations string to a double,
     * and on any failure falls back to a fixed twelve-value table. Each call returns a newly
     * allocated array.
     */
    public static double[] getDenominations() {
        // Sized from the string array before the try, so denominations must be non-null here. The
        // Context constructor and case 1039 are the class's only assignments, and case 1039 stores
        // only a split result, which is never null.
        double[] noteDen = new double[denominations.length];
        try {
            // A null param502 throws here and lands in the catch, giving the twelve-value fallback
            // rather than the large table.
            if (param502.equals(AppConstants.LARGE_DENOMINATION_CODE)) {
                // Ignores denominations entirely and has eleven entries instead of twelve.
                noteDen = new double[]{500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 1000, 500, 200};
            } else {
                // Double.valueOf trims surrounding whitespace, so "100, 50, 20" parses to 100.0,
                // 50.0 and 20.0, keeping entry order.
                for (int i = 0; i < denominations.length; i++) {
                    noteDen[i] = Double.valueOf(denominations[i]);
                }
            }

        } catch (Exception e) {
            // One bad entry discards all the parsed ones. "100,,50" splits into "100", "" and
            // "50"; the empty string throws NumberFormatException, and the whole result becomes
            // this table. An empty parameter string does the same through its single "" entry.
            noteDen = new double[]{2000, 1000, 500, 200, 100, 50, 20, 10, 5, 1, 0.5, 0.25};

        }
        return noteDen;
    }

    public static String getParam1084() {
        return param1084;
    }

    public static int getParam692() {
        return param692;
    }

    public static int getParam549() {
        return param549;
    }

    public static int getParam624() {
        return param624;
    }

    public static int getParam722() {
        return param722;
    }

    public static int getParam723() {
        return param723;
    }

    public static int getParam531() {
        return param531;
    }

    public static int getParam559() {
        return param559;
    }

    public static int getParam622() {
        return param622;
    }

    public static int getParam758() {
        return param758;
    }

    /**
     * Runs a one-row query and closes the cursor on every path. Failures, including a null
     * dbCommon after the no-arg constructor, are logged through AppLogger.logException and not
     * thrown.
     */
    public final void readExchangeRate() {
        Cursor cursor = null;
        try {
            cursor = dbCommon.getDatabase().getRecordsByQuery("SELECT ExchangeRate FROM RtCurrencyConverter LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                cursor.getDouble(cursor.getColumnIndex("ExchangeRate"));
            }
        } catch (Exception e) {
            AppLogger.logException("getExchangeRate", e, AppConfig.class.getSimpleName(), true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Loads the parameter values of the location, or of the given business type
     * when businessType is not -1.
     */
    public final void loadLocationParameters(Context context, int businessType) {
        // Refreshed here so an instance from the no-arg constructor can load, and so
        // hasRouteTypeParameters, called just below, has a database to query.
        dbCommon = DbCommon.getInstance();
        // Mode 0 is Context.MODE_PRIVATE. This preference file holds the LANGUAGE, LANGUAGE_LOCALE
        // and APPTHEME entries written further down.
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppConfig", 0);
        // A snapshot of the preferences taken once, before any row is read. Case 1024 tests
        // whether APPTHEME existed at this moment, not after edits made during the load.
        Map<String, ?> all = sharedPreferences.getAll();
        // One editor serves both case 1022 and case 1024, so whichever of apply or commit runs
        // also flushes every edit pending on it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Cursor cursor = null;
        try {
            String query;
            // -1 asks for location parameters, optionally overlaid with route-type values; any
            // other number asks for that business type's parameters.
            if (businessType == -1) {
                // The overlay query is used only when at least one route-type row with no business
                // type exists for the current route type. A lookup error counts as no such row.
                if (hasRouteTypeParameters()) {
                    // For each location parameter, COALESCE takes a non-null route-type value when
                    // a matching row exists and the location value otherwise. Location ID 600 with
                    // value 0 and a route-type row for 600 with value 1 yields 1, while IDs with
                    // no route-type row keep their location value. IDs found only in
                    // RtBusinessTypeParameters are not returned, because the join starts from
                    // RtLocationParameters.
                    query = "SELECT LP.ParameterID AS ParameterID, COALESCE(BTP.ParameterValue, LP.ParameterValue) AS ParameterValue FROM RtLocationParameters AS LP LEFT OUTER JOIN RtBusinessTypeParameters AS BTP ON LP.ParameterID = BTP.ParameterID AND BTP.BusinessType IS NULL AND BTP.RouteType = "
                            + RouteRepository.getRouteType() + " ORDER BY ParameterID";
                } else {
                    query = "SELECT ParameterID, ParameterValue FROM RtLocationParameters ORDER BY ParameterID";
                }
            } else {
                // Rows for this business type and rows with no business type both match, narrowed
                // by QueryFilter.getBusinessTypeCondition and by the current route type (or none).
                // That condition's text goes in verbatim after the closing parenthesis, so it must
                // be empty or start with a connective such as AND. One ID can come back several
                // times; the last of those rows sets its field, and ORDER BY ParameterID alone
                // does not fix which row that is.
                query = "SELECT ParameterID, ParameterValue FROM RtBusinessTypeParameters WHERE (BusinessType = "
                        + businessType + " OR BusinessType IS NULL) " + QueryFilter.getBusinessTypeCondition()
                        + " AND (RouteType = " + RouteRepository.getRouteType()
                        + "  OR RouteType IS NULL) ORDER BY ParameterID";
            }
            cursor = dbCommon.getDatabase().getRecordsByQuery(query);
            // A null cursor or zero rows, such as a business type with no rows of its own and no
            // generic ones, falls back to plain location parameters.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    // Closed before the variable is reused, since the new query replaces the only
                    // reference to it.
                    cursor.close();
                }
                // The same query as the location-only branch, so a business-type load that finds
                // nothing behaves like a load with -1 and no overlay. When the location table is
                // empty too, the check below returns.
                cursor = dbCommon.getDatabase()
                        .getRecordsByQuery("SELECT ParameterID,ParameterValue FROM RtLocationParameters ORDER BY ParameterID");
            }
            // Returns with every field as it was, from the constructor or an earlier load. The
            // finally block still closes the cursor, but the rabbit* copy after the try is skipped
            // on this path.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            // moveToFirst has already placed the cursor on the first row, so the body must run
            // before moveToNext is first called; testing moveToNext first would skip that row.
            do {
                // IDs with no case fall to the default branch and change nothing.
                int parameterId = cursor.getInt(cursor.getColumnIndex("ParameterID"));
                // Fields are assigned in row order, one row per case, each reading the value
                // column with the accessor that matches its field. An accessor that throws ends
                // the loop in the catch below, and the later rows go unread.
                switch (parameterId) {
                    case 1:
                        param1 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 2:
                        param2 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 3:
                        param3 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 4:
                        param4 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 12:
                        param12 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 13:
                        param13 = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 18:
                        param18 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 20:
                        param20 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 46:
                        param46 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 47:
                        param47 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 51:
                        param51 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 52:
                        param52 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 53:
                        param53 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 54:
                        param54 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 55:
                        param55 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 58:
                        param58 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 60:
                        param60 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 81:
                        param81 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 82:
                        param82 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 83:
                        param83 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 84:
                        param84 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 85:
                        param85 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 86:
                        param86 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 87:
                        param87 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 88:
                        param88 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 89:
                        param89 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 91:
                        param91 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 92:
                        param92 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 93:
                        param93 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 94:
                        param94 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 95:
                        param95 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 96:
                        param96 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 97:
                        param97 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 98:
                        param98 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 99:
                        param99 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 502:
                        param502 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 506:
                        param506 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 507:
                        param507 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 508:
                        param508 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 509:
                        param509 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 510:
                        param510 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 512:
                        param512 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 513:
                        param513 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 515:
                        param515 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 516:
                        param516 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 517:
                        param517 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 518:
                        param518 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 519:
                        param519 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 521:
                        param521 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 524:
                        param524 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 525:
                        param525 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 526:
                        param526 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 527:
                        param527 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 528:
                        param528 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 530:
                        param530 = cursor.getFloat(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 531:
                        param531 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 533:
                        param533 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 536:
                        param536 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 539:
                        param539 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 540:
                        param540 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 542:
                        param542 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 543:
                        param543 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 544:
                        param544 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 545:
                        param545 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 547:
                        param547 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 548:
                        param548 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 549:
                        param549 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 550:
                        param550 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 551:
                        param551 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 553:
                        param553 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 555:
                        param555 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 557:
                        param557 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 558:
                        param558 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 559:
                        param559 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 561:
                        param561 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 562:
                        param562 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 563:
                        param563 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 568:
                        param568 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 572:
                        param572 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 575:
                        param575 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 576:
                        param576 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 579:
                        param579 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 583:
                        // A stored 1 sets TimeSettings.hourFormat to 12; every other value,
                        // including 0, sets it to 1. No paramNNN field keeps the raw value.
                        if (cursor.getInt(cursor.getColumnIndex("ParameterValue")) == 1) {
                            TimeSettings.hourFormat = 12;
                            break;
                        }
                        TimeSettings.hourFormat = 1;
                        break;
                    case 584:
                        param584 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 585:
                        param585 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 590:
                        param590 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 591:
                        param591 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 593:
                        param593 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 598:
                        param598 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 600:
                        param600 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 604:
                        param604 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 611:
                        param611 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 612:
                        param612 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 613:
                        param613 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 614:
                        param614 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 615:
                        param615 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 617:
                        param617 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 618:
                        param618 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 619:
                        param619 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 621:
                        param621 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 622:
                        param622 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 623:
                        param623 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 624:
                        param624 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 625:
                        param625 = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 626:
                        param626 = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 630:
                        param630 = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 631:
                        param631 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 632:
                        param632 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 635:
                        param635 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 638:
                        param638 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 645:
                        param645 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 649:
                        param649 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 651:
                        param651 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 653:
                        param653 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 655:
                        param655 = cursor.getLong(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 657:
                        // Read as an int and widened to the float field, so this case never gives
                        // it a fractional part.
                        param657 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 658:
                        param658 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 663:
                        param663 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 664:
                        param664 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 669:
                        param669 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 671:
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // missing, where getColumnIndex returns -1. Every query here names a
                        // ParameterValue column, so both forms find the same column.
                        param671 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 677:
                        param677 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 678:
                        param678 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 679:
                        param679 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 692:
                        param692 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 694:
                        param694 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 697:
                        param697 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 698:
                        param698 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 699:
                        param699 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 700:
                        param700 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 701:
                        param701 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 702:
                        param702 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 703:
                        param703 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 706:
                        param706 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 712:
                        param712 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 713:
                        param713 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 716:
                        param716 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 717:
                        param717 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 718:
                        param718 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 719:
                        param719 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 721:
                        param721 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 722:
                        param722 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 723:
                        param723 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 724:
                        param724 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 728:
                        param728 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 736:
                        param736 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 738:
                        param738 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 739:
                        param739 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 742:
                        param742 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 743:
                        param743 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 745:
                        param745 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 746:
                        param746 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 750:
                        param750 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 751:
                        param751 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 753:
                        param753 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 754:
                        param754 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 758:
                        param758 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 759:
                        param759 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 762:
                        param762 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 764:
                        param764 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 769:
                        param769 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 770:
                        param770 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 771:
                        param771 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 773:
                        param773 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 774:
                        param774 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 775:
                        param775 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 776:
                        param776 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 777:
                        param777 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 778:
                        param778 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 782:
                        param782 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 783:
                        param783 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 784:
                        param784 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 787:
                        param787 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 793:
                        param793 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 794:
                        param794 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 795:
                        param795 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 796:
                        param796 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 797:
                        param797 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 798:
                        param798 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 799:
                        param799 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 800:
                        param800 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 805:
                        param805 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 806:
                        param806 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 808:
                        param808 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 812:
                        param812 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 814:
                        param814 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 815:
                        param815 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 816:
                        param816 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 817:
                        param817 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 818:
                        param818 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 821:
                        param821 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 822:
                        param822 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 824:
                        param824 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 825:
                        param825 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 826:
                        param826 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 827:
                        param827 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 828:
                        param828 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 830:
                        param830 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 831:
                        param831 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 832:
                        param832 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 835:
                        param835 = cursor.getDouble(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 837:
                        param837 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 838:
                        param838 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 839:
                        param839 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 840:
                        param840 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 841:
                        param841 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 845:
                        param845 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 849:
                        param849 = cursor.getInt(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1003:
                        param1003 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1004:
                        param1004 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1007:
                        param1007 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1008:
                        param1008 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1010:
                        param1010 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1011:
                        // The port read here moves into rabbitPort during the copy that follows
                        // the loop.
                        param1011 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1012:
                        param1012 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1013:
                        param1013 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1014:
                        param1014 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1019:
                        param1019 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1021:
                        param1021 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    // Sets AppPreferences.language instead of a paramNNN field. A stored LANGUAGE
                    // preference counts only when it is non-empty and not "0"; a missing, empty or
                    // "0" preference lets the row's value through.
                    case 1022:
                        // A language already stored in the preferences takes precedence
                        if (AppPreferences.readStringPreference("LANGUAGE") != null
                                && (AppPreferences.readStringPreference("LANGUAGE") == null
                                || AppPreferences.readStringPreference("LANGUAGE").length() != 0)
                                && !AppPreferences.readStringPreference("LANGUAGE").equals("0")) {
                            // Nothing is written on this path, so the stored preference and
                            // LANGUAGE_LOCALE stay as they were.
                            AppPreferences.language = AppPreferences.readStringPreference("LANGUAGE");
                            break;
                        }
                        // A NULL database value is replaced by the default, the same as "0".
                        AppPreferences.language = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        // A row value of "0" becomes AppConstants.DEFAULT_LANGUAGE, the same as a
                        // null value.
                        if (AppPreferences.language == null || AppPreferences.language.equals("0")) {
                            AppPreferences.language = AppConstants.DEFAULT_LANGUAGE;
                        }
                        // Writing the value back makes the check above take the preference on the
                        // next load, so later changes to the row have no effect while the
                        // preference stays non-empty and not "0". LANGUAGE_LOCALE is always "EN"
                        // on this path.
                        editor.putString("LANGUAGE", AppPreferences.language);
                        editor.putString("LANGUAGE_LOCALE", "EN");
                        // apply writes to disk in the background and returns at once; the row loop
                        // does not wait for it.
                        editor.apply();
                        break;
                    case 1024:
                        // Writes the row's theme only when APPTHEME existed in the snapshot taken
                        // before the loop and currently reads 0. commit then writes synchronously,
                        // flushing any LANGUAGE edits pending on the shared editor. A missing
                        // APPTHEME key, or one already non-zero, leaves the preference unchanged.
                        if (all.get("APPTHEME") != null && sharedPreferences.getInt("APPTHEME", 0) == 0) {
                            editor.putInt("APPTHEME", cursor.getInt(cursor.getColumnIndex("ParameterValue")));
                            editor.commit();
                            break;
                        }
                        sharedPreferences.getInt("APPTHEME", 0);
                        break;
                    case 1025:
                        param1025 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1026:
                        param1026 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1028:
                        param1028 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1029:
                        param1029 = cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1030:
                        param1030 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1033:
                        param1033 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1034:
                        param1034 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1035:
                        param1035 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1036:
                        param1036 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1037:
                        param1037 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1038:
                        param1038 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1039:
                        // Comma separated list of denominations
                        try {
                            // split(",") keeps spaces, which the parsing in getDenominations
                            // trims, and drops trailing empty strings, so "500,200," gives two
                            // entries. A null value throws here and is logged, leaving the
                            // previous array in place.
                            denominations = cursor.getString(cursor.getColumnIndex("ParameterValue")).split(",");
                        } catch (Exception e) {
                            AppLogger.logMessage("invalid Denomination:" + e, "AppConfig");
                        }
                        break;
                    case 1045:
                        param1045 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1046:
                        param1046 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1065:
                        param1065 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1066:
                        param1066 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1067:
                        param1067 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1068:
                        param1068 = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1072:
                        param1072 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1075:
                        // stored in seconds, kept in milliseconds
                        param1075 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 1000;
                        // Any stored value under 30 s, including zero or negative input, becomes
                        // 120000 ms (120 s), while 45 stays 45000. Stored values above 2147483
                        // overflow the int product.
                        if (param1075 < 30000) {
                            param1075 = 120000;
                        }
                        break;
                    case 1076:
                        // stored in minutes, kept in milliseconds
                        param1076 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        // A stored 30 gives 1800000. A stored 0 or negative value gives a product
                        // of 0 or less, which is replaced with 43200000. Stored values above 35791
                        // no longer fit an int once multiplied by 60000.
                        if (param1076 <= 0) {
                            param1076 = 43200000;
                        }
                        break;
                    case 1077:
                        // Minutes to milliseconds with no floor: 10 gives 600000 and 0 stays 0,
                        // unlike cases 1075 and 1076.
                        param1077 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        break;
                    case 1078:
                        // 120 gives 7200000, the initial value. The same 35791-minute int limit
                        // applies to every minute-based case.
                        param1078 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        break;
                    case 1079:
                        // Seconds to milliseconds with no floor: 120 gives 120000 and 0 gives 0,
                        // where case 1075 would substitute 120000. Stored values above 2147483
                        // exceed int range once multiplied.
                        param1079 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 1000;
                        break;
                    case 1080:
                        // 15 gives 900000, with no floor.
                        param1080 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        break;
                    case 1081:
                        // 5 gives 300000, with no floor.
                        param1081 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        break;
                    case 1082:
                        // 15 gives 900000, as for param1080.
                        param1082 = cursor.getInt(cursor.getColumnIndex("ParameterValue")) * 60000;
                        break;
                    case 1083:
                        // Taken as stored, with no unit conversion.
                        param1083 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 1084:
                        param1084 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1085:
                        param1085 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1086:
                        param1086 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1087:
                        param1087 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1088:
                        param1088 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1089:
                        param1089 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1091:
                        param1091 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1092:
                        param1092 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1093:
                        param1093 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1095:
                        param1095 = cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    // Known parameters whose values are read but not kept by this class
                    case 5:
                    case 11:
                    case 17:
                    case 19:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 29:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 43:
                    case 44:
                    case 45:
                    case 48:
                    case 59:
                    case 390:
                    case 503:
                    case 504:
                    case 505:
                    case 511:
                    case 514:
                    case 520:
                    case 523:
                    case 529:
                    case 532:
                    case 534:
                    case 537:
                    case 538:
                    case 546:
                    case 552:
                    case 554:
                    case 556:
                    case 560:
                    case 564:
                    case 566:
                    case 569:
                    case 570:
                    case 571:
                    case 574:
                    case 577:
                    case 578:
                    case 581:
                    case 586:
                    case 587:
                    case 588:
                    case 589:
                    case 592:
                    case 594:
                    case 595:
                    case 596:
                    case 597:
                    case 599:
                    case 601:
                    case 603:
                    case 607:
                    case 609:
                    case 610:
                    case 616:
                    case 620:
                    case 627:
                    case 628:
                    case 629:
                    case 633:
                    case 634:
                    case 636:
                    case 637:
                    case 640:
                    case 641:
                    case 646:
                    case 647:
                    case 648:
                    case 656:
                    case 659:
                    case 691:
                    case 732:
                    case 1015:
                    case 1017:
                    case 1020:
                    case 1027:
                    case 1031:
                    case 1042:
                        // Each value here is read and dropped, so these IDs change no field. The
                        // read matters only if it throws, which ends the loop in the catch.
                        cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 6:
                    case 14:
                        cursor.getDouble(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 50:
                    case 56:
                    case 57:
                    case 567:
                    case 580:
                    case 582:
                    case 602:
                    case 608:
                    case 642:
                    case 643:
                    case 650:
                    case 1005:
                    case 1006:
                    case 1009:
                    case 1023:
                    case 1043:
                    case 1044:
                        cursor.getString(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 809:
                    case 810:
                        cursor.getString(cursor.getColumnIndexOrThrow("ParameterValue"));
                        break;
                    case 1016:
                    case 1018:
                        cursor.getLong(cursor.getColumnIndex("ParameterValue"));
                        break;
                    case 501:
                        cursor.getFloat(cursor.getColumnIndex("ParameterValue"));
                        break;
                    // An ID takes effect only with both a field and a case in this switch; any
                    // other ParameterID in the table is ignored.
                    default:
                        break;
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception from any row ends the loop there. Fields set from earlier rows keep
            // their new values and later rows are not read. Unlike the empty-result return, this
            // path still runs the rabbit* copy after the try.
            AppLogger.logError("getLocationParameters", e, AppConfig.class.getSimpleName());
        } finally {
            // The isClosed test covers the fallback branch, where the closed first cursor is still
            // referenced if the second query throws before its result is assigned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The chat's broker: parameters 1010 host, 1011 port, 1013 user, 1014 password, 1007
        // virtual host, 1008 exchange.
        rabbitHost = param1010;
        rabbitPort = param1011;
        rabbitUsername = param1013;
        rabbitPassword = param1014;
        rabbitVirtualHost = param1007;
        rabbitExchange = param1008;
    }

    /**
     * Counts route-type parameter rows that carry no business type for the current route type; a
     * count above zero selects the overlay query in loadLocationParameters. Any failure, including
     * a null dbCommon, is logged and reported as false, so the load then uses plain location
     * parameters.
     */
    public final boolean hasRouteTypeParameters() {
        try {
            String query = "SELECT COUNT(ParameterID) FROM RtBusinessTypeParameters WHERE BusinessType IS NULL AND RouteType = "
                    + RouteRepository.routeType;
            return dbCommon.getDatabase().executeScalarLong(query) > 0;
        } catch (Exception e) {
            AppLogger.logException("getRouteTypeParameter", e, AppConfig.class.getSimpleName(), true);
            return false;
        }
    }

    /**
     * Takes the currency code of the location's base currency from the first joined row. With no
     * row the field keeps its previous value, which is null before any successful call. Errors are
     * logged, not thrown, and the cursor is closed on every path.
     */
    public final void loadBaseCurrencyCode() {
        Cursor cursor = null;
        try {
            cursor = dbCommon.getDatabase()
                    .getRecordsByQuery("SELECT CM.CurrencyCode AS Code FROM RtCurrencyMaster CM INNER JOIN RtLocationDetails LD ON LD.BaseCurrencyID = CM.CurrencyID");
            if (cursor != null && cursor.moveToFirst()) {
                baseCurrencyCode = cursor.getString(cursor.getColumnIndex("Code"));
            }
        } catch (Exception e) {
            AppLogger.logException("getBaseCurrencyCode", e, "CommonMethods", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same join as loadBaseCurrencyCode, but for the symbol. A null symbol is stored as
     * "", and no row leaves the previous symbol, which is "" at class load.
     */
    public final void loadBaseCurrencySymbol() {
        Cursor cursor = null;
        try {
            cursor = dbCommon.getDatabase()
                    .getRecordsByQuery("SELECT CM.CurrencySymbol AS Symbol  FROM RtCurrencyMaster CM INNER JOIN RtLocationDetails LD ON LD.BaseCurrencyID = CM.CurrencyID");
            if (cursor != null && cursor.moveToFirst()) {
                baseCurrencySymbol = cursor.getString(cursor.getColumnIndex("Symbol")) == null ? ""
                        : cursor.getString(cursor.getColumnIndex("Symbol"));
            }
        } catch (Exception e) {
            AppLogger.logException("getBaseCurrencySymbol", e, "CommonMethods", true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /*
     * Settings that the screens and the order rules read under these names. The location
     * parameter load above fills only its paramNNN fields; these keep their defaults until a
     * caller sets them.
     */
    public static int AllowedExpiryDaysBack;
    public static int DISPLAY_COLUMN;
    public static int ExpiryDateZero;
    /** The hotel nights a bill may claim (the picker offers 1 to this): up to a claim month's. */
    public static int MAX_NIGHTS = 31;
    /** The most a hotel bill may claim a night; no server parameter names it. */
    public static int NIGHT_RATE = 10000;
    public static int ReturnItemExpiryDays;
    public static int S1;
    /**
     * Neither constructor assigns any field from here to the end of the class, and
     * loadLocationParameters writes only the rabbit* ones. Each other field holds its initializer
     * (0, "" or the stated default) until code elsewhere assigns it.
     */
    public static String accountCode = "";
    public static int achievedAssortmentEnabled;
    public static int actionMode;
    public static String address = "";
    public static String addressLine1 = "";
    public static String addressLine2 = "";
    public static String addressLine3 = "";
    public static String addressLine4 = "";
    public static String addressLine5 = "";
    public static int alertsEnabled = 1;
    public static int allowLineDiscount;
    public static int allowSubtypeOverride;
    public static int altUomMode;
    public static int amountDecimals;
    public static String apiBaseUrl = "";
    public static String apiKey = "";
    public static int appMode;
    public static String appTitle = "";
    public static int applyVatOn;
    public static int askingRateEnabled;
    public static int askingRateMode;
    /** Offers the asset screen's placement request item. */
    public static int assetPlacementEnabled = 1;
    public static int assortmentType;
    public static int autoComputeTotals;
    public static int autoFillPrice;
    public static String averageInvoiceCount = "";
    public static int averageSalesDays;
    public static String averageSalesPeriod = "";
    public static long backgroundSyncFailWaitInterval;
    public static long backgroundSyncInterval;
    public static long backgroundSyncStartupInterval;
    public static int baseUomMode;
    /** A beat other than the plan's: 0 refuses it, 1 asks to confirm the change, 2 asks for approval. */
    public static int beatChangeMode = 1;
    public static int beatSelectionMode;
    public static String boxUnitType = "";
    public static String branchName = "";
    public static String branchPhone = "";
    public static int brandHierarchyCount;
    /**
     * Separate from the rabbit* fields. Nothing in this class writes the broker* fields, so they
     * keep "" and port 0 even after loadLocationParameters copies the broker parameters into
     * rabbit*.
     */
    public static String brokerExchange = "";
    public static String brokerHost = "";
    public static String brokerPassword = "";
    public static int brokerPort;
    public static String brokerUser = "";
    public static String brokerVirtualHost = "";
    public static int buildToQtyEnabled;
    public static int calcMode;
    public static int calendarMode;
    public static int cameraMode;
    public static int cameraType;
    public static int captureMode;
    public static String categoryFilter = "";
    public static int categoryLevel;
    /** The new customer form's first and second customer category levels (RtCstAddChgDetail.CategoryCode1, 2). */
    public static int categoryLevel1 = 1;
    public static int categoryLevel2 = 2;
    public static int chartMode;
    public static int checkChangedTables;
    public static int checkPreviousRouteEnd;
    public static String city = "";
    public static int claimRatioLimit;
    public static int clickIntervalMillis;
    public static String clientCode = "";
    public static int collectionDone;
    public static String companyStateId = "";
    public static String contactNumber = "";
    public static String contactPhone = "";
    public static int conversionMode;
    public static String country = "";
    public static String countryCode = "";
    public static String coverageFilter = "";
    public static int coverageIndicatorEnabled;
    public static int coverageIndicatorMode;
    public static int coverageMode;
    public static String currencyCode = "";
    public static String currencySymbol = "";
    public static int customerMessageFlag;
    public static String damagePolicyUrl = "";
    public static int dashboardMode;
    public static int dateChangeSyncMode;
    public static int dateFormatIndex;
    public static int fieldValueDecimals;
    public static int dateMode;
    public static int dateType;
    public static int dateTypeCode;
    public static int dbType;
    public static String dealerCode = "";
    public static String dealerName = "";
    public static int decimalDigits = 2;
    public static int decimalPlaces;
    public static double decimalThreshold;
    public static String deepLinkPrefix = "";
    public static int defaultCategoryType;
    public static String defaultCreditControl = "";
    public static int defaultDisplayMode;
    public static int defaultDivision;
    public static String defaultLocale = "";
    public static int defaultPrincipleId;
    public static int defaultUomConversion;
    public static int defaultUomEnabled;
    public static double defaultUomRatio;
    public static String deliveryPolicyUrl = "";
    public static long deviceMinimumStorage;
    public static int disableTax;
    public static int discountDisplayType;
    public static int discountMode;
    public static double discountPercent;
    public static int displayMode;
    public static String displayTotalQtyParam = "";
    public static String distributorAddress = "";
    public static String distributorCode = "";
    public static String distributorName = "";
    public static String distributorPhone = "";
    public static long downloadFailedWaitTime;
    public static String enabledFeatures = "";
    public static String endDayTime = "";
    public static int enforceCustomerGps;
    public static String exciseMode = "";
    public static int excludeZeroPricedItems;
    public static int extraDeductionEnabled;
    public static String faqUrl = "";
    public static String filter4Title = "";
    public static int filterMode;
    public static int firstSuggestionPercent;
    public static int forceEndDayEnabled;
    public static String forceEndDayTime = "";
    public static int forceEod;
    /** Decimal places of amounts; SessionLoader copies it into amountDecimals, whose default is 2. */
    public static int formatType = 2;
    public static int geoCodeCheckEnabled;
    public static int gpsToleranceDistance;
    public static int greetingEngaged;
    public static int greetingMode;
    public static int groupByHierarchyCode;
    public static String gstNumber = "";
    public static String gstVerificationKey = "";
    public static int headerDiscountMode;
    public static int headerDisplayType;
    public static int headerMetricType;
    public static int hierarchyGroupingMode;
    public static int hierarchyLevel;
    /** The product and customer filters' first and second levels (1 to 9; a third level of 0 is none). */
    public static int hierarchyLevel1 = 1;
    public static int hierarchyLevel2 = 2;
    public static int hierarchyLevel3;
    public static int hierarchyLevelA;
    public static int hierarchyLevelB;
    public static int hierarchyMode;
    public static int hierarchySoEnabled;
    public static int hierarchySoMode;
    public static int imageUploadMode;
    public static String inactiveDays = "";
    public static int includeExtraCharge;
    public static int includeZeroPrice;
    public static int inventoryReturnStyle;
    public static String invoiceReportType = "";
    public static int itemCodeLength;
    public static int itemCodeMode;
    public static int itemPromoPostSyncEnabled;
    public static int itemTaxMode;
    public static int itemTypeFilterMode;
    public static int barcodePricedItemsOnly;
    public static int kpiCalculationMode;
    public static String kpiTargetSummary = "";
    public static int lagDaysMode;
    public static String lagDaysRange = "";
    public static String languageCode = "";
    public static int lastSalesMode;
    public static int legacyHierarchyMode;
    public static String level1Suffix = "";
    public static String level2Suffix = "";
    public static int level3Suffix;
    public static int lineDiscountMode;
    public static int loadRouteBookByCustomerHierarchy;
    public static int loadRouteBookByProductHierarchy;
    public static String locationCode = "";
    public static int locationId;
    public static String locationName = "";
    public static int lpatDisplayMode;
    public static int lpatEnabled;
    public static int lpatPerUnitEnabled;
    public static int lpatPerUnitMode;
    public static int mandatoryStockEnabled;
    public static int manualDeltaDownloadInterval;
    public static int manualDeltaDownloadRetryDelay;
    public static int maxDaysAhead;
    public static int maxDaysBack;
    public static int maxProspectDistanceKm;
    public static long maxSyncWaitTime = 60000L;
    public static int maxTimeDifference;
    public static int minOrderQtyMode;
    public static int minSyncStartInterval;
    public static int mobileOtpEnabled;
    public static int mode;
    public static int moqIconEnabled;
    public static int moqIconMode;
    public static int moqMode;
    public static int multiLevelMode;
    public static String n0 = "";
    public static int netPriceMode;
    public static int netValueMode;
    public static int normMatchMode;
    public static int barcodeDivisionFilterEnabled;
    public static int oosCheckEnabled;
    public static int orderHierarchyLevel;
    public static String orderMode = "";
    public static int orderPdfMode;
    public static String orderPdfType = "";
    public static String otherUom = "";
    public static int otpForExistingCustomer;
    public static int outOfStockMode;
    /** Offers the payout report among the drawer's reports. */
    public static int payoutReportEnabled = 1;
    public static int perfectStoreMode;
    public static String phone = "";
    public static int photoCaptureMode;
    public static int priceDecimals;
    public static int priceFilterType;
    public static int priceMode;
    public static String priceRange = "";
    public static int priceSubMode;
    public static int priceWithTaxFlag;
    /** The TPR filter's first and second rows: the product category types (RtProduct.CategoryCode1, 2). */
    public static int primaryCategoryCode = 1;
    /** The sales achievement filter's first and second rows: product category types (RtProduct.CategoryCode1, 2). */
    public static int primaryLevelId = 1;
    public static String principleCode = "";
    public static int principleId;
    public static String printFormat = "";
    public static String printerModel = "";
    public static int promoCalcMode;
    public static int promotionPriceMode;
    public static int promotionQuotaEnabled;
    public static int promotionQuotaMode;
    public static int promotionSuggestionMode;
    public static String prospectValidateFields = "";
    public static int purchaseHistoryCheck;
    public static int purchaseHistoryDays;
    public static String qpsUploadUrl = "";
    /**
     * 1: the drawer's dashboard item opens the QuickSight dashboards, which nothing else opens
     * (the embedded dashboard opens from the start, dashboardMode 2); else that item opens the
     * embedded dashboard.
     */
    public static int qsDashboardEnabled = 1;
    public static int qtyFilterEnabled;
    public static int qtyMode;
    public static int qtyMultiplier;
    public static int qtyOverride;
    public static int quantityMode;
    public static String quantityUom1 = "";
    public static int quotaCheckMode;
    public static int quotaCodeMode;
    public static int quotaEnabled;
    public static int quotaFlag;
    public static int quotaMode;
    /**
     * Written at the end of loadLocationParameters from the broker parameters, both after a
     * completed row loop and after a caught failure, but not when the query returns no rows. Until
     * then they hold "" and port 0.
     */
    public static String rabbitExchange = "";
    public static String rabbitHost = "";
    public static String rabbitPassword = "";
    public static int rabbitPort;
    public static String rabbitUsername = "";
    public static String rabbitVirtualHost = "";
    public static int remarkMandatory;
    public static String reportBaseUrl = "";
    public static String reportPassword = "";
    public static String reportUserName = "";
    public static String restServiceUrl = "";
    public static int returnDateMandatory;
    public static int returnMode;
    public static int returnType;
    public static int roundOffMode;
    public static int roundingMode;
    public static double roundingUnit;
    public static String routeDate = "";
    public static String routeFilter = "";
    public static int rspMode;
    /** Lets the sync's media (attendance and service request photos) go up to S3. */
    public static int s3UploadEnabled = 1;
    public static int salesAmountMode;
    public static int salesMode;
    public static int salesOrderMode;
    public static int salesTargetMode;
    public static String salesTargetUrl = "";
    public static int scanAttemptLimit;
    public static int secondCategoryLevel;
    public static int secondSuggestionPercent;
    /**
     * The TPR filter's second row, paired with primaryCategoryCode; 2 by default.
     */
    public static int secondaryCategoryCode = 2;
    public static int secondaryCategoryLevel;
    /**
     * The sales achievement filter's second row, paired with primaryLevelId; 2 by default.
     */
    public static int secondaryLevelId = 2;
    public static String shelfwatchCategoryId = "";
    public static int shelfwatchEnabled;
    public static String shelfwatchUrl = "";
    public static int shipToAddressEnabled;
    public static int shipToEnabled;
    public static int shortDescriptionMode;
    public static int showCostFlag;
    public static int showDaysRemaining;
    public static int showMaxAndRepeat;
    public static int showPriceWithTax;
    public static int showSlabDifference;
    public static int slabsEnabled;
    public static int soConversionMode;
    public static int soTargetMode;
    public static int soqMode;
    public static String sortFlags = "";
    public static int spotDiscountEnabled;
    public static int srPrefixSetting;
    public static int starIconMode;
    public static String startDate = "";
    public static String startDayTime = "";
    /** Offers the start of day (the route home's item and its timed prompts). */
    public static int startEndDayEnabled = 1;
    public static int startEndDayFlag;
    public static String state = "";
    public static String stateId = "";
    public static String stateName = "";
    public static int stockDisplayMode;
    public static int stockMode;
    public static int stockTakeEnabled;
    public static int suggestedQtyMode;
    public static int suggestedQtyMultiplier;
    public static int surveyResponseMode;
    public static int surveySource;
    public static int barcodeNormByCustomerHierarchy;
    public static int targetPerfectStoreMode;
    public static int taskResponseRequired;
    public static int taskUrlMode;
    public static int taskUrlType;
    public static int taxCalculationEnabled;
    public static int taxCalculationMode;
    public static int taxCalculationType;
    public static int taxDisplayEnabled;
    public static int taxInclusiveDisplay;
    public static int taxMode;
    public static int taxOnDiscount;
    public static String taxRegNumber = "";
    public static int taxableAmountMode;
    public static String tenantCode = "";
    public static int tenantId;
    public static int trackWeight;
    /**
     * Like the broker* fields, the tracking* fields are not written by this class and are separate
     * from the rabbit* fields that the load fills.
     */
    public static String trackingPassword = "";
    public static String trackingQueueName = "";
    public static String trackingServerHost = "";
    public static int trackingServerPort;
    public static String trackingUserName = "";
    public static String trackingVirtualHost = "";
    public static String tradeIdNumber = "";
    public static int barcodeNormByProductHierarchy;
    public static int unitConversionEnabled;
    public static int unitFilterMode;
    public static int unitPriceMode;
    public static int unitsPerCase;
    public static String uomFilter = "";
    public static int uomMode;
    public static int uomNotation;
    public static int uomPriceMode;
    public static double uomQtyFactor;
    public static int uomQtyThreshold;
    public static int useLongTaskUrl;
    public static int useXnSurvey;
    public static String usuallyWholesaledUom = "";
    public static int validityDays;
    public static int valueDisplayMode;
    public static int viewMode;
    public static int visitComplianceMode;
    public static int visitLogEnabled;
    public static int visitLogFlag;
    public static long waitFailedFG;
    public static long waitMandatoryFG;
    public static long waitManualDeltaSync;
    public static long waitSuccessFg;
    public static long waitSuccessFgTime;
    public static String warehouseExpiryDays = "";
    public static int warehouseStockEnabled;
    public static int wholesaleQtyMode;
    public static String zip = "";

    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getAverageInvoiceCount() {
        return averageInvoiceCount;
    }

    public static String getAverageSalesPeriod() {
        return averageSalesPeriod;
    }

    public static int getBaseUomMode() {
        return baseUomMode;
    }

    public static int getCalcMode() {
        return calcMode;
    }

    public static int getCategoryLevel() {
        return categoryLevel;
    }

    public static String getClientCode() {
        return clientCode;
    }

    /**
     * Returns tenantCode. No field holds a separate company code, so assigning tenantCode is what
     * changes this result.
     */
    public static String getCompanyCode() {
        return tenantCode;
    }

    public static int getCoverageMode() {
        return coverageMode;
    }

    public static String getCurrencyCode() {
        return currencyCode;
    }

    public static int getDateMode() {
        return dateMode;
    }

    public static double getDecimalThreshold() {
        return decimalThreshold;
    }

    public static String getDistributorCode() {
        return distributorCode;
    }

    public static int getHierarchyGroupingMode() {
        return hierarchyGroupingMode;
    }

    public static int getHierarchyLevel1() {
        return hierarchyLevel1;
    }

    public static int getHierarchySoMode() {
        return hierarchySoMode;
    }

    public static int getItemCodeMode() {
        return itemCodeMode;
    }

    public static int getLagDaysMode() {
        return lagDaysMode;
    }

    public static int getLastSalesMode() {
        return lastSalesMode;
    }

    public static String getLevel1Suffix() {
        return level1Suffix;
    }

    public static int getLpatDisplayMode() {
        return lpatDisplayMode;
    }

    public static int getLpatEnabled() {
        return lpatEnabled;
    }

    public static int getLpatPerUnitMode() {
        return lpatPerUnitMode;
    }

    public static int getMoqIconMode() {
        return moqIconMode;
    }

    public static int getMoqMode() {
        return moqMode;
    }

    public static int getOrderHierarchyLevel() {
        return orderHierarchyLevel;
    }

    public static int getOutOfStockMode() {
        return outOfStockMode;
    }

    /** The separator inside unit quantities such as "2/5/0". */
    public static String getPathSeparator() {
        // Follows param618 through getSeparator, so a load that changes param618 changes this
        // result on the next call.
        return getSeparator();
    }

    public static int getPriceDecimals() {
        return priceDecimals;
    }

    public static int getPriceMode() {
        return priceMode;
    }

    public static int getPrimaryCategoryCode() {
        return primaryCategoryCode;
    }

    public static int getPrimaryLevelId() {
        return primaryLevelId;
    }

    public static int getPromotionPriceMode() {
        return promotionPriceMode;
    }

    public static int getQtyMode() {
        return qtyMode;
    }

    public static int getQuotaCheckMode() {
        return quotaCheckMode;
    }

    public static int getReturnMode() {
        return returnMode;
    }

    public static int getRspMode() {
        return rspMode;
    }

    public static int getShortDescriptionMode() {
        return shortDescriptionMode;
    }

    public static int getShowCostFlag() {
        return showCostFlag;
    }

    public static int getSoTargetMode() {
        return soTargetMode;
    }

    public static int getStockDisplayMode() {
        return stockDisplayMode;
    }

    public static int getUnitFilterMode() {
        return unitFilterMode;
    }

    public static int getUomMode() {
        return uomMode;
    }

    /*
     * Settings the screens (BaseNavigationActivity, CustomerHomeActivity, CustomerSelectionActivity,
     * the route and visit screens) read under these names; like the ones above, loadParameters does
     * not fill them yet, so they keep these defaults.
     */
    public static int dayStartEndCheck;
    public static int shipToAddressMode;
    public static int geoCodeComplianceMode;
    public static int orderNotTakenAlertMinutes;
    public static int opControlLogEnabled;
    public static int shipToCodeEnabled;
    public static int checkStartGeoCode;
    public static int taskModuleEnabled;
    public static int mediaAlertMode;
    public static int surveyCheckEnabled;
    public static int endVisitCheckMode;
    public static int geoCodeRequired;
    public static int skuPurchaseMode;
    public static int taskImageMode;
    /** Offers the customer home's service request item. */
    public static int serviceRequestMode = 1;
    public static int reGeoCodeMode;
    public static int extraOptionMode;
    public static int notPurchasedSkuMode;
    public static int geoCodeEnabled;
    public static int noSaleHighlightMode;
    public static int noSaleDays;
    public static int recommendationEnabled;
    public static int visitStatusEnabled;
    public static int pricingSummary;
    /** Shows the drawer's Attendance item. */
    public static int attendanceMode = 1;
    /** 0 hides the drawer's dashboard item, 2 titles it Insight; 1 shows it, so a user reaches the dashboards. */
    public static int embeddedDashboardMode = 1;
    /** Shows the drawer's journey plan item. */
    public static int pjpMode = 1;
    /** Shows the drawer's Claims item. */
    public static int claimsMode = 1;
    public static int customerSegmentMode;
    public static int kpiReportMode;
    public static int chatMode = 1;
    public static String shelfwatchUsername = "";
    public static String shelfwatchPassword = "";
    public static String defaultDivisionName = "";
    public static String defaultDivisionCode = "";
    public static String divisionFilter = "";
    public static String taskImageAppUrl = "";
    public static String taskImageCategoryId = "";
    public static String qpsEnrollmentKey = "";
    public static String skuApiBaseUrl = "";
    public static String sellingUom = "";

    public static int getAttendanceMode() {
        return attendanceMode;
    }

    public static int getEmbeddedDashboardMode() {
        return embeddedDashboardMode;
    }

    public static int getPjpMode() {
        return pjpMode;
    }

    /** The title of customer category level n in the customer filter: the level's name in the customer hierarchy structure. */
    public static String getUnitLabel(int level) {
        // The hierarchy type is passed with its single quotes inside the string, and
        // getHierarchyLevelName passes 'PRODUCT' the same way. The level number is passed through
        // without a range check.
        return DbCommon.getHierarchyLevelName("'CUSTOMER'", level);
    }

    /** The title of product level n in the product filter: the level's name in the product hierarchy structure. */
    public static String getHierarchyLevelName(int level) {
        return DbCommon.getHierarchyLevelName("'PRODUCT'", level);
    }

    /** The title of the TPR filter's product category level: its name in the product hierarchy structure. */
    public static String getDenominationLabel(int level) {
        // Delegates to the product hierarchy, so a level number gives the same title here as in
        // getHierarchyLevelName.
        return getHierarchyLevelName(level);
    }

    public static int getClaimsMode() {
        return claimsMode;
    }

    /** The drawer's End day item follows the start of day's setting: the day that starts ends. */
    public static int getEndDayMode() {
        return startEndDayEnabled;
    }

    public static int getCustomerSegmentMode() {
        return customerSegmentMode;
    }

    public static int getKpiReportMode() {
        return kpiReportMode;
    }

    public static int getChatMode() {
        return chatMode;
    }

    public static String getFaqUrl() {
        return faqUrl;
    }

    public static String getDamagePolicyUrl() {
        return damagePolicyUrl;
    }

    public static String getDeliveryPolicyUrl() {
        return deliveryPolicyUrl;
    }
}

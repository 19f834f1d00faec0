/*
 * Static helpers for an Android sales app: text validation and cleanup, number and date
 * formatting, dialogs, notifications, file sharing, image resizing, media download, print-line
 * building and small queries through SyncState's database adapter. Most methods catch their own
 * exceptions, log or report them and return a fallback such as "", 0, false, null or the current
 * time, so callers must test the result instead of catching. Date strings usually pass through
 * stripDateSeparators and parseCalendar before a day-by-day count. appContext is read but never
 * set here and must be assigned first; printYOffset and the two dialog fields carry state between
 * calls.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.MainActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.Callback;
import app.errors.ErrorReporter;
import data.PromoAdapterContext;
import app.logging.AppLogger;
import app.norms.NormImageStore;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;
import app.sales.RouteSettings;
import app.sales.SalesDbAdapter;
import app.sales.SessionLoader;


import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.model2.NormDefinition;
import app.model2.Counter;
import app.model2.FilterItem;
import app.model2.ItemDetail;
import app.model2.ListRowHolder;
import app.model2.TableData;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

import app.ui.listeners.NotificationDummyActivity;

/**
 * A final holder of static members only. Its state lives in the static fields below, so every
 * caller in the process sees and changes the same values.
 */
public final class CommonUtils {

	/**
	 * Application context used for resources, analytics, system services and error reports.
	 * Nothing in this class assigns it, so it must be set before those methods run, or they hit a
	 * NullPointerException.
	 */
	public static Context appContext;
	/**
	 * Replaced by a fresh editor on each saveEncryptionKey call; no other method here reads it.
	 */
	public static SharedPreferences.Editor prefsEditor;
	/**
	 * Cached screen width in pixels, where 0 means not yet measured. getScreenWidth fills it once
	 * and never refreshes it, so a later change of display width is not seen.
	 */
	public static int screenWidth;
	/**
	 * Y position for the next printed text field. getZplTextLine (when asked) and
	 * incrementPrintYOffset add 30 to it, and nothing in this class resets it, so a caller
	 * starting a new label must set it itself.
	 */
	public static int printYOffset;
	/**
	 * The clear-quantity dialog last created by showClearQtyDialog; its button listeners dismiss
	 * whatever this field holds at the moment they are clicked.
	 */
	public static AlertDialog clearQtyDialog;
	/**
	 * The clear-cart dialog last created; showClearCartDialog checks it so that a second call
	 * while it is still showing does nothing.
	 */
	public static AlertDialog clearCartDialog;

	// Rejects typed input made only of characters that are not allowed in text fields.
	public static final InputFilter specialCharFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The test asks whether the whole inserted text is a substring of the list, so typing
			// "<" alone is rejected while pasting "a<b" passes. Returning "" drops the input and
			// returning null keeps it unchanged, as the InputFilter contract defines.
			if (source != null && "&<>':[]\\\"%".contains("" + source)) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Returns true only when the whole string matches: a local part of letters, digits, "_" or "-"
	 * in dot-separated groups, an "@", alphanumeric domain labels and a final label of at least
	 * two letters, so an address ending in a one-letter label such as ".c" fails. The pattern is
	 * compiled on every call. A null target makes the matcher throw; the exception is logged and
	 * false is returned.
	 */
	public static boolean isValidEmail(String target) {
		boolean isValidEmail = false;
		try {
			Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
			Matcher matcher = pattern.matcher(target);
			isValidEmail = matcher.matches();
		} catch (Exception e) {
			AppLogger.logException("emailValidator", e, "CommonMethods", true);
		}
		return isValidEmail;
	}


	/**
	 * Converts the MemoryInfo byte counts to whole megabytes by integer division by 1048576
	 * (2^20), so fractions are dropped and the used figure is computed from the already truncated
	 * values. Returns "" if the service lookup fails.
	 */
	public static String getDeviceRamDetails(Context context) {
		String deviceRAMDetails = "";
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long totalMemory = mi.totalMem / 1048576L;
			long freeMemory = mi.availMem / 1048576L;
			deviceRAMDetails = "Device total RAM size: " + totalMemory + "MB, Free RAM size:" + freeMemory + "MB, Used RAM size:" + (totalMemory - freeMemory) + "MB";
		} catch (Exception e) {
			AppLogger.logException("getDeviceRAMDetails", e, "CommonMethods", true);
		}
		return deviceRAMDetails;
	}


	/**
	 * Wraps the zip in a content URI from the FileProvider whose authority is the package name
	 * plus ".provider", which must match the provider declared for the app, then starts an
	 * ACTION_SEND intent. Unlike sharePdf and viewPdf, it reports and then rethrows any failure,
	 * so callers such as shareLog must catch it.
	 */
	public static void shareLogs(Context context, String zipFilePath) {
		try {
			AppLogger.info("ShareLogs: "+zipFilePath, "CommonMethods");
			File log = new File(zipFilePath);
			Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", log);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			share.setType("application/zip");
			context.startActivity(share);
		} catch (Exception e) {
			ErrorReporter.reportError(context, "mShareLogs", e, true);
			// The rethrow compiles without a throws clause because the try block can only throw
			// unchecked exceptions; it lets shareLog's worker thread show its failure message.
			throw e; 
		}
	}


	/**
	 * Shares the PDF through ACTION_SEND and grants the receiving app read access to the content
	 * URI. Failures, such as no app handling the intent or a path outside the provider's
	 * configured roots, are reported and swallowed.
	 */
	public static void sharePdf(Context context, String sFileName) {
		try {
			File log = new File(sFileName);
			Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", log);
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.setType("application/pdf");
			share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			context.startActivity(share);
		} catch (Exception ex) {
			ErrorReporter.reportError(context, "mSharePDF", ex, true);
		}
	}

	/**
	 * Builds the content URI the same way as sharePdf but opens the file in a viewer with
	 * ACTION_VIEW; errors are reported and not rethrown.
	 */
	public static void viewPdf(Context context, String sFileName) {
		try {
			File file = new File(sFileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
			intent.setDataAndType(uri, "application/pdf");
			context.startActivity(intent);
		} catch (Exception ex) {
			ErrorReporter.reportError(context, "mViewPDF", ex, true);
		}
	}

	/**
	 * Picks 1, 2 or 3 fixed decimal places from SessionLoader.amountDecimals; any other setting,
	 * including 0, falls back to Double.toString. For example 3 gives "3.00" with 2 places but
	 * "3.0" with 0. DecimalFormat uses the device's default locale symbols and half-even rounding.
	 */
	public static String getFormattedDecimalValue(double value) {
		NumberFormat formatter1Decimal = new DecimalFormat("0.0");
		NumberFormat formatter2Decimal = new DecimalFormat("0.00");
		NumberFormat formatter3Decimal = new DecimalFormat("0.000");
		String outputValue = "";
		try {
			switch (SessionLoader.amountDecimals) {
				case 3:
					outputValue = formatter3Decimal.format(value);
					break;
				case 2:
					outputValue = formatter2Decimal.format(value);
					break;
				case 1:
					outputValue = formatter1Decimal.format(value);
					break;
				default:
					outputValue = String.valueOf(value);
					break;
			}
			outputValue = String.valueOf(outputValue);
		} catch (Exception exception) {
			AppLogger.logException("getFormattedDecimalValue", exception, appContext.getClass().getName(), true);
		}

		return outputValue;
	}


	/**
	 * Always pads to three decimals whatever SessionLoader.amountDecimals says, so 1.5 becomes
	 * "1.500", using the device locale's decimal separator.
	 */
	public static String getFormattedDecimalWithZero(double value) {
		NumberFormat formatter1Decimal = new DecimalFormat("0.0");
		NumberFormat formatter2Decimal = new DecimalFormat("0.00");
		NumberFormat formatter3Decimal = new DecimalFormat("0.000");
		String outputValue = "";
		try {
			outputValue = formatter3Decimal.format(value);
			outputValue = String.valueOf(outputValue);
		} catch (Exception exception) {
			AppLogger.logException("getFormattedDecimalValueWithZero", exception, appContext.getClass().getName(), true);
		}

		return outputValue;
	}

	
	/**
	 * Asks whether to open or share a PDF. The positive button calls viewPdf, the negative one
	 * sharePdf, and each dismisses the dialog afterwards. The dialog cannot be cancelled by back
	 * or outside taps, so one of the two buttons must be pressed.
	 */
	public static void showSharePdfDialog(final Context context, final String path) {
		try {
			AppLogger.trace("showCustomDialog : " + path, context.getClass().getSimpleName(),
					Log.INFO, "NAV", false);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.Msg_Prompt));
			builder.setMessage(context.getString(R.string.Msg_OpenSharePdf))
					.setCancelable(false).setPositiveButton(context.getString(R.string.Msg_open),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
												 int which) {
									try {
										AppLogger.trace("Yes clicked", getClass().getSimpleName(),
												Log.DEBUG, "NAV", false);
										CommonUtils.viewPdf(context, path);
										dialogInterface.dismiss();
									} catch (Exception ex) {
										AppLogger.logException("showCustomDialog view click", ex,
												getClass().getSimpleName(), true);
									}
								}
							}).setNegativeButton(context.getString(R.string.Msg_share),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
												 int which) {
									try {
										AppLogger.trace("No clicked", getClass().getSimpleName(),
												Log.DEBUG, "NAV", false);
										CommonUtils.sharePdf(context, path);
										dialogInterface.dismiss();
									} catch (Exception ex) {
										AppLogger.logException("showCustomDialog share click", ex,
												getClass().getSimpleName(), true);
									}
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			// Buttons are recoloured only after show(), because AlertDialog creates its buttons
			// when first shown and getButton returns null before that. This also needs
			// BaseNavigationActivity.themedResources to be set, or the outer catch logs the
			// failure.
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
		} catch (Exception ex) {
			AppLogger.logException("showCustomDialog", ex, "OrderSummaryActivity", true);
		}
	}


	/**
	 * Reads the development-settings flag with 0 as the default, so a device that lacks the
	 * setting counts as disabled; only the enabled case is traced.
	 */
	public static boolean isDeveloperOptionEnabled(Context context) {
		boolean isDeveloperOptionEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
		if (isDeveloperOptionEnabled)
			AppLogger.trace("Developer option is enabled ", "CommonMethods", Log.VERBOSE, "TRACE", false);
		return isDeveloperOptionEnabled;
	}


	/**
	 * Builds but does not show the dialog: the caller decides when to show it and gets null if
	 * building failed. The dialog is not cancelable, so the only way out is its OK button, which
	 * closes it and opens the system developer settings screen.
	 */
	public static AlertDialog showDeveloperOptionDisabledDialog(final Context context) {
		AlertDialog dialog = null;
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			dialog = alertDialog.create();
			dialog.setTitle(context.getString(R.string.TitleText_DisableDeveloperOption));
			dialog.setMessage(context.getString(R.string.MsgText_DisableDeveloperOption));
			dialog.setCancelable(false);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(R.string.Msg_Ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
							context.startActivity(intent);
						}
					});
		} catch (Exception ex) {
			AppLogger.logException("displayAlertBox", ex, "CommonMethods", true);
		}
		return dialog;
	}


	/**
	 * Opens the archive twice, through ZipFile, which reads the central directory, and through
	 * ZipInputStream, which walks the local entry headers. It returns true only when at least one
	 * entry is found and every entry can be stepped over and looked up through getInputStream
	 * without an exception; entry data is not read. An empty archive, a corrupt one or a missing
	 * file gives false, and any error while closing also turns the result false.
	 */
	public static boolean isValidZipFile(Context context, File fileToCheck) {
		ZipFile readZip = null;
		ZipInputStream zis = null;
		boolean isValid = false;
		try {
			readZip = new ZipFile(fileToCheck);
			zis = new ZipInputStream(new FileInputStream(fileToCheck));
			ZipEntry zipEntry = zis.getNextEntry();
			if (zipEntry == null) {
				isValid = false;
			} else {
				while (zipEntry != null) {
					readZip.getInputStream(zipEntry);
					zipEntry.getCrc();
					zipEntry.getCompressedSize();
					zipEntry.getName();
					isValid = true;
					zipEntry = zis.getNextEntry();
				}
			}
		} catch (ZipException ex) {
			AppLogger.logException("isValidZipFile", ex, context.getClass().getName(), true);
			isValid = false;
		} catch (IOException e) {
			AppLogger.logException("isValidZipFile", e, context.getClass().getName(), true);
			isValid = false;
		} catch (Exception e) {
			AppLogger.logException("isValidZipFile", e, context.getClass().getName(), true);
			isValid = false;
		} finally {
			try {
				if (readZip != null) {
					readZip.close();
				}
				if (zis != null) {
					zis.close();
				}
			} catch (IOException ex) {
				AppLogger.logException("isValidZipFile", ex, context.getClass().getName(), true);
				isValid = false;
			}
		}
		return isValid;
	}


	/**
	 * Modal notice with a warning icon and a single neutral button; it cannot be cancelled, so
	 * pressing the button is the only way to close it.
	 */
	public static void showStockCannotEditDialog(androidx.fragment.app.FragmentActivity context) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(context.getString(R.string.Msg_Prompt))
				.setCancelable(false)
				.setMessage(context.getString(R.string.Msg_StockCanNotEdit))
				.setNeutralButton(context.getString(R.string.LblText_Ok),
						new EmptyDialogClickListener())
				.show();
	}


	/**
	 * Copies the raw map into a Bundle, choosing putString, putInt, putDouble, putLong or
	 * putBoolean by the runtime type of each value; values of any other type, and nulls, are
	 * skipped silently. Keys are cast to String, so a non-String key throws ClassCastException and
	 * the whole event is dropped and reported. For example {"qty": 3, "sku": "A1"} becomes
	 * putInt("qty", 3) and putString("sku", "A1").
	 */
	public static void logAnalyticsEvent(String event_id , HashMap eventBundle){
		try {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
			Bundle paramsBundle = new Bundle();
			for (Iterator it = eventBundle.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Object, Object> pair = (Map.Entry<Object, Object>) it.next();
				if (pair.getValue() instanceof  String){
					paramsBundle.putString((String) pair.getKey(), String.valueOf(pair.getValue()));
				} else if (pair.getValue() instanceof  Integer){
					paramsBundle.putInt((String) pair.getKey(), ((Integer) pair.getValue()).intValue());
				} else if (pair.getValue() instanceof  Double){
					paramsBundle.putDouble((String) pair.getKey(), ((Double) pair.getValue()).doubleValue());
				} else if (pair.getValue() instanceof  Long){
					paramsBundle.putLong((String) pair.getKey(), ((Long) pair.getValue()).longValue());
				} else if (pair.getValue() instanceof  Boolean){
					paramsBundle.putBoolean((String) pair.getKey(), ((Boolean) pair.getValue()).booleanValue());
				}
			}

			firebaseAnalytics.logEvent(event_id, paramsBundle);
		} catch (Exception ex){
			ErrorReporter.reportError(appContext, "logAnalyticsEvent", ex, true);
		}
	}


	/**
	 * Shows a two-part notice: a quota section filled from quotaAlert and a promotion section
	 * filled from appliedPromos, where an empty string hides its section. The promotion block runs
	 * second, so its GONE for view2 wins over the quota block's VISIBLE when both strings are
	 * empty. A null intent hides the detail button; otherwise the button starts that intent and
	 * closes the dialog. Null text arguments throw inside the try and are reported instead of
	 * shown.
	 */
	public static void displayQuotaAlert(Context context, String appliedPromos, final String quotaAlert, final Intent i){
		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.custom_dialog_quota);
			if (!quotaAlert.isEmpty())
				((TextView) dialog.findViewById(R.id.tvCapBody)).setText(quotaAlert);
			else {
				dialog.findViewById(R.id.title_layout).setVisibility(View.GONE);
				dialog.findViewById(R.id.view1).setVisibility(View.GONE);
				dialog.findViewById(R.id.tvCapBody).setVisibility(View.GONE);
				dialog.findViewById(R.id.view2).setVisibility(View.VISIBLE);
			}
			if (!appliedPromos.isEmpty()) {
				// setPadding takes pixels, so this is 16 pixels on each side, not
				// density-independent units.
				dialog.findViewById(R.id.tvTitle).setPadding(16,16,16,16);
				((TextView) dialog.findViewById(R.id.tvBody)).setText(appliedPromos);
			} else {
				dialog.findViewById(R.id.tvTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.tvBody).setVisibility(View.GONE);
				dialog.findViewById(R.id.view2).setVisibility(View.GONE);
			}
			if (i == null){
				dialog.findViewById(R.id.btnPromoDetail).setVisibility(View.GONE);
			}
			final Intent intent = i;
			dialog.findViewById(R.id.btnPromoDetail).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppLogger.trace("displayQuotaAlert - Promo applied details ",
							appContext.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
					if (intent != null) {
						context.startActivity(intent);
					}
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception ex){
			ErrorReporter.reportError(appContext, "displayQuotaAlert", ex, true);
		}
	}


	/**
	 * An English locale keeps month names and digits in English whatever the device language is;
	 * the device's time zone is used.
	 */
	public static String formatCurrentDate(String inputFormat) {
		SimpleDateFormat df = new SimpleDateFormat(inputFormat, new Locale("en"));
		return df.format(new java.util.Date(System.currentTimeMillis()));
	}


	/**
	 * With isGmt the same pattern is rendered in GMT instead of the device zone, so "HH:mm" reads
	 * three hours earlier than local time on a UTC+3 device.
	 */
	public static String formatCurrentDate(String inputFormat, boolean isGmt) {
		SimpleDateFormat df = new SimpleDateFormat(inputFormat, new Locale("en"));
		if (isGmt)
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new java.util.Date(System.currentTimeMillis()));
	}


	/**
	 * Same result as formatCurrentDate with isGmt set, since the UTC zone has the same zero offset
	 * as GMT.
	 */
	public static String getCurrentUtcDateTime(String inputFormat) {
		SimpleDateFormat df = new SimpleDateFormat(inputFormat, new Locale("en"));
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new java.util.Date(System.currentTimeMillis()));
	}


	/**
	 * Chooses the locale from the stored language name (LANGUAGE) or code (LANGUAGE_LOCALE) by
	 * testing languages in a fixed order, English first, and the first match wins: a code of "EN"
	 * selects English even if the name is another language. Bangla is matched only by its label or
	 * the name "BD", not by code, and uses a full month name (MMMM). All branches share the day,
	 * month, year and 12-hour time layout in the device zone. A language outside the list returns
	 * null, which callers must handle.
	 */
	public static String getCurrentDateTimeLocalized() {
		SimpleDateFormat df;
		String currentLocName = AppPreferences.readStringPreference("LANGUAGE");
		String currentLocCode = AppPreferences.readStringPreference("LANGUAGE_LOCALE");
		if (currentLocName.equalsIgnoreCase("English") || currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_English)) || currentLocCode.equalsIgnoreCase("EN"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("en"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Thai)) || currentLocName.equalsIgnoreCase("ไทย") || currentLocName.equalsIgnoreCase("THAI") || currentLocCode.equalsIgnoreCase("TH"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("TH"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Indonesia)) || currentLocName.equalsIgnoreCase("BAHASA") || currentLocCode.equalsIgnoreCase("IN"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("ID"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_VN)) || currentLocName.equalsIgnoreCase("VIETNAMESE") || currentLocCode.equalsIgnoreCase("VI"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("VI"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Malay)) || currentLocName.equalsIgnoreCase("MALAY") || currentLocCode.equalsIgnoreCase("MS"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("MS"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Khmer)) || currentLocName.equalsIgnoreCase("ខ្មែរ") || currentLocName.equalsIgnoreCase("KHMER") || currentLocCode.equalsIgnoreCase("KH"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("km"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Bangla)) || currentLocName.equalsIgnoreCase("BD"))
			df = new SimpleDateFormat("dd MMMM yyyy | hh:mm a", new Locale("bn", "BD", "BD"));
		else if (currentLocName.equalsIgnoreCase(appContext.getResources().getString(R.string.LblText_Turkey)) || currentLocName.equalsIgnoreCase("TURKISH") || currentLocCode.equalsIgnoreCase("TR"))
			df = new SimpleDateFormat("dd MMM yyyy | hh:mm a", new Locale("TR"));
		else
			// No date format is known for this language
			return null;
		return df.format(new java.util.Date(System.currentTimeMillis()));
	}


	/**
	 * Reads dateTimeUtcStr as "yyyy-MM-dd HH:mm:ss" in UTC and writes it with the given pattern in
	 * the device's zone; for example 10:00:00 UTC printed with "HH:mm" on a UTC+7 device gives
	 * "17:00". Null, empty or unparseable input gives "". Trailing text after the seconds is
	 * ignored, since SimpleDateFormat.parse stops where the pattern ends.
	 */
	public static String convertUtcToLocal(String dateTimeUtcStr, String format) {
		String finalLocalStr = "";
		if (dateTimeUtcStr != null) {
			if (!dateTimeUtcStr.isEmpty()) {
				try {
					SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

					AppLogger.trace("UTC Date: " + utcFormat, appContext.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
					Date serverDateTimeUtc = utcFormat.parse(dateTimeUtcStr);

					SimpleDateFormat desSdf = new SimpleDateFormat(format);
					desSdf.setTimeZone(TimeZone.getDefault());
					finalLocalStr = desSdf.format(serverDateTimeUtc);
					AppLogger.trace("UTC to Local Date: " + finalLocalStr, appContext.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
				} catch (ParseException e) {
					AppLogger.logException("convertDateFormat", e, appContext.getClass().getSimpleName(), true);
				}
			}
		}
		return finalLocalStr;
	}

	/**
	 * Replaces every "T" with a space so date-T-time strings fit a space-separated pattern, parses
	 * with the caller's formatter (whose zone applies) and returns only the "yyyy-MM-dd" part in
	 * the device zone. A parse failure gives ""; a null string throws NullPointerException, which
	 * is not caught here.
	 */
	public static String convertDateFormatToIso (String utcFormattedDateStr, SimpleDateFormat sdf) {
		String finalLocalStr = "";
		try {
			Date serverDateTimeUtc = sdf.parse(utcFormattedDateStr.replace("T", " "));
			SimpleDateFormat desSdf = new SimpleDateFormat("yyyy-MM-dd");
			finalLocalStr = desSdf.format(serverDateTimeUtc);
		} catch (ParseException e) {
			AppLogger.logException("convertDateFormat", e, appContext.getClass().getSimpleName(), true);
		}
		return finalLocalStr;
	}

	/**
	 * Both formatters use the device's default locale and zone, so the value is only re-laid out,
	 * never shifted between zones; "T" is turned into a space before parsing. For example source
	 * "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy" keeps the date and drops the time. Unparseable input
	 * gives "".
	 */
	public static String convertDateFormat(String utcFormattedDateStr, String sourceFormat, String toFormat) {
		String finalLocalStr = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat);
			Date serverDateTimeUtc = sdf.parse(utcFormattedDateStr.replace("T", " "));
			SimpleDateFormat desSdf = new SimpleDateFormat(toFormat);
			finalLocalStr = desSdf.format(serverDateTimeUtc);
		} catch (ParseException e) {
			AppLogger.logException("convertDateFormat", e, "CommonMethods", true);
		}
		return finalLocalStr;
	}

	/**
	 * Formats the abbreviated month name in the device locale for a 1-based month number, so 1
	 * gives the short name of January.
	 */
	public static String getMonthName(int monthNumber){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat month = new SimpleDateFormat("MMM");
		cal.set(Calendar.MONTH, monthNumber - 1);
		String monthName = month.format(cal.getTime());
		return monthName;
	}

	/**
	 * Parses an abbreviated month name in the device locale and returns its number padded to two
	 * digits, so the short name of March gives "03"; a name that does not parse gives "".
	 */
	public static String getMonthNumber(String monthName){
		Date date=null;
		try
		{
			date = new SimpleDateFormat("MMM").parse(monthName);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		if (date == null)
			return "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String monthNumber = String.valueOf(cal.get(Calendar.MONTH) + 1);
		return (monthNumber.length() == 1 ? "0"+monthNumber : monthNumber);
	}

	/**
	 * Returns "" when formatting fails, for instance with an invalid pattern or a null date.
	 */
	public static String formatDate(String format, java.util.Date date) {
		String formattedDateStr = "";
		try {
			SimpleDateFormat desSdf = new SimpleDateFormat(format);
			formattedDateStr = desSdf.format(date);
		} catch (Exception ex) {
			AppLogger.logException("convertDateToStr", ex, "CommonMethods", true);
		}
		return formattedDateStr;
	}


	/**
	 * Returns from minus to in whole calendar days, positive when from is later: a from three days
	 * after to gives 3. Both strings are stripped of separators and parsed by parseCalendar, and a
	 * string shorter than eight characters parses as the current moment, so it behaves like today.
	 * Returns 0 when either calendar is null or anything fails.
	 */
	public static long getDateDifference(String from, String to) {
		long diff = 0;
		try {
			from = CommonUtils.stripDateSeparators(from);
			to = CommonUtils.stripDateSeparators(to);
			Calendar firstDate = CommonUtils.parseCalendar(from);
			Calendar secondDate = CommonUtils.parseCalendar(to);
			if (firstDate == null) return diff;
			if (secondDate == null) return diff;
			diff = CommonUtils.daysBetween(firstDate, secondDate);
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "getDateDifference", ex, true);
		}
		return diff;
	}


	/**
	 * Days from now to the given date: positive for a future date, negative for a past one, 0 for
	 * today, since both sides have their time cleared before counting. The current calendar uses
	 * the US locale when AppConfig.countryCode is "US" and the UK locale otherwise, like
	 * parseCalendar. Returns 0 on failure.
	 */
	public static long getDateDifferenceFromString(final String dateStr) {
		long diff = 0;
		try {
			final Calendar firstDate = CommonUtils.parseCalendar(CommonUtils.stripDateSeparators(dateStr));
			final Calendar currentDate = (AppConfig.countryCode.equalsIgnoreCase("US") ?
					Calendar.getInstance(Locale.US) :
					Calendar.getInstance(Locale.UK));
			if (firstDate == null) return diff;
			if (currentDate == null) return diff;
			diff = CommonUtils.daysBetween(firstDate, currentDate);
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "getDateDifference", ex, true);
		}
		return diff;
	}


	/**
	 * Counts whole days by stepping a copy of firstDate one day at a time until it meets
	 * secondDate, so the result is firstDate minus secondDate: positive when firstDate is later,
	 * negative when earlier, 0 on the same day. The loop runs once per day of difference.
	 * firstDate is cloned, but secondDate has its time fields set to midnight in place, so the
	 * caller's calendar is changed.
	 */
	public static long daysBetween(Calendar firstDate, Calendar secondDate) {
		long daysDiff = 0;
		long counter = 0;
		try {
			Calendar date = (java.util.Calendar) firstDate.clone();
			// Both HOUR_OF_DAY and HOUR are cleared so the time becomes midnight whichever hour
			// field the calendar resolves from; with milliseconds cleared too, two calendars on
			// the same day compare equal.
			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.HOUR, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);

			secondDate.set(Calendar.HOUR_OF_DAY, 0);
			secondDate.set(Calendar.HOUR, 0);
			secondDate.set(Calendar.MINUTE, 0);
			secondDate.set(Calendar.SECOND, 0);
			secondDate.set(Calendar.MILLISECOND, 0);

			// Because both sides sit at midnight the loop stops exactly on secondDate: from
			// midnight of the 1st to midnight of the 3rd takes two steps and yields -2.
			if (date.before(secondDate)) {
				while (date.before(secondDate)) {
					date.add(Calendar.DAY_OF_MONTH, 1);
					counter--;
				}
			} else if (date.after(secondDate)) {
				while (date.after(secondDate)) {
					date.add(Calendar.DAY_OF_MONTH, -1);
					counter++;
				}
			} else if (date.equals(secondDate)) {

			}
			daysDiff = counter;
		} catch (Exception ex) {
			AppLogger.logException("daysBetween", ex, "CommonMethods", true);
		}
		return daysDiff;
	}

	/**
	 * Reformats a date string without building a Date: separators are removed (each only when its
	 * first occurrence is after index 0), the first eight characters are read as yyyyMMdd, and the
	 * layout is picked by comparing sdf with equals against fresh English-locale formats.
	 * "yyyy-MM-dd" keeps the four-digit year; the other layouts use two digits, so a yyyy-MM-dd
	 * input with "dd/MM/yyyy" gives dd/MM/yy, and an unknown sdf falls back to that too. On any
	 * failure, such as input shorter than eight characters, the original string is returned.
	 */
	public static String getFormattedDate(String dateStr, SimpleDateFormat sdf) {
		String formattedDateStr = dateStr;
		if (dateStr.indexOf('-') > 0)
			dateStr = dateStr.replaceAll("-", "");
		if (dateStr.indexOf('/') > 0)
			dateStr = dateStr.replaceAll("/", "");
		if (dateStr.indexOf('T') > 0)
			dateStr = dateStr.replaceAll("T", "");
		if (dateStr != null) {
			try {
				String dateTemp = dateStr.substring(0, 8);
				formattedDateStr = dateTemp;
				if (sdf.equals(new SimpleDateFormat("yyyy-MM-dd", new Locale("en")))) {
					formattedDateStr = dateTemp.substring(0, 4) + "-" + dateTemp.substring(4, 6) + "-" + dateTemp.substring(6, 8);
				}
				else {
					String year = dateTemp.substring(2, 4);
					String month = dateTemp.substring(4, 6);
					String day = dateTemp.substring(6, 8);

					if (sdf.equals(new SimpleDateFormat("MM/dd/yyyy", new Locale("en")))) {
						formattedDateStr = month + "/" + day + "/" + year;
					}
					else if (sdf.equals(new SimpleDateFormat("dd/MM/yyyy", new Locale("en")))) {
						formattedDateStr = day + "/" + month + "/" + year;
					}
					else if (sdf.equals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")))) {
						// Characters 9 to 13 hold "HH:mm" when a space separated date and time, as
						// in "yyyyMMdd HH:mm:ss" after stripping, so seconds are not shown.
						if (dateStr.length()>9) {
							String time = dateStr.substring(9, 14);
							formattedDateStr = day + "/" + month + "/" + year + " " + time;
						}
						else{
							formattedDateStr = day + "/" + month + "/" + year;
						}
					}
					else {
						formattedDateStr = day + "/" + month + "/" + year;
					}
				}
			}
			catch (Exception e) {
				ErrorReporter.reportError(appContext, "getFormattedDate", e, true);
			}
		}
		return formattedDateStr;
	}

	/**
	 * Same reformatting as the two-argument version, except that isFullYear keeps all four year
	 * digits and there is no ISO branch, so "yyyy-MM-dd" falls through to the day-first layout.
	 * Input shorter than eight characters after stripping is returned unchanged without a report.
	 */
	public static String getFormattedDate(String dateStr, SimpleDateFormat sdf, boolean isFullYear) {
		String formattedDateStr = dateStr;
		if (dateStr.indexOf('-') > 0)
			dateStr = dateStr.replaceAll("-", "");
		if (dateStr.indexOf('/') > 0)
			dateStr = dateStr.replaceAll("/", "");
		if (dateStr.indexOf('T') > 0)
			dateStr = dateStr.replaceAll("T", "");
		try {
			if (dateStr != null && dateStr.length() >= 8) {
				String dateTemp = dateStr.substring(0, 8);
				formattedDateStr = dateTemp;
				String year = isFullYear ? dateTemp.substring(0, 4) : dateTemp.substring(2, 4);
				String month = dateTemp.substring(4, 6);
				String day = dateTemp.substring(6, 8);

				if (sdf.equals(new SimpleDateFormat("MM/dd/yyyy", new Locale("en")))) {
					formattedDateStr = month + "/" + day + "/" + year;
				}
				else if (sdf.equals(new SimpleDateFormat("dd/MM/yyyy", new Locale("en")))) {
					formattedDateStr = day + "/" + month + "/" + year;
				}
				else if (sdf.equals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("en")))) {
					if (dateStr.length()>9) {
						String time = dateStr.substring(9, 14);
						formattedDateStr = day + "/" + month + "/" + year + " " + time;
					}
					else{
						formattedDateStr = day + "/" + month + "/" + year;
					}
				}
				else {
					formattedDateStr = day + "/" + month + "/" + year;
				}
			}
		}
		catch (Exception e) {
			ErrorReporter.reportError(appContext, "getFormattedDate", e, true);
		}
		return formattedDateStr;
	}

	/**
	 * Builds a calendar from yyyyMMdd, optionally followed by one separator character and "HH:mm"
	 * or "HH:mm:ss"; dashes, slashes and "T" are removed first. The calendar starts at the current
	 * moment and only parsed fields are set, so a date-only string keeps the current time of day
	 * and every result keeps the current milliseconds. Null or shorter input returns the current
	 * moment, and malformed digits are logged with the calendar left at the current moment. It is
	 * US-locale when AppConfig.countryCode is "US", UK-locale otherwise, which changes the first
	 * day of the week.
	 */
	public static Calendar parseCalendar(String dateStr) {
		Calendar calendar = null;
		try {
			calendar = (AppConfig.countryCode.equalsIgnoreCase("US") ?
					Calendar.getInstance(Locale.US) :
					Calendar.getInstance(Locale.UK));

			if (dateStr != null && dateStr.length() >= 8) {
				dateStr = CommonUtils.stripDateSeparators(dateStr).trim();

				String strDate = dateStr.substring(0, 8);
				int year = Integer.parseInt(strDate.substring(0, 4));
				int month = Integer.parseInt(strDate.substring(4, 6));
				String dy = dateStr.length() > 8 ? strDate.substring(6, 8) : strDate.substring(6);
				int day = Integer.parseInt(dy);
				if (dateStr.length() > 9) {
					String time = dateStr.substring(9).trim();
					final String[] tokens = time.split(":");
					if (tokens.length == 3) {
						int hour = Integer.parseInt(tokens[0]);
						int min = Integer.parseInt(tokens[1]);
						// Only the first two characters of the seconds token are used, so
						// fractional or zone suffixes are ignored: "07.250" gives 7 seconds.
						int sec = Integer.parseInt(tokens[2].substring(0, 2));
						calendar.set(year, month - 1, day, hour, min, sec);
					} else if (tokens.length >= 2) {
						int hour = Integer.parseInt(tokens[0]);
						int min = Integer.parseInt(tokens[1]);
						int sec = 0;
						calendar.set(year, month - 1, day, hour, min, sec);
					} else {
						calendar.set(year, month - 1, day);
					}
				} else {
					calendar.set(year, month - 1, day);
				}
			}
		}
		catch (Exception e) {
			AppLogger.logException("getCalendar", e, "CommonMethods", true);
		}
		return calendar;
	}


	/**
	 * Returns the current time rather than null when the string is blank, unparseable or null (the
	 * null error is caught), so a failure looks the same as "now". A "T" between date and time is
	 * replaced by a space first, so format must use a space there.
	 */
	public static Date convertStrToDate(String strDate, String format) {
		SimpleDateFormat sdf = null;
		Date retDate = new Date();
		try {
			if (strDate.contains("T"))
				strDate = strDate.replace('T', ' ');
			if (strDate.trim().length() > 0) {
				sdf = new SimpleDateFormat(format);
				retDate = sdf.parse(strDate);
			}
		} catch (Exception ex) {
			AppLogger.logException("convertStrToDate", ex, "CommonMethods", true);
		}
		return retDate;
	}


	/**
	 * Parses "yyyy-MM-dd HH:mm:ss", with "T" also accepted as the separator, in GMT when isUtc is
	 * set and in the device zone otherwise; like convertStrToDate it returns the current time for
	 * blank or bad input.
	 */
	public static Date convertStrToDateTime(String strDate, boolean isUtc) {
		SimpleDateFormat sdf = null;
		Date retDate = new Date();
		try {
			if (strDate.contains("T"))
				strDate = strDate.replace('T', ' ');
			if (strDate.trim().length() > 0) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (isUtc)
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				retDate = sdf.parse(strDate);
			}
		} catch (Exception ex) {
			AppLogger.logException("convertStrToDate", ex, "CommonMethods", true);
		}
		return retDate;
	}


	/**
	 * Answers whether the current customer still owes a mandatory survey. It loads the mandatory
	 * surveys planned for the customer's survey key(s), from the Xn tables with an IN list of keys
	 * when AppConfig.useXnSurvey is 1, otherwise from the Rt tables with one key. A survey is
	 * pending when PromoAdapterContext.checkSurveyStatus returns false for it, or when it has a
	 * positive response-validity period and its latest response is at least that many days old.
	 * The cursor is closed before these per-survey checks, which run their own queries, and the
	 * first pending survey ends the scan.
	 */
	public static boolean hasMandatorySurveyPending() {
		boolean hasPending = false;

		final SimpleDateFormat currDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		final String currentDateStr = currDateFormat.format(new java.util.Date());

		ArrayList<ItemDetail> surveyList = new ArrayList<>();
		final LinkedHashMap<String, String> replaceMap = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		try {
			if (AppConfig.useXnSurvey == 1) {
				// The map keys are regular expressions, so the "?" is escaped to match the literal
				// placeholder in the query text.
				replaceMap.put("\\?SurveyKey", CustomerRepository.surveyKeys);
				cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(
						"SELECT DISTINCT A.SurveyID AS SurveyID, A.SurveyTitle AS SurveyTitle, A.SurveyType AS SurveyType, " +
								"A.StartDate AS StartDate, A.EndDate AS EndDate, A.Noofpages AS Noofpages, A.Mandatory AS Mandatory, " +
								"COALESCE(A.ResponseValidityInDays, -1) AS ResponseValidityInDays  " +
								"FROM XnSurveyControl AS A " +
								"INNER JOIN XnSurveyPlan AS B ON A.SurveyID = B.SurveyID " +
								"LEFT OUTER JOIN XnSurveyDefinition AS SD ON SD.SurveyID = A.SurveyID " +
								"WHERE A.Mandatory = 1 AND B.SurveyKey IN ( ?SurveyKey)", replaceMap);
			} else {
				replaceMap.put("\\?SurveyKey", Integer.toString(CustomerRepository.surveyKey));
				cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(
						"SELECT A.SurveyID AS SurveyID, A.SurveyTitle AS SurveyTitle, A.SurveyType AS SurveyType, " +
								"A.StartDate AS StartDate, A.EndDate AS EndDate, A.Noofpages AS Noofpages, A.Mandatory AS Mandatory, " +
								"COUNT(SD.QuestionID) AS QuestionCount, " +
								"COALESCE(A.ResponseValidityInDays, -1) AS ResponseValidityInDays " +
								"FROM RtSurveyControl AS A " +
								"INNER JOIN RtSurveyPlan AS B ON A.SurveyID = B.SurveyID " +
								"LEFT OUTER JOIN RtSurveyDefinition AS SD ON SD.SurveyID = A.SurveyID " +
								"WHERE A.Mandatory = 1 AND B.SurveyKey = ?SurveyKey", replaceMap);
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					replaceMap.clear();
					final ItemDetail detSurveyInfo = new ItemDetail();
					detSurveyInfo.surveyId = cursor.getInt(cursor.getColumnIndexOrThrow("SurveyID"));
					detSurveyInfo.responseValidityDays = cursor.getInt(cursor.getColumnIndexOrThrow("ResponseValidityInDays"));
					// Rows with a survey ID of zero or less are not collected.
					if (detSurveyInfo.surveyId > 0) {
						surveyList.add(detSurveyInfo);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			AppLogger.logException("getSurveyMandatoryList", ex, PromoAdapterContext.class.getSimpleName(), true);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		for (int i = 0; i < surveyList.size(); i++) {
			if(!PromoAdapterContext.checkSurveyStatus(surveyList.get(i).surveyId, true, true)) {
				hasPending = true;
				break;
			}
			else if (surveyList.get(i).responseValidityDays > 0) {
				// Check whether the latest response is older than the survey's validity days.
				String latestResponseDateStr = getLatestSurveyResponseDate(
						surveyList.get(i).surveyId, CustomerRepository.customerId);
				if (latestResponseDateStr != null) {
					try {
						// calculateDaysDifference returns today minus the response date, so with a
						// validity of 30 days a response exactly 30 days old counts as expired and
						// the survey as pending.
						if (calculateDaysDifference(currentDateStr, latestResponseDateStr) >= surveyList.get(i).responseValidityDays) {
							hasPending = true;
							break;
						}
					}
					catch (Exception ex){
						AppLogger.logException("latestResponseDateStr" + latestResponseDateStr, ex, "CommonMethods", true);
					}
				}
			}
		}
		return hasPending;
	}


	/**
	 * Returns the newest SurveyDateTime for this survey and customer as text. An empty result
	 * becomes null, so the caller needs only one null check, and a query failure also yields null.
	 */
	private static String getLatestSurveyResponseDate(int surveyID, int customerID)
	{
		String maxDate = null;
		try {
			LinkedHashMap<String, String> replaceMap = new LinkedHashMap<String, String>();
			replaceMap.put("\\?surveyID", Integer.toString(surveyID));
			replaceMap.put("\\?customerId", Integer.toString(customerID));
			String query = SalesDbAdapter.replaceTokens(
					"SELECT MAX(SurveyDateTime) FROM xdSurveyResponse " +
							"WHERE SurveyID = ?surveyID AND CustomerID = ?customerId ",
					replaceMap);
			maxDate = SyncState.getInstance().getXsdDbAdapter().executeScalarString(query);
			if (maxDate != null) {
				if (maxDate.isEmpty())
					maxDate = null;
			}
		} catch (Exception ex) {
			AppLogger.logException("getLatestSurveyResponseDate", ex, PromoAdapterContext.class.getSimpleName(), true);
		}
		return maxDate;
	}


	/**
	 * Delegates to getRoundedValue and returns 0 if that throws.
	 */
	public static double roundDecimal(double d, int decimalPoint) {
		double roundedDouble = 0.00;
		try {
			roundedDouble = getRoundedValue(d, decimalPoint);
		} catch (Exception exception) {
			ErrorReporter.reportError(appContext, "roundDecimal", exception, true);
		}
		return roundedDouble;
	}

	/**
	 * Scales by 10^precision, rounds with Math.round (halves go toward positive infinity) and
	 * scales back: 1.2367 at precision 2 becomes 123.67, then 124, then 1.24, while -2.5 at
	 * precision 0 gives -2. A negative precision returns 0. A double lying just below a half
	 * rounds down, so 2.345 at precision 2 becomes 234.49999999999997 and then 2.34.
	 */
	public static double getRoundedValue(double val, int precision) {
		double exp = 0;
		double roundedResult = 0;
		if (precision >= 0) {
			try {
				exp = (long) Math.pow(10, precision);
				roundedResult = (double) Math.round(val * exp) / exp;
			} catch (Exception ex) {
				ErrorReporter.reportError(appContext, "getRoundedValue", ex, true);
			}
		}
		return roundedResult;
	}

	/**
	 * Goes through BigDecimal.valueOf, which uses each double's shortest decimal string, so 0.3
	 * minus 0.1 gives 0.2 instead of the raw double result 0.19999999999999998. Returns 0 only if
	 * something throws, such as NaN or infinite input.
	 */
	public static double subtractDoubles(double value1, double value2) {
		try {
			BigDecimal val1 = BigDecimal.valueOf(value1);
			BigDecimal val2 = BigDecimal.valueOf(value2);
			return val1.subtract(val2).doubleValue();
		} catch (Exception exception) {
			ErrorReporter.reportError(appContext, "subtractTwoDoubleValues", exception, true);
		}
		return 0;
	}

	/**
	 * Requests the Firebase instance token only while SyncState has none. The result arrives later
	 * in the listener, which stores it in SyncState.authToken and the XS_KEY_DEVICE_TOKEN_ID
	 * preference, so the token cannot be read right after this returns; a failed task is only
	 * logged.
	 */
	public static void fetchFirebaseToken(){
		if (SyncState.getInstance().authToken.isEmpty()) {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
						@Override
						public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								AppLogger.logException("getInstanceId - OnComplete - ",
										task.getException(), "CommonMethods", true);
							} else {
								SyncState.getInstance().authToken = task.getResult().getToken();
								AppPreferences.writeStringPreference("XS_KEY_DEVICE_TOKEN_ID", SyncState.getInstance().authToken);
								AppLogger.debug("Firebase TokenId received");
							}
						}
					});
		}
	}


	/**
	 * Posts an order notification on channel "3000". Tapping opens MainActivity for confirmations
	 * and NotificationDummyActivity otherwise. The notification id is always 1 and the
	 * PendingIntent request code always 0, so each new notification replaces the previous one
	 * together with its tap intent.
	 */
	public static void showOrderNotification(Context context, String title, String message, boolean isOrderConfirmation) {
		Intent intent;
		if (isOrderConfirmation)
			intent = new Intent(context, MainActivity.class);
		else {
			Intent mainIntent = new Intent(context, MainActivity.class);
			intent = new Intent(context, NotificationDummyActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
		// there with FLAG_UPDATE_CURRENT; older versions use FLAG_CANCEL_CURRENT, which replaces
		// any earlier PendingIntent for the same intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_CANCEL_CURRENT));

		androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(context, "3000");
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setAutoCancel(true);
		mBuilder.setChannelId("3000");
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("3000",
				"ORDER_STATUS_UPDATE",
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("ORDER_STATUS_UPDATE");
		NotificationManager notificationManagerV2 = (NotificationManager) context.getSystemService(NotificationManager.class);
		// Creating a channel that already exists keeps the user's settings for it and only updates
		// its name and description, so doing this on every call does not reset importance.
		notificationManagerV2.createNotificationChannel(channel);
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(1, notification);
	}


	/**
	 * Parses currStr as "yyyy-MM-dd", adds daysToBeAdded (negative values go back) and formats the
	 * result the same way. Calendar arithmetic rolls over month and year ends, so adding 1 to the
	 * last day of a month gives the first of the next. Returns null when the string does not
	 * parse.
	 */
	public static String addDaysToDate(String currStr, int daysToBeAdded) {
		String afterAddingDays = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = (AppConfig.countryCode.equalsIgnoreCase("US") ?
					Calendar.getInstance(Locale.US) :
					Calendar.getInstance(Locale.UK));

			Date expiry = formatter.parse(currStr);
			c.setTime(expiry);
			c.add(Calendar.DATE, daysToBeAdded);
			expiry = c.getTime();
			afterAddingDays = formatter.format(expiry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return afterAddingDays;
	}


	/**
	 * True when date falls on the current day, month and year in the device's zone; a null date
	 * gives false.
	 */
	public static boolean isToday(java.util.Date date) {
		boolean isToday = false;

		if (date != null) {
			final Calendar cal1 = java.util.Calendar.getInstance();
			int cal1day = cal1.get(java.util.Calendar.DAY_OF_MONTH);
			int cal1month = cal1.get(java.util.Calendar.MONTH);
			int cal1year = cal1.get(java.util.Calendar.YEAR);
			final Calendar cal2 = java.util.Calendar.getInstance();
			cal2.setTime(date);
			int cal2day = cal2.get(java.util.Calendar.DAY_OF_MONTH);
			int cal2month = cal2.get(java.util.Calendar.MONTH);
			int cal2year = cal2.get(java.util.Calendar.YEAR);
			isToday = ((cal1day == cal2day) &&
					(cal1month == cal2month) &&
					(cal1year == cal2year));
		}

		return isToday;
	}

	/**
	 * Writes the key to the private "AppConfig" preferences under ENCRYPTIONKEY. apply() changes
	 * the in-memory value at once while the disk write happens in the background.
	 */
	public static void saveEncryptionKey(String keyStr) {
		SharedPreferences prefs = appContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putString("ENCRYPTIONKEY", keyStr);
		prefsEditor.apply();
	}


	/**
	 * Uses the logged-in user name as the key when there is one and passes it to
	 * BaseActivity.setKey; otherwise it generates a key, stores its text under ENCRYPTIONKEYSTR
	 * and also writes that text into SyncState's userName. Either way the key text is then saved
	 * by saveEncryptionKey. After the generating branch userName is no longer empty, so a second
	 * call takes the first branch.
	 */
	public static void initEncryptionKey() {
		try {
			String keyStr = "";
			if (SyncState.getInstance().userName != null && !SyncState.getInstance().userName.isEmpty()) {
				BaseActivity.setKey(SyncState.getInstance().userName);
				keyStr = SyncState.getInstance().userName;
			} else {
				BaseActivity.KeyGenerator key = BaseActivity.generateKey();
				AppPreferences.writeStringPreference("ENCRYPTIONKEYSTR", SyncState.getInstance().userName = key.toString());
				keyStr = key.toString();
			}
			saveEncryptionKey(keyStr);
		} catch (Exception ex) {
			AppLogger.logException("getEncryptionKey ", ex, "CommonMethods", true);
		}
	}

	/**
	 * Saturation 1 leaves the colours as they are; the dimming comes from ImageView.setAlpha(92)
	 * on a 0 to 255 scale, roughly 36% opacity.
	 */
	public static void dimImage(ImageView prodImg){
		try {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(1);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			prodImg.setColorFilter(filter);
			prodImg.setAlpha(92);
		} catch (Exception e) {
			AppLogger.logException("dimImage", e, "AddItemAdapter", true);
		}
	}

	
	/**
	 * Free space on the data partition in whole megabytes: available blocks times block size,
	 * divided by 1048576 with the remainder dropped; 0 if StatFs fails.
	 */
	public static long getAvailableInternalMemorySize() {
		long availablesMemSize = 0;
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			availablesMemSize = availableBlocks * blockSize;

			availablesMemSize = availablesMemSize / 1048576;
		} catch (Exception exception) {
			AppLogger.logException("getAvailableInternalMemorySize - Error", exception, appContext.getClass().getName(), true);
		}
		return availablesMemSize;
	}


	/**
	 * Removes every entry of AppConstants.invalidChars from the field's text and writes the text
	 * back into the field. Surrounding spaces are trimmed only after a removal, so text without
	 * invalid characters keeps them.
	 */
	public static void removeSpecialCharsFromText(EditText textView) {
		String text = textView.getText().toString();
		final String invalidCharsArray[] = AppConstants.invalidChars;
		for (String invalidChar : invalidCharsArray) {
			if (text.contains(invalidChar)) {
				text = text.replace(invalidChar, "");
				text = text.trim();
			}
		}
		textView.setText(text);
	}


	/**
	 * Trims once, then deletes each listed invalid string; a null input throws
	 * NullPointerException to the caller.
	 */
	public static String removeInvalidChars(String inputString) {
		String text = inputString.trim();
		for (String invalidChar : AppConstants.invalidChars) {
			if (text.contains(invalidChar)) {
				text = text.replace(invalidChar, "");
			}
		}
		return text;
	}


	/**
	 * Applies the replacements as a chain: after the first change each later step starts from the
	 * latest result, so all replacements accumulate. A newline becomes a space and any other
	 * listed string is removed; if the list held "\n" and "&", "a\nb&c" would become "a bc". With
	 * a non-empty list, input containing none of them comes back unchanged; null gives "".
	 */
	public static String replaceInvalidChars(String inputString) {
		String result = "";
		if (inputString != null) {
			boolean noneReplaced = true;
			String lastReplaced = "";
			for (String invalidChar : AppConstants.invalidChars) {
				if (lastReplaced.length() != 0) {
					inputString = lastReplaced;
				}
				if (inputString.contains(invalidChar)) {
					// Line breaks become spaces, other invalid characters are dropped
					result = invalidChar.equals("\n") ? inputString.replace(invalidChar, " ") : inputString.replace(invalidChar, "");
					noneReplaced = false;
					lastReplaced = result;
				} else if (noneReplaced) {
					result = inputString;
				}
			}
		}
		return result;
	}


	/**
	 * Formats with the locale from AppConfig.languageCode ("en" when null), allowing as many
	 * fraction digits as Double.toString shows and rounding half up. NumberFormat also groups
	 * thousands and drops trailing zeros: 1234.5 gives "1,234.5" in English and 3.0 gives "3". A
	 * value whose string form uses an exponent, such as 1.0E-5, falls back to at most seven digits
	 * and prints as "0.00001".
	 */
	public static String getFormattedDecimalValueV1(double decimalValue) {
		String finalString = "";
		try {
			String fmtStr;
			final String currentLocCode = AppConfig.languageCode;
			if (currentLocCode == null)
				fmtStr = "en";
			else
				fmtStr = currentLocCode;
			Locale locale = new Locale(fmtStr);
			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			nf.setRoundingMode(RoundingMode.HALF_UP);
			int counter = 0;
			try {
				String dynamicString = String.valueOf(decimalValue);
				String splitValue = "\\.";
				if (dynamicString.contains("E") || dynamicString.contains("e")) {
				} else {
					String split[] = dynamicString.split(splitValue);
					counter = split[1].length();
				}
			} catch (Exception ex) {
				AppLogger.info("Exception in formatDoubleToStringV1 " + ex, "CommonMethods");
			}

			if (counter != 0) {
				nf.setMaximumFractionDigits(counter);
			} else {
				nf.setMaximumFractionDigits(7);
			}
			finalString = nf.format(decimalValue);

		} catch (Exception e) {
			AppLogger.info("Exception in formatDoubleToStringV1 " + e, "CommonMethods");
		}

		return finalString;
	}


	/**
	 * Formats with the AppConfig.languageCode locale and at most decimal fraction digits, then
	 * pads back to exactly decimal digits when the result has a "." and fewer digits, using fixed
	 * patterns for 1 to 7 places and two places for anything larger. 2.5 with 2 gives "2.5" and
	 * then "2.50"; 1234.5 gives "1,234.5" and then "1234.50", since the fixed patterns have no
	 * grouping and follow the device locale; 3.0 stays "3" because it has no "." to pad.
	 */
	public static String getFormattedDecimalValueV2(double decimalValue, int decimal) {
		String finalString = "";
		try {
			String fmtStr;
			final String currentLocCode = AppConfig.languageCode;
			if (currentLocCode == null)
				fmtStr = "en";
			else
				fmtStr = currentLocCode;
			Locale locale = new Locale(fmtStr);

			DecimalFormat formatter7Decimal = new DecimalFormat("0.0000000");
			DecimalFormat formatter6Decimal = new DecimalFormat("0.000000");
			DecimalFormat formatter5Decimal = new DecimalFormat("0.00000");
			DecimalFormat formatter4Decimal = new DecimalFormat("0.0000");
			DecimalFormat formatter3Decimal = new DecimalFormat("0.000");
			DecimalFormat formatter2Decimal = new DecimalFormat("0.00");
			DecimalFormat formatter1Decimal = new DecimalFormat("0.0");

			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			nf.setMaximumFractionDigits(decimal);
			finalString = nf.format(decimalValue);
			if ((decimal) > 0 && finalString.contains(".")) {
				String splitValue = "\\.";
				String split[] = finalString.split(splitValue);
				int counter = 0;
				try {
					counter = split[1].length();
				} catch (Exception ex) {

				}
				if (counter != decimal) {
					try {
						switch ((decimal)) {
							default:
							case 2:
								finalString = formatter2Decimal.format(decimalValue);
								break;
							case 1:
								finalString = formatter1Decimal.format(decimalValue);
								break;
							case 3:
								finalString = formatter3Decimal.format(decimalValue);
								break;
							case 4:
								finalString = formatter4Decimal.format(decimalValue);
								break;
							case 5:
								finalString = formatter5Decimal.format(decimalValue);
								break;
							case 6:
								finalString = formatter6Decimal.format(decimalValue);
								break;
							case 7:
								finalString = formatter7Decimal.format(decimalValue);
								break;
						}
					} catch (Exception e) {
						AppLogger.info("Exception in formatDoubleToStringV2 " + e, "CommonMethods");
					}
				}

			}

		} catch (Exception e) {
			AppLogger.info("Exception in formatDoubleToStringV2 " + e, "CommonMethods");
		}

		return finalString;
	}


	/**
	 * Uses itemCodeTemp1 only when it is non-empty and AppConfig.itemCodeMode is 1. Otherwise it
	 * returns itemCodeTemp2 cut to AppConfig.itemCodeLength when that is positive, so a length of
	 * 6 turns "ABCDEFGH" into "ABCDEF". A null itemCodeTemp2 on that path is caught and gives "".
	 */
	public static String getItemCode(String itemCodeTemp1, String itemCodeTemp2) {
		try {
			return ((itemCodeTemp1 == null || itemCodeTemp1.isEmpty() || AppConfig.itemCodeMode != 1) ?
					(AppConfig.itemCodeLength > 0 ?
							itemCodeTemp2.substring(0, Math.min(itemCodeTemp2.length(), AppConfig.itemCodeLength)) :
							itemCodeTemp2) :
					itemCodeTemp1);
		} catch (Exception ex) {
			AppLogger.logException("getItemCode ", ex, "CommonMethods", true);
			return "";
		}

	}


	/**
	 * Null and empty give "" and anything else is trimmed, so whitespace-only input also ends up
	 * as "".
	 */
	public static String checkNullString(String inputStr) {
		String retVal = "";
		try {
			if (inputStr != null && !inputStr.equals(""))
				retVal = inputStr.trim();
			else
				retVal = "";
		} catch (Exception exception) {
			AppLogger.logException("checkNullString", exception, "CommonMethods", true);
			retVal = null;
		}

		return retVal;
	}


	/**
	 * Turns text into an SQL string literal by doubling single quotes and wrapping it in quotes,
	 * so it's becomes 'it''s'; null or empty gives the bare keyword Null. Trimming happens after
	 * escaping, inside the quotes.
	 */
	public static String toSqlString(String inputString) {
		String outString = "Null";

		try {
			if ((inputString != null) && !(inputString.equals("")))
				outString = "'" + inputString.replace("'", "''").trim() + "'";

		} catch (Exception exception) {
			AppLogger.logException("checkForNullStrings", exception, "CommonMethods", true);
			outString = null;
		}

		return outString;
	}


	/**
	 * Returns DocumentUploadURL from the first comment row of the order, or "" when there is no
	 * row or the lookup fails; the cursor is always closed.
	 */
	public static String getSavedDocumentsUrl(int orderId) {
		String ret = "";
		Cursor cdocUrl = null;

		try {
			cdocUrl = DbOrderTransaction.getOrderComments(orderId);

			if (cdocUrl != null && cdocUrl.moveToFirst()) {
					ret = cdocUrl.getString(cdocUrl.getColumnIndexOrThrow("DocumentUploadURL"));
			}
		} catch (Exception ex) {
			AppLogger.logException("getSavedDocumentsUrl", ex, "OrderSummaryActivity", true);
		} finally {
			if (cdocUrl != null && !cdocUrl.isClosed())
				cdocUrl.close();
		}
		return ret;
	}


	/**
	 * Measures the default display through the WindowManager once and caches the width in
	 * screenWidth; later calls ignore their context and return the cached value.
	 */
	public static int getScreenWidth(Context c) {
		if (screenWidth == 0) {
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
		}
		return screenWidth;
	}


	/**
	 * Concatenates noOfTimes copies; zero or a negative count gives "".
	 */
	public static String replicateString(String strToReplicate, int noOfTimes) {
		String replicatedFinalRetFooter = "";
		try {
			for (int i = 0; i < noOfTimes; i++) {
				replicatedFinalRetFooter = replicatedFinalRetFooter + strToReplicate;
			}
		}
		catch (Exception exception) {
			ErrorReporter.reportError(appContext, "replicateString", exception, true);
		}
		return replicatedFinalRetFooter;
	}

	/**
	 * Builds noOfTimes spaces in a StringBuilder; zero or a negative count gives "".
	 */
	public static String buildSpaces(int noOfTimes) {
		StringBuilder spaces = new StringBuilder();
		for (int i = 0; i < noOfTimes; i++) {
			spaces.append(" ");
		}
		return spaces.toString();
	}

	/**
	 * Same output as buildSpaces, built by repeated string concatenation.
	 */
	public static String buildSpacesConcat(int noOfTimes) {
		String replicatedFinalRetFooter = "";
		try {
			for (int i = 0; i < noOfTimes; i++) {
				replicatedFinalRetFooter = replicatedFinalRetFooter + " ";
			}
		}
		catch (Exception exception) {
			ErrorReporter.reportError(appContext, "replicateString", exception, true);
		}
		return replicatedFinalRetFooter;
	}

	/**
	 * Compares device time with the server time saved in CONFIGSERVERTIME, read as a UTC
	 * "yyyy-MM-dd HH:mm:ss" value. A device running behind is accepted up to 15 minutes and one
	 * running ahead up to AppConfig.maxTimeDifference minutes. The gap is cut to whole minutes, so
	 * being 15 minutes 59 seconds behind counts as 15 and passes. A missing or unparseable server
	 * time gives false.
	 */
	public static boolean validateDeviceDateTime(){
		boolean isDeviceDateTimeValid = false;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			final String serverDateStr = AppPreferences.readStringPreference("CONFIGSERVERTIME");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			java.util.Date serverDate = simpleDateFormat.parse(serverDateStr);
			java.util.Date deviceDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
			AppLogger.trace("validateDeviceDatetime called, Server Time is " + serverDate + " and device time is " + deviceDate, appContext.getClass().getSimpleName(), Log.INFO, "NAV", false);
			long diff = deviceDate.getTime() - serverDate.getTime();
			long diffInMinutes = Math.abs((diff/1000)/60);
			if (deviceDate.before(serverDate)) {
				if (diffInMinutes <= 15)
					isDeviceDateTimeValid = true;
			} else if (deviceDate.after(serverDate)) {
				if (diffInMinutes <= AppConfig.maxTimeDifference)
					isDeviceDateTimeValid = true;
			} else {
				isDeviceDateTimeValid = true;
			}
		} catch (Exception ex) {
			AppLogger.logException("validateDeviceDatetime", ex, "CommonMethods", true);
		}
		return isDeviceDateTimeValid;
	}


	/**
	 * Pads with spaces to exactly length characters, or cuts to the first length characters when
	 * the text is longer. Position 'L' puts the spaces in front, so ("ab", 5, 'L') gives "   ab"
	 * and any other position gives "ab   ". Null input is treated as "".
	 */
	public static String addStringPadding(String inputString, int length, char position) {
		String outString = "", padding="";
		final int ALIGN_LEFT = 'L';

		try {
			if (inputString == null)
				inputString = "";

			if (inputString.length() > length) {
				outString = inputString.substring(0, length);
				return outString;
			}

			for (int i = 0; i < (length - inputString.length()); i++)
				padding += " ";

			if (position == ALIGN_LEFT)
				outString = padding + inputString;
			else
				outString = inputString + padding;

		} catch (Exception exception) {
			ErrorReporter.reportError(appContext, "addStringPadding", exception, true);
		}

		return outString;
	}

	// Pads for double-width characters: each character takes two columns.
	public static String addStringPaddingWide(String inputString, int length, char position) {
		// Example: ("ab", 6, 'R') adds 6 - 4 = 2 spaces and gives "ab  "; five characters against
		// length 7 do not fit and are cut to 7 / 2 = 3 characters with no padding.
		String outString = "", padding="";
		final int ALIGN_LEFT = 'L';

		try {
			if (inputString == null)
				inputString = "";

			if (inputString.length() * 2 > length) {
				outString = inputString.substring(0, length / 2);
				return outString;
			}

			for (int i = 0; i < (length - (inputString.length() * 2)); i++)
				padding += " ";

			if (position == ALIGN_LEFT)
				outString = padding + inputString;
			else
				outString = inputString + padding;

		} catch (Exception exception) {
			AppLogger.logException("addStringPadding", exception, "CommonMethods", true);
		}

		return outString;
	}


	/**
	 * True when the active network reports itself connected; no active network or any error gives
	 * false.
	 */
	public static boolean isNetworkAvailable(){
		boolean isNetworkAvailable = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				isNetworkAvailable = true;
			}
		} catch (Exception ex) {
			AppLogger.logException("isNetworkAvailable", ex, "CommonMethods", true);
		}
		return isNetworkAvailable;
	}

	/**
	 * Case-insensitive match of code against each filter's categoryNumber; an empty list gives
	 * false.
	 */
	public static boolean isItemInList(String code, ArrayList<FilterItem> list) {
		for (int i = 0; i< list.size(); i++) {
			if (list.get(i).categoryNumber.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits on a literal delimiter, not a regular expression as String.split would, and trims
	 * every piece while keeping empty ones, including a trailing one: "a; b;" with ";" gives ["a",
	 * "b", ""]. The delimiter is counted first to size the array. Text without the delimiter gives
	 * a one-element array holding the trimmed input; a null argument is logged and returns null.
	 */
	public static String[] splitData(String stringToSplit, String delimiter){
		try {
			String subString = stringToSplit;
			int noOfTokens = 0;
			while (subString.contains(delimiter)) {
				subString = subString.substring(subString.indexOf(delimiter) + delimiter.length());
				noOfTokens++;
			}
			String splitResult[] = new String[noOfTokens + 1];
			splitResult[0] = stringToSplit.trim();


			if(noOfTokens > 0){
				for(int i = 0; i <= noOfTokens; i++){
					if(stringToSplit.contains(delimiter)){
						splitResult[i] = stringToSplit.substring(0, stringToSplit.indexOf(delimiter)).trim();
						stringToSplit = stringToSplit.substring(stringToSplit.indexOf(delimiter) + delimiter.length());
					}
					else{
						splitResult[i] = stringToSplit.trim();

					}
				}
			}
			return splitResult;
		}
		catch (Exception ex){
			AppLogger.logException("splitData", ex, "CommonMethods", true);
		}
		return null;

	}

	/**
	 * Decodes twice: the first pass only reads the image size, from which the sample size is
	 * chosen, and the second decodes the reduced bitmap. Returns null when the file cannot be
	 * decoded.
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, final int reqWdith, final int reqHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath,options);

		options.inSampleSize = calculateInSampleSize(options, reqWdith, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath,options);
	}

	/**
	 * Takes the smaller of the rounded height and width ratios so the tighter dimension stays near
	 * or above the request: 4000x3000 for 1920x1080 gives 3000/1080 ≈ 2.78 → 3 and 4000/1920 ≈
	 * 2.08 → 2, so 2. Images already within the requested size keep 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight){
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if(height > reqHeight || width > reqWidth){

			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Same day count as daysBetween, applied to two date strings: first minus second in whole
	 * days, and 0 when either string is null or empty or anything fails. Both go through
	 * stripDateSeparators and parseCalendar, so a string shorter than eight characters stands for
	 * the current date.
	 */
	public static long calculateDaysDifference(String firstDateStr, String secondDateStr){
		long diff = 0;
		try{
			if(firstDateStr != null && firstDateStr.length() > 0){
				if(secondDateStr != null && secondDateStr.length() > 0){
					firstDateStr = CommonUtils.stripDateSeparators(firstDateStr);
					secondDateStr = CommonUtils.stripDateSeparators(secondDateStr);
					final Calendar firstDate = CommonUtils.parseCalendar(firstDateStr);
					final Calendar secondDate =  parseCalendar(secondDateStr);

					Calendar date = (java.util.Calendar)firstDate.clone();
					date.set(java.util.Calendar.HOUR_OF_DAY, 0);
					date.set(java.util.Calendar.HOUR, 0);
					date.set(java.util.Calendar.MINUTE, 0);
					date.set(java.util.Calendar.SECOND, 0);
					date.set(java.util.Calendar.MILLISECOND, 0);


					secondDate.set(Calendar.HOUR_OF_DAY, 0);
					secondDate.set(Calendar.HOUR, 0);
					secondDate.set(Calendar.MINUTE, 0);
					secondDate.set(Calendar.SECOND, 0);
					secondDate.set(Calendar.MILLISECOND, 0);



					if (date.before(secondDate)) {

						while (date.before(secondDate)) {
							date.add(java.util.Calendar.DAY_OF_MONTH, 1);
							diff--;
						}
					} else if (date.after(secondDate)) {

						while (date.after(secondDate)) {
							date.add(java.util.Calendar.DAY_OF_MONTH, -1);
							diff++;
						}
					} else if (date.equals(secondDate)) {

					}
				}
			}
		} catch (Exception ex){
			AppLogger.logException("calculateDaysDifference", ex, "CommonMethods", true);
		}
		return diff;
	}

	/**
	 * Treats null, "", "''", "null" and "'null'" as 0. Anything else is parsed as a double and
	 * rounded half up, so "2.5" gives 3 and "-2.5" gives -2; unparseable text is logged and gives
	 * 0.
	 */
	public static int stringToInt(String str) {
		int num = 0;
		try {
			if (str == null || str.equals("") || str.equals("''") || str.equals("'null'") || str.equals("null"))
				return num;

			num = (int) Math.round(Double.valueOf(str));
		} catch (Exception e) {
			AppLogger.logException("convertStringToInteger - " + str, e, "CommonMethods", true);
		}
		return num;
	}

	/**
	 * Same empty-value rules as stringToInt, parsed as a float without rounding.
	 */
	public static float stringToFloat(String str) {
		float num = 0.0f;
		try {
			if (str == null || str.equals("") || str.equals("''") || str.equals("'null'") || str.equals("null"))
				return num;

			num = Float.valueOf(str);
		} catch (Exception e) {
			AppLogger.logException("convertStringToFloat - " + str, e, "CommonMethods", true);
		}
		return num;
	}

	/**
	 * Same empty-value rules as stringToInt, parsed as a double without rounding.
	 */
	public static double stringToDouble(String str) {
		double num = 0.0;
		try {
			if (str == null || str.equals("") || str.equals("''") || str.equals("'null'") || str.equals("null"))
				return num;

			num = Double.valueOf(str);
		} catch (Exception e) {
			AppLogger.logException("convertStringToDouble - " + str, e, "CommonMethods", true);
		}
		return num;
	}

	/**
	 * Gives the layout a transparent rounded rectangle with a one-pixel outline in color; the
	 * eight radii are the x and y radius of each of the four corners, all 15 pixels.
	 */
	public static void setCustomBackground (LinearLayout layout, int color) {
		try {
			GradientDrawable viewShape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[]{appContext.getResources().getColor(R.color.transparent), appContext.getResources().getColor(R.color.transparent)});
			viewShape.setShape(GradientDrawable.RECTANGLE);
			viewShape.setStroke(1, color);
			viewShape.setCornerRadii(new float[] { 15, 15, 15, 15, 15, 15, 15, 15 });
			layout.setBackground(viewShape);
		} catch (Resources.NotFoundException ex) {
			AppLogger.logException("setCustomBGView", ex, "CommonMethods", true);
		}
	}

	/**
	 * Fills the layout background with an oval in the given color.
	 */
	public static void setCustomStatusIcon (LinearLayout layout, int color) {
		try {
			GradientDrawable viewShape = new GradientDrawable();
			viewShape.setShape(GradientDrawable.OVAL);
			viewShape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
			viewShape.setColor(color);
			layout.setBackground(viewShape);
		} catch (Exception ex) {
			AppLogger.logException("setCustomStatusIcon", ex, "CommonMethods", true);
		}
	}


	/**
	 * Shows a message with one OK button. The button disables itself before dismissing so a second
	 * quick tap does nothing, and it is recoloured only after show(), once it exists. The
	 * two-argument setButton puts the button in the positive slot, which the recolouring reads.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		final AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton(context.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppLogger.info("OK Clicked for "+message, "CommonMethods");
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				if (alert != null) {
					alert.dismiss();
				}
			}
		});
		alert .show();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
	}

	/**
	 * Appends content to AppConstants.appDirPath/fileName, creating the file first when it is
	 * missing; bytes use the platform default charset. The stream is flushed and closed in
	 * finally, and failures are logged or reported, never thrown.
	 */
	public static void writeToFile(String content, String fileName){
		try {

			String mFileName=AppConstants.appDirPath+"/"+ fileName;
			File fileNameObj = new File(mFileName);
			FileOutputStream fos = null;
			try {
				if (fileNameObj.exists())
				{
					fos = new FileOutputStream(fileNameObj, true);
					fos.write(content.getBytes());
				}
				else
				{
					fileNameObj.createNewFile();
					fos = new FileOutputStream(fileNameObj);
					fos.write(content.getBytes(),0,content.getBytes().length);
				}
				fos.flush();
			}
			catch (Exception ex)
			{
				AppLogger.logException("writeToFile", ex, appContext.getClass().getSimpleName(), true);
			}
			finally {
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.reportError(appContext, "writeToFile", ex, true);
		}

	}


	/**
	 * Maps server error codes 12, 103 and 7 to localized messages; any other code gives "".
	 */
	public static String getErrorMessage(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
			case 12:
				errorMessage = appContext.getResources().getString(R.string.Msg_Invalid_User_NamePassword);
				break;
			case 103:
				errorMessage = appContext.getResources().getString(R.string.Msg_IncorrectDateTime_Error);
				break;
			case 7:
				errorMessage = appContext.getResources().getString(R.string.Msg_Route_Not_Active);
				break;
		}
		return errorMessage;
	}

	/**
	 * Buckets the display width in pixels: up to 320 gives 320, 322 to 480 gives 480, 481 to 720
	 * gives 720, above 720 gives 1080. The height is only logged.
	 */
	public static int getDisplayResolution(Context context)
	{
		int resolution = 0;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );

		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		AppLogger.debug(CommonUtils.class.getSimpleName() + " getDisplayHorizontalResolution Height "+dm.heightPixels+" Weight "+dm.widthPixels);

		if(dm.widthPixels > 320)
		{
			if(dm.widthPixels > 321 && dm.widthPixels <= 480)
				resolution = 480;
			else if(dm.widthPixels > 480 && dm.widthPixels <= 720)
				resolution = 720;
			else if(dm.widthPixels > 720)
				resolution = 1080;

		}
		else
		{
			resolution = 320;
		}
		return resolution;
	}


	/**
	 * Shows the clear-cart notice unless the one held in clearCartDialog is already showing, so
	 * repeated calls do not stack dialogs. It cannot be cancelled; OK dismisses it.
	 */
	public static void showClearCartDialog (final Context context) {
		if(clearCartDialog != null && clearCartDialog.isShowing())
			return;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		clearCartDialog = alertDialog.create();
		clearCartDialog.setTitle(context.getString(R.string.LblText_Edit));
		clearCartDialog.setMessage(context.getString(R.string.LblText_ClearCart));
		clearCartDialog.setCancelable(false);
		clearCartDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.Msg_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearCartDialog.dismiss();
			}
		});
		clearCartDialog.show();
	}


	/**
	 * Confirms clearing one item's held quantity for the current customer. On Yes the matching
	 * rows are deleted from the held order (type 0), held return (1) or held stock (2) table, then
	 * callBack.onConfirm runs even if the delete failed, and the dialog closes. context must be an
	 * Activity because its inflater is used, and both button backgrounds must be GradientDrawables
	 * because they are cast for recolouring.
	 */
	public static void showClearQtyDialog (final Context context, final int itemId, final int type, final Callback callBack) {
		try {
			AppLogger.trace("clearQtyAlertDialog", "CommonMethods", Log.VERBOSE, "NAV", false);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			LayoutInflater adbInflater = ((Activity) context).getLayoutInflater();
			View dialogView = adbInflater.inflate(R.layout.custom_alert_dlg, null);
			TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
			TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
			tvTitle.setText(context.getResources().getString(R.string.LblText_alert));
			tvMessage.setText(context.getResources().getString(R.string.Msg_ClearQty));

			Button btnPos = (Button) dialogView.findViewById(R.id.btnOK);
			Button btnNeg = (Button) dialogView.findViewById(R.id.btnCancel);
			btnNeg.setText(context.getResources().getString(R.string.Msg_No));
			GradientDrawable sd2 = (GradientDrawable) btnPos.getBackground().getCurrent();
			sd2.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));
			sd2 = (GradientDrawable) btnNeg.getBackground().getCurrent();
			sd2.setColor(BaseNavigationActivity.themedResources.getColor(R.color.NeutralBtnColor, null));

			alertDialog.setView(dialogView);
			btnPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppLogger.trace("clearQtyAlertDialog", "CommonMethods", Log.VERBOSE, "NAV", false);
					// The customer is read when Yes is clicked, not when the dialog is built.
					int custId = CustomerRepository.customerId;
					int ItemId = itemId;
					HashMap<String, String> replaceMap = new HashMap<>();
					try {
						replaceMap.put("\\?ItemNumber", String.valueOf(ItemId));
						replaceMap.put("\\?CustomerId", String.valueOf(custId));
						if (type == 0) {
							SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams("DELETE FROM RtHeldOrder Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId", replaceMap);
						} else if (type == 1) {
							SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams("DELETE FROM RtHeldReturn Where ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId ", replaceMap);
						} else if (type == 2) {
							SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams("DELETE FROM RtHeldStock WHERE ItemNumber = ?ItemNumber AND CustomerId = ?CustomerId", replaceMap);
						}
					} catch (Exception ex) {
						AppLogger.logException("clearQty ", ex, "CommonMethods", true);
					} finally {
						replaceMap.clear();
					}
					callBack.onConfirm();
					clearQtyDialog.dismiss();
				}
			});
			btnNeg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearQtyDialog.dismiss();
				}
			});
			// The static field is assigned before show() and the listeners read it when clicked,
			// so they close the most recently created clear-quantity dialog.
			clearQtyDialog = alertDialog.create();
			clearQtyDialog.show();
		} catch (Exception ex) {
			AppLogger.logException("clearQtyAlertDialog", ex, "CommonMethods", true);
		}
	}


	/**
	 * Maps promotion types 1 to 9 to localized names; any other value gives "".
	 */
	public static String getPromoTypeName(int promoType){
		String promoTypeName = "";
		switch (promoType) {
			case 1:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_AmountOffLineItem);
				break;
			case 2:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_PercentageOffLineItem);
				break;
			case 3:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_NetPriceOffLineItem);
				break;
			case 4:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_FreegoodsExclusive);
				break;
			case 5:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_AmountOffInvoice);
				break;
			case 6:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_PercentageOffInvoice);
				break;
			case 7:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_FreegoodsInclusive);
				break;
			case 8:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_LoyaltyPromotion);
				break;
			case 9:
				promoTypeName = appContext.getResources().getString(R.string.Lbl_promo_ScratchCard);
				break;
		}
		return promoTypeName;
	}

	/**
	 * English status names for codes -1 to 8, not taken from resources; other codes give "".
	 */
	public  static String getOrderStatusName(int status){
		String statusName;
		switch (status) {
			case -1:
				statusName = "Pending";
				break;
			case 0:
				statusName = "Confirmed";
				break;
			case 1:
				statusName = "Delivered";
				break;
			case 2:
				statusName = "Cancelled";
				break;
			case 3:
				statusName = "Invoiced";
				break;
			case 4:
				statusName = "Blocked";
				break;
			case 5:
				statusName = "Acknowledged Changes";
				break;
			case 6:
				statusName = "Not Delivered";
				break;
			case 7:
				statusName = "Submitted";
				break;
			case 8:
				statusName = "Accepted";
				break;
			default:
				statusName = "";
				break;
		}

		return statusName;
	}

	/**
	 * Type 4 shows the free-goods label and types 1, 2, 5 and 6 the cash-discount label, both in
	 * red; other types return early and leave the view as it was.
	 */
	public static void setPromoTypeLabel(TextView textView,int promoType){
		CharSequence label;
		switch(promoType){
			case 4:
				label = appContext.getResources().getText(R.string.LblText_FreeGoods);
				break;
			case 1:
			case 2:
			case 5:
			case 6:
				label = appContext.getResources().getText(R.string.LblText_CashDiscount);
				break;
			default:
				return;
		}
		textView.setText(label);
		textView.setTextColor(appContext.getResources().getColor(R.color.red_status));
	}

	/**
	 * Marks each filter visible again and then empties the caller's list, so the same list can
	 * collect the next set.
	 */
	public static void resetFilterVisibility(ArrayList<FilterItem> _visibleFilters) {
		try	{
			for (FilterItem fi : _visibleFilters) {
				fi.isVisible = true;
				fi.visibility = View.VISIBLE;
			}
			_visibleFilters.clear();
		} catch (Exception ex) {
			AppLogger.logException("changeVisibility", ex, "ProductFilters", true);
		}
	}

	/**
	 * Cuts the fraction of Double.toString(d) to SessionLoader.amountDecimals digits without
	 * rounding: 2.678 with 2 decimals gives "2.67", while 3.0 stays "3.0" because its fraction is
	 * already short enough.
	 */
	public static String formatDoubleDecimals(double d) {
		int decimals = SessionLoader.amountDecimals;
		String s = Double.toString(d);

		int idx = s.lastIndexOf('.');
		if (idx != -1) {
			String fraction = s.substring(idx + 1);
			if (fraction.length() > decimals){
				fraction = fraction.substring(0, decimals);
				s = s.substring(0, idx + 1) + fraction;
			}
		}
		return s;
	}


	/**
	 * Same truncation with six digits: 1.23456789 gives "1.234567".
	 */
	public static String formatDoubleSixDecimals(double d) {
		String s = Double.toString(d);
		int idx = s.lastIndexOf('.');
		if (idx != -1) {
			String fraction = s.substring(idx + 1);
			if (fraction.length() > 6){
				fraction = fraction.substring(0, 6);
				s = s.substring(0, idx + 1) + fraction;
			}
		}
		return s;
	}

	/**
	 * Rounds to SessionLoader.amountDecimals fraction digits through formatNumber.
	 */
	public static String formatDouble(double d) {
		return formatNumber(d, SessionLoader.amountDecimals);
	}

	/**
	 * Formats with the AppConfig.languageCode locale ("en" when null), grouping thousands and
	 * dropping trailing zeros. NumberFormat rounds half-even, so 2.5 at 0 digits gives "2" and 3.5
	 * gives "4". Returns "" on error.
	 */
	public static String formatNumber(double d, int maxFractionDigits) {
		String s = "";
		try {
			final String currentLocCode = AppConfig.languageCode;
			String fmtStr;
			if (currentLocCode == null)
				fmtStr = "en";
			else
				fmtStr = currentLocCode;
			Locale locale = new Locale(fmtStr);
			NumberFormat nf = NumberFormat.getNumberInstance(locale);
			nf.setMaximumFractionDigits(maxFractionDigits);
			s = nf.format(d);
		} catch(Exception ex) {
			AppLogger.info("Exception in formatDoubleToString " + ex, "CommonMethods");
		}

		return s;
	}


	/**
	 * Reads every norm definition row into a NormDefinition with its binary position and coverage
	 * indicator, a NULL indicator becoming 0. The first moveToNext on a fresh cursor lands on the
	 * first row. On an error the rows read so far are returned.
	 */
	public static ArrayList<NormDefinition> getCoverageIndicators() {
		ArrayList<NormDefinition> coverageIndicators = new ArrayList<NormDefinition>();
		Cursor cursor = null;
		try {
			cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(
					"SELECT ComplianceDisplay,BinaryPosition, COALESCE(CoverageIndicator,0) AS CoverageIndicator  FROM RtNormDefinition ");

			if (cursor != null && cursor.moveToNext()) {
				do {
					NormDefinition binaryConfig = new NormDefinition();
					binaryConfig.binaryPosition = cursor.getInt(cursor.getColumnIndex("BinaryPosition"));
					binaryConfig.coverageIndicator = cursor.getInt(cursor.getColumnIndex("CoverageIndicator"));
					coverageIndicators.add(binaryConfig);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			AppLogger.logException("getCoverageIndicator",  ex,
					appContext.getClass().getSimpleName(), true);
		}
		finally {
			if (cursor != null) cursor.close();
		}
		return coverageIndicators;
	}


	/**
	 * Broadcasts the print outcome with a fixed action and extras for the status and document
	 * number; the null permission lets any registered receiver get it.
	 */
	public static void sendPrintResultBroadcast(int printStatus, Context context, String documentNumber) {
		try {
			Intent resultIntent = new Intent("com.evdenor.xnappsalesng.INTENT_ACTION_PRINT_RESULT");
			resultIntent.putExtra("com.evdenor.xnappsalesng.INTENT_DATA_PRINT_STATUS", printStatus);
			resultIntent.putExtra("com.evdenor.xnappsalesng.INTENT_DATA_DOCUMENT_NUMBER", documentNumber);
			context.sendBroadcast(resultIntent, null);
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "sendDataBroadcast", ex, true);
		}
	}


	/**
	 * Returns true when every permission is already granted. Otherwise it requests only the
	 * missing ones with reqCode and returns false at once; the user's answer arrives later through
	 * the activity's permission-result callback. Errors also return false.
	 */
	public static boolean arePermissionsGranted(Activity activity, String[] permissions, int reqCode) {
		try {
			final ArrayList<String> deniedPermissions = new ArrayList<>();
			for (int i = 0; i < permissions.length; i++) {
				if (activity.checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					// Bluetooth runtime permissions only exist from Android 12
					if ((permissions[i].equalsIgnoreCase(Manifest.permission.BLUETOOTH_CONNECT) ||
							permissions[i].equalsIgnoreCase(Manifest.permission.BLUETOOTH_SCAN)) &&
							Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
						continue;
					deniedPermissions.add((permissions[i]));
				}
			}

			if (deniedPermissions.size() > 0) {
				androidx.core.app.ActivityCompat.requestPermissions(activity,
						deniedPermissions.toArray(new String[deniedPermissions.size()]), reqCode);
				return false;
			}
		} catch (Exception ex) {
			AppLogger.logException("isPermissionGranted", ex, activity.getClass().getName(),true);
			return false;
		}
		return true;
	}

	/**
	 * Shows a progress dialog on the calling thread, then on a new thread builds a log zip from
	 * AppConstants.logDirectory with LogUploader and passes it to shareLogs. Any failure,
	 * including the rethrow from shareLogs, closes the dialog, is reported and shows a toast.
	 */
	public static void shareLog(final Context context) {

		final Dialog progressDialog = ProgressDialog.show(
				context,
				"",
				appContext.getResources()
						.getString(
								R.string.Msg_PreparingData));
		AppLogger.trace("ShareLog onClick:", appContext.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);


		Thread t = new Thread(new Runnable() {
			public void run() {
				String zipFileName = "";
				try {
					// Looper.prepare gives this worker thread a message queue, which
					// Toast.makeText needs when called off the main thread.
					Looper.prepare();
					int customDays = 5;
					LogUploader logUploader = new LogUploader();
					zipFileName = logUploader.uploadLogs(4, AppConstants.logDirectory, customDays);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					CommonUtils.shareLogs(context, zipFileName);
				} catch (Exception ex) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ErrorReporter.reportError(appContext, "ShareLog onClick:", ex, true);
					Toast.makeText(appContext, appContext
							.getResources()
							.getString(
									R.string.Msg_ShareLogFailed),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		t.start();
	}

	public static void saveHistoryToFile(OrderSummaryActivity context) {
		try{
			// Runs only when RouteSettings.param325 is 1. Opening with MODE_PRIVATE truncates the
			// app's private history.txt, so that file is left empty.
			if(RouteSettings.param325==1){
				File fileNameObj = new File("history.txt");
				if (fileNameObj.exists() && !fileNameObj.isDirectory()) {
					fileNameObj.delete();
				}
				FileOutputStream fileOuput = context.openFileOutput("history.txt", Context.MODE_PRIVATE);
				new DataOutputStream(fileOuput);
				fileOuput.close();
				// No history content is available to write; the failure is reported below.
				throw new NullPointerException();
			}
		}
		catch (Exception ex){
			ErrorReporter.reportErrorDetailed(context, "saveHistoryToFile", ex, true);
		}
	}


	/**
	 * Recolours the background to txt_blue for shape, gradient and plain colour drawables; any
	 * other drawable kind is left unchanged.
	 */
	public static void tintBackgroundBlue(Context context, TextView txtView) {
		Drawable background = txtView.getBackground();
		if (background instanceof ShapeDrawable) {
			((ShapeDrawable) background).getPaint().setColor(context.getResources().getColor(R.color.txt_blue));

		} else if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setColor(context.getResources().getColor(R.color.txt_blue));

		} else if (background instanceof ColorDrawable) {
			((ColorDrawable) background).setColor(context.getResources().getColor(R.color.txt_blue));
		}
	}

	/**
	 * Offers to open the system date and time settings; the dialog cannot be cancelled, so the
	 * user must choose Update or Cancel.
	 */
	public static void showDateTimeSettingsDialog(final Context context) {
		try {
			AlertDialog.Builder bldr = new AlertDialog.Builder(context);
			bldr.setTitle(context.getResources().getString(R.string.Msg_Title_Alert));
			bldr.setMessage(context.getResources().getString(R.string.LblText_Update_Device_Date_Time))
					.setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.LblTxt_Update),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
												 int which) {
									try {
										AppLogger.trace("Opening device date settings",
												getClass().getSimpleName(), Log.DEBUG,
												"NAV", false);
										try {
											Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
											// NEW_TASK lets the settings screen start even when
											// context is not an Activity.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										} catch (Exception ex) {
											AppLogger.logException("navigateToDateTimeSettings", ex, "CommonMethods", true);
										}
									} catch (Exception ex) {
										AppLogger.logException("showDateTimeSettingsDialog"
												, ex,
												getClass().getSimpleName(), true);
									}

								}
							})
					.setNegativeButton(context.getResources().getString(R.string.LblText_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
												 int which) {
									try {
										dialogInterface.dismiss();
									} catch (Exception ex) {
										AppLogger.logException("showDateTimeSettingsDialog "
														+ "Incorrect Device Date/Time", ex,
												getClass().getSimpleName(), true);
									}
								}

							});
			AlertDialog alert = bldr.create();
			alert.show();
		} catch (Exception ex) {
			AppLogger.logException("showDateTimeSettingsDialog",
					ex,"CommonMethods",	true);
		}
	}

	/**
	 * Sums quantities written as separator-joined parts, column by column. Shorter entries get "0"
	 * parts added in front so parts line up from the right: with "/" as separator, "1/2" and "3"
	 * become [1, 2] and [0, 3] and give "1/5". Each part goes through stringToInt, so blanks count
	 * as 0 and decimals are rounded. An empty list gives "".
	 */
	public static String calculateStockTotalQty(ArrayList<String> stringList) {
		String result = "";

		try {
			ArrayList<String[]> stringArrayList = new ArrayList<String[]>();
			int length = 0;

			for (int i = 0; i < stringList.size(); i++) {
				// Putting the separator inside a regex character class makes a single special
				// character such as "." or "|" match literally.
				String tempList[] = stringList.get(i).toString().split("[" + AppConfig.getPathSeparator() + "]");

				if(tempList.length > length)
					length = tempList.length;
			}

			for (int i = 0; i < stringList.size(); i++) {
				int n = 0;
				String tempList[] = stringList.get(i).toString().split("[" + AppConfig.getPathSeparator() + "]");
				String newList[] = new String[length];

				if(tempList.length < length) {
					for (int k = 0; k < length - tempList.length; k++)
						newList[n++] = "0";
				}

				for (int k = 0; k < tempList.length; k++) {
					newList[n++] = tempList[k];
				}

				stringArrayList.add(newList);
			}

			for (int i = 0; i < length; i++) {
				int sumQuantity = 0;
				for (int j = 0; j < stringArrayList.size(); j++) {
					sumQuantity += CommonUtils.stringToInt(stringArrayList.get(j)[i]);
				}

				if(i == 0)
					result = String.valueOf(sumQuantity);
				else
					result += AppConfig.getPathSeparator() + sumQuantity;
			}

		} catch (Exception ex) {
			AppLogger.logException("calculateStockTotalQty", ex, "CommonMethods", true);
		}

		return result;
	}

	/**
	 * A list of numbers separated by ";" or "," as the inside of an SQL IN (...): its numeric
	 * items joined by ","; "-1", which matches nothing, when there are none.
	 */
	public static String formatInClause(String list) {
		StringBuilder clause = new StringBuilder();
		if (list != null) {
			for (String item : list.split("[;,]")) {
				// Only optionally negative whole numbers are kept: "5; x,-2" yields "5,-2", and
				// "1.5" or words are dropped.
				if (item.trim().matches("-?\\d+")) {
					if (clause.length() > 0) clause.append(",");
					clause.append(item.trim());
				}
			}
		}
		return clause.length() > 0 ? clause.toString() : "-1";
	}

	/**
	 * Treats the text "null" in any letter case like a real null; both, and "", give "".
	 */
	public static String nullToEmpty(String text) {
		if (text != null && text.length() != 0 && (!text.equalsIgnoreCase("null")))
			return text;
		return "";
	}

	/**
	 * Writes "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" from the calendar's own fields and time zone,
	 * padding month, day and time parts to two digits; the year is not padded.
	 */
	public static String formatCalendar(Calendar calendar, boolean ignoreTime) {
		String hr = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		if (hr.length() == 1)
			hr = "0" + hr;
		String mn = Integer.toString(calendar.get(Calendar.MINUTE));
		if (mn.length() == 1)
			mn = "0" + mn;
		String sc = Integer.toString(calendar.get(Calendar.SECOND));
		if (sc.length() == 1)
			sc = "0" + sc;
		String dy = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
		if (dy.length() == 1)
			dy = "0" + dy;
		String mo = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		if (mo.length() == 1)
			mo = "0" + mo;
		return (ignoreTime) ? new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
				.append(mo).append("-").append(dy).toString()
				:
				new StringBuilder().append(calendar.get(Calendar.YEAR)).append("-")
						.append(mo).append("-").append(dy).append(" ")
						.append(hr).append(":").append(mn).append(":")
						.append(sc).toString();
	}


	/**
	 * Removes all dashes, slashes and "T" characters, each kind only when its first occurrence is
	 * after index 0, so a string starting with "-" keeps all its dashes. Null gives "", which
	 * parseCalendar treats as too short.
	 */
	public static String stripDateSeparators(String dateStr) {
		if (dateStr == null) return "";
		try {
			if (dateStr.indexOf('-') > 0)
				dateStr = dateStr.replaceAll("-", "");
			if (dateStr.indexOf('/') > 0)
				dateStr = dateStr.replaceAll("/", "");
			if (dateStr.indexOf('T') > 0)
				dateStr = dateStr.replaceAll("T", "");
		} catch (Exception ex) {
			AppLogger.logException("formatDate", ex, "CommonMethods", true);
		}
		return dateStr;
	}


	/**
	 * Compares the calendar day of SyncState's serverUrl field, parsed as a UTC "yyyy-MM-dd
	 * HH:mm:ss" value, with RouteRepository.journeyDate read in the device zone, and returns true
	 * when the days differ. No journey date returns false; a value that does not parse is taken as
	 * the current time by convertStrToDateTime.
	 */
	public static boolean isDateDifferent() {
		if (RouteRepository.journeyDate == null || RouteRepository.journeyDate.isEmpty()) {
			return false;
		}
		String configDate = SyncState.getInstance().serverUrl;
		String journeyDate = RouteRepository.journeyDate;
		Date confTime = CommonUtils.convertStrToDateTime(configDate, true);
		Date journDate = CommonUtils.convertStrToDateTime(journeyDate, false);
		Calendar confcal = Calendar.getInstance();
		confcal.setTime(confTime);
		Calendar journcal = Calendar.getInstance();
		journcal.setTime(journDate);
		boolean sameDate = confcal.get(Calendar.YEAR) == journcal.get(Calendar.YEAR) && confcal.get(Calendar.DAY_OF_YEAR) == journcal.get(Calendar.DAY_OF_YEAR);
		return !sameDate;
	}


	/**
	 * Milliseconds since the epoch for a "yyyy-MM-dd HH:mm:ss" string read in the device zone; 0
	 * when it does not parse.
	 */
	public static long parseDateTime(String dateStr) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(dateStr);
			return date.getTime();
		} catch (ParseException ex) {
			ex.printStackTrace();
			return 0;
		}
	}


	/**
	 * Formats in GMT while parseDateTime reads in the device zone, so feeding one's output to the
	 * other shifts the time by the device's offset unless the device is on UTC.
	 */
	public static String formatMillisUtc(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date(millis));
	}

	/**
	 * Returns the prefix of code that covers the first level segments, whose sizes come from
	 * counterList: with sizes 2, 3 and 4, level 2 turns "AB123WXYZ" into "AB123". Levels 1 to 9
	 * are handled and any other level gives "". A null code returns null, and a code or list too
	 * short for the level is reported and gives "".
	 */
	public static String getLevel1ParentHierarchy(int level, String code, ArrayList<Counter> counterList) {
		 String retLevel1Hirerachy = "";
		if (code == null) {
			return null;
		}
		 try {
		 	switch (level - 1) {
				case 0:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value );
					break;
				case 1:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value );
					break;
				case 2:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value);
					break;
				case 3:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value);
					break;
				case 4:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value + counterList.get(4).value);
					break;
				case 5:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value + counterList.get(4).value + counterList.get(5).value);
					break;
				case 6:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value + counterList.get(4).value + counterList.get(5).value + counterList.get(6).value);
					break;
				case 7:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value + counterList.get(4).value + counterList.get(5).value + counterList.get(6).value + counterList.get(7).value);
					break;
				case 8:
					retLevel1Hirerachy = code.substring(0, counterList.get(0).value + counterList.get(1).value + counterList.get(2).value + counterList.get(3).value + counterList.get(4).value + counterList.get(5).value + counterList.get(6).value + counterList.get(7).value + counterList.get(8).value);
					break;
				default:
			}

		 } catch (Exception exception) {
			ErrorReporter.reportError(appContext, "getLevel1ParentHierarchy", exception, true);
		}
		 return retLevel1Hirerachy;
	}

	/** The same over the level sizes as text, as DbCommon.getProductHierarchyAll(type) gives them. */
	public static String getLevel1ParentHierarchy(int level, String code, java.util.List<String> levelSizes) {
		ArrayList<Counter> counterList = new ArrayList<>();
		for (String size : levelSizes) {
			Counter counter = new Counter();
			// A size that is not a number counts as 0 through stringToInt.
			counter.value = stringToInt(size);
			counterList.add(counter);
		}
		return getLevel1ParentHierarchy(level, code, counterList);
	}

	/**
	 * Greedy word wrap on spaces with "\r\n" between lines. Each kept word carries a trailing
	 * space that the limit check does not count, so "aa bb cc" at limit 5 gives "aa bb \r\ncc ".
	 * Words longer than the limit are cut into limit-sized chunks, each ending a line. Null text
	 * throws.
	 */
	public static String wrapText(String paramText, int wrapLimit){
		String[] myLineArray = paramText.split(" ");
		String finalStringLine =  "";
		String myStringLine = "";
		for (int i = 0; i < myLineArray.length; i++){
			if(myStringLine.length() + myLineArray[i].length() <= wrapLimit){
				myStringLine += (myLineArray[i].isEmpty() ? "" : myLineArray[i]) + " ";
			}else{
				finalStringLine += myStringLine + (i > 0 ? "\r\n" : "");
				if(myLineArray[i].length() > wrapLimit){
					String myLongString = myLineArray[i];
					myStringLine = "";
					do{
						myStringLine += myLongString.substring(0, wrapLimit) + "\r\n";
						myLongString = myLongString.substring(wrapLimit);
					}while(myLongString.length() > wrapLimit);
					myStringLine += myLongString;
				}else{
					myStringLine = myLineArray[i] + " ";
				}
			}
		}
		return finalStringLine += myStringLine;
	}

	/**
	 * Shrinks a photo until its file is at most 800000 bytes, overwriting srcPath along the way,
	 * then writes a JPEG to destPath. The first pass decodes at a sample size of 4; each further
	 * pass re-decodes the already reduced file with a sample size 2 larger (6, 8, and so on), so
	 * the reductions compound. JPEG quality comes from AppConstants.imageQuality.
	 */
	public static void compressedImage(String srcPath, String destPath) {
		try {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			int scale = 4;
			bitmapOptions.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, bitmapOptions);
			OutputStream outStream = null;
			outStream = new FileOutputStream(srcPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.imageQuality, outStream);
			outStream.flush();
			outStream.close();
			File file = new File(srcPath);
			while (file.length() > 800000L) {
				bitmapOptions = new BitmapFactory.Options();
				scale = scale + 2;
				bitmapOptions.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(srcPath, bitmapOptions);
				outStream = new FileOutputStream(srcPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.imageQuality, outStream);
				outStream.flush();
				outStream.close();
				file = new File(srcPath);
			}
			bitmap = BitmapFactory.decodeFile(srcPath, bitmapOptions);
			File destFile = new File(destPath);
			outStream = new FileOutputStream(destFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.imageQuality, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "compressedImage", ex, true);
		}
	}

	/**
	 * Downsamples the source toward 1920x1080, stretches it onto a canvas of exactly 1920x1080,
	 * rotates it by the EXIF orientation tag and writes a JPEG to destPath. Two streams are opened
	 * because the bounds-only pass consumes the first one.
	 */
	public static void compressImage(File sourceFile, String destPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(sourceFile);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			options.inSampleSize = calculateInSampleSize(options, 1920, 1080);
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16384];
			FileInputStream imageStream = new FileInputStream(sourceFile);
			Bitmap sampledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			imageStream.close();

			// Draw the sampled image centred and scaled onto a 1920x1080 canvas
			Bitmap scaledBitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
			float targetWidth = 1920;
			// After the full decode outWidth and outHeight hold the sampled size, so these ratios
			// stretch the image to fill the canvas without keeping its aspect ratio: 4000x3000
			// sampled by 2 is 2000x1500, scaled by 0.96 and 0.72.
			float ratioX = targetWidth / options.outWidth;
			float targetHeight = 1080;
			float ratioY = targetHeight / options.outHeight;
			float middleX = targetWidth / 2.0f;
			float middleY = targetHeight / 2.0f;
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			canvas.drawBitmap(sampledBitmap, middleX - sampledBitmap.getWidth() / 2, middleY - sampledBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

			// A 90 or 270 degree tag turns the output into 1080x1920; a missing tag reads as 0 and
			// leaves it unrotated.
			int orientation = new ExifInterface(sourceFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Matrix rotateMatrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotateMatrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotateMatrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotateMatrix.postRotate(270);
			}
			Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotateMatrix, true);
			File destFile = new File(destPath);
			FileOutputStream outStream = new FileOutputStream(destFile);
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.imageQuality, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "compressImage", ex, true);
		}
	}

	/**
	 * Returns a new bitmap turned 90 degrees clockwise, with width and height swapped; the source
	 * is left as it is.
	 */
	public static Bitmap rotateBitmap90(Bitmap source) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}


	/**
	 * Looks up the TIN for a state name. The inner join means a state with no matching location
	 * row yields no result, and COALESCE turns a NULL TIN into "". The name is substituted inside
	 * the quotes already present in the query.
	 */
	public static String getStateTinNumber(String location) {
		String stateTinNo = "";
		try {
			LinkedHashMap<String, String> replaceMap = new LinkedHashMap<String, String>();
			replaceMap.put("\\?StateName", location);
			String query =
					"SELECT COALESCE(TINNumber,'') AS TINNumber FROM RtStateMaster AS SM INNER JOIN RtLocationDetails AS D ON SM.StateName = D.State " +
							"WHERE SM.StateName = '?StateName'";
			stateTinNo = SyncState.getInstance().getXsdDbAdapter().executeScalarStringWithParams(query, replaceMap);
		} catch (Exception ex) {
			AppLogger.logException("getStateTinNumber", ex, "CommonMethods", true);
		}
		return stateTinNo;
	}


	/**
	 * True only for a non-empty string of ASCII letters, so accented letters, digits or spaces
	 * give false; null throws.
	 */
	public static boolean isAlphabetic(String alphabetStr) {
		return (!alphabetStr.equals("") && alphabetStr.matches("^[a-zA-Z]*$"));
	}


	/**
	 * Makes sure the folder under the app's external files directory exists and returns a content
	 * URI for the image file, as a camera intent's output expects. Returns null when external
	 * storage is unavailable or the URI cannot be made.
	 */
	public static Uri getCaptureImageUri(Context context, String outputDir, String imageName) {
		Uri imageUri = null;
		try {
			AppLogger.trace("captureImage filename" + imageName,
					context.getClass().getSimpleName(), Log.DEBUG, "TRACE", false);
			File path = context.getExternalFilesDir(outputDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			File output = new File(path.getPath(), imageName);
			imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", output);
			AppLogger.trace("captureImage File Uri"
					+ imageUri, context.getClass().getSimpleName(), Log.DEBUG, "TRACE", false);
		} catch (Exception ex) {
			ErrorReporter.reportError(context, "getCaptureImageOutputUri", ex, true);
		}
		return imageUri;
	}


	/**
	 * Returns the division's description as executeScalarString gives it, and "" when the lookup
	 * throws.
	 */
	public static String getDivisionDescription(int divisionID) {
		String divisionDescription = "";
		try {

			LinkedHashMap<String, String> replaceMap = new LinkedHashMap<String, String>();
			replaceMap.put("\\?DivisionID", (String.valueOf(divisionID)));
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT DivisionDescription");
			sb.append(" FROM RtDivisions");
			sb.append(" Where DivisionID = ?DivisionID");
			divisionDescription = SyncState.getInstance().getXsdDbAdapter().executeScalarString(
					SalesDbAdapter.replaceTokens(sb.toString(), replaceMap));
		} catch (Exception ex) {
			AppLogger.logException("getDivisionDescription",
					ex, "Print_Common", true);
		}
		return divisionDescription;
	}


	/**
	 * Compares the installed versionCode with VersionCode from the first RtMobileAppMaster row. A
	 * missing row or a failed query counts as 0, and other errors leave the result true, so the
	 * app counts as up to date unless the table names a higher code.
	 */
	public static boolean isAppVersionUpToDate(Context context) {
		boolean isUpToDate = true;
		try {
			int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			int latestVersionCode;
			Cursor cursor = null;
			try {
				cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT VersionCode FROM RtMobileAppMaster");
				if (cursor != null && cursor.moveToFirst()) {
					latestVersionCode = cursor.getInt(cursor.getColumnIndex("VersionCode"));
				} else {
					latestVersionCode = 0;
				}
			} catch (Exception ex) {
				AppLogger.logException("getLatestApkVersion", ex, "DbMain", true);
				latestVersionCode = 0;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
			if (latestVersionCode > currentVersionCode) {
				AppLogger.trace("upgrade required from current app version : "
						+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
						+ " Version code: " + currentVersionCode + "  to Upgrade version code:" + latestVersionCode,
						"CommonMethods", Log.VERBOSE, "NAV", false);
				isUpToDate = false;
			}
		} catch (Exception ex) {
			AppLogger.logException("isAppVersionUpToDate", ex, "CommonMethods", true);
		}
		return isUpToDate;
	}


	/**
	 * Overwrites destination with source in 1 KB chunks; both streams are closed even when copying
	 * fails, and the IOException reaches the caller.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}


	/**
	 * Whether the deletion succeeded is not checked; only exceptions are reported.
	 */
	public static void deleteFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			ErrorReporter.reportError(appContext, "deleteFile", ex, true);
		}
	}


	/**
	 * Downloads fileUrl into a folder chosen by content and returns a status: the content length
	 * the server reports (-1 when it sends none), -2 when there is no usable connection or the
	 * host cannot be reached, and -1 for other failures or an empty body. Merchandising files
	 * named with "Task" or "NORM" get their own folders; other files go by extension to video,
	 * document or image folders. An unknown extension leaves the folder null, which ends in the
	 * general catch and returns -1.
	 */
	public static long downloadMediaFile(Context context, String fileUrl, String fileName, boolean isMerchandising, String normKey) {
		String downloadUrl = fileUrl;
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		long contentLength;
		try {
			if (fileUrl.contains("www.dropbox.com")) {
				// Ask Dropbox for the file itself instead of its preview page
				if (fileUrl.contains("?dl=0")) {
					downloadUrl = fileUrl.replace("?dl=0", "?dl=1");
				} else {
					downloadUrl = fileUrl.concat("?dl=1");
				}
			}
			File directory;
			if (isMerchandising && fileName.contains("Task")) {
				directory = new File(context.getExternalFilesDir("") + "/Images/Merchandising_Inbound");
			} else if (isMerchandising && fileName.contains("NORM")) {
				directory = new File(context.getExternalFilesDir("") + "/Images/Norm Images");
			} else {
				String extension;
				if (fileName.contains(".")) {
					extension = fileName.substring(fileName.lastIndexOf("."));
				} else {
					extension = "";
				}
				if (extension.equalsIgnoreCase(".3gp") || extension.equalsIgnoreCase(".mkv")
						|| extension.equalsIgnoreCase(".mp4") || extension.equalsIgnoreCase(".avi")
						|| extension.equalsIgnoreCase(".flv") || extension.equalsIgnoreCase(".webm")
						|| extension.equalsIgnoreCase(".ts")) {
					directory = new File(context.getExternalFilesDir("") + "/Product Profile");
				} else if (extension.equalsIgnoreCase(".pdf") || extension.equalsIgnoreCase(".doc")
						|| extension.equalsIgnoreCase(".docx") || extension.equalsIgnoreCase(".xls")
						|| extension.equalsIgnoreCase(".xlsx") || extension.equalsIgnoreCase(".txt")) {
					directory = new File(context.getExternalFilesDir("") + "/Product Docs");
				} else if (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg")
						|| extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif")) {
					directory = new File(context.getExternalFilesDir("") + "/Product Images");
				} else {
					directory = null;
				}
			}
			if (!directory.isDirectory() || !directory.exists()) {
				directory.mkdirs();
			}

			boolean isEmulator;
			try {
				// The device counts as an emulator when Build.BRAND is "generic"; an emulator
				// downloads even without Wi-Fi.
				isEmulator = "generic".equals(Build.BRAND.toLowerCase());
			} catch (Exception ex) {
				AppLogger.info("downloadMediaFile: isEmulator is null ", "CommonMethods");
				isEmulator = false;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isMobileData;
			try {
				isMobileData = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			} catch (Exception ex) {
				AppLogger.info("downloadMediaFile: is3g is null ", "CommonMethods");
				isMobileData = false;
			}
			boolean isWifi;
			try {
				isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			} catch (Exception ex) {
				AppLogger.info("downloadMediaFile: isWifi is null ", "CommonMethods");
				isWifi = false;
			}

			byte[] buffer;
			// Mobile data takes priority and uses the Apache HTTP client. With neither mobile data
			// nor Wi-Fi, and not an emulator, nothing is fetched and -2 is returned; otherwise
			// HttpURLConnection is used with a 30-second connect timeout.
			if (isMobileData) {
				buffer = new byte[1024];
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(downloadUrl));
				HttpEntity entity = client.execute(request).getEntity();
				contentLength = entity.getContentLength();
				inputStream = new BufferedInputStream(entity.getContent());
			} else if (!isWifi && !isEmulator) {
				buffer = null;
				contentLength = -2L;
			} else {
				buffer = new byte[1024];
				connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30000);
				connection.connect();
				contentLength = connection.getContentLength();
				inputStream = connection.getInputStream();
			}

			if (inputStream != null) {
				File outputFile = new File(directory, fileName);
				// The canonical-path test rejects names that resolve outside the chosen folder,
				// such as "../x.jpg", before any file is created.
				String directoryPath = directory.getCanonicalPath() + File.separator;
				if (!outputFile.getCanonicalPath().startsWith(directoryPath)) {
					throw new IOException("Invalid media file name: " + fileName);
				}
				if (!outputFile.exists()) {
					outputFile.createNewFile();
				}
				fileOutputStream = new FileOutputStream(outputFile);
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
				}
				// Norm images are recorded with NormImageStore under normKey once the file has
				// been written.
				if (isMerchandising && fileName.contains("NORM") && outputFile.exists()) {
					NormImageStore.saveImagePath(context, normKey, outputFile.getPath());
				}
			} else {
				AppLogger.info("downloadMediaFile: inputStream is null ", "CommonMethods");
				contentLength = -1L;
			}
		} catch (UnknownHostException ex) {
			AppLogger.logError("UnknownHostException downloadMediaFile", ex, "CommonMethods");
			contentLength = -2L;
		} catch (ConnectException ex) {
			AppLogger.logError("ConnectException downloadMediaFile", ex, "CommonMethods");
			contentLength = -2L;
		} catch (MalformedURLException ex) {
			AppLogger.logError("MalformedURLException downloadMediaFile", ex, "CommonMethods");
			contentLength = -2L;
		} catch (ConnectTimeoutException ex) {
			AppLogger.logError("ConnectTimeoutException downloadMediaFile", ex, "CommonMethods");
			contentLength = -2L;
		} catch (Exception ex) {
			AppLogger.logError("downloadMediaFile", ex, "CommonMethods");
			contentLength = -1L;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ex) {
					AppLogger.info("Exception in Closing FileOutputsream ", "CommonMethods");
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					AppLogger.info("Exception in Closing inputStream ", "CommonMethods");
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A zero-length body is turned into -1 so callers treat it as a failure.
		if (contentLength == 0L) {
			AppLogger.info("downloadMediaFile: empty file downloaded ", "CommonMethods");
			contentLength = -1L;
		}
		return contentLength;
	}


	// Builds a ZPL text field at the current print line.
	public static String getZplTextLine(String text, int xPos, boolean useAdvancedText, boolean moveToNextLine) {
		// ^FO sets the x,y origin, ^FD holds the text and ^FS ends the field; with useAdvancedText
		// the field is wrapped between the two ^PA command strings shown. When moveToNextLine is
		// set, the next line starts 30 lower.
		String field = "^FO" + xPos + "," + printYOffset + "^FD" + text + "^FS";
		String line = useAdvancedText ? "^PA1,1,1,1^FS^FS" + field + "^PA0,0,0,0^FS^FS" : "^FO" + xPos + "," + printYOffset + "^FD" + text + "^FS";
		if (moveToNextLine) {
			printYOffset += 30;
		}
		return line;
	}

	public static void incrementPrintYOffset() {
		// Same 30-unit step as getZplTextLine uses, without emitting a field.
		printYOffset += 30;
	}


	/**
	 * holder.position is read as the control type: 2 reads an EditText, 0 a TextView, 3 to 6 read
	 * the header of the TableData tag, or extraText when caption is "35" or "36", and any other
	 * type gives "". A type 3 to 6 control without a tag throws.
	 */
	public static String getControlValue(ListRowHolder holder) {
		int controlType = holder.position;
		String value;
		if (controlType == 2) {
			value = ((EditText) holder.container).getText().toString();
		} else if (controlType == 0) {
			value = ((TextView) holder.container).getText().toString();
		} else if (controlType != 4 && controlType != 3 && controlType != 5 && controlType != 6) {
			value = "";
		} else {
			String tagValue = ((TableData) holder.container.getTag()).header;
			String selectedValue = tagValue == null ? "" : tagValue;
			value = !holder.caption.equals(String.valueOf(35)) && !holder.caption.equals(String.valueOf(36)) ? selectedValue : holder.extraText;
		}
		return value;
	}


	/**
	 * Names the weekday dayNumber - 1 days after the route date, so 1 is the route date's own
	 * weekday and 7 the weekday six days later. The index wraps past Saturday: a Friday route date
	 * (index 5) with dayNumber 4 gives 5 + 3 = 8, minus 7 = 1, Monday. Other numbers give "". If
	 * AppConfig.routeDate is not "MM/dd/yyyy", convertDateFormat returns "" and parseCalendar
	 * yields today, so today's weekday is used.
	 */
	public static String convertDayToName(int dayNumber) {
		String dayName = "";
		try {
			Calendar calendar = parseCalendar(convertDateFormat(AppConfig.routeDate, "MM/dd/yyyy", "yyyy-MM-dd"));
			String[] days = {appContext.getString(R.string.LblText_Sunday), appContext.getString(R.string.LblText_Monday),
					appContext.getString(R.string.LblText_Tuesday), appContext.getString(R.string.LblText_Wednesday),
					appContext.getString(R.string.LblText_Thursday), appContext.getString(R.string.LblText_Friday),
					appContext.getString(R.string.LblText_Saturday)};
			int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int index;
			switch (dayNumber) {
				case 1:
					dayName = days[today];
					break;
				case 2:
					index = today + 1;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				case 3:
					index = today + 2;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				case 4:
					index = today + 3;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				case 5:
					index = today + 4;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				case 6:
					index = today + 5;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				case 7:
					index = today + 6;
					dayName = index <= 6 ? days[index] : days[index - 7];
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			AppLogger.logException("convertDayToName", ex, "CommonMethods", true);
		}
		return dayName;
	}


	/**
	 * Adding 256 to the unsigned byte always gives three hex digits, "100" to "1ff", and dropping
	 * the first keeps two lowercase digits with a leading zero: byte 10 gives "10a", then "0a";
	 * byte -1 gives 255 + 256 = 511, "1ff", then "ff".
	 */
	public static String bytesToHex(byte[] bytes) {
		String hex = "";
		for (byte b : bytes) {
			hex = hex + Integer.toString((b & 0xff) + 256, 16).substring(1);
		}
		return hex;
	}


}

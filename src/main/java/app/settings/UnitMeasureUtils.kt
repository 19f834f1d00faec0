@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.settings

import android.content.Context
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.activity.y_2
import androidx.core.content.ContextCompat
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.ThrowingCollector
import com.google.android.gms.internal.measurement.i5_2
import com.google.android.gms.internal.measurement.j5_2
import com.google.android.gms.internal.measurement.o2_2
import com.google.android.gms.internal.measurement.u6_2
import com.google.android.gms.internal.measurement.v6_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.gms.internal.measurement.x1_2
import com.google.android.gms.internal.measurement.y1_2
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.evdenor.xnappsalesng.khz.R
import app.util.DatabaseManager
import app.util.AppPreferences
import app.util.CommonUtils
import app.sync.DescendingRecordComparator
import app.sales.AppConfig
import app.sales.AppSettings
import app.sales.CustomerRepository
import app.sales.SalesQueries
import app.sales.SessionLoader
import app.promotion.ProductCatalog
import app.db2.DbCommon
import app.errors.ErrorReporter
import app.logging.AppLogger
import app.model2.AppliedTax
import app.model2.CaseInsensitiveName
import app.model2.AppliedPromotion
import app.model2.TransactionItem
import app.model2.ItemUnit
import app.features.EventTrigger
import app.measurement.w2_2
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/**
 * Unit-of-measure helpers together with assorted parcel, precondition and calendar utilities.
 */
class UnitMeasureUtils : Consumer<Any?>, Function<Any, Any>, SupportSQLiteOpenHelper.Factory, w2_2<Any?> {

    override fun a(): Any? {
        return (v6_2.l.a() as u6_2).I()
    }

    /**
     * Casts the value to Throwable, so passing anything else fails with ClassCastException; the
     * error itself is not rethrown.
     */
    override fun accept(value: Any?) {
        (value as Throwable).message
    }

    /**
     * Maps any Throwable to an already-completed Completable, so a chain that uses this as its
     * error mapping completes normally instead of failing; a non-throwable input fails the cast.
     */
    override fun apply(value: Any): Any {
        value as Throwable
        return Completable.complete()
    }

    /**
     * Each call builds a fresh FrameworkSQLiteOpenHelperFactory and returns its helper, which lets
     * this class stand wherever a SupportSQLiteOpenHelper.Factory is expected, as
     * OPEN_HELPER_FACTORY does.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    /**
     * Thread.interrupted() clears the interrupt flag as it reads it, so once this throws the
     * thread is no longer marked as interrupted; a caller that needs the flag kept has to set it
     * again.
     */
    @Throws(InterruptedIOException::class)
    fun throwIfInterrupted() {
        if (Thread.interrupted()) {
            throw InterruptedIOException("thread interrupted")
        }
    }

    companion object {

        @JvmField
        var sequence = 1

        @JvmField
        val FLAG_DEFAULTS = j5_2()

        @JvmField
        val FLAG_OVERRIDES = i5_2()

        /**
         * INSTANCE, ERROR_HANDLER and OPEN_HELPER_FACTORY are three distinct objects of this class
         * with no state of their own, so they behave identically; only the roles they are handed
         * to differ.
         */
        @JvmField
        val INSTANCE = UnitMeasureUtils()

        @JvmField
        val ERROR_HANDLER = UnitMeasureUtils()

        @JvmField
        val RESUME_TOKEN = EventTrigger("RESUME_TOKEN", 3)

        @JvmField
        val CONDITION_FALSE = EventTrigger("CONDITION_FALSE", 3)

        /**
         * Attributes are read by position: a TypedArray obtained with this array returns
         * cardBackgroundColor at index 2 and contentPaddingTop at index 12, so reordering entries
         * shifts every index that readers use.
         */
        @JvmField
        val CARD_VIEW_ATTRS = intArrayOf(
            android.R.attr.minWidth, android.R.attr.minHeight,
            R.attr.cardBackgroundColor, R.attr.cardCornerRadius,
            R.attr.cardElevation, R.attr.cardMaxElevation,
            R.attr.cardPreventCornerOverlap,
            R.attr.cardUseCompatPadding, R.attr.contentPadding,
            R.attr.contentPaddingBottom,
            R.attr.contentPaddingLeft,
            R.attr.contentPaddingRight,
            R.attr.contentPaddingTop
        )

        /**
         * Zero-length arrays can hold no elements, so a single shared instance of each can be
         * returned for every empty result without allocating.
         */
        @JvmField
        val EMPTY_INTS = IntArray(0)

        @JvmField
        val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

        @JvmField
        val OPEN_HELPER_FACTORY = UnitMeasureUtils()

        @JvmStatic
        fun createDefault(): wf.f1_2 {
            return if (wf.a2.o == null) wf.a2() else e0.a_2(12)
        }

        /**
         * Writes a list field as a header with the field id, a length placeholder, the element
         * count, and then for each element either 0 for null or a size-prefixed item from
         * writeTypedItemWithSize; finishVariableData then patches the total length. A null list
         * writes nothing, so the field is absent. Elements are written with flags 0 and must be
         * Parcelable or null, otherwise the cast throws.
         */
        @JvmStatic
        fun writeTypedList(parcel: Parcel, fieldId: Int, list: List<*>?) {
            if (list == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            val size = list.size
            parcel.writeInt(size)
            for (i in 0 until size) {
                val item = list[i] as Parcelable?
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    writeTypedItemWithSize(parcel, item, 0)
                }
            }
            finishVariableData(parcel, start)
        }

        @JvmStatic
        fun logValue(value: Serializable?) {
            traceCaller()
            value.toString()
            traceCaller()
            value.toString()
        }

        /**
         * Starts a variable-length field. The header ORs 0xffff into the upper 16 bits to mark
         * that the real length follows in the next int, and a 0 placeholder is written for that
         * length. For example, fieldId 5 gives the header 0xffff0005. The returned position lies
         * just after the placeholder and must be passed to finishVariableData once the payload is
         * written.
         */
        @JvmStatic
        fun beginVariableData(parcel: Parcel, fieldId: Int): Int {
            parcel.writeInt(fieldId or 0xffff0000.toInt())
            parcel.writeInt(0)
            return parcel.dataPosition()
        }

        /** Sends every element of the channel to the collector, cancelling the channel afterwards when [consume] is set. */
        @JvmStatic
        suspend fun <T> emitAllImpl(collector: FlowCollector<T>, channel: ReceiveChannel<T>, consume: Boolean) {
            if (collector is ThrowingCollector) {
                throw NullPointerException()
            }
            // cause records the failure so the finally block can tell normal completion from an
            // error; the error is still rethrown unchanged.
            var cause: Throwable? = null
            try {
                val iterator = channel.iterator()
                while (iterator.hasNext()) {
                    collector.emit(iterator.next())
                }
            } catch (e: Throwable) {
                cause = e
                throw e
            } finally {
                // With consume set, the channel is cancelled both when iteration ends normally
                // (cancel(null)) and when it ends with an exception. A CancellationException cause
                // is passed through as is, and any other cause is wrapped in a new
                // CancellationException that keeps the original as its cause. Without consume, the
                // channel is left open for other receivers.
                if (consume) {
                    var exception: CancellationException? = null
                    if (cause != null) {
                        exception = cause as? CancellationException
                        if (exception == null) {
                            exception = CancellationException("Channel was consumed, consumer had failed")
                            exception.initCause(cause)
                        }
                    }
                    channel.cancel(exception)
                }
            }
        }

        /**
         * Wraps the supplier in y1_2 when it is Serializable and in x1_2 otherwise. A supplier
         * that already is one of these two is returned as is, so calling this again on its own
         * result does not add a second wrapper.
         */
        @JvmStatic
        fun <T> memoize(supplier: w1_2<T>): w1_2<T> {
            if (supplier !is x1_2<*> && supplier !is y1_2<*>) {
                if (supplier is Serializable) {
                    return y1_2(supplier)
                }
                return x1_2(supplier)
            }
            return supplier
        }

        /**
         * Loads an item's units from DbCommon.getUomsByItemCode and turns each row into an
         * ItemUnit, with order from ItemNumber, flags from IsBUOM, and numerator and denominator
         * parsed from text. Rows keep cursor order, which getAutoUom and the getDetailUom family
         * rely on when they match counts to units by position. Any Exception is logged and the
         * units collected so far are returned, so callers can get an empty or partial list instead
         * of an exception.
         */
        @JvmStatic
        fun getAllBuomByItemCode(ItemNumber: Int, XColumn: Int, UOMNotation: Int, MultiBOMPrice: Int, context: Context, ItemCode: String?): java.util.ArrayList<ItemUnit> {
            var tempUOM1: ItemUnit? = null
            val arrayRecord: java.util.ArrayList<ItemUnit> = java.util.ArrayList<ItemUnit>()
            try {
                val resultCursor: Cursor? = DbCommon.getUomsByItemCode(ItemNumber, XColumn, UOMNotation, MultiBOMPrice, ItemCode)
                if (resultCursor != null) {
                    if (resultCursor.moveToFirst()) {
                        do {
                            val tempUOM = ItemUnit()
                            tempUOM.order = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("ItemNumber"))
                            tempUOM.flags = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("IsBUOM"))
                            tempUOM.numerator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Numerator")))
                            tempUOM.denominator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Denominator")))
                            val UOM = resultCursor.getString(resultCursor.getColumnIndexOrThrow("UnitsOfMeasure"))
                            val mobileVisible = resultCursor.getString(resultCursor.getColumnIndexOrThrow("MobileVisible"))

                            // For a language other than English (compared case-insensitively with
                            // the LblText_English string), the display name comes from the
                            // UnitsOfMeasureA column of the full unit list, matched on the exact
                            // UnitsOfMeasure text. When there is no match or the translation is
                            // empty, the plain name is used. The full list is queried again for
                            // every unit row.
                            if (AppPreferences.language != null && AppPreferences.language!!.isNotEmpty() && !AppPreferences.language.equals(context.getString(R.string.LblText_English), ignoreCase = true)) {
                                var UOMA: String? = ""
                                val resultCursor1: Cursor? = DbCommon.getAllUom()

                                if (resultCursor1 != null) {
                                    if (resultCursor1.moveToFirst()) {
                                        do {
                                            if (UOM == resultCursor1.getString(resultCursor1.getColumnIndexOrThrow("UnitsOfMeasure"))) {
                                                UOMA = resultCursor1.getString(resultCursor1.getColumnIndexOrThrow("UnitsOfMeasureA"))
                                                break
                                            }
                                        } while (resultCursor1.moveToNext())
                                    }

                                    resultCursor1.close()
                                }
                                tempUOM.name = if (UOMA != null && UOMA.length > 0) UOMA else UOM
                            } else {
                                tempUOM.name = UOM
                            }
                            // note holds the untranslated name, so the database value stays
                            // available even when name carries the translation.
                            tempUOM.note = UOM
                            // The base unit is remembered even when the visibility filter drops
                            // it, so the fallback below can use it; if several rows have IsBUOM 1,
                            // the last one wins.
                            if (tempUOM.flags == 1) tempUOM1 = tempUOM
                            // A unit whose MobileVisible is anything other than null or "1" is
                            // hidden unless it is the item's only row, so an item is not left
                            // without its sole unit by this rule.
                            if (mobileVisible == null || mobileVisible == "1") {
                                // Mode 0 keeps only non-base units, mode 2 only the base unit, any other mode keeps all
                                if (if (AppSettings.buomDisplayMode == 0) tempUOM.flags == 0 else AppSettings.buomDisplayMode != 2 || tempUOM.flags == 1) {
                                    arrayRecord.add(tempUOM)
                                }
                            } else {
                                if (resultCursor.count == 1) {
                                    arrayRecord.add(tempUOM)
                                }
                            }
                        } while (resultCursor.moveToNext())
                    }
                    resultCursor.close()
                }
                // When every row was filtered out, the base unit is returned alone; with
                // buomDisplayMode 0 and an item that has only its base unit, this is how that unit
                // still appears. If no row is flagged as base, the list stays empty.
                if (arrayRecord.isEmpty()) {
                    if (tempUOM1 != null)
                        arrayRecord.add(tempUOM1)
                }
            } catch (ex: Exception) {
                AppLogger.logException("getAllBUOMByItemCode", ex, "DisplayUOM", true)
            }
            return arrayRecord
        }

        /**
         * Returns defaultValue when the key is absent or maps to null. A present value must be an
         * instance of type or of a subclass, otherwise an IllegalStateException names the key and
         * both class names; for example, a String stored where Long.class is expected fails.
         */
        @JvmStatic
        fun getBundleValue(bundle: Bundle, key: String?, type: Class<*>, defaultValue: Any?): Any? {
            val value = bundle.get(key) ?: return defaultValue
            if (!type.isAssignableFrom(value.javaClass)) {
                throw IllegalStateException(
                    String.format(
                        "Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
                        key, type.canonicalName, value.javaClass.canonicalName
                    )
                )
            }
            return value
        }

        /**
         * Passes item number 0 and takes xColumn, the uom notation and the authorized item list
         * key from the global settings.
         */
        @JvmStatic
        fun getAllBuomByItemCodeDefault(context: Context, ItemCode: String?): java.util.ArrayList<ItemUnit> {

            return getAllBuomByItemCode(0, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, ItemCode)
        }

        /** Copies an object through Java serialization; returns null when serialization fails. */
        @JvmStatic
        fun deepCopy(value: Any?): Any? {
            if (value == null) {
                return null
            }
            var output: ObjectOutputStream? = null
            var input: ObjectInputStream? = null
            var copy: Any? = null
            // The object graph is written into an in-memory buffer and read back, which produces a
            // separate graph; every object reachable from value must be Serializable.
            try {
                val bytes = ByteArrayOutputStream()
                output = ObjectOutputStream(bytes)
                output.writeObject(value)
                output.flush()
                input = ObjectInputStream(ByteArrayInputStream(bytes.toByteArray()))
                copy = input.readObject()
            } catch (e: Throwable) {
                try {
                    output?.close()
                    input?.close()
                    throw e
                } catch (closeError: IOException) {
                    return null
                } catch (closeError: ClassNotFoundException) {
                    return null
                }
            }
            return try {
                output?.close()
                input?.close()
                copy
            } catch (e: IOException) {
                null
            }
        }

        /**
         * Collects the distinct visible unit names, each passed through CommonUtils.toSqlString. A
         * null cursor from getUomsCursor makes the !! throw; that is logged and an empty list is
         * returned. getProductUomPivot inserts each entry of its list verbatim after
         * "B.UnitsOfMeasure =", so any list handed to it must already hold SQL literals.
         */
        @JvmStatic
        fun getAllUomDetails(): java.util.ArrayList<String> {
            var resultCursor: Cursor? = null
            val arrTempOrderQty = java.util.ArrayList<String>()
            try {
                resultCursor = getUomsCursor()
                val colunit = "UnitsOfMeasure"
                if (resultCursor!!.moveToFirst()) {
                    do {
                        val UnitOfMeasureA =
                            CommonUtils.toSqlString(resultCursor.getString(resultCursor.getColumnIndex(colunit)))
                        arrTempOrderQty.add(UnitOfMeasureA)
                    } while (resultCursor.moveToNext())
                }
            } catch (ex: Exception) {
                AppLogger.logException("getAllUOMDetails", ex, "DbProduct", true)
            } finally {
                if (resultCursor != null && !resultCursor.isClosed) resultCursor.close()
            }
            return arrTempOrderQty
        }

        /**
         * Produces a printable form of the byte string. Quote, apostrophe and backslash are
         * preceded by a backslash, control bytes 7 to 13 get their letter escapes, printable ASCII
         * 32 to 126 is copied as is, and every other byte becomes a backslash followed by three
         * octal digits.
         */
        @JvmStatic
        fun escapeBytes(bytes: o2_2): String {
            val builder = StringBuilder(bytes.o())
            for (i in 0 until bytes.o()) {
                var value = bytes.f(i).toInt()
                val escaped = when (value) {
                    34 -> "\\\""
                    39 -> "\\'"
                    92 -> "\\\\"
                    7 -> "\\a"
                    8 -> "\\b"
                    9 -> "\\t"
                    10 -> "\\n"
                    11 -> "\\v"
                    12 -> "\\f"
                    13 -> "\\r"
                    else -> {
                        // Bytes arrive sign-extended, but masking each octal digit keeps the
                        // output correct above 127: byte 200 arrives as -56, whose low bits 11 001
                        // 000 give \310, and byte 0 gives \000.
                        if (value < 32 || value > 126) {
                            // Octal escape for non-printable characters
                            builder.append('\\')
                            builder.append(((value ushr 6 and 3) + 48).toChar())
                            builder.append(((value ushr 3 and 7) + 48).toChar())
                            value = (value and 7) + 48
                        }
                        builder.append(value.toChar())
                        // continue skips the shared append of escaped below, because this branch
                        // has already written its output.
                        continue
                    }
                }
                builder.append(escaped)
            }
            return builder.toString()
        }

        /**
         * Same call as getAutoUomForQty: item number 0 and the global settings.
         */
        @JvmStatic
        fun getAutoUomByItemCode(context: Context, ItemCode: String?, Qty: Double): String {
            return getAutoUom(context, ItemCode, 0, AppSettings.xColumn, AppConfig.uomNotation, Qty, CustomerRepository.authorizedItemListKey)
        }

        /**
         * Scans the parallel arrays up to the shorter length and returns the value paired with the
         * first equal key, or null when nothing matches; a null value matches a null key.
         */
        @JvmStatic
        fun lookup(value: String?, keys: Array<String?>, values: Array<String?>): String? {
            val count = Math.min(keys.size, values.size)
            for (i in 0 until count) {
                if (value == keys[i]) {
                    return values[i]
                }
            }
            return null
        }

        /**
         * With isUOM false, xColumn, the uom notation and the authorized item list key are all
         * passed as 0 instead of the global settings.
         */
        @JvmStatic
        fun getAutoUomDefault(context: Context, ItemCode: String?, UOM: Int, Qty: Double, isUOM: Boolean): String {
            return getAutoUom(context, ItemCode, UOM, if (isUOM) AppSettings.xColumn else 0, if (isUOM) AppConfig.uomNotation else 0, Qty, if (isUOM) CustomerRepository.authorizedItemListKey else 0)
        }

        /**
         * Stores the value under the fixed key "value". Double and Long keep their type;
         * everything else, including Int and Float, is stored as its toString text, so 5 becomes
         * "5".
         */
        @JvmStatic
        fun putBundleValue(bundle: Bundle, value: Any) {
            if (value is Double) {
                bundle.putDouble("value", value)
                return
            }
            if (value is Long) {
                bundle.putLong("value", value)
                return
            }
            bundle.putString("value", value.toString())
        }

        /**
         * Splits a quantity into counts per unit in list order and joins them with "/". With
         * uomMode 0 the result is the quantity truncated to an integer. Otherwise each unit takes
         * as many whole units as fit and passes the remainder on, and a zero quantity yields "0"
         * for each unit. An empty unit list throws at the last-element lookup; that is logged and
         * an empty string is returned.
         */
        @JvmStatic
        fun getAutoUom(context: Context, ItemCode: String?, UOM: Int, XColumn: Int, UOMNotation: Int, Qty: Double, MultiBOMPrice: Int): String {
            var TotalOrderQty = Qty
            var retUOM = StringBuilder()
            try {
                if (AppSettings.uomMode != 0) {
                    val arrUOM: ArrayList<ItemUnit> = getAllBuomByItemCode(UOM, XColumn, UOMNotation, MultiBOMPrice, context, ItemCode)
                    val qty = arrayOfNulls<String>(arrUOM.size)
                    // The last unit in the list is the reference for uomMode 2, where the quantity
                    // becomes a rounded count of that unit: numerator 6, denominator 1 and
                    // quantity 30 give round(1 * 30 / 6) = 5.
                    val tempUOM1 = arrUOM[arrUOM.size - 1]
                    val roundedQty = Math.round(tempUOM1.denominator * TotalOrderQty / tempUOM1.numerator).toDouble()
                    if (AppSettings.uomMode == 2) TotalOrderQty = roundedQty
                    if (arrUOM.size > 1) {
                        for (icnt in arrUOM.indices) {
                            val tempUOM = arrUOM[icnt]
                            // In uomMode 2, a unit's size is measured in reference units; in other
                            // modes it is numerator over denominator. In mode 2, units 24/1 and
                            // 6/1 with the count 5 from above give sizes 4 and 1 and the result
                            // "1/1". In mode 1, units 12/1 and 1/1 with quantity 30 give "2/6".
                            val units = (if (AppSettings.uomMode == 2) (tempUOM.numerator / tempUOM1.numerator) / (tempUOM.denominator / tempUOM1.denominator) else tempUOM.numerator / tempUOM.denominator)
                            if (TotalOrderQty == 0.0) {
                                qty[icnt] = "0"
                            } else if (TotalOrderQty >= units) {
                                qty[icnt] = (TotalOrderQty / units).toInt().toString()
                                // The floating-point remainder carries to the next unit. A
                                // remainder smaller than every later unit shows as "0" for each of
                                // them and is dropped.
                                TotalOrderQty %= units
                            } else {
                                qty[icnt] = "0"
                            }
                            if (icnt == 0) {
                                retUOM = java.lang.StringBuilder(qty[icnt]!!)
                            } else {
                                retUOM.append("/").append(qty.get(icnt))
                            }
                        }
                    } else if (arrUOM.size == 1) {
                        // A single unit shows whole units when the quantity reaches its size, and
                        // otherwise the truncated quantity itself. With size 12, quantity 30 gives
                        // "2" and quantity 5 gives "5".
                        val tempUOM = arrUOM[0]
                        val units = tempUOM.numerator / tempUOM.denominator

                        if (TotalOrderQty == 0.0) {
                            retUOM = StringBuilder("0")
                        } else if (TotalOrderQty >= units) {
                            retUOM = java.lang.StringBuilder((TotalOrderQty / units).toInt().toString())
                        } else {
                            retUOM = java.lang.StringBuilder((TotalOrderQty).toInt().toString())
                        }
                    }

                } else
                    retUOM = StringBuilder(TotalOrderQty.toInt().toString())
            } catch (ex: Exception) {
                AppLogger.logException("getAutoUOM", ex, "DisplayUOM", true)
            }
            return retUOM.toString()
        }

        /**
         * Patches the length placeholder written by beginVariableData: it seeks back 4 bytes
         * before start, writes the payload size, and returns to the end. For example, start 100
         * and a payload ending at 132 store 32 at position 96. The parcel must be positioned at
         * the end of the payload when this is called.
         */
        @JvmStatic
        fun finishVariableData(parcel: Parcel, start: Int) {
            val dataPosition = parcel.dataPosition()
            parcel.setDataPosition(start - 4)
            parcel.writeInt(dataPosition - start)
            parcel.setDataPosition(dataPosition)
        }

        /**
         * Same call as getAutoUomByItemCode.
         */
        @JvmStatic
        fun getAutoUomForQty(context: Context, ItemCode: String?, Qty: Double): String {
            return getAutoUom(context, ItemCode, 0, AppSettings.xColumn, AppConfig.uomNotation, Qty, CustomerRepository.authorizedItemListKey)
        }

        /**
         * Writes a size prefix followed by the item. A 1 reserves the slot, which is then
         * overwritten with the number of bytes writeToParcel produced, and the position is
         * restored to the end. This distinguishes a written item from a null entry, which callers
         * write as a plain 0.
         */
        @JvmStatic
        fun writeTypedItemWithSize(parcel: Parcel, item: Parcelable, flags: Int) {
            val sizePosition = parcel.dataPosition()
            parcel.writeInt(1)
            val start = parcel.dataPosition()
            item.writeToParcel(parcel, flags)
            val end = parcel.dataPosition()
            parcel.setDataPosition(sizePosition)
            parcel.writeInt(end - start)
            parcel.setDataPosition(end)
        }

        /** Returns one calendar per day strictly between the two dates. */
        @JvmStatic
        fun datesBetween(fromDate: Date, toDate: Date): ArrayList<Calendar> {
            val list = ArrayList<Calendar>()
            val startCalendar = Calendar.getInstance()
            startCalendar.time = fromDate
            // Zeroing DST_OFFSET at both ends keeps a daylight-saving change between the two dates
            // from removing an hour from the millisecond gap, which toDays would otherwise
            // truncate to one day less.
            startCalendar.set(Calendar.DST_OFFSET, 0)
            val endCalendar = Calendar.getInstance()
            endCalendar.time = toDate
            endCalendar.set(Calendar.DST_OFFSET, 0)
            val days = TimeUnit.MILLISECONDS.toDays(endCalendar.timeInMillis - startCalendar.timeInMillis)
            // days is the number of whole days, truncated, and the loop yields days - 1 calendars.
            // For example, a start on day 1 and an end on day 4 at the same time give days = 3 and
            // calendars for days 2 and 3, each with the start's time of day. An end before the
            // start gives no entries.
            for (day in 1 until days) {
                // The clone is added before add() shifts it, which still works because the list
                // holds that same object. Each clone starts again from the start date, not from
                // the previous entry.
                val calendar = startCalendar.clone() as Calendar
                list.add(calendar)
                calendar.add(Calendar.DATE, day.toInt())
            }
            return list
        }

        @JvmStatic
        fun getConversionFactor(context: Context, ItemCode: String?) {
            var highestNum: Double
            var highestDenom: Double
            try {
                val arrTempOrderQty = getAllBuomByItemCode(0, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, ItemCode)
                if (arrTempOrderQty.size > 0) {
                    highestNum = arrTempOrderQty[0].numerator
                    highestDenom = arrTempOrderQty[0].denominator
                    // Check the highest Numerator/Denominator value
                    for (icnt in 1 until arrTempOrderQty.size) {
                        if (arrTempOrderQty[icnt].numerator > highestNum) {
                            highestNum = arrTempOrderQty[icnt].numerator
                            highestDenom = arrTempOrderQty[icnt].denominator
                        }
                    }
                }
            } catch (ex: java.lang.Exception) {
                AppLogger.logException("getConversionFactor", ex, "DisplayUOM", true)
            }
        }

        /**
         * Passes the earlier of the two calendars first to datesBetween, so the argument order
         * does not matter; equal instants give an empty list.
         */
        @JvmStatic
        fun daysBetween(calendar: Calendar, toCalendar: GregorianCalendar): ArrayList<Calendar> {
            return if (toCalendar.before(calendar)) {
                datesBetween(toCalendar.time, calendar.time)
            } else {
                datesBetween(calendar.time, toCalendar.time)
            }
        }

        /**
         * Expands a transaction line whose suffix holds per-unit counts such as "2/6" into one
         * record per count, pairing the i-th count with the i-th unit loaded for the line's
         * summary code and rank. With uomMode 0, or a suffix without "/", a single record is built
         * from heading with no unit, so addArrDetailUom scales it by the line's own factor.
         * Exceptions are logged and the records built so far are returned.
         */
        @JvmStatic
        fun getDetailUom(context: Context, tempUOM: TransactionItem): java.util.ArrayList<TransactionItem> {
            val subUom = java.util.ArrayList<TransactionItem>()
            try {
                if (AppSettings.uomMode != 0) {

                    val UOMA: String? = tempUOM.summary

                    val arrUOM = getAllBuomByItemCode(tempUOM.rank, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, UOMA)
                    if (tempUOM.suffix.contains("/")) {
                        // Trailing empty parts are dropped, so "2/" yields one count that uses the
                        // first unit, while "/" yields none and returns an empty list. More counts
                        // than units ends in an IndexOutOfBoundsException, which is logged; the
                        // earlier records stay in the result.
                        val Unit = tempUOM.suffix.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        if (Unit.size > 1) {
                            for (icnt in Unit.indices) {
                                subUom.add(addArrDetailUom(arrUOM[icnt], tempUOM, Unit[icnt]))
                            }
                            return subUom
                        }
                        if (Unit.size != 1) {
                            return subUom
                        }
                        subUom.add(addArrDetailUom(arrUOM[0], tempUOM, Unit[0]))
                    } else {
                        val UOM: String? = java.lang.String.valueOf(tempUOM.heading as Any?)
                        subUom.add(addArrDetailUom(null, tempUOM, UOM))
                    }
                } else {
                    val UOM: String? = java.lang.String.valueOf(tempUOM.heading as Any?)
                    subUom.add(addArrDetailUom(null, tempUOM, UOM))
                }

            } catch (ex: Exception) {
                AppLogger.logException("getDetailUOM", ex, "DisplayUOM", true)
            }
            return subUom
        }

        /**
         * Same expansion as getDetailUom for a promotion line. The counts string comes in as UOM1,
         * and without a "/" promotionQuantity is the only count. A null UOM1 with uomMode other
         * than 0 throws at the !!; that is logged and an empty list is returned.
         */
        @JvmStatic
        fun getDetailUomForPromotion(context: Context, UOM1: String?, tempUOMN: AppliedPromotion): java.util.ArrayList<AppliedPromotion> {
            val tempUom = java.util.ArrayList<AppliedPromotion>()

            try {
                if (AppSettings.uomMode != 0) {
                    val UOMA: String? = tempUOMN.itemCode
                    val arrUOM = getAllBuomByItemCode(tempUOMN.itemNumber, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, UOMA)

                    if (UOM1!!.contains("/")) {
                        val Unit = UOM1.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        if (Unit.size > 1) {
                            for (icnt in Unit.indices) {
                                tempUom.add(addArrDetailPromotionUom(arrUOM[icnt], tempUOMN, Unit[icnt]))
                            }
                            return tempUom
                        }
                        if (Unit.size != 1) {
                            return tempUom
                        }
                        tempUom.add(addArrDetailPromotionUom(arrUOM[0], tempUOMN, Unit[0]))
                    } else {
                        val UOM: String? = java.lang.String.valueOf(tempUOMN.promotionQuantity as Any?)
                        tempUom.add(addArrDetailPromotionUom(null, tempUOMN, UOM))
                    }
                } else {
                    val UOM: String? = java.lang.String.valueOf(tempUOMN.promotionQuantity as Any?)
                    tempUom.add(addArrDetailPromotionUom(null, tempUOMN, UOM))
                }

            } catch (ex: Exception) {
                AppLogger.logException("getDetailUOMForPromotion", ex, "DisplayUOM", true)
            }
            return tempUom
        }

        /**
         * Same expansion for a tax line, except that units are loaded through
         * getAllBuomByItemCodeDefault, that is with item number 0 instead of the line's own item
         * number; quantity supplies the single count when there is no "/".
         */
        @JvmStatic
        fun getDetailUomForTax(context: Context, UOM1: String?, subItemQtyAppliedPromo: AppliedTax): java.util.ArrayList<AppliedTax> {
            val subUom = java.util.ArrayList<AppliedTax>()
            try {
                if (AppSettings.uomMode != 0) {

                    val arrUOM = getAllBuomByItemCodeDefault(context, subItemQtyAppliedPromo.itemCode)
                    if (UOM1!!.contains("/")) {
                        val Unit = UOM1.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                        if (Unit.size > 1) {
                            for (icnt in Unit.indices) {
                                subUom.add(addArrDetailUomForTax(arrUOM[icnt], subItemQtyAppliedPromo, Unit[icnt]))
                            }
                            return subUom
                        }
                        if (Unit.size != 1) {
                            return subUom
                        }
                        subUom.add(addArrDetailUomForTax(arrUOM[0], subItemQtyAppliedPromo, Unit[0]))
                    } else {
                        val UOM: String? = java.lang.String.valueOf(subItemQtyAppliedPromo.quantity as Any?)
                        subUom.add(addArrDetailUomForTax(null, subItemQtyAppliedPromo, UOM))
                    }
                } else {
                    val UOM: String? = java.lang.String.valueOf(subItemQtyAppliedPromo.quantity as Any?)
                    subUom.add(addArrDetailUomForTax(null, subItemQtyAppliedPromo, UOM))
                }

            } catch (ex: Exception) {
                AppLogger.logException("getDetailUOMForTax", ex, "DisplayUOM", true)
            }
            return subUom
        }

        /**
         * Formats a quantity given in the unit whose ItemNumber equals selectedItem as "/"-joined
         * counts over the units from getUnitDetailsByItemCode. Numerator and denominator are read
         * as integers here, unlike getAllBuomByItemCode, which parses them from text. A null
         * cursor or no rows gives an empty string, and the cursor is closed in finally in every
         * case.
         */
        @JvmStatic
        fun getDisplayQty(ItemCode: String, Qty: Double, selectedItem: Int, UOM: Int): String {
            var TotalOrderQty = Qty
            var resultCursor: Cursor? = null
            var strTotalOrderQty = ""
            try {
                val arrTempOrderQty = ArrayList<ItemUnit>()
                resultCursor = getUnitDetailsByItemCode(ItemCode, UOM)
                var tempUOM1: ItemUnit? = null
                if (resultCursor != null) {
                    if (resultCursor.moveToFirst()) {
                        do {
                            val tempUOM = ItemUnit()
                            tempUOM.order = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("ItemNumber"))
                            tempUOM.flags = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("IsBUOM"))
                            tempUOM.numerator = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("Numerator")).toDouble()

                            tempUOM.denominator = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("Denominator")).toDouble()
                            tempUOM.name = resultCursor.getString(resultCursor.getColumnIndexOrThrow("UnitsOfMeasure"))
                            if (tempUOM.order == selectedItem) {
                                // Converts the input to a base quantity with the selected unit's
                                // factor, so 2 of a 12/1 unit become 24. This happens even when
                                // the display filter later drops that unit. If no row matches
                                // selectedItem, the quantity is used as given.
                                TotalOrderQty = TotalOrderQty * tempUOM.numerator / tempUOM.denominator
                            }
                            if (tempUOM.flags == 1) tempUOM1 = tempUOM
                            if (if (AppSettings.buomDisplayMode == 0) tempUOM.flags == 0 else AppSettings.buomDisplayMode != 2 || tempUOM.flags == 1) {
                                arrTempOrderQty.add(tempUOM)
                            }

                        } while (resultCursor.moveToNext())
                    }
                }
                if (arrTempOrderQty.isEmpty() && tempUOM1 != null) arrTempOrderQty.add(tempUOM1)

                val TotalOrderQty1: Array<String?> = arrayOfNulls(arrTempOrderQty.size)
                // With units 24/1, 6/1 and 1/1 and base quantity 28, the first unit takes 1 and
                // leaves 4, the second gets "0", and the last takes 4, giving "1/0/4".
                for (icnt in arrTempOrderQty.indices) {
                    val item = arrTempOrderQty[icnt]

                    if (TotalOrderQty == 0.0) {
                        TotalOrderQty1[icnt] = "0"

                    } else if (TotalOrderQty >= item.numerator / item.denominator) {
                        // Here a unit's size is its numerator divided by its denominator. Units
                        // are consumed in the cursor's order, which puts the largest numerator
                        // first.
                        TotalOrderQty1[icnt] = (TotalOrderQty / (item.numerator / item.denominator)).toInt().toString()
                        TotalOrderQty = TotalOrderQty % (item.numerator / item.denominator)

                    } else {
                        TotalOrderQty1[icnt] = "0"
                    }
                    if (icnt == 0) {
                        strTotalOrderQty = TotalOrderQty1[icnt].toString()
                    } else {
                        strTotalOrderQty += "/" + TotalOrderQty1[icnt]
                    }

                }
            } catch (ex: Exception) {
                AppLogger.logException("getDisplayQty", ex, "DbUOM", true)
            } finally {
                if (resultCursor != null && !resultCursor.isClosed) resultCursor.close()
            }

            return strTotalOrderQty
        }

        /**
         * Joins an item's unit names with "/" and strips the final separator, giving for example
         * "Case/Each"; when nothing is found the result is an empty string. The name column flips
         * with IncludeBUOM: for English, or a null or empty language, true selects UnitsOfMeasureA
         * and false selects UnitsOfMeasure; for other languages it is the reverse.
         */
        @JvmStatic
        fun getDisplayQtyUom(ItemNumber: Int, ItemCode: String?, IncludeBUOM: Boolean): String {
            var conversionStr = ""
            try {
                val language: String? = AppPreferences.language
                val nonEnglish = language != null && language.isNotEmpty() && !AppPreferences.language.equals("English", ignoreCase = true)
                val column = if (if (nonEnglish) !IncludeBUOM else IncludeBUOM) "UnitsOfMeasureA" else "UnitsOfMeasure"
                DatabaseManager.getInstance()
                for (temp in ProductCatalog.getUomDetailsByItemCode(ItemCode, ItemNumber, column)) {
                    conversionStr += (temp as ItemUnit).name
                    conversionStr += "/"
                }

                if (conversionStr.isNotEmpty())
                    conversionStr = conversionStr.substring(0, conversionStr.length - 1)
            } catch (ex: Exception) {
                AppLogger.logException("getDisplayQtyUOM", ex, "DbUOM", true)
            }
            return conversionStr
        }

        /**
         * With uomMode 2, returns the quantity as a rounded count of the last unit in the list,
         * the same value getAutoUom computes before splitting: numerator 6, denominator 1 and
         * quantity 30 give 5. Other modes return Qty unchanged. So does a failure such as an empty
         * unit list, which is reported through ErrorReporter rather than AppLogger.
         */
        @JvmStatic
        fun getLowestUomQty(context: Context, ItemCode: String?, UOM: Int, Qty: Double): Double {
            var TotalOrderQty = 0.0
            TotalOrderQty = Qty
            try {
                if (AppSettings.uomMode != 0) {
                    val arrUOM: ArrayList<ItemUnit> = getAllBuomByItemCode(UOM, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, ItemCode)
                    arrUOM.size
                    val qty = arrayOfNulls<String>(arrUOM.size)
                    val tempUOM1 = arrUOM[arrUOM.size - 1]
                    val roundedQty = Math.round(tempUOM1.denominator * TotalOrderQty / tempUOM1.numerator).toDouble()
                    if (AppSettings.uomMode == 2) TotalOrderQty = roundedQty
                }
            } catch (ex: Exception) {
                ErrorReporter.report(context, "getLowestUOMQty", ex, true)
            }
            return TotalOrderQty
        }

        /**
         * Returns the raw cursor with Numerator and Denominator for one item and unit name, or
         * null when the query fails; the caller must close the cursor.
         */
        @JvmStatic
        fun getNumeratorDenominator(ItemCode: String, UOM: String): Cursor? {
            val params = java.util.LinkedHashMap<String, String>()
            try {

                // The keys are the placeholder names with the question mark escaped by a
                // backslash. Values have single quotes doubled because the placeholders sit inside
                // quoted literals in the query, so A'B becomes A''B.
                params.put("\\?ItemCode", ItemCode.replace("'", "''"))
                params.put("\\?UOM", UOM.replace("'", "''"))

                val query =
                    "SELECT Numerator, Denominator From RtProduct Where ItemCode = '?ItemCode' AND UnitsOfMeasure = '?UOM'"

                return DatabaseManager.getInstance().getDatabase().getRecordsWithParams(query, params)
            } catch (ex: Exception) {
                AppLogger.logException("getProductItemsList", ex, "DbProduct", true)
            } finally {
                params.clear()
            }
            return null
        }

        /**
         * Builds one row per ItemCode with BUOMItemNumber (the base unit's ItemNumber, or 0). For
         * the n-th unit literal in listUnit it adds the columns ItemNumbern, UnitsOfMeasuren,
         * UnitsOfMeasureAn, Numeratorn and Denominatorn, each taken from the item's product row
         * for that unit, or 0 or '' when the item lacks that unit. Each entry is inserted verbatim
         * after "=", so listUnit must hold ready-made SQL literals.
         */
        @JvmStatic
        fun getProductUomPivot(listUnit: ArrayList<String>, IncludeBUOM: Boolean): Cursor? {
            val params = java.util.LinkedHashMap<String, String>()
            try {
                var UnitOfMeasureName: String?
                var unitName: String
                var unitA: String
                var numerator: String
                var denominator: String
                var strQuery = "SELECT P.ItemCode, Max(COALESCE(CASE WHEN P.IsBUOM = 1 THEN P.ItemNumber END, 0)) AS BUOMItemNumber"
                var order = 0
                for (Unit in listUnit) {
                    order += 1
                    UnitOfMeasureName = Unit
                    unitName = " , Max(COALESCE(CASE WHEN B.UnitsOfMeasure = " + Unit + " THEN  B.UnitsOfMeasure END,'')) AS UnitsOfMeasure"
                    unitA = ", Max(COALESCE(CASE WHEN B.UnitsOfMeasure = " + Unit + " THEN  B.UnitsOfMeasureA END,'')) AS UnitsOfMeasureA"
                    numerator = ", Max(COALESCE(CASE WHEN B.UnitsOfMeasure = " + Unit + " THEN  P.Numerator END,0)) AS Numerator"
                    denominator = ", Max(COALESCE(CASE WHEN B.UnitsOfMeasure = " + Unit + " THEN  P.Denominator END,0)) AS Denominator"
                    // order is appended after each alias stem, so the second pass builds
                    // ItemNumber2, UnitsOfMeasure2 and so on. ItemNumbern uses Sum rather than
                    // Max, which gives the same value while only one product row per item and unit
                    // matches.
                    strQuery += ",Sum(COALESCE(CASE WHEN B.UnitsOfMeasure = " + UnitOfMeasureName + " THEN  P.ItemNumber END,0)) AS ItemNumber" + order.toString() + unitName + order.toString() + unitA + order.toString() + numerator + order.toString() + denominator + order.toString()
                }
                // With IncludeBUOM false, only products with IsUpdated = 1 take part, so items
                // without updated rows drop out entirely. params stays empty.
                strQuery += (if (IncludeBUOM) " FROM RtProduct AS P Inner JOIN RtUOM AS B on P.UnitsOfMeasure = B.UnitsOfMeasure group By ItemCode" else " FROM RtProduct AS P Inner JOIN RtUOM AS B on P.UnitsOfMeasure = B.UnitsOfMeasure WHERE (P.IsUpdated = 1) group By ItemCode")

                return DatabaseManager.getInstance().getDatabase().getRecordsWithParams(strQuery, params)
            } catch (ex: Exception) {
                AppLogger.logException("getProductItemsList", ex, "DbProduct", true)
            } finally {
                params.clear()
            }
            return null
        }

        @JvmStatic
        fun traceCaller() {
            val stackTrace = Throwable().stackTrace
            stackTrace[2].methodName
            val className = stackTrace[2].className
            stackTrace[2].lineNumber
            className.substring(className.lastIndexOf('.') + 1)
        }

        /**
         * Returns the distinct names of units visible on mobile (MobileVisible 1 or unset), or
         * null on failure; the caller closes the cursor.
         */
        @JvmStatic
        fun getUomsCursor(): Cursor? {
            var tempCursor: Cursor? = null
            try {
                val query = "SELECT DISTINCT UnitsOfMeasure FROM RtUOM WHERE MobileVisible = 1 OR MobileVisible IS NULL"
                tempCursor = DatabaseManager.getInstance().getDatabase().getRecords(query)
            } catch (ex: Exception) {
                AppLogger.logException("getUOMs", ex, "DbUOM", true)
            }
            return tempCursor
        }

        /**
         * Reads one pivot-style row into ItemUnit records: BUOMItemNumber, the main unit columns,
         * up to four numbered unit groups, and DisplayTotalQty such as "2/0/5". The record built
         * from the main columns is reused for the slot whose ItemNumber equals BUOMItemNumber, so
         * that slot and the fallback are the same object. Slots with ItemNumber 0 are empty and
         * skipped. Failures are logged and whatever was collected is returned; the result is never
         * null because the list is created first.
         */
        @JvmStatic
        fun getUnitDetails(squery: Cursor): ArrayList<ItemUnit>? {
            var arrayRecord: ArrayList<ItemUnit>? = null
            try {
                arrayRecord = ArrayList()
                val TotalOrderQty =
                    squery.getString(squery.getColumnIndexOrThrow("DisplayTotalQty")).split("/".toRegex()).dropLastWhile { it.isEmpty() }
                val selectedItem = squery.getInt(squery.getColumnIndexOrThrow("BUOMItemNumber"))
                // Only the numbered slots switch language: a null, empty or English setting reads
                // UnitsOfMeasuren, any other reads UnitsOfMeasureAn, while the main record always
                // reads UnitsOfMeasure.
                val colUnitOfMeasure =
                    if (AppPreferences.language != null && !AppPreferences.language!!.isEmpty() && !AppPreferences.language.equals("English", ignoreCase = true)) "UnitsOfMeasureA" else "UnitsOfMeasure"
                val UnitOfMeasure = squery.getString(squery.getColumnIndexOrThrow("UnitsOfMeasure"))
                val numerator = squery.getInt(squery.getColumnIndexOrThrow("Numerator"))
                val denominator = squery.getInt(squery.getColumnIndexOrThrow("Denominator"))
                val MinQtyUnit = squery.getString(squery.getColumnIndexOrThrow("UnitsOfMeasure"))
                squery.getInt(squery.getColumnIndexOrThrow("IsBUOM"))

                val tempUOM1 =
                    ItemUnit(selectedItem, UnitOfMeasure, numerator, denominator, MinQtyUnit)
                for (i in 1..4) {
                    val tempUOM: ItemUnit
                    val itemNumber = squery.getInt(squery.getColumnIndexOrThrow("ItemNumber${i}"))
                    if (itemNumber != 0) {
                        val units = squery.getString(squery.getColumnIndexOrThrow(colUnitOfMeasure + i.toString()))
                        val num = squery.getInt(squery.getColumnIndexOrThrow("Numerator${i}"))
                        val den = squery.getInt(squery.getColumnIndexOrThrow("Denominator${i}"))
                        val isSelected = if (selectedItem == itemNumber) 1 else 0
                        if (isSelected == 1) {
                            // Reuse the base unit record built from the main columns
                            tempUOM = tempUOM1
                        } else {
                            tempUOM = ItemUnit(itemNumber, units, num, den, units)
                        }

                        // Visibility rule
                        val shouldAdd = when (AppSettings.buomDisplayMode) {
                            0 -> (isSelected == 0)          // Only non-selected
                            2 -> (isSelected == 1)          // Only selected
                            else -> true                    // Show all
                        }

                        if (shouldAdd) {
                            arrayRecord.add(tempUOM)
                        }

                    }
                }
                if (arrayRecord.isEmpty()) {
                    arrayRecord.add(tempUOM1)
                }
                // After sorting with DescendingRecordComparator, the counts from DisplayTotalQty
                // are assigned by position. A "0" part or a missing part leaves that unit's
                // typeName as it was, so "2/0/5" sets only the first and third units.
                Collections.sort(arrayRecord, DescendingRecordComparator())
                for (i in arrayRecord.indices) {
                    val tempUOM = arrayRecord[i]
                    if (i < TotalOrderQty.size && TotalOrderQty[i] != "0") {
                        tempUOM.typeName = TotalOrderQty[i]
                    }

                }

            } catch (ex: Exception) {
                AppLogger.logException("getUnitDetailsArrayList", ex, "DisplayUOM", true)
            }
            return arrayRecord
        }

        /**
         * Returns an item's unit rows ordered by largest numerator first and, for equal
         * numerators, with non-base units before the base unit (IsBUOM ascending). The result is
         * null on failure, and the caller must close the cursor.
         */
        @JvmStatic
        fun getUnitDetailsByItemCode(ItemCode: String, UOM: Int): Cursor? {
            val params = java.util.LinkedHashMap<String, String>()
            try {

                // UOM 0 expands to the list 1,2 inside IN (?TypeCode); any other value restricts
                // the query to that single type code. The item code is wrapped in quotes here,
                // with inner quotes doubled, because ?ItemCode stands unquoted in the query;
                // ?itemPrice is replaced by nothing.
                params.put("\\?TypeCode", if (UOM != 0) UOM.toString() else "1,2")
                params.put("\\?ItemCode", "'" + ItemCode.replace("'", "''") + "'")
                params.put("\\?itemPrice", "")
                // The left join matches unit names case-insensitively and falls back to the
                // product's own unit name when RtUOM gives no name or translation. Products
                // without a matching RtUOM row still pass the visibility test, because
                // B.MobileVisible is NULL for them.
                val query =
                    " SELECT A.ItemNumber AS ItemNumber, A.IsBUOM AS IsBUOM, A.Numerator AS Numerator, A.Denominator AS Denominator, A.UnitsOfMeasure AS MinQtyUOM, " +
                            " CASE WHEN (B.UnitsOfMeasure = '' OR B.UnitsOfMeasure IS NULL) THEN A.UnitsOfMeasure " +
                            "ELSE " +
                            "B.UnitsOfMeasure " +
                            "END AS UnitsOfMeasure, " +
                            " CASE WHEN (B.UnitsOfMeasureA = '' OR B.UnitsOfMeasureA IS NULL) THEN A.UnitsOfMeasure " +
                            "ELSE " +
                            "B.UnitsOfMeasureA " +
                            "END AS UnitsOfMeasureA, " +
                            " B.MobileVisible AS MobileVisible " +
                            " FROM RtProduct AS A " +
                            " LEFT OUTER JOIN RtUOM AS B ON " +
                            " UPPER(A.UnitsOfMeasure) = UPPER(B.UnitsOfMeasure) " +
                            " WHERE A.ItemCode = ?ItemCode AND A.ItemTypeCode IN (?TypeCode) AND (B.MobileVisible = 1 OR B.MobileVisible IS NULL) ?itemPrice " +
                            " ORDER BY Numerator DESC,IsBUOM"

                return DatabaseManager.getInstance().getDatabase().getRecordsWithParams(query, params)
            } catch (ex: Exception) {
                AppLogger.logException("getUnitDetailsByItemCode", ex, "DbUOM", true)
            } finally {
                params.clear()
            }
            return null
        }

        /**
         * Stock-taking variant of getAllBuomByItemCode. Units come from DbCommon.getUomByItemCode,
         * order is not filled from ItemNumber, the language is compared with the literal
         * "English", and a hidden unit is still kept when its name equals
         * AppPreferences.defaultUom. The units are then sorted with DescendingRecordComparator and
         * given the "/"-separated counts from orderQty by position, skipping "0" parts.
         */
        @JvmStatic
        fun getUnitDetailsByItemCodeStockTake(ItemCode: String?, orderQty: String?): ArrayList<ItemUnit> {

            var tempUOM1: ItemUnit? = null
            val arrayRecord: java.util.ArrayList<ItemUnit> = java.util.ArrayList<ItemUnit>()
            try {
                val resultCursor: Cursor? = DbCommon.getUomByItemCode(ItemCode, AppSettings.xColumn, AppConfig.uomNotation)
                if (resultCursor != null) {
                    if (resultCursor.moveToFirst()) {
                        do {
                            val tempUOM = ItemUnit()
                            resultCursor.getString(resultCursor.getColumnIndexOrThrow("ItemNumber"))
                            tempUOM.flags = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("IsBUOM"))
                            tempUOM.numerator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Numerator")))

                            tempUOM.denominator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Denominator")))
                            val UOM = resultCursor.getString(resultCursor.getColumnIndexOrThrow("UnitsOfMeasure"))
                            val mobileVisible = resultCursor.getString(resultCursor.getColumnIndexOrThrow("MobileVisible"))

                            if (AppPreferences.language != null && AppPreferences.language!!.isNotEmpty() && !AppPreferences.language.equals("English", ignoreCase = true)) {
                                var UOMA: String? = ""
                                val resultCursor1: Cursor? = DbCommon.getAllUom()

                                if (resultCursor1 != null) {
                                    if (resultCursor1.moveToFirst()) {
                                        do {
                                            if (UOM == resultCursor1.getString(resultCursor1.getColumnIndexOrThrow("UnitsOfMeasure"))) {
                                                UOMA = resultCursor1.getString(resultCursor1.getColumnIndexOrThrow("UnitsOfMeasureA"))
                                                break
                                            }
                                        } while (resultCursor1.moveToNext())
                                    }

                                    resultCursor1.close()
                                }
                                tempUOM.name = if (UOMA != null && UOMA.length > 0) UOMA else UOM
                            } else {
                                tempUOM.name = UOM
                            }
                            tempUOM.note = UOM
                            if (tempUOM.flags == 1) tempUOM1 = tempUOM
                            if (mobileVisible == null || mobileVisible == "1" || UOM == app.util.AppPreferences.defaultUom) {
                                if (if (AppSettings.buomDisplayMode == 0) tempUOM.flags == 0 else AppSettings.buomDisplayMode != 2 || tempUOM.flags == 1) {
                                    arrayRecord.add(tempUOM)
                                }
                            } else {
                                if (resultCursor.count == 1) {
                                    arrayRecord.add(tempUOM)
                                }
                            }
                        } while (resultCursor.moveToNext())
                    }
                    resultCursor.close()
                }
                if (arrayRecord.isEmpty()) {
                    if (tempUOM1 != null) arrayRecord.add(tempUOM1)
                }

                // A null orderQty fails at the !! after the units are built; the exception is
                // logged and the units are returned unsorted and without counts.
                if (arrayRecord.size > 0 && orderQty !== "") {
                    val arrTempCurrentOrderQty = orderQty!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    Collections.sort(arrayRecord, DescendingRecordComparator())
                    var icnt = 0
                    while (icnt < arrayRecord.size) {
                        val tempUOM = arrayRecord[icnt]
                        if (icnt < arrTempCurrentOrderQty.size && arrTempCurrentOrderQty[icnt] != "0") {
                            tempUOM.typeName = arrTempCurrentOrderQty[icnt]
                        }
                        icnt += 1
                    }
                }

            } catch (ex: Exception) {
                AppLogger.logException("getUnitDetailsByItemCodeStockTake", ex, "DisplayUOM", true)
            }
            return arrayRecord
        }

        /**
         * Splits a quantity into two counts, one for the first unit and one for the last, and
         * returns them as a two-element array. Units in between are skipped, so their share stays
         * in the remainder that the last unit absorbs. With units 24/1, 6/1 and 1/1 and quantity
         * 30, the first unit gets 1 and the remaining 6 goes to the last, giving ["1", "6"]. One
         * unit or none gives a single truncated quantity, and so does uomMode 0.
         */
        @JvmStatic
        fun getWeekAutoUom(context: Context, tempUOM: TransactionItem, TotalOrderQty: Double): Array<String?>? {
            var value = TotalOrderQty
            var strUom: Array<String?>? = null
            try {
                // The unit list is cached on the transaction item in waypoints and loaded only
                // when it is missing or empty, so later calls for the same item skip the database;
                // the load happens even in uomMode 0.
                if (tempUOM.waypoints == null || tempUOM.waypoints!!.isEmpty()) {
                    tempUOM.waypoints = getAllBuomByItemCode(tempUOM.rank, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, context, tempUOM.summary)
                }

                if (AppSettings.uomMode != 0) {
                    val arrUOM = tempUOM.waypoints
                    val uomValues = arrayOfNulls<String>(2)
                    strUom = uomValues
                    if (arrUOM != null && arrUOM.size > 1) {
                        // Only the first and the last unit are reported
                        for (icnt in arrUOM.indices) {
                            if (icnt == 0 || icnt == arrUOM.size - 1) {
                                val tempUOM1 = arrUOM[icnt]
                                if (value == 0.0) {
                                    if (icnt == 0) uomValues[icnt] = "0"
                                    else uomValues[1] = "0"
                                } else if (value >= tempUOM1.numerator / tempUOM1.denominator) {
                                    if (icnt == 0) uomValues[icnt] =
                                        ((value) / (tempUOM1.numerator / tempUOM1.denominator)).toInt().toString()
                                    else uomValues[1] =
                                        ((value) / (tempUOM1.numerator / tempUOM1.denominator)).toInt().toString()
                                    value %= (tempUOM1.numerator / tempUOM1.denominator)
                                } else {
                                    if (icnt == 0) uomValues[icnt] = "0"
                                    else uomValues[1] = "0"
                                }
                            }
                        }
                    } else {
                        strUom = arrayOf(value.toInt().toString())
                    }
                } else
                    strUom = arrayOf(value.toInt().toString())
            } catch (ex: Exception) {
                // An exception before strUom is assigned leads to a null return; after that point,
                // the partly filled array is returned.
                AppLogger.logException("getWeekAutoUOM", ex, "DisplayUOM", true)
            }
            return strUom
        }

        @JvmStatic
        fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate {
            // The maps library's own CameraUpdateFactory.newLatLngZoom, which the shrinker had
            // merged in here together with the factory's delegate.
            return CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        }

        /**
         * Adds n to the outstanding request count with a compare-and-set retry loop and returns
         * the value before the addition. Long.MAX_VALUE means unbounded and is never changed, and
         * sums that overflow are capped by addCap. For example, a count of 5 plus 3 stores 8 and
         * returns 5.
         */
        @JvmStatic
        fun getAndAddRequest(requested: AtomicLong, n: Long): Long {
            var current: Long
            do {
                current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return Long.MAX_VALUE
                }
            } while (!requested.compareAndSet(current, addCap(current, n)))
            return current
        }

        @JvmStatic
        fun getColorCompat(context: Context, colorRes: Int): Int {
            return ContextCompat.getColor(context, colorRes)
        }

        /**
         * Builds a promotion record for one unit count. Without a unit it copies the item number
         * and amount; with a unit it takes the unit's order as item number and scales the amount
         * by numerator over denominator, so amount 1.5 with unit 12/1 gives 18. For promotion type
         * codes 4 and 7 the amount is rounded to SessionLoader.amountDecimals; for other codes it
         * stays unrounded. A count that does not parse as a number is logged, and the record is
         * returned with its quantity left at the default.
         */
        @JvmStatic
        fun addArrDetailPromotionUom(subUOM: ItemUnit?, tempUOMN: AppliedPromotion, UOM: String?): AppliedPromotion {
            val tempUOM = AppliedPromotion()
            try {

                if (subUOM == null) {

                    tempUOM.itemNumber = tempUOMN.itemNumber

                    if (tempUOMN.promotionTypeCode == 4 || tempUOMN.promotionTypeCode == 7)
                        tempUOM.promotionAmount = CommonUtils.getRoundedValue(tempUOMN.promotionAmount, SessionLoader.amountDecimals)
                    else
                        tempUOM.promotionAmount = tempUOMN.promotionAmount

                    tempUOM.promotionQuantity = UOM!!.toDouble()

                } else {

                    tempUOM.itemNumber = subUOM.order

                    if (tempUOMN.promotionTypeCode == 4 || tempUOMN.promotionTypeCode == 7)
                        tempUOM.promotionAmount = CommonUtils.getRoundedValue(tempUOMN.promotionAmount * (subUOM.numerator / subUOM.denominator), SessionLoader.amountDecimals)
                    else
                        tempUOM.promotionAmount = tempUOMN.promotionAmount * (subUOM.numerator / subUOM.denominator)

                    tempUOM.promotionQuantity = UOM!!.toDouble()

                }

            } catch (ex: Exception) {
                AppLogger.logException("addArrDetailPromotionUOM", ex, "DisplayUOM", true)
            }
            return tempUOM
        }

        /**
         * Subtracts n emitted items from the request count with a compare-and-set loop; an
         * unbounded count (Long.MAX_VALUE) is left as is. Producing more than requested reports an
         * IllegalStateException through RxJavaPlugins.onError and clamps the count to 0: 2
         * requested and 5 produced reports -3 and stores 0.
         */
        @JvmStatic
        fun produced(requested: AtomicLong, n: Long) {
            var current: Long
            var update: Long
            do {
                current = requested.get()
                if (current == Long.MAX_VALUE) {
                    return
                }
                update = current - n
                if (update < 0L) {
                    RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
                    update = 0L
                }
            } while (!requested.compareAndSet(current, update))
        }

        /**
         * Same scaling for tax records. Taxable amount and tax amount are multiplied by the unit's
         * numerator over denominator without rounding, so tax 0.5 with unit 6/1 becomes 3; without
         * a unit they are copied unchanged.
         */
        @JvmStatic
        fun addArrDetailUomForTax(subUOM: ItemUnit?, tempUOMN: AppliedTax, UOM: String?): AppliedTax {
            val tempItemQty = AppliedTax()
            try {

                if (subUOM == null) {

                    tempItemQty.itemNumber = tempUOMN.itemNumber
                    tempItemQty.taxableAmount = tempUOMN.taxableAmount
                    tempItemQty.taxAmount = tempUOMN.taxAmount
                    tempItemQty.quantity = UOM!!.toDouble()

                } else {

                    tempItemQty.itemNumber = subUOM.order
                    tempItemQty.taxableAmount = tempUOMN.taxableAmount * (subUOM.numerator / subUOM.denominator)
                    tempItemQty.taxAmount = tempUOMN.taxAmount * (subUOM.numerator / subUOM.denominator)
                    tempItemQty.quantity = UOM!!.toDouble()

                }

            } catch (ex: Exception) {
                AppLogger.logException("addArrDetailTaxUOM", ex, "DisplayUOM", true)
            }
            return tempItemQty
        }

        /**
         * Passes no cancellation signal, so the query cannot be cancelled through this call.
         */
        @JvmStatic
        fun query(db: SupportSQLiteDatabase, supportQuery: SupportSQLiteQuery): Cursor {
            return db.query(supportQuery, null)
        }

        /**
         * Turns one unit count into a scaled transaction record. With a unit, the item number and
         * name come from the unit, density is reset to 0, and distance, width, area and ratio are
         * multiplied by numerator over denominator. distance is always rounded; width is rounded
         * only when sequence is 1.
         */
        @JvmStatic
        fun addArrDetailUom(subUOM: ItemUnit?, tempUOMN: TransactionItem, UOM: String?): TransactionItem {
            val tempUOM = TransactionItem()
            try {
                val MinQtyApplied: Double = tempUOMN.distance
                if (subUOM == null) {
                    tempUOM.pageNumber = tempUOMN.pageNumber
                    tempUOM.density = tempUOMN.density
                    tempUOM.name = tempUOMN.name

                    // With no unit given, the record's own columnIndex / rowIndex acts as the
                    // conversion factor. For example, a distance of 2.5 with a factor of 12 gives
                    // 30, rounded to SessionLoader.amountDecimals.
                    tempUOM.distance = CommonUtils.getRoundedValue(MinQtyApplied * (tempUOMN.columnIndex / tempUOMN.rowIndex), SessionLoader.amountDecimals)
                    if (tempUOMN.sequence == 1)
                        tempUOM.width = CommonUtils.getRoundedValue(tempUOMN.width * (tempUOMN.columnIndex / tempUOMN.rowIndex), SessionLoader.amountDecimals)
                    else
                        tempUOM.width = tempUOMN.width * (tempUOMN.columnIndex / tempUOMN.rowIndex)

                    var area = tempUOMN.area
                    // A positive area has ratio subtracted before scaling, while ratio is scaled
                    // on its own: area 10, ratio 2 and unit 12/1 give area 96 and ratio 24.
                    if (tempUOMN.area > 0.0) area = tempUOMN.area - tempUOMN.ratio
                    val ratio = tempUOMN.ratio
                    tempUOM.area = (area) * (tempUOMN.columnIndex / tempUOMN.rowIndex)
                    tempUOM.ratio = (ratio) * (tempUOMN.columnIndex / tempUOMN.rowIndex)
                } else {
                    tempUOM.pageNumber = subUOM.order
                    tempUOM.density = 0.0
                    tempUOM.name = subUOM.name

                    tempUOM.distance = CommonUtils.getRoundedValue(MinQtyApplied * (subUOM.numerator / subUOM.denominator), SessionLoader.amountDecimals)
                    if (tempUOMN.sequence == 1)
                        tempUOM.width = CommonUtils.getRoundedValue(tempUOMN.width * (subUOM.numerator / subUOM.denominator), SessionLoader.amountDecimals)
                    else
                        tempUOM.width = tempUOMN.width * (subUOM.numerator / subUOM.denominator)

                    var area = tempUOMN.area
                    if (tempUOMN.area > 0.0) area = tempUOMN.area - tempUOMN.ratio
                    tempUOM.area = (area) * (subUOM.numerator / subUOM.denominator)
                    val ratio = tempUOMN.ratio
                    tempUOM.ratio = (ratio) * (subUOM.numerator / subUOM.denominator)

                }
                // heading receives the parsed count. A null or non-numeric count throws here and
                // is logged, and the record is returned with all its other fields already set.
                tempUOM.heading = UOM!!.toDouble()

            } catch (ex: Exception) {
                AppLogger.logException("addArrDetailUOM", ex, "DisplayUOM", true)
            }
            return tempUOM
        }

        /**
         * Rounds half away from zero: adding plus or minus 0.5 before toInt, which truncates
         * toward zero, turns 2.5 into 3, -2.5 into -3 and 2.4 into 2. Values outside the Int range
         * saturate at Int.MIN_VALUE or Int.MAX_VALUE.
         */
        @JvmStatic
        fun round(value: Float): Int {
            return (value + (if (value < 0.0f) -0.5f else 0.5f)).toInt()
        }

        /** Adds two non-negative values, capping at Long.MAX_VALUE on overflow. */
        @JvmStatic
        fun addCap(a: Long, b: Long): Long {
            // Overflow is detected by the wrapped sum turning negative: Long.MAX_VALUE - 1 plus 5
            // wraps around and so yields Long.MAX_VALUE.
            val sum = a + b
            return if (sum < 0L) Long.MAX_VALUE else sum
        }

        /**
         * The owner is stored as a view tag under view_tree_saved_state_registry_owner, where
         * lookups that read that tag will find it; passing null clears the tag.
         */
        @JvmStatic
        fun setViewTreeSavedStateRegistryOwner(view: View, owner: SavedStateRegistryOwner?) {
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }

        /**
         * Throwable.addSuppressed throws IllegalArgumentException when a throwable is asked to
         * suppress itself, so that case is skipped.
         */
        @JvmStatic
        fun addSuppressed(throwable: Throwable, exception: Throwable) {
            if (throwable !== exception) {
                throwable.addSuppressed(exception)
            }
        }

        /**
         * Styles one day cell of the shown month. The month text colour is applied first, falling
         * back to currentMonthDayColor when the configured value is 0. Today's colour and typeface
         * follow if the day is today, and the colour held in disabledColor (falling back to
         * nextMonthDayColor) is applied last when calendarProperties.K contains the day. Later
         * steps overwrite earlier ones. A null view is ignored.
         */
        @JvmStatic
        fun setCurrentMonthDayColors(view: TextView?, calendarProperties: w5.a_2, calendar: Calendar) {
            if (view == null) {
                return
            }
            calendarProperties.a(calendar)
            val textColor = calendarProperties.o
            val context = calendarProperties.a
            setDayColors(
                view, if (textColor == 0) getColorCompat(context, R.color.currentMonthDayColor) else textColor,
                R.drawable.background_transparent, 2
            )
            val today = Calendar.getInstance()
            AppLogger.resetTime(today)
            // Calendar equality compares the exact instant and the calendar settings, so calendar
            // matches only when it holds the same instant as today after AppLogger.resetTime, with
            // the same calendar settings.
            if (calendar == today) {
                calendarProperties.a(calendar)
                var todayColor = calendarProperties.f
                if (todayColor == 0) {
                    todayColor = getColorCompat(context, R.color.defaultColor)
                }
                val typeface = calendarProperties.t
                if (typeface != null) {
                    view.typeface = typeface
                }
                view.setTextColor(todayColor)
                view.setBackgroundResource(R.drawable.background_transparent)
            }
            if (AppLogger.isInRange(calendar, calendarProperties)) {
                for (eventDay in calendarProperties.H) {
                    eventDay.a == calendar
                }
            }
            if (calendarProperties.K.contains(calendar)) {
                val disabledColor = calendarProperties.j
                // Flags 6 has bit 4 set, so setDayColors uses the transparent background and the 0
                // passed here is never applied as a resource; the earlier call passes 2, which
                // keeps its given background.
                setDayColors(view, if (disabledColor == 0) getColorCompat(context, R.color.nextMonthDayColor) else disabledColor, 0, 6)
            }
        }

        /**
         * Chooses the message for a bad position index: a negative index is reported first, a
         * negative size raises IllegalArgumentException instead of returning a message, and
         * otherwise the index is reported as greater than size.
         */
        @JvmStatic
        fun badPositionIndex(desc: String?, index: Int, size: Int): String {
            if (index < 0) {
                return v8.b_2.z("%s (%s) must not be negative", desc, index)
            }
            if (size < 0) {
                throw IllegalArgumentException(y_2.f("negative size: ", size))
            }
            return v8.b_2.z("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        /** Bit 4 of [flags] selects the transparent background instead of [backgroundRes]. */
        @JvmStatic
        fun setDayColors(view: TextView, textColor: Int, backgroundRes: Int, flags: Int) {
            val background = if (flags and 4 != 0) R.drawable.background_transparent else backgroundRes
            view.setTextColor(textColor)
            view.setBackgroundResource(background)
        }

        /**
         * Searches the first size elements, which must be sorted ascending, and returns the index
         * of a match or the bitwise inverse of the insertion point. Searching 4 in [1, 3, 5] ends
         * with low 2 and returns -3. The unsigned shift keeps the midpoint correct even if low +
         * high overflows.
         */
        @JvmStatic
        fun binarySearch(size: Int, value: Int, array: IntArray): Int {
            var high = size - 1
            var low = 0
            while (low <= high) {
                val mid = (low + high) ushr 1
                val midValue = array[mid]
                if (midValue < value) {
                    low = mid + 1
                } else if (midValue > value) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            return low.inv()
        }

        /**
         * Styles the selected day. The text colour falls back to white, calendarProperties.h is
         * used as the background resource, and that drawable is then tinted by multiplying it with
         * the selection colour, which falls back to defaultColor. view.background is dereferenced,
         * so that resource must produce a drawable.
         */
        @JvmStatic
        fun setSelectedDayColors(view: TextView, calendarProperties: w5.a_2, calendar: GregorianCalendar) {
            calendarProperties.a(calendar)
            val textColor = calendarProperties.p
            val context = calendarProperties.a
            setDayColors(view, if (textColor == 0) getColorCompat(context, android.R.color.white) else textColor, calendarProperties.h, 2)
            val backgroundColor = calendarProperties.e
            val color = if (backgroundColor == 0) getColorCompat(context, R.color.defaultColor) else backgroundColor
            view.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }

        /**
         * Same contract as the IntArray overload, but the array comes first in the parameter list
         * here.
         */
        @JvmStatic
        fun binarySearch(array: LongArray, size: Int, value: Long): Int {
            var high = size - 1
            var low = 0
            while (low <= high) {
                val mid = (low + high) ushr 1
                val midValue = array[mid]
                if (midValue < value) {
                    low = mid + 1
                } else if (midValue > value) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            return low.inv()
        }

        /**
         * Same breakdown as getDisplayQty, with three differences: units come from
         * DbCommon.getUomsByItemCode with numerator and denominator parsed from text, the quantity
         * is converted from the unit whose ItemNumber equals UOM, and counts are joined with
         * AppSettings.uomSeparator() instead of "/". When nothing is found the result is an empty
         * string, and the cursor is closed in finally.
         */
        @JvmStatic
        fun setUnitDisplay(ItemCode: String?, UOM: Int, UOMNotation: Int, Qty: Double): String {
            var displayVal = ""
            var resultCursor: Cursor? = null
            try {
                var TotalOrderQty = Qty
                val arrTempNum = ArrayList<ItemUnit>()
                resultCursor = DbCommon.getUomsByItemCode(UOMNotation, AppSettings.xColumn, AppConfig.uomNotation, CustomerRepository.authorizedItemListKey, ItemCode)
                var tempUOMItem: ItemUnit? = null
                if (resultCursor != null && resultCursor.moveToFirst()) {
                    do {
                        val tempUOM = ItemUnit()
                        tempUOM.order = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("ItemNumber"))
                        tempUOM.flags = resultCursor.getInt(resultCursor.getColumnIndexOrThrow("IsBUOM"))
                        tempUOM.numerator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Numerator")))

                        tempUOM.denominator = CommonUtils.stringToDouble(resultCursor.getString(resultCursor.getColumnIndexOrThrow("Denominator")))

                        tempUOM.name = resultCursor.getString(resultCursor.getColumnIndexOrThrow("UnitsOfMeasure"))
                        if (tempUOM.flags == 1) tempUOMItem = tempUOM
                        if (tempUOM.order == UOM) TotalOrderQty =
                            tempUOM.numerator / tempUOM.denominator * TotalOrderQty
                        if (if (AppSettings.buomDisplayMode == 0) tempUOM.flags == 0 else AppSettings.buomDisplayMode != 2 || tempUOM.flags == 1) {
                            arrTempNum.add(tempUOM)
                        }
                    } while (resultCursor.moveToNext())
                }
                if (arrTempNum.isEmpty() && tempUOMItem != null) arrTempNum.add(tempUOMItem)
                val qty: Array<String?> = arrayOfNulls(arrTempNum.size)
                for (icnt in arrTempNum.indices) {
                    val item = arrTempNum[icnt]

                    if (TotalOrderQty == 0.0) {
                        qty[icnt] = "0"

                    } else if (TotalOrderQty >= item.numerator / item.denominator) {
                        qty[icnt] = (TotalOrderQty / (item.numerator / item.denominator)).toInt().toString()
                        TotalOrderQty = TotalOrderQty % (item.numerator / item.denominator)
                    } else {
                        qty[icnt] = "0"
                    }
                    if (icnt == 0) {
                        displayVal = qty[icnt].toString()
                    } else {
                        displayVal += AppSettings.uomSeparator() + qty[icnt]
                    }
                }
            } catch (ex: Exception) {
                AppLogger.logException("setUnitDisplay", ex, "DbUOM", true)
            } finally {
                if (resultCursor != null && !resultCursor.isClosed) resultCursor.close()
            }
            return displayVal
        }

        /**
         * The overloads with p1 and p2 format their message through v8.b_2.z only when the check
         * fails, so no string is built while the expression holds.
         */
        @JvmStatic
        fun checkArgument(p1: Int, p2: Int, errorMessageTemplate: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(v8.b_2.z(errorMessageTemplate, p1, p2))
            }
        }

        /**
         * Int additions wrap on overflow without an error, so Int.MAX_VALUE plus 1 gives
         * Int.MIN_VALUE; an empty array gives 0.
         */
        @JvmStatic
        fun sum(values: IntArray): Int {
            var total = 0
            for (value in values) {
                total += value
            }
            return total
        }

        @JvmStatic
        fun checkArgument(p1: Int, errorMessageTemplate: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(v8.b_2.z(errorMessageTemplate, p1))
            }
        }

        @JvmStatic
        fun checkArgument(p1: Long, errorMessageTemplate: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(v8.b_2.z(errorMessageTemplate, p1))
            }
        }

        /**
         * For each row of SalesQueries.averageSalesQuery, sets AverageSales on every
         * RtProductUOMDetails row whose ItemNumber1 to ItemNumber4 holds that item. Values are
         * spliced into the statement as text, and a NULL average comes back from getString as null
         * and is written as the SQL word null. An exception is logged and ends the loop.
         */
        @JvmStatic
        fun updateAverageSale() {
            var cursor: Cursor? = null
            try {
                cursor = DatabaseManager.getInstance().getDatabase().getRecords(SalesQueries.averageSalesQuery)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val sql = ("UPDATE RtProductUOMDetails SET  AverageSales = "
                                + cursor.getString(cursor.getColumnIndexOrThrow("AverageSales"))
                                + " WHERE ItemNumber1 = "
                                + cursor.getString(cursor.getColumnIndexOrThrow("ItemNumber"))
                                + " OR ItemNumber2 = "
                                + cursor.getString(cursor.getColumnIndexOrThrow("ItemNumber"))
                                + " OR ItemNumber3 = "
                                + cursor.getString(cursor.getColumnIndexOrThrow("ItemNumber"))
                                + " OR ItemNumber4 = "
                                + cursor.getString(cursor.getColumnIndexOrThrow("ItemNumber")))
                        DatabaseManager.getInstance().getDatabase().executeNonQuery(sql)
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                AppLogger.logException("updateAverageSale", ex, "DbProduct", true)
            } finally {
                if (cursor != null && !cursor.isClosed) cursor.close()
            }
        }

        @JvmStatic
        fun checkArgument(errorMessage: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        /**
         * For each synced table named in list (matched through CaseInsensitiveName), first deletes
         * rows whose ItemCode no longer exists in RtProduct, then replaces the code with the base
         * unit's ItemNumber. The delete has to run first, because for a missing code the update's
         * subquery returns NULL and would store a null ItemNumber. Clearing ItemCode or
         * ItemTypeCode in the same update makes a second run skip rows already converted. Failures
         * here are not caught and reach the caller.
         */
        @JvmStatic
        fun updateCustomerSyncTables(list: ArrayList<CaseInsensitiveName>) {
            AppLogger.logMessage("updateCustomerSyncTables: ", "DbProduct")
            if (list.contains(CaseInsensitiveName("RTWAREHOUSEINVENTORY"))) {
                DatabaseManager.getInstance().getDatabase()
                    .executeNonQuery("DELETE FROM RtWarehouseInventory Where ItemCode IS NOT NULL AND ItemCode NOT IN (Select ItemCode From RtProduct)")
                // Warehouse rows are resolved against item type 1, while the two detail tables
                // match on their own ItemTypeCode.
                DatabaseManager.getInstance().getDatabase()
                    .executeNonQuery("Update RtWarehouseInventory Set ItemNumber = (Select ItemNumber From RtProduct Where RtProduct.ItemCode = RtWarehouseInventory.ItemCode AND RtProduct.ItemTypeCode = 1 AND RtProduct.IsBUOM = 1), ItemCode = NULL WHERE ItemCode IS NOT NULL")
            }
            if (list.contains(CaseInsensitiveName("XDSALESDETAIL"))) {
                // Rows whose ItemCode is NULL are not deleted, because NULL NOT IN (...) is not
                // true in SQL.
                DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM xdSalesDetail Where ItemCode NOT IN (Select ItemCode From RtProduct)")
                DatabaseManager.getInstance().getDatabase()
                    .executeNonQuery("Update xdSalesDetail Set ItemNumber = (Select ItemNumber From RtProduct Where RtProduct.ItemCode = xdSalesDetail.ItemCode AND RtProduct.ItemTypeCode = xdSalesDetail.ItemTypeCode AND RtProduct.IsBUOM = 1), ItemTypeCode = NULL WHERE ItemTypeCode IS NOT NULL")
            }
            if (list.contains(CaseInsensitiveName("XDSODETAIL"))) {
                DatabaseManager.getInstance().getDatabase().executeNonQuery("DELETE FROM xdSODetail Where ItemCode NOT IN (Select ItemCode From RtProduct)")
                DatabaseManager.getInstance().getDatabase()
                    .executeNonQuery("Update xdSODetail Set ItemNumber = (Select ItemNumber From RtProduct Where RtProduct.ItemCode = xdSODetail.ItemCode AND RtProduct.ItemTypeCode = xdSODetail.ItemTypeCode AND RtProduct.IsBUOM = 1), ItemTypeCode = NULL WHERE ItemTypeCode IS NOT NULL")
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Fixed-size fields pack the payload size into the upper 16 bits of the header, and
         * 0x40000 is 4 << 16. So field 3 gets the header 0x40003 followed by one int, 1 for true
         * and 0 for false. No length placeholder is needed, unlike the variable-length writers.
         */
        @JvmStatic
        fun writeBoolean(parcel: Parcel, fieldId: Int, value: Boolean) {
            parcel.writeInt(fieldId or 0x40000)
            parcel.writeInt(if (value) 1 else 0)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessageTemplate: String?, p1: Any?) {
            if (!expression) {
                throw IllegalArgumentException(v8.b_2.z(errorMessageTemplate, p1))
            }
        }

        /**
         * Variable-length fields wrap the payload between beginVariableData and
         * finishVariableData; a null Bundle writes nothing, so the field is absent.
         */
        @JvmStatic
        fun writeBundle(parcel: Parcel, fieldId: Int, bundle: Bundle?) {
            if (bundle == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            parcel.writeBundle(bundle)
            finishVariableData(parcel, start)
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessageTemplate: String?, p1: Any?, p2: Any?) {
            if (!expression) {
                throw IllegalArgumentException(v8.b_2.z(errorMessageTemplate, p1, p2))
            }
        }

        /**
         * The byte is widened to a full int with sign extension, so -1 is stored as 0xffffffff;
         * the header again announces 4 bytes.
         */
        @JvmStatic
        fun writeByte(parcel: Parcel, fieldId: Int, value: Byte) {
            parcel.writeInt(fieldId or 0x40000)
            parcel.writeInt(value.toInt())
        }

        /**
         * Valid indexes run from 0 to size - 1, so index 3 with size 3 fails. A negative index is
         * reported first. A non-negative index with a negative size raises
         * IllegalArgumentException; otherwise an IndexOutOfBoundsException says the index must be
         * less than size.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    val sizeMessage = y_2.f("negative size: ", size)
                    throw IllegalArgumentException(sizeMessage)
                }
                message = v8.b_2.z("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = v8.b_2.z("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun writeFloat(parcel: Parcel, fieldId: Int, value: Float) {
            parcel.writeInt(fieldId or 0x40000)
            parcel.writeFloat(value)
        }

        /**
         * Zero is accepted; only values below 0 throw.
         */
        @JvmStatic
        fun checkNonNegative(name: String?, value: Long) {
            if (value < 0L) {
                throw IllegalArgumentException("$name ($value) must be >= 0")
            }
        }

        /**
         * A null Float writes nothing, so the field is absent rather than stored as 0.
         */
        @JvmStatic
        fun writeFloatObject(parcel: Parcel, fieldId: Int, value: Float?) {
            if (value == null) {
                return
            }
            parcel.writeInt(fieldId or 0x40000)
            parcel.writeFloat(value)
        }

        @JvmStatic
        fun checkNotNegative(name: String?, value: Int) {
            if (value < 0) {
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        /**
         * A null binder writes nothing; otherwise the strong binder is written inside a
         * length-patched field.
         */
        @JvmStatic
        fun writeIBinder(parcel: Parcel, fieldId: Int, binder: IBinder?) {
            if (binder == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            parcel.writeStrongBinder(binder)
            finishVariableData(parcel, start)
        }

        /**
         * errorMessage is converted with toString only when reference is null, and a null
         * errorMessage gives the message "null".
         */
        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: Any?) {
            if (reference == null) {
                throw NullPointerException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun writeInt(parcel: Parcel, fieldId: Int, value: Int) {
            parcel.writeInt(fieldId or 0x40000)
            parcel.writeInt(value)
        }

        /**
         * Unlike checkElementIndex, index == size is allowed, because a position may point just
         * past the last element; index 3 with size 3 passes.
         */
        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(badPositionIndex("index", index, size))
            }
        }

        /**
         * 0x80000 is 8 << 16, the eight bytes of a long.
         */
        @JvmStatic
        fun writeLong(parcel: Parcel, fieldId: Int, value: Long) {
            parcel.writeInt(fieldId or 0x80000)
            parcel.writeLong(value)
        }

        /**
         * Accepts 0 <= start <= end <= size. On failure a bad start is blamed first, then a bad
         * end, and the order is reported only when both lie in range: start 2, end 1 and size 5
         * give the end-before-start message.
         */
        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size)
                        if (end >= 0 && end <= size)
                            v8.b_2.z("end index (%s) must not be less than start index (%s)", end, start)
                        else badPositionIndex("end index", end, size)
                    else badPositionIndex("start index", start, size)
                )
            }
        }

        /**
         * The Parcelable writes itself with the given flags inside a length-patched field; null
         * writes nothing.
         */
        @JvmStatic
        fun writeParcelable(parcel: Parcel, fieldId: Int, parcelable: Parcelable?, flags: Int) {
            if (parcelable == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            parcelable.writeToParcel(parcel, flags)
            finishVariableData(parcel, start)
        }

        /**
         * Same as checkArgument but throws IllegalStateException; a null message becomes the text
         * "null".
         */
        @JvmStatic
        fun checkState(errorMessage: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalStateException(errorMessage.toString())
            }
        }

        /**
         * A null string writes nothing; otherwise the string is written inside a length-patched
         * field.
         */
        @JvmStatic
        fun writeString(parcel: Parcel, fieldId: Int, value: String?) {
            if (value == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            parcel.writeString(value)
            finishVariableData(parcel, start)
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessageTemplate: String?, p1: Any?) {
            if (!expression) {
                throw IllegalStateException(v8.b_2.z(errorMessageTemplate, p1))
            }
        }

        /**
         * Same layout as writeTypedList, except that the given flags are passed to every element:
         * the count first, then 0 for each null entry or a size-prefixed item.
         */
        @JvmStatic
        fun writeTypedArray(parcel: Parcel, fieldId: Int, values: Array<Parcelable?>?, flags: Int) {
            if (values == null) {
                return
            }
            val start = beginVariableData(parcel, fieldId)
            val length = values.size
            parcel.writeInt(length)
            for (i in 0 until length) {
                val item = values[i]
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    writeTypedItemWithSize(parcel, item, flags)
                }
            }
            finishVariableData(parcel, start)
        }

    }

}

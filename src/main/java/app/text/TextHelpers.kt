// cancelConsumed is published but internal in kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import android.graphics.Canvas
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzazh
import kotlin.jvm.internal.InlineMarker
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

/**
 * Linear remap: (5 - 2) * 10 + 1 gives 31 for 5f.mapRange(2f, 10f, 1f).
 */
fun Float.mapRange(inStart: Float, scale: Float, outStart: Float): Float = (this - inStart) * scale + outStart
/**
 * Multiplies before the integer division, so 7.mulDivAdd(3, 2, 1) is 21 / 2 + 1 = 11; the product
 * can overflow Int.
 */
fun Int.mulDivAdd(multiplier: Int, divisor: Int, offset: Int): Int = this * multiplier / divisor + offset

/**
 * The message and cause go only to zzazh.zzc; the returned RemoteException carries neither.
 */
inline fun logAndCreateRemoteException(message: String?, tr: Throwable?): RemoteException {
    // Being inline, this body is copied into each caller, so zzazh.zzc runs in the caller's frame
    // and the RemoteException's stack trace is filled in at the caller, not here.
    zzazh.zzc(message, tr)
    return RemoteException()
}

/**
 * The binder is read before recycle(), and the Parcel must not be used after this call.
 */
inline fun Parcel.readObjectWrapper(): IObjectWrapper {
    // The binder is read at the Parcel's current data position, so the caller must already have
    // moved to where it was written; the test writes the binder and then sets the position back to
    // 0.
    val objectWrapper = IObjectWrapper.Stub.asInterface(readStrongBinder())
    // After this the Parcel belongs to the pool again, so the caller gives up ownership when it
    // calls this helper.
    recycle()
    return objectWrapper
}

/**
 * this[index] throws when index is outside 0 until length. The result is whatever transform
 * returns, e.g. "abc" with index 1 and uppercaseChar gives 'B'.
 */
inline fun CharSequence.mapCharAt(index: Int, transform: (Char) -> Any?): Any?
{
    val character = this[index]
    return transform(character)
}

/**
 * Capacity only presizes the builder; a null string appends as "null", so (8, null, 3) gives
 * "null3".
 */
fun buildSingleNumberString(capacity: Int, string: String?, number: Int): String
{
    return StringBuilder(capacity)
        .append(string)
        .append(number)
        .toString()
}

/**
 * Appends in argument order, so ("a", 1, "b", 2) gives "a1b2". Capacity only sizes the first
 * buffer, and the builder grows past it, so a wrong capacity never cuts text.
 */
fun buildNumberNumberString(capacity: Int, string1: String?, number1: Int, string2: String?, number2: Int): String
{
    return StringBuilder(capacity)
        .append(string1)
        .append(number1)
        .append(string2)
        .append(number2)
        .toString()
}

/**
 * Each null argument is written as "null", so (0, null, "x") gives "nullx".
 */
fun buildStringString(capacity: Int, string1: String?, string2: String?): String
{
    return StringBuilder(capacity)
        .append(string1)
        .append(string2)
        .toString()
}

/**
 * Like the two-string builder: nulls become "null" and capacity never limits the length.
 */
fun buildStringStringString(capacity: Int, string1: String?, string2: String?, string3: String?): String
{
    return StringBuilder(capacity)
        .append(string1)
        .append(string2)
        .append(string3)
        .toString()
}

/**
 * With capacity 4 and "a", "b", "c", "d" the text exactly fills the first buffer and gives "abcd".
 */
fun buildStringStringStringString(capacity: Int, string1: String?, string2: String?, string3: String?, string4: String?): String
{
    return StringBuilder(capacity)
        .append(string1)
        .append(string2)
        .append(string3)
        .append(string4)
        .toString()
}

/**
 * The method is looked up on every call, and getDeclaredMethod throws NoSuchMethodException if the
 * RecyclerView class on the classpath lacks it.
 */
fun RecyclerView.buildExceptionString(stringBuilder: StringBuilder): String
{
    // exceptionLabel() is package-private, and RecyclerView has no accessor the compiler could call
    val exceptionLabel = RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }
    // The label goes into the caller's builder, which keeps it; e.g. "failed:" becomes "failed: "
    // followed by the view's text and ", adapter:null, layout:null, context:…" for a bare
    // RecyclerView.
    return stringBuilder.append(exceptionLabel.invoke(this)).toString()
}

/**
 * A null receiver yields the text "null", e.g. null.appendSingleNumber(5) is "null5".
 */
fun String?.appendSingleNumber(number: Int): String
{
    return this + "${number}"
}

/**
 * "a".appendSingleNumberString(1, "b") is "a1b"; a null receiver or a null string shows as "null".
 */
fun String?.appendSingleNumberString(number: Int, string: String?): String
{
    return this + "${number}" + string
}

/**
 * The fragment is written through its toString(), and a null fragment as "null".
 */
fun String?.appendFragmentString(fragment: Fragment?, string: String?): String
{
    return this + "${fragment}" + string
}

fun String?.appendObjectString(any: Any?): String
{
    return this + "${any}"
}

/**
 * String?.plus treats both sides as text, so null.appendString(null) is "nullnull".
 */
fun String?.appendString(string: String?): String
{
    return this + string
}

/**
 * Joins left to right: "a".appendStrings("b", "c") is "abc".
 */
fun String?.appendStrings(string1: String?, string2: String?): String
{
    return this + string1 + string2
}

/**
 * Appends to the receiver itself, so the added text stays in this builder after the call.
 */
fun StringBuilder.appendNumberAndString(number: Int, string: String?): String
{
    // The int overload writes the decimal digits, e.g. a builder holding "x" with (1, "y") returns
    // "x1y".
    append(number)
    append(string)
    return toString()
}

/**
 * Builds on whatever is already there: after the call above, ("a", "b") returns "x1yab".
 */
fun StringBuilder.appendStringPair(string1: String?, string2: String?): String
{
    append(string1)
    append(string2)
    return toString()
}

fun String?.toStringBuilder(): StringBuilder
{
    // A null receiver starts the builder with "null", not empty.
    return StringBuilder().append(this)
}

/**
 * Returned unfinished so callers can keep appending before toString().
 */
fun newStringBuilder(capacity: Int, string1: String?, string2: String?, string3: String?, string4: String?): StringBuilder
{
    return StringBuilder(capacity)
        .append(string1)
        .append(string2)
        .append(string3)
        .append(string4)
}

/**
 * ("a", 1, "b") gives a builder holding "a1b", left open for more appends.
 */
fun buildSNS(string1: String?, number: Int, string2: String?): StringBuilder
{
    return StringBuilder()
        .append(string1)
        .append(number)
        .append(string2)
}

/**
 * Starts a new builder with no capacity hint; nulls are written as "null".
 */
fun startStringBuilder(string1: String?, string2: String?): StringBuilder
{
    return StringBuilder()
        .append(string1)
        .append(string2)
}

/**
 * With a null receiver and 2 the result is 4 + 2 = 6.
 */
fun String?.plusLength(number: Int): Int
{
    // a null string counts as "null"
    return toString().length + number
}

/**
 * The fragment text stays appended to the builder after logging.
 */
fun StringBuilder.appendFragmentAndLogD(fragment: Fragment?, tag: String?)
{
    // A Fragment goes through the Any? overload, so its toString() or "null" is appended.
    append(fragment)
    // The log message is the whole builder, including any text it held before this call.
    Log.d(tag, toString())
}

/**
 * With a null cause the channel is cancelled without a cause, and afterwards it is closed for
 * receive.
 */
fun ReceiveChannel<*>.channelCancelConsumed(startMarker: Int, cause: Throwable?, endMarker: Int)
{
    // markers around the finally block of an inlined call
    InlineMarker.finallyStart(startMarker)
    // cancelConsumed is internal to kotlinx.coroutines and is callable only because of the
    // file-level Suppress.
    cancelConsumed(cause)
    InlineMarker.finallyEnd(endMarker)
}

fun Canvas.canvasRestore(startMarker: Int, saveCount: Int, endMarker: Int)
{
    InlineMarker.finallyStart(startMarker)
    // Pops every save above saveCount. E.g. on a fresh canvas save() returns 1 and a second save()
    // returns 2; restoreToCount(1) brings saveCount back to 1.
    restoreToCount(saveCount)
    InlineMarker.finallyEnd(endMarker)
}

/**
 * Replaces any earlier value under key, so an old list there is dropped. The stored list and the
 * returned list are the same instance, so adding to the result updates the map.
 */
fun LinkedHashMap<Any?, Any?>.putNewListInLinkedMap(key: Any?): ArrayList<Any?>
{
    val list = ArrayList<Any?>()
    put(key, list)
    return list
}

/**
 * Same as the LinkedHashMap version but for any MutableMap; key order then depends on the map
 * passed in.
 */
fun MutableMap<Any?, Any?>.putNewList(key: Any?): ArrayList<Any?>
{
    val list = ArrayList<Any?>()
    put(key, list)
    return list
}

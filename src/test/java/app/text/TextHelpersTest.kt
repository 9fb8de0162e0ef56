/*
 * Checks the text helpers against worked values under Robolectric, so Parcel, Canvas and
 * RecyclerView are real enough to call. The first test compares the string and number helpers with
 * fixed expected text and numbers. The second calls through each Android wrapper and checks its
 * visible effect: the label text, a null exception message, an object sent through a Parcel, the
 * canvas save count and the channel state.
 */
package app.text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Parcel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.ObjectWrapper
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The text helpers do what their names and comments say. */
@RunWith(RobolectricTestRunner::class)
class TextHelpersTest {

    @Test
    fun numbersAndStringsComeOutAsDocumented() {
        assertEquals(31f, 5f.mapRange(2f, 10f, 1f), 0f)
        assertEquals(11, 7.mulDivAdd(3, 2, 1))
        assertEquals('B', "abc".mapCharAt(1) { it.uppercaseChar() })
        assertEquals("null3", buildSingleNumberString(8, null, 3))
        assertEquals("a1b2", buildNumberNumberString(4, "a", 1, "b", 2))
        assertEquals("abcd", buildStringStringStringString(4, "a", "b", "c", "d"))
        assertEquals("null5", null.appendSingleNumber(5))
        assertEquals("a1b", "a".appendSingleNumberString(1, "b"))
        assertEquals("abc", "a".appendStrings("b", "c"))
        assertEquals(6, null.plusLength(2))
        val builder = StringBuilder("x")
        // The builder keeps "x1y", so the next assertion expects text built on top of it.
        assertEquals("x1y", builder.appendNumberAndString(1, "y"))
        assertEquals("x1yab", builder.appendStringPair("a", "b"))
        assertEquals("abcd!", newStringBuilder(4, "a", "b", "c", "d").append("!").toString())
        assertEquals("a1b", buildSNS("a", 1, "b").toString())
        val map = LinkedHashMap<Any?, Any?>()
        // assertSame shows that the map holds the very list returned, not a copy.
        assertSame(map.putNewListInLinkedMap("k"), map["k"])
    }

    @Test
    fun androidHelpersCallThroughAsDocumented() {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        val text = list.buildExceptionString(StringBuilder("failed:"))
        // Only the fixed parts of the label are checked, because the text between them comes from
        // the view itself.
        assertTrue(text, text.startsWith("failed: ") && text.contains(", adapter:null, layout:null, context:"))

        assertNull(logAndCreateRemoteException("message", IllegalStateException()).message)

        val parcel = Parcel.obtain()
        // The binder wraps "wrapped". Moving the position back to 0 lets readObjectWrapper read it
        // back.
        parcel.writeStrongBinder(ObjectWrapper.wrap("wrapped").asBinder())
        parcel.setDataPosition(0)
        assertEquals("wrapped", ObjectWrapper.unwrap(parcel.readObjectWrapper()))

        val canvas = Canvas(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        // The first save() returns the count to restore to, and the second adds one more level
        // that canvasRestore must pop.
        val saveCount = canvas.save()
        canvas.save()
        canvas.canvasRestore(0, saveCount, 0)
        assertEquals(saveCount, canvas.saveCount)

        val channel = Channel<Int>(1)
        // The cause is null here, so the test checks only that the channel ends up closed for
        // receive.
        channel.channelCancelConsumed(0, null, 0)
        assertTrue(channel.isClosedForReceive)
    }
}

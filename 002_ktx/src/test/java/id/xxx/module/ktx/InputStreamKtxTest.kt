/*
 * Tests the callback-based read extension on nullable InputStream receivers, each inside
 * runBlocking. Tests record what the callbacks receive and check chunk sizes, running byte totals,
 * completion, closing and where errors go. Fake streams override close or read to see closing and
 * to force failures.
 */
package id.xxx.module.ktx

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test

class InputStreamKtxTest {
    private val data = ByteArray(2500) { (it * 7 % 251).toByte() }

    @Test
    fun readsInChunks() = runBlocking {
        var closed = false
        val input = object : ByteArrayInputStream(data) {
            override fun close() { closed = true }
        }
        val sizes = mutableListOf<Int>()
        var completed = 0
        input.read(onRead = { sizes += it.size }, onReadComplete = { completed++ })
        // With the default size the chunks are 1024 + 1024 + 452 = 2500, so the last one comes out
        // short.
        assertEquals(listOf(1024, 1024, 452), sizes)
        assertEquals(1, completed)
        assertTrue(closed)
    }

    @Test
    fun copiesIntoOutputStream() = runBlocking {
        val out = ByteArrayOutputStream()
        val totals = mutableListOf<Long>()
        var done: ByteArrayOutputStream? = null
        ByteArrayInputStream(data).read(out = out, onRead = { totals += it }, onReadComplete = { done = it })
        // The output overload reports running totals rather than chunk sizes, and hands the same
        // stream to onReadComplete.
        assertEquals(listOf(1024L, 2048L, 2500L), totals)
        assertArrayEquals(data, out.toByteArray())
        assertSame(out, done)
    }

    @Test
    fun reportsReadError() = runBlocking {
        var closed = false
        val input = object : InputStream() {
            override fun read(): Int = throw IOException("broken")
            override fun close() { closed = true }
        }
        var error: Throwable? = null
        var completed = false
        input.read(onRead = {}, onReadComplete = { completed = true }, onError = { error = it })
        assertEquals("broken", error?.message)
        assertFalse(completed)
        assertTrue(closed)
        // With no onError given, the IOException is expected to leave read.
        assertThrows(IOException::class.java) { runBlocking { input.read(onRead = {}) } }
        // UNDISPATCHED runs read at once until onRead suspends, and after cancelAndJoin the
        // assignment to completed must not run, so the empty onError does not absorb the
        // cancellation.
        launch(start = CoroutineStart.UNDISPATCHED) { ByteArrayInputStream(data).read(onRead = { awaitCancellation() }, onError = {}); completed = true }.cancelAndJoin()
        assertFalse(completed)
    }

    @Test
    fun handlesNullStreamAndZeroBufferSize() = runBlocking {
        var completed = false
        (null as InputStream?).read(onRead = { fail() }, onReadComplete = { completed = true }, onError = { fail() })
        assertTrue(completed)
        val sizes = mutableListOf<Int>()
        // A zero buffer size still reads, one byte per chunk.
        ByteArrayInputStream(data, 0, 3).read(bufferSize = 0, onRead = { sizes += it.size })
        assertEquals(listOf(1, 1, 1), sizes)
    }
}

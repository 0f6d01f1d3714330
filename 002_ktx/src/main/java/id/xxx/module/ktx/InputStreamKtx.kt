/*
 * Reads a nullable InputStream in chunks on the IO dispatcher, passing each chunk to a callback,
 * and the OutputStream overload copies those chunks while reporting a running byte count.
 * Non-cancellation errors go to onError, and the stream is closed afterwards.
 */
package id.xxx.module.ktx

import java.io.InputStream
import java.io.OutputStream
import kotlin.io.use
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <O : OutputStream> InputStream?.read(
    bufferSize: Int = 1024,
    out: O,
    onRead: suspend (Long) -> Unit = {},
    onReadComplete: suspend (O) -> Unit = {},
    onError: suspend (Throwable) -> Unit = { throw it }
) {
    // onRead gets the new total before the chunk is written; chunks of 1024 then 300 report 1024,
    // then 1324.
    var total = 0L
    read(
        bufferSize = bufferSize,
        onRead = {
            total += it.size
            onRead(total)
            withContext(Dispatchers.IO) { out.write(it) }
        },
        onReadComplete = { onReadComplete(out) },
        onError = onError,
    )
}

suspend fun InputStream?.read(
    bufferSize: Int = 1024,
    onRead: suspend (ByteArray) -> Unit,
    onReadComplete: suspend () -> Unit = {},
    onError: suspend (Throwable) -> Unit = { throw it },
) {
    // A null stream counts as empty, so it completes without calling onRead.
    if (this == null) {
        onReadComplete()
        return
    }
    try {
        val buffer = ByteArray(if (bufferSize > 0) bufferSize else 1)
        while (true) {
            val readCount = withContext(Dispatchers.IO) { read(buffer, 0, buffer.size) }
            if (readCount == -1) {
                use(InputStream::close)
                onReadComplete()
                break
            }
            // A full read passes the shared buffer, which the next read overwrites, so callers
            // must copy it to keep it.
            onRead(if (readCount == buffer.size) buffer else buffer.copyOf(readCount))
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so onError never swallows it.
        if (e is CancellationException) throw e
        onError(e)
    } finally {
        close()
    }
}

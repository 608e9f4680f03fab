// Stand-in for Drake Net's Get (not served): downloads a file with OkHttp, with progress, into a folder.
package com.drake.net

import com.drake.net.component.Progress
import com.drake.net.interfaces.ProgressListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.Base64

class DownloadRequest(private val url: String) {
    private var fileName: String? = null
    private var dir: String? = null
    private var md5Verify = false
    private val listeners = ArrayList<ProgressListener>()

    fun setDownloadFileName(name: String) { fileName = name }
    fun setDownloadDir(dir: String) { this.dir = dir }
    fun setDownloadMd5Verify(verify: Boolean = true) { md5Verify = verify }
    fun addDownloadListener(listener: ProgressListener) { listeners.add(listener) }

    fun execute(): File {
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "下载失败 ${response.code()}" }
            val file = File(dir, fileName ?: url.substringAfterLast("/"))
            val md5 = response.header("Content-MD5")
            if (md5Verify && md5 != null && file.exists() &&
                Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(file.readBytes())) == md5
            ) return file
            val body = response.body()!!
            val start = System.currentTimeMillis()
            var current = 0L
            file.parentFile?.mkdirs()
            file.outputStream().use { out ->
                val buffer = ByteArray(8192)
                body.byteStream().use { input ->
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        current += n
                        listeners.forEach { it.onProgress(Progress(body.contentLength(), current, start)) }
                    }
                }
            }
            return file
        }
    }
}

@Suppress("FunctionName", "UNCHECKED_CAST")
inline fun <reified T> CoroutineScope.Get(path: String, noinline block: DownloadRequest.() -> Unit = {}): Deferred<T> =
    async(Dispatchers.IO) { DownloadRequest(path).apply(block).execute() as T }

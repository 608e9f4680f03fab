// Stand-in for Drake Net's download progress (not served): sizes in bytes, times in seconds.
package com.drake.net.component

class Progress(private val total: Long, private val current: Long, private val startMillis: Long) {
    fun totalSize() = total
    fun currentSize() = current
    fun remainSize() = total - current
    fun progress() = if (total > 0) (current * 100 / total).toInt() else 0
    fun useTime() = (System.currentTimeMillis() - startMillis) / 1000
    fun speedSize() = current * 1000 / maxOf(1, System.currentTimeMillis() - startMillis)
    fun remainTime() = if (speedSize() > 0) remainSize() / speedSize() else 0
}

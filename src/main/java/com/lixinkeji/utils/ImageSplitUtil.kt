/*
 * Splits a '|'-separated image string into its non-blank parts, so "a||b|" gives [a, b].
 */
package com.lixinkeji.utils

object ImageSplitUtil {
    fun transImgStringToListByShuGang(images: String): List<String> = images.split("|").filter { it.isNotBlank() }
}

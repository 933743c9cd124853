package com.dravevel.resource.resource.investigation.bean

/**
 * One bottom menu item: sort is its 1-based position, icon/icon2 the selected/normal image URLs.
 */
data class SubMenu(
    val sort: Int,
    val icon: String,
    val icon2: String,
    val name: String,
    val link: String
)

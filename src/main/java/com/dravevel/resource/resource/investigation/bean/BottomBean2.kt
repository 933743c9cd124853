/*
 * Holds one immutable record of display fields plus a list of SubMenu2 children, as a data class
 * with generated equality, hashing and copy.
 */
package com.dravevel.resource.resource.investigation.bean

/**
 * Fields typed Any accept any non-null value, and equality compares them through their own equals.
 */
data class BottomBean2(
    val backgroundColor: String,
    val backgroundImg: String,
    val code: Any,
    val description: String,
    val icon: Any,
    val icon2: String,
    val id: Any,
    val kids: Any,
    val level: Any,
    val link: Any,
    val linkType: Any,
    val name: String,
    val op: Any,
    val opName: Any,
    val open: Boolean,
    val operates: Any,
    val pid: Any,
    val sort: Int,
    val status: Any,
    val subMenus: List<SubMenu2>,
    val tag: Int,
    val tokenUrl: Any,
    val type: Any,
    val url: Any,
    val notDealWorkNum: Int
)

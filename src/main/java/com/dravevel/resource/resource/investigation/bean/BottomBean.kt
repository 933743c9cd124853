package com.dravevel.resource.resource.investigation.bean

/**
 * The bottom menu from the footmenus request; Gson may leave subMenus null.
 */
data class BottomBean(
    val subMenus: List<SubMenu>
)

/*
 * Holds a name and two integer icon values for one submenu entry.
 */
package com.dravevel.resource.resource.investigation.bean

data class SubMenu2(
    val icon: Int,
    val icon2: Int,
    val name: String
)

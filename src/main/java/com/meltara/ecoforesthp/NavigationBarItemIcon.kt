/*
 * Composable icon slot for a navigation item. It draws the item's icon at 30 dp height and uses
 * the item's title as the accessibility content description.
 */
package com.meltara.ecoforesthp

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meltara.ecoforesthp.models.NavigationItem

class NavigationBarItemIcon(private val navigationItem: NavigationItem) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        Icon(navigationItem.icon, navigationItem.title,
            modifier = Modifier.height(30.dp))
    }
}

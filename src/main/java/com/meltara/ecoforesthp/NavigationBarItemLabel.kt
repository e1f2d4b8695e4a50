/*
 * Composable label slot for a navigation item. It renders the title in the small label style on
 * one unwrapped line, so long titles end in an ellipsis.
 */
package com.meltara.ecoforesthp

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

import com.meltara.ecoforesthp.models.NavigationItem
import com.meltara.ecoforesthp.ui.theme.typography

class NavigationBarItemLabel(private val navigationItem: NavigationItem) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        Text(navigationItem.title, style = typography.labelSmall, overflow = TextOverflow.Ellipsis, softWrap = false)
    }
}

package com.meltara.ecoforesthp.models

import androidx.compose.ui.graphics.painter.Painter
import com.meltara.ecoforesthp.uistate.MainScreenTabs

/**
 * contentDescription, title and tab can be reassigned after construction; icon cannot.
 */
class NavigationItem (var contentDescription: String, val icon: Painter, var title: String, var tab: MainScreenTabs)

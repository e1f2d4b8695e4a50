/*
 * Click callback bound to one navigation item; invoking it selects that item's tab through the
 * shared main-screen view model.
 */
package com.meltara.ecoforesthp

import com.meltara.ecoforesthp.models.NavigationItem
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel

class NavigationBarItemSelect(private val viewModel: MainScreenViewModel,
                              private val navigationItem: NavigationItem) : () -> Unit {

    override fun invoke() {

        viewModel.setSelectedTab(navigationItem.tab)
    }
}

/*
 * Function object that passes each chosen main-screen tab to the view model's setSelectedTab and
 * holds no state of its own.
 */
package com.meltara.ecoforesthp

import com.meltara.ecoforesthp.uistate.MainScreenTabs
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel

class MainScreenTabSelector(private val viewModel: MainScreenViewModel): (MainScreenTabs) -> Unit {

    override fun invoke(tab: MainScreenTabs) {

        viewModel.setSelectedTab(tab)
    }
}

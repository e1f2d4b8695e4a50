/*
 * Menu action that sets the view model's program to AUTO when invoked and holds nothing else.
 */
package com.meltara.ecoforesthp

import com.meltara.ecoforesthp.uistate.ProgramOptions
import com.meltara.ecoforesthp.viewmodels.MainScreenViewModel

class TobAppBarSelectAuto(private val viewModel: MainScreenViewModel) : () -> Unit {

    override fun invoke() {

        viewModel.setProgram(ProgramOptions.AUTO)
    }
}

/*
 * Wraps homeViewModel.updateHPStatus in a no-argument callback, such as a refresh handler.
 */
package com.meltara.ecoforesthp.views

import com.meltara.ecoforesthp.viewmodels.HomeViewModel

fun createHPStatusRefresh(homeViewModel: HomeViewModel): () -> Unit {
    return {
        homeViewModel.updateHPStatus()
    }
}

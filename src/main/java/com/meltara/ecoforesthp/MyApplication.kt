/*
 * Application start-up: begins the shared coordinator's background load of stored values, then
 * creates the communication service kept for app-wide use.
 */
package com.meltara.ecoforesthp

import android.app.Application
import com.meltara.ecoforesthp.coordinators.datacoordinator.DataCoordinator
import com.meltara.ecoforesthp.services.CommunicationService

class MyApplication : Application() {
    lateinit var communicationService: CommunicationService

    override fun onCreate() {
        super.onCreate()
        // Returns at once, because loading runs in a background coroutine; fields stay empty
        // strings until it finishes.
        DataCoordinator.shared.initialize(this.baseContext) {
            // Called sync with load the data
        }
        communicationService = CommunicationService()
    }
}

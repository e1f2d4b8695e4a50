/*
 * Places the element between the parent's top and the given temperatures element's top, which
 * keeps it above that element.
 */
package com.meltara.ecoforesthp.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

fun createHomeViewTemperaturesConstraints(temperatures: ConstrainedLayoutReference, constrainAs: ConstrainScope){
    with(constrainAs){
        top.linkTo(parent.top)
        bottom.linkTo(temperatures.top)
    }
}

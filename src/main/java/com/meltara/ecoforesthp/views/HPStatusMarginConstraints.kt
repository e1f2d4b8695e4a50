/*
 * Links the element to all four parent edges, keeping a 15 dp margin above and below and none at
 * the sides.
 */
package com.meltara.ecoforesthp.views

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

fun createHPStatusMarginConstraints(constrainAs: ConstrainScope){
    with(constrainAs) {
        top.linkTo(parent.top, margin = 15.dp)
        bottom.linkTo(parent.bottom, margin = 15.dp)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
    }
}

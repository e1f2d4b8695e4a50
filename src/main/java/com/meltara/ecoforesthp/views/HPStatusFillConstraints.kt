/*
 * Links all four edges of the element to the matching parent edges, bounding it by the parent on
 * both axes.
 */
package com.meltara.ecoforesthp.views

import androidx.constraintlayout.compose.ConstrainScope

fun createHPStatusFillConstraints(constrainAs: ConstrainScope){
    with(constrainAs) {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
    }
}

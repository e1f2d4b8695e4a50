/*
 * Bounds the element vertically by the parent and horizontally between the parent's start and the
 * given image's start, with 10 dp gaps on both sides.
 */
package com.meltara.ecoforesthp.views

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

fun createHPStatusImageConstraints(image: ConstrainedLayoutReference, constrainAs: ConstrainScope){
    with(constrainAs) {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        start.linkTo(parent.start, margin = 10.dp)
        end.linkTo(image.start, margin = 10.dp)
    }
}

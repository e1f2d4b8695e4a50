/*
 * Constrains only the element's bottom edge to the parent's bottom edge.
 */
package com.meltara.ecoforesthp.views

import androidx.constraintlayout.compose.ConstrainScope

fun createHomeViewBottomConstraint(constrainAs: ConstrainScope){
    with(constrainAs){
        bottom.linkTo(parent.bottom)
    }
}

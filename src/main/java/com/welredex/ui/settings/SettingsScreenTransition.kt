/*
 * Picks the slide animation between settings screens: a later screen enters from the right while
 * the old one leaves left, otherwise the reverse, each half lasting 300 ms.
 */
package com.welredex.ui.settings

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally

internal object SettingsScreenTransition : (AnimatedContentTransitionScope<SettingsScreenType>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<SettingsScreenType>
    ): ContentTransform {
        // Direction follows enum ordinal order, so reordering SettingsScreenType changes which
        // moves count as backward; equal ordinals go backward.
        if (scope.targetState.ordinal > scope.initialState.ordinal) {
            return (slideInHorizontally(tween(300),
                ForwardSlideInOffset) togetherWith slideOutHorizontally(
                tween(300), ForwardSlideOutOffset))
        }
        return (slideInHorizontally(tween(300),
            BackwardSlideInOffset) togetherWith slideOutHorizontally(
            tween(300), BackwardSlideOutOffset))
    }
}

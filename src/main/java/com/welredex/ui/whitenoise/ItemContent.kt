/*
 * Renders one lazy-list row as a SoundCard, casting the item at the index to WhiteNoiseSound and
 * reading the current selection from uiState at composition time.
 */
package com.welredex.ui.whitenoise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.welredex.data.model.WhiteNoiseSound
import com.welredex.viewmodel.WhiteNoiseUiState
import com.welredex.viewmodel.WhiteNoiseViewModel

private class ItemContent(
    private val items: List<Any>,
    private val cardBackgroundColor: Color,
    private val cardInnerBackgroundColor: Color,
    private val cardTextColor: Color,
    private val scale: Float,
    private val uiState: State<WhiteNoiseUiState>,
    private val viewModel: WhiteNoiseViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything other than a WhiteNoiseSound.
        val sound = items[index] as WhiteNoiseSound
        val currentSound = uiState.value.currentSound
        // Selection matches by id, and a null currentSound selects no card. Clicks go to the view
        // model through SoundSelectHandler.
        SoundCard(
            sound = sound,
            isSelected = currentSound?.id == sound.id,
            onClick = SoundSelectHandler(viewModel, sound),
            cardBackgroundColor = cardBackgroundColor,
            innerBackgroundColor = cardInnerBackgroundColor,
            textColor = cardTextColor,
            scale = scale
        )
    }
}

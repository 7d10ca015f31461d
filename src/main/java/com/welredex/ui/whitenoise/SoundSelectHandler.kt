/*
 * Click callback bound to one sound; each call forwards that sound to the view model's
 * selectSound.
 */
package com.welredex.ui.whitenoise

import com.welredex.data.model.WhiteNoiseSound
import com.welredex.viewmodel.WhiteNoiseViewModel

internal class SoundSelectHandler(private val viewModel: WhiteNoiseViewModel, private val sound: WhiteNoiseSound) : () -> Unit {
    override fun invoke() {
        viewModel.selectSound(sound)
    }
}

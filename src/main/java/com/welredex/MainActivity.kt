package com.welredex

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welredex.data.datastore.PreferencesManager
import com.welredex.ui.screen.MainScreen
import com.welredex.ui.theme.WelreDexTheme
import com.welredex.viewmodel.MainViewModel

/**
 * The launcher activity: the main screen in the stored theme.
 */
class MainActivity : ComponentActivity() {

    private val viewModel: MainViewModel by viewModels {
        viewModelFactory { initializer { MainViewModel(PreferencesManager(applicationContext)) } }
    }

    // The newest intent; MainScreen reads it through the activity and starts over when it changes.
    private var currentIntent by mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentIntent = intent
        setContent {
            val themeMode by viewModel.themeMode.collectAsState()
            WelreDexTheme(mode = themeMode) {
                key(currentIntent) {
                    MainScreen(viewModel = viewModel)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        currentIntent = intent
    }
}

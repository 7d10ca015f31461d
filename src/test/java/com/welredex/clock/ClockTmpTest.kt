package com.welredex.clock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import com.welredex.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClockTmpTest {
    @Test fun proc() {
        ActivityScenario.launch(MainActivity::class.java).use {
            println("TMP resumed " + ProcessLifecycleOwner.get().lifecycle.currentState)
            it.moveToState(Lifecycle.State.CREATED)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            println("TMP stopped " + ProcessLifecycleOwner.get().lifecycle.currentState)
        }
    }
}

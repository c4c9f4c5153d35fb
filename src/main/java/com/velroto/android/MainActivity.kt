package com.velroto.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.velroto.android.data.MobileNetworkUsageCategory
import com.velroto.android.data.MobileNetworkUsageReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    // Samples the traffic under the API category.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileNetworkUsageReporter.sample(this, MobileNetworkUsageCategory.API)
        enableEdgeToEdge()
        setContent {
            D_D_workrecordTheme {
                AppRoot()
            }
        }
    }

    // Back in the foreground, sends the samples gathered so far; flush runs on an IO thread.
    override fun onStart() {
        super.onStart()
        // Sampled on the main thread before the IO flush is launched.
        MobileNetworkUsageReporter.sample(this, MobileNetworkUsageCategory.API)
        // Launched in lifecycleScope, so the flush is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch(Dispatchers.IO) {
            MobileNetworkUsageReporter.flush(this@MainActivity)
        }
    }

    // Records a sample before stopping.
    override fun onStop() {
        // Sampled before super.onStop(), while the activity is still started.
        MobileNetworkUsageReporter.sample(this, MobileNetworkUsageCategory.API)
        super.onStop()
    }
}

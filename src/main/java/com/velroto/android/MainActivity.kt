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
    // API カテゴリで通信量を計測する。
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

    // フォアグラウンド復帰時に溜まった計測を送る。flush は IO スレッドで実行する。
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

    // 停止前に計測を記録する。
    override fun onStop() {
        // Sampled before super.onStop(), while the activity is still started.
        MobileNetworkUsageReporter.sample(this, MobileNetworkUsageCategory.API)
        super.onStop()
    }
}

/*
 * Open base activity whose onCreate only delegates, giving subclasses a common parent.
 */
package com.selvavex.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}

/*
 * Shows the get-started screen. Tapping its button opens PermissionActivity and finishes this one,
 * so back does not return here. The view binding lives from onCreate to onDestroy.
 */
package com.selvavex.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvavex.databinding.ActivityGetStartBinding

class GetStartActivity : AppCompatActivity() {

    private var _binding: ActivityGetStartBinding? = null
    /**
     * Throws if read before onCreate or after onDestroy, because it unwraps _binding.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        _binding = ActivityGetStartBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        bindClickListener(binding)
    }

    private fun bindClickListener(binding: ActivityGetStartBinding) {
        binding.getStart.setOnClickListener {
            startActivity(Intent(this@GetStartActivity, PermissionActivity::class.java))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}

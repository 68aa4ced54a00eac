package com.soltaren

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.soltaren.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_receive -> show(ReceiveFragment())
                R.id.nav_files -> show(FilesFragment())
                else -> show(SendFragment())
            }
            true
        }
        if (savedInstanceState == null) show(SendFragment())
        askServerUrl()
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    /** ReceiveFragment and ScannerActivity read server_url; until one is stored, ask for it. */
    private fun askServerUrl() {
        val prefs = getSharedPreferences("soltaren", MODE_PRIVATE)
        if (!prefs.getString("server_url", null).isNullOrBlank()) return
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.server_url)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                prefs.edit().putString("server_url", input.text.toString().trim()).apply()
            }
            .show()
    }
}

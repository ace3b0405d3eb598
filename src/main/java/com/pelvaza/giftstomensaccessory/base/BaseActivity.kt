package com.pelvaza.giftstomensaccessory.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen gives its root view through setLayout() and wires it in initView().
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayout())
        initView()
    }

    abstract fun setLayout(): View

    abstract fun initView()

    fun openActivity(destinationClass: Class<*>) {
        startActivity(Intent(this, destinationClass))
    }
}

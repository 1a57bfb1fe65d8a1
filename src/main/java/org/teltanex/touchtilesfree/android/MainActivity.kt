/*
 * Shows the wallpaper's live preview and its settings as two fragments in one layout, and acts as
 * the callback host that the libGDX fragment needs.
 */
package org.teltanex.touchtilesfree.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.badlogic.gdx.backends.android.AndroidFragmentApplication

/**
 * The app's start and the wallpaper's settings screen: the live preview above the settings.
 */
class MainActivity : AppCompatActivity(), AndroidFragmentApplication.Callbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This runs only on a first start. After a recreate, the fragment manager restores both
        // fragments itself, so adding them again would stack duplicates in each container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.previewContainer, PreviewFragment.newInstance())
                    .add(R.id.settingsContainer, SettingsFragment.newInstance())
                    .commit()
        }
    }

    override fun exit() {
    }
}

// Stand-in for Anko's fragment helpers (org.jetbrains.anko.support.v4, not served): starts an
// activity from a fragment.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity() =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, emptyArray())

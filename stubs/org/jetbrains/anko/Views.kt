// Stand-in for Anko (org.jetbrains.anko), which no registry serves here: only the View extension
// that MyAdapter sets.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

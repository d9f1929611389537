/*
 * Sets spacing for a known number of side-by-side items. If each of totalItems items would still
 * get at least 200dp after the gaps, every item is resized to an equal share of the parent width.
 * Otherwise items keep their own width.
 */
package id.belderia.driverapp.ui.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adjusts spacing between items based on screen width
 * Narrow screens: plain left margin of [spacing] dp (12dp by default)
 * Wide screens: equal distribution across width
 */
class ResponsiveItemDecoration(
    private val context: Context,
    private val totalItems: Int,
    private val spacing: Int = 12
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val screenWidth = parent.width
        val minWidthDp = 200
        val minWidthPx = dpToPx(minWidthDp)
        val spacingPx = dpToPx(spacing)

        val itemWidthInOneRow =
            if (totalItems > 0) (screenWidth - (spacingPx * (totalItems - 1))) / totalItems else 0

        // Tablet: fill entire width
        if (itemWidthInOneRow >= minWidthPx && screenWidth > 0 && totalItems > 0) {
            val marginTotal = spacingPx * (totalItems - 1)
            val itemWidth = (screenWidth - marginTotal) / totalItems

            val layoutParams = view.layoutParams
            layoutParams.width = itemWidth
            view.layoutParams = layoutParams

            // Inner edges get half the spacing each, so neighbours end up one full spacing apart
            // and the outer edges get none. With a single item only the first branch runs.
            when (position) {
                0 -> outRect.right = dpToPx(spacing) / 2
                (totalItems - 1) -> outRect.left = dpToPx(spacing) / 2
                else -> {
                    outRect.left = dpToPx(spacing) / 2
                    outRect.right = dpToPx(spacing) / 2
                }
            }
        }
        // Mobile: use normal margin
        else {
            when (position) {
                0 -> {}
                else -> outRect.left = dpToPx(spacing)
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Fractions are truncated, so 12dp at density 1.33 gives 15px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}

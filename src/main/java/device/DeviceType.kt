package device

import com.fiction.baselibrary.util.ContextHolder

object DeviceType {
    /** A screen at least 600dp wide at its narrowest. */
    @JvmStatic
    val isTablet: Boolean
        get() = ContextHolder.getContext().resources.configuration.smallestScreenWidthDp >= 600
}

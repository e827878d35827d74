/*
 * Callbacks through which a top-up screen receives the recharge platforms, the amounts offered,
 * and then the order it created or the failure to create it.
 */
package contract

import com.fiction.baselibrary.base.IView
import com.fiction.baselibrary.request.ApiException
import com.github.bean.qianbao.RechargePlatformBean
import com.github.bean.zhifu.RechargeOrderBean
import com.github.bean.zhifu.ZhifuBean

interface PayView : IView {
    fun onPlatformsLoaded(rechargePlatformBeans: List<@JvmSuppressWildcards RechargePlatformBean>)

    /** The amounts of the platform checked, else of the first. */
    fun onZhifuListLoaded(dataList: List<ZhifuBean>)

    fun onOrderCreated(rechargeOrderBean: RechargeOrderBean)

    fun onOrderFailed(e: ApiException?)
}

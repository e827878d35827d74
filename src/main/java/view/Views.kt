package view

import com.fiction.baselibrary.base.BaseView
import com.fiction.baselibrary.base.IView
import com.fiction.baselibrary.request.ApiException
import com.github.bean.app.LanguageItemBean
import com.github.bean.app.ProblemBean
import com.github.bean.app.StateBean
import com.github.bean.model.BookStore
import com.github.bean.model.SolutionBean
import com.github.bean.user.AccountInfo

interface BookStoreView : IView {
    fun showData(list: List<BookStore>)

    fun showError(e: ApiException)

    /** Whether the extra module (newest books, else the rows of one column) shows, and its name. */
    fun showExtraModule(show: Boolean, name: String)

    fun showNewUpdateBooks(list: List<BookStore.DataBean>)

    fun showRowNColumn1Books(list: List<BookStore.DataBean>, moduleId: Int?)

    /** The page is shown: true from the saved dynamic page, false from the response cache. */
    fun onBookStoreDataLoaded(fromNet: Boolean)

    fun onNetDataLoaded()
}

interface UserView : BaseView<AccountInfo> {
    fun showUnRead(hasUnRead: Boolean)
}

interface SendFeedBackView : BaseView<List<ProblemBean>> {
    fun onSendSuccess()
}

interface DelAccountView : IView {
    fun onDelAccount(bean: StateBean, type: Int)

    fun onAccountState(bean: StateBean)
}

interface DiscoverView : IView {
    fun onSolutions(list: List<SolutionBean?>)

    fun onSolutionsFail(e: ApiException?)

    fun onLanguageList(list: List<LanguageItemBean?>)
}

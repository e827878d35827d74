/*
 * Drives the book store screen: it builds the list of store modules, keeps only those whose type
 * code is in templateIdArr, and hands them to BookStoreView. getBookStoreData reads BookStoreCache
 * for the page code first and only sends a network GET when that yields nothing; every result then
 * passes through requestSuccess. Within the module list, a type 19 entry triggers a first-page
 * getNewUpdateBooks request, otherwise a type 6 entry triggers getRowNColumn1Books, and
 * showExtraModule tells the view which of the two is present. getDynamicBookStoreData leaves its
 * response to NetCacheCallback, which stores it in BookStoreCache for later reads.
 */
package com.pelvavo.pv.presenter

import api.ApiUrls
import callback.HttpCallback
import com.fiction.baselibrary.base.BasePresenter
import com.fiction.baselibrary.request.ApiException
import com.fiction.baselibrary.request.DataEnum
import com.fiction.baselibrary.request.HttpResult
import com.fiction.baselibrary.util.UserUtils
import com.github.bean.model.BookStore
import logging.Logger
import storage.BookStoreCache
import view.BookStoreView

/**
 *  书城界面的控制器
 */
class BookStorePresenter : BasePresenter<BookStoreView>() {
    //需要显示的模块类型
    private val templateIdArr = intArrayOf(1, 15, 4, 5, 81, 7, 12, 18, 20, 21, 22, 23, 24)

    /**
     * 请求获取动态数据成功后
     */
    private fun requestDynamicBookStoreDataSuccess(list: List<BookStore>?) {
        list ?: return
        val realDatas = ArrayList<BookStore>()
        var templateId: Int
        var newUpdateItem: BookStore? = null
        var rowN1ColumnItem: BookStore? = null
        // The first pass merges each module's module_force_data into its content before any
        // filtering; modules with a null module or no forced entries are left unchanged.
        list.forEachIndexed { index, bookStoreItemData ->
            if (bookStoreItemData.module != null) {
                //应该强制插入的数据
                if (!bookStoreItemData.module_force_data.isNullOrEmpty()) {
                    //类型24：插入到子级的book_list中
                    if (bookStoreItemData.module.module_type_code == 24) {
                        // For type 24 each forced entry goes into the book_list of every non-null
                        // module_data item, so the same object is added to each child list.
                        for (force_data in bookStoreItemData.module_force_data) {
                            if (!bookStoreItemData.module_data.isNullOrEmpty()) {
                                bookStoreItemData.module_data.mapIndexed { index, data ->
                                    if (data != null) {
                                        if (!data.book_list.isNullOrEmpty()) {
                                            // The entry is inserted at force_index only when the
                                            // list is longer than it, otherwise appended. With a
                                            // book_list of size 5 and force_index 2 it lands at
                                            // position 2; with size 2 it goes to the end.
                                            if (data.book_list.size > force_data.force_index) {
                                                data.book_list.add(
                                                    force_data.force_index,
                                                    force_data
                                                )
                                            } else {
                                                data.book_list.add(force_data)
                                            }
                                        } else {
                                            // A null or empty book_list is replaced by a new list
                                            // that holds just the forced entry.
                                            data.book_list = ArrayList()
                                            data.book_list.add(force_data)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Other types insert forced entries into module_data itself, in list
                        // order, so a later entry can shift an earlier one: two entries that both
                        // have force_index 0 end up with the second one first.
                        for (force_data in bookStoreItemData.module_force_data) {
                            if (!bookStoreItemData.module_data.isNullOrEmpty()) {
                                //按force_index插入
                                if (bookStoreItemData.module_data.size > force_data.force_index) {
                                    bookStoreItemData.module_data.add(
                                        force_data.force_index,
                                        force_data
                                    )
                                } else {
                                    bookStoreItemData.module_data.add(force_data)
                                }
                            } else {
                                bookStoreItemData.module_data = ArrayList()
                                bookStoreItemData.module_data.add(force_data)
                            }
                        }

                    }
                }
            }
        }

        // The second pass keeps modules whose type is listed and remembers the type 19 and type 6
        // modules; when a type appears more than once, the last occurrence wins.
        list.forEach { bookStoreItemData ->
            templateId = bookStoreItemData.module.module_type_code
            if (templateIdArr.contains(templateId)) {
                realDatas.add(bookStoreItemData)
            }
            if (templateId == 19) {
                newUpdateItem = bookStoreItemData
            }

            //多行一列信息
            if (templateId == 6) {
                rowN1ColumnItem = bookStoreItemData
            }
        }

        // A type 19 module takes precedence, and the type 6 request is then skipped. Only without
        // type 19 is the type 6 module's first page requested by its module_id.
        val isDataComplete: Boolean = if (newUpdateItem != null) {
            getNewUpdateBooks(1)
            true
        } else {
            //多行一列信息
            if (rowN1ColumnItem != null) {
                getRowNColumn1Books(1, rowN1ColumnItem!!.module.module_id)
            }
            false
        }
        // The view gets the presence flag and name of the module chosen above, with an empty name
        // when that module is absent.
        if (isDataComplete) {
            mView?.showExtraModule(newUpdateItem != null, newUpdateItem?.module?.name ?: "")
        } else {
            mView?.showExtraModule(
                rowN1ColumnItem != null,
                rowN1ColumnItem?.module?.name ?: ""
            )
        }
        // The filtered modules are shown even when empty, and loading is hidden afterwards.
        mView?.showData(realDatas)
        mView?.hideLoading()
    }

    /**
     * 请求静态数据成功后
     */
    private fun requestSuccess(list: List<BookStore>?, isFromNet: Boolean) {
        list ?: return
        val realDatas = ArrayList<BookStore>()
        var templateId: Int
        var newUpdateItem: BookStore? = null
        var rowN1ColumnItem: BookStore? = null

        list.forEach { bookStoreItemData ->
            templateId = bookStoreItemData.module.module_type_code
            if (templateIdArr.contains(templateId)) {
                bookStoreItemData.apply {
                    // A listed type is kept only with a non-null module, a non-empty module_data
                    // and a moduleData size above module_min_show_number: with a minimum of 3,
                    // four entries pass and three do not.
                    if (module != null && (!module_data.isNullOrEmpty() && moduleData.size > module.module_min_show_number)) {
                        realDatas.add(this)
                    }
                }
            }

            if (templateId == 19) {
                newUpdateItem = bookStoreItemData
            }

            //多行一列信息
            if (templateId == 6) {
                rowN1ColumnItem = bookStoreItemData
            }
        }
        //只有网络数据才会再去请求上方模块中的数据
        val isDataComplete: Boolean =
            if (isFromNet) {
                if (newUpdateItem != null) {
                    getNewUpdateBooks(1)
                    true
                } else {
                    //多行一列信息
                    if (rowN1ColumnItem != null) {
                        getRowNColumn1Books(1, rowN1ColumnItem!!.module.module_id)
                    }
                    false
                }
            } else {
                // Data that is not from the network skips both follow-up requests, and the view
                // then learns only about a type 19 module: a list with only a type 6 module yields
                // showExtraModule(false, "").
                true
            }

        if (isDataComplete) {
            mView?.showExtraModule(newUpdateItem != null, newUpdateItem?.module?.name ?: "")
        } else {
            mView?.showExtraModule(
                rowN1ColumnItem != null,
                rowN1ColumnItem?.module?.name ?: ""
            )
        }
        mView?.showData(realDatas)
        mView?.hideLoading()
    }


    /**
     * 获取书城的数据，本地有数据时直接使用本地的
     */
    fun getBookStoreData(pageCode: String, isShowLoading: Boolean, onlyFromNet: Boolean) {
        //从本地获取
        val bookStoreDynamicData = BookStoreCache.getBookStoreList(pageCode)
        // Cached data for this page code is used without contacting the network. It is passed with
        // isFromNet true so the follow-up requests still run, and onBookStoreDataLoaded(true)
        // marks its local origin.
        if (!bookStoreDynamicData.isNullOrEmpty()) {
            requestSuccess(bookStoreDynamicData, true)
            mView?.onBookStoreDataLoaded(true)
            Logger.info("BookStorePresenter-->getBookStoreData-->bookStoreDynamicData")
            return
        }

        get(
            ApiUrls.BOOK_STORE_DATA,
            mapOf(
                Pair("account_id", UserUtils.getUserId()),
                Pair("page_code", pageCode)
            ),
            isShowLoading,
            if (onlyFromNet) DataEnum.NET_ONLY else DataEnum.CACHE_NET,
            object : HttpCallback<List<BookStore>>() {
                // onlyFromNet picks NET_ONLY or CACHE_NET. This callback is logged as cache
                // delivery and passes isFromNet false, so it makes no follow-up requests.
                override fun onSuccess(result: HttpResult<*>?, t: List<BookStore>?) {
                    Logger.debug("getBookStoreData from cache")
                    requestSuccess(t, false)
                    mView?.onBookStoreDataLoaded(false)
                }

                // A failure here only hides loading; showError is left to the network callback.
                override fun onFailure(e: ApiException) {
                    super.onFailure(e)
                    mView?.hideLoading()
                }
            },
            object : HttpCallback<List<BookStore>>() {
                override fun onSuccess(result: HttpResult<*>?, t: List<BookStore>?) {
                    Logger.debug("getBookStoreData from net")
                    mView?.onNetDataLoaded()
                    // Network data goes through requestSuccess with isFromNet true, and then
                    // BookStoreCache.update receives a key such as bookStoreData-home for page
                    // code home.
                    requestSuccess(t, true)
                    BookStoreCache.update("bookStoreData-$pageCode")
                    Logger.info("BookStorePresenter-->getBookStoreData-->defaultData")
                }

                override fun onFailure(e: ApiException) {
                    super.onFailure(e)
                    mView?.hideLoading()
                    mView?.showError(e)
                }
            }
        )
    }


    /**
     * 获取书城的动态数据
     */
     fun getDynamicBookStoreData(pageCode: String) {
        // The response goes only to NetCacheCallback, which stores it for this page code and makes
        // no view call.
        post(
            ApiUrls.DYNAMIC_BOOK_STORE_DATA,
            mapOf(
                Pair("account_id", UserUtils.getUserId()),
                Pair("page_code", pageCode)
            ),
            NetCacheCallback(pageCode)
        )
    }

    /**
     * 最新更新分页获取
     */
    fun getNewUpdateBooks(offset: Int) {
        // offset is a 1-based page number turned into 10-row windows: page 1 sends offset 0 and
        // limit 10, and page 3 sends offset 20 and limit 30.
        post(
            ApiUrls.NEW_UPDATE_BOOKS,
            mapOf(
                Pair("offset", (offset - 1) * 10),
                Pair("limit", offset * 10),
                Pair("account_id", UserUtils.getUserId())
            ),
            object : HttpCallback<List<BookStore.DataBean>>() {
                override fun onSuccess(result: HttpResult<*>?,
                                       t: List<BookStore.DataBean>?) {
                    // A null list makes no view call, hideLoading included.
                    if (t != null) {
                        mView?.showNewUpdateBooks(t)
                        mView?.hideLoading()
                    }
                }

                override fun onFailure(e: ApiException) {
                    super.onFailure(e)
                    mView?.hideLoading()
                }
            }
        )
    }

    /**
     * 多行一列的书籍分页获取
     */
    fun getRowNColumn1Books(offset: Int, moduleId: Int?) {
        // Uses the same 10-row paging as getNewUpdateBooks. A null moduleId is sent as 0, while
        // the view receives the original moduleId.
        post(ApiUrls.ROW_N_COLUMN_1_BOOKS,
            mapOf(
            Pair("offset", (offset - 1) * 10),
            Pair("limit", offset * 10),
            Pair("account_id", UserUtils.getUserId()),
            Pair("module_id", moduleId ?: 0)
            ),
            object : HttpCallback<List<BookStore.DataBean>>() {
                override fun onSuccess(result: HttpResult<*>?, t: List<BookStore.DataBean>?) {
                    if (t != null) {
                        mView?.showRowNColumn1Books(t, moduleId)
                        mView?.hideLoading()
                    }
                }

                override fun onFailure(e: ApiException) {
                    super.onFailure(e)
                    mView?.hideLoading()
                }
            }
        )
    }
}

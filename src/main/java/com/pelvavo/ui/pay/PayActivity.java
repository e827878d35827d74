/*
 * Runs the recharge screen. It reads launch extras, asks the presenter for payment platforms and
 * their products, and shows the products in a two-column grid whose adapter picks one and reports
 * it back through onZhifuSelected. The pay button takes one of two paths: platforms that use the
 * SDK go through PayManager with an inline callback, and the others create a server order whose
 * result reaches onOrderCreated, which opens the PayPal web page. The shared selection state
 * (selectedPlatform, selectedPlatformCode, selectedZhifu, platforms) links these paths. EventBus
 * subscribers re-enable the pay button, toggle loading, replay a pay click after login is
 * cancelled and close the screen on payment success.
 */
package com.pelvavo.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;

import com.blankj.utilcode.util.ToastUtils;
import com.fiction.baselibrary.base.fragment.BaseDialogFragment;
import com.fiction.baselibrary.request.ApiException;
import com.fiction.baselibrary.util.ClickUtils;
import com.fiction.baselibrary.util.UserUtils;
import com.fiction.baselibrary.util.PrefUtils;
import com.fiction.baselibrary.util.ThreadUtils;
import com.fiction.baselibrary.util.EventBusUtils;
import com.fiction.baselibrary.util.CollectionUtils;
import com.fiction.baselibrary.widget.TitleBar;
import com.github.bean.database.table.RechargeFailOrder;
import com.github.bean.qianbao.RechargePlatformBean;
import com.github.bean.user.User;
import com.github.bean.zhifu.RechargeOrderBean;
import com.github.bean.zhifu.ZhifuBean;
import com.pelvavo.fiction.R;
import com.pelvavo.fiction.databinding.ModuleActivityPayBinding;
import com.pelvavo.fiction.view.fragment.RestoreTipFragment;
import com.pelvavo.pv.presenter.PayPresenter;
import com.pelvavo.sensors.SensorsConfig;
import com.pelvavo.sensors.base.BaseSensorsTrackActivity;
import com.pelvavo.service.FailRechargeOrderService;
import com.pelvavo.ui.feedback.SendFeedBackActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import router.Router;

import java.util.ArrayList;
import java.util.List;

import payment.PaySuccessEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import events.RechargeSuccessEvent;
import events.MarketEvent;
import events.LoadingEvent;
import events.CancelRechargeLoginEvent;
import events.CancelPayEvent;

import common.WebUrls;
import common.ResourceUtils;
import common.PurchaseRecorder;

import agreement.AgreementTextBuilder;

import org.greenrobot.eventbus.Subscribe;

import app.AppHolder;
import helper.LoadingHelper;
import helper.LoginHelper;
import helper.SupportHelper;
import account.UserManager;
import billing.PayManager;
import billing.PayCallback;
import login.LoginState;
import restore.RestoreManager;
import logging.Logger;
import tracking.TrackManager;
import contract.PayView;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值页面
 */
public class PayActivity extends BaseSensorsTrackActivity<ModuleActivityPayBinding, PayPresenter> implements PayView {
    private PayRecyclerViewAdapter adapter;
    /**
     * Starts as the platform from createGooglePlatform and stays so until onPlatformChanged or
     * selectDefaultPlatform replaces it; useSdk and getPayment read it when paying.
     */
    private RechargePlatformBean selectedPlatform = RechargePlatformBean.createGooglePlatform();
    /**
     * Set only through the adapter callback onZhifuSelected; while it is null, a pay click creates
     * no order and leaves the button enabled.
     */
    private ZhifuBean selectedZhifu;
    /**
     * Starts at 1 and is matched against platform codes in refreshRules; it is also sent with
     * server orders and the PayPal launch.
     */
    private int selectedPlatformCode = 1;
    private List<RechargePlatformBean> platforms;
    /**
     * Written on an io thread by loadFailOrders and read by getFailOrderIds.
     */
    private List<RechargeFailOrder> rechargeFailOrders;
    private String bookId = "";
    private boolean isBatchPurchase = false;
    private String marketId = "";
    private String taskId = "";
    private String pushId = "";
    /**
     * onCancelRechargeLoginEvent replays a pay click only when this still holds the pay button id,
     * so the feedback click overwrites it to stop that replay.
     */
    private int lastClickedViewId;//记录上次点击的
    /**
     * True only when the stored user has is_paying == 1; it controls whether the method picker is
     * visible, whether the chosen platform is saved and whether the restore tip may appear.
     */
    private boolean isPaying;
    /**
     * Set only by the title bar's left click; once set, a failed LoadingEvent shows the
     * restore-failed toast.
     */
    private boolean restoreRequested = false;

    /**
     * Each start variant puts its values under the same keys that readIntentData reads back, and
     * keys it leaves out fall back to 0, "" or false there.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PayActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void startWithRecommendId(Activity activity, int recommendId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("RECOMMEND_ID", recommendId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * Only this variant sets isBatchPurchase, which makes onPaySuccess post RechargeSuccessEvent
     * before finishing.
     */
    public static void startBatchPurchase(Activity activity, int recommendId, String bookId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("RECOMMEND_ID", recommendId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isBatchPurchase", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void startWithMarket(Activity activity, String marketId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("marketId", marketId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void startWithPush(Activity activity, String pushId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("pushId", pushId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    public static void startWithTask(Activity activity, String taskId, String bookId) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
    }

    /**
     * 打开PayPal支付
     */
    private void openPayPal(RechargeOrderBean bean) {
        // With an empty approvalUrl nothing is tracked or opened; the caller has already
        // re-enabled the pay button, so the user can try again.
        if (!TextUtils.isEmpty(bean.approvalUrl)) {
            // 订单创建成功需要上报
            TrackManager.getInstance().trackRecharge(this, selectedZhifu.rechargeMoney);
            PayPalWebViewActivity.launcher.start(this, String.valueOf(selectedZhifu.id),
                    selectedPlatformCode, bookId, bean.approvalUrl);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_activity_pay;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        //设置标题栏
        setTitle(getString(R.string.create_order_of_credits));
        // The left toolbar click is wired to restore purchases instead of going back; the right
        // click does nothing.
        baseBinding.titleBar.title(getString(R.string.recovery)).showBack(true)
                .toolbarColor(ContextCompat.getColor(this, R.color.colorWhite))
                .showDivider(true).setOnToolbarClickListener(new TitleBar.OnToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        // 开始恢复
                        restoreRequested = true;
                        RestoreManager.getInstance().startRestore();
                        loadFailOrders();
                        // 上报恢复按钮
                        SensorsConfig.instance.trackRestore("", "top_up_restore", getFailOrderIds());
                    }

                    @Override
                    public void onRightClick() {

                    }
                });
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected void bindListeners() {
        // All three handlers keep lastClickedViewId current, which onCancelRechargeLoginEvent
        // depends on.
        binding.payButton.setOnClickListener(this::onPayClick);
        // 支付平台变更
        binding.payMethodView.setOnPayMethodChangeListener(this::onPlatformChanged);
        // 反馈
        binding.feedbackText.setOnClickListener(this::onFeedbackClick);
    }

    @SensorsDataInstrumented
    private void onFeedbackClick(View view) {
        lastClickedViewId = binding.feedbackText.getId();
        SendFeedBackActivity.start(this, 4);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Called by the method picker; the product grid is rebuilt from the cached platforms, not from
     * a new request.
     */
    private void onPlatformChanged(RechargePlatformBean platform) {
        selectedPlatform = platform;
        selectedPlatformCode = platform.getCode();
        // 记录支付平台
        if (isPaying) {
            UserUtils.saveLastPlatform(selectedPlatformCode);
        }

        // 刷新当前平台的商品
        refreshRules();
    }

    /**
     * Called from the adapter each time a product becomes selected; a null selection clears
     * selectedZhifu but leaves the last price text on screen.
     */
    private void onZhifuSelected(ZhifuBean zhifu) {
        selectedZhifu = zhifu;
        if (zhifu != null) {
            // A positive bonus amount switches to the format that shows both the face value and
            // the bonus.
            if (zhifu.rechargeGive > 0) {
                binding.priceText.setText(getString(R.string.recharge_price_with_give_format,
                        zhifu.rechargeFace, selectedZhifu.rechargeGive));
            } else {
                binding.priceText.setText(getString(R.string.recharge_price_format, zhifu.rechargeFace));
            }
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();


        User user = UserManager.getInstance().getUser();
        // A missing user counts as not paying, which hides both the method picker and its
        // container.
        isPaying = user != null && user.is_paying == 1;
        binding.payMethodView.setVisibility(isPaying ? View.VISIBLE : View.GONE);
        binding.payMethodContainer.setVisibility(isPaying ? View.VISIBLE : View.GONE);

        // 刷新历史订单
        binding.pendingOrderView.refresh();

        binding.agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // The two callbacks open support and the agreement page when their linked spans are
        // tapped; LinkMovementMethod above is what makes those spans clickable.
        binding.agreementText.setText(AgreementTextBuilder.buildAgreement(UserUtils.getUserId(), this::onSupportClick, this::onAgreementClick));
        binding.feedbackText.setText(AgreementTextBuilder.buildNote(null));

        initRecyclerView();
        // Checks the local store for failed recharge orders on every setup, not only on a restore
        // click.
        loadFailOrders();
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // A refresh requests the platform rules again; the answer comes back through
        // onPlatformsLoaded.
        presenter.getPayPlatformRules();
    }

    @SensorsDataInstrumented
    private void onSupportClick(View view) {
        SupportHelper.openSupport(this, "", UserUtils.getUserId());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onAgreementClick(View view) {
        Router.openUriString(this, WebUrls.getAgreementUrl());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void postLoadingMessage() {
        // LoadingHelper shows UI, so the call is posted to the main thread; payWithSdk calls this
        // before handing off to the SDK.
        ThreadUtils.runOnMain(this::showLoadingMessage);
    }

    @Override
    public void onPlatformsLoaded(@NonNull List<RechargePlatformBean> rechargePlatformBeans) {
        // An empty or null answer is ignored, so the cached platforms and the current grid stay as
        // they were.
        if (CollectionUtils.isNotEmpty(rechargePlatformBeans)) {
            this.platforms = rechargePlatformBeans;
            // Paying users, or anyone after the restore tip was turned off with status 0, get the
            // full method picker; everyone else gets the platform marked checked, chosen with no
            // picker.
            if (isPaying || AppConfig.restoreTipStatus == 0) {
                binding.payMethodView.setPayMethods(rechargePlatformBeans);
            } else {
                selectDefaultPlatform();
            }
        }
    }

    @Override
    protected void readIntentData() {
        // A missing intent or bundle leaves every field at its initial value and recommendId at 0.
        Intent intent = getIntent();
        int recommendId = 0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                recommendId = bundle.getInt("RECOMMEND_ID", 0);
                bookId = bundle.getString("bookId", "");
                isBatchPurchase = bundle.getBoolean("isBatchPurchase", false);
                marketId = bundle.getString("marketId", "");
                taskId = bundle.getString("taskId", "");
                pushId = bundle.getString("pushId", "");
            }
        }

        //兜底
        if (TextUtils.isEmpty(marketId)) {
            marketId = AppConfig.defaultMarketId;
        }
        //上报充值打点信息
        if (TextUtils.isEmpty(bookId)) {
            SensorsConfig.instance.trackBookInfo("", "", -1, "");
        }
        SensorsConfig.instance.setBookId(bookId);
        // 拉取最新的充值规则
        presenter.getPayPlatformRules();

        // The adapter is built with recommendId so that setItems can preselect the product with
        // that id.
        adapter = new PayRecyclerViewAdapter(this, recommendId, this::onZhifuSelected);
        binding.amountList.setAdapter(adapter);

        //处理pending订单
        binding.pendingOrderView.getPendingOrder();
    }

    /**
     * Picks the first platform that is marked checked (1) and has products. For example, with A
     * unchecked, B checked with no products and C checked with three products, C is chosen. If
     * none qualifies, the selection and the grid stay unchanged.
     */
    private void selectDefaultPlatform() {
        if (CollectionUtils.isNotEmpty(platforms)) {
            for (RechargePlatformBean rechargePlatformBean : platforms) {
                if (rechargePlatformBean.getChecked() == 1 && CollectionUtils.isNotEmpty(rechargePlatformBean.getRules_info())) {
                    selectedPlatform = rechargePlatformBean;
                    selectedPlatformCode = selectedPlatform.getCode();
                    adapter.setItems(rechargePlatformBean.getRules_info());
                    return;
                }
            }
        }
    }

    /**
     * 刷新商品列表
     */
    private void refreshRules() {
        // Every platform whose code matches and that has products replaces the grid, so when two
        // share a code the later one wins; no match leaves the grid as it is.
        if (CollectionUtils.isNotEmpty(platforms)) {
            for (RechargePlatformBean rechargePlatformBean : platforms) {
                if (rechargePlatformBean.getCode() == selectedPlatformCode && CollectionUtils.isNotEmpty(rechargePlatformBean.getRules_info())) {
                    adapter.setItems(rechargePlatformBean.getRules_info());
                }
            }
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.amount_list);
        recyclerView.setHasFixedSize(true);
        // Two columns, and the adapter's span lookup gives each product exactly one of them.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PayDecoration());
        // Selection changes rebind the whole list with notifyDataSetChanged, so change animations
        // are turned off to redraw the items in place.
        if (recyclerView.getItemAnimator() != null) {
            ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * 加载失败的订单
     */
    @SuppressLint("CheckResult")
    private void loadFailOrders() {
        // Reads the failed orders on an io thread and handles them on the main thread. The emitter
        // sends a single item and never completes. A non-empty list starts
        // FailRechargeOrderService and tints the title bar; an empty one only registers the
        // restore listener.
        Observable
                .create(emitter -> {
                    rechargeFailOrders = RechargeFailOrder.getFailOrders();
                    emitter.onNext(rechargeFailOrders);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (CollectionUtils.isNotEmpty((ArrayList<RechargeFailOrder>) data)) {
                        FailRechargeOrderService.instance.start(this, (ArrayList<RechargeFailOrder>) data);
                        baseBinding.titleBar.toolbarColor(ContextCompat.getColor(this, R.color.themeColor800));
                    } else {
                        // 没有失败的订单时监听恢复结果
                        restorePurchases();
                    }
                });
    }

    private void showLoadingMessage() {
        // 显示加载提示
        LoadingHelper.show(AppHolder.getInstance().getContext(), getString(R.string.to_get_rights_and_interests), false);
    }

    @SensorsDataInstrumented
    private void onPayClick(View view) {
        // 记录当前点击项目
        lastClickedViewId = binding.payButton.getId();
        // 充值前是否需要登录
        boolean needLogin = PrefUtils.getBoolean("need_recharge_login", false);
        if (!UserManager.getInstance().isLogin() && needLogin) {
            SensorsConfig.trackRechargeEntry("top_up");
            Router.openUriString(this, "/app/login/LoginActivity");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        // LoginState.cancelled routes a logged-out user to login again; onCancelRechargeLoginEvent
        // clears it and replays this click.
        if (!UserManager.getInstance().isLogin() && LoginState.cancelled) {
            SensorsConfig.trackRechargeEntry("top_up");
            LoginHelper.gotoLogin(this);
        } else if (selectedZhifu != null) {
            //创建订单
            if (RechargePlatformBean.useSdk(selectedPlatform)) {
                payWithSdk();
            } else {
                createOrder();
            }

            // 防止重复点击
            binding.payButton.setEnabled(false);
            SensorsConfig.instance.trackButtonClick(getString(R.string.top_up), "top_up_button", "15", "");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 使用SDK支付
     */
    private void payWithSdk() {
        if (selectedZhifu == null) {
            return;
        }

        // The loading dialog is dismissed in both onSuccess and handleError.
        postLoadingMessage();
        // platformProductId is passed twice, in two separate argument slots of startPay.
        PayManager.getInstance().startPay(
                this, UserUtils.getUserId(), "" + selectedZhifu.id,
                binding.payMethodView.selectedType, selectedPlatform.getPayment(),
                selectedZhifu.platformProductId, selectedZhifu.platformProductId,
                selectedZhifu.rechargeFace, selectedZhifu.rechargeMoney, selectedZhifu.productPrice,
                bookId, marketId, taskId, pushId, new PayCallback() {
                    // Filled by onOrderCreated; onError and onSuccess send result tracking only
                    // when it is set.
                    RechargeOrderBean order = null;

                    // Runs on the main thread through onError. Codes 3, 100013, 2, -3 and 6 show
                    // the restore tip; then 100012, 100014 and 100015 each show their own toast
                    // (100015 shows the SDK's message), and 20029 reloads the pending orders.
                    private void handleError(int errorCode, String errorMsg) {
                        dismissLoading();
                        binding.payButton.setEnabled(true);
                        // 部分错误码弹出恢复提示
                        switch (errorCode) {
                            case 3:
                            case 100013:
                            case 2:
                            case -3:
                            case 6:
                                showRestoreTip();
                                break;
                        }
                        if (errorCode == 100012) {
                            ToastUtils.showShort(ResourceUtils.getString(R.string.restore_ing_rights_and_interests));
                        } else if (errorCode == 100014) {
                            ToastUtils.showShort(ResourceUtils.getString(R.string.pay_error_order_stop_sale));
                        } else if (errorCode == 100015) {
                            ToastUtils.showShort(errorMsg);
                        } else if (errorCode == 20029) {
                            //存在pending订单，刷新pending订单列表
                            binding.pendingOrderView.getPendingOrder();
                        }
                    }

                    private void showPendingToast() {
                        ToastUtils.showShort(getString(R.string.payment_pending));
                        binding.pendingOrderView.getPendingOrder();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The UI work is posted to the main thread, while the tracking below runs
                        // on whichever thread delivered the error.
                        ThreadUtils.runOnMain(() -> handleError(errorCode, errorMsg));
                        if (order != null) {
                            SensorsConfig.instance.trackRechargeResult(TextUtils.isEmpty(bookId) ? "" : bookId,
                                    TextUtils.isEmpty(bookId)? "" : "book", order.orderNo,false, errorMsg,
                                    selectedZhifu.rechargeMoney,selectedZhifu.rechargeFace,
                                    selectedZhifu.rechargeGive,getPaymentName(), order.primaryAmount,
                                    order.primaryGiveAmount, order.primaryActivityAmount);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // In order, it dismisses loading, posts MarketEvent when a market id is
                        // set, shows the pending-payment toast and reloads pending orders, records
                        // the purchase, announces RechargeSuccessEvent, tracks the result and
                        // finishes the screen.
                        dismissLoading();
                        if(!TextUtils.isEmpty(marketId)){
                            EventBusUtils.post(new MarketEvent(marketId));
                        }
                        binding.payButton.setEnabled(true);
                        ThreadUtils.runOnMain(this::showPendingToast);
                        PurchaseRecorder.getInstance().record(
                                selectedZhifu.platformProductId,
                                selectedZhifu.rechargeFace
                        );

                        //通知充值成功
                        EventBusUtils.post(new RechargeSuccessEvent());
                        if(order != null) {
                            SensorsConfig.instance.trackRechargeResult(TextUtils.isEmpty(bookId) ? ""
                                            : bookId, TextUtils.isEmpty(bookId) ? "" : "book", order.orderNo,true,
                                    "", selectedZhifu.rechargeMoney, selectedZhifu.rechargeFace,
                                    selectedZhifu.rechargeGive, getPaymentName(),
                                    order.primaryAmount, order.primaryGiveAmount, order.primaryActivityAmount);
                        }
                        finish();
                    }

                    @Override
                    public void onOrderCreated(RechargeOrderBean orderBean) {
                        // Stored even when null, and a null value suppresses both the creation
                        // tracking here and the later result tracking.
                        order = orderBean;
                        if(orderBean != null) {
                            SensorsConfig.instance.trackRechargeCreate(TextUtils.isEmpty(bookId) ? ""
                                    : bookId, TextUtils.isEmpty(bookId)? "" : "book", orderBean.orderNo, selectedZhifu.rechargeMoney,
                                    selectedZhifu.rechargeFace, selectedZhifu.rechargeGive, getPaymentName(),
                                    !isPaying, orderBean.primaryAmount, orderBean.primaryGiveAmount, orderBean.primaryActivityAmount);
                        }
                    }
                });
    }

    /**
     * 显示恢复提示弹窗
     */
    private void showRestoreTip() {
        // When ClickUtils.isFastClick(2000) reports a recent call, the tip is skipped, so several
        // error codes arriving together open only one dialog.
        if (ClickUtils.isFastClick(2000)) {
            return;
        }
        // Shown only to non-paying users while the method picker is hidden and restoreTipStatus is
        // non-zero; other open dialogs are closed first.
        if (!isPaying && binding.payMethodView.getVisibility() != View.VISIBLE && AppConfig.restoreTipStatus != 0) {
            dismissDialogs();
            BaseDialogFragment restoreTipDialog = RestoreTipFragment.newInstance(1);
            restoreTipDialog.setCallback((viewId, data) -> {
                if (viewId == R.id.no_select_ll) {
                    // The status change is global, so from now on onPlatformsLoaded fills the
                    // picker instead of auto-selecting.
                    AppConfig.restoreTipStatus = 0; // 设置restoreTipStatus为0，以后不再弹出弹窗
                    // 显示支付方式并再次请求平台接口数据
                    if (!isPaying && binding.payMethodView.getVisibility() == View.GONE) {
                        binding.payMethodContainer.setVisibility(View.VISIBLE);
                        binding.payMethodView.setVisibility(View.VISIBLE);
                        // Requests the rules again so the picker, now visible, receives the
                        // platforms.
                        presenter.getPayPlatformRules();
                    }
                }
            });
            restoreTipDialog.showDialog(this, "restoreTip");
        }
    }

    /**
     * 关闭弹出窗
     */
    private void dismissDialogs() {
        // dismissAllowingStateLoss lets this close every DialogFragment even after the activity
        // state has been saved.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (CollectionUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof DialogFragment) {
                    ((DialogFragment) f).dismissAllowingStateLoss();
                }
            }
        }
    }

    private void createOrder() {
        // The presenter answers through onOrderCreated or onOrderFailed, and both re-enable the
        // pay button.
        if (selectedZhifu == null) return;
        presenter.rechargeOrder("" + selectedZhifu.id, selectedPlatformCode, selectedPlatform.getPayment(), bookId, marketId, taskId, pushId);
    }

    /**
     * 失败订单号，以逗号分隔
     */
    private String getFailOrderIds() {
        // Joins order numbers and trims the trailing comma: orders A1 and B2 give "A1,B2", and no
        // orders give "".
        StringBuilder builder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(rechargeFailOrders)) {
            for (RechargeFailOrder order : rechargeFailOrders) {
                builder.append(order.orderNo);
                builder.append(",");
            }
        }
        String ids = builder.toString();
        return !TextUtils.isEmpty(ids) && ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
    }

    private String getPaymentName() {
        // Method types 1, 2 and 6 map to fixed names; any other type uses the platform's own name,
        // and "google pay" is the default only when there is no platform.
        if (binding.payMethodView.selectedType == 1) {
            return "google pay";
        }
        if (binding.payMethodView.selectedType == 2) {
            return "PayPal";
        }
        if (binding.payMethodView.selectedType == 6) {
            return "stripe";
        }
        if (selectedPlatform != null) {
            return selectedPlatform.getPlatform();
        }
        return "google pay";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelPay(CancelPayEvent event) {
        // Re-enables the button that onPayClick disabled when a payment is cancelled.
        binding.payButton.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEvent(LoadingEvent event) {
        // Ignores events that arrive while the activity is closing.
        if (isFinishing() || isDestroyed()) return;

        // Status 1 shows the loading state; any other value hides it.
        this.setLoading(event.getStatus() == 1);
        // Only after a restore the user started from the title bar does a failure show a toast and
        // reload pending orders.
        if (restoreRequested && event.isFailed()) {
            ToastUtils.showShort(getString(R.string.restore_failed_rights_and_interests));
            binding.pendingOrderView.getPendingOrder();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelRechargeLoginEvent(CancelRechargeLoginEvent event) {
        //点击充值的时候创建订单
        LoginState.cancelled = false;
        if (lastClickedViewId == binding.payButton.getId()) {
            binding.payButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //置空
        AppConfig.defaultMarketId = "";
        SensorsConfig.instance.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // Batch purchases from a book announce the recharge before closing so the caller can
        // continue; other launches just close.
        if (isBatchPurchase) {
            EventBusUtils.post(new RechargeSuccessEvent());
        }

        finish();
    }

    @Override
    public void onOrderCreated(@NonNull RechargeOrderBean rechargeOrderBean) {
        // Server-order path: opens PayPal when the order carries an approval URL, then re-enables
        // the button and tracks the created order.
        openPayPal(rechargeOrderBean);
        binding.payButton.setEnabled(true);

        SensorsConfig.instance.trackRechargeCreate(TextUtils.isEmpty(bookId) ? "" : bookId,
                TextUtils.isEmpty(bookId) ? "" : "book", rechargeOrderBean.orderNo,
                selectedZhifu.rechargeMoney, selectedZhifu.rechargeFace, selectedZhifu.rechargeGive,
                getPaymentName(), !isPaying, rechargeOrderBean.primaryAmount,
                rechargeOrderBean.primaryGiveAmount, rechargeOrderBean.primaryActivityAmount);
        Logger.info("PayActivity", "createOrderSuccess--->rechargePlatform==" + selectedPlatformCode + " ,order==" + rechargeOrderBean.orderNo);

    }

    @Override
    public void onOrderFailed(@Nullable ApiException e) {
        // A null exception still re-enables the button but writes no log.
        binding.payButton.setEnabled(true);

        if (e != null) {
            Logger.info("PayActivity", "createOrderFail--->rechargePlatform==" + selectedPlatformCode + " ,exception==" + e.getDetailMessage());
        }
    }

    @Override
    public void onZhifuListLoaded(List<? extends ZhifuBean> dataList) {
        // The list is cast to List<ZhifuBean> unchecked and passed on to setItems, which runs the
        // usual selection rules.
        adapter.setItems((List<ZhifuBean>) dataList);
    }

    private void updateTitleBarColor(boolean success) {
        // Restore success tints the title bar with themeColor800; failure sets it back to white.
        baseBinding.titleBar.toolbarColor(ContextCompat.getColor(this, success ? R.color.themeColor800 : R.color.colorWhite));
    }

    /**
     * 恢复购买
     */
    private void restorePurchases() {
        // Only registers the listener; the restore itself is started by the title bar's left
        // click.
        RestoreManager.getInstance().setRestoreListener(this::updateTitleBarColor);
    }

    private void dismissLoading() {
        // Posted to the main thread because the SDK callbacks that call this may arrive on another
        // thread.
        ThreadUtils.runOnMain(() -> LoadingHelper.dismiss());
    }

    /**
     * Holds its own copy of the product list and keeps one selection in two places: the
     * selectedItem field and the checked flag on the items. Every change notifies the screen
     * through OnItemSelectedListener.
     */
    public static class PayRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final OnItemSelectedListener itemSelectedListener;
        List<ZhifuBean> items;
        /**
         * Null only when the list is empty; otherwise setItems always leaves one item selected.
         */
        public ZhifuBean selectedItem;
        public int recommendId;

        Activity context;

        public PayRecyclerViewAdapter(Activity context, int recommendId, OnItemSelectedListener itemSelectedListener) {
            this.context = context;
            // recommendId is compared with item.id in setItems, so it holds a product id, not a
            // list index. It is 0 when the screen is started without RECOMMEND_ID.
            this.recommendId = recommendId;
            this.itemSelectedListener = itemSelectedListener;
            this.items = new ArrayList<>();

        }

        @SuppressLint("NotifyDataSetChanged")
        private void notifySelectionChanged() {
            // With no selection the listener is not called, but the grid is still rebound.
            if (selectedItem != null) {
                selectedItem.checked = true;
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(selectedItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The view holder calls this when a product is tapped: every flag is cleared first so that
         * only the tapped item ends up checked.
         */
        private void selectItem(ZhifuBean selected) {
            clearChecked();
            this.selectedItem = selected;
            notifySelectionChanged();
        }

        private void clearChecked() {
            // 用下标遍历
            int size = items.size();
            for (int i = 0; i < size; i++) {
                ZhifuBean item = items.get(i);
                item.checked = false;
            }
        }

        /**
         * Selection order: the item whose id equals recommendId, else the first item already
         * marked checked, else the first item. For example, with ids 11, 12 and 13 and recommend
         * id 12, item 12 is selected; with recommend id 0 and 13 pre-checked, item 13 is selected;
         * with nothing checked, item 11 is selected.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<ZhifuBean> items) {
            selectedItem = null;
            this.items.clear();
            this.items.addAll(items);

            // An id match wins over any checked flags that came with the data.
            for (ZhifuBean item : this.items) {
                if (recommendId == item.id) {
                    item.checked = true;
                    selectedItem = item;
                    break;
                }
            }

            // Once an item is selected, every item is unchecked, including the selected one;
            // notifySelectionChanged sets its flag back. With no match, the first checked item
            // becomes the selection and any checked items after it are cleared.
            for (ZhifuBean item : this.items) {
                if (selectedItem != null) {
                    item.checked = false;
                } else {
                    if (item.checked) {
                        selectedItem = item;
                    }
                }

                // 使用支付SDK返回的本地价格
                String price = PayManager.getInstance().getLocalPrice(item.platformProductId);
                if (!TextUtils.isEmpty(price)) {
                    item.productPrice = price;
                }

            }

            // An empty list leaves nothing selected, so the listener is not called and the screen
            // keeps its previous price text.
            if (selectedItem == null && CollectionUtils.isNotEmpty(this.items)) {
                selectedItem = this.items.get(0);
            }

            notifySelectionChanged();
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Each position spans one column, so the two-column grid lays out one product per
            // cell.
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                ((GridLayoutManager) lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Positions outside the current list are skipped rather than bound.
            if (items == null || position < 0 || position >= items.size())
                return;

            PayAmountViewHolder viewHolder = (PayAmountViewHolder) holder;
            // Passes selectItem as the tap callback, so the holder routes clicks back into the
            // adapter's selection logic.
            viewHolder.bind(items.get(position), this::selectItem);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the activity's context and without attaching to the parent, as
            // RecyclerView requires.
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            return new PayAmountViewHolder(layoutInflater.inflate(R.layout.module_item_amount_layout, parent, false));
        }

        public interface OnItemSelectedListener {
            void onItemSelected(ZhifuBean selected);
        }
    }

}

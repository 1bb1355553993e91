/*
 * Builds the in-game payment panel: it inflates a layout for the current orientation and shows the
 * order price, voucher, game-coin and discount rows. The user picks a pay channel from a
 * horizontal list, and the pay click sends the order to that channel's payment class or to a
 * QR-code order. setBundle must run before any click. Its first call fills the labels and starts
 * three requests (discount, recommended voucher, coin balance), and each of their callbacks feeds
 * calculateChargeMoney. The payable amount depends on static fields of TTWAppService
 * (voucherMoney, voucherCode, ttb) and on the bundle, which carries isttb and the discount fields
 * from the pay click into payOrder.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.GameRealName;
import com.game.sdk.domain.GameVoucher;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.QRCodeData;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.domain.VoucherCaseBean;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.game.sdk.util.okhttputils.OkhttpRequestUtil;
import com.game.sdk.util.okhttputils.ServiceInterface;
import com.game.sdk.util.okhttputils.TCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialogView extends LinearLayout implements View.OnClickListener {

	/**
	 * Once the confirm dialog has been accepted this stays true for the life of the view, so later
	 * pay clicks skip the dialog.
	 */
	private boolean ignoreTip;

	private Context mContext;
    /**
     * Order data from the caller (money, productname, role and server fields); this view also
     * writes isttb, key, callbackurl and the discount fields into it.
     */
    private Bundle bundle;

    private View mRootView;
    private View llGamecoin;
    private View llSwBestCase;
    private View linDiscount;
    private Switch switchDiscount;
    private TextView tvDisconutMoney, tvTitle,tvDisconut;

    private TextView orderPriceTv;
    private TextView commodityTxt;
    private TextView sumMoneyTxt,sumMoneyGamebi;
    private TextView gameVoucherTxt,gameVoucherBestTxt;
    private TextView remainderTxt;
    private ImageView payBackBtn;
    private ImageView imgPayBest;
    private Button payBtn;
    private RecyclerView recyclerView;
    private CheckBox remainderCheckBox;
    /**
     * Created on the first QR order and reused afterwards through update, so retries refresh one
     * dialog instead of stacking new ones.
     */
    private QRCodeDialog qrCodeDialog;

    private LinearLayoutManager mLayoutManager;
    private PayAdapter mAdapter;

    private int payItemWidth;
    private int payItemHeight;
    /**
     * Receives the cancel result from the back button and the success result from a paid QR order;
     * it is set from outside this class.
     */
    public static OnPaymentListener paymentListener;
    /**
     * Kept in a field so the choice callback can ask the same dialog to fetch a voucher by id.
     */
    private GameVoucherChoiceDialog voucherListDialog;
    /**
     * Ensures the three network requests run only on the first setBundle call; later calls only
     * refresh the labels.
     */
    private boolean hasRequest;
    //是否开启优惠  默认不开启
  	private boolean isOpenDiscount=false;
  	 /**
  	  * Amount left after the voucher, and after coins when discount is off; it is rebuilt from
  	  * bundle "money" on every recount, so overwriting it there does no harm.
  	  */
  	 private float sumMoney;
     /**
      * Money value of the coin balance, taken from TTWAppService.ttb scaled by 0.01 through
      * Util.getDiscountMoney.
      */
     private float gameCoinDiscountMoney;
     private float discountAmount;//本次支付需支付人民币金额（元）包含代金券金额 ，包含使用优惠券
  	private String discountAmountFen;//本次支付需支付人民币金额（分） 包含代金券金额，包含使用优惠券
  	private int discountId;//对应本次支付ID
  	 //控制是否显示代金券列表，是否显示代金券由是否命中活动来控制
  	private boolean showVoucher=false;
  	//控制是否显示优惠，充值活动不会显示
  	private View linVoucher;
  	private float discountRatio;//获取优惠比率

	/**
	 * Only inflates and binds the views; no data is shown until setBundle supplies the bundle.
	 */
	public PayDialogView(Context context) {
		super(context);
		init(context);
	}
	
	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * initData runs before the requests so the labels show the bundle values while the responses
	 * are still pending.
	 */
	public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        initData();
        // The requests read money and gameId from the bundle, so they can only start once it is
        // set.
        if(!hasRequest){
        hasRequest = true;
        getPayGd();//获取优惠信息
		getVoucherCase();
		getGameCoin();
	   }
	}

	

	
	/**
	 * Looks up the layout by name at runtime, choosing the portrait or landscape variant from the
	 * current screen orientation.
	 */
	private void init(Context context){
        mContext = context;
        int layout_id = 0;
        if (Util.isScreenPORTRAIT(mContext)) {
            layout_id = context.getResources().getIdentifier("pay_sw_portrait_layout", "layout", context.getPackageName());
        } else {
            layout_id = context.getResources().getIdentifier("pay_sw_landscape_layout", "layout", context.getPackageName());
        }

        payItemWidth = DensityUtil.dip2px(mContext, 78);
        payItemHeight = DensityUtil.dip2px(mContext, 68);
		mRootView = LayoutInflater.from(mContext).inflate(layout_id, this);
        // In landscape the panel is fixed at 306dp wide and is as tall as the shorter screen side
        // minus 40dp, e.g. 1080 px minus 40dp in dp-to-px.
        if (!Util.isScreenPORTRAIT(mContext)) {
            int hd = DensityUtil.getAppScreenHeight(context);
            int wd = DensityUtil.getAppScreenWidth(context);
            int height = Math.min(hd, wd) - DensityUtil.dip2px(context, 40);
            LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(context, 306), height);
            mRootView.setLayoutParams(layoutParams);
        }

		initWidget();

	}

	/**
	 * Binds every child view by resource name, wires the click and check listeners, and builds the
	 * channel list from TTWAppService.payChannelConfig.
	 */
	private void initWidget(){
        llGamecoin= this.findViewById(mContext.getResources().getIdentifier("swsdk_gamecoin_ly", "id", mContext.getPackageName()));
         llSwBestCase= this.findViewById(mContext.getResources().getIdentifier("ll_sw_best_case", "id", mContext.getPackageName()));
         switchDiscount= this.findViewById(mContext.getResources().getIdentifier("switch_discount", "id", mContext.getPackageName()));
         tvDisconutMoney= this.findViewById(mContext.getResources().getIdentifier("tv_disconut_money", "id", mContext.getPackageName()));
      tvDisconut= this.findViewById(mContext.getResources().getIdentifier("tv_disconut", "id", mContext.getPackageName()));
      tvTitle= this.findViewById(mContext.getResources().getIdentifier("tv_pay_title", "id", mContext.getPackageName()));
        payBackBtn = this.findViewById(mContext.getResources().getIdentifier("payBackBtn", "id", mContext.getPackageName()));
        orderPriceTv = this.findViewById(mContext.getResources().getIdentifier("orderPrice", "id", mContext.getPackageName()));
         linDiscount = this.findViewById(mContext.getResources().getIdentifier("lin_discount", "id", mContext.getPackageName()));
         linVoucher = this.findViewById(mContext.getResources().getIdentifier("lin_voucher", "id", mContext.getPackageName()));
        remainderTxt = this.findViewById(mContext.getResources().getIdentifier("remainderTxt", "id", mContext.getPackageName()));
        remainderCheckBox = this.findViewById(mContext.getResources().getIdentifier("remainderCheckBox", "id", mContext.getPackageName()));
        commodityTxt = this.findViewById(mContext.getResources().getIdentifier("commodityTxt", "id", mContext.getPackageName()));
        gameVoucherTxt = this.findViewById(mContext.getResources().getIdentifier("gameVoucherTxt", "id", mContext.getPackageName()));
        sumMoneyTxt = this.findViewById(mContext.getResources().getIdentifier("sumMoneyTxt", "id", mContext.getPackageName()));
        sumMoneyGamebi = this.findViewById(mContext.getResources().getIdentifier("tv_game_bi", "id", mContext.getPackageName()));
        imgPayBest = this.findViewById(mContext.getResources().getIdentifier("icon_pay_best", "id", mContext.getPackageName()));
        gameVoucherBestTxt = this.findViewById(mContext.getResources().getIdentifier("subGameVoucherTxt", "id", mContext.getPackageName()));
        recyclerView = this.findViewById(mContext.getResources().getIdentifier("recyclerView", "id", mContext.getPackageName()));
        payBtn = this.findViewById(mContext.getResources().getIdentifier("payBtn", "id", mContext.getPackageName()));
        sumMoneyGamebi.setOnClickListener(this);
        payBackBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        gameVoucherTxt.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // The adapter is built from the shared channel config; this view later reads the chosen
        // entry through getCurrentViewHolder.
        mAdapter = new PayAdapter(mContext, TTWAppService.payChannelConfig);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickLitener(new PayAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the item tagged "qrcode_pay" starts payment at once by simulating a
                // pay-button press.
                if("qrcode_pay".equals(view.getTag())){
                    payBtn.performClick();
                }
            }
        });

        //是否开启优惠选择
     	switchDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
     		@Override
     		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
     			// Each toggle updates both the local flag and the adapter, then recomputes the
     			// payable amount shown.
     			isOpenDiscount=isChecked;
     			mAdapter.setOpenDiscount(isChecked);
     			calculateChargeMoney();

     		}
     	});

        // Checking the box turns on coin use in the bundle, but with a zero coin balance it
        // toasts, unchecks itself and resets isttb to 0.
        remainderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if(isChecked){
					bundle.putInt("isttb", 1);
					// setChecked(false) here fires this listener again through the else branch,
					// which also writes isttb 0 and recomputes.
					if(TTWAppService.ttb==0){
						Util.toastText(mContext, "游戏币为0");
						remainderCheckBox.setChecked(false);
						bundle.putInt("isttb", 0);
					}
				}else{
					bundle.putInt("isttb", 0);
				}
				calculateChargeMoney();
			}
		});

        // Seeds the saved pay model with the first channel's name when nothing is stored yet, so a
        // default channel exists on first use.
        SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        String payModel = sp.getString(Constants.PAY_MODEL, "");
        if(TextUtils.isEmpty(payModel) && TTWAppService.payChannelConfig != null && TTWAppService.payChannelConfig.size() > 0){
            GamePayResult.PayConfig payConfig = TTWAppService.payChannelConfig.get(0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(Constants.PAY_MODEL, payConfig.getName());
            editor.commit();
        }
	}
	 /***计算游戏币抵扣金额
	    * 不使用游戏币，使用总金额
	    */
	private synchronized void calculateChargeMoney(){
		// Recomputes the payable amount shown in sumMoneyTxt from the order money, the selected
		// voucher, the discount and the coin balance; each listener and response callback calls it
		// again.
		boolean isUseGamebi=remainderCheckBox.isChecked();
		// With discount on, the voucher row is hidden and the discount labels are shown; the
		// amount comes from discountAmount rather than sumMoney.
		if(isOpenDiscount){
            linVoucher.setVisibility(GONE);
            tvDisconut.setVisibility(VISIBLE);
            tvDisconutMoney.setVisibility(VISIBLE);

            // When the discount activity excludes vouchers, any selected voucher is cleared from
            // shared state and the label falls back to the usable-voucher count, taken from
            // ChargeActivity.usable_num when non-zero, otherwise from the bundle.
            if(!showVoucher){
                TTWAppService.voucherMoney = 0;
                TTWAppService.voucherCode = "";
                if (TextUtils.isEmpty(TTWAppService.voucherCode)) {
                    if(ChargeActivity.usable_num!=0){
                        gameVoucherTxt.setText(ChargeActivity.usable_num+"张可用");
                        gameVoucherBestTxt.setText("您有未领取的代金券");
                        imgPayBest.setVisibility(View.GONE);
                    }
                    else{
                        gameVoucherTxt.setText(bundle.getInt("usable_num")+"张可用");
                        gameVoucherBestTxt.setText("您有未领取的代金券");
                        imgPayBest.setVisibility(View.GONE);
                    }
                }
            }

            // When vouchers combine with the discount, the voucher is subtracted first and the
            // ratio is applied to the rest. E.g. money "10.00" with voucher 3 gives "7.00" before
            // the ratio; a voucher of 12 gives "0".
            if(showVoucher){
                linVoucher.setVisibility(VISIBLE);
                String money = bundle.getString("money");
                sumMoney = Util.getAccurateFloatValue(money);
                if (TTWAppService.voucherMoney != 0 && !TextUtils.isEmpty(TTWAppService.voucherCode)) {
                    //使用代金券后，支付金额不能小于 代金券减免金额
                    if (sumMoney>=TTWAppService.voucherMoney) {
                        sumMoney = Util.getAccurateSubtractValue(money, String.valueOf(TTWAppService.voucherMoney));

                        DecimalFormat df = new DecimalFormat("0.00");
                        money = df.format(sumMoney);
                    } else {
                        money = "0";
                    }
                }
                // discountAmount is rebuilt here from money and discountRatio, replacing the value
                // set in getPayGd, and the fen string is derived from it.
                discountAmount=Util.getDiscountMoney(money, discountRatio);
                discountAmountFen=""+ Util.getDiscountMoney("100", discountAmount);
                tvDisconutMoney.setText("-￥"+Util.getDiscountMoney_Subtract(money,discountAmount)+"元");
            }
       }else{
    	   // INVISIBLE instead of GONE keeps the discount labels' space so the layout does not
    	   // shift when discount is toggled.
    	   tvDisconut.setVisibility(INVISIBLE);
           tvDisconutMoney.setVisibility(INVISIBLE);
         // The voucher row is shown unless Util.isCommonChannel reports a common channel.
         if(!Util.isCommonChannel())   linVoucher.setVisibility(VISIBLE);
        String money = bundle.getString("money");
 		sumMoney = Util.getAccurateFloatValue(money);
        // A voucher counts only when both a money value and a code are present; if it exceeds the
        // order the amount becomes 0 instead of negative, e.g. 6 minus 10 gives 0.
        if (TTWAppService.voucherMoney != 0 && !TextUtils.isEmpty(TTWAppService.voucherCode)) {
         //使用代金券后，支付金额不能小于 代金券减免金额
           if (sumMoney>=TTWAppService.voucherMoney) {
            sumMoney = Util.getAccurateSubtractValue(money, String.valueOf(TTWAppService.voucherMoney));
           }else
             sumMoney = 0;
          }
       }
		//使用游戏币
 	  if(isUseGamebi){
 		// Converts the whole coin balance to money each time; whether coins apply is read from the
 		// checkbox, not from the bundle.
 		gameCoinDiscountMoney=Util.getDiscountMoney(String.valueOf(TTWAppService.ttb),0.01f);
 		if(isOpenDiscount){
 			// If the coins cover less than the amount, all coins are used; otherwise only as many
 			// coins as the amount in fen.
 			// discountAmount stays the amount before coins, so each recount starts from it.
 			float payAmount;
 			// The label lists the whole balance when it does not exceed the amount, otherwise only
 			// the coins needed to cover the amount.
 			String remainderText = discountAmount >= gameCoinDiscountMoney
 					? "-" + Util.getAccurateIntValue(TTWAppService.ttb) + "游戏币"
 							: "-" + Util.getAccurateIntValue(discountAmount,100) + "游戏币";
 					// With a zero amount the coin label is cleared and the method returns early,
 					// showing "0.0" from float-to-string concatenation.
 					remainderTxt.setText(discountAmount == 0 ? "" : remainderText);
 					if (discountAmount == 0) {
 						sumMoneyTxt.setText(""+discountAmount);
 						return;
 					} else {
 						// E.g. discountAmount 6 and coin money 2.5 leaves 3.50; coin money 8
 						// leaves 0, since the coins cover everything.
 						payAmount = discountAmount >= gameCoinDiscountMoney ? discountAmount - gameCoinDiscountMoney : 0;
 					}
 					
 					DecimalFormat df = new DecimalFormat("0.00");
 					String money = df.format(payAmount);
 					sumMoneyTxt.setText(""+money);
 		}else{
 			// Same rule as the discount branch, but applied to sumMoney after the voucher.
 			String remainderText = sumMoney >= gameCoinDiscountMoney
 					? "-" + Util.getAccurateIntValue(TTWAppService.ttb) + "游戏币"
 							: "-" + Util.getAccurateIntValue(sumMoney,100) + "游戏币";
 					remainderTxt.setText(sumMoney == 0 ? "" : remainderText);
 					// A zero amount shows "0.0", which the pay click parses as 0, so the confirm
 					// dialog is skipped.
 					if (sumMoney == 0) {
 						sumMoneyTxt.setText(""+sumMoney);
 						return;
 					} else {
 						// Overwrites the field with the amount after coins; the next recount
 						// reloads sumMoney from bundle "money", so coins are never subtracted
 						// twice.
 						sumMoney = sumMoney >= gameCoinDiscountMoney ? sumMoney - gameCoinDiscountMoney : 0;
 					}
 					DecimalFormat df = new DecimalFormat("0.00");
 					String money = df.format(sumMoney);
 					sumMoneyTxt.setText(""+money);
 		}
 	}else{
 		 // Without coins the raw float is shown, e.g. 7.0 rather than 7.00, and the coin label is
 		 // cleared.
 		 if(isOpenDiscount){
 			 sumMoneyTxt.setText(""+discountAmount);
 		 }else{
 			    sumMoneyTxt.setText(""+sumMoney);
 		 }
 		 remainderTxt.setText("");
 	} 
	
}
	/**
	 * Fills the static labels only when a user is logged in; calculateChargeMoney is also skipped
	 * otherwise, so sumMoneyTxt stays unset until a later callback.
	 */
	private void initData(){
        if(UserManager.getInstance(mContext).checkLogin()){
        	orderPriceTv.setText("￥" + bundle.getString("money") + "元");
        	remainderTxt.setText(TTWAppService.ttb + "游戏币");
            commodityTxt.setText(bundle.getString("productname"));
            // With no voucher code the label shows how many vouchers are usable; with one it shows
            // the deducted money.
            if (TextUtils.isEmpty(TTWAppService.voucherCode)) {
                if(ChargeActivity.usable_num!=0){
                    gameVoucherTxt.setText(ChargeActivity.usable_num+"张可用");
                }
                else
                    gameVoucherTxt.setText(bundle.getInt("usable_num")+"张可用");
            }else{
                gameVoucherTxt.setText("-" + TTWAppService.voucherMoney + " 元");
            }
            calculateChargeMoney();
        }
	}


	/**
	 * Posts the user's game id, uid, token and name, then stores the server's isset flag in
	 * TTWAppService.isHasPsd, or "0" when the request fails.
	 */
	private void postHasPsd(){
		Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.gameid);
        params.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);

        OkhttpRequestUtil.post(mContext, ServiceInterface.postQibiPsd, params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {

            @Override
            public void onSuccess(GamePayResult response, int id) {
            	TTWAppService.isHasPsd=response.getIsset();
            }

            @Override
            public void onFaild(int code, String errorMsg) {
            	TTWAppService.isHasPsd="0";
            }
        });
	}
	/**
	 * Routes clicks to the voucher chooser, coin recharge, cancel or pay; every path except the
	 * back button needs a network connection.
	 */
	@Override
	public void onClick(View view) {
		if(!Util.isNetWorkConneted(mContext) && view.getId() != payBackBtn.getId()){
			Util.toastText(mContext, "网络连接错误，请检查当前网络状态！");
			return;
		}
		// A null bundle is checked after the network check, so offline clicks toast about the
		// network even when no bundle is set.
		if(bundle == null){
			Util.toastText(mContext, "支付bundle不能为空！");
			return;
		}
		if(gameVoucherTxt.getId() == view.getId()){
			voucherListDialog = new GameVoucherChoiceDialog(mContext, bundle, new GameVoucherChoiceListener() {
				@Override
				public void onVoucherChoice(GameVoucher.Voucher voucher) {
					// A null choice means the user deselected: the shared voucher is cleared and
					// the amount is recomputed without it.
					if (voucher != null) {
						int type = voucher.getType();
						// Type 10 only opens an intro dialog, type 11 asks the chooser to fetch
						// the voucher by id, and any other type is applied at once.
						if (type == 10) {

							SaveMoneyUseIntrodDialog introD = new SaveMoneyUseIntrodDialog(mContext);
							introD.show();

						} else if (type == 11) {
							voucherListDialog.getVoucher(voucher.getId());
						} else {
							// The choice is stored in shared TTWAppService fields, which
							// calculateChargeMoney and payOrder both read.
							TTWAppService.voucherCode = voucher.getCode();
							TTWAppService.voucherMoney = Util.getAccurateFloatValue(voucher.getMoney());
							gameVoucherTxt.setText(voucher.getMoney() + "代金券");
							llSwBestCase.setVisibility(View.INVISIBLE);
							calculateChargeMoney();
						}
					} else {
						TTWAppService.voucherCode = "";
						TTWAppService.voucherMoney = 0;
						gameVoucherTxt.setText("未选择代金券");
						llSwBestCase.setVisibility(View.INVISIBLE);
						calculateChargeMoney();
					}
				}
			});
			voucherListDialog.show();
		}else if(view.getId() == sumMoneyGamebi.getId()){
			// The recharge page opens only for a logged-in user with loaded user info; otherwise
			// the session is treated as dropped.
			if (UserManager.getInstance(mContext).checkLogin() && UserManager.getInstance(mContext).getUserInfo() != null) {
				Util.toGameCoinChargeActivity(mContext, "游戏币充值", Constants.URL_Chong_Zhi);
			}else {
				Util.toastText(mContext, "账号已掉线,请重新登录!");
			}
			
		}else if (view.getId() == payBackBtn.getId()) {
				// Code 2 marks a user cancel; the money reported is the order's original bundle
				// value.
				PaymentErrorMsg msg_e = new PaymentErrorMsg();
    			msg_e.code = 2;
    			msg_e.msg = "支付取消";
    			msg_e.money = bundle.getString("money");
    			// The try swallows any exception from the listener, so the cancel event is still
    			// logged and the activity still closes.
    			try {
        			paymentListener.paymentError(msg_e);
        		} catch (Exception e) {}
                    // The game id is sent as an int only when set; a non-numeric id would throw
                    // NumberFormatException, which this catch does not handle.
                    JSONObject paramsObj = new JSONObject();
                    try {
                        if(!TextUtils.isEmpty(TTWAppService.gameid)){
                            int gameId = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameId);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                        paramsObj.put("productName", bundle.getString("productname"));
                        paramsObj.put("money", bundle.getString("money") +"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                   AppLog.onEventV3("onEventChargeCancel",paramsObj);
                   ((Activity)mContext).finish();
		}else if(view.getId() == payBtn.getId()){
			// No channel is selected until the adapter has a current view holder.
			if(mAdapter.getCurrentViewHolder() == null){
				Util.toastText(mContext, "请选择要支付的方式！");
			}else{
				// sumMoneyTxt must hold a number here; it is set by calculateChargeMoney, and
				// Float.valueOf throws on anything else.
				String sumMoney = sumMoneyTxt.getText().toString().trim();
				Float totalMoney = Float.valueOf(sumMoney);
				// A non-zero payment with no voucher first asks for confirmation; accepting sets
				// ignoreTip and presses pay again, so the second pass goes through.
				if (totalMoney != 0 && TextUtils.isEmpty(TTWAppService.voucherCode) && !ignoreTip) {
					new ChargeConfirmDialog(mContext, v -> {
						ignoreTip = true;
						payBtn.performClick();
					}).show();
					return;
				}
				// The button stays disabled while the real-name request runs, and every callback
				// path turns it back on.
				payBtn.setEnabled(false);
				final String parent_key = mAdapter.getCurrentViewHolder().parent_key;
				final String key = mAdapter.getCurrentViewHolder().key;
				final String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
				int position = mAdapter.getCurrentViewHolder().getPosition();
				String name = mAdapter.getCurrentViewHolder().textView.getText().toString();
				String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;

				// The chosen channel's key and callback URL go into the bundle and shared state,
				// where the payment classes and payOrder read them.
				TTWAppService.callbackUrl = callbackurl;
				bundle.putString("key", key);
				bundle.putString("callbackurl", callbackurl);
				
				// The QR option is not saved as the remembered channel; other choices save name
				// and position for setVisibility to restore.
				if(!"二维码".equals(name)){
					SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
			        editor.putString(Constants.PAY_MODEL, name);
			        editor.putInt(Constants.PAY_POSITION, position);
			        editor.commit();
				}

				HashMap<String, String> map = new HashMap<>();
				map.put("gameId", TTWAppService.gameid);
				map.put("gameName", Util.getCurrentApplicationName(mContext));
				map.put("productName", bundle.getString("productname"));
				map.put("money", bundle.getString("money"));
			   MobclickAgent.onEvent(mContext, "onEventChargeGame", map);
			   UserInfo info = UserManager.getInstance(mContext).getUserInfo();
			   Map<String, Object> params = new HashMap<>();
			   params.put("gameid", TTWAppService.gameid);
			   params.put("username", info.username);
			   params.put("flag", "2");
			   // A real-name check runs before any payment; flag "2" is sent along with the game
			   // id and username.
			   OkhttpRequestUtil.get(mContext, ServiceInterface.isGameRealName, params, new TCallback<GameRealName>(mContext, GameRealName.class) {


                    @Override
                   public void onSuccess(GameRealName response, int id) {
                	  // When the server reports "1" for is_auth, payment stops and the real-name
                	  // dialog opens instead.
                	  if("1".equals(response.getIs_auth())){
                		  int bzsdkDialogStyleId = mContext.getResources().getIdentifier("BzsdkDialogThemeTransparent", "style", mContext.getPackageName());
                		  RealNameDialog dlg = new RealNameDialog(mContext, "2", response.getIs_skip(), response.getWeb(), response.getAuth_text(), UserManager.getInstance(mContext).getUserInfo().loginToken, bzsdkDialogStyleId);
                		  dlg.show();
                	  } else{
                        JSONObject paramsObj = new JSONObject();
                        try {
                            if(!TextUtils.isEmpty(TTWAppService.gameid)){
                                int gameId = Integer.parseInt(TTWAppService.gameid);
                                paramsObj.put("gameId", gameId);
                            }
                            paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                            paramsObj.put("productName", bundle.getString("productname"));
                            paramsObj.put("money", bundle.getString("money"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                		AppLog.onEventV3("onEventChargeGame",paramsObj);
                		// Copies the current discount state into the bundle; payOrder reads
                		// isOpenDiscount and discountId back from it.
                		bundle.putBoolean(Constants.IS_OPEN_DISCOUNT, isOpenDiscount);
                		bundle.putInt(Constants.DISCOUNT_ID, discountId);
    		        	bundle.putFloat(Constants.DISCOUNT_AMOUT, discountAmount);
    		        	bundle.putString(Constants.DISCOUNT_AMOUT_FEN, discountAmountFen);
    		        	// A client flag of "1" sends every channel through the H5 flow; otherwise
    		        	// parent_key picks the handler, and unknown keys do nothing.
    		        	if("1".equals(clent_flag)){
                			new H5Pay(mContext, bundle);
                		} else {
	                			switch (parent_key) {
	                				case "alipay":
	                					new AliPay(mContext, bundle);
	                					break;
	                				case "wxpay":
		                				// This channel needs the package named in the check to be
		                				// installed; without it the click ends here with the
		                				// button turned back on.
		                				boolean isHavePackageWx=Util.checkPackage(mContext, "com.tencent.mm");
		                				if(!isHavePackageWx){
				                        	Util.toastText(mContext, "您未安装微信客户端");
				                        	payBtn.setEnabled(true);
				                        	return;
				                        }
		                				new H5PayWeixin(mContext, bundle);
	                					break;
	                				case "nowpay":
	                					// The nowpay channel checks for that package only when its
	                					// key contains "weixin".
	                					if(key.contains("weixin")){
	    				                        boolean isinstallWx = Util.checkPackage(mContext, "com.tencent.mm");
	    				                        if (!isinstallWx) {
	    				                             Util.toastText(mContext, "您未安装微信客户端");
	    				                             payBtn.setEnabled(true);
	    				                             return;
	    				                         }
	                					}
											new NowPay(mContext, bundle);
	                					break;
                                    // The QR channel builds its order in this view instead of
                                    // handing off to another class.
                                    case "qrcode_pay":
										payOrder();
										break;
	
	                				default:
	                					break;
	                			}
                		}
                   }

					payBtn.setEnabled(true);
				}
                @Override
                public void onFaild(int code, String errorMsg) {
                	try{
                		Util.toastText(mContext, ""+errorMsg);
                	}catch(Exception e){
                		
                	}
                	// On failure the error text is shown; the toast is wrapped in a try so a toast
                	// error cannot leave the button disabled.
                	payBtn.setEnabled(true);
                }
            });
			}
		}
	}


	/**
	 * Returns the label of this app's own package, looked up through the application context's
	 * PackageManager.
	 */
	private String getCurrentApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Asks the server for the discount offer on the order amount, and on success turns the
     * discount switch on by default.
     */
    private void getPayGd() {
		String money = bundle.getString("money");
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", TTWAppService.gameid);
        params.put("amount", money);
        OkhttpRequestUtil.get(mContext, ServiceInterface.getPayGd, params,new TCallback<GamePayResult>(mContext, GamePayResult.class) {
        	
       	    @Override
       	   public void onSuccess(GamePayResult response, int id) {
       	     
       	    	// The discount id is stored whether or not vouchers apply; payOrder sends it only
       	    	// when discount is on.
       	    	PayDialogView.this.discountId=response.getDiscount_id();
       	    	if(1==response.getIs_voucher()){
       	    		showVoucher=true;
       	    	}else{
       	    		showVoucher=false;
       	    	}
       	    	// If vouchers combine with the discount, the amount is computed here from the
       	    	// returned ratio; otherwise the server's amount and fen values are used as they
       	    	// are.
       	    	if(showVoucher){
       	    		 linVoucher.setVisibility(VISIBLE);
       	    		 discountRatio=response.getRadio();
       	    		 discountAmount=Util.getDiscountMoney(money, discountRatio);
       	    		 discountAmountFen=""+Util.getDiscountMoney("100", discountAmount);//换算为分
       	    		 //显示优惠后的金额
       	    		 tvDisconutMoney.setText("-￥"+Util.getDiscountMoney_Subtract(money,discountAmount)+"元");
       	    	}else{
       	    		 linVoucher.setVisibility(GONE);
       	    		discountAmount=response.getAmount();//本次支付需支付人民币金额（元）包含优惠券
       	    		discountAmountFen=response.getAmount_fen(); //本次支付需支付人民币金额（分） 包含优惠券
       	    		//显示优惠后的金额
       	    		tvDisconutMoney.setText("-￥"+response.getDiscount_amount()+"元");
       	    	}
       	    	tvDisconut.setText(response.getDiscount_tips());//给用户提示的文案信息
       	    	mAdapter.notifyDataSetChanged();

               	//默认开启优惠
               	switchDiscount.setChecked(true);
		        // setChecked fires the switch listener only when the state changes, so these lines
		        // make sure the flag, adapter and amount update even if the switch was already on.
		        mAdapter.setOpenDiscount(true);
		        isOpenDiscount=true;
		        calculateChargeMoney();
       	    

        }
            @Override
            public void onFaild(int code, String errorMsg) {
            	// Other failure codes leave the discount row visible with its default values.
            	if(40004==code){//优惠活动关闭
            		linDiscount.setVisibility(GONE);
            	}
            	
            }
        });
    }
	
    /**
     * Creates a QR-code order on the server from the bundle and shared state, then either finishes
     * a fully covered payment or shows or refreshes the QR dialog.
     */
    public void payOrder() {
    	// The waiting dialog is dismissed in both the success and failure callbacks.
    	final Dialog waitingDialog = SwWaitingDialog.show(mContext);
        String roleid = bundle.getString("roleid");
        String roleName = bundle.getString("roleName");
        String serverid = bundle.getString("serverid");
        String serverName = bundle.getString("serverName");
        final String money = bundle.getString("money");
        final String productname = bundle.getString("productname");
        String productdesc = bundle.getString("productdesc");
        String jsonString = bundle.getString("fcallbackurl");
        String attach = bundle.getString("attach");
        String key = bundle.getString("key");
        String callbackurl = bundle.getString("callbackurl");
        // Discount state is read from the bundle, where the pay click stored it, so this method
        // must follow that step.
        isOpenDiscount=bundle.getBoolean(Constants.IS_OPEN_DISCOUNT);
        discountId=bundle.getInt(Constants.DISCOUNT_ID);
        final int isttb=bundle.getInt("isttb");
        Map<String, Object> params = new HashMap<>();
        // discount_id is sent only when discount is on; without it the server is not told about
        // the offer.
        if(isOpenDiscount)
         params.put("discount_id", discountId);
        params.put("order_type", "1");
        params.put("pay_type", key);
        params.put("gameid", TTWAppService.gameid);
        params.put("appid", TTWAppService.appid);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        Random r = new Random();
        // nextInt(9999) gives 0..9998 and the modulo folds it into 0..8999, so after adding 1000
        // the suffix always has four digits, e.g. 9500 gives 500 and then 1500.
        int mid = r.nextInt(9999) % 9000 + 1000;
        // The order id is the current millisecond time followed by the four-digit suffix, and each
        // call makes a new one, refreshes included.
        final String orderID = System.currentTimeMillis()+""+mid;
        params.put("orderid", orderID);
        params.put("amount", money);
        params.put("productname", productname);
        params.put("product_desc", productdesc);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("attach", attach);
        params.put("rolename", roleName);
        params.put("servername", serverName);
        params.put("imeil", TTWAppService.dm.imeil);
        params.put("agent", TTWAppService.agentid);
        params.put("gid", UserManager.getInstance(mContext).getUserInfo().gid);
        
        params.put("sdk_uid", UserManager.getInstance(mContext).getUserInfo().appuid);
        params.put("token", UserManager.getInstance(mContext).getUserInfo().loginToken);
        params.put("nickname", UserManager.getInstance(mContext).getUserInfo().nickname);
        params.put("md5signstr", "");
        // The voucher code is sent only when one is selected; isttb always goes along as 0 or 1.
        if(!TextUtils.isEmpty(TTWAppService.voucherCode)){
        	params.put("code", TTWAppService.voucherCode);
        }
        params.put("isttb", isttb);
        TTWAppService.isClientPay = true;
        OkhttpRequestUtil.post(mContext, ServiceInterface.getGamePayOrder, params, new TCallback<QRCodeData>(mContext, QRCodeData.class) {
            @Override
            public void onSuccess(final QRCodeData response, int id) {
                if(waitingDialog.isShowing()){
                    waitingDialog.dismiss();
                }
                // These two markers mean vouchers or coins covered the whole order, so no QR is
                // shown and success is reported with money "0" through ChargeActivity's listener.
                if ("voucherpay".equals(response.getData()) || "ttbpay".equals(response.getData())) {
                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = "0";
                    pci.msg = "充值成功";
                    if (ChargeActivity.paymentListener != null) {
                        ChargeActivity.paymentListener.paymentSuccess(pci);
                    }
                    JSONObject paramsObj = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(TTWAppService.gameid)) {
                            int gameId = Integer.parseInt(TTWAppService.gameid);
                            paramsObj.put("gameId", gameId);
                        }
                        paramsObj.put("gameName", Util.getCurrentApplicationName(mContext));
                        paramsObj.put("userName", UserManager.getInstance(mContext).getUserInfo().username);
                        paramsObj.put("mobile", UserManager.getInstance(mContext).getUserInfo().phone);
                        paramsObj.put("roleName", roleName);
                        paramsObj.put("orderID", orderID);
                        paramsObj.put("productName", productname);
                        paramsObj.put("money", money);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppLog.onEventV3("onEventWxH5VoucherPAYSuccess", paramsObj);
                    ((Activity) mContext).finish();
                } else {
                    // A response without code data keeps the panel open so the user can press pay
                    // again.
                    if (response.getCode_data() == null) {
                        Util.toastText(mContext, "获取二维码失败，可点击重试");
                    } else {
                        response.setOrderId(orderID);
                        // The refresh callback calls payOrder again, which makes a fresh order id
                        // and updates this same dialog.
                        if (qrCodeDialog == null) {
                            qrCodeDialog = new QRCodeDialog(mContext, response, new QRCodeRefreshListener(){
                                @Override
                                public void toQRCodeRefresh() {
                                    payOrder();
                                }

                                @Override
                                public void payResult(int id, String msg) {
                                    // Only result id 1 counts as paid; it reports the original
                                    // order money and closes the activity, while other ids change
                                    // nothing.
                                    if (id == 1) {
                                        PaymentCallbackInfo callBackInfo = new PaymentCallbackInfo();
                                        callBackInfo.money = money;
                                        callBackInfo.msg = "支付成功";
                                        if(paymentListener != null){
                                            paymentListener.paymentSuccess(callBackInfo);
                                        }
                                        ((Activity) mContext).finish();
                                    }
                                }
                            });
                            qrCodeDialog.show();
                        } else {
                            qrCodeDialog.update(response);
                            qrCodeDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
                // On failure only the error text is shown; no order state is kept, so pressing pay
                // again starts over.
                if(waitingDialog.isShowing()){
                    waitingDialog.dismiss();
                }
                try{
                	Util.toastText(mContext, ""+errorMsg);
                }catch(Exception e){
                	
                }
            }
        });
    } 
    /**
     * Loads the user's coin balance for this game and sets the coin checkbox and the isttb flag to
     * match.
     */
    private void getGameCoin() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        params.put("game_id", TTWAppService.gameid);
        OkhttpRequestUtil.get(mContext, ServiceInterface.pay_ttb, params, new TCallback<GamePayResult>(mContext, GamePayResult.class) {
            @Override
            public void onSuccess(GamePayResult response, int id) {
                if(response.getIs_ttb()==1){
                	llGamecoin.setVisibility(View.VISIBLE);
                	 // The balance must be stored before setChecked(true), because the checkbox
                	 // listener unchecks itself when TTWAppService.ttb is 0.
                	 TTWAppService.ttb = response.getTtb();
                     sumMoneyGamebi.setText("游戏币("+response.getTtb()+"个)：");
                    if(response.getTtb()>0){
                    	// Checking the box fires its listener, which already writes isttb and
                    	// recomputes; the next two lines repeat those steps.
                    	remainderCheckBox.setChecked(true);
                    	calculateChargeMoney();
                    	bundle.putInt("isttb", 1);
                    }else{
                    	// With a zero balance the row stays visible but unchecked, so the user can
                    	// still open coin recharge from it.
                    	bundle.putInt("isttb", 0);
                    	 remainderCheckBox.setChecked(false);
                    }
                    
                }else{
                	llGamecoin.setVisibility(View.GONE);
                	bundle.putInt("isttb", 0);
                	remainderCheckBox.setChecked(false);
                }
            }

            @Override
            public void onFaild(int code, String errorMsg) {
            	
            }
        });
    }
    /**
     * Asks the server for the best voucher for this order and, when one is returned, applies it to
     * shared state and recomputes.
     */
    private void getVoucherCase() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game_id", bundle.getString("gameId"));
        params.put("uid", UserManager.getInstance(mContext).getUserInfo().uid);
        params.put("username", UserManager.getInstance(mContext).getUserInfo().username);
        params.put("money", bundle.getString("money"));
        OkhttpRequestUtil.post(mContext, ServiceInterface.voucher_rv, params, new TCallback<VoucherCaseBean>(mContext, VoucherCaseBean.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
            	Util.toastText(mContext, "未获取到推荐的代金券");
            }
            @Override
            public void onSuccess(VoucherCaseBean response, int id) {
            	// The best-deal icon is shown only when the returned text contains the marker
            	// string checked below.
            	gameVoucherBestTxt.setText(response.getText());
            	if(response.getText().contains("最优惠")){
           		 imgPayBest.setVisibility(View.VISIBLE);
           	   }else{
           		 imgPayBest.setVisibility(View.GONE);
           	   }
                // voucherMoney is overwritten on every success, even when no code comes back;
                // calculateChargeMoney ignores the money without a code.
                TTWAppService.voucherMoney = Util.getAccurateFloatValue(response.getVoucher_money());
                if(!TextUtils.isEmpty(response.getVoucher_code())){
                	TTWAppService.voucherCode = response.getVoucher_code();
                	bundle.putString("voucher_code", response.getVoucher_code());
                	calculateChargeMoney();
                } if("0".equals(response.getVoucher_money())){
                	// A money value of "0" clears the label; any other value is shown as the
                	// voucher amount.
                	gameVoucherTxt.setText("");
                }else{
                	gameVoucherTxt.setText(response.getVoucher_money() + "代金券");
                }
            }
        });
    } 

	/**
	 * Each time visibility changes, the channel list scrolls back to the position saved on the
	 * last non-QR payment, defaulting to the first item.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The check skips the scroll when the list has not been bound yet.
		if(recyclerView != null){
			SharedPreferences sp = mContext.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
			int position = sp.getInt(Constants.PAY_POSITION, 0);
			recyclerView.smoothScrollToPosition(position);
		}
	}


}

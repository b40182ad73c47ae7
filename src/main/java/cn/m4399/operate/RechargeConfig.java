package cn.m4399.operate;

import android.content.Context;

import org.json.JSONObject;

/**
 * <p>
 * 该类主要为加载渠道时提供内部调用
 * </p>
 */
public class RechargeConfig {

  private final RechargeConfigLoader payChannelConfig; // 渠道配置
  private final ChannelCache rechargeChannelConfig; // 充值项渠道缓存
  private final RechargeSettings baseConfig; // 基础配置

  public static PayCallback payCallback;

  /**
   * The recharge records are opened first, before the loaders are built.
   */
  public RechargeConfig(Context context) {
    RechargeRecord.init(context);
    // 支付渠道管理器
    payChannelConfig = new RechargeConfigLoader();
    // 充值项（渠道和渠道状态管理）
    rechargeChannelConfig = new ChannelCache();
    // 基础配置管理器
    baseConfig = RechargeSettings.getInstance();
  }

  private void applyPayChannels(JSONObject payChannelsJson) {
    // A missing pay_channels object leaves both channel stores unchanged; both load from the same
    // JSON.
    if (payChannelsJson != null) {
      // 对每一个渠道进行管理
      payChannelConfig.load(payChannelsJson);
      // 对每一个条目对应的渠道进行管理
      rechargeChannelConfig.load(payChannelsJson);
    }
  }

  // 加载渠道
  public void updateConfig(JSONObject data) {
    Logger.logLongMessage("Get rec config from outside...");
    // Null data is ignored. Base config is loaded before channels.
    if (data != null) {
      // 基础配置
      baseConfig.load(data);
      // 渠道信息
      applyPayChannels(data.optJSONObject("pay_channels"));
    }
  }


// 支付回调
  public interface PayCallback {
    /**
     *  支付回调
     *
     * @param isPayResult 支付结果
     * @param errorCode 错误码
     * @param info 附加信息
     */
    void onResult(boolean isPayResult, int errorCode, String info);
  }

}

package com.alneza.umeng.config;

/**
 * 隐私合规配置类
 * <p>
 * 用于控制友盟 SDK 的各模块开关。
 * 这些配置项会影响 SDK 的初始化行为和功能启用状态。
 */
public class PrivacyConfig {

    /**
     * 日志开关
     * <p>
     * true: 开启日志，用于调试和问题排查
     * false: 关闭日志
     */
    public static boolean ENABLE_LOG;

    /**
     * U-APM（应用性能监控）自动初始化开关
     * <p>
     * true: 在 UmengSDK.initWithPrivacy() 中自动初始化 U-APM
     * false: 需要手动调用 UmengAPM.init() 来初始化
     */
    public static boolean ENABLE_APM;

    /**
     * 自动页面采集开关
     * <p>
     * true: 启用自动页面采集
     * false: 禁用自动页面采集，需要手动调用 onPageStart() 和 onPageEnd() 来统计页面
     */
    public static boolean ENABLE_AUTO_PAGE;
}

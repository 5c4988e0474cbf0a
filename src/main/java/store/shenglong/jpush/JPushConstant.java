/*
 * Shared mutable statics: the credentials set at startup by InitJPush, and the platform names that
 * the push calls compare their first platform argument against.
 */
package store.shenglong.jpush;

public class JPushConstant {
    
    /** 极光推送密钥 */
    public static String APP_KEY;
    public static String MASTER_SECRET;
    
    public static String PLANT_FORM_ALL = "all";
    public static String PLANT_FORM_ANDROID = "android";
    public static String PLANT_FORM_IOS = "ios";
    
}

package store.shenglong.jpush;

import cn.jiguang.common.ClientConfig;
import cn.jiguang.common.resp.APIConnectionException;
import cn.jiguang.common.resp.APIRequestException;
import cn.jpush.api.JPushClient;
import cn.jpush.api.push.PushResult;
import cn.jpush.api.push.model.Message;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;
import cn.jpush.api.push.model.notification.Notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each push reads the keys from JPushConstant at call time, so pushes work only after InitJPush
 * has run.
 */
public class JPush {

    private static final Logger logger = LoggerFactory.getLogger(JPush.class);

    /**
     * 极光推送通知消息
     * 
     * @param alia 别名
     * @param msg 消息
     * @param plantform 平台 - 可为空值
     * @return 是否成功推送
     */
    public static boolean pushNotify(String alia, String msg,String... plantform) {
        return push(getNotifyPushPayload(Audience.alias(alia), msg,plantform));
    }

    /**
     * 极光推送通知消息
     * 
     * @param alias 别名
     * @param msg 消息
     * @param plantform 平台 - 可为空
     * @return 是否成功推送
     */
    public static boolean pushNotify(String[] alias, String msg,String... plantform) {
        return push(getNotifyPushPayload(Audience.alias(alias), msg,plantform));
    }

    /**
     * 极光推送自定义消息
     * 
     * @param alia 别名
     * @param msg 消息
     * @param plantform 平台 - 可为空
     * @return 是否成功推送
     */
    public static boolean pushMessage(String alia, String msg,String... plantform) {
        return push(getMessagePushPayload(Audience.alias(alia), msg,plantform));
    }


    /**
     * 极光推送自定义消息
     * 
     * @param alias 别名
     * @param msg 消息
     * @param plantform 平台 - 可为空
     * @return 是否成功推送
     */
    public static boolean pushMessage(String[] alias,String msg,String... plantform) {
        return push(getMessagePushPayload(Audience.alias(alias), msg,plantform));
    }


    /**
     * 创建自定义消息推送载荷类
     * 
     * @param alias 别（标）名
     * @param content 自定义消息类容
     * @param plantform 平台 - 可为空
     * @return PushPayload
     */
    private static PushPayload getMessagePushPayload(Audience alias, final String content,final String[] plantform) {
        PushPayload.Builder builder = PushPayload.newBuilder();
        builder.setPlatform(getPlantForm(plantform));
        builder.setAudience(alias);
        // Sets only a custom message and no notification, unlike getNotifyPushPayload.
        builder.setMessage(Message.content(content));
        return builder.build();
    }

    /**
     * 创建通知推送载荷类
     * 
     * @param alias 别（标）名
     * @param content 通知内容
     * @param plantform 平台 - 可为空
     * @return PushPayload
     */
    private static PushPayload getNotifyPushPayload(Audience alias, final String content,final String[] plantform) {
        PushPayload.Builder builder = PushPayload.newBuilder();
        builder.setPlatform(getPlantForm(plantform));
        builder.setAudience(alias);
        builder.setNotification(Notification.alert(content));
        return builder.build();
    }

    /**
     * 根据数组获取平台，默认为安卓
     * 
     * @param plantform 平台 - 只取第一个元素
     * @return 推送平台
     */
    private static Platform getPlantForm(String[] plantform) {
        // Only the first element counts. No argument, a null or empty array, or an unrecognised
        // value all target Android.
        if (null == plantform || plantform.length == 0)
            return Platform.android();
        // Matching is exact and case-sensitive, so "Android" falls back to the default. The first
        // element must not be null.
        if (plantform[0].equals(JPushConstant.PLANT_FORM_ANDROID))
            return Platform.android();
        if (plantform[0].equals(JPushConstant.PLANT_FORM_IOS))
            return Platform.ios();
        if (plantform[0].equals(JPushConstant.PLANT_FORM_ALL))
            return Platform.all();
        return Platform.android();
    }

    /**
     * 推送
     * 
     * @param payload 消息载荷类
     * @return 是否请求成功
     */
    private static boolean push(PushPayload payload) {
        // Connection and request errors are logged and become false. Any other exception reaches
        // the caller.
        try {

            // A new client is built for every push. The master secret comes before the app key
            // here.
            JPushClient jpushClient = new JPushClient(JPushConstant.MASTER_SECRET, JPushConstant.APP_KEY, null,
                    ClientConfig.getInstance());
            PushResult result = jpushClient.sendPush(payload);
            logger.info("极光响应信息 - " + result);
            // Only response code 200 counts as success.
            return result.getResponseCode() == 200;

        } catch (APIConnectionException e) {

            logger.error("极光推送连接错误, 请稍后重试", e);

        } catch (APIRequestException e) {

            logger.error("请检查错误信息并修正：", e);

            logger.info("状态码: " + e.getStatus());
            logger.info("错误码: " + e.getErrorCode());
            logger.info("错误信息: " + e.getErrorMessage());

        }

        return false;
    }

}
